/*
 * Boxes an int by autoboxing, so small values may share cached Integer instances.
 */
package app.util;

public abstract class IntegerUtils {
    public static Integer valueOf(int anInt) {
        return anInt;
    }
}
