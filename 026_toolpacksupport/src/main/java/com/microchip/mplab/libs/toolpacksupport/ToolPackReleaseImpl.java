/*
 * Holds one tool pack release, a version string plus its file paths, and finds files in it by name
 * or pattern. Every lookup goes through doesFileNameMatch. That method accepts a path that ends
 * with the given text, or whose file name fully matches the text as a regular expression. A
 * matching file can be opened directly as an EquatableFileInputStream or chosen by the highest
 * embedded version number. A matching file can also be treated as a zip archive, from which one
 * named entry is read.
 */
package com.microchip.mplab.libs.toolpacksupport;

import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPack;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackRelease;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ToolPackReleaseImpl implements ToolPackRelease {

    private final ToolPack toolPack;
    private final String version;
    /**
     * Stored as given and returned by getFiles as the same reference.
     */
    private final List<Path> files;

    public ToolPackReleaseImpl(ToolPack toolPack, String version, List<Path> files) {
        this.toolPack = toolPack;
        this.version = version;
        this.files = files;
    }

    @Override
    public ToolPack getToolPack() {
        return toolPack;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public List<Path> getFiles() {
        return files;
    }

    @Override
    public List<Path> getFilesThatMatch(String fileNameOrRegEx) {
        return files.stream()
                .filter(path -> doesFileNameMatch(fileNameOrRegEx, path))
                .collect(Collectors.toList());
    }

    @Override
    public InputStream getDocument(String fileNameOrRegEx) {
        // Opens the first matching file in list order, or returns null if none match. A match that
        // cannot be opened throws RuntimeException.
        return findFileAsInputStream(fileNameOrRegEx);
    }
    
    @Override
    public InputStream getZippedDocument(String zipFileNameOrRegEx, String fileName) {
        // Only the first matching archive is opened, because the stream is lazy and findFirst
        // stops after one element.
        return findZippedFileAsInputStream(zipFileNameOrRegEx, fileName);
    }

    /**
     * Sorts absolute paths comparing digit runs numerically, so "v9" sorts before "v10". With no match,
     * list.get(-1) throws IndexOutOfBoundsException.
     */
    @Override
    public Path getPathWithHighestVersion(String fileNameOrRegEx) {
        List<Path> list = getFilesThatMatch(fileNameOrRegEx).stream()
                .map(p -> p.toAbsolutePath())
                .collect(Collectors.toList());
        Collections.sort(list, ToolPackReleaseImpl::comparePathVersions);
        return list.get(list.size() - 1);
    }

    /**
     * Walks both strings together. Digit runs found at the same point are compared as whole
     * numbers via BigInteger, so a run of any length fits, and other characters are compared by
     * code. Example: "a9.x" against "a10.x" reaches 9 and 10 and returns a negative value. Ties
     * such as "v01" against "v1" fall back to plain string order.
     */
    private static int comparePathVersions(Path a, Path b) {
        String s = a.toString();
        String t = b.toString();
        int i = 0;
        int j = 0;
        while (i < s.length() && j < t.length()) {
            char c = s.charAt(i);
            char d = t.charAt(j);
            if (Character.isDigit(c) && Character.isDigit(d)) {
                int si = i;
                int sj = j;
                while (i < s.length() && Character.isDigit(s.charAt(i))) {
                    i++;
                }
                while (j < t.length() && Character.isDigit(t.charAt(j))) {
                    j++;
                }
                // A digit run ends at the first non-digit. So "1.10" against "1.9" compares 1 with
                // 1, then the dots, then 10 with 9, giving a positive result.
                int cmp = new BigInteger(s.substring(si, i)).compareTo(new BigInteger(t.substring(sj, j)));
                if (cmp != 0) {
                    return cmp;
                }
            } else {
                if (c != d) {
                    return c - d;
                }
                i++;
                j++;
            }
        }
        // Once either string runs out, the one with more characters left is greater. Otherwise,
        // full string order breaks ties between runs that differ only in leading zeros.
        int rest = (s.length() - i) - (t.length() - j);
        return rest != 0 ? rest : s.compareTo(t);
    }

    @Override
    public InputStream getDocumentWithHighestVersion(String fileNameOrRegEx) {
        // Never returns null: a missing match or a file that cannot be opened surfaces as an
        // exception.
        return createInputStream(getPathWithHighestVersion(fileNameOrRegEx));
    }

    private InputStream findZippedFileAsInputStream(String zipFileNameOrRegEx, String fileName)
    {
        return files.stream()
                .filter(p -> doesFileNameMatch(zipFileNameOrRegEx, p))
                .map(path -> createInputStreamFromZip(path.toString(), fileName))
                .findFirst().orElse(null);
    }

    private InputStream findFileAsInputStream(String fileNameOrRegEx)
    {
        return files.stream()
                .filter(p -> doesFileNameMatch(fileNameOrRegEx, p))
                .map(path -> createInputStream(path))
                .findFirst().orElse(null);
    }

    private boolean doesFileNameMatch(String fileName, Path path) {
        boolean matches = false;

        // The suffix test is plain text on the whole path, so "a.xml" also matches "data.xml".
        // Only when that test fails is the text compiled as a regex, which must match the entire
        // file name. Text that is not a suffix and is not a valid pattern throws
        // PatternSyntaxException.
        if (path.toString().endsWith(fileName)) {
            matches = true;
        } else {
            String fileNameInPath = path.getFileName().toString();
            Pattern pattern = Pattern.compile(fileName);
            matches = pattern.matcher(fileNameInPath).matches();
        }
        return matches;
    }

    private InputStream createInputStream(Path path) {
        try {
            return new EquatableFileInputStream(path.toFile());
        } catch (FileNotFoundException ex) {
            // Wraps the checked exception so that the stream lambdas in findFileAsInputStream and
            // getDocumentWithHighestVersion can call this method.
            throw new RuntimeException(Bundle.FailedToCreateFile(path), ex);
        }
    }

    // Returns the zip stream positioned at the named entry, or null if the entry is absent
    private InputStream createInputStreamFromZip(String zipFileName, String fileName) {
        try {
            FileInputStream fis = new FileInputStream(zipFileName);
            ZipInputStream zis = new ZipInputStream(fis);
            ZipEntry zipEntry;
            // Entries are scanned in archive order, and names are compared exactly, including any
            // directory prefix.
            while ((zipEntry = zis.getNextEntry()) != null) {
                if (zipEntry.getName().equals(fileName)){
                    return zis;
                }
            }
            zis.close();
            fis.close();
        } catch (IOException ignored) {
        }
        return null;
    }
}
