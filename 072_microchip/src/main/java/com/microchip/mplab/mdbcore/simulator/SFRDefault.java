/*
 * Models one special function register that lives at a single word address in simulator memory.
 * init copies the masks and field layout from the descriptor and, unless the descriptor turns it
 * off, attaches a memory observer so that changes to that memory reach SFR observers. A write
 * first passes through every interceptor. If none claims it, the value is masked against the
 * current word and stored: normal writes use the write masks and privileged writes use the access
 * mask. Observers are then notified as each variant requires. Observer lists change only outside
 * notification: the notifying counter queues adds and removes in delayedActions, and these are
 * replayed once the outermost notification ends.
 */
package com.microchip.mplab.mdbcore.simulator;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.util.observers.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * default implementation of an SFR class
 * 
 */
public class SFRDefault implements SFR {

    @Override
    public String toString() {
        // The descriptor name set by init, so debugging output shows the register's name.
        return getName();
    }

    /**
     * Must run before any other method, because it builds every list, mask and memory link the
     * other methods use. The inverted masks are cached here so that the write calculations can use
     * them directly.
     */
    public void init(SimulatorDataStore.SFRDesc sfrDesc, Memory SFRM, SimulatorDataStore dataStore) {
        this.dataStore = dataStore;
        processor = dataStore.getProcessor();
        address = sfrDesc.getAddress();
        this.sfrDesc = sfrDesc;
        sfrMem = SFRM;
        mclrAndMask = sfrDesc.getMCLRAndMask();
        mclrOrMask = sfrDesc.getMCLROrMask();
        name = sfrDesc.getName();
        readListener = new ReadListener();
        writeObservers = new ArrayList<SFRObserver>();
        readObservers = new ArrayList<SFRObserver>();
        interceptors = new ArrayList<SFR.SFRInterceptor>();
        interceptorArray = new SFR.SFRInterceptor[0];
        porAndMask = sfrDesc.getPORAndMask();
        porOrMask = sfrDesc.getPOROrMask();
        writeAndMask = sfrDesc.getWriteAndMask();
        notWriteAndMask = ~writeAndMask;

        accessMask = sfrDesc.getAccessMask();
        notAccessMask = ~accessMask;

        fields = new HashMap<String, SimulatorDataStore.SFRFieldDesc>();
        delayedActions = new ArrayList<DelayedObserverAction>();

        clearMask = sfrDesc.getClearMask();
        notClearMask = ~clearMask;

        setMask = sfrDesc.getSetMask();

        // The memory observer is attached to this unemulated physical memory, so changes to this
        // register's word there become SFR_CHANGED events through MemObserver.
        sfrPhysical = sfrMem.GetMemoryModel().GetUnemulatedPhysicalMemory();

        SimulatorDataStore.SFRFieldDesc fieldDesc = null;
        // Fields are indexed by name for getFieldValue and setFieldValue. If two fields share a
        // name, the later one wins because put overwrites.
        for (int f = 0; f < sfrDesc.getNumFields(); f++ ) {
            fieldDesc = sfrDesc.getField(f);
            fields.put(fieldDesc.getName(), fieldDesc);
        }

        MemoryModel sfrMemModel = sfrMem.GetMemoryModel();
        ranges = new Vector<MemoryRange>();
        // A single range built from the model's word size and word increment at this SFR's
        // address, so the memory observer covers only this register.
        ranges.add(new MemoryRange(sfrMemModel.WordSize(), sfrMemModel.WordIncrement(), sfrDesc.getAddress(), sfrMemModel.WordSize()));
        // When the descriptor sets no-mem-observer, memObserver stays null: outside memory changes
        // raise no SFR_CHANGED, and deInit skips the detach.
        if( !sfrDesc.getNoMemObserver() ) {
            memObserver = new MemObserver();
            sfrPhysical.Attach(memObserver, ranges);
        }

	}

