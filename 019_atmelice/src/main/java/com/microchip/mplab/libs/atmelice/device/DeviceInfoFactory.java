/*
 * Loads parsed ATDF device descriptions by device name and keeps recently used ones in a single
 * shared cache with capacity 6. The public get and getQuery calls both go through that cache. On a
 * miss, getAtdf asks the pack repository for the latest version of the device and takes its ATDF
 * path. unmarshall then parses that file with JAXB over a StAX reader. A failure at any step
 * yields empty rather than an exception, and empty results are never cached.
 */
package com.microchip.mplab.libs.atmelice.device;

import com.microchip.mplab.libs.atmelice.device.atdf.AvrToolsDeviceFileType;
import com.microchip.mplab.libs.atmelice.utilities.LeastRecentlyUsedMap;
import com.microchip.mplab.libs.packmanagerservice.interfaces.Device;
import com.microchip.mplab.libs.packmanagerservice.interfaces.PackRepoProvider;
import com.microchip.mplab.libs.packmanagerservice.packmanagerservicefactory.PackManagerService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.JAXBIntrospector;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Get any relevant information for a specific device.
 */
public class DeviceInfoFactory {

    /**
     * Package name for the generated classes for ATDF files.
     */
    public static final String ATDF_PACKAGE = "com.microchip.mplab.libs.atmelice.device.atdf";

    /**
     * The enum singleton gives one cache instance for all callers, and synchronizedMap serializes
     * each single map call on it.
     */
    private enum AtdfCache {
        INSTANCE;
        Map<String, AvrToolsDeviceFileType> cache = Collections.synchronizedMap(new LeastRecentlyUsedMap<String, AvrToolsDeviceFileType>(6));

        public Optional<AvrToolsDeviceFileType> get(String deviceName) {
            // A hit can never hold null, because only values unwrapped from a present Optional are
            // put, so Optional.of cannot throw here.
            if (INSTANCE.cache.containsKey(deviceName)) {
                return Optional.of(INSTANCE.cache.get(deviceName));
            }
            Optional<AvrToolsDeviceFileType> atdf = getAtdf(deviceName);
            // Only successful loads are stored, so a device whose ATDF cannot be read is looked up
            // and parsed again on every call.
            atdf.ifPresent(a -> {
                AvrToolsDeviceFileType type = INSTANCE.cache.put(deviceName, a);
            });
            return atdf;
        }
    }

    /**
     * Get ATDF file for specified device
     *
     * @param deviceName The name of the device for which we want the ATDF.
     * @return Device's ATDF or {@code Optional.empty} if we cannot read the
     * ATDF.
     */
    public static Optional<AvrToolsDeviceFileType> get(String deviceName) {
        return AtdfCache.INSTANCE.get(deviceName);
    }

    /**
     * Get a DeviceQuery for the deviceName.
     *
     * @param deviceName for which we want query information
     * @return DeviceQuery for named device or empty, if it fails
     */
    public static Optional<DeviceQuery> getQuery(String deviceName) {
        return get(deviceName).map(DeviceQuery::new);
    }

    private static Optional<AvrToolsDeviceFileType> getAtdf(String deviceName) {
        // Each step maps over Optional, so a null provider, device or location ends the chain as
        // empty instead of throwing.
        Optional<PackRepoProvider> provider = Optional.ofNullable(PackManagerService.getPackRepoProvider());
        Optional<Device> device = provider.map(p -> p.getLatestVersionOfDevice(deviceName));
        Optional<Path> atdfLocation = device.map(d -> d.getATDFLocation());
        Optional<File> atdfFile = atdfLocation.map(Path::toFile);
        return atdfFile.flatMap(DeviceInfoFactory::unmarshall);

    }

    private static Optional<AvrToolsDeviceFileType> unmarshall(File atdfPath) {
        try {
            // A new JAXBContext is built for the generated package on every uncached load.
            JAXBContext jaxbContext = JAXBContext.newInstance(ATDF_PACKAGE);

            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            try (InputStream stream = new FileInputStream(atdfPath);) {

                XMLInputFactory factory = XMLInputFactory.newInstance();
                // With external entities turned off, the StAX parser does not resolve external
                // entity references in the ATDF file.
                factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                XMLStreamReader parser = factory.createXMLStreamReader(stream);

                // Passing the declared type lets unmarshalling proceed without a registered root
                // element, and JAXBIntrospector unwraps the result.
                JAXBElement<AvrToolsDeviceFileType> element = unmarshaller.unmarshal(parser, AvrToolsDeviceFileType.class);
                AvrToolsDeviceFileType atdf = (AvrToolsDeviceFileType) JAXBIntrospector.getValue(element);
                return Optional.of(atdf);
            }
        } catch (JAXBException | IOException | XMLStreamException ex) {
            // Any parse, I/O or stream error becomes empty with nothing logged, and
            // try-with-resources has already closed the stream.
            return Optional.empty();
        }
    }

}
