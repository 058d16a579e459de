package app.actionmode;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import br.gov.tordetra.lannotix.R;

/**
 * The action bar shown while rows of a list are selected: one remove action; closing it clears the selection.
 */
public class SelectionActionModeCallback implements ActionMode.Callback {

    public interface SelectionActionListener {
        void onActionModeDestroyed();

        void onSelectionAction();
    }

    public interface ActionModeListener {
        void onActionModeDestroyed();

        void onRemove();
    }

    private final app.adapter.ClearableSelection adapter;
    private final Runnable action;
    private final Runnable destroyed;

    public SelectionActionModeCallback(app.adapter.ClearableSelection adapter, SelectionActionListener listener) {
        this(adapter, listener::onSelectionAction, listener::onActionModeDestroyed);
    }

    public SelectionActionModeCallback(app.adapter.ClearableSelection adapter, ActionModeListener listener) {
        this(adapter, listener::onRemove, listener::onActionModeDestroyed);
    }

    protected SelectionActionModeCallback(app.adapter.ClearableSelection adapter, Runnable action, Runnable destroyed) {
        this.adapter = adapter;
        this.action = action;
        this.destroyed = destroyed;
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
        action.run();
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        adapter.clearSelection();
        destroyed.run();
    }
}
