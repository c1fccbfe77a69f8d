/*
 * A Swing panel for one mode, built on ModeContainer, that shows four areas: a table of allocated
 * pins, a two-column grid of setting controls made from Setting objects, a GPIO group (direction,
 * starting value, weak pull-up) with a channel-name field, and an optional interrupt checkbox.
 * User input flows out through the inherited fireViewerEvent, either as "action" events for pin
 * selection, name, direction, starting value and pull-up, or as "setting" events for setting
 * controls and the interrupt box. Outside callers push state back in through setSelectedPin,
 * setDisplayValues and displayCurrentInitializerSettings. The selectedPin row index is shared
 * between the table click handler, setSelectedPin, the name verifier and
 * displayCurrentChannelSettings. initComponents must run first, because it creates every widget
 * field the other methods use.
 */
package com.microchip.mplab.modules.pcg.core.ui.utils;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.RegisterInterface;
import com.microchip.mplab.modules.pcg.core.elements.Setting;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.table.TableModel;

/**
 * The class registers itself as the ActionListener of every setting control it adds, so all of
 * them report through actionPerformed, while the GPIO widgets use their own generated handlers.
 */
public class UnsupportedModeViewer extends ModeContainer implements ActionListener {
  /**
   * Aliases for the booleans passed to setEnabled, used so the enabling calls read as words.
   */
  public static final boolean ENABLED = true;
  public static final boolean DISABLED = false;
  /**
   * Event names passed as the second argument of fireViewerEvent. The handlers below send
   * PIN_CHANGED with the row index, PIN_NAME_CHANGED with the cleaned name, PIN_DIRECTION_CHANGED
   * with Pin.INPUT or Pin.OUTPUT, and the starting value and pull-up events with a boolean.
   */
  public static final String PIN_CHANGED = "pinChanged";
  public static final String PIN_NAME_CHANGED = "pinNameChanged";
  public static final String SELECTED_PIN_CHANGED = "selectedPinChanged";
  public static final String PIN_DIRECTION_CHANGED = "directionChanged";
  public static final String PIN_STARTING_VALUE_CHANGED = "startvalueChanged";
  public static final String PIN_WPU_CHANGED = "wpuChanged";

  /**
   * Index of the table column that holds the pin's custom name. JTable.getValueAt takes view
   * coordinates, so this index only matches the model column while column reordering stays
   * disabled.
   */
  private static final int PIN_CUSTOM_NAME_COL = 5;
  /**
   * Table row of the pin being edited, or -1 when none is selected. It must be set before
   * displayCurrentChannelSettings runs, because that method reads it.
   */
  private int selectedPin = -1;
  private int selectedInitializer = -1;
  /**
   * Number of setting controls placed in settingPanel so far. Its value decides the grid cell of
   * the next control.
   */
  private int addedComponents;
  /**
   * A single label reused as a vertical filler. Adding a component that is already in the
   * container moves it, so after each add it sits only in the row below the newest control, where
   * its weighty of 1 pushes the rows toward the top.
   */
  private final JLabel label = new JLabel();
  private javax.swing.ButtonGroup adcEnableButtonGroup;
  private javax.swing.JLabel adcStateLabel;
  private javax.swing.JTable allocatedPinsTable;
  private javax.swing.JPanel initializerConfigurationPanel;
  private javax.swing.ButtonGroup interruptButtonGroup;
  private javax.swing.JCheckBox interruptEnable;
  private javax.swing.JLabel jLabel3;
  private javax.swing.JLabel jLabel4;
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JScrollPane jScrollPane2;
  private javax.swing.JPanel pinConfiguration;
  private javax.swing.ButtonGroup pinDirectionButtonGroup;
  private javax.swing.JRadioButton pinDirectionInput;
  private javax.swing.JRadioButton pinDirectionOutput;
  private javax.swing.JTextField pinName;
  private javax.swing.JRadioButton pinStartingValueHigh;
  private javax.swing.JRadioButton pinStartingValueLow;
  private javax.swing.ButtonGroup pinStartingValueRadioButton;
  private javax.swing.JRadioButton pinWpuDisable;
  private javax.swing.JRadioButton pinWpuEnable;
  private javax.swing.ButtonGroup resultAlignementButtonGroup;
  private javax.swing.JPanel settingPanel;
  private javax.swing.JLabel startingValueLabel;
  private javax.swing.ButtonGroup wpuEnableButtonGroup;
  private javax.swing.JLabel wpuEnableLabel;


