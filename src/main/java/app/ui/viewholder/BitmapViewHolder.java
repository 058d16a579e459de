package app.ui.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import br.gov.tordetra.lannotix.R;

import app.strings.StringLookup;
import j6.n_2;

public final class BitmapViewHolder extends RecyclerView.ViewHolder {
    public BitmapViewHolder(View view) {
        super(view);
        n_2.e(view, StringLookup.lookup("", ""));
    }

    public final void setImage(Bitmap bitmap) {
        n_2.e(bitmap, StringLookup.lookup("", ""));
        ((ImageView)itemView.findViewById(R.id.hash_img)).setImageBitmap(bitmap);
    }
}
