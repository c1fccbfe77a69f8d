/*
 * Builds the configuration mode of a pipeline ADC peripheral, keeping a model of initializers,
 * table registers and four sample lists in step with a Swing viewer and the global pin and module
 * manager. Viewer events enter through viewerChanged, which sends actions to viewerAction and
 * settings to viewerSetting; both change the selected initializer, claim or release pins and
 * dependent modules, and then refresh the viewer. Sample list sizes and enables decide how many
 * table registers the model holds, and their sum is capped at 32. Saving records which table
 * registers have bound pins, and reloading restores those registers and requests their pins again.
 * A codeGenerated flag, set after successful generation and cleared by later edits, decides when
 * the mode rejoins the generate list.
 */
package com.microchip.mplab.modules.mcc.modules.adc_1012_upb.v1;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.RegisterSetting;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.table.TableModel;

/**
 * Acts as both the viewer listener and the module listener for one ADC instance; enableMode must
 * run before any path that reaches displayCurrentInitializerSettings, because that method uses the
 * viewer it creates.
 */
public class Adc1012Upbv1DefaultMode extends ModuleMode implements ViewerEventListener, ModuleEventListener {

    // Registers & Settings
    public static final String ADC_ENABLE = "ADON";
    /**
     * Alias strings used with getOptionByAlias and setOptionByAlias on the selected initializer;
     * PVCFG and NVCFG0 also select which reference pin is claimed.
     */
    public static final String ADC_CONV_CLOCK = "ADRC";
    public static final String ADC_CLOCK_PRESCALAR = "ADCS";
    public static final String PVREF = "PVCFG";
    public static final String NVREF = "NVCFG0";
    public static final String OUTPUT_FORMAT = "FORM";
    public static final String ADC_INTERRUPT = "ADI";

    public static final String SL0_ENABLE = "SLEN0";
    public static final String SL0_AUTO_SCAN = "ASEN0";
    public static final String SL0_SH_CHARGE_TIME = "SAMC0";
    public static final String SL0_BUFFER_MODE = "WM0";
    public static final String SL0_TRIGGER_SOURCE = "SLTSRC0";
    public static final String SL0_SIZE = "SLSIZE0";

    public static final String SL1_ENABLE = "SLEN1";
    public static final String SL1_AUTO_SCAN = "ASEN1";
    public static final String SL1_SH_CHARGE_TIME = "SAMC1";
    public static final String SL1_BUFFER_MODE = "WM1";
    public static final String SL1_TRIGGER_SOURCE = "SLTSRC1";
    public static final String SL1_SIZE = "SLSIZE1";

    public static final String SL2_ENABLE = "SLEN2";
    public static final String SL2_AUTO_SCAN = "ASEN2";
    public static final String SL2_SH_CHARGE_TIME = "SAMC2";
    public static final String SL2_BUFFER_MODE = "WM2";
    public static final String SL2_TRIGGER_SOURCE = "SLTSRC2";
    public static final String SL2_SIZE = "SLSIZE2";

    public static final String SL3_ENABLE = "SLEN3";
    public static final String SL3_AUTO_SCAN = "ASEN3";
    public static final String SL3_SH_CHARGE_TIME = "SAMC3";
    public static final String SL3_BUFFER_MODE = "WM3";
    public static final String SL3_TRIGGER_SOURCE = "SLTSRC3";
    public static final String SL3_SIZE = "SLSIZE3";

    /**
     * Both constants hold the same alias, so pinAllocated and pinDeallocated compare the pin name
     * with whatever ADCH0 currently selects.
     */
    public static final String DIFFERENTIAL_CHANNEL = "ADCH0";
    public static final String SINGLE_CHANNEL = "ADCH0";

    /**
     * Updated by computeTad from the manager's peripheral clock each time the conversion clock is
     * not the RC clock.
     */
    private float OPERATION_FREQUENCY;

    /**
     * Reference pins claimed for a VREF+ or VREF- choice, kept so that the next PVREF or NVREF
     * change can release them.
     */
    Pin vrefpPin;
    Pin vrefnPin;

    public static final String SAMP_FREQ_SETTING = "samplingFrequency";
    public static final String DEFAULT_SAMP_FREQ = "4000000";

    public static final String ADC_SYSTEM_CLOCK = "FOSC/2";

    // SLSIZE limit
    public static final int SLSIZE_LIMIT = 32;

    // Alert IDs and messages
    public static final int ALERT_NO_PINS_ID = 1;
    /**
     * Alert IDs passed to reportAlert and removeAlert; reporting again under the same ID lets a
     * later removeAlert clear that alert.
     */
    public static final int ALERT_PIN_NOT_SUPPORTED_ID = 2;
    public static final int ALERT_SIZE_ID = 3;
    public static final String ALERT_NO_PINS_MESSAGE = " Channel not available, select different channel";
    public static final String ALERT_PIN_NOT_SUPPORTED_MESSAGE = "Channel not supported select different channel";
    public static final String ALERT_SIZE_MESSAGE = "Sample List size exceeding the limit";

    public static final int ALERT_TABLE_REGISTER_NOT_CONFIGURED_ID = 4;
    public static final String ALERT_TABLE_REGISTER_NOT_CONFIGURED_MESSAGE = "Table Register(s) not configured, default values will be used.";

    /**
     * Tracks whether generated code matches the current settings; edits clear it and add the mode
     * back to the generate list.
     */
    private JLabel pinAlert;
    private Adc1012Upbv1DefaultModeViewer viewer;
    private Adc1012Upbv1DefaultModel model;
    private boolean codeGenerated;
    private boolean channelVrefSet = false;
    private boolean channelAN14Set = false;
    String instanceNumber;
    /**
     * Channel names that count as available without any pin request; of these, only names
     * containing OPA cause a module to be requested.
     */
    private final HashSet pinsNotSupported;
    /**
     * Supply and reference channel names, handled like pinsNotSupported: no pin is requested and
     * none is stored in the model.
     */
    private final HashSet systemPins;

    /**
     * One entry for each of the four sample lists, in index order; updateSampleLists refreshes
     * them from the selected initializer before any size sums are taken.
     */
    ArrayList<SampleListData> sampleLists = new ArrayList<>();

    // Timer Field
    public static final String ADC_TIMER_TRIGGER = "ADTMRPR";
    public static final String TMR_PERIOD_VALUE_CHANGED = "tmrPeriodValueChanged";
    public static final long MAX_PERIOD_VALUE_16B = 0xffff;
    /**
     * Static, so every instance of this mode shares the last timer period as a decimal string.
     */
    public static String timerPeriodValue = "0000";

