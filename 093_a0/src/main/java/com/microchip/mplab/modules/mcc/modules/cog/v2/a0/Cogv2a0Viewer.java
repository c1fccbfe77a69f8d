/*
 * Builds and drives a Swing panel for configuring a COG module. It shows one Initializer's options
 * in checkboxes, radio buttons, combo boxes and count fields, and sends each user change back as a
 * named setting through fireViewerEvent. The constructor builds the widgets, attaches
 * Setting-backed models to the clock source, mode and auto-shutdown state combos, and installs
 * verifiers that clamp the six event counts to 0..63. displayCurrentInitializerSettings is the
 * inbound path: it reads options by alias, raises the inherited stopFire flag, writes every
 * widget, then lowers the flag. The listener methods at the end are the outbound path, each
 * mapping one widget to one alias and value.
 */
package com.microchip.mplab.modules.mcc.modules.cog.v2.a0;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.models.SettingComboBoxModel;
import com.microchip.mplab.modules.pcg.core.ui.WideComboBox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Extends ModeContainer and relies on members this class does not declare: relayout,
 * setInitializers, setSelectedInitializer, cleanUp, getIt, fireViewerEvent and the stopFire flag.
 * Every outgoing change has the form fireViewerEvent("setting", alias, value). The value is an int
 * for the six counts and a String for every other widget, and that String is either a fixed option
 * string or the text of a combo item.
 */
public class Cogv2a0Viewer extends ModeContainer {

    /**
     * Lower bound for all six count verifiers. The " 0 ≤" captions built in initComponents show
     * this number as fixed text, so changing the constant does not update them.
     */
    private static final int MIN_COUNT_VALUE = 0;
    /**
     * Upper bound for all six counts, so typing 70 leaves "63" in the field and sends 63. The "≤
     * 63" captions are fixed text and do not follow this constant.
     */
    private static final int MAX_COUNT_VALUE = 63;

    /**
     * Only mode is checked for null. clkSrc, COGOUT0State and COGOUT1State are wrapped in models
     * with no check. The initializers list goes to the superclass. Every widget keeps its
     * initComponents default until displayCurrentInitializerSettings runs.
     */
    public Cogv2a0Viewer(List<Initializer> initializers,
	    Setting clkSrc,
	    Setting mode,
	    Setting COGOUT0State,
	    Setting COGOUT1State) {
	// Must run first, because every widget field is null until initComponents creates it and every
	// statement below uses them.
	initComponents();
	// relayout and setInitializers are superclass calls made after the widgets exist; what they do
	// is decided outside this class.
	super.relayout();
	super.setInitializers(initializers);
	// The colour is looked up by key in UIManager's defaults and applied to this container, the
	// outer settings panel and all four tab panels, so every visible panel shares one background.
	Color color = UIManager.getDefaults().getColor("PCG.backgroundColor");
	setBackground(color);
	settings.setBackground(color);
	outputs.setBackground(color);
	RisingEvents.setBackground(color);
	FallingEvents.setBackground(color);
	AutoShutdown.setBackground(color);
	// The item list of this combo comes from the clkSrc Setting through its model, unlike the
	// event-mode combos, whose items are fixed strings set in initComponents.
	SettingComboBoxModel clkSrcModel = new SettingComboBoxModel(clkSrc);
	boxClkSrc.setModel(clkSrcModel);
	// A null mode hides both the COG Mode combo and its caption jLabel2. The combo keeps the model
	// it got in initComponents, and the refresh still calls setSelectedItem on it while hidden.
	if (mode != null) {
	    SettingComboBoxModel modeModel = new SettingComboBoxModel(mode);

	    boxCogMode.setModel(modeModel);
	} else {
	    boxCogMode.setVisible(false);
	    jLabel2.setVisible(false);
	}
	// Auto-shutdown override levels for the two output pins. The refresh later selects items in
	// these models by the GASD0L and GASD1L option strings, and the handlers send the selected
	// item's text back.
	SettingComboBoxModel COGOUT0StateModel = new SettingComboBoxModel(COGOUT0State);
	boxASD0.setModel(COGOUT0StateModel);
	SettingComboBoxModel COGOUT1StateModel = new SettingComboBoxModel(COGOUT1State);
	boxASD1.setModel(COGOUT1StateModel);

	// Runs when the field is about to lose focus, and also on Enter through
	// deadbandRisingEventCountActionPerformed. It parses decimal text, clamps it to 0..63 and
	// rewrites the field when clamped, then sends the count as an int under GDBR. Example: "-4"
	// becomes "0" and 0 is sent, "20" is sent as 20, and "abc" becomes "0" with nothing sent and
	// false returned.
	deadbandRisingEventCount.setInputVerifier(new InputVerifier() {
	    @Override
	    public boolean verify(JComponent jc) {
		// The cast holds because this verifier object is installed on deadbandRisingEventCount
		// alone, which is a JTextField.
		JTextField tf = (JTextField) jc;
		int value = 0;
		try {
		    // Decimal only: parseInt rejects hex such as "0x1F", surrounding spaces and fractions,
		    // and all of these go to the catch branch. A sign is accepted, so "-4" parses and then
		    // hits the lower clamp.
		    value = Integer.parseInt(tf.getText());
		    if (value < MIN_COUNT_VALUE) {
			value = MIN_COUNT_VALUE;
			// The text is rewritten so the field shows the clamped number that is about to be
			// sent, not what was typed.
			deadbandRisingEventCount.setText(Integer.toString(MIN_COUNT_VALUE));
		    } else if (value > MAX_COUNT_VALUE) {
			value = MAX_COUNT_VALUE;
			// Example: "100" is replaced by "63" here, and 63 is the value sent below.
			deadbandRisingEventCount.setText(Integer.toString(MAX_COUNT_VALUE));
		    }
		} catch (NumberFormatException e) {
		    // Unparseable text is replaced by "0", but no GDBR event follows, so this path leaves
		    // the stored dead-band count as it was.
		    value = MIN_COUNT_VALUE;
		    deadbandRisingEventCount.setText(Integer.toString(MIN_COUNT_VALUE));
		    // Returning false makes Swing keep focus in the field when focus is moving away. The
		    // Enter path ignores the result.
		    return false;
		}
		// Reached for every parseable entry, clamped or not, so the count sent is always between 0
		// and 63.
		fireViewerEvent("setting", "GDBR", value);
		return true;
	    }
	});

	// Same parse-and-clamp rule as the dead-band verifier, for the rising blanking count under
	// GBKR. Example: "100" is rewritten to "63" and 63 is sent, while "12" is sent unchanged.
	blankingRisingEventCount.setInputVerifier(new InputVerifier() {
	    @Override
	    public boolean verify(JComponent jc) {
		JTextField tf = (JTextField) jc;
		int value = 0;
		try {
		    value = Integer.parseInt(tf.getText());
		    if (value < MIN_COUNT_VALUE) {
			value = MIN_COUNT_VALUE;
			// Calling setText inside verify does not run the verifier again; the verifier runs
			// only on a focus transfer or through the Enter action.
			blankingRisingEventCount.setText(Integer.toString(MIN_COUNT_VALUE));
		    } else if (value > MAX_COUNT_VALUE) {
			value = MAX_COUNT_VALUE;
			blankingRisingEventCount.setText(Integer.toString(MAX_COUNT_VALUE));
		    }
		} catch (NumberFormatException e) {
		    value = MIN_COUNT_VALUE;
		    blankingRisingEventCount.setText(Integer.toString(MIN_COUNT_VALUE));
		    // Nothing is sent under GBKR for unparseable text, so the value held by the
		    // initializer stays the one it had before this entry.
		    return false;
		}
		fireViewerEvent("setting", "GBKR", value);
		return true;
	    }
	});

	// Phase-delay counterpart for the rising edge, sending under GPHR. Example: "63" passes
	// unchanged and is sent, "64" is rewritten to "63", and "6.5" fails to parse, so the field
	// shows "0" and nothing is sent.
	phaseDelayRisingEventCount.setInputVerifier(new InputVerifier() {
	    @Override
	    public boolean verify(JComponent jc) {
		JTextField tf = (JTextField) jc;
		int value = 0;
		try {
		    value = Integer.parseInt(tf.getText());
		    if (value < MIN_COUNT_VALUE) {
			value = MIN_COUNT_VALUE;
			// Negative input only reaches this branch through a typed sign, because the refresh
			// writes only the decimal output of getDecimalCounts.
			phaseDelayRisingEventCount.setText(Integer.toString(MIN_COUNT_VALUE));
		    } else if (value > MAX_COUNT_VALUE) {
			value = MAX_COUNT_VALUE;
			phaseDelayRisingEventCount.setText(Integer.toString(MAX_COUNT_VALUE));
		    }
		} catch (NumberFormatException e) {
		    value = MIN_COUNT_VALUE;
		    phaseDelayRisingEventCount.setText(Integer.toString(MIN_COUNT_VALUE));
		    // The Enter handler that calls verify ignores this false; only a focus change honours
		    // it by keeping the caret in the field.
		    return false;
		}
		// The count is sent as an int, while the checkbox, radio and mode handlers send strings.
		fireViewerEvent("setting", "GPHR", value);
		return true;
	    }
	});

	// Falling-edge dead-band verifier with the same 0..63 clamp, sending GDBF. Example: " 5" with
	// a leading space fails parseInt, so the field is reset to "0", nothing is sent and false is
	// returned.
	deadbandFallingEventCount.setInputVerifier(new InputVerifier() {
	    @Override
	    public boolean verify(JComponent jc) {
		JTextField tf = (JTextField) jc;
		int value = 0;
		try {
		    value = Integer.parseInt(tf.getText());
		    if (value < MIN_COUNT_VALUE) {
			value = MIN_COUNT_VALUE;
			// The same lower clamp as the rising fields; the two edges are checked separately and
			// share only the two constants.
			deadbandFallingEventCount.setText(Integer.toString(MIN_COUNT_VALUE));
		    } else if (value > MAX_COUNT_VALUE) {
			value = MAX_COUNT_VALUE;
			deadbandFallingEventCount.setText(Integer.toString(MAX_COUNT_VALUE));
		    }
		} catch (NumberFormatException e) {
		    value = MIN_COUNT_VALUE;
		    deadbandFallingEventCount.setText(Integer.toString(MIN_COUNT_VALUE));
		    // As in the rising verifiers, the field ends up showing "0" even though no value was
		    // stored for this entry.
		    return false;
		}
		// GDBF is the same alias the refresh reads back as fallingdbcount, so a sent value
		// reappears in this field after the next refresh.
		fireViewerEvent("setting", "GDBF", value);
		return true;
	    }
	});

	// Falling blanking verifier, sending GBKF. Hex typed by the user, such as "0x10", fails
	// parseInt here and becomes "0". The refresh accepts hex in the stored option only because
	// getDecimalCounts converts it before display.
	blankingFallingEventCount.setInputVerifier(new InputVerifier() {
	    @Override
	    public boolean verify(JComponent jc) {
		JTextField tf = (JTextField) jc;
		int value = 0;
		try {
		    value = Integer.parseInt(tf.getText());
		    if (value < MIN_COUNT_VALUE) {
			value = MIN_COUNT_VALUE;
			// The rewrite keeps the displayed text equal to the value sent, so a later refresh
			// shows the same number.
			blankingFallingEventCount.setText(Integer.toString(MIN_COUNT_VALUE));
		    } else if (value > MAX_COUNT_VALUE) {
			value = MAX_COUNT_VALUE;
			blankingFallingEventCount.setText(Integer.toString(MAX_COUNT_VALUE));
		    }
		} catch (NumberFormatException e) {
		    value = MIN_COUNT_VALUE;
		    blankingFallingEventCount.setText(Integer.toString(MIN_COUNT_VALUE));
		    // Returning false here has the same focus effect as in the other verifiers, with no
		    // event sent.
		    return false;
		}
		fireViewerEvent("setting", "GBKF", value);
		return true;
	    }
	});

	// Falling phase-delay verifier, sending GPHF. Example: "2147483648" is beyond int range, so
	// parseInt throws and the field is reset to "0" instead of being clamped to 63.
	phaseDelayFallingEventCount.setInputVerifier(new InputVerifier() {
	    @Override
	    public boolean verify(JComponent jc) {
		JTextField tf = (JTextField) jc;
		int value = 0;
		try {
		    value = Integer.parseInt(tf.getText());
		    if (value < MIN_COUNT_VALUE) {
			value = MIN_COUNT_VALUE;
			// Each verifier writes only to its own field, so one field's bad input never changes
			// another field.
			phaseDelayFallingEventCount.setText(Integer.toString(MIN_COUNT_VALUE));
		    } else if (value > MAX_COUNT_VALUE) {
			value = MAX_COUNT_VALUE;
			phaseDelayFallingEventCount.setText(Integer.toString(MAX_COUNT_VALUE));
		    }
		} catch (NumberFormatException e) {
		    value = MIN_COUNT_VALUE;
		    phaseDelayFallingEventCount.setText(Integer.toString(MIN_COUNT_VALUE));
		    // After this false the field shows "0" while the stored GPHF keeps its earlier value,
		    // until a valid number is entered or the next refresh rewrites the field.
		    return false;
		}
		// GPHF is read back by the refresh as fallingphasedelaycount and shown through
		// getDecimalCounts.
		fireViewerEvent("setting", "GPHF", value);
		return true;
	    }
	});

	// By default disable the event mode pickers.
	boxRisingInputMode1.setEnabled(false);
	// The other rising mode pickers are disabled the same way. displayCurrentInitializerSettings
	// re-enables each one whose source option reads "enabled", and after that the source checkbox
	// handlers keep each picker in step with its checkbox.
	boxRisingInputMode2.setEnabled(false);
	boxRisingInputMode3.setEnabled(false);
	boxRisingInputMode4.setEnabled(false);
	boxRisingInputMode5.setEnabled(false);
	boxRisingInputMode6.setEnabled(false);
	boxRisingInputMode7.setEnabled(false);
	// The falling-event mode pickers start disabled by the same rule, so before the first refresh
	// no event mode can be changed.
	boxFallingInputMode1.setEnabled(false);
	boxFallingInputMode2.setEnabled(false);
	boxFallingInputMode3.setEnabled(false);
	boxFallingInputMode4.setEnabled(false);
	boxFallingInputMode5.setEnabled(false);
	boxFallingInputMode6.setEnabled(false);
	boxFallingInputMode7.setEnabled(false);
    }

