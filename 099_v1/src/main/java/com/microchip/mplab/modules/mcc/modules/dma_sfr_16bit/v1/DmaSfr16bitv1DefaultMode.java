/*
 * Connects the DMA module's configuration viewer to its model and to code generation. The
 * constructor reads the channel count from the module data and seeds the model with that many
 * disabled channels. enableMode makes sure at least one initializer exists, builds the viewer and
 * shows the first initializer. Viewer events arrive in viewerChanged, which sends actions on
 * initializers and per-channel settings to the model and requests or releases the peripheral
 * modules a trigger source needs. The codeGenerated flag is shared between the generation
 * callbacks and viewerChanged, so any edit other than picking an initializer puts the module back
 * in the generate list.
 */
package com.microchip.mplab.modules.mcc.modules.dma_sfr_16bit.v1;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.ArrayList;
import java.util.Iterator;

public class DmaSfr16bitv1DefaultMode extends ModuleMode
        implements ViewerEventListener, ModuleEventListener {

    /**
     * Each *_XX template yields an alias prefix once the marker is removed, so CHEN__XX__ gives
     * CHEN, and appending a channel number gives an alias such as CHEN2.
     */
    public static final String CHANNEL_ENABLE_XX = "CHEN__XX__";
    public static final String SIZE_XX = "SIZE__XX__";
    public static final String TRMODE_XX = "TRMODE__XX__";
    public static final String DAMODE_XX = "DAMODE__XX__";
    public static final String CHSEL_XX = "CHSEL__XX__";
    public static final String SAMODE_XX = "SAMODE__XX__";
    public static final String CHREQ_XX = "CHREQ__XX__";
    public static final String RELOAD_XX = "RELOAD__XX__";
    public static final String SADDR_XX = "SADDR__XX__";
    public static final String DADDR_XX = "DADDR__XX__";
    public static final String CNT_XX = "CNT__XX__";
    public static final String DMA_ENABLE = "DMAEN";
    public static final String LOW_ADDRESS_LIMIT = "LADDR";
    public static final String HIGH_ADDRESS_LIMIT = "HADDR";
    public static final String NUMBER_OF_CHANNELS = "numChannels";
    public static final String CHANNEL_MARKER_STRING = "__XX__";
    private DmaSfr16bitv1DefaultModeViewer viewer;
    private DMADefaultModel model;
    private boolean codeGenerated;
    private ArrayList<DMADefaultModel.Channel> allchannels;
    /**
     * Static, so every instance shares it; the constructor sets it and reloadConfiguration reads
     * it.
     */
    public static int numchannels = 0;
    private final int ALERT_ID_SELECT_SPI = 0;
    private final String ALERT_MESSAGE_SELECT_SPI = "Please select the SPI module from the Device Resources";
    private final int ALERT_ID_SELECT_I2C = 1;
    private final String ALERT_MESSAGE_SELECT_I2C = "Please select the I2C module from the Device Resources";

    public DmaSfr16bitv1DefaultMode(Module moduleBase) {
        super(moduleBase, "");
        model = new DMADefaultModel("DMA");
        // Reads numChannels from the "general" group, and a non-numeric value throws
        // NumberFormatException. Channels 0 to n-1 are added in order, so a list index equals the
        // channel number, which viewerSetting relies on when it calls allchannels.get(number).
        numchannels = Integer.parseInt(super.getModuleData().getProperty("general", "numChannels").getValue());
        for (int i = 0; i < numchannels; i++) {
            this.model.addChannel(i, false, "");
        }
    }

    @Override
    public String pinAllocated(Pin pin) {
        return null;
    }

    @Override
    public void pinDeallocated(Pin pin) {
    }

    private Initializer addNewInitializer(String name) {
        ModuleData moduleData = super.getModuleData();

        // The new initializer becomes the selected one (the last index), and its DMAEN alias is
        // set to "enabled" before it is returned.
        Initializer initializer = model.addNewInitializer(moduleData, name);
        model.setSelectedInitializer(model.getInitializers().size() - 1);
        model.updateSelectedInitializerByAlias(DMA_ENABLE, "enabled");
        return initializer;
    }

    private void displayCurrentInitializerSettings() {
        int selectedInitializerIndex = model.getSelectedInitializerIndex();
        Initializer initializer = model.getSelectedInitializer();
        viewer.displayCurrentInitializerSettings(selectedInitializerIndex, initializer);
    }

    @Override
    public ModeContainer getViewer() {
        return viewer;
    }

    @Override
    public void enableMode() {
        // On the first enable a default "Initialize" initializer is created; index 0 is then
        // selected in every case.
        if (model.getInitializers().isEmpty()) {
            addNewInitializer("Initialize");
        }

        model.setSelectedInitializer(0);

        // The viewer is built only after an initializer exists, and registering this object as its
        // listener routes its events to viewerChanged.
        viewer = new DmaSfr16bitv1DefaultModeViewer(model.getInitializers(), super.getModuleData());
        viewer.setName(getModuleName());
        viewer.addViewerListener(this);

        displayCurrentInitializerSettings();
    }

    @Override
    public void additionalActions() {
        PCGManager.getManager().addPCGListener(this);

        addToGenerateList();
        needsFocus();
    }

    @Override
    public void cleanUp() {
        // Undoes what additionalActions and enableMode registered; with the viewer set to null,
        // getViewer returns null until enableMode runs again.
        PCGManager.getManager().removePCGListener(this);
        this.removeFromGenerateList();
        this.removeAllInterrupts();

        if (viewer != null) {
            viewer.removeViewerListener(this);
            viewer.cleanUp();
            viewer = null;
        }

        if (model != null) {
            model.cleanUp();
        }
    }

    @Override
    public SaveConfigurationData getSaveConfiguration() {
        SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());
        retVal.setSaveProperty("mcc.save.pin", "auto");

        return retVal;
    }

    @Override
    public void codeGenerationSuccessful() {
        // Clearing the flag here and setting it in codeGenerationFailed controls whether
        // viewerChanged has to queue generation again.
        removeFromGenerateList();
        codeGenerated = true;
    }

    @Override
    public void codeGenerationFailed() {
        addToGenerateList();
        codeGenerated = false;
    }

    @Override
    public ModuleConfigurationModel getDataModel() {
        return model;
    }

    @Override
    public String reloadConfiguration(ReloadModuleData data) {
        ModuleData moduleData = super.getModuleData();

        // Each reloaded initializer is appended to the model in the order it is read.
        Iterator<ReloadModuleData.ReloadedInitializer> reloadedInitializers = data.getInitializersIterator();
        while (reloadedInitializers.hasNext()) {
            ReloadModuleData.ReloadedInitializer reloadedInitializer = reloadedInitializers.next();

            model.addReloadedInitializer(moduleData, reloadedInitializer);
        }
        // For each channel, reads the enable setting of the selected initializer, and every
        // channel found "enabled" is appended to the channel list as an enabled entry.
        Initializer init = model.getSelectedInitializer();
        for (int i = 0; i < numchannels; i++) {
            // For i = 1 this looks up setting "CHEN" in register "DMACH1".
            String option = init.getOption("DMACH" + i, CHANNEL_ENABLE_XX.replace("__XX__", ""));

            if (option.equals("enabled")) {
                model.addChannel(i, true, "");
            }

        }
        return null;
    }

    @Override
    public String getCTemplate() {
        return "/com/microchip/mplab/modules/mcc/modules/dma_sfr_16bit/v1/templates/template_c.c";
    }

    @Override
    public String getHTemplate() {
        return "/com/microchip/mplab/modules/mcc/modules/dma_sfr_16bit/v1/templates/template_h.h";
    }

    @Override
    public void pcgSettingChanged(PCGEvent evt) {
    }

    @Override
    public void viewerChanged(ViewerEvent ve) {
        // Settings and actions are applied first. Then, if code had been generated and the event
        // is not a change of selected initializer, the flag is reset and the module is queued
        // again. The display is refreshed after every event.
        String property = ve.getProperty().toString();
        String type = ve.getType();

        if (type.equals("action")) {
            viewerAction(ve);
        } else if (type.equals("setting")) {
            viewerSetting(ve);
        }

        if (codeGenerated) {
            if (!property.equals("initializerChanged")) {
                codeGenerated = false;
                addToGenerateList();
            }
        }

        displayCurrentInitializerSettings();
    }

    private void viewerAction(ViewerEvent ve) {
        String property = ve.getProperty().toString();

        if (property.equals("addInitializer")) {
            addNewInitializer(Initializer.getInitializerUniqueName("InitializeNew", model.getInitializers()));
        } else if (property.equals("removeInit")) {
            model.removeSelectedInitializer();
        } else if (property.equals("initializerChanged")) {
            // The event value must be an Integer index, or the cast throws ClassCastException.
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

        // The pattern allows exactly one digit, so CHEN10 and higher reach the final else branch
        // and update only the alias, not the Channel list. For "CHEN3" with "true" (case ignored),
        // entry 3 is enabled and the alias is set to "enabled".
        if (property.matches("CHEN\\d")) {
            int number = getChannelNumber(CHANNEL_ENABLE_XX, property);

            if (option.equalsIgnoreCase("true")) {

                allchannels = model.getChannels();
                allchannels.get(number).setEnable("enabled");
                model.updateSelectedInitializerByAlias(property, "enabled");
            } else {

                allchannels = model.getChannels();
                allchannels.get(number).setEnable("disabled");
                model.updateSelectedInitializerByAlias(property, "disabled");
            }
        } else if (property.matches("RELOAD\\d")) {
            // Unlike CHEN, "true" is compared here with case taken into account.
            if (option.equals("true")) {
                model.updateSelectedInitializerByAlias(property, "enabled");
            } else {
                model.updateSelectedInitializerByAlias(property, "disabled");
            }

        } else if (property.matches("SIZE\\d")) {
            // Only the two viewer labels are mapped; any other value leaves the alias as it was.
            if (option.equals("8 bit")) {
                model.updateSelectedInitializerByAlias(property, "Byte (8 bit)");
            } else if (option.equals("16 bit")) {
                model.updateSelectedInitializerByAlias(property, "Word (16 bit)");
            }
        } else if (property.contains("ADDR")) {
            // hex input is stored as a decimal string
            if (option.toUpperCase().contains("0X")) {
                // For example, "0x1F00" becomes "1F00" and is then stored as "7936"; non-hex text
                // or values above Integer.MAX_VALUE throw NumberFormatException.
                option = option.toUpperCase();
                option = option.replace("0X", "");

                option = Integer.toString(Integer.parseInt(option, 16));
            }

            model.updateSelectedInitializerByAlias(property, option);

        } else if (property.matches("CHSEL\\d")) {
            int number = getChannelNumber(CHSEL_XX, property);
            // The old selection is released before the new one is requested, so a module held for
            // the previous trigger source is given back first.
            String oldValue = model.getSelectedInitializer().getOptionByAlias("CHSEL" + Integer.toString(number));

            // The SD and Pipeline tests come before the ADC test, so those sources release SDADC1
            // or PADC1 and not ADC1.
            if (oldValue.contains("SD")) {
                super.releaseModule("SDADC1", this);

            } else if (oldValue.contains("Pipeline")) {
                super.releaseModule("PADC1", this);

            } else if (oldValue.contains("ADC")) {
                super.releaseModule("ADC1", this);

            } else if (oldValue.contains("CMP")) {
                super.releaseModule("CMP1", this);

            } else if (oldValue.contains("I2C")) {
                // I2C and SPI sources are never requested as modules; they only raise an alert
                // asking the user, which is removed here when the selection moves away.
                removeAlert(ALERT_MESSAGE_SELECT_I2C);
            } else if (oldValue.contains("UART")) {
                // The first five characters name the module, so "UART2 ..." releases "UART2"; a
                // value shorter than five characters throws StringIndexOutOfBoundsException.
                String op = oldValue.substring(0, 5);
                super.releaseModule(op, this);
            } else if (oldValue.contains("SPI")) {
                removeAlert(ALERT_MESSAGE_SELECT_SPI);
            } else if (oldValue.contains("INT")) {
                super.releaseModule("EXT_INT", this);
            } else {
                // Any other previous value is released using its full text as the module name.
                super.releaseModule(oldValue, this);
            }
            // A UART, ADC, CMP or Comparator source is requested as a module; EXT_INT is requested
            // with this mode as the third argument.
            if (option.contains("UART")) {
                String op = option.substring(0, 5);
                super.requestModule(op, null, null);
            } else if (option.contains("ADC")) {
                if (option.contains("Pipeline")) {
                    super.requestModule("PADC1", null, null);
                } else if (option.contains("SD")) {
                    super.requestModule("SDADC1", null, null);
                } else {
                    super.requestModule("ADC1", null, null);
                }

            } else if (option.contains("CMP")) {

                super.requestModule("CMP1", null, null);

            } else if (option.contains("SPI")) {

                super.reportAlert(ALERT_ID_SELECT_SPI, ALERT_MESSAGE_SELECT_SPI);
            } else if (option.contains("Comparator")) {
                super.requestModule("CMP1", null, null);
            } else if (option.contains("I2C")) {

                super.reportAlert(ALERT_ID_SELECT_I2C, ALERT_MESSAGE_SELECT_I2C);
            } else if (option.contains("INT")) {

                super.requestModule("EXT_INT", null, this);

            } else if (option.contains("OC") | option.contains("IC") | option.contains("DAC")
                    | option.contains("RTCC") | option.contains("CRC")
                    | option.contains("HLVD") |  option.contains("TMR") | option.contains("OPA")) {
            
                // The non-short-circuit | evaluates every contains, and any match requests a
                // module named by the whole option text.
                super.requestModule(option,null,null);
            }
            // The alias is stored after the module handling, whichever branch ran.
            model.updateSelectedInitializerByAlias(property, option);

        } else {
            model.updateSelectedInitializerByAlias(property, option);
        }

    }

    @Override
    public void moduleChanged(ModuleEvent me) {

    }

    /**
     * Strips the marker to get the prefix and removes that prefix from the property before parsing
     * what is left. For example, ("CHSEL__XX__", "CHSEL4") gives "CHSEL", then "4", then 4; a
     * non-numeric remainder throws NumberFormatException.
     */
    private Integer getChannelNumber(String xxString, String property) {
        String t = xxString.replace("__XX__", "");
        String number = property.replace(t, "");
        return Integer.parseInt(number);
    }

}
