/*
 * Shows a three-row form of the project's properties. The base folder and the comma-joined source
 * roots are read-only; only the makefile name can be edited. save() trims that name and, only when
 * it is non-empty and different from the current one, stores it in the book and calls patch(). The
 * constructor casts the given book to MakeConfigurationBook, so any other ConfigurationBook throws
 * ClassCastException.
 */
package com.microchip.mplab.nbide.embedded.makeproject.configurations.ui;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.api.project.Project;
import org.openide.util.NbBundle;

/**
 * The General page of the project's properties: the project folder, its source roots and the
 * name of the project makefile (which save() takes into the book).
 */
public class ProjectPropPanel extends JPanel {

    private final MakeConfigurationBook book;
    private final JTextField makefileField = new JTextField();

    public ProjectPropPanel(Project project, ConfigurationBook configurationBook, boolean canCustomize) {
        super(new GridBagLayout());
        this.book = (MakeConfigurationBook) configurationBook;
        JTextField folderField = new JTextField(book.getBaseDir());
        folderField.setEditable(false);
        // Roots are joined with a comma and a space, so src and lib show as "src, lib"; no roots
        // show an empty field.
        JTextField rootsField = new JTextField(String.join(", ", book.getSourceRoots()));
        rootsField.setEditable(false);
        makefileField.setText(book.getProjectMakefileName());
        // The first two fields are set non-editable, while this one is disabled outright when
        // customizing is off.
        makefileField.setEnabled(canCustomize);
        addRow(0, "ProjectPropPanel.lblFolder.text", folderField);
        addRow(1, "ProjectPropPanel.lblSourceRoots.text", rootsField);
        addRow(2, "ProjectPropPanel.lblMakefile.text", makefileField);
        GridBagConstraints filler = new GridBagConstraints();
        filler.gridy = 3;
        filler.weighty = 1.0;
        add(new JPanel(), filler);
    }

    /**
     * Puts the label in column 0, anchored west with 8 pixels of right inset, and the field in
     * column 1, which takes all the extra width.
     */
    private void addRow(int row, String key, JTextField field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(4, 0, 4, 8);
        add(new JLabel(NbBundle.getMessage(ProjectPropPanel.class, key)), c);
        // New constraints are made so the label's anchor and insets do not carry over to the
        // field.
        c = new GridBagConstraints();
        c.gridy = row;
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        add(field, c);
    }

    public void save() {
        // Trimming makes "  Makefile  " equal to "Makefile". A blank entry trims to empty and is
        // ignored, keeping the old name.
        String name = makefileField.getText().trim();
        if (!name.isEmpty() && !name.equals(book.getProjectMakefileName())) {
            book.setProjectMakefileName(name);
            // patch() runs only after a real change, so saving an untouched page leaves the book
            // alone.
            book.patch();
        }
    }
}
