package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.InputCapture;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Pin.PinObserver;
import com.microchip.mplab.mdbcore.simulator.Pin.PinObserver.PinEvent;
import com.microchip.mplab.mdbcore.simulator.Pin.PinState;
import com.microchip.mplab.mdbcore.simulator.PinDefault;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFREvent;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFREventSource;
import com.microchip.mplab.mdbcore.simulator.Signal;
import com.microchip.mplab.mdbcore.simulator.Simulator;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;
import com.microchip.mplab.mdbcore.simulator.peripheral.DelayedInterrupt;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;
import com.microchip.mplab.mdbcore.simulator.pic32.peripherals.InputCapture.InputCaptureField.InputCaptureSFR;

import static com.microchip.mplab.mdbcore.simulator.pic32.peripherals.InputCapture.InputCaptureField.*;

import java.awt.Color;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

/********************************************************************************************
 *  This class provides a model of the InputCapture peripheral.  It handles InputCapture Input
 *  events based on configuration information, reads and writes to the SFRs,
 *  maintains FIFO buffers, handles interrupt requests (but does not process
 *  the actual interrupt), and wakes the processor from Sleep when configured to do so.
 ********************************************************************************************/
public class InputCapture extends PeripheralDefault 
{
    /**
     * Capacity of the capture queue; captureCount never exceeds this, and both queue indices wrap
     * back to zero when they reach it.
     */
    protected static final int FIFO_SIZE = 4;
    //The maximum number of IRQ delay handlers required by this peripheral.
    //This is a constant - it should not be changed!
    protected static final int MAX_IRQ_DELAY_HANDLERS = 3;
    /**
     * Number of captured values waiting to be read from ICxBUF, from 0 to FIFO_SIZE.
     */
    protected int captureCount;

    /****************************************************************************************************
     * Bundles a Pin instance with a matching Signal name.
     ****************************************************************************************************/
    public class PinWithSignalName 	
    {
        private Pin    pin;
        private String name;
        private boolean isActive;

        public PinWithSignalName(Pin newPin, String newName) 
	{
            super();
            pin = newPin;
            name = newName;
            assert(newPin != null);
            assert(newName != null);
            assert(!newName.isEmpty());
            isActive = false;
	}

        public void setOwnership(boolean owned)
        {
            isActive = owned;
            if( owned )
                pin.acquireOwnership(name);
            else
                pin.releaseOwnership(name);
        }

        public boolean isActive()
        {
            return isActive;
        }
        public void setPin(Pin newPin)
        {
            assert(newPin != null);
            pin = newPin;
        }

        public void setName(String newName)
        {
            assert(newName != null);
            assert(!newName.isEmpty());
            name = newName;
        }

        public Pin getPin()
        {
            return pin;
        }

        public String getName()
        {
            return name;
        }

        public boolean signalMatches(Pin candidate)
        {
            Signal s = ((PinDefault)candidate).getSignal();
            return s.getName().equals(name);
        }
    }

    /**************************************************************************
     * Clears the capture queue, counters and status flags, resets the
     * delayed interrupt handlers and releases the capture pin.
     **************************************************************************/
    @Override
    public void reset()
    {
        this.queueWritePos = 0;
        this.queueReadPos = 0;
        this.captureCount = 0;
        this.postscaleCounter = 0;
        this.postscaleSetting = 0;
        this.prescaleSetting = 0;
        this.prescaleCounter = 0;
        Arrays.fill(this.captureBuffer, 0L);
        Arrays.fill(this.captureQueue, 0L);
        this.inputCaptureMode = InputCaptureMode.OFF;
        long icxconVal = this.sfrICXCON.read();
        icxconVal = this.data.setFieldValue(InputCaptureSFR.ICxCON, ICOV, icxconVal, 0);
        icxconVal = this.data.setFieldValue(InputCaptureSFR.ICxCON, ICBNE, icxconVal, 0);
        // internalWrite makes the control observer only store the new value instead of calling
        // configure, which would otherwise call reset again.
        this.internalWrite = true;
        this.sfrICXCON.privilegedWrite(icxconVal);
        this.internalWrite = false;
        // Resets every handler by counting down from the top, which also leaves
        // delayedInterruptIndex at 0 so the next interrupt uses handler 0.
        this.delayedInterruptIndex = MAX_IRQ_DELAY_HANDLERS;
        while (this.delayedInterruptIndex > 0)
        {
            this.interruptHandlers[--this.delayedInterruptIndex].reset();
        }
        // Releasing the pin means the pin observer ignores edges until a mode sets ownership
        // again.
        this.pinICX.setOwnership(false);
    }

