/*
 * Swing panel for a project customizer page that lets the user pick a device (filtered by family),
 * a header, a plugin board, a hardware tool and a compiler toolchain, and writes each choice
 * straight into a MakeConfiguration. The constructor builds the widgets, fills the combos through
 * WizardProjectConfiguration helpers, restores the saved header and plugin board, and creates the
 * tool and toolchain tree selectors, which are handed this panel. It then registers with the
 * customizer provider for OK/Cancel. Combo item handlers do nothing until settingUpUI is cleared
 * at the end of the constructor. stateChanged enables or disables the OK/Apply controls passed in,
 * depending on whether a usable tool and toolchain are selected.
 */
package com.microchip.mplab.nbide.embedded.makeproject.configurations.ui;

import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.crownking.mplabinfo.DeviceSupportException;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.embedded.api.ui.LanguageToolchainSelector;
import com.microchip.mplab.nbide.embedded.api.ui.PlatformToolSelector;
import com.microchip.mplab.nbide.embedded.api.ui.TypeAheadComboBox;
import com.microchip.mplab.nbide.embedded.makeproject.api.MakeCustomizerProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.StringConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.ui.wizards.WizardProjectConfiguration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.netbeans.api.project.Project;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

/**
 * The panel is passed to both tree selectors as their second argument; stateChanged copies their
 * current selections into conf, and actionPerformed receives the customizer's OK/CANCEL commands.
 */
@SuppressWarnings("serial")
public class ConfigurationPanel extends javax.swing.JPanel implements ChangeListener, ActionListener {
  /**
   * Item label that deviceSelectorItemStateChanged refuses to treat as a device name, so it is
   * never stored as the device.
   */
  public static String ALL_FAMILIES = "All Families";
  /**
   * Second label skipped in the same way as ALL_FAMILIES when the device combo reports a String
   * item.
   */
  public static String RECENTLY_USED = "Recently Used";
  /**
   * Obtained once in the constructor; stays null if DeviceSupport.getInstance throws.
   */
  private DeviceSupport deviceSupport;
  private MakeConfiguration conf;
  /**
   * OK/Apply components owned by the caller; setEnableOKandApplyOptions enables or disables all of
   * them together, and only when canCustomize is true.
   */
  private ArrayList<JComponent> controls;
  /**
   * When false, the header, hardware tool and compiler widgets are disabled and the caller's
   * controls are never toggled.
   */
  private boolean canCustomize;
  private LanguageToolchainSelector compilerSelector;
  private PlatformToolSelector toolTree;
  /**
   * Source of the OK/CANCEL action events; set back to null after unregistering, so a later
   * OK/CANCEL does not remove the listener twice.
   */
  private MakeCustomizerProvider mcp = null;
  /**
   * Item events fired while the constructor fills and preselects the combos would otherwise be
   * copied into conf; the handlers return early while this is true.
   */
  private boolean settingUpUI = true; // not fully initialized yet
  /**
   * Last header picked in cbHeader, or null when "None" is selected or the combo is disabled;
   * copied into conf whenever the device changes.
   */
  private String header = null;
  /**
   * Display text of the chosen plugin board; null under the same conditions as pluginBoard.
   */
  private String pluginBoardName = null;
  /**
   * Chosen board object, or null for "None" or a disabled combo; its name, or "" when null, is
   * written to conf.
   */
  private DeviceSupport.PluginBoard pluginBoard = null;

