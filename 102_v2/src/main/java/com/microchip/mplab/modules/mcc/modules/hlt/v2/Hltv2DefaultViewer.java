/*
 * Builds and drives a Swing settings panel for a timer: clock prescaler and postscaler, a reload
 * match value, a timer period, an external reset signal, and an interrupt with a callback rate.
 * Each user edit is reported upward through the inherited fireViewerEvent as a category, a key and
 * a value. Outside code pushes state back in through displayCurrentInitializerSettings and the
 * public setters. The three text fields are checked by InputVerifiers that run on focus loss or on
 * Enter; they rewrite the text into a normal form, keep the last accepted value in lastReloadValue
 * or lastPeriod, and fall back to it on bad input. The constructor must call initComponents before
 * any field is touched, since every widget is created there.
 */
package com.microchip.mplab.modules.mcc.modules.hlt.v2;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.models.SettingComboBoxModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import static javax.swing.GroupLayout.DEFAULT_SIZE;
import static javax.swing.GroupLayout.PREFERRED_SIZE;

/**
 * Relies on inherited ModeContainer members: fireViewerEvent to publish edits, relayout,
 * setInitializers and setSelectedInitializer to track the active initializer, getIt as the
 * container that holds the layout, and cleanUp for teardown.
 */
public class Hltv2DefaultViewer extends ModeContainer {

  /**
   * Sentinel that checkNewTimerPeriod returns when the period text has no recognised unit or does
   * not parse; that method compares against it with != to decide whether to parse at all.
   */
  public static final int TIMER_ERROR = -1;

  Color unpressed;
  /**
   * Last committed reload value as an int in 0..255; the reload verifier compares against it so
   * that reloadChanged fires only on a real change, and getReloadValue falls back to it when the
   * text does not parse.
   */
  public int lastReloadValue;
  /**
   * Last period string the period verifier accepted, such as "2.5us"; restored into the field
   * whenever new period text is rejected.
   */
  public String lastPeriod;
  /**
   * Key sent with the "setting" event when the interrupt checkbox is toggled; its value is
   * "enabled" or "disabled".
   */
  public static final String INTERRUPT_CHANGED = "interrupt";
  /**
   * Bounds that getReloadValue clamps to; they agree with the fixed "0x00 ≤" and "≤ 0xFF" labels
   * beside the reload field.
   */
  public static final int MIN_RELOAD_VALUE = 0;
  public static final int MAX_RELOAD_VALUE = 255;

  private JComboBox PostscalerBox;
  private JComboBox PrescalerBox;
  private JPanel clockSourcePanel;
  private JComboBox extSource;
  private JCheckBox fallingEventReset;
  private JComboBox fallingSensitivity;
  private JCheckBox interruptEnable;
  private JLabel jLabel1;
  private JLabel jLabel10;
  private JLabel jLabel13;
  private JLabel jLabel2;
  private JLabel jLabel3;
  private JLabel jLabel4;
  private JLabel jLabel5;
  private JLabel jLabel6;
  private JLabel jLabel7;
  private JLabel jLabel8;
  private JLabel jLabel9;
  private JPanel jPanel1;
  private JPanel jPanel3;
  private JLabel maxTimerPeriod;
  private JLabel minTimerPeriod;
  private JTextField reloadPeriod;
  private JTextField reloadValueRegister;
  private JCheckBox risingEventReset;
  private JComboBox risingSensitivity;
  private JPanel settings;
  private JCheckBox startTimer;
  private JTextField tickerFactor;
  private JLabel tickerPeriod;

