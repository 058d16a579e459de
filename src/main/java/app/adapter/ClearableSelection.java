package app.adapter;

/**
 * A list adapter whose selected items can be cleared (when the selection's action mode ends).
 */
public interface ClearableSelection {
    void clearSelection();
}