    /**
     * Detaches from memory and drops every reference. The dataStore guard makes a second call, or
     * a call before init, do nothing.
     */
    public void deInit() {
        if( dataStore != null ) {
            if( memObserver != null ) {
                sfrPhysical.Detach(memObserver, ranges);
            }
            delayedActions.clear();
            fields.clear();
            interceptors.clear();
            writeObservers.clear();
            readObservers.clear();
            ranges.clear();
            dataStore = null;
            delayedActions = null;
            fields = null;
            interceptors = null;
            sfrDesc = null;
            sfrMem = null;
            sfrPhysical = null;
            name = null;
            readListener = null;
            writeObservers = null;
            readObservers = null;
            reusableMemChangeEvent = null;
            processor = null;
            memObserver = null;
            ranges = null;
        }
    }

    /**
     * The single-argument form adds only a write observer and never registers with the read
     * notification manager. During a notification the add is queued and applied when notifying
     * returns to zero.
     */
    public void addObserver(SFRObserver observer) {
        if (notifying == 0) {
            writeObservers.add(observer);
            copyWriteObserversToArray();
        } else {
            delayedActions.add(new DelayedObserverAction(ObserverActions.ADD, observer, SFRObserver.SFRObserverType.WRITE));
        }
    }

    /**
     * Rebuilds the array that notifyObservers loops over. It must follow every change to
     * writeObservers, or the change is not seen by notifications.
     */
    private void copyWriteObserversToArray() {
        writeObserversArray = new SFRObserver[writeObservers.size()];
        writeObserversArray = writeObservers.toArray(writeObserversArray);
    }

    private void copyReadObserversToArray() {
        readObserversArray = new SFRObserver[readObservers.size()];
        readObserversArray = readObservers.toArray(readObserversArray);
    }

    /**
     * BOTH adds the observer to both lists, or queues two separate entries (WRITE and READ) when a
     * notification is in progress.
     */
    public void addObserver(SFRObserver observer, SFRObserver.SFRObserverType type) {
        switch(type) {
            case WRITE:
                if (notifying == 0) {
                    writeObservers.add(observer);
                    copyWriteObserversToArray();
                } else {
                    delayedActions.add(new DelayedObserverAction(ObserverActions.ADD, observer, SFRObserver.SFRObserverType.WRITE));
                }
                break;
            case READ:
                if (notifying == 0) {
                    readObservers.add(observer);
                    copyReadObserversToArray();
                } else {
                    delayedActions.add(new DelayedObserverAction(ObserverActions.ADD, observer, SFRObserver.SFRObserverType.READ));
                }
                break;
            case BOTH:
                if (notifying == 0) {
                    writeObservers.add(observer);
                    copyWriteObserversToArray();
                    readObservers.add(observer);
                    copyReadObserversToArray();
                } else {
                    delayedActions.add(new DelayedObserverAction(ObserverActions.ADD, observer, SFRObserver.SFRObserverType.WRITE));
                    delayedActions.add(new DelayedObserverAction(ObserverActions.ADD, observer, SFRObserver.SFRObserverType.READ));
                }
                break;
        }

        // After a READ or BOTH add, readListener is registered with the read notification manager
        // when the read list holds exactly one entry, so the first read observer turns on read
        // events for this address. For a queued add the check runs again when the add is replayed.
        if (readObservers.size() == 1) {
            switch(type) {
                case READ:
                case BOTH:
                    dataStore.getReadNotificationManager().addObserver(readListener, address);
                    break;
            }
        }
    }

    public long getAddress() {
        return address;
    }

    /**
	 * Returns a string describing the SFR
	 * 
	 */
	public String getName() {
		return name;
	}

    public SimulatorDataStore.SFRDesc getDesc() {
        return sfrDesc;
    }

	/**
	 * Applies the MCLR masks straight to memory, bypassing interceptors and write masks. For
	 * example, value 0xFF with AND mask 0xF0 and OR mask 0x01 becomes 0xF1. Write observers then
	 * get SFR_CHANGED as INTERNAL.
	 */
	public void mclrReset() {
        long tempVal = sfrMem.ReadWord(address);

        // clear the RM bits then or in the mclr or bits
        tempVal &= mclrAndMask;
        tempVal |= mclrOrMask;

        sfrMem.WriteWord(address, tempVal);
		notifyObservers(SFRObserver.SFREvent.SFR_CHANGED, SFRObserver.SFREventSource.INTERNAL);
	}

