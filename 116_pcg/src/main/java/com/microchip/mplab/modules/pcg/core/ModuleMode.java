package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.custom.PinPattern;
import com.microchip.mplab.modules.pcg.core.elements.BasicData;
import com.microchip.mplab.modules.pcg.core.elements.Interrupt;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEventListener;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;
import com.microchip.mplab.modules.pcg.core.ui.utils.PCGIconProvider;
import com.microchip.mplab.modules.pcg.core.utils.Pair;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * Base for one mode of a Module. It keeps this mode's alerts, lock state and pin patterns, and
 * hands module-level work to moduleBase and the PCGManager singleton.
 */
public abstract class ModuleMode implements PCGEventListener, Reloadable<ReloadModuleData, ModuleConfigurationModel> {

    /**
     * Constant to be used instead of a boolean value when a yes is acceptable
     */
    public static final boolean YES = true;
    /**
     * Constant to be used instead of a boolean value when a no is acceptable
     */
    public static final boolean NO = false;
    /**
     * The module this mode belongs to
     */
    protected Module moduleBase;

    /**
     * {@inheritDoc }
     *
     * @return
     */
    @Override
    public String getConfigurationDescription() {
        return getModeName();
    }

    @Override
    public BasicData getData() {
        return getModuleData();
    }

    /**
     * {@inheritDoc }
     *
     * @return
     */
    @Override
    public String getFilePrefix() {
        ModuleConfigurationModel dataModel = getDataModel();
        if (dataModel != null) {
            return dataModel.getFilePrefix();
        } else {
            return "";
        }
    }

    /**
     * {@inheritDoc }
     *
     * @return
     */
    @Override
    public String getFolder() {
        String prefix = getFilePrefix();
        String folder = "";
        // Only a prefix equal to "drv_" or "sys", ignoring case, maps to a folder. Any other
        // prefix, including the empty one returned when there is no data model, yields "".
        if (prefix.equalsIgnoreCase("drv_")) {
            folder = "framework/driver";
        } else if (prefix.equalsIgnoreCase("sys")) {
            folder = "framework/system";
        }
        return folder;
    }

    /**
     * {@inheritDoc }
     *
     * @return
     */
    @Override
    public String getFunctionPrefix() {
        ModuleConfigurationModel dataModel = getDataModel();
        if (dataModel != null) {
            String functionPrefix = dataModel.getFunctionPrefix();
            if (functionPrefix != null) {
                // Locale.ENGLISH keeps the result the same under any default locale, for example
                // "drv_" becomes "DRV_". A null model or null prefix gives "".
                return functionPrefix.toUpperCase(Locale.ENGLISH);
            }
        }
        return "";
    }

    /**
     * {@inheritDoc }
     *
     * @return
     */
    @Override
    public String getGeneratedAPIName() {
        return moduleBase.getModuleName();
    }

    /**
     * Returns the hint for this mode
     *
     * @return
     */
    public String getHint() {
        return this.hint;
    }

    /**
     * Returns the name of the currently active mode, as declared in the
     * configuration model
     *
     * @return
     */
    public String getModeName() {
        ModuleConfigurationModel moduleData = getDataModel();
        // Unlike getFilePrefix, this does not check the data model for null, so calling it without
        // a model throws NullPointerException.
        return moduleData.getModeName();
    }

    /**
     * Returns the ModuleData associated with this mode
     *
     * @return
     */
    public ModuleData getModuleData() {
        return moduleBase.data;
    }

    /**
     * Returns the module name that this mode belongs to
     *
     * @return
     */
    public String getModuleName() {
        return moduleBase.getModuleName();
    }

    /**
     * Returns the version of the module that this mode access
     *
     * @return
     */
    public String getModuleRevision() {
        return moduleBase.getRevision();
    }

    /**
     * Returns the module type that this mode belongs to
     *
     * @return
     */
    public String getModuleType() {
        return moduleBase.getModuleType();
    }

    /**
     * Returns the name of the module this mode belongs to
     *
     * @return
     */
    @Override
    public String getName() {
        return moduleBase.getModuleName();
    }

    /**
     * Returns the pin patterns available for this mode
     *
     * @return
     */
    public List<PinPattern> getPinPatterns() {
        return pinPatterns;
    }

    void setPinPatterns(List<PinPattern> patterns) {
        this.pinPatterns = patterns;
    }

    /**
     * Returns the mode's viewer, if any. Should return null if the mode does
     * not have any UI.
     *
     * @return the mode viewer or null
     */
    public abstract ModeContainer getViewer();

