/*
 * Holds a device's pin allocation behind an abstract manager. A PinManagerModel owns the pins, the
 * modules in use and the register settings, and a PinManagerViewer is refreshed after each change.
 * Selections, deselections, locks and configuration-bit changes go through the model. Each such
 * change notifies registered ViewerEventListeners through one reused event object and usually
 * marks that code must be regenerated. Saving writes the used pins, the APFCON settings, the
 * package and the sort order; reloading reads them back. reloadingStarted and reloadingFinished
 * must bracket a reload, because reloaded pins stay buffered until reloadingFinished runs.
 * Subclasses supply pin lookup, selection, the templates and the viewer.
 */
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.custom.PinPattern;
import com.microchip.mplab.modules.pcg.core.elements.BasicData;
import com.microchip.mplab.modules.pcg.core.elements.ConfigurationBit;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Interrupt;
import com.microchip.mplab.modules.pcg.core.elements.ManagerData;
import com.microchip.mplab.modules.pcg.core.elements.ManagerReloadData;
import com.microchip.mplab.modules.pcg.core.elements.ManagerSaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.elementsimpl.InterruptImpl;
import com.microchip.mplab.modules.pcg.core.elementsimpl.ModuleDataImpl;
import com.microchip.mplab.modules.pcg.core.elementsimpl.PinImpl;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.FunctionalityManagerModel;
import com.microchip.mplab.modules.pcg.core.models.PinManagerModel;
import com.microchip.mplab.modules.pcg.core.ui.pin.PinManagerViewer;
import com.microchip.mplab.modules.pcg.core.utils.ArraysUtils;
import com.microchip.mplab.modules.pcg.core.utils.Pair;
import com.microchip.mplab.modules.pcg.modules.controllers.GpioModule;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

public abstract class PinManager extends FunctionalityManager {

    /**
     * Pin state codes. ACTIVE and CLICKABLE share the value 0x02, and MASK (0x06) covers the bits
     * of 0x02 and 0x04.
     */
    public static final byte ACTIVE = 0x02;
    public static final byte SELECTED = 0x03;
    public static final byte INACTIVE = 0x00;
    public static final byte INACTIVE_APFCON = 0x01;
    public static final byte DISABLED = 0x04;
    public static final byte CLICKABLE = 0x02;
    public static final byte MASK = 0x06;
    /**
     * Set true while a deselection or a reload is in progress, and cleared again afterwards.
     */
    protected boolean expecting = false;
    /**
     * True between reloadingStarted and reloadingFinished; while set, handleConfigurationBitPin
     * does not request code generation.
     */
    protected boolean reloading = false;
    /**
     * Pins read by reloadConfiguration, kept only until reloadingFinished; null when no reload
     * data is buffered.
     */
    protected List<ReloadModuleData.ReloadedPin> reloadedPins;
    protected PinManagerModel model;
    protected PinManagerViewer viewer;
    /**
     * One event instance reused by fireActionEvent, so each firing overwrites its property and
     * value.
     */
    ViewerEvent changeEvent = new ViewerEvent(this);
    EventListenerList eventListenerList;

    public PinManager(final Pin[] pinVector, final ManagerData managerData) {
        model = new PinManagerModel(pinVector, managerData);
        eventListenerList = new EventListenerList();
    }

    /**
     * A module is added only if the device has it and it is not already in use, so a repeated call
     * changes nothing.
     */
    public void addDisplayableModule(final Module module) {
        if (model.containsDeviceModule(module) && !model.usedModuleContains(module)) {
            model.addUsedModule(module);
            // The returned panel is discarded; the call comes before viewer is dereferenced on the
            // next line.
            getViewer();
            viewer.moduleAdded(module.getModuleName());
        }
    }

    public void addPinListener(final ViewerEventListener l) {
        eventListenerList.add(ViewerEventListener.class, l);
    }

    /**
     * Returns true when no model exists. When the name is already taken, it also prints a notice
     * to the output window before returning false.
     */
    public boolean canUsePinCustomName(final Pin pin, final String name) {
        if (model != null) {
            boolean can = model.canUsePinCustomName(pin, name);
            if (!can) {
                PCGManager.getManager().printToOutputWindow("Pin Manager: There already is a pin with the custom name " + name + "!");
            }
            return can;
        } else {
            return true;
        }
    }

