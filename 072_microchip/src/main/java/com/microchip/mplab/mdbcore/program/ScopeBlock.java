/*
 * Builds a tree of source-line scopes for object files reported as COFF_TYPE, where each block
 * spans a start and end line and holds its nested blocks and symbols. InsertBlock places a new
 * block before the first child it ends ahead of, around the children it encloses, or inside a
 * child that encloses it, and otherwise appends it. The IScopeBlock getters report the line
 * numbers as begin and end addresses.
 */
package com.microchip.mplab.mdbcore.program;

import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.program.interfaces.IObjectInfo;
import com.microchip.mplab.mdbcore.program.interfaces.IScopeBlock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * The Scope Block Information
 */
public class ScopeBlock implements IScopeBlock, IObjectInfo {
    /**
     * The Source File Containing the Scope Block
     */
    public String m_SourceFile;
    /**
     * The End Line Number
     */
    public int m_EndLine;
    /**
     * The Start Line Number
     */
    public int m_StartLine;
    /**
     * The Stack Frame Pointer
     */
    public int m_FramePtr;
    /**
     * The nested scope blocks.
     */
    public LinkedList<ScopeBlock> m_NestedBlocks;
    /**
     * The Variables/Symbols in the Block
     */
    public ArrayList<Symbol> m_Symbols;
    
    private eObjectArchType architecture = eObjectArchType.UNKNOWN_TYPE;
    
    public ScopeBlock(eObjectArchType arch) {
        m_SourceFile = "";
        m_NestedBlocks = new LinkedList<ScopeBlock>();		// list of local blocks
        m_Symbols = new ArrayList<Symbol>();
        
        architecture = arch;

        m_EndLine = 0;
        m_StartLine = 0;
        // -1 is the frame pointer until a caller assigns one, and getFramePointer returns it
        // unchanged.
        m_FramePtr = -1;
    }
    
    /**
     * Example: with children 10–20 and 30–40, inserting 5–8 goes first, 25–45 adopts 30–40 and
     * takes its place, and 12–15 is passed down into 10–20.
     */
    public boolean InsertBlock( ScopeBlock block )
    {
        boolean inserted = false;
        ListIterator<ScopeBlock> it = m_NestedBlocks.listIterator();
        while ( it.hasNext() && !inserted ) {
            ScopeBlock sb = it.next();
            if ( block.m_EndLine < sb.m_StartLine ) {
                m_NestedBlocks.add( it.previousIndex(), block );
                inserted = true;
                // Setting inserted ends the loop, so the iterator is not advanced again after the
                // list was changed outside it.
                continue;
            }
            if ( ( block.m_StartLine < sb.m_StartLine ) && ( block.m_EndLine >= sb.m_EndLine ) ) {
                int nidx = it.previousIndex();
                // Moves the current child, and each following child whose end line is not past the
                // new block's end, into the new block in their existing order.
                do {
                    block.m_NestedBlocks.add( sb );
                    it.remove();
                    sb = it.hasNext() ? it.next() : null;
                } while ( sb != null && ( block.m_EndLine >= sb.m_EndLine ) );
                m_NestedBlocks.add( nidx, block );
                inserted = true;
                continue;
            }
            if ( ( block.m_StartLine >= sb.m_StartLine) && ( block.m_EndLine <= sb.m_EndLine ) ) {
                inserted = sb.InsertBlock( block );
            }
        }
        // A block that comes after every child, or one that overlaps a child without containing it
        // or being contained by it, is appended at the end.
        if ( !inserted ) {
            m_NestedBlocks.add( block );
            inserted = true;
        }
        return inserted;
    }

    @Override
    public long getBeginAddress() {
        return m_StartLine;
    }

    @Override
    public long getEndAddress() {
        return m_EndLine;
    }

    @Override
    public long getFramePointer() {
        return m_FramePtr;
    }

    @Override
    public Collection<? extends ISymbol> getSymbols() {
        return m_Symbols;
    }

    @Override
    public eObjectType getObjectType() {
        return eObjectType.COFF_TYPE;
    }

    @Override
    public eObjectArchType getObjectArchitecture() {
        return architecture;
    }
}
