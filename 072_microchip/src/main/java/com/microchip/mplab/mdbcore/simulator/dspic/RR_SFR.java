/*
 * Holds static register offsets, fuse shadow addresses and bit masks for the 16-bit core, plus
 * small predicates that each test one mask against a raw register value. The caller reads CORCON
 * or INTCON1 first and passes the value in; nothing here touches an SFR. Core register offsets
 * rise by 2 per register, from W0 at 0x0000 to DISICNT at 0x0052, and a few offsets are shared
 * under two names.
 */
package com.microchip.mplab.mdbcore.simulator.dspic;

// declaration of file registers positions
// W0-w15
public class RR_SFR
{
    /**
     * True when IF_MATH_BIT (0x0001) is clear, so CORCON 0x00F0 tests as fractional and 0x00F1
     * does not.
     */
    public static boolean FRACTIONAL(long corcon)
    {
        return ((corcon & IF_MATH_BIT) == 0);

    }
    /**
     * True when ACCSAT_BIT (0x0010) is set; all other CORCON bits are ignored.
     */
    public static boolean SUPER_SATURATION(long corcon)
    {
        return(corcon & ACCSAT_BIT)!=0;

    }
    /**
     * This test is inverted like FRACTIONAL: a clear RND_BIT (0x0002) means convergent, so CORCON
     * 0x0002 returns false.
     */
    public static boolean CONVERGENT(long corcon)
    {
        return ((corcon & RND_BIT) == 0);

    }
    /**
     * True when SATDW_BIT (0x0020) is set.
     */
    public static boolean SATURATEDW(long corcon)
    {
        return(corcon & SATDW_BIT)!=0;

    }
    /**
     * SATA_BIT is 0x0080 and SATB_BIT is 0x0040, so CORCON 0x00C0 makes both this and SATURATEB
     * true.
     */
    public static boolean SATURATEA(long corcon)
    {
        return(corcon & SATA_BIT)!=0;

    }
    public static boolean SATURATEB(long corcon)
    {
        return(corcon & SATB_BIT)!=0;

    }
    /**
     * The next three tests take INTCON1, not CORCON, and check OVATE_BIT 0x0400, OVBTE_BIT 0x0200
     * and COVTE_BIT 0x0100.
     */
    public static boolean OVERFLOWTEA(long intcon1)
    {
        return(intcon1 & OVATE_BIT)!=0;
    }
    public static boolean OVERFLOWTEB(long intcon1)
    {
        return(intcon1 & OVBTE_BIT)!=0;
    }
    public static boolean CATAS_OVERFLOWTE(long intcon1)
    {
        return(intcon1 & COVTE_BIT)!=0;
    }

 
    /**
     * W registers sit two apart, with Wn at 2*n; for example, W10 is at 2*10 = 20 = 0x0014.
     */
    public static final long W0_REG		= (0x0000L);
    public static final long W1_REG		= (0x0002L);
    public static final long W2_REG		= (0x0004L);
    public static final long W3_REG		= (0x0006L);
    public static final long W4_REG		= (0x0008L);
    public static final long W5_REG		= (0x000AL);
    public static final long W6_REG		= (0x000CL);
    public static final long W7_REG		= (0x000EL);
    public static final long W8_REG		= (0x0010L);
    public static final long W9_REG		= (0x0012L);
    public static final long W10_REG		= (0x0014L);
    public static final long W11_REG		= (0x0016L);
    public static final long W12_REG		= (0x0018L);
    public static final long W13_REG		= (0x001AL);
    public static final long W14_REG		= (0x001CL);
    public static final long W15_REG		= (0x001EL);
    /**
     * SPLIM follows W15 directly, at 0x0020.
     */
    public static final long SPLIM_REG		= (0x0020L);
    

    // accumulators
    public static final long ACCA_REG		= (0x0022L);
    /**
     * Each accumulator takes three words: low, high and upper. The low part shares the base
     * offset, so ACCAL_REG and ACCA_REG are both 0x0022.
     */
    public static final long ACCAL_REG		= ACCA_REG;
    public static final long ACCAH_REG		= (0x0024L);
    public static final long ACCAU_REG		= (0x0026L);

    /**
     * ACCB starts right after ACCA's three words, at 0x0022 + 3*2 = 0x0028.
     */
    public static final long ACCB_REG		= (0x0028L);
    public static final long ACCBL_REG		= ACCB_REG;
    public static final long ACCBH_REG		= (0x002AL);
    public static final long ACCBU_REG		= (0x002CL);

    /**
     * PC takes two words: PCL aliases the base 0x002E, and PCH is at 0x0030.
     */
    public static final long PC_REG		= (0x002EL);
    public static final long PCL_REG		= PC_REG;
    public static final long PCH_REG		= ( 0x0030L);

    /**
     * TBLPAG_REG shares its offset with DSRPAG_REG, and PSVPAG_REG shares its offset with
     * DSWPAG_REG; both aliases are defined below.
     */
    public static final long TBLPAG_REG		= (0x0032L);
    public static final long PSVPAG_REG		= (0x0034L);

