/*
 * Holds a list item whose single image view, with id hash_img, shows the bitmap passed to
 * setImage.
 */
package app.ui.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import br.gov.tordetra.lannotix.R;

import util.StringLookup;
import kotlin.jvm.internal.Intrinsics;

public final class BitmapViewHolder extends RecyclerView.ViewHolder {
    public BitmapViewHolder(View view) {
        super(view);
        Intrinsics.checkNotNullParameter(view, StringLookup.lookup("", ""));
    }

    /**
     * The image view is looked up again on every call rather than cached. The Kotlin parameter
     * check rejects a null bitmap with an exception before it reaches the view.
     */
    public final void setImage(Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(bitmap, StringLookup.lookup("", ""));
        ((ImageView)itemView.findViewById(R.id.hash_img)).setImageBitmap(bitmap);
    }
}
