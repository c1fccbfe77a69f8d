/*
 * Asks for one existing file or folder through a text field and a browse button and keeps it in a
 * single wizard property. The host and source project steps use it in folder mode, storing the
 * path as a string. Every edit fires the descriptor's change event, so valid checks the path again
 * as it is typed.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

import com.microchip.mplab.nbide.embedded.makeproject.api.wizards.WizardProperty;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

/**
 * Wizard step: one existing file or folder, stored in one wizard property (as a File, or as its
 * path when asString).
 */
@SuppressWarnings("serial")
class SelectPathPanel extends SettingsPanel {

    private final WizardProperty property;
    private final boolean folders;
    private final boolean asString;
    private final JTextField pathField = new JTextField(30);

    SelectPathPanel(final SettingsDescriptorPanel panel, String nameKey, WizardProperty property, boolean folders, boolean asString) {
        this.property = property;
        this.folders = folders;
        this.asString = asString;
        setName(NbBundle.getMessage(SelectPathPanel.class, nameKey));
        setLayout(new GridBagLayout());
        JButton browse = new JButton(NbBundle.getMessage(SelectPathPanel.class, "SelectProjectInfoPanel.browse"));
        JPanel row = new JPanel(new BorderLayout(4, 0));
        row.add(pathField, BorderLayout.CENTER);
        row.add(browse, BorderLayout.EAST);
        SelectDevicePanel.addRow(this, 0, NbBundle.getMessage(SelectPathPanel.class, nameKey + ".label"), row);
        pathField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                panel.fireChangeEvent();
            }

            public void removeUpdate(DocumentEvent e) {
                panel.fireChangeEvent();
            }

            public void changedUpdate(DocumentEvent e) {
                panel.fireChangeEvent();
            }
        });
        browse.addActionListener(e -> {
            // The chooser opens at whatever is typed now; a choice writes an absolute path, which
            // in turn fires the document listener.
            JFileChooser chooser = new JFileChooser(pathField.getText());
            chooser.setFileSelectionMode(folders ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                pathField.setText(chooser.getSelectedFile().getAbsolutePath());
            }
        });
    }

    @Override
    void read(WizardDescriptor settings) {
        Object value = settings.getProperty(property.key());
        // toString lets read take either a File or a String, whichever store wrote.
        pathField.setText(value == null ? "" : value.toString());
    }

    @Override
    void store(WizardDescriptor settings) {
        // The text is trimmed; a relative path stays relative when stored as a File, but asString
        // turns it into an absolute path against the working directory.
        File f = new File(pathField.getText().trim());
        settings.putProperty(property.key(), asString ? f.getAbsolutePath() : f);
    }

    @Override
    boolean valid(WizardDescriptor settings) {
        File f = new File(pathField.getText().trim());
        // Empty text is rejected first; otherwise folder mode needs an existing directory and file
        // mode an existing regular file, so a folder typed in file mode fails.
        if (pathField.getText().trim().isEmpty() || (folders ? !f.isDirectory() : !f.isFile())) {
            return setError(settings, NbBundle.getMessage(SelectPathPanel.class, "SelectPathPanel.missing"));
        }
        return setError(settings, null);
    }
}
