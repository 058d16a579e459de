/*
 * Adapts a list of SessoesAssinaturaDTO items to session rows and tracks which positions are
 * selected. Selection lives in a SparseBooleanArray keyed by adapter position. Binding reads it to
 * set each row's background before filling the row's text. setSelected and toggle change only that
 * map, while clearSelection also rebinds every row.
 */
package app.ui.viewholder;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.ws.dto.SessoesAssinaturaDTO;

import java.util.ArrayList;
import java.util.List;

import app.adapter.ClearableSelection;

public class SessionAdapter extends RecyclerView.Adapter
        implements ClearableSelection {

    private List items;
    private Context ctx;
    /**
     * Only selected positions are stored. get returns false for any absent key, which
     * toggleSelected relies on.
     */
    private SparseBooleanArray selectedPositions = new SparseBooleanArray();

    public SessionAdapter(Context context, List items){
        ctx = context;
        this.items = items;
    }

    @Override
    public SessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(ctx).inflate(R.layout.grid_item_single_session_status,
                        parent,
                        false);
        return new SessionViewHolder(view);
    }

    public void setSelected(int position, boolean select) {
        // Deselecting deletes the key rather than storing false, so size() equals the number of
        // selected positions.
        if (select) {
            selectedPositions.put(position, select);
        } else {
            selectedPositions.delete(position);
        }
    }

    public void toggleSelected(int position) {
        // Neither this nor setSelected notifies the adapter, so a row shows its new state only
        // when it is next bound.
        this.setSelected(position, !this.selectedPositions.get(position));
    }

    public void toggle(int position) { toggleSelected(position); }

    @Override
    public void clearSelection() {
        // The map is replaced rather than cleared, and then every row is rebound so that its
        // highlight is dropped.
        selectedPositions = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        this.bindItem((SessionViewHolder)viewHolder, position);
    }

    public SessoesAssinaturaDTO getItem(int pos){
        // The list is raw, so this cast fails at run time if the list holds another type.
        return (SessoesAssinaturaDTO) this.items.get(pos);
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    public List<SessoesAssinaturaDTO> getSelectedItems(){
        List result =
                new ArrayList(selectedPositions.size());

        // SparseBooleanArray keeps its keys in ascending order, so selected items come back in
        // list order.
        for(int i = 0; i < selectedPositions.size(); i++) {
            result.add(
                    (SessoesAssinaturaDTO) this.items.get(selectedPositions.keyAt(i)));
        }

        return result;
    }

    public void bindItem(SessionViewHolder viewHolder, int pos){
        viewHolder.setSelectedState(
                ctx,
                selectedPositions.get(pos)
        );

        viewHolder.bind((SessoesAssinaturaDTO) items.get(pos));
    }
}