    @Override
    public void cleanUp() {
        // Clears the package data held statically by PinImpl, then drops the listener list and the
        // shared event.
        PinImpl.clearPackages();
        eventListenerList = null;
        changeEvent = null;
    }

    @Override
    public void codeGenerationFailed() {
        requestNeedsGeneration();
    }

    @Override
    public void codeGenerationSuccessful() {
        removeNeedsGeneration();
    }

    /**
     * expecting stays true only while the model changes and the view redraws; generation is
     * requested afterwards, even when the viewer is null.
     */
    public void deselectPin(final Pin pin, final Module module) {
        expecting = true;
        model.deselectPin(pin, module);
        if (viewer != null) {
            viewer.updateView();
        }
        expecting = false;
        requestNeedsGeneration();
    }

    public void deselectPin(final Pin pin) {
        // A null module is passed on to the model unchanged.
        deselectPin(pin, null);
    }

    /**
     * Returns null, not an empty list, if the model is not yet initialized. It logs a SEVERE
     * message naming the caller's module, or an empty name for a null module.
     */
    public List<String> getAllPinFunctions(final Module module) {
        if (model.isInitialized()) {
            return model.getAllPinFunctions(module);
        } else {
            String moduleName = "";
            if (module != null) {
                moduleName = module.getModuleName();
            }
            Logger.getLogger("MCCLog").log(Level.SEVERE, "The {0} module is calling the getAllPinFunctions method before the application has been fully initialized. This might lead to erroneous behavior", new Object[]{moduleName});
            return null;
        }
    }

    @Override
    public abstract String getCTemplate();

    @Override
    public String getConfigurationDescription() {
        return null;
    }

    @Override
    public BasicData getData() {
        return model.getDataModel();
    }

    @Override
    public FunctionalityManagerModel getDataModel() {
        return model;
    }

    @Override
    public String getFileName() {
        return "pin_manager";
    }

    /**
     * Builds a fresh GPIO module whose interrupt map is keyed by interrupt-on-change setting name.
     * IOCA is used first, otherwise IOCB; only when neither exists are IOCP and IOCN both read.
     */
    public Module getGPIOModule() {
        ManagerData data = model.getDataModel();
        Interrupt inter;
        HashMap<String, Interrupt> gpioInterrupts = new HashMap<>();
        if (data.containsRegisterByAlias("IOCA")) {
            Register register = data.getRegisterByAlias("IOCA");
            Setting s;
            Iterator<Setting> iterator = register.getSettingsIterator();
            while (iterator.hasNext()) {
                s = iterator.next();
                String name = s.getName();
                String intName;
                // RABI, when the device has it, takes precedence over the port-specific RAI
                // interrupt.
                if (data.containsInterrupt("RABI")) {
                    intName = "RABI";
                } else {
                    intName = "RAI";
                }
                inter = new InterruptImpl(name, intName, name, null, null, null, null, -1, -1);
                gpioInterrupts.put(name, inter);
            }
        } else if (data.containsRegisterByAlias("IOCB")) {
            Register register = data.getRegisterByAlias("IOCB");
            Setting s;
            Iterator<Setting> iterator = register.getSettingsIterator();
            while (iterator.hasNext()) {
                s = iterator.next();
                String name = s.getName();
                String intName;
                // As with IOCA, RABI is preferred over the port-specific RBI interrupt.
                if (data.containsInterrupt("RABI")) {
                    intName = "RABI";
                } else {
                    intName = "RBI";
                }
                inter = new InterruptImpl(name, intName, name, null, null, null, null, -1, -1);
                gpioInterrupts.put(name, inter);
            }

        } else {

            if (data.containsRegisterByAlias("IOCP")) {
                Register register = data.getRegisterByAlias("IOCP");
                Setting s;
                Iterator<Setting> iterator = register.getSettingsIterator();
                while (iterator.hasNext()) {
                    s = iterator.next();
                    String name = s.getName();
                    // String.replace swaps every "P" in the name for "F"; a setting named IOCBP3,
                    // for example, gets interrupt name IOCBF3.
                    inter = new InterruptImpl(name, name.replace("P", "F"), name, null, null, null, null, -1, -1);
                    gpioInterrupts.put(name, inter);
                }
            }

            if (data.containsRegisterByAlias("IOCN")) {
                Register register = data.getRegisterByAlias("IOCN");
                Setting s;
                Iterator<Setting> iterator = register.getSettingsIterator();
                while (iterator.hasNext()) {
                    s = iterator.next();
                    String name = s.getName();
                    // Every "N" becomes "F", so IOCAN2 maps to IOCAF2. If IOCP and IOCN share a
                    // setting name, the IOCN entry overwrites the earlier one in the map.
                    inter = new InterruptImpl(name, name.replace("N", "F"), name, null, null, null, null, -1, -1);
                    gpioInterrupts.put(name, inter);
                }
            }
        }
        // The module is created on every call, not cached, so callers get separate instances.
        Module gpio = new Module(new ModuleDataImpl("GPIO", "GPIO", "GPIO", null, "", "", null, gpioInterrupts, null));
        ModuleMode mode = new GpioModule(gpio, "GPIO", "Helps you configure pins as general IO");
        gpio.addModuleMode(mode, null);
        return gpio;
    }

