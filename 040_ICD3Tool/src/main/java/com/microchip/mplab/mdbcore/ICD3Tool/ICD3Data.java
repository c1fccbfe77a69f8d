/*
 * Sets this tool's firmware file prefixes, name lengths, resource names and directory on the
 * shared RIData base, then reads its device record from an XML file inside the tool jar.
 * GetToolXMLData finds the entry for DeviceName and stores the firmware type and minor algorithm,
 * plus the debug and erase algorithms when present. It then calls FindICDType. Any failure reaches
 * the caller only as a bare RIExceptions.
 */
package com.microchip.mplab.mdbcore.ICD3Tool;

import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.mdbcore.RealICETool.RIData;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.RealICETool.utils.XMLHelpers;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.open.util.pathretrieval.PathRetrieval;

import java.io.InputStream;

import org.w3c.dom.Node;

public class ICD3Data extends RIData {

    public ICD3Data(String DevName, RIMessagesInterface Msgs, Assembly DebugAssembly) {
        super(DevName, Msgs, DebugAssembly);

        AP_PREFIX = "ICD3AP_";
        FW_PREFIX = "ICD3FW_";
        RS_PREFIX = "ICD3RS_";
        FPGA_PREFIX = "ICD3_FPGA_";
        BOOT_PREFIX = "ICD3AP_99_";
        ToolJarFile = "ICD3.jar";
        ToolXMLFile = "icd3.icd3";
        //@20 Byte name size
        APNameSize = 20;
        RSNameSize = 17;
        FPGANameSize = 23;
        ToolEmuFile = "ICD3DbgToolManager.emu";
        String UserDir = PathRetrieval.getPath(ICD3DbgToolManager.class);
        // When the path lookup returns null, RIDirectory keeps whatever value the superclass gave
        // it.
        if (UserDir != null) {
            UserDir += "/" + "ICD3";
            RIDirectory = UserDir;
        }
    }

    @Override
    protected void GetToolXMLData() throws RIExceptions {
        try {
            // XPath picking the device element whose name attribute equals DeviceName in the icd3
            // namespace.
            String Expr = String.format("/icd3:icd3/icd3:device[@icd3:name='%s']", DeviceName);
            String Temp = null;
            XMLHelpers XMLH = new XMLHelpers();
            MPLABDocumentLocator mdl = new MPLABDocumentLocator();
            mdl.setFileName(ToolXMLFile);
            mdl.setJar(ToolJarFile);
            InputStream temp = mdl.locateDoc();
            Node node = XMLH.GetNode(Expr, XMLH.OpenXMLFileAndReturnDoc(temp, "http://crownking/icd3"));
            String Result = XMLH.GetChildAttributeValue(node, "icd3:algorithmtype");
            // The algorithm type and minor algorithm attributes are both required, and a missing
            // one aborts the read.
            if (Result == null) {
                throw new RIExceptions();
            }

            // Parsed as decimal, so a non-numeric value throws NumberFormatException, which the
            // catch below turns into RIExceptions.
            RequiredFirmwareType = Short.parseShort(Result);

            Result = XMLH.GetChildAttributeValue(node, "icd3:minoralgorithm");
            if (Result == null) {
                throw new RIExceptions();
            }
            DDSInfo.memGeneric.MinorAlg = Short.parseShort(Result);

            //debugger algorithm is optional
            Result = XMLH.GetChildAttributeValue(node, "icd3:debuggeralgorithm");
            if (Result != null) {
                // Parsed as hex, for example "1A" gives 26, which "%02x" formats back as "1a". The
                // suffix is appended to DebugExecPrefix, so each call extends it again.
                DDSInfo.memGeneric.DebugAlg = Short.parseShort(Result, 16);
                Temp = String.format("%02x", DDSInfo.memGeneric.DebugAlg);
                DebugExecPrefix += Temp;
            }

            //Get the Erase from XML
            Result = XMLH.GetChildAttributeValue(node, "icd3:erasealg");
            if (Result != null) {
                DDSInfo.SetEraseAlg(Short.parseShort(Result));
            }
            // Called last, after every field from the XML has been set.
            FindICDType();
        } catch (Exception Ex) {
            // This also catches the RIExceptions thrown above, so every failure reaches the caller
            // without detail.
            throw new RIExceptions();
        }
    }
}
