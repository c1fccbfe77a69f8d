package com.microchip.mplab.mdbcore.simulator;

import com.microchip.mplab.mdbcore.memory.Memory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
  * Purpose: provide a generic interrupt handler for the simulator.
  */
public class InterruptHandler
{
  /** Basic enum of interrupt types **/
  public enum SetType
  {
      /**
       * SetType values are keys into sets; init does not add any InterruptSet, so a subclass has
       * to put one in before add or remove does anything.
       */
      CORE,
        HIGH_PRIORITY,
        LOW_PRIORITY,
      NONE,
      PERIPHERAL,
  };

  /** Pointer to the data store **/
  protected SimulatorDataStore dataStore = null;
  /** backing store for file registers **/
  protected Memory fileRegs = null;
  /** we have a set and priority for every type of interrupt **/
  protected Map<SetType, InterruptSet> sets = null;


  /**
   * checkForInterrupts provides the hook to get the sets setup in init, and then
   * use the common logical operations to see if an interrupt is waiting
   * derived devices need to override this method.
   */
  public void checkForInterrupts()
  {
    //do nothing, derived device will make interesting magic happen
  }

  protected class AddressMaskPair
  {
      protected long address;
      protected long mask;

      public AddressMaskPair(long address, long mask)
      {
          this.address = address;
          this.mask = mask;
      }


    public long getAddress()
    {
        return address;
    }


    public long getMask()
    {
        return mask;
    }

    public void setAddress(long address)
    {
      this.address = address;
    }

    public void setMask(long mask)
    {
        this.mask = mask;
    }

  }


  protected class InterruptSet
  {
      protected ArrayList<AddressMaskPair> flags = null;

      public InterruptSet()
      {
          flags = new ArrayList<AddressMaskPair>();
      }


    public ArrayList<AddressMaskPair> getFlags()
    {
        return flags;
    }

    /**
     * If a pair for the address already exists, the new mask is ORed in, so the list never holds
     * two pairs for one address.
     */
    public void addAddressAndMask(long address, long mask)
    {
      if(flags != null)
      {
        AddressMaskPair pair = getPair(address);
        if (pair != null)
        {
          pair.setMask(pair.getMask() | mask);
        }
        else {
          flags.add(new AddressMaskPair(address, mask));
        }
      }
    }

    public void removeAddressAndMask(long address, long mask)
    {
      if (flags != null)
      {
        AddressMaskPair pair = getPair(address);
        if ( pair != null ) {
          // remove mask from mask.
          pair.setMask(pair.getMask() & ~mask);
          // A pair whose mask becomes empty is removed, so checkForInterrupts never scans pairs
          // that cannot match.
          if (pair.getMask() == 0)
          {
            flags.remove(pair);
          }
        }
      }
    }

    protected AddressMaskPair getPair(long address)
    {
      AddressMaskPair retVal = null;

      if(flags != null)
      {
          for(AddressMaskPair p : flags)
          {
              if(p.getAddress() == address)
              {
                  retVal = p;
                  break;
              }
          }
      }

      return retVal;
    }

  }

  /**
   * Returns true on the first pair whose register word has any masked bit set; a null set, or no
   * file memory, gives false.
   */
  protected boolean checkForInterrupts(InterruptSet set)
  {
    boolean retVal = false;

    if((set != null) && (fileRegs != null))
    {
        for(AddressMaskPair p : set.getFlags())
        {
            long tempValue = fileRegs.ReadWord(p.getAddress());
            if((tempValue & p.getMask()) != 0)
            {
                retVal = true;
                break;
            }
        }
    }

    return retVal;
  }

  public void init(SimulatorDataStore ds)
  {
    dataStore = ds;
    sets = new HashMap<SetType, InterruptSet>();
    if (dataStore != null)
    {
      fileRegs = dataStore.getSFRMemory();
    }
  }

  /**
   * A type with no InterruptSet registered in sets is silently ignored.
   */
  public void addAddressAndMask(SetType type, long address, long mask)
  {
    if (sets != null)
    {
      InterruptSet set = sets.get(type);
      if (set != null)
      {
        set.addAddressAndMask(address, mask);
      }
    }
  }

  public void removeAddressAndMask(SetType type, long address, long mask)
  {
    if (sets != null)
    {
      InterruptSet set = sets.get(type);
      if (set != null)
      {
        set.removeAddressAndMask(address, mask);
      }
    }
  }
}
