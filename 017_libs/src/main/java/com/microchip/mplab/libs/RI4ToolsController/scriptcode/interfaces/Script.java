/*
 * Packages one named script's bytes, optionally prefixed by call parameters, into a single
 * little-endian buffer. addParams converts each argument to bytes through collectParams. It then
 * writes two int header fields, the total parameter byte count and the script byte count. The
 * parameters follow in call order, and the script data comes last. The constructor stores the
 * given array itself, and getData returns that same array.
 */
package com.microchip.mplab.libs.RI4ToolsController.scriptcode.interfaces;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.errors.Errors;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Holds information to access a single programming script of a device file.
 */
public class Script {
    private final byte[] data;
    private final String method;
    private final int SCRIPT_HEADER_SIZE = 8;

    public Script(String method, byte[] data) {
        this.data = data;
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] addParams(Object... parameters) throws RI4ControllerException {
        List<byte[]> params = collectParams(parameters);

        // Sums the encoded lengths of all parameters, so passing an Integer and a Short gives 6.
        int paramSize = params.stream().collect(Collectors.summingInt(b -> b.length));

        // alloc buffer: 8 = 2 * sizeof(int)
        ByteBuffer buffer = buffer(SCRIPT_HEADER_SIZE + paramSize + data.length);
        // Both header ints are written low byte first. For example, 6 parameter bytes and 10
        // script bytes make a 24-byte result: 8 header, 6 parameters and 10 script.
        buffer.putInt(paramSize).putInt(data.length);
        params.forEach(buffer::put);
        buffer.put(data);

        return buffer.array();
    }

    /**
     * Every buffer here is little-endian, so each multi-byte parameter also goes low byte first.
     */
    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private List<byte[]> collectParams(Object... objs) throws RI4ControllerException {
        // With no arguments the list is empty and the header's parameter size is 0.
        if (objs.length == 0) {
            return Collections.emptyList();
        }

        List<byte[]> params = new ArrayList<>(objs.length);
        for (Object o : objs) {
            if (o instanceof Integer) {
                params.add(buffer(4).putInt((int) o).array());
                continue;
            }
            if (o instanceof Short) {
                params.add(buffer(2).putShort((short) o).array());
                continue;
            }
            if (o instanceof Byte) {
                params.add(buffer(1).put((byte) o).array());
                continue;
            }
            if (o instanceof String) {
                // Encoded as UTF-16LE with no length prefix or terminator.
                params.add(((String) o).getBytes(StandardCharsets.UTF_16LE));
                continue;
            }
            if (o instanceof byte[]) {
                final byte[] b = (byte[]) o;
                // Copies the array and adds one trailing zero byte, so a 3-byte array contributes
                // 4 bytes.
                ByteBuffer buffer = buffer(b.length + 1).put(b).put((byte) 0);
                params.add(buffer.array());
                continue;
            }
            if (o instanceof BigInteger) {
                // intValue keeps only the low 32 bits of the BigInteger.
                final int bI = ((BigInteger)o).intValue();
                params.add(buffer(4).putInt(bI).array());
                continue;
            }

            // Any other type, including null or Long, aborts the whole call with an exception.
            String className = (o == null) ? "null" : o.getClass().getSimpleName();
            throw new RI4ControllerException(RI4EnumExceptions.IncorrectParameterValue,
                    Errors.getString("UNKNOWN_DATA_TYPE", className));
        }

        return params;
    }
}
