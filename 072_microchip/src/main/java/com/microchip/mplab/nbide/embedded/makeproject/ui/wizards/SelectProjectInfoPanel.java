/*
 * Collects the project name, its parent location and whether an existing project may be
 * overwritten, and shows the resulting folder, location/name.X, in a read-only field. Edits to the
 * name or location recompute that folder and fire the descriptor's change event; valid then runs
 * checkProjectInfo on the trimmed values. store writes the name, folder, default makefile name and
 * overwrite flag into the settings and saves the location in module preferences. read uses that
 * saved location as the start when no project folder is stored yet.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.wizards.WizardProperty;

import java.awt.GridBagLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.netbeans.spi.project.ui.support.ProjectChooser;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

/**
 * Wizard step: the project's name and location; the project folder is <location>/<name>.X.
 */
@SuppressWarnings("serial")
public class SelectProjectInfoPanel extends SettingsPanel {

    /**
     * Appended to the project name to form the folder, so the name Blink under /work gives
     * /work/Blink.X.
     */
    static final String PROJECT_FOLDER_SUFFIX = ".X";

    private final SettingsDescriptorPanel panel;
    private final JTextField nameField = new JTextField(30);
    private final JTextField locationField = new JTextField(30);
    private final JTextField folderField = new JTextField(30);
    private final JCheckBox overwriteCheckBox = new JCheckBox(NbBundle.getMessage(SelectProjectInfoPanel.class, "SelectProjectInfoPanel.overwrite"));

    public SelectProjectInfoPanel(SettingsDescriptorPanel panel) {
        this.panel = panel;
        setName(NbBundle.getMessage(SelectProjectInfoPanel.class, "SelectProjectInfoName"));
        setLayout(new GridBagLayout());
        JButton browse = new JButton(NbBundle.getMessage(SelectProjectInfoPanel.class, "SelectProjectInfoPanel.browse"));
        JPanel locationRow = new JPanel(new java.awt.BorderLayout(4, 0));
        locationRow.add(locationField, java.awt.BorderLayout.CENTER);
        locationRow.add(browse, java.awt.BorderLayout.EAST);
        // Display only; update rewrites it from the name and location.
        folderField.setEditable(false);
        SelectDevicePanel.addRow(this, 0, NbBundle.getMessage(SelectProjectInfoPanel.class, "SelectProjectInfoPanel.name"), nameField);
        SelectDevicePanel.addRow(this, 1, NbBundle.getMessage(SelectProjectInfoPanel.class, "SelectProjectInfoPanel.location"), locationRow);
        SelectDevicePanel.addRow(this, 2, NbBundle.getMessage(SelectProjectInfoPanel.class, "SelectProjectInfoPanel.folder"), folderField);
        SelectDevicePanel.addRow(this, 3, "", overwriteCheckBox);
        DocumentListener l = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                update();
            }

            public void removeUpdate(DocumentEvent e) {
                update();
            }

            public void changedUpdate(DocumentEvent e) {
                update();
            }
        };
        nameField.getDocument().addDocumentListener(l);
        locationField.getDocument().addDocumentListener(l);
        // The checkbox does not change the folder, so it only asks the wizard to validate again.
        overwriteCheckBox.addActionListener(e -> panel.fireChangeEvent());
        browse.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser(locationField.getText());
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                locationField.setText(chooser.getSelectedFile().getAbsolutePath());
            }
        });
    }

    private void update() {
        // Runs on every edit to either field, including the text set by read, so the folder
        // display keeps up with the text.
        folderField.setText(getProjectFolder().getPath());
        panel.fireChangeEvent();
    }

    private File getProjectFolder() {
        return new File(locationField.getText().trim(), nameField.getText().trim() + PROJECT_FOLDER_SUFFIX);
    }

    @Override
    void read(WizardDescriptor settings) {
        Object name = settings.getProperty(WizardProperty.PROJECT_NAME.key());
        nameField.setText(name == null ? "" : name.toString());
        File dir = (File) settings.getProperty(WizardProperty.PROJECT_DIR.key());
        // A stored PROJECT_DIR is location/name.X, so its parent gives back the location typed
        // before; otherwise the last location saved by store is used, falling back to the
        // platform's projects folder.
        String location = dir != null ? dir.getParent()
                : NbPreferences.forModule(SelectImageFile.class).get(WizardProperty.LAST_PROJECT_FOLDER_LOCATION.key(),
                        ProjectChooser.getProjectsFolder().getPath());
        locationField.setText(location);
    }

    @Override
    void store(WizardDescriptor settings) {
        settings.putProperty(WizardProperty.PROJECT_NAME.key(), nameField.getText().trim());
        settings.putProperty(WizardProperty.PROJECT_DIR.key(), getProjectFolder());
        settings.putProperty(WizardProperty.MAKE_FILENAME.key(), MakeConfigurationBook.DEFAULT_PROJECT_MAKFILE_NAME);
        settings.putProperty(WizardProperty.OVERWRITE_EXISTING_PROJECT.key(), overwriteCheckBox.isSelected());
        // Saved so that the next new project starts in the same location.
        NbPreferences.forModule(SelectImageFile.class).put(WizardProperty.LAST_PROJECT_FOLDER_LOCATION.key(), locationField.getText().trim());
    }

    @Override
    boolean valid(WizardDescriptor settings) {
        String message = checkProjectInfo(nameField.getText().trim(), locationField.getText().trim(), overwriteCheckBox.isSelected());
        return setError(settings, message);
    }

    /**
     * The wizard's message for a project name and location, or null when a project can be made
     * there: a name is needed, the location must be an absolute path, and the project folder must
     * not exist with files in it (unless an existing project is to be overwritten).
     */
    static String checkProjectInfo(String name, String location, boolean overwrite) {
        if (name.isEmpty()) {
            return NbBundle.getMessage(SelectProjectInfoPanel.class, "SelectProjectInfoPanel.noName");
        }
        // A relative location such as work/projects is refused, as is an empty one.
        if (location.isEmpty() || !new File(location).isAbsolute()) {
            return NbBundle.getMessage(SelectProjectInfoPanel.class, "SelectProjectInfoPanel.badLocation");
        }
        File folder = new File(location, name + PROJECT_FOLDER_SUFFIX);
        // list returns null when the path is not a directory or cannot be read, and an empty array
        // for an empty folder.
        String[] files = folder.list();
        // A missing folder or an empty one passes, while a folder with entries, or a plain file of
        // that name, is refused unless overwrite is set; for example, an empty /work/Blink.X is
        // accepted but one holding a Makefile is not.
        if (folder.exists() && (files == null || files.length > 0) && !overwrite) {
            return NbBundle.getMessage(SelectProjectInfoPanel.class, "SelectProjectInfoPanel.folderExists", folder.getPath());
        }
        return null;
    }
}
