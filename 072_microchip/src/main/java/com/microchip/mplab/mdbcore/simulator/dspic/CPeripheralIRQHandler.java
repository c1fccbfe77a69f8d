/*
 * Delays an interrupt request by a short count of peripheral update calls. While the handler is on
 * the processor's active peripheral list, each update counts down, and on the second call it calls
 * SetInterrupt on the attached CInterrupt. It then takes itself off the list and rearms, so the
 * next activation repeats the same delay. The peripheral set is captured at construction, so the
 * processor must already have one then.
 */
package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;

//------------------------------------------------------------------------------
// ------------------------------------------------------------------------
public class CPeripheralIRQHandler extends PeripheralDefault
//------------------------------------------------------------------------------
// a peripheral that issues an IRQ signal after a short count of update cycles
{
    private static final String NAME = "PeripheralIRQHandler";


	private Processor16Bits				m_pProcessor;
	private CInterrupt				m_pInterrupt;
	private int					m_count;
    private PeripheralSet peripheralSet;

	public CPeripheralIRQHandler(Processor16Bits pProcessor, CInterrupt pirq)
	//------------------------------------------------------------------------------
	{
        super(NAME);
        m_pProcessor = pProcessor;
		m_pInterrupt = pirq;
		m_count      = 1; // update cycles left before the IRQ is issued
        peripheralSet = m_pProcessor.getPeripheralSet();
	}

	public void		Reset()
	//------------------------------------------------------------------------------
	{
        // Dropping off the active list and rearming discards any count in progress.
        peripheralSet.removeFromActivePeripheralList(this);
		m_count = 1;
	}

	public void		update()
	//------------------------------------------------------------------------------
	{
		// The post-decrement tests the old value. Starting from 1, the first update only drops it
		// to 0, and the second sees 0 and fires, leaving -1 until the reset below.
		if(m_count-- == 0) {
			if(m_pInterrupt != null) {
				m_pInterrupt.SetInterrupt();
			}
            // The handler leaves the active list even when no interrupt is attached, so a null
            // CInterrupt still stops further updates.
            peripheralSet.removeFromActivePeripheralList(this);
			m_count = 1; // rearm the counter for the next activation
		}
	}
}
