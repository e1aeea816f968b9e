package br.com.lannevio.autorizacao;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.saobernardo.autorizacao.AutorizacaoFragment;

import com.bradebex.mobile.R;

/**
 * Autorização online: hosts the list of authorizations, passing the intent extras on as
 * arguments.
 */
public class AutorizacaoActivity extends ContainerFragActivity {

	@Override
	public Fragment getFragment() {
		Fragment fragment = new AutorizacaoFragment();
		Bundle bundle = getIntent().getExtras();
		fragment.setArguments(bundle == null ? new Bundle() : bundle);
		return fragment;
	}

	@Override
	public String getActivityTitle() {
		return getString(R.string.autorizacao_online);
	}
}
