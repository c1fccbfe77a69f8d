package com.microchip.mplab.nbide.embedded.makeproject.api.actions;

/**
 * Cleans and builds the main project's debug image (the second entry of the Clean and Build Main
 * Project button's drop-down).
 */
public class DebugRebuildMainProjectAction extends DebugBuildMainProjectAction {

    /** The project command: a clean, then a build of the active configuration's debug image. */
    public static final String COMMAND = "rebuild_for_debug"; //NOI18N

    public DebugRebuildMainProjectAction() {
        // This label key is read from DebugBuildMainProjectAction's bundle, not this class's.
        super(COMMAND, "LBL_DebugRebuildMainProjectAction_Name");
    }
}
