/*
 * Carries one family-group member between screens either as Parcelable or Serializable. The Parcel
 * constructor and writeToParcel read and write the same fields in the same order, dates as a long
 * with -1 for null and booleans as one byte each; any field added to one must be added to the
 * other at the same place. getLoginTO parses the stored JSON entry on each call with the shared
 * mapper of ProcessoConfiguracao and never returns null.
 */
package br.com.lannevio.to;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.util.LogHelper;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

/**
 * A member of the logged user's family group, as the login reply lists it. jsonRetornoLogin keeps
 * the member's whole entry of that reply.
 */
public class GrupoFamiliaTO implements Parcelable, Serializable {

    private String empresa;
    private String matricula;
    private String plano;
    private String nome;
    private String telefone;
    private String motivoBloqueio;
    private String email;
    private String imagemCartao;
    private String imagemCartaoVerso;
    private String segmentoConvenio;
    private String abrangenciaConvenio;
    private String acomodacaoConvenio;
    private String nrViaCarteirinha;
    private Date dtNascimento;
    private Date dtValidadeCarteirinha;
    private boolean bloqueado;
    private boolean titular;
    private String jsonRetornoLogin;

    public GrupoFamiliaTO() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a Parcel has no field names, so any
     * mismatch shifts every later value.
     */
    protected GrupoFamiliaTO(Parcel in) {
        empresa = in.readString();
        matricula = in.readString();
        plano = in.readString();
        nome = in.readString();
        telefone = in.readString();
        motivoBloqueio = in.readString();
        email = in.readString();
        imagemCartao = in.readString();
        imagemCartaoVerso = in.readString();
        segmentoConvenio = in.readString();
        abrangenciaConvenio = in.readString();
        acomodacaoConvenio = in.readString();
        nrViaCarteirinha = in.readString();
        // Each date takes one long from the parcel, decoded by lerData.
        dtNascimento = lerData(in);
        dtValidadeCarteirinha = lerData(in);
        // Any non-zero byte reads as true, matching the 1 or 0 that writeToParcel writes.
        bloqueado = in.readByte() != 0;
        titular = in.readByte() != 0;
        jsonRetornoLogin = in.readString();
    }

    /**
     * The login keys of this member, read from the stored reply entry. Empty when there is none.
     */
    public LoginTO getLoginTO() {
        // Parses the stored JSON again on each call; a null entry or a parse error (which is
        // logged) both give an empty LoginTO whose getters return null, so callers need no null
        // check on the object itself.
        if (jsonRetornoLogin != null) {
            try {
                return ProcessoConfiguracao.mapper.readValue(jsonRetornoLogin, LoginTO.class);
            } catch (IOException e) {
                LogHelper.log(e);
            }
        }
        return new LoginTO();
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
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

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getMotivoBloqueio() {
        return motivoBloqueio;
    }

    public void setMotivoBloqueio(String motivoBloqueio) {
        this.motivoBloqueio = motivoBloqueio;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImagemCartao() {
        return imagemCartao;
    }

    public void setImagemCartao(String imagemCartao) {
        this.imagemCartao = imagemCartao;
    }

    public String getImagemCartaoVerso() {
        return imagemCartaoVerso;
    }

    public void setImagemCartaoVerso(String imagemCartaoVerso) {
        this.imagemCartaoVerso = imagemCartaoVerso;
    }

    public String getSegmentoConvenio() {
        return segmentoConvenio;
    }

    public void setSegmentoConvenio(String segmentoConvenio) {
        this.segmentoConvenio = segmentoConvenio;
    }

    public String getAbrangenciaConvenio() {
        return abrangenciaConvenio;
    }

    public void setAbrangenciaConvenio(String abrangenciaConvenio) {
        this.abrangenciaConvenio = abrangenciaConvenio;
    }

    public String getAcomodacaoConvenio() {
        return acomodacaoConvenio;
    }

    public void setAcomodacaoConvenio(String acomodacaoConvenio) {
        this.acomodacaoConvenio = acomodacaoConvenio;
    }

    public String getNrViaCarteirinha() {
        return nrViaCarteirinha;
    }

    public void setNrViaCarteirinha(String nrViaCarteirinha) {
        this.nrViaCarteirinha = nrViaCarteirinha;
    }

    public Date getDtNascimento() {
        return dtNascimento;
    }

    public void setDtNascimento(Date dtNascimento) {
        this.dtNascimento = dtNascimento;
    }

    public Date getDtValidadeCarteirinha() {
        return dtValidadeCarteirinha;
    }

    public void setDtValidadeCarteirinha(Date dtValidadeCarteirinha) {
        this.dtValidadeCarteirinha = dtValidadeCarteirinha;
    }

    public boolean isBloqueado() {
        return bloqueado;
    }

    public void setBloqueado(boolean bloqueado) {
        this.bloqueado = bloqueado;
    }

    public boolean isTitular() {
        return titular;
    }

    public void setTitular(boolean titular) {
        this.titular = titular;
    }

    public String getJsonRetornoLogin() {
        return jsonRetornoLogin;
    }

    public void setJsonRetornoLogin(String jsonRetornoLogin) {
        this.jsonRetornoLogin = jsonRetornoLogin;
    }

    /**
     * -1 is the value writeToParcel writes for a null date; any other long becomes a Date with
     * those milliseconds since the epoch.
     */
    private static Date lerData(Parcel in) {
        long time = in.readLong();
        return time == -1 ? null : new Date(time);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(empresa);
        dest.writeString(matricula);
        dest.writeString(plano);
        dest.writeString(nome);
        dest.writeString(telefone);
        dest.writeString(motivoBloqueio);
        dest.writeString(email);
        dest.writeString(imagemCartao);
        dest.writeString(imagemCartaoVerso);
        dest.writeString(segmentoConvenio);
        dest.writeString(abrangenciaConvenio);
        dest.writeString(acomodacaoConvenio);
        dest.writeString(nrViaCarteirinha);
        // A null date is written as -1, which lerData turns back into null.
        dest.writeLong(dtNascimento == null ? -1 : dtNascimento.getTime());
        dest.writeLong(dtValidadeCarteirinha == null ? -1 : dtValidadeCarteirinha.getTime());
        // Booleans go as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (bloqueado ? 1 : 0));
        dest.writeByte((byte) (titular ? 1 : 0));
        dest.writeString(jsonRetornoLogin);
    }

    /**
     * Parcelable needs this public static CREATOR to rebuild members and arrays of members from a
     * Parcel.
     */
    public static final Creator<GrupoFamiliaTO> CREATOR = new Creator<GrupoFamiliaTO>() {
        @Override
        public GrupoFamiliaTO createFromParcel(Parcel in) {
            return new GrupoFamiliaTO(in);
        }

        @Override
        public GrupoFamiliaTO[] newArray(int size) {
            return new GrupoFamiliaTO[size];
        }
    };

    /**
     * The keys of a beneficiary entry of the login reply, named as the server names them.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LoginTO implements Serializable {

        /**
         * Jackson fills these private fields straight from the annotated keys, with no setters;
         * unknown keys of the entry are ignored.
         */
        @JsonProperty("MATRI")
        private String matri;
        @JsonProperty("LOGIN")
        private String login;
        @JsonProperty("ID_SISTEMA_INTERNO")
        private String idSistemaInterno;

        public String getMATRI() {
            return matri;
        }

        public String getLOGIN() {
            return login;
        }

        public String getID_SISTEMA_INTERNO() {
            return idSistemaInterno;
        }
    }
}
