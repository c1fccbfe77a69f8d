/*
 * Translates the enabled control points of the store into breakpoint settings held in a block of
 * emulation memory words. toTarget runs the steps in a fixed order. It reads the current words
 * into emulMemBuf and clears slots and flags, places points into emulSlots, gathers the sleep,
 * stack and watchdog flags from OTHER points, and resolves break addresses. It then encodes every
 * slot into bit fields of the buffer and writes the buffer back, notifying memory observers. Each
 * encoding goes through the inner Field class, which rewrites only its masked bits of one buffer
 * word, so bits no Field covers keep the value read at the start.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.EmulationMemory;
import com.microchip.mplab.util.observers.Subject;

import java.util.logging.Logger;

/**
 * Converts the ControlPoint information to the values needed for the
 * Emulation Memory BreakPoint settings.
 */
public class TargetEmulationAdapterICDV2  extends TargetEmulationAdapterDefault {

    @Override
    public void init(ControlPointMediatorDataStore DS){
        // super.init runs before dataStore is read here. The slot count comes from
        // getMaxInstructionBPs, but fillEmulMemBuf indexes Field arrays of five entries, so that
        // count must stay at most five. Placement writes slots 1 and 2 directly, so it must also
        // be at least three.
        super.init(DS);
        
        maxCPsInSeq = dataStore.getMaxBPsInSequence();
        maxBPs = dataStore.getMaxInstructionBPs();
        maxSeqs = dataStore.getMaxSequences();
        
        emulSlots = new ControlPoint[ maxBPs ];

        emulMemBuf = new long[ EMUL_MEM_BUF_SIZE ];
    }

    /**
     * Resets per-call state so each toTarget starts fresh: flags are cleared for
     * resolveBreakTypeOtherCps to set again, slots are emptied, and emulMemBuf is refilled from
     * memory. Reading the current words is what lets Field.set change only its own bits. Word e
     * comes from EMUL_MEM_START + e * addressInc, e.g. with an increment of 2 word 3 is read at
     * 0x0FAC.
     */
    protected void initToTargetStores(){
        cpStore = dataStore.getControlPointStore();
        breakOnSleep = false;
        breakOnStack = false;
        breakOnWatchdog = false;

        for( int c = 0; c < emulSlots.length; c++ ){
            emulSlots[ c ] = null;
        }
        //Read the memory one word at a time:
        Assembly assembly = dataStore.getAssembly();
        MemoryModel memoryModel = (MemoryModel)assembly.getLookup().lookup( EmulationMemory.class );
        Memory emulMem = memoryModel.GetPhysicalMemory();
        int addressInc = memoryModel.WordIncrement();

        for( int e = 0; e < emulMemBuf.length; e++ ){
            emulMemBuf[ e ] = emulMem.ReadWord( EMUL_MEM_START + e * addressInc );
        }
    }

    //******************************************************************
    // ControlPoints are put into slots
    //******************************************************************

