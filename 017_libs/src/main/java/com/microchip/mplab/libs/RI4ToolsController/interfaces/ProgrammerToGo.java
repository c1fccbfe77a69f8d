/*
 * Declares PTG operations on a tool: choosing a directory and sending named files, plus listing,
 * selecting, deleting and resetting statistics for images, and a go-button press. Only the
 * directory, file-send and formatter methods are abstract. The rest have defaults that do nothing
 * or return placeholder values.
 */
package com.microchip.mplab.libs.RI4ToolsController.interfaces;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PtgImageInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

import java.util.List;

public interface ProgrammerToGo {
	    default void enabledPTG(boolean state) throws RI4ControllerException{
	    }
	    void setPTGDirectoryName(String fileName) throws RI4ControllerException;
	    void sendPTGFile(String fileName, byte[] data) throws RI4ControllerException;
	    
	    /**
	     * The default returns null, not an empty list, so callers must handle null when an
	     * implementer keeps it.
	     */
	    default List<PtgImageInfo> getPTGImageList() throws RI4ControllerException{
	    	return null;
	    }
	    
	    default PtgImageInfo getPTGActiveImage() throws RI4ControllerException{
	    	// Each call returns a fresh, default-constructed image info.
	    	return new PtgImageInfo();
	    }
	    
	    default void setPTGActiveImage(PtgImageInfo fileNumber) throws RI4ControllerException{
	    }  
	    
	    default void ptgGoButtonPress() throws RI4ControllerException{
	    }
	    
	    default void deletePTGImage(PtgImageInfo ptgImage) throws RI4ControllerException{
	    }
	    
	    default void resetPTGProgrammingStatistics(PtgImageInfo imageInfo) throws RI4ControllerException{
	    }
	    
	    PTGFormatterInterface getPTGFormatterInterface() throws RI4ControllerException;
}
