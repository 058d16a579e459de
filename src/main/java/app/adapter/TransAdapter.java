/*
 * Lists Trans items in a RecyclerView and lets callers append to the list it shares. Each new row
 * is announced as an insertion instead of redrawing the whole list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.viewholder.TransViewHolder;

import br.gov.tordetra.lannotix.models.Trans;

import java.util.Iterator;
import java.util.List;

public class TransAdapter extends RecyclerView.Adapter<TransViewHolder> {

    private List items;
    private Context context;

    public TransAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(TransViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void addItem(Trans item) {
        items.add(item);
        // The new item sits at the last index; for example, a size of 3 after adding means
        // position 2 is announced.
        notifyItemInserted(items.size()-1);
    }

    public void addAll(List items) {
        // The parameter shadows the field: this iterates the given list, while addItem appends to
        // the adapter's own list and notifies once per element.
        Iterator mIterator = items.iterator();

        while (mIterator.hasNext()) {
            addItem((Trans)mIterator.next());
        }
    }

    public void bindItem(TransViewHolder holder, int position) {
        holder.bind(context, (Trans) items.get(position));
    }

    @Override
    public TransViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(2131427544, parent, false);
        return new TransViewHolder(view);
    }
}
