// Small replacement for the unserved library br.com.tcsistemas:common (CPFCNPJHelper), written for this project.
package br.com.tcsistemas.common.cpfcnpj;

public final class CPFCNPJHelper {

    private CPFCNPJHelper() {
    }

    /**
     * Checks the two CPF check digits (modulo 11). Takes digits only: 11 of them, not all equal.
     */
    public static boolean validaCPF(String cpf) {
        if (cpf == null || !cpf.matches("\\d{11}") || cpf.chars().distinct().count() == 1) {
            return false;
        }
        return digito(cpf, 9) == cpf.charAt(9) - '0' && digito(cpf, 10) == cpf.charAt(10) - '0';
    }

    private static int digito(String cpf, int tamanho) {
        int soma = 0;
        for (int i = 0; i < tamanho; i++) {
            soma += (cpf.charAt(i) - '0') * (tamanho + 1 - i);
        }
        int resto = soma % 11;
        return resto < 2 ? 0 : 11 - resto;
    }
}
