/*
 * Runs a Swing panel where the user picks a clock source for a 16-bit device configuration. It
 * checks each entered oscillator frequency against the range for that source, shows the resulting
 * Fosc and Fosc/2, and turns the choices into configuration-bit, register and clock-rate settings
 * sent to listeners as MCU16SystemEvent objects. initializeConfigurationSettings loads the
 * module's SOSCSEL, OSCIOFCN, FCKSM, POSCMD and FNOSC options into the widgets.
 * getInitializerRegisters and setInitializerSettings supply the CLKDIV postscaler and cache the
 * OSCCON register that useSecOscItemStateChanged needs. Widget listeners, numeric-entry callbacks
 * and the oscillator setters mostly end in handleClockSourceEvent, checkOscillatorFrequency and
 * calculateCPUFrequency, which share currentSource, validFreq, pll and currFreq.
 */
package com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui.panels;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.systemconfiguration.SystemModuleModel;
import com.microchip.mplab.modules.pcg.core.utils.Pair;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16ClockInterface;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemEvent;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemEvent.Action;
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
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;
import javax.swing.text.PlainDocument;

public class MCU16_clk_sibv8 extends JPanel implements MCU16ClockInterface, MCU16SystemPanelInterface, EntryFormatListener {

  /**
   * getInitializerRegisters uses this alias to cache the register whose SOSCEN setting name builds
   * the assignment text sent by useSecOscItemStateChanged.
   */
  private static final String REG_OSCCON_ALIAS = "OSCCON";
  private static final String SET_OSCCON_SOSCEN_ALIAS = "SOSCEN";
  /**
   * Key of the ADDITIONAL_SETTING pair that carries the SOSCEN assignment text.
   */
  private static final String SOSC_SETTING = "soscEnable";

  /**
   * Names of the five configuration bits read by initConfigSettings and reported by
   * getConfigBitList; each also serves as the first element of a CFG_SET pair.
   */
  private static String CFG_BIT_SOSCSEL = "SOSCSEL";
  private static String CFG_BIT_OSCIOFCN = "OSCIOFCN";
  private static String CFG_BIT_FCKSM = "FCKSM";
  private static String CFG_BIT_POSCMD = "POSCMD";
  private static String CFG_BIT_FNOSC = "FNOSC";

  /**
   * SOSCSEL and OSCIOFCN option values; for OSCIOFCN the mapping is inverted, so a checked CLKO
   * box sends OFF and an unchecked one sends ON.
   */
  private static String CFG_BIT_SETTING_ON = "ON";
  private static String CFG_BIT_SETTING_OFF = "OFF";

  /**
   * FCKSM options: CSDCMD when clock switching is off, CSECMD when switching is on without
   * fail-safe, and CSECME when both are on.
   */
  private static String CFG_BIT_SETTING_CSDCMD = "CSDCMD";
  private static String CFG_BIT_SETTING_CSECMD = "CSECMD";
  private static String CFG_BIT_SETTING_CSECME = "CSECME";

  /**
   * POSCMD options picked by setCONFIG2POSCMD: HS for a primary oscillator above 10 MHz, XT at or
   * below it, EC for an external clock, NONE otherwise.
   */
  private static String CFG_BIT_SETTING_NONE = "NONE";
  private static String CFG_BIT_SETTING_XT = "XT";
  private static String CFG_BIT_SETTING_HS = "HS";
  private static String CFG_BIT_SETTING_EC = "EC";

  /**
   * FNOSC options; setConfigBit matches FRC and PRI as prefixes, so FRCPLL, FRCDIV and PRIPLL fall
   * into the same branches as their base names.
   */
  private static String CFG_BIT_SETTING_FRC = "FRC";
  private static String CFG_BIT_SETTING_FRCPLL = "FRCPLL";
  private static String CFG_BIT_SETTING_PRI = "PRI";
  private static String CFG_BIT_SETTING_PRIPLL = "PRIPLL";
  private static String CFG_BIT_SETTING_LPRC = "LPRC";
  private static String CFG_BIT_SETTING_SOSC = "SOSC";
  private static String CFG_BIT_SETTING_FRCDIV = "FRCDIV";

  /**
   * CLKDIV register and RCDIV field aliases through which the FRC postscaler is read at load and
   * sent as SFR_SET.
   */
  private static String CLKDIV_REG_ALIAS = "CLKDIV";
  private static String CLKDIV_RCDIV_ALIAS = "RCDIV";

  /**
   * Fixed internal oscillator rates in Hz; FRC_Hz is divided by the postscaler, and LPRC_Hz is
   * sent unchanged in every LPRC_CLOCK_SET event.
   */
  private static int FRC_Hz = 8000000;
  private static int LPRC_Hz = 31000;

  /**
   * Links each RCDIV option name ("FRC/n") to the frcPostScalar label ("1:n"); the constants are
   * declared in the same order as the combo items.
   */
  private enum RCDIVSettings {
    FRC_1_1("FRC/1", "1:1"),
    FRC_1_2("FRC/2", "1:2"),
    FRC_1_4("FRC/4", "1:4"),
    FRC_1_8("FRC/8", "1:8"),
    FRC_1_16("FRC/16", "1:16"),
    FRC_1_32("FRC/32", "1:32"),
    FRC_1_64("FRC/64", "1:64"),
    FRC_1_256("FRC/256", "1:256");

    private String xmlName;
    private String comboName;

    RCDIVSettings(String xml, String combo) {
      xmlName = xml;
      comboName = combo;
    }

    public String getComboItemName() {
      return comboName;
    }

    /**
     * Linear search by option name; any name other than these eight, null included, ends in
     * IllegalArgumentException, which setInitializerSettings does not catch.
     */
    public static RCDIVSettings getSettingFromXML(String xml) {
      for (RCDIVSettings setting:values()) {
        if (setting.xmlName.equals(xml)) {
          return setting;
        }
      }

      throw new IllegalArgumentException("Unkownn setting");
    }
  }

  /**
   * Each source holds its oscSelecter item index and an inclusive Hz range. FRC's minimum of
   * 31,250 equals 8,000,000 / 256, the lowest postscaled rate. DEFAULT's range of -1..-1 rejects
   * every non-negative frequency.
   */
  private enum SelectedSource {
    FRC(0, 31250, 8000000),
    PRIMARY_OSCILLATOR(1, 3500000, 32000000),
    EXTERNAL_CLOCK(2, 0, 32000000),
    LPRC(3, 31000, 31000),
    SECONDARY_OCILLATOR(4, 31000, 33000),

