/*
 * Keeps string key/value pairs in a java.util.Properties and serializes them to and from XML as a
 * project configuration auxiliary object. getXMLDecoder and getXMLEncoder each build a new inner
 * codec that uses the id as its element tag. The codec reads property elements into the enclosing
 * object's props, and writes each entry back as a property element inside that tag. hasChanged
 * reports the needSave flag, which initialize and clearChanged both reset to false.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import java.util.Map;
import java.util.Properties;

import org.netbeans.modules.cnd.api.xml.AttrValuePair;
import org.netbeans.modules.cnd.api.xml.VersionException;
import org.netbeans.modules.cnd.api.xml.XMLDecoder;
import org.netbeans.modules.cnd.api.xml.XMLEncoder;
import org.netbeans.modules.cnd.api.xml.XMLEncoderStream;
import org.xml.sax.Attributes;

/*
 * Base class for option lists.
 *
 * A properties configuration is encoded as the contents of an XML element
 * named after this object's id:
 *
 *    <$id>
 *       <property key="$key" value="$value"/>
 *       ...
 *    </$id>
 */

public abstract class PropertiesConfiguration implements ConfigurationAuxObject {
    
    protected String id;
    protected Properties props;
    protected boolean needSave = false;
    
    public PropertiesConfiguration(String id) {
        this.id = id;
        props = new Properties();
    }
    
    /* INTERFACE FOR ACCESSING PROPERTIES  */
    
    public Properties getProperties() {
        return props;
    }
    
    /**
     * Stores a clone, so later changes to otherProps do not show up here. Entries already held are
     * dropped rather than merged.
     */
    public void assignProperties(Properties otherProps) {
        props = (Properties)otherProps.clone();
    }
    
    /**
     * Merges into the current set, overwriting equal keys. Every key and value must be a String,
     * or the cast throws ClassCastException partway through.
     */
    public void putProperties(Properties otherProps) {
        for( Map.Entry<Object, Object> entry : otherProps.entrySet() ) {
            props.setProperty((String)entry.getKey(), (String)entry.getValue());
        }
    }
    
    /**
     * Returns a separate table, so callers can change it without touching this object's props.
     */
    public Properties cloneProperties() {
        return (Properties)props.clone();
    }
    
    /* INTERFACE FOR XML SERIALIZATION AND DESERIALIZATION  */
    
    @Override
    public void initialize() {
        clearChanged();
    }

    @Override
    public XMLDecoder getXMLDecoder() {
        return new PropertiesXMLCodec(getId());
    }

    @Override
    public XMLEncoder getXMLEncoder() {
        return new PropertiesXMLCodec(getId());
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean hasChanged() {
        return needSave;
    }

    @Override
    public void clearChanged() {
        needSave = false;
    }

    @Override
    public boolean shared() {
        return true;
    }

    /**
     * The codec is an inner class, not a static one, so startElement and encode work on the outer
     * object's current props field, including one replaced by assignProperties.
     */
    protected class PropertiesXMLCodec extends XMLDecoder implements XMLEncoder {
        String tag;

        public PropertiesXMLCodec(String tag) {
            this.tag = tag;
        }

        protected String tag() {
            return tag;
	}

	@Override
        protected void start(Attributes atts) throws VersionException {
        }

        @Override
        protected void end() {
        }

        @Override
        protected void startElement(String name, Attributes atts) {
            if (name.equals("property")) {
		String key = atts.getValue("key");
		String value = atts.getValue("value");
		// Decoded entries are added on top of whatever props already holds. A property element
		// that lacks key or value makes Hashtable.put throw NullPointerException.
		props.put(key, value);
	    }
        }

        @Override
        protected void endElement(String name, String currentText) {
        }

	@Override
        public void encode(XMLEncoderStream xes) {
            xes.elementOpen(tag());
	    // Entries are written in Hashtable iteration order, not in the order they were added.
	    for( Map.Entry<Object, Object> entry : props.entrySet() ) {
		AttrValuePair key = new AttrValuePair("key", (String)entry.getKey());
		AttrValuePair value = new AttrValuePair("value", (String)entry.getValue());
                xes.element("property", new AttrValuePair[]{ key, value });
            }
            xes.elementClose(tag());
        }
    } /* end class PropertiesXMLCodec */

} /* end class PropertiesConfiguration */
