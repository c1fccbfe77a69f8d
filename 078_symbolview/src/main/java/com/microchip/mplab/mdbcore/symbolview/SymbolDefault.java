package com.microchip.mplab.mdbcore.symbolview;

import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.symbolview.interfaces.Symbol;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * A SymbolDefault is used on functions like symbol watch to protect the underlying symbol table from 
 * changes made to it, such as type overrides.  This class will be the usual return class for a basic
 * ISymbol.  Where more is needed, for example giving arrays and structures associated children, this
 * class will be extended.
 * 
 */
public class SymbolDefault implements Symbol {
	
	/**
	 * Float format preferences. Call the {@link eVarFloatPref#value()} method on a specific
	 * Identifier to get its int value. VarFltCOFF shares its value with VarFltFirst.
	 */
	public static enum eVarFloatPref { 
		VarFltFirst    ( 0 ),
	    /**
	     * VarFltCOFF reuses 0, so the lookup map keeps only the later constant: get(0) returns
	     * VarFltCOFF, not VarFltFirst.
	     */
	    VarFltCOFF     ( VarFltFirst.value ),
		VarFltIEEE32   ( 1 ),
		VarFltIEEE24   ( 2 ),
		VarFltMCHPhilo ( 3 ),
		VarFltMCHPlohi ( 4 ),
		VarFltLast     ( 5 );
		
		private static final HashMap < Integer, eVarFloatPref > hashmap = new HashMap < Integer, eVarFloatPref >(); 
		static {
 			for ( eVarFloatPref  elem : eVarFloatPref.values() ) {
				hashmap.put( elem.value(), elem );
			}
		}

		public static eVarFloatPref get( int val ) {
			return hashmap.get( val );
		}

		public int value () {
			return value;
		}

		private eVarFloatPref ( int value ) {
			this.value = value;
		}

		private final int value;
	} // enum

	public static enum eVarFormat {
		VarFmtNone               ( "none" ),
		/**
		 * The string values are the lookup keys for get(String); changing the spelling breaks
		 * existing lookups.
		 */
		VarFmtHex                ( "hexidecimal" ),
		VarFmtBin                ( "binary" ),
		VarFmtDec                ( "decimal" ),
		VarFmtAscii              ( "ascii" ),
		VarFmtOEM                ( "oem" ),
		VarFmtIEEE               ( "ieee" ),
		VarFmtDsPicInt           ( "dspicint" ),
		VarFmtDsPicFrac          ( "dspicfrac" ),
		VarFmtDsPicDouble        ( "dspicdouble" ),
		VarFmtSingleBit          ( "singlebit" ),
		VarFmtIQ                 ( "iq" );
		
		private static final HashMap < String, eVarFormat > hashmap = new HashMap < String, eVarFormat >(); 
		static {
 			for ( eVarFormat  elem : eVarFormat.values() ) {
				hashmap.put( elem.value(), elem );
			}
		}

		public static eVarFormat get( String val ) {
			return hashmap.get( val );
		}

		public String value () {
			return value;
		}

		private eVarFormat ( String val ) {
			this.value = val;
		}
		
		private final String value;
	} // enum

    /** 
     * Underlying symbol that calls are forwarded to when set.
     */
	ISymbol rootSymbol     = null;

	
	/**
	 * Data may be overriden, but the original is maintained here.
	 */
	private long m_lType = 0;
	
	/**
	 * Data may be overriden, but the original is maintained here.
	 */
	private long m_lClass = 0;

	private ISymbol.eSymbolMemory m_Memory = ISymbol.eSymbolMemory.UNKNOWN;
	
	private long m_lBitmask = 0;
	
	private long m_AbstractEntry = 0;
	
	/** the non-qualified name for the symbol */
	private String m_Symbol = "";

	/** Additional information for function pointers needed 
	 * when a type definition is overriden.
	 */
	private String m_funcPtrInfo = "";
	
 	private int m_lSize = 0;
 	
	private boolean m_bSizeOverriden = false;

	/**
	 * Indicates this symbol contains a<br>
	 * <code>typedef</code>. Applies only if the {@link SymbolDefault#m_lType} field
	 * is valid.
	 */
	protected boolean m_isTypeDef = false;

	protected String m_AbstractTypeInfo = "";

	protected String m_typedefName = "";

	/**
	 * Long.MAX_VALUE marks that no value has been resolved yet.
	 */
	protected long m_lPrevResolvedValue = Long.MAX_VALUE;
	
