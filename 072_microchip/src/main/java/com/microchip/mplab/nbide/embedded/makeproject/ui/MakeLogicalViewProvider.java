package com.microchip.mplab.nbide.embedded.makeproject.ui;

import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Folder;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Item;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.netbeans.spi.project.ActionProvider;
import org.netbeans.spi.project.ui.LogicalViewProvider;
import org.netbeans.spi.project.ui.support.CommonProjectActions;
import org.netbeans.spi.project.ui.support.ProjectSensitiveActions;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.lookup.Lookups;

/**
 * The project's node in the projects window: the project with its logical folders and their
 * file items, as nbproject/configurations.xml holds them.
 */
public class MakeLogicalViewProvider implements LogicalViewProvider {

    private static final String PROJECT_ICON = "com/microchip/mplab/nbide/embedded/makeproject/ui/resources/chip.png"; //NOI18N
    private static final String FOLDER_ICON = "com/microchip/mplab/nbide/embedded/makeproject/ui/resources/logicalFolder.gif"; //NOI18N
    private static final String FOLDER_OPENED_ICON = "com/microchip/mplab/nbide/embedded/makeproject/ui/resources/logicalFolderOpened.gif"; //NOI18N

    private final MakeProject project;

    public MakeLogicalViewProvider(MakeProject project) {
        this.project = project;
    }

    @Override
    public Node createLogicalView() {
        Folder root = project.getLookup().lookup(ConfigurationBookProvider.class).getConfigurationBook().getLogicalFolders();
        AbstractNode node = new AbstractNode(new FolderChildren(root), Lookups.fixed(project, project.getProjectDirectory())) {
            @Override
            public Action[] getActions(boolean context) {
                return new Action[]{
                    ProjectSensitiveActions.projectCommandAction(ActionProvider.COMMAND_BUILD, NbBundle.getMessage(MakeLogicalViewProvider.class, "LBL_BuildAction_Name"), null),
                    ProjectSensitiveActions.projectCommandAction(ActionProvider.COMMAND_CLEAN, NbBundle.getMessage(MakeLogicalViewProvider.class, "LBL_CleanAction_Name"), null),
                    ProjectSensitiveActions.projectCommandAction(ActionProvider.COMMAND_REBUILD, NbBundle.getMessage(MakeLogicalViewProvider.class, "LBL_RebuildAction_Name"), null),
                    null,
                    CommonProjectActions.setAsMainProjectAction(),
                    CommonProjectActions.closeProjectAction(),
                    null,
                    CommonProjectActions.customizeProjectAction()
                };
            }
        };
        node.setName(project.getName());
        node.setDisplayName(project.getName());
        node.setIconBaseWithExtension(PROJECT_ICON);
        return node;
    }

    @Override
    public Node findPath(Node root, Object target) {
        if (!(target instanceof FileObject)) {
            return null;
        }
        for (Node child : root.getChildren().getNodes(true)) {
            if (target.equals(child.getLookup().lookup(FileObject.class))) {
                return child;
            }
            Node found = findPath(child, target);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A logical folder's sub-folders, then its items; follows the folder's changes while shown.
     */
    private static final class FolderChildren extends Children.Keys<Object> implements ChangeListener {

        private final Folder folder;

        FolderChildren(Folder folder) {
            this.folder = folder;
        }

        @Override
        protected void addNotify() {
            folder.addChangeListener(this);
            setKeys(keys());
        }

        @Override
        protected void removeNotify() {
            folder.removeChangeListener(this);
            setKeys(new Object[0]);
        }

        @Override
        public void stateChanged(ChangeEvent e) {
            // the folder fires under its lock: the keys are read again on the event thread
            SwingUtilities.invokeLater(() -> setKeys(keys()));
        }

        private List<Object> keys() {
            List<Object> keys = new ArrayList<>(folder.getFolders());
            keys.addAll(folder.getItems());
            return keys;
        }

        @Override
        protected Node[] createNodes(Object key) {
            if (key instanceof Folder) {
                return new Node[]{new LogicalFolderNode((Folder) key)};
            }
            Item item = (Item) key;
            FileObject fo = item.getFileObject();
            if (fo != null) {
                try {
                    return new Node[]{new FilterNode(DataObject.find(fo).getNodeDelegate())};
                } catch (DataObjectNotFoundException ex) {
                    // shown by name below
                }
            }
            AbstractNode missing = new AbstractNode(Children.LEAF);
            missing.setName(item.getPath());
            return new Node[]{missing};
        }
    }

    private static final class LogicalFolderNode extends AbstractNode {

        LogicalFolderNode(Folder folder) {
            super(new FolderChildren(folder), Lookups.singleton(folder));
            setName(folder.getName());
            setDisplayName(folder.getDisplayName());
        }

        @Override
        public Image getIcon(int type) {
            return ImageUtilities.loadImage(FOLDER_ICON);
        }

        @Override
        public Image getOpenedIcon(int type) {
            return ImageUtilities.loadImage(FOLDER_OPENED_ICON);
        }
    }
}
