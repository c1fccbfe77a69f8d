package com.microchip.mplab.mdbcore.simulator.pic32;

public class Alu {

    public Alu() {
        m_alu = 0;
        m_secOperand = 0;
    }

    public long GetValue() {
        return m_alu;
    }

    public void SetAluU(long alu) {
        m_alu = alu;
    }

    public void SetOp2U(long so) {
        m_secOperand = so;
    }

    public void SetAluS(long alu) {
        // Any bit at or above 31 counts as negative, so the upper 32 bits are set to make m_alu a
        // signed 64-bit value that the signed compares can use.
        if ((alu & ~0x7fffffffl) != 0) {
            m_alu = alu | 0xffffffff00000000l;
        } else {
            m_alu = alu;
        }
    }

    public void SetOp2S(long op2) {
        if ((op2 & ~0x7fffffffl) != 0) {
            m_secOperand = op2 | 0xffffffff00000000l;
        } else {
            m_secOperand = op2;
        }
    }


    public long getOp2() {
        return m_secOperand;
    }

    public long getAlu() {
        return m_alu;
    }
 /*====================================
    Arithmetic and Logical Instructions
   =====================================*/

	// add for signed values, additional result to check for overflow
    // ADD, ADDI, ADDIU, ADDU
    public boolean Add() {
        // Each operand is copied with bit 31 duplicated into bit 32, so after the add bit 32 holds
        // the true sign and bit 31 the 32-bit result sign; shifting right by one lines the true
        // sign up with bit 31.
        long bit32 = ((m_alu & 0x80000000l) << 1 | m_alu) + ((m_secOperand  & 0x80000000l) << 1 | m_secOperand);

        bit32 >>= 1;
        bit32 &= 0x80000000l; // sign bit
        m_alu += m_secOperand;
        // True means no overflow: the 33-bit sign matches bit 31 of the sum. Example: 0x7fffffff +
        // 1 gives 0x80000000 with true sign 0, so the result is false.
        return (bit32 == (m_alu & 0x80000000l));
    }

    public boolean SecOpZ() {
        return (m_secOperand == 0);
    }

    public void AddNoOV() {
        m_alu += m_secOperand;
    }

    public void AddNoOV_Clr2LSB() {
        m_alu += m_secOperand;
        // Clears the two low bits, so the sum becomes a multiple of 4.
        m_alu &= ~0x3;
    }

    // AND, ANDI
    public void And() {
        m_alu &= m_secOperand;
    }


    // Test Comparison Instructions

    // CEQ
    public boolean Equal() {
        return (m_alu == m_secOperand);
    }

    // CEQZ
    public boolean EQZ() {
        return (m_alu == 0);
    }

    // CNEZ
    public boolean NEQZ() {
        return (m_alu != 0);
    }

    // CNE
    public boolean NE() {
        return (m_alu != m_secOperand);
    }

    // CGEZ - Int32 greater or equal to zero
    public boolean GEZ() {
        return (m_alu >= 0);
    }

    // CGE - Int32 greater or equal to
    public boolean GE() {
        return (m_alu >= m_secOperand);
    }

    // CGEU - UInt32 greater or equal to
    public boolean GEU() {
        return (m_alu >= m_secOperand);
    }

    // CGZ - Int32 greater than zero
    public boolean GZ() {
        return (m_alu > 0);
    }

    // CLEZ - Int32 less than or equal to zero
    public boolean LEZ() {
        return (m_alu <= 0);
    }

    // CLZ - Int32 less than zero
    public boolean LZ() {
        return (m_alu < 0);
    }

    // CLT - Int32 less than
    public boolean LT() {
        return (m_alu < m_secOperand);
    }

    // CLTU - UInt less than
    public boolean LTU() {
        return (m_alu < m_secOperand);
    }

     /*    Count Leading Bits
      Priority Encode Instructions
      */

    // CLO
    public void CntL1s() {
        int count = 0;
        // Only bit 31 is tested, so the count is of the leading ones in the low 32-bit word; the
        // upper bits of m_alu have no effect on it.
        while ((m_alu & 0x80000000l) != 0) {
            count++;
            m_alu <<= 1;
        }
        m_alu = count;
    }

