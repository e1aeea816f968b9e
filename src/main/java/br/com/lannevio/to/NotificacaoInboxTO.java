/*
 * Reads the JSON of a push notification into its four fields. Jackson maps the short keys to the
 * names InboxTO uses, and unknown keys are ignored, so the same class still reads data that
 * carries more keys.
 */
package br.com.lannevio.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A push notification, in the JSON of the push data: {"alert": "..", "id": .., "tipo": ..,
 * "idf": ".."} (message, codigo, EnvioInboxTP ordinal, FuncionalidadeTP codigo).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificacaoInboxTO implements Serializable {

    /**
     * The short push keys map onto the field names InboxTO uses for the same values.
     */
    @JsonProperty("id")
    private String codigo;
    @JsonProperty("alert")
    private String mensagem;
    /**
     * An int, so a push without "tipo" leaves it at 0.
     */
    @JsonProperty("tipo")
    private int tipoEnvio;
    @JsonProperty("idf")
    private String idFuncionalidade;

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public int getTipoEnvio() {
        return tipoEnvio;
    }

    public void setTipoEnvio(int tipoEnvio) {
        this.tipoEnvio = tipoEnvio;
    }

    public String getIdFuncionalidade() {
        return idFuncionalidade;
    }

    public void setIdFuncionalidade(String idFuncionalidade) {
        this.idFuncionalidade = idFuncionalidade;
    }
}