    DEFAULT(-1, -1, -1);

    private int selectedIdx;
    private int minFreq;
    private int maxFreq;

    SelectedSource(int idx, int min, int max) {
      selectedIdx = idx;
      minFreq = min;
      maxFreq = max;
    }

    int getIdx() {
      return selectedIdx;
    }

    /**
     * Inclusive at both ends: for PRIMARY_OSCILLATOR, 3,500,000 and 32,000,000 pass, 3,499,999
     * fails.
     */
    boolean checkRange(int freq) {
      return ((freq >= minFreq) && (freq <= maxFreq));
    }

    /**
     * Maps a combo index to its source; -1 (no selection) or any index without a source gives
     * DEFAULT.
     */
    static SelectedSource getSelectedSource(int idx) {
      for (SelectedSource source:values()) {
        if (source.getIdx() == idx) {
          return source;
        }
      }

      return DEFAULT;
    }
  }

  private EventListenerList eventList = null;
  /**
   * Set from POSCMD in setConfigBit; decides whether an FNOSC that starts with PRI selects
   * EXTERNAL_CLOCK or PRIMARY_OSCILLATOR.
   */
  private boolean useExternalClock = false;
  /**
   * Decides which text field getInputFrequency reads, which range applies and which POSCMD/FNOSC
   * values are computed.
   */
  private SelectedSource currentSource = SelectedSource.DEFAULT;
  /**
   * Result of the last checkOscillatorFrequency; gates the Fosc display, the FNOSC computation and
   * the focus-lost restore of inputFrequency.
   */
  private boolean validFreq = false;
  /**
   * Result of the last checkSOSCFrequency; gates SOSC_CLOCK_SET events and the focus-lost restore
   * of soscEntry.
   */
  private boolean soscValid = false;
  /**
   * Requested PLL state; checkOscillatorFrequency puts it back into usePLL while the input is 4–8
   * MHz and clears it outside that window.
   */
  private boolean pll = false;
  /**
   * Last accepted primary or external rate; a valid entry made while either of those sources is
   * active overwrites it, and focus loss restores the field from it.
   */
  private int primaryOscValue = 3500000;
  private int secondaryOscValue = 31000;
  /**
   * Last POSCMD and FNOSC values sent; they start empty, so the first computed setting always
   * differs and is sent.
   */
  private String currPOSCMD = "";
  private String currFNOSC = "";
  /**
   * Last Fosc sent; calculateCPUFrequency uses it as the old value in its events and to skip
   * events when Fosc is unchanged.
   */
  private int currFreq = 0;

  /**
   * Filters placed on inputFrequency and soscEntry by initFrequencyInput; numberEntryEventAction
   * tells the fields apart by comparing the event source with them.
   */
  private ClockEntryFormat systemClockEntryFormat;
  private ClockEntryFormat soscClockEntryFormat;

  /**
   * Set only by getInitializerRegisters; useSecOscItemStateChanged reads its name and SOSCEN
   * setting.
   */
  private Register oscconReg = null;

  /**
   * Set when FNOSC loads as PRIPLL. Selecting the postscaler item in setInitializerSettings
   * reaches checkOscillatorFrequency, which can clear pll when the rate is outside 4–8 MHz; this
   * flag lets setInitializerSettings set pll again afterwards.
   */
  private boolean pllreload = false;

  /** Creates new form MCU16_clk_sibv8 */
  public MCU16_clk_sibv8() {
    initComponents();
    // Moving to index 1 fires the postscaler listener, which computes 4,000,000 for
    // frcPostScalarTxt; eventList is still null here, so fireSystemEvent sends nothing.
    frcPostScalar.setSelectedIndex(1);
    eventList = new EventListenerList();
  }

  @Override
  public String getTreeNodeName() {
    return "Clock";
  }

  @Override
  public void initializeConfigurationSettings(SystemModuleModel module) {
    // initConfigSettings runs first so currentSource and the widgets match the module before
    // validity is checked. The entry filters are attached last, so text set during these steps
    // does not pass through ClockEntryFormat on the first call.
    initConfigSettings(module);
    checkOscillatorFrequency();
    checkSOSCFrequency();
    setCONFIG3SOSCEL();
    setCONFIG2FCKSM();
    setCONFIG2OSCIOFCN();
    calculateCPUFrequency();
    initFrequencyInput();
  }

  @Override
  public ArrayList<String> getConfigBitList() {
    ArrayList<String> configList = new ArrayList<String>();

    configList.add(CFG_BIT_SOSCSEL);
    configList.add(CFG_BIT_OSCIOFCN);
    configList.add(CFG_BIT_FCKSM);
    configList.add(CFG_BIT_POSCMD);
    configList.add(CFG_BIT_FNOSC);

    return configList;
  }

  /**
   * The casts rely on each JTextField holding a PlainDocument; each filter reports parsed numbers
   * back to numberEntryEventAction.
   */
  private void initFrequencyInput() {
    systemClockEntryFormat = new ClockEntryFormat();
    systemClockEntryFormat.addNumericEntryListener(this);
    PlainDocument intputDoc = (PlainDocument)inputFrequency.getDocument();
    intputDoc.setDocumentFilter(systemClockEntryFormat);

    soscClockEntryFormat = new ClockEntryFormat();
    soscClockEntryFormat.addNumericEntryListener(this);
    PlainDocument soscDoc = (PlainDocument)soscEntry.getDocument();
    soscDoc.setDocumentFilter(soscClockEntryFormat);
  }

  @Override
  public void addSystemListner(MCU16SystemListner l) {
    // Listeners are stored under the MCU16SystemListner class key, which is the key
    // fireSystemEvent reads back.
    eventList.add(MCU16SystemListner.class, l);
  }

  @Override
  public void removeSystemListner(MCU16SystemListner l) {
    eventList.remove(MCU16SystemListner.class, l);
  }

  @Override
  public ArrayList<String> getSupportedModuleNames() {
    ArrayList<String> nameList = new ArrayList<String>();

    String name = "clk_sibv8";
    nameList.add(name);

    return nameList;
  }

  @Override
  public int getPrimaryOscillator() {
    return primaryOscValue;
  }

  @Override
  public int getSecondayOscillator() {
    return secondaryOscValue;
  }

