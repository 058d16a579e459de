package app.actionmode;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import app.adapter.SelectableComputerAdapter;

import br.gov.tordetra.lannotix.R;

/**
 * The action bar shown while rows of a list are selected: one remove action; closing it clears the selection.
 */
public class SelectionActionModeCallback implements ActionMode.Callback {

    public interface ClearableSelection {
        void clearSelection();

        void onSelectionAction();
    }

    public interface ActionModeListener {
        void onActionModeDestroyed();

        void onRefresh();
    }

    private app.adapter.ClearableSelection adapter;
    private SelectableComputerAdapter computerAdapter;
    private ClearableSelection selectionListener;
    private ActionModeListener modeListener;

    public SelectionActionModeCallback(app.adapter.ClearableSelection adapter, ClearableSelection listener) {
        this.adapter = adapter;
        this.selectionListener = listener;
    }

    public SelectionActionModeCallback(SelectableComputerAdapter adapter, ActionModeListener listener) {
        this.computerAdapter = adapter;
        this.modeListener = listener;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.selection_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() != R.id.action_remove) {
            return false;
        }
        if (selectionListener != null) {
            selectionListener.onSelectionAction();
        } else {
            modeListener.onRefresh();
        }
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (adapter != null) {
            adapter.clearSelection();
            selectionListener.clearSelection();
        } else {
            computerAdapter.clearSelection();
            modeListener.onActionModeDestroyed();
        }
    }
}
