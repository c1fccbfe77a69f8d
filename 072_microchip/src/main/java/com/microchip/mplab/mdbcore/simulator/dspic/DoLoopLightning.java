package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.dspic.accessors.StatusRegister;

public class DoLoopLightning extends DoLoop {
    public static final int MAX_DO_LIGHTNING_STACK = 4;

    /**
     * DO loop stack entry of the Lightning variant.
     * Allows up to 4 DO Loops in the stack, for nested Loops.
     *
     */
    public static class DoStack extends DoShadow {
        private long firstOP; // first opcode of the DO loop
        private long secondOP; // second opcode of the DO loop

        /**
         * Getter of the first Opcode
         * @return first Opcode Encoding
         */
        public long getFirstOP() {
            return firstOP;
        }

        /**
         * Setter of the first Opcode
         * @param firstOP
         */
        public void setFirstOP(long firstOP) {
            this.firstOP = firstOP;
        }

        /**
         * Getter of the second Opcode
         * @return second Opcode Encoding
         */
        public long getSecondOP() {
            return secondOP;
        }

        /**
         * Setter of the second Opcode
         * @param secondOP
         */
        public void setSecondOP(long secondOP) {
            this.secondOP = secondOP;
        }
    }

    /**
     * Fixed-size stack of preallocated entries; stackTop is the number in use, 0 to
     * MAX_DO_LIGHTNING_STACK.
     */
    DoStack[] stack = new DoStack[MAX_DO_LIGHTNING_STACK];
    private int stackTop = 0;

    public DoLoopLightning(SFRSet sfrSet, StatusRegister statusRegister, CFlashCodeGuardMap flashCodeGuard, Processor16Bits processor16Bits, MessageHandler messageHandler) {
        super(sfrSet, statusRegister, flashCodeGuard, processor16Bits, messageHandler);

        // Every slot is filled here so push and pop can reuse entries without null checks.
        for (int i = 0; i < MAX_DO_LIGHTNING_STACK; i++) {
            stack[i] = new DoStack();
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Only the index is cleared; old entry contents stay and are overwritten on the next push.
        stackTop = 0;
    }

    @Override
    protected void pushDo() {
        // When all four slots are in use the push is dropped and only a warning is raised, so the
        // loop registers keep their current values.
        if (stackTop < MAX_DO_LIGHTNING_STACK) {
            stack[stackTop].setDoCount(readCount());
            stack[stackTop].setDoStart(readStart());
            stack[stackTop].setDoEnd(readEnd());
            stack[stackTop].setFirstOP(0); // TODO set the first opcode accordingly
            stack[stackTop].setSecondOP(0); // TODO set the second opcode accordingly
            ++stackTop;
        } else {
            getMessageHandler().outputWarning(MessageHandler.WARNING.CORE_DO_LOOP_STACK_OVERFLOW);
        }
    }

    /**
     * Restores the loop registers from the most recent entry, in the reverse order of pushDo;
     * popping with an empty stack leaves them untouched and warns.
     */
    @Override
    protected void popDo() {
        if (stackTop > 0) {
            --stackTop;
            writeCount(stack[stackTop].getDoCount());
            writeStart(stack[stackTop].getDoStart());
            writeEnd(stack[stackTop].getDoEnd());
        } else {
            getMessageHandler().outputWarning(MessageHandler.WARNING.CORE_DO_LOOP_STACK_UNDERFLOW);
        }
    }

    @Override
    protected int getEarlyTerminationDoLevel() {
        return MAX_DO_LIGHTNING_STACK;
    }

    @Override
    protected boolean canPushForNestedDoLevel(int nestedDoLevel) {
        // Pushing is allowed only from nesting level 1 up to one below the stack depth, so the
        // outermost loop is never saved.
        return (nestedDoLevel >= 1) && (nestedDoLevel < MAX_DO_LIGHTNING_STACK);
    }

    @Override
    protected boolean canPopForNestedDoLevel(int nestedDoLevel) {
        // Popping is allowed from nesting level 2 up to and including the stack depth, matching pushDo.
        return (nestedDoLevel > 1) && (nestedDoLevel <= MAX_DO_LIGHTNING_STACK);
    }
}
