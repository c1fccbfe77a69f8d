/*
 * Builds a Swing settings form and keeps it in step with one Initializer's options, each addressed
 * by a short alias string such as "GEN" or "GDBR". Data flows both ways.
 * displayCurrentInitializerSettings reads option strings by alias and pushes them into checkboxes,
 * radio buttons, combo boxes and text fields. Each widget handler sends a change back with
 * fireViewerEvent("setting", alias, value). The constructor must call initComponents before
 * touching any widget, then attaches Setting-backed combo models and six InputVerifiers that clamp
 * counts to 0..63. Each phase-delay checkbox's enabled state follows its paired input-source
 * checkbox.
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
import javax.swing.UIManager;

/**
 * As a ModeContainer, the form takes relayout, setInitializers, setSelectedInitializer, cleanUp,
 * getIt, fireViewerEvent and the stopFire flag from its superclass hierarchy. This class itself
 * holds only widget fields and two count bounds.
 */
public class Cogv2a0Viewer extends ModeContainer {

    /**
     * Inclusive bounds for every dead-band, blanking and phase-delay count typed into the six
     * count fields, and the verifiers clamp to them. The " 0 ≤" and "≤ 63" labels built in
     * initComponents show the same range as fixed text, so changing these constants leaves those
     * labels out of step unless they are edited too.
     */
    private static final int MIN_COUNT_VALUE = 0;
    private static final int MAX_COUNT_VALUE = 63;

    /**
     * Creates new form Cogv2a0Viewer
     */
    public Cogv2a0Viewer(List<Initializer> initializers, Setting clkSrc, Setting mode, Setting COGOUT0State, Setting COGOUT1State) {

        // initComponents must run first because it creates every widget field, and every later
        // line in this constructor dereferences those fields. relayout and setInitializers then
        // run in the superclass before any widget is coloured or given a model.
        initComponents();
        super.relayout();
        super.setInitializers(initializers);
        
        // The colour comes from the look-and-feel defaults under "PCG.backgroundColor". If that
        // key is absent, getColor returns null, and a component with a null background reports its
        // parent's colour instead. The form and its five panels are coloured here; the tabbed pane
        // and the individual widgets keep their own backgrounds.
        Color color = UIManager.getDefaults().getColor("PCG.backgroundColor"); 
        this.setBackground(color); 
        settings.setBackground(color);
        outputs.setBackground(color);
        RisingEvents.setBackground(color);
        FallingEvents.setBackground(color);
        AutoShutdown.setBackground(color);
        
        // Wrapping the Setting in a SettingComboBoxModel makes the combo list whatever choices
        // that Setting supplies. displayCurrentInitializerSettings later picks an entry by passing
        // the stored option string to setSelectedItem, so the option text and the model's entries
        // have to agree for a load to show a selection.
        boxClkSrc.setModel(new SettingComboBoxModel(clkSrc));
        // A null mode Setting means there is no mode choice to offer. The mode combo and its "COG
        // Mode:" label are then hidden instead of being given a model, and GroupLayout by default
        // skips invisible components when sizing the row.
        if (mode != null){
            boxCogMode.setModel(new SettingComboBoxModel(mode));
        }
        else{
            boxCogMode.setVisible(false);
            jLabel2.setVisible(false);
        }

        // The two auto-shutdown state combos take their choices from the COGOUT0State and
        // COGOUT1State settings. Their selections are sent back under "GASD0L" and "GASD1L" by
        // boxASD0ItemStateChanged and boxASD1ItemStateChanged.
        boxASD0.setModel(new SettingComboBoxModel(COGOUT0State));
        boxASD1.setModel(new SettingComboBoxModel(COGOUT1State));
        
        // Commits the rising dead-band count. Swing calls verify when focus tries to leave the
        // field, and the Enter handler calls it directly; returning false keeps focus in the
        // field. Example: "70" is clamped to 63, rewritten as "63", and sent as GDBR=63. "-5"
        // becomes 0. "abc", or a number too large for an int, resets the text to "0", sends
        // nothing and returns false.
        deadbandRisingEventCount.setInputVerifier(new InputVerifier()
        {
            @Override
            public boolean verify(JComponent jc)
            {
                // The cast holds because this verifier is installed on a JTextField and nowhere
                // else.
                JTextField tf = (JTextField) jc;
                int value;
                try {
                    // Integer.parseInt accepts an optional sign followed by decimal digits.
                    // Surrounding spaces, an empty string, a decimal point or a hex form such as
                    // "0x1F" all land in the catch below.
                    value = Integer.parseInt(tf.getText());
                    // Out-of-range values are clamped rather than rejected, and the field text is
                    // rewritten so the user sees the value that is actually sent. In-range values
                    // leave the text untouched, so "007" stays as typed while 7 is sent.
                    if (value < MIN_COUNT_VALUE) {
                        value = MIN_COUNT_VALUE;
                        deadbandRisingEventCount.setText(Integer.toString(value));
                    } else if (value > MAX_COUNT_VALUE) {
                        value = MAX_COUNT_VALUE;
                        deadbandRisingEventCount.setText(Integer.toString(value));
                    }
                } catch (NumberFormatException e) {
                    // On unparsable text the field is reset to "0", but no event fires and false
                    // is returned, so nothing is sent from here until a valid entry is committed.
                    value = 0;
                    deadbandRisingEventCount.setText(Integer.toString(value));
                    return false;
                }
                // The event carries an int, whereas the checkbox and combo handlers send strings.
                // Because verify itself sends the event, every call to it re-sends the current
                // value, including repeated focus checks and the Enter handler.
                fireViewerEvent("setting", "GDBR", value);
                return true;
            }
        });
        
        // Same parse, clamp and commit steps as the dead-band verifier above, for the rising
        // blanking count sent under "GBKR". For example, "64" becomes 63, while "" cannot be
        // parsed, so the field shows "0" and nothing is sent.
        blankingRisingEventCount.setInputVerifier(new InputVerifier()
        {
            @Override
            public boolean verify(JComponent jc)
            {
                JTextField tf = (JTextField) jc;
                int value;
                try {
                    value = Integer.parseInt(tf.getText());
                    if (value < MIN_COUNT_VALUE) {
                        value = MIN_COUNT_VALUE;
                        blankingRisingEventCount.setText(Integer.toString(value));
                    } else if (value > MAX_COUNT_VALUE) {
                        value = MAX_COUNT_VALUE;
                        blankingRisingEventCount.setText(Integer.toString(value));
                    }
                } catch (NumberFormatException e) {
                    value = 0;
                    blankingRisingEventCount.setText(Integer.toString(value));
                    return false;
                }
                fireViewerEvent("setting", "GBKR", value);
                return true;
            }
        });
        
        // Rising phase-delay count verifier, sent under "GPHR". It keeps the same 0..63 clamp, so
        // "100" is sent as 63 and the field is rewritten to match.
        phaseDelayRisingEventCount.setInputVerifier(new InputVerifier()
        {
            @Override
            public boolean verify(JComponent jc)
            {
                JTextField tf = (JTextField) jc;
                int value;
                try {
                    value = Integer.parseInt(tf.getText());
                    if (value < MIN_COUNT_VALUE) {
                        value = MIN_COUNT_VALUE;
                        phaseDelayRisingEventCount.setText(Integer.toString(value));
                    } else if (value > MAX_COUNT_VALUE) {
                        value = MAX_COUNT_VALUE;
                        phaseDelayRisingEventCount.setText(Integer.toString(value));
                    }
                } catch (NumberFormatException e) {
                    value = 0;
                    phaseDelayRisingEventCount.setText(Integer.toString(value));
                    return false;
                }
                fireViewerEvent("setting", "GPHR", value);
                return true;
            }
        });
        
        // Falling dead-band count verifier, sent under "GDBF". The six verifiers differ only in
        // the field they rewrite and the alias they send, so a change to the clamp or reset rule
        // has to be repeated in each one.
        deadbandFallingEventCount.setInputVerifier(new InputVerifier()
        {
            @Override
            public boolean verify(JComponent jc)
            {
                JTextField tf = (JTextField) jc;
                int value;
                try {
                    value = Integer.parseInt(tf.getText());
                    if (value < MIN_COUNT_VALUE) {
                        value = MIN_COUNT_VALUE;
                        deadbandFallingEventCount.setText(Integer.toString(value));
                    } else if (value > MAX_COUNT_VALUE) {
                        value = MAX_COUNT_VALUE;
                        deadbandFallingEventCount.setText(Integer.toString(value));
                    }
                } catch (NumberFormatException e) {
                    value = 0;
                    deadbandFallingEventCount.setText(Integer.toString(value));
                    return false;
                }
                fireViewerEvent("setting", "GDBF", value);
                return true;
            }
        });
        
        // Falling blanking count verifier, sent under "GBKF". "0" and "63" pass unchanged because
        // both bounds are inclusive, while "-1" is rewritten to "0" and sent as 0.
        blankingFallingEventCount.setInputVerifier(new InputVerifier()
        {
            @Override
            public boolean verify(JComponent jc)
            {
                JTextField tf = (JTextField) jc;
                int value;
                try {
                    value = Integer.parseInt(tf.getText());
                    if (value < MIN_COUNT_VALUE) {
                        value = MIN_COUNT_VALUE;
                        blankingFallingEventCount.setText(Integer.toString(value));
                    } else if (value > MAX_COUNT_VALUE) {
                        value = MAX_COUNT_VALUE;
                        blankingFallingEventCount.setText(Integer.toString(value));
                    }
                } catch (NumberFormatException e) {
                    value = 0;
                    blankingFallingEventCount.setText(Integer.toString(value));
                    return false;
                }
                fireViewerEvent("setting", "GBKF", value);
                return true;
            }
        });
        
        // Falling phase-delay count verifier, sent under "GPHF". "+12" parses as 12 and is sent
        // with the text left as typed, while "12.5" fails to parse, so the field is reset to "0"
        // and nothing is sent.
        phaseDelayFallingEventCount.setInputVerifier(new InputVerifier()
        {
            @Override
            public boolean verify(JComponent jc)
            {
                JTextField tf = (JTextField) jc;
                int value;
                try {
                    value = Integer.parseInt(tf.getText());
                    if (value < MIN_COUNT_VALUE) {
                        value = MIN_COUNT_VALUE;
                        phaseDelayFallingEventCount.setText(Integer.toString(value));
                    } else if (value > MAX_COUNT_VALUE) {
                        value = MAX_COUNT_VALUE;
                        phaseDelayFallingEventCount.setText(Integer.toString(value));
                    }
                } catch (NumberFormatException e) {
                    value = 0;
                    phaseDelayFallingEventCount.setText(Integer.toString(value));
                    return false;
                }
                fireViewerEvent("setting", "GPHF", value);
                return true;
            }
        });
        
        // Every phase-delay checkbox starts disabled. It becomes usable when its input-source
        // checkbox is checked, either by the user through the input-source handlers or when
        // displayCurrentInitializerSettings loads a source option equal to "enabled".
        risingModeSrc1Delay.setEnabled(false);
        risingModeSrc2Delay.setEnabled(false);
        risingModeSrc3Delay.setEnabled(false);
        risingModeSrc3Delay.setEnabled(false);
        risingModeSrc4Delay.setEnabled(false);
        risingModeSrc5Delay.setEnabled(false);
        risingModeSrc6Delay.setEnabled(false);
        risingModeSrc7Delay.setEnabled(false);
        
        // The falling side follows the same rule, pairing fallingModeSrcNDelay with
        // fallingInputSrcN for N from 1 to 7.
        fallingModeSrc1Delay.setEnabled(false);
        fallingModeSrc2Delay.setEnabled(false);
        fallingModeSrc3Delay.setEnabled(false);
        fallingModeSrc4Delay.setEnabled(false);
        fallingModeSrc5Delay.setEnabled(false);
        fallingModeSrc6Delay.setEnabled(false);
        fallingModeSrc7Delay.setEnabled(false);
    }
    

