/*
 * Carries one authorization request as Jackson parses it from JSON, and passes it between Android
 * components as a Parcelable. Jackson fills the fields through the annotated JSON names or the
 * plain property names. The Parcel constructor and writeToParcel then copy those same fields in
 * one fixed order. BeneficiarioTO and SolicitanteTO travel as Serializable, while the pendencias,
 * anexos and servicos lists travel through writeList and readList.
 */
package br.com.lannevio.saobernardo.autorizacao.to;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.lannevio.util.DateDeserializer;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AutorizacaoTO implements Serializable, Parcelable, AutorizacaoDetalheItem {

    public static final String PARAM = "AutorizacaoTO";
    public static final String TITLE_PARAM = "AutorizacaoActivityTitle";

    private String id;
    /**
     * Mapped from id_status into a primitive int, so a status absent from the JSON stays 0.
     */
    @JsonProperty("id_status")
    private int status;
    /**
     * Has no annotation, so Jackson binds it under the plain property name descricaoStatus.
     */
    private String descricaoStatus;
    @JsonProperty("id_tipo_servico")
    private int tipoServico;
    /**
     * The four dates are set only from JSON through DateDeserializer. writeToParcel writes them as
     * Serializable, so a copy rebuilt by CREATOR keeps them.
     */
    @JsonProperty("data_solicitacao")
    @JsonDeserialize(using = DateDeserializer.class)
    private Date dataSolicitacao;
    @JsonProperty("data_vencimento")
    @JsonDeserialize(using = DateDeserializer.class)
    private Date dataVencimento;
    @JsonProperty("data_realizacao")
    @JsonDeserialize(using = DateDeserializer.class)
    private Date dataRealizacao;
    @JsonProperty("data_ultima_atualizacao")
    @JsonDeserialize(using = DateDeserializer.class)
    private Date dataAtualizacao;
    private String senha;
    private String observacao;
    private BeneficiarioTO beneficiario;
    private SolicitanteTO solicitante;
    /**
     * The three lists start empty, so the getters return a non-null list on a new object unless a
     * setter or the JSON replaces it. The Parcel constructor also needs a list here to read into.
     */
    private List<PendenciaTO> pendencias = new ArrayList<>();
    @JsonProperty("arquivos_anexos")
    private List<AnexoTO> anexos = new ArrayList<>();
    @JsonProperty("servicos_solicitados")
    private List<ServicoTO> servicos = new ArrayList<>();

    public AutorizacaoTO(){
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them; a field added on one
     * side only shifts every later read. Field initializers run before this body, so the three
     * lists are empty when readList appends into them.
     */
    protected AutorizacaoTO(Parcel in) {
        id = in.readString();
        status = in.readInt();
        descricaoStatus = in.readString();
        tipoServico = in.readInt();
        dataSolicitacao = (Date) in.readSerializable();
        dataVencimento = (Date) in.readSerializable();
        dataRealizacao = (Date) in.readSerializable();
        dataAtualizacao = (Date) in.readSerializable();
        senha = in.readString();
        observacao = in.readString();
        // These casts match the writeSerializable calls, which compile only because BeneficiarioTO
        // and SolicitanteTO are Serializable.
        beneficiario = (BeneficiarioTO) in.readSerializable();
        solicitante = (SolicitanteTO) in.readSerializable();
        in.readList(pendencias, null);
        in.readList(anexos, null);
        in.readList(servicos, null);
    }

    /**
     * Lets the platform rebuild instances from a Parcel by delegating to the protected
     * constructor; newArray just allocates a typed array of the given size.
     */
    public static final Creator<AutorizacaoTO> CREATOR = new Creator<AutorizacaoTO>() {
        @Override
        public AutorizacaoTO createFromParcel(Parcel in) {
            return new AutorizacaoTO(in);
        }

        @Override
        public AutorizacaoTO[] newArray(int size) {
            return new AutorizacaoTO[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTipoServico() {
        return tipoServico;
    }

    public void setTipoServico(int tipoServico) {
        this.tipoServico = tipoServico;
    }

    public Date getDataSolicitacao() {
        return dataSolicitacao;
    }

    public void setDataSolicitacao(Date dataSolicitacao) {
        this.dataSolicitacao = dataSolicitacao;
    }

    public Date getDataVencimento() {
        return dataVencimento;
    }

    public void setDataVencimento(Date dataVencimento) {
        this.dataVencimento = dataVencimento;
    }

    public Date getDataRealizacao() {
        return dataRealizacao;
    }

    public void setDataRealizacao(Date dataRealizacao) {
        this.dataRealizacao = dataRealizacao;
    }

    public Date getDataAtualizacao() {
        return dataAtualizacao;
    }

    public void setDataAtualizacao(Date dataAtualizacao) {
        this.dataAtualizacao = dataAtualizacao;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public BeneficiarioTO getBeneficiario() {
        return beneficiario;
    }

    public void setBeneficiario(BeneficiarioTO beneficiario) {
        this.beneficiario = beneficiario;
    }

    public SolicitanteTO getSolicitante() {
        return solicitante;
    }

    public void setSolicitante(SolicitanteTO solicitante) {
        this.solicitante = solicitante;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this object and what
     * writeToParcel later sends.
     */
    public List<PendenciaTO> getPendencias() {
        return pendencias;
    }

    public void setPendencias(List<PendenciaTO> pendencias) {
        this.pendencias = pendencias;
    }

    public List<AnexoTO> getAnexos() {
        return anexos;
    }

    public void setAnexos(List<AnexoTO> anexos) {
        this.anexos = anexos;
    }

    public List<ServicoTO> getServicos() {
        return servicos;
    }

    public void setServicos(List<ServicoTO> servicos) {
        this.servicos = servicos;
    }

    public String getDescricaoStatus() {
        return descricaoStatus;
    }

    public void setDescricaoStatus(String descricaoStatus) {
        this.descricaoStatus = descricaoStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the Parcel layout that the constructor reads back: id,
        // status, descricaoStatus, tipoServico, the four dates, senha, observacao, the two nested
        // objects, then the three lists.
        dest.writeString(id);
        dest.writeInt(status);
        dest.writeString(descricaoStatus);
        dest.writeInt(tipoServico);
        dest.writeSerializable(dataSolicitacao);
        dest.writeSerializable(dataVencimento);
        dest.writeSerializable(dataRealizacao);
        dest.writeSerializable(dataAtualizacao);
        dest.writeString(senha);
        dest.writeString(observacao);
        dest.writeSerializable(beneficiario);
        dest.writeSerializable(solicitante);
        dest.writeList(pendencias);
        dest.writeList(anexos);
        dest.writeList(servicos);
    }

    /**
     * Always null, since an authorization gives no header text of its own.
     */
    @Override
    public String getCabecalho() {
        return null;
    }
}
