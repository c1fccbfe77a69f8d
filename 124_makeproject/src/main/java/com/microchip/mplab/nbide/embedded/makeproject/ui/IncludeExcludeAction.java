/*
 * Provides a node action that switches project items between excluded and included in the active
 * configuration of each node's project. enable checks each selected node for a MakeProject with an
 * active configuration and for an Item whose configuration has an exclusion flag. It also sets the
 * action label to include or exclude from that flag. performAction then compares the label with
 * the exclude text to pick the new value, so it depends on enable having run first. Each changed
 * item is saved to the configuration book, and the logical view is then notified.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui;

import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Item;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ItemConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import org.netbeans.api.project.Project;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.NodeAction;

public class IncludeExcludeAction extends NodeAction {

    /**
     * Label written by enable and read by performAction; with several nodes selected it reflects
     * the last node checked, and that one value is applied to every node.
     */
    protected String name;

    @Override
    protected boolean enable(Node[] activatedNodes) {
        boolean enabled = true;
        for (int i = 0; i < activatedNodes.length; i++) {
            Node n = activatedNodes[i];

            Project project = (Project) n.getValue("embedded.Project");
            // A node without a MakeProject or active configuration disables the whole action at
            // once.
            if (!(project instanceof MakeProject)) {
                return false;
            }
            MakeConfiguration activeConfiguration = ((MakeProject) project).getActiveConfiguration();
            if (activeConfiguration == null) {
                return false;
            }
            Item item = (Item) n.getValue("embedded.Item");
            if (item == null) {
                enabled = false;
                break;
            }
            ItemConfiguration itemConf = item.getItemConfiguration(activeConfiguration);
            if (itemConf == null || itemConf.getExcluded() == null) {
                enabled = false;
                break;
            }
            // Example: an item that is currently excluded gives the label "CTL_IncludeAction", so
            // performAction will include it.
            boolean excluded = itemConf.getExcluded().getValue();
            if (excluded) {
                name = NbBundle.getBundle(IncludeExcludeAction.class).getString("CTL_IncludeAction");
            } else {
                name = NbBundle.getBundle(IncludeExcludeAction.class).getString("CTL_ExcludeAction");
            }

            if (project == null) {
                enabled = false;
                break;
            }

            if (!enabled) {
                break;
            }
        }
        return enabled;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void performAction(Node[] activatedNodes) {

        for (int i = 0; i < activatedNodes.length; i++) {
            Node n = activatedNodes[i];

            Project project = (Project) n.getValue("embedded.Project");
            Item item = (Item) n.getValue("embedded.Item");
            if (!(project instanceof MakeProject)) {
                return;
            }
            MakeConfiguration activeConfiguration = ((MakeProject) project).getActiveConfiguration();
            if (activeConfiguration == null) {
                return;
            }
            if (item == null) {
                return;
            }
            ItemConfiguration itemConf = item.getItemConfiguration(activeConfiguration);
            if (itemConf == null) {
                return;
            }
            // True only when the label is the exclude text; an included item is then set to
            // excluded, and the include label leads to false.
            boolean excludeOrInclude = name.equalsIgnoreCase(NbBundle.getBundle(IncludeExcludeAction.class).getString("CTL_ExcludeAction"));

            ConfigurationBookProvider confBookProvider = project.getLookup().lookup(ConfigurationBookProvider.class);
            if (confBookProvider == null) {
                return;
            }
            // The flag is set and marked changed before save so that the saved book holds the new
            // value.
            itemConf.getExcluded().setValue(excludeOrInclude);
            itemConf.markChanged();

            MakeConfigurationBook confBook = confBookProvider.getConfigurationBook();
            // The book is saved once for each selected node, not once for the whole selection.
            confBook.save();

            // Notify the project that item configurations have changed.
            MakeLogicalViewProvider.checkForChangedItems(project, null, item);
        }
    }

    @Override
    public HelpCtx getHelpCtx() {
        // A null help context means no help topic is attached to this action.
        return null;
    }

    @Override
    protected boolean asynchronous() {
        // Returning false makes performAction run synchronously, not as a background task.
        return false;
    }
}
