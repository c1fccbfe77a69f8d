/*
 * Gathers the settings for one stream type as text attributes arrive, then answers lookups by
 * resource id. setStreamType and setResource turn description strings into codes through
 * StreamingDataObject helpers. Each accepted resource id is appended once to cResources, and its
 * parsed SdmResource is stored in cResourceInfo under the same id. The per-resource getters read
 * from that map and fall back to -12, 0 for getMax or null for the symbol when an id was never
 * registered. setResource decodes the scheme before max because scheme 0 supplies the default max.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

// Then, define a class to collect all of the resources for a stream.
class SdmStream
{
    /**
     * Stays -3 until setStreamType runs, and then holds whatever code the lookup returned,
     * negative ones included.
     */
    public int                       cStreamType = -3;
    public boolean                   cCompilerSupportRequired = false;
    /**
     * Keeps ids in the order they were first registered, with no duplicates, because setResource
     * checks contains before adding.
     */
    public ArrayList<Integer>        cResources = new ArrayList<Integer>();
    public Map<Integer, SdmResource> cResourceInfo = new HashMap<Integer, SdmResource>();

    public SdmStream()
    {
    }

    public int setStreamType(String description)
    {
        cStreamType = StreamingDataObject.GetStreamTypeFromDescription(description);
        // A negative lookup code is returned as the error, and any valid type yields 0.
        return ((cStreamType >= 0) ? 0 : cStreamType);
    }

    public int setCompilerSupport(String value)
    {
        // Either 'required' or 'notavailable' sets the flag, and any other string clears it. value
        // must not be null, because equals is called on it.
        cCompilerSupportRequired = (value.equals("required") ? true : value.equals("notavailable"));
        return (0);
    }

    public int setResource(String name, String connection, String dscheme, String max, int numOfBPs,
            String def, String sname, String rdata, String inter, String cscheme, String sonf,
            String request, String widths)
    {
        int      res = StreamingDataObject.GetResourceFromDescription(name);
        int      cn;
        int      ds;
        int      mx;
        boolean  df;
        String   sy;
        boolean  rd;
        boolean  il;
        int      cs;
        boolean  sof;
        int      rq;
        String[] sw;
        SdmResource ri;

        // A second call for an id that is already registered changes nothing, yet still returns 0
        // below, so the first settings win.
        if ((res >= 0) && !cResources.contains(res))
        {
            cResources.add(res);

            // Null, empty or 'na' give -12. Any other text must parse as a decimal int, or
            // parseInt throws NumberFormatException.
            if ((connection != null) && !connection.equals("na") && (connection.length() > 0))
            {
                cn = Integer.parseInt(connection);
            }
            else
            {
                cn = -12;
            }

            // Decoded before max because the max fallback below depends on it; for example, max
            // 'na' with scheme 0 and numOfBPs 6 gives 6.
            ds = StreamingDataObject.GetDecodeFromDescription(dscheme);

            if ((max != null) && !max.equals("na") && (max.length() > 0))
            {
                mx = Integer.parseInt(max);
            }
            else
            {
                // Decode scheme 0 defaults to the number of breakpoints.
                mx = ((ds == 0) ? numOfBPs : 0);
            }

            // Each flag is true only for the exact lower-case word, 'true' for def and 'yes' for
            // the rest. Null, empty, 'Yes' or any other text gives false.
            df = ((def != null) && (def.length() > 0) ? def.equals("true") : false);
            sy = ((sname != null) && (sname.length() > 0) ? sname : null);
            rd = ((rdata != null) && (rdata.length() > 0) ? rdata.equals("yes") : false);
            il = ((inter != null) && (inter.length() > 0) ? inter.equals("yes") : false);
            cs = StreamingDataObject.GetCollectionFromDescription(cscheme);
            sof = ((sonf != null) && (sonf.length() > 0) ? sonf.equals("yes") : false);
            rq = StreamingDataObject.GetRequestSourceFromDescription(request);
            // Splits on commas only, so '8,16,n<=32' gives three entries. Any spaces stay in the
            // entries, and an empty string gives null instead of an array.
            sw = (((widths != null) && (widths.length() > 0)) ? widths.split(",") : null);

            ri = new SdmResource(res, cn, ds, mx, df, sy, rd, il, cs, sof, rq, sw);
            cResourceInfo.put(res, ri);
        }
        // Returns 0 for any non-negative id, even a duplicate. A negative id is returned as the
        // error, and nothing is stored for it.
        return ((res >= 0) ? 0 : res);
    }

    public int getStreamType()
    {
        return (cStreamType);
    }

    public int getRequest(int resource)
    {
        // -12 marks an id with no stored SdmResource. The other int getters use the same code,
        // except getMax.
        if (cResourceInfo.containsKey(resource))
        {
            return (cResourceInfo.get(resource).getRequest());
        }
        return (-12);
    }

    public int getConnection(int resource)
    {
        if (cResourceInfo.containsKey(resource))
        {
            return (cResourceInfo.get(resource).getConnection());
        }
        return (-12);
    }

    public int getMax(int resource)
    {
        if (cResourceInfo.containsKey(resource))
        {
            return (cResourceInfo.get(resource).getMax());
        }
        // An unregistered id reports 0 here rather than -12.
        return (0);
    }

    public boolean isCompilerSupportRequired()
    {
        return (cCompilerSupportRequired);
    }

    public ArrayList<Integer> getResourceList()
    {
        // Returns a copy, so callers cannot add or remove ids in this stream's list.
        ArrayList<Integer> a = new ArrayList<Integer>(cResources);
        return (a);
    }

    public String getResourceSymbol(int resource)
    {
        if (cResourceInfo.containsKey(resource))
        {
            return (cResourceInfo.get(resource).getSymbolName());
        }
        return (null);
    }

    public int getResourceDecodeScheme(int resource)
    {
        if (cResourceInfo.containsKey(resource))
        {
            return (cResourceInfo.get(resource).getDecodeScheme());
        }
        return (-12);
    }

    public int getResourceCollectionScheme(int resource)
    {
        if (cResourceInfo.containsKey(resource))
        {
            return (cResourceInfo.get(resource).getCollectionScheme());
        }
        return (-12);
    }

    /**
     * Returns the id of the resource whose default flag is set, scanning cResourceInfo in HashMap
     * order, which need not match registration order. With takeFirst set and no flagged resource,
     * the first id met in that scan is used. The result is -5 when nothing qualifies, which is
     * always the case for an empty stream.
     */
    public int getDefaultResource(boolean takeFirst)
    {
        int                 result = -5;
        int                 firstResource = -5;
        Collection<SdmResource> sRes = cResourceInfo.values();

        for (SdmResource sr : sRes)
        {
            // Only the first value seen is recorded, because stored ids are never negative and so
            // never equal -5.
            if (takeFirst && (firstResource == -5))
            {
                firstResource = sr.cResource;
            }
            if (sr.isDefault())
            {
                result = sr.cResource;
                break;
            }
        }
        if (takeFirst && (result == -5))
        {
            result = firstResource;
        }

        return (result);
    }

    /**
     * Returns 0 when some entry of the resource's width list allows bits, and -12 otherwise,
     * including for an unregistered id or a null list. An entry matches as a plain number equal to
     * bits, or as 'n<=K' in any case with bits at most K. Example with list '8,16,n<=32' and bits
     * 24: '8' and '16' parse but differ, 'n<=32' fails the plain parse, K becomes 32, and 24<=32
     * gives 0. With bits 40 the result is -12.
     */
    public int isDataWidthSupported(int resource, int bits)
    {
        int i;
        String sa[], n, v;

        if (cResourceInfo.containsKey(resource))
        {
            sa = cResourceInfo.get(resource).getSupportedWidths();
            if (sa == null)
            {
                return (-12);
            }
            for (String width : sa)
            {
                v = width;
                try
                {
                    // A non-numeric entry throws here and falls through to the 'n<=' test.
                    i = Integer.parseInt(v);
                    if (i == bits)
                    {
                        return (0);
                    }
                }
                catch (Exception e)
                {
                    // Ignore the exception
                }
                n = v.toLowerCase();
                if (n.startsWith("n<="))
                {
                    n = n.substring(3);
                    try
                    {
                        i = Integer.parseInt(n);
                        if (bits > i)
                        {
                            // A bound below bits does not end the search, because a later entry
                            // can still match.
                            continue;
                        }
                        return (0);
                    }
                    catch (Exception e)
                    {
                        // Ignore the exception
                    }
                }
            }
        }
        return (-12); // Default to not supported
    }
}
; // SdmStream class.
