/*
 * Simulates the arithmetic and logic unit of a 16-bit processor. A caller loads the accumulator
 * (m_alu) and a second operand through the setters, calls one operation that rewrites the
 * accumulator, and reads the result back through a getter. m_sizeMask sets the operation width, 16
 * bits unless SetSizeMasks changes it. m_neg_OverFlow_Mask, the top bit of that width, drives sign
 * extension on load and the N and OV flags. Flag-updating operations either edit the whole status
 * word from CAluStatus and write it back with one SetSTATUS call, or flip single flags through its
 * setters; the NS/NU variants change only the value.
 */
package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Instances keep state between calls: every operation reads and overwrites m_alu, so operands must
 * be loaded before each operation and the result read before the next load.
 */
public class CAlu {
	
	/**
	 * Status register object given at construction; every flag read and write in this class goes
	 * through it.
	 */
	private CAluStatus m_statusPtr;
	/**
	 * Accumulator; SetAlu leaves it sign-extended to 64 bits, while most operations mask it back
	 * to the width, so it can hold either form.
	 */
	private long m_alu;
	private long m_secOperand;
	/**
	 * All-ones mask of the current operand width; results are ANDed with it to wrap them.
	 */
	private long m_sizeMask;
	/**
	 * Sign bit of the current width, kept in step with m_sizeMask by the constructor and
	 * SetSizeMasks.
	 */
	private long m_neg_OverFlow_Mask;
	private SFR m_pCORCON;
	
	public CAlu(CAluStatus status,  SimulatorDataStore datastore) {
		m_statusPtr = status;
		m_sizeMask = 0x0000ffff;
		// 0xffff / 2 + 1 is 0x7fff + 1 = 0x8000, the 16-bit sign bit.
		m_neg_OverFlow_Mask = m_sizeMask/2+1;
		m_secOperand = 0;
		m_alu = 0;
		// The cast throws ClassCastException if the data store's processor is not a
		// Processor16Bits.
		Processor16Bits pr=(Processor16Bits)datastore.getProcessor();
		m_pCORCON=pr.getSFRSet().getSFR("CORCON");
	}

	private boolean NotZero(long x) {
		return x != 0;
	}

	/**
	 * Sign-extends from the current width: with 16-bit masks, 0x8001 becomes 0xffffffffffff8001
	 * (-32767), while 0x7fff is stored unchanged.
	 */
	public void SetAlu( long alu ) {
		if( NotZero( alu & m_neg_OverFlow_Mask ) )
			m_alu = alu | (~m_sizeMask);
		else  
		m_alu = alu; 
	}
	/**
	 * Java widens the short with sign extension, so (short)0x8000 is stored as -32768.
	 */
	public void SetAluWord( short alu ) {
		m_alu = alu; 
	}
	public void SetAluByte( byte alu ) {
		m_alu = alu; 
	}

