// Stand-in for the NetBeans C/C++ module's org.netbeans.modules.cnd.api.xml.XMLEncoderStream
// (not on Maven Central): writes indented XML elements to a writer.
package org.netbeans.modules.cnd.api.xml;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * Prints XML lines to the given writer, indented two spaces per open element, with the characters
 * &, <, > and " escaped in text and attribute values, and flushes when an element closes.
 */
public class XMLEncoderStream {

    private final PrintWriter out;
    private int indent;

    public XMLEncoderStream(Writer writer) {
        this.out = new PrintWriter(writer);
    }

    public void elementOpen(String tag) {
        elementOpen(tag, new AttrValuePair[0]);
    }

    public void elementOpen(String tag, int version) {
        elementOpen(tag, new AttrValuePair[]{new AttrValuePair("version", Integer.toString(version))});
    }

    public void elementOpen(String tag, AttrValuePair[] attrs) {
        out.println(pad() + "<" + tag + attributes(attrs) + ">");
        indent++;
    }

    public void elementClose(String tag) {
        indent--;
        out.println(pad() + "</" + tag + ">");
        out.flush();
    }

    public void element(String tag, String text) {
        out.println(pad() + "<" + tag + ">" + escape(text == null ? "" : text) + "</" + tag + ">");
    }

    public void element(String tag, AttrValuePair[] attrs) {
        out.println(pad() + "<" + tag + attributes(attrs) + "/>");
    }

    public void flush() {
        out.flush();
    }

    private String pad() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < indent; i++) {
            sb.append("  ");
        }
        return sb.toString();
    }

    private static String attributes(AttrValuePair[] attrs) {
        StringBuilder sb = new StringBuilder();
        for (AttrValuePair a : attrs) {
            sb.append(' ').append(a.getAttr()).append("=\"").append(escape(a.getValue() == null ? "" : a.getValue())).append('"');
        }
        return sb.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
