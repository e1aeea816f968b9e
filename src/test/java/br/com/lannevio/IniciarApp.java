package br.com.lannevio;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import br.com.lannevio.saobernardo.dashboard.DashboardActivity;

import com.bradebex.mobile.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command of the README (not a test): starts the server stand-in, launches the launcher
 * activity as the system does, lets the home screen load from the server and saves a screenshot.
 */
public class IniciarApp extends TesteBase {

    @Test
    public void inicia() throws Exception {
        Intent lancador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(ctx, DashboardActivity.class.getName());
        DashboardActivity inicio = Robolectric.buildActivity(DashboardActivity.class, lancador).setup().visible().get();
        ViewPager carrossel = inicio.findViewById(R.id.pager);
        espera(() -> carrossel.getAdapter() != null && carrossel.getAdapter().getCount() > 0);
        assertNotNull(carrossel.getAdapter());
        File arquivo = screenshot(inicio, "inicio");
        System.out.println("Tela inicial: " + arquivo.getAbsolutePath());
    }
}
