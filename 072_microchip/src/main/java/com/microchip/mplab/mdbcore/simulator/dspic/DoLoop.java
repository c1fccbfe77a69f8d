package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;

public class DoLoop
{
    /**
     * Nesting depth above which further pushes are dropped.
     */
    private static final int MAXDOSTACK = 4;
    
    SFR	sfrDOCOUNT;
    SFR	sfrDOSTARTH;
    SFR	sfrDOSTARTL;
    SFR	sfrDOENDH;
    SFR	sfrDOENDL;
    SFR sfrSTATUS;
    DOSHADOWS shadows;
    /**
     * Single-level copy of the DO registers, kept apart from the nested stack.
     */
    static class DOSHADOWS
    {
        long DCOUNT;
        long DOSTART;
        long DOEND;        
    }
    
    static class DOSTACK
    {
        long DCOUNT;
        long DOSTART;
        long DOEND;
        long FIRSTOP;
        long SECONDOP;
    }

    DOSTACK[] m_stack = new DOSTACK[MAXDOSTACK];
    int m_stackTop;
    
    public DoLoop(SFRSet sfrSet)
    {
        sfrDOCOUNT = sfrSet.getSFR("DCOUNT");
        sfrDOSTARTH = sfrSet.getSFR("DOSTARTH");
        sfrDOSTARTL = sfrSet.getSFR("DOSTARTL");
        sfrDOENDH = sfrSet.getSFR("DOENDH");
        sfrDOENDL = sfrSet.getSFR("DOENDL");
        sfrSTATUS = sfrSet.getSFR("SR");

        shadows = new DOSHADOWS();
        shadows.DCOUNT = 0;
        shadows.DOEND = 0;
        shadows.DOSTART = 0;
        
        for (int i = 0; i < MAXDOSTACK; i++)
            m_stack[i] = new DOSTACK();
    }

    /**
     * Returns the count before decrementing. A count of zero stays zero, so the caller sees 0 when
     * the loop is done.
     */
    long Decrement()
    {
        long count = sfrDOCOUNT.read();
        if (count != 0)
            SetCount(count - 1);
        return count;
    }

    void SetEnd(long end)
    {
        // The 32-bit end address is split over two 16-bit registers. For example, 0x12345 gives
        // high 0x1 and low 0x2345.
        long hi = (end >>> 16) & 0xffff;
        long lo = end & 0xffff;
        sfrDOENDH.write( hi );
        sfrDOENDL.write( lo );
    }

    long GetEnd()
    {
        // Reassembles the same split. The masks keep stray upper bits of either register out of
        // the result.
        long val = ((sfrDOENDH.read() << 16) & 0xffff0000L) | (sfrDOENDL.read() & 0xffff);
        return val;
    }

    void SetStart(long start)
    {
        long hi = (start >>> 16) & 0xffff;
        long lo = start & 0xffff;
        sfrDOSTARTH.write(hi);
        sfrDOSTARTL.write(lo);
    }
    
    long GetStart()
    {
        long val = ((sfrDOSTARTH.read() << 16) & 0xffff0000L) | (sfrDOSTARTL.read() & 0xffff);
        return val;
    }


    void SetCount(long count)
    {
        sfrDOCOUNT.write(count);
    }

    long GetCount()
    {
        return sfrDOCOUNT.read();
    }

    /**
     * Sets or clears the DA flag in SR directly, through the privileged path.
     */
    void SetState(boolean active)
    {
        if(active)
        {
            sfrSTATUS.privilegedSetBit(CAluStatus.STATUSBIT.DAbit.ordinal());
        }
        else
        {
            sfrSTATUS.privilegedClearBit(CAluStatus.STATUSBIT.DAbit.ordinal());
        }
    }

    void Reset()
    {
        SetStart(0);
        SetEnd(0);
        SetCount(0);
        SetState(false);
    }

    /**
     * Holds only one level; a second push overwrites the first.
     */
    void PushDoShadows()
    {
        shadows.DOEND = GetEnd();
        shadows.DOSTART = GetStart();
        shadows.DCOUNT = GetCount();
    }

    void PopDoShadows()
    {
        SetEnd(shadows.DOEND);
        SetStart(shadows.DOSTART );
        SetCount(shadows.DCOUNT);
    }

    /**
     * When all four levels are in use, the push is silently ignored.
     */
    void PushDoStackLightning()
    {
        // nested DO loops are kept in the do stack
        if (m_stackTop < MAXDOSTACK) {
            m_stack[m_stackTop].DCOUNT = GetCount();
            m_stack[m_stackTop].DOSTART = GetStart();
            m_stack[m_stackTop].DOEND = GetEnd();
            // Operand slots always start at zero for a newly saved level.
            m_stack[m_stackTop].FIRSTOP = 0;
            m_stack[m_stackTop].SECONDOP = 0;
            m_stackTop++;
        }
    }

    /**
     * An empty stack leaves the current registers unchanged. The DA flag is not touched here.
     */
    void PopDoStackLightning()
    {
        // restore the enclosing DO loop from the do stack
        if (m_stackTop > 0) {
            m_stackTop--;
            SetCount(m_stack[m_stackTop].DCOUNT);
            SetStart(m_stack[m_stackTop].DOSTART);
            SetEnd(m_stack[m_stackTop].DOEND);
        }
    }
}
