package br.com.lannevio.saobernardo.autorizacao.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Tipo de serviço (guia) de uma autorização. Only Serializable: it goes to putExtra without a
 * cast. equals and hashCode use id alone, so new TipoServicoTO(id) finds the full entry with
 * List.indexOf.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TipoServicoTO implements Serializable {

    private int id;
    private String descricao;

    public TipoServicoTO() {
    }

    public TipoServicoTO(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TipoServicoTO)) {
            return false;
        }
        return ((TipoServicoTO) obj).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
