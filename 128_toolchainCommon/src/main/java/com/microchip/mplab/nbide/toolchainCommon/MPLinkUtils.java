/*
 * Builds linker command-line options that describe the memory a debug executive reserves, so the
 * linker can keep user code and data out of it. getDebugRangesCommandLine chooses between two
 * paths. The dynamic path collects every reserved range per memory type through
 * getReservedMemoryRanges, drops data ranges that touch SFRs and formats the result through
 * MemRegionType. The static path emits start/length symbols for the first program reserve and the
 * largest data reserve. Both paths read reserves from the configuration's reserve mediator with
 * the BUILD_ONLY flag and treat ranges as start/end pairs of longs.
 */
package com.microchip.mplab.nbide.toolchainCommon;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.Region;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Node;

public abstract class MPLinkUtils {
    
    /**
     * Uses the dynamic range list when LTUtils reports that the linker supports debug ranges, and
     * otherwise falls back to the fixed start/length symbol definitions.
     */
    public static String getDebugRangesCommandLine(LTUtilsConfiguration cfg) {
        boolean supportsDebugRanges = LTUtils.doesLinkerSuportDebugRanges(cfg);

        String commandLinePropsValue =
                supportsDebugRanges ? getOptionsForDebugExecDynamicRanges(cfg) : getOptionsForDebugExecStaticRanges(cfg);
        return commandLinePropsValue;
    }

    /**
     * Returns only the program range string when no device or family is known, because SFR
     * filtering and access qualification both need the device; otherwise it returns program and
     * qualified data strings joined by one space.
     */
    public static String getOptionsForDebugExecDynamicRanges(LTUtilsConfiguration cfg) {
        //parse params from config
        Map<MemRegionType, List<Pair<Long, Long>>> ranges = getReservedMemoryRanges(cfg);
        List<Pair<Long, Long>> prgRanges = ranges.get(MemRegionType.PROGRAM);
        List<Pair<Long, Long>> dataRanges = ranges.get(MemRegionType.DATA);

        // Mutating these pairs in place does not alter stored reserves, since selectDataReserves
        // builds a new pair per reserve; for example, a reserve 0x1E0..0x1EF arrives as (0x1E0,
        // 0x1F0) and becomes (0x1E0, 0x1EF) again.
        for (Pair<Long, Long> range : dataRanges) {
            range.second -= 1; // data reserves were stored with an exclusive end; make it inclusive
        }

        String prgStr = MemRegionType.PROGRAM.rangesToString(prgRanges);
        String dataStr = MemRegionType.DATA.rangesToString(dataRanges);

        if (cfg.pic == null || cfg.pic.getFamily() == null) {
            return prgStr;
        }

        List<Pair<Long, Long>> sfrRegions = MPLinkPICUtils.getSFRRegions(cfg.pic);
        List<Pair<Long, Long>> nonSFRDataRanges = new ArrayList();
        
        // A data range is kept only if it collides with none of the SFR regions, so a range that
        // overlaps any SFR is dropped whole rather than trimmed.
        for (Pair<Long, Long> pair : dataRanges) {
            boolean collisionDetected = false;
            
            for (Pair<Long, Long> sfr : sfrRegions) {
                if (MPLinkPICUtils.doRegionsCollide(pair, sfr)) {
                    collisionDetected = true;
                    break;
                }
            }
            
            if (false == collisionDetected) {
                nonSFRDataRanges.add(pair);
            }
        }

        // PIC18 parts qualify the data ranges against the device's access RAM layout; every other
        // family qualifies them against the shared GPR regions.
        switch (cfg.pic.getFamily()) {
            case PIC18: {
                List<QualifiedRange> qualifiedRamRangesC18 = MPLinkPICUtils.getQualifiedAcessRamRangesC18(cfg.pic, nonSFRDataRanges);
                dataStr = MemRegionType.DATA.qualifiedRangesToString(qualifiedRamRangesC18);
                break;
            }

            default: {
                List<Pair<Long, Long>> sharedGPRs = MPLinkPICUtils.getSharedGPRData(cfg.pic);
                // A null shared-GPR list is treated as having no shared regions, so qualification
                // still runs.
                if (sharedGPRs == null) {
                    sharedGPRs = new ArrayList<>();
                }
                List<QualifiedRange> qualifiedRamRangesNonC18 = MPLinkPICUtils.getQualifiedAcessRamRangesNonC18(sharedGPRs, nonSFRDataRanges);
                dataStr = MemRegionType.DATA.qualifiedRangesToString(qualifiedRamRangesNonC18);
                break;
            }
        }
        return prgStr + " " + dataStr;
    }