    /**************************************************************************
    * The timer sources that may be captured.
    **************************************************************************/
    protected enum TimerSelection
   {
       TIMER_A, TIMER_B, TIMER_32BIT;
   }

    /**************************************************************************
    * The states of the capture sequencing.
    **************************************************************************/
    protected enum InputCaptureState
   {
       WAIT_ONE_CYCLE, DELAYED_REMOVE, READ_TIMER;
   }

    /**************************************************************************
     * The capture modes, with the ICM field values that select them.
     **************************************************************************/
    protected enum InputCaptureMode
    {
        DETECT_AND_INTERRUPT(7),
        /**
         * One mode covers two ICM codes: 4 selects a prescale of 4 and 5 a prescale of 16.
         */
        DETECT_RISING_EDGE_WITHPS(4,5),
        DETECT_RISING_EDGE(3),
        DETECT_FALLING_EDGE(2),
        DETECT_EITHER_EDGE(1),
        DETECT_EITHER_EDGE_START(6),
        /**
         * Modes 6 share the value 6; FEDGE picks between the rising and falling start variants,
         * and both then turn into DETECT_EITHER_EDGE_START after the first capture.
         */
        DETECT_RISING_EDGE_START(6),
        DETECT_FALLING_EDGE_START(6),
        /**
         * DISABLED has no ICM value; setMode uses it for any code no other mode matches.
         */
        DISABLED,
        OFF(0);

        private final int[] values;

        InputCaptureMode(int... values)
        {
            this.values = values;
        }

        public int[] value() { return values; }
     }

    /************************************************************************
     * Constructs this peripheral by calling the super class constructor
     * with the given name.
     ***********************************************************************/
    public InputCapture(String name) 
    {
        super(name);
    }

