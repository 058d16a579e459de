/*
 * Lists computers in a RecyclerView with a multi-row selection that can be cleared through
 * ClearableSelection. Checked positions live in a SparseBooleanArray, and every change redraws the
 * list. bindItem sets each row's selected state before binding the computer at that position.
 */
package app.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.viewholder.ComputerViewHolder;

import br.gov.tordetra.lannotix.models.Computer;

import java.util.ArrayList;
import java.util.List;

public class SelectableComputerAdapter extends RecyclerView.Adapter<ComputerViewHolder> implements ClearableSelection {

    private List items;
    private Context context;
    /**
     * Stores only checked positions, so its size equals the selection count that getSelectedCount
     * reports, and any key absent from it is unchecked.
     */
    private SparseBooleanArray checkedItems = new SparseBooleanArray();

    public SelectableComputerAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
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

    public void clearSelection() {
        // A fresh array replaces the old one, dropping every checked position at once before the
        // list is redrawn.
        checkedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ComputerViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public int getSelectedCount() {
        return checkedItems.size();
    }

    public List<Computer> getSelectedItems() {
        // Returns computers in ascending position order; for example, checked positions 3 and 0
        // give items 0 then 3. Each checked position must still exist in the list.
        List selectedItems = new ArrayList<Computer>(checkedItems.size());
        Computer computer;

        for (int i = 0; i < checkedItems.size(); i++) {
            computer = (Computer) items.get(checkedItems.keyAt(i));
            selectedItems.add(computer);
        }
        return selectedItems;
    }

    public void bindItem(ComputerViewHolder holder, int position) {
        holder.setSelectedState(context, checkedItems.get(position));
        holder.bind(context, (Computer) items.get(position));
    }

    @Override
    public ComputerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(2131427540, parent, false);
        return new ComputerViewHolder(v);
    }
}
