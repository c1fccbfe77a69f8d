package com.microchip.crownking.mplabinfo.toolpacks;

import com.microchip.packslib.IComponent;

import java.util.function.Predicate;

/**
 * One tool pack release as a tool firmware component of a pack, with the test of which devices it
 * supports.
 */
public class ToolPackSupportInfo {

    private final IComponent component;
    private final Predicate<String> deviceSupport;

    /**
     * @param component the tool firmware component (Csub names the tool, Cversion the release)
     * @param deviceSupport tells whether a device name is supported by this release
     */
    public ToolPackSupportInfo(IComponent component, Predicate<String> deviceSupport) {
        this.component = component;
        this.deviceSupport = deviceSupport;
    }

    public IComponent getComponent() {
        return component;
    }

    public boolean isDeviceSupported(String device) {
        // A null device, or a release built without a support test, counts as unsupported instead
        // of throwing.
        return device != null && deviceSupport != null && deviceSupport.test(device);
    }
}
