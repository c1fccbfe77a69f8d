// Stands in for the outside pack library com.microchip.packslib (not available): only the members
// the pack manager service calls. It reads the device packs installed in the pack folders on disk,
// <packsRoot>/<vendor>/<pack>/<version>/ with a <vendor>.<pack>.pdsc description and device files
// under edc/<device>.PIC; it downloads nothing.
package com.microchip.packslib.parsers;

import com.microchip.packslib.ComponentResolutionStatus;
import com.microchip.packslib.FilterAttribute;
import com.microchip.packslib.FilterCriteria;
import com.microchip.packslib.IComponent;
import com.microchip.packslib.IDevice;
import com.microchip.packslib.IPack;
import com.microchip.packslib.IPackManager;
import com.microchip.packslib.IPackRelease;
import com.microchip.packslib.PackContext;
import com.microchip.packslib.parsers.PdscModel.Component;
import com.microchip.packslib.parsers.PdscModel.Device;
import com.microchip.packslib.parsers.PdscModel.Pack;
import com.microchip.packslib.parsers.PdscModel.Prerequisite;
import com.microchip.packslib.parsers.PdscModel.Release;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The pack manager: one instance, reading the user pack folder (system property
 * packslib.userpacksfolder, else ~/.mchp_packs) and the system pack folder (packslib.packsfolder).
 */
public class PackManager implements IPackManager {

    static final Logger LOGGER = Logger.getLogger(PackManager.class.getName());

    public static final String USER_PACKS_PROPERTY = "packslib.userpacksfolder";
    public static final String SYSTEM_PACKS_PROPERTY = "packslib.packsfolder";

    static final String TOOL_PACK_CCLASS = "ToolFirmware";

    private static PackManager instance;

    /** The packs read from disk; null until first needed. */
    private volatile List<Pack> packs;

    /** Consumer (IDE, IPE) name to version, as last given by updateToolSupport. */
    private final Map<String, String> consumerVersions = new HashMap<>();

    private PackManager() {
    }

    public static synchronized PackManager getInstance() {
        if (instance == null) {
            instance = new PackManager();
        }
        return instance;
    }

    // ------------------------------------------------------------ cache and repositories

    @Override
    public Path getSystemRepoLocation() {
        String p = System.getProperty(SYSTEM_PACKS_PROPERTY);
        return p == null || p.trim().isEmpty() ? null : Paths.get(p);
    }

    @Override
    public Path getUserRepoLocation() {
        String p = System.getProperty(USER_PACKS_PROPERTY);
        if (p == null || p.trim().isEmpty()) {
            String home = System.getProperty("user.home");
            return home == null ? null : Paths.get(home, ".mchp_packs");
        }
        return Paths.get(p);
    }

    /** Reads the pack folders again. */
    @Override
    public synchronized void updateCache() {
        packs = scan();
    }

    public void checkAndPerformCacheInit() {
        if (packs == null) {
            synchronized (this) {
                if (packs == null) {
                    packs = scan();
                }
            }
        }
    }

    /**
     * No pack server is reachable from here: the pack information is what the pack folders hold,
     * so there is no index to fetch.
     */
    public void downloadLatestIndexFile() {
        LOGGER.fine("No pack index is downloaded; packs are read from the pack folders only");
    }

    /**
     * Takes the tool support description and the versions of the consuming programs (IDE, IPE).
     */
    public void updateToolSupport(InputStream toolSupport, Map<String, String> consumerVersionInfo) {
        synchronized (consumerVersions) {
            consumerVersions.clear();
            if (consumerVersionInfo != null) {
                consumerVersions.putAll(consumerVersionInfo);
            }
        }
        if (toolSupport != null) {
            try {
                toolSupport.close();
            } catch (IOException ex) {
                // nothing kept open
            }
        }
    }

    private List<Pack> packs() {
        checkAndPerformCacheInit();
        return packs;
    }

