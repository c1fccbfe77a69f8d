/*
 * Emulates the DSP-extension arithmetic of a PIC32 (MIPS32) core for the simulator: packed byte
 * and halfword operations, Q15 and Q31 fractional multiplies, and 64-bit accumulators held as
 * HI/LO register pairs. The inner classes Qbytes and THWords unpack a 32-bit word into four byte
 * lanes or two halfword lanes kept as ints, change the lanes, and pack them back with value().
 * Four shared lane holders (rs_qb, rt_qb, rs_thw, rt_thw) are reused by every operation, so each
 * operation re-initialises them before use. Flag, pos and carry fields live in the DSPControl
 * register and are reached through getDSPControlbits and setDSPControlbits. init(DS, PD) must run
 * before init(), which needs the processor to look up the registers; set() must supply an
 * instruction before update() runs it.
 */
package com.microchip.mplab.mdbcore.simulator.pic32;

import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.NMMRSet;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.instructions.InstructionMIPS32;

public class DSP extends PeripheralDefault {

    /**
     * Instruction and raw encoding stored by set() and run by update().
     */
    protected InstructionMIPS32 currentInstruction;
    protected long currentEncoding;
    /**
     * Comes from the data store in init(DS, PD); initNMMR reads its register set.
     */
    PIC32Processor processor;

    /**
     * Accumulators 0..3, indexed by the ac argument; HI holds bits 63..32 and LO bits 31..0. The
     * arrays are created in init(), so no accumulator method works before that.
     */
    NMMR[] regHI;
    NMMR[] regLO;
    /**
     * May be null; getDSPControlbits then reads 0 and setDSPControlbits skips the write.
     */
    NMMR DSPControl;

    // DSPControl bit positions (BS_) and masks (BM_)
    public static final int BS_pos    = 0;
    /**
     * pos occupies bits 0..5, so it ranges 0..63.
     */
    public static final int BM_pos    = 0x3f;
    /**
     * scount occupies bits 7..12.
     */
    public static final int BS_scount = 7;
    public static final int BM_scount = 0x1f80;

    public static final int BS_c     = 13;
    /**
     * Single carry bit 13, read by addwc_Q31 and set by addsc_Q31.
     */
    public static final int BM_c     = 0x2000;
    /**
     * Eight outflag bits 16..23; accumulator overflow code sets bit BS_outflag + ac, so ac 0..3
     * uses bits 16..19.
     */
    public static final int BS_outflag = 16;
    public static final int BM_outflag = 0xff0000;

    /**
     * Four condition bits 24..27, one per byte lane (two for halfword compares); PICK_QB and
     * PICK_PH read them.
     */
    public static final int BS_ccond = 24;
    public static final int BM_ccond = 0xf000000;

    static final int MIN_Q7  = -128;
    static final int MAX_Q7  = 127;
    public static final int MIN_Q15 = Short.MIN_VALUE;
    public static final int MAX_Q15 = Short.MAX_VALUE;
    /**
     * A long of all ones, xored with a mask to clear bits in setDSPControlbits.
     */
    static final long all1bits = 0xFFFFFFFFFFFFFFFFL;
    public static final int  low16bits = 0xffff;
    public static final int  hight16bits = 0xffff0000;
    public static final long low32bits = 0xffffffffL;
    public static final long hight32bits = 0xffffffff00000000L;
    /**
     * Held as long so that 64-bit products can be compared against the Q31 bounds without casts.
     */
    public static final long MIN_Q31 = Integer.MIN_VALUE;
    public static final long MAX_Q31 = Integer.MAX_VALUE;


    public DSP(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        periphDesc = PD;
        dataStore  = DS;
        name  = PD.getPeriphID();
        processor  = (PIC32Processor)dataStore.getProcessor();
    }

    /**
     * Needs regHI/regLO already created (init() does this first) and processor set by init(DS,
     * PD). Accumulator 0 maps to registers "hi"/"lo" and accumulators 1..3 to "hi1".."hi3" and
     * "lo1".."lo3".
     */
    void initNMMR() {
        NMMRSet nmmrs = processor.getNMMRSet();
        DSPControl  = nmmrs.getNMMR("DSPControl");
        regHI[0] = nmmrs.getNMMR("hi");
        regLO[0] = nmmrs.getNMMR("lo");
        regHI[1] = nmmrs.getNMMR("hi1");
        regLO[1] = nmmrs.getNMMR("lo1");
        regHI[2] = nmmrs.getNMMR("hi2");
        regLO[2] = nmmrs.getNMMR("lo2");
        regHI[3] = nmmrs.getNMMR("hi3");
        regLO[3] = nmmrs.getNMMR("lo3");
    }


    /**
     * Builds a DSPControl mask from selector bits: bit 0 picks pos, 1 scount, 2 carry, 3 outflag,
     * 4 ccond. For example maskbit 0x5 gives 0x3f | 0x2000 = 0x203f.
     */
    public int GetDSPControlbitfieldmask(int maskbit)
    {
      int ret = 0;
      if((maskbit & 1) == 1)
         ret |= BM_pos;
      if((maskbit & 2) == 2)
         ret |= BM_scount;
      if((maskbit & 4) == 4)
         ret |= BM_c;
      if((maskbit & 8) == 8)
        ret |= BM_outflag;
      if((maskbit & 0x10) == 0x10)
         ret |= BM_ccond;

      return(ret);
    }


    /**
     * Lanes are unpacked without sign extension, shifted right, and then 0x80 is added to each
     * lane. For example rt 0x80402010 with sa 4 shifts to lanes 8,4,2,1, and the added 0x80 makes
     * them 0x88,0x84,0x82,0x81.
     */
    public int SHLRA_R_QB(int rt,int sa)
    {
       rt_qb.init(rt,false);
       rt_qb.SHLRA(sa);
       rt_qb.round();
       return rt_qb.value();
    }

    /**
     * Lanes are unsigned, so 0x80 shifts like 128. For example rt 0x80402010 with sa 4 gives
     * 0x08040201.
     */
    public int SHLRA_QB(int rt,int sa)
    {
       rt_qb.init(rt,false);
       rt_qb.SHLRA(sa);
       return rt_qb.value();
    }

    /**
     * Same steps as SHLRA_R_QB on two unsigned halfwords, with round16 adding 0x8000 to each lane
     * after the shift.
     */
    public int SHLRA_R_PH(int rt,int sa)
    {
       rt_thw.init(rt,false);
       rt_thw.SHLRA(sa);
       rt_thw.round16();
       return rt_thw.value();
    }

    public int SHLRA_PH(int rt,int sa)
    {
       rt_thw.init(rt,false);
       rt_thw.SHLRA(sa);
       return rt_thw.value();
    }

    /**
     * Each unsigned lane is shifted left and then clamped to -128..127; for example a lane 0x50
     * shifted by 1 becomes 160 and clamps to 127 (0x7F).
     */
    public int SHLL_S_QB(int rt,int sa)
    {
       rt_qb.init(rt,false);
       rt_qb.SHLL_QB(sa);
       rt_qb.saturate();
       return rt_qb.value();
    }

    /**
     * The shifted lanes are not masked to 8 bits before packing, so see Qbytes.value for how wide
     * lanes combine.
     */
    public int SHLL_QB(int rt,int sa)
    {
        rt_qb.init(rt,false);
        rt_qb.SHLL_QB(sa);
        return rt_qb.value();
    }

    public int SHLL_PH(int rt,int sa)
    {
        rt_thw.init(rt,false);
        rt_thw.SHLL_PH(sa);
        return rt_thw.value();
    }

    /**
     * Shifts both unsigned halfwords left, then clamps each to the Q15 range -32768..32767.
     */
    public int SHLL_S_PH(int rt,int sa)
    {
        rt_thw.init(rt,false);
        rt_thw.SHLL_PH(sa);
        rt_thw.saturate();
        return rt_thw.value();
    }

