// Small replacement for the unserved library br.com.tcsistemas:common (StringHelper), written for this project.
package br.com.tcsistemas.common.string;

import java.text.Normalizer;
import java.util.Locale;

public final class StringHelper {

    private StringHelper() {
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    /** "MARIA DA SILVA" -> "Maria Da Silva"; null gives null. */
    public static String capitalizeFirstsLetters(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        boolean inicio = true;
        for (char c : s.toLowerCase(new Locale("pt", "BR")).toCharArray()) {
            sb.append(inicio ? Character.toUpperCase(c) : c);
            inicio = Character.isWhitespace(c);
        }
        return sb.toString();
    }

    /** "Autorização" -> "Autorizacao"; null gives null. */
    public static String retirarAcentos(String s) {
        if (s == null) {
            return null;
        }
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /** The first argument that is not null, or null. */
    public static Object coalesce(Object... valores) {
        if (valores != null) {
            for (Object v : valores) {
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