    /**
     * Loads one initializer into the form. It reads options by alias, updates the input-source and
     * phase-delay checkboxes, then raises stopFire, selects the initializer in the superclass,
     * pushes the remaining values and clears stopFire. Most options here are compared with equals
     * or parsed, so a null for any of them throws a NullPointerException. The seventh rising and
     * falling source options are the ones checked for null first.
     */
    public void displayCurrentInitializerSettings(int selectedInitializer, Initializer initializer) {
        
        // Options come back as display strings, and the checks below compare them with exact
        // literals such as "enabled". Any difference in spelling or case leaves the matching
        // control cleared.
        String enable = initializer.getOptionByAlias("GEN");
        String clkSrc = initializer.getOptionByAlias("GCS");
        // The empty default is replaced at once by the "GMD" lookup, so whatever that lookup
        // returns is what reaches boxCogMode.setSelectedItem.
        String mode = "";
        mode = initializer.getOptionByAlias("GMD"); 
        String out0pol = initializer.getOptionByAlias("GPOL0");
        String out1pol = initializer.getOptionByAlias("GPOL1");
        // Same pattern: the "GRDBTS" result overwrites the empty default before it is compared
        // with "cog_clk".
        String risingdbtimingsrc = "";
        risingdbtimingsrc = initializer.getOptionByAlias("GRDBTS");  
        String risingdbcount = initializer.getOptionByAlias("GDBR");
        String risingblankingcount = initializer.getOptionByAlias("GBKR");
        String risingphasedelaycount = initializer.getOptionByAlias("GPHR");
        
        // Each rising input source has two aliases, one saying whether the source is used and one
        // giving its mode. Source 3 is read as "CRICCP1" and source 6 as "GR1HLT1". The handlers
        // send the same spellings, so renaming an alias means changing it in both places.
        String risinginput1 = initializer.getOptionByAlias("GRIC1");
        String risinginput1delay = initializer.getOptionByAlias("GRMC1");
        String risinginput2 = initializer.getOptionByAlias("GRIC2");
        String risinginput2delay = initializer.getOptionByAlias("GRMC2");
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

        // For sources 1 to 6 the checkbox mirrors whether the option equals "enabled", and the
        // paired phase-delay checkbox is enabled or disabled with it. setSelected does not fire
        // action events, so these updates send nothing back even though stopFire is not yet
        // raised.
        if(risinginput1.equals("enabled"))
        {
            risingInputSrc1.setSelected(true);
            risingModeSrc1Delay.setEnabled(true);
        }
        else
        {
            risingInputSrc1.setSelected(false);
            risingModeSrc1Delay.setEnabled(false);
        }
        
        if(risinginput2.equals("enabled"))
        {
            risingInputSrc2.setSelected(true);
            risingModeSrc2Delay.setEnabled(true);
        }
        else
        {
            risingInputSrc2.setSelected(false);
            risingModeSrc2Delay.setEnabled(false);
        }
        
        if(risinginput3.equals("enabled"))
        {
            risingInputSrc3.setSelected(true);
            risingModeSrc3Delay.setEnabled(true);
        }
        else
        {
            risingInputSrc3.setSelected(false);
            risingModeSrc3Delay.setEnabled(false);
        }
        
        if(risinginput4.equals("enabled"))
        {
            risingInputSrc4.setSelected(true);
            risingModeSrc4Delay.setEnabled(true);
        }
        else
        {
            risingInputSrc4.setSelected(false);
            risingModeSrc4Delay.setEnabled(false);
        }
        
        if(risinginput5.equals("enabled"))
        {
            risingInputSrc5.setSelected(true);
            risingModeSrc5Delay.setEnabled(true);
        }
        else
        {
            risingInputSrc5.setSelected(false);
            risingModeSrc5Delay.setEnabled(false);
        }
        
        if(risinginput6.equals("enabled"))
        {
            risingInputSrc6.setSelected(true);
            risingModeSrc6Delay.setEnabled(true);
        }
        else
        {
            risingInputSrc6.setSelected(false);
            risingModeSrc6Delay.setEnabled(false);
        }
        
        // The seventh source is optional. A null option hides both of its checkboxes. A non-null
        // option shows them and applies the same enabled rule as sources 1 to 6. Visibility is set
        // on every load, so switching between initializers with and without this source updates
        // the tab each time.
        if (risinginput7 != null){
            risingInputSrc7.setVisible(true);
            risingModeSrc7Delay.setVisible(true);
            if(risinginput7.equals("enabled"))
            {
                risingInputSrc7.setSelected(true);
                risingModeSrc7Delay.setEnabled(true);
            }
            else
            {
                risingInputSrc7.setSelected(false);
                risingModeSrc7Delay.setEnabled(false);
            }
        } else {
            risingInputSrc7.setVisible(false);
            risingModeSrc7Delay.setVisible(false);
        }
        
        // A phase-delay checkbox is checked for the exact text "after rising event phase delay"
        // and cleared for anything else, including "immediate", which the handlers send when it is
        // unchecked. The checked state is set even when the box is disabled, so it shows again
        // once the source is enabled.
        if(risinginput1delay.equals("after rising event phase delay"))
        {
            risingModeSrc1Delay.setSelected(true);
        }
        else
        {
            risingModeSrc1Delay.setSelected(false);
        }
        
        if(risinginput2delay.equals("after rising event phase delay"))
        {
            risingModeSrc2Delay.setSelected(true);
        }
        else
        {
            risingModeSrc2Delay.setSelected(false);
        }
        
        if(risinginput3delay.equals("after rising event phase delay"))
        {
            risingModeSrc3Delay.setSelected(true);
        }
        else
        {
            risingModeSrc3Delay.setSelected(false);
        }
        
        if(risinginput4delay.equals("after rising event phase delay"))
        {
            risingModeSrc4Delay.setSelected(true);
        }
        else
        {
            risingModeSrc4Delay.setSelected(false);
        }
        
        if(risinginput5delay.equals("after rising event phase delay"))
        {
            risingModeSrc5Delay.setSelected(true);
        }
        else
        {
            risingModeSrc5Delay.setSelected(false);
        }
        
        if(risinginput6delay.equals("after rising event phase delay"))
        {
            risingModeSrc6Delay.setSelected(true);
        }
        else
        {
            risingModeSrc6Delay.setSelected(false);
        }
        
        // With a null seventh-source mode option this checkbox is not touched, so it keeps the
        // checked state from the previous load. It is hidden only when the seventh-source use
        // option is null as well.
        if (risinginput7delay != null){
            if(risinginput7delay.equals("after rising event phase delay"))
            {
                risingModeSrc7Delay.setSelected(true);
            }
            else
            {
                risingModeSrc7Delay.setSelected(false);
            }
        }

        // Falling options are read after the rising checkboxes are already updated. "GFDBTS" and
        // "GPHF" overwrite their empty defaults straight away, like "GMD" and "GRDBTS" above.
        String fallingdbtimingsrc = "";
        fallingdbtimingsrc = initializer.getOptionByAlias("GFDBTS");  
        String fallingdbcount = initializer.getOptionByAlias("GDBF");
        String fallingblankingcount = initializer.getOptionByAlias("GBKF");
        String fallingphasedelaycount = "";
        fallingphasedelaycount = initializer.getOptionByAlias("GPHF"); 
        
        // Falling input sources use aliases beginning "GFI" for whether the source is used and
        // "GFM" for its mode. The falling handlers send the same spellings back.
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
        
        // Same selection and enabling rule as rising sources 1 to 6, applied to the falling
        // checkboxes. These setSelected and setEnabled calls send no events either.
        if(fallinginput1.equals("enabled"))
        {
            fallingInputSrc1.setSelected(true);
            fallingModeSrc1Delay.setEnabled(true);
        }
        else
        {
            fallingInputSrc1.setSelected(false);
            fallingModeSrc1Delay.setEnabled(false);
        }
        
        if(fallinginput2.equals("enabled"))
        {
            fallingInputSrc2.setSelected(true);
            fallingModeSrc2Delay.setEnabled(true);
        }
        else
        {
            fallingInputSrc2.setSelected(false);
            fallingModeSrc2Delay.setEnabled(false);
        }
        
        if(fallinginput3.equals("enabled"))
        {
            fallingInputSrc3.setSelected(true);
            fallingModeSrc3Delay.setEnabled(true);
        }
        else
        {
            fallingInputSrc3.setSelected(false);
            fallingModeSrc3Delay.setEnabled(false);
        }
        
        if(fallinginput4.equals("enabled"))
        {
            fallingInputSrc4.setSelected(true);
            fallingModeSrc4Delay.setEnabled(true);
        }
        else
        {
            fallingInputSrc4.setSelected(false);
            fallingModeSrc4Delay.setEnabled(false);
        }
        
        if(fallinginput5.equals("enabled"))
        {
            fallingInputSrc5.setSelected(true);
            fallingModeSrc5Delay.setEnabled(true);
        }
        else
        {
            fallingInputSrc5.setSelected(false);
            fallingModeSrc5Delay.setEnabled(false);
        }
        
        if(fallinginput6.equals("enabled"))
        {
            fallingInputSrc6.setSelected(true);
            fallingModeSrc6Delay.setEnabled(true);
        }
        else
        {
            fallingInputSrc6.setSelected(false);
            fallingModeSrc6Delay.setEnabled(false);
        }
        
        // Optional falling seventh source: a null option hides its pair of checkboxes; otherwise
        // they are shown and set like the others, so the falling tab tracks the rising tab's
        // handling of this source.
        if (fallinginput7 != null){
            fallingInputSrc7.setVisible(true);
            fallingModeSrc7Delay.setVisible(true);
            if(fallinginput7.equals("enabled")) {
                fallingInputSrc7.setSelected(true);
                fallingModeSrc7Delay.setEnabled(true);
            }
            else {
                fallingInputSrc7.setSelected(false);
                fallingModeSrc7Delay.setEnabled(false);
            }
        } else {
            fallingInputSrc7.setVisible(false);
            fallingModeSrc7Delay.setVisible(false);
        }
        
        // Falling phase-delay boxes are checked only for "after falling event phase delay". The
        // rising literal would not match here, so each side compares against its own text.
        if(fallinginput1delay.equals("after falling event phase delay"))
        {
            fallingModeSrc1Delay.setSelected(true);
        }
        else
        {
            fallingModeSrc1Delay.setSelected(false);
        }
        
        if(fallinginput2delay.equals("after falling event phase delay"))
        {
            fallingModeSrc2Delay.setSelected(true);
        }
        else
        {
            fallingModeSrc2Delay.setSelected(false);
        }
        
        if(fallinginput3delay.equals("after falling event phase delay"))
        {
            fallingModeSrc3Delay.setSelected(true);
        }
        else
        {
            fallingModeSrc3Delay.setSelected(false);
        }
        
        if(fallinginput4delay.equals("after falling event phase delay"))
        {
            fallingModeSrc4Delay.setSelected(true);
        }
        else
        {
            fallingModeSrc4Delay.setSelected(false);
        }
        
        if(fallinginput5delay.equals("after falling event phase delay"))
        {
            fallingModeSrc5Delay.setSelected(true);
        }
        else
        {
            fallingModeSrc5Delay.setSelected(false);
        }
        
        if(fallinginput6delay.equals("after falling event phase delay"))
        {
            fallingModeSrc6Delay.setSelected(true);
        }
        else
        {
            fallingModeSrc6Delay.setSelected(false);
        }

        // As on the rising side, a null seventh falling mode option leaves this checkbox's checked
        // state as it was.
        if (fallinginput7delay != null){
            if(fallinginput7delay.equals("after falling event phase delay"))
            {
                fallingModeSrc7Delay.setSelected(true);
            }
            else
            {
                fallingModeSrc7Delay.setSelected(false);
            }
        }
        
        // Auto-restart and three of the auto-shutdown sources are read here but applied later,
        // inside the stopFire span. The two HLT sources just below are applied at once.
        String autorestart = initializer.getOptionByAlias("GARSEN");
        String assourceflt = initializer.getOptionByAlias("GASDSFLT");
        String assourcecmp1 = initializer.getOptionByAlias("GASDSC1");
        String assourcecmp2 = initializer.getOptionByAlias("GASDSC2");
        
        // setSelected on a checkbox fires no action event, so updating these two before stopFire
        // is raised does not reach enableASSrcHLT1ActionPerformed or
        // enableASSrcHLT2ActionPerformed.
        String assourcehlt1 = initializer.getOptionByAlias("GASDSHLT1");
        if (assourcehlt1.equals("enabled")) {
            enableASSrcHLT1.setSelected(true);
        }
        else {
            enableASSrcHLT1.setSelected(false);
        }
        
        String assourcehlt2 = initializer.getOptionByAlias("GASDSHLT2");
        if (assourcehlt2.equals("enabled")) {
            enableASSrcHLT2.setSelected(true);
        }
        else {
            enableASSrcHLT2.setSelected(false);
        }
        
        // These two strings go unchanged to setSelectedItem on boxASD0 and boxASD1. Applying them
        // inside the stopFire span covers the item events that a change of selection raises there.
        String as0state = initializer.getOptionByAlias("GASD0L");
        String as1state = initializer.getOptionByAlias("GASD1L");

        // These additional setting options are fetched by name rather than by alias. They feed the
        // uncertainty label and the six computed time labels through the setters at the end of
        // this method.
        String dbu = initializer.getAdditionalSettingOption("dbu");
        String risingDB = initializer.getAdditionalSettingOption ("risingdb");
        String fallingDB = initializer.getAdditionalSettingOption ("fallingdb");
        String risingBlanking = initializer.getAdditionalSettingOption ("risingb");
        String fallingBlanking = initializer.getAdditionalSettingOption ("fallingb");
        String risingPD = initializer.getAdditionalSettingOption ("risingpd");
        String fallingPD = initializer.getAdditionalSettingOption ("fallingpd");

        // stopFire is raised before the changes that can raise events. setSelectedItem on a combo
        // fires its item listener, and those listeners call fireViewerEvent. The reset at the end
        // is reached unless something in between throws, for example getDecimalCounts on an
        // unparsable count.
        stopFire = true;
        // The superclass is told which initializer is current before the remaining widgets are
        // refreshed from it.
        super.setSelectedInitializer(selectedInitializer);

        // The enable checkbox is checked only for "enabled", and any other value clears it. No
        // "GEN" event results, because setSelected fires no action event.
        if (enable.equals("enabled")) {
            enableCOG.setSelected(true);
        }
        else {
            enableCOG.setSelected(false);
        }
        // setSelectedItem raises item events when the selection changes. boxClkSrc's listener
        // sends only on SELECTED, while boxCogMode's listener sends on both halves of the change.
        boxClkSrc.setSelectedItem(clkSrc);
        boxCogMode.setSelectedItem(mode);

        // Each polarity pair is in a ButtonGroup, so selecting one radio button clears its
        // partner. "inverted polarity" selects inverted; any other text, such as the "normal
        // polarity" sent by the not-inverted handler, selects not inverted.
        if (out0pol.equals("inverted polarity")) {
            polarity0Inverted.setSelected(true);
        }
        else {
            polarity0NotInverted.setSelected(true);
        }
        
        if (out1pol.equals("inverted polarity")) {
            polarity1Inverted.setSelected(true);
        }
        else {
            polarity1NotInverted.setSelected(true);
        }
        
        // The dead-band timing source is a two-way choice. "cog_clk" selects the synchronous
        // counter button, and any other value, such as the "delay chain" sent by the other button,
        // selects the delay-chain button.
        if (risingdbtimingsrc.equals("cog_clk")) {
            rdbsClkSrc.setSelected(true);
        }
        else {
            rdbsDelayChain.setSelected(true);
        }
        
        // Counts may arrive as hex or decimal text and are shown in decimal, so "0x1F" appears as
        // "31" and "12" as "12". setText does not invoke the verifiers, so values loaded here are
        // neither clamped nor re-sent.
        deadbandRisingEventCount.setText(getDecimalCounts(risingdbcount));
        blankingRisingEventCount.setText(getDecimalCounts(risingblankingcount));
        phaseDelayRisingEventCount.setText(getDecimalCounts(risingphasedelaycount));

        // Falling timing source, using the same two-way choice on "cog_clk" as the rising one
        // above.
        if (fallingdbtimingsrc.equals("cog_clk")) {
            fdbsClkSrc.setSelected(true);
        }
        else {
            fdbsDelayChain.setSelected(true);
        }
        
        // Falling counts are converted the same way. An option that getDecimalCounts cannot parse
        // throws a NumberFormatException out of this method before stopFire is cleared.
        deadbandFallingEventCount.setText(getDecimalCounts(fallingdbcount));
        blankingFallingEventCount.setText(getDecimalCounts(fallingblankingcount));
        phaseDelayFallingEventCount.setText(getDecimalCounts(fallingphasedelaycount)); 
        
        // The next four checkboxes each mirror an option equal to "enabled". Like the other
        // setSelected calls, they send nothing.
        if (autorestart.equals("enabled")) {
            enableAutoRestart.setSelected(true);
        }
        else {
            enableAutoRestart.setSelected(false);
        }
 
        // Loading this checkbox does not change risingInputSrc4 or fallingInputSrc4. That coupling
        // is in enableASSrcCOGFLTActionPerformed, which runs on user clicks.
        if (assourceflt.equals("enabled")) {
            enableASSrcCOGFLT.setSelected(true);
        }
        else {
            enableASSrcCOGFLT.setSelected(false);
        }
 
        if (assourcecmp1.equals("enabled")) {
            enableASSrcCMP1.setSelected(true);
        }
        else {
            enableASSrcCMP1.setSelected(false);
        }
 
        if (assourcecmp2.equals("enabled")) {
            enableASSrcCMP2.setSelected(true);
        }
        else {
            enableASSrcCMP2.setSelected(false);
        }
 
        // The auto-shutdown states are selected by value inside the stopFire span, because these
        // two combos' listeners send on every item event.
        boxASD0.setSelectedItem(as0state);
        boxASD1.setSelectedItem(as1state);

        // The computed labels are refreshed last, from the additional setting strings read
        // earlier. The setters copy the text as given, and a null text leaves a JLabel blank.
        setUncertainty (dbu);
        setRisingDB (risingDB);
        setRisingB (risingBlanking);
        setRisingPD (risingPD);
        setFallingDB (fallingDB);
        setFallingB (fallingBlanking);
        setFallingPD(fallingPD);
        
        // Clearing stopFire here returns the form to its normal state for the user's own edits.
        stopFire = false;
    }
    
