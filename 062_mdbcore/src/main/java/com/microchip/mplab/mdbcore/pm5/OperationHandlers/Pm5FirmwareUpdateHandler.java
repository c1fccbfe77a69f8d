package com.microchip.mplab.mdbcore.pm5.OperationHandlers;

import com.microchip.mplab.mdbcore.pa.controller.MessageOutput;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5Versions;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds a firmware update zip from a toolpack by copying chosen files to the temp directory,
 * zipping them and deleting the copy.
 */
public class Pm5FirmwareUpdateHandler {

    ResourceBundle msgBundle;
    MessageOutput msgs;

    public Pm5FirmwareUpdateHandler(){
        // no bundle and no output, messages are not shown
    }

    public Pm5FirmwareUpdateHandler(ResourceBundle bundle, MessageOutput messages) {
        msgBundle = bundle;
        msgs = messages;
    }

    /**
     * Method to create the firmware image update zip file.
     *
     * @param toolpackPath
     * @param versions current tool versions
     * @return String containing zip full path.
     * @throws IOException
     */
    public String createUpdateZip(String toolpackPath, Pm5Versions versions) throws IOException {

        displayMessage("CHECKING_FOR_UPDATES");

        // The collected tool versions are passed along, but getFilesForUpdate returns the same
        // fixed list whatever they are.
        Map<String, String> toolVersions = new HashMap<>();
        toolVersions.put(versions.gadget.gadget_app_name,      versions.gadget.gadget_app_version);
        toolVersions.put(versions.legato.legato_app_name,      versions.legato.legato_app_version);
        toolVersions.put("firmware_version",                    versions.firmware.firmware_version);
        toolVersions.put("pa_library_version",                  versions.pa_library.pa_library_version);


        // Backslashes become slashes so Windows and Unix paths split the same way.
        toolpackPath = toolpackPath.replace("\\", "/");
        String[] parts = toolpackPath.split("/");

        String versionDir = "";
        // The version directory is the path element right after "PM5_TP", e.g.
        // "C:\packs\PM5_TP\1.2.3" gives "1.2.3"; with no such element it stays empty.
        for (int i = 0; i < parts.length - 1; i++) {
            if (parts[i].equals("PM5_TP")) {
                versionDir = parts[i + 1];
                break;
            }
        }
        Path zip =  copyFilesAndZipPM5(getFilesForUpdate(toolpackPath, toolVersions), versionDir);

        return zip.toString();
    }

    /**
     * Returns a tree list of the files for the update based on the current toolpack.
     *
     * @param toolpackPath String containing path to the toolpack
     * @param toolVersions Map containing versions of the current tool
     * @return List<String> of the files for the firmware image update to copy.
     * @throws IOException
     */
    protected List<String> getFilesForUpdate(String toolpackPath, Map<String, String> toolVersions) throws IOException {
        // Fixed list under the toolpack; a missing entry fails later in the copy with an
        // IOException.
        List<String> updateFiles = new ArrayList<>();
        updateFiles.add(toolpackPath + "/environment");
        updateFiles.add(toolpackPath + "/templates");
        updateFiles.add(toolpackPath + "/pm5pa/firmware");
        updateFiles.add(toolpackPath + "/pm5pa/definitions");
        updateFiles.add(toolpackPath + "/device_support.xml");
        updateFiles.add(toolpackPath + "/pm5/bsp/versions.txt");
        updateFiles.add(toolpackPath + "/Microchip.PM5_TP.pdsc");
        updateFiles.add(toolpackPath + "/pm5/apps/pm5-usb-gadget");
        updateFiles.add(toolpackPath + "/pm5/apps/pm5-legato");
        updateFiles.add(toolpackPath + "/pm5/apps/micro-samba");
        updateFiles.add(toolpackPath + "/pm5/bsp/PM5-main.swu");
        updateFiles.add(toolpackPath + "/pm5pa/services/linux/pacmd");

        displayMessage("FILES_FOR_UPDATE");
        for (String s : updateFiles) {
            displayMessage(s);
        }
        return updateFiles;
    }

