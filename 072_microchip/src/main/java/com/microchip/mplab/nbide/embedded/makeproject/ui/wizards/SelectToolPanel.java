/*
 * Lets the user pick the debug or programming tool through a PlatformToolSelector on the tree.
 * read builds a new selector from the stored tool meta ID and serial and passes it to
 * WizardProjectConfiguration.readTool; store passes it to storeTool. Selection changes fire the
 * descriptor's change event, so valid runs again.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

import com.microchip.mplab.nbide.embedded.api.ui.PlatformToolSelector;
import com.microchip.mplab.nbide.embedded.makeproject.api.wizards.WizardProperty;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;

import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

/**
 * Wizard step: the debug/programming tool, from the tools that support the chosen device.
 */
@SuppressWarnings("serial")
public class SelectToolPanel extends SettingsPanel {

    private final SettingsDescriptorPanel panel;
    private final JTree toolTreeView = new JTree();
    private PlatformToolSelector toolTree;

    public SelectToolPanel(SettingsDescriptorPanel panel) {
        this.panel = panel;
        setName(NbBundle.getMessage(SelectToolPanel.class, "SelectToolName"));
        setLayout(new BorderLayout(4, 4));
        add(new JLabel(NbBundle.getMessage(SelectToolPanel.class, "SelectToolPanel.tool")), BorderLayout.NORTH);
        add(new JScrollPane(toolTreeView), BorderLayout.CENTER);
    }

    @Override
    void read(WizardDescriptor settings) {
        // storeTool ends the previous selector (bye), so each visit gets a new one.
        toolTree = new PlatformToolSelector(toolTreeView, e -> panel.fireChangeEvent(), null,
                (String) settings.getProperty(WizardProperty.PLATFORM_TOOL_META_ID.key()),
                (String) settings.getProperty(WizardProperty.PLATFORM_TOOL_SERIAL.key()));
        WizardProjectConfiguration.readTool(settings, toolTree);
    }

    @Override
    void store(WizardDescriptor settings) {
        // Precondition: read has run, so toolTree is set.
        WizardProjectConfiguration.storeTool(settings, toolTree);
    }

    @Override
    boolean valid(WizardDescriptor settings) {
        // The step stays blocked until a selector exists and a tool is selected that the selector
        // does not report as unavailable.
        if (toolTree == null || toolTree.getSelectedToolID() == null || toolTree.isUnavailableToolSelected()) {
            return setError(settings, NbBundle.getMessage(SelectToolPanel.class, "SelectToolPanel.noTool"));
        }
        return setError(settings, null);
    }
}
