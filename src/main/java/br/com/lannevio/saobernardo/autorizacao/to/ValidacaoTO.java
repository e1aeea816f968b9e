/*
 * Jackson holder with one string, mensagem, read from the key of the same name; any other key in
 * the object is ignored.
 */
package br.com.lannevio.saobernardo.autorizacao.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Message shown when a required attachment is missing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ValidacaoTO implements Serializable {

    private String mensagem;

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }
}