    /**
     * The same as mclrReset but with the POR masks. For example, value 0x3C with AND mask 0x0F and
     * OR mask 0x80 becomes 0x8C.
     */
    public void porReset() {
        long tempVal = sfrMem.ReadWord(address);

        // clear the RM bits then or in the por or bits
        tempVal &= porAndMask;
        tempVal |= porOrMask;

        sfrMem.WriteWord(address, tempVal);
        notifyObservers(SFRObserver.SFREvent.SFR_CHANGED, SFRObserver.SFREventSource.INTERNAL);
    }

    /**
     * The kind of observer-list change queued while a notification is running.
     */
    protected enum ObserverActions {
        ADD,
        DELETE
    }

    /**
     * One queued add or remove, naming the observer and the single list (READ or WRITE) it
     * targets. BOTH requests are split into two entries before they reach here.
     */
    protected static class DelayedObserverAction {
        protected ObserverActions action = null;
        protected SFRObserver observer = null;
        protected SFRObserver.SFRObserverType type = null;

        public DelayedObserverAction(ObserverActions action, SFRObserver observer, SFRObserver.SFRObserverType type) {
            this.action = action;
            this.observer = observer;
            this.type = type;
        }

        public ObserverActions getAction() {
            return action;
        }

        public SFRObserver getObserver() {
            return observer;
        }

        public SFRObserver.SFRObserverType getType() {
            return type;
        }
    }

    /**
     * Calls each observer in the snapshot array for the event's list. The notifying counter lets
     * observers add or remove observers, or set off nested notifications, without the lists
     * changing mid-loop.
     */
    protected void notifyObservers(SFRObserver.SFREvent event, SFRObserver.SFREventSource source) {
        notifying++ ;

        try {
            switch(event) {
                case SFR_CHANGED:
                    // The emptiness check reads the list while the loop walks the array. They
                    // match because every direct list change rebuilds its array.
                    if (!writeObservers.isEmpty()) {
                        for(SFRObserver observer : writeObserversArray) {
                            observer.update(this, event, source);
                        }
                    }
                    break;
                case SFR_READ:
                    if (!readObservers.isEmpty()) {
                        for(SFRObserver observer : readObserversArray) {
                            observer.update(this, event, source);
                        }
                    }
                    break;
            }
        } catch(Exception e) {
            // The counter is restored before rethrowing so later notifications are not stuck
            // queuing. Queued actions stay in place until a later notification ends at depth zero.
            notifying-- ;
            throw new SimulatorException(SimulatorException.FailType.SIM009_SFR_UPDATE_EXCEPTION, name + " : " + e.getMessage());
        }

        notifying-- ;
        // Only the outermost notification replays queued actions, in the order they were queued.
        // Because notifying is now zero, the replayed calls apply directly instead of queuing
        // again.
        if (notifying == 0 && !delayedActions.isEmpty()) {
            for(DelayedObserverAction delayedAction : delayedActions) {
                if (delayedAction.getAction() == ObserverActions.ADD) {
                    addObserver(delayedAction.getObserver(), delayedAction.getType());
                } else {
                    removeObserver(delayedAction.getObserver(), delayedAction.getType());
                }
            }
            delayedActions.clear();
        }
    }

    /**
     * Read observers are notified before the word is read, so an observer that updates the
     * register on SFR_READ changes the value returned.
     */
    public long readWithNotify() {
        notifyObservers(SFRObserver.SFREvent.SFR_READ, SFRObserver.SFREventSource.INTERNAL);
        return sfrMem.ReadWord(address);

	}

    /**
     * A plain memory read with no observers, interceptors or masks involved.
     */
    public long read() {
        return sfrMem.ReadWord(address);
    }

    /**
     * Removes from the write list only and leaves the read notification registration alone. During
     * a notification the removal is queued.
     */
    public void removeObserver(SFR.SFRObserver observer) {
        if (notifying == 0) {
            writeObservers.remove(observer);
            copyWriteObserversToArray();
        } else {
            delayedActions.add(new DelayedObserverAction(ObserverActions.DELETE, observer, SFRObserver.SFRObserverType.WRITE));
        }
    }