 	protected String m_ResolvedValue = "";

 	/** used for enums where there is only one member's data detected */
 	protected String m_strSingleFormatResolvedValue = "";
 	
 	/**
 	 * New symbols display as hex until a format is chosen.
 	 */
 	protected eVarFormat m_varFormat = eVarFormat.VarFmtHex;
 	protected eVarFloatPref m_varFloatPref = eVarFloatPref.VarFltFirst;
 	
 	/** Used by the symbol view to give a dynamic view to the user.*/
 	protected int m_derivedSize = 0;
 	
 	protected int m_derivedPointerSize = 0;

 	/** If indicated in the flat tree, Is the signed type indicator wanted? */
 	protected boolean m_zSigned = false;
 	
 	protected boolean m_zHiLo = false;
 	
 	protected boolean m_zSFR = false;
 	
 	/**
 	 * An indicator to know that the type has been overwritten through user action.
 	 * This indicator is needed for proper type handling 
 	 */
	protected boolean typeOverriden = false;

	LinkedList <ISymbol.Location> m_LocList =  new LinkedList <ISymbol.Location> () ;

	public SymbolDefault() {
		super();
	}
	
	/**
	 * Copies the scalar members, name and location of the given symbol. The root itself
	 * is not kept by the new symbol.
	 * @param root
	 */
	public SymbolDefault ( ISymbol root ) {
		/*
		 * Get all the scalar members out.
		 */
		this.m_lClass = root.Class();
	 	this.m_lType = root.Type();
	 	this.m_lBitmask = root.BitMask();
	 	this.m_Memory = root.Memory();
	 	this.m_isTypeDef = root.isTypedef();
	 	this.m_typedefName = root.typeDefName();
	 	this.m_Symbol = root.Name();
	 	this.m_lSize = root.ByteLength();
	 	/*
	 	 * Overloaded packed enums can have more than one address AND they can have
	 	 * locations as well.  We handle this next line here to get the list copied to the new Symbol.
	 	 */
	 	if (    root.getAddressUsage().equals( ISymbol.eAddressUsage.PACKED_ENUM_VALUE )
	 		 && root.getLocationList() != null
	 		 && root.getLocationList().size() > 1 ) {
	 		// The root's list is copied only when it holds more than one entry, so a single root
	 		// location is replaced by the address entry added below.
	 		this.m_LocList.addAll( root.getLocationList() );
	 	}
	 	
	 	/*
	 	 * Put the root's address in front of the location list.
	 	 */
		this.m_LocList.add( 0, new ISymbol.Location( root.Address(), 0, 0 ) );
	}


	/**
	 * Copies the scalar members of the given object if it is a SymbolDefault; otherwise
	 * nothing is copied.
	 * @param base
	 */
	
 	public SymbolDefault ( Object base ) {
 		// Any other object, including null, leaves every field at its default and the location
 		// list empty.
 		if  ( base instanceof SymbolDefault ) {
			this.m_lClass = ((SymbolDefault)base).Class();
		 	this.m_lType = ((SymbolDefault)base).Type();
		 	this.m_lBitmask = ((SymbolDefault)base).BitMask();
		 	this.m_Memory = ((SymbolDefault)base).Memory();
		 	this.m_isTypeDef = ((SymbolDefault)base).isTypedef();
		 	this.m_typedefName = ((SymbolDefault)base).typeDefName();
		 	this.m_AbstractTypeInfo = ((SymbolDefault)base).m_AbstractTypeInfo;
		 	this.m_lSize = ((SymbolDefault)base).m_lSize;
 		}
	}
	

	

