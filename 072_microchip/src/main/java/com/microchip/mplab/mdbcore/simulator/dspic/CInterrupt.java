package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.dspic.accessors.IECxObserver;
import com.microchip.mplab.mdbcore.simulator.dspic.accessors.IFSxObserver;
import com.microchip.mplab.mdbcore.simulator.dspic.accessors.IPCxObserver;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;

public class CInterrupt {
	
	
  public static final int PIC30MAXIRQS = 45;
  public static final int MAXIRQVECTORS = 118;

  private static final int SOFT_TRAP_DELAY = 1;
	
	
  //////////////////////////////////////////////////////////////////////////////
  //
  // Exceptions and interrupts priorities. Higher numbers indicate greater priority.
  //
  //////////////////////////////////////////////////////////////////////////////
  protected static final short EX_NONE = 0;
  protected static final short EX_TRAP = 1; ///< A hard trap has occurred.
  protected static final short EX_SFT_TRAP = 2; ///< A soft trap has occurred.
  protected static final short EX_IRQ = 4; ///< An IRQ has occurred.

  protected static final int IRQIPLDISI = 6; ///< IPL to use for DISI interrupts
  protected static final int IRQIPLMAX = 7; ///< Maximum interrupt priority level
  protected static final int IPL_OSCFAIL = 0xE; ///< Trap Level for Oscillator Fail trap
  protected static final int IPL_ADDRERR = 0xD; ///< Trap Level for Address Error trap
  protected static final int IPL_STACKERR = 0xC; ///< Trap Level for Stack Error trap
  protected static final int IPL_MATHERR = 0xB; ///< Trap Level for Math Error trap
  protected static final int IPL_DMAERR = 0xA; ///< Trap Level for DMAC Error trap

  protected static final long OPMASK_PHANTOM = 0xFF << 24;

  ///< Number of interrupt priority levels defined in the architecture
  protected static final int IRQIPLLEVELS = (IRQIPLMAX+1);
 
  ///////////////////////////
  // typedefs
  ///////////////////////////
  private enum DisiCnt_OPERATION {
  	Decrement,
  	Delay
  }
  
  // ///////////////////////////////////////////////////////////////////////////////////////////
  // CPeripheralDisiCnt
  //
  // Simulate the DISI count register.
  //
  // //////////////////////////
  private class CPeripheralDisiCnt extends PeripheralDefault {
  	DisiCnt_OPERATION CurrentState;
  	long m_nDISICNT = 0;

  	public CPeripheralDisiCnt() {
  		super("DISI Count");
  		CurrentState = DisiCnt_OPERATION.Decrement;
  	}

		private void ResetState(long disicnt) {
			// The new count is written to DISICNT on the next update
			m_nDISICNT = disicnt;
  		CurrentState = DisiCnt_OPERATION.Delay;
		}

		public void update() {
  		if (CurrentState == DisiCnt_OPERATION.Delay) Delay();
  		else if (CurrentState == DisiCnt_OPERATION.Decrement) Decrement();
  	}

		private void Delay() {
			// The count loaded by DISI is written one update late, and the countdown starts only
			// after that. A count of 0 ends DISI immediately.
			SetDISICNT(m_nDISICNT);
			if (m_nDISICNT == 0)
				DisiDisable();
			else
				CurrentState = DisiCnt_OPERATION.Decrement;
		}

  	private void Decrement() {
  		long disicnt = GetDISICNT();
  		if (disicnt != 0) {
  			disicnt--;
  			SetDISICNT(disicnt);
  		}
  		// DISI also ends when the register is found at 0, for example if software clears DISICNT
  		// during the countdown.
  		if (disicnt == 0) DisiDisable();
  	}

  	// Accessor, to insure that we never set the upper two bits in the DISICNT
  	private long GetDISICNT() {
  		// DISICNT is 14 bits, so values above 0x3FFF wrap. For example, 0x4005 becomes 5.
  		return m_pDISICNT.read() & 0x3fff;
  	}
  	// Accessor, to insure that we never set the upper two bits in the DISICNT
  	private void SetDISICNT(long disicnt) {
  		m_pDISICNT.write(disicnt & 0x3fff);
  	}
  }
  
  // ///////////////////////////////////////////////////////////////////////////////////////////
  // CPeripheralSoftTrapHandler
  //
  // Simulate the delay in the soft-trap processing of the processor.
  //
  // /////////////////////////
  private class CPeripheralSoftTrapHandler extends PeripheralDefault {
  	static final String NAME = "Soft Trap Handler"; //$NON-NLS-1$
  	int m_count;

  	public CPeripheralSoftTrapHandler() {
  		super(NAME);
  		m_count = SOFT_TRAP_DELAY;
  	}

  	public void Add() {
  		if (isActive() == false) addToActiveList();
  	}

  	private void Reset() {
			removeFromActiveList();
  		m_count = SOFT_TRAP_DELAY;
  	}

  	public void update() {
  		if (isActive() == true) HandleInt();
  	}

  	private void HandleInt() {
  		m_count--;
  		// With SOFT_TRAP_DELAY 1, the soft trap runs on the first update after Add(). Reset comes
  		// first so the handler can be added again.
  		if (m_count == 0) {
  			Reset();
  			HandleSftTrap();
  		}
  	}

