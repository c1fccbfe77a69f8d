/*
 * Models one register stored in a word of simulator memory, whose masks, name and fields come from
 * a descriptor passed to init. Ordinary writes honour write-enable, clear-only and sticky bits,
 * privileged writes honour only the access mask, and resets apply an AND mask then an OR mask.
 * Changes to the backing memory word and reads reported by the read-notification manager become
 * NMMR_CHANGED and NMMR_READ callbacks to separate write and read observer lists. Observer changes
 * made during callbacks are queued and replayed afterwards. init must come before any other call,
 * and deInit detaches and drops everything.
 */
package com.microchip.mplab.mdbcore.simulator;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.util.observers.Observer;
import com.microchip.mplab.util.observers.Subject;

import java.util.ArrayList;
import java.util.Vector;

public class NMMRDefault implements NMMR
{
	/**
	 * Entry n holds bit n, so bitNum must be 0 to 31; any other value makes the bit methods throw
	 * ArrayIndexOutOfBoundsException.
	 */
	protected static final long[] BIT_MASKS = { 0x00000001, 0x00000002, 0x00000004, 0x00000008, 0x00000010, 0x00000020, 0x00000040, 0x00000080, 0x00000100, 0x00000200, 0x00000400, 0x00000800, 0x00001000, 0x00002000, 0x00004000, 0x00008000, 0x00010000, 0x00020000, 0x00040000, 0x00080000, 0x00100000, 0x00200000, 0x00400000, 0x00800000, 0x01000000, 0x02000000, 0x04000000, 0x08000000, 0x10000000, 0x20000000, 0x40000000, 0x80000000 };
	protected long accessMask = 0;
	/**
	 * Replaced by the descriptor's address in init; ReadListener compares each reported read
	 * address against it.
	 */
	protected long address = 0x7fffffff;
	protected SimulatorDataStore dataStore = null;
	protected ArrayList<DelayedObserverAction> delayedActions = null;
	protected Vector<SimulatorDataStore.SFRFieldDesc> fields = null;
	protected SimulatorDataStore.SFRDesc nmmrDesc = null;
	protected Memory nmmrMem = null;
	protected long mclrAndMask = 0;
	protected long mclrOrMask = 0;
	protected String name = "";
	/**
	 * Depth of nested notifyObservers calls; while it is above zero, observer adds and removes go
	 * to delayedActions instead of the lists.
	 */
	protected int notifying = 0;
	protected ReadListener readListener = null;
	protected ArrayList<NMMRObserver> writeObservers = null;
	protected ArrayList<NMMRObserver> readObservers = null;
	protected long porAndMask = 0;
	protected long porOrMask = 0;
	protected Processor processor = null;
	protected long writeAndMask = 0;
	protected MemObserver memObserver = null;
	protected Vector<MemoryRange> ranges = null;
	/**
	 * Bits in clearMask can only go from 1 to 0 through an ordinary write; notClearMask and
	 * notWriteAndMask are complements computed once in init.
	 */
	protected long clearMask = 0;
	protected long notClearMask = 0;
	protected long notWriteAndMask = 0;
	/**
	 * Bits in setMask that are already 1 stay 1 through an ordinary write.
	 */
	protected long setMask = 0;
	
	protected enum ObserverActions {
		ADD, DELETE
	}
	
	@Override
	public String toString()
	{
		return getName();
	}
	
	/**
	 * Attached in init to this register's word only, so it runs when that word changes. Nothing is
	 * reported while the processor is in its halt notification; during reset the change is tagged
	 * INTERNAL, otherwise EXTERNAL.
	 */
	private class MemObserver implements Observer
	{
		@Override
		public void Update(Object event)
		{
			if( ((MemoryEvent)event).EventType() == MemoryEvent.EVENTS.MEMORY_CHANGED)
			{
				if(!processor.getInHaltNotify())
				{
					NMMRObserver.NMMREventSource source = processor.getInReset() ? NMMRObserver.NMMREventSource.INTERNAL : NMMRObserver.NMMREventSource.EXTERNAL;
					notifyObservers(NMMRObserver.NMMREvent.NMMR_CHANGED, source);
				}
			}
		}
	}
	