  /**
   * The order matters: the widgets must exist before the interrupt box is shown or hidden, and the
   * real pins model replaces the placeholder model installed by initComponents.
   */
  public UnsupportedModeViewer(List<Initializer> initializers, TableModel pins, boolean hasInterrupt) {
    initComponents();

    // The interrupt checkbox always starts unchecked when it is shown. When it is hidden, no
    // "interrupt" setting event can come from this panel.
    if (hasInterrupt) {
      this.interruptEnable.setVisible(true);
      this.interruptEnable.setSelected(false);
    } 
    else {
      this.interruptEnable.setVisible(false);
    }
    super.relayout();
    super.setInitializers(initializers);
 
    
        
   // The colour is read from the Swing UI defaults under a module-specific key and applied to each
   // container and to the table viewport, so that the nested panels match the surrounding view.
   Color color = (Color)(UIManager.getDefaults().get("PCG.backgroundColor"));    

   this.setBackground(color);
   jScrollPane2.setBackground(color);
   jScrollPane2.getViewport().setBackground(color);
   initializerConfigurationPanel.setBackground(color);
   settingPanel.setBackground(color);
   allocatedPinsTable.setBackground(color);
   pinConfiguration.setBackground(color);   
        
    // This keeps columns in model order so that PIN_CUSTOM_NAME_COL keeps pointing at the name
    // column after the model is swapped.
    allocatedPinsTable.getTableHeader().setReorderingAllowed(false);
    allocatedPinsTable.setModel(pins);

    // The verifier runs when focus leaves the name field, and pinNameActionPerformed also calls it
    // on Enter. It always returns true, so focus is never held. A valid name is sent as
    // PIN_NAME_CHANGED, and an invalid one is replaced by the name currently stored in the table.
    this.pinName.setInputVerifier(new InputVerifier() {
      @Override
      public boolean verify(JComponent jc) {
        JTextField tf = (JTextField) jc;
        String text = tf.getText();
        text = checkString(text);
        if (text != null) {
          fireViewerEvent("action", PIN_NAME_CHANGED, text);
        } else {
          // This reverts the field to the table's value for the selected row. For example, typing
          // "9abc" fails checkString and the previous name comes back.
          tf.setText(allocatedPinsTable.getValueAt(selectedPin,
              PIN_CUSTOM_NAME_COL).toString());
        }
        // The table is repainted so that a name changed by the event's receiver shows at once.
        allocatedPinsTable.repaint();
        return true;
      }
    });

    disableAllPinButtons();
    allocatedPinsTable.setShowGrid(true);
    allocatedPinsTable.setShowHorizontalLines(true);
    allocatedPinsTable.setShowVerticalLines(true);
  }

  /**
   * The source must be both a JComponent and a SettingComponent. The component's name serves as
   * the setting name, and its selected option is the event payload. Only controls added by
   * addRadioButtonPair or addJComboBox are registered here.
   */
  @Override
  public void actionPerformed(ActionEvent evt) {
    Object source = evt.getSource();
    fireViewerEvent("setting", ((JComponent) source).getName(), ((SettingComponent) source).getSelectedOption());
  }

  /**
   * This places a two-button control for the setting into the next grid cell. It starts disabled
   * until displayCurrentInitializerSettings finds a register setting with the same component name.
   */
  public void addRadioButtonPair(Setting seting) {
    TwoButtonSettingComponent button = new TwoButtonSettingComponent(seting, null);
    button.addActionListener(this);
    GridBagConstraints con = new GridBagConstraints();
    con.anchor = GridBagConstraints.ABOVE_BASELINE_LEADING;
    con.weighty = 0.2;
    // Controls fill two columns row by row. With addedComponents 0, 1, 2, 3 the cells are (x0,y0),
    // (x1,y0), (x0,y1), (x1,y1). The left column gets weightx 0.2 and the right column gets
    // weightx 1, so extra width goes to the right column.
    con.gridy = (int) Math.floor(addedComponents / 2.0);
    if (addedComponents % 2 == 0) {
      con.gridx = 0;
      con.weightx = 0.2;
    } else {
      con.weightx = 1;
      con.gridx = 1;
    }
    settingPanel.add(button, con);
    // The shared filler label goes one row below this control with weighty 1, which takes up the
    // leftover height.
    con.gridy++;
    con.weighty = 1;
    settingPanel.add(label, con);
    addedComponents++;
    button.setEnabled(false);
  }