    // CLZ
    public void CntL0s() {
        int count = 0;
        // Inverts all 64 bits so that leading zeros become leading ones and the same loop counts
        // them. A word of zero gives 32.
        m_alu ^= 0xffffffffffffffffl;
        while ((m_alu & 0x80000000l) != 0) {
            count++;
            m_alu <<= 1;
        }
        m_alu = count;
    }

    /* Shift and Rotate Instructions
         - 32 Bit Shifts
     */

     // SLL, SLLI
    public void Sll() {
        // The shift amount is limited to 0..31, as on a 32-bit shifter. The bits shifted above bit
        // 31 stay in m_alu.
        m_secOperand &= 0x1f;
        m_alu <<= m_secOperand;

    }

    // SRL, SRLI - ZeroExtended word
    public void Srl() {
        m_secOperand &= 0x1f;
        if (m_secOperand > 0) {
            // The value is truncated to 32 bits before the shift so that sign-extended upper bits
            // do not shift in. A shift of 0 leaves m_alu unchanged, upper bits included.
            m_alu &= 0xffffffffl;
            m_alu >>= m_secOperand;
        }
    }

	// Arithmetic SRA, SRAI - Sign Extended word
    public void SrA() {
        m_secOperand &= 0x1f;
        m_alu = SignExtended.word(m_alu);
        m_alu >>= m_secOperand;
    }

	// Rotate ROTR - 32 bit of GPR rt is stored in destination register
    public void RotR() {
        m_secOperand &= 0x1f;
        // Example with an amount of 8: mask is 0xffffffff00, so shiftOut holds the low 8 bits,
        // which move up to bits 31..24.
        long mask = 0xffffffffl << m_secOperand;
        long shiftOut = m_alu & ~mask;
        shiftOut <<= 32 - m_secOperand;

        // A signed shift. If m_alu carries sign-extended upper bits, they shift into bit 31 and
        // down.
        m_alu >>= m_secOperand;
        m_alu |= shiftOut;
    }

    //-----------------------------------------------------------------------
    //      Sign Extend Instructions
    //-----------------------------------------------------------------------

    // SEB - bits 31-8 replicate the sign bit - bit 7 of source register
    public void SignExByte() {
        m_alu &= 0xff;
        // Bit 7 decides the result. A negative byte fills every bit above bit 7, so the result
        // stays signed in 64 bits.
        m_alu = ((m_alu & 0x80) == 0) ? m_alu : m_alu | 0xffffffffffffff00l; // Set Upper 56 bits.
    }

    // SEH - bits 31-16 replicated to sign bit - bit 15 of source register
    public void SignExHalf() {
        m_alu &= 0xffffl;
        m_alu = ((m_alu & 0x8000l) == 0) ? m_alu & 0xffffl : m_alu | 0xffffffffffff0000l;   // Set Upper 48 bits
    }

    //-----------------------------------------------------------------------
    //      Byte Swap Instructions
    //-----------------------------------------------------------------------

    // WSBH - Byte Swap word - swaps bytes within each halfword of the word.
    public void ByteSwapHalf() {
        // Example: 0x11223344 becomes 0x22114433.
        m_alu = (m_alu & 0x00ff0000l) << 8 | (m_alu & 0xff000000l) >> 8
                | (m_alu & 0x000000ffl) << 8 | (m_alu & 0x0000ff00l) >> 8;
    }

    //-----------------------------------------------------------------------
    //      Bit Field Insert and Extract
    //-----------------------------------------------------------------------

    // EXT
    public void Extract(int lsb, int n) {
        // The intent is to keep the low n+1 bits after shifting lsb down. With n = 3 the mask
        // becomes ...fff0, so 4 bits remain.
        long mask = 0xfffffffel << n;
        m_alu >>= lsb;
        m_alu &= ~mask;

    }

