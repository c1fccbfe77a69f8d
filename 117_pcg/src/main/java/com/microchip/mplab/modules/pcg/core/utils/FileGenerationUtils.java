/*
 * Shared helpers for code generation: building the base template data model, copying classpath
 * template resources into temporary files, copying streams into files, and computing Adler-32
 * checksums that the extended utilities use to detect user edits. createTemporaryTemplate,
 * copyTemporary and the private stream copyFiles form a chain in which a failure at any step is
 * logged to "MCCLog" and surfaces as a null return rather than an exception. The int overloads
 * turn fileType 0 into ".c" and any other value into ".h". There is no instance state, and the
 * protected constructor only allows subclasses.
 */
package com.microchip.mplab.modules.pcg.core.utils;

import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Property;
import com.microchip.mplab.modules.pcg.core.parsers.SaxParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

public class FileGenerationUtils {
    public static final String TEMPLATE_TAG_GENERATED_DATA = "generated";
    public static final String TEMPLATE_TAG_INITIALIZERS = "initializers";
    public static final String TEMPLATE_TAG_GLOBAL_VARIABLES = "globalVariables";
    public static final String TEMPLATE_TAG_USE_INTERRUPT = "useInterruptManager";
    public static final String TEMPLATE_TAG_USE_WATCHDOG = "useWatchdog";
    public static final String TEMPLATE_TAG_ROOT_DATA_MODEL = "configuration";
    public static final String TEMPLATE_TAG_ROOT = "pcgConfiguration";
    public static final String TEMPLATE_TAG_MODULES = "modules";
    public static final String TEMPLATE_TAG_MODULE_SETTINGS = "settings";
    public static final String TEMPLATE_TAG_MODULE_DATA = "data";
    /**
     * Classpath resource read by getDisclaimer through PCGManager's class loader.
     */
    private static final String PATH_DISCLAIMER = "/com/microchip/mplab/modules/pcg/core/templates/disclaimer.txt";
    public static final int SOURCE_FILE = 0;
    public static final int HEADER_FILE = 1;
    public static final String C_FILE_EXTENSION = ".c";
    public static final String H_FILE_EXTENSION = ".h";
    /**
     * Data-model key that FileGenerationExtendedUtils sets after comparing checksums.
     */
    public static final String VARIABLE_MODIFIED_BY_USER = "userModified";

