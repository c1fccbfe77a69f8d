package com.microchip.mplab.nbide.embedded.makeproject.configurations.ui;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Item;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ItemConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.ui.customizer.MakeCustomizer;

import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.netbeans.api.project.Project;
import org.openide.util.NbBundle;

/**
 * A file's page in one configuration: whether the file is left out of the build and whether it
 * has option sets of its own. A change is taken into the file's settings at once; turning the
 * own option sets on or off has the customizer show or hide their pages.
 */
public class ItemConfigurationPanel extends JPanel {

    private final ItemConfiguration itemConf;
    private MakeCustomizer customizer;

    public ItemConfigurationPanel(Project project, ConfigurationBook confBook, MakeConfiguration conf, Item item,
            ArrayList<JComponent> controls, boolean canCustomize) {
        super(new GridLayout(0, 1, 0, 4));
        // Looked up once; both listeners write to this configuration.
        this.itemConf = item.getItemConfiguration(conf);
        JCheckBox excluded = new JCheckBox(NbBundle.getMessage(ItemConfigurationPanel.class, "ItemConfigurationPanel.excluded.text"),
                itemConf.getExcluded().getValue());
        JCheckBox overriding = new JCheckBox(NbBundle.getMessage(ItemConfigurationPanel.class, "ItemConfigurationPanel.overriding.text"),
                itemConf.getOverriding().getValue());
        excluded.setEnabled(canCustomize);
        overriding.setEnabled(canCustomize);
        // Applied and marked changed at once; this panel has no save().
        excluded.addActionListener(e -> {
            itemConf.getExcluded().setValue(excluded.isSelected());
            itemConf.markChanged();
        });
        overriding.addActionListener(e -> {
            itemConf.getOverriding().setValue(overriding.isSelected());
            itemConf.markChanged();
            // With no customizer set, a toggle only changes the setting, and the pages are not
            // refreshed.
            if (customizer != null) {
                customizer.refresh();
            }
        });
        add(new JLabel(item.getPath()));
        add(excluded);
        add(overriding);
    }

    /**
     * The customizer whose pages follow the file's own option sets.
     */
    public void setCustomizer(MakeCustomizer customizer) {
        this.customizer = customizer;
    }
}
