package helpers;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Runs a form's check again each time the text of its field changes.
 */
public class PasswordTextWatcher implements TextWatcher {

    private final Runnable validation;

    public PasswordTextWatcher(Context context, Runnable validation) {
        this.validation = validation;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        validation.run();
    }
}
