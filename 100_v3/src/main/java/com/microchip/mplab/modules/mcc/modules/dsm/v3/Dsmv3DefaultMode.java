/*
 * Runs the configuration mode of one module instance. It keeps a list of initializers, which are
 * named sets of option values, in a DefaultModuleModel and shows the selected one in a
 * Dsmv3DefaultModeViewer. It ties the modulator source and the high and low carrier selections to
 * requests and releases of the MDMOD, MDCH and MDCL pins through PCGManager. enableMode must run
 * first, because it builds the viewer that viewerChanged and displayCurrentInitializerSettings
 * write to. Viewer events pass through viewerChanged into viewerAction or viewerSetting, which
 * change the model and the pins, and then the display is refreshed. The pin fields are shared by
 * the pinAllocated and pinDeallocated callbacks and by the request and release helpers, and
 * cleanUp releases any pin still held.
 */
package com.microchip.mplab.modules.mcc.modules.dsm.v3;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Receives events from its own viewer through viewerChanged; pcgSettingChanged and moduleChanged
 * have empty bodies, so only viewer events change its state.
 */
public class Dsmv3DefaultMode extends ModuleMode implements ViewerEventListener, ModuleEventListener {

    //<editor-fold defaultstate="collapsed" desc="Class Variables">
    private Dsmv3DefaultModeViewer viewer;
    /**
     * Model named "DSM" whose second argument is the module name with letters stripped. The class
     * [aA-zZ] spans 'A' to 'z', so every ASCII letter is removed and digits stay: "DSM2" gives
     * "2". Field initializers run after the super constructor returns, so getModuleName() is
     * usable here.
     */
    private DefaultModuleModel model = new DefaultModuleModel("DSM", getModuleName().replaceAll("[aA-zZ]", ""));
    /**
     * Set after a successful generation. viewerChanged clears it and re-queues the mode on the
     * next change that is not just a switch of the selected initializer.
     */
    private boolean codeGenerated;
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="Aliases">
    //settings
    public static final String MODULATOR_ENABLE = "MDEN";
    /**
     * These aliases name settings read from each Initializer and from the module data. The *_INV,
     * *_NINV and MDBIT constants hold option values of those settings, not aliases.
     */
    public static final String MODULATOR_OUTPUT_POLARITY = "MDOPOL";
    public static final String MODULATOR_OUTPUT_POLARITY_INV = "inverted";
    public static final String MODULATOR_OUTPUT_POLARITY_NINV = "not inverted";
    public static final String MODULATOR_SOURCE_SELECT_MDBIT = "MDBIT";
    public static final String MODULATOR_SOURCE_SELECT_MDBIT_MANUAL = "one";
    public static final String MODULATOR_SOURCE_SELECT_MDBIT_AUTOMATIC = "zero";
    /**
     * The three source selections (modulator source, high carrier, low carrier) are the only
     * settings whose values drive pin requests and releases.
     */
    public static final String MODULATOR_SOURCE_SELECT = "MDMS";
    public static final String HIGH_CARRIER_SELECT = "MDCH";
    public static final String HIGH_CARRIER_OUTPUT_POLARITY = "MDCHPOL";
    public static final String HIGH_CARRIER_OUTPUT_POLARITY_INV = "inverted";
    public static final String HIGH_CARRIER_OUTPUT_POLARITY_NINV = "not inverted";
    public static final String HIGH_CARRIER_OUTPUT_SYNC = "MDCHSYNC";
    public static final String LOW_CARRIER_SELECT = "MDCL";
    public static final String LOW_CARRIER_OUTPUT_POLARITY = "MDCLPOL";
    public static final String LOW_CARRIER_OUTPUT_POLARITY_INV = "inverted";
    public static final String LOW_CARRIER_OUTPUT_POLARITY_NINV = "not inverted";
    public static final String LOW_CARRIER_OUTPUT_SYNC = "MDCLSYNC";
    //pins
    private Pin pinMDCL;
    /**
     * Each pin field is null until its pin is allocated or requested, and goes back to null on
     * deallocation, release or cleanUp. Only the setMD*Pin methods assign a pin to these fields.
     */
    private Pin pinMDCH;
    private Pin pinMDMOD;
    private Pin pinMDOUT;
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="Alerts">
    private final String PIN_NAME_MDCH;
    /**
     * Alert IDs 0 to 3 pair one-to-one with the four pin names, so reportAlert and removeAlert
     * with the same ID turn the same alert on and off.
     */
    private final static int ALERT_ID_NO_MDCH_PIN = 0;
    private final static String ALERT_MESSAGE_NO_MDCH_PIN = "The MDCH pin is not selected";
    private final String PIN_NAME_MDCL;
    private final static int ALERT_ID_NO_MDCL_PIN = 1;
    private final static String ALERT_MESSAGE_NO_MDCL_PIN = "The MDCL pin is not selected";
    private final String PIN_NAME_MDMOD;
    private final static int ALERT_ID_NO_MDMOD_PIN = 2;
    private final static String ALERT_MESSAGE_NO_MDMOD_PIN = "The MDMOD pin is not selected";
    private final String PIN_NAME_MDOUT;
    private final static int ALERT_ID_NO_MDOUT_PIN = 3;
    private final static String ALERT_MESSAGE_NO_MDOUT_PIN = "The MDOUT pin is not selected";
    //</editor-fold>
    