    /**
     * Loads every widget from one Initializer. Every option is read first, except that the HLT1
     * and HLT2 shutdown checkboxes are applied as soon as they are read. Then stopFire is raised,
     * the superclass is given the selected index, the widgets are written, and stopFire is lowered
     * last. Options compared with equals without a null check must be present, such as GEN, GPOL0,
     * GPOL1, GRDBTS, GRIC1, GRIC2, GRIT2M and the auto-shutdown sources. The CCP1, FLT, HLT1 and
     * HLT2 source options may be absent, which hides those rows.
     */
    public void displayCurrentInitializerSettings(int selectedInitializer, Initializer initializer) {

	// Option values are strings such as "enabled"/"disabled", "inverted polarity" and "cog_clk".
	// The count aliases hold decimal text or text with a "0x" prefix.
	String enable = initializer.getOptionByAlias("GEN");
	String clkSrc = initializer.getOptionByAlias("GCS");
	String mode = "";
	// Unlike most options, the mode is only handed to setSelectedItem and never compared with
	// equals.
	mode = initializer.getOptionByAlias("GMD");
	String out0pol = initializer.getOptionByAlias("GPOL0");
	String out1pol = initializer.getOptionByAlias("GPOL1");

	String risingdbtimingsrc = "";
	risingdbtimingsrc = initializer.getOptionByAlias("GRDBTS");
	// The three rising counts pass through getDecimalCounts before display, so a missing or
	// non-numeric count option throws from there.
	String risingdbcount = initializer.getOptionByAlias("GDBR");
	String risingblankingcount = initializer.getOptionByAlias("GBKR");
	String risingphasedelaycount = initializer.getOptionByAlias("GPHR");

	// Each rising event source has an enable option and a mode option. The mode option says
	// whether the source acts immediately or after the rising event phase delay. Source n pairs
	// with risingInputSrcn and boxRisingInputModen.
	String risinginput1 = initializer.getOptionByAlias("GRIC1");
	String risinginput1delay = initializer.getOptionByAlias("GRMC1");
	String risinginput2 = initializer.getOptionByAlias("GRIC2");
	String risinginput2delay = initializer.getOptionByAlias("GRMC2");
	// Sources 3, 4, 6 and 7 may be missing from an initializer, and a null here hides the matching
	// checkbox and mode combo below.
	String risinginput3 = initializer.getOptionByAlias("CRICCP1");
	String risinginput3delay = initializer.getOptionByAlias("GRMCCP1");
	String risinginput4 = initializer.getOptionByAlias("GRIFLT");
	String risinginput4delay = initializer.getOptionByAlias("GRMFLT");
	String risinginput5 = initializer.getOptionByAlias("GRIT2M");
	String risinginput5delay = initializer.getOptionByAlias("GRTM2M");
	String risinginput6 = initializer.getOptionByAlias("GR1HLT1");
	String risinginput6delay = initializer.getOptionByAlias("GRMHLT1");
	String risinginput7 = initializer.getOptionByAlias("GRIHLT2");
	String risinginput7delay = initializer.getOptionByAlias("GRMHLT2");

	String fallingdbtimingsrc = "";
	fallingdbtimingsrc = initializer.getOptionByAlias("GFDBTS");
	// The falling counts follow the same rule as the rising ones and are converted by
	// getDecimalCounts before display.
	String fallingdbcount = initializer.getOptionByAlias("GDBF");
	String fallingblankingcount = initializer.getOptionByAlias("GBKF");
	String fallingphasedelaycount = "";
	fallingphasedelaycount = initializer.getOptionByAlias("GPHF");

	// The falling sources mirror the rising ones. Sources 3, 4, 6 and 7 are null-checked below,
	// while sources 1, 2 and 5 must be present.
	String fallinginput1 = initializer.getOptionByAlias("GFIC1");
	String fallinginput1delay = initializer.getOptionByAlias("GFMC1");
	String fallinginput2 = initializer.getOptionByAlias("GFIC2");
	String fallinginput2delay = initializer.getOptionByAlias("GFMC2");
	String fallinginput3 = initializer.getOptionByAlias("GFICCP1");
	String fallinginput3delay = initializer.getOptionByAlias("GFMCCP1");
	String fallinginput4 = initializer.getOptionByAlias("GFIFLT");
	String fallinginput4delay = initializer.getOptionByAlias("GFMFLT");
	String fallinginput5 = initializer.getOptionByAlias("GFIT2M");
	String fallinginput5delay = initializer.getOptionByAlias("GFMT2M");
	String fallinginput6 = initializer.getOptionByAlias("GFIHLT1");
	String fallinginput6delay = initializer.getOptionByAlias("GFMHLT1");
	String fallinginput7 = initializer.getOptionByAlias("GFIHLT2");
	String fallinginput7delay = initializer.getOptionByAlias("GFMHLT2");
	// The auto-restart and shutdown-source options below are plain enable flags compared against
	// "enabled".
	String autorestart = initializer.getOptionByAlias("GARSEN");
	String assourceflt = initializer.getOptionByAlias("GASDSFLT");
	String assourcecmp1 = initializer.getOptionByAlias("GASDSC1");
	String assourcecmp2 = initializer.getOptionByAlias("GASDSC2");
	String assourcehlt1 = initializer.getOptionByAlias("GASDSHLT1");
	// The HLT1 and HLT2 shutdown checkboxes are set here, before stopFire is raised. setSelected
	// on a JCheckBox raises no ActionEvent, so their handlers do not run and nothing is sent.
	if (assourcehlt1.equals("enabled")) {
	    enableASSrcHLT1.setSelected(true);
	} else {
	    enableASSrcHLT1.setSelected(false);
	}
	String assourcehlt2 = initializer.getOptionByAlias("GASDSHLT2");
	if (assourcehlt2.equals("enabled")) {
	    enableASSrcHLT2.setSelected(true);
	} else {
	    enableASSrcHLT2.setSelected(false);
	}
	// The two override levels are matched later against the model items built from COGOUT0State
	// and COGOUT1State.
	String as0state = initializer.getOptionByAlias("GASD0L");
	String as1state = initializer.getOptionByAlias("GASD1L");

	// These additional-setting strings only reach JLabel text through the setters at the end; no
	// handler sends them back.
	String dbu = initializer.getAdditionalSettingOption("dbu");

	String risingDB = initializer.getAdditionalSettingOption("risingdb");
	String fallingDB = initializer.getAdditionalSettingOption("fallingdb");
	String risingBlanking = initializer.getAdditionalSettingOption("risingb");
	String fallingBlanking = initializer.getAdditionalSettingOption("fallingb");
	String risingPD = initializer.getAdditionalSettingOption("risingpd");
	String fallingPD = initializer.getAdditionalSettingOption("fallingpd");

	// Raised before the widget writes. setSelectedItem on the combos below raises item events, and
	// their handlers call fireViewerEvent while the flag is up; what the flag changes is decided
	// outside this class.
	stopFire = true;

	// The superclass is told which initializer index is now shown, after the flag is raised and
	// before any widget changes.
	super.setSelectedInitializer(selectedInitializer);

	// The comparison is exact and case-sensitive, so any value other than "enabled", including
	// "Enabled", clears the checkbox.
	if (enable.equals("enabled")) {
	    enableCOG.setSelected(true);
	} else {
	    enableCOG.setSelected(false);
	}

	// The combo selects the model item equal to clkSrc. When the selection changes,
	// boxClkSrcItemStateChanged runs for the new item while stopFire is raised.
	boxClkSrc.setSelectedItem(clkSrc);

	boxCogMode.setSelectedItem(mode);

	// Any value other than "inverted polarity" selects not-inverted. The ButtonGroup clears the
	// other button, and setSelected on a radio button raises no ActionEvent, so no GPOL0 event is
	// sent.
	if (out0pol.equals("inverted polarity")) {
	    polarity0Inverted.setSelected(true);
	} else {
	    polarity0NotInverted.setSelected(true);
	}

	// The same rule for COGOUT1 through its own ButtonGroup, outputBPolarity.
	if (out1pol.equals("inverted polarity")) {
	    polarity1Inverted.setSelected(true);
	} else {
	    polarity1NotInverted.setSelected(true);
	}

	// Only "cog_clk" selects the synchronous counter. Every other value, including "delay chain",
	// selects the delay chain button, and the two radio handlers send back exactly these two
	// strings.
	if (risingdbtimingsrc.equals("cog_clk")) {
	    rdbsClkSrc.setSelected(true);
	} else {
	    rdbsDelayChain.setSelected(true);
	}
	// Stored counts may be hex, so "0x1F" is shown as "31". Setting text does not run the
	// verifiers, so no count event is sent from here.
	deadbandRisingEventCount.setText(getDecimalCounts(risingdbcount));
	blankingRisingEventCount.setText(getDecimalCounts(risingblankingcount));
	phaseDelayRisingEventCount.setText(getDecimalCounts(risingphasedelaycount));

	// The source checkbox and its mode combo are kept in step: the combo is enabled exactly when
	// the source is selected.
	if (risinginput1.equals("enabled")) {
	    risingInputSrc1.setSelected(true);
	    boxRisingInputMode1.setEnabled(true);
	} else {
	    risingInputSrc1.setSelected(false);
	    boxRisingInputMode1.setEnabled(false);
	}

	// Source 2 is always visible, like sources 1 and 5, and its enable option is compared without
	// a null check.
	if (risinginput2.equals("enabled")) {
	    risingInputSrc2.setSelected(true);
	    boxRisingInputMode2.setEnabled(true);
	} else {
	    risingInputSrc2.setSelected(false);
	    boxRisingInputMode2.setEnabled(false);
	}

	// Make the CCP1 source visible if the initializer has it
	if (risinginput3 != null) {
	    // Visibility is reset on every refresh, so moving to an initializer that has the CCP1
	    // alias brings a hidden row back.
	    risingInputSrc3.setVisible(true);
	    boxRisingInputMode3.setVisible(true);
	    if (risinginput3.equals("enabled")) {
		risingInputSrc3.setSelected(true);
		boxRisingInputMode3.setEnabled(true);
	    } else {
		risingInputSrc3.setSelected(false);
		boxRisingInputMode3.setEnabled(false);
	    }
	} else {
	    // A hidden row is not cleared: its checkbox keeps its last selected state and its combo
	    // keeps its enabled state.
	    risingInputSrc3.setVisible(false);
	    boxRisingInputMode3.setVisible(false);
	}

	// Make the FLT source visible if the initializer has it
	if (risinginput4 != null) {
	    // The FLT row uses the same show-or-hide rule, and its checkbox's enabled state is also
	    // changed by enableASSrcCOGFLTActionPerformed.
	    risingInputSrc4.setVisible(true);
	    boxRisingInputMode4.setVisible(true);
	    if (risinginput4.equals("enabled")) {
		risingInputSrc4.setSelected(true);
		boxRisingInputMode4.setEnabled(true);
	    } else {
		risingInputSrc4.setSelected(false);
		boxRisingInputMode4.setEnabled(false);
	    }
	} else {
	    risingInputSrc4.setVisible(false);
	    boxRisingInputMode4.setVisible(false);
	}

	// Source 5 has no null check, unlike sources 3, 4, 6 and 7, so its enable option must be
	// present.
	if (risinginput5.equals("enabled")) {
	    risingInputSrc5.setSelected(true);
	    boxRisingInputMode5.setEnabled(true);
	} else {
	    risingInputSrc5.setSelected(false);
	    boxRisingInputMode5.setEnabled(false);
	}

	// Make the HLT1 source visible if the initializer has it
	if (risinginput6 != null) {
	    // The HLT1 row is shown only when the initializer supplies the rising HLT1 enable alias.
	    risingInputSrc6.setVisible(true);
	    boxRisingInputMode6.setVisible(true);
	    if (risinginput6.equals("enabled")) {
		risingInputSrc6.setSelected(true);
		boxRisingInputMode6.setEnabled(true);
	    } else {
		risingInputSrc6.setSelected(false);
		boxRisingInputMode6.setEnabled(false);
	    }
	} else {
	    risingInputSrc6.setVisible(false);
	    boxRisingInputMode6.setVisible(false);
	}

	// Make the HLT2 source visible if the initializer has it
	if (risinginput7 != null) {
	    // The HLT2 row follows the same rule, and its visibility is set again on every refresh.
	    risingInputSrc7.setVisible(true);
	    boxRisingInputMode7.setVisible(true);
	    if (risinginput7.equals("enabled")) {
		risingInputSrc7.setSelected(true);
		boxRisingInputMode7.setEnabled(true);
	    } else {
		risingInputSrc7.setSelected(false);
		boxRisingInputMode7.setEnabled(false);
	    }
	} else {
	    risingInputSrc7.setVisible(false);
	    boxRisingInputMode7.setVisible(false);
	}

	// The falling timing source follows the same rule: "cog_clk" selects the counter and anything
	// else selects the delay chain.
	if (fallingdbtimingsrc.equals("cog_clk")) {
	    fdbsClkSrc.setSelected(true);
	} else {
	    fdbsDelayChain.setSelected(true);
	}
	// These texts pass through the same getDecimalCounts conversion, and setting them sends
	// nothing.
	deadbandFallingEventCount.setText(getDecimalCounts(fallingdbcount));
	blankingFallingEventCount.setText(getDecimalCounts(fallingblankingcount));
	phaseDelayFallingEventCount.setText(getDecimalCounts(fallingphasedelaycount));

	// The falling rows repeat the rising pattern, keeping each mode combo's enabled state equal to
	// its source checkbox.
	if (fallinginput1.equals("enabled")) {
	    fallingInputSrc1.setSelected(true);
	    boxFallingInputMode1.setEnabled(true);
	} else {
	    fallingInputSrc1.setSelected(false);
	    boxFallingInputMode1.setEnabled(false);
	}

	if (fallinginput2.equals("enabled")) {
	    fallingInputSrc2.setSelected(true);
	    boxFallingInputMode2.setEnabled(true);
	} else {
	    fallingInputSrc2.setSelected(false);
	    boxFallingInputMode2.setEnabled(false);
	}

	// Make the CCP1 source visible if the initializer has it
	if (fallinginput3 != null) {
	    // Rising and falling rows use separate aliases, so the rising CCP1 row can be visible
	    // while the falling one is hidden, or the reverse.
	    fallingInputSrc3.setVisible(true);
	    boxFallingInputMode3.setVisible(true);
	    if (fallinginput3.equals("enabled")) {
		fallingInputSrc3.setSelected(true);
		boxFallingInputMode3.setEnabled(true);
	    } else {
		fallingInputSrc3.setSelected(false);
		boxFallingInputMode3.setEnabled(false);
	    }
	} else {
	    fallingInputSrc3.setVisible(false);
	    boxFallingInputMode3.setVisible(false);
	}

	// Make the FLT source visible if the initializer has it
	if (fallinginput4 != null) {
	    // The falling FLT checkbox's enabled state is also changed by
	    // enableASSrcCOGFLTActionPerformed when /COGFLT is toggled as a shutdown source.
	    fallingInputSrc4.setVisible(true);
	    boxFallingInputMode4.setVisible(true);
	    if (fallinginput4.equals("enabled")) {
		fallingInputSrc4.setSelected(true);
		boxFallingInputMode4.setEnabled(true);
	    } else {
		fallingInputSrc4.setSelected(false);
		boxFallingInputMode4.setEnabled(false);
	    }
	} else {
	    fallingInputSrc4.setVisible(false);
	    boxFallingInputMode4.setVisible(false);
	}

	// The falling source 5 enable option is read without a null check, like its rising
	// counterpart.
	if (fallinginput5.equals("enabled")) {
	    fallingInputSrc5.setSelected(true);
	    boxFallingInputMode5.setEnabled(true);
	} else {
	    fallingInputSrc5.setSelected(false);
	    boxFallingInputMode5.setEnabled(false);
	}

	// Make the HLT1 source visible if the initializer has it
	if (fallinginput6 != null) {
	    // The falling HLT1 row is shown or hidden from its own alias, independently of the rising
	    // HLT1 row.
	    fallingInputSrc6.setVisible(true);
	    boxFallingInputMode6.setVisible(true);
	    if (fallinginput6.equals("enabled")) {
		fallingInputSrc6.setSelected(true);
		boxFallingInputMode6.setEnabled(true);
	    } else {
		fallingInputSrc6.setSelected(false);
		boxFallingInputMode6.setEnabled(false);
	    }
	} else {
	    fallingInputSrc6.setVisible(false);
	    boxFallingInputMode6.setVisible(false);
	}

	// Make the HLT2 source visible if the initializer has it
	if (fallinginput7 != null) {
	    // The falling HLT2 row follows the same rule, so all four optional falling rows are
	    // re-evaluated on every refresh.
	    fallingInputSrc7.setVisible(true);
	    boxFallingInputMode7.setVisible(true);
	    if (fallinginput7.equals("enabled")) {
		fallingInputSrc7.setSelected(true);
		boxFallingInputMode7.setEnabled(true);
	    } else {
		fallingInputSrc7.setSelected(false);
		boxFallingInputMode7.setEnabled(false);
	    }
	} else {
	    fallingInputSrc7.setVisible(false);
	    boxFallingInputMode7.setVisible(false);
	}
	// Populate the dropdown where rising edge event modes are configured
	if (risinginput1delay.equals("after rising event phase delay")) {
	    // Maps stored text to display text: "after rising event phase delay" shows "Rising Edge
	    // w/phase delay", and any other value, such as "immediate", shows "High Level". The mode
	    // handler maps back the other way, and this call raises item events while stopFire is up.
	    boxRisingInputMode1.setSelectedItem("Rising Edge w/phase delay");
	} else {
	    boxRisingInputMode1.setSelectedItem("High Level");
	}
	// Source 2's mode option is compared without a null check, so it must be present.
	if (risinginput2delay.equals("after rising event phase delay")) {
	    boxRisingInputMode2.setSelectedItem("Rising Edge w/phase delay");
	} else {
	    boxRisingInputMode2.setSelectedItem("High Level");
	}

	// Select the CCP1 source mode if the initializer has it
	if (risinginput3delay != null) {
	    // The mode has its own null check, separate from the enable option's, so a present mode
	    // with an absent source sets the selection of a hidden combo.
	    if (risinginput3delay.equals("after rising event phase delay")) {
		boxRisingInputMode3.setSelectedItem("Rising Edge w/phase delay");
	    } else {
		boxRisingInputMode3.setSelectedItem("High Level");
	    }
	}

	// Select the FLT source mode if the initializer has it
	if (risinginput4delay != null) {
	    // The FLT mode follows the same null-guarded mapping as the CCP1 mode.
	    if (risinginput4delay.equals("after rising event phase delay")) {
		boxRisingInputMode4.setSelectedItem("Rising Edge w/phase delay");
	    } else {
		boxRisingInputMode4.setSelectedItem("High Level");
	    }
	}

	// The rising source 5 mode is read without a null check and mapped with the same two strings
	// as the other rows.
	if (risinginput5delay.equals("after rising event phase delay")) {
	    boxRisingInputMode5.setSelectedItem("Rising Edge w/phase delay");
	} else {
	    boxRisingInputMode5.setSelectedItem("High Level");
	}

	// Select the HLT1 source mode if the initializer has it
	if (risinginput6delay != null) {
	    // The HLT1 mode is null-guarded like the other optional rows.
	    if (risinginput6delay.equals("after rising event phase delay")) {
		boxRisingInputMode6.setSelectedItem("Rising Edge w/phase delay");
	    } else {
		boxRisingInputMode6.setSelectedItem("High Level");
	    }
	}

	// Select the HLT2 source mode if the initializer has it
	if (risinginput7delay != null) {
	    // The HLT2 mode is handled last among the rising modes and follows the same mapping.
	    if (risinginput7delay.equals("after rising event phase delay")) {
		boxRisingInputMode7.setSelectedItem("Rising Edge w/phase delay");
	    } else {
		boxRisingInputMode7.setSelectedItem("High Level");
	    }
	}

	// Populate the dropdown where falling edge event modes are configured
	if (fallinginput1delay.equals("after falling event phase delay")) {
	    // On the falling side, "after falling event phase delay" shows "Falling Edge w/phase
	    // delay", and any other value shows "Low Level".
	    boxFallingInputMode1.setSelectedItem("Falling Edge w/phase delay");
	} else {
	    boxFallingInputMode1.setSelectedItem("Low Level");
	}
	// The falling source 2 mode must be present, as it has no null check.
	if (fallinginput2delay.equals("after falling event phase delay")) {
	    boxFallingInputMode2.setSelectedItem("Falling Edge w/phase delay");
	} else {
	    boxFallingInputMode2.setSelectedItem("Low Level");
	}

	// Select the CCP1 source mode if the initializer has it
	if (fallinginput3delay != null) {
	    // The CCP1 falling mode is null-guarded independently of its enable option.
	    if (fallinginput3delay.equals("after falling event phase delay")) {
		boxFallingInputMode3.setSelectedItem("Falling Edge w/phase delay");
	    } else {
		boxFallingInputMode3.setSelectedItem("Low Level");
	    }
	}

	// Select the FLT source mode if the initializer has it
	if (fallinginput4delay != null) {
	    // The FLT falling mode follows the same guarded mapping.
	    if (fallinginput4delay.equals("after falling event phase delay")) {
		boxFallingInputMode4.setSelectedItem("Falling Edge w/phase delay");
	    } else {
		boxFallingInputMode4.setSelectedItem("Low Level");
	    }
	}
	// The falling source 5 mode must be present; this is the last unguarded mode option.
	if (fallinginput5delay.equals("after falling event phase delay")) {
	    boxFallingInputMode5.setSelectedItem("Falling Edge w/phase delay");
	} else {
	    boxFallingInputMode5.setSelectedItem("Low Level");
	}

	// Select the HLT1 source mode if the initializer has it
	if (fallinginput6delay != null) {
	    // The HLT1 falling mode is only touched when its alias exists.
	    if (fallinginput6delay.equals("after falling event phase delay")) {
		boxFallingInputMode6.setSelectedItem("Falling Edge w/phase delay");
	    } else {
		boxFallingInputMode6.setSelectedItem("Low Level");
	    }
	}

	// The HLT2 falling mode follows the same null-guarded rule as the optional rows above.
	if (fallinginput7delay != null) {
	    if (fallinginput7delay.equals("after falling event phase delay")) {
		boxFallingInputMode7.setSelectedItem("Falling Edge w/phase delay");
	    } else {
		boxFallingInputMode7.setSelectedItem("Low Level");
	    }
	}

	// Auto-restart and the three remaining shutdown sources are applied here, inside the stopFire
	// window. None of these setSelected calls runs a handler.
	if (autorestart.equals("enabled")) {
	    enableAutoRestart.setSelected(true);
	} else {
	    enableAutoRestart.setSelected(false);
	}
	// Setting the /COGFLT shutdown checkbox here does not run enableASSrcCOGFLTActionPerformed, so
	// a refresh does not recompute the enabled state of risingInputSrc4 and fallingInputSrc4.
	if (assourceflt.equals("enabled")) {
	    enableASSrcCOGFLT.setSelected(true);
	} else {
	    enableASSrcCOGFLT.setSelected(false);
	}
	if (assourcecmp1.equals("enabled")) {
	    enableASSrcCMP1.setSelected(true);
	} else {
	    enableASSrcCMP1.setSelected(false);
	}
	if (assourcecmp2.equals("enabled")) {
	    enableASSrcCMP2.setSelected(true);
	} else {
	    enableASSrcCMP2.setSelected(false);
	}

	// Matched against the items of the models built from COGOUT0State and COGOUT1State in the
	// constructor.
	boxASD0.setSelectedItem(as0state);
	boxASD1.setSelectedItem(as1state);

	// The label setters only change JLabel text, so running them inside the stopFire window has no
	// side effect.
	setUncertainty(dbu);

	setRisingDB(risingDB);
	setRisingB(risingBlanking);
	setRisingPD(risingPD);
	setFallingDB(fallingDB);
	setFallingB(fallingBlanking);
	setFallingPD(fallingPD);

	// Lowered last, so every widget write above happens while it is raised.
	stopFire = false;
    }

