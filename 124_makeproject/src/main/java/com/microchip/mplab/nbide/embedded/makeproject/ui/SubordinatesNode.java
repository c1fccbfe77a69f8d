/*
 * Shows a project's subordinate projects as one node in the NetBeans project tree, with one child
 * node for each subordinate item in the project's configuration book. The children are filled
 * lazily when the node is first expanded. At that point they register with the configuration book,
 * so any change to the subordinate items rebuilds the child list. The context menu's add action
 * lets the user pick project artifacts and rewrites their paths against this project's directory.
 * It then stores each artifact as a subordinate item, warns when the picked configuration's device
 * is unrelated to the active one, and saves the book. The icon is a logical-folder image with a
 * badge merged over it.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.MakeArtifact;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Configuration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MultiCoreUtils;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.SubordinateProjectItem;
import com.microchip.mplab.nbide.embedded.makeproject.api.remote.FilePathAdaptor;
import com.microchip.mplab.nbide.embedded.makeproject.configurations.ConfigurationMakefileWriter;
import com.microchip.mplab.nbide.embedded.makeproject.configurations.ui.MakeArtifactChooser;
import com.microchip.mplab.nbide.embedded.makeproject.configurations.ui.SubordinatesPanel;
import com.microchip.mplab.nbide.embedded.makeproject.ui.utils.PathPanel;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.beans.BeanInfo;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectManager;
import org.netbeans.api.project.ProjectUtils;
import org.netbeans.modules.cnd.utils.CndPathUtilities;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.lookup.Lookups;
import org.openide.windows.WindowManager;

/**
 * The children come from SubordinatesChildren and the lookup holds only the project, so actions
 * that look up a Project in this node's context find this one.
 */
public final class SubordinatesNode extends AbstractNode {

    public static final RequestProcessor rp = new RequestProcessor();

    /**
     * The badge is merged over the folder image at offset 7,7 by computeIcon.
     */
    private static final Image ICON_BADGE = ImageUtilities.loadImage("com/microchip/mplab/nbide/embedded/makeproject/ui/resources/loadables-badge.png");
    /**
     * Filled together with openedFolderIconCache on the first getFolderIcon call, under the class
     * lock.
     */
    private static Icon folderIconCache = null;
    private static Icon openedFolderIconCache = null;

    /**
     * One instance is shared by every node, whereas the add action is built on each getActions
     * call because it holds the project.
     */
    private static Action propsSubordinatesAction = new PropertiesSubordinatesAction();
    
    private final String displayName;
    /**
     * Also handed out by getValue for the "embedded.Project" key.
     */
    private Project project;

    public SubordinatesNode(Project project) {
        super(new SubordinatesChildren(project),Lookups.singleton(project));
        this.setShortDescription(NbBundle.getBundle(SubordinatesNode.class).getString("SUBORDINATES_TXT"));
        displayName = NbBundle.getBundle(SubordinatesNode.class).getString("SubordinatesNodeDisplayName");
        this.project = project;
    }