    // Accumulation Fields
    public static final String ACCUMULATION_ENABLE = "ACEN";
    public static final String ACCUMULATION_COUNTER = "COUNT";
    public static final String TABLE_SELECT_REGISTER = "TBLSEL";
    public static final int MAX_COUNT_VALUE = 0xff;
    public static final String COUNTER_VALUE_CHANGED = "counterValueChanged";
    public static String counterValue = "0";
    /**
     * Keys of the extra settings written by getSaveConfiguration and read back by
     * reloadConfiguration.
     */
    private static final String NUMBER_OF_TABLE_REGISTERS = "numberTableRegisters";
    private static final String NUMBER_OF_TABLE_REGISTERS_INITED = "tableRegistersInitialized";

    /** Buffer Field*/
    public static final String BUF_REF = "BUFREF";
    public static final String BUF_ENABLE = "BUFEN";
    public static final String BUFCON1REG = "BUFCON1";

    /**
     * Sets up the model, the two channel-name sets and the four sample list entries; the viewer is
     * created later, in enableMode.
     */
    public Adc1012Upbv1DefaultMode(Module moduleBase) {
        super(moduleBase, "Pipeline ADC");
        // Strips the letters from the module name to get the instance number, for example "ADC1"
        // gives "1".
        instanceNumber = moduleBase.getModuleName().replaceAll("[aA-zZ]","");
        model = new Adc1012Upbv1DefaultModel("PipelineADC", instanceNumber, true);
        pinsNotSupported = new HashSet();
        pinsNotSupported.add("CTMU(Time)");
        pinsNotSupported.add("BGBUF0");
        pinsNotSupported.add("OPA1");
        pinsNotSupported.add("OPA2");
        pinsNotSupported.add("VBGby2");
        pinsNotSupported.add("ADREF+");
        pinsNotSupported.add("ADREF-");
        systemPins = new HashSet();
        systemPins.add("AVDD");
        systemPins.add("AVSS");
        systemPins.add("VBATby2");
        systemPins.add("VREF");
        
        // Each entry starts disabled with size 0; real values come from the initializer the first
        // time updateSampleLists runs.
        sampleLists.add(new SampleListData("Sample List 0", 0, 0, false, SL0_SIZE, SL0_ENABLE));
        sampleLists.add(new SampleListData("Sample List 1", 0, 0, false, SL1_SIZE, SL1_ENABLE));
        sampleLists.add(new SampleListData("Sample List 2", 0, 0, false, SL2_SIZE, SL2_ENABLE));
        sampleLists.add(new SampleListData("Sample List 3", 0, 0, false, SL3_SIZE, SL3_ENABLE));
    }

    /**
     * Configures an allocated analog channel pin unless its name equals the option ADCH0 selects,
     * records VREF+ and VREF- pins, then refreshes the viewer; it always returns null.
     */
    @Override
    public String pinAllocated(Pin pin) {

        String name;
        name = pin.getFunctionName();

        if (name.contains("AN")) {
            Initializer initializer;
            initializer = model.getSelectedInitializer();
            // The name is compared in full, so a pin that is exactly the ADCH0 selection is
            // skipped while other AN pins are set up and trigger regeneration.
            if (!(initializer.getOptionByAlias(DIFFERENTIAL_CHANNEL).equals(name))) {
                setAnalogPin(pin);
                requestFocusAndGenerate(true);
            }
        } else if (name.contains("VREF+")) {
            vrefpPin = pin;
            setPin("VREFp", pin);
        } else if (name.contains("VREF-")) {
            vrefnPin = pin;
            setPin("VREFn", pin);
        }
        displayCurrentInitializerSettings();
        return null;
    }

    @Override
    public void pinDeallocated(Pin pin) {
        String name;
        name = pin.getFunctionName();

        if (name.contains("AN")) {
            Initializer initializer;
            initializer = model.getSelectedInitializer();
            if (!(initializer.getOptionByAlias(DIFFERENTIAL_CHANNEL).equals(name))) {
                removePin(pin);
            }
        }

        // Unlike pinAllocated, regeneration is requested for every deallocated pin, not only for
        // analog channels.
        requestFocusAndGenerate(true);
        displayCurrentInitializerSettings();
    }

    private void removePin(Pin modifiedPin) {

    }

    /**
     * Turns the pin into an analog input with weak pull-up off and renames it, so "VREF+" becomes
     * "VREFp" and "VREF-" becomes "VREFn".
     */
    private void setPin(String name, Pin pin) {
        pin.setDigital(false);
        pin.setDirection(Pin.INPUT);
        pin.setStartingValue(false);
        if (pin.hasWpu()) {
            pin.enableWpu(false);
        }
        if (name.contains("+")) {
            name = name.replace("+", "p");
        }
        if (name.contains("-")) {
            name = name.replace("-", "n");
        }
        pin.setCustomName(name);
    }

    /**
     * Returns the prescaler divided by the clock frequency; with the RC clock the frequency is
     * fixed at 8000000, so a prescaler of 4 gives 4 / 8000000 = 5.0E-7.
     */
    private float computeTad(Initializer initializer) {
        float frequency;
        float tAd;
        if (initializer.getOptionByAlias(ADC_CONV_CLOCK).equals("RC clock")) {
            frequency = 8000000;
        } else {
            OPERATION_FREQUENCY = PCGManager.getManager().getPeripheralClockFrequency();
            frequency = OPERATION_FREQUENCY;
        }
        // The ADCS option must be a decimal number, or parseLong throws NumberFormatException.
        long convClk = Long.parseLong(initializer.getOptionByAlias(ADC_CLOCK_PRESCALAR));
        if (convClk != 0) {
            tAd = (convClk / frequency);
        } else {
            tAd = frequency;
        }
        return tAd;
    }

    /**
     * Same pin setup as setPin, but the custom name becomes the function name plus "_Channel", for
     * example "AN3_Channel".
     */
    private void setAnalogPin(Pin modifiedPin) {
        modifiedPin.setDigital(false);
        modifiedPin.setDirection(Pin.INPUT);
        modifiedPin.setStartingValue(false);
        if (modifiedPin.hasWpu()) {
            modifiedPin.enableWpu(false);
        }
        modifiedPin.setCustomName(modifiedPin.getFunctionName() + "_Channel");
    }

