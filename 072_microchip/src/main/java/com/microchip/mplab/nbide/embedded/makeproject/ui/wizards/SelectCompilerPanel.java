/*
 * Lets the user pick a compiler toolchain for the device in the wizard settings, through a
 * LanguageToolchainSelector that drives the tree. read creates the selector on the first visit and
 * afterwards only refreshes it for the current device and application type. store writes the
 * chosen meta ID, folder and version, which the summary step reads back. Each change in the
 * selector fires the descriptor's change event, so the wizard runs valid again.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

import com.microchip.mplab.nbide.embedded.api.ui.LanguageToolchainSelector;
import com.microchip.mplab.nbide.embedded.makeproject.api.wizards.WizardProperty;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;

import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

/**
 * Wizard step: the compiler toolchain, from those that support the chosen device.
 */
@SuppressWarnings("serial")
public class SelectCompilerPanel extends SettingsPanel {

    private final SettingsDescriptorPanel panel;
    private final JTree compilerTreeView = new JTree();
    private LanguageToolchainSelector compilerSelector;

    public SelectCompilerPanel(SettingsDescriptorPanel panel) {
        this.panel = panel;
        setName(NbBundle.getMessage(SelectCompilerPanel.class, "SelectCompilerName"));
        setLayout(new BorderLayout(4, 4));
        add(new JLabel(NbBundle.getMessage(SelectCompilerPanel.class, "SelectCompilerPanel.compiler")), BorderLayout.NORTH);
        add(new JScrollPane(compilerTreeView), BorderLayout.CENTER);
    }

    @Override
    void read(WizardDescriptor settings) {
        String device = (String) settings.getProperty(WizardProperty.DEVICE.key());
        Object type = settings.getProperty(WizardProperty.APPLICATION_TYPE.key());
        // The first visit seeds the selector with any toolchain already stored, so an earlier
        // choice can be restored; later visits keep the same selector and its selection.
        if (compilerSelector == null) {
            compilerSelector = new LanguageToolchainSelector(compilerTreeView, e -> panel.fireChangeEvent(), device,
                    (String) settings.getProperty(WizardProperty.LANGUAGE_TOOL_META_ID.key()),
                    (String) settings.getProperty(WizardProperty.LANGUAGE_TOOLCHAIN_DIR.key()),
                    type instanceof Integer ? (Integer) type : 2);
        } else {
            // On later visits a non-Integer application type is passed as null, while the first
            // visit falls back to 2 instead.
            compilerSelector.setConfigurationType(type instanceof Integer ? (Integer) type : null);
            compilerSelector.update(device);
        }
    }

    @Override
    void store(WizardDescriptor settings) {
        // Precondition: read must have run, since compilerSelector is only created there.
        settings.putProperty(WizardProperty.LANGUAGE_TOOL_META_ID.key(), compilerSelector.getSelectedToolchainMetaID());
        settings.putProperty(WizardProperty.LANGUAGE_TOOLCHAIN_DIR.key(), compilerSelector.getSelectedToolchainDir());
        settings.putProperty(WizardProperty.LANGUAGE_TOOL_VERSION.key(), compilerSelector.getSelectedToolchainVersion());
    }

    @Override
    boolean valid(WizardDescriptor settings) {
        // The step stays blocked until a selector exists and reports a selected toolchain meta ID.
        if (compilerSelector == null || compilerSelector.getSelectedToolchainMetaID() == null) {
            return setError(settings, NbBundle.getMessage(SelectCompilerPanel.class, "SelectCompilerPanel.noCompiler"));
        }
        return setError(settings, null);
    }
}
