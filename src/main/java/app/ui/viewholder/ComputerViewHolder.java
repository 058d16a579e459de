/*
 * Shows a computer's name and last sync date in a list item, and marks selection by swapping its
 * box background.
 */
package app.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Computer;

import app.detect.DateUtils;

public class ComputerViewHolder extends RecyclerView.ViewHolder {
	public View rootView;
	private TextView titleView;
	private TextView dateView;

	public ComputerViewHolder(View view){
		super(view);
		titleView = view.findViewById(R.id.card_title);
		dateView = view.findViewById(R.id.card_info_last_sync);
		rootView = view.findViewById(R.id.grid_item_background);
	}

	/**
	 * Binds the computer into the item views.
	 */
	public void bind(Context ctx, Computer computer){
		titleView.setText(computer.name);
		// The last_sync label and the formatted dateReg are joined with no separator, so any
		// spacing must come from the string resource.
		dateView.setText(ctx.getString(R.string.last_sync) + DateUtils.formatDate(computer.dateReg));
	}

	public void setSelectedState(Context ctx, boolean selected){
		// Selected items use the partially synced selected box drawable, and unselected items use
		// the plain box.
		if(selected){
			rootView.setBackgroundResource(R.drawable.grid_item_box_selected_partially_synced);
		} else {
			rootView.setBackgroundResource(R.drawable.grid_item_box);
		}
	}
}
