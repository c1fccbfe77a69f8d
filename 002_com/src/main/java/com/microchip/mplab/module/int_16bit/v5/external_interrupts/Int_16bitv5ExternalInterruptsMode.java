package com.microchip.mplab.module.int_16bit.v5.external_interrupts;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Interrupt;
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
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;
import com.microchip.mplab.modules.pcg.core.utils.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The mode class for the External Interrupts module. It is the point of
 * contact between the core PCG system, the module being customized and the
 * user: it manages the initializers, the allocated external interrupt pins and
 * the events coming from the viewer.
 */
public class Int_16bitv5ExternalInterruptsMode extends ModuleMode implements ViewerEventListener, ModuleEventListener
{

    public static String PROPERTY_INITIALIZER_ADD_EX_INT_PIN = "add external interrupt pin";
    public static String PROPERTY_INITIALIZER_REMOVE_EX_INT_PIN = "remove external interrupt pin";
    public static String PROPERTY_SETTING_CHANGE_EX_INT_PIN = "change external interrupt pin";

    //the viewer that displays this mode to the user
    private Int_16bitv5ExternalInterruptsModeViewer viewer;

    //the model holding the initializers and the allocated pins of this mode.
    //It changes in response to user inputs.
    private ExternalInterruptModuleModel model = null;

    //this flag keeps track of whether the code generation process has already
    //been run on this module. True means that the module has been generated
    //at least once previously and false means that the module has not been
    //generated. 
    private boolean codeGenerated;

    //maps each allocated pin to the initializers that configure it; a pin
    //without initializers is reported as an alert
    private HashMap<Pin, ArrayList<ExternalInterruptInitializer>> alertList;

    /**
     * This is the only constructor for Mode classes, it will be called by the
     * system.
     *
     * @param moduleBase - a reference to the module that this mode belongs to,
     * this reference is supplied by the system.
     */
    public Int_16bitv5ExternalInterruptsMode(Module moduleBase)
    {
        //this module defines a mode with the name correlating to the full mode
        //name in the config file.
        super(moduleBase, "External Interrupt Configuration");

        initModuleModel();
    }

    /**
     * initializes the model, should only be called once.
     */
    private void initModuleModel()
    {
        if (model == null)
        {
            //create a new module model
            model = new ExternalInterruptModuleModel("External Interrupts", super.getModuleName().replaceAll("[aA-zZ]", ""));

            //fill the model with all the registers from the main module
            ModuleData moduleData = super.getModuleData();
            Iterator<Register> registersIterator = moduleData.getRegistersIterator();
            // The model receives the register list only once, because the null check on the model
            // makes this setup run a single time.
            model.setSFRRegisterList(registersIterator);
            this.alertList = new HashMap<>();
        }
    }

    /**
     * A API called method that makes sure the extint interrupt pins that are
     * used in the generation process are represented in the code gen stage.
     */
    public String pinAllocated(Pin pin)
    {
        // Interrupt sources and alerts change only when the model reports that the allocation
        // actually changed, so a repeated call for the same pin adds nothing twice.
        if (model.allocatePin(pin))
        {
            Interrupt exInt = this.getExternalInterrupt(pin);
            this.addToIntSrcList(exInt.getName(), exInt.getDescription(), exInt.getHandlerName());
            // A newly allocated pin starts with no initializers, so it is reported as not
            // initialized until some initializer picks it up.
            this.addAlertPin(pin);
        }
        return null;
    }

    /**
     * A API called method that makes sure the extint interrupt pin that are
     * used in the generation process are no longer represented in the code gen
     * stage.
     */
    public void pinDeallocated(Pin pin)
    {
        // This is the mirror of pinAllocated. The interrupt source and the alert are removed only
        // if the model really held the pin.
        if (model.deallocatePin(pin))
        {
            Interrupt exInt = this.getExternalInterrupt(pin);
            this.removeFromIntSrcList(exInt.getName());
            this.removeAlertPin(pin);
        }
    }

