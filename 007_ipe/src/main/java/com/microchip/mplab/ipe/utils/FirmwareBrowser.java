/*
 * Shows a modal dialog for picking a firmware file from a tool's support jar and hands the chosen
 * path back as an option value. display opens the dialog through CreateDialog, which first runs
 * GetDefaultData: that reads the tool's mediator XML (GetXMLData, then GetPrefixAndSuffix) to
 * learn the jar name, the path inside the jar and the file-name pattern, applies fixed prefix and
 * suffix pairs for listed jar names, and finds the directory that holds the jar. Those values seed
 * a BrowseJPanel, and pressing OK stores its download path in DownloadPath, which commitChanges
 * and getValue read after the modal dialog closes.
 */
package com.microchip.mplab.ipe.utils;

import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.swing.DialogBasedOptionEditor;
import com.microchip.mplab.ipe.BundleMessages;
import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.libs.Utils.XMLHelpers;
import com.microchip.mplab.mdbcore.ToolExecMediator.TexDocumentLocator;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;

import javax.swing.JOptionPane;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FirmwareBrowser implements DialogBasedOptionEditor
  {
    /**
     * Directory containing the tool jar, with the jar name and its separator cut off; stays null
     * when findDoc returns null.
     */
    protected String InstallDir = "";
    /**
     * Path inside the jar from the mediator XML; set to JarName when the XML gives none.
     */
    protected String JarSubDir = "";
    protected String JarName = "";
    protected String FWPrefix = "";
    protected String FWSuffix = "";
    /**
     * Mediator XML stream that GetPrefixAndSuffix parses to find the firmware file pattern.
     */
    protected InputStream TexFileStream;
    /**
     * Chosen file path; stays null unless the dialog was closed with OK.
     */
    protected String DownloadPath = null;
    SharedData sharedData = null; 
    protected void CreateDialog() //Here we create the dialog with the jpanel and add in the buttons etc.
      {
        try
          {
            GetDefaultData();
            BrowseJPanel Panel = new BrowseJPanel(InstallDir, JarName, JarSubDir, FWPrefix, FWSuffix);
                        // One-element arrays let the listener, which is built before the
                        // descriptor exists, reach the descriptor once it is stored below.
                        DialogDescriptor[] descriptorPtr = new DialogDescriptor[1];
            Dialog[] dialogPtr = new Dialog[1];
            ActionListener ButtonListener = new ActionListener()
              {
                public void actionPerformed(ActionEvent ev)
                  {
                    // The listener is also called for Cancel, so only the OK value copies the
                    // panel's path.
                    if (descriptorPtr[0].getValue() == DialogDescriptor.OK_OPTION)
                      {
                        DownloadPath = BrowseJPanel.GetDownloadPath();
                      }
                  }
              };

            DialogDescriptor descriptor
                  = new DialogDescriptor(Panel, "", true, DialogDescriptor.OK_CANCEL_OPTION,
                                         DialogDescriptor.OK_OPTION, DialogDescriptor.DEFAULT_ALIGN, null, ButtonListener);
            Dialog d = DialogDisplayer.getDefault().createDialog(descriptor);
            d.setTitle("Firmware Browser");
            d.pack();
            descriptorPtr[0] = descriptor;
            dialogPtr[0] = d;
            // The dialog is modal, so this call returns only after it closes, and by then
            // DownloadPath is either set or still null.
            d.setVisible(true);
          }
        catch (Exception ex)
          {
            // Any failure while gathering data or building the dialog shows the bundle's
            // CONNECT.TOOL message and leaves DownloadPath unchanged.
            JOptionPane.showMessageDialog(null, BundleMessages.getBundleMessage("CONNECT.TOOL", ""), "Error",
                                      JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
          }
      }

    protected void GetDefaultData() throws Exception
      {
        MPLABDocumentLocator mdl = new MPLABDocumentLocator();
        // The XML values come first; the table below then overrides prefix and suffix for each
        // listed jar name, and any other jar keeps what GetPrefixAndSuffix found.
        GetXMLData();
        if (JarName.equals("REALICE.jar"))
          {
            FWPrefix = "RIFW";
            FWSuffix = ".jam";
          }
        if (JarName.equals("ICD3.jar"))
          {
            FWPrefix = "ICD3FW";
            FWSuffix = ".jam";
          }
        if (JarName.equals("PICKIT3.jar"))
          {
            FWPrefix = "PK3FW";
            FWSuffix = ".jam";
          }
        
        if (JarName.equals("PM3.jar"))
          {
            FWPrefix = "pm3";
            FWSuffix = ".mjc";
          }
        if(JarName.equals("icd4armfiles.jar"))
          {
            FWPrefix = "ICD4";
            FWSuffix = ".jam";
          }
        if(JarName.equals("icd4files.jar"))
          {
            FWPrefix = "ICD4";
            FWSuffix = ".jam";
          }
        if(JarName.equals("pk4files.jar"))
          {
            FWPrefix = "PK4";
            FWSuffix = ".jam";
          }
        if(JarName.equals("pk5files.jar"))
          {
            FWPrefix = "PK5";
            FWSuffix = ".jam";
          }
        if(JarName.equals("pkob4files.jar"))
          {
            FWPrefix = "pkob";
            FWSuffix = ".jam";
          }
        if(JarName.equals("snapfiles.jar"))
          {
            FWPrefix = "snap";
            FWSuffix = ".jam";
          }
        
        mdl.setJar(JarName);
        mdl.setFileRegularExpression(".*");
        // setJarPath is skipped when the sub-directory is only the JarName fallback set in
        // GetXMLData.
        if (JarSubDir != null)
          if (!JarSubDir.isEmpty())
            if (!JarSubDir.equals(JarName)) //If the subdir and the jar name are the same displaying the sub-dir is redundant.
              mdl.setJarPath(JarSubDir);
        InstallDir = mdl.findDoc();
        // Example: a found path of /tools/X.jar with JarName X.jar gives /tools, because the -1
        // also drops the separator before the jar name.
        if (InstallDir != null)
          InstallDir = InstallDir.substring(0, (InstallDir.indexOf(JarName) - 1));
      }

    protected void GetXMLData() throws Exception
      {
        String ToolName = null;
        String DeviceName = null;
        sharedData = SharedData.getSingletonObject();
        Assembly assemb = sharedData.getIPELibs().getAssemblySession();
        ToolName = assemb.GetToolClass();
        DeviceName = assemb.GetDeviceName();
        if (ToolName != null)
          if (!ToolName.isEmpty())
            {
              // Keeps the last dotted segment of the class name, so a.b.Tool becomes Tool and the
              // file looked up is Tool.toolMediator; a name without dots is used whole.
              ToolName = ToolName.substring(ToolName.lastIndexOf(".") + 1);
              TexDocumentLocator TDl = new TexDocumentLocator();
              TDl.setFileName(ToolName + ".toolMediator");
              InputStream XMLFile = TDl.locateDoc();
              // A second stream is opened because XMLFile is read to its end by the parse below,
              // and GetPrefixAndSuffix has to parse the document again.
              TexFileStream = TDl.locateDoc();
              if (XMLFile != null)
                {
                  XMLHelpers Xmh = new XMLHelpers();
                  if (Xmh != null)
                    {
                      Document Doc = Xmh.OpenXMLFileAndReturnDoc(XMLFile, "http://crownking/tex");
                      if (Doc != null)
                        {
                          Node node = Xmh.GetNode("/tex:tex/tex:execdesc", Doc);
                          if (node != null)
                            {
                              JarName = Xmh.GetNodeAttributeText(node, "tex:jarfile");
                              JarSubDir = Xmh.GetNodeAttributeText(node, "tex:jarpath");
                              System.out.println("JARNAME:" + JarName);
                              System.out.println("JARSUBDIR:" + JarSubDir);
                              if (JarSubDir == null)
                                JarSubDir = JarName;
                              // Selects the lookup record whose device attribute equals the
                              // assembly's device name; if that record is missing,
                              // GetPrefixAndSuffix swallows the resulting exception and the prefix
                              // and suffix stay as they were.
                              String Exp = String.format("/tex:tex/tex:lookuptable/tex:devicerecord[@tex:device='%s']",
                                                         DeviceName);
                              node = Xmh.GetNode(Exp, Doc);
                              GetPrefixAndSuffix(node);
                            }
                        }
                    }
                }
            }
      }

                        /**
                         * Finds the first child element of the device record whose param attribute
                         * is fw, follows its descid to the matching execdesc, and splits that
                         * entry's fileregexp into FWPrefix and FWSuffix; any exception along the
                         * way is swallowed and leaves both fields unchanged.
                         */
                        protected void GetPrefixAndSuffix(Node node)
      {
        try
          {
            XMLHelpers XMLH = new XMLHelpers();
            NodeList List = node.getChildNodes();
            Node Temp = null;
            String descid = null;
            for (int i = 0; i < List.getLength(); i++)
              {
                Temp = List.item(i);
                if (Temp.getNodeType() == Node.ELEMENT_NODE)
                  if (XMLH.GetNodeAttributeText(Temp, "tex:param").equals("fw"))
                    {
                      descid = XMLH.GetNodeAttributeText(Temp, "tex:descid");
                      break;
                    }
              }
            if (descid != null)
              {
                Document Doc = XMLH.OpenXMLFileAndReturnDoc(TexFileStream, "http://crownking/tex");
                String Exp = String.format("/tex:tex/tex:execdesc[@tex:descid='%s']", descid);
                Temp = XMLH.GetNode(Exp, Doc);
                Exp = XMLH.GetNodeAttributeText(Temp, "tex:fileregexp");
                if (Exp != null)
                  {
                    // Example: for FW[0-9]+\.jam the last backslash is at index 8, so the
                    // substring up to 7 gives FW[0-9], the cut at [ leaves FW, and the suffix
                    // taken after the backslash is jam.
                    FWPrefix = Exp.substring(0, Exp.lastIndexOf("\\") - 1);
                    if (FWPrefix.contains("["))
                      FWPrefix = FWPrefix.substring(0, FWPrefix.indexOf("["));
                    FWSuffix = Exp.substring(Exp.lastIndexOf("\\") + 1);
                  }
              }
          }
        catch (Exception e) {}
      }

    public void display()
      {
        CreateDialog();
      }

    /**
     * True only when OK was pressed with a non-empty path.
     */
    public boolean commitChanges()
      {
        boolean RetVal = true;
        if(DownloadPath == null || DownloadPath.isEmpty())
            RetVal = false;  
        return RetVal;
      }

    public String getValue()
      {
        return DownloadPath;
      }

    /**
     * Ignored; the starting directory comes from GetDefaultData instead.
     */
    public void setInitialDir(String string)
      {
      }

    public void setBaseDir(String string)
      {
      }

    // Have to have this in order to create our DialogBasedOptionEditor subclass:
    static public class Factory implements DialogBasedOptionEditor.Factory
      {
               /**
                * The window and the option are not used; each call returns a fresh browser with
                * empty state.
                */
               public DialogBasedOptionEditor create(Window Wnd, Option Opt)
          {
            return new FirmwareBrowser();
          }
      }
  }