		private void removeFromActiveList() {
  		peripheralIsActive = false;
			m_pProcessor.getPeripheralSet().removeFromActivePeripheralList( this );
		}

  	private void addToActiveList() {
  		peripheralIsActive = true;
  		m_pProcessor.getPeripheralSet().addToActivePeripheralList( this );
  	}

  	private boolean isActive() {
  		return peripheralIsActive;
  	}

  	private boolean peripheralIsActive = false; // Flag to know if peripheral is active or not
  }
  
  private static class IRQSRC {
  	public SFR  pIFS;			///< IFS Register for IRQ source
    public int  usIFS;		///< Flag for IFS Register for IRQ source
    public SFR  pIEC;			///< IEC Register for IRQ source
    public int  usIEC;		///< Flag for IEC Register for IRQ source
    public SFR  pIPC;			///< IPC Register for IRQ source
    public int  usIPC;		///< Bit shift of the priority field in the IPC Register
    public int  nIPLNatural;		///< Natural IPL for this IRQ
    public int  nIPLPriority;		///< Priority IPL (higher = greater priority)
    public long ulVTOffset;		///< Vector location offset for this interrupt
  }
  
  private enum TrapsAndIRQsHandlingType {
    HandleTrapsAndIRQs,
    HandleTrapsAndIRQsDISI
  }
  
	  private TrapsAndIRQsHandlingType m_pExecutive;
	  
	  private long m_ulINTCON1Loc;
	  private SFR m_pINTCON1;
	  private SFR m_pINTCON2;
	  private SFR m_pINTREG;

	  protected SFR m_pIFS[];
	  protected SFR m_pIEC[];
	  private SFR m_pIPC[];

	  private SFR m_pDISICNT;

	  private SFR m_pSTATUS;
	  private SFR m_pCORCON;

	  private CPeripheralDisiCnt m_pPeripheralDisiCnt;
	  private CPeripheralSoftTrapHandler m_pSoftTrapHandler;

	  
	  private Processor16Bits m_pProcessor;
	  private SimulatorDataStore dataStore;
	  protected SFRSet sfrSet;

	  private short m_usExceptions;

		private boolean wasMultiCycle;

	  private int m_nIRQSrc;							///< Count of enabled IRQ sources with a nonzero priority
	  private int m_IRQSrcMax;						///< Count of number of IRQ X defined for this device
	  private IRQSRC m_pIRQNatural[];			///< IRQ X setup
	  private IRQSRC m_pIRQPriority[];		///< IRQ X setup sorted by priority

	  private long m_AIVTBase;					///< Alternate Interrupt Vector Table base address
	  
	  protected int numIPC;
	  protected int numIFS;
	  
	public CInterrupt(SimulatorDataStore DS, long VTOffset, long AIVTBase, int numVectors) {
		dataStore = DS;
		
		m_pProcessor = (Processor16Bits)(DS.getProcessor());
		sfrSet = m_pProcessor.getSFRSet();
		
		// initialize executive mode
		m_pExecutive = TrapsAndIRQsHandlingType.HandleTrapsAndIRQs;

		// get a pointer to SFR INTCON1
		m_pINTCON1 = sfrSet.getSFR("INTCON1");
		m_ulINTCON1Loc = m_pINTCON1.getAddress();

		// get a pointer to SFR INTCON2
		m_pINTCON2 = sfrSet.getSFR("INTCON2");

		// Some devices name this register INTTREG and others INTREG. If neither exists, SetINTREG
		// writes nothing.
		m_pINTREG = sfrSet.getSFR("INTTREG");
		if (m_pINTREG == null) {
			m_pINTREG = sfrSet.getSFR("INTREG");
		}

		// One IFS/IEC register covers 16 vectors and one IPC register covers 4 (a 4-bit field
		// each). For example, 118 vectors give 8 IFS/IEC and 30 IPC registers. Entries may be null
		// when the device lacks that register.
		numIFS = (numVectors + 15) / 16;
		m_pIFS = new SFR[numIFS];
		m_pIEC = new SFR[numIFS];
		for (int i = 0; i < numIFS; i++) {
			// get a pointer to SFR IFS<i>
			m_pIFS[i] = sfrSet.getSFR("IFS"+String.valueOf(i));
			if (m_pIFS[i] != null) {
				m_pIFS[i].addObserver(new IFSxObserver(dataStore, i));
			}
			// get a pointer to SFR IEC<i>
			m_pIEC[i] = sfrSet.getSFR("IEC"+String.valueOf(i));
			if (m_pIEC[i] != null) {
				m_pIEC[i].addObserver(new IECxObserver(dataStore, i));
			}
		}

		numIPC = (numVectors + 3) / 4;		
		m_pIPC = new SFR[numIPC];
		for (int i = 0; i < numIPC; i++) {
			// get a pointer to SFR IPC<i>
			m_pIPC[i] = sfrSet.getSFR("IPC"+String.valueOf(i));
			if (m_pIPC[i] != null) {
				m_pIPC[i].addObserver(new IPCxObserver(dataStore, i));
			}
		}

		// get a pointer to SFR DISICNT
		m_pDISICNT = sfrSet.getSFR("DISICNT");

		// get a pointer to SFR STATUS
		m_pSTATUS = sfrSet.getSFR("SR");

		// get a pointer to SFR CORCON
		m_pCORCON = sfrSet.getSFR("CORCON");           	


		// store IRQ configuration data

		// store vector location offset for this IRQ
	long ulVTOffset = VTOffset;
		

		// set the alternate IVT base address
		m_AIVTBase = AIVTBase;

		// setup interrupts in m_pIRQNatural order
		m_IRQSrcMax = numVectors;
		m_pIRQNatural = new IRQSRC[m_IRQSrcMax];
		m_pIRQPriority = new IRQSRC[m_IRQSrcMax];
		for (int i = 0; i < m_IRQSrcMax; i++) {
			m_pIRQNatural[i] = new IRQSRC();

			m_pIRQNatural[i].pIFS = m_pIFS[i / 16];
			m_pIRQNatural[i].pIEC = m_pIEC[i / 16];
			m_pIRQNatural[i].pIPC = m_pIPC[i / 4];
			m_pIRQNatural[i].usIFS = (1 << (i % 16));
			m_pIRQNatural[i].usIEC = (1 << (i % 16));
			// Bit shift of the 4-bit IPC field. Vector 6 lands in IPC1 at shift 8. Only the low 3
			// bits are read as the IPL.
			m_pIRQNatural[i].usIPC = (i % 4) * 4;
			m_pIRQNatural[i].ulVTOffset = ulVTOffset;

			// Vector table entries are two program-memory address units apart.
			ulVTOffset += 2;
		}

		// allocate DISICNT virtual peripheral
		m_pPeripheralDisiCnt = new CPeripheralDisiCnt();

		// allocate Soft Trap Handler virtual peripheral
		m_pSoftTrapHandler = new CPeripheralSoftTrapHandler();

	}
	