    private final String instanceNumber;
    
    //<editor-fold defaultstate="collapsed" desc="Pin Handling">
    public Dsmv3DefaultMode(Module moduleBase) {
        super(moduleBase, "");
        // Uses the same letter stripping as the model name: "DSM3" yields "3", giving the pin
        // names "MD3MOD", "MD3CL", "MD3CH" and "MD3OUT".
        instanceNumber = moduleBase.getModuleName().replaceAll("[aA-zZ]", "");
        if (!"".equals(instanceNumber)) {
            PIN_NAME_MDMOD = "MD" + instanceNumber + "MOD";
            PIN_NAME_MDCL = "MD" + instanceNumber + "CL";
            PIN_NAME_MDCH = "MD" + instanceNumber + "CH";
            PIN_NAME_MDOUT = "MD" + instanceNumber + "OUT";
        } else {
            // A module name with no digits, such as "DSM", leaves the instance number empty, so
            // the instance-1 pin names are used.
            PIN_NAME_MDMOD = "MD1MOD";
            PIN_NAME_MDCL = "MD1CL";
            PIN_NAME_MDCH = "MD1CH";
            PIN_NAME_MDOUT = "MD1OUT";
        }
    }

    /**
     * Matches the function name by substring, testing CH, CL, MOD and OUT in that order. The first
     * hit stores and configures the pin and clears its missing-pin alert; a name matching none of
     * them is ignored. Returns null in every case.
     */
    @Override
    public String pinAllocated(Pin pin) {

        String sFunctionalName = pin.getFunctionName();
                
        //Check if pin is assigned and set the correct ivars
        if (sFunctionalName.contains(PIN_NAME_MDCH)) {
            setMDCHPin(pin, sFunctionalName);
            removeAlert(ALERT_ID_NO_MDCH_PIN);
        }        
        else if (sFunctionalName.contains(PIN_NAME_MDCL)) {
            setMDCLPin(pin, sFunctionalName);
            removeAlert(ALERT_ID_NO_MDCL_PIN);
        } 
        else if (sFunctionalName.contains(PIN_NAME_MDMOD)) {
            setMDMODPin(pin, sFunctionalName);
            removeAlert(ALERT_ID_NO_MDMOD_PIN);
        }
        else if (sFunctionalName.contains(PIN_NAME_MDOUT)) {
            setMDOUTPin(pin, sFunctionalName);
            removeAlert(ALERT_ID_NO_MDOUT_PIN);
        }

        return null;
    }

