/*
 * Wraps the processor's STATUS special-function register, found by name in the SFR set, and offers
 * whole-register reads and writes alongside single-bit set, clear and test calls. Each flag's bit
 * position is its constant's place in STATUSBIT, and each mask is one shifted left by that
 * position.
 */
package com.microchip.mplab.mdbcore.simulator.pic16;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;

public class AluStatus {

    SFR sfrStatus;
    
    /**
     * Each constant's ordinal is its bit number in STATUS, so reordering the constants moves every
     * flag; for example, Cbit is bit 0 and DCbit is bit 8.
     */
    enum STATUSBIT{
            Cbit,SZbit,OVbit,Nbit,RAbit,IP0bit,IP1bit,IP2bit,
            DCbit,DAbit,SABbit,OABbit,SBbit,SAbit,OBbit,OAbit};
    
    /**
     * This evaluates to 1 << 0 = 1; by the same rule SZmask is 2 and DCmask is 1 << 8 = 256.
     */
    public static final int Cmask  = 1 << STATUSBIT.Cbit.ordinal();
    public static final int SZmask = 1 << STATUSBIT.SZbit.ordinal();
    public static final int OVmask = 1 << STATUSBIT.OVbit.ordinal();
    public static final int Nmask = 1 << STATUSBIT.Nbit.ordinal();
    public static final int RAmask = 1 << STATUSBIT.RAbit.ordinal();
    public static final int IP0mask = 1 << STATUSBIT.IP0bit.ordinal();
    public static final int IP1mask = 1 << STATUSBIT.IP1bit.ordinal();
    public static final int IP2mask = 1 << STATUSBIT.IP2bit.ordinal();
    public static final int DCmask = 1 << STATUSBIT.DCbit.ordinal();
    public static final int DAmask = 1 << STATUSBIT.DAbit.ordinal();
    public static final int SABmask = 1 << STATUSBIT.SABbit.ordinal();
    public static final int OABmask = 1 << STATUSBIT.OABbit.ordinal();
    public static final int SBmask = 1 << STATUSBIT.SBbit.ordinal();
    public static final int SAmask = 1 << STATUSBIT.SAbit.ordinal();
    public static final int OBmask = 1 << STATUSBIT.OBbit.ordinal();
    public static final int OAmask = 1 << STATUSBIT.OAbit.ordinal();


    /**
     * C, SZ, OV, N and DC give 1 + 2 + 4 + 8 + 256 = 0x10F, which are the same five flags that
     * restoreStatus copies.
     */
    final int StatusShadowMask = (Cmask|SZmask|OVmask|Nmask|DCmask);
    /**
     * IP0 to IP2 are bits 5 to 7, so this is 0xE0.
     */
    final int IPLMask = (IP0mask | IP1mask | IP2mask);
    
    public AluStatus(SFRSet sfrSet){
        sfrStatus = sfrSet.getSFR("STATUS");
    }
    public void set(STATUSBIT bit){
        sfrStatus.setBit(bit.ordinal());
    }
    public void clear(STATUSBIT bit){
        sfrStatus.clearBit(bit.ordinal());
    }
    public boolean is(STATUSBIT bit){
        return (sfrStatus.isBitSet(bit.ordinal()));
    }
    public long getSTATUS(){
        return sfrStatus.read();
    }
    /**
     * Only C, DC, SZ, OV and N are copied from the given value, each through its own set or clear
     * call, so every other STATUS bit keeps its current value; setSTATUS, by contrast, overwrites
     * the whole register.
     */
    public void restoreStatus(long status){
        if( (status &Cmask) != 0)
            set(STATUSBIT.Cbit);
        else
            clear(STATUSBIT.Cbit);
        if( (status &DCmask) != 0)
            set(STATUSBIT.DCbit);
        else
            clear(STATUSBIT.DCbit);
        if( (status &SZmask) != 0)
            set(STATUSBIT.SZbit);
        else
            clear(STATUSBIT.SZbit);
        if( (status &OVmask) != 0)
            set(STATUSBIT.OVbit);
        else
            clear(STATUSBIT.OVbit);
        if( (status &Nmask) != 0)
            set(STATUSBIT.Nbit);
        else
            clear(STATUSBIT.Nbit);
        
    }

    public void SetZero(){
        set(STATUSBIT.SZbit);
    }
    public void ClearZero(){
        clear(STATUSBIT.SZbit);
    }
    public void setSTATUS(long value){
        sfrStatus.write(value);
    }
    public boolean IsCarry(){
        if((sfrStatus.read()&Cmask) != 0)return true;
        return false;
    }
    public void SetCarry(){
        set(STATUSBIT.Cbit);
    }
    public void ClearCarry(){
        clear(STATUSBIT.Cbit);
    }
 }
