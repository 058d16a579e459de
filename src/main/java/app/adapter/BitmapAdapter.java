/*
 * Shows a list of bitmaps in a RecyclerView: each row's holder is inflated from one layout and
 * bound by handing it the bitmap at its position.
 */
package app.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.viewholder.BitmapViewHolder;

import java.util.List;

public final class BitmapAdapter extends RecyclerView.Adapter {

	private final List items;

	public BitmapAdapter(List items) {
		this.items = items;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((BitmapViewHolder) holder, position);
	}

	public void bindItem(BitmapViewHolder holder, int position) {
		// Items are held in a raw list, so each element must be a Bitmap or this cast throws at
		// bind time.
		holder.setImage((Bitmap) items.get(position));
	}

	@Override
	public BitmapViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(2131427455, parent, false);
		return new BitmapViewHolder(v);
	}
}
