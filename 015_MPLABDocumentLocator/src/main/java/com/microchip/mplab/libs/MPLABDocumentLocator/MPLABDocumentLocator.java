/*
 * Resolves a document, named by an exact file name or by a regular expression on file names, to a
 * path string or an open InputStream. findDocs searches in order a directory named by an
 * environment variable, the directory PathRetrieval reports for this class along with its ext/
 * folder, and finally the entries of a named jar; the first two stages run only when system
 * properties enable them. findDoc takes the first hit, and locateDoc opens it, first trying the
 * LocalFileSupplier redirect directory when that is active and ending with a class-loader
 * resource. Search settings live in mutable fields set by the constructors or setters and are read
 * on each call.
 */
package com.microchip.mplab.libs.MPLABDocumentLocator;

import com.microchip.crownking.DocumentLocator;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.open.util.pathretrieval.PathRetrieval;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

public class MPLABDocumentLocator implements DocumentLocator
{

    /**
     * Either system property enables its stage of findDocs, the environment directory or the jar
     * directory, whatever its value; only the property's existence is checked.
     */
    public static final String SEARCH_ENVIRONMENT_DIR = "searchenvironmentdir";
    public static final String SEARCH_JAR_DIR = "searchjardir";

    /**
     * className and classPath are used only by the class-loader fallback in locateDoc; the two
     * shorter constructors leave them null, which turns that fallback off.
     */
    protected String className = null;
    protected String classPath = null;
    protected String environment = null;
    protected String environmentPath = null;
    protected String fileName = null;
    /**
     * When non-null, this pattern takes over from fileName in every search stage and can yield
     * several results instead of one.
     */
    protected String fileRegularExpression = null;
    /**
     * Name of a jar looked up in the directory PathRetrieval reports for this class, then in that
     * directory's ext/ subdirectory.
     */
    protected String jar = null;
    /**
     * Entry-name prefix for the jar stage; null limits the jar stage to top-level entries.
     */
    protected String jarPath = null;

    public MPLABDocumentLocator()
    {
    }

    public MPLABDocumentLocator(String environment, String environmentPath, String fileName, String fileRegularExpression, String jar, String jarPath)
    {
        this.environment = environment;
        this.environmentPath = environmentPath;
        this.fileName = fileName;
        this.fileRegularExpression = fileRegularExpression;
        this.jar = jar;
        this.jarPath = jarPath;
    }

    public MPLABDocumentLocator(String className, String classPath, String environment, String environmentPath, String fileName, String fileRegularExpression, String jar, String jarPath)
    {
        this.className = className;
        this.classPath = classPath;
        this.environment = environment;
        this.environmentPath = environmentPath;
        this.fileName = fileName;
        this.fileRegularExpression = fileRegularExpression;
        this.jar = jar;
        this.jarPath = jarPath;
    }

    @Override
    public String findDoc()
    {
        // The first element follows directory listing order or jar entry order, neither of which
        // findDocs sorts.
        String retVal = null;

        ArrayList<String> tempArray = findDocs();
        if ((tempArray != null) && (tempArray.size() > 0))
        {
            retVal = tempArray.get(0);
        }

        MPLABLogger.mplog.fine(String.format("MPLABDocumentLocator.findDoc() returned %s", (retVal == null) ? "null" : retVal));
        return retVal;
    }

