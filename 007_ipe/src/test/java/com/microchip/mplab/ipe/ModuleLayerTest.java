/*
 * Reads the module's layer.xml and checks that every .instance entry names a Presenter.Menu class,
 * and that there are sixteen of them. It then checks, through the merged system filesystem, that
 * the device window is registered as opened and that two other windows have settings files.
 */
package com.microchip.mplab.ipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Enumeration;

import org.junit.jupiter.api.Test;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.XMLFileSystem;
import org.openide.util.actions.Presenter;

/**
 * What the platform host reads from the GUI's module: the menu layer named in the jar's manifest,
 * and the window registrations written into the generated layer.
 */
class ModuleLayerTest {

    @Test
    void menuEntriesNameMenuPresentersAndTheDeviceWindowOpensAtStart() throws Exception {
        XMLFileSystem layer = new XMLFileSystem(Installer.class.getResource("layer.xml"));
        int entries = 0;
        Enumeration<? extends FileObject> all = layer.getRoot().getChildren(true);
        while (all.hasMoreElements()) {
            FileObject fo = all.nextElement();
            if (fo.hasExt("instance")) {
                // An instance file's name, minus its extension, is its class name with dashes for
                // dots: "com-x-Foo.instance" loads "com.x.Foo". The class is loaded but not
                // initialized.
                Class<?> c = Class.forName(fo.getName().replace('-', '.'), false, getClass().getClassLoader());
                assertTrue(Presenter.Menu.class.isAssignableFrom(c), fo.getPath());
                entries++;
            }
        }
        // Adding or removing a menu entry in the layer requires changing this count.
        assertEquals(16, entries);

        // Config files come from the system filesystem that merges the modules' layers, not from
        // the XMLFileSystem read above.
        FileObject device = FileUtil.getConfigFile("Windows2/Modes/editor/DeviceControlTopComponent.wstcref");
        assertTrue(device.asText().contains("<state opened=\"true\"/>"), device.asText());
        assertNotNull(FileUtil.getConfigFile("Windows2/Components/navigatorTopComponent.settings"));
        assertNotNull(FileUtil.getConfigFile("Windows2/Components/IPESettingsTopComponent.settings"));
    }
}