    /**
     * Reads the whole file in 1024-byte chunks through a CheckedInputStream, so the result is the
     * Adler-32 of every byte. An exception while opening or reading is caught: if the file cannot
     * be opened, cis stays null and 0 is returned; a read error yields the checksum of the bytes
     * read so far.
     */
    public static long computeCheckSum(File file) throws IOException {
        FileInputStream inputStream = null;
        CheckedInputStream cis = null;
        try {
            inputStream = new FileInputStream(file);
            cis = new CheckedInputStream(inputStream, new Adler32());
            byte[] tempBuf = new byte[1024];
            // The loop body is empty because reading alone updates the checksum.
            while (cis.read(tempBuf, 0, tempBuf.length) > -1) {
            }
        } catch (Exception ex) {
        } finally {
            if (cis != null) {
                cis.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return cis == null ? 0L : cis.getChecksum().getValue();
    }

    /**
     * Returns null for a null dest or when an IOException occurs (for example a missing src, which
     * throws FileNotFoundException); otherwise dest is created if needed and src is copied into it
     * as characters.
     */
    public static File copyFiles(File src, File dest) {
        try {
            if (dest == null) {
                return null;
            }
            if (!dest.exists()) {
                dest.createNewFile();
            }
            return FileGenerationUtils.copyFiles(new FileInputStream(src), dest);
        } catch (IOException ex) {
            Logger.getLogger("MCCLog").log(Level.SEVERE, "Could not create file" + src.getName(), ex);
            return null;
        }
    }

    /**
     * Builds the common header values: the current date in the default locale's short pattern, the
     * user name system property, device data from PCGManager, the disclaimer text and the fixed
     * filename "mcc".
     */
    public static Map<String, Object> createDataModel(File configurationFile) {
        Map<String, Object> dataModel = new HashMap();
        PCGManager manager = PCGManager.getManager();
        dataModel.put("date", new SimpleDateFormat().format(new Date()));
        dataModel.put("user", System.getProperty("user.name"));
        dataModel.put("selectedDevice", manager.getDeviceName());
        dataModel.put("deviceFamily", manager.getDeviceFamily());
        dataModel.put("deviceFrequency", Long.toString(manager.getClockFrequency()));
        dataModel.put("disclaimer", FileGenerationUtils.getDisclaimer());
        dataModel.put("filename", "mcc");
        Map<String, Property> propertyMap = null;
        // "general" entries are copied first; propertyMap is then replaced by the device-family
        // section, whose entries below overwrite any keys with the same name.
        if (configurationFile != null && configurationFile.exists()) {
            SaxParser saxParser = new SaxParser(configurationFile);
            Map<String, Map<String, Property>> pluginConfigurationMap = saxParser.getPluginConfigurationMap();
            propertyMap = pluginConfigurationMap.get("general");
            if (propertyMap != null) {
                Set<Map.Entry<String, Property>> set = propertyMap.entrySet();
                for (Map.Entry<String, Property> entry : set) {
                    dataModel.put(entry.getKey(), entry.getValue().getValue());
                }
            }
            String familyKey = manager.getDeviceFamily();
            propertyMap = pluginConfigurationMap.get(familyKey);
            saxParser.cleanUp();
        }
        if (propertyMap != null) {
            Set<Map.Entry<String, Property>> set = propertyMap.entrySet();
            for (Map.Entry<String, Property> entry : set) {
                dataModel.put(entry.getKey(), entry.getValue().getValue());
            }
        } else {
            dataModel.put("productName", "MPLAB\u00ae Code Configurator");
            dataModel.put("productVersion", manager.getToolVersion());
            dataModel.put("compiler", "");
            dataModel.put("tool", "MPLAB X 2.05");
        }
        return dataModel;
    }

    /**
     * The int fileType becomes the suffix of the temporary file: 0 gives ".c", anything else ".h".
     */
    public static File createTemporaryTemplate(Class resource, String resourcePath, String fileName, int fileType) {
        return FileGenerationUtils.createTemporaryTemplate(resource, resourcePath, fileName, fileType == 0 ? ".c" : ".h");
    }

    /**
     * Class.getResourceAsStream resolves a path without a leading "/" relative to the class's
     * package, which is why the log message asks for one.
     */
    public static File createTemporaryTemplate(Class resource, String resourcePath, String fileName, String fileType) {
        InputStream is = null;
        try {
            is = resource.getResourceAsStream(resourcePath);
        } catch (Exception ex) {
            String message = "Could not get the Stream for the the resource:\nClass: " + resource.getName() + "\nResource Path: " + resourcePath + "\nFile Name: " + fileName + fileType;
            Logger.getLogger("MCCLog").log(Level.SEVERE, message, ex);
        }
        if (is == null) {
            Logger.getLogger("MCCLog").log(Level.SEVERE, "The jar for the class {0} does not contain a file with the path {1}. Please make sure the path starts with /", new Object[]{resource.getName(), resourcePath == null ? "null" : resourcePath});
        }
        // A null stream is passed on as well; copyTemporary then returns null.
        return FileGenerationUtils.copyTemporary(is, fileName, fileType);
    }

    public static boolean isCFile(File file) {
        return file != null && file.getName().endsWith(".c");
    }

    public static boolean isHFile(File file) {
        return file != null && file.getName().endsWith(".h");
    }

    protected static File copyTemporary(InputStream source, String fileName, int fileType) {
        return FileGenerationUtils.copyTemporary(source, fileName, fileType == 0 ? ".c" : ".h");
    }

    /**
     * File.createTempFile already creates the file, so createNewFile only guards the case where it
     * was removed; deleteOnExit removes the copy when the JVM exits if no caller deletes it
     * earlier.
     */
    protected static File copyTemporary(InputStream source, String fileName, String fileType) {
        if (source != null) {
            File temporaryFile = null;
            try {
                temporaryFile = File.createTempFile(fileName, fileType).getAbsoluteFile();
                if (temporaryFile != null) {
                    temporaryFile.createNewFile();
                    temporaryFile.deleteOnExit();
                }
            } catch (IOException ex) {
                Logger.getLogger("MCCLog").log(Level.SEVERE, "Could not write to temporary template " + fileName, ex);
            }
            return FileGenerationUtils.copyFiles(source, temporaryFile);
        }
        return null;
    }

    /**
     * Copies characters using the platform default charset and returns dest only when no read or
     * write failed. Once the writer is open, both the writer and the reader (and with it src) are
     * closed.
     */
    private static File copyFiles(InputStream src, File dest) {
        FileWriter fr = null;
        BufferedReader br = new BufferedReader(new InputStreamReader(src));
        try {
            fr = new FileWriter(dest);
        } catch (IOException ex) {
            Logger.getLogger("MCCLog").log(Level.SEVERE, "Could not create destination file " + dest.getName(), ex);
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    Logger.getLogger("MCCLog").log(Level.SEVERE, null, e);
                }
            }
        }
        if (fr != null) {
            boolean error = false;
            char[] buffer = new char[1024];
            int readChars = 0;
            // The write happens before each read, so the first pass writes zero characters; e.g.
            // reads of 1024 then 300 then -1 give writes of 0, 1024 and 300 before the loop stops.
            while (readChars != -1) {
                try {
                    fr.write(buffer, 0, readChars);
                } catch (IOException ex) {
                    Logger.getLogger("MCCLog").log(Level.SEVERE, "Could not write to file " + dest.getAbsolutePath(), ex);
                    error = true;
                    break;
                }
                try {
                    readChars = br.read(buffer);
                } catch (IOException ex) {
                    Logger.getLogger("MCCLog").log(Level.SEVERE, "Could not read from input file when creating temporary template", ex);
                    error = true;
                    break;
                }
            }
            try {
                fr.flush();
                fr.close();
                br.close();
            } catch (IOException ex) {
                Logger.getLogger("MCCLog").log(Level.SEVERE, "Could not close stream for " + dest.getAbsolutePath(), ex);
            }
            return !error ? dest : null;
        }
        return null;
    }

