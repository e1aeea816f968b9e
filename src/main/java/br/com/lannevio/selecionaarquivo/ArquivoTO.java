package br.com.lannevio.selecionaarquivo;

import java.io.Serializable;

/**
 * A file chosen for upload: the local path (or a remote URL when it only shows an attachment),
 * its extension, its size and, once uploaded, the S3 key it was stored under (nomeEnviado).
 */
public class ArquivoTO implements Serializable {

    private String filePath;
    private String extensao;
    /** Size in bytes as text for local files; the server's text for remote ones. */
    private String tamanho;
    /** S3 object key; null until the upload succeeds. */
    private String nomeEnviado;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getExtensao() {
        return extensao;
    }

    public void setExtensao(String extensao) {
        this.extensao = extensao;
    }

    public String getTamanho() {
        return tamanho;
    }

    public void setTamanho(String tamanho) {
        this.tamanho = tamanho;
    }

    public String getNomeEnviado() {
        return nomeEnviado;
    }

    public void setNomeEnviado(String nomeEnviado) {
        this.nomeEnviado = nomeEnviado;
    }
}