    /**
     * Unsigned halfword lanes are subtracted and each difference is halved by an arithmetic shift.
     * For example lanes 3 and 1 give (3-1)>>1 = 1.
     */
    public int SUBQH_PH(int rs,int rt)
    {
       rs_thw.init(rs, false);
       rt_thw.init(rt, false);
       rs_thw.sub(rt_thw);
       rs_thw.half();
       return rs_thw.value();
    }

    /**
     * Plain lane subtraction of unsigned bytes with no clamp or halving.
     */
    public int SUBU_QB(int rs,int rt)
    {
       rs_qb.init(rs,false);
       rt_qb.init(rt,false);
       rs_qb.sub(rt_qb);
       return rs_qb.value();
    }

    /**
     * Unsigned byte difference halved by an arithmetic shift per lane.
     */
    public int SUBUH_QB(int rs,int rt)
    {
       rs_qb.init(rs,false);
       rt_qb.init(rt,false);
       rs_qb.sub(rt_qb);
       rs_qb.half();
       return rs_qb.value();
    }

    /**
     * Difference, halving, then 0x80 added to each lane by Qbytes.round.
     */
    public int SUBUH_R_QB(int rs,int rt)
    {
       rs_qb.init(rs,false);
       rt_qb.init(rt,false);
       rs_qb.sub(rt_qb);
       rs_qb.half();
       rs_qb.round();
       return rs_qb.value();
    }

    public int SUBU_S_QB(int rs,int rt)
    {
       // Unsigned byte subtraction, saturated to 0..255
       int rd = 0;
       // Each lane is masked to 0..255 after the unsigned shift, and the clamped result stays in
       // 0..255, so the ORs never overlap. For example bytes 0x10 - 0x30 give max(0, -0x20) = 0.
       for (int n = 0; n < 32; n += 8)
           rd |= Math.max(0, ((rs >>> n) & 0xFF) - ((rt >>> n) & 0xFF)) << n;
       return rd;
    }

    /**
     * Unsigned halfwords are subtracted and then halved, the same steps as SUBQH_PH.
     */
    public int SUBU_PH(int rs,int rt)
    {
       rs_thw.init(rs,false);
       rt_thw.init(rt,false);
       rs_thw.sub(rt_thw);
       rs_thw.half();
       return rs_thw.value();
    }

    /**
     * The difference is clamped to -32768..32767 before halving; for example 8 - 2 = 6 stays 6 and
     * halves to 3.
     */
    public int SUBU_S_PH(int rs,int rt)
    {
       rs_thw.init(rs,false);
       rt_thw.init(rt,false);
       rs_thw.sub(rt_thw);
       rs_thw.saturate();
       rs_thw.half();
       return rs_thw.value();
    }

    /**
     * Same as SUBU_PH except that the lanes are sign-extended first, so 0xFFFF counts as -1.
     */
    public int SUBQ_PH(int rs,int rt)
    {
       rs_thw.init(rs,true);
       rt_thw.init(rt,true);
       rs_thw.sub(rt_thw);
       rs_thw.half();
       return rs_thw.value();
    }
    /**
     * Signed difference, halved, then 0x8000 added to each lane by round16.
     */
    public int SUBQH_R_PH(int rs,int rt)
    {
       rs_thw.init(rs,true);
       rt_thw.init(rt,true);
       rs_thw.sub(rt_thw);
       rs_thw.half();
       rs_thw.round16();
       return rs_thw.value();
    }

    /**
     * Lanes are read unsigned, subtracted, and clamped to the Q15 range, with no halving.
     */
    public int SUBQ_S_PH(int rs,int rt)
    {
       rs_thw.init(rs,false);
       rt_thw.init(rt,false);
       rs_thw.sub(rt_thw);
       rs_thw.saturate();
       return rs_thw.value();
    }


    // Four bytes
    class  Qbytes
    {
      /**
       * Lane values as ints: byte0 is bits 7..0 of the packed word and byte3 bits 31..24. After
       * init they hold 0..255, or -128..127 when sign-extended, but arithmetic can push them
       * outside either range.
       */
      int byte0;
      int byte1;
      int byte2;
      int byte3;
      /**
       * Per-lane compare results, 0 or 1, from EQ/LT/LE; cca is lane 0 and ccd lane 3.
       */
      int cca;
      int ccb;
      int ccc;
      int ccd;
      /**
       * The one-argument form sign-extends, so 0xF0 becomes -16.
       */
      void init(int value)
      {
          init(value,true);
      }
      /**
       * Uses an arithmetic shift, but the 0xff mask drops any sign bits before the optional sign
       * extension.
       */
      void init(int value, boolean signextended)
      {
          byte0 = (value ) & 0x00ff;
          byte1 = (value >> 8) & 0x00ff;
          byte2 = (value >> 16) & 0x00ff;
          byte3 = (value >> 24) & 0x00ff;
          if(signextended)
             signedextended();
      }
      /**
       * Lanes are not masked after the shift, so a lane can exceed 8 bits.
       */
      void SHLL_QB(int sa)
      {
          byte0 <<= sa;
          byte1 <<= sa;
          byte2 <<= sa;
          byte3 <<= sa;
      }
      void add(Qbytes qb)
      {
          byte0 += qb.byte0;
          byte1 += qb.byte1;
          byte2 += qb.byte2;
          byte3 += qb.byte3;
      }
      void sub(Qbytes qb)
      {
          byte0 -= qb.byte0;
          byte1 -= qb.byte1;
          byte2 -= qb.byte2;
          byte3 -= qb.byte3;
      }
      /**
       * Sum of the four lanes; for unsigned lanes it ranges 0..1020, for example 0xFFFFFFFF gives
       * 1020.
       */
      int RADDU_W_QB()
      {
          return byte0 + byte1 + byte2 + byte3;
      }
      /**
       * Sets each flag to 1 when the lanes are equal. Whether 0x80 equals -128 depends on how init
       * was called.
       */
      void EQ(Qbytes qb)
      {
          if(byte0 == qb.byte0)
            cca = 1;
          else
            cca = 0;
          if(byte1 == qb.byte1)
            ccb = 1;
          else
            ccb = 0;
          if(byte2 == qb.byte2)
            ccc = 1;
          else
            ccc = 0;
          if(byte3 == qb.byte3)
            ccd = 1;
          else
            ccd = 0;
      }
      /**
       * The signedness chosen at init decides the result: signed 0x80 (-128) is less than 1, but
       * unsigned 128 is not.
       */
      void LT(Qbytes qb)
      {
          if(byte0 < qb.byte0)
            cca = 1;
          else
            cca = 0;
          if(byte1 < qb.byte1)
            ccb = 1;
          else
            ccb = 0;
          if(byte2 < qb.byte2)
            ccc = 1;
          else
            ccc = 0;
          if(byte3 < qb.byte3)
             ccd = 1;
          else
             ccd = 0;
      }
      /**
       * Packs lane 3 into the upper halfword and lane 0 into the lower halfword.
       */
      int  PRECEQU_PH_QBRA()
      {
          return byte3 << 16 | byte0;
      }
      /**
       * Lanes 1 (upper) and 0 (lower).
       */
      int PRECEQU_PH_QBR()
      {
          return byte1 << 16 | byte0;
      }
      /**
       * Lanes 3 (upper) and 2 (lower).
       */
      int PRECEQU_PH_QBL()
      {
          return byte3 << 16 | byte2;

      }
      /**
       * Lanes 3 (upper) and 1 (lower).
       */
      int PRECEQU_PH_QBLA()
      {
          return byte3 << 16 | byte1;
      }

