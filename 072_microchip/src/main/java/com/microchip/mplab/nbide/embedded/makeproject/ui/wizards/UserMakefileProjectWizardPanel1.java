package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

/**
 * Wizard step of a project built by the user's own makefile: its build, debug build and clean
 * commands, its images and the folder the commands run in.
 */
public class UserMakefileProjectWizardPanel1 extends SettingsDescriptorPanel {

    @Override
    SettingsPanel createPanel() {
        // The visual panel is made once, on the first getComponent call.
        return new UserMakefileProjectVisualPanel1(this);
    }
}
