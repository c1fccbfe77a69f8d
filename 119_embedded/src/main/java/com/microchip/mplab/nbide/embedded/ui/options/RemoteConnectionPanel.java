/*
 * Builds the form that collects a connection's name and type, plus either four IP segments and a
 * port or a serial port text, and turns it into a RemoteConnectionData. The constructor lays out
 * the Swing components and selects the first type, which fires typeComboActionPerformed to show
 * only that type's rows. It then registers the panel as a document listener on every text field
 * and fills the fields from the given data. Every text edit and every type change calls
 * validateFields, which shows the first problem found in the red label. Once setDialogDescriptor
 * has been called, validateFields also marks the dialog descriptor valid or invalid. getData reads
 * the current field texts back into a new RemoteConnectionData.
 */
package com.microchip.mplab.nbide.embedded.ui.options;

import java.awt.Dimension;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JFormattedTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import org.openide.DialogDescriptor;
import org.openide.util.NbBundle;

import com.microchip.mplab.mdbcore.platformtool.statictools.RemoteConnectionData;

/**
 * Class responsible for the creation of dialog asking name, ip address and port
 * for remote connection.
 */
public class RemoteConnectionPanel extends javax.swing.JPanel implements DocumentListener {

    /**
     * Null until setDialogDescriptor is called; validateFields checks for null, so validation
     * before then only updates the error label.
     */
    private DialogDescriptor dialogDescriptor;
    /**
     * Template for the IP segment formatters. It is never installed on a field itself;
     * newIpFormatter builds one formatter per field from its format and its allowsInvalid flag.
     */
    private final NumberFormatter format;

    /**
     * constructor.
     * Used both to define element needed for data input and display.
     *
     * @param data any previous data to display.
     */
    public RemoteConnectionPanel(final RemoteConnectionData data) {
        // Whole numbers with no grouping or fraction part. Formatted output has at least one
        // digit, so zero shows as "0" rather than an empty text.
        final DecimalFormat orig = new DecimalFormat("###");
        orig.setMinimumIntegerDigits(1);
        // Limits formatted output to three integer digits, the width of an IPv4 segment. This does
        // not bound the value to 0..255; that range belongs to the address validation in
        // validateFields.
        orig.setMaximumIntegerDigits(3);
        this.format = new NumberFormatter(orig);
        // With invalid edits disallowed, a keystroke that would make the text unparseable by the
        // format, such as a letter, is rejected as it is typed instead of being kept until focus
        // leaves.
        this.format.setAllowsInvalid(false);
        // initComponents must run first, because every later step uses the components it creates.
        // The three IP fields declared with initializers already exist at this point, since field
        // initializers run before the constructor body.
        this.initComponents();
        // JComboBox fires an action event even when the index is already selected. That event runs
        // typeComboActionPerformed, which hides the rows that do not belong to the first type.
        this.typeCombo.setSelectedIndex(0);
        // Listeners are added only after the initial selection. From here on, every text change,
        // including those made by applyData, triggers validateFields.
        this.listenToFields();
        // No descriptor is set yet, so this only fills the error label, for example with the
        // empty-name message for a new connection.
        this.validateFields();
        this.applyData(data);
    }

    /**
     * define containing dialog, so we can set Valid or not depending of
     * component content.
     *
     * @param dialogDescriptor the descriptor.
     */
    public void setDialogDescriptor(final DialogDescriptor dialogDescriptor) {
        this.dialogDescriptor = dialogDescriptor;
        // Starts invalid whatever the fields contain. With prefilled data the dialog stays invalid
        // until a field is edited or the type changes, since only those events call validateFields
        // again.
        dialogDescriptor.setValid(false);
    }

    /**
     * @return data contained in this structure.
     */
    public RemoteConnectionData getData() {

        // Only the name is trimmed here; the serial and IP texts are passed as typed. The port
        // comes from getPort, so an empty or non-numeric port text arrives as null. Fields of the
        // type that is not selected are passed too.
        return new RemoteConnectionData(
                this.nameField.getText().trim(), //Name
                this.typeCombo.getItemAt(this.typeCombo.getSelectedIndex()), //connection type
                this.comField.getText(), //serial port
                this.getPort(),
                this.ipAddressFirst.getText(),
                this.ipAddressSecond.getText(),
                this.ipAddressThird.getText(),
                this.ipAddressFourth.getText());
    }

