/*
 * Builds a one-button message dialog from its fragment arguments. Both factories store the title
 * and message under the same keys: the first as string resource ids, the second as plain strings
 * together with the button text. onCreateDialog reads the keys back through texto, which resolves
 * either kind. Because everything lives in the arguments bundle, a recreated fragment rebuilds the
 * same dialog.
 */
package br.com.lannevio.androidlib.widget;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A simple message dialog with one button that closes it. Kept as a fragment so it survives
 * rotation.
 */
public class AlertDialogFragment extends DialogFragment {

    private static final String ARG_TITULO = "titulo";
    private static final String ARG_BOTAO = "botao";
    private static final String ARG_MENSAGEM = "mensagem";

    public static AlertDialogFragment newInstance(int titulo, int mensagem) {
        AlertDialogFragment frag = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITULO, titulo);
        args.putInt(ARG_MENSAGEM, mensagem);
        frag.setArguments(args);
        return frag;
    }

    /**
     * @param botao text of the button; null gives "OK"
     */
    public static AlertDialogFragment newInstance(String titulo, String botao, String mensagem) {
        AlertDialogFragment frag = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITULO, titulo);
        args.putString(ARG_BOTAO, botao);
        args.putString(ARG_MENSAGEM, mensagem);
        frag.setArguments(args);
        return frag;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fragment created without a factory has no arguments. The empty bundle then gives a
        // null title and message, and the button falls back to the platform's OK text.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(texto(args, ARG_TITULO));
        builder.setMessage(texto(args, ARG_MENSAGEM));
        String botao = args.getString(ARG_BOTAO);
        // The listener is null because clicking an AlertDialog button already dismisses the
        // dialog.
        builder.setPositiveButton(botao != null ? botao : getString(android.R.string.ok), null);
        return builder.create();
    }

    private CharSequence texto(Bundle args, String chave) {
        Object valor = args.get(chave);
        if (valor instanceof Integer) {
            // A resource id of 0 is treated as "no text" and gives null instead of being looked
            // up.
            return (Integer) valor == 0 ? null : getString((Integer) valor);
        }
        // Strings pass through unchanged, and a missing key gives null. The cast holds because the
        // factories store only ints or Strings.
        return (CharSequence) valor;
    }
}
