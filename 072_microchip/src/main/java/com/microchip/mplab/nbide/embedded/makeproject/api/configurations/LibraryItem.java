package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import com.microchip.mplab.nbide.embedded.makeproject.api.MakeArtifact;

import java.util.Map;

import org.netbeans.api.project.Project;

/**
 * A library a configuration links: a library file, or the output of a library project.
 */
public abstract class LibraryItem implements AbstractItem {

    @Override
    public boolean canEdit() {
        // Only FileItem allows editing.
        return false;
    }

    /**
     * The path, as the Libraries page lists the item.
     */
    @Override
    public String toString() {
        return getPath();
    }

    /**
     * The output of another (library) project, built before this one.
     */
    public static class ProjectItem extends LibraryItem {

        private final MakeArtifact makeArtifact;
        private String linkedResourceKey;
        private String linkedResourceValue;

        public ProjectItem(MakeArtifact makeArtifact) {
            this.makeArtifact = makeArtifact;
        }

        /**
         * A project whose location starts with a linked resource's macro (e.g. ${MACRO1}) standing
         * for the folder linkedResourceValue.
         */
        public ProjectItem(MakeArtifact makeArtifact, String linkedResourceKey, String linkedResourceValue) {
            this(makeArtifact);
            this.linkedResourceKey = linkedResourceKey;
            this.linkedResourceValue = linkedResourceValue;
        }

        /**
         * Takes the folder of the item's linked resource anew from the project's linked resources.
         */
        public void refreshLinkedResource(Map<String, String> linkedResources) {
            // A key the map lacks keeps the old folder. An item made without a key is never
            // refreshed.
            if (linkedResourceKey != null && linkedResources.containsKey(linkedResourceKey)) {
                linkedResourceValue = linkedResources.get(linkedResourceKey);
            }
        }

        /**
         * The project, its location resolved against baseDir; null when it can't be opened.
         */
        public Project getProject(String baseDir) {
            return new LoadableItem.ProjectItem(makeArtifact).getProject(baseDir);
        }

        public MakeArtifact getMakeArtifact() {
            return makeArtifact;
        }

        @Override
        public String getPath() {
            // Path comparisons, such as isLibraryItemUsed, use the production library path.
            return getOutputFile();
        }

        /**
         * The project's production library, as seen from this project.
         */
        public String getOutputFile() {
            // Location and output are joined with "/": a location "../lib" and an output
            // "dist/x.a" give "../lib/dist/x.a".
            return makeArtifact.getProjectLocation() + "/" + makeArtifact.getOutput();
        }

        /**
         * The project's debug library, as seen from this project.
         */
        public String getDebugOutputFile() {
            return makeArtifact.getProjectLocation() + "/" + makeArtifact.getDebuggableFile(true);
        }
    }

    /**
     * A library file.
     */
    public static class FileItem extends LibraryItem {

        private final String path;

        public FileItem(String path) {
            this.path = path;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public boolean canEdit() {
            return true;
        }
    }
}