    /**
     * call validateFields when one of the component is updated.
     *
     * @param e event given to retrieve modified document.
     */
    @Override
    public void insertUpdate(final DocumentEvent e) {
        // Inserted text can change validity in any field, so the whole form is rechecked rather
        // than only the edited field.
        this.validateFields();
    }

    /**
     * call validateFields when one of the component is updated.
     *
     * @param e event given to retrieve modified document.
     */
    @Override
    public void removeUpdate(final DocumentEvent e) {
        // Deleting text, for example emptying the name, must be able to turn the dialog invalid
        // again.
        this.validateFields();
    }

    /**
     * call validateFields when one of the component is updated.
     *
     * @param e event given to retrieve modified document.
     */
    @Override
    public void changedUpdate(final DocumentEvent e) {
        // Plain text documents rarely send attribute changes, but rechecking here keeps every
        // document event path consistent.
        this.validateFields();
    }

    /**
     * register as document listener for all fields, so given methods would be
     * called on document modifications.
     */
    private void listenToFields() {
        // The panel listens to the documents rather than the fields, so text set through setText
        // also triggers validation.
        this.nameField.getDocument().addDocumentListener(this);
        this.ipAddressFirst.getDocument().addDocumentListener(this);
        this.ipAddressSecond.getDocument().addDocumentListener(this);
        this.ipAddressThird.getDocument().addDocumentListener(this);
        this.ipAddressFourth.getDocument().addDocumentListener(this);
        this.portField.getDocument().addDocumentListener(this);
        this.comField.getDocument().addDocumentListener(this);
    }

    /**
     * check all fields values, and only authorize dialog to close on valid
     * information entered. also display and remove error message depending of
     * the type of invalid data that user left.
     */
    private void validateFields() {
        // Each check after the name runs only while valid is still true. The label therefore shows
        // only the first failure; with an empty name and a bad address, only the empty-name
        // message appears.
        boolean valid = true;
        // Cleared first, so a message from an earlier check disappears once its field is
        // corrected.
        this.errorMessages.setText("");
        if (this.nameField.getText() == null || this.nameField.getText().trim().isEmpty()) {
            valid = false;
            this.errorMessages.setText(getString("Empty_Name"));
        }
        // The checks depend on the selected type. Fields of the other type are ignored, so a bad
        // serial text does not block an Ethernet entry.
        switch (this.typeCombo.getItemAt(this.typeCombo.getSelectedIndex())) {
            case REMOTE_ETHERNET:
            case REMOTE_USB:
                if (valid && !RemoteConnectionData.isIpAddressValid(
                        this.ipAddressFirst.getText(),
                        this.ipAddressSecond.getText(),
                        this.ipAddressThird.getText(),
                        this.ipAddressFourth.getText())) {
                    valid = false;
                    this.errorMessages.setText(getString("Illegal_Address"));
                }
                // Only the parse result is tested here: "8080" and also "0" pass, while an empty
                // text or "80a" yields null and fails.
                if (valid && this.getPort() == null) {
                    valid = false;
                    this.errorMessages.setText(getString("Illegal_Port"));
                }
                break;
            case GENERIC_SERIAL:
                if (valid && !RemoteConnectionData.isGenericSerialPortValid(this.comField.getText())) {
                    valid = false;
                    this.errorMessages.setText(getString("Illegal_COM_Port"));
                }
                break;
            default:
                // Any other type disables the dialog without an error message.
                valid = false;
                break;
        }
        // This is the only place the descriptor's validity is updated after setDialogDescriptor
        // sets it to invalid.
        if (dialogDescriptor != null) {
            dialogDescriptor.setValid(valid);
        }
    }

    /**
     * extracted from port Field text
     *
     * @return standard value if validation checks are ok, null otherwise.
     */
    private Integer getPort() {
        // The port is read from a plain text field, not a formatted one, so any characters may be
        // present and must be parsed here.
        final String portText = this.portField.getText();
        Integer value = null;
        if (portText != null && !portText.trim().isEmpty()) {
            try {
                // Trimming makes " 8080 " parse as 8080. Text beyond the int range, such as
                // "99999999999", throws and gives null.
                value = Integer.parseInt(portText.trim());
            } catch (final NumberFormatException e) {
                value = null;
            }
            return value;
        }
        return value;
    }

