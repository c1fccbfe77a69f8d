/*
 * Shows one loadable item of a host project as a leaf node in the project tree; the item is either
 * another project or a file. The constructor resolves a project item into a Project once, and that
 * result decides the node's name, its icon and whether the icon carries the broken badge. getValue
 * exposes the item and its project under string keys, and the two nested actions read those keys:
 * one opens the referenced projects, the other removes the item from the host's configuration book
 * and saves it. The node's lookup holds the node and the host project, which is how the remove
 * action finds the book. Change callbacks queue a refresh on the AWT event thread that re-fires
 * icon and display-name events.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui;

import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.LoadableItem;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.awt.EventQueue;
import java.awt.Image;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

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

class LoadableNode extends AbstractNode implements ChangeListener {

    /**
     * Classpath resource paths for ImageUtilities.loadImage; the broken badge is only ever drawn
     * merged over the project icon.
     */
    private static final String PROJECT_ICON = "com/microchip/mplab/nbide/embedded/makeproject/ui/resources/chip.png"; // NOI18N
    private static final String BROKEN_ICON = "com/microchip/mplab/nbide/embedded/makeproject/ui/resources/brokenProjectBadge.gif"; // NOI18N
    private static final String FILE_ICON = "com/microchip/mplab/nbide/embedded/makeproject/ui/resources/hex.gif"; // NOI18N
    /**
     * Project whose configuration lists this loadable; its directory path is the base against
     * which a project item's stored path is resolved.
     */
    private Project hostProject;
    /**
     * Set only in the constructor and only for project items; it stays null for file items or when
     * resolution fails, which switches the name to the raw path and the icon to the badged one.
     */
    private Project loadableProject;
    private LoadableItem item;
    /**
     * Built by the first getIcon call and then reused; since loadableProject never changes after
     * construction, the chosen image never needs to change.
     */
    private Image cachedIcon;
    /**
     * Callback that queues a visual refresh whatever project it is told about; the project
     * argument is ignored.
     */
    private final ProjectNodesRefreshSupport.ProjectNodeRefreshListener refreshListener;
    /**
     * Single shared runnable, so repeated refresh callbacks post the same instance rather than new
     * objects.
     */
    private final VisualUpdater visualUpdater = new VisualUpdater();

    class VisualUpdater implements Runnable {

        /**
         * Queues this runnable on every call with no check, so each call leads to its own repaint
         * pass.
         */
        private void postIfNeed() {
            EventQueue.invokeLater(this);
        }

        @Override
        public void run() {
            fireIconChange();
            fireOpenedIconChange();

            // Node property events whose old and new values are equal may be dropped, so going
            // through an empty string turns both events into real changes and views re-read the
            // display and HTML names.
            String displayName = getDisplayName();
            fireDisplayNameChange(displayName, "");
            fireDisplayNameChange("", displayName);
        }
    }

    /**
     * Creates the InstanceContent here so the private constructor can pass a lookup to super first
     * and fill it afterwards.
     */
    public LoadableNode(Project hostProject, LoadableItem item) {
        this(hostProject, item, new InstanceContent());
    }

    private LoadableNode(Project hostProject, LoadableItem item, InstanceContent content) {
        // The AbstractLookup is backed by content, so items added after this super call are still
        // visible through getLookup().
        super(Children.LEAF, new AbstractLookup(content));
        content.add(this);
        // RemoveLoadableAction recovers the host project with lookup(Project.class), so the host
        // must be placed here.
        content.add(hostProject);
        this.hostProject = hostProject;
        this.item = item;

        refreshListener = new ProjectNodesRefreshSupport.ProjectNodeRefreshListener() {
            @Override
            public void refresh(Project project) {
                visualUpdater.postIfNeed();
            }
        };

        // File items skip resolution; a project item resolves its stored path against the host
        // project's directory path.
        if (item != null) {
            if (item.isProject()) {
                LoadableItem.ProjectItem projectItem = (LoadableItem.ProjectItem) item;
                loadableProject = projectItem.getProject(hostProject.getProjectDirectory().getPath());
            }
        }
    }

    /**
     * Serves the keys the nested actions read. "embedded.Project" resolves the project again on
     * each call instead of using the cached field, and yields it only for project items; file
     * items and unknown keys fall through to super.getValue.
     */
    public Object getValue(String key) {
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

    @Override
    public String getDisplayName() {
        return getName();
    }

    /**
     * A resolved project shows its directory name, for example "MyLib.X" for a directory ending in
     * MyLib.X; an unresolved project or a file shows the stored path.
     */
    @Override
    public String getName() {
        if (item.isProject()) {
            LoadableItem.ProjectItem projectItem = (LoadableItem.ProjectItem) item;
            if (loadableProject == null) {
                return projectItem.getPath();
            } else {
                return loadableProject.getProjectDirectory().getName();
            }
        }

        return item.getPath();
    }

    /**
     * The cast requires the host to be a MakeProject. When the active configuration does not use
     * this item, the name is prefixed with a font tag using the UI colour key "!controlShadow", so
     * the node looks dimmed.
     */
    @Override
    public String getHtmlDisplayName() {
        // Fade color if loadable is not used in the active make configuration.
        MakeProject hostMakeProject = (MakeProject) hostProject;
        if (hostMakeProject.getActiveConfiguration().isLoadableItemUsed(item)) {
            return getDisplayName();
        } else {
            return "<font color='!controlShadow'>" + getDisplayName(); // NOI18N
        }
    }

    /**
     * The type argument is ignored; the first call fixes the image for all sizes and states.
     */
    @Override
    public Image getIcon(int type) {
        if (cachedIcon == null) {
            if (item.isProject()) {
                if (loadableProject == null) {
                    Image projectImage = ImageUtilities.loadImage(PROJECT_ICON);
                    Image brokenImage = ImageUtilities.loadImage(BROKEN_ICON);
                    // Places the broken badge 11 pixels right of the icon's top-left corner, at y
                    // 0.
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
        // The same image is used whether or not the node is expanded, since a leaf has no open
        // state of its own.
        return getIcon(type);
    }

    @Override
    public boolean canCopy() {
        // Copying is refused, so this node cannot be copied in the tree.
        return false;
    }

    /**
     * The same two shared SystemAction singletons are returned whatever the context flag is.
     */
    @Override
    public Action[] getActions(boolean context) {
        return new Action[]{
                    SystemAction.get(OpenProjectAction.class),
                    SystemAction.get(RemoveLoadableAction.class)
                };
    }

    @Override
    public Action getPreferredAction() {
        // Index 0 is the open action, so double-clicking tries to open the referenced project.
        return getActions(false)[0];
    }

    @Override
    public void stateChanged(ChangeEvent ce) {
        // Posts a fresh VisualUpdater rather than the shared one; the run does the same thing
        // either way.
        EventQueue.invokeLater(new VisualUpdater());
    }

    /**
     * Opens the projects behind the selected nodes; shared by every LoadableNode through
     * SystemAction.
     */
    private static class OpenProjectAction extends NodeAction {

        /**
         * Resolves a project for every selected node first. If any node yields none, for example a
         * file item, the method returns before opening anything, so a mixed selection opens no
         * projects.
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
         * Disabled when any selected node has no project or its project is already open; with no
         * nodes the loop does not run and the result is true.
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

        /**
         * Goes through getValue, so each call resolves the project again from the item's path.
         */
        private static Project getProject(Node node) {
            assert node != null;
            return (Project) node.getValue("embedded.Project"); // NOI18N
        }

        @Override
        public String getName() {
            return NbBundle.getMessage(LoadableNode.class, "CTL_OpenProject"); // NOI18N
        }

        @Override
        public HelpCtx getHelpCtx() {
            return new HelpCtx(OpenProjectAction.class);
        }

        /**
         * Returning false runs performAction on the calling thread rather than in the background.
         */
        @Override
        protected boolean asynchronous() {
            return false;
        }
    }

    /**
     * Removes each selected loadable from its own host project's configuration book.
     */
    private static class RemoveLoadableAction extends NodeAction {

        private static Project getProject(Node node) {
            assert node != null;
            return (Project) node.getValue("embedded.Project"); // NOI18N
        }

        @Override
        protected void performAction(Node[] activatedNodes) {
            for (int i = 0; i < activatedNodes.length; i++) {
                Project hostProject = activatedNodes[i].getLookup().lookup(Project.class);
                ConfigurationBookProvider confBookProvider = hostProject.getLookup().lookup(ConfigurationBookProvider.class);
                MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
                LoadableItem doomedItem = (LoadableItem) activatedNodes[i].getValue("embedded.LoadableItem");
                makeConfBook.removeLoadableItem(doomedItem);
                makeConfBook.save(NbBundle.getMessage(MakeProject.class, "ProjectNotSaved")); // NOI18N
            }
        }

        @Override
        protected boolean enable(Node[] activatedNodes) {
            return true;
        }

        @Override
        public String getName() {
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
