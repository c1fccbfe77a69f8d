/*
 * Supplies the loader word table for a given loader kind as a byte array, through one lazily
 * created shared instance whose map links each kind to its static int table.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.open.util.binaryconversion.ByteDataClass;

import java.util.HashMap;
import java.util.Map;

public class LoaderValues {

    public static enum LOADER_KIND {

        PIC32MZ
    };
    private static LoaderValues theOne = null;
    private final Map<LOADER_KIND, int[]> mapOfLoaders;
    private final ByteDataClass helper = new ByteDataClass();

    public static LoaderValues getInstance() {
        if (theOne == null) {
            theOne = new LoaderValues();
        }
        return theOne;
    }
    // the PIC32MZ loader
    static int[] peLoaderBufPic32MZ = {
        0x0000000C + 9,
        0x3C07DEAD,
        0x3C06FF20,
        0x3C05FF20,
        0x8CC40000,
        0x8CC30000,
        0x1067000B,
        0x00000000,
        0x1060FFFB,
        0x00000000,
        0x8CA20000,
        0x2463FFFF,
        0xAC820000,
        0x24840004,
        0x1460FFFB,
        0x00000000,
        0x1000FFF3,
        0x00000000,
        0x3C02A000,
        0x34420900,
        0x00400008,
        0x00000000
    };

    private LoaderValues() {
        // The map holds the static array itself, not a copy, so edits to peLoaderBufPic32MZ change
        // what getLoader returns.
        mapOfLoaders = new HashMap<LOADER_KIND, int[]>() {
            {
                put(LOADER_KIND.PIC32MZ, peLoaderBufPic32MZ);
            }
        };
    }

    public byte[] getLoader(LOADER_KIND kind) {
        // An unknown kind returns null. Otherwise each int becomes four bytes at offset i*4, so
        // the 22-word PIC32MZ table yields a fresh 88-byte array on every call.
        byte[] res = null;
        if (mapOfLoaders.containsKey(kind)) {
            int[] intArray = mapOfLoaders.get(kind);
            res = new byte[intArray.length * 4];
            for (int i = 0; i < intArray.length; i++) {
                helper.AddToByteBuf(res, intArray[i], i * 4);
            }
        }

        return res;
    }
}
