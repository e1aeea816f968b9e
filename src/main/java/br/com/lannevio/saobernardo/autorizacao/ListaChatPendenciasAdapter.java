/*
 * Renders each interaction of a pending-item chat as one list row, with a user reply section and
 * an operator message section, each shown only when its text is non-empty. The interaction's
 * attachments are converted into the selector's ArquivoTO form and shown in a horizontal
 * RecyclerView backed by ListaImagemResolucaoPendenciaAdapter, with removal turned off. Rows are
 * recycled, so every getView call resets visibility and clears the image containers before filling
 * them again.
 */
package br.com.lannevio.saobernardo.autorizacao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.lannevio.selecionaarquivo.ArquivoTO;

import com.androidquery.AQuery;
import com.bradebex.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class ListaChatPendenciasAdapter extends ArrayAdapter<ResolucaoPendenciaActivity.InteracaoTO> {

    /**
     * This is the same list handed to ArrayAdapter's constructor; getView reads positions from it,
     * so it must stay in step with what the base adapter counts.
     */
    private List<ResolucaoPendenciaActivity.InteracaoTO> interacoes;
    private Context context;

    public ListaChatPendenciasAdapter(Context context, List<ResolucaoPendenciaActivity.InteracaoTO> objects) {
        super(context, 0, objects);
        this.interacoes = objects;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A null convertView means there is no row to reuse; otherwise the old row is filled
        // again, which is why every visibility below is set in both branches.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.ly_autorizacao_resolucao_pendencia_chat, parent, false);
        } else {
            view = convertView;
        }

        final AQuery aq = new AQuery(view);
        ResolucaoPendenciaActivity.InteracaoTO interacao = interacoes.get(position);

        LinearLayout llImagens = view.findViewById(R.id.layout_lista_imagens);
        LinearLayout llImagensOperador = view.findViewById(R.id.layout_lista_imagens_operador);
        // Clearing both containers keeps a recycled row from holding the previous interaction's
        // RecyclerView and gaining a second one.
        llImagens.removeAllViews();
        llImagensOperador.removeAllViews();

        // Null and empty text are treated alike: the whole user section is hidden and its
        // attachments are not built.
        if (interacao.getRespostaUsuario() != null && !interacao.getRespostaUsuario().isEmpty()) {
            aq.id(R.id.layout_resposta_usuario).visible();
            aq.id(R.id.mensagem_usuario).text(interacao.getRespostaUsuario());

            if (interacao.getArquivos() != null && !interacao.getArquivos().isEmpty()) {
                List<ArquivoTO> anexos = new ArrayList<>();
                aq.id(R.id.layout_lista_imagens).visible();
                LinearLayout.LayoutParams psImagens = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each server attachment becomes a selector ArquivoTO with its URL as the file
                // path, so the image adapter takes its remote-load path when that URL contains
                // "http".
                for (ResolucaoPendenciaActivity.ArquivoTO arquivo : interacao.getArquivos()) {
                    ArquivoTO anexo = new ArquivoTO();
                    anexo.setFilePath(arquivo.getUrl());
                    anexo.setExtensao(arquivo.getTipo());
                    anexo.setTamanho(arquivo.getTamanho());
                    anexos.add(anexo);
                }

                LinearLayoutManager llm = new LinearLayoutManager(getContext());
                llm.setOrientation(LinearLayoutManager.HORIZONTAL);
                // Passing false hides each thumbnail's delete button, and the null TextView means
                // no add prompt is ever toggled.
                ListaImagemResolucaoPendenciaAdapter mAdapterAnexos = new ListaImagemResolucaoPendenciaAdapter(context, anexos, false, null);
                // A fresh RecyclerView is created on every bind, and the removeAllViews call above
                // keeps only the latest one in the container.
                RecyclerView rvFotosAnexas = new RecyclerView(context);
                rvFotosAnexas.setAdapter(mAdapterAnexos);
                rvFotosAnexas.setLayoutParams(psImagens);
                rvFotosAnexas.setLayoutManager(llm);
                llImagens.addView(rvFotosAnexas);
            } else {
                aq.id(R.id.layout_lista_imagens).gone();
            }
        } else {
            aq.id(R.id.layout_resposta_usuario).gone();
        }

        if (interacao.getTextoAuditor() != null && !interacao.getTextoAuditor().isEmpty()) {
            aq.id(R.id.layout_mensagem_operador).visible();
            aq.id(R.id.mensagem_operador).text(interacao.getTextoAuditor());

            // This reads the same attachment list as the user's reply, so when an interaction has
            // both texts its attachments appear under both messages.
            if (interacao.getArquivos() != null && !interacao.getArquivos().isEmpty()) {
                List<ArquivoTO> anexos = new ArrayList<>();
                aq.id(R.id.layout_lista_imagens_operador).visible();
                LinearLayout.LayoutParams psImagens = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                for (ResolucaoPendenciaActivity.ArquivoTO arquivo : interacao.getArquivos()) {
                    ArquivoTO anexo = new ArquivoTO();
                    anexo.setFilePath(arquivo.getUrl());
                    anexo.setExtensao(arquivo.getTipo());
                    anexo.setTamanho(arquivo.getTamanho());
                    anexos.add(anexo);
                }

                LinearLayoutManager llm = new LinearLayoutManager(getContext());
                llm.setOrientation(LinearLayoutManager.HORIZONTAL);
                ListaImagemResolucaoPendenciaAdapter mAdapterAnexos = new ListaImagemResolucaoPendenciaAdapter(context, anexos, false, null);
                RecyclerView rvFotosAnexas = new RecyclerView(context);
                rvFotosAnexas.setAdapter(mAdapterAnexos);
                rvFotosAnexas.setLayoutParams(psImagens);
                rvFotosAnexas.setLayoutManager(llm);
                llImagensOperador.addView(rvFotosAnexas);
            } else {
                aq.id(R.id.layout_lista_imagens_operador).gone();
            }
        } else {
            // Hidden when the operator text is null or empty, which leaves the nested operator
            // image container untouched.
            aq.id(R.id.layout_mensagem_operador).gone();
        }


        return view;
    }
}