    /**
     * gets the ExInt Interrupt from the pin name by appending "I" to the
     * name of the pin in the using module.
     *
     * @Return the interrupt in question.
     */
    private Interrupt getExternalInterrupt(Pin pin)
    {
        String intName = pin.getFunctionName();
        // The interrupt is named after the pin with an "I" suffix, so a pin named INT1 maps to the
        // interrupt INT1I.
        intName += "I";
        return getInterrupt(intName);
    }

    /**
     * Calls the model and adds a new initializer to the model.
     */
    private void addNewInitializer(String name)
    {

        //create and add new initializer
        ExternalInterruptInitializer init = new ExternalInterruptInitializer(name);

        //add registers from other modules.
        ModuleData moduleData = super.getModuleData();
        Iterator<Register> registersIterator = moduleData.getRegistersIterator();
        while (registersIterator.hasNext())
        {
            init.add(registersIterator.next().getRegisterInterface());
        }

        model.addInitializer(init);
        //select this new item to be displayed to the user
        model.setSelectedInitializer(model.getInitializers().size() - 1);
    }

    /**
     * A method that will be called when the user switches modes or the
     * initializer, this method will be called for any other viewer update
     * needed.
     */
    private void displayCurrentInitializerSettings()
    {
        int selectedInitializerIndex = model.getSelectedInitializerIndex();

        //give the viewer instruction on what to display.
        viewer.displayCurrentInitializerSettings(selectedInitializerIndex, model.getSelectedInitializer());
    }

    /**
     * Method that is used to get the component that represents the mode.
     *
     * @Return the Component that represents the mode
     */
    public ModeContainer getViewer()
    {
        return viewer;
    }

    /**
     * Method called by the system when this mode is selected. Creates a
     * default initializer if none exists, builds the viewer and displays the
     * current initializer settings.
     */
    public void enableMode()
    {
        // This guarantees that at least one initializer exists before the viewer is built, so the
        // selected initializer shown below is never empty on first open.
        if (model.getInitializers().isEmpty())
        {
            this.addNewInitializer("InitializerDefault");
        }

        super.putConfiguredProperty("module.propertycollapsePins", false);

        //create new Mode viewer
        viewer = new Int_16bitv5ExternalInterruptsModeViewer(model.getInitializers(), model.getTableModel());

        //set viewer name to the same as the module
        viewer.setName(getModuleName());

        //add this class as a listener to the mode viewer.
        viewer.addViewerListener(this);

        //inform the viewer of all settings and values that must be rendered
        this.displayCurrentInitializerSettings();
    }

    /**
     * Adds this Object to the listeners for the PCGManager
     */
    public void additionalActions()
    {
        //Add this Object as a listener to the PCGManager
        PCGManager.getManager().addPCGListener(this);

        //call for code generation based on config of the mode. [optional]
        this.addToGenerateList();

        //request to the PCGSystem for the system to focus on this mode.
        //[optional]
        this.needsFocus();
    }

    /**
     * called by the system when closing the plugin this mode handle the action
     * that are needed by it.
     */
    public void cleanUp()
    {

        if (viewer != null)
        {
            viewer.cleanUp();
        }
        if (model != null)
        {
            model.cleanUp();
        }

    }

    /**
     * Method that creates a SaveConfigurationData object to be used by the
     * system to save the configuration.
     *
     * @Return the configuration data
     */
    public SaveConfigurationData getSaveConfiguration()
    {
        //create a SaveConfigurationData object with the initializers from the 
        //model
        SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());

        //add all the used pins to the SaveConfigurationData
        ArrayList<Pin> usedPins = model.getAlocatedPins();
        for (Pin pin : usedPins)
        {
            // Every allocated pin is saved with false as its flag, so the pins are restored
            // through reloadPinConfiguration on load.
            retVal.addUsedPin(pin, false);
        }

