/*
 * Drives Programmer-to-Go operations on a connected tool: switching PTG mode, sending image files
 * to its microSD card, listing, loading, deleting and resetting statistics of stored images, and
 * pressing the Go button. Mode control, file transfer and the button press use the Commands object
 * set by setCommands, so setCommands must be called before any of them. The image operations
 * instead cast the controller's commands to ICD4Commands and send little-endian packets of opcode,
 * length and name through ptgOpRequest. getPTGImageList caches the listed images that
 * getPTGActiveImage searches. The activeImage it or setPTGActiveImage records is what
 * deletePTGImage refuses to remove.
 */
package com.microchip.mplab.libs.RI4ToolsController.implementations;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PtgImageInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.RI4Logger;
import com.microchip.mplab.libs.RI4ToolsController.comm.Commands;
import com.microchip.mplab.libs.RI4ToolsController.comm.ICD4Commands;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.PTGFormatterInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.ProgrammerToGo;
import com.microchip.mplab.libs.RI4ToolsController.utils.DataCreator;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/*
 * This class implements all of the Programmer-to-Go functions by communicating 
 * with the currently connected tool.
 * 
 */
public class ProgrammerToGoImpl implements ProgrammerToGo {

    protected static final RI4Logger logger = RI4Logger.getInstance();
    /**
     * Set only through setCommands and null until then; sendPTGFile, enabledPTG and
     * ptgGoButtonPress depend on it.
     */
    private Commands commands;
    protected MainController controller;
    protected PythonFilesPTGDataFormatter PTGFormatter;
    /**
     * Filled by getPTGImageList. getPTGActiveImage iterates it, so the list has to be fetched
     * before the active image is looked up.
     */
    List<PtgImageInfo> PTGImgs = null;
    /**
     * Set by setPTGActiveImage or by a match in getPTGActiveImage. deletePTGImage reads its name,
     * so one of those must run before any delete.
     */
    PtgImageInfo activeImage;
    
    
    // PTG Commands
    private final String className = "ProgrammerToGoImpl";
    
    /**
     * Job number sent with every script request made through the Commands object.
     */
    private final int SCRIPT_JOB_NUMBER = 0;
    
    private final byte PTG_MODE_CONTROL_COMMAND = (byte)0x5E;
    
    private final byte PTG_MODE_CONTROL_COMMAND_OFFSET = 0;
    /**
     * The mode packet is 5 bytes: the opcode at offset 0, then a 4-byte little-endian int argument
     * starting at offset 1.
     */
    private final byte PTG_MODE_CONTROL_COMMAND_LENGTH = 5;
    private final byte PTG_MODE_CONTROL_COMMAND_ARG_OFFSET = 1;
    
    private final int PTG_MODE_ENABLE = 1;
    private final int PTG_MODE_DISABLE = 0;
    
    private final byte PTG_MODE_CONTROL_COMMAND_RESULT_OFFSET = 0;
    /**
     * The mode reply is one 4-byte int, and 0 means success.
     */
    private final byte PTG_MODE_CONTROL_COMMAND_RESULT_LENGTH = 4;
    private final int PTG_MODE_CONTROL_COMMAND_SUCCESS = 0;
    
    /**
     * Download script for a file transfer. Its status is read afterwards with the separate
     * get-result script on the next line.
     */
    private final byte PTG_SDCARD_IMAGE_TRANSFER_COMMAND[] = { 0x5F };
    private final byte PTG_SDCARD_IMAGE_TRANSFER_GETRESULT_COMMAND[] = { (byte) 0x9F };
    /**
     * Two-byte script sent as is by ptgGoButtonPress.
     */
    private final byte PTG_GO_BUTTON_PRESS[] = { (byte) 0x12, (byte) 0xFE };
    
    /**
     * The transfer status is one byte, used as an index into SDcardOperationStatus.
     */
    private final byte PTG_SDCARD_IMAGE_TRANSFER_COMMAND_RESULT_LENGTH = 1;
    private final int PTG_SDCARD_IMAGE_TRANSFER_COMMAND_SUCCESS = 0;
    