  /** Creates new form Hltv2DefaultViewer */
  public Hltv2DefaultViewer (List<Initializer> initList,
                             Setting prescaler,
                             Setting postscaler,
                             boolean interruptState,
                             String  reloadDefault,        //this is a 8-bit number as a string
                             String  periodDefault,        //this string must end in ms,us,ns,s
                             Setting resetSource,
                             Setting risingSens,
                             Setting fallingSens) {
     
     // Every widget field is null until initComponents runs, so this call has to come before the
     // verifiers, models and visibility changes below.
     initComponents();
     super.relayout();

     // Hands the initializer list to the base class; displayCurrentInitializerSettings later
     // selects one of them by index.
     super.setInitializers(initList);

     // set background to the theme's default colors
     Color color = (Color)UIManager.getDefaults().get("PCG.backgroundColor");
     // The inner settings panel and the viewer get the same theme color so the bordered panel
     // blends with its surroundings.
     settings.setBackground(color);
     setBackground(color);


     // reloadDefault is parsed as plain decimal here, so a "0x" string would throw
     // NumberFormatException; the period default loses its spaces so it matches the compact form
     // the period verifier stores.
     lastReloadValue = Integer.parseInt(reloadDefault);
     lastPeriod = periodDefault.replaceAll(" ","");

     // Always returns true, so focus may always leave the field: getReloadValue has already
     // replaced bad or out-of-range text with a valid value. Example: with lastReloadValue 16,
     // typing "20" gives 20, the field shows "0x14", reloadChanged fires with "20" and
     // lastReloadValue becomes 20; retyping "0x14" then fires nothing.
     reloadValueRegister.setInputVerifier(new InputVerifier(){
        public boolean verify(JComponent jc) {
          JTextField tf = (JTextField) jc;
          
          int value = getReloadValue(tf.getText());
          if (value != lastReloadValue) {
            fireViewerEvent("action","reloadChanged",Integer.toString(value));
            lastReloadValue=value;
          }
          return true;
        }
      });

     // Accepts a number followed by ns, us, ms or s, rewrites it into a compact form, fires
     // periodChanged and records it in lastPeriod. Rejected text is replaced by lastPeriod and
     // false is returned, which in Swing keeps focus in the field.
     reloadPeriod.setInputVerifier(new InputVerifier() {
        public boolean verify(JComponent jc) {
         String desiredPeriod = reloadPeriod.getText();
         double value=0;
         try {

           // The longer suffixes are tested before plain "s" because each of them also contains an
           // "s"; with the order reversed, "10ms" would fall into the seconds branch and fail to
           // parse as "10m".
           if (desiredPeriod.contains("ns")) {
             value = Double.parseDouble(desiredPeriod.replaceAll("ns","")
                                                     .replaceAll(" ",""));
             // Double.toString fixes the number format, so "2.50 us" becomes "2.5us" and "100 ms"
             // becomes "100.0ms"; the text sent on and stored always carries a decimal point and
             // no spaces.
             desiredPeriod = Double.toString(value)+"ns";
           } else if (desiredPeriod.contains("us")) {
             value = Double.parseDouble(desiredPeriod.replaceAll("us","")
                                                     .replaceAll(" ",""));
             desiredPeriod = Double.toString(value)+"us";
           } else if (desiredPeriod.contains("ms")) {
             value = Double.parseDouble(desiredPeriod.replaceAll("ms","")
                                                     .replaceAll(" ",""));
             desiredPeriod = Double.toString(value)+"ms";
           } else if (desiredPeriod.contains("s")) {
             value = Double.parseDouble(desiredPeriod.replaceAll("s","")
                                                     .replaceAll(" ",""));
             desiredPeriod = Double.toString(value)+"s";
           } else {
             // No unit found (for example "100"): the previous period is shown again and no event
             // fires.
             setPeriodValue(lastPeriod);
             return false;
           }

         } catch (NumberFormatException nfe) {
           // Text with a unit but a bad number, such as "abcms", lands here; both the period field
           // and the reload field are rewritten from the last accepted values, the reload one as
           // "0x" plus two hex digits.
           setPeriodValue(lastPeriod);
           setReloadValue("0x"+String.format("%02X",lastReloadValue).toUpperCase(Locale.ENGLISH));
           return false;
         }

         // Reached only after a successful parse, and the event is fired before lastPeriod
         // changes.
         fireViewerEvent("action","periodChanged",desiredPeriod);
         lastPeriod=desiredPeriod;
         return true;
        }
      });


     // Accepts an integer callback factor, clamps it to 0..65535, writes any clamped value back
     // into the field and fires tickerChanged with the int, not a string. Non-numeric text becomes
     // "0" and returns false without firing, so listeners keep their previous factor.
     tickerFactor.setInputVerifier(new InputVerifier(){
       public boolean verify(JComponent jc) {
         JTextField tf = (JTextField) jc;
         String stringVal = tf.getText();
         int ticker;
         
         try {
           ticker = Integer.parseInt(stringVal);
           // Example: "70000" is shown and sent as 65535, and "-3" is shown and sent as 0;
           // setTickerFactor also re-enables the field and its label.
           if (ticker < 0) {
             ticker = 0;
             stringVal = "0";
             setTickerFactor(stringVal);
           } else if (ticker > 65535) {
             ticker = 65535;
             stringVal = "65535";
             setTickerFactor(stringVal);
           } 
         } catch (NumberFormatException e) {
           ticker = 0;
           setTickerFactor("0");
           return false;
         }
         fireViewerEvent("setting", "tickerChanged", ticker);
         return true;
       }
     });

     // The three scaler and reset-source Settings are wrapped unconditionally, while the two edge
     // sensitivities below are optional.
     PrescalerBox.setModel      (new SettingComboBoxModel(prescaler));
     PostscalerBox.setModel     (new SettingComboBoxModel(postscaler));
     extSource.setModel         (new SettingComboBoxModel(resetSource));

     // A null sensitivity Setting hides both the combo box and its label, and
     // displayCurrentInitializerSettings then skips selecting a value for it.
     if (risingSens != null) {
       risingSensitivity.setModel (new SettingComboBoxModel(risingSens));
       risingSensitivity.setVisible(true);
       jLabel2.setVisible(true);
     } else {
       risingSensitivity.setVisible(false);
       jLabel2.setVisible(false);
     }

     if (fallingSens != null) {
       fallingSensitivity.setModel(new SettingComboBoxModel(fallingSens));
       fallingSensitivity.setVisible(true);
       jLabel8.setVisible(true);
     } else {
       fallingSensitivity.setVisible(false);
       jLabel8.setVisible(false);
     }

     // Label, factor field and ticker label follow the initial interrupt state. The period field
     // has not been filled yet at this point, so the ticker label shows only its prefix until
     // setTickerPeriod is called again.
     if(interruptState) {
        interruptEnable.setSelected(true);
        jLabel9.setEnabled(true);
        setTickerPeriod(getPeriodSettingString());
        tickerFactor.setEnabled(true);
        tickerPeriod.setEnabled(true);
     } else { //interrupt not enabled
        interruptEnable.setSelected(false);
        jLabel9.setEnabled(false);
        setTickerPeriod(null);
        tickerFactor.setEnabled(false);
        tickerPeriod.setEnabled(false);
     }

  } //Hltv2DefaultViewer(); constructor

