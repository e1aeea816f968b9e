/*
 * Generic envelope that Jackson fills from a reply: a status flag, a data list of T, critiques of
 * C and the reply date. Unknown JSON fields are ignored instead of failing. A missing field keeps
 * its default, so status stays false and the lists stay null.
 */
package br.com.lannevio.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The envelope of every server reply: {"status": .., "data": [T..], "criticaList": [C..],
 * "dtRetorno": ".."}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RetornoListaComCriticaGenericWS<T, C> implements Serializable {

    private boolean status;
    private List<T> data;
    private List<C> criticaList;
    /**
     * DateDeserializer turns both the text formats and epoch numbers into a Date.
     */
    @JsonDeserialize(using = DateDeserializer.class)
    private Date dtRetorno;

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public List<C> getCriticaList() {
        return criticaList;
    }

    public void setCriticaList(List<C> criticaList) {
        this.criticaList = criticaList;
    }

    public Date getDtRetorno() {
        return dtRetorno;
    }

    public void setDtRetorno(Date dtRetorno) {
        this.dtRetorno = dtRetorno;
    }
}
