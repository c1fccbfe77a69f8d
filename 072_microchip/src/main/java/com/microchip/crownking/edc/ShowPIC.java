/*
 * Prints a text report of one or more PIC device descriptions chosen on the command line. main
 * parses the arguments with an OptionLanguage read from a classpath resource, turns the result
 * into Properties, and may set system properties for stream verbosity and document search. It then
 * builds a ShowPIC whose boolean flags come from those properties. For each file token it builds a
 * PIC, either from an XML file opened through DocumentIndex or from the token used as a device
 * name, and calls the display methods in a fixed order. The static fmt helpers format address
 * ranges, regions, NMMR places and mode bit fields for these methods.
 */
package com.microchip.crownking.edc;

import com.microchip.crownking.Anomaly;
import com.microchip.crownking.DocumentIndex;
import com.microchip.crownking.Pair;
import com.microchip.crownking.Stream;
import com.microchip.crownking.opt.OptionLanguage;
import com.microchip.crownking.opt.util.PropertyConverter;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * One boolean flag per report section; each display method except displayBasics returns at once
 * when its flag is false, so the flags set at construction decide which sections appear.
 */
public class ShowPIC
{
   /**
    * Printed between the reports of consecutive devices, never before the first one.
    */
   private static final String SEPARATOR = 
      "======================================================================";
   
   protected boolean showDEVID;
   protected boolean showFreeze;
   protected boolean showDebug;
   protected boolean showClock;
   protected boolean showPower;
   protected boolean showRegions;
   protected boolean showSFRs;
   protected boolean showDCRs;
   protected boolean showUserIDRegs;
   protected boolean showNMMRs;
   protected boolean showModes;
   protected boolean showFields;
   protected boolean showOptions;
   protected boolean showPeripherals;
   protected boolean showUnusedRegs;
   protected boolean showMirrors;

   /**
    * Default selection: region, SFR, DCR, USERID and NMMR sections on, everything else off; these
    * are the same defaults the Properties constructor passes for absent keys.
    */
   public ShowPIC()
   {
      showDEVID = false;
      showFreeze = false;
      showDebug = false;
      showClock = false;
      showPower = false;
      showRegions = true;
      showSFRs = true;
      showDCRs = true;
      showUserIDRegs = true;
      showNMMRs = true;
      showModes = false;
      showFields = false;
      showOptions = false;
      showPeripherals = false;
      showUnusedRegs = false;
      showMirrors = false;
   }
   
   /**
    * Reads each flag from a "show.*" key, with the third argument as the default, so an empty
    * Properties yields the same report as the no-arg constructor.
    */
   public ShowPIC(Properties props)
   {
      showDEVID = PropertyConverter.getAsBooleanElse(
            props, "show.devid", false);
      showFreeze = PropertyConverter.getAsBooleanElse(
            props, "show.freeze", false);
      showDebug = PropertyConverter.getAsBooleanElse(
            props, "show.debug", false);
      showClock = PropertyConverter.getAsBooleanElse(
            props, "show.clock", false);
      showPower = PropertyConverter.getAsBooleanElse(
            props, "show.power", false);
      showRegions = PropertyConverter.getAsBooleanElse(
            props, "show.regions", true);
      showSFRs = PropertyConverter.getAsBooleanElse(
            props, "show.sfrs", true);
      showDCRs = PropertyConverter.getAsBooleanElse(
            props, "show.dcrs", true);
      showUserIDRegs = PropertyConverter.getAsBooleanElse(
            props, "show.useridregs", true);
      showNMMRs = PropertyConverter.getAsBooleanElse(
            props, "show.nmmrs", true);
      showModes = PropertyConverter.getAsBooleanElse(
            props, "show.modes", false);
      showFields = PropertyConverter.getAsBooleanElse(
            props, "show.fields", false);
      showOptions = PropertyConverter.getAsBooleanElse(
            props, "show.options", false);
      showPeripherals = PropertyConverter.getAsBooleanElse(
            props, "show.peripherals", false);
      // The key for this flag is "show.unused", not a name built from the field name.
      showUnusedRegs = PropertyConverter.getAsBooleanElse(
            props, "show.unused", false); 
      showMirrors = PropertyConverter.getAsBooleanElse(
            props, "show.mirrors", false);
   }