    /**
     * DoLoop and RepeatLoop find DCOUNT and RCOUNT by name through SFRSet, not through these
     * offsets.
     */
    public static final long RCOUNT_REG		= (0x0036L);
    public static final long DCOUNT_REG		= (0x0038L);

    /**
     * The start and end addresses each span a low word and a high word. DoLoop joins them as (high
     * << 16) | low, so DOSTARTH 0x0001 with DOSTARTL 0x0200 gives 0x10200.
     */
    public static final long DOSTART_REG	= (0x003AL);
    public static final long DOSTARTL_REG	= DOSTART_REG;
    public static final long DOSTARTH_REG	= (0x003CL);

    public static final long DOEND_REG		= (0x003EL);
    public static final long DOENDL_REG		= DOEND_REG;
    public static final long DOENDH_REG		= (0x0040L);

    /**
     * SR, CORCON and MODCON match the offsets noted beside them in CoreRegisterSet.
     */
    public static final long SR_REG		= (0x0042L);
    public static final long CORCON_REG		= (0x0044L);
    public static final long MODCON_REG		= (0x0046L);

    /**
     * Start and end pairs for X come first, then for Y, each offset 2 above the one before.
     */
    public static final long XMODSRT_REG	= (0x0048L);
    public static final long XMODEND_REG	= (0x004AL);
    public static final long YMODSRT_REG	= (0x004CL);
    public static final long YMODEND_REG	= (0x004EL);

    /**
     * DISICNT closes the run that begins at W0. Its read and write masks (0x3FFF) keep the low 14
     * bits.
     */
    public static final long XBREV_REG		= (0x0050L);
    public static final long DISICNT_REG	= (0x0052L);
    
    /**
     * RCON sits well outside that run, at 0x0740, and its bits use the RCON masks below.
     */
    public static final long RCON_REG = 0x0740L;

    /**
     * These aliases let one offset answer to two names; for example, DSRPAG_REG is 0x0032, like
     * TBLPAG_REG. TBLPAG_REG_EDS takes the next offset after DISICNT, 0x0054.
     */
    public static final long DSRPAG_REG = TBLPAG_REG;
    public static final long DSWPAG_REG = PSVPAG_REG;
    public static final long TBLPAG_REG_EDS = (0x0054L);

    /**
     * Fuse shadows start at 0xF80000 and step by 2, so FWDT_FUSE_24_33 works out to 0xF80008 + 2 =
     * 0xF8000A. FWDTEN and FMCLREN are not addresses; both are the bit mask 0x8000.
     */
    public static final long	// fuse space shadow in IO space
            FPORBOR_FUSE	= (0xF80004L),
            FWDT_FUSE		= (0xF80002L),
            FOSC_FUSE		= (0xF80000L),
            FOSC_24_33_FUSE=(0xF80006L),
            FOSCIO_24_33_FUSE=(0xF80008L),
            FWDTEN         = 0x8000,
            FMCLREN        = 0x8000,
            FWDT_FUSE_24_33 = (0xF80008L + 2);

    // specific bit
    public static final long
        // DISICNT register mask
            DISICNT_WRMASK = 0x3FFF,
            DISICNT_RDMASK = 0x3FFF,

        // bit mask for RCON register
            PORMASK	= 0x0001,
            BORMASK	= 0x0002,
            LVDL_RESET_MASK = 0x0500,
            IDLEMASK	= 0x0004,
            DPSLPMASK	= 0x0400,
            RETENMASK	= 0x1000,
            SLEEPMASK	= 0x0008,
            WDTMASK	= 0x0010,
            SWDTEN	= 0x0020,
            SWRMASK	= 0x0040,
            EXTRMASK	= 0x0080,
            IOPUWRMASK	= 0x4000,
            TRAPRMASK	= 0x8000,

        // Bit definition for CORCON register
            EDT_BIT        = 0x0800,	// early DO loop termination
            DL2_BIT        = 0x0400,
            DL1_BIT        = 0x0200,
            DL0_BIT        = 0x0100,
            DL_BITS        = 0x0700,
            DL_BITN        = 0x0008,
            SATA_BIT       = 0x0080,
            SATB_BIT       = 0x0040,
            SATDW_BIT      = 0x0020,
            ACCSAT_BIT     = 0x0010,
            IPL3_BIT       = 0x0008,
            PSV_BIT        = 0x0004,
            SFA_BIT        = 0x0004,
            RND_BIT        = 0x0002,
            IF_MATH_BIT = 0x0001,

        // Bit definition for SR register
            SR_ACCAOV_MASK = 0x8000,
            SR_ACCBOV_MASK = 0x4000,

        // NSTDIS
            NSDIS_BIT = 0x8000,

        // XMODEN and BREN bit
            XBREV_MOD_MASK = 0x7FFF,
            BREN_MASK = 0x8000,
            XWM_MASK  = 0x000F,
            YWM_MASK  = 0x00F0,
            BWM_MASK  = 0x0F00,
            XMODEN_MASK= 0x8000,
            YMODEN_MASK= 0x4000,

        // Bit definition for INTCON1 register
            OVATE_BIT	= 0x0400,
            OVBTE_BIT	= 0x0200,
            COVTE_BIT	= 0x0100,

