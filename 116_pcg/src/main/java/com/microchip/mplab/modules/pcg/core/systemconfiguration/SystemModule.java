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

public abstract class SystemModule extends FunctionalityManager {

	/**
	 * Property that sets whether the device uses a watchdog or not
	 */
	public static final String PROPERTY_USE_WATCHDOG = "useWatchdog";
	/**
	 * Property that sets device clock
	 */
	public static final String PROPERTY_DEVICE_CLOCK = "clock";
	/**
	 * Name of the primary system module
	 */
	public static final String SYSTEM_MODULE = "system";
	/**
	 * Property name for configuration bit generation
	 */
	public static final String GENERATE_CONFIG_BITS = "generateConfigBits";
	protected SystemModuleModel model;
	private EventListenerList eventListenerList = new EventListenerList();

	public SystemModule(SystemData systemData) {
		this(new SystemModuleModel(systemData));
	}

	public SystemModule(SystemModuleModel model) {
		this.model = model;
		// Every construction resets the watchdog property to false in the shared manager.
		PCGManager.getManager().putProperty(PROPERTY_USE_WATCHDOG, false, null);
	}

	/**
	 * Add listener for PCG events
	 *
	 * @param al PCG Event listener
	 */
	public void addPCGEventListener(PCGEventListener al) {
		eventListenerList.add(PCGEventListener.class, al);
	}

	@Override
	public void cleanUp() {
		// After cleanUp, adding, removing or firing listeners throws NullPointerException, since
		// the list is gone.
		eventListenerList = null;
		if (model != null) {
			model.cleanUp();
		}
	}

	@Override
	public void codeGenerationFailed() {
		// A failed generation marks the module as needing generation again.
		requestNeedsGeneration();
	}

	@Override
	public void codeGenerationSuccessful() {
		// A successful generation clears the pending-generation flag.
		removeNeedsGeneration();
	}

	/**
	 * Enables the module
	 */
	public abstract void enable();

	@Override
	public String getCTemplate() {
		return "/com/microchip/mplab/modules/pcg/mcu8/templates/mcc.c";
	}

	public String getClock() {
		return model.getCurrentClockString();
	}

	@Override
	public String getConfigurationDescription() {
		return null;
	}

	@Override
	public BasicData getData() {
		return model.getManagerData();
	}

	@Override
	public FunctionalityManagerModel getDataModel() {
		return model;
	}

	@Override
	public String getFileName() {
		return "mcc";
	}

	@Override
	public String getFolder() {
		return "firmware/src";
	}

	@Override
	public String getHTemplate() {
		return "/com/microchip/mplab/modules/pcg/mcu8/templates/mcc.h";
	}

	@Override
	public String getManagerName() {
		return "System";
	}

	public SystemModuleModel getModel() {
		return model;
	}

	@Override
	public abstract ManagerSaveConfigurationData getSaveConfiguration();

	@Override
	public abstract SystemConfigurationPanel getViewer();

	@Override
	public boolean needsGeneration() {
		return needsGeneration;
	}

	/**
	 * Remove listener for PCG events
	 *
	 * @param al PCG Event listener
	 */
	public void removePCGEventListener(PCGEventListener al) {
		eventListenerList.remove(PCGEventListener.class, al);
	}
	/**
	 * Request generation
	 */
	public void requestGenerate() {
		requestNeedsGeneration();
	}

	/**
	 * Fire a property change of a PCG property
	 *
	 * @param property name of the changed property
	 * @param newValue new value of the property
	 * @param oldValue previous value of the property
	 */
	protected void firePCGEvent(String property, String newValue, String oldValue) {
		// Listeners are called in the order the listener list returns them, synchronously, on the
		// calling thread.
		PCGEvent me = new PCGEvent(this, property, newValue, oldValue);
		// The listener array is a snapshot, so listeners added or removed during dispatch do not
		// affect this round.
		Object listeners[] = eventListenerList.getListeners(PCGEventListener.class);
		for (int i = 0; i < listeners.length; i++) {
			((PCGEventListener) listeners[i]).pcgSettingChanged(me);
		}
	}

}