    /**
     * Forgets the pin whose function name matches. It raises that pin's missing-pin alert only if
     * isPinUsed finds an initializer that still selects this function name in one of the three
     * source settings; a pin that no initializer selects is dropped with no alert.
     */
    @Override
    public void pinDeallocated(Pin pin) {
        
        String sFunctionalName = pin.getFunctionName();
        
        //Read all initializers and set the now free pins to null
        if (sFunctionalName.contains(PIN_NAME_MDCH)) {
            pinMDCH = null;
            if(isPinUsed(sFunctionalName)) {
                reportAlert(ALERT_ID_NO_MDCH_PIN, ALERT_MESSAGE_NO_MDCH_PIN);
            }
        } 
        else if (sFunctionalName.contains(PIN_NAME_MDCL)) {
            pinMDCL = null;
            if(isPinUsed(sFunctionalName)) {
                reportAlert(ALERT_ID_NO_MDCL_PIN, ALERT_MESSAGE_NO_MDCL_PIN);
            }
        }
        else if (sFunctionalName.contains(PIN_NAME_MDMOD)) {
            pinMDMOD = null;
            if(isPinUsed(sFunctionalName)) {
                reportAlert(ALERT_ID_NO_MDMOD_PIN, ALERT_MESSAGE_NO_MDMOD_PIN);
            }
        }
        else if (sFunctionalName.contains(PIN_NAME_MDOUT)) {
            pinMDOUT = null;
            if(isPinUsed(sFunctionalName)) {
                reportAlert(ALERT_ID_NO_MDOUT_PIN, ALERT_MESSAGE_NO_MDOUT_PIN);
            }
        }
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="Initializer Handling">
    private Initializer addNewInitializer(String name) {
        
        // Hands this mode's module data to the model, which creates an initializer called name;
        // the new Initializer is returned.
        ModuleData moduleData = super.getModuleData();
        return model.addNewInitializer(moduleData, name);
    }

    private void displayCurrentInitializerSettings() {

        // Sends the selected index and the selected initializer's ten option values to the viewer,
        // in the order of the viewer's parameters. Requires the viewer from enableMode and a
        // selected initializer.
        int selectedInitializerIndex = model.getSelectedInitializerIndex();
        Initializer initializer = model.getSelectedInitializer();

        viewer.displayCurrentInitializerSettings(
                selectedInitializerIndex, 
                initializer.getOptionByAlias(MODULATOR_ENABLE),
                initializer.getOptionByAlias(MODULATOR_OUTPUT_POLARITY), 
                initializer.getOptionByAlias(MODULATOR_SOURCE_SELECT_MDBIT),
                initializer.getOptionByAlias(MODULATOR_SOURCE_SELECT),
                initializer.getOptionByAlias(HIGH_CARRIER_SELECT),
                initializer.getOptionByAlias(HIGH_CARRIER_OUTPUT_POLARITY),
                initializer.getOptionByAlias(HIGH_CARRIER_OUTPUT_SYNC), 
                initializer.getOptionByAlias(LOW_CARRIER_SELECT),
                initializer.getOptionByAlias(LOW_CARRIER_OUTPUT_POLARITY),
                initializer.getOptionByAlias(LOW_CARRIER_OUTPUT_SYNC));
    }
    //</editor-fold>

    @Override
    public ModeContainer getViewer() {
        // Null before enableMode has run and again after cleanUp.
        return viewer;
    }

    @Override
    public void enableMode() {

        // Guarantees at least one initializer, named "Initialize", so selecting index 0 below
        // always has a target.
        if (model.getInitializers().isEmpty()) {
            addNewInitializer("Initialize");
        }

        model.setSelectedInitializer(0);

        // load all the initializers in the viewer
        ModuleData data = super.getModuleData();
        // A new viewer is built on every call. It gets the initializers plus the module-data
        // settings for the three source selections, and this mode registers for its events before
        // the first display.
        viewer = new Dsmv3DefaultModeViewer(
                model.getInitializers(),
                data.getSettingByAlias(MODULATOR_SOURCE_SELECT),
                data.getSettingByAlias(HIGH_CARRIER_SELECT),
                data.getSettingByAlias(LOW_CARRIER_SELECT));
        viewer.setName(getModuleName());
        viewer.addViewerListener(this);

        displayCurrentInitializerSettings();
    }

    @Override
    public void additionalActions() {
        
        // Registers for PCG events and queues the mode for code generation; cleanUp undoes both.
        PCGManager.getManager().addPCGListener(this);
        addToGenerateList();
        needsFocus();
    }

    @Override
    public void cleanUp() {
        PCGManager.getManager().removePCGListener(this);
        removeFromGenerateList();

        //deregister for interrupts
        removeAllInterrupts();

        // Clean up the viewer
        if (viewer != null) {
            // Detaching the listener first stops the viewer calling back into this mode while it
            // is torn down. Clearing the reference makes getViewer return null.
            viewer.removeViewerListener(this);
            viewer.cleanUp();
            viewer = null;
        }

        // Clean up the model
        if (model != null) {
            model.cleanUp();
        }

        PCGManager manager = PCGManager.getManager();

        //Get rid of whatever pins were allocated
        if (null != pinMDOUT) {
            // Each held pin is returned to PCGManager and its field cleared; pins that are already
            // null are skipped.
            manager.releasePin(pinMDOUT);
            pinMDOUT = null;
        }

        if (null != pinMDMOD) {
            manager.releasePin(pinMDMOD);
            pinMDMOD = null;
        }

        if (null != pinMDCH) {
            manager.releasePin(pinMDCH);
            pinMDCH = null;
        }

        if (null != pinMDCL) {
            manager.releasePin(pinMDCL);
            pinMDCL = null;
        }
        
        PCGManager.getManager().removePCGListener(this);
        removeFromGenerateList();
    }

    @Override
    public SaveConfigurationData getSaveConfiguration() {
        // Saves every initializer in the model, with the "mcc.save.pin" property set to "auto".
        SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());
        retVal.setSaveProperty("mcc.save.pin", "auto");
        return retVal;
    }

