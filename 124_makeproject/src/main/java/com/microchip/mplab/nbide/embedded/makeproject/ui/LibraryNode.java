/*
 * Represents one library item of a host project as a leaf tree node, with a different name, icon
 * and tooltip for a linked project (ProjectItem) than for a plain library file. Its lookup holds
 * the node itself and the host project, and getValue exposes the item and the referenced project
 * under string keys; the two node actions read these to open the referenced project or to remove
 * the item from the host's configuration book and save it. On a change, VisualUpdater runs on the
 * event thread, re-resolves the item's linked resources from the book and fires icon, tooltip and
 * name events so views repaint.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui;

import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.LibraryItem;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.awt.EventQueue;
import java.awt.Image;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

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

class LibraryNode extends AbstractNode implements ChangeListener {

    private static final String PROJECT_ICON = "com/microchip/mplab/nbide/embedded/makeproject/ui/resources/chip-with-books.png"; // NOI18N
    private static final String FILE_ICON = "com/microchip/mplab/nbide/embedded/makeproject/ui/resources/libraries.gif"; // NOI18N

    private Project      hostProject;
    private LibraryItem      libItem;
    /**
     * Filled on the first getIcon call and kept for the node's lifetime, since an item's kind does
     * not change.
     */
    private Image cachedIcon;
    private final ProjectNodesRefreshSupport.ProjectNodeRefreshListener refreshListener;

    /**
     * Posted to the event queue by the refresh listener; stateChanged posts a fresh VisualUpdater
     * instead of this one.
     */
    private final VisualUpdater visualUpdater = new VisualUpdater();

    public LibraryNode(Project hostProject, LibraryItem libItem) {
        this(hostProject, libItem, new InstanceContent());
    }

    private LibraryNode(Project hostProject, LibraryItem libItem, InstanceContent content) {
        super(Children.LEAF, new AbstractLookup(content));
        // Adding the node and host project to the lookup lets RemoveLibraryAction find the host
        // project from the node alone.
        content.add(this);
        content.add(hostProject);
        if (libItem instanceof LibraryItem.ProjectItem) {
            LibraryItem.ProjectItem projectLibraryItem = (LibraryItem.ProjectItem)libItem;
            // The tooltip is the referenced project's directory, found by resolving the item
            // against the host project's directory path.
            setShortDescription(projectLibraryItem.getProject(hostProject.getProjectDirectory().getPath()).getProjectDirectory().getPath());
        }
        this.hostProject = hostProject;
        this.libItem = libItem;

        refreshListener = new ProjectNodesRefreshSupport.ProjectNodeRefreshListener() {
            @Override
            public void refresh(Project project) {
                // Any refresh only queues a repaint on the event thread; the refreshed project
                // argument is not examined.
                visualUpdater.postIfNeed();
            }
        };
    }

    class VisualUpdater implements Runnable {

        private VisualUpdater() {
        }

        private void postIfNeed() {
            EventQueue.invokeLater(this);
        }

        /**
         * Linked resources are refreshed before the tooltip so the tooltip resolves the project
         * with the book's current macro values.
         */
        public void run() {
            fireIconChange();
            refreshLinkedResources();
            fireToolTipChange();
            fireOpenedIconChange();
            String displayName = getDisplayName();
            // Firing through an empty name and back makes old and new values differ, so listeners
            // see a change even when the name itself is unchanged.
            fireDisplayNameChange(displayName, "");//NOI18N
            fireDisplayNameChange("", displayName);//NOI18N
        }
        
        /**
         * Fires no event; it re-resolves the item's linked resources from
         * the book's current map.
         */
        private void refreshLinkedResources() {
            // Lookup the project linked resources
            ConfigurationBookProvider confBookProvider = hostProject.getLookup().lookup(ConfigurationBookProvider.class);
            MakeConfigurationBook confBook = confBookProvider.getConfigurationBook();
            // The map comes fresh from the book each run, so a changed linked-resource value is
            // applied to this item; file items ignore it.
            HashMap<String, String> linkedResourcesMap = confBook.getLinkedResources();
            
            // Now add the linked resources to the item
            if (libItem instanceof LibraryItem.ProjectItem) {
                ((LibraryItem.ProjectItem)libItem).refreshLinkedResource(linkedResourcesMap);
            }
        
        }
        private void fireToolTipChange() {
            if (libItem instanceof LibraryItem.ProjectItem) {
                LibraryItem.ProjectItem projectLibraryItem = (LibraryItem.ProjectItem)libItem;
                setShortDescription(projectLibraryItem.getProject(hostProject.getProjectDirectory().getPath()).getProjectDirectory().getPath());
            }
        }

    }

    @Override
    public Object getValue (String key) {
        // For a file item this key is not answered here and falls through to super.getValue, which
        // is what makes OpenProjectAction treat file nodes as having no project.
        if (key.equals("embedded.Project")){ // NOI18N
            if (libItem instanceof LibraryItem.ProjectItem) {
                LibraryItem.ProjectItem projectLibItem = (LibraryItem.ProjectItem)libItem;
                return projectLibItem.getProject(hostProject.getProjectDirectory().getPath());
            }
        } else if (key.equals("embedded.LibraryItem")){ // NOI18N
            // RemoveLibraryAction reads the item to delete through this key.
            return libItem;
        }
        return super.getValue(key);
    }

    @Override
    public String getDisplayName() {
        return getName();
    }

    @Override
    public String getName() {
        if (libItem == null)
            return NbBundle.getBundle(LibraryNode.class).getString("TXT_UnknownProjectName"); // NOI18N

        if (libItem instanceof LibraryItem.ProjectItem) {
            LibraryItem.ProjectItem projectLibItem = (LibraryItem.ProjectItem)libItem;
            // For a project item this is the location stored when it was added, so it may be
            // absolute, relative or start with "${MACRO1}/".
            return projectLibItem.getMakeArtifact().getProjectLocation();
        } else {
            return libItem.getPath();
        }
    }

    @Override
    public String getHtmlDisplayName() {
        // The cast requires the host to be a MakeProject; the name is grayed with the UI color
        // "controlShadow" when the active configuration does not use this item.
        MakeProject hostMakeProject = (MakeProject) hostProject;
        if (hostMakeProject.getActiveConfiguration().isLibraryItemUsed(libItem)) {
            return getDisplayName();
        } else {
            return "<font color='!controlShadow'>"+getDisplayName(); // NOI18N
        }
    }

    @Override
    public Image getIcon(int type) {
        if (cachedIcon == null) {
            if (libItem instanceof LibraryItem.ProjectItem) {
                cachedIcon = ImageUtilities.loadImage(PROJECT_ICON);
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

    @Override
    public boolean canCopy() {
        return false;
    }

    @Override
    public Action[] getActions(boolean context){
        return new Action[]{
                SystemAction.get(OpenProjectAction.class),
                SystemAction.get(RemoveLibraryAction.class),
            };
    }

    @Override
    public Action getPreferredAction(){
        // The open-project action comes first in getActions, so it is also the default action, as
        // on double-click.
        return getActions(false)[0];
    }



    public void stateChanged(ChangeEvent ce) {
        // Change events may arrive off the event thread, so the visual update is always queued
        // onto it.
        EventQueue.invokeLater(new VisualUpdater());
    }

    private static class OpenProjectAction extends NodeAction {
        @Override
        protected void performAction (Node[] activatedNodes) {
            // If any selected node has no referenced project the method returns and opens nothing,
            // not even the valid ones.
            Project[]projects = new Project[activatedNodes.length];
            for (int i = 0; i < projects.length; i++) {
                Project p = getProject(activatedNodes[i]);
                if (p == null) {
                    return;
                }
                projects[i] = p;
            }
            // Opens all collected projects together, passing false so their own subprojects are
            // not opened as well.
            OpenProjects.getDefault().open(projects, false);
        }

        @Override
        protected boolean enable (Node[] activatedNodes) {
            Collection<Project> openedProjects = Arrays.asList (OpenProjects.getDefault ().getOpenProjects());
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

        private static Project getProject (Node node) {
            assert node != null;
            return (Project) node.getValue ("embedded.Project"); // NOI18N
        }

        @Override
        public String getName () {
            return NbBundle.getMessage (LibraryNode.class, "CTL_OpenProject");
        }

        @Override
        public HelpCtx getHelpCtx () {
            return new HelpCtx (OpenProjectAction.class);
        }

        @Override
        protected boolean asynchronous () {
            return false;
        }
    }

    private static class RemoveLibraryAction extends NodeAction {
        private static Project getProject (Node node) {
            assert node != null;
            return (Project) node.getValue ("embedded.Project"); // NOI18N
        }

        @Override
        protected void performAction (Node[] activatedNodes) {
            for (int i = 0; i < activatedNodes.length; i++) {
                // Each node's own host project comes from its lookup, so a selection spanning
                // several projects edits each project's book.
                Project hostProject = activatedNodes[i].getLookup().lookup(Project.class);
                ConfigurationBookProvider confBookProvider = hostProject.getLookup().lookup(ConfigurationBookProvider.class);
                MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
                LibraryItem doomedLibItem = (LibraryItem) activatedNodes[i].getValue("embedded.LibraryItem"); // NOI18N
                makeConfBook.removeLibraryItem(doomedLibItem);
                // The book is saved after each removal rather than once at the end.
                makeConfBook.save(NbBundle.getMessage(MakeProject.class, "ProjectNotSaved")); //NOI18N
            }
            
        }

        @Override
        protected boolean enable (Node[] activatedNodes) {
            // Always enabled; every LibraryNode answers the "embedded.LibraryItem" key with its
            // item, so removal has an item to act on.
            return true;
        }

        @Override
        public String getName () {
            return NbBundle.getMessage (LibraryNode.class, "CTL_RemoveLibrary");
        }

        @Override
        public HelpCtx getHelpCtx () {
            return null;
        }

        @Override
        protected boolean asynchronous () {
            return false;
        }
    }

}