	/**
	 * Forwards only READ events for this register's address, as INTERNAL NMMR_READ notifications.
	 */
	protected class ReadListener implements ReadNotificationManager.ReadObserver
	{
		@Override
		public void update(ReadEvent event, long readAddress)
		{
			if( (event == ReadEvent.READ) && (readAddress == address) )
			{
				notifyObservers(NMMRObserver.NMMREvent.NMMR_READ, NMMRObserver.NMMREventSource.INTERNAL);
			}
		}
	}
	
	/**
	 * A queued add or remove, replayed once the outermost notification ends; a BOTH request is
	 * stored as one WRITE and one READ entry.
	 */
	protected static class DelayedObserverAction
	{
		protected ObserverActions action = null;
		protected NMMRObserver observer = null;
		protected NMMRObserver.NMMRObserverType type = null;
		public DelayedObserverAction(ObserverActions action, NMMRObserver observer, NMMRObserver.NMMRObserverType type)
		{
			this.action = action;
			this.observer = observer;
			this.type = type;
		}
		public ObserverActions getAction() { return action; }
		public NMMRObserver getObserver() { return observer; }
		public NMMRObserver.NMMRObserverType getType() { return type; }
	}
	
	/**
	 * The observer lists and the queue are created here, so every other method depends on init.
	 * memObserver is attached last, after the processor and lists it uses exist.
	 */
	@Override
	public void init(SimulatorDataStore.SFRDesc nmmrDesc, Memory nmmrMemory, SimulatorDataStore dataStore)
	{
		this.dataStore = dataStore;
		this.processor = dataStore.getProcessor();
		address = nmmrDesc.getAddress();
		this.nmmrDesc = nmmrDesc;
		this.nmmrMem = nmmrMemory;
		mclrAndMask = nmmrDesc.getMCLRAndMask();
		mclrOrMask = nmmrDesc.getMCLROrMask();
		name = nmmrDesc.getName();
		readListener = new ReadListener();
		writeObservers = new ArrayList<NMMR.NMMRObserver>();
		readObservers = new ArrayList<NMMR.NMMRObserver>();
		porAndMask = nmmrDesc.getPORAndMask();
		porOrMask = nmmrDesc.getPOROrMask();
		writeAndMask = nmmrDesc.getWriteAndMask();
		notWriteAndMask = ~writeAndMask;
		accessMask = nmmrDesc.getAccessMask();
		setMask = nmmrDesc.getSetMask();
		delayedActions = new ArrayList<DelayedObserverAction>();
		fields = new Vector<SimulatorDataStore.SFRFieldDesc>();
		clearMask = nmmrDesc.getClearMask();
		notClearMask = ~clearMask;
		for(int f = 0; f < nmmrDesc.getNumFields(); f++)
		{
			fields.add(nmmrDesc.getField(f));
		}
		MemoryModel nmmrMemModel = nmmrMem.GetMemoryModel();
		ranges = new Vector<MemoryRange>();
		ranges.add(new MemoryRange(nmmrMemModel.WordSize(), nmmrMemModel.WordIncrement(), nmmrDesc.getAddress(), nmmrMemModel.WordSize()));
		memObserver = new MemObserver();
		((Subject)nmmrMem.GetMemoryModel().GetUnemulatedPhysicalMemory()).Attach(memObserver, ranges);
	}
	
	/**
	 * Detaches from memory first, while nmmrMem and ranges are still set, then empties and drops
	 * all state; init is needed again before any further use.
	 */
	@Override
	public void deInit()
	{
		((Subject)nmmrMem.GetMemoryModel().GetUnemulatedPhysicalMemory()).Detach(memObserver, ranges);
		delayedActions.clear();
		fields.clear();
		writeObservers.clear();
		readObservers.clear();
		ranges.clear();
		
		dataStore = null;
		delayedActions = null;
		fields = null;
		nmmrDesc = null;
		this.nmmrMem = null;
		name = null;
		readListener = null;
		writeObservers = null;
		readObservers = null;
		processor = null;
		memObserver = null;
		ranges = null;		
	}
	
