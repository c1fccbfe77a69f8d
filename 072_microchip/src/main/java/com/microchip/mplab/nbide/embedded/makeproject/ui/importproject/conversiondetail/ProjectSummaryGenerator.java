/*
 * Turns the result of a project import into an HTML summary. Callers fill in the device, name,
 * directories, toolchain and other settings through the setters, then call generateNotices. That
 * method hands the settings to a builder chosen by the summary type, sorts the notices the builder
 * returns, and writes them out grouped under section headers. appendNoticeSection renders each
 * header and appendNotice renders each notice. presentedSections, reset on every call, makes sure
 * a heading's detail message is printed only for the first notice with non-empty text that carries
 * one.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.conversiondetail;

import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.ConvertedProject;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.IARProject;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.mplab8.ParseLegacyProject;
import com.microchip.mplab.nbide.embedded.makeproject.ui.wizards.SummaryStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ProjectSummaryGenerator {
    //All of this information should be present before generating notices.
    private String device = "";
    private String projectName = "";
    private File projectDirectory = null;
    private File projectLocation = null;
    /**
     * Passed on to the builder only for IMAGE summaries.
     */
    private File imageFile = null;
    private String header = "";
    private String pluginboard = "";
    private String languageToolchainMeta = "";
    private String platformToolID = "";
    private LanguageToolchain toolchain = null;
    /**
     * Held only for getProject and setProject; generateNotices works on the project passed to it
     * as an argument.
     */
    private ConvertedProject project;
    //This determines what summary we generate, we default to MCP.
    private SummaryType type = SummaryType.MCP;
    /**
     * Copied into the builder only for MCP summaries; the image and IAR builders never receive
     * either custom build value.
     */
    private String customBuildPostConversion = "";
    private String customBuildPreConversion = "";
    
    
    
    /*Some notices are contained within a specific configuration on the project.
     * To allow descriptions of those specific notices to show up when we list
     * configurations that contain whatever notices, we add these to a map
     * to prevent duplication.*/
    private Map<SummaryHeading, DetailMessage> presentedSections;

    public SummaryType getType() {
        return type;
    }

    public void setType(SummaryType type) {
        this.type = type;
    }

    public ConvertedProject getProject() {
        return project;
    }

    public void setProject(ConvertedProject project) {
        this.project = project;
    }

    public File getImageFile() {
        return imageFile;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public String getCustomBuildPostConversion() {
        return customBuildPostConversion;
    }

    public void setCustomBuildPostConversion(String customBuildPostConversion) {
        this.customBuildPostConversion = customBuildPostConversion;
    }

    public String getCustomBuildPreConversion() {
        return customBuildPreConversion;
    }

    public void setCustomBuildPreConversion(String customBuildPreConversion) {
        this.customBuildPreConversion = customBuildPreConversion;
    }
    
    public enum SummaryType {
        MCP,
        IMAGE,
        IAR
    };
    
    public ProjectSummaryGenerator(SummaryType type) {
        this.type = type;
    }

    public File getProjectDirectory() {
        return projectDirectory;
    }
    
    public void setProjectDirectory(File projectDirectory) {
        this.projectDirectory = projectDirectory;
    }
    
    
    
    /**
     * Wraps one notice's text in a span styled by its message type and ends it with a line break.
     * Before the text it prints the generic detail for detailMessage, followed by a blank line,
     * unless an earlier notice under the same heading has already done so in this generateNotices
     * run. presentedSections must already exist, and generateNotices creates it before its loop
     * calls here.
     */
    private String appendNotice(String text, MessageType type, DetailMessage detailMessage, SummaryHeading heading) {
        StringBuilder b = new StringBuilder(100);
        if (!text.isEmpty()) {
            switch (type) {
            case INFO:
                b.append("<span ").append(SummaryStyle.INFO.getHTML()).append(">");
                break;
            case ERROR:
                b.append("<span ").append(SummaryStyle.ERROR.getHTML()).append(">");
                break;
            case WARNING:
                b.append("<span ").append(SummaryStyle.WARNING.getHTML()).append(">");
                break;
            default:
                break;
            }
            // The heading, not the detail message, is the key, so if two PROJECT_FILES notices
            // carry different detail messages, only the first one's detail appears.
            if(detailMessage != null && !presentedSections.containsKey(heading)) {
                b.append(ConstructGenericDetail.getDetailMessage(detailMessage)).append("<br>").append("<br>");
                presentedSections.put(heading, detailMessage);
            }
            
            b.append(text);
            b.append("</span><br>");
        } else {
            // Empty text shows an INFO-styled "none" with no trailing break, and its detail
            // message is neither shown nor recorded, so a later notice under the same heading can
            // still show it.
            b.append("<span ").append(SummaryStyle.INFO.getHTML()).append(">none</span>");
        }
        return b.toString();
    }
    
    /**
     * Builds the styled HTML header for a summary section.
     */
    private String appendNoticeSection(SummaryHeading heading, MessageType t) {
        StringBuilder b = new StringBuilder(50);
        // INFO stays as the fallback when the message type matches none of the cases below.
        String style = SummaryStyle.INFO.getHTML();
        switch (t) {
            case INFO:
                style = SummaryStyle.INFO.getHTML();
                break;
            case ERROR:
                style = SummaryStyle.ERROR.getHTML();
                break;
            case WARNING:
                style = SummaryStyle.WARNING.getHTML();
                break;
        }
        
        b.append("<div ").append(style).append("><h3>");
        // The visible title comes from ConstructGenericDetail for the heading, not from the
        // constant's name.
        b.append(ConstructGenericDetail.getSectionMessage(heading));
        
        b.append("</h3></div>");
        return b.toString();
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

    public String getPluginBoard() {
        return pluginboard;
    }

    public void setPluginBoard(String pluginboard) {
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
    

    /**
     * Creates the HTML for the summary on import.
     * @return 
     */
    public String generateNotices(SummaryType summaryType, ConvertedProject project) {
        
        // Stays empty when summaryType matches no branch, and the method then returns an empty
        // string.
        List<Notice> noticeList = new ArrayList<>();
        if(summaryType == ProjectSummaryGenerator.SummaryType.MCP) {
            // Assertions run only when the JVM has them enabled; otherwise a project of another
            // kind goes to the builder without this check.
            assert(project instanceof ParseLegacyProject) : "Incorrect project type.";
            ConstructMPLAB8Detail mplab8Notices = new ConstructMPLAB8Detail();
            mplab8Notices.setCustomBuildPostConversion(customBuildPostConversion);
            mplab8Notices.setCustomBuildPreConversion(customBuildPreConversion);
            mplab8Notices.setDevice(device);
            mplab8Notices.setHeader(header);
            mplab8Notices.setLanguageToolchainMeta(languageToolchainMeta);
            mplab8Notices.setPlatformToolID(platformToolID);
            mplab8Notices.setPluginboard(pluginboard);
            mplab8Notices.setProjectDirectory(projectDirectory);
            mplab8Notices.setProjectLocation(projectLocation);
            mplab8Notices.setProjectName(projectName);
            mplab8Notices.setToolchain(toolchain);
            noticeList = mplab8Notices.constructNoticesForProject(project);
        } else if(summaryType == ProjectSummaryGenerator.SummaryType.IMAGE) {
            ConstructImageDetail imageDetail = new ConstructImageDetail();
            imageDetail.setDevice(device);
            imageDetail.setHeader(header);
            imageDetail.setLanguageToolchainMeta(languageToolchainMeta);
            imageDetail.setPlatformToolID(platformToolID);
            imageDetail.setPluginboard(pluginboard);
            imageDetail.setProjectDirectory(projectDirectory);
            imageDetail.setProjectLocation(projectLocation);
            imageDetail.setProjectName(projectName);
            imageDetail.setToolchain(toolchain);
            imageDetail.setImageFile(imageFile);
            noticeList = imageDetail.constructNoticesForProject(project);
        } else if(summaryType == ProjectSummaryGenerator.SummaryType.IAR) {
            assert(project instanceof IARProject) : "Incorrect project type.";
            ConstructIARDetail iarDetail = new ConstructIARDetail();
            iarDetail.setDevice(device);
            iarDetail.setHeader(header);
            iarDetail.setLanguageToolchainMeta(languageToolchainMeta);
            iarDetail.setPlatformToolID(platformToolID);
            iarDetail.setPluginboard(pluginboard);
            iarDetail.setProjectDirectory(projectDirectory);
            iarDetail.setProjectLocation(projectLocation);
            iarDetail.setProjectName(projectName);
            iarDetail.setToolchain(toolchain);
            noticeList = iarDetail.constructNoticesForProject(project);
        }
        StringBuilder notices = new StringBuilder(100);
        // Sorts in place by Notice's natural order. The loop below opens a new header whenever a
        // notice's heading differs from the previous one's, so a heading that is not adjacent
        // after sorting would get a second header.
        Collections.sort(noticeList);
        
        SummaryHeading prevHeading = null;
        SummaryHeading currentHeading = null;
        // A fresh map on each call means detail messages shown in an earlier summary are shown
        // again in this one.
        presentedSections = new EnumMap<>(SummaryHeading.class);
        for (Notice n : noticeList) {
            //Determine if section's the same, if not write a new section.
            prevHeading = currentHeading;
            currentHeading = n.getHeading();
            // For notices sorted as PROJECT_NAME, MISSING_FILES, MISSING_FILES, the first two each
            // open a section, and the third follows the second directly with no extra break.
            if (currentHeading != prevHeading) {
                String section = appendNoticeSection(n.getHeading(), n.getMessageType());
                notices.append(section);
            } else /*break the line if we're not changing sections.*/if (
                        currentHeading != SummaryHeading.C_CASE_CHANGE &&
                        currentHeading != SummaryHeading.PROJECT_FILES &&
                        currentHeading != SummaryHeading.GENERATED_FILES &&
                        currentHeading != SummaryHeading.MISSING_FILES) {
                // appendNotice already ends each non-empty notice with a break, so this adds a
                // blank line between notices in other sections, while the four excluded headings
                // keep their entries one per line.
                notices.append("<br>");
            }
            String notice = appendNotice(n.getContent(), n.getMessageType(), n.getDetailMessage(), currentHeading);
            notices.append(notice);
        }
        
        return notices.toString();
    }
}
