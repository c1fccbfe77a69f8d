/*
 * Loads a tool's XML description from a tool pack release and pulls out the settings for one
 * device. The constructor fixes the namespace prefix and file name from the tool type.
 * parseToolXMLFile must run before the getters return anything but their defaults. It opens the
 * document, reads the controller base class from the root, finds the device node, then reads the
 * basic info and the PTG flag from that node. Lookup and parse failures become a ToolXmlException
 * with no message or cause.
 */
package com.microchip.mplab.mdbcore.RI4Tool.toolxml;

import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackRelease;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.RealICETool.utils.XMLHelpers;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ToolXMLParser {
    
    protected final String      devName;
    protected final String      hdrName;
    protected final ToolPackRelease tpr;
    /**
     * Empty until parsing succeeds, then the classname attribute of the first baseclass element
     * under the root.
     */
    protected String            controllerBaseClass = "";
    protected String            programmerType      = "";
    protected String            pkgs                = "";
    /**
     * Stays -1 when the device's basicinfo has no pgmspeeddefault attribute, or before parsing.
     */
    protected int               pgmSpeed            = -1;
    protected boolean           supportsPTG         = false;
    protected final String      xmlNameSpace;
    protected XMLHelpers        xmlh;
    protected final String      xmlFileName;


    public ToolXMLParser(String deviceName, String headerName, ToolPackRelease tpRelease, XmlInfo.ToolType tType) throws ToolXmlException {
        devName = deviceName;
        hdrName = headerName;
        tpr     = tpRelease;

        XmlInfo xInfo   = new XmlInfo(tType);
        xmlNameSpace    = xInfo.getToolXMLNameSpace();
        xmlFileName     = xInfo.getToolXMLFileName( );

        try {
            xmlh            = new XMLHelpers();
        } catch (Exception ex) {
            throw new ToolXmlException();
        }
    }


    /**
     * The order matters: the document is needed for the base class and the device node, and the
     * device node is needed for basicinfo and ptg. A failure in an early step stops the later
     * ones, so fields read before it keep their new values.
     */
    public void parseToolXMLFile( ) throws ToolXmlException {   
        try {
            new XMLHelpers();

            Document doc     = getDocument( );
            this.getControllerBaseClass( doc );
         
            Node deviceNode = getDeviceNode(doc);
            this.getBasicInfo(deviceNode);
            this.getPTGXMLData(deviceNode);
        } catch (Exception ex) {
            throw new ToolXmlException();
        }
    }


    public String getControllerBaseClass() {
        return(controllerBaseClass);
    }

    public String getProgrammerType() {
        return(programmerType);
    }

    public boolean getSupportsPTG() {
        return(supportsPTG);
    }

    public String getPkgs() {
        return (pkgs);
    }
    
    public int getPgmSpeed() { return ( pgmSpeed ); }
    


    protected Document getDocument( ) throws ToolXmlException {
        Document doc=null;
        try {
            InputStream is=null;
            is = tpr.getDocument(xmlFileName);
            // A missing file is turned into an exception so it leaves through the same
            // ToolXmlException path as a malformed one.
            if ( is  == null )
                 throw new Exception( );

            doc = xmlh.OpenXMLFileAndReturnDoc(is, XmlInfo.getCrownkingNamespace( )+xmlNameSpace);
        } catch (Exception ex) {
            throw new ToolXmlException();
        }
        return(doc);
    }

    protected void getControllerBaseClass(Document doc) throws ToolXmlException {
        try {
            // With prefix "pk4" this builds "/pk4:pk4/pk4:baseclass[1]", the first baseclass child
            // of the root element.
            String BaseClassExpr = String.format("/%s:%s/%s:baseclass[1]",
                                                  xmlNameSpace, xmlNameSpace,
                                                  xmlNameSpace, xmlNameSpace);
            Node node = xmlh.GetNode(BaseClassExpr, doc);

            if (node != null) {
                // this node should have an attribute for the name of the controller base class
                controllerBaseClass = xmlh.GetNodeAttributeText(node, xmlNameSpace + ":classname");
                // A missing or empty classname counts as a failure; the catch below rethrows it as
                // ToolXmlException.
                if ((controllerBaseClass == null) || (controllerBaseClass.isEmpty() == true))
                    throw new RIExceptions();
            } else
                throw new Exception();
        } catch (Exception ex) {
            throw new ToolXmlException();
        }

    }

   protected Node getDeviceNode(Document doc) throws ToolXmlException {
      String expr = String.format(
              "/%s:%s/%s:device[@%s:name='%s']",
              xmlNameSpace,
              xmlNameSpace,
              xmlNameSpace,
              xmlNameSpace,
              devName
      );

      Node node;
      // A non-empty header name is tried first, and the device name is the fallback. For device
      // "dev1" with prefix "pk4" the fallback path is "/pk4:pk4/pk4:device[@pk4:name='dev1']".
      if (hdrName != null && !hdrName.isEmpty()) {
          String hdrExpr = String.format(
                  "/%s:%s/%s:device[@%s:name='%s']",
                  xmlNameSpace,
                  xmlNameSpace,
                  xmlNameSpace,
                  xmlNameSpace,
                  hdrName
          );
          node = xmlh.GetNode(hdrExpr, doc);
          if (node == null) {
              node = xmlh.GetNode(expr, doc);
          }
      } else {
          node = xmlh.GetNode(expr, doc);
      }

      // Neither name matched a device element.
      if (null == node)
         throw new ToolXmlException();
      
      return node;
   }

   protected void getBasicInfo(Node deviceNode) throws ToolXmlException {
        try {
            Node node = xmlh.GetChildNode(deviceNode, xmlNameSpace + ":basicinfo");
            // programmerType is stored as returned. pkgs gets the empty-string substitution below
            // instead.
            programmerType = xmlh.GetNodeAttributeText(node, xmlNameSpace + ":programmertype");
            pkgs = xmlh.GetNodeAttributeText(node, xmlNameSpace + ":pkgs");
            if (null == pkgs) pkgs = "";
            String temp = xmlh.GetNodeAttributeText(node, xmlNameSpace + ":pgmspeeddefault");
            // A non-numeric value makes parseInt throw, and the catch turns that into
            // ToolXmlException.
            if (null != temp) pgmSpeed = Integer.parseInt(temp);
        } catch (Exception ex) {
            throw new ToolXmlException();
        }

   }

    /**
     * Unlike the other steps this throws nothing, so a device without a ptg element simply leaves
     * PTG unsupported.
     */
    protected void getPTGXMLData(Node node) {
        Node childNode = xmlh.GetChildNode(node, xmlNameSpace + ":ptg");

        if (childNode != null) {
            String res = xmlh.GetNodeAttributeText(childNode, xmlNameSpace + ":supported");
            // Only the exact, case-sensitive text "true" sets the flag. Nothing here sets it back
            // to false.
            if ( (res != null) && (res.equals("true")) ) {
                supportsPTG = true;
            }
        }
    }
}
