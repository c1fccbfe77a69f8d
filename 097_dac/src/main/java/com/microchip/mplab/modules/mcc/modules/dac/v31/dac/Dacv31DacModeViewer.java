/*
 * Swing panel for one DAC initializer, with checkboxes for enabling the DAC and its output and
 * combo boxes for the positive and negative reference source. User edits fire "setting" viewer
 * events that carry a Dacv31DacMode setting alias and the new option. The mode writes stored
 * values back through displayCurrentInitializerSettings after each event. The combo boxes take
 * their choices from the Setting objects passed to the constructor.
 */
package com.microchip.mplab.modules.mcc.modules.dac.v31.dac;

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

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

public class Dacv31DacModeViewer extends ModeContainer {

  private JPanel OutputFormat;
  private ButtonGroup buttonGroup1;
  private volatile JCheckBox chkDACEnable;
  private JCheckBox enableOutput;
  private JLabel jLabel4;
  private JLabel jLabel5;
  private JComboBox negativeComboBox;
  private JComboBox positiveComboBox;

  /**
   * initComponents must run first, since the later steps configure the components it creates. The
   * background colour comes from the UIManager key PCG.backgroundColor and is applied to both the
   * container and the inner panel. outputName goes into the checkbox label, e.g. DAC1OUT1 gives
   * "Enable output on DAC1OUT1".
   */
  public Dacv31DacModeViewer(List<Initializer> initializers, Setting positiveReference, Setting negativeReference, boolean formatBit, String outputName) {
    initComponents();
    relayout();
    super.setInitializers(initializers);

    Color color = UIManager.getDefaults().getColor("PCG.backgroundColor");
    setBackground(color);
    OutputFormat.setBackground(color);

    enableOutput.setText("Enable output on " + outputName);
    this.positiveComboBox.setModel(new SettingComboBoxModel(positiveReference));
    this.negativeComboBox.setModel(new SettingComboBoxModel(negativeReference));
    OutputFormat.validate();
  }

  /**
   * Puts stored options on the controls. dacen must be non-null because equals is called on it,
   * while a null pinOut just unticks the output box. setSelected on a checkbox does not fire its
   * action listener, but changing a combo selection fires an item event, which sends a setting
   * event back to the mode.
   */
  public void displayCurrentInitializerSettings(int selectedInitializer,
                                                String dacen,
                                                String pinOut,
                                                String posVref,
                                                String negVref,
                                                String formatState) {
    super.setSelectedInitializer(selectedInitializer);

    if (dacen.equals("enabled")) {
      chkDACEnable.setSelected(true);
    } else {
      chkDACEnable.setSelected(false);
    }

    enableOutput.setSelected("enabled".equals(pinOut));
    positiveComboBox.setSelectedItem(posVref);
    if (negativeComboBox != null) {
      negativeComboBox.setSelectedItem(negVref);
    }
  }

  @Override
  protected void cleanUp() {
    // The base clean-up runs first, then every child component is removed.
    super.cleanUp();
    removeAll();
  }

  /**
   * Only the checkbox state changes; no setting event is fired, because action listeners respond
   * to clicks and not to setSelected.
   */
  public void enableDacOutput(boolean enable) {
    enableOutput.setSelected(enable);
  }

  /**
   * Builds the controls, wires their listeners, and lays them out with GroupLayout. The inner
   * panel has a border on every side except the top and stretches to the container's width. Its
   * first row holds the two checkboxes, with the positive and negative reference rows below.
   */
  private void initComponents() {
    buttonGroup1 = new ButtonGroup();
    OutputFormat = new JPanel();
    enableOutput = new JCheckBox();
    chkDACEnable = new JCheckBox();
    jLabel4 = new JLabel();
    positiveComboBox = new JComboBox<>();
    jLabel5 = new JLabel();
    negativeComboBox = new JComboBox<>();

    OutputFormat.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(0, 0, 0)));
    OutputFormat.setMaximumSize(new Dimension(370, 376));

    enableOutput.setText("Enable DACOUT");
    enableOutput.setBorder(null);
    enableOutput.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        enableOutputActionPerformed(evt);
      }
    });

    // Starts ticked until displayCurrentInitializerSettings sets it from the initializer.
    chkDACEnable.setSelected(true);
    chkDACEnable.setText("Enable DAC");
    chkDACEnable.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    chkDACEnable.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        chkDACEnableActionPerformed(evt);
      }
    });

    jLabel4.setText("Positive Reference:");

    // The prototype value sizes the combo box to that text instead of measuring every item.
    positiveComboBox.setPrototypeDisplayValue("FVR_buf2");
    positiveComboBox.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent evt) {
        positiveComboBoxItemStateChanged(evt);
      }
    });

    jLabel5.setText("Negative Reference:");

    negativeComboBox.setPrototypeDisplayValue("FVR_buf2");
    negativeComboBox.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent evt) {
        negativeComboBoxItemStateChanged(evt);
      }
    });

    GroupLayout OutputFormatLayout = new GroupLayout(OutputFormat);
    OutputFormat.setLayout(OutputFormatLayout);
    OutputFormatLayout.setHorizontalGroup(
      OutputFormatLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(OutputFormatLayout.createSequentialGroup()
          .addGap(10, 10, 10)
          .addGroup(OutputFormatLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addGroup(OutputFormatLayout.createSequentialGroup()
            .addGroup(OutputFormatLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jLabel5)
            .addComponent(jLabel4))
          .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
          .addGroup(OutputFormatLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(positiveComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(negativeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
          .addComponent(chkDACEnable))
          .addGap(40, 40, 40)
          .addComponent(enableOutput)
          .addContainerGap(192, Short.MAX_VALUE))
    );
    OutputFormatLayout.setVerticalGroup(
      OutputFormatLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(OutputFormatLayout.createSequentialGroup()
          .addGap(10, 10, 10)
          .addGroup(OutputFormatLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(enableOutput)
          .addComponent(chkDACEnable))
          .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
          .addGroup(OutputFormatLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
          .addComponent(jLabel4)
          .addComponent(positiveComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
          .addGap(10, 10, 10)
          .addGroup(OutputFormatLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(jLabel5)
          .addComponent(negativeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
          .addContainerGap(36, Short.MAX_VALUE))
    );

    // The inner panel is laid out inside whatever container getIt returns.
    GroupLayout layout = new GroupLayout(getIt());
    getIt().setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addComponent(OutputFormat, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
          .addComponent(OutputFormat, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addGap(0, 10, Short.MAX_VALUE))
    );
  }

  private void enableOutputActionPerformed(ActionEvent evt) {
    // Sends enabled or disabled under the DACOE alias; the mode then requests or releases the
    // output pin.
    fireViewerEvent("setting", Dacv31DacMode.PIN_OUTPUT, enableOutput.isSelected() ? "enabled" : "disabled");
  }

  private void chkDACEnableActionPerformed(ActionEvent evt) {
    fireViewerEvent("setting", Dacv31DacMode.DAC_ENABLE, chkDACEnable.isSelected() ? "enabled" : "disabled");
  }

  private void positiveComboBoxItemStateChanged(ItemEvent evt) {
    // Only SELECTED events are forwarded, so the DESELECTED event from the same change does not
    // send a second setting event.
    if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
      fireViewerEvent("setting", Dacv31DacMode.SOURCE_POSITIVE, positiveComboBox.getSelectedItem());
    }
  }

  private void negativeComboBoxItemStateChanged(ItemEvent evt) {
    if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
      fireViewerEvent("setting", Dacv31DacMode.SOURCE_NEGATIVE, negativeComboBox.getSelectedItem());
    }
  }

}
