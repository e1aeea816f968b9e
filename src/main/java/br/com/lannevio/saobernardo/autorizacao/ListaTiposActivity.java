/*
 * Lets the user pick an authorization guide type from a list loaded from the server, then moves on
 * to the order form with that choice. The activity wraps a list fragment that receives the
 * launching intent's extras. The fragment starts a background load on creation, builds the list
 * adapter once data arrives, and enables its continue button only after an item is tapped. The
 * tapped type, together with the family group and configuration taken from the arguments, is
 * passed to IncluirPedidoAutorizacaoActivity.
 */
package br.com.lannevio.saobernardo.autorizacao;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.androidlib.FieldHelper;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.saobernardo.autorizacao.to.ConfiguracaoTO;
import br.com.lannevio.saobernardo.autorizacao.to.TipoServicoTO;
import br.com.lannevio.to.CriticaTO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoListaComCriticaGenericWS;
import br.com.lannevio.util.widget.ListFragmentBase;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.bradebex.mobile.R;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity utilizada para selecionar o tipo da guia do pedido de autorização.
 */
public class ListaTiposActivity extends ContainerFragActivity {

    @Override
    public Fragment getFragment() {
        Fragment f = new Frag();
        Bundle extras = getIntent().getExtras();
        // Falling back to an empty bundle keeps getArguments() non-null in the fragment.
        if (extras == null) {
            extras = new Bundle();
        }

        f.setArguments(extras);
        return f;
    }

    @Override
    public String getActivityTitle() {
        return "Tipos de autorização";
    }

    public static class Frag extends ListFragmentBase implements TipoServicoClickListener {

        /**
         * Null until the first successful load, and replaced by a new instance on each later one.
         */
        private TipoGuiaAdapter adapter;
        private Processo processo;
        private List<TipoServicoTO> listaTiposServico;
        private CustomizacaoCliente customizacaoCliente;

        private View button;
        /**
         * Starts false, so the button is dimmed and disabled until an item is tapped; nothing here
         * sets it back to false.
         */
        private boolean selecionado;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            init(inflater);

            if(getActivity().getActionBar()!=null)
                getActivity().getActionBar().setSubtitle(getActivity().getString(R.string.reembolso_etapa_2_de_3));

            customizacaoCliente = new CustomizacaoCliente(getContext());

            button = mainView.findViewById(R.id.button);

            listaTiposServico = new ArrayList<>();
            // The adapter is still null at this point; the real one is set in onPostExecute.
            listView.setAdapter(adapter);

            View headerView = View.inflate(getActivity(), R.layout.ly_item_header_atualizacao, null);

            final GrupoFamiliaTO grupoFamiliaTO = getArguments().getParcelable("GrupoFamiliaTOParam");
            final ConfiguracaoTO configuracaoTO = getArguments().getParcelable("ConfiguracaoTO");

            ((TextView) headerView.findViewById(R.id.textview)).setText(R.string.tx_autorizacao_tipo_guia);
            // The header is not selectable, so taps on it do not reach the item listener.
            listView.addHeaderView(headerView, null, false);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Once a header is added, the ListView's adapter is a wrapper that offsets by
                    // the header count, so position 1 returns the first service type.
                    TipoServicoTO item = (TipoServicoTO) parent.getAdapter().getItem(position);
                    onClick(item);
                }
            });

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reachable only while the button is enabled, which needs a prior tap, so a
                    // selected type has been set on the adapter.
                    Intent intent = new Intent(getActivity(), IncluirPedidoAutorizacaoActivity.class);
                    intent.putExtra("GrupoFamiliaTOParam", (Parcelable) grupoFamiliaTO);
                    intent.putExtra("ConfiguracaoTO", configuracaoTO);
                    intent.putExtra("TipoServicoTO", adapter.getTipoServicoSelecionado());
                    startActivity(intent);
                }
            });

            refresh();
            updateButton();

            return mainView;
        }

        @Override
        protected int getLayout() {
            return R.layout.ly_atualizacao_beneficiario;
        }

        /**
         * A load still running when the screen goes is cancelled, so it never reaches the
         * fragment once detached.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            if (processo != null) {
                processo.cancel(true);
            }
        }

        @Override
        protected void refresh() {
            showProgress();

            // Any earlier load is cancelled first; a cancelled AsyncTask gets onCancelled instead
            // of onPostExecute, so only the newest load fills the list.
            if (processo != null) {
                processo.cancel(true);
            }

            processo = new Processo();
            // Runs on the shared thread pool rather than the default serial executor.
            processo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void onClick(TipoServicoTO item) {
            selecionado = true;
            adapter.setTipoServicoSelecionado(item);
            adapter.notifyDataSetChanged();
            updateButton();
        }

        private void updateButton() {
            // Fully opaque and enabled once something is selected, 0.4 alpha and disabled before
            // that.
            float alpha = selecionado ? 1.0f : 0.4f;
            FieldHelper.setAlpha(button, alpha);
            button.setEnabled(selecionado);
        }

        public class Processo extends AsyncTask<String, String, Boolean> {

            /**
             * Filled only when the response parses; read in onPostExecute.
             */
            private RetornoListaComCriticaGenericWS<TipoServicoTO, CriticaTO> retornoWS;

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    // When the device is offline, a retry dialog is shown and the method ends by
                    // returning false.
                    if (FragmentExtended.isOnline(getContext())) {

                        try {
                            ObjectMapper mapper = ProcessoConfiguracao.mapper;
                            TypeFactory typeFactory = mapper.getTypeFactory();
                            // The parametric type tells Jackson the element types, so getData()
                            // yields TipoServicoTO objects rather than generic maps.
                            JavaType javaType = typeFactory.constructParametricType(RetornoListaComCriticaGenericWS.class, TipoServicoTO.class, CriticaTO.class);
                            String url = customizacaoCliente.getUrlBaseAutorizacao() + "tipoServico/listar";


                            Map<String, String> urlParams = new HashMap<>();
                            // A GET with no query parameters; the first argument is passed as an
                            // empty string.
                            String json = new RequestHelper(getContext()).get("", url, urlParams);

                            retornoWS = mapper.readValue(json, javaType);

                            return true;
                        } catch (UnknownHostException e) {
                            LogHelper.log(e);
                        }
                    } else {
                        AlertAndroid.showRetryDialog((ListaTiposActivity) getContext(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                refresh();
                            }
                        });
                    }
                } catch (Exception e) {
                    LogHelper.log(e);
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean success) {

                progress.setVisibility(View.GONE);

                // Every false result, including the offline path, offers a retry that calls
                // refresh again.
                if (!success) {
                    AlertAndroid.showRetryDialog((ListaTiposActivity) getContext(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            refresh();
                        }
                    });
                } else {
                    // A null response or an empty list changes nothing, so the list is not shown
                    // and no message appears.
                    if(retornoWS != null && !retornoWS.getData().isEmpty()) {

                        listaTiposServico = retornoWS.getData();

                        // A new adapter drops any earlier highlighted selection and gets this
                        // fragment as its click listener.
                        adapter = new TipoGuiaAdapter(getContext(), listaTiposServico);
                        adapter.setTipoServicoClickListener(Frag.this);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        showListview();
                    }
                }
            }
        }


    }

    /**
     * Callback from TipoGuiaAdapter to the fragment; the list's item listener also calls onClick
     * with the tapped item.
     */
    public interface TipoServicoClickListener {
        void onClick(TipoServicoTO item);
    }

}