	// accessor
	protected Processor16Bits getProcessor() {
		return m_pProcessor;
	}

	public void Reset() {
		// set normal executive mode
		m_pExecutive = TrapsAndIRQsHandlingType.HandleTrapsAndIRQs;

		// remove from the active peripheral list
		m_pProcessor.getPeripheralSet().removeFromActivePeripheralList(m_pPeripheralDisiCnt );

		// reset the soft trap handling
		m_pSoftTrapHandler.Reset();

		// clear any pending exceptions
		ClrExceptions();

		wasMultiCycle = false;

		// Rebuild sorted IRQ interrupt list based on m_pIRQNatural
		RebuildIRQDispatchArray();
	}
	
	// ///////////////////////////////////////////////////////////////////////////////////////////
	// RebuildIRQDispatchArray
	//
	// Build a list of IRQ requestors to improve PollIRQs performance.
	//
	// //////////////////////////////////////////////////////////////////////////////
	public void RebuildIRQDispatchArray() {
		int i;

		m_nIRQSrc = 0;

		// Update the natural IPL for each interrupt
		for (i = 0; i < m_IRQSrcMax; i++) {
			IRQSRC pIRQSrc = m_pIRQNatural[i];

			// Check to see if this interrupt is enabled
			if (pIRQSrc.pIEC != null && (pIRQSrc.pIEC.read() & pIRQSrc.usIEC) != 0) {
				// This interrupt is enabled
				pIRQSrc.nIPLNatural = (int) (pIRQSrc.pIPC.read() >> pIRQSrc.usIPC) & 7;

				// If the interrupt priority is valid (not 0), count it as a real
				// interrupt source
				if (pIRQSrc.nIPLNatural != 0) {
					m_nIRQSrc++;
				}
			} else {
				// This interrupt is not enabled
				pIRQSrc.nIPLNatural = 0;
			}

			// Inverting the IPL lets the sort put higher-priority sources first. Disabled or IPL-0
			// sources get 7 and sort to the end.
			pIRQSrc.nIPLPriority = IRQIPLMAX - pIRQSrc.nIPLNatural;
		}

		// Initialize priority list index for each level of IRQ priority
		int [] nUseCnt = new int[IRQIPLLEVELS+1];
		for (i = 0; (i < m_IRQSrcMax);) {
			// Counting sort by nIPLPriority (7 - natural IPL). A source at priority p is counted
			// in slot p+1, so after the prefix sum slot p holds the first output index for
			// priority p. For example, with two IPL-7 sources and one IPL-3 source, the IPL-7
			// sources take indices 0 and 1 and the IPL-3 source takes the next index.
			nUseCnt[((m_pIRQNatural[i].nIPLPriority) + 1)]++;
			i++;
		}
		// Only slots 1..IRQIPLLEVELS-1 are accumulated, since the last slot's start is never read:
		// no entry has priority 8.
		for (i = 1; (i < IRQIPLLEVELS);) {
			nUseCnt[i] += nUseCnt[(i - 1)];
			i++;
		}

		// Setup sorted IRQ list
		for (i = 0; (i < m_IRQSrcMax);) {
			(m_pIRQPriority[nUseCnt[m_pIRQNatural[i].nIPLPriority]++]) = m_pIRQNatural[i];
			i++;
		}

	}
  
