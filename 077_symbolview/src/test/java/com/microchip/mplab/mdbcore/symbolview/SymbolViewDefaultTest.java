package com.microchip.mplab.mdbcore.symbolview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolInfo;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Reading a struct whose members are not built yet builds them at the struct's own address.
 */
public class SymbolViewDefaultTest {

    private static Object zero(Class<?> type) {
        return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
    }

    private static ISymbol symbol(String name, long type, long address) {
        return (ISymbol) Proxy.newProxyInstance(SymbolViewDefaultTest.class.getClassLoader(),
                new Class<?>[] {ISymbol.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "Name": return name;
                        case "Type": return type;
                        case "Address": return address;
                        case "ByteLength": return 2;
                        case "Memory": return ISymbol.eSymbolMemory.FILE_REGISTER;
                        case "fileScopeFileName": case "typeDefName": return "";
                        case "getLocationList": return new LinkedList<>();
                        default: return zero(method.getReturnType());
                    }
                });
    }

    @Test
    void structMembersAreBuiltAtTheStructAddress() throws Exception {
        // global struct s at 0x800 with member a at offset 2; a function whose code covers 0x800
        // holds a local s at 0x1200, which a lookup at PC 0x800 finds first. As the translator
        // does, members are placed at the struct address given, or with 0 where the name resolves
        // at the PC given.
        ITranslator translator = (ITranslator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ITranslator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getStructMemberInfo")) {
                        long pc = (Long) args[1];
                        long base = (Long) args[2] != 0 ? (Long) args[2] : (pc == 0x800 ? 0x1200 : 0x800);
                        return new ArrayList<>(List.of(symbol("a", SymbolType.eFundamentalType.ST_INT.value(), base + 2)));
                    }
                    return zero(method.getReturnType());
                });
        SymbolViewDefault view = new SymbolViewDefault();
        Field f = SymbolViewDefault.class.getDeclaredField("m_translator");
        f.setAccessible(true);
        f.set(view, translator);
        f = SymbolViewDefault.class.getDeclaredField("m_Device");
        f.setAccessible(true);
        f.set(view, new xPIC("PIC16F877A"));

        SymbolInfoDefault s = new SymbolInfoDefault(symbol("s", SymbolType.eFundamentalType.ST_STRUCT.value(), 0x800));
        view.readValueInformation(s);

        SymbolInfo a = s.getFieldMember(0);
        assertEquals(0x802, a.Address());
    }
}
