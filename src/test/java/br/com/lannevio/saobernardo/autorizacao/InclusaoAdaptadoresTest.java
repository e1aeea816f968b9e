/*
 * Tests, under a bare Activity, the two radio-list adapters that pick the member and the service
 * type for a new request, and the attachment strip adapter. Each radio test clicks one row's radio
 * to see which item reaches the listener, then sets a selection and reads every row's checked
 * state and divider back through one reused row view. The strip test deletes attachments by their
 * current adapter position and checks the shared backing list shrinks, and that after the last
 * deletion the RecyclerView is hidden and the given "add" text is shown. A second strip built
 * read-only must hide its delete button.
 */
package br.com.lannevio.saobernardo.autorizacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.lannevio.TesteBase;
import br.com.lannevio.atualizacaocadastral.inclusao.BeneficiarioAdapter;
import br.com.lannevio.saobernardo.autorizacao.to.TipoServicoTO;
import br.com.lannevio.selecionaarquivo.ArquivoTO;
import br.com.lannevio.to.GrupoFamiliaTO;

import com.bradebex.mobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The radio lists of the new request and the attachment strip its screens share. */
public class InclusaoAdaptadoresTest extends TesteBase {

    /**
     * Only name and matrícula are set, so the selection check below can only be matching on one of
     * these two.
     */
    private static GrupoFamiliaTO membro(String nome, String matricula) {
        GrupoFamiliaTO g = new GrupoFamiliaTO();
        g.setNome(nome);
        g.setMatricula(matricula);
        return g;
    }

    /**
     * The description is what the row shows; the selection later uses a bare TipoServicoTO built
     * with the same int and no description.
     */
    private static TipoServicoTO tipo(int id, String descricao) {
        TipoServicoTO t = new TipoServicoTO(id);
        t.setDescricao(descricao);
        return t;
    }

    /** Checked state and divider visibility of each row, drawn through one recycled row view. */
    private static String linhas(android.widget.ArrayAdapter<?> a, ListView lv, int radio, int divisor) {
        // Each row adds two characters: "x" or "o" for the radio, then "|" if the divider is
        // visible or a space if not; "o|x|o " means three rows, only the second checked, and only
        // the last without a divider.
        StringBuilder r = new StringBuilder();
        View v = null;
        for (int i = 0; i < a.getCount(); i++) {
            // Passing the previous row's view back as convertView makes the adapter rebind a used
            // view, so the string shows stale checked or divider state if the adapter does not
            // reset both on reuse.
            v = a.getView(i, v, lv);
            r.append(((CompoundButton) v.findViewById(radio)).isChecked() ? "x" : "o")
                    .append(v.findViewById(divisor).getVisibility() == View.VISIBLE ? "|" : " ");
        }
        return r.toString();
    }

    @Test
    public void radiosMarcamSoASelecao() throws Exception {
        Activity a = abre(Activity.class, new Intent());
        // Only used as the parent argument to getView; it is never attached or laid out.
        ListView lv = new ListView(a);

        List<GrupoFamiliaTO> membros = Arrays.asList(membro("MARIA", "01"), membro("JOSE", "02"), membro("ANA", "03"));
        BeneficiarioAdapter ba = new BeneficiarioAdapter(a, membros);
        GrupoFamiliaTO[] escolhido = new GrupoFamiliaTO[1];
        ba.setBeneficiarioSelectListener(g -> escolhido[0] = g);
        // The click goes to a freshly inflated row 1, and the listener must receive that exact
        // list element.
        ba.getView(1, null, lv).findViewById(R.id.radio_beneficiario).performClick();
        assertSame(membros.get(1), escolhido[0]);
        // After the click, no row is drawn as checked, so the checked state comes only from
        // setGrupoFamiliaTOSelecionado and not from the click.
        assertEquals("o|o|o ", linhas(ba, lv, R.id.radio_beneficiario, R.id.divider_beneficiario));
        // The selection is matched by matrícula, not by the object.
        ba.setGrupoFamiliaTOSelecionado(membro("JOSE C.", "02"));
        assertEquals("o|x|o ", linhas(ba, lv, R.id.radio_beneficiario, R.id.divider_beneficiario));

        List<TipoServicoTO> tipos = Arrays.asList(tipo(1, "Consultas"), tipo(2, "Internação"), tipo(3, "Terapias"));
        TipoGuiaAdapter ta = new TipoGuiaAdapter(a, tipos);
        TipoServicoTO[] tocado = new TipoServicoTO[1];
        ta.setTipoServicoClickListener(t -> tocado[0] = t);
        ta.getView(2, null, lv).findViewById(R.id.radio).performClick();
        assertSame(tipos.get(2), tocado[0]);
        // A new object with only the constructor value 3 checks the third row, so type selection
        // is matched on that value too.
        ta.setTipoServicoSelecionado(new TipoServicoTO(3));
        assertEquals("o|o|x ", linhas(ta, lv, R.id.radio, R.id.divider));
    }

    private static ArquivoTO anexo(String caminho) {
        ArquivoTO f = new ArquivoTO();
        f.setFilePath(caminho);
        return f;
    }

    /** Deleting goes by the current position; the last deletion hides the strip and shows the "add" text. */
    @Test
    public void removeAnexosDaLista() throws Exception {
        // The strip needs a real layout for the RecyclerView to create its children, so it and the
        // "add" text go into the Activity's content view.
        Activity a = abre(Activity.class, new Intent());
        LinearLayout caixa = new LinearLayout(a);
        TextView adicione = new TextView(a);
        adicione.setVisibility(View.GONE);
        RecyclerView rv = new RecyclerView(a);
        rv.setLayoutManager(new LinearLayoutManager(a, LinearLayoutManager.HORIZONTAL, false));
        caixa.addView(adicione);
        caixa.addView(rv);
        a.setContentView(caixa);
        List<ArquivoTO> anexos = new ArrayList<>(Arrays.asList(anexo("/x/a.pdf"), anexo("/x/b.pdf"), anexo("/x/c.docx")));
        // The adapter receives the same mutable list, so removals show up in anexos; the "add"
        // text starts GONE and is handed in for the adapter to show.
        rv.setAdapter(new ListaImagemResolucaoPendenciaAdapter(a, anexos, true, adicione));
        espera(() -> rv.getChildCount() == 3);

        // Deleting the middle item b.pdf shifts c.docx from index 2 to index 1, so the next click
        // at position 1 removes c.docx, not a missing item.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.button_excluir).performClick();
        espera(() -> rv.getChildCount() == 2);
        assertEquals("/x/c.docx", anexos.get(1).getFilePath());
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.button_excluir).performClick();
        espera(() -> rv.getChildCount() == 1);
        // With one attachment left, the strip stays visible.
        assertEquals(View.VISIBLE, rv.getVisibility());
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_excluir).performClick();
        assertEquals(0, anexos.size());
        assertEquals(View.GONE, rv.getVisibility());
        assertEquals(View.VISIBLE, adicione.getVisibility());

        // Read-only strip: no delete button.
        anexos.add(anexo("/x/a.pdf"));
        // The last deletion hid the strip, so it is shown again before new children can be laid
        // out.
        rv.setVisibility(View.VISIBLE);
        rv.setAdapter(new ListaImagemResolucaoPendenciaAdapter(a, anexos, false, null));
        espera(() -> rv.getChildCount() == 1);
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.button_excluir).getVisibility());
    }
}