    /**
     * A stage runs only while retVal is still null, and findFilesAtDirectory returns a list even
     * when it is empty, so once a directory stage runs the later stages are skipped even with no
     * match. Returns null when no stage ran or the jar stage found nothing.
     */
    public ArrayList<String> findDocs()
    {
        String jarDir = null;
        ArrayList<String> retVal = null;

        //  First, find out if environment variable is present
        if ((environment != null) && (System.getProperty(SEARCH_ENVIRONMENT_DIR) != null))
        {
            String environmentDir = System.getenv(environment);
            if (environmentDir != null)
            {
                // Example: a variable holding "/opt/tools" with environmentPath "docs" gives
                // "/opt/tools/docs/"; the trailing slash matters because findFilesAtDirectory
                // appends names directly.
                String tempDir = environmentDir;
                if (tempDir.endsWith("/") == false)
                {
                    tempDir = tempDir + "/";
                }

                if (environmentPath != null)
                {
                    tempDir = tempDir + environmentPath;
                }
                if (tempDir.endsWith("/") == false)
                {
                    tempDir = tempDir + "/";
                }
                retVal = findFilesAtDirectory(tempDir);
            }
        }

        if (retVal == null)
        {
            jarDir = PathRetrieval.getPath(MPLABDocumentLocator.class);
            if (jarDir.endsWith("/") == false)
            {
                jarDir = jarDir + "/";
            }
            if ((System.getProperty(SEARCH_JAR_DIR) != null) && (jarDir != null))
            {
                retVal = findFilesAtDirectory(jarDir);

                // The ext/ folder is tried only when the jar directory itself yielded nothing.
                if ((retVal == null) || (retVal.size() == 0))
                {
                    retVal = findFilesAtDirectory(jarDir + "ext/");
                }
            }
        }

        if (retVal == null)
        {
            if (jarDir != null)
            {
                File jarFile = new File(jarDir + jar);
                if ((jarFile == null) || (jarFile.exists() == false))
                {
                    jarFile = new File(jarDir + "ext/" + jar);
                }

                if (jarFile != null && jarFile.exists())
                {
                    boolean dirMatches = false;
                    JarFile theJarFile = getJarFile(jarFile);

                    Pattern filePattern = null;

                    if (fileRegularExpression != null)
                    {
                        // Jar entry names are matched case-insensitively, unlike the
                        // case-sensitive directory search in findFilesAtDirectory.
                        filePattern = Pattern.compile(fileRegularExpression, Pattern.CASE_INSENSITIVE);
                    }

                    Enumeration<JarEntry> jarEnum = theJarFile.entries();
                    while (jarEnum.hasMoreElements())
                    {
                        JarEntry jarEntry = jarEnum.nextElement();
                        String jarEntryName = jarEntry.getName();

                        String tempFileName = null;
                        // Reset for each entry so a previous entry's match cannot carry over.
                        dirMatches = false;

                        if (jarPath == null)
                        {
                            //  Without a jar path only top-level entries are considered
                            dirMatches = jarEntryName.contains("/") == false;
                        }
                        else
                        {
                            dirMatches = jarEntryName.startsWith(jarPath);
                        }

                        if (dirMatches)
                        {
                            if (filePattern != null)
                            {
                                // The pattern must match the whole base name after the last slash,
                                // so "docs/dev.xml" is tested as "dev.xml".
                                int lastSlash = jarEntryName.lastIndexOf("/");
                                if (lastSlash != -1)
                                {
                                    tempFileName = jarEntryName.substring(lastSlash + 1);
                                }
                                else
                                {
                                    tempFileName = jarEntryName;
                                }

                                if (filePattern.matcher(tempFileName).matches())
                                {
                                    if (retVal == null)
                                    {
                                        retVal = new ArrayList<>();
                                    }
                                    // Results take the "jar path!entry name" form, which locateDoc
                                    // splits at the first '!'.
                                    retVal.add(jarFile.getPath() + "!" + jarEntryName);
                                }
                            }
                            else
                            {
                                // Matches by suffix of the full entry name and stops at the first
                                // hit, so fileName "dev.xml" also matches "docs/mydev.xml" if that
                                // entry comes first.
                                if (jarEntryName.endsWith(fileName))
                                {
                                    retVal = new ArrayList<>();

                                    retVal.add(jarFile.getPath() + "!" + jarEntryName);
                                    break;
                                }
                            }
                        }
                    }
                    // Only path strings leave this method, so the jar can be closed once
                    // enumeration ends; locateDoc reopens it to read.
                    closeJarFile(theJarFile);
                }
            }
        }
        return retVal;
    }

    /**
     * Returns null and logs at fine level when the jar cannot be opened.
     */
    protected JarFile getJarFile(File jarFile)
    {
        JarFile theJarFile = null;

        try
        {
            theJarFile = new JarFile(jarFile);
        }
        catch (IOException ex)
        {
            MPLABLogger.mplog.fine(String.format("MPLABDocumentLocator:  Failed to find jar file: %s", jarFile));
        }

        return theJarFile;
    }

    /**
     * Close failures are swallowed without logging.
     */
    private static void closeJarFile(JarFile jarFile)
    {
        try
        {
            jarFile.close();
        }
        catch (IOException ex)
        {
        }
    }

    /**
     * Expects directory to end with a slash, since names are appended to it directly. When set,
     * the regex wins over fileName and must match a whole name in the directory listing; otherwise
     * only the single path directory + fileName is checked for existence. Always returns a list,
     * empty when nothing matched or neither field is set.
     */
    protected ArrayList<String> findFilesAtDirectory(String directory)
    {
        ArrayList<String> retVal = new ArrayList<>();

        if (fileRegularExpression != null)
        {
            File tempDir = new File(directory);
            if ((tempDir != null) && (tempDir.exists()))
            {
                String fileNames[] = tempDir.list();
                Pattern filePattern = Pattern.compile(fileRegularExpression);

                for (String tempFileName : fileNames)
                {
                    //  Do a regular expression compare.
                    if (filePattern.matcher(tempFileName).matches() == true)
                    {
                        retVal.add(directory + tempFileName);
                    }
                }
            }
        }
        else if (fileName != null)
        {
            String tempFileName = directory + fileName;
            File tempFile = new File(tempFileName);
            if ((tempFile != null) && (tempFile.exists()))
            {
                retVal.add(tempFileName);
            }
        }

        return retVal;
    }