    @Override
    public void codeGenerationSuccessful() {
        // Takes the mode off the generate list until a later viewer change re-adds it through
        // codeGenerated.
        removeFromGenerateList();
        codeGenerated = true;
    }

    @Override
    public void codeGenerationFailed() {
    }

    @Override
    public ModuleConfigurationModel getDataModel() {
        return model;
    }

    @Override
    public String reloadConfiguration(ReloadModuleData data) {

        Iterator<ReloadModuleData.ReloadedInitializer> initializers = data.getInitializersIterator();

        // Iterate over all of the saved initalizers and added them to the  module
        ModuleData moduleData = super.getModuleData();
        while (initializers.hasNext()) {
            ReloadModuleData.ReloadedInitializer next = initializers.next();
            // Each saved initializer is rebuilt with its name and comment, every register
            // interface from the current module data, and the saved option for each setting name
            // it recorded.
            Initializer init = new Initializer(next.getName());
            init.setComment(next.getComment());

            // Set initializer registers
            Iterator<Register> registersIterator = moduleData.getRegistersIterator();
            while (registersIterator.hasNext()) {
                init.add(registersIterator.next().getRegisterInterface());
            }

            // Set initializer options
            Iterator<String> settings = next.getSettings();
            while (settings.hasNext()) {
                String settingName = settings.next();
                init.setOption(settingName, next.getOption(settingName));
            }

            model.addInitializer(init);
        }

        // Update the requested pins based on how they were setup in the initializers
        Iterator<Initializer> initList = model.getInitializers().iterator();
        ArrayList<String> moduleList = new ArrayList<>();
        while (initList.hasNext()) {
            Initializer init = initList.next();
            moduleList.add(init.getOptionByAlias(MODULATOR_SOURCE_SELECT));
            moduleList.add(init.getOptionByAlias(HIGH_CARRIER_SELECT));
            moduleList.add(init.getOptionByAlias(LOW_CARRIER_SELECT));
        }
        Iterator<String> modules = moduleList.iterator();
        while (modules.hasNext()) {
            String module = modules.next();
            requestModulesByOption(module);
        }
        
        // Return null if no errors, return message otherwise
        return null;
    }

