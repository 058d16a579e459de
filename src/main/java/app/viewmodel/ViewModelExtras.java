/*
 * Base for extras keyed by ExtrasKey and stored in an insertion-ordered LinkedHashMap. getEntries
 * hands out that live map, so writes through it change the extras. EmptyExtras is a single shared
 * instance whose get always returns null.
 */
package app.viewmodel;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ViewModelExtras {
    private final Map entries = new LinkedHashMap();

    public final Map getEntries() {
        return this.entries;
    }

    public abstract Object get(ExtrasKey extrasKey);

    public static interface ExtrasKey {
    }

    /**
     * Extras without any entries.
     */
    public static final class EmptyExtras extends ViewModelExtras {
        public static final ViewModelExtras.EmptyExtras INSTANCE = new ViewModelExtras.EmptyExtras();

        private EmptyExtras() {
        }

        @Override // app.viewmodel.ViewModelExtras
        public Object get(ViewModelExtras.ExtrasKey key) {
            return null;
        }
    }

}