    @Override
    public abstract String getHTemplate();

    @Override
    public String getManagerName() {
        return "Pin Manager";
    }

    public abstract Pin getPin(String pinAlias);

    /**
     * Matches the using module case-insensitively. Returns an empty list if no pin matches and
     * null when no reload data is buffered, so callers can tell the two apart.
     */
    public List<ReloadModuleData.ReloadedPin> getReloadedPins(String module) {
        if (reloadedPins != null) {
            List<ReloadModuleData.ReloadedPin> retVal = new ArrayList<>();
            for (ReloadModuleData.ReloadedPin pin : reloadedPins) {
                if (pin.getUsingModule().equalsIgnoreCase(module)) {
                    retVal.add(pin);
                }
            }
            return retVal;
        } else {
            return null;
        }
    }

    @Override
    public ManagerSaveConfigurationData getSaveConfiguration() {
        ManagerSaveConfigurationData data = new ManagerSaveConfigurationData();
        {
            Pin[] pins = model.getPins();
            for (Pin pin : pins) {
                if (!pin.isFree()) {
                    data.addUsedPin(pin, true);
                }
            }
        }
        {
            Iterator<Register> registersIterator = model.getDataModel().getRegistersIterator();
            Initializer settings = model.getSettings();
            while (registersIterator.hasNext()) {
                Register register = registersIterator.next();
                if (register.getName().contains("APFCON")) {
                    Iterator<Setting> settingsIterator = register.getSettingsIterator();
                    while (settingsIterator.hasNext()) {
                        Setting setting = settingsIterator.next();
                        String settingName = setting.getName();
                        // The option is read from the model's current Initializer, so the saved
                        // value reflects the present selection, not the register default.
                        data.addSetting(settingName, settings.getOption(settingName));
                    }
                }
            }
        }
        {
            data.addSetting("package", PinImpl.getSelectedPackage());
            // Stored as "true" or "false", which reloadConfiguration parses back with
            // Boolean.parseBoolean.
            data.addSetting("sorting", Boolean.toString(model.getPinSorting()));
        }
        return data;
    }

    /**
     * Changes the order of the pins.
     *
     * @param ascending True if the pins should be sorted ascending and false
     * otherwise.
     */
    public void setSorting(final boolean ascending) {
        // The model is updated before the viewer, so the redraw uses the new order.
        model.setPinSorting(ascending);
        viewer.sortingChanged();
        viewer.updateView();
    }

    @Override
    public String getTemplateKey() {
        return "pinManager";
    }

    @Override
    public abstract JPanel getViewer();

    public boolean hasPins(final Module module) {
        return model.hasPins(module);
    }

