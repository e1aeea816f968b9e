/*
 * Holds the settings for authorization requests: introduction texts, bucket details and three
 * permission flags. Jackson parses them from snake_case JSON keys, and the object is handed
 * between components as a Parcelable. writeToParcel and the Parcel constructor share one order:
 * the three flags as single bytes, then bucketS3 as a Serializable, then introducao as a nested
 * Parcelable. Introducao in turn parcels its header, its footer and a list of Topico items.
 * Unknown JSON keys are ignored at the outer and Introducao levels, while Topico carries no such
 * annotation.
 */
package br.com.lannevio.saobernardo.autorizacao.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfiguracaoTO implements Parcelable {

    public static final String PARAM = "ConfiguracaoTO";

    @JsonProperty(value = "textos_introducao")
    private Introducao introducao;
    @JsonProperty(value = "bucket_s3")
    private BucketS3TO bucketS3;
    @JsonProperty(value = "permite_solicitar")
    private boolean permiteSolicitar;

    @JsonProperty(value = "titular_solicita_para_dependentes")
    private boolean titularSolicitaParaDependentes;
    /**
     * Bound to the key as spelled in the annotation, not to the field name, so the field can be
     * renamed freely but the key must match what the server sends.
     */
    @JsonProperty(value = "conjugue_solicita_para_dependentes")
    private boolean conjugeSolicitaParaDependentes;

    public ConfiguracaoTO() {
    }

    /**
     * Reads back in the order writeToParcel writes: three flag bytes, the bucket, then the
     * introduction, with any non-zero byte taken as true. readParcelable gets Introducao's class
     * loader so that its CREATOR can be found.
     */
    protected ConfiguracaoTO(Parcel in) {
        permiteSolicitar = in.readByte() != 0;
        titularSolicitaParaDependentes = in.readByte() != 0;
        conjugeSolicitaParaDependentes = in.readByte() != 0;
        bucketS3 = (BucketS3TO) in.readSerializable();
        introducao = in.readParcelable(Introducao.class.getClassLoader());
    }

    public boolean isPermiteSolicitar() {
        return permiteSolicitar;
    }

    public void setPermiteSolicitar(boolean permiteSolicitar) {
        this.permiteSolicitar = permiteSolicitar;
    }

    public boolean isTitularSolicitaParaDependentes() {
        return titularSolicitaParaDependentes;
    }

    public void setTitularSolicitaParaDependentes(boolean titularSolicitaParaDependentes) {
        this.titularSolicitaParaDependentes = titularSolicitaParaDependentes;
    }

    public boolean isConjugeSolicitaParaDependentes() {
        return conjugeSolicitaParaDependentes;
    }

    public void setConjugeSolicitaParaDependentes(boolean conjugeSolicitaParaDependentes) {
        this.conjugeSolicitaParaDependentes = conjugeSolicitaParaDependentes;
    }

    /**
     * Rebuilds instances through the protected Parcel constructor for the platform's Parcelable
     * mechanism.
     */
    public static final Creator<ConfiguracaoTO> CREATOR = new Creator<ConfiguracaoTO>() {
        @Override
        public ConfiguracaoTO createFromParcel(Parcel in) {
            return new ConfiguracaoTO(in);
        }

        @Override
        public ConfiguracaoTO[] newArray(int size) {
            return new ConfiguracaoTO[size];
        }
    };


    public BucketS3TO getBucketS3() {
        return bucketS3;
    }

    public void setBucketS3(BucketS3TO bucketS3) {
        this.bucketS3 = bucketS3;
    }

    public Introducao getIntroducao() {
        return introducao;
    }

    public void setIntroducao(Introducao introducao) {
        this.introducao = introducao;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as 1 or 0 bytes, which the constructor decodes with != 0.
        dest.writeByte((byte) (permiteSolicitar ? 1 : 0));
        dest.writeByte((byte) (titularSolicitaParaDependentes ? 1 : 0));
        dest.writeByte((byte) (conjugeSolicitaParaDependentes ? 1 : 0));
        // A null bucket is written as null and comes back as null from readSerializable.
        dest.writeSerializable(bucketS3);
        // The PARCELABLE_WRITE_RETURN_VALUE flag is handed to Introducao.writeToParcel, which does
        // not read it.
        dest.writeParcelable(introducao, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Introducao implements Parcelable {

        @JsonProperty(value = "texto_cabecalho")
        private String cabecalho;
        @JsonProperty(value = "texto_rodape")
        private String rodape;
        /**
         * Starts empty, so the Parcel constructor's readList has a list to append into and
         * getTopicos is non-null on a new object.
         */
        private List<Topico> topicos = new ArrayList<>();

        public Introducao() {
        }

        public String getCabecalho() {
            return cabecalho;
        }

        public void setCabecalho(String cabecalho) {
            this.cabecalho = cabecalho;
        }

        public String getRodape() {
            return rodape;
        }

        public void setRodape(String rodape) {
            this.rodape = rodape;
        }

        public List<Topico> getTopicos() {
            return topicos;
        }

        public void setTopicos(List<Topico> topicos) {
            this.topicos = topicos;
        }

        /**
         * Mirrors writeToParcel: the header string, the footer string, then the topic list.
         */
        protected Introducao(Parcel in) {
            cabecalho = in.readString();
            rodape = in.readString();
            in.readList(topicos, null);
        }

        public static final Creator<Introducao> CREATOR = new Creator<Introducao>() {
            @Override
            public Introducao createFromParcel(Parcel in) {
                return new Introducao(in);
            }

            @Override
            public Introducao[] newArray(int size) {
                return new Introducao[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(cabecalho);
            dest.writeString(rodape);
            dest.writeList(topicos);
        }
    }

    /**
     * One introduction topic, with an ordem number and its text; it is Serializable so it can sit
     * in the list that Introducao parcels with writeList.
     */
    public static class Topico implements Serializable {

        private int ordem;
        private String texto;

        public int getOrdem() {
            return ordem;
        }

        public void setOrdem(int ordem) {
            this.ordem = ordem;
        }

        public String getTexto() {
            return texto;
        }

        public void setTexto(String texto) {
            this.texto = texto;
        }
    }
}
