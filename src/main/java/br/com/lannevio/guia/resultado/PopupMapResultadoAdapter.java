/*
 * Builds the inner view of a Google Maps info window for a tapped marker. It finds the marker's
 * record by marker id and shows a star pin when that record's id is in the favorite set. Title and
 * snippet are copied straight from the marker.
 */
package br.com.lannevio.guia.resultado;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lannevio.to.RedeTO;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.bradebex.mobile.R;

import java.util.Map;
import java.util.Set;

/**
 * Responsavel por exibir no mapa as informacoes do local selecionado
 *
 */
public class PopupMapResultadoAdapter implements GoogleMap.InfoWindowAdapter {
	private LayoutInflater inflater = null;
	private Map<String, RedeTO> mapRede;
	private Set<String> idFavoritoList;

	public PopupMapResultadoAdapter(Map<String, RedeTO> mapRede, Set<String> idFavoritoList, LayoutInflater inflater) {
		this.mapRede = mapRede;
		this.idFavoritoList = idFavoritoList;
		this.inflater = inflater;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null keeps the map's default window frame, so the map then asks
		// getInfoContents for the inner view.
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		View v = inflater.inflate(R.layout.ly_mapa_info, null);
		ImageView img = v.findViewById(R.id.icon);

		// mapRede is keyed by the marker id, not the record id, so a marker missing from it gets
		// the plain pin.
		RedeTO redeTO = mapRede.get(marker.getId());

		if (redeTO != null && idFavoritoList.contains(redeTO.getId())) {
			img.setImageResource(R.drawable.map_pin_star);
		} else {
			img.setImageResource(R.drawable.map_pin);
		}

		TextView txtTitle = v.findViewById(R.id.title);
		txtTitle.setText(marker.getTitle());

		TextView txtSnippet = v.findViewById(R.id.snippet);
		txtSnippet.setText(marker.getSnippet());

		return v;
	}

	/**
	 * The new set is used only by info windows built after this call.
	 */
	public void setIdFavoritoList(Set<String> idFavoritoList) {
		this.idFavoritoList = idFavoritoList;
	}
}
