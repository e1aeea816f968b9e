/*
 * Hosts DetalheAutorizacaoFragment under the title Detalhes. It hands the fragment the intent
 * extras as arguments, or an empty bundle when there are none, so the fragment always finds an
 * arguments bundle to read.
 */
package br.com.lannevio.saobernardo.autorizacao;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;

public class DetalheAutorizacaoActivity extends ContainerFragActivity {
    private static final String TAG = "HubAutorizacao";

    private String title = "Detalhes";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getActivityTitle() {
        return title;
    }

    @Override
    public Fragment getFragment() {
        Fragment frag = new DetalheAutorizacaoFragment();
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        frag.setArguments(bundle);
        return frag;
    }
}
