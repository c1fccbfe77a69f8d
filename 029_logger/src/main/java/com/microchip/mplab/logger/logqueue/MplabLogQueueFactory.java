/*
 * Keeps one LogQueue per path string in a concurrent map, so every caller asking for the same path
 * shares one queue. getProvider creates a missing queue with the current queueSize, or pushes that
 * size onto an existing one. removeProvider drops the queue and clears its entries.
 */
package com.microchip.mplab.logger.logqueue;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * MplabLog Factory class returns the MPLabLogQueueProvider or creates one
 */
public class MplabLogQueueFactory {
    public static final String debugToolFileName = "/debugtool.txt";
    public static final String logFolder = "queuelogs";

    static Map<String,LogQueue> providers = new ConcurrentHashMap<>();

    public static int queueSize = 1000;

    private MplabLogQueueFactory() {
    }

    public static String getMPLABXProjectDirectory(String path)
    {
        String retStr = path;
        // Cuts the path just after the last ".X"; for example "/work/app.X/nbproject" becomes
        // "/work/app.X", and a path without ".X" comes back unchanged.
        int lastPos = path.lastIndexOf(".X");
        if( lastPos != -1 )
        {
            retStr = path.substring(0, lastPos + 2 );
        }
        return retStr;
    }

    public static void setQueueSize(int size)
    {
        queueSize = size;
    }

    public static LogQueue getProvider(Path path) {
        LogQueue provider= providers.get(path.toString());
        // A queueSize changed by setQueueSize reaches an existing queue only here, on its next
        // lookup.
        if (provider == null) {
            provider = new MplabLogQueueProvider(path, queueSize);
            providers.put(path.toString(), provider);
        }
        else {
            provider.setQueueSize(queueSize);
        }
        return provider;
    }
    public static void removeProvider(Path path) {
        LogQueue lq= providers.remove(path.toString());
        if (lq != null){
            lq.clear();
        }

    }

}