   /**
    * Renders a half-open interval in hex, e.g. first=0x100, second=0x200 gives "[0x100, 0x200)",
    * so the second value is one past the last address.
    */
   public static String fmtRange(Pair<Long, Long> range)
   {
      return String.format("[0x%x, 0x%x)", range.first, range.second);
   }

   /**
    * Builds "id @ range" for a region node and appends a mode note when the node sits directly
    * under a TraditionalModeOnly or ExtendedModeOnly element.
    */
   public static String fmtRegion(Node node)
   {
      String note = "";
      
      Node TraditionalModeOnly_node = node.getParentNode();
      if (TraditionalModeOnly_node != null
            && TraditionalModeOnly_node
                  .getLocalName().equals("TraditionalModeOnly"))
      {
         note = " # Visible in TRADITIONAL mode only!";
      }
      // This reads the same parent as the check above, so at most one of the two notes can apply.
      Node ExtendedModeOnly_node = node.getParentNode();
      if (ExtendedModeOnly_node != null
            && ExtendedModeOnly_node
                  .getLocalName().equals("ExtendedModeOnly"))
      {
         note = " # Visible in EXTENDED mode only!";
      }
      Region region = new Region(node);
      return String.format("%s @ %s%s", region.getID(), fmtRange(region.getAddrRange()), note);
   }

   /**
    * The low and high IDs are printed in decimal inside inclusive brackets, unlike fmtRange,
    * because they are NMMR IDs and not addresses.
    */
   public static String fmtPlace(Node node)
    {
        Place place = new Place(node);
        return String.format("%s @ [%d, %d] # These are nmmrids, not addresses!", 
                place.getID(),
                place.getLowID(),
                place.getHighID());
    }

   /**
    * Returns an empty string for null bounds; otherwise the pair is printed as an inclusive
    * decimal range of IDs.
    */
   public static String fmtIDBounds(Pair<Long, Long> bounds)
    {
        if (bounds == null)
            return "";
        return String.format("[%d, %d] # These are nmmrids, not addresses!", bounds.first, bounds.second);
    }

   /**
    * Walks the mode's map from bit position onto field node and emits one "<msb:lsb> : name :
    * desc" line per field, with options indented two more spaces when showOptions is true. The
    * result ends in a newline per line, or is empty if the mode has no fields.
    */
   public static String fmtMode(Node node, String indent, boolean showOptions)
   {
      Mode mode = new Mode(node);
      StringBuilder sb = new StringBuilder();
      for (Map.Entry<Long, Node> entry : mode.getPlaceOntoField().entrySet())
      {
         long place = entry.getKey();
         Field field = new Field(entry.getValue());
         long lsb = place;
         // The top bit is the start bit plus width minus one, e.g. place 3 and width 2 give <4:3>;
         // a width-1 field gives msb equal to lsb.
         long msb = place+field.getWidth()-1;
         sb.append(String.format("%s<%d:%d> : %s : %s\n", indent, msb, lsb, field.getName(), field.getDesc()));
         if (showOptions)
         {
            for (Node option_node : field.getOptions())
            {
               Option option = new Option(option_node);
               sb.append(String.format("%s  %s : %s : %s\n", indent, option.getPattern(), option.getName(), option.getDesc()));
            }
         }
      }
      return sb.toString();
   }

   /**
    * Has no flag, so the device name, bank count and module dependencies head every device's
    * report.
    */
   protected void displayBasics(PIC pic)
   {
      Stream.println(0, "Device name: " + pic.getName());
      String arch = pic.get("arch");
      boolean isExtended = pic.getAsBoolean("isextended");
      long procid = pic.getAsLong("procid");
      Stream.println(0, "Number of banks: " + pic.getMemTraits().getBankCount());
      Stream.println(0, "Module dependencies: ");
      for (String str : pic.getModuleDeps())
      {
         Stream.println(0, "  " + str);
      }
   }
   
   /**
    * Each of the DEVID and REVID lines appears only when the PIC returns a range for it, while the
    * silicon revision list is printed from the revision ID map regardless.
    */
   protected void displayDEVID(PIC pic)
   {
      if (!showDEVID)
         return;

      Stream.format(0, "DEVID & REVID:\n");
      Pair<Long, Long> devidRange = pic.getDeviceIDRange();
      if (devidRange != null)
         Stream.format(0, "  DEVID @ %s mask=0x%08x value=0x%08x\n", 
                       fmtRange(devidRange), pic.getDeviceIDMask(), pic.getDeviceIDValue());

      Pair<Long, Long> revidRange = pic.getRevisionIDRange();
      if (revidRange != null)
         Stream.format(0, "  REVID @ %s\n",                       
                       fmtRange(revidRange));

      Stream.format(0, "Silicon Revisions:\n");
      for (Map.Entry<Long, String> entry : pic.getRevisionIDOntoNames().entrySet())
      {
         Stream.format(0, "  0x%08x : %s\n", entry.getKey(), entry.getValue());         
      }
   }
   
