/*
 * Holds the logged user's profile and credentials as plain fields, each with one getter and one
 * setter. There is no logic or validation, so every value, null included, is stored exactly as
 * given. Being Serializable, the whole object can be handed between components.
 */
package br.com.lannevio.to;

import java.io.Serializable;
import java.util.Date;

/**
 * The logged user.
 */
public class UsuarioTO implements Serializable {

    private String nome;
    private String matricula;
    private String plano;
    private String idPlano;
    private String empresa;
    private String login;
    private String senha;
    /**
     * The same Date instance is stored and returned without a copy, so a caller that changes it
     * changes the user's date too.
     */
    private Date dtUltimaValidacao;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getMatricula() {
        return matricula;
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }

    public String getPlano() {
        return plano;
    }

    public void setPlano(String plano) {
        this.plano = plano;
    }

    public String getIdPlano() {
        return idPlano;
    }

    public void setIdPlano(String idPlano) {
        this.idPlano = idPlano;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public Date getDtUltimaValidacao() {
        return dtUltimaValidacao;
    }

    public void setDtUltimaValidacao(Date dtUltimaValidacao) {
        this.dtUltimaValidacao = dtUltimaValidacao;
    }
}
