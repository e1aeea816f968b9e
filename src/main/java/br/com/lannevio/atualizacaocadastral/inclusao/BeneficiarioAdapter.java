/*
 * Shows each GrupoFamiliaTO as a row with its name, matrícula and a radio button. Clicking a radio
 * only hands that row's item to the listener; the adapter does not change
 * grupoFamiliaTOSelecionado by itself. A row's checked state comes from the stored selection each
 * time getView binds it. So other rows reflect a new selection only after
 * setGrupoFamiliaTOSelecionado is called and the rows are bound again.
 */
package br.com.lannevio.atualizacaocadastral.inclusao;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import br.com.lannevio.to.GrupoFamiliaTO;

import com.androidquery.AQuery;
import com.bradebex.mobile.R;

import java.util.List;

/**
 * Radio list of family members. The selection is kept here; the row whose matrícula matches it
 * is checked.
 */
public class BeneficiarioAdapter extends ArrayAdapter<GrupoFamiliaTO> {
    private GrupoFamiliaTO grupoFamiliaTOSelecionado;
    private BeneficiarioSelectListener beneficiarioSelectListener;

    public BeneficiarioAdapter(Context context, List<GrupoFamiliaTO> lista) {
        super(context, 0, lista);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows come back as they were, so every view state below is set on each call and
        // nothing may rely on the row's previous item.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.ly_beneficiario_radio_item, parent, false);
        }
        final GrupoFamiliaTO grupoFamiliaTO = getItem(position);

        AQuery aq = new AQuery(convertView);
        aq.id(R.id.textview_beneficiario_nome).text(grupoFamiliaTO.getNome());
        aq.id(R.id.textview_beneficiario_matricula).text(grupoFamiliaTO.getMatricula());

        RadioButton radio = convertView.findViewById(R.id.radio_beneficiario);
        // The click listener is replaced on each bind, so a recycled row reports the item it shows
        // now, not an earlier one.
        radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (beneficiarioSelectListener != null) {
                    beneficiarioSelectListener.onClick(grupoFamiliaTO);
                }
            }
        });
        // Rows are matched by matrícula, so the selected object need not be the same instance as
        // the list item. TextUtils.equals counts two null matrículas as equal. A null selection
        // leaves every radio unchecked.
        radio.setChecked(grupoFamiliaTOSelecionado != null
                && TextUtils.equals(grupoFamiliaTOSelecionado.getMatricula(), grupoFamiliaTO.getMatricula()));

        // The last row hides its divider.
        if (position == getCount() - 1) {
            // INVISIBLE rather than GONE keeps the last row's layout the same size as the others.
            aq.id(R.id.divider_beneficiario).invisible();
        } else {
            // Set back explicitly because a recycled view that was the last row arrives with its
            // divider hidden.
            aq.id(R.id.divider_beneficiario).visible();
        }
        return convertView;
    }

    public void setGrupoFamiliaTOSelecionado(GrupoFamiliaTO grupoFamiliaTOSelecionado) {
        this.grupoFamiliaTOSelecionado = grupoFamiliaTOSelecionado;
    }

    public GrupoFamiliaTO getGrupoFamiliaTOSelecionado() {
        return grupoFamiliaTOSelecionado;
    }

    public void setBeneficiarioSelectListener(BeneficiarioSelectListener beneficiarioSelectListener) {
        this.beneficiarioSelectListener = beneficiarioSelectListener;
    }
}