    public void removeObserver(SFR.SFRObserver observer, SFRObserver.SFRObserverType type) {
        switch(type) {
            case WRITE:
                if (notifying == 0) {
                    writeObservers.remove(observer);
                    copyWriteObserversToArray();
                } else {
                    delayedActions.add(new DelayedObserverAction(ObserverActions.DELETE, observer, SFRObserver.SFRObserverType.WRITE));
                }
                break;
            case READ:
                if (notifying == 0) {
                    readObservers.remove(observer);
                    copyReadObserversToArray();
                } else {
                    delayedActions.add(new DelayedObserverAction(ObserverActions.DELETE, observer, SFRObserver.SFRObserverType.READ));
                }
                break;
            case BOTH:
                if (notifying == 0) {
                    readObservers.remove(observer);
                    copyReadObserversToArray();
                    writeObservers.remove(observer);
                    copyWriteObserversToArray();
                } else {
                    delayedActions.add(new DelayedObserverAction(ObserverActions.DELETE, observer, SFRObserver.SFRObserverType.READ));
                    delayedActions.add(new DelayedObserverAction(ObserverActions.DELETE, observer, SFRObserver.SFRObserverType.WRITE));
                }
                break;
        }

        // Once no read observers remain after a READ or BOTH removal, readListener is unregistered
        // so this address stops getting read events. A queued removal leaves the list as it is,
        // and the check repeats when the removal is replayed.
        if (readObservers.size() == 0) {
            switch(type) {
                case READ:
                case BOTH:
                    dataStore.getReadNotificationManager().removeObserver(readListener);
                    break;
            }
        }
    }

    /**
     * Every interceptor is called even after one returns true, because the results are OR-ed
     * together. If any claims the write, neither memory nor observers are touched.
     */
    public void write(long newValue) {
        boolean intercepted = false;

        if (interceptorsPresent) {
            for (SFR.SFRInterceptor interceptor : interceptorArray) {
                intercepted |= interceptor.write(newValue);
            }
        }

        if (!intercepted) {
            writeMemory(newValue);
            // Observers are skipped while the processor is in halt notification, but the value is
            // still stored.
            if (!processor.getInHaltNotify()) {
                notifyObservers(SFRObserver.SFREvent.SFR_CHANGED, SFRObserver.SFREventSource.INTERNAL);
            }
        }
    }

    /**
     * Compute the value that would be written at this address when
     * using write().
     *
     * @param newValue -- the current new value from write call
     * @param currentValue -- the current value in the SFR.
     * @return the new value to write
     */
    public long calcMaskedWrite(long newValue, long currentValue) {
        // With writeAndMask 0x0F, clearMask 0x01, setMask 0x80, current 0x81 and new 0x0E: masking
        // gives 0x0E. Bit 0 is clear-only and written as 0, so it stays clear. Bit 7 is kept by
        // both the set mask and the non-writable bits, so the result is 0x8E.
        long result = newValue & writeAndMask;
        // Bits in the clear mask can only be cleared by a write: they keep
        // their current value when written with one and clear when written with zero.
        result = (result & notClearMask) | (currentValue & clearMask & result);
        // Set-mask bits that are currently one stay one whatever is written, so a normal write
        // cannot clear them.
        result |= (currentValue & setMask);
        // Bits outside writeAndMask keep their current value, so read-only bits survive any write.
        result |= (currentValue & notWriteAndMask);
        return result;
    }

    /**
     * A read-modify-write: the stored value depends on the current word as well as the new one.
     */
    private void writeMemory(long newValue) {
        long curVal = sfrMem.ReadWord(address);
        newValue = calcMaskedWrite(newValue, curVal);
        sfrMem.WriteWord(address, newValue);
    }

    /**
     * Like write, but interceptors receive writeWithoutNotify instead of write, and observers are
     * never called.
     */
    public void writeWithoutNotify(long newValue) {
        boolean intercepted = false;

        if (interceptorsPresent) {
            for (SFR.SFRInterceptor interceptor : interceptorArray) {
                intercepted |= interceptor.writeWithoutNotify(newValue);
            }
        }

        if (!intercepted) {
            writeMemory(newValue);
        }
    }

