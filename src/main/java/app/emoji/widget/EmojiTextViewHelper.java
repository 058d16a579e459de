/*
 * Keeps a TextView's input filters and transformation method in step with an enabled flag. When
 * enabled, one EmojiInputFilter is appended to the filters and the transformation method is
 * wrapped in an EmojiTransformationMethod. When disabled, emoji filters are removed and that
 * wrapper is peeled off. The constructor picks the delegate: with true the work is done directly,
 * and with false a gating delegate forwards to an inner enabled delegate only while EmojiCompat is
 * configured. applyEmojiFilter returns a new or unchanged array for the caller to set, while
 * setEnabled rewrites both the filters and the transformation on the TextView.
 */
package app.emoji.widget;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.emoji2.text.EmojiCompat;

import o0.h_2;

public final class EmojiTextViewHelper {

    abstract static class TextViewDelegate {
        abstract InputFilter[] applyEmojiFilter(@Nullable InputFilter[] inputFilters);

        abstract void updateEnabled(boolean enabled);

        abstract void setEnabled(boolean enabled);
    }

    private static class EnabledTextViewDelegate extends TextViewDelegate {
        private final EmojiInputFilter emojiInputFilter;
        private final TextView textView;
        /**
         * Starts true, so a new delegate adds the filter and wraps the transformation until the
         * flag is set to false.
         */
        private boolean enabled;

        EnabledTextViewDelegate(@NonNull final TextView textView) {
            super();
            this.enabled = true;
            this.textView = textView;
            // There is one filter instance per delegate. addEmojiFilter recognises it by identity,
            // so it is appended at most once however often the filters are reapplied.
            emojiInputFilter = new EmojiInputFilter(textView);
        }

        @NonNull
        private InputFilter[] addEmojiFilter(InputFilter[] inputFilters) {
            // Example: filters [A, B] without this instance become a new array [A, B, emoji] of
            // length 3. If the instance is already present, the same array comes back.
            int length = inputFilters.length;
            for (int i = 0; i < length; i++) {
                if (inputFilters[i] == emojiInputFilter) {
                    return inputFilters;
                }
            }
            // didn't find emoji input filter, add it
            final InputFilter[] newInputFilters = new InputFilter[inputFilters.length + 1];
            System.arraycopy(inputFilters, 0, newInputFilters, 0, length);
            newInputFilters[length] = emojiInputFilter;
            return newInputFilters;
        }

        @NonNull
        private SparseArray<InputFilter> collectEmojiFilters(@NonNull final InputFilter[] inputFilters) {
            final SparseArray<InputFilter> sparseArray = new SparseArray<>(1);
            final int length = inputFilters.length;
            for (int i = 0; i < length; i++) {
                final InputFilter inputFilter = inputFilters[i];
                // This matches any EmojiInputFilter by type, not just this delegate's instance.
                // Each is keyed by its index so that removeEmojiFilters can skip those slots.
                if (inputFilter instanceof EmojiInputFilter) {
                    sparseArray.put(i, inputFilter);
                }
            }
            return sparseArray;
        }

        @NonNull
        private InputFilter[] removeEmojiFilters(InputFilter[] inputFilters) {
            final SparseArray<InputFilter> sparseArray = collectEmojiFilters(inputFilters);
            // With no emoji filters, the original array is returned rather than a copy.
            if (sparseArray.size() == 0) {
                return inputFilters;
            }
            final int inputFilterLength = inputFilters.length;
            // Example: [A, E, B], with E an EmojiInputFilter, gives the map {1: E}. The new array
            // has length 3 - 1 = 2, and the copy loop keeps indices 0 and 2 to yield [A, B].
            final InputFilter[] newInputFilters = new InputFilter[inputFilters.length - sparseArray.size()];
            int newInputFiltersIndex = 0;
            for (int i = 0; i < inputFilterLength; i++) {
                if (sparseArray.indexOfKey(i) < 0) {
                    newInputFilters[newInputFiltersIndex++] = inputFilters[i];
                }
            }
            return newInputFilters;
        }

        private TransformationMethod unwrapTransformation(@Nullable TransformationMethod transformationMethod) {
            if (transformationMethod instanceof EmojiTransformationMethod) {
                return ((EmojiTransformationMethod) transformationMethod).getWrappedMethod();
            } else {
                return transformationMethod;
            }
        }

