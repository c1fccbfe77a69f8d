/*
 * Creates C30Version objects from version strings for callers that go through Version.Factory.
 */
package com.microchip.mplab.nbide.toolchainC30;

import com.microchip.crownking.opt.Version;

public class C30VersionFactory implements Version.Factory {
    public C30Version create(String version) { return new C30Version(version); }
}
