/*
 * Escapes text so it can sit between quotes in hand-built JSON.
 */
package no.melnebex.utils;

public class HSEQUtils
{
    /**
     * Escapes a string for use inside a JSON string value. null gives "".
     */
    public static String string2Json(String s)
    {
        if (s == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20)
                        sb.append(String.format("\\u%04x", (int) c));
                    else
                        sb.append(c);
            }
        }
        return sb.toString();
    }
}