    /**
     * Reads a versions file of the toolpack and returns the versions in it.
     * Versions are marked by [<element>]  Example: [PA Service Library Version]
     * Paired with the value to the next line.
     *
     * @param filePath Path of the versions file in the toolpack.
     * @return Map with the versions contained in it.
     * @throws IOException if file can not be read.
     */
    protected Map<String, String> getToolpackVersions(Path filePath) throws IOException {
        List<String> result = new ArrayList<>();
        List<String> lines = Files.readAllLines(filePath);
        Map<String, String> versions = new HashMap<>();

        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim(); // Trim any leading/trailing spaces

            // Check if the line is a section header
            if (line.startsWith("[") && line.endsWith("]")) {
                // Skip "[Hardware Version]" line and move to the next section
                if (line.equals("[Hardware Version]")) {
                    // Skips the hardware version value so it never reaches the result.
                    i++; // Skip the next line as it should be the value of the hardware version
                } else if (i + 1 < lines.size()) {
                    // Parse the section name without brackets and the next line's value
                    String section = line.replaceAll("\\[", "");
                    section = section.replaceAll("\\]", "");
                    String value = lines.get(i + 1).trim();

                    // Add to result
                    result.add(section + "," + value);
                    // A header on the last line has no value and is dropped.
                    i++; // Skip the next line as it's the value
                }
            }
        }
        for (String s : result) {
            // Splits on commas, so a value holding a comma is cut at the first one, and an empty
            // value makes pieces[1] throw ArrayIndexOutOfBoundsException.
            String[] pieces = s.split(",");
            if (pieces[0].equals("PA Service Library Version")) {
                // Renamed to the same keys createUpdateZip uses so the two maps can be compared.
                pieces[0] = "pa_library_version";
            } else if (pieces[0].equals("Firmware Version")) {
               pieces[0] = "firmware_version";
            }
            versions.put(pieces[0], pieces[1]);
        }
        return versions;
    }

    /**
     * Copy files from the tool pack to a temp directory and then zip up into the required firmware image.
     * Directories in the list are copied with all their contents.
     *
     * @param fps List of Files to be copied and zipped
     * @param mainDir String containing name of Directory to be zipped into image (the toolpack version directory)
     * @return Path to the zip file
     * @throws IOException
     */
    protected Path copyFilesAndZipPM5(List<String> fps, String mainDir) throws IOException {

        Path tempDir = Paths.get(System.getProperty("java.io.tmpdir"));
        // The copy tree is named after the version directory so zip entries start with that name.
        Path pm5TempDir = tempDir.resolve(mainDir);

        Files.createDirectories(pm5TempDir);

        displayMessage("COPYING_UPDATE_FILES");

        for (String filePathStr : fps) {
            Path originalPath = Paths.get(filePathStr);

            // Find the index of the main directory in the path
            int versionIndex = -1;
            // Locates the version directory so only the part below it is kept, e.g.
            // ".../PM5_TP/1.2.3/pm5/bsp/versions.txt" lands at "<tmp>/1.2.3/pm5/bsp/versions.txt".
            for (int i = 0; i < originalPath.getNameCount(); i++) {
                if (originalPath.getName(i).toString().equals(mainDir)) {
                    versionIndex = i;
                    break;
                }
            }

            if (versionIndex == -1) {
                // Thrown when the path has no element equal to mainDir, despite what the message
                // says.
                throw new IllegalArgumentException("Path does not contain 'pm5': " + filePathStr);
            }

            // Extract the part of the path after (and not including) the main directory
            Path pm5SubPath = originalPath.subpath(versionIndex + 1, originalPath.getNameCount());

            // Create the target path based on the main directory structure in tempDir
            Path targetPath = pm5TempDir.resolve(pm5SubPath);

            displayMessage("Copying " + originalPath + "...");

            // If the source path is a directory, recursively copy its contents
            if (Files.isDirectory(originalPath)) {
                copyDirectoryRecursively(originalPath, targetPath);
            } else {
                // Otherwise, create parent directories and copy the file
                Files.createDirectories(targetPath.getParent());
                // Replaces any file left from an earlier run.
                Files.copy(originalPath, targetPath, StandardCopyOption.REPLACE_EXISTING);
            }
        }

        // Create the zip file named after the main directory in the tempDir
        Path zipFile = tempDir.resolve(mainDir + ".zip");
        displayMessage("CREATING_ZIP_FILE", zipFile.toString());
        zipDirectory(pm5TempDir, zipFile);

        // Clean up temporary directory
        displayMessage("DELETE_TEMP_FILES",pm5TempDir.toString());

        // Deleted only after zipping succeeds; an exception earlier leaves the copy in the temp
        // directory.
        deleteRecursively(pm5TempDir);

        return zipFile;
    }

    /**
     * Outputs the message, taken from the bundle if it is a known key
     *
     * @param message
     */
    private void displayMessage(String message){
        // Without an output target nothing is shown, as with the no-argument constructor.
        if (msgs != null) {
            String outputMessage = "";
            if (msgBundle != null) {
                try {
                    outputMessage = msgBundle.getString(message);
                } catch (Exception ex) {
                    outputMessage = null;
                }
            }
            // An unknown key or missing bundle shows the text itself, so plain strings can be
            // passed as well.
            if (outputMessage == null || outputMessage.isEmpty()) {
                outputMessage = message;
            }
            msgs.displayMessage(outputMessage, false);
        }
    }

    /**
     * Outputs the message with a suffix
     *
     * @param key bundle message key (from Bundle.properties)
     * @param suffix String that will be append to main message with a space
     */
    private void displayMessage(String key, String suffix) {
        if (msgs != null) {
            String outputMessage = "";
            if (msgBundle != null) {
                try {
                    outputMessage = msgBundle.getString(key);
                    // The suffix is only added when the key was found; otherwise the fallback adds
                    // it to the key.
                    outputMessage = outputMessage + " " + suffix;
                } catch (Exception ex) {
                    outputMessage = null;
                }
            }
            if (outputMessage == null || outputMessage.isEmpty()) {
                outputMessage = key + " " + suffix;
            }
            msgs.displayMessage(outputMessage, false);
        }
    }
    /**
     * Recursively copies a directory and its contents to a target directory.
     *
     * @param source path of files to be copied
     * @param target path to be copied to files
     * @throws IOException
     */
    private void copyDirectoryRecursively(Path source, Path target) throws IOException {
        // Files already in the target are overwritten.
        Files.walkFileTree(source, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                // Get the relative path from the source directory
                Path relative = source.relativize(dir);
                Path targetDir = target.resolve(relative);
                Files.createDirectories(targetDir); // Create the directory structure if it doesn't exist
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                // Get the relative path from the source directory
                Path relative = source.relativize(file);
                Path targetFile = target.resolve(relative);
                Files.copy(file, targetFile, StandardCopyOption.REPLACE_EXISTING); // Copy the file
                return FileVisitResult.CONTINUE;
            }
        });
    }
    /**
     * Zips up a directory structure recursively and writes the zip file. Directories are handled and included
     * in the zip file.
     *
     * @param sourceDir source directory to be zipped up
     * @param zipFile Path results target to store your zip file
     * @throws IOException
     */
    private void zipDirectory(Path sourceDir, Path zipFile) throws IOException {
        try (ZipOutputStream zs = new ZipOutputStream(Files.newOutputStream(zipFile))) {
            Files.walkFileTree(sourceDir, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                    // Get the relative path of the file and directories from the root of the source directory
                    Path relativePath = sourceDir.getParent().relativize(file); // relative path starts from the source directory name
                    zs.putNextEntry(new ZipEntry(relativePath.toString().replace("\\", "/"))); // Convert to forward slashes for zip
                    Files.copy(file, zs);
                    zs.closeEntry();
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                    // Get the relative path of the directory from the root of the source directory
                    Path relativePath = sourceDir.getParent().relativize(dir); // relative path starts from the source directory name
                    // Only the parent itself would give an empty path; the source directory is
                    // entered as "1.2.3/".
                    if (!relativePath.toString().isEmpty()) { // Skip root directory
                        zs.putNextEntry(new ZipEntry(relativePath.toString().replace("\\", "/") + "/")); // Directory entries in zip should end with "/"
                        zs.closeEntry();
                    }
                    return FileVisitResult.CONTINUE;
                }
            });
        }
    }

    /**
     * Deletes a directory recursively
     *
     * @param path directory to be deleted
     * @throws IOException
     */
    private void deleteRecursively(Path path) throws IOException {
        // Files are deleted before their directory in postVisitDirectory, since a directory must
        // be empty to delete.
        Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.delete(file); // Delete the file
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                Files.delete(dir); // Delete the directory after its contents have been deleted
                return FileVisitResult.CONTINUE;
            }
        });
    }


}
