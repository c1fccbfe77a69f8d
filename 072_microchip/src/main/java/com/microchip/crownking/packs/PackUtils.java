package com.microchip.crownking.packs;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Finds device packs on disk. A pack is the folder &lt;packs&gt;/&lt;vendor&gt;/&lt;name&gt;/&lt;version&gt;;
 * its device descriptions are edc/&lt;device&gt;.PIC. The packs folder is the system property
 * "packslib.packsfolder", else the "packs" folder found beside or above this code's jar.
 */
public class PackUtils {
    public static final String PACKS_FOLDER_PROPERTY = "packslib.packsfolder";

    /**
     * The first "packs" folder found going up from the code source path; when none exists, the
     * "packs" folder beside the code source.
     */
    public static String derivePacksFolderPath(String codeSourcePath, String separator) {
        // Absolute first, so a relative code source path still has parents to walk up.
        File start = new File(codeSourcePath).getAbsoluteFile();
        for (File dir = start; dir != null; dir = dir.getParentFile()) {
            File packs = new File(dir.getPath() + separator + "packs");
            // A packs folder that is the code source itself is skipped. E.g. "/opt/app/lib/x.jar"
            // tries "/opt/app/lib/x.jar/packs", "/opt/app/lib/packs", "/opt/app/packs" and so on
            // up to the root.
            if (packs.isDirectory() && !packs.equals(start))
                return packs.getPath();
        }
        File parent = start.getParentFile();
        // With none found, "/opt/app/lib/x.jar" gives "/opt/app/lib/packs", which need not exist.
        return (parent == null ? "" : parent.getPath()) + separator + "packs";
    }

    public static File getPacksFolder() {
        String path = System.getProperty(PACKS_FOLDER_PROPERTY);
        if (path == null) {
            try {
                // The location's path is URL-encoded, e.g. "%20" for a space, so it is decoded
                // before use as a file path.
                String codeSource = URLDecoder.decode(
                        PackUtils.class.getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
                path = derivePacksFolderPath(codeSource, File.separator);
            } catch (UnsupportedEncodingException | SecurityException | NullPointerException x) {
                // No code source or location, or no permission to read them, leaves the folder
                // unknown.
                return null;
            }
        }
        return new File(path);
    }

    /**
     * The device's description in the given pack version, in the packs folder or else in the
     * user pack folder (system property "packslib.userpacksfolder"); null when in neither.
     */
    public static File getDeviceFile(String device, String packName, String packVendor, String packVersion) {
        File packs = getPacksFolder();
        if (packs == null || packName == null || packVendor == null || packVersion == null)
            return null;
        String rel = packVendor + File.separator + packName + File.separator + packVersion
                + File.separator + "edc" + File.separator + device + ".PIC";
        File file = new File(packs, rel);
        String userPacks = System.getProperty("packslib.userpacksfolder");
        // The user pack folder is tried only when the packs folder lacks the file.
        if (!file.isFile() && userPacks != null)
            file = new File(userPacks, rel);
        return file.isFile() ? file : null;
    }

    /**
     * The device's description in the newest version of any pack that has it, or null.
     */
    public static File findDeviceFile(String fileName) {
        File packs = getPacksFolder();
        File best = null;
        String bestVersion = null;
        // listFiles gives null for a folder it can't read; each level treats that as empty.
        File[] vendors = packs == null ? null : packs.listFiles(File::isDirectory);
        if (vendors == null)
            return null;
        for (File vendor : vendors) {
            File[] names = vendor.listFiles(File::isDirectory);
            for (File name : names == null ? new File[0] : names) {
                File[] versions = name.listFiles(File::isDirectory);
                for (File version : versions == null ? new File[0] : versions) {
                    // fileName is the full name in edc, extension included, unlike device in
                    // getDeviceFile.
                    File file = new File(version, "edc" + File.separator + fileName);
                    // Strictly newer only, so between equal versions the first one listed is kept.
                    if (file.isFile() && (bestVersion == null || compareVersions(version.getName(), bestVersion) > 0)) {
                        best = file;
                        bestVersion = version.getName();
                    }
                }
            }
        }
        return best;
    }

    /**
     * Compares dotted versions part by part, numerically where both parts are numbers.
     */
    public static int compareVersions(String a, String b) {
        // Missing parts count as "0": "1.2" equals "1.2.0", and "1.10" is newer than "1.9".
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); ++i) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } catch (NumberFormatException e) {
                // A non-numeric part on either side compares both as text, e.g. "2a" sorts after
                // "10".
                c = x.compareTo(y);
            }
            if (c != 0)
                return c;
        }
        return 0;
    }
}
