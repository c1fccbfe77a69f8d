/*
 * Builds the Swing form for one DMA channel: two checkboxes, four combo boxes, three text fields
 * and a pair of 8/16-bit radio buttons, laid out in a ten-row grid on channelPanel. The
 * constructor wires each control to a caller-supplied TreeControlListener and backs each combo box
 * with a SettingComboBoxModel looked up from the ModuleData by alias. setViewer later copies one
 * channel's saved options from an Initializer into those controls and narrows the address
 * verifiers' upper range to the Initializer's limits. setViewer depends on the constructor having
 * installed IntegerInputVerifier instances on the address fields, because it casts them back from
 * the text boxes.
 */
package com.microchip.mplab.modules.mcc.modules.dma_sfr_16bit.v1;

import com.microchip.mplab.modules.mcc.common.verifier.IntegerInputVerifier;
import com.microchip.mplab.modules.mcc.common.verifier.IntegerInputVerifier.InputRange;
import com.microchip.mplab.modules.mcc.modules.dma_sfr_16bit.v1.DmaSfr16bitv1DefaultModeViewer.TreeControlListener;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.models.SettingComboBoxModel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTree;

public class DmaSfr16bitv1DefaultModeChannelViewer extends JPanel {

    /**
     * Inner panel that holds every control; callers reach it through getPanel rather than through
     * this JPanel subclass itself.
     */
    JPanel channelPanel = new JPanel();
    JCheckBox enableDMA = new JCheckBox();
    JCheckBox enableReload = new JCheckBox();
    JLabel dataSizeLabel = new JLabel();
    JRadioButton dataSize8bit = new JRadioButton();
    JRadioButton dataSize16bit = new JRadioButton();
    ButtonGroup dataSize = new ButtonGroup();
    JLabel srcAddressModeLabel = new JLabel();
    JComboBox srcAddressModeComboBox = new JComboBox();
    JLabel srcAddressLabel = new JLabel();
    JTextField srcAddressTextBox = new JTextField();
    JLabel dstAddressModeLabel = new JLabel();
    JComboBox dstAddressModeComboBox = new JComboBox();
    JLabel dstAddressLabel = new JLabel();
    JTextField dstAddressTextBox = new JTextField();
    JLabel transferModeLabel = new JLabel();
    JComboBox transferModeComboBox = new JComboBox();
    JLabel triggerSrcLabel = new JLabel();
    JComboBox triggerSrcComboBox = new JComboBox();
    JLabel transferCountLabel = new JLabel();
    JTextField transferCountTextBox = new JTextField();
    /**
     * Channel index given at construction; channelNumber keeps the same value as text for the
     * panel name.
     */
    int number;
    private final String channelNumber;

    /**
     * Default lower and upper bounds of the second accepted address range; setViewer replaces that
     * range with the Initializer's LADDR and HADDR values.
     */
    int LOWAL = 2048;
    int HIGHAL = 65535;
    private String lowal;
    private String highal;

