// Stands in for the Eclipse TCF library (org.eclipse.tcf.protocol.JSON), which is not on Maven Central:
// the JSON form of TCF command arguments and event data (values separated by zero bytes, binary data as
// base64 text), done with Jackson.
package org.eclipse.tcf.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.List;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

public final class JSON {

    /** A range of a byte array, sent as binary data. */
    public static class Binary {
        public final byte[] bt;
        public final int offs;
        public final int size;

        public Binary(byte[] bt, int offs, int size) {
            this.bt = bt;
            this.offs = offs;
            this.size = size;
        }

        byte[] toBytes() {
            return Arrays.copyOfRange(bt, offs, offs + size);
        }
    }

    private static final ObjectMapper mapper = new ObjectMapper();

    static {
        SimpleModule module = new SimpleModule();
        module.addSerializer(Binary.class, new StdSerializer<Binary>(Binary.class) {
            @Override
            public void serialize(Binary b, JsonGenerator gen, SerializerProvider provider) throws IOException {
                gen.writeBinary(b.bt, b.offs, b.size);
            }
        });
        mapper.registerModule(module);
    }

    private JSON() {
    }

    /** The JSON text of o, as UTF-8 bytes. */
    public static byte[] toJASONBytes(Object o) throws IOException {
        return mapper.writeValueAsBytes(o);
    }

    /**
     * Reads a sequence of JSON values, each ended by a zero byte, into Maps, Lists, Numbers,
     * Strings, Booleans and nulls.
     */
    public static Object[] parseSequence(byte[] data) throws IOException {
        List<Object> values = new ArrayList<>();
        int start = 0;
        for (int i = 0; i <= data.length; i++) {
            if (i == data.length || data[i] == 0) {
                if (i > start) {
                    values.add(mapper.readValue(data, start, i - start, Object.class));
                }
                start = i + 1;
            }
        }
        return values.toArray();
    }

    /**
     * The bytes of a binary value: a Binary, a byte array, base64 text or a list of numbers;
     * null for null.
     */
    public static byte[] toByteArray(Object o) {
        if (o == null) {
            return null;
        }
        if (o instanceof Binary) {
            return ((Binary) o).toBytes();
        }
        if (o instanceof byte[]) {
            return (byte[]) o;
        }
        if (o instanceof String) {
            return Base64.getDecoder().decode((String) o);
        }
        if (o instanceof Collection) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (Object n : (Collection<?>) o) {
                out.write(((Number) n).intValue());
            }
            return out.toByteArray();
        }
        throw new IllegalArgumentException("Not binary data: " + o.getClass().getName());
    }

    /** Copies the first len bytes of the binary value o into buf at offs. */
    public static void toByteArray(byte[] buf, int offs, int len, Object o) {
        byte[] src = toByteArray(o);
        if (src == null || src.length < len) {
            throw new IllegalArgumentException("Binary data too short: " + (src == null ? 0 : src.length)
                    + " bytes, " + len + " wanted");
        }
        System.arraycopy(src, 0, buf, offs, len);
    }
}
