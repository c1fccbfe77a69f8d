/*
 * Reads device records from the skde.skde XML document found through MPLABDocumentLocator and, for
 * one device name, builds a OneSKDE holding its pid, image and reflasher versions, type, id and
 * per-position config-bit masks. getSKDEInfo parses the document on every call, counts each
 * missing or out-of-range attribute, and returns null if any was counted. The OneSKDE it returns
 * is an inner instance tied to this DBase, whose folder is scanned to pick the newest reflasher or
 * image .hex file. getListOfPids is static and parses the same document on its own to gather the
 * distinct pids.
 */
package com.microchip.mplab.mdbcore.skde;

import com.microchip.crownking.Dendron;
import com.microchip.crownking.DocumentIndex;
import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.skde.other.commands.SKDEVersion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class DBase {
   /**
    * Directory scanned by OneSKDE file lookups; set only by the one-argument constructor, so it
    * stays null after the no-argument one.
    */
   File folder;
   private String dir;

   /**
    * Throws FileNotFoundException when the path does not exist; a path that exists but names a
    * plain file is still accepted.
    */
   public DBase(String directory) throws FileNotFoundException {
      this.dir = directory;
      folder = new File(directory);
      if (!folder.exists()) {
         throw new FileNotFoundException(directory + " does not exist");
      }
   }

   /**
    * Leaves dir and folder null; getSKDEInfo never touches the folder, but the file-lookup methods
    * of any OneSKDE it returns read it.
    */
   public DBase() {
   }

   /**
    * Each constant's byte is written as the two-digit field after the base name in file names,
    * e.g. PIC24F_1 gives REFLASHER_01_...; getSKDEInfo maps the XML id attribute to a constant by
    * its exact name through valueOf.
    */
   public enum SKDE_ID {

      DSPIC_30_1((byte) 0),
      PIC24F_1((byte) 1),
      PIC24H_1((byte) 2),
      DSPIC_MC_1((byte) 3),
      PIC18FJ_1((byte) 4),
      PIC32_1((byte) 5),
      MEMORY_1((byte) 6);
      private byte id;

      SKDE_ID(byte id) {
         this.id = id;
      }

      public byte getID() {
         return id;
      }
   }

   /**
    * Snapshot of one device record with no setters; it is non-static so its file lookups read the
    * enclosing DBase's folder. The config arrays are stored and returned as the same references
    * that were passed in, so callers share them.
    */
   public class OneSKDE {

      private String device = null;
      private int pid = -1;
      private SKDEVersion versionImage = null;
      private SKDEVersion versionReflasher = null;
      private boolean releaseControlUponExit = false;
      private SKDEManager.SKDEType type;
      private SKDE_ID id;
      public static final String REFLASHER_BASE_NAME = "REFLASHER";
      public static final String IMAGE_BASE_NAME = "SKDE";
      private static final String FILE_EXT = "hex";
      /**
       * Length of the part between base name and extension: "_", two-digit id, "_", then three
       * two-digit numbers, e.g. "_00_010203" is 10 characters.
       */
      private static final int LEN_WITH_NO_ROOT = 2 + 2 * 4; //file name has 4 numbers, "_" + alg	
      private static final int OFFSET_ALG = 1;
      /**
       * Offsets into that 10-character part: in "_00_010203" major is "01" at 4, minor "02" at 6
       * and rev "03" at 8.
       */
      private static final int OFFSET_MAJOR = 4;
      private static final int OFFSET_MINOR = 6;
      private static final int OFFSET_REV = 8;
      private static final int CHARS_PER_NUMBER = 2;
      /**
       * Indexed by config position; each entry is the bit mask read from the XML for that position
       * and 0 where none was given; null when configsize was 0.
       */
      private final int[] configBitsMustBeOne;
      private final int[] configBitsMustBeZero;
      private boolean usePE = false;
      /**
       * Same layout as the arrays above, filled only from entries whose debug attribute is true.
       */
      private final int[] configBitsMustBeOneForDebug;
      private final int[] configBitsMustBeZeroForDebug;

      OneSKDE(String device, int pid, SKDEVersion versionImage,
              SKDEVersion versionReflasher,
              boolean releaseControlUponExit,
              SKDEManager.SKDEType type,
              SKDE_ID id,
              int[] configBitsMustBeZero,
              int[] configBitsMustBeOne,
              boolean usePE,
              int[] configBitsMustBeZeroForDebug,
              int[] configBitsMustBeOneForDebug) {
         this.device = device;
         this.pid = pid;
         this.versionImage = versionImage;
         this.versionReflasher = versionReflasher;
         this.releaseControlUponExit = releaseControlUponExit;
         this.type = type;
         this.id = id;
         this.configBitsMustBeZero = configBitsMustBeZero;
         this.configBitsMustBeOne = configBitsMustBeOne;
         this.usePE = usePE;
         this.configBitsMustBeZeroForDebug = configBitsMustBeZeroForDebug;
         this.configBitsMustBeOneForDebug = configBitsMustBeOneForDebug;
      }

      public String getDevice() {
         return device;
      }

      public int getPid() {
         return pid;
      }

      public boolean isReleaseControlUponExit() {
         return releaseControlUponExit;
      }

      public SKDEVersion getVersionImage() {
         return versionImage;
      }

      public SKDEVersion getVersionReflasher() {
         return versionReflasher;
      }

      /**
       * Builds the name from the database version alone, e.g. id 0 and version 1.2.3 give
       * REFLASHER_00_010203.hex; %02d pads but does not cap, so a field of 100 or more widens the
       * name and it no longer parses back in getVersionFromFileName.
       */
      public String getExpectedReflasherName() {
         String s = String.format("%1$s_%2$02d_%3$02d%4$02d%5$02d%6$s",
                 REFLASHER_BASE_NAME,
                 id.getID(),
                 versionReflasher.getMajor(),
                 versionReflasher.getMinor(),
                 versionReflasher.getRev(),
                 "." + FILE_EXT);
         return s;
      }

      /**
       * Same pattern with the SKDE base name and the image version, e.g. PIC32_1 at 2.1.0 gives
       * SKDE_05_020100.hex.
       */
      public String getExpectedImageName() {
         String s = String.format("%1$s_%2$02d_%3$02d%4$02d%5$02d%6$s",
                 IMAGE_BASE_NAME,
                 id.getID(),
                 versionImage.getMajor(),
                 versionImage.getMinor(),
                 versionImage.getRev(),
                 "." + FILE_EXT);
         return s;
      }

      /**
       * Returns null unless the name starts with root, contains a dot, and the text between root
       * and the first dot is exactly 10 characters; the id digits are not compared here because
       * getFilesForThisSKDE already filtered on them. Non-digit version characters make
       * Byte.valueOf throw NumberFormatException.
       */
      private SKDEVersion getVersionFromFileName(String root, String fileName) {
         SKDEVersion res = null;
         if (!fileName.contains(".")) {
            return res;
         }
         if (fileName.length() < root.length()) {
            return res;
         }
         if (!fileName.substring(0, root.length()).equals(root)) {
            return res;
         }
         String verWithExt = fileName.substring(root.length());
         if (!verWithExt.contains(".")) {
            return res;
         }
         // Cuts at the first dot, so REFLASHER_00_010203.bak.hex still yields "_00_010203".
         String ver = verWithExt.substring(0, verWithExt.indexOf("."));//strip the extension

         if (ver.length() != LEN_WITH_NO_ROOT) {
            return res;
         }
         String major = ver.substring(OFFSET_MAJOR, OFFSET_MAJOR + CHARS_PER_NUMBER);
         String minor = ver.substring(OFFSET_MINOR, OFFSET_MINOR + CHARS_PER_NUMBER);
         String rev = ver.substring(OFFSET_REV, OFFSET_REV + CHARS_PER_NUMBER);
         res = new SKDEVersion(Byte.valueOf(major, 10), Byte.valueOf(minor, 10), Byte.valueOf(rev, 10));
         return res;
      }

      /**
       * Lists entries of folder that start with root and are strictly longer than it, so an entry
       * named exactly like the prefix is skipped; directories are matched as well as files.
       */
      String[] getFilesForThisSKDE(final String root) {
         FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) { //returns false if : 1. it's not the same SKDE 2. if there is only a root
               boolean ok = false;
               if (name.length() > root.length()) {
                  if (name.startsWith(root)) {
                     ok = true;
                  }
               }
               return ok;
            }
         };
         return folder.list(filter);
      }

      /**
       * Starts from the expected name and its version and switches to a listed file only when its
       * parsed version is newer than the best so far, so ties and unparsable names keep the
       * earlier choice. The expected name is returned even if no such file is present. Example:
       * expected REFLASHER_00_010203.hex with REFLASHER_00_010300.hex in the folder returns the
       * latter if SKDEVersion ranks 1.3.0 above 1.2.3.
       */
      public String getNewestFileName(String existentName, String root, SKDEVersion ver) {
         //need to check which file to load:
         //the existent file or a newer one found in the folder
         String res = existentName;
         SKDEVersion maxVer = ver;
         SKDEVersion v = null;
         //prefix of the name without the version, eg. REFLASHER_00_
         String fileWithRootAndAlg = String.format("%1$s_%2$02d_", root, id.getID());
         String[] possibleFiles = getFilesForThisSKDE(fileWithRootAndAlg);
         //get the newest one
         for (String aFileName : possibleFiles) {
            v = getVersionFromFileName(root, aFileName);
            if (v != null && v.isNewerThan(maxVer)) {
               maxVer = v;
               res = aFileName;
            }
         }
         return res;
      }

      /**
       * Both name getters fall back to the expected name when the folder holds nothing newer.
       */
      public String getReflasherName() {
         return getNewestFileName(getExpectedReflasherName(), REFLASHER_BASE_NAME, versionReflasher);
      }

      public String getImageName() {
         return getNewestFileName(getExpectedImageName(), IMAGE_BASE_NAME, versionImage);
      }

      public SKDEManager.SKDEType getType() {
         return type;
      }

      public int[] getConfigBitsMustBeOne() {
         return configBitsMustBeOne;
      }

      public int[] getConfigBitsMustBeZero() {
         return configBitsMustBeZero;
      }

      public int[] getConfigBitsMustBeOneForDebug() {
         return configBitsMustBeOneForDebug;
      }

      public int[] getConfigBitsMustBeZeroForDebug() {
         return configBitsMustBeZeroForDebug;
      }

      /**
       * @return the usePE
       */
      public boolean usePE() {
         return usePE;
      }
   }

   //returns a complete OneSKDE based on a device name
   public OneSKDE getSKDEInfo(String device) {
      // Returns null for an empty or null name, any load failure, or any counted data error;
      // malformed numbers or unknown type and id names instead throw from Integer.decode or
      // valueOf.
      OneSKDE res = null;

      if (device == null || "".equals(device)) {
         MPLABLogger.mplog.log(Level.SEVERE, "DBase::getSKDEInfo - Device cannot be empty");
         return res;
      }
      // Counts every problem instead of stopping at the first, so the log reports the total; any
      // nonzero count discards the whole record.
      int errorInData = 0;

      int pid = 0;
      String imageVersion = "";
      String reflasherVersion = "";
      boolean releaseOnExit = false;
      SKDEManager.SKDEType skdeType = null;
      SKDE_ID skdeID = null;
      int configSize = 0;
      boolean usePE = false;
      int[] mustbezeroes = null;
      int[] mustbeones = null;
      int[] mustbezeroesForDebug = null;
      int[] mustbeonesForDebug = null;

      byte maj = 0;
      byte min = 0;
      byte rev = 0;

      // Maps from config position to mask; a repeated position overwrites the earlier value, so
      // the arrays get the last one.
      HashMap<Integer, Integer> mustbezeroesPosVal = new HashMap();
      HashMap<Integer, Integer> mustbeonesPosVal = new HashMap();
      HashMap<Integer, Integer> mustbezeroesPosValForDebug = new HashMap();
      HashMap<Integer, Integer> mustbeonesPosValForDebug = new HashMap();

      Dendron den = new Dendron("http://crownking/skde", "skde");
      // The document is located and parsed afresh on every call; nothing is cached between calls.
      MPLABDocumentLocator locator = new MPLABDocumentLocator(null, null, "skde.skde", null, "SKDE.jar", null);
      if (locator == null) {
         MPLABLogger.mplog.log(Level.SEVERE, "DBase::getSKDEInfo - Could not locate skde.skde file");
         return res;
      }
      Document doc = null;
      InputStream inpStream = locator.locateDoc();

      if (inpStream == null) {
         MPLABLogger.mplog.log(Level.SEVERE, "DBase::getSKDEInfo - Could not stream skde.skde file");
         return res;
      }
      try {
         doc = DocumentIndex.openDoc(inpStream);
      } catch (IOException ex) {
         MPLABLogger.mplog.log(Level.SEVERE, "DBase::getSKDEInfo - Not able to open skde database file");
         return res;
      } catch (SAXException ex) {
         MPLABLogger.mplog.log(Level.SEVERE, "DBase::getSKDEInfo - SAXException");
         return res;
      } catch (ParserConfigurationException ex) {
         MPLABLogger.mplog.log(Level.SEVERE, "DBase::getSKDEInfo - Not able to parse skde database file");
         return res;
      }
      org.w3c.dom.Element root = doc.getDocumentElement();
      if (root == null) {
         MPLABLogger.mplog.log(Level.SEVERE, "DBase::getSKDEInfo - There is no root element in skde database file");
         return res;
      }

      List<Node> listOfChildren = den.children(root);

      // Check the list for a matching entry
      for (Node child : listOfChildren) {

         String dev = den.get(child, "name");


         // Matching ignores case, and every matching device is processed, so a later duplicate
         // entry overwrites earlier values; if none matches, the versions stay empty and the check
         // after the loop rejects the request.
         if (device.equalsIgnoreCase(dev)) {

            // Get the list of child nodes
            List<Node> deviceChildren = den.children(child);
            // Each child element is read for the same attributes, and each missing or empty one
            // adds an error, so one incomplete child fails the device even if another child is
            // complete.
            for (Node devChild : deviceChildren) {

               if (den.get(devChild, "pid") == null || "".equals(den.get(devChild, "pid"))) {
                  errorInData++;
               } else {
                  // Integer.decode accepts decimal, 0x hex and leading-0 octal, e.g. "0x8" and
                  // "010" both give 8.
                  pid = Integer.decode(den.get(devChild, "pid"));
               }

               if (den.get(devChild, "imageversion") == null || "".equals(den.get(devChild, "imageversion"))) {
                  errorInData++;
               } else {
                  imageVersion = den.get(devChild, "imageversion");
               }

               if (den.get(devChild, "reflasherversion") == null || "".equals(den.get(devChild, "reflasherversion"))) {
                  errorInData++;
               } else {
                  reflasherVersion = den.get(devChild, "reflasherversion");
               }

               if (den.get(devChild, "releaseonexit") == null || "".equals(den.get(devChild, "releaseonexit"))) {
                  errorInData++;
               } else {
                  releaseOnExit = Boolean.parseBoolean(den.get(devChild, "releaseonexit"));
               }

               if (den.get(devChild, "type") == null || "".equals(den.get(devChild, "type"))) {
                  errorInData++;
               } else {
                  skdeType = SKDEManager.SKDEType.valueOf(den.get(devChild, "type"));
               }

               if (den.get(devChild, "id") == null || "".equals(den.get(devChild, "id"))) {
                  errorInData++;
               } else {
                  skdeID = SKDE_ID.valueOf(den.get(devChild, "id"));
               }

               // Read before the nested mustbe entries of the same element, so their position
               // checks compare against this value; if absent it keeps its previous value, 0 on
               // the first element, and then every position fails.
               if (den.get(devChild, "configsize") == null || "".equals(den.get(devChild, "configsize"))) {
                  errorInData++;
               } else {
                  configSize = Integer.decode(den.get(devChild, "configsize"));
               }

               if (den.get(devChild, "usepe") == null || "".equals(den.get(devChild, "usepe"))) {
                  errorInData++;
               } else {
                  usePE = Boolean.parseBoolean(den.get(devChild, "usepe"));
               }

               List<Node> basicInfoChildren = den.children(devChild);
               for (Node bIChild : basicInfoChildren) {
                  if ("mustbezero".equals(bIChild.getLocalName())) {
                     int pos = 0;
                     int val = 0;

                     if (den.get(bIChild, "position") == null || "".equals(den.get(bIChild, "position"))) {
                        errorInData++;
                     } else {
                        pos = Integer.decode(den.get(bIChild, "position"));
                        if (pos < 0 || pos >= configSize) {
                           errorInData++;
                        }
                     }

                     if (den.get(bIChild, "value") == null || "".equals(den.get(bIChild, "value"))) {
                        errorInData++;
                     } else {
                        val = Integer.decode(den.get(bIChild, "value"));
                        // A mask of 0 counts as an error, so every stored entry in a valid record
                        // is nonzero.
                        if (val == 0) {
                           errorInData++;
                        }
                     }
                     // parseBoolean gives false for a missing or non-"true" debug attribute, so
                     // such entries go to the normal map; the entry is stored even when its
                     // position or value just failed, and the error count then discards the
                     // record.
                     if (Boolean.parseBoolean(den.get(bIChild, "debug"))) {
                        mustbezeroesPosValForDebug.put(pos, val);
                     } else {
                        mustbezeroesPosVal.put(pos, val);
                     }


                  } else if ("mustbeone".equals(bIChild.getLocalName())) {
                     int pos = 0;
                     int val = 0;
                     if (den.get(bIChild, "position") == null || "".equals(den.get(bIChild, "position"))) {
                        errorInData++;
                     } else {
                        pos = Integer.decode(den.get(bIChild, "position"));
                        if (pos < 0 || pos >= configSize) {
                           errorInData++;
                        }
                     }

                     if (den.get(bIChild, "value") == null || "".equals(den.get(bIChild, "value"))) {
                        errorInData++;
                     } else {
                        val = Integer.decode(den.get(bIChild, "value"));
                        if (val == 0) {
                           errorInData++;
                        }
                     }
                     if (Boolean.parseBoolean(den.get(bIChild, "debug"))) {
                        mustbeonesPosValForDebug.put(pos, val);
                     } else {
                        mustbeonesPosVal.put(pos, val);
                     }


                  }
               }
            }
         }
      }

      //make sure the fields are correctly written, and that all fields have an entry
      if (imageVersion.split("\\.").length != 3
              || reflasherVersion.split("\\.").length != 3) {
         errorInData++;
      }
      // With configsize 0 these size checks and the array building below are skipped, leaving all
      // four arrays null.
      if (configSize != 0) {
         if (mustbezeroesPosVal.size() > configSize) {
            errorInData++;
         }
         if (mustbeonesPosVal.size() > configSize) {
            errorInData++;
         }
         if (mustbezeroesPosValForDebug.size() > configSize) {
            errorInData++;
         }
         if (mustbeonesPosValForDebug.size() > configSize) {
            errorInData++;
         }
      }

      if (errorInData != 0) {
         MPLABLogger.mplog.log(Level.SEVERE, "DBase::getSKDEInfo - There was(were) atleast " + String.valueOf(errorInData) + " error(s) in the database.");
         return res;
      }

      // Copies each map into an array indexed by position; positions were range-checked above, so
      // every index is in bounds. Example: configsize 3 and mustbezero position 1 value 0x40 give
      // {0, 64, 0}.
      if (configSize != 0) {
         mustbezeroes = new int[configSize];
         mustbeones = new int[configSize];
         Set set = mustbezeroesPosVal.entrySet();
         Iterator iter = set.iterator();
         while (iter.hasNext()) {
            Map.Entry me = (Map.Entry) iter.next();
            mustbezeroes[(Integer) me.getKey()] = (Integer) me.getValue();
         }

         set = mustbeonesPosVal.entrySet();
         iter = set.iterator();
         while (iter.hasNext()) {
            Map.Entry me = (Map.Entry) iter.next();
            mustbeones[(Integer) me.getKey()] = (Integer) me.getValue();
         }
         mustbezeroesForDebug = new int[configSize];
         mustbeonesForDebug = new int[configSize];
         set = mustbezeroesPosValForDebug.entrySet();
         iter = set.iterator();
         while (iter.hasNext()) {
            Map.Entry me = (Map.Entry) iter.next();
            mustbezeroesForDebug[(Integer) me.getKey()] = (Integer) me.getValue();
         }

         set = mustbeonesPosValForDebug.entrySet();
         iter = set.iterator();
         while (iter.hasNext()) {
            Map.Entry me = (Map.Entry) iter.next();
            mustbeonesForDebug[(Integer) me.getKey()] = (Integer) me.getValue();
         }

      }

      //translate the version info
      maj = Integer.decode(imageVersion.split("\\.")[0]).byteValue();
      // Each part goes through Integer.decode then byteValue, which keeps the low 8 bits, so a
      // part of 300 becomes 44 and 200 becomes -56.
      min = Integer.decode(imageVersion.split("\\.")[1]).byteValue();
      rev = Integer.decode(imageVersion.split("\\.")[2]).byteValue();
      SKDEVersion imgVer = new SKDEVersion(maj, min, rev);

      maj = Integer.decode(reflasherVersion.split("\\.")[0]).byteValue();
      min = Integer.decode(reflasherVersion.split("\\.")[1]).byteValue();
      rev = Integer.decode(reflasherVersion.split("\\.")[2]).byteValue();
      SKDEVersion refVer = new SKDEVersion(maj, min, rev);

      // Mask arrays are passed in zero-then-one order to match the constructor parameters.
      res = new OneSKDE(device, pid, imgVer, refVer, releaseOnExit,
              skdeType, skdeID, mustbezeroes, mustbeones, usePE,
              mustbezeroesForDebug, mustbeonesForDebug);

      return res;
   }

   /**
    * Parses the document independently of any instance and returns an empty list on any load
    * failure. Pids from every device are kept as raw strings in first-seen order, with duplicates
    * removed by string equality, so "0x10" and "16" both appear.
    */
   public static LinkedList<String> getListOfPids() {
      LinkedList<String> listOfPIDs = new LinkedList<String>();

      Dendron den = new Dendron("http://crownking/skde", "skde");

      MPLABDocumentLocator locator = new MPLABDocumentLocator(null, null, "skde.skde", null, "SKDE.jar", null);
      if (locator == null) {
         MPLABLogger.mplog.log(Level.SEVERE, "DBase::getSKDEInfo - Could not locate skde.skde file");
         return listOfPIDs;
      }
      Document doc = null;
      InputStream inpStream = locator.locateDoc();

      if (inpStream == null) {
         MPLABLogger.mplog.log(Level.SEVERE, "DBase::getSKDEInfo - Could not stream skde.skde file");
         return listOfPIDs;
      }
      try {
         doc = DocumentIndex.openDoc(inpStream);
      } catch (IOException ex) {
         MPLABLogger.mplog.log(Level.SEVERE, "DBase::getSKDEInfo - Not able to open skde database file");
         return listOfPIDs;
      } catch (SAXException ex) {
         MPLABLogger.mplog.log(Level.SEVERE, "DBase::getSKDEInfo - SAXException");
         return listOfPIDs;
      } catch (ParserConfigurationException ex) {
         MPLABLogger.mplog.log(Level.SEVERE, "DBase::getSKDEInfo - Not able to parse skde database file");
         return listOfPIDs;
      }
      org.w3c.dom.Element root = doc.getDocumentElement();
      if (root == null) {
         MPLABLogger.mplog.log(Level.SEVERE, "DBase::getSKDEInfo - There is no root element in skde database file");
         return listOfPIDs;
      }

      List<Node> listOfChildren = den.children(root);

      // Collect the distinct pids of all devices
      for (Node child : listOfChildren) {

         // Get the list of child nodes
         List<Node> deviceChildren = den.children(child);
         for (Node devChild : deviceChildren) {

            // Entries with a missing or empty pid are skipped without being counted or logged.
            if (!(den.get(devChild, "pid") == null || "".equals(den.get(devChild, "pid")))) {
               String pid = den.get(devChild, "pid");
               if (!listOfPIDs.contains(pid)) {
                  listOfPIDs.add(pid);
               }
            }
         }
      }
      return listOfPIDs;

   }

   //returns the directory of the DBase
   public String getDirectory() {
      // Returns the path exactly as given to the constructor, or null after the no-argument one.
      return dir;
   }
}
