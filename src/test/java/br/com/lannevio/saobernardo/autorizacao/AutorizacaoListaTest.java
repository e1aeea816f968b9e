/*
 * Drives the logged holder's authorization list against the test server. abreLista logs in, opens
 * the AUTORIZACAO feature from a bare activity and builds AutorizacaoActivity through a controller
 * kept in tela, so its lifecycle can be stepped later. escolhe picks a spinner item by label, and
 * ids reads the data rows' ids in order. carregada waits for a reload to end with the given ids,
 * and devolve hands the period picker's result back to the list. The tests cover local filters,
 * period reloads and pull to refresh, the custom-period round trip with its validation, and how
 * each row is drawn and where it leads by status.
 */
package br.com.lannevio.saobernardo.autorizacao;

import static br.com.lannevio.saobernardo.autorizacao.PendenciaRespostaTest.critica;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.lannevio.TesteBase;
import br.com.lannevio.autorizacao.AutorizacaoActivity;
import br.com.lannevio.autorizacao.AutorizacaoPeriodoActivity;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OpenFuncionalidade;
import br.com.lannevio.saobernardo.autorizacao.to.AutorizacaoTO;

import com.bradebex.mobile.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The authorization list of family 1's holder, its filters and the period picker. */
public class AutorizacaoListaTest extends TesteBase {

    /**
     * Kept as a controller rather than just the activity, so devolve can pause, stop, restart and
     * resume it around a delivered result.
     */
    private ActivityController<AutorizacaoActivity> tela;
    private ListView lista;

    private AutorizacaoActivity abreLista() throws Exception {
        logaTitular();
        new OpenFuncionalidade(FuncionalidadeTP.AUTORIZACAO).abre(Robolectric.buildActivity(Activity.class).setup().get());
        // The list is built from the intent the feature launcher just started, rather than from a
        // hand-made one.
        tela = Robolectric.buildActivity(AutorizacaoActivity.class, proximaActivity()).setup();
        lista = tela.get().findViewById(R.id.listview);
        espera(() -> lista.getAdapter() != null);
        return tela.get();
    }

    private void escolhe(int spinner, String item) throws Exception {
        Spinner s = tela.get().findViewById(spinner);
        // Items are matched with equals against the spinner's objects, so the label must match
        // exactly. A label not found fails the test with the message below.
        for (int i = 0; i < s.getCount(); i++) {
            if (item.equals(s.getItemAtPosition(i))) {
                // as the drop-down does (Robolectric's setSelection(int) would call the listener twice)
                s.setSelection(i, false);
                espera(() -> true);
                return;
            }
        }
        throw new AssertionError(item + " não está no spinner");
    }

    /** Waits for the load in progress to end with these authorizations. */
    private void carregada(String ids) throws Exception {
        android.view.View progresso = tela.get().findViewById(R.id.progress);
        // Both conditions are needed: a hidden progress view alone could belong to the previous
        // load, and matching ids alone could show up before the load ends.
        espera(() -> progresso.getVisibility() != android.view.View.VISIBLE && ids.equals(ids()));
    }

    private String ids() {
        StringBuilder r = new StringBuilder();
        // getCount includes footer views, so they are subtracted. An empty list yields "", which
        // the pending filter on one beneficiary expects.
        for (int i = 0; i < lista.getCount() - lista.getFooterViewsCount(); i++) {
            r.append(i > 0 ? "," : "").append(((br.com.lannevio.saobernardo.autorizacao.to.AutorizacaoTO) lista.getItemAtPosition(i)).getId());
        }
        return r.toString();
    }

