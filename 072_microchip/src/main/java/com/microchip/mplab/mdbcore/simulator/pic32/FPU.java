package com.microchip.mplab.mdbcore.simulator.pic32;

import com.microchip.mplab.mdbcore.simulator.NMMR;

public class FPU {

    PIC32Processor pic32Processor;
    NMMR FIR;
    NMMR FCSR;
    NMMR FENR;

    boolean    PSFP, DFP, SFP;

    class FIR {
        int RF_F64;
        int RF_L;
        int RF_W;
        int RF_3D;
        int RF_pS;
        int RF_D;
        int RF_S;
        long value;
        double m_dSecOperand;
        double m_dFirstOperand;
        float m_fSecOperand;
        float m_fFirstOperand;

        void init(long value)
        {
            this.value = value;
            RF_F64 = getbitVALUE(value, 22);
            RF_L = getbitVALUE(value, 21);
            RF_W = getbitVALUE(value, 20);
            RF_3D = getbitVALUE(value, 19);
            RF_pS = getbitVALUE(value, 18);
            RF_D = getbitVALUE(value, 17);
            RF_S = getbitVALUE(value, 16);
        }

        int getbitVALUE(long value, int position)
        {
            // Masks a single bit and shifts it down to 0 or 1. Positions above 30 would overflow
            // the int shift.
            return (int) (value & 1 << position) >> position;
        }

        public void SetOp2U(double so) {
            m_dSecOperand = so;
        }
    }

    enum FPDateType {d, s, ps}
    ;
    long SP_QNaN = 0x7fbfffff;
    /**
     * This is a double holding 2^63, not a NaN bit pattern.
     */
    double DP_QNaN = 9.223372036854776E18;
    int    exceptionCode;
    // all value is represented by double, single/paired-single value is stored in fsValue_s1/s2 + ftValue_s1/s2,
    // to get single/paired-single value, need to call init_singleprecision
    int fd, fs, ft; // register index
    double fsValue , ftValue, fdValue;
    float fsValue_s1, ftValue_s1, fdValue_s1;
    float fsValue_s2, ftValue_s2, fdValue_s2;
    void loadFPR_fs_ft (FPDateType dt)
    {// all value is represented by double
           fsValue = -2.81474976645121E14;
           // Overwrites the line above, so fs is always Double.MAX_VALUE and ft always 0.0,
           // whatever the registers hold.
           fsValue = Double.MAX_VALUE;
           ftValue = 0.0;

           if (dt == FPDateType.s)   init_singleprecision ();

    }

    void init_singleprecision()
    {
       // The double's raw bit pattern is taken as a long; each single half is the float
       // whose bits are the matching 32-bit half.
       long fsvalue_l = Double.doubleToRawLongBits(fsValue);
       long ftvalue_l = Double.doubleToRawLongBits(ftValue);
       long mask = 0xffffffffl;
       int shift = 32;

       //fs_s1 = fs(31:0); fs_s2 = fs(63:32)
       //ft_s1 = ft(31:0); ft_s2 = ft(63:32)

       fsValue_s1 = Float.intBitsToFloat((int) (fsvalue_l&mask));
       fsValue_s2 = Float.intBitsToFloat((int) ((fsvalue_l >> shift)&mask));

       ftValue_s1 = Float.intBitsToFloat((int) (ftvalue_l&mask));
       ftValue_s2 = Float.intBitsToFloat((int) ((ftvalue_l >> shift)&mask));
    }
    void init_pairedsingle(){ }// such as add.ps, mul.ps
    void storeFPR_fd() {}

    ///////////////////////////////CPU core API/////////////////////////////
    void resetFCSR(){
        long fcsr = 0l;
        FCSR.porReset();
    }
    void updateFCSR_generateEXception(){
        setFCSR_causes(exceptionCode);
        setFCSR_flags(exceptionCode);
    }
    void setFCSR_causes(int cause)
    {
        long fcsr = FCSR.read();
        // Cause bits go at bit 12 and up, flag bits at bit 2 and up, enables at bit 7 and up, all
        // in the same bit order as exceptionCode.
        fcsr |= (cause << 12);
        FCSR.write(fcsr);
    }

    void setFCSR_flags(int cause)
    {
        long fcsr = FCSR.read();
        long enableField = fcsr >> 7;
        // If the matching enable bit is clear, only the flag is recorded. Otherwise the FPX
        // exception is raised and the flags are left alone.
        if ((enableField & cause) == 0)
        {
            fcsr |= (cause << 2);
            FCSR.write(fcsr);
        }
        else
        {
            // Generate Exception of type FPX
            pic32Processor.SetException(0x200);
        }
    }

