package com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui.panels;

import com.microchip.mplab.modules.mcc.common.formatter.ClockFormatter;
import com.microchip.mplab.modules.mcc.common.ui.ComponentTitledBorder;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.systemconfiguration.SystemModuleModel;
import com.microchip.mplab.modules.pcg.core.utils.Pair;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16ClockInterface;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemEvent;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemListner;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemPanelInterface;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui.EntryFormatEvent;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui.EntryFormatListener;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui.clock.ClockEntryFormat;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;
import javax.swing.text.PlainDocument;

public class MCU16_clk_sibv10 extends JPanel implements MCU16ClockInterface, MCU16SystemPanelInterface, EntryFormatListener {

	/*clkSFRNames*/
	//osc sfr 
	private static final String REG_OSCCON_ALIAS = "OSCCON";
	//osc sfr settings
	private static final String SET_OSCCON_SOSCEN_ALIAS = "SOSCEN";

	//clk sfr
	private static final String REG_CLKDIV_ALIAS = "CLKDIV";
	//clk sfr settings
	private static final String SET_CLKDIV_PLLEN_ALIAS = "PLLEN";
	private static final String SET_CLKDIV_RCDIV_ALIAS = "RCDIV";
	private static final String SET_CLKDIV_CPDIV_ALIAS = "CPDIV";

	//osctun sfr
	private static final String REG_OSCTUN_ALIAS = "OSCTUN";
	//osctun sfr settings
	private static final String SET_OSCTUN_STEN_ALIAS = "STEN";
	private static final String SET_OSCTUN_STSRC_ALIAS = "STSRC";
	private static final String OPT_OSCTUN_STSRC_USB = "USB";
	private static final String OPT_OSCTUN_STSRC_SOSC = "SOSC";
        
	private static final String CFG_BIT_SETTING_ON = "ON";
	private static final String CFG_BIT_SETTING_OFF = "OFF";

	/*clkConfigBitNames*/
	private static final String CFG_BIT_OSCIOFCN = "OSCIOFCN";
	private static final String CFG_BIT_FCKSM = "FCKSM";
	private static final String CFG_BIT_POSCMD = "POSCMD";
	private static final String CFG_BIT_FNOSC = "FNOSC";
	
        private static final String CFG_BIT_PLLDIV = "PLLDIV";
	private static final String CFG_BIT_PLLSS = "PLLSS";
	/*configBitNames*/

	/*clkConfigBitSettings*/
	private static final String CFG_BIT_SETTING_CSDCMD = "CSDCMD";
	private static final String CFG_BIT_SETTING_CSECMD = "CSECMD";
	private static final String CFG_BIT_SETTING_CSECME = "CSECME";

	private static final String CFG_BIT_SETTING_NONE = "NONE";
	private static final String CFG_BIT_SETTING_XT = "XT";
	private static final String CFG_BIT_SETTING_HS = "HS";
	private static final String CFG_BIT_SETTING_EC = "EC";

	private static final String CFG_BIT_SETTING_FRCDIV = "FRCDIV";
	private static final String CFG_BIT_SETTING_LPRC = "LPRC";
	private static final String CFG_BIT_SETTING_SOSC = "SOSC";
	private static final String CFG_BIT_SETTING_PRIPLL = "PRIPLL";
	private static final String CFG_BIT_SETTING_PRI = "PRI";
	private static final String CFG_BIT_SETTING_FRCPLL = "FRCPLL";
	private static final String CFG_BIT_SETTING_FRC = "FRC";

	private static final String CFG_BIT_SETTING_PLL_FRC = "PLL_FRC";
	private static final String CFG_BIT_SETTING_PLL_PRI = "PLL_PRI";

	/*configBitSettings*/
	private static String CFG_BIT_SETTING_DISABLE = "DIS";

	/**
	 * PLL prescalar mapping
	 */
	private static HashMap<String, String> mapPllPreScalerComboToSettings;
	private static HashMap<String, String> mapPllPreScalerSettingToCombo;
	private static List<String> lstPllPreScalerModel;

	private static final int LPRC_31kHz = 31000;

	private static final String SOSC_ENABLED = "1;";
	private static final String SOSC_DISABLED = "0;";
	private static final String SOSC_SETTING = "soscEnable";

	private static final String RES_USB_FREQ_TOOLTIP = "Non-standard USB frequency. Valid USB Frequency is 48 MHz to use USB module.";

	//auto tuning mode combo options
	public static final String sAutoTuningDisable = "Disable";
	public static final String sAutoTuningUsb = "Use USB Host Clock reference";
	public static final String sAutoTuningSosc = "Use Secondary Oscillator 32.768KHz reference";

	/**
	 * list of selectable primary / external oscillator frequencies
	 */
	List<Integer> lstMultiFrequency = new ArrayList<>(Arrays.asList(
			// 4MHz and 8MHz
			4000000,8000000,
			// 12MHz
			12000000,
			// 16MHz
			16000000,
			// 20MHz
			20000000,
			// 24MHz
			24000000,
			// 32MHz
			32000000,
			// 48MHz
			48000000
	));

	public static final int iPllUsbFixedDivider = 2;
	public static final int iPllMultiplier = 24;
	public static final int iPllCpuFixedDivider = 3;
	public static int iUsbFrequency = 48000000;
	public static int iPllMultiplierXMinVal = 0;
	public static int iPllMultiplierMaxVal = 32000000;
	public static int iPllMinInputVal = 1970000;
	public static int iPllMaxInputVal = 4040000;

	/**
	 * number of Hz in one MHz
	 */
	private final Integer MHZ_MULTIPLIER = 1000000;
	/**
	 * taken from resources file to populate properties
	 * specifies minimum freq to check for PLL requirement
	 */
	private String ecMinStr;
	private static Integer ecMin;

	private void getProperties(SystemModuleModel module){
		ModuleData moduleData = module.getModuleData("internal oscillator");
		if(!moduleData.containsProperty("USB_PRESENT")){
			lblUsbClock.setVisible(false);
			lblUsbClockHz.setVisible(false);
			txtUsbClockFreq.setVisible(false);

			txtCpuDivisorFreq.setVisible(false);
			lblCpuDivisorFreqHz.setVisible(false);
			cmbCpuDivisor.setVisible(false);
			lblCpuDivisor.setVisible(false);
		}
		ecMinStr = moduleData.getProperty("general", "EC_PLL_MIN").getValue();
		// EC_PLL_MIN is read in MHz and scaled to Hz. For example "2.5" becomes 2,500,000. It is
		// static, so every panel instance shares the last loaded device value.
		ecMin = (int) (Double.valueOf(ecMinStr) * MHZ_MULTIPLIER);
	}

	/**
	 * Enum for classifying different RCDIV settings
	 */
	private enum RCDIVSettings {
		FRC_1_1("FRC/1","1:1"),
		FRC_1_2("FRC/2","1:2"),
		FRC_1_4("FRC/4","1:4"),
		FRC_1_8("FRC/8","1:8"),
		FRC_1_16("FRC/16","1:16"),
		FRC_1_32("FRC/32","1:32"),
		FRC_1_64("FRC/64","1:64"),
		FRC_1_256("FRC/256","1:256");

		/**
		 * Name of the setting in the XML
		 */
		private String xmlName;

		private String comboName;

		private RCDIVSettings(String xml, String combo){
			xmlName = xml;
			comboName = combo;
		}

		public String getComboItemName(){
			return comboName;
		}

		public static RCDIVSettings getSettingFromXML(String xml){
			for(RCDIVSettings setting : values()){
				if(setting.xmlName.equals(xml))
					return setting;
			}
			throw new IllegalArgumentException("Unkownn setting");
		}
	}

	/**
	 * Enum for various configuration options
	 * handling of cases if UI elements or selectable values change, modify this enum
	 */
	private enum SelectedSource {
		/**
		 * Index order must match cmbClockSource item order, because getSelectedSource maps the
		 * combo index to the enum.
		 */
		FRC(0, 31250, 8000000, "FRC Oscillator (8 MHz)"),
		PRIMARY_OSCILLATOR(1, 3500000, 32000000, "Primary Oscillator (3.5 MHz - 32 MHz)"),
                EXTERNAL_CLOCK(2, 0, 48000000, "External Clock (0 - 48 MHz)"),
		/**
		 * Min equals max, so only exactly 31,000 Hz is in range.
		 */
		LPRC_31k(3, LPRC_31kHz, LPRC_31kHz, "LPRC Oscillator (31 kHz)"),
		SECONDARY_OCILLATOR(4,LPRC_31kHz,33000, "Secondary Oscillator (31-33 kHz)"),
		DEFAULT(-1,-1,-1,"");
		/**
		 * Selected index of the combo box
		 */
		private int selectedIdx;

		/**
		 * Minimum frequency in Hz for the selected source
		 */
		private int minFreq;

		/**
		 * Maximum frequency in Hz for the selected source
		 */
		private int maxFreq;

		/**
		 * Name of clock source to be displayed in the combo box
		 */
		private String sDispName;

		private SelectedSource(int idx, int min, int max, String name){
			selectedIdx = idx;
			minFreq = min;
			maxFreq = max;
			sDispName = name;
		}

		int getIdx(){ return selectedIdx; }
		int getMin(){ return minFreq; }
		int getMax(){ return maxFreq; }
		String getDisplayName(){ return sDispName; }

		boolean checkRange(int freq){
			return (freq >= minFreq && freq <= maxFreq);
		}

		/**
		 * Unknown indexes give DEFAULT, whose range is -1 to -1.
		 */
		static SelectedSource getSelectedSource(int idx){
			for(SelectedSource source : values()){
				if(source.getIdx() == idx)
					return source;
			}
			return DEFAULT;
		}
	}
	/**
	 * Listener list
	 */
	private EventListenerList eventList = null;

	private boolean useExternalClock = false;

	/**
	 * Current selection of clock source
	 */
	private SelectedSource currentSource = SelectedSource.DEFAULT;

	/**
	 * if secondary oscillator range is / is not valid
	 */
	private boolean secondaryOscValid = false;
	/**
	 * primary (main) oscillator frequencies,
	 * initial primeOscValue is 4MHz
	 */
	private int primaryOscValue = 4*MHZ_MULTIPLIER;

	/**
	 * Holds secondary oscillator frequency value in Hz
	 */
	private int secondaryOscValue = LPRC_31kHz;

	/**
	 * Holds the last primary / external oscillator value
	 */
	private int primexternalOscValue = 4*MHZ_MULTIPLIER;

	/**
	 * holds the current settings of different registers
	 */

	private String currPOSCMD ="";
	private String currFNOSC ="";
	private String currSTEN ="";
	private String currSTSRC ="";
	private String currPLLDIV ="";
	private String currPLLSS ="";

	/**
	 * Clock frequency of internal instruction clock
	 */
	private int  currFreq = 0;

	/**
	 * Input clock frequency
	 */
	private int  currInputFreq = 0;