  /**
   * Creates new form ConfigurationPanel
   */
  public ConfigurationPanel(Project project, ConfigurationBook confDesc,
          MakeConfiguration conf, ArrayList<JComponent> controls, boolean canCustomize) {
    // initComponents must run first, because every widget touched below is created there.
    MPLABLogger.mplog.log(Level.FINE,"ConfigurationPanel:ConfigurationPanel");
    initComponents();
    // Replaces the bundle text set in initComponents; checkForTip sets the real text once the tool
    // tree exists.
    jTip.setText("");// no tip shown by default
    jTip.setEnabled(canCustomize);
    this.conf = conf;
    this.controls = controls;
    this.canCustomize = canCustomize;

    // The combos are filled before any selection is made, so the saved device can be found by
    // setSelectedItem below.
    WizardProjectConfiguration.populateComboBoxes(deviceSelector, familySelector, false);
    WizardProjectConfiguration.initHeaderUI(cbHeader, conf.getDevice().getValue(), lblRequiredHeader);
    WizardProjectConfiguration.initPluginBoardUI(cbPluginBoard, conf.getDevice().getValue(), conf.getPlatformTool().getValue());

    TypeAheadComboBox.enable(familySelector);
    TypeAheadComboBox.enable(deviceSelector);
    TypeAheadComboBox.enable(cbPluginBoard);
    // Index 0 shows every family. Because settingUpUI is still true, this selection and the next
    // one do not write into conf.
    familySelector.setSelectedIndex(0); // display ALL
    deviceSelector.setSelectedItem(conf.getDevice().getValue());

    try {
      deviceSupport = DeviceSupport.getInstance();
    } catch (DeviceSupportException ex) {
      Exceptions.printStackTrace(ex);
    }

    // Restores the saved header by comparing the combo's item text case-insensitively with the
    // header's display name. If nothing matches, the combo keeps whatever initHeaderUI selected.
    String headerName = conf.getHeader().getValue();
    if (headerName != null && !"".equals(headerName)) {
      for (int i = 0; i < cbHeader.getItemCount(); i++) {
        if (cbHeader.getItemAt(i).toString().equalsIgnoreCase(conf.getHeader().getDisplayName())) {
          cbHeader.setSelectedIndex(i);
          break;
        }
      }
    }
    // Null, "" and "None" all count as no plugin board and select the "None" item. Any other value
    // is matched case-insensitively against the board's display name for the current device.
    String pluginboardName = conf.getPluginBoard().getValue();
    if (pluginboardName != null && !"".equals(pluginboardName) && !"None".equals(pluginboardName)) {
      for (int i = 0; i < cbPluginBoard.getItemCount(); i++) {
        if (cbPluginBoard.getItemAt(i).toString().equalsIgnoreCase(conf.getPluginBoard().getDisplayName(conf.getDevice().getName()))) {
          cbPluginBoard.setSelectedIndex(i);
          break;
        }
      }
    } else {
      cbPluginBoard.setSelectedItem("None");
    }

    // Only the header controls are disabled here; the plugin board combo is enabled or disabled
    // later by updatePluginBoardUI, depending on the tool.
    if (!canCustomize) {
      lblHeader.setEnabled(false);
      cbHeader.setEnabled(false);
    }

    // Fallback string handed to PlatformToolSelector when conf has no saved tool serial number, or
    // that value is null or empty.
    String sToolString = "platform-tool-sn";
    if ((conf.getPlatformToolSN() != null) && (conf.getPlatformToolSN().getValue() != null) && !"".equals(conf.getPlatformToolSN().getValue())) {
      sToolString = conf.getPlatformToolSN().getValue();
    }

    //-- tool selector
    toolTree = new PlatformToolSelector(jToolTreeView, this, conf.getDevice().getValue(), conf.getPlatformTool().getValue(), sToolString);
    // The tree is still created and filled; it is only disabled when the configuration cannot be
    // customized.
    if (!canCustomize) {
      lblHardwareTool.setEnabled(false);
      jToolTreeView.setEnabled(false);
    }

    //-- compiler tree
    compilerSelector = new LanguageToolchainSelector(jCompilerTreeView, this, conf.getDevice().getValue(), conf.getLanguageToolchain().getMetaID().getValue(), conf.getLanguageToolchain().getDir().getValue(), conf.getConfigurationType().getValue());
    // Same rule for the compiler tree: it is built from the saved toolchain meta ID and directory,
    // then disabled if not customizable.
    if (!canCustomize) {
      lblCompilerToolchain.setEnabled(false);
      jCompilerTreeView.setEnabled(false);
    }

    // checkForTip dereferences toolTree, so this call must come after the tool selector is
    // created.
    checkForTip(); // update tip text

    //-- listen to toplevel Apply etc. buttons
    mcp = project.getLookup().lookup(MakeCustomizerProvider.class);
    // The project lookup must supply a MakeCustomizerProvider here, because a null result would
    // throw on this call. Registering lets actionPerformed clean up on OK or CANCEL.
    mcp.addActionListener(this);

    // Prebuilt-image and user-makefile configurations have no toolchain to choose, so the compiler
    // column is hidden and only the tool tree is sized to fill the panel. The border title
    // switches to the no-compiler text.
    if (conf.isPrebuiltImageConfiguration() || conf.isUserMakefileConfiguration()) {
      jScrollPane2.setVisible(false);
      lblCompilerToolchain.setVisible(false);
      jCompilerTreeView.setVisible(false);
      jScrollPane1.setAlignmentX(0.5f);
      jScrollPane1.setSize(486, 0);
      jToolTreeView.setSize(486, 0);
      panelTrees.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(ConfigurationPanel.class, "ConfigurationPanel.jPanel2.border.title_nocompiler")));
      panelTrees.setName(NbBundle.getMessage(ConfigurationPanel.class, "ConfigurationPanel.jPanel2.border.title_nocompiler"));
    }

    // From here on, combo selection changes are copied into conf.
    settingUpUI = false;
  }

    // This method is called from within the constructor to
    // initialize the form.
    // WARNING: Do NOT modify this code. The content of this method is
    // always regenerated by the Form Editor.
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated form code; every field declared at the end of the class is created here before
        // layout and listeners are attached.
        deviceSelector = new JComboBox();
        familySelector = new JComboBox();
        lblFamily = new JLabel();
        lblDevice = new JLabel();
        lblHeader = new JLabel();
        panelTrees = new JPanel();
        jScrollPane1 = new JScrollPane();
        jToolTreeView = new JTree();
        jScrollPane2 = new JScrollPane();
        jCompilerTreeView = new JTree();
        jTip = new JLabel();
        lblHardwareTool = new JLabel();
        lblCompilerToolchain = new JLabel();
        lblPluginBoard = new JLabel();
        cbPluginBoard = new JComboBox();
        cbHeader = new JComboBox();
        lblRequiredHeader = new JLabel();

        setBorder(BorderFactory.createTitledBorder(org.openide.util.NbBundle.getMessage(ConfigurationPanel.class, "ConfigurationPanel.border.title"))); // NOI18N
        setName(org.openide.util.NbBundle.getMessage(ConfigurationPanel.class, "ConfigurationPanel.border.title")); // NOI18N
        setPreferredSize(new java.awt.Dimension(500, 277));

        deviceSelector.setMinimumSize(new java.awt.Dimension(150, 24));
        deviceSelector.setPreferredSize(new java.awt.Dimension(180, 24));
        deviceSelector.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                deviceSelectorItemStateChanged(evt);
            }
        });

        familySelector.setMinimumSize(new java.awt.Dimension(150, 24));
        familySelector.setPreferredSize(new java.awt.Dimension(180, 24));
        familySelector.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                familySelectorItemStateChanged(evt);
            }
        });
        familySelector.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                familySelectorActionPerformed(evt);
            }
        });

        lblFamily.setText(org.openide.util.NbBundle.getMessage(ConfigurationPanel.class, "ConfigurationPanel.lblFamily.text")); // NOI18N

        lblDevice.setText(org.openide.util.NbBundle.getMessage(ConfigurationPanel.class, "ConfigurationPanel.lblDevice.text")); // NOI18N

        lblHeader.setText(org.openide.util.NbBundle.getMessage(ConfigurationPanel.class, "ConfigurationPanel.lblHeader.text")); // NOI18N

        // panelTrees is a grid: the two tree labels on the first row, then the tool and compiler
        // scroll panes side by side with equal weight, then the tip spanning both columns.
        panelTrees.setLayout(new java.awt.GridBagLayout());

        jScrollPane1.setViewportView(jToolTreeView);

        // Row 1 with weighty 1.0 gives the trees all extra vertical space; weightx 0.5 on each
        // splits the width evenly.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 1.0;
        panelTrees.add(jScrollPane1, gridBagConstraints);

        jScrollPane2.setViewportView(jCompilerTreeView);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 1.0;
        // The 10-pixel left inset separates the compiler tree from the tool tree and matches the
        // compiler label's inset.
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        panelTrees.add(jScrollPane2, gridBagConstraints);

        // Spans both tree columns on row 2, left-aligned, with a 10-pixel gap above.
        jTip.setText(org.openide.util.NbBundle.getMessage(ConfigurationPanel.class, "ConfigurationPanel.jTip.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        panelTrees.add(jTip, gridBagConstraints);

        lblHardwareTool.setText(org.openide.util.NbBundle.getMessage(ConfigurationPanel.class, "ConfigurationPanel.lblHardwareTool.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        panelTrees.add(lblHardwareTool, gridBagConstraints);

        lblCompilerToolchain.setText(org.openide.util.NbBundle.getMessage(ConfigurationPanel.class, "ConfigurationPanel.lblCompilerToolchain.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
        panelTrees.add(lblCompilerToolchain, gridBagConstraints);

        lblPluginBoard.setText(org.openide.util.NbBundle.getMessage(ConfigurationPanel.class, "ConfigurationPanel.lblPluginBoard.text")); // NOI18N

        cbPluginBoard.setMinimumSize(new java.awt.Dimension(150, 24));
        cbPluginBoard.setPreferredSize(new java.awt.Dimension(180, 24));
        // Both combos below get an item listener that writes into conf and an action listener
        // whose handler is empty.
        cbPluginBoard.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                cbPluginBoardItemStateChanged(evt);
            }
        });
        cbPluginBoard.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cbPluginBoardActionPerformed(evt);
            }
        });

        cbHeader.setMinimumSize(new java.awt.Dimension(150, 24));
        cbHeader.setPreferredSize(new java.awt.Dimension(180, 24));
        cbHeader.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                cbHeaderItemStateChanged(evt);
            }
        });
        cbHeader.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cbHeaderActionPerformed(evt);
            }
        });

        lblRequiredHeader.setText(org.openide.util.NbBundle.getMessage(ConfigurationPanel.class, "ConfigurationPanel.lblRequiredHeader.text")); // NOI18N

        // Left column holds family and header, right column holds device and plugin board, and
        // panelTrees spans the full width underneath, with 26/23 pixel side margins.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(26, 26, 26)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(GroupLayout.TRAILING, cbHeader, 0, 198, Short.MAX_VALUE)
                            .add(GroupLayout.TRAILING, familySelector, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(layout.createSequentialGroup()
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(lblFamily)
                                    .add(layout.createSequentialGroup()
                                        .add(lblHeader)
                                        .addPreferredGap(LayoutStyle.UNRELATED)
                                        .add(lblRequiredHeader)))
                                .add(0, 0, Short.MAX_VALUE)))
                        .add(18, 18, 18)
                        .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(lblPluginBoard)
                            .add(lblDevice)
                            .add(cbPluginBoard, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(deviceSelector, GroupLayout.PREFERRED_SIZE, 223, GroupLayout.PREFERRED_SIZE)))
                    .add(panelTrees, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .add(23, 23, 23))
        );
        // Vertical order: labels, the device/family row, a 33-pixel gap and the plugin board combo
        // aligned with the header label and combo, then 20 pixels above panelTrees, which takes
        // the remaining height (at least 107 by default).
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(lblDevice)
                    .add(lblFamily))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(deviceSelector, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(familySelector, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .add(33, 33, 33)
                        .add(cbPluginBoard, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(lblHeader)
                            .add(lblRequiredHeader)
                            .add(lblPluginBoard))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(cbHeader, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .add(20, 20, 20)
                .add(panelTrees, GroupLayout.DEFAULT_SIZE, 107, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Accessible names come from the same resource bundle as the visible texts.
        lblFamily.getAccessibleContext().setAccessibleName(org.openide.util.NbBundle.getMessage(ConfigurationPanel.class, "ConfigurationPanel.lblFamily.AccessibleContext.accessibleName")); // NOI18N
        panelTrees.getAccessibleContext().setAccessibleName(org.openide.util.NbBundle.getMessage(ConfigurationPanel.class, "ConfigurationPanel.panelTrees.AccessibleContext.accessibleName")); // NOI18N
        getAccessibleContext().setAccessibleName(org.openide.util.NbBundle.getMessage(ConfigurationPanel.class, "ConfigurationPanel.AccessibleContext.accessibleName")); // NOI18N
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Ignored during construction and for DESELECTED events, since Swing reports a selection
     * change as a deselect followed by a select. The item is either a device-name String or, when
     * forwarded from familySelectorItemStateChanged, a FamilyDefinitions.Family.
     */
    private void deviceSelectorItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_deviceSelectorItemStateChanged
        if (settingUpUI) {
            return;
        }
        if (evt.getStateChange() != ItemEvent.SELECTED) {
            return;
        }

        // Device names arrive as Strings; the two label strings are skipped, so picking one writes
        // nothing to conf.
        if ((evt.getItem() instanceof String) && (!((String) evt.getItem()).equalsIgnoreCase(ALL_FAMILIES)) && (!((String) evt.getItem()).equalsIgnoreCase(RECENTLY_USED))) {
            String device = (String) evt.getItem();

            conf.getDevice().setValue(device);
            // Writes the header field as it stands, which is null if no header has been picked in
            // this panel.
            conf.getHeader().setValue(header);
            if (pluginBoard != null) {
                conf.getPluginBoard().setValue(pluginBoard.getName());
            } else {
                conf.getPluginBoard().setValue("");
            }

            //-- update compilerSelector and toolTree
            if (toolTree != null) {
                toolTree.update(device);
            }
            if (compilerSelector != null && !conf.isPrebuiltImageConfiguration() && !conf.isUserMakefileConfiguration()) {
                compilerSelector.update(device);
                // When no toolchain fits the new device, OK/Apply are disabled. They are enabled
                // again only through stateChanged, which starts by enabling them.
                if (compilerSelector.getSelectedToolchainMetaID() == null) {
                    setEnableOKandApplyOptions(false);
                }
            }
            String selectedDevice = deviceSelector.getSelectedItem().toString();
            // The header and plugin board choices depend on the device, so both combos are rebuilt
            // for the newly selected one.
            WizardProjectConfiguration.initHeaderUI(cbHeader, selectedDevice, lblRequiredHeader);
            WizardProjectConfiguration.initPluginBoardUI(cbPluginBoard, selectedDevice, conf.getPlatformTool().getValue());
            // Only this branch notifies WizardProjectConfiguration.changeDevice; the Family branch
            // below does not.
            WizardProjectConfiguration.changeDevice(null, evt);
        }

        // A family change: the device is read from deviceSelector's current selection instead of
        // the event, then the same updates as above follow.
        if (evt.getItem() instanceof FamilyDefinitions.Family) {
            String device = deviceSelector.getSelectedItem().toString();
            conf.getDevice().setValue(device);
            conf.getHeader().setValue(header);

            if (pluginBoard != null) {
                conf.getPluginBoard().setValue(pluginBoard.getName());
            } else {
                conf.getPluginBoard().setValue("");
            }

            //-- update compilerSelector and toolTree
            if (toolTree != null) {
                toolTree.update(device);
            }
            if (compilerSelector != null && !conf.isPrebuiltImageConfiguration() && !conf.isUserMakefileConfiguration()) {
                compilerSelector.update(device);
                if (compilerSelector.getSelectedToolchainMetaID() == null) {
                    setEnableOKandApplyOptions(false);
                }
            }
            String selectedDevice = deviceSelector.getSelectedItem().toString();
            WizardProjectConfiguration.initHeaderUI(cbHeader, selectedDevice, lblRequiredHeader);
            WizardProjectConfiguration.initPluginBoardUI(cbPluginBoard, selectedDevice, conf.getPlatformTool().getValue());
        }
    }//GEN-LAST:event_deviceSelectorItemStateChanged

    /**
     * A new family refills deviceSelector and selects its first entry, then forwards this family
     * event to the device handler's Family branch. That updates conf even when the first device
     * was already selected, because JComboBox fires item events only when the selection actually
     * changes.
     */
    private void familySelectorItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_familySelectorItemStateChanged
        if (settingUpUI) {
            return;
        }

        if (evt.getStateChange() != ItemEvent.SELECTED) {
            return;
        }

        WizardProjectConfiguration.changeFamily(evt, deviceSelector);

        deviceSelector.setSelectedItem(deviceSelector.getItemAt(0));

        deviceSelectorItemStateChanged(evt);
    }//GEN-LAST:event_familySelectorItemStateChanged

    /**
     * Reads the combo's current selection rather than the event, so the deselect and select events
     * of one change leave the same result. Every item other than "None" must be a
     * DeviceSupport.PluginBoard for the cast below.
     */
    private void cbPluginBoardItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_cbPluginBoardItemStateChanged
        // callback: pluginboad changed
        if (cbPluginBoard.isEnabled() && (cbPluginBoard.getSelectedItem() != null) && (!"None".equalsIgnoreCase(cbPluginBoard.getSelectedItem().toString()))) {
            pluginBoardName = cbPluginBoard.getSelectedItem().toString();
            pluginBoard = (DeviceSupport.PluginBoard) cbPluginBoard.getSelectedItem();
        } else {
            pluginBoardName = null;
            pluginBoard = null;
        }
        if (pluginBoard != null) {
            conf.getPluginBoard().setValue(pluginBoard.getName());
        } else {
            conf.getPluginBoard().setValue("");
        }
    }//GEN-LAST:event_cbPluginBoardItemStateChanged

    private void cbPluginBoardActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cbPluginBoardActionPerformed
    }//GEN-LAST:event_cbPluginBoardActionPerformed

    private void familySelectorActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_familySelectorActionPerformed
    }//GEN-LAST:event_familySelectorActionPerformed

    /**
     * Same rule as for the plugin board: a disabled combo or the "None" item clears the header,
     * which conf stores as "".
     */
    private void cbHeaderItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_cbHeaderItemStateChanged
        // callback: header changed
        if (cbHeader.isEnabled() && (cbHeader.getSelectedItem() != null) && (!"None".equalsIgnoreCase(cbHeader.getSelectedItem().toString()))) {
            header = cbHeader.getSelectedItem().toString();
        } else {
            header = null;
        }
        if (header != null) {
            conf.getHeader().setValue(header);
        } else {
            conf.getHeader().setValue("");
        }

    }//GEN-LAST:event_cbHeaderItemStateChanged

    private void cbHeaderActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cbHeaderActionPerformed
    }//GEN-LAST:event_cbHeaderActionPerformed

  /**
   * The tip is shown only while the tool tree shows no friendly names. toolTree must be non-null
   * here.
   */
  private void checkForTip() {
    if (toolTree.areThereAnyFriendlyNamesInUse()) {
      // there are friendly names in use turn tip off
      jTip.setText("");
    } else {
      jTip.setText("*Tip: double click on serial number (SN) to use a friendly name (FN) instead.");
    }
  }

  /**
   * Does nothing when the panel cannot customize, so the caller's controls keep their state.
   */
  private void setEnableOKandApplyOptions(boolean b) {
    if (!canCustomize) {
      return; // no control to update
    }
    for (JComponent c : controls) {
      c.setEnabled(b);
    }
  }

  /**
   * Starts by enabling OK/Apply, then each failed check disables them. For example, a tool ID of
   * "" or an unavailable tool leaves them disabled even if a toolchain is selected.
   */
  @Override
  public void stateChanged(ChangeEvent e) {
    setEnableOKandApplyOptions(true);

    if (toolTree != null) {

      if ((toolTree.getSelectedToolID() == null) || ("".equalsIgnoreCase(toolTree.getSelectedToolID())) || (toolTree.isUnavailableToolSelected() == true)) {
        setEnableOKandApplyOptions(false);
      }
      // Tool ID and serial string are written even when the selection is empty or unavailable.
      conf.getPlatformTool().setValue(toolTree.getSelectedToolID());
      conf.getPlatformToolSN().setValue(toolTree.selectedToolString());

      // The tool decides whether a plugin board may be chosen, so the board combo is refreshed on
      // every tool change.
      updatePluginBoardUI(toolTree.getSelectedToolID());
    }

    // Toolchain checks are skipped for prebuilt-image and user-makefile configurations, matching
    // the hidden compiler tree.
    if (compilerSelector != null && !conf.isPrebuiltImageConfiguration() && !conf.isUserMakefileConfiguration()) {
      if (compilerSelector.getSelectedToolchainMetaID() == null) {
        setEnableOKandApplyOptions(false);
      }
      String toolchainMetaID = compilerSelector.getSelectedToolchainMetaID();
      String toolchainDir = compilerSelector.getSelectedToolchainDir();
      String toolchainVersion = compilerSelector.getSelectedToolchainVersion();

      // Each value is wrapped in a new StringConfiguration with a null first argument, replacing
      // the previous meta ID, directory and version objects.
      conf.getLanguageToolchain().setMetaID(new StringConfiguration(null, toolchainMetaID));
      conf.getLanguageToolchain().setDir(new StringConfiguration(null, toolchainDir));
      conf.getLanguageToolchain().setVersion(new StringConfiguration(null, toolchainVersion));
    }

    if (toolTree != null) {
      checkForTip(); // update
    }
  }


  /**
   * Only the "RealICEPlatformTool" ID can enable the board combo, and only when the device has at
   * least one plugin board. If that tool has no boards, the combo is left as it was. Any other
   * tool disables the combo and selects "None", so cbPluginBoardItemStateChanged sees a disabled
   * combo, clears pluginBoard and writes "" to conf.
   */
  public void updatePluginBoardUI(String toolID) {
    DeviceSupport devS;
    try {
      devS = DeviceSupport.getInstance();

      // Get the plugin boards available for the device.
      DeviceSupport.PluginBoard[] pluginboards;
      pluginboards = devS.getPluginBoardsForDevice(conf.getDevice().getValue());

      if ("RealICEPlatformTool".equalsIgnoreCase(toolID)) {
        if ((pluginboards != null) && (pluginboards.length != 0)) {
          //Update the combobox
          cbPluginBoard.setEnabled(true);
          cbPluginBoard.setToolTipText("Select the plugin board you want to use.");
        }
      } else {
        //Update the combobox
        cbPluginBoard.setEnabled(false);
        cbPluginBoard.setToolTipText("There is no pluginboard associated with this device/tool.");
        cbPluginBoard.setSelectedItem("None");
      }
    } catch (DeviceSupportException ex) {
      // A DeviceSupport failure is reported, and the combo keeps its previous state.
      Exceptions.printStackTrace(ex);
    }
  }

  /**
   * Only the "OK" and "CANCEL" commands release the tool tree and unregister from the provider;
   * other commands, such as Apply, leave the panel listening.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals("OK") || e.getActionCommand().equals("CANCEL")) {
      toolTree.bye();
      if (mcp != null) {
        mcp.removeActionListener(this);
        mcp = null;
      }
    }
  }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JComboBox cbHeader;
    /**
     * Holds the "None" entry plus plugin board items, which cbPluginBoardItemStateChanged casts to
     * DeviceSupport.PluginBoard.
     */
    private javax.swing.JComboBox cbPluginBoard;
    private javax.swing.JComboBox deviceSelector;
    private javax.swing.JComboBox familySelector;
    private javax.swing.JTree jCompilerTreeView;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JLabel jTip;
    private javax.swing.JTree jToolTreeView;
    private javax.swing.JLabel lblCompilerToolchain;
    private javax.swing.JLabel lblDevice;
    private javax.swing.JLabel lblFamily;
    private javax.swing.JLabel lblHardwareTool;
    private javax.swing.JLabel lblHeader;
    private javax.swing.JLabel lblPluginBoard;
    private javax.swing.JLabel lblRequiredHeader;
    private javax.swing.JPanel panelTrees;
    // End of variables declaration//GEN-END:variables
}