      /**
       * A set ccond bit n takes lane n from this object and a clear bit takes it from qb. For
       * example cond 0b0101 with this = 0x11223344 and qb = 0xAABBCCDD gives 0xAA22CC44.
       */
      int PICK_QB(Qbytes qb)
      {
          // Reads the enclosing DSP's register, so the result depends on the last compare that
          // updated ccond.
          int cond = getDSPControlbits(BM_ccond,BS_ccond);
          int ret = 0;
          if((cond & 1) == 1)
            ret = byte0;
          else
            ret = qb.byte0;

          if((cond & 2) == 2)
            ret |= (byte1 << 8);
          else
            ret |= (qb.byte1 << 8);

          if((cond & 4) == 4)
             ret |= (byte2 << 16);
          else
             ret |= (qb.byte2 << 16);

          if((cond & 8) == 8)
             ret |= (byte3 << 24);
          else
             ret |= (qb.byte3 << 24);
          return ret;
      }

      /**
       * From low to high byte the result holds qb lane 0, qb lane 2, this lane 0, this lane 2.
       */
      int PRECR_QB_PH(Qbytes qb)
      {
          int ret = qb.byte0;
          ret |= qb.byte2 << 8;
          ret |= byte0 << 16;
          ret |= byte2 << 24;
          return ret;
      }
      /**
       * Flag 1 when this lane is less than or equal to qb's lane.
       */
      void LE(Qbytes qb)
      {
          if(byte0 <= qb.byte0)
            cca = 1;
          else
            cca = 0;
          if(byte1 <= qb.byte1)
            ccb = 1;
          else
            ccb = 0;
          if(byte2 <= qb.byte2)
            ccc = 1;
          else
            ccc = 0;
          if(byte3 <= qb.byte3)
             ccd = 1;
          else
             ccd = 0;
      }

      void signedextended()
      {
          byte0 = signedextended(byte0);
          byte1 = signedextended(byte1);
          byte2 = signedextended(byte2);
          byte3 = signedextended(byte3);
      }

      /**
       * Sign extension by hand: when bit 7 is set the upper 24 bits are filled, so 0xF0 becomes
       * 0xFFFFFFF0 = -16.
       */
      int signedextended(int q7)
      {
          if((q7 & 0x80) == 0x80)
            q7 = 0xffffff00 | q7;
          return q7;
      }

      /**
       * Sum of the products of lanes 2 and 3. Each product fits in an int for 8-bit lanes, and the
       * sum is then widened to long.
       */
      long DPAU_L(Qbytes qb)
      {
         long ret = (byte2 * qb.byte2 );
         ret += (byte3 * qb.byte3);
         return ret;
      }

      /**
       * Same as DPAU_L but for lanes 0 and 1.
       */
      long DPAU_R(Qbytes qb)
      {
         long ret = (byte0 * qb.byte0 );
         ret += (byte1 * qb.byte1);
         return ret;
      }
      void rightshift()
      {
        byte0 = byte0 >> 1;
        byte1 = byte1 >> 1;
        byte2 = byte2 >> 1;
        byte3 = byte3 >> 1;
      }
      /**
       * Adding 1 before the shift rounds halves upward: 3 becomes 2 here, while rightshift gives
       * 1.
       */
      void rightshift_r()
      {
        byte0 = (byte0 +1) >> 1;
        byte1 = (byte1 +1) >> 1;
        byte2 = (byte2 +1) >> 1;
        byte3 = (byte3 +1) >> 1;
      }
      /**
       * Writes the four flags into ccond bits 24..27; each call is a separate read-modify-write of
       * DSPControl.
       */
      void updateDSPControlReg()
      {
         setDSPControlbit(BS_ccond+0,cca);
         setDSPControlbit(BS_ccond+1,ccb);
         setDSPControlbit(BS_ccond+2,ccc);
         setDSPControlbit(BS_ccond+3,ccd);
      }

      /**
       * Lanes are ORed in without masking to 8 bits, so the packing is exact only when every lane
       * holds 0..255. A negative or wider lane sets bits in the lanes above it; for example byte0
       * = -1 alone gives 0xFFFFFFFF.
       */
      int value()
      {
          int v = byte0;
          v |= (byte1 << 8);
          v |= (byte2 << 16);
          v |= (byte3 << 24);
          return v;
      }

      /**
       * Flags packed with cca in bit 0 through ccd in bit 3; the EQ_Q7, LE_Q7 and LT_Q7 methods
       * return this value.
       */
      public int cmpFlags()
      {
         int flags = cca;
         flags |= (ccb << 1);
         flags |= (ccc << 2);
         flags |= (ccd << 3);
         return flags;
      }
      void abs()
      {
          byte0 = abs(byte0);
          byte1 = abs(byte1);
          byte2 = abs(byte2);
          byte3 = abs(byte3);
      }
      /**
       * Arithmetic halving; it does the same as rightshift.
       */
      void half()
      {
        byte0 = byte0 >> 1;
        byte1 = byte1 >> 1;
        byte2 = byte2 >> 1;
        byte3 = byte3 >> 1;
      }
      void saturate()
      {
          byte0 = saturate(byte0);
          byte1 = saturate(byte1);
          byte2 = saturate(byte2);
          byte3 = saturate(byte3);
      }
      /**
       * Adds 0x80 to each lane; no shift follows here.
       */
      void round()
      {
          byte0 = round(byte0);
          byte1 = round(byte1);
          byte2 = round(byte2);
          byte3 = round(byte3);
      }
      void  SHLRA(int sa)
      {
          byte0 = SHLRA(byte0,sa);
          byte1 = SHLRA(byte1,sa);
          byte2 = SHLRA(byte2,sa);
          byte3 = SHLRA(byte3,sa);
      }

      // arithmetic shift right by sa bits
      int  SHLRA(int  q7number,int  sa)
      {
          q7number = q7number >> sa;
          return q7number;
      }

      /**
       * Adds 0x80 to one lane with no shift.
       */
      int round(int q7number)
      {
          q7number = q7number + 0x80;
          return q7number;
      }

      /**
       * -128 maps to 127. Any other value gets the two's-complement negation, xor with all ones
       * plus one, so -5 becomes 5.
       */
      int abs(int q7number)
      {
          int ret = 0;
          if(q7number == MIN_Q7)
             ret = MAX_Q7;
          else
          {
              ret = 0xffffffff ^ q7number;
              ret++;
          }
          return ret;
      }

      /**
       * Clamps to -128..127; for example 200 becomes 127.
       */
      int saturate(int q7number)
      {

          if(q7number < MIN_Q7)
            q7number = MIN_Q7;
          if(q7number > MAX_Q7)
            q7number = MAX_Q7;
          return q7number;
      }

    }
   // Two halfwords
    class THWords
    {
        /**
         * Halfword lanes: word0 is bits 15..0 and word1 bits 31..16. They hold 0..65535, or
         * -32768..32767 when sign-extended.
         */
        int word0;
        int word1;
        /**
         * Compare flags for word0 (cca) and word1 (ccb).
         */
        int cca;
        int ccb;

        void init(int value)
        {
            init(value,true);
        }
        /**
         * For example 0x8000FFFF, sign-extended, gives word0 = -1 and word1 = -32768.
         */
        void init(int value,boolean signextended)
        {
          word0 = (value ) & 0xffff;
          word1 = (value >> 16) & 0xffff;

          if(signextended)
             signedextended();
        }
        void signedextended()
        {
          word0 = signedextended(word0);
          word1 = signedextended(word1);
        }

        /**
         * When bit 15 is set the upper 16 bits are filled, so 0x8000 becomes -32768.
         */
        int signedextended(int q15)
        {
            if((q15 & 0x8000) == 0x8000)
              q15 = 0xffff0000 | q15;
            return q15;
        }

        void sat8ReducePrecision()
        {
          word0 = sat8ReducePrecision(word0);
          word1 = sat8ReducePrecision(word1);
        }

