/*
 * Simulates an instruction that asks the "BOOTSWAP" peripheral, if the device has one, to swap
 * panels, then requests an extra execution cycle; the peripheral is looked up once and cached.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.peripherals.bootswap.Bootswap;

public class BOOTSWP extends Instruction30xxxx
{
	private Bootswap bswp = null;
	/**
	 * Set after the first lookup so a missing peripheral (null) is not searched for again.
	 */
	private boolean bootswapPeripheralCheck = false;
	
	public BOOTSWP(SimulatorDataStore DS)
	{ 
	  	super(DS); 
	}

	boolean hasPeripheralCheck(){
		return bootswapPeripheralCheck;
	}
	
	Bootswap getBootswap(){
		return bswp;
	}
	
	@Override
	public void execute(DisAsm.Instruction ins)
	{
		//Find the bootswp pointer
		if(!bootswapPeripheralCheck)
		{
			bswp = (Bootswap) pr.getPeripheralSet().getPeripheral("BOOTSWAP");
			bootswapPeripheralCheck = true;
		}
			
		// Null when the peripheral set has no "BOOTSWAP"; the cycle cost still applies.
		if(bswp!=null) 
			{
				bswp.requestPanelSwap();
			}
		setExtraExecCycleNeeded(true);
		pr.requestExtraCycles(getInstructionType());
	}	
	
	@Override
	public InstructionType getInstructionType() {
		return InstructionType.TWO_CYCLE;
	}

}
