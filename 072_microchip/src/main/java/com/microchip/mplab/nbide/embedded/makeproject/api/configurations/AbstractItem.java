package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

/**
 * An entry of a configuration's list of loadables or libraries: a file, or the output of
 * another project.
 */
public interface AbstractItem {

    String getPath();

    boolean canEdit();
}
