package br.com.lannevio.login;

import android.app.Activity;

import br.com.lannevio.androidlib.widget.AlertDialogFragment;

import com.bradebex.mobile.R;

/**
 * Aviso de que a versão instalada é menor que a mínima exigida pela operadora.
 */
public class AlertInvalidVersion {

    public static AlertDialogFragment getInstance(Activity activity) {
        return AlertDialogFragment.newInstance(R.string.atualizacao_necessaria, R.string.versao_invalida);
    }
}
