/*
 * Holds per-level pointer class data as three separately kept lists (class values, target sizes
 * and base offsets) plus a level count. Callers read the lists through first, last and indexed
 * getters that return zero instead of throwing on an empty or null list. The indexed getters fall
 * back to the last element when the index is out of range. The copy constructor moves another
 * instance's contents into this instance's own new lists.
 */
package com.microchip.mplab.mdbcore.program;

import com.microchip.mplab.mdbcore.common.debug.interfaces.ELFPointerClassInfo;

import java.util.ArrayList;

public class ELFPointerClassInfoDefault implements ELFPointerClassInfo
{
	/**
	 * Not derived from the list sizes; getNumEntries returns this stored value as is.
	 */
	public byte numLevels = 0;
    /**
     * No getter checks that this list and the two below have the same length; each list is read on
     * its own.
     */
    public ArrayList<Long> pointerClasses;		    
    public ArrayList<Integer> pointerClassTargetSizes;	    
    public ArrayList<Long> pointerClassBaseOffsets;
	
	public ELFPointerClassInfoDefault()
	{
		numLevels = 0;
		pointerClasses = new ArrayList<Long>();
		pointerClassTargetSizes = new ArrayList<Integer>();
		pointerClassBaseOffsets = new ArrayList<Long>();
	}
	
	/**
	 * this() runs first, so a null argument gives an empty instance with zero levels. Otherwise
	 * the elements are appended to this instance's own new lists, so later adds or removals on
	 * either object's lists do not affect the other.
	 */
	public ELFPointerClassInfoDefault( ELFPointerClassInfoDefault obj )
	{
		this();
		if( obj != null)
		{
			this.numLevels = obj.numLevels;
			this.pointerClasses.addAll(obj.pointerClasses);
			this.pointerClassTargetSizes.addAll(obj.pointerClassTargetSizes);
			this.pointerClassBaseOffsets.addAll(obj.pointerClassBaseOffsets);
		}
	}
	
	public byte getNumEntries()
	{
		return this.numLevels;
	}
	
	/**
	 * Empties the three lists, after which every first, last and indexed getter returns 0.
	 */
	public void clear()
	{
		this.pointerClasses.clear();		    
		this.pointerClassTargetSizes.clear();	    
		this.pointerClassBaseOffsets.clear();
	}
	
	/**
	 * A null or empty list gives 0L, the same as a stored 0, so a zero result does not show
	 * whether any class was recorded.
	 */
	public long getFirstPointerClass()
	{
		if( (this.pointerClasses != null) && (this.pointerClasses.size() >= 1))
        {
            return this.pointerClasses.get(0);
        }
        else
        {
            return 0L;
        }
	}
	
	/**
	 * Reads index size()-1; with classes [4, 7, 9] this returns 9.
	 */
	public long getLastPointerClass()
	{
        if( (this.pointerClasses != null) && (this.pointerClasses.size() >= 1))
        {
            return this.pointerClasses.get(this.pointerClasses.size() - 1);
        }
        else
        {
            return 0L;
        }
	}
		
	public long getFirstPointerClassBaseOffset()
	{
        if((this.pointerClassBaseOffsets != null) && (this.pointerClassBaseOffsets.size() >= 1))
        {
            return this.pointerClassBaseOffsets.get( 0);
        }
        else
        {
            return 0L;
        }
	}
		
	public long getLastPointerClassBaseOffset()
	{
         if((this.pointerClassBaseOffsets != null) && (this.pointerClassBaseOffsets.size() >= 1))
        {
            return this.pointerClassBaseOffsets.get( this.pointerClassBaseOffsets.size() - 1);
        }
        else
        {
            return 0L;
        }           
	}
		
	public int getFirstPointerClassTargetSize()
	{
		if( (this.pointerClassTargetSizes != null) && (this.pointerClassTargetSizes.size() >= 1))
        {
            return this.pointerClassTargetSizes.get( 0);
        }
        else
        {
            return 0;
        }
	}
		
	public int getLastPointerClassTargetSize()
	{
        if((this.pointerClassTargetSizes != null) && (this.pointerClassTargetSizes.size() >= 1))
        {
            return this.pointerClassTargetSizes.get( this.pointerClassTargetSizes.size() - 1);
        }
        else
        {
            return 0;
        }

	}
		
	/**
	 * An index below 0 or past the end is clamped to the last element rather than rejected. With
	 * classes [4, 7, 9], idx 1 gives 7, while idx 5 and idx -1 both give 9; only a null or empty
	 * list gives 0L.
	 */
	public long getPointerClass( int idx)
	{
		if( this.pointerClasses != null)
        {
			int lastIdx = (this.pointerClasses.size()-1);
			if(lastIdx >= 0)
			{
				return (idx >=0 && idx <= lastIdx) ? this.pointerClasses.get( idx) : this.pointerClasses.get(lastIdx);
			}
        }
        return 0L;
	}
		
	/**
	 * Same clamping as getPointerClass: an out-of-range index returns the last stored size, and 0
	 * comes back only when none is stored.
	 */
	public int getPointerClassTargetSize( int idx)
	{
        if( this.pointerClassTargetSizes != null)
        {
			int lastIdx = (this.pointerClassTargetSizes.size()-1);
			if(lastIdx >= 0)
			{
				return (idx >=0 && idx <= lastIdx) ? this.pointerClassTargetSizes.get( idx) : this.pointerClassTargetSizes.get(lastIdx);
			}
        }
        return 0;
    }
		
	public long getPointerClassBaseOffset( int idx)
	{
        if( this.pointerClassBaseOffsets != null)
        {
			int lastIdx = (this.pointerClassBaseOffsets.size()-1);
			if( lastIdx >= 0)
			{
				return (idx >=0 && idx <= lastIdx) ? this.pointerClassBaseOffsets.get( idx) : this.pointerClassBaseOffsets.get( lastIdx);
			}
		}
		return 0L;
	}
}
