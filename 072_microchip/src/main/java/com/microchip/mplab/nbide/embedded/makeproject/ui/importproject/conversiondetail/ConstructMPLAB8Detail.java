/*
 * Builds the import summary for a legacy project passed as a ParseLegacyProject. Path notices come
 * first inside one IOException handler: directories, upper-case .C files flagged for a case
 * change, every project file, generated files warned again, and missing files as errors. Then come
 * target settings and the custom build steps compared with their converted forms. Directory, vault
 * and tool-locking properties are read from named sections, and a COFF to ELF warning closes the
 * list for one suite. The two extra fields must be set beforehand for the build comparison to
 * hold.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.conversiondetail;

import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.ConvertedFile;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.ConvertedProject;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.mplab8.LegacyFile;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.mplab8.MCPSection;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.mplab8.MCPSuiteOpt;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.mplab8.MP8LanguageSuite;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.mplab8.ParseLegacyProject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.openide.util.Exceptions;

public class ConstructMPLAB8Detail extends ConstructGenericDetail {

    /**
     * Converted custom build commands, compared against the original properties to decide whether
     * a second notice is shown.
     */
    private String customBuildPostConversion = ""; //NOI18N
    private String customBuildPreConversion = ""; //NOI18N

    @Override
    public List<Notice> constructNoticesForProject(ConvertedProject convertedProject) {
        assert (convertedProject != null) : "Project is null.";
        ParseLegacyProject project = (ParseLegacyProject) convertedProject;
        List<Notice> noticeList = new ArrayList<>();
        addNotice(SummaryHeading.PROJECT_NAME, getProjectName(), MessageType.INFO, null, noticeList);
        try {
            addNotice(SummaryHeading.PROJECT_DIRECTORY, getProjectDirectory().getCanonicalPath(), MessageType.INFO, null, noticeList);
            addNotice(SummaryHeading.PROJECT_LOCATION, getProjectLocation().getCanonicalPath(), MessageType.INFO, null, noticeList);
            // The extension check guards the loop; each matching file gets a warning that its case
            // will change.
            if (project.containsFileExtension(".C")) {
                for (LegacyFile f : project.getFilesWithExtension(".C")) { //NOI18N
                    addNotice(SummaryHeading.C_CASE_CHANGE, f.getCanonicalPath(), MessageType.WARNING, DetailMessage.C_CASE_CHANGE_DETAIL, noticeList);
                }
            }
            Iterator<? extends ConvertedFile> it = project.getFileList().iterator();
            while (it.hasNext()) {
                // The cast assumes every entry in the file list is a LegacyFile.
                LegacyFile l = (LegacyFile) it.next();
                addNotice(SummaryHeading.PROJECT_FILES, l.getCanonicalPath(), MessageType.INFO, null, noticeList);
                // A generated file is listed twice: once as a project file by canonical path, and
                // once as a generated-file warning by short name.
                if (l.isGenerated()) {
                    addNotice(SummaryHeading.GENERATED_FILES, l.getName(), MessageType.WARNING, DetailMessage.GENERATED_FILES, noticeList);
                }
            }
            // Missing files come from reconcileMissingFiles rather than from an existence test
            // here.
            for (LegacyFile f : project.reconcileMissingFiles()) {
                addNotice(SummaryHeading.MISSING_FILES, f.getPath(), MessageType.ERROR, null, noticeList);
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }

        addNotice(SummaryHeading.TARGET_DEVICE, getDevice(), MessageType.INFO, null, noticeList);
        addNotice(SummaryHeading.TARGET_HEADER, getHeader(), MessageType.INFO, null, noticeList);
        addNotice(SummaryHeading.PLATFORM_TOOL, getPlatformToolID(), MessageType.INFO, null, noticeList);

        //check if non-default custom build rules were present
        String prop = project.getProperty(MCPSection.CUSTOMBUILD.heading(), MCPSection.MCPKey.CUSTOMBUILD_POSTBUILD.key());
        // The original post-build command is always offered, but addNotice drops it when null or
        // empty; the converted command follows only when it differs. Example: original a.bat with
        // converted a.bat gives one notice, while converted b.bat gives two.
        addNotice(SummaryHeading.CUSTOM_BUILD, prop, MessageType.INFO, DetailMessage.CUSTOMBUILD_POSTBUILD_MP8, noticeList);
        if (prop != null && !prop.equals(getCustomBuildPostConversion())) {
            addNotice(SummaryHeading.CUSTOM_BUILD, getCustomBuildPostConversion(), MessageType.INFO, DetailMessage.CUSTOMBUILD_POSTBUILD_MPX, noticeList);
        }
        prop = project.getProperty(MCPSection.CUSTOMBUILD.heading(), MCPSection.MCPKey.CUSTOMBUILD_PREBUILD.key());
        addNotice(SummaryHeading.CUSTOM_BUILD, prop, MessageType.INFO, DetailMessage.CUSTOMBUILD_PREBUILD_MP8, noticeList);
        // The pre-build step follows the same rule, and a null property skips the comparison
        // entirely.
        if (prop != null && !prop.equals(getCustomBuildPreConversion())) {
            addNotice(SummaryHeading.CUSTOM_BUILD, getCustomBuildPreConversion(), MessageType.INFO, DetailMessage.CUSTOMBUILD_PREBUILD_MPX, noticeList);
        }

        //check if non-default output directory (note: redundant notices for outdir and build dir)
        prop = project.getProperty(MCPSection.PATHINFO.heading(), MCPSection.MCPKey.PATH_DIRBIN.key());
        // Each of these properties gives a warning only when present and non-empty, so projects
        // without them show nothing here.
        addNotice(SummaryHeading.DIRECTORY_SETTINGS, prop, MessageType.WARNING, DetailMessage.OUTPUT_DIRECTORY, noticeList);
        prop = project.getProperty(MCPSection.PATHINFO.heading(), MCPSection.MCPKey.PATH_DIRTMP.key());
        addNotice(SummaryHeading.DIRECTORY_SETTINGS, prop, MessageType.WARNING, DetailMessage.INTERMEDIATE_DIRECTORY, noticeList);
        prop = project.getProperty(MCPSection.VAULT.heading(), MCPSection.MCPKey.VAULT_GUID.key());
        addNotice(SummaryHeading.VERSION_CONTROL, prop, MessageType.WARNING, DetailMessage.VERSION_CONTROL, noticeList);
        prop = project.getProperty(MCPSection.TOOLLOCKING.heading(), MCPSection.MCPKey.TOOLLOCKING_LOCKED.key());
        addNotice(SummaryHeading.TOOL_LOCKING, prop, MessageType.WARNING, DetailMessage.TOOL_LOCKING, noticeList);

        // The toolchain must be set and carry metadata, otherwise this throws
        // NullPointerException.
        MP8LanguageSuite mp8LS = MP8LanguageSuite.getToolchainLangByID(getToolchain().getMeta().getID());
        String suiteState = project.getProperty(MCPSection.SUITEINFO.heading(), MCPSection.MCPKey.SUITE_STATE.key());
        // Warns only for the C30 suite, and only when the suite state lacks the ELF argument and
        // convertProjectToELF returns true; that call gets COFF and whether the project has
        // libraries. Short-circuit evaluation means convertProjectToELF is called only after both
        // earlier tests pass. The suite state must be present for C30 projects, since contains is
        // called on it.
        if (mp8LS == MP8LanguageSuite.C30_SUITE && !suiteState.contains(MCPSuiteOpt.OMF_ELF.arg()) && project.convertProjectToELF(MCPSuiteOpt.OMF_COFF, project.hasLibs())) {
            addNotice(SummaryHeading.SUITE_OPTIONS, getDetailMessage(DetailMessage.COFF_TO_ELF), MessageType.WARNING, null, noticeList);
        }

        return noticeList;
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
}
