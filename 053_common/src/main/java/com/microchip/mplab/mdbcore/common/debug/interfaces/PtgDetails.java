/*
 * Declares operations over PtgImageInfo images: list them, get or set the active one, delete one,
 * reset its programming statistics, and a go action.
 */
package com.microchip.mplab.mdbcore.common.debug.interfaces;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PtgImageInfo;

import java.util.List;

public interface PtgDetails {
    List<PtgImageInfo> getPTGImageList();
    PtgImageInfo getPTGActiveImage();
    void setPTGActiveImage(PtgImageInfo objImage);
    void deletePTGImage(PtgImageInfo objImage);
    void resetPTGProgrammingStatistics(PtgImageInfo objImage);
    void ptgGoButtonPress();
}