    @Override
    public String getCTemplate() {
        return "/com/microchip/mplab/modules/mcc/modules/dsm/v3/templates/template_c.c";
    }

    @Override
    public String getHTemplate() {
        return "/com/microchip/mplab/modules/mcc/modules/dsm/v3/templates/template_h.h";
    }

    @Override
    public void pcgSettingChanged(PCGEvent evt) {
    }

    @Override
    public void viewerChanged(ViewerEvent ve) {
        // Events of type "action" manage the initializer list and events of type "setting" change
        // one option; any other type only refreshes the display.
        String property = ve.getProperty().toString();
        String type = ve.getType();
        if (type.equals("action")) {
            viewerAction(ve);
        } else if (type.equals("setting")) {
            viewerSetting(ve);
        }

        // Add to the regenerate list is something happened outside of setting the initializer, 
        // but the previous state of the system was "codeGenerated"
        if (codeGenerated && !property.equals("initializerChanged")) {
            codeGenerated = false;
            addToGenerateList();
        }
        
        // The refresh runs after every event, including a plain switch of the selected
        // initializer.
        displayCurrentInitializerSettings();
    }

    private void viewerAction(ViewerEvent ve) {
        String property = ve.getProperty().toString();

        if (property.equals("addInitializer")) {
            // Builds a name from "InitializeNew" that no current initializer already has.
            addNewInitializer(Initializer.getInitializerUniqueName("InitializeNew", model.getInitializers()));
        } else if (property.equals("removeInit")) {
            // Pins are released before the initializer is removed. releaseModulesBySettingOption
            // reads the selected initializer's values and excludes it from the same-setting check,
            // so the initializer must still be selected at this point.
            String option = model.getSelectedInitializer().getOptionByAlias(MODULATOR_SOURCE_SELECT);
            releaseModulesBySettingOption(MODULATOR_SOURCE_SELECT, option);
            option = model.getSelectedInitializer().getOptionByAlias(HIGH_CARRIER_SELECT);
            releaseModulesBySettingOption(HIGH_CARRIER_SELECT, option);
            option = model.getSelectedInitializer().getOptionByAlias(LOW_CARRIER_SELECT);
            releaseModulesBySettingOption(LOW_CARRIER_SELECT, option);
            model.removeSelectedInitializer();
        } else if (property.equals("initializerChanged")) {
            // The event value carries the new selection index as an Integer.
            int selectedInitializerIndex = (Integer) ve.getValue();
            model.setSelectedInitializer(selectedInitializerIndex);
        } else if (property.equals("initializerNameChanged")) {
            model.setSelectedInitializerName(ve.getValue().toString());
        } else if (property.equals("initializerComment")) {
            model.setSelectedInitializerComment(ve.getValue().toString());
        }
    }

    private void viewerSetting(ViewerEvent ve) {

        String property = ve.getProperty();
        String option = ve.getValue().toString();
        String currModSrc;
        String currHighSrc;
        String currLowSrc;

        // For each of the three source selections, the pin of the old value is released if nothing
        // else still uses it, and the pin of the new value is requested. For example, moving the
        // high carrier from an option containing "MD1CH" to one containing "MD1CL" releases MDCH
        // and requests MDCL.
        if (property.equals(MODULATOR_SOURCE_SELECT)) {
            currModSrc = model.getSelectedInitializer().getOptionByAlias(MODULATOR_SOURCE_SELECT);
            releaseModulesBySettingOption(MODULATOR_SOURCE_SELECT, currModSrc);
            requestModulesByOption(option);
        } else if (property.equals(HIGH_CARRIER_SELECT)) {
            currHighSrc = model.getSelectedInitializer().getOptionByAlias(HIGH_CARRIER_SELECT);
            releaseModulesBySettingOption(HIGH_CARRIER_SELECT, currHighSrc);
            requestModulesByOption(option);
        } else if (property.equals(LOW_CARRIER_SELECT)) {
            currLowSrc = model.getSelectedInitializer().getOptionByAlias(LOW_CARRIER_SELECT);
            releaseModulesBySettingOption(LOW_CARRIER_SELECT, currLowSrc);
            requestModulesByOption(option);
        }

        // The model is updated only after the old value has been read and its pin released.
        // Updating first would lose the value whose pin must be let go.
        model.updateSelectedInitializerByAlias(property, option);
    }