    /**
     * Each of these setters copies its string into one read-only label without parsing it. Being
     * public, they can be called apart from a full reload to update one computed value.
     */
    public void setUncertainty (String dbu) {
        dbUncertainty.setText(dbu);
    }
    /**
     * Rising and falling dead-band time labels sit to the right of their count fields on the two
     * event tabs.
     */
    public void setRisingDB (String db) {
        risingTimeDB.setText(db);
    }
    public void setFallingDB (String db) {
        fallingTimeDB.setText(db);
    }
    /**
     * The blanking and phase-delay setters use the same db parameter name but write the blanking
     * and phase-delay labels.
     */
    public void setRisingB (String db) {
        risingTimeBlanking.setText(db);
    }
    public void setFallingB (String db) {
        fallingTimeBlanking.setText(db);
    }
    public void setRisingPD (String db) {
        risingTimePD.setText(db);
    }
    public void setFallingPD (String db) {
        fallingTimePD.setText(db);
    }
    /**
     * Turns an option string into decimal text for the count fields. Text containing "0x" has
     * every "0x" removed and the rest is read as base 16: "0x3F" becomes "3F", then 63, then "63".
     * Other text is read as decimal, so "07" becomes "7". An upper-case "0X", blanks or other
     * characters raise a NumberFormatException, and null raises a NullPointerException.
     */
    private String getDecimalCounts(String stringCounts) {
        if (stringCounts.contains("0x"))
            return Integer.toString(Integer.parseInt(stringCounts.replaceAll("0x", ""),16));
        else
            return Integer.toString(Integer.parseInt(stringCounts));
    }    
    