    /**
     * Returns true if there are pins to be displayed.
     *
     * @return True if there are pins to display and false otherwise.
     */
    public boolean hasPinsToDisplay() {
        // Counts used modules, not pins, so a used module with no allocated pin still counts.
        return model.getNumberOfUsedModules() != 0;
    }

    public abstract boolean isPinAvailable(final String pinAlias, final Module module);

    public abstract boolean isPPSFunction(final String pinAlias, final Module module);

    public abstract void load(final Module[] deviceModules, final FunctionalityManager[] managers);

    /**
     * Sorting is reset to ascending on each load. Generation is requested so that a freshly loaded
     * device produces code.
     */
    public void load(final Module[] deviceModules, final FunctionalityManager[] managers, PropertyChangeListener listener) {
        model.setDeviceModules(deviceModules, managers);
        PinImpl.setPropertyChangeListener(listener);
        model.setPinSorting(true);
        requestNeedsGeneration();
    }

    /**
     * Returns null if no pin has this alias. A pin already used by a module is deselected first,
     * which fires pinDeselected and resets its values, before it is locked. The manager argument
     * is not used here.
     */
    public Pin lockPin(final FunctionalityManager manager, String pinAlias) {
        PinImpl managerPin = (PinImpl) model.getManagerPin(pinAlias);
        if (managerPin != null) {
            if (managerPin.getUsingModule() != null) {
                pinDeselected(managerPin);
            }
            managerPin.lockPin(pinAlias);
            if (viewer != null) {
                viewer.updateView();
            }
        }
        return managerPin;
    }

    @Override
    public void handleConfigurationBitPin(ConfigurationBit configBit) {
        List<Pair<Pin, String>> lockedPins = new ArrayList<>();
        List<Pin> unlockedPins = new ArrayList<>();
        model.handleConfigurationBitPinLock(configBit, lockedPins, unlockedPins);
        boolean changed = (lockedPins.size() > 0) || (unlockedPins.size() > 0);
        for (Pin pin : unlockedPins) {
            // Only pins still locked are unlocked, so a pin that was already released is skipped.
            if (pin.isLocked()) {
                unlockPin(pin);
            }
        }
        for (Pair<Pin, String> pair : lockedPins) {
            PinImpl pinImpl = (PinImpl) pair.getValue1();
            // A pin in use is deselected before being locked, so listeners hear about the loss of
            // the function.
            if (pinImpl.getUsingModule() != null) {
                pinDeselected(pinImpl);
            }
            lockPin(pair.getValue2());
        }
        Set<Pair<Module, Pin>> enabledPins = new HashSet<>();
        Set<Pair<Module, Pin>> disabledPins = new HashSet<>();
        // enabledPins and disabledPins are filled by the model as module/pin pairs for the
        // alternate pin locations switched on or off.
        model.handleConfigurationBitPinAlternate(configBit, enabledPins, disabledPins);

        changed |= (enabledPins.size() > 0) || (disabledPins.size() > 0);
        for (Pair<Module, Pin> pair : disabledPins) {
            Module removedModule = pair.getValue1();
            Pin pinImpl = pair.getValue2();
            // Identity check: a disabled alternate is released only if that same module still
            // holds the pin.
            if (pinImpl.getUsingModule() == removedModule) {
                // The function name is read before pinDeselected, since that call resets the pin's
                // values.
                String function = pinImpl.getFunctionName();
                pinDeselected(pinImpl);
                Pin newPin = getNewPin(removedModule, function, enabledPins);
                // The function moves only when exactly one enabled pin offers it and that pin is
                // free; otherwise it stays deselected.
                if (newPin != null && newPin.isFree()) {
                    ((PinImpl) newPin).setUsingModule(removedModule, function);
                    fireActionEvent("pinSelected", newPin);
                }
            }
        }

        // Every module is removed from the viewer in reverse order and then re-added in order, so
        // the viewer's module list is rebuilt to match the model.
        for (int i = model.getNumberOfUsedModules() - 1; i > -1; i--) {
            viewer.moduleRemoved(model.getUsedModule(i).getModuleName());
        }
        for (int i = 0; i < model.getNumberOfUsedModules(); i++) {
            viewer.moduleAdded(model.getUsedModule(i).getModuleName());
        }

        if (changed && !reloading) {
            requestNeedsGeneration();
        }

    }

