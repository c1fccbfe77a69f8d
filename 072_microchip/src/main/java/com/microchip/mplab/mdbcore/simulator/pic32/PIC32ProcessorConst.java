/*
 * Shared numeric constants for the simulated core: register-bank sizes, the reset PC, trace-buffer
 * sizes and addresses, address masks and general-register indices.
 */
package com.microchip.mplab.mdbcore.simulator.pic32;

public class PIC32ProcessorConst {
        /**
         * 32 registers per bank, which matches indices 0 to 31 used below.
         */
        public static final int CORE_BANK_SIZE = 32;
        public static final int MAX_SHADOW_SETS = 8;

        public static final long  POR_RESET_PC_VALUE = 0xBFC00000L;
        public static final long  TRACEBUFFER_TRIGGER_MARGIN = 10;
        public static final long  MAX_TRACE_SUBRECORDS = 32;
        public static final long  MAXTRACESTR =       256;
        public static final long  TRACEBUFFER_SIZE = 65536;

        public static final long  TRACE_CORE_INDEX_ADDRESS = 0xffff0000L;
        /**
         * Evaluates to 0xfffe0000, which is 65536 bytes below the core index address.
         */
        public static final long  TRACE_LITERAL_ADDRESS = 0xffff0000L - 65536;
        /**
         * -1 cannot be a valid 32-bit unsigned address held in a long, so it marks no address.
         */
        public static final long  TRACE_INVALID_ADDRESS = -1;



        /**
         * Keeps only the top 4 bits. For example, 0xBFC00000 & 0xf0000000 = 0xB0000000.
         */
        public static final long  PC_256MB_REGION_MASK =    0xf0000000L;
        /**
         * Clears the low 2 bits to align to a 4-byte word, so 0xBFC00003 becomes 0xBFC00000; the
         * 1-bit mask aligns to 2 bytes instead.
         */
        public static final long  MASK_CLEAR_LOW_2_BITS =   0xfffffffcL;
        public static final long  MASK_CLEAR_LOW_1_BIT =    0xfffffffeL;
        public static final long  MASK_LOW_2_BITS =         0x00000003;
        public static final long  MASK_LOW_1_BIT =          0x00000001;

        /**
         * Register numbers follow the MIPS ABI naming: zero is 0, ra is 31 and sp is 29.
         */
        public static final int   RA_IDX = 31;
        public static final int   FP_IDX = 30;
        public static final int   SP_IDX = 29;
        public static final int   GP_IDX = 28;
        public static final int   T8_IDX = 24;
        public static final int   S7_IDX = 23;
        public static final int   S6_IDX = 22;
        public static final int   S5_IDX = 21;
        public static final int   S4_IDX = 20;
        public static final int   S3_IDX = 19;
        public static final int   S2_IDX = 18;
        public static final int   S1_IDX = 17;
        public static final int   S0_IDX = 16;
        public static final int   A3_IDX = 7;
        public static final int   A2_IDX = 6;
        public static final int   A1_IDX = 5;
        public static final int   A0_IDX = 4;
        public static final int   v1_IDX = 3;
        public static final int   v0_IDX = 2;
        public static final int   at_IDX = 1;
        public static final int   zero_IDX = 0;

        // byte and half-word
        public static final long  BYTE_MASK = 0xff;
        public static final long  HALFWORD_MASK = 0xffff;

        // micromips mode bit
        public static final long  MIPS16_MODE_BIT = 0x00001;
}
