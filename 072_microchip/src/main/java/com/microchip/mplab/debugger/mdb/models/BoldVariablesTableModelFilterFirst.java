package com.microchip.mplab.debugger.mdb.models;

import java.awt.Color;

/**
 * HTML text of the debugger views' cells: bold, italic and a colour for a name or value.
 */
public class BoldVariablesTableModelFilterFirst {

    private BoldVariablesTableModelFilterFirst() {
    }

    /**
     * @param color the text colour, or null for the view's own
     */
    public static String toHTML(String text, boolean bold, boolean italics, Color color) {
        // A null text gives null rather than an empty HTML string.
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder("<html>");
        if (bold) {
            sb.append("<b>");
        }
        if (italics) {
            sb.append("<i>");
        }
        if (color != null) {
            // Two lowercase hex digits per channel: red 255, green 0, blue 128 gives #ff0080.
            sb.append(String.format("<font color=\"#%02x%02x%02x\">", color.getRed(), color.getGreen(), color.getBlue()));
        }
        // The & is replaced first so the entities added for < and > aren't escaped again; "a<b"
        // becomes "a&lt;b".
        sb.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        // Tags close in the reverse order of opening so they nest.
        if (color != null) {
            sb.append("</font>");
        }
        if (italics) {
            sb.append("</i>");
        }
        if (bold) {
            sb.append("</b>");
        }
        return sb.append("</html>").toString();
    }
}
