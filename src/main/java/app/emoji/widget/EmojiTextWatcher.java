/*
 * Runs EmojiCompat over text as it is typed into an EditText. Once EmojiCompat has loaded, each
 * insertion is processed in place over just the inserted range. While loading is still under way,
 * one lazily created callback is registered instead, and when initialization finishes the whole
 * editable is reprocessed with its selection saved and restored. Processing is skipped while
 * disabled and in edit mode. It is also skipped when EmojiCompat is unconfigured, unless
 * keepUnloaded is set.
 */
package app.emoji.widget;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

final class EmojiTextWatcher implements TextWatcher {
    private final EditText editText;
    private EmojiCompat.InitCallback initCallback;
    private boolean enabled;
    private final boolean keepUnloaded;
    private int maxEmojiCount = Integer.MAX_VALUE;
    private int emojiCount = 0;

    EmojiTextWatcher(@NonNull final EditText editText, final boolean keepUnloaded) {
        this.editText = editText;
        this.keepUnloaded = keepUnloaded;
        this.enabled = true;
    }

    /**
     * Created once and reused, so repeated edits during loading register the same callback object.
     */
    @NonNull
    private EmojiCompat.InitCallback getInitCallback() {
        if (initCallback == null) {
            initCallback = new WeakEditTextCallback(editText);
        }
        return initCallback;
    }

    static void reprocessEditText(@Nullable final EditText editText, final int metaState) {
        // Only a successful load on a non-null EditText attached to a window is reprocessed. The
        // weakly held EditText from the callback may already be gone.
        if (metaState != EmojiCompat.LOAD_STATE_SUCCEEDED || editText == null || !editText.isAttachedToWindow()) {
            return;
        }

        final Editable editable = editText.getEditableText();
        // The selection is captured before processing so that restoreSelection can put it back
        // afterwards.
        final int selectionStart = Selection.getSelectionStart(editable);
        final int selectionEnd = Selection.getSelectionEnd(editable);

        EmojiCompat.get().process(editable);
        EmojiInputFilter.restoreSelection(editable, selectionStart, selectionEnd);
    }

    private boolean shouldSkipProcessing() {
        return !enabled || (!keepUnloaded && !EmojiCompat.isConfigured());
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            // A pending init callback is unregistered on any change of state. This way, a callback
            // registered while loading does not reprocess after the watcher has been disabled.
            if (initCallback != null) {
                EmojiCompat.get().unregisterInitCallback(initCallback);
            }
            this.enabled = enabled;
            if (enabled) {
                // Re-enabling reprocesses the whole text only if loading has already succeeded.
                // Otherwise the next edit registers the callback again.
                reprocessEditText(editText, EmojiCompat.get().getLoadState());
            }
        }
    }

    @Override
    public void onTextChanged(final CharSequence charSequence, int positionStart,
                               int before, int newCharCount) {
        if (editText.isInEditMode() || shouldSkipProcessing()) {
            return;
        }

        // Edits that remove more characters than they insert, and text that is not Spannable, are
        // not processed.
        if (before > newCharCount || !(charSequence instanceof Spannable)) {
            return;
        }

        // Example: inserting 2 characters at position 5 gives the range 5 to 7.
        final int newTextLength = positionStart + newCharCount;
        final int loadState = EmojiCompat.get().getLoadState();

        // A failed load matches no case, so nothing is done.
        switch (loadState) {
            case EmojiCompat.LOAD_STATE_SUCCEEDED:
                final Spannable spannable = (Spannable) charSequence;
                EmojiCompat.get().process(spannable, positionStart, newTextLength,maxEmojiCount,emojiCount);
                break;
            case EmojiCompat.LOAD_STATE_LOADING:
            case EmojiCompat.LOAD_STATE_DEFAULT:
                EmojiCompat.get().registerInitCallback(getInitCallback());
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {}

    private static class WeakEditTextCallback extends EmojiCompat.InitCallback {
        /**
         * Held weakly so that a pending callback does not keep the EditText alive.
         */
        private final Reference<EditText> editTextRef;

        WeakEditTextCallback(final EditText editText) {
            editTextRef = new WeakReference<>(editText);
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            reprocessEditText(editTextRef.get(), EmojiCompat.LOAD_STATE_SUCCEEDED);
        }
    }
}