    private static String getString(final String key) {
        // Looks the key up in the Bundle resource of this class's package, the same source
        // initComponents uses for its labels.
        return NbBundle.getMessage(RemoteConnectionPanel.class, key);
    }

    private NumberFormatter newIpFormatter() {
        // A Swing formatter is installed on one field at a time, so each of the four IP fields
        // needs its own instance. The template's Format object is passed to each new formatter.
        final NumberFormatter formatter = new NumberFormatter((NumberFormat) this.format.getFormat());
        formatter.setAllowsInvalid(this.format.getAllowsInvalid());
        return formatter;
    }

    /**
     * store the given data into the panel, so it will be display every
     * components
     *
     * @param data data to display in the panel
     */
    private void applyData(final RemoteConnectionData data) {
        // A null argument leaves the empty form as the constructor built it; applyData is only
        // called from the constructor.
        if (null != data) {
            if (data.hostName != null) {
                this.nameField.setText(data.hostName);
            }
            // Setting the type first fires the combo's action event, so the rows for that type are
            // visible before their texts are filled.
            this.typeCombo.setSelectedItem(data.connectionType);
            switch (data.connectionType) {
                case REMOTE_ETHERNET:
                case REMOTE_USB:
                    // Indexes 0 to 3 are read, so the array must hold four non-null segments. The
                    // port must also be non-null for the following toString calls.
                    final Integer[] ipAddresses = data.getIpAddressArray();
                    this.ipAddressFirst.setText(ipAddresses[0].toString());
                    this.ipAddressSecond.setText(ipAddresses[1].toString());
                    this.ipAddressThird.setText(ipAddresses[2].toString());
                    this.ipAddressFourth.setText(ipAddresses[3].toString());
                    this.portField.setText(data.port.toString());
                    break;
                case GENERIC_SERIAL:
                    // For serial data only the com field is filled; the IP and port fields keep
                    // their current texts.
                    this.comField.setText(data.comData);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * set visibility for component that need to be displayed only if user have
     * chosen USB or Ethernet connection.
     *
     * @param visible true if components need to be visible
     */
    private void showIPAddrAndPort(final boolean visible) {
        // Hides or shows both labels and their inputs together, so the grid keeps no orphan label.
        // showComData is always called with the opposite flag.
        this.ipAddressLabel.setVisible(visible);
        this.ipAddressContainer.setVisible(visible);
        this.portLabel.setVisible(visible);
        this.portField.setVisible(visible);
    }

    /**
     * set visibility for component that need to be displayed only if user have
     * chosen generic Serial connection.
     *
     * @param visible true if components need to be visible
     */
    private void showComData(final boolean visible) {
        // comExample is the sample text under the com field, so it is shown and hidden together
        // with that field.
        this.comField.setVisible(visible);
        this.comLabel.setVisible(visible);
        this.comExample.setVisible(visible);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The grid uses rows 0 name, 1 type, 2 IP address, 3 port, 4 com port, 5 com example and 6
        // error message, with labels in column 0 and inputs in column 1.
        this.nameLabel = new javax.swing.JLabel();
        this.nameField = new javax.swing.JTextField();
        this.ipAddressLabel = new javax.swing.JLabel();
        this.portLabel = new javax.swing.JLabel();
        this.portField = new javax.swing.JTextField();
        this.errorMessages = new javax.swing.JLabel();
        this.jLabel1 = new javax.swing.JLabel();
        this.typeCombo = new javax.swing.JComboBox<>();
        this.comLabel = new javax.swing.JLabel();
        this.comField = new javax.swing.JTextField();
        this.comExample = new javax.swing.JLabel();
        this.ipAddressContainer = new javax.swing.JPanel();
        this.jLabel3 = new javax.swing.JLabel();
        this.jLabel4 = new javax.swing.JLabel();
        this.ipAddressThird = new javax.swing.JFormattedTextField();
        this.jLabel5 = new javax.swing.JLabel();

        this.setLayout(new java.awt.GridBagLayout());

        this.nameLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        org.openide.awt.Mnemonics.setLocalizedText(this.nameLabel, org.openide.util.NbBundle.getMessage(RemoteConnectionPanel.class, "RemoteConnectionPanel.nameLabel.text")); // NOI18N
        this.nameLabel.setPreferredSize(new java.awt.Dimension(90, 42));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 10);
        this.add(this.nameLabel, gridBagConstraints);

        this.nameField.setColumns(15);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, making the name field the last cell of
        // its row so it spans the remaining width.
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        this.add(this.nameField, gridBagConstraints);

        this.ipAddressLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        org.openide.awt.Mnemonics.setLocalizedText(this.ipAddressLabel, org.openide.util.NbBundle.getMessage(RemoteConnectionPanel.class, "RemoteConnectionPanel.ipAddressLabel.text")); // NOI18N
        this.ipAddressLabel.setPreferredSize(new java.awt.Dimension(90, 42));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 0, 10);
        this.add(this.ipAddressLabel, gridBagConstraints);

        this.portLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        org.openide.awt.Mnemonics.setLocalizedText(this.portLabel, org.openide.util.NbBundle.getMessage(RemoteConnectionPanel.class, "RemoteConnectionPanel.portLabel.text")); // NOI18N
        this.portLabel.setPreferredSize(new java.awt.Dimension(90, 42));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 0, 10);
        this.add(this.portLabel, gridBagConstraints);

        this.portField.setColumns(15);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 10);
        this.add(this.portField, gridBagConstraints);

