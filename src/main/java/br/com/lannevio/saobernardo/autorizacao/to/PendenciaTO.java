/*
 * Jackson holder for one pendency: the renamed keys id_pendencia, id_status, exige_observacao and
 * exige_anexo fill their fields, titulo and validacao match by name, and unknown keys are dropped.
 * As an AutorizacaoDetalheItem it reports the same section heading for every instance.
 */
package br.com.lannevio.saobernardo.autorizacao.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Pendency of an authorization. Only Serializable, so putExtra takes it without a cast. In the
 * detail list it sits under the "HISTÓRICO DE PENDÊNCIAS" section.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PendenciaTO implements Serializable, AutorizacaoDetalheItem {

    /**
     * Returned by getCabecalho, so every pendency lands in one section.
     */
    public static final String CABECALHO = "HISTÓRICO DE PENDÊNCIAS";

    @JsonProperty("id_pendencia")
    private String id;
    private String titulo;
    /**
     * Kept as the raw int code; a missing key leaves 0.
     */
    @JsonProperty("id_status")
    private int status;
    /**
     * Primitive booleans, so an absent key reads as false.
     */
    @JsonProperty("exige_observacao")
    private boolean exigeObservacao;
    @JsonProperty("exige_anexo")
    private boolean exigeAnexo;
    /**
     * Nested object read from the "validacao" key; null when the key is absent.
     */
    private ValidacaoTO validacao;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isExigeObservacao() {
        return exigeObservacao;
    }

    public void setExigeObservacao(boolean exigeObservacao) {
        this.exigeObservacao = exigeObservacao;
    }

    public boolean isExigeAnexo() {
        return exigeAnexo;
    }

    public void setExigeAnexo(boolean exigeAnexo) {
        this.exigeAnexo = exigeAnexo;
    }

    public ValidacaoTO getValidacao() {
        return validacao;
    }

    public void setValidacao(ValidacaoTO validacao) {
        this.validacao = validacao;
    }

    @Override
    public String getCabecalho() {
        return CABECALHO;
    }
}
