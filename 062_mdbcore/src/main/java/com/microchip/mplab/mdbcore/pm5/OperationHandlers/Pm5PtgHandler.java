/*
 * Extends the PTG handler for PM5, so that building an image also reports the program ranges and
 * adds PM5-specific external files. Pm5ProgramHandler configures an instance before the image is
 * built. For a new image it calls setPTGDirectory and setChecksumValue, to reuse one it calls
 * setavoidImageCreation, and before a verify it calls setForVerify. createPTGImage then uses the
 * stored avoid flag rather than its argument. getPTGExternalFiles adds pm5Data.json beside the PTG
 * directory and, when a checksum map was given, a JSON checksum file inside it.
 */
package com.microchip.mplab.mdbcore.pm5.OperationHandlers;

import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.microchip.mplab.mdbcore.RI4Tool.ptg.PTGException;
import com.microchip.mplab.mdbcore.RI4Tool.ptg.PTGHandler;
import com.microchip.mplab.mdbcore.RI4Tool.utils.HelpfulMethods;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.checksum.common.BufferChecksumHelper;
import com.microchip.mplab.mdbcore.pm5.data.Pm5EnvData;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Class used to handle creation of PurePM PTG.
 *
 */
public class Pm5PtgHandler extends PTGHandler {

    boolean trueDoNotProgramDevice = false;
    Pm5EnvData envData;
    protected RIMessagesInterface msgs;
    private boolean avoidImageCreation = false;
    private boolean forVerify = false;
    private Map<BufferChecksumHelper.MemoryRegion, Long> bufferChecksum = null;

    public Pm5PtgHandler(Pm5EnvData envData, RIMessagesInterface riMsgs) {
        this.envData = envData;
        this.msgs = riMsgs;
    }

    @Override
    public void createPTGImage(boolean sendFiles, boolean avoidCreation) throws PTGException {
        // The avoidCreation argument is ignored in favour of the value set by
        // setavoidImageCreation.
        super.createPTGImage(sendFiles, this.avoidImageCreation);

        try {
            if (!this.forVerify) {
                this.msgs.KeyOutputStandardMessage("AREAS_TO_PROGRAM", true);

                // Ranges are read from the ptgdata file under the PTG name; an IOException only
                // drops that listing.
                String ptgPath = this.envData.getPM5EnvironmentDetails().getPtgName() + "/ptgdata";
                try {
                    this.msgs.OutputMessage((new HelpfulMethods()).getProgramRangesString(ptgPath), false);
                } catch (IOException e) {
                    // do nothing
                }
            }
        } finally {
            // Reset in finally, so forVerify suppresses the range output for one image build only,
            // even when printing throws.
            this.forVerify = false;
        }
    }

    @Override
    public void setPTGMode(boolean inPTG) throws PTGException {
        super.setPTGMode(inPTG);
    }

    public void setPerformProgramOperation(boolean program) {

        // trueDoNotProgramDevice keeps the inverse of the requested flag, while the base
        // doNotProgramDevice is set to true whatever the argument.
        this.trueDoNotProgramDevice = !program;
        this.doNotProgramDevice = true;

    }

    protected void sendPtgDirNameToController() throws PTGException {
        try {
            this.ptgProvider.setPTGDirectoryName(this.ptgDirectory.getAbsolutePath());
        } catch (Exception ex) {
            this.convertToPTGException(ex);
        }
    }

    public void setPTGDirectory(String ptgDir) {
        this.ptgDirectory = new File(ptgDir);
    }
    public void setChecksumValue(Map<BufferChecksumHelper.MemoryRegion, Long> checksum) {
        bufferChecksum = checksum;
    }

    public void setavoidImageCreation(boolean avoidCreation, String ptgDir) {
        this.avoidImageCreation = avoidCreation;
        this.ptgDirectory = new File(ptgDir);
        // conf.ptg is taken from the parent of the PTG directory: for /env/ptg it is
        // /env/conf.ptg.
        this.confPTG = new File(this.ptgDirectory.getParent() + "/conf.ptg");
    }

    public void setForVerify(boolean state) {
        this.forVerify = state;
    }

    @Override
    protected void getPTGExternalFiles() throws PTGException {
        super.getPTGExternalFiles();

        // Base files come first, then pm5Data.json and the optional checksum file are registered.
        this.getPm5JsonData();
        this.getBufferChecksumPath();
    }

    protected void getBufferChecksumPath() throws PTGException {
        if (bufferChecksum != null) {
        // Nothing is written or registered when no checksum was set; otherwise the map is written
        // as pretty-printed JSON, and an IOException becomes a PTGException.
        String filePath = this.ptgDirectory + "/checksum";
        try {
            ObjectMapper prettyMapper = new ObjectMapper();
            ObjectWriter writer = prettyMapper.writer(new DefaultPrettyPrinter());
            File outputFile = new File(filePath);
           writer.writeValue(outputFile, bufferChecksum);
        } catch (IOException ex) {
            throw new PTGException(ex);
        }
        this.addExternalFile(Paths.get(filePath));
    }
    }

    protected void getPm5JsonData() throws PTGException {
        PrintWriter pm5Data = null;
        String path = "";
        try {
            // The JSON path sits in the parent of ptgDirectoryPath, so /env/ptg gives
            // /env/pm5Data.json. A path with no '/' makes substring fail, and that is reported as
            // a PTGException. The file is only registered here, not written.
            int i = this.ptgDirectoryPath.lastIndexOf("/");
            path = this.ptgDirectoryPath.substring(0, i);
            path += "/pm5Data.json";
        } catch (Exception ex) {
            throw new PTGException(ex);
        }

        this.addExternalFile(Paths.get(path));
    }
}
