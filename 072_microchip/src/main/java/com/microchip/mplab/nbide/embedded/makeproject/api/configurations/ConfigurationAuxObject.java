package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import org.netbeans.modules.cnd.api.xml.XMLDecoder;
import org.netbeans.modules.cnd.api.xml.XMLEncoder;

/**
 * An object a configuration carries besides its own settings (compiler options, debugger
 * profile, ...), read and written in configurations.xml under its id by its own codec.
 */
public interface ConfigurationAuxObject {

    /**
     * Called just after creation.
     */
    void initialize();

    /**
     * Configuration matches objects by this id, so two types sharing an id replace each other.
     */
    String getId();

    /**
     * Whether one object of this type is shared by all configurations.
     */
    boolean shared();

    XMLDecoder getXMLDecoder();

    XMLEncoder getXMLEncoder();

    boolean hasChanged();

    void markChanged();

    void clearChanged();

    /**
     * Takes the values of another object of the same id.
     */
    void assign(ConfigurationAuxObject other);

    /**
     * A copy for the given configuration.
     */
    ConfigurationAuxObject clone(Configuration conf);

    /**
     * Whether a change of this object asks for new makefiles.
     */
    default boolean isMakefileRegenerationNeeded() {
        // The default is false, so only types that override this trigger new makefiles.
        return false;
    }
}
