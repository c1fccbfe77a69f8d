/*
 * A NetBeans node for one entry in a customizer tree, holding an id, a display name, an advanced
 * flag and an array of child entries. The child entries live in the plain `children` field, while
 * the node system is told the node is a leaf. Callers ask `customizerStyle` which UI to request,
 * then call `getSheet` or `getPanel`. The base class answers SHEET and returns null from both, so
 * a subclass must override the style and the matching getter. `save` and `dispose` are empty hooks
 * for subclasses.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ui;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Configuration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBook;

import javax.swing.JPanel;

import org.netbeans.api.project.Project;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Sheet;
import org.openide.util.HelpCtx;

public class CustomizerNode extends AbstractNode {
    
    public enum CustomizerStyle {
        SHEET,
        PANEL
    }

    public static final String iconbase = "com/microchip/mplab/nbide/embedded/makeproject/ui/resources/general";
    public static final String icon     = "com/microchip/mplab/nbide/embedded/makeproject/ui/resources/general.gif";
    
    public String id;
    public String name;
    public String htmlDisplayName;
    public boolean advanced;
    public CustomizerNode[] children;
    /**
     * Starts true for every node, and only `setCanCustomize` changes it.
     */
    public boolean canCustomize = true;

    public CustomizerNode(final String id,
            final String name,
            boolean advanced,
            CustomizerNode[] children) {
        // Passing `Children.LEAF` gives the node no children in the node API, so the `children`
        // array is the only record of the sub-entries.
        super(Children.LEAF);
        this.id = id;
        this.name = name;
        this.advanced = advanced;
        this.children = children;
    }

    public CustomizerNode(final String id,
            final String name,
            CustomizerNode[] children) {
        // This shorter constructor sets `advanced` to false.
        this(id, name, false, children);
    }
    
    public void setCanCustomize(boolean canCustomize) {
        this.canCustomize = canCustomize;
    }
    
    /**
     * A subclass that returns PANEL must also override `getPanel`, because the base `getPanel`
     * returns null.
     */
    public CustomizerStyle customizerStyle() {
        return CustomizerStyle.SHEET;
    }
    
    // Overridden by nodes customized from a sheet (customizerStyle == SHEET).
    public Sheet getSheet(Project project, ConfigurationBook configurationDescriptor, Configuration configuration) {
        return null;
    }
    
    // Overridden by nodes customized from a panel (customizerStyle == PANEL).
    public JPanel getPanel(Project project, ConfigurationBook configurationDescriptor) {
        return null;
    }

    @Override
    public HelpCtx getHelpCtx() {
        // The help context has an empty id, so no specific help topic is tied to the node.
        return new HelpCtx("");
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    /**
     * Returns null until `setHtmlDisplayName` is called.
     */
    public String getHtmlDisplayName() {
        return htmlDisplayName;
    }

    public void setHtmlDisplayName(String htmlDisplayName) {
        this.htmlDisplayName = htmlDisplayName;
    }

    /**
     * Empty in the base class, so nodes with nothing to store need not override it.
     */
    public void save() {
    }
    
    public void dispose() {
    }

    public String getID() {
        return id;
    }
    
}
