/*
 * Lets the user assign 8-bit device pins to modules and keeps the related device settings in line
 * with those choices: alternate pin function "SEL" settings, the interrupt-on-change interrupt and
 * its per-pin edge settings. Clicks, sort reversal and package changes from the viewer reach
 * viewerChanged, which selects or deselects pins through the model. Pin property changes come back
 * through propertyChange. The inherited expecting flag is raised during viewer-driven changes so
 * those changes do not request generation while the viewer is visible. During reloading, selection
 * and availability are answered from the reloaded pin records; reloadingFinished then restores the
 * interrupt-on-change state.
 */
package com.microchip.mplab.modules.pcg.mcu8.managers;

import com.microchip.mplab.modules.pcg.core.FunctionalityManager;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.PinManager;
import com.microchip.mplab.modules.pcg.core.elements.Interrupt;
import com.microchip.mplab.modules.pcg.core.elements.ManagerData;
import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.elementsimpl.PinImpl;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.ui.pin.PinManagerViewer;
import com.microchip.mplab.modules.pcg.core.utils.SelectedPin;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.swing.JPanel;

public class PinManagerMCU8 extends PinManager implements ViewerEventListener, PropertyChangeListener {

    /**
     * The first two values label the interrupt when it is added. The four names are the
     * interrupt-on-change sources tried, in the order IOCI, RABI, RAI, RBI, to find the one the
     * device data model contains.
     */
    private static final String INTERRUPT_DISPLAY = "Interrupt on change";
    private static final String INTERRUPT_FUNCTION = "IOC";
    private static final String INTERRUPT_NAME_IOCI = "IOCI";
    private static final String INTERRUPT_NAME_RABI = "RABI";
    private static final String INTERRUPT_NAME_RAI = "RAI";
    private static final String INTERRUPT_NAME_RBI = "RBI";
    int totalFunctions = 0;
    private boolean firstGeneration = true;

    public PinManagerMCU8(Pin[] pinVector, ManagerData managerData) {
        super(pinVector, managerData);
    }

    /**
     * The listener is removed before the viewer is cleaned up so no further events reach
     * viewerChanged. The PinImpl calls are static and act at class level; clearing its property
     * change listener stops pin changes reaching propertyChange.
     */
    @Override
    public void cleanUp() {
        super.cleanUp();
        if (viewer != null) {
            viewer.removeViewerListener(this);
            viewer.cleanUp();
            viewer = null;
        }
        if (model != null) {
            model.cleanUp();
            model = null;
        }
        PinImpl.cleanUpClass();
        PinImpl.setPropertyChangeListener(null);
    }

    @Override
    public void deselectPin(Pin pin, Module mod) {
        // The SEL settings are reverted before the superclass deselects, because
        // checkAndUpdateAPFCon dereferences the pin's using module without a null check.
        checkAndUpdateAPFCon(pin, true);
        super.deselectPin(pin, mod);
    }

    @Override
    public void deselectPin(Pin pin) {
        checkAndUpdateAPFCon(pin, true);
        super.deselectPin(pin);
    }

    @Override
    public String getCTemplate() {
        // Classpath resources used as the C source and header templates for the generated pin
        // code.
        return "/com/microchip/mplab/modules/pcg/mcu8/templates/pin_manager.c";
    }

    @Override
    public String getHTemplate() {
        return "/com/microchip/mplab/modules/pcg/mcu8/templates/pin_manager.h";
    }

    @Override
    public Pin getPin(String name) {
        return model.getPin(name);
    }

    @Override
    public JPanel getViewer() {
        if (viewer == null) {
            // Built lazily from the PinImpl package list and selected package; registering this
            // manager as listener is what routes table clicks into viewerChanged.
            viewer = new PinManagerViewer(PinImpl.getPackages(), PinImpl.getSelectedPackage());
            viewer.setName("Pin Manager");
            viewer.addViewerListener(this);
        }
        return viewer;
    }

    @Override
    public boolean isPPSFunction(String functionName, Module mod) {
        return PinImpl.isPPSFunction(functionName);
    }