  //populate view with the Initializers's values
  public void displayCurrentInitializerSettings(int selectedInitializerIndex,
                                                String prescaler,
                                                String postscaler,  
                                                String reloadVal,   
                                                String periodVal,   
                                                String minPeriod,   
                                                String maxPeriod,   
                                                String start,
                                                String resetSrc,
                                                String risingSens,
                                                String fallingSens,
                                                String risingReset,
                                                String fallingReset){


    // Selects the initializer in the base class first, then copies the given values into the
    // widgets.
    super.setSelectedInitializer(selectedInitializerIndex);

    // Stores periodVal exactly as given; unlike the constructor, spaces are not stripped here.
    lastPeriod=periodVal;
    // Items are selected by their display strings, so each value has to match an entry in the
    // matching SettingComboBoxModel.
    PrescalerBox.setSelectedItem(prescaler);
    PostscalerBox.setSelectedItem(postscaler);
    extSource.setSelectedItem(resetSrc);
    if (risingSens != null) {
      risingSensitivity.setSelectedItem(risingSens);
    }
    if (fallingSens != null) {
      fallingSensitivity.setSelectedItem(fallingSens);
    }

    // risingReset and fallingReset must be non-null because equals is called on them; start is
    // compared with "enabled".equals, so a null start just leaves the box unchecked.
    risingEventReset.setSelected(risingReset.equals("enabled"));
    fallingEventReset.setSelected(fallingReset.equals("enabled"));

    // getReloadValue parses reloadVal and also writes its normalized text into the field, which
    // setReloadValue then overwrites with reloadVal's own formatting. Setting lastReloadValue
    // first means the next verifier run compares against the value now displayed and fires no
    // spurious reloadChanged. Example: "0x0a" gives 10, the field first shows "0x0A", then "0x0a".
    lastReloadValue = getReloadValue(reloadVal);
    setReloadValue(reloadVal);
    setPeriodValue(periodVal);
    // The limits are shown decorated with "≤"; getMinPeriod and getMaxPeriod strip that decoration
    // again.
    setMinTimerPeriod(minPeriod);
    setMaxTimerPeriod(maxPeriod);

    if ("enabled".equals(start)) {
       startTimer.setSelected(true);
    } else {
       startTimer.setSelected(false);
    }

   } //displayCurrentInitializerSettings()






  //returns the text currently in the timer period textbox
  public String getPeriodSettingString () {
    // Returns the raw field text, which may not yet have passed the verifier.
    return reloadPeriod.getText();
  } //getPeriodSettingString


  //returns the text currently in the tickerFactor textbox
  public String getTickerFactor() {
    return tickerFactor.getText();
  } //getTickerFactor





