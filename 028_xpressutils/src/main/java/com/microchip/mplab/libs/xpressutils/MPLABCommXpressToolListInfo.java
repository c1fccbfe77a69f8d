/*
 * Public-field record for one tool in a list. It ties the tool to the sub-provider that owns it
 * and to its list id and index there, and carries descriptive strings and state. The provider uses
 * cRemoteServiceProvider, cListId and cToolIndex for friendly names, and cListId with cIndex to
 * match ShuttleValues.
 */
package com.microchip.mplab.libs.xpressutils;

import com.microchip.mplab.comm.MPLABCommServiceProviderInterface;

public class MPLABCommXpressToolListInfo
{

   /**
    * Compared against cV2 in convertLocalToProvider.
    */
   public int cIndex;
   public MPLABCommServiceProviderInterface cCommServiceProvider;
   public MPLABCommXpressRemoteServiceProvider cRemoteServiceProvider;
   public int cListId;
   public int cToolIndex;
   public int cLastUid;
   public String cDescription;
   public String cFullDescription;
   public String cFullDescription2;
   public String cFullDescription3;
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
   public int cFamilyStatus;
   public int cInterfaceNumber;
   public int cVid;

}