        // Bit definition for NVMCON register
            NVM_WRERR	    = 0x2000,
            NVM_WRENABLE	= 0x4000,
            NVM_WRITE	    = 0x8000,
            NVM_TWRI	    = 0x0100,
            NVM_KEYMASK	    = 0x00FF,
            NVM_SEGMENT	    = 0x0030,
            NVM_SIZE	    = 0x0003,
            NVM_PROGMASK	= 0x404F,
            NVM_EEPROM	    = 0x4004,
            NVM_CODE_ROW	= 0x4001,
            NVM_ROW	        = 0x0001,
            NVM_BULK        = 0x0002,
            NVM_ERASE       = 0x0040,
            NVM_CONFIG	    = 0x4008,

        // New bit definition for NVMCON register
            NVM_TSMC_PROGMASK	        = 0x404F,
            NVM_TSMC_BULK_ERASE			= 0x404F,
            NVM_TSMC_FGS_ERASE			= 0x404D,
            NVM_TSMC_FSS_ERASE			= 0x404C,
            NVM_TSMC_WORD_PROG			= 0x4003,
            NVM_TSMC_ERASE              = 0x4042, // 0100 0000 0100 0010
            NVM_TSMC_PROG               = 0x4001, // 0100 0000 0000 0001
            NVM_TSMC_CFG_E              = 0x4040,
            NVM_TSMC_CFG_P              = 0x4000,

        // NVM fields
            NVM_WR                      = (1<<15),
            NVM_WREN                    = (1<<14),
            NVM_SEL                     = (0xF<<2),
            NVM_SEL_TBL_ERASE           = (6<<2),
            NVM_SEL_CFG_ERASE           = (5<<2),
            NVM_SEL_EEDATA_ERASE        = (4<<2),
            NVM_SEL_GEN_ERASE           = (3<<2),
            NVM_SEL_SEC_ERASE           = (2<<2),
            NVM_SEL_TBL_PROG            = (1<<2),
            NVM_OPSZ                    = (3<<0),
            NVM_OPSZ_1_ROW              = (0<<0),
            NVM_OPSZ_2_ROW              = (1<<0),
            NVM_OPSZ_4_ROW              = (2<<0),

            NVM_24KA_PGMONLY			= 0x1000,

        // Bit definition for INTCON1 register
            NSTDIS_MASK  = 0x8000,
            ACCAOV_MASK  = 0x4000,
            ACCBOV_MASK  = 0x2000,
            ACOV_MASK    = 0x1000,
            BCOV_MASK    = 0x0800,
            OVATE_MASK   = 0x0400,
            OVBTE_MASK   = 0x0200,
            COVTE_MASK   = 0x0100,
            SFTAC_MASK   = 0x0080,
            DIV0_MASK    = 0x0040,
            DMAERR_MASK   = 0x0020,
            MATHERR_MASK = 0x0010,
            ADDRERR_MASK = 0x0008,
            STKERR_MASK  = 0x0004,
            OSCFAIL_MASK = 0x0002,
            TRAP_MASK    = 0x003E,
            HARD_TRAP_MASK = (OSCFAIL_MASK|ADDRERR_MASK & TRAP_MASK),
            SOFT_TRAP_MASK = (DMAERR_MASK|MATHERR_MASK|STKERR_MASK & TRAP_MASK),

            ALTIVT_MASK    = 0x8000,

        // Bit definition for INTCON2 register
            GIE_MASK     = 0x8000,
            DISI_MASK	 = 0x4000,
            SWTRAP_MASK  = 0x2000,
            DOOVR_MASK	 = 0x0010,
            IF12_MASK	 = 0x1000,

        ACCESSED_SFR_MIN=30,
        ACCESSED_SFR_MAX_NORMAL = (0x0800-1),
        ACCESSED_SFR_MAX_LIGHTNING = (0x1000-1),
        INIT_VAL0 = 0x00,
        INIT_VAL1 = 0x01,
        INIT_VAL_FFFF = 0xFFFF,
        ZERO=0,

        LOWERBYTE_MASK                    = 0xFF00,
        HIGHERBYTE_MASK                   = 0x00FF,

        IVT_BASE = 0x0004,// vector offset from 0
	PIC30AIVT_BASE  = 0x0084,
        PIC33AIVT_BASE  = 0x0104,

	PIC30IVT_LENGTH = 62,// for IVT table size
	PIC33IVT_LENGTH = 126,

	PICOSC_FAIL_VECTOR=2,
	PICIRQ0_VECTOR	  =16,
	PIC30IVT_MAX	  =0x100,
	PIC33IVT_MAX	  =0x200;
	/**
	 * In the masks above, & binds before |. So HARD_TRAP_MASK is 0x0002 | (0x0008 & 0x003E) =
	 * 0x000A, and SOFT_TRAP_MASK is 0x0020 | 0x0010 | (0x0004 & 0x003E) = 0x0034. TRAP_MASK 0x003E
	 * is exactly OSCFAIL, STKERR, ADDRERR, MATHERR and DMAERR combined: 2 + 4 + 8 + 16 + 32 = 62.
	 */
	;
}