	/**
	 * Registers a WRITE observer only, so it gets NMMR_CHANGED but never NMMR_READ.
	 */
	@Override
	public void addObserver(NMMRObserver observer)
	{
		if(notifying == 0)
		{
			writeObservers.add(observer);
		}
		else
		{
			delayedActions.add(new DelayedObserverAction(ObserverActions.ADD, observer, NMMRObserver.NMMRObserverType.WRITE));
		}
	}
	
	@Override
	public void addObserver(NMMRObserver observer, NMMRObserver.NMMRObserverType type)
	{
		switch(type)
		{
			case WRITE:
			{
				if(notifying == 0)
				{
					writeObservers.add(observer);
				}
				else
				{
					delayedActions.add(new DelayedObserverAction(ObserverActions.ADD, observer, NMMRObserver.NMMRObserverType.WRITE));
				} 
			} break;
			case READ:
			{
				if(notifying == 0)
				{
					readObservers.add(observer);
				}
				else
				{
					delayedActions.add(new DelayedObserverAction(ObserverActions.ADD, observer, NMMRObserver.NMMRObserverType.READ));
				}
			} break;
			case BOTH:
			{
				if(notifying == 0)
				{
					writeObservers.add(observer);
					readObservers.add(observer);
				}
				else
				{
					delayedActions.add(new DelayedObserverAction(ObserverActions.ADD, observer, NMMRObserver.NMMRObserverType.WRITE));					
					delayedActions.add(new DelayedObserverAction(ObserverActions.ADD, observer, NMMRObserver.NMMRObserverType.READ));
				}
			}
		}
		// Registers the read listener for this address when a READ or BOTH add leaves exactly one
		// read observer.
		if(readObservers.size() == 1)
		{
			switch(type)
			{
				case READ:
				case BOTH:
				{
					dataStore.getReadNotificationManager().addObserver(readListener, address);
				} break;
			}
		}
	}

	@Override
	public long getAddress()
	{
		return address;
	}
	
	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public SimulatorDataStore.SFRDesc getDesc()
	{
		return nmmrDesc;
	}
	
	/**
	 * Stores (current AND mclrAndMask) OR mclrOrMask directly, bypassing the write masks; for
	 * example current 0xFF, AND mask 0xF0 and OR mask 0x01 give 0xF1. Write observers then get an
	 * INTERNAL change.
	 */
	@Override
	public void mclrReset()
	{
		long tempVal = nmmrMem.ReadWord(address);
		tempVal &= mclrAndMask;
		tempVal |= mclrOrMask;
		nmmrMem.WriteWord(address, tempVal);
		MPLABLogger.mplog.fine("NMMR MCRL reset:  " + name + " = 0x" + Long.toHexString(tempVal));
		notifyObservers(NMMRObserver.NMMREvent.NMMR_CHANGED, NMMRObserver.NMMREventSource.INTERNAL);
	}
	
	/**
	 * Same AND-then-OR step as mclrReset, using the power-on masks.
	 */
	@Override
	public void porReset()
	{
		long tempVal = nmmrMem.ReadWord(address);
		tempVal &= porAndMask;
		tempVal |= porOrMask;
		nmmrMem.WriteWord(address, tempVal);
		MPLABLogger.mplog.fine("NMMR POR reset:  " + name + " = 0x" + Long.toHexString(tempVal));
		notifyObservers(NMMRObserver.NMMREvent.NMMR_CHANGED, NMMRObserver.NMMREventSource.INTERNAL);
	}

	/**
	 * Callbacks may notify again or change observers, so the count is raised and changes are
	 * queued; altering a list inside its for-each loop would throw
	 * ConcurrentModificationException.
	 */
	protected void notifyObservers(NMMRObserver.NMMREvent event, NMMRObserver.NMMREventSource source)
	{
		notifying++;
		try
		{
			switch(event)
			{
				case NMMR_CHANGED:
					if(!writeObservers.isEmpty())
					{
						for(NMMRObserver observer : writeObservers)
						{
							observer.update(this, event, source);
						}
					}
					break;
				case NMMR_READ:
					if(!readObservers.isEmpty())
					{
						for(NMMRObserver observer : readObservers)
						{
							observer.update(this, event, source);
						}
					}
					break;
			}
		}
		finally
		{
			// Lowered even when an observer throws, so later adds and removes are not queued
			// forever.
			notifying--;
		}
		// Only the outermost call replays the queue; with the count back at zero, the replayed add
		// and remove calls apply directly instead of queueing again.
		if(notifying == 0)
		{
			if(!delayedActions.isEmpty())
			{
				for(DelayedObserverAction delayedAction : delayedActions)
				{
					if(delayedAction.getAction() == ObserverActions.ADD)
					{
						addObserver(delayedAction.getObserver(), delayedAction.getType());
					}
					else
					{
						removeObserver(delayedAction.getObserver(), delayedAction.getType());
					}
				}
				delayedActions.clear();
			}
		}
	}
	