    /**
     * Every TreeControlListener gets setupListener called with its control before it is attached,
     * and the four String parameters are setting aliases, not displayed values.
     */
    DmaSfr16bitv1DefaultModeChannelViewer(int number, JTree tree, ModuleData module, DmaSfr16bitv1DefaultModeViewer.TreeControlListener enableChannelListener,
            DmaSfr16bitv1DefaultModeViewer.TreeControlListener reloadListener, TreeControlListener dataSizeListener,
            String sourceAddressMode, TreeControlListener sourceAddressModeListener, String destAddressMode,
            TreeControlListener destAddressModeListener, String transferMode, TreeControlListener transferModeListener,
            String triggerSource, TreeControlListener triggerSourceListener, TreeControlListener sourceAddressListener,
            TreeControlListener destAddressListener, TreeControlListener countListener) {
        SettingComboBoxModel sourceAddressModeModel, destAddressModeModel, triggerSourceModel, transferModeModel;
        // Each combo box model is built from the module setting found under the given alias, so
        // the choices in each list come from the module data, not from this class.
        sourceAddressModeModel = new SettingComboBoxModel(module.getSettingByAlias(sourceAddressMode));
        destAddressModeModel = new SettingComboBoxModel(module.getSettingByAlias(destAddressMode));
        triggerSourceModel = new SettingComboBoxModel(module.getSettingByAlias(triggerSource));
        transferModeModel = new SettingComboBoxModel(module.getSettingByAlias(transferMode));

        this.number = number;
        this.channelNumber = String.valueOf(number);
        channelPanel.setLayout(new GridBagLayout());
        GridBagConstraints c;

        //Enable Channel
        c = createGbc(0, 0);
        enableDMA.setText("Enable Channel");
        enableChannelListener.setupListener(enableDMA);
        enableDMA.addActionListener(enableChannelListener);
        channelPanel.add(enableDMA, c);

        //Enable Reload
        c = createGbc(0, 1);
        enableReload.setText("Enable Reload");
        reloadListener.setupListener(enableReload);
        enableReload.addActionListener(reloadListener);
        channelPanel.add(enableReload, c);

        //Transfer Mode
        transferModeLabel.setText("Transfer Mode");
        c = createGbc(0, 2);
        channelPanel.add(transferModeLabel, c);
        c = createGbc(1, 2);
        // A gridwidth of 2 lets the control span columns 1 and 2, matching the two radio buttons
        // in the Data Size row.
        c.gridwidth = 2;
        transferModeListener.setupListener(transferModeComboBox);
        transferModeComboBox.setModel(transferModeModel);
        transferModeComboBox.addActionListener(transferModeListener);
        channelPanel.add(transferModeComboBox, c);

        //Trigger Source
        triggerSrcLabel.setText("Trigger Source: ");
        c = createGbc(0, 3);
        channelPanel.add(triggerSrcLabel, c);
        c = createGbc(1, 3);
        c.gridwidth = 2;
        triggerSourceListener.setupListener(triggerSrcComboBox);
        triggerSrcComboBox.setModel(triggerSourceModel);
        triggerSrcComboBox.addActionListener(triggerSourceListener);
        channelPanel.add(triggerSrcComboBox, c);

        //Source Address Mode
        srcAddressModeLabel.setText("Source Address Mode");
        c = createGbc(0, 4);
        channelPanel.add(srcAddressModeLabel, c);
        c = createGbc(1, 4);
        c.gridwidth = 2;
        sourceAddressModeListener.setupListener(srcAddressModeComboBox);
        srcAddressModeComboBox.setModel(sourceAddressModeModel);
        srcAddressModeComboBox.addActionListener(sourceAddressModeListener);
        channelPanel.add(srcAddressModeComboBox, c);

        //Source Address
        srcAddressLabel.setText("Source Address");
        c = createGbc(0, 5);
        channelPanel.add(srcAddressLabel, c);
        c = createGbc(1, 5);
        c.gridwidth = 2;
        sourceAddressListener.setupListener(srcAddressTextBox);
        ArrayList<InputRange> saRange = new ArrayList<InputRange>();
        // Addresses are accepted in either of two ranges: 0 to 2047, or LOWAL to HIGHAL (2048 to
        // 65535 until setViewer narrows it).
        saRange.add(new InputRange(0, 2047));
        saRange.add(new InputRange(LOWAL, HIGHAL));
        IntegerInputVerifier saVerify = new IntegerInputVerifier(saRange, 0, 16, true) {
            @Override
            public void fireEventOnValidValue() {
            }

            @Override
            public void fireEventOnInvalidValue() {
            }
        };
        srcAddressTextBox.setInputVerifier(saVerify);
        // The field listener is registered before the verifier, so for one action event it is
        // notified first.
        srcAddressTextBox.addActionListener(sourceAddressListener);
        srcAddressTextBox.addActionListener(saVerify);
        channelPanel.add(srcAddressTextBox, c);

        //Destination Address Mode
        dstAddressModeLabel.setText("Destination Address Mode");
        c = createGbc(0, 6);
        channelPanel.add(dstAddressModeLabel, c);
        c = createGbc(1, 6);
        c.gridwidth = 2;
        destAddressModeListener.setupListener(dstAddressModeComboBox);
        dstAddressModeComboBox.setModel(destAddressModeModel);
        dstAddressModeComboBox.addActionListener(destAddressModeListener);
        channelPanel.add(dstAddressModeComboBox, c);

        //Destination Address
        dstAddressLabel.setText("Destination Address");
        c = createGbc(0, 7);
        channelPanel.add(dstAddressLabel, c);
        c = createGbc(1, 7);
        c.gridwidth = 2;
        destAddressListener.setupListener(dstAddressTextBox);
        ArrayList<InputRange> daRange = new ArrayList<InputRange>();
        daRange.add(new InputRange(0, 2047));
        daRange.add(new InputRange(LOWAL, HIGHAL));
        IntegerInputVerifier daVerify = new IntegerInputVerifier(daRange, 0, 16, true) {
            @Override
            public void fireEventOnValidValue() {
            }

            @Override
            public void fireEventOnInvalidValue() {
            }
        };
        dstAddressTextBox.setInputVerifier(daVerify);
        dstAddressTextBox.addActionListener(destAddressListener);
        channelPanel.add(dstAddressTextBox, c);

        //Data Size
        dataSizeLabel.setText("Data Size");
        c = createGbc(0, 8);
        channelPanel.add(dataSizeLabel, c);
        c = createGbc(1, 8);
        // Unlike the 0.5 that createGbc gives cells past column 0, this cell has weightx 0.0.
        c.weightx = 0.0;
        dataSize8bit.setText("8 bit");
        channelPanel.add(dataSize8bit, c);
        dataSize8bit.addActionListener(dataSizeListener);
        c = createGbc(2, 8);
        dataSize16bit.setText("16 bit");
        dataSize16bit.addActionListener(dataSizeListener);
        channelPanel.add(dataSize16bit, c);
        // setupListener receives the ButtonGroup rather than a single button; both radio buttons
        // are joined to the group after it, and the group lets only one be selected.
        dataSizeListener.setupListener(dataSize);
        dataSize.add(dataSize8bit);
        dataSize.add(dataSize16bit);

        //Transfer Count
        transferCountLabel.setText("Transfer Count");
        c = createGbc(0, 9);
        channelPanel.add(transferCountLabel, c);
        c = createGbc(1, 9);
        c.gridwidth = 2;
        countListener.setupListener(transferCountTextBox);
        transferCountTextBox.addActionListener(countListener);

        // The transfer count accepts a single range of 0 to 65535.
        IntegerInputVerifier tcVerify = new IntegerInputVerifier(0, 65535, 0) {
            @Override
            public void fireEventOnValidValue() {
            }

            @Override
            public void fireEventOnInvalidValue() {
            }
        };
        transferCountTextBox.setInputVerifier(tcVerify);
        channelPanel.add(transferCountTextBox, c);

        // The name is "Channel " followed by the constructor's number, e.g. "Channel 3".
        channelPanel.setName("Channel " + channelNumber);

        channelPanel.setPreferredSize(new Dimension(400, 300));
        channelPanel.setEnabled(true);

    }

