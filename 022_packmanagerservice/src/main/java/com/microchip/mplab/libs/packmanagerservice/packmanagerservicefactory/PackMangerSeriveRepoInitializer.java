/*
 * Runs at module startup through NetBeans' @OnStart to prepare the pack manager. On the startup
 * thread it first copies the connectivity setting into packslib, then registers tool support with
 * IDE and IPE version info, then initializes the cache. After that, a two-thread pool downloads
 * the latest index file and refreshes the cache in the background. A second task in the pool waits
 * up to three minutes for that work and then shuts the pool down, which interrupts anything still
 * running. Each PackManager call is wrapped so that its failures are logged instead of propagated,
 * and a failed step never stops the steps after it.
 */
package com.microchip.mplab.libs.packmanagerservice.packmanagerservicefactory;

import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.packslib.parsers.PackManager;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.modules.OnStart;

@OnStart
public class PackMangerSeriveRepoInitializer implements Runnable {

    private static final Logger LOGGER = Logger.getLogger(PackMangerSeriveRepoInitializer.class.getName());

    @Override
    public void run() {
        // Runs first so that packslib.workonline is already set before any PackManager call below.
        updateConnectivity();
        initializeToolSupport();
        checkAndPerformCacheInit();
        // The pool needs two threads so the watchdog task can run at the same time as the update.
        // With one thread, the watchdog would only start after the update had finished, and its
        // timeout would never apply.
        ExecutorService executor = Executors.newFixedThreadPool(2);

        Future<?> downloadAndProcessUpdate = executor.submit(() -> {
            downloadLatestIndexFile();
            updateCache();
        });

        executor.submit(() -> {
            try {
                // Blocks for at most three minutes. If that time runs out, the update keeps
                // running until shutdownNow below interrupts it.
                downloadAndProcessUpdate.get(3l, TimeUnit.MINUTES);
            } catch (ExecutionException | InterruptedException | TimeoutException ex) {
                LOGGER.log(Level.INFO, ex, () -> "Index file download timed out");
            } finally {
                try {
                    // shutdownNow interrupts the update task if it is still running.
                    // awaitTermination then waits up to three seconds for the pool to stop.
                    executor.shutdownNow();
                    if (!executor.awaitTermination(3l, TimeUnit.SECONDS)) {
                        executor.shutdownNow();
                    }
                } catch (InterruptedException e1) {
                    executor.shutdownNow();
                }
            }
        });
    }

    private void updateConnectivity() {
        // Defaults to "true" when microchip.connect is unset. Whatever string it holds is copied
        // unchanged into packslib.workonline.
        String isConnected = System.getProperty("microchip.connect", "true");
        System.getProperties().setProperty("packslib.workonline", isConnected);
    }

    private void initializeToolSupport() {
        try {
            InputStream toolSupportInputStream = DeviceSupport.getToolSupportInputStream();
            // An absent IDE or IPE entry is skipped, so the map may end up empty. If both entries
            // share a key, the IPE value replaces the IDE one.
            Map<String, String> consumerVersionInfoMap = new HashMap<>();
            Optional<Map.Entry<String, String>> ideVersionInfo = DeviceSupport.getMPLABVersionInfo();
            if (ideVersionInfo.isPresent()) {
                consumerVersionInfoMap.put(ideVersionInfo.get().getKey(), ideVersionInfo.get().getValue());
            }

            Optional<Map.Entry<String, String>> ipeVersionInfo = DeviceSupport.getMPLABIPEVersionInfo();
            if (ipeVersionInfo.isPresent()) {
                consumerVersionInfoMap.put(ipeVersionInfo.get().getKey(), ipeVersionInfo.get().getValue());
            }

            PackManager.getInstance().updateToolSupport(toolSupportInputStream, consumerVersionInfoMap);
        } catch (RuntimeException ex) {
            // Runtime failures are logged at INFO without the exception. Checked failures are
            // logged at WARNING with only their message.
            LOGGER.log(Level.INFO, "Unable to initialize tool support");
        } catch (Exception ex) {
            LOGGER.logp(Level.WARNING, "PackMangerSeriveRepoInitializer", "initializeToolSupport", ex.getMessage());
        }
    }

    /**
     * Runs inside the pool task. Because errors are caught here, updateCache still runs next in
     * the same task even when the download fails.
     */
    private void downloadLatestIndexFile() {
        try {
            PackManager.getInstance().downloadLatestIndexFile();
        } catch (RuntimeException ex) {
            LOGGER.log(Level.INFO, "Unable to download latest index file");
        } catch (Exception ex) {
            LOGGER.logp(Level.WARNING, "PackMangerSeriveRepoInitializer", "downloadLatestIndexFile", ex.getMessage());
        }
    }

    private void checkAndPerformCacheInit() {
        try {
            PackManager.getInstance().checkAndPerformCacheInit();
        } catch (RuntimeException ex) {
            LOGGER.log(Level.INFO, "Unable to initialize PackManager cache");
        } catch (Exception ex) {
            LOGGER.logp(Level.WARNING, "PackMangerSeriveRepoInitializer", "checkAndPerformCacheInit", ex.getMessage());
        }
    }

    private void updateCache() {
        try {
            PackManager.getInstance().updateCache();
        } catch (RuntimeException ex) {
            LOGGER.log(Level.INFO, "Unable to update PackManager cache");
        } catch (Exception ex) {
            LOGGER.logp(Level.WARNING, "PackMangerSeriveRepoInitializer", "updateCache", ex.getMessage());
        }
    }

}
