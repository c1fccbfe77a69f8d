package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

//------------------------------------------------------------------------------
/**
 * A class that handles the Vector Table interrupt for Lightning devices
 * Adds support for the INTCON3 and INTCON4 SFRs
 */
public class CLightningVecTableInterrupt extends CInterrupt
//------------------------------------------------------------------------------
{
	/**
	 * Size handed to the base interrupt class as the number of IRQ vectors it tracks.
	 */
	public static final int MAXIRQVECTORSLIGHTNING = 245; // the maximum number of IRQs supported

	private SFR m_pINTCON3;
	private SFR m_pINTCON4;

public CLightningVecTableInterrupt(SimulatorDataStore DS, long VTOffset, long AIVTBase)
//------------------------------------------------------------------------------
{
	super(DS, VTOffset, AIVTBase, MAXIRQVECTORSLIGHTNING);

	// The cast assumes the data store's processor is a ProcessorLightning; any other type throws
	// ClassCastException here.
	ProcessorLightning pr = (ProcessorLightning) DS.getProcessor();

	// A device whose SFR set lacks INTCON3 or INTCON4 leaves these null, and the getters and
	// setters below then throw.
	m_pINTCON3 = pr.getSFRSet().getSFR("INTCON3");
	m_pINTCON4 = pr.getSFRSet().getSFR("INTCON4");
}

public long GetINTCON3()
{
	return m_pINTCON3.read();
}

public long GetINTCON4()
{
	return m_pINTCON4.read();
}

public long GetIVTBase()
{
	// Fixed default vector table base, used whenever the interrupted PC is not in a boot or
	// secondary segment.
	return 4L;
}

/**
 * privilegedWrite is used so the value is stored through the privileged path rather than the
 * ordinary register write.
 */
public void SetINTCON3(long intcon1)
{
	m_pINTCON3.privilegedWrite(intcon1);
}

public void SetINTCON4(long intcon2)
{
	m_pINTCON4.privilegedWrite(intcon2);
}

public void PollExceptions()
{
	// A trap is pending if any of INTCON1 bits 1..5 is set, INTCON3 bit 4 is set, or INTCON2 bit
	// 13 is set together with the same bit in INTCON4.
	if(((GetINTCON1() & 0x3e) != 0L) || ((GetINTCON3() & 0x10L) != 0L) || (((GetINTCON2() & 0x2000L) & GetINTCON4()) != 0L)) {
		SetException((short)1); // synchronous i.e. traps / exceptions
	}
}

public void PollExceptionsAndIRQs()
{
	// Same trap test as PollExceptions; IRQs are polled only when no trap is pending, so a trap
	// always wins over a peripheral interrupt.
	if(((GetINTCON1() & 0x3e) != 0L) || ((GetINTCON3() & 0x10L) != 0L) || (((GetINTCON2() & 0x2000L) & GetINTCON4()) != 0L)) {
		SetException((short)1); // traps / exceptions
	}
	else {
		PollIRQs();
	}
}

// ------------------------------------------------------------------------
// Interrupt Vectors
// ------------------------------------------------------------------------
protected void GenerateInterrupt(int ipl, long vtOffset)
//------------------------------------------------------------------------------
{
	// INTREG gets the level in bits 8 and up and the vector number in the low byte; e.g. ipl 5
	// with vtOffset 0x28 gives 0x0514.
	SetINTREG((ipl << 8) | (((vtOffset >> 1) & 0xffL)));
	long ulOpcode;

	Processor16Bits pr = getProcessor();

	pr.InterruptOccured();

	// STATUS and CORCON are read before anything changes so their old bits can be packed into the
	// stacked PC.
	long status = GetSTATUS(); // save off the status register for later manipulation...
	long corcon = GetCORCON(); // save off the CORCON register for later manipulation...

	long pc, vtBase = GetIVTBase();

	pc = pr.getPC();
	// Keeps bits 1..22 so bits 23..31 are free for the CORCON and STATUS bits packed in below.
	pc &= 0x007FFFFEL; // clear bit 0 and the upper bits before the status bits are stored

	// The segment of the interrupted code decides which vector table is used; bit 3 is tested for
	// boot and bit 1 for secondary.
	byte section = pr.GetFlashCodeGuard().GetSection(pc); // NE, BOOT, SEC
	if((section & 8) != 0) {
		vtBase = pr.GetFlashCodeGuard().GetBootVector();
		// In boot and secondary segments the incoming vtOffset is replaced, so every interrupt
		// there goes through the same entry.
		vtOffset = 0x20L;	// 0x20 is the offset for boot segment
	}
	else if((section & 2) != 0) {
		vtBase = pr.GetFlashCodeGuard().GetSecVector();
		vtOffset = 0x20L;	// 0x20 is the offset for secondary segment
	}
	else {
		vtBase = GetIVTBase(); // default vector table
	}

	// Low STATUS byte goes into bits 24..31, e.g. STATUS 0xE3 with PC 0x1234 gives 0xE3001234.
	pc |= ((status & 0xffL) << 24); // store upper 8 status bits
	if((corcon & 0x0008L) != 0) pc |= 0x00800000L; // store CORCON bit 3
	// Pushed before the vector fetch, so the return frame exists even if the vector then causes a
	// reset.
	pr.PushStack(pc); // push the PC regardless
	pc = pr.GetProm(vtOffset + vtBase) & 0xffffffL;	// get the new PC

	// A vector into a high-security segment other than the one that was interrupted resets the
	// device instead of entering it.
	if(pr.GetFlashCodeGuard().GetHIGHSecurity(pc) && (pr.GetFlashCodeGuard().GetSection(pc) & section) == 0) { // illegal interrupt vector
		pr.IllegalCodeGuardPFCReset(); // illegal opcode reset
	}
	else {
		ulOpcode = pr.GetProm(pc);
		DisAsm.Instruction pOp = pr.lookupInstruction(ulOpcode, 0L);

		pr.RestartWithTrap(pc, ulOpcode, pOp); // restart the opcode at the new IRQ vector address

		// Entry latency modelled as 10 processor delay steps after the restart.
		int remainingCycles = 10;	// delay cycles for the interrupt entry
		for (int i = 0; i < remainingCycles; i++) {
			pr.Delay();
		}
	}

	// IPL and RA are cleared before the new level is written so no stale bits of the old level
	// remain.
	status &= ~(CAluStatus.IPLMask | CAluStatus.RAmask);
	// Only the low three level bits fit in STATUS bits 5..7; a level above 7 is carried by CORCON
	// bit 3 below.
	status |= (ipl & 0x7) << 5;
	if(ipl > 7) {
		corcon |= 0x8L; // set the IPL3 bit in the CORCON
	}
	else {
		corcon &= ~0x8L; // clear the IPL3 bit in the CORCON
	}

	// CORCON and STATUS are written only after the vector is taken, so the stacked values are the
	// pre-interrupt ones.
	pr.SetCORCON(corcon);
	pr.SetSTATUS(status);
}

}
