/*
 * Builds the debug-related option strings for MPLink from the memory that the debug tool reserves.
 * getDebugRangesCommandLine picks one of two forms. The first is explicit "-r=" range options
 * built from getReservedMemoryRanges, which collects the boot area from the debug executive and
 * every build-only reserve, sorted into program, data and boot lists. The second is "-u_DEBUG..."
 * symbol definitions taken straight from the reserve mediator. Data ranges keep an exclusive upper
 * bound until output, and program reserves are clipped for Baseline and Midrange parts that have
 * calibration memory. A missing mediator or device object shortens or empties the result instead
 * of raising an error.
 */
package com.microchip.mplab.nbide.toolchainCommon;

import com.microchip.crownking.Pair;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.ToolExecMediator.LoadRecord;
import com.microchip.mplab.mdbcore.ToolExecMediator.ReserveMediator;
import com.microchip.mplab.mdbcore.ToolExecMediator.ReserveRegion;
import com.microchip.mplab.mdbcore.ToolExecMediator.TEMException;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public abstract class MPLinkUtils {
  /**
   * Uses dynamic "-r=" ranges when LTUtils reports that the configured linker supports them, and
   * the static symbol form otherwise.
   */
  public static String getDebugRangesCommandLine(LTUtilsConfiguration cfg) {
    boolean supportsDebugRanges = LTUtils.doesLinkerSuportDebugRanges(cfg);
    return supportsDebugRanges ? getOptionsForDebugExecDynamicRanges(cfg) : getOptionsForDebugExecStaticRanges(cfg);
  }

  /**
   * Emits one "-r=ROM@..." option per program reserve. When the device family is known, it also
   * emits one qualified "-r=RAM@..." option per data reserve that lies outside every SFR region.
   * Without a device object or family, only the program part is returned.
   */
  public static String getOptionsForDebugExecDynamicRanges(LTUtilsConfiguration cfg) {
    Map<MemRegionType, List<Pair<Long, Long>>> ranges = getReservedMemoryRanges(cfg);
    
    List<Pair<Long, Long>> prgRanges = ranges.get(MemRegionType.PROGRAM);
    List<Pair<Long, Long>> dataRanges = ranges.get(MemRegionType.DATA);
    
    // -r={RANGE}@{BEGIN_ADR}:{END_ADR}
    // -r=RAM@028:033
    // Note: ranges are inclusive (subtracting 1 from upper bound).

    for (Pair<Long, Long> range : dataRanges) {
      // Data pairs arrive as start and end+1, so this step gives back the reserve's own end: a
      // reserve 0x28..0x33 is held as (0x28, 0x34) and becomes (0x28, 0x33). The pairs are changed
      // in place, so the SFR check and the qualified output below both see inclusive ends.
      range.second -= 1;
    }
    
    // rangesToString prints second minus 1 as the upper bound, while program pairs keep the
    // reserve's own end, so (0x100, 0x200) is printed as "-r=ROM@0x100:0x1FF".
    String prgStr = MemRegionType.PROGRAM.rangesToString(prgRanges);  
    String dataStr = MemRegionType.DATA.rangesToString(dataRanges);
    
    if ((cfg.pic == null) || (cfg.pic.getFamily() == null)) {
      return prgStr;
    }
    
    List<Pair<Long, Long>> sfrRegions = MPLinkPICUtils.getSFRRegions(cfg.pic);
    
    // remove any reserved area which is in the SFR range 
    List<Pair<Long, Long>> nonSFRDataRanges = new ArrayList();
    // A data range is dropped as soon as doRegionsCollide reports an overlap with any SFR region;
    // the inner loop stops at the first hit.
    for (Pair<Long, Long> pair : dataRanges) {
      boolean collisionDetected = false;
      for (Pair<Long, Long> sfr : sfrRegions) {
        if (MPLinkPICUtils.doRegionsCollide(pair, sfr)) {
          collisionDetected = true;
          break;
        }
      }
      if (false == collisionDetected) nonSFRDataRanges.add(pair);
    }
    
    // unfortunately, we need separate treatment of PIC18 chips and non PIC18 chips.
    switch(cfg.pic.getFamily()) {
      case PIC18: 
        // For PIC18 the device object and the remaining ranges decide the qualifiers.
        List<QualifiedRange> qualifiedRamRangesC18 = MPLinkPICUtils.getQualifiedAcessRamRangesC18(cfg.pic, nonSFRDataRanges);
        dataStr = MemRegionType.DATA.qualifiedRangesToString(qualifiedRamRangesC18);
        break;
      default:
        List<Pair<Long, Long>> sharedGPRs = MPLinkPICUtils.getSharedGPRData(cfg.pic);
        // Non-PIC18 families classify against the shared GPR list, which becomes an empty list
        // when the device reports none, so the helper never receives null.
        if (sharedGPRs == null) {
          sharedGPRs = new ArrayList<Pair<Long, Long>>();
        }
        List<QualifiedRange> qualifiedRamRangesNonC18 = MPLinkPICUtils.getQualifiedAcessRamRangesNonC18(sharedGPRs, nonSFRDataRanges);
        dataStr = MemRegionType.DATA.qualifiedRangesToString(qualifiedRamRangesNonC18);
        break;
    }
    
    // Program and data options are joined by one space, which is present even when one side is
    // empty.
    return prgStr + " " + dataStr;
  }
  
  /**
   * Emits "_DEBUGCODESTART"/"_DEBUGCODELEN" for the first program reserve and
   * "_DEBUGDATASTART"/"_DEBUGDATALEN" for the largest data reserve, as hex "-u" definitions each
   * preceded by a space. A null configuration, mediator or reserve list yields "".
   */
  public static String getOptionsForDebugExecStaticRanges(LTUtilsConfiguration cfg) {
    if ((cfg == null) || (null == cfg.reserveMediator)) {
      return "";
    }
    
    StringBuilder res = new StringBuilder();
    
    List<ReserveRegion> allReserves = cfg.reserveMediator.GetReservedRegions(ReserveMediator.ReservedFlag.BUILD_ONLY);
    if (allReserves == null) {
      return "";
    }
    
    List<ReserveRegion> progReserves = selectProgReserves(allReserves);
    if (!progReserves.isEmpty()) {
      // Only the first program reserve counts, and only if it starts at or below the upper bound
      // of the device's instruction range. With no device object, no code symbols are written.
      ReserveRegion r = progReserves.get(0);
      if (cfg.pic != null) {
        Pair<Long, Long> instRange = cfg.pic.getInstRange();
        if (r.getStart() <= instRange.second) {
          long endOfProgramMemory = r.getEnd();
          if ((FamilyDefinitions.Family.Baseline == cfg.pic.getFamily()) || (FamilyDefinitions.Family.Midrange == cfg.pic.getFamily())) {
            if (cfg.pic.hasCalibrationMemory()) {
              // devices with calibration memory: exclude the last program word from the reserved range.
              endOfProgramMemory -= 1;
            }
          }
          res.append(" -u_DEBUGCODESTART=0x").append(Long.toHexString(r.getStart()));
          // The length is end minus start. For example, a reserve from 0x1F00 to 0x1FFF on a
          // Midrange part with calibration memory has its end cut to 0x1FFE, giving a length of
          // 0x1FE.
          res.append(" -u_DEBUGCODELEN=0x").append(Long.toHexString(endOfProgramMemory - r.getStart()));
        }
      }
    }
    
    List<ReserveRegion> dataReserves = selectDataReserves(allReserves);
    if (!dataReserves.isEmpty()) {
      ReserveRegion r = selectLargestReserve(dataReserves);
      res.append(" -u_DEBUGDATASTART=0x").append(Long.toHexString(r.getStart()));
      // The data length is likewise end minus start, with no 1 added.
      res.append(" -u_DEBUGDATALEN=0x").append(Long.toHexString(r.getEnd() - r.getStart()));
    }
    
    return res.toString();
  }
  
  /**
   * Returns an EnumMap holding a list for every MemRegionType, filled from the debug executive's
   * boot image and from the build-only reserves. Every list is present even if empty, so callers
   * can get() any type without a null check. Each failing step is logged and skipped, and the next
   * source is still read.
   */
  public static Map<MemRegionType, List<Pair<Long, Long>>> getReservedMemoryRanges(LTUtilsConfiguration cfg) {
    Map<MemRegionType, List<Pair<Long, Long>>> ret = new EnumMap<MemRegionType, List<Pair<Long, Long>>>(MemRegionType.class);
    for (MemRegionType mrt : MemRegionType.values()) {
      ret.put(mrt, new ArrayList<Pair<Long, Long>>());
    }
    
    if (cfg.toolExecMediator == null) {
      MPLABLogger.mplog.log(Level.SEVERE, "MPLinkUtils::getReservedMemoryRanges, could not get Tool Exec Mediator");
    } else {
      try {
        // The executive's load records are merged into one. Only a record in boot memory
        // contributes, spanning from its target address to the upper bound of the device's boot
        // configuration range.
        LoadRecord loadRecs = cfg.toolExecMediator.CollapseLoadRecords(cfg.toolExecMediator.LoadDebugExec());
        if (loadRecs != null) {
          if (loadRecs.getMemType() == BootMemory.class) {
            long start = loadRecs.getTargetAddress();
            if (cfg.pic == null) {
              MPLABLogger.mplog.log(Level.SEVERE, "MPLinkUtils::getReservedMemoryRanges, could not get the xPIC object.");
            } else {
              Pair<Long, Long> bcr = cfg.pic.getBootConfigRange();
              if (bcr == null) {
                MPLABLogger.mplog.log(Level.SEVERE, "MPLinkUtils::getReservedMemoryRanges, could not get the BOOT config area range.");
              } else {
                long end = bcr.second;
                ret.get(MemRegionType.BOOT).add(new Pair(start, end));
              }
            }
          }
        }
      } catch (TEMException e) {
        // FAILED_TO_READ_EXEC means there is no executive and is logged as info; any other load
        // failure is a warning. In both cases the reserve-mediator part still runs.
        if (e.getType() == TEMException.FailType.FAILED_TO_READ_EXEC) {
          MPLABLogger.mplog.log(Level.INFO, "MPLinkUtils::getReservedMemoryRanges, no debug executive");
        } else {
          MPLABLogger.mplog.log(Level.WARNING, "MPLinkUtils::getReservedMemoryRanges, failed to load the debug exec.");
        }
      }
    }
    
    if (cfg.reserveMediator == null) {
      MPLABLogger.mplog.log(Level.SEVERE, "MPLinkUtils::getReservedMemoryRanges, could not get ReserveMediator");
    } else {

      List<ReserveRegion> allReserves = cfg.reserveMediator.GetReservedRegions(ReserveMediator.ReservedFlag.BUILD_ONLY);
      if (allReserves == null) {
        allReserves = Collections.emptyList();
      }

      // Each reserve is routed by its memory class. Program reserves go through the device-aware
      // selectProgReserves, data reserves get an exclusive end, and boot reserves are kept as they
      // are. Any other class is logged and skipped.
      for (ReserveRegion r : allReserves) {
        MemRegionType mrt;
        Pair<Long, Long> p;
        if (r.getMemory() == ProgramMemory.class) {
          mrt = MemRegionType.PROGRAM;
          p = selectProgReserves(r, cfg.pic);
        } else if (r.getMemory() == FileRegisters.class) {
          mrt = MemRegionType.DATA;
          p = selectDataReserves(r);
        } else if (r.getMemory() == BootMemory.class) {
          mrt = MemRegionType.BOOT;
          p = reserveToPair(r);
        } else {
          mrt = null;
          p = null;
          MPLABLogger.mplog.log(Level.SEVERE, "MPLinkUtils::getReservedMemoryRanges, unknown memory region type: {0}", r.getMemory());
        }
      
        // A null pair means selectProgReserves rejected the reserve, so nothing is added.
        if (null != p) {
          if (null != mrt) {
            ret.get(mrt).add(p);
          }
        }
      }
    }
    
    return ret;
  }

  /**
   * Turns a program reserve into (start, end), clipped for calibration memory. Without a device
   * object or instruction range, the unclipped pair is returned. A reserve that starts at or past
   * the instruction range's upper bound returns null, and the caller leaves it out.
   */
  private static Pair<Long, Long> selectProgReserves(ReserveRegion r, xPIC pic) {
    Pair<Long, Long> p = reserveToPair(r);
    if (null == pic) {
      MPLABLogger.mplog.log(Level.SEVERE, "MPLinkUtils::selectProgReserves, could not get the xPIC object.");
      return p;
    }
    
    Pair<Long, Long> instRange = pic.getInstRange();
    if (null == instRange) {
      MPLABLogger.mplog.log(Level.SEVERE, "MPLinkUtils::selectProgReserves, could not get the pic inst-range.");
      return p;
    }
    
    if (r.getStart() < instRange.second) {
      long endOfProgramMemory = r.getEnd();
      if ((FamilyDefinitions.Family.Baseline == pic.getFamily()) || (FamilyDefinitions.Family.Midrange == pic.getFamily())) {
        if (pic.hasCalibrationMemory()) {
          // Trims only when the reserve ends exactly at the instruction range's upper bound. For
          // example, an upper bound of 0x3FF with a reserve 0x3F0..0x3FF gives (0x3F0, 0x3FE).
          if (endOfProgramMemory == instRange.second) {
            // if a secondary region range == instruction range, it means linker has allocated a secondary region for calibration data,
            // we want to exclude it.
            endOfProgramMemory -= 1;
          }
        }
      }
      
      p = new Pair(p.first, endOfProgramMemory);
      
      return p;
    }
    return null;
  }

  /**
   * Keeps the reserve's start and end unchanged, which is the form used for boot reserves.
   */
  private static Pair<Long, Long> reserveToPair(ReserveRegion r) {
    return new Pair(r.getStart(), r.getEnd());
  }
  
  /**
   * Adds 1 to the end to make it exclusive, so 0x28..0x33 becomes (0x28, 0x34).
   */
  private static Pair<Long, Long> selectDataReserves(ReserveRegion r) {
    return new Pair(r.getStart(), r.getEnd() + 1);
  }
  
  /**
   * Keeps only file-register reserves, in their original order.
   */
  private static List<ReserveRegion> selectDataReserves(List<ReserveRegion> allReserves) {
    List<ReserveRegion> result = new ArrayList();
    for (ReserveRegion r : allReserves) {
      if (r.getMemory() == FileRegisters.class) result.add(r);
    }
    return result;
  }
  
  /**
   * Keeps only program-memory reserves, in their original order, so index 0 is the first one the
   * mediator listed.
   */
  private static List<ReserveRegion> selectProgReserves(List<ReserveRegion> allReserves) {
    List<ReserveRegion> result = new ArrayList();
    for (ReserveRegion r : allReserves) {
      if (r.getMemory() == ProgramMemory.class) result.add(r);
    }
    return result;
  }
  
  /**
   * Compares spans as end minus start and switches only on a strictly larger span, so the earliest
   * of equal spans wins. An empty list gives null, which both callers avoid by checking isEmpty
   * first.
   */
  private static ReserveRegion selectLargestReserve(List<ReserveRegion> reserves) {
    ReserveRegion largestReserve = null;
    for (ReserveRegion r : reserves) {
      if (largestReserve == null) {
        largestReserve = r;
      } else {
        if (r.getEnd() - r.getStart() > largestReserve.getEnd() - largestReserve.getStart()) {
          largestReserve = r;
        }
      }
    }
    return largestReserve;
  }
  
  
}