    /**
     * Public, so the uncertainty label can be updated without a full refresh; a null dbu leaves
     * the label empty.
     */
    public void setUncertainty(String dbu) {
	dbUncertainty.setText(dbu);
    }

    /**
     * Shows the rising dead-band time text exactly as given, with no formatting or conversion.
     */
    public void setRisingDB(String db) {
	risingTimeDB.setText(db);
    }

    /**
     * The falling dead-band time shown as given; the count field beside it is not changed.
     */
    public void setFallingDB(String db) {
	fallingTimeDB.setText(db);
    }

    /**
     * Despite the parameter name, this sets the rising blanking time label.
     */
    public void setRisingB(String db) {
	risingTimeBlanking.setText(db);
    }

    /**
     * Sets the falling blanking time label from the text passed in.
     */
    public void setFallingB(String db) {
	fallingTimeBlanking.setText(db);
    }

    /**
     * Sets the rising phase-delay time label.
     */
    public void setRisingPD(String db) {
	risingTimePD.setText(db);
    }

    /**
     * Sets the falling phase-delay time label; the initial text "0" from initComponents stays
     * until this or the refresh runs.
     */
    public void setFallingPD(String db) {
	fallingTimePD.setText(db);
    }

    /**
     * Converts a stored count to decimal text for a count field. Any string containing "0x" has
     * every "0x" removed and is read as hex, so "0x3F" gives "63" and "0x10" gives "16". Other
     * strings are parsed as decimal and printed again, so "07" gives "7". Null throws
     * NullPointerException, and an uppercase "0X" prefix or other non-numeric text throws
     * NumberFormatException; either one leaves displayCurrentInitializerSettings.
     */
    private String getDecimalCounts(String stringCounts) {
	if (stringCounts.contains("0x")) {
	    return Integer.toString(Integer.parseInt(stringCounts.replaceAll("0x", ""), 16));
	} else {
	    return Integer.toString(Integer.parseInt(stringCounts));
	}
    }

    /**
     * Sets the COGOUT0 pin checkbox without sending GOE0, because setSelected raises no
     * ActionEvent. The refresh does not read GOE0, so in the code shown this is the only way to
     * set the checkbox after construction.
     */
    public void enableCOGOUT0(boolean enable) {
	enableCOGOUT0.setSelected(enable);
    }

    /**
     * The COGOUT1 counterpart; it sets the checkbox without sending GOE1.
     */
    public void enableCOGOUT1(boolean enable) {
	enableCOGOUT1.setSelected(enable);
    }

