/*
 * Decodes a byte stream of instruction-trace packets into ETMPacketInfoObject entries, with one
 * decode method per header family. initialize builds a map from every header byte value 0..255 to
 * a handler object whose processPacket forwards to one of the decode methods, with unknownPacket
 * as the fallback; it must run before lookups, and exceptionPacket uses the same map for its
 * trailing address packet. Each decode method takes the buffer, its length, the header index and
 * the previous entry, and returns one or more entries whose cNextSrcIndex marks where the next
 * header starts. Running state such as the three-slot address history, speculation depth, context
 * and exception data passes from entry to entry through forwardTraceInfo, and the shared counter
 * cPIOEntryNumber numbers the entries.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DefETMInstructionTraceDecoder {

    /**
     * Selection bits for forwardTraceInfo: each bit enables copying one group of running state
     * from the previous entry into a new one. ETM_COPYMASK_ALL (0x3F) is the OR of all six bits;
     * contextPacket clears only the CONTEXTINFO bit, so that group comes from its own payload
     * instead of being inherited.
     */
    public final static int ETM_COPYMASK_TRACEINFO      = 0x00000001;
    public final static int ETM_COPYMASK_CONTEXTINFO    = 0x00000002;
    public final static int ETM_COPYMASK_ADDRESS        = 0x00000004;
    public final static int ETM_COPYMASK_TIMESTAMP      = 0x00000008;
    public final static int ETM_COPYMASK_EXCEPTION      = 0x00000010;
    public final static int ETM_COPYMASK_CYCLECOUNT     = 0x00000020;
    public final static int ETM_COPYMASK_ALL            = 0x0000003F;

    /**
     * Header byte values of address and context packets, used as keys in the dispatch map. The AWC
     * headers for IS0 and IS12 decode the same address payload as their LONG counterparts (0x82
     * pairs with 0x9A, 0x83 with 0x9B, 0x85 with 0x9D, 0x86 with 0x9E) and then read a context
     * payload directly after it.
     */
    public final static int ETM_HEADER_AWC_32BIT_IS0_LONG   = 0x82;
    public final static int ETM_HEADER_AWC_32BIT_IS12_LONG  = 0x83;
    public final static int ETM_HEADER_AWC_32BIT_IS3_LONG   = 0x84;
    public final static int ETM_HEADER_AWC_64BIT_IS0_LONG   = 0x85;
    public final static int ETM_HEADER_AWC_64BIT_IS12_LONG  = 0x86;
    public final static int ETM_HEADER_AWC_64BIT_IS3_LONG   = 0x87;
    public final static int ETM_HEADER_CONTEXT              = 0x80;
    /**
     * Bit 0 of a context header: when it is set, contextPacket reads a context payload after the
     * header; 0x80 and 0x81 both route to the same handler.
     */
    public final static int ETM_HEADER_CONTEXT_MASK         = 0x01;
    /**
     * Exact-match headers carry no payload; the low bits select which of the three remembered
     * addresses (slot 0, 1 or 2) is pushed again onto the address history.
     */
    public final static int ETM_HEADER_EXACT_MATCH_ADDR_0   = 0x90;
    public final static int ETM_HEADER_EXACT_MATCH_ADDR_1   = 0x91;
    public final static int ETM_HEADER_EXACT_MATCH_ADDR_2   = 0x92;
    /**
     * LONG headers carry a fixed payload of 4 bytes (32BIT) or 8 bytes (64BIT); the 32-bit forms
     * replace bits up to 31 and keep the upper half of the previous address, the 64-bit forms
     * replace the whole value.
     */
    public final static int ETM_HEADER_LONG_32BIT_IS0_LONG  = 0x9A;
    public final static int ETM_HEADER_LONG_32BIT_IS12_LONG = 0x9B;
    public final static int ETM_HEADER_LONG_32BIT_IS3_LONG  = 0x9C;
    public final static int ETM_HEADER_LONG_64BIT_IS0_LONG  = 0x9D;
    public final static int ETM_HEADER_LONG_64BIT_IS12_LONG = 0x9E;
    public final static int ETM_HEADER_LONG_64BIT_IS3_LONG  = 0x9F;
    /**
     * Short address headers carry one or two payload bytes that patch only the low bits of the
     * newest address in the history.
     */
    public final static int ETM_HEADER_SHORT_ISO            = 0x95;
    public final static int ETM_HEADER_SHORT_IS1            = 0x96;
    public final static int ETM_HEADER_SHORT_IS2            = 0x97;
    public final static int ETM_HEADER_SHORT_IS3_1          = 0x98;
    public final static int ETM_HEADER_SHORT_IS3_2          = 0x99;

    /**
     * Atom headers encode one or more branch outcomes in a single byte. Each *_MASK gives the low
     * bits that vary within a family, and initialize registers every value from base to base+mask;
     * format 1 varies in bit 0, formats 2 and 4 in two bits, format 3 in three bits.
     */
    public final static int ETM_HEADER_ATOM_FORMAT_1        = 0xF6;
    public final static int ETM_HEADER_ATOM_FORMAT_1_MASK   = 0x01;
    public final static int ETM_HEADER_ATOM_FORMAT_2        = 0xD8;
    public final static int ETM_HEADER_ATOM_FORMAT_4        = 0xDC;
    public final static int ETM_HEADER_ATOM_FORMAT_2_4_MASK = 0x03;
    public final static int ETM_HEADER_ATOM_FORMAT_3        = 0xF8;
    public final static int ETM_HEADER_ATOM_FORMAT_3_MASK   = 0x07;
    /**
     * Each format 5 header is a single fixed byte; its five-atom pattern is built into its handler
     * rather than read from header bits.
     */
    public final static int ETM_HEADER_ATOM_FORMAT_5_1      = 0xF5;
    public final static int ETM_HEADER_ATOM_FORMAT_5_2      = 0xD5;
    public final static int ETM_HEADER_ATOM_FORMAT_5_3      = 0xD6;
    public final static int ETM_HEADER_ATOM_FORMAT_5_4      = 0xD7;
    /**
     * Format 6 occupies two ranges, 0xC0..0xD4 and 0xE0..0xF4; the low five bits (0..20 in both)
     * set the run length, and bit 5, which differs between the ranges, selects the outcome of the
     * final atom.
     */
    public final static int ETM_HEADER_ATOM_FORMAT_6_RNG1  = 0xC0;
    public final static int ETM_HEADER_ATOM_FORMAT_6_RNG1_END   = 0xD4;
    public final static int ETM_HEADER_ATOM_FORMAT_6_RNG2  = 0xE0;
    public final static int ETM_HEADER_ATOM_FORMAT_6_RNG2_END   = 0xF4;

    /**
     * Conditional-instruction and conditional-result headers. Their handlers only step over the
     * header byte and report -4; the masks widen each family into the byte range registered in
     * initialize, e.g. RES_FORMAT_3 covers 0x50..0x5F.
     */
    public final static int ETM_HEADER_CONDITIONAL_FLUSH                = 0x43;
    public final static int ETM_HEADER_CONDITIONAL_INS_FORMAT_1         = 0x6C;
    public final static int ETM_HEADER_CONDITIONAL_INS_FORMAT_2_1       = 0x40;
    public final static int ETM_HEADER_CONDITIONAL_INS_FORMAT_2_2       = 0x41;
    public final static int ETM_HEADER_CONDITIONAL_INS_FORMAT_2_3       = 0x42;
    public final static int ETM_HEADER_CONDITIONAL_INS_FORMAT_3         = 0x6D;
    public final static int ETM_HEADER_CONDITIONAL_RES_FORMAT_1_S       = 0x6E;
    public final static int ETM_HEADER_CONDITIONAL_RES_FMT_1S_MSK       = 0x01;
    public final static int ETM_HEADER_CONDITIONAL_RES_FORMAT_1_D       = 0x68;
    public final static int ETM_HEADER_CONDITIONAL_RES_FMT_1D_MSK       = 0x03;
    public final static int ETM_HEADER_CONDITIONAL_RES_FORMAT_2         = 0x48;
    public final static int ETM_HEADER_CONDITIONAL_RES_FMT_2_MASK       = 0x07;
    public final static int ETM_HEADER_CONDITIONAL_RES_FORMAT_3         = 0x50;
    public final static int ETM_HEADER_CONDITIONAL_RES_FMT_3_MASK       = 0x0F;
    public final static int ETM_HEADER_CONDITIONAL_RES_FORMAT_4         = 0x44;
    public final static int ETM_HEADER_CONDITIONAL_RES_FMT_4_MASK       = 0x03;

    /**
     * Cycle-count headers. Formats 1 and 2 each occupy two bytes told apart by bit 0, which format
     * 1 uses to decide whether a cycle count follows the commit count and format 2 uses to pick
     * how the commit count is computed. Format 3 covers 0x10..0x1F.
     */
    public final static int ETM_HEADER_CYCLE_COUNT_FMT_1        = 0x0E;
    public final static int ETM_HEADER_CYCLE_COUNT_FMT_2        = 0x0C;
    public final static int ETM_HEADER_CYCLE_COUNT_FMT_1_2_MASK = 0x01;
    public final static int ETM_HEADER_CYCLE_COUNT_FMT_3        = 0x10;
    public final static int ETM_HEADER_CYCLE_COUNT_FMT_3_MASK   = 0x0F;

    /**
     * Data synchronisation markers: the numbered form spans 0x20..0x27 and the unnumbered forms
     * are the single bytes 0x28..0x2C; all of them go to handlers that step over one byte.
     */
    public final static int ETM_HEADER_DATA_SYNC_NUM_MARKER         = 0x20;
    public final static int ETM_HEADER_DATA_SYNC_NUM_MARKER_MASK    = 0x07;
    public final static int ETM_HEADER_DATA_SYNC_UNNUM_MARKER_1     = 0x28;
    public final static int ETM_HEADER_DATA_SYNC_UNNUM_MARKER_2     = 0x29;
    public final static int ETM_HEADER_DATA_SYNC_UNNUM_MARKER_3     = 0x2A;
    public final static int ETM_HEADER_DATA_SYNC_UNNUM_MARKER_4     = 0x2B;
    public final static int ETM_HEADER_DATA_SYNC_UNNUM_MARKER_5     = 0x2C;

    /**
     * Event headers span 0x70..0x7F through the mask.
     */
    public final static int ETM_HEADER_EVENT        = 0x70;
    public final static int ETM_HEADER_EVENT_MASK   = 0x0F;

    /**
     * Single-byte headers. EXCEPTION is followed by one or two payload bytes and then a whole
     * address packet, which exceptionPacket decodes in the same call.
     */
    public final static int ETM_HEADER_EXCEPTION            = 0x06;
    public final static int ETM_HEADER_EXCEPTION_RETURN     = 0x07;
    public final static int ETM_HEADER_FUNCTION_RETURN      = 0x05;

    /**
     * Timestamp headers 0x02 and 0x03 share one handler; bit 0 is the varying bit.
     */
    public final static int ETM_HEADER_TIMESTAMP        = 0x02;
    public final static int ETM_HEADER_TIMESTAMP_MASK   = 0x01;

    /**
     * Speculation-control headers. COMMIT is followed by a commit count and CANCEL_FORMAT_1 by a
     * cancel count with bit 0 flagging a mispredict, while CANCEL_FORMAT_2, CANCEL_FORMAT_3 and
     * MISPREDICT carry everything in the header's low bits; the masks give the byte range each
     * family occupies.
     */
    public final static int ETM_HEADER_COMMIT           = 0x2D;
    public final static int ETM_HEADER_CANCEL_FORMAT_1  = 0x2E;
    public final static int ETM_HEADER_CANCEL_FORMAT_1_MASK = 0x01;
    public final static int ETM_HEADER_CANCEL_FORMAT_2  = 0x34;
    public final static int ETM_HEADER_CANCEL_FORMAT_2_MASK = 0x03;
    public final static int ETM_HEADER_CANCEL_FORMAT_3  = 0x38;
    public final static int ETM_HEADER_CANCEL_FORMAT_3_MASK = 0x07;
    public final static int ETM_HEADER_MISPREDICT       = 0x30;
    public final static int ETM_HEADER_MISPREDICT_MASK  = 0x03;

    /**
     * EXTENSION (0x00) begins the async, discard and overflow sequences handled by
     * extensionPacket. TRACE_INFO carries the optional configuration sections parsed by
     * traceInfoPacket and resets the address history; TRACE_ON has no payload.
     */
    public final static int ETM_HEADER_EXTENSION    = 0x00;
    public final static int ETM_HEADER_TRACE_INFO   = 0x01;
    public final static int ETM_HEADER_TRACE_ON     = 0x04;


    /**
     * Values of the byte that follows a 0x00 extension header. DISCARD and OVERFLOW are compared
     * against srcBuf[si+1] in the two check helpers; an async sequence is recognised by its full
     * 12-byte pattern instead.
     */
    public final static int ETM_EXTENSION_PAYLOAD_ASYNC     = 0x00;
    public final static int ETM_EXTENSION_PAYLOAD_DISCARD   = 0x03;
    public final static int ETM_EXTENSION_PAYLOAD_OVERFLOW  = 0x05;

    //class data
    private Map<Integer, ETMPacketHandlerInterface>   cPacketToMethod;

    /**
     * Running entry counter: each new entry is stamped with its current value. Handlers increment
     * it after a packet is decoded; early error returns and the handlers that only step over one
     * byte leave it unchanged, so such an entry carries the same number as the entry that follows
     * it. initialize resets it to 0.
     */
    private int         cPIOEntryNumber;
    /**
     * Set at the end of initialize; keeps the map from being rebuilt unless a rebuild is forced.
     */
    private boolean     cInitialized;
    private int         cTotalEntries;

    //constructor
    public DefETMInstructionTraceDecoder (int totalEntries) {
        cTotalEntries = totalEntries;
        cInitialized = false;
        // Until initialize runs, the map is empty, so getPacketToMethodMap returns a map with no
        // handlers.
        cPacketToMethod = new HashMap<>();
    }

    /**
     * Builds the dispatch table from every header byte 0..255 to a handler and resets the entry
     * counter. Returns 0 on success, and -27 without touching anything when the decoder is already
     * initialised and forceReInit is false. Because a new HashMap replaces the old one, a map
     * obtained earlier through getPacketToMethodMap keeps its old contents after a forced
     * re-initialisation.
     */
    public int initialize (boolean forceReInit) {

        if (!forceReInit && cInitialized) {
            return -27;
        }

        // A fresh map is created rather than cleared, then filled in two passes: first every key
        // gets the unknown-packet handler, then known headers overwrite their keys.
        cPacketToMethod = new HashMap<> ();
        cPIOEntryNumber = 0;

        ETMPacketHandlerInterface   phi;

        //fill map with default method to be called upon the reception of unknown packets
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return unknownPacket (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        for (int i = 0; i < 256; i++) {
            cPacketToMethod.put (i, phi);
        }


        // populate the map with known packets
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return extensionPacket (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_EXTENSION, phi);

        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return traceInfoPacket (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_TRACE_INFO, phi);

        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return timestampPacket (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        // Families that vary only in bit 0 are registered twice, with the base value and with
        // base|1; e.g. 0x02 and 0x03 both reach timestampPacket.
        cPacketToMethod.put (ETM_HEADER_TIMESTAMP, phi);
        cPacketToMethod.put (ETM_HEADER_TIMESTAMP | 1, phi);

        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return traceOnPacket (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_TRACE_ON, phi);

        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return functionReturnPacket (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_FUNCTION_RETURN, phi);

        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return exceptionPacket (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_EXCEPTION, phi);

        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return exceptionReturnPacket (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_EXCEPTION_RETURN, phi);

        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return cycleCntFmt2Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_CYCLE_COUNT_FMT_2, phi);
        cPacketToMethod.put (ETM_HEADER_CYCLE_COUNT_FMT_2 | 1, phi);

        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return cycleCntFmt1Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_CYCLE_COUNT_FMT_1, phi);
        cPacketToMethod.put (ETM_HEADER_CYCLE_COUNT_FMT_1 | 1, phi);

        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return cycleCntFmt3Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        // Loops register a whole family at once, base through base+mask inclusive: 0x10..0x1F for
        // cycle-count format 3 here, 0x20..0x27 for numbered data-sync markers below.
        for (int i = ETM_HEADER_CYCLE_COUNT_FMT_3; i <= ETM_HEADER_CYCLE_COUNT_FMT_3+0xF; i++) {
            cPacketToMethod.put (i, phi);
        }

        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return dataSyncNumMarkerPacket (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        for (int i = ETM_HEADER_DATA_SYNC_NUM_MARKER; i <= ETM_HEADER_DATA_SYNC_NUM_MARKER+0x7; i++) {
            cPacketToMethod.put (i, phi);
        }

        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return dataSyncUnnumMarker1Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_DATA_SYNC_UNNUM_MARKER_1, phi);

        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return dataSyncUnnumMarker2Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_DATA_SYNC_UNNUM_MARKER_2, phi);

        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return dataSyncUnnumMarker3Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_DATA_SYNC_UNNUM_MARKER_3, phi);

        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return dataSyncUnnumMarker4Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_DATA_SYNC_UNNUM_MARKER_4, phi);

        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return dataSyncUnnumMarker5Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_DATA_SYNC_UNNUM_MARKER_5, phi);

        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return commitPacket (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_COMMIT, phi);

        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return cancelFormat1Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_CANCEL_FORMAT_1, phi);
        cPacketToMethod.put (ETM_HEADER_CANCEL_FORMAT_1 | 1, phi);

        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return mispredictPacket (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        // Mispredict 0x30..0x33, cancel format 2 0x34..0x37 and cancel format 3 0x38..0x3F sit
        // back to back; their handlers read the variant from the header's low bits.
        for (int i = ETM_HEADER_MISPREDICT; i <= ETM_HEADER_MISPREDICT + ETM_HEADER_MISPREDICT_MASK; i++) {
            cPacketToMethod.put (i, phi);
        }

        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return cancelFormat2Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        for (int i = ETM_HEADER_CANCEL_FORMAT_2; i <= ETM_HEADER_CANCEL_FORMAT_2 + ETM_HEADER_CANCEL_FORMAT_2_MASK; i++) {
            cPacketToMethod.put (i, phi);
        }

        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return cancelFormat3Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        for (int i = ETM_HEADER_CANCEL_FORMAT_3; i <= ETM_HEADER_CANCEL_FORMAT_3 + ETM_HEADER_CANCEL_FORMAT_3_MASK; i++) {
            cPacketToMethod.put (i, phi);
        }

        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return condInsFormat21Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_CONDITIONAL_INS_FORMAT_2_1, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return condInsFormat22Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_CONDITIONAL_INS_FORMAT_2_2, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return condInsFormat23Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_CONDITIONAL_INS_FORMAT_2_3, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return condFlushPacket (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_CONDITIONAL_FLUSH, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return condResFormat4Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        // Conditional-result families: format 4 covers 0x44..0x47, format 2 0x48..0x4F, format 3
        // 0x50..0x5F and format 1 D 0x68..0x6B.
        for (int i = ETM_HEADER_CONDITIONAL_RES_FORMAT_4; i <= ETM_HEADER_CONDITIONAL_RES_FORMAT_4 + ETM_HEADER_CONDITIONAL_RES_FMT_4_MASK; i++) {
            cPacketToMethod.put (i, phi);
        }
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return condResFormat2Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        for (int i = ETM_HEADER_CONDITIONAL_RES_FORMAT_2; i <= ETM_HEADER_CONDITIONAL_RES_FORMAT_2 + ETM_HEADER_CONDITIONAL_RES_FMT_2_MASK; i++) {
            cPacketToMethod.put (i, phi);
        }
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return condResFormat3Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        for (int i = ETM_HEADER_CONDITIONAL_RES_FORMAT_3; i <= ETM_HEADER_CONDITIONAL_RES_FORMAT_3 + ETM_HEADER_CONDITIONAL_RES_FMT_3_MASK; i++) {
            cPacketToMethod.put (i, phi);
        }
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return condResFormat1dPacket (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        for (int i = ETM_HEADER_CONDITIONAL_RES_FORMAT_1_D; i <= ETM_HEADER_CONDITIONAL_RES_FORMAT_1_D + ETM_HEADER_CONDITIONAL_RES_FMT_1D_MSK; i++) {
            cPacketToMethod.put (i, phi);
        }
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return condInsFormat1Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_CONDITIONAL_INS_FORMAT_1, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return condInsFormat3Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_CONDITIONAL_INS_FORMAT_3, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return condResFormat1sPacket (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_CONDITIONAL_RES_FORMAT_1_S, phi);
        cPacketToMethod.put (ETM_HEADER_CONDITIONAL_RES_FORMAT_1_S | ETM_HEADER_CONDITIONAL_RES_FMT_1S_MSK, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return eventPacket (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        for (int i = ETM_HEADER_EVENT; i <= ETM_HEADER_EVENT + ETM_HEADER_EVENT_MASK; i++) {
            cPacketToMethod.put (i, phi);
        }
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return contextPacket (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_CONTEXT, phi);
        cPacketToMethod.put (ETM_HEADER_CONTEXT | ETM_HEADER_CONTEXT_MASK, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return awc32IS0LongPacket (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_AWC_32BIT_IS0_LONG, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return awc32IS12LongPacket (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_AWC_32BIT_IS12_LONG, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return awc32IS3LongPacket (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_AWC_32BIT_IS3_LONG, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return awc64IS0LongPacket (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_AWC_64BIT_IS0_LONG, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return awc64IS12LongPacket (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_AWC_64BIT_IS12_LONG, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return awc64IS3LongPacket (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_AWC_64BIT_IS3_LONG, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return exactMatchAddr0Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_EXACT_MATCH_ADDR_0, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return exactMatchAddr1Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_EXACT_MATCH_ADDR_1, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return exactMatchAddr2Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_EXACT_MATCH_ADDR_2, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return shtIS0Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_SHORT_ISO, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return shtIS1Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_SHORT_IS1, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return shtIS2Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_SHORT_IS2, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return shtIS31Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_SHORT_IS3_1, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return shtIS32Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_SHORT_IS3_2, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return lng32IS0LongPacket (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_LONG_32BIT_IS0_LONG, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return lng32IS12LongPacket (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_LONG_32BIT_IS12_LONG, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return lng32IS3LongPacket (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_LONG_32BIT_IS3_LONG, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return lng64IS0LongPacket (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_LONG_64BIT_IS0_LONG, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return lng64IS12LongPacket (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_LONG_64BIT_IS12_LONG, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return lng64IS3LongPacket (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_LONG_64BIT_IS3_LONG, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return atomFormat6RngPacket (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        // Atom format 6 is registered over both 0xC0..0xD4 and 0xE0..0xF4; the bytes between them,
        // 0xD5..0xDF, belong to atom formats 5, 2 and 4, which are registered next.
        for (int i = ETM_HEADER_ATOM_FORMAT_6_RNG1; i <= ETM_HEADER_ATOM_FORMAT_6_RNG1_END; i++) {
            cPacketToMethod.put (i, phi);
        }
        for (int i = ETM_HEADER_ATOM_FORMAT_6_RNG2; i <= ETM_HEADER_ATOM_FORMAT_6_RNG2_END; i++) {
            cPacketToMethod.put (i, phi);
        }
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return atomFormat52Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_ATOM_FORMAT_5_2, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return atomFormat53Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_ATOM_FORMAT_5_3, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return atomFormat54Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_ATOM_FORMAT_5_4, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return atomFormat2Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        for (int i = ETM_HEADER_ATOM_FORMAT_2; i <= ETM_HEADER_ATOM_FORMAT_2 + ETM_HEADER_ATOM_FORMAT_2_4_MASK; i++) {
            cPacketToMethod.put (i, phi);
        }
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return atomFormat4Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        for (int i = ETM_HEADER_ATOM_FORMAT_4; i <= ETM_HEADER_ATOM_FORMAT_4 + ETM_HEADER_ATOM_FORMAT_2_4_MASK; i++) {
            cPacketToMethod.put (i, phi);
        }
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return atomFormat51Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_ATOM_FORMAT_5_1, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return atomFormat1Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        cPacketToMethod.put (ETM_HEADER_ATOM_FORMAT_1, phi);
        cPacketToMethod.put (ETM_HEADER_ATOM_FORMAT_1 | ETM_HEADER_ATOM_FORMAT_1_MASK, phi);
        phi = new ETMPacketHandlerInterface () {
                    public ArrayList<ETMPacketInfoObject> processPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
                        return atomFormat3Packet (srcBuf, srcLen, srcIndex, prevPio);
                    }
        };
        // Atom format 3 takes the top eight byte values, 0xF8..0xFF.
        for (int i = ETM_HEADER_ATOM_FORMAT_3; i <= ETM_HEADER_ATOM_FORMAT_3 + ETM_HEADER_ATOM_FORMAT_3_MASK; i++) {
            cPacketToMethod.put (i, phi);
        }

        // Marked initialised only after the map is fully populated, so a later call without
        // forceReInit returns -27.
        cInitialized = true;
        return 0;
    }

    /**
     * Returns the live map, not a copy; lookups use the header byte as an unsigned int 0..255. The
     * reference no longer matches this decoder after a forced re-initialisation.
     */
    public Map<Integer, ETMPacketHandlerInterface>   getPacketToMethodMap() {
        return cPacketToMethod;
    }

    /**
     * Scans forward from srcIndex for a zero byte and classifies the sequence there: a following
     * 0x03 makes a discard entry, 0x05 an overflow entry, and eleven zero bytes followed by 0x80
     * an async entry spanning 12 bytes. Non-zero bytes, and zero bytes that start none of these,
     * are skipped. Exactly one entry is returned; it keeps -32 when the scan runs off the end or
     * too few bytes remain for the test being made.
     */
    public ArrayList<ETMPacketInfoObject> extensionPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        // Header ID -1 marks the entry as unclassified until one of the checks below fills it in.
        ETMPacketInfoObject     pio = new ETMPacketInfoObject (cPIOEntryNumber, -1);
        pio.cResult = -32;

        boolean found = false;
        int si = srcIndex;
        while (!found) {
            // Only a zero byte can start an extension sequence; any other byte falls through to
            // si++.
            if (srcBuf [si] == 0) {
                // Order matters: the two-byte checks run first. When fewer than 2 bytes remain,
                // the discard check itself ends the scan with -32, so the overflow and async
                // checks are not reached in that case.
                if (checkDiscardPacket (prevPio, pio, srcBuf, srcLen, si)) {
                    found = true;
                } else if (checkOverflowPacket (prevPio, pio, srcBuf, srcLen, si)) {
                    found = true;
                } else if (withinBuffer (srcLen, si, 12)) {
                    boolean f = true;
                    for (int i = 0; i < 11 && f == true; i++) {
                        if (srcBuf [si+i] != 0) {
                            f = false;
                        }
                    }
                    // Unlike discard and overflow, the async entry is given no state from prevPio
                    // through forwardTraceInfo.
                    if (f && srcBuf [si+11] == (byte)0x80) {
                        pio.cHeaderID = ETM_HEADER_EXTENSION;
                        pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_ASYNC;
                        pio.cSrcIndex = si;
                        pio.cNextSrcIndex = si+12;
                        pio.cResult = 0;
                        cPIOEntryNumber++;
                        found = true;
                    }
                } else {
                    pio.cResult = -32;
                    found = true;
                }
            }
            si++;
            // Reaching the end of the buffer without a match ends the loop with the entry still at
            // -32 and the counter unchanged.
            if (si >= srcLen && !found) {
                found = true;
            }
        }
        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    /**
     * Tests whether the zero byte at si is followed by the discard payload byte. Returns true both
     * on a match (state copied from prevPio, two bytes consumed, counter incremented) and when
     * fewer than 2 bytes remain, in which case the entry gets -32 so the caller stops scanning.
     * Returns false only when the second byte exists and differs.
     */
    private boolean checkDiscardPacket (ETMPacketInfoObject prevPio, ETMPacketInfoObject pio, byte [] srcBuf, int len, int si) {
        boolean r = false;

        if (withinBuffer (len, si, 2)) {
            if (srcBuf [si+1] == (byte)ETM_EXTENSION_PAYLOAD_DISCARD) {
                forwardTraceInfo (prevPio, pio, ETM_COPYMASK_ALL);
                pio.cHeaderID = ETM_HEADER_EXTENSION;
                pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_DISCARD;
                pio.cSrcIndex = si;
                pio.cNextSrcIndex = si+2;
                pio.cResult = 0;
                cPIOEntryNumber++;
                r = true;
            }
        } else {
            pio.cResult = -32;
            r = true;
        }
        return r;
    }

    /**
     * Same contract as checkDiscardPacket, testing for the overflow payload byte. In
     * extensionPacket it is reached only after the discard check returned false, which means two
     * bytes were available, so its -32 branch does not fire from there.
     */
    private boolean checkOverflowPacket (ETMPacketInfoObject prevPio, ETMPacketInfoObject pio, byte [] srcBuf, int len, int si) {
        boolean r = false;

        if (withinBuffer (len, si, 2)) {
            if (srcBuf [si+1] == (byte)ETM_EXTENSION_PAYLOAD_OVERFLOW) {
                forwardTraceInfo (prevPio, pio, ETM_COPYMASK_ALL);
                pio.cHeaderID = ETM_HEADER_EXTENSION;
                pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_OVERFLOW;
                pio.cSrcIndex = si;
                pio.cNextSrcIndex = si+2;
                pio.cResult = 0;
                cPIOEntryNumber++;
                r = true;
            }
        } else {
            pio.cResult = -32;
            r = true;
        }
        return r;
    }

    /**
     * Parses a trace-info packet: header, a control field whose bits say which optional sections
     * follow, then up to four sections in fixed order: info, context key, max speculation depth,
     * cycle-count threshold. Each field is a byte sequence where bit 7 means another byte follows.
     * Truncation returns the entry with -32. On success the address history is zeroed and no state
     * is taken from prevPio, so the entry starts a new chain.
     */
    public ArrayList<ETMPacketInfoObject> traceInfoPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();

        ETMPacketInfoObject pio;
        pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_TRACE_INFO);
        pio.cResult = -32;

        boolean f = true;
        int ni = srcIndex+1;

        // The control field must start right after the header; a header at the last byte of the
        // buffer yields -32 at once.
        if (!withinBuffer (srcLen, ni)) {
            pioList.add (pio);
            return pioList;
        }
        // Only the low seven bits of the first control byte are kept; continuation bytes are
        // skipped and their bits ignored. E.g. control byte 0x0E selects key, max depth and
        // threshold but not the info section.
        int plctl = returnInt (srcBuf [ni], 0x7f);
        while ((srcBuf [ni] & 0x80) != 0) {
            ni++;
            if (!withinBuffer (srcLen, ni)) {
                pioList.add (pio);
                return pioList;
            }
        }
        ni++;

        // extract additional Trace Info
        if ((plctl & 0x01) != 0) {
            if (!withinBuffer (srcLen, ni)) {
                pioList.add (pio);
                return pioList;
            }
            pio.cLastTraceInfo = returnInt (srcBuf [ni], 0x3f);
            while ((srcBuf [ni]&0x80) != 0) {
                ni++;
                if (!withinBuffer (srcLen, ni)) {
                    pioList.add (pio);
                    return pioList;
                }
            }
            ni++;
        }

        // get Context Key
        if ((plctl & 0x02) != 0) {
            if (!withinBuffer (srcLen, ni)) {
                pioList.add (pio);
                return pioList;
            }
            int     key = 0;
            int     shiftV = 0;
            do {
                // ni already points at the first byte on entry, so it is advanced only for the
                // second and later groups.
                if (shiftV > 0) {
                    ni++;
                    if (!withinBuffer (srcLen, ni)) {
                        pioList.add (pio);
                        return pioList;
                    }
                }
                key |= returnInt (srcBuf [ni], 0x7f) << shiftV;
                shiftV += 7;
            } while ((srcBuf [ni]&0x80) != 0);
            pio.cKey = key;
            ni++;
        }

        // get Max Speculation Depth
        if ((plctl & 0x04) != 0) {
            if (!withinBuffer (srcLen, ni)) {
                pioList.add (pio);
                return pioList;
            }
            int specD = 0;
            int shiftV = 0;
            do {
                if (shiftV > 0) {
                    ni++;
                    if (!withinBuffer (srcLen, ni)) {
                        pioList.add (pio);
                        return pioList;
                    }
                }
                specD |= returnInt (srcBuf [ni], 0x7f) << shiftV;
                shiftV += 7;
            } while ((srcBuf [ni]&0x80) != 0);
            pio.cMaxSpeculationDepth = specD;
            ni++;
        }

        // read cycle count threshold
        if ((plctl & 0x08) != 0) {
            if (!withinBuffer (srcLen, ni)) {
                pioList.add (pio);
                return pioList;
            }
            int     cyct = 0;
            int     shiftV = 0;
            int     cmask = 0x7F;
            do {
                if (shiftV > 0) {
                    ni++;
                    if (!withinBuffer (srcLen, ni)) {
                        pioList.add (pio);
                        return pioList;
                    }
                }
                cyct |= returnInt (srcBuf [ni], cmask) << shiftV;
                shiftV += 7;
                cmask = 0x1F;
            } while ((srcBuf [ni]&0x80) != 0 && shiftV < 14);
            pio.cCycleCountThreshold = cyct;
            ni++;
        }

        pio.cResult = 0;
        pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_INFO;
        // All three address history slots and their IS values are reset, so later short and
        // exact-match packets build on zero until a long address arrives.
        for (int i = 0; i < 3; i++) {
            pio.cLastAddress [i] = 0;
            pio.cLastIS [i] = 0;
        }
        pio.cSrcIndex = srcIndex;
        pio.cNextSrcIndex = ni;
        cPIOEntryNumber++;

        pioList.add (pio);
        return pioList;
    }

    /**
     * Single-byte packet with no payload: it copies all running state from prevPio unchanged,
     * marks the entry as trace-on and advances one byte.
     */
    public ArrayList<ETMPacketInfoObject> traceOnPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio;
        pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_TRACE_ON);
        forwardTraceInfo (prevPio, pio, ETM_COPYMASK_ALL);
        pio.cResult = 0;
        pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_TRACEON;
        pio.cSrcIndex = srcIndex;
        pio.cNextSrcIndex = srcIndex + 1;
        cPIOEntryNumber++;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    /**
     * Decodes the 32-bit IS0 long address through lng32IS0LongPacket, relabels the entry with this
     * header, then reads a context payload starting right after the address bytes. The counter is
     * incremented once, inside the address decode.
     */
    public ArrayList<ETMPacketInfoObject> awc32IS0LongPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ArrayList<ETMPacketInfoObject> pioList;

        pioList = lng32IS0LongPacket (srcBuf, srcLen, srcIndex, prevPio);
        ETMPacketInfoObject pio = pioList.get (0);
        pio.cHeaderID = ETM_HEADER_AWC_32BIT_IS0_LONG;

        // If the address failed, no byte follows it, or the context payload is truncated,
        // nextIndex is -1 and cNextSrcIndex stays just past the address. E.g. header at 10: the
        // address ends at 15, and a context byte 0x00 there makes the next index 16.
        int si = pio.cNextSrcIndex;
        int nextIndex = processContextPayloadAfterAddress (srcBuf, srcLen, si, pio);
        if (nextIndex != -1) {
            pio.cNextSrcIndex = nextIndex;
        }
        return pioList;
    }

    /**
     * Same as awc32IS0LongPacket but with the IS12 long decode, which places the address one bit
     * lower and records IS value 1.
     */
    public ArrayList<ETMPacketInfoObject> awc32IS12LongPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ArrayList<ETMPacketInfoObject> pioList;

        pioList = lng32IS12LongPacket (srcBuf, srcLen, srcIndex, prevPio);
        ETMPacketInfoObject pio = pioList.get (0);
        pio.cHeaderID = ETM_HEADER_AWC_32BIT_IS12_LONG;

        int si = pio.cNextSrcIndex;
        int nextIndex = processContextPayloadAfterAddress (srcBuf, srcLen, si, pio);
        if (nextIndex != -1) {
            pio.cNextSrcIndex = nextIndex;
        }
        return pioList;
    }

    public ArrayList<ETMPacketInfoObject> awc32IS3LongPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_AWC_32BIT_IS3_LONG);
        pio.cResult = -33;
        pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_ADDRESS;
        pio.cNextSrcIndex = srcIndex + 1;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    /**
     * 64-bit counterpart: nine bytes (header plus eight) are consumed by the address decode before
     * the context payload is read.
     */
    public ArrayList<ETMPacketInfoObject> awc64IS0LongPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ArrayList<ETMPacketInfoObject> pioList;

        pioList = lng64IS0LongPacket (srcBuf, srcLen, srcIndex, prevPio);
        ETMPacketInfoObject pio = pioList.get (0);
        pio.cHeaderID = ETM_HEADER_AWC_64BIT_IS0_LONG;

        int si = pio.cNextSrcIndex;
        int nextIndex = processContextPayloadAfterAddress (srcBuf, srcLen, si, pio);
        if (nextIndex != -1) {
            pio.cNextSrcIndex = nextIndex;
        }
        return pioList;
    }

    /**
     * 64-bit IS12 counterpart; the context payload starts nine bytes after the header when the
     * address decoded.
     */
    public ArrayList<ETMPacketInfoObject> awc64IS12LongPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ArrayList<ETMPacketInfoObject> pioList;

        pioList = lng64IS12LongPacket (srcBuf, srcLen, srcIndex, prevPio);
        ETMPacketInfoObject pio = pioList.get (0);
        pio.cHeaderID = ETM_HEADER_AWC_64BIT_IS12_LONG;

        int si = pio.cNextSrcIndex;
        int nextIndex = processContextPayloadAfterAddress (srcBuf, srcLen, si, pio);
        if (nextIndex != -1) {
            pio.cNextSrcIndex = nextIndex;
        }
        return pioList;
    }

    public ArrayList<ETMPacketInfoObject> awc64IS3LongPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_AWC_64BIT_IS3_LONG);
        pio.cResult = -33;
        pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_ADDRESS;
        pio.cNextSrcIndex = srcIndex + 1;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    /**
     * Reads the context payload at si only when the address decoded cleanly and si is inside the
     * buffer; otherwise returns -1.
     */
    private int processContextPayloadAfterAddress (byte [] srcBuf, int srcLen, int si, ETMPacketInfoObject pio) {
        if (pio.cResult == 0 && withinBuffer (srcLen, si)) {
            return processContextPayload (srcBuf, srcLen, si, pio);
        }
        return -1;
    }

    /**
     * Decodes a context payload at ni into the entry's context fields and returns the index just
     * past it, or -1 when an optional ID runs past the buffer; the caller must ensure ni itself is
     * inside. The first byte gives exception level in bits 0-1, arch and security as 0/1 from bits
     * 4 and 5, and flags a 4-byte virtual ID (bit 6) and a 4-byte context ID (bit 7), read in that
     * order. E.g. 0xC1 plus eight bytes sets level 1, reads both IDs and returns ni + 9.
     */
    public int processContextPayload (byte [] srcBuf, int srcLen, int ni, ETMPacketInfoObject pio) {
        int     context = (int)srcBuf [ni]&0xFF;
        pio.cLastContextExceptionLevel = context & 0x03;
        pio.cLastContextArch = (context&0x10)==0?0:1;
        pio.cLastContextSecurity = (context&0x20)==0?0:1;
        ni++;

        // IDs are little-endian: bytes 0x01 0x02 0x00 0x00 give 0x0201. On a -1 return, the fields
        // already written keep their new values.
        if ((context&0x40) != 0) {
            if (!withinBuffer (srcLen, ni, 4)) {
                return -1;
            }
            pio.cLastContextVirtualID = (int)srcBuf [ni]&0xFF;
            pio.cLastContextVirtualID |= ((int)srcBuf [ni+1]&0xFF)<<8;
            pio.cLastContextVirtualID |= ((int)srcBuf [ni+2]&0xFF)<<16;
            pio.cLastContextVirtualID |= ((int)srcBuf [ni+3]&0xFF)<<24;
            ni += 4;
        }

        if ((context&0x80) != 0) {
            if (!withinBuffer (srcLen, ni, 4)) {
                return -1;
            }
            pio.cLastContextID = (int)srcBuf [ni]&0xFF;
            pio.cLastContextID |= ((int)srcBuf [ni+1]&0xFF)<<8;
            pio.cLastContextID |= ((int)srcBuf [ni+2]&0xFF)<<16;
            pio.cLastContextID |= ((int)srcBuf [ni+3]&0xFF)<<24;
            ni += 4;
        }
        // Setting cResult to 0 here is what lets contextPacket and the AWC handlers treat a
        // non-negative return as a clean decode.
        pio.cResult = 0;
        return ni;
    }

    /**
     * Context packet: header bit 0 says whether a context payload follows. All running state
     * except the context group is copied from prevPio, so the context fields hold only what
     * processContextPayload writes. A truncated payload returns the entry with -32 and no counter
     * increment.
     */
    public ArrayList<ETMPacketInfoObject> contextPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_CONTEXT);
        // Masking out CONTEXTINFO keeps the previous context from being copied over the one
        // decoded below.
        forwardTraceInfo (prevPio, pio, ETM_COPYMASK_ALL&(~ETM_COPYMASK_CONTEXTINFO));
        pio.cResult = -32;
        pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_CONTEXT;
        pio.cSrcIndex = srcIndex;
        int ni = srcIndex + 1;

        if ((srcBuf [srcIndex]&ETM_HEADER_CONTEXT_MASK) != 0) {
            if (!withinBuffer (srcLen, ni)) {
                pioList.add (pio);
                return pioList;
            }
            int res = processContextPayload (srcBuf, srcLen, ni, pio);
            if (res == -1) {
                pioList.add (pio);
                return pioList;
            }
            ni = res;

        }

        // With header 0x80 no payload is read and the next packet starts at srcIndex + 1.
        pio.cNextSrcIndex = ni;
        cPIOEntryNumber++;

        pioList.add (pio);
        return pioList;
    }

    /**
     * Exact match 0 re-pushes the newest address: history {A, B, C} becomes {A, A, B}. One byte is
     * consumed and all other state is inherited from prevPio.
     */
    public ArrayList<ETMPacketInfoObject> exactMatchAddr0Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio;
        pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_EXACT_MATCH_ADDR_0);
        forwardTraceInfo (prevPio, pio, ETM_COPYMASK_ALL);
        pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_ADDRESS;
        pio.cSrcIndex = srcIndex;

        long    address = pio.cLastAddress [0];
        final int isv = pio.cLastIS [0];
        updateAddressRegs (pio, address, isv);            // as this one used the same address as some other we have to do this to update the list

        pio.cResult = 0;
        pio.cNextSrcIndex = srcIndex + 1;
        cPIOEntryNumber++;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    /**
     * Exact match 1 re-pushes the second slot: {A, B, C} becomes {B, A, B}.
     */
    public ArrayList<ETMPacketInfoObject> exactMatchAddr1Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio;
        pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_EXACT_MATCH_ADDR_1);
        forwardTraceInfo (prevPio, pio, ETM_COPYMASK_ALL);
        pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_ADDRESS;
        pio.cSrcIndex = srcIndex;

        long    address = pio.cLastAddress [1];
        final int isv = pio.cLastIS [1];
        updateAddressRegs (pio, address, isv);            // as this one used the same address as some other we have to do this to update the list

        pio.cResult = 0;
        pio.cNextSrcIndex = srcIndex + 1;
        cPIOEntryNumber++;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    /**
     * Exact match 2 re-pushes the oldest slot: {A, B, C} becomes {C, A, B}, so the three addresses
     * rotate without any payload.
     */
    public ArrayList<ETMPacketInfoObject> exactMatchAddr2Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio;
        pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_EXACT_MATCH_ADDR_2);
        forwardTraceInfo (prevPio, pio, ETM_COPYMASK_ALL);
        pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_ADDRESS;
        pio.cSrcIndex = srcIndex;

        long    address = pio.cLastAddress [2];
        final int isv = pio.cLastIS [2];
        updateAddressRegs (pio, address, isv);            // as this one used the same address as some other we have to do this to update the list

        pio.cResult = 0;
        pio.cNextSrcIndex = srcIndex + 1;
        cPIOEntryNumber++;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    /**
     * Long 32-bit address for IS 0: four payload bytes replace bits 2-31 of the newest address
     * while bits 32-63 are kept and bits 0-1 become zero. Byte 1 supplies bits 2-8 (7 bits), byte
     * 2 bits 9-15 (7 bits), bytes 3 and 4 bits 16-23 and 24-31. E.g. payload 0x01 0x00 0x00 0x80
     * on a zero history gives 0x80000004. Fewer than 5 bytes from the header returns -32.
     */
    public ArrayList<ETMPacketInfoObject> lng32IS0LongPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();

        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_LONG_32BIT_IS0_LONG);
        forwardTraceInfo (prevPio, pio, ETM_COPYMASK_ALL);
        pio.cResult = -32;
        pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_ADDRESS;
        pio.cSrcIndex = srcIndex;

        if (!withinBuffer (srcLen, srcIndex, 5)) {
            pioList.add (pio);
            return pioList;
        }

        long    b = ((long)srcBuf [srcIndex + 1]&0x7FL) << 2;
        // Masking with 0xFFFFFFFF00000000 keeps the upper half of the previous address, so a
        // 32-bit long address inherits its high bits from an earlier 64-bit decode.
        long    address = pio.cLastAddress [0]&0xFFFFFFFF00000000L | b;
        b = ((long)srcBuf [srcIndex + 2]&0x7FL) << 9;
        address |= b;
        b = ((long)srcBuf [srcIndex + 3]&0xFFL) << 16;
        address |= b;
        b = ((long)srcBuf [srcIndex + 4]&0xFFL) << 24;
        address |= b;

        // The new address is pushed onto the three-slot history with IS value 0, moving the older
        // two down one slot.
        updateAddressRegs (pio, address, 0);

        pio.cResult = 0;
        pio.cNextSrcIndex = srcIndex + 5;
        cPIOEntryNumber++;
        pioList.add (pio);
        return pioList;
    }

    /**
     * IS12 variant: byte 1 supplies bits 1-7 and byte 2 bits 8-14 (both 7-bit fields), bytes 3 and
     * 4 bits 16-31; bit 0 is zero and the recorded IS value is 1. E.g. payload 0x02 0x01 0x00 0x00
     * gives (2 << 1) | (1 << 8) = 0x104 in the low half.
     */
    public ArrayList<ETMPacketInfoObject> lng32IS12LongPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();

        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_LONG_32BIT_IS12_LONG);
        forwardTraceInfo (prevPio, pio, ETM_COPYMASK_ALL);
        pio.cResult = -32;
        pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_ADDRESS;
        pio.cSrcIndex = srcIndex;

        if (!withinBuffer (srcLen, srcIndex, 5)) {
            pioList.add (pio);
            return pioList;
        }

        long    b = ((long)srcBuf [srcIndex + 1]&0x7FL) << 1;
        long    address = pio.cLastAddress [0]&0xFFFFFFFF00000000L | b;
        b = ((long)srcBuf [srcIndex + 2]&0x7FL) << 8;
        address |= b;
        b = ((long)srcBuf [srcIndex + 3]&0xFFL) << 16;
        address |= b;
        b = ((long)srcBuf [srcIndex + 4]&0xFFL) << 24;
        address |= b;

        updateAddressRegs (pio, address, 1);

        pio.cResult = 0;
        pio.cNextSrcIndex = srcIndex + 5;
        cPIOEntryNumber++;

        pioList.add (pio);
        return pioList;
    }

    public ArrayList<ETMPacketInfoObject> lng32IS3LongPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_LONG_32BIT_IS3_LONG);
        pio.cResult = -33;
        pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_ADDRESS;
        pio.cNextSrcIndex = srcIndex + 1;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    /**
     * Long 64-bit IS0 address: eight payload bytes replace the whole address, so nothing is
     * inherited from history. Byte 1 supplies bits 2-8, byte 2 bits 9-15, and bytes 3 to 8 a full
     * byte each from bit 16 up to bit 63. Needs 9 bytes counting the header, else -32.
     */
    public ArrayList<ETMPacketInfoObject> lng64IS0LongPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();

        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_LONG_64BIT_IS0_LONG);
        forwardTraceInfo (prevPio, pio, ETM_COPYMASK_ALL);
        pio.cResult = -32;
        pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_ADDRESS;
        pio.cSrcIndex = srcIndex;

        if (!withinBuffer (srcLen, srcIndex, 9)) {
            pioList.add (pio);
            return pioList;
        }

        // Casting the byte to long sign-extends, so the mask is applied after the cast and before
        // the shift; e.g. byte 0xFF casts to -1, masks to 0x7F and shifts to 0x1FC.
        long    b = ((long)srcBuf [srcIndex + 1]&0x7F) << 2;
        long    address = b;
        b = ((long)srcBuf [srcIndex + 2]&0x7F) << 9;
        address |= b;
        b = ((long)srcBuf [srcIndex + 3]&0xFF) << 16;
        address |= b;
        b = ((long)srcBuf [srcIndex + 4]&0xFF) << 24;
        address |= b;
        b = ((long)srcBuf [srcIndex + 5]&0xFF) << 32;
        address |= b;
        b = ((long)srcBuf [srcIndex + 6]&0xFF) << 40;
        address |= b;
        b = ((long)srcBuf [srcIndex + 7]&0xFF) << 48;
        address |= b;
        b = ((long)srcBuf [srcIndex + 8]&0xFF) << 56;
        address |= b;

        updateAddressRegs (pio, address, 0);

        pio.cResult = 0;
        pio.cNextSrcIndex = srcIndex + 9;
        cPIOEntryNumber++;

        pioList.add (pio);
        return pioList;
    }

    /**
     * IS12 64-bit variant: byte 1 supplies bits 1-7, byte 2 a full byte at bits 8-15, and bytes 3
     * to 8 bits 16-63; IS value 1 is recorded.
     */
    public ArrayList<ETMPacketInfoObject> lng64IS12LongPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();

        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_LONG_64BIT_IS12_LONG);
        forwardTraceInfo (prevPio, pio, ETM_COPYMASK_ALL);
        pio.cResult = -32;
        pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_ADDRESS;
        pio.cSrcIndex = srcIndex;

        if (!withinBuffer (srcLen, srcIndex, 9)) {
            pioList.add (pio);
            return pioList;
        }

        long    b = ((long)srcBuf [srcIndex + 1]&0x7F) << 1;
        long    address = b;
        b = ((long)srcBuf [srcIndex + 2]&0xFF) << 8;
        address |= b;
        b = ((long)srcBuf [srcIndex + 3]&0xFF) << 16;
        address |= b;
        b = ((long)srcBuf [srcIndex + 4]&0xFF) << 24;
        address |= b;
        b = ((long)srcBuf [srcIndex + 5]&0xFF) << 32;
        address |= b;
        b = ((long)srcBuf [srcIndex + 6]&0xFF) << 40;
        address |= b;
        b = ((long)srcBuf [srcIndex + 7]&0xFF) << 48;
        address |= b;
        b = ((long)srcBuf [srcIndex + 8]&0xFF) << 56;
        address |= b;

        updateAddressRegs (pio, address, 1);

        pio.cResult = 0;
        pio.cNextSrcIndex = srcIndex + 9;
        cPIOEntryNumber++;

        pioList.add (pio);
        return pioList;
    }

    public ArrayList<ETMPacketInfoObject> lng64IS3LongPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_LONG_64BIT_IS3_LONG);
        pio.cResult = -33;
        pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_ADDRESS;
        pio.cNextSrcIndex = srcIndex + 1;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    /**
     * Short IS0 address that patches the newest address: the first payload byte's low 7 bits
     * become bits 2-8 with bits 0-8 cleared; if its bit 7 is set, a second byte becomes bits 9-16.
     * E.g. last address 0x12345678 and byte 0x05 give 0x12345614 and consume two bytes in all.
     * Truncation returns -32.
     */
    public ArrayList<ETMPacketInfoObject> shtIS0Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();

        final ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_SHORT_ISO);
        forwardTraceInfo (prevPio, pio, ETM_COPYMASK_ALL);
        pio.cResult = -32;
        pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_ADDRESS;
        pio.cSrcIndex = srcIndex;

        int ni = srcIndex + 1;
        if (!withinBuffer (srcLen, ni)) {
            pioList.add (pio);
            return pioList;
        }

        int b = (int)srcBuf [ni]&0xFF;
        long    address = pio.cLastAddress [0]&0xFFFFFFFFFFFFFE00L | ((long)b&0x7F) << 2;
        if ((b & 0x80) != 0) {
            ni++;
            if (!withinBuffer (srcLen, ni)) {
                pioList.add (pio);
                return pioList;
            }
            b = (int)srcBuf [ni]&0xFF;
            // The mask 0xFFFFFFFFFFFE01FF clears exactly bits 9-16 before the second byte is
            // placed there, so none of the previous address's bits in that span survive.
            address = address&0xFFFFFFFFFFFE01FFL | ((long)b&0xFF) << 9;
        }

        // ni moves past the last payload byte read, one or two bytes after the header.
        ni++;

        updateAddressRegs (pio, address, 0);

        pio.cResult = 0;
        pio.cNextSrcIndex = ni;
        cPIOEntryNumber++;

        pioList.add (pio);
        return pioList;
    }

    /**
     * Short IS1 address: the first byte's low 7 bits become bits 1-7 with bits 0-7 cleared, and an
     * optional second byte becomes bits 8-15. E.g. last address 0x1000 and byte 0x10 give 0x1020.
     * IS value 1 is pushed. Truncation returns the entry with result -1.
     */
    public ArrayList<ETMPacketInfoObject> shtIS1Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();

        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_SHORT_IS1);
        forwardTraceInfo (prevPio, pio, ETM_COPYMASK_ALL);
        pio.cResult = -1;
        pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_ADDRESS;
        pio.cSrcIndex = srcIndex;

        int ni = srcIndex + 1;
        if (!withinBuffer (srcLen, ni)) {
            pioList.add (pio);
            return pioList;
        }

        int b = (int)srcBuf [ni]&0xFF;
        long    address = pio.cLastAddress [0]&0xFFFFFFFFFFFFFF00L | ((long)b&0x7F) << 1;
        if ((b & 0x80) != 0) {
            ni++;
            if (!withinBuffer (srcLen, ni)) {
                pioList.add (pio);
                return pioList;
            }
            b = (int)srcBuf [ni]&0xFF;
            address = address&0xFFFFFFFFFFFF00FFL | ((long)b&0xFF) << 8;
        }

        ni++;

        updateAddressRegs (pio, address, 1);

        pio.cResult = 0;
        pio.cNextSrcIndex = ni;
        cPIOEntryNumber++;

        pioList.add (pio);
        return pioList;
    }

    public ArrayList<ETMPacketInfoObject> shtIS2Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_SHORT_IS2);
        pio.cResult = -33;
        pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_ADDRESS;
        pio.cNextSrcIndex = srcIndex + 1;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    public ArrayList<ETMPacketInfoObject> shtIS31Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_SHORT_IS3_1);
        pio.cResult = -33;
        pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_ADDRESS;
        pio.cNextSrcIndex = srcIndex + 1;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    public ArrayList<ETMPacketInfoObject> shtIS32Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_SHORT_IS3_2);
        pio.cResult = -33;
        pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_ADDRESS;
        pio.cNextSrcIndex = srcIndex + 1;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    /**
     * Single atom: header bit 0 set means taken (0xF7), clear means not taken (0xF6). One byte is
     * consumed.
     */
    public ArrayList<ETMPacketInfoObject> atomFormat1Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        int         hdr = (int)srcBuf [srcIndex]&0xFF;
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, hdr);
        forwardTraceInfo (prevPio, pio, ETM_COPYMASK_ALL);
        pio.cResult = 0;
        pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_BRANCH;
        if ((hdr & ETM_HEADER_ATOM_FORMAT_1_MASK) != 0) {
            pio.cBranchTaken = true;
        } else {
            pio.cBranchTaken = false;
        }
        // Each atom adds one to the speculation depth but never past cMaxSpeculationDepth: the
        // depth is incremented and stepped back if it went over. E.g. with max 4 and depth 4 it
        // stays 4; with max 0 it stays 0.
        pio.cCurrentSpeculationDepth++;
        if (pio.cCurrentSpeculationDepth > pio.cMaxSpeculationDepth) {
            pio.cCurrentSpeculationDepth--;
        }
        pio.cSrcIndex = srcIndex;
        pio.cNextSrcIndex = srcIndex+1;
        cPIOEntryNumber++;
        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    /**
     * Two atoms from header bits 0 and 1, emitted in that order. Each entry copies state from the
     * one before it, so the depth climbs by up to two across the pair, and both entries point at
     * the same header byte. E.g. 0xDA gives not taken, then taken.
     */
    public ArrayList<ETMPacketInfoObject> atomFormat2Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        ETMPacketInfoObject ppio = prevPio;

        int         hdr = (int)srcBuf [srcIndex]&0xFF;
        for (int i = 0; i < 2; i++) {
            ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, hdr);
            forwardTraceInfo (ppio, pio, ETM_COPYMASK_ALL);
            pio.cResult = 0;
            pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_BRANCH;
            if ((hdr & (1 << i)) != 0) {
                pio.cBranchTaken = true;
            } else {
                pio.cBranchTaken = false;
            }
            pio.cCurrentSpeculationDepth++;
            if (pio.cCurrentSpeculationDepth > pio.cMaxSpeculationDepth) {
                pio.cCurrentSpeculationDepth--;
            }
            pio.cSrcIndex = srcIndex;
            pio.cNextSrcIndex = srcIndex+1;
            cPIOEntryNumber++;
            pioList.add (pio);
            // Chaining through ppio rather than prevPio is what lets the second atom see the first
            // atom's depth.
            ppio = pio;
        }
        return pioList;
    }

    public ArrayList<ETMPacketInfoObject> atomFormat4Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        boolean newManner = false;
        if (newManner) {
            ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
            int         hdr = (int)srcBuf [srcIndex]&0xFF;
            ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, hdr);
            forwardTraceInfo (prevPio, pio, ETM_COPYMASK_ALL);
            pio.cResult = 0;
            pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_BRANCH;
            pio.cSrcIndex = srcIndex;
            final int s = hdr&0x03;
            pio.cAtomCount = 4;
            switch (s) {
                case 0:
                    pio.cAtomBranchTaken = 0x0E;
                    break;
                case 1:
                    pio.cAtomBranchTaken = 0x00;
                    break;
                case 2:
                    pio.cAtomBranchTaken = 0x0A;
                    break;
                case 3:
                    pio.cAtomBranchTaken = 0x05;
                    break;
            }
            for (int i = 0; i < 4; i++) {
                pio.cCurrentSpeculationDepth++;
                if (pio.cCurrentSpeculationDepth > pio.cMaxSpeculationDepth) {
                    pio.cCurrentSpeculationDepth--;
                }
            }
            pio.cNextSrcIndex = srcIndex+1;
            cPIOEntryNumber++;
            pioList.add (pio);
            return pioList;
        } else {
            // Four atoms whose pattern comes from the header's low two bits through a fixed table,
            // read from bit 0 upward: 0 gives N,E,E,E (0x0E), 1 gives N,N,N,N, 2 gives N,E,N,E
            // (0x0A) and 3 gives E,N,E,N (0x05). Each atom is its own entry chained from the
            // previous one.
            ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
            ETMPacketInfoObject ppio = prevPio;

            int         hdr = (int)srcBuf [srcIndex]&0xFF;
            final int s = hdr&0x03;
            int v = 0;
            switch (s) {
                case 0:
                    v = 0x0e;
                    break;
                case 1:
                    v = 0x00;
                    break;
                case 2:
                    v = 0x0a;
                    break;
                case 3:
                    v = 0x05;
                    break;
            }
            for (int i = 0; i < 4; i++) {
                ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, hdr);
                forwardTraceInfo (ppio, pio, ETM_COPYMASK_ALL);
                pio.cResult = 0;
                pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_BRANCH;
                if ((v & (1 << i)) != 0) {
                    pio.cBranchTaken = true;
                } else {
                    pio.cBranchTaken = false;
                }
                pio.cCurrentSpeculationDepth++;
                if (pio.cCurrentSpeculationDepth > pio.cMaxSpeculationDepth) {
                    pio.cCurrentSpeculationDepth--;
                }
                pio.cSrcIndex = srcIndex;
                pio.cNextSrcIndex = srcIndex+1;
                cPIOEntryNumber++;
                pioList.add (pio);
                ppio = pio;
            }
            return pioList;
        }
    }

    /**
     * Three atoms from header bits 0-2, lowest first. E.g. 0xFD (bits 1, 0, 1) gives taken, not
     * taken, taken.
     */
    public ArrayList<ETMPacketInfoObject> atomFormat3Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        ETMPacketInfoObject ppio = prevPio;

        int         hdr = (int)srcBuf [srcIndex]&0xFF;
        for (int i = 0; i < 3; i++) {
            ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, hdr);
            forwardTraceInfo (ppio, pio, ETM_COPYMASK_ALL);
            pio.cResult = 0;
            pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_BRANCH;
            if ((hdr & (1 << i)) != 0) {
                pio.cBranchTaken = true;
            } else {
                pio.cBranchTaken = false;
            }
            pio.cCurrentSpeculationDepth++;
            if (pio.cCurrentSpeculationDepth > pio.cMaxSpeculationDepth) {
                pio.cCurrentSpeculationDepth--;
            }
            pio.cSrcIndex = srcIndex;
            pio.cNextSrcIndex = srcIndex+1;
            cPIOEntryNumber++;
            pioList.add (pio);
            ppio = pio;
        }
        return pioList;
    }

    /**
     * Format 5 headers carry a fixed five-atom pattern in v, read from bit 0 upward: 0x1E gives
     * N,E,E,E,E. Each atom is a separate chained entry labelled with this format's header.
     */
    public ArrayList<ETMPacketInfoObject> atomFormat51Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        ETMPacketInfoObject ppio = prevPio;

        int v = 0x1e;
        for (int i = 0; i < 5; i++) {
            ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_ATOM_FORMAT_5_1);
            forwardTraceInfo (ppio, pio, ETM_COPYMASK_ALL);
            pio.cResult = 0;
            pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_BRANCH;
            if ((v & (1 << i)) != 0) {
                pio.cBranchTaken = true;
            } else {
                pio.cBranchTaken = false;
            }
            pio.cCurrentSpeculationDepth++;
            if (pio.cCurrentSpeculationDepth > pio.cMaxSpeculationDepth) {
                pio.cCurrentSpeculationDepth--;
            }
            pio.cSrcIndex = srcIndex;
            pio.cNextSrcIndex = srcIndex+1;
            cPIOEntryNumber++;
            pioList.add (pio);
            ppio = pio;
        }
        return pioList;
    }

    /**
     * v = 0 gives five not-taken atoms.
     */
    public ArrayList<ETMPacketInfoObject> atomFormat52Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        ETMPacketInfoObject ppio = prevPio;

        int v = 0x00;
        for (int i = 0; i < 5; i++) {
            ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_ATOM_FORMAT_5_2);
            forwardTraceInfo (ppio, pio, ETM_COPYMASK_ALL);
            pio.cResult = 0;
            pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_BRANCH;
            if ((v & (1 << i)) != 0) {
                pio.cBranchTaken = true;
            } else {
                pio.cBranchTaken = false;
            }
            pio.cCurrentSpeculationDepth++;
            if (pio.cCurrentSpeculationDepth > pio.cMaxSpeculationDepth) {
                pio.cCurrentSpeculationDepth--;
            }
            pio.cSrcIndex = srcIndex;
            pio.cNextSrcIndex = srcIndex+1;
            cPIOEntryNumber++;
            pioList.add (pio);
            ppio = pio;
        }
        return pioList;
    }

    /**
     * 0x0A read from bit 0 gives N,E,N,E,N.
     */
    public ArrayList<ETMPacketInfoObject> atomFormat53Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        ETMPacketInfoObject ppio = prevPio;

        int v = 0x0a;
        for (int i = 0; i < 5; i++) {
            ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_ATOM_FORMAT_5_3);
            forwardTraceInfo (ppio, pio, ETM_COPYMASK_ALL);
            pio.cResult = 0;
            pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_BRANCH;
            if ((v & (1 << i)) != 0) {
                pio.cBranchTaken = true;
            } else {
                pio.cBranchTaken = false;
            }
            pio.cCurrentSpeculationDepth++;
            if (pio.cCurrentSpeculationDepth > pio.cMaxSpeculationDepth) {
                pio.cCurrentSpeculationDepth--;
            }
            pio.cSrcIndex = srcIndex;
            pio.cNextSrcIndex = srcIndex+1;
            cPIOEntryNumber++;
            pioList.add (pio);
            ppio = pio;
        }
        return pioList;
    }

    /**
     * 0x15 read from bit 0 gives E,N,E,N,E.
     */
    public ArrayList<ETMPacketInfoObject> atomFormat54Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        ETMPacketInfoObject ppio = prevPio;

        int v = 0x15;
        for (int i = 0; i < 5; i++) {
            ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_ATOM_FORMAT_5_4);
            forwardTraceInfo (ppio, pio, ETM_COPYMASK_ALL);
            pio.cResult = 0;
            pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_BRANCH;
            if ((v & (1 << i)) != 0) {
                pio.cBranchTaken = true;
            } else {
                pio.cBranchTaken = false;
            }
            pio.cCurrentSpeculationDepth++;
            if (pio.cCurrentSpeculationDepth > pio.cMaxSpeculationDepth) {
                pio.cCurrentSpeculationDepth--;
            }
            pio.cSrcIndex = srcIndex;
            pio.cNextSrcIndex = srcIndex+1;
            cPIOEntryNumber++;
            pioList.add (pio);
            ppio = pio;
        }
        return pioList;
    }

    /**
     * A run of taken atoms plus one final atom. The low five bits v give v + 3 taken atoms, then a
     * final atom that is not taken when bit 5 is set (0xE0 range) and taken otherwise (0xC0
     * range). E.g. 0xC2 yields five taken plus a taken final atom, six entries; 0xE2 yields five
     * taken then a not-taken one.
     */
    public ArrayList<ETMPacketInfoObject> atomFormat6RngPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        ETMPacketInfoObject ppio = prevPio;

        int hdr = (int)srcBuf [srcIndex]&0xFF;
        int v = hdr & 0x1f;
        // A header whose low five bits exceed 20 yields a single entry with result -1 that
        // consumes one byte.
        if (v > ETM_HEADER_ATOM_FORMAT_6_RNG1_END - ETM_HEADER_ATOM_FORMAT_6_RNG1) {
            ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, hdr);
            forwardTraceInfo (prevPio, pio, ETM_COPYMASK_ALL);
            pio.cResult = -1;
            pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_BRANCH;
            pio.cSrcIndex = srcIndex;
            pio.cNextSrcIndex = srcIndex+1;
            cPIOEntryNumber++;
            pioList.add (pio);
            return pioList;
        }
        v += 3;
        for (int i = 0; i < v; i++) {
            ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, hdr);
            forwardTraceInfo (ppio, pio, ETM_COPYMASK_ALL);
            pio.cResult = 0;
            pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_BRANCH;
            pio.cBranchTaken = true;
            pio.cCurrentSpeculationDepth++;
            if (pio.cCurrentSpeculationDepth > pio.cMaxSpeculationDepth) {
                pio.cCurrentSpeculationDepth--;
            }
            pio.cSrcIndex = srcIndex;
            pio.cNextSrcIndex = srcIndex+1;
            cPIOEntryNumber++;
            pioList.add (pio);
            ppio = pio;
        }

        // The final atom is chained from the last run entry, so the run's depth increments carry
        // into it.
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, hdr);
        forwardTraceInfo (ppio, pio, ETM_COPYMASK_ALL);
        pio.cResult = 0;
        pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_BRANCH;

        if ((hdr & 0x20) != 0) {
            pio.cBranchTaken = false;
        } else {
            pio.cBranchTaken = true;
        }
        pio.cCurrentSpeculationDepth++;
        if (pio.cCurrentSpeculationDepth > pio.cMaxSpeculationDepth) {
            pio.cCurrentSpeculationDepth--;
        }
        pio.cSrcIndex = srcIndex;
        pio.cNextSrcIndex = srcIndex+1;
        cPIOEntryNumber++;
        pioList.add (pio);
        return pioList;
    }

    /**
     * Steps over the header byte and reports -4 in a bare entry: prevPio is not copied and the
     * counter is not advanced, so the next entry reuses this number.
     */
    public ArrayList<ETMPacketInfoObject> condFlushPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_CONDITIONAL_FLUSH);
        pio.cResult = -4;
        pio.cNextSrcIndex = srcIndex + 1;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    /**
     * Same single-byte -4 handling as condFlushPacket; the other conditional handlers below follow
     * it too.
     */
    public ArrayList<ETMPacketInfoObject> condInsFormat1Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_CONDITIONAL_INS_FORMAT_1);
        pio.cResult = -4;
        pio.cNextSrcIndex = srcIndex + 1;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    public ArrayList<ETMPacketInfoObject> condInsFormat21Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_CONDITIONAL_INS_FORMAT_2_1);
        pio.cResult = -4;
        pio.cNextSrcIndex = srcIndex + 1;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    public ArrayList<ETMPacketInfoObject> condInsFormat22Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_CONDITIONAL_INS_FORMAT_2_2);
        pio.cResult = -4;
        pio.cNextSrcIndex = srcIndex + 1;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    public ArrayList<ETMPacketInfoObject> condInsFormat23Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_CONDITIONAL_INS_FORMAT_2_3);
        pio.cResult = -4;
        pio.cNextSrcIndex = srcIndex + 1;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    public ArrayList<ETMPacketInfoObject> condInsFormat3Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_CONDITIONAL_INS_FORMAT_3);
        pio.cResult = -4;
        pio.cNextSrcIndex = srcIndex + 1;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    public ArrayList<ETMPacketInfoObject> condResFormat1sPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_CONDITIONAL_RES_FORMAT_1_S);
        pio.cResult = -4;
        pio.cNextSrcIndex = srcIndex + 1;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    public ArrayList<ETMPacketInfoObject> condResFormat1dPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_CONDITIONAL_RES_FORMAT_1_D);
        pio.cResult = -4;
        pio.cNextSrcIndex = srcIndex + 1;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    public ArrayList<ETMPacketInfoObject> condResFormat2Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_CONDITIONAL_RES_FORMAT_2);
        pio.cResult = -4;
        pio.cNextSrcIndex = srcIndex + 1;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    public ArrayList<ETMPacketInfoObject> condResFormat3Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_CONDITIONAL_RES_FORMAT_3);
        pio.cResult = -4;
        pio.cNextSrcIndex = srcIndex + 1;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    public ArrayList<ETMPacketInfoObject> condResFormat4Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_CONDITIONAL_RES_FORMAT_4);
        pio.cResult = -4;
        pio.cNextSrcIndex = srcIndex + 1;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    /**
     * Cycle count format 1: a commit count made of continuation bytes, then, when header bit 0 is
     * clear (0x0E), a cycle count of up to three bytes. The commit count lowers the speculation
     * depth, clamped at 0. Truncation anywhere returns -32.
     */
    public ArrayList<ETMPacketInfoObject> cycleCntFmt1Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        ETMPacketInfoObject pio;
        pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_CYCLE_COUNT_FMT_1);
        forwardTraceInfo (prevPio, pio, ETM_COPYMASK_ALL);
        pio.cResult = -32;
        pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_CYCLE_COUNT_COMMIT;
        pio.cSrcIndex = srcIndex;

        int     hdr = (int)srcBuf [srcIndex]&0xFF;
        boolean f = true;
        int     ni = srcIndex+1;

        // extract commit count (if present)
        int     commitCnt = 0;
        // Each commit byte's low 7 bits are added to commitCnt rather than shifted into place;
        // e.g. 0x81 0x02 gives 1 + 2 = 3.
        while (f) {
            if (!withinBuffer (srcLen, ni, 1)) {
                pioList.add (pio);
                return pioList;
            }
            final int x = (int)srcBuf [ni]&0xFF;
            commitCnt += x&0x7F;
            ni++;
            if ((x&0x80) == 0) {
                f = false;
            }
        }

        // extract cycle count (if present)
        if ((hdr&ETM_HEADER_CYCLE_COUNT_FMT_1_2_MASK) == 0) {
            int     cycCnt = 0;
            int     handleCycCnt = 0;
            // Cycle count groups: the first byte gives bits 0-6, a flagged second byte bits 7-13
            // and a flagged third byte bits 14-19 (mask 0xFC000 keeps six bits). A clear bit 7
            // ends the loop by jumping handleCycCnt to 3.
            while (handleCycCnt < 3) {
                if (!withinBuffer (srcLen, ni, 1)) {
                    pioList.add (pio);
                    return pioList;
                }
                final int v = (int)srcBuf [ni]&0xFF;
                switch (handleCycCnt) {
                    case 0:
                        cycCnt += v&0x7F;
                        if ((v&0x80) != 0) {
                            ni++;
                            handleCycCnt++;
                        } else {
                            handleCycCnt = 3;       // done -> exit loop
                        }
                        break;
                    case 1:
                        cycCnt += (v<<7)&0x3F80;
                        if ((v&0x80) != 0) {
                            ni++;
                            handleCycCnt++;
                        } else {
                            handleCycCnt = 3;       // done -> exit loop
                        }
                        break;
                    case 2:
                        cycCnt += (v<<14)&0xFC000;
                        ni++;
                        handleCycCnt++;
                        break;
                }
            }
        }

        // E.g. depth 5 and commit count 3 leave depth 2; a commit count larger than the depth
        // leaves 0.
        pio.cCurrentSpeculationDepth -= commitCnt;
        if (pio.cCurrentSpeculationDepth < 0) {
            pio.cCurrentSpeculationDepth = 0;
        }
        pio.cResult = 0;
        pio.cNextSrcIndex = ni;
        cPIOEntryNumber++;
        pioList.add (pio);
        return pioList;
    }

    /**
     * Cycle count format 2: one payload byte whose low nibble is added to cCycleCountThreshold and
     * whose high nibble gives the commit count. With header bit 0 clear (0x0C) the commit is
     * nibble + 1; with it set (0x0D) it is cMaxSpeculationDepth + nibble - 15. The packet is
     * always two bytes.
     */
    public ArrayList<ETMPacketInfoObject> cycleCntFmt2Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        ETMPacketInfoObject pio;
        pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_CYCLE_COUNT_FMT_2);
        forwardTraceInfo (prevPio, pio, ETM_COPYMASK_ALL);
        pio.cResult = -32;
        pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_CYCLE_COUNT_COMMIT;
        pio.cSrcIndex = srcIndex;

        int     hdr = (int)srcBuf [srcIndex]&0xFF;
        int     ni = srcIndex + 1;

        // handle first cycle counter
        int handleCommit = 0;
        int commitCnt = 0;

        if (!withinBuffer (srcLen, ni, 1)) {
            pioList.add (pio);
            return pioList;
        }

        if ((((int)srcBuf [srcIndex])&0x01) != 0) {
            handleCommit = 1;
        }
        pio.cCycleCountThreshold += (int)srcBuf [ni]&0x0F;
        commitCnt = ((int)srcBuf [ni]>>4)&0x0F;
        // E.g. byte 0x31 under 0x0C adds 1 to the threshold and commits 4; under 0x0D with max
        // depth 16 it commits 16 + 3 - 15 = 4.
        if (handleCommit == 0) {
            commitCnt++;
        } else {
            commitCnt = pio.cMaxSpeculationDepth + commitCnt - 15;
        }

        // After the commit the depth is clamped below at 0; the next check lowers it by one if it
        // is still above the maximum.
        pio.cCurrentSpeculationDepth -= commitCnt;
        if (pio.cCurrentSpeculationDepth < 0) {
            pio.cCurrentSpeculationDepth = 0;
        }
        if (pio.cCurrentSpeculationDepth > pio.cMaxSpeculationDepth) {
            pio.cCurrentSpeculationDepth--;
        }
        pio.cResult = 0;
        pio.cNextSrcIndex = ni+1;
        cPIOEntryNumber++;

        pioList.add (pio);
        return pioList;
    }

    /**
     * Same single-byte -4 handling as condFlushPacket; every byte from 0x10 to 0x1F ends up here.
     */
    public ArrayList<ETMPacketInfoObject> cycleCntFmt3Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_CYCLE_COUNT_FMT_3);
        pio.cResult = -4;
        pio.cNextSrcIndex = srcIndex + 1;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    /**
     * Same single-byte -4 handling; all of 0x20..0x27 reach this method, as do 0x28..0x2C in the
     * unnumbered variants below.
     */
    public ArrayList<ETMPacketInfoObject> dataSyncNumMarkerPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_DATA_SYNC_NUM_MARKER);
        pio.cResult = -4;
        pio.cNextSrcIndex = srcIndex + 1;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    public ArrayList<ETMPacketInfoObject> dataSyncUnnumMarker1Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_DATA_SYNC_UNNUM_MARKER_1);
        pio.cResult = -4;
        pio.cNextSrcIndex = srcIndex + 1;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    public ArrayList<ETMPacketInfoObject> dataSyncUnnumMarker2Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_DATA_SYNC_UNNUM_MARKER_2);
        pio.cResult = -4;
        pio.cNextSrcIndex = srcIndex + 1;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    public ArrayList<ETMPacketInfoObject> dataSyncUnnumMarker3Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_DATA_SYNC_UNNUM_MARKER_3);
        pio.cResult = -4;
        pio.cNextSrcIndex = srcIndex + 1;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    public ArrayList<ETMPacketInfoObject> dataSyncUnnumMarker4Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_DATA_SYNC_UNNUM_MARKER_4);
        pio.cResult = -4;
        pio.cNextSrcIndex = srcIndex + 1;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    public ArrayList<ETMPacketInfoObject> dataSyncUnnumMarker5Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_DATA_SYNC_UNNUM_MARKER_5);
        pio.cResult = -4;
        pio.cNextSrcIndex = srcIndex + 1;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);

        return pioList;
    }

    /**
     * Same single-byte -4 handling for all of 0x70..0x7F.
     */
    public ArrayList<ETMPacketInfoObject> eventPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_EVENT);
        pio.cResult = -4;
        pio.cNextSrcIndex = srcIndex + 1;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    /**
     * Exception packet: one or two payload bytes followed by a complete address packet, decoded
     * here by dispatching its header through the map. The exception entry takes the address
     * history from that nested decode and records the newest address as cXAddress; the nested
     * entry itself is not returned.
     */
    public ArrayList<ETMPacketInfoObject> exceptionPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();

        final ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_EXCEPTION);
        forwardTraceInfo (prevPio, pio, ETM_COPYMASK_ALL);
        pio.cResult = -1;
        pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_EXCEPTION;
        pio.cSrcIndex = srcIndex;
        int ni = srcIndex+1;

        if (!withinBuffer (srcLen, ni)) {
            pioList.add (pio);
            return pioList;
        }

        int temp = (int)srcBuf [ni]&0xFF;
        // cXE1E0 packs bit 0 into bit 0 and bit 6 into bit 1; cXType takes bits 1-5. E.g. 0x41
        // gives cXE1E0 = 3 and type 0.
        pio.cXE1E0 = (temp & 0x01) | ((temp>>5)&0x02);
        pio.cXType = (temp&0x3E)>>1;
        // A set bit 7 means a second byte supplies type bits 5-9. E.g. 0x86 0x01 gives type 3 | (1
        // << 5) = 35.
        if ((temp&0x80) != 0) {
            ni++;
            if (!withinBuffer (srcLen, ni)) {
                pioList.add (pio);
                return pioList;
            }
            temp = (int)srcBuf [ni]&0xFF;
            pio.cXType |= (temp&0x1F)<<5;
        }
        ni++;

        if (!withinBuffer (srcLen, ni)) {
            pioList.add (pio);
            return pioList;
        }

        // the exception payload is followed by an address packet
        int hdr = (int)srcBuf [ni]&0xFF;
        // The nested decode is given prevPio, not this entry, so an address packet that patches
        // the last address builds on the state from before the exception. The header was masked to
        // 0..255 because map keys are unsigned; a nested handler that increments the counter makes
        // this packet advance it twice.
        final ArrayList<ETMPacketInfoObject>  pioList2 = cPacketToMethod.get (hdr).processPacket (srcBuf, srcLen, ni, prevPio);

        final ETMPacketInfoObject pio2 = pioList2.get (0);
        if (pio2 != null) {
            // Copying all three slots keeps the history in step with the address packet; the next
            // index comes from the nested entry, so both packets are consumed together.
            pio.cLastAddress [0] = pio2.cLastAddress [0];
            pio.cLastAddress [1] = pio2.cLastAddress [1];
            pio.cLastAddress [2] = pio2.cLastAddress [2];
            pio.cLastIS [0] = pio2.cLastIS [0];
            pio.cLastIS [1] = pio2.cLastIS [1];
            pio.cLastIS [2] = pio2.cLastIS [2];
            pio.cXAddress = pio2.cLastAddress [0];
            ni = pio2.cNextSrcIndex;
            pio.cResult = 0;
            pio.cNextSrcIndex = ni;
            cPIOEntryNumber++;
            pioList.add (pio);
            return pioList;
        }
        pioList.add (pio);
        return pioList;
    }

    /**
     * Exception return has no payload: it inherits all state, adds one level of speculation depth
     * within the maximum and consumes one byte.
     */
    public ArrayList<ETMPacketInfoObject> exceptionReturnPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();

        final ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_EXCEPTION_RETURN);
        forwardTraceInfo (prevPio, pio, ETM_COPYMASK_ALL);
        pio.cResult = -1;
        pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_EXCEPTION_RETURN;
        pio.cSrcIndex = srcIndex;
        pio.cCurrentSpeculationDepth++;
        if (pio.cCurrentSpeculationDepth > pio.cMaxSpeculationDepth) {
            pio.cCurrentSpeculationDepth--;
        }

        pio.cResult = 0;
        pio.cNextSrcIndex = srcIndex + 1;
        cPIOEntryNumber++;

        pioList.add (pio);
        return pioList;
    }

    /**
     * Same single-byte -4 handling as condFlushPacket.
     */
    public ArrayList<ETMPacketInfoObject> functionReturnPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_FUNCTION_RETURN);
        pio.cResult = -4;
        pio.cNextSrcIndex = srcIndex + 1;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    /**
     * Same single-byte -4 handling, reached from both 0x02 and 0x03.
     */
    public ArrayList<ETMPacketInfoObject> timestampPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_TIMESTAMP);
        pio.cResult = -4;
        pio.cNextSrcIndex = srcIndex + 1;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }

    /**
     * Commit packet: each payload byte's low 7 bits are subtracted from the current speculation
     * depth, continuing while bit 7 is set. If a byte asks to commit more than the current depth,
     * parsing stops with -29 and ni stays on that byte. E.g. depth 5 and bytes 0x82 0x01 leave
     * depth 2 and a next index of srcIndex + 3.
     */
    public ArrayList<ETMPacketInfoObject> commitPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();

        ETMPacketInfoObject pio;
        pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_COMMIT);
        forwardTraceInfo (prevPio, pio, ETM_COPYMASK_ALL);
        pio.cResult = -32;
        pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_COMMIT;
        pio.cSrcIndex = srcIndex;

        int     ni = srcIndex+1;
        if (!withinBuffer (srcLen, ni)) {
            pioList.add (pio);
            return pioList;
        }
        pio.cResult = 0;
        boolean f = true;
        while (f) {
            final int b = (int)srcBuf [ni]&0xFF;
            final int k = b&0x7F;
            if (pio.cCurrentSpeculationDepth >= k) {
                pio.cCurrentSpeculationDepth -= k;
                ni++;
                if ((b&0x80) != 0) {
                    if (!withinBuffer (srcLen, ni)) {
                        pioList.add (pio);
                        return pioList;
                    }
                } else {
                    f = false;
                }
            } else {
                f = false;
                pio.cResult = -29;
            }
        }
        pio.cNextSrcIndex = ni;
        cPIOEntryNumber++;

        pioList.add (pio);
        return pioList;
    }

    /**
     * Cancel format 1: header bit 0 sets cMispredict, then continuation bytes each cancel their
     * low 7 bits of speculation depth, summed into cCancelDepth. E.g. depth 4 and byte 0x03 leave
     * depth 1 and cancel depth 3; a count above the current depth stops with -29.
     */
    public ArrayList<ETMPacketInfoObject> cancelFormat1Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        ETMPacketInfoObject pio;
        pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_CANCEL_FORMAT_1);
        forwardTraceInfo (prevPio, pio, ETM_COPYMASK_ALL);
        pio.cResult = -32;
        pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_CANCEL;
        pio.cSrcIndex = srcIndex;
        pio.cCancelDepth = 0;

        if ((srcBuf [srcIndex]&1) != 0) {
            pio.cMispredict = 1;
        } else {
            pio.cMispredict = 0;
        }

        int     ni = srcIndex+1;
        if (!withinBuffer (srcLen, ni)) {
            pioList.add (pio);
            return pioList;
        }
        pio.cResult = 0;
        boolean f = true;
        while (f) {
            final int b = (int)srcBuf [ni]&0xFF;
            final int k = b&0x7F;
            if (pio.cCurrentSpeculationDepth >= k) {
                pio.cCurrentSpeculationDepth -= k;
                // cCancelDepth accumulates across bytes: 0x82 0x01 cancels 2 + 1 = 3 when the
                // depth allows.
                pio.cCancelDepth += k;
                ni++;
                if ((b&0x80) != 0) {
                    if (!withinBuffer (srcLen, ni)) {
                        pioList.add (pio);
                        return pioList;
                    }
                } else {
                    f = false;
                }
            } else {
                f = false;
                pio.cResult = -29;
            }
        }
        pio.cNextSrcIndex = ni;
        cPIOEntryNumber++;

        pioList.add (pio);
        return pioList;
    }

    /**
     * Cancel format 2 first emits up to two atom entries named by the header's low two bits (1:
     * one taken, 2: two taken, 3: one not taken, 0: none), then a cancel entry that takes its
     * state from the last atom, cancels one speculative element and always records a mispredict.
     * No payload bytes follow the header.
     */
    public ArrayList<ETMPacketInfoObject> cancelFormat2Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();

        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_CANCEL_FORMAT_2);
        ETMPacketInfoObject pioAtom = null;
        ETMPacketInfoObject pioAtom2 = null;
        forwardTraceInfo (prevPio, pio, ETM_COPYMASK_ALL);
        pio.cResult = -32;
        pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_CANCEL;
        pio.cSrcIndex = srcIndex;
        pio.cCancelDepth = 0;

        int ni = srcIndex + 1;

        pio.cResult = 0;

        final int usage = (int)srcBuf [srcIndex]&0x03;
        switch (usage) {
            case 1:                    // first atom was E
                pioAtom = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_ATOM_FORMAT_1|ETM_HEADER_ATOM_FORMAT_1_MASK);
                forwardTraceInfo (prevPio, pioAtom, ETM_COPYMASK_ALL);
                pioAtom.cResult = 0;
                pioAtom.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_BRANCH;
                pioAtom.cBranchTaken = true;
                pioAtom.cCurrentSpeculationDepth++;
                if (pioAtom.cCurrentSpeculationDepth > pioAtom.cMaxSpeculationDepth) {
                    pioAtom.cCurrentSpeculationDepth--;
                }
                pioAtom.cSrcIndex = srcIndex;
                pioAtom.cNextSrcIndex = ni;
                pioList.add (pioAtom);
                break;
            case 2:                    // first two atom was EE
                pioAtom = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_ATOM_FORMAT_1|ETM_HEADER_ATOM_FORMAT_1_MASK);
                forwardTraceInfo (prevPio, pioAtom, ETM_COPYMASK_ALL);
                pioAtom.cResult = 0;
                pioAtom.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_BRANCH;
                pioAtom.cBranchTaken = true;
                pioAtom.cCurrentSpeculationDepth++;
                if (pioAtom.cCurrentSpeculationDepth > pioAtom.cMaxSpeculationDepth) {
                    pioAtom.cCurrentSpeculationDepth--;
                }
                pioAtom.cSrcIndex = srcIndex;
                pioAtom.cNextSrcIndex = ni;
                cPIOEntryNumber++;
                pioList.add (pioAtom);
                pioAtom2 = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_ATOM_FORMAT_1|ETM_HEADER_ATOM_FORMAT_1_MASK);
                forwardTraceInfo (pioAtom, pioAtom2, ETM_COPYMASK_ALL);
                pioAtom2.cResult = 0;
                pioAtom2.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_BRANCH;
                pioAtom2.cBranchTaken = true;
                pioAtom2.cCurrentSpeculationDepth++;
                if (pioAtom2.cCurrentSpeculationDepth > pioAtom2.cMaxSpeculationDepth) {
                    pioAtom2.cCurrentSpeculationDepth--;
                }
                pioAtom2.cSrcIndex = srcIndex;
                pioAtom2.cNextSrcIndex = ni;
                pioList.add (pioAtom2);
                break;
            case 3:                    // first atom was N
                pioAtom = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_ATOM_FORMAT_1);
                forwardTraceInfo (prevPio, pioAtom, ETM_COPYMASK_ALL);
                pioAtom.cResult = 0;
                pioAtom.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_BRANCH;
                pioAtom.cBranchTaken = false;
                pioAtom.cCurrentSpeculationDepth++;
                if (pioAtom.cCurrentSpeculationDepth > pioAtom.cMaxSpeculationDepth) {
                    pioAtom.cCurrentSpeculationDepth--;
                }
                pioAtom.cSrcIndex = srcIndex;
                pioAtom.cNextSrcIndex = ni;
                pioList.add (pioAtom);
                break;
        }

        // The cancel entry is renumbered after the atoms. E.g. with counter n and usage 2 the
        // atoms get n and n+1, the cancel entry n+2, and the counter ends at n+3; with usage 0 the
        // entry keeps n and the counter ends at n+1.
        if (pioAtom2 != null) {
            forwardTraceInfo (pioAtom2, pio, ETM_COPYMASK_ALL);
            cPIOEntryNumber++;
            pio.cEntryNumber = cPIOEntryNumber;
        } else if (pioAtom != null) {
            forwardTraceInfo (pioAtom, pio, ETM_COPYMASK_ALL);
            cPIOEntryNumber++;
            pio.cEntryNumber = cPIOEntryNumber;
        }
        // Exactly one element is cancelled; with a depth of 0 the entry reports -29 and the depth
        // stays 0.
        if (pio.cCurrentSpeculationDepth >= 1) {
            pio.cCurrentSpeculationDepth--;
            pio.cCancelDepth++;
        } else {
            pio.cResult = -29;
        }
        pio.cMispredict = 1;
        pio.cNextSrcIndex = ni;
        cPIOEntryNumber++;

        pioList.add (pio);
        return pioList;
    }

    /**
     * Cancel format 3: bit 0 adds one taken atom before the cancel, and bits 1-2 plus 2 give the
     * number of elements cancelled, 2 to 5. E.g. 0x3D emits a taken atom and cancels 4. If the
     * depth is below that count, nothing is cancelled and the entry reports -29.
     */
    public ArrayList<ETMPacketInfoObject> cancelFormat3Packet (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();

        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_CANCEL_FORMAT_3);
        ETMPacketInfoObject pioAtom = null;
        forwardTraceInfo (prevPio, pio, ETM_COPYMASK_ALL);
        pio.cResult = -32;
        pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_CANCEL;
        pio.cSrcIndex = srcIndex;
        pio.cCancelDepth = 0;

        int ni = srcIndex + 1;

        pio.cResult = 0;
        final boolean eAtom = ((int)srcBuf [srcIndex]&0x01) == 1;
        // (header & 0x06) >> 1 gives 0..3, so the count ranges 2..5; e.g. header 0x38 cancels 2
        // with no atom.
        final int canCnt = (((int)srcBuf [srcIndex]&0x06)>>1) + 2;

        if (eAtom) {
            pioAtom = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_ATOM_FORMAT_1|ETM_HEADER_ATOM_FORMAT_1_MASK);
            forwardTraceInfo (prevPio, pioAtom, ETM_COPYMASK_ALL);
            pioAtom.cResult = 0;
            pioAtom.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_BRANCH;
            pioAtom.cBranchTaken = true;
            pioAtom.cCurrentSpeculationDepth++;
            if (pioAtom.cCurrentSpeculationDepth > pioAtom.cMaxSpeculationDepth) {
                pioAtom.cCurrentSpeculationDepth--;
            }
            pioAtom.cSrcIndex = srcIndex;
            pioAtom.cNextSrcIndex = ni;
            pioList.add (pioAtom);
        }

        if (pioAtom != null) {
            forwardTraceInfo (pioAtom, pio, ETM_COPYMASK_ALL);
            cPIOEntryNumber++;
            pio.cEntryNumber = cPIOEntryNumber;
        }

        if (pio.cCurrentSpeculationDepth >= canCnt) {
            pio.cCurrentSpeculationDepth -= canCnt;
            pio.cCancelDepth += canCnt;
        } else {
            pio.cResult = -29;
        }
        pio.cMispredict = 1;
        pio.cNextSrcIndex = ni;
        cPIOEntryNumber++;

        pioList.add (pio);
        return pioList;
    }

    /**
     * Mispredict: emits the same optional atom entries as cancelFormat2Packet from the low two
     * bits, then an entry flagged as a mispredict that inherits the last atom's state. Entry
     * numbering follows the same pattern as cancel format 2.
     */
    public ArrayList<ETMPacketInfoObject> mispredictPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();

        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_MISPREDICT);
        ETMPacketInfoObject pioAtom = null;
        ETMPacketInfoObject pioAtom2 = null;
        forwardTraceInfo (prevPio, pio, ETM_COPYMASK_ALL);
        pio.cResult = -32;
        pio.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_MISPREDICT;
        pio.cSrcIndex = srcIndex;
        pio.cCancelDepth = 0;

        int ni = srcIndex + 1;

        pio.cResult = 0;

        final int usage = (int)srcBuf [srcIndex]&0x03;
        switch (usage) {
            case 1:                    // first atom was E
                pioAtom = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_ATOM_FORMAT_1|ETM_HEADER_ATOM_FORMAT_1_MASK);
                forwardTraceInfo (prevPio, pioAtom, ETM_COPYMASK_ALL);
                pioAtom.cResult = 0;
                pioAtom.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_BRANCH;
                pioAtom.cBranchTaken = true;
                pioAtom.cCurrentSpeculationDepth++;
                if (pioAtom.cCurrentSpeculationDepth > pioAtom.cMaxSpeculationDepth) {
                    pioAtom.cCurrentSpeculationDepth--;
                }
                pioAtom.cSrcIndex = srcIndex;
                pioAtom.cNextSrcIndex = ni;
                pioList.add (pioAtom);
                break;
            case 2:                    // first two atom was EE
                pioAtom = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_ATOM_FORMAT_1|ETM_HEADER_ATOM_FORMAT_1_MASK);
                forwardTraceInfo (prevPio, pioAtom, ETM_COPYMASK_ALL);
                pioAtom.cResult = 0;
                pioAtom.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_BRANCH;
                pioAtom.cBranchTaken = true;
                pioAtom.cCurrentSpeculationDepth++;
                if (pioAtom.cCurrentSpeculationDepth > pioAtom.cMaxSpeculationDepth) {
                    pioAtom.cCurrentSpeculationDepth--;
                }
                pioAtom.cSrcIndex = srcIndex;
                pioAtom.cNextSrcIndex = ni;
                cPIOEntryNumber++;
                pioList.add (pioAtom);
                pioAtom2 = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_ATOM_FORMAT_1|ETM_HEADER_ATOM_FORMAT_1_MASK);
                forwardTraceInfo (pioAtom, pioAtom2, ETM_COPYMASK_ALL);
                pioAtom2.cResult = 0;
                pioAtom2.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_BRANCH;
                pioAtom2.cBranchTaken = true;
                pioAtom2.cCurrentSpeculationDepth++;
                if (pioAtom2.cCurrentSpeculationDepth > pioAtom2.cMaxSpeculationDepth) {
                    pioAtom2.cCurrentSpeculationDepth--;
                }
                pioAtom2.cSrcIndex = srcIndex;
                pioAtom2.cNextSrcIndex = ni;
                pioList.add (pioAtom2);
                break;
            case 3:                    // first atom was N
                pioAtom = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_ATOM_FORMAT_1);
                forwardTraceInfo (prevPio, pioAtom, ETM_COPYMASK_ALL);
                pioAtom.cResult = 0;
                pioAtom.cType = ETMPacketInfoObject.ETMPIO_TYPE_IS_BRANCH;
                pioAtom.cBranchTaken = false;
                pioAtom.cCurrentSpeculationDepth++;
                if (pioAtom.cCurrentSpeculationDepth > pioAtom.cMaxSpeculationDepth) {
                    pioAtom.cCurrentSpeculationDepth--;
                }
                pioAtom.cSrcIndex = srcIndex;
                pioAtom.cNextSrcIndex = ni;
                pioList.add (pioAtom);
                break;
        }

        if (pioAtom2 != null) {
            forwardTraceInfo (pioAtom2, pio, ETM_COPYMASK_ALL);
            cPIOEntryNumber++;
            pio.cEntryNumber = cPIOEntryNumber;
        } else if (pioAtom != null) {
            forwardTraceInfo (pioAtom, pio, ETM_COPYMASK_ALL);
            cPIOEntryNumber++;
            pio.cEntryNumber = cPIOEntryNumber;
        }

        // Unlike the cancel handlers, cCancelDepth stays 0 and no depth check is made, so this
        // entry always keeps result 0.
        pio.cMispredict = 1;
        pio.cNextSrcIndex = ni;
        cPIOEntryNumber++;

        pioList.add (pio);
        return pioList;
    }

    /**
     * Fallback for header bytes with no decoder: header ID -1, result -3 and a one-byte step, so
     * the stream can be walked byte by byte past unknown values. No state is copied and the
     * counter is unchanged.
     */
    public ArrayList<ETMPacketInfoObject> unknownPacket (byte [] srcBuf, int srcLen, int srcIndex, ETMPacketInfoObject prevPio) {
        ETMPacketInfoObject pio = new ETMPacketInfoObject (cPIOEntryNumber, ETM_HEADER_EXTENSION-1);
        pio.cResult = -3;
        pio.cNextSrcIndex = srcIndex + 1;

        ArrayList<ETMPacketInfoObject>  pioList = new ArrayList<>();
        pioList.add (pio);
        return pioList;
    }


    /* private helper functions */

    private boolean withinBuffer (int bufferLength, int bufferIndex, int packetLength) {
        // True when packetLength bytes starting at bufferIndex all lie inside the buffer; e.g.
        // length 10, index 5: 5 bytes is true (10 <= 10), 6 bytes is false.
        boolean res = false;
        if (bufferIndex + packetLength <= bufferLength) res = true;
        return res;
    }

    /**
     * True when index names an existing byte (index < bufferLength), the same as the
     * three-argument form with packetLength 1.
     */
    private boolean withinBuffer (int bufferLength, int index) {
        boolean res = false;
        if (index < bufferLength) res = true;
        return res;
    }

    /**
     * E.g. byte 0x81 gives 129 after the 0xFF mask, not -127, and 1 after mask 0x7F.
     */
    private int returnInt (byte src, int mask) {
        int i = (int)src;
        i = i&0x000000FF;       // we want no sign extension here
        return i&mask;
    }

    /**
     * Copies the chosen groups of running state from src to dst; when src is null, as at the start
     * of a chain, each chosen group is reset instead. The trace-info group carries cLastTraceInfo
     * and both speculation depths, which the atom, commit and cancel handlers rely on to keep
     * depth continuous from entry to entry.
     */
    private void forwardTraceInfo (ETMPacketInfoObject src, ETMPacketInfoObject dst, int selectionMask) {
        if ((selectionMask&ETM_COPYMASK_TRACEINFO) != 0) {
            if (src != null) {
                dst.cLastTraceInfo = src.cLastTraceInfo;
                dst.cCurrentSpeculationDepth = src.cCurrentSpeculationDepth;
                dst.cMaxSpeculationDepth = src.cMaxSpeculationDepth;
            } else {
                dst.cLastTraceInfo = 0;
                dst.cCurrentSpeculationDepth = 0;
                dst.cMaxSpeculationDepth = 0;
            }
        }
        if ((selectionMask&ETM_COPYMASK_CONTEXTINFO) != 0) {
            if (src != null) {
                dst.cLastContextExceptionLevel = src.cLastContextExceptionLevel;
                dst.cLastContextArch = src.cLastContextArch;
                dst.cLastContextSecurity = src.cLastContextSecurity;
                dst.cLastContextVirtualID = src.cLastContextVirtualID;
                dst.cLastContextID = src.cLastContextID;
            } else {
                dst.cLastContextExceptionLevel = 0;
                dst.cLastContextArch = 0;
                dst.cLastContextSecurity = 0;
                dst.cLastContextVirtualID = 0;
                dst.cLastContextID = 0;
            }
        }
        // With a src, the address and IS values are copied element by element into dst's existing
        // arrays; with no src, new zeroed three-slot arrays replace them.
        if ((selectionMask&ETM_COPYMASK_ADDRESS) != 0) {
            if (src != null) {
                dst.cLastAddress [0] = src.cLastAddress [0];
                dst.cLastAddress [1] = src.cLastAddress [1];
                dst.cLastAddress [2] = src.cLastAddress [2];
                dst.cLastIS [0] = src.cLastIS [0];
                dst.cLastIS [1] = src.cLastIS [1];
                dst.cLastIS [2] = src.cLastIS [2];
            } else {
                dst.cLastAddress = new long [3];
                Arrays.fill (dst.cLastAddress, 0);
                dst.cLastIS = new int [3];
                Arrays.fill (dst.cLastIS, 0);
            }
        }
        // Without a src, timestamp, cycle count and exception address default to all ones and
        // cXType to -1, rather than 0.
        if ((selectionMask&ETM_COPYMASK_TIMESTAMP) != 0) {
            if (src != null) {
                dst.cLastTimeStamp = src.cLastTimeStamp;
            } else {
                dst.cLastTimeStamp = 0xFFFFFFFFFFFFFFFFL;
            }
        }
        if ((selectionMask&ETM_COPYMASK_CYCLECOUNT) != 0) {
            if (src != null) {
                dst.cLastCycleCount = src.cLastCycleCount;
            } else {
                dst.cLastCycleCount = 0xFFFFFFFFFFFFFFFFL;
            }
        }
        if ((selectionMask&ETM_COPYMASK_EXCEPTION) != 0) {
            if (src != null) {
                dst.cXAddress = src.cXAddress;
                dst.cXE1E0 = src.cXE1E0;
                dst.cXType = src.cXType;
            } else {
                dst.cXAddress = 0xFFFFFFFFFFFFFFFFL;
                dst.cXE1E0 = 0;
                dst.cXType = -1;
            }
        }
    }

    /**
     * Pushes a new address onto the three-slot history, newest in slot 0: {A, B, C} with D becomes
     * {D, A, B}; cLastIS shifts in step so each IS value stays with its address. The slots are
     * shifted from the oldest end first so no value is overwritten before it moves.
     */
    private void updateAddressRegs (ETMPacketInfoObject pio, long address, int isVal) {
        pio.cLastAddress [2] = pio.cLastAddress [1];
        pio.cLastAddress [1] = pio.cLastAddress [0];
        pio.cLastAddress [0] = address;

        pio.cLastIS [2] = pio.cLastIS [1];
        pio.cLastIS [1] = pio.cLastIS [0];
        pio.cLastIS [0] = isVal;
    }

}
