package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.custom.PinPattern;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.event.EventListenerList;

/**
 * <b>Module Class</b>
 * <p>
 * The super class for ALL modules in the PCG framework. A Module is essentially a collection of modes mostly for code generation purposes.
 * </p>
 *
 */
public class Module {

	/**
	 * Key prefix for module properties.
	 */
	public static final String PROPERTY = "module.property";

	/**
	 * No separator is inserted, so the resulting key is the prefix directly followed by
	 * "collapsePins".
	 */
	public static final String PROPERTY_COLLAPSE_PINS = Module.PROPERTY + "collapsePins";

	/**
	 * Return codes of PCGManager.canTakeOverModule: zero means the module can be taken over, minus
	 * one means it is held.
	 */
	public static final int MODULE_FREE = 0;
	public static final int MODULE_USED = -1;

	protected final ModuleData data;
	protected final EventListenerList eventListenerList = new EventListenerList();

	/**
	 * Modules this module has requested and holds; entries are added by requestModule and removed
	 * by releaseModule or setUnused.
	 */
	protected final List<Module> usedModules = new ArrayList<Module>();
	/**
	 * Modules holding this module; the first entry is treated as the controlling module by
	 * getControllingModuleName and isControlledByModule.
	 */
	protected final List<Module> usingModules = new ArrayList<Module>();

	final List<ModuleMode> modes;

	ModuleMode usedMode;

	private final Map<String, Object> configuredProperties = new HashMap<String, Object>();

	/**
	 * Set only when the first user asks for full control while this module is otherwise unused and
	 * uses nothing; cleared when any user is removed or on setUnused.
	 */
	private boolean isUnderFullControl = false;
	private boolean needsFocus;

	/**
	 * Creates a module with the given static data.
	 * 
	 */
	public Module(ModuleData data) {
		this.data = data;
		this.modes = new ArrayList<ModuleMode>();
	}

	/**
	 * The pin patterns are attached to the mode before it becomes visible in the mode list.
	 */
	public void addModuleMode(ModuleMode mode, List<PinPattern> pinPatters) {
		mode.setPinPatterns(pinPatters);
		modes.add(mode);
	}

	/**
	 * Returns the property configured by the user, or given by another module
	 */

	public Object getConfiguredProperty(String propertyName) {
		return configuredProperties.get(propertyName);
	}

	/**
	 * Method to give access to the name of the module that is controlling this Module
	 */

	public String getControllingModuleName() {
		// Throws IndexOutOfBoundsException when no module is using this one, so check isUsed
		// first.
		return usingModules.get(0).getModuleName();
	}

	/**
	 * Accesses the static data (version, type, name).
	 * 
	 * @return data with details about the module.
	 */
	public ModuleData getModuleData() {
		return data;
	}

	/**
	 * Gives the main group that this module resides under
	 * 
	 */

	public String getModuleGroup() {
		return data.getModuleGroup();
	}

	/**
	 * Returns all modes that the current module supports
	 * 
	 * @return available modes for this module. May be empty to indicatle that no modes are available.
	 */

	public List<ModuleMode> getModuleModes() {
		return modes;
	}

	public String getModuleName() {
		return data.getModuleName();
	}

	/**
	 * Gives the subGroup that this module resides under
	 *
	 */

	public String getModuleSubGroup() {
		return data.getModuleSubGroup();
	}

	public String getModuleType() {
		return data.getModuleType();
	}

	public String getRevision() {
		return data.getSubVersion();
	}

	public ModuleMode getUsedMode() {
		return usedMode;
	}

	public List<Module> getUsedModules() {
		return usedModules;
	}

	public String getVersion() {
		return data.getVersion();
	}

	public boolean hasGroup() {
		return data.getModuleGroup() != null;
	}

	public boolean hasSubGroup() {
		return data.getModuleSubGroup() != null;
	}

	/**
	 * Returns if this module is under full control (it is used exclusively by another module and its modes do not have to provide any
	 * options) or not.
	 */
	public boolean isUnderControl() {
		return isUnderFullControl;
	}