    /**
     * @param root <code>ISymbol</code>
     * @param lAddress <code>long</code>
     * @param SymbolName <code>String</code>
     */
    public SymbolDefault ( ISymbol root, long lAddress, String SymbolName ) {

	 	/*
	 	 * Get all the scalar members out.
	 	 */
		this.m_lClass = root.Class();
	 	this.m_lType = root.Type();
	 	this.m_lBitmask = root.BitMask();
	 	this.m_Memory = root.Memory();
	 	this.m_isTypeDef = root.isTypedef();
	 	this.m_typedefName = root.typeDefName();
	 	this.m_lSize = root.ByteLength();

	 	// An empty name keeps the default ""; a null name throws NullPointerException.
	 	if ( SymbolName.length() > 0 ) {
	 		this.m_Symbol = SymbolName;
	 	}
	 	/*
	 	 * Overloaded packed enums can have more than one address AND they can have
	 	 * locations as well.  We handle this next line here to get the list copied to the new Symbol.
	 	 */
	 	if (    root.getAddressUsage().equals( ISymbol.eAddressUsage.PACKED_ENUM_VALUE )
	 		 && root.getLocationList() != null
	 		 && root.getLocationList().size() > 1 ) {
	 		this.m_LocList.addAll( root.getLocationList() );
	 	}

	 	/*
	 	 * Put the given address in front of the location list.
	 	 */
		this.m_LocList.add( 0, new ISymbol.Location( lAddress, 0, 0 ) );
	}
	

    /**
     * @param base <code>SymbolDefault</code>
     * @param lAddress <code>long</code>
     * @param SymbolName <code>String</code>
     */
    public SymbolDefault ( SymbolDefault base, long lAddress, String SymbolName ) {

	 	/*
	 	 * Get all the scalar members out.
	 	 */
		this.m_lClass = base.Class();
	 	this.m_lType = base.Type();
	 	this.m_lBitmask = base.BitMask();
	 	this.m_Memory = base.Memory();
	 	this.m_isTypeDef = base.isTypedef();
	 	this.m_typedefName = base.typeDefName();
	 	this.m_AbstractTypeInfo = base.m_AbstractTypeInfo;
	 	this.m_lSize = base.m_lSize;

	 	if ( SymbolName.length() > 0 ) {
	 		this.m_Symbol = SymbolName;
	 	}
	 	/*
	 	 * Overloaded packed enums can have more than one address AND they can have
	 	 * locations as well.  We handle this next line here to get the list copied to the new Symbol.
	 	 */
	 	if (    base.getAddressUsage().equals( ISymbol.eAddressUsage.PACKED_ENUM_VALUE )
	 		 && base.getLocationList() != null
	 		 && base.getLocationList().size() > 1 ) {
	 		this.m_LocList.addAll( base.getLocationList() );
	 	}

	 	/*
	 	 * Put the given address in front of the location list.
	 	 */
		this.m_LocList.add( 0, new ISymbol.Location( lAddress, 0, 0 ) );
	}
	

    /**
     * @param memory <code>ISymbol.eSymbolMemory</code>
     * @param lAddress <code>long</code>
     * @param size <code>int</code>
     * @param SymbolName <code>String</code>
     */
    public SymbolDefault ( ISymbol.eSymbolMemory memory, long lAddress, int size, String SymbolName ) {

	 	this.m_Memory = memory;
	 	this.m_lSize = size;
	 	if ( SymbolName.length() > 0 ) {
	 		this.m_Symbol = SymbolName;
	 	}

		this.m_LocList.add( 0, new ISymbol.Location( lAddress, 0, 0 ) );
	}


	
	
	
	/* (non-Javadoc)
	 * @see com.microchip.mplab.mdbcore.symbolview.interfaces.Symbol#ByteLength()
	 */
	public int ByteLength() {
        /**
		 * If the object has a root then  
         * it has access and FORWARDS to the methods and info of an 
		 * underlying ISymbol.
		 */
		if ( this.rootSymbol != null ) {
			// With a root present, the local size is used only after setByteLength has succeeded;
			// before that the root's size is returned.
			if ( m_bSizeOverriden ) {
				return m_lSize;
			} else {
				return this.rootSymbol.ByteLength();
			}
		}else {
			return this.m_lSize;
		}
	}

	
	public boolean sizeOverriden() {
		return m_bSizeOverriden;
	}
	
	/**
	 * Used to override the constraints of the symbol and give something else to work with.
	 * Explicitly a data type that is supposed to be scalar, is empirically given a different
	 * width relative to what it was stored in the program with.
	 */
	public boolean setByteLength( int size, boolean ignoreType ) {
		boolean newLength = false;
		
		// Only widths from 1 to 8 bytes are accepted, so a value still fits a long. Without
		// ignoreType the width changes only when the base type is unset.
		if ( size > 0 && size <= 8 ) {
			if ( SymbolType.BaseType(Type()) == 0 || ignoreType ) {
				this.m_lSize = size;
				this.m_bSizeOverriden = true;
				newLength = true;
			}
		}

		return newLength;
	}

