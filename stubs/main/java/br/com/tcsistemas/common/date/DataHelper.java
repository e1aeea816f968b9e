// Small replacement for the unserved library br.com.tcsistemas:common (DataHelper), written for this project.
package br.com.tcsistemas.common.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date formatting and parsing with the formats the app uses.
 */
public final class DataHelper {

    public enum FormatoData {
        DDbrMMbrYYYY("dd/MM/yyyy"),
        YYYYtcMMtcDD("yyyy-MM-dd");

        private final String formato;

        FormatoData(String formato) {
            this.formato = formato;
        }

        public String getFormato() {
            return formato;
        }
    }

    private DataHelper() {
    }

    /** dd/MM/yyyy; null gives null. */
    public static String format(Date date) {
        return format(date, FormatoData.DDbrMMbrYYYY);
    }

    public static String format(Date date, FormatoData formato) {
        return format(date, formato.getFormato());
    }

    public static String format(Date date, String formato) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(formato).format(date);
    }

    /** Strict parse: 32/01/2000 or trailing text fail instead of rolling over. */
    public static Date parse(String texto, FormatoData formato) throws ParseException {
        if (texto == null) {
            throw new ParseException("data nula", 0);
        }
        SimpleDateFormat sdf = new SimpleDateFormat(formato.getFormato());
        sdf.setLenient(false);
        java.text.ParsePosition pos = new java.text.ParsePosition(0);
        Date date = sdf.parse(texto.trim(), pos);
        if (date == null || pos.getIndex() != texto.trim().length()) {
            throw new ParseException("data inválida: " + texto, pos.getErrorIndex() < 0 ? pos.getIndex() : pos.getErrorIndex());
        }
        return date;
    }

    /** The same day at 00:00:00.000; null gives null. */
    public static Date zeroHora(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
