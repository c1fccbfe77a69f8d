package com.microchip.mplab.ipe.ui.settings;

import javafx.util.StringConverter;

/**
 * Shows a device pack in the settings' pack chooser as "name version".
 */
public class PackInfoConverter extends StringConverter<PackInfo> {

    @Override
    public String toString(PackInfo packInfo) {
        // No selection (null) shows as empty text rather than "null".
        return (packInfo == null) ? "" : packInfo.getName() + " " + packInfo.getVersion();
    }

    /**
     * The chooser is not editable, so text is never turned back into a pack.
     */
    @Override
    public PackInfo fromString(String string) {
        return null;
    }
}