        // Font style 1 is bold. The fixed 300 by 42 preferred size keeps row 6 the same height
        // whether or not a message is shown.
        this.errorMessages.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        this.errorMessages.setForeground(new java.awt.Color(204, 0, 0));
        // Three spaces rather than an empty text, so the label still has content before the first
        // validation.
        org.openide.awt.Mnemonics.setLocalizedText(this.errorMessages, "   ");
        this.errorMessages.setPreferredSize(new java.awt.Dimension(300, 42));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 0, 10);
        this.add(this.errorMessages, gridBagConstraints);

        this.jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        org.openide.awt.Mnemonics.setLocalizedText(this.jLabel1, org.openide.util.NbBundle.getMessage(RemoteConnectionPanel.class, "RemoteConnectionPanel.jLabel1.text")); // NOI18N
        this.jLabel1.setPreferredSize(new java.awt.Dimension(90, 42));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 0, 10);
        this.add(this.jLabel1, gridBagConstraints);

        // The combo lists the enum constants in declaration order, so index 0, chosen in the
        // constructor, is the first declared type.
        this.typeCombo.setModel(new javax.swing.DefaultComboBoxModel<>(RemoteConnectionData.Type.values()));
        this.typeCombo.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                // Routes every selection change, including programmatic ones from the constructor
                // and applyData, to the visibility and validation handler.
                RemoteConnectionPanel.this.typeComboActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 10);
        this.add(this.typeCombo, gridBagConstraints);

        this.comLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        org.openide.awt.Mnemonics.setLocalizedText(this.comLabel, org.openide.util.NbBundle.getMessage(RemoteConnectionPanel.class, "RemoteConnectionPanel.comLabel.text")); // NOI18N
        this.comLabel.setToolTipText(org.openide.util.NbBundle.getMessage(RemoteConnectionPanel.class, "RemoteConnectionPanel.comLabel.toolTipText")); // NOI18N
        this.comLabel.setPreferredSize(new java.awt.Dimension(90, 42));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 0, 10);
        this.add(this.comLabel, gridBagConstraints);

        this.comField.setColumns(15);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 10);
        this.add(this.comField, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(this.comExample, org.openide.util.NbBundle.getMessage(RemoteConnectionPanel.class, "RemoteConnectionPanel.comExample.text")); // NOI18N
        this.comExample.setPreferredSize(new java.awt.Dimension(172, 42));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.weightx = 1.0;
        this.add(this.comExample, gridBagConstraints);

        // Inner grid holding the four segment fields alternating with three separator labels, so
        // the address occupies a single cell in row 2.
        this.ipAddressContainer.setLayout(new java.awt.GridBagLayout());

        // Five columns give room for a three-digit segment. Each field gets weightx 1.0, so the
        // four fields share extra width equally.
        this.ipAddressFirst.setColumns(5);
        // Each IP field gets its own factory and its own NumberFormatter, set up like format.
        this.ipAddressFirst.setFormatterFactory(new DefaultFormatterFactory(this.newIpFormatter()));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        this.ipAddressContainer.add(this.ipAddressFirst, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(this.jLabel3, org.openide.util.NbBundle.getMessage(RemoteConnectionPanel.class, "RemoteConnectionPanel.jLabel3.text")); // NOI18N
        this.jLabel3.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
        this.jLabel3.setAlignmentY(0.0F);
        this.jLabel3.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // Separator labels use default constraints with zero weight, so they keep their natural
        // width while the segment fields stretch.
        this.ipAddressContainer.add(this.jLabel3, new java.awt.GridBagConstraints());

        this.ipAddressSecond.setColumns(5);
        this.ipAddressSecond.setFormatterFactory(new DefaultFormatterFactory(this.newIpFormatter()));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        this.ipAddressContainer.add(this.ipAddressSecond, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(this.jLabel4, org.openide.util.NbBundle.getMessage(RemoteConnectionPanel.class, "RemoteConnectionPanel.jLabel4.text")); // NOI18N
        this.jLabel4.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
        this.jLabel4.setAlignmentY(0.0F);
        this.jLabel4.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        this.ipAddressContainer.add(this.jLabel4, new java.awt.GridBagConstraints());

        this.ipAddressThird.setColumns(5);
        this.ipAddressThird.setFormatterFactory(new DefaultFormatterFactory(this.newIpFormatter()));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        this.ipAddressContainer.add(this.ipAddressThird, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(this.jLabel5, org.openide.util.NbBundle.getMessage(RemoteConnectionPanel.class, "RemoteConnectionPanel.jLabel5.text")); // NOI18N
        this.jLabel5.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
        this.jLabel5.setAlignmentY(0.0F);
        this.jLabel5.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        this.ipAddressContainer.add(this.jLabel5, new java.awt.GridBagConstraints());

        this.ipAddressFourth.setColumns(5);
        this.ipAddressFourth.setFormatterFactory(new DefaultFormatterFactory(this.newIpFormatter()));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        this.ipAddressContainer.add(this.ipAddressFourth, gridBagConstraints);

        // The whole IP container is placed as one cell at column 1, row 2, spanning to the end of
        // that row.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 10);
        this.add(this.ipAddressContainer, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    private void typeComboActionPerformed(final java.awt.event.ActionEvent evt) { //GEN-FIRST:event_typeComboActionPerformed
        // The current size is saved before rows are hidden or shown, so the panel can be restored
        // to it afterwards.
        final Dimension previousSize = this.getSize();

        switch (this.typeCombo.getItemAt(this.typeCombo.getSelectedIndex())) {
            case REMOTE_ETHERNET:
            case REMOTE_USB:
                this.showComData(false);
                this.showIPAddrAndPort(true);
                break;
            case GENERIC_SERIAL:
                this.showComData(true);
                this.showIPAddrAndPort(false);
                break;
            default:
                break;
        }
        // Validity depends on the type, so switching type rechecks only the newly relevant fields
        // and updates the error label.
        this.validateFields();
        // Restores the size saved before the visibility change, so switching type does not resize
        // the panel.
        this.setSize(previousSize);
    }//GEN-LAST:event_typeComboActionPerformed


    /**
     * Three of the four IP fields are final and created here, before the constructor runs, while
     * ipAddressThird is created in initComponents. All four are configured alike there.
     */
    private final JFormattedTextField ipAddressFirst = new JFormattedTextField();
    private final JFormattedTextField ipAddressFourth = new JFormattedTextField();
    private javax.swing.JLabel ipAddressLabel;
    private final JFormattedTextField ipAddressSecond = new JFormattedTextField();
    private javax.swing.JFormattedTextField ipAddressThird;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JTextField nameField;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JTextField portField;
    private javax.swing.JLabel portLabel;
    /**
     * Typed by the enum, so getItemAt returns a Type that the switches in validateFields,
     * applyData and typeComboActionPerformed can use directly.
     */
    private javax.swing.JComboBox<RemoteConnectionData.Type> typeCombo;
    private javax.swing.JLabel comExample;
    private javax.swing.JTextField comField;
    private javax.swing.JLabel comLabel;
    /**
     * Shows at most one validation message at a time, written only by validateFields.
     */
    private javax.swing.JLabel errorMessages;
    private javax.swing.JPanel ipAddressContainer;

}