  /**
   * This builds a combo box for the setting and uses the same two-column placement and filler as
   * addRadioButtonPair. It also starts disabled until displayCurrentInitializerSettings matches
   * its name.
   */
  public void addJComboBox(Setting setting) {
    SettingComboBox box = new SettingComboBox(setting);
    box.addActionListener(this);
    GridBagConstraints con = new GridBagConstraints();
    con.anchor = GridBagConstraints.ABOVE_BASELINE_LEADING;
    con.weighty = 0.2;
    con.gridy = (int) Math.floor(addedComponents / 2.0);
    if (addedComponents % 2 == 0) {
      con.gridx = 0;
      con.weightx = 0.2;
    } else {
      con.weightx = 1;
      con.gridx = 1;
    }
    settingPanel.add(box, con);
    con.gridy++;
    con.weighty = 1;
    settingPanel.add(label, con);
    addedComponents++;
    box.setEnabled(false);

  }

  /**
   * After the inherited cleanup, all child widgets are removed, so this panel shows nothing until
   * it is rebuilt.
   */
  @Override
  public void cleanUp() {
    super.cleanUp();
    this.removeAll();
  }

  // Returns the name without spaces if it is a valid identifier, otherwise null.
  private String checkString(String newChannelName) {
    // Trailing and then leading whitespace are trimmed, and then only plain space characters
    // inside the name are dropped. For example, "  my pin " becomes "mypin". Any tab inside the
    // name remains and then fails the character check.
    newChannelName = newChannelName.replaceAll("\\s+$", "");
    newChannelName = newChannelName.replaceAll("^\\s+", "");
    newChannelName = newChannelName.replaceAll(" ", "");

    // The first character must be a letter and the last must be a letter or a digit, so "a_" and
    // "1abc" both return null. A one-letter name such as "a" passes both tests, skips the loop and
    // is returned.
    if (!newChannelName.isEmpty() && Character.isLetter(newChannelName.charAt(0)) && Character.isLetterOrDigit(newChannelName.charAt(newChannelName.length() - 1))) {
      // Only interior characters are checked, and each must be a letter, a digit or an underscore.
      // For example, "a_b2" passes and "a-b" fails. Character.isLetter also accepts non-ASCII
      // letters.
      for (int i = 1; i < newChannelName.length() - 1; i++) {
        if (!Character.isLetterOrDigit(newChannelName.charAt(i)) && newChannelName.charAt(i) != '_') {
          return null;
        }
      }
    } else {
      return null;
    }
    return newChannelName;
  }

  /**
   * The name field and the GPIO border title are filled from the table row in selectedPin. With no
   * selection, the field is cleared and disabled. The radio buttons are not changed here.
   */
  private void displayCurrentChannelSettings() {
    if (selectedPin > -1) {
      this.pinName.setEnabled(ENABLED);
      String name = allocatedPinsTable.getValueAt(selectedPin, PIN_CUSTOM_NAME_COL).toString();
      this.pinName.setText(name);
      ((javax.swing.border.TitledBorder) this.pinConfiguration.getBorder()).
          setTitle("Selected pin: " + allocatedPinsTable.getValueAt(selectedPin, PIN_CUSTOM_NAME_COL));
    } else {
      this.pinName.setEnabled(DISABLED);
      this.pinName.setText(null);
    }
    this.pinConfiguration.repaint();
  }

  
  /**
   * For every setting name in every register of the initializer, this scans all settingPanel
   * children and updates those that are SettingComponents whose component name equals the setting
   * name. Each match gets the register's selected option and is enabled. Controls with no matching
   * setting keep their previous state. The instanceof test comes first, so the filler label is
   * skipped before getName is called.
   */
  public void displayCurrentInitializerSettings(int initializer, Initializer init) {
    super.setSelectedInitializer(initializer);
    List<RegisterInterface> registers = init.getRegisters();
    for (int i = 0; i < registers.size(); i++) {
      RegisterInterface reg = registers.get(i);
      Iterator<String> settingsIterator = reg.getSettingsNameIterator();
      while (settingsIterator.hasNext()) {
        String settingName = settingsIterator.next();
        Component[] components = settingPanel.getComponents();
        for (int j = 0; j < components.length; j++) {
          Component comp = components[j];
          if (comp instanceof SettingComponent && comp.getName().equals(settingName)) {
            ((SettingComponent) comp).setSelectedOption(reg.getSelectedOption(settingName));
            ((SettingComponent) comp).setEnabled(ENABLED); 
          }
        }
      }
    }
  }