    /**
     * Returns true if this mode has any alerts registered to it
     *
     * @return
     */
    public boolean hasAlert() {
        return !alerts.isEmpty();
    }

    /**
     * Returns true if this mode has defined pin patterns
     *
     * @return true if this mode has defined pin patterns, false otherwise
     */
    public boolean hasPinPatterns() {
        // Only null counts as "no patterns", so an empty list still returns true.
        return pinPatterns != null;
    }

    /**
     * Return true if the mode is locked, false otherwise. To lock a mode use
     * <code>lock(String)</code>.
     *
     * @return
     */
    public boolean isLocked() {
        return isLocked;
    }

    /**
     * Returns true if the module type of this mode equals the given string.
     * Case sensitive.
     *
     * @param moduleType
     * @return
     */
    public boolean isModuleType(String moduleType) {
        return (moduleType != null && moduleType.equals(moduleBase.getModuleType()));
    }

    /**
     * Locks the mode in the viewer.
     *
     * @param lockMessage the message to be displayed in the viewer
     */
    public void lock(String lockMessage) {
        // The flag is set first. From here on addToGenerateList throws until unlock clears it.
        this.isLocked = true;
        ModeContainer viewer = getViewer();
        if (viewer != null) {
            viewer.enableLockOverlay(ModuleMode.YES, lockMessage);
        }
        // Locking drops both the generate-list entry and every interrupt. unlock restores only the
        // generate-list entry, so interrupts must be added again with addToIntSrcList.
        removeFromGenerateList();
        removeAllInterrupts();
    }

    /**
     * Is called when a pin is allocated for this module mode. If a non
     * <code>null</code> string is returned by this, an alert will be added for
     * this mode. It is up to the coder of this method to remove this alert,
     * when it is not generating anymore. (use <code>removeAlert(String)</code>
     * or <code>removeAlert(int)</code>)
     *
     * @param pin
     * @return a string describing why the mode is not generating, or null if it
     * will be able to generate.
     */
    public String pinAllocated(Pin pin) {
        return null;
    }

    /**
     * Is called when a pin is deallocated for this module mode. Returns
     * nothing. It is up to the coder of this method to remove the alert added
     * when this module mode could not generate. (use
     * <code>removeAlert(String)</code> or <code>removeAlert(int)</code>)
     *
     * @param pin
     */
    public void pinDeallocated(Pin pin) {
    }

    /**
     * Removes an alert that was reported using an ID.
     *
     * @param alertID
     */
    public void removeAlert(int alertID) {
        // After a removal the label is rebuilt from what is left. No alerts clears the manager's
        // alert and the label, one alert shows its message, and several show a count with an HTML
        // tooltip. An unknown ID changes nothing.
        int index = getAlertIndex(alertID);
        if (index != -1) {
            alerts.remove(index); // remove the alert
            ModeContainer viewer = getViewer();
            if (alerts.isEmpty()) {
                PCGManager.getManager().removeAlert(moduleBase);
                if (viewer != null){
                    viewer.setAlertLabel(null);
                }
            } else if (alerts.size() > 1) {
                // With alerts "A" and "B" the tooltip is "<html>A<br>B</html>" and the label reads
                // "2 warnings (Hover for more information)".
                StringBuilder str = new StringBuilder("<html>");
                for (int i = 0; i < alerts.size(); i++) {
                    str.append(alerts.get(i).getValue2());
                    if (i < alerts.size() - 1){
                        str.append("<br>");
                    }
                }
                str.append("</html>");
                if (viewer != null) {
                    viewer.setAlertLabel(alerts.size() + " warnings (Hover for more information)",
                            str.toString());
                }
            } else {
                if (viewer != null){
                    viewer.setAlertLabel(alerts.get(0).getValue2());
                }
            }
        }
    }