  @Override
  public void setPrimaryOscillator(int osc) {
    primaryOscValue = osc;
    // Only primary and external sources display primaryOscValue, so only they need a refresh; the
    // single | evaluates both comparisons but gives the same result as ||.
    if (SelectedSource.PRIMARY_OSCILLATOR == currentSource | SelectedSource.EXTERNAL_CLOCK == currentSource) {
      handleClockSourceEvent();
    }
  }

  @Override
  public void setSecondayOscillator(int osc) {
    secondaryOscValue = osc;
    // soscEntry is rewritten whatever the source, so the SOSC field always shows the new value.
    soscEntry.setText(formatFrequency(secondaryOscValue));
    if (SelectedSource.SECONDARY_OCILLATOR == currentSource) {
      handleClockSourceEvent();
    }
  }

  @Override
  public Register[] getInitializerRegisters(ModuleData moduleData) {
    Register clkDiv = moduleData.getRegisterByAlias(CLKDIV_REG_ALIAS);
    Register[] clkSFR;

    if (clkDiv != null) {
      clkSFR = new Register[1];
      clkSFR[0] = clkDiv;
    } else {
      clkSFR = new Register[0];
    }

    oscconReg = moduleData.getRegisterByAlias(REG_OSCCON_ALIAS);

    return clkSFR;
  }

  @Override
  public void setInitializerSettings(Initializer init) {
    RCDIVSettings setting = RCDIVSettings.getSettingFromXML(init.getOptionByAlias(CLKDIV_RCDIV_ALIAS));
    // Selecting the matching label fires the postscaler listener, which recomputes the FRC text,
    // Fosc and the SFR_SET event.
    frcPostScalar.setSelectedItem(setting.getComboItemName());

    if (pllreload) {
      pll = true;
    }
  }

  private String formatFrequency(int freq) {
    // Groups thousands, so 8000000 becomes 8,000,000 under a comma-grouping locale;
    // getInputFrequency and getSOSCFrequency strip commas before parsing.
    DecimalFormat formatter  = new DecimalFormat("#,###");

    return formatter.format(freq);
  }

  @Override
  public void numberEntryEventAction(EntryFormatEvent evt) {
    // Both fields are checked again first, so the labels, validity flags and Fosc reflect the new
    // entry before the text is reformatted.
    checkOscillatorFrequency();
    checkSOSCFrequency();

    Object src = evt.getSource();
    int msgFreq = evt.getInteger();

    // Values of zero or below leave the typed text as it is.
    if (0 < msgFreq) {
      JTextField textField = null;

      if (src.equals(systemClockEntryFormat)) {
        textField = inputFrequency;
      }

      if(src.equals(soscClockEntryFormat)) {
        textField = soscEntry;
      }

      String freqStr = textField.getText();
      String formatFreq = formatFrequency(msgFreq);
      // Comparing first means an already formatted field is not rewritten.
      if (!freqStr.equals(formatFreq)) {
        textField.setText(formatFreq);
      }

      // When the secondary oscillator is the source, the source field mirrors the SOSC entry so
      // both show the same rate.
      if ((SelectedSource.SECONDARY_OCILLATOR == currentSource) && (src.equals(soscClockEntryFormat))) {
        inputFrequency.setText(formatFreq);
      }
    }
  }

  /**
   * FRC reads the postscaled text, and every other source reads inputFrequency. Commas are
   * removed, unparseable text becomes 0, and with check an out-of-range value becomes -1. With FRC
   * at 1:2, "4,000,000" gives 4000000, which lies within 31,250..8,000,000. An empty
   * external-clock field gives 0, which that source's minimum of 0 accepts.
   */
  private int getInputFrequency(boolean check) {
    String freqValue;

    if (SelectedSource.FRC != currentSource) {
      freqValue = inputFrequency.getText();
    } else {
      freqValue = frcPostScalarTxt.getText();
    }

    freqValue = freqValue.replaceAll(",", "");
    int freq = 0;

    try {
      freq = Integer.parseInt(freqValue);
    } catch (NumberFormatException numEx) {
      freq = 0;
    }

    if (check) {
      if (!currentSource.checkRange(freq)) {
        freq = -1;
      }
    }

    return freq;
  }

  /**
   * Marks the label red and bold when the rate is out of range. Otherwise the PLL box is allowed
   * only for 4–8 MHz inclusive: at 12,000,000 it is disabled and pll is cleared, while at
   * 8,000,000 it is enabled and set back to pll. When the rate is invalid, the PLL box keeps its
   * state. The method always ends by recomputing Fosc.
   */
  private void checkOscillatorFrequency() {
    int freq = getInputFrequency(true);

    if (freq < 0) {
      inputFrequencyLbl.setForeground(Color.red);
      inputFrequencyLbl.setFont(inputFrequencyLbl.getFont().deriveFont(Font.BOLD));
      validFreq = false;
    } else {
      inputFrequencyLbl.setForeground(Color.black);
      inputFrequencyLbl.setFont(inputFrequencyLbl.getFont().deriveFont(Font.PLAIN));
      validFreq = true;

      if ((4000000 <= freq) && (8000000 >= freq)) {
        usePLL.setEnabled(true);
        usePLL.setSelected(pll);
      } else {
        usePLL.setEnabled(false);
        usePLL.setSelected(false);
        pll = false;
      }
    }

    // The single | evaluates both comparisons; a valid rate becomes the remembered primary value
    // only for the primary and external sources.
    if ((SelectedSource.PRIMARY_OSCILLATOR == currentSource | SelectedSource.EXTERNAL_CLOCK == currentSource)
      && validFreq) {
      primaryOscValue = freq;
    }

    calculateCPUFrequency();
  }

  /**
   * Always uses the SECONDARY_OCILLATOR range of 31,000..33,000, whatever the current source;
   * 32,768 passes and 30,000 gives -1.
   */
  private int getSOSCFrequency() {
    String freqValue = soscEntry.getText();
    freqValue = freqValue.replaceAll(",", "");
    int freq = 0;

    try {
      freq = Integer.parseInt(freqValue);
    } catch (NumberFormatException numEx) {
      freq = 0;
    }

    if (!SelectedSource.SECONDARY_OCILLATOR.checkRange(freq)) {
      freq = -1;
    }

    return freq;
  }