    // PTG operation command set
    private final String SDCARD_ROOR_DIR="0:\0";
    private final int PTG_COMMAND_OP_OFFSET = 0;
    /**
     * Every image operation packet is a fixed 100-byte buffer. Opcode (1) plus length (2) leaves
     * 97 bytes for the name, and a longer name makes put throw BufferOverflowException. Unused
     * bytes are sent as zeros.
     */
    private final int PTG_COMMAND_OP_MAX_PAYLOAD_SIZE = 100;
    private final byte PTG_COMMAND_INIT = 0x01;
    private final byte PTG_COMMAND_UNINIT = 0x02;
    private final byte PTG_COMMAND_REINIT = 0x03;
    private final byte PTG_COMMAND_BROWSE_SDCARD = 0x04;
    private final byte PTG_COMMAND_LOAD_IMAG = 0x05;
    private final byte PTG_COMMAND_PROGRAM = 0x06;
    private final byte PTG_COMMAND_GET_PK_TOOL_INFO = 0x07;
    private final byte PTG_COMMAND_GET_ACTIVE_IMAGE = 0x08;
    private final byte PTG_COMMAND_GET_IMAGE_STATS = 0x09;
    private final byte PTG_COMMAND_SET_IMAGE_STATS = 0x0A;
    private final byte PTG_COMMAND_DELETE_IMAGE_DIR = 0x0B;
    
    private final String Directory_Conf_Filename = "conf.ptg";
    
    // Image transfer status messages, indexed by the tool's result code
    String SDcardOperationStatus[] = {
        "Programmer-To-Go Image Transfer Success",
        "Interrupt In Writing Programmer-To-Go Image To microSD Card",
        "microSD Card Not Found",
        "Unsupported microSD Card File System Detected \nPlease ensure your microSD card is formatted to use a FAT32 file system.",
        "microSD Card Error \nPlease ensure your microSD card is working and inserted correctly as orientation shown on microSD card slot.",
        "Missing File or File(s) When Receiving Programmer-To-Go Image",
        "Missing File or File(s) When Receiving Programmer-To-Go Image",
        "Corrupted Programmer-To-Go Image File or File(s)",
        "Error In Opening Programmer-To-Go Directory On microSD Card",
        "Error In Setting Programmer-To-Go Path",
        "Invalid Filename Usage In Programmer-To-Go Image",
        "Invalid Programmer-To-Go Directory Path",
        "Corrupted Programmer-To-Go Image File or File(s)"
    };
    
    public ProgrammerToGoImpl(MainController Controller, PythonFilesPTGDataFormatter PTGFormatter) {
        // Only stores references; the Commands object stays null until setCommands is called.
        this.controller = Controller;
        this.PTGFormatter = PTGFormatter;
    }
    
    /*
    * This function does nothing beyond logging.
    */
    @Override
    public void setPTGDirectoryName(String DirectoryName) throws RI4ControllerException {
        String methodName = "setPTGDirectoryName";
        logger.entering(Level.INFO, className, methodName);
        
        logger.exiting(Level.INFO, className, methodName);
    }

    /*
    * Transfer the named file buffer to the currently connected tool.
    */
    @Override
    public void sendPTGFile(String name, byte[] buf) throws RI4ControllerException {
        String methodName = "sendPTGFile";
        logger.entering(Level.INFO, className, methodName);
        
        // Send the requested file to the SD card.
        commands.runScriptWithDownload(SCRIPT_JOB_NUMBER, PTG_SDCARD_IMAGE_TRANSFER_COMMAND, buf, name.getBytes());
        
        // Get the result
        byte[] result = commands.runScriptWithUpload(SCRIPT_JOB_NUMBER, PTG_SDCARD_IMAGE_TRANSFER_GETRESULT_COMMAND, PTG_SDCARD_IMAGE_TRANSFER_COMMAND_RESULT_LENGTH);
        // The status byte selects the message placed in the exception. For example, a result of 2
        // reports "microSD Card Not Found".
        if (result[0] != PTG_SDCARD_IMAGE_TRANSFER_COMMAND_SUCCESS) {
            String issue = "\nError : "+SDcardOperationStatus[result[0]]+"\nFailed to Transfer Programmer-To-Go Image to tool.\n";
            logger.log(Level.SEVERE, issue);
            throw new RI4ControllerException(RI4EnumExceptions.FailedToTransferProgrammerToGoImage, issue);
        }
        String FileTransInfo="\nTransferred file "+name+" of Programmer-To-Go Image to tool successfully.\n";
        logger.log(Level.INFO, FileTransInfo);
        logger.exiting(Level.INFO, className, methodName);
    }

    /*
    * Call through to the controller's PTG formatter.
    */
    @Override
    public PTGFormatterInterface getPTGFormatterInterface() throws RI4ControllerException {
        return controller.getPTGFormatterInterface();
    }