        /**
         * A negative lane gives 0 and a lane above 0x7f80 gives 0xff, both setting DSPControl bit
         * 22. Otherwise the result is bits 14..8, for example 0x4000 gives 0x40.
         */
        int sat8ReducePrecision(int q15)
        {
            int ret = 0;
            if(q15 < 0)
            {
                ret = 0;
                setDSPControlbit(22,1);
            }
            else if(q15 > 0x7f80)
            {
                ret = 0xff;
                setDSPControlbit(22,1);
            }
            else
                ret = (q15 & 0x7f00) >> 8;

            return ret;

        }
        void SHLL_PH(int sa)
        {
            word0 <<= sa;
            word1 <<= sa;
        }
        void SHLRA(int sa)
        {
            word0 >>= sa;
            word1 >>= sa;
        }
        void add(THWords v)
        {
          word0 += v.word0;
          word1 += v.word1;
        }

        /**
         * Doubles the word0 product to Q31. -32768 times -32768 is replaced by Long.MAX_VALUE so
         * that saturate_Q31 clamps it and sets bit 22. For example 0x4000 times 0x4000 gives
         * 0x20000000, which is 0.5 times 0.5 = 0.25. The int multiply cannot overflow, because the
         * largest doubled product, 2147352578, fits.
         */
        long DP_S_LW(THWords v)
        {
            long ret = 0;
            if((word0 == MIN_Q15) && (v.word0 == MIN_Q15))
                ret = Long.MAX_VALUE;
            else
                ret = ((word0 * v.word0) << 1);
            ret = saturate_Q31(ret);
            return ret;
        }

        /**
         * Same as DP_S_LW but on word1.
         */
        long DP_S_RW(THWords v)
        {
            long ret = 0;
            if((word1 == MIN_Q15) && (v.word1 == MIN_Q15))
                ret = Long.MAX_VALUE;
            else
                ret = (word1 * v.word1) << 1;
            ret = saturate_Q31(ret);
            return ret;
        }

        /**
         * ccond bit 0 picks word0 from this object or from v, and bit 1 does the same for word1.
         * The lanes are ORed unmasked, so callers init them unsigned.
         */
        int PICK_PH(THWords v)
        {
          int cond = getDSPControlbits(BM_ccond,BS_ccond);
          int ret = 0;

          if((cond & 1) == 1)
             ret = word0;
          else
             ret = v.word0;
          if((cond & 2) == 2)
             ret |= (word1 << 16);
          else
             ret |= (v.word1 << 16);
          return ret;
        }

        /**
         * Crossed products: this object's low lane times v's high lane, plus this object's high
         * lane times v's low lane, computed in int and then widened.
         */
        long DPAX(THWords v)
        {
            return (word0 * v.word1) + (word1 * v.word0);
        }

        /**
         * Crossed products, each doubled to Q31.
         */
        long DPAQX(THWords v)
        {
            return ((word0 * v.word1 ) << 1) + ((word1 * v.word0) << 1);
        }

        /**
         * v's upper halfword goes to the upper half of the result and this object's lower halfword
         * to the lower half.
         */
        int PACKRL(THWords v)
        {
            return v.word1 << 16 | word0;
        }
        /**
         * Returns the word1 product minus the word0 product. With statureDP each product is first
         * passed through saturate_Q31.
         */
        long mul_S(THWords v,boolean statureDP)
        {
            long temp1 = word0 * v.word0;
            long temp2 = word1 * v.word1;
            if(statureDP == true)
            {
               temp1 = saturate_Q31(temp1);
               temp2 = saturate_Q31(temp2);
            }
            return temp2 - temp1;

        }
        /**
         * Multiplies lane by lane. Optionally each product is clamped to Q15 (setting bit 20),
         * then optionally 0x8000 is added. The products are packed word0 low and word1 shifted by
         * 16, without masking.
         */
        int DP_mul(THWords v,boolean statureDP,boolean rounded)
        {
            int temp1 = word0 * v.word0;
            int temp2 = word1 * v.word1;
            if(statureDP == true)
            {
               temp1 = saturate_Q15(temp1);
               temp2 = saturate_Q15(temp2);
            }
            if(rounded == true)
            {
                 temp1 = round_Q31(temp1);
                 temp2 = round_Q31(temp2);
            }
            return temp1 | (temp2 << 16);
        }

        /**
         * Sum of the two same-lane products. With rounded, 0x8000 is added to each before summing.
         */
        long DP(THWords v,boolean statureDP,boolean rounded)
        {
            long temp1 = word0 * v.word0;
            long temp2 = word1 * v.word1;
            if(statureDP == true)
            {
               temp1 = saturate_Q31(temp1);
               temp2 = saturate_Q31(temp2);
            }
            if(rounded == true)
            {
                 temp1 = temp1 + 0x8000L;
                 temp2 = temp2 + 0x8000L;
            }
            return temp1 + temp2;
        }

        /**
         * Without statureDP the two products are summed undoubled. With it each is clamped to the
         * int range and doubled unless it sits at a Q31 bound; for example 0x4000 times 0x4000
         * becomes 0x20000000.
         */
        long DP_shft1bit(THWords v,boolean statureDP)
        {
            long temp1 = word0 * v.word0;
            long temp2 = word1 * v.word1;
            if(statureDP == true)
            {
               temp1 = saturate_Q31(temp1);
               temp2 = saturate_Q31(temp2);
               if((temp1 != MIN_Q31) && (temp1 != MAX_Q31))
                    temp1 = temp1 << 1;
               if((temp2 != MIN_Q31) && (temp2 != MAX_Q31))
                    temp2 =  temp2 << 1;
            }
            return temp1 + temp2;
        }
        void sub(THWords v)
        {
            word0 -= v.word0;
            word1 -= v.word1;
        }


        void half()
        {
            word0 = word0 >> 1;
            word1 = word1 >> 1;
        }
        void EQ(THWords v)
        {
          if(word0 == v.word0)
            cca = 1;
          else
            cca = 0;
          if(word1 == v.word1)
            ccb = 1;
          else
            ccb = 0;
        }
        void LT(THWords v)
        {
          if(word0 < v.word0)
            cca = 1;
          else
            cca = 0;
          if(word1 < v.word1)
            ccb = 1;
          else
            ccb = 0;
        }
        void LE(THWords v)
        {
          if(word0 <= v.word0)
            cca = 1;
          else
            cca = 0;
          if(word1 <= v.word1)
            ccb = 1;
          else
            ccb = 0;
        }
        /**
         * Adds 0x8000 with no shift.
         */
        int round16(int q15)
        {
            q15 = q15 + 0x8000;
            return q15;
        }
        void round16()
        {
            word0 = round16(word0);
            word1 = round16(word1);
        }
        void abs()
        {
            word0 = abs(word0);
            word1 = abs(word1);
        }
        void saturate()
        {
            word0 = saturate(word0);
            word1 = saturate(word1);

        }
        void rightshift()
        {
            word0 = word0 >> 1;
            word1 = word1 >> 1;
        }
        /**
         * Adds 1 before halving, so 3 becomes 2 and -3 becomes -1.
         */
        void rightshift_r()
        {
            word0 = (word0 + 1) >> 1;
            word1 = (word1 + 1) >> 1;
        }

        /**
         * -32768 maps to 32767 and sets DSPControl bit 20. A lane with bit 15 set is negated, for
         * example -5 becomes 5; any other lane is returned unchanged.
         */
        int abs(int q15number)
        {
          int ret = 0;
          if(q15number == MIN_Q15)
          {
             ret = MAX_Q15;
             setDSPControlbit(20,1);
          }
          else if((q15number & 0x8000) == 0x8000)
          {
              int temp = 0xffffffff ^ q15number;
              temp++;
              ret = temp;
          }
          else
            ret = q15number;
          return ret;
        }