    /**
     * Insets are shared, immutable constants, so one instance can be set on many constraints.
     */
    private static final Insets TOP_LEFT = new Insets(5, 10, 5, 10);
    private static final Insets TOP_NEXTC = new Insets(0, 10, 5, 10);
    private static final Insets NEXTR_LEFT = new Insets(5, 0, 5, 10);
    private static final Insets NEXTR_NEXTC = new Insets(0, 0, 5, 10);

    /**
     * Column 0 (labels, checkboxes) is anchored WEST, fills BOTH and gets weightx 0.1; other
     * columns are anchored EAST, fill HORIZONTAL and get weightx 0.5. Insets depend on both column
     * 0 and row 0: e.g. createGbc(1, 5) gets NEXTR_NEXTC, which is (0, 0, 5, 10).
     */
    private GridBagConstraints createGbc(int x, int y) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        gbc.anchor = (x == 0) ? GridBagConstraints.WEST : GridBagConstraints.EAST;
        gbc.fill = (x == 0) ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;

        if (x == 0) {
            if (y == 0) {
                gbc.insets = TOP_LEFT;
            } else {
                gbc.insets = TOP_NEXTC;
            }
        } else {
            if (y == 0) {
                gbc.insets = NEXTR_LEFT;
            } else {
                gbc.insets = NEXTR_NEXTC;
            }
        }
        gbc.weightx = (x == 0) ? 0.1 : 0.5;
        // Every row has the same weighty, so extra height is shared evenly among the ten rows.
        gbc.weighty = 0.2;

