/*
 * Represents one peripheral module built from ModuleData, holding its selectable modes, the mode
 * in use and the properties set during configuration. Modules form a usage graph: usedModules
 * lists the modules this one obtained through PCGManager, and usingModules lists the modules that
 * hold this one. A module counts as used while that second list is non-empty. addUsingModule and
 * removeUsingModule maintain the using side, register or remove listeners and notify the used
 * mode. A module's first user can take it under full control, provided the module has no other
 * links at that time.
 */
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.custom.PinPattern;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.swing.event.EventListenerList;

public class Module {

	public static final int MODULE_FREE = 0;
	public static final int MODULE_USED = -1;
	public static final String PROPERTY = "module.property";
	public static final String PROPERTY_COLLAPSE_PINS = PROPERTY + "collapsePins";
	protected final ModuleData data;
	protected final EventListenerList eventListenerList = new EventListenerList();
	/**
	 * Modules this one has requested successfully and still holds.
	 */
	protected final List<Module> usedModules = new ArrayList<Module>();
	/**
	 * Modules holding this one; the first entry is treated as the controlling module.
	 */
	protected final List<Module> usingModules = new ArrayList<Module>();
	final List<ModuleMode> modes;
	ModuleMode usedMode;
	private final HashMap<String, Object> configuredProperties = new HashMap<String, Object>();
	/**
	 * Set only when the first user asks for full control while this module has no other users and
	 * uses nothing. It is cleared when a user is removed or when the module is set unused.
	 */
	private boolean isUnderFullControl = false;
	private boolean needsFocus;

	public Module(ModuleData moduleData) {
		this.data = moduleData;
		this.modes = new ArrayList<ModuleMode>();
	}

	public void addModuleMode(ModuleMode mode, List<PinPattern> pins) {
		mode.setPinPatterns(pins);
		this.modes.add(mode);
	}

	public Object getConfiguredProperty(String property) {
		return this.configuredProperties.get(property);
	}

	public String getControllingModuleName() {
		// Assumes at least one using module; on an unused module get(0) throws
		// IndexOutOfBoundsException.
		return this.usingModules.get(0).getModuleName();
	}

	public ModuleData getModuleData() {
		return this.data;
	}

	public String getModuleGroup() {
		return this.data.getModuleGroup();
	}

	public List<ModuleMode> getModuleModes() {
		return this.modes;
	}

	public String getModuleName() {
		return this.data.getModuleName();
	}

	public String getModuleSubGroup() {
		return this.data.getModuleSubGroup();
	}

	public String getModuleType() {
		return this.data.getModuleType();
	}

	public String getRevision() {
		return this.data.getSubVersion();
	}

	public ModuleMode getUsedMode() {
		return this.usedMode;
	}

	public List<Module> getUsedModules() {
		return this.usedModules;
	}

	public String getVersion() {
		return this.data.getVersion();
	}

	public boolean hasGroup() {
		return this.data.getModuleGroup() != null;
	}

	public boolean hasSubGroup() {
		return this.data.getModuleSubGroup() != null;
	}

	public boolean isUnderControl() {
		return this.isUnderFullControl;
	}

	public final boolean isControlledByModule(String usingModuleName) {
		if(this.isUnderFullControl) {
			// Full control is granted only to a user added while the list was empty, so only the
			// first entry is compared, ignoring case.
			return this.usingModules.get(0).getModuleName().equalsIgnoreCase(usingModuleName);
		}
		return false;
	}
	/**
	 * @param usedModuleName
	 * @return false if module given by usedModuleName is not used or
	 *         usedModule is not underControl
	 */
	public final boolean isControllingModule(String usedModuleName) {
		for(int i = 0; i < this.usedModules.size(); i++) {
			final Module usedModule = this.usedModules.get(i);
			if(usedModule.getModuleName().toLowerCase(Locale.ENGLISH)
					.equals(usedModuleName.toLowerCase(Locale.ENGLISH))) {
				// Returns the used module's full-control flag, so a used module that is not under
				// control still yields false.
				return usedModule.isUnderFullControl;
			}
		}
		return false;
	}

	public boolean isUsed() {
		return !this.usingModules.isEmpty();
	}

	/**
	 * checks whether module uses another module
	 *
	 * @return true, if this module uses at least one other module, false,
	 *         otherwise
	 */
	public boolean isUsing() {
		return !this.usedModules.isEmpty();
	}

	public boolean needsFocus() {
		return this.needsFocus;
	}
	public void setNeedsFocus(boolean needsFocus) {
		this.needsFocus = needsFocus;
	}

	protected void releaseModule(String requestedModuleName, ModuleEventListener listener) {
		for(int i = 0; i < this.usedModules.size(); i++) {
			final Module m = this.usedModules.get(i);
			if(m.getModuleName().toLowerCase(Locale.ENGLISH)
					.equals(requestedModuleName.toLowerCase(Locale.ENGLISH))) {
				// PCGManager is notified before the local entry is removed, and only the first
				// case-insensitive name match is released.
				PCGManager.getManager().releaseModule(this, this.usedModules.get(i), listener);
				this.usedModules.remove(i);
				break;
			}
		}
	}

