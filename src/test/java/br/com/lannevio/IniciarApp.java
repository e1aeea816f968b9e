package br.com.lannevio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.lannevio.carrossel.CarrosselTO;
import br.com.lannevio.saobernardo.dashboard.DashboardActivity;

import com.bradebex.mobile.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command of the README (not a test): starts the server stand-in, launches the launcher
 * activity as the system does, lets the home screen load from the server and lets host time pass,
 * as on a device, until the first carousel image and the welcome message show; then saves a screenshot.
 */
public class IniciarApp extends TesteBase {

    @Test
    public void inicia() throws Exception {
        DashboardActivity inicio = Robolectric.buildActivity(DashboardActivity.class, lancador()).setup().visible().get();
        ViewPager carrossel = inicio.findViewById(R.id.pager);
        espera(() -> carrossel.getAdapter() != null && carrossel.getAdapter().getCount() > 0);
        assertNotNull(carrossel.getAdapter());
        String primeiro = ((CarrosselTO) ((FragmentStatePagerAdapter) carrossel.getAdapter())
                .getItem(0).getArguments().getSerializable("item")).getTitulo();
        TextView badge = inicio.findViewById(R.id.textview_badge);
        for (int i = 0; i < 200 && !(imagemMostrada(carrossel, primeiro) && "1".equals(badge.getText().toString())); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("a primeira imagem do carrossel não apareceu", imagemMostrada(carrossel, primeiro));
        assertTrue("a mensagem de boas-vindas não chegou", "1".equals(badge.getText().toString())
                && badge.getVisibility() == View.VISIBLE);
        System.out.println("Mensagem: " + ((TextView) inicio.findViewById(R.id.textview_mensagem)).getText());
        File arquivo = screenshot(inicio, "inicio");
        System.out.println("Tela inicial: " + arquivo.getAbsolutePath());
    }

    /** Whether the carousel page with this title has its image set. */
    private static boolean imagemMostrada(ViewPager carrossel, String titulo) {
        for (int i = 0; i < carrossel.getChildCount(); i++) {
            View pagina = carrossel.getChildAt(i);
            if (pagina instanceof ImageView && titulo.equals(pagina.getContentDescription())
                    && ((ImageView) pagina).getDrawable() != null) {
                return true;
            }
        }
        return false;
    }
}