        /**
         * Clamps to -32768..32767; for example 40000 becomes 32767.
         */
        int saturate(int q15number)
        {

          if(q15number < MIN_Q15)
              q15number = MIN_Q15;
          if(q15number > MAX_Q15)
              q15number = MAX_Q15;
          return q15number;
        }

        /**
         * word0 is not masked, so a negative word0 fills the upper half; only lanes within
         * 0..65535 pack exactly.
         */
        int value()
        {
          int v = word0;
          v |= (word1 << 16);
          return v;

        }

        /**
         * Writes cca and ccb into ccond bits 24 and 25 and leaves bits 26..27 as they were.
         */
        void updateDSPControlReg()
        {
           setDSPControlbit(BS_ccond+0,cca);
           setDSPControlbit(BS_ccond+1,ccb);
        }


        int cmpFlags()
        {
           int  flag =   cca;
           flag |= (ccb << 1);
           return flag;
        }
    }

    /**
     * Creates the four accumulator slots and then binds them; initNMMR needs these arrays to
     * exist.
     */
    void init()
    {
      regHI = new NMMR[4];
      regLO = new NMMR[4];
      initNMMR();
    }

    /**
     * value is shifted into place but not masked, so a value other than 0 or 1 would also set
     * higher bits. For example bitPosition 24 with value 1 gives mask 0x01000000.
     */
    public void setDSPControlbit(int bitPosition,int value)
    {
      int bitmask  = 1 << bitPosition;
      value <<= bitPosition;
      setDSPControlbits(bitmask,value);
    }

    /**
     * Masks one bit and shifts it down, giving 0 or 1 for positions below 31.
     */
    int getDSPControlbit(int bitPosition)
    {
        int bitmask = 1 << bitPosition;
        return getDSPControlbits(bitmask,bitPosition);
    }

    /**
     * A null DSPControl reads as 0. For example the ccond field is (reg & 0xf000000) >> 24.
     */
    public int getDSPControlbits(int bitmask,int bitshift)
    {
       long value = 0L;
       if(DSPControl != null)
            value = DSPControl.read();
       value &= bitmask;
       value =  value >> bitshift;
       return (int)value;
    }

    /**
     * Read-modify-write: clears the mask bits and then ORs in newValue. newValue must already be
     * shifted into place and must stay inside the mask, because it is not masked here.
     */
    public void setDSPControlbits(int bitmask,int newValue)
    {
       long value = 0L;
       if(DSPControl != null)
           value = DSPControl.read();
       value &= ((all1bits ^ bitmask));
       value |= newValue;
       if(DSPControl != null)
          DSPControl.write(value);
    }

    /**
     * Uses signed lanes; see Qbytes.abs for the -128 case.
     */
    public int abs_q7(int rs)
    {
        rs_qb.init(rs);
        rs_qb.abs();
        return rs_qb.value();
    }

    int add_q7(int rs,int rt)
    {
       rs_qb.init(rs);
       rt_qb.init(rt);
       rs_qb.add(rt_qb);
       return rs_qb.value();
    }

    /**
     * Unsigned byte sum; saturated clamps each lane to the signed range -128..127.
     */
    public int addu_q7(int rs,int rt,boolean saturated)
    {
       rs_qb.init(rs,false);
       rt_qb.init(rt,false);
       rs_qb.add(rt_qb);
       if(saturated == true)
         rs_qb.saturate();
       return rs_qb.value();
    }
    /**
     * For example 0xFF + 0x02 = 0x101, which halves to 0x80, or to 0x81 when rounded.
     */
    public int adduh_q7(int rs,int rt,boolean rounded)
    {
       rs_qb.init(rs,false);
       rt_qb.init(rt,false);
       rs_qb.add(rt_qb);
       if(rounded == true)
         rs_qb.rightshift_r();
       else
         rs_qb.rightshift();

       return rs_qb.value();
    }
    /**
     * Signed byte compare. The packed flags are returned, and with updateDSPControlREG they are
     * also written to ccond.
     */
    public int EQ_Q7(int rs, int rt,boolean updateDSPControlREG)
    {
        int rd = 0;

        //phase 1
        rs_qb.init(rs);
        rt_qb.init(rt);
        //phase 2
        rs_qb.EQ(rt_qb);
        rd = rs_qb.cmpFlags();
        if(updateDSPControlREG == true)
           rs_qb.updateDSPControlReg();
        return rd;
    }

    /**
     * Writing the flags before reading cmpFlags does not change the result, because
     * updateDSPControlReg only reads the flags.
     */
    public int LE_Q7(int rs, int rt,boolean  updateDSPControlREG)
    {
        int rd = 0;

        //phase 1
        rs_qb.init(rs);
        rt_qb.init(rt);
        //phase 2
        rs_qb.LE(rt_qb);
        if(updateDSPControlREG == true)
           rs_qb.updateDSPControlReg();

        rd = rs_qb.cmpFlags();

        return rd;
    }

    public int LT_Q7(int rs,int rt,boolean updateDSPControlREG)
    {
        int rd = 0;

        //phase 1
        rs_qb.init(rs);
        rt_qb.init(rt);
        //phase 2
        rs_qb.LT(rt_qb);
        rd = rs_qb.cmpFlags();

        if(updateDSPControlREG == true)
             rs_qb.updateDSPControlReg();

        return rd;
    }

    /**
     * The compare runs as rt against rs, so a flag is 1 when rt's lane equals rs's; the result
     * goes only to ccond bits 24..25.
     */
    public void EQ_Q15(int rs,int rt)
    {
      rs_thw.init(rs);
      rt_thw.init(rt);
      rt_thw.EQ(rs_thw);
      rt_thw.updateDSPControlReg();
    }

    /**
     * A flag is 1 when rt's halfword is less than or equal to rs's, compared as signed values.
     */
    public void LE_Q15(int rs,int rt)
    {
      rs_thw.init(rs);
      rt_thw.init(rt);
      rt_thw.LE(rs_thw);
      rt_thw.updateDSPControlReg();
    }

    /**
     * The arithmetic shift copies the sign into the upper bits, and the mask keeps 32 of them, so
     * -1 writes 0xFFFFFFFF to both HI and LO.
     */
    public void setACValue(int acindex,long value)
    {
        regHI[acindex].write((value >> 32) & low32bits);
        regLO[acindex].write(value & low32bits);
    }

    public  long  getACValue(int acindex)
    {
        // HI gives the upper 32 bits and LO the lower 32 bits, as setACValue writes them.
        long value = (regHI[acindex].read() << 32) |
                         (regLO[acindex].read() & low32bits);
        return value;
    }

    /**
     * Multiplies the upper halfwords (word1) of rt and rs, doubled and saturated as in DP_S_RW.
     */
    public long DP_S_RW_Q15(int rs,int rt)
    {
       rs_thw.init(rs);
       rt_thw.init(rt);
       return rt_thw.DP_S_RW(rs_thw);
    }

    public long DP_S_LW_Q15(int rs,int rt)
    {
       rs_thw.init(rs);
       rt_thw.init(rt);
       return rt_thw.DP_S_LW(rs_thw);
    }

    /**
     * Adds the saturated word0 product to the accumulator; the accumulator itself is not clamped.
     */
    public void  DP_SA_L_Q15(int rs,int rt,int ac)
    {
       rs_thw.init(rs);
       rt_thw.init(rt);
       long value = rt_thw.DP_S_LW(rs_thw);
       value += getACValue(ac);
       setACValue(ac, value);
    }

    /**
     * Subtracts the doubled same-lane products (DP_shft1bit with saturation) from the accumulator.
     */
    public void DPSQX_S_W_PH(int rs,int rt,int ac)
    {
       rs_thw.init(rs);
       rt_thw.init(rt);
       long value = getACValue(ac);
       value -= rt_thw.DP_shft1bit(rs_thw,true);
       setACValue(ac, value);

    }



