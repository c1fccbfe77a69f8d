/*
 * Loads XML documents into DOM trees and finds nodes in them by XPath, by child name or by
 * attribute value. One DocumentBuilder and one XPath, built in the constructor, are reused by
 * every call, so GetNode expressions compile against the namespace context set by the last
 * OpenXMLFileAndReturnDoc; open the document before searching it. Every method catches any
 * exception and returns null, so a null result may mean a parse error, a missing node or a null
 * argument.
 */
package com.microchip.mplab.libs.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLHelpers {
    
    public XMLHelpers() throws ParserConfigurationException {
         DocumentBuilderFactory domFactory =DocumentBuilderFactory.newInstance();
         // Namespace awareness lets prefixed XPath steps match elements by namespace URI rather
         // than by the literal prefix text.
         domFactory.setNamespaceAware(true);
         // Do not resolve external entities
         domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         Builder = domFactory.newDocumentBuilder();
         Path = XPathFactory.newInstance().newXPath();
    }
    
    public Document OpenXMLFileAndReturnDoc(String FileName, final String NamespaceURI) {
        Document doc = null;
        try {
            if (NamespaceURI != null) {
                // Maps every prefix to the given namespace
                class NSContext implements NamespaceContext {
                    @Override
                     public String getNamespaceURI(String prefix) {
                            return NamespaceURI;
                     }
                     @Override
                     public String getPrefix(String namespaceURI) {
                            throw new UnsupportedOperationException("Not supported yet.");
                     }
                     @Override
                     public Iterator getPrefixes(String namespaceURI) {
                            throw new UnsupportedOperationException("Not supported yet.");
                     }
                }
                // Since getNamespaceURI gives the same URI for any prefix, //x:part and //y:part
                // select the same elements; unprefixed steps still match only elements in no
                // namespace.
                Path.setNamespaceContext(new NSContext());
            } else {
                // Without a namespace the XPath goes back to its starting configuration, dropping
                // a context left by an earlier call on this instance.
                Path.reset();
            }

            File file = new File(FileName);
            // A parse failure, an unreadable file or a null name all end in the catch, which
            // yields null.
            doc = Builder.parse(file);
        }
        catch (Exception Ex) {
            doc = null;
        }
        return doc;
        
    }

    public Document OpenXMLFileAndReturnDoc(InputStream FileStream, final String NamespaceURI) {
        Document doc = null;
        try {
            if (NamespaceURI != null) {
                // Maps every prefix to the given namespace
                class NSContext implements NamespaceContext {
                    @Override
                    public String getNamespaceURI(String prefix) {
                        return NamespaceURI;
                    }
                    @Override
                    public String getPrefix(String namespaceURI) {
                        throw new UnsupportedOperationException("Not supported yet.");
                    }
                    @Override
                    public Iterator getPrefixes(String namespaceURI) {
                        throw new UnsupportedOperationException("Not supported yet.");
                    }
                }
                Path.setNamespaceContext(new NSContext());
            } else {
                Path.reset();
            }

            doc = Builder.parse(FileStream);
        }
        catch (Exception Ex) {
            doc = null;
        }
        return doc;
    }
    

    public Node GetNode(String XPathSearchExpression, Node node) {
        Node RetNode = null;
        try {
 	    // The expression is compiled anew on each call. With XPathConstants.NODE only the first
 	    // match in document order is returned: //pin on a document with three pin elements gives
 	    // the first.
 	    XPathExpression expr = Path.compile(XPathSearchExpression);
            RetNode = (Node) expr.evaluate(node, XPathConstants.NODE);
        }catch (Exception Ex) {
            RetNode = null;
        }
        return RetNode;
    }
    
    public String GetNodeAttributeText(Node node, String Attribute) {
        String Attr = null;
        try {
            // Non-element nodes give null from getAttributes, and a missing attribute gives null
            // from getNamedItem; either one throws NullPointerException, which the catch turns
            // into a null result.
            NamedNodeMap NNM = node.getAttributes();
            Node AttrNode;
            AttrNode = NNM.getNamedItem(Attribute);
            Attr = AttrNode.getNodeValue();
        }catch (Exception Ex) {
            Attr = null;
        }
        return Attr;
    } 
    
    public Node GetChildNode(Node ParentNode, String Name) {
        Node RetNode = null;
        try {
        NodeList List;
        List = ParentNode.getChildNodes();
        // Only direct children are searched. getNodeName is the qualified name, so a child written
        // p:item matches Name "p:item" but not "item".
        for (int i= 0; i < List.getLength() ; i++) {
            Node Temp = List.item(i);
            if (Temp.getNodeName().equals(Name)) {
                RetNode = Temp;
                break;
            }
        }
    }catch (Exception Ex) {
        RetNode = null;
    }
    return RetNode;
}
    
    public String GetChildAttributeValue(Node ParentNode, String Attribute) {
            String Result  = null;
            try {
                NodeList List = ParentNode.getChildNodes();
                for (int i = 0; i < List.getLength(); i++) {
                    Node TempNode = List.item(i);
                    if (TempNode != null) {
                        // Text and comment children are skipped, and the loop stops at the first
                        // element child that has the attribute: with children <a/> <b id="7"/> <c
                        // id="9"/> the result is "7", and it is null when no child has it.
                        if (TempNode.getNodeType() == Node.ELEMENT_NODE) {
                             String AttrVal = GetNodeAttributeText(TempNode, Attribute);
                             Result = AttrVal;
                             if (Result != null ) {
                                 break;
                             }
                        }
                    }
                }
            }catch (Exception Ex) {
                Result = null;
            }
        return  Result;
        
    }
        
    public Node GetChildWithAttributeValue(Node ParentNode, String Attribute, String AttributeValue) {
            String Str = null;
            Node RetVal = null;
            try {
                NodeList List = ParentNode.getChildNodes();
                for (int i = 0; i < List.getLength(); i++) {
                    Node TempNode = List.item(i);
                    if (TempNode != null) {
                        if ((TempNode.getNodeType() == Node.ELEMENT_NODE)) {
                             // The comparison is exact and case-sensitive; the first element child
                             // whose attribute equals AttributeValue wins.
                             Str = GetNodeAttributeText(TempNode, Attribute);
                             if (Str != null ) {
                                 if (Str.equals(AttributeValue)) {
                                     RetVal = TempNode;
                                     break;
                                 }
                             }
                        }
                    }
                }
            }catch (Exception Ex) {
                RetVal = null;
            }
        return  RetVal;
    }
    
    /**
     * Both fields are set once in the constructor and shared by all calls on the instance.
     */
    protected  XPath                   Path    = null;
    protected  DocumentBuilder         Builder = null;

}
