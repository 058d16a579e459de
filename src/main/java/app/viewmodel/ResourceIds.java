/*
 * Holds one integer resource identifier, assigned once when the class is initialised.
 */
package app.viewmodel;

public abstract class ResourceIds
{
    public static final int resourceId;

    static
    {
        resourceId = 2131231522;
    }
}
