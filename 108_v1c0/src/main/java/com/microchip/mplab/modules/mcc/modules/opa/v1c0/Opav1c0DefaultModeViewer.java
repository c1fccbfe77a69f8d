/*
 * Swing panel that edits an op-amp peripheral's settings: an enable check box, a unity-gain check
 * box, and positive and negative input combo boxes whose lists come from the Setting objects
 * passed in. The constructor builds the widgets, applies the theme background and installs the
 * combo models. Each user edit is reported through fireViewerEvent as a setting key with
 * "enabled"/"disabled" or the chosen item's text. displayCurrentInitializerSettings pushes stored
 * values back into the widgets. Selecting a combo item programmatically can echo an event, because
 * combos report through item events; setSelected on a check box fires no action event.
 */
package com.microchip.mplab.modules.mcc.modules.opa.v1c0;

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

public class Opav1c0DefaultModeViewer extends ModeContainer {

    private ButtonGroup buttonGroup1;
    private ButtonGroup buttonGroup2;
    private JCheckBox enableOpAmp;
    private JCheckBox enableUnityGain;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JComboBox negInput;
    private JComboBox posInput;
    private JPanel settings;

    /**
     * initComponents must run first: every widget field is null until it does, so the model
     * assignments below would throw.
     */
    public Opav1c0DefaultModeViewer(List<Initializer> initList, Setting posChannel, Setting negChannel) {
        initComponents();
        super.relayout();
        super.setInitializers(initList);

        // A missing theme key gives a null colour, and both panels then take their background from
        // their parent.
        Color color = (Color) UIManager.getDefaults().get("PCG.backgroundColor");
        setBackground(color);
        settings.setBackground(color);

        // These models replace the empty default models created in initComponents, so the combos
        // list only the Setting's choices.
        posInput.setModel(new SettingComboBoxModel(posChannel));
        negInput.setModel(new SettingComboBoxModel(negChannel));
    }

    /**
     * Each flag counts as on only when it equals "enabled"; any other text clears the box, and a
     * null flag throws. The channel strings must match items in the combo models.
     */
    public void displayCurrentInitializerSettings(int selectedInitializer,
            String enable,
            String unitygain,
            String poschannel,
            String negchannel) {

        // The initializer is chosen before the widgets are refreshed, so any item event echoed by
        // the combos follows the new selection.
        super.setSelectedInitializer(selectedInitializer);

        enableOpAmp.setSelected(enable.equals("enabled"));
        posInput.setSelectedItem(poschannel);
        negInput.setSelectedItem(negchannel);
        enableUnityGain.setSelected(unitygain.equals("enabled"));
    }

    /**
     * A non-editable JComboBox ignores an item that is not in its model, so an unknown input
     * leaves the current selection unchanged.
     */
    public void setPosInput(String input) {
        posInput.setSelectedItem(input);
    }

    public void setNegInput(String input) {
        negInput.setSelectedItem(input);
    }

    /**
     * The parent's cleanup runs first, and only then are the child widgets detached.
     */
    @Override
    protected void cleanUp() {
        super.cleanUp();
        removeAll();
    }

    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        buttonGroup2 = new ButtonGroup();
        settings = new JPanel();
        posInput = new JComboBox<>();
        jLabel2 = new JLabel();
        enableOpAmp = new JCheckBox();
        jLabel3 = new JLabel();
        negInput = new JComboBox<>();
        enableUnityGain = new JCheckBox();

