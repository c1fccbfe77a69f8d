/*
 * Public-field record describing a remote tool with its provider, list position, descriptions,
 * identifiers and state. It holds a subset of the fields in MPLABCommXpressToolListInfo, lacking
 * the remote-provider link, the third full description, and family, interface and vendor-id
 * fields.
 */
package com.microchip.mplab.libs.xpressutils;

import com.microchip.mplab.comm.MPLABCommServiceProviderInterface;

class xRemoteToolInfoObject
{

   public int cIndex;
   public MPLABCommServiceProviderInterface cCommServiceProvider;
   public int cListId;
   public int cToolIndex;
   public int cLastUid;
   public String cDescription;
   public String cFullDescription;
   public String cFullDescription2;
   public String cSerialNumber;
   public String cFriendlyName;
   public int cSystemMajorId;
   public int cSystemMinorId;
   public String cPhysDevPath;
   public String cPidSn;
   public String cMajMin;
   public MPLABCommXpressRemoteTool cTool;
   public boolean cChanged;
   public int cState;
}