    /**
     * Removes an alert that was reported as a String. If more than one alert
     * with that string exist, only the first occurrance will be removed.
     *
     * @param alertMessage
     */
    public void removeAlert(String alertMessage) {
        // Messages are matched with equals, and only the first alert with that text is removed.
        // The label refresh is the same as in removeAlert(int).
        int index = getAlertIndex(alertMessage);
        if (index != -1) {
            alerts.remove(index); // remove the alert
            ModeContainer viewer = getViewer();
            if (alerts.isEmpty()) {
                PCGManager.getManager().removeAlert(moduleBase);
                if (viewer != null) {
                    viewer.setAlertLabel(null);
                }
            } else if (alerts.size() > 1) {
                StringBuilder str = new StringBuilder("<html>");
                for (int i = 0; i < alerts.size(); i++) {
                    str.append(alerts.get(i).getValue2());
                    if (i < alerts.size() - 1){
                        str.append("<br>");
                    }
                }
                str.append("</html>");
                if (viewer != null) {
                    viewer.setAlertLabel(alerts.size() + " warnings (Hover for more information)",
                            str.toString());
                }
            } else {
                if (viewer != null){
                    viewer.setAlertLabel(alerts.get(0).getValue2());
                }
            }
        }
    }

    /**
     * Reports an alert for this module. Alerts with a negative alertID or with
     * an alertID that is already reported are not added; the viewer's alert
     * label is refreshed in any case.
     *
     * @param alertID
     * @param alertMessage
     */
    public void reportAlert(int alertID, String alertMessage) {
        // A negative ID never stores anything. A repeated ID keeps its first message and is
        // neither printed nor reported again.
        if (alertID >= 0) {
            if (getAlertIndex(alertID) == -1) {
                alerts.add(new Pair<>(alertID, alertMessage));
                // Each newly stored alert is printed in red and reported to the manager once.
                PCGManager.getManager().printToOutputWindow(getModuleName() + ": " + alertMessage, Color.RED);
                PCGManager.getManager().reportAlert(moduleBase);
            }
        }
        ModeContainer viewer = getViewer();
        // This label refresh runs even when nothing was added. Unlike the removal paths, it never
        // calls the manager's removeAlert when the list is empty.
        if (alerts.size() > 1) {
            StringBuilder str = new StringBuilder("<html>");
            for (int i = 0; i < alerts.size(); i++) {
                str.append(alerts.get(i).getValue2());
                if (i < alerts.size() - 1){
                    str.append("<br>");
                }
            }
            str.append("</html>");
            if (viewer != null) {
                viewer.setAlertLabel(alerts.size() + " warnings (Hover for more information)",
                        str.toString());
            }
        } else {
            if (viewer != null) {
                viewer.setAlertLabel(alerts.isEmpty() ? null : alerts.get(0).getValue2());
            }
        }
    }

    /**
     * Unlocks the mode in the viewer.
     */
    public void unlock() {
        // The flag must be cleared before addToGenerateList below, which throws
        // IllegalStateException while the mode is locked.
        this.isLocked = false;
        ModeContainer viewer = getViewer();
        if (viewer != null) {
            viewer.enableLockOverlay(ModuleMode.NO);
        }
        addToGenerateList();
    }

    /**
     * Causes a redraw of the Viewer's components with the revised information,
     * regarding which modules use and which modules are used by this mode/
     * module
     */
    public final void updateViewer() {
        // update used modules and modules using this mode
        updateUsedModules();
        updateUsingModules();
        // This also tells the manager to drop this module's alert when no alerts remain, as the
        // removal paths do.
        updateAlerts();
    }

    /**
     * Returns true is this module uses any interrupt or not.
     *
     * @return
     */
    public boolean usesInterrupt() {
        return false;
    }

    /**
     * Adds this mode to the Generate List of the PCGManager
     */
    protected void addToGenerateList() {
        // A locked mode must not be generated, so this throws instead of silently skipping.
        if (isLocked) {
            throw new IllegalStateException("Cannot add the module " + getModuleName()
                    + " to the generate list while it is locked! Either unlock the module "
                    + "or do not add it to the generate list!");
        }
        PCGManager.getManager().addToGenerateList(this);
    }

    /**
     * Adds the Specified interrupt to the Interrupt List of the PCGManager.
     *
     * @param interruptName the name of the interrupt
     * @param displayName the name that will be used to decribe the interrupt to
     * the user, in the human readable format
     * @param functionName the name of the function to be used to declare the
     * isr. If null, "ISR" is used
     */
    protected void addToIntSrcList(String interruptName, String displayName, String functionName) {
        ModuleData moduleData = getModuleData();
        Interrupt interrupt = moduleData.getInterrupt(interruptName);
        // A null function name falls back to "ISR".
        functionName = (functionName == null) ? "ISR" : functionName;
        interrupt.setFunctionName(functionName);
        interrupt.setDescription(displayName);
        interrupt.setIsUsed(true);
        String apiName = getGeneratedAPIName();
        // The API name is the function prefix plus the upper-cased generated name. For example,
        // prefix "drv_" and name "Timer1" give "DRV_TIMER1". If the generated name is null, the
        // upper-cased module name is used instead.
        apiName = (apiName == null) ? getModuleName().toUpperCase(Locale.ENGLISH) : apiName.toUpperCase(Locale.ENGLISH);
        apiName = getFunctionPrefix() + apiName;
        interrupt.setAPIName(apiName);
        PCGManager.getManager().addInterrupt(this, interrupt);
        // This requires a data model; a null model throws NullPointerException here, after the
        // manager has already registered the interrupt.
        this.getDataModel().addUsedInterrupt(interrupt);
    }

