package com.microchip.mplab.mdbcore.common.debug;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.crownkingx.xRegion;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISourceLine;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.regex.Pattern;

import org.w3c.dom.Node;

/**
 * Static helpers for device family checks, coordinated reset selection, file path tests and symbol
 * scope parsing.
 */
public final class CommonUtils {

  /**
   * Backslashes are folded to '/' first, so Windows and Unix separators count alike; a name with a
   * drive colon but no separator, such as "C:a.c", still returns false.
   */
  static public boolean fileHasPath(String File) {
    if (File == null)
      return false;
    String TempFile = File;

    // Check if File is just the filename or is part of a path
    TempFile = TempFile.replace("\\", "/");
    int drvpos = TempFile.indexOf(':');
    int filepos = TempFile.lastIndexOf('/');

    if ((drvpos == -1) && (filepos == -1))
      return false; // No drive/path name

    if (filepos == -1)
      return false; // No path name

    return true;
  }

  /**
   * Only PIC32 and ARM32BIT count; DSPIC33A is not treated as 32-bit here, see is32bitDSPIC.
   */
  public static boolean is32bitArchitecture(com.microchip.crownking.mplabinfo.FamilyDefinitions.Family family) {
    return family == com.microchip.crownking.mplabinfo.FamilyDefinitions.Family.PIC32
      || family == com.microchip.crownking.mplabinfo.FamilyDefinitions.Family.ARM32BIT;
  }

  public static boolean is16bitDSPIC(com.microchip.crownking.mplabinfo.FamilyDefinitions.Family family) {
    boolean result = false;
    // A null family throws NullPointerException from the switch; any family not listed falls to
    // default and yields false.
    switch (family) {
      case PIC24:
      case DSPIC30:
      case DSPIC33 :
        result = true;
        break;
      case PIC32:
      case DSPIC33A:
      case ARM32BIT:
      default:
        break;
    }
    return result;
  }

  public static boolean is32bitDSPIC(com.microchip.crownking.mplabinfo.FamilyDefinitions.Family family) {
    boolean result = false;

    switch (family) {
      case DSPIC33A:
        result = true;
        break;
      case PIC32:
      case DSPIC30:
      case DSPIC33:
      case PIC24:
      case ARM32BIT:
      default:
        break;
    }
    return result;
  }

  public static boolean isCpgMecDevice(String deviceName, com.microchip.crownking.mplabinfo.FamilyDefinitions.Family family, com.microchip.crownking.mplabinfo.FamilyDefinitions.SubFamily subFamily) {
    // Both the USB and the MEC test require the MEC subfamily; only the name prefix tells them
    // apart. A null family or subFamily throws unless deviceName is null first.
    if(deviceName != null && family.equals(com.microchip.crownking.mplabinfo.FamilyDefinitions.Family.PIC32) && subFamily.equals(com.microchip.crownking.mplabinfo.FamilyDefinitions.SubFamily.MEC))
      return deviceName.startsWith("MEC");

    return false;
  }

  public static boolean isCpgUsbDevice(String deviceName, com.microchip.crownking.mplabinfo.FamilyDefinitions.Family family, com.microchip.crownking.mplabinfo.FamilyDefinitions.SubFamily subFamily) {
    if (deviceName != null && family.equals(com.microchip.crownking.mplabinfo.FamilyDefinitions.Family.PIC32) && subFamily.equals(com.microchip.crownking.mplabinfo.FamilyDefinitions.SubFamily.MEC)) {
      return deviceName.startsWith("USB") || deviceName.startsWith("USPD");
    }

    return false;
  }

  @Deprecated
  public static boolean coordinatedResetRequiresProgramOp(xPIC device) 
  {
    boolean result = false;

    try {
      // A null name passes the two Optional-guarded patterns and then throws in startsWith; the
      // catch logs it and the method returns false.
      String deviceName = device.getName();
      //new ARM devices
      if (Pattern.compile("(PIC32CZ|pic32cz).*CA.+(S1|s1).*").matcher(Optional.ofNullable(deviceName).orElse("")).matches() ||
          Pattern.compile("(PIC32CK|pic32ck).*(SG|sg).*(S1|s1).*").matcher(Optional.ofNullable(deviceName).orElse("")).matches())
      {
        // if it is ARM devices, check which architecture it is.
        if(device.getFamily().equals(com.microchip.crownking.mplabinfo.FamilyDefinitions.Family.ARM32BIT))
        {
          // Matching PIC32CZ/PIC32CK S1 names never yield true, even when the family is not
          // ARM32BIT.
          result = false;
        }
      }
      else if(deviceName.startsWith("CEC") ||
              deviceName.startsWith("MEC") ||
              Pattern.compile("(PIC32CX|pic32cx).*(SG|sg).*").matcher(Optional.ofNullable(deviceName).orElse("")).matches() ||
              Pattern.compile("(D|E)EC1\\d{3}.*_.*").matcher(Optional.ofNullable(deviceName).orElse("")).matches()
              )
      {
        result = true;
      }
    } catch (Exception exc) {
      MDBCommonExceptionTrapLogger.LogException(exc, Level.ALL);
    }
    return result;
  }
  
