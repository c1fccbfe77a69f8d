/*
 * Works out which timer drives a CCP channel's capture, compare or PWM function, combining a
 * scheme code with the live contents of timer-select registers. The static parsers turn a scheme
 * letter into one of the integer codes declared below. The getters switch on scheme codes read
 * from the shared CCPConfiguration (cCapTimerScheme, cCmpTimerScheme, cPwmTimerScheme) on every
 * call. The constructor must run first, because it resolves the register handles and field masks
 * that the getters reuse and reads from on each call. A null register handle leaves a getter at
 * its default timer: 1 for capture and compare, 2 for PWM.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.CCP;

import com.microchip.mplab.mdbcore.simulator.SFR;

/**
 * Instances store no scheme code of their own. Because the scheme fields of the configuration are
 * read on every getter call, changing them after construction changes the results, while the
 * register handles and masks stay as the constructor left them.
 */
public class CCPTimerScheme
{
    /**
     * Capture scheme codes run from 0 to 11 and skip the letter I, so J is 8. getCapTimer has no
     * case for M (11), so that code takes the scheme A path.
     */
    public static final int CCP_TIMER_SCHEME_CAP_A = 0;
    public static final int CCP_TIMER_SCHEME_CAP_B = 1;
    public static final int CCP_TIMER_SCHEME_CAP_C = 2;
    public static final int CCP_TIMER_SCHEME_CAP_D = 3;
    public static final int CCP_TIMER_SCHEME_CAP_E = 4;
    public static final int CCP_TIMER_SCHEME_CAP_F = 5;
    public static final int CCP_TIMER_SCHEME_CAP_G = 6;
    public static final int CCP_TIMER_SCHEME_CAP_H = 7;
    public static final int CCP_TIMER_SCHEME_CAP_J = 8;
    public static final int CCP_TIMER_SCHEME_CAP_K = 9;
    public static final int CCP_TIMER_SCHEME_CAP_L = 10;
    public static final int CCP_TIMER_SCHEME_CAP_M = 11;

    /**
     * Compare codes carry the same values as the capture codes of the same letter. In getCmpTimer,
     * M (11) also has no case and falls to the scheme A path.
     */
    public static final int CCP_TIMER_SCHEME_CMP_A = 0;
    public static final int CCP_TIMER_SCHEME_CMP_B = 1;
    public static final int CCP_TIMER_SCHEME_CMP_C = 2;
    public static final int CCP_TIMER_SCHEME_CMP_D = 3;
    public static final int CCP_TIMER_SCHEME_CMP_E = 4;
    public static final int CCP_TIMER_SCHEME_CMP_F = 5;
    public static final int CCP_TIMER_SCHEME_CMP_G = 6;
    public static final int CCP_TIMER_SCHEME_CMP_H = 7;
    public static final int CCP_TIMER_SCHEME_CMP_J = 8;
    public static final int CCP_TIMER_SCHEME_CMP_K = 9;
    public static final int CCP_TIMER_SCHEME_CMP_L = 10;
    public static final int CCP_TIMER_SCHEME_CMP_M = 11;

    /**
     * The PWM family has no E, so the value 4 is never produced by the parser. A scheme value of 4
     * reaches the default branch of getPwmTimer.
     */
    public static final int CCP_TIMER_SCHEME_PWM_A = 0;
    public static final int CCP_TIMER_SCHEME_PWM_B = 1;
    public static final int CCP_TIMER_SCHEME_PWM_C = 2;
    public static final int CCP_TIMER_SCHEME_PWM_D = 3;
    public static final int CCP_TIMER_SCHEME_PWM_F = 5;
    public static final int CCP_TIMER_SCHEME_PWM_G = 6;
    public static final int CCP_TIMER_SCHEME_PWM_H = 7;
    public static final int CCP_TIMER_SCHEME_PWM_J = 8;
    public static final int CCP_TIMER_SCHEME_PWM_K = 9;
    public static final int CCP_TIMER_SCHEME_PWM_L = 10;
    
