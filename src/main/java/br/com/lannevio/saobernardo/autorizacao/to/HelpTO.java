/*
 * Jackson holder of a titulo and texto pair, both read from JSON keys of the same names; unknown
 * keys are ignored and missing ones stay null.
 */
package br.com.lannevio.saobernardo.autorizacao.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Help text of a required document.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HelpTO implements Serializable {

    private String titulo;
    private String texto;

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }
}
