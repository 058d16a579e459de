/*
 * Lists certificate request DTOs in a RecyclerView with a single highlighted row. onBindViewHolder
 * sets the selected state before binding the DTO, and setSelectedPosition stores the position and
 * rebinds every row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.viewholder.CertificateRequestViewHolder;

import br.gov.tordetra.lannotix.ws.dto.CertificateRequestDTO;

import java.util.List;

public class CertificateRequestAdapter extends RecyclerView.Adapter<CertificateRequestViewHolder> {

    private List items;
    private Context context;
    /**
     * No adapter position equals -1, so no row is highlighted at first, and passing -1 again
     * clears the highlight.
     */
    private int selectedPosition = -1;

    public CertificateRequestAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public CertificateRequestDTO getItem(int position) {
        return (CertificateRequestDTO) items.get(position);
    }

    @Override
    public void onBindViewHolder(CertificateRequestViewHolder holder, int position) {
        // Only selecting and highlighting item
        holder.setSelectedState(context, position == selectedPosition);
        // Binding item
        holder.bind((CertificateRequestDTO) items.get(position));
    }

    @Override
    public CertificateRequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(2131427539, parent, false);
        return new CertificateRequestViewHolder(view);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Notifying the whole set rebinds both the old and the new selected row; for example,
        // moving from 2 to 5 redraws both.
        notifyDataSetChanged();
    }
}
