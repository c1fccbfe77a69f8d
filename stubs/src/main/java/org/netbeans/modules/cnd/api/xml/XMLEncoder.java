// Stand-in for the NetBeans C/C++ module's org.netbeans.modules.cnd.api.xml.XMLEncoder
// (not on Maven Central): writes one object as XML.
package org.netbeans.modules.cnd.api.xml;

public interface XMLEncoder {

    void encode(XMLEncoderStream xes);
}
