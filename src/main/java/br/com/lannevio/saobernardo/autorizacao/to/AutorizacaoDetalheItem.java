/*
 * Contract for detail entries that can give section header text through getCabecalho;
 * AutorizacaoTO returns null for it.
 */
package br.com.lannevio.saobernardo.autorizacao.to;

public interface AutorizacaoDetalheItem {
    String getCabecalho();
}