    /*
    * Command PTG mode of the currently connect PKOB4 tool.
    */
    @Override
    public void enabledPTG(boolean enable) throws RI4ControllerException {
        String methodName = "enabledPTG";
        logger.entering(Level.INFO, className, methodName);
        
        int programmerToGoMode;
        String programmerToGoModeVerbose;
        
        // The script buffer is written with absolute puts, so its position never moves and array()
        // returns all 5 bytes.
        ByteBuffer rawScriptArray = ByteBuffer.allocate(PTG_MODE_CONTROL_COMMAND_LENGTH);
        rawScriptArray.order(ByteOrder.LITTLE_ENDIAN);
        
        ByteBuffer rawResultArray = ByteBuffer.allocate(PTG_MODE_CONTROL_COMMAND_RESULT_LENGTH);
        rawResultArray.order(ByteOrder.LITTLE_ENDIAN);
        
        if (enable) {
            programmerToGoMode = PTG_MODE_ENABLE;
            programmerToGoModeVerbose = "enabled";
        } else {
            programmerToGoMode = PTG_MODE_DISABLE;
            programmerToGoModeVerbose = "disabled";
        }
        
        // Enabling produces 5E 01 00 00 00 and disabling produces 5E 00 00 00 00, with the int
        // stored low byte first.
        rawScriptArray.put(PTG_MODE_CONTROL_COMMAND_OFFSET, PTG_MODE_CONTROL_COMMAND);
        rawScriptArray.putInt(PTG_MODE_CONTROL_COMMAND_ARG_OFFSET, programmerToGoMode);
        // The 4-byte reply is copied in and then read back at offset 0 as a little-endian int, so
        // any nonzero value throws.
        rawResultArray.put(commands.runScriptWithUpload(SCRIPT_JOB_NUMBER, rawScriptArray.array(), PTG_MODE_CONTROL_COMMAND_RESULT_LENGTH));
        
        if(rawResultArray.getInt(PTG_MODE_CONTROL_COMMAND_RESULT_OFFSET) != PTG_MODE_CONTROL_COMMAND_SUCCESS) {
            String issue = "Error: Unable to set the Programmer-To-Go mode to '" + programmerToGoModeVerbose + "'.\n";
            logger.log(Level.SEVERE, issue);
            throw new RI4ControllerException(RI4EnumExceptions.UnableToConfigureProgrammerToGoModeSetting, issue);
        }
        
        logger.exiting(Level.INFO, className, methodName);
    }
        
    /*
    * Get the programming statistics for the provided PTG image
    */
    private PtgImageInfo updateProgrammingStatistics(PtgImageInfo ptgImg) throws RI4ControllerException {
        
        // Invalid images are rejected before any packet is sent. The placeholder added for a
        // truncated list is one such image.
        if (ptgImg.IsImageValid() == false) {
            throw new RI4ControllerException(RI4EnumExceptions.PTGInvalidImage, "Invalid PTG image");
        }
 
        // PTG Get Image Statistics Command Structure
        //   PTG_COMMAND_OP          (1 byte)
        //   Filename length         (2 bytes)
        //   Filename                (Length field bytes)
        ByteBuffer rawScriptArray = ByteBuffer.allocate(PTG_COMMAND_OP_MAX_PAYLOAD_SIZE);
        rawScriptArray.order(ByteOrder.LITTLE_ENDIAN);
        rawScriptArray.put(PTG_COMMAND_GET_IMAGE_STATS);
        // The length field and the number of copied bytes both use the name's char count, which
        // assumes one byte per character. For "a.ptg" the packet starts 09 05 00 followed by the
        // five name bytes.
        rawScriptArray.putShort((short)ptgImg.getImageName().length());
        rawScriptArray.put(ptgImg.getImageName().getBytes(), 0x00, ptgImg.getImageName().length());
                
        // Get the result
        ICD4Commands command = (ICD4Commands) controller.getCommands();
        // The reply carries the total program count in bytes 0 to 3 and the passing count in bytes
        // 4 to 7. The image passed in is updated and returned as the same object.
        byte[] result = command.ptgOpRequest(rawScriptArray.array());
        ptgImg.setTotalProgramCount(DataCreator.getIntFromByteArray(result, 0));
        ptgImg.setTotalProgramPassCount(DataCreator.getIntFromByteArray(result, 4));
                
        return ptgImg;
 
    }
    