	/**
	 * The value is read before observers run, so changes they make are not in the returned value.
	 */
	@Override
	public long readWithNotify()
	{
		long retVal = nmmrMem.ReadWord(address);
		notifyObservers(NMMRObserver.NMMREvent.NMMR_READ, NMMRObserver.NMMREventSource.INTERNAL);
		return retVal;
	}
	
	@Override
	public long read()
	{
		return nmmrMem.ReadWord(address);
	}

	public void removeObserver(NMMRObserver observer)
	{
		if(notifying == 0)
		{
			writeObservers.remove(observer);
		}
		else
		{
			delayedActions.add(new DelayedObserverAction(ObserverActions.DELETE, observer, NMMRObserver.NMMRObserverType.WRITE));
		}
	}
	
	@Override
	public void removeObserver(NMMRObserver observer, NMMRObserver.NMMRObserverType type)
	{
		switch(type)
		{
			case WRITE:
			{
				if(notifying == 0)
				{
					writeObservers.remove(observer);
				}
				else
				{
					delayedActions.add(new DelayedObserverAction(ObserverActions.DELETE, observer, NMMRObserver.NMMRObserverType.WRITE));
				}
				break;
			}
			case READ:
			{
				if(notifying == 0)
				{
					readObservers.remove(observer);
				}
				else
				{
					delayedActions.add(new DelayedObserverAction(ObserverActions.DELETE, observer, NMMRObserver.NMMRObserverType.READ));
				} 
				break;
			}
			case BOTH:
			{
				if(notifying == 0)
				{
					readObservers.remove(observer);
					writeObservers.remove(observer);
				}
				else
				{
					delayedActions.add(new DelayedObserverAction(ObserverActions.DELETE, observer, NMMRObserver.NMMRObserverType.READ));
					delayedActions.add(new DelayedObserverAction(ObserverActions.DELETE, observer, NMMRObserver.NMMRObserverType.WRITE));
				}
				break;
			}
		}
		// Unregisters the read listener once a READ or BOTH removal leaves no read observers.
		if(readObservers.size() == 0)
		{
			switch(type)
			{
				case READ:
				case BOTH:
				{
					dataStore.getReadNotificationManager().removeObserver(readListener);
				} break;
			}
		}
	}

	@Override
	public void write(long newValue)
	{
		writeWithoutNotify(newValue);
		notifyObservers(NMMRObserver.NMMREvent.NMMR_CHANGED, NMMRObserver.NMMREventSource.INTERNAL);
	}
	
	/**
	 * Bits outside writeAndMask keep their current value, clear-mask bits become 0 when 0 is
	 * written and otherwise keep their current value, and set-mask bits already at 1 stay 1. With
	 * writeAndMask 0xFF, clearMask 0x01, setMask 0x02, current 0x101 and new 0x02, masking gives
	 * 0x02, the clear step clears bit 0, the set step adds nothing, and bit 8 is restored, so
	 * 0x102 is stored.
	 */
	@Override
	public void writeWithoutNotify(long newValue)
	{
		long curVal = nmmrMem.ReadWord(address);
		newValue &= writeAndMask;
		newValue = (newValue & notClearMask) | (curVal & clearMask & newValue);
		newValue |= (curVal & setMask);
		newValue |= (curVal & notWriteAndMask);
		nmmrMem.WriteWord(address, newValue);
	}
	
	@Override
	public void privilegedWrite(long newValue)
	{
		privilegedWriteWithoutNotify(newValue);
		notifyObservers(NMMRObserver.NMMREvent.NMMR_CHANGED, NMMRObserver.NMMREventSource.INTERNAL);
	}
	
