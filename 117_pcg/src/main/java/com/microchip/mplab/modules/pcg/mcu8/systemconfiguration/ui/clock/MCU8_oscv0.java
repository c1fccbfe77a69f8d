/*
 * Clock settings panel built from a system clock source combo, an internal oscillator frequency
 * combo, a software PLL checkbox and a current-clock label, stacked in a GroupLayout. User actions
 * on the controls are reported through fireManagerModuleEvent under the keys IRCF, SCS, SPLLEN and
 * extclk. For an external clock, enableExternalClock swaps the frequency combo for a free text
 * field whose InputVerifier parses and range-checks the entry, and enableInternalClock swaps it
 * back. Setters called by the owning panel raise stopFire, the flag fireViewerEvent checks, while
 * they change a control.
 */
package com.microchip.mplab.modules.pcg.mcu8.systemconfiguration.ui.clock;

import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.models.SettingComboBoxModel;
import com.microchip.mplab.modules.pcg.core.systemconfiguration.SystemModuleModel;
import com.microchip.mplab.modules.pcg.core.utils.ArraysUtils;
import com.microchip.mplab.modules.pcg.core.utils.PCGUtils;
import com.microchip.mplab.modules.pcg.core.utils.Pair;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

public class MCU8_oscv0 extends ClockPanel {

    /**
     * Event key sent when the user picks an internal oscillator frequency.
     */
    public static final String INTERNAL_OSCILLATOR_SELECTION = "IRCF";

    /**
     * Event key for the software PLL checkbox, sent with the value enabled or disabled.
     */
    public static final String SOFTWARE_PLL = "SPLLEN";
    public static final String INTERNAL_OSC = "INTOSC";

    public static final String OSC_CONFIG_BIT = "FOSC";
    public static final String PLL_CONFIG_BIT = "PLLEN";
    public static final String WDT_CONFIG_BIT = "WDTE";
    public static final String LVP_CONFIG_BIT = "LVP";
    /**
     * Takes the place of intOscFrequency in the layout while an external clock is shown. It is
     * created in the constructor and stays hidden until enableExternalClock.
     */
    JTextField field; //field for changing the size of the oscillator clock
    /**
     * Last accepted external frequency text. The verifier compares against it, stores the
     * normalized value on acceptance and restores it on rejection. enableExternalClock sets it,
     * and it must be set before the field is verified, since verify calls equals on it.
     */
    String oldFrequency; //old frequency, to check if the frequency should be changed
    /**
     * Frequency entries listed here get the multiply icon in the combo. The constructor replaces
     * this default with the array it is given, and the renderer reads the field each time it
     * paints, so the new array takes effect.
     */
    String[] pllPossible = {"8MHz_HF"}; //arrays to validate frequency in order to add Icon
    /**
     * Exclusive upper bound on a parsed external frequency: a value of 100000000 or more is
     * rejected and the text is reverted.
     */
    double maxFrequency = 100000000;
    private boolean hasPll = true;

