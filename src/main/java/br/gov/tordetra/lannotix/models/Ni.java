/*
 * Holds a CPF or CNPJ number after stripping the characters matched by a pattern, and formats it
 * by length. Length alone decides the type: getTypeName reports CNPJ for anything longer than 11
 * characters. A 12-character value therefore counts as CNPJ, yet getFormattedValue returns it
 * unformatted.
 */
package br.gov.tordetra.lannotix.models;

import java.util.Locale;

import util.StringLookup;

public class Ni {
    public static final String NI_TYPE_CNPJ = StringLookup.get("", "");
    public static final int NI_TYPE_CNPJ_LEN = 14;
    public static final String NI_TYPE_CPF = StringLookup.get("", "");
    public static final int NI_TYPE_CPF_LEN = 11;
    private String ni;

    public Ni(String value) {
        // The StringLookup value is applied as a regular expression by replaceAll before trimming;
        // a null value throws NullPointerException.
        this.ni = value.replaceAll(StringLookup.get("", ""), "").trim();
    }

    // Formats CPF (11 digits) and CNPJ (14 digits) numbers; other lengths are returned as they are.
    public String getFormattedValue() {
        Locale locale = new Locale(StringLookup.get("", ""), StringLookup.get("", ""));
        int length = this.ni.length();
        if (length == NI_TYPE_CPF_LEN) {
            String digits = this.ni;
            // For 11 characters the parts are 3, 3, 3 and 2 long. For example, 12345678901 gives
            // 123, 456, 789 and 01, which are placed into a format string from StringLookup.
            return String.format(locale, StringLookup.get("", ""), new Object[]{digits.substring(0, 3), digits.substring(3, 6), digits.substring(6, 9), digits.substring(9)});
        } else if (length != NI_TYPE_CNPJ_LEN) {
            return this.ni;
        } else {
            String digits = this.ni;
            // For 14 characters the parts are 2, 3, 3, 4 and 2 long; for example, 12345678000195
            // gives 12, 345, 678, 0001 and 95.
            return String.format(locale, StringLookup.get("", ""), new Object[]{digits.substring(0, 2), digits.substring(2, 5), digits.substring(5, 8), digits.substring(8, 12), digits.substring(12)});
        }
    }

    public String getTypeName() {
        return this.ni.length() > NI_TYPE_CPF_LEN ? NI_TYPE_CNPJ : NI_TYPE_CPF;
    }
}
