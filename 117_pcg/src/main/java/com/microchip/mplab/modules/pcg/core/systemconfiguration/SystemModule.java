package com.microchip.mplab.modules.pcg.core.systemconfiguration;

import com.microchip.mplab.modules.pcg.core.FunctionalityManager;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.BasicData;
import com.microchip.mplab.modules.pcg.core.elements.ManagerSaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.elementsimpl.SystemData;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.PCGEventListener;
import com.microchip.mplab.modules.pcg.core.models.FunctionalityManagerModel;
import com.microchip.mplab.modules.pcg.core.systemconfiguration.ui.SystemConfigurationPanel;

import javax.swing.event.EventListenerList;

/**
 *  This abstract class is the parent of all the System Module implementation.
 *  Its {@link #getManagerName()} methods return "System" as manager name and
 *  "mcc" as the file name
 */
public abstract class SystemModule extends FunctionalityManager {

    /**
     * Property name used to get the current clock settings, the object returned
     * will be a String containing the description with either the Fcy or the
     * Fosc representation. Unit frequency is also expressed.
     */
    public static final String PROPERTY_DEVICE_CLOCK = "clock";

    public static final String PROPERTY_USE_WATCHDOG = "useWatchdog";

    /**
     * String holding the system module management name
     */
    public static final String SYSTEM_MODULE = "system";
    public static final String GENERATE_CONFIG_BITS = "generateConfigBits";
    
    /**
     * The model associated with the system module
     */
    protected SystemModuleModel model;

    //list of listeners
    private EventListenerList eventListenerList = new EventListenerList();

    /**
     * Creates a new <code>SystemModule</code> using the the specified
     * <code>SystemData</code>.
     *
     * @param systemData the configuration bits data the module needs to handle;
     *                   this object is needed to create the
     *                   {@link SystemModuleModel} associated with the class
     */
    public SystemModule(SystemData systemData) {
        // Every module built from SystemData gets a fresh model of its own. Modules built this way
        // never share a model.
        this(new SystemModuleModel(systemData));
    }
    
    /**
     * Creates a new <code>SystemModule</code> using the specified
     * <code>SystemModuleModel</code>.
     *
     * @param model the model with the data the viewer will display and with
     *              which the generator will write the source and header files
     */
    public SystemModule(SystemModuleModel model) {
      this.model = model;
      // Each new system module resets the global watchdog property to false. The last module
      // created therefore decides the shared value.
      PCGManager.getManager().putProperty(PROPERTY_USE_WATCHDOG, false, null);
    }

    /**
     * Adds a {@link PCGEventListener} to this module which is notified when
     * something happens in the module (a change in the viewer for example).
     *
     * @param al
     */
    public void addPCGEventListener(PCGEventListener al) {
        // Listeners are stored by type so that firePCGEvent can fetch only PCGEventListener
        // entries.
        eventListenerList.add(PCGEventListener.class, al);
    }

