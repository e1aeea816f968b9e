/*
 * Jackson data holder for one attachment: the JSON keys descricao_do_anexo, tipo_arquivo and
 * url_publica fill descricao, tipo and url, and unknown keys are skipped. Being Serializable, it
 * can travel in intent extras and bundles.
 */
package br.com.lannevio.saobernardo.autorizacao.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * File attached to an authorization, with the same keys as the pendency attachments.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnexoTO implements Serializable {

    @JsonProperty("descricao_do_anexo")
    private String descricao;
    @JsonProperty("tipo_arquivo")
    private String tipo;
    /**
     * A key absent from the JSON leaves its field null; nothing here fills a default.
     */
    @JsonProperty("url_publica")
    private String url;

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
