package br.com.lannevio.to;

/**
 * An alert sent by the server in the login replies: a critique under another name.
 */
public class AlertaTO extends CriticaTO {
}