   /**
    * The header is printed whenever the flag is on; the addr, mask and value line follows only if
    * the device has a freeze bit.
    */
   protected void displayFreeze(PIC pic)
   {
      if (!showFreeze)
         return;

      Stream.println(0, "Freeze all other peripherals bit:");
      FreezeBit freezeBit = pic.getFreeze().getFreezeAllOtherPeripheralsBit();
      if (freezeBit != null)
      {
         String freezeBitData = String.format("addr=0x%x mask=0x%x value=0x%x",
               freezeBit.getAddr(), freezeBit.getMask(), freezeBit.getValue());
         Stream.println(0, "  " + freezeBitData);
      }
   }
   
   /**
    * A null breakpoints object prints a placeholder line instead of the debug module details.
    */
   protected void displayDebug(PIC pic)
   {
      if (!showDebug)
         return;

      Stream.println(0, "On-die debugging capabilities:");
      if (null == pic.getBreakpoints())
         Stream.println(0, "  (No breakpoints content exists.)");
      else
      {
         Stream.out.println("  Debug module flavor: " + pic.getBreakpoints().getDebugModuleFlavor());
         Stream.out.println("  Has appin/out: " + pic.getBreakpoints().hasAppInOut());
         Stream.out.println("  Has scratch RAM: " + pic.hasScratchRAM());
      }
   }
   
   /**
    * As in displayDebug, a null oscillator yields a placeholder rather than the two capability
    * lines.
    */
   protected void displayClock(PIC pic)
   {
      if (!showClock)
         return;

      Stream.println(0, "Oscillator:");
      if (null == pic.getOscillator())
         Stream.println(0, "  (No oscillator content exists.)");
      else
      {
         Stream.out.println("  Has clock switching: " + pic.getOscillator().hasClockSwitching());
         Stream.out.println("  Max clock speed in MIPS: " + pic.getOscillator().getMaxClockMIPS());
      }
   }
   
   /**
    * Voltages are printed as min/max/default triples for Vpp and Vdd, followed by the separate Vdd
    * min and max defaults and the MCLR tolerance flag.
    */
   protected void displayPower(PIC pic)
   {
      if (!showPower)
         return;

      Stream.println(0, "Power:");
      if (null == pic.getPower())
         Stream.println(0, "  (No power content exists.)");
      else
      {
         Stream.out.println("  Vpp min/max/default voltage: " +
               pic.getPower().getVppMinVoltage() + "/" +
               pic.getPower().getVppMaxVoltage() + "/" +
               pic.getPower().getVppDefaultVoltage());
         Stream.out.println("  Vdd min/max/default voltage: " +
               pic.getPower().getVddMinVoltage() + "/" +
               pic.getPower().getVddMaxVoltage() + "/" +
               pic.getPower().getVddDefaultVoltage());
         Stream.out.println("  Vdd min default voltage: " + pic.getPower().getVddMinDefaultVoltage());
         Stream.out.println("  Vdd max default voltage: " + pic.getPower().getVddMaxDefaultVoltage());
         Stream.out.println("  MCLR line is high-voltage tolerant: " + pic.getPower().hasHighVoltageMCLR());
      }
   }
   