	/**
	 * Same width-based sign extension as SetAlu, applied to the second operand.
	 */
	public void SetOp2( long so ) {
		if( NotZero( so & m_neg_OverFlow_Mask ) )
			m_secOperand=so | (~m_sizeMask);
		else  
			m_secOperand = so; 
	}
	public void SetOp2Word( short so ) {
		m_secOperand = so; 
	}
	public void SetOp2Byte( byte so ) {
		m_secOperand = so; 
	}
	/**
	 * msk must be all ones up to the width for msk / 2 + 1 to give its top bit, e.g. 0xff gives
	 * 0x80; values already loaded are not re-extended.
	 */
	public void SetSizeMasks( long msk ) {
		m_sizeMask = msk;
		m_neg_OverFlow_Mask = msk/2+1;
	}
	/**
	 * Returns the low 16 bits as a signed short, whatever the width.
	 */
	short GetOp2(  ) {
		return (short)m_secOperand;
	}
	/**
	 * Raw value, possibly sign-extended beyond the width; GetAlu below masks it instead.
	 */
	public long GetAluLong(  ) {
		return m_alu;
	}
	public long GetAlu(  ) {
		return m_alu & m_sizeMask;
	}
	public short GetAluWord(  ) {
		return (short)m_alu;
	}
	public byte GetAluByte(  ) {
		return (byte)m_alu;
	}
	long GetCORCON(  ) {
		return m_pCORCON.read();
	}
	/**
	 * Tests the raw long, so it matches the width only after an operation has masked m_alu.
	 */
	public boolean IsALUZero(  ) {
		return( m_alu == 0 ); 
	}
	public boolean IsALUNegative(  ) {
		return NotZero( m_alu & m_neg_OverFlow_Mask ); 
	}
	/**
	 * Add with carry: m_alu + m_secOperand + C, updating OV, C, DC, SZ and N in one status write.
	 */
	public void AddC(  ) {
		long status = m_statusPtr.GetSTATUS( );
		int cFlag = (status & CAluStatus.Cmask) != 0 ? 1 : 0;
		// Operands with different sign bits cannot overflow, so OV is cleared outright.
		if( NotZero( m_alu & m_neg_OverFlow_Mask ) ^ // different signs
			NotZero( m_secOperand & m_neg_OverFlow_Mask ) ) 
			status &= ~ CAluStatus.OVmask;	// so overflow is impossible
		else {// here we have add x with same sign
			// Same signs: OV is set when the sum, carry included, changes sign; e.g. 0x7fff +
			// 0x0001 + 0 gives 0x8000, so OV is set.
			if( NotZero( m_alu & m_neg_OverFlow_Mask ) ^ // sum is different than one ?
				NotZero( (m_alu + m_secOperand + cFlag) & m_neg_OverFlow_Mask )) 
				status |= CAluStatus.OVmask;
			else
				status &= ~CAluStatus.OVmask;
		}
		// The masked old value makes the wrap test below work even if m_alu was sign-extended.
		long oldalu = m_alu & m_sizeMask;
		boolean A3 = NotZero( oldalu & 8 );
		boolean B3 = NotZero( m_secOperand & 8 );
		m_alu += m_secOperand;
		m_alu &= m_sizeMask;
		// A wrapped sum is smaller than the original: 0xffff + 0x0002 masks to 0x0001 < 0xffff, so
		// C is set.
		if( m_alu < oldalu ) 
			status |= CAluStatus.Cmask;
		else 
			status &= ~CAluStatus.Cmask;
		// Adding the carry-in as a second step catches a wrap caused by it alone, e.g. 0xffff + 0
		// + 1; C is only set here, never cleared, so a carry from the first step is kept.
		oldalu = m_alu & m_sizeMask;
		m_alu += cFlag;
		m_alu &= m_sizeMask;
		if( m_alu < oldalu ) 
			status |= CAluStatus.Cmask;
		boolean R3 = NotZero( m_alu & 8 );
		// Carry out of bit 3: both bit 3s set, or either set with result bit 3 clear; e.g. 0x8 +
		// 0x8 = 0x10 sets DC.
		if( A3 && B3 || B3 && !R3 || !R3 && A3 )  
			status |= CAluStatus.DCmask;
		else 
			status &= ~CAluStatus.DCmask;
		// SZ is only cleared here, never set: a zero result leaves the previous SZ bit in place.
		if( m_alu != 0 ) 
			status &= ~CAluStatus.SZmask;
		if( NotZero( m_alu & m_neg_OverFlow_Mask ) )
			status |= CAluStatus.Nmask;
		else
			status &= ~CAluStatus.Nmask;
		m_statusPtr.SetSTATUS( status );
	}
	/**
	 * Add without carry; same flag rules as AddC, except that SZ is both set and cleared.
	 */
	public void AddNC(  ) {
		long status = m_statusPtr.GetSTATUS( );
		if( NotZero( m_alu & m_neg_OverFlow_Mask ) ^ // different signs
			NotZero( m_secOperand & m_neg_OverFlow_Mask ) ) 
			status &= ~ CAluStatus.OVmask;	// so overflow is impossible
		else {// here we have add x with same sign
			// e.g. 0x4000 + 0x4000 = 0x8000: both positive, result negative, so OV is set.
			if( NotZero( m_alu & m_neg_OverFlow_Mask ) ^ // sum is different than one ?
				NotZero( ( m_secOperand + m_alu ) & m_neg_OverFlow_Mask )) 
				status |= CAluStatus.OVmask;
			else
				status &= ~CAluStatus.OVmask;
		}
		long oldalu = m_alu & m_sizeMask;
		m_alu += m_secOperand;
		m_alu &= m_sizeMask;
		boolean A3 = NotZero( oldalu & 8 );
		boolean B3 = NotZero( m_secOperand & 8 );
		boolean R3 = NotZero( m_alu & 8 );
		if( A3 && B3 || B3 && !R3 || !R3 && A3 )  
			status |= CAluStatus.DCmask;
		else 
			status &= ~CAluStatus.DCmask;
		if( m_alu < oldalu ) 
			status |= CAluStatus.Cmask;
		else 
			status &= ~CAluStatus.Cmask;
		if( m_alu == 0 )			// (m_alu & m_sizeMask) == 0
			status |= CAluStatus.SZmask; 
		else 
			status &= ~CAluStatus.SZmask;
		if( NotZero( m_alu & m_neg_OverFlow_Mask ) )
			status |= CAluStatus.Nmask;
		else
			status &= ~CAluStatus.Nmask;
		m_statusPtr.SetSTATUS( status );
	}
	/**
	 * Adds and wraps to the width with no flag changes.
	 */
	public void AddNCNU(  ) {
		m_alu += m_secOperand;
		m_alu &= m_sizeMask;
	}
	public void And(  ) {
		m_alu &= m_secOperand;
		// Masking is needed because a sign-extended second operand leaves bits above the width
		// set.
		m_alu &= m_sizeMask;
		if( IsALUZero( ) ) 
			m_statusPtr.SetZero( );
		else 
			m_statusPtr.ClearZero( );
		if( NotZero( m_alu & m_neg_OverFlow_Mask ) ) 
			m_statusPtr.SetNegative( );
		else
			m_statusPtr.ClearNegative( );
	}
	/**
	 * No masking or flags; the short mask is sign-extended to long, so a mask with bit 15 set also
	 * covers every higher bit.
	 */
	public void BitAnd( short mask ) {
		m_alu &=  mask;
	}
	public void BitIor( short mask ) {
		m_alu |= mask;
	}
	public void BitXor( short mask ) {
		m_alu ^= mask;
	}
	public void BitClr( short mask ) {
		m_alu &=  ~mask;
	}
	public boolean BitTst(short mask ) {
		return NotZero(m_alu & mask);
	}
	public void Clear(  ) {
		m_alu = 0;
	}
	/**
	 * e.g. 0x00ff becomes 0xff00 in 16-bit width, clearing Z and setting N.
	 */
	public void Compliment(  ) {
		m_alu =~m_alu;
		m_alu &= m_sizeMask;
		if( m_alu == 0 )
			m_statusPtr.SetZero( );
		else 
			m_statusPtr.ClearZero( );
		if( NotZero( m_alu & m_neg_OverFlow_Mask ) )
			m_statusPtr.SetNegative( );
		else
			m_statusPtr.ClearNegative( );
	}
	/**
	 * Decimal adjust after a BCD add: each nibble above 9, or flagged by DC or C, gets 6 added;
	 * e.g. 0x009A becomes 0x00A0, then 0x0100, and C is set because bit 7 went from 1 to 0.
	 */
	public void Daw(  ) {
		long addAdjust = 0x0006L, digitMask = 0x000f;
		boolean A7 = NotZero( m_alu & 0x0080 );
		long bit8 = m_alu & 0x0100;
		if( ( m_alu & digitMask ) > 9 || m_statusPtr.IsDigitCarry( ) ) m_alu += addAdjust;
		digitMask <<= 4;		addAdjust <<= 4;
		// bit8 becomes nonzero only if the low-digit adjustment carried into bit 8, which also
		// forces the high-digit adjustment.
		bit8 ^= ( m_alu & 0x0100 );
		// The shift binds before the comparison, so this tests the high digit (bits 4-7) against
		// 9.
		if( bit8 != 0 || ( m_alu & digitMask ) >> 4 > 9 || m_statusPtr.IsCarry( ) )
			m_alu += addAdjust;
		m_alu &= m_sizeMask;
		boolean R7 = NotZero( m_alu & 0x0080 );
		if( !R7 && A7 )
			m_statusPtr.SetCarry( );
		else
			m_statusPtr.ClearCarry( );
    }
	/**
	 * Decrement by one, updating OV, C, DC, SZ and N in one status write.
	 */
	public void Decrement(  ) {
		long status = m_statusPtr.GetSTATUS( );
		m_alu &= m_sizeMask;
		// Masking first lets this compare the unsigned form: only 0x8000 - 1 = 0x7fff crosses from
		// most negative to positive, setting OV.
		if( m_alu == m_neg_OverFlow_Mask )
			status |= CAluStatus.OVmask;
		else
			status &=  ~ CAluStatus.OVmask;
		long A = m_alu & m_sizeMask;
		long B = ~1 & m_sizeMask;
		long carryBit = 1;
		// Subtraction done as A + ~1 + 1; bit 16 set means no borrow: A = 1 gives 0x10000 (C set),
		// A = 0 gives 0xffff (C clear).
		long C = A + B + carryBit;
		if( NotZero( C & (m_sizeMask + 1) ) )
			status |= CAluStatus.Cmask;
		else
			status &= ~ CAluStatus.Cmask;
		boolean A3 = NotZero( m_alu & 8 );
		m_alu -= 1;
		m_alu &= m_sizeMask;
		boolean R3 = NotZero( m_alu & 8 );
		// DC is cleared only on a borrow out of bit 4, seen as bit 3 going from 0 to 1, e.g. 0x10
		// becomes 0x0f.
		if( R3 && !A3 ) 
			status &= ~ CAluStatus.DCmask;
		else
			status |= CAluStatus.DCmask;
		if( m_alu == 0 ) //(m_alu & m_sizeMask) == 0
			status |= CAluStatus.SZmask;
		else
			status &= ~ CAluStatus.SZmask;
		if( NotZero( m_alu & m_neg_OverFlow_Mask ) )
			status |= CAluStatus.Nmask;
		else
			status &= ~CAluStatus.Nmask;
		m_statusPtr.SetSTATUS( status );
	}
	public void DecrementNS(  ) {
		m_alu -= 1;
		m_alu &= m_sizeMask;
	}

