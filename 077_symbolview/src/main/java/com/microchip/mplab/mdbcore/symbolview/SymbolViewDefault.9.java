package com.microchip.mplab.mdbcore.symbolview;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolInfo;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.util.observers.Observer;
import java.util.LinkedList;
import java.util.logging.Level;

public class SymbolViewDefault implements SymbolViewProvider, Observer {
    /**
     * One logger shared by all instances.
     */
    public static MPLABLogger m_Logger = MPLABLogger.getLogger("com.microchip.mplab.mdbcore.symbolview");

    /**
     * Stays null until a translator is supplied. Array lookups through the translator need it to
     * be set.
     */
    private ITranslator m_translator = null;
    /**
     * Integer.MAX_VALUE means the innermost dimension is never clamped unless this value is
     * lowered.
     */
    private int maxObjectResolveDepth = Integer.MAX_VALUE;


        // Create a list of symbols corresponding to an array data type.

        private SymbolInfo buildArrayMembersList( SymbolInfoDefault symInfo, long lPC, long aryAddress ) { 
		// Preconditions: symInfo describes an array and is a SymbolDefault. These checks run only
		// when assertions are enabled.
		assert( symInfo.isArray() );
                assert( symInfo instanceof SymbolDefault);

		LinkedList <SymbolInfo> symChildren = new LinkedList<SymbolInfo>();
                
                ISymbol.ArrayInfo aryInfo = null;

		// figure out array dimension.
		try { 
			aryInfo = symInfo.getAryInfo();
			// The cached array info is used unless it is missing or its first dimension is 0. In
			// that case the translator is asked for the info at lPC, and m_translator must be set
			// for that call.
			if ( null == aryInfo || aryInfo.m_lDim[0] == 0 ) {
                                aryInfo = m_translator.getArrayInfo( symInfo.qualifiedName, lPC);
                        }
		} catch ( TranslatorException ex ) {
			// can't do anything here.  Keep going for now.
			m_Logger.logp(Level.FINEST, "SymbolViewDefault", "buildArrayMembersList(SymbolInfoDefault, long, long)", "Error retrieving Array information.");

		} 
		// When no array info could be obtained, no children are built and symInfo is returned
		// unchanged, without the root-level mark.
		if ( null != aryInfo ) { // size reported can be total size of all
                                        // elements padded according to original
                                        // data type
                                        // so we divide total size by total
                                        // number of elements in assumption that
                                        // each element is same size
                     
                        symInfo.isRootLevel = true;
			// if there's no address information, derive the array
			// address from lPC and aryAddress.
			if ( 0 == aryInfo.m_lAddress ) {
				// An address of 0 is taken as "no address", and lPC plus aryAddress is used in its
				// place.
				aryInfo.m_lAddress = lPC + aryAddress;
			}
                       
                        int elemsize = 1;
                        int DimCount = 0;
			// We add array to the type with [2][2]...
                        for (long elements : aryInfo.m_lDim) {
				if ( elements > 0 ) {
					// Each positive dimension is appended to the type text, and DimCount counts
					// them. For example, dimensions {3,4,0,0} append "[3][4]" and give DimCount 2.
					symInfo.m_AbstractTypeInfo = symInfo.m_AbstractTypeInfo +
                                                String.format("[%d]",elements);
                                        elemsize *= elements;
                                        DimCount++;
				}
			}
                        
                        // Total size includes padding from assumed structure
                        elemsize = (int) (aryInfo.m_lSize / elemsize);
                        // A size set by the user or internally takes precedence over the computed
                        // stride, and it is used for every address step below.
                        if ( symInfo.isUserDefinedSizeSet() || symInfo.isInternalDefinedSizeSet() ) {
                            // we overwrite size if we have assumed size guidance
                            // from disassembly or user
                            elemsize = symInfo.ByteLength();
                        }
                        // Get the remaining member type info stored before
                        // the basic type.  This will be used for not the last nested member
                        String  abstractTypeInfo1 = this.buildSupplementalArrayTypeInfo(aryInfo,0);
                        String  abstractTypeInfo2 = this.buildSupplementalArrayTypeInfo(aryInfo,1);
                        String  abstractTypeInfo3 = this.buildSupplementalArrayTypeInfo(aryInfo,2);
                        String  abstractTypeInfo4 = this.buildSupplementalArrayTypeInfo(aryInfo,3);
                        // Get start address and name of array
                        long addrOffset = 0;
                        long packed_upper_byte_offset = 0;
                        // A symbol that refers to a CPU register is laid out from aryAddress
                        // rather than from its own address.
                        if (  symInfo.addressIsCPURegisterRef ) {
                            addrOffset = aryAddress;
                        } else {
                            addrOffset = symInfo.Address();
                        }
                        // If this array is a boolean array associated to one symbol
                        // we need a second pointer which accesses the high byte 
                        // of the data to test byte values to see if the bits
                        // range (lower byte) is set
                        
                        if (  symInfo.rootSymbol.hasBooleanFlags( 128L) && (symInfo.rootSymbol.getLocationList().size() > 1) ){
                            // When the root carries flag 128 and has a second location, that
                            // location's address is tracked alongside addrOffset. It advances by
                            // the same stride, and every element gets a Location at that offset
                            // added to its list.
                            packed_upper_byte_offset = symInfo.rootSymbol.getLocationList().get(1).addr;
                        }
                        // Determine how deep we need to resolve the array
                        // If last - the maximum
                        // last-1 is where we know subgroup will be required
                        // if there are more than 100 last-1 elements
                        int dim0Limit = ( ( DimCount == 1 ) ? (int) Math.min(maxObjectResolveDepth, aryInfo.m_lDim[0]) :  (int)aryInfo.m_lDim[0] );
                        int dim1Limit = ( ( DimCount == 2 ) ? (int) Math.min(maxObjectResolveDepth, aryInfo.m_lDim[1]) :  (int)aryInfo.m_lDim[1] );
                        int dim2Limit = ( ( DimCount == 3 ) ? (int) Math.min(maxObjectResolveDepth, aryInfo.m_lDim[2]) :  (int)aryInfo.m_lDim[2] );
                        int dim3Limit = ( ( DimCount == 4 ) ? (int) Math.min(maxObjectResolveDepth, aryInfo.m_lDim[3]) :  (int)aryInfo.m_lDim[3] );
                        // If the limit is on the last element
                        // we don't want to have any extra offset
                        // here we precompute the correction factors for the
                        // address pointer
                        int dim2Correction = (int)  ((dim1Limit == aryInfo.m_lDim[1] ) ? 0 :  (aryInfo.m_lDim[1] - dim1Limit) * elemsize);
                        int dim3Correction = (int)  ((dim2Limit == aryInfo.m_lDim[2] ) ? 0 :  (aryInfo.m_lDim[2] - dim2Limit) * elemsize);                        
                        int dim4Correction = (int)  ((dim3Limit == aryInfo.m_lDim[3] ) ? 0 :  (aryInfo.m_lDim[3] - dim3Limit) * elemsize);
                        SymbolInfoDefault subElemGrp = null;
			for ( int i = 0; i < dim0Limit; i++ ) {
                                String dim0 = String.format("[%d]",i);
				SymbolDefault elem  = new SymbolDefault( symInfo.rootSymbol, addrOffset, symInfo.Name() + dim0);
                                if ( elem != null ) {
                                        // An element with no byte length of its own takes the
                                        // array's byte length when the array has one.
                                        if ( elem.ByteLength() == 0 && (symInfo.ByteLength() != 0) ) {
						elem.setByteLength( symInfo.ByteLength(), true );
                                        }
                                        // First-dimension elements get member level 0. Deeper
                                        // levels reuse the member level of their parent element.
                                        SymbolInfoDefault dim1Elem = new SymbolInfoDefault<>(elem,symInfo.qualifiedName + dim0, 0);
                                        if ( dim1Elem != null ) {
                                            if (symInfo.rootSymbol.hasBooleanFlags( 128L)   ) {
                                                ISymbol.Location loc = new ISymbol.Location(packed_upper_byte_offset, 0, 0);
                                                dim1Elem.getLocationList().add(loc);
                                            }
                                            if ( dim1Elem != null ) {
                                                    if ( DimCount  == 1 ) {
                                                        // addrOffset moves forward only at the innermost
                                                        // dimension. Elements of the outer dimensions are
                                                        // created at the current offset without moving it,
                                                        // so each outer element's address equals the address
                                                        // of its first inner element.
                                                        addrOffset += elemsize;
                                                        packed_upper_byte_offset += elemsize;

                                                        // Root level is an array element so
                                                        // dereference pointer if necessary
                                                        if ( dim1Elem.isPointer() ) {
                                                                dim1Elem.isFakePointerParent = true;
                                                        } else {
                                                                dim1Elem.isFinalLevel = true;
                                                        }

                                                    } else {

                                                        // This dimension will serve as a second level
                                                        if ( DimCount != 1 ) {
                                                            // Type info is set here 
                                                            dim1Elem.m_AbstractTypeInfo = abstractTypeInfo1;
                                                        }
                                                    }
                                                    // Every element, at every level, takes the array's
                                                    // pointer-contents settings.
                                                    dim1Elem.valueAsContentsOfPtr = symInfo.valueAsContentsOfPtr;
                                                    dim1Elem.valueAsContentsOfPtrPtr = symInfo.valueAsContentsOfPtrPtr;
												// Above 100 elements at this level, a new group node
												// opens at every hundredth index. Each following
												// element is added to the current group instead of
												// directly to the parent.
												if ( dim0Limit > 100 ) {
													if ( (i % 100) == 0 ) {
														// group when number of elements > 100
														int from = i;
														// Each group spans at most 100 indices, and the last
														// group is cut at the limit. For example, a limit of
														// 250 gives [0..99], [100..199] and [200..249],
														// because at i=200 the upper bound is 200 + min(99,
														// 49).
														int to = i + Math.min(99, dim0Limit - i - 1);
														String dim = String.format("[%d..%d]",from,to);
														subElemGrp = new SymbolInfoDefault(symInfo, elem.Address(), symInfo.Name() + dim);
                                                                                                        subElemGrp.setBooleanFlag(64L);
                                                                                                        subElemGrp.modifyName( symInfo.Name() + dim);
                                                                                                        subElemGrp.isRootLevel = true;
														subElemGrp.arraySubGroupInfo = new ISymbol.ArrayInfo();
														subElemGrp.arraySubGroupInfo.m_lSize = elemsize;
														subElemGrp.arraySubGroupInfo.m_lAddress = subElemGrp.Address();
                                                                                                        subElemGrp.setViewFormat( symInfo.getViewFormat(), false );
														symInfo.addChild(subElemGrp);
													}
													subElemGrp.addChild(dim1Elem);
                                                                                                        // The group's dimension entry for this level counts
                                                                                                        // the elements added to it, and its size grows by
                                                                                                        // one stride for each one.
                                                                                                        subElemGrp.arraySubGroupInfo.m_lDim[0]++;
                                                                                                        subElemGrp.arraySubGroupInfo.m_lSize += elemsize;
												} else {
													symInfo.addChild(dim1Elem);
												}
                                            }
                                        
                                        
                                        SymbolInfoDefault dim2Elem = null;
                                        for ( int j=0; j < dim1Limit; j++) {
                                            String dim1 = String.format("[%d]",j);
                                            if ( dim1Elem != null ) {
                                                elem = new SymbolDefault( dim1Elem,  addrOffset, dim1Elem.Name() + dim1);    
                                            }
                                            if ( elem != null ) {
                                                                // Type text is cleared here, so the only type text
                                                                // an inner element carries is what is set explicitly
                                                                // below.
                                                                elem.m_AbstractTypeInfo = "";

                                                                dim2Elem = new SymbolInfoDefault<>(elem,dim1Elem.qualifiedName + dim1, (dim1Elem.memberLevel) );
                                                                if ( dim2Elem != null ) {
                                                                    if ( symInfo.rootSymbol.hasBooleanFlags(128L) ) {
                                                                        ISymbol.Location loc = new ISymbol.Location(packed_upper_byte_offset, 0, 0);
                                                                        dim2Elem.getLocationList().add(loc);
                                                                    }
                                                                    if ( DimCount  == 2 ) {
                                                                        addrOffset += elemsize;
                                                                        packed_upper_byte_offset += elemsize;

                                                                        // Root level is an array element so
                                                                        // dereference pointer if necessary
                                                                        if ( dim2Elem.isPointer() ) {
                                                                                dim2Elem.isFakePointerParent = true;
                                                                        } else {
                                                                                dim2Elem.isFinalLevel = true;
                                                                        }
                                                                    } else {

                                                                        // This dimension will serve as a second level
                                                                        if ( DimCount > 2 ) {
                                                                            // Type info is set here 
                                                                            dim2Elem.m_AbstractTypeInfo = abstractTypeInfo2;
                                                                        }
                                                                    }
                                                                    dim2Elem.valueAsContentsOfPtr = symInfo.valueAsContentsOfPtr;
                                                                    dim2Elem.valueAsContentsOfPtrPtr = symInfo.valueAsContentsOfPtrPtr;
                                                                    if ( dim1Limit > 100 ) {
                                                                        if ( (j % 100) == 0 ) {
                                                                            // group when number of elements > 100
                                                                            int from = j;
                                                                            int to = j + Math.min(99, dim1Limit - j - 1);
                                                                            String dim = String.format("[%d..%d]",from,to);
                                                                            subElemGrp = new SymbolInfoDefault(dim1Elem, elem.Address(), dim1Elem.Name()+dim);
                                                                            subElemGrp.setBooleanFlag(64L);
                                                                            subElemGrp.modifyName( dim1Elem.Name() + dim);
                                                                            subElemGrp.isRootLevel = true;
                                                                            subElemGrp.arraySubGroupInfo = new ISymbol.ArrayInfo();
                                                                            subElemGrp.arraySubGroupInfo.m_lAddress = subElemGrp.Address();
                                                                            subElemGrp.setViewFormat( dim1Elem.getViewFormat(),false );
                                                                            // At deeper levels the group describes a slice of a
                                                                            // single row, so the outer dimensions of the group
                                                                            // are set to 1 and only the grouped level counts up.
                                                                            subElemGrp.arraySubGroupInfo.m_lDim[0] = 1;
                                                                            dim1Elem.addChild(subElemGrp);
                                                                        }
                                                                        subElemGrp.addChild(dim2Elem);
                                                                        subElemGrp.arraySubGroupInfo.m_lDim[1]++;
                                                                        subElemGrp.arraySubGroupInfo.m_lSize += elemsize;
                                                                    } else { // or just add element
                                                                        dim1Elem.addChild(dim2Elem);
                                                                    }
                                                                }
                                                        }
                                                        // Array Dimension 3
                                                        SymbolInfoDefault dim3Elem = null;
                                            
                                                        for ( int k = 0; k < dim2Limit; k++) {
                                                            String dim2 = String.format("[%d]",k);
                                                            if ( dim2Elem != null ) {
                                                                elem = new SymbolDefault( dim2Elem, addrOffset,  dim2Elem.Name() + dim2);
                                                            }
                                                            if ( elem != null ) {
                                                                            elem.m_AbstractTypeInfo = "";

                                                                            dim3Elem = new SymbolInfoDefault<>(elem, dim2Elem.qualifiedName + dim2, (dim2Elem.memberLevel) );
                                                                            if ( dim3Elem != null ) {
                                                                                if ( symInfo.rootSymbol.hasBooleanFlags(128L) ) {
                                                                                    ISymbol.Location loc = new ISymbol.Location(packed_upper_byte_offset, 0, 0);
                                                                                    dim3Elem.getLocationList().add(loc);
                                                                                }
                                                                                if ( DimCount  == 3 ) {
                                                                                    // This is the last array level so we modify the address when we built the element
                                                                                    addrOffset += elemsize;
                                                                                    packed_upper_byte_offset += elemsize;

                                                                                    // Root level is an array element so
                                                                                    // dereference pointer if necessary
                                                                                    if ( dim3Elem.isPointer() ) {
                                                                                            dim3Elem.isFakePointerParent = true;
                                                                                    } else {
                                                                                            dim3Elem.isFinalLevel = true;
                                                                                    }
                                                                                } else {

                                                                                    // This dimension will serve as a second level
                                                                                    if ( DimCount > 3 ) {
                                                                                        // Type info is set here 
                                                                                        dim3Elem.m_AbstractTypeInfo = abstractTypeInfo3;
                                                                                    }
                                                                                }
                                                                                dim3Elem.valueAsContentsOfPtr = symInfo.valueAsContentsOfPtr;
                                                                                dim3Elem.valueAsContentsOfPtrPtr = symInfo.valueAsContentsOfPtrPtr;
                                                                                if ( dim2Limit > 100 ) {
                                                                                    if ( (k % 100) == 0 ) {
                                                                                        // group when number of elements > 100
                                                                                        int from = k;
                                                                                        int to = k + Math.min(99, dim2Limit - k - 1);
                                                                                        String dim = String.format("[%d..%d]",from,to);
                                                                                        subElemGrp = new SymbolInfoDefault(dim2Elem, elem.Address(), dim2Elem.Name()+dim);
                                                                                        subElemGrp.setBooleanFlag(64L);
                                                                                        subElemGrp.modifyName( dim2Elem.Name() + dim);
                                                                                        subElemGrp.isRootLevel = true;
                                                                                        subElemGrp.arraySubGroupInfo = new ISymbol.ArrayInfo();
                                                                                        subElemGrp.arraySubGroupInfo.m_lAddress = subElemGrp.Address();
                                                                                        subElemGrp.setViewFormat( dim2Elem.getViewFormat(),false );
                                                                                        // The two outer dimensions are fixed at 1; only the
                                                                                        // third counts the elements of this group.
                                                                                        subElemGrp.arraySubGroupInfo.m_lDim[0] = 1;
                                                                                        subElemGrp.arraySubGroupInfo.m_lDim[1] = 1;
                                                                                        dim2Elem.addChild(subElemGrp);
                                                                                    }
                                                                                    subElemGrp.addChild(dim3Elem);
                                                                                    subElemGrp.arraySubGroupInfo.m_lDim[2]++;
                                                                                    subElemGrp.arraySubGroupInfo.m_lSize += elemsize;
                                                                                } else { // or just add element
                                                                                    dim2Elem.addChild(dim3Elem);
                                                                                }
                                                                            }
                                                            }
                                                        
                                                        // Array Dimension 4
                                                       SymbolInfoDefault dim4Elem = null;
                                                       
                                                        for ( int l = 0; l < dim3Limit; l++) {
                                                            String dim3 = String.format("[%d]",l);
                                                            if ( dim3Elem != null ) {
                                                                elem = new SymbolDefault(dim3Elem,  addrOffset, dim3Elem.Name() + dim3);
                                                            }
                                                            if ( elem != null ) {
                                                                            elem.m_AbstractTypeInfo = "";

                                                                            dim4Elem = new SymbolInfoDefault<>(elem,dim3Elem.qualifiedName + dim3, (dim3Elem.memberLevel) );
                                                                            if ( dim4Elem != null ) {
                                                                                if ( symInfo.rootSymbol.hasBooleanFlags(128L) ) {
                                                                                    ISymbol.Location loc = new ISymbol.Location(packed_upper_byte_offset, 0, 0);
                                                                                    dim4Elem.getLocationList().add(loc);
                                                                                }
                                                                                if ( DimCount  == 4 ) {
                                                                                    addrOffset += elemsize;
                                                                                    packed_upper_byte_offset += elemsize;
                                                                                    // At the fourth level the supplemental text for
                                                                                    // index 3 is applied. When this is the innermost
                                                                                    // level it goes on the element info; otherwise it
                                                                                    // goes on the underlying symbol.
                                                                                    dim4Elem.m_AbstractTypeInfo = abstractTypeInfo4;
                                                                                    // Root level is an array element so
                                                                                    // dereference pointer if necessary
                                                                                    if ( dim4Elem.isPointer() ) {
                                                                                            dim4Elem.isFakePointerParent = true;
                                                                                    } else {
                                                                                            dim4Elem.isFinalLevel = true;
                                                                                    }
                                                                                } else {
                                                                                    elem.m_AbstractTypeInfo = abstractTypeInfo4;
                                                                                }
                                                                                dim4Elem.valueAsContentsOfPtr = symInfo.valueAsContentsOfPtr;
                                                                                dim4Elem.valueAsContentsOfPtrPtr = symInfo.valueAsContentsOfPtrPtr;
                                                                                if ( dim3Limit > 100 ) {
                                                                                    if ( (l % 100) == 0 ) {
                                                                                        // group when number of elements > 100
                                                                                        int from = l;
                                                                                        int to = l + Math.min(99, dim3Limit - l - 1);
                                                                                        String dim = String.format("[%d..%d]",from,to);
                                                                                        subElemGrp = new SymbolInfoDefault(dim3Elem, elem.Address(), dim3Elem.Name()+dim);
                                                                                        subElemGrp.setBooleanFlag(64L);
                                                                                        subElemGrp.modifyName( dim3Elem.Name() + dim);
                                                                                        subElemGrp.isRootLevel = true;
                                                                                        subElemGrp.arraySubGroupInfo = new ISymbol.ArrayInfo();
                                                                                        subElemGrp.setViewFormat( dim3Elem.getViewFormat() ,false );
                                                                                        // The three outer dimensions are fixed at 1; only
                                                                                        // the fourth counts the elements of this group.
                                                                                        subElemGrp.arraySubGroupInfo.m_lDim[0] = 1;
                                                                                        subElemGrp.arraySubGroupInfo.m_lDim[1] = 1;
                                                                                        subElemGrp.arraySubGroupInfo.m_lDim[2] = 1;
                                                                                        subElemGrp.arraySubGroupInfo.m_lAddress = subElemGrp.Address();
                                                                                        dim3Elem.addChild(subElemGrp);
                                                                                    }
                                                                                    subElemGrp.addChild(dim4Elem);
                                                                                    subElemGrp.arraySubGroupInfo.m_lDim[3]++;
                                                                                    subElemGrp.arraySubGroupInfo.m_lSize += elemsize;
                                                                                } else { // or just add element
                                                                                    dim3Elem.addChild(dim4Elem);
                                                                                }
                                                                            }
                                                                    }
                                                            }
                                                            // After each row in 4th array
                                                            // we pad if necessary
                                                            if ( DimCount == 4 && dim4Correction != 0) {
                                                                addrOffset = addrOffset + dim4Correction;
                                                            }
                                                        }
                                                // For each group finished in dim3
							// pad add to address
                                                if ( DimCount == 3 && dim3Correction != 0) {
                                                    addrOffset = addrOffset + dim3Correction;
                                                }
                                            }
                                        // Same as above for 2nd array
                                        // takes care of padding
                                        if ( DimCount == 2 && dim2Correction != 0) {
                                            addrOffset = addrOffset + dim2Correction;
                                        }
                                    }
				}
                        }
                }
                // Children are added in place, and the same object that was passed in is returned.
                return symInfo;
        }
        /**
         * The pointer dereference is resolved first, and the resulting address is passed to the
         * overload that builds struct-array members.
         */
        private SymbolInfo buildStructArrayMembersList( SymbolInfoDefault symInfo, long lPC ) {
                long paddr = checkPointerDereference( symInfo, false);
                // this is a struct so we can unconditionally go to its children.  
                return buildStructArrayMembersList(symInfo, lPC, paddr);
        }

}