    public void DPAQ_SA_L_W(int rs,int rt,int ac)
    {
       accumulateQ31Product(rs, rt, ac, 1);
    }

    public void DPSQ_SA_L_W(int rs,int rt,int ac)
    {
       accumulateQ31Product(rs, rt, ac, -1);
    }

    /**
     * ac += sign times the Q31 by Q31 fractional product doubled to Q63; -1 times -1 and a result
     * past the 64-bit range saturate and set the accumulator's overflow flag.
     */
    private void accumulateQ31Product(int rs, int rt, int ac, int sign)
    {
       long acV = getACValue(ac);
       // The cast before the multiply keeps the full 64-bit product. For example 0x40000000 times
       // 0x40000000 is 2^60, doubled to 2^61.
       long dotp = ((long) rs * rt) << 1;
       // (-2^31) squared and doubled is 2^63, which does not fit in a long, so it is replaced by
       // the largest value.
       if (rs == Integer.MIN_VALUE && rt == Integer.MIN_VALUE) {
          dotp = Long.MAX_VALUE;
          setDSPControlbit(BS_outflag + ac, 1);
       }
       // Negating Long.MAX_VALUE still fits, so the subtract path cannot overflow at this step.
       dotp *= sign;
       long value = acV + dotp;
       // Signed overflow happened exactly when the result's sign differs from both operands'. For
       // example acV = Long.MAX_VALUE plus dotp = 1 wraps to Long.MIN_VALUE, and both xors are
       // then negative.
       if (((acV ^ value) & (dotp ^ value)) < 0) {
          // Overflow needs acV and dotp to share a sign, so acV's sign picks the bound.
          value = (acV < 0) ? Long.MIN_VALUE : Long.MAX_VALUE;
          setDSPControlbit(BS_outflag + ac, 1);
       }
       setACValue(ac, value);
    }

    /**
     * Lanes are sign-extended here because init is called with one argument; this subtracts the
     * products of lanes 2 and 3.
     */
    public void DPSU_L(int rs,int rt,int ac)
    {
       rs_qb.init(rs);
       rt_qb.init(rt);
       long value = getACValue(ac);
       value -= rs_qb.DPAU_L(rt_qb);
       setACValue(ac, value);
    }

    /**
     * Subtracts the crossed halfword products of rs and rt.
     */
    public void DPSX_W(int rs,int rt,int ac)
    {
       rs_thw.init(rs);
       rt_thw.init(rt);
       long value = getACValue(ac);
       value -= rs_thw.DPAX(rt_thw);
       setACValue(ac, value);

    }

   public void DPSU_R(int rs,int rt,int ac)
    {
       rs_qb.init(rs);
       rt_qb.init(rt);
       long value = getACValue(ac);
       value -= rs_qb.DPAU_R(rt_qb);
       setACValue(ac, value);
    }

    /**
     * Adds the products of lanes 0 and 1 of the sign-extended bytes.
     */
    public void DPAU_R(int rs,int rt,int ac)
    {
       rs_qb.init(rs);
       rt_qb.init(rt);
       long value = getACValue(ac);
       value += rs_qb.DPAU_R(rt_qb);
       setACValue(ac, value);
    }
    /**
     * With statureDP false, DP_shft1bit sums the two undoubled same-lane products.
     */
    public void DPS_W_PH(int rs,int rt,int ac)
    {
       rs_thw.init(rs);
       rt_thw.init(rt);
       long value = getACValue(ac);
       value -= rt_thw.DP_shft1bit(rs_thw,false);
       setACValue(ac, value);

    }

    public void DPSQ_S_W_PH(int rs,int rt,int ac)
    {
       rs_thw.init(rs);
       rt_thw.init(rt);
       long value = getACValue(ac);
       value -= rt_thw.DP_shft1bit(rs_thw,true);
       setACValue(ac, value);

    }

    public void DPAX_W_PH(int rs,int rt,int ac)
    {
       rs_thw.init(rs);
       rt_thw.init(rt);
       long value = rt_thw.DPAX(rs_thw);
       value += getACValue(ac);
       setACValue(ac, value);
    }

    /**
     * The sum is clamped to the int range, setting bit 22, so afterwards the accumulator holds a
     * sign-extended 32-bit value.
     */
    public void DPAQX_Q15(int rs,int rt,int ac)
    {
       rs_thw.init(rs);
       rt_thw.init(rt);
       long value  = rt_thw.DPAQX(rs_thw);
       value += getACValue(ac);
       value = saturate_Q31(value);

       setACValue(ac, value);

    }

    /**
     * Takes size bits whose highest bit is DSPControl pos. For example pos 15 and size 8 shift the
     * accumulator right by 8.
     */
    public long  extp(int ac,int size)
    {
       int pos = getDSPControlbits(BM_pos,BS_pos);
       long acValue = (regHI[ac].read() << 32) | regLO[ac].read();
       int lowestbit = pos + 1 - size;

       long ret = acValue >> lowestbit;
       long mask = all1bits >> (64-size);
       ret = ret & mask;
       return ret;
    }

    /**
     * Lanes are unsigned, so each byte is zero-extended into its halfword.
     */
    public int PRECEQU_PH_QBL(int rt)
    {
        rt_qb.init(rt,false);
        return rt_qb.PRECEQU_PH_QBL();
    }

    public int PRECEQU_PH_QBLA(int rt)
    {
        rt_qb.init(rt,false);
        return rt_qb.PRECEQU_PH_QBLA();
    }

    public int PRECEQU_PH_QBR(int rt)
    {
        rt_qb.init(rt,false);
        return rt_qb.PRECEQU_PH_QBR();
    }

    public int PRECEQU_PH_QBRA(int rt)
    {
        rt_qb.init(rt,false);
        return rt_qb.PRECEQU_PH_QBRA();
    }

    /**
     * Lanes are read unsigned, so a halfword with bit 15 set, for example 0x8000, exceeds 0x7f80
     * and becomes 0xff. From high to low byte the result is rs word1, rs word0, rt word1, rt
     * word0.
     */
    public int PRECRQU_S_QB_PH(int rs,int rt)
    {
        rs_thw.init(rs,false);
        rt_thw.init(rt,false);
        rs_thw.sat8ReducePrecision();
        rt_thw.sat8ReducePrecision();
        int value = rs_thw.word1 << 24;
        value |= (rs_thw.word0 << 16);
        value |= (rt_thw.word1 << 8);
        value |= (rt_thw.word0);
        return value;
    }

    public int PRECR_QB_PH(int rs,int rt)
    {
        rs_qb.init(rs,false);
        rt_qb.init(rt,false);
        return rs_qb.PRECR_QB_PH(rt_qb);

    }


    /**
     * A lane comes from rs where its ccond bit is set and from rt where it is clear.
     */
    public int PICK_QB(int rs,int rt)
    {
        rs_qb.init(rs,false);
        rt_qb.init(rt,false);
        return rs_qb.PICK_QB(rt_qb);
    }

    public int RADDU_W_QB(int rs)
    {
        rs_qb.init(rs,false);
        return rs_qb.RADDU_W_QB();
    }

    public int PICK_PH(int rs, int rt)
    {
        rs_thw.init(rs,false);
        rt_thw.init(rt,false);
        return rs_thw.PICK_PH(rt_thw);
    }
    /**
     * For example rs 0x11112222 and rt 0x33334444 give 0x33332222.
     */
    public int PACKRL(int rs, int rt)
    {
        rs_thw.init(rs,false);
        rt_thw.init(rt,false);
        return rs_thw.PACKRL(rt_thw);
    }