    @Override
    public void moduleChanged(ModuleEvent me) {
    }

    //<editor-fold defaultstate="collapsed" desc="Setters">
    private void setMDCHPin(Pin pin, String pinName) {
        // Stores the pin and sets it up as a digital input named pinName, with starting value
        // false and weak pull-up off; the MDCL and MDMOD setters do the same.
        pinMDCH = pin;
        pinMDCH.setCustomName(pinName);
        pinMDCH.setDirection(Pin.INPUT);
        pinMDCH.setDigital(true);
        pinMDCH.setStartingValue(false);
        pinMDCH.enableWpu(false);
    }

    private void setMDCLPin(Pin pin, String pinName) {
        pinMDCL = pin;
        pinMDCL.setCustomName(pinName);
        pinMDCL.setDirection(Pin.INPUT);
        pinMDCL.setDigital(true);
        pinMDCL.setStartingValue(false);
        pinMDCL.enableWpu(false);
    }

    private void setMDMODPin(Pin pin, String pinName) {
        pinMDMOD = pin;
        pinMDMOD.setCustomName(pinName);
        pinMDMOD.setDirection(Pin.INPUT);
        pinMDMOD.setDigital(true);
        pinMDMOD.setStartingValue(false);
        pinMDMOD.enableWpu(false);
    }

