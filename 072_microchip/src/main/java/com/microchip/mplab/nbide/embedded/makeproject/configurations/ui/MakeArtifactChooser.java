/*
 * Runs a modal folder chooser that opens at the current project's parent folder. Each time the
 * selected folder changes, a listener looks up the project there and refills the accessory list
 * with its configurations whose library flag matches the requested type. On approval, each
 * configuration still selected in that list becomes one MakeArtifact. The artifact holds the
 * normalized folder path, the configuration name, and the output pattern expanded two ways. The
 * list model is shared between the listener and the code that runs after the dialog closes.
 */
package com.microchip.mplab.nbide.embedded.makeproject.configurations.ui;

import com.microchip.mplab.nbide.embedded.makeproject.api.MakeArtifact;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Configuration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.ui.utils.PathPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectManager;
import org.openide.filesystems.FileUtil;
import org.openide.util.NbBundle;

/**
 * Chooses another embedded project and the configurations of it whose output this project uses:
 * its libraries (LIBRARY) or its images (PROJECT). The chooser's accessory lists the chosen
 * project folder's configurations of that kind and holds the PathPanel.
 */
public class MakeArtifactChooser {

    /**
     * LIBRARY keeps configurations whose isLibraryConfiguration is true; PROJECT keeps those where
     * it is false.
     */
    public enum ArtifactType {
        PROJECT, LIBRARY
    }

    /**
     * The artifacts of the configurations chosen, with the project's absolute location; null when
     * cancelled.
     */
    public static MakeArtifact[] showDialog(ArtifactType type, String title, Project project, Component parent) {
        // Starting in the parent folder shows sibling projects. getParentFile returns null for a
        // root path, and JFileChooser then opens at its default folder.
        File seed = new File(project.getProjectDirectory().getPath()).getParentFile();
        JFileChooser chooser = new JFileChooser(seed);
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        DefaultListModel<MakeConfiguration> confs = new DefaultListModel<>();
        JList<MakeConfiguration> list = new JList<>(confs);
        // The renderer shows each configuration by its getName() value instead of the object's
        // toString.
        list.setCellRenderer(new javax.swing.DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus) {
                return super.getListCellRendererComponent(l, ((Configuration) value).getName(), index, selected, focus);
            }
        });
        JPanel accessory = new JPanel(new BorderLayout(0, 4));
        accessory.add(new JLabel(NbBundle.getMessage(MakeArtifactChooser.class, "MakeArtifactChooser.confs")), BorderLayout.NORTH);
        accessory.add(new JScrollPane(list), BorderLayout.CENTER);
        accessory.add(new PathPanel(), BorderLayout.SOUTH);
        chooser.setAccessory(accessory);
        chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, e -> {
            // The list is cleared first, so entries from a previously selected folder never
            // remain.
            confs.clear();
            MakeConfigurationBook book = book((File) e.getNewValue());
            // A folder with no project yields a null book; the empty array then skips the loop and
            // leaves the list empty.
            for (Configuration c : book == null ? new Configuration[0] : book.getConfs().getConfs()) {
                MakeConfiguration conf = (MakeConfiguration) c;
                // Comparing the two booleans keeps library configurations for LIBRARY and all
                // others for PROJECT.
                if (conf.isLibraryConfiguration() == (type == ArtifactType.LIBRARY)) {
                    confs.addElement(conf);
                }
            }
            // Preselects the first match so that approving at once yields one artifact. On an
            // empty model, index 0 is out of range and nothing is selected.
            list.setSelectedIndex(0);
        });
        // Cancelling or closing the dialog gives a result other than APPROVE_OPTION, so null means
        // no choice was made.
        if (chooser.showDialog(parent, null) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        // normalizeFile yields an absolute path without . or .. segments, which every artifact
        // shares.
        String location = FileUtil.normalizeFile(chooser.getSelectedFile()).getPath();
        List<MakeArtifact> artifacts = new ArrayList<>();
        for (MakeConfiguration conf : list.getSelectedValuesList()) {
            String pattern = conf.getOutputFilePattern();
            // The output pattern is expanded twice, with expandMacros's flag false and then true,
            // and both results go into the artifact.
            artifacts.add(new MakeArtifact(location, conf.getName(), conf.expandMacros(pattern, false), conf.expandMacros(pattern, true)));
        }
        // An empty array, not null, means the dialog was approved with no configuration selected.
        return artifacts.toArray(new MakeArtifact[0]);
    }

    /**
     * The book of the embedded project in the folder, or null.
     */
    private static MakeConfigurationBook book(File dir) {
        try {
            // A null dir, for example when the selection is cleared, skips the project lookup.
            Project p = dir == null ? null : ProjectManager.getDefault().findProject(FileUtil.toFileObject(FileUtil.normalizeFile(dir)));
            return p == null ? null : MakeConfigurationBook.getMakeConfigurationDescriptor(p);
        } catch (java.io.IOException | IllegalArgumentException ex) {
            return null;
        }
    }
}