    /**
     * Always asks for focus, but re-adds the mode to the generate list only when code was
     * generated before, and clears the flag so later calls skip the re-add until the next
     * successful generation.
     */
    private void requestFocusAndGenerate(boolean generate) {
        needsFocus();
        if (generate && codeGenerated) {
            codeGenerated = false;
            addToGenerateList();
        }
    }

    /**
     * Creates an initializer from the module data, makes it the selected one and turns the ADC on
     * in it.
     */
    private Initializer addNewInitializer(String name) {
        ModuleData moduleData;
        moduleData = super.getModuleData();
        Initializer initializer;
        initializer = model.addNewInitializer(moduleData, name);

        // The new initializer is the last in the list, so selecting size - 1 selects it.
        model.setSelectedInitializer(model.getInitializers().size() - 1);

        initializer.setOptionByAlias(ADC_ENABLE, "enabled");
        return initializer;
    }

    /**
     * Pushes the selected initializer, its index, the computed TAD as text and the table-select
     * warning state to the viewer.
     */
    private void displayCurrentInitializerSettings() {
        int selectedInitializerIndex;
        selectedInitializerIndex = model.getSelectedInitializerIndex();
        Initializer initializer = model.getSelectedInitializer();
        float tAd = computeTad(initializer);
        viewer.displayCurrentInitializerSettings(selectedInitializerIndex, initializer, Float.toString(tAd), isTableSelectWarnSet());

    }

    /**
     * Reports whether TBLSEL in ACCONL points past the last table register the model holds.
     */
    private boolean isTableSelectWarnSet() {
        boolean setwarning = false;
        Initializer initializer;
        initializer = model.getSelectedInitializer();
        // Takes the two characters after a two-character prefix and reads them as hex, for example
        // "0x05" gives 5, which warns when the model holds five or fewer table registers.
        String tablevalue = initializer.getRegisterByAlias("ACCONL").getSettingValueByAlias("TBLSEL").substring(2, 4);
        int tblsel = Integer.parseInt(tablevalue, 16);
        if(tblsel >= model.getNumberOfTableRegisters())
        {
            setwarning = true;
        }
        return setwarning;
    }

    @Override
    public ModeContainer getViewer() {
        return viewer;
    }

    /**
     * Makes sure one initializer exists and is selected, builds the viewer on the model's table
     * model, and copies table register values and the accumulator count from the initializer into
     * the model.
     */
    @Override
    public void enableMode() {
        if (model.getInitializers().isEmpty()) {
            addNewInitializer("Initializer");
        } else {
            model.setSelectedInitializer(0);
        }

        // Index 0 is selected again after both branches, so a freshly added initializer also ends
        // up at index 0.
        model.setSelectedInitializer(0);

        ModuleData data;
        data = super.getModuleData();

        TableModel tablemodel;
        tablemodel = model.getNewTableModel();
        viewer = new Adc1012Upbv1DefaultModeViewer(tablemodel, model.getInitializers(), data);
        viewer.setName(getModuleName());
        viewer.addViewerListener(this);
        viewer.setADCInterrupt(model.getUseInterrupt());

        Initializer selectedInitializer = model.getSelectedInitializer();
        // For each table register the model holds, loads the ADTBLi register value and the comment
        // of the register the model names for that index.
        for(int i=0;i<model.getNumberOfTableRegisters();i++)
        {
            model.setTableRegisterValue(i,selectedInitializer.getRegisterByAlias("ADTBL"+Integer.toString(i)).getValue(),selectedInitializer.getRegisterByAlias(model.getRegisterName(i)).getComment());
        }
        // Seeds the "acccounter" global setting from the COUNT option of ACCONL, the same key
        // viewerSetting updates.
        model.setGlobalSetting("acccounter", selectedInitializer.getOptionByAlias("ACCONL", ACCUMULATION_COUNTER));
        
        
        // Runs last, because it needs the viewer created above.
        displayCurrentInitializerSettings();

    }

    /**
     * Registers this mode as a PCG listener, refreshes the viewer and queues code generation once
     * the mode is active.
     */
    @Override
    public void additionalActions() {
        PCGManager.getManager().addPCGListener(this);
        displayCurrentInitializerSettings();
        addToGenerateList();
        needsFocus();
    }

    /**
     * Reverses additionalActions and enableMode: unregisters listeners, drops generation and
     * interrupts, and disposes the viewer and model.
     */
    @Override
    public void cleanUp() {
        PCGManager.getManager().removePCGListener(this);
        removeFromGenerateList();
        removeAllInterrupts();

        if (viewer != null) {
            viewer.removeViewerListener(this);
            viewer.cleanUp();
            viewer = null;
        }
        if (model != null) {
            model.cleanUp();
        }
    }

    /**
     * Saves the initializers, the interrupt choice, the table register count and a comma list of
     * table register indices that have bound pins.
     */
    @Override
    public SaveConfigurationData getSaveConfiguration() {
        SaveConfigurationData retVal;
        retVal = new SaveConfigurationData(model.getInitializers());

        retVal.addSetting("ADI", Boolean.toString(model.getUseInterrupt()));

        retVal.setSaveProperty("mcc.save.pin","auto");

        // For example three table registers with pins bound on 0 and 2 give "0,2," and report the
        // not-configured alert because register 1 is unbound.
        boolean tableRegistersInitialized = true;
        String tableRegistersInited = "";
        ArrayList<Adc1012Upbv1DefaultModel.TableRegister> allChannels = model.getTableRegisters();
        for(int i=0;i<allChannels.size();i++)
        {
            if(allChannels.get(i).getChannelPinStatus())
            {
                tableRegistersInited += Integer.toString(i)+",";
            } else
            {
                tableRegistersInitialized = false;
            }
        }
        if(!tableRegistersInitialized)
        {
            reportAlert(ALERT_TABLE_REGISTER_NOT_CONFIGURED_ID, ALERT_TABLE_REGISTER_NOT_CONFIGURED_MESSAGE);
        }

        // The count is saved even when it is zero, because reloadConfiguration parses it with
        // Integer.parseInt.
        retVal.addSetting(NUMBER_OF_TABLE_REGISTERS, Integer.toString(allChannels.size()));
        retVal.addSetting(NUMBER_OF_TABLE_REGISTERS_INITED, tableRegistersInited);

        return retVal;
    }

