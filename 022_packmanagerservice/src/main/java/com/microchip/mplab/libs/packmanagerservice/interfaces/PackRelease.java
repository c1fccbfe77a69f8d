/*
 * Describes one pack release: its name, vendor, version and description, the devices it holds, and
 * whether it is installed and in which repository. It also gives deprecation state with an
 * optional replacement context and date.
 */
package com.microchip.mplab.libs.packmanagerservice.interfaces;

import java.util.List;
import java.util.Optional;

public interface PackRelease {
    public String getName();
    public String getVendor();
    public String getVersion();
    public boolean isInstalled();
    public List<Device> getDevices();
    public String getDescription();
    public boolean isPartOfSystemRepo();
    public boolean isPartOfUserRepo();
    public boolean isDeprecated();
    public Optional<MPLABPackContext> getReplacement();
    public Optional<String> getDeprecationDate();
}