    /**
     * Cleans up this mode: calls cleanUp, removes the mode from the
     * PCGManager's listeners, generate list, interrupts and focus requests and
     * clears its alerts.
     *
     * @param completely if true, the module base is dropped as well
     */
    protected void cleanMode(boolean completely) {
        // cleanUp runs first, while moduleBase and all manager registrations are still in place.
        cleanUp();
        PCGManager manager = PCGManager.getManager();
        manager.removePCGListener(this);
        manager.removeFromGenerateList(this);
        manager.removeAllInterrupts(this);
        manager.removeNeedsFocus(moduleBase);
        if (alerts != null) {
            alerts.clear();
        }
        // After a complete clean, every method that reads moduleBase throws NullPointerException
        // except fireModuleEvent, which checks for it.
        if (completely) {
            moduleBase = null;
        }
    }

    /**
     * Fires a ModuleEvent with the given details and stores the new value as
     * the Configured Property.
     *
     * @param property the property of the ModuleEvent
     * @param newValue the new value of the ModuleEvent
     * @param oldValue the old value of the ModuleEvent
     */
    protected void fireModuleEvent(String property, Object newValue, Object oldValue) {
        // Once moduleBase has been dropped by cleanMode(true), no property is stored and no
        // listener is notified.
        if (this.moduleBase != null) {
            ModuleEvent me = new ModuleEvent(getModuleName(), getModeName(),
                    property, newValue, oldValue);
            // The value is stored before listeners run, so a listener reading the configured
            // property already sees newValue.
            this.moduleBase.putConfiguredProperty(property, newValue);
            Object[] listeners = moduleBase.eventListenerList.getListeners(ModuleEventListener.class);
            for (int i = 0; i < listeners.length; i++) {
                ((ModuleEventListener) listeners[i]).moduleChanged(me);
            }
        }
    }

    /**
     * Gets the Configured Property of the given Module/Property combination if
     * the specified Module exists. Otherwise it returns null.
     *
     * @param moduleName the key of the Module as already set in the constructor
     * @param propertyName the name of the property to retrieve
     * @return the Object assigned to the property or null
     */
    protected Object getConfiguredProperty(String moduleName, String propertyName) {
        List<Module> modules = moduleBase.usedModules;
        for (int i = 0; i < modules.size(); i++) {
            Module module = modules.get(i);
            // Names are compared case-insensitively with English rules, and the first match wins.
            // A null moduleName throws NullPointerException. The lookup covers only modules this
            // mode uses.
            if (module.getModuleName().toLowerCase(Locale.ENGLISH).equals(moduleName.toLowerCase(Locale.ENGLISH))) {
                return module.getConfiguredProperty(propertyName);
            }
        }
        return null;
    }

    /**
     * Installs the given imagepath as this mode's icon
     *
     * @param path
     */
    protected void setIcon(String path) {
        try {
            // The path is resolved through ModuleMode's class loader, relative to its package
            // unless it starts with "/". A missing resource makes getResource return null, and
            // ImageIO.read then throws IllegalArgumentException, which this catch does not handle.
            BufferedImage icon = ImageIO.read(ModuleMode.class.getResource(path));
            // The icon is registered under the lower-cased module group.
            PCGIconProvider.installModeIcon(moduleBase.getModuleGroup().toLowerCase(Locale.ENGLISH), null, icon);
        } catch (IOException ex) {
            Logger.getLogger("MCCLog").log(Level.SEVERE, null, ex);
        }
    }

    protected Interrupt getInterrupt(String interruptName) {
        return getModuleData().getInterrupt(interruptName);
    }

    /**
     * True if this module is used by other modules
     *
     * @return
     */
    protected boolean isUsed() {
        return moduleBase.isUsed();
    }