        //return the SaveConfigurationData object
        return retVal;
    }

    /**
     * Method that is called by the system to retrieve the configuration to be
     * put in the descriptor section of the GeneratedModuleData object
     *
     * @Return the string of the configuration.
     */
    public String getConfigurationDescription()
    {
        //currently only a very simple description is retrieved
        return this.getModeName();
    }

    /**
     * Method that is called by the system to inform the mode that the code
     * generation succeeded. This method is used to manage the generate list.
     */
    public void codeGenerationSuccessful()
    {
        //the module was successfully generated, we don't have to ask for
        //generation anymore
        this.removeFromGenerateList();

        //inform rest of the mode that the code has been generated at least once 
        codeGenerated = true;
    }

    /**
     * Method that is called by the system to inform the mode that the code
     * generation failed.
     */
    public void codeGenerationFailed()
    {
        //the module was unsuccessfully generated, we still have to ask for
        //generation.
    }

    /**
     * method that informs the PCGSystem of what the module model is.
     *
     * @Return the model for this mode
     */
    @Override
    public ModuleConfigurationModel getDataModel()
    {
        return this.model;
    }

    /**
     * Method that is called by the system to reload the pins and the
     * initializers of the model from a saved configuration.
     *
     * @param data - the data to be loaded into the model
     * @Return always null
     */
    @Override
    public String reloadConfiguration(ReloadModuleData data)
    {
        // Pins are reloaded before initializers on purpose. Reloading an initializer looks up its
        // pins by module name and adds itself to their entries in alertList, and those entries
        // only exist once pinAllocated has run for each pin.
        this.reloadPinConfiguration(data);
        this.reloadInitializerConfiguration(data);
        return null;
    }

    private void reloadInitializerConfiguration(ReloadModuleData data)
    {
        Iterator<ReloadModuleData.ReloadedInitializer> initializers = data.getInitializersIterator();
        ModuleData moduleData = super.getModuleData();
        while (initializers.hasNext())
        {
            ReloadModuleData.ReloadedInitializer next = initializers.next();
            ExternalInterruptInitializer init = new ExternalInterruptInitializer(next.getName());
            init.setComment(next.getComment());
            // Each initializer needs its own register iterator, because an iterator is used up
            // after one pass. The registers must be added before the saved options are applied to
            // them.
            Iterator<Register> registersIterator = moduleData.getRegistersIterator();

            while (registersIterator.hasNext())
            {
                init.add(registersIterator.next().getRegisterInterface());
            }
            Iterator<String> settings = next.getSettings();
            while (settings.hasNext())
            {
                String settingName = settings.next();
                // Options are applied by name, so settings that match no register added above
                // depend on how setOption treats unknown names.
                init.setOption(settingName, next.getOption(settingName));
            }
            Iterator<String> additionalSettings = next.getAdditionalSettings();
            while (additionalSettings.hasNext())
            {
                String pinModelName = additionalSettings.next();
                String edge = next.getAdditionalSetting(pinModelName);
                init.setAdditionalSetting(pinModelName, edge);
                Pin initPin = model.getAllocatedPinFromModuleName(pinModelName);
                init.reloadPin(initPin, edge);
                // The pin must already have an entry in alertList, which reloadPinConfiguration
                // creates. Registering the initializer here clears the "not initialized" alert for
                // that pin when manageAlerts runs.
                this.addInitializerPin(initPin, init);
            }
            model.addInitializer(init);
        }
    }

    private void reloadPinConfiguration(ReloadModuleData data)
    {
        Iterator<ReloadModuleData.ReloadedPin> resources = data.getReloadedPinsIterator();
        while (resources.hasNext())
        {
            ReloadModuleData.Resource pinName = resources.next();
            Pin pin = PCGManager.getManager().requestPin(pinName.getName(), super.moduleBase);
            // Reloaded pins are forced into the configuration an external interrupt input needs:
            // digital, input, starting low, and weak pull-up off where the pin has one.
            pin.setDigital(true);
            pin.setDirection(Pin.INPUT);
            pin.setStartingValue(false);
            if (pin.getHasWPU())
            {
                pin.enableWpu(false);
            }
            pin.setCustomName(pinName.getCustomName());
            // This goes through the same path as an allocation made by the system, so the
            // interrupt source and the alert entry are registered for every reloaded pin.
            this.pinAllocated(pin);
        }
    }

    /**
     * Method that is needed to get the path to the c template within the jar
     * file.
     *
     * @Return the string that represents the path to the c template
     */
    public String getCTemplate()
    {
        return "/com/microchip/mplab/module/int_16bit/v5/external_interrupts/templates/template_c.c";
    }

    /**
     * Method that is needed to get the path to the h template within the jar
     * file.
     *
     * @Return the string that represents the path to the h template
     */
    public String getHTemplate()
    {
        return "/com/microchip/mplab/module/int_16bit/v5/external_interrupts/templates/template_h.h";
    }

    //
    //
    // PCG SYSTEM LISTENER METHODS / *** HELPER METHODS ***
    //
    //
    public void pcgSettingChanged(PCGEvent evt)
    {
    }

    public void viewerChanged(ViewerEvent ve)
    {
        String property = ve.getProperty().toString();
        String type = ve.getType();
        if (type.equals("action"))
        {
            this.viewerAction(ve);
        } else if (type.equals("setting"))
        {
            this.viewerSetting(ve);
        }

        //requests that code generation be done again on the module unless
        //only the selected initializer changed.
        if (codeGenerated && !property.equals("initializerChanged"))
        {
            // The flag is cleared first so that later events do not add the module to the generate
            // list again until the next successful generation.
            codeGenerated = false;
            this.addToGenerateList();
        }
    }

    private void viewerAction(ViewerEvent ve)
    {
        // Initializer actions are checked before pin actions. The first handler that recognises
        // the property ends the dispatch, and unrecognised properties are ignored.
        if (this.handleViewerInitializerAction(ve))
        {
            return;
        }
        if (this.handleViewerExternalInterruptAction(ve))
        {
            return;
        }
    }

    private boolean handleViewerExternalInterruptAction(ViewerEvent evt)
    {
        boolean result = false;
        String property = evt.getProperty().toString();
        //update model
        ExternalInterruptInitializer initializer = (ExternalInterruptInitializer) model.getSelectedInitializer();
        // For both pin actions the value is a pair holding the pin's module name and its edge
        // setting. The remove action uses only the name.
        Pair<String, String> value = (Pair<String, String>) evt.getValue();
        if (property.equals(PROPERTY_INITIALIZER_ADD_EX_INT_PIN))
        {
            initializer.setAdditionalSetting(value.getValue1(), value.getValue2());
            Pin initPin = model.getAllocatedPinFromModuleName(value.getValue1());
            this.addInitializerPin(initPin, initializer);
            result = true;
        } else if (property.equals(PROPERTY_INITIALIZER_REMOVE_EX_INT_PIN))
        {
            initializer.removeAdditionalSettingOption(value.getValue1());
            Pin initPin = model.getAllocatedPinFromModuleName(value.getValue1());
            this.removeInitializerPin(initPin, initializer);
            result = true;
        }
        return result;
    }

    private boolean handleViewerInitializerAction(ViewerEvent evt)
    {
        boolean result = false;
        String property = evt.getProperty().toString();
        //handle initializer button property changes
        if (property.equals("addInitializer"))
        {
            // A unique name is derived from "InitializerNew" against the existing initializers, so
            // repeated adds do not collide.
            this.addNewInitializer(Initializer.getInitializerUniqueName("InitializerNew", model.getInitializers()));
            this.displayCurrentInitializerSettings();
            result = true;
        } else if (property.equals("removeInit"))
        {
            // The viewer is refreshed right after removal so it shows whichever initializer the
            // model selects next.
            ExternalInterruptInitializer removedInit = (ExternalInterruptInitializer) model.getSelectedInitializer();
            model.removeSelectedInitializer();
            for (ArrayList<ExternalInterruptInitializer> initList : this.alertList.values())
            {
                initList.remove(removedInit);
            }
            this.manageAlerts();
            this.displayCurrentInitializerSettings();
            result = true;
        } else if (property.equals("initializerChanged"))
        {
            //First update the model
            int selectedInitializerIndex = (int) evt.getValue();
            model.setSelectedInitializer(selectedInitializerIndex);
            this.displayCurrentInitializerSettings();
            result = true;
        } else if (property.equals("initializerNameChanged"))
        {
            //First update the model
            model.setSelectedInitializerName(evt.getValue().toString());
            result = true;
        } else if (property.equals("initializerComment"))
        {
            //update model with string changes
            model.setSelectedInitializerComment(evt.getValue().toString());
            result = true;
        }
        return result;
    }

    private void viewerSetting(ViewerEvent ve)
    {
        // Pin-edge changes are stored as additional settings, not register options, so they are
        // intercepted first.
        if (this.handleViewerExternalInterruptSetting(ve))
        {
            return;
        }
        String property = ve.getProperty();
        String option = ve.getValue().toString();

        // Any setting that is not a pin-edge change is treated as a plain register option on the
        // selected initializer.
        model.updateSelectedInitializer(property, option);
    }

    private boolean handleViewerExternalInterruptSetting(ViewerEvent ve)
    {
        boolean result = false;
        String property = ve.getProperty();
        ExternalInterruptInitializer initializer = (ExternalInterruptInitializer) model.getSelectedInitializer();
        if (property.equals(PROPERTY_SETTING_CHANGE_EX_INT_PIN))
        {
            Pair<String, String> value = (Pair<String, String>) ve.getValue();
            initializer.setAdditionalSetting(value.getValue1(), value.getValue2());
            result = true;
        }
        return result;
    }

    public void moduleChanged(ModuleEvent me)
    {
    }

    private void addAlertPin(Pin pin)
    {
        // The pin gets a fresh, empty initializer list. If a pin is allocated again, any
        // initializers previously recorded for it are dropped.
        this.alertList.put(pin, new ArrayList<ExternalInterruptInitializer>());
        this.handleReportAlert(pin);
    }

    private void removeAlertPin(Pin pin)
    {
        this.alertList.remove(pin);
        this.handleRemoveAlert(pin);
    }

    private void addInitializerPin(Pin pin, ExternalInterruptInitializer init)
    {
        ArrayList<ExternalInterruptInitializer> initList = this.alertList.get(pin);
        initList.add(init);
        this.manageAlerts();
    }

    private void removeInitializerPin(Pin pin, ExternalInterruptInitializer init)
    {
        ArrayList<ExternalInterruptInitializer> initList = this.alertList.get(pin);
        initList.remove(init);
        this.manageAlerts();
    }

    private void manageAlerts()
    {
        // Every pin is re-evaluated, not just the one that changed. A pin shows an alert exactly
        // when no initializer is attached to it.
        for (Pin key : this.alertList.keySet())
        {
            ArrayList<ExternalInterruptInitializer> initList = this.alertList.get(key);
            if (initList.isEmpty())
            {
                this.handleReportAlert(key);
            } else
            {
                this.handleRemoveAlert(key);
            }
        }
    }

    private void handleReportAlert(Pin pin)
    {
        // The alert id is the digits left after letters are stripped from the pin's name in the
        // using module, so a pin named INT1 reports under id 1. Each pin therefore needs a
        // distinct number in its name, or two pins would share one alert. A name with no digits
        // left makes parseInt throw.
        int alertId = Integer.parseInt(pin.getFunctionName().replaceAll("[aA-zZ]", ""));
        String alertString = pin.getFunctionName() + " has not been initialized.";
        this.reportAlert(alertId, alertString);
    }

    private void handleRemoveAlert(Pin pin)
    {
        int alertId = Integer.parseInt(pin.getFunctionName().replaceAll("[aA-zZ]", ""));
        this.removeAlert(alertId);
    }
}
