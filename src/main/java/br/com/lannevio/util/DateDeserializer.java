package br.com.lannevio.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads the server's dates: "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd". A
 * number is taken as epoch milliseconds; blank text gives null.
 */
public class DateDeserializer extends JsonDeserializer<Date> {

    private static final String[] FORMATOS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    @Override
    public Date deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        if (p.getCurrentToken() != null && p.getCurrentToken().isNumeric()) {
            return new Date(p.getLongValue());
        }
        String texto = p.getValueAsString();
        if (texto == null || texto.trim().isEmpty()) {
            return null;
        }
        texto = texto.trim();
        for (String formato : FORMATOS) {
            SimpleDateFormat sdf = new SimpleDateFormat(formato);
            sdf.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date date = sdf.parse(texto, pos);
            // Fractions of a second or a zone after the seconds are ignored.
            if (date != null && (pos.getIndex() == texto.length() || formato.length() > 10)) {
                return date;
            }
        }
        return (Date) ctxt.handleWeirdStringValue(Date.class, texto, "data em formato desconhecido");
    }
}