	/**
	 * Decrement by two with the same flags as Decrement.
	 */
	public void Decrement2(  ) {
		long status = m_statusPtr.GetSTATUS( );
		// True when m_alu is non-negative, since 2 has a clear sign bit; such values cannot
		// overflow, so OV is then cleared.
		boolean equal = ( m_alu & m_neg_OverFlow_Mask )
				== ( 2L & m_neg_OverFlow_Mask );
		long priorValue=m_alu;
		long A = m_alu & m_sizeMask;
		long B = ~2 & m_sizeMask;
		long carryBit = 1;
		// A = 2 gives 2 + 0xfffd + 1 = 0x10000 (C set, no borrow); A = 1 gives 0xffff (C clear).
		long C = A + B + carryBit;
		if( NotZero( C & (m_sizeMask + 1) ) ) 
			status |= CAluStatus.Cmask;
		else
			status &= ~ CAluStatus.Cmask;
		boolean A3 = NotZero( m_alu & 8 );
		m_alu -=  2;
		m_alu &= m_sizeMask;
		boolean R3 = NotZero( m_alu & 8 );
		if( R3 && !A3 ) 
			status &= ~ CAluStatus.DCmask;
		else
			status |= CAluStatus.DCmask;
		if( m_alu == 0 ) //(m_alu & m_sizeMask) == 0
			status |= CAluStatus.SZmask;
		else
			status &= ~CAluStatus.SZmask;
		// Only a negative value can overflow here, e.g. 0x8001 - 2 = 0x7fff sets OV.
		if( equal ) 
			status &= ~ CAluStatus.OVmask;
		else if( NotZero( priorValue & m_neg_OverFlow_Mask ) ^ NotZero( m_alu & m_neg_OverFlow_Mask ) ) 
			status |= CAluStatus.OVmask;
		else
			status &= ~ CAluStatus.OVmask;
		if( NotZero( m_alu & m_neg_OverFlow_Mask ) )
			status |= CAluStatus.Nmask;
		else
			status &= ~ CAluStatus.Nmask;
		m_statusPtr.SetSTATUS( status );
	}
	public void ExcOr(  ) {
		m_alu ^= m_secOperand;
		m_alu &= m_sizeMask;
		if( m_alu == 0 ) 
			m_statusPtr.SetZero( );
		else 
			m_statusPtr.ClearZero( );
		if( NotZero( m_alu & m_neg_OverFlow_Mask ) )
			m_statusPtr.SetNegative( );
		else
			m_statusPtr.ClearNegative( );
	}
	public void ExcOrNS(  ) {
		m_alu ^= m_secOperand;
		m_alu &= m_sizeMask;
	}
	/**
	 * Counts down from one bit below the sign bit to the first bit that differs from the sign;
	 * negative values are inverted first so leading ones become zeros.
	 */
	public void FindBitChangeL( int scanSize ) {
		int count = scanSize - 1;
		long bitMask = (1 << ( count - 1 )) & 0xffff;
		if( IsALUNegative( ) )
			m_alu ^= 0xffffffffffffffffL;

		while( count > 0 && !NotZero( m_alu & bitMask ) ) {
			bitMask >>= 1;
			count--;
		}
		// e.g. scanSize 16 on 0x0100: the scan starts at bit 14 with count 15 and stops at bit 8
		// with count 9, giving -6; a value with no such bit ends with count 0, giving -15 and
		// setting C.
		m_alu = count - 15;
		if( count == 0 ) 
			m_statusPtr.SetCarry( );
		else 
			m_statusPtr.ClearCarry( );
	}
	/**
	 * Searches for the first bit equal to bitValue, starting at bit scanSize-1 for 'L' or at bit 0
	 * otherwise; a zero bitValue inverts m_alu so the loop can always look for a set bit.
	 */
	public void FindFirst( int scanSize, byte bitValue, char LRresult ) {
		short bitMask = 1;	int count = scanSize;
		if( LRresult == 'L' )	
			bitMask <<= (scanSize - 1);
		if( bitValue == 0 )		
			m_alu ^= 0xffffffffffffffffL;
		while( count > 0 && !NotZero( m_alu & bitMask ) ) {
			if( LRresult == 'L' )	
				bitMask >>= 1;
			else					
				bitMask <<= 1;
			count--;
		}
		// Turns the remaining count into a 1-based bit number, 0 when nothing matched; e.g. a
		// right scan of 16 bits over 0x0004 stops with count 14, giving 3.
		if( LRresult == 'L' )		
			m_alu = count == 0 ? 0 : scanSize + 1 - count;
		else						
			m_alu = count == 0 ? 0 : scanSize + 1 - count;
		if( m_alu == 0 ) 
			m_statusPtr.SetCarry( );
		else 
			m_statusPtr.ClearCarry( );
	}
	/**
	 * Leaves 1 or 0 in m_alu and no flags; the signed form compares the raw longs, so both
	 * operands must be loaded sign-extended for it to be correct.
	 */
	public void Greater(boolean signcmp ) {
		if( signcmp && ( m_alu > m_secOperand ) )
			m_alu = 1;
		else if( !signcmp ) {
			long aluUnsigned = m_alu & m_sizeMask;
			long secOperandUnsigned = m_secOperand & m_sizeMask;
			if( aluUnsigned > secOperandUnsigned )
				m_alu = 1;
			else
				m_alu = 0;
			} 
			else
				m_alu = 0;
	}
	public void IncOr(  ) {
		m_alu |= m_secOperand;
		m_alu &= m_sizeMask;
		if( m_alu == 0 )
			m_statusPtr.SetZero( );
		else 
			m_statusPtr.ClearZero( );
		if( NotZero( m_alu & m_neg_OverFlow_Mask ) )
			m_statusPtr.SetNegative( );
		else
			m_statusPtr.ClearNegative( );
	}
	public void IncOrNU(  ) {
		m_alu |= m_secOperand;
		m_alu &= m_sizeMask;
	}
	/**
	 * Increment by one: OV only from the largest positive value (0x7fff), C only from all ones
	 * (0xffff).
	 */
	public void Increment(  ) {
		m_alu &= m_sizeMask;
		if( m_alu == ( m_neg_OverFlow_Mask - 1 ) )
			m_statusPtr.SetOverFlow( );
		else
			m_statusPtr.ClearOverFlow( );
		if( m_alu == m_sizeMask )
			m_statusPtr.SetCarry( );
		else
			m_statusPtr.ClearCarry( );
		boolean A3 = NotZero( m_alu & 8 );
		m_alu +=  1;
		m_alu &= m_sizeMask;
		boolean R3 = NotZero( m_alu & 8 );
		// DC when bit 3 goes from 1 to 0, i.e. a carry out of the low digit, e.g. 0x0f becomes
		// 0x10.
		if( !R3 && A3 )
			m_statusPtr.SetDigitCarry( );
		else 
			m_statusPtr.ClearDigitCarry( );
		if( m_alu == 0 )
			m_statusPtr.SetZero( );
		else
			m_statusPtr.ClearZero( );
		if( NotZero( m_alu & m_neg_OverFlow_Mask ) )
			m_statusPtr.SetNegative( );
		else 
			m_statusPtr.ClearNegative( );
	}
	public void IncrementNS(  ) {
		m_alu +=  1;
		m_alu &= m_sizeMask;
	}
	/**
	 * Increment by two; the first test clears OV for a negative m_alu, since 2 is positive.
	 */
	public void Increment2(  ) {
		long status = m_statusPtr.GetSTATUS( );
		// For the second test, + binds tighter than &, so the sum is masked; e.g. 0x7ffe + 2 =
		// 0x8000 sets OV.
		if( NotZero( m_alu & m_neg_OverFlow_Mask) ^ NotZero( 2L & m_neg_OverFlow_Mask ) ) 
			status &= ~ CAluStatus.OVmask;
		else if( NotZero( m_alu & m_neg_OverFlow_Mask) ^ 
				 NotZero( 2 + m_alu & m_neg_OverFlow_Mask ) ) 
			status |= CAluStatus.OVmask;
		else
			status &= ~ CAluStatus.OVmask;
		//check carry
		long oldalu = m_alu & m_sizeMask;
		m_alu += 2;
		m_alu &= m_sizeMask;
		boolean A3 = NotZero( oldalu & 8 );
		boolean R3 = NotZero( m_alu & 8 );
		if( !R3 && A3 )
			status |= CAluStatus.DCmask;
		else  
			status &= ~CAluStatus.DCmask;
		// Wrap means carry: 0xffff + 2 masks to 0x0001 < 0xffff.
		if( m_alu < oldalu ) 
			status |= CAluStatus.Cmask;
		else 
			status &= ~CAluStatus.Cmask;
		if( m_alu == 0 )			// ( m_alu & m_sizeMask ) == 0
			status |= CAluStatus.SZmask;
		else 
			status &= ~CAluStatus.SZmask;
		if( NotZero( m_alu & m_neg_OverFlow_Mask ) )
			status |= CAluStatus.Nmask;
		else
			status &= ~CAluStatus.Nmask;
		m_statusPtr.SetSTATUS( status );
	}
	/**
	 * Same rules as Greater: 1 or 0 in m_alu, no flags, and a signed form that needs sign-extended
	 * operands.
	 */
	public void Less(boolean signcmp ) {
		if( signcmp && ( m_alu < m_secOperand ) )
			m_alu = 1;
		else if( !signcmp && ( ( m_alu & m_sizeMask ) < ( m_secOperand & m_sizeMask ) ) )
			m_alu = 1;
			else
			m_alu = 0;
	}
	/**
	 * Two's complement as invert-then-add-one; flags are updated and the value is masked only when
	 * status is true, otherwise m_alu keeps the full 64-bit negation (5 becomes -5).
	 */
	public void Negate(boolean status ) {
		long priorValue = m_alu;
		if( status ) {
			if( (m_alu & 0xf) == 0 )
				m_statusPtr.SetDigitCarry( );
			else 
				m_statusPtr.ClearDigitCarry( );
		}
		m_alu ^= 0xffffffffffffffffL;
		if( status ) {
			m_alu &= m_sizeMask;
			// The inverted value is all ones only when the original was zero, so C is set just for
			// negating 0.
			if( m_alu == m_sizeMask )
				m_statusPtr.SetCarry( );
			else 
				m_statusPtr.ClearCarry( );
		}
		m_alu += 1;
		if( status ) {
			m_alu &= m_sizeMask;
			if( m_alu == 0 )
				m_statusPtr.SetZero( );
			else 
				m_statusPtr.ClearZero( );
			// OV only when both original and result have the sign bit set, as 0x8000 negates to
			// itself.
			if( ( priorValue & m_neg_OverFlow_Mask ) == 0 )
				m_statusPtr.ClearOverFlow( );
			else if( ( m_alu & m_neg_OverFlow_Mask ) != 0 )  
				m_statusPtr.SetOverFlow( );
			else
				m_statusPtr.ClearOverFlow( );
			if( NotZero( m_alu & m_neg_OverFlow_Mask ) )
			m_statusPtr.SetNegative( );
			else
			m_statusPtr.ClearNegative( );
		}
	}
	/**
	 * With carry, rotates through C, making a width+1 rotation: old C enters bit 0 and the bit
	 * shifted out becomes C. Without carry, the bit shifted out wraps to bit 0, e.g. 0x8001
	 * becomes 0x0003.
	 */
	public void RotateLeft(boolean carry ) {
		m_alu &= m_sizeMask;
		m_alu <<= 1;
		if( carry ) {
			if( m_statusPtr.IsCarry( ) )
				m_alu |= 1;
			// ~m_sizeMask isolates the single bit pushed just above the width by the shift.
			if( ( m_alu & ~m_sizeMask ) != 0 )
				m_statusPtr.SetCarry( );
			else
				m_statusPtr.ClearCarry( );
		}
		else {
			if( ( m_alu & ~m_sizeMask ) != 0 )
				m_alu |= 1;
		}
		m_alu &= m_sizeMask;
		if( m_alu == 0 )
			m_statusPtr.SetZero( );
		else 
			m_statusPtr.ClearZero( );
		if( NotZero( m_alu & m_neg_OverFlow_Mask ) )
			m_statusPtr.SetNegative( );
		else
			m_statusPtr.ClearNegative( );
	}
	/**
	 * Rotate right through carry: bit 0 goes to C and the old C enters the sign bit of the current
	 * width.
	 */
	public void RotateRightC(  ) {										// Carry
		// SZ and N are cleared here and only set again below; the short cast keeps the low 16 bits
		// of the status word.
		long status = (short)( m_statusPtr.GetSTATUS( ) & ~( CAluStatus.SZmask | CAluStatus.Nmask ) );
		m_alu &= m_sizeMask;
		// e.g. 0x0001 with C clear becomes 0x0000 with C and SZ set; with C already set, C stays
		// set and the sign bit is filled.
		if( NotZero( m_alu & 1 ) ) {									// set Carry
			m_alu >>= 1;
			if( ( status & CAluStatus.Cmask) != 0 )						// real Carry set
				m_alu |= m_neg_OverFlow_Mask;
			else 
				status |= CAluStatus.Cmask;
		}
		else {
			m_alu >>= 1;
			if( (status & CAluStatus.Cmask) != 0 ) {		  			// real Carry set
				m_alu |= m_neg_OverFlow_Mask;
				status &= ~ CAluStatus.Cmask;
			}
		}
		if( m_alu == 0 )
			status |= CAluStatus.SZmask;
		else if( NotZero( m_alu & m_neg_OverFlow_Mask ) )
			status |= CAluStatus.Nmask;
		m_statusPtr.SetSTATUS( status );
	}
	
