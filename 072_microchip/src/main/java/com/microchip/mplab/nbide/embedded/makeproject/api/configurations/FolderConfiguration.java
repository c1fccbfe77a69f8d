/*
 * Shows a logical folder's display name and its configuration's name as a read-only property
 * sheet.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;

/**
 * A logical folder's settings in one configuration, shown as a property sheet.
 */
public class FolderConfiguration {

    private final Folder folder;
    private final Configuration conf;

    public FolderConfiguration(Folder folder, Configuration conf) {
        this.folder = folder;
        this.conf = conf;
    }

    /**
     * The folder's general properties: its name and the configuration (read-only).
     */
    public Sheet getGeneralSheet() {
        Sheet sheet = new Sheet();
        Sheet.Set set = Sheet.createPropertiesSet();
        // The fourth argument is only the short description, fixed here. getValue reads the folder
        // on each call, so the sheet shows the current name.
        set.put(new PropertySupport.ReadOnly<String>("name", String.class, "Name", folder.getDisplayName()) {
            @Override
            public String getValue() {
                return folder.getDisplayName();
            }
        });
        // A renamed configuration shows its new name here, while the description keeps the old
        // one.
        set.put(new PropertySupport.ReadOnly<String>("configuration", String.class, "Configuration", conf.getName()) {
            @Override
            public String getValue() {
                return conf.getName();
            }
        });
        sheet.put(set);
        return sheet;
    }
}
