/*
 * Stand-in for the operator's server, written for this project: the real server can't be had
 * here. It answers every path the app calls (login/, autorizacao/, the card and carousel images,
 * and the Cognito and S3 calls of the attachment upload) from dados.json, kept in memory while it
 * runs. Start: ServidorOperadora.start(0) in tests, or main (port -Dservidor.porta, default 8089).
 */
package br.com.lannevio.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.*;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ServidorOperadora {

    static final ObjectMapper JSON = new ObjectMapper();
    static final DateTimeFormatter DATA_HORA = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final SecureRandom ALEATORIO = new SecureRandom();
    /** Fields whose relative value ("img/x.png", "bucket/key") is sent as an address of this server. */
    private static final Set<String> CAMPOS_URL = Set.of("imagem", "frente", "verso", "url_publica");
    private static final Pattern DATA_RELATIVA = Pattern.compile("D([+-]\\d+)(?: (\\d{2}):(\\d{2}))?");

    final ObjectNode dados;
    final ServicoAutorizacao autorizacao;
    final ArmazenamentoS3 s3;
    private final HttpServer http;
    private final Map<String, byte[]> imagens = new ConcurrentHashMap<>();

    private ServidorOperadora(int porta, InputStream arquivo) throws IOException {
        dados = (ObjectNode) JSON.readTree(arquivo);
        trocarTextos(dados, (campo, texto) -> dataRelativa(texto));
        autorizacao = new ServicoAutorizacao(this);
        s3 = new ArmazenamentoS3(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        http.createContext("/", this::atender);
        http.start();
    }

    /** Starts on 127.0.0.1 (port 0 = a free port) with dados.json, or the file named by -Dservidor.dados. */
    public static ServidorOperadora start(int porta) throws IOException {
        String arquivo = System.getProperty("servidor.dados", "");
        try (InputStream in = arquivo.isEmpty() ? ServidorOperadora.class.getResourceAsStream("/dados.json") : new FileInputStream(arquivo)) {
            if (in == null) throw new IOException("dados.json não está no class path");
            return new ServidorOperadora(porta, in);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** For tests: sets one key of the operator configuration that login/configuracao answers. */
    public void configura(String chave, Object valor) {
        synchronized (dados) {
            ((ObjectNode) dados.path("configuracao")).set(chave, JSON.valueToTree(valor));
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Servidor da operadora (stand-in) em " + start(Integer.getInteger("servidor.porta", 8089)).url());
    }

    // ---------------------------------------------------------------- request and reply

    /** One request: path decoded, query and form parameters merged. */
    static final class Pedido {
        String metodo;
        String caminho;
        String base;
        Headers cabecalhos;
        byte[] corpo;
        final Map<String, String> params = new LinkedHashMap<>();

        /** The trimmed parameter, "" when absent. */
        String p(String nome) {
            String v = params.get(nome);
            return v == null ? "" : v.trim();
        }
    }

    static final class Resposta {
        final int codigo;
        final String tipo;
        final byte[] corpo;
        final JsonNode json;
        final Map<String, String> cabecalhos = new LinkedHashMap<>();

        Resposta(int codigo, String tipo, byte[] corpo, JsonNode json) {
            this.codigo = codigo;
            this.tipo = tipo;
            this.corpo = corpo;
            this.json = json;
        }

        static Resposta texto(int codigo, String tipo, String corpo) {
            return new Resposta(codigo, tipo, corpo.getBytes(StandardCharsets.UTF_8), null);
        }
    }

    /** Thrown by a handler to answer the envelope with status false and these critiques. */
    static final class Critica extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final List<String> mensagens;

        Critica(List<String> mensagens) {
            super(String.join(" ", mensagens));
            this.mensagens = mensagens;
        }

        Critica(String mensagem) {
            this(List.of(mensagem));
        }

        static void se(List<String> erros) {
            if (!erros.isEmpty()) throw new Critica(erros);
        }
    }

    /** {"status":..,"data":[..],"criticaList":[{"descricao":..}],"dtRetorno":"yyyy-MM-ddTHH:mm:ss"} */
    static Resposta envelope(boolean status, List<? extends JsonNode> data, List<String> criticas) {
        ObjectNode o = JSON.createObjectNode();
        o.put("status", status);
        o.putArray("data").addAll(data);
        ArrayNode lista = o.putArray("criticaList");
        criticas.forEach(c -> lista.addObject().put("descricao", c));
        o.put("dtRetorno", agora());
        return new Resposta(200, "application/json; charset=utf-8", null, o);
    }

    static Resposta ok(List<? extends JsonNode> data) {
        return envelope(true, data, List.of());
    }

    static Resposta ok(JsonNode item) {
        return ok(List.of(item));
    }

    static ObjectNode obj(Object... pares) {
        ObjectNode o = JSON.createObjectNode();
        for (int i = 0; i < pares.length; i += 2) o.set((String) pares[i], JSON.valueToTree(pares[i + 1]));
        return o;
    }

    static List<JsonNode> lista(JsonNode array) {
        List<JsonNode> l = new ArrayList<>();
        array.forEach(l::add);
        return l;
    }

    /** The first item of the list whose field has this value (as text), or null. */
    static ObjectNode achar(JsonNode lista, String campo, String valor) {
        for (JsonNode n : lista) if (n.path(campo).asText().equals(valor)) return (ObjectNode) n;
        return null;
    }

    static String agora() {
        return LocalDateTime.now().withNano(0).format(DATA_HORA);
    }

    private void atender(HttpExchange ex) throws IOException {
        Resposta r;
        Pedido p = new Pedido();
        try {
            p.metodo = ex.getRequestMethod();
            p.caminho = ex.getRequestURI().getPath();
            p.cabecalhos = ex.getRequestHeaders();
            String host = p.cabecalhos.getFirst("Host");
            p.base = host != null ? "http://" + host + "/" : url();
            p.corpo = ex.getRequestBody().readAllBytes();
            lerParametros(p.params, ex.getRequestURI().getRawQuery());
            String tipo = p.cabecalhos.getFirst("Content-Type");
            if (tipo != null && tipo.contains("application/x-www-form-urlencoded")) {
                lerParametros(p.params, new String(p.corpo, StandardCharsets.UTF_8));
            }
            r = rotear(p);
        } catch (Critica c) {
            r = envelope(false, List.of(), c.mensagens);
        } catch (Exception e) {
            e.printStackTrace();
            r = Resposta.texto(500, "text/plain; charset=utf-8", String.valueOf(e));
        }
        byte[] corpo = r.corpo == null ? new byte[0] : r.corpo;
        if (r.json != null) {
            JsonNode n = r.json.deepCopy();
            trocarTextos(n, (campo, v) -> CAMPOS_URL.contains(campo) && !v.isEmpty() && !v.startsWith("http")
                    ? p.base + v.replace(" ", "%20") : null);
            corpo = JSON.writeValueAsBytes(n);
        }
        if (r.tipo != null) ex.getResponseHeaders().add("Content-Type", r.tipo);
        r.cabecalhos.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        boolean semCorpo = corpo.length == 0 || "HEAD".equals(p.metodo);
        ex.sendResponseHeaders(r.codigo, semCorpo ? -1 : corpo.length);
        if (!semCorpo) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(corpo);
            }
        }
        ex.close();
    }

    private static void lerParametros(Map<String, String> params, String texto) {
        for (String par : texto == null ? new String[0] : texto.split("&")) {
            int i = par.indexOf('=');
            if (!par.isEmpty()) {
                params.put(URLDecoder.decode(i < 0 ? par : par.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private Resposta rotear(Pedido p) throws Exception {
        if (p.cabecalhos.getFirst("X-Amz-Target") != null) return s3.cognito(p);
        String c = p.caminho.endsWith("/") ? p.caminho.substring(0, p.caminho.length() - 1) : p.caminho;
        boolean login = c.startsWith("/login/");
        if (login || c.startsWith("/autorizacao/")) {
            String operadora = p.p("id_operadora");
            if (!operadora.isEmpty() && !operadora.equals(dados.path("id_operadora").asText())) {
                throw new Critica("Operadora " + operadora + " não é atendida por este servidor.");
            }
            synchronized (dados) {
                return login ? login(p, c.substring(7)) : autorizacao.atender(p, c.substring(13));
            }
        }
        return c.startsWith("/img/") ? imagem(c.substring(5)) : s3.objeto(p);
    }

    static Resposta naoEncontrado(String caminho) {
        return Resposta.texto(404, "text/plain; charset=utf-8", "Caminho desconhecido: " + caminho);
    }

    // ---------------------------------------------------------------- login/

    private Resposta login(Pedido p, String acao) throws Exception {
        switch (acao) {
            case "criarAcesso":
                return criarAcesso(p);
            case "plano":
                return ok(exigir(achar(dados.path("planos"), "id", p.p("id_plano")), "Plano não encontrado."));
            case "layoutCarteirinha":
                return ok(exigir(achar(dados.path("carteirinhas"), "nickname", p.p("nickname")), "Layout de carteirinha não encontrado."));
            case "token":
                return token(exigir(beneficiario(p.p("matricula")), "Matrícula não encontrada."));
            case "configuracao":
                return ok(dados.path("configuracao"));
            case "carrossel":
                return ok(lista(dados.path("carrossel")));
            default:
                return naoEncontrado(p.caminho);
        }
    }

    private static ObjectNode exigir(ObjectNode item, String critica) {
        if (item == null) throw new Critica(critica);
        return item;
    }

    ObjectNode beneficiario(String matricula) {
        return achar(dados.path("beneficiarios"), "MATRI", matricula);
    }

    /** First access: CPF and birth date must match a beneficiary who has no access yet. */
    private Resposta criarAcesso(Pedido p) {
        String cpf = p.p("documento").replaceAll("\\D", "");
        List<String> erros = new ArrayList<>();
        if (!cpfValido(cpf)) erros.add("CPF inválido.");
        LocalDate nascimento = ServicoAutorizacao.data(p.p("nascimento"), "Data de nascimento inválida.", erros);
        if (p.p("nascimento").isEmpty()) erros.add("Informe a data de nascimento.");
        if (p.p("senha").length() < 4) erros.add("A senha deve ter ao menos 4 caracteres.");
        Critica.se(erros);
        ObjectNode usuario = null;
        for (JsonNode b : dados.path("beneficiarios")) {
            if (b.path("CPF").asText().equals(cpf) && b.path("NASC").asText().equals(nascimento.toString())) {
                usuario = (ObjectNode) b;
            }
        }
        exigir(usuario, "Não encontramos beneficiário com este CPF e esta data de nascimento.");
        if ("S".equals(usuario.path("USR_BLOQ").asText())) {
            throw new Critica("Beneficiário bloqueado. " + usuario.path("MOT_BLOQ").asText());
        }
        if (usuario.path("SENHA").isTextual()) throw new Critica("Já existe acesso criado para este CPF.");
        usuario.put("SENHA", p.p("senha"));
        usuario.put("LOGIN_CHAVE", hex(aleatorio(6)));

        String familia = usuario.path("FAMILIA").asText();
        ArrayNode grupo = JSON.createArrayNode();
        for (JsonNode b : dados.path("beneficiarios")) {
            if (b.path("FAMILIA").asText().equals(familia)) {
                ObjectNode item = grupo.addObject().setAll((ObjectNode) b.deepCopy());
                item.remove(Arrays.asList("SENHA", "FAMILIA", "PARENTESCO"));
                item.put("LOGIN", b.path("CPF").asText());
                item.put("PRIMEIRO_ACESSO", b == usuario ? "S" : "N");
            }
        }
        JsonNode dadosFamilia = dados.path("familias").path(familia);
        ArrayNode carteirinhas = JSON.createArrayNode();
        dadosFamilia.path("carteirinha").forEach(n -> carteirinhas.addObject().put("nome", n.asText()));
        ObjectNode retorno = obj("beneficiarios", grupo, "mosia", null, "carteirinha", carteirinhas);
        retorno.set("acesso", dadosFamilia.path("acesso").deepCopy());
        return ok(retorno);
    }

    static boolean cpfValido(String cpf) {
        if (!cpf.matches("\\d{11}") || cpf.chars().distinct().count() == 1) return false;
        for (int n = 9; n <= 10; n++) {
            int soma = 0;
            for (int i = 0; i < n; i++) soma += (cpf.charAt(i) - '0') * (n + 1 - i);
            if (soma * 10 % 11 % 10 != cpf.charAt(n) - '0') return false;
        }
        return true;
    }

    /** Six digits from HMAC(matricula, current 30-second window), valid until the window ends. */
    private Resposta token(ObjectNode beneficiario) throws Exception {
        if ("S".equals(beneficiario.path("USR_BLOQ").asText())) throw new Critica("Beneficiário bloqueado.");
        long janela = System.currentTimeMillis() / 30000;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(dados.path("token_segredo").asText().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] h = mac.doFinal((beneficiario.path("MATRI").asText() + ":" + janela).getBytes(StandardCharsets.UTF_8));
        int o = h[h.length - 1] & 0xf;
        int valor = ByteBuffer.wrap(h, o, 4).getInt() & 0x7fffffff;
        String validade = LocalDateTime.ofInstant(Instant.ofEpochMilli((janela + 1) * 30000), ZoneId.systemDefault()).format(DATA_HORA);
        return ok(obj("token", String.format("%06d", valor % 1_000_000), "validade", validade));
    }

    // ---------------------------------------------------------------- images and helpers

    /** Solid PNG in the one colour that dados.json "imagens" gives. */
    private Resposta imagem(String arquivo) {
        String nome = arquivo.replaceFirst("\\.png$", "");
        JsonNode def = dados.path("imagens").path(nome);
        if (def.isMissingNode()) return naoEncontrado("/img/" + arquivo);
        int cor = Integer.parseInt(def.path("cor").asText("#CCCCCC").substring(1), 16);
        return new Resposta(200, "image/png", imagens.computeIfAbsent(nome,
                k -> png(def.path("largura").asInt(300), def.path("altura").asInt(200), cor)), null);
    }

    static byte[] png(int w, int h, int c) {
        try {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] linha = new byte[1 + 3 * w];
            for (int x = 0; x < w; x++) {
                linha[1 + 3 * x] = (byte) (c >> 16);
                linha[2 + 3 * x] = (byte) (c >> 8);
                linha[3 + 3 * x] = (byte) c;
            }
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                for (int y = 0; y < h; y++) {
                    d.write(linha);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            blocoPng(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
            blocoPng(out, "IDAT", z.toByteArray());
            blocoPng(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void blocoPng(OutputStream out, String tipo, byte[] dados) throws IOException {
        DataOutputStream o = new DataOutputStream(out);
        byte[] t = tipo.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(dados);
        o.writeInt(dados.length);
        o.write(t);
        o.write(dados);
        o.writeInt((int) crc.getValue());
    }

    static byte[] aleatorio(int n) {
        byte[] b = new byte[n];
        ALEATORIO.nextBytes(b);
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** Replaces, in the whole tree, each text field for which troca gives a new value. */
    private static void trocarTextos(JsonNode n, BiFunction<String, String, String> troca) {
        if (n.isObject()) {
            Iterator<Map.Entry<String, JsonNode>> campos = n.fields();
            while (campos.hasNext()) {
                Map.Entry<String, JsonNode> e = campos.next();
                String novo = e.getValue().isTextual() ? troca.apply(e.getKey(), e.getValue().asText()) : null;
                if (novo != null) {
                    e.setValue(new TextNode(novo));
                } else {
                    trocarTextos(e.getValue(), troca);
                }
            }
        } else if (n.isArray()) {
            n.forEach(x -> trocarTextos(x, troca));
        }
    }

    /** "D-12 09:30" / "D+8" in the data file: days from today (at that time, or midnight). */
    private static String dataRelativa(String texto) {
        Matcher m = DATA_RELATIVA.matcher(texto);
        if (!m.matches()) return null;
        LocalDateTime d = LocalDate.now().plusDays(Long.parseLong(m.group(1))).atStartOfDay();
        return (m.group(2) == null ? d : d.withHour(Integer.parseInt(m.group(2))).withMinute(Integer.parseInt(m.group(3)))).format(DATA_HORA);
    }
}