  //process text entered in timerPeriod textbox, return value in seconds
  //returns TIMER_ERROR if format error
  private double checkNewTimerPeriod() {     
    // Converts the period text to seconds by choosing a multiplier from the unit suffix, removing
    // the suffix, whitespace and minus signs, and parsing what is left. Example: "250 us" gets
    // multiplier 0.000001, becomes "250", and returns 0.00025.
    String wantedPeriod = reloadPeriod.getText();
    double returnValue = 0;

    //get rid of ns/ms/us postfix
    double multiplier = 1;
    // Same longest-suffix-first order as the period verifier, so "ms" is not mistaken for "s";
    // replace removes every occurrence of the unit text.
    if (wantedPeriod.contains("ns")){
        wantedPeriod=wantedPeriod.replace("ns", "");
        multiplier = 0.000000001;
    } else if (wantedPeriod.contains("us")){
        multiplier = 0.000001;
        wantedPeriod=wantedPeriod.replace("us", "");
    } else if (wantedPeriod.contains("ms")){
        multiplier = 0.001;
        wantedPeriod=wantedPeriod.replace("ms", "");
    } else if (wantedPeriod.contains("s")){
        multiplier = 1;
        wantedPeriod=wantedPeriod.replace("s", "");
    } else {
        // No unit: returns TIMER_ERROR and skips parsing.
        returnValue = TIMER_ERROR;
    }

    if (returnValue != TIMER_ERROR) {
      //get rid of whitespace and minus signs
      wantedPeriod = wantedPeriod.replaceAll("\\s","");
      // Minus signs are dropped rather than rejected, so "-5ms" yields 0.005.
      wantedPeriod = wantedPeriod.replaceAll("-","");

      try {
        returnValue = Double.parseDouble(wantedPeriod);
        returnValue = returnValue * multiplier;
      } catch (NumberFormatException e) {
        // Leftover text that does not parse, such as "5x" from "5xs", gives TIMER_ERROR.
        returnValue = TIMER_ERROR;
      }
    }

    return returnValue;
  }  //checkNewTimerPeriod




  public void setMaxTimerPeriod(String toDisplay) {
      // Example: "16 ms" is shown as "≤ 16 ms", and getMaxPeriod turns it back into "16 ms".
      maxTimerPeriod.setText("\u2264 " + toDisplay);
  } //setMaxTimerPeriod


  public void setMinTimerPeriod(String toDisplay) {
      // Example: "1 us" is shown as "1 us ≤".
      minTimerPeriod.setText(toDisplay + " \u2264");
  } //setMinTimerPeriod


  public void setTimerPeriod(String toDisplay) {
      // Writes the same field as setPeriodValue; neither fires an event nor updates lastPeriod, so
      // the next verifier run decides whether the text counts as a change.
      reloadPeriod.setText(toDisplay); 
  } //setTimerPeriod


  public void setTickerPeriod(String toDisplay) {
      // This only ever enables the label, and only while the interrupt box is checked; disabling
      // it is left to interruptEnableActionPerformed. A null value shows just the prefix.
      if (interruptEnable.isSelected()) {
        tickerPeriod.setEnabled(true);
      }
      tickerPeriod.setText("x Timer Period = " + 
                        (toDisplay == null ? "" : toDisplay));
  } //setTickerPeriod


  public void setTickerFactor(String toDisplay) {
      // Re-enables the field and its label whenever a value is written, even if the interrupt box
      // is unchecked, as happens when the ticker verifier clamps a value.
      if (!tickerFactor.isEnabled()) {
         jLabel9.setEnabled(true);
         tickerFactor.setEnabled(true);
      }
      tickerFactor.setText(toDisplay);
  } //setTickerFactor


  //sets value in the text box and returns that string
  public String setReloadValue(String toDisplay) {
    // The "0x" check is case-sensitive and matches anywhere in the text. Text without it is parsed
    // as decimal, so it must be digits or parseInt throws NumberFormatException. Example: "26"
    // becomes "0x1A", while "5" becomes "0x5" with no zero padding, unlike getReloadValue.
    if (!toDisplay.contains("0x")) {  //entering an integer
        String temporary = Integer.toHexString(Integer.parseInt(toDisplay));
        toDisplay = "0x" + temporary.toUpperCase(Locale.ENGLISH);
    }
    reloadValueRegister.setText(toDisplay);
    return toDisplay;
  } //setReloadValue


  public void setPeriodValue(String toDisplay) {
      reloadPeriod.setText(toDisplay); 
  } //setPeriodValue


  public String getMinPeriod() {
     // Inverse of setMinTimerPeriod: removes the trailing " ≤" added there.
     return (minTimerPeriod.getText()).replaceAll(" \u2264","");
  } //getMinPeriod

  public String getMaxPeriod() {
     // Inverse of setMaxTimerPeriod: removes the leading "≤ " added there.
     return (maxTimerPeriod.getText()).replaceAll("\u2264 ","");
  } //getMaxPeriod




  public boolean getInterruptState() {
    return interruptEnable.isSelected();
  } //getInterruptState


  public String getPrescaler() {
     // Requires a selected item, since toString is called on it directly; a null selection would
     // throw NullPointerException.
     return PrescalerBox.getSelectedItem().toString();
  } //get Prescaler Factors



