/*
 * Lazily creates one shared instance holding the logger for the option-language package;
 * getInstance is synchronized, so concurrent first calls still yield a single instance.
 */
package com.microchip.crownking.opt;

import com.microchip.crownking.PackageLogging;

import java.util.logging.Logger;

/**
 * The logger of the option-language package, shared by the users of option languages.
 */
public class PackageLoggingImpl extends PackageLogging
    {
    private static PackageLoggingImpl instance;

    /**
     * Named after this package, so logging settings made for that logger name apply to these
     * messages.
     */
    private final Logger logger = Logger.getLogger(PackageLoggingImpl.class.getPackage().getName());

    private PackageLoggingImpl()
        {
        }

    public static synchronized PackageLoggingImpl getInstance()
        {
        if (instance == null)
            instance = new PackageLoggingImpl();
        return instance;
        }

    public Logger getLogger()
        {
        return logger;
        }
    }