    /**
     * Tries three sources in order: the LocalFileSupplier redirect directory, then the path from
     * findDoc opened as a jar entry or a plain file, then a class-loader resource. The caller owns
     * the returned stream and must close it. Errors in the redirect lookup propagate, while
     * failures in the later steps are logged and end as a null result.
     */
    public InputStream locateDoc()
    {
        InputStream retVal = null;
        if(LocalFileSupplier.isRedirect()){
            MPLABLogger.mplog.finest(String.format("MPLABDocumentLocator.locateDoc:  redirecting to find %s", fileName));
            retVal = LocalFileSupplier.locateFile(fileName);
            // A null from the redirect lookup is not final; the normal search still runs.
            if(retVal != null){
                return retVal;
            }
            MPLABLogger.mplog.fine(String.format("MPLABDocumentLocator.locateDoc:  could not find redirected file %s", fileName));
        }

        try
        {
            String resolvedFileName = findDoc();

            if (resolvedFileName != null)
            {
                if (resolvedFileName.contains("!"))
                {
                    // Example: "/x/lib/a.jar!docs/dev.xml" splits into the jar file "/x/lib/a.jar"
                    // and the entry "docs/dev.xml".
                    int bangPos = resolvedFileName.indexOf('!');
                    String filePart = resolvedFileName.substring(0, bangPos);
                    String jarPart = resolvedFileName.substring(bangPos + 1);

                    // The JarFile stays open while the returned stream is read and is closed
                    // together with that stream.
                    final JarFile jarFile = new JarFile(filePart);
                    try
                    {
                        ZipEntry zipEntry = jarFile.getJarEntry(jarPart);
                        InputStream entryStream = jarFile.getInputStream(zipEntry);
                        if (entryStream != null)
                        {
                            // The wrapper closes the underlying JarFile after the entry stream,
                            // inside a finally so the jar is closed even when closing the entry
                            // stream fails.
                            retVal = new FilterInputStream(entryStream)
                            {
                                @Override
                                public void close() throws IOException
                                {
                                    try
                                    {
                                        super.close();
                                    }
                                    finally
                                    {
                                        jarFile.close();
                                    }
                                }
                            };
                        }
                    }
                    finally
                    {
                        // When no wrapper was made, because the entry stream was missing or an
                        // exception occurred, nothing else owns the jar, so it is closed here.
                        if (retVal == null)
                        {
                            closeJarFile(jarFile);
                        }
                    }
                }
                else
                {
                    File tempFile = new File(resolvedFileName);
                    if (tempFile != null)
                    {
                        retVal = new FileInputStream(tempFile);
                    }
                }
            }

            // Class.getResourceAsStream resolves classPath relative to the class's package unless
            // it starts with '/'; a class that is not found leaves the result null.
            if ((retVal == null) && (className != null) && (classPath != null) && (classPath.length() > 0))
            {
                try
                {
                    ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
                    if (classLoader != null)
                    {
                        Class<?> klass = classLoader.loadClass(className);
                        if (klass != null)
                        {
                            retVal = klass.getResourceAsStream(classPath);
                        }
                    }
                }
                catch (ClassNotFoundException cnf)
                {
                }
            }

            if(retVal != null)
            {
                return retVal;
            }
        }
        catch (Exception ex)
        {
            // Any exception in these steps, such as a missing file or an unreadable jar, ends in a
            // null result instead of reaching the caller.
            MPLABLogger.mplog.fine(String.format("MPLABDocumentLocator.locateDoc:  Exception thrown:  %s", ex.getMessage()));
        }

        MPLABLogger.mplog.fine(String.format("MPLABDocumentLocator:  File %s returned", retVal));
        return retVal;
    }

    public String getEnvironment()
    {
        return environment;
    }

    public String getEnvironmentPath()
    {
        return environmentPath;
    }

    public String getFileName()
    {
        return fileName;
    }

    public String getFileRegularExpression()
    {
        return fileRegularExpression;
    }

    public String getJar()
    {
        return jar;
    }

    public String getJarPath()
    {
        return jarPath;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    public void setClassPath(String classPath)
    {
        this.classPath = classPath;
    }

    public void setEnvironment(String environment)
    {
        this.environment = environment;
    }

    public void setEnvironmentPath(String environmentPath)
    {
        this.environmentPath = environmentPath;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public void setFileRegularExpression(String fileRegularExpression)
    {
        this.fileRegularExpression = fileRegularExpression;
    }

    public void setJar(String jar)
    {
        this.jar = jar;
    }

    public void setJarPath(String jarPath)
    {
        this.jarPath = jarPath;
    }

	/**
	 * True only for the exact, case-sensitive value "true"; an unset property defaults to "" and
	 * gives false.
	 */
	public static boolean isReadingFromDFPFeatureEnabled() {
		return System.getProperty("com.microchip.mplab.libs.MPLABDocumentLocator.enableReadFromDFPs", "").equals("true");
	}
}