    /**
     * Write applying only the access mask instead of the write masks,
     * then notify observers.
     *
     * @param newValue
     */
    public void privilegedWrite(long newValue) {
        // Unlike write, observers are notified even during halt notification. Interceptors still
        // receive their normal write call.
        boolean intercepted = false;

        if (interceptorsPresent) {
            for (SFR.SFRInterceptor interceptor : interceptorArray) {
                intercepted |= interceptor.write(newValue);
            }
        }

        if (!intercepted) {
            privilegedWriteMemory(newValue);
            notifyObservers(SFRObserver.SFREvent.SFR_CHANGED, SFRObserver.SFREventSource.INTERNAL);
        }
    }

    private void privilegedWriteMemory(long newValue) {
        // Mask newValue with access mask before writing.
        // SFR = (access_bits & new_val) | (not_access_mask & SFR)
        long currentValue = sfrMem.ReadWord(address);
        newValue = calcPrivilegedMaskedWrite(newValue, currentValue);
        sfrMem.WriteWord(address, newValue);
    }

    /**
     * With accessMask 0x0F, current 0xA5 and new 0x3C: 0x3C & 0x0F gives 0x0C, and 0xA5 with the
     * low nibble kept from current gives 0xA0, so the result is 0xAC. The clear and set masks play
     * no part here.
     */
    public long calcPrivilegedMaskedWrite(long newValue, long currentValue) {
        // Mask newValue with access mask before writing.
        // SFR = (access_bits & new_val) | (not_access_mask & SFR)
        newValue = (newValue & accessMask) | (currentValue & notAccessMask);
        return newValue;
    }

    /**
     * Write without notifying observers, applying only the access mask
     * instead of the write masks.
     *
     * @param newValue
     */
    public void privilegedWriteWithoutNotify(long newValue) {
        // Interceptors receive writeWithoutNotify, and no observer is called.
        boolean intercepted = false;

        if (interceptorsPresent) {
            for (SFR.SFRInterceptor interceptor : interceptorArray) {
                intercepted |= interceptor.writeWithoutNotify(newValue);
            }
        }

        if (!intercepted) {
            privilegedWriteMemory(newValue);
        }
    }

    /**
     * A read-modify-write through write(), so interceptors, write masks and notification all
     * apply, and a read-only or set-mask bit may not change. bitNum indexes BIT_MASKS, so it must
     * lie between 0 and 31.
     */
    public void clearBit(long bitNum) {
        write(read() & ~BIT_MASKS[(int)bitNum]);
    }

    /**
     * Clear given bit applying only the access mask instead of the write masks.
     *
     * @param bitNum
     */
    public void privilegedClearBit(long bitNum) {
        privilegedWrite(read() & ~BIT_MASKS[(int)bitNum]);
    }

    /**
     * Decides from the current value and then routes through clearBit or setBit, so the change
     * goes through write() and its masks.
     */
    public void invertBit(long bitNum) {
        if(this.isBitSet((int)bitNum))
           this.clearBit((int)bitNum);
        else this.setBit((int)bitNum);
    }

    /**
     * Invert given bit applying only the access mask instead of the write masks.
     *
     * @param bitNum
     */
    public void privilegedInvertBit(long bitNum) {
        if (this.isBitSet((int)bitNum))
           this.privilegedClearBit((int)bitNum);
        else this.privilegedSetBit((int)bitNum);
    }

    /**
     * Tests the raw memory value, so it is unaffected by interceptors.
     */
    public boolean isBitSet(long bitNum) {
        return ((read()) & (BIT_MASKS[(int)bitNum])) != 0;
	}

	public void setBit(long bitNum) {
        write(read() | BIT_MASKS[(int)bitNum]);
	}

    /**
     * Returns 0 or 1 by shifting the isolated bit down to position 0. For example, bit 3 of 0x08
     * gives 0x08 >> 3 = 1.
     */
    public int getBit(long bitNum) {
        return (int)((read() & BIT_MASKS[(int)bitNum]) >> (int)bitNum);
    }

