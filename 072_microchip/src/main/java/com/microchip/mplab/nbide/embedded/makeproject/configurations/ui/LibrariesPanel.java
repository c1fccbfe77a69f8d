/*
 * Edits a working copy of the configuration's linker library list. The constructor copies the
 * items into a list model, and the remove button deletes the selected entry from that model only.
 * save() writes the model back into the configuration. Until save() runs, the configuration keeps
 * its old list, so closing the page without saving drops the removals.
 */
package com.microchip.mplab.nbide.embedded.makeproject.configurations.ui;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.LibrariesConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.LibraryItem;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.netbeans.api.project.Project;
import org.openide.util.NbBundle;

/**
 * The Libraries page of a configuration: the libraries its image is linked with; a library can
 * be taken off the list, and save() takes the list into the configuration.
 */
public class LibrariesPanel extends JPanel {

    private final MakeConfiguration conf;
    /**
     * The panel's own copy of the list; removals change this model and never the configuration
     * directly.
     */
    private final DefaultListModel<LibraryItem> libraries = new DefaultListModel<>();

    public LibrariesPanel(Project project, MakeConfiguration conf, String baseDir, ArrayList<JComponent> controls, boolean canCustomize) {
        super(new BorderLayout(8, 4));
        this.conf = conf;
        for (LibraryItem item : conf.getLinkerConfiguration().getLibrariesConfiguration().getValue()) {
            libraries.addElement(item);
        }
        JList<LibraryItem> list = new JList<>(libraries);
        JButton remove = new JButton(NbBundle.getMessage(LibrariesPanel.class, "LibrariesPanel.remove.text"));
        // When customizing is off, the button stays disabled and the list cannot shrink.
        remove.setEnabled(canCustomize);
        remove.addActionListener(e -> {
            int i = list.getSelectedIndex();
            // getSelectedIndex returns -1 when nothing is selected, so a click with no selection
            // does nothing.
            if (i >= 0) {
                libraries.remove(i);
            }
        });
        JPanel buttons = new JPanel(new BorderLayout());
        buttons.add(remove, BorderLayout.NORTH);
        add(new JLabel(NbBundle.getMessage(LibrariesPanel.class, "LibrariesPanel.list.text")), BorderLayout.NORTH);
        add(new JScrollPane(list), BorderLayout.CENTER);
        add(buttons, BorderLayout.EAST);
    }

    public void save() {
        LibrariesConfiguration confLibraries = conf.getLinkerConfiguration().getLibrariesConfiguration();
        // Collections.list copies the model's enumeration into a new ArrayList, keeping the
        // on-screen order.
        List<LibraryItem> items = Collections.list(libraries.elements());
        // List.equals compares items pairwise in order, so an untouched page skips setValue
        // entirely. Removing one of three libraries gives a shorter list and triggers the set.
        if (!items.equals(confLibraries.getValue())) {
            confLibraries.setValue(items);
        }
    }
}
