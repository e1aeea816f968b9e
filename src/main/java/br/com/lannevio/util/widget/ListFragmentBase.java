package br.com.lannevio.util.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.androidlib.AndroidUtils;

import com.bradebex.mobile.R;

/**
 * A fragment around a list. Its layout (getLayout) holds the ids listview, progress and
 * textview_titulo, the text shown when the list is empty, and swipe_refresh where the screen wires
 * a pull to reload itself.
 */
public abstract class ListFragmentBase extends FragmentExtended {

    protected View mainView;
    protected ListView listView;
    protected View progress;
    protected SwipeRefreshLayout mSwipeRefresh;
    protected View emptyView;

    /** Loads the list again. */
    protected abstract void refresh();

    protected int getLayout() {
        return R.layout.ly_list_base;
    }

    /** Inflates getLayout() into mainView and finds its views. Call it from onCreateView. */
    protected void init(LayoutInflater inflater) {
        mainView = inflater.inflate(getLayout(), null);
        listView = mainView.findViewById(R.id.listview);
        progress = mainView.findViewById(R.id.progress);
        mSwipeRefresh = mainView.findViewById(R.id.swipe_refresh);
        emptyView = mainView.findViewById(R.id.textview_titulo);

        // A blank footer keeps the last row clear of the screen's bottom edge. With it the
        // ListView always wraps its adapter in a HeaderViewListAdapter.
        View rodape = new View(inflater.getContext());
        rodape.setMinimumHeight((int) AndroidUtils.pxFromDp(inflater.getContext(), 16));
        listView.addFooterView(rodape, null, false);
        if (emptyView != null) {
            listView.setEmptyView(emptyView);
        }
    }

    /** Only the progress view. */
    protected void showProgress() {
        visivel(progress, true);
        visivel(listView, false);
        visivel(emptyView, false);
    }

    /** Nothing of the list. */
    protected void hideAll() {
        visivel(progress, false);
        visivel(listView, false);
        visivel(emptyView, false);
    }

    /** The list, or the empty text when the list has no items. */
    protected void showListview() {
        boolean vazia = listView.getAdapter() == null || listView.getAdapter().isEmpty();
        visivel(progress, false);
        visivel(listView, !vazia || emptyView == null);
        visivel(emptyView, vazia);
    }

    private static void visivel(View view, boolean visivel) {
        if (view != null) {
            view.setVisibility(visivel ? View.VISIBLE : View.GONE);
        }
    }
}