    /**
     * Returns false when the model is not initialized, after logging; the alias is checked against
     * every name a pin has via isAlso.
     */
    public boolean pinExists(final String pinAlias) {
        if (model.isInitialized()) {
            Pin[] pins = model.getPins();
            for (Pin p : pins) {
                if (p.isAlso(pinAlias)) {
                    return true;
                }
            }
        } else {
            Logger.getLogger("MCCLog").log(Level.SEVERE, "Calling the pinExists method before the application has been fully initialized. This might lead to erroneous behavior");
        }
        return false;
    }

    @Override
    public String reloadConfiguration(final ManagerReloadData data) {
        // Restore the selected package and the pin sorting
        {
            // The package is restored only if it is non-empty and known to PinImpl; otherwise the
            // current selection stays.
            String selectedpackage = data.getOtherSettingOption("package");
            if (selectedpackage != null && !selectedpackage.isEmpty()) {
                if (PinImpl.hasPackage(selectedpackage)) {
                    PinImpl.setSelectedPackage(selectedpackage);
                }
            }
            // Boolean.parseBoolean yields false for a missing or non-"true" value, so a save
            // without a sorting entry reloads as descending.
            model.setPinSorting(Boolean.parseBoolean(data.getOtherSettingOption("sorting")));
        }
        // Restore all the configuration settings
        {
            Iterator<String> otherSettingsIterator = data.getOtherSettingsIterator();
            ManagerData dataModel = model.getDataModel();
            while (otherSettingsIterator.hasNext()) {
                String settingName = otherSettingsIterator.next();
                String optionName = data.getOtherSettingOption(settingName);
                // A saved setting is applied only if the device still has that setting and that
                // option, so stale entries are dropped without error.
                if (dataModel.containsSetting(settingName)) {
                    if (dataModel.getSetting(settingName).containsOption(optionName)) {
                        model.updateSetting(settingName, optionName);
                    }
                }
            }
        }
        {
            Iterator<ReloadModuleData.ReloadedPin> reloadedPinsIterator = data.getReloadedPinsIterator();
            // The list is replaced only when the saved data contains pins; with none, any earlier
            // list is left as it was.
            if (reloadedPinsIterator.hasNext()) {
                reloadedPins = new ArrayList<>();
            }
            while (reloadedPinsIterator.hasNext()) {
                reloadedPins.add(reloadedPinsIterator.next());
            }
        }
        // Always returns null.
        return null;
    }

    @Override
    public void reloadingFinished() {
        // Clearing the buffer here makes getReloadedPins and the getReloadedPin lookups return
        // null after the reload.
        expecting = false;
        reloading = false;
        if (reloadedPins != null) {
            reloadedPins.clear();
            reloadedPins = null;
        }
        if (viewer != null) {
            viewer.updateView();
        }
    }

    @Override
    public void reloadingStarted() {
        expecting = true;
        reloading = true;
    }

    /**
     * Each pin held by the module, compared by identity, is deselected before the module is
     * removed from the model and the viewer.
     */
    public void removeDisplayableModule(final Module module) {
        if (hasPins(module)) {
            Pin[] pins = model.getPins();
            for (Pin pin : pins) {
                if (pin.getUsingModule() == module) {
                    deselectPin(pin);
                }
            }
            model.removeUsedModule(module);
            viewer.moduleRemoved(module.getModuleName());
        }
    }

    public void removePinListener(ViewerEventListener l) {
        eventListenerList.remove(ViewerEventListener.class, l);
    }

    /**
     * Removes all PinPattern references for the given module.
     *
     * @param moduleName the name of the module for which the pattern references
     * should be removed.
     */
    public void removePinPatterns(String moduleName) {
        model.removePinPatterns(moduleName);
    }

    public abstract Pin selectPin(final String pinAlias, final Module module);

    /**
     * Registers a list of pin patterns for the given module.
     *
     * @param moduleName the name of the module for which the pin patterns
     * should be registered.
     * @param patterns List of patterns to register.
     */
    public void setPinPatterns(String moduleName, List<PinPattern> patterns) {
        model.setPinPatterns(moduleName, patterns);
    }

