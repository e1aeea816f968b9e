package br.com.lannevio.autorizacao;

import android.content.Context;

import br.com.tcsistemas.common.exception.BusinessException;

import java.io.Serializable;
import java.util.Date;

/**
 * Período (data inicial e final) chosen in AutorizacaoPeriodoActivity. It travels in the intent
 * under "periodo", so implementations are Serializable.
 */
public interface IPeriodo extends Serializable {

	Date getDtInicial();

	Date getDtFinal();

	void setDataInicio(Date dataInicio);

	void setDataFinal(Date dataFinal);

	/**
	 * Throws BusinessException with the message to show when the period is not valid.
	 */
	void validate(Context context) throws BusinessException;
}
