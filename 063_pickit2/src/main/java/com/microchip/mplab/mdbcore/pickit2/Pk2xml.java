/*
 * Reads the settings of one named device from an XML resource packed in a jar and keeps the
 * results in fields that the getters return. init is the entry point. It normalizes the device
 * name, parses the document with a namespace-aware DOM parser, installs a prefix mapping for
 * XPath, and then runs the retrieve methods in a fixed order. Part values are looked up under the
 * pk2:part element whose id is the device name. Debug-executive values are looked up under the
 * pk2:debugexec element whose id is the reference that retrieveDERef reads, so that call must come
 * before them. Optional values fall back to 0 when their element is missing or repeated, and other
 * failures surface as PKException.
 */
package com.microchip.mplab.mdbcore.pickit2;

import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This is the class that parses "pk2.xml" to retrieve the settings of the
 * selected device.
 */
public class Pk2xml
{

    /**
     * Shared instance returned by getInstance. It is created on the first request and is not
     * replaced by any code here.
     */
    private static Pk2xml theOne = null;
    /**
     * XPath evaluator that init creates together with the pk2 prefix mapping. Every retrieve
     * method compiles its query through it, so none of them can run before init has set it.
     */
    private XPath xpath = null;

    /**
     * Starts with no executive file name, an empty range list and every listed memory type at the
     * default object type. The other fields keep the Java defaults of 0 or null until init fills
     * them.
     */
    public Pk2xml()
    {
        m_DebugExecFilename = null;
        m_FileMemRanges.clear();
        resetMemObjTypes();
    }

    // sets every memory type up to MT_LAST back to MOT_STANDARD
    private void resetMemObjTypes()
    {
        // The array index is the type's numeric value. Only values up to MT_LAST are written, so
        // any slot above that value keeps whatever it already held.
        for (FWScript.MemType MT : FWScript.MemType.values())
        {
            if (MT.getValue() <= FWScript.MemType.MT_LAST.getValue())
            {
                m_MemObjType[MT.getValue()] = DEF_MEM_OBJ_TYPE;
            }
        }
    }

    // sort memory ranges by address
    private class memoryRangeComparator implements Comparator<MemRange>
    {
        @Override
        public int compare(MemRange o1, MemRange o2)
        {
            // Subtracts the two A1 values and narrows the result to int. For A1 values 0x10 and
            // 0x20 the result is -16, so the range with 0x10 sorts first.
            return (int) (o1.A1 - o2.A1);
        }
    } // sort memory ranges by address

    /**
     * Returns the one shared object, creating it on the first call with the state the constructor
     * sets. Nothing is parsed until init is called on it.
     */
    public static Pk2xml getInstance()
    {
        if (theOne == null)
        {
            theOne = new Pk2xml();
        }

        return theOne;
    }
    /**
     * Executive file name from the defilename element. It is null on a fresh instance and keeps
     * its old value when no executive reference exists.
     */
    String m_DebugExecFilename;
    /**
     * Parsed from a hex size attribute. For example, 0x200 becomes 512.
     */
    int m_DebugExecSize;
    /**
     * Memory type decoded from the dememtype element by decodeMemType.
     */
    FWScript.MemType m_DebugExecMemoryType;
    /**
     * Parsed as a long from the depcadd address attribute.
     */
    long m_DebugExecPCAddress;
    /**
     * Id of the pk2:debugexec element. Every executive query below is built from it, and when it
     * is null most of those methods return without changing anything.
     */
    String m_DERef; // string ID
    /**
     * Reserved and remapped address ranges. retrieveFileMemRanges rebuilds this list and sorts it
     * by A1.
     */
    Vector<MemRange> m_FileMemRanges = new Vector<MemRange>();
    String m_ProcName;
    /**
     * Indexed by the numeric value of FWScript.MemType. Each slot holds the object type that the
     * part lists for that memory type, or the default.
     */
    Enums.MemObjType[] m_MemObjType = new Enums.MemObjType[FWScript.MemType.MT_SIZE.getValue()];
    /**
     * Hex address from the dewregadd element. It is 0 on a fresh instance and unchanged when the
     * part has no executive reference.
     */
    int m_WRegAddress;
    /**
     * Device id from the forcedevid element, or 0 when that element is missing or repeated.
     */
    int m_ForceDeviceID;
    long m_ForceDEAddress;
    long m_ICDOSCCALAddress;
    /**
     * Value of the devselect attribute under the part's icdregvalue element, or 0 when that
     * element is missing or repeated.
     */
    int m_ICDREGValue;
    /**
     * Decimal breakpoint count from numbreakpoints, or 0 when that element is not present exactly
     * once.
     */
    int m_NumBreakPoints;
    int m_ICDDeviceID;
    /**
     * Decimal vppreset value, or 0 when no single usevppreset element matches.
     */
    int m_UseVppReset;
    /**
     * Decimal revlessthan value from the part's putdisable element, or 0 when absent.
     */
    int m_PUTDisableRev;
    /**
     * Parsed as a long from the configaddr attribute of headerconfig, or 0 when absent.
     */
    long m_ICDCfgAddr;

    /**
     * These three are set by the controller-type retrieve methods from the id attribute of their
     * part elements. They stay null on a fresh instance until init runs.
     */
    Enums.CommonContType m_CommonContType;
    Enums.DbgContType m_DbgContType;
    Enums.ProgContType m_ProgContType;
    public Enums.CommonContType getCommonContType()
    {
        return m_CommonContType;
    }

    public String getDERef()
    {
        return m_DERef;
    }

    public Enums.DbgContType getDbgContType()
    {
        return m_DbgContType;
    }

    public String getDebugExecFilename()
    {
        return m_DebugExecFilename;
    }

    public FWScript.MemType getDebugExecMemoryType()
    {
        return m_DebugExecMemoryType;
    }

    public long getDebugExecPCAddress()
    {
        return m_DebugExecPCAddress;
    }

    public int getDebugExecSize()
    {
        return m_DebugExecSize;
    }

    /**
     * Returns the live Vector itself. Changes made by a caller appear in later getter results and
     * are discarded on the next retrieveFileMemRanges.
     */
    public Vector<MemRange> getFileMemRanges()
    {
        return m_FileMemRanges;
    }