  // accessors
  // get
  public short GetExceptions() { return m_usExceptions; }
  public long GetINTCON1() { return m_pINTCON1.read(); }
  public long GetINTCON2() { return m_pINTCON2.read(); }
  /**
   * INTCON2 bit 15 selects the alternate vector table. Otherwise the base is 0x4.
   */
  public long GetIVTBase() { return (GetINTCON2() & 0x8000) != 0?m_AIVTBase:0x4; }

  public long GetIFSx(int i) {
	  return  m_pIFS[i] != null ? m_pIFS[i].read() : 0;
}

public long GetIFS0() { return m_pIFS[0] != null?m_pIFS[0].read():0;}
  public long GetIFS1() { return m_pIFS[1] != null?m_pIFS[1].read():0;}
  public long GetIFS2() { return m_pIFS[2] != null?m_pIFS[2].read():0;}
  
  public long GetIECx(int i) { return m_pIEC[i] != null?m_pIEC[i].read():0;}
  
  public long GetIEC0() { return m_pIEC[0] != null?m_pIEC[0].read():0;}
  public long GetIEC1() { return m_pIEC[1] != null?m_pIEC[1].read():0;}
  public long GetIEC2() { return m_pIEC[2] != null?m_pIEC[2].read():0;}
  
  public long GetIPCx(int i) { return m_pIPC[i] != null?m_pIPC[i].read():0;}
  
  public long GetIPC0() { return m_pIPC[0] != null?m_pIPC[0].read():0;}
  
  /**
   * Masked to 14 bits to match the internal peripheral.
   */
  public long GetDISICNT() {return m_pDISICNT.read() & 0x3fff;}
  public long GetSTATUS() { return m_pSTATUS.read();}
  public long GetCORCON() { return m_pCORCON.read();}
  public long GetMaxIRQNo() {return m_IRQSrcMax;}
  
  // set
  public void SetINTCON1(long intcon1) { m_pINTCON1.privilegedWrite(intcon1);}
  public void SetINTCON2(long intcon2) { m_pINTCON2.privilegedWrite(intcon2);}
  public void SetINTREG(long ir) {
		if (m_pINTREG != null) {
			m_pINTREG.write(ir);
		}
  }
  
  public void SetIFSx(int i, long IFS) { m_pIFS[i].write(IFS);}
  public void SetIFS0(long IFS0) { m_pIFS[0].write(IFS0);}
  public void SetIFS1(long IFS1) { m_pIFS[1].write(IFS1);}
  public void SetIFS2(long IFS2) { m_pIFS[2].write(IFS2);}
  
  public void SetIECx(int i, long IEC) {
	  m_pIEC[i].write(IEC);
  }
  
  public void SetIEC0(long IEC0) { m_pIEC[0].write(IEC0);}
  public void SetIEC1(long IEC1) { m_pIEC[1].write(IEC1);}
  public void SetIEC2(long IEC2) { m_pIEC[2].write(IEC2);}
  
  public void SetIPCx(int i, long IPC) {
	  m_pIPC[i].write(IPC);
  }
  
  public void SetIPC0(long IPC0) { m_pIPC[0].write(IPC0);}
  public void SetIPC1(long IPC1) { m_pIPC[1].write(IPC1);}
  public void SetIPC2(long IPC2) { m_pIPC[2].write(IPC2);}
  public void SetIPC3(long IPC3) { m_pIPC[3].write(IPC3);}
  public void SetIPC4(long IPC4) { m_pIPC[4].write(IPC4);}
  public void SetIPC5(long IPC5) { m_pIPC[5].write(IPC5);}
  public void SetIPC6(long IPC6) { m_pIPC[6].write(IPC6);}
  public void SetIPC7(long IPC7) { m_pIPC[7].write(IPC7);}
  public void SetIPC8(long IPC8) { m_pIPC[8].write(IPC8);}
  public void SetIPC9(long IPC9) { m_pIPC[9].write(IPC9);}
  public void SetIPC10(long IPC10) { m_pIPC[10].write(IPC10);}
  public void SetIPC11(long IPC11) { m_pIPC[11].write( IPC11);}
	
  public void SetDISICNT(long disicnt) { m_pDISICNT.write(disicnt & 0x3fff);}

  // exception set/clear
  public void SetException(short usException) { m_usExceptions |= usException; }
  public void ClrExceptions() { m_usExceptions = EX_NONE; }

  public void SetInterrupt() { SetException(EX_IRQ); }

  public void HandleSftTrap() {
  	// Same CPU priority encoding as in HandleTrapsAndIRQs: SR IPL bits plus CORCON IPL3.
  	HandleTraps((int) ((GetSTATUS() & CAluStatus.IPLMask) >> 5 | GetCORCON() & 0x8));
  }
  
  // Set the Address Error status
  public void SetAddressError() {
  	// If an oscillator-fail trap is already pending, an address error becomes a hard-trap conflict
  	// and resets the device, with RCON bit 15 set.
  	if ((GetINTCON1() & 0x2) != 0) // sticky bit: OSCFAIL
  	{
        m_pProcessor.GetMsgHandler().SetCOREError(CMsgHandler.MESSAGE_CODES.CORE_ERR_HARD_TRAP, m_pProcessor.GetTracePC());
  		m_pProcessor.SetRCON(m_pProcessor.GetRCON() | 0x8000); // Set RCON bit 15
        m_pProcessor.activateReset();
  	} else {
  		// Set sticky bit ADDRERR
  		SetINTCON1( GetINTCON1() | 0x8);
  		// Trigger a trap
  		SetException(EX_TRAP);
  	}
  }
  
