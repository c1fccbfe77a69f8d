/*
 * Simulates peripheral pin select. During init it scans the data store's pin descriptions and
 * attaches an RPINObserver to the "<signal>R" SFR of each virtual input signal and an RPXRObserver
 * to the "<signal>R" SFR of each physical-pin signal with a nonzero PPS group. It also builds two
 * lookup lists keyed by PPS group and value: one of RP pins and one of virtual output signals.
 * When an observed SFR changes while the IOLOCK field is 0, the observer resolves the new value
 * through these lists and maps a virtual pin onto a physical pin; otherwise it writes the previous
 * value back. IOLOCKObserver accepts IOLOCK changes only while ioLockLocked is false, and
 * ObserverSYSKEYLock clears that flag on a SYSKEYLOCK unlock event unless permanentlyLocked is
 * set. The shared updating flag keeps these restoring writes from re-triggering the observers.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinDefault;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.PinVirtual;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Peripheral Pin Select plugin for Peripheral Manager
 * 
 */
public class PPS extends PeripheralDefault
{
	protected final String KEY_IOL1WAY = "IOL1WAY";
	protected final String KEY_IOLOCK = "IOLOCK";
	/**
	 * Regex for RP pin signal names: "RP", then an optional single letter A to G, then any number
	 * of digits. Because the digits are optional, a bare "RP" also matches.
	 */
	protected final String PATTERN_RPIN = "RP[A-G]?[0-9]*";

	/**
	 * Fuse value read each time IOLOCK changes while unlocked; a value of 1 makes a transition of
	 * IOLOCK to 1 permanent.
	 */
	protected Config configIOL1WAY = null;

	protected String fieldIOLOCK = null;        //name of IOLOCK field
	/**
	 * Starts true, so IOLOCK changes are reverted until SYSKEYLOCK reports UNLOCKED.
	 */
	protected boolean ioLockLocked = true;      //true while writes to IOLOCK are blocked
	protected Peripheral periphSYSKEYLock = null;
	/**
	 * Once set, an UNLOCKED event leaves ioLockLocked true, so IOLOCK can no longer change.
	 */
	protected boolean permanentlyLocked = false;
        
	protected PinSet pinSet = null;
	/**
	 * Last accepted IOLOCK value; a rejected change is restored to this value. It starts at 0
	 * regardless of the SFR's own value.
	 */
	protected long prevIOLOCK = 0;
	protected Processor processor = null;
	protected SFR sfrIOLOCK = null;
        
	/**
	 * Filled in init with every signal matching PATTERN_RPIN; searched by getRPPinName to turn an
	 * input-select value into a pin name.
	 */
	private ArrayList<RPPinInfo> rpPinInfo = new ArrayList<>();
        
	protected SFRSet sfrSet = null;
	/**
	 * Shared by all observer instances of this PPS object, so a restoring write made by any
	 * observer is ignored by every observer, not only the one that made it.
	 */
	protected boolean updating = false;
        
	/**
	 * Virtual output signals, searched by getOutSignalName to turn an output-select value into a
	 * signal name.
	 */
	private ArrayList<RPPinInfo> virtualPinInfo = new ArrayList<>();
        