	/* (non-Javadoc)
	 * @see com.microchip.mplab.mdbcore.symbolview.interfaces.Symbol#Address()
	 */
	public long Address() {
		if ( this.rootSymbol != null ) {
			return this.rootSymbol.Address();
		} else {
			// A zero head address is treated as unset, so the first nonzero address in a plain
			// entry (begin and end both 0) is used. If no such entry exists, the result is 0.
			if ( ! this.m_LocList.isEmpty() && this.m_LocList.getFirst().addr == 0 ) {
				long addr = 0L;
				// loop over complete list
				// return the first nonzero address with beg/end of zero encountered.
				for (ISymbol.Location loc : this.m_LocList) {
					if ( loc.Begin() == 0 && loc.End() == 0 ) {
						if ( loc.addr != 0 ) {
							addr = loc.addr;
							break;
						}
					}
				}
				return addr;
			}else if ( ! this.m_LocList.isEmpty() ) { 
				return m_LocList.get(0).addr;
			} else {
				return 0L;
			}
		}
	}

	/**
	 * Merges the given type into this symbol's own type if its base type is unset or void,
	 * and marks the type as overridden.
	 * @param type
	 * @return the resulting type
	 */
	public long overrideType ( long type ) {
		final long voidType = SymbolType.eFundamentalType.ST_VOID.value();  
		// The override flag is cleared on every call, so a rejected override, a zero type or an
		// already-typed symbol makes Type() forward to the root again.
		this.typeOverriden = false;
		if ( type != 0 ) {
			// The given type bits are OR-ed in only while the base type is empty, so an existing
			// concrete type is never replaced.
			if ( SymbolType.BaseType(m_lType) == 0 ) {
				typeOverriden = true;
				m_lType |= type;
			} else if ( SymbolType.BaseType(m_lType) == voidType ) {
				// re-resolve overriding type void
				typeOverriden = true;
				// The void bits are cleared first so that the OR does not mix void with the new
				// base type.
				m_lType &= ~voidType;
				m_lType |= type;
			}
		}
		return this.m_lType;
	}
	
	/* (non-Javadoc)
	 * @see com.microchip.mplab.mdbcore.symbolview.interfaces.Symbol#Type()
	 */
	public long Type() {
		// An overridden type wins over the root's type; every other accessor always forwards when
		// a root is set.
		if ( this.rootSymbol != null && ! typeOverriden ) {
			return this.rootSymbol.Type();
		} else {
			return this.m_lType;
		}
	}

	/* (non-Javadoc)
	 * @see com.microchip.mplab.mdbcore.symbolview.interfaces.Symbol#Class()
	 */
	public long Class() {
		if ( this.rootSymbol != null ) {
			return this.rootSymbol.Class();
		} else {
			return this.m_lClass;
		}
	}

	/* (non-Javadoc)
	 * @see com.microchip.mplab.mdbcore.symbolview.interfaces.Symbol#Memory()
	 */
	public ISymbol.eSymbolMemory Memory() {
		if ( this.rootSymbol != null ) {
			return this.rootSymbol.Memory();
		} else {
			return this.m_Memory;
		}
	}

	/* (non-Javadoc)
	 * @see com.microchip.mplab.mdbcore.symbolview.interfaces.Symbol#BitMask()
	 */
	public long BitMask() {
		if ( this.rootSymbol != null ) {
			return this.rootSymbol.BitMask();
		} else {
			return this.m_lBitmask;
		}
	}
	
	/**
	 * @param info <code>String</code>
	 */
	public void SetFunctionPointerInfo( String info ) {
        this.m_funcPtrInfo = info;
    }

	/**
	 * @return <code>String</code>
	 */
	public String getFunctionPointerInfo() {
        return m_funcPtrInfo;
    }
	

	/* (non-Javadoc)
	 * @see com.microchip.mplab.mdbcore.symbolview.interfaces.Symbol#Name()
	 */
	public String Name() {
		if ( this.rootSymbol != null ) {
			return this.rootSymbol.Name();
		} else {
			if ( this.m_Symbol.length() != 0 ) {
				return this.m_Symbol;
			}else {
				return "";
			}
		}
	}