    @Override
    public Object getValue(String key) {
        // Callers asking by this key get the project without going through the lookup; every other
        // key falls back to the node's stored attributes.
        if (key.equals("embedded.Project")) {
            return project;
        }
        return super.getValue(key);
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Reads the same bundle key as the display name, so both return the same text, but this one
     * reads the bundle on each call.
     */
    public String getName() {
        return NbBundle.getBundle(SubordinatesNode.class).getString("SubordinatesNodeDisplayName");
    }

    @Override
    public java.awt.Image getIcon(int type) {
        return computeIcon(false, type);
    }
    
    @Override
    public java.awt.Image getOpenedIcon(int type) {
        return computeIcon(true, type);
    }

    @Override
    public Action[] getActions(boolean context) {
        Action addSubordinateProjectAction = new AddSubordinateProjectAction(project);
        // When the active configuration of a make project is a prebuilt image, the add entry
        // becomes null, which NetBeans renders as a separator, so the menu offers only the
        // properties action.
        if ((project instanceof MakeProject)
                && (((MakeProject) project).getActiveConfiguration().isPrebuiltImageConfiguration())) {
            addSubordinateProjectAction = null;
        }
     
        return new Action[]{
                    addSubordinateProjectAction,
                    propsSubordinatesAction
                };
    }

        
    @Override
    public boolean canCopy() {
        return false;
    }


    /**
     * Synchronized so the two cache fields are filled together on the first call; each call
     * returns a new ImageIcon of the opened or closed logical-folder image chosen by the flag.
     */
    static synchronized Icon getFolderIcon(boolean opened) {
        if (openedFolderIconCache == null){
            Node n = DataFolder.findFolder(FileUtil.getConfigRoot()).getNodeDelegate();
            openedFolderIconCache = new ImageIcon(n.getOpenedIcon(BeanInfo.ICON_COLOR_16x16));
            folderIconCache = new ImageIcon(n.getIcon(BeanInfo.ICON_COLOR_16x16));
        }
        if (opened) {
            return new ImageIcon(ImageUtilities.loadImage("com/microchip/mplab/nbide/embedded/makeproject/ui/resources/logicalFolderOpened.gif"));
        } else {
            return new ImageIcon(ImageUtilities.loadImage("com/microchip/mplab/nbide/embedded/makeproject/ui/resources/logicalFolder.gif"));
        }
    }
    
    /**
     * The type argument is ignored, so every requested icon type gets the same merged image; the
     * cast holds because getFolderIcon only returns ImageIcon instances.
     */
    private java.awt.Image computeIcon(boolean opened, int type) {
        Icon icon;
        icon = getFolderIcon(opened);
        Image image = ((ImageIcon) icon).getImage();
        image = ImageUtilities.mergeImages(image, ICON_BADGE, 7, 7);
        return image;
    }
    
    
    /**
     * The keys are the subordinate items themselves, so Children.Keys keeps one node per distinct
     * item and reuses nodes whose keys survive a refresh.
     */
    private static class SubordinatesChildren extends Children.Keys<SubordinateProjectItem> implements PropertyChangeListener, ChangeListener {

        private Project project;
        
        SubordinatesChildren(Project project){
            this.project = project;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            
        }
        
        /**
         * Runs when the children are first needed. It registers for subordinate-item changes
         * before the first setKeys so later edits reach stateChanged. It assumes the lookup holds
         * a ConfigurationBookProvider without the MakeProject check that getKeys makes.
         */
        @Override
        protected void addNotify() {
            ConfigurationBookProvider confBookProvider = project.getLookup().lookup(ConfigurationBookProvider.class);
            MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
            makeConfBook.addSubordinateItemsChangeListener(this);
            setKeys(getKeys());
        }
        
        /**
         * Clearing the keys lets the child nodes be released once the children are no longer
         * shown.
         */
        @Override
        protected void removeNotify() {
            setKeys(Collections.<SubordinateProjectItem>emptySet());
        }

        /**
         * Called by the configuration book when its subordinate items change; the whole key list
         * is reloaded rather than patched.
         */
        @Override
        public void stateChanged(ChangeEvent e) {
            setKeys(getKeys());
        }
        
        @Override
        protected Node[] createNodes(SubordinateProjectItem key) {
            SubordinateNode newNode = new SubordinateNode(project, key);
            return new Node[]{newNode};
        }

        /**
         * Builds a fresh list, so setKeys never holds the book's own collection; any project that
         * is not a MakeProject yields an empty list and no children.
         */
        private List<SubordinateProjectItem> getKeys(){
            List result = new ArrayList();
            if (project instanceof MakeProject) {
                ConfigurationBookProvider confBookProvider = project.getLookup().lookup(ConfigurationBookProvider.class);
                MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
                result.addAll(makeConfBook.getSubordinateProjects());
            }
            return result;
        }
    }

    private static class AddSubordinateProjectAction extends AbstractAction {

        private final Project project;

        public AddSubordinateProjectAction(Project project) {
            super(NbBundle.getMessage(SubordinatesNode.class, "LBL_AddSubordinateProject_Action"));
            this.project = project;
        }

        /**
         * Returns at once if the chooser is cancelled. For each picked artifact it rewrites the
         * paths, adds the item with build off, checks device compatibility and saves. A duplicate
         * shows a message and returns, so artifacts after it in the selection are not added.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            MakeArtifact makeArtifact[];
            makeArtifact = MakeArtifactChooser.showDialog(MakeArtifactChooser.ArtifactType.PROJECT, NbBundle.getMessage(SubordinatesPanel.class, "ADD_SUBORDINATE_PROJECT_DIALOG_TITLE"), project, WindowManager.getDefault().getMainWindow());
            if (makeArtifact == null){
                return;
            }
            String baseDir = project.getProjectDirectory().getPath(); // reference folders are relative to project base dir
            ConfigurationBookProvider confBookProvider = project.getLookup().lookup(ConfigurationBookProvider.class);
            MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
            String activeConfiguration = makeConfBook.getActiveConfiguration().getName();
            makeConfBook.getActiveConfiguration().getDevice().getName();
            for (int i = 0; i < makeArtifact.length; i++) {
                String location;
                String workingdir;
                // Mode 0 lets the utility choose a relative or absolute form, mode 1 forces a path
                // relative to the project directory, and any other value keeps the chooser's
                // paths. For example, a subordinate at /work/slave under base /work/master would
                // be stored as ../slave in relative mode.
                if (PathPanel.getMode() == 0) { // REL_OR_ABS
                    location = CndPathUtilities.toAbsoluteOrRelativePath(baseDir, makeArtifact[i].getProjectLocation());
                    workingdir = CndPathUtilities.toAbsoluteOrRelativePath(baseDir, makeArtifact[i].getWorkingDirectory());
                } else if (PathPanel.getMode() == 1) { // REL
                    location = CndPathUtilities.toRelativePath(baseDir, makeArtifact[i].getProjectLocation());
                    workingdir = CndPathUtilities.toRelativePath(baseDir, makeArtifact[i].getWorkingDirectory());
                } else { // ABS
                    location = makeArtifact[i].getProjectLocation();
                    workingdir = makeArtifact[i].getWorkingDirectory();
                }
                // Both paths are normalized and written back into the artifact before the item is
                // built, so the stored item and the duplicate test use the rewritten form.
                location = FilePathAdaptor.normalize(location);
                workingdir = FilePathAdaptor.normalize(workingdir);
                makeArtifact[i].setProjectLocation(location);
                makeArtifact[i].setWorkingDirectory(workingdir);

                SubordinateProjectItem newSubordinateProjectItem = new SubordinateProjectItem(makeArtifact[i]);
                if (makeConfBook.hasSubordinateProjectItem(newSubordinateProjectItem)) {
                    DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                            NbBundle.getMessage(SubordinatesNode.class, "MSG_ProjectAlreadyContainsSubordinateProject", ProjectUtils.getInformation(project).getDisplayName(), newSubordinateProjectItem.getPath())));
                    return;
                }
                // The item is added before the device check, so an incompatible subordinate stays
                // in the book and is only reported.
                newSubordinateProjectItem.getMakeArtifact().setBuild(false);
                // build secondary project only if it is set in primary project                
                makeConfBook.addSubordinateProjectItem(newSubordinateProjectItem);
                // display warning in case the slave project is not compatible with the current project configuration - in device
                try {
                    // find the ConfigurationBookProvider for the subordinate.
                    Project p = ProjectManager.getDefault().findProject(FileUtil.toFileObject(new File(CndPathUtilities.toAbsolutePath(project.getProjectDirectory(), location))));
                    // Resolves the stored location against this project's directory, asks
                    // ProjectManager for the project there and fetches the configuration the
                    // artifact names.
                    ConfigurationBookProvider cbp = ((MakeProject) p).getLookup().lookup(ConfigurationBookProvider.class);
                    // If it has MPLAB X configuration
                    Configuration c = cbp.getConfigurationBook().getConfs().getConf(makeArtifact[i].getConfigurationName());
                    // Only a MakeConfiguration carries a device to compare; any other
                    // configuration, or none by that name, skips the warning.
                    if (c instanceof MakeConfiguration) {
                        xPIC masterPIC = makeConfBook.getActiveConfiguration().getPic();
                        xPIC slavePIC = ((MakeConfiguration) c).getPic();
                        // The error only informs the user; the subordinate item added above is
                        // kept.
                        if (!MultiCoreUtils.areDevicesRelated(masterPIC, slavePIC)) {
                            // Devices are not related
                            ConfigurationMakefileWriter.showError(NbBundle.getMessage(MakeConfiguration.class,
                                "MSG_ProjectNotCompatibleWithSubordinateProjectConfigurationUnrelatedDevices",
                                activeConfiguration, ProjectUtils.getInformation(project).getDisplayName(), 
                                c.getName(), ((MakeProject)p).getName()));
                        }
                    } 
                } catch (IOException ex) {                
                    // I/O failures while opening the subordinate are logged, and the loop still
                    // goes on to save.
                    Exceptions.printStackTrace(ex);
                } catch (IllegalArgumentException ex) {
                    // Logged the same way, so the save below still runs for this item.
                    Exceptions.printStackTrace(ex);
                }

                
                // Saved once per added item, so earlier additions persist even when a later
                // artifact in the same selection is a duplicate.
                makeConfBook.save(NbBundle.getMessage(MakeProject.class, "ProjectNotSaved"));
            }
        }

        /**
         * Enabled only when the configuration book allows subordinate items.
         */
        @Override
        public boolean isEnabled() {
            ConfigurationBookProvider confBookProvider = project.getLookup().lookup(ConfigurationBookProvider.class);
            MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
            if (makeConfBook.canHaveSubordinateProjectItems()) {
                return true;
            }
            return false;
        }    
    }
}
