/*
 * Builds a one-column page for a logical folder in one configuration: the folder's name and a
 * single excluded check box. The box starts ticked only when every file in items is excluded in
 * conf. Each toggle writes the box's new state into every file's item configuration and marks it
 * changed, so there is no save step. Every NativeFileItem passed in must be an Item, or the casts
 * throw ClassCastException.
 */
package com.microchip.mplab.nbide.embedded.makeproject.configurations.ui;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Folder;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Item;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.netbeans.api.project.Project;
import org.netbeans.modules.cnd.api.project.NativeFileItem;
import org.openide.util.NbBundle;

/**
 * A logical folder's page in one configuration: whether its files are left out of the build
 * (ticked when all of them are). A change is taken into each file's settings at once.
 */
public class FolderConfigurationPanel extends JPanel {

    public FolderConfigurationPanel(Project project, ConfigurationBook confBook, MakeConfiguration conf, List<NativeFileItem> items,
            ArrayList<JComponent> controls, boolean canCustomize, Folder folder) {
        super(new GridLayout(0, 1, 0, 4));
        // Starts true and is ANDed with each file's value, so one included file clears it. For
        // example, values true, false, true give false; an empty items list leaves it true and the
        // box starts ticked.
        boolean allExcluded = true;
        for (NativeFileItem item : items) {
            allExcluded &= ((Item) item).getItemConfiguration(conf).getExcluded().getValue();
        }
        JCheckBox excluded = new JCheckBox(NbBundle.getMessage(FolderConfigurationPanel.class, "FolderConfigurationPanel.excluded.text"), allExcluded);
        // With canCustomize false the box is disabled, so its listener never fires and no file is
        // changed.
        excluded.setEnabled(canCustomize);
        // The listener reads isSelected after Swing has toggled the box, so every file gets the
        // state now shown, even files whose value already matched.
        excluded.addActionListener(e -> {
            for (NativeFileItem item : items) {
                ((Item) item).getItemConfiguration(conf).getExcluded().setValue(excluded.isSelected());
                ((Item) item).getItemConfiguration(conf).markChanged();
            }
        });
        add(new JLabel(folder.getDisplayName()));
        add(excluded);
    }
}