    public MCU8_oscv0(Setting intOscFrequencies, Setting sysClock, String[] pllPoss) {
        initComponents();
        initComponents();
        // Replaces the single placeholder entry set in initComponents with the entries of the
        // given setting.
        intOscFrequency.setModel(new SettingComboBoxModel(intOscFrequencies));
        // Without a sysClock setting, the combo keeps its placeholder model, which holds only
        // INTOSC.
        if (sysClock != null) {
            this.sysClock.setModel(new SettingComboBoxModel(sysClock));
        }
        field = new JTextField();
        // Sizing the text field like the combo keeps the row width stable when the two are
        // swapped.
        field.setSize(intOscFrequency.getPreferredSize());
        field.setPreferredSize(intOscFrequency.getPreferredSize());
        field.setVisible(false);
        // Runs when focus leaves the field and, through the action listener below, on Enter.
        // Unchanged text does nothing. Otherwise a parsed value below maxFrequency is stored as
        // oldFrequency in its normalized form and sent as an extclk event. A null parse, or a
        // value at or above the bound, puts the previous text back. It always returns true, so
        // focus is never held in the field.
        field.setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent jc) {
                String text = ((JTextField) jc).getText();
                if (!oldFrequency.equals(text)) {
                    Pair<String, Double> newF = PCGUtils.checkFrequencyStringInteger(text);
                    if (newF != null && newF.getValue2() < maxFrequency) {
                        oldFrequency = newF.getValue1();
                        fireManagerModuleEvent("extclk", oldFrequency);
                    }
                    else {
                        field.setText(oldFrequency);
                    }
                }
                return true;
            }
        });
        field.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Enter commits the entry without moving focus; the result is ignored because
                // verify always returns true.
                field.getInputVerifier().verify(field);
            }
        });

        // Adds the icon to entries named in pllPossible while hasPll holds. The renderer reuses
        // one label for every row, so the icon must be cleared in the else branch or it would
        // carry over to other rows.
        intOscFrequency.setRenderer(new DefaultListCellRenderer() {
            ImageIcon icon = new ImageIcon(PCGManager.class.getResource("/com/microchip/mplab/modules/pcg/core/ui/resources/multiply_icon.png"));

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Component listCellRendererComponent = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (hasPll && ArraysUtils.arrayContains(pllPossible, value.toString())) {
                    ((JLabel) listCellRendererComponent).setIcon(icon);
                }
                else {
                    ((JLabel) listCellRendererComponent).setIcon(null);
                }
                return listCellRendererComponent;
            }
        });
        this.setName("Clock");
        this.pllPossible = pllPoss;
        
        this.setBackground(UIManager.getColor("PCG.backgroundColor"));
    }

    @Override
    public void setCurrentClock(String clock) {
        currentClock.setText("Current clock: " + clock);
    }

    /**
     * Both the icon label and the checkbox are disabled and hidden, so the PLL row neither shows
     * nor reacts.
     */
    @Override
    public void hideSPLL() {
        jLabel2.setEnabled(false);
        softwarePLL.setEnabled(false);
        jLabel2.setVisible(false);
        softwarePLL.setVisible(false);
    }

    @Override
    public void hideSCS() {
        sysClockLabel.setEnabled(false);
        sysClockLabel.setVisible(false);
        sysClock.setEnabled(false);
        sysClock.setVisible(false);
    }

    @Override
    public void enableSoftPLL(boolean enable, boolean state) {
        // enable applies to both the icon label and the checkbox; the selection change happens
        // with stopFire raised.
        jLabel2.setEnabled(enable);
        softwarePLL.setEnabled(enable);
        stopFire = true;
        softwarePLL.setSelected(state);
        stopFire = false;
    }

    /**
     * Changes the frequency source to internal.
     *
     * @param scsName the system clock source to select
     * @param selectedFrequency the internal oscillator frequency to select
     */
    @Override
    public void enableInternalClock(String scsName, String selectedFrequency) {
        // The source and frequency selections below are made with stopFire raised.
        stopFire = true;
        sysClock.setSelectedItem(scsName);
        intOscFrequency.setVisible(true);
        intOscFrequency.setSelectedItem(selectedFrequency);
        intOscFrequency.setEnabled(true);
        Dimension preferredSize = intOscFrequency.getSize();
        preferredSize.height = intOscFrequency.getHeight();
        field.setVisible(false);
        GroupLayout layout = (GroupLayout) getLayout();
        // GroupLayout.replace throws if the old component is not managed by this layout. The
        // parent check skips the swap when the field was never added, for example when the panel
        // has only ever shown an internal clock.
        if (field.getParent() != null) {
            layout.replace(field, intOscFrequency);
        }
        internalOscLabel.setText("Internal Clock: ");
        stopFire = false;
    }

    @Override
    public void enableExternalClock(String selectedFrequency) {
        // Unlike enableInternalClock this runs without stopFire. setText does not invoke the
        // verifier, so nothing is reported until the user edits the field and then leaves it or
        // presses Enter.
        intOscFrequency.setVisible(false);
        field.setVisible(true);
        field.setText(selectedFrequency);
        field.setSize(intOscFrequency.getSize());
        GroupLayout layout = (GroupLayout) getLayout();
        // Same guard as in enableInternalClock: the combo is swapped out only while it is in the
        // container, so a second call in a row leaves the layout alone.
        if (intOscFrequency.getParent() != null) {
            layout.replace(intOscFrequency, field);
        }
        
        internalOscLabel.setText("External Clock: ");
        // Recording the shown value as oldFrequency means re-entering the same text fires no
        // extclk event. For example, after enableExternalClock with 8MHz, typing 8MHz again and
        // pressing Enter changes nothing.
        oldFrequency = selectedFrequency;
    }
    
    @Override
    public void setSysClock(String selection) {
        stopFire = true;
        // setSelectedItem can fire the combo's action listener, so the change runs with stopFire
        // raised, the same guard fireViewerEvent uses.
        sysClock.setSelectedItem(selection);
        stopFire = false;
    }

    @Override
    public void setIntosc(String selection) {
        stopFire = true;
        intOscFrequency.setSelectedItem(selection);
        stopFire = false;
    }

    @Override
    public void setEXTOsc(String osc) {
        stopFire = true;
        // oldFrequency is left as it was, so if the new text differs from it, the next
        // verification treats the text as a user change and sends extclk.
        field.setText(osc);
        stopFire = false;
    }

    /**
     * Builds every control with placeholder contents and a single-column GroupLayout, from top to
     * bottom: current clock, system clock row, frequency heading, frequency row, PLL row and
     * filler. The constructor calls it before installing the real models.
     */
    private void initComponents() {

        internalOscLabel = new JLabel();
        intOscFrequency = new JComboBox<>();
        sysClock = new JComboBox<>();
        sysClockLabel = new JLabel();
        softwarePLL = new JCheckBox();
        jLabel1 = new JLabel();
        currentClock = new JLabel();
        jLabel2 = new JLabel();
        filler1 = new Box.Filler(new Dimension(10, 10), new Dimension(10, 10), new Dimension(10, 10));
        filler2 = new Box.Filler(new Dimension(10, 10), new Dimension(10, 10), new Dimension(10, 10));

        internalOscLabel.setText("Internal Clock");
        // Clearing the preferred size lets the look and feel compute it from the label text.
        internalOscLabel.setPreferredSize(null);

        intOscFrequency.setModel(new DefaultComboBoxModel<>(new String[]{"31.25KHz_HF"}));
        intOscFrequency.setPreferredSize(null);
        // A prototype value makes the combo take its width from this text instead of measuring
        // every entry, so the width does not change with the model.
        intOscFrequency.setPrototypeDisplayValue("16MHz_HFINTOSC/4");
        intOscFrequency.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                intOscFrequencyActionPerformed(evt);
            }
        });

        sysClock.setModel(new DefaultComboBoxModel<>(new String[]{"INTOSC"}));
        sysClock.setPreferredSize(null);
        sysClock.setPrototypeDisplayValue("INTOSC");
        sysClock.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                sysClockActionPerformed(evt);
            }
        });

        sysClockLabel.setText("System Clock Select");

        softwarePLL.setText("Software PLL Enabled");
        softwarePLL.setToolTipText("Available only when PLLEN Configuration bit is set to OFF");
        softwarePLL.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                softwarePLLActionPerformed(evt);
            }
        });

        jLabel1.setText("Frequency Select");

        currentClock.setText("Current clock:");
        // The same icon the frequency renderer uses, shown beside the PLL checkbox.
        jLabel2.setIcon(new ImageIcon(getClass().getResource(("/com/microchip/mplab/modules/pcg/core/ui/resources/multiply_icon.png"))));
        jLabel2.setIconTextGap(0);

        // enableInternalClock and enableExternalClock cast getLayout() to GroupLayout, so this
        // layout must stay a GroupLayout.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);

        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jLabel1)
                                .addComponent(currentClock)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(jLabel2)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(softwarePLL))
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(internalOscLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(intOscFrequency, 0, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(filler2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(sysClockLabel)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(sysClock, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGroup(layout.createSequentialGroup()
                        .addComponent(filler1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(currentClock)
                        .addGap(10, 10, 10)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addComponent(sysClockLabel)
                                .addComponent(sysClock, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(10, 10, 10)
                        .addComponent(jLabel1)
                        .addGap(10, 10, 10)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addComponent(internalOscLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(intOscFrequency, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(filler2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(10, 10, 10)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addComponent(jLabel2)
                                .addComponent(softwarePLL, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(filler1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
    }

    private void intOscFrequencyActionPerformed(ActionEvent evt) {
        // Sends the selected entry object as it is, under the IRCF key.
        fireManagerModuleEvent(INTERNAL_OSCILLATOR_SELECTION, intOscFrequency.getSelectedItem());
    }

    private void sysClockActionPerformed(ActionEvent evt) {
        // Reports the system clock choice under the key SCS.
        fireManagerModuleEvent("SCS", sysClock.getSelectedItem());
    }

    private void softwarePLLActionPerformed(ActionEvent evt) {
        // The checkbox state is sent as the text enabled or disabled.
        fireManagerModuleEvent(SOFTWARE_PLL, softwarePLL.isSelected() ? "enabled" : "disabled");
    }

    // Variables declaration 
    private javax.swing.JLabel currentClock;
    private javax.swing.Box.Filler filler1;
    private javax.swing.Box.Filler filler2;
    private javax.swing.JComboBox intOscFrequency;
    private javax.swing.JLabel internalOscLabel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JCheckBox softwarePLL;
    private javax.swing.JComboBox sysClock;
    private javax.swing.JLabel sysClockLabel;
    // End of variables declaration   

    @Override
    public void initializeConfigurationSettings(SystemModuleModel module) {
        //nothing for now
    }

    /**
     * Returns null, not an empty list, so callers get null from this panel.
     */
    @Override
    public List<String> getUsedConfigurationBits() {
        // nothing for now.
        return null;
    }
}
