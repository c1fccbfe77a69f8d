/*
 * Edits seven build-customization values of a configuration. The constructor copies them from
 * getMakeCustomizationConfiguration into check boxes and text fields and lays them out one per
 * GridBag row. save() copies all seven back unconditionally. Text fields are indented under the
 * check box above them, and a final filler row takes the spare height so the rows stay at the top.
 */
package com.microchip.mplab.nbide.embedded.makeproject.configurations.ui;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeCustomizationConfiguration;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.api.project.Project;
import org.openide.util.NbBundle;

/**
 * The Building page of a configuration: the steps run before and after the build and the
 * treatment of the built image. save() takes them into the configuration.
 */
public class MakeCustomizationPanel extends JPanel {

    private final MakeConfiguration conf;
    /**
     * Field initializers run before the constructor body, so these boxes exist when the
     * constructor sets their state; box is static, so it can be called here.
     */
    private final JCheckBox preStepEnabled = box("MakeCustomizationPanel.preStep.text");
    private final JTextField preStep = new JTextField();
    private final JCheckBox postStepEnabled = box("MakeCustomizationPanel.postStep.text");
    private final JTextField postStep = new JTextField();
    private final JCheckBox checksumInUserID = box("MakeCustomizationPanel.checksumInUserID.text");
    private final JCheckBox longLines = box("MakeCustomizationPanel.longLines.text");
    private final JCheckBox normalizeHex = box("MakeCustomizationPanel.normalizeHex.text");

    public MakeCustomizationPanel(Project project, ConfigurationBook confBook, MakeConfiguration conf, boolean canCustomize) {
        super(new GridBagLayout());
        this.conf = conf;
        MakeCustomizationConfiguration mcc = conf.getMakeCustomizationConfiguration();
        preStepEnabled.setSelected(mcc.isApplyPreBuildStep());
        preStep.setText(mcc.getPreBuildStep());
        postStepEnabled.setSelected(mcc.isApplyPostBuildStep());
        postStep.setText(mcc.getPostBuildStep());
        checksumInUserID.setSelected(mcc.isPutChecksumInUserID());
        longLines.setSelected(mcc.isHandleLongLines());
        normalizeHex.setSelected(mcc.isNormalizeHexFile());
        // The array order is the row order: index i goes to gridy i, so moving an entry moves it
        // on screen.
        JComponent[] rows = {preStepEnabled, preStep, postStepEnabled, postStep, checksumInUserID, longLines, normalizeHex};
        for (int i = 0; i < rows.length; i++) {
            rows[i].setEnabled(canCustomize);
            GridBagConstraints c = new GridBagConstraints();
            c.gridy = i;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1.0;
            // Text fields get a 24-pixel left inset and check boxes none, so preStep sits 24
            // pixels to the right of preStepEnabled above it.
            c.insets = new Insets(2, rows[i] instanceof JTextField ? 24 : 0, 2, 0);
            add(rows[i], c);
        }
        // The filler takes gridy 7, the row after the last control, and its weighty of 1.0 absorbs
        // all extra height.
        GridBagConstraints filler = new GridBagConstraints();
        filler.gridy = rows.length;
        filler.weighty = 1.0;
        add(new JPanel(), filler);
    }

    /**
     * Builds a check box labelled by the bundle message for the key; the key is looked up against
     * this class.
     */
    private static JCheckBox box(String key) {
        return new JCheckBox(NbBundle.getMessage(MakeCustomizationPanel.class, key));
    }

    public void save() {
        MakeCustomizationConfiguration mcc = conf.getMakeCustomizationConfiguration();
        // Every value is written whether or not it changed, and the step texts are stored as
        // typed, untrimmed.
        mcc.setApplyPreBuildStep(preStepEnabled.isSelected());
        mcc.setPreBuildStep(preStep.getText());
        mcc.setApplyPostBuildStep(postStepEnabled.isSelected());
        mcc.setPostBuildStep(postStep.getText());
        mcc.setPutChecksumInUserID(checksumInUserID.isSelected());
        mcc.setHandleLongLines(longLines.isSelected());
        mcc.setNormalizeHexFile(normalizeHex.isSelected());
    }
}
