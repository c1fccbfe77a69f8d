/*
 * Holds one configured stream: its type code, a compiler-support flag and the options for each
 * resource it may use. Callers fill it through setStreamType, setCompilerSupport and setResource
 * using text descriptions, which StreamingDataObject lookups turn into integer codes. Each
 * accepted resource's parsed options are stored as an SdmResource keyed by resource code. The
 * getters then look those options up by code and return sentinel values for any resource never
 * added.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

class SdmStream
{
   /**
    * Starts at -3 until setStreamType runs; after a failed lookup it holds the lookup's negative
    * code instead.
    */
   public int                  cStreamType = -3;                   // stream type
   public boolean              cCompilerSupportRequired = false;   // true is required
   /**
    * setResource adds to this list and to cResourceInfo together, each code once, in call order.
    */
   public ArrayList<Integer>   cResources = new ArrayList<>();  // List of 
   // resources for this stream
   public Map<Integer, SdmResource> cResourceInfo = new HashMap<>();

   public SdmStream()
   {
   }

   /**
    * The lookup result is stored even when negative; the return is 0 on success, otherwise that
    * negative code.
    */
   public int setStreamType(String streamType)
   {
      cStreamType = StreamingDataObject.GetStreamTypeFromDescription(streamType);
      return (cStreamType >= 0) ? 0 : cStreamType;
   }

   /**
    * support must be non-null because equals is called on it directly; the return is always 0.
    */
   public int setCompilerSupport(String support)
   {
      cCompilerSupportRequired = support.equals("required")? true:support.equals("notavailable");
      return 0;
   }

   /**
    * A resource code already present is skipped but still returns 0, so the first call's options
    * win; an unknown description changes nothing and returns its negative code.
    */
   public int setResource(String resource, String connection, String decode, String max,
           int numOfBPs, String def, String symbol, String reverse, String interleave, 
           String collection, String stallonfull, String request)
   {
      int res = StreamingDataObject.GetResourceFromDescription(resource);
      if (res >= 0 && !cResources.contains(res))
      {
         cResources.add(res);
         // process the resource options
         int cn = (connection == null || connection.equals("na") ||
                   connection.length() <= 0)? 
                         -12: 
                         Integer.parseInt(connection);
         int ds = StreamingDataObject.GetDecodeFromDescription(decode);
         // Without an explicit max, decode scheme 0 takes the breakpoint count: max "na", ds 0,
         // numOfBPs 4 gives 4, while ds 1 gives 0.
         int mx = (max == null || max.equals("na") || max.length() <= 0)?
                 ((ds == 0) ? numOfBPs : 0) : Integer.parseInt(max);
         // These flags are true only for the exact lowercase text, "true" here and "yes" below;
         // "TRUE" or "no" give false.
         boolean df = (def == null || def.length() <= 0)?
                        false: def.equals("true");
         String sy = (symbol == null || symbol.length() <= 0)? null : symbol;
         boolean rd = (reverse == null || reverse.length() <= 0)?
                 false : reverse.equals("yes");
         boolean il = (interleave == null || interleave.length() <= 0)?
                 false : interleave.equals("yes");
         int cs = StreamingDataObject.GetCollectionFromDescription(collection);
         boolean sof = (stallonfull == null || stallonfull.length() <= 0)?
                 false : stallonfull.equals("yes");
         int rq = StreamingDataObject.GetRequestSourceFromDescription(request);
         SdmResource ri = new SdmResource(res, cn, ds, mx, df, sy, rd, il, cs,
                 sof, rq);
         cResourceInfo.put(res, ri);
      }

      return (res >= 0) ? 0 : res;
   }

   // getters with error checking
   public int getStreamType()
   {
      return cStreamType;
   }

   /**
    * For a resource never passed to setResource, request, connection, decode and collection
    * lookups return -12, getMax returns 0 and the symbol is null.
    */
   public int getRequest(int resource)
   {
      if (cResourceInfo.containsKey(resource))
      {
         return cResourceInfo.get(resource).getRequest();
      }
      return -12;
   }
   public int getConnection(int resource)
   {
      if (cResourceInfo.containsKey(resource))
      {
         return cResourceInfo.get(resource).getConnection();
      }
      return -12;
   }
   
   public int getMax(int resource)
   {
      if (cResourceInfo.containsKey(resource))
      {
         return cResourceInfo.get(resource).getMax();
      }
      return 0;
   }

   public boolean isCompilerSupportRequired()
   {
      return cCompilerSupportRequired;
   }

   /**
    * Returns a copy, so callers can change it without altering this stream.
    */
   public ArrayList<Integer> getResourceList()
   {
      return new ArrayList<>(cResources);
   }

   public String getResourceSymbol(int resource)
   {
      if (cResourceInfo.containsKey(resource))
      {
         return cResourceInfo.get(resource).getSymbolName();
      }
      return null;
   }
   public int getResourceDecodeScheme(int resource)
   {
      if (cResourceInfo.containsKey(resource))
      {
         return cResourceInfo.get(resource).getDecodeScheme();
      }
      return -12;
   }

   public int getResourceCollectionScheme(int resource)
   {
      if (cResourceInfo.containsKey(resource))
      {
         return cResourceInfo.get(resource).getCollectionScheme();
      }
      return -12;
   }

   /**
    * Iterates HashMap values, so "first" is whichever entry the map yields first, not the first
    * one added. Returns the first entry flagged default; with none, that first entry if takeFirst
    * is true, otherwise -5, and an empty map gives -5.
    */
   public int getDefaultResource(boolean takeFirst)
   {
      int result = -5;
      int firstResource = -5;
      Collection<SdmResource> sRes = cResourceInfo.values();
      for (SdmResource sr:sRes)
      {
         if (takeFirst == true &&
             firstResource == -5)
         {
            firstResource = sr.cResource;
         }
         if (sr.isDefault()== true)
         {
            // a default was found
            result = sr.cResource;
            break;
         }
      }
      
      // a default was not found take first it that option was selected
      if (takeFirst == true &&
          result == -5)
      {
         result = firstResource;
      }
      return result;
   }
}
