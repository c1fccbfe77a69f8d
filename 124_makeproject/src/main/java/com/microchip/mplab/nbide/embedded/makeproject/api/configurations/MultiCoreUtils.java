/*
 * Gathers helpers for multi-core builds, in which a master project embeds images built from
 * subordinate projects. getMasterPathsToSubordinateImage turns the master configuration's enabled
 * subordinate projects into SubordinateImagePaths records. The string and list helpers then join,
 * quote or escape those paths for makefile text. The constants hold the make targets, variable
 * names and command line used for subordinate images. Inputs are guarded by preventNullObjects and
 * preventNullEmptyStrings, which throw IllegalArgumentException.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.nbide.embedded.makeproject.api.remote.FilePathAdaptor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.netbeans.api.project.Project;
import org.netbeans.modules.cnd.utils.CndPathUtilities;
import org.netbeans.modules.cnd.utils.cache.CndFileUtils;
import org.openide.filesystems.FileObject;

public class MultiCoreUtils {
    
    
    public static final String MAKE_TARGET_CREATE_SUBORDINATE_IMAGE = ".create-sub-image";
    public static final String MAKE_TARGET_BUILD_SUBORDINATE_IMAGE = ".build-sub-images-impl";
    public static final String SUB_IMAGE_ADDRESS_COMMAND = "SUB_IMAGE_ADDRESS_COMMAND";
    public static final String SUB_IMAGE_ADDRESS_ARGUMENT = "SUB_IMAGE_ADDRESS";
    public static final String SUB_IMAGE_NAME_ARGUMENT = "SUB_IMAGE_NAME";
    public static final String SUB_PROJECTS_ARGUMENT = "SUBPROJECTS";
    /**
     * Expands to a tab-indented make call: "${MAKE} -f nbproject/Makefile-${CONF}.mk
     * SUBPROJECTS=${SUBPROJECTS} .create-sub-image SUB_IMAGE_NAME=${SUB_IMAGE_NAME}
     * SUB_IMAGE_ADDRESS=${SUB_IMAGE_ADDRESS}", passing the current values of these variables
     * through to the sub-make.
     */
    public static final String MAKE_TARGET_BUILD_SUBORDINATE_IMAGE_COMMAND = "\t\t${MAKE} -f nbproject/Makefile-${CONF}.mk"
            + selfReferentialArgument(SUB_PROJECTS_ARGUMENT)
            + " "+MAKE_TARGET_CREATE_SUBORDINATE_IMAGE
            + selfReferentialArgument(SUB_IMAGE_NAME_ARGUMENT)
            + selfReferentialArgument(SUB_IMAGE_ADDRESS_ARGUMENT);
    public static final String BUILD_STEP_SUBORDINATE_IMAGE = "subordinate";
    public static final String BUILD_STEP_ASSEMBLE_SUBORDINATE = "assemble_subordinate";
    public static final String SUBORDINATE_IMAGE_PATH = "dist/${CND_CONF}/${IMAGE_TYPE}/$(SUB_IMAGE_NAME).s";
    public static final String DEFAULT_SUBORDINATE_IMAGE_NAME = "subordinate";
    public static final String SLAVE_FILES_SEPARATOR = " ";

    /**
     * Two devices are related when the subordinate's name matches, ignoring case, one of the full
     * names built from the master's slave cores. A null or empty subordinate name returns false
     * without consulting the master.
     */
    public static boolean areDevicesRelated(xPIC master, xPIC subordinate) {
        preventNullObjects(master, subordinate);
        String subordinateName = subordinate.getName();
        if (null == subordinateName || subordinateName.isEmpty()) {
            return false;
        }
        List<String> subordinates = getSubordinateDevicesFullNamesList(master);
        for (String match : subordinates) {
            if (null != match && match.equalsIgnoreCase(subordinateName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each full name is the master's name followed by a slave core's short name; for example,
     * master "DEV" with cores ["S1"] gives ["DEVS1"]. Null or empty core lists give an empty list.
     */
    public static List<String> getSubordinateDevicesFullNamesList(xPIC master) {
        preventNullObjects(master);
        List<String> subordinateDeviceNames = new ArrayList<>();
        List<String> shortNamesList = master.getSlaveCoreNames();
        if (null == shortNamesList || shortNamesList.isEmpty()) {
            return subordinateDeviceNames;
        }
        for (String slaveCore : shortNamesList) {
            subordinateDeviceNames.add(master.getName() + slaveCore);
        }
        return subordinateDeviceNames;
    }

    /**
     * Returns an empty list unless the configuration is a master. Items without an artifact, or
     * whose artifact is not set to build, are skipped.
     */
    public static List<SubordinateImagePaths> getMasterPathsToSubordinateImage(Project masterProject,
            MakeConfiguration masterConfiguration) {
        preventNullObjects(masterProject, masterConfiguration);
        List<SubordinateImagePaths> result = new ArrayList<>();
        boolean isMaster = masterConfiguration.isMasterConfiguration();
        if(isMaster) {
            List<SubordinateProjectItem> projects = masterConfiguration.getSubordinatesConfiguration().getProjects().getValue();
            for(SubordinateProjectItem item : projects) {
                if(item.getMakeArtifact() != null && item.getMakeArtifact().getBuild()) {
                    // The image name feeds both paths. For image "sub", the object path becomes
                    // "${OBJECTDIR}/sub.o". The source path is "sub" resolved beside the
                    // subordinate's final loadable, with the build-type folder replaced by
                    // ${IMAGE_TYPE}, plus ".s".
                    String slaveAssemblySourceFile = item.getImageName();
                    String slaveAssemblyObjectFile = slaveAssemblySourceFile;
                    String slaveOutputFile = item.getMakeArtifact().getFinalLoadableFile();
                    String slaveBaseDirectory = item.getMakeArtifact().getProjectLocation();
                    String[] parentAndFile = getAbsolutePath(masterProject, slaveBaseDirectory, slaveOutputFile, slaveAssemblySourceFile); // First String is parent path and next one is file path
                    slaveAssemblySourceFile = parentAndFile[1];
                    slaveAssemblySourceFile += ".s";                
                    slaveAssemblyObjectFile = "${OBJECTDIR}/"+slaveAssemblyObjectFile+".o";
                    result.add(new SubordinateImagePaths(slaveAssemblySourceFile, slaveAssemblyObjectFile, parentAndFile[0]));
                }
            }        
        }
        return result;
    }
    
    /**
     * Each entry is followed by one space, so the result ends with a trailing space; an empty list
     * gives "". The three joiners below follow the same pattern.
     */
    public static String getQuotedIfSpacedSlaveObjectFilesAsString(List<SubordinateImagePaths> slaves) {
        String result = "";
        for (SubordinateImagePaths slavePaths : slaves) {
            String res = XMLBaseMakefileWriter.quoteIfSpacePresent(slavePaths.pathToGeneratedSubordinateOutputFile);
            result += res + " ";
        }
        return result;
    }

    public static String getQuotedIfSpacedSlaveSourceFilesAsString(List<SubordinateImagePaths> slaves) {
        String result = "";
        for (SubordinateImagePaths slavePaths : slaves) {
            String res = XMLBaseMakefileWriter.quoteIfSpacePresent(slavePaths.pathToSubordinateImageFile);
            result += res + " ";
        }
        return result;
    }

    public static String escapeOddCharactersSlaveObjectFilesAsString(List<SubordinateImagePaths> slaves) {
        String result = "";
        for (SubordinateImagePaths slavePaths : slaves) {
            String res = XMLBaseMakefileWriter.escapeOddCharacters(slavePaths.pathToGeneratedSubordinateOutputFile);
            result += res + " ";
        }
        return result;
    }

    public static String joinSlaveSourceFilesAsString(List<SubordinateImagePaths> slaves) {
        String result = "";
        for (SubordinateImagePaths slavePaths : slaves) {
            String res = slavePaths.pathToSubordinateImageFile;
            result += res + " ";
        }
        return result;
    }
    
    public static List<String> getQuotedIfSpacedSlaveHeaderFoldersList(List<SubordinateImagePaths> slaves) {
        List<String> result = new ArrayList<>();
        for (SubordinateImagePaths slavePaths : slaves) {
            String res = XMLBaseMakefileWriter.quoteIfSpacePresent(slavePaths.pathToGeneratedSubordinateOutputFolder);
            result.add(res);
        }
        return result;
    }
    
    public static List<String> getListOfSlaveSourceFiles(List<SubordinateImagePaths> slaves) {
        List<String> result = new ArrayList<>();
        for (SubordinateImagePaths slavePaths : slaves) {
            String res = slavePaths.pathToSubordinateImageFile;
            result.add(res);
        }
        return result;
    }
    
    /**
     * Matches the source path exactly and returns the quoted object path, or "" when no entry
     * matches.
     */
    public static String getObjectFileForSourceFile(List<SubordinateImagePaths> slaves, String sourceFile) {
        for (SubordinateImagePaths path : slaves) {
            if(path.pathToSubordinateImageFile.equals(sourceFile)) {
                return XMLBaseMakefileWriter.quoteIfSpacePresent(path.pathToGeneratedSubordinateOutputFile);
            }
        }
        return "";
    }

    /**
     * @return First String is parent (subordinate output folder) path and next one is file path
     */
    private static String[] getAbsolutePath(Project masterProject, String slaveProjectDirectory, String existingSlaveProjectFile, String fileNameToAdapt) {
        // Resolves the subordinate project directory against the master project directory. It then
        // resolves the existing loadable file inside it and takes that file's parent folder. The
        // image name is resolved in that folder, so the image is expected to sit beside the
        // loadable.
        preventNullObjects(masterProject, slaveProjectDirectory);
        preventNullEmptyStrings(existingSlaveProjectFile, fileNameToAdapt);
        String slaveSourceFileAbsolute = fileNameToAdapt;        
        String absSlaveProjectPath = CndPathUtilities.toAbsolutePath(masterProject.getProjectDirectory(), FilePathAdaptor.normalize(slaveProjectDirectory));
        FileObject toFileObject = CndFileUtils.toFileObject(absSlaveProjectPath);
        String absSlaveProjectSourceFilePath = CndPathUtilities.toAbsolutePath(toFileObject, existingSlaveProjectFile);
        File file = new File(absSlaveProjectSourceFilePath);
        File parent = file.getParentFile(); // Folder holding the subordinate's loadable file
        FileObject obj = CndFileUtils.toFileObject(parent);
        slaveSourceFileAbsolute = CndPathUtilities.toAbsolutePath(obj, fileNameToAdapt);
        // Replace the build type folder name with ${IMAGE_TYPE}
        slaveSourceFileAbsolute = replaceBuildTypeStringWithArgument(parent.getName(), "${IMAGE_TYPE}", slaveSourceFileAbsolute, fileNameToAdapt);
        return new String[] {parent.getAbsolutePath(), slaveSourceFileAbsolute};
    }
    
    /**
     * Cuts the path at the separator before the last occurrence of imageFileName, then replaces
     * the last occurrence of buildTypeString before that point. For example,
     * "/p/dist/default/production/sub" with "sub" and "production" gives fileNameIndex 26 and
     * lastIndex 16, so the result is "/p/dist/default/${IMAGE_TYPE}/sub". If buildTypeString is
     * not found, lastIndex is -1 and substring throws StringIndexOutOfBoundsException.
     */
    public static String replaceBuildTypeStringWithArgument(String buildTypeString, String makefileArgument, String absolutePath, String imageFileName) {
        preventNullEmptyStrings(buildTypeString, makefileArgument, absolutePath, imageFileName);
        int fileNameIndex = absolutePath.lastIndexOf(imageFileName)-1;
        String withoutFileName = absolutePath.substring(0, fileNameIndex);
        int lastIndex = withoutFileName.lastIndexOf(buildTypeString);
        return absolutePath.substring(0, lastIndex) + makefileArgument+absolutePath.substring(fileNameIndex);
    }
    
    /**
     * The relative path is normalized first, then resolved against basePath.
     */
    public static String toAbsolutePath(String basePath, String relativePath) {
        FileObject toFileObject = CndFileUtils.toFileObject(basePath);
        return CndPathUtilities.toAbsolutePath(toFileObject, FilePathAdaptor.normalize(relativePath));
    }

    // Paths to a subordinate image and its build output
    public static final class SubordinateImagePaths {
        /**
         * MOCK fills all three fields with the same non-empty string, so it passes the
         * constructor's check.
         */
        private static final String MOCK_STRING = "Mock";
        
        public static final SubordinateImagePaths MOCK = new SubordinateImagePaths(MOCK_STRING, MOCK_STRING,MOCK_STRING);
        public final String pathToSubordinateImageFile; // Path to the assembly source file of the subordinate image
        public final String pathToGeneratedSubordinateOutputFile; // Object file built from the assembly source
        public final String pathToGeneratedSubordinateOutputFolder; // Folder holding the subordinate's output
        
        /**
         * Throws IllegalArgumentException if any path is null or empty.
         */
        public SubordinateImagePaths(String pathToSubordinateImageFile, String pathToGeneratedSubordinateOutputFile, String pathToGeneratedSubordinateOutputFolder) {
            preventNullEmptyStrings(pathToSubordinateImageFile, pathToGeneratedSubordinateOutputFile, pathToGeneratedSubordinateOutputFolder);
            this.pathToSubordinateImageFile = pathToSubordinateImageFile;
            this.pathToGeneratedSubordinateOutputFile = pathToGeneratedSubordinateOutputFile;
            this.pathToGeneratedSubordinateOutputFolder = pathToGeneratedSubordinateOutputFolder;
        }        
    }
    
    /**
     * Both a null varargs array and any null element throw, so callers can dereference every
     * argument afterwards.
     */
    private static void preventNullObjects(Object...objects) {
        if(objects == null) {
            throw new IllegalArgumentException("Null list of arguments not allowed.");
        }
        for (Object object : objects) {
            if(object == null){
                throw new IllegalArgumentException("Null objects not allowed.");
            }
        }
    }

    /**
     * Empty strings are rejected as well as nulls, which keeps later indexOf and substring
     * arithmetic away from empty inputs.
     */
    private static void preventNullEmptyStrings(String...strings) {
        if(strings == null) {
            throw new IllegalArgumentException("Null list of arguments not allowed.");
        }
        for (String toCheck : strings) {
            if(toCheck == null || toCheck.isEmpty()){
                throw new IllegalArgumentException("Null/Empty strings not allowed.");
            }
        }
    }
    
    /**
     * Puts passed argument to invocation of make in a list of arguments
     * MyMakefile.mk MYARGUMENT=${MYARGUMENT}
     * @param argument
     * @return 
     */
    public static String selfReferentialArgument(String argument){
        // %1$s is used twice, so " X=${X}" comes out for X; the leading space lets results be
        // appended directly after a make command.
        preventNullEmptyStrings(argument);
        return String.format(" %1$s=${%1$s}", argument);
    }
    
}
