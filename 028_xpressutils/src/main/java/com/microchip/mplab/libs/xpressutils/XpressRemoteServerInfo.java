/*
 * Holds the single sub-provider, its local list handle and the tool map it last returned.
 */
package com.microchip.mplab.libs.xpressutils;

import java.util.HashMap;
import java.util.Map;

class XpressRemoteServerInfo
    {
      public MPLABCommXpressRemoteServiceProvider cServiceProvider;
     public int cLocalListHandle;
     public Map<Integer, MPLABCommXpressToolListInfo> cLocalToolList;

      public XpressRemoteServerInfo()
      {
         cServiceProvider = null;
         // -1 means no list yet; incorporateNewEntry treats any negative handle as failure.
         cLocalListHandle = -1;
         cLocalToolList = new HashMap<>();
      }
   }
