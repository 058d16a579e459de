/*
 * Three integer resource identifiers held as compile-time constants.
 */
package app.resource;

public abstract class ResourceIds {
    public static final int firstIcon = 2131231036;
    public static final int secondIcon = 2131231336;
    public static final int thirdIcon = 2131231524;
}
