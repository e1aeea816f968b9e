/*
 * Holds a bucket name, a region, a key pair and pool identifiers. Jackson fills them from the
 * bucket_s3 object of the ConfiguracaoTO JSON, and ConfiguracaoTO parcels the object as a
 * Serializable. Unknown JSON properties are skipped, so extra server fields do not fail parsing.
 */
package br.com.lannevio.saobernardo.autorizacao.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BucketS3TO implements Serializable {

    private String nome;
    @JsonProperty(value = "access_key")
    private String accessKey;
    /**
     * Jackson matches these annotated names exactly, letter case included by default, so a field
     * stays null when the server sends another spelling.
     */
    @JsonProperty(value = "Secret_key")
    private String secretKey;
    private String regiao;
    @JsonProperty(value = "pool_id")
    private String poolId;
    @JsonProperty(value = "pool_regiao_id")
    private String poolRegionId;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getRegiao() {
        return regiao;
    }

    public void setRegiao(String regiao) {
        this.regiao = regiao;
    }

    public String getPoolId() {
        return poolId;
    }

    public void setPoolId(String poolId) {
        this.poolId = poolId;
    }

    public String getPoolRegionId() {
        return poolRegionId;
    }

    public void setPoolRegionId(String poolRegionId) {
        this.poolRegionId = poolRegionId;
    }
}