	// Set the Stack Error status
	public void SetStackError() {
    // Set sticky bit STKERR
    SetINTCON1(GetINTCON1() | 0x4);
    // Trigger a trap
    SetStackTrap();
	}

  /// Set a Stack Trap
  public void SetStackTrap() {
  	long intcon1;
  
  	// We are setting exception if neither
  	// Oscillator Fail nor Address error
  	// are pending
  	intcon1 = GetINTCON1();
  	// 0x0A covers OSCFAIL (bit 1) and ADDRERR (bit 3). A pending hard trap takes precedence, so no
  	// soft trap is queued.
  	if ((intcon1 & 0x0A) == 0) {
  		SetException(EX_SFT_TRAP);
  	}
  }

	public void SetMathError(long errMask) {
  	// Set Math Error status in INTCON1 register
  	// Set also trap status for Math Error
		long ReadMask = m_pINTCON1.getDesc().getAccessMask();
  	// Bit 4 is MATHERR. errMask is limited to bits this device's INTCON1 implements.
  	SetINTCON1(GetINTCON1() | (1 << 4) | (errMask & ReadMask));
		// Set Math Trap
		SetMathTrap();
	}
  
	public void SetMathTrap() {
		SetException(EX_SFT_TRAP);
	}

	/// Set the DMAC Error status
	public void SetDMAError() {
		SetINTCON1(GetINTCON1() | (1 << 5));
		SetDMATrap();
	}

	// Set the DMAC Error status
	public void SetDMATrap() {
		long intcon1;

		// We are setting exception if neither
		// Trap conflict:  Trap, Oscillator Fail or Address error
		// are pending
		intcon1 = GetINTCON1();
		// 0x1E additionally covers STKERR (bit 2) and MATHERR (bit 4). Those take precedence over
		// a DMA trap.
		if ((intcon1 & 0x1E) == 0) {
			SetException(EX_SFT_TRAP);
		}
	}

  public void SetAccAOverflow() {
		long intcon1 = GetINTCON1();
		if (RR_SFR.OVERFLOWTEA(intcon1))
			SetMathError(1 << 14);
  }
  
  public void SetAccBOverflow() {
		long intcon1 = GetINTCON1();
		if (RR_SFR.OVERFLOWTEB(intcon1))
			SetMathError(1 << 13);
  }
  
  public void SetCatastrophicOverflow(Processor16Bits.ID_ACC idAccum) 	{
		long intcon1 = GetINTCON1();
		if (RR_SFR.CATAS_OVERFLOWTE(intcon1)) {
			SetMathError(idAccum == Processor16Bits.ID_ACC.ID_ACCA?1<<12:1<<11);
		}
  }
  
  // ///////////////////////////////////////////////////////////////////////////////////////////
  // PollIRQs
  //
  // Determine if any IRQ is active
  // //////////////////////////
  public void PollIRQs() {
  	// Only IFS0..IFS2 are checked, and all three must exist. PollIRQsNew covers every register and
  	// tolerates missing ones.
  	if (((GetIFS0() & GetIEC0()) != 0) || ((GetIFS1() & GetIEC1()) != 0) || ((GetIFS2() & GetIEC2()) != 0))
  		SetException(EX_IRQ);
  }
  
  public void PollIRQsNew() {
  	for (int i=0; i<numIFS; i++) {
  		if ((GetIFSx(i) & GetIECx(i)) != 0) {
  			SetException(EX_IRQ);
  			break;
  		}
  	}
  }

	/**
	 * Test to see if any IRQs are pending.  Doesn't change
	 * the exception state.
	 * @return true if any IRQs are pending, otherwise false.
	 */
  public boolean TestIRQsNew() {
  	for (int i=0; i<numIFS; i++) {
  		if ((GetIFSx(i) & GetIECx(i)) != 0) {
  			return true;
  		}
  	}
  	return false;
  }
  public boolean TestIRQs() {
  	if (((GetIFS0() & GetIEC0()) != 0) || ((GetIFS1() & GetIEC1()) != 0) || ((GetIFS2() & GetIEC2()) != 0))
  		return true;
  	else 
      return false;
  }

  // ///////////////////////////////////////////////////////////////////////////////////////////
  // PollExceptions
  //
  // Set EX_TRAP or EX_SFT_TRAP if any traps are active.
  // //////////////////////////
  public void
  PollExceptions()
  {
  	long INTCON1 = GetINTCON1();
  	// Hard traps: OSCFAIL or ADDRERR. Soft traps (0x34): STKERR, MATHERR, DMACERR.
  	if ((INTCON1 & 0x0A) != 0)
  		SetException(EX_TRAP);
  	else if ((INTCON1 & 0x34) != 0)
  		SetException(EX_SFT_TRAP);
  }
  
  public void SetHardException() {
  	SetException(EX_TRAP);
  }
  
  public void SetSoftException() {
  	SetException(EX_SFT_TRAP);
  }


