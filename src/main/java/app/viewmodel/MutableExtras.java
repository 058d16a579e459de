/*
 * Writable extras backed by the inherited LinkedHashMap. The copy constructor copies another
 * instance's entries, and the no-argument form copies from the empty EmptyExtras.INSTANCE. get
 * returns null for an absent key.
 */
package app.viewmodel;

public final class MutableExtras
        extends ViewModelExtras
{
    public MutableExtras()
    {
        this(ViewModelExtras.EmptyExtras.INSTANCE);
    }
    @Override
    public Object get(ExtrasKey extrasKey)
    {
        return getEntries().get(extrasKey);
    }
    public final void set(ExtrasKey extrasKey, Object obj)
    {
        getEntries().put(extrasKey, obj);
    }
    public MutableExtras(ViewModelExtras extras)
    {
        getEntries().putAll(extras.getEntries());
    }
}
