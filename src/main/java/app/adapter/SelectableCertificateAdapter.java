/*
 * Lists certificates in a RecyclerView and tracks a multi-row selection keyed by adapter position.
 * setChecked and toggle change the selection and redraw every row. Binding reads the selection to
 * pick each row's background, and getSelectedItems maps the checked positions back to the
 * certificates now at those positions.
 */
package app.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.viewholder.CertificateViewHolder;

import br.gov.tordetra.lannotix.models.Certificate;

import java.util.ArrayList;
import java.util.List;

public class SelectableCertificateAdapter extends RecyclerView.Adapter<CertificateViewHolder> {

    private List items;
    private Context context;
    /**
     * Holds only checked positions, because unchecked ones are deleted rather than stored as
     * false. So size() is the count of selected rows, and a missing key reads as false.
     */
    private SparseBooleanArray checkedItems = new SparseBooleanArray();

    public SelectableCertificateAdapter(Context context, List items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public CertificateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(2131427536, parent, false);
        return new CertificateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CertificateViewHolder holder, int position) {
        holder.bind(context, (Certificate) items.get(position), position);
        holder.bindSelectionBackground(context, checkedItems.get(position), (Certificate) items.get(position));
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
        // An absent position reads false, so the first toggle checks it and the second removes it
        // again.
        setChecked(position, !checkedItems.get(position));
    }

    public void clearSelection() {
        checkedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public int indexOf(Certificate item) {
        return items.indexOf(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Certificate getItem(int position) {
        return (Certificate) items.get(position);
    }

    public int getSelectedCount() {
        return checkedItems.size();
    }

    public List<Certificate> getSelectedItems() {
        // keyAt walks keys in ascending order, so with positions 4 and 1 checked the result is the
        // items at 1 then 4.
        List selectedItems = new ArrayList<Certificate>(checkedItems.size());
        Certificate certificate;

        for (int i = 0; i < checkedItems.size(); i++) {
            certificate = (Certificate) items.get(checkedItems.keyAt(i));
            selectedItems.add(certificate);
        }
        return selectedItems;
    }
}
