/*
 * Base for the import summary builders. It holds the import's settings as mutable fields that are
 * set before constructNoticesForProject runs. It also supplies addNotice and two lookups that turn
 * enum values into bundle text. Subclasses read the fields through the getters and pass each value
 * to addNotice, which drops empty values, so an unset string field yields no notice.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.conversiondetail;

import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;

import java.io.File;
import java.util.List;

import org.openide.util.NbBundle;

public abstract class ConstructGenericDetail implements ConstructConversionDetail {

    private String device = ""; //NOI18N
    private String projectName = ""; //NOI18N
    /**
     * Null until set, and subclasses call getCanonicalPath on both directory and location without
     * a null check, so both must be set before notices are built.
     */
    private File projectDirectory = null;
    private File projectLocation = null;
    private String header = ""; //NOI18N
    private String pluginboard = ""; //NOI18N    
    private String languageToolchainMeta = ""; //NOI18N    
    private String platformToolID = ""; //NOI18N
    private LanguageToolchain toolchain = null;
    /**
     * Has no initializer, so it starts null; the image builder dereferences it.
     */
    private File imageFile;

    @Override
    public void addNotice(SummaryHeading heading, String content, MessageType messageType, DetailMessage extraMessage, List<Notice> noticeList) {
        // Null or empty content adds nothing, so callers may pass optional properties straight
        // through; the list is changed in place and must not be null.
        if (content != null && !content.isEmpty()) {
            noticeList.add(new Notice(heading, content, messageType, extraMessage));
        }
    }

    /**
     * Retrieve string from the Resource Bundle for paragraph messages.
     *
     * @param m
     * @return
     */
    public static String getDetailMessage(DetailMessage m) {
        // The bundle key is the constant name after the prefix, e.g. COFF_TO_ELF looks up
        // ImportSummary.COFF_TO_ELF.
        return NbBundle.getMessage(ConstructGenericDetail.class, "ImportSummary." + m.name()); //NOI18N
    }

    /**
     * Get the appropriate section header for each part of the conversion.
     *
     * @param h
     * @return
     */
    public static String getSectionMessage(SummaryHeading h) {
        // The key uses heading() rather than the constant name, so the bundle key follows whatever
        // string the heading supplies.
        return NbBundle.getMessage(ConstructGenericDetail.class, "ImportSummary." + h.heading()); //NOI18N
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public File getProjectDirectory() {
        return projectDirectory;
    }

    public void setProjectDirectory(File projectDirectory) {
        this.projectDirectory = projectDirectory;
    }

    public File getProjectLocation() {
        return projectLocation;
    }

    public void setProjectLocation(File projectLocation) {
        this.projectLocation = projectLocation;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getPluginboard() {
        return pluginboard;
    }

    public void setPluginboard(String pluginboard) {
        this.pluginboard = pluginboard;
    }  

    public String getLanguageToolchainMeta() {
        return languageToolchainMeta;
    }

    public void setLanguageToolchainMeta(String languageToolchainMeta) {
        this.languageToolchainMeta = languageToolchainMeta;
    }    

    public String getPlatformToolID() {
        return platformToolID;
    }

    public void setPlatformToolID(String platformToolID) {
        this.platformToolID = platformToolID;
    }

    public LanguageToolchain getToolchain() {
        return toolchain;
    }

    public void setToolchain(LanguageToolchain toolchain) {
        this.toolchain = toolchain;
    }   

    public File getImageFile() {
        return imageFile;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }
}
