package br.com.lannevio.selecionaarquivo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Settings of SendActivity, passed under SendActivity.PARAM: where to upload (Cognito identity
 * pool and S3 bucket), the texts to show, whether at least one file is required, and the files
 * already chosen. pacote (the application id) is the first folder of every uploaded key.
 */
public class SendArquivoConfig implements Serializable {

    private final String pacote;
    private String identityPoolId;
    private String poolRegion;
    private String bucketName;
    private String regionName;
    private String warningText;
    private String emptyText;
    private boolean obrigatorio;
    private ArrayList<ArquivoTO> arquivosIniciais = new ArrayList<>();

    public SendArquivoConfig(String pacote) {
        this.pacote = pacote;
    }

    public String getPacote() {
        return pacote;
    }

    public String getIdentityPoolId() {
        return identityPoolId;
    }

    public void setIdentityPoolId(String identityPoolId) {
        this.identityPoolId = identityPoolId;
    }

    public String getPoolRegion() {
        return poolRegion;
    }

    public void setPoolRegion(String poolRegion) {
        this.poolRegion = poolRegion;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getWarningText() {
        return warningText;
    }

    public void setWarningText(String warningText) {
        this.warningText = warningText;
    }

    public String getEmptyText() {
        return emptyText;
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    public boolean isObrigatorio() {
        return obrigatorio;
    }

    public void setObrigatorio(boolean obrigatorio) {
        this.obrigatorio = obrigatorio;
    }

    public ArrayList<ArquivoTO> getArquivosIniciais() {
        return arquivosIniciais;
    }

    /** null counts as no file. */
    public void setArquivosIniciais(ArrayList<ArquivoTO> arquivosIniciais) {
        this.arquivosIniciais = arquivosIniciais != null ? arquivosIniciais : new ArrayList<ArquivoTO>();
    }
}