    @Override
    public boolean isPinAvailable(String pinName, Module mod) {
        // While reloading, pinName is matched first as a recorded pin name, then as a recorded
        // function. It counts as available only if that pin exists in the model and has names for
        // this module; otherwise false, even if the pin is free.
        if (reloading && reloadedPins != null) {
            ReloadModuleData.ReloadedPin rPin = getReloadedPin(pinName);
            if (rPin == null) {
                rPin = getReloadedPinByFunction(pinName);
            }
            if (rPin != null) {
                Pin pin = model.getPin(rPin.getName());

                //maybe the user needs to select another module
                if (pin != null) {
                    return pin.getNamesInModule(mod) != null;
                }
            }
            return false;
        }
        return model.isPinAvailableByFunction(pinName, mod);
    }

    @Override
    public void load(Module[] deviceModules, FunctionalityManager[] managers) {
        super.load(deviceModules, managers,this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Regeneration is requested only outside viewer-driven changes and while the viewer is
        // shown. A "customName" change also repaints the view.
        if (!expecting && viewer != null && viewer.isVisible()) {
            requestNeedsGeneration();
            if (evt.getPropertyName().equals("customName") && viewer != null) {
                viewer.updateView();
            }
        }
        // Handled whatever the expecting flag says. A nonzero edge makes sure the interrupt is
        // present; a zero edge removes it only once no pin uses IOC. Example: the last IOC pin set
        // to 0 removes the interrupt, then its edge settings are disabled below.
        if (evt.getPropertyName().equals("ioc")) {
            // The new value must be a non-null Integer, otherwise the cast or unboxing throws.
            if (((Integer) evt.getNewValue()) != 0) {
                addIOCI();
            } else if (!model.getAnyPinUsesIOC()) {
                Interrupt interrupt = null;
                //find which interrupt-on-change interrupt the device has
                if (model.getDataModel().containsInterrupt(INTERRUPT_NAME_IOCI)) {
                    interrupt = model.getDataModel().getInterrupt(INTERRUPT_NAME_IOCI);
                } else if (model.getDataModel().containsInterrupt(INTERRUPT_NAME_RABI)) {
                    interrupt = model.getDataModel().getInterrupt(INTERRUPT_NAME_RABI);
                } else if (model.getDataModel().containsInterrupt(INTERRUPT_NAME_RAI)) {
                    interrupt = model.getDataModel().getInterrupt(INTERRUPT_NAME_RAI);
                } else if (model.getDataModel().containsInterrupt(INTERRUPT_NAME_RBI)) {
                    interrupt = model.getDataModel().getInterrupt(INTERRUPT_NAME_RBI);
                }

                //remove interrupt from the manager!

                PCGManager.getManager().removeInterrupt(this, interrupt);
                model.removeUsedInterrupt(interrupt);
            }
            // The event source must be a Pin; its edge settings are rewritten on every "ioc"
            // change, after the interrupt bookkeeping.
            updateIOCRegistersForPin((Pin) evt.getSource());
        }
    }

    @Override
    public void reloadingFinished() {
        // Reloaded pins may carry IOC edges, so the interrupt and the edge settings of every IOC
        // pin are rebuilt before the superclass finishes reloading.
        if (model.getAnyPinUsesIOC()) {
            addIOCI();
            updateIOCRegisters();
        }
        super.reloadingFinished();
    }

    @Override
    public Pin selectPin(String pinName, Module mod) {
        // In reload mode selection comes from the recorded pins. Otherwise a pin is chosen only if
        // the model reports the function available, with a null input pin so selectAndCheckAPFCON
        // picks one; null means nothing was selected.
        if (reloading && reloadedPins != null) {
            return reloadPin(pinName, mod);
        } else {
            if (model.isPinAvailableByFunction(pinName, mod)) {
                Pin pin = selectAndCheckAPFCON(null, pinName, mod);
                requestNeedsGeneration();
                if (viewer != null) {
                    viewer.updateView();
                }
                return pin;
            }
        }
        return null;
    }

    @Override
    public void viewerChanged(ViewerEvent evt) {
        String event = evt.getProperty();

        // Raising expecting stops the property changes caused by the toggle from re-entering
        // propertyChange's regeneration path. A used pin is deselected, after confirmation if
        // asked for; a free pin is assigned to the clicked module and name, its SEL setting
        // updated and "pinSelected" fired.
        if (event.equals("cellClicked")) {
            //stops recursive calling
            expecting = true;

            //need to toggle the pin and repaint the table;
            SelectedPin clickedPin = (SelectedPin) evt.getValue();
            int selectedPin = clickedPin.getPinNumber();
            int selectedModule = clickedPin.getModuleNumber();
            String modulePinName = clickedPin.getModulePinName();

            Pin lastModifiedPin = model.getPin(selectedPin);
            Module mod = model.getUsedModule(selectedModule);

            // pinDeselected sets expecting and resets it to false itself; expecting is set false
            // again after this branch.
            if (lastModifiedPin.getUsingModule() != null) {
                boolean shouldChange = true;
                if (askBeforeChangingPin()) {
                    shouldChange = shouldRemovePin(lastModifiedPin.getName());
                }
                if (shouldChange) {
                    pinDeselected(lastModifiedPin);
                }
            } else {
                if (canUsePinCustomName(lastModifiedPin, modulePinName)) {
                    ((PinImpl) lastModifiedPin).setUsingModule(mod, modulePinName);
                    // Called after setUsingModule, since the SEL lookup reads the pin's module and
                    // function name.
                    checkAndUpdateAPFCon(lastModifiedPin, false);
                    fireActionEvent("pinSelected",lastModifiedPin);

                    requestNeedsGeneration();

                }
            }

            expecting = false;

        } else if (event.equals("reverse")) {
            // Toggles the current sort order held by the model.
            setSorting(!model.getPinSorting());
        } else if (event.equals("packageChanged")) {
            String packageName = (String) evt.getValue();
            // The package choice is stored statically on PinImpl before the viewer is told.
            PinImpl.setSelectedPackage(packageName);
            viewer.packageChanged(packageName);
        }

        // Runs for every event, including unrecognised ones.
        viewer.updateView();
    }

    @Override
    protected void pinDeselected(Pin lastModifiedPin) {
        // Wraps the deselect in expecting so its property changes do not request generation. The
        // SEL setting is reset first, while the pin still has its module.
        expecting = true;
        checkAndUpdateAPFCon(lastModifiedPin, true);
        super.pinDeselected(lastModifiedPin);
        expecting = false;
    }

    /**
     * Adds nothing if any of the four interrupts is already in use, so repeated nonzero "ioc"
     * events never add a second one. The chosen interrupt is dereferenced, so the device must
     * contain one of them. It is labelled, registered with the global PCGManager and recorded as
     * used in the model.
     */
    private void addIOCI() {
        if (!model.usesInterrupt(INTERRUPT_NAME_IOCI) && !model.usesInterrupt(INTERRUPT_NAME_RABI) && !model.usesInterrupt(INTERRUPT_NAME_RAI) && !model.usesInterrupt(INTERRUPT_NAME_RBI)) {

            Interrupt interrupt = null;
            //find which interrupt-on-change interrupt the device has
            if (model.getDataModel().containsInterrupt(INTERRUPT_NAME_IOCI)) {
                interrupt = model.getDataModel().getInterrupt(INTERRUPT_NAME_IOCI);
            } else if (model.getDataModel().containsInterrupt(INTERRUPT_NAME_RABI)) {
                interrupt = model.getDataModel().getInterrupt(INTERRUPT_NAME_RABI);
            } else if (model.getDataModel().containsInterrupt(INTERRUPT_NAME_RAI)) {
                interrupt = model.getDataModel().getInterrupt(INTERRUPT_NAME_RAI);
            } else if (model.getDataModel().containsInterrupt(INTERRUPT_NAME_RBI)) {
                interrupt = model.getDataModel().getInterrupt(INTERRUPT_NAME_RBI);
            }

            //add interrupt to the manager!
            interrupt.setDescription(INTERRUPT_DISPLAY);
            interrupt.setFunctionName(INTERRUPT_FUNCTION);
            interrupt.setAPIName(getGeneratedAPIName());

            PCGManager.getManager().addInterrupt(this, interrupt);
            model.addUsedInterrupt(interrupt);

        }

    }

    /**
     * Finds the SEL setting for the pin's function and sets it to the pin's name on selection, or
     * back to its default on deselection. Lookup order: function+"SEL", the same by alias resolved
     * to the real name, then for each module pin name, name+"SEL", then function+name+"SEL". Names
     * whose function is already used in the module are skipped. Example: function INT, names {RC0}
     * tries INTSEL, its alias, RC0SEL, INTRC0SEL. The first hit wins.
     */
    private void checkAndUpdateAPFCon(Pin pin, boolean wasDeselected) {
        //if the pin has APFCon
        if (model.getHasAPFCON()) {
            String[] names = pin.getNamesInModule(pin.getUsingModule());
            String moduleName = pin.getUsingModule().getModuleName();
            String name = pin.getFunctionName();
            //verify if a SEL registry named exactly like the function exists - eg INTSEL
            String settingName = name + "SEL";
            boolean contains = model.getDataModel().containsSetting(settingName);
            if (!contains) {
                contains = model.getDataModel().containsSettingByAlias(settingName);
                if (contains) {
                    settingName = model.getDataModel().getSettingByAlias(settingName).getName();
                }
            }

            // Settings are changed only inside this loop, so a pin with no names in its module
            // changes nothing, even when function+"SEL" exists.
            if (names != null) {
                for (int j = 0; j < names.length; j++) {
                    //if the previous doesn't exist, try to search for a setting named like the module pin name - eg RC0SEL
                    if (contains == false) {
                        settingName = names[j] + "SEL";
                        contains = (!model.isFunctionUsed(moduleName, names[j])) && model.getDataModel().containsSetting(settingName);
                    }
                    //if the previous doesn't exist, try to search for a setting named like the function and the module pin name - eg INTRC0SEL
                    if (contains == false) {
                        settingName = name + names[j] + "SEL";
                        contains = (!model.isFunctionUsed(moduleName, names[j])) && model.getDataModel().containsSetting(settingName);
                    }

                    if (contains) {
                        if (!wasDeselected) {
                            model.updateSetting(settingName, pin.getName());
                        } else //if it was deselected, just revert to the default value
                        {
                            model.updateSetting(settingName, model.getDataModel().getSetting(settingName).getDefaultValue());
                        }
                        break;
                    }
                }
            }
        }

    }

    /**
     * Looks up the reloaded record by pin name, then function, then custom name. The pin is
     * selected only if free and not locked. Its record is then removed so it is applied once;
     * otherwise null.
     */
    private Pin reloadPin(String pinName, Module module) {

        ReloadModuleData.ReloadedPin rPin = getReloadedPin(pinName);
        if (rPin != null) {
            // For a record found by pin name, the pin is selected under its recorded function.
            // With no function recorded it uses the module's first name for that pin, e.g. pin RA0
            // with module names {TX} becomes TX; that array must be non-empty.
            pinName = (rPin.getFunction() == null) ? model.getPin(pinName).getNamesInModule(module)[0] : rPin.getFunction();
        } else {
            rPin = getReloadedPinByFunction(pinName);
        }

        if (rPin == null) {
            rPin = getReloadedPinByCustomName(pinName);
        }

        if (rPin != null) {
            Pin pin = model.getPin(rPin.getName());
            if (pin.isFree() && !pin.isLocked()) {
                model.selectPin(pin, pinName, module);
                checkAndUpdateAPFCon(pin, false);
                reloadedPins.remove(rPin);
                return pin;
            }
        }
        return null;
    }

    /**
     * Pin choice order: the given pin, then the function's default pin if free, then the first
     * free pin matching the function by alias.
     */
    private Pin selectAndCheckAPFCON(Pin inputPin, String pinFunctionName, Module mod) {
        Pin pin = inputPin;
        if (pin == null) {
            //see if the module has a default pin
            pin = model.getDefaultPin(pinFunctionName);
            if (pin != null && !pin.isFree()) {
                pin = null;
            }
        }

        if (pin == null) {
            pin = model.getFirstFreePinByAlias(pinFunctionName);
        }

        //get the name that the module uses for the pin selected
        String[] names = pin.getNamesInModule(mod);

        String name = pinFunctionName;
        //verify if a SEL registry named exactly like the function exists - eg INTSEL
        String settingName = name + "SEL";
        boolean contains = model.getDataModel().containsSetting(settingName);
        if (!contains) {
            contains = model.getDataModel().containsSettingByAlias(settingName);
            if (contains) {
                settingName = model.getDataModel().getSettingByAlias(settingName).getName();
            }

        }

        //if the pin has APFCON
        if (model.getHasAPFCON()) {

            // Same SEL search order as checkAndUpdateAPFCon; the function+"SEL" lookup above is
            // only used inside this branch.
            for (int j = 0; j < names.length; j++) {

                //if the previous doesn't exist, try to search for a setting named like the module pin name - eg RC0SEL
                if (contains == false) {
                    settingName = names[j] + "SEL";
                    contains = (!model.isFunctionUsed(mod.getModuleName(), names[j])) && model.getDataModel().containsSetting(settingName);
                }
                //if the previous doesn't exist, try to search for a setting named like the function and the module pin name - eg INTRC0SEL
                if (contains == false) {
                    settingName = name + names[j] + "SEL";
                    contains = (!model.isFunctionUsed(mod.getModuleName(), names[j])) && model.getDataModel().containsSetting(settingName);
                }

                if (contains) {
                    Setting setting = model.getDataModel().getSetting(settingName);
                    String defaultPinName = setting.getDefaultValue();

                    Pin pin1 = model.getPin(defaultPinName);
                    // If the setting's default pin also carries this function and is free, it
                    // replaces the chosen pin and the setting keeps its default.
                    if (pin1.isAlso(pinFunctionName) && pin1.isFree()) {
                        pin = model.getPin(defaultPinName);
                        model.selectPin(pin, name, mod);
                        break;
                    } else {
                        // Otherwise the first option whose name differs from the default is
                        // selected. The setting is pointed at it and the method returns without
                        // the final select below.
                        Iterator<Option> optionsIterator = setting.getOptionsIterator();
                        while (optionsIterator.hasNext()) {
                            Option next = optionsIterator.next();
                            if (!next.getName().equals(defaultPinName)) {
                                pin = model.getPin(next.getName());

                                //select the alternative pin by hand
                                model.selectPin(pin, name, mod);
                                break;
                            }
                        }
                        model.updateSetting(settingName, pin.getName());

                        return pin;
                    }

                }
            }
        }

        //uses the previous one or the one we selected
        model.selectPin(pin, name, mod);
        // Reached when no SEL setting matched, the device has no APFCON, or the default pin was
        // taken in the loop.
        return pin;
    }

    /**
     * Only pins reporting hasIOC are rewritten; pins without IOC keep their settings.
     */
    private void updateIOCRegisters() {
        Pin[] pins = model.getPins();
        for (Pin pin : pins) {
            if (pin.hasIOC()) {
                updateIOCRegistersForPin(pin);

            }
        }
    }

    /**
     * The IOC name needs at least two characters for IOCI devices and three for the others. Edge
     * codes: 1 positive only, 2 negative only, 3 both, 0 none. Any other value changes nothing
     * here.
     */
    private void updateIOCRegistersForPin(Pin pin) {
        //get the new value
        int newIOC = pin.getIOCEdge();

        if (model.getDataModel().containsInterrupt(INTERRUPT_NAME_IOCI)) {
            // Character 1 is the port letter, and stripping letters leaves the bit number.
            // Example: IOC name RB4 gives IOCBP4 and IOCBN4.
            String settingName = "IOC" + pin.getIOCName().charAt(1);
            String settingNameP = settingName + "P" + pin.getIOCName().replaceAll("[aA-zZ]", "");
            String settingNameN = settingName + "N" + pin.getIOCName().replaceAll("[aA-zZ]", "");


            if (newIOC == 1) {
                model.updateSetting(settingNameP, "enabled");
                model.updateSetting(settingNameN, "disabled");
            } else if (newIOC == 2) {
                model.updateSetting(settingNameP, "disabled");
                model.updateSetting(settingNameN, "enabled");
            } else if (newIOC == 3) {
                model.updateSetting(settingNameP, "enabled");
                model.updateSetting(settingNameN, "enabled");
            } else if (newIOC == 0) {
                model.updateSetting(settingNameP, "disabled");
                model.updateSetting(settingNameN, "disabled");
            }
        } else if (model.getDataModel().containsInterrupt(INTERRUPT_NAME_RABI) || model.getDataModel().containsInterrupt(INTERRUPT_NAME_RAI) || model.getDataModel().containsInterrupt(INTERRUPT_NAME_RBI)) {
            // These devices have one enable per pin from characters 1 and 2, e.g. RB4 gives IOCB4.
            // Only edge 4 enables it and 0 disables it; other codes leave it unchanged.
            String settingName = "IOC" + pin.getIOCName().charAt(1) + pin.getIOCName().charAt(2);
            if (newIOC == 4) {
                model.updateSetting(settingName, "enabled");
            } else if (newIOC == 0) {
                model.updateSetting(settingName, "disabled");
            }
        }
    }

}