   /**
    * Prints X/Y memory, all regions by ID, a per-type summary, then the region lists by kind and
    * finally NMMR places. Each summary line tests its has* method first, so a range getter is only
    * called for memory the device has.
    */
   protected void displayRegions(PIC pic)
   {
      if (!showRegions)
         return;

      Stream.println(0, "X-Y Memory:");
      if (pic.hasXMemory())
         Stream.out.println("  Has X memory " + "@ " + fmtRange(pic.getXMemoryRange()));
      if (pic.hasYMemory())
         Stream.out.println("  Has Y memory " + "@ " + fmtRange(pic.getYMemoryRange()));

      Stream.println(0, "Memory regions by ID:");
      // Lines appear in the iteration order of the map returned by getIDOntoRegion.
      for (Map.Entry<String, Node> entry : pic.getIDOntoRegion().entrySet())
      {
         Stream.out.println("  " + fmtRegion(entry.getValue()));
      }

      Stream.println(0, "Memory regions by type:");
      if (pic.hasCode())
         Stream.out.println("  Has code memory " + "@ " + fmtRange(pic.getCodeRange()));
      if (pic.hasExternalCode())
         Stream.out.println("  Has ext-code memory " + "@ " + fmtRange(pic.getExternalCodeRange()));
      if (pic.hasSFR())
         Stream.out.println("  Has SFRs " + "@ " + fmtRange(pic.getSFRRange()));
      if (pic.hasGPR())
         Stream.out.println("  Has GPRs " + "@ " + fmtRange(pic.getGPRRange()));
      if (pic.hasDPR())
         Stream.out.println("  Has DPRs " + "@ " + fmtRange(pic.getDPRRange()));
      if (pic.hasEDS())
         Stream.out.println("  Has EDS window " + "@ " + fmtRange(pic.getEDSWindowRange()));
      if (pic.hasDCR())
         Stream.out.println("  Has DCRs " + "@ " + fmtRange(pic.getDCRRange()));
      if (pic.hasEEData())
         Stream.out.println("  Has EE data " + "@ " + fmtRange(pic.getEEDataRange()));
      if (pic.hasFlashData())
         Stream.out.println("  Has flash data " + "@ " + fmtRange(pic.getFlashDataRange()));
      if (pic.hasUserID())
         Stream.out.println("  Has USERID " + "@ " + fmtRange(pic.getUserIDRange()));
      if (pic.hasDeviceID())
         Stream.out.println("  Has DEVID " + "@ " + fmtRange(pic.getDeviceIDRange()));
      if (pic.hasBKBUGVector())
         Stream.out.println("  Has BKBUG vector " + "@ " + fmtRange(pic.getBKBUGVectorRange()));
      if (pic.hasEmulationRegs())
         Stream.out.println("  Has emulation regs " + "@ " + fmtRange(pic.getEmulationRegsRange()));
      // WORM and NMMR presence are printed without a range.
      if (pic.hasWORM())
         Stream.println(0, "  Has WORM");
      if (pic.hasBootRAM())
         Stream.out.println("  Has boot RAM " + "@ " + fmtRange(pic.getBootRAMRange()));
      if (pic.hasBootConfig())
         Stream.out.println("  Has boot config memory " + "@ " + fmtRange(pic.getBootConfigRange()));
      if (pic.hasNMMR())
         Stream.println(0, "  Has NMMRs");
      if (pic.hasTestMemory())
         Stream.out.println("  Has test memory " + "@ " + fmtRange(pic.getTestRange()));
      if (pic.hasCalibrationMemory())
         Stream.out.println("  Has calibration memory " + "@ " + fmtRange(pic.getCalibrationRange()));

      Stream.println(0, "Code regions:");
      for (Node node : pic.getCodeRegions())
      {
         Stream.out.println("  " + fmtRegion(node));
      }

      Stream.println(0, "SFR regions:");
      for (Node node : pic.getSFRRegions())
      {
         Stream.out.println("  " + fmtRegion(node));
      }

      Stream.println(0, "GPR regions:");
      for (Node node : pic.getGPRRegions())
      {
         Stream.out.println("  " + fmtRegion(node));
      }

      Stream.println(0, "DPR regions:");
      for (Node node : pic.getDPRRegions())
      {
         Stream.out.println("  " + fmtRegion(node));
      }

      Stream.println(0, "DCR regions:");
      for (Node node : pic.getDCRRegions())
      {
         Stream.out.println("  " + fmtRegion(node));
      }

      // Places go through fmtPlace because they are identified by NMMR IDs, not addresses.
      Stream.println(0, "NMMR places:");
      for (Node node : pic.getNMMRPlaces())
      {
         Stream.out.println("  " + fmtPlace(node));
      }
      
   }
   