	protected final boolean usesModule(String moduleName) {
		for(int i = 0; i < this.usedModules.size(); i++) {
			if(this.usedModules.get(i).getModuleName().toLowerCase(Locale.ENGLISH)
					.equals(moduleName.toLowerCase(Locale.ENGLISH))) {
				return true;
			}
		}
		return false;
	}

	boolean addUsingModule(Module m, ModuleEventListener listener) {
		return addUsingModule(m, listener, false);
	}

	boolean addUsingModule(Module m, ModuleEventListener listener, boolean underFullControl) {
		// Full control is gained only by a first user while this module also uses nothing;
		// otherwise the user is still recorded as an ordinary user. The method returns true in
		// every case, including for a duplicate user.
		if(underFullControl && !this.isUnderFullControl && !isUsed() && !isUsing())
			this.isUnderFullControl = true;
		// A duplicate user is ignored, so its listener is not registered a second time.
		if(!this.usingModules.contains(m)) {
			this.usingModules.add(m);
			if(listener != null) {
				this.eventListenerList.add(ModuleEventListener.class, listener);
			}
			if(this.usedMode != null) {
				this.usedMode.updateUsingModules();
				// The event carries the new user's name and its current mode name.
				this.usedMode.usingModulesChanged(new ModuleEvent(m.getModuleName(),
						m.getUsedMode().getModeName(), "addedUsingModule", null, null));
			}

		}
		return true;
	}

	void cleanUp() {
		for(int i = 0; i < this.modes.size(); i++) {
			// Every mode is cleaned with true here, whereas setUnused cleans only the used mode,
			// with false. After this the module has no modes until addModuleMode is called again.
			this.modes.get(i).cleanMode(true);
		}
		this.modes.clear();
		this.usedMode = null;
		this.configuredProperties.clear();
	}

	void putConfiguredProperty(String propertyKey, Object propertyValue) {
		this.configuredProperties.put(propertyKey, propertyValue);
	}

	void removeUsingModule(Module m, ModuleEventListener listener) {
		// The listener is removed even if m was not a user; mode updates, events and loss of
		// control happen only when m was actually removed.
		if(listener != null)
			this.eventListenerList.remove(ModuleEventListener.class, listener);
		if(this.usingModules.remove(m)) {
			if(this.usedMode != null) {
				this.usedMode.updateUsingModules();
				String modeName = m.getUsedMode() == null ? "" : m.getUsedMode().getModeName();
				this.usedMode.usingModulesChanged(
						new ModuleEvent(m.getModuleName(), modeName, "removedUsingModule", null, null));
				// Full control is dropped before the using modules are updated again.
				if(this.isUnderFullControl)
					this.isUnderFullControl = false;
				this.usedMode.updateUsingModules();
			} else {
				this.isUnderFullControl = false;
			}
		}
	}

	boolean requestModule(String requestedModuleName, String usedModuleName, ModuleEventListener listener) {
		return requestModule(requestedModuleName, usedModuleName, listener, false);
	}

	boolean requestModule(String requestedModuleName, String usedModuleName, ModuleEventListener listener,
			boolean underFullControl) {
		// A name that is already used, compared ignoring case, returns true without contacting
		// PCGManager, so the listener and the control flag given to this call are not applied.
		if(!usesModule(requestedModuleName)) {
			Module m = PCGManager.getManager().requestModule(this, requestedModuleName, usedModuleName, listener,
					underFullControl);
			// A null result means the manager refused the request; nothing is recorded and false
			// is returned.
			if(m != null) {
				this.usedModules.add(m);
				return true;
			}
			return false;
		}
		return true;
	}

	void setUnused() {
		PCGManager m = PCGManager.getManager();
		for(int i = 0; i < this.usedModules.size(); i++) {
			// Each used module is released, with the used mode passed as the listener when it
			// implements ModuleEventListener and null otherwise.
			if(this.usedMode instanceof ModuleEventListener) {
				m.releaseModule(this, this.usedModules.get(i), (ModuleEventListener) this.usedMode);
			} else {
				m.releaseModule(this, this.usedModules.get(i), null);
			}
		}
		// The list is cleared once, after every release has been issued.
		this.usedModules.clear();
		if(this.usedMode != null)
			this.usedMode.cleanMode(false);
		this.configuredProperties.clear();
		this.isUnderFullControl = false;
		this.usedMode = null;
	}

	ModuleMode setUsedMode(String modeName) {
		if(modeName == null) {
			// With no name, the first mode whose name contains "default" in any case is chosen, or
			// else the first mode. For example, modes "SPI" and "Default SPI" select "Default
			// SPI". With no modes at all, get(0) throws.
			for(int i = 0; i < this.modes.size(); i++) {
				if(this.modes.get(i).getModeName().toLowerCase(Locale.ENGLISH).contains("default")) {
					this.usedMode = this.modes.get(i);
					return this.usedMode;
				}
			}
			this.usedMode = this.modes.get(0);
			return this.usedMode;
		}
		// An explicit name must match exactly, with case; if nothing matches, null is returned and
		// the previous usedMode is kept.
		for(int i = 0; i < this.modes.size(); i++) {
			if(this.modes.get(i).getModeName().equals(modeName)) {
				this.usedMode = this.modes.get(i);
				return this.usedMode;
			}
		}
		return null;
	}
}