    /**
     * The index must lie in 0..getNumFileMemRanges()-1. Otherwise Vector.get throws
     * ArrayIndexOutOfBoundsException.
     */
    public MemRange getFileMemRange(int index)
    {
        return m_FileMemRanges.get(index);
    }

    public long getForceDEAddress()
    {
        return m_ForceDEAddress;
    }

    public int getForceDeviceID()
    {
        return m_ForceDeviceID;
    }

    public long getICDCfgAddr()
    {
        return m_ICDCfgAddr;
    }

    public int getICDDeviceID()
    {
        return m_ICDDeviceID;
    }

    public long getICDOSCCALAddress()
    {
        return m_ICDOSCCALAddress;
    }

    public int getICDREGValue()
    {
        return m_ICDREGValue;
    }

    /**
     * Hands out the array itself. Writes through it change what getMemObjType reports.
     */
    public Enums.MemObjType[] getMemObjTypes()
    {
        return m_MemObjType;
    }

    public Enums.MemObjType getMemObjType(int ID) throws PKException
    {
        // IDs at or above MT_SIZE, which is the array length, are rejected with an
        // invalid-parameter PKException before the array is indexed.
        if (ID >= FWScript.MemType.MT_SIZE.getValue())
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER,
                    String.format("%s %d", "MemPresent", ID));
        }
        return m_MemObjType[ID];
    }

    /**
     * Size of the range list, used as the exclusive upper bound for getFileMemRange.
     */
    public int getNumFileMemRanges()
    {
        return m_FileMemRanges.size();
    }

    public int getNumBreakPoints()
    {
        return m_NumBreakPoints;
    }

    public int getPUTDisableRev()
    {
        return m_PUTDisableRev;
    }

    public String getProcName()
    {
        return m_ProcName;
    }

    public Enums.ProgContType getProgContType()
    {
        return m_ProgContType;
    }

    public int getUseVppReset()
    {
        return m_UseVppReset;
    }

    public int getWRegAddress()
    {
        return m_WRegAddress;
    }

    /**
     * Resolves the prefixes used in every query string of this class, so XPath can match elements
     * that are in the document's namespace.
     */
    public class PK2NameSpaceContext implements NamespaceContext
    {

        // Namespace handling
        @Override
        public String getNamespaceURI(String prefix)
        {
            // The NamespaceContext contract requires a null prefix to be rejected with
            // NullPointerException.
            if (prefix == null)
            {
                throw new NullPointerException("Null prefix");
            } else if ("pk2".equals(prefix))
            {
                // The pk2 prefix maps to the namespace that the device document uses. Every query
                // in this class depends on that mapping.
                return "http://microchip.com/pk2";
            } else if ("xml".equals(prefix))
            {
                return XMLConstants.XML_NS_URI;
            }
            // Any other prefix gets XMLConstants.DEFAULT_NS_PREFIX, so it does not resolve to the
            // pk2 namespace.
            return XMLConstants.DEFAULT_NS_PREFIX;
        }

        @Override
        public String getPrefix(String namespaceURI)
        {
            // The queries here only need prefix-to-URI lookup, so both reverse lookups throw
            // UnsupportedOperationException.
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public Iterator getPrefixes(String namespaceURI)
        {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    } // Namespace handling

    //////////////////////////////////////////////////////////////////////
    // Utilitiy method to get attribute by name from a xml node
    //////////////////////////////////////////////////////////////////////
    private String getAttribute(Node node, String attributeName)
    {
        String res = null;
        // Returns null at each point where the lookup cannot go on: a null argument, a node with
        // no attribute map, or an absent attribute. Each caller decides whether a null is an error
        // or a fallback.
        if ((node == null) || (attributeName == null))
        {
            return res;
        }

        // DOM returns null here for nodes that are not elements, such as text nodes.
        NamedNodeMap attributes = node.getAttributes();
        if (attributes == null)
        {
            return res;
        }

        Node attributeNode = attributes.getNamedItem(attributeName);
        if (attributeNode == null)
        {
            return res;
        }
        res = attributeNode.getNodeValue();

        return res;
    } // getAttribute

    public void validatePartNode() throws PKException
    {
        // String.format writes a null name as the text null. The check below then throws before
        // the query runs.
        String expression = String.format("/pk2:pk2doc/pk2:part[@id='%s']", m_deviceName);

        try
        {
            if (m_deviceName == null)
            {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0003_MISSING_COMPONENT, "device name");
            }
            XPathExpression expr = xpath.compile(expression);
            Object result = expr.evaluate(m_doc, XPathConstants.NODESET);
            // Evaluating with NODESET yields a NodeList. The null test guards the cast below.
            if (result == null)
            {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0035_MISSING_XML_NODE, expression);
            }
            NodeList nodes = (NodeList) result;
            // Exactly one part with this id is required. No match means the device is unknown, and
            // two or more would make every later part query ambiguous, so init stops here in both
            // cases.
            if (nodes.getLength() != 1)
            {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0035_MISSING_XML_NODE, expression);
            }
        }
        catch (javax.xml.xpath.XPathExpressionException ex)
        {
            // A query that fails to compile or evaluate is reported as a missing node, with the
            // expression text attached.
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0035_MISSING_XML_NODE, expression);
        }
    } // validatePartNode

    public void retrieveDERef() throws PKException
    {
        try
        {
            String expression = String.format("/pk2:pk2doc/pk2:part[@id='%s']/pk2:debugexecref", m_deviceName);
            XPathExpression expr = xpath.compile(expression);
            Object result = expr.evaluate(m_doc, XPathConstants.NODESET);
            NodeList nodes = (NodeList) result;
            // Each part must have exactly one debugexecref child, or init fails here. Its deref
            // attribute may still be absent; m_DERef is then null, and the executive methods skip
            // their work.
            if (nodes.getLength() == 1)
            {
                m_DERef = getAttribute(nodes.item(0), "deref");
            }
            else
            {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0035_MISSING_XML_NODE, expression);
            }
        }
        catch (XPathExpressionException ex)
        {
            // A failed XPath evaluation here is reported as a failed initialization of the
            // resource, unlike the missing-node error above.
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0034_FAILED_INITIALIZATION, "pk2.xml", ex.getMessage());
        }
    }
    /**
     * Stored when the commoncont element is missing or repeated. It is also the only value that
     * the single-match branch accepts.
     */
    static final Enums.CommonContType DEF_COMMON_CONT_TYPE = Enums.CommonContType.CCT_BASIC;

    private void retrieveCommonContType() throws PKException
    {
        try
        {
            String expression = String.format("/pk2:pk2doc/pk2:part[@id='%s']/pk2:commoncont", m_deviceName);
            XPathExpression expr = xpath.compile(expression);
            Object result = expr.evaluate(m_doc, XPathConstants.NODESET);
            if (result == null)
            {
                m_CommonContType = DEF_COMMON_CONT_TYPE;
                return;
            }
            NodeList nodes = (NodeList) result;
            // With zero or several matches, CCT_BASIC is kept without error. A single match must
            // name CCT_BASIC in any letter case, or a PKException carrying the value is thrown.
            switch (nodes.getLength())
            {
                default:
                    m_CommonContType = DEF_COMMON_CONT_TYPE;
                    break;
                case 1:
                {
                    String stringValue = getAttribute(nodes.item(0), "id");
                    if (stringValue.equalsIgnoreCase("CCT_BASIC"))
                    {
                        m_CommonContType = DEF_COMMON_CONT_TYPE;
                    }
                    else
                    {
                        throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, stringValue);
                    }
                }
                break;
            }
        }
        catch (javax.xml.xpath.XPathExpressionException ex)
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, ex.getMessage());
        }
    }

    /**
     * Anything other than exactly one progcont element, including none, stores the default and
     * then throws, so a part without this element fails init.
     */
    private void retrieveProgContType() throws PKException
    {
        String expression = String.format("/pk2:pk2doc/pk2:part[@id='%s']/pk2:progcont", m_deviceName);
        try
        {
            XPathExpression expr = xpath.compile(expression);
            Object result = expr.evaluate(m_doc, XPathConstants.NODESET);
            if (result == null)
            {
                m_ProgContType = DEF_PROG_CONT_TYPE;
                return;
            }
            NodeList nodes = (NodeList) result;
            switch (nodes.getLength())
            {
                default:
                {
                    m_ProgContType = DEF_PROG_CONT_TYPE;
                    throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
                }
                case 1:
                    // found it
                    break;
            }
            // The id must be present, and it is compared case-insensitively with each known name.
            // For example, pct_18f selects PCT_18F. A value that matches none of the names leaves
            // m_ProgContType as it was before the call.
            String stringValue = getAttribute(nodes.item(0), "id");
            if (stringValue == null)
            {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, "id");
            }
            if (stringValue.equalsIgnoreCase("PCT_BASIC"))
            {
                m_ProgContType = Enums.ProgContType.PCT_BASIC;
            }
            else if (stringValue.equalsIgnoreCase("PCT_MIDRANGE"))
            {
                m_ProgContType = Enums.ProgContType.PCT_MIDRANGE;
            }
            else if (stringValue.equalsIgnoreCase("PCT_BASELINE"))
            {
                m_ProgContType = Enums.ProgContType.PCT_BASELINE;
            }
            else if (stringValue.equalsIgnoreCase("PCT_18F"))
            {
                m_ProgContType = Enums.ProgContType.PCT_18F;
            }
            else if (stringValue.equalsIgnoreCase("PCT_24FJ"))
            {
                m_ProgContType = Enums.ProgContType.PCT_24FJ;
            }
            else if (stringValue.equalsIgnoreCase("PCT_18J"))
            {
                m_ProgContType = Enums.ProgContType.PCT_18J;
            }
            else if (stringValue.equalsIgnoreCase("PCT_24HJ"))
            {
                m_ProgContType = Enums.ProgContType.PCT_24HJ;
            }
            else if (stringValue.equalsIgnoreCase("PCT_30F"))
            {
                m_ProgContType = Enums.ProgContType.PCT_30F;
            }
            else if (stringValue.equalsIgnoreCase("PCT_18V2"))
            {
                m_ProgContType = Enums.ProgContType.PCT_18V2;
            }
            else if (stringValue.equalsIgnoreCase("PCT_24FKA"))
            {
                m_ProgContType = Enums.ProgContType.PCT_24FKA;
            }
        }
        catch (javax.xml.xpath.XPathExpressionException ex)
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
        }
    }

    /**
     * Follows the same rule as the programming type: only one dbgcont match is accepted, and the
     * default is stored before the exception is thrown.
     */
    private void retrieveDbgContType() throws PKException
    {
        String expression = String.format("/pk2:pk2doc/pk2:part[@id='%s']/pk2:dbgcont", m_deviceName);
        try
        {
            XPathExpression expr = xpath.compile(expression);
            Object result = expr.evaluate(m_doc, XPathConstants.NODESET);
            if (result == null)
            {
                m_DbgContType = DEF_DBG_CONT_TYPE;
                return;
            }

            NodeList nodes = (NodeList) result;
            switch (nodes.getLength())
            {
                default:
                {
                    m_DbgContType = DEF_DBG_CONT_TYPE;
                    throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
                }
                case 1:
                    // found it
                    break;
            }
            // The mapping ignores case, so dct_18f_v2 selects DCT_18F_V2. An id outside the list
            // keeps the earlier value of m_DbgContType.
            String stringValue = getAttribute(nodes.item(0), "id");
            if (stringValue == null)
            {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, "id");
            }
            if (stringValue.equalsIgnoreCase("DCT_BASIC"))
            {
                m_DbgContType = Enums.DbgContType.DCT_BASIC;
            }
            else if (stringValue.equalsIgnoreCase("DCT_MIDRANGE"))
            {
                m_DbgContType = Enums.DbgContType.DCT_MIDRANGE;
            }
            else if (stringValue.equalsIgnoreCase("DCT_H_MIDRANGE"))
            {
                m_DbgContType = Enums.DbgContType.DCT_H_MIDRANGE;
            }
            else if (stringValue.equalsIgnoreCase("DCT_H_16F716"))
            {
                m_DbgContType = Enums.DbgContType.DCT_H_16F716;
            }
            else if (stringValue.equalsIgnoreCase("DCT_18F"))
            {
                m_DbgContType = Enums.DbgContType.DCT_18F;
            }
            else if (stringValue.equalsIgnoreCase("DCT_18F_EGG"))
            {
                m_DbgContType = Enums.DbgContType.DCT_18F_EGG;
            }
            else if (stringValue.equalsIgnoreCase("DCT_18F_V2"))
            {
                m_DbgContType = Enums.DbgContType.DCT_18F_V2;
            }
            else if (stringValue.equalsIgnoreCase("DCT_H_BASELINE"))
            {
                m_DbgContType = Enums.DbgContType.DCT_H_BASELINE;
            }
            else if (stringValue.equalsIgnoreCase("DCT_24FJ"))
            {
                m_DbgContType = Enums.DbgContType.DCT_24FJ;
            }
            else if (stringValue.equalsIgnoreCase("DCT_33FJ"))
            {
                m_DbgContType = Enums.DbgContType.DCT_33FJ;
            }
            else if (stringValue.equalsIgnoreCase("DCT_30F"))
            {
                m_DbgContType = Enums.DbgContType.DCT_30F;
            }
            else if (stringValue.equalsIgnoreCase("DCT_18J"))
            {
                m_DbgContType = Enums.DbgContType.DCT_18J;
            }
            else if (stringValue.equalsIgnoreCase("DCT_18J_V2"))
            {
                m_DbgContType = Enums.DbgContType.DCT_18J_V2;
            }
        }
        catch (javax.xml.xpath.XPathExpressionException ex)
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
        }
    }

    FWScript.MemType decodeMemType(String s) throws PKException
    {
        // MT_SIZE is the not-found result. It equals the array length rather than a slot, and
        // callers compare against it to detect unknown names.
        FWScript.MemType retVal = FWScript.MemType.MT_SIZE;
        if (s == null)
        {
            // A null name is treated as a caller error rather than an unknown name, so it throws
            // instead of returning MT_SIZE.
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "decodeMemType");
        }
        // Names are matched without regard to case. For example, mt_eeprom returns MT_EEPROM.
        if (s.equalsIgnoreCase("MT_PROGRAM"))
        {
            retVal = FWScript.MemType.MT_PROGRAM;
        }
        else if (s.equalsIgnoreCase("MT_FILE_REGISTERS"))
        {
            retVal = FWScript.MemType.MT_FILE_REGISTERS;
        }
        else if (s.equalsIgnoreCase("MT_EXTERNAL"))
        {
            retVal = FWScript.MemType.MT_EXTERNAL;
        }
        else if (s.equalsIgnoreCase("MT_EEPROM"))
        {
            retVal = FWScript.MemType.MT_EEPROM;
        }
        else if (s.equalsIgnoreCase("MT_STACK"))
        {
            retVal = FWScript.MemType.MT_STACK;
        }
        else if (s.equalsIgnoreCase("MT_CONFIGURATION"))
        {
            retVal = FWScript.MemType.MT_CONFIGURATION;
        }
        else if (s.equalsIgnoreCase("MT_USER_ID"))
        {
            retVal = FWScript.MemType.MT_USER_ID;
        }
        else if (s.equalsIgnoreCase("MT_DEVICE_ID"))
        {
            retVal = FWScript.MemType.MT_DEVICE_ID;
        }
        else if (s.equalsIgnoreCase("MT_TEST"))
        {
            retVal = FWScript.MemType.MT_TEST;
        }
        else if (s.equalsIgnoreCase("MT_NMMR"))
        {
            retVal = FWScript.MemType.MT_NMMR;
        }
        else if (s.equalsIgnoreCase("MT_BOOT_RAM"))
        {
            retVal = FWScript.MemType.MT_BOOT_RAM;
        }
        else if (s.equalsIgnoreCase("MT_CALIBRATION"))
        {
            retVal = FWScript.MemType.MT_CALIBRATION;
        }
        else if (s.equalsIgnoreCase("MT_BKBUG_VECTOR"))
        {
            retVal = FWScript.MemType.MT_BKBUG_VECTOR;
        }
        else if (s.equalsIgnoreCase("MT_EMULATION_REGISTERS"))
        {
            retVal = FWScript.MemType.MT_EMULATION_REGISTERS;
        }
        else if (s.equalsIgnoreCase("MT_CONFIGURATION_WORM"))
        {
            retVal = FWScript.MemType.MT_CONFIGURATION_WORM;
        }
        else if (s.equalsIgnoreCase("MT_EXECUTIVE"))
        {
            retVal = FWScript.MemType.MT_EXECUTIVE;
        }
        return retVal;
    }

    void retrieveMemObjTypes() throws PKException
    {
        String expression = String.format("/pk2:pk2doc/pk2:part[@id='%s']/pk2:memoryobjspec", m_deviceName);
        try
        {
            // Both variables are overwritten on each loop pass. These starting values only give
            // them a definite value.
            FWScript.MemType memType = FWScript.MemType.MT_SIZE;
            Enums.MemObjType memObjType = Enums.MemObjType.MOT_STANDARD;

            // The query is formatted before this check, so a null name would already appear in it
            // as the text null.
            if (m_deviceName == null)
            {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0003_MISSING_COMPONENT, "device name");
            }
            XPathExpression expr = xpath.compile(expression);
            Object result = expr.evaluate(m_doc, XPathConstants.NODESET);
            if (result == null)
            {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
            }
            NodeList nodes = (NodeList) result;
            // The reset runs only after the query has returned. A compile or evaluation failure
            // therefore leaves the previous part's entries in place.
            resetMemObjTypes();
            // An empty node list leaves every entry at the default. When the same
            // memtype appears twice, the later node wins.
            for (int i = 0; i < nodes.getLength(); i++)
            {
                Node node = nodes.item(i);
                // Both attributes are required on every memoryobjspec node. A missing one aborts
                // the method, and entries written on earlier passes stay set.
                String memTypeString = getAttribute(node, "memtype");
                if (memTypeString == null)
                {
                    throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
                }
                String memObjTypeString = getAttribute(node, "memobj");
                if (memObjTypeString == null)
                {
                    throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
                }

                memType = decodeMemType(memTypeString);
                // An unknown memtype name comes back as MT_SIZE. Rejecting it here keeps the array
                // write below inside the array.
                if (memType == FWScript.MemType.MT_SIZE)
                {
                    throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, "memtype");
                }
                // The object type name is matched case-insensitively. For example, mot_config33f
                // selects MOT_CONFIG33F, and a name outside the seven listed ones throws.
                if (memObjTypeString.equalsIgnoreCase("MOT_STANDARD"))
                {
                    memObjType = Enums.MemObjType.MOT_STANDARD;
                }
                else if (memObjTypeString.equalsIgnoreCase("MOT_PROGRAM"))
                {
                    memObjType = Enums.MemObjType.MOT_PROGRAM;
                }
                else if (memObjTypeString.equalsIgnoreCase("MOT_PROGRAM_TMSC"))
                {
                    memObjType = Enums.MemObjType.MOT_PROGRAM_TMSC;
                }
                else if (memObjTypeString.equalsIgnoreCase("MOT_CONFIG"))
                {
                    memObjType = Enums.MemObjType.MOT_CONFIG;
                }
                else if (memObjTypeString.equalsIgnoreCase("MOT_CONFIG33F"))
                {
                    memObjType = Enums.MemObjType.MOT_CONFIG33F;
                }
                else if (memObjTypeString.equalsIgnoreCase("MOT_FILE_REGISTER"))
                {
                    memObjType = Enums.MemObjType.MOT_FILE_REGISTER;
                }
                else if (memObjTypeString.equalsIgnoreCase("MOT_FILE_REGISTER16"))
                {
                    memObjType = Enums.MemObjType.MOT_FILE_REGISTER16;
                }
                else
                {
                    throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, "memobj");
                }
                // Entries are reset to the default above, so a type that this part does not list
                // keeps the default value.
                m_MemObjType[memType.getValue()] = memObjType;
            }
        }
        catch (XPathExpressionException ex)
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
        }
    }

    private void retrieveDEFileName() throws PKException
    {
        // A part with no deref attribute has no executive entry, so the file name stays as it was.
        if (m_DERef == null)
        {
            return;
        }

        String expression = String.format("/pk2:pk2doc/pk2:debugexec[@id='%s']/pk2:defilename", m_DERef);
        String deFileName = null;
        try
        {
            XPathExpression expr = xpath.compile(expression);
            Object result = expr.evaluate(m_doc, XPathConstants.NODESET);
            NodeList nodes = (NodeList) result;
            // The NodeList is cast before the null test. Casting null yields null, and the
            // short-circuit stops getLength from being called on it.
            if (result == null || nodes.getLength() != 1)
            {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
            }
            deFileName = getAttribute(nodes.item(0), "filename");
            if (deFileName == null)
            {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
            }
        }
        catch (XPathExpressionException ex)
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
        }
        // The name is assigned only after every check has passed, so a failure leaves the previous
        // name in place.
        m_DebugExecFilename = deFileName;
    }

    private void retrieveDebugExecSize() throws PKException
    {
        if (m_DERef == null)
        {
            return;
        }

        String expression = String.format("/pk2:pk2doc/pk2:debugexec[@id='%s']/pk2:desize", m_DERef);
        String deSizeString = null;
        try
        {
            XPathExpression expr = xpath.compile(expression);
            Object result = expr.evaluate(m_doc, XPathConstants.NODESET);
            NodeList nodes = (NodeList) result;
            if (result == null || nodes.getLength() != 1)
            {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
            }
            deSizeString = getAttribute(nodes.item(0), "size");
            // The size must be hex with a lowercase 0x prefix. 0x200 gives 512, while 0X200 or a
            // plain 200 is rejected.
            if ((deSizeString == null) || (!deSizeString.startsWith("0x")))
            {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
            }
            m_DebugExecSize = Integer.valueOf(deSizeString.substring(2), 16);
        }
        catch (XPathExpressionException ex)
        {
            // The raw size text is added to the message when it has already been read.
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression + " -> " + deSizeString);
        }
    }

    private void retrieveDebugExecMemType() throws PKException
    {
        if (m_DERef == null)
        {
            return;
        }

        String expression = String.format("/pk2:pk2doc/pk2:debugexec[@id='%s']/pk2:dememtype", m_DERef);
        try
        {
            XPathExpression expr = xpath.compile(expression);
            Object result = expr.evaluate(m_doc, XPathConstants.NODESET);
            NodeList nodes = (NodeList) result;
            if (result == null || nodes.getLength() != 1)
            {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
            }
            String deMemType = getAttribute(nodes.item(0), "memtype");
            if (deMemType == null)
            {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
            }
            // The decoded type is stored as returned, so an unrecognised name is held as MT_SIZE.
            m_DebugExecMemoryType = decodeMemType(deMemType);

        }
        catch (XPathExpressionException ex)
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
        }
    }

    private void retrieveDebugExecPCAddress() throws PKException
    {
        if (m_DERef == null)
        {
            return;
        }

        String expression = String.format("/pk2:pk2doc/pk2:debugexec[@id='%s']/pk2:depcadd", m_DERef);
        try
        {
            XPathExpression expr = xpath.compile(expression);
            Object result = expr.evaluate(m_doc, XPathConstants.NODESET);
            NodeList nodes = (NodeList) result;
            if (result == null || nodes.getLength() != 1)
            {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
            }
            String pcString = getAttribute(nodes.item(0), "address");
            // Uses the same lowercase 0x rule as the size.
            if ((pcString == null) || (!pcString.startsWith("0x")))
            {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
            }
            // Parsed as a long. For example, 0x1F00 gives 7936.
            m_DebugExecPCAddress = Long.valueOf(pcString.substring(2), 16);
        }
        catch (XPathExpressionException ex)
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
        }
    }

    private void retrieveWRegAddress() throws PKException
    {
        if (m_DERef == null)
        {
            return;
        }

        String expression = String.format("/pk2:pk2doc/pk2:debugexec[@id='%s']/pk2:dewregadd", m_DERef);
        try
        {
            XPathExpression expr = xpath.compile(expression);
            Object result = expr.evaluate(m_doc, XPathConstants.NODESET);
            NodeList nodes = (NodeList) result;
            if (result == null || nodes.getLength() != 1)
            {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
            }
            String wregString = getAttribute(nodes.item(0), "address");
            if ((wregString == null) || (!wregString.startsWith("0x")))
            {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
            }
            // Parsed as an int. For example, 0x20 gives 32.
            m_WRegAddress = Integer.valueOf(wregString.substring(2), 16);
        }
        catch (XPathExpressionException ex)
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
        }
    }

    void retrieveFileMemRanges() throws PKException
    {
        // Returns before the clear below, so with no executive reference the list keeps whatever
        // it already held.
        if (m_DERef == null)
        {
            return;
        }

        // Clearing first stops a second init from appending to the ranges of an earlier part.
        m_FileMemRanges.clear();
        String expression = String.format("/pk2:pk2doc/pk2:debugexec[@id='%s']/pk2:dereservedrange", m_DERef);
        try
        {
            XPathExpression expr = xpath.compile(expression);
            Object result = expr.evaluate(m_doc, XPathConstants.NODESET);
            if (result == null)
            {
                // A null result is treated as an error. An empty list is not, and simply adds no
                // reserved ranges.
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
            }
            NodeList nodes = (NodeList) result;
            int start;
            int end;
            for (int i = 0; i < nodes.getLength(); i++)
            {
                Node node = nodes.item(i);
                String startString = getAttribute(node, "start");
                if ((startString == null) || (!startString.startsWith("0x")))
                {
                    throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
                }
                // Each value is parsed as a signed int. The mask with 0xFFFFFFFFL below turns it
                // into its unsigned 32-bit value as a long before the range is built.
                start = Integer.valueOf(startString.substring(2), 16);
                String endString = getAttribute(node, "end");
                if ((endString == null) || (!endString.startsWith("0x")))
                {
                    throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
                }
                end = Integer.valueOf(endString.substring(2), 16);
                // Each reserved range is built from the start and end values, in that order, and
                // tagged MRT_RESERVED.
                m_FileMemRanges.add(new MemRange(start & 0xFFFFFFFFL, end & 0xFFFFFFFFL, Enums.MemRangeType.MRT_RESERVED));
            }

            // Remap entries reuse start and end to hold the realadd and savedadd values. Like the
            // shadow entries below, they are tagged MRT_REMAP.
            expression = String.format("/pk2:pk2doc/pk2:debugexec[@id='%s']/pk2:deremap", m_DERef);
            expr = xpath.compile(expression);
            result = expr.evaluate(m_doc, XPathConstants.NODESET);
            if (result == null)
            {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
            }
            nodes = (NodeList) result;
            for (int i = 0; i < nodes.getLength(); i++)
            {
                String stringRealAddress = getAttribute(nodes.item(i), "realadd");
                if ((stringRealAddress == null) || (!stringRealAddress.startsWith("0x")))
                {
                    throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
                }
                start = Integer.valueOf(stringRealAddress.substring(2), 16);

                String stringSaveAddress = getAttribute(nodes.item(i), "savedadd");
                if ((stringSaveAddress == null) || (!stringSaveAddress.startsWith("0x")))
                {
                    throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
                }
                end = Integer.valueOf(stringSaveAddress.substring(2), 16);
                m_FileMemRanges.add(new MemRange(start & 0xFFFFFFFFL, end & 0xFFFFFFFFL, Enums.MemRangeType.MRT_REMAP));
            }

            expression = String.format("/pk2:pk2doc/pk2:debugexec[@id='%s']/pk2:deremapshdw", m_DERef);
            expr = xpath.compile(expression);
            result = expr.evaluate(m_doc, XPathConstants.NODESET);
            if (result == null)
            {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
            }
            nodes = (NodeList) result;
            for (int i = 0; i < nodes.getLength(); i++)
            {
                String stringRealAddress = getAttribute(nodes.item(i), "realadd");
                if ((stringRealAddress == null) || (!stringRealAddress.startsWith("0x")))
                {
                    throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
                }
                start = Integer.valueOf(stringRealAddress.substring(2), 16);

                String stringShadowddress = getAttribute(nodes.item(i), "shadowadd");
                if ((stringShadowddress == null) || (!stringShadowddress.startsWith("0x")))
                {
                    throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
                }
                end = Integer.valueOf(stringShadowddress.substring(2), 16);
                // Setting the shadow flag bits makes the int negative, and the mask restores the
                // unsigned value. For shadowadd 0x0F80 the value becomes 0xD0000F80, stored as
                // 3489664896.
                end |= ICDV2_SHDW_REG;
                m_FileMemRanges.add(new MemRange(start & 0xFFFFFFFFL, end & 0xFFFFFFFFL, Enums.MemRangeType.MRT_REMAP));
            }
        }
        catch (XPathExpressionException ex)
        {
            // The sort after this block runs only when every range was read without an exception.
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
        }
        // sort memory ranges by address
        Collections.sort(m_FileMemRanges, new memoryRangeComparator());
    }

    private void retrieveForceDevID() throws PKException
    {
        if (m_DERef == null)
        {
            return;
        }
        String expression = String.format("/pk2:pk2doc/pk2:debugexec[@id='%s']/pk2:forcedevid", m_DERef);
        try
        {
            XPathExpression expr = xpath.compile(expression);
            Object result = expr.evaluate(m_doc, XPathConstants.NODESET);
            NodeList nodes = (NodeList) result;
            // This element is optional. None, or more than one, leaves the value 0 instead of
            // failing; only a present but malformed deviceid attribute throws.
            if ((result == null) || (nodes.getLength() != 1))
            {
                m_ForceDeviceID = 0;
                return;
            }
            String forceString = getAttribute(nodes.item(0), "deviceid");
            if ((forceString == null) || (!forceString.startsWith("0x")))
            {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
            }
            // Hex parse. For example, 0x1234 gives 4660.
            m_ForceDeviceID = Integer.valueOf(forceString.substring(2), 16);
        }
        catch (XPathExpressionException ex)
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
        }
    }

    private void retrieveForceDEAddr() throws PKException
    {
        if (m_DERef == null)
        {
            return;
        }

        String expression = String.format("/pk2:pk2doc/pk2:debugexec[@id='%s']/pk2:forcedeaddr", m_DERef);
        try
        {
            XPathExpression expr = xpath.compile(expression);
            Object result = expr.evaluate(m_doc, XPathConstants.NODESET);

            NodeList nodes = (NodeList) result;
            // Uses the same optional rule as the forced device id. A missing or repeated
            // forcedeaddr element sets 0 and returns.
            if ((result == null) || (nodes.getLength() != 1))
            {
                m_ForceDEAddress = 0;
                return;
            }

            String deStartString = getAttribute(nodes.item(0), "destart");
            if ((deStartString == null) || (!deStartString.startsWith("0x")))
            {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
            }
            // Parsed as a long, so values beyond the int range fit.
            m_ForceDEAddress = Long.valueOf(deStartString.substring(2), 16);
        }
        catch (XPathExpressionException ex)
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
        }
    }

    private void retrieveICDOSCCALAddress() throws PKException
    {
        if (m_DERef == null)
        {
            return;
        }

        String expression = String.format("/pk2:pk2doc/pk2:debugexec[@id='%s']/pk2:icdosccaladdr", m_DERef);
        try
        {
            XPathExpression expr = xpath.compile(expression);
            Object result = expr.evaluate(m_doc, XPathConstants.NODESET);

            NodeList nodes = (NodeList) result;
            // A missing or repeated icdosccaladdr element gives 0, and the caladdress attribute is
            // read only when exactly one element matches.
            if ((result == null) || (nodes.getLength() != 1))
            {
                m_ICDOSCCALAddress = 0;
                return;
            }

            String calAddressString = getAttribute(nodes.item(0), "caladdress");
            if ((calAddressString == null) || (!calAddressString.startsWith("0x")))
            {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
            }
            m_ICDOSCCALAddress = Long.valueOf(calAddressString.substring(2), 16);
        }
        catch (XPathExpressionException ex)
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
        }
    }

    private void retrieveICDREGValue() throws PKException
    {
        // This query is keyed by m_deviceName under pk2:part. When nothing matches, the value
        // quietly falls back to 0.
        String expression = String.format("/pk2:pk2doc/pk2:part[@id='%s']/pk2:icdregvalue", m_deviceName);
        try
        {
            XPathExpression expr = xpath.compile(expression);
            Object result = expr.evaluate(m_doc, XPathConstants.NODESET);

            NodeList nodes = (NodeList) result;
            if ((result == null) || (nodes.getLength() != 1))
            {
                m_ICDREGValue = 0;
                return;
            }

            // devselect must be hex with a 0x prefix. For example, 0x1A gives 26.
            String devSelect = getAttribute(nodes.item(0), "devselect");
            if ((devSelect == null) || (!devSelect.startsWith("0x")))
            {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
            }
            m_ICDREGValue = Integer.valueOf(devSelect.substring(2), 16);
        }
        catch (XPathExpressionException ex)
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
        }
    }

    private void retrieveNumBPValue() throws PKException
    {
        // As in retrieveICDREGValue, the part is looked up by m_deviceName. When
        // there is no single match, the count becomes 0.
        String expression = String.format("/pk2:pk2doc/pk2:part[@id='%s']/pk2:numbreakpoints", m_deviceName);
        try
        {
            XPathExpression expr = xpath.compile(expression);
            Object result = expr.evaluate(m_doc, XPathConstants.NODESET);

            NodeList nodes = (NodeList) result;
            if ((result == null) || (nodes.getLength() != 1))
            {
                m_NumBreakPoints = 0;
                return;
            }

            // Unlike the hex fields, breakpoints is read in base 10. 3 gives 3, and a 0x prefix
            // makes Integer.valueOf throw NumberFormatException.
            String breakPointsString = getAttribute(nodes.item(0), "breakpoints");
            if (breakPointsString == null)
            {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
            }
            m_NumBreakPoints = Integer.valueOf(breakPointsString, 10);
        }
        catch (XPathExpressionException ex)
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
        }
    }

    private void retrieveICDDevIDValue() throws PKException
    {
        String expression = String.format("/pk2:pk2doc/pk2:part[@id='%s']/pk2:headerdevid", m_deviceName);
        try
        {
            XPathExpression expr = xpath.compile(expression);
            Object result = expr.evaluate(m_doc, XPathConstants.NODESET);

            NodeList nodes = (NodeList) result;
            // Without exactly one headerdevid element, the id is set to 0 and the method returns.
            if ((result == null) || (nodes.getLength() != 1))
            {
                m_ICDDeviceID = 0;
                return;
            }

            String altDeviceIdString = getAttribute(nodes.item(0), "altdeviceid");
            if ((altDeviceIdString == null) || (!altDeviceIdString.startsWith("0x")))
            {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
            }
            // altdeviceid is parsed as hex. For example, 0x0FE0 gives 4064.
            m_ICDDeviceID = Integer.valueOf(altDeviceIdString.substring(2), 16);
        }
        catch (XPathExpressionException ex)
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
        }
    }

    private void retrieveICDCfgAddrValue() throws PKException
    {
        String expression = String.format("/pk2:pk2doc/pk2:part[@id='%s']/pk2:headerconfig", m_deviceName);
        try
        {
            XPathExpression expr = xpath.compile(expression);
            Object result = expr.evaluate(m_doc, XPathConstants.NODESET);

            NodeList nodes = (NodeList) result;
            if ((result == null) || (nodes.getLength() != 1))
            {
                m_ICDCfgAddr = 0;
                return;
            }
            // configaddr must carry the lowercase 0x prefix and is parsed as a long.
            String configAddrString = getAttribute(nodes.item(0), "configaddr");
            if ((configAddrString == null) || (!configAddrString.startsWith("0x")))
            {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
            }
            m_ICDCfgAddr = Long.valueOf(configAddrString.substring(2), 16);
        }
        catch (XPathExpressionException ex)
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
        }
    }

    private void retrieveUseVPPReset() throws PKException
    {
        // Keyed by m_DERef like the executive queries above, but it runs even when m_DERef is
        // null. String.format then places the text null in the id test.
        String expression = String.format("/pk2:pk2doc/pk2:debugexec[@id='%s']/pk2:usevppreset", m_DERef);
        try
        {
            XPathExpression expr = xpath.compile(expression);
            Object result = expr.evaluate(m_doc, XPathConstants.NODESET);

            NodeList nodes = (NodeList) result;
            if ((result == null) || (nodes.getLength() != 1))
            {
                m_UseVppReset = 0;
                return;
            }
            String vppResetString = getAttribute(nodes.item(0), "vppreset");
            if (vppResetString == null)
            {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
            }
            // The inner catch turns a non-decimal vppreset into a PKException instead of letting
            // NumberFormatException escape. For example, 1 gives 1.
            try
            {
                m_UseVppReset = Integer.valueOf(vppResetString, 10);
            }
            catch (NumberFormatException ex)
            {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
            }
        }
        catch (XPathExpressionException ex)
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
        }
    }

    private void retrievePUTDisRevValue() throws PKException
    {
        String expression = String.format("/pk2:pk2doc/pk2:part[@id='%s']/pk2:putdisable", m_deviceName);
        try
        {
            XPathExpression expr = xpath.compile(expression);
            Object result = expr.evaluate(m_doc, XPathConstants.NODESET);

            NodeList nodes = (NodeList) result;
            if ((result == null) || (nodes.getLength() != 1))
            {
                m_PUTDisableRev = 0;
                return;
            }
            // revlessthan is read in base 10, the same as the breakpoint count. A missing or
            // repeated putdisable element gives 0.
            String revLessThanString = getAttribute(nodes.item(0), "revlessthan");
            if (revLessThanString == null)
            {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
            }
            m_PUTDisableRev = Integer.valueOf(revLessThanString, 10);
        }
        catch (XPathExpressionException ex)
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, expression);
        }
    }

    /**
     * Device name after normalisation. Every part query is keyed by it.
     */
    private String m_deviceName = null;
    /**
     * Parsed tree kept so that all retrieve methods query the same document. deInit clears it.
     */
    private Document m_doc = null;

    public void init(String deviceName) throws PKException
    {
        try
        {
            m_deviceName = deviceName;
            // The prefix test is case-sensitive. DSPIC33FJ128 becomes dsPIC33FJ128, while a name
            // that already starts with dsPIC is left as it is.
            if (m_deviceName.startsWith("DSPIC"))
            {
                m_deviceName = "dsPIC" + m_deviceName.substring(5); // normalize the DSPIC prefix
            }
            // The document is found by jar name and file name through the locator, and the stream
            // it returns is passed straight to the parser.
            MPLABDocumentLocator locator = new MPLABDocumentLocator();
            locator.setJar("PICKIT2.jar");
            locator.setFileName("pk2.xml");
            InputStream is = locator.locateDoc();

            // instantiate the DOM parser
            DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is required because every query uses the pk2 prefix. Without it,
            // the prefixed steps would match no element.
            domFactory.setNamespaceAware(true);
            // do not resolve external entities
            domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = domFactory.newDocumentBuilder();
            // parse the xml document into a DOM tree
            m_doc = builder.parse(is);
            // The XPath object and m_doc are replaced on every init, so each call re-reads the
            // resource for the new device.
            xpath = XPathFactory.newInstance().newXPath();
            // Set the Namespace Mapping
            PK2NameSpaceContext namespace = new PK2NameSpaceContext();
            xpath.setNamespaceContext(namespace);

            // Get the data from the part
            validatePartNode();
            // Order matters here. retrieveDERef must run before the executive methods, because
            // they build their queries from m_DERef. The first exception stops the chain, leaving
            // later fields with their values from the previous init.
            retrieveDERef();
            retrieveCommonContType();
            retrieveProgContType();
            retrieveDbgContType();
            retrieveMemObjTypes();
            retrieveDEFileName();
            retrieveDebugExecSize();
            retrieveDebugExecMemType();
            retrieveDebugExecPCAddress();
            retrieveWRegAddress();
            retrieveFileMemRanges();
            retrieveForceDevID();
            retrieveForceDEAddr();
            retrieveICDOSCCALAddress();
            // From here the queries go back to the part element, except retrieveUseVPPReset, which
            // uses the executive reference.
            retrieveICDREGValue();
            retrieveNumBPValue();
            retrieveICDDevIDValue();
            retrieveICDCfgAddrValue();
            retrieveUseVPPReset();
            retrievePUTDisRevValue();
        }
        catch (SAXException ex)
        {
            // Parser, I/O and configuration failures are each reported as a failed initialisation
            // naming the resource, with the underlying message attached.
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0034_FAILED_INITIALIZATION, "pk2.xml", ex.getMessage());
        }
        catch (IOException ex)
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0034_FAILED_INITIALIZATION, "pk2.xml", ex.getMessage());
        }
        catch (ParserConfigurationException ex)
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0034_FAILED_INITIALIZATION, "pk2.xml", ex.getMessage());
        }
    } // init

    public void deInit()
    {
        // Empties the range list and drops the parsed tree. The device name, the XPath object and
        // the scalar values remain, and the getters keep returning them until the next init.
        m_FileMemRanges.clear();
        for (Enums.MemObjType mot : m_MemObjType)
        {
            mot = null;
        }
        m_doc = null;
    } // deInit

    static final byte DEF_COMMAND_TABLE_VALUE = -1;
    /**
     * retrieveDbgContType and retrieveProgContType store these defaults when the XPath result is
     * null. When the match count is not one, they store them and then throw.
     */
    static final Enums.DbgContType DEF_DBG_CONT_TYPE = Enums.DbgContType.DCT_BASIC;
    static final FWScript.MemType DEF_DEBUG_EXEC_MEM_TYPE = FWScript.MemType.MT_PROGRAM;
    static final long DEF_DEBUG_EXEC_PC_ADDR = 0;
    static final int DEF_DEBUG_EXEC_SIZE = 512;
    /**
     * Value that resetMemObjTypes writes into every slot up to MT_LAST, and that the constructor
     * and retrieveMemObjTypes therefore start from.
     */
    static final Enums.MemObjType DEF_MEM_OBJ_TYPE = Enums.MemObjType.MOT_STANDARD;
    static final Enums.ProgContType DEF_PROG_CONT_TYPE = Enums.ProgContType.PCT_BASIC;
    static final long DEF_WREG_ADDR = -1;
    static final int DEF_FORCE_DEVID = 0;
    static final long DEF_FORCE_DE_ADDR = 0;
    static final long DEF_ICD_OSCCAL_ADDR = 0;
    static final int DEF_ICDREG_VALUE = 0;
    static final int DEF_NUMBP_VALUE = 0;
    static final int DEF_ICDDEVID_VALUE = 0;
    static final long DEF_ICDCFGADDR_VALUE = 0;
    static final int DEF_VPPRESET_VALUE = 0;
    static final int DEF_PUTDISREV_VALUE = 0;
    // flag marking a shadow register address in a remap range
    public static final int ICDV2_SHDW_REG = 0xD0000000;
}
