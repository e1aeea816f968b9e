package br.com.lannevio.to;

import java.io.Serializable;

/**
 * A place of the accredited network shown on the map.
 */
public class RedeTO implements Serializable {

    private String id;
    private String nome;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }
}
