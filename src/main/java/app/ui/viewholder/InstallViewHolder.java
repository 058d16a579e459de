/*
 * Shows an install's device name and registration date in a list item. A selected item gets a
 * black overlay colour instead of white.
 */
package app.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Install;

import app.detect.DateUtils;
import androidx.core.content.ContextCompat;

public class InstallViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    private TextView titleView;
    private TextView dateView;

    public InstallViewHolder(View view) {
        super(view);
        titleView = view.findViewById(R.id.card_title);
        dateView = view.findViewById(R.id.card_info_registration);
        rootView = view.findViewById(R.id.grid_item_background);
    }

    /**
     * Binds the install into the item views.
     */
    public void bind(Install install) {
        titleView.setText(install.device.name);
        // With no date, the date view is not written and keeps its previous text.
        if(install.date != null) {
            dateView.setText(DateUtils.formatDate(install.date));
        }
    }

    public void setSelectedState(Context ctx, boolean selected) {
        if (selected) {
            // ContextCompat.getColor resolves the colour resource through the given context on
            // every API level.
            rootView.setBackgroundColor(
                    ContextCompat.getColor(ctx, R.color.black_overlay));
        } else {
            rootView.setBackgroundColor(
                    ContextCompat.getColor(ctx, R.color.white));
        }
    }
}
