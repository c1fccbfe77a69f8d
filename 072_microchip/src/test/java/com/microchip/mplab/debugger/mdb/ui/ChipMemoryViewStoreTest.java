package com.microchip.mplab.debugger.mdb.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

/**
 * The window system stores an open memory view through the properties convertor its class names
 * (writeProperties/readProperties: the memory kind, format and cell), found as the window system
 * finds it, by the class in the layer's xml/memory folder; without it the view was serialized
 * and came back, after a restart, as the default kind.
 */
class ChipMemoryViewStoreTest {

    @Test
    void aMemoryViewIsStoredByItsPropertiesConvertor() {
        // The layer entry is the class name with dots as slashes under xml/memory; if it is
        // missing, memory is null and the test fails.
        FileObject memory = FileUtil.getConfigFile("xml/memory/" + ChipMemoryView.class.getName().replace('.', '/'));
        FileObject provider = FileUtil.getConfigFile((String) memory.getAttribute("settings.providerPath"));
        // The convertor named by the entry must create ChipMemoryView, or the stored view would
        // not come back as one.
        assertEquals(ChipMemoryView.class.getName(), provider.getAttribute("settings.instanceClass"));
    }
}