    /**
     * If specified module uses this mode, then it return true
     *
     * @param moduleName
     * @return
     */
    protected boolean isUsedByModule(String moduleName) {
        for (int i = 0; i < moduleBase.usingModules.size(); i++) {
            // Case-insensitive, like isUsingModule. A null moduleName throws NullPointerException.
            if (moduleBase.usingModules.get(i).getModuleName().toLowerCase(Locale.ENGLISH).
                    equals(moduleName.toLowerCase(Locale.ENGLISH))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if this module is using other modules
     *
     * @return
     */
    protected boolean isUsing() {
        return moduleBase.isUsing();
    }

    /**
     * If this mode uses the specified module, then it return true
     *
     * @param moduleName
     * @return
     */
    protected boolean isUsingModule(String moduleName) {
        for (int i = 0; i < moduleBase.usedModules.size(); i++) {
            if (moduleBase.usedModules.get(i).getModuleName().toLowerCase(Locale.ENGLISH).
                    equals(moduleName.toLowerCase(Locale.ENGLISH))) {
                return true;
            }
        }
        return false;
    }

    protected void needsFocus() {
        // The module's flag is set before the manager is asked to give it focus.
        moduleBase.setNeedsFocus(true);
        PCGManager.getManager().needsFocus(moduleBase);
    }

    protected void putConfiguredProperty(String property, Object newValue) {
        moduleBase.putConfiguredProperty(property, newValue);
    }

    /**
     * Releases the specified module through the Module base class and updates
     * the viewer's label of used modules.
     *
     * @param mel
     * @param moduleName
     * @return always true
     */
    protected boolean releaseModule(String moduleName, ModuleEventListener mel) {
        // The label is rebuilt whatever the release did, and the method always returns true.
        moduleBase.releaseModule(moduleName, mel);
        ModeContainer view = getViewer();
        if (view != null) {
            if (!moduleBase.usedModules.isEmpty()) {
                // Entries are separated by "$", including a trailing one. For example, ADC1 using
                // TMR2 gives "ADC1 is using:$TMR2$".
                StringBuilder str = new StringBuilder(getModuleName() + " is using:$");
                for (int i = 0; i < moduleBase.usedModules.size(); i++) {
                    str.append(moduleBase.usedModules.get(i).getModuleName()).append("$");
                }
                view.setUsingModuleLabel(str.toString());
            } else {
                view.setUsingModuleLabel(null);
            }
        }
        return true;
    }

    protected void removeAllInterrupts() {
        PCGManager.getManager().removeAllInterrupts(this);
        // Like addToIntSrcList, this needs a non-null data model.
        this.getDataModel().removeAllInterrupts();
    }

    /**
     * Removes this mode from the Generate List of the PCGManager
     */
    protected void removeFromGenerateList() {
        PCGManager.getManager().removeFromGenerateList(this);
    }

    /**
     * Removes the given interrupt from the PCGManagers Interrupt List
     *
     * @param interruptName
     */
    protected void removeFromIntSrcList(String interruptName) {
        ModuleData moduleData = getModuleData();
        Interrupt interrupt = moduleData.getInterrupt(interruptName);
        // Unlike addToIntSrcList and removeAllInterrupts, this tolerates a missing data model.
        PCGManager.getManager().removeInterrupt(this, interrupt);
        ModuleConfigurationModel dataModel = this.getDataModel();
        if (dataModel != null) {
            dataModel.removeUsedInterrupt(interrupt);
        }
    }

    /**
     * Requests to use the specified module in a concrete mode, without full
     * control. If the module is already used, it returns false.
     *
     * @param moduleName
     * @param moduleMode
     * @param mel
     * @return
     */
    protected boolean requestModule(String moduleName, String moduleMode, ModuleEventListener mel) {
        return requestModule(moduleName, moduleMode, mel, false);
    }

    /**
     * Requests to use the specified module in a concrete mode. If the module is
     * already used, this request has no effect and false is returned.
     * Otherwise the request is passed to the Module base class and its result
     * is returned; on success the viewer's label of used modules is updated.
     *
     * @param moduleName
     * @param moduleMode
     * @param fullControl if set to true, this module will have full control of
     * the other and it should be unable to change or remove its components. If
     * false, the developer of other modules can change them.
     * @param mel
     * @return
     */
    protected boolean requestModule(String moduleName, String moduleMode, ModuleEventListener mel, boolean fullControl) {
        // False therefore means either the module is already in use by this mode or the base
        // refused the request. Only a successful request touches the label.
        if (!usesModule(moduleName)) {
            boolean requestModule = moduleBase.requestModule(moduleName, moduleMode, mel, fullControl);
            if (requestModule) {
                ModeContainer view = getViewer();
                if (view != null) {
                    StringBuilder str = new StringBuilder(getModuleName() + " is using:$");
                    if (!moduleBase.usedModules.isEmpty()) {
                        for (int i = 0; i < moduleBase.usedModules.size(); i++) {
                            str.append(moduleBase.usedModules.get(i).getModuleName()).append("$");
                        }
                        view.setUsingModuleLabel(str.toString());
                    } else {
                        view.setUsingModuleLabel(null);
                    }
                }
            }
            return requestModule;
        } else {
            return false;
        }
    }

    /**
     * If specified module is used by this mode, then it return true
     *
     * @param moduleName
     * @return
     */
    protected boolean usesModule(String moduleName) {
        return moduleBase.usesModule(moduleName);
    }

    /**
     * Is fired when any of the modules currently used by this mode changes
     * configuration
     *
     * @param e
     */
    protected void usingModulesChanged(ModuleEvent e) {
        // do nothing
    }

    /**
     * This uses isUsing() for the empty test, while releaseModule and requestModule check
     * usedModules directly. The label format is the same.
     */
    void updateUsedModules() {
        ModeContainer view = getViewer();
        if (view != null) {
            if (this.isUsing()) {
                StringBuilder str = new StringBuilder(getModuleName() + " is using:$");
                for (int i = 0; i < moduleBase.usedModules.size(); i++) {
                    str.append(moduleBase.usedModules.get(i).getModuleName()).append("$");
                }
                view.setUsingModuleLabel(str.toString());
            } else {
                view.setUsingModuleLabel(null);
            }
        }
    }

    void updateUsingModules() {
        ModeContainer view = getViewer();
        if (view != null) {
            if (!moduleBase.usingModules.isEmpty()) {
                // Same "$" format as the used-modules label, but listing the modules that use this
                // one.
                StringBuilder str = new StringBuilder(getModuleName() + " is used in:$");
                for (int i = 0; i < moduleBase.usingModules.size(); i++) {
                    str.append(moduleBase.usingModules.get(i).getModuleName()).append("$");
                }
                view.setUsedByModuleLabel(str.toString());
            } else {
                view.setUsedByModuleLabel(null);
            }
        }
    }
    /**
     * Pairs of alert ID and message, kept in insertion order. When only one remains, its message
     * is shown on its own.
     */
    private final List<Pair<Integer, String>> alerts = new ArrayList<>();
    private boolean isLocked;
    private List<PinPattern> pinPatterns;
    final String hint;

    /**
     * Creates a mode for the given module with the given hint, to be used by
     * subclasses
     */
    public ModuleMode(Module moduleBase, String hint) {
        this.moduleBase = moduleBase;
        this.hint = hint;
    }

    public abstract void additionalActions();

    /**
     * Called by cleanMode to release the mode's own parts. It represents
     * the Destructor part of the Mode
     */
    public abstract void cleanUp();

    public abstract void enableMode();

    /**
     * getValue1() is an Integer, so equals compares by value against the boxed id.
     */
    private int getAlertIndex(int id) {
        for (int i = 0; i < alerts.size(); i++) {
            if (alerts.get(i).getValue1().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private int getAlertIndex(String message) {
        for (int i = 0; i < alerts.size(); i++) {
            if (alerts.get(i).getValue2().equals(message)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shared by updateViewer. It follows the same three-way rule as the removal paths, including
     * clearing the manager's alert when empty.
     */
    private void updateAlerts() {
        ModeContainer viewer = getViewer();
        if (alerts.isEmpty()) {
            PCGManager.getManager().removeAlert(moduleBase);
            if (viewer != null) {
                viewer.setAlertLabel(null);
            }
        } else if (alerts.size() > 1) {
            StringBuilder str = new StringBuilder("<html>");
            for (int i = 0; i < alerts.size(); i++) {
                str.append(alerts.get(i).getValue2());
                if (i < alerts.size() - 1){
                    str.append("<br>");
                }
            }
            str.append("</html>");
            if (viewer != null) {
                viewer.setAlertLabel(alerts.size() + " warnings (Hover for more information)",
                        str.toString());
            }
        } else {
            if (viewer != null){
                viewer.setAlertLabel(alerts.get(0).getValue2());
            }
        }
    }
}