    protected void putControlPointsInEmulSlots(){
        // Fills emulSlots in two passes over the store, so stopwatch points claim slots 1 and 2
        // before any plain hardware point is placed. Slots must be empty on entry, as
        // initToTargetStores leaves them.
        int emulSlotsUsed = 0;

        // Step one is to put any Control Points that have Stop Watch set into slots 1 and 2.
        // these slots are reserved for Stop Watch Control Points
        for( int c = 0; c < cpStore.getNumberControlPoints(); c++ ){
            ControlPoint cp = cpStore.getControlPoint( c );

            // Each enabled START point is written to slot 1 in store order, so when there are
            // several, the last one in store order holds the slot; STOP points behave the same way
            // for slot 2.
            if( cp.getEnabled() && cp.getStopwatchToggle() == ControlPoint.Toggle.START ){
                emulSlots[ 1 ] = cp;
                ((DefaultControlPoint)cp).setEmulationSlot( 1 );
                emulSlotsUsed++;
            }

            if( cp.getEnabled() && cp.getStopwatchToggle() == ControlPoint.Toggle.STOP ){
                emulSlots[ 2 ] = cp;
                ((DefaultControlPoint)cp).setEmulationSlot( 2 );
                emulSlotsUsed++;
            }
        }

        // Step two is to put any enabled hardware Control Points without a stopwatch
        // toggle (and not of break type OTHER) in the next available slot.
        for( int c = 0; c < cpStore.getNumberControlPoints(); c++ ){
            ControlPoint cp = cpStore.getControlPoint( c );

            // Software breakpoints, stopwatch points and OTHER points are left out here; OTHER
            // points act only through the flags set by resolveBreakTypeOtherCps.
            if( cp.getEnabled() && !cp.getIsSoftwareBreakpoint() &&
               (cp.getStopwatchToggle() == ControlPoint.Toggle.NEITHER) &&
               (cp.getBreakType() != ControlPoint.BreakType.OTHER)) {
                // Slot 0 is tried first. With a START point in slot 1, for example, the second
                // hardware point lands in slot 2 and the third in slot 3.
                if( emulSlots[ 0 ] == null ){
                    emulSlots[ 0 ] = cp;
                    ((DefaultControlPoint)cp).setEmulationSlot( 0 );
                    emulSlotsUsed++;
                } else {
                    // The free slot is the first empty slot after slot 0, so the stopwatch
                    // slots are skipped when occupied. A point is not placed when no slot is free.
                    for( int s = 1; s < emulSlots.length; s++ ){
                        if( emulSlots[ s ] == null ){
                            emulSlots[ s ] = cp;
                            ((DefaultControlPoint)cp).setEmulationSlot( s );
                            emulSlotsUsed++;
                            break;
                        }
                    }
                }
            }
        }
    }

    //******************************************************************
    // Resolve break addresses
    //******************************************************************
    protected void resolveLineBreakpoints(){
        // Runs after slot placement so only points that got a slot have their address resolved,
        // and before fillEmulMemBuf, which reads getBreakAddress.
        for( ControlPoint cp: emulSlots ){
            if( cp != null ){
                cp.resolveBreakAddress();
            }
        }
    }


    //******************************************************************
    // The Control Points are converted to emulation memory format
    //******************************************************************

