/*
 * Strips a document's mask through FieldHelper and passes null through as null.
 */
package br.com.lannevio.util;

import br.com.lannevio.androidlib.FieldHelper;

/**
 * Removes the punctuation of masked documents: "123.456.789-09" -> "12345678909".
 */
public final class Mask {

    private Mask() {
    }

    public static String unmask(String s) {
        return s == null ? null : FieldHelper.unmask(s);
    }
}
