/*
 * Builds the emulation-memory read lists and decodes debug state for a hardware debug tool,
 * handing chip-specific details to one strategy object chosen from the emulation engine name that
 * the ControlPointMediator reports. Each strategy's constructor replaces the shared MemWrites
 * array with the reads its chip needs. GetDebugInfoData then fills those buffers from the
 * PhysicalMemory objects given to SetMemory and passes them to the strategy's ArrangeDbgData for
 * reformatting. GetBPThatCausedBreak expects the buffers listed by GetReadsForBPThatCausedBreak,
 * filled and in the same order; it turns their flag bits into a slot or event and looks that up
 * through the shared cpQuery filter. The class also keeps a registry of DMA reads keyed by a short
 * ID, and holds a writable control point store from GetBPs until SetBPs commits it.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.ControlPointMediator.CombinerUtils;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointQuery;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStore;
import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerController;
import com.microchip.mplab.mdbcore.ControlPointMediator.EmulationCapabilities;
import com.microchip.mplab.mdbcore.ControlPointMediator.FieldPosition;
import com.microchip.mplab.mdbcore.ControlPointMediator.TraceController;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPointStore;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.open.util.binaryconversion.Converters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RIResourceAssembler implements RIResourceAssemblerInterface {

    /**
     * Caps the DMA registry: AddDMARead refuses a new entry once DMAReads holds this many, and
     * GetNextDMAIndex stops searching with false once its pass counter reaches this value.
     */
    public static final int MAX_DMA_READS = 60;

    /**
     * Set once by the constructor, which dereferences it straight away; the inner strategy classes
     * reach it through RIResourceAssembler.this.
     */
    protected ControlPointMediator CPMediator;
    /**
     * The reads a strategy needs from target memory. Each strategy constructor assigns a fresh
     * array here, GetDebugInfoData reads into each entry's DataBuf in place, and ArrangeDbgData
     * either returns this array itself or builds a reformatted copy from it. Entry order is fixed
     * per strategy because stopwatch positions and the tail handling in ArrangeDbgData index into
     * it.
     */
    protected MemoryWriteInfo[] MemWrites;
    protected RIDataInterface.ICDTypes ICDType;

    /**
     * The mediator and RIData are stored before SetICDType runs because strategy constructors call
     * getEmulationCapabilities() and RIData methods. The field initializers at the bottom of the
     * class (DMAReads, cpQuery, emulMem) have already run by this point, since Java runs them
     * before the constructor body.
     */
    public RIResourceAssembler(ControlPointMediator CPM, RIDataInterface Data) {
        this.CPMediator = CPM;
        this.RIData = Data;
        // Read once here, so GetStopwatchStartAddr returns this stored copy rather than asking the
        // capabilities again.
        this.StopWatchAddr = this.CPMediator.getEmulationCapabilities().getStopwatchResultAddress();
        SetICDType(null);
    }

    /**
     * Clears only the DMA read registry; the chosen strategy, MemWrites, the memories and any held
     * writable store stay as they are.
     */
    @Override
    public void Unload() {
        DMAReads.clear();
    }

    /**
     * The Type argument is not consulted; the strategy is picked from the mediator's emulation
     * engine name. A name with no match, or a null mediator, leaves AsmFuncs as it was, which is
     * null straight after construction. Constructing a new strategy replaces MemWrites as a side
     * effect.
     */
    @Override
    public void SetICDType(RIDataInterface.ICDTypes Type) {
        RIResourceAssemblerFunctions DbgData = null;

        if (null != CPMediator) {
            String ICDType = CPMediator.getEmulationCapabilities().getEmulEngineName();
            // Names are compared exactly with String.equals. ejtag, ejtagonly, ejtagonlyplustrace
            // and ejtagonlyiflowtrace2 all map to the same PIC32MXDbgData layout, while ejtagbvci
            // and ejtagupbv1 get its two variants.
            if (ICDType.equals("ejtag")) {
                DbgData = new PIC32MXDbgData();
            } else if (ICDType.equals("ejtagbvci")) {
                DbgData = new PIC32MXDbgDataBVCI();
            } else if (ICDType.equals("ejtagupbv1")) {
                DbgData = new PIC32DbgDataUPB1();
            } else if (ICDType.equals("dspic")) {
                DbgData = new PIC30FDbgData();
            } else if (ICDType.equals("icdv3")) {
                DbgData = new ICD_V3_DbgData();
            } else if (ICDType.equals("icdv4")) {
                DbgData = new ICD_V4_DbgData();
            } else if (ICDType.equals("icdv4nobkdah")) {
                DbgData = new ICD_V4_NoBKDAH_DbgData();
            } else if (ICDType.equals("icdv5")) {
                DbgData = new ICD_V5_DbgData();
            } else if (ICDType.equals("icdv6")) {
                DbgData = new ICD_V6_DbgData();
            } else if (ICDType.equals("icdv7")) {
                DbgData = new ICD_V7_DbgData();
            } else if (ICDType.equals("icdv2")) {
                DbgData = new ICD_V2_DbgData();
            } else if (ICDType.equals("icdv1")) {
                DbgData = new ICD_V1_DbgData();
            } else if (ICDType.equals("18f")) {
                DbgData = new Basic18FDbgData();
            } else if (ICDType.equals("16f")) {
                DbgData = new MidrangeDbgData();
            } else if (ICDType.equals("16fv1")) {
                DbgData = new EnMidrangeV1DbgData();
            } else if (ICDType.equals("16fv2")) {
                DbgData = new EnMidrangeV2DbgData();
            } else if (ICDType.equals("727v2")) {
                DbgData = new Midrange727v2DbgData();
            } else if (ICDType.equals("16fv3")) {
                DbgData = new EnMidrangeV3DbgData();
            } else if (ICDType.equals("ejtagonly")) {
                DbgData = new PIC32MXDbgData();
            } else if (ICDType.equals("ejtagonlyplustrace")) {
                DbgData = new PIC32MXDbgData();
            } else if (ICDType.equals("ejtagonlyiflowtrace2")) {
                DbgData = new PIC32MXDbgData();
            } else if (ICDType.equals("16fv4")) {
                DbgData = new EnMidrangeV4DbgData();
            } else if (ICDType.equals("10f320v2")) {
                DbgData = new Midrange10f320v2DbgData();
            } else if (ICDType.equals("16fv6")) {
                DbgData = new EnMidrangeV6DbgData();
            } else if (ICDType.equals("ipswich")) {
                DbgData = new IpswichDbgData();
            } else if (ICDType.equals("icd8bitv1mid")) {
                DbgData = new ICD8BitV1Midrange();
            } else if (ICDType.equals("icd8bitv118f")) {
                DbgData = new ICD8BitV118F();
            } else if (ICDType.equals("icd8bitv218f")) {
                DbgData = new ICD8BitV218F();
            }
        }

        if (DbgData != null) {
            this.AsmFuncs = DbgData;
        }
    }

    /**
     * When both snapshots have the same length, returns deep clones of only the entries that
     * differ. Otherwise it returns the whole new snapshot. Example: an OldInfo of 3 entries where
     * only index 1 differs gives a one-element array holding a clone of NewInfo[1], while an
     * OldInfo of 2 against a new 3 gives all 3. The comparison is positional, so OldInfo has to
     * come from an earlier call on the same strategy for the indexes to line up.
     */
    @Override
    public MemoryWriteInfo[] GetDebugInfoDataChangeOnly(MemoryWriteInfo[] OldInfo) {
        MemoryWriteInfo[] NewInfo = GetDebugInfoData(false);
        ArrayList<MemoryWriteInfo> RetInfo = new ArrayList<MemoryWriteInfo>();
        int i = 0;
        MemoryWriteInfo[] RetArray;
        if (OldInfo.length == NewInfo.length) {
            for (MemoryWriteInfo mwi : OldInfo) {
                if (!mwi.Equals(NewInfo[i])) {
                    RetInfo.add(NewInfo[i].DeepClone());
                }
                i++;
            }
            RetArray = new MemoryWriteInfo[RetInfo.size()];
            RetInfo.toArray(RetArray);
        } else {
            RetArray = NewInfo;
        }
        return RetArray;
    }

    /**
     * Fills each MemWrites buffer from the memory its Type names and returns the strategy's
     * ArrangeDbgData result, or null when there is no mediator. SetMemory must have supplied
     * emulMem before any RI_EMUL entry is read.
     */
    @Override
    public MemoryWriteInfo[] GetDebugInfoData(boolean RefreshEmulMem) {
        if (this.CPMediator != null) {

            if (MemWrites[0].Type == RIDataInterface.MemTypes.RI_EMUL) {
                PhysicalMemory emulMem = this.emulMem;
            }
            // With RefreshEmulMem set, the mediator's toTarget runs before any read, so the reads
            // come after whatever it applies.
            if (RefreshEmulMem) {
                this.CPMediator.toTarget();
            }

            for (int i = 0; i < MemWrites.length; i++) {

                MemoryWriteInfo memWI = MemWrites[i];
                // Keeps the low 32 bits as a non-negative long, so a sign-extended value such as
                // 0xFFFFFFFFFF302000 is read at 0xFF302000.
                long StartAddr = memWI.StartAddress & 0xFFFFFFFFL;
                // EndAddr holds the buffer length. Read takes it as the byte count, the same
                // length-then-buffer form used elsewhere in this class, so each read fills DataBuf
                // exactly.
                long EndAddr = memWI.DataBuf.length & 0xFFFFFFFFL;

                if (memWI.Type == RIDataInterface.MemTypes.RI_EMUL) {
                    this.emulMem.Read(StartAddr, EndAddr, memWI.DataBuf);
                } else if (memWI.Type == RIDataInterface.MemTypes.RI_PERIPH) {
                    // Peripheral reads are skipped when SetMemory gave no peripheral memory,
                    // leaving that DataBuf as it was. The RI_PIC32_FREEZE_EMU branch below has no
                    // such check and needs periphMem set.
                    if (this.periphMem != null) {
                        this.periphMem.Read(StartAddr, EndAddr, memWI.DataBuf);
                    }
                } else if (memWI.Type == RIDataInterface.MemTypes.RI_PIC32_FREEZE_EMU) {
                    this.periphMem.Read(StartAddr, EndAddr, memWI.DataBuf);
                }
            }
            // Several strategies return MemWrites itself here, so the returned buffers are
            // overwritten by the next GetDebugInfoData call; the PIC32 strategies return a rebuilt
            // array instead.
            return this.AsmFuncs.ArrangeDbgData();
        }
        return null;
    }

    /**
     * The delegating methods from here on pass straight to the strategy chosen by SetICDType.
     * DebugDataBase supplies the answer for any strategy that does not override a method, which
     * here is null.
     */
    @Override
    public BitInfo HasHaltInstFlag() {
        return this.AsmFuncs.HasHaltInstFlag();
    }

    /**
     * True for PIC32MXDbgData and its three subclasses, for ICD_V5 and ICD_V7, and for
     * EnMidrangeV4DbgData; the base answer is false.
     */
    @Override
    public boolean RuntimeClockRateIsFixed() {
        return this.AsmFuncs.RunTimeClockRateIsFixed();
    }

    /**
     * GetHasCombinerFiredReads and GetResetCombinerWrites work as a pair: only EnMidrangeV4DbgData
     * overrides them, and its reset method expects the filled results of the first. Other
     * strategies return null from both.
     */
    @Override
    public MemoryWriteInfo[] GetHasCombinerFiredReads() {
        return this.AsmFuncs.GetHasCombinerFiredReads();
    }
    
    @Override
    public MemoryWriteInfo[] GetResetCombinerWrites(MemoryWriteInfo[] MWI) {
        return this.AsmFuncs.GetResetCombinerWrites(MWI);
    }
    
    /**
     * The strategies that override this set a bit in emulMem directly and still return null, so a
     * null result does not mean nothing was written.
     */
    @Override
    public MemoryWriteInfo[] GetPostProgramSWBPWrites() {
        return this.AsmFuncs.GetPostProgramSWBPWrites();
    }

    /**
     * Must be called before GetDebugInfoData and before any strategy method that touches emulMem,
     * such as GetPostProgramSWBPWrites or GetTriggerForceWrites. PeriphMem may be null unless the
     * strategy lists RI_PIC32_FREEZE_EMU reads.
     */
    @Override
    public void SetMemory(PhysicalMemory EmulMem, PhysicalMemory PeriphMem) {
        this.emulMem = EmulMem;
        this.periphMem = PeriphMem;
    }

    @Override
    public boolean DMAReadsAvailable() {
        boolean RetVal = false;
        if (this.DMAReads.size() > 0) {
            RetVal = true;
        }
        return RetVal;
    }

    /**
     * Registers a DMA read and its consumer under Id. Returns false when Id is 8 or when the
     * registry already holds MAX_DMA_READS entries.
     */
    @Override
    public boolean AddDMARead(final int Id, final long Address, final long NumBytes, final DataConsumerInterface consumer) {
        boolean RetVal = false;
        if (Id != 8) {// Don't allow ID 8.
            if (this.DMAReads.size() < MAX_DMA_READS) {
                // Id and NumBytes are narrowed to short and Address to int, so only values inside
                // those ranges are kept unchanged; a NumBytes of 70000 would be stored as 4464.
                DMAReadSetup DMASetup = new DMAReadSetup((short) Id, (short) NumBytes, (int) Address);
                DMAAndConsumer DAC = new DMAAndConsumer(DMASetup, consumer);
                // put replaces an existing entry with the same Id, so re-adding an Id swaps its
                // setup and consumer. When the registry is full, even such a replacement is
                // refused by the size check above.
                this.DMAReads.put((short) Id, DAC);
                RetVal = true;
            }
        }
        return RetVal;
    }

    /**
     * The key is cast to short because the map is keyed by Short, and removing with a boxed int
     * would find nothing. An unknown Id has no effect.
     */
    @Override
    public void RemoveDMARead(final int Id) {
        this.DMAReads.remove((short) Id);
    }

    /**
     * Returns the registered setups sorted by DMAReadSetup's natural ordering, which Arrays.sort
     * requires to be Comparable. With nothing registered it returns a single setup built from Id
     * 0, 0 bytes and address 0 rather than an empty array.
     */
    @Override
    public DMAReadSetup[] GetDMAReads() {
        DMAReadSetup[] DMAArray;
        int i = 0;
        if (DMAReads.size() > 0) {
            DMAArray = new DMAReadSetup[DMAReads.size()];
            Iterator values = DMAReads.values().iterator();
            while (values.hasNext()) {
                DMAAndConsumer DAC = (DMAAndConsumer) values.next();
                DMAArray[i++] = DAC.DMARead;
            }
            Arrays.sort(DMAArray);
        } else {
            DMAArray = new DMAReadSetup[1];
            DMAArray[0] = new DMAReadSetup((short) 0, (short) 0, 0);
        }
        return DMAArray;
    }

    //Id being null indicates we should use the first consumer in the list.
    @Override
    public DataConsumerInterface GetConsumer(Integer Id) {
        // With an Id, the lookup narrows it to short to match the map keys. An unknown Id or an
        // empty registry gives null. The null test comes first because unboxing a null Id would
        // throw.
        DataConsumerInterface CI = null;
        if (this.DMAReads.size() > 0) {
            if (Id == null) {
                // HashMap iteration order is not insertion order, so the first consumer is
                // whichever entry the map yields first, not necessarily the earliest added.
                Iterator it = DMAReads.entrySet().iterator();
                if (it.hasNext()) {
                    Map.Entry Pairs = (Map.Entry) it.next();
                    DMAAndConsumer DAC = (DMAAndConsumer) Pairs.getValue();
                    CI = DAC.Consumer;
                }
            } else {
                final int ID = (int) Id;
                final DMAAndConsumer DAC = DMAReads.get((short) ID);
                if (DAC != null) {
                    CI = DAC.Consumer;
                }
            }
        }
        return CI;
    }

    /**
     * Takes a writable store from the mediator, keeps it in CurrentBPStore, and returns the
     * control points matching Type; an Address of Long.MAX_VALUE means any address. SetBPs commits
     * and releases the held store, and a second GetBPs before that replaces the held reference.
     * DataCapture, which has no branch here, returns null, as does a null store.
     */
    @Override
    public Collection<WritableControlPoint> GetBPs(final BPType Type, final long Address) {
        Collection<WritableControlPoint> WCP = null;
        ControlPointQuery CPQ = null;
        final long Addr = Address;

        this.CurrentBPStore = this.CPMediator.getWritableControlPointStore();
        if (null != this.CurrentBPStore) {

            if (Type == BPType.All) {
                WCP = this.CurrentBPStore.queryWritable(new ControlPointQuery() {
                    @Override
                    public boolean filter(final ControlPoint cp) {
                        // Enabled-or-not-enabled holds for any point, so with the sentinel every
                        // control point matches; otherwise only the break address is compared.
                        if (Addr == Long.MAX_VALUE) {
                            return cp.getEnabled() || !cp.getEnabled();
                        } else {
                            return true == ((cp.getEnabled() || !cp.getEnabled()) && cp.getBreakAddress() == Addr);
                        }
                    }
                });
            }

            if (Type == BPType.SWAll) {
                WCP = this.CurrentBPStore.queryWritable(new ControlPointQuery() {
                    @Override
                    public boolean filter(final ControlPoint cp) {
                        if (Addr == Long.MAX_VALUE) {
                            return cp.getIsSoftwareBreakpoint();
                        } else {
                            return true == (cp.getIsSoftwareBreakpoint() && cp.getBreakAddress() == Addr);
                        }
                    }
                });
            }

            else if (Type == BPType.SWEnabled) {
                WCP = this.CurrentBPStore.queryWritable(new ControlPointQuery() {
                    @Override
                    public boolean filter(final ControlPoint cp) {
                        if (Addr == Long.MAX_VALUE) {
                            return cp.getIsSoftwareBreakpoint() && cp.getEnabled();
                        } else {
                            return true == (cp.getIsSoftwareBreakpoint() && cp.getEnabled() && cp.getBreakAddress() == Addr);
                        }
                    }
                });
            }

            else if (Type == BPType.SWSpecific) {
                // Unlike the other filters, SWSpecific does not treat Long.MAX_VALUE as any
                // address; it compares the break address directly.
                WCP = this.CurrentBPStore.queryWritable(new ControlPointQuery() {
                    @Override
                    public boolean filter(final ControlPoint cp) {
                        return true == (cp.getIsSoftwareBreakpoint() && cp.getBreakAddress() == Addr);
                    }
                });
            } else if (Type == BPType.TraceStart) {
                // TraceStart ignores Address and matches each point whose trace toggle is START.
                WCP = this.CurrentBPStore.queryWritable(new ControlPointQuery() {
                    @Override
                    public boolean filter(final ControlPoint cp) {
                        return cp.getTraceToggle() == ControlPoint.Toggle.START;
                    }
                });
            }
        }

        return WCP;
    }

    /**
     * Read-only counterpart of GetBPs. It queries CPStore, or the mediator's current store when
     * CPStore is null, and holds nothing for a later commit. It has no branch for All or
     * SWSpecific, so those types return null.
     */
    @Override
    public Collection<ControlPoint> GetBPsInfo(final BPType Type, final long Address, final ControlPointStore CPStore) {
        Collection<ControlPoint> CP = null;
        ControlPointStore CPS = null;
        ControlPointQuery CPQ = null;
        final long Addr = Address;

        if (CPStore == null) {
            CPS = this.CPMediator.getControlPointStore();
        } else {
            CPS = CPStore;
        }

        if (null != CPS) {
            if (Type == BPType.SWAll) {
                CP = CPS.query(new ControlPointQuery() {
                    @Override
                    public boolean filter(final ControlPoint cp) {
                        if (Addr == Long.MAX_VALUE) {
                            return cp.getIsSoftwareBreakpoint();
                        } else {
                            return true == (cp.getIsSoftwareBreakpoint() && cp.getBreakAddress() == Addr);
                        }
                    }
                });
            } else if (Type == BPType.SWEnabled) {
                CP = CPS.query(new ControlPointQuery() {
                    @Override
                    public boolean filter(final ControlPoint cp) {
                        if (Addr == Long.MAX_VALUE) {
                            return cp.getIsSoftwareBreakpoint() && cp.getEnabled();
                        } else {
                            return true == (cp.getIsSoftwareBreakpoint() && cp.getEnabled() && cp.getBreakAddress() == Addr);
                        }
                    }
                });
            } else if (Type == BPType.DataCapture) {
                // DataCapture matches only enabled points flagged for data capture, with the same
                // any-address sentinel.
                CP = CPS.query(new ControlPointQuery() {
                    @Override
                    public boolean filter(final ControlPoint cp) {
                        if (Addr == Long.MAX_VALUE) {
                            return cp.getDataCapture() && cp.getEnabled();
                        } else {
                            return true == (cp.getDataCapture() && cp.getEnabled() && cp.getBreakAddress() == Addr);
                        }
                    }
                });
            } else if (Type == BPType.TraceStart) {
                CP = CPS.query(new ControlPointQuery() {
                    @Override
                    public boolean filter(final ControlPoint cp) {
                        return cp.getTraceToggle() == ControlPoint.Toggle.START;
                    }
                });
            }
        }

        return CP;
    }

    /**
     * Looks the point up again by UUID in the mediator's current store, so the result comes from
     * that store rather than being the ControlPoint passed in; returns null without a mediator.
     */
    @Override
    public ControlPoint GetBP(ControlPoint CP) {
        if (this.CPMediator != null) {
            return this.CPMediator.getControlPointStore().getControlPoint(CP.getUUID());
        } else {
            return null;
        }
    }

    /**
     * Commits the store taken by GetBPs and drops the reference, so a second SetBPs without a new
     * GetBPs does nothing.
     */
    @Override
    public void SetBPs() {
        if (this.CurrentBPStore != null) {
            this.CPMediator.commitAndReleaseWritableControlPointStore(this.CurrentBPStore);
            this.CurrentBPStore = null;
        }
    }

    @Override
    public boolean GetAreSoftwareBPsSet() {
        return this.CPMediator.getControlPointStore().getSoftwareBreakpointsEnabled();
    }

    @Override
    public long GetStopwatchStartAddr() {
        return this.StopWatchAddr;
    }

    /**
     * The base gives 0 bytes, Long.MAX_VALUE as the decoded value and a null position; strategies
     * with a stopwatch override all three.
     */
    @Override
    public int GetStopwatchNumBytes() {
        return this.AsmFuncs.GetSWNumBytes();
    }

    @Override
    public long GetStopwatchValue(byte[] Buf) {
        return this.AsmFuncs.ArrangeStopwatchData(Buf);
    }

    @Override
    public EmulationMemoryBufferPosition GetStopwatchPosition() {
        return this.AsmFuncs.GetStopwatchBufferPosition();
    }

    /**
     * Only EnMidrangeV4DbgData overrides this pair. The reads listed here, once filled, are what
     * ManuallyStartSWOnStartBPBreak expects, and it answers with a buffer position and the byte to
     * write there. Other strategies return null from both.
     */
    @Override
    public MemoryWriteInfo[] GetReadsForManuallyStartingStopWatch() {
        return this.AsmFuncs.GetReadsForManuallyStartingStopWatch();
    }

    @Override
    public EmulBufPosAndData ManuallyStartSWOnStartBPBreak(MemoryWriteInfo[] Mwis) {
        return this.AsmFuncs.ManuallyStartSWOnStartBPBreak(Mwis);
    }

    /**
     * The base answer comes from the mediator's capabilities, and no strategy here overrides it.
     */
    @Override
    public boolean SupportsBreakOnWDT() {
        return this.AsmFuncs.DoesBreakOnWDT();
    }

    // Advances DMAIndex to the next free ID, skipping ID 8 and wrapping after 255.
    protected boolean GetNextDMAIndex() {
        // Each pass steps past 8, past an ID already in DMAReads and past 255 back to 0, and
        // repeats while any of those moved it. Example: from 6 the increment gives 7, and if 7 is
        // free the loop ends there. If 7 is taken it moves to 8, and the next pass skips 8 to 9.
        // Once the counter reaches MAX_DMA_READS the method returns false, leaving DMAIndex on the
        // last value tried.
        this.DMAIndex++;
        boolean Repeat = false;
        int count = -1;
        boolean RetVal = true;
        do {
            count++;
            Repeat = false;
            if (this.DMAIndex == 8) {
                this.DMAIndex++;
                Repeat = true;
            }
            // DMAIndex is a short, so it boxes to Short and matches the map's key type.
            if (this.DMAReads.containsKey(this.DMAIndex)) {
                this.DMAIndex++;
                Repeat = true;
            }
            // Values above 255 wrap to 0, keeping IDs within one byte's range; the new value is
            // checked again on the next pass.
            if (this.DMAIndex > 255) {
                this.DMAIndex = 0;
                Repeat = true;
            }
            if (count == MAX_DMA_READS) {
                RetVal = false;
                return RetVal;
            }
        } while (Repeat);
        return RetVal;
    }

    /**
     * True for ICD8BitV1Midrange, ICD8BitV118F and V218F, EnMidrangeV2 and V4, and EnMidrangeV3
     * and V6; the base answer is false.
     */
    @Override
    public boolean ExitingDbgModeExecutesInstructionReg() {
        return this.AsmFuncs.ExitingDbgModeExecutesInstructionReg();
    }

    /**
     * True only for EnMidrangeV2DbgData; EnMidrangeV4DbgData inherits from it but overrides it
     * back to false.
     */
    @Override
    public boolean DCNeedsLongAck() {
        return this.AsmFuncs.DCNeedsLongAck();
    }

    @Override
    public void SetToolRunning(boolean Running) {
    }

    /**
     * True for the same strategies as ExitingDbgModeExecutesInstructionReg, including
     * EnMidrangeV4DbgData, which overrides it directly; false elsewhere.
     */
    @Override
    public boolean DecrementLocalPCOnSWBPHalt() {
        return this.AsmFuncs.DecrementLocalPCOnSWBPHalt();
    }

    /**
     * Only EnMidrangeV4DbgData supplies shadow information, as bit 4 of 0xF90; the base returns
     * null.
     */
    @Override
    public BitInfo GetEmulMemShadowInfo() {
        return this.AsmFuncs.GetEmulMemShadowInfo();
    }

    /**
     * Used after a halt together with GetBPThatCausedBreak, which indexes EmulMemInfo exactly as
     * this list lays it out. The array passed there must therefore be this list with its buffers
     * filled, in the same order.
     */
    @Override
    public MemoryWriteInfo[] GetReadsForBPThatCausedBreak() {
        return this.AsmFuncs.GetReadsForBPThatCausedBreak();
    }

    @Override
    public ControlPoint GetBPThatCausedBreak(MemoryWriteInfo[] EmulMemInfo) {
        return this.AsmFuncs.GetBPThatCausedBreak(EmulMemInfo);
    }

    /**
     * The base forwards to the trace controller when there is one and ignores the call otherwise;
     * no strategy overrides it.
     */
    @Override
    public void SetCPUStallOnTraceFull(boolean Stall) {
        this.AsmFuncs.SetCPUStallOnTraceFull(Stall);
    }

    @Override
    public boolean SupportsTrace() {
        return this.AsmFuncs.SupportsTrace();
    }

    /**
     * Only ICD_V5_DbgData, and ICD_V7_DbgData through inheritance, forwards this to the trace
     * controller; the base does nothing.
     */
    @Override
    public void SetEnableJumpTrace(boolean Enable) {
        this.AsmFuncs.SetEnableJumpTrace(Enable);
    }

    /**
     * Unlike GetDebugInfoData(true), this only calls toTarget and reads nothing back.
     */
    @Override
    public void UpdateEmulationMemory() {
        if (this.CPMediator != null) {
            this.CPMediator.toTarget();
        }
    }

    @Override
    public Collection<FieldPosition> GetPostDynamicEmulMemWrites() {
        return this.AsmFuncs.GetPostDynamicEmulMemWrites();
    }

    @Override
    public MemoryWriteInfo[] GetTriggerForceWrites() {
        return this.AsmFuncs.GetTriggerForceWrites();
    }

    /**
     * Only ICD_V5 and ICD_V7 override this pair: the read is handed back filled to
     * GetReadModifyWriteEmulMods, which returns the bytes to write. The base returns null from
     * both.
     */
    @Override
    public MemoryWriteInfo[] GetReadModifyWriteEmulReads() {
        return this.AsmFuncs.GetReadModifyWriteEmulReads();
    }

    @Override
    public List<EmulBufPosAndData> GetReadModifyWriteEmulMods(MemoryWriteInfo[] Mwis) {
        return this.AsmFuncs.GetReadModifyWriteEmulMods(Mwis);
    }

    @Override
    public boolean SupportsStackSnapshot() {
        return this.AsmFuncs.SupportsStackSnapshot();
    }

    /**
     * Only EnMidrangeV4DbgData reads a previous PC. Elsewhere the read list is null and the value
     * is Long.MAX_VALUE.
     */
    @Override
    public MemoryWriteInfo[] GetPreviousPCReads() {
        return this.AsmFuncs.GetPreviousPCReads();
    }

    @Override
    public long GetPreviousPC(MemoryWriteInfo[] MWIs) {
        return this.AsmFuncs.GetPreviousPC(MWIs);
    }

    /**
     * 16 for the enhanced midrange strategies and ICD8BitV1Midrange, 31 for ICD8BitV118F and
     * V218F, and 0 from the base.
     */
    @Override
    public int GetStackLevels() {
        return this.AsmFuncs.GetStackLevels();
    }

    /**
     * No strategy here overrides this, so it is 0 for each of them.
     */
    @Override
    public int GetEmulStartAddrOffset() {
        return this.AsmFuncs.GetEmulStartAddrOffset();
    }

    /**
     * Set by SetICDType and null until an engine name matches; the delegating methods above
     * dereference it without a check.
     */
    private RIResourceAssemblerFunctions AsmFuncs;

    /**
     * Default answers for RIResourceAssemblerFunctions; each strategy extends this class and
     * overrides only where its chip differs. Null arrays mean no reads or writes, and
     * Long.MAX_VALUE is returned where there is no value to decode.
     */
    class DebugDataBase implements RIResourceAssemblerFunctions {

        @Override
        public MemoryWriteInfo[] ArrangeDbgData() {
            return null;
        }

        @Override
        public long ArrangeStopwatchData(byte[] Buf) {
            return Long.MAX_VALUE;
        }

        @Override
        public int GetSWNumBytes() {
            return 0;
        }

        @Override
        public EmulationMemoryBufferPosition GetStopwatchBufferPosition() {
            return null;
        }

        @Override
        public boolean DoesBreakOnWDT() {
            EmulationCapabilities EC = RIResourceAssembler.this.CPMediator.getEmulationCapabilities();
            return EC.getBreakOnWatchdogSupported();
        }

        @Override
        public BitInfo HasHaltInstFlag() {
            return null;
        }

        @Override
        public MemoryWriteInfo[] GetPostProgramSWBPWrites() {
            return null;
        }

        @Override
        public boolean ExitingDbgModeExecutesInstructionReg() {
            return false;
        }

        @Override
        public boolean DCNeedsLongAck() {
            return false;
        }
        
        @Override
        public boolean DecrementLocalPCOnSWBPHalt() {
            return false;
        }

        @Override
        public BitInfo GetEmulMemShadowInfo() {
            return null;
        }

        @Override
        public boolean RunTimeClockRateIsFixed() {
            return false;
        }

        @Override
        public MemoryWriteInfo[] GetHasCombinerFiredReads() {
            return null;
        }
        
        @Override
        public MemoryWriteInfo[] GetResetCombinerWrites(MemoryWriteInfo[] MWI) {
            return null;
        }
        
        @Override
        public MemoryWriteInfo[] GetReadsForBPThatCausedBreak() {
            return null;
        }

        @Override
        public ControlPoint GetBPThatCausedBreak(MemoryWriteInfo[] EmulMemInfo) {
            return null;
        }

        public EmulBufPosAndData ManuallyStartSWOnStartBPBreak(MemoryWriteInfo[] Mwis) {
            return null;
        }

        public MemoryWriteInfo[] GetReadsForManuallyStartingStopWatch() {
            return null;
        }

        @Override
        public void SetCPUStallOnTraceFull(boolean Stall) {
            TraceController TC = RIResourceAssembler.this.CPMediator.getTraceController();
            if (TC != null) {
                TC.setStallCPU(Stall);
            }
        }

        @Override
        public boolean SupportsTrace() {
            return RIResourceAssembler.this.CPMediator.getEmulationCapabilities().getTraceSupported();
        }

        @Override
        public Collection<FieldPosition> GetPostDynamicEmulMemWrites() {
            return null;
        }

        @Override
        public MemoryWriteInfo[] GetTriggerForceWrites() {
            return null;
        }

        @Override
        public void SetEnableJumpTrace(boolean Enable) {
            return;
        }

        @Override
        public MemoryWriteInfo[] GetReadModifyWriteEmulReads() {
            return null;
        }

        @Override
        public List<EmulBufPosAndData> GetReadModifyWriteEmulMods(MemoryWriteInfo[] Mwis) {
            return null;
        }

        @Override
        public boolean SupportsStackSnapshot() {
            return RIResourceAssembler.this.CPMediator.getEmulationCapabilities().getStackSnapshotSupported();
        }

        @Override
        public MemoryWriteInfo[] GetPreviousPCReads() {
            return null;
        }

        @Override
        public long GetPreviousPC(MemoryWriteInfo[] MWIs) {
            return Long.MAX_VALUE;
        }

        @Override
        public int GetStackLevels() {
            return 0;
        }

        @Override
        public int GetEmulStartAddrOffset() {
            return 0;
        }

        /**
         * Each strategy instance creates its own Converters helper for the byte-order conversions
         * below.
         */
        Converters convert = new Converters();
    }

    /**
     * PIC32 layout: one 48-byte read per instruction breakpoint and one 56-byte read per data
     * breakpoint in emulation memory, then six 4-byte reads including the stopwatch and the ICDCON
     * register. ArrangeDbgData packs the breakpoint reads down to every other word and wraps the
     * ICDCON read in an address-and-mask header.
     */
    class PIC32MXDbgData extends DebugDataBase {

        public PIC32MXDbgData() {
            // A capability of 0 keeps the field defaults of 6 instruction and 2 data breakpoints.
            // Those defaults are already set because Java runs field initializers before this
            // constructor body.
            int numpgmbps = RIResourceAssembler.this.CPMediator.getEmulationCapabilities().getMaxInstructionBPs();
            if (numpgmbps != 0) {
                NumPgmBPs = numpgmbps;
            }
            int numdatabps = RIResourceAssembler.this.CPMediator.getEmulationCapabilities().getMaxDataBPs();
            if (numdatabps != 0) {
                NumDataBPs = numdatabps;
            }

            // A found address has its top three bits cleared, so 0xBF880130 becomes 0x1F880130.
            // Long.MAX_VALUE from the lookup means not found and is left for the fallback below.
            this.ICDCON_ADDR = RIResourceAssembler.this.RIData.GetRegisterAddr("_ICDCON");
            if (ICDCON_ADDR != Long.MAX_VALUE) { //mask off KSEG flags
                ICDCON_ADDR &= ~0xE0000000L;
            }
            int i;
            // Six fixed entries follow the breakpoint blocks. With the defaults the array has 14
            // entries: 0 to 5 are instruction blocks, 6 and 7 data blocks, 8 the stopwatch word, 9
            // ICDCON, and 10 to 13 four single words.
            MemWrites = new MemoryWriteInfo[NumPgmBPs + NumDataBPs + 6];
            for (i = 0; i < NumPgmBPs; i++) {
                // Blocks sit 256 bytes apart, so instruction slot 5 starts at 0xFF301600 and data
                // slot 1 at 0xFF302200.
                MemWrites[i] = new MemoryWriteInfo(6 * 8, RIDataInterface.MemTypes.RI_EMUL, 0xFF301100L + (256 * i));
            }
            for (int x = 0; x < NumDataBPs; x++) {
                MemWrites[i++] = new MemoryWriteInfo(7 * 8, RIDataInterface.MemTypes.RI_EMUL, 0xFF302100L + (256 * x));
            }
            MemWrites[i++] = new MemoryWriteInfo(4, RIDataInterface.MemTypes.RI_EMUL, 0xFF308908L);
            if (ICDCON_ADDR != Long.MAX_VALUE) {
                MemWrites[i++] = new MemoryWriteInfo(4, RIDataInterface.MemTypes.RI_PIC32_FREEZE_EMU, ICDCON_ADDR);
            } else {
                // Without a register address, the fixed base plus offset gives 0x1F880000 + 0x130
                // = 0x1F880130.
                MemWrites[i++] = new MemoryWriteInfo(4, RIDataInterface.MemTypes.RI_PIC32_FREEZE_EMU, CPCONBase + ICDCON_OFFSET);
            }
            MemWrites[i++] = new MemoryWriteInfo(4, RIDataInterface.MemTypes.RI_EMUL, 0xFF301000L);
            MemWrites[i++] = new MemoryWriteInfo(4, RIDataInterface.MemTypes.RI_EMUL, 0xFF302000L);
            MemWrites[i++] = new MemoryWriteInfo(4, RIDataInterface.MemTypes.RI_EMUL, 0xFF303FD0L);

            MemWrites[i] = new MemoryWriteInfo(4, RIDataInterface.MemTypes.RI_EMUL, 0xFF303FD8L);

        }

        @Override
        public MemoryWriteInfo[] ArrangeDbgData() {
            int i = 0, Index = 0;
            int NumWrites;
            MemoryWriteInfo[] NewMWI = new MemoryWriteInfo[MemWrites.length];
            byte[] NewBuf;

            for (NumWrites = 0; NumWrites < (NumPgmBPs + NumDataBPs + 2); NumWrites++) {
                // The ICDCON entry becomes 12 bytes: its own address and EVENT_BPS_MASK, each
                // passed through IntFlipEndian, followed by the 4 bytes read.
                if (MemWrites[NumWrites].Type == RIDataInterface.MemTypes.RI_PIC32_FREEZE_EMU) {
                    byte[] NewBuf3 = new byte[12];
                    int Addr = (int) MemWrites[NumWrites].StartAddress;
                    int Mask = EVENT_BPS_MASK;
                    System.arraycopy(convert.IntToBuf(convert.IntFlipEndian(Addr)), 0, NewBuf3, 0, 4);
                    System.arraycopy(convert.IntToBuf(convert.IntFlipEndian(Mask)), 0, NewBuf3, 4, 4);
                    System.arraycopy(MemWrites[NumWrites].DataBuf, 0, NewBuf3, 8, 4);
                    NewMWI[NumWrites] = MemWrites[NumWrites].DeepClone();
                    NewMWI[NumWrites].DataBuf = NewBuf3;
                } else {

                    if (MemWrites[NumWrites].DataBuf[3] != 0) { // set the top bit when the upper byte of CPCON is non-zero
                        MemWrites[NumWrites].DataBuf[3] |= 0x80;
                    }

                    // The flag above is set in the MemWrites buffer itself, not in the copy, and
                    // lasts until the next GetDebugInfoData read overwrites it.
                    Index = 0;
                    if (NumWrites < NumPgmBPs) {
                        NewBuf = new byte[24];
                    } else {
                        NewBuf = new byte[28];
                    }
                    // Only even-numbered 32-bit words are kept. A 48-byte instruction block has 12
                    // words and keeps words 0, 2 through 10 as 24 bytes; a 56-byte data block has
                    // 14 words and keeps 7 of them as 28 bytes.
                    for (i = 0; i < MemWrites[NumWrites].DataBuf.length / 4; i++) {
                        if ((i % 2) == 0) {
                            System.arraycopy(MemWrites[NumWrites].DataBuf, (i * 4), NewBuf, Index, 4);
                            Index += 4;
                        }
                    }

                    NewMWI[NumWrites] = MemWrites[NumWrites].DeepClone();
                    NewMWI[NumWrites].DataBuf = NewBuf;
                }
            }
            // The four entries after ICDCON are deep-cloned as read, filling the result up to the
            // array's last index.
            i--;
            NewMWI[NumWrites] = MemWrites[NumWrites++].DeepClone();
            NewMWI[NumWrites] = MemWrites[NumWrites++].DeepClone();
            NewMWI[NumWrites] = MemWrites[NumWrites++].DeepClone();
            NewMWI[NumWrites] = MemWrites[NumWrites].DeepClone();

            return NewMWI;
        }

        @Override
        public long ArrangeStopwatchData(byte[] Buf) {
            // The word goes through BufToInt and IntFlipEndian, then is masked so a set top bit
            // yields a positive value up to 0xFFFFFFFF instead of a negative long.
            long Val = convert.IntFlipEndian(convert.BufToInt(Buf));
            Val &= 0xFFFFFFFFL;
            return Val;
        }

        @Override
        public int GetSWNumBytes() {
            return 4;
        }

        @Override
        public EmulationMemoryBufferPosition GetStopwatchBufferPosition() {
            EmulationMemoryBufferPosition SWP = new EmulationMemoryBufferPosition();
            // The stopwatch is the first 4 bytes of the entry right after the breakpoint blocks,
            // which is index 8 with the defaults.
            SWP.MWIIndex = NumPgmBPs + NumDataBPs;
            SWP.BufferIndex = 0;

            return SWP;
        }

        @Override
        public boolean RunTimeClockRateIsFixed() {
            return true;
        }

        /**
         * Reads the 4-byte words at 0xFF301000 and 0xFF302000, the same addresses as two of the
         * tail entries in MemWrites.
         */
        public MemoryWriteInfo[] GetReadsForBPThatCausedBreak() {

            MemoryWriteInfo[] Reads = new MemoryWriteInfo[2];
            Reads[0] = new MemoryWriteInfo(4, RIDataInterface.MemTypes.RI_EMUL, 0xFF301000L);
            Reads[1] = new MemoryWriteInfo(4, RIDataInterface.MemTypes.RI_EMUL, (long) (0xFF302000));
            return Reads;
        }

        /**
         * The lowest set bit in the first byte of read 0 picks instruction slot 0 to 7, and bits 0
         * to 3 of read 1 pick data slot NumPgmBPs plus 0 to 3. The data check runs second and
         * wins. Example with 6 instruction slots: a read 0 byte of 0x06 gives slot 1, but a read 1
         * byte of 0x01 makes it slot 6. With no bit set, null is returned without a query.
         */
        public ControlPoint GetBPThatCausedBreak(MemoryWriteInfo[] EmulMemInfo) {
            ControlPoint CP = null;
            int BPNum = Integer.MAX_VALUE;
            if ((EmulMemInfo[0].DataBuf[0] & 0x1) == 0x1) {
                BPNum = 0;
            } else if ((EmulMemInfo[0].DataBuf[0] & 0x2) == 0x2) {
                BPNum = 1;
            } else if ((EmulMemInfo[0].DataBuf[0] & 0x4) == 0x4) {
                BPNum = 2;
            } else if ((EmulMemInfo[0].DataBuf[0] & 0x8) == 0x8) {
                BPNum = 3;
            } else if ((EmulMemInfo[0].DataBuf[0] & 0x10) == 0x10) {
                BPNum = 4;
            } else if ((EmulMemInfo[0].DataBuf[0] & 0x20) == 0x20) {
                BPNum = 5;
            } else if ((EmulMemInfo[0].DataBuf[0] & 0x40) == 0x40) {
                BPNum = 6;
            } else if ((EmulMemInfo[0].DataBuf[0] & (byte) 0x80) == (byte) 0x80) {
                BPNum = 7;
            }

            if ((EmulMemInfo[1].DataBuf[0] & 0x1) == 0x1) {
                BPNum = NumPgmBPs;
            } else if ((EmulMemInfo[1].DataBuf[0] & 0x2) == 0x2) {
                BPNum = NumPgmBPs + 1;
            } else if ((EmulMemInfo[1].DataBuf[0] & 0x4) == 0x4) {
                BPNum = NumPgmBPs + 2;
            } else if ((EmulMemInfo[1].DataBuf[0] & 0x8) == 0x8) {
                BPNum = NumPgmBPs + 3;
            }
            if (BPNum != Integer.MAX_VALUE) {
                cpQuery.SlotNumber = BPNum;
                cpQuery.Type = BPFilterType.EmulSlot;
                Collection<ControlPoint> CPs = RIResourceAssembler.this.CPMediator.getControlPointStore().query(cpQuery);
                if (CPs != null && CPs.size() > 0) {
                    CP = CPs.iterator().next();
                }
            }
            return CP;
        }
        protected static final long CPCONBase = 0x1F880000L;
        /**
         * Passed as the mask in the ICDCON header that ArrangeDbgData builds.
         */
        protected static final int EVENT_BPS_MASK = 11;

        /**
         * Defaults used when the capabilities report 0. They are public and set MemWrites' layout,
         * which ArrangeDbgData and the stopwatch position index into, so changing them after
         * construction shifts those indexes against MemWrites.
         */
        public int NumPgmBPs = 6, NumDataBPs = 2;
        protected int ICDCON_OFFSET = 0x130;
        /**
         * Long.MAX_VALUE marks the register address as not found.
         */
        protected long ICDCON_ADDR = Long.MAX_VALUE;
    }

    /**
     * PIC32 variant that reads only the breakpoint blocks and the stopwatch word. Java first runs
     * the whole PIC32MXDbgData constructor, including its _ICDCON lookup, and this constructor
     * then replaces MemWrites; with the defaults the array has 9 entries. GetBPThatCausedBreak
     * here returns null unconditionally.
     */
    class IpswichDbgData extends PIC32MXDbgData {

        public IpswichDbgData() {
            int numpgmbps = RIResourceAssembler.this.CPMediator.getEmulationCapabilities().getMaxInstructionBPs();
            if (numpgmbps != 0) {
                NumPgmBPs = numpgmbps;
            }
            int numdatabps = RIResourceAssembler.this.CPMediator.getEmulationCapabilities().getMaxDataBPs();
            if (numdatabps != 0) {
                NumDataBPs = numdatabps;
            }

            int i;
            MemWrites = new MemoryWriteInfo[NumPgmBPs + NumDataBPs + 1];
            for (i = 0; i < NumPgmBPs; i++) {
                MemWrites[i] = new MemoryWriteInfo(6 * 8, RIDataInterface.MemTypes.RI_EMUL, 0xFF301100L + (256 * i));
            }
            for (int x = 0; x < NumDataBPs; x++) {
                MemWrites[i++] = new MemoryWriteInfo(7 * 8, RIDataInterface.MemTypes.RI_EMUL, 0xFF302100L + (256 * x));
            }
            MemWrites[i++] = new MemoryWriteInfo(4, RIDataInterface.MemTypes.RI_EMUL, 0xFF308908L);

        }

        @Override
        public MemoryWriteInfo[] ArrangeDbgData() {
            int i = 0, Index = 0;
            int NumWrites;
            MemoryWriteInfo[] NewMWI = new MemoryWriteInfo[MemWrites.length];
            byte[] NewBuf;

            // Every entry is reformatted because there is no tail to clone, and no entry here has
            // the RI_PIC32_FREEZE_EMU type.
            for (NumWrites = 0; NumWrites < (NumPgmBPs + NumDataBPs + 1); NumWrites++) {
                if (MemWrites[NumWrites].Type == RIDataInterface.MemTypes.RI_PIC32_FREEZE_EMU) {
                    byte[] NewBuf3 = new byte[12];
                    int Addr = (int) MemWrites[NumWrites].StartAddress;
                    int Mask = EVENT_BPS_MASK;
                    System.arraycopy(convert.IntToBuf(convert.IntFlipEndian(Addr)), 0, NewBuf3, 0, 4);
                    System.arraycopy(convert.IntToBuf(convert.IntFlipEndian(Mask)), 0, NewBuf3, 4, 4);
                    System.arraycopy(MemWrites[NumWrites].DataBuf, 0, NewBuf3, 8, 4);
                    NewMWI[NumWrites] = MemWrites[NumWrites].DeepClone();
                    NewMWI[NumWrites].DataBuf = NewBuf3;
                } else {

                    if (MemWrites[NumWrites].DataBuf[3] != 0) { // set the top bit when the upper byte of CPCON is non-zero
                        MemWrites[NumWrites].DataBuf[3] |= 0x80;
                    }

                    Index = 0;
                    if (NumWrites < NumPgmBPs) {
                        NewBuf = new byte[24];
                    } else {
                        NewBuf = new byte[28];
                    }
                    for (i = 0; i < MemWrites[NumWrites].DataBuf.length / 4; i++) {
                        if ((i % 2) == 0) {
                            System.arraycopy(MemWrites[NumWrites].DataBuf, (i * 4), NewBuf, Index, 4);
                            Index += 4;
                        }
                    }

                    NewMWI[NumWrites] = MemWrites[NumWrites].DeepClone();
                    NewMWI[NumWrites].DataBuf = NewBuf;
                }
            }
            i--;
            return NewMWI;
        }

        @Override
        public ControlPoint GetBPThatCausedBreak(MemoryWriteInfo[] EmulMemInfo) {
            return null;
        }
    }

    /**
     * PIC32 variant that reads ICDCON from peripheral memory as a plain 4-byte RI_PERIPH entry,
     * with no header and no KSEG masking. super() builds the PIC32MX layout first, then this
     * constructor repeats the breakpoint counts and rebuilds MemWrites with four tail entries: the
     * stopwatch, ICDCON, and the words at 0xFF301000 and 0xFF302000.
     */
    class PIC32DbgDataUPB1 extends PIC32MXDbgData {

        public PIC32DbgDataUPB1() {
            super();
            int numpgmbps = RIResourceAssembler.this.CPMediator.getEmulationCapabilities().getMaxInstructionBPs();
            if (numpgmbps != 0) {
                NumPgmBPs = numpgmbps;
            }
            int numdatabps = RIResourceAssembler.this.CPMediator.getEmulationCapabilities().getMaxDataBPs();
            if (numdatabps != 0) {
                NumDataBPs = numdatabps;
            }

            this.ICDCON_ADDR = RIResourceAssembler.this.RIData.GetRegisterAddr("_ICDCON");
            if (ICDCON_ADDR == Long.MAX_VALUE) { // fall back to a fixed address when the register is unknown
                ICDCON_ADDR = 0x1F803970L;
            }
            int i;
            MemWrites = new MemoryWriteInfo[NumPgmBPs + NumDataBPs + 4];
            for (i = 0; i < NumPgmBPs; i++) {
                MemWrites[i] = new MemoryWriteInfo(6 * 8, RIDataInterface.MemTypes.RI_EMUL, 0xFF301100L + (256 * i));
            }
            for (int x = 0; x < NumDataBPs; x++) {
                MemWrites[i++] = new MemoryWriteInfo(7 * 8, RIDataInterface.MemTypes.RI_EMUL, 0xFF302100L + (256 * x));
            }
            MemWrites[i++] = new MemoryWriteInfo(4, RIDataInterface.MemTypes.RI_EMUL, 0xFF308908L);
            MemWrites[i++] = new MemoryWriteInfo(4, RIDataInterface.MemTypes.RI_PERIPH, ICDCON_ADDR);
            MemWrites[i++] = new MemoryWriteInfo(4, RIDataInterface.MemTypes.RI_EMUL, 0xFF301000L);
            MemWrites[i++] = new MemoryWriteInfo(4, RIDataInterface.MemTypes.RI_EMUL, 0xFF302000L);

        }

        @Override
        public MemoryWriteInfo[] ArrangeDbgData() {
            int i = 0, Index = 0;
            int NumWrites;
            MemoryWriteInfo[] NewMWI = new MemoryWriteInfo[MemWrites.length];
            byte[] NewBuf;

            // Entries before ICDCON (the breakpoint blocks and the stopwatch) are packed to even
            // words; the three entries after them are deep-cloned as read.
            for (NumWrites = 0; NumWrites < (NumPgmBPs + NumDataBPs + 1); NumWrites++) {
                if (MemWrites[NumWrites].DataBuf[3] != 0) {
                    MemWrites[NumWrites].DataBuf[3] |= 0x80;
                }

                Index = 0;
                if (NumWrites < NumPgmBPs) {
                    NewBuf = new byte[24];
                } else {
                    NewBuf = new byte[28];
                }
                for (i = 0; i < MemWrites[NumWrites].DataBuf.length / 4; i++) {
                    if ((i % 2) == 0) {
                        System.arraycopy(MemWrites[NumWrites].DataBuf, (i * 4), NewBuf, Index, 4);
                        Index += 4;
                    }
                }

                NewMWI[NumWrites] = MemWrites[NumWrites].DeepClone();
                NewMWI[NumWrites].DataBuf = NewBuf;
            }
            i--;
            NewMWI[NumWrites] = MemWrites[NumWrites++].DeepClone();
            NewMWI[NumWrites] = MemWrites[NumWrites++].DeepClone();
            NewMWI[NumWrites] = MemWrites[NumWrites].DeepClone();

            return NewMWI;
        }
    }

    /**
     * PIC32MX layout with two 96-byte peripheral reads appended, at CPCONBase (0x1F880000) and 208
     * bytes above it (0x1F8800D0).
     */
    class PIC32MXDbgDataBVCI extends PIC32MXDbgData {

        protected static final long CPDABaseOffset = 208;

        public PIC32MXDbgDataBVCI() {
            super();
            MemoryWriteInfo[] NewWrites = new MemoryWriteInfo[MemWrites.length + 2];
            int i;
            for (i = 0; i < MemWrites.length; i++) {
                NewWrites[i] = MemWrites[i];
            }

            NewWrites[i++] = new MemoryWriteInfo(6 * 16, RIDataInterface.MemTypes.RI_PERIPH, CPCONBase);
            NewWrites[i] = new MemoryWriteInfo(6 * 16, RIDataInterface.MemTypes.RI_PERIPH, CPCONBase + CPDABaseOffset);
            MemWrites = NewWrites;
        }

        @Override
        public MemoryWriteInfo[] ArrangeDbgData() {
            MemoryWriteInfo[] OrigWrites = MemWrites.clone();

            // Hides the two appended entries while the parent runs. The parent sizes its result
            // from MemWrites.length and clones exactly four tail entries, so with the extra
            // entries visible its result would end in two empty slots. MemWrites is restored
            // afterwards.
            MemWrites = new MemoryWriteInfo[OrigWrites.length - 2];
            int i;
            for (i = 0; i < MemWrites.length; i++) {
                MemWrites[i] = OrigWrites[i];
            }

            MemoryWriteInfo[] Temp = super.ArrangeDbgData();
            MemoryWriteInfo[] NewWrites = new MemoryWriteInfo[Temp.length + 2];

            for (i = 0; i < Temp.length; i++) {
                NewWrites[i] = Temp[i];
            }

            // The two appended entries are the original objects, not clones, so the result shares
            // their buffers with MemWrites.
            NewWrites[i++] = OrigWrites[OrigWrites.length - 2];
            NewWrites[i] = OrigWrites[OrigWrites.length - 1];

            MemWrites = OrigWrites.clone();

            return NewWrites;
        }

    }

    /**
     * One 60-byte read from the start of the emulation data area. ArrangeDbgData ORs fixed bits
     * into bytes 52 to 54 and returns MemWrites itself.
     */
    class ICD_V3_DbgData extends DebugDataBase {

        public ICD_V3_DbgData() {
            MemWrites = new MemoryWriteInfo[1];
            MemWrites[0] = new MemoryWriteInfo(60, RIDataInterface.MemTypes.RI_EMUL, RIResourceAssembler.this.RIData.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_EMUL));
        }

        @Override
        public MemoryWriteInfo[] ArrangeDbgData() {
            // The bits are set in MemWrites' own buffer, which the next GetDebugInfoData read
            // overwrites before they are set again.
            MemWrites[0].DataBuf[52] |= 0x4;
            MemWrites[0].DataBuf[53] |= 0x20;
            MemWrites[0].DataBuf[54] |= 0x2;
            return MemWrites;
        }

        /**
         * Builds the value from two little-endian 16-bit halves, high half first: Buf
         * {0x34,0x12,0x78,0x56} gives 0x1234, then 0x5678, so 0x12345678.
         */
        @Override
        public long ArrangeStopwatchData(byte[] Buf) {
            long Val = 0;

            Val = Buf[1] & 0xFFL;
            Val = Val << 8;
            Val |= Buf[0] & 0xFFL;
            Val = Val << 8;
            Val |= Buf[3] & 0xFFL;
            Val = Val << 8;
            Val |= Buf[2] & 0xFFL;
            Val &= 0xFFFFFFFFL;
            return Val;
        }

        @Override
        public int GetSWNumBytes() {
            return 4;
        }

        @Override
        public EmulationMemoryBufferPosition GetStopwatchBufferPosition() {
            EmulationMemoryBufferPosition SWP = new EmulationMemoryBufferPosition();
            SWP.MWIIndex = 0;
            // The stopwatch is bytes 48 to 51 of the single read.
            SWP.BufferIndex = (8 * 6);

            return SWP;
        }

        @Override
        public MemoryWriteInfo[] GetReadsForBPThatCausedBreak() {
            MemoryWriteInfo[] Reads = new MemoryWriteInfo[1];
            // Reads 2 bytes at 52, where ArrangeDbgData sets its bits. Bit 0x40 of the second byte
            // selects a watchdog query; without it, null is returned with no query.
            Reads[0] = new MemoryWriteInfo(2, RIDataInterface.MemTypes.RI_EMUL, 52);
            return Reads;
        }

        @Override
        public ControlPoint GetBPThatCausedBreak(MemoryWriteInfo[] EmulMemInfo) {
            ControlPoint CP = null;
            if ((EmulMemInfo[0].DataBuf[1] & 0x40) == 0x40) { //Watchdog event
                cpQuery.Type = BPFilterType.Watchdog;
                Collection<ControlPoint> CPs = RIResourceAssembler.this.CPMediator.getControlPointStore().query(cpQuery);
                if (CPs != null && CPs.size() > 0) {
                    CP = CPs.iterator().next();
                }
            }

            return CP;
        }
    }

    /**
     * Behaves like ICD_V3_DbgData; the empty constructor runs only the inherited one.
     */
    class ICD_V4_NoBKDAH_DbgData extends ICD_V3_DbgData {

        ICD_V4_NoBKDAH_DbgData() {
        }
    }

    /**
     * One 108-byte read from the emulation data start plus 2 bytes at 0xFD0004, both returned
     * unchanged by ArrangeDbgData. Stopwatch decoding matches ICD_V3, and the read-modify-write
     * pair copies a byte into the 0xFD0004 entry when jump trace is enabled.
     */
    class ICD_V5_DbgData extends DebugDataBase {

        public ICD_V5_DbgData() {
            MemWrites = new MemoryWriteInfo[2];
            // 108 (9*4*3) is within byte range, so the cast keeps it as 108.
            MemWrites[0] = new MemoryWriteInfo((byte) (9 * 4 * 3), RIDataInterface.MemTypes.RI_EMUL, RIResourceAssembler.this.RIData.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_EMUL));
            MemWrites[1] = new MemoryWriteInfo(2, RIDataInterface.MemTypes.RI_EMUL, 0xFD0004L);
        }

        @Override
        public long ArrangeStopwatchData(byte[] Buf) {
            long Val = 0;

            Val = Buf[1] & 0xFFL;
            Val = Val << 8;
            Val |= Buf[0] & 0xFFL;
            Val = Val << 8;
            Val |= Buf[3] & 0xFFL;
            Val = Val << 8;
            Val |= Buf[2] & 0xFFL;
            Val &= 0xFFFFFFFFL;
            return Val;
        }

        @Override
        public MemoryWriteInfo[] ArrangeDbgData() {
            return MemWrites;
        }

        @Override
        public int GetSWNumBytes() {
            return 4;
        }

        @Override
        public EmulationMemoryBufferPosition GetStopwatchBufferPosition() {
            EmulationMemoryBufferPosition SWP = new EmulationMemoryBufferPosition();
            SWP.MWIIndex = 0;
            // The stopwatch is the last 4 bytes, 104 to 107, of the 108-byte read.
            SWP.BufferIndex = 104;

            return SWP;
        }

        @Override
        public boolean RunTimeClockRateIsFixed() {
            return true;
        }

        @Override
        public void SetEnableJumpTrace(boolean Enabled) {
            TraceController TC = RIResourceAssembler.this.CPMediator.getTraceController();
            if (TC != null) {
                TC.setEnableJumpTrace(Enabled);
            }
        }

        /**
         * The read address is 0xFD0004 taken relative to the emulation data start, unlike
         * MemWrites[1], which uses 0xFD0004 directly.
         */
        @Override
        public MemoryWriteInfo[] GetReadModifyWriteEmulReads() {
            MemoryWriteInfo[] MWs = new MemoryWriteInfo[1];
            MWs[0] = new MemoryWriteInfo(2, RIDataInterface.MemTypes.RI_EMUL,
                    0xFD0004L - RIResourceAssembler.this.RIData.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_EMUL));
            return MWs;
        }

        /**
         * When jump trace is enabled, returns one change: the first byte just read, placed at
         * buffer index 0 of MemWrites entry 1, the 0xFD0004 read. Otherwise it returns an empty
         * list, not null. Mwis must be the filled result of GetReadModifyWriteEmulReads.
         */
        @Override
        public List<EmulBufPosAndData> GetReadModifyWriteEmulMods(MemoryWriteInfo[] Mwis) {
            ArrayList<EmulBufPosAndData> EBPDs = new ArrayList<EmulBufPosAndData>();
            if (RIResourceAssembler.this.RIData.GetIsJumpTraceEnabled()) {
                EmulationMemoryBufferPosition EMBP = new EmulationMemoryBufferPosition();
                EmulBufPosAndData JumpData = new EmulBufPosAndData();
                EMBP.MWIIndex = 1;
                EMBP.BufferIndex = 0;

                JumpData.Data = new byte[1];
                JumpData.Data[0] = Mwis[0].DataBuf[0];
                JumpData.EmulBufPos = EMBP;

                EBPDs.add(JumpData);
            }

            return EBPDs;
        }

        @Override
        public MemoryWriteInfo[] GetReadsForBPThatCausedBreak() {
            MemoryWriteInfo[] Reads = new MemoryWriteInfo[2];
            Reads[0] = new MemoryWriteInfo(2, RIDataInterface.MemTypes.RI_EMUL, 0);
            // Reads 2 bytes each at offsets 0 and 114 (27*4 + 6); the second holds the slot bits
            // and both contribute event bits.
            Reads[1] = new MemoryWriteInfo(2, RIDataInterface.MemTypes.RI_EMUL, (27 * 4) + 6);
            return Reads;
        }

        @Override
        public ControlPoint GetBPThatCausedBreak(MemoryWriteInfo[] EmulMemInfo) {
            ControlPoint CP = null;
            int BPNum = Integer.MAX_VALUE;
            // Bits 0 to 7 of the first byte of read 1 give slots 0 to 7, and bits 0 and 1 of its
            // second byte give slots 8 and 9, lowest bit first; bytes 0x00, 0x02 give slot 9.
            if ((EmulMemInfo[1].DataBuf[0] & 0x1) == 0x1) {
                BPNum = 0;
            } else if ((EmulMemInfo[1].DataBuf[0] & 0x2) == 0x2) {
                BPNum = 1;
            } else if ((EmulMemInfo[1].DataBuf[0] & 0x4) == 0x4) {
                BPNum = 2;
            } else if ((EmulMemInfo[1].DataBuf[0] & 0x8) == 0x8) {
                BPNum = 3;
            } else if ((EmulMemInfo[1].DataBuf[0] & 0x10) == 0x10) {
                BPNum = 4;
            } else if ((EmulMemInfo[1].DataBuf[0] & 0x20) == 0x20) {
                BPNum = 5;
            } else if ((EmulMemInfo[1].DataBuf[0] & 0x40) == 0x40) {
                BPNum = 6;
            } else if ((EmulMemInfo[1].DataBuf[0] & (byte) 0x80) == (byte) 0x80) {
                BPNum = 7;
            } else if ((EmulMemInfo[1].DataBuf[1] & 0x1) == 0x1) {
                BPNum = 8;
            } else if ((EmulMemInfo[1].DataBuf[1] & 0x2) == 0x2) {
                BPNum = 9;
            }
            if (BPNum != Integer.MAX_VALUE) {
                cpQuery.SlotNumber = BPNum;
                cpQuery.Type = BPFilterType.EmulSlot;
                Collection<ControlPoint> CPs = RIResourceAssembler.this.CPMediator.getControlPointStore().query(cpQuery);
                if (CPs != null && CPs.size() > 0) {
                    CP = CPs.iterator().next();
                }
            } else {
                if ((EmulMemInfo[0].DataBuf[1] & 0x40) == 0x40) {//Watchdog event
                    cpQuery.Type = BPFilterType.Watchdog;
                } else if ((EmulMemInfo[1].DataBuf[1] & 0x20) == 0x20) {//Clk switch event
                    cpQuery.Type = BPFilterType.clockswitch;
                }
                Collection<ControlPoint> CPs = RIResourceAssembler.this.CPMediator.getControlPointStore().query(cpQuery);
                if (CPs != null && CPs.size() > 0) {
                    CP = CPs.iterator().next();
                }
            }
            return CP;
        }
    }

    /**
     * Extends ICD_V3 with a 70-byte read: the V3 constructor runs first and this one replaces
     * MemWrites. ArrangeDbgData sets the same bits at bytes 64 to 66 and the stopwatch moves to
     * byte 60, while stopwatch decoding and break detection (2 bytes at 52) are inherited.
     */
    class ICD_V4_DbgData extends ICD_V3_DbgData {

        public ICD_V4_DbgData() {
            MemWrites = new MemoryWriteInfo[1];
            MemWrites[0] = new MemoryWriteInfo(70, RIDataInterface.MemTypes.RI_EMUL, RIResourceAssembler.this.RIData.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_EMUL));
        }

        @Override
        public MemoryWriteInfo[] ArrangeDbgData() {
            MemWrites[0].DataBuf[64] |= 0x4;
            MemWrites[0].DataBuf[65] |= 0x20;
            MemWrites[0].DataBuf[66] |= 0x2;
            return MemWrites;
        }

        @Override
        public EmulationMemoryBufferPosition GetStopwatchBufferPosition() {
            EmulationMemoryBufferPosition SWP = new EmulationMemoryBufferPosition();
            SWP.MWIIndex = 0;
            SWP.BufferIndex = (6 * 10);

            return SWP;
        }
    }

    /**
     * An 80-byte read (10*8) set after the V3 and V4 constructors run. Flag bits are at 72 to 74,
     * the stopwatch is at 68, and break decoding uses 8 bytes at 72.
     */
    class ICD_V6_DbgData extends ICD_V4_DbgData {

        public ICD_V6_DbgData() {
            MemWrites = new MemoryWriteInfo[1];
            MemWrites[0] = new MemoryWriteInfo((byte) (10 * 8), RIDataInterface.MemTypes.RI_EMUL, RIResourceAssembler.this.RIData.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_EMUL));
        }

        @Override
        public MemoryWriteInfo[] ArrangeDbgData() {
            MemWrites[0].DataBuf[72] |= 0x4;
            MemWrites[0].DataBuf[73] |= 0x20;
            MemWrites[0].DataBuf[74] |= 0x2;
            return MemWrites;
        }

        @Override
        public EmulationMemoryBufferPosition GetStopwatchBufferPosition() {
            EmulationMemoryBufferPosition SWP = new EmulationMemoryBufferPosition();
            SWP.MWIIndex = 0;
            SWP.BufferIndex = 68;

            return SWP;
        }

        @Override
        public MemoryWriteInfo[] GetReadsForBPThatCausedBreak() {
            MemoryWriteInfo[] Reads = new MemoryWriteInfo[1];
            Reads[0] = new MemoryWriteInfo(8, RIDataInterface.MemTypes.RI_EMUL, (6 * 12));
            return Reads;
        }

        @Override
        public ControlPoint GetBPThatCausedBreak(MemoryWriteInfo[] EmulMemInfo) {
            ControlPoint CP = null;
            int BPNum = Integer.MAX_VALUE;
            // Bits 0 to 5 of byte 6 give slots 0 to 5. Without one, bit 0x20 of byte 7 selects a
            // clock-switch query and bit 0x40 of byte 1 a watchdog query, with clock switch
            // checked first.
            if ((EmulMemInfo[0].DataBuf[6] & 0x1) == 0x1) {
                BPNum = 0;
            } else if ((EmulMemInfo[0].DataBuf[6] & 0x2) == 0x2) {
                BPNum = 1;
            } else if ((EmulMemInfo[0].DataBuf[6] & 0x4) == 0x4) {
                BPNum = 2;
            } else if ((EmulMemInfo[0].DataBuf[6] & 0x8) == 0x8) {
                BPNum = 3;
            } else if ((EmulMemInfo[0].DataBuf[6] & 0x10) == 0x10) {
                BPNum = 4;
            } else if ((EmulMemInfo[0].DataBuf[6] & 0x20) == 0x20) {
                BPNum = 5;
            }

            if (BPNum != Integer.MAX_VALUE) {
                cpQuery.SlotNumber = BPNum;
                cpQuery.Type = BPFilterType.EmulSlot;

                Collection<ControlPoint> CPs = RIResourceAssembler.this.CPMediator.getControlPointStore().query(cpQuery);
                if (CPs != null && CPs.size() > 0) {
                    CP = CPs.iterator().next();
                }
            } else {
                if ((EmulMemInfo[0].DataBuf[7] & 0x20) == 0x20) { //Clk switch event
                    cpQuery.Type = BPFilterType.clockswitch;
                } else if ((EmulMemInfo[0].DataBuf[1] & 0x40) == 0x40) {
                    cpQuery.Type = BPFilterType.Watchdog;
                }
                Collection<ControlPoint> CPs = RIResourceAssembler.this.CPMediator.getControlPointStore().query(cpQuery);
                if (CPs != null && CPs.size() > 0) {
                    CP = CPs.iterator().next();
                }
            }

            return CP;
        }
    }

    /**
     * Behaves like ICD_V5_DbgData; the empty constructor runs only the inherited one.
     */
    class ICD_V7_DbgData extends ICD_V5_DbgData {

        ICD_V7_DbgData() {
        }
    }

    /**
     * Three reads at 0xFAB, 0xFA6 and 0xFA7, returned unchanged. The first is 15 bytes for up to 3
     * hardware breakpoints and 23 bytes for exactly 5; any other count leaves entry 0 null.
     */
    class ICD_V2_DbgData extends DebugDataBase {

        public ICD_V2_DbgData() {
            MemWrites = new MemoryWriteInfo[3];
            if (RIResourceAssembler.this.RIData.GetNumHWBreakpoints() <= 3) {
                MemWrites[0] = new MemoryWriteInfo(15, RIDataInterface.MemTypes.RI_EMUL, 0xFAB);
            } else if (RIResourceAssembler.this.RIData.GetNumHWBreakpoints() == 5) {
                MemWrites[0] = new MemoryWriteInfo(23, RIDataInterface.MemTypes.RI_EMUL, 0xFAB);
            }
            MemWrites[1] = new MemoryWriteInfo(1, RIDataInterface.MemTypes.RI_EMUL, 0xFA6);
            MemWrites[2] = new MemoryWriteInfo(4, RIDataInterface.MemTypes.RI_EMUL, 0xFA7);
        }

        @Override
        public MemoryWriteInfo[] ArrangeDbgData() {
            return MemWrites;
        }

        @Override
        public long ArrangeStopwatchData(byte[] Buf) {
            long Val = 0, Temp = 0;

            // Little-endian assembly. Each byte is masked to 0xFF before shifting so a negative
            // byte does not sign-extend; {0x78,0x56,0x34,0x12} gives 0x12345678.
            for (int i = 0; i < 4; i++) {
                Temp = Buf[i];
                Temp &= 0xFF;
                Val |= Temp << (8 * i);
            }

            return Val;
        }

        @Override
        public int GetSWNumBytes() {
            return 4;
        }

        @Override
        public EmulationMemoryBufferPosition GetStopwatchBufferPosition() {
            EmulationMemoryBufferPosition SWP = new EmulationMemoryBufferPosition();
            // The stopwatch is the 4-byte read at 0xFA7, entry 2.
            SWP.MWIIndex = 2;
            SWP.BufferIndex = 0;

            return SWP;
        }

        @Override
        public MemoryWriteInfo[] GetReadsForBPThatCausedBreak() {
            MemoryWriteInfo[] Reads = new MemoryWriteInfo[1];
            // 11 bytes from 0xFAB, so byte 10 is at 0xFB5.
            Reads[0] = new MemoryWriteInfo(11, RIDataInterface.MemTypes.RI_EMUL, 0xFAB);
            return Reads;
        }

        @Override
        public ControlPoint GetBPThatCausedBreak(MemoryWriteInfo[] EmulMemInfo) {
            int BPNum = Integer.MAX_VALUE;
            ControlPoint CP = null;

            // Bits 2 to 4 of byte 10 give slots 0 to 2, and bits 0 and 1 of byte 1 give slots 3
            // and 4, in that order. Otherwise bit 0x80 of byte 10 means stack, then bits 0x20 and
            // 0x10 of byte 0 mean sleep and watchdog.
            if ((EmulMemInfo[0].DataBuf[10] & 0x4) == 0x4) {
                BPNum = 0;
            } else if ((EmulMemInfo[0].DataBuf[10] & 0x8) == 0x8) {
                BPNum = 1;
            } else if ((EmulMemInfo[0].DataBuf[10] & 0x10) == 0x10) {
                BPNum = 2;
            } else if ((EmulMemInfo[0].DataBuf[1] & 0x1) == 0x1) {
                BPNum = 3;
            } else if ((EmulMemInfo[0].DataBuf[1] & 0x2) == 0x2) {
                BPNum = 4;
            }
            if (BPNum != Integer.MAX_VALUE) {
                cpQuery.SlotNumber = BPNum;
                cpQuery.Type = BPFilterType.EmulSlot;
                Collection<ControlPoint> CPs = RIResourceAssembler.this.CPMediator.getControlPointStore().query(cpQuery);
                if (CPs != null && !(CPs.isEmpty())) {
                    CP = CPs.iterator().next();
                }
            } else {
                if ((EmulMemInfo[0].DataBuf[10] & 0x80) == 0x80) {
                    cpQuery.Type = BPFilterType.Stack;
                } else if ((EmulMemInfo[0].DataBuf[0] & 0x20) == 0x20) {
                    cpQuery.Type = BPFilterType.Sleep;
                } else if ((EmulMemInfo[0].DataBuf[0] & 0x10) == 0x10) {
                    cpQuery.Type = BPFilterType.Watchdog;
                }
                Collection<ControlPoint> CPs = RIResourceAssembler.this.CPMediator.getControlPointStore().query(cpQuery);
                if (CPs != null && CPs.size() > 0) {
                    CP = CPs.iterator().next();
                }
            }

            return CP;
        }
    }

    /**
     * Four fixed reads at 0xF4 (12 bytes), 0x175, 0x17A and 0x176, returned unchanged; the
     * stopwatch is entry 3, the 4 bytes at 0x176.
     */
    class Midrange727v2DbgData extends DebugDataBase {

        public Midrange727v2DbgData() {
            MemWrites = new MemoryWriteInfo[4];
            MemWrites[0] = new MemoryWriteInfo(12, RIDataInterface.MemTypes.RI_EMUL, 0xF4);
            MemWrites[1] = new MemoryWriteInfo(1, RIDataInterface.MemTypes.RI_EMUL, 0x175);
            MemWrites[2] = new MemoryWriteInfo(2, RIDataInterface.MemTypes.RI_EMUL, 0x17A);
            MemWrites[3] = new MemoryWriteInfo(4, RIDataInterface.MemTypes.RI_EMUL, 0x176);
        }

        @Override
        public MemoryWriteInfo[] ArrangeDbgData() {
            return MemWrites;
        }

        @Override
        public long ArrangeStopwatchData(byte[] Buf) {
            long Val = 0, Temp = 0;

            for (int i = 0; i < 4; i++) {
                Temp = Buf[i];
                Temp &= 0xFF;
                Val |= Temp << (8 * i);
            }

            // After little-endian assembly, the word goes through IntFlipEndian and is masked back
            // to unsigned 32 bits; Midrange10f320v2DbgData overrides this to skip that step.
            Val = convert.IntFlipEndian((int) Val) & 0xFFFFFFFFL;
            return Val;
        }

        @Override
        public int GetSWNumBytes() {
            return 4;
        }

        @Override
        public EmulationMemoryBufferPosition GetStopwatchBufferPosition() {
            EmulationMemoryBufferPosition SWP = new EmulationMemoryBufferPosition();
            SWP.MWIIndex = 3;
            SWP.BufferIndex = 0;

            return SWP;
        }
    }

    /**
     * Same shape as Midrange727v2DbgData at lower addresses (0x90, 0xB1, 0xB6, 0xB2); the parent
     * constructor runs first and its array is replaced. The stopwatch stays entry 3, now at 0xB2,
     * and is returned as plain little-endian.
     */
    class Midrange10f320v2DbgData extends Midrange727v2DbgData {

        public Midrange10f320v2DbgData() {
            MemWrites = new MemoryWriteInfo[4];
            MemWrites[0] = new MemoryWriteInfo(12, RIDataInterface.MemTypes.RI_EMUL, 0x90);
            MemWrites[1] = new MemoryWriteInfo(1, RIDataInterface.MemTypes.RI_EMUL, 0xB1);
            MemWrites[2] = new MemoryWriteInfo(2, RIDataInterface.MemTypes.RI_EMUL, 0xB6);
            MemWrites[3] = new MemoryWriteInfo(4, RIDataInterface.MemTypes.RI_EMUL, 0xB2);
        }

        @Override
        public long ArrangeStopwatchData(byte[] Buf) {
            long Val = 0, Temp = 0;

            for (int i = 0; i < 4; i++) {
                Temp = Buf[i];
                Temp &= 0xFF;
                Val |= Temp << (8 * i);
            }

            return Val;
        }
    }

    /**
     * One 13-byte read at 0xFAD. Break detection reads 1 byte at 0xFB5, where bits 2 to 4 give
     * slots 0 to 2 and, failing those, bit 7 selects a stack query.
     */
    class ICD_V1_DbgData extends DebugDataBase {

        public ICD_V1_DbgData() {
            MemWrites = new MemoryWriteInfo[1];
            MemWrites[0] = new MemoryWriteInfo(13, RIDataInterface.MemTypes.RI_EMUL, 0xFAD);
        }

        @Override
        public MemoryWriteInfo[] ArrangeDbgData() {
            return MemWrites;
        }

        public MemoryWriteInfo[] GetReadsForBPThatCausedBreak() {
            MemoryWriteInfo[] Reads = new MemoryWriteInfo[1];
            Reads[0] = new MemoryWriteInfo(1, RIDataInterface.MemTypes.RI_EMUL, 0xFB5);
            return Reads;
        }

        @Override
        public ControlPoint GetBPThatCausedBreak(MemoryWriteInfo[] EmulMemInfo) {
            int BPNum = Integer.MAX_VALUE;
            ControlPoint CP = null;

            if ((EmulMemInfo[0].DataBuf[0] & 0x4) == 0x4) {
                BPNum = 0;
            } else if ((EmulMemInfo[0].DataBuf[0] & 0x8) == 0x8) {
                BPNum = 1;
            } else if ((EmulMemInfo[0].DataBuf[0] & 0x10) == 0x10) {
                BPNum = 2;
            }
            if (BPNum != Integer.MAX_VALUE) {
                cpQuery.SlotNumber = BPNum;
                cpQuery.Type = BPFilterType.EmulSlot;
                Collection<ControlPoint> CPs = RIResourceAssembler.this.CPMediator.getControlPointStore().query(cpQuery);
                if (CPs != null && !(CPs.isEmpty())) {
                    CP = CPs.iterator().next();
                }
            } else {
                if ((EmulMemInfo[0].DataBuf[0] & 0x80) == 0x80) {
                    cpQuery.Type = BPFilterType.Stack;
                }
                Collection<ControlPoint> CPs = RIResourceAssembler.this.CPMediator.getControlPointStore().query(cpQuery);
                if (CPs != null && CPs.size() > 0) {
                    CP = CPs.iterator().next();
                }
            }

            return CP;
        }
    }

    /**
     * Two bytes from the emulation data start, returned unchanged; all other answers are the base
     * defaults.
     */
    class MidrangeDbgData extends DebugDataBase {

        public MidrangeDbgData() {
            MemWrites = new MemoryWriteInfo[1];
            MemWrites[0] = new MemoryWriteInfo(2, RIDataInterface.MemTypes.RI_EMUL, RIResourceAssembler.this.RIData.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_EMUL));
        }

        @Override
        public MemoryWriteInfo[] ArrangeDbgData() {
            return MemWrites;
        }
    }

    /**
     * Two bytes at 0xF90 and a 16-level stack; all other answers are the base defaults.
     */
    class EnMidrangeV1DbgData extends DebugDataBase {

        public EnMidrangeV1DbgData() {
            MemWrites = new MemoryWriteInfo[1];
            MemWrites[0] = new MemoryWriteInfo(2, RIDataInterface.MemTypes.RI_EMUL, 0xf90);
        }

        @Override
        public MemoryWriteInfo[] ArrangeDbgData() {
            return MemWrites;
        }

        @Override
        public int GetStackLevels() {
            return 16;
        }
    }

    /**
     * Midrange layout sized by the hardware breakpoint count: 2 bytes at 0xF8D and 6 bytes per
     * breakpoint from 0xF98, both shifted by Offset.
     */
    class ICD8BitV1Midrange extends DebugDataBase {

        public ICD8BitV1Midrange() {
            int NumRegs = RIResourceAssembler.this.RIData.GetNumHWBreakpoints() * 6;

            MemWrites = new MemoryWriteInfo[2];
            // An emulation data start above 0x1000 moves every fixed address in this class up by
            // 0x1000, so 0xF8D becomes 0x1F8D. Offset is already 0 here because field initializers
            // run before the constructor body.
            if (RIResourceAssembler.this.RIData.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_EMUL) > 0x1000) {
                Offset = 0x1000;
            }
            MemWrites[0] = new MemoryWriteInfo(2, RIDataInterface.MemTypes.RI_EMUL, 0xF8D + Offset);
            MemWrites[1] = new MemoryWriteInfo(NumRegs, RIDataInterface.MemTypes.RI_EMUL, 0xF98 + Offset);
        }

        @Override
        public MemoryWriteInfo[] ArrangeDbgData() {
            return MemWrites;
        }

        @Override
        public MemoryWriteInfo[] GetReadsForBPThatCausedBreak() {
            // One byte per breakpoint, 6 bytes apart from 0xF9C, which is offset 4 into each
            // breakpoint's 6 bytes from 0xF98. With 3 breakpoints and no offset: 0xF9C, 0xFA2,
            // 0xFA8.
            MemoryWriteInfo[] Reads = new MemoryWriteInfo[RIResourceAssembler.this.RIData.GetNumHWBreakpoints()];
            int BPCONOffset = 6;

            for (int i = 0; i < Reads.length; i++) {
                Reads[i] = new MemoryWriteInfo(1, RIDataInterface.MemTypes.RI_EMUL, 0xF9C + Offset + (i * BPCONOffset));
            }
            return Reads;
        }

        @Override
        public ControlPoint GetBPThatCausedBreak(MemoryWriteInfo[] EmulMemInfo) {
            ControlPoint CP = null;

            // The first read with bit 0 set gives its index as the slot. An empty query result
            // makes iterator().next() throw, and the catch turns that, like any exception in the
            // loop, into a null return.
            try {
                for (int i = 0; i < EmulMemInfo.length; i++) {
                    if ((EmulMemInfo[i].DataBuf[0] & 0x1) == 0x1) {
                        cpQuery.SlotNumber = i;
                        cpQuery.Type = BPFilterType.EmulSlot;
                        Collection<ControlPoint> CPs = RIResourceAssembler.this.CPMediator.getControlPointStore().query(cpQuery);
                        if (CPs != null) {
                            CP = CPs.iterator().next();
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }

            return CP;
        }

        @Override
        public BitInfo HasHaltInstFlag() {
            return new BitInfo(0xF91 + Offset, 0x80, 0x80);
        }

        /**
         * Sets bit 3 of the byte at 0xF8D plus Offset by reading and writing emulMem directly,
         * keeping its other bits. It returns null, so the change happens here rather than through
         * returned writes.
         */
        @Override
        public MemoryWriteInfo[] GetPostProgramSWBPWrites() {
            byte[] Buf = new byte[1];
            RIResourceAssembler.this.emulMem.Read(0xF8D + Offset, 1, Buf);
            Buf[0] |= 1 << 3;
            RIResourceAssembler.this.emulMem.Write(0xF8D + Offset, 1, Buf);

            return null;
        }

        @Override
        public boolean ExitingDbgModeExecutesInstructionReg() {
            return true;
        }

        @Override
        public boolean DecrementLocalPCOnSWBPHalt() {
            return true;
        }

        @Override
        public int GetStackLevels() {
            return 16;
        }

        int Offset = 0;
    }

    /**
     * 18 bytes at 0xFA4, returned unchanged. Breakpoint bytes sit 6 apart at 0xFA8, 0xFAE and
     * 0xFB4, the stack has 31 levels, and bit 3 is set at 0xFA1 after programming.
     */
    class ICD8BitV118F extends DebugDataBase {

        public ICD8BitV118F() {
            MemWrites = new MemoryWriteInfo[1];
            MemWrites[0] = new MemoryWriteInfo(18, RIDataInterface.MemTypes.RI_EMUL, 0xFA4);
        }

        @Override
        public MemoryWriteInfo[] ArrangeDbgData() {
            return MemWrites;
        }

        @Override
        public MemoryWriteInfo[] GetReadsForBPThatCausedBreak() {
            MemoryWriteInfo[] Reads = new MemoryWriteInfo[3];
            Reads[0] = new MemoryWriteInfo(1, RIDataInterface.MemTypes.RI_EMUL, 0xFA8);
            Reads[1] = new MemoryWriteInfo(1, RIDataInterface.MemTypes.RI_EMUL, 0xFAE);
            Reads[2] = new MemoryWriteInfo(1, RIDataInterface.MemTypes.RI_EMUL, 0xFB4);
            return Reads;
        }

        @Override
        public ControlPoint GetBPThatCausedBreak(MemoryWriteInfo[] EmulMemInfo) {
            ControlPoint CP = null;

            try {
                // Loops over exactly three reads. As in ICD8BitV1Midrange, the catch turns an
                // empty query result or a shorter array into a null return.
                for (int i = 0; i < 3; i++) {
                    if ((EmulMemInfo[i].DataBuf[0] & 0x1) == 0x1) {
                        cpQuery.SlotNumber = i;
                        cpQuery.Type = BPFilterType.EmulSlot;
                        Collection<ControlPoint> CPs = RIResourceAssembler.this.CPMediator.getControlPointStore().query(cpQuery);
                        if (CPs != null) {
                            CP = CPs.iterator().next();
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }

            return CP;
        }

        @Override
        public BitInfo HasHaltInstFlag() {
            return new BitInfo(0xf91, 0x80, 0x80);
        }

        @Override
        public MemoryWriteInfo[] GetPostProgramSWBPWrites() {
            byte[] Buf = new byte[1];
            RIResourceAssembler.this.emulMem.Read(0xfa1, 1, Buf);
            Buf[0] |= 1 << 3;
            RIResourceAssembler.this.emulMem.Write(0xfa1, 1, Buf);

            return null;
        }

        @Override
        public boolean ExitingDbgModeExecutesInstructionReg() {
            return true;
        }

        @Override
        public boolean DecrementLocalPCOnSWBPHalt() {
            return true;
        }

        @Override
        public int GetStackLevels() {
            return 31;
        }
    }

    /**
     * Same logic at new addresses: 22 bytes at 0x3840, breakpoint bytes at 0x3840, 0x384C and
     * 0x3854, the halt flag at 0x385A, and bit 3 set at 0x3858. The V118F constructor runs first
     * and its MemWrites is replaced.
     */
    class ICD8BitV218F extends ICD8BitV118F {

        public ICD8BitV218F() {
            MemWrites = new MemoryWriteInfo[1];
            MemWrites[0] = new MemoryWriteInfo(22, RIDataInterface.MemTypes.RI_EMUL, 0x3840);
        }

        @Override
        public MemoryWriteInfo[] GetReadsForBPThatCausedBreak() {
            MemoryWriteInfo[] Reads = new MemoryWriteInfo[3];
            Reads[0] = new MemoryWriteInfo(1, RIDataInterface.MemTypes.RI_EMUL, 0x3840);
            Reads[1] = new MemoryWriteInfo(1, RIDataInterface.MemTypes.RI_EMUL, 0x384C);
            Reads[2] = new MemoryWriteInfo(1, RIDataInterface.MemTypes.RI_EMUL, 0x3854);
            return Reads;
        }

        @Override
        public BitInfo HasHaltInstFlag() {
            return new BitInfo(0x385A, 0x80, 0x80);
        }

        @Override
        public MemoryWriteInfo[] GetPostProgramSWBPWrites() {
            byte[] Buf = new byte[1];
            RIResourceAssembler.this.emulMem.Read(0x3858, 1, Buf);
            Buf[0] |= 1 << 3;
            RIResourceAssembler.this.emulMem.Write(0x3858, 1, Buf);

            return null;
        }
    }

    /**
     * Two reads placed relative to the emulation data start, 1 byte at +1 and 3 bytes at +0x10,
     * while the halt flag (0xF91) and the software-breakpoint byte (0xF8D) use fixed addresses.
     */
    class EnMidrangeV3DbgData extends DebugDataBase {

        public EnMidrangeV3DbgData() {
            MemWrites = new MemoryWriteInfo[2];
            MemWrites[0] = new MemoryWriteInfo(1, RIDataInterface.MemTypes.RI_EMUL, 1 + RIResourceAssembler.this.RIData.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_EMUL));
            MemWrites[1] = new MemoryWriteInfo(3, RIDataInterface.MemTypes.RI_EMUL, 0X10 + RIResourceAssembler.this.RIData.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_EMUL));
        }

        @Override
        public MemoryWriteInfo[] ArrangeDbgData() {
            return MemWrites;
        }

        @Override
        public BitInfo HasHaltInstFlag() {
            return new BitInfo(0xf91, 0x80, 0x80);
        }

        @Override
        public MemoryWriteInfo[] GetPostProgramSWBPWrites() {
            byte[] Buf = new byte[1];
            RIResourceAssembler.this.emulMem.Read(0xF8D, 1, Buf);
            Buf[0] |= 1 << 3;
            RIResourceAssembler.this.emulMem.Write(0xF8D, 1, Buf);

            return null;
        }

        @Override
        public boolean ExitingDbgModeExecutesInstructionReg() {
            return true;
        }

        @Override
        public boolean DecrementLocalPCOnSWBPHalt() {
            return true;
        }

        @Override
        public int GetStackLevels() {
            return 16;
        }
    }

    /**
     * Behaves like EnMidrangeV3DbgData; the empty constructor runs only the inherited one.
     */
    class EnMidrangeV6DbgData extends EnMidrangeV3DbgData {

        EnMidrangeV6DbgData() {
        }
    }

    /**
     * 3 bytes at 0xF8D and 19 bytes at 0xF98, returned unchanged; the stopwatch is the first 4
     * bytes of the 0xF98 read, decoded little-endian.
     */
    class EnMidrangeV2DbgData extends DebugDataBase {

        public EnMidrangeV2DbgData() {
            MemWrites = new MemoryWriteInfo[2];
            MemWrites[0] = new MemoryWriteInfo(3, RIDataInterface.MemTypes.RI_EMUL, 0xF8D);
            MemWrites[1] = new MemoryWriteInfo(19, RIDataInterface.MemTypes.RI_EMUL, 0xF98);
        }

        @Override
        public MemoryWriteInfo[] ArrangeDbgData() {
            return MemWrites;
        }

        @Override
        public long ArrangeStopwatchData(byte[] Buf) {
            long Val = 0, Temp = 0;

            for (int i = 0; i < 4; i++) {
                Temp = Buf[i];
                Temp &= 0xFF;
                Val |= Temp << (8 * i);
            }

            return Val;
        }

        @Override
        public int GetSWNumBytes() {
            return 4;
        }

        @Override
        public EmulationMemoryBufferPosition GetStopwatchBufferPosition() {
            EmulationMemoryBufferPosition SWP = new EmulationMemoryBufferPosition();
            SWP.MWIIndex = 1;
            SWP.BufferIndex = 0;

            return SWP;
        }

        @Override
        public BitInfo HasHaltInstFlag() {
            return new BitInfo(0xF91, 0x80, 0x80);
        }

        @Override
        public MemoryWriteInfo[] GetPostProgramSWBPWrites() {
            byte[] Buf = new byte[1];
            RIResourceAssembler.this.emulMem.Read(0XF8D, 1, Buf);
            Buf[0] |= 1 << 3;
            RIResourceAssembler.this.emulMem.Write(0XF8D, 1, Buf);

            return null;
        }

        @Override
        public boolean ExitingDbgModeExecutesInstructionReg() {
            return true;
        }

        @Override
        public boolean DCNeedsLongAck() {
            return true;
        }

        @Override
        public boolean DecrementLocalPCOnSWBPHalt() {
            return true;
        }

        @Override
        public MemoryWriteInfo[] GetReadsForBPThatCausedBreak() {
            MemoryWriteInfo[] Reads = new MemoryWriteInfo[1];
            // 22 bytes from 0xF91, so byte 0 holds the event bits and bytes 11, 16 and 21 (0xF9C,
            // 0xFA1, 0xFA6) each hold one breakpoint flag, 5 bytes apart.
            Reads[0] = new MemoryWriteInfo(22, RIDataInterface.MemTypes.RI_EMUL, 0xF91);
            return Reads;
        }

        @Override
        public ControlPoint GetBPThatCausedBreak(MemoryWriteInfo[] EmulMemInfo) {
            int BPNum = Integer.MAX_VALUE;
            ControlPoint CP = null;

            // Breakpoint flags are checked before event bits, so a slot hit wins; the events are
            // then tried in the order reset, wakeup, stack, sleep, watchdog.
            if ((EmulMemInfo[0].DataBuf[11] & 0x1) == 0x1) {
                BPNum = 0;
            } else if ((EmulMemInfo[0].DataBuf[16] & 0x1) == 0x1) {
                BPNum = 1;
            } else if ((EmulMemInfo[0].DataBuf[21] & 0x1) == 0x1) {
                BPNum = 2;
            }
            if (BPNum != Integer.MAX_VALUE) {
                cpQuery.SlotNumber = BPNum;
                cpQuery.Type = BPFilterType.EmulSlot;
                Collection<ControlPoint> CPs = RIResourceAssembler.this.CPMediator.getControlPointStore().query(cpQuery);
                if (CPs != null) {
                    CP = CPs.iterator().next();
                }
            } else {
                if ((EmulMemInfo[0].DataBuf[0] & 0x1) == 0x1) {
                    cpQuery.Type = BPFilterType.ResetInst;
                } else if ((EmulMemInfo[0].DataBuf[0] & 0x4) == 0x4) {
                    cpQuery.Type = BPFilterType.Wakeup;
                } else if ((EmulMemInfo[0].DataBuf[0] & 0x8) == 0x8) {
                    cpQuery.Type = BPFilterType.Stack;
                } else if ((EmulMemInfo[0].DataBuf[0] & 0x10) == 0x10) {
                    cpQuery.Type = BPFilterType.Sleep;
                } else if ((EmulMemInfo[0].DataBuf[0] & 0x20) == 0x20) {
                    cpQuery.Type = BPFilterType.Watchdog;
                }
                Collection<ControlPoint> CPs = RIResourceAssembler.this.CPMediator.getControlPointStore().query(cpQuery);
                if (CPs != null && CPs.size() > 0) {
                    CP = CPs.iterator().next();
                }

            }

            return CP;
        }

        public int GetStackLevels() {
            return 16;
        }
    }

    /**
     * Enhanced midrange layout with six reads from 0xD0C to 0xF94 (56, 92, three of 100, and 24
     * bytes); the EnMidrangeV2 constructor runs first and its array is replaced. It adds combiner
     * reset, trigger-out forcing, a manual stopwatch start and a previous-PC read, and reports no
     * stopwatch position.
     */
    class EnMidrangeV4DbgData extends EnMidrangeV2DbgData {

        public EnMidrangeV4DbgData() {
            MemWrites = new MemoryWriteInfo[6];
            MemWrites[0] = new MemoryWriteInfo(7 * 8, RIDataInterface.MemTypes.RI_EMUL, 0xD0C);
            MemWrites[1] = new MemoryWriteInfo(8 * 11 + 4, RIDataInterface.MemTypes.RI_EMUL, 0xD8C);
            MemWrites[2] = new MemoryWriteInfo(8 * 12 + 4, RIDataInterface.MemTypes.RI_EMUL, 0xE0C);
            MemWrites[3] = new MemoryWriteInfo(8 * 12 + 4, RIDataInterface.MemTypes.RI_EMUL, 0xE8C);
            MemWrites[4] = new MemoryWriteInfo(8 * 12 + 4, RIDataInterface.MemTypes.RI_EMUL, 0xF0C);
            MemWrites[5] = new MemoryWriteInfo(3 * 8, RIDataInterface.MemTypes.RI_EMUL, 0xF94);
        }

        /**
         * Turns off the long acknowledgement that EnMidrangeV2DbgData enables.
         */
        @Override
        public boolean DCNeedsLongAck() {
            return false;
        }

        @Override
        public MemoryWriteInfo[] GetPostProgramSWBPWrites() {
            byte[] Buf = new byte[1];
            RIResourceAssembler.this.emulMem.Read(0xF90, 1, Buf);
            Buf[0] |= 1 << 3;
            RIResourceAssembler.this.emulMem.Write(0xF90, 1, Buf);

            return null;
        }

        @Override
        public BitInfo HasHaltInstFlag() {
            return new BitInfo(0xfa4, 0x80, 0x80);
        }

        @Override
        public EmulationMemoryBufferPosition GetStopwatchBufferPosition() {
            return null;
        }

        @Override
        public BitInfo GetEmulMemShadowInfo() {
            return new BitInfo(0xf90, 1 << 4, 1 << 4);
        }

        /**
         * One byte from each of the four combiner addresses; GetResetCombinerWrites acts only on
         * entries at these same addresses.
         */
        @Override
        public MemoryWriteInfo[] GetHasCombinerFiredReads() {
            MemoryWriteInfo[] MWIs = {new MemoryWriteInfo(1, RIDataInterface.MemTypes.RI_EMUL, 0xDB0), new MemoryWriteInfo(1, RIDataInterface.MemTypes.RI_EMUL, 0xDCC), new MemoryWriteInfo(1, RIDataInterface.MemTypes.RI_EMUL, 0xD0C), new MemoryWriteInfo(1, RIDataInterface.MemTypes.RI_EMUL, 0xD28),};
            return MWIs;
        }

        /**
         * Takes the first entry at a combiner address whose byte has bit 3 set, and records a copy
         * both before and after clearing bit 7. It does the same for entries at the hardware
         * addresses of that combiner's nested combiners. The result lists all clearing writes
         * first and then the original values, so 0xDB0 holding 0x88 gives [0xDB0=0x08,
         * 0xDB0=0x88]; no match gives null. The caller's MWI buffers are changed in place.
         */
        @Override
        public MemoryWriteInfo[] GetResetCombinerWrites(MemoryWriteInfo[] MWI) {
            ArrayList<MemoryWriteInfo> ClearWrites = new ArrayList<MemoryWriteInfo>();
            ArrayList<MemoryWriteInfo> SetWrites = new ArrayList<MemoryWriteInfo>();
            CombinerUtils Cs = new CombinerUtils();

            search:
            for (MemoryWriteInfo mwi : MWI) {
                if (((mwi.StartAddress == 0xDB0) || (mwi.StartAddress == 0xDCC) || (mwi.StartAddress == 0xD0C) || (mwi.StartAddress == 0xD28))
                        && (mwi.DataBuf[0] & 1 << 3) == 1 << 3) {
                    SetWrites.add(mwi.ShallowClone());
                    // The AND with -129 clears bit 7 (0x80) of the first byte and keeps every
                    // other bit. ShallowClone copies DataBuf, so the set write taken just before
                    // keeps the original byte.
                    mwi.DataBuf[0] &= -129; // clear 0x80
                    ClearWrites.add(mwi.ShallowClone());

                    // Look for nested Combiners
                    ArrayList<WritableControlPoint> CPs = Cs.getNestedCombiners(CPMediator.getControlPointStore(), mwi.StartAddress);
                    if (!CPs.isEmpty()) {
                        for (WritableControlPoint cp : CPs) {
                            // Only nested combiners whose hardware start address matches an entry
                            // in MWI produce writes; others are passed over.
                            long cpAddr = cp.getCombiner().GetHardwareStartAddr();
                            for (MemoryWriteInfo mwi2 : MWI) {
                                if (mwi2.StartAddress == cpAddr) {
                                    SetWrites.add(mwi2.ShallowClone());
                                    mwi2.DataBuf[0] &= -129; // clear 0x80
                                    ClearWrites.add(mwi2.ShallowClone());
                                }
                            }
                        }
                    }
                    // Stops after the first matching combiner, so each call resets at most one
                    // top-level combiner and its nested ones.
                    break search;
                }
            }
            for (MemoryWriteInfo SetMwi : SetWrites) {
                ClearWrites.add(SetMwi);
            }

            if (!ClearWrites.isEmpty()) {
                return ClearWrites.toArray(new MemoryWriteInfo[ClearWrites.size()]);
            } else {
                return null;
            }
        }

        @Override
        public MemoryWriteInfo[] GetReadsForBPThatCausedBreak() {
            // Seven 50-byte reads cover the breakpoint areas, mostly in adjacent pairs (0xF0C and
            // 0xF3E are 50 bytes apart), followed by single bytes at 0xFA4 and 0xFA7 that supply
            // the event bits.
            MemoryWriteInfo[] Reads = new MemoryWriteInfo[9];
            Reads[0] = new MemoryWriteInfo(8 * 6 + 2, RIDataInterface.MemTypes.RI_EMUL, 0xF0C);
            Reads[1] = new MemoryWriteInfo(8 * 6 + 2, RIDataInterface.MemTypes.RI_EMUL, 0xF3E);
            Reads[2] = new MemoryWriteInfo(8 * 6 + 2, RIDataInterface.MemTypes.RI_EMUL, 0xE8C);
            Reads[3] = new MemoryWriteInfo(8 * 6 + 2, RIDataInterface.MemTypes.RI_EMUL, 0xEBE);
            Reads[4] = new MemoryWriteInfo(8 * 6 + 2, RIDataInterface.MemTypes.RI_EMUL, 0xE0C);
            Reads[5] = new MemoryWriteInfo(8 * 6 + 2, RIDataInterface.MemTypes.RI_EMUL, 0xE3E);
            Reads[6] = new MemoryWriteInfo(8 * 6 + 2, RIDataInterface.MemTypes.RI_EMUL, 0xD8C);
            Reads[7] = new MemoryWriteInfo(1, RIDataInterface.MemTypes.RI_EMUL, 0xFA4);
            Reads[8] = new MemoryWriteInfo(1, RIDataInterface.MemTypes.RI_EMUL, 0xFA7);

            return Reads;
        }

        /**
         * Walks the seven reads in order, checking bit 3 of bytes 1, 11, 21, 31 and 41, or only
         * bytes 1 and 11 for the 0xD8C read. BP counts every check before the hit, so it becomes
         * the slot number: a hit at byte 21 of read 1 gives 5 + 2 = slot 7. That covers 32 slots,
         * six reads of five plus two.
         */
        @Override
        public ControlPoint GetBPThatCausedBreak(MemoryWriteInfo[] EmulMemInfo) {
            ControlPoint CP = null;
            int BP = 0;
            boolean BPFound = false;
            int AddrBPCount = 0;

            int finalBP;
            AddrBPCount = 0;
            search_cons:
            while (AddrBPCount < 7) {
                MemoryWriteInfo mwi = EmulMemInfo[AddrBPCount];

                int iLimit = 5;
                int i;
                int offset = 10;
                if (mwi.StartAddress == 0xD8C) {
                    iLimit = 2;
                }
                for (i = 0; i < iLimit; i++) {
                    if ((mwi.DataBuf[1 + (offset * i)] & 1 << 3) == 1 << 3) {
                        BPFound = true;
                        break search_cons;
                    }
                    BP++;
                }
                AddrBPCount++;
            }

            finalBP = BP;
            if (BPFound) {
                cpQuery.SlotNumber = finalBP;
                cpQuery.Type = BPFilterType.EmulSlot;
                Collection<ControlPoint> CPs = RIResourceAssembler.this.CPMediator.getControlPointStore().query(cpQuery);
                if (CPs != null) {
                    CP = CPs.iterator().next();
                }
            } else {
                //if the BP did not cause the break then we hit a break on event like reset/wakeup/stack
                if ((EmulMemInfo[7].DataBuf[0] & 0x1) == 0x1) {
                    cpQuery.Type = BPFilterType.ResetInst;
                } else if ((EmulMemInfo[7].DataBuf[0] & 0x4) == 0x4) {
                    cpQuery.Type = BPFilterType.Wakeup;
                } else if ((EmulMemInfo[7].DataBuf[0] & 0x8) == 0x8) {
                    cpQuery.Type = BPFilterType.Stack;
                } else if ((EmulMemInfo[7].DataBuf[0] & 0x10) == 0x10) {
                    cpQuery.Type = BPFilterType.Sleep;
                } else if ((EmulMemInfo[7].DataBuf[0] & 0x20) == 0x20) {
                    cpQuery.Type = BPFilterType.Watchdog;
                } else if ((EmulMemInfo[8].DataBuf[0] & 0x1) == 0x1) {
                    cpQuery.Type = BPFilterType.TriggerIn;
                } else if ((EmulMemInfo[8].DataBuf[0] & 0x2) == 0x2) {
                    cpQuery.Type = BPFilterType.MCLRReset;
                } else if ((EmulMemInfo[8].DataBuf[0] & 0x4) == 0x4) {
                    cpQuery.Type = BPFilterType.ExecOutOfBounds;
                }

                Collection<ControlPoint> CPs = RIResourceAssembler.this.CPMediator.getControlPointStore().query(cpQuery);
                if (CPs != null && CPs.size() > 0) {
                    CP = CPs.iterator().next();
                }
            }

            return CP;
        }

        /**
         * Reads the byte at 0xF98 so that ManuallyStartSWOnStartBPBreak can set its bit 7.
         */
        @Override
        public MemoryWriteInfo[] GetReadsForManuallyStartingStopWatch() {
            MemoryWriteInfo[] Mwis = new MemoryWriteInfo[1];
            Mwis[0] = new MemoryWriteInfo(1, RIDataInterface.MemTypes.RI_EMUL, 0xF98);

            return Mwis;
        }

        /**
         * The write targets entry 5 (the 24-byte read at 0xF94) at index 4, which is the same
         * address 0xF98; a byte of 0x05 becomes 0x85.
         */
        @Override
        public EmulBufPosAndData ManuallyStartSWOnStartBPBreak(MemoryWriteInfo[] Mwis) {
            EmulBufPosAndData EBPD = new EmulBufPosAndData();
            EBPD.EmulBufPos = new EmulationMemoryBufferPosition();
            EBPD.EmulBufPos.MWIIndex = 5;
            EBPD.EmulBufPos.BufferIndex = 4;
            EBPD.Data = new byte[1];
            EBPD.Data[0] = (byte) ((Mwis[0].DataBuf[0] | (1 << 7)) & 0xff);
            return EBPD;
        }

        @Override
        public boolean RunTimeClockRateIsFixed() {
            return true;
        }

        @Override
        public boolean DecrementLocalPCOnSWBPHalt() {
            return true;
        }

        /**
         * Returns one FieldPosition built from 0xFA2, 32 and a zero value. As a side effect it
         * clears the trigger-out force flag 0, so a later GetTriggerForceWrites returns 0xFA2 as
         * read until the flag is set again.
         */
        @Override
        public Collection<FieldPosition> GetPostDynamicEmulMemWrites() {
            ArrayList<FieldPosition> FPs = new ArrayList<FieldPosition>();
            FieldPosition FP = new FieldPosition(0xFA2, 32, new Long(0));

            FPs.add(FP);

            CPMediator.getTriggerController().SetTriggerOutForce(0, false);

            return FPs;
        }

        /**
         * Reads the current byte at 0xFA2 from emulMem. Only when output trigger 0 is forced does
         * it set bit 5 and set or clear bits 6, 3 and 2 from polarity, slew-rate limiting and
         * one-shot; a byte of 0x00 with positive polarity, no slew limiting and one-shot gives
         * 0x64. Without a trigger controller or a forced trigger, the byte is returned as read.
         */
        @Override
        public MemoryWriteInfo[] GetTriggerForceWrites() {
            MemoryWriteInfo[] MWs = new MemoryWriteInfo[1];
            DeviceTriggerController TC = CPMediator.getTriggerController();

            MWs[0] = new MemoryWriteInfo(1, RIDataInterface.MemTypes.RI_EMUL, 0xfa2);
            RIResourceAssembler.this.emulMem.Read(MWs[0].StartAddress, MWs[0].DataBuf.length, MWs[0].DataBuf);
            if (TC != null) {
                if (TC.GetTriggerOutForce(0) == true) {
                    MWs[0].DataBuf[0] |= (1 << 5);

                    if (TC.GetTriggerPolarity(DeviceTriggerController.TriggerDirection.Out, 0) == DeviceTriggerController.TriggerPolarity.Pos) {
                        MWs[0].DataBuf[0] |= (1 << 6);
                    } else {
                        MWs[0].DataBuf[0] &= (~(1 << 6));
                    }

                    if (TC.GetSlewRateLimiting(DeviceTriggerController.TriggerDirection.Out, 0) == true) {
                        MWs[0].DataBuf[0] |= (1 << 3);
                    } else {
                        MWs[0].DataBuf[0] &= (~(1 << 3));
                    }

                    if (TC.GetOneShot(DeviceTriggerController.TriggerDirection.Out, 0) == true) {
                        MWs[0].DataBuf[0] |= (1 << 2);
                    } else {
                        MWs[0].DataBuf[0] &= (~(1 << 2));
                    }

                    // Clearing the force flag here means each force request is applied only once.
                    TC.SetTriggerOutForce(0, false);
                }
            }

            return MWs;
        }

        @Override
        public MemoryWriteInfo[] GetPreviousPCReads() {
            MemoryWriteInfo[] MWs = new MemoryWriteInfo[1];

            // Two bytes at 0xFE0, which GetPreviousPC turns into the PC with BufToShort and
            // ShortFlipEndian.
            MWs[0] = new MemoryWriteInfo(2, RIDataInterface.MemTypes.RI_EMUL, 0xFE0);

            return MWs;
        }

        @Override
        public long GetPreviousPC(MemoryWriteInfo[] MWIs) {
            long PC = convert.ShortFlipEndian(convert.BufToShort(MWIs[0].DataBuf));

            return PC;
        }

        @Override
        public int GetStackLevels() {
            return 16;
        }
    }

    /**
     * One 40-byte read at 0xFD0000, returned as MemWrites itself after bit 2 of byte 38 is set in
     * place.
     */
    class PIC30FDbgData extends DebugDataBase {

        public PIC30FDbgData() {
            MemWrites = new MemoryWriteInfo[1];
            MemWrites[0] = new MemoryWriteInfo((byte) (5 * 8), RIDataInterface.MemTypes.RI_EMUL, 0xFD0000L);
        }

        @Override
        public MemoryWriteInfo[] ArrangeDbgData() {
            MemWrites[0].DataBuf[38] |= 0x4;
            return MemWrites;
        }
    }

    /**
     * Four bytes at 0xFB6, returned unchanged; all other answers are the base defaults.
     */
    class Basic18FDbgData extends DebugDataBase {

        public Basic18FDbgData() {
            MemWrites = new MemoryWriteInfo[1];
            MemWrites[0] = new MemoryWriteInfo(4, RIDataInterface.MemTypes.RI_EMUL, 0xFB6);
        }

        @Override
        public MemoryWriteInfo[] ArrangeDbgData() {
            return MemWrites;
        }
    }

    /**
     * Keeps a DMA setup together with the consumer for its data, so GetDMAReads and GetConsumer
     * read the same map entry.
     */
    class DMAAndConsumer {

        public DMAAndConsumer(DMAReadSetup DMA, DataConsumerInterface ConsumerInt) {
            this.DMARead = DMA;
            this.Consumer = ConsumerInt;
        }
        public DMAReadSetup DMARead;
        public DataConsumerInterface Consumer;
    }

    /**
     * Filter reused for each break lookup. Callers set Type, and SlotNumber for EmulSlot, then
     * pass it to the control point store; any field a caller does not set keeps its value from the
     * previous lookup.
     */
    class MyCPQuery implements ControlPointQuery {

        protected BPFilterType Type = BPFilterType.EmulSlot;
        protected int SlotNumber = 0;

        @Override
        public boolean filter(final ControlPoint cp) {
            switch (Type) {
                case EmulSlot:
                    return cp.getEmulationSlot() == SlotNumber;
                case Watchdog:
                    return cp.getBreakOnWatchdog();
                case ResetInst:
                    return cp.getBreakOnReset();
                case MCLRReset:
                    return cp.getBreakOnMCLRReset();
                case Wakeup:
                    return cp.getBreakOnWakeup();
                case Stack:
                    return cp.getBreakOnStack();
                case Sleep:
                    return cp.getBreakOnSleep();
                case TriggerIn:
                    return cp.getBreakOnTriggerIn();
                case ExecOutOfBounds:
                    return cp.getBreakOnExecutionOutOfBounds();
                default:
                    return false;
            }
        }
    };

    /**
     * Kinds of break lookup used by MyCPQuery: EmulSlot compares a hardware slot number, and the
     * others handled in its switch test a break-on-event flag.
     */
    enum BPFilterType {

        EmulSlot,
        Watchdog,
        ResetInst,
        MCLRReset,
        Wakeup,
        Stack,
        Sleep,
        TriggerIn,
        ExecOutOfBounds,
        clockswitch,}
    /**
     * Set by SetMemory; several strategies read and write emulMem directly.
     */
    PhysicalMemory emulMem = null;
    PhysicalMemory periphMem = null;
    /**
     * DMA registry keyed by an ID narrowed to short; as a HashMap, its iteration order is
     * unspecified.
     */
    protected Map<Short, DMAAndConsumer> DMAReads = new HashMap<Short, DMAAndConsumer>();
    /**
     * Last ID chosen by GetNextDMAIndex; it starts at 0, so the first search begins at 1.
     */
    protected short DMAIndex = 0;
    protected RIDataInterface RIData;
    /**
     * Writable store held between GetBPs and SetBPs; null when none is held.
     */
    WritableControlPointStore CurrentBPStore = null;
    /**
     * Copied from the capabilities in the constructor; Long.MAX_VALUE is only the value before
     * that.
     */
    long StopWatchAddr = Long.MAX_VALUE;
    long StopWatchNumBytes = 0;
    /**
     * Single filter instance shared by each GetBPThatCausedBreak that queries the store.
     */
    MyCPQuery cpQuery = new MyCPQuery();
}
