/*
 * Jackson holder for an authorization's beneficiary: nome and chave are read from keys of the same
 * names, other keys are ignored, and missing ones stay null.
 */
package br.com.lannevio.saobernardo.autorizacao.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Beneficiary of an authorization; chave is the card number (matrícula).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BeneficiarioTO implements Serializable {

    private String nome;
    private String chave;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getChave() {
        return chave;
    }

    public void setChave(String chave) {
        this.chave = chave;
    }
}
