/*
 * Opens the screen that starts a new authorization request. A fragment loads the authorization
 * configuration in the background. It then shows the configuration's introduction topics and a
 * greeting with the logged-in beneficiary's name. Its continue button passes the loaded
 * configuration on to the beneficiary list screen. The activity hands its intent extras to the
 * fragment, refresh starts a load, and the load's callbacks switch between the progress bar and
 * the content. The field processo holds the load in progress, which refresh and onDestroy cancel.
 */
package br.com.lannevio.saobernardo.autorizacao;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.saobernardo.autorizacao.to.ConfiguracaoTO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.widget.FooterButton;
import br.com.tcsistemas.common.string.StringHelper;

import com.bradebex.mobile.R;

import java.util.ArrayList;

public class ApresentacaoActivity extends ContainerFragActivity {
    @Override
    public Fragment getFragment() {
        Fragment instance = new Frag();
        // The intent extras become the fragment's arguments, and an empty bundle is used when
        // there are none, so the fragment always receives a non-null arguments bundle.
        Bundle args = getIntent().getExtras();
        if (args == null) {
            args = new Bundle();
        }
        instance.setArguments(args);
        return instance;
    }

    @Override
    public String getActivityTitle() {
        return "Nova autorização";
    }

    public static class Frag extends Fragment {
        private View mainView;
        private ApresentacaoListAdapter adapter;
        private ListView listView;
        /**
         * Null until a load succeeds. The continue button stays hidden until then, so a click
         * always sends a loaded configuration.
         */
        private ConfiguracaoTO configuracaoTO;
        private ProgressBar progress;
        /**
         * The load in progress, if any, kept so that a new refresh or the fragment's destruction
         * can cancel it.
         */
        private Processo processo;
        private TextView beneficiario;
        private CustomizacaoCliente customizacaoCliente;
        private FooterButton btnContinuar;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mainView = inflater.inflate(R.layout.ly_autorizacao_apresentacao_saobernardo, null);
            customizacaoCliente = new CustomizacaoCliente(getContext());
            progress = mainView.findViewById(com.bradebex.saobernardo.R.id.progress);
            beneficiario = mainView.findViewById(R.id.textview_beneficiario);
            btnContinuar = mainView.findViewById(R.id.btn_action);

            adapter = new ApresentacaoListAdapter(getContext(), new ArrayList<>());
            listView = mainView.findViewById(R.id.listview);
            listView.setAdapter(adapter);
            listView.setDivider(null);

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent it = new Intent(getActivity(), ListaBeneficiariosActivity.class);
                    // The key is the simple class name of ConfiguracaoTO.
                    it.putExtra(ConfiguracaoTO.class.getSimpleName(), configuracaoTO);
                    startActivity(it);
                }
            });

            // The first load starts while the view is built. executeOnExecutor runs onPreExecute
            // right away on the main thread, so the content and button are hidden before the view
            // is returned.
            refresh();
            return mainView;
        }

        /**
         * A load still running when the screen goes is cancelled, so it never reaches the
         * fragment once detached.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            if (processo != null)
                processo.cancel(true);
        }

        private void refresh() {
            // An earlier load is cancelled first, so only the newest one reaches onPostExecute and
            // updates the screen.
            if (processo != null)
                processo.cancel(true);

            processo = new Processo(getContext());
            // Runs on the shared thread pool rather than AsyncTask's serial executor, so it does
            // not wait behind other tasks.
            processo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }


        /**
         * A non-static inner class, so its callbacks reach the fragment's views and the
         * configuracaoTO field directly.
         */
        public class Processo extends ProcessoConfiguracaoAutorizacao {

            public Processo(Context context) {
                super(context);
            }

            @Override
            protected void onPreExecute() {

                // Content and button are hidden while loading, and only a successful response
                // shows them again.
                mainView.findViewById(R.id.main_content).setVisibility(View.GONE);
                mainView.findViewById(R.id.btn_action).setVisibility(View.GONE);

                progress.setVisibility(View.VISIBLE);
            }

            @Override
            protected Boolean doInBackground(String... params) {
                try {

                    // The superclass request is made only when online. Offline, a retry dialog is
                    // offered and false is returned, as it also is when anything throws.
                    if (FragmentExtended.isOnline(context)) {
                        return super.doInBackground(params);
                    } else {
                        AlertAndroid.showRetryDialog(getActivity(), new DialogInterface.OnClickListener() {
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
            protected void onPostExecute(Boolean result) {

                // False covers offline, a thrown exception or a false result from the superclass
                // load. The retry button calls refresh, which cancels any load and starts a new
                // one.
                if (!result) {
                    AlertAndroid.showRetryDialog(getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            refresh();
                        }
                    });
                } else {

                    // retornoWS comes from the superclass load, and only a non-null response with
                    // a true status fills the screen.
                    if (retornoWS != null && retornoWS.getStatus()) {
                        // Only the first configuration in the response's data is used.
                        configuracaoTO = retornoWS.getData().get(0);

                        // Without an introduction, or with no topics, the list keeps the empty
                        // list it was created with.
                        if (configuracaoTO.getIntroducao() != null && !configuracaoTO.getIntroducao().getTopicos().isEmpty()) {
                            //exibe lista da introduçao
                            adapter.setLista(configuracaoTO.getIntroducao().getTopicos());
                            adapter.notifyDataSetChanged();
                        }

                        // The greeting uses the logged-in beneficiary read from local storage,
                        // with the name passed through capitalizeFirstsLetters and put into the
                        // ola_beneficiario string.
                        GrupoFamiliaTO beneficiario = new GrupoFamiliaDAO(getContext()).findLogado();
                        String nomeBeneficiario =  StringHelper.capitalizeFirstsLetters(beneficiario.getNome());
                        String textoBeneficiario = getActivity().getString(R.string.ola_beneficiario,nomeBeneficiario);
                        // Frag.this is needed because the local variable beneficiario hides the
                        // TextView field of the same name.
                        Frag.this.beneficiario.setText(textoBeneficiario);

                        progress.setVisibility(View.GONE);
                        mainView.findViewById(R.id.main_content).setVisibility(View.VISIBLE);
                        btnContinuar.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

}
