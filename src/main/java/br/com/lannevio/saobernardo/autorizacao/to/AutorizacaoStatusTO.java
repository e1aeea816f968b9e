/*
 * Serializable value object for an authorization status: a numeric id, a description, color text
 * and three boolean flags, all read and written through plain getters and setters. Identity rests
 * on id alone. equals and hashCode ignore every other field, so two instances with the same id
 * match in collections even when their descriptions or flags differ.
 */
package br.com.lannevio.saobernardo.autorizacao.to;

import java.io.Serializable;

public class AutorizacaoStatusTO implements Serializable{

    public static final String PARAM = "AutorizacaoStatusTO";
    public static final String PARAM_PENDENCIA = "PARAM_PENDENCIA";

    private Integer id;
    private String descricao;
    private String cor;
    private boolean inclui;
    private boolean edita;
    private boolean exclui;

    public AutorizacaoStatusTO(){

    }

    /**
     * Builds a status that carries just an id, which is enough for equals to match it against
     * fully filled statuses.
     */
    public AutorizacaoStatusTO(Integer id){
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getCor() {
        return cor;
    }

    public void setCor(String cor) {
        this.cor = cor;
    }

    public boolean isInclui() {
        return inclui;
    }

    public void setInclui(boolean inclui) {
        this.inclui = inclui;
    }

    public boolean isEdita() {
        return edita;
    }

    public void setEdita(boolean edita) {
        this.edita = edita;
    }

    public boolean isExclui() {
        return exclui;
    }

    public void setExclui(boolean exclui) {
        this.exclui = exclui;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // isAssignableFrom accepts subclasses of AutorizacaoStatusTO as well as the class itself.
        if (!AutorizacaoStatusTO.class.isAssignableFrom(obj.getClass())) {
            return false;
        }
        final AutorizacaoStatusTO other = (AutorizacaoStatusTO) obj;
        if (other.id == null) {
            return false;
        }
        return other.id.equals(this.id);
    }

    @Override
    public int hashCode() {
        // Hashes only id, in step with equals; a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

}
