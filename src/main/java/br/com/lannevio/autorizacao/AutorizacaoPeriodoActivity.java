package br.com.lannevio.autorizacao;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import br.com.lannevio.androidlib.FieldHelper;
import br.com.lannevio.util.AlertAndroid;
import br.com.tcsistemas.common.exception.BusinessException;

import com.bradebex.mobile.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Period picker: the caller sends an IPeriodo under "periodo". Both dates are typed as
 * dd/MM/yyyy, set on it and validated by it; a valid period goes back under "periodo" with
 * RESULT_OK. Back and Up leave RESULT_CANCELED.
 */
public class AutorizacaoPeriodoActivity extends AppCompatActivity {

	public static final String PARAM = "periodo";

	private IPeriodo periodo;
	private EditText dataInicial;
	private EditText dataFinal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ly_periodo);
		setTitle(R.string.periodo_titulo);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		periodo = (IPeriodo) getIntent().getSerializableExtra(PARAM);

		dataInicial = findViewById(R.id.edittext_data_inicial);
		dataFinal = findViewById(R.id.edittext_data_final);
		FieldHelper.insertMask("##/##/####", dataInicial);
		FieldHelper.insertMask("##/##/####", dataFinal);

		findViewById(R.id.button_confirmar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmar();
			}
		});
	}

	private void confirmar() {
		try {
			periodo.setDataInicio(lerData(dataInicial));
			periodo.setDataFinal(lerData(dataFinal));
			periodo.validate(this);
		} catch (BusinessException e) {
			AlertAndroid.showCriticaDialog(this, e.getMessage());
			return;
		}
		Intent data = new Intent();
		data.putExtra(PARAM, periodo);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Blank gives null (the period's validate reports it); a date that does not exist, such as
	 * 31/02/2024, is refused here.
	 */
	private Date lerData(EditText campo) throws BusinessException {
		String texto = campo.getText().toString().trim();
		if (texto.isEmpty()) {
			return null;
		}
		SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		formato.setLenient(false);
		try {
			if (texto.length() != 10) {
				throw new ParseException(texto, 0);
			}
			return formato.parse(texto);
		} catch (ParseException e) {
			throw new BusinessException(getString(R.string.periodo_data_invalida, texto));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
