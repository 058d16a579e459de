/*
 * Creates an H_2 for a requested class by calling j with the supplied extras on the l_2 of each
 * entry whose class matches.
 */
package app.viewmodel;

import androidx.lifecycle.H_2;
import androidx.lifecycle.I_2;

import java.util.Objects;

public final class InitializerFactory implements I_2.b_2 {
    private final InitializerEntry[] initializers;

    public InitializerFactory(InitializerEntry... initializers) {
        this.initializers = initializers;
    }

    @Override
    public H_2 b(Class modelClass, ViewModelExtras extras) {
        InitializerEntry[] initializerEntryArr = this.initializers;
        H_2 viewModel = null;
        // Every matching initializer is run; the last match decides the result.
        for (InitializerEntry initializer : initializerEntryArr) {
            // Matches on exact Class equality, so asking for a subclass or superclass of a
            // registered class finds no entry.
            if (Objects.equals(initializer.getViewModelClass(), modelClass)) {
                Object created = initializer.getFactory().j(extras);
                if (created instanceof H_2) {
                    viewModel = (H_2) created;
                } else {
                    viewModel = null;
                }
            }
        }
        // An unmatched class, or a last match whose result is not an H_2, throws
        // IllegalArgumentException instead of returning null.
        if (viewModel != null) {
            return viewModel;
        } else {
            throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
        }
    }
}