     //take the input from the box and change the register
     //to the integer value, then put it in box in 0xFF format.
     //also, return the chosen value
     public int getReloadValue(String s) {
         // Minus signs are removed before parsing, so "-5" reads as 5. A "0x" anywhere in the text
         // switches to base 16. Besides returning the value, this method rewrites the reload
         // field, so calling it changes the display. Examples: "0x1F" gives 31 and "0x1F", "300"
         // gives 255 and "0xFF", and "xyz" gives lastReloadValue.
         s = s.replaceAll("-","");
         int radix;
         if (s.contains("0x")) {
             s = s.replace("0x","");
             radix = 16;
         } else {
             radix = 10;
         }

         int temporary=0;
         try {
            temporary = Integer.parseInt(s,radix);
            if (temporary < 0) {
               temporary = MIN_RELOAD_VALUE;
            } else if (temporary > MAX_RELOAD_VALUE) {
               temporary = MAX_RELOAD_VALUE;
            }
            // %02X pads to two hex digits, so 5 is shown as "0x05".
            String retVal = "0x"+String.format("%02X",temporary).toUpperCase(Locale.ENGLISH);        
            reloadValueRegister.setText(retVal);
         } catch (NumberFormatException nfe) {
            // Unparsable text falls back to the last committed value and shows it again in the
            // same two-digit form.
            temporary = lastReloadValue;
            reloadValueRegister.setText("0x"+String.format("%02X",lastReloadValue).toUpperCase(Locale.ENGLISH));
         }
        return temporary;
     }



  protected void cleanUp() {
     // Runs the base class teardown, then detaches every child component from this container.
     super.cleanUp();
     removeAll();
  } //cleanUp



