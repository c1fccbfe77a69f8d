/*
 * Decides whether a folder holds the C30 toolchain. The metadata's executables must pass the
 * inherited check, and then the support folder beside the folder's parent must list either none or
 * at least four of six device-family folders. A static method also reads a single
 * language-tool-suite XML file and reports whether it declares a PIC24F or PIC24H family.
 * Exceptions give false, with the listed ones printed and the rest ignored.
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

public class C30Validator extends FolderResidenceTester.Default{
    /**
     * Toolchain metadata fetched once per instance under the name shown and passed to
     * hasAllExecutableFiles in isMyFolder.
     */
    private LanguageToolchainMeta toolchainMeta = LanguageToolchainMetaManager.getToolchain("C24");
  
    @Override
    public boolean isMyFolder(String dir) {
        // The support scan happens only when hasAllExecutableFiles accepts dir.
        if (!hasAllExecutableFiles(toolchainMeta, dir))
            return false;
        else
            return lookInSupportDirAndDecide(dir);
    }


    /**
     * path must be a directory holding exactly one file accepted by LanguageToolSuiteFilter. The
     * file name is joined to path with a forward slash, where C24Validator uses File.separator.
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
                File suiteFile = new File(path+"/"+s[0]);
                if(null != s && s.length == 1)
                {
                    Document languageToolSuiteDoc = DocumentIndex.openDoc(suiteFile);
                    if(null != languageToolSuiteDoc)
                    {
                        //Then look for familyNodes, and determine if target is PIC24
                        C30CompilerDendron comp = new C30CompilerDendron();
                        Node root = languageToolSuiteDoc.getDocumentElement();
                        // Finds the root's children that are elements named exactly DeviceFamily.
                        List<Node> familyNodes = comp.children(root, new C30CompilerDendron.SpecificNodePredicate("DeviceFamily"));
                        if(null != familyNodes && familyNodes.size() > 0)
                        {
                            
                            for(Node fNode : familyNodes) {
                                if (null != fNode && fNode.hasAttributes() &&
                                    null != fNode.getAttributes().getNamedItem("lti:family") &&
                                    null != fNode.getAttributes().getNamedItem("lti:family").getNodeValue()) {
                                    // Compares the lti:family attribute ignoring case; the first
                                    // pic24f or pic24h value ends the loop with true.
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
            // Parse, I/O and parser-setup failures print their message and leave the result false.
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

        return retValue;
    }


    
    /**
     * Looks in the support folder beside dir's parent, so /tools/c30/bin gives /tools/c30/support,
     * and counts entries named after six device families, ignoring case.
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
                    supportPath = new File(supportPath.toString()+"/support"); 
                    if (null != supportPath) 
                    {
                        String [] s = supportPath.list();

                        // Counts hits over PIC24F, PIC24H, PIC24E, dsPIC30F, dsPIC33F and
                        // dsPIC33E. Unlike C24Validator, no entry rejects the folder early.
                        int i=0;
                        for (String fName : s) 
                        { 
                            if (null != fName) 
                            {
                                if  (fName.equalsIgnoreCase("pic24f"))  i++; 
                                if  (fName.equalsIgnoreCase("pic24h"))  i++;
                                if  (fName.equalsIgnoreCase("pic24e"))  i++;
                                if  (fName.equalsIgnoreCase("dspic30f")) i++;
                                if  (fName.equalsIgnoreCase("dspic33f")) i++;
                                if  (fName.equalsIgnoreCase("dspic33e")) i++;
                            }
                        }
                        // Example: dsPIC30F, dsPIC33F, PIC24F and PIC24H give 4 and true; only
                        // PIC24F and PIC24H give 2 and false.
                        if (i >= 4) 
                        {
                            retValue = true;
                        }
                        // A support folder with none of the six names is also accepted, for
                        // example one holding only generic.
                        if (i == 0) 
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