	/* (non-Javadoc)
	 * @see com.microchip.mplab.mdbcore.symbolview.interfaces.Symbol#updateAddress(long)
	 */
	public void updateAddress( long lAddress ) {
		
        if ( lAddress < 0 ) {
        	throw new IllegalArgumentException("Internal: Negative value for argument lAddress is not valid. Value = "+lAddress);
        }
	
		if ( this.rootSymbol != null ) {
			this.rootSymbol.updateAddress( lAddress );
		} else {
			if ( ! m_LocList.isEmpty() ) {
				// The head entry is replaced rather than added to, so repeated updates do not grow
				// the list.
				m_LocList.removeFirst();
			}
		
			this.m_LocList.add( 0, new ISymbol.Location( lAddress, 0, 0 ) );
		}
	}
	
	public void SetAddress( long lAddress ) {
		
        if ( lAddress < 0 ) {
        	throw new IllegalArgumentException("Internal: Negative value for argument lAddress is not valid. Value = "+lAddress);
        }
	
		if ( this.rootSymbol != null ) {
			this.rootSymbol.SetAddress( lAddress );
		} else {
			// Unlike updateAddress, this puts a new head in front of the old one, so earlier
			// addresses stay in the list.
			this.m_LocList.add( 0, new ISymbol.Location(lAddress, 0, 0) );
		}
	}

	/**
	 * This version of the signature of the methods allows a location range to be given along with the address.
	 */
	public void SetAddress( long lAddress, long beg, long end ) {
		
        // The non-short-circuit | still checks all three values; any negative value is rejected
        // before anything changes.
        if (   lAddress < 0  
        		| beg < 0 
        		| end < 0 
        		)
        {
        	throw new IllegalArgumentException(String.format("Negative parameter value for SetAddress arguments. lAddress = %d, beg = %d, end = %d\n", 
        			lAddress, beg, end ));
        }
	
		if ( this.rootSymbol != null ) {
			// With a root, only the address is forwarded and beg and end are dropped.
			this.rootSymbol.SetAddress( lAddress );
		} else {
			this.m_LocList.add( 0, new ISymbol.Location(lAddress, beg, end) );
		}

	}

	public boolean isTypedef() {
		if ( this.rootSymbol != null ) {
			return this.rootSymbol.isTypedef();
		} else {
			return this.m_isTypeDef;
		}
	}

	public String typeDefName() {
		if ( this.rootSymbol != null ) {
			return this.rootSymbol.typeDefName();
		} else {
			return this.m_typedefName;
		}
	}

	public ISymbol.StructInfo getStructInfo() {
		if ( this.rootSymbol != null ) {
			return this.rootSymbol.getStructInfo();
		} else {
			return null;
		}
	}

	public ISymbol.ArrayInfo getAryInfo() {
		if ( this.rootSymbol != null ) {
			return this.rootSymbol.getAryInfo();
		} else {
			return null;
		}
	}

	public String getAbstractTypeInfo() {
		return m_AbstractTypeInfo;
	}


	@Override
	public String toString() {
		return this.Name();
	}
	
	/**
	 * Implement Comparable interface
	 * 
	 */
	public int compareTo(ISymbol o) {
		// With a root set, the ordering is the root's and not the name order used below.
		if ( this.rootSymbol != null ) {
			return this.rootSymbol.compareTo( o );
		} else {
			return this.Name().compareTo( o.Name() );
		}
	}

	public boolean usesDebugLocationList() {
		if ( this.rootSymbol != null ) {
			return this.rootSymbol.usesDebugLocationList();
		} else {
			return false;
		}
	}

	public long getDebugLocFrameOffset( int addressOffset ) {
		long frameOffset = 0;
		// Without a root the offset is always 0.
		if ( this.usesDebugLocationList() && this.rootSymbol != null) {
			frameOffset = this.rootSymbol.getDebugLocFrameOffset( addressOffset );
		}
		return frameOffset;
	}

	public LinkedList<ISymbol.Location> getLocationList() {
		// The live list is returned, so callers' changes alter this symbol's addresses.
		return m_LocList;
	}

	public void SetAddressUsage( ISymbol.eAddressUsage usage ) {
		// Without a root the usage is discarded and getAddressUsage reports NORMAL_ADDRESS.
		if ( this.rootSymbol != null ) {
			this.rootSymbol.SetAddressUsage( usage);
		}
	}

	public ISymbol.eAddressUsage getAddressUsage() {
		if ( this.rootSymbol != null ) {
			return this.rootSymbol.getAddressUsage();
		} else {
			return ISymbol.eAddressUsage.NORMAL_ADDRESS;
		}
	}
	
}
