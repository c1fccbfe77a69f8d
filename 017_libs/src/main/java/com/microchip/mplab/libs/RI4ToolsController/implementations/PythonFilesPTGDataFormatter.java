/*
 * createPTGImage makes sure the target directory exists, then runs writeScripts, writeImage and
 * copyExternalFiles in that order, all writing into that directory. writeImage emits ptg.py and
 * also drops a binary file for each transfer that carries data. It numbers those files with a
 * counter local to the call, so the names match the references it prints. Any IOException from the
 * three steps is logged and rethrown as a CouldNotProcessPTGFormatterRequest controller exception,
 * and files already written stay in place.
 */
package com.microchip.mplab.libs.RI4ToolsController.implementations;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ptgInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.RI4Logger;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.PTGFormatterInterface;
import com.microchip.mplab.libs.RI4ToolsController.scriptcode.interfaces.Script;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Writes a programmer-to-go image as Python source files into the image directory of a ptgInfo:
 * scripts.py holds the device's programming scripts (name to bytes), one data_N.bin per transfer
 * holds its bytes, and ptg.py describes the device (name, ID value and mask) and the operations in
 * order (type, flags, erase before program, and for each transfer its memory type, address range,
 * mask and data file), followed by the control script lines. The external files of the image are
 * copied beside them. Returns the image directory.
 */
public class PythonFilesPTGDataFormatter implements PTGFormatterInterface {

    private static final RI4Logger logger = RI4Logger.getInstance();

    private final List<Script> scripts;

    public PythonFilesPTGDataFormatter(List<Script> scripts) {
        this.scripts = scripts;
    }

    @Override
    public Object createPTGImage(ptgInfo pi) throws RI4ControllerException {
        logger.entering(Level.INFO, "PythonFilesPTGDataFormatter", "createPTGImage");
        File dir = pi.getPtgDirectory();
        // isDirectory is tested first because mkdirs returns false for a directory that already
        // exists; only a null directory or one that cannot be created is rejected.
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotProcessPTGFormatterRequest,
                    "Programmer-To-Go directory cannot be created: " + dir);
        }
        try {
            writeScripts(new File(dir, "scripts.py"));
            writeImage(pi, dir);
            copyExternalFiles(pi, dir);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "PythonFilesPTGDataFormatter::createPTGImage, " + ex.getMessage());
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotProcessPTGFormatterRequest, ex.getMessage(), ex);
        }
        logger.exiting(Level.INFO, "PythonFilesPTGDataFormatter", "createPTGImage");
        return dir;
    }

    private void writeScripts(File f) throws IOException {
        try (PrintWriter w = new PrintWriter(Files.newBufferedWriter(f.toPath(), StandardCharsets.UTF_8))) {
            w.println("SCRIPTS = {");
            // A null script list still yields a valid, empty SCRIPTS dictionary.
            if (scripts != null) {
                for (Script s : scripts) {
                    w.print("    \"" + s.getMethod() + "\": bytes([");
                    byte[] d = s.getData();
                    for (int i = 0; i < d.length; i++) {
                        // Masking turns signed bytes into the 0..255 range that bytes() accepts,
                        // and the comma goes before every element but the first, so data {1, -1}
                        // prints bytes([1,255]).
                        w.print((i == 0 ? "" : ",") + (d[i] & 0xFF));
                    }
                    w.println("]),");
                }
            }
            w.println("}");
        }
    }

    private void writeImage(ptgInfo pi, File dir) throws IOException {
        // The counter is shared by all operations and transfers, so data files are numbered in
        // output order across the whole image, and transfers with null data take no number. For
        // example, data, null, data gives data_0.bin, None, data_1.bin.
        int dataIndex = 0;
        try (PrintWriter w = new PrintWriter(Files.newBufferedWriter(new File(dir, "ptg.py").toPath(), StandardCharsets.UTF_8))) {
            w.println("DEVICE = \"" + pi.getDeviceName() + "\"");
            // A missing ID value or mask becomes Python None; otherwise it prints as lowercase
            // hex.
            w.println("DEVICE_ID = " + (pi.getDeviceIDValue() == null ? "None" : String.format("0x%x", pi.getDeviceIDValue())));
            w.println("DEVICE_ID_MASK = " + (pi.getDeviceIDMask() == null ? "None" : String.format("0x%x", pi.getDeviceIDMask())));
            w.println("OPERATIONS = [");
            if (pi.getOperationTransfers() != null) {
                for (Object o : pi.getOperationTransfers()) {
                    // Entries that are neither DeviceInfo nor OperationInfo add nothing to
                    // OPERATIONS.
                    if (o instanceof DeviceInfo) {
                        w.println("    {\"type\": \"device\", \"programmer\": \"" + ((DeviceInfo) o).getProgrammerType() + "\"},");
                    } else if (o instanceof OperationInfo) {
                        OperationInfo op = (OperationInfo) o;
                        // Erase before program maps to Python True/False, and the transfers list
                        // stays open until the closing line after the loop.
                        w.println("    {\"type\": \"" + op.GetOperationType() + "\", \"flags\": " + String.format("0x%x", op.GetFlags())
                                + ", \"erase\": " + (op.GetEraseBeforeProgram() ? "True" : "False") + ", \"transfers\": [");
                        for (TransferInfo t : op.GetTransfers()) {
                            String file = null;
                            if (t.Data != null) {
                                file = "data_" + (dataIndex++) + ".bin";
                                // The binary is written before its entry line, and Files.write by
                                // default creates the file or truncates an existing one.
                                Files.write(new File(dir, file).toPath(), t.Data);
                            }
                            w.println(String.format("        {\"mem\": \"%s\", \"start\": 0x%x, \"end\": 0x%x, \"mask\": 0x%x, \"data\": %s},",
                                    t.Type.name(), t.StartAddr, t.EndAddr, t.Mask, file == null ? "None" : "\"" + file + "\""));
                        }
                        w.println("    ]},");
                    }
                }
            }
            w.println("]");
            w.println("DFP_SCRIPTS = [");
            // DFP_SCRIPTS is always emitted, but it stays empty unless the device is DFP supported
            // and has script names.
            if (pi.isDfpSupportedDevices() && pi.getDfpScriptFileNames() != null) {
                for (String s : pi.getDfpScriptFileNames()) {
                    w.println("    \"" + s + "\",");
                }
            }
            w.println("]");
            if (pi.getPtgControlScripts() != null) {
                for (String line : pi.getPtgControlScripts()) {
                    // Control script lines are copied verbatim after all definitions, so as Python
                    // they run with DEVICE, OPERATIONS and the rest already bound.
                    w.println(line);
                }
            }
        }
    }

    private void copyExternalFiles(ptgInfo pi, File dir) throws IOException {
        Map<String, InputStream> ext = pi.getExternalFiles();
        if (ext == null) {
            return;
        }
        for (Map.Entry<String, InputStream> e : ext.entrySet()) {
            // Entries without a stream are skipped rather than creating empty files.
            if (e.getValue() == null) {
                continue;
            }
            // Only the last path element of the key names the copy. Keys such as dir/a.hex and
            // other/a.hex both land as a.hex, and whichever comes later in iteration overwrites
            // the other.
            try (OutputStream out = new FileOutputStream(new File(dir, new File(e.getKey()).getName()))) {
                e.getValue().transferTo(out);
            }
        }
    }
}
