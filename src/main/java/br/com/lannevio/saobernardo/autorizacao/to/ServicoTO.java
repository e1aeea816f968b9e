/*
 * Jackson holder for one requested service: the quantities and release date come from renamed
 * snake_case keys, descricao and procedimento match by name, and unknown keys are ignored. The
 * release date goes through DateDeserializer rather than Jackson's default date handling.
 * getCabecalho gives the same constant for every service.
 */
package br.com.lannevio.saobernardo.autorizacao.to;

import br.com.lannevio.util.DateDeserializer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.Date;

/**
 * Service requested in an authorization. In the detail list it sits under the "SERVIÇOS
 * SOLICITADOS" section.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServicoTO implements Serializable, AutorizacaoDetalheItem {

    public static final String CABECALHO = "SERVIÇOS SOLICITADOS";

    private String descricao;
    private String procedimento;
    /**
     * Primitive int, so a missing qtd_solicitada reads as 0.
     */
    @JsonProperty("qtd_solicitada")
    private int qtdSolicitada;
    /**
     * Likewise 0 when qtd_autorizada is absent, which cannot be told apart from an explicit 0.
     */
    @JsonProperty("qtd_autorizada")
    private int qtdAutorizada;
    /**
     * The text of data_liberacao is turned into a Date by DateDeserializer; the accepted format is
     * defined there.
     */
    @JsonProperty("data_liberacao")
    @JsonDeserialize(using = DateDeserializer.class)
    private Date dtLiberacao;

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getProcedimento() {
        return procedimento;
    }

    public void setProcedimento(String procedimento) {
        this.procedimento = procedimento;
    }

    public int getQtdSolicitada() {
        return qtdSolicitada;
    }

    public void setQtdSolicitada(int qtdSolicitada) {
        this.qtdSolicitada = qtdSolicitada;
    }

    public int getQtdAutorizada() {
        return qtdAutorizada;
    }

    public void setQtdAutorizada(int qtdAutorizada) {
        this.qtdAutorizada = qtdAutorizada;
    }

    public Date getDtLiberacao() {
        return dtLiberacao;
    }

    public void setDtLiberacao(Date dtLiberacao) {
        this.dtLiberacao = dtLiberacao;
    }

    /**
     * A constant per class, so grouping items by heading also groups them by type.
     */
    @Override
    public String getCabecalho() {
        return CABECALHO;
    }
}
