/*
 * Builds and shows, read-only, the HTML notices for an import. read gathers the device, header,
 * plugin board, tools, name and folders from the wizard settings into a ProjectSummaryGenerator,
 * loads the project being imported, and writes the generator's output into the pane. The import
 * kind decides both the summary type and how the project is loaded: an IAR project file is parsed
 * here, while an MPLAB 8 import reuses the parser stored in the settings by an earlier step. The
 * step stores nothing and sets no condition of its own for going on.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainManager;
import com.microchip.mplab.nbide.embedded.makeproject.api.wizards.NewMakeProjectWizardIterator;
import com.microchip.mplab.nbide.embedded.makeproject.api.wizards.WizardProperty;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.ConvertedProject;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.conversiondetail.ProjectSummaryGenerator;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.IARProject;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.IARParser;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.mplab8.MCPSection;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.mplab8.ParseLegacyProject;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.xml.crypto.MarshalException;

import org.openide.WizardDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

/**
 * Wizard step: the import summary (project, device, tools, the files taken over and those
 * missing, settings that are not taken over) as the project summary generator writes it.
 */
@SuppressWarnings("serial")
public class PanelSummary extends SettingsPanel {

    private final JEditorPane summaryPane = new JEditorPane("text/html", "");

    public PanelSummary() {
        setName(NbBundle.getMessage(PanelSummary.class, "PanelSummaryName"));
        setLayout(new BorderLayout());
        summaryPane.setEditable(false);
        add(new JScrollPane(summaryPane), BorderLayout.CENTER);
    }

    @Override
    void read(WizardDescriptor settings) {
        // Only an Integer equal to TYPE_FROMIAR selects the IAR path; a missing property or any
        // other value falls to the MCP path.
        boolean iar = Integer.valueOf(NewMakeProjectWizardIterator.TYPE_FROMIAR).equals(settings.getProperty(WizardProperty.APPLICATION_TYPE.key()));
        ProjectSummaryGenerator.SummaryType type = iar ? ProjectSummaryGenerator.SummaryType.IAR : ProjectSummaryGenerator.SummaryType.MCP;
        ProjectSummaryGenerator generator = new ProjectSummaryGenerator(type);
        String metaID = (String) settings.getProperty(WizardProperty.LANGUAGE_TOOL_META_ID.key());
        // The meta ID, folder and version are the three values SelectCompilerPanel.store writes,
        // so the toolchain found here matches the compiler chosen in that step.
        LanguageToolchain toolchain = LanguageToolchainManager.getDefault().getToolchain(metaID,
                (String) settings.getProperty(WizardProperty.LANGUAGE_TOOLCHAIN_DIR.key()),
                (String) settings.getProperty(WizardProperty.LANGUAGE_TOOL_VERSION.key()));
        generator.setDevice((String) settings.getProperty(WizardProperty.DEVICE.key()));
        generator.setHeader((String) settings.getProperty(WizardProperty.HEADER.key()));
        Object pluginBoard = settings.getProperty(WizardProperty.PLUGINBOARD.key());
        // A missing plugin board becomes an empty string rather than null.
        generator.setPluginBoard(pluginBoard == null ? "" : pluginBoard.toString());
        generator.setPlatformToolID((String) settings.getProperty(WizardProperty.PLATFORM_TOOL_META_ID.key()));
        generator.setLanguageToolchainMeta(metaID);
        generator.setToolchain(toolchain);
        generator.setProjectName((String) settings.getProperty(WizardProperty.PROJECT_NAME.key()));
        generator.setProjectDirectory((File) settings.getProperty(WizardProperty.PROJECT_DIR.key()));
        File projectFile = (File) settings.getProperty(WizardProperty.PROJECT_FILENAME.key());
        generator.setProjectLocation(projectFile);
        ConvertedProject project;
        try {
            if (iar) {
                // The project file is parsed again on each call to read, so the summary reflects
                // the file as it is at that moment.
                IARProject iarProject = new IARProject(new IARParser().loadProject(projectFile));
                // its files' $PROJ_DIR$ is the .ewp's folder, as the import takes it
                iarProject.setProjectDirectory(projectFile.getParentFile());
                project = iarProject;
            } else {
                // Precondition: a ParseLegacyProject must already be stored under PROJECT_PARSER;
                // a null here fails on the next line with a NullPointerException, which the catch
                // below does not handle.
                ParseLegacyProject parser = (ParseLegacyProject) settings.getProperty(WizardProperty.PROJECT_PARSER.key());
                Map<MCPSection.MCPKey, String> steps = parser.getCustomBuildSteps();
                // A build step missing from the map is simply not passed to the generator.
                if (steps.get(MCPSection.MCPKey.CUSTOMBUILD_PREBUILD) != null) {
                    generator.setCustomBuildPreConversion(steps.get(MCPSection.MCPKey.CUSTOMBUILD_PREBUILD));
                }
                if (steps.get(MCPSection.MCPKey.CUSTOMBUILD_POSTBUILD) != null) {
                    generator.setCustomBuildPostConversion(steps.get(MCPSection.MCPKey.CUSTOMBUILD_POSTBUILD));
                }
                project = parser;
            }
        } catch (MarshalException | FileNotFoundException ex) {
            Exceptions.printStackTrace(ex);
            summaryPane.setText("");
            return;
        }
        summaryPane.setText("<html><body>" + generator.generateNotices(type, project) + "</body></html>");
        // Moves the caret to the start so the scroll pane opens at the top of a long summary.
        summaryPane.setCaretPosition(0);
    }

    @Override
    void store(WizardDescriptor settings) {
    }

    @Override
    boolean valid(WizardDescriptor settings) {
        // No message is passed, so this step adds no condition of its own.
        return setError(settings, null);
    }
}