    /**
     * Marks generated code as current; the next edit re-adds the mode through
     * requestFocusAndGenerate or viewerChanged.
     */
    @Override
    public void codeGenerationSuccessful() {
        removeFromGenerateList();
        codeGenerated = true;
    }

    /**
     * Keeps the mode on the generate list so another attempt is made.
     */
    @Override
    public void codeGenerationFailed() {
        addToGenerateList();
        codeGenerated = false;
    }

    @Override
    public ModuleConfigurationModel getDataModel() {
        return model;
    }

    /**
     * Adds each saved initializer to the model, rebuilds table registers from the first one only,
     * asks for the saved channel pins again, and restores the interrupt source if it was saved as
     * enabled.
     */
    @Override
    public String reloadConfiguration(ReloadModuleData data) {

        ModuleData moduleData;
        moduleData = super.getModuleData();

        // Both settings must be present, or parseInt and the later contains call fail.
        int numberTableRegisters = Integer.parseInt(data.getOtherSettingOption(NUMBER_OF_TABLE_REGISTERS));
        String tableRegistersInited = data.getOtherSettingOption(NUMBER_OF_TABLE_REGISTERS_INITED);

        Iterator<ReloadModuleData.ReloadedInitializer> reloadedInitializers;
        reloadedInitializers = data.getInitializersIterator();
        String otherSettingOption;
        // Set after the first initializer, so later initializers skip the table register loop.
        boolean tableRegistersAdded = false;
        while (reloadedInitializers.hasNext()) {
            ReloadModuleData.ReloadedInitializer reloadedInitializer;
            reloadedInitializer = reloadedInitializers.next();
            model.addReloadedInitializer(moduleData, reloadedInitializer);

            Map<RegisterSetting, String> map;
            map = reloadedInitializer.getRegisterSettings();
            Set<Map.Entry<RegisterSetting, String>> entries;
            entries = map.entrySet();

            // Index i walks 0 to count - 1, and each index scans the saved register settings for
            // the ADCH setting of ADTBLi.
            for (int i=0; !tableRegistersAdded && i<numberTableRegisters; i++) {
                Iterator<Map.Entry<RegisterSetting, String>> entryIterator;
                entryIterator = entries.iterator();
                while(entryIterator.hasNext()) {
                    Map.Entry<RegisterSetting, String> entry;
                    entry = entryIterator.next();
                    if (entry.getKey().getRegister().equals("ADTBL"+Integer.toString(i)) && entry.getKey().getSetting().equals("ADCH")) {

                        String channel = null;
                        // Only indices listed in the saved comma list keep their channel; other
                        // registers are added with a null channel and no pin request.
                        if (tableRegistersInited.contains(Integer.toString(i)+",")) {
                            channel = entry.getValue();
                        }

                        model.addTableRegister("ADTBL"+Integer.toString(i), channel);

                        if (channel == null) {
                            continue;
                        }
                        Pin pin1, pin2;
                        // A backslash marks a channel pair such as a differential input; the two
                        // halves are requested as separate pins.
                        if (channel.contains("\\")) {
                            String[] analogPin;
                            analogPin = channel.split("\\\\");
                            pin1 = PCGManager.getManager().requestPin(analogPin[0], moduleBase);
                            pin2 = PCGManager.getManager().requestPin(analogPin[1], moduleBase);
                        } else {
                            pin1 = PCGManager.getManager().requestPin(channel, moduleBase);
                            pin2 = null;
                        }
                        model.setChannelPin1(i, pin1);
                        // The custom name is set on pin1 only when the pin request succeeded.
                        if(pin1 != null)
                        {
                            pin1.setCustomName(pin1.getFunctionName());
                        }
                        model.setChannelPin2(i, pin2);
                        if(pin2 != null)
                        {
                            pin2.setCustomName(pin2.getFunctionName());
                        }
                        // The register is marked bound even if a pin request returned null.
                        model.setChannelPinStatus(i, true);
                        break;
                    }
                }
            }
            // Placed after the for loop, so only the first reloaded initializer adds table
            // registers.
            tableRegistersAdded = true;
        }

        // The interrupt source is added only for the exact string "true", as written by
        // getSaveConfiguration.
        otherSettingOption = data.getOtherSettingOption(ADC_INTERRUPT);
        if (otherSettingOption != null && otherSettingOption.equals("true")) {
            addToIntSrcList(ADC_INTERRUPT, "Pipeline ADC interrupt", null);
        }
        return null;
    }

    @Override
    public String getCTemplate() {
        return "/com/microchip/mplab/modules/mcc/modules/adc_1012_upb/v1/templates/template_c.c";
    }

    @Override
    public String getHTemplate() {
        return "/com/microchip/mplab/modules/mcc/modules/adc_1012_upb/v1/templates/template_h.h";
    }

    @Override
    public void pcgSettingChanged(PCGEvent evt) {
    }

    /**
     * Sends the event to the action or setting handler by its type, then marks code stale unless
     * only the selected initializer changed, and refreshes the viewer.
     */
    @Override
    public void viewerChanged(ViewerEvent ve) {
        String property;
        property = ve.getProperty().toString();

        String type;
        type = ve.getType();
        if (type.equals("action")) {
            viewerAction(ve);
        } else if (type.equals("setting")) {
            viewerSetting(ve);
        }

        // Switching initializers changes nothing that is generated, so only that property leaves
        // codeGenerated untouched.
        if (codeGenerated && !property.equals("initializerChanged")) {
            codeGenerated = false;
            addToGenerateList();
        }

        displayCurrentInitializerSettings();
    }