    /**
     * Returns rs word1 times rt word1 minus rs word0 times rt word0.
     */
    public long mul_S(int rs,int rt,boolean statureDP)
    {
      rs_thw.init(rs);
      rt_thw.init(rt);
      return rs_thw.mul_S(rt_thw,statureDP);
    }

    public int DP_mul(int rs,int rt,boolean statureDP,boolean rounded)
    {
      rs_thw.init(rs);
      rt_thw.init(rt);
      return rt_thw.DP_mul(rs_thw,statureDP,rounded);
    }

    public long  DP_Q15(int rs,int rt,boolean statureDP,boolean rounded)
    {
      rs_thw.init(rs);
      rt_thw.init(rt);
      return rt_thw.DP(rs_thw,statureDP,rounded);
    }
    /**
     * Adds DP_shft1bit to the accumulator; statureDP chooses between clamped, doubled products and
     * plain ones.
     */
    public void DP_Q15(int rs,int rt,int ac,boolean statureDP)
    {

       rs_thw.init(rs);
       rt_thw.init(rt);
       long value = rt_thw.DP_shft1bit(rs_thw,statureDP);
       value += getACValue(ac);
       setACValue(ac, value);
    }

    /**
     * A flag is 1 when rt's halfword is less than rs's, as a signed compare.
     */
    public void LT_Q15(int rs, int rt)
    {
       rs_thw.init(rs);
       rt_thw.init(rt);
       rt_thw.LT(rs_thw);
       rt_thw.updateDSPControlReg();

    }
    /**
     * Signed halfword sum, clamped to Q15 when saturated is set (which sets bit 20).
     */
    public int add_Q15(int rs,int rt,boolean saturated)
    {
      rs_thw.init(rs);
      rt_thw.init(rt);
      rt_thw.add(rs_thw);
      if(saturated == true)
        rt_thw.saturate();
      return rt_thw.value();
    }



    public int Insert(int rs, int rt,int lsb,int n)
    {
        // Only the low 32 bits of the mask survive the casts. For lsb 4 and n 7 they are 0xF0, a
        // field of n - lsb + 1 bits. For example rs 0xFFFFFFFF and rt 5 give 0xFFFFFF5F.
        long mask = 0xfffffffeL << (n - lsb);
        mask= ~mask;
        mask = mask << lsb;
        rt = (int)((rt << lsb) & mask);

        rs = (int)(rs & (~mask));
        rt = rt | rs;
        return rt;
    }

    /**
     * Unsigned halfword sum; saturated clamps it to the signed Q15 range, so 0xFFFF becomes 32767.
     */
    public int addu_Q15(int rs,int rt,boolean saturated)
    {
      rs_thw.init(rs,false);
      rt_thw.init(rt,false);
      rt_thw.add(rs_thw);
      if(saturated == true)
        rt_thw.saturate();
      return rt_thw.value();
    }

    /**
     * Here saturated only chooses the rounded halving, adding 1 before the shift; no clamp is
     * applied.
     */
    public int add_Q15_R(int rs,int rt,boolean saturated)
    {
      rs_thw.init(rs);
      rt_thw.init(rt);
      rt_thw.add(rs_thw);
      if(saturated == true)
         rt_thw.rightshift_r();
      else
         rt_thw.rightshift();

      return rt_thw.value();
    }

    /**
     * Adds in 64 bits, so the sum cannot wrap; the halving is an arithmetic shift, rounded by
     * adding one half LSB before it.
     */
    public int addh_Q31(int rs,int rt, boolean rounded)
    {
      long rd = (long) rs + rt;
      if(rounded == true)
        rd = rd + 1;
      // shift right 1 bit
      rd = rd >> 1;
      return (int)rd;
    }

    public int addsc_Q31(int rs,int rt)
    {
       long rd = rs + rt;
       if(rd > Integer.MAX_VALUE)
       {
          rd = rd - Integer.MAX_VALUE;
          setDSPControlbit(BS_c,1);
       }

       return (int)rd;
    }

    public int addwc_Q31(int rs,int rt)
    {
       // Takes the carry from DSPControl bit 13 and adds it into the sum.
       int carrybit = getDSPControlbit(BS_c);
       long rd = rs + rt + carrybit;
       if(rd > Integer.MAX_VALUE)
       {
          rd  = Integer.MAX_VALUE;
          setDSPControlbit(20,1);
       }
       return (int)rd;
    }
    /**
     * Assigning a byte to an int sign-extends it, so (byte)0xF0 gives -16; both branches do the
     * same.
     */
    int  Q7toInt(byte q7number)
    {
        int  value = 0;
        if((q7number & 0x1f40) == 0)
            value = q7number;
        else
           value  = q7number;
        return value;

    }
    public int abs_Q7(int rt)
    {
      rt_qb.init(rt);
      rt_qb.abs();
      return rt_qb.value();
    }

    public int abs_Q15(int rt)
    {
      rt_thw.init(rt);
      rt_thw.abs();
      return rt_thw.value();
    }

    /**
     * -32768 maps to 32767 and sets bit 20; a value with bit 15 set is negated and any other is
     * returned unchanged.
     */
    int abs_Q31(int q31number)
    {
        int ret = 0;
        if(q31number == -32768)
        {
           ret = MAX_Q15;
           setDSPControlbit(20,1);
        }
        else if((q31number & 0x8000) == 0x8000)
        {
            int temp = 0xffffffff ^ q31number;
            temp++;
            ret = temp;
        }
        else
          ret = q31number;
        return ret;
    }

    int Q15toInt(byte q7number)
    {
        int  value = 0;

        if((q7number & 0x1f40) == 0)
            value = q7number;
        else
            value = q7number;

        return value;

    }

    int saturate_Q7(int value)
    {
        if(value < MIN_Q7)
            value = MIN_Q7;
        if(value > MAX_Q7)
            value = MAX_Q7;
        return value;
    }

    /**
     * Clamps to the int range and sets DSPControl bit 22 on either bound.
     */
    public int saturate_Q31(long value)
    {
        if(value < Integer.MIN_VALUE)
        {
            value = Integer.MIN_VALUE;
            setDSPControlbit(22,1);
        }

        if(value > Integer.MAX_VALUE)
        {
            value = Integer.MAX_VALUE;
            setDSPControlbit(22,1);
        }
        return (int)value;
    }


    public int round_Q31(int value)
    {
       value = value + 0x8000;
       return value;
    }

    /**
     * Moves the value one step away from zero: -3 becomes -4, and 0 becomes 1.
     */
    public long round_Q31(long value)
    {
       if(value < 0)
         value = value - 1;
       else
         value = value + 1;
       return value;
    }

    /**
     * Clamps to -32768..32767 and sets DSPControl bit 20 on either bound.
     */
    public int saturate_Q15(int value)
    {
        if(value < Short.MIN_VALUE)
        {
            value = Short.MIN_VALUE;
            setDSPControlbit(20,1);
        }

        if(value > Short.MAX_VALUE)
        {
            value = Short.MAX_VALUE;
            setDSPControlbit(20,1);
        }


        return value;
    }


    /**
     * Clamps a long to the int range and sets DSPControl bit flagBit on either bound (bit 23 for
     * the extract instructions, 16 + ac for an accumulator overflow).
     */
    public int saturate_Q31(long value, int flagBit)
    {
        if(value < Integer.MIN_VALUE)
        {
            value = Integer.MIN_VALUE;
            setDSPControlbit(flagBit,1);
        }
        if(value > Integer.MAX_VALUE)
        {
            value = Integer.MAX_VALUE;
            setDSPControlbit(flagBit,1);
        }
        return (int)value;
    }

    // lane helpers: lane n of a packed word, signed or unsigned
    static int byteLane(int value, int n, boolean signed)
    {
        // For example value 0x0000F000 with n 1 gives 0xF0, or -16 when signed.
        int b = (value >> (8 * n)) & 0xff;
        return signed ? (byte)b : b;
    }

