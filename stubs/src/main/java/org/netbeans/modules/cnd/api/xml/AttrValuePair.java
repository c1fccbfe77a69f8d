// Stand-in for the NetBeans C/C++ module's org.netbeans.modules.cnd.api.xml.AttrValuePair
// (not on Maven Central): one attribute of an element written by XMLEncoderStream.
package org.netbeans.modules.cnd.api.xml;

public class AttrValuePair {

    private final String attr;
    private final String value;

    public AttrValuePair(String attr, String value) {
        this.attr = attr;
        this.value = value;
    }

    public String getAttr() {
        return attr;
    }

    public String getValue() {
        return value;
    }
}
