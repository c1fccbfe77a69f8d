/*
 * Static helpers that gather language toolchains and license manager providers. getTCs picks an
 * execution environment: the cache manager's default host when a remote one is available,
 * otherwise the local one. It then takes that environment's toolchain manager copy and returns its
 * toolchains as a new list sorted by meta name, ignoring case. A null list from the manager gives
 * an empty result. getAllLicenseManagers returns every provider registered in the lookup under one
 * fixed folder path.
 */
package com.microchip.mplab.nbide.embedded.api;

import com.microchip.mplab.nbide.embedded.spi.LicenseManagerProvider;
import com.microchip.mplab.nbide.embedded.ui.options.ToolsCacheManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironmentFactory;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

public class LanguageToolchainUtil {
    public static List<LanguageToolchain> getTCs() {
        ToolsCacheManager tccm = new ToolsCacheManager();
        ExecutionEnvironment execEnv = tccm.isRemoteAvailable() ? tccm.getDefaultHostEnvironment() : ExecutionEnvironmentFactory.getLocal();
        LanguageToolchainManager tcm = tccm.getCompilerSetManagerCopy(execEnv, true);

        List<LanguageToolchain> _unsorted = tcm.getToolchains();
        if (_unsorted == null) {
            _unsorted = Collections.emptyList();
        }
        // Copying into a fresh ArrayList lets the sort run without touching the manager's own
        // list, and it gives a mutable list even when the empty-list substitute was used.
        List<LanguageToolchain> tcs = new ArrayList<>(_unsorted);
        Collections.sort(tcs, new Comparator<LanguageToolchain>() {

            @Override
            public int compare(LanguageToolchain a, LanguageToolchain b) {
                // Null entries sort before non-null ones. Names compare ignoring case, so "abc"
                // and "ABC" compare equal and keep their input order, because Collections.sort is
                // stable.
                if (null == a) {
                    return -1;
                } else if (null == b) {
                    return 1;
                } else {
                    return a
                            .getMeta()
                            .getName()
                            .compareToIgnoreCase(b.getMeta().getName());
                }
            }
        });
        return tcs;
    }

    public static Collection<? extends LicenseManagerProvider> getAllLicenseManagers() {
        Lookup lookup = Lookups.forPath("Embedded/LicenseManagerProvider");
        return lookup.lookupAll(LicenseManagerProvider.class);
    }
}
