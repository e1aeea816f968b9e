package br.com.lannevio.common;

/**
 * The logged user is not allowed to use the feature.
 */
public class SemPermissaoException extends Exception {

    public SemPermissaoException(FuncionalidadeTP funcionalidade) {
        super("Sem permissão para " + funcionalidade);
    }
}
