/*
 * Holds a start and end date for a query and checks them in validate. Callers set both dates
 * through the setters first, and validate then rejects a missing date or a start after the end. It
 * also replaces both stored dates with their zeroHora form.
 */
package br.com.lannevio.saobernardo.autorizacao;

import android.content.Context;

import br.com.lannevio.autorizacao.IPeriodo;
import br.com.tcsistemas.common.date.DataHelper;
import br.com.tcsistemas.common.exception.BusinessException;

import com.bradebex.mobile.R;

import java.io.Serializable;
import java.util.Date;

/**
 * Período (data inicial e final) informado para a consulta.
 *
 */
class Periodo implements IPeriodo, Serializable {

	private Date dtInicial;
	private Date dtFinal;
	
	
	public Periodo() {
	}

	@Override
	public Date getDtInicial() {
		return dtInicial;
	}

	@Override
	public Date getDtFinal() {
		return dtFinal;
	}
	
	@Override
	public void validate(Context context) throws BusinessException {
		
		// A null context is rejected first because the messages below are read through it.
		if (context == null) {
			throw new IllegalArgumentException("Erro inesperado");
		}
		
		if ((dtInicial == null) || (dtFinal == null)) {
			throw new BusinessException(context.getString(R.string.autorizacao_data_nao_informada));
		}
		
		// Both fields are overwritten here, so a successful validate also changes what the getters
		// return afterwards.
		dtInicial = DataHelper.zeroHora(dtInicial);
		dtFinal = DataHelper.zeroHora(dtFinal);
		
		// Only a start strictly after the end fails. If both dates reduce to the same value,
		// compareTo gives 0 and the period is accepted.
		if (dtInicial.compareTo(dtFinal) > 0) {
			throw new BusinessException(context.getString(R.string.autorizacao_data_inicial_superior_final));
		}

	}

	@Override
	public void setDataInicio(Date dataInicio) {
		this.dtInicial = dataInicio;
	}

	@Override
	public void setDataFinal(Date dataFinal) {
		this.dtFinal = dataFinal;
	}
	
}
