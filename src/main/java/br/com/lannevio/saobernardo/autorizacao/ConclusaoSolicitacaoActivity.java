/*
 * Shows a closing screen with a button that opens the authorization list and finishes this
 * activity. The fragment takes an optional title from its ConclusaoSolicitacao argument. The
 * activity passes its intent extras as the fragment's arguments, or an empty bundle when there are
 * none, so reading the title never finds null arguments.
 */
package br.com.lannevio.saobernardo.autorizacao;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.autorizacao.AutorizacaoActivity;

import com.bradebex.mobile.R;

public class ConclusaoSolicitacaoActivity extends ContainerFragActivity {

    /**
     * Argument key for the title; when it is absent, the title from getActivityTitle stays.
     */
    public static final String TITULO_PARAM = "ConclusaoSolicitacao";

    @Override
    public Fragment getFragment() {
        Fragment frag = new Frag();
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public String getActivityTitle() {
        return "Pedido Inicial";
    }

    public static class Frag extends FragmentExtended {

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.ly_autorizacao_conclusao, null);
            String titulo = getArguments().getString(TITULO_PARAM);
            if (titulo != null) {
                getActivity().setTitle(titulo);
            }
            TextView buttonContinuar = view.findViewById(R.id.concluir);
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Started without flags, so a new list screen is pushed, and finishing removes
                    // only this screen.
                    startActivity(new Intent(getContext(), AutorizacaoActivity.class));
                    getActivity().finish();
                }
            });

            return view;
        }
    }
}
