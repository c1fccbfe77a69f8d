/*
 * Holds one lexical scope as a line range, with its symbols and a frame pointer, and keeps its
 * child scopes as a tree ordered by line. InsertBlock places a new block among the children in one
 * of four ways: before a sibling it ends ahead of, around the siblings it encloses, recursively
 * inside a sibling that contains it, or else at the end. The architecture given at construction
 * decides the object type reported through IObjectInfo. The begin and end address getters report
 * the start and end line values.
 */
package com.microchip.mplab.mdbcore.program;

import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.program.interfaces.IObjectInfo;
import com.microchip.mplab.mdbcore.program.interfaces.IScopeBlock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.ListIterator;

@SuppressWarnings("NonPublicExported")
public class ScopeBlock implements IScopeBlock, IObjectInfo {

    public String               m_SourceFile="";
    public int                  m_StartLine;
    public int                  m_EndLine;
    public int                  m_FramePtr;

    /* LinkedList because nested blocks are inserted and removed in the middle */
    public java.util.LinkedList<ScopeBlock> m_NestedBlocks = new LinkedList<ScopeBlock>();

    public java.util.ArrayList<Symbol> m_Symbols = new ArrayList<Symbol>();

    private eObjectArchType architecture = eObjectArchType.UNKNOWN_TYPE;

    /**
     * The frame pointer starts at -1 and both lines start at 0 until a caller fills in the public
     * fields.
     */
    public ScopeBlock(eObjectArchType arch) {
        this.architecture = arch;
        m_EndLine = 0;
        m_StartLine = 0;
        m_FramePtr = -1;
    }

    /**
     * Always returns true. Example: with children [10-20] and [30-40], inserting [5-25] takes the
     * enclosing case at [10-20] and moves that child under the new block. The move stops at
     * [30-40] because 25 < 40, which leaves [5-25], [30-40]. A block that only partly overlaps a
     * child is passed over and may end up appended.
     */
    public boolean InsertBlock(ScopeBlock block) {
        boolean bret = false;
        ListIterator<ScopeBlock> iterator = m_NestedBlocks.listIterator();
        while ((iterator.hasNext()) && (bret == false)) {
            ScopeBlock sb = iterator.next();
            if (block.m_EndLine < sb.m_StartLine) { // block goes before sb
                m_NestedBlocks.add(iterator.previousIndex(), block);
                bret = true;
            }
            else if ((block.m_StartLine < sb.m_StartLine) && (block.m_EndLine >= sb.m_EndLine)) { // block goes below sb
                // Saved before the removals so the new block takes the slot of the first child it
                // swallows. The loop ends right after the list is changed outside the iterator.
                int nidx = iterator.previousIndex(); // get insertion point
                do {
                    block.m_NestedBlocks.add(sb);
                    iterator.remove(); // remove it from the iterator

                    sb = iterator.hasNext() ? iterator.next() : null;
                } while ((sb != null) && (block.m_EndLine >= sb.m_EndLine));
                m_NestedBlocks.add(nidx, block);
                bret = true;
            } else if ((block.m_StartLine >= sb.m_StartLine) && (block.m_EndLine <= sb.m_EndLine)) {
                bret = sb.InsertBlock(block);
            }
        }
        if (bret == false) {
            this.m_NestedBlocks.add(block);
            bret = true;
        }
        return bret;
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
        return this.m_Symbols;
    }

    @Override
    public eObjectType getObjectType() {

        switch (architecture) {
            case NORDIC_AVR8:
                return eObjectType.NORDIC;
            case UBROF8_AVR8:
                return eObjectType.UBROF8;
            case COFF_PIC16:
            case COFF_PIC8:
                return eObjectType.COFF_TYPE;
        }

        return eObjectType.UNKNOWN_TYPE;
    }

    @Override
    public IObjectInfo.eObjectArchType getObjectArchitecture() {
        return this.architecture;
    }

}
