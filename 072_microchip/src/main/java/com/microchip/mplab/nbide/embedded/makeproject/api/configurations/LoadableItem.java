/*
 * Describes an extra image to load. It is either another project's build output (ProjectItem) or a
 * plain file path (FileItem), each tagged with a type code. The base class supplies defaults for
 * tooltip, icon, path, editability and cloning, and the two nested classes override them. Equality
 * across both kinds is by path, so a project item and a file item pointing to the same loadable
 * file compare equal. Tooltip labels come from the resource bundle through getString.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import com.microchip.mplab.nbide.embedded.makeproject.api.MakeArtifact;
import com.microchip.mplab.nbide.embedded.makeproject.api.remote.FilePathAdaptor;

import java.io.File;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectManager;
import org.netbeans.modules.cnd.utils.CndPathUtilitities;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.NbBundle;

/**
 * Item that can be loaded in to pic
 * 
 */
public class LoadableItem implements AbstractItem {

    /**
     * These codes are stored in type. Because an int field defaults to 0, an item that never calls
     * setType reads as a project in isProject.
     */
    public static final int PROJECT_ITEM = 0;
    public static final int FILE_ITEM = 1;
    private int type;

    protected LoadableItem() {
    }

    public int getType() {
        return type;
    }

    public void setType(int val) {
        type = val;
    }

    public boolean isProject() {
        return type == PROJECT_ITEM;
    }

    public Project getProject(String baseDir) {
        return null;
    }

    public MakeArtifact getMakeArtifact() {
        return null;
    }

    public String getToolTip() {
        return "Should be overridden";
    }
    ;

    public String getIconName() {
        return "org/netbeans/modules/cnd/resources/blank.gif";
    }
    ;

    public void setValue(String val) {
    }
    ;

    public String getPath() {
        return null;
    }
    ;

    public String getPath(boolean debug) {
        return null;
    }
    ;

    @Override
    public boolean equals(Object obj) {
        // A null path on either side makes the items unequal, even when an item is compared with
        // itself.
        if (!(obj instanceof LoadableItem)) {
            return false;
        }

        String myPath = getPath();
        if (myPath == null) {
            return false;
        }

        String hisPath = ((LoadableItem) obj).getPath();
        if (hisPath == null) {
            return false;
        }

        return myPath.equals(hisPath);
    }

    @Override
    public String toString() {
        return "Should be overridden";
    }

    public boolean canEdit() {
        return false;
    }
    ;

    public LoadableItem clone() {
        return this;
    }
    ;

    public static class ProjectItem extends LoadableItem {

        private MakeArtifact makeArtifact;
        private Project project;

        public ProjectItem(MakeArtifact makeArtifact) {
            this.makeArtifact = makeArtifact;
            setType(PROJECT_ITEM);
        }

        @Override
        public MakeArtifact getMakeArtifact() {
            return makeArtifact;
        }

        public void setMakeArtifact(MakeArtifact val) {
            makeArtifact = val;
        }

        /**
         * Resolves the project lazily and caches it, so baseDir matters only until a project is
         * found.
         */
        @Override
        public Project getProject(String baseDir) {
            if (project == null) {
                // The location is made absolute against baseDir, mapped to a local path and
                // canonicalized before the lookup.
                String location = CndPathUtilitities.toAbsolutePath(baseDir, getMakeArtifact().getProjectLocation());
                location = FilePathAdaptor.mapToLocal(location);
                try {
                    FileObject fo = FileUtil.toFileObject(new File(location).getCanonicalFile());
                    project = ProjectManager.getDefault().findProject(fo);
                } catch (Exception exc) {
                    // On failure the error goes to stderr and null is returned. Since project is
                    // still null, the next call tries again.
                    System.err.println("Cannot find subproject in '" + location + "' " + exc);
                }
            }
            return project;
        }

        @Override
        public String getToolTip() {
            String ret = getString("ProjectTxt") + " " + getMakeArtifact().getProjectLocation();
            // The output name is appended in parentheses only when it is non-empty.
            if (getMakeArtifact().getOutput() != null && getMakeArtifact().getOutput().length() > 0) {
                ret += " (" + getMakeArtifact().getOutput() + ")";
            }
            return ret;
        }

        @Override
        public String getIconName() {
            return "com/microchip/mplab/nbide/embedded/makeproject/ui/resources/chip.png";
        }

        @Override
        public String toString() {
            String ret = CndPathUtilitities.getBaseName(getMakeArtifact().getProjectLocation());
            if (getMakeArtifact().getOutput() != null && getMakeArtifact().getOutput().length() > 0) {
                ret += " (" + getMakeArtifact().getOutput() + ")";
            }
            return ret;
        }

        @Override
        public void setValue(String val) {
        }
        ;

        @Override
        public String getPath() {
            return getMakeArtifact().getFinalLoadableFile();
        }

        public String getFinalLoadableFile() {
            String path = getMakeArtifact().getFinalLoadableFile();
            // A relative file is joined to the project location with '/', e.g. location "../lib"
            // and file "dist/a.hex" give "../lib/dist/a.hex". Absolute paths pass through
            // unchanged.
            if (!CndPathUtilitities.isPathAbsolute(path)) {
                path = getMakeArtifact().getProjectLocation() + '/' + path;
            }
            return path;
        }

        public String getDebuggableFile(boolean isDebug) {
            // Same joining rule as getFinalLoadableFile, applied to the file the artifact returns
            // for isDebug.
            String path = getMakeArtifact().getDebuggableFile(isDebug);
            if (!CndPathUtilitities.isPathAbsolute(path)) {
                path = getMakeArtifact().getProjectLocation() + '/' + path;
            }
            return path;
        }

        @Override
        public boolean canEdit() {
            return false;
        }

        @Override
        public ProjectItem clone() {
            // The new item shares the same MakeArtifact, and its project cache starts empty and is
            // resolved again on demand.
            return new ProjectItem(this.getMakeArtifact());
        }
    }

    public static class FileItem extends LoadableItem {

        private String path;

        public FileItem(String path) {
            this.path = path;
            setType(FILE_ITEM);
        }

        public String getPath() {
            return path;
        }

        /**
         * The debug flag makes no difference for a plain file; both overloads return the stored
         * path.
         */
        public String getPath(boolean debug) {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        @Override
        public String getToolTip() {
            return getString("LibraryFileTxt") + " " + getPath();
        }

        @Override
        public String getIconName() {
            return "com/microchip/mplab/nbide/embedded/makeproject/ui/resources/hex.gif";
        }

        @Override
        public String toString() {
            return getPath();
        }

        @Override
        public void setValue(String val) {
            // Editing the item in place replaces its path, which also changes how it compares in
            // equals.
            setPath(val);
        }

        @Override
        public boolean canEdit() {
            return true;
        }

        @Override
        public FileItem clone() {
            return new FileItem(getPath());
        }
    }

    private static String getString(String key) {
        // Looks up the message for key in the bundle tied to LoadableItem.
        return NbBundle.getMessage(LoadableItem.class, key);
    }
}
