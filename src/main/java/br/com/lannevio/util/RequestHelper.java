/*
 * abre opens a connection with fixed timeouts and a JSON Accept header. GET puts the params in the
 * query and POST sends them as a form body. executa then checks the status, reads the reply as
 * UTF-8 and disconnects. encode builds the key=value string that both methods use.
 */
package br.com.lannevio.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

/**
 * HTTP calls to the operator's server. Both methods return the reply body; a failure or a non-2xx
 * status throws IOException. Call them off the UI thread.
 */
public class RequestHelper {

    /**
     * The connect timeout is 15 s. The read timeout bounds each wait for data while reading, not
     * the whole reply.
     */
    private static final int TIMEOUT_CONEXAO = 15000;
    private static final int TIMEOUT_LEITURA = 30000;
    /** Shortest time a request should appear to take, so progress views do not just flash. */
    private static final long DURACAO_MINIMA = 300;

    private final Context context;

    public RequestHelper(Context context) {
        this.context = context;
    }

    /** GET url?k=v&... */
    public String get(String tag, String url, Map<String, String> params) throws IOException {
        String query = encode(params);
        // Uses & when the url already has a query, so "a?x=1" with {y: 2} gives "a?x=1&y=2". With
        // no params the url is used unchanged.
        String endereco = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        return executa(tag, abre(endereco, "GET"));
    }

    /** POST url with the params as an application/x-www-form-urlencoded body. */
    public String post(String tag, String url, Map<String, String> params) throws IOException {
        byte[] corpo = encode(params).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection con = abre(url, "POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // The length is the byte count, not the character count, because a UTF-8 character may
        // take several bytes.
        con.setFixedLengthStreamingMode(corpo.length);
        try (OutputStream out = con.getOutputStream()) {
            out.write(corpo);
        } catch (IOException e) {
            con.disconnect();
            throw e;
        }
        return executa(tag, con);
    }

    /**
     * Sleeps what is left of the minimum duration counted from inicio.
     */
    public static void fakeDelay(Date inicio) {
        // If the request started 120 ms ago, restante is 180 and the thread sleeps 180 ms. Past
        // 300 ms it does not sleep.
        long restante = DURACAO_MINIMA - (new Date().getTime() - inicio.getTime());
        if (restante > 0) {
            try {
                Thread.sleep(restante);
            } catch (InterruptedException e) {
                // The sleep is cut short, and the interrupt flag is restored so the caller can
                // still see the interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    private static HttpURLConnection abre(String url, String metodo) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod(metodo);
        con.setConnectTimeout(TIMEOUT_CONEXAO);
        con.setReadTimeout(TIMEOUT_LEITURA);
        con.setRequestProperty("Accept", "application/json");
        return con;
    }

    private String executa(String tag, HttpURLConnection con) throws IOException {
        try {
            int codigo = con.getResponseCode();
            Log.d(tag == null || tag.isEmpty() ? "RequestHelper" : tag, con.getRequestMethod() + " " + con.getURL() + " -> " + codigo);
            // Any status outside 200..299 becomes an IOException, and the error body is not read.
            if (codigo < 200 || codigo > 299) {
                throw new IOException("HTTP " + codigo + " em " + con.getURL());
            }
            try (InputStream in = con.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                int lidos;
                while ((lidos = in.read(b)) != -1) {
                    buffer.write(b, 0, lidos);
                }
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on every path, success or exception, so callers never close the connection
            // themselves.
            con.disconnect();
        }
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
                // A null value gives "k=" with nothing after it. Pairs follow the map's iteration
                // order.
                if (e.getValue() != null) {
                    sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
            }
        }
        return sb.toString();
    }
}