  /**
   * Updates the SOSC label, then sends SOSC_CLOCK_SET as (new, old) only when the entry is valid,
   * the secondary oscillator is enabled and the rate differs from the stored one. The stored value
   * is updated after the event so the old value is still available to it.
   */
  private void checkSOSCFrequency() {
    int freq = getSOSCFrequency();

    if (freq < 0) {
      soscFrequencyLbl.setForeground(Color.red);
      soscFrequencyLbl.setFont(soscFrequencyLbl.getFont().deriveFont(Font.BOLD));
      soscValid = false;
    } else {
      soscFrequencyLbl.setForeground(Color.black);
      soscFrequencyLbl.setFont(soscFrequencyLbl.getFont().deriveFont(Font.PLAIN));
      soscValid = true;
    }

    if (soscValid && useSecOsc.isSelected() && (secondaryOscValue != freq)) {
      fireSystemEvent(Action.SOSC_CLOCK_SET, new Pair<>(createClockString(freq), createClockString(secondaryOscValue)));
      secondaryOscValue = freq;
    }
  }

  @Override
  public void broadCastCPUFrequency() {
    calculateCPUFrequency(true);
  }

  private void calculateCPUFrequency() {
    calculateCPUFrequency(false);
  }

  /**
   * Fosc is the checked input rate, times 4 when the PLL box is selected. FRC at 1:2 gives
   * 4,000,000, and with the PLL 16,000,000, so Fosc/2 is 8,000,000. Events carry (new, old) pairs,
   * and currFreq is updated only after they are sent. The LPRC event always repeats 31 kHz as both
   * values.
   */
  private void calculateCPUFrequency(boolean fireEvent) {
    if (!validFreq) {
      cpuFrequency.setText("Error");

      cpuFrequency.setForeground(Color.red);
      cpuFrequency.setFont(cpuFrequency.getFont().deriveFont(Font.BOLD));
    } else {
      cpuFrequency.setForeground(Color.black);
      cpuFrequency.setFont(cpuFrequency.getFont().deriveFont(Font.PLAIN));
      int freq = getInputFrequency(true);

      if (usePLL.isSelected()) {
        freq *= 4;
      }

      cpuFrequency.setText(formatFrequency(freq));
      fOscDiv2Txt.setText(formatFrequency(freq/2));

      if ((currFreq != freq) || fireEvent) {
        fireSystemEvent(Action.SYSTEM_CLOCK_SET, new Pair<>(createClockString(freq), createClockString(currFreq)));
        fireSystemEvent(Action.INSTRUCTION_CLOCK_SET, new Pair<>(createClockString(freq/2), createClockString(currFreq/2)));
        fireSystemEvent(Action.LPRC_CLOCK_SET, new Pair<>(createClockString(LPRC_Hz), createClockString(LPRC_Hz)));
        if (soscValid && useSecOsc.isSelected()) {
          fireSystemEvent(Action.SOSC_CLOCK_SET, new Pair<>(createClockString(secondaryOscValue), createClockString(secondaryOscValue)));
        }

        currFreq = freq;
      }
    }

    // POSCMD and FNOSC are recomputed even after an error; each has its own validity check.
    setCONFIG2POSCMD();
    setCONFIG2FNOSC();
  }

  /**
   * The thresholds are strict: 8,000,000 gives "8.000 MHz", 1,000,000 gives "1000.000 KHz", 31,000
   * gives "31.000 KHz" and 0 gives "0.000 Hz".
   */
  private String createClockString(int freq) {
    float shortFreq = freq;
    String hertz = "Hz";

    if (freq > 1000000) {
      hertz = "MHz";
      shortFreq /= 1000000.0f;
    } else if (freq > 1000) {
      hertz = "KHz";
      shortFreq /= 1000.0f;
    }

    return String.format("%.3f %s", shortFreq, hertz);
  }

  private void setCONFIG2POSCMD() {
    // CLKO is re-enabled on every call and disabled again only for the primary oscillator; an
    // invalid rate returns with CLKO enabled and currPOSCMD unchanged.
    useCLKO.setEnabled(true);
    int freq = getInputFrequency(true);
    if (freq < 0) {
      return;
    }

    String setting = "";

    switch(currentSource) {
      case PRIMARY_OSCILLATOR:
        useCLKO.setEnabled(false);
        // 10,000,000 selects XT, while 10,000,001 selects HS.
        if (freq > 10000000) {
          setting = CFG_BIT_SETTING_HS;
        } else {
          setting = CFG_BIT_SETTING_XT;
        }
        break;

      case EXTERNAL_CLOCK:
        setting = CFG_BIT_SETTING_EC;
        break;

      default:
        setting = CFG_BIT_SETTING_NONE;
        break;
    }

    // The event is sent only on change, so repeated recalculations with the same source do not
    // resend POSCMD.
    if (!currPOSCMD.equals(setting)) {
      currPOSCMD = setting;

      fireSystemEvent(Action.CFG_SET, new Pair<String, String>(CFG_BIT_POSCMD, setting));
    }
  }

  /**
   * FRC and DEFAULT share one branch. pll takes priority over the postscaler, and postscaler index
   * 0 gives FRC while any other index gives FRCDIV. Primary and external both map to PRI or
   * PRIPLL; POSCMD is what tells them apart.
   */
  private void setCONFIG2FNOSC() {
    if (validFreq) {
      String setting = "";

      switch(currentSource) {
        case FRC:
        default:
          if (pll) {
            setting = CFG_BIT_SETTING_FRCPLL;
          } else if (0==frcPostScalar.getSelectedIndex()) {
            setting = CFG_BIT_SETTING_FRC;
          } else {
            setting = CFG_BIT_SETTING_FRCDIV;
          }
          break;

        case PRIMARY_OSCILLATOR:
        case EXTERNAL_CLOCK:
          if (pll) {
            setting = CFG_BIT_SETTING_PRIPLL;
          } else {
            setting = CFG_BIT_SETTING_PRI;
          }
          break;

        case LPRC:
          setting = CFG_BIT_SETTING_LPRC;
          break;

        case SECONDARY_OCILLATOR:
          setting = CFG_BIT_SETTING_SOSC;
          break;
      }

      if (!currFNOSC.equals(setting)) {
        currFNOSC = setting;

        fireSystemEvent(Action.CFG_SET, new Pair<String, String>(CFG_BIT_FNOSC, setting));
      }
    }
  }

  private void setCONFIG2FCKSM() {

  }

  private void setCONFIG2OSCIOFCN() {

  }

  private void setCONFIG3SOSCEL() {

  }

