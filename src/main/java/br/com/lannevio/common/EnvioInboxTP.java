package br.com.lannevio.common;

/**
 * How an inbox message was sent: to this user only (DM) or to everyone (BROADCAST). Stored and
 * sent as the ordinal.
 */
public enum EnvioInboxTP {
    DM,
    BROADCAST
}
