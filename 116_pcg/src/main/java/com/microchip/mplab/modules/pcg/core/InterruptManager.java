/*
 * Base class for the interrupt manager, whose helpers work on interrupts held as (requesting
 * object, interrupt) pairs. When reloading, reloadInterrupts uses getInterruptIndex to match each
 * saved entry to a live pair by source name and interrupt name. It then copies the saved priority
 * onto the matched interrupt and moves that pair to the saved position.
 */
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.Interrupt;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.utils.Pair;

import java.util.List;

public abstract class InterruptManager extends FunctionalityManager {

	public abstract void addInterrupt(PCGObject requestingObject, Interrupt interrupt);

	@Override
	public String getManagerName() {
		return INTERRUPT_MANAGER;
	}

	public abstract int getNumberOfInterrupts();

	public abstract void removeAllInterrupts(PCGObject requestingObject);

	public abstract void removeInterrupt(PCGObject requestingObject, Interrupt interrupt);

	/**
	 * Linear search that returns the first index whose requester name equals the saved source and
	 * whose interrupt name equals the saved name. It returns -1 on null input or when nothing
	 * matches.
	 */
	protected int getInterruptIndex(ReloadModuleData.ReloadedInterrupt interrupt,
			List<Pair<PCGObject, Interrupt>> interrupts) {
		if(interrupt == null) {
			return -1;
		}
		if(interrupts == null)
			return -1;
		for(int i = 0; i < interrupts.size(); i++) {
			final Pair<PCGObject, Interrupt> p = interrupts.get(i);
			final Interrupt inter = p.getValue2();
			final PCGObject src = p.getValue1();
			if(src.getName().equals(interrupt.getSource())) {
				if(inter.getName().equals(interrupt.getName())) {
					return i;
				}
			}
		}
		return -1;
	}

	protected void reloadInterrupts(List<ReloadModuleData.ReloadedInterrupt> reloadedInterrupts,
			List<Pair<PCGObject, Interrupt>> interrupts) {
		// reorder Interrupts
		if(reloadedInterrupts == null)
			return;
		if(interrupts == null)
			return;
		for(int i = 0; i < reloadedInterrupts.size(); i++) {
			final ReloadModuleData.ReloadedInterrupt reloadedInterrupt = reloadedInterrupts.get(i);
			final int indexInInterrupts = getInterruptIndex(reloadedInterrupt, interrupts);
			if(indexInInterrupts > -1) {
				final String reloadedPriority = reloadedInterrupt.getPriority();
				// A saved priority that does not parse as an integer, such as null or "high",
				// falls back to "2".
				String priority = "2";
				try {
					Integer.parseInt(reloadedPriority);
					priority = reloadedPriority;
				} catch(final NumberFormatException nfe) {
					// keep the default priority
				}
				final Pair<PCGObject, Interrupt> i1 = interrupts.get(indexInInterrupts);
				final Interrupt inter = i1.getValue2();
				inter.setPriority(priority);

				// Moves the match to saved position i. For example, a saved order B,A over the
				// live list A,B: at i=0, B is found at index 1 and moved to 0, giving B,A. The
				// size check skips moves whose target position lies past the end of the live list.
				if(indexInInterrupts != i) {
					if(i < interrupts.size()) {
						interrupts.remove(indexInInterrupts);
						interrupts.add(i, i1);
					}
				}
			}
		}
	}
}