    /**
     * Joins the resource's lines with "\n" and adds no trailing newline. The placeholder is
     * returned only when the builder was never created; a read error after that returns the lines
     * read so far.
     */
    private static String getDisclaimer() {
        StringBuilder b = null;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(PCGManager.class.getResourceAsStream(PATH_DISCLAIMER)));
            b = new StringBuilder();
            String readLine = bufferedReader.readLine();
            while (readLine != null) {
                b.append(readLine);
                // The assignment inside the condition advances to the next line and adds a
                // separator only when another line follows.
                if ((readLine = bufferedReader.readLine()) != null) {
                    b.append("\n");
                }
            }
        } catch (FileNotFoundException ex) {
            Logger.getLogger("MCCLog").log(Level.SEVERE, "Disclaimer file not found!", ex);
        } catch (IOException ex) {
            Logger.getLogger("MCCLog").log(Level.SEVERE, "Could not read disclaimer file", ex);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ex) {
                    Logger.getLogger("MCCLog").log(Level.SEVERE, "", ex);
                }
            }
        }
        return b != null ? b.toString() : "disclaimer placeholder";
    }

    // Builds a path relative to another one, using backslash-separated paths.
    private static String relativePath(String absolutePath, String relativeTo) {
        // The regex "\\\\" matches a single backslash. Example: absolutePath "C:\a\b" and
        // relativeTo "C:\a\c\f.h" share "C:" and "a" (lastCommonRoot 1), add "..\" for "b", then
        // "c\" and "f.h", giving "..\c\f.h".
        String[] absoluteDirectories = absolutePath.split("\\\\");
        String[] relativeDirectories = relativeTo.split("\\\\");
        // Only the first min(length) segments can be compared.
        int length = absoluteDirectories.length < relativeDirectories.length ? absoluteDirectories.length : relativeDirectories.length;
        int lastCommonRoot = -1;
        int index = 0;
        while (index < length && absoluteDirectories[index].equals(relativeDirectories[index])) {
            lastCommonRoot = index;
            ++index;
        }
        StringBuilder relativePath = new StringBuilder();
        index = lastCommonRoot + 1;
        while (index < absoluteDirectories.length) {
            // Empty segments, such as those produced by a doubled backslash, add no "..\".
            if (absoluteDirectories[index].length() > 0) {
                relativePath.append("..\\");
            }
            ++index;
        }
        index = lastCommonRoot + 1;
        while (index < relativeDirectories.length - 1) {
            relativePath.append(relativeDirectories[index]).append("\\");
            ++index;
        }
        // The last segment of relativeTo is always appended; with identical paths "C:\a" and
        // "C:\a" the result is "a".
        relativePath.append(relativeDirectories[relativeDirectories.length - 1]);
        return relativePath.toString();
    }

    /**
     * Protected so the class cannot be created from outside but can still be extended, as
     * FileGenerationExtendedUtils does.
     */
    protected FileGenerationUtils() {
    }
}
