package app.selection;

import app.actionmode.SelectionActionModeCallback;
import app.adapter.SelectableNotificationAdapter;

/**
 * The action bar shown while notifications are selected: one remove action; closing it clears the selection.
 */
public class SelectionActionMode extends SelectionActionModeCallback {

    public interface ActionModeCallback {
        void onActionModeDestroyed();

        void onRemove();
    }

    public SelectionActionMode(SelectableNotificationAdapter adapter, ActionModeCallback callback) {
        super(adapter, callback::onRemove, callback::onActionModeDestroyed);
    }
}
