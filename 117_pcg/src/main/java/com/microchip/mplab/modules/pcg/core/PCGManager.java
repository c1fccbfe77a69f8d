package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ConfigurationBit;
import com.microchip.mplab.modules.pcg.core.elements.Interrupt;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.PCGEventListener;
import com.microchip.mplab.modules.pcg.core.models.DeviceConfigurationModel;
import com.microchip.mplab.modules.pcg.core.print.MCCPrintable;

import java.awt.Color;
import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;

/**
 * 
 * <b>PCG Manager Class</b>
 * <p>
 * Manager for the PCG Framework. This is centrally in charge of delegating resources and collecting data for code generation.
 * </p>
 * 
 * @see Module
 * @see Generatable
 *
 */
public abstract class PCGManager {

	/**
	 * Releases what a running manager holds (model, windows, listeners). The base class holds
	 * nothing of its own to release; host implementations override this.
	 */
	protected void cleanUp() {
	}

	protected static void cleanUpClass() {
		// After this getManager returns null until setInstance is called again.
		managerImpl = null;
	}

	/**
	 * Gets current instance of PCG Manager framework. Returns null if no instance is available at the moment.
	 */
	public static synchronized PCGManager getManager() {

		return managerImpl;
	}

	/**
	 * This allows the host application to communicate changed in the global preferences with the PCG. If not overwritten the updateOptions()
	 * method does nothing.
	 */
	public static void globalOptionsChanged() {
		if (managerImpl != null) {
			managerImpl.updateOptions();
		}
	}

	protected static DeviceConfigurationModel deviceModel;

	protected static final String CONFIG_EXTENSION = "mcc";

	protected static final String CONFIG_NAME = "device_config";

	protected static final String GENERATED_FOLDER_NAME = "mcc_generated_files";

	protected static final ArrayList<String> generateList = new ArrayList<>();

	/**
	 * Access to running on implementation of PCGManager.
	 * 
	 * @param instance The instance to be used in the system.
	 * @throws IllegalArgumentException the supplied instance was null (managers need to be set)
	 */

	protected static synchronized void setInstance(PCGManager instance) {
		if (instance == null) {
			throw new IllegalArgumentException("PCGManager instance cannot be null");
		}
		managerImpl = instance;
	}

	/**
	 * Updates INT_MASK and INT_FORMAT for the given word size in bytes.
	 */
	protected static void updateFormats(int numberOfBytes) {
		INT_MASK = 0;
		for (int i = 0; i < numberOfBytes; i++) {
			// Builds one 0xFF byte per word byte, e.g. 2 bytes give 0xFFFF; with 4 or more bytes
			// the mask fills the whole int.
			INT_MASK |= 0xFF << (i * 8);
		}
		// Pads to two hex digits per byte, e.g. 2 bytes give "%04X".
		INT_FORMAT = "%0" + (2 * numberOfBytes) + "X";
	}

	private static PCGManager managerImpl;

	protected boolean askBeforeRemoveModule = true;
	protected boolean askBeforeRemovePin = true;
	protected boolean deleteFilesFromProject = true;
	protected boolean removeFilesFromProject = true;
	protected String version = "v1.1";
	protected Map<String, Object> globalMap;
	private EventListenerList eventListenerList;

	private PropertyChangeSupport propertyChange;

	/**
	 * Constructor should only be called once to create an instance of PCG Manager that will be used for the duration of the system.
	 */
	protected PCGManager() {
	}

	public abstract void addInterrupt(PCGObject obj, Interrupt aInt);

	public void addPCGListener(PCGEventListener l) {
		if (eventListenerList == null)
			eventListenerList = new EventListenerList();
		eventListenerList.add(PCGEventListener.class, l);
	}

