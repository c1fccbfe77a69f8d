/*
 * Reads attributes of DOM element nodes as strings, numbers, booleans and EmulationCapabilities
 * enums, and each *Else reader returns the caller's default only when the attribute is absent.
 * Every reader casts the node to Element, tests hasAttribute, then hands the text to a converter:
 * str2int, str2long and str2boolean come from Dendron, while the two enum converters here accept
 * fixed spellings and throw ControlPointMediatorException with INIT_FAIL for anything else. The
 * nested predicate selects elements by namespace, local name and attribute value.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

import com.microchip.crownking.Dendron;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EMUDendron extends Dendron 
{
    /**
     * Namespace URI handed to Dendron and required of nodes by SpecificNodePredicate; NS is the
     * prefix passed with it.
     */
    private static final String URI = "http://crownking/emu";
    private static final String NS = "emu";

    public EMUDendron()
    {
        super(URI,NS);
    }
    
    /**
     * Plain read with no default; the cast throws ClassCastException when the node is not an
     * element.
     */
    public String getAttribute(Node n, String strLocalName) {
        Element elem = (Element)n;
        return elem.getAttribute(strLocalName);
    }
    
    /**
     * Only hasAttribute decides the fallback, so an attribute that is present but empty yields its
     * own text, not nDefault.
     */
    public String getElse(Node n, String strLocalName, String nDefault) {
        Element elem = (Element)n;
        if (!elem.hasAttribute(strLocalName)) return nDefault;
        // else
        return elem.getAttribute(strLocalName);
    }
    
    /**
     * The default is returned as given, so a null default gives null; present text goes straight
     * to str2int.
     */
    public Integer getAsIntegerElse(Node n, String strLocalName, Integer nDefault) {
        Element elem = (Element)n;
	if (!elem.hasAttribute(strLocalName)) return nDefault;
        // else
        return str2int(elem.getAttribute(strLocalName));
    }
	
    public Long getAsLongElse(Node n, String strLocalName, Long nDefault) {
        Element elem = (Element)n;
	if (!elem.hasAttribute(strLocalName)) return nDefault;	
        // else
        return str2long(elem.getAttribute(strLocalName));
    }
	
    public Boolean getAsBooleanElse(Node n, String strLocalName, Boolean bDefault) {
        Element elem = (Element)n;
	if (!elem.hasAttribute(strLocalName)) return bDefault;	
        // else
        return str2boolean(elem.getAttribute(strLocalName));
    }
    
    public EmulationCapabilities.AccessTypesSupported getAsAccessTypesSupportedElse(Node n, String strLocalName, EmulationCapabilities.AccessTypesSupported aDefault) {
        Element elem = (Element)n;
        if (!elem.hasAttribute(strLocalName)) return aDefault;
        // else
        return str2AccessTypesSupported(elem.getAttribute(strLocalName));
    }
    
    /**
     * Matching is exact and case-sensitive: "readorwrite" gives READ_OR_WRITE, while "ReadOrWrite"
     * or any unknown text throws.
     */
    public EmulationCapabilities.AccessTypesSupported
    str2AccessTypesSupported(String str) {
        if (str.equals("none")) return EmulationCapabilities.AccessTypesSupported.NONE;
        else if (str.equals("readorwrite")) return EmulationCapabilities.AccessTypesSupported.READ_OR_WRITE;
        else if (str.equals("readorwriteoreither")) return EmulationCapabilities.AccessTypesSupported.READ_OR_WRITE_OR_EITHER;
        else throw new ControlPointMediatorException(ControlPointMediatorException.FailType.INIT_FAIL); // shouldn't happen
    }

    

    public EmulationCapabilities.FreezeSupportLevel getAsFreezeSupportLevelElse(Node n, String strLocalName, EmulationCapabilities.FreezeSupportLevel defaultFreezeSupportLevel)
    {
        Element elem = (Element)n;
        if (!elem.hasAttribute(strLocalName)) return defaultFreezeSupportLevel;
        // else
        return str2FreezeSupportLevel(elem.getAttribute(strLocalName));
    }
    
    /**
     * Only "full" ignores case, so "FULL" gives FULL but "AlwaysFreeze" throws; the other two
     * spellings must match exactly.
     */
    public EmulationCapabilities.FreezeSupportLevel
    str2FreezeSupportLevel(String str) {
        
        if (str.equalsIgnoreCase("full")) return EmulationCapabilities.FreezeSupportLevel.FULL;
        else if (str.equals("alwaysfreeze")) return EmulationCapabilities.FreezeSupportLevel.ALWAYS_FREEZE;
        else if (str.equals("neverfreeze")) return EmulationCapabilities.FreezeSupportLevel.NEVER_FREEZE;
        else throw new ControlPointMediatorException(ControlPointMediatorException.FailType.INIT_FAIL); // shouldn't happen

    }

    /**
     * Matches emu element nodes with the given local name whose attribute has the given value.
     */
    public static class SpecificNodePredicate implements Dendron.NodePredicate 
    {
        private String NodeName;
        private String AttributeName;
        private String Value;
        SpecificNodePredicate(String N,String A, String V) { NodeName=N;AttributeName=A; Value=V;}

        public boolean test(Node n) 
        { 
            // Short-circuit order matters: the type and namespace checks run first, so
            // getLocalName and the Element cast inside getAttribute are reached only for elements
            // in this namespace.
            return ((n.getNodeType() == Node.ELEMENT_NODE)
                         && (URI.equals(n.getNamespaceURI()))
                         && (n.getLocalName().contentEquals(NodeName))
                         && (new EMUDendron().getAttribute(n,AttributeName).contentEquals(Value)));
             
        }
    }
}
