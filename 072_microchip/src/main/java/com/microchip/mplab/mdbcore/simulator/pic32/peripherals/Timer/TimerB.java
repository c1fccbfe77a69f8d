/*
 * Simulates a PIC32 timer that runs alone in 16-bit mode or, when the T32 bit of its control
 * register is set, joins a partner instance to count as one 32-bit timer. The low component of a
 * pair owns the TMRX/TMRY and PRX/PRY registers and drives the 32-bit count. The high component is
 * stopped while 32-bit mode lasts, and its control register is held at zero. configure decodes the
 * stored control value into one state, and update32bit advances that state on each update call;
 * with an external clock, updates come from the clock pin observer. An SFR observer and two write
 * interceptors keep the split 16-bit halves and the combined 32-bit value in step, while the
 * internalWrite flag marks writes this class makes itself.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.Timer;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRInterceptorDefault;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.DelayedInterrupt;

import java.util.Arrays;
import java.util.EnumMap;

public class TimerB extends TimerA {
	
	// interceptor
	private class SFRInterceptor32Bit extends SFRInterceptorDefault {

		/**
		 * The two SFRs this interceptor spans: X takes the value as given and Y takes the bits
		 * from 16 up.
		 */
		private SFR sfrX = null;
		private SFR sfrY = null;
		
		public SFRInterceptor32Bit(SFR x, SFR y) {
			super();
			this.sfrX = x;
			this.sfrY = y;
		}

		/**
		 * Writes by address into the memory model rather than through SFR.write; for 0x12345, Y's
		 * address receives 0x1 and X's address receives the unshifted value.
		 */
		private void writeMem(long newValue) {
			assert (sfrX != null) : TimerB.this.getName() + ": Write interceptor error - SFR X is null.";
			assert (sfrY != null) : TimerB.this.getName() + ": Write interceptor error - SFR Y is null.";
			long addrX = sfrX.getAddress();
			long addrY = sfrY.getAddress();
			
			mem.WriteWord(addrX, newValue);
			mem.WriteWord(addrY, newValue >>16);
		}
		
		/**
		 * Takes over the write only on a low component in 32-bit mode and returns true there,
		 * otherwise false. After the split write it reports an internal change of X to the control
		 * observer. For TMRX, that makes the observer reset the prescaler and recheck for a 32-bit
		 * match, unless internalWrite is set.
		 */
		@Override
		public boolean write(long newValue) {
		    if (!timerIsHighComponent && isTimer32BitMode()) {
		        writeMem(newValue);
		        controlObserver.update(sfrX, SFR.SFRObserver.SFREvent.SFR_CHANGED, SFR.SFRObserver.SFREventSource.INTERNAL);
		        return true;
		    } else {
		        return false;
		    }
		}

        /**
         * Same mode check and split as write, but with no observer notification, so no prescaler
         * reset or match check follows.
         */
        @Override
        public boolean writeWithoutNotify(long newValue) {
            if (!timerIsHighComponent && isTimer32BitMode()) {
                writeMem(newValue);
                return true;
            } else {
                return false;
            }
        }
		
	}

	/**
	 * Held in timerMode and read by disableIn32BitMode, while isTimer32BitMode reads a separate
	 * flag, so the two can disagree after setMode.
	 */
	public enum TimerBMode implements TimerMode {
		
		/**
		 * There is only one bit to select Mode16bit / Mode32Bit.
		 */
		
		// flag to activate Timer 32-bit functionality
		Mode16Bit(0xffff),
		/**
		 * As an int this literal is -1; rolloverState32 masks it with 0xffffffffL to compare it as
		 * 4294967295.
		 */
		Mode32Bit(0xffffffff);
	
		int overflow;
		
		TimerBMode(int overflow) {
			this.overflow = overflow;
		}
		
		public int overflow() {
			return overflow;
		}

	};	
	
	/**
	 * Keeps the timer's state in step with writes to TMRX, TMRY, PRY and TXCON.
	 */
	private class TimerSFRObserver implements SFR.SFRObserver {
		@Override public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			MPLABLogger.mplog.fine(Timer.peripheralObserverNotice(name, generator.getName(), event.name()));
            // Only internal SFR_CHANGED events are handled while this timer is active; a high
            // component in 32-bit mode takes the else branch instead.
            if (!disableIn32BitMode()) {
                if (source == SFR.SFRObserver.SFREventSource.INTERNAL) {
                    if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                        if (generator.getName().equals(data.getMappedSFR(TimerField.TimerSFR.TMRX).getName())) {
                            // setTMR and the TMRY path set internalWrite, so only other writes
                            // restart the prescaler and force a match check.
                            if (!internalWrite) {
                                clearInc();
                                resetPrescaleCount();
                                if (isTimer32BitMode()) {
                                    // SFR config change for 32 bit mode... need to check Timer match.
                                    recheckTimer32();
                                } else if (!timerIsHighComponent) {
                                    // In 16-bit mode on a low component the stored TMRX is cut
                                    // back to its low 16 bits, e.g. 0x12345 becomes 0x2345.
                                    writeMem(TimerField.TimerSFR.TMRX, (generator.read() & 0xffff));
                                }
                            }
                        } else if (!timerIsHighComponent && generator.getName().equals(data.getMappedSFR(TimerField.TimerSFR.TMRY).getName())) {
                            // A TMRY write in 32-bit mode is merged with the low half of TMRX and
                            // pushed through the interceptor, e.g. TMRY 0x0001 and TMRX 0x2345
                            // give 0x12345. internalWrite stops the resulting TMRX notification
                            // from resetting the prescaler.
                            if (isTimer32BitMode()) { // timer is in 32-bit mode and has been externally written to...
                                SFR sfrTMRX = data.getMappedSFR(TimerField.TimerSFR.TMRX); // Timer X is already in 32bit mode...
                                long tmrx = sfrTMRX.read() & 0xffff;
                                internalWrite = true;
                                tmrxInterceptor.write(generator.read() << 16 | tmrx);
                                internalWrite = false;
                            }
                        } else if (!timerIsHighComponent && generator.getName().equals(data.getMappedSFR(TimerField.TimerSFR.PRY).getName())) {
                            if (isTimer32BitMode()) {
                                SFR sfrPRX = data.getMappedSFR(TimerField.TimerSFR.PRX);
                                long prx = sfrPRX.read();
                                internalWrite = true;
                                prxInterceptor.write(generator.read() << 16 | prx);
                                internalWrite = false;
                            }
                        } else if (generator.getName().equals(data.getMappedSFR(TimerField.TimerSFR.TXCON).getName())) {
                            // Timer XCON configuration changed
                            long txconVal = generator.read();
                            // A write from elsewhere snapshots the control register, stores the
                            // new value and reconfigures; an internal write only updates the
                            // stored value, so configure is not re-entered.
                            if (!internalWrite) {
                                data.takeSnapshot(TimerField.TimerSFR.TXCON);
                                data.setStoredValue(TimerField.TimerSFR.TXCON, txconVal);
                             // Configure timer. 
                                configure();
                            } else {
                                data.setStoredValue(TimerField.TimerSFR.TXCON, txconVal);
                            }
                        }
                    }
                }
                // else ignore External updates!
            } else { // timer module is disabled aka 32bit mode is set and this is the high component:
                // While disabled, the high component's control register is forced back to zero on
                // any change and without notification, so its timer stays off.
                if (generator.getName().equals(data.getMappedSFR(TimerField.TimerSFR.TXCON).getName())) {
                    generator.writeWithoutNotify(0);
                }
            }
		}
		
	}

	/**
	 * Calls update on clock pin events when external clock mode is on.
	 */
	protected class TimerPinObserver implements Pin.PinObserver {
		
		@SuppressWarnings("static-access")
		@Override public void update(Pin generator, Pin.PinObserver.PinEvent event) {
			MPLABLogger.mplog.fine(Timer.peripheralObserverNotice(name, generator.toString(), event.name()));
			if (generator.isNamed(pinExternalName)) {
			    // A high component counts from the pin only outside 32-bit mode; in 32-bit mode
			    // the low component does the counting.
			    if (timerIsHighComponent) {
			        if (generator.get() == Pin.PinState.HIGH) {
			            if (!isTimer32BitMode() && externalClockMode) {
			                // if 32bit mode is enabled then all updates should be driven by TMRYIF
			                TimerB.this.update();
			            }
			        }
			    } else {
    				if (generator.get() == Pin.PinState.HIGH) {
    					if (externalClockMode) {
    						TimerB.this.update();
    					}
    				}
			    }
			}
		}
	};
	
	public TimerB(String name) {
		super(name);
	}
	
	/**
	 * Reads the peripheral parameters and hooks the clock pin and SFR observers. On a low
	 * component it also sets up the 32-bit interceptors, the TMRYIF interrupt and the memory
	 * model; a high component gets its own TMRXIF interrupt instead. Earlier observers are removed
	 * before new ones are added, so a repeated init does not register them twice. Every path that
	 * completes leaves the timer in 16-bit mode.
	 */
	@Override
	public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
		super.init(DS, PD);
		String argPattern = PD.getParam(0).getPattern();
		processor = DS.getProcessor();
		// TXCKPS indexes this list, and the chosen entry psVal is how many prescaler updates pass
		// before each increment update; an entry of 3 thus gives one count per four updates.
		prescalerLookup = Arrays.asList(0,1,3,7,15,31,63,255);
		pinIn = new EnumMap<TimerPin,Pin>(TimerPin.class);
		argPattern = "";
		for (int i = 0; i < PD.getNumParams(); ++i) {
			SimulatorDataStore.PeriphParamDesc param = PD.getParam(i);
			if (param.getKey().equals(Timer.TimerParameters.TIMER.name())) {
				argPattern = param.getPattern();
			} else if (param.getKey().equals(Timer.TimerParameters.HIGHCOMPONENT.name())) {
				// HIGHCOMPONENT names the partner peripheral, and the cast fails if that
				// peripheral is not a TimerB.
				highPeripheral = (TimerB)((processor.getPeripheralSet()).getPeripheral(param.getPattern()));
			} else if (param.getKey().equals(Timer.TimerParameters.ISHIGH.name())) {
				// Only the value yes, in any letter case, marks this instance as the high
				// component; other values leave the flag as it was.
				if (param.getPattern().equalsIgnoreCase("yes")) {
					timerIsHighComponent = true;
				}
			}
		}
		
		try {
			// The clock pin is optional; without its descriptor no pin observer is attached and
			// pinExternalName is not set here.
			SimulatorDataStore.PeriphPinDesc pinDesc = periphDesc.getPinWithKey(TimerPin.TXCKI.key());
			if (pinDesc != null) {
				Pin p = getPin(TimerPin.TXCKI.key());
				assert(p != null);
				if (pinObserver != null) {
					p.removeObserver(pinObserver);
				}
				pinObserver = new TimerB.TimerPinObserver();
				p.addObserver(pinObserver);
				pinIn.put(TimerPin.TXCKI,p);
				// The pin observer matches events against this resolved name.
				pinExternalName = getRealPinNameFromKeyValue(TimerPin.TXCKI.key());
			}
			SFR sfrTMRX = data.getMappedSFR(TimerField.TimerSFR.TMRX);
			SFR sfrTXCON = data.getMappedSFR(TimerField.TimerSFR.TXCON);
			SFR sfrPRX = data.getMappedSFR(TimerField.TimerSFR.PRX);
			
			assert(sfrTMRX != null);
			assert(sfrTXCON != null);
			assert(sfrPRX != null);
			// setup interrupts for the given timer
			if (controlObserver != null) {
				sfrTMRX.removeObserver(controlObserver);
				sfrTXCON.removeObserver(controlObserver);
				sfrPRX.removeObserver(controlObserver);
			}
			controlObserver = null;
			controlObserver = new TimerB.TimerSFRObserver();
			// TMRX is observed for reads as well as writes; the other registers only for writes.
			sfrTMRX.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.READ);
			sfrTMRX.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
			sfrTXCON.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
			sfrPRX.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
			// Only the low component has the TMRY and PRY halves, the interceptors and the TMRYIF
			// interrupt.
			if (!timerIsHighComponent) {
				data.getMappedSFR(TimerField.TimerSFR.PRY).addObserver(controlObserver,  SFR.SFRObserver.SFRObserverType.WRITE);
				SFR interruptSFR = data.getFieldSFR(TimerField.TMRYIF);
				delayedInterrupt.init(DS, PD, interruptSFR, data.getMask(TimerField.TimerSFR.IFS,TimerField.TMRYIF));
				delayedInterrupt.setDelayCount(2);
				SFR sfrTMRY = data.getMappedSFR(TimerField.TimerSFR.TMRY);
				assert(sfrTMRY != null):getName()+" init error: SFR TMRY is null.";
				SFR sfrPRY = data.getMappedSFR(TimerField.TimerSFR.PRY);
				assert(sfrPRY != null):getName()+" init error: SFR PRY is null.";
				sfrTMRY.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
				tmrxInterceptor = new SFRInterceptor32Bit(sfrTMRX,sfrTMRY);
				sfrTMRX.addInterceptor(tmrxInterceptor);
				sfrPRY.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
				prxInterceptor = new SFRInterceptor32Bit(sfrPRX,sfrPRY);
				sfrPRX.addInterceptor(prxInterceptor);
				// Memory used by writeMem and the interceptors; only the low component assigns it,
				// and only low-component paths write through it.
				mem = dataStore.getPeripheralMemory().GetMemoryModel().GetUnemulatedPhysicalMemory();
			} else {
				// The high component raises its own TMRXIF flag through a newly created delayed
				// interrupt.
				delayedInterrupt = new DelayedInterrupt(name+"_IRQ");
				SFR interruptSFR = data.getFieldSFR(TimerField.TMRXIF);
				delayedInterrupt.init(DS, PD, interruptSFR, data.getMask(TimerField.TimerSFR.IFS,TimerField.TMRXIF));
				delayedInterrupt.setDelayCount(2);
			}
		} catch (AssertionError ae) {
			// Failed asserts, which fire only when Java assertions are enabled, become a
			// SimulatorException carrying the data store's init failure type and message.
			SimulatorException.FailType failType = data.getInitFailType();
			String failMessage = data.getInitFailMessage();
			throw new SimulatorException(failType,failMessage);
		}
		// Each init leaves the counters cleared and the gate pin taken as low.
		inUpdate = false;
		cycleInhibitCount = 0;
		timer24Is32BitMode = false;
		timerMode = TimerBMode.Mode16Bit;
		previousPinStateLow = true;
	}
	
	/**
	 * Attached to the delayed interrupt in 32-bit mode; each notification it receives is re-sent
	 * as a PERIOD_MATCH event to this peripheral's observers.
	 */
	private class TimerBInterrupt implements Peripheral.PeripheralObserver {
		
		@Override
		public void notify(Peripheral generator, Peripheral.PeripheralObserver.PeripheralEvent event,
								Object eventObject) {
			set32BitPeriodMatch();
		}
		
	}
	
	/**
	 * Configure timer based on configuration register (TxCON) settings.
	 */
	@Override protected void configure() {
	    // Without a T32 field, or with T32 clear, TimerA's 16-bit configuration is used, after
	    // leaving 32-bit mode if needed. With T32 set, the pair enters 32-bit mode. The on,
	    // stop-in-idle, gate, clock source and prescaler settings then pick one of twelve states.
	    // The choice is gated, external or internal clock, with or without a prescaler, and either
	    // counting or starting at rollover.
	    long timerVal;
	    int psRead;
	    boolean noCountState;
	    // The stored value, not the live register, is decoded; the observer stores each new value
	    // before calling configure.
	    long txconVal = data.getStoredValue(TimerField.TimerSFR.TXCON);
		
	    if (!data.isFieldAvailable(TimerField.TimerSFR.TXCON, TimerField.T32)) {
            super.configure();            
	    } else if (data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.T32, txconVal) == 0) {
    	    // clear out 32-bit mode if active and just move on to 16 bit mode operation.
        	if (isTimer32BitMode()) {
        		clearTimer32BitMode();
        	}
	    	super.configure();
			return;    	    
	    } else {
	    	// Also cascades to the high component, which stops and zeroes its own control
	    	// register.
	    	set32BitMode();

			// base timer config off of 32-bit mode settings (identical to 16-bit)
			externalClockMode = false;
			timerOn = data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TMRXON, txconVal) == 1;
			timerStopInIdle = data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TXSIDL, txconVal) == 1;
			gateModeIsActive =  data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TGATE, txconVal) == 1;

			if (timerOn) {
				resetPrescaleCount();
				// With stop-in-idle set, the timer does not run in power-saving mode.
				if (timerStopInIdle) {
					setRunInPwrSave(false);
				} else {
					setRunInPwrSave(true);
				}
				timerVal = getTMR();
				// With both period and count at zero, the timer starts in a rollover state, which
				// holds the count at zero; e.g. internal clock, no prescaler, PR 0 and TMR 0
				// select TIMER32ROLLOVER_NOPS.
				noCountState = (getPR() == 0) && (timerVal == 0);
				psRead = (int)data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TXCKPS, txconVal);
				if (psVal != prescalerLookup.get(psRead)) {
					resetPrescaleCount();
				}
				psVal = prescalerLookup.get(psRead);
				// set up TXCKI pin - if applicable
				if (gateModeIsActive && (getClockValue(txconVal) == 1)) {
						// Ignore gate if 32bit mode and clock are set at the same time.
						warningHandler.outputWarning(MessageHandler.WARNING.TIMER_W001_GATE_AND_EXTCLOCK_ENABLED);
						// When gate and external clock are both requested, the gate is dropped and
						// the external clock branch is taken.
						gateModeIsActive = false;
				}
				// Without an external pin, the warning is given and currentState keeps its
				// previous value.
				if (gateModeIsActive) {
					if (hasExtPin()) {
						if (psRead > 0) {
							if (noCountState) {
								currentState = TimerState.GATED32ROLLOVER_WITHPS;
							} else {
								currentState = TimerState.GATED32PSINCREMENT;
							}
						} else {
							if (noCountState) { // period is 0, 1 cycle
								currentState = TimerState.GATED32ROLLOVER_NOPS;
							} else {
								currentState = TimerState.GATED32INCREMENT_NOPS;
							}
						}
					} else {
						warningHandler.outputWarning(MessageHandler.WARNING.TIMER_W002_NO_PIN_AVAILABLE);
					}
				} else if (getClockValue(txconVal) == 1) { // external clock mode enabled
					if (hasExtPin()) {
						externalClockMode = true;
						if (psRead > 0) {
							if (noCountState) {
								currentState = TimerState.EXTCLK32ROLLOVER_WITHPS;
							} else {
								currentState = TimerState.EXTCLK32PSINCREMENT;
							}
						} else { // no prescaler
							if (noCountState) { // period is 0, 1 cycle
								currentState = TimerState.EXTCLK32ROLLOVER_NOPS;
							} else {
								currentState = TimerState.EXTCLK32INCREMENT_NOPS;
							}
						}
					} else {
						warningHandler.outputWarning(MessageHandler.WARNING.TIMER_W002_NO_PIN_AVAILABLE);
					}
				} else {
					if (psRead > 0) { // prescaler enabled
						if (noCountState) {
							currentState = TimerState.TIMER32ROLLOVER_WITHPS;
						} else {
							currentState = TimerState.TIMER32PSINCREMENT;
						}
					} else { // no prescaling
						if (noCountState) {
							currentState = TimerState.TIMER32ROLLOVER_NOPS;
						} else {
							currentState = TimerState.TIMER32REGINCREMENT_NOPS;
						}
					}
				}
				// An external clock timer leaves the active list because its updates come from the
				// clock pin observer; the other modes are added.
				if (!externalClockMode) {
					addToActiveList();
				} else {
					removeFromActiveList();
				}
			} else {// timerOn
				// nothing to do - basically the timer is off.
				resetPrescaleCount();
				removeFromActiveList();
			}
		}
	}
		
	/**
	 * Asynchronous counting is never enabled for this timer, so the check does nothing.
	 */
	@Override protected void checkForAsynchMode() {
		// not possible in 32 bit mode.
		return;
	}
	
	/**
	 * Announces PERIOD_MATCH to this peripheral's observers.
	 */
	private void set32BitPeriodMatch() {
		notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, Timer.TimerEvent.PERIOD_MATCH);
	}
	
	/**
	 * In 16-bit mode the TMRXIF flag is raised. In 32-bit mode the TMRYIF flag is raised, and a
	 * single TimerBInterrupt observer is attached on first use, so each delayed interrupt also
	 * sends a period match.
	 */
	@Override protected void setInterrupt() {
		if (!isTimer32BitMode()) {
			delayedInterrupt.setInterruptFlagMask(data.getMask(TimerField.TimerSFR.IFS, TimerField.TMRXIF));
			super.setInterrupt();
		}
		else {
			// A single TimerBInterrupt observer is added the first time this method is called in
			// 32-bit mode.
			// assume the TMRY interrupt flag is associated with the high order timer.
			delayedInterrupt.setInterruptFlagMask(data.getMask(TimerField.TimerSFR.IFS, TimerField.TMRYIF));
			if (timerBInterruptObserver == null) {
				timerBInterruptObserver = new TimerBInterrupt();
				delayedInterrupt.addObserver(timerBInterruptObserver);
			}
			super.setInterrupt();
		}
	}

	/**
	 * Reads the flag, not timerMode; init, reset, set32BitMode and clearTimer32BitMode set both
	 * together.
	 */
	protected boolean isTimer32BitMode() {
		return timer24Is32BitMode;
	}

	/**
	 * Writes at the SFR's address in the memory model rather than through SFR.write.
	 */
	private void writeMem(TimerField.TimerSFR s, long val) {
		SFR sfr = data.getMappedSFR(s);
		mem.WriteWord(sfr.getAddress(), val);
	}
	
	/**
	 * On the low component, TMRX and PRX are cut back to 16 bits, the interceptors are detached
	 * and then the partner is cleared. The high component rewrites its control register with its
	 * stored value. Because timerMode is already 16-bit, the observer no longer forces that value
	 * to zero.
	 */
	protected void clearTimer32BitMode() {
		// for 32bit switching of Timer config register... but specifics are vague!
		timerMode = TimerB.TimerBMode.Mode16Bit;
		timer24Is32BitMode = false;
		
		if (!timerIsHighComponent) {
			SFR sfrTMRX = data.getMappedSFR(TimerField.TimerSFR.TMRX);
			writeMem(TimerField.TimerSFR.TMRX, sfrTMRX.read() & 0xffff);
			sfrTMRX.removeInterceptor(tmrxInterceptor);
			SFR sfrPRX = data.getMappedSFR(TimerField.TimerSFR.PRX);
			writeMem(TimerField.TimerSFR.PRX, sfrPRX.read() & 0xffff);
			sfrPRX.removeInterceptor(prxInterceptor);
			if (highPeripheral != null) {
				highPeripheral.clearTimer32BitMode();
			}
		} else {
			SFR sfrTXCON = data.getMappedSFR(TimerField.TimerSFR.TXCON);
			sfrTXCON.write(data.getStoredValue(TimerField.TimerSFR.TXCON));
		}
		
	}
	
	/**
	 * The low component packs TMRY into the upper half of TMRX and PRY into PRX, e.g. TMRY 0x0002
	 * and TMRX 0x0010 give 0x20010, and then attaches the interceptors. The high component leaves
	 * the active list and zeroes its control register without notification. The flags are set
	 * before the mode cascades to the partner.
	 */
	protected void set32BitMode() {
		if (!timerIsHighComponent) {
			SFR sfrTMRX = data.getMappedSFR(TimerField.TimerSFR.TMRX);
			SFR sfrTMRY = data.getMappedSFR(TimerField.TimerSFR.TMRY);
			writeMem(TimerField.TimerSFR.TMRX, sfrTMRX.read() | (sfrTMRY.read() << 16));
			sfrTMRX.addInterceptor(tmrxInterceptor);
			SFR sfrPRX = data.getMappedSFR(TimerField.TimerSFR.PRX);
			SFR sfrPRY = data.getMappedSFR(TimerField.TimerSFR.PRY);
			writeMem(TimerField.TimerSFR.PRX, sfrPRX.read() | (sfrPRY.read() << 16));
			sfrPRX.addInterceptor(prxInterceptor);
		} else { // high component
			removeFromActiveList();
			SFR sfrTYCON = data.getMappedSFR(TimerField.TimerSFR.TXCON);
			sfrTYCON.writeWithoutNotify(0);
		}
		timer24Is32BitMode = true;
		timerMode = TimerBMode.Mode32Bit;
		if (highPeripheral != null) {
			highPeripheral.set32BitMode();
		}
	}
	
	/**
	 * In 32-bit mode the period is PRY in the upper half and PRX in the lower, e.g. PRY 0x0001 and
	 * PRX 0x86A0 give 0x186A0.
	 */
	@Override protected long getPR() {
		if (isTimer32BitMode()) {
			SFR sfrPRX = data.getMappedSFR(TimerField.TimerSFR.PRX);
			SFR sfrPRY = data.getMappedSFR(TimerField.TimerSFR.PRY);
			return (sfrPRX.read() | (sfrPRY.read() << 16));
		}
		else {
			return super.getPR();
		}
	}
	
	/**
	 * Writes both halves in every mode: the low 16 bits to PRX and the rest to PRY.
	 */
	@Override
	protected void setPR(long p) {
		SFR sfrPRX = data.getMappedSFR(TimerField.TimerSFR.PRX);
		SFR sfrPRY = data.getMappedSFR(TimerField.TimerSFR.PRY);
		sfrPRX.write(p & 0xffff);
		sfrPRY.write(p >> 16);
	}
	
	/**
	 * Flags return to 16-bit mode before TimerA's reset runs.
	 */
	@Override public void reset() {
		timerMode = TimerBMode.Mode16Bit;
		timer24Is32BitMode = false;
		super.reset();
	}
	
	/**
	 * A high component in 32-bit mode skips updates entirely. Otherwise the 32-bit state machine
	 * steps first, and TimerA's update follows.
	 */
	@Override public void update() {
	    if (!isTimer32BitMode() || !timerIsHighComponent) {

	        update32bit();

	        /**
	         * Timer A should use the same external pin (TXCK) anyway.
	         */
	        super.update();

	    }
	}
	
	/**
	 * One step of the 32-bit state machine. Increment states move to rollover when the count
	 * reaches the period. Rollover states zero the count, call updateOC and go back to counting
	 * unless the period is zero. Prescaled groups alternate between a PSINCREMENT state counting
	 * psVal updates and one increment step. E.g. internal clock, no prescaler and PR 3 count 1, 2,
	 * 3, and the next update zeroes the count, so one period is four updates.
	 */
	public void update32bit() {
		// TODO: add asychronous mode detection.  Check SIDL?
		// Input clock mode is synchronous with this update call.
		Pin.PinState pinState = getPinValue(TimerPin.TXCKI);
		switch (currentState) {
		// timer on & prescaler disabled & gated mode enabled.
		case GATED32INCREMENT_NOPS:
			// Gated states count only while the pin reads high. The first low reading after a high
			// one raises the interrupt, and previousPinStateLow stops it repeating.
			if (pinState == Pin.PinState.HIGH) {
				long tmr = getTMR();
				long pr = getPR();
				tmr++;
				setTMR(tmr);
				previousPinStateLow = false;
				if (tmr == pr) {
					set32BitPeriodMatch();
					currentState = TimerState.GATED32ROLLOVER_NOPS;
				}
			} else if (!previousPinStateLow) {
				if (pinState == Pin.PinState.LOW) {
					setInterrupt();
					previousPinStateLow = true;
				}
			}
			break;
		// timer on & prescaler disabled & gated mode enabled.
		case GATED32ROLLOVER_NOPS:
			// A zero period keeps the timer here, so each high update re-zeroes it.
			if (pinState == Pin.PinState.HIGH) {
				long period = getPR();
				setTMR(0);
				previousPinStateLow = false;
				if (period != 0) {
					currentState = TimerState.GATED32INCREMENT_NOPS;
				}
				updateOC();
				// no prescaler involved so don't decrement cycle inhibit.
			} else if (!previousPinStateLow) {
				if (pinState == Pin.PinState.LOW) {
					setInterrupt();
					previousPinStateLow = true;
				}
			}
			break;
		// timer on & prescaler enabled & gated mode enabled.
		case GATED32INCREMENT_WITHPS:
			if (pinState == Pin.PinState.HIGH) {
				long tmr = getTMR();
				long pr = getPR();
				previousPinStateLow = false;
				tmr++;
				setTMR(tmr);
				if (tmr == pr) {
					set32BitPeriodMatch();
					currentState = TimerState.GATED32ROLLOVER_WITHPS;
				} else {
					currentState = TimerState.GATED32PSINCREMENT;
				}
			} else if (!previousPinStateLow) {
				if (pinState == Pin.PinState.LOW) {
					setInterrupt();
					previousPinStateLow = true;
				}
			}
			break;
		// timer on & prescaler enabled & gated mode enabled.
		case GATED32PSINCREMENT:
			// After psVal high updates the prescaler restarts, and the next high update increments
			// the count.
			if (pinState == Pin.PinState.HIGH) {
				prescaleCycleCount++;
				previousPinStateLow = false;
				if (prescaleCycleCount == psVal) {
					resetPrescaleCount();
					currentState = TimerState.GATED32INCREMENT_WITHPS;
				}
			} else {
				if (!previousPinStateLow) {
					if (pinState == Pin.PinState.LOW) {
						setInterrupt();
						previousPinStateLow = true;
					}
				}
			}
			break;
		// timer on & prescaler enabled & gated mode enabled.
		case GATED32ROLLOVER_WITHPS:
			if (pinState == Pin.PinState.HIGH) {
				prescaleCycleCount++;
				previousPinStateLow = false;
				if (prescaleCycleCount == psVal) {
					long pr = getPR();
					setTMR(0);
					resetPrescaleCount();
					if (pr != 0) {
						currentState = TimerState.GATED32PSINCREMENT;
					}
					updateOC();
				}
			} else {
				if (!previousPinStateLow) {
					if (pinState == Pin.PinState.LOW) {
						setInterrupt();
						previousPinStateLow = true;
					}
				}
			}
			break;
		// timer on & prescaler disabled & external clock mode enabled.
		// timer increments every rising pin edge
		case EXTCLK32INCREMENT_NOPS:
			// Each pin-driven update increments, and incTimerCheckRollover sends the period match
			// and interrupt.
			previousPinStateLow = false;
			if (incTimerCheckRollover()) {
				currentState = TimerState.EXTCLK32ROLLOVER_NOPS;
			}
			// no cycle inhibits in no prescaling
			break;
		// timer on & prescaler disabled & external clock mode enabled.
		case EXTCLK32ROLLOVER_NOPS:
			setTMR(0);
			previousPinStateLow = false;
			if (getPR() > 0) {
				currentState = TimerState.EXTCLK32INCREMENT_NOPS;
			}
			updateOC();
			// no cycle inhibits in no prescaling
			break;
		// timer on & prescaler enabled & external clock mode enabled.
		case EXTCLK32INCREMENT_WITHPS:
			previousPinStateLow = false;
			if (incTimerCheckRollover()) {
				currentState = TimerState.EXTCLK32ROLLOVER_WITHPS;
			} else {
				currentState = TimerState.EXTCLK32PSINCREMENT;
			}
			break;
		// timer on & prescaler enabled & external clock mode enabled.
		case EXTCLK32ROLLOVER_WITHPS:
			prescaleCycleCount++;
			previousPinStateLow = false;
			if (prescaleCycleCount == psVal) {
				setTMR(0);
				resetPrescaleCount();
				if (getPR() != 0) {
					currentState = TimerState.EXTCLK32PSINCREMENT;
				}
				updateOC();
			}
			break;
		// timer on & prescaler enabled & external clock mode enabled.
		// stays in state until rising pin edge - only way to increment timer in this state.
		case EXTCLK32PSINCREMENT:
			prescaleCycleCount++;
			clearInc();
			previousPinStateLow = false;
			if (prescaleCycleCount == psVal) {
				resetPrescaleCount();
				currentState = TimerState.EXTCLK32INCREMENT_WITHPS;
			}
			break;
		// monitors for Timer == PR2 - not looking at external pin.
		case TIMER32REGINCREMENT_NOPS:
			if (incTimerCheckRollover()) {
				currentState = TimerState.TIMER32ROLLOVER_NOPS;
			}
			// no cycle inhibits in no prescaling
			break;
		// monitors for Timer == PR2 - not looking at external pin.
		case TIMER32ROLLOVER_NOPS:
			long periodVal = getPR();
			setTMR(0);
			if (periodVal != 0) {
				currentState = TimerState.TIMER32REGINCREMENT_NOPS;
			}
			updateOC();
			// no cycle inhibits in no prescaling
			break;
		// monitors for Timer == PR2 - not looking at external pin.
		case TIMER32REGINCREMENT_WITHPS:
			if (incTimerCheckRollover()) {
				currentState = TimerState.TIMER32ROLLOVER_WITHPS;
			} else {
				currentState = TimerState.TIMER32PSINCREMENT;
			}
			break;
		// monitors for Timer == PR2 - not looking at external pin.
		case TIMER32ROLLOVER_WITHPS:
			prescaleCycleCount++;
			if (prescaleCycleCount == psVal) {
				setTMR(0);
				resetPrescaleCount();
				if (getPR() != 0) {
					currentState = TimerState.TIMER32PSINCREMENT;
				}
				updateOC();
			}
			break;
		// timer spins in this state until Timer == PR2
		// not looking at external pin.
		case TIMER32PSINCREMENT:
			// Stays here for psVal updates, e.g. psVal 7 gives seven updates here plus one
			// increment update, eight per count.
			prescaleCycleCount++;
			clearInc();
			if (prescaleCycleCount == psVal) {
				resetPrescaleCount();
				currentState = TimerState.TIMER32REGINCREMENT_WITHPS;
			}
			break;
		// Any state not listed here changes nothing in this step.
		default:
			break;
		}
	}
	
	/**
	 * True when the low 32 bits equal the period or sit at the 32-bit maximum, so a count of
	 * 0xFFFFFFFF matches any period.
	 */
	protected boolean rolloverState32(long timerVal, long periodVal) {
		// Matching uses the low 32 bits. The second test compares against the 32-bit overflow
		// value.
		return ( ((timerVal & 0xffffffffL) == (periodVal & 0xffffffffL)) || ((timerVal & 0xffffffffL) == (TimerBMode.Mode32Bit.overflow() & 0xffffffffL)));
	}
	
	/**
	 * Runs after a write to TMRX from elsewhere in 32-bit mode, reading the live control register.
	 * If the count is at the period or the maximum, it sends a period match and raises the
	 * interrupt only if the timer is on. It then moves currentState to its group's rollover state,
	 * so the next update zeroes the count.
	 */
	protected void recheckTimer32() {
		long timerVal = getTMR();
		long periodVal = getPR();
		long txconVal = data.getMappedSFR(TimerField.TimerSFR.TXCON).read();
		boolean tmrOn = data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TMRXON, txconVal) == 1;
		if (rolloverState32(timerVal, periodVal)) {
			// assume the TMRY interrupt flag is associated with the high order timer.
			set32BitPeriodMatch();
			if (tmrOn) {
				setInterrupt();
			}
			switch (currentState) {
			case GATED32INCREMENT_NOPS:
			case GATED32ROLLOVER_NOPS:
				// Prescaled increment states in each group map to the WITHPS rollover, as the WITHPS
				// states do; only the NOPS states map to the NOPS rollover.
				currentState = TimerState.GATED32ROLLOVER_NOPS;
				break;
			case GATED32PSINCREMENT:
			case GATED32INCREMENT_WITHPS:
			case GATED32ROLLOVER_WITHPS:
				currentState = TimerState.GATED32ROLLOVER_WITHPS;
				break;
			case EXTCLK32INCREMENT_NOPS:
			case EXTCLK32ROLLOVER_NOPS:
				currentState = TimerState.EXTCLK32ROLLOVER_NOPS;
				break;
			case EXTCLK32PSINCREMENT:
			case EXTCLK32INCREMENT_WITHPS:
			case EXTCLK32ROLLOVER_WITHPS:
				currentState = TimerState.EXTCLK32ROLLOVER_WITHPS;
				break;
			case TIMER32REGINCREMENT_NOPS:
			case TIMER32ROLLOVER_NOPS:
				currentState = TimerState.TIMER32ROLLOVER_NOPS;
				break;
			case TIMER32PSINCREMENT:
			case TIMER32REGINCREMENT_WITHPS:
			case TIMER32ROLLOVER_WITHPS:
				currentState = TimerState.TIMER32ROLLOVER_WITHPS;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reads TXCKPS from the stored control value; a field outside 0 to 7 returns 0, otherwise the
	 * lookup entry, e.g. 3 gives 7.
	 */
	@Override
	public short getPrescalerValue() {
		long txconVal = data.getStoredValue(TimerField.TimerSFR.TXCON);
		int prescalerRatio = (int)data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TXCKPS, txconVal);
		if (prescalerRatio < 0 || prescalerRatio > 7) {
			return 0;
		}
		return prescalerLookup.get(prescalerRatio).shortValue();
	}

	/**
	 * Only timerMode changes, so this affects disableIn32BitMode but not isTimer32BitMode; a mode
	 * that is not a TimerBMode throws ClassCastException.
	 */
	@Override
	public void setMode(Enum<? extends TimerMode> mode) {
		timerMode = (TimerB.TimerBMode)mode;
	}
	
	/**
	 * Combines like getPR, e.g. TMRY 0xFFFF and TMRX 0xFFFF give 0xFFFFFFFF.
	 */
	@Override protected long getTMR() {
		if (isTimer32BitMode()) {
			SFR sfrTMRX = data.getMappedSFR(TimerField.TimerSFR.TMRX);
			SFR sfrTMRY = data.getMappedSFR(TimerField.TimerSFR.TMRY);
			return (sfrTMRX.read() | (sfrTMRY.read() << 16));
		}
			else {
			return super.getTMR();
		}
	}	
	
	/**
	 * In 32-bit mode TMRX gets the low 16 bits and TMRY the rest. internalWrite is set so the
	 * resulting TMRX notifications neither reset the prescaler nor recheck a match.
	 */
	@Override
	protected void setTMR(long t) {
		if (isTimer32BitMode()) {
			SFR sfrTMRX = data.getMappedSFR(TimerField.TimerSFR.TMRX);
			SFR sfrTMRY = data.getMappedSFR(TimerField.TimerSFR.TMRY);
			long x = t & 0xffffl;
			long y = t >> 16;
			internalWrite = true;
			sfrTMRX.write(x);
			sfrTMRY.write(y);
			internalWrite = false;
		} else {
			super.setTMR(t);
		}
	}

	/**
	 * Adds one and compares the low 32 bits with the period. On a match it sends a period match,
	 * raises the interrupt only for a non-zero period, and returns true so the caller enters
	 * rollover; e.g. PR 5 and count 4 give 5 and true.
	 */
	@Override
	public boolean incTimerCheckRollover() {
		long timerVal = getTMR();
		timerVal++;
		setTMR(timerVal);
		long periodValue = getPR();
		if ((timerVal & 0xffffffffl) == periodValue) {
			set32BitPeriodMatch();
			if (periodValue > 0) {
				setInterrupt();
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only for a high component in Mode32Bit; the observer then holds its control register at
	 * zero.
	 */
	protected boolean disableIn32BitMode() {
	    return (timerMode == TimerBMode.Mode32Bit) && timerIsHighComponent;
	}
	
	/**
	 * Clears only the prescaler counter.
	 */
	@Override protected void resetPrescaleCount() {
		prescaleCycleCount = 0;
	}
	
	protected SFR.SFRObserver timerHighObserver = null;
	/**
	 * Set from the ISHIGH parameter in init.
	 */
	protected boolean timerIsHighComponent = false;
	/**
	 * The flag returned by isTimer32BitMode.
	 */
	protected boolean timer24Is32BitMode = false;
	/**
	 * Partner named by HIGHCOMPONENT; mode changes on this instance are repeated on it.
	 */
	protected TimerB highPeripheral = null;
	/**
	 * Only the low component creates these two interceptors.
	 */
	private SFR.SFRInterceptor tmrxInterceptor = null;
	private SFR.SFRInterceptor prxInterceptor = null;
	private Memory mem = null;
	/**
	 * Created once, on the first setInterrupt call in 32-bit mode.
	 */
	private Peripheral.PeripheralObserver timerBInterruptObserver = null;
}
