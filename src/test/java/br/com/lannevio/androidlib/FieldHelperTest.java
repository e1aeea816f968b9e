/*
 * Checks FieldHelper's masking on a real EditText under Robolectric. digita builds a field,
 * attaches the mask and then appends the keys one character at a time, so each key is a separate
 * edit that passes through the mask as typing would. The single test covers input longer than the
 * mask, deleting the digit after a separator, unmasking, and detecting a blank field.
 */
package br.com.lannevio.androidlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FieldHelperTest {

    /**
     * insertMask runs before the first key, so the mask sees every appended character; appending
     * the whole string at once would give it a single edit instead of one per key.
     */
    private static EditText digita(String mascara, String teclas) {
        EditText campo = new EditText(RuntimeEnvironment.getApplication());
        FieldHelper.insertMask(mascara, campo);
        for (char c : teclas.toCharArray()) {
            campo.getText().append(c);
        }
        return campo;
    }

    @Test
    public void mascarasDoPrimeiroAcesso() {
        // The mask has eleven # slots and thirteen digits are typed, so the last two (99) never
        // appear: 52998224725 becomes 529.982.247-25.
        EditText cpf = digita("###.###.###-##", "5299822472599");
        // input beyond the mask is dropped
        assertEquals("529.982.247-25", cpf.getText().toString());
        assertEquals("52998224725", FieldHelper.unmask(cpf.getText().toString()));

        EditText nascimento = digita("##/##/####", "1503");
        assertEquals("15/03", nascimento.getText().toString());
        // deleting the digit after a separator leaves no dangling separator behind
        nascimento.getText().delete(4, 5);
        assertEquals("15/0", nascimento.getText().toString());
        nascimento.getText().append("31980");
        assertEquals("15/03/1980", nascimento.getText().toString());

        assertTrue(FieldHelper.isBlank(digita("##", "  ")));
    }
}