    protected void fillEmulMemBuf(){
        long capen = 0;
        // Walks every slot index up to maxBPs, and field index c always matches slot c.
        for( int c = 0; c < maxBPs; c++ ){
            ControlPoint cp = emulSlots[ c ];
            if( cp != null ){

                long breakAddress = cp.getBreakAddress();
                if( cp.getBreakType() == ControlPoint.BreakType.PROGRAM ){
                    // Program addresses are halved when ShiftPgmBPAddress is set, e.g. 0x1234
                    // becomes 0x091A, which later splits into 0x0, 0x09 and 0x1A for the three
                    // address fields.
                    if (ShiftPgmBPAddress)
                        breakAddress >>=1;

                } else {
                    // Data addresses move up one byte so the address fills bits 8 to 19 and the
                    // low byte is left for the match value, e.g. 0x123 becomes 0x12300, giving 0x1
                    // for bits 19 to 16 and 0x23 for bits 15 to 8.
                    breakAddress <<= 8;
                }

                //******************************************************************
                // Ppdat
                //******************************************************************
                if( cp.getBreakType() == ControlPoint.BreakType.PROGRAM ){
                     PPDAT[ c ].set( PPDAT_PROG_BREAK );
                } else {
                    PPDAT[ c ].set( PPDAT_DATA_BREAK );
                }


                //******************************************************************
                // Datrw
                //******************************************************************
                if( (cp.getBreakType() == ControlPoint.BreakType.PROGRAM) ||
                    (cp.getAccessType() == ControlPoint.AccessType.READ) ) {
                    // Program breaks always use the read setting; for data breaks only READ access
                    // gives read, and every other access type gives write.
                    DATRW[ c ].set( DATRW_READ );
                } else {
                    DATRW[ c ].set( DATRW_WRITE );
                }

                //******************************************************************
                // DCMP
                //******************************************************************

                if( cp.getBreakType() == ControlPoint.BreakType.PROGRAM ){
                    DCMP[ c ].set( DCMP_COMPARE_OFF );
                } else {
                    // With matching off, DCMP is cleared.
                    if( cp.getMatchBP() ){
                        DCMP[ c ].set( DCMP_COMPARE_ON );
                    } else {
                        DCMP[ c ].set( DCMP_COMPARE_OFF );
                    }
                }
            

                //******************************************************************
                // Brkpten
                //******************************************************************
                if( !cp.getDataCapture() && cp.getHaltOnCondition() ){
                    // The halt is enabled only when the point halts and does not capture data; a
                    // capturing point sets its CAPEN bit instead.
                    BRKPTEN[ c ].set( BRKPTEN_ENABLE );
                } else {
                    BRKPTEN[ c ].set( BRKPTEN_DISABLE );
                }

                //******************************************************************
                // Now the break address
                //******************************************************************
                BKA19_16[ c ].set( breakAddress >> BKA19_16_SHIFT );
                // Bits 15 to 8 are masked to one byte here, because Field.set does not mask the
                // value it is given.
                BKA15_8[ c ].set( (breakAddress >> BKA15_8_SHIFT) & BKA15_8_MASK );

                if( cp.getBreakType() == ControlPoint.BreakType.PROGRAM ){
                    BKA7_0[ c ].set( breakAddress & BKA7_0_MASK );
                } else {
                    // For data breakpoints the low byte is the "match" parameter
                    // of the ControlPoint
                    BKA7_0[ c ].set( cp.getMatch() );
                }

                //******************************************************************
                // Break Counter
                //******************************************************************
                BKC[ c ].set( cp.getPassCount() );

                //******************************************************************
                // Stall for done on breakpoint
                //******************************************************************
                STBL.set( 0x01 ); // breakpoint processor stall
    
                //******************************************************************
                // Data Capture if enabled
                //******************************************************************
                if( cp.getDataCapture() ){
                    // CAPEN is a single three-bit field, so the bits of all data-capture slots
                    // are collected and written once after the loop, limited to the 0x7 mask.
                    capen |= 1L << c;
                }

            } else {
                // An empty slot has only its enable bit cleared, so its address, count and type
                // fields keep whatever was read from memory.
                BRKPTEN[ c ].set( BRKPTEN_DISABLE );
            }
        }


        // Example: capture on slots 0 and 3 gives capen 0b1001, and masking with 7 leaves 0b001,
        // so slot 3's capture bit is dropped.
        CAPEN.set( capen & CAPEN.mask );

        // SWEN should be turned off if neither slots 1 nor 2 have a stopwatch control point
        SWEN.set( SWEN_DISABLE );
        // Slots 1 and 2 can also hold plain hardware points from the second placement pass, so the
        // toggle is checked rather than just whether the slot is filled.
        if( (emulSlots[ 1 ] != null) && (emulSlots[ 1 ].getStopwatchToggle() != ControlPoint.Toggle.NEITHER) ){
            SWEN.set( SWEN_ENABLE ); // stopwatch
        }
        if( (emulSlots[ 2 ] != null) && (emulSlots[ 2 ].getStopwatchToggle() != ControlPoint.Toggle.NEITHER) ){
            SWEN.set( SWEN_ENABLE ); // stopwatch
        }

        // The flags come from resolveBreakTypeOtherCps; STKBRK sits in bit 4 of the ICKBUG0 word
        // beside slot 0's fields.
        if( breakOnStack ){
            STKBRK.set( STKBRK_ON );
        } else {
            STKBRK.set( STKBRK_OFF );
        }

        // SLPEN and WDTBKEN share the DLDYBUG word with STBL, whose 0xFF mask rewrites all eight
        // bits, so they are written after the slot loop; written earlier, the next STBL write
        // would clear them.
        if( breakOnSleep ){
            SLPEN.set( SLPEN_ON );
        } else {
            SLPEN.set( SLPEN_OFF );
        }

        if( breakOnWatchdog ){
            WDTBKEN.set( WDTBKEN_ON );
        } else {
            WDTBKEN.set( WDTBKEN_OFF );
        }
    }