  // ///////////////////////////////////////////////////////////////////////////////////////////
  // PollExceptionsAndIRQs
  //
  // Determine if any IRQ or Trap is active
  // //////////////////////////
  public void PollExceptionsAndIRQs() {
  	long INTCON1 = GetINTCON1();
  	if ((INTCON1 & 0x0A) != 0)
  		SetException(EX_TRAP);
  	else if ((INTCON1 & 0x34) != 0)
  		SetException(EX_SFT_TRAP);
  	else 
  		PollIRQs();
  	
  }


  // ///////////////////////////////////////////////////////////////////////////////////////////
  // DisiEnable
  //
  // Initiate DISI delay
  // //////////////////////////
  public void DisiEnable(long disicnt) {
  	long intcon2 = GetINTCON2();
  
  	// Set the DISI counter enabled bit in INTCON2
  	SetINTCON2(intcon2 | 0x4000);
  
  	// Switch to DISI executive mode
  	m_pExecutive = TrapsAndIRQsHandlingType.HandleTrapsAndIRQsDISI;
  
  	// Insert to the active list
  	m_pProcessor.getPeripheralSet().addToActivePeripheralList(m_pPeripheralDisiCnt);
  	
  	// Start the DISI countdown
  	m_pPeripheralDisiCnt.ResetState(disicnt);
  }
  
  // ///////////////////////////////////////////////////////////////////////////////////////////
  // DisiDisable
  //
  // Terminate DISI delay
  // //////////////////////////
  public void DisiDisable() {
  	long intcon2 = GetINTCON2();
  
  	// Clear the DISI counter enabled bit in INTCON2
  	SetINTCON2(intcon2 & ~0x4000);
  
  	// Switch to normal executive mode
  	m_pExecutive = TrapsAndIRQsHandlingType.HandleTrapsAndIRQs;
  
  	// Remove from the active list
  	m_pProcessor.getPeripheralSet().removeFromActivePeripheralList(m_pPeripheralDisiCnt);
  
  	// Poll IRQs, since the exception bucket has been reset
  	PollIRQs();
  }

  // ///////////////////////////////////////////////////////////////////////////////////////////
  // Internal methods (private to executive).
  // //////////////////////////

  // ///////////////////////////////////////////////////////////////////////////////////////////
  // GetIRQSrc    
  //
  // Get the highest priority, active IRQ.
  //
  // //////////////////////////
  private IRQSRC GetIRQSrc() {
  	IRQSRC pIRQSrc;
  	// m_pIRQPriority is in descending IPL order, so the first source with its IFS flag set is the
  	// one to service. IEC is not rechecked here, so the array must be rebuilt whenever IEC or IPC
  	// changes.
  	for (int i = 0; (i < m_IRQSrcMax); i++) {
  		pIRQSrc = m_pIRQPriority[i];
  
  		// Check if the corresponding IFS reg. is active, give precedence to
  		// the priority asoociated to this particular IRQ
  		SFR ifs = pIRQSrc.pIFS;
  		if (ifs != null) {
        long ifsVal = ifs.read();
  			if ((ifsVal & pIRQSrc.usIFS) > 0) {
  				return pIRQSrc;
  			}
  		}
  	}
  
    return null;
  }

  // ///////////////////////////////////////////////////////////////////////////////////////////
  // ProcessTrapsAndIRQs
  //
  // Interface for CProcessor: Call correct handler based on interrupt state
  // //////////////////////////
  public void ProcessTrapsAndIRQs(boolean isMultiCycle, boolean is2Word) {
    // Nothing is done unless an exception bit has been raised by a poll or setter.
    if (GetExceptions() != EX_NONE) {
  	    if (m_pExecutive == TrapsAndIRQsHandlingType.HandleTrapsAndIRQs)
  	      HandleTrapsAndIRQs(isMultiCycle, is2Word);
  	    else HandleTrapsAndIRQsDISI(isMultiCycle, is2Word);
    }
  }

  // ///////////////////////////////////////////////////////////////////////////////////////////
  // HandleTrapsAndIRQs
  //
  // Determine if any Trap or IRQ is active and dispatch.
  // //////////////////////////
  private void HandleTrapsAndIRQs(boolean isMultiCycle, boolean bIs2Word) {
  	// The exception stays pending while a multi-cycle instruction is running. Recording it here
  	// changes the ISR entry delay in GenerateInterrupt.
  	if (isMultiCycle) {
  		wasMultiCycle = true;
  	} else {
  
  		// If the current instruction is a two-word instruction, we need to increment the PC to
  		// designate
  		// the next instruction in case the user interrupt handler examines the PC as the return
  		// address.
  		if (bIs2Word) {
  			m_pProcessor.GetPCPtr().IncPC();
  		}
  
  		// Effective CPU priority: the SR IPL<2:0> moved to bits 0..2, OR'd with CORCON IPL3 (bit
  		// 3). Values 8..15 mean a trap level is active, which blocks all IRQs and any trap whose
  		// level is not higher.
  		int nipls = (int) ((GetSTATUS() & CAluStatus.IPLMask) >> 5 | (GetCORCON() & 0x8));
  		short usExceptions = GetExceptions();
  
  		if ((usExceptions & EX_TRAP) != 0) {
  			HandleTraps(nipls);
  		} else if ((usExceptions & EX_SFT_TRAP) != 0) {
  			// Soft traps are dispatched through a peripheral after SOFT_TRAP_DELAY updates rather
  			// than right away. The exception bits are not cleared here, so Add() guards against
  			// registering twice.
  			m_pSoftTrapHandler.Add();
  		} else {
  			HandleIRQs(nipls);
  		}
  
  		wasMultiCycle = false;
  	}
  }