   /**
    * Lists each SFR by address, then the shadow SFRs. Field layouts are shown only when showFields
    * is on; showModes then chooses between every mode of the register and the single mode from
    * getMode.
    */
   protected void displaySFRs(PIC pic)
   {
      if (!showSFRs)
         return;

      Stream.println(0, "SFR memory map:");
      for (Map.Entry<Long, Node> entry : pic.getAddrOntoSFR().entrySet())
      {
         long nAddr = entry.getKey();
         Node node_reg = entry.getValue();
         Register reg = new Register(node_reg);
         Stream.out.format("  0x%x : %s\n", nAddr, reg.getName());
         List<String> portalNames = reg.getPortalNames();
         // The portal line is printed only when the register has portal names; hasPortals then
         // picks which of the two messages appears.
         if (!portalNames.isEmpty())
         {
            if (reg.hasPortals())
               Stream.out.println("  This SFR has portals: " + portalNames);
            else
               Stream.out.println("  (This SFR has no portals.)");
         }
         if (showFields)
         {
            if (showModes)
            { 
               for (Node mode_node : reg.getModes())
               {
                  Mode mode = new Mode(mode_node);
                  Stream.out.format("    %s\n", mode.get("id"));
                  // Options are never passed through for SFRs, so showOptions has no effect in
                  // this section.
                  Stream.out.format(fmtMode(mode_node, "      ", false));
               }
            }
            else
            {
               Node mode_node = reg.getMode();
               if (mode_node != null)
               {
                  Stream.out.format(fmtMode(mode_node, "    ", false));
               }
            }
         }
      }

      Stream.println(0, "Shadow SFR memory map:");
        
        // The ID bounds line is printed only when the device reports shadow SFRs; the map loop
        // below runs either way.
        if(pic.hasShadowSFRs())
            Stream.out.println(ShowPIC.fmtIDBounds(pic.getShadowSFRIDBounds()));

      for (Map.Entry<Long, Node> entry : pic.getAddrOntoShadowSFR().entrySet())
      {
         long addr = entry.getKey();
         Node regNode = entry.getValue();
         Register reg = new Register(regNode);
         Stream.out.format("  0x%x : %s\n", addr, reg.getName());

         // Each shadow register also carries an NMMR ID, printed in decimal.
         Long nmmrid = reg.getAsLong("nmmrid");
         Stream.out.format("    nmmrID=%d\n", nmmrid);

         // Each visibility value is printed in hex and only when the register has it.
         Long visibilityAddr = reg.getVisibilityAddr();
         if (visibilityAddr != null)
            Stream.out.format("    visibilityAddr=0x%x\n", visibilityAddr);
         Long visibilityMask = reg.getVisibilityMask();
         if (visibilityMask != null)
            Stream.out.format("    visibilityMask=0x%x\n", visibilityMask);
         Long visibilityValue = reg.getVisibilityValue();
         if (visibilityValue != null)
            Stream.out.format("    visibilityValue=0x%x\n", visibilityValue);

         if (showFields)
         {
           if(showModes)
           {
             for (Node mode_node : reg.getModes())
             {
                Mode mode = new Mode(mode_node);
                Stream.out.format("    %s\n", mode.get("id"));
                Stream.out.format(fmtMode(mode_node, "      ", false));
             }
           }
           else
              Stream.out.format(fmtMode(reg.getMode(), "    ", false));
         }
      }
   }

   /**
    * Lists each DCR by address with its name and initial value in hex; unlike the SFR and NMMR
    * sections, field output here honours showOptions.
    */
   protected void displayDCRs(PIC pic)
   {
      if (!showDCRs)
         return;

      Stream.println(0, "DCR memory map:");
      for (Map.Entry<Long, Node> entry : pic.getAddrOntoDCR().entrySet())
      {
         long nAddr = entry.getKey();
         Node node_reg = entry.getValue();
         DCR dcr = new DCR(node_reg);
         Stream.out.format("  0x%x : %s : 0x%x\n", nAddr, dcr.getName(), dcr.getInit());
         if (showFields)
         {
            if (showModes)
            {
               for (Node mode_node : dcr.getModes())
               {
                  Mode mode = new Mode(mode_node);
                  Stream.out.format("    %s\n", mode.get("id"));
                  Stream.out.format(fmtMode(mode_node, "      ", showOptions));
               }
            }
            else
            {
               Stream.out.format(fmtMode(dcr.getMode(), "    ", showOptions));
            }
         }
      }

      // Alternate DCRs print only address, name and initial value, never fields.
      Stream.println(0, "Alternate DCR memory map:");
      for (Map.Entry<Long, Node> entry : pic.getAddrOntoAltDCR().entrySet())
      {
         long addr = entry.getKey();
         Node register_node = entry.getValue();
         DCR dcr = new DCR(register_node);
         Stream.out.format("  0x%x : %s : 0x%x\n", addr, dcr.getName(), dcr.getInit());
      }

   }
   
