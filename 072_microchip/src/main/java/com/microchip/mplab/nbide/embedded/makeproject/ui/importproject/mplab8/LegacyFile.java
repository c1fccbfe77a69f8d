/*
 * Wraps a java.io.File from a legacy project with the metadata an import needs: target subfolder,
 * generated and other flags, relative path, file number and whether per-file build options exist.
 * equals and hashCode use the file, both flags, subfolder and relative path, so one path filed
 * under two subfolders gives two distinct set entries. compareTo, by contrast, orders by file name
 * alone, ignoring case.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.mplab8;

import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.ConvertedFile;

import java.io.File;
import java.io.IOException;

public class LegacyFile implements Comparable<LegacyFile>, ConvertedFile {

    private File file;
    private boolean generatedFile;
    private boolean otherFile;
    private String subfolder;
    private String fileNumber;
    private String relativePath;
    private boolean hasBuildOptions;

    /**
     * These three constructors set subfolder to empty but leave relativePath null, and equals and
     * hashCode dereference it, so setRelativePath must run before such an object is hashed or
     * compared.
     */
    public LegacyFile(File parent, String child) {
        this.file = new File(parent, child);
        this.subfolder = "";
        this.otherFile = false;
    }

    public LegacyFile(String pathname) {
        this.file = new File(pathname);
        this.subfolder = "";
        this.otherFile = false;
    }

    public LegacyFile(String parent, String child) {
        this.file = new File(parent, child);
        this.subfolder = "";
        this.otherFile = false;
    }

    /**
     * fileNumber stays null and hasBuildOptions false until their setters run.
     */
    public LegacyFile(String pathname, String newSubfolder, boolean other, boolean generated, String relativePath) {
        this.file = new File(pathname);
        this.subfolder = newSubfolder;
        this.otherFile = other;
        this.generatedFile = generated;
        this.relativePath = relativePath;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof LegacyFile) {
            LegacyFile objCast = (LegacyFile) obj;
            // Compares the same five fields hashCode mixes; fileNumber and hasBuildOptions take no
            // part, so entries differing only in those are equal.
            boolean equalsValue = this.file.equals(objCast.getFile());
            equalsValue = equalsValue && (objCast.isGenerated() == this.generatedFile);
            equalsValue = equalsValue && (objCast.isOther() == this.otherFile);
            equalsValue = equalsValue && objCast.getSubfolder().equals(this.subfolder);
            equalsValue = equalsValue && objCast.getRelativePath().equals(this.relativePath);
            return equalsValue;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // 17/31 accumulation in which each boolean adds 1 or 0; flipping generatedFile shifts the
        // result by 31^3 = 29791, because three more fields are folded in after it.
        int result = 17;
        int fieldHash;
        fieldHash = this.file.hashCode();
        result = 31 * result + fieldHash;
        fieldHash = (generatedFile) ? 1 : 0;
        result = 31 * result + fieldHash;
        fieldHash = (otherFile) ? 1 : 0;
        result = 31 * result + fieldHash;
        fieldHash = this.subfolder.hashCode();
        result = 31 * result + fieldHash;
        fieldHash = this.relativePath.hashCode();
        result = 31 * result + fieldHash;
        return result;
    }

    @Override
    public String toString() {
        // Returns the path as given at construction, not a resolved one.
        return file.getPath();
    }

    public boolean isGenerated() {
        return generatedFile;
    }

    public boolean isOther() {
        return otherFile;
    }

    /**
     * @param other the otherFile to set
     */
    public void setOther(boolean other) {
        this.otherFile = other;
    }

    /**
     * @param generated the generatedFile to set
     */
    public void setGenerated(boolean generated) {
        this.generatedFile = generated;
    }

    /**
     * @param newSubfolder the subfolder to set
     */
    public void setSubfolder(String newSubfolder) {
        this.subfolder = newSubfolder;
    }

    /**
     * @return the subfolder
     */
    public String getSubfolder() {
        return subfolder;
    }

    /**
     * @param relativePath the relativePath to set
     */
    void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    /**
     * @return the relativePath
     */
    public String getRelativePath() {
        return relativePath;
    }

    public boolean exists() {
        return file.exists();
    }

    public String getPath() {
        return file.getPath();
    }

    /**
     * Resolves against the file system and can throw IOException, unlike getPath.
     */
    public String getCanonicalPath() throws IOException {
        return file.getCanonicalPath();
    }

    public String getName() {
        return file.getName();
    }

    public File getFile() {
        return file;
    }

    /**
     * @return the fileNumber
     */
    public String getFileNumber() {
        return fileNumber;
    }

    /**
     * @param fileNumber the fileNumber to set
     */
    public void setFileNumber(String fileNumber) {
        this.fileNumber = fileNumber;
    }

    /**
     * @return the hasBuildOptions
     */
    public boolean hasBuildOptions() {
        return hasBuildOptions;
    }

    /**
     * @param hasBuildOptions the hasBuildOptions to set
     */
    public void setHasBuildOptions(boolean hasBuildOptions) {
        this.hasBuildOptions = hasBuildOptions;
    }

    @Override
    public int compareTo(LegacyFile f) {
        // Uses the bare file name only, so src/Main.c and lib/main.c compare as 0 even while
        // equals is false; a sorted set keyed on this order keeps one of them.
        return String.CASE_INSENSITIVE_ORDER.compare(this.getName(), f.getName());
    }

    @Override
    public boolean isMissing() {
        // Queries the file system on each call, so the result can change between calls; always the
        // opposite of exists.
        return !file.exists();
    }
}
