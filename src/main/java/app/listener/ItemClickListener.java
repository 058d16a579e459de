package app.listener;

import android.view.View;

/**
 * Receives the taps and long presses on the rows of a RecyclerView.
 */
public interface ItemClickListener {

    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
