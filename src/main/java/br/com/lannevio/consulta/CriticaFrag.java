/*
 * Builds an alert dialog whose message joins the descriptions passed in the arguments bundle.
 * getSimpleAlert wraps a single text as a one-item CriticaTO list, so callers can show one message
 * through the same path.
 */
package br.com.lannevio.consulta;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import br.com.lannevio.to.CriticaTO;
import br.com.lannevio.util.HasDescription;

import com.bradebex.mobile.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the critiques of the "criticaTOList" argument (a serializable list of HasDescription),
 * one a line.
 */
public class CriticaFrag extends DialogFragment {

    public static final String ARG_CRITICA_LIST = "criticaTOList";

    /** A dialog with a single message. */
    public static CriticaFrag getSimpleAlert(String mensagem) {
        // An ArrayList is used because putSerializable needs a Serializable value.
        ArrayList<CriticaTO> lista = new ArrayList<>();
        lista.add(new CriticaTO(mensagem));
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_CRITICA_LIST, lista);
        CriticaFrag frag = new CriticaFrag();
        frag.setArguments(bundle);
        return frag;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        StringBuilder sb = new StringBuilder();
        // A missing or non-list argument gives an empty message rather than an error. Items that
        // are not HasDescription, or whose description is null, are skipped.
        Serializable arg = getArguments() != null ? getArguments().getSerializable(ARG_CRITICA_LIST) : null;
        if (arg instanceof List) {
            for (Object item : (List<?>) arg) {
                if (item instanceof HasDescription && ((HasDescription) item).getDescricao() != null) {
                    // The newline goes only between entries. Example: descriptions "A", null, "B"
                    // give "A\nB".
                    if (sb.length() > 0) {
                        sb.append('\n');
                    }
                    sb.append(((HasDescription) item).getDescricao());
                }
            }
        }
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.alert_titulo_atencao)
                .setMessage(sb.toString())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