    /**
     * Creates every widget, wires each one's listener to a handler below, and builds nested
     * GroupLayouts: clock source, timer period and signal input panels inside settings, with the
     * interrupt row underneath.
     */
    private void initComponents() {

        jLabel13 = new JLabel();
        settings = new JPanel();
        clockSourcePanel = new JPanel();
        jLabel3 = new JLabel();
        PrescalerBox = new JComboBox<>();
        jLabel4 = new JLabel();
        PostscalerBox = new JComboBox<>();
        startTimer = new JCheckBox();
        jPanel1 = new JPanel();
        jLabel5 = new JLabel();
        jLabel1 = new JLabel();
        jLabel6 = new JLabel();
        minTimerPeriod = new JLabel();
        reloadPeriod = new JTextField();
        reloadValueRegister = new JTextField();
        jLabel7 = new JLabel();
        maxTimerPeriod = new JLabel();
        jPanel3 = new JPanel();
        jLabel10 = new JLabel();
        jLabel2 = new JLabel();
        jLabel8 = new JLabel();
        extSource = new JComboBox<>();
        risingSensitivity = new JComboBox<>();
        fallingSensitivity = new JComboBox<>();
        risingEventReset = new JCheckBox();
        fallingEventReset = new JCheckBox();
        interruptEnable = new JCheckBox();
        jLabel9 = new JLabel();
        tickerFactor = new JTextField();
        tickerPeriod = new JLabel();

        jLabel13.setText("jLabel13");

        // Matte border with no top edge and one pixel on the left, bottom and right.
        settings.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(0, 0, 0)));
        settings.setMaximumSize(new Dimension(370, 376));

        clockSourcePanel.setBorder(BorderFactory.createTitledBorder(null, "Clock Source"));
        clockSourcePanel.setToolTipText("");
        clockSourcePanel.setName("");

        jLabel3.setText("Prescaler:");

        PrescalerBox.setMaximumRowCount(20);
        PrescalerBox.setToolTipText("Prescaler factor derived from Fosc/4");
        PrescalerBox.setAutoscrolls(true);
        PrescalerBox.setPreferredSize(null);
        // The prototype value fixes the combo width to fit "1:256", whatever the model holds.
        PrescalerBox.setPrototypeDisplayValue("1:256");
        // Item events publish the HCKPS setting; the action listener is wired to a handler with an
        // empty body.
        PrescalerBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                PrescalerBoxItemStateChanged(evt);
            }
        });
        PrescalerBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PrescalerBoxActionPerformed(evt);
            }
        });

        jLabel4.setText("Postscaler:");

        PostscalerBox.setPrototypeDisplayValue("1:16");
        PostscalerBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                PostscalerBoxItemStateChanged(evt);
            }
        });

        // Two columns: the Prescaler and Postscaler labels, then their combo boxes at preferred
        // size, with stretchable space after them.
        GroupLayout clockSourcePanelLayout = new GroupLayout(clockSourcePanel);
        clockSourcePanel.setLayout(clockSourcePanelLayout);
        clockSourcePanelLayout.setHorizontalGroup(
                clockSourcePanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(clockSourcePanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(clockSourcePanelLayout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(jLabel4)
                                        .addComponent(jLabel3))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(clockSourcePanelLayout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(PrescalerBox, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                                        .addComponent(PostscalerBox, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE))
                                .addContainerGap(8, Short.MAX_VALUE))
        );
        clockSourcePanelLayout.setVerticalGroup(
                clockSourcePanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(clockSourcePanelLayout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(clockSourcePanelLayout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(jLabel3)
                                        .addComponent(PrescalerBox, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE))
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addGroup(clockSourcePanelLayout.createParallelGroup(Alignment.CENTER)
                                        .addComponent(PostscalerBox, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                                        .addComponent(jLabel4))
                                .addGap(10, 10, 10))
        );

        startTimer.setText("Enable Timer");
        startTimer.setToolTipText("Start Timer After Initialization");
        startTimer.setBorder(null);
        startTimer.setHorizontalAlignment(SwingConstants.TRAILING);
        // Toggling publishes timerstart as "enabled" or "disabled".
        startTimer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                startTimerActionPerformed(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Timer Period"));

        jLabel5.setText("PR Match Value:");

        jLabel1.setText("Timer Period:");

        // Fixed bounds text around the reload field, matching MIN_RELOAD_VALUE and
        // MAX_RELOAD_VALUE.
        jLabel6.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel6.setText("0x00 \u2264");

        minTimerPeriod.setHorizontalAlignment(SwingConstants.RIGHT);

        reloadPeriod.setHorizontalAlignment(JTextField.CENTER);
        reloadPeriod.setToolTipText("Enter the timer reload period [ns, us, ms, s]");
        // Pressing Enter runs the period verifier at once, the same path as focus loss.
        reloadPeriod.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                reloadPeriodActionPerformed(evt);
            }
        });

        reloadValueRegister.setHorizontalAlignment(JTextField.CENTER);
        reloadValueRegister.setToolTipText("Enter the desired reload value as a hex number (ex. for 1 0x01) or as an integer");
        // Pressing Enter runs the reload verifier at once, the same path as focus loss.
        reloadValueRegister.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                reloadValueRegisterActionPerformed(evt);
            }
        });

        jLabel7.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel7.setText("\u2264 0xFF");

        maxTimerPeriod.setHorizontalAlignment(SwingConstants.LEFT);

        // Three columns: labels with the lower bounds, the two entry fields, then the upper
        // bounds. The min label is 67 px wide, the reload field 96 and the max label 85, and the
        // period field shares the reload field's column width.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(jPanel1Layout.createParallelGroup(Alignment.TRAILING, false)
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jLabel5)
                                                .addPreferredGap(ComponentPlacement.RELATED, DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(jLabel6))
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jLabel1)
                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                .addComponent(minTimerPeriod, PREFERRED_SIZE, 67, PREFERRED_SIZE)))
                                .addGap(3, 3, 3)
                                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING, false)
                                        .addComponent(reloadPeriod)
                                        .addComponent(reloadValueRegister, PREFERRED_SIZE, 96, PREFERRED_SIZE))
                                .addGap(6, 6, 6)
                                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(jLabel7)
                                        .addComponent(maxTimerPeriod, PREFERRED_SIZE, 85, PREFERRED_SIZE))
                                .addGap(10, 10, 10))
        );
        // The reload row aligns on text baselines; the period row centers the field between its
        // min and max labels.
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(jLabel5)
                                        .addComponent(reloadValueRegister, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                                        .addComponent(jLabel6)
                                        .addComponent(jLabel7))
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.CENTER)
                                                .addComponent(reloadPeriod, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                                                .addComponent(minTimerPeriod, DEFAULT_SIZE, DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(maxTimerPeriod, Alignment.TRAILING, DEFAULT_SIZE, DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jLabel1)
                                                .addPreferredGap(ComponentPlacement.RELATED, 6, PREFERRED_SIZE)))
                                .addGap(10, 10, 10))
        );

        // Signal input panel: external reset source, and rising and falling edge sensitivity each
        // with its event-reset checkbox.
        jPanel3.setBorder(BorderFactory.createTitledBorder("Signal Input"));

        jLabel10.setText("External Reset Source");

        jLabel2.setText("Rising Edge Sensitivity");

        jLabel8.setText("Falling Edge Sensitivity");

        extSource.setToolTipText("Select a Hardware Limit Timerx External Reset Source");
        // A selection change publishes HERS with the newly selected item.
        extSource.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                extSourceItemStateChanged(evt);
            }
        });

        risingSensitivity.setToolTipText("Hardware Limit Timerx Rising Edge Sensitivity");
        risingSensitivity.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                risingSensitivityItemStateChanged(evt);
            }
        });

        fallingSensitivity.setToolTipText("Hardware Limit Timerx Falling Edge Sensitivity");
        fallingSensitivity.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                fallingSensitivityItemStateChanged(evt);
            }
        });

        risingEventReset.setText("Enable Rising Event Reset");
        risingEventReset.setToolTipText("Hardware Limit Timerx Rising Event Reset Enable");
        // Toggling publishes HREREN as "enabled" or "disabled".
        risingEventReset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                risingEventResetActionPerformed(evt);
            }
        });

        fallingEventReset.setText("Enable Falling Event Reset");
        fallingEventReset.setToolTipText("Hardware Limit Timerx Falling Event Reset Enable");
        fallingEventReset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fallingEventResetActionPerformed(evt);
            }
        });

        // Labels in one column, combo boxes in the next, and the reset checkboxes in a third, with
        // stretchable space on the right.
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel3Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(jLabel8)
                                        .addComponent(jLabel10)
                                        .addComponent(jLabel2))
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(fallingSensitivity, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                                        .addGroup(jPanel3Layout.createSequentialGroup()
                                                .addGap(2, 2, 2)
                                                .addComponent(extSource, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE))
                                        .addGroup(Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                                                .addComponent(risingSensitivity, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                                                .addPreferredGap(ComponentPlacement.RELATED, 2, PREFERRED_SIZE)))
                                .addGap(19, 19, 19)
                                .addGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(risingEventReset)
                                        .addComponent(fallingEventReset))
                                .addContainerGap(148, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(jPanel3Layout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(jLabel10)
                                        .addComponent(extSource, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE))
                                .addGap(10, 10, 10)
                                .addGroup(jPanel3Layout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(jLabel2)
                                        .addComponent(risingEventReset)
                                        .addComponent(risingSensitivity, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE))
                                .addGap(10, 10, 10)
                                .addGroup(jPanel3Layout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(jLabel8)
                                        .addComponent(fallingSensitivity, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                                        .addComponent(fallingEventReset))
                        )
        );

        // Vertical order: the Enable Timer box, then the clock source and timer period panels side
        // by side, then the signal input panel.
        GroupLayout settingsLayout = new GroupLayout(settings);
        settings.setLayout(settingsLayout);
        settingsLayout.setHorizontalGroup(
                settingsLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(settingsLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(settingsLayout.createParallelGroup(Alignment.LEADING)
                                        .addGroup(settingsLayout.createSequentialGroup()
                                                .addComponent(clockSourcePanel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                                                .addGap(10, 10, 10)
                                                .addComponent(jPanel1, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE))
                                        .addComponent(startTimer)
                                        .addComponent(jPanel3, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE))
                                .addContainerGap(80, Short.MAX_VALUE))
        );
        settingsLayout.setVerticalGroup(
                settingsLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(settingsLayout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addComponent(startTimer)
                                .addGap(10, 10, 10)
                                .addGroup(settingsLayout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(jPanel1, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                                        .addComponent(clockSourcePanel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE))
                                .addGap(10, 10, 10)
                                .addComponent(jPanel3, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                                .addContainerGap(DEFAULT_SIZE, Short.MAX_VALUE))
        );

        interruptEnable.setText("Enable Timer Interrupt");
        interruptEnable.setActionCommand("Add Timer Interrupt");
        interruptEnable.setBorder(null);
        // Toggling updates the callback-rate widgets and publishes INTERRUPT_CHANGED.
        interruptEnable.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                interruptEnableActionPerformed(evt);
            }
        });

        jLabel9.setText("Callback Function Rate:");
        // Starts disabled; the constructor enables it when interruptState is true.
        jLabel9.setEnabled(false);
        jLabel9.setHorizontalTextPosition(SwingConstants.CENTER);

        tickerFactor.setColumns(1);
        tickerFactor.setHorizontalAlignment(JTextField.CENTER);
        tickerFactor.setToolTipText("Enter the number of interrupts the callback function will be called");
        // Pressing Enter runs the ticker verifier at once, the same path as focus loss.
        tickerFactor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tickerFactorActionPerformed(evt);
            }
        });

        tickerPeriod.setHorizontalAlignment(SwingConstants.LEFT);
        tickerPeriod.setText("x Timer Period = ");
        tickerPeriod.setToolTipText("This is the Callback function period");
        tickerPeriod.setEnabled(false);
        tickerPeriod.setHorizontalTextPosition(SwingConstants.LEADING);

        // Lays out the container returned by getIt(): the settings panel on top and, below it, a
        // row with the interrupt box, the rate label, the 59 px factor field and the stretchable
        // ticker period label.
        GroupLayout layout = new GroupLayout(getIt());
        getIt().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(interruptEnable)
                                .addGap(45, 45, 45)
                                .addComponent(jLabel9)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(tickerFactor, PREFERRED_SIZE, 59, PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(tickerPeriod, DEFAULT_SIZE, 241, Short.MAX_VALUE)
                                .addContainerGap())
                        .addComponent(settings, DEFAULT_SIZE, DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(settings, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                                .addGap(10, 10, 10)
                                .addGroup(layout.createParallelGroup(Alignment.CENTER)
                                        .addComponent(interruptEnable)
                                        .addComponent(jLabel9)
                                        .addComponent(tickerFactor, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                                        .addComponent(tickerPeriod))
                                .addContainerGap(DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

     private void reloadValueRegisterActionPerformed (ActionEvent evt) {
         // The verifier's result is ignored here: it has already rewritten the text, and the
         // result only matters to Swing's focus handling.
         reloadValueRegister.getInputVerifier().verify(reloadValueRegister);
     }

     private void reloadPeriodActionPerformed (ActionEvent evt) {
         reloadPeriod.getInputVerifier().verify(reloadPeriod);        
     }

     private void PrescalerBoxItemStateChanged (ItemEvent evt) {
        // A selection change raises DESELECTED for the old item and SELECTED for the new one;
        // reacting only to SELECTED sends one event carrying the new item.
        if(evt.getStateChange() == ItemEvent.SELECTED) { 
           fireViewerEvent("setting", "HCKPS", 
                           PrescalerBox.getSelectedItem());
        }
     }

     private void PostscalerBoxItemStateChanged (ItemEvent evt) {
        if(evt.getStateChange() == ItemEvent.SELECTED) { 
           fireViewerEvent("setting", "HOUTPS",
                           PostscalerBox.getSelectedItem());
        }
     }

    private void tickerFactorActionPerformed (ActionEvent evt) {
         tickerFactor.getInputVerifier().verify(tickerFactor);        
    }
    private void PrescalerBoxActionPerformed (ActionEvent evt) {
    }

    private void interruptEnableActionPerformed (ActionEvent evt) {
       // Enabling resets the factor to "0" and shows a placeholder "0.0 ns" period. Because the
       // box is now checked, setTickerPeriod also enables the ticker label.
       if (interruptEnable.isSelected()) {
         jLabel9.setEnabled(true);
         tickerFactor.setText("0");
         setTickerPeriod("0.0 ns");
         tickerFactor.setEnabled(true);
         fireViewerEvent("setting", INTERRUPT_CHANGED, "enabled");
       } else {
         // Disabling greys out the rate widgets and clears the ticker label back to its bare
         // prefix.
         jLabel9.setEnabled(false);
         tickerFactor.setEnabled(false);
         tickerPeriod.setEnabled(false);
         tickerPeriod.setText("x Timer Period = ");
         fireViewerEvent("setting", INTERRUPT_CHANGED, "disabled");
       }
    }

    private void startTimerActionPerformed (ActionEvent evt) {
        // Publishes timerstart as "enabled" or "disabled", the same strings
        // displayCurrentInitializerSettings reads back.
        fireViewerEvent("setting", "timerstart",
                        startTimer.isSelected() ? "enabled": "disabled");
    }

    private void extSourceItemStateChanged(ItemEvent e) {
      if(e.getStateChange() == ItemEvent.SELECTED) {
        fireViewerEvent("setting", "HERS", 
                        extSource.getSelectedItem());
      }
    }

    private void risingSensitivityItemStateChanged(ItemEvent e) {
      if(e.getStateChange() == ItemEvent.SELECTED) {
        // Publishes HRES with the newly selected rising-edge sensitivity.
        fireViewerEvent("setting", "HRES", 
                        risingSensitivity.getSelectedItem());
      }
    }

    private void fallingSensitivityItemStateChanged(ItemEvent e) {
      if(e.getStateChange() == ItemEvent.SELECTED) {
        // Publishes HFES with the newly selected falling-edge sensitivity.
        fireViewerEvent("setting", "HFES", 
                        fallingSensitivity.getSelectedItem());
      }
    }

    private void risingEventResetActionPerformed(ActionEvent e) {
        fireViewerEvent("setting", "HREREN", 
                        risingEventReset.isSelected() ? "enabled": "disabled");
    }

    private void fallingEventResetActionPerformed(ActionEvent e) {
        // Publishes HFEREN as "enabled" or "disabled", matching the fallingReset string
        // displayCurrentInitializerSettings reads.
        fireViewerEvent("setting", "HFEREN", 
                        fallingEventReset.isSelected() ? "enabled": "disabled");
    }

}