    /**
     * Set given bit applying only the access mask instead of the write masks.
     *
     * @param bitNum
     */
    public void privilegedSetBit(long bitNum) {
        privilegedWrite(read() | BIT_MASKS[(int)bitNum]);
    }

    /**
     * Shifts the word right by the field's start bit and then applies the field mask, so the mask
     * is stored right-aligned. For example, value 0x34 with bit 4 and mask 0x7 gives 3. An unknown
     * name throws IllegalArgumentException.
     */
    public long getFieldValue(String field) {
        long retVal = 0;

        SimulatorDataStore.SFRFieldDesc fieldDesc = fields.get(field);

        if (fieldDesc != null) {
            retVal = (read() >> (int)fieldDesc.getBit()) & fieldDesc.getMask();
        } else {
            throw new IllegalArgumentException("Invalid field " + name + "." + field);
        }

        return retVal;
	}

    /**
     * Cuts val to the field width, shifts val and mask into place, replaces those bits of the
     * current value, and stores the result through write(), so the write masks still apply. For
     * example, current 0xFF with bit 4, mask 0x3 and val 5 gives val 1 and mask 0x30, and the
     * result is 0xDF.
     */
    public void setFieldValue(String field, long val) {
        SimulatorDataStore.SFRFieldDesc fd = fields.get(field);

        if (fd != null) {
            long bit = fd.getBit();
            long mask = fd.getMask();
            long value = read();

            val &= mask;
            val <<= (int)bit;
            mask <<= (int)bit;

            value &= ~mask;
            value |= val;
            write(value);
        } else {
            throw new IllegalArgumentException("Invalid field " + name + "." + field);
        }
    }

    /**
     * Set a bit or bits in an sfr field applying only the access mask
     * instead of the write masks.
     *
     * @param field
     * @param val
     */
    public void privilegedSetFieldValue(String field, long val) {
        // The same field merge as setFieldValue, but stored through privilegedWrite, so only the
        // access mask limits which bits change.
        SimulatorDataStore.SFRFieldDesc fd = fields.get(field);

        if (fd != null) {
            long bit = fd.getBit();
            long mask = fd.getMask();
            long value = read();

            val &= mask;
            val <<= (int)bit;
            mask <<= (int)bit;

            value &= ~mask;
            value |= val;
            privilegedWrite(value);
        } else {
            throw new IllegalArgumentException("Invalid field " + name + "." + field);
        }
    }

    public long getWriteAndMask() {
        return writeAndMask;
    }

    public long getAccessMask() {
        return accessMask;
    }

    /**
     * Keeps notWriteAndMask in step; setting writeAndMask any other way would leave
     * calcMaskedWrite using a stale inverse.
     */
    public void setWriteAndMask(long value) {
        writeAndMask = value;
        notWriteAndMask = ~writeAndMask;
    }

    /**
     * Keeps notAccessMask in step for calcPrivilegedMaskedWrite.
     */
    public void setAccessMask(long accessMask) {
        this.accessMask = accessMask;
        notAccessMask = ~this.accessMask;
    }

    /**
     * Adding an interceptor twice has no effect. The interceptorsPresent flag lets the write paths
     * skip the loop when none are registered.
     */
    public void addInterceptor(SFRInterceptor interceptor) {
        if (!interceptors.contains(interceptor)) {
            interceptors.add(interceptor);
            interceptorsPresent = true;
            copyInterceptorsToArray();
        }
    }

    private void copyInterceptorsToArray() {
        interceptorArray = new SFRInterceptor[interceptors.size()];
        interceptorArray = interceptors.toArray(interceptorArray);
    }

    /**
     * The flag and array are recomputed from the list, so removing an interceptor that is absent
     * leaves both unchanged.
     */
    public void removeInterceptor(SFRInterceptor interceptor) {
        interceptors.remove(interceptor);
        interceptorsPresent = interceptors.size() > 0;
        copyInterceptorsToArray();
    }

    public boolean hasField(String field) {
        return (fields.containsKey(field));
    }

    /**
     * Receives events from the read notification manager and forwards only READ events for this
     * SFR's own address to read observers.
     */
    protected class ReadListener implements ReadNotificationManager.ReadObserver {

