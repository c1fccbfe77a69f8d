package com.microchip.mplab.mdbcore.translator.interfaces;

import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;

import java.util.LinkedList;
import java.util.List;

/**
 * Unwinds the call stack of the halted target into frames, innermost (current) frame first.
 */
public interface CallStackSupport {

    /**
     * One frame of the call stack: the function, its source position, the pc and frame address,
     * and the function's arguments and locals.
     */
    public static class Frame {
        /**
         * A new Frame has empty strings, zero numbers and empty lists, never null ones.
         */
        public String func = "";
        public String file = "";
        public long lineNo = 0;
        public long pcAddr = 0;
        public long cfAddr = 0;
        public int frameNumber = 0;
        /**
         * Both lists are public and mutable, and each Frame gets its own lists rather than sharing
         * them.
         */
        public List<ISymbol> args = new LinkedList<ISymbol>();
        public List<ISymbol> locals = new LinkedList<ISymbol>();
    }

    /**
     * The frames at lPC: only the current frame unless allFrames is true.
     */
    public List<Frame> getCallStackFrames(long lPC, boolean allFrames) throws TranslatorException;

    /**
     * The frames at lPC as return-address records, innermost first; used to step out of the
     * current function.
     */
    public List<CallStackFrame> resolveCallStackFrames(long lPC, boolean allFrames) throws TranslatorException;
}
