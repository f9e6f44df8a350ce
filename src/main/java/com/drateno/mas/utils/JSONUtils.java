/*
 * Small static helpers for org.json: reading an optional string key, and re-indenting JSON text
 * for display. formatJson does not parse. It walks the characters once, tracking whether it is
 * inside a quoted string and the current nesting depth, and inserts newlines and tabs through
 * addIndentBlank around brackets and commas.
 */
package com.drateno.mas.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    /**
     * Returns null both when the key is absent and when it holds JSON null. Any other value goes
     * through getString, which gives numbers, booleans, objects and arrays as their text.
     */
    public static String optionalStringKey(JSONObject jsonObject, String key) throws JSONException {
        if (!jsonObject.has(key) || jsonObject.isNull(key)) {
            return null;
        }
        return jsonObject.getString(key);
    }

    /**
     * Appends one tab per indent level; a zero or negative level appends nothing.
     */
    private static void addIndentBlank(StringBuilder sb, int indent) {
        try {
            for (int i = 0; i < indent; i++) {
                sb.append('\t');
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String formatJson(String jsonStr) {
        try {
            // Null and empty input both give an empty string.
            if (null == jsonStr || "".equals(jsonStr)) return "";
            StringBuilder sb = new StringBuilder();
            char last = '\0';
            char current = '\0';
            int indent = 0;
            boolean isInQuotationMarks = false;
            for (int i = 0; i < jsonStr.length(); i++) {
                // Keeps the previous character so that a quote or comma right after a backslash
                // can be told apart from a structural one.
                last = current;
                current = jsonStr.charAt(i);
                switch (current) {
                    case '"':
                        if (last != '\\') {
                            // Only unescaped quotes flip the in-string flag, so brackets and
                            // commas inside values such as "a,b" are copied unchanged.
                            isInQuotationMarks = !isInQuotationMarks;
                        }
                        sb.append(current);
                        break;
                    // An opening bracket is written, then the line breaks and indents one level
                    // deeper. For {"a":[1,2]} the output is: {, newline, tab, "a":[, newline, two
                    // tabs, 1, comma, newline, two tabs, 2, newline, tab, ], newline, }.
                    case '{':
                    case '[':
                        sb.append(current);
                        if (!isInQuotationMarks) {
                            sb.append('\n');
                            indent++;
                            addIndentBlank(sb, indent);
                        }
                        break;
                    case '}':
                    case ']':
                        if (!isInQuotationMarks) {
                            sb.append('\n');
                            // A closing bracket goes on its own line one level out. Extra closers
                            // drive indent below zero, which then indents nothing.
                            indent--;
                            addIndentBlank(sb, indent);
                        }
                        sb.append(current);
                        break;
                    case ',':
                        sb.append(current);
                        // Commas outside strings end the line and keep the current depth.
                        // Whitespace already in the input is copied as is after the inserted
                        // indentation.
                        if (last != '\\' && !isInQuotationMarks) {
                            sb.append('\n');
                            addIndentBlank(sb, indent);
                        }
                        break;
                    default:
                        sb.append(current);
                }
            }

            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only if an exception was caught, so a failure yields an empty string rather than
        // partial output.
        return "";
    }

}