    /**
     * Sets the COGOUT0 checkbox from code without sending "GOE0", because setSelected fires no
     * action event. displayCurrentInitializerSettings does not read "GOE0", so this method is how
     * code outside the handlers sets the box.
     */
    public void enableCOGOUT0(boolean enable) {
        enableCOGOUT0.setSelected(enable);
    }
    /**
     * Counterpart for the COGOUT1 checkbox and "GOE1", with the same behaviour of sending no
     * event.
     */
    public void enableCOGOUT1(boolean enable) {
        enableCOGOUT1.setSelected(enable);
    }

    /**
     * The superclass cleanup runs first, then every child component is removed from this
     * container, which drops the form's widgets from the view.
     */
    @Override
    protected void cleanUp() {
        super.cleanUp();
        this.removeAll();
    }
    

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        // rdbSelect and fdbSelect make the rising and falling timing-source buttons exclusive.
        // outputAPolarity and outputBPolarity do the same for the two pin polarity pairs.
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
        // All widgets are created before any is configured or laid out, so the layout code below
        // can refer to every one of them.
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
        risingModeSrc1Delay = new JCheckBox();
        risingModeSrc2Delay = new JCheckBox();
        risingModeSrc3Delay = new JCheckBox();
        risingModeSrc4Delay = new JCheckBox();
        risingModeSrc5Delay = new JCheckBox();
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
        risingModeSrc6Delay = new JCheckBox();
        risingInputSrc7 = new JCheckBox();
        risingModeSrc7Delay = new JCheckBox();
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
        fallingModeSrc1Delay = new JCheckBox();
        fallingModeSrc2Delay = new JCheckBox();
        fallingModeSrc3Delay = new JCheckBox();
        fallingModeSrc4Delay = new JCheckBox();
        fallingModeSrc5Delay = new JCheckBox();
        fallingModeSrc6Delay = new JCheckBox();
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
        fallingModeSrc7Delay = new JCheckBox();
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