    /**
     * Writes all EMUL_MEM_BUF_SIZE words back at the same addresses they were read from, logging
     * each address and value at fine level, then sends one MEMORY_CHANGED event. The memory
     * returned by the model must implement Subject for the cast to succeed.
     */
    private void copyEmulBuffersToMPLABMemory(){
        final Logger logger = MPLABLogger.mplog;
        Assembly assembly = dataStore.getAssembly();
        MemoryModel memoryModel = (MemoryModel) assembly.getLookup().lookup( EmulationMemory.class );
        Memory emulMem = memoryModel.GetPhysicalMemory();
        //Write the memory one word at a time:
        int addressInc = memoryModel.WordIncrement();
        logger.fine( "toTarget results" );
        for( int w = 0; w < EMUL_MEM_BUF_SIZE; w++ ){
            emulMem.WriteWord( EMUL_MEM_START + w * addressInc, emulMemBuf[ w ] );
            logger.fine( "   " + Long.toHexString( EMUL_MEM_START + w * addressInc ) + " = " + Long.toHexString( emulMemBuf[ w ] ) ); //NOI18N
        }
        ((Subject)emulMem).Notify( new MemoryEvent( MemoryEvent.EVENTS.MEMORY_CHANGED ) );
    }

    /**
     * The flags are only set to true here, so any one enabled OTHER point asking for sleep, stack
     * or watchdog turns that break on; they go false again only in initToTargetStores.
     */
    protected void resolveBreakTypeOtherCps(){
        for( int C = 0; C < cpStore.getNumberControlPoints(); C++ ){
            ControlPoint CP = cpStore.getControlPoint( C );
            if( CP.getEnabled() ){
                if( CP.getBreakType() == ControlPoint.BreakType.OTHER ){
                    if( CP.getBreakOnSleep() ){
                        breakOnSleep = true;
                    }
                    if( CP.getBreakOnStack() ){
                        breakOnStack = true;
                    }
                    if( CP.getBreakOnWatchdog() ){
                        breakOnWatchdog = true;
                    }
                }
            }
        }
    }

    @Override
    public void toTarget(){
        // The order matters: initToTargetStores must reset flags and slots before they are filled,
        // addresses must be resolved before fillEmulMemBuf reads them, and the buffer is written
        // back last.
        initToTargetStores();
        putControlPointsInEmulSlots();
        resolveBreakTypeOtherCps();
        resolveLineBreakpoints();
        fillEmulMemBuf();
        copyEmulBuffersToMPLABMemory();
    }

    ////////////////////////////
    // Protected inner class Field for translating settings.
    ////////////////////////////

    protected class Field{
        /**
         * offset is an index into emulMemBuf, not a memory address; bit is the shift applied to
         * values, and mask selects the bits cleared before each write.
         */
        protected int offset;
        protected int bit;
        protected long mask;
        
        public Field( int o, int b, long m ){
            offset = o;
            bit = b;
            mask = m;
        }

        /**
         * Clears the masked bits, then ORs in val shifted by bit; val itself is not masked, so it
         * must fit the field's width. Example: PPDAT[0] (word 19, bit 7, mask 0x80) with set(1)
         * clears and then sets bit 7 of word 19, leaving bits 0 to 6 as they were.
         */
        public void set( long val ){
            emulMemBuf[ offset ] &= ~mask;
            emulMemBuf[ offset ] |= val << bit;
        }
    }

    ////////////////////////////
    // data
    ////////////////////////////

    protected static final long EMUL_MEM_START = 0x0FA6;

