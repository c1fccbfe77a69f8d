package com.microchip.mplab.nbide.embedded.makeproject.api.runprofiles;

/**
 * How a configuration's image is run (its run folder, console and environment), handed on with a
 * project action. The settings the IDE's run and debug actions read are added with them.
 */
public class RunProfile {
}