	public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
		if (this.propertyChange == null) {
			// The event source is the static instance rather than this object, so it is null if no
			// instance was set yet.
			this.propertyChange = new PropertyChangeSupport(PCGManager.managerImpl);
		}
		propertyChange.addPropertyChangeListener(property, listener);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (this.propertyChange == null) {
			this.propertyChange = new PropertyChangeSupport(PCGManager.managerImpl);
		}
		propertyChange.addPropertyChangeListener(listener);
	}

	/**
	 * Adds a Generatable to the list of files to generate.
	 */
	public abstract void addToGenerateList(Generatable toAdd);

	/**
	 * This method should be used to ask PCG if we can use the pin reference given at the moment.
	 * 
	 * @param pin The Pin that the user wants to give a custom name to.
	 * @param customName The custom name we want to give to the pin.
	 * @return true if the pin can take a custom name and false otherwise
	 */
	public boolean canUsePinCustomName(Pin pin, String customName) {
		return true;
	}

	public int canTakeOverModule(String requestedModule) {
		// Unknown module names are reported as used, so they can never be taken over.
		int returnValue = Module.MODULE_USED;
		Module module = deviceModel.getModule(requestedModule);
		if (module != null) {
			boolean contains = deviceModel.getEnabledModules().contains(module);
			// A module that is not enabled counts as free even if it is used; an enabled one is
			// free only if it neither uses nor is used by others.
			if (!contains || (!module.isUsed() && !module.isUsing())) {
				returnValue = Module.MODULE_FREE;
			}
		}
		return returnValue;
	}

	public abstract List<String> getAllPinFunctions(Module module);

	public long getClockFrequency() {
		return deviceModel.getDeviceClock();
	}

	public String getClockFrequencyString() {
		return deviceModel.getDeviceClockString();
	}

	public String getDeviceFamily() {
		// Device family is chosen by name alone: names containing "PIC24" are 16-bit, everything
		// else 8-bit.
		if (getDeviceName().contains("PIC24")) {
			return MCU16;
		}
		return MCU08;
	}

	public String getDeviceName() {
		return deviceModel.getSelectedDevice();
	}

	public long getInstructionClockFrequency() {
		return deviceModel.getInstructionClock();
	}

	public long getLPRCClockFrequency() {
		return deviceModel.getLPRCClock();
	}

	public int getNumberOfBits() {
		if (getDeviceName().contains("PIC24")) {
			return 16;
		}
		return 8;
	}

	public int getNumberOfBytes() {
		// Gives 1 for 8-bit devices and 2 for 16-bit devices, suitable as the argument to
		// updateFormats.
		return getNumberOfBits() / 8;
	}

	public long getPeripheralClockFrequency() {
		return deviceModel.getPeripheralClock();
	}

	public Object getProperty(String propertyName) {
		if (globalMap != null) {
			return globalMap.get(propertyName);
		}
		return null;
	}

	public long getSOSCClockFrequency() {
		return deviceModel.getSOSCClock();
	}

	public long getPOSCClockFrequency() {
		return deviceModel.getPOSCClock();
	}

	public long getFRCCClockFrequency() {
		return deviceModel.getFRCClock();
	}

	public long getSystemClockFrequency() {
		return deviceModel.getSystemClock();
	}

	public String getToolVersion() {
		return version;
	}

	public boolean isMCU08() {
		return getDeviceFamily().equals(MCU08);
	}

	public boolean isMCU16() {
		return getDeviceFamily().equals(MCU16);
	}

	/**
	 * Checks to see if this is a PPS function or not.
	 */

	public abstract boolean isPPSFunction(String pinFunction, Module torequester);

	/**
	 * Method to check if a pin is available to use. If isPinAvailable() is true then its AVAILABLE for use. If isPinAvailable() returns false
	 * then we don't know if the pin exists on device or is locked.
	 */
	public abstract boolean isPinAvailable(String pinName, Module torequester);

	/**
	 * Sets that a module is requesting that a specific area need focus after the modules have been generated.
	 */
	public abstract void needsFocus(Module mod);

	public abstract boolean pinExists(String pinName);

	/**
	 * This can be overwritten to add in support for printing. Does nothing by default.
	 */
	public void print(MCCPrintable pr) {

	}

	public void printToOutputWindow(String toPrint) {
		System.out.println(toPrint);
	}

	public void printToOutputWindow(String toPrint, Color colorOfText) {
		System.out.println(toPrint);
	}

	/**
	 * Pushes the event to all registered PCG listeners.
	 * 
	 * @param evt - the PCGEvent being created and pushed.
	 */
	public void pushEvent(PCGEvent evt) {
		if (eventListenerList == null) {
			return;
		}
		// fire an event
		Object[] listeners = eventListenerList.getListeners(PCGEventListener.class);
		// Listeners are read into an array first, so listeners added or removed during dispatch do
		// not affect this round.
		for (int i = 0; i < listeners.length; i++) {
			((PCGEventListener) listeners[i]).pcgSettingChanged(evt);
		}
	}

	public void putProperty(String propertyName, Object newValue, Module module) {
		if (globalMap == null) {
			globalMap = new HashMap<String, Object>();
		}
		// The old value is read before the put so the change event carries it;
		// PropertyChangeSupport sends nothing when old and new are equal and non-null.
		Object old = globalMap.get(propertyName);
		globalMap.put(propertyName, newValue);
		if (propertyChange != null) {
			propertyChange.firePropertyChange(propertyName, old, newValue);
		}
	}

	public abstract void releasePin(Pin pin);

	public void removeAlert(Module mod) {

	}

	/**
	 * Request PCG Manager to remove all interrupts from the obj. Make sure to call this any time a modules modes are changes or a new modes is
	 * selected before re-adding new interrupts.
	 */
	public abstract void removeAllInterrupts(PCGObject obj);

	/**
	 * Similar operation to addToGenerate list, but removes the Generatable from the list.
	 * <p>
	 * <strong>WARNING: </strong> Make sure this is used in conjunction with {@link Module#releaseModule(String, ModuleEventListener)},
	 * otherwise modules may end up in a deadlocked state (which is unresolvable). In general it is better to set the mode of the module in
	 * question to "no mode" so all used modules are released.
	 * </p>
	 */
	public abstract void removeFromGenerateList(Generatable toRemove);

	public abstract void removeInterrupt(PCGObject obj, Interrupt aInt);

	/**
	 * Removes the focus request for the provided module.
	 */

	public abstract void removeNeedsFocus(Module mod);

	public void removePCGListener(PCGEventListener l) {
		if (eventListenerList != null)
			eventListenerList.remove(PCGEventListener.class, l);
	}

	public Object removeProperty(String propertyName) {
		Object remove = null;
		// Nothing is fired for a missing key, so removing an absent property is silent and returns
		// null.
		if ((globalMap != null) && globalMap.containsKey(propertyName)) {
			remove = globalMap.remove(propertyName);
			if (propertyChange != null) {
				// The event is fired even when the removed value was null, since old and new are
				// then both null.
				propertyChange.firePropertyChange(propertyName, remove, null);
			}
		}
		return remove;
	}

	/**
	 * Removes a listener registered for the specific property.
	 *
	 * @param property the name of the property
	 * @param listener the property listener to be removed
	 */

	public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
		if (propertyChange != null) {
			propertyChange.removePropertyChangeListener(property, listener);
		}
	}

	/**
	 * Removes any property listener.
	 *
	 * @param listener to be removed
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if (propertyChange != null) {
			propertyChange.removePropertyChangeListener(listener);
		}
	}

	public void reportAlert(Module mod) {

	}

	public abstract Pin requestPin(String pinName, Module requester);

	public void saveAsImage(MCCPrintable pr, Dimension preferredPrintSize) {

	}

	/**
	 * Adds the requester to the list of modules using the given module.
	 * 
	 * @param module - the module being taken control of
	 * @param requester - the module taking control of the module
	 * @param mel - the module event listener
	 */
	protected void addUsingModule(Module module, Module requester, ModuleEventListener mel, boolean fullControl) {
		module.addUsingModule(requester, mel, fullControl);
	}

	protected void cleanModules(Module[] deviceModules) {
		for (int i = 0; i < deviceModules.length; i++) {
			deviceModules[i].cleanUp();

		}
	}

	protected void fireActionEvent(int eventID, String eventCode, Object newValue, Object oldValue) {
		if (eventListenerList != null) {
			// fire an event
			Object[] listeners = eventListenerList.getListeners(PCGEventListener.class);
			PCGEvent changeEvent = new PCGEvent(this, eventCode, newValue, oldValue);
			for (int i = 0; i < listeners.length; i++) {
				((PCGEventListener) listeners[i]).pcgSettingChanged(changeEvent);
			}
		}
	}

	/**
	 * Folder for auto-generated source code. Returns the file for the folder where to place the generated files of the project. If the
	 * folder does not exist, this method will attempt to create the folder and all parent folders, logging an error if that fails.
	 * 
	 * @return File for the generated code folder.
	 */
	protected File getGeneratedCodeFolder() {
		return getGeneratedCodeFolder(false, null);
	}

	protected File getGeneratedCodeFolder(boolean hierarchialDir, String folder) {
		File generatedCodeFolder = null;
		if (hierarchialDir) {
			// Throws NullPointerException when hierarchialDir is true and folder is null; the
			// subfolder name is lower-cased.
			generatedCodeFolder = new File(GENERATED_FOLDER_NAME + "/" + folder.toLowerCase(Locale.ENGLISH)).getAbsoluteFile();
		} else {
			generatedCodeFolder = new File(GENERATED_FOLDER_NAME).getAbsoluteFile();
		}
		if (!generatedCodeFolder.exists()) {
			// Failure to create is only logged; the returned File may not exist.
			if (!generatedCodeFolder.mkdirs()) {
				Logger.getLogger(PCGManager.LOGGER_NAME).log(Level.SEVERE, "Unable to create generated code folder");
			}
		}
		return generatedCodeFolder;
	}

	protected File getGeneratedSourceCodeFolder(boolean hierarchialDir, String folder) {
		// Builds the path with File.separator, then appends it after "/"; on Windows the path
		// mixes both separators.
		return getGeneratedCodeFolder(hierarchialDir, folder + File.separator + "src");
	}

	/**
	 * If the files are generated into a hierarchical dir structure, returns the folder as an include prefix; otherwise an empty string.
	 */
	protected String getIncludePrefix(boolean hierarchialDir, String folder) {
		if (hierarchialDir) {
			// Strips every "framework/" occurrence and appends a trailing slash, e.g.
			// "framework/uart" gives "uart/".
			return (folder.replace("framework/", "") + "/").toLowerCase(Locale.ENGLISH);
		} else {
			return "";
		}
	}

	protected String getModuleFolder(ModuleMode currentModule) {
		return currentModule.getFolder() + "/" + currentModule.getModuleData().getModuleGroup();
	}

	protected abstract Pin lockPin(FunctionalityManager functionalityManager, String pinName);

	protected abstract void releaseModule(Module requester, Module requestedModule, ModuleEventListener mel);

	protected abstract void handleConfigurationBitPin(ConfigurationBit configurationBit);

	protected final void removeUsing(Module module, Module requester, ModuleEventListener mel) {
		// The call is made on requester with module as argument, so module is removed from the
		// requester's using list.
		requester.removeUsingModule(module, mel);
	}

	/**
	 * Requests us having access to a module through the manager.
	 * 
	 * @param requestedModule - the name of the module to be used
	 * @param requester - a reference request to the active module requesting the other module
	 * @param mel - the module listener associated with the requesting module
	 */
	protected Module requestModule(Module requester, String requestedModule, String requestedModuleMode, ModuleEventListener mel) {
		return requestModule(requester, requestedModule, requestedModuleMode, mel, false);
	}

	protected abstract Module requestModule(Module requester, String requestedModule, String requestedModuleMode, ModuleEventListener mel,
			boolean fullControl);

	protected void resetModule(Module module) {
		// Releases all modules this module holds, cleans its active mode and drops its
		// configuration and control state.
		module.setUnused();

	}

	protected ModuleMode setActiveMode(Module module, String usingMode) {
		return module.setUsedMode(usingMode);
	}

	protected void show() {
	}

	/**
	 * Outputs a yes/no confirmation popup with the specified title and message.
	 */
	protected boolean showYesNoConfirmation(String title, String message) {
		// By default every confirmation is answered yes.
		return true;
	}

	protected abstract void unlockPin(FunctionalityManager lockerModule, Pin toUnlock);

	protected void updateOptions() {
	}

	/**
	 * Hook for refreshing the view; does nothing by default.
	 */
	protected void updateView() {
	}

	public final static String COLOR_BACKGROUND = "PCG.backgroundColor";

	/** This is needed to set the background color of showing messages. */

	public final static String COLOR_WARNING = "PCG.warningColor";

	/**
	 * Static value to enable debugging throughout code.
	 */
	public static boolean DEBUG_ENABLED = true;

	/**
	 * The system hex formatting string, sized to the device word.
	 */
	public static String INT_FORMAT;

	/**
	 * The system bitmask covering the device word.
	 */
	public static int INT_MASK;

	/**
	 * Logger name used by the framework.
	 */
	public final static String LOGGER_NAME = "MCCLog";

	public final static String MCU08 = "mcu08";

	public final static String MCU16 = "mcu16";

	/*
	 * NOTE: Dialog's have to be able to provide access to yes/no option for popping up information dialogs.
	 */
	public final static boolean NO_OPTION = false;
	public final static boolean YES_OPTION = true;

	final boolean askBeforeChangingPin() {
		return askBeforeRemovePin;
	}

}
