/*
 * Collects a written reply and attached files for a new authorization request, then hands them to
 * the conclusion screen. The fragment reads the service type, configuration and family group from
 * its arguments. It opens the file-sending screen, configured with the S3 bucket settings from
 * ConfiguracaoTO, once write-storage permission is granted on Android M and up. The file list that
 * comes back replaces anexos and fills the horizontal image list. The send menu item requires a
 * non-blank reply or at least one attachment.
 */
package br.com.lannevio.saobernardo.autorizacao;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.saobernardo.autorizacao.to.ConfiguracaoTO;
import br.com.lannevio.saobernardo.autorizacao.to.TipoServicoTO;
import br.com.lannevio.selecionaarquivo.ArquivoTO;
import br.com.lannevio.selecionaarquivo.SendActivity;
import br.com.lannevio.selecionaarquivo.SendArquivoConfig;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.tcsistemas.common.string.StringHelper;

import com.bradebex.mobile.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IncluirPedidoAutorizacaoActivity extends ContainerFragActivity{

	@Override
	public Fragment getFragment() {
		Frag frag  = new Frag();
		Bundle extras = getIntent().getExtras();
		if(extras == null){
			frag.setArguments(new Bundle());
		}else{
			frag.setArguments(extras);
		}
		return frag;
	}

	@Override
	public String getActivityTitle() {
		return "Anexar documentos";
	}

	public static class Frag extends FragmentExtended{
		private View mainView;
		private RecyclerView listaImagens;
		private TextView textoAdicioneImagens;
		private ImageButton btnIncluirArquivo;
		private ListaImagemResolucaoPendenciaAdapter imagensAdapter;
		/**
		 * Created once as an ArrayList and never reassigned. It is given to SendActivity as the
		 * initial files and to the conclusion screen as "AnexoTO".
		 */
		private List<ArquivoTO> anexos = new ArrayList<>();
		/**
		 * Only RESULT_OK results carrying this code are handled here; other results go to super.
		 */
		private static int RESULT_ARQUIVO = 1;
		private ConfiguracaoTO configuracaoTO;
		private CustomizacaoCliente customizacaoCliente;
		private GrupoFamiliaTO grupoFamiliaTO;
		private TipoServicoTO tipoServicoTO;
		private EditText resposta;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			tipoServicoTO = (TipoServicoTO)getArguments().getSerializable("TipoServicoTO");
			configuracaoTO = getArguments().getParcelable("ConfiguracaoTO");
			grupoFamiliaTO = getArguments().getParcelable("GrupoFamiliaTOParam");
			mainView = inflater.inflate(R.layout.ly_autorizacao_incluir_pedido, null);
			customizacaoCliente = new CustomizacaoCliente(getContext());
			LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
			mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			listaImagens = mainView.findViewById(R.id.lista_imagens);
			textoAdicioneImagens = mainView.findViewById(R.id.textview_enviar_imagens);
			resposta = mainView.findViewById(R.id.resposta);

			listaImagens.setLayoutManager(mLayoutManager);
			listaImagens.setItemAnimator(new DefaultItemAnimator());
			// The adapter is attached to the RecyclerView only after the first files return, so
			// the "add images" text shows until then.
			imagensAdapter = new ListaImagemResolucaoPendenciaAdapter(getContext(), anexos, true, textoAdicioneImagens);

			btnIncluirArquivo = mainView.findViewById(R.id.btn_camera);

			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Runtime permission checks exist only from API 23 on; below that, the
					// permission is granted at install time.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

							startSendActivity();
						} else {
							requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_IMAGE);
						}
					} else {
						startSendActivity();
					}
				}
			};

			btnIncluirArquivo.setOnClickListener(onClickListener);
			textoAdicioneImagens.setOnClickListener(onClickListener);

			setHasOptionsMenu(true);

			return mainView;
		}

		/**
		 * Permission request code matched in onRequestPermissionsResult; as an instance field, it
		 * is initialized before onCreateView runs.
		 */
		private int REQUEST_IMAGE = 100;

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			// Only a granted first result opens the file screen; a denial leaves the screen
			// unchanged.
			if (requestCode == REQUEST_IMAGE && grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startSendActivity();
			}
		}

		private void startSendActivity() {
			SendArquivoConfig config = new SendArquivoConfig("com.bradebex.saobernardo");
			// configuracaoTO, read from the "ConfiguracaoTO" argument, and its getBucketS3() must
			// be non-null here.
			config.setIdentityPoolId(configuracaoTO.getBucketS3().getPoolId());
			config.setBucketName(configuracaoTO.getBucketS3().getNome());
			config.setPoolRegion(configuracaoTO.getBucketS3().getPoolRegionId());
			config.setRegionName(configuracaoTO.getBucketS3().getRegiao());
			config.setWarningText(getString(R.string.selecionar_imagem_documento));
			config.setEmptyText(getString(R.string.nenhum_arquivo_enviado));
			config.setObrigatorio(true);
			// The cast holds because anexos is always the ArrayList created at field
			// initialization.
			config.setArquivosIniciais((ArrayList<ArquivoTO>) anexos);
			Intent it = new Intent(getActivity(), SendActivity.class);
			it.putExtra("br.com.lannevio.sendarquivo.param", config);

			startActivityForResult(it, RESULT_ARQUIVO);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (resultCode == Activity.RESULT_OK && requestCode == RESULT_ARQUIVO) {

				List<ArquivoTO> arquivos = (ArrayList<ArquivoTO>) data
						.getSerializableExtra("br.com.lannevio.sendarquivo.retornoparam");

				// A null or empty result keeps the previous attachments unchanged.
				if (arquivos != null && arquivos.size() > 0) {
					// clear followed by addAll keeps the same list instance that is shared with
					// the adapter and the send configuration.
					anexos.clear();
					anexos.addAll(arquivos);
					imagensAdapter.setAnexos(anexos);
					listaImagens.setAdapter(imagensAdapter);
					textoAdicioneImagens.setVisibility(View.GONE);
					listaImagens.setVisibility(View.VISIBLE);
				}
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}

		/**
		 * Back from the next screen, the menu is built again, so the send item can be tapped again.
		 */
		@Override
		public void onResume() {
			super.onResume();
			getActivity().invalidateOptionsMenu();
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.menu_enviar, menu);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
				case R.id.menu_enviar:

					// Example: a blank reply with no attachments shows the dialog; the reply "ok"
					// with no files, or files with a blank reply, goes on.
					if (StringHelper.isBlank(resposta.getText().toString()) && anexos.isEmpty()) {
						AlertAndroid.showCriticaDialog(getContext(),
								"Preencha o campo de resposta ou envie imagens.");
					} else {
						// Disabled so a second tap cannot open the next screen twice; onResume
						// enables it again.
						item.setEnabled(false);
						Intent proximaTela = new Intent(getContext(), ConclusaoInclusaoActivity.class);
						proximaTela.putExtra("GrupoFamiliaTOParam", (Parcelable) grupoFamiliaTO);
						proximaTela.putExtra("TipoServicoTO", tipoServicoTO);
						// The reply text travels under the "AutorizacaoTO" key.
						proximaTela.putExtra("AutorizacaoTO", resposta.getText().toString());
						proximaTela.putExtra("AnexoTO", (Serializable) anexos);
						startActivity(proximaTela);
					}
					// Returning true marks the send item as handled so it is not passed on.
					return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}
}