  private void initConfigSettings(SystemModuleModel module) {
    // setConfigBit compares bitName with the alias constants, so a bit whose name differs from its
    // alias matches no branch. POSCMD is read before FNOSC so that useExternalClock is already set
    // when FNOSC picks between the primary and external sources.
    String bitName, selectedSetting;

    bitName = module.getConfigurationBit(CFG_BIT_SOSCSEL).getName();
    selectedSetting = module.getConfigurationBit(CFG_BIT_SOSCSEL).getSelectedOptionName();
    setConfigBit(bitName, selectedSetting);

    bitName = module.getConfigurationBit(CFG_BIT_OSCIOFCN).getName();
    selectedSetting = module.getConfigurationBit(CFG_BIT_OSCIOFCN).getSelectedOptionName();
    setConfigBit(bitName, selectedSetting);

    bitName = module.getConfigurationBit(CFG_BIT_FCKSM).getName();
    selectedSetting = module.getConfigurationBit(CFG_BIT_FCKSM).getSelectedOptionName();
    setConfigBit(bitName, selectedSetting);

    bitName = module.getConfigurationBit(CFG_BIT_POSCMD).getName();
    selectedSetting = module.getConfigurationBit(CFG_BIT_POSCMD).getSelectedOptionName();
    setConfigBit(bitName, selectedSetting);

    bitName = module.getConfigurationBit(CFG_BIT_FNOSC).getName();
    selectedSetting = module.getConfigurationBit(CFG_BIT_FNOSC).getSelectedOptionName();
    setConfigBit(bitName, selectedSetting);
  }

