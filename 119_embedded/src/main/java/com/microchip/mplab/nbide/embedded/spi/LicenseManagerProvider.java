package com.microchip.mplab.nbide.embedded.spi;

import java.util.Set;

import javax.swing.JPanel;

/**
 * One entry of the licence management window per key: a toolchain plug-in registers its provider
 * in the layer folder Embedded/LicenseManagerProvider.
 */
public interface LicenseManagerProvider {

    /**
     * Each key is one entry of the window; getName and getJPanel take one of these keys.
     */
    Set<String> getKeys();

    String getName(String key);

    JPanel getJPanel(String key);
}
