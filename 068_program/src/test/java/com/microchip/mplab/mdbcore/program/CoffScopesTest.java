package com.microchip.mplab.mdbcore.program;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.interfaces.DebuggerUnifiedRegisterMemory;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.program.interfaces.IObjectInfo;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The scopes the COFF readers build: blocks nested by their line ranges, and the file scopes
 * that "file;name" finds its file-static symbols in.
 */
public class CoffScopesTest {

    /**
     * A block with only its line range set, which is all that InsertBlock nests by.
     */
    private static ScopeBlock block(int start, int end) {
        ScopeBlock b = new ScopeBlock(IObjectInfo.eObjectArchType.COFF_PIC16);
        b.m_StartLine = start;
        b.m_EndLine = end;
        return b;
    }

    /** A block spanning lines 1-10 takes in both blocks already there, the last one too. */
    @Test
    void enclosingBlockTakesInEveryEnclosedSibling() {
        ScopeBlock function = block(0, 20);
        ScopeBlock first = block(2, 3), last = block(5, 6), outer = block(1, 10);
        function.InsertBlock(first);
        function.InsertBlock(last);
        // outer arrives after the two blocks it encloses, so InsertBlock must move both of them
        // under it, not only the first one it meets.
        function.InsertBlock(outer);
        assertEquals(List.of(outer), function.m_NestedBlocks);
        assertEquals(List.of(first, last), outer.m_NestedBlocks);
    }

    /** The readers key a file scope by the file name alone, without the ';'. */
    @Test
    void fileStaticIsFoundByFileAndName() throws Exception {
        DebugInfo info = new DebugInfo(IObjectInfo.eObjectType.COFF_TYPE);
        ScopeBlock file = block(0, 0);
        Symbol count = new Symbol(0x20, SymbolType.eSymbolClasses.SC_STAT.value(),
                SymbolType.eFundamentalType.ST_NULL.value(), 1, ISymbol.eSymbolMemory.FILE_REGISTER, "count");
        // The symbol keeps the ';' after its file name, while the table below is keyed by the bare
        // file name.
        count.m_fileScopeFileName = "main.c;";
        file.m_Symbols.add(count);
        info.m_SymbolTable.put("main.c", file);
        // Every call on this proxy returns null, so count has to be found without any stack
        // contents.
        DebuggerUnifiedRegisterMemory stack = (DebuggerUnifiedRegisterMemory) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {DebuggerUnifiedRegisterMemory.class}, (p, m, a) -> null);
        assertSame(count, info.SymbolFromName("main.c;count", 0, stack));
    }
}