    private List<Pack> scan() {
        Map<String, Pack> byKey = new LinkedHashMap<>();
        Path user = getUserRepoLocation();
        Path system = getSystemRepoLocation();
        scanRoot(user, true, byKey);
        if (system != null && (user == null || !system.toAbsolutePath().normalize().equals(user.toAbsolutePath().normalize()))) {
            scanRoot(system, false, byKey);
        }
        List<Pack> list = new ArrayList<>(byKey.values());
        list.forEach(Pack::sort);
        list.sort(Comparator.comparing((Pack p) -> p.name.toLowerCase(Locale.ROOT)).thenComparing(p -> p.vendor.toLowerCase(Locale.ROOT)));
        return list;
    }

    private static List<Path> subFolders(Path dir) {
        if (dir == null || !Files.isDirectory(dir)) {
            return Collections.emptyList();
        }
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(Files::isDirectory)
                    .filter(p -> !p.getFileName().toString().startsWith("."))
                    .sorted()
                    .collect(Collectors.toList());
        } catch (IOException ex) {
            return Collections.emptyList();
        }
    }

    private static boolean isPackFolder(Path dir) {
        if (Files.isDirectory(dir.resolve("edc"))) {
            return true;
        }
        try (Stream<Path> s = Files.list(dir)) {
            return s.anyMatch(p -> p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".pdsc"));
        } catch (IOException ex) {
            return false;
        }
    }

    private static void scanRoot(Path root, boolean userRepo, Map<String, Pack> byKey) {
        for (Path vendorDir : subFolders(root)) {
            for (Path nameDir : subFolders(vendorDir)) {
                for (Path versionDir : subFolders(nameDir)) {
                    if (!isPackFolder(versionDir)) {
                        continue;
                    }
                    Release rel = PdscModel.readRelease(versionDir, vendorDir.getFileName().toString(),
                            nameDir.getFileName().toString(), versionDir.getFileName().toString(), userRepo);
                    String key = (rel.vendor + "|" + rel.name).toLowerCase(Locale.ROOT);
                    Pack pack = byKey.computeIfAbsent(key, k -> new Pack(rel.name, rel.vendor));
                    // the user folder is read first and wins over the same release in the system folder
                    if (pack.getSpecificRelease(rel.version) == null) {
                        pack.releases.add(rel);
                    }
                }
            }
        }
    }

    private List<Release> allReleases() {
        List<Release> list = new ArrayList<>();
        for (Pack p : packs()) {
            list.addAll(p.releases);
        }
        return list;
    }

    private List<Release> latestReleases() {
        List<Release> list = new ArrayList<>();
        for (Pack p : packs()) {
            if (!p.releases.isEmpty()) {
                list.add(p.releases.get(p.releases.size() - 1));
            }
        }
        return list;
    }

    private static Comparator<Release> byVersion() {
        return (a, b) -> PdscModel.compareVersions(a.version, b.version);
    }

    @Override
    public List<IPack> getInstalledPacks() {
        return packs().stream().filter(p -> !p.getListOfInstalledReleases().isEmpty()).collect(Collectors.toList());
    }

    @Override
    public List<IPack> getLastKnownPackInformation() {
        return new ArrayList<>(packs());
    }

    @Override
    public IPack getPackByNameAndVendor(String packName, String packVendor) {
        for (Pack p : packs()) {
            if (p.name.equalsIgnoreCase(packName)
                    && (packVendor == null || packVendor.isEmpty()
                        || PdscModel.stripVendorId(p.vendor).equalsIgnoreCase(PdscModel.stripVendorId(packVendor)))) {
                return p;
            }
        }
        return null;
    }

    /** Packs cannot be fetched here; they are installed by putting their folder in a pack folder. */
    @Override
    public void downloadAndInstallPack(PackContext pack, boolean installDependencies) {
        throw new UnsupportedOperationException("Cannot download pack " + pack + ": unpack it under "
                + getUserRepoLocation() + File.separator + "<vendor>" + File.separator + "<pack>" + File.separator + "<version>");
    }

    /** Deletes a release folder from the user pack folder; the system pack folder is left alone. */
    @Override
    public synchronized void uninstallPack(String packName, String packVendor, String packVersion) {
        IPack pack = getPackByNameAndVendor(packName, packVendor);
        Release rel = pack == null ? null : (Release) pack.getSpecificRelease(packVersion);
        if (rel == null) {
            throw new IllegalArgumentException("Pack not installed: " + packVendor + "." + packName + "." + packVersion);
        }
        if (!rel.userRepo) {
            throw new IllegalStateException("Pack " + packName + " " + packVersion + " is in the system pack folder and cannot be removed");
        }
        try (Stream<Path> s = Files.walk(rel.dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(p);
            }
            // drop the pack and vendor folders once empty
            Path nameDir = rel.dir.getParent();
            for (Path d = nameDir; d != null && d.getParent() != null && !d.equals(getUserRepoLocation()); d = d.getParent()) {
                try (Stream<Path> left = Files.list(d)) {
                    if (left.findAny().isPresent()) {
                        break;
                    }
                }
                Files.delete(d);
            }
        } catch (IOException ex) {
            throw new RuntimeException("Could not remove " + rel.dir + ": " + ex.getMessage(), ex);
        } finally {
            packs = scan();
        }
    }

    // ------------------------------------------------------------ devices

    private static Device newest(List<Release> releases, String deviceName, String ideName, String ideVersion) {
        Device best = null;
        for (Release r : releases) {
            Device d = (Device) r.getDeviceByName(deviceName);
            if (d == null || (ideName != null && !d.meetsPrerequisitesForComponent(ideName, ideVersion))) {
                continue;
            }
            if (best == null || PdscModel.compareVersions(r.version, best.rel.version) > 0) {
                best = d;
            }
        }
        return best;
    }

    @Override
    public IDevice getDevice(String deviceName) {
        return getLatestVersionOfDevice(deviceName);
    }

    @Override
    public IDevice getLatestVersionOfDevice(String deviceName) {
        return deviceName == null ? null : newest(allReleases(), deviceName, null, null);
    }

    @Override
    public IDevice getVersionOfDevice(String deviceName, String packName, String packVersion) {
        return getVersionOfDevice(deviceName, packName, null, packVersion);
    }

    @Override
    public IDevice getVersionOfDevice(String deviceName, String packName, String packVendor, String packVersion) {
        for (Release r : allReleases()) {
            if (r.name.equalsIgnoreCase(packName) && r.version.equals(packVersion)
                    && (packVendor == null || packVendor.isEmpty() || r.vendor.equalsIgnoreCase(packVendor))) {
                IDevice d = r.getDeviceByName(deviceName);
                if (d != null) {
                    return d;
                }
            }
        }
        return null;
    }

    @Override
    public IDevice getLatestVersionOfCompatibleDevice(String deviceName, String ideName, String ideVersion) {
        return newest(allReleases(), deviceName, ideName, ideVersion);
    }

    @Override
    public PackContext getLatestPackContextFromLocal(String deviceName, String ideName, String ideVersion) {
        Device d = newest(allReleases(), deviceName, ideName, ideVersion);
        return d == null ? null : d.rel.context();
    }

    // ------------------------------------------------------------ components

    /** The name a filter attribute has in a pack description: DNAME -> Dname, DSUBFAMILY -> DsubFamily. */
    private static String pdscName(FilterAttribute a) {
        switch (a) {
            case DSUBFAMILY:
                return "DsubFamily";
            case CAPIVERSION:
                return "Capiversion";
            default:
                String n = a.name();
                return n.charAt(0) + n.substring(1).toLowerCase(Locale.ROOT);
        }
    }

    private boolean matches(Component c, List<FilterCriteria> filters) {
        Map<String, String> env = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        String deviceName = null;
        for (FilterCriteria f : filters == null ? Collections.<FilterCriteria>emptyList() : filters) {
            if (f == null || f.getAttribute() == null || f.getValue() == null || f.getValue().isEmpty()) {
                continue;
            }
            FilterAttribute a = f.getAttribute();
            String v = f.getValue();
            if (a == FilterAttribute.PNAME) {
                if (!c.rel.name.equalsIgnoreCase(v)) {
                    return false;
                }
            } else if (a.name().startsWith("C")) {
                String have = c.attrs.get(pdscName(a));
                if (have == null || !PdscModel.wildcardMatch(v, have)) {
                    return false;
                }
            } else {
                env.put(pdscName(a), v);
                if (a == FilterAttribute.DNAME) {
                    deviceName = v;
                }
            }
        }
        if (deviceName != null) {
            Device own = (Device) c.rel.getDeviceByName(deviceName);
            // the components of a device pack serve the devices of that pack
            if (own == null && !c.rel.devices.isEmpty()) {
                return false;
            }
            Device dev = own != null ? own : newest(allReleases(), deviceName, null, null);
            if (dev != null) {
                dev.attrs.forEach(env::putIfAbsent);
            }
        }
        return PdscModel.conditionHolds(c.rel, c.condition, env, 0);
    }

    private List<Component> find(List<Release> releases, List<FilterCriteria> filters) {
        List<Component> found = new ArrayList<>();
        for (Release r : releases) {
            for (Component c : r.components) {
                if (matches(c, filters)) {
                    found.add(c);
                }
            }
        }
        return found;
    }

    private List<Release> releasesOf(List<PackContext> contexts) {
        List<Release> list = new ArrayList<>();
        for (Release r : allReleases()) {
            for (PackContext pc : contexts == null ? Collections.<PackContext>emptyList() : contexts) {
                if (r.name.equalsIgnoreCase(pc.getPackName())
                        && (pc.getPackVendor() == null || pc.getPackVendor().isEmpty() || r.vendor.equalsIgnoreCase(pc.getPackVendor()))
                        && (pc.getPackVersion() == null || pc.getPackVersion().isEmpty() || r.version.equals(pc.getPackVersion()))) {
                    list.add(r);
                    break;
                }
            }
        }
        return list;
    }

    private static Comparator<Component> newestComponent() {
        return (a, b) -> {
            int c = PdscModel.compareVersions(a.getCversion(), b.getCversion());
            return c != 0 ? c : PdscModel.compareVersions(a.rel.version, b.rel.version);
        };
    }

    /**
     * One component kind found: its newest version, RESOLVED when all it requires is found too.
     * Several kinds found: MULTIPLE_COMPONENTS_FOUND.
     */
    private IComponent resolve(List<Component> found) {
        if (found.isEmpty()) {
            return null;
        }
        Map<String, List<Component>> kinds = new LinkedHashMap<>();
        for (Component c : found) {
            kinds.computeIfAbsent(c.identity(), k -> new ArrayList<>()).add(c);
        }
        Component best = Collections.max(kinds.values().iterator().next(), newestComponent());
        int[] missing = {0};
        List<IComponent> deps = findDependencies(best, missing);
        ComponentResolutionStatus status = kinds.size() > 1 ? ComponentResolutionStatus.MULTIPLE_COMPONENTS_FOUND
                : missing[0] > 0 ? ComponentResolutionStatus.UNRESOLVED : ComponentResolutionStatus.RESOLVED;
        return best.resolved(status, deps);
    }

    List<IComponent> findDependencies(Component c) {
        return findDependencies(c, new int[1]);
    }

    /** The newest component of the latest pack versions for each component the condition requires. */
    private List<IComponent> findDependencies(Component c, int[] missing) {
        List<Map<String, String>> required = new ArrayList<>();
        PdscModel.collectComponentRequirements(c.rel, c.condition, required, 0);
        List<IComponent> deps = new ArrayList<>();
        for (Map<String, String> req : required) {
            List<Component> candidates = new ArrayList<>();
            for (Release r : latestReleases()) {
                for (Component other : r.components) {
                    if (other != c && meetsRequirement(other, req)) {
                        candidates.add(other);
                    }
                }
            }
            if (candidates.isEmpty()) {
                missing[0]++;
            } else {
                deps.add(Collections.max(candidates, newestComponent()).resolved(ComponentResolutionStatus.RESOLVED, null));
            }
        }
        return deps;
    }

    private static boolean meetsRequirement(Component c, Map<String, String> req) {
        for (Map.Entry<String, String> e : req.entrySet()) {
            String have = c.attrs.get(e.getKey());
            if (have == null) {
                return false;
            }
            if (e.getKey().equalsIgnoreCase("Cversion")) {
                if (!new Prerequisite(e.getKey(), e.getValue()).isVersionMatching(have)) {
                    return false;
                }
            } else if (e.getKey().equalsIgnoreCase("Cvendor")) {
                if (!PdscModel.wildcardMatch(PdscModel.stripVendorId(e.getValue()), PdscModel.stripVendorId(have))) {
                    return false;
                }
            } else if (!PdscModel.wildcardMatch(e.getValue(), have)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public List<IComponent> getComponentsWithPackContext(List<FilterCriteria> filters, List<PackContext> packContexts) {
        return new ArrayList<>(find(releasesOf(packContexts), filters));
    }

    @Override
    public IComponent resolveComponentWithPackContext(List<FilterCriteria> filters, List<PackContext> packContexts) {
        return resolve(find(releasesOf(packContexts), filters));
    }

    @Override
    public List<IComponent> getComponentsFromAllPackVersions(List<FilterCriteria> filters) {
        return new ArrayList<>(find(allReleases(), filters));
    }

    @Override
    public IComponent resolveComponent(List<FilterCriteria> filters) {
        return resolve(find(allReleases(), filters));
    }

    @Override
    public List<IComponent> getComponentsFromLatestPackVersions(List<FilterCriteria> filters) {
        return new ArrayList<>(find(latestReleases(), filters));
    }

    @Override
    public IComponent resolveComponentFromLatestPackVersions(List<FilterCriteria> filters) {
        return resolve(find(latestReleases(), filters));
    }

    // ------------------------------------------------------------ tool packs

    /**
     * Releases holding a tool firmware component (Cclass ToolFirmware) for the tool (its Csub; any
     * tool when null) that serves the device (any device when null) and suits the program version.
     */
    private List<Release> toolPackReleases(String deviceName, String toolName, String ideName, String ideVersion) {
        List<FilterCriteria> filters = new ArrayList<>();
        filters.add(new FilterCriteria(FilterAttribute.CCLASS, TOOL_PACK_CCLASS));
        if (toolName != null) {
            filters.add(new FilterCriteria(FilterAttribute.CSUB, toolName));
        }
        if (deviceName != null) {
            filters.add(new FilterCriteria(FilterAttribute.DNAME, deviceName));
        }
        List<Release> list = new ArrayList<>();
        for (Component c : find(allReleases(), filters)) {
            if (list.contains(c.rel)) {
                continue;
            }
            if (ideName != null && !meetsPrerequisites(c.rel, ideName, ideVersion)) {
                continue;
            }
            list.add(c.rel);
        }
        return list;
    }

    private static boolean meetsPrerequisites(Release r, String component, String version) {
        for (Prerequisite p : r.prerequisites) {
            if (p.getComponent().equalsIgnoreCase(component) && !p.isVersionMatching(version)) {
                return false;
            }
        }
        return true;
    }

    /** The newest release of each pack among the given releases. */
    private static List<Release> newestOfEachPack(List<Release> releases) {
        Map<String, Release> newest = new LinkedHashMap<>();
        for (Release r : releases) {
            newest.merge((r.vendor + "|" + r.name).toLowerCase(Locale.ROOT), r,
                    (a, b) -> PdscModel.compareVersions(a.version, b.version) >= 0 ? a : b);
        }
        return new ArrayList<>(newest.values());
    }

    @Override
    public List<String> getCompatibleToolPacks(String deviceName, String ideName, String ideVersion) {
        return toolPackReleases(deviceName, null, ideName, ideVersion).stream()
                .map(r -> r.name).distinct().collect(Collectors.toList());
    }

    @Override
    public List<PackContext> getLatestCompatibleToolPacks(String deviceName, String ideName, String ideVersion) {
        return newestOfEachPack(toolPackReleases(deviceName, null, ideName, ideVersion)).stream()
                .map(Release::context).collect(Collectors.toList());
    }

    @Override
    public boolean isCompatibleToolPackInstalled(String deviceName, String toolName, String ideName, String ideVersion) {
        return toolPackReleases(deviceName, toolName, ideName, ideVersion).stream().anyMatch(Release::isInstalled);
    }

    @Override
    public IPackRelease getLatestInstalledCompatibleToolPackRelease(String deviceName, String toolName, String ideName, String ideVersion) {
        return toolPackReleases(deviceName, toolName, ideName, ideVersion).stream()
                .filter(Release::isInstalled).max(byVersion()).orElse(null);
    }

    @Override
    public PackContext getLatestCompatibleToolPack(String deviceName, String toolName, String ideName, String ideVersion) {
        return toolPackReleases(deviceName, toolName, ideName, ideVersion).stream()
                .max(byVersion()).map(Release::context).orElse(null);
    }

    @Override
    public boolean isToolPackAvailableForTool(String toolName) {
        return !toolPackReleases(null, toolName, null, null).isEmpty();
    }

    @Override
    public IPackRelease getSpecificToolPackRelease(String deviceName, String toolName, String packVersion) {
        for (Release r : toolPackReleases(deviceName, toolName, null, null)) {
            if (r.version.equals(packVersion)) {
                return r;
            }
        }
        return null;
    }

    @Override
    public boolean isCompatibleDfpInstalled(String deviceName, String ideName, String ideVersion) {
        return getLatestVersionOfCompatibleDevice(deviceName, ideName, ideVersion) != null;
    }

    /** Every tool that has a tool pack for the device has one that suits the program version. */
    @Override
    public boolean areCompatibleToolPacksInstalled(String deviceName, String ideName, String ideVersion) {
        List<String> tools = new ArrayList<>();
        List<FilterCriteria> filters = new ArrayList<>();
        filters.add(new FilterCriteria(FilterAttribute.CCLASS, TOOL_PACK_CCLASS));
        filters.add(new FilterCriteria(FilterAttribute.DNAME, deviceName));
        for (Component c : find(allReleases(), filters)) {
            if (c.getCsub() != null && !tools.contains(c.getCsub())) {
                tools.add(c.getCsub());
            }
        }
        for (String tool : tools) {
            if (!isCompatibleToolPackInstalled(deviceName, tool, ideName, ideVersion)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isCompatibleSupportInstalled(String deviceName, String toolName, String ideName, String ideVersion) {
        return isCompatibleDfpInstalled(deviceName, ideName, ideVersion)
                && (!isToolPackAvailableForTool(toolName) || isCompatibleToolPackInstalled(deviceName, toolName, ideName, ideVersion));
    }

    @Override
    public boolean isCompatibleSupportInstalled(String deviceName, String ideName, String ideVersion) {
        return isCompatibleDfpInstalled(deviceName, ideName, ideVersion)
                && areCompatibleToolPacksInstalled(deviceName, ideName, ideVersion);
    }

    /** The newest compatible device pack followed by the newest compatible tool pack of the tool. */
    @Override
    public List<PackContext> getLatestCompatibleSupport(String deviceName, String toolName, String ideName, String ideVersion) {
        List<PackContext> list = new ArrayList<>();
        PackContext dfp = getLatestPackContextFromLocal(deviceName, ideName, ideVersion);
        if (dfp != null) {
            list.add(dfp);
        }
        PackContext toolPack = getLatestCompatibleToolPack(deviceName, toolName, ideName, ideVersion);
        if (toolPack != null) {
            list.add(toolPack);
        }
        return list;
    }

    /** The newest compatible device pack followed by the newest compatible tool pack of each tool. */
    @Override
    public List<PackContext> getLatestCompatibleSupport(String deviceName, String ideName, String ideVersion) {
        List<PackContext> list = new ArrayList<>();
        PackContext dfp = getLatestPackContextFromLocal(deviceName, ideName, ideVersion);
        if (dfp != null) {
            list.add(dfp);
        }
        list.addAll(getLatestCompatibleToolPacks(deviceName, ideName, ideVersion));
        return list;
    }

    // ------------------------------------------------------------ updates

    /** A known release newer than the newest installed release of an installed pack, fit for the program version. */
    @Override
    public boolean packUpdatesAvailable(String ideName, String ideVersion) {
        for (Pack p : packs()) {
            IPackRelease installed = p.getLatestInstalledRelease();
            if (installed == null) {
                continue;
            }
            for (Release r : p.releases) {
                if (!r.isInstalled() && PdscModel.compareVersions(r.version, installed.getVersion()) > 0
                        && meetsPrerequisites(r, ideName, ideVersion)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A known pack of which no release is installed, fit for the program version. */
    @Override
    public boolean newPacksAvailable(String ideName, String ideVersion) {
        for (Pack p : packs()) {
            if (p.getLatestInstalledRelease() == null
                    && p.releases.stream().anyMatch(r -> meetsPrerequisites(r, ideName, ideVersion))) {
                return true;
            }
        }
        return false;
    }
}