	/**
	 * Same rotation as RotateRightC, but fixed at 16 bits whatever the width.
	 */
	public void RotateRightCW(  ) {										// Carry
		long status = (short)( m_statusPtr.GetSTATUS( ) & ~( CAluStatus.SZmask | CAluStatus.Nmask ) );
		m_alu &= 0xffff;
		if( NotZero( m_alu & 1 ) ) {									// set Carry
			m_alu >>= 1;
			if( ( status & CAluStatus.Cmask) != 0 )						// real Carry set
				m_alu |= 0x8000;
			else 
				status |= CAluStatus.Cmask;
		}
		else {
			m_alu >>= 1;
			if( ( status & CAluStatus.Cmask ) != 0 ) {		  			// real Carry set
				m_alu |= 0x8000;
				status &= ~ CAluStatus.Cmask;
			}
		}
		if( m_alu == 0 )
			status |= CAluStatus.SZmask;
		else if( NotZero( m_alu & 0x8000 ) )
			status |= CAluStatus.Nmask;
		m_statusPtr.SetSTATUS( status );
	}
	
	/**
	 * Rotate right without carry: bit 0 wraps to the sign bit and C is left untouched.
	 */
	public void RotateRightNC(  ) {
		long status = m_statusPtr.GetSTATUS( );
		long tempCarry = ( m_alu & 1);
		m_alu &= m_sizeMask;
		m_alu >>= 1;
		if( tempCarry != 0 )
			m_alu |= m_neg_OverFlow_Mask;
		if( m_alu == 0 )  
			status |= CAluStatus.SZmask;
		else 
			status &= ~CAluStatus.SZmask;
		if( NotZero( m_alu & m_neg_OverFlow_Mask ) )
			status |= CAluStatus.Nmask;
		else
			status &= ~CAluStatus.Nmask;
		m_statusPtr.SetSTATUS( status );
	}
	/**
	 * Stored unmasked: GetAlu then returns the width mask, GetAluLong returns -1.
	 */
	public void Set(  ) {
		m_alu = 0xffffffffffffffffL;
	}
	/**
	 * Shifts count - 1 places, reads the sign bit (the last bit to leave) into C, then makes the
	 * final shift; e.g. count 1 on 0x8000 sets C and leaves 0 with Z set. A count of 0 or less
	 * only masks and updates Z.
	 */
	public void ShiftLeft( int count ) {
		if( count > 0 ) {
			m_alu &= m_sizeMask;
			m_alu <<= count - 1;
			if( NotZero( m_alu & m_neg_OverFlow_Mask ) )
				m_statusPtr.SetCarry( );
			else 
				m_statusPtr.ClearCarry( );
			m_alu <<= 1;
		}
		m_alu &= m_sizeMask;
		if( m_alu == 0 )
			m_statusPtr.SetZero( );
		else 
			m_statusPtr.ClearZero( );
	}
	public void ShiftLeftOne(  ) {										// Arithmetic Registr
		long status = m_statusPtr.GetSTATUS( );
		// C takes the sign bit before the shift, the bit about to be lost.
		if( NotZero( m_alu & m_neg_OverFlow_Mask ) )
			status |= CAluStatus.Cmask;
		else 
			status &= ~CAluStatus.Cmask;
		m_alu <<= 1;
		m_alu &= m_sizeMask;
		if( m_alu == 0 ) {  												// (m_alu & m_sizeMask) == 0)
			status |= CAluStatus.SZmask;
			status &= ~CAluStatus.Nmask;
		} 
		else {
			status &= ~CAluStatus.SZmask;
			if( NotZero( m_alu & m_neg_OverFlow_Mask ) ) 
				status |= CAluStatus.Nmask;
			else 
				status &= ~CAluStatus.Nmask;
		}
		m_statusPtr.SetSTATUS( status );
	}
	public void ShiftLeftOneNU(  ) {
		m_alu <<= 1;
		m_alu &= m_sizeMask;
	}
	/**
	 * Arithmetic shift right: the sign bit is ORed back after shifting, so 0x8002 becomes 0xC001
	 * with C clear.
	 */
	public void ShiftRightA(  ) {
		long status = m_statusPtr.GetSTATUS( );
		m_alu &= m_sizeMask;
		if( NotZero( m_alu & 1 ) )
			status |= CAluStatus.Cmask;
		else 
			status &= ~CAluStatus.Cmask;
		long sign = m_alu & m_neg_OverFlow_Mask;
		m_alu >>= 1;
		m_alu |= sign;
		if( m_alu == 0 ) {
			status |= CAluStatus.SZmask;
			status &= ~CAluStatus.Nmask;
		}
		else {
			status &= ~CAluStatus.SZmask;
			if( NotZero( m_alu & m_neg_OverFlow_Mask ) )
				status |= CAluStatus.Nmask;
			else 
				status &= ~CAluStatus.Nmask;
		}
		m_statusPtr.SetSTATUS( status );
	}
	public void ShiftRightL(  ) {
		long status = m_statusPtr.GetSTATUS( );
		m_alu &= m_sizeMask;
		if( NotZero( m_alu & 1 ) )
			status |= CAluStatus.Cmask;
		else 
			status &= ~CAluStatus.Cmask;
		m_alu >>= 1;
		if( m_alu == 0 ) 
			status |= CAluStatus.SZmask;
		else 
			status &= ~CAluStatus.SZmask;
		// N is always cleared, since a zero is shifted into the top bit.
		status &= ~CAluStatus.Nmask;
		m_statusPtr.SetSTATUS( status );
	}
	/**
	 * Logical right shift of the low 16 bits of m_alu by the low 5 bits of the second operand;
	 * counts of 16 or more give 0. Fixed at 16 bits regardless of width.
	 */
	public void BShiftRightL( ) {
		int Wb  ;
		int Wns ;
		short Wnd;
		(Wb) = (int)(m_secOperand) & 0x1f;
		(Wns) = (int)(m_alu) & 0xffff;
		if ((Wb) >=16)
			 Wnd = 0;
		else
			 Wnd = ((short)(((Wns) >>> ( Wb ))));
		// Wnd is a short, so m_alu receives it sign-extended, and N follows bit 15, e.g. 0x8000
		// >>> 1 = 0x4000 with N clear.
		m_alu = Wnd;	/* write result to destination */
		long status = m_statusPtr.GetSTATUS( );
		
		if ((Wnd) == 0){
			status |= CAluStatus.SZmask;
			status &= ~CAluStatus.Nmask;
		}
		else{/* check for negative */
			status &= ~CAluStatus.SZmask;
			if ((Wnd) < 0){
				status |= CAluStatus.Nmask;
			}
			else{
				status &= ~CAluStatus.Nmask;
			}
		}
		m_statusPtr.SetSTATUS( status );
	}
	/**
	 * Left shift by the low 5 bits of the second operand, 16-bit only; counts of 16 or more give
	 * 0, and 0x0001 << 15 gives (short)0x8000, so N is set.
	 */
	public void BShiftLeft( ) {
		int Wb  ;
		int Wns ;
		short Wnd;
		(Wb) = (int)(m_secOperand) & 0x1f;
		(Wns) = (int)(m_alu) & 0xffff;
		if ((Wb) >=16)
			 Wnd = 0;
		else
			 Wnd = ((short)(((Wns) << ( Wb ))));
		m_alu = Wnd;  /* write result to destination */
		long status = m_statusPtr.GetSTATUS( );
		if ((Wnd) == 0){
			status |= CAluStatus.SZmask;
			status &= ~CAluStatus.Nmask;
		}
		else{/* check for negative */
			status &= ~CAluStatus.SZmask;
			if ((Wnd) < 0){
				status |= CAluStatus.Nmask;
			}
			else{
			status &= ~CAluStatus.Nmask;
			}
		}
		m_statusPtr.SetSTATUS( status );

	}
	/**
	 * Arithmetic right shift of the 16-bit value; counts of 16 or more fill with the sign, so a
	 * negative value gives -1. e.g. 0x8000 >> 4 = 0xF800.
	 */
	public void BShiftRightA( ) {
		short Wb  ;
		short Wns ;
		short Wnd;
		(Wb) = (short)(m_secOperand) ;
		(Wns) = (short)(m_alu) ;
		if ((Wb) >=16)
			 Wnd = (short)(((Wns) < 0) ? -1 : 0);
		else
			 Wnd = (short)(((Wns) >> ( (Wb) & 0x1f )));
		m_alu = Wnd;
		long status = m_statusPtr.GetSTATUS( );
		if ((Wnd) == 0){
			status |= CAluStatus.SZmask;
			status &= ~CAluStatus.Nmask;
		}
		else{/* check for negative */
			status &= ~CAluStatus.SZmask;
			if ((Wnd) < 0){
				status |= CAluStatus.Nmask;
			}
			else{
				status &= ~CAluStatus.Nmask;
			}
		}
		m_statusPtr.SetSTATUS( status );

	}
	/**
	 * Sign-extends from bit 7 into all 64 bits, e.g. 0x0080 becomes -128 with N set; C is set when
	 * the result is zero or non-negative and cleared when negative.
	 */
	public void SignExtend(  ) {
		long status = m_statusPtr.GetSTATUS( );
		long neg_mask = 0xffffffffffffff80L;
		long neg_bit = 0x80L;
		if( NotZero( m_alu & neg_bit ) )
			m_alu |= neg_mask;
		else 
			m_alu &= ~neg_mask;
		if( m_alu == 0 ) {
			status |= CAluStatus.SZmask;
			status &= ~CAluStatus.Nmask;
			status |= CAluStatus.Cmask;
		}
		else {
			status &= ~CAluStatus.SZmask;
			if( NotZero( m_alu & m_neg_OverFlow_Mask ) ) {
				status |= CAluStatus.Nmask;
				status &= ~CAluStatus.Cmask;
			}
			else {
				status &= ~CAluStatus.Nmask;
				status |= CAluStatus.Cmask;
			}
		}
		m_statusPtr.SetSTATUS( status );
	}
	/**
	 * Subtract with borrow, where borrow is the inverse of C: m_alu - m_secOperand - (C ? 0 : 1).
	 */
	public void SubtractB(  ) {
		long status = m_statusPtr.GetSTATUS( );
		int tempBorrow = ( NotZero( status & CAluStatus.Cmask ) ) ? 0 : 1;
		// Operands with equal sign bits cannot overflow, so OV is then cleared below.
		boolean equal = ( m_alu & m_neg_OverFlow_Mask )
	              == ( m_secOperand & m_neg_OverFlow_Mask );
		long priorValue = m_alu;
		long A = m_alu & m_sizeMask;
		long B = ~m_secOperand & m_sizeMask;
		long carryBit = ( status & CAluStatus.Cmask ) != 0 ? 0x1L : 0x0L;
		// C comes from A + ~B + C: 5 - 3 with C set is 5 + 0xfffc + 1 = 0x10002 (C set); 3 - 5 is
		// 3 + 0xfffa + 1 = 0xfffe (C clear, a borrow).
		long C = A + B + carryBit;
		if( NotZero( C & (m_sizeMask + 1) ) )
			status |= CAluStatus.Cmask;
		else
			status &= ~ CAluStatus.Cmask;
		boolean A3 = NotZero( m_alu & 8 );
		boolean B3 = NotZero( m_secOperand & 8 );
		m_alu -= tempBorrow;
		m_alu -= m_secOperand;
		m_alu &= m_sizeMask;
		boolean R3 = NotZero( m_alu & 8 );
		// DC is cleared on a borrow out of bit 3, the subtraction form of the AddC digit-carry
		// rule.
		if( !A3 && B3 || B3 && R3 || R3 && !A3 ) 
			status &= ~ CAluStatus.DCmask;
		else
			status |= CAluStatus.DCmask;
		// SZ is only cleared here, never set, as in AddC.
		if( m_alu != 0)			// m_alu & m_sizeMask) != 0
			status &= ~CAluStatus.SZmask;
		// Different signs overflow when the result's sign differs from the first operand's, e.g.
		// 0x8000 - 1 = 0x7fff sets OV.
		if( equal ) 
			status &= ~ CAluStatus.OVmask;
		else if( NotZero( priorValue & m_neg_OverFlow_Mask) ^ NotZero( m_alu & m_neg_OverFlow_Mask ) ) 
			status |= CAluStatus.OVmask;
		else
			status &= ~ CAluStatus.OVmask;
		if( NotZero( m_alu & m_neg_OverFlow_Mask )) 
			status |= CAluStatus.Nmask;
		else 
			status &=~CAluStatus.Nmask;
		m_statusPtr.SetSTATUS( status );
	}
	/**
	 * Subtract without borrow; same flag rules as SubtractB with a fixed carry-in of 1, but SZ is
	 * both set and cleared.
	 */
	public void SubtractNB(  ) {
		long status = m_statusPtr.GetSTATUS( );
		boolean equal = ( m_alu & m_neg_OverFlow_Mask )
	             == ( m_secOperand & m_neg_OverFlow_Mask );
		long priorValue = m_alu;
		long A = m_alu & m_sizeMask;
		long B = ~m_secOperand & m_sizeMask;
		long carryBit = 0x1;
		long C = A + B + carryBit;
		if( NotZero( C & (m_sizeMask + 1) ) )
			status |= CAluStatus.Cmask;
		else
			status &= ~ CAluStatus.Cmask;
		boolean A3 = NotZero( m_alu & 8 );
		boolean B3 = NotZero( m_secOperand & 8 );
		m_alu -=  m_secOperand;
		m_alu &= m_sizeMask;
		boolean R3 = NotZero( m_alu & 8 );
		if( !A3 && B3 || B3 && R3 || R3 && !A3 ) 
			status &= ~ CAluStatus.DCmask;
		else
			status |= CAluStatus.DCmask;
		if( m_alu == 0 )			//( m_alu & m_sizeMask) == 0
			status |= CAluStatus.SZmask;
		else
			status &= ~CAluStatus.SZmask;
		if( equal ) 
			status &= ~ CAluStatus.OVmask;
		else if( NotZero( priorValue & m_neg_OverFlow_Mask ) ^ NotZero( m_alu & m_neg_OverFlow_Mask ) ) 
			status |= CAluStatus.OVmask;
		else
			status &= ~ CAluStatus.OVmask;
		if( NotZero( m_alu & m_neg_OverFlow_Mask ) )
			status |= CAluStatus.Nmask;
		else
			status &= ~CAluStatus.Nmask;
		m_statusPtr.SetSTATUS( status );
	} 
	/**
	 * Subtracts and wraps to the width with no flag changes.
	 */
	public void SubtractNBNU(  ) {
		m_alu -=  m_secOperand;
		m_alu &= m_sizeMask;
	}
	public void Swap(  ) {
		long size = m_sizeMask;
		char bits = 1;
		// count the bits of the operand size, then swap its two halves
		while( (size >>= 1) != 0 )
		bits++;
		bits /= 2;
		m_alu &= m_sizeMask;
		// e.g. width 16: 0x1234 << 8 is 0x123400, >> 8 is 0x12, and OR then mask give 0x3412.
		m_alu = ( m_alu << bits ) | ( m_alu >> bits );
		m_alu &= m_sizeMask;
	}
	public void SwitchOperhands(  ) {
		long temp = m_alu;
		m_alu =  m_secOperand;
		m_secOperand = temp;
	}
	/**
	 * Keeps only the low byte; N is always cleared and C always set, with SZ following the result.
	 */
	public void ZeroExtend(  ) {
		long status = m_statusPtr.GetSTATUS( );
		long mask = 0x000000ff;
		m_alu &= mask;
		if( m_alu == 0 ) 
			status |= CAluStatus.SZmask;
		else 
			status &= ~CAluStatus.SZmask;
		status &= ~CAluStatus.Nmask;
		status |= CAluStatus.Cmask;
        m_statusPtr.SetSTATUS( status );
	}
	
