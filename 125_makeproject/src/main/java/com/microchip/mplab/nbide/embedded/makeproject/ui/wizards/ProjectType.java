package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

public enum ProjectType {
    // These enums are used to indicate the type of project being created.
    APPLICATION,
    /**
     * Distinct from ProjectToken.LIBRARY, which names a kind of project member.
     */
    LIBRARY;
}
