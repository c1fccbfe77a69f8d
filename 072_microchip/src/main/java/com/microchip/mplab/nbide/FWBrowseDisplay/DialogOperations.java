package com.microchip.mplab.nbide.FWBrowseDisplay;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class performs the data collection operations for display in Nodes of
 * the JTree.
 */
public class DialogOperations {

    public static enum FileTypes {

        /**
         * Return only Names that are directories
         */
        DirOnly,
        /**
         * Return only Names that are files
         */
        FileOnly,
        /**
         * Return all Names
         */
        DirAndFile
    }

    /**
     * Get the all the root directory nodes and put them in an array.
     *
     * @return An array of root directories represented by the "File" class.
     */
    public File[] GetRootDirs() {
        return File.listRoots();
    }

    /**
     * This method retrieves all directory and/or file names from the passed in
     * "Path". It can also screen for files with a specific file extension
     * and/or directory/file names with a specific prefix. The directories and
     * files are put in a File array and returned.
     *
     * @param Path: The directory or Jar filepath from which the directories
     * and/or files are collected.
     * @param Type: Collect directories, files, or both directories and files.
     * @param Prefix: The Prefix to look for if filenames only with a certain
     * Prefix are requested.
     * @param Suffix: The extension to look for if only filenames with a certain
     * extension are requested.
     * @param JarName: The name of the hint jar to include when files are
     * retrieved from the specified path; all other jar files are skipped.
     * @return The directories and/or filenames of the specified Path are
     * returned as an array of "File" objects.
     */
    public File[] GetContainedFiles(String Path, FileTypes Type, String Prefix, String Suffix, String JarName) {
        // The File object is built from the text alone and does not touch the disk, so a missing
        // path is only detected when it is listed.
        File Dir = new File(Path);

        File[] OrigFiles = null, RetFiles = null;
        ArrayList<File> TempFiles = new ArrayList<>();
        int i = 0;
        boolean Add = false, isDir = false;
        if (Dir != null) {
            // listFiles gives null when Path is not a readable directory; the method then returns
            // null rather than an empty array.
            OrigFiles = Dir.listFiles();
            if (OrigFiles != null) {
                for (File F : OrigFiles) {
                    isDir = F.isDirectory();
                    Add = false;
                    if ((Type == FileTypes.DirAndFile) || (Type == FileTypes.DirOnly)) {
                        if (isDir) {
                            Add = true;
                        }
                    }
                    if ((Type == FileTypes.FileOnly) || (Type == FileTypes.DirAndFile)) {
                        if (!isDir) {
                            Add = true;
                        }
                    }

                    // The hint jar is always accepted
                    if ((JarName != null) && F.getName().equals(JarName)) {
                        Add = true;
                        // Any other jar file is skipped
                    } else if (F.getName().endsWith(".jar") || F.getName().endsWith(".JAR")) {
                        Add = false;
                    }

                    if (Add) {
                        // Screen for Prefixes
                        if ((Prefix != null) && (!Prefix.isEmpty())) {
                            if (!F.getName().startsWith(Prefix)) {
                                Add = false;
                            }
                        }
                        // Screen for file extensions ("suffixes")
                        if ((Suffix != null) && (!Suffix.isEmpty())) {
                            if (!F.getName().endsWith(Suffix)) {
                                Add = false;
                            }
                        }
                        if (Add) {
                            // The index i always equals the list size, so each entry is appended
                            // at the end.
                            TempFiles.add(i, F);
                            i++;
                        }
                    }
                }

                // Allocate the temporary File array and copy names into it
                if (TempFiles.size() > 0) {
                    // File sorts by its abstract path name, and whether case matters depends on
                    // the platform.
                    Collections.sort(TempFiles);
                    RetFiles = new File[TempFiles.size()];
                    TempFiles.toArray(RetFiles);
                }
            }
        }
        // The result is null, not an empty array, when nothing passed the filters.
        return RetFiles;
    }