    /*
    * Browse the currently connected PKOB4 tool for any
    * PTG images and return them, including their statistics.
    */
    @Override
    public List<PtgImageInfo> getPTGImageList() throws RI4ControllerException {
        
        List<PtgImageInfo> PTGImages = new ArrayList<PtgImageInfo>();
        
        // Browse the PTG folder
        String scan_directory = SDCARD_ROOR_DIR;
        // The root path includes a trailing NUL character, so it encodes to 3 bytes and the length
        // field is 3.
        byte scan_directory_bytes[] = scan_directory.getBytes();
        
        // PTG Browse SDCard Command Structure
        //   PTG_COMMAND_OP          (1 byte)
        //   Path length             (2 bytes)
        //   Path                    (Length field bytes)
        ByteBuffer rawScriptArray = ByteBuffer.allocate(PTG_COMMAND_OP_MAX_PAYLOAD_SIZE);
        rawScriptArray.order(ByteOrder.LITTLE_ENDIAN);
        rawScriptArray.put(PTG_COMMAND_BROWSE_SDCARD);
        rawScriptArray.putShort((short)scan_directory_bytes.length);
        rawScriptArray.put(scan_directory_bytes, 0x00, scan_directory_bytes.length);
        
        // Get the result
        ICD4Commands command = (ICD4Commands) controller.getCommands();
        // The reply is treated as text with one directory entry per line.
        byte[] result = command.ptgOpRequest(rawScriptArray.array());
                
        // Decode the result list
        String val = new String(result);
        String[] parts = val.split("\\n");
        for (String part : parts) {
            // Each line naming a .ptg entry becomes an image, and each one costs another
            // ptgOpRequest to fetch its statistics. An invalid entry makes
            // updateProgrammingStatistics throw, which aborts the whole listing.
            if(part.contains(".ptg")) {
                PtgImageInfo ptgImg = new PtgImageInfo(part);
                ptgImg = updateProgrammingStatistics(ptgImg);
                PTGImages.add(ptgImg);
            }
            // A <TRUNCATED> marker adds a placeholder that is marked invalid and has both counts
            // set to -1, so callers can see the list is incomplete.
            if(part.contains("<TRUNCATED>")) {
                PtgImageInfo ptgImg = new PtgImageInfo("<TRUNCATED LIST>");
                ptgImg.setImageisValid(false);
                ptgImg.setTotalProgramCount(-1);
                ptgImg.setTotalProgramPassCount(-1);
                PTGImages.add(ptgImg);
            }
        }
        // Replaces the cached list as a whole on every call; getPTGActiveImage matches against it.
        PTGImgs=PTGImages;
        return PTGImgs;
    }

    @Override
    public PtgImageInfo getPTGActiveImage() throws RI4ControllerException {
 
        // Get the name of the currently loaded PTG image
        ByteBuffer rawScriptArray = ByteBuffer.allocate(PTG_COMMAND_OP_MAX_PAYLOAD_SIZE);
        rawScriptArray.order(ByteOrder.LITTLE_ENDIAN);
        rawScriptArray.put(PTG_COMMAND_GET_ACTIVE_IMAGE);
     
        // Get the result
        ICD4Commands command = (ICD4Commands) controller.getCommands();
        
        byte[] result = command.ptgOpRequest(rawScriptArray.array());
        
        // Decode the result list
        String val = new String(result);
        // Keeps the text after the first '/'. With no '/', indexOf returns -1, so the whole reply
        // is used.
        String part = val.substring(val.indexOf("/")+1);
        if(part.contains(".ptg")) {
            //replace the active image
            for (PtgImageInfo PTGImg: PTGImgs) {
                if (part.contains(PTGImg.getImageName())){
                    PTGImg.setImageActive(true);
                    activeImage=PTGImg;
                    break;
                }
            }
        }
        // activeImage keeps any earlier value. When nothing matches now but an image was active
        // before, that earlier image is refreshed and returned.
        if(activeImage == null) {
            throw new RI4ControllerException(RI4EnumExceptions.UnableToConfigureProgrammerToGoModeSetting, "Active Image not found");
        }
        
        // Update the count statistics for the active image
        activeImage=updateProgrammingStatistics(activeImage);

        // Returns the active image with counts freshly read from the tool.
        return activeImage;
    }