	/**
	 * Bits inside accessMask come from newValue and the others from memory; accessMask 0x0F,
	 * current 0xA5 and new 0x3C store 0xAC.
	 */
	@Override
	public void privilegedWriteWithoutNotify(long newValue)
	{
		newValue &= accessMask;
		newValue |= (nmmrMem.ReadWord(address) & ~accessMask);
		nmmrMem.WriteWord(address, newValue);
	}
	
	/**
	 * Goes through write(), so the write masks apply: clearing a bit outside writeAndMask has no
	 * effect.
	 */
	@Override
	public void clearBit(long bitNum)
	{
		write(read() & ~BIT_MASKS[(int)bitNum]);
	}
	
	@Override
	public void privilegedClearBit(long bitNum)
	{
		privilegedWrite(read() & ~BIT_MASKS[(int)bitNum]);
	}
	
	/**
	 * Reads the bit and then calls clearBit or setBit, which read and write again, so write
	 * observers get one NMMR_CHANGED.
	 */
	@Override
	public void invertBit(long bitNum)
	{
		if(isBitSet(bitNum))
		{
			clearBit((int)bitNum);
		}
		else
		{
			setBit((int)bitNum);
		}
	}
	
	@Override
	public void privilegedInvertBit(long bitNum)
	{
		if(isBitSet(bitNum))
		{
			privilegedClearBit((int)bitNum);
		}
		else
		{
			privilegedSetBit((int)bitNum);
		}
	}
	
	@Override
	public boolean isBitSet(long bitNum)
	{
		return  (read() & BIT_MASKS[(int)bitNum]) != 0;
	}

	/**
	 * Through write(), setting a clear-mask bit that is currently 0 leaves it 0.
	 */
	@Override
	public void setBit(long bitNum)
	{
		write(read() | BIT_MASKS[(int)bitNum]);
	}
	
	@Override
	public void privilegedSetBit(long bitNum)
	{
		privilegedWrite(read() | BIT_MASKS[(int)bitNum]);
	}
	
	/**
	 * The field mask is unshifted: the register is shifted right by the field's bit and then
	 * masked, so bit 4, mask 0x7 and register 0x5A give 5. Names must match exactly, and an
	 * unknown name throws IllegalArgumentException.
	 */
	@Override
	public long getFieldValue(String field)
	{
		for(SimulatorDataStore.SFRFieldDesc fd : fields)
		{
			if(fd.getName().contentEquals(field))
			{
				return (read() >> (int)fd.getBit()) & fd.getMask();
			}
		}
		throw new IllegalArgumentException("Invalid field " + name + "." + field);
	}

	/**
	 * Truncates val to the field width, shifts it into place and replaces only those bits before
	 * write() applies the write masks. With bit 4, mask 0x7, val 3 and register 0x5A, clearing
	 * bits 0x70 gives 0x0A and OR 0x30 gives 0x3A.
	 */
	@Override
	public void setFieldValue(String field, long val)
	{
		for(SimulatorDataStore.SFRFieldDesc fd : fields)
		{
			if(fd.getName().contentEquals(field))
			{
				long bit = fd.getBit();
				long mask = fd.getMask();
				long value = read();
				val &= mask;
				val <<= (int)bit;
				mask <<= (int)bit;
				value &= ~mask;
				value |= val;
				write(value);
				return;
			}
		}
		throw new IllegalArgumentException("Invalid field " + name + "." + field);
	}

	/**
	 * Same splice as setFieldValue, stored through privilegedWrite so that only accessMask limits
	 * it.
	 */
	@Override
	public void privilegedSetFieldValue(String field, long val)
	{
		for(SimulatorDataStore.SFRFieldDesc fd : fields)
		{
			if(fd.getName().contentEquals(field))
			{
				long bit = fd.getBit();
				long mask = fd.getMask();
				long value = read();
				val &= mask;
				val <<= (int)bit;
				mask <<= (int)bit;
				value &= ~mask;
				value |= val;
				privilegedWrite(value);
				return;
			}
		}
		throw new IllegalArgumentException("Invalid field " + name + "." + field);
	}
}
