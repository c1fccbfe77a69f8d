/*
 * Configures the shared RIData base for the PICkit 3. The constructor fills in firmware file
 * prefixes, name lengths, the jar and XML resource names and the tool directory. GetToolXMLData
 * then finds the device's entry in the XML inside that jar, stores its algorithm numbers in
 * RequiredFirmwareType and DDSInfo, and calls FindICDType last. SetToolProperties extends the base
 * property handling with the programmer-to-go image name.
 */
package com.microchip.mplab.mdbcore.PICKit3Tool;

import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.mdbcore.RealICETool.RIData;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.RealICETool.utils.XMLHelpers;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.open.util.pathretrieval.PathRetrieval;

import java.io.InputStream;
import java.util.Properties;

import org.w3c.dom.Node;

public class PICkit3Data extends RIData {

    public PICkit3Data( String DevName, RIMessagesInterface Msgs, Assembly DebugAssembly ) {
        super(DevName, Msgs, DebugAssembly );
        AP_PREFIX = "PK3AP_";
        //Application image file prefix.
        FW_PREFIX = "PK3FW_";
        //Firmware (Brainboard image) file prefix.
        RS_PREFIX = "PK3RS_";
        //Runtime Data Block prefix
        FPGA_PREFIX = null;
        //FPGA image file prefix.
        BOOT_PREFIX = "PK3AP_99_";
        ToolJarFile = "PICKIT3.jar";
        ToolXMLFile = "pk3.pk3";
        APNameSize = 19;
        RSNameSize = 16;
        FPGANameSize = 0;
        ToolEmuFile = "PICkit3DbgToolManager.emu";
        // RIDirectory is replaced only when a path is found for the manager class; otherwise the
        // value left by the base constructor stays.
        String UserDir = PathRetrieval.getPath(PICkit3DbgToolManager.class);
        if ( UserDir != null ) {
            UserDir += "/" + "PICKIT3";
            RIDirectory = UserDir;
        }
    }

    //Over riden
    protected void GetToolXMLData() throws RIExceptions {
        try {
            // Selects the device element whose name attribute equals DeviceName, so the lookup
            // depends on the name passed to the constructor.
            String Expr = String.format("/pk3:pk3/pk3:device[@pk3:name='%s']", DeviceName);
            String Temp = null;
            XMLHelpers XMLH = new XMLHelpers();
            MPLABDocumentLocator mdl = new MPLABDocumentLocator();
            mdl.setFileName(ToolXMLFile );
            mdl.setJar(ToolJarFile );
            InputStream temp = mdl.locateDoc();
            Node node = XMLH.GetNode(Expr, XMLH.OpenXMLFileAndReturnDoc(temp, "http://crownking/pk3"));
            String Result = XMLH.GetChildAttributeValue(node, "pk3:algorithmtype");
            // Algorithm type and minor algorithm are required; a missing one raises RIExceptions
            // before later fields are set.
            if( Result == null ) {
                throw new RIExceptions();
            }
            RequiredFirmwareType = Short.parseShort(Result);
            Result = XMLH.GetChildAttributeValue(node, "pk3:minoralgorithm");
            if( Result == null ) {
                throw new RIExceptions();
            }
            DDSInfo.memGeneric.MinorAlg = Short.parseShort(Result);
            Result = XMLH.GetChildAttributeValue(node, "pk3:debuggeralgorithm");
            if( Result != null ) {
                // Parsed as hex and written back as two lowercase hex digits, e.g. "1A" gives 26
                // and appends "1a" to DebugExecPrefix.
                DDSInfo.memGeneric.DebugAlg = Short.parseShort(Result, 16);
                Temp = String.format("%02x", DDSInfo.memGeneric.DebugAlg);
                DebugExecPrefix += Temp;
            }
            Result = XMLH.GetChildAttributeValue(node, "pk3:erasealg");
            if( Result != null ) {
                DDSInfo.SetEraseAlg(Short.parseShort(Result));
            }
            FindICDType();
        }
        catch( Exception Ex ) {
            // Any failure, including a number-format error, becomes a bare RIExceptions, so the
            // original cause is not passed on.
            throw new RIExceptions();
        }
    }

    //Over riden
    @Override
    public void SetToolProperties(Properties Settings) {
        if (Settings != null) {
            // A null Settings skips the base handling as well; a missing key leaves POTGImageName
            // null, since Properties.getProperty returns null.
            super.SetToolProperties(Settings);
            // Set tool specific properties
            // Things from base class will be here
            // Now grab ones that are unique to tool here
            POTGImageName = Settings.getProperty("programmertogo.imagename");
        }
    }
}