  public static CommonEnumerations.coordinatedResetOperation coordinatedResetAndProgramOpRequired(Assembly assembly, boolean includeMIPSMEC){
    CommonEnumerations.coordinatedResetOperation result;
    try {
      // The simulator never needs a coordinated reset, so the device is not even queried; a null
      // assembly, flavor or device lands in the catch as eNormalReset.
      if(assembly.GetToolFlavor().equalsIgnoreCase("simulator")){
          result = CommonEnumerations.coordinatedResetOperation.eNormalReset;
      }  
      else{  
          result = coordinatedResetAndProgramOpRequired(assembly.GetDevice(), includeMIPSMEC);
      }
    }catch (NullPointerException ex) {
      MDBCommonExceptionTrapLogger.LogException("Error determining coordinated reset type.", ex, Level.ALL);
      result = CommonEnumerations.coordinatedResetOperation.eNormalReset;
    }
    return result;
  }

  public static CommonEnumerations.coordinatedResetOperation coordinatedResetAndProgramOpRequired(xPIC device, boolean includeMIPSMEC)
  {
    CommonEnumerations.coordinatedResetOperation result = CommonEnumerations.coordinatedResetOperation.eNormalReset;
      
    try {

      // MEC devices only get the program-always mode when the caller opts in; otherwise they go
      // through the ARM name patterns, which also cover MEC names.
      if(includeMIPSMEC && com.microchip.crownking.mplabinfo.FamilyDefinitions.SubFamily.MEC == device.getSubFamily()) {
        result = CommonEnumerations.coordinatedResetOperation.eProgramAlwaysInitializeEntryAddressOnReset;
      }
      else {
        result = getARMCoordinatedResetKind(device);
      }
    } catch (Exception exc) {
      // Any failure, such as a null device, is logged and eNormalReset is returned.
      MDBCommonExceptionTrapLogger.LogException(exc, Level.ALL);
    }
    return result;
  }

  private static CommonEnumerations.coordinatedResetOperation getARMCoordinatedResetKind(xPIC device) {
    
    ArrayList<String> programAlwaysInitEntryOnResetDevicePatterns = new ArrayList<>();
    ArrayList<String> programOnceInitEntryBypasResetDevicePatterns = new ArrayList<>();
    
    programAlwaysInitEntryOnResetDevicePatterns.add("CEC170\\d");
    programAlwaysInitEntryOnResetDevicePatterns.add("CEC173.*");
    programAlwaysInitEntryOnResetDevicePatterns.add("CEC171.*");
    programAlwaysInitEntryOnResetDevicePatterns.add("[Mm][Ee][Cc][15].*");
    programAlwaysInitEntryOnResetDevicePatterns.add("[Tt][Ss]1800_[Ss][ZzYy][Xx].*");
    // PIC32CX SG parts are added only when the main partition has a boot config and no code
    // region; other PIC32CX parts stay on normal reset.
    if(device.getName().toUpperCase().startsWith("PIC32CX") && device.getMainPartition().hasBootConfig())
    {
      if(!device.getMainPartition().hasCode())
      {
        //PIC32CXSG and PIC32CXSG-S1
        programAlwaysInitEntryOnResetDevicePatterns.add("(PIC32CX|pic32cx).*(SG|sg).*");
      }
    }
    programAlwaysInitEntryOnResetDevicePatterns.add("(D|E)EC1\\d{3}.*_.*");
    programOnceInitEntryBypasResetDevicePatterns.add("(PIC32CZ|pic32cz).*(CA|ca).+(S1|s1).*");
    programOnceInitEntryBypasResetDevicePatterns.add("(PIC32CK|pic32ck).*(SG|sg)\\d+(S1|s1).*");

    CommonEnumerations.coordinatedResetOperation result = CommonEnumerations.coordinatedResetOperation.eNormalReset;
    // Names are matched only for ARM32BIT devices; every other family keeps eNormalReset even if
    // its name matches.
    if( device.getFamily().equals(FamilyDefinitions.Family.ARM32BIT))
    {
      String deviceName = device.getName();
      // The program-always list is checked first, so a name matching both lists gets
      // eProgramAlwaysInitializeEntryAddressOnReset. Patterns use matches(), so they must cover
      // the whole name.
      if (programAlwaysInitEntryOnResetDevicePatterns.stream().anyMatch( regex
          -> Pattern.compile(regex).matcher(Optional.ofNullable(deviceName).orElse("")).matches()))
      {
      //coordinated reset requires program op.
        result = CommonEnumerations.coordinatedResetOperation.eProgramAlwaysInitializeEntryAddressOnReset;
      } 
      else if (programOnceInitEntryBypasResetDevicePatterns.stream().anyMatch( regex
          -> Pattern.compile(regex).matcher(Optional.ofNullable(deviceName).orElse("")).matches()))
      {
        //only program the reset address once
        result = CommonEnumerations.coordinatedResetOperation.eProgramOnceInitializeEntryAddressBypassReset;
      }
    }
    return result;
  }

