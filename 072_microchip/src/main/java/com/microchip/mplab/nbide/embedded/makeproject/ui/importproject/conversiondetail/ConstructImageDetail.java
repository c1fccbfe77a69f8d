/*
 * Builds the import summary for a prebuilt image. It adds the project name, the directory with the
 * prebuilt-file detail attached, and the image file as the only project file, then device, header
 * and platform tool; the project argument is not read.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.conversiondetail;

import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.ConvertedProject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.openide.util.Exceptions;

public class ConstructImageDetail extends ConstructGenericDetail {

    @Override
    public List<Notice> constructNoticesForProject(ConvertedProject project) {
        List<Notice> noticeList = new ArrayList<>();
        addNotice(SummaryHeading.PROJECT_NAME, getProjectName(), MessageType.INFO, null, noticeList);
        try {
            addNotice(SummaryHeading.PROJECT_DIRECTORY, getProjectDirectory().getCanonicalPath(), MessageType.INFO, DetailMessage.PREBUILT_FILE, noticeList);
            // setImageFile must be called beforehand, since a null image file throws
            // NullPointerException; an IOException on either path skips the rest of this block.
            addNotice(SummaryHeading.PROJECT_FILES, getImageFile().getCanonicalPath(), MessageType.INFO, null, noticeList);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        addNotice(SummaryHeading.TARGET_DEVICE, getDevice(), MessageType.INFO, null, noticeList);
        addNotice(SummaryHeading.TARGET_HEADER, getHeader(), MessageType.INFO, null, noticeList);
        addNotice(SummaryHeading.PLATFORM_TOOL, getPlatformToolID(), MessageType.INFO, null, noticeList);
        return noticeList;
    }

}