    /*************************************************************************************
     * Initialize this peripheral
     * @param dataStore - Values that are available to Peripherals
     * @param desc - Peripheral Descriptor
     **********************************************************************************/
    @Override
    public void init(SimulatorDataStore dataStore, SimulatorDataStore.PeriphDesc desc) 
    {
        super.init(dataStore, desc);
        processor = dataStore.getProcessor();
        String argPattern = desc.getParam(0).getPattern();
        controlObserver = this.new InputCaptureWriteObserver();
        readObserver = this.new InputCaptureReadObserver();
        pins = new EnumMap<InputCapturePin,PinWithSignalName>(InputCapturePin.class);
        data = new PeripheralSFRData<InputCaptureSFR, InputCaptureField>
                                (dataStore, desc, argPattern, InputCaptureSFR.class, 
                                 InputCaptureField.class, null);
        pinObserver = new InputCapturePinObserver();

        try
        {
            for(InputCapturePin p: InputCapturePin.values()) 
            {
                SimulatorDataStore.PeriphPinDesc pinPeriphDesc = this.periphDesc.getPinWithKey(p.key());
                String pinName = this.dataStore.getPinNameMatchingPattern(pinPeriphDesc.getPattern());
                pins.put(p,new PinWithSignalName(getPin(p.key()),pinName));
                pins.get(p).getPin().addObserver(pinObserver);
            }
            this.sfrICXCON = this.data.getMappedSFR(InputCaptureSFR.ICxCON);
            assert(this.sfrICXCON != null);
            this.sfrTMRA   = this.data.getMappedSFR(InputCaptureSFR.TMRA);
            assert(this.sfrTMRA != null);
            this.sfrTMRB   = this.data.getMappedSFR(InputCaptureSFR.TMRB);
            assert(this.sfrTMRB != null);
            this.sfrICXBUF = this.data.getMappedSFR(InputCaptureSFR.ICxBUF);
            assert(this.sfrICXBUF != null);
            this.pinICX = pins.get(InputCapturePin.ICX);
            assert(pinICX != null);
            this.sfrICXCON.addObserver(controlObserver);
            this.sfrICXBUF.addObserver(readObserver, SFR.SFRObserver.SFRObserverType.READ);
        }
        catch(AssertionError ae) 
        {
            // Any failed assert above becomes the data object's init failure, so a missing SFR or
            // pin mapping aborts init with one exception type.
            throw(new SimulatorException(data.getFailInitException().getType(),data.getFailInitException().getMessage()));
        }

        // Counts delayedInterruptIndex down from MAX_IRQ_DELAY_HANDLERS to 0, so handlers 2, 1 and
        // 0 are created and the index is left at 0 for setIRQDelay.
        while (this.delayedInterruptIndex > 0)
        {
            this.delayedInterruptIndex--;
            this.interruptHandlers[this.delayedInterruptIndex] = new DelayedInterrupt(this.name + "_IRQ_" + Integer.toString(this.delayedInterruptIndex));
            this.interruptHandlers[this.delayedInterruptIndex].init(dataStore, desc, 
                this.data.getMappedSFR(InputCaptureSFR.IFS),
                this.data.getMask(InputCaptureSFR.IFS, ICXIF));
        }

        inputCaptureMode = InputCaptureMode.OFF;
        currentState = InputCaptureState.READ_TIMER;

        simOutput = Lookup.getDefault().lookup(MessageMediator.class);
        userMessage = new Message("", NbBundle.getMessage(Simulator.class, "OpenIDE-Module-Name"), Color.RED,
              false, false,true);
        timerSelection = TimerSelection.TIMER_B;
    }


