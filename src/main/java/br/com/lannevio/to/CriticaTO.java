/*
 * Holds one server message text, given to HasDescription users by getDescricao; Jackson builds it
 * through the no-argument constructor and setter, ignoring unknown JSON fields.
 */
package br.com.lannevio.to;

import br.com.lannevio.util.HasDescription;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A critique (validation message) sent by the server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CriticaTO implements HasDescription, Serializable {

    private String descricao;

    public CriticaTO() {
    }

    public CriticaTO(String descricao) {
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
