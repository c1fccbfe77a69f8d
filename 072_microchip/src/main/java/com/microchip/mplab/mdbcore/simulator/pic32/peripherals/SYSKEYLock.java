package com.microchip.mplab.mdbcore.simulator.pic32.peripherals;

import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRInterceptorDefault;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SYSKEYLock extends PeripheralDefault
{
	protected final String KEY_SYSKEY = "SYSKEY";

	/**
	 * Not referenced in this class; WAITING_FOR_KEY2 has no timeout.
	 */
	protected final long MAX_CYLES_TO_WAIT_FOR_KEY2 = 1;
	public enum LockState {
		WAITING_FOR_KEY1,
		WAITING_FOR_KEY2,
		UNLOCKED
	}
	public enum LockEvent {LOCKED, UNLOCKED}

	protected LockState lockState = LockState.WAITING_FOR_KEY1;
	protected Processor processor = null;

	protected SFR sfrSYSKEY = null;
	protected long unlockStart = 0;
	/**
	 * Set while the interceptor runs, so the privilegedWrite it makes is not handled as a new key
	 * write.
	 */
	protected boolean updating = false;

	/**
	 * Intercepts all writes to the SYSKEY SFR.
	 */
	protected class SYSKEYInterceptor extends SFRInterceptorDefault {
		/**
		 ****************************************************************************
		 * Runs the unlock sequence: key 1 followed by key 2 unlocks, any write
		 * while unlocked locks again.  Observers are notified on lock and unlock.
		 * The SFR itself reads 1 while unlocked and 0 otherwise.
		 *
		 * @param newValue - the value to write to the register
		 ****************************************************************************
		 */
		@Override
		public boolean write(long newValue) {
			boolean intercepted = false;
                        if (!updating) {
                            updating = true;
                            
                            switch(lockState) {
                                case WAITING_FOR_KEY1:
                                        // First key of the unlock sequence; any other value keeps
                                        // waiting for key 1.
                                        if(newValue == 2862179925L) {
                                                lockState = LockState.WAITING_FOR_KEY2;
                                                unlockStart = processor.getSimulationCycle();
                                        }
                                        break;
                                case WAITING_FOR_KEY2:
                                        // Any value other than key 2 drops back to waiting for key
                                        // 1, so both keys must be written back to back.
                                        if(newValue == 1432787370L) {
                                                lockState = LockState.UNLOCKED;
                                                unlockStart = processor.getSimulationCycle();
                                                notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, LockEvent.UNLOCKED);
                                        } else {
                                                lockState = lockState.WAITING_FOR_KEY1;
                                        }
                                        break;
                                case UNLOCKED:
                                        // any write while unlocked locks again
                                        lockState = lockState.WAITING_FOR_KEY1;
                                        notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, LockEvent.LOCKED);
                                        break;
                                default:
                                        break;
                            }
                            // The program never sees the written key: the SFR holds 1 while
                            // unlocked and 0 otherwise.
                            if(lockState == LockState.UNLOCKED) {
                                    sfrSYSKEY.privilegedWrite(1);
                            } else {
                                    sfrSYSKEY.privilegedWrite(0);
                            }
                            // Reports the write as handled so the raw value is not stored;
                            // re-entrant calls return false.
                            intercepted = true;
                            updating = false;
                        }
			return intercepted;
		}//write
	}//class SYSKEYInterceptor

	/**
	 ****************************************************************************
	 * @param peripheralName - descriptive name
	 ****************************************************************************
	 */
	public SYSKEYLock(String peripheralName) {
		super(peripheralName);
	}

	/**
	 * Get references to needed resources.
	 * Others are allocated here as well.
	 * @param ds - SimulatorDataStore for this simulator
	 */
	@Override
	public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
		super.init(ds, pd);
		processor = dataStore.getProcessor();
		sfrSYSKEY   = getSFR(KEY_SYSKEY);
		// With no SYSKEY SFR, the peripheral stays in WAITING_FOR_KEY1 and never notifies
		// observers.
		if(sfrSYSKEY != null) {
			sfrSYSKEY.addInterceptor(new SYSKEYInterceptor());
		}
	}

	/**
	 * Answer the current lock state as an enumerated type.
	 * @return current state
	 */
	public LockState getLockState() {
		return lockState;
	}
}//CLASS SYSKEYLock
