package br.com.lannevio.carrossel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Item do carrossel da tela inicial: imagem, funcionalidade que o toque abre e título.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarrosselTO implements Serializable {

    private String imagem;
    private int funcionalidade;
    private String titulo;

    public String getImagem() {
        return imagem;
    }

    public int getFuncionalidade() {
        return funcionalidade;
    }

    public String getTitulo() {
        return titulo;
    }
}
