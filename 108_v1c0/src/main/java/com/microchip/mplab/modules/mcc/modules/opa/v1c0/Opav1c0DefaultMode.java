/*
 * Configures one op-amp instance for a code generator. It keeps a list of initializers (sets of
 * register options) in a DefaultModuleModel, shows the selected one in a viewer, and claims or
 * releases the pins and helper modules (FVR, DAC, SCOMP) that the chosen channel options need.
 * Viewer events arrive at viewerChanged, which passes them to viewerAction for initializer
 * management or to viewerSetting for channel changes; both update the model and the pin fields
 * before refreshing the viewer. The three pin fields are shared by pinAllocated, pinDeallocated,
 * addNewInitializer, reloadConfiguration, viewerSetting and cleanUp, and null means no pin is
 * held. Methods that call the viewer depend on enableMode having created it.
 */
package com.microchip.mplab.modules.mcc.modules.opa.v1c0;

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

import java.util.Iterator;

/**
 * pcgSettingChanged and moduleChanged have empty bodies, so only viewer events and pin callbacks
 * change this mode's state.
 */
public class Opav1c0DefaultMode extends ModuleMode implements ViewerEventListener, 
                                                                ModuleEventListener
{
    /**
     * Created in enableMode and set back to null in cleanUp; pinAllocated and
     * displayCurrentInitializerSettings call it without a null check.
     */
    private Opav1c0DefaultModeViewer viewer;
    /**
     * Holds every initializer and the index of the selected one; getInstanceNumber() supplies the
     * digit used to build pin names such as OPA2IN+.
     */
    private DefaultModuleModel model;
    /**
     * Set by codeGenerationSuccessful and cleared by viewerChanged, which then puts the module
     * back on the generate list.
     */
    private boolean codeGenerated;
    /**
     * These aliases name options in each Initializer; the two channel aliases are also the
     * property names that viewerSetting compares against.
     */
    public static final String OPA_POS_CHANNEL = "OPAPCH";
    public static final String OPA_NEG_CHANNEL = "OPANCH";
    public static final String OPA_ENABLE = "OPAEN";
    public static final String UNITY_GAIN = "OPAUGM";

    /**
     * Each field is null until a pin is claimed or reported, and is set back to null when the pin
     * is deallocated or released.
     */
    private Pin pinOPAIN_NEG;
    private Pin pinOPAIN_POS;
    private Pin pinOPAOUT;

    /**
     * Each pin has its own alert id, so reportAlert and removeAlert raise and clear one
     * missing-pin warning without affecting the others.
     */
    private static final int ALERT_ID_NO_IN_NEG_PIN = 0;
    private static final String ALERT_MESSAGE_NO_IN_NEG_PIN =
        "The OPAIN- pin is not assigned or not available";

    private static final int ALERT_ID_NO_IN_POS_PIN = 1;
    private static final String ALERT_MESSAGE_NO_IN_POS_PIN =
        "The OPAIN+ pin is not assigned or not available";

    private static final int ALERT_ID_NO_OUT_PIN = 2;
    private static final String ALERT_MESSAGE_NO_OUT_PIN =
        "The OPAOUT pin is not assigned or not available";

    public Opav1c0DefaultMode(Module moduleBase)
    {
        super(moduleBase, "Op-Amp Module");
        // Removes the letters from the module name to get the instance number, for example "OPA2"
        // gives "2"; a name with no digits gives an empty instance number.
        this.model = new DefaultModuleModel("OPA", moduleBase.getModuleName().replaceAll("[aA-zZ]", ""));
    }

    /**
     * Called when a pin is assigned to this module; always returns null. Each of the three checks
     * prefers the instance-specific function name and otherwise tries the OPA1 name. For example,
     * with instance 2 and function "OPA1IN-", the first test fails, pinName becomes "OPA1IN-", and
     * the negative input is set.
     */
    public String pinAllocated(Pin pin)
    {
        String pinName;
        
        pinName = pin.getFunctionName().contains("OPA" + this.model.getInstanceNumber() + "IN-") ? "OPA" + this.model.getInstanceNumber() + "IN-" : "OPA1IN-";
        if (pin.getFunctionName().contains(pinName))
        {
            setOPAINNegPin(pin, pinName);
            removeAlert(ALERT_ID_NO_IN_NEG_PIN);
            // The viewer and the selected initializer's channel option are both set to the pin
            // name, so the displayed channel matches the pin that was assigned.
            this.viewer.setNegInput(pinName);
            this.model.getSelectedInitializer().setOptionByAlias(OPA_NEG_CHANNEL, pinName);
        }

        pinName = pin.getFunctionName().contains("OPA" + this.model.getInstanceNumber() + "IN+") ? "OPA" + this.model.getInstanceNumber() + "IN+" : "OPA1IN+";
        if (pin.getFunctionName().contains(pinName))
        {
            setOPAINPosPin(pin, pinName);
            removeAlert(ALERT_ID_NO_IN_POS_PIN);
            this.viewer.setPosInput(pinName);
            this.model.getSelectedInitializer().setOptionByAlias(OPA_POS_CHANNEL, pinName);
        }

        // The output pin has no channel option, so only the field and the alert are updated.
        pinName = pin.getFunctionName().contains("OPA" + this.model.getInstanceNumber() + "OUT") ? "OPA" + this.model.getInstanceNumber() + "OUT" : "OPA1OUT";
        if (pin.getFunctionName().contains(pinName))
        {
            setOPAOUTPin(pin, pinName);
            removeAlert(ALERT_ID_NO_OUT_PIN);
        }
        
        return null;
    }

    /**
     * Only the first field that matches is cleared. The field is set to null without calling
     * releasePin, and an alert reports that the function is now missing.
     */
    public void pinDeallocated(Pin pin)
    {
        if (pin.equals(pinOPAIN_NEG))
        {
            reportAlert(ALERT_ID_NO_IN_NEG_PIN, ALERT_MESSAGE_NO_IN_NEG_PIN);
            pinOPAIN_NEG = null;
        } else if (pin.equals(pinOPAIN_POS))
        {
            reportAlert(ALERT_ID_NO_IN_POS_PIN, ALERT_MESSAGE_NO_IN_POS_PIN);
            pinOPAIN_POS = null;
        } else if (pin.equals(pinOPAOUT))
        {
            reportAlert(ALERT_ID_NO_OUT_PIN, ALERT_MESSAGE_NO_OUT_PIN);
            pinOPAOUT = null;
        }
    }

    /**
     * Builds an initializer from the interface of each register in the module data, turns the
     * op-amp on, appends it and selects it. It then tries to claim any pin not yet held: each
     * input only when the new initializer's default channel names an OPA input pin, and the output
     * whenever no output pin is held.
     */
    private void addNewInitializer(String name)
    {
        Initializer init = new Initializer(name);
        ModuleData moduleData = super.getModuleData();
        Iterator<Register> registersIterator = moduleData.getRegistersIterator();
        while (registersIterator.hasNext())
        {
            init.add(registersIterator.next().getRegisterInterface());
        }
        init.setOptionByAlias(OPA_ENABLE, "enabled");
        this.model.addInitializer(init);
        // Selects the new entry, which is at the last index, so that later calls to
        // getSelectedInitializer and displayCurrentInitializerSettings act on it.
        this.model.setSelectedInitializer(this.model.getInitializers().size() - 1);
        // The pin is requested only if the default option contains both "OPA" and "IN-", for
        // example "OPA1IN-"; an FVR or DAC default leaves the pin unclaimed and raises no alert.
        if (null == this.pinOPAIN_NEG &&
            init.getOptionByAlias(OPA_NEG_CHANNEL).contains("OPA") &&
            init.getOptionByAlias(OPA_NEG_CHANNEL).contains("IN-"))
        {
            // pinExists decides the name: with instance 3 and no OPA3IN- pin on the device,
            // "OPA1IN-" is used. If that pin is taken, an alert is raised instead.
            String pinName = PCGManager.getManager().pinExists("OPA" + this.model.getInstanceNumber() + "IN-") ? "OPA" + this.model.getInstanceNumber() + "IN-" : "OPA1IN-";
            if (PCGManager.getManager().isPinAvailable(pinName, moduleBase))
            {
                Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                setOPAINNegPin(pin, pinName);
            } else
            {
                reportAlert(ALERT_ID_NO_IN_NEG_PIN, ALERT_MESSAGE_NO_IN_NEG_PIN);
            }
        }
        if (null == this.pinOPAIN_POS &&
            init.getOptionByAlias(OPA_POS_CHANNEL).contains("OPA") &&
            init.getOptionByAlias(OPA_POS_CHANNEL).contains("IN+"))
        {
            String pinName = PCGManager.getManager().pinExists("OPA" + this.model.getInstanceNumber() + "IN+") ? "OPA" + this.model.getInstanceNumber() + "IN+" : "OPA1IN+";
            if (PCGManager.getManager().isPinAvailable(pinName, moduleBase))
            {
                Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                setOPAINPosPin(pin, pinName);
            } else
            {
                reportAlert(ALERT_ID_NO_IN_POS_PIN, ALERT_MESSAGE_NO_IN_POS_PIN);
            }
        }
        // The output pin does not depend on any channel option, so every new initializer tries to
        // claim it while the field is null.
        if (null == this.pinOPAOUT)
        {
            String pinName = PCGManager.getManager().pinExists("OPA" + this.model.getInstanceNumber() + "OUT") ? "OPA" + this.model.getInstanceNumber() + "OUT" : "OPA1OUT";
            // The first test checks the instance-specific OUT name and the second checks pinName;
            // when both fail, the output alert is raised.
            if (PCGManager.getManager().isPinAvailable("OPA" + this.model.getInstanceNumber() + "OUT", moduleBase))
            {
                Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                setOPAOUTPin(pin, pinName);
            } 
            else if (PCGManager.getManager().isPinAvailable(pinName, moduleBase)) //if OPAxOUT is not available try with default OPA1OUT
            {
                Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                setOPAOUTPin(pin, pinName);
            } 
            else
            {
                reportAlert(ALERT_ID_NO_OUT_PIN, ALERT_MESSAGE_NO_OUT_PIN);
            }
        }
    }

    /**
     * Sends the selected index and its four option values to the viewer; called after any change
     * to the selection or to the list of initializers.
     */
    private void displayCurrentInitializerSettings()
    {
        int selectedInitializerIndex = this.model.getSelectedInitializerIndex();
        Initializer initializer = this.model.getSelectedInitializer();
        this.viewer.displayCurrentInitializerSettings(selectedInitializerIndex,
                                                        initializer.getOptionByAlias(OPA_ENABLE),
                                                        initializer.getOptionByAlias(UNITY_GAIN),
                                                        initializer.getOptionByAlias(OPA_POS_CHANNEL),
                                                        initializer.getOptionByAlias(OPA_NEG_CHANNEL));
    }

    public ModeContainer getViewer()
    {
        return this.viewer;
    }

    /**
     * Adds a default initializer only when the list is empty, for example when nothing was
     * reloaded, then builds the viewer from the initializers and the two channel settings taken
     * from the module data.
     */
    public void enableMode()
    {
        ModuleData data = super.getModuleData();
        if (this.model.getInitializers().isEmpty())
        {
            addNewInitializer("InitializerDefault");
        }
        // addNewInitializer selected the last entry, so the selection is reset to 0; after a
        // reload this shows the first reloaded initializer.
        this.model.setSelectedInitializer(0);
        this.viewer = new Opav1c0DefaultModeViewer(this.model.getInitializers(),
                                                    data.getSettingByAlias(Opav1c0DefaultMode.OPA_POS_CHANNEL),
                                                    data.getSettingByAlias(Opav1c0DefaultMode.OPA_NEG_CHANNEL));
        this.viewer.setName(getModuleName());
        // The listener is registered before the first display so that later viewer events reach
        // viewerChanged.
        this.viewer.addViewerListener(this);
        displayCurrentInitializerSettings();
    }

    /**
     * The PCG listener added here is removed in cleanUp; the module also goes on the generate list
     * and asks for focus.
     */
    public void additionalActions()
    {
        PCGManager.getManager().addPCGListener(this);
        addToGenerateList();
        needsFocus();
    }
    
    /**
     * Releases the viewer, the listener, every held pin and the interrupts. The null checks let it
     * run when enableMode never created a viewer or when some pins were never claimed.
     */
    public void cleanUp()
    {
        if (null != this.model)
        {
            this.model.cleanUp();
        }
        if (null != this.viewer)
        {
            this.viewer.removeViewerListener(this);
            this.viewer.cleanUp();
            this.viewer = null;
        }
        PCGManager.getManager().removePCGListener(this);
        if (null != pinOPAIN_NEG)
        {
            PCGManager.getManager().releasePin(pinOPAIN_NEG);
            this.pinOPAIN_NEG = null;
        }
        if (null != pinOPAIN_POS)
        {
            PCGManager.getManager().releasePin(pinOPAIN_POS);
            this.pinOPAIN_POS = null;
        }
        if (null != pinOPAOUT)
        {
            PCGManager.getManager().releasePin(pinOPAOUT);
            this.pinOPAOUT = null;
        }
        removeAllInterrupts();
    }

    /**
     * Saves the initializers and the pins that are currently held; pins whose field is null are
     * left out, so a reload requests only those saved pins.
     */
    public SaveConfigurationData getSaveConfiguration()
    {
        SaveConfigurationData retVal = new SaveConfigurationData(this.model.getInitializers());
        
        if (null != pinOPAIN_NEG)
        {
            retVal.addUsedPin(pinOPAIN_NEG, true);
        }
        if (null != pinOPAIN_POS)
        {
            retVal.addUsedPin(pinOPAIN_POS, true);
        }
        if (null != pinOPAOUT)
        {
            retVal.addUsedPin(pinOPAOUT, true);
        }
        return retVal;
    }

    public String getConfigurationDescription()
    {
        return getModeName();
    }

    /**
     * Setting codeGenerated lets the next viewer edit, other than a change of selection, put the
     * module back on the generate list.
     */
    public void codeGenerationSuccessful()
    {
        removeFromGenerateList();
        this.codeGenerated = true;
    }

    /**
     * Has no body, so after a failure the module stays on the generate list and codeGenerated
     * keeps its value.
     */
    public void codeGenerationFailed()
    {

    }

    @Override
    public ModuleConfigurationModel getDataModel()
    {
        return model;
    }

    /**
     * Rebuilds each saved initializer from the registers and then applies the saved options by
     * name, appending to the existing list. It then claims the saved pins again and requests the
     * helper modules named by the channel options. Always returns null.
     */
    @Override
    public String reloadConfiguration(ReloadModuleData data)
    {
        Pin pin;

        Iterator<ReloadModuleData.ReloadedInitializer> initializers = data.getInitializersIterator();
        ModuleData moduleData = super.getModuleData();
        while (initializers.hasNext())
        {
            ReloadModuleData.ReloadedInitializer next = initializers.next();
            Initializer init = new Initializer(next.getName());
            init.setComment(next.getComment());
            Iterator<Register> registersIterator = moduleData.getRegistersIterator();
            while (registersIterator.hasNext())
            {
                init.add(registersIterator.next().getRegisterInterface());
            }
            Iterator<String> settings = next.getSettings();
            while (settings.hasNext())
            {
                String settingName = settings.next();
                init.setOption(settingName, next.getOption(settingName));
            }
            this.model.addInitializer(init);
        }

        Iterator<ReloadModuleData.ReloadedPin> resources = data.getReloadedPinsIterator();
        while(resources.hasNext())
        {
            // Each reloaded pin is cast to Resource to read its name, which is used both to
            // request the pin and to decide which field it fills.
            ReloadModuleData.Resource pinName1 = (ReloadModuleData.Resource) resources.next();
            pin = PCGManager.getManager().requestPin(pinName1.getName(), this.moduleBase);
            pin.setDigital(false);
            // The pin role comes from its name: "OPA1OUT" becomes the output, "OPA1IN-" the
            // negative input, and any other name, such as "OPA1IN+", the positive input.
            if (pinName1.getName().contains("OUT"))
            {
                pin.setDirection(Pin.OUTPUT);
                this.pinOPAOUT = pin;
            } else
            {
                pin.setDirection(Pin.INPUT);
                if (pinName1.getName().contains("IN-"))
                {
                    this.pinOPAIN_NEG = pin;
                } else
                {
                    this.pinOPAIN_POS = pin;
                }
            }
            // Sets the pin up like the setOPA*Pin helpers, except that no custom name is set and
            // the weak pull-up is disabled only when the pin has one.
            pin.setStartingValue(false);
            if (pin.hasWpu())
            {
                pin.enableWpu(false);
            }
        }
        
        // Only the first initializer that uses FVR stops the search. FVR is checked first, so
        // an initializer using both only requests FVR here; the SCOMP pass below covers that case.
        initializers = data.getInitializersIterator();
        while (initializers.hasNext())
        {
            ReloadModuleData.ReloadedInitializer init = initializers.next();
            if (init.getOption(OPA_NEG_CHANNEL).contains("FVR") ||
                init.getOption(OPA_POS_CHANNEL).contains("FVR"))
            {
                if (!usesModule("FVR"))
                {
                    requestModule("FVR", null, this);
                }
                break;
            } else if (init.getOption(OPA_NEG_CHANNEL).contains("SCOMP") ||
                init.getOption(OPA_POS_CHANNEL).contains("SCOMP"))
            {
                if (!usesModule("SCOMP"))
                {
                    requestModule("SCOMP", null, this);
                }
            }
        }
        // Stops at the first initializer that uses a DAC on either channel. If requesting "DAC"
        // returns false, "DAC1" is requested instead.
        initializers = data.getInitializersIterator();
        while (initializers.hasNext())
        {
            ReloadModuleData.ReloadedInitializer init = initializers.next();
            if (init.getOption(OPA_NEG_CHANNEL).contains("DAC") ||
                init.getOption(OPA_POS_CHANNEL).contains("DAC"))
            {
                if (!usesModule("DAC"))
                {
                    boolean dac1 = requestModule("DAC", null, this);
                    if (!dac1)
                    {
                        requestModule("DAC1", null, this);
                    }
                }
                break;
            } 
        }
        // A second SCOMP pass; it stops at the first initializer that uses SCOMP on either channel
        // and requests the module at most once.
        initializers = data.getInitializersIterator();
        while (initializers.hasNext())
        {
            ReloadModuleData.ReloadedInitializer init = initializers.next();
            if (init.getOption(OPA_NEG_CHANNEL).contains("SCOMP") ||
                init.getOption(OPA_POS_CHANNEL).contains("SCOMP"))
            {
                if (!usesModule("SCOMP"))
                {
                    requestModule("SCOMP", null, this);
                }
                break;
            } 
        }
        
        return null;
    }

    /**
     * Both templates are loaded by absolute classpath resource path.
     */
    public String getCTemplate()
    {
        return "/com/microchip/mplab/modules/mcc/modules/opa/v1c0/templates/template_c.c";
    }

    public String getHTemplate()
    {
        return "/com/microchip/mplab/modules/mcc/modules/opa/v1c0/templates/template_h.h";
    }

    public void pcgSettingChanged(PCGEvent evt)
    {

    }

    /**
     * Events of type "action" or "setting" are handled; any other type only affects the
     * regeneration flag below.
     */
    public void viewerChanged(ViewerEvent ve)
    {
        String property = ve.getProperty().toString();
        String type = ve.getType();
        if (type.equals("action"))
        {
            viewerAction(ve);
        } else if (type.equals("setting"))
        {
            viewerSetting(ve);
        }
        if (this.codeGenerated && !property.equals("initializerChanged"))// any change except selecting another initializer requires regeneration
        {
            this.codeGenerated = false;
            addToGenerateList();
        }
    }

    /**
     * Handles initializer management: add, remove, select, rename and comment. Only add, remove
     * and select refresh the viewer.
     */
    private void viewerAction(ViewerEvent ve)
    {
        String property = ve.getProperty().toString();

        if (property.equals("addInitializer"))
        {
            // The unique name starts from "InitializerNew" and is checked against the existing
            // initializers; addNewInitializer selects the new one before it is displayed.
            addNewInitializer(Initializer.getInitializerUniqueName("InitializerNew", this.model.getInitializers()));
            displayCurrentInitializerSettings();
        } 
        else if (property.equals("removeInit"))
        {
            // Before removing the selected initializer, frees what only it uses. The branches are
            // tried in order and only the first one that matches runs: an OPA positive channel
            // first, then a DAC on either channel, then FVR.
            String releaseOption;
            if (this.model.getSelectedInitializer().getOptionByAlias(OPA_POS_CHANNEL).contains("OPA"))
            {
                // The release checks inside do not depend on init, so they run once for each other
                // initializer; the null checks stop a pin from being released twice. If the loop
                // body never runs, both pins stay held.
                Iterator<Initializer> initializers = this.model.getInitializers().iterator();
                while (initializers.hasNext())
                {
                    Initializer init = initializers.next();
                    if (init.getCustomName() != this.model.getSelectedInitializer().getCustomName())
                    {
                        if (this.model.getSelectedInitializer().getOptionByAlias(OPA_POS_CHANNEL).contains("IN+") &&
                            null != this.pinOPAIN_POS &&
                            !this.model.anyInitializerExceptSelectedUsesByAlias(OPA_POS_CHANNEL, this.model.getSelectedInitializer().getOptionByAlias(OPA_POS_CHANNEL)))
                        {
                            PCGManager.getManager().releasePin(this.pinOPAIN_POS);
                            this.pinOPAIN_POS = null;
                        }
                        if (this.model.getSelectedInitializer().getOptionByAlias(OPA_NEG_CHANNEL).contains("IN-") &&
                            null != this.pinOPAIN_NEG &&
                            !this.model.anyInitializerExceptSelectedUsesByAlias(OPA_NEG_CHANNEL, this.model.getSelectedInitializer().getOptionByAlias(OPA_NEG_CHANNEL)))
                        {
                            PCGManager.getManager().releasePin(this.pinOPAIN_NEG);
                            this.pinOPAIN_NEG = null;
                        }
                    }
                }
            } else if (this.model.getSelectedInitializer().getOptionByAlias(OPA_POS_CHANNEL).contains("DAC") ||
                this.model.getSelectedInitializer().getOptionByAlias(OPA_NEG_CHANNEL).contains("DAC"))
            {
                // Picks the channel that holds the DAC option, checking the positive one first;
                // with a positive "DAC1_Output" and a negative "OPA1IN-", releaseOption is
                // "DAC1_Output".
                releaseOption = this.model.getSelectedInitializer().getOptionByAlias(OPA_POS_CHANNEL);
                if (!releaseOption.contains("DAC"))
                {
                    releaseOption = this.model.getSelectedInitializer().getOptionByAlias(OPA_NEG_CHANNEL);
                }
                // The DAC is freed only if no other initializer uses the same option on either
                // channel; "DAC" is tried before "DAC1".
                if (!this.model.anyInitializerExceptSelectedUsesByAlias(OPA_POS_CHANNEL, releaseOption) &&
                    !this.model.anyInitializerExceptSelectedUsesByAlias(OPA_NEG_CHANNEL, releaseOption))
                {
                    if (usesModule("DAC"))
                    {
                        releaseModule("DAC", this);
                    } else if (usesModule("DAC1"))
                    {
                        releaseModule("DAC1", this);
                    }
                }
            } else if (this.model.getSelectedInitializer().getOptionByAlias(OPA_POS_CHANNEL).contains("FVR") ||
                this.model.getSelectedInitializer().getOptionByAlias(OPA_NEG_CHANNEL).contains("FVR"))
            {
                releaseOption = this.model.getSelectedInitializer().getOptionByAlias(OPA_POS_CHANNEL);
                if (!releaseOption.contains("FVR"))
                {
                    releaseOption = this.model.getSelectedInitializer().getOptionByAlias(OPA_NEG_CHANNEL);
                }
                if (!this.model.anyInitializerExceptSelectedUsesByAlias(OPA_POS_CHANNEL, releaseOption) &&
                    !this.model.anyInitializerExceptSelectedUsesByAlias(OPA_NEG_CHANNEL, releaseOption))
                {
                    if (usesModule("FVR"))
                    {
                        releaseModule("FVR", this);
                    }
                }
            }
            // Removal comes after the checks because those checks read the selected initializer
            // and use the ExceptSelected queries, which depend on it still being present.
            this.model.removeSelectedInitializer();
            displayCurrentInitializerSettings();
        } else if (property.equals("initializerChanged"))
        {
            // The event value is the new index, boxed as an Integer.
            int selectedInitializerIndex = ((Integer) ve.getValue()).intValue();
            this.model.setSelectedInitializer(selectedInitializerIndex);
            displayCurrentInitializerSettings();
        } else if (property.equals("initializerNameChanged"))
        {
            this.model.setSelectedInitializerName(ve.getValue().toString());
        } else if (property.equals("initializerComment"))
        {
            this.model.setSelectedInitializerComment(ve.getValue().toString());
        }
    }

    /**
     * For a channel change, frees what the old option held if nothing else uses it, acquires what
     * the new option needs, and then stores the option. Any other property only reaches the final
     * update.
     */
    private void viewerSetting(ViewerEvent ve)
    {
        String oldOption;
        
        String property = ve.getProperty();
        String option = ve.getValue().toString();

        if (property.equals(OPA_POS_CHANNEL))
        {
            // The old value is read before the update at the end of the method; the ExceptSelected
            // query ignores this initializer, while the query on the other channel includes it.
            oldOption = this.model.getSelectedInitializer().getOptionByAlias(OPA_POS_CHANNEL);
            if (oldOption.contains("FVR"))
            {
                if (!this.model.anyInitializerExceptSelectedUsesByAlias(OPA_POS_CHANNEL, oldOption) &&
                    !this.model.anyInitializerUsesByAlias(OPA_NEG_CHANNEL, oldOption))
                {
                    if (usesModule("FVR"))
                    {
                        releaseModule("FVR", this);
                    }
                }
            } else if (oldOption.contains("SCOMP"))
            {
                if (!this.model.anyInitializerExceptSelectedUsesByAlias(OPA_POS_CHANNEL, oldOption) &&
                    !this.model.anyInitializerUsesByAlias(OPA_NEG_CHANNEL, oldOption))
                {
                    if (usesModule("SCOMP"))
                    {
                        releaseModule("SCOMP", this);
                    }
                }
            } else if (oldOption.contains("DAC"))
            {
                if (!this.model.anyInitializerExceptSelectedUsesByAlias(OPA_POS_CHANNEL, oldOption) &&
                    !this.model.anyInitializerUsesByAlias(OPA_NEG_CHANNEL, oldOption))
                {
                    if (usesModule("DAC"))
                    {
                        releaseModule("DAC", this);
                    } else if (usesModule("DAC1"))
                    {
                        releaseModule("DAC1", this);
                    }
                }
            } else if (oldOption.contains("OPA"))
            {
                if (!this.model.anyInitializerExceptSelectedUsesByAlias(OPA_POS_CHANNEL, oldOption) &&
                    !this.model.anyInitializerUsesByAlias(OPA_NEG_CHANNEL, oldOption))
                {
                    if (null != this.pinOPAIN_POS)
                    {
                        PCGManager.getManager().releasePin(this.pinOPAIN_POS);
                        this.pinOPAIN_POS = null;
                    }
                }
                // The positive-pin alert is cleared whenever the old option was an OPA pin, even
                // if the pin stays held because another initializer uses it.
                removeAlert(ALERT_ID_NO_IN_POS_PIN);
            }
            if (option.contains("DAC"))
            {
                // Strips suffixes to get the instance: "DAC1_Output" gives "1", and plain "DAC"
                // gives "". If DAC1 is already in use, dacFlag stays false, so "DAC" is also
                // requested unless it is in use.
                String dacInstance = option.replaceAll("_Output", "").replaceAll("OUT", "").replaceAll("Output", "").replaceAll("DAC", "");
                if (!dacInstance.equals(""))
                {
                    boolean dacFlag = false;
                    if (!usesModule("DAC" + dacInstance))
                    {
                        dacFlag = requestModule("DAC" + dacInstance, null, this);
                    }
                    if (!(usesModule("DAC") || dacFlag))
                    {
                        requestModule("DAC", null, this);
                    }
                } else
                {
                    // With no instance digit, "DAC" is requested first and "DAC1" is tried if that
                    // request returns false.
                    if (!usesModule("DAC"))
                    {
                        boolean dacFlag = requestModule("DAC", null, this);
                        if (!dacFlag && !usesModule("DAC1"))
                        {
                            requestModule("DAC1", null, this);
                        }
                    }
                }
            } else if (option.contains("FVR"))
            {
                if (!usesModule("FVR"))
                {
                    requestModule("FVR", null, this);
                }
            } else if (option.contains("SCOMP"))
            {
                if (!usesModule("SCOMP"))
                {
                    requestModule("SCOMP", null, this);
                }
            } else if (option.contains("OPA"))
            {
                // Claims the positive input only if none is held; with instance 2 and no OPA2IN+
                // pin, OPA1IN+ is tried.
                if (null == this.pinOPAIN_POS)
                {
                    String pinName = PCGManager.getManager().pinExists("OPA" + this.model.getInstanceNumber() + "IN+") ? "OPA" + this.model.getInstanceNumber() + "IN+" : "OPA1IN+";
                    if (PCGManager.getManager().isPinAvailable(pinName, moduleBase))
                    {
                        Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                        setOPAINPosPin(pin, pinName);
                    } else
                    {
                        reportAlert(ALERT_ID_NO_IN_POS_PIN, ALERT_MESSAGE_NO_IN_POS_PIN);
                    }
                }
            }
        } else if (property.equals(OPA_NEG_CHANNEL))
        {
            // Unlike the positive branch, this one has no SCOMP case, so an SCOMP value on the
            // negative channel neither requests nor releases SCOMP here.
            oldOption = this.model.getSelectedInitializer().getOptionByAlias(OPA_NEG_CHANNEL);
            if (oldOption.contains("FVR"))
            {
                if (!this.model.anyInitializerExceptSelectedUsesByAlias(OPA_NEG_CHANNEL, oldOption) &&
                    !this.model.anyInitializerUsesByAlias(OPA_POS_CHANNEL, oldOption))
                {
                    if (usesModule("FVR"))
                    {
                        releaseModule("FVR", this);
                    }
                }
            } else if (oldOption.contains("DAC"))
            {
                if (!this.model.anyInitializerExceptSelectedUsesByAlias(OPA_NEG_CHANNEL, oldOption) &&
                    !this.model.anyInitializerUsesByAlias(OPA_POS_CHANNEL, oldOption))
                {
                    if (usesModule("DAC"))
                    {
                        releaseModule("DAC", this);
                    } else if (usesModule("DAC1"))
                    {
                        releaseModule("DAC1", this);
                    }
                }
            } else if (oldOption.contains("OPA"))
            {
                if (!this.model.anyInitializerExceptSelectedUsesByAlias(OPA_NEG_CHANNEL, oldOption) &&
                    !this.model.anyInitializerUsesByAlias(OPA_POS_CHANNEL, oldOption))
                {
                    if (null != this.pinOPAIN_NEG)
                    {
                        PCGManager.getManager().releasePin(this.pinOPAIN_NEG);
                        this.pinOPAIN_NEG = null;
                    }
                }
                removeAlert(ALERT_ID_NO_IN_NEG_PIN);
            }
            if (option.contains("DAC"))
            {
                String dacInstance = option.replaceAll("_Output", "").replaceAll("OUT", "").replaceAll("Output", "").replaceAll("DAC", "");
                if (!dacInstance.equals(""))
                {
                    boolean dacFlag = false;
                    if (!usesModule("DAC" + dacInstance))
                    {
                        dacFlag = requestModule("DAC" + dacInstance, null, this);
                    }
                    if (!(usesModule("DAC") || dacFlag))
                    {
                        requestModule("DAC", null, this);
                    }
                } else
                {
                    if (!usesModule("DAC"))
                    {
                        boolean dacFlag = requestModule("DAC", null, this);
                        if (!dacFlag && !usesModule("DAC1"))
                        {
                            requestModule("DAC1", null, this);
                        }
                    }
                }
            } else if (option.contains("FVR"))
            {
                if (!usesModule("FVR"))
                {
                    requestModule("FVR", null, this);
                }
            } else if (option.contains("OPA"))
            {
                if (null == this.pinOPAIN_NEG)
                {
                    String pinName = PCGManager.getManager().pinExists("OPA" + this.model.getInstanceNumber() + "IN-") ? "OPA" + this.model.getInstanceNumber() + "IN-" : "OPA1IN-";
                    if (PCGManager.getManager().isPinAvailable(pinName, moduleBase))
                    {
                        Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                        setOPAINNegPin(pin, pinName);
                    } else
                    {
                        reportAlert(ALERT_ID_NO_IN_NEG_PIN, ALERT_MESSAGE_NO_IN_NEG_PIN);
                    }
                }
            }
        } 
        // Runs last so that every check above still sees the old option; for other properties,
        // such as the enable or gain aliases, this is the only effect.
        this.model.updateSelectedInitializerByAlias(property, option.toString());
    }

    public void moduleChanged(ModuleEvent me){}
    
    /**
     * The three pin helpers differ only in the field and the direction: each names the pin, makes
     * it analog, gives it a low starting value and turns off its weak pull-up.
     */
    private void setOPAINNegPin(Pin pin, String pinName)
    {
        this.pinOPAIN_NEG = pin;
        this.pinOPAIN_NEG.setCustomName(pinName);
        this.pinOPAIN_NEG.setDirection(Pin.INPUT);
        this.pinOPAIN_NEG.setDigital(false);
        this.pinOPAIN_NEG.setStartingValue(false);
        this.pinOPAIN_NEG.enableWpu(false);
    }
    private void setOPAINPosPin(Pin pin, String pinName)
    {
        this.pinOPAIN_POS = pin;
        this.pinOPAIN_POS.setCustomName(pinName);
        this.pinOPAIN_POS.setDirection(Pin.INPUT);
        this.pinOPAIN_POS.setDigital(false);
        this.pinOPAIN_POS.setStartingValue(false);
        this.pinOPAIN_POS.enableWpu(false);
    }
    /**
     * Same setup as the inputs, but with the direction set to output.
     */
    private void setOPAOUTPin(Pin pin, String pinName)
    {
        this.pinOPAOUT = pin;
        this.pinOPAOUT.setCustomName(pinName);
        this.pinOPAOUT.setDirection(Pin.OUTPUT);
        this.pinOPAOUT.setDigital(false);
        this.pinOPAOUT.setStartingValue(false);
        this.pinOPAOUT.enableWpu(false);
    }
}
