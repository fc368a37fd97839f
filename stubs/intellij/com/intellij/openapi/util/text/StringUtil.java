// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.openapi.util.text;

public final class StringUtil {
    private StringUtil() {
    }

    /** The text with &amp;, &lt;, &gt;, " and ' written as entities, so markup shows as text. */
    public static String escapeXmlEntities(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
