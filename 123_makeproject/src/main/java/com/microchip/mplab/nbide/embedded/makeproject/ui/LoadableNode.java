/*
 * Shows one loadable entry (a referenced project or a plain file) as a leaf node under a host
 * project's tree, with its name and icon chosen by whether the entry resolves to a project. The
 * constructor resolves a project entry once against the host project's directory, and
 * getDisplayName and getIcon use that result. getValue instead resolves the project afresh for the
 * "embedded.Project" key. The two nested actions read node data only through getValue and the node
 * lookup. Opening collects the project behind each selected node, while removing takes the host
 * project from the lookup and the item from "embedded.LoadableItem", then edits and saves the
 * configuration book.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui;

import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.LoadableItem;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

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
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.actions.NodeAction;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.Lookups;

class LoadableNode extends AbstractNode {

    private static final String PROJECT_ICON = "com/microchip/mplab/nbide/embedded/makeproject/ui/resources/chip.png"; //NOI18N
    private static final String BROKEN_ICON = "com/microchip/mplab/nbide/embedded/makeproject/ui/resources/brokenProjectBadge.gif"; //NOI18N
    private static final String FILE_ICON = "com/microchip/mplab/nbide/embedded/makeproject/ui/resources/hex.gif"; //NOI18N
    /**
     * Host project whose directory is the base for resolving the item's path; it is also the only
     * object in the node lookup.
     */
    private Project hostProject;
    /**
     * Resolved project for a project item. It stays null for file items or when resolution gives
     * null, and null is what marks the node as broken.
     */
    private Project loadableProject;
    private LoadableItem item;
    /**
     * Built on the first getIcon call and reused after that; loadableProject is set only in the
     * constructor, so the cached choice stays consistent.
     */
    private Image cachedIcon;

    /** Creates a new instance of LoadableNode */
    public LoadableNode(Project hostProject, LoadableItem item) {
        // The lookup holds the host project, not the loadable one, because RemoveLoadableAction
        // needs it to reach the configuration book it edits.
        super(Children.LEAF, createLookup(hostProject));
        this.hostProject = hostProject;
        this.item = item;
        // A null item skips resolution and leaves loadableProject null.
        if (item != null && item.isProject()) {
            LoadableItem.ProjectItem projectItem = (LoadableItem.ProjectItem) item;
            loadableProject = projectItem.getProject(hostProject.getProjectDirectory().getPath());
        }
    }

    @Override
    public Object getValue(String key) {
        // Resolves the project again on each call rather than returning loadableProject; for a
        // file item it falls through to super.getValue.
        if (key.equals("embedded.Project")) { // NOI18N
            if (item.isProject()) {
                LoadableItem.ProjectItem projectItem = (LoadableItem.ProjectItem) item;
                return projectItem.getProject(hostProject.getProjectDirectory().getPath());
            }
        } else if (key.equals("embedded.LoadableItem")) { // NOI18N
            return item;
        }
        return super.getValue(key);
    }

    public String getDisplayName() {
        if (item.isProject()) {
            LoadableItem.ProjectItem projectItem = (LoadableItem.ProjectItem) item;
            // A project item that could not be resolved shows its stored path, and a resolved one
            // shows the name of its project folder.
            if (loadableProject == null) {
                return projectItem.getPath();
            } else {
                return loadableProject.getProjectDirectory().getName();
            }
        } else {
            return item.getPath();
        }
    }

    public String getName() {
        // The name mirrors the display name, so two entries that show the same text also share a
        // node name.
        return getDisplayName();
    }

    @Override
    public Image getIcon(int type) {
        if (cachedIcon == null) {
            if (item.isProject()) {
                // An unresolved project gets the chip icon with the broken badge merged at x=11,
                // y=0.
                if (loadableProject == null) {
                    Image projectImage = ImageUtilities.loadImage(PROJECT_ICON);
                    Image brokenImage = ImageUtilities.loadImage(BROKEN_ICON);
                    cachedIcon = ImageUtilities.mergeImages(projectImage, brokenImage, 11, 0);
                } else {
                    cachedIcon = ImageUtilities.loadImage(PROJECT_ICON);
                }
            } else {
                cachedIcon = ImageUtilities.loadImage(FILE_ICON);
            }
        }
        return cachedIcon;
    }

    @Override
    public Image getOpenedIcon(int type) {
        return getIcon(type);
    }

    public boolean canCopy() {
        return false;
    }

    public Action[] getActions(boolean context) {
        // A new array is built on each call; entry 0 is also used as the preferred action.
        Action[] actions = new Action[]{
            SystemAction.get(OpenProjectAction.class),
            SystemAction.get(RemoveLoadableAction.class),};

        return actions;
    }

    @Override
    public Action getPreferredAction() {
        // Index 0 is OpenProjectAction, so invoking the node opens the loadable project.
        return getActions(false)[0];
    }

    // Private methods ---------------------------------------------------------
    private static Lookup createLookup(Project proj) {
        // A null host project yields an empty lookup rather than one holding null.
        Object[] content = (proj == null) ? new Object[0] : new Object[]{proj};
        return Lookups.fixed(content);
    }

    // Nested classes ----------------------------------------------------------
    private static class OpenProjectAction extends NodeAction {

        @Override
        protected void performAction(Node[] activatedNodes) {
            Project[] projects = new Project[activatedNodes.length];
            for (int i = 0; i < projects.length; i++) {
                Project p = getProject(activatedNodes[i]);
                // One unresolvable node aborts before anything is opened, so either all selected
                // projects open or none do.
                if (p == null) {
                    return;
                } else {
                    projects[i] = p;
                }
            }
            // Passing false means the projects' subprojects are not opened along with them.
            OpenProjects.getDefault().open(projects, false);

        }

        @Override
        protected boolean enable(Node[] activatedNodes) {
            // Enabled only when every selected node maps to a project and none of them is already
            // open. An empty selection skips the loop and returns true.
            Collection<Project> openedProjects = Arrays.asList(OpenProjects.getDefault().getOpenProjects());

            for (int i = 0; i < activatedNodes.length; i++) {
                Project p = getProject(activatedNodes[i]);
                if (p == null) {
                    return false;
                } else {
                    if (openedProjects.contains(p)) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Goes through getValue, so the answer comes from the node's "embedded.Project" key rather
         * than from its lookup.
         */
        private static Project getProject(Node node) {
            assert node != null;
            return (Project) node.getValue("embedded.Project"); // NOI18N
        }

        public String getName() {
            return NbBundle.getMessage(LoadableNode.class, "CTL_OpenProject"); // NOI18N
        }

        public HelpCtx getHelpCtx() {
            return new HelpCtx(OpenProjectAction.class);
        }

        protected boolean asynchronous() {
            // Returning false makes performAction run on the calling thread instead of a
            // background task.
            return false;
        }
    }

    private static class RemoveLoadableAction extends NodeAction {

        private static Project getProject(Node node) {
            assert node != null;
            return (Project) node.getValue("embedded.Project"); // NOI18N
        }

        @Override
        protected void performAction(Node[] activatedNodes) {
            for (int i = 0; i < activatedNodes.length; i++) {
                // Each node's host project comes from its lookup, and each item is removed and
                // saved on its own, so removing three items saves three times.
                Project hostProject = activatedNodes[i].getLookup().lookup(Project.class);

                ConfigurationBookProvider confBookProvider = hostProject.getLookup().lookup(ConfigurationBookProvider.class);
                MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();

                LoadableItem doomedItem = (LoadableItem) activatedNodes[i].getValue("embedded.LoadableItem"); // NOI18N

                makeConfBook.removeLoadableItem(doomedItem);
                makeConfBook.save(NbBundle.getMessage(MakeProject.class, "ProjectNotSaved"));
            }
        }

        @Override
        protected boolean enable(Node[] activatedNodes) {
            // Always enabled, whatever the selection.
            return true;
        }

        public String getName() {
            return NbBundle.getMessage(LoadableNode.class, "CTL_RemoveLoadable"); // NOI18N
        }

        public HelpCtx getHelpCtx() {
            return null;
        }

        protected boolean asynchronous() {
            return false;
        }
    }
}
