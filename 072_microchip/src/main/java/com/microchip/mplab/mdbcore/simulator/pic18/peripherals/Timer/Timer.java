/*
 * Models a simulated timer that is driven as a state machine. A subclass fills stateMap, which
 * maps each mode and abstract step pair to one discrete state. The setter methods then pick the
 * current or saved discrete state from that table. Prescale counts and a copy of the timer value
 * are kept by an InternalRegisters helper, chosen in init according to which of the timer's
 * internal NMMRs the processor defines. Delayed entry to and exit from the processor's active
 * peripheral list work by parking the current state in savedProcessState and restoring it one step
 * later.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.Timer;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.PeriphDesc;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.PeriphParamDesc;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.PeriphPinDesc;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralNMMRData;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSpecialEvent;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class Timer extends PeripheralDefault {

    protected boolean internalWrite = false;

    public Timer(String name){
        super(name);
        // Gives trackingRegisters a local fallback so that prescale and sync calls work even
        // before init picks a helper.
        trackingRegisters = new InternalValues();
    }

    protected enum TimerArguments{
        PERIPH_OWNER,
        GSS_00_SOURCE,
        GSS_01_SOURCE,
        GSS_10_SOURCE,
        GSS_11_SOURCE
    }

    @Override
    public void init(SimulatorDataStore DS, PeriphDesc PD){
        super.init(DS, PD);
        PD.getParam(TimerArguments.PERIPH_OWNER.ordinal()).getPattern();

        // Every init starts in plain timer mode with no prescaler, at the register-increment step.
        timerMode = AbstractMode.TIMER;
        timerState = AbstractState.NOPS_REGINC;

        processor = DS.getProcessor();
        // The NMMRs are found by name: a timer named TMR1 looks for "TMR1_Internal" and
        // "TMR1_Prescale".
        NMMR nmmrInternal = processor.getNMMRSet().getNMMR(getName()+"_Internal");
        NMMR nmmrPrescale = processor.getNMMRSet().getNMMR(getName()+"_Prescale");

        // With neither NMMR, both values live in plain fields; otherwise the prescale count lives
        // in the prescale NMMR.
        if(nmmrPrescale == null && nmmrInternal == null){
            trackingRegisters = new InternalValues();
        }else if(nmmrInternal==null){
            // No internal timer NMMR: keep the timer value locally instead of writing it to memory
            trackingRegisters = new InternalNMMR(nmmrInternal, nmmrPrescale) {

                @Override
                public void syncInternalTMR() {
                    internalValue = getTMR();
                }
            };
        }else{
            trackingRegisters = new InternalNMMR(nmmrInternal, nmmrPrescale);
        }
    }

    private void setPSEnabled(boolean b) {
        psEnabled = b;
    }

    protected Pin getCounterPin(){return pinIn.get(TimerPin.TXCKI);}

    /**
     * Resumes the state that delayExecution or delayedAddPeripheral parked, so the timer skips
     * exactly one step.
     */
    protected void waitOneCycle(){
        currentState = savedProcessState;
    }

    /**
     * Restores the parked state and calls update once more before leaving the active list.
     */
    protected void delayRemoval(){
        currentState = savedProcessState;
        update();
        removeFromActiveList();
    }

    public enum PeripheralArguments {
        PERIPH_ORDINAL
    };

    public enum AbstractMode{
        TIMER,
        TIMERX4,
        COUNTER_RISE,
        COUNTER_FALL
    }

    public enum AbstractState{
        NOPS_REGINC,
        NOPS_ROLLREG,
        WITHPS_PSINC,
        WITHPS_REGINC,
        WITHPS_ROLLPSINC,
        WITHPS_ROLLREGINC,
        INVALID
    }

    /**
     * Names one state for each mode and abstract step pair: six each for TIMER and TIMERX4, and
     * twelve for the counter, split into rising and falling edges. The last three are control
     * states that no mode and step pair needs to reach.
     */
    public enum TimerDiscreteState{
        TIMER_REGINCREMENT_NOPS,
        TIMER_ROLLOVER_NOPS,
        TIMER_PSINCREMENT,
        TIMER_REGINCREMENT_WithPS,
        TIMER_ROLLOVERPSINCREMENT,
        TIMER_ROLLOVERREGINCREMENT_WITHPS,

        TIMERX4_REGINCREMENT_NOPS,
        TIMERX4_ROLLOVER_NOPS,
        TIMERX4_PSINCREMENT,
        TIMERX4_REGINCREMENT_WITHPS,
        TIMERX4_ROLLOVERPSINCREMENT,
        TIMERX4_ROLLOVERREGINCREMENT_WITHPS,

        COUNTERREGINCREMENT_RISE_NOPS,
        COUNTERROLLOVER_RISE_NOPS,
        COUNTERREGINCREMENT_FALL_NOPS,
        COUNTERROLLOVER_FALL_NOPS,
        COUNTER_PSINCREMENT_RISE,
        COUNTER_REGINCREMENT_RISE_WITHPS,
        COUNTER_ROLLOVERPSINCREMENT_RISE,
        COUNTER_ROLLOVERREGINCREMENT_RISE_WITHPS,
        COUNTER_PSINCREMENT_FALL,
        COUNTER_REGINCREMENT_FALL_WITHPS,
        COUNTER_ROLLOVERPSINCREMENT_FALL,
        COUNTER_ROLLOVERREGINCREMENT_FALL_WITHPS,

        INHIBIT_PERIOD,
        DELAY_REMOVAL,
        WAIT_ONE_CYCLE
    }

    /**
     * Returns null for a pair with no table entry. stateMap starts null, so it must be assigned
     * before this is called, or containsKey throws.
     */
    protected TimerDiscreteState getMappedState(AbstractMode m, AbstractState s){
        ModeState ms = new ModeState(m, s);
        if(stateMap.containsKey(ms)){
            return stateMap.get(ms);
        }
        return null;
    }

    /**
     * The four setters differ only in their target (currentState or savedTimerState) and in the
     * psEnabled value. Mode and step are stored even when the pair maps to null.
     */
    protected void setCurrentStateNoPS(AbstractMode m, AbstractState s){
        timerMode = m;
        timerState = s;
        currentState = getMappedState(m, s);
        setPSEnabled(false);
    }

    protected void setCurrentStateWithPS(AbstractMode m, AbstractState s){
        timerMode = m;
        timerState = s;
        currentState = getMappedState(m, s);
        setPSEnabled(true);
    }

    protected void setSavedStateNoPS(AbstractMode m, AbstractState s){
        timerMode = m;
        timerState = s;
        savedTimerState = getMappedState(m, s);
        setPSEnabled(false);
    }

    protected void setSavedStateWithPS(AbstractMode m, AbstractState s){
        timerMode = m;
        timerState = s;
        savedTimerState = getMappedState(m, s);
        setPSEnabled(true);
    }

    protected abstract void initStateTable();

    protected abstract void configure();

    /**
     * Immutable key for stateMap. Equality compares the enum constants by identity, and hashCode
     * combines the same two fields, so equal keys hash alike.
     */
    protected static class ModeState{
        private final AbstractMode mode;
        private final AbstractState state;

        public ModeState(AbstractMode mode, AbstractState state) {
            this.mode = mode;
            this.state = state;
        }

        public AbstractMode getMode() {
            return mode;
        }

        public AbstractState getState() {
            return state;
        }

        @Override
        public boolean equals(Object o) {
            if(o instanceof ModeState){
                ModeState obj = (ModeState)o;
                return obj.mode==mode && obj.state==state;
            }
            return false;
        }

        @Override
        public int hashCode() {
            int hash = 5;
            hash = 29 * hash + (this.mode != null ? this.mode.hashCode() : 0);
            hash = 29 * hash + (this.state != null ? this.state.hashCode() : 0);
            return hash;
        }

    }

    protected Map<ModeState, TimerDiscreteState> stateMap = null;
    protected PeripheralSpecialEvent specialEventADC;
    protected PeripheralSpecialEvent specialEventCCP;

    protected interface InternalRegisters{

        public void syncInternalTMR();
        public void incrementPSCount();
        public long getPSCount();
        public void setPSCount(int count);
    }

    protected boolean isPSEnabled(){return psEnabled;}
    /**
     * Entry i is 2^(i+1) - 1; for example, index 2 gives 7.
     */
    protected List<Integer> prescalerLookup = Arrays.asList(1, 3, 7, 15, 31, 63, 127, 255);

    protected abstract void set8BitMode(boolean eightBit);
    protected abstract long getPrescalerValue();

    /**
     * Copies the current getTMR() into the tracking registers. The count passed in is not read
     * here.
     */
    protected void initCounter(long tmr){
        setInternalTMR();
    }

    protected void setInternalTMR(){
        trackingRegisters.syncInternalTMR();
    }

    protected boolean isEnabled(){return timerEnabled;}

    protected void setEnabled(boolean e){timerEnabled = e;}

    /**
     * Tests the count against the limit with >=, so a count that runs past the limit still reads
     * as full. With a prescaler value of 7, counts 7 and 8 both return true.
     */
    protected boolean prescaleIsMax(){
        return trackingRegisters.getPSCount()>=getPrescalerValue();
    }

    protected void incPSCount(){
        trackingRegisters.incrementPSCount();
    }

    protected void setPSCount(int count){
        trackingRegisters.setPSCount(count);
    }

    protected abstract void setInterrupt();

    /**
     * Like initCounter, this syncs the tracking copy from getTMR() rather than from t.
     */
    protected void setTMR(long t){
        trackingRegisters.syncInternalTMR();
    }

    protected void setRunInPowerSave(boolean run){
        runInPowerSave = run;
    }

    protected boolean getRunInPowerSave(){return runInPowerSave;}

    /**
     * This function extracts the value from the provided parameter list and
     * returns it as a Pattern.
     * @param pd the peripheral description for the caller
     * @param t the enumeration key associated with the given value.
     * @return The pattern string of the given enumeration.
     */
    protected String getParameterValue(PeriphDesc pd, TimerArguments t){
        String value = "";
        PeriphParamDesc param;
        // A linear scan in which the first parameter whose key equals the enum constant's name
        // wins. An empty string means no match.
        for(int i=0; i<pd.getNumParams(); i++){
            param = pd.getParam(i);
            if(param.getKey().equals(t.name())){
                return param.getPattern();
            }
        }
        return value;
    }
    
    /**
     * This function breaks apart a string using the ':' character. It expects
     * an input that looks like "PERIPH:<periphName>" and returns the 
     * periphName.
     * @param arg A formatted string.
     * @return periphName
     */
    protected String getPeriphConnection(String arg){
        // The check is a substring test, and only the piece after the first ':' is returned:
        // "PERIPH:TMR2" gives "TMR2", and "PERIPH:A:B" gives "A". Without a ':' the result is "".
        if(arg.contains("PERIPH")){
            String [] s = arg.split(":");
            if(s.length >1){
                return s[1];
            }
        }
        return "";
    }

    /**
     * This function breaks apart a string using the ':' character. It expects
     * an input that looks like "PIN:<pinName>" and returns the
     * pinName.
     * @param arg A formatted string.
     * @return pinName
     */
    protected String getPinConnection(String arg){
        // Same parsing as getPeriphConnection, keyed on "PIN". For example, "PIN:RA4" gives "RA4".
        if(arg.contains("PIN")){
            String [] s = arg.split(":");
            if(s.length >1){
                return s[1];
            }
        }
        return "";
    }

    /**
     * Notify all observers that the Timer is updating.
     */
    protected void notifyObservers(){
        // Each observer receives a PERIPH_EVENT with a null payload.
        for(Peripheral.PeripheralObserver po : observers){
            po.notify(this,
                    Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT,
                    null);
        }
    }


    protected abstract long getTMR();
    protected long getTMRMax(){return timerMax;}

    /**
     * The peripheralOnActiveList flag mirrors list membership, so repeated add or remove calls
     * reach the processor's list only once.
     */
    protected void removeFromActiveList(){
        if(isActive()){
            processor.getPeripheralSet().removeFromActivePeripheralList(this);
            peripheralOnActiveList = false;
        }
    }
    protected void addToActiveList(){
        if(!isActive()){
            processor.getPeripheralSet().addToActivePeripheralList(this);
            peripheralOnActiveList = true;
        }
    }
    
    public boolean isActive(){
        return peripheralOnActiveList;
    }


    /**
     * Parks the current state and runs WAIT_ONE_CYCLE next. waitOneCycle brings the parked state
     * back.
     */
    protected void delayExecution(){
        savedProcessState = currentState;
        currentState = TimerDiscreteState.WAIT_ONE_CYCLE;
    }

    /**
     * Does nothing when already active. Otherwise it joins the list now but waits one step before
     * running the parked state.
     */
    protected void delayedAddPeripheral(){
        if(!isActive()){
            savedProcessState = currentState;
            currentState = TimerDiscreteState.WAIT_ONE_CYCLE;
            addToActiveList();
        }
    }

    protected void delayedRemovePeripheral(){
        // The DELAY_REMOVAL check stops a second call from parking DELAY_REMOVAL itself, which
        // would leave delayRemoval restoring the removal state instead of the real one.
        if(isActive() && currentState != TimerDiscreteState.DELAY_REMOVAL){
            savedProcessState = currentState;
            currentState = TimerDiscreteState.DELAY_REMOVAL;
        }
    }

    @Override
    public void reset(){
        // Only the prescale cycle count is cleared here. Mode, state and list membership are left
        // as they are.
        prescaleCycleCount = 0;
    }

    protected void setPSVal(long i){
        psVal = i;
    }

    /**
     * Reads the TXCKI entry of pinIn, so pinIn must already hold that pin.
     */
    protected void setPrevPinStateLow(){ prevPinStateLow = getCounterPin().get() == Pin.PinState.LOW; }

    protected void setPinName(TimerPin p){
        // The descriptor is found by the enum constant's name. The pin name is then whichever data
        // store pin matches the descriptor's pattern.
        PeriphPinDesc pinPeriphDesc = periphDesc.getPinWithKey(p.name());
        pinName = this.dataStore.getPinNameMatchingPattern(pinPeriphDesc.getPattern());
    }

    protected static String peripheralObserverNotice(String name, String description, String eventName){
        // For example, "Peripheral TMR1 received X notice for Y".
        return "Peripheral " + name + " received " + eventName + " notice for " + description;
    }

    abstract public void inputCaptureClear();

    protected int prescaleCycleCount = 0;

    protected class InternalNMMR implements InternalRegisters{

        private final NMMR nmmrInternal;
        private final NMMR nmmrPrescale;
        /**
         * Written only by the override that init installs when the timer has no internal NMMR.
         */
        protected long internalValue;

        public InternalNMMR(NMMR internalTimer, NMMR prescaleCounter) {
            this.nmmrInternal = internalTimer;
            this.nmmrPrescale = prescaleCounter;
        }

        /**
         * Copies getTMR() into NMMR memory at the internal register's address. The write is
         * skipped when the data store has no NMMR memory.
         */
        public void syncInternalTMR() {
            Memory mem = dataStore.getNMMRMemory();
            if(mem!=null){
                mem.WriteWord(nmmrInternal.getAddress(), 2, Timer.this.getTMR());
            }
        }

        /**
         * The count is read back, increased by one and stored through a normal write, whereas
         * setPSCount uses privilegedWrite.
         */
        public void incrementPSCount() {
            long val = nmmrPrescale.read();
            val+=1;
            nmmrPrescale.write(val);
        }

        public long getPSCount() {
            return nmmrPrescale.read();
        }

        public void setPSCount(int count) {
            nmmrPrescale.privilegedWrite(count);
        }

    }

    /**
     * Keeps both values in fields, for timers whose processor defines neither internal NMMR.
     */
    protected class InternalValues implements InternalRegisters{

        private long tmrValue;
        private long prescaleValue;
        public void syncInternalTMR() {
            tmrValue = Timer.this.getTMR();
        }

        public void incrementPSCount() {
            prescaleValue++;
        }

        public long getPSCount() {
            return prescaleValue;
        }

        public void setPSCount(int count) {
            prescaleValue = count;
        }

    }

    protected Map<TimerPin, Pin> pinIn;
    /**
     * Returned by getTMRMax.
     */
    protected long timerMax;
    protected boolean peripheralOnActiveList = false;
    /**
     * Used by subclasses; set8BitMode is their entry point for it.
     */
    protected boolean modeIs8Bit;
    protected Processor processor = null;
    protected PeripheralSFRData<TimerSFRField.TimerSFR,TimerSFRField> data = null;
    protected PeripheralNMMRData<TimerNMMRField.TimerNMMR,TimerNMMRField> nmmrData = null;
    protected InternalRegisters trackingRegisters = null;
    protected boolean psEnabled = false;
    protected SFR sfrTXCON = null;
    protected AbstractState timerState;
    protected AbstractMode timerMode;
    protected TimerDiscreteState currentState;
    /**
     * The state chosen by the setSavedState methods, kept apart from the state parked for delays
     * in savedProcessState.
     */
    protected TimerDiscreteState savedTimerState;
    protected TimerDiscreteState savedProcessState;
    protected boolean timerEnabled;
    protected boolean runInPowerSave = false;
    protected long internalTimerValue = 0;
    protected long psVal = 0;
    protected boolean prevPinStateLow = false;

    protected String pinName = "";
}