    @Test
    public void listaEFiltros() throws Exception {
        AutorizacaoActivity a = abreLista();
        screenshot(a, "autorizacao_lista");
        assertEquals("1002,1001,1005,1003,1004", ids());
        // The situation and beneficiary filters are checked right after escolhe, with no
        // carregada, unlike the period spinner further down.
        escolhe(R.id.spinner, "Pendente");
        assertEquals("1001", ids());
        escolhe(R.id.spinner, "Todas");
        escolhe(R.id.spinner_beneficiario, "Jose Carlos Da Silva");
        assertEquals("1005,1003", ids());
        // a situation then keeps the chosen beneficiary: none of his requests is pending
        escolhe(R.id.spinner, "Pendente");
        assertEquals("", ids());
        escolhe(R.id.spinner, "Todas");
        assertEquals("1005,1003", ids());
        escolhe(R.id.spinner_beneficiario, "Todos");
        ((EditText) a.findViewById(R.id.edittext_buscar)).setText("luciana");
        assertEquals("1002,1004", ids());
        ((EditText) a.findViewById(R.id.edittext_buscar)).setText("");
        // The search box was emptied just above so that only the period narrows the list: the last
        // 30 days keep three ids, the last 3 months four, and the most recent option all five.
        escolhe(R.id.spinnerperiodo, "Últimos 30 dias");
        carregada("1002,1001,1005");
        escolhe(R.id.spinnerperiodo, "Últimos 3 meses");
        carregada("1002,1001,1005,1003");
        escolhe(R.id.spinnerperiodo, "Mais recentes");
        carregada("1002,1001,1005,1003,1004");
        // a pull reloads the list
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_refresh);
        // puxa performs the pull. The refresh indicator must be on straight away and off once the
        // reload ends, with all five ids back.
        puxa(lista);
        assertTrue(swipe.isRefreshing());
        espera(() -> !swipe.isRefreshing());
        assertEquals("1002,1001,1005,1003,1004", ids());
    }

    private static String dia(int dias) {
        return dia(dias, "dd/MM/yyyy");
    }

    private static String dia(int dias, String formato) {
        // Gives today shifted by whole days in the default time zone. The long literal keeps dias
        // × 86400000 in long arithmetic, since -300 days is about -2.6e10 ms, beyond the int
        // range.
        return new java.text.SimpleDateFormat(formato).format(new java.util.Date(System.currentTimeMillis() + dias * 86400000L));
    }

    /** The picker's answer goes back to the list as the system delivers it: restart, result, resume. */
    private void devolve(Intent pedido, int resultado, Intent dados) {
        // Pausing and stopping first puts the list in the state it has while the picker covers it.
        tela.pause().stop().restart();
        // Robolectric's receiveResult looks up the request code of an intent the activity started
        // for result, so pedido must be that same intent.
        shadowOf(tela.get()).receiveResult(pedido, resultado, dados);
        tela.resume();
    }

    @Test
    public void periodoEscolhido() throws Exception {
        AutorizacaoActivity a = abreLista();
        escolhe(R.id.spinnerperiodo, "Selecionar período…");
        Intent pedido = proximaActivity();
        AutorizacaoPeriodoActivity p = abre(AutorizacaoPeriodoActivity.class, pedido);
        EditText inicio = p.findViewById(R.id.edittext_data_inicial), fim = p.findViewById(R.id.edittext_data_final);
        inicio.setText(dia(-30));
        p.findViewById(R.id.button_confirmar).performClick();
        assertEquals("Informe a data inicial e a data final.", critica());
        // An end date 31 days back is earlier than a start date 30 days back, which triggers the
        // order check after the missing-date check above.
        fim.setText(dia(-31));
        p.findViewById(R.id.button_confirmar).performClick();
        assertEquals("A data inicial não pode ser posterior à data final.", critica());
        screenshot(p, "autorizacao_periodo");
        // The range from 30 to 10 days back is valid, so the picker finishes with RESULT_OK and
        // its result intent is passed on.
        fim.setText(dia(-10));
        p.findViewById(R.id.button_confirmar).performClick();
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        devolve(pedido, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        Spinner periodo = a.findViewById(R.id.spinnerperiodo);
        // The spinner is expected to show the chosen range as d/M/yy - d/M/yy of the two dates.
        // Only 1001 and 1005 fall inside it.
        String rotulo = dia(-30, "d/M/yy") + " - " + dia(-10, "d/M/yy");
        carregada("1001,1005");
        assertEquals(rotulo, periodo.getSelectedItem());
        screenshot(a, "autorizacao_lista_periodo");
        // cancelling a new pick keeps the chosen range and its list
        escolhe(R.id.spinnerperiodo, "Selecionar período…");
        // A cancelled pick carries no data. The spinner keeps the custom label, the list keeps its
        // two ids and no further screen is started.
        devolve(proximaActivity(), Activity.RESULT_CANCELED, null);
        espera(() -> true);
        assertEquals(rotulo, periodo.getSelectedItem());
        carregada("1001,1005");
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // a range without requests shows the server's critique in place of the list
        escolhe(R.id.spinnerperiodo, "Selecionar período…");
        pedido = proximaActivity();
        p = abre(AutorizacaoPeriodoActivity.class, pedido);
        ((EditText) p.findViewById(R.id.edittext_data_inicial)).setText(dia(-300));
        ((EditText) p.findViewById(R.id.edittext_data_final)).setText(dia(-200));
        p.findViewById(R.id.button_confirmar).performClick();
        devolve(pedido, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        carregada("");
        TextView vazia = a.findViewById(R.id.textview_titulo);
        assertEquals(android.view.View.VISIBLE, vazia.getVisibility());
        assertEquals("Nenhuma solicitação encontrada no período.", vazia.getText().toString());
    }

    /** Each row takes colour, button and target from its status: include, edit (pendencies) or none. */
    @Test
    public void linhasPorSituacao() throws Exception {
        abreLista();
        // Columns are the id, the status colour, the button label (null means no button) and the
        // class of the screen the button opens.
        String[][] esperado = {
            {"1002", "#F2994A", "Iniciar pedido", DocumentosExigidosActivity.class.getName()},
            {"1001", "#EB5757", "Ver pendências", ListarPendenciasActivity.class.getName()},
            {"1005", "#2F80ED", null, null}, {"1003", "#27AE60", null, null}, {"1004", "#6D6D6D", null, null}};
        for (int i = 0; i < esperado.length; i++) {
            android.view.View linha = lista.getAdapter().getView(i, null, lista);
            TextView status = linha.findViewById(R.id.textview_status), botao = linha.findViewById(R.id.btn_action);
            assertEquals(esperado[i][0], ((TextView) linha.findViewById(R.id.numero_solicitacao)).getText().toString());
            assertEquals(android.graphics.Color.parseColor(esperado[i][1]), status.getCurrentTextColor());
            if (esperado[i][2] == null) {
                assertEquals(android.view.View.GONE, botao.getVisibility());
                continue;
            }
            assertEquals(esperado[i][2], botao.getText().toString());
            botao.performClick();
            Intent it = proximaActivity();
            assertEquals(esperado[i][3], it.getComponent().getClassName());
            // the next screen gets the request with its id and dates
            AutorizacaoTO linhaTO = (AutorizacaoTO) lista.getItemAtPosition(i), enviada = parcelado((AutorizacaoTO) it.getParcelableExtra("AutorizacaoTO"));
            assertEquals(esperado[i][0], enviada.getId());
            assertEquals(java.util.Arrays.asList(linhaTO.getDataSolicitacao(), linhaTO.getDataVencimento(), linhaTO.getDataRealizacao(), linhaTO.getDataAtualizacao()),
                    java.util.Arrays.asList(enviada.getDataSolicitacao(), enviada.getDataVencimento(), enviada.getDataRealizacao(), enviada.getDataAtualizacao()));
        }
        // one row view reused for a request whose status, service type and beneficiary the lists
        // don't know, then for a known one
        AutorizacaoTO estranha = (AutorizacaoTO) lista.getItemAtPosition(2);
        estranha.setStatus(9);
        estranha.setTipoServico(9);
        estranha.setBeneficiario(null);
        // Row 2 is bound into the view made for row 0, which had a visible button. The unknown
        // status must hide the button and the unknown type must blank its text rather than leave
        // row 0's values.
        android.view.View linha = lista.getAdapter().getView(2, lista.getAdapter().getView(0, null, lista), lista);
        assertEquals(android.view.View.GONE, linha.findViewById(R.id.btn_action).getVisibility());
        assertEquals("", ((TextView) linha.findViewById(R.id.tipo_servico)).getText().toString());
        // Binding row 3 into the same view right after the null beneficiary must show the name
        // block again.
        linha = lista.getAdapter().getView(3, linha, lista);
        assertEquals(android.view.View.VISIBLE, linha.findViewById(R.id.linear_text_nome).getVisibility());
        assertEquals("JOSE CARLOS DA SILVA", ((TextView) linha.findViewById(R.id.textview_nome)).getText().toString());
        // a tap on the request with the unknown service type opens its detail
        lista.performItemClick(linha, 2, 2);
        assertEquals(DetalheAutorizacaoActivity.class.getName(), proximaActivity().getComponent().getClassName());
    }
}
