/*
 * Lists the logged-in beneficiary's authorization requests and lets the user narrow them by
 * period, situation, beneficiary and free text. A load goes from refresh or the period controls
 * through fillList into a Processo task, which calls the status, request and service-type services
 * in that order and then rebuilds the situation spinner, the list adapter, the beneficiary spinner
 * and the search watcher in onPostExecute. Period changes reload from the server with new
 * ListAutorizacaoParams, while situation, beneficiary and text filters work locally on the
 * autorizacoes, autorizacaoStatus and tiposServico fields the last load left. A custom range comes
 * back from the period picker through onActivityResult, which stores its dates and puts its label
 * at the top of the period spinner.
 */
package br.com.lannevio.saobernardo.autorizacao;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.autorizacao.AutorizacaoPeriodoActivity;
import br.com.lannevio.autorizacao.IPeriodo;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.saobernardo.autorizacao.to.AutorizacaoStatusTO;
import br.com.lannevio.saobernardo.autorizacao.to.AutorizacaoTO;
import br.com.lannevio.saobernardo.autorizacao.to.TipoServicoTO;
import br.com.lannevio.to.CriticaTO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.AnalyticsHelper;
import br.com.lannevio.util.CustomSpinnerAdapter;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoListaComCriticaGenericWS;
import br.com.lannevio.util.widget.ListFragmentBase;
import br.com.tcsistemas.common.date.DataHelper;
import br.com.tcsistemas.common.string.StringHelper;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.bradebex.mobile.R;

