package com.microchip.mplab.ipe.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Helpers that list files and directories either on disk or inside jar files for the browse
 * dialogs; callers must handle null as "nothing found" from the listing methods.
 */
public class DialogOperations
  {
    public static enum FileTypes {DirOnly, FileOnly, DirAndFile};  //This specifies the type of files to return.
    public File[] GetRootDirs() //Get RootDirs on windows this is on drive letters for linux and mac this is the top of the file system.
      {
        return File.listRoots();
      }

    /**
     * Returns null rather than an empty array when nothing matches or the directory cannot be
     * read. Files ending in .jar or .JAR are dropped even if Type allows files, unless the name
     * equals JarName exactly, which is added regardless of Type.
     */
    public File[] GetContainedFiles(String Path, FileTypes Type, String Prefix, String Suffix, String JarName)//This either gets sub-directories in a specified directory or all files in a directory returns an array of files found.Jar files are skipped unless they match JarName.
      {
        File Dir = new File(Path);
        File[] OrigFiles = null;
        File[] RetFiles = null;
        ArrayList<File> TempFiles = new ArrayList();
        int i = 0;
        boolean Add = false;
        boolean isDir = false;
        if (Dir != null) //Sanity Check
          {
            OrigFiles = Dir.listFiles(); //Get all files in a directory here.
            if (OrigFiles != null)
              {
                for (File F : OrigFiles) //Run through each file determine if it is a directory or a file if it is a file etc.
                  {
                    isDir = F.isDirectory();
                    Add = false;
                    if ((Type == FileTypes.DirAndFile) || (Type == FileTypes.DirOnly))
                      if (isDir)
                        Add = true;
                    if ((Type == FileTypes.FileOnly) || (Type == FileTypes.DirAndFile))
                      if (!isDir)
                        Add = true;
                    // This check runs after the type checks so a matching JarName overrides them,
                    // and a jar with any other name is rejected even when the type allowed it.
                    if (JarName != null && F.getName().equals(JarName))
                      Add = true;
                    else if (F.getName().endsWith(".jar") || F.getName().endsWith(".JAR"))
                      Add = false;
                    if (Add)
                      {
                        // An empty Prefix or Suffix means no filtering; both must match when
                        // given.
                        if (Prefix != null)
                          if (!Prefix.isEmpty())
                            if (!F.getName().startsWith(Prefix))
                              Add = false;
                        if (Suffix != null)
                          if (!Suffix.isEmpty())
                            if (!F.getName().endsWith(Suffix))
                              Add = false;
                        if (Add)
                          {
                            TempFiles.add(i, F);
                            i++;
                          }
                      }
                  }
                if (TempFiles.size() > 0)
                  {
                    RetFiles = new File[TempFiles.size()];
                    TempFiles.toArray(RetFiles);
                  }
              }
          }
        return RetFiles;
      }

    /**
     * Handles two forms of Path: a path ending in .jar, where the top level directories of the jar
     * are returned, or a path of the form "x.jar/inner/dir", where the directories directly under
     * that inner path are returned. Any exception empties the result, and null is returned when
     * nothing is found.
     */
    protected String[] GetJarFileDirectories(String Path, String DirName) //Get the sub-dirs in a jar file, DirName if not null is used to match directory name.
      {
        ArrayList<String> Dirs = new ArrayList();
        try
          {
            // Only the lowercase form is searched first, so a path containing both spellings uses
            // the lowercase position.
            int JarIndex = Path.indexOf(".jar");
            if (JarIndex == -1)
              JarIndex = Path.indexOf(".JAR");
            if (Path.endsWith(".jar") || Path.endsWith(".JAR")) //If this is a jar file.
              {
                JarFile JFile = new JarFile(Path);
                JFile.close();
                // GetJarFileFiles returns null when the jar has no entries or cannot be opened;
                // that raises an exception here, which the catch turns into a null result.
                String[] AllNames = GetJarFileFiles(Path, null, null, null);
                for (String S : AllNames)
                  if (S.contains("/"))
                    {
                      String Dir = S.substring(0, S.indexOf("/"));
                      if (!Dirs.contains(Dir))
                        if (DirName == null || DirName.equals(Dir))
                          Dirs.add(Dir);
                    }
              }
            else if (JarIndex == -1);
            else
              {
                // Moves past ".jar/" plus one more character, so for "a/b.jar/fw" with JarIndex 3
                // this gives 9; JarIndex - 1 is then 8, the position just after the slash.
                JarIndex = JarIndex + 6;  //Assume that the string returned ends in .jar/
                // A path that is only "x.jar/" with nothing after it returns no directories.
                if (Path.length() > JarIndex)
                  {
                    JarFile JFile = new JarFile(Path.substring(0, JarIndex - 1)); //This is to strip off the last / at the of the path
                    String PathInJar = Path.substring(JarIndex - 1, Path.length());
                    String[] AllNames = GetJarFileFiles(JFile.getName(), null, null, null);
                    JFile.close();
                    for (String S : AllNames)
                      if (S.startsWith(PathInJar + "/") && S.length() > (PathInJar.length() + 2))
                        {
                          String Dir = S.substring(PathInJar.length() + 1, S.length());
                          // Entries with no further slash are files directly inside PathInJar and
                          // are skipped; only the first path segment of deeper entries is kept.
                          if (Dir.contains("/"))
                          if (!Dirs.contains(Dir.substring(0, Dir.indexOf("/"))))
                            {
                              Dir = Dir.substring(0, Dir.indexOf("/"));
                              if (DirName == null || DirName.equals(Dir))
                                Dirs.add(Dir);
                            }
                        }
                  }
              }
          }
        catch (Exception Ex)
          {
            Dirs.clear();
          }
        if (Dirs.size() > 0)
          return Dirs.toArray(new String[Dirs.size()]);
        else
          return null;
      }

    /**
     * Joins the user objects from the node path with "/", skipping index 0, which is the tree
     * root. Assumes every user object is a String; anything else fails the cast. Returns "" for a
     * null node.
     */
    public String GetTreeNodeFullPath(DefaultMutableTreeNode Node) //This function returns the full path string of the tree node passed in
      {
        String FullPath = "";
        if (Node != null)
          {
            Object[] Paths = Node.getUserObjectPath();
            boolean AtRoot = true;
            if (Paths != null)
              {
                FullPath = "";
                for (int x = 1; x < Paths.length; x++)//To maintain windows consistency the root of the the tree is not included in the path.So x starts at 1 not 0
                  {
                    AtRoot = true; 
                    if ((String) Paths[x] != null)
                      {
                        // No separator is put between the first two parts (indices 1 and 2), so a
                        // drive root such as "C:\" is joined directly to the next name.
                        if (x > 2)
                          {
                            AtRoot = false;
                            FullPath = FullPath + "/";
                          }
                        FullPath = FullPath + (String) Paths[x];
                      }
                  }
              }
          }
        return (FullPath);   
      }

    /**
     * Splits a path on either "\" or "/", keeping the separator at the end of each name, so
     * "C:\a\b" gives "C:\", "a\", "b". The last character always ends a name even when it is not a
     * separator. Returns an empty array for null or "".
     */
    public String[] GetNodeNamesFromPath(String Directory)
      {
        ArrayList<String> NodeNames = new ArrayList();
        char C;
        int NameIndex = 0;
        int i;
        int BeginIndex = 0;
        if (Directory != null)
          {
            for (i = 0; i < Directory.length(); i++)
              {
                C = Directory.charAt(i);
                if (C == '\\' || C == '/' || i == (Directory.length() - 1))
                  {
                    String Name = Directory.substring(BeginIndex, i + 1);
                    NodeNames.add(Name);
                    BeginIndex = i + 1;
                  }
              }
         }
        return (NodeNames.toArray(new String[NodeNames.size()]));
      }

    /**
     * Directory is the jar file path. With SubDir set, only entries that start with SubDir and
     * have no further slash after their first one are kept, and the part before that first slash
     * is removed from the name. Returns null when nothing matches or the jar cannot be read.
     */
    public String[] GetJarFileFiles(String Directory, String SubDir, String Prefix, String Suffix) //Get all Jarfile files or for a specified sub-directory in the jar file.
      {
        String[] Names = null;
        ArrayList<String> FileNames = new ArrayList();
        File file = new File(Directory);
        boolean Add = true;
        if (file != null)
          {
            try
              {
                JarFile jarFile = new JarFile(file);
                if (jarFile != null)
                  {
                    Enumeration Enum = jarFile.entries();

                    while (Enum.hasMoreElements())
                      {
                        Add = true;
                        JarEntry Entry = (JarEntry)Enum.nextElement();
                        String Name = Entry.getName();
                        if (SubDir != null)
                          if (Name.startsWith(SubDir))
                            {
                              Add = false;
                              // This cuts at the first slash in the whole name, not at the end of
                              // SubDir, so it is exact only for a single level SubDir.
                              Name = Name.substring(Name.indexOf("/") + 1);
                              if (Name != null)
                                if (!Name.contains("/"))
                                  Add = true;
                            }
                          else
                            Add = false;
                        if (Add)
                          if (Prefix != null)
                            if (!Prefix.isEmpty())
                              if (!Name.startsWith(Prefix))
                                Add = false;
                        if (Add)
                          if (Suffix != null)
                            if (!Suffix.isEmpty())
                              if (!Name.endsWith(Suffix))
                                Add = false;
                        if (Add)
                          FileNames.add(Name);
                     }
                    jarFile.close();
                  }
              }
            catch (IOException Ex) {}
          }
        if (FileNames.size() > 0)
          Names = FileNames.toArray(new String[FileNames.size()]);
        return (Names);
      }
  }