        // The border widths are top 0, left 1, bottom 1 and right 1, so the box is open along its
        // top edge.
        settings.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(0, 0, 0)));
        settings.setMaximumSize(new Dimension(370, 376));

        posInput.setToolTipText("Select the Positive Input");
        posInput.setPreferredSize(null);
        // The prototype string fixes the combo width to fit that text, rather than the width being
        // measured from every item; clearing the preferred size above lets this computed size
        // apply.
        posInput.setPrototypeDisplayValue("FVR_buffer2");
        posInput.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                posInputItemStateChanged(evt);
            }
        });

        jLabel2.setText("Positive Input");
        jLabel2.setToolTipText("");

        // The enable box starts checked, while the unity-gain box starts unchecked.
        enableOpAmp.setSelected(true);
        enableOpAmp.setText("Enable Op-Amp");
        enableOpAmp.setToolTipText("Enable the OpAmp module");
        enableOpAmp.setBorder(null);
        enableOpAmp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableOpAmpActionPerformed(evt);
            }
        });

        jLabel3.setText("Negative Input");
        jLabel3.setToolTipText("");

        negInput.setToolTipText("Select the Negative Input");
        negInput.setPreferredSize(null);
        negInput.setPrototypeDisplayValue("FVR_buffer2");
        negInput.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                negInputItemStateChanged(evt);
            }
        });

        enableUnityGain.setText("Unity Gain Mode");
        enableUnityGain.setToolTipText("OpAmp operates in Unity Gain mode");
        enableUnityGain.setBorder(null);
        enableUnityGain.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableUnityGainActionPerformed(evt);
            }
        });

        GroupLayout settingsLayout = new GroupLayout(settings);
        settings.setLayout(settingsLayout);
        // Horizontally, the check boxes form a left column, then a fixed 70 px gap, then label and
        // combo pairs aligned on their right edges. The trailing gap is at least 319 px and
        // absorbs any extra width.
        settingsLayout.setHorizontalGroup(
                settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(settingsLayout.createSequentialGroup()
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(settingsLayout.createSequentialGroup()
                                        .addGap(10, 10, 10)
                                        .addComponent(enableOpAmp))
                                .addGroup(settingsLayout.createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(enableUnityGain)))
                        .addGap(70, 70, 70)
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addGroup(settingsLayout.createSequentialGroup()
                                        .addComponent(jLabel2)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(posInput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGroup(settingsLayout.createSequentialGroup()
                                        .addComponent(jLabel3)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(negInput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap(319, Short.MAX_VALUE))
        );
        // Vertically there are two baseline-aligned rows: the enable box beside the positive
        // input, and the unity-gain box beside the negative input. There is an 11 px gap at the
        // top and 10 px gaps between and below the rows.
        settingsLayout.setVerticalGroup(
                settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(settingsLayout.createSequentialGroup()
                        .addGap(11, 11, 11)
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(enableOpAmp)
                                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel2)
                                        .addComponent(posInput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addGap(10, 10, 10)
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(enableUnityGain)
                                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel3)
                                        .addComponent(negInput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addGap(10, 10, 10))
        );

        // The settings panel spans the full width at its preferred height, and a gap of 0 to 38 px
        // below it takes up spare height.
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
                        .addGap(0, 38, Short.MAX_VALUE))
        );
    }

    private void posInputItemStateChanged(ItemEvent evt) {
        // Changing a selection fires DESELECTED for the old item and then SELECTED for the new
        // one. For example, switching from A to B fires both, and only B is reported as the OPAPCH
        // value, not two events.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting", "OPAPCH", posInput.getSelectedItem().toString());
        }
    }

    private void enableOpAmpActionPerformed(ActionEvent evt) {
        // The action fires after the click has toggled the box, so isSelected gives the new state.
        fireViewerEvent("setting", "OPAEN", enableOpAmp.isSelected() ? "enabled" : "disabled");
    }

    private void negInputItemStateChanged(ItemEvent evt) {
        // As with the positive input, only the newly selected item is reported, under the OPANCH
        // key.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting", "OPANCH", negInput.getSelectedItem().toString());
        }
    }

    private void enableUnityGainActionPerformed(ActionEvent evt) {
        // The unity-gain state goes out under OPAUGM, using the same "enabled"/"disabled" strings
        // that displayCurrentInitializerSettings reads back.
        fireViewerEvent("setting", "OPAUGM", enableUnityGain.isSelected() ? "enabled" : "disabled");
    }
}
