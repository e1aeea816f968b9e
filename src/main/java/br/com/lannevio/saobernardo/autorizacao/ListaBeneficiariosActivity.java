/*
 * First step of requesting an authorization: choosing the member the request is for. When
 * ConfiguracaoTO lets the spouse or the holder request for dependents, the fragment lists all
 * active family members; otherwise it lists only the logged-in member. Tapping a row marks it as
 * selected in the adapter and enables the continue button. The button opens the service-type list
 * with the selected member and the configuration.
 */
package br.com.lannevio.saobernardo.autorizacao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.androidlib.FieldHelper;
import br.com.lannevio.atualizacaocadastral.inclusao.BeneficiarioAdapter;
import br.com.lannevio.atualizacaocadastral.inclusao.BeneficiarioSelectListener;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.saobernardo.autorizacao.to.ConfiguracaoTO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.util.widget.ListFragmentBase;

import com.bradebex.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class ListaBeneficiariosActivity extends ContainerFragActivity {

	@Override
	public Fragment getFragment() {
		Frag frag = new Frag();
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			frag.setArguments(new Bundle());
		} else {
			frag.setArguments(extras);
		}
		return frag;
	}

	@Override
	public String getActivityTitle() {
		return "Selecionar Usuário";
	}

	public static class Frag extends ListFragmentBase implements BeneficiarioSelectListener {
		private BeneficiarioAdapter adapter;
		private View button;
		/**
		 * False until the first row tap and never set back to false, so the button stays disabled
		 * at 40% alpha until a member is chosen.
		 */
		private boolean selecionado;
		private GrupoFamiliaTO grupoFamiliaTO;
		private List<GrupoFamiliaTO> listaGrupoFamiliaTO;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			init(inflater);

			if (getActivity().getActionBar() != null) {
				getActivity().getActionBar().setSubtitle(getActivity().getString(R.string.reembolso_etapa_1_de_3));
			}

			final ConfiguracaoTO configuracaoTO = getArguments().getParcelable("ConfiguracaoTO");

			button = mainView.findViewById(R.id.button);
			GrupoFamiliaDAO grupoFamiliaDAO = new GrupoFamiliaDAO(getContext());
			grupoFamiliaTO = grupoFamiliaDAO.findLogado();

			// A missing configuration is treated as not allowing requests for dependents, so only
			// the logged-in member is listed.
			if(configuracaoTO != null &&
					(configuracaoTO.isConjugeSolicitaParaDependentes() || configuracaoTO.isTitularSolicitaParaDependentes())){
				listaGrupoFamiliaTO = grupoFamiliaDAO.findAtivo();
			} else {
				listaGrupoFamiliaTO = new ArrayList<>();
				listaGrupoFamiliaTO.add(grupoFamiliaTO);
			}

			adapter = new BeneficiarioAdapter(getContext(), listaGrupoFamiliaTO);
			adapter.setBeneficiarioSelectListener(this);
			listView.setAdapter(adapter);

			View listHeaderView = View.inflate(getActivity(), R.layout.ly_item_header_atualizacao, null);
			TextView headerTextView = listHeaderView.findViewById(R.id.textview);
			headerTextView.setText(R.string.tx_autorizacao_cabecalho_beneficiarios);
			// The header is not selectable, and row positions go through the header-wrapping
			// adapter used in onItemClick.
			listView.addHeaderView(listHeaderView, null, false);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> av, View v, int pos, long row) {
					Adapter adapter = av.getAdapter();
					GrupoFamiliaTO grupoFamiliaTOselecionado = (GrupoFamiliaTO) adapter.getItem(pos);
					onClick(grupoFamiliaTOselecionado);
				}
			});

			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(), ListaTiposActivity.class);
					// This click can only happen after a selection, because updateButton keeps the
					// button disabled until then.
					intent.putExtra("GrupoFamiliaTOParam", (Parcelable) adapter.getGrupoFamiliaTOSelecionado());
					intent.putExtra("ConfiguracaoTO", configuracaoTO);
					Frag.this.startActivity(intent);
				}
			});

			refresh();
			// Called at the end so the button starts disabled before any row is tapped.
			updateButton();

			return mainView;
		}

		@Override
		protected void refresh() {
			// No loading is needed, because the members were read synchronously in onCreateView.
			showListview();
		}

		@Override
		public void onClick(GrupoFamiliaTO grupoFamiliaTOselecionado) {
			selecionado = true;
			adapter.setGrupoFamiliaTOSelecionado(grupoFamiliaTOselecionado);
			adapter.notifyDataSetChanged();
			updateButton();
		}

		private void updateButton() {
			// Example: before any selection, alpha is 0.4 and the button is disabled; after a tap,
			// alpha is 1 and it is enabled.
			float alpha = selecionado ? 1f : 0.4f;
			FieldHelper.setAlpha(button, alpha);
			button.setEnabled(selecionado);
		}

		@Override
		protected int getLayout() {
			return R.layout.ly_atualizacao_beneficiario;
		}
	}

}
