/*
 * Configures an angular timer for code generation. It keeps a list of initializers in a
 * DefaultModuleModel and shows the selected one in TmrAngularv1DefaultModeViewer. Viewer edits
 * arrive at viewerChanged, go to viewerAction or viewerSetting, and end in
 * displayCurrentInitializerSettings. That method recomputes period, set point, resolution and
 * missing-pulse figures from the selected initializer and sends them back to the viewer. Clock
 * events from PCGManager trigger the same redisplay. Derived numbers sit in fields shared between
 * methods, so the compute steps depend on the order the display uses, and UpdateRegisterValues,
 * run while saving, packs whatever those fields last held into register bytes.
 */
package com.microchip.mplab.modules.mcc.modules.tmr_angular.v1;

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
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.Iterator;
import java.util.Locale;

/**
 * Implements both listener interfaces so the viewer and the framework can call back into the mode.
 * The model exists from construction on, while the viewer exists only between enableMode and
 * cleanUp.
 */
public class TmrAngularv1DefaultMode extends ModuleMode
  implements ViewerEventListener, ModuleEventListener
{
  /**
   * Created only in enableMode and set back to null in cleanUp. displayCurrentInitializerSettings
   * writes to it, so that method must not run before the first call or after the second.
   */
  private TmrAngularv1DefaultModeViewer viewer;
  private DefaultModuleModel model;
  /**
   * Set by a successful generation. The next viewer edit clears it and puts the module back on the
   * generate list, and codeGenerationFailed clears it as well.
   */
  private boolean codeGenerated;
  /**
   * Option aliases paired with the display strings an initializer stores for them. The methods
   * below compare against literal copies of these strings rather than the constants, so a change
   * here must be made there too. Several strings, such as Active low and rising edge, repeat
   * across groups, so a value alone does not show which alias it belongs to.
   */
  public static final String AT_ENABLE = "ATEN";
  public static final String AT_PREIOD_PREC = "ATPREC";
  public static final String AT_PREIOD_RESET = "reset";
  public static final String AT_PREIOD_NOT_RESET = "not reset";
  public static final String AT_INPUT_SIGNAL = "ATPOL";
  public static final String AT_INPUT_SIGNAL_FALLING = "falling edge";
  public static final String AT_INPUT_SIGNAL_RISING = "rising edge";
  public static final String AT_PERIOD_OUTPUT_POLARITY = "ATPRP";
  public static final String AT_PERIOD_OUTPUT_POLARITY_LOW = "Active low";
  public static final String AT_PERIOD_OUTPUT_POLARITY_HIGH = "Active high";
  public static final String AT_PHASE_OUTPUT_POLARITY = "ATPHP";
  public static final String AT_PHASE_OUTPUT_POLARITY_LOW = "Active low";
  public static final String AT_PHASE_OUTPUT_POLARITY_HIGH = "Active high";
  public static final String AT_MISSING_PULSE_OUTPUT_POLARITY = "ATMPP";
  public static final String AT_MISSING_PULSE_OUTPUT_POLARITY_LOW = "Active low";
  public static final String AT_MISSING_PULSE_OUTPUT_POLARITY_HIGH = "Active high";
  public static final String AT_SIGNAL_SELECTION = "ATSSEL";
  public static final String AT_SIGNAL_SELECTION_CMP1 = "CMP1_sync";
  public static final String AT_SIGNAL_SELECTION_CMP2 = "CMP2_sync";
  public static final String AT_SIGNAL_SELECTION_ZCD = "ZCD data_out";
  public static final String AT_SIGNAL_SELECTION_CLC1 = "CLC1_out";
  public static final String AT_SIGNAL_SELECTION_CLC2 = "CLC2_out";
  public static final String AT_SIGNAL_SELECTION_CLC3 = "CLC3_out";
  public static final String AT_SIGNAL_SELECTION_CLC4 = "CLC4_out";
  public static final String AT_CAPTURE1_INPUT_SELECTION = "ATCP1S";
  public static final String AT_CAPTURE1_INPUT_SELECTION_CMP1 = "CMP1_sync";
  public static final String AT_CAPTURE1_INPUT_SELECTION_CMP2 = "CMP2_sync";

  public static final String AT_CAPTURE1_INPUT_SELECTION_CLC1 = "CLC1_out";
  public static final String AT_CAPTURE1_INPUT_SELECTION_CLC2 = "CLC2_out";
  public static final String AT_CAPTURE1_INPUT_SELECTION_CLC3 = "CLC3_out";
  public static final String AT_CAPTURE1_INPUT_SELECTION_CLC4 = "CLC4_out";
  public static final String AT_CAPTURE1_INPUT_SELECTION_CWG = "CWG_interrupt";
  public static final String AT_CAPTURE2_INPUT_SELECTION = "ATCP2S";
  public static final String AT_CAPTURE2_INPUT_SELECTION_CMP1 = "CMP1_sync";
  public static final String AT_CAPTURE2_INPUT_SELECTION_CMP2 = "CMP2_sync";

  public static final String AT_CAPTURE2_INPUT_SELECTION_CLC1 = "CLC1_out";
  public static final String AT_CAPTURE2_INPUT_SELECTION_CLC2 = "CLC2_out";
  public static final String AT_CAPTURE2_INPUT_SELECTION_CLC3 = "CLC3_out";
  public static final String AT_CAPTURE2_INPUT_SELECTION_CLC4 = "CLC4_out";
  public static final String AT_CAPTURE2_INPUT_SELECTION_CWG = "CWG_interrupt";
  public static final String AT_CAPTURE3_INPUT_SELECTION = "ATCP3S";
  public static final String AT_CAPTURE3_INPUT_SELECTION_CMP1 = "CMP1_sync";
  public static final String AT_CAPTURE3_INPUT_SELECTION_CMP2 = "CMP2_sync";

  public static final String AT_CAPTURE3_INPUT_SELECTION_CLC1 = "CLC1_out";
  public static final String AT_CAPTURE3_INPUT_SELECTION_CLC2 = "CLC2_out";
  public static final String AT_CAPTURE3_INPUT_SELECTION_CLC3 = "CLC3_out";
  public static final String AT_CAPTURE3_INPUT_SELECTION_CLC4 = "CLC4_out";
  public static final String AT_CAPTURE3_INPUT_SELECTION_CWG = "CWG_interrupt";
  public static final String AT_CLOCK_SOURCE = "ATCS";
  public static final String AT_CLOCK_FREQUENCY = "clockFrequency";
  public static final String AT_CLOCK_PRESCALER = "ATPS";
  public static final String AT_MODE = "ATMODE";
  /**
   * displayCurrentInitializerSettings derives the missing-pulse count from half the period for the
   * two modes without missing pulse. It allows a missing-pulse count down to 0 for the two
   * Multiple modes.
   */
  public static final String AT_SINGLE_FIXED = "Single Pulse mode with missing pulse";
  public static final String AT_MULTI_FIXED = "Multiple Pulse mode with missing pulse";
  public static final String AT_SINGLE_ADAPTIVE = "Single Pulse mode without missing pulse";
  public static final String AT_MULTI_ADAPTIVE = "Multiple Pulse mode without missing pulse";
  public static final String AT_CAPTURE_COMPARE1_ENABLE = "ATCC1EN";
  public static final String AT_CAPTURE_COMPARE1_MODE = "ATCC1MODE";
  public static final String AT_CAPTURE1_LOGIC = "capture mode";
  public static final String AT_COMPARE1_LOGIC = "compare mode";
  public static final String AT_CAPTURE1_INPUT_POLARITY = "ATCAP1P";
  public static final String AT_CAPTURE1_INPUT_POLARITY_FALLING = "falling edge";
  public static final String AT_CAPTURE1_INPUT_POLARITY_RAISING = "rising edge";
  public static final String AT_CAPTURE_COMPARE1_OUTPUT_POLARITY = "ATCC1POL";
  public static final String AT_CAPTURE_COMPARE1_OUTPUT_POLARITY_LOW = "Active low";
  public static final String AT_CAPTURE_COMPARE1_OUTPUT_POLARITY_HIGH = "Active high";

  public static final String AT_CAPTURE_COMPARE2_ENABLE = "ATCC2EN";
  public static final String AT_CAPTURE_COMPARE2_MODE = "ATCC2MODE";
  public static final String AT_CAPTURE2_LOGIC = "capture mode";
  public static final String AT_COMPARE2_LOGIC = "compare mode";
  public static final String AT_CAPTURE2_INPUT_POLARITY = "ATCAP2P";
  public static final String AT_CAPTURE2_INPUT_POLARITY_FALLING = "falling edge";
  public static final String AT_CAPTURE2_INPUT_POLARITY_RAISING = "rising edge";
  public static final String AT_CAPTURE_COMPARE2_OUTPUT_POLARITY = "ATCC2POL";
  public static final String AT_CAPTURE_COMPARE2_OUTPUT_POLARITY_LOW = "Active low";
  public static final String AT_CAPTURE_COMPARE2_OUTPUT_POLARITY_HIGH = "Active high";

  public static final String AT_CAPTURE_COMPARE3_ENABLE = "ATCC3EN";
  public static final String AT_CAPTURE_COMPARE3_MODE = "ATCC3MODE";
  public static final String AT_CAPTURE3_LOGIC = "capture mode";
  public static final String AT_COMPARE3_LOGIC = "compare mode";
  public static final String AT_CAPTURE3_INPUT_POLARITY = "ATCAP3P";
  public static final String AT_CAPTURE3_INPUT_POLARITY_FALLING = "falling edge";
  public static final String AT_CAPTURE3_INPUT_POLARITY_RAISING = "rising edge";
  public static final String AT_CAPTURE_COMPARE3_OUTPUT_POLARITY = "ATCC3POL";
  public static final String AT_CAPTURE_COMPARE3_OUTPUT_POLARITY_LOW = "Active low";
  public static final String AT_CAPTURE_COMPARE3_OUTPUT_POLARITY_HIGH = "Active high";

  /**
   * Per-source interrupt enables. displayCurrentInitializerSettings writes all six as disabled
   * while the viewer's interrupt switch is off, and setBitMode turns each one into a global flag.
   * ATI is the module-level interrupt that goes into the interrupt source list.
   */
  public static final String PHASE_INTERRUPT = "ATPHSIE";
  public static final String MISSING_PULSE_INTERRUPT = "ATMISSIE";
  public static final String PERIOD_INTERRUPT = "ATPERIE";
  public static final String PERIOD_INTERRUPT_STATUS = "0";
  public static final String CAPTURE_COMPARE_MODE3_INTERRUPT = "ATCC3IE";
  public static final String CAPTURE_COMPARE_MODE2_INTERRUPT = "ATCC2IE";
  public static final String CAPTURE_COMPARE_MODE1_INTERRUPT = "ATCC1IE";
  public static final String ANGTMR_INTERRUPT = "ATI";
  public static final String ANGTMR_INTERRUPT_FUNCTION = "ISR";
  public static final String ANGTMR_INTERRUPT_DISPLAY = "Angular Timer Enabled";
  /**
   * Event property names paired with the keys of the additional settings they update.
   * viewerSetting stores these values as additional settings, not as register options.
   */
  public static final String ANGTMR_PERIOD_SET_POINT_CHANGED = "setPointChanged";
  public static final String ANGTMR_PERIOD_SET_POINT_VALUE = "setPointValue";
  /**
   * Bounds of the set point count. compute_setpoint_count divides the clock by each bound times
   * the resolution count to get the lowest and highest reachable set point frequency.
   */
  public static long maxSetPointValueLimit = 32767L;
  public static long minSetPointValueLimit = 1L;
  public static final String ANGTMR_SET_POINT_VALUE_DEFAULT = "1";
  /**
   * compute_setpoint_count overwrites these with English-locale numbers before
   * displayCurrentInitializerSettings parses them back with Double.parseDouble. Being static, they
   * are shared by every instance of this class.
   */
  public static String MaxSetPointValue = "-";
  public static String MinSetPointValue = "0";
  public static int AT_RESOLUTION_VALUE = 1;
  public static int AT_RESOLUTION_REG_VALUE = 1;
  public static final String ANGTMR_MODE_CHANGED = "AngularTimerMode";
  public static final String AT_SINGLE_PULSE_MODE = "SinglePulse";
  public static final String AT_MULTIPLE_PULSE_MODE = "MultilePulse";
  public static final String ANGTMR_MAXIMUM_PHASE_CHANGED = "maximumPhaseChanged";
  public static final String ANGTMR_MAXIMUM_PHASE_VALUE = "maximumPhaseValue";
  public static final long MAX_MAXIMUM_PHASE_VALUE_16B = 360L;
  public static long maxMaxixmumPhaseValueLimit = MAX_MAXIMUM_PHASE_VALUE_16B;
  public static final String ANGTMR_MAXIMUM_PHASE_VALUE_DEFAULT = "1";
  public static final String ANGTMR_EXPECTED_PULSE_CHANGED = "expectedPulseChanged";
  public static final String ANGTMR_EXPECTED_PULSE_VALUE = "expectedPulseValue";
  public static final String ANGTMR_EXPECTED_PULSE_VALUE_DEFAULT = "1";
  /**
   * Old-value keys hold a second copy of the expected pulse and missing-pulse counts, so a change
   * of angular timer mode in viewerSetting can restore the earlier count.
   */
  public static final String ANGTMR_EXPECTED_PULSE_OLD_VALUE = "expectedPulseOldValue";
  public static final String ANGTMR_MISSING_PULSE_COUNT_CHANGED = "missingPulseCountChanged";
  public static final String ANGTMR_MISSING_PULSE_COUNT_VALUE = "missingPulseCountValue";
  public static final String ANGTMR_MISSING_PULSE_COUNT_VALUE_DEFAULT = "1";
  public static final String ANGTMR_MISSING_PULSE_COUNT_OLD_VALUE = "missingPulseCountOldValue";
  /**
   * Lower bound for the displayed missing-pulse count, rebuilt on every display. It is 0 for the
   * Multiple modes and the negated whole period, such as -11, for the single modes.
   */
  private String minMissingPulseValue = "-";
  public static final String ANGTMR_INPUT_FREQUENCY_CHANGED = "inputFrequencyChanged";
  public static final String ANGTMR_INPUT_FREQUENCY_VALUE = "inputFrequencyValue";
  public static final String ANGTMR_INPUT_FREQUENCY_VALUE_DEFAULT = "1000";
  public static final String ANGTMR_COMPARE1_CHANGED = "compare1Changed";
  public static final String ANGTMR_COMPARE1 = "compare1";
  public static final String ANGTMR_COMPARE1_VALUE = "compare1Value";
  /**
   * Upper limits for compare entries. A parsed compare value above its limit is rejected and the
   * previous value kept. 1023 fits in 10 bits, so the high register byte holds at most 3.
   */
  public static final long MAX_COMPARE1_VALUE_16B = 1023L;
  public static long maxCompare1ValueLimit = MAX_COMPARE1_VALUE_16B;
  public static final String ANGTMR_COMPARE1_VALUE_DEFAULT = "0";
  public static final String ANGTMR_COMPARE2_CHANGED = "compare2Changed";
  public static final String ANGTMR_COMPARE2 = "compare2";
  public static final String ANGTMR_COMPARE2_VALUE = "compare2Value";
  public static final long MAX_COMPARE2_VALUE_16B = 1023L;
  public static long maxCompare2ValueLimit = MAX_COMPARE2_VALUE_16B;
  public static final String ANGTMR_COMPARE2_VALUE_DEFAULT = "0";
  public static final String ANGTMR_COMPARE3_CHANGED = "compare3Changed";
  public static final String ANGTMR_COMPARE3 = "compare3";
  public static final String ANGTMR_COMPARE3_VALUE = "compare3Value";
  public static final long MAX_COMPARE3_VALUE_16B = 1023L;
  public static long maxCompare3ValueLimit = MAX_COMPARE3_VALUE_16B;
  public static final String ANGTMR_COMPARE3_VALUE_DEFAULT = "0";
  private Pin atPin = null;
  /**
   * Function-name fragments matched with contains in pinAllocated and pinDeallocated. Alert 0 is
   * the input-pin alert that pinAllocated, pinDeallocated, enableMode and viewerSetting raise or
   * clear.
   */
  private final String AT_PIN = "ATIN";
  private static final int ALERT_ID_NO_AT_PIN = 0;
  private static final String ALERT_MESSAGE_NO_AT_PIN = "The pin is not assigned to the AT module";
  /**
   * Static, so shared by every instance. pinAllocated and pinDeallocated set it, and the ATSSEL
   * branch of viewerSetting reads it to decide whether the pin alert stays.
   */
  public static boolean ATPin = false;
  private Pin atcc1Pin = null;
  private final String AT_CC1_PIN = "ATCC1";
  private static final int ALERT_ID_ON_ATCC1_PIN = 1;
  private static final String ALERT_MESSAGE_ON_ATCC1_PIN = "The pin is not assigned to the ATCC1";
  public static boolean ATCC1Pin = true;
  private Pin atcc2Pin = null;
  private final String AT_CC2_PIN = "ATCC2";
  private static final int ALERT_ID_ON_ATCC2_PIN = 2;
  private static final String ALERT_MESSAGE_ON_ATCC2_PIN = "The pin is not assigned to the ATCC2";
  public static boolean ATCC2Pin = true;
  private Pin atcc3Pin = null;
  private final String AT_CC3_PIN = "ATCC3";
  private static final int ALERT_ID_ON_ATCC3_PIN = 3;
  private static final String ALERT_MESSAGE_ON_ATCC3_PIN = "The pin is not assigned to the ATCC3";
  public static boolean ATCC3Pin = true;
  /**
   * Inputs of the timing math. MaxPhaseValue / ExpectedPulse is an integer resolution count used
   * by several methods, so ExpectedPulse must not be zero, and 360 / 7 yields 51, not 51.43. These
   * fields are refreshed from the selected initializer on reload, on initializer change and on the
   * related settings.
   */
  public int ExpectedPulse = 1;
  public float Period = 1.0F;
  public int PeriodCount = 1;
  public int MaxPhaseValue = 1;
  public int MaxExpectedValue = 1;
  /**
   * Cached by compute_resolution_count and compute_setpoint_count, then read by
   * compute_setPoint_Error and UpdateRegisterValues, so they hold the figures of the most recent
   * display.
   */
  private int ResolutionCount = 1;
  private int SetPointCount = 1;

  public static final long MAX_PERIOD_COUNT = 32767L;
  public static final String PERIOD_COUNT_OVERFLOW = "Period Count overflow";

  public TmrAngularv1DefaultMode(Module moduleBase) {
    super(moduleBase, "");

    // The instance part of the model is the module name with every character in the class [aA-zZ]
    // removed. For a name such as AT1 that leaves 1.
    this.model = new DefaultModuleModel("AT", getModuleName().replaceAll("[aA-zZ]", ""));
  }

  /**
   * The four checks are independent, so a function name containing several fragments passes
   * through each matching branch. Every matched pin becomes a digital input. The method always
   * returns null.
   */
  public String pinAllocated(Pin pin)
  {
    // Only the input pin clears alert 0 and records ATPin. The ATSSEL handling later relies on
    // that flag when a pin source is chosen.
    if (pin.getFunctionName().contains("ATIN")) {
      pin.setDirection(Pin.INPUT);
      pin.setDigital(true);
      removeAlert(0);
      ATPin = true;
    }

    if (pin.getFunctionName().contains("ATCC1")) {
      pin.setDirection(Pin.INPUT);
      pin.setDigital(true);
    }
    if (pin.getFunctionName().contains("ATCC2")) {
      pin.setDirection(Pin.INPUT);
      pin.setDigital(true);
    }
    if (pin.getFunctionName().contains("ATCC3")) {
      pin.setDirection(Pin.INPUT);
      pin.setDigital(true);
    }
    return null;
  }

  /**
   * Mirrors pinAllocated. Matched pins stay inputs but are switched back to analog.
   */
  public void pinDeallocated(Pin pin)
  {
    if (pin.getFunctionName().contains("ATIN")) {
      pin.setDirection(Pin.INPUT);
      // Losing the input pin raises alert 0 again and clears ATPin, so a later pin-based signal
      // selection keeps the alert.
      pin.setDigital(false);
      reportAlert(0, "The pin is not assigned to the AT module");

      ATPin = false;
    }

    if (pin.getFunctionName().contains("ATCC1")) {
      pin.setDirection(Pin.INPUT);
      pin.setDigital(false);
    }
    if (pin.getFunctionName().contains("ATCC2")) {
      pin.setDirection(Pin.INPUT);
      pin.setDigital(false);
    }
    if (pin.getFunctionName().contains("ATCC3")) {
      pin.setDirection(Pin.INPUT);
      pin.setDigital(false);
    }
  }

  /**
   * Creates an initializer through the model, with the module enabled and every additional setting
   * seeded. Each key that displayCurrentInitializerSettings and viewerSetting parse therefore
   * starts as a number string. Set point and input frequency both start at 1000, so the first
   * period count and set point count agree.
   */
  private Initializer addNewInitializer(String name)
  {
    ModuleData moduleData = super.getModuleData();
    Initializer initializer = this.model.addNewInitializer(moduleData, name);

    initializer.setOptionByAlias("ATEN", "enabled");
    initializer.setAdditionalSetting("maximumPhaseValue", "1");
    initializer.setAdditionalSetting("setPointValue", "1000");
    initializer.setAdditionalSetting("missingPulseCountValue", "1");
    initializer.setAdditionalSetting("missingPulseCountOldValue", "1");
    initializer.setAdditionalSetting("compare1Value", "0");
    initializer.setAdditionalSetting("compare2Value", "0");
    initializer.setAdditionalSetting("compare3Value", "0");
    initializer.setAdditionalSetting("inputFrequencyValue", "1000");
    initializer.setAdditionalSetting("expectedPulseValue", "1");
    initializer.setAdditionalSetting("expectedPulseOldValue", "1");

    return initializer;
  }

  /**
   * Recomputes every derived figure from the selected initializer and sends it, with all stored
   * options, to the viewer. computePeriod must run before computePeriodCount, compute_period_error
   * and the missing-pulse steps. compute_setpoint_count must run before compute_setPoint_Error and
   * the range formatting. Each step reads fields written by the step before it.
   */
  private void displayCurrentInitializerSettings()
  {
    String mode = null;

    int selectedInitializerIndex = this.model.getSelectedInitializerIndex();

    Initializer initializer = this.model.getSelectedInitializer();

    // MaxExpectedValue is refreshed here from the maximum phase setting. MaxPhaseValue, which the
    // computations read, changes only on reload, on initializer change or on the
    // maximumPhaseChanged setting.
    this.MaxExpectedValue = Integer.parseInt(initializer.getAdditionalSettingOption("maximumPhaseValue"));

    // Example with 360 phase steps and one expected pulse: resolution is 1.00 degree and the
    // resolution count is 360.
    float resolutionValue = compute_Resolution();
    String resolution = String.format("%.2f", new Object[] { Float.valueOf(resolutionValue) });
    int resolutionCount = compute_resolution_count();
    String resolutionCountString = String.format("%d", new Object[] { Integer.valueOf(resolutionCount) });

    // Example with HFINTOSC 16MHz, prescaler AT1CLK/4, 1000 Hz input, 360 steps and 1 pulse.
    // Period = 4000000 / 1000 / 360 = 11.11, PeriodCount is 11, and the period error is (11.11 -
    // 12) / 11.11 * 100 = -8.01.
    computePeriod();
    String perioddelay = formatDelay(this.Period);
    computePeriodCount();
    float perioderror = compute_period_error();
    String perioderror1 = String.format("%.2f", new Object[] { Float.valueOf(perioderror) });
    // With the same clock and a set point of 1000, the set point count is also 11, so the set
    // point error is 11 - 11 = 0.
    int setPointCount = compute_setpoint_count();
    String setPointCount1 = String.format("%d", new Object[] { Integer.valueOf(setPointCount) });
    int setPointError = compute_setPoint_Error();
    String setPointError1 = String.format("%d", new Object[] { Integer.valueOf(setPointError) });

    int missingPulseCount;
    float missingpulseDelay;
    // In the two modes without missing pulse the count is half the truncated-in-display period,
    // for example (int)(11.11 / 2) = 5. In the two modes with missing pulse it is the stored
    // setting. Either way the delay converts that count to time.
    mode = initializer.getOptionByAlias("ATMODE");
    // Without missing pulse detection the delay is derived from half the period
    if ((mode.equals("Single Pulse mode without missing pulse")) || (mode.equals("Multiple Pulse mode without missing pulse"))) {
      missingPulseCount = (int)(this.Period / 2.0F);
      // Example: 5 counts * 360 / 16000000 = 0.0001125 s, which formatDelay shows as 112.50 us.
      missingpulseDelay = ComputeMissingPulseDelay(missingPulseCount);
    } else {
      missingPulseCount = Integer.parseInt(initializer.getAdditionalSettingOption("missingPulseCountValue"));
      missingpulseDelay = ComputeMissingPulseDelay(missingPulseCount);
    }
    String missingpulsedelay = formatDelay(missingpulseDelay);
    // Multiple Pulse modes accept counts down to 0. Single modes accept counts down to the negated
    // whole period, so a Period of 11.11 gives the text -11. The text is kept in the field and
    // passed to the viewer as the lower bound.
    if ((mode.equals("Multiple Pulse mode without missing pulse")) || (mode.equals("Multiple Pulse mode with missing pulse")))
      this.minMissingPulseValue = "0";
    else {
      this.minMissingPulseValue = String.format("%d", new Object[] { Integer.valueOf((int)this.Period) });
      this.minMissingPulseValue = ('-' + this.minMissingPulseValue);
    }
    
    int  minMissingPulse = Integer.parseInt(this.minMissingPulseValue);

    // A count below the bound is raised to it for display only; the stored setting is not touched
    // here. For example, a stored -20 with bound -11 shows as -11.
    if (missingPulseCount < minMissingPulse)
      missingPulseCount = Integer.parseInt(this.minMissingPulseValue);

    // Formatted only after compute_setpoint_count has refreshed the static strings. For example,
    // 44444.44 becomes 44.44 KHz.
    String maxsetpointrange = FormatsetPointRange(Double.parseDouble(MaxSetPointValue));
    String minsetpointrange = FormatsetPointRange(Double.parseDouble(MinSetPointValue));

    // While the viewer's static interrupt switch is off, the six per-source enables are written as
    // disabled into the selected initializer before being read back, so the stored options follow
    // the switch.
    if (!TmrAngularv1DefaultModeViewer.angTmrInterruptEnable) {
      this.model.updateSelectedInitializerByAlias("ATPHSIE", "disabled");
      this.model.updateSelectedInitializerByAlias("ATPERIE", "disabled");
      this.model.updateSelectedInitializerByAlias("ATMISSIE", "disabled");
      this.model.updateSelectedInitializerByAlias("ATCC1IE", "disabled");
      this.model.updateSelectedInitializerByAlias("ATCC2IE", "disabled");
      this.model.updateSelectedInitializerByAlias("ATCC3IE", "disabled");
    }
    // Argument order must match the viewer method exactly: all register options, then set point
    // figures and range, phase and resolution, missing-pulse delay, count and bound, the three
    // compare values, input frequency, expected pulse figures, period delay, count and error, and
    // last the three capture selections.
    this.viewer.displayCurrentInitializerSettings(selectedInitializerIndex, initializer.getOptionByAlias("ATEN"), initializer.getOptionByAlias("ATPREC"), initializer.getOptionByAlias("ATPOL"), initializer.getOptionByAlias("ATPRP"), initializer.getOptionByAlias("ATPHP"), initializer.getOptionByAlias("ATMPP"), initializer.getOptionByAlias("ATSSEL"), initializer.getOptionByAlias("ATCS"), initializer.getOptionByAlias("ATPS"), initializer.getOptionByAlias("ATMODE"), initializer.getOptionByAlias("ATCC1EN"), initializer.getOptionByAlias("ATCC1MODE"), initializer.getOptionByAlias("ATCAP1P"), initializer.getOptionByAlias("ATCC1POL"), initializer.getOptionByAlias("ATCC2EN"), initializer.getOptionByAlias("ATCC2MODE"), initializer.getOptionByAlias("ATCAP2P"), initializer.getOptionByAlias("ATCC2POL"), initializer.getOptionByAlias("ATCC3EN"), initializer.getOptionByAlias("ATCC3MODE"), initializer.getOptionByAlias("ATCAP3P"), initializer.getOptionByAlias("ATCC3POL"), initializer.getOptionByAlias("ATPHSIE"), initializer.getOptionByAlias("ATPERIE"), initializer.getOptionByAlias("ATMISSIE"), initializer.getOptionByAlias("ATCC1IE"), initializer.getOptionByAlias("ATCC2IE"), initializer.getOptionByAlias("ATCC3IE"), 
      initializer.getAdditionalSettingOption("setPointValue"), setPointCount1, setPointError1, maxsetpointrange, minsetpointrange, initializer.getAdditionalSettingOption("maximumPhaseValue"), resolutionCountString, resolution, missingpulsedelay, String.format("%d", new Object[] { Integer.valueOf(missingPulseCount) }), this.minMissingPulseValue, initializer.getAdditionalSettingOption("compare1Value"), initializer.getAdditionalSettingOption("compare2Value"), initializer.getAdditionalSettingOption("compare3Value"), initializer.getAdditionalSettingOption("inputFrequencyValue"), initializer.getAdditionalSettingOption("expectedPulseValue"), String.format("%d", new Object[] { Integer.valueOf(this.MaxExpectedValue) }), perioddelay, String.format("%d", new Object[] { Integer.valueOf(this.PeriodCount) }), perioderror1, initializer.getOptionByAlias("ATCP1S"), initializer.getOptionByAlias("ATCP2S"), initializer.getOptionByAlias("ATCP3S"));
  }

  /**
   * Returns null before enableMode and after cleanUp.
   */
  public ModeContainer getViewer()
  {
    return this.viewer;
  }

  /**
   * Makes sure there is at least one initializer and selects the first before building the viewer.
   * displayCurrentInitializerSettings reads the selected initializer and writes to the viewer, so
   * both must exist first.
   */
  public void enableMode() {
    ModuleData moduleData = super.getModuleData();

    if (this.model.getInitializers().isEmpty()) {
      addNewInitializer("Initialize");
    }
    this.model.setSelectedInitializer(0);
    // The viewer receives the module's setting lists for signal source, clock, prescaler, the
    // three output polarities and the three capture inputs.
    this.viewer = new TmrAngularv1DefaultModeViewer(this.model.getInitializers(), moduleData.getSettingByAlias("ATSSEL"), moduleData.getSettingByAlias("ATCS"), moduleData.getSettingByAlias("ATPS"), moduleData.getSettingByAlias("ATPRP"), moduleData.getSettingByAlias("ATPHP"), moduleData.getSettingByAlias("ATMPP"), moduleData.getSettingByAlias("ATCP1S"), moduleData.getSettingByAlias("ATCP2S"), moduleData.getSettingByAlias("ATCP3S"));

    this.viewer.setName(getModuleName());

    this.viewer.addViewerListener(this);

    // When the model already records ATI as used, for example after reloadConfiguration added it,
    // the interrupt source is registered again and the viewer's switch is set to match.
    boolean state = this.model.getUseInterrupt();
    if (state) {
      if (this.model.usesInterrupt("ATI")) {
        addToIntSrcList(ANGTMR_INTERRUPT, ANGTMR_INTERRUPT_DISPLAY, ANGTMR_INTERRUPT_FUNCTION);
        this.viewer.setUseInterrupt(true);
      }
    }

    // Display and global flags are refreshed once model and viewer agree. Alert 0 is raised while
    // no input pin is held.
    displayCurrentInitializerSettings();
    setBitMode();
    PCGManager.getManager().addPCGListener(this);
    if (this.atPin == null)
      reportAlert(0, "The pin is not assigned to the AT module");
  }

  /**
   * Queues the module for code generation and asks for focus. Like enableMode, it also registers
   * the mode for PCG events.
   */
  public void additionalActions()
  {
    PCGManager.getManager().addPCGListener(this);
    addToGenerateList();
    needsFocus();
  }

  /**
   * Tears down in reverse of enableMode. The viewer is detached before it is cleaned and dropped,
   * then the model is cleaned and any held input pin is released.
   */
  public void cleanUp() {
    if (this.viewer != null) {
      this.viewer.removeViewerListener(this);
      this.viewer.cleanUp();
      this.viewer = null;
    }
    if (this.model != null) {
      this.model.cleanUp();
    }
    // Leaving the PCG listeners, the generate list and the interrupt list means no later event or
    // generation reaches this mode.
    PCGManager manager = PCGManager.getManager();
    if (this.atPin != null) {
      manager.releasePin(this.atPin);
      this.atPin = null;
    }
    manager.removePCGListener(this);

    removeFromGenerateList();
    removeAllInterrupts();
  }

  /**
   * Saves every initializer and the ATI flag, as text such as true, with automatic pin saving.
   */
  public SaveConfigurationData getSaveConfiguration()
  {
    SaveConfigurationData retVal = new SaveConfigurationData(this.model.getInitializers());

    // UpdateRegisterValues then writes the selected initializer's register byte options from the
    // fields of the last display.
    retVal.addSetting("ATI", Boolean.toString(this.model.usesInterrupt("ATI")));

    retVal.setSaveProperty("mcc.save.pin", "auto");
    UpdateRegisterValues();

    return retVal;
  }

  /**
   * Marks generation as done so the next viewer edit re-queues the module.
   */
  public void codeGenerationSuccessful() {
    removeFromGenerateList();
    this.codeGenerated = true;
  }

  /**
   * Keeps the module queued after a failed generation.
   */
  public void codeGenerationFailed() {
    addToGenerateList();
    this.codeGenerated = false;
  }

  @Override
  public ModuleConfigurationModel getDataModel()
  {
    return this.model;
  }

  /**
   * Adds each reloaded initializer to the model.
   */
  @Override
  public String reloadConfiguration(ReloadModuleData data)
  {
    ModuleData moduleData = super.getModuleData();
    Iterator<ReloadModuleData.ReloadedInitializer> reloadedInitializers = data.getInitializersIterator();
    while (reloadedInitializers.hasNext()) {
      ReloadModuleData.ReloadedInitializer reloadedInitializer = reloadedInitializers.next();
      this.model.addReloadedInitializer(moduleData, reloadedInitializer);

      // The ATI flag is read on every pass. When it is true, the module's interrupt is recorded as
      // used, which enableMode later turns into an interrupt source.
      String temp = data.getOtherSettingOption("ATI");
      boolean state = false;
      if (temp != null) {
        state = Boolean.parseBoolean(temp);

        if (state) {
          this.model.addUsedInterrupt(getModuleData().getInterrupt("ATI"));
        }
      }
    }

    // MaxPhaseValue and ExpectedPulse are loaded from the selected initializer so the next display
    // computes with reloaded values. Non-integer text in either setting throws
    // NumberFormatException. The method returns null.
    Initializer init = this.model.getSelectedInitializer();
    this.MaxPhaseValue = Integer.parseInt(init.getAdditionalSettingOption("maximumPhaseValue"));

    this.ExpectedPulse = Integer.parseInt(init.getAdditionalSettingOption("expectedPulseValue"));
    return null;
  }

  /**
   * Resource paths of the C source and header templates used for generation.
   */
  public String getCTemplate()
  {
    return "/com/microchip/mplab/modules/mcc/modules/tmr_angular/v1/templates/template_c.c";
  }

  public String getHTemplate()
  {
    return "/com/microchip/mplab/modules/mcc/modules/tmr_angular/v1/templates/template_h.h";
  }

  /**
   * Only events whose source is the PCGManager are handled; any other source is ignored.
   */
  public void pcgSettingChanged(PCGEvent evt) {
    Object source = evt.getSource();
    if ((source instanceof PCGManager))
      pcgManagerActionPerformed(evt);
  }

  /**
   * Action events go to viewerAction. Setting events go to viewerSetting, except ATI, which
   * toggles the interrupt source list and the viewer's interrupt switch. Events of any other type
   * skip both branches but still reach the checks and the redisplay at the end.
   */
  public void viewerChanged(ViewerEvent ve)
  {
    String property = ve.getProperty();
    String type = ve.getType();

    if (type.equals("action")) {
      viewerAction(ve);
    }
    else if (type.equals("setting")) {
      // The value enabled adds the interrupt source; any other value removes all interrupts. Only
      // this branch also requests focus after a generated configuration changes.
      if (property.equals("ATI")) {
        boolean state = false;
        if (ve.getValue().equals("enabled")) {
          addToIntSrcList(ANGTMR_INTERRUPT, ANGTMR_INTERRUPT_DISPLAY, ANGTMR_INTERRUPT_FUNCTION);
          state = true;
        }
        else
        {
          removeAllInterrupts();
        }
        this.viewer.setUseInterrupt(state);
        displayCurrentInitializerSettings();
        if (this.codeGenerated) {
          this.codeGenerated = false;
          addToGenerateList();
          needsFocus();
        }
      }
      else {
        viewerSetting(ve);
      }
    }

    // Any event except an initializer selection counts as an edit and re-queues generation once
    // code had been generated. Selection only changes which initializer is shown.
    if ((this.codeGenerated) && 
      (!property.equals("initializerChanged"))) {
      this.codeGenerated = false;
      addToGenerateList();
    }

    // Every event, including ignored types, ends with a full redisplay of the selected
    // initializer.
    displayCurrentInitializerSettings();
  }

  /**
   * Handles initializer list actions. The viewer value is converted to text before dispatch, so a
   * null value throws NullPointerException.
   */
  private void viewerAction(ViewerEvent ve)
  {
    String property = ve.getProperty().toString();
    ve.getValue().toString();

    if (property.equals("addInitializer")) {
      // The new initializer's name is made unique from InitializeNew among the existing ones.
      // Global flags are rebuilt because the new initializer's options feed setBitMode.
      addNewInitializer(Initializer.getInitializerUniqueName("InitializeNew", this.model.getInitializers()));

      setBitMode();
      displayCurrentInitializerSettings();
    } else if (property.equals("removeInit")) {
      // Flags are rebuilt after removal because setBitMode combines all remaining initializers.
      this.model.removeSelectedInitializer();
      setBitMode();
    }
    else if (property.equals("initializerChanged")) {
      // The value must be an Integer, otherwise the cast throws ClassCastException. Phase and
      // pulse fields are reloaded because the computations read them, not the selected
      // initializer's settings.
      int selectedInitializerIndex = ((Integer)ve.getValue()).intValue();
      this.model.setSelectedInitializer(selectedInitializerIndex);
      Initializer selected = this.model.getSelectedInitializer();
      this.MaxPhaseValue = Integer.parseInt(selected.getAdditionalSettingOption("maximumPhaseValue"));
      this.ExpectedPulse = Integer.parseInt(selected.getAdditionalSettingOption("expectedPulseValue"));
    }
    else if (property.equals("initializerNameChanged")) {
      this.model.setSelectedInitializerName(ve.getValue().toString());
    }
    else if (property.equals("initializerComment")) {
      this.model.setSelectedInitializerComment(ve.getValue().toString());
    }
  }

  /**
   * Stores one setting of the selected initializer. Additional-setting properties return early and
   * never reach the register store at the end. Signal and capture selections request or release
   * the peripheral modules they name, then fall through so the option is stored at the end.
   */
  private void viewerSetting(ViewerEvent ve)
  {
    Initializer initializer = this.model.getSelectedInitializer();

    String property = ve.getProperty();
    String option = ve.getValue().toString();

    // Additional settings are stored directly and skip the register option update at the end
    if (property.equals("AngularTimerMode")) {
      // Switching to SinglePulse stashes the expected pulse count, forces it to 1 and restores the
      // missing-pulse count saved earlier. Example: an expected count of 4 becomes 1 and 4 is kept
      // as the old value.
      if (option.equals("SinglePulse")) {
        String expectedPulseCount = initializer.getAdditionalSettingOption("expectedPulseValue");
        initializer.setAdditionalSetting("expectedPulseOldValue", expectedPulseCount);
        initializer.setAdditionalSetting("expectedPulseValue", "1");

        String missingPulseCount = initializer.getAdditionalSettingOption("missingPulseCountOldValue");
        initializer.setAdditionalSetting("missingPulseCountValue", missingPulseCount);
      }
      else {
        // Any other mode value restores the stashed expected pulse count, so switching back from
        // the earlier example gives 4 again. The current missing-pulse count is stashed at the
        // same time.
        String expectedPulseCount = initializer.getAdditionalSettingOption("expectedPulseOldValue");
        initializer.setAdditionalSetting("expectedPulseValue", expectedPulseCount);

        String missingPulseCount = initializer.getAdditionalSettingOption("missingPulseCountValue");
        initializer.setAdditionalSetting("missingPulseCountOldValue", missingPulseCount);
        // A count containing a minus sign is set to 0, the lower bound the display uses for the
        // Multiple modes.
        if (missingPulseCount.contains("-"))
        {
          initializer.setAdditionalSetting("missingPulseCountValue", "0");
        }
      }
      // ExpectedPulse follows the stored value, so the next computation divides by the new pulse
      // count.
      this.ExpectedPulse = Integer.parseInt(initializer.getAdditionalSettingOption("expectedPulseValue"));
      return;
    }
    else if (property.equals("setPointChanged"))
    {
      // Stored as received, without parsing. compute_setpoint_count later parses it with
      // Double.parseDouble.
      initializer.setAdditionalSetting("setPointValue", option);
      return;
    }
    else if (property.equals("expectedPulseChanged")) {
      // Parsed before storing, so non-integer text throws and nothing is stored.
      this.ExpectedPulse = Integer.parseInt(option);
      initializer.setAdditionalSetting("expectedPulseValue", option);
      return;
    }
    else if(property.equals("maximumPhaseChanged")) {
      // Reformatted through %d, so text such as 0360 is stored as 360. Non-integer text throws
      // before anything is stored.
      this.MaxPhaseValue = Integer.parseInt( ve.getValue().toString());
      initializer.setAdditionalSetting("maximumPhaseValue", String.format("%d", new Object[] { Integer.valueOf(this.MaxPhaseValue) }));
      return;
    }
    else if (property.equals("missingPulseCountChanged")) {
      // Value and old value both change, so a later mode switch restores this count.
      initializer.setAdditionalSetting("missingPulseCountValue", option);
      initializer.setAdditionalSetting("missingPulseCountOldValue", option);
      return;
    }
    else if (property.equals("compare1Changed")) {
        // Text containing 0x is read as hexadecimal from its third character on, so 0x3FF becomes
        // 1023; other text is read as decimal. A value above the limit, such as 0x400 = 1024,
        // keeps the previous value.
        try {
          if(ve.getValue().toString().contains("0x"))
          {
            option = Long.toString(Long.parseLong(ve.getValue().toString().substring(2),16));
          }else 
          {
            option = ve.getValue().toString();
          }
          // The accepted decimal text is stored and then split into the high and low compare
          // register bytes.
          long calculatedValue = Long.parseLong(option);
          if (calculatedValue > maxCompare1ValueLimit) {
            option = initializer.getAdditionalSettingOption("compare1Value");
          }
        } catch (NumberFormatException nfe) {
          // Unparsable text also falls back to the previous value, so the stored setting stays
          // valid for the register split.
          option = initializer.getAdditionalSettingOption("compare1Value");
        }
        initializer.setAdditionalSetting("compare1Value", option);
        updateCompare1RegisterValues(initializer, initializer.getAdditionalSettingOption("compare1Value"));
        return;
    }
    else if (property.equals("compare2Changed")) {
      // Same parsing, limit and fallback rule as compare 1, checked against maxCompare2ValueLimit
      // and written to the ATCC2 register bytes.
      try {
          if(ve.getValue().toString().contains("0x"))
          {
            option = Long.toString(Long.parseLong(ve.getValue().toString().substring(2),16));
          }else 
          {
            option = ve.getValue().toString();
          }
          long calculatedValue = Long.parseLong(option);
          if (calculatedValue > maxCompare2ValueLimit) {
            option = initializer.getAdditionalSettingOption("compare2Value");
          }
        } catch (NumberFormatException nfe) {
          option = initializer.getAdditionalSettingOption("compare2Value");
        }
        initializer.setAdditionalSetting("compare2Value", option);
        updateCompare2RegisterValues(initializer, initializer.getAdditionalSettingOption("compare2Value"));
        return;
    }
    else if (property.equals("compare3Changed")) {
      // Same parsing, limit and fallback rule as compare 1, checked against maxCompare3ValueLimit
      // and written to the ATCC3 register bytes.
      try {
          if(ve.getValue().toString().contains("0x"))
          {
            option = Long.toString(Long.parseLong(ve.getValue().toString().substring(2),16));
          }else 
          {
            option = ve.getValue().toString();
          }
          long calculatedValue = Long.parseLong(option);
          if (calculatedValue > maxCompare3ValueLimit) {
            option = initializer.getAdditionalSettingOption("compare3Value");
          }
        } catch (NumberFormatException nfe) {
          option = initializer.getAdditionalSettingOption("compare3Value");
        }
        initializer.setAdditionalSetting("compare3Value", option);
        updateCompare3RegisterValues(initializer, initializer.getAdditionalSettingOption("compare3Value"));
        return;
    }
    else if (property.equals("inputFrequencyChanged")) {
      // The value must be a Double, and Double.toString stores 1000 as 1000.0. The set point is
      // overwritten with the input frequency too, so the set point count follows the input and the
      // set point error normally returns to 0.
      double inputFrequencyChanged = ((Double)ve.getValue()).doubleValue();
      initializer.setAdditionalSetting("inputFrequencyValue", Double.toString(inputFrequencyChanged));
      initializer.setAdditionalSetting("setPointValue", Double.toString(inputFrequencyChanged));
      return;
    }
    else if (property.equals("ATSSEL")) {
      // The capture selections are read before the new ATSSEL option is stored. The selected
      // initializer's own ATSSEL is not consulted below because it is the value being replaced.
      String capture1Input = initializer.getOptionByAlias("ATCP1S");
      String capture2Input = initializer.getOptionByAlias("ATCP2S");
      String capture3Input = initializer.getOptionByAlias("ATCP3S");
      initializer.getOptionByAlias("ATSSEL");
      // With a pin source, alert 0 follows ATPin. Choosing any peripheral source below clears the
      // alert.
      if (option.contains("ATINPPS pin")) {
        if (!ATPin)
          reportAlert(0, "The pin is not assigned to the AT module");
        else {
          removeAlert(0);
        }

      }

      // Each possible source is requested when the new option contains its label. Otherwise it is
      // released only if this mode uses it and no other initializer's signal or capture selection,
      // nor any of this initializer's capture selections, names it. A shared peripheral therefore
      // stays held while anything refers to it.
      if (option.contains("CMP1_sync")) {
        requestModule("CMP1", null, this);
        removeAlert(0);
      }
      else if ((usesModule("CMP1")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATSSEL", "CMP1_sync")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP1S", "CMP1_sync")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP2S", "CMP1_sync")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP3S", "CMP1_sync")) && 
        (capture1Input.compareToIgnoreCase("CMP1_sync") != 0) && 
        (capture2Input.compareToIgnoreCase("CMP1_sync") != 0) && 
        (capture3Input.compareToIgnoreCase("CMP1_sync") != 0)) {
        releaseModule("CMP1", this);
      }
      
      if (option.contains("CMP2_sync")) {
        requestModule("CMP2", null, this);
        removeAlert(0);
      }
      else if ((usesModule("CMP2")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATSSEL", "CMP2_sync")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP1S", "CMP2_sync")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP2S", "CMP2_sync")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP3S", "CMP2_sync")) && 
        (capture1Input.compareToIgnoreCase("CMP2_sync") != 0) && 
        (capture2Input.compareToIgnoreCase("CMP2_sync") != 0) && 
        (capture3Input.compareToIgnoreCase("CMP2_sync") != 0)) {
        releaseModule("CMP2", this);
      }
      
      // No capture selection constant names ZCD, so only other initializers' ATSSEL values keep it
      // held.
      if (option.contains("ZCD data_out")) {

          requestModule("ZCD", null, this);
      removeAlert(0);
      }
     else if ((usesModule("ZCD")) && 
              (!this.model.anyInitializerExceptSelectedUsesByAlias("ATSSEL", "ZCD data_out"))) {
          releaseModule("ZCD", this);
      }
      
      if (option.contains("CLC1_out")) {

          requestModule("CLC1", null, this);
      removeAlert(0);
      }
      else if((usesModule("CLC1")) && 
              (!this.model.anyInitializerExceptSelectedUsesByAlias("ATSSEL", "CLC1_out")) && 
              (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP1S", "CLC1_out")) && 
              (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP2S", "CLC1_out")) && 
              (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP3S", "CLC1_out")) && 
              (capture1Input.compareToIgnoreCase("CLC1_out") != 0) && 
              (capture2Input.compareToIgnoreCase("CLC1_out") != 0) && 
              (capture3Input.compareToIgnoreCase("CLC1_out") != 0)){
          releaseModule("CLC1", this);
      }
      
      if (option.contains("CLC2_out")) {

          requestModule("CLC2", null, this);
      removeAlert(0);
      }
    else if((usesModule("CLC2")) && 
            (!this.model.anyInitializerExceptSelectedUsesByAlias("ATSSEL", "CLC2_out")) && 
            (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP1S", "CLC2_out")) && 
            (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP2S", "CLC2_out")) && 
            (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP3S", "CLC2_out")) && 
            (capture1Input.compareToIgnoreCase("CLC2_out") != 0) && 
            (capture2Input.compareToIgnoreCase("CLC2_out") != 0) && 
            (capture3Input.compareToIgnoreCase("CLC2_out") != 0)){
          releaseModule("CLC2", this);
      }
      
      if (option.contains("CLC3_out")) {

          requestModule("CLC3", null, this);
      removeAlert(0);
      }
    else if ((usesModule("CLC3")) && 
            (!this.model.anyInitializerExceptSelectedUsesByAlias("ATSSEL", "CLC3_out")) && 
            (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP1S", "CLC3_out")) && 
            (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP2S", "CLC3_out")) && 
            (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP3S", "CLC3_out")) && 
            (capture1Input.compareToIgnoreCase("CLC3_out") != 0) && 
            (capture2Input.compareToIgnoreCase("CLC3_out") != 0) && 
            (capture3Input.compareToIgnoreCase("CLC3_out") != 0)){
          releaseModule("CLC3", this); 
      }
     
      if (option.contains("CLC4_out")) {

          requestModule("CLC4", null, this);
      removeAlert(0);
      }
    else if ((usesModule("CLC4")) &&
            (!this.model.anyInitializerExceptSelectedUsesByAlias("ATSSEL", "CLC4_out")) &&
            (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP1S", "CLC4_out")) &&
            (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP2S", "CLC4_out")) &&
            (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP3S", "CLC4_out")) &&
            (capture1Input.compareToIgnoreCase("CLC4_out") != 0) &&
            (capture2Input.compareToIgnoreCase("CLC4_out") != 0) &&
            (capture3Input.compareToIgnoreCase("CLC4_out") != 0)){
          releaseModule("CLC4", this); 
      }
    }
    else if (property.equals("ATCP1S")) {
      // Capture input 1 follows the same request-or-release rule. Its peers are the signal
      // selection and capture inputs 2 and 3.
      initializer.getOptionByAlias("ATCP1S");
      String capture2Input = initializer.getOptionByAlias("ATCP2S");
      String capture3Input = initializer.getOptionByAlias("ATCP3S");
      String signalSelection = initializer.getOptionByAlias("ATSSEL");
      if (option.contains("CMP1_sync")) {
        requestModule("CMP1", null, this);
      }
      else if ((usesModule("CMP1")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP1S", "CMP1_sync")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATSSEL", "CMP1_sync")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP2S", "CMP1_sync")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP3S", "CMP1_sync")) && 
        (signalSelection.compareToIgnoreCase("CMP1_sync") != 0) && 
        (capture2Input.compareToIgnoreCase("CMP1_sync") != 0) && 
        (capture3Input.compareToIgnoreCase("CMP1_sync") != 0)) {
        releaseModule("CMP1", this);
      }
      
      if (option.contains("CMP2_sync")) {
        requestModule("CMP2", null, this);
      }
      else if ((usesModule("CMP2")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP1S", "CMP2_sync")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATSSEL", "CMP2_sync")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP2S", "CMP2_sync")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP3S", "CMP2_sync")) && 
        (signalSelection.compareToIgnoreCase("CMP2_sync") != 0) && 
        (capture2Input.compareToIgnoreCase("CMP2_sync") != 0) && 
        (capture3Input.compareToIgnoreCase("CMP2_sync") != 0)) {
        releaseModule("CMP2", this);
      }
      
      // CWG appears only among the capture selections. Its release check covers the three capture
      // aliases and the other two capture inputs, not the signal selection.
      if (option.contains("CWG_interrupt")) {
          requestModule("CWG", null, this);
      }
      else if ((usesModule("CWG")) &&
              (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP1S", "CWG_interrupt")) &&
              (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP2S", "CWG_interrupt")) &&
              (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP3S", "CWG_interrupt")) &&
              (capture2Input.compareToIgnoreCase("CWG_interrupt") != 0) &&
              (capture3Input.compareToIgnoreCase("CWG_interrupt") != 0)){
          releaseModule("CWG", this); 
      }
      
      if (option.contains("CLC1_out")) {
          requestModule("CLC1", null, this);
      }
    else if((usesModule("CLC1")) &&
            (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP1S", "CLC1_out")) &&
            (!this.model.anyInitializerExceptSelectedUsesByAlias("ATSSEL", "CLC1_out")) &&
            (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP2S", "CLC1_out")) &&
            (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP3S", "CLC1_out")) &&
            (signalSelection.compareToIgnoreCase("CLC1_out") != 0) &&
            (capture2Input.compareToIgnoreCase("CLC1_out") != 0) &&
            (capture3Input.compareToIgnoreCase("CLC1_out") != 0)){

          releaseModule("CLC1", this);
      }
       
      if (option.contains("CLC2_out")) {
          requestModule("CLC2", null, this);
      }
    else if((usesModule("CLC2")) &&
            (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP1S", "CLC2_out")) &&
            (!this.model.anyInitializerExceptSelectedUsesByAlias("ATSSEL", "CLC2_out")) &&
            (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP2S", "CLC2_out")) &&
            (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP3S", "CLC2_out")) &&
            (signalSelection.compareToIgnoreCase("CLC2_out") != 0) &&
            (capture2Input.compareToIgnoreCase("CLC2_out") != 0) &&
            (capture3Input.compareToIgnoreCase("CLC2_out") != 0)){
          releaseModule("CLC2", this);
      }
       
      if (option.contains("CLC3_out")) {
          requestModule("CLC3", null, this);
      }
    else if((usesModule("CLC3")) &&
            (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP1S", "CLC3_out")) &&
            (!this.model.anyInitializerExceptSelectedUsesByAlias("ATSSEL", "CLC3_out")) &&
            (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP2S", "CLC3_out")) &&
            (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP3S", "CLC3_out")) &&
            (signalSelection.compareToIgnoreCase("CLC3_out") != 0) &&
            (capture2Input.compareToIgnoreCase("CLC3_out") != 0) &&
            (capture3Input.compareToIgnoreCase("CLC3_out") != 0)){
          releaseModule("CLC3", this); 
      }
      
      if (option.contains("CLC4_out")) {
          requestModule("CLC4", null, this);
      }
    else if((usesModule("CLC4")) &&
            (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP1S", "CLC4_out")) &&
            (!this.model.anyInitializerExceptSelectedUsesByAlias("ATSSEL", "CLC4_out")) &&
            (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP2S", "CLC4_out")) &&
            (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP3S", "CLC4_out")) &&
            (signalSelection.compareToIgnoreCase("CLC4_out") != 0) &&
            (capture2Input.compareToIgnoreCase("CLC4_out") != 0) &&
            (capture3Input.compareToIgnoreCase("CLC4_out") != 0)){
          releaseModule("CLC4", this); 
      }

    }
    else if (property.equals("ATCP2S")) {
      // Capture input 2 follows the same rule, with capture inputs 1 and 3 and the signal
      // selection as peers.
      String capture1Input = initializer.getOptionByAlias("ATCP1S");
      initializer.getOptionByAlias("ATCP2S");
      String capture3Input = initializer.getOptionByAlias("ATCP3S");
      String signalSelection = initializer.getOptionByAlias("ATSSEL");
      if (option.contains("CMP1_sync"))
        requestModule("CMP1", null, this);
      else if ((usesModule("CMP1")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP2S", "CMP1_sync")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATSSEL", "CMP1_sync")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP1S", "CMP1_sync")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP3S", "CMP1_sync")) && 
        (signalSelection.compareToIgnoreCase("CMP1_sync") != 0) && 
        (capture1Input.compareToIgnoreCase("CMP1_sync") != 0) && 
        (capture3Input.compareToIgnoreCase("CMP1_sync") != 0)) {
        releaseModule("CMP1", this);
      }
      
      if (option.contains("CMP2_sync"))
        requestModule("CMP2", null, this);
      else if ((usesModule("CMP2")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP2S", "CMP2_sync")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATSSEL", "CMP2_sync")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP1S", "CMP2_sync")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP3S", "CMP2_sync")) && 
        (signalSelection.compareToIgnoreCase("CMP2_sync") != 0) && 
        (capture1Input.compareToIgnoreCase("CMP2_sync") != 0) && 
        (capture3Input.compareToIgnoreCase("CMP2_sync") != 0)) {
        releaseModule("CMP2", this);
      }
      
      if (option.contains("CWG_interrupt"))
        requestModule("CWG", null, this);
      else if ((usesModule("CWG")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP2S", "CWG_interrupt")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP1S", "CWG_interrupt")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP3S", "CWG_interrupt")) && 
        (capture1Input.compareToIgnoreCase("CWG_interrupt") != 0) && 
        (capture3Input.compareToIgnoreCase("CWG_interrupt") != 0)) {
          releaseModule("CWG", this);
      }
      
      if (option.contains("CLC1_out"))
        requestModule("CLC1", null, this);
      else if ((usesModule("CLC1")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP2S", "CLC1_out")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATSSEL", "CLC1_out")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP1S", "CLC1_out")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP3S", "CLC1_out")) && 
        (signalSelection.compareToIgnoreCase("CLC1_out") != 0) && 
        (capture1Input.compareToIgnoreCase("CLC1_out") != 0) && 
        (capture3Input.compareToIgnoreCase("CLC1_out") != 0)) {
        releaseModule("CLC1", this);
      }
      
      if (option.contains("CLC2_out"))
        requestModule("CLC2", null, this);
      else if ((usesModule("CLC2")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP2S", "CLC2_out")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATSSEL", "CLC2_out")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP1S", "CLC2_out")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP3S", "CLC2_out")) && 
        (signalSelection.compareToIgnoreCase("CLC2_out") != 0) && 
        (capture1Input.compareToIgnoreCase("CLC2_out") != 0) && 
        (capture3Input.compareToIgnoreCase("CLC2_out") != 0)) {
        releaseModule("CLC2", this);
      }
      
      if (option.contains("CLC3_out"))
        requestModule("CLC3", null, this);
      else if ((usesModule("CLC3")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP2S", "CLC3_out")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATSSEL", "CLC3_out")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP1S", "CLC3_out")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP3S", "CLC3_out")) && 
        (signalSelection.compareToIgnoreCase("CLC3_out") != 0) && 
        (capture1Input.compareToIgnoreCase("CLC3_out") != 0) && 
        (capture3Input.compareToIgnoreCase("CLC3_out") != 0)) {
        releaseModule("CLC3", this);
      }
      
      if (option.contains("CLC4_out"))
        requestModule("CLC4", null, this);
      else if ((usesModule("CLC4")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP2S", "CLC4_out")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATSSEL", "CLC4_out")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP1S", "CLC4_out")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP3S", "CLC4_out")) && 
        (signalSelection.compareToIgnoreCase("CLC4_out") != 0) && 
        (capture1Input.compareToIgnoreCase("CLC4_out") != 0) && 
        (capture3Input.compareToIgnoreCase("CLC4_out") != 0)) {
        releaseModule("CLC4", this);
      }

    }
    else if (property.equals("ATCP3S")) {
      // Capture input 3 follows the same rule, with capture inputs 1 and 2 and the signal
      // selection as peers.
      String capture1Input = initializer.getOptionByAlias("ATCP1S");
      String capture2Input = initializer.getOptionByAlias("ATCP2S");
      initializer.getOptionByAlias("ATCP3S");
      String signalSelection = initializer.getOptionByAlias("ATSSEL");
      if (option.contains("CMP1_sync"))
        requestModule("CMP1", null, this);
      else if ((usesModule("CMP1")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP3S", "CMP1_sync")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATSSEL", "CMP1_sync")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP2S", "CMP1_sync")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP1S", "CMP1_sync")) && 
        (signalSelection.compareToIgnoreCase("CMP1_sync") != 0) && 
        (capture1Input.compareToIgnoreCase("CMP1_sync") != 0) && 
        (capture2Input.compareToIgnoreCase("CMP1_sync") != 0)) {
        releaseModule("CMP1", this);
      }
      
      if (option.contains("CMP2_sync"))
        requestModule("CMP2", null, this);
      else if ((usesModule("CMP2")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP3S", "CMP2_sync")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATSSEL", "CMP2_sync")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP2S", "CMP2_sync")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP1S", "CMP2_sync")) && 
        (signalSelection.compareToIgnoreCase("CMP2_sync") != 0) && 
        (capture1Input.compareToIgnoreCase("CMP2_sync") != 0) && 
        (capture2Input.compareToIgnoreCase("CMP2_sync") != 0)) {
        releaseModule("CMP2", this);
      }
      
      if (option.contains("CWG_interrupt"))
        requestModule("CWG", null, this);
      else if ((usesModule("CWG")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP3S", "CWG_interrupt")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP2S", "CWG_interrupt")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP1S", "CWG_interrupt")) && 
        (capture2Input.compareToIgnoreCase("CWG_interrupt") != 0) && 
        (capture1Input.compareToIgnoreCase("CWG_interrupt") != 0)) {
          releaseModule("CWG", this);
      }
      
      if (option.contains("CLC1_out"))
        requestModule("CLC1", null, this);
      else if ((usesModule("CLC1")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP3S", "CLC1_out")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATSSEL", "CLC1_out")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP2S", "CLC1_out")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP1S", "CLC1_out")) && 
        (signalSelection.compareToIgnoreCase("CLC1_out") != 0) && 
        (capture1Input.compareToIgnoreCase("CLC1_out") != 0) && 
        (capture2Input.compareToIgnoreCase("CLC1_out") != 0)) {
        releaseModule("CLC1", this);
      }
      
      if (option.contains("CLC2_out"))
        requestModule("CLC2", null, this);
      else if ((usesModule("CLC2")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP3S", "CLC2_out")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATSSEL", "CLC2_out")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP2S", "CLC2_out")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP1S", "CLC2_out")) && 
        (signalSelection.compareToIgnoreCase("CLC2_out") != 0) && 
        (capture1Input.compareToIgnoreCase("CLC2_out") != 0) && 
        (capture2Input.compareToIgnoreCase("CLC2_out") != 0)) {
        releaseModule("CLC2", this);
      }
      
      if (option.contains("CLC3_out"))
        requestModule("CLC3", null, this);
      else if ((usesModule("CLC3")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP3S", "CLC3_out")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATSSEL", "CLC3_out")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP2S", "CLC3_out")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP1S", "CLC3_out")) && 
        (signalSelection.compareToIgnoreCase("CLC3_out") != 0) && 
        (capture1Input.compareToIgnoreCase("CLC3_out") != 0) && 
        (capture2Input.compareToIgnoreCase("CLC3_out") != 0)) {
        releaseModule("CLC3", this);
      }
      
      if (option.contains("CLC4_out"))
        requestModule("CLC4", null, this);
      else if ((usesModule("CLC4")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP3S", "CLC4_out")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATSSEL", "CLC4_out")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP2S", "CLC4_out")) && 
        (!this.model.anyInitializerExceptSelectedUsesByAlias("ATCP1S", "CLC4_out")) && 
        (signalSelection.compareToIgnoreCase("CLC4_out") != 0) && 
        (capture1Input.compareToIgnoreCase("CLC4_out") != 0) && 
        (capture2Input.compareToIgnoreCase("CLC4_out") != 0)) {
        releaseModule("CLC4", this);
      }

    }
    else if ((property.equals("ATCC1EN")) || 
      (property.equals("ATCC2EN")) || 
      (property.equals("ATCC3EN")) || 
      (property.equals("ATCC1MODE")) || 
      (property.equals("ATCC2MODE")) || 
      (property.equals("ATCC3MODE")) || 
      (property.equals("ATPHSIE")) || 
      (property.equals("ATMISSIE")) || 
      (property.equals("ATPERIE")) || 
      (property.equals("ATCC1IE")) || 
      (property.equals("ATCC2IE")) || 
      (property.equals("ATCC3IE"))) {
      // Enable, mode and interrupt options are stored before setBitMode so it sees the new value.
      // The store at the end then writes the same value once more.
      this.model.updateSelectedInitializerByAlias(property, option);
      setBitMode();
    }

    // Reached by the selection branches and by any property not matched above. The value is stored
    // as a register option under the property's own alias.
    this.model.updateSelectedInitializerByAlias(property, option);
  }

  /**
   * Module events are accepted without any reaction.
   */
  public void moduleChanged(ModuleEvent me) {
  }

  /**
   * Splits a compare count into two bytes, so 1023 gives high 3 and low 255. The count must be
   * integer text, which viewerSetting guarantees by parsing or by keeping the previous value.
   */
  private void updateCompare1RegisterValues(Initializer init, String compare1Count) {
    int pValue = Integer.parseInt(compare1Count);

    init.setOptionByAlias("ATCC1H", Integer.toString(pValue >> 8 & 0xFF));
    init.setOptionByAlias("ATCC1L", Integer.toString(pValue & 0xFF));
  }

  private void updateCompare2RegisterValues(Initializer init, String compare2Count) {
    int pValue = Integer.parseInt(compare2Count);

    init.setOptionByAlias("ATCC2H", Integer.toString(pValue >> 8 & 0xFF));
    init.setOptionByAlias("ATCC2L", Integer.toString(pValue & 0xFF));
  }

  private void updateCompare3RegisterValues(Initializer init, String compare3Count) {
    int pValue = Integer.parseInt(compare3Count);

    init.setOptionByAlias("ATCC3H", Integer.toString(pValue >> 8 & 0xFF));
    init.setOptionByAlias("ATCC3L", Integer.toString(pValue & 0xFF));
  }

  /**
   * Rebuilds twelve global flags as an OR over all initializers.
   */
  private void setBitMode() {
    Iterator<Initializer> it = this.model.getInitializers().iterator();
    // Every flag is reset to false first, so a flag no initializer enables any longer is cleared.
    this.model.setGlobalSetting("Capture1", "false");
    this.model.setGlobalSetting("Compare1", "false");
    this.model.setGlobalSetting("Capture2", "false");
    this.model.setGlobalSetting("Compare2", "false");
    this.model.setGlobalSetting("Capture3", "false");
    this.model.setGlobalSetting("Compare3", "false");
    this.model.setGlobalSetting("PeriodFlag", "false");
    this.model.setGlobalSetting("PhaseFlag", "false");
    this.model.setGlobalSetting("MissingPulseFlag", "false");
    this.model.setGlobalSetting("CC1Flag", "false");
    this.model.setGlobalSetting("CC2Flag", "false");
    this.model.setGlobalSetting("CC3Flag", "false");
    // An enabled channel whose mode is not capture mode counts as compare, so Capture1 and
    // Compare1 can both be true when initializers differ.
    while (it.hasNext()) {
      Initializer initializer = it.next();
      if (initializer.getOptionByAlias("ATCC1EN").equals("enabled"))
      {
        if (initializer.getOptionByAlias("ATCC1MODE").equals("capture mode")) {
          this.model.setGlobalSetting("Capture1", "true");
        }
        else
          this.model.setGlobalSetting("Compare1", "true");
      }
       if (initializer.getOptionByAlias("ATCC2EN").equals("enabled"))
       {
         if (initializer.getOptionByAlias("ATCC2MODE").equals("capture mode")) {
           this.model.setGlobalSetting("Capture2", "true");
         }
         else
           this.model.setGlobalSetting("Compare2", "true");
       }
       if (initializer.getOptionByAlias("ATCC3EN").equals("enabled"))
       {
         if (initializer.getOptionByAlias("ATCC3MODE").equals("capture mode")) {
           this.model.setGlobalSetting("Capture3", "true");
         }
         else
           this.model.setGlobalSetting("Compare3", "true");
       }
       if (initializer.getOptionByAlias("ATPERIE").equals("enabled"))
       {
         this.model.setGlobalSetting("PeriodFlag", "true");
       }
       if (initializer.getOptionByAlias("ATPHSIE").equals("enabled"))
       {
         this.model.setGlobalSetting("PhaseFlag", "true");
       }
       if (initializer.getOptionByAlias("ATMISSIE").equals("enabled"))
       {
         this.model.setGlobalSetting("MissingPulseFlag", "true");
       }
       if (initializer.getOptionByAlias("ATCC1IE").equals("enabled"))
       {
         this.model.setGlobalSetting("CC1Flag", "true");
       }
       if (initializer.getOptionByAlias("ATCC2IE").equals("enabled"))
       {
         this.model.setGlobalSetting("CC2Flag", "true");
       }
       if (initializer.getOptionByAlias("ATCC3IE").equals("enabled"))
       {
         this.model.setGlobalSetting("CC3Flag", "true");
       }
    }
  }

  /**
   * Each kind of clock change redisplays, because period, set point and missing-pulse delay all
   * derive from the clock.
   */
  private void pcgManagerActionPerformed(PCGEvent evt) {
    if (evt.getEventType().equals("clockChanged")) {
      displayCurrentInitializerSettings();
    }
    else if (evt.getEventType().equals("soscClockChanged")) {
      displayCurrentInitializerSettings();
    }
    else if (evt.getEventType().equals("systemClockChanged")) {
      displayCurrentInitializerSettings();
    }
  }

  /**
   * Clock text containing fosc uses the system clock, text containing hfintosc 16mhz uses
   * 16000000, and anything else leaves 0. Period is the count per resolution step: clock / input
   * frequency / (MaxPhaseValue / ExpectedPulse).
   */
  public void computePeriod()
  {
    String clockOption;
    double anglurTimerClockSource = 0.0D;
    Initializer initializer = this.model.getSelectedInitializer();

    clockOption = initializer.getOptionByAlias("ATCS");

    if (clockOption.toLowerCase(Locale.ENGLISH).contains("fosc"))
      anglurTimerClockSource = PCGManager.getManager().getClockFrequency();
    else if (clockOption.toLowerCase(Locale.ENGLISH).contains("hfintosc 16mhz"))
    {
      anglurTimerClockSource = 16000000;
    }

    // A prescaler other than AT1CLK is parsed from text such as AT1CLK/4 by removing AT1CLK/, and
    // the clock is divided by the result, here 4.
    if (!"AT1CLK".equals(initializer.getOptionByAlias("ATPS")))
    {
      anglurTimerClockSource /= Integer.parseInt(initializer.getOptionByAlias("ATPS").replaceAll("AT1CLK/", ""));
    }
    // Only the exact text 0 skips the update, and Period then keeps its previous value.
    if (!initializer.getAdditionalSettingOption("inputFrequencyValue").equals("0")) {
      double inputFrequency = Double.parseDouble(initializer.getAdditionalSettingOption("inputFrequencyValue"));
      this.Period = ((float)(anglurTimerClockSource / inputFrequency) / (this.MaxPhaseValue / this.ExpectedPulse));
    }
  }

  /**
   * Truncates the period, so 11.11 becomes 11.
   */
  public void computePeriodCount()
  {
    this.PeriodCount = ((int)this.Period);
  }

  /**
   * Uses the same clock and prescaler rule as computePeriod, with the stored set point frequency
   * in place of the input frequency. The count is truncated and cached, so 4000000 / 1000 / 360 =
   * 11.11 gives 11.
   */
  private int compute_setpoint_count()
  {
    double anglurTimerClockSource = 0.0D;
    double setPointFrequency;
    double setPointrange = 0.0D;

    int resolution;
    Initializer initializer = this.model.getSelectedInitializer();

    String clockOption = initializer.getOptionByAlias("ATCS");

    if (clockOption.toLowerCase(Locale.ENGLISH).contains("fosc"))
      anglurTimerClockSource = PCGManager.getManager().getClockFrequency();
    else if (clockOption.toLowerCase(Locale.ENGLISH).contains("hfintosc 16mhz"))
    {
      anglurTimerClockSource = 16000000;
    }

    if (!"AT1CLK".equals(initializer.getOptionByAlias("ATPS")))
    {
      anglurTimerClockSource /= Integer.parseInt(initializer.getOptionByAlias("ATPS").replaceAll("AT1CLK/", ""));
    }
    setPointFrequency = Double.parseDouble(initializer.getAdditionalSettingOption("setPointValue"));
    resolution = this.MaxPhaseValue / this.ExpectedPulse;
    this.SetPointCount = ((int)(anglurTimerClockSource / setPointFrequency / resolution));

    // The largest set point count gives the lowest frequency and vice versa
    setPointrange = anglurTimerClockSource / (maxSetPointValueLimit * resolution);
    // The English locale keeps a dot decimal separator, so displayCurrentInitializerSettings can
    // parse the text back. Example at 16 MHz and 360 steps: 16000000 / (32767 * 360) = 1.36 Hz
    // minimum, and 16000000 / 360 = 44444.44 Hz maximum.
    this.MinSetPointValue = String.format(Locale.ENGLISH, "%.2f", new Object[] { Double.valueOf(setPointrange) });

    setPointrange = (float)(anglurTimerClockSource / (minSetPointValueLimit * resolution));
    this.MaxSetPointValue = String.format(Locale.ENGLISH, "%.2f", new Object[] { Double.valueOf(setPointrange) });

    return this.SetPointCount;
  }

  /**
   * Valid only after computePeriodCount and compute_setpoint_count have run. 11 - 11 gives 0, and
   * a set point count above the period count gives a negative number.
   */
  private int compute_setPoint_Error()
  {
    int setpointError = this.PeriodCount - this.SetPointCount;

    return setpointError;
  }

  /**
   * Degrees per phase step: 360 / 360 = 1.00 and 360 / 720 = 0.50. The division is floating point,
   * so a MaxPhaseValue of 0 yields infinity rather than an exception.
   */
  private float compute_Resolution() {
    float resolutionValue = (float)(360.0D / this.MaxPhaseValue);

    return resolutionValue;
  }

  /**
   * Integer division, so 360 / 4 = 90, and an ExpectedPulse of 0 throws ArithmeticException.
   */
  private int compute_resolution_count() {
    this.ResolutionCount = (this.MaxPhaseValue / this.ExpectedPulse);
    return this.ResolutionCount;
  }

  /**
   * Converts a missing-pulse count into seconds as count * resolution count / clock. It uses the
   * clock source frequency without the prescaler division that computePeriod applies.
   */
  private float ComputeMissingPulseDelay(int missingpulsecount) {
    float anglurTimerClockSource = 0.0F;

    Initializer initializer = this.model.getSelectedInitializer();

    String clockOption = initializer.getOptionByAlias("ATCS");

    if (clockOption.toLowerCase(Locale.ENGLISH).contains("fosc")) {
      anglurTimerClockSource = (float)PCGManager.getManager().getClockFrequency();
    }
    else if (clockOption.toLowerCase(Locale.ENGLISH).contains("hfintosc 16mhz"))
    {
      anglurTimerClockSource = 16000000.0F;
    }

    // Example: 5 * 360 / 16000000 = 0.0001125 s. An unmatched clock option leaves the divisor at
    // 0, which gives infinity, or NaN for a count of 0.
    float missingPulseDelay = (float)missingpulsecount * (this.MaxPhaseValue / this.ExpectedPulse) / anglurTimerClockSource;

    return missingPulseDelay;
  }

  /**
   * Relative gap in percent between Period and the next integer above it. 11.11 gives (11.11 - 12)
   * / 11.11 * 100 = -8.01, an exact 11 gives -9.09, and a Period of 0 gives negative infinity.
   */
  private float compute_period_error()
  {
    float perioderror = (this.Period - (int)(this.Period + 1.0F)) / this.Period * 100.0F;

    return perioderror;
  }

  /**
   * Writes the selected initializer's register byte options from fields the last display computed,
   * so it must follow displayCurrentInitializerSettings. The resolution register holds the count
   * minus one: 360 becomes 359, which is high 1 and low 103. A Period of 11.11 is truncated to 11,
   * and a phase of 360 gives high 1 and low 104.
   */
  void UpdateRegisterValues()
  {
    Initializer init = this.model.getSelectedInitializer();
    int regValue = this.ResolutionCount - 1;
    init.setOptionByAlias("ATRESH", Integer.toString(regValue >> 8 & 0xFF));
    init.setOptionByAlias("ATRESL", Integer.toString(regValue & 0xFF));

    regValue = (int)this.Period;

    init.setOptionByAlias("ATPERH", Integer.toString(regValue >> 8 & 0xFF));
    init.setOptionByAlias("ATPERL", Integer.toString(regValue & 0xFF));

    init.setOptionByAlias("ATSTPTH", Integer.toString(this.SetPointCount >> 8 & 0xFF));
    init.setOptionByAlias("ATSTPTL", Integer.toString(this.SetPointCount & 0xFF));
    init.setOptionByAlias("ATPHSH", Integer.toString(this.MaxPhaseValue >> 8 & 0xFF));
    init.setOptionByAlias("ATPHSL", Integer.toString(this.MaxPhaseValue & 0xFF));

    // The missing-pulse count may be negative. The byte split then keeps two's complement bits, so
    // -11 gives high 255 and low 245.
    regValue = Integer.parseInt(init.getAdditionalSettingOption("missingPulseCountValue"));
    init.setOptionByAlias("ATMISSH", Integer.toString(regValue >> 8 & 0xFF));
    init.setOptionByAlias("ATMISSL", Integer.toString(regValue & 0xFF));
  }

  /**
   * Picks the largest unit in which the value exceeds 1. For example, 0.0025 gives 2.50 ms,
   * 0.0000005 gives 500.00 ns and 2 gives 2.00 s.
   */
  private String formatDelay(double clock)
  {
    double scaledDelay;
    String returnValue;
    String units;
    if (Math.abs(clock) < 1.0D)
    {
      scaledDelay = clock * 1000.0D;
      if (Math.abs(scaledDelay) > 1.0D) {
        units = " ms";
        returnValue = String.format("%.2f", new Object[] { Double.valueOf(scaledDelay) });
        returnValue = returnValue + units;
        return returnValue;
      }
      // The checks use strict greater-than, so exactly 0.001 skips ms and becomes 1000.00 us.
      scaledDelay = (float)(scaledDelay * 1000.0D);
      if (Math.abs(scaledDelay) > 1.0D) {
        units = " us";
        returnValue = String.format("%.2f", new Object[] { Double.valueOf(scaledDelay) });
        returnValue = returnValue + units;
        return returnValue;
      }
      scaledDelay = (float)(scaledDelay * 1000.0D);
      units = " ns";
      returnValue = String.format("%.2f", new Object[] { Double.valueOf(scaledDelay) });
      returnValue = returnValue + units;
      return returnValue;
    }
    units = " s";
    returnValue = String.format("%.2f", new Object[] { Double.valueOf(clock) });
    returnValue = returnValue + units;
    return returnValue;
  }

  /**
   * Scales a frequency in hertz. Above 1000 it is shown in KHz while the KHz figure stays under
   * 1000, otherwise in MHz. For example, 1.36 gives 1.36 Hz, 44444.44 gives 44.44 KHz, and exactly
   * 1000 stays 1000.00 Hz.
   */
  private String FormatsetPointRange(double setPointRange)
  {
    double range;
    String returnValue;
    String units;
    if (setPointRange > 1000.0D)
    {
      range = setPointRange / 1000.0D;
      if (range < 1000.0D) {
        units = " KHz";
        returnValue = String.format("%.2f", new Object[] { Double.valueOf(range) });
        returnValue = returnValue + units;
        return returnValue;
      }
      // Reached from 1000000 Hz on, so 2000000 gives 2.00 MHz.
      range = (float)(range / 1000.0D);
      units = " MHz";
      returnValue = String.format("%.2f", new Object[] { Double.valueOf(range) });
      returnValue = returnValue + units;
      return returnValue;
    }
    units = " Hz";
    returnValue = String.format("%.2f", new Object[] { Double.valueOf(setPointRange) });
    returnValue = returnValue + units;
    return returnValue;
  }
}
