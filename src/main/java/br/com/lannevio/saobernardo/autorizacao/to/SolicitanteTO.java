/*
 * Jackson holder for the requester: nome and crm are read from keys of the same names, and other
 * keys are ignored.
 */
package br.com.lannevio.saobernardo.autorizacao.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Professional who requested the authorization. crm may be null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SolicitanteTO implements Serializable {

    private String nome;
    private String crm;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCrm() {
        return crm;
    }

    public void setCrm(String crm) {
        this.crm = crm;
    }
}