    /**
     * Returns an empty string when there is no configuration, no mediator or no reserve list;
     * otherwise it returns option tokens, each preceded by a space, in program-then-data order.
     */
    public static String getOptionsForDebugExecStaticRanges(LTUtilsConfiguration cfg) {
        // Special case for an empty project with no project context.
        if (cfg == null || null == cfg.reserveMediator) {
            return "";
        }
        StringBuilder res = new StringBuilder();

        List<ReserveRegion> allReserves = cfg.reserveMediator.GetReservedRegions(ReserveMediator.ReservedFlag.BUILD_ONLY);
        if (allReserves == null) {
            return "";
        }
        
        List<ReserveRegion> progReserves = selectProgReserves(allReserves);
        if (!progReserves.isEmpty()) {
            // Which reserve counts as first depends on the order in which the mediator returns
            // them; any further program reserves are ignored.
            ReserveRegion r = progReserves.get(0);

            // Only the first program reserve is used, and only if it starts within the instruction range.
            if (cfg.pic != null) {
                Pair<Long, Long> instRange = cfg.pic.getInstRange();
                // The check is inclusive here, so a reserve that starts exactly at the end of the
                // instruction range is still emitted.
                if (r.getStart() <= instRange.second) {
                    long endOfProgramMemory = r.getEnd();
                    
                    // For Baseline and Midrange families, there is typically an area of memory reserved for 
                    // calibration values at the end of the program memory.  Assuming the last instruction of 
                    // memory is a return statement, we will subtract 1 from the end of the debug memory to avoid 
                    // overlapping into the calibration area.
                    if ((FamilyDefinitions.Family.Baseline == cfg.pic.getFamily() || FamilyDefinitions.Family.Midrange == cfg.pic.getFamily())
                        && cfg.pic.hasCalibrationMemory()) {
                        // On this path the one-word trim applies whenever the device has
                        // calibration memory, whether or not the reserve reaches the end of
                        // memory.
                        endOfProgramMemory -= 1;                        
                    }
                    
                    res.append(" -u_DEBUGCODESTART=0x").append(Long.toHexString(r.getStart()));
                    // The length is end minus start. For example, reserve 0x1F00..0x1FFF gives
                    // 0xFF, and on a calibrated Midrange part the end becomes 0x1FFE, which gives
                    // 0xFE.
                    res.append(" -u_DEBUGCODELEN=0x").append(Long.toHexString(endOfProgramMemory - r.getStart()));
                }
            }
        }

        List<ReserveRegion> dataReserves = selectDataReserves(allReserves);
        if (!dataReserves.isEmpty()) {
            // Only a single data reserve can be passed as start/length symbols, so the largest one
            // is chosen.
            ReserveRegion r = selectLargestReserve(dataReserves);
            res.append(" -u_DEBUGDATASTART=0x").append(Long.toHexString(r.getStart()));
            res.append(" -u_DEBUGDATALEN=0x").append(Long.toHexString(r.getEnd() - r.getStart()));
        }

        return res.toString();
    }

