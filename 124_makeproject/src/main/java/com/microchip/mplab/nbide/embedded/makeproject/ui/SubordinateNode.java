/*
 * Shows one subordinate project of a host project as a leaf node in the project tree. The
 * constructor resolves the referenced project once from the item's path, relative to the host
 * directory. The display name, which is also used as the node name, is that project's directory
 * name, or the stored path when resolution failed. The lookup holds the node and the host project,
 * and getValue exposes the project and item by string keys. The nested actions use these to open
 * the subordinate projects or to remove the item from the host's configuration book and save it.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui;

import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.SubordinateProjectItem;

import java.awt.Image;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.Action;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.actions.NodeAction;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

class SubordinateNode extends AbstractNode {

    private static final String PROJECT_ICON = "com/microchip/mplab/nbide/embedded/makeproject/ui/resources/chip.png"; // NOI18N
    private static final String BROKEN_ICON = "com/microchip/mplab/nbide/embedded/makeproject/ui/resources/brokenProjectBadge.gif"; // NOI18N

    /**
     * Host whose directory path is the base used to resolve the subordinate item's path.
     */
    private Project hostProject;
    private SubordinateProjectItem item;
    /**
     * Resolved once in the constructor; null when the item's path does not resolve to a project,
     * in which case the node shows the raw path.
     */
    private Project subordinateProject;
    /**
     * Created by the first getIcon call and cached for the node's life.
     */
    private Image cachedIcon;

    public SubordinateNode(Project hostProject, SubordinateProjectItem item) {
        this(hostProject, item, new InstanceContent());
    }

    /**
     * The lookup is built from content before super is called, and the node and host are added
     * after; RemoveSubordinateProjectAction finds the host through lookup(Project.class).
     */
    private SubordinateNode(Project hostProject, SubordinateProjectItem item, InstanceContent content) {
        super(Children.LEAF, new AbstractLookup(content));
        content.add(this);
        content.add(hostProject);
        this.hostProject = hostProject;
        this.item = item;

        // Dereferences item, so the constructor requires a non-null item.
        subordinateProject = item.getProject(hostProject.getProjectDirectory().getPath());
    }

    /**
     * "embedded.Project" resolves the project again on every call rather than returning the cached
     * field; "embedded.SubordinateProjectItem" returns the item; other keys go to super.getValue.
     */
    @Override
    public Object getValue(String key) {
        if (key.equals("embedded.Project")) { // NOI18N
            if (item != null) {
                return item.getProject(hostProject.getProjectDirectory().getPath());
            }
        } else if (key.equals("embedded.SubordinateProjectItem")) { // NOI18N
            return item;
        }

        return super.getValue(key);
    }

    @Override
    public String getDisplayName() {
        // A resolved project shows its directory name, for example "Boot.X"; otherwise the stored
        // path is shown.
        if (subordinateProject == null) {
            return item.getPath();
        } else {
            return subordinateProject.getProjectDirectory().getName();
        }
    }

    @Override
    public String getName() {
        // The name is derived from the display name, the reverse of LoadableNode, so both always
        // give the same text.
        return getDisplayName();
    }

    @Override
    public Image getIcon(int type) {
        // The badged variant, the project icon with the broken badge merged at (11, 0), is picked
        // only when item is null; otherwise the plain project icon is used.
        if (cachedIcon == null) {
            if (item == null) {
                Image projectImage = ImageUtilities.loadImage(PROJECT_ICON);
                Image brokenImage = ImageUtilities.loadImage(BROKEN_ICON);
                cachedIcon = ImageUtilities.mergeImages(projectImage, brokenImage, 11, 0);
            } else {
                cachedIcon = ImageUtilities.loadImage(PROJECT_ICON);
            }
        }
        return cachedIcon;
    }

    @Override
    public Image getOpenedIcon(int type) {
        return getIcon(type);
    }

    @Override
    public boolean canCopy() {
        return false;
    }

    @Override
    public Action[] getActions(boolean context) {
        // The same two shared SystemAction singletons are returned regardless of the context flag;
        // index 0, the open action, is also the preferred double-click action.
        return new Action[]{
                    SystemAction.get(OpenProjectAction.class),
                    SystemAction.get(RemoveSubordinateProjectAction.class)
                };
    }

    @Override
    public Action getPreferredAction() {
        return getActions(false)[0];
    }

    private static class OpenProjectAction extends NodeAction {

        /**
         * Every selected node must yield a project; the first one that does not stops the method
         * before anything opens. Projects are opened without their subprojects, as the false
         * argument asks.
         */
        @Override
        protected void performAction(Node[] activatedNodes) {
            // collect projects
            Project[] projects = new Project[activatedNodes.length];
            for (int i = 0; i < projects.length; i++) {
                Project p = getProject(activatedNodes[i]);
                if (p == null) {
                    return;
                }
                projects[i] = p;
            }
            // and open them
            OpenProjects.getDefault().open(projects, false);
        }

        /**
         * Disabled if any selected node has no project or its project is already among the open
         * ones; an empty selection yields true.
         */
        @Override
        protected boolean enable(Node[] activatedNodes) {
            Collection<Project> openedProjects = Arrays.asList(OpenProjects.getDefault().getOpenProjects());
            for (int i = 0; i < activatedNodes.length; i++) {
                Project p = getProject(activatedNodes[i]);
                if (p == null) {
                    return false;
                }
                if (openedProjects.contains(p)) {
                    return false;
                }
            }
            return true;
        }

        private static Project getProject(Node node) {
            assert node != null;
            return (Project) node.getValue("embedded.Project"); // NOI18N
        }

        @Override
        public String getName() {
            return NbBundle.getMessage(SubordinateNode.class, "CTL_OpenProject"); // NOI18N
        }

        @Override
        public HelpCtx getHelpCtx() {
            return new HelpCtx(OpenProjectAction.class);
        }

        /**
         * Returning false runs the open on the calling thread.
         */
        @Override
        protected boolean asynchronous() {
            return false;
        }
    }

    private static class RemoveSubordinateProjectAction extends NodeAction {

        private static Project getProject(Node node) {
            assert node != null;
            return (Project) node.getValue("embedded.Project"); // NOI18N
        }

        /**
         * For each node the host comes from the node's lookup, the item is removed from that
         * host's configuration book, and the book is saved, so save runs once per selected node.
         */
        @Override
        protected void performAction(Node[] activatedNodes) {
            for (int i = 0; i < activatedNodes.length; i++) {
                Project hostProject = activatedNodes[i].getLookup().lookup(Project.class);
                ConfigurationBookProvider confBookProvider = hostProject.getLookup().lookup(ConfigurationBookProvider.class);
                MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
                SubordinateProjectItem doomedItem = (SubordinateProjectItem) activatedNodes[i].getValue("embedded.SubordinateProjectItem");
                makeConfBook.removeSubordinateProjectItem(doomedItem);
                makeConfBook.save(NbBundle.getMessage(MakeProject.class, "ProjectNotSaved")); // NOI18N
            }
        }

        @Override
        protected boolean enable(Node[] activatedNodes) {
            // Always enabled, whatever the selection is.
            return true;
        }

        @Override
        public String getName() {
            // Reads the label from LoadableNode's bundle under "CTL_RemoveLoadable", so this
            // action shares its menu text with the loadable remove action.
            return NbBundle.getMessage(LoadableNode.class, "CTL_RemoveLoadable"); // NOI18N
        }

        @Override
        public HelpCtx getHelpCtx() {
            return null;
        }

        @Override
        protected boolean asynchronous() {
            return false;
        }
    }
}