    @Override
    public void setPTGActiveImage(PtgImageInfo img) throws RI4ControllerException {
                    
        // Invalid images are rejected before the load request is built.
        if (img.IsImageValid() == false) {
            throw new RI4ControllerException(RI4EnumExceptions.PTGInvalidImage, "Invalid PTG image");
        }
        
        // PTG Load Image Command Structure
        //   PTG_COMMAND_OP          (1 byte)
        //   Filename length         (2 bytes)
        //   Filename                (Length field bytes)
        ByteBuffer rawScriptArray = ByteBuffer.allocate(PTG_COMMAND_OP_MAX_PAYLOAD_SIZE);
        rawScriptArray.order(ByteOrder.LITTLE_ENDIAN);
        // Uses the same opcode, length and name layout as the statistics request, with the load
        // opcode 05.
        rawScriptArray.put(PTG_COMMAND_LOAD_IMAG);
        rawScriptArray.putShort((short)img.getImageName().length());
        rawScriptArray.put(img.getImageName().getBytes(), 0x00, img.getImageName().length());
        
        // Send the request
        ICD4Commands command = (ICD4Commands) controller.getCommands();
        // The reply is not examined. The image is marked active locally once this call returns
        // without throwing.
        command.ptgOpRequest(rawScriptArray.array());
        
        //set active PTG image
        img.setImageActive(true);
        activeImage=img;
        
        // Update the count statistics for the active image
        activeImage=updateProgrammingStatistics(activeImage);
    }

    @Override
    public void deletePTGImage(PtgImageInfo img) throws RI4ControllerException {
                    
        if (img.IsImageValid() == false) {
            throw new RI4ControllerException(RI4EnumExceptions.PTGInvalidImage, "Invalid PTG image");
        }
        
        // Refuses to delete the image currently recorded as active.
        if (img.getImageName().equals(activeImage.getImageName())){
            throw new RI4ControllerException(RI4EnumExceptions.UnableToConfigureProgrammerToGoModeSetting, "Active image cannot be deleted");
        }
        
        // PTG Delete Image Directory Command Structure
        //   PTG_COMMAND_OP          (1 byte)
        //   Filename length         (2 bytes)
        //   Filename                (Length field bytes)
        ByteBuffer rawScriptArray = ByteBuffer.allocate(PTG_COMMAND_OP_MAX_PAYLOAD_SIZE);
        rawScriptArray.order(ByteOrder.LITTLE_ENDIAN);
        rawScriptArray.put(PTG_COMMAND_DELETE_IMAGE_DIR);
        // Uses the same opcode, length and name layout, with the delete opcode 0B.
        rawScriptArray.putShort((short)img.getImageName().length());
        rawScriptArray.put(img.getImageName().getBytes(), 0x00, img.getImageName().length());
        
        // Send the request
        ICD4Commands command = (ICD4Commands) controller.getCommands();
        command.ptgOpRequest(rawScriptArray.array());
    }        

    @Override
    public void resetPTGProgrammingStatistics(PtgImageInfo img) throws RI4ControllerException {
                    
        if (img.IsImageValid() == false) {
            throw new RI4ControllerException(RI4EnumExceptions.PTGInvalidImage, "Invalid PTG image");
        }

        // PTG Set Image Statistics Command Structure
        //   PTG_COMMAND_OP          (1 byte)
        //   Data length             (2 bytes, statistics plus filename)
        //   Statistics Data         (8 bytes)
        //   Filename                (remaining bytes)
        byte[] stats = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
        ByteBuffer rawScriptArray = ByteBuffer.allocate(PTG_COMMAND_OP_MAX_PAYLOAD_SIZE);
        rawScriptArray.order(ByteOrder.LITTLE_ENDIAN);
        rawScriptArray.put(PTG_COMMAND_SET_IMAGE_STATS);
        // Here the length field counts the 8 statistics bytes plus the name. For "a.ptg" it is 13,
        // so the packet starts 0A 0D 00, then eight zeros, then the name.
        rawScriptArray.putShort((short)(img.getImageName().length() + stats.length));
        // The eight zero bytes line up with the two 4-byte counts read by
        // updateProgrammingStatistics, so both counts are reset to zero.
        rawScriptArray.put(stats);
        rawScriptArray.put(img.getImageName().getBytes(), 0x00, img.getImageName().length());
        
        ICD4Commands command = (ICD4Commands) controller.getCommands();
        command.ptgOpRequest(rawScriptArray.array());
    }
    
    public void setCommands(Commands commmands) {
            // Must be called before sendPTGFile, enabledPTG or ptgGoButtonPress, since those use
            // this object directly.
            this.commands = commmands;
    }
    
    @Override
    public void ptgGoButtonPress() throws RI4ControllerException {
        String methodName = "ptgBtnPress";
        logger.entering(Level.INFO, className, methodName);
        // Sends the fixed two-byte button script and reads no reply.
        commands.runScript(SCRIPT_JOB_NUMBER, PTG_GO_BUTTON_PRESS);
       
        logger.exiting(Level.INFO, className, methodName);
    }
}