	/**
	 * Monitors changes to SFR RPINRx.  Writes are allowed only when IOLOCK is 0.
	 * Also maps virtual pin to physical pin.
	 */
	protected class RPINObserver implements SFR.SFRObserver {
		protected String  fieldName = null;
		/**
		 * Group of the virtual input's signal; together with the SFR field value it selects an RP
		 * pin from rpPinInfo.
		 */
		protected int     ppsGroup = 0;
		protected int     ppsVal = 0;
		protected long    prevVal = 0;
		protected SFR     sfr = null;
		protected PinVirtual  virtualPin = null;
		public RPINObserver(SFR SFR, String FieldName, PinVirtual VirtualPin) {
			fieldName   = FieldName;
			sfr   = SFR;
			virtualPin       = VirtualPin;
			// Captured at construction, so a write made while locked reverts to the value the
			// field had when init ran.
			prevVal = SFR.getFieldValue(FieldName);
			ppsGroup = VirtualPin.getSignal().getPPSGroup();
			ppsVal   = VirtualPin.getSignal().getPPSVal();
		}
		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
                    if (!updating) {
			if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                            updating = true;
                            // An IOLOCK field of 0 means selections may change; any other value
                            // undoes the write below.
                            if (sfrIOLOCK.getFieldValue(fieldIOLOCK) == 0) {
                                long curVal = generator.getFieldValue(fieldName);
                                // For example, with ppsGroup 2 and a field value of 5, this looks
                                // for the RP pin whose group is 2 and whose value is 5.
                                Pin pin = getRPPin(ppsGroup, (int)curVal);
                                // Only a real physical pin is mapped. If no RP pin matches, the
                                // existing mapping stays, but prevVal still takes the new value.
                                if (pin != null && pin instanceof PinDefault && !(pin instanceof PinVirtual)) {
                                    virtualPin.mapPin((PinDefault)pin);
                                }
                                prevVal = curVal;
                            } else {
                                // Restores the field, which fires SFR_CHANGED again; updating is
                                // still true, so that event is ignored.
                                sfr.setFieldValue(fieldName, prevVal);
                            }
                            updating = false;
                        }
                    }
		}//update
                
                /**
                 * Looks up the name by group and value, then fetches the pin from pinSet. It
                 * returns null when either lookup fails.
                 */
                protected Pin getRPPin(int group, int val) {
                        SimulatorDataStore.PinDesc pinDesc = null;
                        String pinName = null;
			Pin rpPin = null;
			pinName = getRPPinName(group, val);
			if (pinName != null) {
				rpPin = pinSet.getPin(pinName);
			}
                        return rpPin;
		}//getRPPin
                
	}//class RPINObserver

	/**
	 * Monitors *_RPx SFR corresponding to RPn pins and mapping virtual pins to physical pins.
	 */
	protected class RPXRObserver implements SFR.SFRObserver {
		protected long     prevVal = 0;
		protected SFR      sfr = null;
		protected Pin      pin = null;
		/**
		 * Virtual output pin currently driving this physical pin; kept so it can be unmapped
		 * before a new selection is applied.
		 */
		protected PinVirtual   curMappedPin = null;
		protected String   pinName = null;
		protected String   fieldName = null;
		protected int      ppsGroup;

		/**
		 * Constructor
		 * @param SFR - SFR to monitor
		 * @param physicalPin - physical pin to which SFR's field is related
		 * @param PPSGroup - PPS group of the pin's signal
		 */
		public RPXRObserver(SFR SFR, Pin physicalPin, int PPSGroup) {
			sfr   		= SFR;
			pin   		= physicalPin;
			pinName		= ((PinDefault)physicalPin).getSignal().getName();
			// The SFR's own name is used as the field name, so the whole register value is treated
			// as the selection value.
			fieldName   = SFR.getName();
			// Starting value; a write made while IOLOCK is set is reverted to it.
			prevVal 	= SFR.getFieldValue(fieldName);
			ppsGroup    = PPSGroup;
		}//constructor

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
                    if (!updating) {
                        // Unlike RPINObserver, this sets the flag before checking the event type,
                        // so events of any kind are handled inside the guard.
                        updating = true;
			if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                            if(sfrIOLOCK.getFieldValue(fieldIOLOCK) == 0) {
                                long curVal = generator.getFieldValue(fieldName);
                                // Rewriting the same value does nothing, so an existing mapping is
                                // not torn down and rebuilt.
                                if (curVal != prevVal) {
                                    if (curMappedPin != null) {
                                        // Detaches the physical pin from the old signal first, so
                                        // two outputs never drive it at once after a change.
                                        curMappedPin.unmapPin((PinDefault)pin);
                                    }
                                    // For example, with group 1 and a value of 3, this looks for
                                    // the virtual output signal whose group is 1 and whose value
                                    // is 3.
                                    String targetSignalName = getOutSignalName(ppsGroup, (int)curVal);
                                    if(targetSignalName != null) {
                                            curMappedPin = (PinVirtual)pinSet.getPin(targetSignalName);
                                            if(curMappedPin != null) {
                                                curMappedPin.mapPin((PinDefault)pin);
                                            }
                                    }
                                    prevVal = curVal;
                                }
                            } else {
                                sfr.setFieldValue(fieldName, prevVal);
                            }
                        }
                        updating = false;
                    }
		}//update
	}//class RPXRObserver

	/**
	 * IOLOCKObserver -- monitors the IOLOCK SFR.  Supports permanent locking of IOLOCK if IOL1WAY fuse is set.
	 * If not, then permanent locking is ignored.  After locking, ignores all writes until SYSKEYLock is
	 * "unlocked".
	 */
	protected class IOLOCKObserver implements SFR.SFRObserver {

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
                    if (!updating) {
			if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                            updating = true;
                            long curIOLOCK = sfrIOLOCK.getFieldValue(fieldIOLOCK);

                            // Only a real transition is checked; a write of the same value needs
                            // neither acceptance nor reverting.
                            if(curIOLOCK != prevIOLOCK) {
                                    if(!ioLockLocked) {
                                            // For example, while unlocked, IOLOCK going from 0 to
                                            // 1 with the fuse at 1 sets permanentlyLocked; later
                                            // unlocks then cannot reopen it.
                                            if (curIOLOCK == 1 && configIOL1WAY.get() == 1) {
                                                    permanentlyLocked = true;
                                            }
                                            prevIOLOCK = curIOLOCK;
                                    } else {
                                        // Locked: puts the old value back. The updating flag hides
                                        // the SFR_CHANGED event this write causes.
                                        sfrIOLOCK.setFieldValue(fieldIOLOCK, prevIOLOCK);
                                    }
                            }//curIOLOCK != prevIOLOCK
                            updating = false;
                        }//SFR_CHANGED
                    }//!updating
		}//update
	}//IOLOCKObserver

	/**
	 * ObserverSYSKEYLock -- listen for unlock messages from SYSKEYLock.  If so, then unlock IOLOCK
	 */
	protected class ObserverSYSKEYLock implements Peripheral.PeripheralObserver {
		@Override
		public void notify(Peripheral generator, Peripheral.PeripheralObserver.PeripheralEvent event, Object eventObject) {
			if(event == Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT) {
				if(eventObject instanceof SYSKEYLock.LockEvent) {
					switch((SYSKEYLock.LockEvent)eventObject) {
						case LOCKED:
							ioLockLocked = true;
							break;
						case UNLOCKED:
							// Unlocking opens IOLOCK only when the permanent lock has not been
							// set.
							ioLockLocked = permanentlyLocked;
							break;
					}//switch
				}//eventObject instanceof LockEvent
			}//PERIPH_EVENT
		}//notify
	}//ObserverSYSKEYLock

	public PPS(String peripheralName) {
		super(peripheralName);
	}

	/***********************************************************************
	 * Get references to needed resources.
	 * Others are allocated here as well.
	 ***********************************************************************/
	@Override
	public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
		super.init(DS, PD);
		processor = dataStore.getProcessor();
		pinSet = processor.getPinSet();
		sfrSet = processor.getSFRSet();

		// Config and SFR references are fetched once here; the observers below read them on every
		// event, so init must run before any SFR event.
		configIOL1WAY = getConfig(KEY_IOL1WAY);
		configIOL1WAY.get();

		sfrIOLOCK   		= getSFR(KEY_IOLOCK);
		fieldIOLOCK 		= getFieldString(KEY_IOLOCK);

		Pin pin = null;
                SimulatorDataStore.PinDesc pinDesc = null;
		String pinName = null;
		SFR sfr = null;
		
                //Look for input RPn signals and add observers to RPINR SFRs.
                for (int p = 0; p < dataStore.getNumPins(); p++) {
                        pinDesc = dataStore.getPinDesc(p);
                        if (pinDesc != null && pinDesc.getIsVirtual() && 
                                pinDesc.getSignal(0).getIOType() == Pin.IOType.INPUT) {
                            pinName = pinDesc.getSignal(0).getName();
                            pin = pinSet.getPin(pinName);
                            sfr = sfrSet.getSFR(pinName + "R");

                            if(pin != null && sfr != null && pin instanceof PinVirtual) {
                                    sfr.addObserver(new RPINObserver(sfr, pinName + "R", (PinVirtual)pin));
                            }
                        }
                }
		
		//Connect all *R observers for alternate signals (real pins).
                for (int p = 0; p < dataStore.getNumPins(); p++) {
                        pinDesc = dataStore.getPinDesc(p);
                        if (pinDesc != null && !pinDesc.getIsVirtual()) {
                                for(SimulatorDataStore.SignalDesc signalDesc : pinDesc) {
                                    if (signalDesc.getPPSGroup() != 0) {
                                        pinName = signalDesc.getName();
                                        pin = pinSet.getPin(pinName);
                                        sfr = sfrSet.getSFR(pinName + "R");
                                        if (pin != null && sfr != null && !(pin instanceof PinVirtual)) {
                                            sfr.addObserver(new RPXRObserver(sfr, pin, signalDesc.getPPSGroup()));
                                        }
                                    }
                                }
                        }//if not null and not virtual
                }
		
		//collect all rpPins into general structure
                Pattern rpinPattern = Pattern.compile(PATTERN_RPIN);
                SimulatorDataStore.SignalDesc signalDesc = null;
                String signalName = null;
                for (int p = 0; p < dataStore.getNumPins(); p++) {
                        pinDesc = dataStore.getPinDesc(p);
                        for (int s = 0; s < pinDesc.getNumSignals(); s++) {
                            signalDesc = pinDesc.getSignal(s);
                            signalName = signalDesc.getName();
                            if (rpinPattern.matcher(signalName).matches()) {
                                rpPinInfo.add(new RPPinInfo(signalName, signalDesc.getPPSGroup(), signalDesc.getPPSVal()));
                            }
                        }
                }
                
                //collect all virtual pins having an output into general structure
                for (int p = 0; p < dataStore.getNumPins(); p++) {
                    pinDesc = dataStore.getPinDesc(p);
                    if (pinDesc.getIsVirtual()) {
                        signalDesc = pinDesc.getSignal(0);
                        Pin.IOType ioType = signalDesc.getIOType();
                        if (ioType == Pin.IOType.OUTPUT) {
                            virtualPinInfo.add(new RPPinInfo(signalDesc.getName(), signalDesc.getPPSGroup(), signalDesc.getPPSVal())); 
                        }
                    }
                }
                
		sfrIOLOCK.addObserver(new IOLOCKObserver());

		// Without a SYSKEYLOCK peripheral nothing ever clears ioLockLocked, so every IOLOCK change
		// is reverted.
		periphSYSKEYLock = processor.getPeripheralSet().getPeripheral("SYSKEYLOCK");
		if (periphSYSKEYLock != null) {
			periphSYSKEYLock.addObserver(new ObserverSYSKEYLock());
		}

	}//init
	
	/**
	 * Name, PPS group and PPS value of an RP pin or a virtual output signal
	 */
	class RPPinInfo {
            /**
             * The MAX_VALUE defaults never survive construction; all three fields are fixed by the
             * constructor and only read afterwards.
             */
            private String name = null;
            private int group = Integer.MAX_VALUE;
            private int  val = Integer.MAX_VALUE;
            public RPPinInfo(String name, int group, int val) {
                this.name = name;
                this.group = group;
                this.val = val;
            }
            public String getName() {
                return name;
            }
            public int getGroup() {
                return group;
            }
            public int getVal() {
                return val;
            }
	}
        
        /**
         * Return RP pin name given group and val, else null
         */
        protected String getRPPinName(int group, int val)
        {
                // Linear scan in which the first match wins, so if two RP pins share a group and
                // value, the one found earlier in data-store order is returned.
                String pinName = null;
                
                for (RPPinInfo pinInfo : rpPinInfo) {
                    if (pinInfo.getGroup() == group && pinInfo.getVal() == val) {
                        pinName = pinInfo.getName();
                        break;
                    }
                }
                return pinName;
        }
	
	//Get name of the output signal for specified group and val, else null
        protected String getOutSignalName(int group, int val) {
		// Same first-match scan as getRPPinName, but over virtualPinInfo; it returns null when no
		// output signal has this group and value.
		String signalName = null;
                
                for (RPPinInfo pinInfo : virtualPinInfo) {
                    if (pinInfo.getGroup() == group && pinInfo.getVal() == val) {
                        signalName = pinInfo.getName();
                        break;
                    }
                }
		return signalName;
	}

}