  public static boolean hasOTPConfigMemory(Assembly assembly) {
    boolean hasOTPConfigMem = false;
    xPIC xpic = assembly.GetDevice();
    xRegion regRegion = null;
    // Stops at the first OTP DCR region; with no DCR regions the result is false.
    for (Node dcrNode : xpic.getMainPartition().getDCRRegions()) {
      xRegion region = new xRegion(dcrNode);
      regRegion = region;
      if (regRegion != null) {
        if (regRegion.isOTP()) {
          hasOTPConfigMem = true;
          break;
        }
      }
    }
    return hasOTPConfigMem;
  }

  public static String formatMessageWithStackTrace(String msgPrefix) {
    // uses stack trace
    String methodName = Thread.currentThread().getStackTrace()[2].getMethodName();
    String fname = Thread.currentThread().getStackTrace()[2].getFileName();
    int lnum = Thread.currentThread().getStackTrace()[2].getLineNumber();
    return String.format("%s: file: %s, method: %s, line: %d", msgPrefix, fname, methodName, lnum);
  }
  
  public static boolean canSupportOnDemandElfSymbolProcessing(com.microchip.crownking.mplabinfo.FamilyDefinitions.Family family) {
    // this feature is off by default.  
    // Use property -Dload.elf.symbols.on.demand=true to enable this feature during debug session
    boolean result = false;

    // Boolean.getBoolean reads a system property, so it is true only when the property is set to
    // "true", ignoring case.
    boolean loadSymbolsOnDemandPropertyValue = Boolean.getBoolean("load.elf.symbols.on.demand");
        
    if (loadSymbolsOnDemandPropertyValue) {
      switch (family) {
        case PIC24:
        case DSPIC30:
        case DSPIC33:
          result = false;
          break;
        case DSPIC33A:
          result = true;
          break;
        case PIC32:
        case ARM32BIT:
          result = true;
          break;
        default:
          result = false;
          break;        
      }
    }
    return result;
  }
  
  public static boolean displaySymbolLoadTime() {
    // this feature is off by default.  
    // Use property -Ddisplay.symbol.load.time=true to enable this feature 
    boolean result = false;

    if (Boolean.getBoolean("display.symbol.load.time")) {
        result = true;
    }

    return result;
  }
  
  // only print if debug assertions are enabled
  public static void safeSystemOutDebugMessage(String message) 
  {
    boolean isDebug = false;
    
    // The assignment only runs when assertions are enabled (-ea), which is what turns printing on.
    assert isDebug = true;
    
    if (isDebug) {
        System.out.println(message);
    }
  }
  
  /*
   * A utility function to check if the provided input is a fully qualified file path.
   * The method returns true if input is a non-null string containing an absolute
   * path to an existing regular file. If the input is only a filename like "hello.txt"
   * without an absolute path, or an invalid path, the method returns false.
   * @param input - A string to be evaluated as a fully qualified file path
   * @return a boolean indicating whether the input is a fully qualified file path
   */
  public static boolean isFullyQualifiedFilePath(String input) {
    if (input == null || input.trim().isEmpty()) {
      return false; // Return false for null or blank strings
    }

    try {
      // Create a Path object
      Path path = Paths.get(input);

      // Check if the path is absolute and points to a regular file
      return path.isAbsolute() && Files.isRegularFile(path);
    } catch (InvalidPathException ex) {
      return false; // Return false for invalid paths
    }
  }
  