  // ///////////////////////////////////////////////////////////////////////////
  // HandleTrapsAndIRQsDISI                                         
  //                                                                
  // Determine if any Trap or IRQ is active and dispatch. The        
  // non DISI-IRQ is not serviced here.                             
  // //////////////////////////                                    
  private void HandleTrapsAndIRQsDISI(boolean isMultiCycle, boolean bIs2Word) {
  	if (isMultiCycle) {
  		wasMultiCycle = true;
  	} else {
  		int nipls;
  
  		// If the current instruction is a two-word instruction, we need to increment the PC to
  		// designate
  		// the next instruction in case the user interrupt handler examines the PC as the return
  		// address.
  		if (bIs2Word)
  			m_pProcessor.GetPCPtr().IncPC();
  
  		nipls = (int) ((GetSTATUS() & CAluStatus.IPLMask) >> 5 | (GetCORCON() & 0x8));
  		short usExceptions = GetExceptions();
  
  		// never service an IRQ below level 6
  		if (nipls < IRQIPLDISI) nipls = IRQIPLDISI;
  
  		if ((usExceptions & EX_TRAP) != 0) {
  			HandleTraps(nipls);
  		} else if ((usExceptions & EX_SFT_TRAP) != 0) {
  			m_pSoftTrapHandler.Add();
  		} else if ((usExceptions & EX_IRQ) != 0) {
  			HandleIRQs(nipls);
  		}
  
  		wasMultiCycle = false;
  	}
  }

  // ///////////////////////////////////////////////////////////////////////////////////////////
  // HandleTraps  
  //
  // Handle a trap.
  // //////////////////////////
  private void HandleTraps(int cpupri) {
  	long vtOffset = 0;
  	long intcon1 = GetINTCON1();
  	int ipl = 0;
  	// When several trap flags are set, they are checked in descending trap-level order, so the
  	// highest level is taken. The flags stay set in INTCON1.
  	if ((intcon1 & 0x2) != 0) {
  		ipl = IPL_OSCFAIL; // Trap on Oscillator Fail
  		vtOffset = m_pProcessor.GetOscFailVector();
  	} else if ((intcon1 & 0x8) != 0) {
  		ipl = IPL_ADDRERR; // Trap on Address Error
  		vtOffset = m_pProcessor.GetAddressErrVector();
  	} else if ((intcon1 & 0x4) != 0) {
  		ipl = IPL_STACKERR; // Trap on Stack Error
  		vtOffset = m_pProcessor.GetStackErrVector();
  		m_pProcessor.notifyObservers( Processor.ProcessorObserver.ProcessorEvent.STACK_ERROR, null );
  	} else if ((intcon1 & 0x10) != 0) {
  		ipl = IPL_MATHERR; // Trap on Math Error
  		vtOffset = m_pProcessor.GetMathErrVector();
  	} else if ((intcon1 & 0x20) != 0) {
  		ipl = IPL_DMAERR; // Trap on DMAC Error
  		vtOffset = m_pProcessor.GetDmacErrVector();
  	}
  	// Exceptions are cleared before the priority check, so a trap that does not outrank cpupri is
  	// dropped until it is polled again.
  	ClrExceptions();
  	if ( m_pProcessor.isInPowerSave() ) {
       m_pProcessor.setOperatingMode( OperatingMode.RUN ); // exception wakes up processor 
    }
  	// For example, a math-error trap (0xB) is not taken while the CPU is already at trap level 0xC
  	// or higher.
  	if (ipl > cpupri) GenerateInterrupt(ipl, vtOffset);
  }
  
  // ///////////////////////////////////////////////////////////////////////////////////////////
  // HandleIRQs                                               
  //
  // Handle the highest priority IRQ.
  // //////////////////////////
  private void HandleIRQs(int cpupri) {
  	// Update interrupt bucket
  	ClrExceptions();
  
  	IRQSRC pIRQSrc = GetIRQSrc();
  	if (pIRQSrc != null) {
      OperatingMode lastOperatingMode = m_pProcessor.getOperatingMode();
      if ( m_pProcessor.isInPowerSave() ) {
        ProcessorWakeSource wakeSource = m_pProcessor.getWakeSource();
        if ( wakeSource != ProcessorWakeSource.INT0_INTERRUPT ) {
          m_pProcessor.setWakeSource( ProcessorWakeSource.GENERAL_INTERRUPT ); // Make sure it's an interrupt
        }
        
        if ( (m_pProcessor.getOperatingMode() != OperatingMode.DEEP_SLEEP) && 
             (m_pProcessor.getOperatingMode() != OperatingMode.RETENTION_DEEP_SLEEP) ) {
          m_pProcessor.requestOperatingMode( OperatingMode.WAKING_UP, m_pProcessor.getWakeSource() ); // exception wakes up processor
        }
      }		    	
  		int ipl = pIRQSrc.nIPLNatural; 
  		if (ipl > cpupri) {
  			long intcon1 = GetINTCON1();
  			// INTCON1 bit 15 makes any IRQ that is taken run at IPL 7, which blocks nesting.
  			GenerateInterrupt((intcon1 & (1 << 15)) != 0?IRQIPLMAX:ipl, pIRQSrc.ulVTOffset);			
        } else if ( m_pProcessor.getOperatingMode() == OperatingMode.WAKING_UP && 
                  (lastOperatingMode==OperatingMode.SLEEP||lastOperatingMode==OperatingMode.IDLE) ) {
        m_pProcessor.requestOperatingMode( OperatingMode.RUN, m_pProcessor.getWakeSource() ); // Processor woke by interrupt with lower priority				
      }
  	}
  }
  
