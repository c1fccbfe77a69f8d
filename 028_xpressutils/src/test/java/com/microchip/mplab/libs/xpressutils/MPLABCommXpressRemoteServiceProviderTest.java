/*
 * Ties list 0 to vendor 0x4D8 in the provider's private map by reflection, then attaches a
 * listener selecting "04D8", the same vendor as hex text. It then fires an event and waits up to
 * two seconds on a latch for the listener to run, which allows delivery on another thread.
 */
package com.microchip.mplab.libs.xpressutils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.comm.MPLABCommEvent;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class MPLABCommXpressRemoteServiceProviderTest {

    @Test
    @SuppressWarnings("unchecked")
    void listenerWithAVendorSelectionGetsItsListsEvents() throws Exception {
        MPLABCommXpressRemoteServiceProvider sp = new MPLABCommXpressRemoteServiceProvider();
        Field lists = MPLABCommXpressRemoteServiceProvider.class.getDeclaredField("cListAndVendor");
        lists.setAccessible(true);
        ((Map<Integer, Integer>) lists.get(sp)).put(0, 0x4D8);
        CountDownLatch got = new CountDownLatch(1);
        sp.Attach(e -> got.countDown(), "04D8");
        sp.Notify(new MPLABCommEvent(1, null, 0, 0, null));
        assertTrue(got.await(2, TimeUnit.SECONDS));
    }
}
