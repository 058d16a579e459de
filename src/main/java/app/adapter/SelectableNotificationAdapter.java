/*
 * Lists notifications in a RecyclerView with a multi-row selection that ClearableSelection callers
 * can reset. Positions checked through setChecked or toggle are kept in a SparseBooleanArray, and
 * every change redraws the list. bindItem applies the selected state before binding the
 * notification, and getSelectedItems maps checked positions back to notifications.
 */
package app.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.viewholder.NotificationViewHolder;

import br.gov.tordetra.lannotix.models.Notification;

import java.util.ArrayList;
import java.util.List;

public class SelectableNotificationAdapter extends RecyclerView.Adapter<NotificationViewHolder> implements ClearableSelection {

    private List items;
    private Context context;
    /**
     * Keeps only checked positions, since unchecking deletes the key, so size() is the number of
     * selected rows.
     */
    private SparseBooleanArray checkedItems = new SparseBooleanArray();

    public SelectableNotificationAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(2131427542, parent, false);
        return new NotificationViewHolder(v);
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
        // A missing key reads false, so toggling an unselected row checks it and toggling again
        // removes its key.
        setChecked(position, !checkedItems.get(position));
    }

    public void clearSelection() {
        // Replacing the array clears all checked positions at once.
        checkedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public Notification getItem(int position) {
        return (Notification) items.get(position);
    }

    public int getSelectedCount() {
        return checkedItems.size();
    }

    public List<Notification> getSelectedItems() {
        // Capacity matches the checked count, and iteration follows ascending keys, so checked
        // positions 5 and 1 give notifications 1 then 5.
        List selectedItems = new ArrayList<Notification>(checkedItems.size());
        Notification notification;

        for (int i = 0; i < checkedItems.size(); i++) {
            notification = (Notification) items.get(checkedItems.keyAt(i));
            selectedItems.add(notification);
        }
        return selectedItems;
    }

    public void bindItem(NotificationViewHolder holder, int position) {
        holder.setSelectedState(context, checkedItems.get(position));
        holder.bind(context, (Notification) items.get(position));
    }
}