  /**
   * All six GPIO radio buttons are disabled and the border title asks for a selection. Button
   * selections and the name field are left as they are.
   */
  private void disableAllPinButtons() {
    pinWpuDisable.setEnabled(DISABLED);
    pinWpuEnable.setEnabled(DISABLED);
    pinDirectionOutput.setEnabled(DISABLED);
    pinDirectionInput.setEnabled(DISABLED);
    pinStartingValueHigh.setEnabled(DISABLED);
    pinStartingValueLow.setEnabled(DISABLED);
    javax.swing.border.TitledBorder border = ((javax.swing.border.TitledBorder) this.pinConfiguration.getBorder());
    border.setTitle("Select a pin");
    this.pinConfiguration.repaint();
  }

  /**
   * Pin -1 only disables the GPIO buttons. Any other row updates the buttons, selects that row in
   * the table and shows its name. Non-I/O pins get their direction and starting value buttons
   * disabled. The pull-up selection is set here only when hasWpu is true, and the pull-up buttons'
   * enabled state is left unchanged; setDisplayValues is the method that enables them.
   */
  public void setSelectedPin(int pin, boolean isIO, Pin.PinDirection direction, boolean startingValue, boolean hasWpu, boolean wpu) {
    if (pin == -1) {
      disableAllPinButtons();
    } else {
      if (isIO) {
        pinDirectionInput.setEnabled(ENABLED);
        pinDirectionOutput.setEnabled(ENABLED);
        pinStartingValueHigh.setEnabled(ENABLED);
        pinStartingValueLow.setEnabled(ENABLED);
        // setSelected on a radio button does not fire ActionEvents, so restoring values here sends
        // no change events back through the handlers below.
        if (direction == Pin.INPUT) {
          pinDirectionInput.setSelected(true);
        } else {
          pinDirectionOutput.setSelected(true);
        }
        if (startingValue == false) {
          this.pinStartingValueLow.setSelected(true);
        } else {
          this.pinStartingValueHigh.setSelected(true);
        }
      } else {
        pinDirectionInput.setEnabled(DISABLED);
        pinDirectionOutput.setEnabled(DISABLED);
        pinStartingValueHigh.setEnabled(DISABLED);
        pinStartingValueLow.setEnabled(DISABLED);
      }
      if (hasWpu) {
                if (wpu) {
                  pinWpuEnable.setSelected(true);
                } else {
                  pinWpuDisable.setSelected(true);
                }
            }
      // The table is selected from code, and the table listens only for mouse release, so this
      // does not trigger PIN_CHANGED.
      allocatedPinsTable.getSelectionModel().setSelectionInterval(pin, pin);
      // This must come before displayCurrentChannelSettings, which reads selectedPin to find the
      // name.
      selectedPin = pin;
      displayCurrentChannelSettings();

      javax.swing.border.TitledBorder border = ((javax.swing.border.TitledBorder) this.pinConfiguration.getBorder());
      border.setTitle("Selected pin: " + allocatedPinsTable.getValueAt(pin, PIN_CUSTOM_NAME_COL));
      this.pinConfiguration.repaint();
    }
  }