    /*
     * (non-Javadoc)
     * @see com.microchip.mplab.modules.pcg.core.FunctionalityManager#cleanUp()
     */
    @Override
    public void cleanUp() {
        // After cleanUp the listener list is gone. Adding, removing or firing listeners on this
        // module must not happen afterwards.
        eventListenerList = null;
        if (model != null) {
            // The model may be null when the module was built with the model constructor and given
            // null.
            model.cleanUp();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.microchip.mplab.modules.pcg.core.FunctionalityManager#codeGenerationFailed()
     */
    @Override
    public void codeGenerationFailed() {
        // A failed generation marks the module dirty again, so the next generation pass retries
        // it.
        requestNeedsGeneration();
    }

    /*
     * (non-Javadoc)
     * @see com.microchip.mplab.modules.pcg.core.FunctionalityManager#codeGenerationSuccessful()
     */
    @Override
    public void codeGenerationSuccessful() {
        // The dirty flag is cleared only on success; codeGenerationFailed sets it again.
        removeNeedsGeneration();
    }

    /**
     * Unlike {@link #disable()}, this method takes the action to enable the
     * module
     */
    public abstract void enable();

    /*
     * (non-Javadoc)
     * @see com.microchip.mplab.modules.pcg.core.FunctionalityManager#getCTemplate()
     */
    @Override
    public String getCTemplate() {
        // These are classpath resource paths, so the leading slash resolves from the classpath
        // root. They must stay paired with getHTemplate.
        return "/com/microchip/mplab/modules/pcg/core/templates/mcc.c";
    }

    /**
     * Returns the current clock settings in String format
     *
     * @return the clock current settings
     */
    public String getClock() {
        return model.getCurrentClockString();
    }

    /*
     * (non-Javadoc)
     * @see com.microchip.mplab.modules.pcg.core.FunctionalityManager#getConfigurationDescription()
     */
    @Override
    public String getConfigurationDescription() {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.microchip.mplab.modules.pcg.core.FunctionalityManager#getData()
     */
    @Override
    public BasicData getData() {
        return model.getManagerData();
    }

    /*
     * (non-Javadoc)
     * @see com.microchip.mplab.modules.pcg.core.FunctionalityManager#getDataModel()
     */
    @Override
    public FunctionalityManagerModel getDataModel() {
        return model;
    }

    /*
     * (non-Javadoc)
     * @see com.microchip.mplab.modules.pcg.core.FunctionalityManager#getFileName()
     */
    @Override
    public String getFileName() {
        // Together with getFolder this names the generated files, mcc.c and mcc.h, under
        // firmware/src.
        return "mcc";
    }

    /*
     * (non-Javadoc)
     * @see com.microchip.mplab.modules.pcg.core.FunctionalityManager#getFolder()
     */
    @Override
    public String getFolder() {
        return "firmware/src";
    }

    /*
     * (non-Javadoc)
     * @see com.microchip.mplab.modules.pcg.core.FunctionalityManager#getHTemplate()
     */
    @Override
    public String getHTemplate() {
        return "/com/microchip/mplab/modules/pcg/core/templates/mcc.h";
    }

    /*
     * (non-Javadoc)
     * @see com.microchip.mplab.modules.pcg.core.FunctionalityManager#getManagerName()
     */
    @Override
    public String getManagerName() {
        return "System";
    }

    /**
     * This returns the concrete model type. getDataModel returns the same object behind the
     * generic interface.
     */
    public SystemModuleModel getModel() {
        return model;
    }

    /*
     * (non-Javadoc)
     * @see com.microchip.mplab.modules.pcg.core.FunctionalityManager#getSaveConfiguration()
     */
    @Override
    public abstract ManagerSaveConfigurationData getSaveConfiguration();

    /*
     * (non-Javadoc)
     * @see com.microchip.mplab.modules.pcg.core.FunctionalityManager#getViewer()
     */
    @Override
    public abstract SystemConfigurationPanel getViewer();

    /*
     * (non-Javadoc)
     * @see com.microchip.mplab.modules.pcg.core.FunctionalityManager#needsGeneration()
     */
    @Override
    public boolean needsGeneration() {
        return needsGeneration;
    }

    /**
     * Removes the specified {@link PCGEventListener} from the list of those
     * notified when something interesting happen in the module
     *
     * @param al
     */
    public void removePCGEventListener(PCGEventListener al) {
        eventListenerList.remove(PCGEventListener.class, al);
    }

    /**
     * Forwards "request" the to manager itself. Higher level modules call this
     * method to force the manger to regenerate the text coding file. A real
     * implementation should call {@link #requestNeedsGeneration()}.
     *
     * @see #codeGenerationFailed()
     * @see #codeGenerationSuccessful()
     */
    public void requestGenerate() {
        // Generation is not started here; the module is only marked as needing it.
        requestNeedsGeneration();
    }

    //notify all the listeners
    protected void firePCGEvent(String property, String newValue, String oldValue) {
        PCGEvent me = new PCGEvent(this,property,newValue,oldValue);
        // getListeners returns a snapshot array, so a listener that adds or removes listeners
        // during notification does not change this loop.
        Object[] listeners = eventListenerList.getListeners(PCGEventListener.class);

        for(int i = 0; i< listeners.length; i++){
            ((PCGEventListener)listeners[i]).pcgSettingChanged(me);
        }
    }
}
