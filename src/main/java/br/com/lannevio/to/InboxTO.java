/*
 * Describes one inbox message, either as the app stores it or as the built welcome message.
 * fillBoasVindas fills a fresh object locally, using a codigo the server never sends, so that
 * message can be told apart from those that came from the server.
 */
package br.com.lannevio.to;

import br.com.lannevio.common.FuncionalidadeTP;

import java.io.Serializable;
import java.util.Date;

/**
 * A message of the inbox.
 */
public class InboxTO implements Serializable {

    /** Codigo of the welcome message, which the server never sends. */
    public static final String CODIGO_BOAS_VINDAS = "-1";

    private String codigo;
    private String mensagem;
    private Date dtEnvio;
    /** EnvioInboxTP ordinal. */
    private int tipoEnvio;
    private String idFuncionalidade;
    private boolean lida;

    /**
     * Fills this as the welcome message: sent now, to the inbox itself.
     */
    public void fillBoasVindas(String mensagem) {
        // The reserved codigo "-1" marks this message as the local welcome one rather than a
        // server message.
        this.codigo = CODIGO_BOAS_VINDAS;
        this.mensagem = mensagem;
        this.dtEnvio = new Date();
        // The target is the inbox's FuncionalidadeTP code as text; the message is marked unread.
        this.idFuncionalidade = String.valueOf(FuncionalidadeTP.INBOX.getCodigo());
        this.lida = false;
    }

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

    public Date getDtEnvio() {
        return dtEnvio;
    }

    public void setDtEnvio(Date dtEnvio) {
        this.dtEnvio = dtEnvio;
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

    public boolean isLida() {
        return lida;
    }

    public void setLida(boolean lida) {
        this.lida = lida;
    }
}
