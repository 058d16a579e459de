/*
 * Hides a field's error once the user edits it. After each change it walks up from the field to
 * the nearest TextInputLayout ancestor and turns that layout's error off.
 */
package helpers;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewParent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Clears the error shown on a field's TextInputLayout as soon as its text is edited.
 */
public class FieldErrorWatcher implements TextWatcher {

    private final EditText field;

    public FieldErrorWatcher(Context context, EditText field) {
        this.field = field;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the closest TextInputLayout is changed, because the loop returns at the first one.
        // A field with no such ancestor, or one not yet attached to a parent, is left as it is.
        for (ViewParent parent = field.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof TextInputLayout) {
                ((TextInputLayout) parent).setErrorEnabled(false);
                return;
            }
        }
    }
}