  /**
   * This refreshes the GPIO buttons for the current pin without changing the table selection or
   * selectedPin. Unlike setSelectedPin, it also sets the pull-up buttons' enabled state from
   * hasWpu. When hasWpu is false, their last selection stays visible but cannot be changed.
   */
  public void setDisplayValues(boolean isIO, Pin.PinDirection direction, boolean startingValue, boolean hasWpu, boolean wpu) {
    if (isIO) {
      pinDirectionInput.setEnabled(ENABLED);
      pinDirectionOutput.setEnabled(ENABLED);
      pinStartingValueHigh.setEnabled(ENABLED);
      pinStartingValueLow.setEnabled(ENABLED);
      if (direction == Pin.INPUT) {
        pinDirectionInput.setSelected(true);
      } else {
        pinDirectionOutput.setSelected(true);
      }
      if (startingValue == false) {
        this.pinStartingValueLow.setSelected(true);
      } else {
        this.pinStartingValueHigh.setSelected(true);
      }
    } else {
       pinDirectionInput.setEnabled(DISABLED);
       pinDirectionOutput.setEnabled(DISABLED);
       pinStartingValueHigh.setEnabled(DISABLED);
       pinStartingValueLow.setEnabled(DISABLED);
    }
    
    if (hasWpu) {
      if (wpu) {
        pinWpuEnable.setSelected(true);
      } else {
        pinWpuDisable.setSelected(true);
      }
    }

    pinWpuEnable.setEnabled(hasWpu);
    pinWpuDisable.setEnabled(hasWpu);
  }

  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {
    resultAlignementButtonGroup = new javax.swing.ButtonGroup();
    interruptButtonGroup = new javax.swing.ButtonGroup();
    adcEnableButtonGroup = new javax.swing.ButtonGroup();
    pinDirectionButtonGroup = new javax.swing.ButtonGroup();
    pinStartingValueRadioButton = new javax.swing.ButtonGroup();
    wpuEnableButtonGroup = new javax.swing.ButtonGroup();
    jScrollPane2 = new javax.swing.JScrollPane();
    allocatedPinsTable = new javax.swing.JTable();
    jLabel3 = new javax.swing.JLabel();
    pinName = new javax.swing.JTextField();
    jLabel4 = new javax.swing.JLabel();
    initializerConfigurationPanel = new javax.swing.JPanel();
    jScrollPane1 = new javax.swing.JScrollPane();
    settingPanel = new javax.swing.JPanel();
    pinConfiguration = new javax.swing.JPanel();
    startingValueLabel = new javax.swing.JLabel();
    pinDirectionOutput = new javax.swing.JRadioButton();
    pinStartingValueLow = new javax.swing.JRadioButton();
    pinDirectionInput = new javax.swing.JRadioButton();
    pinStartingValueHigh = new javax.swing.JRadioButton();
    adcStateLabel = new javax.swing.JLabel();
    pinWpuDisable = new javax.swing.JRadioButton();
    pinWpuEnable = new javax.swing.JRadioButton();
    wpuEnableLabel = new javax.swing.JLabel();
    interruptEnable = new javax.swing.JCheckBox();

    setAutoscrolls(true);

    jScrollPane2.setBackground(getBackground());
    // The titled border text is fixed here and no shown code changes it.
    jScrollPane2.setBorder(javax.swing.BorderFactory.createTitledBorder(new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0), 1, true), "Selected channels: 1"));
    jScrollPane2.setPreferredSize(new java.awt.Dimension(288, 402));

    allocatedPinsTable.setBackground(new java.awt.Color(238, 238, 238));
    // This is a placeholder model that the constructor replaces with the pins model it is given.
    allocatedPinsTable.setModel(new com.microchip.mplab.modules.pcg.core.models.CustomTableModel());
    allocatedPinsTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
    allocatedPinsTable.setGridColor(new java.awt.Color(153, 153, 153));
    // Single selection ensures that getSelectedRow in the mouse handler names exactly one pin.
    allocatedPinsTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    allocatedPinsTable.getTableHeader().setReorderingAllowed(false);
    // The handler runs only on a user's mouse release, so selecting a row from code never sends a
    // pin change event.
    allocatedPinsTable.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseReleased(java.awt.event.MouseEvent evt) {
        allocatedPinsTableMouseReleased(evt);
      }
    });
    jScrollPane2.setViewportView(allocatedPinsTable);

    jLabel3.setText("Channel Name:");

    pinName.setBackground(new java.awt.Color(238, 238, 238));
    pinName.setEnabled(false);
    // Pressing Enter in the name field runs the same input verifier as losing focus.
    pinName.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        pinNameActionPerformed(evt);
      }
    });

    jLabel4.setText("_channel");

    initializerConfigurationPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 1, 1, 1, new java.awt.Color(0, 0, 0)));
    initializerConfigurationPanel.setMaximumSize(new java.awt.Dimension(370, 376));
    // A zero preferred size leaves this panel's height to the main layout, which sets it to 240.
    initializerConfigurationPanel.setPreferredSize(new java.awt.Dimension(0, 0));

    // GridBagLayout is required, because the add methods place controls with GridBagConstraints.
    settingPanel.setLayout(new java.awt.GridBagLayout());
    jScrollPane1.setViewportView(settingPanel);

    javax.swing.GroupLayout initializerConfigurationPanelLayout = new javax.swing.GroupLayout(initializerConfigurationPanel);
    initializerConfigurationPanel.setLayout(initializerConfigurationPanelLayout);
    initializerConfigurationPanelLayout.setHorizontalGroup(
      initializerConfigurationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, initializerConfigurationPanelLayout.createSequentialGroup()
        .addContainerGap()
        .addComponent(jScrollPane1))
    );
    initializerConfigurationPanelLayout.setVerticalGroup(
      initializerConfigurationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, initializerConfigurationPanelLayout.createSequentialGroup()
        .addGap(0, 0, 0)
        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 239, Short.MAX_VALUE))
    );

    pinConfiguration.setBorder(javax.swing.BorderFactory.createTitledBorder(new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0), 1, true), "GPIO Configuration"));

    startingValueLabel.setText("Starting Value");

    // Each ButtonGroup makes its pair exclusive, so exactly one of Input/Output, Low/High or
    // Enable/Disable can be selected.
    pinDirectionButtonGroup.add(pinDirectionOutput);
    pinDirectionOutput.setText("Output");
    pinDirectionOutput.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        pinDirectionOutputActionPerformed(evt);
      }
    });

    pinStartingValueRadioButton.add(pinStartingValueLow);
    pinStartingValueLow.setText("0 - Low");
    pinStartingValueLow.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        pinStartingValueLowActionPerformed(evt);
      }
    });

    pinDirectionButtonGroup.add(pinDirectionInput);
    pinDirectionInput.setText("Input");
    pinDirectionInput.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        pinDirectionInputActionPerformed(evt);
      }
    });

    pinStartingValueRadioButton.add(pinStartingValueHigh);
    pinStartingValueHigh.setText("1 - High");
    pinStartingValueHigh.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        pinStartingValueHighActionPerformed(evt);
      }
    });

    adcStateLabel.setText("I/O");

    wpuEnableButtonGroup.add(pinWpuDisable);
    pinWpuDisable.setText("Disable");
    pinWpuDisable.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        pinWpuDisableActionPerformed(evt);
      }
    });

    wpuEnableButtonGroup.add(pinWpuEnable);
    pinWpuEnable.setText("Enable");
    pinWpuEnable.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        pinWpuEnableActionPerformed(evt);
      }
    });

    wpuEnableLabel.setText("Weak Pull-up Enable");

    javax.swing.GroupLayout pinConfigurationLayout = new javax.swing.GroupLayout(pinConfiguration);
    pinConfiguration.setLayout(pinConfigurationLayout);
    pinConfigurationLayout.setHorizontalGroup(
      pinConfigurationLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(pinConfigurationLayout.createSequentialGroup()
        .addContainerGap()
        .addGroup(pinConfigurationLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addComponent(pinDirectionInput)
          .addComponent(adcStateLabel)
          .addComponent(pinDirectionOutput))
        .addGap(18, 18, 18)
        .addGroup(pinConfigurationLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addComponent(pinStartingValueLow)
          .addComponent(startingValueLabel)
          .addComponent(pinStartingValueHigh))
        .addGap(31, 31, 31)
        .addGroup(pinConfigurationLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addComponent(pinWpuEnable)
          .addComponent(wpuEnableLabel)
          .addComponent(pinWpuDisable))
        .addGap(12, 12, 12))
    );
    pinConfigurationLayout.setVerticalGroup(
      pinConfigurationLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(pinConfigurationLayout.createSequentialGroup()
        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addGroup(pinConfigurationLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(pinConfigurationLayout.createSequentialGroup()
            .addComponent(wpuEnableLabel)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(pinWpuEnable)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(pinWpuDisable))
          .addComponent(startingValueLabel)
          .addGroup(pinConfigurationLayout.createSequentialGroup()
            .addComponent(adcStateLabel)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(pinConfigurationLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
              .addComponent(pinDirectionInput)
              .addComponent(pinStartingValueLow))
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(pinConfigurationLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
              .addComponent(pinDirectionOutput)
              .addComponent(pinStartingValueHigh)))))
    );

    interruptEnable.setText("Use Interrupts");
    interruptEnable.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        interruptEnableActionPerformed(evt);
      }
    });

    // The initializer settings panel spans the top. Below it, the pin table (246 wide, 162 high)
    // sits on the left. The right column holds the interrupt box, the GPIO group and the name row,
    // with the "_channel" label after the field.
    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getIt());
    getIt().setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addContainerGap()
        .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 246, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
            .addComponent(jLabel3)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(pinName, javax.swing.GroupLayout.PREFERRED_SIZE, 146, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jLabel4, javax.swing.GroupLayout.PREFERRED_SIZE, 62, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addGap(0, 0, Short.MAX_VALUE))
          .addGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addComponent(pinConfiguration, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
              .addComponent(interruptEnable))
            .addGap(5, 65, Short.MAX_VALUE))))
      .addComponent(initializerConfigurationPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 635, Short.MAX_VALUE)
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addComponent(initializerConfigurationPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 240, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addGap(0, 0, 0)
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
          .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 162, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addGroup(layout.createSequentialGroup()
            .addComponent(interruptEnable)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(pinConfiguration, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
              .addComponent(pinName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
              .addComponent(jLabel3)
              .addComponent(jLabel4))))
        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );

    pinConfiguration.getAccessibleContext().setAccessibleName("Pins Configuration");
  }// </editor-fold>//GEN-END:initComponents

  /**
   * A release outside any row leaves getSelectedRow at -1, and that click is ignored so the
   * current pin stays selected. Otherwise the row index is stored and sent as PIN_CHANGED before
   * the name field is refreshed from the table.
   */
  private void allocatedPinsTableMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_allocatedPinsTableMouseReleased
    int newSelectedChannel = allocatedPinsTable.getSelectedRow();
    if (newSelectedChannel != -1) {
      selectedPin = newSelectedChannel;
      fireViewerEvent("action", PIN_CHANGED, selectedPin);
      displayCurrentChannelSettings();
    }
  }//GEN-LAST:event_allocatedPinsTableMouseReleased

  /**
   * Each GPIO radio handler sends a constant payload for its button. Direction uses the Pin
   * constants, starting value uses false for low and true for high, and pull-up uses false for
   * disable and true for enable.
   */
  private void pinDirectionOutputActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pinDirectionActionPerformed
    fireViewerEvent("action", PIN_DIRECTION_CHANGED, Pin.OUTPUT);
  }//GEN-LAST:event_pinDirectionActionPerformed

  private void pinStartingValueLowActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pinStartingValueLowActionPerformed

    fireViewerEvent("action", PIN_STARTING_VALUE_CHANGED, false);
  }//GEN-LAST:event_pinStartingValueLowActionPerformed

  private void pinDirectionInputActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pinDirectionInputActionPerformed
    fireViewerEvent("action", PIN_DIRECTION_CHANGED, Pin.INPUT);
  }//GEN-LAST:event_pinDirectionInputActionPerformed

  private void pinStartingValueHighActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pinStartingValueHighActionPerformed
    fireViewerEvent("action", PIN_STARTING_VALUE_CHANGED, true);
  }//GEN-LAST:event_pinStartingValueHighActionPerformed

  private void pinWpuDisableActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pinWpuDisableActionPerformed
    fireViewerEvent("action", PIN_WPU_CHANGED, false);
  }//GEN-LAST:event_pinWpuDisableActionPerformed

  private void pinWpuEnableActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pinWpuEnableActionPerformed
    fireViewerEvent("action", PIN_WPU_CHANGED, true);
  }//GEN-LAST:event_pinWpuEnableActionPerformed

  /**
   * The verifier always returns true, so its result is ignored. The call exists only for its side
   * effects: sending the name or restoring the stored name.
   */
  private void pinNameActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pinNameActionPerformed
    this.pinName.getInputVerifier().verify(this.pinName);
  }//GEN-LAST:event_pinNameActionPerformed

  /**
   * The interrupt choice goes out as a "setting" event named "interrupt" with the checkbox state,
   * not as a pin "action" event.
   */
  private void interruptEnableActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_interruptEnableActionPerformed
    if (interruptEnable.isSelected()) {
      fireViewerEvent("setting", "interrupt", true);
    }
    else {
      fireViewerEvent("setting", "interrupt", false);
    }
  }//GEN-LAST:event_interruptEnableActionPerformed
}