    // INS
    public void Insert(int lsb, int n) {
        // The field covers bits lsb..n. The mask is built as n-lsb+1 ones and then moved up to
        // lsb, so m_alu gives the field bits and m_secOperand gives the bits outside it.
        long mask = 0xfffffffel << (n - lsb);
        mask = ~mask << lsb;
        m_alu <<= lsb;
        m_alu &= mask;
        m_secOperand &= ~mask;
        m_alu |= m_secOperand;
    }

    //-----------------------------------------------------------------------
    //      NEG, NOR, NOT Pseudo-Instructions
    //-----------------------------------------------------------------------

    // Mapped to SUB rd, r0, rt
    void Neg() {
        m_alu = 0 - m_secOperand;
    }

    // OR - Result of bitwise logical OR of rs and rt is placed in rd
    public void Or() {
        m_alu |= m_secOperand;
    }

    // NOR - Result is placed in rd
    // Mapped to NOR rd, rs, r0 - Represent special any instruction that has r0 as a
    // soource operand will be recognized as one of the pseudos NEG, NOR, NOT and transformed
    // to its appropriate form

    public void Nor() {
        m_alu |= m_secOperand;
        m_alu = ~m_alu;
    }

    // NOT
    public void Not() {
        m_alu = ~m_secOperand;
    }

    // XOR, XORI
    public void Xor() {
        m_alu ^= m_secOperand;
    }

     // Set on Less Than - R2000 - R4000 Instructions
    // SLT, SLTI
    public void SetLT() {
        m_alu = (m_alu < m_secOperand) ? 1 : 0;
    }

    // SLTIU
    public void SetLTU() {
        m_alu = (m_alu < m_secOperand) ? 1 : 0;
    }

    // Because u/sltiu sign extends the 16 Bit Operand then handle that now.
    public void SetLTUExt() {
        long bit15;
        // Only bit 15 of the 16-bit immediate is tested. When it is set, the immediate is widened
        // to 32 bits with the upper halfword set, and both are compared as unsigned 32-bit values.
        bit15 = (m_secOperand & 0x08000);
        if (bit15 != 0) {
            m_secOperand |= 0xffff0000l; // Sign Extend;
        }
        m_alu = ((m_alu & 0xffffffffl) < m_secOperand) ? 1 : 0;
    }

    // SUB

    public boolean Sub() {
        long bit32 = ((m_alu & 0x80000000l) << 1 | m_alu) - ((m_secOperand & 0x80000000l) << 1 | m_secOperand);
        bit32 >>= 1;
        bit32 &= 0x80000000l; // sign bit

        m_alu -= m_secOperand;

        return ( bit32 == (m_alu & 0x80000000l) ) ; // No Overflow
    }

    // SUBU
    public void SubNoOV() {
        m_alu -= m_secOperand;
    }

    public void SignExt(char halfWord) {
        // halfWord is a byte index. With 0 the sign comes from bit 7 and bits 8 and up are set or
        // cleared. With 1 the sign comes from bit 15 and bits 16 and up.
        long ExtMask = (0xffffffffl << 8 * (halfWord + 1));
        long sign = 0x80 << (8 * (halfWord));

        m_alu = ((m_alu & sign) == 0) ? (m_alu & ~ExtMask) : m_alu | ExtMask;
    }

    public void ZeroExt(int halfWord) {
        // Clears every bit above byte index halfWord, within the low 40+ bits that the 32-bit mask
        // covers once shifted.
        long ExtMask = (0xffffffffl << 8 * (halfWord + 1));
        m_alu &= ~ExtMask;    // Only 32 bits for R4000
    }

    final long ALU_OVERFLOW_BIT = 0x80000000l;   //Bit 31
    final long loHalfword_mask = 0xffffl;
    final long hiHalfWord_mask = loHalfword_mask << 16;
    final long loWord_mask = 0xffffffffl;
    final long hiWord_mask = loWord_mask << 32;

    long m_alu;		// ALU Value
    long m_secOperand;		 // This is the intermediate or temporary result
    // Recalled as OP2
    int m_OperationDelay;

}
