/*
 * Fetches the authorization configuration list on an AsyncTask background thread. It requests the
 * configuration endpoint under the client's authorization base URL and deserializes the JSON into
 * retornoWS. doInBackground returns whether that whole sequence succeeded.
 */
package br.com.lannevio.saobernardo.autorizacao;

import android.content.Context;
import android.os.AsyncTask;

import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.saobernardo.autorizacao.to.ConfiguracaoTO;
import br.com.lannevio.to.CriticaTO;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoListaComCriticaGenericWS;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

public class ProcessoConfiguracaoAutorizacao extends AsyncTask<String, String, Boolean> {
	
	
	protected CustomizacaoCliente customizacaoCliente;
	protected Context context;
	/**
	 * Filled only by a successful doInBackground. It stays null if the request or parsing fails
	 * before any earlier success.
	 */
	protected RetornoListaComCriticaGenericWS<ConfiguracaoTO, CriticaTO> retornoWS;
	
	public ProcessoConfiguracaoAutorizacao(Context context) {
		this.context = context;
		customizacaoCliente = new CustomizacaoCliente(this.context);
	}
	
	
	@Override
	protected Boolean doInBackground(String... params) {
		
		Boolean sucesso = false;
		try {
			ObjectMapper mapper = ProcessoConfiguracao.mapper;
			// Generic arguments are erased at runtime, so the parametric JavaType tells Jackson to
			// build RetornoListaComCriticaGenericWS with ConfiguracaoTO and CriticaTO elements.
			JavaType type = mapper.getTypeFactory().constructParametricType(RetornoListaComCriticaGenericWS.class, ConfiguracaoTO.class, CriticaTO.class);

			Map<String, String> parametros = new HashMap<String, String>();
			// The path is appended to the base by plain concatenation, so the base must already
			// end with a separator.
			String url = customizacaoCliente.getUrlBaseAutorizacao() + "configuracao/listar";
			String json = new RequestHelper(context).get("", url, parametros);
			
			retornoWS = mapper.readValue(json, type);
			sucesso = true;
			
		} catch (Exception e) {
			LogHelper.log(e);
			sucesso = false;
		}
		
		return sucesso;
	}

}