    /**
     * Handles table-register channel changes, differential toggles and initializer add, remove,
     * select, rename and comment actions.
     */
    private void viewerAction(ViewerEvent ve) {
        boolean channelAvailable = false;
        String property;
        property = ve.getProperty().toString();
        Pin pin1 = null,pin2= null;
        // The event value is the table register index; its channel was already stored in the model
        // by the viewer.
        if(property.equals("ChannelSelected"))
        {
            removeAlert(ALERT_NO_PINS_ID);
            removeAlert(ALERT_PIN_NOT_SUPPORTED_ID);

            String tableregname;
            int selectedtablereg = (int)ve.getValue();
            String channelSelected = model.getTableRegisterChannel(selectedtablereg);
            // A differential pair arrives as "first\second"; a single channel gives a one-element
            // array, so analogPin[1] is read only when differential mode is on.
            String[] analogPin = channelSelected.split("\\\\");
            // Internal sources and system channels count as available without claiming a pin.
            if(pinsNotSupported.contains(analogPin[0]))
            {
                channelAvailable = true;
            }
            else if(systemPins.contains(analogPin[0]))
            {
                channelAvailable = true;
            }
            else if (PCGManager.getManager().isPinAvailable(analogPin[0], moduleBase))
            {
                // In differential mode the second pin is requested only if the first was granted;
                // a refused second pin marks the register PIN_NOT_AVAILABLE.
                pin1 = PCGManager.getManager().requestPin(analogPin[0], moduleBase);
                if(pin1 != null)
                {
                    setAnalogPin(pin1);
                    channelAvailable = true;
                } 
                if(model.isDiffEnableSet(selectedtablereg))
                {
                    if(PCGManager.getManager().isPinAvailable(analogPin[1], moduleBase) && pin1!=null)
                    {                
                        pin2 = PCGManager.getManager().requestPin(analogPin[1], moduleBase);
                        if(pin2 != null)
                        {
                            setAnalogPin(pin2);
                            channelAvailable = true;
                        } else {
                            model.setChannelPinStatus(selectedtablereg, Adc1012Upbv1DefaultModel.TableRegister.PIN_NOT_AVAILABLE);
                        }
                    }
                }
            }
           
            // Old pins are released first, so choosing a new channel never leaves the previous
            // pins claimed by this module.
            if (channelAvailable)
            {
                if(model.getChannelPinStatus(selectedtablereg))
                {
                    PCGManager.getManager().releasePin(model.getChannelPin1(selectedtablereg));
                    PCGManager.getManager().releasePin(model.getChannelPin2(selectedtablereg));
                    model.setChannelPin1(selectedtablereg, null);
                    model.setChannelPin2(selectedtablereg, null);
                    model.setChannelPinStatus(selectedtablereg, false);
                }
                // Internal and system channels store no pins; an OPA channel instead requests the
                // module of that name.
                if(pinsNotSupported.contains(analogPin[0]) || systemPins.contains(analogPin[0]))
                {
                    if(analogPin[0].contains("OPA"))
                    {
                        super.requestModule(analogPin[0], null, null);
                    }
                } else {
                    // For a pin-backed channel the model stores the granted pins, which for a
                    // single channel means pin2 stays null.
                    model.setChannelPin1(selectedtablereg, pin1);
                    model.setChannelPin2(selectedtablereg, pin2);
                    model.setChannelPinStatus(selectedtablereg, true);
                }
                // Rewrites the table register in the selected initializer: ADCH settings get the
                // new channel and DIFF settings follow the model's differential flag.
                tableregname = model.getRegisterName(selectedtablereg);
                Initializer selectedInitializer = model.getSelectedInitializer();
                Register tablereg = super.getModuleData().getRegister(tableregname);
                Iterator settingIterator = tablereg.getSettingsIterator();
                while (settingIterator.hasNext()) {
                    Setting nexts = (Setting) settingIterator.next();
                    if(nexts.getName().contains("ADCH"))
                    {
                        // If the old ADCH value referenced an op-amp, that module is released
                        // before the new channel is written.
                        if(selectedInitializer.getOptionByAlias(nexts.getAlias()).contains("OPA1"))
                        {
                            super.releaseModule("OPA1", this);
                        }
                        if(selectedInitializer.getOptionByAlias(nexts.getAlias()).contains("OPA2"))
                        {
                            super.releaseModule("OPA2", this);
                        }
                        selectedInitializer.setOptionByAlias(nexts.getAlias(), channelSelected);
                    }
                    if(nexts.getName().contains("DIFF"))
                    {
                        if(model.isDiffEnableSet(selectedtablereg))
                        {
                            selectedInitializer.setOptionByAlias(nexts.getAlias(), "enabled");
                        } else {
                            selectedInitializer.setOptionByAlias(nexts.getAlias(), "disabled");
                        }
                    }
                }
                // Copies the updated register value and comment back into the model's table row.
                model.setTableRegisterValue(selectedtablereg,selectedInitializer.getRegisterByAlias(tableregname).getValue(),selectedInitializer.getRegisterByAlias(model.getRegisterName(selectedtablereg)).getComment());
                // Set even for internal channels that store no pin, so the register counts as
                // configured when saved.
                model.setChannelPinStatus(selectedtablereg, true);
            }
            else if(!model.getChannelPinStatus(selectedtablereg) || model.getChannelPin1(selectedtablereg) == null || !model.getChannelPin1(selectedtablereg).isAlso(analogPin[0]))
            {
                // Reached only when the channel is unavailable and this register does not already
                // hold the same pin; the model's channel is cleared so the row shows it as
                // unassigned.
                reportAlert(ALERT_NO_PINS_ID, analogPin[0]+ALERT_NO_PINS_MESSAGE);
                model.setChannelPinStatus(selectedtablereg, Adc1012Upbv1DefaultModel.TableRegister.PIN_NOT_AVAILABLE);
                model.setTableRegisterChannel(selectedtablereg, null);
            }
            displayCurrentInitializerSettings();
        } else if (property.equals("channelScanningChanged"))
        {
            // A differential toggle frees the pins bound to this register, since the pin pairing
            // no longer matches; the user must choose the channel again.
            int selectedtablereg = (int)ve.getValue();
            if(model.getChannelPinStatus(selectedtablereg))
            {
                PCGManager.getManager().releasePin(model.getChannelPin1(selectedtablereg));
                PCGManager.getManager().releasePin(model.getChannelPin2(selectedtablereg));
                model.setChannelPin1(selectedtablereg, null);
                model.setChannelPin2(selectedtablereg, null);            
                model.setChannelPinStatus(selectedtablereg, false);

                
            }
            // Only the DIFF settings are rewritten here; ADCH keeps its previous value.
            Initializer selectedInitializer = model.getSelectedInitializer();
            Register tablereg = super.getModuleData().getRegister(model.getRegisterName(selectedtablereg));
            Iterator settingIterator = tablereg.getSettingsIterator();
            while (settingIterator.hasNext()) {
                Setting nexts = (Setting) settingIterator.next();
                if(nexts.getName().contains("DIFF"))
                {
                    if(model.isDiffEnableSet(selectedtablereg))
                    {
                        selectedInitializer.setOptionByAlias(nexts.getAlias(), "enabled");
                    } else {
                        selectedInitializer.setOptionByAlias(nexts.getAlias(), "disabled");
                    }
                }
            }
            model.setTableRegisterValue(selectedtablereg,selectedInitializer.getRegisterByAlias(model.getRegisterName(selectedtablereg)).getValue(),selectedInitializer.getRegisterByAlias(model.getRegisterName(selectedtablereg)).getComment());
            displayCurrentInitializerSettings();
        } else if (property.equals("addInitializer")) {
            // A new initializer gets a unique name built from "InitializeNew" and becomes the
            // selected one.
            addNewInitializer(Initializer.getInitializerUniqueName("InitializeNew", model.getInitializers()));
        } else if (property.equals("removeInit")) {
            model.removeSelectedInitializer();
        } else if (property.equals("initializerChanged")) {
            int selectedInitializerIndex;
            // The event value is the list index of the initializer to select.
            selectedInitializerIndex = (int) ve.getValue();
            model.setSelectedInitializer(selectedInitializerIndex);
            displayCurrentInitializerSettings();
        } else if (property.equals("initializerNameChanged")) {
            model.setSelectedInitializerName(ve.getValue().toString());
        } else if (property.equals("initializerComment")) {
            model.setSelectedInitializerComment(ve.getValue().toString());
        }

    }

