/*
 * Shows the documents still required for an authorization request, loaded from a remote service,
 * and opens a follow-up screen for each one. The activity passes its intent extras, or an empty
 * bundle, to the inner fragment. The fragment reads "AutorizacaoTO" from them and starts an
 * AsyncTask. The task builds the query from the logged-in family group and the customization
 * settings, then parses the JSON into a generic list-with-critiques wrapper. Each RESULT_OK from
 * the follow-up screen removes the matching document, and when the list becomes empty the
 * conclusion screen opens and this activity finishes.
 */
package br.com.lannevio.saobernardo.autorizacao;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.saobernardo.autorizacao.to.AutorizacaoTO;
import br.com.lannevio.saobernardo.autorizacao.to.DocumentoTO;
import br.com.lannevio.to.CriticaTO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoListaComCriticaGenericWS;
import br.com.lannevio.util.widget.ListFragmentBase;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.bradebex.mobile.R;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentosExigidosActivity extends ContainerFragActivity{

	/**
	 * Also passed to the conclusion screen as the "ConclusaoSolicitacao" extra when the last
	 * document is handled.
	 */
	private String titulo = "Pedido inicial";

	@Override
	public String getActivityTitle() {
		return titulo;
	}

	@Override
	public Fragment getFragment() {
		Frag frag  = new Frag();
		Bundle extras = getIntent().getExtras();
		// The fragment's arguments are never null, so getArguments() calls need no null check; a
		// missing key still reads as null.
		if(extras == null){
			frag.setArguments(new Bundle());
		}else{
			frag.setArguments(extras);
		}
		return frag;
	}

	/**
	 * One item of the service payload: the header text and the documents still required. Unknown
	 * JSON fields are ignored, so extra fields from the server do not make parsing fail.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class ListaDocumentos {
		private String texto;
		private List<DocumentoTO> documentos;

		public String getTexto() {
			return texto;
		}

		public void setTexto(String texto) {
			this.texto = texto;
		}

		public List<DocumentoTO> getDocumentos() {
			return documentos;
		}

		public void setDocumentos(List<DocumentoTO> documentos) {
			this.documentos = documentos;
		}

	}

	public static class Frag extends ListFragmentBase {
		private static final String TAG = "DocumentosExigidos";
		/**
		 * Request code that links onActivityResult to the document screen started from a row tap.
		 */
		private static final int ENVIO_DOCUMENTOS_EXIGIDOS = 1;
		/**
		 * The load in progress, kept so that refresh and onDestroy can cancel it.
		 */
		private Processo processo;
		private CustomizacaoCliente customizacaoCliente;
		private DocumentosItemAdapter adapter;
		/**
		 * The same list instance the adapter displays, so removing an item and calling
		 * notifyDataSetChanged updates the rows.
		 */
		private List<DocumentoTO> listaDocumentosTO;
		private AutorizacaoTO autorizacaoTO;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			init(inflater);
			autorizacaoTO = getArguments().getParcelable("AutorizacaoTO");
			customizacaoCliente = new CustomizacaoCliente(getContext());

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Buscar o objeto clicado na lista e enviar para a próxima tela
					Adapter adapter = parent.getAdapter();
					// After onPostExecute adds the header, parent.getAdapter() is the ListView's
					// header-wrapping adapter, so position includes the header and getItem still
					// resolves to the tapped document.
					DocumentoTO documentoTO = (DocumentoTO) adapter.getItem(position);

					Intent novoFormulario = new Intent(getContext(), PedidoInicialActivity.class);
					novoFormulario.putExtra("DocumentoTO", (Parcelable) documentoTO);
					novoFormulario.putExtra("AutorizacaoTO", (Parcelable) autorizacaoTO);
					// Started from the fragment rather than the activity, so the result arrives in
					// this fragment's onActivityResult.
					Frag.this.startActivityForResult(novoFormulario, ENVIO_DOCUMENTOS_EXIGIDOS);
				}
			});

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
			if (processo != null) {
				processo.cancel(true);
			}
		}

		@Override
		protected void refresh() {
			hideAll();
			// A cancelled AsyncTask does not run onPostExecute, so only the newest load updates
			// the screen.
			if (processo != null) {
				processo.cancel(true);
			}
			processo = new Processo();
			// Uses the thread pool so this load does not queue behind other AsyncTasks on the
			// default serial executor.
			processo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (resultCode == Activity.RESULT_OK && requestCode == ENVIO_DOCUMENTOS_EXIGIDOS) {
				Bundle extras = data.getExtras();
				DocumentoTO documentoTO = (DocumentoTO)extras.get("DocumentoTO");
				// contains and remove rely on DocumentoTO's equals, so the document returned in
				// the extras matches a list entry only when that equality holds.
				if(listaDocumentosTO != null && !listaDocumentosTO.isEmpty() && documentoTO != null && listaDocumentosTO.contains(documentoTO)){
					listaDocumentosTO.remove(documentoTO);
					adapter.notifyDataSetChanged();
					// Example: with two documents, the first result leaves one; the second empties
					// the list, so the conclusion screen opens and this screen closes.
					if(listaDocumentosTO.isEmpty()){
						Intent intent = new Intent(getActivity(), ConclusaoSolicitacaoActivity.class);
						// The cast requires that the fragment is hosted by
						// DocumentosExigidosActivity.
						intent.putExtra("ConclusaoSolicitacao" ,((DocumentosExigidosActivity) getActivity()).getActivityTitle());
						startActivity(intent);
						getActivity().finish();
					}
				}
			}
		}

		public class Processo extends AsyncTask<String, String, Boolean> {
			/**
			 * Written in doInBackground and read afterwards in onPostExecute on the main thread.
			 */
			private RetornoListaComCriticaGenericWS<ListaDocumentos, CriticaTO> retornoWS;

			@Override
			protected void onPreExecute() {
				progress.setVisibility(View.VISIBLE);
			}

			@Override
			protected Boolean doInBackground(String... params) {
				// Stays false when offline, on UnknownHostException or on any other exception, and
				// each of these leads to the retry dialog.
				Boolean resultado = false;
				try {
					if(FragmentExtended.isOnline(getContext())){
						try {
							ObjectMapper mapper = ProcessoConfiguracao.mapper;
							TypeFactory typeFactory = mapper.getTypeFactory();
							// A parametric type is built because generic arguments are erased at
							// runtime, and readValue needs them to map data items to
							// ListaDocumentos and critiques to CriticaTO.
							JavaType type = typeFactory.constructParametricType(RetornoListaComCriticaGenericWS.class,
									ListaDocumentos.class, CriticaTO.class);

							GrupoFamiliaDAO grupoFamiliaDAO = new GrupoFamiliaDAO(getContext());
							GrupoFamiliaTO grupoFamiliaTO = grupoFamiliaDAO.findLogado();

							String idOperadora = customizacaoCliente.getIdOperadora();
							Map<String, String> parametros = new HashMap<String, String>();
							parametros.put("id_operadora", idOperadora);
							parametros.put("id_solicitacao", autorizacaoTO.getId());
							parametros.put("id_tipo_servico", String.valueOf(autorizacaoTO.getTipoServico()));
							// Both the beneficiary key and the patient key take the logged-in
							// member's MATRI.
							parametros.put("chave_beneficiario", grupoFamiliaTO.getLoginTO().getMATRI());
							parametros.put("chave_paciente", grupoFamiliaTO.getLoginTO().getMATRI());


							String url = customizacaoCliente.getUrlBaseAutorizacao() + "solicitacao/documentosExigidos";
							String response = new RequestHelper(getContext()).get("DocumentosExigidos", url, parametros);
							retornoWS = mapper.readValue(response, type);
							// true only means a response was read and parsed; whether the service
							// accepted the request is checked through getStatus in onPostExecute.
							resultado = true;
						} catch (UnknownHostException e) {
							LogHelper.log(e);
						}
					}
				} catch(Exception e){
					LogHelper.log(e);
				}
				return resultado;
			}

			@Override
			protected void onPostExecute(Boolean resultado) {
				if(!isCancelled()){
					if (!resultado) {
						AlertAndroid.showRetryDialog(getActivity(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								refresh();
							}
						});
					} else {
						// A false status shows the service's whole critique list instead of the
						// documents.
						if (retornoWS != null && !retornoWS.getStatus()) {
							AlertAndroid.showCriticaDialog(getContext(), retornoWS.getCriticaList());
						} else {
							if (retornoWS.getData() != null && !retornoWS.getData().isEmpty()) {
								// Only the first ListaDocumentos element is used; any further
								// elements are ignored.
								ListaDocumentos listaDocumentos = retornoWS.getData().get(0);
								LayoutInflater inflater = LayoutInflater.from(getContext());
								View listHeaderView = inflater.inflate(R.layout.ly_autorizacao_header_list_view, null);
								TextView headerTextView = listHeaderView.findViewById(R.id.texto_cabecalho);
								headerTextView.setText(listaDocumentos.getTexto());
								// The header is added as not selectable, so tapping it starts no
								// document screen.
								listView.addHeaderView(listHeaderView, null, false);
								listaDocumentosTO = listaDocumentos.getDocumentos();
								adapter = new DocumentosItemAdapter(getContext(), listaDocumentosTO);
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								showListview();
							} else if(retornoWS.getCriticaList() != null && !retornoWS.getCriticaList().isEmpty()){
								try {
									CriticaTO critica = retornoWS.getCriticaList().get(0);
									AlertAndroid.showCriticaDialog(getContext(), critica.getDescricao());
								} catch (Exception e) {
									Log.e(TAG, e.toString());
								}
							}
						}
					}
				}
			}
		}
	}
}