    /**
     * The superclass cleans up first, then every child component is removed from this container.
     * The widget fields still refer to the removed components afterwards.
     */
    @Override
    protected void cleanUp() {
	super.cleanUp();
	removeAll();
    }

    /**
     * This method is called from within the constructor to initialize the
     * form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // rdbSelect and fdbSelect pair the rising and falling dead-band timing source buttons.
        // outputAPolarity and outputBPolarity pair the two polarity buttons of each output pin. A
        // ButtonGroup keeps at most one of its buttons selected.
        rdbSelect = new ButtonGroup();
        fdbSelect = new ButtonGroup();
        outputAPolarity = new ButtonGroup();
        outputBPolarity = new ButtonGroup();
        outputCPolarity = new ButtonGroup();
        outputDPolarity = new ButtonGroup();
        outputASteering = new ButtonGroup();
        outputAStaticData = new ButtonGroup();
        outputBSteering = new ButtonGroup();
        outputBStaticData = new ButtonGroup();
        outputCSteering = new ButtonGroup();
        outputCStaticData = new ButtonGroup();
        outputDSteering = new ButtonGroup();
        outputDStaticData = new ButtonGroup();
        // Widgets are created here in one pass and configured and laid out below; each must exist
        // before any layout group refers to it.
        settings = new JPanel();
        enableCOG = new JCheckBox();
        jLabel1 = new JLabel();
        boxClkSrc = new JComboBox<>();
        jLabel2 = new JLabel();
        boxCogMode = new WideComboBox();
        jTabbedPane1 = new JTabbedPane();
        outputs = new JPanel();
        jLabel5 = new JLabel();
        polarity0Inverted = new JRadioButton();
        polarity0NotInverted = new JRadioButton();
        jLabel6 = new JLabel();
        polarity1Inverted = new JRadioButton();
        polarity1NotInverted = new JRadioButton();
        enableCOGOUT0 = new JCheckBox();
        enableCOGOUT1 = new JCheckBox();
        RisingEvents = new JPanel();
        jLabel13 = new JLabel();
        risingInputSrc1 = new JCheckBox();
        risingInputSrc2 = new JCheckBox();
        risingInputSrc4 = new JCheckBox();
        risingInputSrc3 = new JCheckBox();
        risingInputSrc5 = new JCheckBox();
        jLabel14 = new JLabel();
        jLabel3 = new JLabel();
        rdbsDelayChain = new JRadioButton();
        rdbsClkSrc = new JRadioButton();
        jLabel23 = new JLabel();
        deadbandRisingEventCount = new JTextField();
        jLabel25 = new JLabel();
        blankingRisingEventCount = new JTextField();
        jLabel31 = new JLabel();
        phaseDelayRisingEventCount = new JTextField();
        jLabel35 = new JLabel();
        risingTimeDB = new JLabel();
        risingTimeBlanking = new JLabel();
        jLabel36 = new JLabel();
        jLabel37 = new JLabel();
        risingTimePD = new JLabel();
        jLabel38 = new JLabel();
        jLabel39 = new JLabel();
        jLabel40 = new JLabel();
        jLabel26 = new JLabel();
        jLabel32 = new JLabel();
        jLabel44 = new JLabel();
        risingInputSrc6 = new JCheckBox();
        risingInputSrc7 = new JCheckBox();
        boxRisingInputMode1 = new JComboBox<>();
        boxRisingInputMode2 = new JComboBox<>();
        boxRisingInputMode3 = new JComboBox<>();
        boxRisingInputMode4 = new JComboBox<>();
        boxRisingInputMode5 = new JComboBox<>();
        boxRisingInputMode6 = new JComboBox<>();
        boxRisingInputMode7 = new JComboBox<>();
        FallingEvents = new JPanel();
        jLabel15 = new JLabel();
        fallingInputSrc1 = new JCheckBox();
        fallingInputSrc2 = new JCheckBox();
        fallingInputSrc3 = new JCheckBox();
        fallingInputSrc4 = new JCheckBox();
        fallingInputSrc5 = new JCheckBox();
        fallingInputSrc6 = new JCheckBox();
        jLabel16 = new JLabel();
        jLabel4 = new JLabel();
        fdbsDelayChain = new JRadioButton();
        fdbsClkSrc = new JRadioButton();
        jLabel27 = new JLabel();
        deadbandFallingEventCount = new JTextField();
        jLabel28 = new JLabel();
        jLabel29 = new JLabel();
        blankingFallingEventCount = new JTextField();
        jLabel30 = new JLabel();
        jLabel33 = new JLabel();
        phaseDelayFallingEventCount = new JTextField();
        jLabel34 = new JLabel();
        jLabel41 = new JLabel();
        fallingTimeDB = new JLabel();
        fallingTimeBlanking = new JLabel();
        jLabel42 = new JLabel();
        jLabel43 = new JLabel();
        fallingTimePD = new JLabel();
        jLabel45 = new JLabel();
        jLabel46 = new JLabel();
        jLabel47 = new JLabel();
        fallingInputSrc7 = new JCheckBox();
        boxFallingInputMode1 = new JComboBox<>();
        boxFallingInputMode2 = new JComboBox<>();
        boxFallingInputMode3 = new JComboBox<>();
        boxFallingInputMode4 = new JComboBox<>();
        boxFallingInputMode5 = new JComboBox<>();
        boxFallingInputMode6 = new JComboBox<>();
        boxFallingInputMode7 = new JComboBox<>();
        AutoShutdown = new JPanel();
        enableAutoRestart = new JCheckBox();
        jLabel9 = new JLabel();
        boxASD0 = new WideComboBox();
        jLabel10 = new JLabel();
        boxASD1 = new WideComboBox();
        enableASSrcCOGFLT = new JCheckBox();
        enableASSrcCMP1 = new JCheckBox();
        enableASSrcCMP2 = new JCheckBox();
        enableASSrcHLT1 = new JCheckBox();
        enableASSrcHLT2 = new JCheckBox();
        jLabel24 = new JLabel();
        dbUncertainty = new JLabel();

        // The matte border arguments are top, left, bottom, right, so the panel gets a 1-pixel
        // black line on the left, bottom and right and none on top. Its maximum size is 370 by
        // 376.
        settings.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(0, 0, 0)));
        settings.setMaximumSize(new Dimension(370, 376));

        // Starts checked, so before the first refresh the panel shows the module as enabled; the
        // refresh overwrites this.
        enableCOG.setSelected(true);
        enableCOG.setText("Enable COG");
        enableCOG.setToolTipText("Module is enabled");
        enableCOG.setBorder(null);
        // Action listeners run only on user clicks, not on setSelected, so GEN is sent only for
        // user changes.
        enableCOG.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableCOGActionPerformed(evt);
            }
        });

        jLabel1.setText("Clock Source:");

        boxClkSrc.setToolTipText("COGx Clock Selection");
        // Item listeners, unlike action listeners, also run when code calls setSelectedItem, as
        // the refresh and the constructor's setModel may do.
        boxClkSrc.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                boxClkSrcItemStateChanged(evt);
            }
        });

        jLabel2.setText("COG Mode:");

        boxCogMode.setToolTipText("COGx Mode Selection");
        boxCogMode.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                boxCogModeItemStateChanged(evt);
            }
        });

        jLabel5.setText("COGOUT0 Pin Polarity:");

        // Adding both COGOUT0 buttons to outputAPolarity makes them exclusive, so selecting one
        // from code clears the other.
        outputAPolarity.add(polarity0Inverted);
        polarity0Inverted.setText("inverted");
        polarity0Inverted.setToolTipText("Active level of COGxA output is low");
        polarity0Inverted.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                polarity0InvertedActionPerformed(evt);
            }
        });

        outputAPolarity.add(polarity0NotInverted);
        polarity0NotInverted.setText("not inverted");
        polarity0NotInverted.setToolTipText("Active level of COGxA output is high");
        polarity0NotInverted.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                polarity0NotInvertedActionPerformed(evt);
            }
        });

        jLabel6.setText("COGOUT1 Pin Polarity:");

        // outputBPolarity does the same for the two COGOUT1 polarity buttons.
        outputBPolarity.add(polarity1Inverted);
        polarity1Inverted.setText("inverted");
        polarity1Inverted.setToolTipText("Active level of COGxB output is low");
        polarity1Inverted.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                polarity1InvertedActionPerformed(evt);
            }
        });

        outputBPolarity.add(polarity1NotInverted);
        polarity1NotInverted.setText("not inverted");
        polarity1NotInverted.setToolTipText("Active level of COGxA output is high");
        polarity1NotInverted.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                polarity1NotInvertedActionPerformed(evt);
            }
        });

        enableCOGOUT0.setText("Enable COGOUT0 Pin");
        enableCOGOUT0.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableCOGOUT0ActionPerformed(evt);
            }
        });

        enableCOGOUT1.setText("Enable COGOUT1 Pin");
        enableCOGOUT1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableCOGOUT1ActionPerformed(evt);
            }
        });

        // Outputs tab: a single column in which each pin's enable checkbox sits above a row
        // holding its polarity caption and two radio buttons, with 10-pixel gaps between rows.
        GroupLayout outputsLayout = new GroupLayout(outputs);
        outputs.setLayout(outputsLayout);
        outputsLayout.setHorizontalGroup(
            outputsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(outputsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(outputsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(enableCOGOUT1)
                    .addComponent(enableCOGOUT0)
                    .addGroup(outputsLayout.createSequentialGroup()
                        .addComponent(jLabel5)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(polarity0Inverted)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(polarity0NotInverted))
                    .addGroup(outputsLayout.createSequentialGroup()
                        .addComponent(jLabel6)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(polarity1Inverted)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(polarity1NotInverted)))
                .addContainerGap())
        );
        outputsLayout.setVerticalGroup(
            outputsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(outputsLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(enableCOGOUT0)
                .addGap(10, 10, 10)
                .addGroup(outputsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(polarity0NotInverted)
                    .addComponent(polarity0Inverted))
                .addGap(10, 10, 10)
                .addComponent(enableCOGOUT1)
                .addGap(10, 10, 10)
                .addGroup(outputsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel6)
                    .addComponent(polarity1NotInverted)
                    .addComponent(polarity1Inverted))
                .addContainerGap())
        );

        // Tabs are added in display order, so outputs is index 0, rising events 1, falling events
        // 2 and auto-shutdown 3.
        jTabbedPane1.addTab("Output Pins Configuration ", outputs);

        // Style 1 is Font.BOLD at 11 points, used for the two column headers of the source table.
        jLabel13.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        jLabel13.setText("Input Source");

        // The number at the start of each source caption matches the 1 to 7 suffix of its checkbox
        // and mode combo fields.
        risingInputSrc1.setText("1: CMP1 Output");
        risingInputSrc1.setToolTipText("Comparator 1 output is enabled as a rising event input");
        risingInputSrc1.setBorder(null);
        risingInputSrc1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                risingInputSrc1ActionPerformed(evt);
            }
        });

        risingInputSrc2.setText("2: CMP2 Output");
        risingInputSrc2.setToolTipText("Comparator 2 output is enabled as a rising event input");
        risingInputSrc2.setBorder(null);
        risingInputSrc2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                risingInputSrc2ActionPerformed(evt);
            }
        });

        // This is the checkbox that enableASSrcCOGFLTActionPerformed disables while /COGFLT is a
        // shutdown source.
        risingInputSrc4.setText("4: /COGFLT Output");
        risingInputSrc4.setToolTipText("CCP2 output is enabled as a rising event input");
        risingInputSrc4.setBorder(null);
        risingInputSrc4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                risingInputSrc4ActionPerformed(evt);
            }
        });

        risingInputSrc3.setText("3: CCP1 Output");
        risingInputSrc3.setToolTipText("CCP1 is enabled as a rising event input");
        risingInputSrc3.setBorder(null);
        risingInputSrc3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                risingInputSrc3ActionPerformed(evt);
            }
        });

        risingInputSrc5.setText("5: TMR2 = PR2");
        risingInputSrc5.setToolTipText("PWM3 output is enabled as a rising event input");
        risingInputSrc5.setBorder(null);
        risingInputSrc5.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                risingInputSrc5ActionPerformed(evt);
            }
        });

        jLabel14.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        jLabel14.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel14.setText("Source Input Mode");

        jLabel3.setText("Dead-band Timing Source: ");

        // rdbSelect makes the two rising dead-band timing source buttons exclusive.
        rdbSelect.add(rdbsDelayChain);
        rdbsDelayChain.setText("Asynchronous Delay Chain");
        rdbsDelayChain.setToolTipText("Delay chain and COGxDBR are used for dead-band timing generation");
        rdbsDelayChain.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rdbsDelayChainActionPerformed(evt);
            }
        });

        rdbSelect.add(rdbsClkSrc);
        rdbsClkSrc.setText("Synchronous Counter");
        rdbsClkSrc.setToolTipText("COGx_clock and COGxDBR are used for dead-band timing generation");
        rdbsClkSrc.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rdbsClkSrcActionPerformed(evt);
            }
        });

        jLabel23.setText("Dead-band Count:");

        // The count fields have no document filter, so any text can be typed; the verifier
        // installed in the constructor decides what is accepted.
        deadbandRisingEventCount.setHorizontalAlignment(JTextField.CENTER);
        deadbandRisingEventCount.setToolTipText("Number of COGx clock periods or delay chain element periods  to delay primary output after rising event");
        // Enter in the field fires this action, which calls the verifier directly so the count is
        // sent without leaving the field.
        deadbandRisingEventCount.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deadbandRisingEventCountActionPerformed(evt);
            }
        });

        jLabel25.setText("Blanking Count:");

        blankingRisingEventCount.setHorizontalAlignment(JTextField.CENTER);
        blankingRisingEventCount.setToolTipText("Number of COGx clock periods to inhibit falling event inputs");
        blankingRisingEventCount.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                blankingRisingEventCountActionPerformed(evt);
            }
        });

        jLabel31.setText("Phase Delay Count:");

        phaseDelayRisingEventCount.setHorizontalAlignment(JTextField.CENTER);
        phaseDelayRisingEventCount.setToolTipText("Number of COGx clock periods to inhibit falling event inputs");
        phaseDelayRisingEventCount.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                phaseDelayRisingEventCountActionPerformed(evt);
            }
        });

        jLabel35.setText("Dead-band:");

        // Placeholder text until setRisingDB or a refresh supplies the time.
        risingTimeDB.setText("0");

        risingTimeBlanking.setText("0");

        jLabel36.setText("Blanking:");

        jLabel37.setText("Phase Delay:");

        risingTimePD.setText("0");

        // jLabel38 to jLabel40 sit to the right of the three count fields and jLabel26, jLabel32
        // and jLabel44 to the left, framing each field as a 0..63 range.
        jLabel38.setText("≤ 63");

        jLabel39.setText("≤ 63");

        jLabel40.setText("≤ 63");

        jLabel26.setText(" 0 ≤");

        jLabel32.setText(" 0 ≤");

        jLabel44.setText(" 0 ≤");

        risingInputSrc6.setText("6: HLT1 Output");
        risingInputSrc6.setToolTipText("PWM3 output is enabled as a rising event input");
        risingInputSrc6.setBorder(null);
        risingInputSrc6.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                risingInputSrc6ActionPerformed(evt);
            }
        });

        risingInputSrc7.setText("7: HLT2 Output");
        risingInputSrc7.setToolTipText("HLT2 output is enabled as a rising event input");
        risingInputSrc7.setBorder(null);
        risingInputSrc7.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                risingInputSrc7ActionPerformed(evt);
            }
        });

        // The refresh selects items by string, so these two strings must match those used in
        // displayCurrentInitializerSettings and in the mode handlers exactly.
        boxRisingInputMode1.setModel(new DefaultComboBoxModel<>(new String[] { "High Level", "Rising Edge w/phase delay" }));
        boxRisingInputMode1.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                boxRisingInputMode1ItemStateChanged(evt);
            }
        });

        boxRisingInputMode2.setModel(new DefaultComboBoxModel<>(new String[] { "High Level", "Rising Edge w/phase delay" }));
        boxRisingInputMode2.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                boxRisingInputMode2ItemStateChanged(evt);
            }
        });

        boxRisingInputMode3.setModel(new DefaultComboBoxModel<>(new String[] { "High Level", "Rising Edge w/phase delay" }));
        boxRisingInputMode3.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                boxRisingInputMode3ItemStateChanged(evt);
            }
        });

        boxRisingInputMode4.setModel(new DefaultComboBoxModel<>(new String[] { "High Level", "Rising Edge w/phase delay" }));
        boxRisingInputMode4.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                boxRisingInputMode4ItemStateChanged(evt);
            }
        });

        boxRisingInputMode5.setModel(new DefaultComboBoxModel<>(new String[] { "High Level", "Rising Edge w/phase delay" }));
        boxRisingInputMode5.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                boxRisingInputMode5ItemStateChanged(evt);
            }
        });

        boxRisingInputMode6.setModel(new DefaultComboBoxModel<>(new String[] { "High Level", "Rising Edge w/phase delay" }));
        boxRisingInputMode6.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                boxRisingInputMode6ItemStateChanged(evt);
            }
        });

        boxRisingInputMode7.setModel(new DefaultComboBoxModel<>(new String[] { "High Level", "Rising Edge w/phase delay" }));
        boxRisingInputMode7.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                boxRisingInputMode7ItemStateChanged(evt);
            }
        });

        // Rising tab, horizontally: the timing source row spans the top. Below it a left column
        // holds the three count rows, the header and the seven source checkboxes, and a right
        // column holds the time labels and, further down, the seven mode combos.
        GroupLayout RisingEventsLayout = new GroupLayout(RisingEvents);
        RisingEvents.setLayout(RisingEventsLayout);
        RisingEventsLayout.setHorizontalGroup(
            RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(RisingEventsLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(RisingEventsLayout.createSequentialGroup()
                        .addComponent(jLabel3)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(rdbsDelayChain)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(rdbsClkSrc))
                    .addGroup(RisingEventsLayout.createSequentialGroup()
                        .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(risingInputSrc5)
                            .addComponent(risingInputSrc4)
                            .addComponent(risingInputSrc3)
                            .addComponent(risingInputSrc2)
                            .addComponent(risingInputSrc1)
                            .addGroup(RisingEventsLayout.createSequentialGroup()
                                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel23)
                                    .addComponent(jLabel25)
                                    .addComponent(jLabel31))
                                .addGap(10, 10, 10)
                                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel32)
                                    .addComponent(jLabel26)
                                    .addComponent(jLabel44))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                    .addComponent(phaseDelayRisingEventCount, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(blankingRisingEventCount, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(deadbandRisingEventCount, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel39)
                                    .addComponent(jLabel38)
                                    .addComponent(jLabel40)))
                            .addGroup(RisingEventsLayout.createSequentialGroup()
                                .addGap(29, 29, 29)
                                .addComponent(jLabel13))
                            .addComponent(risingInputSrc6)
                            .addComponent(risingInputSrc7))
                        .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(RisingEventsLayout.createSequentialGroup()
                                .addGap(38, 38, 38)
                                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(RisingEventsLayout.createSequentialGroup()
                                        .addGap(11, 11, 11)
                                        .addComponent(jLabel14))
                                    .addGroup(RisingEventsLayout.createSequentialGroup()
                                        .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(jLabel37)
                                            .addComponent(jLabel35))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(risingTimeDB, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(risingTimeBlanking, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(risingTimePD, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE)))
                                    .addComponent(jLabel36)))
                            .addGroup(GroupLayout.Alignment.TRAILING, RisingEventsLayout.createSequentialGroup()
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(boxRisingInputMode2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(boxRisingInputMode1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(boxRisingInputMode3, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(boxRisingInputMode4, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(boxRisingInputMode5, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(boxRisingInputMode6, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(boxRisingInputMode7, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                                .addGap(27, 27, 27)))))
                .addContainerGap())
        );
        // Vertically the rows run: timing source, dead-band, blanking, phase delay, the column
        // headers, then sources 1 to 7, each checkbox on the same row as its mode combo.
        RisingEventsLayout.setVerticalGroup(
            RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(RisingEventsLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(rdbsClkSrc)
                    .addComponent(rdbsDelayChain))
                .addGap(10, 10, 10)
                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(risingTimeDB)
                    .addComponent(jLabel35, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel40)
                    .addComponent(deadbandRisingEventCount, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel26)
                    .addComponent(jLabel23))
                .addGap(10, 10, 10)
                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(risingTimeBlanking)
                    .addComponent(jLabel36)
                    .addComponent(jLabel38)
                    .addComponent(blankingRisingEventCount, GroupLayout.DEFAULT_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel32)
                    .addComponent(jLabel25))
                .addGap(10, 10, 10)
                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel31)
                    .addComponent(jLabel44)
                    .addComponent(phaseDelayRisingEventCount, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel39)
                    .addComponent(jLabel37)
                    .addComponent(risingTimePD))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel14)
                    .addComponent(jLabel13))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(risingInputSrc1)
                    .addComponent(boxRisingInputMode1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(risingInputSrc2)
                    .addComponent(boxRisingInputMode2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(risingInputSrc3)
                    .addComponent(boxRisingInputMode3, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(risingInputSrc4)
                    .addComponent(boxRisingInputMode4, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(risingInputSrc5)
                    .addComponent(boxRisingInputMode5, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(risingInputSrc6)
                    .addComponent(boxRisingInputMode6, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(risingInputSrc7)
                    .addComponent(boxRisingInputMode7, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGap(9, 9, 9))
        );

        jTabbedPane1.addTab("Rising Events", RisingEvents);

        jLabel15.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        jLabel15.setText("Input Source");

        // The falling source checkboxes use the same captions and numbering as the rising ones but
        // are separate widgets with separate aliases.
        fallingInputSrc1.setText("1: CMP1 Output");
        fallingInputSrc1.setToolTipText("Comparator 1 output is enabled as a falling event input");
        fallingInputSrc1.setBorder(null);
        fallingInputSrc1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fallingInputSrc1ActionPerformed(evt);
            }
        });

        fallingInputSrc2.setText("2: CMP2 Output");
        fallingInputSrc2.setToolTipText("Comparator 2 output is enabled as a falling event input");
        fallingInputSrc2.setBorder(null);
        fallingInputSrc2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fallingInputSrc2ActionPerformed(evt);
            }
        });

        fallingInputSrc3.setText("3: CCP1 Output");
        fallingInputSrc3.setToolTipText("CLC1 output is enabled as a falling event input");
        fallingInputSrc3.setBorder(null);
        fallingInputSrc3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fallingInputSrc3ActionPerformed(evt);
            }
        });

        // fallingInputSrc4 is the other checkbox that is disabled while /COGFLT is a shutdown
        // source.
        fallingInputSrc4.setText("4: /COGFLT Output");
        fallingInputSrc4.setToolTipText("CCP1 is enabled as a falling event input");
        fallingInputSrc4.setBorder(null);
        fallingInputSrc4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fallingInputSrc4ActionPerformed(evt);
            }
        });

        fallingInputSrc5.setText("5: TMR2 = PR2");
        fallingInputSrc5.setToolTipText("CCP2 output is enabled as a falling event input");
        fallingInputSrc5.setBorder(null);
        fallingInputSrc5.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fallingInputSrc5ActionPerformed(evt);
            }
        });

        fallingInputSrc6.setText("6: HLT1 Output");
        fallingInputSrc6.setToolTipText("PWM3 output is enabled as a falling event input");
        fallingInputSrc6.setBorder(null);
        fallingInputSrc6.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fallingInputSrc6ActionPerformed(evt);
            }
        });

        jLabel16.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        jLabel16.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel16.setText("Source Input Mode");

        jLabel4.setText("Dead-band Timing Source: ");

        // fdbSelect makes the two falling timing source buttons exclusive, independently of the
        // rising pair.
        fdbSelect.add(fdbsDelayChain);
        fdbsDelayChain.setText("Asynchronous Delay Chain");
        fdbsDelayChain.setToolTipText("Delay chain and COGxDBF are used for dead-band timing generation");
        fdbsDelayChain.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fdbsDelayChainActionPerformed(evt);
            }
        });

        fdbSelect.add(fdbsClkSrc);
        fdbsClkSrc.setText("Synchronous Counter");
        fdbsClkSrc.setToolTipText("COGx_clock and COGxDBF are used for dead-band timing generation");
        fdbsClkSrc.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fdbsClkSrcActionPerformed(evt);
            }
        });

        jLabel27.setText("Dead-band Count:");

        deadbandFallingEventCount.setHorizontalAlignment(JTextField.CENTER);
        deadbandFallingEventCount.setToolTipText("Number of COGx clock periods or delay chain element periods  to delay primary output after falling event");
        // Enter runs the falling dead-band verifier directly, as on the rising tab.
        deadbandFallingEventCount.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deadbandFallingEventCountActionPerformed(evt);
            }
        });

        jLabel28.setText("≤ 63");

        jLabel29.setText("≤ 63");

        blankingFallingEventCount.setHorizontalAlignment(JTextField.CENTER);
        blankingFallingEventCount.setToolTipText("Number of COGx clock periods to inhibit falling event inputs");
        blankingFallingEventCount.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                blankingFallingEventCountActionPerformed(evt);
            }
        });

        jLabel30.setText("Blanking Count:");

        jLabel33.setText("Phase Delay Count:");

        phaseDelayFallingEventCount.setHorizontalAlignment(JTextField.CENTER);
        phaseDelayFallingEventCount.setToolTipText("Number of COGx clock periods to inhibit falling event inputs");
        phaseDelayFallingEventCount.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                phaseDelayFallingEventCountActionPerformed(evt);
            }
        });

        jLabel34.setText("≤ 63");

        jLabel41.setText("Dead-band:");

        fallingTimeDB.setText("0");

        fallingTimeBlanking.setText("0");

        jLabel42.setText("Blanking:");

        jLabel43.setText("Phase Delay:");

        fallingTimePD.setText("0");

        jLabel45.setText(" 0 ≤");

        jLabel46.setText(" 0 ≤");

        jLabel47.setText(" 0 ≤");

        fallingInputSrc7.setText("7: HLT2 Output");
        fallingInputSrc7.setToolTipText("PWM3 output is enabled as a falling event input");
        fallingInputSrc7.setBorder(null);
        fallingInputSrc7.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fallingInputSrc7ActionPerformed(evt);
            }
        });

        // The falling pickers use "Low Level" and "Falling Edge w/phase delay", and these must
        // match the strings in the refresh and the falling mode handlers.
        boxFallingInputMode1.setModel(new DefaultComboBoxModel<>(new String[] { "Low Level", "Falling Edge w/phase delay" }));
        boxFallingInputMode1.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                boxFallingInputMode1ItemStateChanged(evt);
            }
        });

        boxFallingInputMode2.setModel(new DefaultComboBoxModel<>(new String[] { "Low Level", "Falling Edge w/phase delay" }));
        boxFallingInputMode2.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                boxFallingInputMode2ItemStateChanged(evt);
            }
        });

        boxFallingInputMode3.setModel(new DefaultComboBoxModel<>(new String[] { "Low Level", "Falling Edge w/phase delay" }));
        boxFallingInputMode3.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                boxFallingInputMode3ItemStateChanged(evt);
            }
        });

        boxFallingInputMode4.setModel(new DefaultComboBoxModel<>(new String[] { "Low Level", "Falling Edge w/phase delay" }));
        boxFallingInputMode4.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                boxFallingInputMode4ItemStateChanged(evt);
            }
        });

        boxFallingInputMode5.setModel(new DefaultComboBoxModel<>(new String[] { "Low Level", "Falling Edge w/phase delay" }));
        boxFallingInputMode5.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                boxFallingInputMode5ItemStateChanged(evt);
            }
        });

        boxFallingInputMode6.setModel(new DefaultComboBoxModel<>(new String[] { "Low Level", "Falling Edge w/phase delay" }));
        boxFallingInputMode6.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                boxFallingInputMode6ItemStateChanged(evt);
            }
        });

        boxFallingInputMode7.setModel(new DefaultComboBoxModel<>(new String[] { "Low Level", "Falling Edge w/phase delay" }));
        boxFallingInputMode7.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                boxFallingInputMode7ItemStateChanged(evt);
            }
        });

        GroupLayout FallingEventsLayout = new GroupLayout(FallingEvents);
        FallingEvents.setLayout(FallingEventsLayout);
        // The falling tab follows the rising layout with its own captions; the time labels are 99
        // or 101 pixels wide and the combos keep their preferred size.
        FallingEventsLayout.setHorizontalGroup(
            FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(FallingEventsLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(FallingEventsLayout.createSequentialGroup()
                        .addComponent(jLabel4)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(fdbsDelayChain)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(fdbsClkSrc)
                        .addGap(0, 29, Short.MAX_VALUE))
                    .addGroup(FallingEventsLayout.createSequentialGroup()
                        .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(FallingEventsLayout.createSequentialGroup()
                                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(fallingInputSrc2)
                                    .addComponent(fallingInputSrc3)
                                    .addComponent(fallingInputSrc4)
                                    .addComponent(fallingInputSrc5)
                                    .addComponent(fallingInputSrc6)
                                    .addGroup(FallingEventsLayout.createSequentialGroup()
                                        .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(jLabel30)
                                            .addComponent(jLabel33)
                                            .addComponent(jLabel27))
                                        .addGap(10, 10, 10)
                                        .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(jLabel47)
                                            .addComponent(jLabel46)
                                            .addComponent(jLabel45))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                            .addComponent(deadbandFallingEventCount, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(blankingFallingEventCount, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(phaseDelayFallingEventCount, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)))
                                    .addGroup(FallingEventsLayout.createSequentialGroup()
                                        .addGap(29, 29, 29)
                                        .addComponent(jLabel15)))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel34)
                                    .addComponent(jLabel29)
                                    .addComponent(jLabel28)))
                            .addComponent(fallingInputSrc7)
                            .addComponent(fallingInputSrc1))
                        .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(FallingEventsLayout.createSequentialGroup()
                                .addGap(38, 38, 38)
                                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(FallingEventsLayout.createSequentialGroup()
                                        .addGap(11, 11, 11)
                                        .addComponent(jLabel16))
                                    .addGroup(FallingEventsLayout.createSequentialGroup()
                                        .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(jLabel41)
                                            .addComponent(jLabel42)
                                            .addComponent(jLabel43))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(fallingTimeDB, GroupLayout.PREFERRED_SIZE, 101, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(fallingTimeBlanking, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(fallingTimePD, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE))))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addGroup(FallingEventsLayout.createSequentialGroup()
                                .addGap(27, 27, 27)
                                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(boxFallingInputMode2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(boxFallingInputMode1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(boxFallingInputMode3, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(boxFallingInputMode4, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(boxFallingInputMode5, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(boxFallingInputMode6, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(boxFallingInputMode7, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(52, Short.MAX_VALUE))))))
        );
        // Vertically the falling rows run in the same order as the rising tab: timing source,
        // three counts, headers, then sources 1 to 7.
        FallingEventsLayout.setVerticalGroup(
            FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(FallingEventsLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(fdbsClkSrc)
                    .addComponent(fdbsDelayChain))
                .addGap(10, 10, 10)
                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel27)
                    .addComponent(jLabel45)
                    .addComponent(deadbandFallingEventCount, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel28)
                    .addComponent(jLabel41, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(fallingTimeDB))
                .addGap(10, 10, 10)
                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel30)
                    .addComponent(jLabel46)
                    .addComponent(blankingFallingEventCount, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel29)
                    .addComponent(jLabel42, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(fallingTimeBlanking))
                .addGap(10, 10, 10)
                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel33)
                    .addComponent(jLabel47)
                    .addComponent(phaseDelayFallingEventCount, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel34)
                    .addComponent(jLabel43, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(fallingTimePD))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel15)
                    .addComponent(jLabel16))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fallingInputSrc1)
                    .addComponent(boxFallingInputMode1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fallingInputSrc2)
                    .addComponent(boxFallingInputMode2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fallingInputSrc3)
                    .addComponent(boxFallingInputMode3, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fallingInputSrc4)
                    .addComponent(boxFallingInputMode4, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fallingInputSrc5)
                    .addComponent(boxFallingInputMode5, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fallingInputSrc6)
                    .addComponent(boxFallingInputMode6, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fallingInputSrc7)
                    .addComponent(boxFallingInputMode7, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        jTabbedPane1.addTab("Falling Events", FallingEvents);

        // Auto-restart is an independent flag sent as GARSEN; it does not change any other widget.
        enableAutoRestart.setText("Enable Auto-Restart");
        enableAutoRestart.setToolTipText("Auto-restart is enabled");
        enableAutoRestart.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        enableAutoRestart.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableAutoRestartActionPerformed(evt);
            }
        });

        jLabel9.setText("COGOUT0 Pin Auto-Shutdown State:");

        boxASD0.setToolTipText("COGxOUT0 Auto-Shutdown Override Level Select");
        // boxASD0 and boxASD1 get the same preferred-size and prototype settings, so the two
        // override rows size alike.
        boxASD0.setPreferredSize(null);
        boxASD0.setPrototypeDisplayValue("inactive state");
        boxASD0.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                boxASD0ItemStateChanged(evt);
            }
        });

        jLabel10.setText("COGOUT1 Pin Auto-Shutdown State:");

        boxASD1.setToolTipText("COGxOUT1 Auto-Shutdown Override Level Select");
        boxASD1.setPreferredSize(null);
        boxASD1.setPrototypeDisplayValue("inactive state");
        boxASD1.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                boxASD1ItemStateChanged(evt);
            }
        });

        // The handler for this checkbox also changes the enabled state of the /COGFLT event source
        // checkboxes on both event tabs.
        enableASSrcCOGFLT.setText("Enable the /COGFLT pin as an Auto-Shutdown Source");
        enableASSrcCOGFLT.setToolTipText("COGx is shutdown when COGxFLT pin is low");
        enableASSrcCOGFLT.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        enableASSrcCOGFLT.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableASSrcCOGFLTActionPerformed(evt);
            }
        });

        enableASSrcCMP1.setText("Enable the CMP1 output as an Auto-Shutdown Source");
        enableASSrcCMP1.setToolTipText("COGx is shutdown when Comparator 1 output is low");
        enableASSrcCMP1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        enableASSrcCMP1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableASSrcCMP1ActionPerformed(evt);
            }
        });

        enableASSrcCMP2.setText("Enable the CMP2 output as an Auto-Shutdown Source");
        enableASSrcCMP2.setToolTipText("COGx is shutdown when Comparator 2 output is low");
        enableASSrcCMP2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        enableASSrcCMP2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableASSrcCMP2ActionPerformed(evt);
            }
        });

        enableASSrcHLT1.setText("Enable the HLTMR1 = HLTPR1 match as an Auto-Shutdown Source");
        enableASSrcHLT1.setToolTipText("COGx is shutdown when HLTMR1 equals HLTPR1");
        enableASSrcHLT1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        enableASSrcHLT1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableASSrcHLT1ActionPerformed(evt);
            }
        });

        enableASSrcHLT2.setText("Enable the HLTMR2 = HLTPR2 match as an Auto-Shutdown Source");
        enableASSrcHLT2.setToolTipText("COGx is shutdown when HLTMR2 equals HLTPR2");
        enableASSrcHLT2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        enableASSrcHLT2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableASSrcHLT2ActionPerformed(evt);
            }
        });

        // The Auto-Shutdown tab stacks, from the top, auto-restart, the five shutdown sources and
        // the two override-level rows, spaced 10 pixels apart.
        GroupLayout AutoShutdownLayout = new GroupLayout(AutoShutdown);
        AutoShutdown.setLayout(AutoShutdownLayout);
        AutoShutdownLayout.setHorizontalGroup(
            AutoShutdownLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(AutoShutdownLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(AutoShutdownLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(enableAutoRestart)
                    .addGroup(AutoShutdownLayout.createSequentialGroup()
                        .addComponent(jLabel9)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(boxASD0, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addGroup(AutoShutdownLayout.createSequentialGroup()
                        .addComponent(jLabel10)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(boxASD1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addComponent(enableASSrcCOGFLT)
                    .addComponent(enableASSrcCMP1)
                    .addComponent(enableASSrcCMP2)
                    .addComponent(enableASSrcHLT1)
                    .addComponent(enableASSrcHLT2))
                .addContainerGap(101, Short.MAX_VALUE))
        );
        AutoShutdownLayout.setVerticalGroup(
            AutoShutdownLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(AutoShutdownLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(enableAutoRestart)
                .addGap(10, 10, 10)
                .addComponent(enableASSrcCOGFLT)
                .addGap(10, 10, 10)
                .addComponent(enableASSrcCMP1)
                .addGap(10, 10, 10)
                .addComponent(enableASSrcCMP2)
                .addGap(10, 10, 10)
                .addComponent(enableASSrcHLT1)
                .addGap(10, 10, 10)
                .addComponent(enableASSrcHLT2)
                .addGap(10, 10, 10)
                .addGroup(AutoShutdownLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(boxASD0, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addGroup(AutoShutdownLayout.createSequentialGroup()
                        .addGap(3, 3, 3)
                        .addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)))
                .addGap(10, 10, 10)
                .addGroup(AutoShutdownLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel10)
                    .addComponent(boxASD1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(154, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("Auto-Shutdown", AutoShutdown);

        jLabel24.setText("Maximum Cumulative Uncertainty:");

        // Left-aligned text set only through setUncertainty, which the refresh also calls.
        dbUncertainty.setHorizontalAlignment(SwingConstants.LEFT);
        dbUncertainty.setToolTipText("Dead-band uncertainty");

        // The settings panel puts the enable checkbox and mode row at the top, the clock source
        // and uncertainty row below it, and the tabbed pane under both.
        GroupLayout settingsLayout = new GroupLayout(settings);
        settings.setLayout(settingsLayout);
        settingsLayout.setHorizontalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jTabbedPane1))
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(settingsLayout.createSequentialGroup()
                                .addComponent(enableCOG)
                                .addGap(94, 94, 94)
                                .addComponent(jLabel2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(boxCogMode, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
                            .addGroup(settingsLayout.createSequentialGroup()
                                .addComponent(jLabel1)
                                .addGap(2, 2, 2)
                                .addComponent(boxClkSrc, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addGap(48, 48, 48)
                                .addComponent(jLabel24)
                                .addGap(3, 3, 3)
                                .addComponent(dbUncertainty, GroupLayout.PREFERRED_SIZE, 124, GroupLayout.PREFERRED_SIZE)))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        settingsLayout.setVerticalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addGap(11, 11, 11)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(enableCOG, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2)
                    .addComponent(boxCogMode, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(dbUncertainty, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addGap(18, 18, 18)
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                            .addComponent(jLabel24)
                            .addComponent(boxClkSrc, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel1))
                        .addGap(10, 10, 10)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTabbedPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // The outer layout goes on the container returned by getIt(), not on this. The settings
        // panel fills its width and keeps its preferred height, with stretchable space below.
        GroupLayout layout = new GroupLayout(getIt());
        getIt().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(settings, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(settings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Sends "enabled" or "disabled", the same strings the refresh compares GEN against.
     */
    private void enableCOGActionPerformed(ActionEvent evt) {//GEN-FIRST:event_enableCOGActionPerformed
	fireViewerEvent("setting", "GEN", enableCOG.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_enableCOGActionPerformed

    /**
     * The text of the selected item is sent as GCS, the same form the refresh passes back to
     * setSelectedItem.
     */
    private void boxClkSrcItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_boxClkSrcItemStateChanged
	if (evt.getStateChange() == ItemEvent.SELECTED) { // React only to the selection, not the deselection
	    fireViewerEvent("setting", "GCS", boxClkSrc.getSelectedItem().toString());
	}
    }//GEN-LAST:event_boxClkSrcItemStateChanged

    /**
     * The text of the selected mode item is sent as GMD and matched the same way on the next
     * refresh.
     */
    private void boxCogModeItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_boxCogModeItemStateChanged
	fireViewerEvent("setting", "GMD", boxCogMode.getSelectedItem().toString());
    }//GEN-LAST:event_boxCogModeItemStateChanged

