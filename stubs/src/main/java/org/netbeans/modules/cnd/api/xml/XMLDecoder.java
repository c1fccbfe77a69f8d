// Stand-in for the NetBeans C/C++ module's org.netbeans.modules.cnd.api.xml.XMLDecoder
// (not on Maven Central): a SAX-style decoder of the element named by tag(); decoders
// registered with it take over the elements named by their own tags, at any depth.
package org.netbeans.modules.cnd.api.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public abstract class XMLDecoder {

    private final List<XMLDecoder> decoders = new ArrayList<>();
    private XMLDecoder active;
    private int activeDepth;

    protected abstract String tag();

    protected abstract void start(Attributes atts) throws VersionException;

    protected abstract void end();

    protected abstract void startElement(String name, Attributes atts);

    protected abstract void endElement(String name, String currentText);

    protected void registerXMLDecoder(XMLDecoder decoder) {
        decoders.add(decoder);
    }

    protected void deregisterXMLDecoder(XMLDecoder decoder) {
        decoders.remove(decoder);
    }

    /**
     * Throws when the element's version attribute is above maxVersion.
     */
    protected void checkVersion(Attributes atts, String what, int maxVersion) throws VersionException {
        String v = atts.getValue("version");
        if (v != null) {
            int version = Integer.parseInt(v.trim());
            if (version > maxVersion) {
                throw new VersionException(what, maxVersion, version);
            }
        }
    }

    /**
     * An element start inside this decoder's element: handed to the registered decoder whose
     * element it is in or opens, else to startElement.
     */
    public void dispatchStartElement(String name, Attributes atts) throws VersionException {
        if (active != null) {
            if (name.equals(active.tag())) {
                activeDepth++;
            }
            active.dispatchStartElement(name, atts);
            return;
        }
        for (XMLDecoder d : decoders) {
            if (name.equals(d.tag())) {
                active = d;
                activeDepth = 0;
                d.start(atts);
                return;
            }
        }
        startElement(name, atts);
    }

    /**
     * An element end inside this decoder's element, handed on as dispatchStartElement does.
     */
    public void dispatchEndElement(String name, String currentText) {
        if (active != null) {
            if (name.equals(active.tag())) {
                if (activeDepth == 0) {
                    XMLDecoder d = active;
                    active = null;
                    d.end();
                    return;
                }
                activeDepth--;
            }
            active.dispatchEndElement(name, currentText);
            return;
        }
        endElement(name, currentText);
    }
}
