/*
 * Attaches emoji handling to an EditText and lets the host view wrap its key listener and input
 * connection so that emoji are handled by emoji-aware wrappers. The constructor builds the
 * delegate at once. The delegate registers an EmojiTextWatcher on the EditText and installs the
 * shared EmojiEditableFactory, so both are active before any wrap call. Calls on the helper are
 * forwarded unchanged to that delegate. setEnabled only switches the watcher and leaves already
 * wrapped listeners and connections in place.
 */
package app.emoji.widget;

import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import o0.h_2;

public final class EmojiEditTextHelper {
    private int maxEmojiCount = Integer.MAX_VALUE;
    private int emojiCount  = 0;
    abstract static class EditTextDelegate {

        abstract KeyListener wrapKeyListener(KeyListener keyListener);

        abstract InputConnection wrapInputConnection(@NonNull InputConnection inputConnection,
                                                     @NonNull EditorInfo outAttrs);

        abstract void setEnabled(boolean enabled);
    }

    private static class EnabledEditTextDelegate extends EditTextDelegate {
        private final EditText editText;
        private final EmojiTextWatcher textWatcher;

        EnabledEditTextDelegate(EditText editText, boolean expectInitializedEmoji) {
            this.editText = editText;
            textWatcher = new EmojiTextWatcher(editText, expectInitializedEmoji);
            editText.addTextChangedListener(textWatcher);
            editText.setEditableFactory(EmojiEditableFactory.getInstance());
        }

        @Override
        KeyListener wrapKeyListener(KeyListener keyListener) {
            // An existing EmojiKeyListener is returned as is, so repeated calls do not stack
            // wrappers. Null stays null, and a NumberKeyListener is returned unwrapped, so numeric
            // input keeps its own listener type.
            if (keyListener instanceof EmojiKeyListener) {
                return keyListener;
            } else if (keyListener == null) {
                return null;
            } else if (keyListener instanceof NumberKeyListener) {
                return keyListener;
            } else {
                return new EmojiKeyListener(keyListener);
            }
        }

        @Override
        InputConnection wrapInputConnection(@NonNull final InputConnection inputConnection,
                                            @NonNull final EditorInfo outAttrs) {
            // This guards against double wrapping, as for key listeners. A new
            // EmojiInputConnection is given the EditText and the outAttrs from this call.
            if (inputConnection instanceof EmojiInputConnection) {
                return inputConnection;
            } else {
                return new EmojiInputConnection(editText, inputConnection, outAttrs);
            }
        }

        @Override
        void setEnabled(boolean enabled) {
            textWatcher.setEnabled(enabled);
        }
    }

    /**
     * expectInitializedEmoji reaches EmojiTextWatcher as its keepUnloaded flag. When it is true,
     * typed text is processed even if EmojiCompat has not been configured.
     */
    public EmojiEditTextHelper(EditText editText, boolean expectInitializedEmoji) {
        h_2.h(editText, "editText cannot be null");
        delegate = new EnabledEditTextDelegate(editText, expectInitializedEmoji);
    }

    @Nullable
    public KeyListener wrapKeyListener(@Nullable KeyListener keyListener) {
        return delegate.wrapKeyListener(keyListener);
    }

    @Nullable
    public InputConnection wrapInputConnection(@Nullable InputConnection inputConnection,
                                               @NonNull EditorInfo outAttrs) {
        // A null connection is returned before it reaches the delegate, whose wrapInputConnection
        // takes a non-null argument.
        if (inputConnection == null) {
            return null;
        }
        return delegate.wrapInputConnection(inputConnection, outAttrs);
    }

    public void setEnabled(boolean enabled) {
        delegate.setEnabled(enabled);
    }

    private final EditTextDelegate delegate;
}