  /*
   * Get the first ';' or '::' delimiter from the expression
   * This delimiter is used to scope symbols.  Must be called before mapping symbol name
   * @param expression - String containing an expression possibly containing a delimiter
   * @return the index of the delimiter or -1 if there is no usable delimiter
   */
  public static int getFileScopeDelimitIndexFromExpression(String expression) {
    int fileScopeDelimIdx = -1;
    // Index checks use > 0, so a delimiter at position 0 is ignored; an expression starting with
    // ";" or "::" has no scope.
    if (!expression.isEmpty()) {  // if expression is null, NullPointerException raised
        
      int semiIdx = expression.indexOf(";");
      int atIdx = expression.indexOf("::");
      
      // find the first delimiter, if any
      if (semiIdx > 0 && atIdx > 0) {
        fileScopeDelimIdx = Math.min(semiIdx, atIdx);
      } else if (semiIdx > 0) {
        fileScopeDelimIdx = semiIdx;
      } else if (atIdx > 0) {
        fileScopeDelimIdx = atIdx;
      }
      
      if (fileScopeDelimIdx != -1) { // delimiter found
        
        // The delimiter length picks ";" when the chosen index equals semiIdx, which keeps it in
        // step with getFileScopeDelimitLength.
        int delimLen = (fileScopeDelimIdx == semiIdx) ? ";".length() : "::".length();
        // delimiter found, but ignore it if only whitespace follows
        String afterDelim = expression.substring(fileScopeDelimIdx + delimLen).replaceAll("^\\s+", "");  // remove all whitespace prefixes              
        // check to see if the symbol isn't empty
        if (afterDelim.isEmpty()) {
          // otherwise not a good delim
          fileScopeDelimIdx = -1;
        } 
      } 
    }
    return fileScopeDelimIdx;
  }
  
  /**
   * Mirrors the delimiter choice of getFileScopeDelimitIndexFromExpression but does not reject a
   * trailing-whitespace delimiter, so it can return 1 or 2 where the index method returned -1.
   * Returns 0 when there is no delimiter.
   */
  public static int getFileScopeDelimitLength(String expression) {
    
    if (!expression.isEmpty()) {  // if expression is null, NullPointerException raised
        
      int semiIdx = expression.indexOf(";");
      int atIdx = expression.indexOf("::");
      
      // find the first delimiter, if any
      if (semiIdx > 0 && atIdx > 0) {
          
        return (semiIdx < atIdx ? ";".length() : "::".length());
        
      } else if (semiIdx > 0) {
          
        return ";".length();
        
      } else if (atIdx > 0) {
          
        return "::".length();
      
      } 
    }
    
    return 0;
  }


/**
 * Checks if two file paths are the same except for the letter case of their
 * file extensions. Paths that do not have matching non-extension portions are
 * not considered a match. For example: unmatched: 1.c 2.d (not same length)
 * unmatched: a/1.c b/1.c unmatched: 1.c 1.S matched: 1.s 1.S matched:
 * /a/1.s /a/1.S
 *
 * @param pathA The first file path as a string.
 * @param pathB The second file path as a string.
 * @return {@code true} if the paths match except for the case of their extensions;
 *         {@code false} otherwise.
 */
  public static boolean isExtensionOnlyMismatch(String pathA, String pathB) 
  {
    // Equal length plus an equal last-dot position means only the extension's case can differ. A
    // name with no dot never matches, and a null path throws.
    if (pathA.length() != pathB.length())
      return false;

    int dotA = pathA.lastIndexOf('.');
    int dotB = pathB.lastIndexOf('.');

    if (dotA < 0 || dotB < 0 || dotA != dotB)
      return false;

    if (!pathA.substring(0, dotA).equals(pathB.substring(0, dotB)))
      return false;

    return pathA.substring(dotA).equalsIgnoreCase(pathB.substring(dotB));
  }

  /**
   * Finds the first statement line in a list of ISourceLines. If no statement line
   * is found, returns the first line in the list as a default.
   *
   * @param slines the list of ISourceLines to search
   * @return the first ISourceLine that is a statement line, or the first line if
   *         none found
   */
  public static ISourceLine getFirstStatementLine(List<ISourceLine> slines) 
  {
    // orElse is evaluated eagerly, so an empty list throws IndexOutOfBoundsException even when no
    // fallback would be needed.
    ISourceLine defaultLine = slines.stream()
      .filter(ISourceLine::isStatement)
      .findFirst()
      .orElse(slines.get(0));   
    return defaultLine;
  }
}