	/**
	 * Class used to format entry from the sosc text field
	 */
	private ClockEntryFormat soscClockEntryFormat;


	/**
	 * Access to OSCCON register, which is common for multiple bit
	 */
	private Register oscconReg = null;

	private boolean bIgnoreEvent = false;
        
        /* true if the PLLDIV config bit offers PLLnX multiplier options */
	boolean bPllMultiplierOptionsAvailable = false;
        /* true if a multiplier option is selected in the PLL prescaler combo */
	boolean bPllMultiplierMode = false;

	/** Creates new form clk_sibv10 */
	public MCU16_clk_sibv10() {
		bIgnoreEvent = true;
		initComponents();

		//add a check box to the PLL
		chkEnablePll = new JCheckBox();
		chkEnablePll.setText("Enable PLL");
		chkEnablePll.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				chkEnablePllItemStateChanged(evt);
			}
		});
		ComponentTitledBorder rtccborder = new ComponentTitledBorder(chkEnablePll, lpnlPLL, BorderFactory.createEtchedBorder());
		lpnlPLL.setBorder(rtccborder);
		//default FRC postscaler 1:2
		cmbFrcPostScaler.setSelectedIndex(1);
		eventList = new EventListenerList();

		txtSecOscFreqInput.setText(ClockFormatter.IntToFreq(SelectedSource.SECONDARY_OCILLATOR.getMin()));
		txtSecOscFreqInput.setEnabled(chkUseSecOsc.isSelected());

		bIgnoreEvent=false;
	}

	/**
	 * Defines the name for labeling the tree node
	 *
	 * @return category tree name of node
	 */
	@Override
	public String getTreeNodeName() {
		return "Clock";
	}
	/**
	 * Populates initial settings of the clock UI. Must not fire events when changes
	 * are made to the panel, prevents incorrect values from overwriting correct values
	 * Also called by PCG to allow settings to be applied to the UI that is specific
	 * to the current module/device
	 *
	 * @param module     SystemBaseModel
	 */
	@Override
	public void initializeConfigurationSettings(SystemModuleModel module) {
		// Events are suppressed during setup so partial state is not broadcast. getProperties must
		// run first, because it sets ecMin, which the PLL checks read, and updatePllPreScalerCombo
		// must run before the config bits are applied.
		bIgnoreEvent=true;
		getProperties(module);
		updatePllPreScalerCombo(module);
		initConfigSettings(module);
                
                
		checkSOSCFrequency();
		// false keeps configuration bits unchanged while the UI reflects the loaded settings.
		handleClockSourceEvent(false);
		initFrequencyInput();
		bIgnoreEvent=false;
	}

	/**
	 * Gets the System Configuration bits
	 *
	 * @return ArrayList of config bits
	 */
	@Override
	public ArrayList<String> getConfigBitList() {
		final ArrayList<String> configList = new ArrayList<>();

		configList.add(CFG_BIT_FCKSM);
		configList.add(CFG_BIT_OSCIOFCN);
		configList.add(CFG_BIT_POSCMD);
		configList.add(CFG_BIT_FNOSC);
		configList.add(CFG_BIT_PLLDIV);
		configList.add(CFG_BIT_PLLSS);
		return configList;
	}

	private void initFrequencyInput() {
		soscClockEntryFormat = new ClockEntryFormat();
		soscClockEntryFormat.addNumericEntryListener(this);

		PlainDocument soscDoc = (PlainDocument) txtSecOscFreqInput.getDocument();
		soscDoc.setDocumentFilter(soscClockEntryFormat);
	}

	/**
	 * Adds a listener for when actions of the panel change the system configuration
	 * @param l listener
	 */
	@Override
	public void addSystemListner(MCU16SystemListner l) {
		eventList.add(MCU16SystemListner.class, l);

	}

	/**
	 * Removes a listener for when actions of the panel change the system configuration
	 * @param l listener
	 */
	@Override
	public void removeSystemListner(MCU16SystemListner l) {
		eventList.remove(MCU16SystemListner.class, l);

	}

	/**
	 * Gets the names of the other modules whose settings can
	 * be configured through this panel
	 *
	 * @return arraylist of other modules that can be configured.
	 */
	@Override
	public ArrayList<String> getSupportedModuleNames() {
		ArrayList<String> nameList = new ArrayList<>();
		String name = "clk_sibv10";
		nameList.add(name);
		return nameList;
	}

	/**
	 * Gets the primary oscillator frequency in Hz
	 */
	@Override
	public int getPrimaryOscillator() {
		return primaryOscValue;
	}

	/**
	 * Gets the secondary oscillator frequency in Hz
	 */
	@Override
	public int getSecondayOscillator() {
		return secondaryOscValue;
	}

	/**
	 * Sets the primary oscillator frequency in Hz and updates the gui
	 */
	@Override
	public void setPrimaryOscillator(int osc) {
		bIgnoreEvent=true;
		primaryOscValue = osc;
		//since combo box will lose items, keep the last selected value so it can be recalled
		if(currentSource == SelectedSource.PRIMARY_OSCILLATOR || currentSource == SelectedSource.EXTERNAL_CLOCK){
			primexternalOscValue = osc;
		}

		ComboSelectNewFrequency(osc);

		// PLLDIV is reapplied because the new input frequency changes which prescaler options are
		// valid.
		setConfigBit(CFG_BIT_PLLDIV, currPLLDIV);

		//update the gui with new frequency
		handleClockSourceEvent(false);
		bIgnoreEvent=false;
	}

	/**
	 * Sets the secondary oscillator frequency in Hz and updates the gui
	 */
	@Override
	public void setSecondayOscillator(int osc) {
		bIgnoreEvent=true;

		secondaryOscValue = osc;
		txtSecOscFreqInput.setText(ClockFormatter.IntToFreq(secondaryOscValue));
		txtSecOscFreqInput.setEnabled(chkUseSecOsc.isSelected());

		//update gui if sosc is being used
		if(currentSource == SelectedSource.SECONDARY_OCILLATOR)
			handleClockSourceEvent(false);
		updateAutoTuningCombo();
		//handle the selected combo item for auto tune mode
		if(OPT_OSCTUN_STSRC_SOSC.equals(currSTSRC))
			cmbAutoTuningMode.setSelectedItem(sAutoTuningSosc);
		else if(OPT_OSCTUN_STSRC_USB.equals(currSTSRC))
			cmbAutoTuningMode.setSelectedItem(sAutoTuningUsb);

		bIgnoreEvent=false;
	}

	/**
	 * Returns the list of SFR registers that may need to be initialized by the message list
	 *
	 * @return Array of registers that may need to be included in the initialization
	 * screen.
	 */
	@Override
	public Register[] getInitializerRegisters(ModuleData moduleData) {
		Register[] clkSFR = new Register[2];

		clkSFR[0] = moduleData.getRegisterByAlias(REG_CLKDIV_ALIAS);
		clkSFR[1] = moduleData.getRegisterByAlias(REG_OSCTUN_ALIAS);
		oscconReg = moduleData.getRegisterByAlias(REG_OSCCON_ALIAS);
		return clkSFR;
	}

	/**
	 * This function should be called after the initialization settings
	 * has been parsed, and can be used to update settings based upon
	 * whatever items in the Initializer were parsed.
	 *
	 * @param init the initializer
	 */
	@Override
	public void setInitializerSettings(Initializer init) {
		bIgnoreEvent=true;

		// An RCDIV value with no matching enum entry throws IllegalArgumentException.
		RCDIVSettings setting = RCDIVSettings.getSettingFromXML(init.getOptionByAlias(SET_CLKDIV_RCDIV_ALIAS));
		cmbFrcPostScaler.setSelectedItem(setting.getComboItemName());

		//cpu divisor only if the initializer has it
		if(init.containsSetting(SET_CLKDIV_CPDIV_ALIAS))
			cmbCpuDivisor.setSelectedItem(init.getOptionByAlias(SET_CLKDIV_CPDIV_ALIAS));

		// The additional setting holds the whole assignment string; presence of the enabled suffix
		// "1;" marks SOSC as on.
		if((init.getAdditionalSettingOption(SOSC_SETTING) != null) && (init.getAdditionalSettingOption(SOSC_SETTING).contains(SOSC_ENABLED))) {
			chkUseSecOsc.setSelected(true);
		}
		else {
			chkUseSecOsc.setSelected(false);
		}

		currSTEN = init.getOptionByAlias(SET_OSCTUN_STEN_ALIAS);
		currSTSRC = init.getOptionByAlias(SET_OSCTUN_STSRC_ALIAS);

		bIgnoreEvent=false;
	}

	@Override
	public void numberEntryEventAction(EntryFormatEvent evt) {
		if(bIgnoreEvent)
			return;

		checkSOSCFrequency();
		updateAutoTuningCombo();
		setREGOSCTUN();
		Object src = evt.getSource();
		int msgFreq = evt.getInteger();
		// Non-positive values mean the entry could not be parsed. Nothing is rewritten, but the
		// checks above have already run.
		if(msgFreq > 0){
			//check and update secondary osc frequency if it needs correcting
			String freqStr = txtSecOscFreqInput.getText();
			String formatFreq = ClockFormatter.IntToFreq(msgFreq);
			if (!freqStr.equals(formatFreq)) {
				txtSecOscFreqInput.setText(formatFreq);
			}
			// The primary combo is only refreshed from SOSC input when SOSC is the active source.
			if(currentSource == SelectedSource.SECONDARY_OCILLATOR && src.equals(soscClockEntryFormat)){
				ComboSelectNewFrequency(ClockFormatter.FreqToInt(txtSecOscFreqInput.getText()));
			}
		}
	}

	/**
	 * return the selected input frequency to the chip
	 * @param check if the value chould be chacked against range criteria
	 * @return
	 * if check is true and value lies within given range, returns expected value in Hz
	 * if check is true and value is outofrange, return -1
	 * if check is false, returns actual value in Hz
	 */
	private int getInputFrequency(boolean check){
		int iFreq = 0;
		switch (currentSource) {
			case EXTERNAL_CLOCK:
			case PRIMARY_OSCILLATOR:
			case FRC:
			case LPRC_31k:
				iFreq =  ClockFormatter.FreqToInt(cmbPrimOscValue.getSelectedItem().toString());
				break;
			case SECONDARY_OCILLATOR:
				iFreq = ClockFormatter.FreqToInt(txtSecOscFreqInput.getText());
				break;
			default:
				iFreq = -1;
		}
		//check range if asked
		if(check && (iFreq < currentSource.getMin() || iFreq > currentSource.getMax()))
			iFreq = -1;
		return iFreq;
	}

	/**
	 * get the secondary oscillator frequency
	 * @return frequency in Hz if it is valid else -1
	 */
	private int getSOSCFrequency(){
		int freq = ClockFormatter.FreqToInt(txtSecOscFreqInput.getText());

		if(!SelectedSource.SECONDARY_OCILLATOR.checkRange(freq)) {
			freq = -1;
		}
		return freq;
	}

	/**
	 * checks the given SOSC frequency and marks it invalid if out of range
	 * */
	private void checkSOSCFrequency(){
		int freq = getSOSCFrequency();
		//check if sosc freq is valid
		if(freq < 0){
			lblSoscFreqHz.setForeground(Color.red);
			lblSoscFreqHz.setFont(lblSoscFreqHz.getFont().deriveFont(Font.BOLD));
			secondaryOscValid = false;
		}else{
			lblSoscFreqHz.setForeground(Color.black);
			lblSoscFreqHz.setFont(lblSoscFreqHz.getFont().deriveFont(Font.PLAIN));
			secondaryOscValid = true;
		}
		//notify other nodes of the changed value
		if(secondaryOscValid && chkUseSecOsc.isSelected() && secondaryOscValue != freq){
			fireSystemEvent(MCU16SystemEvent.Action.SOSC_CLOCK_SET, 
                        new Pair(ClockFormatter.IntToShortFreq(freq), ClockFormatter.IntToShortFreq(secondaryOscValue)));
			secondaryOscValue = freq;
		}
	}

	/**
	 * Broadcasts the current cpu frequency to other nodes
	 */
	@Override
	public void broadCastCPUFrequency() {
		// initialize with invalid old values
		currFreq = 0;
		currInputFreq = 0;
		calculateFrequencies();
	}

	/**
	 * Update the sfr registers
	 * @param freq is the system clock frequency in Hz
	 */
	private void updateRegisters(int freq){
            /* update instruction clock registers */
		if(currFreq != freq){
			fireSystemEvent(MCU16SystemEvent.Action.SYSTEM_CLOCK_SET, 
                        new Pair(ClockFormatter.IntToShortFreq(freq), ClockFormatter.IntToShortFreq(currFreq)));
			fireSystemEvent(MCU16SystemEvent.Action.INSTRUCTION_CLOCK_SET, 
                        new Pair(ClockFormatter.IntToShortFreq(freq/2), ClockFormatter.IntToShortFreq(currFreq/2)));
			currFreq = freq;
		}
                
		// Input-side events are resent only when the input changes. POSC is reported as 0 unless
		// the source is primary or external. FRC and LPRC are sent with identical old and new
		// values, since they are fixed.
		if( currInputFreq != getInputFrequency(false) ){
			int iPoscVal = 0;
			if ( currentSource == SelectedSource.EXTERNAL_CLOCK || currentSource == SelectedSource.PRIMARY_OSCILLATOR ) {
				iPoscVal =  getInputFrequency(false);
			}

			fireSystemEvent(MCU16SystemEvent.Action.POSC_CLOCK_SET, 
                        new Pair(ClockFormatter.IntToShortFreq(iPoscVal), ClockFormatter.IntToShortFreq(currInputFreq)));
			fireSystemEvent(MCU16SystemEvent.Action.FRC_CLOCK_SET,  
                        new Pair(ClockFormatter.IntToShortFreq(SelectedSource.FRC.getMax()), ClockFormatter.IntToShortFreq(SelectedSource.FRC.getMax())));
			fireSystemEvent(MCU16SystemEvent.Action.LPRC_CLOCK_SET, 
                        new Pair(ClockFormatter.IntToShortFreq(SelectedSource.LPRC_31k.getMax()), ClockFormatter.IntToShortFreq(SelectedSource.LPRC_31k.getMax())));
			//broadcast secondary clock if used
			if(secondaryOscValid && chkUseSecOsc.isSelected()){
				fireSystemEvent(MCU16SystemEvent.Action.SOSC_CLOCK_SET, 
                                new Pair(ClockFormatter.IntToShortFreq(secondaryOscValue), ClockFormatter.IntToShortFreq(secondaryOscValue)));
			}
			currInputFreq = getInputFrequency(false);
		}
	}

	/**
	 * Set Config bit field according to selected combo value
         POSC==Primary oscillator
         No primary oscillator
         External clock is used
         XT is crystal oscillator
         HS is High speed
	 */
	private void setCONFIG2POSCMD(){
		// The range check returns -1 for an out-of-range entry, so POSCMD keeps its last value
		// instead of following a bad frequency.
		int freq = getInputFrequency(true);

		//do not update if not valid freq
		if( freq < 0 )
			return;

		String setting = "";
		switch (currentSource) {
			case EXTERNAL_CLOCK:
				setting = CFG_BIT_SETTING_EC;
				break;
			case PRIMARY_OSCILLATOR:
				//xt <= 10mhz
				//hs > 10mhz
				if( freq > MHZ_MULTIPLIER * 10 )
					setting = CFG_BIT_SETTING_HS;
				else
					setting = CFG_BIT_SETTING_XT;
				break;
			default:
				setting = CFG_BIT_SETTING_NONE;
				break;
		}

		if(!currPOSCMD.equals(setting)){
			currPOSCMD = setting;
			fireSystemEvent(MCU16SystemEvent.Action.CFG_SET, new Pair(CFG_BIT_POSCMD, setting));
		}
	}

	/**
	 * Set Config bit field according to selected combo value
	 */
	private void setCONFIG2FNOSC(){
		String setting = "";

		switch (currentSource) {
			case EXTERNAL_CLOCK:
			case PRIMARY_OSCILLATOR:
				//no_oscillator, hs or xt is set separately in setCONFIG2POSCMD()
				if( chkEnablePll.isSelected() && chkEnablePll.isEnabled() ){
					setting = CFG_BIT_SETTING_PRIPLL;
				}
				else
					setting = CFG_BIT_SETTING_PRI;
				break;
			case FRC:
			// default sits before the LPRC and SOSC cases but is matched only by DEFAULT. The
			// break at the end of FRC keeps FRC out of those later cases.
			default:
				if( chkEnablePll.isSelected() && chkEnablePll.isEnabled() )
					setting = CFG_BIT_SETTING_FRCPLL;
				else{
					//FRC posted scalar
					if( cmbFrcPostScaler.getSelectedIndex() == 0 )
						setting = CFG_BIT_SETTING_FRC;
					else
						setting = CFG_BIT_SETTING_FRCDIV;
				}
				break;
			case LPRC_31k:
				setting = CFG_BIT_SETTING_LPRC;
				break;
			case SECONDARY_OCILLATOR:
				setting = CFG_BIT_SETTING_SOSC;
				break;
		}

		if(!currFNOSC.equals(setting)){
			currFNOSC = setting;
			fireSystemEvent(MCU16SystemEvent.Action.CFG_SET, new Pair(CFG_BIT_FNOSC, setting));
		}

	}

	void setCONFIG4PLLDIV(){

		String setting="";
                String sPllDivisor = "";
                if(cmbPllPreScaler.getSelectedItem() != null )
		    sPllDivisor = cmbPllPreScaler.getSelectedItem().toString();
		// Without a selection, an unchecked PLL or an unmapped item, the device-specific disable
		// name is written.
		if(cmbPllPreScaler.getSelectedItem() != null && chkEnablePll.isSelected() && mapPllPreScalerComboToSettings.containsKey(sPllDivisor))
			setting = mapPllPreScalerComboToSettings.get(sPllDivisor);
		else
			setting = CFG_BIT_SETTING_DISABLE;   
                
		//determining PLLSS
		if( bPllMultiplierOptionsAvailable && bPllMultiplierMode ) {
                    String sPllSSSetting;
                    if (currentSource == SelectedSource.FRC) {
                        sPllSSSetting = CFG_BIT_SETTING_PLL_FRC;
                    } else {
                        sPllSSSetting = CFG_BIT_SETTING_PLL_PRI;
                    }

                    if (!currPLLSS.equals(sPllSSSetting)) {
                        currPLLSS = sPllSSSetting;
                        fireSystemEvent(MCU16SystemEvent.Action.CFG_SET, new Pair(CFG_BIT_PLLSS, sPllSSSetting));
                    }
                
                }

        
		
		if(!currPLLDIV.equals(setting)){
			currPLLDIV = setting;
			fireSystemEvent(MCU16SystemEvent.Action.CFG_SET, new Pair(CFG_BIT_PLLDIV, setting));
		}
	}

	void setREGPLLEN(){

		// PLLEN follows the multiplier part of "n:m". 1 means divide mode, reported as disabled,
		// as is a PLL not ticked and enabled; anything else means enabled. This throws if the
		// combo is empty.
		String[] sArComboOption = cmbPllPreScaler.getSelectedItem().toString().split(":");
		int iMultiplier = Integer.parseInt(sArComboOption[0]);

		String setting;
		if(iMultiplier == 1 || !(chkEnablePll.isSelected() && chkEnablePll.isEnabled()))
			setting = "disabled" ;
		else
			setting = "enabled" ;

		fireSystemEvent(MCU16SystemEvent.Action.SFR_SET, new Pair(SET_CLKDIV_PLLEN_ALIAS, setting));
	}

	void setREGOSCTUN(){

		// Each branch writes STEN and STSRC only when they differ from the cached values, so
		// repeated calls send no duplicate events.
		if(sAutoTuningDisable.equals(cmbAutoTuningMode.getSelectedItem())){
			if(!currSTEN.equals("disabled")){
				fireSystemEvent(MCU16SystemEvent.Action.SFR_SET, new Pair(SET_OSCTUN_STEN_ALIAS, "disabled"));
				currSTEN = "disabled";
			}
		}
		else if(sAutoTuningUsb.equals(cmbAutoTuningMode.getSelectedItem())){
			if(!currSTEN.equals("enabled") || !currSTSRC.equals(OPT_OSCTUN_STSRC_USB)){
				fireSystemEvent(MCU16SystemEvent.Action.SFR_SET, new Pair(SET_OSCTUN_STEN_ALIAS, "enabled"));
				currSTEN = "enabled";
				fireSystemEvent(MCU16SystemEvent.Action.SFR_SET, new Pair(SET_OSCTUN_STSRC_ALIAS, OPT_OSCTUN_STSRC_USB));
				currSTSRC = OPT_OSCTUN_STSRC_USB;
			}
		}
		else if(sAutoTuningSosc.equals(cmbAutoTuningMode.getSelectedItem())){

			if(!currSTEN.equals("enabled") || !currSTSRC.equals(OPT_OSCTUN_STSRC_SOSC)){
				fireSystemEvent(MCU16SystemEvent.Action.SFR_SET, new Pair(SET_OSCTUN_STEN_ALIAS, "enabled"));
				currSTEN = "enabled";
				fireSystemEvent(MCU16SystemEvent.Action.SFR_SET, new Pair(SET_OSCTUN_STSRC_ALIAS, OPT_OSCTUN_STSRC_SOSC));
				currSTSRC = OPT_OSCTUN_STSRC_SOSC;
			}
		}
	}

	/**
	 * configbitFCKSM
	 * select clock switching and fail-safe monitoring features
	 */
	private void setCONFIG2FCKSM(){
		//no revelant settings
	}

	/**
	 * configbitOSCIOFCN
	 *
	 * */
	private void setCONFIG2OSCIOFCN(){
		//no revelant settings
	}

	private void setCONFIG3SOSCEL(){
		//no revelant settings
	}

	/**
	 * Set combo box value according to configuration bit stattings
	 * @param module
	 */
	private void initConfigSettings(SystemModuleModel module){
		bIgnoreEvent = true;
		String bitName;
		String selectedSetting;

		//configbitFCKSM
		bitName = module.getConfigurationBit(CFG_BIT_FCKSM).getName();
		selectedSetting = module.getConfigurationBit(CFG_BIT_FCKSM).getSelectedOptionName();
		setConfigBit(bitName, selectedSetting);

		//configbitOSCIOFNC
		bitName = module.getConfigurationBit(CFG_BIT_OSCIOFCN).getName();
		selectedSetting = module.getConfigurationBit(CFG_BIT_OSCIOFCN).getSelectedOptionName();
		setConfigBit(bitName, selectedSetting);

		//configbitPOSCMD
		bitName = module.getConfigurationBit(CFG_BIT_POSCMD).getName();
		selectedSetting = module.getConfigurationBit(CFG_BIT_POSCMD).getSelectedOptionName();
		setConfigBit(bitName, selectedSetting);
		currPOSCMD = selectedSetting;

		//configbitFNOSC
		bitName = module.getConfigurationBit(CFG_BIT_FNOSC).getName();
		selectedSetting = module.getConfigurationBit(CFG_BIT_FNOSC).getSelectedOptionName();
		setConfigBit(bitName, selectedSetting);
		currFNOSC = selectedSetting;
		//configbitPLLDIV
		bitName = module.getConfigurationBit(CFG_BIT_PLLDIV).getName();
		selectedSetting = module.getConfigurationBit(CFG_BIT_PLLDIV).getSelectedOptionName();
		setConfigBit(bitName, selectedSetting);
		currPLLDIV = selectedSetting;

	}

	/**
	 * Assists in setting the configuration bits by setting the
	 * appropriate values
	 * @param bitName corresponds to the name of the configuration bit
	 * @param selectedSetting corresponds to the setting of the bit
	 * */
	private void setConfigBit(String bitName, String selectedSetting){
		bIgnoreEvent = true;
		if(bitName.equals(CFG_BIT_FCKSM)){
			if(selectedSetting.equals(CFG_BIT_SETTING_CSDCMD)){
				chkClockSwitchingEn.setSelected(false);
				chkFailSafeMonitorEn.setSelected(false);
				chkFailSafeMonitorEn.setEnabled(false);
			}else if(selectedSetting.equals(CFG_BIT_SETTING_CSECMD)){
				chkClockSwitchingEn.setSelected(true);
				chkFailSafeMonitorEn.setSelected(false);
				chkFailSafeMonitorEn.setEnabled(true);
			}else if(selectedSetting.equals(CFG_BIT_SETTING_CSECME)){
				chkClockSwitchingEn.setSelected(true);
				chkFailSafeMonitorEn.setSelected(true);
				chkFailSafeMonitorEn.setEnabled(true);
			}
		}else if(bitName.equals(CFG_BIT_OSCIOFCN)){
			chkUseCLKO.setSelected(selectedSetting.equals(CFG_BIT_SETTING_OFF));
		}else if(bitName.equals(CFG_BIT_POSCMD)){
			useExternalClock = false;
			if(selectedSetting.equals(CFG_BIT_SETTING_NONE)){
			}else if(selectedSetting.equals(CFG_BIT_SETTING_EC)){
				//current source is handled in fnosc but make sure a change to this treats EC in the same way
				useExternalClock = true;
			}else if(selectedSetting.equals(CFG_BIT_SETTING_XT)){
			}else if(selectedSetting.equals(CFG_BIT_SETTING_HS)){
			}
		}else if(bitName.equals(CFG_BIT_FNOSC)){
			// FRC, FRCDIV and FRCPLL all map to the FRC source through the prefix. The same holds
			// for PRI and PRIPLL below.
			if(selectedSetting.startsWith("FRC")){
				currentSource = SelectedSource.FRC;
				cmbClockSource.setSelectedItem(currentSource.getDisplayName());

				if( selectedSetting.equals(CFG_BIT_SETTING_FRCPLL) )
					chkEnablePll.setSelected(true);
				else
					chkEnablePll.setSelected(false);
                                
			}else if(selectedSetting.startsWith("PRI")){
				// POSCMD must be applied before FNOSC for this to work; initConfigSettings keeps
				// that order.
				if(useExternalClock){
					currentSource = SelectedSource.EXTERNAL_CLOCK;
					cmbClockSource.setSelectedItem(currentSource.getDisplayName());
				}else{
					currentSource = SelectedSource.PRIMARY_OSCILLATOR;
					cmbClockSource.setSelectedItem(currentSource.getDisplayName());
				}
				if( selectedSetting.equals(CFG_BIT_SETTING_PRIPLL) )
					chkEnablePll.setSelected(true);
				else
					chkEnablePll.setSelected(false);
			}else if(selectedSetting.equals(CFG_BIT_SETTING_LPRC)){
				currentSource = SelectedSource.LPRC_31k;
				cmbClockSource.setSelectedItem(currentSource.getDisplayName());
				chkEnablePll.setSelected(false);
			}else if(selectedSetting.equals(CFG_BIT_SETTING_SOSC)){
   	                        currentSource = SelectedSource.SECONDARY_OCILLATOR;
				// The SOSC item is the fifth entry at index 4 and is added only when the combo
				// lacks it. The index must match SelectedSource.getIdx.
				if(cmbClockSource.getItemCount() < SelectedSource.SECONDARY_OCILLATOR.getIdx() + 1)
					cmbClockSource.addItem(currentSource.getDisplayName());
                                cmbClockSource.setSelectedItem(currentSource.getDisplayName());	
				chkUseSecOsc.setSelected(true);	
			}
		}
		else if(bitName.equals(CFG_BIT_PLLDIV)){
        
                        int iFreqIn = 0;
			// LPRC and SOSC leave the input at 0, which never passes the PLL check, so the
			// prescaler stays untouched.
			if(  currentSource == SelectedSource.PRIMARY_OSCILLATOR || currentSource == SelectedSource.EXTERNAL_CLOCK)
				iFreqIn = ClockFormatter.FreqToInt(cmbPrimOscValue.getSelectedItem().toString());
			else if(currentSource == SelectedSource.FRC)
				iFreqIn = ClockFormatter.FreqToInt(txtFrcPostScalerFreq.getText());


			if( chkEnablePll.isSelected() && checkForPllApplicability(iFreqIn) ){
				ComboUpdatePllDivisorOptions(iFreqIn);
				cmbPllPreScaler.setEnabled(true);

				bIgnoreEvent=true;
				if(mapPllPreScalerSettingToCombo.containsKey(selectedSetting))
					selectedSetting = mapPllPreScalerSettingToCombo.get(selectedSetting);
				else
					selectedSetting = "1:1";
				cmbPllPreScaler.setSelectedItem(selectedSetting);
				bIgnoreEvent=false;

			}
		}

		// This clears the flag unconditionally instead of restoring it. Callers that need
		// suppression afterwards set it again.
		bIgnoreEvent = false;
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {

		cmbClockSource = new JComboBox<>();
		jLabel1 = new JLabel();
		inputFrequencyLbl = new JLabel();
		cmbFrcPostScaler = new JComboBox<>();
		lblFrcPostScaler = new JLabel();
		txtCpuFreq = new JTextField();
		jLabel5 = new JLabel();
		txtFrcPostScalerFreq = new JTextField();
		lblFrcPostScalerHz = new JLabel();
		inputFrequencyLbl4 = new JLabel();
		txtFoscDiv2 = new JTextField();
		inputFrequencyLbl5 = new JLabel();
		jLabel6 = new JLabel();
		chkClockSwitchingEn = new JCheckBox();
		chkFailSafeMonitorEn = new JCheckBox();
		chkUseSecOsc = new JCheckBox();
		txtSecOscFreqInput = new JTextField();
		lblSoscFreqHz = new JLabel();
		lblAutoTuningMode = new JLabel();
		cmbAutoTuningMode = new JComboBox<>();
		txtUsbClockFreq = new JTextField();
		lblUsbClock = new JLabel();
		lblUsbClockHz = new JLabel();
		cmbPrimOscValue = new JComboBox<>();
		chkUseCLKO = new JCheckBox();
		lpnlPLL = new JPanel();
		cmbPllPreScaler = new JComboBox<>();
		lblPllPreScalerHz = new JLabel();
		txtPllPreScalerFreq = new JTextField();
		lblPllPreScaler = new JLabel();
		txtCpuDivisorFreq = new JTextField();
		lblCpuDivisorFreqHz = new JLabel();
		cmbCpuDivisor = new JComboBox<>();
		lblCpuDivisor = new JLabel();

		setBorder(BorderFactory.createTitledBorder("Clock"));

		cmbClockSource.setModel(new DefaultComboBoxModel<>(new String[] { "FRC Oscillator (8 MHz)", "Primary Oscillator (3.5 MHz - 32 MHz)", "External Clock (0 - 48 MHz)", "LPRC Oscillator (31 kHz)" }));
		cmbClockSource.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				cmbClockSourceItemStateChanged(evt);
			}
		});

		jLabel1.setText("Clock Source");

		inputFrequencyLbl.setHorizontalAlignment(SwingConstants.CENTER);

		inputFrequencyLbl.setText("Hz");

		cmbFrcPostScaler.setModel(new DefaultComboBoxModel<>(new String[] { "1:1", "1:2", "1:4", "1:8", "1:16", "1:32", "1:64", "1:256" }));
		cmbFrcPostScaler.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				cmbFrcPostScalerItemStateChanged(evt);
			}
		});

		lblFrcPostScaler.setText("FRC Postscaler");

		txtCpuFreq.setEditable(false);
		txtCpuFreq.setHorizontalAlignment(SwingConstants.RIGHT);
		txtCpuFreq.setText("0");

		jLabel5.setText("Fosc");

		txtFrcPostScalerFreq.setEditable(false);
		txtFrcPostScalerFreq.setHorizontalAlignment(SwingConstants.RIGHT);
		txtFrcPostScalerFreq.setText("8,000,000");

		lblFrcPostScalerHz.setHorizontalAlignment(SwingConstants.CENTER);
		lblFrcPostScalerHz.setText("Hz");

		inputFrequencyLbl4.setHorizontalAlignment(SwingConstants.CENTER);

		inputFrequencyLbl4.setText("Hz");

		txtFoscDiv2.setEditable(false);
		txtFoscDiv2.setHorizontalAlignment(SwingConstants.RIGHT);

		inputFrequencyLbl5.setHorizontalAlignment(SwingConstants.CENTER);

		inputFrequencyLbl5.setText("Hz");

		jLabel6.setText("Fosc/2");

		chkClockSwitchingEn.setText("Enable Clock Switching");
		chkClockSwitchingEn.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				chkClockSwitchingEnItemStateChanged(evt);
			}
		});

		chkFailSafeMonitorEn.setText("Enable Fail-Safe Monitor");
		chkFailSafeMonitorEn.setEnabled(false);
		chkFailSafeMonitorEn.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				chkFailSafeMonitorEnItemStateChanged(evt);
			}
		});

		chkUseSecOsc.setText("Use Seconday Oscillator (31,000 - 33,000 kHz)");
		chkUseSecOsc.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				chkUseSecOscItemStateChanged(evt);
			}
		});

		txtSecOscFreqInput.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSecOscFreqInput.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent evt) {
				clockEntryFocusLost(evt);
			}
		});

		lblSoscFreqHz.setHorizontalAlignment(SwingConstants.CENTER);

		lblSoscFreqHz.setText("Hz");

		lblAutoTuningMode.setText("Auto Tuning Mode");

		cmbAutoTuningMode.setModel(new DefaultComboBoxModel<>(new String[] { "Disable" }));
		cmbAutoTuningMode.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				cmbAutoTuningModeItemStateChanged(evt);
			}
		});

		txtUsbClockFreq.setEditable(false);
		txtUsbClockFreq.setHorizontalAlignment(SwingConstants.RIGHT);

		lblUsbClock.setText("USB Clock");
		lblUsbClock.setHorizontalTextPosition(SwingConstants.LEADING);

		lblUsbClockHz.setHorizontalAlignment(SwingConstants.CENTER);

		lblUsbClockHz.setText("Hz");

		cmbPrimOscValue.setModel(new DefaultComboBoxModel<>(new String[] { "4,000,000", "8,000,000", "12,000,000", "16,000,000", "20,000,000", "24,000,000", "32,000,000", "48,000,000" }));
		cmbPrimOscValue.setEnabled(false);
		cmbPrimOscValue.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				cmbPrimOscValueItemStateChanged(evt);
			}
		});
		cmbPrimOscValue.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent evt) {
				cmbPrimOscValueFocusLost(evt);
			}
		});
		cmbPrimOscValue.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				cmbPrimOscValueKeyPressed(evt);
			}
		});

		chkUseCLKO.setText("Use OSCO/CLKO as CLKO (Fosc/2)");
		chkUseCLKO.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				chkUseCLKOItemStateChanged(evt);
			}
		});

		lpnlPLL.setBorder(BorderFactory.createTitledBorder("PLL"));

		cmbPllPreScaler.setModel(new DefaultComboBoxModel<>(new String[] { "1:1", "1:2", "1:4", "1:8", "1:16", "1:32", "1:64", "1:256" }));
		cmbPllPreScaler.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				cmbPllPreScalerItemStateChanged(evt);
			}
		});

		lblPllPreScalerHz.setHorizontalAlignment(SwingConstants.CENTER);

		lblPllPreScalerHz.setText("Hz");

		txtPllPreScalerFreq.setEditable(false);
		txtPllPreScalerFreq.setHorizontalAlignment(SwingConstants.RIGHT);
		txtPllPreScalerFreq.setText("32,000,000");

		lblPllPreScaler.setText("PLL Prescaler");

		txtCpuDivisorFreq.setEditable(false);
		txtCpuDivisorFreq.setHorizontalAlignment(SwingConstants.RIGHT);
		txtCpuDivisorFreq.setText("32,000,000");

		lblCpuDivisorFreqHz.setHorizontalAlignment(SwingConstants.CENTER);

		lblCpuDivisorFreqHz.setText("Hz");

		cmbCpuDivisor.setModel(new DefaultComboBoxModel<>(new String[] { "1:1", "1:2", "1:4", "1:8" }));
		cmbCpuDivisor.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				cmbCpuDivisorItemStateChanged(evt);
			}
		});

		lblCpuDivisor.setText("CPU Divisor");

		GroupLayout lpnlPLLLayout = new GroupLayout(lpnlPLL);
		lpnlPLL.setLayout(lpnlPLLLayout);
		lpnlPLLLayout.setHorizontalGroup(
			lpnlPLLLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(lpnlPLLLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(lpnlPLLLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addComponent(txtCpuDivisorFreq, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
					.addComponent(txtPllPreScalerFreq, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(lpnlPLLLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addComponent(lblCpuDivisorFreqHz, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addComponent(lblPllPreScalerHz, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(lpnlPLLLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(lpnlPLLLayout.createSequentialGroup()
						.addComponent(cmbCpuDivisor, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(lblCpuDivisor))
					.addGroup(lpnlPLLLayout.createSequentialGroup()
						.addComponent(cmbPllPreScaler, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(lblPllPreScaler)))
				.addContainerGap(35, Short.MAX_VALUE))
		);
		lpnlPLLLayout.setVerticalGroup(
			lpnlPLLLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(lpnlPLLLayout.createSequentialGroup()
				.addGap(7, 7, 7)
				.addGroup(lpnlPLLLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(cmbPllPreScaler, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(lblPllPreScaler)
					.addComponent(txtPllPreScalerFreq, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(lblPllPreScalerHz))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(lpnlPLLLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(cmbCpuDivisor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(lblCpuDivisor)
					.addComponent(txtCpuDivisorFreq, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(lblCpuDivisorFreqHz))
				.addGap(10, 10, 10))
		);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addGap(62, 62, 62)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(chkUseCLKO)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
						.addGroup(layout.createSequentialGroup()
							.addComponent(txtUsbClockFreq, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(lblUsbClockHz, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(lblUsbClock))
						.addGroup(layout.createSequentialGroup()
							.addComponent(lblAutoTuningMode)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(cmbAutoTuningMode, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addComponent(chkClockSwitchingEn)
						.addGroup(layout.createSequentialGroup()
							.addGap(21, 21, 21)
							.addComponent(chkFailSafeMonitorEn))
						.addGroup(layout.createSequentialGroup()
							.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
									.addGap(1, 1, 1)
									.addComponent(cmbPrimOscValue, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
									.addComponent(inputFrequencyLbl, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
								.addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
									.addComponent(txtFrcPostScalerFreq, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
									.addComponent(lblFrcPostScalerHz, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(layout.createSequentialGroup()
									.addComponent(cmbFrcPostScaler, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
									.addComponent(lblFrcPostScaler))
								.addGroup(layout.createSequentialGroup()
									.addComponent(cmbClockSource, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
									.addComponent(jLabel1))))
						.addGroup(layout.createSequentialGroup()
							.addComponent(txtFoscDiv2, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(inputFrequencyLbl5, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(jLabel6))
						.addGroup(layout.createSequentialGroup()
							.addComponent(chkUseSecOsc)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(txtSecOscFreqInput, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(lblSoscFreqHz, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGroup(layout.createSequentialGroup()
							.addComponent(txtCpuFreq, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(inputFrequencyLbl4, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(jLabel5)))
					.addComponent(lpnlPLL, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap(62, Short.MAX_VALUE))
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addGap(30, 30, 30)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(inputFrequencyLbl)
					.addComponent(cmbClockSource, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabel1)
					.addComponent(cmbPrimOscValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(cmbFrcPostScaler, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(lblFrcPostScaler)
					.addComponent(txtFrcPostScalerFreq, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(lblFrcPostScalerHz))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(lpnlPLL, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(txtCpuFreq, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(inputFrequencyLbl4)
					.addComponent(jLabel5))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(txtFoscDiv2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabel6)
					.addComponent(inputFrequencyLbl5))
				.addGap(5, 5, 5)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(txtUsbClockFreq, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(lblUsbClock)
					.addComponent(lblUsbClockHz))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(chkUseCLKO)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(chkUseSecOsc)
					.addComponent(txtSecOscFreqInput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(lblSoscFreqHz))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(chkClockSwitchingEn)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(chkFailSafeMonitorEn)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(lblAutoTuningMode)
					.addComponent(cmbAutoTuningMode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addGap(22, 22, 22))
		);
	}

	private void chkClockSwitchingEnItemStateChanged(ItemEvent evt) {
		if(bIgnoreEvent)
			return;
		//this event is sometimes fired externally, check if it has come from gui before processing
		if( chkClockSwitchingEn.hasFocus() ){
			Pair<String, String> configState;
			if(evt.getStateChange() == ItemEvent.SELECTED){
				chkFailSafeMonitorEn.setEnabled(true);
				configState = new Pair(CFG_BIT_FCKSM, CFG_BIT_SETTING_CSECMD);
			}else{
				chkFailSafeMonitorEn.setEnabled(false);
				chkFailSafeMonitorEn.setSelected(false);
				configState = new Pair(CFG_BIT_FCKSM, CFG_BIT_SETTING_CSDCMD);
			}
			fireSystemEvent(MCU16SystemEvent.Action.CFG_SET, configState);
		}
		setCONFIG2FCKSM();
	}

	private void chkFailSafeMonitorEnItemStateChanged(ItemEvent evt) {
		if(bIgnoreEvent)
			return;
		//this event is sometimes fired externally, check if it has come from gui before processing
		if(chkFailSafeMonitorEn.hasFocus()){
			Pair<String, String> configState;
			if(evt.getStateChange() == ItemEvent.SELECTED)
				configState = new Pair(CFG_BIT_FCKSM, CFG_BIT_SETTING_CSECME);
			else{
				configState = new Pair(CFG_BIT_FCKSM, CFG_BIT_SETTING_CSECMD);
			}
			fireSystemEvent(MCU16SystemEvent.Action.CFG_SET, configState);
		}
		setCONFIG2FCKSM();
	}

	private void cmbFrcPostScalerItemStateChanged(ItemEvent evt) {
		if(bIgnoreEvent)
			return;
		// For FRC the primary combo holds only the fixed 8 MHz value, which
		// ComboSelectNewFrequency puts there, so it serves as the FRC input.
		int iFrcIn = ClockFormatter.FreqToInt(cmbPrimOscValue.getSelectedItem().toString());
		int iFrcOut = handleFRCPostScaler(iFrcIn);
		calculateFrequencies();

		//we need to get ratio
		fireSystemEvent(MCU16SystemEvent.Action.SFR_SET, new Pair(SET_CLKDIV_RCDIV_ALIAS,  String.format("FRC/%d",iFrcIn/iFrcOut)));

		setCONFIG2FNOSC();
		setCONFIG4PLLDIV();
	}

	private void chkUseSecOscItemStateChanged(ItemEvent evt) {
		if(bIgnoreEvent)
			return;
		calculateFrequencies();

		updateAutoTuningCombo();
		setREGOSCTUN();

		txtSecOscFreqInput.setEnabled(chkUseSecOsc.isSelected());
		if(chkUseSecOsc.hasFocus()){
			Pair<String, String> clockSetting;
			Pair<String, String> soscSetting;
			//setting to store control register to update field
			String soscSFR = oscconReg.getName()+"bits."+oscconReg.getSettingByAlias(SET_OSCCON_SOSCEN_ALIAS).getName()+" = ";
			//if checked, set, otherwise clear
			if(evt.getStateChange() == ItemEvent.SELECTED){
                            /*SOSC edit box,combo box and selection become enabled*/
                            if (cmbClockSource.getItemCount() < SelectedSource.SECONDARY_OCILLATOR.getIdx() + 1) {
                                cmbClockSource.addItem(SelectedSource.SECONDARY_OCILLATOR.getDisplayName());
                            }
                            txtSecOscFreqInput.setEditable(true);
                            txtSecOscFreqInput.setText(ClockFormatter.IntToFreq(secondaryOscValue));

                            /*new secondary freq, old value 0*/
                            clockSetting = new Pair(ClockFormatter.IntToShortFreq(secondaryOscValue),
                                    ClockFormatter.IntToShortFreq(0));
                            soscSetting = new Pair(SOSC_SETTING, soscSFR + SOSC_ENABLED);
			}else{
                            /*SOSC editbox, combobox and selection become disabled*/
                            if (cmbClockSource.getItemCount() == SelectedSource.SECONDARY_OCILLATOR.getIdx() + 1) {
                                cmbClockSource.removeItem(SelectedSource.SECONDARY_OCILLATOR.getDisplayName());
                            }
                                txtSecOscFreqInput.setEditable(false);
                                clockSetting = new Pair(ClockFormatter.IntToShortFreq(0),
                                        ClockFormatter.IntToShortFreq(secondaryOscValue));
                                soscSetting = new Pair(SOSC_SETTING, soscSFR+SOSC_DISABLED);
			}
			fireSystemEvent(MCU16SystemEvent.Action.SOSC_CLOCK_SET, clockSetting);
			fireSystemEvent(MCU16SystemEvent.Action.ADDITIONAL_SETTING, soscSetting);
		}

		txtSecOscFreqInput.setEnabled(chkUseSecOsc.isSelected());
		setCONFIG3SOSCEL();
	}

	private void clockEntryFocusLost(FocusEvent evt) {
		if(bIgnoreEvent)
			return;

		//revert value if invalid
		Object src = evt.getSource();
		// An invalid entry reverts to the last accepted value when the field loses focus.
		if(src.equals(txtSecOscFreqInput) && !secondaryOscValid){
			txtSecOscFreqInput.setText(ClockFormatter.IntToFreq(secondaryOscValue));
		}
	}

	private void cmbCpuDivisorItemStateChanged(ItemEvent evt) {
		if(bIgnoreEvent)
			return;
		int iFreqIn = ClockFormatter.FreqToInt(txtPllPreScalerFreq.getText());
		int iFreqOut = handlePllCpuDivisor(iFreqIn);
		dispFinalCpuFrequencies(iFreqOut);

		if(iFreqOut != 0)
			fireSystemEvent(MCU16SystemEvent.Action.SFR_SET, new Pair(SET_CLKDIV_CPDIV_ALIAS,  String.format("1:%d",iFreqIn/iFreqOut)));
	}

	private void cmbAutoTuningModeItemStateChanged(ItemEvent evt) {
		if(bIgnoreEvent)
			return;
		setREGOSCTUN();
	}

	private void cmbPrimOscValueFocusLost(FocusEvent evt) {
	}

	private void cmbPrimOscValueItemStateChanged(ItemEvent evt) {
		if(bIgnoreEvent)
			return;
		ComboSelectNewFrequency(ClockFormatter.FreqToInt(cmbPrimOscValue.getSelectedItem().toString()));
		calculateFrequencies();
		setCONFIG4PLLDIV();
	}

	private void cmbPrimOscValueKeyPressed(KeyEvent evt) {

	}

	private void cmbPllPreScalerItemStateChanged(ItemEvent evt) {
		if(bIgnoreEvent)
			return;
                int iFreqIn = 0;
                if(currentSource == SelectedSource.FRC )
			iFreqIn = ClockFormatter.FreqToInt(txtFrcPostScalerFreq.getText());
		else
			iFreqIn = ClockFormatter.FreqToInt(cmbPrimOscValue.getSelectedItem().toString());

		int iPllOutputFreq = handlePllPreScaler( iFreqIn );

		// Handle CPU Divisor if enabled
		if( bPllMultiplierMode ){
			cmbCpuDivisor.setEnabled(false);
			txtCpuDivisorFreq.setEnabled(false);
			txtCpuDivisorFreq.setText("");
			dispFinalCpuFrequencies(iPllOutputFreq);
			dispFinalUsbFrequencies(0);
		}
		else{
			cmbCpuDivisor.setEnabled(true);
			txtCpuDivisorFreq.setEnabled(true);
			txtCpuDivisorFreq.setText("");
			int iCpuFreq = handlePllCpuDivisor( iPllOutputFreq );
			dispFinalCpuFrequencies(iCpuFreq);
			// USB clock is the PLL output times 3/2, which undoes the fixed /3 and applies /2,
			// i.e. 96 MHz / 2. For example a 32,000,000 Hz PLL output gives 48,000,000 Hz, the
			// only value shown without a warning.
			dispFinalUsbFrequencies(iPllOutputFreq*3/2);
		}

		setCONFIG4PLLDIV();
		setREGPLLEN();
	}

	private void cmbClockSourceItemStateChanged(ItemEvent evt) {
		if(bIgnoreEvent)
			return;

		currentSource = SelectedSource.getSelectedSource(cmbClockSource.getSelectedIndex());
		handleClockSourceEvent(true);
	}

	private void chkUseCLKOItemStateChanged(ItemEvent evt) {
		//this event is sometimes fired externally, check if it has come from gui before processing
		if(chkUseCLKO.hasFocus()){
			Pair<String, String> configState;
			if(evt.getStateChange() == ItemEvent.SELECTED)
				configState = new Pair(CFG_BIT_OSCIOFCN, CFG_BIT_SETTING_OFF);
			else{
				configState = new Pair(CFG_BIT_OSCIOFCN, CFG_BIT_SETTING_ON);
			}
			fireSystemEvent(MCU16SystemEvent.Action.CFG_SET, configState);
		}
		setCONFIG2OSCIOFCN();
	}
	private void chkEnablePllItemStateChanged(ItemEvent evt) {
		if(bIgnoreEvent)
			return;

		int iFreq = 0;
		if( currentSource == SelectedSource.FRC )
			iFreq = ClockFormatter.FreqToInt(txtFrcPostScalerFreq.getText());
		else if( currentSource == SelectedSource.PRIMARY_OSCILLATOR || currentSource == SelectedSource.EXTERNAL_CLOCK)
			iFreq = ClockFormatter.FreqToInt(cmbPrimOscValue.getSelectedItem().toString());

		handlePllStages(iFreq);
		setREGPLLEN();
		setCONFIG2FNOSC();
		setCONFIG4PLLDIV();
	}

	private int handleFRCPostScaler(int iFreq){

		//change the postscaler values
		int divisor;
		// Index 7 is 1:256, which breaks the power-of-two pattern; indices 0 to 6 map to 1, 2, 4
		// ... 64 by shifting. This depends on the order of the cmbFrcPostScaler items.
		if( cmbFrcPostScaler.getSelectedIndex() == 7 )
			divisor = 256;
		else
			divisor = 1 << cmbFrcPostScaler.getSelectedIndex();

		int iFreqResult = iFreq / divisor;
		txtFrcPostScalerFreq.setText(ClockFormatter.IntToFreq(iFreqResult));
		return iFreqResult;
	}

	private void calculateFrequencies(){

		int ifreq = 0;

		//currently if sources other than FRC and POSC are selected then PLL is disabled and hence resetting PLL options
		updatePllGui(false);

		switch (currentSource) {
			case EXTERNAL_CLOCK:
			case PRIMARY_OSCILLATOR:
				ifreq = getInputFrequency(false);
				// When the PLL does not apply, its checkbox is deselected as well as disabled for
				// the primary/external source, so FNOSC falls back to PRI. The FRC branch below
				// leaves the selection as it was.
				if( true == checkForPllApplicability( ifreq ) ){
					// Primary Oscillator as Clock source
					lpnlPLL.setEnabled(true);
					chkEnablePll.setEnabled(true);
					cmbPllPreScaler.setEnabled(true);

					ComboUpdatePllDivisorOptions( ifreq );
					handlePllStages( ifreq );
				}
				else{
					lpnlPLL.setEnabled(false);
					chkEnablePll.setEnabled(false);
					chkEnablePll.setSelected(false);
					dispFinalCpuFrequencies(ifreq);
					dispFinalUsbFrequencies(0);
				}
				break;
			case FRC:
				ifreq = getInputFrequency(false);
				ifreq = handleFRCPostScaler(ifreq);

				if( true == checkForPllApplicability( ifreq ) )
				{
					// FRC as clock source
					lpnlPLL.setEnabled(true);
					chkEnablePll.setEnabled(true);
					cmbPllPreScaler.setEnabled(true);

					ComboUpdatePllDivisorOptions( ifreq );
					handlePllStages( ifreq );
				}
				else{
					lpnlPLL.setEnabled(false);
					chkEnablePll.setEnabled(false);
					dispFinalCpuFrequencies(ifreq);
					dispFinalUsbFrequencies(0);
				}
				break;
			case LPRC_31k:
				ifreq =   getInputFrequency(false);
				dispFinalCpuFrequencies(ifreq);
				dispFinalUsbFrequencies(0);
				break;
			case SECONDARY_OCILLATOR:
				// SOSC frequency is read from its text field because the primary combo is unused
				// for this source.
				ifreq = ClockFormatter.FreqToInt(txtSecOscFreqInput.getText());
				dispFinalCpuFrequencies(ifreq);
				dispFinalUsbFrequencies(0);
				break;
		}
	}

	/**
	 * Enable or Disable the PLL Prescalar
	 *  If Pll can not be used as an input source
	 *  the source is directly fed to the CPU
	 * @param bEnabled 	: "true" to set the PLL Prescalar enabled, otherwise
	 * 							  the PLL source will be directly fed to the CPU
	 * 				   	: "false" to disable PLL Prescalar
	 */
	private void updatePllGui(boolean bEnabled){
		if( bEnabled ){
			txtPllPreScalerFreq.setEnabled(true);
			cmbPllPreScaler.setEnabled(true);
			cmbCpuDivisor.setEnabled(true);
			txtCpuDivisorFreq.setEnabled(true);
		}
		else{
			txtPllPreScalerFreq.setText("");
			txtPllPreScalerFreq.setEnabled(false);
			cmbPllPreScaler.setEnabled(false);
			cmbCpuDivisor.setEnabled(false);
			txtCpuDivisorFreq.setText("");
			txtCpuDivisorFreq.setEnabled(false);
		}
	}

	private int handlePllStages(int ifreq){
		lpnlPLL.setEnabled(true);

		//if pll is selectable
		if(cmbPllPreScaler.getItemCount() > 0)
			chkEnablePll.setEnabled(true);
		else
			chkEnablePll.setEnabled(false);

		//pll options at input freq
		if( true == chkEnablePll.isSelected() ) {
			updatePllGui(true);

			int iPllOutputFreq = handlePllPreScaler(ifreq);

			// Handle CPU Divisor if enabled
			if( bPllMultiplierMode ){
				cmbCpuDivisor.setEnabled(false);
				txtCpuDivisorFreq.setEnabled(false);
				txtCpuDivisorFreq.setText("");
				dispFinalCpuFrequencies(iPllOutputFreq);
				dispFinalUsbFrequencies(0);
			} else {
				cmbCpuDivisor.setEnabled(true);
				txtCpuDivisorFreq.setEnabled(true);
				txtCpuDivisorFreq.setText("");
				ifreq = handlePllCpuDivisor(iPllOutputFreq);
				dispFinalCpuFrequencies(ifreq);
				// Same 3/2 USB derivation as in the prescaler handler. The CPU divisor is applied
				// to the CPU path only, never to USB.
				dispFinalUsbFrequencies(iPllOutputFreq*3/2);
			}
		}
		else{
			updatePllGui(false);
			dispFinalCpuFrequencies(ifreq);
			dispFinalUsbFrequencies(0);
		}

		// Returns the CPU frequency after any divisor in divide mode. In multiplier mode it
		// returns the unchanged input frequency.
		return ifreq;
	}

	/**
	 * Check whether PLL can be used as an input source for the supplied
	 * frequency
	 * @param inputfreq 	: frequency to be validated against source dependent
	 * 					  		  PLL input range
	 * @return "true" if pll can be used else "false"
	 */
	private boolean checkForPllApplicability(int inputfreq) {

		// FRC and external clock accept anything from ecMin up to 48,480,000 Hz. The second branch
		// only widens nothing unless multiplier options exist, because its range is a subset.
		// Primary oscillator accepts 4 to 8 MHz or 12 to 32 MHz. The 8 to 12 MHz gap rejects the
		// PLL.
		if( ( currentSource == SelectedSource.FRC || currentSource == SelectedSource.EXTERNAL_CLOCK) && ((inputfreq >= ecMin && inputfreq <= 48480000) ||
				(bPllMultiplierOptionsAvailable && inputfreq >= ecMin && inputfreq <= 8 * MHZ_MULTIPLIER)) )
			return true;
		else if( currentSource == SelectedSource.PRIMARY_OSCILLATOR && ((inputfreq >= 4 * MHZ_MULTIPLIER && inputfreq <= 8 * MHZ_MULTIPLIER) |
				(inputfreq >= 12 * MHZ_MULTIPLIER && inputfreq <= 32 * MHZ_MULTIPLIER)) )
			return true;
		else
			return false;
	}

	private int handlePllPreScaler(int iFreq){
		//change prescalar values
		String[] sArComboOption = cmbPllPreScaler.getSelectedItem().toString().split(":");
		int iMultiplier = Integer.parseInt(sArComboOption[0]);
		int iDivisor = Integer.parseInt(sArComboOption[1]);

		int iResultFreq = 0;
		if(iMultiplier != 1){
			//pll multiplier mode
			iResultFreq = iFreq * iMultiplier;
			bPllMultiplierMode = true;
		}
		else{
			// pll prescaler divide by mode
			iResultFreq = ( ( iFreq / iDivisor ) * iPllMultiplier ) / iPllCpuFixedDivider;
			bPllMultiplierMode = false;
		}

		if( iResultFreq > 0 ) {
			txtPllPreScalerFreq.setText(ClockFormatter.IntToFreq(iResultFreq));
			txtPllPreScalerFreq.setEnabled(true);
		}
		else {
			txtPllPreScalerFreq.setText("");
			txtPllPreScalerFreq.setEnabled(false);
		}

		return iResultFreq;
	}

	private int handlePllCpuDivisor(int iFreq){
		int iResultFreq;

		//change pll->CPU divisors
		String sDivisor = cmbCpuDivisor.getSelectedItem().toString().replace("1:", "");
		int divisor = ClockFormatter.StringToInt(sDivisor);

		// The divisor comes from the "1:n" item text, so the combo must only hold items of that
		// form.
		iResultFreq = iFreq / divisor;

		if( iResultFreq > 0 ){
			txtCpuDivisorFreq.setText(ClockFormatter.IntToFreq(iResultFreq));
			txtCpuDivisorFreq.setEnabled(true);
		}
		else{
			txtCpuDivisorFreq.setText("");
			txtCpuDivisorFreq.setEnabled(false);
		}

		return iResultFreq;
	}

	/**
	 * display final output frequency and updates register states if necessary.
	 * @param iFosc
	 */
	private void dispFinalCpuFrequencies( int iFosc ) {

		// A zero or negative result, for example from a 0 Hz external clock or integer truncation,
		// shows "Error" and sends no register update.
		if(iFosc <= 0){
			txtCpuFreq.setText("Error");
			txtCpuFreq.setForeground(Color.red);
			txtCpuFreq.setFont(txtCpuFreq.getFont().deriveFont(Font.BOLD));

			txtFoscDiv2.setText("Error");
			txtFoscDiv2.setForeground(Color.red);
			txtFoscDiv2.setFont(txtFoscDiv2.getFont().deriveFont(Font.BOLD));
		}
		else {
			//update registers
			txtCpuFreq.setText(ClockFormatter.IntToFreq(iFosc));
			txtCpuFreq.setForeground(Color.black);
			txtCpuFreq.setFont(txtCpuFreq.getFont().deriveFont(Font.PLAIN));

			txtFoscDiv2.setText(ClockFormatter.IntToFreq(iFosc/2));
			txtFoscDiv2.setForeground(Color.black);
			txtFoscDiv2.setFont(txtFoscDiv2.getFont().deriveFont(Font.PLAIN));

			// Any valid CPU result also refreshes primaryOscValue from the combo. For primary and
			// external sources, an in-range value becomes the value remembered across source
			// switches.
			primaryOscValue = ClockFormatter.FreqToInt(cmbPrimOscValue.getSelectedItem().toString());

			if( ( currentSource == SelectedSource.EXTERNAL_CLOCK || currentSource == SelectedSource.PRIMARY_OSCILLATOR ) && ( primaryOscValue >= currentSource.getMin() && primaryOscValue <= currentSource.getMax() ))
				primexternalOscValue = primaryOscValue;
			updateRegisters(iFosc);
		}
	}

	private void dispFinalUsbFrequencies( int iFusb ) {

		//if freq =48mhz, show it without warning
		if(iUsbFrequency == iFusb){
			txtUsbClockFreq.setText(ClockFormatter.IntToFreq(iFusb));
			txtUsbClockFreq.setForeground(Color.black);
			txtUsbClockFreq.setFont(txtUsbClockFreq.getFont().deriveFont(Font.PLAIN));
			//enable labels
			lblUsbClockHz.setEnabled(true);
			lblUsbClock.setEnabled(true);
			//remove warning tooltip
			lblUsbClock.setIcon(null);
			lblUsbClock.setToolTipText(null);
		}
                //no USB clock
		else if(0 == iFusb){
			txtUsbClockFreq.setText("");
			txtUsbClockFreq.setForeground(Color.black);
			txtUsbClockFreq.setFont(txtUsbClockFreq.getFont().deriveFont(Font.PLAIN));
			//disable labels
			lblUsbClockHz.setEnabled(false);
			lblUsbClock.setEnabled(false);
			//remove warning tooltip
			lblUsbClock.setIcon(null);
			lblUsbClock.setToolTipText(null);
		}
                //if freq is not a valid USB frequency, show warning
		else{
			txtUsbClockFreq.setText(ClockFormatter.IntToFreq(iFusb));
			txtUsbClockFreq.setForeground(Color.black);
			txtUsbClockFreq.setFont(txtUsbClockFreq.getFont().deriveFont(Font.PLAIN));
			//enable labels
			lblUsbClockHz.setEnabled(true);
			lblUsbClock.setEnabled(true);

			//apply warning tooltip
			lblUsbClock.setIcon( new ImageIcon(getClass().getResource("/com/microchip/mplab/modules/pcg/core/ui/resources/warning.gif")) );
			lblUsbClock.setToolTipText(RES_USB_FREQ_TOOLTIP);
		}

		//update the usb tuning auto tuning combo from the usb clock just shown
                //if freq =48mhz, content is modified accordingly
		updateAutoTuningCombo();
	}

	/**
	 * Updates the prescalar divisor combo options
	 * @param iFreq frequency to be used for calculation
	 */
	void ComboUpdatePllDivisorOptions(int iFreq){

		//ignoring preriodic events handling otherwise it can generate incorrect settings
		boolean bIgnoreTemp = bIgnoreEvent;
		bIgnoreEvent = true;

		String sOldValue = "";
		if(cmbPllPreScaler.getItemCount() > 0){
			sOldValue = cmbPllPreScaler.getSelectedItem().toString();
		}

		List<String> tmplst = new ArrayList<>();
		// Rebuilding the list removes the selection, so the old value is captured first and
		// restored only if it still fits.
		cmbPllPreScaler.removeAllItems();

		for(String sComboOption : lstPllPreScalerModel){
			String[] sArNumerics = sComboOption.split(":");
			int iMultiplier = Integer.parseInt(sArNumerics[0]);
			int iDivisor = Integer.parseInt(sArNumerics[1]);

			// Candidate value is input * multiplier / divisor. Multiplier options must stay at or
			// below iPllMultiplierMaxVal. Divide options must land in the PLL input window of
			// 1,970,000 to 4,040,000 Hz. For example 8 MHz with 1:2 gives 4 MHz and is kept, while
			// 1:1 gives 8 MHz and is dropped.
			int iResultVal = (iFreq * iMultiplier) / iDivisor;
			if(iMultiplier != 1){
				if(iResultVal >= iPllMultiplierXMinVal && iResultVal <= iPllMultiplierMaxVal){
					tmplst.add(sComboOption);
					cmbPllPreScaler.addItem(sComboOption);
				}
			}
			else if(iResultVal >= iPllMinInputVal && iResultVal <= iPllMaxInputVal ){
				tmplst.add(sComboOption);
				cmbPllPreScaler.addItem(sComboOption);
			}

		}


		//only remove the option if none of the ones in the model fit
		if(cmbPllPreScaler.getItemCount() != 0){

			if( tmplst.contains(sOldValue)){
				cmbPllPreScaler.setSelectedItem(sOldValue);
			}
			else
				cmbPllPreScaler.setSelectedIndex(0);
		}
		else{
			// With no option in range the PLL cannot run, so it is forced off and locked. The code
			// after this never reads an empty combo.
			chkEnablePll.setSelected(false);
			chkEnablePll.setEnabled(false);
		}

		//reset ignore events
		bIgnoreEvent = bIgnoreTemp;
	}

	/**
	 * Adds and selects new frequency to the primary clock source combo box
	 *
	 * This function is also the one responsible for adding frequencies if
	 * checks pass.
	 * @param iNewFreq new frequency to be set
	 */
	void ComboSelectNewFrequency(Integer iNewFreq){

		//ignoring preriodic events handling otherwise it can generate incorrect settings
		boolean bIgnoreTemp = bIgnoreEvent;
		bIgnoreEvent = true;

		//if expected clock is valid for external and primary
		if(!(currentSource == SelectedSource.EXTERNAL_CLOCK || currentSource == SelectedSource.PRIMARY_OSCILLATOR)){
			//only put provided value in the combo box
			cmbPrimOscValue.removeAllItems();
			cmbPrimOscValue.addItem(ClockFormatter.IntToFreq(iNewFreq));
			if(!iNewFreq.equals(ClockFormatter.FreqToInt(cmbPrimOscValue.getSelectedItem().toString()))){
				cmbPrimOscValue.setSelectedItem(ClockFormatter.IntToFreq(iNewFreq));
			}
		}
		else{

			//if value is not in range, get last valid value
			if(iNewFreq < currentSource.getMin() || iNewFreq > currentSource.getMax()){

				//reset to last source if it is in range, else use source min or max if it is out of range
				if(primexternalOscValue > currentSource.getMax()) primexternalOscValue = currentSource.getMax();
				else if( primexternalOscValue < currentSource.getMin() ) primexternalOscValue = currentSource.getMin();

				iNewFreq = primexternalOscValue;
			}

			//if new frequency does not exist in list, add it
			if(!lstMultiFrequency.contains(iNewFreq))
				lstMultiFrequency.add(0, iNewFreq);

			cmbPrimOscValue.removeAllItems();
			for(Integer iFreq : lstMultiFrequency){
				// The list is filtered per source, so 48 MHz is shown for the external clock but
				// not for the primary oscillator.
				if( iFreq >= currentSource.getMin() && iFreq <= currentSource.getMax() )
					cmbPrimOscValue.addItem(ClockFormatter.IntToFreq(iFreq));
			}

			if(!iNewFreq.equals(ClockFormatter.FreqToInt(cmbPrimOscValue.getSelectedItem().toString()))){
				cmbPrimOscValue.setSelectedItem(ClockFormatter.IntToFreq(iNewFreq));
			}
		}

		//reset ignore events
		bIgnoreEvent = bIgnoreTemp;
	}

	/** update AutoTuningMode Combo options */
	private void updateAutoTuningCombo(){

		//ignoring preriodic events handling otherwise it can generate incorrect settings
		boolean bIgnoreTemp = bIgnoreEvent;
		bIgnoreEvent = true;

		String sOldValue = cmbAutoTuningMode.getSelectedItem().toString();
		cmbAutoTuningMode.removeAllItems();

		//disable is always available
		cmbAutoTuningMode.addItem(sAutoTuningDisable);
		//if the usb clock shows 48M
		if(txtUsbClockFreq.getText().contains("48")){
			cmbAutoTuningMode.addItem(sAutoTuningUsb);
		}

		if( chkUseSecOsc.isSelected()) {
			cmbAutoTuningMode.addItem(sAutoTuningSosc);
		}

		// Auto tuning is only editable for FRC. Other sources force Disable.
		if( currentSource == SelectedSource.FRC ){
			cmbAutoTuningMode.setEnabled(true);
			cmbAutoTuningMode.setSelectedItem(sOldValue);
		}
		else{
			cmbAutoTuningMode.setEnabled(false);
			cmbAutoTuningMode.setSelectedItem(sAutoTuningDisable);
		}

		//reset ignore events
		bIgnoreEvent = bIgnoreTemp;
	}

	/** update PLLDIV Combo Model according to current CFG Register */
	private void updatePllPreScalerCombo(SystemModuleModel module){
		boolean bIgnoreTemp = bIgnoreEvent;
		bIgnoreEvent = true;

		mapPllPreScalerComboToSettings = new HashMap<>();
		mapPllPreScalerSettingToCombo = new HashMap<>();
		lstPllPreScalerModel = new ArrayList<>();

		Option[] opList = module.getConfigurationBit(CFG_BIT_PLLDIV).getOptionsAsArray();
                
		for (Option option : opList) {

			String sComboOption = "";
			String sOptionName = option.getName();
			// Option names containing DIV become 1:n divisors, for example "DIV4" or "DIVIDE4"
			// become "1:4". A name left without a pure number falls back to "1:1".
			if(sOptionName.contains("DIV")){
				// ..DIVIDE / ..DIV options become 1:n divisors
				sComboOption = sOptionName.replaceAll("DIVIDE", "");
				sComboOption = sComboOption.replaceAll("DIV", "");

				if(sComboOption.matches("(\\d+)"))
					sComboOption = "1:"+sComboOption;
				else
					sComboOption = "1:1";
			}else if( sOptionName.matches("PLL(\\d+)X")){
				// PLLnX options become n:1 multipliers
				sComboOption = sOptionName.replace("PLL","");
				sComboOption = sComboOption.replace("X","");
				// Only single-digit multipliers match, so PLL4X becomes "4:1" while a two-digit
				// one is dropped by the pattern check below.
				if( sComboOption.matches("\\d") ){
					sComboOption = sComboOption + ":1";
					// The flag is set here and never cleared in this method, so once it is true
					// for a device it stays true.
					bPllMultiplierOptionsAvailable = true;
				}
			}else if( sOptionName.matches("DIS")||sOptionName.matches("DISABLED")){
				// The disable option name varies by device, DIS or DISABLED. Storing the name seen
				// here makes setCONFIG4PLLDIV emit the spelling this device accepts. The field is
				// static, so it is shared across instances.
				CFG_BIT_SETTING_DISABLE = sOptionName;
			}

			// Only well-formed "n:m" entries reach the model and the maps. Disable options and
			// anything unparsed never appear in the combo.
			if(sComboOption.matches("(\\d+):(\\d+)")){
				lstPllPreScalerModel.add(sComboOption);
				mapPllPreScalerComboToSettings.put(sComboOption, sOptionName);
				mapPllPreScalerSettingToCombo.put(sOptionName, sComboOption);
			}
		}

		cmbPllPreScaler.setModel(new javax.swing.DefaultComboBoxModel<>(lstPllPreScalerModel.toArray()));
		//reset ignore events
		bIgnoreEvent = bIgnoreTemp;
	}

	private void handleClockSourceEvent(boolean bUpdateReg){
		//disable everything
		lblFrcPostScaler.setEnabled(false);
		cmbFrcPostScaler.setEnabled(false);
		txtFrcPostScalerFreq.setText("");
		txtFrcPostScalerFreq.setEnabled(false);
		txtSecOscFreqInput.setEnabled(chkUseSecOsc.isSelected());
		lpnlPLL.setEnabled(false);
		chkEnablePll.setEnabled(false);
		cmbPllPreScaler.setEnabled(false);
		chkUseSecOsc.setEnabled(true);
		cmbPrimOscValue.setEditable(false);
		updatePllGui(false);

		updateAutoTuningCombo();
		//ignore events while the combos are updated
		bIgnoreEvent = true;

		//enable what is needed for display
		switch(currentSource){
			case EXTERNAL_CLOCK:
			case PRIMARY_OSCILLATOR:
				ComboSelectNewFrequency( primexternalOscValue );
				cmbPrimOscValue.setEditable(true);
				cmbPrimOscValue.setEnabled(true);
				break;
			case FRC:
				ComboSelectNewFrequency( SelectedSource.FRC.getMax() );
				lblFrcPostScaler.setEnabled(true);
				lblFrcPostScalerHz.setEnabled(true);
				cmbFrcPostScaler.setEnabled(true);
				txtFrcPostScalerFreq.setEnabled(true);
				break;
			case LPRC_31k:
				ComboSelectNewFrequency( LPRC_31kHz );
				break;
			case SECONDARY_OCILLATOR:
				txtSecOscFreqInput.setText(ClockFormatter.IntToFreq(secondaryOscValue));
				ComboSelectNewFrequency(secondaryOscValue);
				chkUseSecOsc.setEnabled(false);
				break;
		}
		bIgnoreEvent = false;

		calculateFrequencies();

		// Registers are written only for user-driven source changes; initialization passes false.
		if(bUpdateReg){
			setCONFIG2FNOSC();
			setCONFIG2POSCMD();
			setCONFIG4PLLDIV();
			setREGPLLEN();
			setREGOSCTUN();
		}
	}
        
	private void fireSystemEvent(MCU16SystemEvent.Action action, Object data){
		if(eventList!=null){
			if(eventList.getListenerCount(MCU16SystemListner.class) > 0){
				//get list of listeners
				Object[] listeners = eventList.getListeners(MCU16SystemListner.class);
				//create a new event with the node needing to be updated as the source.
				MCU16SystemEvent event = new MCU16SystemEvent(this, action, data);
				for (int i = 0; i < listeners.length; i++){
					((MCU16SystemListner)listeners[i]).mcu16EventAction(event);
				}
			}
		}
	}

	// Variables declaration
	private JComboBox cmbClockSource;
	private JComboBox cmbFrcPostScaler;
	private JComboBox cmbAutoTuningMode;
	private JComboBox cmbPrimOscValue;
	private JComboBox cmbPllPreScaler;
	private JComboBox cmbCpuDivisor;
	private JCheckBox chkEnablePll;
	private JCheckBox chkClockSwitchingEn;
	private JCheckBox chkFailSafeMonitorEn;
	private JCheckBox chkUseSecOsc;
	private JLabel jLabel1;
	private JLabel inputFrequencyLbl;
	private JLabel lblFrcPostScaler;
	private JLabel jLabel5;
	private JLabel lblAutoTuningMode;
	private JLabel lblUsbClock;
	private JLabel lblSoscFreqHz;
	private JLabel jLabel6;
	private JLabel lblCpuDivisorFreqHz;
	private JLabel inputFrequencyLbl4;
	private JLabel lblFrcPostScalerHz;
	private JLabel inputFrequencyLbl5;
	private JLabel lblUsbClockHz;
	private JLabel lblPllPreScalerHz;
	private JLabel lblCpuDivisor;
	private JLabel lblPllPreScaler;
	private JCheckBox chkUseCLKO;
	private JPanel lpnlPLL;
	private JTextField txtCpuDivisorFreq;
	private JTextField txtCpuFreq;
	private JTextField txtFoscDiv2;
	private JTextField txtFrcPostScalerFreq;
	private JTextField txtPllPreScalerFreq;
	private JTextField txtSecOscFreqInput;
	private JTextField txtUsbClockFreq;

}