    /**************************************************************************
    * Controls how the response to accesses to this peripheral's SFRICXBUF
    * (input capture buffer, Note Bene, not TMRB).
    **************************************************************************/
    protected class InputCaptureReadObserver implements SFRObserver 
    {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source)
        {
            // Each read of ICxBUF pops the oldest capture and writes it back to the register, so
            // the value the program reads is the one just taken from the queue.
            if (generator.getName().equals(sfrICXBUF.getName())) 
            {
                sfrICXBUF.privilegedWrite(getICChar());
            }
        }
    }

    // if the control register is changed, field registers need to be updated
    protected class InputCaptureWriteObserver implements SFRObserver 
    {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source)
        {
            if (generator.getName().equals(sfrICXCON.getName()) &&
                event == SFR.SFRObserver.SFREvent.SFR_CHANGED &&
                source == SFR.SFRObserver.SFREventSource.INTERNAL)
            {
                // Writes made by this class set internalWrite so they only update the stored
                // value; other writes also take a snapshot and reconfigure.
                if (!internalWrite)
                {
                    data.takeSnapshot(InputCaptureSFR.ICxCON);
                    data.setStoredValue(InputCaptureSFR.ICxCON, generator.read());
                    configure();
                }
                else
                {
                    data.setStoredValue(InputCaptureSFR.ICxCON, generator.read());
                }
            }
        }
    }


    /*****************************************************************************************
    * Responds to changes on the input capture pin this peripheral controls.
    ****************************************************************************************/
    protected class InputCapturePinObserver implements PinObserver 
    {
        @Override
        public void update( Pin generator, PinEvent event  ) 
        {
            boolean negEdgeTransition = false;

            MPLABLogger.mplog.fine(InputCapture.peripheralObserverNotice(InputCapture.this.name,
                    generator.toString(),event.name()));
            // Edges count only while the pin is owned, this peripheral holds it, and the pin's
            // signal name matches the ICX signal.
            if (generator.isOwned() && pinICX.isActive() && pinICX.signalMatches(generator)) 
            {
                // internalPinChange suppresses the PIN_CHANGED event raised while setMode takes
                // ownership, so taking the pin never counts as an edge.
                if (event==PinEvent.PIN_CHANGED && !internalPinChange) 
                {
                    Pin.PinState edgeState = generator.get();
                    negEdgeTransition = (edgeState==PinState.LOW);
                    executeIC(negEdgeTransition);
                }
            }
        }
    }

    /*****************************************************************************
     * Information from the individual field registers are combined
     * to determine complete control information for the Input Capture peripheral.
     * <p>
     * Each field is obtained from the ICXCON register value.
     * Changes in ownership of pins are reflected through the mode setting.
     * This is called when the ICXCON register has been changed.
     *****************************************************************************/
    public void configure() 
    {
        long icxconVal = this.sfrICXCON.read();
        if (this.data.getFieldValue(InputCaptureSFR.ICxCON, ON, icxconVal) == 0) 
        {
            // With ON cleared, a reset happens only if some bit changed since the snapshot; a
            // write that leaves ICxCON unchanged keeps the queue.
            if ((this.data.getLastSnapshot(InputCaptureSFR.ICxCON) ^ icxconVal) > 0) 
            {
                this.reset();
            }
        }
        else 
        {
            // SIDL set means the module stops in power save, so runInPwrSave is its inverse.
            if ((icxconVal & this.data.getMask(InputCaptureSFR.ICxCON, SIDL)) > 0) {
                setRunInPowerSave(false);
            }
            else 
            {
                setRunInPowerSave(true);
            }
            setIRQPostScale((int)this.data.getFieldValue(InputCaptureSFR.ICxCON, ICI, icxconVal));
            setTimer((int)this.data.getFieldValue(InputCaptureSFR.ICxCON, ICTMR, icxconVal),
                     (int)this.data.getFieldValue(InputCaptureSFR.ICxCON, C32, icxconVal));
            // setMode goes last because modes 6 read FEDGE from the current register value and
            // mode 0 calls reset.
            setMode((int)this.data.getFieldValue(InputCaptureSFR.ICxCON, ICM, icxconVal));
        }
    }

    /************************************************************************
     * This method sets whether this peripheral runs in power save mode.
     * @param enable - True if this device should run in power save mode
     ***********************************************************************/
    public void setRunInPowerSave(boolean enable) 
    {
        this.runInPwrSave = enable;
    }

    /**************************************************************************************
     * This method acts upon an edge on the capture pin according to the current
     * configuration.
     * @param negativeEdge True for a falling edge, false for a rising edge.
     *************************************************************************************/
    public void executeIC(boolean negativeEdge)
    {
        switch(inputCaptureMode)
        {
            case DETECT_FALLING_EDGE:
                if( negativeEdge )
                    capture();
                break;
            case DETECT_RISING_EDGE:
                if( !negativeEdge )
                    capture();
                break;
            case DETECT_RISING_EDGE_WITHPS:
                if( !negativeEdge )
                {
                    // Captures on every prescaleSetting-th rising edge; with a prescale of 4,
                    // edges 1 to 3 only count and edge 4 captures and clears the counter.
                    if( ++this.prescaleCounter>=this.prescaleSetting )
                    {
                        capture();
                        this.prescaleCounter=0;
                    }
                }
                break;
            case DETECT_EITHER_EDGE:
                captureEveryEdge();
                break;
            case DETECT_AND_INTERRUPT:
                // This mode captures nothing; a rising edge only wakes the processor, and only
                // while inPwrSave is set.
                if( this.inPwrSave && !negativeEdge )
                {
                    this.dataStore.getProcessor().requestOperatingMode(OperatingMode.RUN,ProcessorWakeSource.PERIPHERAL);
                }
                break;
            case DETECT_RISING_EDGE_START:
                if( !negativeEdge )
                {
                    capture();
                    inputCaptureMode = InputCaptureMode.DETECT_EITHER_EDGE_START;
                }
                break;
            case DETECT_FALLING_EDGE_START:
                if( negativeEdge )
                {
                    capture();
                    inputCaptureMode = InputCaptureMode.DETECT_EITHER_EDGE_START;
                }
                break;
            case DETECT_EITHER_EDGE_START:
                capture();
                break;
            default:
                break;
        }
    }



    /**************************************************************************
    * Schedules a capture of the selected timer, or flags an overflow when the
    * capture buffer is full, and applies the interrupt postscaler.
    **************************************************************************/
    protected void capture()
    {
        long icxconVal = this.sfrICXCON.read();
        // A set ICOV blocks further captures even after room frees up, until the queue is drained
        // and getICChar clears it.
        if (this.captureCount < FIFO_SIZE
              && this.data.getFieldValue(InputCaptureSFR.ICxCON,ICOV,icxconVal) != 1)
        {
            if (!pinICX.isActive())
            {
                pinICX.setOwnership(true);
            }
            this.processor.getPeripheralSet().addToActivePeripheralList(this);
            delayExecution();
            setInterruptPS();
        }
        else
        {  // The capture buffer/queue is full, we lose the new data and log an overflow
            icxconVal = this.data.setFieldValue(InputCaptureSFR.ICxCON, ICOV, icxconVal, 1);
            this.internalWrite = true;
            // The overflow flag is written without notifying observers, so configure does not run
            // again inside the edge handler.
            this.sfrICXCON.privilegedWriteWithoutNotify(icxconVal);
            this.internalWrite = false;
            // An edge that overflows still goes through the postscaler; setInterruptPS only counts
            // it when the postscaler is 0.
            setInterruptPS();
        }
    }

    /*****************************************************************************************
     * Schedules a capture while the buffer has room and requests an interrupt
     * on every call, without the postscaler.
     */
    private void captureEveryEdge()
    {
        if (captureCount < FIFO_SIZE)
        {
            this.processor.getPeripheralSet().addToActivePeripheralList(this);
            delayExecution();
        }
        // In either-edge mode every edge requests an interrupt, even when the queue is full and
        // nothing is captured; ICOV is not set here.
        setIRQDelay();
    }

    /*****************************************************************************
    * Returns the current TMRA value.
    *****************************************************************************/
    protected long getTMRA()
    {
        return this.sfrTMRA.read();
    }

    /*****************************************************************************
    * Returns the current TMRB value.
    *****************************************************************************/
    protected long getTMRB()
    {
        return this.sfrTMRB.read();
    }

    /*****************************************************************************
    * Returns the current TMRA and TMRB values combined to form a 32 bit value.
    * TMRA forms the most significant bits, shifted left by 16.
    * TMRB forms the least significant 16 bits against a mask of 0xffff.
    *****************************************************************************/
    protected long getTMR32bit()
    {
        // Example: TMRA 0x0012 and TMRB 0x3456 give 0x00123456; TMRB bits above 16 are dropped,
        // TMRA is not masked.
        return (this.getTMRA() << 16) | (this.getTMRB() & 0x0000ffffL);
    }

    /*****************************************************************************
    * Increments the PS count. Once the PS count exceeds the setting a new
    * IRQ is requested. A PS setting of 0 causes an IRQ on every event.
    * The IRQ is not set directly; a delayed interrupt handler is added to the
    * active peripheral list.
    *****************************************************************************/
    protected void setInterruptPS()
    {
        long icxconVal = this.sfrICXCON.read();
        // A postscale of 0 requests an interrupt on every event, even while ICOV is set.
        if( this.postscaleSetting == 0 )
        {
            setIRQDelay();
            this.postscaleCounter=0;
        }
        else 
        if( this.data.getFieldValue(InputCaptureSFR.ICxCON, ICOV, icxconVal) == 0 )
        {
            // The counter has to go above the setting, so a setting of n raises the interrupt on
            // event n+1; for example, with ICI 1 the interrupt comes on every second capture.
            if( ++this.postscaleCounter > this.postscaleSetting )
            {
                setIRQDelay();
                this.postscaleCounter=0;
            }
        }
    }

    /****************************************************************************
     * This provides the synchronization of the input capture peripheral with
     * the instruction clock.
     */
    private void delayExecution()
    {
        // savedState keeps the state from before the wait; a second edge during the wait must not
        // save WAIT_ONE_CYCLE, or update would stay in the wait state for good.
        if(this.currentState != InputCaptureState.WAIT_ONE_CYCLE )
            this.savedState = this.currentState;
        this.currentState = InputCaptureState.WAIT_ONE_CYCLE;
    }

    /*************************************************************************
     * This method adds the next delayed interrupt handler to the active
     * peripheral list.
     ************************************************************************/
    private void setIRQDelay()
    {
        // The handlers are used in turn, 0, 1, 2, 0, so up to three interrupt requests can be
        // pending at once.
        this.processor.getPeripheralSet().addToActivePeripheralList(this.interruptHandlers[this.delayedInterruptIndex]);

        this.delayedInterruptIndex++;
        if( this.delayedInterruptIndex>=(MAX_IRQ_DELAY_HANDLERS) )
        {
            this.delayedInterruptIndex=0;
        }
    }


    /**************************************************************************
    * Sets the interrupt postscale setting.
    **************************************************************************/
    protected void setIRQPostScale(int scale)
    {
        this.postscaleSetting = scale;
    }

    /****************************************************************************************
     * Configure the input capture peripheral based on the bits in the ICXCON register.
     * Use the silicon values to derive how the pin will perform its actions based on
     * transitions on that input pin.
     * @param mode Derived from the ICM field of the ICXCON register
     ****************************************************************************************/
    protected void setMode(int mode)
    {
        /* check if PIN should be owned */
        boolean changeOwnership = false;
        // OFF resets the module, and reset releases the pin.
        if( mode==InputCaptureMode.OFF.value()[0] )
        {
            this.inputCaptureMode = InputCaptureMode.OFF;
            reset();
            changeOwnership = false;
        }
        else
        if( mode==InputCaptureMode.DETECT_EITHER_EDGE.value()[0] )
        {
            changeOwnership = true;
            this.inputCaptureMode = InputCaptureMode.DETECT_EITHER_EDGE;
        }
        else
        if( mode==InputCaptureMode.DETECT_FALLING_EDGE.value()[0] )
        {
            changeOwnership = true;
            this.inputCaptureMode = InputCaptureMode.DETECT_FALLING_EDGE;
        }
        else
        if( mode==InputCaptureMode.DETECT_RISING_EDGE.value()[0] )
        {
            changeOwnership = true;
            this.inputCaptureMode = InputCaptureMode.DETECT_RISING_EDGE;
        }
        else
        if( mode==InputCaptureMode.DETECT_RISING_EDGE_WITHPS.value()[0] )
        {
            changeOwnership = true;
            this.prescaleSetting = 4;
            this.inputCaptureMode = InputCaptureMode.DETECT_RISING_EDGE_WITHPS;
        }
        else
        if( mode==InputCaptureMode.DETECT_RISING_EDGE_WITHPS.value()[1] )
        {
            changeOwnership = true;
            this.prescaleSetting = 16;
            this.inputCaptureMode = InputCaptureMode.DETECT_RISING_EDGE_WITHPS;
        }
        else
        if( mode==InputCaptureMode.DETECT_EITHER_EDGE_START.value()[0] )
        {
            changeOwnership = true;
            long icxconVal=sfrICXCON.read();
            if( data.getFieldValue(InputCaptureSFR.ICxCON, FEDGE, icxconVal) == 1 )
                this.inputCaptureMode = InputCaptureMode.DETECT_RISING_EDGE_START;
            else
                this.inputCaptureMode = InputCaptureMode.DETECT_FALLING_EDGE_START;
        }
        else
        if( mode==InputCaptureMode.DETECT_AND_INTERRUPT.value()[0] )
        {
            changeOwnership = true;
            this.inputCaptureMode = InputCaptureMode.DETECT_AND_INTERRUPT;
        }
        else
        {
            changeOwnership = false;
            this.inputCaptureMode = InputCaptureMode.DISABLED;
        }
        // The check looks at the pin's own owner state, not isActive, so a pin already owned
        // elsewhere is not taken over.
        boolean pinIsOwned = this.pinICX.getPin().isOwned();

        // Ownership is only taken here, never released, apart from OFF going through reset.
        if( changeOwnership && !pinIsOwned )
        {
            this.internalPinChange = true;
            this.pinICX.setOwnership(changeOwnership);
            this.internalPinChange = false;
        }

    }


    /*****************************************************************************************
     * This method gets a character from the Capture queue.
     * Empty reads don't result in an exception. They just return zero.
     * An empty read is reported to the user as a simulator message.
     * @return the oldest captured value, or zero if the queue is empty
     *****************************************************************************************/
    protected long getICChar()
    {
        long val;
      if( this.captureCount>0 )
      {
          // Reads from the circular queue; queueReadPos wraps to 0 when it reaches FIFO_SIZE.
          val = this.captureQueue[this.queueReadPos++];
          if( this.queueReadPos>=FIFO_SIZE )
          {
              this.queueReadPos = 0;
          }
          // Draining the last entry clears ICBNE and ICOV and resets the postscaler, so captures
          // can start again after an overflow.
          if( --this.captureCount==0 )
          {
              this.postscaleCounter = 0;

              long icxconVal = this.sfrICXCON.read();
              icxconVal = this.data.setFieldValue(InputCaptureSFR.ICxCON, ICBNE, icxconVal, 0);
              icxconVal = this.data.setFieldValue(InputCaptureSFR.ICxCON, ICOV, icxconVal, 0);
              this.internalWrite = true;
              this.sfrICXCON.privilegedWrite(icxconVal);
              this.internalWrite = false;
          }
      }
      else
      {
        userMessage.setMessageString(NbBundle.getMessage(Simulator.class,"SIM008_IC_EMPTY_CAPTURE_BUFFER"));
        // An empty read returns 0 and shows a message instead of throwing, so a program polling
        // ICxBUF keeps running.
        simOutput.handleMessage(userMessage, 4);
        val = 0;
      }
        return val;
    }

    protected void readTimerCommon()
    {
        switch(this.timerSelection)
        {
            case TIMER_A:
                readTMRA();
                break;
            case TIMER_B:
                readTMRB();
                break;
            case TIMER_32BIT:
                readTMR32Bit();
                break;
            default:
                break;
        }
        if( this.captureCount==0 )
        {
            // captureCount is still the count from before this capture here, so with an empty
            // queue this copies the value just stored, because the read index equals the old write
            // index.
            this.captureBuffer[0] = this.captureQueue[this.queueReadPos];
        }

        long icxconVal = this.sfrICXCON.read();
        this.internalWrite = true;
        this.sfrICXCON.privilegedWrite(this.data.setFieldValue(InputCaptureSFR.ICxCON, ICBNE, icxconVal, 1));
        this.internalWrite = false;
        // Wrapping happens after the store, so queueWritePos is always 0 to 3 when the next write
        // uses it.
        if( queueWritePos>=FIFO_SIZE )
        {
            queueWritePos = 0;
        }
        captureCount++;
    }


    protected void readTMRA()
    {
        // Masks a 16-bit capture to its low 16 bits.
        this.captureQueue[queueWritePos++] = this.getTMRA()&0x0000ffff;
    }


    protected void readTMRB()
    {
        this.captureQueue[queueWritePos++] = this.getTMRB()&0x0000ffff;
    }


    protected void readTMR32Bit()
    {
        this.captureQueue[queueWritePos++] = this.getTMR32bit();
    }


    //a 16 bit mode can be either TA or TB.
    protected void setTimer(int timer, int use32Bit)
    {
        // Any C32 value other than 0 selects 32-bit mode; with C32 at 0, an ICTMR other than 0 or
        // 1 keeps the previous timer.
        if( use32Bit==0 )
        {
            switch( timer )
            {
                case 0:
                    timerSelection = TimerSelection.TIMER_A;
                    break;
                case 1:
                    timerSelection = TimerSelection.TIMER_B;
                    break;
                default:
                    break;
            }
        }
        else //must be 1
        {
            timerSelection = TimerSelection.TIMER_32BIT;
        }
    }



    /*****************************************************************************************
     * For each cycle this method gets called.
     * When a capture is due, it reads the selected timer into the queue and leaves the
     * active peripheral list; while waiting, it restores the saved state.
     */
    @Override
    public void update()
    {
        switch(this.currentState)
        {
          // Reads the timer one update after the edge and then leaves the active list;
          // WAIT_ONE_CYCLE goes back to savedState, which is READ_TIMER unless it was changed.
          case READ_TIMER:
              /* capture and leave the active list */
              this.readTimerCommon();
              this.processor.getPeripheralSet().removeFromActivePeripheralList(this);
              break;
          case WAIT_ONE_CYCLE:
              this.currentState = this.savedState;
              break;
        }
    }

