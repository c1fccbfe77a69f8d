/*
 * Contract for building an import summary: a converted project becomes a list of notices, each
 * appended through addNotice.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.conversiondetail;

import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.ConvertedProject;

import java.util.List;

public interface ConstructConversionDetail {

    public List<Notice> constructNoticesForProject(ConvertedProject project);

    void addNotice(SummaryHeading heading, String content, MessageType messageType, DetailMessage extraMessage, List<Notice> noticeList);
}
