package br.com.lannevio.to;

import br.com.lannevio.util.HasDescription;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * An alert sent by the server in the login replies.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AlertaTO implements HasDescription, Serializable {

    private String descricao;

    public AlertaTO() {
    }

    public AlertaTO(String descricao) {
        this.descricao = descricao;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
