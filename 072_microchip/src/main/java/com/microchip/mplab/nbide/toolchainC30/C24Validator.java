/*
 * Decides whether a folder holds the C24 toolchain. It first checks the toolchain's executables,
 * then inspects the support folder beside the folder's parent for device-family directories. A
 * separate static method reads a single language-tool-suite XML file from a folder and reports
 * whether it declares a PIC24F or PIC24H device family. Both checks return false on any exception,
 * printing the message for the listed ones and ignoring the rest.
 */
package com.microchip.mplab.nbide.toolchainC30;

import com.microchip.crownking.DocumentIndex;
import com.microchip.crownking.mplabinfo.FolderResidenceTester;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainMeta;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainMetaManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class C24Validator extends FolderResidenceTester.Default{
    /**
     * Toolchain metadata looked up once per instance under the name C24 and handed to the
     * inherited hasAllExecutableFiles check.
     */
    private LanguageToolchainMeta toolchainMeta = LanguageToolchainMetaManager.getToolchain("C24");
  
    @Override
    public boolean isMyFolder(String dir) {
        // The support-folder scan runs only when hasAllExecutableFiles accepts dir, so a rejected
        // folder is never scanned.
        if (!hasAllExecutableFiles(toolchainMeta, dir))
            return false;
        else
            return lookInSupportDirAndDecide(dir);
    }

    /**
     * Static and independent of isMyFolder: path must be a directory holding exactly one file
     * accepted by LanguageToolSuiteFilter, or the result is false.
     */
    public static boolean parseLanguageToolSuiteAndDecide(String path) {
        
        boolean retValue = false;
        
        try 
        {
            File file = new File(path);
            if(null != file && file.isDirectory())
            {
                //Use Filter to have a handle on the xml file
                LanguageToolSuiteFilter ltsf = new LanguageToolSuiteFilter();
                //search only for 1 languagetoolsuite.xml file
                String[] s = file.list(ltsf);
                File suiteFile = new File(path+File.separator+s[0]);
                if(null != s && s.length == 1)
                {
                    // A null document from DocumentIndex.openDoc leaves the result false.
                    Document languageToolSuiteDoc = DocumentIndex.openDoc(suiteFile);
                    if(null != languageToolSuiteDoc)
                    {
                        //Then look for familyNodes, and determine if target is PIC24
                        C30CompilerDendron comp = new C30CompilerDendron();
                        Node root = languageToolSuiteDoc.getDocumentElement();
                        // Collects the root's children that are elements whose local name is
                        // exactly DeviceFamily, using the empty-namespace dendron.
                        List<Node> familyNodes = comp.children(root, new C30CompilerDendron.SpecificNodePredicate("DeviceFamily"));
                        if(null != familyNodes && familyNodes.size() > 0)
                        {
                            
                            for(Node fNode : familyNodes) {
                                if (null != fNode && fNode.hasAttributes() &&
                                    null != fNode.getAttributes().getNamedItem("lti:family") &&
                                    null != fNode.getAttributes().getNamedItem("lti:family").getNodeValue()) {
                                    // The lti:family value is compared ignoring case, so PIC24F
                                    // and pic24f both match. The first match ends the loop; values
                                    // such as pic24e leave the result false.
                                    if (fNode.getAttributes().getNamedItem("lti:family").getNodeValue().equalsIgnoreCase("pic24f") ||
                                        fNode.getAttributes().getNamedItem("lti:family").getNodeValue().equalsIgnoreCase("pic24h")) {
                                        retValue = true;
                                        break;
                                    } 
                                }
                            }
                        }
                       
                    }
                }
                
               
            }
        }
        catch(SAXException ex) {
            System.out.println(ex.getMessage());
        }        
        catch(IOException ex) {
            System.out.println(ex.getMessage());
        }        
        catch(ParserConfigurationException ex) {
            System.out.println(ex.getMessage());
        }
        catch (Throwable e)
        { 
            // any other failure counts as not matching
        }

        // Stays false unless a DeviceFamily node with a pic24f or pic24h family was found.
        return retValue;
    }


    
    /**
     * Reads the folder named support beside dir's parent; for example, dir /tools/c30/bin gives
     * /tools/c30/support. Any dsPIC30F, dsPIC33F or dsPIC33E entry rejects the folder at once.
     * Otherwise the result is true only when exactly two of PIC24F, PIC24H and PIC24E are present,
     * compared ignoring case.
     */
    private boolean lookInSupportDirAndDecide(String path)
    {
        boolean retValue = false;
        try 
        {
            File binPath = new File(path);
            if (null == binPath || 
               !binPath.isDirectory())
            {
                return retValue;
            }

            File supportPath = binPath.getParentFile();
            if (null != supportPath) 
            {
                    // The support path is built by string concatenation with a forward slash
                    // rather than through the parent File.
                    supportPath = new File(supportPath.toString()+"/support"); 
                    if (null != supportPath) 
                    {
                        String [] s = supportPath.list();

                        int i=0;
                        for (String fName : s) 
                        { 
                            if (null != fName) 
                            {
                                if  (fName.equalsIgnoreCase("pic24f"))  i++; 
                                if  (fName.equalsIgnoreCase("pic24h"))  i++;
                                if  (fName.equalsIgnoreCase("pic24e"))  i++;
                                if  (fName.equalsIgnoreCase("dspic30f")) return false;
                                if  (fName.equalsIgnoreCase("dspic33f")) return false;
                                if  (fName.equalsIgnoreCase("dspic33e")) return false;
                            }
                        }
                        // Example: entries generic, PIC24F and PIC24H give i = 2 and true; adding
                        // PIC24E gives 3 and false, as does PIC24F on its own with 1.
                        if (i == 2) 
                        {
                            retValue = true;
                        }
                    }
            }
        }
        catch (Exception ex)
        {
            // Any exception raised while reading the support folder is printed, and the result
            // stays false.
            System.out.println(ex.getMessage());
        }
        catch (Throwable e) 
        {
            // any other failure counts as not matching
        }
       
        return retValue;
    }
}
