/*
 * Shows two labels for a subordinate configuration, its device name and its toolchain's meta ID,
 * each filled into a bundle message pattern. Nothing on the page can be edited, so it keeps no
 * fields and has no save method.
 */
package com.microchip.mplab.nbide.embedded.makeproject.configurations.ui;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;

import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.netbeans.api.project.Project;
import org.openide.util.NbBundle;

/**
 * The page of a subordinate core's configuration: its device and toolchain, which follow the
 * main core's project and are shown only.
 */
public class InferiorConfigurationPanel extends JPanel {

    public InferiorConfigurationPanel(Project project, ConfigurationBook confBook, MakeConfiguration conf,
            ArrayList<JComponent> controls, boolean canCustomize) {
        super(new GridLayout(0, 1, 0, 4));
        // The device value is passed as the message argument, so the bundle pattern decides where
        // it appears in the text.
        add(new JLabel(NbBundle.getMessage(InferiorConfigurationPanel.class, "InferiorConfigurationPanel.device.text", conf.getDevice().getValue())));
        add(new JLabel(NbBundle.getMessage(InferiorConfigurationPanel.class, "InferiorConfigurationPanel.toolchain.text",
                conf.getLanguageToolchain().getMetaID().getValue())));
    }
}
