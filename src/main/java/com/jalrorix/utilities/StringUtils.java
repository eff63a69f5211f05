package com.jalrorix.utilities;

/**
 * Escapes text that is pasted between double quotes in hand-built JSON.
 */
public class StringUtils {

    /** Puts a backslash before \ and ", and writes control characters as \\u escapes; "" stays "". */
    public static String addSlashesForWS(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '"') {
                out.append('\\');
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
                continue;
            }
            out.append(c);
        }
        return out.toString();
    }

    /** With escapeQuotesOnly, only \ and " are escaped; otherwise as addSlashesForWS(String). */
    public static String addSlashesForWS(String s, boolean escapeQuotesOnly) {
        if (!escapeQuotesOnly || s == null) {
            return addSlashesForWS(s);
        }
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
