package com.microchip.mplab.mdbcore.FreezeMediator;

import com.microchip.crownking.edc.FreezeBit;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.libs.Utils.XMLHelpers;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.EmulationCapabilities;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.memory.memorytypes.EmulationMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.openide.util.lookup.ServiceProvider;

/**
 *
 * Implementation of both FreezeMediatorInterface and ICD Specific Mediator to
 * manage access to freeze bits
 *
 */
@ServiceProvider(service = FreezeMediatorInterface.class)
public class FreezeMediator implements Party, FreezeMediatorInterface {

    /**
     * Method to grant access to the Assembly which owns this party
     *
     * @param assembly the assembly which owns this party
     *
     */
    @Override
    public void Engage(Assembly assembly) {
        if (assembly != null) {
            FrzAssembly = assembly;
            // CPM may be null when the assembly has no ControlPointMediator; Init then skips the
            // emulation support-level override.
            CPM = FrzAssembly.getLookup().lookup(ControlPointMediator.class);
            Init(FrzAssembly.GetDeviceName());
        }
    }

    /**
     * Initialize the lookup table based on parsing the information from the
     * supplied EDC file
     *
     * @param DevName - name of target processor
     */
    protected void Init(String DevName) {

        // Clearing here lets a repeated Engage rebuild the list without duplicate entries.
        if (Freezes != null) {
            Freezes.clear();
        }
        try {
            xPIC pic = FrzAssembly.GetDevice();
            // SetVal and Pos are declared outside the loop, so an SFR whose FreezeBit has no
            // freezeval or pos attribute reuses the previous bit's value.
            long SetVal = 0;
            long Pos = 0;
            // Stays true unless the device's /PIC node carries edc:hasfreeze="false".
            boolean CanFreeze = true;
            if (pic != null) {
                // get xml data about who we are and where we sit

                GetXMLData();

                // load up the description bundle
                FrzBundle = ResourceBundle.getBundle("com/microchip/mplab/mdbcore/FreezeMediator/Bundle");

                Map<Long, Node> SFRMap = pic.getAddrOntoSFR();
                Iterator it = SFRMap.entrySet().iterator();
                XMLHelpers XMLH = new XMLHelpers();
                Node node;
                String Temp;

                /* Determine if freeze is disabled
                 * Note: Setting this false disables the ability to freeze peripherals, not
                 * entering halt mode, so the ability to continue running based on
                 * coming out of a break, stepping, etc isn't affected
                 */
                node = pic.walk(pic.getDoc(), "/PIC");
                String HasFreeze = XMLH.GetNodeAttributeText(node, "edc:hasfreeze");
                if (HasFreeze != null && HasFreeze.equals("false")) {
                    CanFreeze = false;
                }

                // pick up freeze bits that the EDC has been able to detect
                while (it.hasNext()) {
                    Map.Entry pairs = (Map.Entry) it.next();
                    node = (Node) pairs.getValue();
                    if (node != null && node instanceof Node) {
                        if ((node = XMLH.GetChildNode(node, "edc:FreezeBit")) != null) {
                            long Addr = (Long) pairs.getKey();
                            String Desc = XMLH.GetNodeAttributeText(node, "edc:name");
                            if ((Temp = XMLH.GetNodeAttributeText(node, "edc:freezeval")) != null) {
                                SetVal = Long.parseLong(Temp);
                            }
                            if ((Temp = XMLH.GetNodeAttributeText(node, "edc:pos")) != null) {
                                if (Temp.startsWith("0x")) {
                                    Pos = Long.parseLong(Temp.substring(2), 16);
                                } else {
                                    Pos = Long.parseLong(Temp);
                                }
                            }
                            // This is an int shift, so Pos 31 yields a negative value that
                            // sign-extends to long, and Pos 32 or more wraps around. Pos 3 gives a
                            // Mask of 0x8.
                            long Mask = 1 << Pos;
                            // Any nonzero freezeval is normalised to the single mask bit, so
                            // SetVal always stays inside Mask.
                            if (SetVal != 0) {
                                SetVal = Mask;
                            } else {
                                SetVal = 0;
                            }
                            Class Mem;
                            // On PIC32 devices freeze SFRs live in peripheral memory. Other
                            // families use file registers, and the MemType filters in
                            // GetFreezeList depend on this.
                            if (pic.getFamily() == FamilyDefinitions.Family.PIC32) {
                                Mem = PeripheralMemory.class;
                            } else {
                                Mem = FileRegisters.class;
                            }
                            FreezeData Data = new FreezeData(Addr, Mask, Mem, Desc, SetVal);
                            // Default info string is a big long description about freeze in general
                            Data.SetInfoString(FrzBundle.getString("FREEZE_DESC"));
                            Freezes.add(Data);
                        }
                    }
                }
                FreezeData Data;
                // pick up the freeze all others if we have any data for it
                if ((Data = GetFreezeAllOthers(CanFreeze)) != null) {
                    // A NeverFreeze level already set for a midrange device without freeze support
                    // is not overridden by the tool's capabilities.
                    if (CPM != null && Data.GetSupportLevel() != SupportLevel.NeverFreeze) {
                        EmulationCapabilities.FreezeSupportLevel SL = CPM.getEmulationCapabilities().getFreezeSupportLevel();
                        switch (SL) {
                            case FULL:
                                Data.SetSupportLevel(FreezeMediatorInterface.SupportLevel.Full);
                                break;
                            case ALWAYS_FREEZE:
                                Data.SetSupportLevel(FreezeMediatorInterface.SupportLevel.AlwaysFreeze);
                                // Re-applies the state so Value matches the forced lock.
                                Data.SetIsFrozen(true);
                                break;
                            case NEVER_FREEZE:
                                Data.SetSupportLevel(FreezeMediatorInterface.SupportLevel.NeverFreeze);
                                Data.SetIsFrozen(false);
                                break;
                        }
                    }
                    Data.SetInfoString(FrzBundle.getString("FREEZE_DESC_OTHERS"));
                    Freezes.add(Data);
                }
            }
        } catch (ParserConfigurationException p) {
            MPLABLogger.mplog.fine("FreezeMediator.Init Failed (ParserConfigurationException Exception)");
        } catch (Exception Ex) {
            MPLABLogger.mplog.fine("FreezeMediator.Init Failed (Exception Exception)");
        }
    }

