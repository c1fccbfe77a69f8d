/*
 * Loads a service provider's native libraries for one target OS through a NativeLoader. The
 * constructor fixes the OS, the target library base name and any required libraries.
 * getLibraryNames turns these into platform file names, and load hands each one to the loader
 * under a "libs" directory. The public constructor builds a default loader that also searches the
 * application cache directory, while the protected one lets a caller supply its own loader.
 */
package com.microchip.mplab.comm;

import com.microchip.mplab.nativeloader.NativeLoader;
import com.microchip.mplab.nativeloader.NativeLoaderException;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.modules.Places;

/**
 * Generic MPLABComm Native Code Loader (per platform)
 * This is used to load a native component per platform.
 *
 */
public class MplabcommLibLoader
{
    private static final Logger LOGGER = Logger.getLogger(MplabcommLibLoader.class.getName());

    /**
     * Resolved once in the constructor, so MPLABCOMM_OS_CURRENT is never stored here and every
     * later name lookup uses the same OS.
     */
    private int targetOs;
    private final NativeLoader loader;
    private String libRealName;
    private String[] requiredLibs;

    public MplabcommLibLoader(String libName, int major, int minor, int osType, String... requiredLibs)
    {
         this(osType, libName, major, minor, NativeLoader.builder("mplabcomm", MplabcommLibLoader.class)
                 .fallbackDirectories(getFallbackDirectories()).build(), requiredLibs);
    }

    protected MplabcommLibLoader(String libName, int major, int minor, int osType, NativeLoader nativeLoader, String... requiredLibs)
    {
        this(osType, libName, major, minor, nativeLoader, requiredLibs);
    }

    /**
     * Takes osType first so that its signature differs from the protected overload, which would
     * otherwise clash with it.
     */
    private MplabcommLibLoader(int osType, String libName, int major, int minor, NativeLoader loader, String... requiredLibs)
    {
        if (osType == MPLABCommVersionHandler.MPLABCOMM_OS_CURRENT)
        {
            targetOs = MPLABCommVersionHandler.findOSType();
        }
        else
        {
            targetOs = osType;
        }
        libRealName = libName;
        this.loader = loader;
        this.requiredLibs = requiredLibs;
  }

    /**
     * Gives the cache directory as the only extra place the loader may search.
     */
    static Path[] getFallbackDirectories()
    {
        File cacheDirectory = Places.getCacheDirectory();
        Path[] fallbackDirs = new Path[]{Paths.get(cacheDirectory.toURI())};
        return fallbackDirs;
    }

    public String getTargetLibraryName()
    {
        return libRealName;
    }

    /**
     * Required libraries come first, so they load before the target library. For base name "foo"
     * on Linux the result is the required names followed by "libfoo.so". Raspberry Pi and
     * unrecognized OS values also take the ".so" default.
     */
    protected List<String> getLibraryNames(int osType)
    {
        List<String> allLibs = new ArrayList<>();
        allLibs.addAll(Arrays.asList(requiredLibs));
        switch (osType)
        {
            case MPLABCommVersionHandler.MPLABCOMM_OS_WINDOWS:
                allLibs.add(libRealName + ".dll");
                break;
            case MPLABCommVersionHandler.MPLABCOMM_OS_OSX:
                allLibs.add("lib" + libRealName + ".dylib");
                break;
            default:
                allLibs.add("lib" + libRealName + ".so");
        }
        return allLibs;
    }

    /**
     * Tries every library even after a failure, because success is only ANDed and the loop never
     * breaks. It returns true only if all of them load.
     */
    public boolean load()
    {
        boolean success = true;

        for (String lib : getLibraryNames(targetOs))
        {
            try
            {
                success &= loader.loadNativeLibrary(Paths.get("libs", lib));
            }
            catch (NativeLoaderException ex)
            {
                // An exception is logged and clears success, so a library that throws
                // makes load return false.
                success = false;
                LOGGER.log(Level.SEVERE, ex, () -> ("Could not load " + lib));
            }
        }
        return success;
    }

    @Override
    public String toString()
    {
        // Each name is followed by a comma, so one library "libfoo.so" gives "libfoo.so,".
        return getLibraryNames(targetOs).stream().reduce("", (partial, lib) -> partial + lib + ",");
    }
}