    /**
     * Does nothing for a null or unlocked pin; the manager argument is not used.
     */
    public void unlockPin(FunctionalityManager manager, Pin pin) {
        if ((pin != null) && (pin.isLocked())) {
            PinImpl pinimp = (PinImpl) pin;
            pinimp.unlockPin();
            if (viewer != null) {
                viewer.updateView();
            }
        }
    }

    /**
     * Returns whether the user should be asked before a pin allocation is
     * changed.
     *
     * @return The value of the setting.
     */
    protected final boolean askBeforeChangingPin() {
        return PCGManager.getManager().askBeforeChangingPin();
    }

    /**
     * Listeners are called in the order returned by EventListenerList. All of them receive the
     * same event object, whose property and value reflect only the latest call.
     */
    protected void fireActionEvent(final String eventCode, final Pin pin) {
        Object[] listeners = eventListenerList.getListeners(ViewerEventListener.class);
        changeEvent.setProperty(eventCode);
        changeEvent.setValue(pin);
        for (int i = 0; i < listeners.length; i++) {
            ((ViewerEventListener) listeners[i]).viewerChanged(changeEvent);
        }
    }

    /**
     * Returns the first buffered pin whose name equals pinName exactly, comparing
     * case-sensitively; pins with a null name are skipped.
     */
    protected ReloadModuleData.ReloadedPin getReloadedPin(final String pinName) {
        if (reloadedPins != null) {
            for (ReloadModuleData.ReloadedPin pin : reloadedPins) {
                String rName = pin.getName();
                if (rName != null && rName.equals(pinName)) {
                    return pin;
                }
            }
        }
        return null;
    }

    /**
     * Same search as getReloadedPin, but compares the saved custom name.
     */
    protected ReloadModuleData.ReloadedPin getReloadedPinByCustomName(final String usedName) {
        if (reloadedPins != null) {
            for (ReloadModuleData.ReloadedPin pin : reloadedPins) {
                String rName = pin.getCustomName();
                if (rName != null && rName.equals(usedName)) {
                    return pin;
                }
            }
        }
        return null;
    }

    /**
     * Same search as getReloadedPin, but compares the saved function name.
     */
    protected ReloadModuleData.ReloadedPin getReloadedPinByFunction(final String usedName) {
        if (reloadedPins != null) {
            for (ReloadModuleData.ReloadedPin pin : reloadedPins) {
                String rName = pin.getFunction();
                if (rName != null && rName.equals(usedName)) {
                    return pin;
                }
            }
        }
        return null;
    }

    /**
     * The event is fired before resetValues, so listeners receive the pin while it still carries
     * its module and function.
     */
    protected void pinDeselected(Pin lastModifiedPin) {
        fireActionEvent("pinDeselected", lastModifiedPin);
        ((PinImpl) lastModifiedPin).resetValues();
        requestNeedsGeneration();
    }

    /**
     * Asks the user whether the allocation of the pin should be changed.
     *
     * @return The user's answer.
     */
    protected final boolean shouldRemovePin(final String pinName) {
        return PCGManager.getManager().showYesNoConfirmation("Remove Pin", "Are you sure you want to change the allocation for pin " + pinName + "?");
    }

    /**
     * Returns a pin only when exactly one candidate lists functionName among its names for the
     * module. No match, or a second match, gives null. For example, two enabled pins both offering
     * the function make the choice ambiguous, so nothing is reassigned.
     */
    private Pin getNewPin(Module module, String functionName, Set<Pair<Module, Pin>> pins) {
        Pin returnValue = null;
        if (module != null && functionName != null && pins != null) {
            for (Pair<Module, Pin> pair : pins) {
                Pin pin = pair.getValue2();
                if (ArraysUtils.arrayContains(pin.getNamesInModule(module), functionName)) {
                    if (returnValue == null) {
                        returnValue = pin;
                    } else {
                        returnValue = null;
                        break;
                    }
                }
            }
        }
        return returnValue;
    }
}