    static int halfLane(int value, int n, boolean signed)
    {
        int h = (value >> (16 * n)) & 0xffff;
        return signed ? (short)h : h;
    }

    /**
     * Arithmetic right shift of each signed byte; rounded adds half of the last bit shifted out.
     */
    int shraQB(int rt, int sa, boolean rounded)
    {
        // The shift amount is limited to 0..7. For example a lane of 7 with sa 1 gives 3, or 4
        // when rounded.
        sa &= 0x7;
        int ret = 0;
        for (int n = 0; n < 4; n++) {
            int b = byteLane(rt, n, true);
            if (rounded && sa > 0)
                b = (b + (1 << (sa - 1))) >> sa;
            else
                b = b >> sa;
            // The 0xff mask keeps each result inside its own byte, so negative lanes do not touch
            // the other lanes.
            ret |= (b & 0xff) << (8 * n);
        }
        return ret;
    }

    /**
     * Arithmetic right shift of each signed halfword; rounded adds half of the last bit shifted
     * out.
     */
    int shraPH(int rt, int sa, boolean rounded)
    {
        // The shift amount is limited to 0..15 for halfwords.
        sa &= 0xf;
        int ret = 0;
        for (int n = 0; n < 2; n++) {
            int h = halfLane(rt, n, true);
            if (rounded && sa > 0)
                h = (h + (1 << (sa - 1))) >> sa;
            else
                h = h >> sa;
            ret |= (h & 0xffff) << (16 * n);
        }
        return ret;
    }

    public int SHRA_QB(int rt, int sa)
    {
        return shraQB(rt, sa, false);
    }

    public int SHRA_R_QB(int rt, int sa)
    {
        return shraQB(rt, sa, true);
    }

    public int SHRA_PH(int rt, int sa)
    {
        return shraPH(rt, sa, false);
    }

    public int SHRA_R_PH(int rt, int sa)
    {
        return shraPH(rt, sa, true);
    }

    /**
     * Two unsigned bytes of rt, zero-extended, into the upper and lower halfwords.
     */
    int preceuPH(int rt, int upperByte, int lowerByte)
    {
        return (byteLane(rt, upperByte, false) << 16) | byteLane(rt, lowerByte, false);
    }

    /**
     * Takes bytes 3 and 2.
     */
    public int PRECEU_PH_QBL(int rt)
    {
        return preceuPH(rt, 3, 2);
    }

    public int PRECEU_PH_QBR(int rt)
    {
        return preceuPH(rt, 1, 0);
    }

    public int PRECEU_PH_QBLA(int rt)
    {
        return preceuPH(rt, 3, 1);
    }

    /**
     * Takes bytes 2 and 0.
     */
    public int PRECEU_PH_QBRA(int rt)
    {
        return preceuPH(rt, 2, 0);
    }

    /**
     * The left Q15 halfword of rt as a Q31 word.
     */
    public int PRECEQ_W_PHL(int rt)
    {
        return rt & 0xffff0000;
    }

    /**
     * The right Q15 halfword of rt as a Q31 word.
     */
    public int PRECEQ_W_PHR(int rt)
    {
        // For example 0x1234ABCD gives 0xABCD0000.
        return (rt & 0xffff) << 16;
    }

    /**
     * The upper bytes of each halfword of rs (upper half) and rt (lower half).
     */
    public int PRECRQ_QB_PH(int rs, int rt)
    {
        // For example rs 0x11223344 and rt 0x55667788 give 0x11335577.
        return (byteLane(rs, 3, false) << 24) | (byteLane(rs, 1, false) << 16)
                | (byteLane(rt, 3, false) << 8) | byteLane(rt, 1, false);
    }

    /**
     * Q15 by Q15 fractional multiply doubled to Q31; -1 times -1 saturates to the largest Q31 value
     * and sets flag bit flagBit.
     */
    long mulQ15(int a, int b, int flagBit)
    {
        if (a == MIN_Q15 && b == MIN_Q15) {
            setDSPControlbit(flagBit, 1);
            return MAX_Q31;
        }
        // The cast keeps the product exact; 0x4000 times 0x4000 gives 0x20000000.
        return ((long)a * b) << 1;
    }

    /**
     * Saturating fractional product of the right (lower) halfwords of rs and rt.
     */
    public long DP_S_RW_Q15(int rs, int rt, int flagBit)
    {
        return mulQ15(halfLane(rs, 0, true), halfLane(rt, 0, true), flagBit);
    }

    /**
     * ac += left product - right product, each a saturating fractional Q15 product.
     */
    public void MULSAQ_S_W_PH(int rs, int rt, int ac)
    {
        // Both products flag overflow on bit BS_outflag + ac. The accumulator sum is not clamped.
        long left = mulQ15(halfLane(rs, 1, true), halfLane(rt, 1, true), BS_outflag + ac);
        long right = mulQ15(halfLane(rs, 0, true), halfLane(rt, 0, true), BS_outflag + ac);
        setACValue(ac, getACValue(ac) + left - right);
    }

    /**
     * ac += the crossed fractional products (left of rs by right of rt, right of rs by left of rt);
     * saturateAC clamps the accumulator to Q31.
     */
    public void DPAQX_S_W_PH(int rs, int rt, int ac, boolean saturateAC)
    {
        long dotp = mulQ15(halfLane(rs, 1, true), halfLane(rt, 0, true), BS_outflag + ac)
                + mulQ15(halfLane(rs, 0, true), halfLane(rt, 1, true), BS_outflag + ac);
        // Each crossed product saturates on its own before the sum, and the accumulator is clamped
        // only when saturateAC is set.
        long value = getACValue(ac) + dotp;
        if (saturateAC)
            value = saturate_Q31(value, BS_outflag + ac);
        setACValue(ac, value);
    }

    /**
     * ac -= the crossed fractional products; saturateAC clamps the accumulator to Q31.
     */
    public void DPSQX_S_W_PH(int rs, int rt, int ac, boolean saturateAC)
    {
        long dotp = mulQ15(halfLane(rs, 1, true), halfLane(rt, 0, true), BS_outflag + ac)
                + mulQ15(halfLane(rs, 0, true), halfLane(rt, 1, true), BS_outflag + ac);
        long value = getACValue(ac) - dotp;
        if (saturateAC)
            value = saturate_Q31(value, BS_outflag + ac);
        setACValue(ac, value);
    }

    /**
     * Moves LO of the accumulator to HI, rs to LO, and adds 32 to DSPControl pos.
     */
    public void mthlip(int rs, int ac)
    {
        // LO is read before it is overwritten, which is why HI is written first.
        regHI[ac].write(regLO[ac].read() & low32bits);
        regLO[ac].write(rs & low32bits);
        int pos = getDSPControlbits(BM_pos, BS_pos);
        // pos wraps modulo 64 because of the mask, so pos 40 becomes 72 & 63 = 8.
        setDSPControlbits(BM_pos, ((pos + 32) & BM_pos) << BS_pos);
    }

    @Override
    public void update() {
        // Needs set() to have stored an instruction first; an instruction that is already
        // completed is not run again.
        if(!currentInstruction.getCompleted())
            currentInstruction.execute(currentEncoding);
    }



    void set(long currentEncoding, InstructionMIPS32 currentInstruction) {
        this.currentEncoding = currentEncoding;
        this.currentInstruction = currentInstruction;
    }

    /**
     * Scratch lane holders shared by all operations. Each operation overwrites them, so nested or
     * concurrent operations would change each other's lanes.
     */
    final Qbytes rs_qb = new Qbytes();
    final Qbytes rt_qb = new Qbytes();
    final THWords rs_thw  = new THWords();
    final THWords rt_thw  = new THWords();
}
