/*
 * Rebuilds the field's text from its digits alone each time it changes. The digits go into the
 * mask's '#' slots with the mask's literal characters between them, so pasted or deleted text is
 * laid out again too.
 */
package mask;

import android.text.Editable;
import android.text.TextWatcher;

/** Keeps the digits typed in a field laid out in a fixed pattern ('#' marks a digit). */
abstract class MaskTextWatcher implements TextWatcher {

    private final String mask;
    private boolean updating;

    MaskTextWatcher(String mask) {
        this.mask = mask;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The s.replace below calls afterTextChanged again; this flag makes that nested call
        // return at once.
        if (updating) {
            return;
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i))) {
                digits.append(s.charAt(i));
            }
        }
        StringBuilder masked = new StringBuilder();
        int next = 0;
        // Stops after the last digit, so no literal trails: "123456" in ###.###.###-## gives
        // "123.456". Digits beyond the mask's slots are dropped.
        for (int i = 0; i < mask.length() && next < digits.length(); i++) {
            masked.append(mask.charAt(i) == '#' ? digits.charAt(next++) : mask.charAt(i));
        }
        // When the text already matches, the replace and the nested change it would cause are
        // skipped.
        if (!masked.toString().equals(s.toString())) {
            updating = true;
            s.replace(0, s.length(), masked);
            updating = false;
        }
    }
}
