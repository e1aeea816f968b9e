/*
 * Pages the carousel items through a FragmentStatePagerAdapter. getItem wraps the item at a
 * position into a new ItemFragment through its arguments. ItemFragment builds its page only from
 * those arguments: it loads the image, sets the title as the content description and attaches the
 * click that opens the feature. The state pager can destroy and restore page fragments. Keeping
 * the Serializable item in the arguments lets a restored page rebuild without the adapter.
 */
package br.com.lannevio.carrossel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.saobernardo.dashboard.DashboardPageAdapter;

import com.bradebex.mobile.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Uma página por item do carrossel: a imagem do item; o toque abre sua funcionalidade.
 */
public class CarrouselFuncionalidadeAdapter extends FragmentStatePagerAdapter {

    private final List<CarrosselTO> lista;

    public CarrouselFuncionalidadeAdapter(List<CarrosselTO> lista, FragmentManager fm) {
        // With this behavior only the page on screen is resumed; neighbouring pages stop at
        // started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.lista = lista;
    }

    @Override
    public Fragment getItem(int position) {
        ItemFragment fragment = new ItemFragment();
        Bundle args = new Bundle();
        // The key "item" must match the one ItemFragment reads in onCreateView.
        args.putSerializable("item", lista.get(position));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return lista.size();
    }

    public static class ItemFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // This relies on the arguments set by getItem; the fragment is not built any other way
            // here.
            final CarrosselTO item = (CarrosselTO) getArguments().getSerializable("item");
            ImageView imageView = (ImageView) inflater.inflate(R.layout.ly_carrossel_item, container, false);
            imageView.setContentDescription(item.getTitulo());
            // A null or empty image address skips Picasso and leaves whatever the layout shows.
            if (item.getImagem() != null && !item.getImagem().isEmpty()) {
                Picasso.with(getContext()).load(item.getImagem()).into(imageView);
            }

            // When fromCodigo gives null for the item's code, the page gets no click listener and
            // tapping it does nothing.
            final FuncionalidadeTP funcionalidade = FuncionalidadeTP.fromCodigo(item.getFuncionalidade());
            if (funcionalidade != null) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getActivity is read at click time, when the page is attached.
                        DashboardPageAdapter.abreFuncionalidade(getActivity(), funcionalidade);
                    }
                });
            }
            return imageView;
        }
    }
}