	/**
	 * Returns if this module is under full control of the supplied module, so it does not have to provide any user options.
	 */

	public final boolean isControlledByModule(String moduleName) {
		if (isUnderFullControl) {
			// Full control is only granted to the first user, so the first entry of usingModules
			// is the controller.
			return usingModules.get(0).getModuleName().equalsIgnoreCase(moduleName);
		}
		return false;
	}

	/**
	 * Checks if the supplied module name is under full control by this module
	 */

	public final boolean isControllingModule(String moduleName) {
		Iterator<Module> it = usedModules.iterator();
		while (it.hasNext()) {
			Module mod = it.next();
			// Names compare case-insensitively with a fixed locale so results do not depend on the
			// default locale; a null moduleName throws.
			if (mod.getModuleName().toLowerCase(Locale.ENGLISH).equals(moduleName.toLowerCase(Locale.ENGLISH))) {
				// Reports the used module's own control flag, so a module that is used but not
				// fully controlled yields false.
				return mod.isUnderFullControl;
			}
		}
		return false;
	}

	public boolean isUsed() {
		return !usingModules.isEmpty();
	}

	/**
	 * Queries if this module is using any other modules.
	 * 
	 * @return true if the module is using any other module
	 */

	public boolean isUsing() {
		return !usedModules.isEmpty();
	}

	public boolean needsFocus() {
		return needsFocus;
	}

	public void setNeedsFocus(boolean needs) {
		this.needsFocus = needs;
	}

	/**
	 * Request for a module to be freed for another module to use
	 */
	protected void releaseModule(String moduleName, ModuleEventListener mel) {
		for (int i = 0; i < usedModules.size(); i++) {
			Module get = usedModules.get(i);
			if (get.getModuleName().toLowerCase(Locale.ENGLISH).equals(moduleName.toLowerCase(Locale.ENGLISH))) {
				// The manager is told before the entry is dropped, and the loop stops after the
				// first match, so duplicates beyond the first stay.
				PCGManager.getManager().releaseModule(this, usedModules.get(i), mel);
				usedModules.remove(i);
				break;
			}
		}
	}

	/**
	 * Returns if this module uses the supplied module or not
	 */

	protected final boolean usesModule(String moduleName) {
		for (int i = 0; i < usedModules.size(); i++) {
			if (usedModules.get(i).getModuleName().toLowerCase(Locale.ENGLISH).equals(moduleName.toLowerCase(Locale.ENGLISH))) {
				return true;
			}
		}
		return false;
	}

	/** Method to add a module to the list of usingModules, so we know which module controls a module (such as PPS) */
	boolean addUsingModule(Module module, ModuleEventListener mel) {
		return addUsingModule(module, mel, false);
	}

	boolean addUsingModule(Module module, ModuleEventListener mel, boolean fullControl) {
		// Full control is granted only if nothing else uses or is used by this module; a later
		// request with fullControl leaves the flag unchanged.
		if (fullControl && !isUnderFullControl && !isUsed() && !isUsing()) {
			isUnderFullControl = true;
		}
		// Adding the same module twice is a no-op, and the listener is registered only on the
		// first add; the method still returns true.
		if (!usingModules.contains(module)) {
			this.usingModules.add(module);
			if (mel != null) {
				eventListenerList.add(ModuleEventListener.class, mel);
			}
			if (usedMode != null) {
				usedMode.updateUsingModules();
				// Assumes the added module already has a used mode; a module without one causes a
				// NullPointerException here.
				usedMode.usingModulesChanged(new ModuleEvent(module.getModuleName(), module.getUsedMode().getModeName(),
						"addedUsingModule", null, null));
			}
		}
		return true;
	}

	void cleanUp() {
		// Each mode is cleaned before the list is emptied; after this the module has no modes and
		// setUsedMode(null) would fail.
		for (int i = 0; i < modes.size(); i++) {
			modes.get(i).cleanMode(true);
		}
		modes.clear();
		usedMode = null;
		configuredProperties.clear();
	}