    /**
     * Get the data from the MPHeader.xml file about freeze register addresses
     */
    protected void GetXMLData() {
        String HeaderName = FrzAssembly.GetHeaderName();
        if (HeaderName != null && !HeaderName.isEmpty()) {
            try {
                String Expr = String.format("MPLAB_Header_Database/ICD/Header[@name='%s']", HeaderName);
                XMLHelpers XMLH = new XMLHelpers();
                MPLABDocumentLocator mdl = new MPLABDocumentLocator();
                mdl.setFileName("MPHeader.xml");
                mdl.setJar("mplabinfo.jar");
                mdl.setJarPath("content/mplab");
                InputStream temp = mdl.locateDoc();
                Document Doc = XMLH.OpenXMLFileAndReturnDoc(temp, null);
                Node node = XMLH.GetNode(Expr, Doc);
                String TempStr;
                if ((TempStr = XMLH.GetNodeAttributeText(node, "freezealladdr")) != null) {
                    // Assumes a two-character prefix such as "0x" before the hex digits.
                    HeaderFrzAllOtherAddr = Integer.parseInt(TempStr.substring(2), 16);
                }
                if ((TempStr = XMLH.GetNodeAttributeText(node, "freezeallmask")) != null) {
                    HeaderFrzAllOtherMask = Integer.parseInt(TempStr.substring(2), 16);
                }
            } catch (Exception Ex) {
                // Integer.MAX_VALUE is the "not supplied" marker for both fields, so a parse
                // failure disables the header-based freeze-all bit.
                HeaderFrzAllOtherAddr = Integer.MAX_VALUE;
                HeaderFrzAllOtherMask = Integer.MAX_VALUE;
            }
        }
    }

    /**
     * Method to tell the party to disconnect from assembly when the mediator is
     * disengaged.
     */
    @Override
    public void Dismiss() {
        if (Freezes != null) {
            Freezes.clear();
        }
    }

    @Override
    public synchronized ArrayList<FreezeData> GetFreezeList() {
        return GetFreezes(null);
    }