    //////////////////////////////public API////////////////////////////////
    boolean mul_d() {
        fdValue = fsValue * ftValue;

        // An underflow is a product of two non-zero values that rounds to zero.
        if ((fsValue != 0) && (ftValue != 0) && (fdValue == 0))
            exceptionCode = 2; //Generate Underflow
        isValid(fdValue);
        return exceptionCode == 0;
    }

    boolean mul_s() {
        fdValue_s1 = fsValue_s1 * ftValue_s1;
        isValid(fdValue_s1);
        return exceptionCode == 0;
    }

    boolean mul_ps() {
        fdValue_s1 = fsValue_s1 * ftValue_s1;
        fdValue_s2 = fsValue_s2 * ftValue_s2;
        long fdValue_s1_l = Float.floatToRawIntBits(fdValue_s1) & 0xffffffffL;
        long fdValue_s2_l = Float.floatToRawIntBits(fdValue_s2);

        if ((fsValue_s1 != 0) && (ftValue_s1 != 0) && (fdValue_s1 == 0))
            exceptionCode = 2; //Generate Underflow
        if ((fsValue_s2 != 0) && (ftValue_s2 != 0) && (fdValue_s2 == 0))
            exceptionCode = 2; //Generate Underflow
        isValid(fdValue_s1);
        isValid(fdValue_s2);
        // The halves are packed as their raw bit patterns.
        fdValue = Double.longBitsToDouble((fdValue_s2_l << 32) | fdValue_s1_l);
        
        return exceptionCode == 0;
    }
    public boolean add_s() {
        float fsValue_1 = 0, ftValue_1 = 0, fsValue_2 = 0, ftValue_2 = 0;
        loadFPR_fs_ft(FPDateType.s);
        
        fdValue_s1 = fsValue_s1 + ftValue_s1;
        fdValue_s2 = fsValue_s2 + ftValue_s2;
        
        // From MIPS32 module help
        // Double-precision floating-point -quiet NaN (DP_cQNaN) is returned if the format
        // is 64-bit floating point,
        // Otherwise, single-precision floating-point quiet NaN (SP_cQNaN)is returned if the
        // format is single-precision.
        if (!isValid(fdValue_s1) || !isValid(fdValue_s2))
        {
        }
        return ( false );
    }
    boolean add_d() {
        loadFPR_fs_ft(FPDateType.d);
        fdValue = fsValue + ftValue;
        if (!isValid(fdValue))
        {
        }
        updateFCSR_generateEXception();

        return( exceptionCode == 0 );
    }

    boolean div_s() {
        loadFPR_fs_ft(FPDateType.s);

        if ( ftValue_s1 == 0 )
        {
        exceptionCode = 8; // divide by zero
        }
        else
        {
        fdValue_s1 = fsValue_s1 / ftValue_s1;

        isValid(fdValue_s1);
        }

        if ( ftValue_s2 == 0 )
        {
        exceptionCode = 8; // divide by zero
        }
        else
        {
        fdValue_s2 = fsValue_s2 / ftValue_s2;

        isValid(fdValue_s2);
        }
        return( exceptionCode == 0 );
    }

    boolean div_d() {
        if ( ftValue == 0 )
        {
        exceptionCode = 8; // divide by zero
        }
        else
        {
        fdValue = fsValue / ftValue;
        isValid(fdValue);
        }
        return( exceptionCode == 0 );
    }

    boolean  floorL_d() {
        boolean ret = false;

        loadFPR_fs_ft(FPDateType.d);
        fdValue = Math.floor(fsValue);
        isValid(fdValue);

        return( exceptionCode == 0 );

    }

    boolean 	floorL_s() {
        boolean ret = false;

        loadFPR_fs_ft(FPDateType.s);     // load fs & ft registers
        fdValue = Math.floor(fsValue);
        isValid(fdValue);

        return( exceptionCode == 0 );

    }

    boolean isValid(float v)
    {
        // Widening keeps NaN and either infinity, so the double check applies: NaN is invalid and
        // either infinity is an overflow.
        return isValid((double) v);
    }

    boolean isValid(double v)
    {
        boolean ret = true;
        if (Double.isNaN (v))
        {
       //Generate NaN exception
            exceptionCode |= 16;
            ret = false;
        }
        if(Double.isInfinite(v))
        {
        //Generate Infinity exception
            exceptionCode |= 4;
            ret = false;
        }
        return( ret );
    }

}