    /**
     * Sends the HLT1 shutdown flag, read back by the refresh before stopFire is raised.
     */
    private void enableASSrcHLT1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_enableASSrcHLT1ActionPerformed
	fireViewerEvent("setting", "GASDSHLT1", enableASSrcHLT1.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_enableASSrcHLT1ActionPerformed

    /**
     * Sends the CMP2 shutdown flag with the same enabled/disabled strings.
     */
    private void enableASSrcCMP2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_enableASSrcCMP2ActionPerformed
	fireViewerEvent("setting", "GASDSC2", enableASSrcCMP2.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_enableASSrcCMP2ActionPerformed

    /**
     * Sends the CMP1 shutdown flag.
     */
    private void enableASSrcCMP1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_enableASSrcCMP1ActionPerformed
	fireViewerEvent("setting", "GASDSC1", enableASSrcCMP1.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_enableASSrcCMP1ActionPerformed

    /**
     * While /COGFLT is a shutdown source, the /COGFLT event source checkbox on both event tabs is
     * disabled; unchecking re-enables both. Their selection and their mode combos are left as they
     * are, and the shutdown flag is sent after the enabling.
     */
    private void enableASSrcCOGFLTActionPerformed(ActionEvent evt) {//GEN-FIRST:event_enableASSrcCOGFLTActionPerformed
	boolean enable = enableASSrcCOGFLT.isSelected();
	if (enable) {
	    risingInputSrc4.setEnabled(false);
	    fallingInputSrc4.setEnabled(false);
	} else {
	    risingInputSrc4.setEnabled(true);
	    fallingInputSrc4.setEnabled(true);
	}
	fireViewerEvent("setting", "GASDSFLT", enableASSrcCOGFLT.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_enableASSrcCOGFLTActionPerformed

    /**
     * Sends the text of the selected override level for COGOUT1 as GASD1L.
     */
    private void boxASD1ItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_boxASD1ItemStateChanged
	fireViewerEvent("setting", "GASD1L", boxASD1.getSelectedItem().toString());
    }//GEN-LAST:event_boxASD1ItemStateChanged

    /**
     * Sends the COGOUT0 override level text as GASD0L.
     */
    private void boxASD0ItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_boxASD0ItemStateChanged
	fireViewerEvent("setting", "GASD0L", boxASD0.getSelectedItem().toString());
    }//GEN-LAST:event_boxASD0ItemStateChanged

    /**
     * Sends GARSEN as "enabled" or "disabled".
     */
    private void enableAutoRestartActionPerformed(ActionEvent evt) {//GEN-FIRST:event_enableAutoRestartActionPerformed
	fireViewerEvent("setting", "GARSEN", enableAutoRestart.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_enableAutoRestartActionPerformed

    /**
     * Pattern shared by all fourteen source handlers: read the checkbox, enable its mode combo to
     * match, then send "enabled" or "disabled" under the source's alias.
     */
    private void fallingInputSrc7ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_fallingInputSrc7ActionPerformed
	boolean enable = fallingInputSrc7.isSelected();
	boxFallingInputMode7.setEnabled(enable);
	fireViewerEvent("setting", "GFIHLT2", enable ? "enabled" : "disabled");
    }//GEN-LAST:event_fallingInputSrc7ActionPerformed

    /**
     * Enter in the field calls the verifier directly and ignores its boolean result, so an invalid
     * entry leaves "0" in the field and sends nothing.
     */
    private void phaseDelayFallingEventCountActionPerformed(ActionEvent evt) {//GEN-FIRST:event_phaseDelayFallingEventCountActionPerformed
	phaseDelayFallingEventCount.getInputVerifier().verify(phaseDelayFallingEventCount);
    }//GEN-LAST:event_phaseDelayFallingEventCountActionPerformed

    /**
     * Enter for the falling blanking field, same direct verify call.
     */
    private void blankingFallingEventCountActionPerformed(ActionEvent evt) {//GEN-FIRST:event_blankingFallingEventCountActionPerformed
	blankingFallingEventCount.getInputVerifier().verify(blankingFallingEventCount);
    }//GEN-LAST:event_blankingFallingEventCountActionPerformed

    /**
     * Enter for the falling dead-band field, same direct verify call.
     */
    private void deadbandFallingEventCountActionPerformed(ActionEvent evt) {//GEN-FIRST:event_deadbandFallingEventCountActionPerformed
	deadbandFallingEventCount.getInputVerifier().verify(deadbandFallingEventCount);
    }//GEN-LAST:event_deadbandFallingEventCountActionPerformed

    /**
     * Sends "cog_clk", the one value the refresh treats as the synchronous counter.
     */
    private void fdbsClkSrcActionPerformed(ActionEvent evt) {//GEN-FIRST:event_fdbsClkSrcActionPerformed
	fireViewerEvent("setting", "GFDBTS", "cog_clk");
    }//GEN-LAST:event_fdbsClkSrcActionPerformed

    /**
     * On refresh this string, like any value other than "cog_clk", selects fdbsDelayChain again.
     */
    private void fdbsDelayChainActionPerformed(ActionEvent evt) {//GEN-FIRST:event_fdbsDelayChainActionPerformed
	fireViewerEvent("setting", "GFDBTS", "delay chain");
    }//GEN-LAST:event_fdbsDelayChainActionPerformed

    /**
     * Uses the same alias for falling source 6 that the refresh reads, so a round trip restores
     * this checkbox.
     */
    private void fallingInputSrc6ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_fallingInputSrc6ActionPerformed
	boolean enable = fallingInputSrc6.isSelected();
	boxFallingInputMode6.setEnabled(enable);
	fireViewerEvent("setting", "GFIHLT1", enable ? "enabled" : "disabled");
    }//GEN-LAST:event_fallingInputSrc6ActionPerformed

    private void fallingInputSrc5ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_fallingInputSrc5ActionPerformed
	boolean enable = fallingInputSrc5.isSelected();
	boxFallingInputMode5.setEnabled(enable);
	fireViewerEvent("setting", "GFIT2M", enable ? "enabled" : "disabled");
    }//GEN-LAST:event_fallingInputSrc5ActionPerformed

    /**
     * The /COGFLT falling source; its checkbox may be disabled by the auto-shutdown handler, in
     * which case this handler cannot be reached by clicking.
     */
    private void fallingInputSrc4ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_fallingInputSrc4ActionPerformed
	boolean enable = fallingInputSrc4.isSelected();
	boxFallingInputMode4.setEnabled(enable);
	fireViewerEvent("setting", "GFIFLT", enable ? "enabled" : "disabled");
    }//GEN-LAST:event_fallingInputSrc4ActionPerformed

    private void fallingInputSrc3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_fallingInputSrc3ActionPerformed
	boolean enable = fallingInputSrc3.isSelected();
	boxFallingInputMode3.setEnabled(enable);
	fireViewerEvent("setting", "GFICCP1", enable ? "enabled" : "disabled");
    }//GEN-LAST:event_fallingInputSrc3ActionPerformed