   /**
    * Prints USERID registers by address, treating each register node as a DCR. Fields are
    * formatted inline the same way as in fmtMode, with the msb computed from place and width, but
    * option lines use the same four-space indent as their field.
    */
   protected void displayUserIDRegs(PIC pic)
   {
      if (!showUserIDRegs)
         return;

      Stream.println(0, "USERID register memory map:");
      
      for (Map.Entry<Long, Node> entry : pic.getAddrOntoUserIDReg().entrySet())
      {
         long addr = entry.getKey();
         DCR dcr = new DCR(entry.getValue());
         Stream.out.format("  0x%x : %s\n", addr, dcr.getName());
         if (showFields)
         {
            for (Map.Entry<Long, Node> fieldEntry : dcr.getPlaceOntoField().entrySet())
            {
               long place = fieldEntry.getKey();
               Field field = new Field(fieldEntry.getValue());
               long lsb = place;
               long msb = place+field.getWidth()-1;
               Stream.out.format("    <%d:%d> : %s : %s\n", msb, lsb, field.getName(), field.getDesc());
               if (showOptions)
               {
                  for (Node option_node : field.getOptions())
                  {
                     Option option = new Option(option_node);
                     Stream.out.format("    %s : %s : %s\n", option.getPattern(), option.getName(), option.getDesc());
                  }
               }
            }
         }
      }

   }

   /**
    * Prints core NMMRs keyed by NMMR ID, preceded by the ID bounds when the device reports core
    * NMMRs.
    */
   protected void displayNMMRs(PIC pic)
   {
      if (!showNMMRs)
         return;

      Stream.println(0, "Core NMMR `memory map':");
      if (pic.hasCoreNMMRs())
        Stream.println(0, ShowPIC.fmtIDBounds(pic.getNMMRIDBounds()));
      for (Map.Entry<Long, Node> entry : pic.getIDOntoCoreNMMR().entrySet())
      {
         long addr = entry.getKey();
         Register reg = new Register(entry.getValue());
         // The key is an ID, so it is printed in decimal rather than as a hex address.
         Stream.out.println("  " + addr + " : " + reg.getName());
         if (showFields)
         {
           if(showModes)
           {
             for (Node mode_node : reg.getModes())
             {
                Mode mode = new Mode(mode_node);
                Stream.out.format("    %s\n", mode.get("id"));
                Stream.out.format(fmtMode(mode_node, "      ", false));
             }
           }
           else
              Stream.out.format(fmtMode(reg.getMode(), "    ", false));
         }
      }
   }
   
   /**
    * Scans the SFR address map and prints only registers that carry the baseofperipheral attribute
    * in the ltx namespace. The cast requires each SFR node to be a DOM Element.
    */
   protected void displayPeripherals(PIC pic)
   {
      if (!showPeripherals)
         return;

      Stream.println(0, "Peripherals:");
      for (Map.Entry<Long, Node> entry : pic.getAddrOntoSFR().entrySet())
      {
         Long addr = entry.getKey();
         Node reg_node = entry.getValue();
         String ltxNSURI = "http://crownking/ltx";
         String ltxNSPrefix = "ltx";
         String attrLocalName = "baseofperipheral";
         if (((Element)reg_node).hasAttributeNS(ltxNSURI, attrLocalName))
         {
            Register reg = new Register(reg_node);
	         Stream.out.format("  0x%x : %s :", addr, reg.getName());
            String value = ((Element)reg_node).getAttributeNS(ltxNSURI, attrLocalName);

            // The attribute value is split on runs of whitespace and each token is printed after a
            // single space, so the whole list ends up on the register's line.
            for (String token : value.split("\\s+"))
               Stream.out.format(" %s", token);
            Stream.out.format("\n");
         }
      }
   }

   /**
    * Each pair from getUnusedBanks and getUnusedRanges is printed through fmtRange, one per line.
    */
   protected void displayUnusedRegs(PIC pic)
   {
      if (!showUnusedRegs)
         return;

      Stream.println(0, "Unused Banks:");
      for (Pair<Long, Long> range : pic.getUnusedBanks())
      {
         long bank = range.first;
         long nrRegs = range.second;
         Stream.out.format("  %s\n", fmtRange(range));
      }

      Stream.println(0, "Unused Ranges:");
      for (Pair<Long, Long> range : pic.getUnusedRanges())
      {
         long addr = range.first;
         long size = range.second;
         Stream.out.format("  %s\n", fmtRange(range));
      }
   }

