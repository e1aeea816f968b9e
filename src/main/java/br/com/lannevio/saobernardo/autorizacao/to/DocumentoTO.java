/*
 * Describes one document entry with its ordem, its id_documento, a title, help data and validation
 * data. Jackson parses it, and it is passed on as both a Parcelable and a Serializable. HelpTO and
 * ValidacaoTO go through the Parcel as Serializable objects. equals and hashCode rest only on
 * idDocumento, so documents match by that id whatever their ordem or title.
 */
package br.com.lannevio.saobernardo.autorizacao.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class DocumentoTO implements Parcelable, Serializable {

    public static final String PARAM = "DocumentoTO";

    private int ordem;
    @JsonProperty(value = "id_documento")
    private Integer idDocumento;
    private String titulo;
    private HelpTO help;
    private ValidacaoTO validacao;

    public DocumentoTO(){

    }

    /**
     * Reads in the same order writeToParcel writes. idDocumento goes through the Parcel as a value,
     * so a missing one stays null.
     */
    protected DocumentoTO(Parcel in) {
        ordem = in.readInt();
        idDocumento = (Integer) in.readValue(null);
        titulo = in.readString();
        help = (HelpTO) in.readSerializable();
        validacao = (ValidacaoTO) in.readSerializable();
    }

    /**
     * Rebuilds instances from a Parcel through the protected constructor.
     */
    public static final Creator<DocumentoTO> CREATOR = new Creator<DocumentoTO>() {
        @Override
        public DocumentoTO createFromParcel(Parcel in) {
            return new DocumentoTO(in);
        }

        @Override
        public DocumentoTO[] newArray(int size) {
            return new DocumentoTO[size];
        }
    };

    public int getOrdem() {
        return ordem;
    }

    public void setOrdem(int ordem) {
        this.ordem = ordem;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordem);
        // writeValue tags the value with its type, so both null and an Integer come back through
        // readValue.
        dest.writeValue(idDocumento);
        dest.writeString(titulo);
        dest.writeSerializable(help);
        dest.writeSerializable(validacao);
    }

    /**
     * id do documento no servico
     */
    public Integer getIdDocumento() {
        return idDocumento;
    }

    public void setIdDocumento(int idDocumento) {
        this.idDocumento = idDocumento;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public HelpTO getHelp() {
        return help;
    }

    public void setHelp(HelpTO help) {
        this.help = help;
    }

    public ValidacaoTO getValidacao() {
        return validacao;
    }

    public void setValidacao(ValidacaoTO validacao) {
        this.validacao = validacao;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Accepts DocumentoTO and its subclasses; any other type never compares equal.
        if (!DocumentoTO.class.isAssignableFrom(obj.getClass())) {
            return false;
        }
        final DocumentoTO other = (DocumentoTO) obj;
        if (other.idDocumento == null) {
            return false;
        }
        return other.idDocumento.equals(this.idDocumento);
    }

    @Override
    public int hashCode() {
        // Uses only idDocumento, in step with equals; a null id hashes to 0.
        return idDocumento != null ? idDocumento.hashCode() : 0;
    }
}
