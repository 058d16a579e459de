package app.selection;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import app.adapter.SelectableNotificationAdapter;

import br.gov.tordetra.lannotix.R;

/**
 * The action bar shown while notifications are selected: one remove action; closing it clears the selection.
 */
public class SelectionActionMode implements ActionMode.Callback {

    public interface ActionModeCallback {
        void onActionModeDestroyed();

        void clearAll();
    }

    private SelectableNotificationAdapter adapter;
    private ActionModeCallback callback;

    public SelectionActionMode(SelectableNotificationAdapter adapter, ActionModeCallback callback) {
        this.adapter = adapter;
        this.callback = callback;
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
        callback.clearAll();
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        adapter.clearSelection();
        callback.onActionModeDestroyed();
    }
}
