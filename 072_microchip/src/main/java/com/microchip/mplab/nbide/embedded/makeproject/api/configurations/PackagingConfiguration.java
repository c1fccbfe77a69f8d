package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import java.awt.Component;

import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;

/**
 * The packaging of a configuration's built image, shown as a property sheet.
 */
public class PackagingConfiguration {

    private final MakeConfiguration conf;

    public PackagingConfiguration(MakeConfiguration conf) {
        this.conf = conf;
    }

    /**
     * The image that is packaged (read-only), for the customizer showing it.
     */
    public Sheet getGeneralSheet(Component customizer) {
        Sheet sheet = new Sheet();
        Sheet.Set set = Sheet.createPropertiesSet();
        // The fourth argument, the tooltip, is fixed when the sheet is made. getValue reads the
        // pattern on each call, so the shown value follows later changes.
        set.put(new PropertySupport.ReadOnly<String>("output", String.class, "Output", conf.getOutputFilePattern()) {
            @Override
            public String getValue() {
                return conf.getOutputFilePattern();
            }
        });
        sheet.put(set);
        return sheet;
    }
}