    /**
     * Applies a setting change to the selected initializer; sample list, trigger, reference, timer
     * and counter settings carry side effects first, and any other property is stored as given.
     */
    private void viewerSetting(ViewerEvent ve) {
        String property = ve.getProperty();
        String option = ve.getValue().toString();

        Initializer selectedInitializer = model.getSelectedInitializer();
        // The interrupt source is added or removed directly; the option value itself is not stored
        // in the initializer here.
        if (property.equals("interrupt")) {

            if (option.equals("enabled")) {
                addToIntSrcList(ADC_INTERRUPT, "Pipeline ADC interrupt", null);
            } else {
                removeFromIntSrcList(ADC_INTERRUPT);
            }
        } else if (property.equals(SL0_SIZE) || property.equals(SL1_SIZE)
                || property.equals(SL2_SIZE) || property.equals(SL3_SIZE)) {
            // Size changes may clamp the value and resize the table registers.
            sampleListSizeSetting(ve);
        } 
        else if (property.equals(SL0_ENABLE) || property.equals(SL1_ENABLE)
                || property.equals(SL2_ENABLE) || property.equals(SL3_ENABLE)) {
            sampleListEnableSetting(ve);
        } 
        else if (property.equals(SL0_TRIGGER_SOURCE) || property.equals(SL1_TRIGGER_SOURCE)
                || property.equals(SL2_TRIGGER_SOURCE) || property.equals(SL3_TRIGGER_SOURCE)) {
            // The old trigger's module is released before the new one is requested, so switching
            // triggers frees the old peripheral.
            String value = ve.getValue().toString();
            String oldValue = model.getSelectedInitializer().getOptionByAlias(ve.getProperty());

            // The module name is a fixed prefix of the option text: four characters for TMR and
            // CMP options, three for IC and OC; any INT option maps to "EXT_INT".
            if (oldValue.contains("TMR")) {
                oldValue = oldValue.substring(0, 4);
                super.releaseModule(oldValue, this);
            } else if (oldValue.contains("INT")) {
                super.releaseModule("EXT_INT", this);
            } else if (oldValue.contains("CMP")) {
                oldValue = oldValue.substring(0, 4);
                super.releaseModule(oldValue, this);
            } else if (oldValue.contains("IC")) {
                oldValue = oldValue.substring(0, 3);
                super.releaseModule(oldValue, this);
            } else if (oldValue.contains("OC")) {
                oldValue = oldValue.substring(0, 3);                
                super.releaseModule(oldValue, this);
            }

            if (value.contains("TMR")) {
                value = value.substring(0, 4);
                super.requestModule(value, null, null);
            } else if (value.contains("INT")) {
                super.requestModule("EXT_INT", null, null);
            } else if (value.contains("CMP")) {
                value = value.substring(0, 4);
                super.requestModule(value, null, null);
            } else if (value.contains("IC")) {
                value = value.substring(0, 3);                
                super.requestModule(value, null, null);
            } else if (value.contains("OC")) {
                value = value.substring(0, 3);                
                super.requestModule(value, null, null);
            }
            // The raw option is stored only after the module bookkeeping, so oldValue above still
            // reads the previous trigger.
            model.updateSelectedInitializerByAlias(property, option);
        }
        // PVREF action
        else if (property.equals(PVREF)) {

            // Releases whatever the old positive reference used (a VREF pin or the BGBUF1 buffer
            // enable), then claims what the new one needs.
            String value = ve.getValue().toString();
            String oldValue = model.getSelectedInitializer().getOptionByAlias(ve.getProperty());

            if (oldValue.contains("VREF")) {
                PCGManager.getManager().releasePin(vrefpPin);

            } else if (oldValue.contains("BGBUF1")) {
                if (selectedInitializer.getRegisterByAlias(BUFCON1REG).containsSetting(BUF_ENABLE)) {
                    selectedInitializer.setOptionByAlias(BUFCON1REG, BUF_ENABLE, "disabled");
                }
            }

            if (value.contains("VREF+")) {
                vrefpPin =  PCGManager.getManager().requestPin(value, moduleBase);
                if (vrefpPin != null) {
                    setPin("VREF+", vrefpPin);
                }

            } 
            else if (value.contains("BGBUF1")) {
                // Choosing BGBUF1 turns on the BUFCON1 buffer with a 1.2 V reference, but only if
                // that register has a BUFEN setting.
                if (selectedInitializer.getRegisterByAlias(BUFCON1REG).containsSetting(BUF_ENABLE)) {
                    selectedInitializer.setOptionByAlias(BUFCON1REG, BUF_ENABLE, "enabled");
                    selectedInitializer.setOptionByAlias(BUFCON1REG, BUF_REF, "1.2 V");
                }
            }

            model.updateSelectedInitializerByAlias(property, option);
        } // NVREF channel action
        else if (property.equals(NVREF)) {
            // Like PVREF, but only a VREF- pin is involved; no buffer register is touched.
            String value = ve.getValue().toString();
            String oldValue = model.getSelectedInitializer().getOptionByAlias(ve.getProperty());

            if (oldValue.contains("VREF")) {
                PCGManager.getManager().releasePin(vrefnPin);
            }
            if (value.contains("VREF-")) {
                vrefnPin = PCGManager.getManager().requestPin(value, moduleBase);
                if (vrefnPin != null) {
                    setPin("VREF-", vrefnPin);
                }
            } 
            model.updateSelectedInitializerByAlias(property, 
                    option);
        }
        // Timer Period Value
        else if (property.equals(TMR_PERIOD_VALUE_CHANGED)) {
            // Accepts hex with an "0x" prefix or plain decimal, for example "0x1F4" gives 500, and
            // stores the decimal form.
            String periodValue;
            if(ve.getValue().toString().contains("0x"))
            {
                 periodValue = Long.toString(Long.parseLong(ve.getValue().toString().substring(2),16));
            } else {
                 periodValue = ve.getValue().toString();
            }
            // A non-numeric value makes parseLong throw; no range check against
            // MAX_PERIOD_VALUE_16B is done here.
            Long calculatedValue = Long.parseLong(periodValue);
            selectedInitializer.setOptionByAlias(ADC_TIMER_TRIGGER, Long.toString(calculatedValue));
            timerPeriodValue = Long.toString(calculatedValue);

            displayCurrentInitializerSettings();
        }
        // COUNTER Value 
        else if (property.equals(COUNTER_VALUE_CHANGED)) {
            // Parsing first makes a non-numeric count throw before the initializer or the global
            // setting changes.
            int countValue;
            countValue = Integer.parseInt(ve.getValue().toString());
            selectedInitializer.setOptionByAlias(ACCUMULATION_COUNTER, ve.getValue().toString());
            model.setGlobalSetting("acccounter", Integer.toString(countValue));
            displayCurrentInitializerSettings();
        } 
        else {
            model.updateSelectedInitializerByAlias(property, option);
        }
    }

