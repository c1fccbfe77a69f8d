package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.dspic.accessors.StatusRegister;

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

    /**
     * One saved set of DO loop registers (count, start and end address).
     */
    public static class DoShadow
    {
        private long doCount;
        private long doStart;
        private long doEnd;

        public long getDoCount() { return doCount; }
        public void setDoCount(long doCount) { this.doCount = doCount; }
        public long getDoStart() { return doStart; }
        public void setDoStart(long doStart) { this.doStart = doStart; }
        public long getDoEnd() { return doEnd; }
        public void setDoEnd(long doEnd) { this.doEnd = doEnd; }
    }

    private StatusRegister statusRegister;
    private CFlashCodeGuardMap flashCodeGuard;
    private Processor16Bits processor;
    private MessageHandler messageHandler;

    public DoLoop(SFRSet sfrSet, StatusRegister statusRegister, CFlashCodeGuardMap flashCodeGuard, Processor16Bits processor, MessageHandler messageHandler)
    {
        this(sfrSet);
        this.statusRegister = statusRegister;
        this.flashCodeGuard = flashCodeGuard;
        this.processor = processor;
        this.messageHandler = messageHandler;
    }

    protected MessageHandler getMessageHandler()
    {
        return messageHandler;
    }

    public void reset()
    {
        Reset();
    }

    protected long readCount() { return GetCount(); }
    protected long readStart() { return GetStart(); }
    protected long readEnd() { return GetEnd(); }
    protected void writeCount(long count) { SetCount(count); }
    protected void writeStart(long start) { SetStart(start); }
    protected void writeEnd(long end) { SetEnd(end); }

    /**
     * Saves the registers of the enclosing loop when a nested loop starts (one shadow level).
     */
    protected void pushDo()
    {
        PushDoShadows();
    }

    /**
     * Restores the registers of the enclosing loop when a nested loop ends.
     */
    protected void popDo()
    {
        PopDoShadows();
    }

    /**
     * Deepest DO level an early termination still ends.
     */
    protected int getEarlyTerminationDoLevel()
    {
        return 2;
    }

    /**
     * Only the outermost loop is saved, when the second level starts.
     */
    protected boolean canPushForNestedDoLevel(int nestedDoLevel)
    {
        return nestedDoLevel == 1;
    }

    /**
     * The saved loop comes back when the second level ends.
     */
    protected boolean canPopForNestedDoLevel(int nestedDoLevel)
    {
        return nestedDoLevel == 2;
    }

    private boolean isActive()
    {
        if (statusRegister != null)
            return statusRegister.getDA() != 0;
        return sfrSTATUS.isBitSet(CAluStatus.STATUSBIT.DAbit.ordinal());
    }

    /**
     * Called on each fetch while a DO loop runs: at the loop end (with a full fetch register) the
     * count is decremented and, while passes remain, the PC goes back to the loop start; the last
     * pass drops one DO level. Returns true when the PC was moved, so the next fetch reads at the
     * new PC without incrementing.
     */
    public boolean cycleDoLoopAndCheckForEnd(boolean emptyFetch, long pc)
    {
        boolean moved = false;
        if (isActive() && pc == GetEnd() && !emptyFetch) {
            long dcount = Decrement();
            if (dcount != 0) {
                long targetPC = GetStart();
                if (flashCodeGuard != null && flashCodeGuard.GetHIGHSecurity(targetPC)
                        && flashCodeGuard.GetSection(targetPC) > flashCodeGuard.GetSection(processor.getPC())) {
                    processor.IllegalCodeGuardPFCReset();
                } else {
                    processor.setPC(targetPC);
                }
                moved = true;
            }
            if (dcount == 1) {
                long nDoLevel = processor.GetDoLevel();
                if (canPopForNestedDoLevel((int) nDoLevel))
                    popDo();
                if (nDoLevel > 0)
                    processor.SetDoLevel(--nDoLevel);
                if (nDoLevel == 0)
                    SetState(false);
            }
        }
        return moved;
    }
    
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
        return ((sfrDOENDH.read() << 16) & 0xffff0000L) | (sfrDOENDL.read() & 0xffff);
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
        return ((sfrDOSTARTH.read() << 16) & 0xffff0000L) | (sfrDOSTARTL.read() & 0xffff);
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
