/*
 * Builds the home dashboard screen: a login header, an inbox summary with an unread badge, two
 * highlighted features, a paged feature grid and a carousel that advances by itself. onCreateView
 * inflates the layout, starts the carousel auto-scroll thread and the async carousel load, and
 * registers three local broadcast receivers that redraw the login header, the inbox summary or the
 * feature pager. It may also schedule a one-time welcome message. onDestroy undoes this: it
 * removes the pending welcome callback, cancels the async tasks, stops the thread and unregisters
 * the receivers. The carousel pager, its indicator and the auto-scroll thread share state: the
 * thread moves pages only once an adapter is set, and a manual swipe switches it off.
 */
package br.com.lannevio.saobernardo.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.androidlib.widget.AlertDialogFragment;
import br.com.lannevio.carrossel.CarrouselFuncionalidadeAdapter;
import br.com.lannevio.carrossel.ProcessoCarrossel;
import br.com.lannevio.common.EnvioInboxTP;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OpenFuncionalidade;
import br.com.lannevio.common.SemPermissaoException;
import br.com.lannevio.configuracao.PreferenciasActivity;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.consulta.CriticaFrag;
import br.com.lannevio.login.AlertInvalidVersion;
import br.com.lannevio.login.ProcessoVerificaLogin;
import br.com.lannevio.login.login.LoginActivity;
import br.com.lannevio.persistencia.dao.InboxDAO;
import br.com.lannevio.persistencia.dao.NotificacaoInboxDAO;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.persistencia.po.InboxPO;
import br.com.lannevio.to.InboxTO;
import br.com.lannevio.to.NotificacaoInboxTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.Actions;
import br.com.lannevio.util.AsynctaskHelper;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;