    /**
     * Covers the word offsets 0 to 27 used by the Field tables below; the read and write loops
     * span this many words.
     */
    protected static int EMUL_MEM_BUF_SIZE = 28;

    /**
     * Matches the five entries in each per-slot Field array.
     */
    protected final static int MAX_BPS = 5;


    // Record emulation memory offsets used to calculate the byte offset into the emulation memory
    protected static int CAPBUG = 0;
    protected final static int CYCLEBUG0 = 1;
    protected final static int CYCLEBUG1 = 2;
    protected final static int CYCLEBUG2 = 3;
    protected final static int CYCLEBUG3 = 4;
    protected static int DLDYBUG = 5;
    protected static int TCKBUG = 6;

    protected final static int SLGBUG = 15;
    /**
     * The per-slot groups are not in slot order: slot 0 uses words 16 to 19, slot 1 words 11 to
     * 14, slot 2 words 7 to 10, slot 3 words 20 to 23 and slot 4 words 24 to 27. Each group is
     * count, low address byte, middle address byte, then the word holding the type flags and the
     * top nibble.
     */
    protected static int CNTBUG0 = 16;
    protected static int GLOBUG0 = 17;
    protected static int BIGBUG0 = 18;
    protected static int ICKBUG0 = 19;
    protected static int CNTBUG1 = 11;
    protected static int GLOBUG1 = 12;
    protected static int BIGBUG1 = 13;
    protected static int ICKBUG1 = 14;
    protected static int CNTBUG2 = 7;
    protected static int GLOBUG2 = 8;
    protected static int BIGBUG2 = 9;
    protected static int ICKBUG2 = 10;
    protected static int CNTBUG3 = 20;
    protected static int GLOBUG3 = 21;
    protected static int BIGBUG3 = 22;
    protected static int ICKBUG3 = 23;
    protected final static int CNTBUG4 = 24;
    protected final static int GLOBUG4 = 25;
    protected final static int BIGBUG4 = 26;
    protected final static int ICKBUG4 = 27;

    /**
     * Each per-slot array is indexed by slot number, so PPDAT[c] is bit 7 of slot c's ICKBUG word,
     * set to 1 for a data break.
     */
    protected Field[] PPDAT = {
        new Field( ICKBUG0, 7, 0x80 ), new Field( ICKBUG1, 7, 0x80 ),
        new Field( ICKBUG2, 7, 0x80 ), new Field( ICKBUG3, 7, 0x80 ),
        new Field( ICKBUG4, 7, 0x80 )
    };

    protected static long PPDAT_PROG_BREAK = 0;
    protected static long PPDAT_DATA_BREAK = 1;

    protected Field[] DATRW = {
        new Field( ICKBUG0, 6, 0x40 ), new Field( ICKBUG1, 6, 0x40 ),
        new Field( ICKBUG2, 6, 0x40 ), new Field( ICKBUG3, 6, 0x40 ),
        new Field( ICKBUG4, 6, 0x40 )
    };

    protected static long DATRW_READ = 0;
    protected static long DATRW_WRITE = 1;

    protected Field[] DCMP = {
        new Field( ICKBUG0, 5, 0x20 ), new Field( ICKBUG1, 5, 0x20 ),
        new Field( ICKBUG2, 5, 0x20 ),
        new Field( ICKBUG3, 5, 0x20 ), new Field( ICKBUG4, 5, 0x20 )
    };

    protected static long DCMP_COMPARE_OFF = 0;
    protected static long DCMP_COMPARE_ON = 1;

    /**
     * Slot 0's enable bit is bit 4 of the TCKBUG word, since bit 4 of ICKBUG0 is taken by STKBRK;
     * slots 1 to 4 use bit 4 of their own ICKBUG word.
     */
    protected Field[] BRKPTEN = {

        new Field( TCKBUG, 4, 0x10 ), new Field( ICKBUG1, 4, 0x10 ),
        new Field( ICKBUG2, 4, 0x10 ), new Field( ICKBUG3, 4, 0x10 ),
        new Field( ICKBUG4, 4, 0x10 )

    };

