package com.microchip.mplab.ipe;

import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.events.IPEEvents;
import com.microchip.mplab.ipelib.IPELibrary;

import java.awt.Toolkit;

import org.openide.modules.ModuleInstall;
import org.openide.windows.WindowManager;

public class Installer extends ModuleInstall {
    @Override
    public void restored() {
        // The programming library (over the scanned tool list; IPELibrary(true) is the PM3-only
        // variant) that every screen and menu reaches through SharedData.
        SharedData.getSingletonObject().setIPELibs(new IPELibrary());
        // The library runs as the GUI's (its messages go to the IPE notifier, whose observer
        // shows them in the output window and answers for the user), as IPECMD sets up its own.
        SharedData.getSingletonObject().getIPELibs().setUI(true);
        new IPEEvents().addObserver();
        // The window is resized only once the UI is ready. Screens above 96 DPI get the larger
        // 1300x1250 size, and all others get 850x800.
        WindowManager.getDefault().invokeWhenUIReady(() -> {
            float dpi = Toolkit.getDefaultToolkit().getScreenResolution();
            if (dpi > 96.0F) {
                WindowManager.getDefault().getMainWindow().setSize(1300, 1250);
            } else {
                WindowManager.getDefault().getMainWindow().setSize(850, 800);
            }
        });
    }
}
