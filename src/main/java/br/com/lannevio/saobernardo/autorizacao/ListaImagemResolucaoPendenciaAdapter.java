/*
 * Shows a list of attachments as small rounded thumbnails in a RecyclerView and opens each one in
 * another app when it is tapped. Binding picks the image source from the file path: fixed
 * drawables for PDF and Word files, a network load for paths containing "http", and for other
 * local paths a background task. That task decodes the file, inserts it into the media store and
 * then loads the resulting content URI. Holders remember their bind position for the delete
 * button. removeItem shrinks the shared list, notifies the RecyclerView, and toggles the parent
 * view and the optional add prompt when the list empties or refills.
 */
package br.com.lannevio.saobernardo.autorizacao;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.androidlib.AndroidUtils;
import br.com.lannevio.selecionaarquivo.ArquivoTO;

import com.bradebex.mobile.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class ListaImagemResolucaoPendenciaAdapter extends RecyclerView.Adapter<ListaImagemResolucaoPendenciaAdapter.ItemImagemResolucaoPendenciaHolder>{

    /**
     * Held by reference, so removeItem changes the caller's list as well.
     */
    private List<ArquivoTO> anexos;
    private Context context;
    /**
     * Set only in onCreateViewHolder; removeItem relies on it, so removal must not happen before
     * the first holder is created.
     */
    private ViewGroup parent;
    private boolean podeRemoverImagem;
    /**
     * Optional; when it is null, removeItem skips toggling the prompt.
     */
    private TextView textViewAdicione;


    public class ItemImagemResolucaoPendenciaHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Adapter position from the last bind, read by the delete button and kept current by
         * setPosition in onBindViewHolder.
         */
        private int position;

        public ImageView thumb;
        public ImageView actionDelete;
        public ProgressBar progressBar;

        public ItemImagemResolucaoPendenciaHolder(View itemView) {
            super(itemView);

            thumb = itemView.findViewById(R.id.imageview_thumb);
            actionDelete = itemView.findViewById(com.bradebex.saobernardo.R.id.button_excluir);
            progressBar = itemView.findViewById(com.bradebex.saobernardo.R.id.progress);
        }

        /**
         * Called on every bind so the listeners refer to the item now shown, not to one from an
         * earlier bind of this reused holder.
         */
        public void setListener(final ArquivoTO item) {
            actionDelete.setOnClickListener(this);

            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Remote paths go straight to a viewer by URL; local ones need a URI from
                    // getUriFromFile plus a MIME type.
                    if (item.getFilePath().startsWith("http")) {
                        intent.setData(Uri.parse(item.getFilePath()));
                        context.startActivity(intent);
                    } else {
                        if (item.getFilePath().endsWith(".pdf")) {
                            File file = new File(Uri.parse(item.getFilePath()).toString());
                            FragmentExtended.abrirPdf(context, file);
                        } else {
                            String type = null;
                            if (item.getFilePath().endsWith(".docx")) {
                                type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                            }
                            if (item.getFilePath().endsWith(".doc")) {
                                type = "application/msword";
                            }
                            if (item.getFilePath().toLowerCase().endsWith(".png") || item.getFilePath().toLowerCase().endsWith(".jpg") || item.getFilePath().toLowerCase().endsWith(".jpeg")) {
                                type = "image/*";
                            }
                            // Grants the receiving app read access to the URI built below.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            File file = new File(Uri.parse(item.getFilePath()).toString());
                            Uri uri = FragmentExtended.getUriFromFile(context, file);
                            intent.setDataAndType(uri, type);
                            context.startActivity(Intent.createChooser(intent, context.getString(R.string.escolha_aplicacao)));
                        }
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            // The thumbnail has its own listener, so this handler only ever serves the delete
            // button.
            if (v.getId() == com.bradebex.saobernardo.R.id.button_excluir) {
                // Uses the position stored at bind time, not a freshly queried adapter position.
                removeItem(position);
            }
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    public ListaImagemResolucaoPendenciaAdapter(Context context, List<ArquivoTO> anexos, boolean podeRemoverImagem, TextView textViewAdicione) {
        this.anexos = anexos;
        this.context = context;
        this.podeRemoverImagem = podeRemoverImagem;
        this.textViewAdicione = textViewAdicione;
    }

    @Override
    public ItemImagemResolucaoPendenciaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so the root layout params from the XML are not applied here;
        // the parent is stored for removeItem.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ly_autorizacao_resolucao_pendencia_item_imagem, null, false);
        this.parent = parent;
        return new ItemImagemResolucaoPendenciaHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemImagemResolucaoPendenciaHolder holder, final int position) {
        final ArquivoTO item = anexos.get(position);

        // Delete button visibility is set on every bind because holders are reused across items.
        if (!podeRemoverImagem) {
            holder.actionDelete.setVisibility(View.GONE);
        } else {
            holder.actionDelete.setVisibility(View.VISIBLE);
        }

        // Target thumbnail size in pixels for 40 dp, used by every resize call here and again in
        // SaveData.
        int widthAndHeight = (int) AndroidUtils.pxFromDp(this.context, 40);

        // The spinner stays until the load ends; after a failed one the placeholder stays.
        holder.progressBar.setVisibility(View.VISIBLE);
        Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                holder.progressBar.setVisibility(View.GONE);
            }
        };

        // Rounded corners with radius 7 and no margin, applied to every Picasso load.
        RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(7, 0);

        // A local-image decode still running checks this tag before it loads.
        holder.thumb.setTag(item);

        // Document types get fixed drawables and never load the file itself; the PDF case uses
        // fit() while the Word case resizes to the square size and crops.
        if (item.getFilePath().endsWith(".pdf") || item.getFilePath().endsWith(".doc") || item.getFilePath().endsWith(".docx")) {
            if (item.getFilePath().endsWith(".pdf")) {
                Picasso.with(context)
                        .load(R.drawable.ic_img_default_pdf)
                        .placeholder(R.drawable.icon_label_file_other)
                        .transform(roundedCornersTransformation)
                        .fit()
                        .into(holder.thumb, callback);
            } else {
                Picasso.with(context)
                        .load(R.drawable.icon_label_file_pdf)
                        .transform(roundedCornersTransformation)
                        .placeholder(R.drawable.icon_label_file_other)
                        .resize(widthAndHeight, widthAndHeight)
                        .centerCrop()
                        .into(holder.thumb, callback);
            }
        } else {
            // Any path containing "http" anywhere is loaded over the network; every other path
            // goes through SaveData first.
            if (!item.getFilePath().contains("http")) {
                new SaveData(holder.thumb, callback).execute(item);
            } else {
                Picasso.with(context)
                        .load(item.getFilePath())
                        .placeholder(R.drawable.icon_label_file_other)
                        .transform(roundedCornersTransformation)
                        .resize(widthAndHeight, widthAndHeight)
                        .centerCrop()
                        .into(holder.thumb, callback);
            }
        }

        holder.setListener(item);
        holder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        return anexos.size();
    }

    /**
     * Swaps the list without notifying, so the caller has to notify the RecyclerView before the
     * change shows.
     */
    public void setAnexos(List<ArquivoTO> anexos) {
        this.anexos = anexos;
    }

    /**
     * With three attachments, removing position 1 leaves two. notifyItemRemoved(1) animates the
     * gap, and notifyItemRangeChanged(1, 2) rebinds from there, so each remaining holder's stored
     * position shifts down by one.
     */
    public void removeItem(int position) {
        anexos.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, anexos.size());
        // An empty list hides the RecyclerView's parent and shows the add prompt; any other size
        // does the reverse.
        if(anexos.size()==0) {
            parent.setVisibility(View.GONE);
            if(textViewAdicione!=null)
                textViewAdicione.setVisibility(View.VISIBLE);
        }
        else {
            parent.setVisibility(View.VISIBLE);
            if(textViewAdicione!=null)
                textViewAdicione.setVisibility(View.GONE);
        }
    }

    // Save Data Async Task
    class SaveData extends AsyncTask<ArquivoTO, Void, Boolean> {

        private ImageView thumb;
        /**
         * Set in doInBackground and read in onPostExecute; it stays null until a decode succeeds.
         */
        private Uri uriImagem = null;
        /**
         * Kept so onPostExecute can compare it with the thumbnail's tag by identity.
         */
        private ArquivoTO arquivo;
        private Callback callback;

        public SaveData(ImageView thumb, Callback callback){
            this.thumb = thumb;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(ArquivoTO... params) {
            try {
                arquivo = params[0];
                File file = new File(arquivo.getFilePath());
                // A missing file returns false. A file that cannot be decoded gives a null bitmap,
                // so the compress call in getImageUri throws, and the catch turns that into false
                // as well.
                if(file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    uriImagem = getImageUri(bitmap);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A thumbnail bound to another attachment meanwhile is left to that attachment's load.
            if (thumb.getTag() != arquivo) {
                return;
            }
            RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(7, 0);
            int widthAndHeight = (int) AndroidUtils.pxFromDp(context, 40);
            // On false nothing is loaded: the placeholder stays and the spinner goes.
            if (result) {
                Picasso.with(context)
                        .load(uriImagem)
                        .placeholder(R.drawable.icon_label_file_other)
                        .transform(roundedCornersTransformation)
                        .resize(widthAndHeight, widthAndHeight)
                        .centerCrop()
                        .into(thumb, callback);
            } else {
                // Calls the error callback directly so the spinner is hidden even though Picasso
                // never ran.
                callback.onError();
            }
        }

        /**
         * Inserts the decoded bitmap into the device's media store as a new image titled
         * "image_sao_bernardo", so each local bind adds another entry, and parses the URI string
         * that the insert returns.
         */
        private Uri getImageUri(Bitmap inImage) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            inImage.compress(Bitmap.CompressFormat.JPEG, 50, bytes);

            return Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), inImage, "image_sao_bernardo", null));
        }
    }

}
