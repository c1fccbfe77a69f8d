/*
 * Wizard step for importing a legacy .mcp project. Every edit of the path field re-runs parse,
 * which either sets project and projectFile or sets problem, and then notifies the wizard. valid
 * reports problem, and store copies the parsed project, its device, its name and a folder beside
 * it into the wizard settings once per newly parsed project. read only updates the field when the
 * stored path differs from it.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

import com.microchip.mplab.nbide.embedded.makeproject.api.wizards.WizardProperty;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.mplab8.MCPSection;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.mplab8.ParseLegacyProject;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

/**
 * Wizard step: the legacy project file (.mcp). The file is read as soon as it is named; its device
 * goes to the device step, and its name and folder to the project step (the new project's folder
 * lies beside the .mcp file).
 */
@SuppressWarnings("serial")
public class PanelImportLegacyProject extends SettingsPanel {

    /**
     * Preferences key holding the folder of the last stored project, used as Browse's starting
     * point when the field is empty.
     */
    private static final String LastProjectFileLocationProperty = "lastProjectFileLocation";

    private final JTextField projectFilenameTextField = new JTextField(30);
    /**
     * Canonical path of the parsed file; together with project, it is non-null only after a
     * successful parse.
     */
    private File projectFile;
    private ParseLegacyProject project;
    /**
     * Message for the wizard when the field cannot be imported; it is null after a successful
     * parse.
     */
    private String problem;

    public PanelImportLegacyProject(final SettingsDescriptorPanel panel) {
        setName(getString("PanelImportLegacyProjectName"));
        setLayout(new GridBagLayout());
        JButton browse = new JButton(getString("SelectProjectInfoPanel.browse"));
        JPanel row = new JPanel(new BorderLayout(4, 0));
        row.add(projectFilenameTextField, BorderLayout.CENTER);
        row.add(browse, BorderLayout.EAST);
        SelectDevicePanel.addRow(this, 0, getString("PanelImportLegacyProject.label"), row);
        // Every kind of edit, including each keystroke, re-reads the file and then lets the wizard
        // check the step again.
        projectFilenameTextField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                parse();
                panel.fireChangeEvent();
            }

            public void removeUpdate(DocumentEvent e) {
                parse();
                panel.fireChangeEvent();
            }

            public void changedUpdate(DocumentEvent e) {
                parse();
                panel.fireChangeEvent();
            }
        });
        browse.addActionListener(e -> {
            String last = NbPreferences.forModule(PanelImportLegacyProject.class).get(LastProjectFileLocationProperty, "");
            // The chooser starts at the text already in the field, or else at the last stored
            // project folder.
            JFileChooser chooser = new JFileChooser(projectFilenameTextField.getText().isEmpty() ? last : projectFilenameTextField.getText());
            chooser.setDialogTitle(getString("PanelImportLegacyProject.LocateProject.Title"));
            chooser.setFileFilter(new FileNameExtensionFilter(getString("PanelImportLegacyProject.filter"), "mcp"));
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                // Setting the text fires the document listener, which re-parses and notifies the
                // wizard.
                projectFilenameTextField.setText(chooser.getSelectedFile().getAbsolutePath());
            }
        });
        // The initial parse on an empty field sets the no-project problem, so the step starts out
        // invalid.
        parse();
    }

    /**
     * Reads the named file; on success project holds it with its file list, else problem says
     * why it can't be imported.
     */
    private void parse() {
        // Clearing all three first ensures that a failed parse leaves no stale project behind.
        project = null;
        projectFile = null;
        problem = null;
        String path = projectFilenameTextField.getText().trim();
        File f = new File(path);
        // The extension check ignores case, so a path ending in demo.MCP is accepted.
        if (path.isEmpty() || !f.isFile() || !f.getName().toLowerCase().endsWith(".mcp")) {
            problem = getString("PanelImportLegacyProject.noProject");
            return;
        }
        try {
            ParseLegacyProject p = ParseLegacyProject.load(f.getPath());
            // Only the two listed results are rejected; any other result goes on to the device
            // check.
            switch (p.isValid()) {
                case BAD_FILE_VERSION:
                    problem = getString("PanelImportLegacyProject.badVersion");
                    return;
                case NEED_HITECH_RESAVE:
                    problem = getString("PanelImportLegacyProject.needResave");
                    return;
                default:
                    break;
            }
            // A project without a device in its header section cannot be imported.
            String device = p.getProperty(MCPSection.HEADER.heading(), MCPSection.MCPKey.HEADER_DEVICE.key());
            if (device == null || device.isEmpty()) {
                problem = getString("PanelImportLegacyProject.noDevice");
                return;
            }
            // The file list is built relative to the folder that holds the .mcp file.
            p.constructFileList(f.getParentFile());
            projectFile = f.getCanonicalFile();
            project = p;
        } catch (IOException | RuntimeException ex) {
            problem = NbBundle.getMessage(PanelImportLegacyProject.class, "PanelImportLegacyProject.unreadable", ex.getMessage());
        }
    }

    @Override
    void read(WizardDescriptor settings) {
        Object file = settings.getProperty(WizardProperty.PROJECT_FILENAME.key());
        // Comparing first avoids setting the same text, which would re-parse the file through the
        // document listener.
        if (file != null && !file.toString().equals(projectFilenameTextField.getText())) {
            projectFilenameTextField.setText(file.toString());
        }
    }

    /**
     * A newly chosen project sets the device, name and folder that the following steps offer;
     * storing the same project again keeps what the user chose there.
     */
    @Override
    void store(WizardDescriptor settings) {
        // Returning when this parser is already stored keeps any device, name or folder that the
        // user changed in later steps.
        if (project == null || project.equals(settings.getProperty(WizardProperty.PROJECT_PARSER.key()))) {
            return;
        }
        // The last four characters are dropped, as the extension check passed ignoring case.
        // Example: Demo.MCP gives the name Demo.
        String name = projectFile.getName().substring(0, projectFile.getName().length() - ".mcp".length());
        settings.putProperty(WizardProperty.PROJECT_FILENAME.key(), projectFile);
        settings.putProperty(WizardProperty.PROJECT_PARSER.key(), project);
        settings.putProperty(WizardProperty.DEVICE.key(), project.getProperty(MCPSection.HEADER.heading(), MCPSection.MCPKey.HEADER_DEVICE.key()));
        settings.putProperty(WizardProperty.PROJECT_NAME.key(), name);
        // The new project folder lies next to the .mcp file. Example: for /x/Demo.mcp it is
        // /x/Demo followed by PROJECT_FOLDER_SUFFIX.
        settings.putProperty(WizardProperty.PROJECT_DIR.key(), new File(projectFile.getParentFile(), name + SelectProjectInfoPanel.PROJECT_FOLDER_SUFFIX));
        NbPreferences.forModule(PanelImportLegacyProject.class).put(LastProjectFileLocationProperty, projectFile.getParent());
    }

    @Override
    boolean valid(WizardDescriptor settings) {
        // The step's validity is the outcome of the last parse; problem is null only when parse
        // succeeded.
        return setError(settings, problem);
    }

    private static String getString(String key) {
        return NbBundle.getMessage(PanelImportLegacyProject.class, key);
    }
}
