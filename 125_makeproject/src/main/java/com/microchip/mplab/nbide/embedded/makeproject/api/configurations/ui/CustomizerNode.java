package com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ui;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Configuration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBook;

import javax.swing.JPanel;

import org.netbeans.api.project.Project;
import org.openide.nodes.Sheet;
import org.openide.util.HelpCtx;

/**
 * Allows to create in data structure the necessary datamodel for customizer.
 */
public class CustomizerNode {

    /**
     * Resource path without an extension; icon appends ".gif" to it.
     */
    public final static String iconbase = "com/microchip/mplab/nbide/embedded/makeproject/ui/resources/general"; // NOI18N
    public final static String icon = iconbase + ".gif"; // NOI18N
    public String id;
    public String name;

    public boolean advanced;

    public CustomizerNode[] children;

    /**
     * SHEET nodes provide their UI through getSheet and PANEL nodes through getPanel.
     */
    public enum CustomizerStyle {

        SHEET,
        PANEL,};

    /**
     * Creates an instance of customizer node
     * @param id
     * @param name
     * @param advanced
     * @param children
     */
    public CustomizerNode(String id, String name, boolean advanced, CustomizerNode[] children) {
        this.id = id;
        this.name = name;
        this.advanced = advanced;
        this.children = children;
    }

    /**
     * Creates an instance of customizer node
     * @param id
     * @param name
     * @param children
     */
    public CustomizerNode(String id, String name, CustomizerNode[] children) {
        // Nodes built this way are never advanced.
        this(id, name, false, children);
    }

    public CustomizerStyle customizerStyle() {
        return CustomizerStyle.SHEET;
    }

    /**
     * The base returns null; subclasses with SHEET style override this.
     */
    public Sheet getSheet(Project project, ConfigurationBook configurationDescriptor, Configuration configuration) {
        return null;
    }

    /**
     * The base returns null; subclasses with PANEL style override this.
     */
    public JPanel getPanel(Project project, ConfigurationBook configurationDescriptor) {
        return null;
    }

    public HelpCtx getHelpCtx() {
        // Empty help id.
        return new HelpCtx("");
    }

    public String getDisplayName() {
        return name;
    }
}
