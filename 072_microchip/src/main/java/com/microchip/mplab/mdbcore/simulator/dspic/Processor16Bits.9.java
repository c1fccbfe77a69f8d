package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.disasm.InvalidInstructionException;
import com.microchip.mplab.mdbcore.simulator.ProcessorDefault;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;
import java.util.Map;

public class Processor16Bits extends ProcessorDefault {

	interface GET_RAM_WORD_OPERATION
	{
		long fn(long dsrcAddr);
	}
	;

	interface GET_RAM_BYTE_OPERATION
	{
		long fn(long dsrcAddr);
	}
	;

	interface SET_RAM_WORD_OPERATION
	{
		void fn(long ddstAddr, long value);
	}
	;

	interface SET_RAM_BYTE_OPERATION
	{
		void fn(long ddstAddr, long value);
	}
	;

	interface EXEC_OPERATION
	{
	    void fn();
	};

	interface GETNEXTINSTRUCTION
	{
	    void fn();
	};

      Instruction30xxxx	m_pCurrentOpcode;

    /** Current instruction set, based on device parameters. */

    protected InstructionSet16Bits  instructionSet16Bits = null;
    protected DisAsm disAsm = null;
    private DisAsm.Instruction disAsmInstructionINVALID = null;

    /**
	* Simulation processor clock cycle counter.
	*/
    protected long curCycle = 0;
    TRACE_BODY_ENTRY	m_pTraceEntry = new TRACE_BODY_ENTRY();
    short				m_I4KTraceStatus;
    short				m_I4KNextTraceStatus;
    long				m_NextTraceDstAddr;
    long				m_NextTraceDstData;
    protected Latches latches= new Latches();
    private DisAsm.Instruction disAsmInstruction = null;


    @Override
	protected void createInstructionSet() {

	}


    /// <summary>
	/// Decodes the instruction words at the current PC. Returns the invalid
	/// instruction when the words cannot be decoded.
    /// </summary>
    /// <returns>disAsmInstruction</returns>

	public DisAsm.Instruction lookupInstruction(long word1, long word2)
	{
       try {
          // Decodes with the current PC rather than a parameter, so PC-relative operands resolve
          // against wherever the processor now stands.
          disAsmInstruction = disAsm.Disassemble(word1,word2,getPC(),DisAsm.OPTIONS.DECODE_ONLY,null);
          // A null result and a thrown InvalidInstructionException both become the invalid
          // instruction, so callers never receive null from this method.
          if (disAsmInstruction == null) {
                disAsmInstruction = disAsmInstructionINVALID;
          }
       } catch (InvalidInstructionException ex) {
            disAsmInstruction = disAsmInstructionINVALID;
      }

       return disAsmInstruction;
	}


    private void instructionDiagnostic(DisAsm.Instruction disAsmInstruction) {

        StringBuilder operands = new StringBuilder(100);

        Map<String, Integer> opmap = disAsmInstruction.operands;
        // Operands are printed in the map's iteration order, which this method does not control.
        for (Map.Entry<String, Integer> opentry : opmap.entrySet()) {

                operands.append(" ").append(opentry.getKey()).append("=");

                operands.append(opentry.getValue());
       }

        System.out.println("OPCODE: "+disAsmInstruction.opcode+"  CYCLE: "+String.valueOf(curCycle)+operands.toString());

     }


    /**
	* Looks up the implementation of the decoded opcode, falling back to the
	* invalid instruction, and executes it.
	*/
	private void executeInstruction(DisAsm.Instruction disAsmInstruction) {
		m_pCurrentOpcode = instructionSet16Bits.getInstruction(disAsmInstruction.opcode);
        // An opcode with no implementation in the instruction set runs the invalid instruction's
        // implementation instead of failing on null.
        if (m_pCurrentOpcode==null) m_pCurrentOpcode = instructionSet16Bits.getInstruction(disAsmInstructionINVALID.opcode);

		// Encoding words and PC location are set before execute so the instruction sees the words
		// and address of this fetch, not the previous one.
		m_pCurrentOpcode.setEncoding(m_ulCurrentEncoding[0], m_ulCurrentEncoding[1]);
		m_pCurrentOpcode.setPCLoc(m_ulCurrentOpcodePC);
		// Clears any trap error left over from an earlier execution of this shared instruction
		// object.
		m_pCurrentOpcode.ResetTrapError();
		m_pCurrentOpcode.execute(disAsmInstruction);
	}


    long	m_ulCurrentOpcodePC;
    long			m_ulCurrentEncoding[] = new long [2];
    long	m_NOPcount;


	void ClearTraceEntry()
	{
		m_pTraceEntry.CycleCount   = 0;
		m_pTraceEntry.dmDstAddr    = 0;
		m_pTraceEntry.dmDstData    = 0;
		m_pTraceEntry.dmSrcAddr    = 0;
		m_pTraceEntry.dmSrcData    = 0;
		m_pTraceEntry.dmSrcYAddr   = 0;
		m_pTraceEntry.dmSrcYData   = 0;
		m_pTraceEntry.pmAddress    = 0;
		m_pTraceEntry.pmData       = 0;
		// Besides the entry fields, this also zeroes the pending trace status, next destination
		// address and data, and the NOP counter.
		m_I4KNextTraceStatus       = 0;
		m_I4KTraceStatus           = 0;
		m_NextTraceDstData         = 0;
		m_NextTraceDstAddr         = 0;
		m_NOPcount                 = 0;

	}

	void FillTraceTimeEntry()
	{
		// Clearing first means the new entry holds only the cycle count, with every address and
		// data field at zero.
		ClearTraceEntry();

		m_pTraceEntry.CycleCount = this.getSimulationCycle();
	}




public Latches getLatches() {
    return latches;
}


}
