/*
 * Drives DataCapturePoint's submit and remove calls against a control point store made of dynamic
 * proxies, with a plain list standing for the store's contents. The store hands out one shared
 * data-capture point at address 0x800: query filters the list, getNewControlPoint appends to it
 * and deleteControlPoint empties it. The mediator and utilities proxies only route calls to that
 * store, so the list's size shows how many points the two requests leave in place.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointQuery;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPointStore;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Two data capture requests on one address share one control point: it stays until the last of
 * them is removed.
 */
public class DataCapturePointTest {

    @Test
    void aSharedControlPointStaysUntilItsLastRequestIsRemoved() {
        UUID uuid = UUID.randomUUID();
        List<ControlPoint> points = new ArrayList<>();
        // Any method not named here answers null. The point therefore reports only its UUID, its
        // data-capture flag, the DATA break type and address 0x800, which is the address both
        // requests use below.
        ControlPoint point = (ControlPoint) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WritableControlPoint.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getUUID": return uuid;
                        case "getDataCapture": return true;
                        case "getBreakType": return ControlPoint.BreakType.DATA;
                        case "getBreakAddress": return 0x800L;
                        default: return null;
                    }
                });
        WritableControlPointStore store = (WritableControlPointStore) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WritableControlPointStore.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        // Applies the caller's query to the list, so a lookup finds the point only
                        // after getNewControlPoint has added it.
                        case "query": return points.stream().filter(((ControlPointQuery) args[0])::filter).collect(Collectors.toList());
                        case "getNewControlPoint": points.add(point); return point;
                        case "getControlPoint": return point;
                        // Deleting empties the whole list; with a single shared point this amounts
                        // to removing that point.
                        case "deleteControlPoint": points.clear(); return null;
                        default: return null;
                    }
                });
        // Any method whose name ends in ControlPointStore returns the store; every other method
        // returns null.
        ControlPointMediator cpm = (ControlPointMediator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ControlPointMediator.class}, (proxy, method, args) ->
                        method.getName().endsWith("ControlPointStore") ? store : null);
        TdcUtilitiesInterface tdcUtils = (TdcUtilitiesInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {TdcUtilitiesInterface.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getControlPointMediator")) {
                        return cpm;
                    }
                    // Apart from the mediator getter, methods returning boolean answer false and
                    // all others answer null.
                    return method.getReturnType() == boolean.class ? false : null;
                });
        // The consumer implements both interfaces so it can be passed as a data consumer and also
        // observe control points; each of its methods does nothing and returns null.
        Object consumer = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DataConsumerInterface.class, ControlPointObserver.class}, (proxy, method, args) -> null);

        StreamingDataObject first = new StreamingDataObject();
        first.setAccessInfo(new MemoryAccessInfo(Object.class, 0x800L));
        StreamingDataObject second = new StreamingDataObject();
        second.setAccessInfo(new MemoryAccessInfo(Object.class, 0x800L));
        assertEquals(0, DataCapturePoint.SubmitRequest(first, tdcUtils, consumer));
        assertEquals(0, DataCapturePoint.SubmitRequest(second, tdcUtils, consumer));
        // The second request on the same address reuses the point that query found, instead of
        // creating another, so the list still holds one entry.
        assertEquals(1, points.size());

        assertEquals(0, DataCapturePoint.RemoveRequest(first, tdcUtils));
        // After the first removal the second request still uses the point, so it stays in the
        // list.
        assertEquals(1, points.size());
        assertEquals(0, DataCapturePoint.RemoveRequest(second, tdcUtils));
        // Removing the last request deletes the point and empties the list.
        assertEquals(0, points.size());
    }
}
