/*
 * Lists certificates in a RecyclerView with at most one highlighted row. Binding re-reads each
 * certificate from the SugarRecord store by the id of the list entry, so the row shows the stored
 * state rather than the list's copy. The highlight depends only on whether the row's position
 * equals selectedPosition.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.viewholder.CertificateViewHolder;

import br.gov.tordetra.lannotix.models.Certificate;

import com.orm.SugarRecord;

import java.util.List;

public class CertificateAdapter extends RecyclerView.Adapter<CertificateViewHolder> {

    private List items;
    private Context context;
    /**
     * No adapter position equals -1, so nothing is highlighted until setSelectedPosition is
     * called.
     */
    private int selectedPosition = -1;

    public CertificateAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CertificateViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public Certificate getItem(int position) {
        return (Certificate) items.get(position);
    }

    public void bindItem(CertificateViewHolder holder, int position) {
        // Reloading certificate
        Certificate certificate = SugarRecord.findById(Certificate.class, ((Certificate)items.get(position)).getId());

        holder.bind(context, certificate, position);
        holder.bindSelectionBackground(context, position == selectedPosition, (Certificate) items.get(position));
    }

    @Override
    public CertificateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(2131427536, parent, false);
        return new CertificateViewHolder(view);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // The whole list is rebound because both the previously highlighted row and the new one
        // must be redrawn.
        notifyDataSetChanged();
    }

}