    protected static long BRKPTEN_DISABLE = 0;
    protected static long BRKPTEN_ENABLE = 1;

    /**
     * Takes the address shifted right by BKA19_16_SHIFT, with no mask applied before the write.
     */
    protected Field[] BKA19_16 = {
        new Field( ICKBUG0, 0, 0xF ), new Field( ICKBUG1, 0, 0xF ),
        new Field( ICKBUG2, 0, 0xF ), new Field( ICKBUG3, 0, 0xF ),
        new Field( ICKBUG4, 0, 0xF )
    };

    protected static int BKA19_16_SHIFT = 16;

    protected Field STKBRK = new Field( ICKBUG0, 4, 0x10 );
    protected static long STKBRK_OFF = 0;
    protected static long STKBRK_ON = 1;

    protected Field[] BKA15_8 = {
        new Field( BIGBUG0, 0, 0xFF ), new Field( BIGBUG1, 0, 0xFF ),
        new Field( BIGBUG2, 0, 0xFF ), new Field( BIGBUG3, 0, 0xFF ),
        new Field( BIGBUG4, 0, 0xFF )
    };

    protected static int BKA15_8_SHIFT = 8;
    protected static long BKA15_8_MASK = 0xFF;

    protected Field[] BKA7_0 = {
        new Field( GLOBUG0, 0, 0xFF ), new Field( GLOBUG1, 0, 0xFF ),
        new Field( GLOBUG2, 0, 0xFF ), new Field( GLOBUG3, 0, 0xFF ),
        new Field( GLOBUG4, 0, 0xFF )
    };

    protected static long BKA7_0_MASK = 0xFF;

    protected Field[] BKC = {
        new Field( CNTBUG0, 0, 0xFF ), new Field( CNTBUG1, 0, 0xFF ),
        new Field( CNTBUG2, 0, 0xFF ), new Field( CNTBUG3, 0, 0xFF ),
        new Field( CNTBUG4, 0, 0xFF )
    };


    /**
     * Shares the TCKBUG word with slot 0's enable bit, at bit 6.
     */
    protected Field SWEN = new Field( TCKBUG, 6, 0x40 );
    protected static long SWEN_DISABLE = 0;
    protected static long SWEN_ENABLE = 1;

    protected Field SLPEN = new Field( DLDYBUG, 7, 0x80 );
    protected static long SLPEN_OFF = 0;
    protected static long SLPEN_ON = 1;

    protected Field WDTBKEN = new Field( DLDYBUG, 6, 0x40 );
    protected static long WDTBKEN_OFF = 0;
    protected static long WDTBKEN_ON = 1;

    /**
     * Spans the whole low byte of DLDYBUG, overlapping SLPEN and WDTBKEN.
     */
    protected Field STBL = new Field( DLDYBUG, 0, 0xFF );
    /**
     * Three low bits of the CAPBUG word, bit c standing for slot c.
     */
    protected Field CAPEN = new Field( CAPBUG, 0, 7 );


    /**
     * Reset in initToTargetStores and set by resolveBreakTypeOtherCps before fillEmulMemBuf reads
     * them.
     */
    protected boolean breakOnSleep;
    protected boolean breakOnStack;
    protected boolean breakOnWatchdog;

    protected ControlPointStore cpStore;

    /**
     * Holds the current image of the emulation words between the read in initToTargetStores and
     * the write-back.
     */
    protected long[] emulMemBuf;
    /**
     * Slot c holds the point encoded into field index c, or null when free.
     */
    protected ControlPoint[] emulSlots;

    protected int maxCPsInSeq;
    protected int maxSeqs;
    protected int maxBPs;

    /**
     * When true, program break addresses are halved before being split across the address fields.
     */
    protected boolean ShiftPgmBPAddress = true;
}