    private void setMDOUTPin(Pin pin, String pinName) {
        pinMDOUT = pin;
        pinMDOUT.setCustomName(pinName);
        // MDOUT is the only one of the four pins set up as an output.
        pinMDOUT.setDirection(Pin.OUTPUT);
        pinMDOUT.setDigital(true);
        pinMDOUT.setStartingValue(false);
        pinMDOUT.enableWpu(false);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Pin Handling Utilities">
    private void releaseModulesBySettingOption(String setting, String option) {

        // setting1 and setting2 become the two source selections other than setting. For any other
        // setting, both stay MDMS.
        String setting1 = MODULATOR_SOURCE_SELECT;
        String setting2 = MODULATOR_SOURCE_SELECT;

        if (setting.equals(MODULATOR_SOURCE_SELECT)) {
            setting1 = HIGH_CARRIER_SELECT;
            setting2 = LOW_CARRIER_SELECT;
        } else if (setting.equals(HIGH_CARRIER_SELECT)) {
            setting1 = MODULATOR_SOURCE_SELECT;
            setting2 = LOW_CARRIER_SELECT;
        } else if (setting.equals(LOW_CARRIER_SELECT)) {
            setting1 = MODULATOR_SOURCE_SELECT;
            setting2 = HIGH_CARRIER_SELECT;
        }
        // Releases only when no other initializer uses option in the same setting and no
        // initializer at all uses it in either of the other two. For example, an option chosen as
        // both modulator source and high carrier in the selected initializer keeps its pin.
        if (!model.anyInitializerExceptSelectedUsesByAlias(setting, option) && !model.anyInitializerUsesByAlias(setting1, option) && !model.anyInitializerUsesByAlias(setting2, option)) {
            String sOption = option;
            // Text from the first "-" onward is cut off and the rest trimmed, so "MD1CH - label"
            // becomes "MD1CH" before matching.
            if (sOption.contains("-")) {
                sOption = sOption.split("-")[0].trim();
            }

            sOption.replaceAll("\\D+", "");
            // Matched in the order MOD, CH, CL. Only these three pins are released here, and a pin
            // field that is already null is left alone.
            if (sOption.contains(PIN_NAME_MDMOD)) {
                if (pinMDMOD != null) {
                    PCGManager.getManager().releasePin(pinMDMOD);
                    pinMDMOD = null;
                }
            } else if (sOption.contains(PIN_NAME_MDCH)) {
                if (null != pinMDCH) {
                    PCGManager.getManager().releasePin(pinMDCH);
                    pinMDCH = null;
                }
            } else if (sOption.contains(PIN_NAME_MDCL)) {
                if (null != pinMDCL) {
                    PCGManager.getManager().releasePin(pinMDCL);
                    pinMDCL = null;
                }
            }
        }
    }

    private void requestModulesByOption(String option) {
        String sOption = option;

        // Matches by substring against the three pin names, and a pin already held is kept.
        // Otherwise the pin is requested only if PCGManager reports it available for moduleBase;
        // it is then configured under the base pin name and its alert is cleared. If it is
        // unavailable, the missing-pin alert is raised.
        if (sOption.contains(PIN_NAME_MDMOD)) {
            if (null == pinMDMOD) {
                if (PCGManager.getManager().isPinAvailable(PIN_NAME_MDMOD, moduleBase)) {
                    Pin pin = PCGManager.getManager().requestPin(PIN_NAME_MDMOD, moduleBase);
                    setMDMODPin(pin, PIN_NAME_MDMOD);
                    removeAlert(ALERT_ID_NO_MDMOD_PIN);
                }
                else {
                    reportAlert(ALERT_ID_NO_MDMOD_PIN, ALERT_MESSAGE_NO_MDMOD_PIN);
                }
            }
        } 
        else if (sOption.contains(PIN_NAME_MDCH)) {
            if (null == pinMDCH) {
                if (PCGManager.getManager().isPinAvailable(PIN_NAME_MDCH, moduleBase)) {
                    Pin pin = PCGManager.getManager().requestPin(PIN_NAME_MDCH, moduleBase);
                    // A null result from requestPin leaves pinMDCH null and the alert state
                    // unchanged.
                    if(pin!=null){
                        setMDCHPin(pin, PIN_NAME_MDCH);
                        removeAlert(ALERT_ID_NO_MDCH_PIN);
                    }
                }
                else {
                    reportAlert(ALERT_ID_NO_MDCH_PIN, ALERT_MESSAGE_NO_MDCH_PIN);
                }                
            }
        } 
        else if (sOption.contains(PIN_NAME_MDCL)) {
            if (null == pinMDCL) {
                if (PCGManager.getManager().isPinAvailable(PIN_NAME_MDCL, moduleBase)) {
                    Pin pin = PCGManager.getManager().requestPin(PIN_NAME_MDCL, moduleBase);
                    setMDCLPin(pin, PIN_NAME_MDCL);
                    removeAlert(ALERT_ID_NO_MDCL_PIN);
                }
                else {
                    reportAlert(ALERT_ID_NO_MDCL_PIN, ALERT_MESSAGE_NO_MDCL_PIN);
                }                
            }
        }
    }

    /**
     * True when any initializer has pin as the value of any of the three source selections.
     * "MDMIN" is looked up as the option value "external".
     */
    boolean isPinUsed(String pin) {
        boolean bRet = false;
        if (pin.equals("MDMIN")) {
            pin = "external";
        }
        if (model.anyInitializerUsesByAlias(MODULATOR_SOURCE_SELECT, pin) || model.anyInitializerUsesByAlias(HIGH_CARRIER_SELECT, pin) || model.anyInitializerUsesByAlias(LOW_CARRIER_SELECT, pin)) {
            bRet = true;
        }
        return bRet;
    }

    //</editor-fold>
}