    private void fallingInputSrc2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_fallingInputSrc2ActionPerformed
	boolean enable = fallingInputSrc2.isSelected();
	boxFallingInputMode2.setEnabled(enable);
	fireViewerEvent("setting", "GFIC2", enable ? "enabled" : "disabled");
    }//GEN-LAST:event_fallingInputSrc2ActionPerformed

    private void fallingInputSrc1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_fallingInputSrc1ActionPerformed
	boolean enable = fallingInputSrc1.isSelected();
	boxFallingInputMode1.setEnabled(enable);
	fireViewerEvent("setting", "GFIC1", enable ? "enabled" : "disabled");
    }//GEN-LAST:event_fallingInputSrc1ActionPerformed

    private void risingInputSrc7ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_risingInputSrc7ActionPerformed
	boolean enable = risingInputSrc7.isSelected();
	boxRisingInputMode7.setEnabled(enable);
	fireViewerEvent("setting", "GRIHLT2", enable ? "enabled" : "disabled");
    }//GEN-LAST:event_risingInputSrc7ActionPerformed

    /**
     * Sends under the same alias the refresh reads for rising source 6, so the value round-trips.
     */
    private void risingInputSrc6ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_risingInputSrc6ActionPerformed
	boolean enable = risingInputSrc6.isSelected();
	boxRisingInputMode6.setEnabled(enable);
	fireViewerEvent("setting", "GR1HLT1", enable ? "enabled" : "disabled");
    }//GEN-LAST:event_risingInputSrc6ActionPerformed

    /**
     * Enter for the rising phase-delay field; the result of verify is ignored.
     */
    private void phaseDelayRisingEventCountActionPerformed(ActionEvent evt) {//GEN-FIRST:event_phaseDelayRisingEventCountActionPerformed
	phaseDelayRisingEventCount.getInputVerifier().verify(phaseDelayRisingEventCount);
    }//GEN-LAST:event_phaseDelayRisingEventCountActionPerformed

    private void blankingRisingEventCountActionPerformed(ActionEvent evt) {//GEN-FIRST:event_blankingRisingEventCountActionPerformed
	blankingRisingEventCount.getInputVerifier().verify(blankingRisingEventCount);
    }//GEN-LAST:event_blankingRisingEventCountActionPerformed

    private void deadbandRisingEventCountActionPerformed(ActionEvent evt) {//GEN-FIRST:event_deadbandRisingEventCountActionPerformed
	deadbandRisingEventCount.getInputVerifier().verify(deadbandRisingEventCount);
    }//GEN-LAST:event_deadbandRisingEventCountActionPerformed

    /**
     * The rising counterpart of fdbsClkSrcActionPerformed, sending "cog_clk" under GRDBTS.
     */
    private void rdbsClkSrcActionPerformed(ActionEvent evt) {//GEN-FIRST:event_rdbsClkSrcActionPerformed
	fireViewerEvent("setting", "GRDBTS", "cog_clk");
    }//GEN-LAST:event_rdbsClkSrcActionPerformed

    private void rdbsDelayChainActionPerformed(ActionEvent evt) {//GEN-FIRST:event_rdbsDelayChainActionPerformed
	fireViewerEvent("setting", "GRDBTS", "delay chain");
    }//GEN-LAST:event_rdbsDelayChainActionPerformed

    private void risingInputSrc5ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_risingInputSrc5ActionPerformed
	boolean enable = risingInputSrc5.isSelected();
	boxRisingInputMode5.setEnabled(enable);
	fireViewerEvent("setting", "GRIT2M", enable ? "enabled" : "disabled");
    }//GEN-LAST:event_risingInputSrc5ActionPerformed

    /**
     * Sends under the same alias the refresh reads for rising source 3.
     */
    private void risingInputSrc3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_risingInputSrc3ActionPerformed
	boolean enable = risingInputSrc3.isSelected();
	boxRisingInputMode3.setEnabled(enable);
	fireViewerEvent("setting", "CRICCP1", enable ? "enabled" : "disabled");
    }//GEN-LAST:event_risingInputSrc3ActionPerformed

    /**
     * The /COGFLT rising source, which can be disabled by the auto-shutdown handler.
     */
    private void risingInputSrc4ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_risingInputSrc4ActionPerformed
	boolean enable = risingInputSrc4.isSelected();
	boxRisingInputMode4.setEnabled(enable);
	fireViewerEvent("setting", "GRIFLT", enable ? "enabled" : "disabled");
    }//GEN-LAST:event_risingInputSrc4ActionPerformed

    private void risingInputSrc2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_risingInputSrc2ActionPerformed
	boolean enable = risingInputSrc2.isSelected();
	boxRisingInputMode2.setEnabled(enable);
	fireViewerEvent("setting", "GRIC2", enable ? "enabled" : "disabled");
    }//GEN-LAST:event_risingInputSrc2ActionPerformed

    private void risingInputSrc1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_risingInputSrc1ActionPerformed
	boolean enable = risingInputSrc1.isSelected();
	boxRisingInputMode1.setEnabled(enable);
	fireViewerEvent("setting", "GRIC1", enable ? "enabled" : "disabled");
    }//GEN-LAST:event_risingInputSrc1ActionPerformed

    /**
     * GOE1 is sent here but not read by displayCurrentInitializerSettings; enableCOGOUT1(boolean)
     * is the inbound path in the code shown.
     */
    private void enableCOGOUT1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_enableCOGOUT1ActionPerformed
	fireViewerEvent("setting", "GOE1", enableCOGOUT1.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_enableCOGOUT1ActionPerformed

    private void enableCOGOUT0ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_enableCOGOUT0ActionPerformed
	fireViewerEvent("setting", "GOE0", enableCOGOUT0.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_enableCOGOUT0ActionPerformed

    /**
     * Sends "normal polarity". On refresh, any value other than "inverted polarity" selects this
     * button, so the pair round-trips.
     */
    private void polarity1NotInvertedActionPerformed(ActionEvent evt) {//GEN-FIRST:event_polarity1NotInvertedActionPerformed
	fireViewerEvent("setting", "GPOL1", "normal polarity");
    }//GEN-LAST:event_polarity1NotInvertedActionPerformed

    /**
     * Sends "inverted polarity", the only GPOL1 value that selects the inverted button on refresh.
     */
    private void polarity1InvertedActionPerformed(ActionEvent evt) {//GEN-FIRST:event_polarity1InvertedActionPerformed
	fireViewerEvent("setting", "GPOL1", "inverted polarity");
    }//GEN-LAST:event_polarity1InvertedActionPerformed

    private void polarity0NotInvertedActionPerformed(ActionEvent evt) {//GEN-FIRST:event_polarity0NotInvertedActionPerformed
	fireViewerEvent("setting", "GPOL0", "normal polarity");
    }//GEN-LAST:event_polarity0NotInvertedActionPerformed

    /**
     * The COGOUT0 counterpart, sending "inverted polarity" under GPOL0.
     */
    private void polarity0InvertedActionPerformed(ActionEvent evt) {//GEN-FIRST:event_polarity0InvertedActionPerformed
	fireViewerEvent("setting", "GPOL0", "inverted polarity");
    }//GEN-LAST:event_polarity0InvertedActionPerformed

    /**
     * Sends the HLT2 shutdown flag, which the refresh applies before raising stopFire.
     */
    private void enableASSrcHLT2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_enableASSrcHLT2ActionPerformed
	fireViewerEvent("setting", "GASDSHLT2", enableASSrcHLT2.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_enableASSrcHLT2ActionPerformed

    /**
     * Reverses the refresh mapping: "Rising Edge w/phase delay" sends "after rising event phase
     * delay" and "High Level" sends "immediate". Because of the check below, one change of
     * selection sends one event.
     */
    private void boxRisingInputMode1ItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_boxRisingInputMode1ItemStateChanged
	if (evt.getStateChange() == ItemEvent.SELECTED) { // React only to the selection, not the deselection

	    // Compared with equals on the selected item, so the strings must match the model in
	    // initComponents exactly.
	    fireViewerEvent("setting", "GRMC1", boxRisingInputMode1.getSelectedItem().equals("Rising Edge w/phase delay") ? "after rising event phase delay" : "immediate");
	}
    }//GEN-LAST:event_boxRisingInputMode1ItemStateChanged

    private void boxRisingInputMode2ItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_boxRisingInputMode2ItemStateChanged
	if (evt.getStateChange() == ItemEvent.SELECTED) { // React only to the selection, not the deselection

	    fireViewerEvent("setting", "GRMC2", boxRisingInputMode2.getSelectedItem().equals("Rising Edge w/phase delay") ? "after rising event phase delay" : "immediate");
	}
    }//GEN-LAST:event_boxRisingInputMode2ItemStateChanged

    private void boxRisingInputMode3ItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_boxRisingInputMode3ItemStateChanged
	if (evt.getStateChange() == ItemEvent.SELECTED) { // React only to the selection, not the deselection

	    fireViewerEvent("setting", "GRMCCP1", boxRisingInputMode3.getSelectedItem().equals("Rising Edge w/phase delay") ? "after rising event phase delay" : "immediate");
	}
    }//GEN-LAST:event_boxRisingInputMode3ItemStateChanged

    private void boxRisingInputMode4ItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_boxRisingInputMode4ItemStateChanged
	if (evt.getStateChange() == ItemEvent.SELECTED) { // React only to the selection, not the deselection

	    fireViewerEvent("setting", "GRMFLT", boxRisingInputMode4.getSelectedItem().equals("Rising Edge w/phase delay") ? "after rising event phase delay" : "immediate");
	}
    }//GEN-LAST:event_boxRisingInputMode4ItemStateChanged

    private void boxRisingInputMode6ItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_boxRisingInputMode6ItemStateChanged
	if (evt.getStateChange() == ItemEvent.SELECTED) { // React only to the selection, not the deselection

	    fireViewerEvent("setting", "GRMHLT1", boxRisingInputMode6.getSelectedItem().equals("Rising Edge w/phase delay") ? "after rising event phase delay" : "immediate");
	}
    }//GEN-LAST:event_boxRisingInputMode6ItemStateChanged

    private void boxRisingInputMode7ItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_boxRisingInputMode7ItemStateChanged
	if (evt.getStateChange() == ItemEvent.SELECTED) { // React only to the selection, not the deselection

	    fireViewerEvent("setting", "GRMHLT2", boxRisingInputMode7.getSelectedItem().equals("Rising Edge w/phase delay") ? "after rising event phase delay" : "immediate");
	}
    }//GEN-LAST:event_boxRisingInputMode7ItemStateChanged

    /**
     * The falling modes send "after falling event phase delay" or "immediate", with the same
     * SELECTED filter as the rising handlers.
     */
    private void boxFallingInputMode1ItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_boxFallingInputMode1ItemStateChanged
	if (evt.getStateChange() == ItemEvent.SELECTED) {
	    fireViewerEvent("setting", "GFMC1", boxFallingInputMode1.getSelectedItem().equals("Falling Edge w/phase delay") ? "after falling event phase delay" : "immediate");
	}
    }//GEN-LAST:event_boxFallingInputMode1ItemStateChanged

    private void boxFallingInputMode2ItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_boxFallingInputMode2ItemStateChanged
	if (evt.getStateChange() == ItemEvent.SELECTED) {
	    fireViewerEvent("setting", "GFMC2", boxFallingInputMode2.getSelectedItem().equals("Falling Edge w/phase delay") ? "after falling event phase delay" : "immediate");
	}
    }//GEN-LAST:event_boxFallingInputMode2ItemStateChanged

    private void boxFallingInputMode3ItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_boxFallingInputMode3ItemStateChanged
	if (evt.getStateChange() == ItemEvent.SELECTED) {
	    fireViewerEvent("setting", "GFMCCP1", boxFallingInputMode3.getSelectedItem().equals("Falling Edge w/phase delay") ? "after falling event phase delay" : "immediate");
	}
    }//GEN-LAST:event_boxFallingInputMode3ItemStateChanged

    private void boxFallingInputMode4ItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_boxFallingInputMode4ItemStateChanged
	if (evt.getStateChange() == ItemEvent.SELECTED) {
	    fireViewerEvent("setting", "GFMFLT", boxFallingInputMode4.getSelectedItem().equals("Falling Edge w/phase delay") ? "after falling event phase delay" : "immediate");
	}
    }//GEN-LAST:event_boxFallingInputMode4ItemStateChanged

    private void boxFallingInputMode5ItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_boxFallingInputMode5ItemStateChanged
	if (evt.getStateChange() == ItemEvent.SELECTED) {
	    fireViewerEvent("setting", "GFMT2M", boxFallingInputMode5.getSelectedItem().equals("Falling Edge w/phase delay") ? "after falling event phase delay" : "immediate");
	}
    }//GEN-LAST:event_boxFallingInputMode5ItemStateChanged

    private void boxFallingInputMode6ItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_boxFallingInputMode6ItemStateChanged
	if (evt.getStateChange() == ItemEvent.SELECTED) {
	    fireViewerEvent("setting", "GFMHLT1", boxFallingInputMode6.getSelectedItem().equals("Falling Edge w/phase delay") ? "after falling event phase delay" : "immediate");
	}
    }//GEN-LAST:event_boxFallingInputMode6ItemStateChanged

    private void boxFallingInputMode7ItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_boxFallingInputMode7ItemStateChanged
	if (evt.getStateChange() == ItemEvent.SELECTED) {
	    // The HLT2 falling mode alias matches the one the refresh reads, so "Low Level"
	    // round-trips as "immediate".
	    fireViewerEvent("setting", "GFMHLT2", boxFallingInputMode7.getSelectedItem().equals("Falling Edge w/phase delay") ? "after falling event phase delay" : "immediate");
	}
    }//GEN-LAST:event_boxFallingInputMode7ItemStateChanged

    /**
     * Declared last but follows the same rule; its alias matches the one the refresh reads for the
     * source 5 mode.
     */
    private void boxRisingInputMode5ItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_boxRisingInputMode5ItemStateChanged
	if (evt.getStateChange() == ItemEvent.SELECTED) { // React only to the selection, not the deselection

	    fireViewerEvent("setting", "GRTM2M", boxRisingInputMode5.getSelectedItem().equals("Rising Edge w/phase delay") ? "after rising event phase delay" : "immediate");
	}
    }//GEN-LAST:event_boxRisingInputMode5ItemStateChanged

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel AutoShutdown;
    /**
     * Override level for COGOUT0, using the model built from COGOUT0State.
     */
    private WideComboBox boxASD0;
    private WideComboBox boxASD1;
    /**
     * Hidden together with jLabel2 when the constructor receives no mode Setting.
     */
    private WideComboBox boxCogMode;
    /**
     * Uses the clkSrc Setting model, and its changes are sent as GCS.
     */
    private JComboBox boxClkSrc;
    /**
     * Falling mode pickers 1 to 7, matching fallingInputSrc1 to 7; each is enabled only while its
     * source checkbox is selected.
     */
    private JComboBox boxFallingInputMode1;
    private JComboBox boxFallingInputMode2;
    private JComboBox boxFallingInputMode3;
    private JComboBox boxFallingInputMode4;
    private JComboBox boxFallingInputMode5;
    private JComboBox boxFallingInputMode6;
    private JComboBox boxFallingInputMode7;
    /**
     * Rising mode pickers 1 to 7, matching risingInputSrc1 to 7 and kept enabled only while the
     * matching source is selected.
     */
    private JComboBox boxRisingInputMode1;
    private JComboBox boxRisingInputMode2;
    private JComboBox boxRisingInputMode3;
    private JComboBox boxRisingInputMode4;
    private JComboBox boxRisingInputMode5;
    private JComboBox boxRisingInputMode6;
    private JComboBox boxRisingInputMode7;
    /**
     * Each of the six count fields holds decimal text kept within 0..63 by its own verifier.
     */
    private JTextField blankingFallingEventCount;
    private JTextField blankingRisingEventCount;
    /**
     * Shows text supplied through setUncertainty; it is never sent back.
     */
    private JLabel dbUncertainty;
    private JTextField deadbandFallingEventCount;
    private JTextField deadbandRisingEventCount;
    /**
     * The five auto-shutdown source checkboxes, each sent as its own enable flag.
     */
    private JCheckBox enableASSrcCMP1;
    private JCheckBox enableASSrcCMP2;
    private JCheckBox enableASSrcCOGFLT;
    private JCheckBox enableASSrcHLT1;
    private JCheckBox enableASSrcHLT2;
    private JCheckBox enableAutoRestart;
    /**
     * The module enable flag, sent as GEN.
     */
    private JCheckBox enableCOG;
    /**
     * The pin enable checkboxes are set from outside through enableCOGOUT0 and enableCOGOUT1.
     */
    private JCheckBox enableCOGOUT0;
    private JCheckBox enableCOGOUT1;
    /**
     * The falling events tab panel, which gets the shared background in the constructor.
     */
    private JPanel FallingEvents;
    /**
     * The seven falling source checkboxes; numbers 3, 4, 6 and 7 are hidden when their alias is
     * absent.
     */
    private JCheckBox fallingInputSrc1;
    private JCheckBox fallingInputSrc2;
    private JCheckBox fallingInputSrc3;
    private JCheckBox fallingInputSrc4;
    private JCheckBox fallingInputSrc5;
    private JCheckBox fallingInputSrc6;
    private JCheckBox fallingInputSrc7;
    /**
     * The falling time labels, written only by the public label setters.
     */
    private JLabel fallingTimeBlanking;
    private JLabel fallingTimeDB;
    private JLabel fallingTimePD;
    /**
     * Groups fdbsClkSrc and fdbsDelayChain so exactly one stays selected after a refresh.
     */
    private ButtonGroup fdbSelect;
    private JRadioButton fdbsClkSrc;
    private JRadioButton fdbsDelayChain;
    /**
     * Static captions. Among them only jLabel2 is changed after construction, hidden with
     * boxCogMode when there is no mode Setting.
     */
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel2;
    private JLabel jLabel23;
    private JLabel jLabel24;
    private JLabel jLabel25;
    private JLabel jLabel26;
    private JLabel jLabel27;
    private JLabel jLabel28;
    private JLabel jLabel29;
    private JLabel jLabel3;
    private JLabel jLabel30;
    private JLabel jLabel31;
    private JLabel jLabel32;
    private JLabel jLabel33;
    private JLabel jLabel34;
    private JLabel jLabel35;
    private JLabel jLabel36;
    private JLabel jLabel37;
    private JLabel jLabel38;
    private JLabel jLabel39;
    private JLabel jLabel4;
    private JLabel jLabel40;
    private JLabel jLabel41;
    private JLabel jLabel42;
    private JLabel jLabel43;
    private JLabel jLabel44;
    private JLabel jLabel45;
    private JLabel jLabel46;
    private JLabel jLabel47;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel9;
    /**
     * Holds the four tabs in the order they are added.
     */
    private JTabbedPane jTabbedPane1;
    /**
     * Pairs the two COGOUT0 polarity buttons.
     */
    private ButtonGroup outputAPolarity;
    private ButtonGroup outputASteering;
    private ButtonGroup outputAStaticData;
    private ButtonGroup outputBPolarity;
    private ButtonGroup outputBSteering;
    private ButtonGroup outputBStaticData;
    private ButtonGroup outputCPolarity;
    private ButtonGroup outputCSteering;
    private ButtonGroup outputCStaticData;
    private ButtonGroup outputDPolarity;
    private ButtonGroup outputDSteering;
    private ButtonGroup outputDStaticData;
    /**
     * The output pins tab panel.
     */
    private JPanel outputs;
    private JTextField phaseDelayFallingEventCount;
    private JTextField phaseDelayRisingEventCount;
    /**
     * One of the four polarity buttons, two per pin, each sending a fixed polarity string.
     */
    private JRadioButton polarity0Inverted;
    private JRadioButton polarity0NotInverted;
    private JRadioButton polarity1Inverted;
    private JRadioButton polarity1NotInverted;
    /**
     * Pairs rdbsClkSrc and rdbsDelayChain.
     */
    private ButtonGroup rdbSelect;
    private JRadioButton rdbsClkSrc;
    private JRadioButton rdbsDelayChain;
    /**
     * The rising events tab panel.
     */
    private JPanel RisingEvents;
    /**
     * The seven rising source checkboxes, numbered as in their captions.
     */
    private JCheckBox risingInputSrc1;
    private JCheckBox risingInputSrc2;
    private JCheckBox risingInputSrc3;
    private JCheckBox risingInputSrc4;
    private JCheckBox risingInputSrc5;
    private JCheckBox risingInputSrc6;
    private JCheckBox risingInputSrc7;
    /**
     * The rising time labels, written only through the public setters.
     */
    private JLabel risingTimeBlanking;
    private JLabel risingTimeDB;
    private JLabel risingTimePD;
    /**
     * The outer panel that holds every other widget and is placed on the container returned by
     * getIt().
     */
    private JPanel settings;
    // End of variables declaration//GEN-END:variables
}