    /**
     * Checks a new sample list size against the 32 limit, clamps it if needed, resizes the table
     * registers to the sum of enabled sizes and relabels each table row with its sample list name.
     */
    private void sampleListSizeSetting(ViewerEvent ve) {
        String property = ve.getProperty();
        String option = ve.getValue().toString();

        Initializer selectedInitializer = model.getSelectedInitializer();
        
        int currentSizeSum = 0;
        boolean tableUpdated = false;
        String setValue;              
        setValue = ve.getValue().toString();
          
        // Reads every list from the initializer; the changed list still holds its old size, so the
        // new size comes from the event value.
        updateSampleLists();
        
        int newSlSize = 0;
        // The new size counts only if its list is enabled; the other enabled lists give the
        // current sum.
        for(SampleListData s : sampleLists)
        {
            if(property.equals(s.getSizeOption()))
            {
                if(s.isEnabled())
                    newSlSize = Integer.parseInt(setValue);
            } else
            {
                if(s.isEnabled())
                    currentSizeSum += s.getSize();
            }
        }
                
        int slSizeSum = currentSizeSum + newSlSize;

        // For example, other lists summing 20 with a new size of 16 gives 36, so the new size
        // becomes 16 - 4 = 12 and the sum becomes 32.
        if (slSizeSum > SLSIZE_LIMIT) {
            JFrame frame = new JFrame();
            JOptionPane.showMessageDialog(frame, "Sample List Size selected is not valid. The total sample list size across all sample lists cannot be more than 32");
            newSlSize = newSlSize - (slSizeSum - SLSIZE_LIMIT);
            selectedInitializer.setOptionByAlias(ve.getProperty(), Integer.toString(newSlSize));
            slSizeSum = SLSIZE_LIMIT;
            option = Integer.toString(newSlSize);
        }
        // Reads the lists again so a clamped size, already written to the initializer, is picked
        // up.
        updateSampleLists();
        // Table registers grow or shrink to match slSizeSum; with no table registers and a zero
        // sum neither branch runs.
        if (slSizeSum > model.getNumberOfTableRegisters()) {
            tableUpdated = true;
            addTableReg(slSizeSum - model.getNumberOfTableRegisters());
        } else if(model.getNumberOfTableRegisters() > 0 && slSizeSum >= 0) {
            tableUpdated = true;
            removeTableReg(model.getNumberOfTableRegisters() - slSizeSum);
        }

        int tableCount = 0;
        for(SampleListData s : sampleLists)
        {
            // Rows are labeled in list order; the changed list uses newSlSize because the
            // initializer may still hold its old size.
            tableCount = setSampleListNameinTable(tableCount, newSlSize, property.equals(s.getSizeOption()), s);
        }
        
        if (tableUpdated) {
            model.tableUpdated();
        }
        
        // Stores the possibly clamped size last.
        model.updateSelectedInitializerByAlias(property, option);

    }

    /**
     * Enabling a sample list is checked against the 32 limit using the list's current size;
     * afterwards the table registers are resized to the sum of enabled sample list sizes.
     */
    private void sampleListEnableSetting(ViewerEvent ve) {
        String property = ve.getProperty();
        String option = ve.getValue().toString();

        Initializer selectedInitializer = model.getSelectedInitializer();
        int slSize = 0;
        String value = "0";
        removeAlert(ALERT_SIZE_ID);
        
        // Takes the size of the list this enable option belongs to, as read at the last
        // updateSampleLists call.
        SampleListData sampleList = null;
        for(SampleListData s : sampleLists)
        {
            if(property.equals(s.getEnableOption()))
            {
                value = Integer.toString(s.getSize());
                sampleList = s;
            }
        }
        
        slSize = Integer.parseInt(value);

        // Disabling needs no limit check; the resize below drops that list's rows.
        if (option.equals("disabled")) 
        {
            if (model.getNumberOfTableRegisters() <= SLSIZE_LIMIT) 
            {
            }
        } else if((property.equals(SL0_ENABLE) && model.getNumberOfTableRegisters() - slSize == 0) || (model.getNumberOfTableRegisters() >= SLSIZE_LIMIT)) 
        {
            // In this branch an enable that would push the table past 32 is reverted to disabled
            // and an alert is reported.
            if ((model.getNumberOfTableRegisters() + slSize) > SLSIZE_LIMIT) {
                reportAlert(ALERT_SIZE_ID, ALERT_SIZE_MESSAGE);
                JFrame frame = new JFrame();
                JOptionPane.showMessageDialog(frame, "Enabling Sample List exceeds the total Sample List limit(32). Reduce other Samplelist Size");
                selectedInitializer.setOptionByAlias(property, "disabled");
                option = "disabled";
            }
        } else if ((model.getNumberOfTableRegisters() + slSize) > SLSIZE_LIMIT) {
            // Otherwise the list's size is clamped to the room left, for example 28 table
            // registers and size 8 give size 4.
            slSize = SLSIZE_LIMIT - model.getNumberOfTableRegisters();
            if(sampleList!=null)
            {                
                selectedInitializer.setOptionByAlias(sampleList.getSizeOption(), Integer.toString(slSize));
            }
        }

        // Stores the enable choice before the lists are re-read, so the sum below includes it.
        model.updateSelectedInitializerByAlias(property, option);

        updateSampleLists();

        int slSizeSum = 0;
        for(SampleListData s : sampleLists)
        {
            if(s.isEnabled())
                slSizeSum += s.getSize();
        }
        // Unlike sampleListSizeSetting, removeTableReg is also called when no registers exist,
        // with a count of zero or less, in which case its loop does nothing.
        if (slSizeSum > model.getNumberOfTableRegisters()) {
            addTableReg(slSizeSum - model.getNumberOfTableRegisters());
        } else {
            removeTableReg(model.getNumberOfTableRegisters() - slSizeSum);
        }
        // All enabled lists are relabeled with their stored sizes, since no size changed in this
        // event.
        int tableCount = 0;
        for(SampleListData s : sampleLists)
        {
            tableCount = setSampleListNameinTable(tableCount, 0, false, s);
        }
        model.tableUpdated();

    }

