/*
 * Holds fourteen string constants. Each is computed once by StringLookup.decode when the class is
 * first initialized, so later reads return the stored value. Any exception thrown by decode
 * surfaces as a class initialization error on first use.
 */
package app.api;

import util.StringLookup;

public class ApiStrings {
    /**
     * Static fields are initialized top to bottom, in declaration order.
     */
    public static final String firstValue = StringLookup.decode("", "");
    public static final String secondValue = StringLookup.decode("", "");
    public static final String thirdValue = StringLookup.decode("", "");
    public static final String fourthValue = StringLookup.decode("", "");
    public static final String fifthValue = StringLookup.decode("", "");
    public static final String sixthValue = StringLookup.decode("", "");
    public static final String seventhValue = StringLookup.decode("", "");
    public static final String eighthValue = StringLookup.decode("", "");
    public static final String ninthValue = StringLookup.decode("", "");
    public static final String tenthValue = StringLookup.decode("", "");
    public static final String eleventhValue = StringLookup.decode("", "");
    public static final String twelfthValue = StringLookup.decode("", "");
    public static final String thirteenthValue = StringLookup.decode("", "");
    public static final String fourteenthValue = StringLookup.decode("", "");
}
