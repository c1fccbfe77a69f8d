/*
 * Builds the import summary for a project that the caller must pass as an IARProject. It adds the
 * name, directory and location, then one notice per explored file, splitting existing files from
 * missing ones. Device, header and platform tool notices come last.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.conversiondetail;

import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.ConvertedProject;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.IARProject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.openide.util.Exceptions;

public class ConstructIARDetail extends ConstructGenericDetail {

    @Override
    public List<Notice> constructNoticesForProject(ConvertedProject convertedProject) {
        List<Notice> noticeList = new ArrayList<>();
        assert (convertedProject != null) : "Project is null.";
        // Any other ConvertedProject type fails here with a ClassCastException.
        IARProject project = (IARProject) convertedProject;

        addNotice(SummaryHeading.PROJECT_NAME, getProjectName(), MessageType.INFO, null, noticeList);

        try {
            // An IOException from any canonical path ends this whole block, so the later location
            // and file notices are skipped, but the target notices below still run.
            addNotice(SummaryHeading.PROJECT_DIRECTORY, getProjectDirectory().getCanonicalPath(), MessageType.INFO, null, noticeList);
            addNotice(SummaryHeading.PROJECT_LOCATION, getProjectLocation().getCanonicalPath(), MessageType.INFO, null, noticeList);

            for (File f : project.exploreAllProjectFiles(null)) {
                if (f.exists()) {
                    addNotice(SummaryHeading.PROJECT_FILES, f.getCanonicalPath(), MessageType.INFO, null, noticeList);
                } else {
                    // Missing files are reported with their raw path as ERROR, while existing ones
                    // use their canonical path as INFO.
                    addNotice(SummaryHeading.MISSING_FILES, f.getPath(), MessageType.ERROR, null, noticeList);
                }
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }

        addNotice(SummaryHeading.TARGET_DEVICE, getDevice(), MessageType.INFO, null, noticeList);
        addNotice(SummaryHeading.TARGET_HEADER, getHeader(), MessageType.INFO, null, noticeList);
        addNotice(SummaryHeading.PLATFORM_TOOL, getPlatformToolID(), MessageType.INFO, null, noticeList);

        return noticeList;
    }

}
