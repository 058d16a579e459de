/*
 * Reads values out of an untyped parameter Map. getString and getList cast without checking, while
 * getRequiredString turns a missing or non-String value into a ParameterException whose message
 * uses typeName's labels.
 */
package app.support;

import java.util.List;
import java.util.Map;

public abstract class ParameterUtils {

    /**
     * An absent key yields null, and a value of another type throws ClassCastException.
     */
    public static String getString(Map parameters, String key) {
        return (String) parameters.get(key);
    }

    public static List getList(Map parameters, String key) {
        return  (List) parameters.get(key);
    }

    public static String getRequiredString(Map parameters, String key) throws ParameterException {
        Object value = parameters.get(key);
        // A key mapped to null counts the same as a missing key.
        if (value == null) {
            throw new ParameterException("'" + key + "' parameter is required but was missing.");
        }
        try {
            // Example: a value of Integer 5 under key "x" fails the cast and produces "'x'
            // parameter was Number type but is required to be a String."
            return (String) value;
        } catch (ClassCastException e) {
            throw new ParameterException(
                    "'" + key + "' parameter was " + typeName(value) + " type but is required to be a String.");
        }

    }

    /**
     * Any value matching none of the checks, null included, is labelled "unknown".
     */
    public static String typeName(Object value) {
        if (value instanceof Number) {
            return "Number";
        } else if (value instanceof Boolean) {
            return "Boolean";
        } else if (value instanceof List) {
            return "Array";
        } else if (value instanceof Map) {
            return "Object";
        } else if (value instanceof String) {
            return "String";
        } else {
            return "unknown";
        }
    }

}
