/*
 * Lists installs in a RecyclerView with a clearable multi-row selection keyed by position. Besides
 * setting the selected state, binding compares each install's device with the one
 * LannoTix.getDevice returns. When the ids match, it sets the id and name text in bold. Selection
 * changes redraw every row, and getSelectedItems returns the installs at the checked positions.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.viewholder.InstallViewHolder;

import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.Install;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

public class SelectableInstallAdapter extends RecyclerView.Adapter<InstallViewHolder> implements ClearableSelection {

    private List items;
    private Context context;
    /**
     * Only checked positions are stored, so size() gives the selected count and absent keys read
     * as unchecked.
     */
    private SparseBooleanArray checkedItems = new SparseBooleanArray();

    public SelectableInstallAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public InstallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(2131427541, parent, false);
        return new InstallViewHolder(v);
    }

    public void setChecked(int position, boolean isChecked) {
        if (isChecked) {
            checkedItems.put(position, isChecked);
        } else {
            checkedItems.delete(position);
        }
        notifyDataSetChanged();
    }

    public void toggle(int position) {
        setChecked(position, !checkedItems.get(position));
    }

    @Override
    public void clearSelection() {
        checkedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(InstallViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public Install getItem(int position) {
        return (Install) items.get(position);
    }

    public int getSelectedCount() {
        return checkedItems.size();
    }

    public List<Install> getSelectedItems() {
        // Keys come back in ascending order, so checked positions 2 and 0 yield installs 0 then 2.
        List selectedItems = new ArrayList<Install>(checkedItems.size());
        Install install;

        for (int i = 0; i < checkedItems.size(); i++) {
            install = (Install) items.get(checkedItems.keyAt(i));
            selectedItems.add(install);
        }
        return selectedItems;
    }

    public void bindItem(InstallViewHolder holder, int position) {
        SugarRecord myDevice = LannoTix.getDevice();
        SugarRecord otherDevice = ((Install) items.get(position)).device;

        // Both views are looked up on the holder's root view at each bind, because their typeface
        // depends on the item being bound.
        TextView idView = (TextView) holder.rootView.findViewById(2131231490);
        TextView nameView = (TextView) holder.rootView.findViewById(2131231475);

        // The install made on this device is shown in bold
        if (myDevice.getId().equals(otherDevice.getId())) {
            idView.setTypeface(idView.getTypeface(), Typeface.BOLD);
            nameView.setTypeface(nameView.getTypeface(), Typeface.BOLD);
        } else {
            // A null typeface with NORMAL resets the style explicitly. Without this, a recycled
            // holder that last showed this device's install would keep the bold text.
            idView.setTypeface(null, Typeface.NORMAL);
            nameView.setTypeface(null, Typeface.NORMAL);
        }

        holder.setSelectedState(context, checkedItems.get(position));
        holder.bind((Install) items.get(position));
    }
}