    @Override
    public synchronized ArrayList<FreezeData> GetFreezeList(Class MemType) {
        return GetFreezes(MemType);
    }

    protected ArrayList<FreezeData> GetFreezes(Class MemType) {
        // Returns null, not an empty list, when no freeze bits exist.
        ArrayList<FreezeData> RetList = null;
        Properties Props;
        // grab the tool properties
        if (FrzAssembly != null && (Props = FrzAssembly.GetToolProperties()) != null) {
            // Tool properties are reapplied to the stored list on every read, so the returned
            // copies reflect the current options.
            HandleOptions(Props);
        }
        if (Freezes != null && Freezes.size() > 0) {
            RetList = new ArrayList<FreezeData>(Freezes.size());
            for (FreezeData F : Freezes) {
                if (MemType == null || F.MemType == MemType) {
                    // make a copy so modifying values doesn't mess with good stuff
                    FreezeData FD = new FreezeData(F.Address, F.Mask, F.MemType, F.Description.substring(0), F.SetVal);
                    FD.SetIsFrozen(F.GetIsFrozen());
                    // clear caller of the ability to change
                    if (F.GetSupportLevel() == SupportLevel.NeverFreeze) {
                        FD.SetIsFrozen(false);
                    } else if (F.GetSupportLevel() == SupportLevel.AlwaysFreeze) {
                        FD.SetIsFrozen(true);
                    }
                    FD.SetSupportLevel(F.GetSupportLevel());
                    FD.SetInfoString(F.GetInfoString());
                    // add to the list
                    RetList.add(FD);
                }
            }
        }
        return RetList;
    }

    @Override
    public synchronized int CommitFreezeData(ArrayList<FreezeData> Data) {

        int NumCommitted = 0;
        try {
            // Throws NullPointerException when Data is null, which the outer catch turns into a
            // count of 0.
            if (Freezes.size() != 0) {
                for (FreezeData F : Data) {
                    try {
                        // indexOf returns -1 for an unknown entry, and get then throws
                        // IndexOutOfBoundsException, which is skipped.
                        FreezeData FD = Freezes.get(Freezes.indexOf(F));
                        if (FD != null) {
                            // Only the frozen state is taken from the caller; support-level locks
                            // are not checked here.
                            FD.SetIsFrozen(F.GetIsFrozen());
                            NumCommitted++;
                        }
                    } catch (IndexOutOfBoundsException IEx) {
                        // not in the freeze list, skip it
                    }
                }
            }
        } catch (Exception Ex) {
            MPLABLogger.mplog.fine("FreezeMediator.Commit Failed (IndexOutOfBoundsException Exception)");
        }
        return NumCommitted;
    }

    /**
     * Handle grabbing the tool properties and generate a list of freezes for
     * commit to the target
     *
     * @param Props tool properties to handle
     *
     */
    protected synchronized void HandleOptions(Properties Props) {

        Enumeration Enum;
        Enum = Props.propertyNames();
        Object Temp;
        ArrayList<FreezeData> FrzList = new ArrayList<FreezeData>(Freezes.size());
        try {
            // Loops until nextElement throws NoSuchElementException at the end of the enumeration.
            while (true) {
                if ((Temp = Enum.nextElement()) != null && Temp instanceof String) {
                    String PropName = (String) Temp;
                    FreezeData FrzData;
                    // Property names are matched against FreezeData descriptions exactly,
                    // case-sensitive.
                    FrzData = GetFreeze(PropName);
                    // if found one
                    if (FrzData != null) {
                        String PropKey;
                        PropKey = Props.getProperty(PropName);
                        // Any value other than "true", ignoring case, unfreezes the bit. A
                        // property name that matches but has a null value throws
                        // NullPointerException, which escapes this method.
                        if (PropKey.equalsIgnoreCase("true")) {
                            FrzData.SetIsFrozen(true);
                        } else {
                            FrzData.SetIsFrozen(false);
                        }
                        FrzList.add(FrzData);
                    }
                }
            }
        } catch (NoSuchElementException Ex) {
            // end of the property names
        }
        if (FrzList != null && FrzList.size() > 0) {
            CommitFreezeData(FrzList);
        }
    }