        private void applyFilters() {
            final InputFilter[] inputFilters = textView.getFilters();
            textView.setFilters(applyEmojiFilter(inputFilters));
        }

        private TransformationMethod wrapTransformation(@Nullable TransformationMethod transformationMethod) {
            if (transformationMethod instanceof EmojiTransformationMethod) {
                return transformationMethod;
            } else if (transformationMethod instanceof PasswordTransformationMethod) {
                return transformationMethod;
            } else {
                // Any other method, including null, gets a wrapper that applies it first and then
                // processes emoji.
                return new EmojiTransformationMethod(transformationMethod);
            }
        }

        @Override
        InputFilter[] applyEmojiFilter(@Nullable InputFilter[] inputFilters) {
            // Reads the stored flag, so the result follows the latest setEnabled or setEnabledFlag
            // call.
            if (!enabled) {
                return removeEmojiFilters(inputFilters);
            } else {
                return addEmojiFilter(inputFilters);
            }
        }

        @Override
        void updateEnabled(boolean enabled) {
            // The parameter only gates the call. applyTransformation then wraps or unwraps
            // according to the stored enabled field, not this argument.
            if (enabled) {
                applyTransformation();
            }
        }

        @Override
        void setEnabled(final boolean enabled) {
            this.enabled = enabled;
            // The transformation is refreshed before the filters, and both read the field just
            // assigned.
            applyTransformation();
            applyFilters();
        }

        /**
         * Stores the flag without touching the TextView. DisabledTextViewDelegate uses this to
         * record a change while EmojiCompat is not configured.
         */
        void setEnabledFlag(final boolean enabled) {
            this.enabled = enabled;
        }

        void applyTransformation() {
            final TransformationMethod transformationMethod =
                    selectTransformation(textView.getTransformationMethod());
            textView.setTransformationMethod(transformationMethod);
        }

        /**
         * Wraps the transformation method while enabled, unwraps it otherwise.
         */
        @Nullable TransformationMethod selectTransformation(@Nullable TransformationMethod
                                                                           transformationMethod) {
            if (enabled) {
                return wrapTransformation(transformationMethod);
            } else {
                return unwrapTransformation(transformationMethod);
            }
        }
    }

    private static class DisabledTextViewDelegate extends TextViewDelegate {
        private final EnabledTextViewDelegate enabledDelegate;

        DisabledTextViewDelegate(@NonNull final TextView textView) {
            enabledDelegate = new EnabledTextViewDelegate(textView);
        }

        /**
         * Checked on every call rather than once, so this delegate starts forwarding as soon as
         * EmojiCompat becomes configured.
         */
        private boolean shouldSkipEmoji() {
            return !EmojiCompat.isConfigured();
        }

        @Override
        InputFilter[] applyEmojiFilter(@Nullable final InputFilter[] inputFilters) {
            // While EmojiCompat is unconfigured, the filters are returned untouched.
            if (shouldSkipEmoji()) {
                return inputFilters;
            }
            return enabledDelegate.applyEmojiFilter(inputFilters);
        }

        @Override
        void updateEnabled(final boolean enabled) {
            if (shouldSkipEmoji()) {
                return;
            }
            enabledDelegate.updateEnabled(enabled);
        }

        @Override
        void setEnabled(final boolean enabled) {
            // While EmojiCompat is unconfigured, only the flag is stored, so calls made after
            // configuration act on the value chosen here.
            if (shouldSkipEmoji()) {
                enabledDelegate.setEnabledFlag(enabled);
            } else {
                enabledDelegate.setEnabled(enabled);
            }
        }
    }


    private final TextViewDelegate delegate;
    public EmojiTextViewHelper(@NonNull final TextView textView, boolean enabled) {
        h_2.h(textView, "textView cannot be null");

        // False selects the gated delegate, whose inner delegate still starts enabled. The
        // argument therefore chooses the gating, not the initial emoji state.
        if (!enabled) {
            delegate = new DisabledTextViewDelegate(textView);
        } else {
            delegate = new EnabledTextViewDelegate(textView);
        }
    }


    @NonNull
    public InputFilter[] applyEmojiFilter(@NonNull final InputFilter[] inputFilter) {
        return delegate.applyEmojiFilter(inputFilter);
    }

    public void updateEnabled(final boolean enabled) {
        delegate.updateEnabled(enabled);
    }

    public void setEnabled(final boolean enabled) {
        delegate.setEnabled(enabled);
    }
}