        // A black matte border of 0 pixels on top and 1 pixel on the left, bottom and right
        // outlines the settings panel. Its maximum size is capped at 370 by 376 pixels.
        settings.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(0, 0, 0)));
        settings.setMaximumSize(new Dimension(370, 376));

        // The enable checkbox starts checked, but displayCurrentInitializerSettings overwrites it
        // from "GEN" on each load.
        enableCOG.setSelected(true);
        enableCOG.setText("Enable COG");
        enableCOG.setToolTipText("Module is enabled");
        enableCOG.setBorder(null);
        // Each listener in this method forwards to a private handler further down, which turns the
        // widget state into a fireViewerEvent call.
        enableCOG.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableCOGActionPerformed(evt);
            }
        });

        jLabel1.setText("Clock Source:");

        boxClkSrc.setToolTipText("COGx Clock Selection");
        // Unlike action listeners, item listeners also fire when code calls setSelectedItem, so
        // selections made during displayCurrentInitializerSettings reach these handlers too.
        boxClkSrc.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                boxClkSrcItemStateChanged(evt);
            }
        });

        jLabel2.setText("COG Mode:");

        boxCogMode.setToolTipText("COGx Mode Selection");
        boxCogMode.setPreferredSize(null);
        // The cleared preferred size leaves the combo to compute its own size from its model's
        // entries.
        boxCogMode.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                boxCogModeItemStateChanged(evt);
            }
        });

        jLabel5.setText("COGOUT0 Pin Polarity:");

        // Adding each polarity pair to a ButtonGroup allows at most one of the two to be selected.
        // Until one is chosen, neither is.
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

        // Outputs tab layout: one left-aligned column holding the two pin-enable checkboxes and,
        // for each pin, a row with its label and its inverted and not-inverted buttons.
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
        // Vertically the rows are separated by fixed 10-pixel gaps, and each label shares a text
        // baseline with its two buttons.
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

        // Tabs are added in the order Output Pins, Rising Events, Falling Events, Auto-Shutdown,
        // which fixes their index positions in jTabbedPane1.
        jTabbedPane1.addTab("Output Pins Configuration ", outputs);

        // Font style 1 is Font.BOLD, so the column headings on this tab are drawn in bold 11-point
        // Tahoma.
        jLabel13.setFont(new Font("Tahoma", 1, 11));
        jLabel13.setText("Input Source");

        // Each rising input-source checkbox's handler enables or disables its paired phase-delay
        // checkbox and sends the source's alias as "enabled" or "disabled".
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

        jLabel14.setFont(new Font("Tahoma", 1, 11));
        // Horizontal alignment 0 is SwingConstants.CENTER.
        jLabel14.setHorizontalAlignment(0);
        jLabel14.setText("Input Source Mode");

        jLabel3.setText("Dead-band Timing Source: ");

        // rdbSelect makes the two dead-band timing buttons exclusive. Their handlers send "delay
        // chain" or "cog_clk" under "GRDBTS".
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

        // The text is centred. Pressing Enter runs the same verifier that focus changes run, so
        // either action clamps and sends the count.
        deadbandRisingEventCount.setHorizontalAlignment(0);
        deadbandRisingEventCount.setToolTipText("Number of COGx clock periods or delay chain element periods  to delay primary output after rising event");
        deadbandRisingEventCount.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deadbandRisingEventCountActionPerformed(evt);
            }
        });

        jLabel25.setText("Blanking Count:");

        blankingRisingEventCount.setHorizontalAlignment(0);
        blankingRisingEventCount.setToolTipText("Number of COGx clock periods to inhibit falling event inputs");
        // The blanking and phase-delay fields attach Enter to their verifiers the same way.
        blankingRisingEventCount.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                blankingRisingEventCountActionPerformed(evt);
            }
        });

        jLabel31.setText("Phase Delay Count:");

        phaseDelayRisingEventCount.setHorizontalAlignment(0);
        phaseDelayRisingEventCount.setToolTipText("Number of COGx clock periods to inhibit falling event inputs");
        phaseDelayRisingEventCount.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                phaseDelayRisingEventCountActionPerformed(evt);
            }
        });

        // Each rising phase-delay checkbox sends "after rising event phase delay" when checked and
        // "immediate" when cleared. displayCurrentInitializerSettings compares against the same
        // literals.
        risingModeSrc1Delay.setText("Enable CMP1 Phase Delay");
        risingModeSrc1Delay.setToolTipText("Comparator 1 low-to-high transition will cause a rising event after rising event phase delay");
        risingModeSrc1Delay.setBorder(null);
        risingModeSrc1Delay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                risingModeSrc1DelayActionPerformed(evt);
            }
        });

        risingModeSrc2Delay.setText("Enable CMP2 Phase Delay");
        risingModeSrc2Delay.setToolTipText("Comparator 2 low-to-high transition will cause a rising event after rising event phase delay");
        risingModeSrc2Delay.setBorder(null);
        risingModeSrc2Delay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                risingModeSrc2DelayActionPerformed(evt);
            }
        });

        risingModeSrc3Delay.setText("Enable CCP1 Phase Delay");
        risingModeSrc3Delay.setToolTipText("CCP1 low-to-high transition will cause a rising event after rising event phase delay");
        risingModeSrc3Delay.setBorder(null);
        risingModeSrc3Delay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                risingModeSrc3DelayActionPerformed(evt);
            }
        });

        risingModeSrc4Delay.setText("Enable /COGFLT Phase Delay");
        risingModeSrc4Delay.setToolTipText("COGFLT low-to-high transition will cause a rising event after rising event phase delay");
        risingModeSrc4Delay.setBorder(null);
        risingModeSrc4Delay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                risingModeSrc4DelayActionPerformed(evt);
            }
        });

        risingModeSrc5Delay.setText("Enable TMR2 Phase Delay");
        risingModeSrc5Delay.setToolTipText("TMR2 = PR2  low-to-high transition will cause a rising event after rising event phase delay");
        risingModeSrc5Delay.setBorder(null);
        risingModeSrc5Delay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                risingModeSrc5DelayActionPerformed(evt);
            }
        });

        jLabel35.setText("Dead-band:");

        // The computed-time labels start at "0" and are replaced by the setters on each load.
        risingTimeDB.setText("0");

        risingTimeBlanking.setText("0");

        jLabel36.setText("Blanking:");

        jLabel37.setText("Phase Delay:");

        risingTimePD.setText("0");

        jLabel38.setText("\u2264 63");

        jLabel39.setText("\u2264 63");

        jLabel40.setText("\u2264 63");

        jLabel26.setText(" 0 \u2264");

        jLabel32.setText(" 0 \u2264");

        jLabel44.setText(" 0 \u2264");

        risingInputSrc6.setText("6: HLT1 Output");
        risingInputSrc6.setToolTipText("PWM3 output is enabled as a rising event input");
        risingInputSrc6.setBorder(null);
        risingInputSrc6.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                risingInputSrc6ActionPerformed(evt);
            }
        });

        risingModeSrc6Delay.setText("Enable HLT1 Phase Delay");
        risingModeSrc6Delay.setToolTipText("PWM3 low-to-high transition will cause a rising event after rising event phase delay");
        risingModeSrc6Delay.setBorder(null);
        risingModeSrc6Delay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                risingModeSrc6DelayActionPerformed(evt);
            }
        });

        // The seventh rising source pair is built like the others, but
        // displayCurrentInitializerSettings hides it when the initializer returns null for
        // "GRIHLT2".
        risingInputSrc7.setText("7: HLT2 Output");
        risingInputSrc7.setToolTipText("HLT2 output is enabled as a rising event input");
        risingInputSrc7.setBorder(null);
        risingInputSrc7.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                risingInputSrc7ActionPerformed(evt);
            }
        });

        // Starts enabled here, but the constructor later disables it like the other phase-delay
        // boxes.
        risingModeSrc7Delay.setText("Enable HLT2 Phase Delay");
        risingModeSrc7Delay.setToolTipText("HLT2 low-to-high transition will cause a rising event after rising event phase delay");
        risingModeSrc7Delay.setBorder(null);
        risingModeSrc7Delay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                risingModeSrc7DelayActionPerformed(evt);
            }
        });

        // In GroupLayout size triples, -1 is DEFAULT_SIZE and -2 is PREFERRED_SIZE. So (-2, 50,
        // -2) fixes a count field at 50 pixels wide, neither growing nor shrinking, and (-2, 99,
        // -2) fixes the time labels at 99. Left to right the row runs count labels, " 0 ≤" labels,
        // fields, "≤ 63" labels, then a 38-pixel gap before the mode column.
        GroupLayout RisingEventsLayout = new GroupLayout(RisingEvents);
        RisingEvents.setLayout(RisingEventsLayout);
        RisingEventsLayout.setHorizontalGroup(
            RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(RisingEventsLayout.createSequentialGroup()
                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(RisingEventsLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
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
                                            .addComponent(phaseDelayRisingEventCount, -2, 50, -2)
                                            .addComponent(blankingRisingEventCount, -2, 50, -2)
                                            .addComponent(deadbandRisingEventCount, -2, 50, -2))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(jLabel39)
                                            .addComponent(jLabel38)
                                            .addComponent(jLabel40)))
                                    .addGroup(RisingEventsLayout.createSequentialGroup()
                                        .addGap(29, 29, 29)
                                        .addComponent(jLabel13)))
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
                                            .addComponent(risingTimeDB, -2, 99, -2)
                                            .addComponent(risingTimeBlanking, -2, 99, -2)
                                            .addComponent(risingTimePD, -2, 99, -2)))
                                    .addComponent(risingModeSrc1Delay)
                                    .addComponent(risingModeSrc2Delay)
                                    .addComponent(risingModeSrc3Delay)
                                    .addComponent(risingModeSrc4Delay)
                                    .addComponent(risingModeSrc5Delay)
                                    .addComponent(jLabel36)
                                    .addComponent(risingModeSrc6Delay)))
                            .addGroup(RisingEventsLayout.createSequentialGroup()
                                .addComponent(jLabel3)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(rdbsDelayChain)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(rdbsClkSrc))))
                    .addGroup(RisingEventsLayout.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(risingInputSrc6))
                    .addGroup(RisingEventsLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(RisingEventsLayout.createSequentialGroup()
                                .addGap(244, 244, 244)
                                .addComponent(risingModeSrc7Delay))
                            .addComponent(risingInputSrc7))))
                .addContainerGap())
        );
        // Vertical order is the timing-source row, three count rows, the column headings, then one
        // baseline-aligned row per source, each pairing an input checkbox with its phase-delay
        // checkbox, 10 pixels apart.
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
                    .addComponent(jLabel35, -2, 20, -2)
                    .addComponent(jLabel40)
                    .addComponent(deadbandRisingEventCount, -2, -1, -2)
                    .addComponent(jLabel26)
                    .addComponent(jLabel23))
                .addGap(10, 10, 10)
                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(risingTimeBlanking)
                    .addComponent(jLabel36)
                    .addComponent(jLabel38)
                    .addComponent(blankingRisingEventCount, -1, -1, -2)
                    .addComponent(jLabel32)
                    .addComponent(jLabel25))
                .addGap(10, 10, 10)
                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel31)
                    .addComponent(jLabel44)
                    .addComponent(phaseDelayRisingEventCount, -2, -1, -2)
                    .addComponent(jLabel39)
                    .addComponent(jLabel37)
                    .addComponent(risingTimePD))
                .addGap(10, 10, 10)
                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel14)
                    .addComponent(jLabel13))
                .addGap(10, 10, 10)
                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(risingInputSrc1)
                    .addComponent(risingModeSrc1Delay))
                .addGap(10, 10, 10)
                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(risingInputSrc2)
                    .addComponent(risingModeSrc2Delay))
                .addGap(10, 10, 10)
                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(risingInputSrc3)
                    .addComponent(risingModeSrc3Delay))
                .addGap(10, 10, 10)
                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(risingInputSrc4)
                    .addComponent(risingModeSrc4Delay))
                .addGap(10, 10, 10)
                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(risingInputSrc5)
                    .addComponent(risingModeSrc5Delay))
                .addGap(10, 10, 10)
                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(risingInputSrc6)
                    .addComponent(risingModeSrc6Delay))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(risingInputSrc7)
                    .addComponent(risingModeSrc7Delay))
                .addGap(10, 10, 10))
        );

        jTabbedPane1.addTab("Rising Events", RisingEvents);

        // The falling tab uses the same widget arrangement as the rising tab, but its handlers
        // send the falling aliases and the falling phase-delay literal.
        jLabel15.setFont(new Font("Tahoma", 1, 11));
        jLabel15.setText("Input Source");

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

        jLabel16.setFont(new Font("Tahoma", 1, 11));
        jLabel16.setHorizontalAlignment(0);
        jLabel16.setText("Input Source Mode");

        jLabel4.setText("Dead-band Timing Source: ");

        // fdbSelect pairs the falling timing-source buttons. Their handlers send "delay chain" or
        // "cog_clk" under "GFDBTS".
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

        // As with the rising fields, Enter here runs the falling dead-band verifier directly.
        deadbandFallingEventCount.setHorizontalAlignment(0);
        deadbandFallingEventCount.setToolTipText("Number of COGx clock periods or delay chain element periods  to delay primary output after falling event");
        deadbandFallingEventCount.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deadbandFallingEventCountActionPerformed(evt);
            }
        });

        jLabel28.setText("\u2264 63");

        jLabel29.setText("\u2264 63");

        // Enter on the falling blanking field runs its verifier, which sends the clamped value
        // under "GBKF".
        blankingFallingEventCount.setHorizontalAlignment(0);
        blankingFallingEventCount.setToolTipText("Number of COGx clock periods to inhibit falling event inputs");
        blankingFallingEventCount.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                blankingFallingEventCountActionPerformed(evt);
            }
        });

        jLabel30.setText("Blanking Count:");

        jLabel33.setText("Phase Delay Count:");

        phaseDelayFallingEventCount.setHorizontalAlignment(0);
        phaseDelayFallingEventCount.setToolTipText("Number of COGx clock periods to inhibit falling event inputs");
        phaseDelayFallingEventCount.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                phaseDelayFallingEventCountActionPerformed(evt);
            }
        });

        jLabel34.setText("\u2264 63");

        // Falling phase-delay checkboxes send "after falling event phase delay" when checked and
        // "immediate" when cleared.
        fallingModeSrc1Delay.setText("Enable CMP1 Phase Delay");
        fallingModeSrc1Delay.setToolTipText("Comparator 1 low-to-high transition will cause a rising event after rising event phase delay");
        fallingModeSrc1Delay.setBorder(null);
        fallingModeSrc1Delay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fallingModeSrc1DelayActionPerformed(evt);
            }
        });

        fallingModeSrc2Delay.setText("Enable CMP2 Phase Delay");
        fallingModeSrc2Delay.setToolTipText("Comparator 2 low-to-high transition will cause a rising event after rising event phase delay");
        fallingModeSrc2Delay.setBorder(null);
        fallingModeSrc2Delay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fallingModeSrc2DelayActionPerformed(evt);
            }
        });

        fallingModeSrc3Delay.setText("Enable CCP1 Phase Delay");
        fallingModeSrc3Delay.setToolTipText("CLC1 low-to-high transition will cause a rising event after rising event phase delay");
        fallingModeSrc3Delay.setBorder(null);
        fallingModeSrc3Delay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fallingModeSrc3DelayActionPerformed(evt);
            }
        });

        fallingModeSrc4Delay.setText("Enable /COGFLT Phase Delay");
        fallingModeSrc4Delay.setToolTipText("CCP1 low-to-high transition will cause a rising event after rising event phase delay");
        fallingModeSrc4Delay.setBorder(null);
        fallingModeSrc4Delay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fallingModeSrc4DelayActionPerformed(evt);
            }
        });

        fallingModeSrc5Delay.setText("Enable TMR2 Phase Delay");
        fallingModeSrc5Delay.setToolTipText("CCP2 low-to-high transition will cause a rising event after rising event phase delay");
        fallingModeSrc5Delay.setBorder(null);
        fallingModeSrc5Delay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fallingModeSrc5DelayActionPerformed(evt);
            }
        });

        fallingModeSrc6Delay.setText("Enable HLT1 Phase Delay");
        fallingModeSrc6Delay.setToolTipText("PWM3 low-to-high transition will cause a rising event after rising event phase delay");
        fallingModeSrc6Delay.setBorder(null);
        fallingModeSrc6Delay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fallingModeSrc6DelayActionPerformed(evt);
            }
        });

        jLabel41.setText("Dead-band:");

        fallingTimeDB.setText("0");

        fallingTimeBlanking.setText("0");

        jLabel42.setText("Blanking:");

        jLabel43.setText("Phase Delay:");

        fallingTimePD.setText("0");

        jLabel45.setText(" 0 \u2264");

        jLabel46.setText(" 0 \u2264");

        jLabel47.setText(" 0 \u2264");

        // The optional seventh falling source pair is hidden on load when "GFIHLT2" comes back
        // null.
        fallingInputSrc7.setText("7: HLT2 Output");
        fallingInputSrc7.setToolTipText("PWM3 output is enabled as a falling event input");
        fallingInputSrc7.setBorder(null);
        fallingInputSrc7.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fallingInputSrc7ActionPerformed(evt);
            }
        });

        fallingModeSrc7Delay.setText("Enable HLT2 Phase Delay");
        fallingModeSrc7Delay.setToolTipText("PWM3 low-to-high transition will cause a rising event after rising event phase delay");
        fallingModeSrc7Delay.setBorder(null);
        fallingModeSrc7Delay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fallingModeSrc7DelayActionPerformed(evt);
            }
        });

        // The falling layout follows the rising one with its own gaps. The first input source sits
        // in a separate sequential group whose trailing container gap prefers 345 pixels and may
        // grow without limit.
        GroupLayout FallingEventsLayout = new GroupLayout(FallingEvents);
        FallingEvents.setLayout(FallingEventsLayout);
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
                        .addGap(0, 0, Short.MAX_VALUE))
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
                                            .addComponent(deadbandFallingEventCount, -2, 50, -2)
                                            .addComponent(blankingFallingEventCount, -2, 50, -2)
                                            .addComponent(phaseDelayFallingEventCount, -2, 50, -2)))
                                    .addGroup(FallingEventsLayout.createSequentialGroup()
                                        .addGap(29, 29, 29)
                                        .addComponent(jLabel15)))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel34)
                                    .addComponent(jLabel29)
                                    .addComponent(jLabel28)))
                            .addComponent(fallingInputSrc7))
                        .addGap(38, 38, 38)
                        .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(FallingEventsLayout.createSequentialGroup()
                                .addComponent(fallingModeSrc7Delay)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addGroup(FallingEventsLayout.createSequentialGroup()
                                .addGap(11, 11, 11)
                                .addComponent(jLabel16)
                                .addContainerGap(-1, Short.MAX_VALUE))
                            .addGroup(FallingEventsLayout.createSequentialGroup()
                                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(fallingModeSrc5Delay, -1, -1, Short.MAX_VALUE)
                                    .addComponent(fallingModeSrc4Delay, -1, 171, Short.MAX_VALUE)
                                    .addComponent(fallingModeSrc3Delay, -1, -1, Short.MAX_VALUE)
                                    .addComponent(fallingModeSrc2Delay, -1, -1, Short.MAX_VALUE)
                                    .addComponent(fallingModeSrc1Delay, -1, -1, Short.MAX_VALUE)
                                    .addGroup(FallingEventsLayout.createSequentialGroup()
                                        .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addGroup(FallingEventsLayout.createSequentialGroup()
                                                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                    .addComponent(jLabel41)
                                                    .addComponent(jLabel42)
                                                    .addComponent(jLabel43))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                    .addComponent(fallingTimeDB, -2, 101, -2)
                                                    .addComponent(fallingTimeBlanking, -2, 99, -2)
                                                    .addComponent(fallingTimePD, -2, 99, -2)))
                                            .addComponent(fallingModeSrc6Delay))
                                        .addGap(0, 16, Short.MAX_VALUE)))
                                .addContainerGap())))))
            .addGroup(FallingEventsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(fallingInputSrc1)
                .addContainerGap(345, Short.MAX_VALUE))
        );
        // Vertical order matches the rising tab: the timing row, three count rows, the headings,
        // then seven source rows separated by 10-pixel gaps.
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
                    .addComponent(deadbandFallingEventCount, -2, -1, -2)
                    .addComponent(jLabel28)
                    .addComponent(jLabel41, -2, 20, -2)
                    .addComponent(fallingTimeDB))
                .addGap(10, 10, 10)
                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel30)
                    .addComponent(jLabel46)
                    .addComponent(blankingFallingEventCount, -2, -1, -2)
                    .addComponent(jLabel29)
                    .addComponent(jLabel42, -2, 20, -2)
                    .addComponent(fallingTimeBlanking))
                .addGap(10, 10, 10)
                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel33)
                    .addComponent(jLabel47)
                    .addComponent(phaseDelayFallingEventCount, -2, -1, -2)
                    .addComponent(jLabel34)
                    .addComponent(jLabel43, -2, 20, -2)
                    .addComponent(fallingTimePD))
                .addGap(10, 10, 10)
                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel15)
                    .addComponent(jLabel16))
                .addGap(10, 10, 10)
                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fallingInputSrc1)
                    .addComponent(fallingModeSrc1Delay))
                .addGap(10, 10, 10)
                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fallingInputSrc2)
                    .addComponent(fallingModeSrc2Delay))
                .addGap(10, 10, 10)
                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fallingInputSrc3)
                    .addComponent(fallingModeSrc3Delay))
                .addGap(10, 10, 10)
                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fallingInputSrc4)
                    .addComponent(fallingModeSrc4Delay))
                .addGap(10, 10, 10)
                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fallingInputSrc5)
                    .addComponent(fallingModeSrc5Delay))
                .addGap(10, 10, 10)
                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fallingInputSrc6)
                    .addComponent(fallingModeSrc6Delay))
                .addGap(10, 10, 10)
                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fallingInputSrc7)
                    .addComponent(fallingModeSrc7Delay))
                .addContainerGap())
        );

        jTabbedPane1.addTab("Falling Events", FallingEvents);

        // Auto-restart and the five shutdown-source checkboxes below each send their alias as
        // "enabled" or "disabled". Of these, only the /COGFLT box also changes other widgets.
        enableAutoRestart.setText("Enable Auto-Restart");
        enableAutoRestart.setToolTipText("Auto-restart is enabled");
        enableAutoRestart.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        enableAutoRestart.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableAutoRestartActionPerformed(evt);
            }
        });

        jLabel9.setText("COGOUT0 Pin Auto-Shutdown State:");

        // The prototype value "inactive state" lets the combo size itself from that text instead
        // of measuring every entry. The preferred size is cleared so that size is computed rather
        // than fixed.
        boxASD0.setToolTipText("COGxOUT0 Auto-Shutdown Override Level Select");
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
        // COGOUT1's state combo is sized the same way, so both state combos get the same width.
        boxASD1.setPrototypeDisplayValue("inactive state");
        boxASD1.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                boxASD1ItemStateChanged(evt);
            }
        });

        // Checking this box disables input source 4 on both event tabs, and clearing it enables
        // them again. See enableASSrcCOGFLTActionPerformed.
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

        // The HLT shutdown sources are loaded before stopFire is raised, unlike the COGFLT and CMP
        // sources, with the same effect since setSelected sends nothing.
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

        // Auto-Shutdown tab layout: one left-aligned column of checkboxes and the two state rows,
        // with a trailing gap that prefers 101 pixels and can grow.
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
                        .addComponent(boxASD0, -2, -1, -2))
                    .addGroup(AutoShutdownLayout.createSequentialGroup()
                        .addComponent(jLabel10)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(boxASD1, -2, -1, -2))
                    .addComponent(enableASSrcCOGFLT)
                    .addComponent(enableASSrcCMP1)
                    .addComponent(enableASSrcCMP2)
                    .addComponent(enableASSrcHLT1)
                    .addComponent(enableASSrcHLT2))
                .addContainerGap(101, Short.MAX_VALUE))
        );
        // Rows are stacked with 10-pixel gaps. The COGOUT0 state label is moved 3 pixels down and
        // held 16 pixels tall to line up with its combo. The COGOUT1 row uses baseline alignment
        // instead.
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
                    .addComponent(boxASD0, -2, -1, -2)
                    .addGroup(AutoShutdownLayout.createSequentialGroup()
                        .addGap(3, 3, 3)
                        .addComponent(jLabel9, -2, 16, -2)))
                .addGap(10, 10, 10)
                .addGroup(AutoShutdownLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel10)
                    .addComponent(boxASD1, -2, -1, -2))
                .addContainerGap(132, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("Auto-Shutdown", AutoShutdown);

        // The uncertainty caption and value sit beside the clock source, outside the tabs, so they
        // stay visible whichever tab is open.
        jLabel24.setText("Maximum Cumulative Uncertainty:");

        // Alignment 2 is SwingConstants.LEFT. The text is filled by setUncertainty.
        dbUncertainty.setHorizontalAlignment(2);
        dbUncertainty.setToolTipText("Dead-band uncertainty");

        // Settings panel layout: the enable checkbox and mode combo on the top row, the clock
        // source and uncertainty on the second, and the tabbed pane beneath them across the full
        // width.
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
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(settingsLayout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addComponent(enableCOG)
                                .addGap(82, 82, 82)
                                .addComponent(jLabel2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(boxCogMode, -2, -1, -2))
                            .addGroup(settingsLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jLabel1)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(boxClkSrc, -2, -1, -2)
                                .addGap(48, 48, 48)
                                .addComponent(jLabel24)
                                .addGap(3, 3, 3)
                                .addComponent(dbUncertainty, -2, 124, -2)))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Vertically, the uncertainty value stretches to fill the second row's height, and the
        // tabbed pane keeps its preferred height below.
        settingsLayout.setVerticalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(enableCOG, -2, 20, -2)
                    .addComponent(jLabel2)
                    .addComponent(boxCogMode, -2, -1, -2))
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(dbUncertainty, -1, -1, Short.MAX_VALUE))
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addGap(18, 18, 18)
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                            .addComponent(jLabel24)
                            .addComponent(boxClkSrc, -2, -1, -2)
                            .addComponent(jLabel1))
                        .addGap(10, 10, 10)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTabbedPane1, -2, -1, -2)
                .addContainerGap())
        );

        // The outer layout is installed on the container returned by getIt(). The settings panel
        // stretches horizontally. Vertically it keeps its preferred height, and a trailing gap
        // takes up any spare space.
        GroupLayout layout = new GroupLayout(getIt());
        getIt().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(settings, -1, -1, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(settings, -2, -1, -2)
                .addGap(0, 0, Short.MAX_VALUE))
        );
    }

    /**
     * Sends "GEN" as "enabled" or "disabled", from the checkbox state after the click.
     */
    private void enableCOGActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "GEN", enableCOG.isSelected() ? "enabled" : "disabled");
    }

    /**
     * Only SELECTED events are forwarded, so a change of choice sends the new clock source once
     * and not again for the deselected item.
     */
    private void boxClkSrcItemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting", "GCS", boxClkSrc.getSelectedItem().toString());
        }
    }

    /**
     * Every item event is forwarded, so one change of choice usually calls fireViewerEvent twice,
     * once for the deselect and once for the select. Both calls send the current selection's text.
     */
    private void boxCogModeItemStateChanged(ItemEvent evt) {
        fireViewerEvent("setting", "GMD", boxCogMode.getSelectedItem().toString());
    }

    private void enableASSrcHLT1ActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "GASDSHLT1", enableASSrcHLT1.isSelected() ? "enabled" : "disabled");
    }

    private void enableASSrcCMP2ActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "GASDSC2", enableASSrcCMP2.isSelected() ? "enabled" : "disabled");
    }

    private void enableASSrcCMP1ActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "GASDSC1", enableASSrcCMP1.isSelected() ? "enabled" : "disabled");
    }

    /**
     * Besides sending "GASDSFLT", this handler disables input source 4 on both event tabs while
     * /COGFLT is a shutdown source and enables them again when it is not. The checked state of
     * those checkboxes and their phase-delay boxes is left unchanged.
     */
    private void enableASSrcCOGFLTActionPerformed(ActionEvent evt) {
        boolean enable = enableASSrcCOGFLT.isSelected();
        if (enable) {
            risingInputSrc4.setEnabled(false);
            fallingInputSrc4.setEnabled(false);
        } else {
            risingInputSrc4.setEnabled(true);
            fallingInputSrc4.setEnabled(true);
        }
        fireViewerEvent("setting", "GASDSFLT", enableASSrcCOGFLT.isSelected() ? "enabled" : "disabled");
    }

    /**
     * Like the mode combo, both state combos send on every item event, usually twice per change,
     * each time with the current selection.
     */
    private void boxASD1ItemStateChanged(ItemEvent evt) {
        fireViewerEvent("setting", "GASD1L", boxASD1.getSelectedItem().toString());
    }

    private void boxASD0ItemStateChanged(ItemEvent evt) {
        fireViewerEvent("setting", "GASD0L", boxASD0.getSelectedItem().toString());
    }

    /**
     * Sends "GARSEN". displayCurrentInitializerSettings checks this option for the same "enabled"
     * literal.
     */
    private void enableAutoRestartActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "GARSEN", enableAutoRestart.isSelected() ? "enabled" : "disabled");
    }

    /**
     * Mode handlers send "after falling event phase delay" or "immediate". On load, any text other
     * than the first leaves the box cleared.
     */
    private void fallingModeSrc7DelayActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "GFMHLT2", fallingModeSrc7Delay.isSelected() ? "after falling event phase delay" : "immediate");        
    }

    /**
     * Input-source handlers first make the paired phase-delay checkbox usable or not, then send
     * the use alias. The phase-delay checkbox keeps its own checked state.
     */
    private void fallingInputSrc7ActionPerformed(ActionEvent evt) {
        boolean enable = fallingInputSrc7.isSelected();
        fallingModeSrc7Delay.setEnabled(enable);
        fireViewerEvent("setting", "GFIHLT2", enable ? "enabled" : "disabled");
    }

    private void fallingModeSrc6DelayActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "GFMHLT1", fallingModeSrc6Delay.isSelected() ? "after falling event phase delay" : "immediate");
    }

    private void fallingModeSrc5DelayActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "GFMT2M", fallingModeSrc5Delay.isSelected() ? "after falling event phase delay" : "immediate");
    }

    private void fallingModeSrc4DelayActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "GFMFLT", fallingModeSrc4Delay.isSelected() ? "after falling event phase delay" : "immediate");
    }

    private void fallingModeSrc3DelayActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "GFMCCP1", fallingModeSrc3Delay.isSelected() ? "after falling event phase delay" : "immediate");
    }

    private void fallingModeSrc2DelayActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "GFMC2", fallingModeSrc2Delay.isSelected() ? "after falling event phase delay" : "immediate");
    }

    private void fallingModeSrc1DelayActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "GFMC1", fallingModeSrc1Delay.isSelected() ? "after falling event phase delay" : "immediate");
    }

    /**
     * Enter in a count field runs that field's verifier directly, and the boolean it returns is
     * ignored here. On invalid text the verifier has already reset the field to "0".
     */
    private void phaseDelayFallingEventCountActionPerformed(ActionEvent evt) {
        phaseDelayFallingEventCount.getInputVerifier ().verify(phaseDelayFallingEventCount);
    }

    private void blankingFallingEventCountActionPerformed(ActionEvent evt) {
        blankingFallingEventCount.getInputVerifier ().verify(blankingFallingEventCount);
    }

    private void deadbandFallingEventCountActionPerformed(ActionEvent evt) {
        deadbandFallingEventCount.getInputVerifier ().verify(deadbandFallingEventCount);
    }

    /**
     * The two falling timing-source buttons share "GFDBTS" and differ only in the value they send.
     * "cog_clk" is the literal displayCurrentInitializerSettings checks for.
     */
    private void fdbsClkSrcActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "GFDBTS", "cog_clk");
    }

    private void fdbsDelayChainActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "GFDBTS", "delay chain");
    }

    private void fallingInputSrc6ActionPerformed(ActionEvent evt) {
        boolean enable = fallingInputSrc6.isSelected();
        fallingModeSrc6Delay.setEnabled(enable);
        fireViewerEvent("setting", "GFIHLT1", enable ? "enabled" : "disabled");
    }

    private void fallingInputSrc5ActionPerformed(ActionEvent evt) {
        boolean enable = fallingInputSrc5.isSelected();
        fallingModeSrc5Delay.setEnabled(enable);
        fireViewerEvent("setting", "GFIT2M", enable ? "enabled" : "disabled");
    }

    private void fallingInputSrc4ActionPerformed(ActionEvent evt) {
        boolean enable = fallingInputSrc4.isSelected();
        fallingModeSrc4Delay.setEnabled(enable);
        fireViewerEvent("setting", "GFIFLT", enable ? "enabled" : "disabled");
    }

    private void fallingInputSrc3ActionPerformed(ActionEvent evt) {
        boolean enable = fallingInputSrc3.isSelected();
        fallingModeSrc3Delay.setEnabled(enable);
        fireViewerEvent("setting", "GFICCP1", enable ? "enabled" : "disabled");
    }

    private void fallingInputSrc2ActionPerformed(ActionEvent evt) {
        boolean enable = fallingInputSrc2.isSelected();
        fallingModeSrc2Delay.setEnabled(enable);
        fireViewerEvent("setting", "GFIC2", enable ? "enabled" : "disabled");
    }

    private void fallingInputSrc1ActionPerformed(ActionEvent evt) {
        boolean enable = fallingInputSrc1.isSelected();
        fallingModeSrc1Delay.setEnabled(enable);
        fireViewerEvent("setting", "GFIC1", enable ? "enabled" : "disabled");
    }

    /**
     * Sends "GRIHLT2", the same alias whose null value hides the seventh rising source on load.
     */
    private void risingInputSrc7ActionPerformed(ActionEvent evt) {
        boolean enable = risingInputSrc7.isSelected();
        risingModeSrc7Delay.setEnabled(enable);
        fireViewerEvent("setting", "GRIHLT2", enable ? "enabled" : "disabled");
    }

    private void risingModeSrc6DelayActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "GRMHLT1", risingModeSrc6Delay.isSelected() ? "after rising event phase delay" : "immediate");
    }

    /**
     * Source 6 is sent as "GR1HLT1", the spelling also read in displayCurrentInitializerSettings.
     */
    private void risingInputSrc6ActionPerformed(ActionEvent evt) {
        boolean enable = risingInputSrc6.isSelected();
        risingModeSrc6Delay.setEnabled(enable);
        fireViewerEvent("setting", "GR1HLT1", enable ? "enabled" : "disabled");
    }

    private void risingModeSrc5DelayActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "GRTM2M", risingModeSrc5Delay.isSelected() ? "after rising event phase delay" : "immediate");
    }

    private void risingModeSrc4DelayActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "GRMFLT", risingModeSrc4Delay.isSelected() ? "after rising event phase delay" : "immediate");
    }

    private void risingModeSrc3DelayActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "GRMCCP1", risingModeSrc3Delay.isSelected() ? "after rising event phase delay" : "immediate");
    }

    private void risingModeSrc2DelayActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "GRMC2", risingModeSrc2Delay.isSelected() ? "after rising event phase delay" : "immediate");
    }

    private void risingModeSrc1DelayActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "GRMC1", risingModeSrc1Delay.isSelected() ? "after rising event phase delay" : "immediate");
    }

    /**
     * The three rising count fields attach Enter to their verifiers the same way as the falling
     * ones.
     */
    private void phaseDelayRisingEventCountActionPerformed(ActionEvent evt) {
        phaseDelayRisingEventCount.getInputVerifier ().verify(phaseDelayRisingEventCount);
    }

    private void blankingRisingEventCountActionPerformed(ActionEvent evt) {
        blankingRisingEventCount.getInputVerifier ().verify(blankingRisingEventCount);
    }

    private void deadbandRisingEventCountActionPerformed(ActionEvent evt) {
        deadbandRisingEventCount.getInputVerifier ().verify(deadbandRisingEventCount);
    }

    /**
     * The rising timing-source buttons send "cog_clk" or "delay chain" under "GRDBTS", mirroring
     * the falling pair.
     */
    private void rdbsClkSrcActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "GRDBTS", "cog_clk");
    }

    private void rdbsDelayChainActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "GRDBTS", "delay chain");
    }

    private void risingInputSrc5ActionPerformed(ActionEvent evt) {
        boolean enable = risingInputSrc5.isSelected();
        risingModeSrc5Delay.setEnabled(enable);
        fireViewerEvent("setting", "GRIT2M", enable ? "enabled" : "disabled");
    }

    /**
     * Source 3 is sent as "CRICCP1", matching the alias read on load.
     */
    private void risingInputSrc3ActionPerformed(ActionEvent evt) {
        boolean enable = risingInputSrc3.isSelected();
        risingModeSrc3Delay.setEnabled(enable);
        fireViewerEvent("setting", "CRICCP1", enable ? "enabled" : "disabled");
    }

    private void risingInputSrc4ActionPerformed(ActionEvent evt) {
        boolean enable = risingInputSrc4.isSelected();
        risingModeSrc4Delay.setEnabled(enable);
        fireViewerEvent("setting", "GRIFLT", enable ? "enabled" : "disabled");
    }

    private void risingInputSrc2ActionPerformed(ActionEvent evt) {
        boolean enable = risingInputSrc2.isSelected();
        risingModeSrc2Delay.setEnabled(enable);
        fireViewerEvent("setting", "GRIC2", enable ? "enabled" : "disabled");
    }

    private void risingInputSrc1ActionPerformed(ActionEvent evt) {
        boolean enable = risingInputSrc1.isSelected();
        risingModeSrc1Delay.setEnabled(enable);
        fireViewerEvent("setting", "GRIC1", enable ? "enabled" : "disabled");
    }

    /**
     * "GOE1" and "GOE0" are sent from user clicks. Loading an initializer does not read them, so
     * the public enableCOGOUT0 and enableCOGOUT1 methods set these boxes from code.
     */
    private void enableCOGOUT1ActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "GOE1", enableCOGOUT1.isSelected() ? "enabled" : "disabled");
    }

    private void enableCOGOUT0ActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "GOE0", enableCOGOUT0.isSelected() ? "enabled" : "disabled");
    }

    /**
     * Polarity buttons send fixed strings. On load, "inverted polarity" selects the inverted
     * button and anything else selects the not-inverted one.
     */
    private void polarity1NotInvertedActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "GPOL1", "normal polarity");
    }

    private void polarity1InvertedActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "GPOL1", "inverted polarity");
    }

    private void polarity0NotInvertedActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "GPOL0", "normal polarity");
    }

    private void polarity0InvertedActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "GPOL0", "inverted polarity");
    }

    /**
     * Sends "GASDSHLT2", matching the alias read before stopFire in
     * displayCurrentInitializerSettings.
     */
    private void enableASSrcHLT2ActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "GASDSHLT2", enableASSrcHLT2.isSelected() ? "enabled" : "disabled");
    }

    /**
     * Sends "GRMHLT2". On load a null value for this alias leaves the checkbox's checked state
     * untouched.
     */
    private void risingModeSrc7DelayActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "GRMHLT2", risingModeSrc7Delay.isSelected() ? "after rising event phase delay" : "immediate");
    }

    // Variables declaration
    private JPanel AutoShutdown;
    private JPanel FallingEvents;
    private JPanel RisingEvents;
    /**
     * The six count fields hold decimal text. Their InputVerifiers are installed in the
     * constructor and also run on Enter.
     */
    private JTextField blankingFallingEventCount;
    private JTextField blankingRisingEventCount;
    private WideComboBox boxASD0;
    private WideComboBox boxASD1;
    /**
     * Declared with the raw JComboBox type, while the three other combos are WideComboBox
     * instances.
     */
    private JComboBox boxClkSrc;
    private WideComboBox boxCogMode;
    /**
     * Read-only label filled by setUncertainty from the "dbu" additional setting.
     */
    private JLabel dbUncertainty;
    private JTextField deadbandFallingEventCount;
    private JTextField deadbandRisingEventCount;
    private JCheckBox enableASSrcCMP1;
    private JCheckBox enableASSrcCMP2;
    private JCheckBox enableASSrcCOGFLT;
    private JCheckBox enableASSrcHLT1;
    private JCheckBox enableASSrcHLT2;
    private JCheckBox enableAutoRestart;
    private JCheckBox enableCOG;
    private JCheckBox enableCOGOUT0;
    private JCheckBox enableCOGOUT1;
    private JCheckBox fallingInputSrc1;
    private JCheckBox fallingInputSrc2;
    private JCheckBox fallingInputSrc3;
    private JCheckBox fallingInputSrc4;
    private JCheckBox fallingInputSrc5;
    private JCheckBox fallingInputSrc6;
    private JCheckBox fallingInputSrc7;
    private JCheckBox fallingModeSrc1Delay;
    private JCheckBox fallingModeSrc2Delay;
    private JCheckBox fallingModeSrc3Delay;
    private JCheckBox fallingModeSrc4Delay;
    private JCheckBox fallingModeSrc5Delay;
    private JCheckBox fallingModeSrc6Delay;
    private JCheckBox fallingModeSrc7Delay;
    /**
     * The six time labels are display-only and are filled by the setters from additional settings.
     */
    private JLabel fallingTimeBlanking;
    private JLabel fallingTimeDB;
    private JLabel fallingTimePD;
    private ButtonGroup fdbSelect;
    private JRadioButton fdbsClkSrc;
    private JRadioButton fdbsDelayChain;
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
    private JTabbedPane jTabbedPane1;
    private ButtonGroup outputAPolarity;
    private ButtonGroup outputAStaticData;
    private ButtonGroup outputASteering;
    private ButtonGroup outputBPolarity;
    private ButtonGroup outputBStaticData;
    private ButtonGroup outputBSteering;
    private ButtonGroup outputCPolarity;
    private ButtonGroup outputCStaticData;
    private ButtonGroup outputCSteering;
    private ButtonGroup outputDPolarity;
    private ButtonGroup outputDStaticData;
    private ButtonGroup outputDSteering;
    private JPanel outputs;
    private JTextField phaseDelayFallingEventCount;
    private JTextField phaseDelayRisingEventCount;
    private JRadioButton polarity0Inverted;
    private JRadioButton polarity0NotInverted;
    private JRadioButton polarity1Inverted;
    private JRadioButton polarity1NotInverted;
    private ButtonGroup rdbSelect;
    private JRadioButton rdbsClkSrc;
    private JRadioButton rdbsDelayChain;
    private JCheckBox risingInputSrc1;
    private JCheckBox risingInputSrc2;
    private JCheckBox risingInputSrc3;
    private JCheckBox risingInputSrc4;
    private JCheckBox risingInputSrc5;
    private JCheckBox risingInputSrc6;
    private JCheckBox risingInputSrc7;
    private JCheckBox risingModeSrc1Delay;
    private JCheckBox risingModeSrc2Delay;
    private JCheckBox risingModeSrc3Delay;
    private JCheckBox risingModeSrc4Delay;
    private JCheckBox risingModeSrc5Delay;
    private JCheckBox risingModeSrc6Delay;
    private JCheckBox risingModeSrc7Delay;
    private JLabel risingTimeBlanking;
    private JLabel risingTimeDB;
    private JLabel risingTimePD;
    private JPanel settings;
}