	/**
	 * Fixed 16-bit sign extension from bit 15, independent of m_sizeMask.
	 */
	public void SetAluS(long alu) {
		if((alu&0x8000)!=0){
			m_alu=alu|0xffffffffffff0000L;
		}
		else{
			m_alu =alu;
		}
	}

	public void SetAluU(long alu) {
		m_alu =alu&0xffff;
	}
	
	/**
	 * Signed loading sign-extends from bit 15; unsigned loading keeps sec as given, unmasked.
	 */
	public void SetSecOperand(long sec,boolean bIsSigned) {
		if(bIsSigned){
			if( (sec&0x8000)!=0){
				m_secOperand=sec|0xffffffffffff0000L;
			}
			else{
				m_secOperand=sec;
			}
		}
		else{
			m_secOperand=sec;
		}
	}
	void SetOp2U(long op2) {
		m_secOperand = op2&0xffff; 
	}
	
	/**
	 * Plain 64-bit product with no masking or flags; signedness comes only from how each operand
	 * was loaded, e.g. 0xffff via SetAluS is -1 but via SetAluU is 65535.
	 */
	public void MultiplyIntSS() {
		m_alu*=m_secOperand;
	}
	
	/**
	 * Same product as MultiplyIntSS; mixed signedness depends on SetAluS/SetSecOperand loading.
	 */
	public void MultiplyIntSU() {
		m_alu*=m_secOperand;
	}
	
	/**
	 * Same product; the unsigned first operand should be loaded with SetAluU.
	 */
	public void MultiplyIntUS() {
		m_alu*=m_secOperand;
	}
	
	/**
	 * Same product; both operands should be loaded zero-extended.
	 */
	public void MultiplyIntUU() {
		m_alu*=m_secOperand;
	}
	
	/**
	 * When RR_SFR.FRACTIONAL reports true for CORCON, doubles the product and sign-extends from
	 * bit 32: -1 becomes -2, while 0x40000000 becomes 0x80000000 with the upper 32 bits cleared.
	 */
	public void FixFractionalResult() {
		if(RR_SFR.FRACTIONAL(GetCORCON())){
			m_alu <<= 1;
			if( NotZero( m_alu & 0x100000000L ) ) 
				m_alu |=0xffffffff00000000L; 
			else
				m_alu &=0xffffffffL;
		}
	}
}
