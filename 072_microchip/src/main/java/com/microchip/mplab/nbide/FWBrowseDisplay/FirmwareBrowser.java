package com.microchip.mplab.nbide.FWBrowseDisplay;

import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.swing.DialogBasedOptionEditor;
import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.libs.Utils.XMLHelpers;
import com.microchip.mplab.mdbcore.ToolExecMediator.TexDocumentLocator;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.util.ResourceBundle;

import org.netbeans.api.project.Project;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.Exceptions;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class contains the construction methods for the primary browser
 * interface.
 */
public class FirmwareBrowser implements DialogBasedOptionEditor {

    public FirmwareBrowser() {
    }

    /**
     * This method creates the framework JPanels and initializes them for debug
     * or programmer use.
     */
    protected void CreateDialog() {
        try {
            GetDefaultData();
            BrowseJPanel Panel = new BrowseJPanel(InstallDir, JarName, JarSubDir, FWPrefix, FWSuffix);
            // Holders shared with the action listener of the primary dialog.
            final DialogDescriptor[] descriptorPtr = new DialogDescriptor[1];
            final Dialog[] dialogPtr = new Dialog[1];

            // This action listener takes care of the input of the FW editor panel. 
            ActionListener ButtonListener = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ev) {
                    Project project = HotProject.getProject();
                    if (project != null) {
                        AssemblyProvider assemblyProvider = project.getLookup().lookup(AssemblyProvider.class);
                        if (assemblyProvider != null) {
                            if (descriptorPtr[0].getValue() == DialogDescriptor.OK_OPTION) {
                                DownloadPath = BrowseJPanel.GetDownloadPath();
                            } else if (descriptorPtr[0].getValue() == DialogDescriptor.CANCEL_OPTION) {

                            }
                        }
                    }
                }
            };
            DialogDescriptor descriptor = new DialogDescriptor(Panel, "",
                    true, DialogDescriptor.OK_CANCEL_OPTION,
                    DialogDescriptor.OK_OPTION, DialogDescriptor.BOTTOM_ALIGN, null, ButtonListener);
            Dialog d = DialogDisplayer.getDefault().createDialog(descriptor);
            d.setResizable(false);
            d.pack();
            // This must be set before setVisible, because the dialog is modal and the button
            // listener reads it while the dialog is shown.
            descriptorPtr[0] = descriptor;
            dialogPtr[0] = d;
            // The dialog is modal, so this blocks until it is closed.
            d.setVisible(true);

        } catch (Exception ex) {
            // A failure is only logged, and DownloadPath keeps its earlier value.
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * This method retrieves the identifying data for use by other parts of the
     * program. <p> It stores various key bits of identifying data, such as the
     * install directory, jar name, and jar "sub path".
     *
     */
    protected void GetDefaultData() throws Exception {
        MPLABDocumentLocator mdl = new MPLABDocumentLocator();

        // Get the XML file for the appropriate tool
        GetXMLData();
        // Get the file prefixes for the known tools.
        if (JarName.equals("REALICE.jar")) {
            FWPrefix = "RIFW";
            FWSuffix = ".jam";
        }
        if (JarName.equals("ICD3.jar")) {
            FWPrefix = "ICD3FW";
            FWSuffix = ".jam";
        }
        if (JarName.equals("PICKIT3.jar")) {
            FWPrefix = "PK3FW";
            FWSuffix = ".jam";
        }
        if (JarName.equals("PM3.jar")) {
            FWPrefix = "pm3";
            FWSuffix = ".mjc";
        }

        mdl.setJar(JarName);
        mdl.setFileRegularExpression(".*");
        // A JarSubDir equal to JarName means that no jar path was given in the XML.
        if ((JarSubDir != null) && (!JarSubDir.isEmpty()) && (!JarSubDir.equals(JarName))) {
            mdl.setJarPath(JarSubDir);
        }
        String ToolName = null;
        InstallDir = mdl.findDoc();
        if (InstallDir != null) {
            // This strips the jar name and the separator before it. For example,
            // "/opt/tools/ICD3.jar" becomes "/opt/tools".
            InstallDir = InstallDir.substring(0, InstallDir.indexOf(JarName) - 1);
        }
    }

    /**
     * This method gets the XML file representing the .toolMediator file and
     * pulls out the Jar subdirectory and Jar name of the op file (if it can be
     * found). To find the op file name, the device name must be found in an
     * object tree referenced by hot project.
     */
    protected void GetXMLData() throws Exception {
        String ToolName = null;
        String DeviceName = null;

        Project project = HotProject.getProject();
        if (project != null) {
            AssemblyProvider assemblyProvider = project.getLookup().lookup(AssemblyProvider.class);
            if (assemblyProvider != null) {
                ToolName = assemblyProvider.getAssembly().GetToolClass();
                DeviceName = assemblyProvider.getAssembly().GetDeviceName();

                if (ToolName != null && !ToolName.isEmpty()) {
                    // Get just the "NativeICD3" part from com.microchip.mplab.nativetools.NativeICD3
                    ToolName = ToolName.substring(ToolName.lastIndexOf(".") + 1);
                    TexDocumentLocator TDl = new TexDocumentLocator();
                    TDl.setFileName(ToolName + ".toolMediator");
                    // The document is located twice so that a second, unread stream stays
                    // available for GetPrefixAndSuffix, since parsing consumes this one.
                    InputStream XMLFile = TDl.locateDoc();
                    TexFileStream = TDl.locateDoc();

                    if (XMLFile != null) {
                        XMLHelpers Xmh = new XMLHelpers();

                        if (Xmh != null) {
                            Document Doc = Xmh.OpenXMLFileAndReturnDoc(XMLFile, "http://crownking/tex");
                            if (Doc != null) {
                                String Exp = "/tex:tex/tex:execdesc";
                                Node node = Xmh.GetNode(Exp, Doc);
                                if (node != null) {
                                    JarName = Xmh.GetNodeAttributeText(node, "tex:jarfile");
                                    JarSubDir = Xmh.GetNodeAttributeText(node, "tex:jarpath");
                                    if (JarSubDir == null) {
                                        // With no jar path attribute, the jar name stands in, and
                                        // GetDefaultData reads that as "no sub path".
                                        JarSubDir = JarName;
                                    }
                                    // The device name is placed verbatim inside a quoted XPath
                                    // literal.
                                    Exp = String.format("/tex:tex/tex:lookuptable/tex:devicerecord[@tex:device='%s']", DeviceName);
                                    node = Xmh.GetNode(Exp, Doc);
                                    GetPrefixAndSuffix(node);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Without a hot project, no tool data can be found, so the dialog is not built.
            throw new Exception(ResourceBundle.getBundle("com/microchip/mplab.nbide/FWBrowseDisplay").getString("NO_HOT_PROJECT"));
        }
    }

    /**
     * This method retrieves the prefix and suffix of the firmware for the
     * selected device.
     *
     * @param node: The node in the .toolMediator file that points to a
     * corresponding node in the tree beginning with: /tex:tex/tex:execdesc.
     * The descid from this node is extracted and searched for so that the
     * fileregexp can be extracted, and the prefix that the firmware uses for
     * the device can be derived from this string.
     *
     */
    protected void GetPrefixAndSuffix(Node node) {
        try {
            XMLHelpers XMLH = new XMLHelpers();
            NodeList List = node.getChildNodes();
            Node Temp = null;
            String descid = null, Exp = null;
            // The first element child whose tex:param is "fw" supplies the descid.
            for (int i = 0; i < List.getLength(); i++) {
                Temp = List.item(i);
                if (Temp.getNodeType() == Node.ELEMENT_NODE) {
                    if ((XMLH.GetNodeAttributeText(Temp, "tex:param").equals("fw"))) {
                        descid = XMLH.GetNodeAttributeText(Temp, "tex:descid");
                        break;
                    }
                }
            }

            if (descid != null) {
                Document Doc = XMLH.OpenXMLFileAndReturnDoc(TexFileStream, "http://crownking/tex");
                Exp = String.format("/tex:tex/tex:execdesc[@tex:descid='%s']", descid);
                Temp = XMLH.GetNode(Exp, Doc);
                Exp = XMLH.GetNodeAttributeText(Temp, "tex:fileregexp");
                if (Exp != null) {
                    // The character before the last backslash is dropped as well. For example,
                    // "RIFW[0-9]*\.jam" gives "RIFW[0-9]", which is cut to "RIFW" below, and the
                    // suffix becomes ".jam".
                    FWPrefix = Exp.substring(0, (Exp.lastIndexOf("\\") - 1));
                    if (FWPrefix.contains("[")) {
                        FWPrefix = FWPrefix.substring(0, FWPrefix.indexOf("["));
                    }
                    FWSuffix = Exp.substring((Exp.lastIndexOf("\\") + 1));
                }
            }
        } catch (Exception Ex) {

        }
    }

    @Override
    public void setInitialDir(String initialDir) {

    }

    @Override
    public void display() {
        CreateDialog();
    }

    @Override
    public boolean commitChanges() {
        boolean RetVal = true;
        if ((DownloadPath == null) || DownloadPath.isEmpty()) {
            RetVal = false;
        }
        return RetVal;
    }

    @Override
    public String getValue() {
        return DownloadPath;
    }

    @Override
    public void setBaseDir(String string) {
    }

    public static class Factory implements DialogBasedOptionEditor.Factory {

        @Override
        public DialogBasedOptionEditor create(Window wnd, Option o) {
            return new FirmwareBrowser();
        }
    }

    // Primary window path variables
    protected String InstallDir = "";
    protected String JarSubDir = "";
    protected String JarName = "";
    protected String FWPrefix = "";
    protected String FWSuffix = "";
    InputStream TexFileStream;
    protected String DownloadPath = null;
}
