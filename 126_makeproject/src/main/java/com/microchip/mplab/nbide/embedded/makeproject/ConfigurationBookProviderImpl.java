/*
 * Adds a property change channel on top of the inherited configuration-book loading, so listeners
 * hear when the book is ready. Listeners join and leave through the two protected methods, which
 * share one PropertyChangeSupport. When loading finishes, listeners get either the configuration
 * list followed by the active configuration, or a single broken-state event. The constructors,
 * getConfigurationBookImpl and opening only hand off to the superclass.
 */
package com.microchip.mplab.nbide.embedded.makeproject;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.netbeans.api.project.Project;
import org.netbeans.modules.cnd.support.Interrupter;
import org.openide.filesystems.FileObject;

public class ConfigurationBookProviderImpl extends ConfigurationBookProvider {

    // <editor-fold defaultstate="collapsed" desc="Members">
    
    /**
     * Property change support
     */
    private PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    // </editor-fold>
    
    public ConfigurationBookProviderImpl(FileObject projectDirectory) {
        // Passes a null project to the superclass; only the project directory is supplied.
        this(null, projectDirectory);
    }
    
    public ConfigurationBookProviderImpl(Project project, FileObject projectDirectory) {
        super(project, projectDirectory);
    }
    
    @Override
    protected MakeConfigurationBook getConfigurationBookImpl() {
        return super.getConfigurationBookImpl();
    }

    protected void addConfigurationBookListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    protected void removeConfigurationBookListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }
    
    /**
     * Fire when configurations are ready
     */
    @Override
    protected void fireConfigurationBookLoaded() {
        // Each event is fired with a null old value, and PropertyChangeSupport skips an event only
        // when both values are non-null and equal, so every load notifies listeners again.
        MakeConfigurationBook makeConfigurationBook = getConfigurationBookImpl();
        if (makeConfigurationBook.getState() != ConfigurationBook.State.BROKEN) {
            // Fired before "activeConfiguration", so listeners already have the list when the
            // active configuration arrives.
            pcs.firePropertyChange("configurations", null, makeConfigurationBook.getConfs().getConfs());
            pcs.firePropertyChange("activeConfiguration", null, makeConfigurationBook.getConfs().getActive());
        } else {
            // A broken book sends only this event, with BROKEN as its new value, and no
            // configuration events.
            pcs.firePropertyChange("brokenConfigurations", null, ConfigurationBook.State.BROKEN);
        }
    }

    /**
     * When project is first started and configurations started
     * @param interrupter 
     */
    @Override
    protected void opening(Interrupter interrupter) {
        super.opening(interrupter);
    }
}