  private void setConfigBit(String bitName, String selectedSetting) {
    boolean selected;

    // Adds or removes the fifth oscSelecter item to match SOSCSEL; the 4 and 5 item-count checks
    // stop the item from being added twice or the wrong item from being removed.
    if (bitName.equals(CFG_BIT_SOSCSEL)) {
      selected = selectedSetting.equals(CFG_BIT_SETTING_ON);
      useSecOsc.setSelected(selected);
      soscEntry.setEditable(selected);
      soscEntry.setText(formatFrequency(secondaryOscValue));

      if (selected) {
        if (4 == oscSelecter.getItemCount()) {
          oscSelecter.addItem("Secondary Oscillator (31-33 kHz)");
        }
      } else {
        if (5 == oscSelecter.getItemCount()) {
          oscSelecter.removeItemAt(4);
        }
      }
    } else if (bitName.equals(CFG_BIT_OSCIOFCN)) {
      // OSCIOFCN is inverted: OFF checks the CLKO box.
      useCLKO.setSelected(selectedSetting.equals(CFG_BIT_SETTING_OFF));
    } else if (bitName.equals(CFG_BIT_FCKSM)) {
      // An FCKSM value other than the three listed leaves both boxes as they are; fail-safe is
      // editable only while clock switching is on.
      if (selectedSetting.equals(CFG_BIT_SETTING_CSDCMD)) {
        useClkSwitch.setSelected(false);
        useFailSafe.setSelected(false);
        useFailSafe.setEnabled(false);
      } else if (selectedSetting.equals(CFG_BIT_SETTING_CSECMD)) {
        useClkSwitch.setSelected(true);
        useFailSafe.setSelected(false);
        useFailSafe.setEnabled(true);
      } else if (selectedSetting.equals(CFG_BIT_SETTING_CSECME)) {
        useClkSwitch.setSelected(true);
        useFailSafe.setSelected(true);
        useFailSafe.setEnabled(true);
      }
    } else if (bitName.equals(CFG_BIT_POSCMD)) {
      // Of the POSCMD values, only EC changes state; NONE, XT and HS all leave useExternalClock
      // false.
      useExternalClock = false;

      if (selectedSetting.equals(CFG_BIT_SETTING_NONE)) {
      } else if (selectedSetting.equals(CFG_BIT_SETTING_EC)) {
        useExternalClock = true;
      } else if (selectedSetting.equals(CFG_BIT_SETTING_XT)) {
      } else if (selectedSetting.equals(CFG_BIT_SETTING_HS)) {
      }
    } else if (bitName.equals(CFG_BIT_FNOSC)) {
      // If the item is already selected, no item event fires, so this direct assignment is what
      // sets currentSource in that case. Otherwise the oscSelecter listener sets the same source
      // from the index and runs handleClockSourceEvent.
      if (selectedSetting.startsWith(CFG_BIT_SETTING_FRC)) {
        currentSource = SelectedSource.FRC;
        oscSelecter.setSelectedItem("FRC Oscillator (8 MHz)");

        if (selectedSetting.equals(CFG_BIT_SETTING_FRCPLL)) {
          pll = true;
        } else {
          pll = false;
        }

        // Applied after the selection because handleClockSourceEvent clears the PLL box. Without
        // focus, the PLL listener only recomputes Fosc and sends no CFG_SET.
        usePLL.setSelected(pll);
      } else if (selectedSetting.startsWith(CFG_BIT_SETTING_PRI)) {
        if (useExternalClock) {
          currentSource = SelectedSource.EXTERNAL_CLOCK;
          oscSelecter.setSelectedItem("External Clock (0 - 32 MHz)");
        } else {
          currentSource = SelectedSource.PRIMARY_OSCILLATOR;
          oscSelecter.setSelectedItem("Primary Oscillator (3.5 - 32 MHz)");
        }

        if (selectedSetting.equals(CFG_BIT_SETTING_PRIPLL)) {
          pllreload = true;
          pll = true;
        } else {
          pll = false;
        }

        usePLL.setSelected(pll);
      } else if (selectedSetting.equals(CFG_BIT_SETTING_LPRC)) {
        currentSource = SelectedSource.LPRC;
        oscSelecter.setSelectedItem("LPRC Oscillator (31 kHz)");
        usePLL.setSelected(false);
      } else if (selectedSetting.equals(CFG_BIT_SETTING_SOSC)) {
        // currentSource is set here only through the oscSelecter listener, which maps index 4 to
        // SECONDARY_OCILLATOR.
        if (4 == oscSelecter.getItemCount()) {
          oscSelecter.addItem("Secondary Oscillator (31-33 kHz)");
        }
        oscSelecter.setSelectedItem("Secondary Oscillator (31-33 kHz)");
      }
    }
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
    private void initComponents(){

        oscSelecter = new JComboBox<>();
        jLabel1 = new JLabel();
        inputFrequency = new JTextField();
        inputFrequencyLbl = new JLabel();
        frcPostScalar = new JComboBox<>();
        frcPostScalarLbl = new JLabel();
        usePLL = new JCheckBox();
        cpuFrequency = new JTextField();
        jLabel5 = new JLabel();
        frcPostScalarTxt = new JTextField();
        hzLblFRC = new JLabel();
        inputFrequencyLbl4 = new JLabel();
        fOscDiv2Txt = new JTextField();
        inputFrequencyLbl5 = new JLabel();
        jLabel6 = new JLabel();
        useCLKO = new JCheckBox();
        useSecOsc = new JCheckBox();
        useClkSwitch = new JCheckBox();
        useFailSafe = new JCheckBox();
        soscEntry = new JTextField();
        soscFrequencyLbl = new JLabel();

        setBorder(BorderFactory.createTitledBorder("Clock"));
        // Items 0–3 follow the SelectedSource indices; the secondary oscillator item is appended
        // as index 4 only while SOSC is enabled.
        oscSelecter.setModel(new DefaultComboBoxModel<>(new String[] { "FRC Oscillator (8 MHz)", "Primary Oscillator (3.5 - 32 MHz)", "External Clock (0 - 32 MHz)", "LPRC Oscillator (31 kHz)" }));
        oscSelecter.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                oscSelecterItemStateChanged(evt);
            }
        });

        jLabel1.setText("Clock Source");

        // Read-only until handleClockSourceEvent selects the primary or external source.
        inputFrequency.setEditable(false);
        inputFrequency.setHorizontalAlignment(SwingConstants.RIGHT);
        inputFrequency.setText("8,000,000");
        // On focus loss, an invalid entry is replaced by the last accepted value.
        inputFrequency.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                clockEntryFocusLost(evt);
            }
        });

        inputFrequencyLbl.setHorizontalAlignment(SwingConstants.CENTER);
        inputFrequencyLbl.setText("Hz");

        // Item i divides FRC by 2^i for i from 0 to 6, and item 7 by 256, matching the
        // RCDIVSettings order.
        frcPostScalar.setModel(new DefaultComboBoxModel<>(new String[] { "1:1", "1:2", "1:4", "1:8", "1:16", "1:32", "1:64", "1:256" }));
        frcPostScalar.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                frcPostScalarItemStateChanged(evt);
            }
        });

        frcPostScalarLbl.setText("FRC Postscaler");

        usePLL.setText("4 x PLL (4 - 8MHz input frequency)");
        usePLL.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                usePLLItemStateChanged(evt);
            }
        });

      cpuFrequency.setEditable(false);
      cpuFrequency.setHorizontalAlignment(SwingConstants.RIGHT);
      cpuFrequency.setText("0");

      jLabel5.setText("Fosc");

      frcPostScalarTxt.setEditable(false);
      frcPostScalarTxt.setHorizontalAlignment(SwingConstants.RIGHT);
      frcPostScalarTxt.setText("8,000,000");

      hzLblFRC.setHorizontalAlignment(SwingConstants.CENTER);
      hzLblFRC.setText("Hz");

      inputFrequencyLbl4.setHorizontalAlignment(SwingConstants.CENTER);
      inputFrequencyLbl4.setText("Hz");

      fOscDiv2Txt.setEditable(false);
      fOscDiv2Txt.setHorizontalAlignment(SwingConstants.RIGHT);

      inputFrequencyLbl5.setHorizontalAlignment(SwingConstants.CENTER);
      inputFrequencyLbl5.setText("Hz");

      jLabel6.setText("Fosc/2");

      useCLKO.setText("Use OSCO/CLKO as CLKO (Fosc/2)");
      useCLKO.addItemListener(new ItemListener() {
          public void itemStateChanged(ItemEvent evt) {
              useCLKOItemStateChanged(evt);
          }
      });

      useSecOsc.setText("Use Seconday Oscillator (31,000 - 33,000 kHz)");
      useSecOsc.addItemListener(new ItemListener() {
          public void itemStateChanged(ItemEvent evt) {
              useSecOscItemStateChanged(evt);
          }
      });

      useClkSwitch.setText("Enable Clock Switching");
      useClkSwitch.addItemListener(new ItemListener() {
          public void itemStateChanged(ItemEvent evt) {
              useClkSwitchItemStateChanged(evt);
          }
      });

      useFailSafe.setText("Enable Fail-Safe Monitor");
      // Starts disabled; only selecting clock switching, directly or through FCKSM, enables it.
      useFailSafe.setEnabled(false);
      useFailSafe.addItemListener(new ItemListener() {
          public void itemStateChanged(ItemEvent evt) {
              useFailSafeItemStateChanged(evt);
          }
      });

      soscEntry.setHorizontalAlignment(SwingConstants.RIGHT);
      soscEntry.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent evt) {
              clockEntryFocusLost(evt);
          }
      });

      soscFrequencyLbl.setHorizontalAlignment(SwingConstants.CENTER);
      soscFrequencyLbl.setText("Hz");

      // Two columns: frequency fields with Hz labels on the left, and source, postscaler and PLL
      // controls on the right, with the checkboxes stacked underneath.
      GroupLayout layout = new GroupLayout(this);
      this.setLayout(layout);
      layout.setHorizontalGroup(
          layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
              .addGap(19, 19, 19)
              .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addGroup(layout.createSequentialGroup()
                      .addComponent(useSecOsc)
                      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                      .addComponent(soscEntry, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
                      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                      .addComponent(soscFrequencyLbl, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                  .addComponent(useCLKO)
                  .addGroup(layout.createSequentialGroup()
                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                          .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                              .addGap(90, 90, 90)
                              .addComponent(inputFrequencyLbl, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                          .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                              .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                  .addComponent(frcPostScalarTxt)
                                  .addComponent(inputFrequency, GroupLayout.DEFAULT_SIZE, 86, Short.MAX_VALUE))
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(hzLblFRC, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
                      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                          .addGroup(layout.createSequentialGroup()
                              .addComponent(frcPostScalar, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(frcPostScalarLbl))
                          .addGroup(layout.createSequentialGroup()
                              .addComponent(oscSelecter, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(jLabel1))
                          .addComponent(usePLL)))
                  .addGroup(layout.createSequentialGroup()
                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                          .addComponent(fOscDiv2Txt, GroupLayout.Alignment.LEADING)
                          .addComponent(cpuFrequency, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE))
                      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                          .addComponent(inputFrequencyLbl4, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                          .addComponent(inputFrequencyLbl5, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                          .addComponent(jLabel6)
                          .addComponent(jLabel5)))
                  .addComponent(useClkSwitch)
                  .addGroup(layout.createSequentialGroup()
                      .addGap(21, 21, 21)
                      .addComponent(useFailSafe)))
              .addContainerGap(18, Short.MAX_VALUE))
      );
      // Each row aligns its text field, unit label and caption on a shared baseline.
      layout.setVerticalGroup(
          layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
              .addGap(29, 29, 29)
              .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                  .addComponent(inputFrequency, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(inputFrequencyLbl)
                  .addComponent(oscSelecter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(jLabel1))
              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
              .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                  .addComponent(frcPostScalar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(frcPostScalarLbl)
                  .addComponent(frcPostScalarTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(hzLblFRC))
              .addGap(6, 6, 6)
              .addComponent(usePLL)
              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
              .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                  .addComponent(cpuFrequency, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(inputFrequencyLbl4)
                  .addComponent(jLabel5))
              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
              .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                  .addComponent(fOscDiv2Txt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(jLabel6)
                  .addComponent(inputFrequencyLbl5))
              .addGap(18, 18, 18)
              .addComponent(useCLKO)
              .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
              .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                  .addComponent(useSecOsc)
                  .addComponent(soscEntry, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(soscFrequencyLbl))
              .addGap(15, 15, 15)
              .addComponent(useClkSwitch)
              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
              .addComponent(useFailSafe)
              .addContainerGap(28, Short.MAX_VALUE))
      );
    }

  private void useSecOscItemStateChanged(ItemEvent evt) {
    // Recomputes and sends every clock event whatever the focus, so SOSC_CLOCK_SET follows the new
    // checkbox state.
    calculateCPUFrequency(true);

    // Only a change made by the user with the box focused sends events, so setConfigBit's
    // programmatic setSelected stays silent. The assignment text is built from oscconReg, so
    // getInitializerRegisters must have run before the user can toggle this box.
    if (useSecOsc.hasFocus()) {
      Pair<String, String> configState, clockSetting, soscSetting;
      String soscSFR = oscconReg.getName() + "bits." +
              oscconReg.getSettingByAlias(SET_OSCCON_SOSCEN_ALIAS).getName() + " = ";

      if (evt.getStateChange() == ItemEvent.SELECTED) {
        if (4 == oscSelecter.getItemCount()) {
          oscSelecter.addItem("Secondary Oscillator (31-33 kHz)");
        }

        soscEntry.setEditable(true);
        soscEntry.setText(formatFrequency(secondaryOscValue));
        configState = new Pair<>(CFG_BIT_SOSCSEL, CFG_BIT_SETTING_ON);
        // The SOSC clock pair is (new, old): turning SOSC on reports (rate, 0 Hz) and turning it
        // off reports (0 Hz, rate).
        clockSetting = new Pair<>(createClockString(secondaryOscValue), createClockString(0));
        soscSetting = new Pair<>(SOSC_SETTING, soscSFR + "1;");
      } else {
        if (5 == oscSelecter.getItemCount()) {
          oscSelecter.removeItemAt(4);
        }
        soscEntry.setEditable(false);
        configState = new Pair<>(CFG_BIT_SOSCSEL, CFG_BIT_SETTING_OFF);
        clockSetting = new Pair<>(createClockString(0), createClockString(secondaryOscValue));
        soscSetting = new Pair<>(SOSC_SETTING, soscSFR + "0;");
      }

      fireSystemEvent(Action.CFG_SET, configState);
      fireSystemEvent(Action.SOSC_CLOCK_SET, clockSetting);
      fireSystemEvent(Action.ADDITIONAL_SETTING, soscSetting);
    }

    setCONFIG3SOSCEL();
  }

  private void useClkSwitchItemStateChanged(ItemEvent evt) {
    // Clearing clock switching also clears fail-safe; that nested change fires
    // useFailSafeItemStateChanged without focus, so only this handler's CSDCMD is sent.
    if (useClkSwitch.hasFocus()) {
      Pair<String, String> configState;

      if (evt.getStateChange() == ItemEvent.SELECTED) {
        useFailSafe.setEnabled(true);
        configState = new Pair<>(CFG_BIT_FCKSM, CFG_BIT_SETTING_CSECMD);
      } else {
        useFailSafe.setEnabled(false);
        useFailSafe.setSelected(false);
        configState = new Pair<>(CFG_BIT_FCKSM, CFG_BIT_SETTING_CSDCMD);
      }
      fireSystemEvent(Action.CFG_SET, configState);
    }

    setCONFIG2FCKSM();
  }

  private void useFailSafeItemStateChanged(ItemEvent evt) {
    // CSECME when checked, CSECMD when cleared; the box is enabled only while clock switching is
    // on.
    if (useFailSafe.hasFocus()) {
      Pair<String, String> configState;

      if (evt.getStateChange() == ItemEvent.SELECTED) {
        configState = new Pair<>(CFG_BIT_FCKSM, CFG_BIT_SETTING_CSECME);
      } else {
        configState = new Pair<>(CFG_BIT_FCKSM, CFG_BIT_SETTING_CSECMD);
      }
      fireSystemEvent(Action.CFG_SET, configState);
    }

    setCONFIG2FCKSM();
  }

  private void useCLKOItemStateChanged(ItemEvent evt) {
    // Inverted mapping: a checked box sends OSCIOFCN OFF, a cleared one ON.
    if (useCLKO.hasFocus()) {
      Pair<String, String> configState;

      if (evt.getStateChange() == ItemEvent.SELECTED) {
        configState = new Pair<>(CFG_BIT_OSCIOFCN, CFG_BIT_SETTING_OFF);
      } else {
        configState = new Pair<>(CFG_BIT_OSCIOFCN, CFG_BIT_SETTING_ON);
      }

      fireSystemEvent(Action.CFG_SET, configState);
    }

    setCONFIG2OSCIOFCN();
  }

  private void oscSelecterItemStateChanged(ItemEvent evt) {
    // Runs for both the deselect and select events of one change; each time it reads the current
    // index, so both runs compute the same source.
    currentSource = SelectedSource.getSelectedSource(oscSelecter.getSelectedIndex());
    handleClockSourceEvent();
  }

  private void usePLLItemStateChanged(ItemEvent evt) {
    // This runs before pll is updated, so its FNOSC pass still uses the old pll value. The focused
    // branch below then sends the new FNOSC itself and records it in currFNOSC, so the next
    // recalculation does not send it again.
    calculateCPUFrequency();

    if (usePLL.hasFocus()) {
      Pair<String, String> configState;

      if (evt.getStateChange() == ItemEvent.SELECTED) {
        pll = true;

        if ((currentSource == SelectedSource.EXTERNAL_CLOCK) ||
                (currentSource == SelectedSource.PRIMARY_OSCILLATOR)) {
          currFNOSC = CFG_BIT_SETTING_PRIPLL;
          configState = new Pair<>(CFG_BIT_FNOSC, currFNOSC);
        } else if (currentSource == SelectedSource.FRC) {
          currFNOSC = CFG_BIT_SETTING_FRCPLL;
          configState = new Pair<>(CFG_BIT_FNOSC, currFNOSC);
        } else {
          // LPRC, secondary and DEFAULT sources have no PLL FNOSC value, so no event is sent.
          return;
        }
      } else {
        pll = false;

        if ((currentSource == SelectedSource.EXTERNAL_CLOCK) ||
                (currentSource == SelectedSource.PRIMARY_OSCILLATOR)) {
          currFNOSC = CFG_BIT_SETTING_PRI;
          configState = new Pair<>(CFG_BIT_FNOSC, currFNOSC);
        } else if (currentSource == SelectedSource.FRC) {
          currFNOSC = (0 == frcPostScalar.getSelectedIndex()) ? CFG_BIT_SETTING_FRC : CFG_BIT_SETTING_FRCDIV;
          configState = new Pair<>(CFG_BIT_FNOSC, currFNOSC);
        } else {
          return;
        }
      }

      fireSystemEvent(Action.CFG_SET, configState);
    }
  }

  private void frcPostScalarItemStateChanged(ItemEvent evt) {
    // Sends the divisor as "FRC/n", the same form as the RCDIVSettings names; index 3 sends
    // "FRC/8". It runs for both item events of one change, with the same divisor each time.
    fireSystemEvent(Action.SFR_SET,
					new Pair<>(CLKDIV_RCDIV_ALIAS, String.format("FRC/%d", handleFRCPostScalar())));
  }

  private void clockEntryFocusLost(FocusEvent evt) {
    Object src = evt.getSource();

    // An invalid entry is put back to the last accepted rate when focus leaves either field.
    if (src.equals(soscEntry) && !soscValid) {
      soscEntry.setText(formatFrequency(secondaryOscValue));
    }

    if (src.equals(inputFrequency) && !validFreq) {
      inputFrequency.setText(formatFrequency(primaryOscValue));
    }
  }

  private int handleFRCPostScalar() {
    int freq = FRC_Hz;

    int divisor;

    // A shift would give 128 at index 7, so that index is set to 256 explicitly.
    if (frcPostScalar.getSelectedIndex() == 7) {
      divisor = 256;
    } else {
      divisor = 1 << frcPostScalar.getSelectedIndex();
    }

    // Index 2 gives 8,000,000 / 4 = 2,000,000, and index 7 gives 31,250, the bottom of the FRC
    // range.
    freq /= divisor;

    frcPostScalarTxt.setText(formatFrequency(freq));

    // FRC reads frcPostScalarTxt, so Fosc is checked again after the new text is set.
    checkOscillatorFrequency();

    return divisor;
  }

  private void handleClockSourceEvent() {
    // Every source starts from a locked state: postscaler and PLL disabled, the FRC text cleared
    // and the source field read-only. The switch below unlocks only what the chosen source uses.
    frcPostScalar.setEnabled(false);
    usePLL.setEnabled(false);
    usePLL.setSelected(false);
    frcPostScalarLbl.setEnabled(false);
    frcPostScalarTxt.setText("");
    frcPostScalarTxt.setEnabled(false);
    useSecOsc.setEnabled(true);
    inputFrequency.setEditable(false);

    switch (currentSource) {
      case PRIMARY_OSCILLATOR:
      case EXTERNAL_CLOCK:
        inputFrequency.setText(formatFrequency(primaryOscValue));
        inputFrequency.setEditable(true);
        break;

      case LPRC:
        inputFrequency.setText(formatFrequency(LPRC_Hz));
        break;

      case SECONDARY_OCILLATOR:
        inputFrequency.setText(formatFrequency(secondaryOscValue));
        soscEntry.setText(formatFrequency(secondaryOscValue));
        // The SOSC checkbox is locked while SOSC is the system source; clearing it there would
        // remove the selected item.
        useSecOsc.setEnabled(false);
        break;

      default: // FRC
        // inputFrequency shows the undivided 8 MHz; the postscaled rate that getInputFrequency
        // reads goes to frcPostScalarTxt through handleFRCPostScalar.
        inputFrequency.setText(formatFrequency(FRC_Hz));
        frcPostScalar.setEnabled(true);
        frcPostScalarLbl.setEnabled(true);
        frcPostScalarTxt.setEnabled(true);
        handleFRCPostScalar();
        break;
    }

    // Checking validity last applies the PLL window, updates primaryOscValue and recomputes Fosc,
    // POSCMD and FNOSC for the new source.
    checkOscillatorFrequency();
  }

  private void fireSystemEvent(Action action, Object data) {
    // The null check covers calls made before the constructor creates the list. Each listener
    // receives the same event object, synchronously, in the order EventListenerList returns them.
    if ((eventList != null) && (eventList.getListenerCount(MCU16SystemListner.class) > 0)) {
      Object[] listeners = eventList.getListeners(MCU16SystemListner.class);
      MCU16SystemEvent event = new MCU16SystemEvent(this, action, data);

      for (int i = 0; i < listeners.length; i++) {
        ((MCU16SystemListner)listeners[i]).mcu16EventAction(event);
      }
    }
  }

    /**
     * Widgets built in initComponents: inputFrequency holds the source rate, frcPostScalarTxt the
     * postscaled FRC rate, soscEntry the secondary rate, and cpuFrequency and fOscDiv2Txt the
     * computed Fosc and Fosc/2.
     */
    private JTextField cpuFrequency;
    private JTextField fOscDiv2Txt;
    private JComboBox frcPostScalar;
    private JLabel frcPostScalarLbl;
    private JTextField frcPostScalarTxt;
    private JLabel hzLblFRC;
    private JTextField inputFrequency;
    private JLabel inputFrequencyLbl;
    private JLabel inputFrequencyLbl4;
    private JLabel inputFrequencyLbl5;
    private JLabel jLabel1;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JComboBox oscSelecter;
    private JTextField soscEntry;
    private JLabel soscFrequencyLbl;
    private JCheckBox useCLKO;
    private JCheckBox useClkSwitch;
    private JCheckBox useFailSafe;
    private JCheckBox usePLL;
    private JCheckBox useSecOsc;

}