    /**
     * The lookup ignores case: the value is upper-cased and compared as a whole string. So "b"
     * gives 1, but " B", "BB" and the empty string all fall through to scheme A (0). A null
     * argument throws NullPointerException at toUpperCase. An unknown letter cannot be told apart
     * from "A" in the result.
     */
    public static final int getCapTimerSchemeFromValue(String pValue)
    {
        // Preloading scheme A is what makes every unmatched string return 0.
        int tCCPTimerScheme = CCP_TIMER_SCHEME_CAP_A;
        
        pValue = pValue.toUpperCase();
        
        if(pValue.equals("A"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_CAP_A;
        }
        else if(pValue.equals("B"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_CAP_B;
        }
        else if(pValue.equals("C"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_CAP_C;
        }
        else if(pValue.equals("D"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_CAP_D;
        }
        else if(pValue.equals("E"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_CAP_E;
        }
        else if(pValue.equals("F"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_CAP_F;
        }
        else if(pValue.equals("G"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_CAP_G;
        }
        else if(pValue.equals("H"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_CAP_H;
        }
        else if(pValue.equals("J"))
        {
            // There is no branch for "I", so "I" returns 0 while "J" returns 8.
            tCCPTimerScheme = CCP_TIMER_SCHEME_CAP_J;
        }
        else if(pValue.equals("K"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_CAP_K;
        }
        else if(pValue.equals("L"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_CAP_L;
        }
        else if(pValue.equals("M"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_CAP_M;
        }
        
        return(tCCPTimerScheme);
    }

    /**
     * Follows the same rules as the capture parser and yields the same 0 to 11 results, because
     * each CMP constant equals the CAP constant of the same letter.
     */
    public static final int getCmpTimerSchemeFromValue(String pValue)
    {
        // Preloaded with scheme A, so unmatched, empty or multi-letter strings return 0.
        int tCCPTimerScheme = CCP_TIMER_SCHEME_CMP_A;

        pValue = pValue.toUpperCase();

        if(pValue.equals("A"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_CMP_A;
        }
        else if(pValue.equals("B"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_CMP_B;
        }
        else if(pValue.equals("C"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_CMP_C;
        }
        else if(pValue.equals("D"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_CMP_D;
        }
        else if(pValue.equals("E"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_CMP_E;
        }
        else if(pValue.equals("F"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_CMP_F;
        }
        else if(pValue.equals("G"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_CMP_G;
        }
        else if(pValue.equals("H"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_CMP_H;
        }
        else if(pValue.equals("J"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_CMP_J;
        }
        else if(pValue.equals("K"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_CMP_K;
        }
        else if(pValue.equals("L"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_CMP_L;
        }
        else if(pValue.equals("M"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_CMP_M;
        }

        return(tCCPTimerScheme);
    }

    /**
     * Recognises ten letters. "E", "I" and "M" are not among them, so each of these returns PWM_A
     * (0), as do empty or multi-letter strings.
     */
    public static final int getPwmTimerSchemeFromValue(String pValue)
    {
        // As in the other parsers, the preloaded A value is the result for anything unmatched.
        int tCCPTimerScheme = CCP_TIMER_SCHEME_PWM_A;

        pValue = pValue.toUpperCase();

        if(pValue.equals("A"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_PWM_A;
        }
        else if(pValue.equals("B"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_PWM_B;
        }
        else if(pValue.equals("C"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_PWM_C;
        }
        else if(pValue.equals("D"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_PWM_D;
        }
        else if(pValue.equals("F"))
        {
            // The jump from D (3) to F (5) means no input yields 4.
            tCCPTimerScheme = CCP_TIMER_SCHEME_PWM_F;
        }
        else if(pValue.equals("G"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_PWM_G;
        }
        else if(pValue.equals("H"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_PWM_H;
        }
        else if(pValue.equals("J"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_PWM_J;
        }
        else if(pValue.equals("K"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_PWM_K;
        }
        else if(pValue.equals("L"))
        {
            tCCPTimerScheme = CCP_TIMER_SCHEME_PWM_L;
        }

        return(tCCPTimerScheme);
    }

    /**
     * Shared configuration object. It supplies the register and field lookups during construction
     * and the scheme codes read by every getter call.
     */
    private CCPConfiguration cCfg;
    /**
     * Register whose T3CCP1 and T3CCP2 bits are read by the A to D schemes. It is null when its
     * lookup threw, and those schemes then keep their default timer.
     */
    private SFR cSfrT3CON;
    /**
     * Register read by the F schemes, masked with the same two T3CCP masks.
     */
    private SFR cSfrTCLKCON;

    /**
     * Register holding this channel's timer-select field, read by schemes G to L.
     */
    private SFR cSfrCCPTMRSX;

    /**
     * These masks start at zero. A zero mask makes the masked read zero, which most schemes treat
     * as the default timer.
     */
    private long cBitMaskT3CCP1;
    private long cBitMaskT3CCP2;

    /**
     * Shift that brings the lowest bit of the select field down to bit 0. For a multi-bit field it
     * is the position of the ...TSEL0 bit, and cBitMaskCXTSEL then holds all of the field's bits
     * ORed together.
     */
    private long cBitNumCXTSEL;
    private long cBitMaskCXTSEL;
    
    /**
     * Resolves the register handles and masks once. Every lookup runs inside a try whose catch
     * takes any Exception, so a device lacking one of these registers or fields ends up with a
     * null handle or a zero mask instead of an exception from a lookup.
     */
    public CCPTimerScheme(CCPConfiguration pCCPCfg)
    {
        cCfg = pCCPCfg;

        // Zeroing the masks and the shift here makes "not found" mean zero in every case below.
        cBitMaskT3CCP1 = 0;
        cBitMaskT3CCP2 = 0;

        cBitNumCXTSEL = 0;
        cBitMaskCXTSEL = 0;

        try
        {
            // The same key is used for all three register handles and for every field lookup in
            // this constructor.
            cSfrT3CON = cCfg.getSFRFromKey("TMRCON");
            
            if(cSfrT3CON != null)
            {
                // T3CCP1 is optional. If its lookup fails, its mask stays zero.
                try {cBitMaskT3CCP1 = cCfg.getFieldBitMaskFromKeys("TMRCON", "T3CCP1");} catch (Exception e)
                {
                    // NOTE: Field not found, this is OK
                }

                boolean tFail = false;
                
                // A failed T3CCP2 lookup sets tFail, which triggers the fallback lookup below.
                try {cBitMaskT3CCP2 = cCfg.getFieldBitMaskFromKeys("TMRCON", "T3CCP2");} catch (Exception e)
                {
                    tFail = true;
                }

                // The fallback fills the T3CCP2 mask from T3ECCP1. If that lookup also fails, the
                // mask stays zero and that bit never contributes to any masked read.
                if(tFail)
                {
                    // NOTE: Falling back to T3ECCP1 in TMRCON
                    try {cBitMaskT3CCP2 = cCfg.getFieldBitMaskFromKeys("TMRCON", "T3ECCP1");} catch (Exception e)
                    {
                        tFail = true;
                    }
                }
            }
        }
        catch(Exception e)
        {
            // Only a failure of the register lookup itself can reach this catch, because each
            // field lookup has its own. Clearing the handle makes the A to D schemes keep their
            // defaults.
            cSfrT3CON = null;
        }

        // The handle is cleared before its own lookup, so an exception in the block below leaves
        // it null.
        cSfrTCLKCON = null;
        
        try
        {
            cSfrTCLKCON = cCfg.getSFRFromKey("TMRCON");
            
            if(cSfrTCLKCON != null)
            {
                // The masks are looked up again with the same keys. Each mask is assigned only on
                // success, so a failure leaves the value from the first block in place.
                try {cBitMaskT3CCP1 = cCfg.getFieldBitMaskFromKeys("TMRCON", "T3CCP1");} catch (Exception e)
                {
                    // NOTE: Field not found, this is OK
                }

                boolean tFail = false;

                // tFail is not set when this lookup fails. The branch below therefore does not run
                // from this path, and the T3CCP2 mask keeps its earlier value.
                try {cBitMaskT3CCP2 = cCfg.getFieldBitMaskFromKeys("TMRCON", "T3CCP2");} catch (Exception e)
                {

                }

                if(tFail)
                {
                    // NOTE: Falling back to T3ECCP1 in TMRCON
                    try {cBitMaskT3CCP2 = cCfg.getFieldBitMaskFromKeys("TMRCON", "T3ECCP1");} catch (Exception e)
                    {
                        tFail = true;
                    }
                }
            }

        } catch (Exception e) {}

        try
        {
            // Handle used with the per-channel select field resolved in the loop below.
            cSfrCCPTMRSX = cCfg.getSFRFromKey("TMRCON");

            if(cSfrCCPTMRSX != null)
            {
                // i counts the two spellings tried: 0 for the plain field name, 1 for the name
                // with a 0 suffix. Success sets i to 5 to leave the loop. Two failures end the
                // loop with the mask still zero.
                int i=0;

                while(i<2)
                {
                    // For channel 3, the names tried are "C3TSEL" first and then "C3TSEL0".
                    String tFieldName = "C" + pCCPCfg.cCCPNumber + "TSEL";

                    if(i == 1)
                    {
                        tFieldName = tFieldName + "0";
                    }

                    try
                    {
                        // The bit number is stored before the mask lookup runs. If the mask lookup
                        // then throws, the stored number remains while the loop moves on to the
                        // next spelling, which overwrites it only if that spelling succeeds.
                        cBitNumCXTSEL = cCfg.getFieldBitNumberFromKeys("TMRCON", tFieldName);
                        cBitMaskCXTSEL = cCfg.getFieldBitMaskFromKeys("TMRCON", tFieldName);

                        // Multi-bit case: the mask starts as the TSEL0 bit, and the shift uses
                        // TSEL0's position, so after shifting the whole field reads as a small
                        // integer.
                        if(i == 1)
                        {
                            // Multi-bit field: collect the remaining TSELn bits
                            int tCount = 1;
                            
                            boolean tFound = true;
                                
                            // Collects the TSEL1, TSEL2 and later field names until the first name
                            // that throws, so a gap in the numbering stops the scan there.
                            // Example: a TSEL0 mask of 0x10 at bit number 4 and a TSEL1 mask of
                            // 0x20 give a mask of 0x30. A register value of 0x20 then reads as
                            // (0x20 & 0x30) >>> 4 = 2.
                            while(tFound)
                            {
                                try
                                {
                                    tFieldName = "C" + pCCPCfg.cCCPNumber + "TSEL" + tCount;
                                    
                                    long tMask = cCfg.getFieldBitMaskFromKeys("TMRCON", tFieldName);

                                    cBitMaskCXTSEL = cBitMaskCXTSEL | tMask; // Set the bit
                                    
                                    tCount++;
                                }
                                catch(Exception e)
                                {
                                    tFound = false;
                                }
                            }
                        }

                        // Any value of 2 or more ends the loop; 5 only marks success.
                        i = 5; // Exit loop
                    }
                    catch(Exception e)
                    {
                        // The lookup failed for this spelling. The loop tries the next spelling,
                        // or stops after the second.
                        i++;
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Returns the capture timer number for channel pECCPNumber under the configured capture
     * scheme, reading the relevant register on every call. Schemes A to E, J and K ignore the
     * channel, while F, G, H and L use it. Timer 1 is kept when the scheme's register handle is
     * null, and when schemes H and L see a channel outside 1 to 10.
     */
    public int getCapTimer(int pECCPNumber)
    {
        // NOTE: Defaults to Timer 1
        int tCapTimerScheme = 1;
        
        // Used only by scheme J.
        long tCapMode;
        
        // Scheme codes without a case, including CAP_M (11), reach the default branch together
        // with CAP_A.
        switch(cCfg.cCapTimerScheme)
        {
            case CCP_TIMER_SCHEME_CAP_B:
            {
                if(cSfrT3CON != null)
                {
                    // Only the T3CCP1 mask decides here. With a zero mask the result is always
                    // timer 1.
                    long tT3CCP1 = cSfrT3CON.read() & cBitMaskT3CCP1;
                    
                    if(tT3CCP1 == 0)
                    {   
                        tCapTimerScheme = 1;
                    }
                    else
                    {
                        tCapTimerScheme = 3;
                    }
                }
                
                break;
            } // CAP B

            case CCP_TIMER_SCHEME_CAP_C:
            {
                if(cSfrT3CON != null)
                {
                    // Either bit being set selects timer 3. Example with masks 0x08 and 0x40: a
                    // read of 0x40 masks to 0x40, which is nonzero, so the result is timer 3.
                    long tT3CCP1 = cSfrT3CON.read() & (cBitMaskT3CCP1 | cBitMaskT3CCP2);
                    
                    if(tT3CCP1 == 0)
                    {   
                        tCapTimerScheme = 1;
                    }
                    else
                    {
                        tCapTimerScheme = 3;
                    }
                }
                
                break;
            } // CAP C

            case CCP_TIMER_SCHEME_CAP_D:
            {
                if(cSfrT3CON != null)
                {
                    long tT3CCP1 = cSfrT3CON.read() & (cBitMaskT3CCP1 | cBitMaskT3CCP2);

                    // The XOR with the combined mask is zero only when every mask bit is set. With
                    // masks 0x08 and 0x40, a read of 0x48 gives timer 3, while 0x40 leaves 0x08
                    // after the XOR and gives timer 1. If both masks are zero, the XOR is zero and
                    // the result is timer 3 whenever the handle is non-null.
                    if(((int)tT3CCP1 ^ (cBitMaskT3CCP1 | cBitMaskT3CCP2)) == 0)
                    {
                        tCapTimerScheme = 3;
                    }
                    else
                    {
                        tCapTimerScheme = 1;
                    }
                }
                
                break;
            } // CAP D

            // Returns timer 1 without reading any register.
            case CCP_TIMER_SCHEME_CAP_E:
            {
                /* No timer inputs supported */
                break;
            } // CAP E

            case CCP_TIMER_SCHEME_CAP_F:
            {
                if(cSfrTCLKCON != null)
                {
                    // The masked value is not shifted, so the comparisons below work on raw bit
                    // positions.
                    long tTimerSource = cSfrTCLKCON.read() & (cBitMaskT3CCP1 | cBitMaskT3CCP2);
                    
                    // Channel 2 moves to timer 3 on any set bit, while other channels need a raw
                    // value of 2 or more. With the fields at bits 0 and 1, a value of 1 gives
                    // timer 3 for channel 2 but timer 1 for every other channel.
                    if(pECCPNumber == 2)
                    {
                        if(tTimerSource == 0){tCapTimerScheme = 1;} else {tCapTimerScheme = 3;}
                    }
                    else
                    {
                        if(tTimerSource < 2){tCapTimerScheme = 1;} else {tCapTimerScheme = 3;}
                    }
                }
                
                break;
            } // CAP F

            case CCP_TIMER_SCHEME_CAP_G:
            {
                if(cSfrCCPTMRSX != null)
                {
                    /* Timer selection is a single bit in this case... */
                    
                    if(pECCPNumber < 5)
                    {
                        // Only the lowest bit of the shifted field counts. Channels below 5,
                        // including 0 and negative numbers, choose timer 1 or 3; all others choose
                        // timer 1 or 5.
                        if(((cSfrCCPTMRSX.read() & cBitMaskCXTSEL) >>> cBitNumCXTSEL & 0x01) == 0)
                        {
                            tCapTimerScheme = 1;
                        }
                        else
                        {
                            tCapTimerScheme = 3;
                        }
                    }
                    else
                    {
                        if(((cSfrCCPTMRSX.read() & cBitMaskCXTSEL) >>> cBitNumCXTSEL & 0x01) == 0)
                        {
                            tCapTimerScheme = 1;
                        }
                        else
                        {
                            tCapTimerScheme = 5;
                        }
                    }
                }
                
                break;
            } // CAP G

            case CCP_TIMER_SCHEME_CAP_H:
            {
                if(cSfrCCPTMRSX != null)
                {
                    /* Timer selection is a single bit in this case... */
                    
                    long tBit = (cSfrCCPTMRSX.read() & cBitMaskCXTSEL) >>> cBitNumCXTSEL;
                    
                    // tBit is not reduced to one bit here, so any set bit in a multi-bit field
                    // counts as nonzero. Channels 1 to 4 choose timer 1 or 3, channels 5 to 7
                    // choose timer 1 or 5, channels 8 to 10 are fixed at timer 1, and any other
                    // channel matches no case and keeps timer 1.
                    switch(pECCPNumber)
                    {
                    
                        case 1:
                        {
                            if(tBit == 0)
                            {
                               tCapTimerScheme = 1;
                            }
                            else
                            {
                               tCapTimerScheme = 3;
                            }
                            
                            break;
                        } // CCP1
                        
                        case 2:
                        {    
                            if(tBit == 0)
                            {
                               tCapTimerScheme = 1;
                            }
                            else
                            {
                               tCapTimerScheme = 3;
                            }
                            
                            break;
                        } // CCP2
                        
                        case 3:
                        {
                            if(tBit == 0)
                            {
                               tCapTimerScheme = 1;
                            }
                            else
                            {
                               tCapTimerScheme = 3;
                            }
                            
                            break;
                        } // CCP3
                        
                        case 4:
                        {    
                            if(tBit == 0)
                            {
                               tCapTimerScheme = 1;
                            }
                            else
                            {
                               tCapTimerScheme = 3;
                            }
                            
                            break;
                        } // CCP4
                        
                        case 5:
                        {    
                            if(tBit == 0)
                            {
                               tCapTimerScheme = 1;
                            }
                            else
                            {
                               tCapTimerScheme = 5;
                            }
                            
                            break;
                        } // CCP5
                            
                        case 6:
                        {
                            if(tBit == 0)
                            {
                               tCapTimerScheme = 1;
                            }
                            else
                            {
                               tCapTimerScheme = 5;
                            }
                            
                            break;
                        } // CCP6
                            
                        case 7:
                        {
                            if(tBit == 0)
                            {
                               tCapTimerScheme = 1;
                            }
                            else
                            {
                               tCapTimerScheme = 5;
                            }
                            
                            break;
                        } // CCP7

                        case 8:
                        {
                            // Channels 8 to 10 ignore the select field in this scheme.
                            tCapTimerScheme = 1;
                            
                            break;
                        } // CCP8
                            
                        case 9:
                        {
                            tCapTimerScheme = 1;
                            
                            break;
                        } // CCP9
                            
                        case 10:
                        {
                            tCapTimerScheme = 1;
                            
                            break;
                        } // CCP10
                    }
                }
                
                break;
            } // CAP H

            case CCP_TIMER_SCHEME_CAP_J:
            {
                if(cSfrCCPTMRSX != null)
                {
                    /* Timer selection is two bits in this case... */
                    
                    tCapMode = (cSfrCCPTMRSX.read() & cBitMaskCXTSEL) >>> cBitNumCXTSEL;
                    
                    // Only the low two bits of the shifted field matter: 0 gives timer 1, 1 gives
                    // timer 3, and both 2 and 3 give timer 5. Example: a shifted value of 6 masks
                    // to 2, so the result is timer 5.
                    if((tCapMode & 0x03) == 0)
                    {
                       tCapTimerScheme = 1;
                    }
                    else if((tCapMode & 0x03) == 1)
                    {
                       tCapTimerScheme = 3;
                    }
                    else
                    {
                       tCapTimerScheme = 5;
                    }
                }
                
                break;
            } // CAP J

            case CCP_TIMER_SCHEME_CAP_K:
            {
                if(cSfrCCPTMRSX != null)
                {
                    long tBit = (cSfrCCPTMRSX.read() & cBitMaskCXTSEL) >>> cBitNumCXTSEL;
                    
                    // Any nonzero field value, not only the lowest bit, selects timer 3.
                    if(tBit == 0)
                    {
                       tCapTimerScheme = 1;
                    }
                    else
                    {
                       tCapTimerScheme = 3;
                    }
                }
                
                break;
            } // CAP K

            case CCP_TIMER_SCHEME_CAP_L:
            {
                if(cSfrCCPTMRSX != null)
                {
                    long tBit = (cSfrCCPTMRSX.read() & cBitMaskCXTSEL) >>> cBitNumCXTSEL;
                    
                    // Channels 1 to 7 follow the same split as scheme H. Channels 8 to 10 read the
                    // field and choose timer 1 or 7. Unlisted channels keep timer 1.
                    switch(pECCPNumber)
                    {
                    
                        case 1:
                        {
                            if(tBit == 0)
                            {
                               tCapTimerScheme = 1;
                            }
                            else
                            {
                               tCapTimerScheme = 3;
                            }
                            
                            break;
                        } // CCP1
                        
                        case 2:
                        {    
                            if(tBit == 0)
                            {
                               tCapTimerScheme = 1;
                            }
                            else
                            {
                               tCapTimerScheme = 3;
                            }
                            
                            break;
                        } // CCP2
                        
                        case 3:
                        {
                            if(tBit == 0)
                            {
                               tCapTimerScheme = 1;
                            }
                            else
                            {
                               tCapTimerScheme = 3;
                            }
                            
                            break;
                        } // CCP3
                        
                        case 4:
                        {    
                            if(tBit == 0)
                            {
                               tCapTimerScheme = 1;
                            }
                            else
                            {
                               tCapTimerScheme = 3;
                            }
                            
                            break;
                        } // CCP4
                        
                        case 5:
                        {    
                            if(tBit == 0)
                            {
                               tCapTimerScheme = 1;
                            }
                            else
                            {
                               tCapTimerScheme = 5;
                            }
                            
                            break;
                        } // CCP5
                            
                        case 6:
                        {
                            if(tBit == 0)
                            {
                               tCapTimerScheme = 1;
                            }
                            else
                            {
                               tCapTimerScheme = 5;
                            }
                            
                            break;
                        } // CCP6
                            
                        case 7:
                        {
                            if(tBit == 0)
                            {
                               tCapTimerScheme = 1;
                            }
                            else
                            {
                               tCapTimerScheme = 5;
                            }
                            
                            break;
                        } // CCP7

                        case 8:
                        {
                            // This is where scheme L differs from H: the field moves these
                            // channels to timer 7.
                            if(tBit == 0)
                            {
                               tCapTimerScheme = 1;
                            }
                            else
                            {
                               tCapTimerScheme = 7;
                            }
                            
                            break;
                        } // CCP8
                            
                        case 9:
                        {
                            if(tBit == 0)
                            {
                               tCapTimerScheme = 1;
                            }
                            else
                            {
                               tCapTimerScheme = 7;
                            }
                            
                            break;
                        } // CCP9
                            
                        case 10:
                        {
                            if(tBit == 0)
                            {
                               tCapTimerScheme = 1;
                            }
                            else
                            {
                               tCapTimerScheme = 7;
                            }
                            
                            break;
                        } // CCP10
                    }
                }
                
                break;
            } // CAP L

            case CCP_TIMER_SCHEME_CAP_A:
            default:
            {
                // Reached by CAP_A, CAP_M and any unknown code. Only the T3CCP2 mask decides
                // between timer 1 and timer 3, and a zero mask always gives timer 1.
                if(cSfrT3CON != null)
                {
                    long tT3CCP2 = cSfrT3CON.read() & cBitMaskT3CCP2;
                    
                    if(tT3CCP2 == 0)
                    {   
                        tCapTimerScheme = 1;
                    }
                    else
                    {
                        tCapTimerScheme = 3;
                    }
                }
                
                break;
            } // CAP A
        }
        
        // Any path that did not assign a timer returns the timer 1 default.
        return(tCapTimerScheme);
    }

    /**
     * Compare counterpart of getCapTimer, with the same default and the same channel handling. The
     * difference is that schemes A to D test fixed bit masks on the register instead of the masks
     * resolved in the constructor, so for those schemes a missing field does not change the
     * result.
     */
    public int getCmpTimer(int pECCPNumber)
    {
        // NOTE: Defaults to Timer 1
        int tCmpTimerScheme = 1;

        // Used only by scheme J.
        long tCmpMode;

        switch(cCfg.cCmpTimerScheme)
        {
            case CCP_TIMER_SCHEME_CMP_B:
            {
                if(cSfrT3CON != null)
                {
                    // Uses the fixed mask 0x08: a read of 0x0C gives timer 3 and a read of 0x04
                    // gives timer 1.
                    long tT3CCP1 = cSfrT3CON.read() & 0x08;

                    if(tT3CCP1 == 0)
                    {
                        tCmpTimerScheme = 1;
                    }
                    else
                    {
                        tCmpTimerScheme = 3;
                    }
                }

                break;
            } // CMP B

            case CCP_TIMER_SCHEME_CMP_C:
            {
                if(cSfrT3CON != null)
                {
                    // Uses the fixed mask 0x48: either of its bits being set gives timer 3.
                    long tT3CCP1 = cSfrT3CON.read() & 0x48;

                    if(tT3CCP1 == 0)
                    {
                        tCmpTimerScheme = 1;
                    }
                    else
                    {
                        tCmpTimerScheme = 3;
                    }
                }

                break;
            } // CMP C

            case CCP_TIMER_SCHEME_CMP_D:
            {
                if(cSfrT3CON != null)
                {
                    long tT3CCP1 = cSfrT3CON.read() & 0x48;

                    // Timer 3 requires both bits of 0x48: reads of 0x48 and 0xC8 give timer 3,
                    // while 0x08 gives timer 1.
                    if(((int)tT3CCP1 ^ (0x48)) == 0)
                    {
                        tCmpTimerScheme = 3;
                    }
                    else
                    {
                        tCmpTimerScheme = 1;
                    }
                }

                break;
            } // CMP D

            // Returns timer 1 without reading any register.
            case CCP_TIMER_SCHEME_CMP_E:
            {
                /* No timer inputs supported */
                break;
            } // CMP E

            case CCP_TIMER_SCHEME_CMP_F:
            {
                if(cSfrTCLKCON != null)
                {
                    // Identical to capture scheme F, including the unshifted comparison against 2
                    // for channels other than 2.
                    long tTimerSource = cSfrTCLKCON.read() & (cBitMaskT3CCP1 | cBitMaskT3CCP2);

                    if(pECCPNumber == 2)
                    {
                        if(tTimerSource == 0){tCmpTimerScheme = 1;} else {tCmpTimerScheme = 3;}
                    }
                    else
                    {
                        if(tTimerSource < 2){tCmpTimerScheme = 1;} else {tCmpTimerScheme = 3;}
                    }
                }

                break;
            } // CMP F

            case CCP_TIMER_SCHEME_CMP_G:
            {
                if(cSfrCCPTMRSX != null)
                {
                    /* Timer selection is a single bit in this case... */

                    if(pECCPNumber < 5)
                    {
                        // Only the lowest shifted bit counts. Channels below 5 choose timer 1 or
                        // 3; all others choose timer 1 or 5.
                        if(((cSfrCCPTMRSX.read() & cBitMaskCXTSEL) >>> cBitNumCXTSEL & 0x01) == 0)
                        {
                            tCmpTimerScheme = 1;
                        }
                        else
                        {
                            tCmpTimerScheme = 3;
                        }
                    }
                    else
                    {
                        if(((cSfrCCPTMRSX.read() & cBitMaskCXTSEL) >>> cBitNumCXTSEL & 0x01) == 0)
                        {
                            tCmpTimerScheme = 1;
                        }
                        else
                        {
                            tCmpTimerScheme = 5;
                        }
                    }
                }

                break;
            } // CMP G

            case CCP_TIMER_SCHEME_CMP_H:
            {
                if(cSfrCCPTMRSX != null)
                {
                    /* Timer selection is a single bit in this case... */

                    long tBit = (cSfrCCPTMRSX.read() & cBitMaskCXTSEL) >>> cBitNumCXTSEL;

                    // tBit is the unmasked field value. Channels 1 to 4 choose timer 1 or 3,
                    // channels 5 to 7 choose timer 1 or 5, channels 8 to 10 are fixed at timer 1,
                    // and unlisted channels keep timer 1.
                    switch(pECCPNumber)
                    {
                        case 1:
                        {
                            if(tBit == 0)
                            {
                               tCmpTimerScheme = 1;
                            }
                            else
                            {
                               tCmpTimerScheme = 3;
                            }

                            break;
                        } // CCP1

                        case 2:
                        {
                            if(tBit == 0)
                            {
                               tCmpTimerScheme = 1;
                            }
                            else
                            {
                               tCmpTimerScheme = 3;
                            }

                            break;
                        } // CCP2

                        case 3:
                        {
                            if(tBit == 0)
                            {
                               tCmpTimerScheme = 1;
                            }
                            else
                            {
                               tCmpTimerScheme = 3;
                            }

                            break;
                        } // CCP3

                        case 4:
                        {
                            if(tBit == 0)
                            {
                               tCmpTimerScheme = 1;
                            }
                            else
                            {
                               tCmpTimerScheme = 3;
                            }

                            break;
                        } // CCP4

                        case 5:
                        {
                            if(tBit == 0)
                            {
                               tCmpTimerScheme = 1;
                            }
                            else
                            {
                               tCmpTimerScheme = 5;
                            }

                            break;
                        } // CCP5

                        case 6:
                        {
                            if(tBit == 0)
                            {
                               tCmpTimerScheme = 1;
                            }
                            else
                            {
                               tCmpTimerScheme = 5;
                            }

                            break;
                        } // CCP6

                        case 7:
                        {
                            if(tBit == 0)
                            {
                               tCmpTimerScheme = 1;
                            }
                            else
                            {
                               tCmpTimerScheme = 5;
                            }

                            break;
                        } // CCP7

                        case 8:
                        {
                            // Channels 8 to 10 ignore the select field.
                            tCmpTimerScheme = 1;

                            break;
                        } // CCP8

                        case 9:
                        {
                            tCmpTimerScheme = 1;

                            break;
                        } // CCP9

                        case 10:
                        {
                            tCmpTimerScheme = 1;

                            break;
                        } // CCP10
                    }
                }

                break;
            } // CMP H

            case CCP_TIMER_SCHEME_CMP_J:
            {
                if(cSfrCCPTMRSX != null)
                {
                    /* Timer selection is two bits in this case... */

                    tCmpMode = (cSfrCCPTMRSX.read() & cBitMaskCXTSEL) >>> cBitNumCXTSEL;

                    // The low two bits map 0, 1 and 2 or 3 to timers 1, 3 and 5. Higher bits of
                    // the field are dropped.
                    if((tCmpMode & 0x03) == 0)
                    {
                        tCmpTimerScheme = 1;
                    }
                    else if((tCmpMode & 0x03) == 1)
                    {
                        tCmpTimerScheme = 3;
                    }
                    else
                    {
                        tCmpTimerScheme = 5;
                    }
                }

                break;
            } // CMP J

            case CCP_TIMER_SCHEME_CMP_K:
            {
                if(cSfrCCPTMRSX != null)
                {
                    long tBit = (cSfrCCPTMRSX.read() & cBitMaskCXTSEL) >>> cBitNumCXTSEL;

                    // Any nonzero field value selects timer 3.
                    if(tBit == 0)
                    {
                       tCmpTimerScheme = 1;
                    }
                    else
                    {
                       tCmpTimerScheme = 3;
                    }
                }

                break;
            } // CMP K

            case CCP_TIMER_SCHEME_CMP_L:
            {
                if(cSfrCCPTMRSX != null)
                {
                    long tBit = (cSfrCCPTMRSX.read() & cBitMaskCXTSEL) >>> cBitNumCXTSEL;

                    // Channels 1 to 4 choose timer 1 or 3, channels 5 to 7 choose timer 1 or 5,
                    // channels 8 to 10 choose timer 1 or 7, and unlisted channels keep timer 1.
                    switch(pECCPNumber)
                    {
                        case 1:
                        {
                            if(tBit == 0)
                            {
                               tCmpTimerScheme = 1;
                            }
                            else
                            {
                               tCmpTimerScheme = 3;
                            }

                            break;
                        } // CCP1

                        case 2:
                        {
                            if(tBit == 0)
                            {
                               tCmpTimerScheme = 1;
                            }
                            else
                            {
                               tCmpTimerScheme = 3;
                            }

                            break;
                        } // CCP2

                        case 3:
                        {
                            if(tBit == 0)
                            {
                               tCmpTimerScheme = 1;
                            }
                            else
                            {
                               tCmpTimerScheme = 3;
                            }

                            break;
                        } // CCP3

                        case 4:
                        {
                            if(tBit == 0)
                            {
                               tCmpTimerScheme = 1;
                            }
                            else
                            {
                               tCmpTimerScheme = 3;
                            }

                            break;
                        } // CCP4

                        case 5:
                        {
                            if(tBit == 0)
                            {
                               tCmpTimerScheme = 1;
                            }
                            else
                            {
                               tCmpTimerScheme = 5;
                            }

                            break;
                        } // CCP5

                        case 6:
                        {
                            if(tBit == 0)
                            {
                               tCmpTimerScheme = 1;
                            }
                            else
                            {
                               tCmpTimerScheme = 5;
                            }

                            break;
                        } // CCP6

                        case 7:
                        {
                            if(tBit == 0)
                            {
                               tCmpTimerScheme = 1;
                            }
                            else
                            {
                               tCmpTimerScheme = 5;
                            }

                            break;
                        } // CCP7

                        case 8:
                        {
                            // Unlike scheme H, channels 8 to 10 move to timer 7 when the field is
                            // nonzero.
                            if(tBit == 0)
                            {
                               tCmpTimerScheme = 1;
                            }
                            else
                            {
                               tCmpTimerScheme = 7;
                            }

                            break;
                        } // CCP8

                        case 9:
                        {
                            if(tBit == 0)
                            {
                               tCmpTimerScheme = 1;
                            }
                            else
                            {
                               tCmpTimerScheme = 7;
                            }

                            break;
                        } // CCP9

                        case 10:
                        {
                            if(tBit == 0)
                            {
                               tCmpTimerScheme = 1;
                            }
                            else
                            {
                               tCmpTimerScheme = 7;
                            }

                            break;
                        } // CCP10
                    }
                }

                break;
            } // CMP L

            case CCP_TIMER_SCHEME_CMP_A:
            default:
            {
                if(cSfrT3CON != null)
                {
                    // Reached by CMP_A, CMP_M and unknown codes. The fixed mask 0x40 decides: a
                    // read of 0x40 gives timer 3 and a read of 0x08 gives timer 1.
                    long tT3CCP2 = cSfrT3CON.read() & 0x40;

                    if(tT3CCP2 == 0)
                    {
                        tCmpTimerScheme = 1;
                    }
                    else
                    {
                        tCmpTimerScheme = 3;
                    }
                }

                break;
            } // CMP A
        }

        // Returns the timer 1 default wherever no branch assigned a timer.
        return(tCmpTimerScheme);
    }

    /**
     * PWM counterpart of the capture and compare getters. Every scheme yields even timer numbers
     * starting at 2, except K, which yields 1 or 3. Scheme A and any code without a case, such as
     * 4, return 2 without reading a register. The channel number matters only to schemes F, G, H
     * and L.
     */
    public int getPwmTimer(int pECCPNumber)
    {
        // NOTE: Defaults to Timer 2
        int tPwmTimerScheme = 2;
        
        // Used by schemes G and J.
        long tPwmMode;
        
        switch(cCfg.cPwmTimerScheme)
        {
            case CCP_TIMER_SCHEME_PWM_B:
            {
                if(cSfrT3CON != null)
                {
                    // Uses the T3CCP1 mask from the constructor and selects timer 4 when that bit
                    // is set. Schemes C and D below use the fixed mask 0x48 instead.
                    long tT3CCP1 = cSfrT3CON.read() & cBitMaskT3CCP1;
                    
                    if(tT3CCP1 == 0)
                    {   
                        tPwmTimerScheme = 2;
                    }
                    else
                    {
                        tPwmTimerScheme = 4;
                    }
                }
                
                break;
            } // PWM B

            case CCP_TIMER_SCHEME_PWM_C:
            {
                if(cSfrT3CON != null)
                {
                    // Either bit of 0x48 being set gives timer 4.
                    long tT3CCP1 = cSfrT3CON.read() & 0x48;
                    
                    if(tT3CCP1 == 0)
                    {   
                        tPwmTimerScheme = 2;
                    }
                    else
                    {
                        tPwmTimerScheme = 4;
                    }
                }
                
                break;
            } // PWM C

            case CCP_TIMER_SCHEME_PWM_D:
            {
                if(cSfrT3CON != null)
                {
                    long tT3CCP1 = cSfrT3CON.read() & 0x48;

                    // Timer 4 only when both bits of 0x48 are set. A read of 0x40 leaves 0x08
                    // after the XOR and gives timer 2.
                    if(((int)tT3CCP1 ^ (0x48)) == 0)
                    {
                        tPwmTimerScheme = 4;
                    }
                    else
                    {
                        tPwmTimerScheme = 2;
                    }
                }
                
                break;
            } // PWM D

            case CCP_TIMER_SCHEME_PWM_F:
            {
                if(cSfrTCLKCON != null)
                {
                    // Same test as capture scheme F, including the unshifted comparison against 2,
                    // but the results are timers 2 and 4.
                    long tTimerSource = cSfrTCLKCON.read() & (cBitMaskT3CCP1 | cBitMaskT3CCP2);
                    
                    if(pECCPNumber == 2)
                    {
                        if(tTimerSource == 0){tPwmTimerScheme = 2;} else {tPwmTimerScheme = 4;}
                    }
                    else
                    {
                        if(tTimerSource < 2){tPwmTimerScheme = 2;} else {tPwmTimerScheme = 4;}
                    }
                }
                
                break;
            } // PWM F

            case CCP_TIMER_SCHEME_PWM_G:
            {
                if(cSfrCCPTMRSX != null)
                {
                    /* Timer selection is two bits in this case... */
                    
                    tPwmMode = (cSfrCCPTMRSX.read() & cBitMaskCXTSEL) >>> cBitNumCXTSEL;
                    
                    // The two-bit code means different timers depending on the channel. Below
                    // channel 5, codes 0, 1 and other give timers 2, 4 and 6. Channels 5 to 7 give
                    // 2, 6 and 8. Channel 8 and above give 2, 8 and 10. Example: channel 6 with
                    // field value 1 gives timer 6, and field value 3 behaves like 2.
                    if(pECCPNumber < 5)
                    {
                        if((tPwmMode & 0x03) == 0)
                        {
                           tPwmTimerScheme = 2;
                        }
                        else if((tPwmMode & 0x03) == 1)
                        {
                           tPwmTimerScheme = 4;
                        }
                        else
                        {
                            tPwmTimerScheme = 6;
                        }
                    }
                    else if(pECCPNumber < 8)
                    {
                        if((tPwmMode & 0x03) == 0)
                        {
                           tPwmTimerScheme = 2;
                        }
                        else if((tPwmMode & 0x03) == 1)
                        {
                           tPwmTimerScheme = 6;
                        }
                        else
                        {
                           tPwmTimerScheme = 8;
                        }
                    }
                    else
                    {
                        if((tPwmMode & 0x03) == 0)
                        {
                           tPwmTimerScheme = 2;
                        }
                        else if((tPwmMode & 0x03) == 1)
                        {
                           tPwmTimerScheme = 8;
                        }
                        else
                        {
                           tPwmTimerScheme = 10;
                        }
                    }
                }
                
                break;
            } // PWM G

            case CCP_TIMER_SCHEME_PWM_H:
            {
                if(cSfrCCPTMRSX != null)
                {
                    long tBit = (cSfrCCPTMRSX.read() & cBitMaskCXTSEL) >>> cBitNumCXTSEL;
                    
                    // tBit is the unmasked field, so values above the listed ones fall into each
                    // chain's last branch. Channels 1, 2, 3 and 7 map 0, 1, 2 and other to timers
                    // 2, 4, 6 and 8. Channels 4 and 8 map 0, 1 and other to 2, 4 and 6. Channels 5
                    // and 9 map 0 and other to 2 and 4. Channels 6 and 10 are fixed at 2, and
                    // unlisted channels keep 2.
                    switch(pECCPNumber)
                    {
                    
                        case 1:
                        {
                            if(tBit == 0)
                            {
                               tPwmTimerScheme = 2;
                            }
                            else if(tBit == 1)
                            {
                                tPwmTimerScheme = 4;
                            }
                            else if(tBit == 2)
                            {
                                tPwmTimerScheme = 6;
                            }
                            else
                            {
                                tPwmTimerScheme = 8;
                            }
                            
                            break;
                        } // CCP1
                        
                        case 2:
                        {    
                            if(tBit == 0)
                            {
                               tPwmTimerScheme = 2;
                            }
                            else if(tBit == 1)
                            {
                                tPwmTimerScheme = 4;
                            }
                            else if(tBit == 2)
                            {
                                tPwmTimerScheme = 6;
                            }
                            else
                            {
                                tPwmTimerScheme = 8;
                            }
                            
                            break;
                        } // CCP2
                        
                        case 3:
                        {
                            if(tBit == 0)
                            {
                               tPwmTimerScheme = 2;
                            }
                            else if(tBit == 1)
                            {
                                tPwmTimerScheme = 4;
                            }
                            else if(tBit == 2)
                            {
                                tPwmTimerScheme = 6;
                            }
                            else
                            {
                                tPwmTimerScheme = 8;
                            }
                            
                            break;
                        } // CCP3
                        
                        case 4:
                        {    
                            if(tBit == 0)
                            {
                               tPwmTimerScheme = 2;
                            }
                            else if(tBit == 1)
                            {
                                tPwmTimerScheme = 4;
                            }
                            else
                            {
                                tPwmTimerScheme = 6;
                            }
                            
                            break;
                        } // CCP4
                        
                        case 5:
                        {    
                            if(tBit == 0)
                            {
                               tPwmTimerScheme = 2;
                            }
                            else
                            {
                               tPwmTimerScheme = 4;
                            }
                            
                            break;
                        } // CCP5
                            
                        case 6:
                        {
                            // Channel 6 ignores the field in this scheme.
                            tPwmTimerScheme = 2;
                            
                            break;
                        } // CCP6
                            
                        case 7:
                        {
                            if(tBit == 0)
                            {
                               tPwmTimerScheme = 2;
                            }
                            else if(tBit == 1)
                            {
                                tPwmTimerScheme = 4;
                            }
                            else if(tBit == 2)
                            {
                                tPwmTimerScheme = 6;
                            }
                            else
                            {
                                tPwmTimerScheme = 8;
                            }
                            
                            break;
                        } // CCP7

                        case 8:
                        {
                            if(tBit == 0)
                            {
                               tPwmTimerScheme = 2;
                            }
                            else if(tBit == 1)
                            {
                                tPwmTimerScheme = 4;
                            }
                            else
                            {
                                tPwmTimerScheme = 6;
                            }
                            
                            break;
                        } // CCP8
                            
                        case 9:
                        {
                            if(tBit == 0)
                            {
                               tPwmTimerScheme = 2;
                            }
                            else
                            {
                               tPwmTimerScheme = 4;
                            }
                            
                            break;
                        } // CCP9
                            
                        case 10:
                        {
                            tPwmTimerScheme = 2;
                            
                            break;
                        } // CCP10
                    }
                }
                
                break;
            } // PWM H

            case CCP_TIMER_SCHEME_PWM_J:
            {
                if(cSfrCCPTMRSX != null)
                {
                    /* Timer selection is two bits in this case... */
                    
                    tPwmMode = (cSfrCCPTMRSX.read() & cBitMaskCXTSEL) >>> cBitNumCXTSEL;
                    
                    // Uses the low two bits: 0 gives timer 2, 1 gives timer 4, and both 2 and 3
                    // give timer 6.
                    if((tPwmMode & 0x03) == 0)
                    {
                       tPwmTimerScheme = 2;
                    }
                    else if((tPwmMode & 0x03) == 1)
                    {
                       tPwmTimerScheme = 4;
                    }
                    else
                    {
                       tPwmTimerScheme = 6;
                    }
                }
                
                break;
            } // PWM J

            case CCP_TIMER_SCHEME_PWM_K:
            {
                if(cSfrCCPTMRSX != null)
                {
                    long tBit = (cSfrCCPTMRSX.read() & cBitMaskCXTSEL) >>> cBitNumCXTSEL;
                    
                    // Zero gives timer 1 and any nonzero field gives timer 3. These odd results
                    // differ from every other PWM scheme.
                    if(tBit == 0)
                    {
                       tPwmTimerScheme = 1;
                    }
                    else
                    {
                       tPwmTimerScheme = 3;
                    }
                }
                
                break;
            } // PWM K

            case CCP_TIMER_SCHEME_PWM_L:
            {
                if(cSfrCCPTMRSX != null)
                {
                    long tBit = (cSfrCCPTMRSX.read() & cBitMaskCXTSEL) >>> cBitNumCXTSEL;
                    
                    // Matches scheme H for channels 3 to 10 and for unlisted channels. Channels 1
                    // and 2 accept wider field values.
                    switch(pECCPNumber)
                    {
                    
                        case 1:
                        {
                            // For channel 1, field values 0 to 4 give timers 2, 4, 6, 8 and 10,
                            // and anything larger gives timer 12.
                            if(tBit == 0)
                            {
                               tPwmTimerScheme = 2;
                            }
                            else if(tBit == 1)
                            {
                                tPwmTimerScheme = 4;
                            }
                            else if(tBit == 2)
                            {
                                tPwmTimerScheme = 6;
                            }
                            else if(tBit == 3)
                            {
                                tPwmTimerScheme = 8;
                            }
                            else if(tBit == 4)
                            {
                                tPwmTimerScheme = 10;
                            }
                            else
                            {
                                tPwmTimerScheme = 12;
                            }
                            
                            break;
                        } // CCP1
                        
                        case 2:
                        {    
                            // For channel 2, field values 0 to 3 give timers 2 to 8, and anything
                            // larger gives timer 10.
                            if(tBit == 0)
                            {
                               tPwmTimerScheme = 2;
                            }
                            else if(tBit == 1)
                            {
                                tPwmTimerScheme = 4;
                            }
                            else if(tBit == 2)
                            {
                                tPwmTimerScheme = 6;
                            }
                            else if(tBit == 3)
                            {
                                tPwmTimerScheme = 8;
                            }
                            else
                            {
                                tPwmTimerScheme = 10;
                            }
                            
                            // This second chain assigns the same timers for field values 0 to 3
                            // and leaves other values untouched, so the result matches the first
                            // chain.
                            if(tBit == 0)
                            {
                               tPwmTimerScheme = 2;
                            }
                            else if(tBit == 1)
                            {
                                tPwmTimerScheme = 4;
                            }
                            else if(tBit == 2)
                            {
                                tPwmTimerScheme = 6;
                            }
                            else if(tBit == 3)
                            {
                                tPwmTimerScheme = 8;
                            }
                            
                            break;
                        } // CCP2
                        
                        case 3:
                        {
                            if(tBit == 0)
                            {
                               tPwmTimerScheme = 2;
                            }
                            else if(tBit == 1)
                            {
                                tPwmTimerScheme = 4;
                            }
                            else if(tBit == 2)
                            {
                                tPwmTimerScheme = 6;
                            }
                            else
                            {
                                tPwmTimerScheme = 8;
                            }
                            
                            break;
                        } // CCP3
                        
                        case 4:
                        {    
                            if(tBit == 0)
                            {
                               tPwmTimerScheme = 2;
                            }
                            else if(tBit == 1)
                            {
                                tPwmTimerScheme = 4;
                            }
                            else
                            {
                                tPwmTimerScheme = 6;
                            }
                            
                            break;
                        } // CCP4
                        
                        case 5:
                        {    
                            if(tBit == 0)
                            {
                               tPwmTimerScheme = 2;
                            }
                            else
                            {
                               tPwmTimerScheme = 4;
                            }
                            
                            break;
                        } // CCP5
                            
                        case 6:
                        {
                            tPwmTimerScheme = 2;
                            
                            break;
                        } // CCP6
                            
                        case 7:
                        {
                            if(tBit == 0)
                            {
                               tPwmTimerScheme = 2;
                            }
                            else if(tBit == 1)
                            {
                                tPwmTimerScheme = 4;
                            }
                            else if(tBit == 2)
                            {
                                tPwmTimerScheme = 6;
                            }
                            else
                            {
                                tPwmTimerScheme = 8;
                            }
                            
                            break;
                        } // CCP7

                        case 8:
                        {
                            if(tBit == 0)
                            {
                               tPwmTimerScheme = 2;
                            }
                            else if(tBit == 1)
                            {
                                tPwmTimerScheme = 4;
                            }
                            else
                            {
                                tPwmTimerScheme = 6;
                            }
                            
                            break;
                        } // CCP8
                            
                        case 9:
                        {
                            if(tBit == 0)
                            {
                               tPwmTimerScheme = 2;
                            }
                            else
                            {
                               tPwmTimerScheme = 4;
                            }
                            
                            break;
                        } // CCP9
                            
                        case 10:
                        {
                            tPwmTimerScheme = 2;
                            
                            break;
                        } // CCP10
                    }
                }
                
                break;
            } // PWM L

            case CCP_TIMER_SCHEME_PWM_A:
            default:
            {
                // PWM_A, the unused value 4 and unknown codes keep timer 2 without touching any
                // register.
                break;
            } // PWM A
        }
        
        // Unlisted channels in schemes H and L, and null register handles, reach this return with
        // timer 2.
        return(tPwmTimerScheme);
    }
}