import com.androidquery.AQuery;
import com.bradebex.mobile.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DashboardFragment extends FragmentExtended {

    /**
     * Feature pager; its adapter is replaced each time the refresh-configuration broadcast
     * arrives.
     */
    private ViewPager mPager;
    /**
     * Carousel pager; it gets an adapter only when ProcessoCarrossel succeeds, and until then the
     * auto-scroll thread skips page moves.
     */
    private ViewPager mPagerCarrossel;
    private CirclePageIndicator mIndicator;
    private DashboardPageAdapter dashboardPageAdapter;
    private View viewPrincipal;
    /**
     * Kept so onDestroy can cancel the last login check started by a highlight click; each such
     * click replaces it.
     */
    private ProcessoVerificaLogin processoVerificaLogin;
    private BroadcastReceiver loginBroadcastReceiver;
    private BroadcastReceiver updateConfiguracaoBroadcastReceiver;

    private CirclePageIndicator mIndicatorCarrossel;
    private CustomizacaoCliente customizacaoCliente;
    private ProcessoCarrossel processoCarrossel;
    private BroadcastReceiver inboxReceiver;

    /**
     * Milliseconds that configuraMensagemDeBoasVindas passes to postDelayed before the welcome
     * runnable runs.
     */
    private long timeDelayBoasVindas = 2000;
    /**
     * Assigned near the end of onCreateView; the welcome runnable uses it, and that runnable is
     * posted only after this assignment.
     */
    private SharedPreferences preferences;

    /**
     * Used by the highlight click handlers to clear the pending notifications of the clicked
     * feature.
     */
    private NotificacaoInboxDAO notificacaoInboxDAO;

    /**
     * Created only when the welcome message is scheduled and null otherwise, which is why
     * onDestroy checks it before removing callbacks.
     */
    private Handler handlerBoasVindas;

    /**
     * Runs once after the delay: it delivers the welcome text as a push-style broadcast, stores
     * the same text in the inbox database, and then sets pref_msg_boas_vindas so that onCreateView
     * never schedules it again.
     */
    private final Runnable boasVindasRunnable = new Runnable() {
        @Override
        public void run() {
            // Uses the push receive action with the app package as category, so this app's push
            // receivers handle it like a delivered notification.
            Intent intentBoasVindas = new Intent("com.google.android.c2dm.intent.RECEIVE");
            intentBoasVindas.addCategory(getActivity().getPackageName());
            // The JSON payload carries id -1 and the inbox feature code as idf, so the message is
            // tied to the inbox feature.
            intentBoasVindas.putExtra("br.com.lannevio.Data", String.format("{\"alert\":\"%s\",\"id\":-1,\"tipo\":0,\"idf\":\"%s\"}",
                    customizacaoCliente.getMensagemBoasVindas(), String.valueOf(FuncionalidadeTP.INBOX.getCodigo())));

            intentBoasVindas.putExtra("time", "2000-01-01T00:00:01.000Z");
            // The push id is "-1" followed by the current epoch milliseconds, so each run yields a
            // different id.
            intentBoasVindas.putExtra("push_id", "-1" + new Date().getTime());

            getActivity().sendBroadcast(intentBoasVindas);

            // Also persisted directly with the DM send type, so the message appears in the inbox
            // list whatever the broadcast receivers do with it.
            InboxTO inboxTO = new InboxTO();
            inboxTO.fillBoasVindas(customizacaoCliente.getMensagemBoasVindas());
            inboxTO.setTipoEnvio(EnvioInboxTP.DM.ordinal());
            new InboxDAO(getActivity()).create(new InboxPO(inboxTO));

            // apply writes the flag asynchronously; the check in onCreateView reads this same key.
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean("pref_msg_boas_vindas", true);
            edit.apply();
        }
    };
    /**
     * Attached to the carousel pager only in onPostExecute, after the carousel adapter is set.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        notificacaoInboxDAO = new NotificacaoInboxDAO(getActivity());
        customizacaoCliente = new CustomizacaoCliente(getContext());

        // Inflated with a null parent, so the layout parameters of the XML root are not applied.
        viewPrincipal = inflater.inflate(R.layout.ly_dashboard, null);
        mPager = viewPrincipal.findViewById(R.id.pager_funcionalidade);
        mPagerCarrossel = viewPrincipal.findViewById(com.bradebex.saobernardo.R.id.pager);

        mIndicatorCarrossel = viewPrincipal.findViewById(R.id.indicator_carrossel);
        mIndicatorCarrossel.setFillColor(ContextCompat.getColor(getActivity(), R.color.theme_color));
        mIndicatorCarrossel.setStrokeColor(Color.WHITE);
        onPageChangeListener = new ViewPager.OnPageChangeListener() {
            // Starts at SETTLING, so the first state change cannot be mistaken for a release after
            // a drag.
            int previousState = ViewPager.SCROLL_STATE_SETTLING;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator on the page chosen by a swipe or by the auto-scroll thread.
                mIndicatorCarrossel.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // a manual swipe stops the automatic scrolling
                if (previousState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING) {
                    processoAutoScrollCarrossel.setActive(false);
                }
                // A programmatic setCurrentItem goes from idle straight to settling without
                // dragging, so the thread's own moves never stop it; only a finger release after a
                // drag does.
                previousState = state;
            }
        };

        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        // Started before any carousel adapter exists; its loop keeps sleeping until onPostExecute
        // sets one.
        processoAutoScrollCarrossel = new ProcessoAutoScrollCarrossel();
        processoAutoScrollCarrossel.start();

        dashboardPageAdapter = new DashboardPageAdapter(getActivity().getSupportFragmentManager(), customizacaoCliente);
        mPager.setAdapter(dashboardPageAdapter);

        mIndicator = viewPrincipal.findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);

        // Hides the indicator when the adapter has zero or one page; the refresh receiver also
        // handles the case of showing it again.
        if (dashboardPageAdapter.getCount() <= 1) {
            mIndicator.setVisibility(View.GONE);
        }

        // MSG que avisa ao usuário caso haja alteracao nos dados de Login
        loginBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Rebuilds the options menu so its items match the new login state, then redraws
                // the header.
                getActivity().supportInvalidateOptionsMenu();
                configuraLogin();
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginBroadcastReceiver,
                new IntentFilter(Actions.getLoginAction()));

        // Listens to both the receive and the read inbox actions and redraws the badge and preview
        // in either case.
        inboxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getActivity().supportInvalidateOptionsMenu();
                configuraCentralMensagens();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Actions.getReceiveInbox());
        filter.addAction(Actions.getReadInbox());
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(inboxReceiver, filter);

        // On a configuration refresh it shows the version dialog if an upgrade is needed, then
        // rebuilds the feature adapter from the current customization and sets the indicator's
        // visibility both ways, because this view stays alive across refreshes.
        updateConfiguracaoBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (customizacaoCliente.needUpgrade()) {
                    AlertDialogFragment alert = AlertInvalidVersion.getInstance(getActivity());
                    // commitAllowingStateLoss lets a broadcast that arrives after the state is
                    // saved add the dialog without throwing.
                    getFragmentManager().beginTransaction().add(alert, "invalidVersion").commitAllowingStateLoss();
                }
                dashboardPageAdapter = new DashboardPageAdapter(getActivity().getSupportFragmentManager(), customizacaoCliente);
                mPager.setAdapter(dashboardPageAdapter);

                if (dashboardPageAdapter.getCount() <= 1) {
                    mIndicator.setVisibility(View.GONE);
                } else {
                    mIndicator.setVisibility(View.VISIBLE);
                }
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateConfiguracaoBroadcastReceiver,
                new IntentFilter(Actions.getRefreshConfiguracao()));

        // The startup check uses show, while the receiver above commits with state loss allowed.
        if (customizacaoCliente.needUpgrade()) {
            AlertDialogFragment alert = AlertInvalidVersion.getInstance(getActivity());
            alert.show(getFragmentManager(), "invalidVersion");
        }

        // The anonymous subclass receives the load result on the UI thread and fills the carousel
        // only on success.
        processoCarrossel = new ProcessoCarrossel(getActivity()) {
            @Override
            protected void onPostExecute(Boolean retorno) {
                Log.d("Dashboard", "onPostExecute");

                // Returns early when the task was cancelled, which onDestroy does.
                if (isCancelled() || getActivity().getSupportFragmentManager() == null) {
                    return;
                }

                // On a false result an information dialog is shown, and the carousel keeps no
                // adapter, so the auto-scroll thread stays idle.
                if (!retorno) {
                    AlertDialogFragment errorFrag = AlertDialogFragment.newInstance(R.string.informacao,
                            R.string.nao_foi_possivel_buscar_dados_pela_internet);
                    getFragmentManager().beginTransaction().add(errorFrag, "AlertDialogFragment").commitAllowingStateLoss();
                } else {
                    CarrouselFuncionalidadeAdapter adapter = new CarrouselFuncionalidadeAdapter(lista, getActivity().getSupportFragmentManager());
                    mPagerCarrossel.setAdapter(adapter);

                    mIndicatorCarrossel.setViewPager(mPagerCarrossel);
                    // The swipe listener is added only here, so manual-swipe detection starts once
                    // the pages are loaded.
                    mPagerCarrossel.addOnPageChangeListener(onPageChangeListener);
                }
            }
        };
        processoCarrossel.execute();

        setHasOptionsMenu(true);

        /*
            Se o usuario recem instalou o app, inclui a primeira mensagem na inbox dando-o boas vindas
         */
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The welcome message is scheduled only when the flag is still unset and the client has
        // the inbox feature; if the fragment is destroyed within the 2000 ms, onDestroy removes
        // the callback, the flag stays false, and it is scheduled again on the next creation.
        if (!preferences.getBoolean("pref_msg_boas_vindas", false) && customizacaoCliente.hasFuncionalidadeInbox()) {
            configuraMensagemDeBoasVindas();
        }

        // se uma funcionalidade externa foi chamada neste Fragment
        if (getArguments() != null && getArguments().getSerializable("openFuncionalidadePara") != null) {
            // A caller can pass an OpenFuncionalidade under "openFuncionalidadePara" to open a
            // feature immediately; SemPermissaoException becomes an access-denied alert instead of
            // a crash.
            OpenFuncionalidade openFuncionalidade = (OpenFuncionalidade) getArguments().getSerializable("openFuncionalidadePara");
            try {
                openFuncionalidade.abre(getActivity());
            } catch (SemPermissaoException e) {
                Fragment errorFrag = CriticaFrag.getSimpleAlert(getString(R.string.acesso_negado));
                getFragmentManager().beginTransaction().add(errorFrag, null).commitAllowingStateLoss();
            }
        }

        // All three configure steps look up views in viewPrincipal, so they must follow the
        // inflate above.
        configuraLogin();
        configuraCentralMensagens();
        configuraDestaques();

        return viewPrincipal;
    }

    /**
     * Reads the stored user on every call; a logged-in user sees name and plan and a tap opens the
     * preferences, otherwise the header asks for login and a tap opens LoginActivity. Each call
     * replaces the previous click listener.
     */
    private void configuraLogin() {
        UsuarioTO usuarioLogado = new UsuarioDAO(getActivity()).findUsuario();
        AQuery aQuery = new AQuery(viewPrincipal);
        // se esta logado mostra dados do usuário
        if (usuarioLogado != null) {
            aQuery.id(com.bradebex.saobernardo.R.id.textview_nome).text(usuarioLogado.getNome());
            aQuery.id(R.id.textview_plano).text(usuarioLogado.getPlano());
            aQuery.id(R.id.layout_login).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show(PreferenciasActivity.class);
                }
            });
            // se não esta logado mostra mensagem para usuário efetuar login
        } else {
            aQuery.id(com.bradebex.saobernardo.R.id.textview_nome).text(R.string.efetue_seu_login);
            aQuery.id(R.id.textview_plano).text(R.string.clique_para_efetuar_login);
            aQuery.id(R.id.layout_login).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }
            });
        }
    }

    private void configuraCentralMensagens() {
        TextView textViewBadge = viewPrincipal.findViewById(R.id.textview_badge);
        TextView textViewMsg = viewPrincipal.findViewById(R.id.textview_mensagem);

        View imageViewBadge = viewPrincipal.findViewById(R.id.imageview_badge);

        // The badge counts the notifications of the INBOX feature; for example, a count of 3 shows
        // the badge text "3", and 0 hides both badge views.
        int countMsg = new NotificacaoInboxDAO(getContext()).countByFuncionalidade(FuncionalidadeTP.INBOX);
        if (countMsg > 0) {
            textViewBadge.setVisibility(View.VISIBLE);
            textViewBadge.setText(String.valueOf(countMsg));

            imageViewBadge.setVisibility(View.VISIBLE);

            // With unread messages, the preview shows the message of the first InboxPO that
            // findAll returns, or the empty-inbox text when the list is null or empty.
            List<InboxPO> todosPorDataEnvio = new InboxDAO(getActivity()).findAll();
            if (todosPorDataEnvio != null && todosPorDataEnvio.size() > 0) {
                textViewMsg.setText(todosPorDataEnvio.get(0).getInboxTO().getMensagem());
            } else {
                textViewMsg.setText(R.string.inbox_empty_new);
            }
        } else {
            textViewBadge.setVisibility(View.GONE);
            imageViewBadge.setVisibility(View.GONE);

            textViewMsg.setText(R.string.inbox_empty_new);
        }
        // The tap broadcasts the receive-inbox action before opening the inbox screen; this
        // fragment's own inboxReceiver also gets it and redraws the summary.
        viewPrincipal.findViewById(R.id.layout_mensagens).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(Actions.getReceiveInbox()));
                show(FuncionalidadeTP.INBOX.getFuncionalidadeClazz(getContext()));
            }
        });
    }

    /**
     * Uses the first two entries of getFuncionalidadeListDashboard through get(0) and get(1), so
     * that list needs at least two items.
     */
    private void configuraDestaques() {
        AQuery aQuery = new AQuery(viewPrincipal);

        final FuncionalidadeTP destaque1 = customizacaoCliente.getFuncionalidadeListDashboard().get(0);
        aQuery.id(R.id.image_destaque1).image(destaque1.getResDashImage()).visible();
        aQuery.id(R.id.textview_destaque1).text(customizacaoCliente.getLabelDashboard(destaque1));

        aQuery.id(R.id.layout_destaque1).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // On a tap, the feature's notifications are cleared and an inbox refresh is
                // broadcast first. Then, when blocking is on, every feature except
                // REDE_CREDENCIADA gets the block message. Otherwise a feature that needs login,
                // when login is in use, goes through ProcessoVerificaLogin, and anything else
                // opens its activity if a class exists.
                notificacaoInboxDAO.removeByFuncionalidade(destaque1);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(Actions.getReceiveInbox()));

                if (destaque1 != FuncionalidadeTP.REDE_CREDENCIADA && customizacaoCliente.getBloqueiaFuncionalidadeAsBoolean()) {

                    AlertDialogFragment.newInstance(getString(R.string.app_name), null,
                            customizacaoCliente.getMensagemBloqueioFuncionalidade())
                            .show(getFragmentManager(), null);

                } else if (destaque1.isNeedLogin(getContext()) && customizacaoCliente.getUtilizaLoginAsBoolean()) {

                    processoVerificaLogin = new ProcessoVerificaLogin(getActivity(), getFragmentManager(), destaque1);
                    AsynctaskHelper.executeAsyncTask(processoVerificaLogin, new UsuarioTO[0]);

                } else {
                    Class clazz = destaque1.getFuncionalidadeClazz(getContext());
                    if (clazz != null) {
                        startActivity(new Intent(getActivity(), clazz));
                    }
                }
            }
        });


        // The second highlight repeats the same click logic for the entry at index 1.
        final FuncionalidadeTP destaque2 = customizacaoCliente.getFuncionalidadeListDashboard().get(1);
        aQuery.id(R.id.image_destaque2).image(destaque2.getResDashImage()).visible();
        aQuery.id(R.id.textview_destaque2).text(customizacaoCliente.getLabelDashboard(destaque2));
        aQuery.id(R.id.layout_destaque2).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                notificacaoInboxDAO.removeByFuncionalidade(destaque2);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(Actions.getReceiveInbox()));

                if (destaque2 != FuncionalidadeTP.REDE_CREDENCIADA && customizacaoCliente.getBloqueiaFuncionalidadeAsBoolean()) {

                    AlertDialogFragment.newInstance(getString(R.string.app_name), null,
                            customizacaoCliente.getMensagemBloqueioFuncionalidade())
                            .show(getFragmentManager(), null);

                } else if (destaque2.isNeedLogin(getContext()) && customizacaoCliente.getUtilizaLoginAsBoolean()) {

                    processoVerificaLogin = new ProcessoVerificaLogin(getActivity(), getFragmentManager(), destaque2);
                    AsynctaskHelper.executeAsyncTask(processoVerificaLogin, new UsuarioTO[0]);

                } else {
                    Class clazz = destaque2.getFuncionalidadeClazz(getContext());
                    if (clazz != null) {
                        startActivity(new Intent(getActivity(), clazz));
                    }
                }
            }
        });
    }

    private void configuraMensagemDeBoasVindas() {
        // The no-argument Handler binds to the calling thread's looper; since onCreateView runs on
        // the main thread, the runnable also runs there after the delay.
        handlerBoasVindas = new Handler();
        handlerBoasVindas.postDelayed(boasVindasRunnable, timeDelayBoasVindas);
    }

    /**
     * Shows the test-message panel, fills its spinner with the feature names, and has its button
     * send a push-style broadcast for the chosen feature.
     */
    private void configuraEnviadorMensagemFake() {

        final AQuery aq = new AQuery(viewPrincipal);

        aq.id(R.id.layout_mensagem_fake).visibility(View.VISIBLE);

        List<String> list = new ArrayList<>();
        for (FuncionalidadeTP funcionalidadeTP : FuncionalidadeTP.values()) {
            list.add(funcionalidadeTP.toString());
        }
        // Sorted alphabetically, so the spinner order differs from the enum declaration order.
        Collections.sort(list);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        aq.id(R.id.spinner).adapter(dataAdapter);

        aq.id(R.id.button_enviar).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NotificacaoInboxTO notificacao = new NotificacaoInboxTO();
                notificacao.setCodigo("-1");
                notificacao.setTipoEnvio(EnvioInboxTP.BROADCAST.ordinal());
                // The selected name is turned back into its constant with valueOf.
                FuncionalidadeTP funcionalidadeTP = FuncionalidadeTP.valueOf((String) aq.id(R.id.spinner).getSelectedItem());
                notificacao.setIdFuncionalidade(String.valueOf(funcionalidadeTP.getCodigo()));
                notificacao.setMensagem(getString(R.string.app_name) + ": " + funcionalidadeTP.toString());

                Intent intentNotificacao = new Intent("com.google.android.c2dm.intent.RECEIVE");
                intentNotificacao.addCategory(getActivity().getPackageName());
                try {
                    // The notification is serialized to JSON with the shared mapper; on an
                    // IOException it is only logged and nothing is sent.
                    intentNotificacao.putExtra("br.com.lannevio.Data", ProcessoConfiguracao.mapper.writeValueAsString(notificacao));
                    getActivity().sendBroadcast(intentNotificacao);
                } catch (IOException e) {
                    LogHelper.log(e);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing the pending welcome callback keeps it from running without an activity; the
        // flag then stays unset.
        if (handlerBoasVindas != null) {
            handlerBoasVindas.removeCallbacks(boasVindasRunnable);
        }

        if (processoCarrossel != null) {
            processoCarrossel.cancel(true);
        }
        // The auto-scroll loop ends here too, even when the carousel never got its pages.
        if (processoAutoScrollCarrossel != null) {
            processoAutoScrollCarrossel.setActive(false);
            // The interrupt wakes the thread from sleep; the exception is swallowed and the loop
            // sees active as false and ends.
            processoAutoScrollCarrossel.interrupt();
        }
        // Unregisters all three receivers registered in onCreateView.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.unregisterReceiver(loginBroadcastReceiver);
        localBroadcastManager.unregisterReceiver(inboxReceiver);
        localBroadcastManager.unregisterReceiver(updateConfiguracaoBroadcastReceiver);

        if (processoVerificaLogin != null) {
            processoVerificaLogin.cancel(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Declared after its first uses; both the swipe listener and onDestroy reach the thread
     * through this field.
     */
    private ProcessoAutoScrollCarrossel processoAutoScrollCarrossel;

    /**
     * Advances the carousel one page every getDelayCarrossel() seconds until setActive(false) is
     * called (on a manual swipe or at onDestroy) or the fragment has no activity.
     */
    class ProcessoAutoScrollCarrossel extends Thread {

        /** Set on the UI thread and read by the loop, so it is volatile. */
        private volatile boolean active = true;

        public ProcessoAutoScrollCarrossel() {
        }

        @Override
        public void run() {
            while (active) {
                try {
                    // With no adapter yet, the loop only sleeps and then polls again.
                    if (mPagerCarrossel.getAdapter() != null) {
                        final int posAtual = mPagerCarrossel.getCurrentItem();
                        final int pages = mPagerCarrossel.getAdapter().getCount();
                        // Once the fragment has no activity, the loop stops itself.
                        if (getActivity() == null) {
                            active = false;
                        } else if (active) {
                            // The page change is posted to the UI thread, because ViewPager must
                            // only be changed there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // returning to the first slide happens without animation
                                    boolean smoothScroll = true;
                                    int next;
                                    // With 4 pages, position 2 moves smoothly to 3 and position 3
                                    // jumps to 0 without animation; with 0 pages, 0 < -1 is false
                                    // and the target is 0.
                                    if (posAtual < pages - 1) {
                                        next = posAtual + 1;
                                    } else {
                                        next = 0;
                                        smoothScroll = false;
                                    }
                                    mPagerCarrossel.setCurrentItem(next, smoothScroll);
                                    mIndicatorCarrossel.setCurrentItem(next);
                                }
                            });
                        }
                    }
                    // The delay is in seconds and is converted to milliseconds, for example 5
                    // becomes 5000; the same pause applies while waiting for an adapter.
                    sleep(customizacaoCliente.getDelayCarrossel() * 1000);
                } catch (InterruptedException e) {
                }
            }
        }

        public boolean getActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }
    }
}
