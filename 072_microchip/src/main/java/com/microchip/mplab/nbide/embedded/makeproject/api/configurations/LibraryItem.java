package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import com.microchip.mplab.nbide.embedded.makeproject.api.MakeArtifact;

/**
 * A library a configuration links: a library file, or the output of a library project.
 */
public abstract class LibraryItem implements AbstractItem {

    @Override
    public boolean canEdit() {
        return false;
    }

    /**
     * The output of another (library) project, built before this one.
     */
    public static class ProjectItem extends LibraryItem {

        private final MakeArtifact makeArtifact;

        public ProjectItem(MakeArtifact makeArtifact) {
            this.makeArtifact = makeArtifact;
        }

        public MakeArtifact getMakeArtifact() {
            return makeArtifact;
        }

        @Override
        public String getPath() {
            return getOutputFile();
        }

        /**
         * The project's production library, as seen from this project.
         */
        public String getOutputFile() {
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
