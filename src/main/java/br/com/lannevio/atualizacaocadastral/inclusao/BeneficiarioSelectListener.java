package br.com.lannevio.atualizacaocadastral.inclusao;

import br.com.lannevio.to.GrupoFamiliaTO;

/**
 * Called when a family member is picked in BeneficiarioAdapter.
 */
public interface BeneficiarioSelectListener {
    void onClick(GrupoFamiliaTO grupoFamiliaTO);
}
