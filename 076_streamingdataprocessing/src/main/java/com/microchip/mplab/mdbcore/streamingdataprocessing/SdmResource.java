/*
 * Holds the parsed settings of one stream resource. The constructor takes all twelve values
 * already turned into ints, booleans, a symbol string and a width list, and the getters hand them
 * back. SdmStream.setResource builds one of these for each resource id and later looks it up by
 * that id. The fields are public, so code can also read them directly, as
 * SdmStream.getDefaultResource does with cResource.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

// First, define a class to collect all of the resource properties.
class SdmResource
{
    public int      cResource;
    public int      cConnection;
    public int      cDecodeScheme;
    public int      cMax;
    public boolean  cDefault;
    public String   cSymbolName;
    public boolean  cReverseData;
    public boolean  cInterleave;
    public int      cCollectionScheme;
    public boolean  cStallOnFull;
    public int      cRequest;
    public String[] cSupportedWidths; // DataWidth

    /**
     * Takes values already decoded by SdmStream.setResource and checks none of them, so
     * placeholders such as -12 or 0 pass through unchanged.
     */
    public SdmResource(int resource, int connection, int dscheme, int max, boolean def, String sname,
            boolean rdata, boolean inter, int cscheme, boolean sonf, int request, String[] widths)
    {
        cResource = resource;
        cConnection = connection;
        cDecodeScheme = dscheme;
        cMax = max;
        cDefault = def;
        // A null symbol name stays null, and getSymbolName then returns null for it.
        if (sname != null)
        {
            cSymbolName = sname.substring(0);
        }
        else
        {
            cSymbolName = null;
        }
        cReverseData = rdata;
        cInterleave = inter;
        cCollectionScheme = cscheme;
        cStallOnFull = sonf;
        cRequest = request;
        // The array reference is stored as passed in, while getSupportedWidths hands out a clone.
        cSupportedWidths = widths;
    }

    public int getResource()
    {
        return (cResource);
    }

    public int getConnection()
    {
        return (cConnection);
    }

    public int getDecodeScheme()
    {
        return (cDecodeScheme);
    }

    public int getMax()
    {
        return (cMax);
    }

    public boolean isDefault()
    {
        return (cDefault);
    }

    public String getSymbolName()
    {
        if (cSymbolName == null)
        {
            return (null);
        }
        return (cSymbolName.substring(0));
    }

    public boolean getReverseData()
    {
        return (cReverseData);
    }

    public boolean getInterleave()
    {
        return (cInterleave);
    }

    public int getCollectionScheme()
    {
        return (cCollectionScheme);
    }

    public boolean getStallOnFull()
    {
        return (cStallOnFull);
    }

    public int getRequest()
    {
        return (cRequest);
    }

    public String[] getSupportedWidths()
    {
        if (cSupportedWidths == null)
        {
            return (null);
        }
        // The clone gives the caller its own array, so changing its slots does not alter this
        // resource's list; the strings inside are shared.
        return cSupportedWidths.clone();
    }
}
; // SdmResource class.
