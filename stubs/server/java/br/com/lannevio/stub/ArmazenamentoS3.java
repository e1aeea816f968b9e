/*
 * Stand-in for the operator's server, written for this project: the Amazon Cognito identity pool
 * and S3 bucket the attachment upload talks to (AWS Android SDK). Cognito: POST / with
 * X-Amz-Target GetId / GetCredentialsForIdentity (JSON 1.1, made-up credentials). S3 (path
 * style): PUT /bucket/key stores the bytes (aws-chunked bodies decoded), GET/HEAD serve them.
 */
package br.com.lannevio.stub;

import br.com.lannevio.stub.ServidorOperadora.Pedido;
import br.com.lannevio.stub.ServidorOperadora.Resposta;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class ArmazenamentoS3 {

    private static final String JSON_AWS = "application/x-amz-json-1.1";

    private final ServidorOperadora servidor;
    /** "bucket/key" -> the stored object, kept as the reply that serves it (bytes, type, ETag). */
    private final Map<String, Resposta> objetos = new ConcurrentHashMap<>();

    ArmazenamentoS3(ServidorOperadora servidor) {
        this.servidor = servidor;
    }

    private JsonNode bucket() {
        return servidor.dados.path("autorizacao").path("configuracao").path("bucket_s3");
    }

    /** Bytes stored under "bucket/key", or null. */
    byte[] conteudo(String caminho) {
        Resposta o = objetos.get(caminho);
        return o == null ? null : o.corpo;
    }

    Resposta cognito(Pedido p) throws Exception {
        String alvo = p.cabecalhos.getFirst("X-Amz-Target");
        JsonNode corpo = p.corpo.length == 0 ? ServidorOperadora.JSON.createObjectNode() : ServidorOperadora.JSON.readTree(p.corpo);
        String pool = bucket().path("pool_id").asText();
        if (alvo.endsWith(".GetId")) {
            String pedido = corpo.path("IdentityPoolId").asText();
            if (!pool.equals(pedido)) {
                return erroCognito("ResourceNotFoundException", "IdentityPool '" + pedido + "' not found.");
            }
            return json(ServidorOperadora.obj("IdentityId", pool.substring(0, pool.indexOf(':') + 1) + UUID.randomUUID()));
        }
        if (alvo.endsWith(".GetCredentialsForIdentity")) {
            String identidade = corpo.path("IdentityId").asText();
            // Only the region prefix of the IdentityId is checked, so an id that GetId never
            // issued is accepted, whereas Cognito rejects identities that do not exist in the
            // pool.
            if (!identidade.startsWith(pool.substring(0, pool.indexOf(':') + 1))) {
                return erroCognito("InvalidParameterException", "IdentityId '" + identidade + "' is not valid.");
            }
            // The keys are random hex and this stub never checks them, so they work only here and
            // would be refused by AWS.
            ObjectNode credenciais = ServidorOperadora.obj(
                    "AccessKeyId", "ASIA" + ServidorOperadora.hex(ServidorOperadora.aleatorio(8)).toUpperCase(),
                    "SecretKey", ServidorOperadora.hex(ServidorOperadora.aleatorio(20)),
                    "SessionToken", ServidorOperadora.hex(ServidorOperadora.aleatorio(32)),
                    "Expiration", System.currentTimeMillis() / 1000 + 3600);
            return json(ServidorOperadora.obj("IdentityId", identidade, "Credentials", credenciais));
        }
        return erroCognito("UnknownOperationException", alvo);
    }

    private static Resposta json(JsonNode n) throws Exception {
        return new Resposta(200, JSON_AWS, ServidorOperadora.JSON.writeValueAsBytes(n), null);
    }

    private static Resposta erroCognito(String tipo, String mensagem) throws Exception {
        return new Resposta(400, JSON_AWS, ServidorOperadora.JSON.writeValueAsBytes(
                ServidorOperadora.obj("__type", tipo, "message", mensagem)), null);
    }

    /** Object calls on /bucket/key. */
    Resposta objeto(Pedido p) throws Exception {
        int barra = p.caminho.indexOf('/', 1);
        if (barra < 0 || barra == p.caminho.length() - 1) return erroS3(404, "NoSuchKey", "Caminho sem objeto: " + p.caminho);
        String nomeBucket = p.caminho.substring(1, barra);
        if (!nomeBucket.equals(bucket().path("nome").asText())) {
            return erroS3(404, "NoSuchBucket", "The specified bucket does not exist: " + nomeBucket);
        }
        String caminho = p.caminho.substring(1);
        switch (p.metodo) {
            case "PUT": {
                // Only the presence of an Authorization header is checked, whereas S3 rejects a
                // PUT whose Signature Version 4 signature does not match.
                if (p.cabecalhos.getFirst("Authorization") == null) return erroS3(403, "AccessDenied", "Pedido sem assinatura.");
                String sha = p.cabecalhos.getFirst("x-amz-content-sha256");
                byte[] bytes = sha != null && sha.startsWith("STREAMING-") ? decodificarAwsChunked(p.corpo) : p.corpo;
                String etag = ServidorOperadora.hex(MessageDigest.getInstance("MD5").digest(bytes));
                String tipo = p.cabecalhos.getFirst("Content-Type");
                Resposta guardado = new Resposta(200, tipo == null ? "application/octet-stream" : tipo, bytes, null);
                guardado.cabecalhos.put("ETag", "\"" + etag + "\"");
                objetos.put(caminho, guardado);
                Resposta r = new Resposta(200, null, null, null);
                r.cabecalhos.putAll(guardado.cabecalhos);
                return r;
            }
            case "GET":
            case "HEAD": {
                // A Range header is ignored and the whole object comes back with status 200,
                // whereas S3 answers a range request with 206 and only those bytes.
                Resposta o = objetos.get(caminho);
                return o != null ? o : erroS3(404, "NoSuchKey", "The specified key does not exist.");
            }
            case "DELETE":
                objetos.remove(caminho);
                return new Resposta(204, null, null, null);
            default:
                return erroS3(405, "MethodNotAllowed", p.metodo);
        }
    }

    private static Resposta erroS3(int codigo, String erro, String mensagem) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + erro + "</Code><Message>"
                + mensagem.replace("&", "&amp;").replace("<", "&lt;") + "</Message></Error>";
        return new Resposta(codigo, "application/xml", xml.getBytes(StandardCharsets.UTF_8), null);
    }

    /** aws-chunked: "HEXLEN;chunk-signature=...\r\nDATA\r\n" ... "0;chunk-signature=...\r\n\r\n". */
    static byte[] decodificarAwsChunked(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int p = 0;
        while (p < in.length) {
            int fim = p;
            while (fim < in.length - 1 && !(in[fim] == '\r' && in[fim + 1] == '\n')) {
                fim++;
            }
            String cabecalho = new String(in, p, fim - p, StandardCharsets.US_ASCII);
            // The chunk-signature after the semicolon is dropped unread, whereas S3 checks each
            // chunk's signature against the one before it.
            int tamanho = Integer.parseInt(cabecalho.split(";")[0].trim(), 16);
            p = fim + 2;
            if (tamanho == 0) break;
            out.write(in, p, tamanho);
            p += tamanho + 2;
        }
        return out.toByteArray();
    }
}