        public void update(ReadNotificationManager.ReadObserver.ReadEvent event, long readAddress) {
            if (event == ReadNotificationManager.ReadObserver.ReadEvent.READ && readAddress == address) {
                notifyObservers(SFRObserver.SFREvent.SFR_READ, SFRObserver.SFREventSource.INTERNAL);
            }
        }
    }

    /**
     * Turns memory-changed events on this register's range into SFR_CHANGED. Other event types are
     * ignored, and changes during halt notification are dropped.
     */
    private class MemObserver implements Observer {
        public void Update(Object arg) {
            if( ((MemoryEvent)arg).EventType() == MemoryEvent.EVENTS.MEMORY_CHANGED ) {
                if( processor.getInHaltNotify() ) {
                    return;
                }
                // processor 'being reset' determines whether this is due to
                // external or internal write to SFR affected.
                SFRObserver.SFREventSource source = (processor.getInReset() ? SFRObserver.SFREventSource.INTERNAL : SFRObserver.SFREventSource.EXTERNAL);
                notifyObservers(SFRObserver.SFREvent.SFR_CHANGED, source);
            }
        }
    }

    public long getPORAndMask() {
        return porAndMask;
    }

    public long getPOROrMask() {
        return porOrMask;
    }

    /**
     * Takes effect at the next porReset. Values already in memory are not changed.
     */
    public void setPORAndMask(long newMask) {
        porAndMask = newMask;
    }

    public void setPOROrMask(long newMask) {
        porOrMask = newMask;
    }

    protected long accessMask = 0;
    protected long notAccessMask = 0;
    /**
     * Holds Integer.MAX_VALUE until init sets the descriptor's address.
     */
    protected long address = Integer.MAX_VALUE;
    protected SimulatorDataStore dataStore = null;
    protected ArrayList<DelayedObserverAction> delayedActions = null;
    protected Map<String, SimulatorDataStore.SFRFieldDesc> fields = null;
    protected ArrayList<SFRInterceptor> interceptors = null;
    protected SFRInterceptor[] interceptorArray = null;
    protected boolean interceptorsPresent = false;
    protected SimulatorDataStore.SFRDesc sfrDesc = null;
    protected Memory sfrMem = null;
    protected long mclrAndMask = 0;
    protected long mclrOrMask = 0;
    protected String name = "";
    /**
     * Depth of nested notifyObservers calls. While it is non-zero, observer-list changes are
     * queued.
     */
    protected int notifying = 0;
    protected ReadListener readListener = null;
    protected ArrayList<SFRObserver> writeObservers = null;
    /**
     * The snapshot arrays start empty so a notification can loop before any observer is added.
     */
    protected SFRObserver[] writeObserversArray = new SFRObserver[0];
    protected ArrayList<SFRObserver> readObservers = null;
    protected SFRObserver[] readObserversArray = new SFRObserver[0];
    protected MemoryEvent reusableMemChangeEvent = new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED);
    private PhysicalMemory sfrPhysical;
    protected long porAndMask = 0;
    protected long porOrMask = 0;
    protected Processor processor = null;
    protected long writeAndMask = 0;
    protected long notWriteAndMask = 0;
    protected MemObserver memObserver = null;
    protected Vector<MemoryRange> ranges = null;
    protected long clearMask = 0;
    protected long notClearMask = 0;
    protected long setMask = 0;

    /**
     * Single-bit masks indexed by bit number 0 to 31, used by every bit helper.
     */
    protected static final long[] BIT_MASKS = {0x1L, 0x2L, 0x4L, 0x8L, 0x10L, 0x20L, 0x40L, 0x80L, 0x100L, 0x200L, 0x400L,
                                          0x800L, 0x1000L, 0x2000L, 0x4000L, 0x8000L, 0x10000L, 0x20000L, 0x40000L, 0x80000L,
                                          0x100000L, 0x200000L, 0x400000L, 0x800000L, 0x1000000L, 0x2000000L, 0x4000000L,
                                          0x8000000L, 0x10000000L, 0x20000000L, 0x40000000L, 0x80000000};
}
