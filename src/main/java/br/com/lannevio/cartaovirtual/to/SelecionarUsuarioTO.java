/*
 * Carries a beneficiário's nome and matrícula as a Parcelable, which lets it travel in a Bundle
 * such as TokenFragment's arguments. writeToParcel and the parcel constructor must handle the
 * fields in the same order, nome then matrícula, or the values come back swapped.
 */
package br.com.lannevio.cartaovirtual.to;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Beneficiário escolhido para o cartão virtual (e o token).
 */
public class SelecionarUsuarioTO implements Parcelable {

    private String nome;
    private String matricula;

    public SelecionarUsuarioTO(String nome, String matricula) {
        this.nome = nome;
        this.matricula = matricula;
    }

    /**
     * Reads in the order writeToParcel wrote. A null written by writeString comes back as null.
     */
    protected SelecionarUsuarioTO(Parcel in) {
        nome = in.readString();
        matricula = in.readString();
    }

    public String getNome() {
        return nome;
    }

    public String getMatricula() {
        return matricula;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nome);
        dest.writeString(matricula);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<SelecionarUsuarioTO> CREATOR = new Creator<SelecionarUsuarioTO>() {
        @Override
        public SelecionarUsuarioTO createFromParcel(Parcel in) {
            return new SelecionarUsuarioTO(in);
        }

        @Override
        public SelecionarUsuarioTO[] newArray(int size) {
            return new SelecionarUsuarioTO[size];
        }
    };
}
