/*
 * Formats and logs simulator diagnostics. Each Set…Note, Set…Warning, Set…Error and Set…Fail
 * method fills the printf-style template of a MESSAGE_CODES constant with one long value. It then
 * writes the result to MPLABLogger at fine, warning or severe level, and CORE warnings, errors and
 * failures also go to standard output. Alongside this, the class stores halt and ignore settings
 * for core, peripheral and SCL messages, each with its own setter and getter, plus counters and a
 * note limit that Reset and the SCL note setters adjust. The nested CMessage type links messages
 * into a singly linked chain referenced by m_sMessageList and m_sLast.
 */
package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.logger.MPLABLogger;

//------------------------------------------------------------------------------
// ------------------------------------------------------------------------
public class CMsgHandler
//------------------------------------------------------------------------------
{

    /**
     * Each constant carries a java.util.Formatter template that a Set method fills with a single
     * long. The name prefix (SIM or CORE, then FAIL, ERR, WARN or NOTE) matches the kind of Set
     * method, though the types let any constant go to any of them.
     */
    public static enum MESSAGE_CODES {

        SIM_FAIL_NONE("Internal error detected"),
        /**
         * A bare %s template renders the long through its decimal text, so SIM_FAIL_USER with 42
         * yields the message 42.
         */
        SIM_FAIL_USER("%s"),
        /**
         * An empty template formats to an empty string whatever value is passed, so the logged
         * line is blank.
         */
        SIM_FAIL_SNO(""),
        SIM_FAIL_INST_ENCODING(""),
        SIM_FAIL_BAD_OPCODE(""),
        SIM_FAIL_BAD_OPERAND(""),
        SIM_FAIL_ODD_ADDRESS(""),
        SIM_FAIL_ADDRESS_RANGE(""),
        SIM_FAIL_ASSIGNMENT(""),
        SIM_FAIL_BAD_CALL(""),

        SIM_ERR_SOME(""),
        SIM_ERR_NONE("Internal error detected"),

        SIM_ERR_USER("%s"),
        SIM_ERR_FILE_MEMORY("Not enough memory to load file '%s'"),
        SIM_ERR_FILE_OPEN("Cannot open file '%s'"),
        SIM_ERR_RESPONSE_OPEN("Cannot open response file '%s'"),
        SIM_ERR_COFF_READ("Cannot read COFF file '%s'"),
        SIM_ERR_COFF_MAGIC("File '%s' is not a COFF file"),
        SIM_ERR_IHEX_FORMAT("File '%s' is not a valid Intel HEX file"),
        SIM_ERR_INTRA_PROC_LOOP("Process '%s': instruction execution count exceeded"),
        SIM_ERR_INTER_PROC_LOOP("Process '%s': invocation count exceeded"),
        SIM_ERR_TIMEOUT_NEG("Process '%s': wait timeout clause evaluates to a negative value"),
        SIM_ERR_DIV_BY_ZERO("Process '%s': division by zero attempted"),
        SIM_ERR_SCL_READLINE("Cannot read a line from the file"),

        SIM_WARN_NONE("Internal error detected"),
        SIM_WARN_USER("%s"),
        SIM_WARN_XBAR_NOMAP("Crossbar I/O %s does not map to any RPx pin"),

        SIM_NOTE_NONE("Internal error detected"),
        SIM_NOTE_USER("%s"),

        CORE_NOTE_NONE("CORE-N0000: This is a generic Note message"),
        CORE_NOTE_USER("CORE-N0001: This is a generic note message"),
        CORE_NOTE_COMPLEX_BP("CORE-N0002: Complex breakpoint hit. %s"),

        CORE_WARN_NONE("CORE-W0000: Internal warning detected"),
        CORE_WARN_IOPUW_RESET("CORE-W0001: Illegal opcode or uninitialized WREG has caused a reset"),
        CORE_WARN_WDT_RESET("CORE-W0002: Watchdog Timer has caused a Reset"),
        CORE_WARN_WDT_BREAK("CORE-W0003: Watchdog Timer event occurred. Break in execution requested"),
        CORE_WARN_WDT_WAKE("CORE-W0004: Watchdog Timer has generated a wakeup signal"),
        CORE_WARN_BITREV_MODULO_EN("CORE-W0005: Bit-reversed and Modulo addressing are both enabled"),
        CORE_WARN_INVALID_PROG_MODE("CORE-W0006: An Invalid Programming mode was selected. No Programming operation occurred"),
        /**
         * %06x prints the value as lowercase hexadecimal padded with zeros to six digits, so
         * 0x1A2B gives 001a2b. A value wider than 24 bits prints all its digits, with no
         * truncation.
         */
        CORE_WARN_IPMA_RESET("CORE-W0007: Reset caused by fetch from illegal/unimplemented program space at 0x%06x"),
        CORE_WARN_SW_RESET("CORE-W0008: Software Reset Instruction called at PC=0x%06x"),
        CORE_WARN_SFR_RESPONSE("CORE-W0009: SFR %s does not support response file attachment"),
        CORE_WARN_SFR_STIMULUS("CORE-W0010: SFR %s does not support stimulus file attachment"),
        CORE_WARN_TRACEBUFFER_FULL("CORE-W0011: Program halted. Trace Buffer Full"),
        CORE_WARN_SFR_MESSAGE("CORE-W0012: SFR %s does not support message-based stimulus file"),
        CORE_WARN_STIMULUS_MESSAGE("CORE-W0013: SFR %s does not support on-demand/PC stimulus. Please use message-based stimulus"),
        CORE_WARN_FGS_FSS_NOT_SUPPORTED("CORE-W0014: Erase of FGS and FSS config register and segments are not supported within the simulator"),
        /**
         * Plain %x gives unpadded lowercase hex, so 0x0842 prints as 842.
         */
        CORE_WARN_DMA_READ_NOT_SUPPORTED("CORE-W0015: Peripheral SFR address 0x%x does not support DMA Read operation"),
        CORE_WARN_DMA_WRITE_NOT_SUPPORTED("CORE-W0016: Peripheral SFR address 0x%x does not support DMA Write operation"),
        CORE_WARN_DMA_WRITE_MODE_NOT_DEFINED("CORE-W0017: DMA Write mode undetected, no write operation performed"),
        CORE_WARN_CODE_GUARD_PFC_RESET("CORE-W0018: Illegal Code Guard Access caused Illegal opcode Reset"),
        CORE_WARN_SECURE_MEMORYACCESS("CORE-W0019: Secure memory access, occurred from instruction at 0x%06x"),
        CORE_WARN_SECURE_PROG_ERASE_ACCESS("CORE-W0020: Program/Erase attempted on secure memory location 0x%06x"),
        /**
         * This text has one placeholder, matching the single value the Set methods pass.
         */
        CORE_WARN_SECURE_RAM_ACCESS("CORE-W0021: Secure RAM access violation at 0x%06x"),
        /**
         * Templates without a placeholder ignore the value passed with them, because String.format
         * discards surplus arguments.
         */
        CORE_WARN_PC_WRAP_OVER("CORE-W0022: Halted due to PC incrementing over the Maximum PC address and wrapping back to Zero"),
        CORE_WARN_INVALID_PROG_ADDRESS("CORE-W0023: An Invalid Programming address 0x%06x was defined. No Programming operation occurred"),

        CORE_ERR_NONE("CORE-E0000: Internal error detected"),
        CORE_ERR_STACK("CORE-E0001: Trap due to stack error, occurred from instruction at 0x%06x"),
        CORE_ERR_ODD_RAMWORDACCESS("CORE-E0002: Trap due to misaligned data word access, occurred from instruction at 0x%06x"),
        CORE_ERR_UNIMPLEMENTED_RAMACCESS("CORE-E0003: Trap due to unimplemented RAM memory access, occurred from instruction at 0x%06x"),
        CORE_ERR_UNIMPLEMENTED_PROMACCESS("CORE-E0004: Trap due to unimplemented FLASH memory access, occurred from instruction at 0x%06x"),
        CORE_ERR_ACCESS_NOTIN_X_SPACE("CORE-E0005: Trap due to memory access outside X data space, occurred from instruction at 0x%06x"),
        CORE_ERR_ACCESS_NOTIN_Y_SPACE("CORE-E0006: Trap due to memory access outside Y data space, occurred from instruction at 0x%06x"),
        CORE_ERR_XMODEND_LESS_XMODSRT("CORE-E0007: XMODEND is less than XMODSRT"),
        CORE_ERR_YMODEND_LESS_YMODSRT("CORE-E0008: YMODEND is less than YMODSRT"),
        CORE_ERR_BITREV_MOD_IS_ZERO("CORE-E0009: In bit-reversed mode and the modifier is 0"),
        CORE_ERR_HARD_TRAP("CORE-E0010: Reset due to Hard Trap from Low Priority Trap while processing Higher Priority Trap at 0x%06x"),
        CORE_ERR_UNIMPLEMENTED_MEMORYACCESS("CORE-E0011: Trap due to unimplemented RAM or PSV memory access, occurred from instruction at 0x%06x"),
        CORE_ERR_UNIMPLEMENTED_EDSACCESS("CORE-E0012: Trap due to Page 0 EDS memory access, occurred from instruction at 0x%06x"),

        CORE_FATAL_NONE("");


        private String msg;

        /**
         * The template is fixed per constant at class initialisation, and getMsg hands it back
         * unchanged for formatting.
         */
        MESSAGE_CODES(String msg) {
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }
    }

	/**
	 * Node of a singly linked message chain; the text is fixed at construction and the link stays
	 * null until SetNext attaches a successor.
	 */
	static class CMessage
	//--------------------------------------------------------------------------
	{
		private CMessage m_pNextMsg;
		private String m_Msg;

	public CMessage( String pszMsg )
	//----------------------------------------------------------------------------
	{

			this.m_Msg = pszMsg;
			this.m_pNextMsg = null;
	}
	/**
	 * Replaces any existing successor, so the node it pointed to is no longer reachable through
	 * this one.
	 */
	public void SetNext(CMessage msg)
	//----------------------------------------------------------------------------
	{
		m_pNextMsg = msg;
	}
	/**
	 * Returns null at the end of the chain.
	 */
	public CMessage GetNext()
	//----------------------------------------------------------------------------
	{
		return m_pNextMsg;
	}
	public String Text()
	//----------------------------------------------------------------------------
	{
		return m_Msg;
	}
	}


	/**
	 * Head and tail references of the CMessage chain; both start as null, which stands for an
	 * empty chain.
	 */
	private CMessage m_sMessageList;
	CMessage m_sLast;

	Processor16Bits m_pProcessor;
	/**
	 * Halt and ignore flags per message source (core, peripheral, SCL) and severity. Each is
	 * stored by its setter and returned by its getter, and the six SCL note setters also rewrite
	 * MAXSimNotes.
	 */
	boolean m_HaltOnPerErrors;
	boolean m_HaltOnPerWarnings;
	boolean m_HaltOnCoreErrors;
	boolean m_HaltOnCoreWarnings;
	boolean m_HaltOnSCLErrors;
	boolean m_HaltOnSCLWarnings;
	boolean m_IgnoreCoreErrors;
	boolean m_IgnoreCoreWarnings;
	boolean m_IgnorePerErrors;
	boolean m_IgnorePerWarnings;
	boolean m_IgnoreSCLErrors;
	boolean m_IgnoreSCLWarnings;
	boolean m_HaltOnSCLNotes;
	boolean m_Halt200OnSCLNotes;
	boolean m_Halt1000OnSCLNotes;
	boolean m_IgnoreSCLNotes;
	boolean m_Report200OnSCLNotes;
	boolean m_Report1000OnSCLNotes;
	String m_UartWindowBuffer;
	int m_CharCount;
	int m_BuffSize;
	int MaxMessgs;
	int MAXRequestedMessgs;
	int m_nSimNotes;
	/**
	 * Holds 0, 1, 200 or 1000 depending on which SCL note setter ran last. Reset clears
	 * m_nSimNotes but leaves this limit.
	 */
	int MAXSimNotes;

/**
 * After construction every field keeps its Java default: flags false, counts zero, and the chain
 * and processor references null.
 */
public CMsgHandler( Processor16Bits pProcessor )
//-------------------------------------------------------------------------
{}

/**
 * Clears only the three counters; the halt and ignore flags, MAXRequestedMessgs and MAXSimNotes
 * survive a reset.
 */
void Reset()
//-------------------------------------------------------------------------
{
		MaxMessgs =0;
		m_CharCount=0;
		m_nSimNotes = 0;
}

/**
 * Kept apart from MaxMessgs, so a later Reset zeroes the running count but keeps this requested
 * value.
 */
void SetMaxMessages(int m)
//-------------------------------------------------------------------------
{
		MAXRequestedMessgs = m;
}

void SetHaltOnCoreErrors(boolean h)
//-------------------------------------------------------------------------
{
		m_HaltOnCoreErrors = h;
}

void SetHaltOnCoreWarnings(boolean h)
//-------------------------------------------------------------------------
{
		m_HaltOnCoreWarnings = h;
}

void SetHaltOnPerErrors(boolean h)
//-------------------------------------------------------------------------
{
		m_HaltOnPerErrors = h;
}

void SetHaltOnPerWarnings(boolean h)
//-------------------------------------------------------------------------
{
		m_HaltOnPerWarnings = h;
}

void SetHaltOnSCLErrors(boolean h)
//-------------------------------------------------------------------------
{
		m_HaltOnSCLErrors = h;
}

void SetHaltOnSCLWarnings(boolean h)
//-------------------------------------------------------------------------
{
		m_HaltOnSCLWarnings = h;
}

/**
 * Sets MAXSimNotes to 1 whether h is true or false, so the last SCL note setter called decides the
 * limit. For example, SetHalt200OnSCLNotes(true) followed by SetIgnoreSCLNotes(false) leaves the
 * limit at 0 while the halt-200 flag stays true.
 */
void SetHaltOnSCLNotes(boolean h)
//-------------------------------------------------------------------------
{
		m_HaltOnSCLNotes = h;
		MAXSimNotes = 1;
}

/**
 * Limit becomes 200 regardless of h, under the same last-call rule.
 */
void SetHalt200OnSCLNotes(boolean h)
//-------------------------------------------------------------------------
{
		m_Halt200OnSCLNotes = h;
		MAXSimNotes = 200;
}

/**
 * Limit becomes 1000 regardless of h.
 */
void SetHalt1000OnSCLNotes(boolean h)
//-------------------------------------------------------------------------
{
		m_Halt1000OnSCLNotes = h;
		MAXSimNotes = 1000;
}

/**
 * Limit becomes 0 even when h is false, overriding any earlier halt or report setting.
 */
void SetIgnoreSCLNotes(boolean h)
//-------------------------------------------------------------------------
{
		m_IgnoreSCLNotes = h;
		MAXSimNotes = 0;
}

/**
 * Shares the value 200 with SetHalt200OnSCLNotes, so the limit alone cannot tell halting from
 * reporting; only the two flags do.
 */
void SetReport200OnSCLNotes(boolean h)
//-------------------------------------------------------------------------
{
		m_Report200OnSCLNotes = h;
		MAXSimNotes = 200;
}

/**
 * Shares the value 1000 with SetHalt1000OnSCLNotes, with the same ambiguity in the limit.
 */
void SetReport1000OnSCLNotes(boolean h)
//-------------------------------------------------------------------------
{
		m_Report1000OnSCLNotes = h;
		MAXSimNotes = 1000;
}

boolean GetHaltOnCoreErrors()
//-------------------------------------------------------------------------
{
		return m_HaltOnCoreErrors;
}

boolean GetHaltOnCoreWarnings()
//-------------------------------------------------------------------------
{
		return m_HaltOnCoreWarnings;
}

boolean GetHaltOnPerErrors()
//-------------------------------------------------------------------------
{
		return m_HaltOnPerErrors;
}

boolean GetHaltOnPerWarnings()
//-------------------------------------------------------------------------
{
		return m_HaltOnPerWarnings;
}

boolean GetHaltOnSCLErrors()
//-------------------------------------------------------------------------
{
		return m_HaltOnSCLErrors;
}

boolean GetHaltOnSCLWarnings()
//-------------------------------------------------------------------------
{
		return m_HaltOnSCLWarnings;
}

void SetIgnoreCoreErrors(boolean h)
//-------------------------------------------------------------------------
{
		m_IgnoreCoreErrors = h;
}

void SetIgnoreCoreWarnings(boolean h)
//-------------------------------------------------------------------------
{
		m_IgnoreCoreWarnings = h;
}

void SetIgnorePerErrors(boolean h)
//-------------------------------------------------------------------------
{
		m_IgnorePerErrors = h;
}

void SetIgnorePerWarnings(boolean h)
//-------------------------------------------------------------------------
{
		m_IgnorePerWarnings = h;
}

void SetIgnoreSCLErrors(boolean h)
//-------------------------------------------------------------------------
{
		m_IgnoreSCLErrors = h;
}

void SetIgnoreSCLWarnings(boolean h)
//-------------------------------------------------------------------------
{
		m_IgnoreSCLWarnings = h;
}

boolean GetIgnoreCoreErrors()
//-------------------------------------------------------------------------
{
		return m_IgnoreCoreErrors;
}

boolean GetIgnoreCoreWarnings()
//-------------------------------------------------------------------------
{
		return m_IgnoreCoreWarnings;
}

boolean GetIgnorePerErrors()
//-------------------------------------------------------------------------
{
		return m_IgnorePerErrors;
}

boolean GetIgnorePerWarnings()
//-------------------------------------------------------------------------
{
		return m_IgnorePerWarnings;
}

boolean GetIgnoreSCLErrors()
//-------------------------------------------------------------------------
{
		return m_IgnoreSCLErrors;
}

boolean GetIgnoreSCLWarnings()
//-------------------------------------------------------------------------
{
		return m_IgnoreSCLWarnings;
}

boolean GetHaltSCLNotes()
//-------------------------------------------------------------------------
{
		return m_HaltOnSCLNotes;
}

boolean GetHalt200SCLNotes()
//-------------------------------------------------------------------------
{
		return m_Halt200OnSCLNotes;
}

boolean GetHalt1000SCLNotes()
//-------------------------------------------------------------------------
{
		return m_Halt1000OnSCLNotes;
}

boolean GetIgnoreSCLNotes()
//-------------------------------------------------------------------------
{
		return m_IgnoreSCLNotes;
}

boolean GetReport200SCLNotes()
//-------------------------------------------------------------------------
{
		return m_Report200OnSCLNotes;
}

boolean GetReport1000SCLNotes()
//-------------------------------------------------------------------------
{
		return m_Report1000OnSCLNotes;
}

/**
 * CORE notes go only to the logger at fine level, so they appear only when that logger admits fine
 * messages, and nothing is printed to standard output.
 */
void SetCORENote(MESSAGE_CODES msgN, long msg)
//-------------------------------------------------------------------------
{
   String m = String.format(msgN.getMsg(), msg);
   MPLABLogger.mplog.fine(m);
}

/**
 * CORE warnings, errors and failures are both logged and echoed to standard output, unlike CORE
 * notes and all SIM messages.
 */
public void SetCOREWarning(MESSAGE_CODES msgN, long msg)
//-------------------------------------------------------------------------
{
   String m = String.format(msgN.getMsg(), msg);
   MPLABLogger.mplog.warning(m);
   System.out.println(m);
}

/**
 * Errors and failures share the severe level, so in the log only the template text tells them
 * apart.
 */
public void SetCOREError(MESSAGE_CODES msgN, long msg)
//-------------------------------------------------------------------------
{
    String m = String.format(msgN.getMsg(), msg);
    MPLABLogger.mplog.severe(m);
    System.out.println(m);
}

public void SetCOREFail(MESSAGE_CODES msgN, long msg)
//-------------------------------------------------------------------------
{
    String m = String.format(msgN.getMsg(), msg);
    MPLABLogger.mplog.severe(m);
    System.out.println(m);
}

/**
 * SIM messages format their argument the same way as the CORE ones but go to the logger only,
 * never to standard output.
 */
public void  SetSIMNote(MESSAGE_CODES msgN, long msg)
{
   String m = String.format(msgN.getMsg(), msg);
   MPLABLogger.mplog.fine(m);
}

public void SetSIMWarning(MESSAGE_CODES msgN, long msg)
{
    String m = String.format(msgN.getMsg(), msg);
    MPLABLogger.mplog.warning(m);

}

public void SetSIMError(MESSAGE_CODES msgN, long msg)
{
    String m = String.format(msgN.getMsg(), msg);
    MPLABLogger.mplog.severe(m);
}

/**
 * Produces the same output as SetSIMError: severe level, logger only.
 */
public void SetSIMFail(MESSAGE_CODES msgN, long msg)
{
    String m = String.format(msgN.getMsg(), msg);
    MPLABLogger.mplog.severe(m);

}

}