/**********************************************************************************************
 * Register System
 **********************************************************************************************/
    //this indicates the current location of the read (dequeue) and write (enqueue) pointers
    protected long[] captureQueue = new long[FIFO_SIZE];
    protected long[] captureBuffer = new long[FIFO_SIZE];
    protected int      queueWritePos;
    protected int      queueReadPos;
    protected int      postscaleCounter;
    protected int      postscaleSetting;
    protected int      prescaleCounter;
    protected int      prescaleSetting;
    /**
     * Starting at MAX_IRQ_DELAY_HANDLERS lets init count down and create every handler, leaving
     * the index at 0 afterwards.
     */
    protected int      delayedInterruptIndex = MAX_IRQ_DELAY_HANDLERS;
    protected boolean  inPwrSave;
    protected InputCaptureMode   inputCaptureMode;
    protected InputCaptureState  currentState;
    protected InputCaptureState  savedState;

    protected Processor      processor;
    protected SFR            sfrICXBUF;
    protected SFR            sfrICXCON;
    protected SFR            sfrTMRA;
    protected SFR            sfrTMRB;
    protected PinWithSignalName    pinICX;
    protected TimerSelection timerSelection;

    /*
     * Registers and Fields
     */
    protected DelayedInterrupt[] interruptHandlers = new DelayedInterrupt[MAX_IRQ_DELAY_HANDLERS];
    protected Map<InputCapturePin,PinWithSignalName> pins;

    protected boolean               runInPwrSave;

    protected SFR.SFRObserver  readObserver;
    protected SFR.SFRObserver  controlObserver;
    protected Pin.PinObserver  pinObserver;

    protected boolean internalWrite = false;
    protected MessageMediator simOutput;
    protected Message         userMessage;

    protected PeripheralSFRData<InputCaptureSFR, InputCaptureField> data = null;
    /**
     * peripheralOnActiveList is never read or written in this class.
     */
    protected boolean peripheralOnActiveList = false;
    private   boolean internalPinChange = false;

    protected static String peripheralObserverNotice(String name, String description, String eventName) {
        return "Peripheral " + name + " received " + eventName + " notice for " + description;
     }
}
