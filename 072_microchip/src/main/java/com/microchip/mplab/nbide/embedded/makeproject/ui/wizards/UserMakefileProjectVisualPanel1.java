/*
 * Lays out six text fields, one per grid row, for a makefile project's build, debug build and
 * clean commands, its image names and the working directory. read fills the fields from the wizard
 * settings and store writes their texts back, both through WizardProjectConfiguration. valid never
 * blocks the wizard.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

import java.awt.GridBagLayout;

import javax.swing.JTextField;

import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

/**
 * Visual panel of the user-makefile project wizard.
 */
@SuppressWarnings("serial")
public class UserMakefileProjectVisualPanel1 extends SettingsPanel {

    private final JTextField buildCommand = new JTextField(30);
    private final JTextField debugBuildCommand = new JTextField(30);
    private final JTextField cleanCommand = new JTextField(30);
    private final JTextField imageName = new JTextField(30);
    private final JTextField debugImageName = new JTextField(30);
    private final JTextField workingDirectory = new JTextField(30);

    public UserMakefileProjectVisualPanel1(SettingsDescriptorPanel panel) {
        setName(NbBundle.getMessage(UserMakefileProjectVisualPanel1.class, "UserMakefileProjectName"));
        setLayout(new GridBagLayout());
        // The array order fixes each field's row and label: index i takes grid row i and the
        // bundle key with i appended, e.g. cleanCommand is row 2 with the key ending in field2.
        JTextField[] fields = {buildCommand, debugBuildCommand, cleanCommand, imageName, debugImageName, workingDirectory};
        for (int i = 0; i < fields.length; i++) {
            SelectDevicePanel.addRow(this, i, NbBundle.getMessage(UserMakefileProjectVisualPanel1.class, "UserMakefileProjectVisualPanel1.field" + i), fields[i]);
        }
    }

    @Override
    void read(WizardDescriptor settings) {
        WizardProjectConfiguration.readUserMakeFileProps(settings, buildCommand, debugBuildCommand, cleanCommand, imageName, debugImageName, workingDirectory);
    }

    @Override
    void store(WizardDescriptor settings) {
        WizardProjectConfiguration.storeUserMakeFileProps(settings, buildCommand.getText(), debugBuildCommand.getText(), cleanCommand.getText(),
                imageName.getText(), debugImageName.getText(), workingDirectory.getText());
    }

    @Override
    boolean valid(WizardDescriptor settings) {
        // Passing null clears any error message in the wizard and returns true.
        return setError(settings, null);
    }
}
