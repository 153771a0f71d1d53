/*
 * Escapes the five XML special characters and line feeds, so text can go into attribute values or
 * element content. Example: a<b"c becomes a&lt;b&quot;c.
 */
package pelvator;

/**
 * Maskiert Text für XML-Attribute und -Inhalt.
 */
public class XMLEncoder {

    public static String encode(String text) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The newline becomes &#10; because the XML standard turns a literal line feed inside
            // an attribute value into a space.
            if (c == '&') result.append("&amp;");
            else if (c == '<') result.append("&lt;");
            else if (c == '>') result.append("&gt;");
            else if (c == '"') result.append("&quot;");
            else if (c == '\'') result.append("&apos;");
            else if (c == '\n') result.append("&#10;");
            else result.append(c);
        }
        return result.toString();
    }
}