	/**
	 * Stores a configured property for this module.
	 */

	void putConfiguredProperty(String propertyName, Object propertyvalue) {
		configuredProperties.put(propertyName, propertyvalue);
	}

	/**
	 * Method to remove a module from the using modules list, to allow another module to inherit control of it (such as PPS)
	 */

	void removeUsingModule(Module module, ModuleEventListener mel) {
		// The listener is removed even when module was not in the using list.
		if (mel != null) {
			eventListenerList.remove(ModuleEventListener.class, mel);
		}
		if (this.usingModules.remove(module)) {
			if (usedMode != null) {
				usedMode.updateUsingModules();
				// The removed module may already have lost its mode, so an empty mode name is sent
				// in that case.
				String mode = module.getUsedMode() == null ? "" : module.getUsedMode().getModeName();
				usedMode.usingModulesChanged(new ModuleEvent(module.getModuleName(), mode, "removedUsingModule", null, null));
				// Removing any user drops full control, not only removing the controller.
				if (isUnderFullControl) {
					isUnderFullControl = false;
				}
				usedMode.updateUsingModules();
			}
			isUnderFullControl = false;
		}
	}

	boolean requestModule(String moduleName, String moduleMode, ModuleEventListener mel) {
		return requestModule(moduleName, moduleMode, mel, false);
	}

	/**
	 * Asks the module manager of nay module that is currently take it to be released for us. If the module is already being used by this
	 * module this method returns true.
	 * 
	 * @param moduleName
	 *        - the name of the module we currently ask to take control of
	 * @return true - if the module was freed successfully for us or is already being used
	 * 
	 */
	boolean requestModule(String moduleName, String moduleMode, ModuleEventListener mel, boolean fullControl) {
		// A module already held is not requested again, which keeps usedModules free of duplicate
		// names.
		if (usesModule(moduleName)) {
			return true;
		}
		// The manager returns null when the module cannot be handed over; then nothing is recorded
		// and false is returned.
		Module module = PCGManager.getManager().requestModule(this, moduleName, moduleMode, mel, fullControl);
		if (module != null) {
			usedModules.add(module);
			return true;
		}
		return false;
	}

	/**
	 * Method called by the module manager to tear down all resources used by this module.
	 */
	void setUnused() {
		PCGManager manager = PCGManager.getManager();
		for (int i = 0; i < usedModules.size(); i++) {

			// The active mode is passed as the listener only when it implements
			// ModuleEventListener, matching what it may have registered when requesting.
			if ((usedMode instanceof ModuleEventListener)) {
				manager.releaseModule(this, usedModules.get(i), (ModuleEventListener) usedMode);
			} else {
				manager.releaseModule(this, usedModules.get(i), null);
			}
		}
		// Cleared after the loop rather than during it, so indexing over usedModules stays valid
		// while releasing.
		usedModules.clear();
		if (usedMode != null) {
			usedMode.cleanMode(false);
		}
		configuredProperties.clear();
		isUnderFullControl = false;
		usedMode = null;
	}

	/**
	 * This method sets the active mode to the mode specified. If this method is passed a null mode, the default mode will be set
	 * automatically.
	 * 
	 * @param modeName the name of the mode to make the used mode of the module.
	 */
	ModuleMode setUsedMode(String modeName) {
		// With no name, the first mode whose name contains "default" in any case wins, else the
		// first mode; with no modes at all this throws.
		if (modeName == null) {
			for (int i = 0; i < modes.size(); i++) {
				if (modes.get(i).getModeName().toLowerCase(Locale.ENGLISH).contains("default")) {
					usedMode = modes.get(i);
					return usedMode;
				}
			}
			usedMode = modes.get(0);
			return usedMode;
		}
		for (int i = 0; i < modes.size(); i++) {
			// An explicit name must match exactly, case included; an unknown name returns null and
			// leaves the current used mode unchanged.
			if (modes.get(i).getModeName().equals(modeName)) {
				usedMode = modes.get(i);
				return usedMode;
			}
		}
		return null;
	}
}
