/*
 * Holds integer constants for the simulated MIPS32 core: EX_* bit flags naming exception kinds,
 * floating-point exception bits with their shifts, and masks and shifts for fields of the Status,
 * Cause, IntCtl, SRSCtl, Config3 and INTCON registers. The class has no state or methods; the EX_*
 * flags can be ORed into one set, and a register field is read as (reg & MASK) >> SHIFT.
 */
package com.microchip.mplab.mdbcore.simulator.pic32;

public class ProcessorException {

    /* Defines and processor exceptions for MIPS32 */
    
    public static final int EX_NONE   =    0x0000;        // No exception
    public static final int EX_IRQ    =    0x0001;        // Interrupt
    public static final int EX_SPARE  =    0x0002;        // Unused
    public static final int EX_TRAP   =    0x0004;        // Trap
    public static final int EX_SYS    =    0x0008;        // Syscall exception
    public static final int EX_ADDRL  =    0x0010;        // Address error on load
    public static final int EX_ADDRS  =    0x0020;        // Address error on store
    public static final int EX_BUS    =    0x0040;        // Bus instruction error
    public static final int EX_IOV    =    0x0080;        // Integer overflow
    public static final int EX_RESET  =    0x0100;        // Reset exception
    public static final int EX_FPE    =    0x0200;        // Floating point exception
    /**
     * Bits 2 through 15 set: every CPU exception flag except EX_IRQ and EX_SPARE.
     */
    public static final int EX_ALL_CPU  =  0xFFFC;
    
    /**
     * Shift amounts that place the six EX_FP_* bits into a cause field at bit 12 and a flags field
     * at bit 2; for example EX_FP_Z (0x8) becomes 0x8000 as a cause and 0x20 as a flag.
     */
    public static final int EX_FP_SHIFT_CAUSE 	= 12;
    public static final int EX_FP_SHIFT_FLAGS 	= 2;
   
    public static final int EX_FP_E = (1<<5);
    public static final int EX_FP_V = (1<<4);    // Invalid Operation
    public static final int EX_FP_Z = (1<<3);    // Divide by Zero cause
    /**
     * EX_FP_O has its own bit, distinct from EX_FP_Z.
     */
    public static final int EX_FP_O = (1<<2);
    public static final int EX_FP_U = (1<<1);
    public static final int EX_FP_i = (1<<0);


    public static final long STATUS_BEV = 0x00400000l;
    public static final long STATUS_NMI = 0x00080000l;
    public static final long STATUS_ERL = 0x00000004l; 
    public static final long STATUS_EXL = 0x00000002l;
    public static final long STATUS_IE  = 0x00000001l;
    public static final int  STATUS_IPL_SHIFT = 10;
    /**
     * 0x3F << 10 = 0xFC00, a six-bit priority field in bits 10 to 15; CAUSE_RIPL below has the
     * same layout.
     */
    public static final long STATUS_IPL = (0x3F << STATUS_IPL_SHIFT);

    public static final long INTCTL_VS_SHIFT	= 5;    
    /**
     * 0x1F << 5 = 0x3E0, bits 5 to 9.
     */
    public static final long INTCTL_VS = (0x1F << INTCTL_VS_SHIFT);

    public static final long CAUSE_IV        = 0x00800000l;

    public static final int CAUSE_RIPL_SHIFT	= 10;
    public static final long CAUSE_RIPL = (0x3F << CAUSE_RIPL_SHIFT);

    /**
     * Bit 31 written as a sign-extended long, the form SignExtended.word gives a 32-bit value with
     * bit 31 set, so a mask test on such a value still sees it.
     */
    public static final long CAUSE_BD = 0xffff_ffff_8000_0000l;

    /**
     * The exception code sits in bits 2 to 6 and is read as (cause & CAUSE_EXC_CODE) >>
     * CAUSE_EXC_SHIFT; code 12 (integer overflow) is stored as 0x30.
     */
    public static final int CAUSE_EXC_CODE          =	0x007C;
    public static final int CAUSE_EXC_SHIFT         =	2;
    public static final int CAUSE_EXC_ADRL          =	4;    // Address error, load/fetch
    public static final int CAUSE_EXC_ADRS          =	5;    // Address error, store
    public static final int CAUSE_EXC_BUS           =	7;    // Bus instruction error
    public static final int CAUSE_EXC_SYS           =	8;    // Syscall instruction exception
    public static final int CAUSE_EXC_IOV           =	12;    // Integer overflow
    public static final int CAUSE_EXC_TRAP          =	13;   // Trap exception
    public static final int CAUSE_EXC_FPE           =	15;   // Floating point exception



    public static final int SRSCTL_HSS_SHIFT	=	26;
    /**
     * Each SRSCTL field is four bits wide; HSS is 0xF << 26 = 0x3C00_0000, and CSS needs no shift
     * since it occupies bits 0 to 3.
     */
    public static final int SRSCTL_HSS			=	(0xF << SRSCTL_HSS_SHIFT);
    public static final int SRSCTL_EICSS_SHIFT	=	18;    
    public static final int SRSCTL_EICSS		=	(0xF << SRSCTL_EICSS_SHIFT);
    public static final int SRSCTL_ESS_SHIFT	=	12;
    public static final int SRSCTL_ESS			=	(0xF << SRSCTL_ESS_SHIFT);
    public static final int SRSCTL_PSS_SHIFT	=	6;
    public static final int SRSCTL_PSS			=	(0xF << SRSCTL_PSS_SHIFT);
    public static final int SRSCTL_CSS			=	0xF;

    public static final int CONFIG3_VEIC        =	0x40; // external vectoring by the Vector Interrupt Controller
    public static final int CONFIG3_VINT        =	0x20; // internally vectored interrupt

    public static final int CAUSE_0_VECT_OFFSET =	0x0180;
    public static final int CAUSE_1_VECT_OFFSET =	0x0200;
    

    public static final long EXCEPTION_ABSOLUTE =    0xBFC00380l;



    public static final int INTCON_TPC_SHIFT  =   8;
    /**
     * 7 << 8 = 0x700, a three-bit field in bits 8 to 10; the SS field below is likewise three
     * bits, 0x7 << 16.
     */
    public static final int INTCON_TPC        =   ( 7 << INTCON_TPC_SHIFT);
    public static final int INTCON_MVEC_MASK  =   0x1000;
    public static final int INTCON_SS_MASK    =   0x00070000;
    public static final int INTCON_SS_SHIFT   =   16;

    
}
