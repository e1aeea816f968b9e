/*
 * Tests PopupMapResultadoAdapter, the map's info-window adapter, using markers built without a
 * live map. marcador wraps a dynamic proxy of the marker's delegate interface in a Marker. The
 * adapter is given a map from marker id to RedeTO and a set of favourite network ids. icone reads
 * back the drawable resource the row's icon was created from, so pins are compared by resource id.
 * The test checks the star pin for a favourite, the plain pin for a non-favourite and for an
 * unknown marker, and the title and snippet text.
 */
package br.com.lannevio.guia.resultado;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lannevio.TesteBase;
import br.com.lannevio.to.RedeTO;

import com.bradebex.mobile.R;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PopupMapResultadoAdapterTest extends TesteBase {

    /** A marker as GoogleMap hands it over: its delegate answers id, title and snippet. */
    static Marker marcador(String id, String titulo, String resumo) {
        Map<String, Object> valores = new HashMap<>();
        valores.put("getId", id);
        valores.put("getTitle", titulo);
        valores.put("getSnippet", resumo);
        // The handler looks only at the method name: getId, getTitle and getSnippet return the
        // stored values, and every other delegate call returns null.
        return new Marker((zzt) Proxy.newProxyInstance(zzt.class.getClassLoader(), new Class<?>[] {zzt.class},
                (proxy, metodo, args) -> valores.get(metodo.getName())));
    }

    static int icone(View v) {
        // Robolectric's drawable shadow records the resource id the drawable was loaded from,
        // which lets pins be compared without inspecting bitmaps.
        return shadowOf(((ImageView) v.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void janelaDoLocalMarcaFavorito() throws Exception {
        RedeTO hospital = new RedeTO();
        hospital.setId("10");
        RedeTO clinica = new RedeTO();
        clinica.setId("20");
        Map<String, RedeTO> rede = new HashMap<>();
        rede.put("m1", hospital);
        rede.put("m2", clinica);
        Activity tela = Robolectric.buildActivity(Activity.class).setup().get();
        // Only network id 10 is a favourite, so m1, mapped to id 10, expects map_pin_star and m2,
        // mapped to id 20, expects map_pin.
        PopupMapResultadoAdapter adapter = new PopupMapResultadoAdapter(rede, Collections.singleton("10"), LayoutInflater.from(tela));

        Marker favorito = marcador("m1", "Hospital São Bernardo", "Rua das Flores, 100");
        assertNull(adapter.getInfoWindow(favorito));
        View janela = adapter.getInfoContents(favorito);
        assertEquals(R.drawable.map_pin_star, icone(janela));
        assertEquals("Hospital São Bernardo", ((TextView) janela.findViewById(R.id.title)).getText().toString());
        assertEquals("Rua das Flores, 100", ((TextView) janela.findViewById(R.id.snippet)).getText().toString());
        assertEquals(R.drawable.map_pin, icone(adapter.getInfoContents(marcador("m2", "Clínica", ""))));
        // a marker without a network entry gets the plain pin
        assertEquals(R.drawable.map_pin, icone(adapter.getInfoContents(marcador("m3", "Outro", ""))));

        // The returned view has no parent. It is hosted in a layout and the main looper is idled
        // so it is laid out before the screenshot.
        LinearLayout raiz = new LinearLayout(tela);
        raiz.addView(janela);
        tela.setContentView(raiz);
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(tela, "mapa_info");
    }
}
