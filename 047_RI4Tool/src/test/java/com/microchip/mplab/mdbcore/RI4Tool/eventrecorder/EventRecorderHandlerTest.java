/*
 * Builds 16-byte event fragments and feeds three of them to DecodeEventRecord, sharing one
 * EventStatus. The first two calls must return empty and the third must return the joined record.
 */
package com.microchip.mplab.mdbcore.RI4Tool.eventrecorder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.mdbcore.streamingdataprocessing.EventRecorderConstants;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * An event written in fragments (start, continuation, end) is joined into one record, also when
 * the target's own timestamp overflow count differs from the one counted here.
 */
class EventRecorderHandlerTest {

    /**
     * Layout is timestamp, value 1, value 2, info, each a little-endian int. In info, bit 24 marks
     * the first fragment, bit 25 the last, and the low bits hold the event id.
     */
    private static byte[] fragment(int ts, int val1, int val2, int info) {
        return ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(ts).putInt(val1).putInt(val2).putInt(info).array();
    }

    @Test
    void aMultiPartEventIsJoinedIntoOneRecord() {
        EventRecorderHandler handler = new EventRecorderHandler(null, null, null, null);
        EventRecorderConstants.EventStatus status = new EventRecorderConstants.EventStatus();
        // A nonzero overflow count, so joining is checked when the count kept here is not zero.
        status.tsOverflow = 3;
        int id = 0x0A01;
        assertTrue(handler.DecodeEventRecord(fragment(100, 1, 2, 0x1000000 | id), status).isEmpty());
        assertTrue(handler.DecodeEventRecord(fragment(100, 3, 4, id), status).isEmpty());
        Optional<EventRecorderConstants.EventRecord> record = handler.DecodeEventRecord(fragment(100, 5, 6, 0x2000000 | id), status);
        assertTrue(record.isPresent());
        assertEquals(id, record.get().id);
        // The values come out in fragment order, two per fragment.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), record.get().values);
    }
}
