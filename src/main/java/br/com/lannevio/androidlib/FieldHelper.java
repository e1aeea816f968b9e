package br.com.lannevio.androidlib;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Helpers for form fields.
 */
public final class FieldHelper {

    private FieldHelper() {
    }

    /**
     * Formats the field with the mask while the user types; each '#' of the mask takes one
     * letter or digit, e.g. "##/##/####" or "###.###.###-##". A mask character is written only
     * once a character follows it, so deleting works normally. Input beyond the mask is dropped.
     */
    public static void insertMask(final String mask, final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            private boolean atualizando;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (atualizando) {
                    return;
                }
                String formatado = aplicaMascara(mask, unmask(s.toString()));
                if (!formatado.equals(s.toString())) {
                    atualizando = true;
                    s.replace(0, s.length(), formatado);
                    atualizando = false;
                    editText.setSelection(s.length());
                }
            }
        });
    }

    static String aplicaMascara(String mask, String valor) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (int m = 0; m < mask.length() && i < valor.length(); m++) {
            char c = mask.charAt(m);
            if (c == '#') {
                sb.append(valor.charAt(i++));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Only the letters and digits: "123.456.789-09" -> "12345678909". */
    public static String unmask(String s) {
        return s == null ? "" : s.replaceAll("[^0-9A-Za-z]", "");
    }

    /** True when the field has no text besides spaces. */
    public static boolean isBlank(EditText editText) {
        return editText.getText() == null || editText.getText().toString().trim().isEmpty();
    }

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
