/*
 * Splits the dashboard's feature list into pages and opens a feature on tap. The constructor skips
 * the first two features and chunks the rest into lists of ITENS_POR_PAGINA; getItem hands one
 * list to a PaginaFragment through its arguments, and that fragment inflates one icon-and-label
 * view per feature plus invisible fillers. abreFuncionalidade clears the feature's stored
 * notifications and broadcasts the change, then shows the operator's block message, runs the login
 * check, or opens the feature directly.
 */
package br.com.lannevio.saobernardo.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.lannevio.androidlib.widget.AlertDialogFragment;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OpenFuncionalidade;
import br.com.lannevio.common.SemPermissaoException;
import br.com.lannevio.consulta.CriticaFrag;
import br.com.lannevio.login.ProcessoVerificaLogin;
import br.com.lannevio.persistencia.dao.NotificacaoInboxDAO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.Actions;
import br.com.lannevio.util.AsynctaskHelper;
import br.com.lannevio.util.CustomizacaoCliente;

import com.bradebex.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Páginas das funcionalidades da tela inicial além dos dois destaques, ITENS_POR_PAGINA por
 * página (ícone e nome); o toque abre a funcionalidade como nos destaques.
 */
public class DashboardPageAdapter extends FragmentStatePagerAdapter {

    /**
     * Drives both the chunking in the constructor and how many filler views PaginaFragment adds.
     */
    private static final int ITENS_POR_PAGINA = 3;

    /**
     * Pages are ArrayList rather than List because each one is passed through putSerializable.
     */
    private final List<ArrayList<FuncionalidadeTP>> paginas = new ArrayList<>();

    public DashboardPageAdapter(FragmentManager fm, CustomizacaoCliente customizacaoCliente) {
        // Only the visible page reaches RESUMED; the other pages stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        List<FuncionalidadeTP> funcionalidades = customizacaoCliente.getFuncionalidadeListDashboard();
        // as duas primeiras são os destaques
        for (int i = 2; i < funcionalidades.size(); i++) {
            // A new page starts at every ITENS_POR_PAGINA-th feature after the two skipped ones;
            // with 9 features, indexes 2..8 give pages [2,3,4], [5,6,7] and [8]. With two or fewer
            // features the loop never runs and getCount is 0.
            if ((i - 2) % ITENS_POR_PAGINA == 0) {
                paginas.add(new ArrayList<FuncionalidadeTP>());
            }
            // Always appends to the last page, which exists because index 2 opens the first one.
            paginas.get(paginas.size() - 1).add(funcionalidades.get(i));
        }
    }

    @Override
    public Fragment getItem(int position) {
        PaginaFragment fragment = new PaginaFragment();
        Bundle args = new Bundle();
        // Each fragment gets only its own page's list and reads it back in onCreateView.
        args.putSerializable("funcionalidades", paginas.get(position));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return paginas.size();
    }

    /**
     * Abre a funcionalidade como os destaques da tela inicial: limpa suas notificações, respeita o
     * bloqueio da operadora e verifica o login quando ela o exige.
     */
    public static void abreFuncionalidade(FragmentActivity activity, FuncionalidadeTP funcionalidade) {
        CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(activity);
        FragmentManager fm = activity.getSupportFragmentManager();

        // Deleted and broadcast before any branch, so the feature's pending notifications are
        // cleared even when it is then blocked or sent to the login check.
        new NotificacaoInboxDAO(activity).removeByFuncionalidade(funcionalidade);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(Actions.getReceiveInbox()));

        // The operator's block applies to every feature except REDE_CREDENCIADA, which stays
        // reachable.
        if (funcionalidade != FuncionalidadeTP.REDE_CREDENCIADA && customizacaoCliente.getBloqueiaFuncionalidadeAsBoolean()) {
            AlertDialogFragment.newInstance(activity.getString(R.string.app_name), null,
                    customizacaoCliente.getMensagemBloqueioFuncionalidade()).show(fm, null);

        } else if (funcionalidade.isNeedLogin(activity) && customizacaoCliente.getUtilizaLoginAsBoolean()) {
            // Runs only when the feature needs login and the operator uses login; the task gets
            // the fragment manager and the feature and starts with an empty UsuarioTO array.
            AsynctaskHelper.executeAsyncTask(new ProcessoVerificaLogin(activity, fm, funcionalidade), new UsuarioTO[0]);

        } else {
            try {
                // abre can throw SemPermissaoException, in which case the acesso_negado alert is
                // added instead.
                new OpenFuncionalidade(funcionalidade).abre(activity);
            } catch (SemPermissaoException e) {
                // commitAllowingStateLoss lets the alert be added even after the activity state
                // was saved; such a commit is not kept if the state is restored.
                fm.beginTransaction().add(CriticaFrag.getSimpleAlert(activity.getString(R.string.acesso_negado)), null)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Public and static because the framework recreates fragments through a no-argument
     * constructor, which an inner class tied to the adapter would not offer.
     */
    public static class PaginaFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewGroup pagina = (ViewGroup) inflater.inflate(R.layout.ly_dashboard_pagina, container, false);
            CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(getContext());

            @SuppressWarnings("unchecked")
            List<FuncionalidadeTP> funcionalidades = (List<FuncionalidadeTP>) getArguments().getSerializable("funcionalidades");
            for (final FuncionalidadeTP funcionalidade : funcionalidades) {
                View item = inflater.inflate(R.layout.ly_dashboard_item, pagina, false);
                ((ImageView) item.findViewById(R.id.imageview_icone)).setImageResource(funcionalidade.getResDashImage());
                ((TextView) item.findViewById(R.id.textview_label)).setText(customizacaoCliente.getLabelDashboard(funcionalidade));
                // Each listener captures the feature of its own loop pass, so a tap opens the
                // feature shown on that view.
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        abreFuncionalidade(getActivity(), funcionalidade);
                    }
                });
                pagina.addView(item);
            }
            // completa a página para os itens manterem a mesma largura
            for (int i = funcionalidades.size(); i < ITENS_POR_PAGINA; i++) {
                View vazio = inflater.inflate(R.layout.ly_dashboard_item, pagina, false);
                vazio.setVisibility(View.INVISIBLE);
                pagina.addView(vazio);
            }
            return pagina;
        }
    }
}