        return gbc;
    }

    public JPanel getPanel() {
        return channelPanel;
    }

    public int getNumber() {
        return number;
    }

    /**
     * Option aliases are built by replacing "__XX__" with the channelNumber parameter, not the
     * number field; for channel 2, "CHEN__XX__" becomes "CHEN2".
     */
    public void setViewer(int channelNumber, Initializer initializer) {

        IntegerInputVerifier saverifier = (IntegerInputVerifier) srcAddressTextBox.getInputVerifier();
        IntegerInputVerifier daverifier = (IntegerInputVerifier) dstAddressTextBox.getInputVerifier();

        // LADDR and HADDR are read without a channel suffix, so they bound the address ranges for
        // any channel loaded through this method.
        lowal = initializer.getOptionByAlias("LADDR");
        highal = initializer.getOptionByAlias("HADDR");

        int lal, hal;

        // A value containing "0x" or "0X" must have the prefix first and at least four digits
        // after it; only characters 2 through 5 are parsed as hex, so "0x0800" gives 2048. Other
        // values are parsed as decimal.
        if (lowal.toUpperCase().contains("0X")) {
            lowal = lowal.substring(2, 6);
            lal = Integer.parseInt(lowal, 16);
        } else {
            lal = Integer.parseInt(lowal);
        }

        if (highal.toUpperCase().contains("0X")) {
            highal = highal.substring(2, 6);
            hal = Integer.parseInt(highal, 16);
        } else {
            hal = Integer.parseInt(highal);
        }

        // Each list is rebuilt with the fixed 0 to 2047 range plus the LADDR to HADDR range, and
        // updateLimits replaces the verifier's earlier ranges.
        ArrayList<InputRange> daRange = new ArrayList<InputRange>();
        daRange.add(new InputRange(0, 2047));

        daRange.add(new InputRange(lal, hal));

        daverifier.updateLimits(daRange);

        ArrayList<InputRange> saRange = new ArrayList<InputRange>();
        saRange.add(new InputRange(0, 2047));
        saRange.add(new InputRange(lal, hal));
        saverifier.updateLimits(saRange);

        // Only the exact string "enabled" selects the checkbox; any other value clears it, so
        // loading a channel always overwrites the earlier state.
        if ((initializer.getOptionByAlias("CHEN__XX__".replace("__XX__", Integer.toString(channelNumber)))).equals("enabled")) {
            enableDMA.setSelected(true);
        } else {
            enableDMA.setSelected(false);
        }

        if ((initializer.getOptionByAlias("RELOAD__XX__".replace("__XX__", Integer.toString(channelNumber)))).equals("enabled")) {
            enableReload.setSelected(true);
        } else {
            enableReload.setSelected(false);
        }

        // setSelectedItem passes the stored option text to the combo box, so the text must equal
        // an entry in the setting-backed model for that entry to be chosen.
        transferModeComboBox.setSelectedItem(initializer.getOptionByAlias("TRMODE__XX__".replace("__XX__", Integer.toString(channelNumber))));
        triggerSrcComboBox.setSelectedItem(initializer.getOptionByAlias("CHSEL__XX__".replace("__XX__", Integer.toString(channelNumber))));

        srcAddressModeComboBox.setSelectedItem(initializer.getOptionByAlias("SAMODE__XX__".replace("__XX__", Integer.toString(channelNumber))));
        dstAddressModeComboBox.setSelectedItem(initializer.getOptionByAlias("DAMODE__XX__".replace("__XX__", Integer.toString(channelNumber))));

        // A decimal address is rewritten as uppercase hex with a "0x" prefix, e.g. "4096" becomes
        // "1000" and then "0x1000"; a value already holding "0x" is passed on unchanged.
        String sadd = initializer.getOptionByAlias("SADDR__XX__".replace("__XX__", Integer.toString(channelNumber)));
        if (!sadd.toUpperCase().contains("0X")) {
            sadd = Integer.toHexString(Integer.parseInt(sadd));
            sadd = "0x" + sadd.toUpperCase();
        }
        IntegerInputVerifier verifier = (IntegerInputVerifier) srcAddressTextBox.getInputVerifier();
        srcAddressTextBox.setText(verifier.getFormattedValue(sadd));

        String dadd = initializer.getOptionByAlias("DADDR__XX__".replace("__XX__", Integer.toString(channelNumber)));
        if (!dadd.toUpperCase().contains("0X")) {
            dadd = Integer.toHexString(Integer.parseInt(dadd));
            dadd = "0x" + dadd.toUpperCase();
        }
        verifier = (IntegerInputVerifier) srcAddressTextBox.getInputVerifier();
        dstAddressTextBox.setText(verifier.getFormattedValue(dadd));

        // The count is shown exactly as stored, without the hex conversion used for the addresses.
        transferCountTextBox.setText(initializer.getOptionByAlias("CNT__XX__".replace("__XX__", Integer.toString(channelNumber))));
        // Only the exact text "Byte (8 bit)" selects the 8-bit button; any other value, including
        // null, selects 16-bit, and the ButtonGroup clears the other button.
        if ("Byte (8 bit)".equals(initializer.getOptionByAlias("SIZE__XX__".replace("__XX__", Integer.toString(channelNumber))))) {
            dataSize8bit.setSelected(true);
        } else {
            dataSize16bit.setSelected(true);
        }
    }

}