  // ///////////////////////////////////////////////////////////////////////
  // GenerateInterrupt                                              
  //                                                                
  // Execute an interrupt including save state, jump to the   
  // appropriate vector and setup the processor status for the new state. 
  // //////////////////////////                                    
  protected void GenerateInterrupt(int ipl, long vtOffset) {
		// Save interrupt requester in INTREG
		SetINTREG( (ipl<<8) | (vtOffset>>1)&0xff);
  
		// Call the processor method which manages interrupt stats
	  Processor16Bits pr = m_pProcessor;
		pr.InterruptOccured();

		// Get the processor status
		long status = GetSTATUS();
 		// Get the processor CORCON
 		long corcon = GetCORCON();
 		// Get the processor IVT base address
 		long vtBase = GetIVTBase();

 		// Get the current PC
 		long pc = pr.getPC() & 0x7FFFFE;
    
 		// Get the Flash Code Guard section which contains the current PC
 		byte section = pr.GetFlashCodeGuard().GetSection(pc);
    
 		// If the PC lies in a Code Guard boot or secondary section, that section's own vector base
 		// is used at a fixed offset of 32, replacing the per-IRQ offset.
 		if ((section & 0x8) != 0)
 		{
 		    // The current PC is within the Boot Section.  Use the Boot Section specific IVT base address
 		    vtBase = pr.GetFlashCodeGuard().GetBootVector();
 		    vtOffset = 32;
 		}
 		else if ((section & 0x2) != 0) 
 		{
 		    // The current PC is within the Secondary Section.  Use the Secondary Section specific IVT base address
 		    vtBase = pr.GetFlashCodeGuard().GetSecVector();
 		    vtOffset = 32;
 		}
 		else
 		{
 	  		vtBase = GetIVTBase();
 		}
    	// The stacked word holds the PC in bits 0..22, SR<7:0> in bits 24..31, and CORCON IPL3 in
    	// bit 23, so the return can restore the priority.
    	pc |= ((status & 0xFF) << 24);
		if ((corcon & 0x8) != 0) pc |= 0x800000;
		pr.PushStack(pc);

		// The vector entry holds the ISR address, not code. It is masked to 24 bits.
		pc = pr.GetProm(vtOffset + vtBase) & 0xFFFFFF;
    
		// Check if High Security is Set and Protection is Enabled for this interrupt. 
		if (pr.GetFlashCodeGuard().GetHIGHSecurity(pc) && ((pr.GetFlashCodeGuard().GetSection(pc) & section) == 0))
		{
			pr.IllegalCodeGuardPFCReset();
		}
		else
		{
			// Fetch the vector
			long ulOpcode = pr.GetProm(pc);
			DisAsm.Instruction pOp = pr.lookupInstruction(ulOpcode, 0L);
			// Set the processor state to execute the ISR
			pr.RestartWithTrap(pc, ulOpcode, pOp);
			
			// Wait up to 3 Tcy before starting the execution of the ISR 
			DelayType restoreDelay = pr.getDelay();
			pr.setDelay(DelayType.INTERRUPT_DELAY);
      // The ISR normally starts after 3 cycles. One is skipped unless a multi-cycle instruction
      // just finished or the processor is waking up.
      if ( !wasMultiCycle && pr.getOperatingMode()!=OperatingMode.WAKING_UP ) pr.Delay(); // skip first delay this tick if a multi-cycle didn't just complete or if we just woke up
			pr.Delay();
			pr.Delay();
			// The previous delay type is restored so later delays are not counted as interrupt
			// latency.
			pr.setDelay(restoreDelay);
		}
    
		// Setup the new IPL in the SR and the loop flags in CORCON
		status &= ~(CAluStatus.IPLMask | CAluStatus.STATUS.RA.mask());
		status |= (ipl & 0x7) << 5;
		// Trap levels 8..15 are stored as SR IPL (low 3 bits) plus CORCON IPL3. For example, 0xD
		// gives SR IPL 5 with IPL3 set.
		if (ipl > IRQIPLMAX) {
			corcon |= 0x8;
		} else {
			corcon &= ~0x8;
		}
		pr.SetCORCON(corcon);
		// STATUS is written last, after CORCON, without notifying observers.
		pr.SetSTATUSWithoutNotify(status);
	}
}
