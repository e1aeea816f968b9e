/*
 * Hosts PendenciaListFragment in a ContainerFragActivity, passing the launching intent's extras as
 * its arguments, or an empty bundle when there are none, under a fixed screen title.
 */
package br.com.lannevio.saobernardo.autorizacao;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;

public class ListarPendenciasActivity extends ContainerFragActivity {

    @Override
    public Fragment getFragment() {
        PendenciaListFragment f = new PendenciaListFragment();
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }

        f.setArguments(extras);
        return f;
    }

    @Override
    public String getActivityTitle() {
        return "Pendências";
    }
}
