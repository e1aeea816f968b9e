package br.com.lannevio.util;

/**
 * Names of the app's local broadcasts.
 */
public final class Actions {

    private static final String PREFIXO = "br.com.lannevio.action.";

    private Actions() {
    }

    /** The logged user changed (login, logout, plan loaded). */
    public static String getLoginAction() {
        return PREFIXO + "LOGIN";
    }

    /** A message reached the inbox. */
    public static String getReceiveInbox() {
        return PREFIXO + "RECEIVE_INBOX";
    }

    /** The inbox was read. */
    public static String getReadInbox() {
        return PREFIXO + "READ_INBOX";
    }

    /** The operator's configuration was loaded again. */
    public static String getRefreshConfiguracao() {
        return PREFIXO + "REFRESH_CONFIGURACAO";
    }
}
