package br.com.lannevio.util;

/**
 * Anything with a text to show to the user, such as a critique from the server.
 */
public interface HasDescription {

    String getDescricao();
}