   /**
    * Each mirror is printed using its own string form.
    */
   protected void displayMirrors(PIC pic)
   {
      if (!showMirrors)
         return;

      Stream.println(0, "Mirrors:");
      for (Mirror mirror : pic.getMirrors())
         Stream.out.format("  %s\n", mirror);
   }

   /**
    * Exceptions are caught and reported inside the loop's try block; only failures before it, such
    * as building the option language, reach the declared throws.
    */
   public static void main(String[] args) throws Anomaly, SAXException, IOException, ParserConfigurationException
   {

      // The option grammar is loaded from a resource next to this class; the final true and the
      // nulls are passed straight to the OptionLanguage constructor.
      OptionLanguage optionLanguage =
            new OptionLanguage(
                  ShowPIC.class.getResourceAsStream("showpic.optionLanguage.xml"),
                  null,
                  null,
                  null,
                  true);
   
      optionLanguage.parse(args);

      Properties props = optionLanguage.store();

      // Help is checked before files, so --help prints detailed help and exits even with no files
      // given.
      if (PropertyConverter.getAsBooleanElse(props, "help", false))
      {
         Stream.out.println(optionLanguage.getDetailedHelp());
         return;
      }
      
      // With no files or any unrecognised option, each bad option goes to the error stream and the
      // usage summary to standard output, then main returns without reading any device.
      if ((optionLanguage.getFiles().isEmpty())
            || !optionLanguage.getUnmatchedOptions().isEmpty())
      {
         for (String opt : optionLanguage.getUnmatchedOptions())
            Stream.err.println("showpic: Unrecognized option: `" + opt + "'.");
         Stream.out.println(optionLanguage.getUsageSummary());
         return;
      }
      
      if (PropertyConverter.getAsBooleanElse(props, "quiet", false)) 
         System.setProperty("crownking.stream.verbosity", "quiet");
      
      // Verbose is set after quiet, so when both are given the verbose value is the one left in
      // place.
      if (PropertyConverter.getAsBooleanElse(props, "verbose", false)) 
         System.setProperty("crownking.stream.verbosity", "verbose");
      
      // These two switches only set system properties, so they must run before any PIC is built.
      if (PropertyConverter.getAsBooleanElse(props, "search.development.dir", false))
         System.setProperty("crownking.documentlocator.searchdevelopmentdir", "true");
      
      if (PropertyConverter.getAsBooleanElse(props, "search.working.dir", false))
         System.setProperty("crownking.documentlocator.searchworkingdir", "true");

      // Holds the token being processed so the Anomaly handler can name the device that failed.
      String device = ""; // for the error messages, if we don't know the device name.
      try
      {
         ShowPIC showpic = new ShowPIC(props);

         boolean isFirst = true;

         for (String token : optionLanguage.getFiles())
         {
            // The separator goes before every device except the first.
            if (!isFirst)
               Stream.out.println(SEPARATOR);
            device = token;
            PIC pic = null;

            // A token naming an existing file is parsed as an XML document; any other token is
            // passed to PIC as a device name.
            if (new File(token).exists())
            {
               Document doc = DocumentIndex.openDoc(token);
               pic = new PIC(doc);
            }
            else
               pic = new PIC(token);

            // The sections always appear in this order; each method skips itself when its flag is
            // off.
            showpic.displayBasics(pic);
            showpic.displayDEVID(pic);
            showpic.displayFreeze(pic);
            showpic.displayDebug(pic);
            showpic.displayClock(pic);
            showpic.displayPower(pic);
            showpic.displayRegions(pic);
            showpic.displaySFRs(pic);
            showpic.displayDCRs(pic);
            showpic.displayUserIDRegs(pic);
            showpic.displayNMMRs(pic);
            showpic.displayPeripherals(pic);
            showpic.displayUnusedRegs(pic);
            showpic.displayMirrors(pic);

            isFirst = false;
        
         }
      } catch (Anomaly x)
      {
         Stream.out.println("Cannot find device: " + device);
      } catch (ParserConfigurationException x)
      {
         Stream.out.println("Cannot configure the XML Parser.");
      } catch (IOException x)
      {
        Stream.out.println("Cannot find the XML file.");
      } catch (SAXException x)
      {
         Stream.out.println("Cannot parse the XML file.");
      }
      return;
   }
}
