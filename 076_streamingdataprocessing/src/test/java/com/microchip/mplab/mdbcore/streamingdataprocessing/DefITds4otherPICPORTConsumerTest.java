package com.microchip.mplab.mdbcore.streamingdataprocessing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The port trace consumer turns each record into a 13-byte entry (PC address, type, value): a
 * record of a type the type map doesn't know gets address -1, and the records after it are
 * decoded as usual.
 */
public class DefITds4otherPICPORTConsumerTest {

    @Test
    void aRecordOfUnknownTypeSpoilsOnlyItself() {
        TypeMapConstants typeMap = new TypeMapConstants();
        // Only type 0 is in the map. Type 5 in the data below is not.
        typeMap.addEntry(0, 1, 16);
        ArrayList<byte[]> entries = new ArrayList<>();
        DataConsumerInterface sink = (DataConsumerInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DataConsumerInterface.class}, (proxy, method, args) -> {
                    if (method.getName().equals("receiveNoThreading") && args.length == 4) {
                        byte[] buf = (byte[]) args[2];
                        // args[1] is a byte count. Each delivered buffer is cut into 13-byte
                        // entries.
                        for (int i = 0; i < (int) args[1]; i += 13) {
                            entries.add(Arrays.copyOfRange(buf, i, i + 13));
                        }
                    }
                    return method.getReturnType() == int.class ? 0 : null;
                });
        StreamingDataObject sdo = new StreamingDataObject();
        sdo.addConsumerToList(sink);
        TdcUtilitiesInterface tdcUtils = (TdcUtilitiesInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {TdcUtilitiesInterface.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getTypeMapConstants": return typeMap;
                        // Symbol id n maps to address 0x100 + n, so id 2 becomes 0x102.
                        case "getAddressFromInternalSymbolMap": return 0x100L + (int) args[0];
                        case "getStreamingDataObjectList": return new ArrayList<>(List.of(sdo));
                        default: return method.getReturnType() == int.class ? 0 : null;
                    }
                });

        // type 5 (unknown, id 1, two value bytes, upper bits), then type 0 (id 2, value 0x2A, upper bits)
        byte[] data = {5, 1, 0x11, 0x22, 0, 0, 2, 0x2A, 0};
        // The unknown record takes 5 bytes (type, id, two value bytes, upper bits), and decoding
        // resumes at the type 0 record after it.
        new DefITds4otherPICPORTConsumer(tdcUtils).receive(0, data.length, data, null);

        assertEquals(2, entries.size());
        // Address -1 shows up as 0xFF in the first byte.
        assertEquals((byte) 0xFF, entries.get(0)[0]);
        // 0x102 is stored low byte first: 0x02, then 0x01.
        assertEquals(0x02, entries.get(1)[0]);
        assertEquals(0x01, entries.get(1)[1]);
        assertEquals(0x2A, entries.get(1)[5]);
    }
}
