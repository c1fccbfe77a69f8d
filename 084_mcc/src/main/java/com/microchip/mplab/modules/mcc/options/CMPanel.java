/*
 * Options form with two sections of checkboxes, each bound to a boolean preference. load copies
 * the preferences into the boxes, and store writes all four back. "Delete unused files" depends on
 * "Remove unused files": it is enabled only while removal is selected and is forced off whenever
 * removal is not. Every click notifies the controller through changed().
 */
package com.microchip.mplab.modules.mcc.options;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import org.openide.awt.Mnemonics;
import org.openide.util.NbPreferences;

final class CMPanel extends JPanel {
    
    /**
     * The controller is told about every user edit.
     */
    private final CMOptionsPanelController controller;
    
    CMPanel(CMOptionsPanelController controller) {
        this.controller = controller;
        // Use controller.changed() when user changes something on this page.
        initComponents();
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        
        jLabel1 = new JLabel();
        removeProjectFiles = new JCheckBox();
        deleteProjectFiles = new JCheckBox();
        jLabel2 = new JLabel();
        removeModule = new JCheckBox();
        removePin = new JCheckBox();

        Mnemonics.setLocalizedText(jLabel1, "MPLAB\u00ae Code Configurator File handling");

        Mnemonics.setLocalizedText(removeProjectFiles, "Remove unused files from the project");
        removeProjectFiles.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                removeProjectFilesActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(deleteProjectFiles, "Delete unused files from the disk");
        // Starts disabled; load enables it when the remove-files preference is true.
        deleteProjectFiles.setEnabled(false);
        deleteProjectFiles.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                deleteProjectFilesActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(jLabel2, "MPLAB\u00ae Code Configurator Dialogs");

        Mnemonics.setLocalizedText(removeModule, "Always ask before removing a module");
        removeModule.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                removeModuleActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(removePin, "Always ask before removing a pin");
        removePin.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                removePinActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // All six components sit left-aligned in one column. The trailing gap may grow to
        // Short.MAX_VALUE, so extra width goes to the right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(removePin)
                    .addComponent(deleteProjectFiles)
                    .addComponent(removeProjectFiles)
                    .addComponent(jLabel1)
                    .addComponent(removeModule)
                    .addComponent(jLabel2))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The column has a 20-pixel top gap and 5 pixels under each heading. There is a
        // related-size gap between the two file boxes and an unrelated-size gap before the second
        // heading. The two dialog boxes have no gap between them, and the bottom gap is at least
        // 27 pixels and grows.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addComponent(jLabel1)
                .addGap(5, 5, 5)
                .addComponent(removeProjectFiles)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(deleteProjectFiles)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel2)
                .addGap(5, 5, 5)
                .addComponent(removeModule)
                .addGap(0, 0, 0)
                .addComponent(removePin)
                .addContainerGap(27, Short.MAX_VALUE))
        );
    }
    
    /**
     * Both branches clear the delete box. For example, with remove and delete both on, unchecking
     * remove leaves delete disabled and off. Checking remove again enables delete but leaves it
     * off, so the user must opt in again.
     */
    private void removeProjectFilesActionPerformed(ActionEvent evt) {
        if (!removeProjectFiles.isSelected()) {
            deleteProjectFiles.setEnabled(false);
            deleteProjectFiles.setSelected(false);
        } else {
            deleteProjectFiles.setEnabled(true);
            deleteProjectFiles.setSelected(false);
        }
        controller.changed();
    }
    
    private void deleteProjectFilesActionPerformed(ActionEvent evt) {
        controller.changed();
    }
    
    private void removeModuleActionPerformed(ActionEvent evt) {
        controller.changed();
    }
    
    private void removePinActionPerformed(ActionEvent evt) {
        controller.changed();
    }
    
        
    /**
     * Assigned in initComponents, which the constructor calls, so they are set before load or
     * store run.
     */
    private JCheckBox deleteProjectFiles;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JCheckBox removeModule;
    private JCheckBox removePin;
    private JCheckBox removeProjectFiles;
    
    void load() {
        
        // When a key is absent the defaults apply: remove files, remove module and remove pin
        // default to true, and delete files defaults to false.
        removeProjectFiles.setSelected(NbPreferences.forModule(CMPanel.class).getBoolean(CMOptionsPanelController.CM_OPTION_REMOVE_FILES, true));
        if (removeProjectFiles.isSelected()) {
            deleteProjectFiles.setEnabled(true);
            // The delete preference is read only when removal is on. Otherwise the box is
            // unchecked whatever value is stored.
            deleteProjectFiles.setSelected(NbPreferences.forModule(CMPanel.class).getBoolean(CMOptionsPanelController.CM_OPTION_DELETE_FILES, false));
        } else {
            deleteProjectFiles.setEnabled(false);
            deleteProjectFiles.setSelected(false);
        }
        removeModule.setSelected(NbPreferences.forModule(CMPanel.class).getBoolean(CMOptionsPanelController.CM_OPTION_REMOVE_MODULE, true)); 
        removePin.setSelected(NbPreferences.forModule(CMPanel.class).getBoolean(CMOptionsPanelController.CM_OPTION_REMOVE_PIN, true));
    }
    
    void store() {
        
        NbPreferences.forModule(CMPanel.class).putBoolean(CMOptionsPanelController.CM_OPTION_REMOVE_FILES, removeProjectFiles.isSelected());
        // The delete value saved here is false whenever remove-files is off, because load and the
        // remove-files handler both clear the delete box in that case.
        NbPreferences.forModule(CMPanel.class).putBoolean(CMOptionsPanelController.CM_OPTION_DELETE_FILES, deleteProjectFiles.isSelected());
        NbPreferences.forModule(CMPanel.class).putBoolean(CMOptionsPanelController.CM_OPTION_REMOVE_MODULE, removeModule.isSelected());
        NbPreferences.forModule(CMPanel.class).putBoolean(CMOptionsPanelController.CM_OPTION_REMOVE_PIN, removePin.isSelected());
    }
    
    boolean valid() {
        // Check whether form is consistent and correct inputs.
        return true;
    }
    
}
