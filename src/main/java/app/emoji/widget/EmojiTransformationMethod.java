/*
 * Decorates another transformation method, or none, so that displayed text is first transformed by
 * it and then run through EmojiCompat once loading has succeeded. Focus changes are simply
 * forwarded.
 */
package app.emoji.widget;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.emoji2.text.EmojiCompat;

class EmojiTransformationMethod implements TransformationMethod {
    private final TransformationMethod wrapped;
    EmojiTransformationMethod(@Nullable TransformationMethod transformationMethod) {
        super();
        wrapped = transformationMethod;
    }

    @Nullable
    public TransformationMethod getWrappedMethod() {
        return wrapped;
    }

    @Override
    public CharSequence getTransformation(final CharSequence sourceText, final View view) {
        // Layout previews in edit mode get the source text untouched, without the wrapped method
        // or EmojiCompat being called.
        if (view.isInEditMode()) {
            return sourceText;
        }

        CharSequence transformed = sourceText;
        if (wrapped != null) {
            transformed = wrapped.getTransformation(sourceText, view);
        }

        // If EmojiCompat has not loaded, or the wrapped method returned null, the text is returned
        // as transformed so far.
        if (transformed != null && EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            return EmojiCompat.get().process(transformed);
        } else {
            return transformed;
        }
    }

    @Override
    public void onFocusChanged(
            final View view,
            final CharSequence sourceText,
            final boolean focused,
            final int direction,
            final Rect previouslyFocusedRect
    ) {
        // With no wrapped method, focus changes are ignored.
        if (wrapped != null) {
            wrapped.onFocusChanged(view, sourceText, focused, direction, previouslyFocusedRect);
        }
    }
}