    /**
     * Every MemRegionType gets an empty list up front, so callers can call get() without null
     * checks. Each missing source (mediator, device, boot range) is logged and skipped, so the map
     * may be only partly filled. A boot range taken from the debug executive runs from its load
     * address to the end of the device's boot config range.
     */
    public static Map<MemRegionType, List<Pair<Long, Long>>> getReservedMemoryRanges(LTUtilsConfiguration cfg) {
        Map<MemRegionType, List<Pair<Long, Long>>> ret = new EnumMap<>(MemRegionType.class);
        for (MemRegionType mrt : MemRegionType.values()) {
            ret.put(mrt, new ArrayList<Pair<Long, Long>>());
        }

        //parse TEM
        if (cfg.toolExecMediator == null) {
            MPLABLogger.mplog.log(Level.SEVERE, "MPLinkUtils::getReservedMemoryRanges, could not get Tool Exec Mediator");
        } else {
            try {
                // The executive's load records are collapsed into one record, and a range is added
                // only when that record targets boot memory.
                LoadRecord loadRecs = cfg.toolExecMediator.CollapseLoadRecords(cfg.toolExecMediator.LoadDebugExec());
                if (loadRecs != null && loadRecs.getMemType() == BootMemory.class) {
                    long start = loadRecs.getTargetAddress();
                    if (cfg.pic == null) {
                        MPLABLogger.mplog.log(Level.SEVERE, "MPLinkUtils::getReservedMemoryRanges, could not get the xPIC object.");
                    } else {
                        Pair<Long, Long> bcr = cfg.pic.getBootConfigRange();
                        if (bcr == null) {
                            MPLABLogger.mplog.log(Level.SEVERE, "MPLinkUtils::getReservedMemoryRanges, could not get the BOOT config area range.");
                        } else {
                            long end = bcr.second;
                            ret.get(MemRegionType.BOOT).add(new Pair<>(start, end));
                        }
                    }
                }
            } catch (TEMException e) {
                if (e.getType() == TEMException.FailType.FAILED_TO_READ_EXEC) {
                    // we may not have an exec selected
                    MPLABLogger.mplog.log(Level.INFO, "MPLinkUtils::getReservedMemoryRanges, no debug executive");
                } else {
                    MPLABLogger.mplog.log(Level.WARNING, "MPLinkUtils::getReservedMemoryRanges, failed to load the debug exec.");
                }
            }
        }

        //parse reserve mediator for Program and Data reserves
        if (cfg.reserveMediator == null) {
            MPLABLogger.mplog.log(Level.SEVERE, "MPLinkUtils::getReservedMemoryRanges, could not get ReserveMediator");
        } else {
            List<ReserveRegion> allReserves = cfg.reserveMediator.GetReservedRegions(ReserveMediator.ReservedFlag.BUILD_ONLY);
            if (allReserves == null) {
                allReserves = Collections.emptyList();
            }

            // Each reserve is routed by its memory class. A reserve is skipped when its selector
            // returns null or when an equal start/end pair is already in that type's list.
            for (ReserveRegion r : allReserves) {
                MemRegionType mrt;
                Pair<Long, Long> p;
                if (r.getMemory() == ProgramMemory.class) {
                    mrt = MemRegionType.PROGRAM;
                    p = selectProgReserves(r, cfg.pic);
                } else if (r.getMemory() == FileRegisters.class) {
                    mrt = MemRegionType.DATA;
                    p = selectDataReserves(r, cfg.pic);
                } else if (r.getMemory() == BootMemory.class) {
                    mrt = MemRegionType.BOOT;
                    p = reserveToPair(r);
                } else {
                    mrt = null;
                    p = null;
                    MPLABLogger.mplog.log(Level.SEVERE, "MPLinkUtils::getReservedMemoryRanges, unknown memory region type: {0}", r.getMemory());
                }
                if (null != p && null != mrt) {
                    List<Pair<Long, Long>> list = ret.get(mrt);
                    if (!contains(list, p)) {
                        list.add(p);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Matches pairs by equal start and end values through Long.equals, and returns false for a
     * null list, an empty list or a null pair.
     */
    private static boolean contains(List<Pair<Long, Long>> list, Pair<Long, Long> pair) {
        if (list == null || list.isEmpty() || pair == null) {
            return false;
        }
        for (Pair<Long, Long> temp : list) {
            if (temp.first.equals(pair.first) && temp.second.equals(pair.second)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the reserve unchanged when the device or its instruction range is unavailable. It
     * returns null when the reserve starts at or beyond the instruction range end. Otherwise it
     * trims the end by one only for calibrated Baseline/Midrange parts whose reserve ends exactly
     * at that end; for example, with end 0x3FF, reserve 0x3E0..0x3FF becomes (0x3E0, 0x3FE).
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
        // Reserves starting at or beyond the end of the instruction range are dropped.
        if (r.getStart() < instRange.second) {
            long endOfProgramMemory = r.getEnd();
            // For Baseline and Midrange families, there is typically an area of memory reserved for 
            // calibration values at the end of the program memory.  Assuming the last instruction of 
            // memory is a return statement, we will subtract 1 from the end of the debug memory to avoid 
            // overlapping into the calibration area.
            if ((FamilyDefinitions.Family.Baseline == pic.getFamily() || FamilyDefinitions.Family.Midrange == pic.getFamily())
                    && pic.hasCalibrationMemory() && (endOfProgramMemory == instRange.second)) {
                endOfProgramMemory -= 1;
            }
            p = new Pair<>(p.first, endOfProgramMemory);
            return p;
        } else {
            return null;
        }
    }

    // mapper
    private static Pair<Long, Long> reserveToPair(ReserveRegion r) {
        return new Pair<>(r.getStart(), r.getEnd());
    }

    /**
     * Data pairs carry an exclusive end (end + 1), which getOptionsForDebugExecDynamicRanges
     * undoes. A reserve is rejected when either endpoint falls inside the device's "debugram" GPR
     * region. If several regions have that ID, the last one found wins. If there is none, both
     * bounds stay 0 and only reserves with an endpoint at address 0 are dropped.
     */
    private static Pair<Long, Long> selectDataReserves(ReserveRegion r, xPIC pic) {
        Pair<Long, Long> p = new Pair<>(r.getStart(), r.getEnd() + 1);
        if (null == pic) {
            MPLABLogger.mplog.log(Level.SEVERE, "MPLinkUtils::selectDataReserves, could not get the xPIC object.");
            return p;
        }
        long debugRAMBeginAddr = 0;
        long debugRAMEndAddr = 0;
        /* get the debug ram range */
        Iterator iterator = pic.getGPRRegions().iterator();
        while (iterator.hasNext()) {
            Region region = new Region((Node) iterator.next());
            if (region.getID().equals("debugram")) {
                debugRAMBeginAddr = region.getBeginAddr();
                debugRAMEndAddr = region.getEndAddr();
            }
        }
        /* Checking if the reserve start/or end address is falling in the debugram or not */
        if ((r.getStart() >= debugRAMBeginAddr && r.getStart() <= debugRAMEndAddr)
                || (r.getEnd() >= debugRAMBeginAddr && r.getEnd() <= debugRAMEndAddr)) {
            return null;
        }
        return p;
    }
    // option a, keep multiple regions

    private static List<ReserveRegion> selectDataReserves(List<ReserveRegion> allReserves) {
        List<ReserveRegion> result = new ArrayList();
        for (ReserveRegion r : allReserves) {
            if (r.getMemory() == FileRegisters.class) {
                result.add(r);
            }
        }
        return result;
    }

    /**
     * Keeps only program-memory reserves, in input order, so the caller's "first" reserve is the
     * mediator's first.
     */
    private static List<ReserveRegion> selectProgReserves(List<ReserveRegion> allReserves) {
        List<ReserveRegion> result = new ArrayList<>();
        for (ReserveRegion r : allReserves) {
            if (r.getMemory() == ProgramMemory.class) {
                result.add(r);
            }
        }
        return result;
    }

    // option b, select one of the regions - largest one
    private static ReserveRegion selectLargestReserve(List<ReserveRegion> reserves) {
        ReserveRegion largestReserve = null;

        for (ReserveRegion r : reserves) {

            if (largestReserve == null) {
                largestReserve = r;
            } else if (r.getEnd() - r.getStart() > largestReserve.getEnd() - largestReserve.getStart()) {
                largestReserve = r;
            }
        }
        return largestReserve;
    }
}