import java.io.Serializable;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AutorizacaoFragment extends ListFragmentBase {

	/**
	 * Also passed as the first argument of every RequestHelper.get call made by the load task.
	 */
	private static final String TAG = "listAutorizacao";
	/**
	 * Day, month and two-digit year without zero padding, used only for the custom range label in
	 * the period spinner.
	 */
	private static final String FORMATO_DATA = "d/M/yy";

	/**
	 * Labels read from string resources in onCreateView. Spinner selections are compared with them
	 * case-insensitively to choose a filter, so they must be loaded before the spinners are built
	 * or refresh runs.
	 */
	private String TODOS;
	private String TODAS;
	private String SELECIONE;
	private String _ULTIMA;
	private String _6_MESES;
	private String _3_MESES;
	private String _30_DIAS;
	private Spinner situacoesSpinner;
	private Spinner periodoSpinner;
	private Spinner beneficiarioSpinner;

	private EditText buscar;
	/**
	 * Full result of the last successful load. The filters never change it; each builds a new list
	 * for a fresh adapter.
	 */
	private List<AutorizacaoTO> autorizacoes;
	/**
	 * Empty until the status service answers, so a list loaded after a status critique still
	 * builds and filters.
	 */
	private List<AutorizacaoStatusTO> autorizacaoStatus = Collections.emptyList();
	private List<AutorizacaoStatusTO> pendenciasStatus;
	/**
	 * Filled from the service-type response and used to resolve each authorization's type by index
	 * lookup, both on click and in FiltroLocal.
	 */
	private List<TipoServicoTO> tiposServico;
	/**
	 * Set after the first successful load; until then onCreateOptionsMenu leaves out the add item.
	 */
	private boolean isLoaded = false;
	private AnalyticsHelper analyticsHelper;
	/**
	 * Range returned by the period picker. FiltroPorPeriodo starts from these dates for any option
	 * other than SELECIONE, so a range label, which no preset branch matches, reloads with this
	 * saved range.
	 */
	private Date dataInicialSelecionada;
	private Date dataFinalSelecionada;
	private FiltroLocal filtroLocal;
	private View fundoColorido;
	/**
	 * Label of the last period option applied. FiltroPorPeriodo sets it for every option except
	 * SELECIONE, and onActivityResult reads it to restore the period spinner after a cancelled
	 * pick.
	 */
	private String filtroAtual;
	private CustomizacaoCliente customizacaoCliente;
	/**
	 * Makes onPreExecute hide everything instead of showing the progress view while the swipe
	 * indicator runs. Cleared only after a successful load.
	 */
	private boolean refreshBySwipe = false;
	/**
	 * Load in flight. fillList cancels it before starting a new one, and onPostExecute skips its
	 * UI work when cancelled, so only the newest request updates the screen.
	 */
	private Processo processo;
	/**
	 * Parameters of the last load started, reused by refresh so a resume, swipe or retry keeps the
	 * chosen period.
	 */
	private ListAutorizacaoParams paramsAtuais;
	private BroadcastReceiver mMessageReceiver;

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflates the layout and sets up the inherited views that the lines below look up from
		// mainView.
		init(layoutInflater);

		customizacaoCliente = new CustomizacaoCliente(getActivity());

		analyticsHelper = new AnalyticsHelper(getActivity());
		analyticsHelper.trackScreen(R.string.autorizacao_online);

		TODOS = getContext().getString(R.string.situacao_todos);
		TODAS = getContext().getString(R.string.autorizacao_todas);
		SELECIONE = getContext().getString(R.string.autorizacao_selecione);
		_ULTIMA = getContext().getString(R.string.autorizacao_recentes);
		_6_MESES = getContext().getString(R.string.autorizacao_6_meses);
		_3_MESES = getContext().getString(R.string.autorizacao_3_meses);
		_30_DIAS = getContext().getString(R.string.autorizacao_30_dias);

		filtroLocal = new FiltroLocal();

		fundoColorido = mainView.findViewById(R.id.view_fundopesquisa);
		fundoColorido.setBackgroundColor(customizacaoCliente.getFontColorTheme(0.9f));
		fundoColorido.setVisibility(View.GONE);

		// Formatando a cor de fundo do divisor
		mainView.findViewById(R.id.view_dividir_20).setBackgroundColor(customizacaoCliente.getFontColorTheme(0.8f));

		buscar = mainView.findViewById(R.id.edittext_buscar);
		DrawableCompat.setTint(buscar.getBackground(), customizacaoCliente.getFontColorTheme(0.9f));

		// The list gets the app's dark background and no divider.
		listView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_dark));
		listView.setDivider(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The adapter in the listener is the one the ListView reports, so position is
				// resolved through it rather than through autorizacoes, which can differ from the
				// filtered list shown.
				AutorizacaoTO autorizacao = ((AutorizacaoTO) parent.getAdapter().getItem(position));

				// Looks up the service type with a TipoServicoTO built only from the
				// authorization's code, so matching depends on that class's equality. A type
				// missing from tiposServico opens the detail with that bare TO, without a title.
				int positionTipo = tiposServico.indexOf(new TipoServicoTO(autorizacao.getTipoServico()));

				TipoServicoTO tipoServico = positionTipo >= 0 ? tiposServico.get(positionTipo) : new TipoServicoTO(autorizacao.getTipoServico());

				abrirAutorizacao(autorizacao, tipoServico);
			}
		});

		situacoesSpinner = mainView.findViewById(R.id.spinner);
		// Temporary listener used until the first load; buildBeneficiarioSpinner replaces it with
		// the combined filter.
		situacoesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String situacaoSelecionada = (String) situacoesSpinner.getSelectedItem();
				FiltroPorSituacao filtro = new FiltroPorSituacao(situacaoSelecionada);
				filtro.filtrar();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		beneficiarioSpinner = mainView.findViewById(R.id.spinner_beneficiario);
		beneficiarioSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				String beneficiarioSelecionado = (String) beneficiarioSpinner.getSelectedItem();
				FiltroPorSituacao filtro = new FiltroPorSituacao(beneficiarioSelecionado);
				filtro.filtrar();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		periodoSpinner = mainView.findViewById(R.id.spinnerperiodo);

		// Builds the period options before the first load, so the spinner already shows the recent
		// option that refresh loads.
		buildPeriodoSpinner();

		setHasOptionsMenu(true);

		// Starts the first load with null dates; filtroAtual is set right after, since the task
		// finishes later on the main thread.
		refresh();

		filtroAtual = _ULTIMA;

		// A swipe reloads with the stored parameters but flags the load so the progress view stays
		// hidden.
		mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshBySwipe = true;
				refresh();
			}
		});

		// Any broadcast with the update action reloads the list, until the view is destroyed.
		mMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refresh();
			}
		};

		LocalBroadcastManager.getInstance(getContext())
				.registerReceiver(mMessageReceiver, new IntentFilter(getString(R.string.action_atualiza_lista_autorizacoes)));

		return mainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView, so broadcasts stop once the view is gone.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
	}

	@Override
	public void onDestroy() {
		// Cancels a pending load so its onPostExecute does not touch a destroyed fragment.
		super.onDestroy();
		if(processo != null){
			processo.cancel(true);
		}
	}

	private void buildBuscarEditText() {

		// Every text change reruns the combined local filter with the current spinner selections.
		buscar.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filtroLocal.filtrar();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void buildPeriodoSpinner() {
		// Period changes reload from the server, unlike the other controls, which filter locally.
		periodoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Skips the first selection callback, fired when the spinner lays out its initial
			// item; refresh already loads that recent period.
			boolean isFirst = true;

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(isFirst) {
					isFirst = false;
					return;
				}
				String periodoSelecionado = (String) periodoSpinner.getSelectedItem();

				FiltroPorPeriodo filtro = new FiltroPorPeriodo(periodoSelecionado);

				ListAutorizacaoParams params = filtro.filtrar();

				progress.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);

				// Only a preset reloads here. SELECIONE has already opened the picker inside
				// filtrar, and a range label, marked by "-", was loaded by onActivityResult. After
				// a preset load, a range label at position 0 is removed and the selection moved
				// back by one to stay on the same preset: with a range at 0, choosing the 30-day
				// item at position 2 leaves it at position 1.
				if(!SELECIONE.equalsIgnoreCase(periodoSelecionado) && periodoSelecionado.indexOf("-") < 0) {

					fillList(params);
					ArrayAdapter<String> periodoAdapter = (ArrayAdapter<String>)periodoSpinner.getAdapter();
					String primeiroValor = periodoAdapter.getItem(0);
					if (primeiroValor != null && primeiroValor.contains("-")) {
						periodoAdapter.remove(primeiroValor);
						periodoSpinner.setSelection(position - 1);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		// Order of the period options: recent, 30 days, 3 months, 6 months, then the entry that
		// opens the picker.
		List<String> spinnerArray =  new ArrayList<String>();
		spinnerArray.add(_ULTIMA);
		spinnerArray.add(_30_DIAS);
		spinnerArray.add(_3_MESES);
		spinnerArray.add(_6_MESES);
		spinnerArray.add(SELECIONE);

		CustomSpinnerAdapter spinnerArrayAdapter =
				new CustomSpinnerAdapter(this.getContext(),
						android.R.layout.simple_spinner_item, spinnerArray);

		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		periodoSpinner.setAdapter(spinnerArrayAdapter);
	}

	/**
	 * Builds the beneficiary options from the list just placed in the adapter, so it must run
	 * after onPostExecute sets the adapter.
	 */
	private void buildBeneficiarioSpinner() {

		// Replaces the beneficiary and situation listeners set in onCreateView, so after a load a
		// change of either runs the combined local filter.
		beneficiarioSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				filtroLocal.filtrar();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		situacoesSpinner.setOnItemSelectedListener(beneficiarioSpinner.getOnItemSelectedListener());

		// Relies on the ListView wrapping its adapter in a HeaderViewListAdapter, which the cast
		// and getWrappedAdapter need.
		HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) listView.getAdapter();

		List<String> nomesBeneficiarios;
		if(headerViewListAdapter != null) {
			AutorizacaoAdapter autorizacaoAdapter = (AutorizacaoAdapter) headerViewListAdapter.getWrappedAdapter();
			List<AutorizacaoTO> autorizacaoTOList = autorizacaoAdapter.getLista();

			Set<String> stringSet = new HashSet<>();

			for (AutorizacaoTO autorizacaoTO : autorizacaoTOList) {
				stringSet.add(StringHelper.capitalizeFirstsLetters(autorizacaoTO.getBeneficiario().getNome()));
			}

			nomesBeneficiarios = new ArrayList<>(stringSet);
			Collections.sort(nomesBeneficiarios);
			nomesBeneficiarios.add(0, TODOS);
		}else{
			nomesBeneficiarios = new ArrayList<>();
			nomesBeneficiarios.add("Todos");
		}

		CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getContext(), android.R.layout.simple_spinner_item, nomesBeneficiarios);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Setting a new adapter brings the selection back to the first item, which fires the
		// combined filter with all beneficiaries.
		beneficiarioSpinner.setAdapter(adapter);
	}

	@Override
	protected void refresh() {
		// Null dates are sent as empty strings, the same request the "recent" period option makes.
		// Later reloads (resume, swipe, retry) keep the period last loaded.
		ListAutorizacaoParams params = paramsAtuais != null ? paramsAtuais : new ListAutorizacaoParams(null, null);

		fillList(params);
	}

	/**
	 * Stores the parameters before starting, so a later refresh repeats this same request.
	 */
	protected void fillList(ListAutorizacaoParams params) {
		paramsAtuais = params;

		if(processo != null){
			processo.cancel(true);
		}

		processo = new Processo(params);
		// Runs on the thread-pool executor rather than the default serial one, so this load does
		// not wait behind other AsyncTasks.
		processo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onSaveInstanceState(Bundle bundle){
		super.onSaveInstanceState(bundle);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Adds the add item only once data has loaded; onPostExecute calls invalidateOptionsMenu
		// to rebuild the menu after setting isLoaded.
		if(isLoaded){
			inflater.inflate(R.menu.menu_add, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.menu_add){
			startActivity(new Intent(getActivity(), ApresentacaoActivity.class));
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void abrirAutorizacao(AutorizacaoTO autorizacaoTO, TipoServicoTO tipoServicoTO){

		// Passes the chosen authorization with the current status, pending-status and service-type
		// lists under fixed keys. The lists are cast to Serializable, so their runtime classes
		// must implement it.
		Intent it = new Intent(getActivity(), DetalheAutorizacaoActivity.class);
		it.putExtra("AutorizacaoTO", (Parcelable) autorizacaoTO);
		it.putExtra("AutorizacaoActivityTitle", tipoServicoTO.getDescricao());
		it.putExtra("AutorizacaoStatusTO", (Serializable) autorizacaoStatus);
		it.putExtra("PARAM_PENDENCIA", (Serializable) pendenciasStatus);
		it.putExtra("TipoServicoTO", (Serializable) tiposServico);
		startActivity(it);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles any request code the same way; selecionarPeriodo is the only caller of
		// startActivityForResult here.
		ArrayAdapter adapter = (ArrayAdapter) periodoSpinner.getAdapter();
		if(resultCode == Activity.RESULT_OK) {
			// On OK, the picker's interval is read from the "periodo" extra and stored as the
			// saved range before the list reloads with it.
			IPeriodo intervalo = (IPeriodo) data.getSerializableExtra("periodo");
			dataInicialSelecionada = intervalo.getDtInicial();
			dataFinalSelecionada = intervalo.getDtFinal();
			progress.setVisibility(View.GONE);
			listView.setVisibility(View.INVISIBLE);
			fillList(new ListAutorizacaoParams(dataInicialSelecionada, dataFinalSelecionada));

			// Index 0 holds at most one range label, so an old one is removed before the new one
			// is inserted.
			String itemAtual = (String)adapter.getItem(0);

			if(itemAtual.contains("-")) {
				adapter.remove(adapter.getItem(0));
			}
			// Keeps a single custom range at position 0, written with FORMATO_DATA and joined by
			// " - ". Its "-" is the marker the period listener and onActivityResult use to
			// recognise a range label.
			adapter.insert(String.format("%s - %s", DataHelper.format(dataInicialSelecionada, FORMATO_DATA),
					DataHelper.format(dataFinalSelecionada, FORMATO_DATA)), 0);
			// Resetting the adapter selects position 0, the new range label. The period listener
			// ignores labels containing "-", so this does not trigger a second load.
			periodoSpinner.setAdapter(adapter);
			// Marks the current state as a custom pick; a later cancel with this value does not
			// reload and only moves the spinner to the position of SELECIONE.
			filtroAtual = SELECIONE;
		}else if(resultCode == Activity.RESULT_CANCELED) {
			// When the picker is cancelled while the last filter was a range or blank, this falls
			// back to the first item, or the second if the first is blank, and reloads for that
			// item. In every cancel case the spinner is then moved back off SELECIONE
			// to filtroAtual.
			if (StringHelper.isBlank(filtroAtual) || filtroAtual.contains("-")) {
				// When filtroAtual was a range label, item 0 is the current range label, so
				// FiltroPorPeriodo reuses the saved dates and the reload keeps that range.
				filtroAtual = (String) adapter.getItem(0);
				if (StringHelper.isBlank(filtroAtual)) {
					filtroAtual = (String) adapter.getItem(1);
				}
				FiltroPorPeriodo filtro = new FiltroPorPeriodo(filtroAtual);

				fillList(filtro.filtrar());
				progress.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);
			}
			periodoSpinner.setSelection(adapter.getPosition(filtroAtual));
		}
	}

	private void selecionarPeriodo() {
		// Opens the picker with a fresh Periodo under "periodo", the same key onActivityResult
		// reads the result from, using request code 0.
		Intent it = new Intent(getActivity(), AutorizacaoPeriodoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("periodo", new Periodo());
		it.putExtras(bundle);
		startActivityForResult(it, 0);
	}

	@Override
	protected int getLayout() {
		return R.layout.ly_autorizacao;
	}

	/**
	 * Query parameters for the request list. They are also reused unchanged for the service-type
	 * request. The logged-in family group is read on each construction, and its login is
	 * dereferenced directly, so a logged-in group is required.
	 */
	private class ListAutorizacaoParams {
		private Map<String, String> urlParams;
		public ListAutorizacaoParams(Date dataInicial, Date dataFinal){

			String idOperadora = customizacaoCliente.getIdOperadora();
			GrupoFamiliaDAO grupoFamiliaDAO = new GrupoFamiliaDAO(getContext());
			GrupoFamiliaTO grupoFamiliaTO = grupoFamiliaDAO.findLogado();

			urlParams = new HashMap<>();
			urlParams.put("id_operadora", idOperadora);
			urlParams.put("chave_beneficiario",grupoFamiliaTO.getLoginTO().getMATRI());
			// A null date is sent as an empty string. Both are null for the recent option and for
			// the first load.
			urlParams.put("data_inicial", dataInicial != null? DataHelper.format(dataInicial,DataHelper.FormatoData.YYYYtcMMtcDD): "");
			urlParams.put("data_final", dataFinal != null?DataHelper.format(dataFinal,DataHelper.FormatoData.YYYYtcMMtcDD): "");
		}

		public Map<String, String> get(){
			return urlParams;
		}

	}
	/**
	 * Query parameters for the status service, built inside doInBackground. Both x_matricula and
	 * x_login take the login value, and the internal system id is always sent empty.
	 */
	public class ListAutorizacaoStatusParams{
		private Map<String, String> urlParams;

		public ListAutorizacaoStatusParams() {
			String idOperadora = customizacaoCliente.getIdOperadora();
			GrupoFamiliaDAO grupoFamiliaDAO = new GrupoFamiliaDAO(getContext());
			GrupoFamiliaTO grupoFamiliaTO = grupoFamiliaDAO.findLogado();

			urlParams = new HashMap<>();
			urlParams.put("id_operadora", idOperadora);

			urlParams.put("x_matricula", grupoFamiliaTO.getLoginTO().getLOGIN());
			urlParams.put("x_login", grupoFamiliaTO.getLoginTO().getLOGIN());
			urlParams.put("x_id_sistema_interno", "");
		}

		public Map<String, String> get(){
			return urlParams;
		}
	}

	/**
	 * One element of the status response's data list, with two lists that Jackson maps from the
	 * status_guia and status_pendencia keys. onPostExecute reads only the first element.
	 */
	public static class RetornoStatusWS{
		@JsonProperty("status_guia")
		private List<AutorizacaoStatusTO> statusGuia;
		@JsonProperty("status_pendencia")
		private List<AutorizacaoStatusTO> statusPendencia;

		public List<AutorizacaoStatusTO> getStatusGuia() {
			return statusGuia;
		}

		public void setStatusGuia(List<AutorizacaoStatusTO> statusGuia) {
			this.statusGuia = statusGuia;
		}

		public List<AutorizacaoStatusTO> getStatusPendencia() {
			return statusPendencia;
		}

		public void setStatusPendencia(List<AutorizacaoStatusTO> statusPendencia) {
			this.statusPendencia = statusPendencia;
		}
	}

	/**
	 * Makes three GET calls in sequence and parses each into a RetornoListaComCriticaGenericWS
	 * with CriticaTO critiques, keeping the parsed results in fields for onPostExecute. Any
	 * exception, or being offline, makes doInBackground return false.
	 */
	class Processo extends AsyncTask<Void, String, Boolean>{
		private ListAutorizacaoParams param;
		private RetornoListaComCriticaGenericWS<AutorizacaoTO, CriticaTO> retornoWS;
		private RetornoListaComCriticaGenericWS<RetornoStatusWS, CriticaTO> retornoStatusWS;
		private RetornoListaComCriticaGenericWS<TipoServicoTO, CriticaTO> retornoTipoServicoWS;

		public Processo(ListAutorizacaoParams param){
			this.param = param;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A swipe already shows its own indicator, so the progress view is shown only for
			// other loads.
			if(!refreshBySwipe) {
				showProgress();
			}else{
				hideAll();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				if(FragmentExtended.isOnline(getActivity())) {
						Date inicio = new Date();

						ObjectMapper mapper = ProcessoConfiguracao.mapper;

						// Jackson needs the generic type built at runtime so the data list is
						// parsed as RetornoStatusWS elements rather than maps.
						JavaType outerType = mapper.getTypeFactory().constructParametricType(RetornoListaComCriticaGenericWS.class, RetornoStatusWS.class, CriticaTO.class);
						String urlStatus = customizacaoCliente.getUrlBaseAutorizacao() + "status/listar";
						RequestHelper requestHelper = new RequestHelper(getContext());
						retornoStatusWS = mapper.readValue(requestHelper.get(TAG, urlStatus, new ListAutorizacaoStatusParams().get()), outerType);

						outerType = mapper.getTypeFactory().constructParametricType(RetornoListaComCriticaGenericWS.class, AutorizacaoTO.class, CriticaTO.class);
						String url = customizacaoCliente.getUrlBaseAutorizacao() + "solicitacao/listar";
						requestHelper = new RequestHelper(getContext());
						retornoWS = mapper.readValue(requestHelper.get(TAG, url, param.get()), outerType);

						outerType = mapper.getTypeFactory().constructParametricType(RetornoListaComCriticaGenericWS.class, TipoServicoTO.class, CriticaTO.class);
						url = customizacaoCliente.getUrlBaseAutorizacao() + "tipoServico/listar";
						requestHelper = new RequestHelper(getContext());
						retornoTipoServicoWS= mapper.readValue(requestHelper.get(TAG, url, param.get()), outerType);

						RequestHelper.fakeDelay(inicio);

						return true;
					}

            } catch (UnknownHostException e) {
				LogHelper.log(e);
			} catch (Exception e) {
				LogHelper.log(e);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// A cancelled task changes nothing, not even the swipe indicator, which the newer load
			// will clear.
			if(!isCancelled()) {
				// Offline or a failed call shows a retry dialog whose button runs refresh,
				// repeating the last parameters.
				if (!success) {
					AlertAndroid.showRetryDialog(getActivity(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							refresh();
						}
					});
				} else {
					// A status critique is shown as a dialog and the situation spinner keeps its
					// previous options, but the request list below is still processed.
					if(retornoStatusWS != null && !retornoStatusWS.getStatus()){
						AlertAndroid.showCriticaDialog(getContext(), retornoStatusWS.getCriticaList());
					} else {
						// Defaults to an empty list so the situation spinner still gets its "all"
						// entry. pendenciasStatus keeps its previous value when the status response
						// has no data.
						autorizacaoStatus = Collections.emptyList();

						if(retornoStatusWS.getData() != null && !retornoStatusWS.getData().isEmpty()){
							autorizacaoStatus = retornoStatusWS.getData().get(0).getStatusGuia();
							pendenciasStatus = retornoStatusWS.getData().get(0).getStatusPendencia();
						}

						// TODAS is always the first situation option, followed by each status
						// description in service order. Setting the adapter resets the selection,
						// which fires the situation listener.
						List<String> spinnerArray =  new ArrayList<String>();
						spinnerArray.add(TODAS);

						for (AutorizacaoStatusTO status : autorizacaoStatus) {
							spinnerArray.add(status.getDescricao());
						}

						CustomSpinnerAdapter spinnerArrayAdapter =
								new CustomSpinnerAdapter(AutorizacaoFragment.this.getContext(),
								android.R.layout.simple_spinner_item, spinnerArray);

						spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

						situacoesSpinner.setAdapter(spinnerArrayAdapter);
					}

					if(retornoWS != null && !retornoWS.getStatus()){
						AlertAndroid.showCriticaDialog(getContext(), retornoWS.getCriticaList());
					} else {

						// Starts empty so the filters and adapter get a list even when the service
						// returns no data.
						autorizacoes = new ArrayList<>();

						// With data, or with no data and no critiques, the title view gets the
						// no-results hint; with no data but critiques, it gets the first
						// critique's description instead.
						if(retornoWS.getData() != null && !retornoWS.getData().isEmpty()) {
							autorizacoes = retornoWS.getData();
							TextView text = mainView.findViewById(R.id.textview_titulo);
							text.setTextSize(14);
							text.setText(R.string.nenhum_resultado_experimente);
						} else if(retornoWS.getCriticaList() != null && !retornoWS.getCriticaList().isEmpty()){
							try {
								CriticaTO critica = retornoWS.getCriticaList().get(0);
								TextView text = mainView.findViewById(R.id.textview_titulo);
								text.setTextSize(14);
								text.setText(critica.getDescricao());
							}catch (Exception e){
								Log.e(TAG,e.toString());
							}
						} else if(autorizacoes.size() == 0) {
							TextView text = mainView.findViewById(R.id.textview_titulo);
							text.setTextSize(14);
							text.setText(R.string.nenhum_resultado_experimente);
						}

						showListview();

						fundoColorido.setVisibility(View.VISIBLE);

						tiposServico = retornoTipoServicoWS.getData();

						// The adapter set here is the one buildBeneficiarioSpinner reads names
						// from on the next line, so this order is required.
						listView.setAdapter(new AutorizacaoAdapter(getActivity(), autorizacoes, autorizacaoStatus, pendenciasStatus, tiposServico));

						buildBeneficiarioSpinner();
						buildBuscarEditText();

						isLoaded = true;
						// Rebuilds the options menu so the add item now appears.
						getActivity().invalidateOptionsMenu();
						refreshBySwipe = false;
					}
				}
				// Clears the swipe indicator for success and failure alike.
				mSwipeRefresh.setRefreshing(false);
			}
		}
	}
	/**
	 * Combines the beneficiary, situation and search controls over the full list. With all three
	 * at "all" or blank, the full list is shown. Otherwise, entries whose status or service type
	 * is not found are dropped, and the first matching rule applies: both spinners specific means
	 * both must match; a specific beneficiary alone means only the name must match; with all
	 * beneficiaries, non-blank search text is matched and the situation is ignored; with no text,
	 * only the situation is matched.
	 */
	private class FiltroLocal{

		public FiltroLocal(){

		}

		public void filtrar() {

			String beneficiario = (String) beneficiarioSpinner.getSelectedItem();
			String situacao = (String) situacoesSpinner.getSelectedItem();
			String textoBusca = buscar.getText().toString();
			// Raw type so the same variable can hold either the full list or a new filtered one.
			List listaAutorizacoes = autorizacoes;

			boolean beneficiariosTodos = TODOS.equalsIgnoreCase(beneficiario);
			boolean situacoesTodas = TODAS.equalsIgnoreCase(situacao);

			if(!beneficiariosTodos || !situacoesTodas || StringHelper.isNotBlank(textoBusca)){
				listaAutorizacoes = new ArrayList<>();

				for (AutorizacaoTO autorizacao : autorizacoes) {
					int positionStatus = autorizacaoStatus.indexOf(new AutorizacaoStatusTO(autorizacao.getStatus()));
					int positionTipo = tiposServico.indexOf(new TipoServicoTO(autorizacao.getTipoServico()));

					if (positionStatus >= 0 && positionTipo >= 0) {
						AutorizacaoStatusTO autorizacaoStatusTO = autorizacaoStatus.get(positionStatus);
						TipoServicoTO tipoServicoTO = tiposServico.get(positionTipo);

						if ((!beneficiariosTodos && !situacoesTodas )) {

							if(autorizacaoStatusTO.getDescricao().equalsIgnoreCase(situacao) &&
									beneficiario.equalsIgnoreCase(autorizacao.getBeneficiario().getNome())){
								listaAutorizacoes.add(autorizacao);
							}

						} else {
							if(!beneficiariosTodos){
								if(beneficiario.equalsIgnoreCase(autorizacao.getBeneficiario().getNome())){
									listaAutorizacoes.add(autorizacao);
								}
							}else{

								if(StringHelper.isNotBlank(textoBusca)) {
									// Accents are stripped and case is lowered on both sides, so a
									// search for "sao" matches "São" in a requester name, status
									// description or service-type description.
									textoBusca = StringHelper.retirarAcentos(textoBusca).toLowerCase();

									// A missing requester counts as an empty name, so only the
									// status and type descriptions can match.
									String nomeSolicitante = autorizacao.getSolicitante() != null ? StringHelper.retirarAcentos(autorizacao.getSolicitante().getNome()) : "";
									String descAutorizacao = StringHelper.retirarAcentos(autorizacaoStatusTO.getDescricao());
									String descTipoServico = StringHelper.retirarAcentos(tipoServicoTO.getDescricao());

									if ((!textoBusca.isEmpty() && nomeSolicitante.toLowerCase().contains(textoBusca)) || descAutorizacao.toLowerCase().contains(textoBusca) || descTipoServico.toLowerCase().contains(textoBusca)) {
										listaAutorizacoes.add(autorizacao);
									}

								}else{
									if(autorizacaoStatusTO.getDescricao().equalsIgnoreCase(situacao)){
										listaAutorizacoes.add(autorizacao);
									}
								}
							}
						}
					}
				}
			}

			// A new adapter is always set, even for the unfiltered list, and is then unwrapped
			// from the header adapter to notify it.
			listView.setAdapter(new AutorizacaoAdapter(getActivity(), listaAutorizacoes, autorizacaoStatus, pendenciasStatus, tiposServico));
			AutorizacaoAdapter autorizacaoAdapter = (AutorizacaoAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
			autorizacaoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Status-only filter used by the listeners in onCreateView before the first load. It does
	 * nothing while autorizacoes is null or empty.
	 */
	private class FiltroPorSituacao{

		private String situacao;
		private boolean todas;

		public FiltroPorSituacao(String situacao){
			this.situacao = situacao;
			this.todas = TODAS.equalsIgnoreCase(situacao);
		}

		public void filtrar(){

			if(autorizacoes != null && !autorizacoes.isEmpty()){
				List listaAutorizacoes =autorizacoes;
				if(!todas){
					listaAutorizacoes = new ArrayList<>();
					for (AutorizacaoTO autorizacao : autorizacoes) {
						// Status lookup goes by an AutorizacaoStatusTO built from the code, so it
						// depends on that class's equality; unknown statuses are left out.
						int position = autorizacaoStatus.indexOf(new AutorizacaoStatusTO(autorizacao.getStatus()));
						if(position >= 0) {
							AutorizacaoStatusTO autorizacaoStatusTO = autorizacaoStatus.get(position);

							if(autorizacaoStatusTO.getDescricao().equalsIgnoreCase(situacao)){
								listaAutorizacoes.add(autorizacao);
							}
						}
					}
				}
				listView.setAdapter(new AutorizacaoAdapter(getActivity(), listaAutorizacoes, autorizacaoStatus, pendenciasStatus, tiposServico));
			}
		}

	}

	/**
	 * Turns a period option into request parameters. It has side effects: it records filtroAtual
	 * for every option except SELECIONE, and for SELECIONE it opens the picker and returns
	 * parameters with null dates.
	 */
	private class FiltroPorPeriodo {
		private final String opcao;

		public FiltroPorPeriodo(String opcao) {

			this.opcao = opcao;
		}

		public ListAutorizacaoParams filtrar() {
			Date dataInicial = null;
			Date dataFinal = null;

			// All presets end at the current moment. Calendar.add clamps the day when it moves by
			// months, so 3 months before the 31st of a month lands on the last day of a shorter
			// month, while the 30-day option moves back across month ends day by day.
			Calendar agora = Calendar.getInstance();

			if (!SELECIONE.equalsIgnoreCase(opcao)) {
				filtroAtual = opcao;
				if (dataInicialSelecionada != null && dataFinalSelecionada != null) {
					dataInicial = dataInicialSelecionada;
					dataFinal = dataFinalSelecionada;
				}
			}

			if (!SELECIONE.equalsIgnoreCase(opcao)) {
				if (_ULTIMA.equalsIgnoreCase(opcao)) {
					dataInicial = null;
					dataFinal = null;
				} else if (_3_MESES.equalsIgnoreCase(opcao)) {
					dataFinal = agora.getTime();
					agora.add(Calendar.MONTH, -3);
					dataInicial = agora.getTime();
				} else if (_6_MESES.equalsIgnoreCase(opcao)) {
					dataFinal = agora.getTime();
					agora.add(Calendar.MONTH, -6);
					dataInicial = agora.getTime();
				} else if (_30_DIAS.equalsIgnoreCase(opcao)) {
					dataFinal = agora.getTime();
					agora.add(Calendar.DAY_OF_MONTH, -30);
					dataInicial = agora.getTime();
				}

			} else {
				selecionarPeriodo();
			}

			return new ListAutorizacaoParams(dataInicial, dataFinal);
		}
	}

	private enum FiltroTP {
		_RECENTES, _6_MESES, _3_MESES, _30_DIAS, _PERIODO
	}
}
