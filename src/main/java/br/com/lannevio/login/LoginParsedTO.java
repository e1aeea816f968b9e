/*
 * Plain holder with getters and setters and no logic. The collections start empty, so a reply
 * without family members, cards or permissions reads as empty rather than null, unless a setter
 * replaces them with null.
 */
package br.com.lannevio.login;

import br.com.lannevio.to.CarteirinhaLayoutTO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.to.UsuarioTO;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A login reply turned into the app's objects: the logged user, the family group, the card
 * layouts and the permission of each feature (FuncionalidadeTP codigo -> allowed).
 */
public class LoginParsedTO implements Serializable {

    /**
     * Stays null until a parser sets it.
     */
    private UsuarioTO usuarioLogado;
    /**
     * Mutable list; a caller can add to the returned list directly as well as replace it through
     * the setter.
     */
    private List<GrupoFamiliaTO> grupoList = new ArrayList<>();
    /**
     * ProcessoLogin.getLayoutCarteirinha walks this list and fills each entry in place with its
     * layout.
     */
    private List<CarteirinhaLayoutTO> carteirinhaLayoutTOList = new ArrayList<>();
    /**
     * Keyed by FuncionalidadeTP codigo. A codigo with no entry has no stored value here, and how
     * that case is treated is up to the code that reads the map.
     */
    private Map<Integer, Boolean> permissoes = new HashMap<>();
    /**
     * Both flags default to false when the reply does not set them.
     */
    private boolean primeiroAcesso;
    private boolean precisaAlterarSenha;
    /**
     * Holds the raw JSON node as received; nothing here parses it into typed fields.
     */
    private JsonNode infoMosia;

    public UsuarioTO getUsuarioLogado() {
        return usuarioLogado;
    }

    public void setUsuarioLogado(UsuarioTO usuarioLogado) {
        this.usuarioLogado = usuarioLogado;
    }

    public List<GrupoFamiliaTO> getGrupoList() {
        return grupoList;
    }

    public void setGrupoList(List<GrupoFamiliaTO> grupoList) {
        this.grupoList = grupoList;
    }

    public List<CarteirinhaLayoutTO> getCarteirinhaLayoutTOList() {
        return carteirinhaLayoutTOList;
    }

    public void setCarteirinhaLayoutTOList(List<CarteirinhaLayoutTO> carteirinhaLayoutTOList) {
        this.carteirinhaLayoutTOList = carteirinhaLayoutTOList;
    }

    public Map<Integer, Boolean> getPermissoes() {
        return permissoes;
    }

    public void setPermissoes(Map<Integer, Boolean> permissoes) {
        this.permissoes = permissoes;
    }

    public boolean isPrimeiroAcesso() {
        return primeiroAcesso;
    }

    public void setPrimeiroAcesso(boolean primeiroAcesso) {
        this.primeiroAcesso = primeiroAcesso;
    }

    public boolean isPrecisaAlterarSenha() {
        return precisaAlterarSenha;
    }

    public void setPrecisaAlterarSenha(boolean precisaAlterarSenha) {
        this.precisaAlterarSenha = precisaAlterarSenha;
    }

    public JsonNode getInfoMosia() {
        return infoMosia;
    }

    public void setInfoMosia(JsonNode infoMosia) {
        this.infoMosia = infoMosia;
    }
}