    /**
     * Adds slSize table rows numbered from the current count, for example two rows after four give
     * "ADTBL4" and "ADTBL5".
     */
    private void addTableReg(int slSize) {
        Iterator registerIterator = super.getModuleData().getRegistersIterator();
        int i = model.getNumberOfTableRegisters();

        // One row is added for each module register whose name contains "ADTBL", so the number of
        // such registers caps how many rows can be added.
        while (registerIterator.hasNext() && slSize > 0) {
            Register next = (Register) registerIterator.next();
            if (next.getName().contains("ADTBL")) {
                model.addTableRegister(next.getName().substring(0, 5) + i,null);
                slSize--;
                i++;
            }
        }
    }

    /**
     * Drops rows from the end; a row with bound pins first releases them and has ADCH reset to AN0
     * and DIFF to disabled in the selected initializer.
     */
    private void removeTableReg(int slSize) {
        Initializer selectedInitializer = model.getSelectedInitializer();
        while (slSize > 0) {
            if(model.getChannelPinStatus(model.getNumberOfTableRegisters() - 1))
            {
                PCGManager.getManager().releasePin(model.getChannelPin1(model.getNumberOfTableRegisters() - 1));
                PCGManager.getManager().releasePin(model.getChannelPin2(model.getNumberOfTableRegisters() - 1));
                model.setChannelPinStatus(model.getNumberOfTableRegisters() - 1, false);
                selectedInitializer.getRegisterByAlias("ADTBL"+Integer.toString(model.getNumberOfTableRegisters() - 1)).setOption("ADCH","AN0");
                selectedInitializer.getRegisterByAlias("ADTBL"+Integer.toString(model.getNumberOfTableRegisters() - 1)).setOption("DIFF","disabled");
            }
            // Removal always takes the current last index, which shrinks after each pass.
            model.removeTableRegister(model.getNumberOfTableRegisters() - 1);
            slSize--;
        }
    }

    @Override
    public void moduleChanged(ModuleEvent me) {
       
    }

    /**
     * Inner class, so update reads the enclosing mode's model.
     */
    public class SampleListData
    {

        private String name = "";
        private int size = 0;
        private boolean isEnabled =  false;
        private final String enableOption;
        private final String sizeOption;
        /**
         * The currentSize argument is not stored; size starts from newSize.
         */
        SampleListData(String name, int newSize, int currentSize, boolean isEnabled, String sizeOption, String enableOption)
        {
            this.name = name;
            this.isEnabled = isEnabled;
            this.size = newSize;
            this.sizeOption = sizeOption;
            this.enableOption = enableOption;
        }
        
        public void enable()
        {
            isEnabled = true;
        }
        
        /**
         * Disabling also zeroes the size.
         */
        public void disable()
        {
            size = 0;
            isEnabled = false;
        }
        
        public void setSize(int size)
        {
           this.size = size;
        }
        /**
         * Reloads size and enable state from the selected initializer; the size option must be
         * numeric, or Integer.valueOf throws.
         */
        public void update()
        {
            size = Integer.valueOf(model.getSelectedInitializer().getOptionByAlias(sizeOption));            
            // Matching ignores case, so any capitalization of "enabled" counts as enabled.
            isEnabled = model.getSelectedInitializer().getOptionByAlias(enableOption).equalsIgnoreCase("enabled");
        }

        public boolean isEnabled() {
            return isEnabled;
        }

        public int getSize() {
            return size;
        }

        public String getSizeOption() {
            return sizeOption;
        }

        private Object getEnableOption() {
            return enableOption;
        }
        private String getName() {
            return name;
        }
        
    }
    
    /**
     * Labels consecutive rows from tableCount with the list name: newSlSize rows when both
     * new-size arguments are positive, else currentSlSizeNum rows; returns the next unlabeled row.
     */
    private int setSampleListNameinTable(int tableCount, int newSLSizeNum, int newSlSize, int currentSlSizeNum, String sampleListName) {
        int finalCount;
        if (newSlSize > 0 && newSLSizeNum > 0) {
            finalCount = newSlSize;
        } else
        {
            finalCount = currentSlSizeNum;
        }
        for (int iter = 0; iter < finalCount; iter++) 
        {
            model.setSampleListName(tableCount, sampleListName);
            tableCount++;
        }
        return tableCount;
    }
    
    /**
     * Run before any size sum so each entry reflects the selected initializer.
     */
    private void updateSampleLists()
    {
        for(SampleListData s : sampleLists)
        {
            s.update();
        }
    }

    /**
     * Labels rows from tableCount with the list's name, using newSlSize when updateToNew is set,
     * the stored size when enabled, and no rows otherwise; returns the next free row index.
     */
    private int setSampleListNameinTable(int tableCount, int newSlSize, boolean updateToNew, SampleListData s) {
        int finalCount = 0;
        if (updateToNew) 
            finalCount = newSlSize;
        else if(s.isEnabled())
            finalCount = s.getSize();
        
        // A count of zero or less labels nothing and returns tableCount unchanged.
        for (int iter = 0; iter < finalCount; iter++) {
            model.setSampleListName(tableCount, s.getName());
            tableCount++;
        }
        return tableCount;
    }

}
