/*
 * Checks Periodo.validate under Robolectric in three steps. With only the start date set, it fails
 * with the missing-date message. With the end a day before the start, it fails with the
 * start-after-end message. With both on the same day, it passes and leaves both getters at that
 * day's midnight.
 */
package br.com.lannevio.saobernardo.autorizacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import br.com.tcsistemas.common.exception.BusinessException;

import com.bradebex.mobile.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PeriodoTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Every date falls in one fixed month at minute 30, so data(10, 9) is day 10 at 09:30 and
     * data(9, 23) is day 9 at 23:30.
     */
    private static Date data(int dia, int hora) {
        return new GregorianCalendar(2026, Calendar.DECEMBER, dia, hora, 30).getTime();
    }

    /**
     * The check passes only if validate throws BusinessException with exactly the resource's text;
     * a validate that returns normally reaches fail.
     */
    private void recusa(Periodo periodo, int mensagem) {
        try {
            periodo.validate(ctx);
            fail("período aceito");
        } catch (BusinessException e) {
            assertEquals(ctx.getString(mensagem), e.getMessage());
        }
    }

    @Test
    public void exigeAsDuasDatasEInicioAteOFim() throws Exception {
        Periodo periodo = new Periodo();
        periodo.setDataInicio(data(10, 9));
        recusa(periodo, R.string.autorizacao_data_nao_informada);

        // Day 9 at 23:30 ends before day 10 at 09:30, so even a late end hour cannot make a
        // previous day acceptable.
        periodo.setDataFinal(data(9, 23));
        recusa(periodo, R.string.autorizacao_data_inicial_superior_final);

        // the same day at a later hour passes: only the days are compared, the hours are zeroed
        periodo.setDataInicio(data(9, 23));
        periodo.setDataFinal(data(9, 8));
        periodo.validate(ctx);
        // Midnight of day 9 is expected, so validate rewrites the stored start date, dropping
        // 23:30.
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 9).getTime(), periodo.getDtInicial());
        assertEquals(periodo.getDtInicial(), periodo.getDtFinal());
    }
}