    /**
     * Get the description for the passed in freeze option description to allow
     * for modification before commit
     *
     * @param Description the short description used internally as well as
     * reference to the string resources bundle item for the human readable
     * version
     * @return the FreezeData object associated with the passed in description
     * <b>null</b> if not found
     *
     */
    protected synchronized FreezeData GetFreeze(String Description) {
        FreezeData RetData = null;
        for (FreezeData F : Freezes) {
            if (Description.equals(F.Description)) {
                // Returns a clone so that HandleOptions edits it and then commits it through
                // CommitFreezeData.
                RetData = F.clone();
                break;
            }
        }
        return RetData;

    }

    /**
     * Get the number of freeze bits available based on the device and the
     * MemType if provided
     *
     * @param MemType filter memory type for peripherals frozen by the freeze bit
     * @return the number of bits which match the <b>MemType</b> parameter
     */
    @Override
    public synchronized int GetNumPeripherals(Class MemType) {
        int RetVal = 0;
        for (FreezeData F : Freezes) {
            if (MemType == null || F.MemType == MemType) {
                RetVal++;
            }
        }
        return RetVal;
    }

    protected FreezeData GetFreezeAllOthers(boolean CanFreeze) {
        FreezeBit B;
        // get the freeze bit if it it supplied by the edc
        B = FrzAssembly.GetDevice().getFreeze().getFreezeAllOtherPeripheralsBit();
        // if nothing to do return null
        if (B == null && HeaderFrzAllOtherAddr == Integer.MAX_VALUE) {
            return null;
        } // else get rest of data and combine the bits
        else {
            if (HeaderFrzAllOtherAddr != Integer.MAX_VALUE) { // the header address takes the place of the EDC address
                long Frz, Msk;
                // Integer.MAX_VALUE marks each value as unknown until one of the sources fills it
                // in.
                Frz = Msk = Integer.MAX_VALUE;
                // the header mask takes priority
                if (HeaderFrzAllOtherMask != Integer.MAX_VALUE) {
                    // With a header mask, the freeze value equals the mask, so every masked bit is
                    // set to freeze.
                    Msk = Frz = HeaderFrzAllOtherMask;
                } else if (B != null) { // otherwise fall back to the EDC mask and value
                    Msk = B.getMask();
                    Frz = B.getValue();
                }
                // When the header gives an address but neither source gives a mask, B stays as the
                // EDC bit or null, and null makes the next lines throw into Init's catch.
                if (Msk != Integer.MAX_VALUE && Frz != Integer.MAX_VALUE) {
                    // build the FreezeBit object from the header data
                    B = new FreezeBit(HeaderFrzAllOtherAddr, Msk, Frz);
                }
            }
            // we have address and mask, in some cases freeze value
            String Desc = FrzBundle.getString("FREEZE_PERIPHERALS");
            // Wording depends on whether per-SFR freeze bits already exist.
            if (Freezes.size() > 0) {
                Desc = FrzBundle.getString("FREEZE_OTHERS");
            }
            // Always tagged EmulationMemory, so memory-type filters for file registers or
            // peripheral memory exclude this entry.
            FreezeData Data = new FreezeData(B.getAddr(), B.getMask(), EmulationMemory.class, Desc, B.getValue());
            // a midrange device without freeze support never freezes
            if (FrzAssembly.GetDevice().getSubFamily() == FamilyDefinitions.SubFamily.Midrange && !CanFreeze) {
                Data.SetSupportLevel (SupportLevel.NeverFreeze);
                Data.SetIsFrozen(false);
            }
            return Data;
        }
    }
    /**
     * lookup table for assembly items with freeze bits
     */
    protected ArrayList<FreezeData> Freezes = new ArrayList<FreezeData>();
    /**
     * bundle to hold the freeze description strings for more user friendly
     * display
     */
    protected ResourceBundle FrzBundle = null;
    /**
     * reference to the ControlPointMediator for device information
     */
    protected ControlPointMediator CPM = null;
    /**
     * Freeze all other data
     */
    protected int HeaderFrzAllOtherAddr = Integer.MAX_VALUE;
    protected int HeaderFrzAllOtherMask = Integer.MAX_VALUE;
    /*
     * Assembly for this party.
     */
    protected Assembly FrzAssembly;
}
