package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.netbeans.modules.cnd.api.xml.AttrValuePair;
import org.netbeans.modules.cnd.api.xml.VersionException;
import org.netbeans.modules.cnd.api.xml.XMLDecoder;
import org.netbeans.modules.cnd.api.xml.XMLEncoder;
import org.netbeans.modules.cnd.api.xml.XMLEncoderStream;
import org.xml.sax.Attributes;

/**
 * Properties-backed auxiliary configuration. needSave records an unsaved change.
 */
public abstract class PropertiesConfiguration implements ConfigurationAuxObject {

    protected String id;
    protected Properties props;
    protected boolean needSave = false;

    public PropertiesConfiguration(String id) {
        this.id = id;
        props = new Properties();
    }
    public Properties getProperties() { return props; }
    /**
     * Marks changed only if the contents differ. It stores a clone, so later changes to otherProps
     * do not show up here.
     */
    public void assignProperties(Properties otherProps) {
        if (!props.equals(otherProps)) {
            markChanged();
        }
        props = (Properties) otherProps.clone();
    }
    /**
     * Adds or overwrites keys without removing any and without marking changed. Non-String keys or
     * values fail the cast.
     */
    public void putProperties(Properties otherProps) {
        for (Map.Entry<Object, Object> entry : otherProps.entrySet()) {
            props.setProperty((String)entry.getKey(), (String)entry.getValue());
        }
    }

    /**
     * Marks changed even when the value is unchanged.
     */
    public void setProperty(String key, String value) {
        props.setProperty(key, value);
        markChanged();
    }
    public Properties cloneProperties() {
        return (Properties) props.clone();
    }


    /**
     * Initialize configuration - called just after creation
     */
    @Override
    public void initialize() {
        clearChanged();
    }


    /**
     * Get the XML decoder responsible for de-serialization of the configuration object
     *
     * @return configuration object XML decoder
     */
    @Override
    public XMLDecoder getXMLDecoder() { return new PropertiesXMLCodec(getId()); }


    /**
     * Get ID used to identify this configuration
     *
     * @return Configuration ID
     */
    @Override
    public String getId() { return id; }


    /**
     * Check whether this configuration object type is shared across configurations
     *
     * @return True if object is shared, false otherwise
     */
    @Override
    public boolean shared() { return true; }


    /**
     * Get the XML encoder responsible for serialization of the configuration object
     *
     * @return configuration object XML encoder
     */
    @Override
    public XMLEncoder getXMLEncoder() {
        return new PropertiesXMLCodec(getId());
    }


    /**
     * Check if the object has been changed and requires saving
     *
     * @return True when the object has been altered and requires saving,
     * false otherwise
     */
    @Override
    public boolean hasChanged() { return needSave; }


    /**
     * Mark this configuration object to be saved
     */
    @Override
    public void markChanged() { needSave = true; }


    /**
     * Clear the save mark, used when the object is saved or loaded
     */
    @Override
    public void clearChanged() { needSave = false; }


    /**
     * Decoding puts values straight into props and sets no change flag. A property element without
     * key or value makes Properties.put throw.
     */
    protected class PropertiesXMLCodec extends XMLDecoder implements XMLEncoder {
        String tag;

        public PropertiesXMLCodec(String tag) {
            this.tag = tag;
        }

        /**
         * With a null or empty tag, encode writes nothing.
         */
        protected String tag() { return tag; } // by default, use the id as the tag

        @Override
        protected void start(Attributes atts) throws VersionException {}

        @Override
        protected void end() {}
        @Override
        protected void startElement(String name, Attributes atts) {
            if (name.equals("property")) {
                String key = atts.getValue("key");
                String value = atts.getValue("value");
                props.put(key, value);
            }
        }

        @Override
        protected void endElement(String name, String currentText) {}
        
        public void encode(XMLEncoderStream xes) {
            // Sorted so the saved XML keeps the same order from one save to the next.
            SortedMap<String, String> sortedProps = new TreeMap<>();
            for (Map.Entry<Object, Object> entry : props.entrySet()) {
                sortedProps.put((String) entry.getKey(), (String) entry.getValue());
            }
            String tag = tag();
            if (tag != null && !tag.isEmpty()) {
                xes.elementOpen(tag);
                for (Map.Entry<String, String> entry : sortedProps.entrySet()) {
                    AttrValuePair key = new AttrValuePair("key", entry.getKey());
                    AttrValuePair value = new AttrValuePair("value", entry.getValue());
                    xes.element("property", new AttrValuePair[] { key, value });
                }
                xes.elementClose(tag);
            }
        }
    }

}
