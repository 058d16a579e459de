package app.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Trans;

import app.detect.DateUtils;

/**
 * Holds one row of a certificate's transaction history: what was done and when.
 */
public class TransViewHolder extends RecyclerView.ViewHolder {
	private TextView titleView;
	private TextView dateView;

	public TransViewHolder(View view){
		super(view);
		titleView = view.findViewById(R.id.card_title);
		dateView = view.findViewById(R.id.card_info_registration);
	}

	/**
	 * Binds the transaction into the item views.
	 */
	public void bind(Context ctx, Trans trans){
		titleView.setText(trans.description);
		if(trans.date != null) {
			dateView.setText(DateUtils.formatInDefaultZone(trans.date));
		}
	}
}
