/*
 * Immutable pairing of a Class with the l_2 initializer that InitializerFactory runs when that
 * exact class is requested.
 */
package app.viewmodel;

import i6.l_2;

public final class InitializerEntry {
    private final Class viewModelClass;
    private final l_2 factory;

    public InitializerEntry(Class clazz, l_2 initializer) {
        this.viewModelClass = clazz;
        this.factory = initializer;
    }

    public final l_2 getFactory() {
        return this.factory;
    }

    public final Class getViewModelClass() {
        return this.viewModelClass;
    }
}