    /**
     * This method return the directories that are contained in a Jar file. If
     * DirName is null, return all of the subnodes directories of the Jar file.
     * If DirName is defined, return only that directory as a subdirectory (if
     * it exists). If there are no directories, null is returned.
     *
     * @param Path: The path of the Jar containing name data that will be
     * retrieved.
     * @param DirName: If the directory name is specified, use this name only.
     * Do not readback all of the directories.
     *
     * @return String[]: a String array of concatenated names representing
     * multiple subdirectories from the passed in Jarpath. If no subdirectories
     * can be found, null is returned.
     */
    protected String[] GetJarFileDirectories(String Path, String DirName) {
        ArrayList<String> Dirs = new ArrayList<>();
        try {
            // Only the first ".jar" in the path counts. ".JAR" is searched only when no lowercase
            // form exists.
            int JarIndex = Path.indexOf(".jar");
            if (JarIndex == -1) {
                JarIndex = Path.indexOf(".JAR");
            }
            if ((!Path.endsWith(".jar")) && (!Path.endsWith(".JAR"))) {
                // If we have a directory path with embedded .jar or .JAR files
                if (JarIndex != -1) {
                    // Move from the last character of the ".jar" identifier to 
                    // the next character in the path plus one more for the file separator.
                    JarIndex += 6;
                    if (Path.length() > JarIndex) {
                        JarFile JFile = new JarFile(Path.substring(0, (JarIndex - 1)));
                        String PathInJar = Path.substring((JarIndex - 1), Path.length());
                        // A jar with no entries makes this null, so the loop throws. The catch
                        // below then turns that into a null result.
                        String[] AllNames = GetJarFileFiles(JFile.getName(), null, null, null);
                        JFile.close();
                        for (String S : AllNames) {
                            // At least two characters must follow "PathInJar/" before an entry can
                            // name a subdirectory.
                            if (S.startsWith(PathInJar + "/") && (S.length() > (PathInJar.length() + 2))) {
                                String Dir = S.substring((PathInJar.length() + 1), S.length());
                                // Only entries with a further "/" name a directory. The first
                                // segment is kept, and duplicates are kept only once.
                                if (Dir.contains("/")) {
                                    Dir = Dir.substring(0, Dir.indexOf("/"));
                                    if ((!Dirs.contains(Dir)) && (DirName == null || DirName.equals(Dir))) {
                                        // Otherwise add directory to list
                                        Dirs.add(Dir);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // JFile is assigned for input validation only in the line below
                JarFile JFile = new JarFile(Path);
                JFile.close();
                String[] AllNames = GetJarFileFiles(Path, null, null, null);
                for (String S : AllNames) {
                    // Only the top-level segment of entries containing "/" is taken, so root-level
                    // files never appear.
                    if (S.contains("/")) {
                        String Dir = S.substring(0, S.indexOf("/"));
                        if (!Dirs.contains(Dir)) {
                            if (DirName == null || DirName.equals(Dir)) {
                                Dirs.add(Dir);
                            }
                        }
                    }
                }
            }
        } catch (Exception Ex) {
            // Any failure gives a null result rather than a partial list.
            Dirs.clear();
        }
        // Allocate a temporary String array to hold the directory names
        if (Dirs.size() > 0) {
            return Dirs.toArray(new String[Dirs.size()]);
        }
        return null;
    }

    /**
     * This method retrieves full path starting from the root node ("/") and
     * going down the path to the last node. Example: "/Program
     * Files/MPLAB_IDE/..." would represent 3 nodes in the JTree
     *
     * @param Node: The TreeNode that contains the concatenated path itself.
     * @return The full path is returned if it exists.
     */
    public String GetTreeNodeFullPath(DefaultMutableTreeNode Node) {
        String FullPath = "";

        if (Node != null) {
            // Element 0 is the tree root and is skipped below. Each user object is cast to String,
            // so any other type throws.
            Object[] Paths = Node.getUserObjectPath();
            boolean AtRoot = true;

            // If we have a null Path, just return the empty string. 
            if (Paths != null) {
                FullPath = "";
                for (int x = 1; x < Paths.length; x++) {
                    AtRoot = true;
                    if ((String) Paths[x] != null) {
                        // Elements 1 and 2 are joined with no "/". For example, ["root", "C:\",
                        // "Program Files", "X"] gives "C:\Program Files/X", so element 1 is
                        // expected to carry its own separator.
                        if (x > 2) {
                            AtRoot = false;
                            FullPath += "/";
                        }
                        FullPath += (String) Paths[x];
                    }
                }
            }
        }
        return FullPath;
    }

    /**
     * This method takes in a String representing the "Path node names" of the
     * JTree. It pulls out all of the directory name components, collects them
     * as nodes of a tree, and returns them.
     *
     * @param Directory: The String filepath to convert to individual names.
     * @return The individual nodes of the filepath.
     */
    public String[] GetNodeNamesFromPath(String Directory) {
        char C;
        ArrayList<String> NodeNames = new ArrayList<>();
        int NameIndex = 0, BeginIndex = 0;
        String Name;

        if (Directory != null) {
            // Each name keeps its trailing separator, and the last character always closes the
            // final name. For example, "C:/a/b" gives "C:/", "a/" and "b". A doubled separator
            // yields a lone "/" name.
            for (int i = 0; i < Directory.length(); i++) {
                C = Directory.charAt(i);
                if ((C == '\\') || (C == '/') || (i == (Directory.length() - 1))) {
                    Name = Directory.substring(BeginIndex, i + 1);
                    NodeNames.add(Name);
                    BeginIndex = (i + 1);
                }
            }
        }
        // Null or empty input gives an empty array, never null.
        return NodeNames.toArray(new String[NodeNames.size()]);
    }

    /**
     * This method gets file names and directories from a zip file/jar archive,
     * and stores all of the names in a String array.
     *
     * @param Directory: The jar filepath to read names out of.
     * @param SubDir: The subdirectory to look for names in.
     * @param Prefix: The Prefix to look for if filenames only with a certain
     * Prefix are requested.
     * @param Suffix: The extension to look for if only filenames with a certain
     * extension are requested.
     * @return: The array of file and/or directory names collected (if any)
     */
    public String[] GetJarFileFiles(String Directory, String SubDir, String Prefix, String Suffix) {
        String[] Names = null;
        ArrayList<String> FileNames = new ArrayList<>();

        File file = new File(Directory);
        boolean Add = true;
        if (file != null) {
            try (JarFile jarFile = new JarFile(file)) {
                if (jarFile != null) {
                    Enumeration Enum = jarFile.entries();
                    while (Enum.hasMoreElements()) {
                        Add = true;
                        JarEntry Entry = (JarEntry) Enum.nextElement();
                        String Name = Entry.getName();
                        // If the Subdir is not entered, accept all possibilities 
                        // and names.
                        if (SubDir != null) {
                            // Begins with the subdirectory string
                            if (Name.startsWith(SubDir)) {
                                Add = false;
                                // Everything up to the first "/" is stripped, not just SubDir.
                                // Only direct children survive, so "fw/a.jam" becomes "a.jam" and
                                // "fw/x/b.jam" is dropped. The directory entry "fw/" itself
                                // becomes "", which is kept unless a prefix or suffix is given.
                                Name = Name.substring(Name.indexOf("/") + 1);
                                if ((Name != null) && (!Name.contains("/"))) {
                                    Add = true;
                                }
                            } else {
                                Add = false;
                            }
                        }
                        // Screen for Prefixes
                        if (Add && (Prefix != null) && (!Prefix.isEmpty())) {
                            if (!Name.startsWith(Prefix)) {
                                Add = false;
                            }
                        }
                        // Screen for file extensions ("suffixes")
                        if (Add && (Suffix != null) && (!Suffix.isEmpty())) {
                            if (!Name.endsWith(Suffix)) {
                                Add = false;
                            }
                        }
                        if (Add) {
                            FileNames.add(Name);
                        }
                    }
                }
            } catch (IOException ex) {

            }
        }
        if (FileNames.size() > 0) {
            Names = FileNames.toArray(new String[FileNames.size()]);
        }
        return Names;
    }
}
