/*
 * Keeps zero-filled byte arrays keyed by integer id. createBuffer allocates one and replaces any
 * array already under that id, getBuffer returns it or null for an unknown id, and close discards
 * them all.
 */
package com.microchip.mplab.lib.scripting;

import java.util.HashMap;
import java.util.Map;

public class BufferManager {
    Map<Integer, byte[]> buffers = new HashMap<>();

    public void createBuffer(int id, int sizeInBytes) {
        byte []buff = new byte[sizeInBytes];
        buffers.put(id, buff);
    }


    public byte[] getBuffer(int id) {
        byte []res = null;
        if(buffers.containsKey(id)) {
            res = buffers.get(id);
        }
        return res;
    }

    public void close() {
        for(Integer id : buffers.keySet()) {
            buffers.put(id, null);
        }
        buffers = null;
    }
}
