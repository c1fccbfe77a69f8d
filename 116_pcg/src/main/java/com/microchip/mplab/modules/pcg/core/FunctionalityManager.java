/*
 * Base class for the named managers (interrupt, pin, system) that take part in reloading and code
 * generation. Each subclass supplies its manager name, viewer and cleanup, and the file, API and
 * template names are all derived from that name. Pin locking, configuration-bit pin handling and
 * the generate list are handed to the shared PCGManager instance, with this manager passed as the
 * owner where needed. The needsGeneration flag tracks whether this manager has been put on that
 * generate list, so it should only change through requestNeedsGeneration and
 * removeNeedsGeneration.
 */
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ConfigurationBit;
import com.microchip.mplab.modules.pcg.core.elements.ManagerReloadData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.models.FunctionalityManagerModel;

import java.util.Locale;

import javax.swing.JPanel;

public abstract class FunctionalityManager
		implements Reloadable<ManagerReloadData, FunctionalityManagerModel> {

	public static final String INTERRUPT_MANAGER = "Interrupt Manager";
	public static final String PIN_MANAGER = "Pin Manager";
	public static final String SYSTEM_MANAGER = "System Module";
	protected String folder = "";

	protected boolean needsGeneration = false;

	public abstract void cleanUp();

	public String getFileName() {
		// For example, "Pin Manager" gives "Pin_Manager".
		return getManagerName().replace(" ", "_");
	}

	@Override
	public String getFilePrefix() {
		return "";
	}

	@Override
	public String getFolder() {
		return this.folder;
	}

	public void setFolder(String f) {
		this.folder = f;
	}

	@Override
	public String getFunctionPrefix() {
		return "";
	}

	@Override
	public String getGeneratedAPIName() {
		// Locale.ENGLISH keeps the upper-casing independent of the default locale, so "Interrupt
		// Manager" always becomes "INTERRUPT_MANAGER".
		return getManagerName().toUpperCase(Locale.ENGLISH).replace(" ", "_");
	}

	public abstract String getManagerName();

	@Override
	public final String getName() {
		return getManagerName();
	}

	public String getTemplateKey() {
		return getManagerName().toLowerCase(Locale.ENGLISH);
	}

	public abstract JPanel getViewer();

	/**
	 * @return true by default
	 */
	public boolean isUsed() {
		return true;
	}

	public boolean needsGeneration() {
		return this.needsGeneration;
	}

	/**
	 * Allow subclasses to do whatever is necessary after reloading data
	 */
	public void reloadingFinished() {
	}

	// Should be overriden, if necessary
	public void reloadingStarted() {
	}

	protected Pin lockPin(String pinAlias) {
		return PCGManager.getManager().lockPin(this, pinAlias);
	}

	protected void handleConfigurationBitPin(ConfigurationBit configBit) {
		PCGManager.getManager().handleConfigurationBitPin(configBit);
	}

	protected void removeNeedsGeneration() {
		// Unlike requestNeedsGeneration, this asks the manager to remove the entry even when the
		// flag was already false.
		this.needsGeneration = false;
		PCGManager.getManager().removeFromGenerateList(this);
	}

	protected void requestNeedsGeneration() {
		// The guard means repeated requests add this manager to the generate list only once while
		// the flag stays set.
		if (!this.needsGeneration) {
			this.needsGeneration = true;
			PCGManager.getManager().addToGenerateList(this);
		}
	}

	protected void unlockPin(Pin pin) {
		PCGManager.getManager().unlockPin(this, pin);
	}
}
