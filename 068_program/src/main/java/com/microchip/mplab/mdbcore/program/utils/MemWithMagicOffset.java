/*
 * Holds an immutable description of a memory region: its start and end, its address increment and
 * word size, its magic offset, and its real begin and end addresses. It is built through the
 * nested Builder, whose setters return the builder so calls can be chained. No check relates the
 * values to each other; for example, start not exceeding end is not enforced.
 */
package com.microchip.mplab.mdbcore.program.utils;

public final class MemWithMagicOffset 
{
    private final long startAddr;
    private final long endAddr;
    private final long addrInc;
    private final long wordSize;
    private final long magicOffset;
    private final long realBeginAddr;
    private final long realEndAddr;
    
    public static class Builder {
        private Long startAddr;
        private Long endAddr;
        private Long addrInc;
        private Long wordSize;
        private Long magicOffset;
        private Long realBeginAddr;
        private Long realEndAddr;
        public Builder() {}
        public Builder startAddr(Long val){ this.startAddr = val; return this; }
        public Builder endAddr(Long val){ this.endAddr = val; return this; }
        public Builder addrInc(Long val){ this.addrInc = val; return this; }
        public Builder wordSize(Long val){ this.wordSize = val; return this; }
        public Builder magicOffset(Long val){ this.magicOffset = val; return this; }
        public Builder realBeginAddr(Long val){ this.realBeginAddr = val; return this; }
        public Builder realEndAddr(Long val){ this.realEndAddr = val; return this; }
        public MemWithMagicOffset build(){ return new MemWithMagicOffset(this); }
    }
    /**
     * Each boxed Long is unboxed into a primitive field here, so build() throws
     * NullPointerException if any of the seven setters was skipped or given null.
     */
    private MemWithMagicOffset(Builder builder){
        this.startAddr = builder.startAddr;
        this.endAddr = builder.endAddr;
        this.addrInc = builder.addrInc;
        this.wordSize = builder.wordSize;
        this.magicOffset = builder.magicOffset;
        this.realBeginAddr = builder.realBeginAddr;
        this.realEndAddr = builder.realEndAddr;
    }
    public long getStartAddr() { return this.startAddr; }
    public long getEndAddr() { return this.endAddr; }
    public long getAddrInc() { return this.addrInc; }
    public long getWordSize() { return this.wordSize; }
    public long getMagicOffset() { return this.magicOffset; }
    public long getRealBeginAddr() { return this.realBeginAddr; }
    public long getRealEndAddr() { return this.realEndAddr; }
}
