// Stands in for the outside pack library com.microchip.packslib (not available): the pack, release,
// device and component objects it builds from a pack folder and its .pdsc pack description.
package com.microchip.packslib.parsers;

import com.microchip.packslib.ComponentResolutionStatus;
import com.microchip.packslib.ICompilerInfo;
import com.microchip.packslib.IComponent;
import com.microchip.packslib.IDevice;
import com.microchip.packslib.IPack;
import com.microchip.packslib.IPackRelease;
import com.microchip.packslib.IPrerequisite;
import com.microchip.packslib.IProcessor;
import com.microchip.packslib.IProject;
import com.microchip.packslib.IResourceFile;
import com.microchip.packslib.PackContext;
import com.microchip.packslib.packelements.ResourceFileCategory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reads one pack release folder &lt;root&gt;/&lt;vendor&gt;/&lt;pack&gt;/&lt;version&gt;/ with its
 * &lt;vendor&gt;.&lt;pack&gt;.pdsc description, and holds what was read.
 */
final class PdscModel {

    private PdscModel() {
    }

    // ---------------------------------------------------------------- helpers

    /** Compares dotted versions part by part, numerically where both parts are numbers. */
    static int compareVersions(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        String[] pa = a.trim().split("[.\\-+]");
        String[] pb = b.trim().split("[.\\-+]");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            if (x.matches("\\d+") && y.matches("\\d+")) {
                c = new java.math.BigInteger(x).compareTo(new java.math.BigInteger(y));
            } else {
                c = x.compareToIgnoreCase(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /** Case-insensitive match of a value against a pattern with the wildcards '*' and '?'. */
    static boolean wildcardMatch(String pattern, String value) {
        if (pattern == null || value == null) {
            return false;
        }
        StringBuilder re = new StringBuilder();
        for (char ch : pattern.toCharArray()) {
            if (ch == '*') {
                re.append(".*");
            } else if (ch == '?') {
                re.append('.');
            } else {
                re.append(java.util.regex.Pattern.quote(String.valueOf(ch)));
            }
        }
        return java.util.regex.Pattern.compile(re.toString(), java.util.regex.Pattern.CASE_INSENSITIVE)
                .matcher(value).matches();
    }

    /** "Microchip:3" -> "Microchip": the vendor id after the colon is not compared. */
    static String stripVendorId(String vendor) {
        if (vendor == null) {
            return null;
        }
        int colon = vendor.indexOf(':');
        return colon < 0 ? vendor : vendor.substring(0, colon);
    }

    private static String localName(Node n) {
        String name = n.getNodeName();
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(colon + 1);
    }

    static List<Element> children(Element e, String name) {
        List<Element> list = new ArrayList<>();
        if (e == null) {
            return list;
        }
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || localName(n).equals(name))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    static Element child(Element e, String name) {
        List<Element> list = children(e, name);
        return list.isEmpty() ? null : list.get(0);
    }

    static String text(Element e) {
        return e == null ? null : e.getTextContent().trim();
    }

    static String attr(Element e, String name) {
        if (e == null || !e.hasAttribute(name)) {
            return null;
        }
        return e.getAttribute(name);
    }

    /** Looks for a file in a folder whatever the case of its name. */
    static Path findIgnoringCase(Path folder, String fileName) {
        if (folder == null || !Files.isDirectory(folder)) {
            return null;
        }
        Path exact = folder.resolve(fileName);
        if (Files.isRegularFile(exact)) {
            return exact;
        }
        File[] files = folder.toFile().listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().equalsIgnoreCase(fileName)) {
                    return f.toPath();
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- reading

    /**
     * Reads the release in the given folder; vendor, name and version default to the folder names
     * and are overridden by the pack description where it has them.
     */
    static Release readRelease(Path dir, String vendor, String name, String version, boolean userRepo) {
        Release rel = new Release();
        rel.dir = dir;
        rel.vendor = vendor;
        rel.name = name;
        rel.version = version;
        rel.userRepo = userRepo;

        Path pdsc = findIgnoringCase(dir, vendor + "." + name + ".pdsc");
        if (pdsc == null) {
            try (Stream<Path> s = Files.list(dir)) {
                pdsc = s.filter(p -> p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".pdsc"))
                        .findFirst().orElse(null);
            } catch (IOException ex) {
                pdsc = null;
            }
        }
        if (pdsc != null) {
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                dbf.setNamespaceAware(false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                Element root = db.parse(pdsc.toFile()).getDocumentElement();
                readPackage(rel, root);
            } catch (Exception ex) {
                PackManager.LOGGER.warning("Could not read pack description " + pdsc + ": " + ex.getMessage());
            }
        }
        // Device files without an entry in the description are devices of the pack too.
        Path edc = dir.resolve("edc");
        if (Files.isDirectory(edc)) {
            try (Stream<Path> s = Files.list(edc)) {
                for (Path p : s.collect(Collectors.toList())) {
                    String file = p.getFileName().toString();
                    if (file.toUpperCase(Locale.ROOT).endsWith(".PIC")) {
                        String devName = file.substring(0, file.length() - 4);
                        if (rel.getDeviceByName(devName) == null) {
                            Device d = new Device(rel);
                            d.attrs.put("Dname", devName);
                            rel.devices.add(d);
                        }
                    }
                }
            } catch (IOException ex) {
                // no device files
            }
        }
        return rel;
    }

    private static void readPackage(Release rel, Element root) {
        String v = text(child(root, "vendor"));
        if (v != null && !v.isEmpty()) {
            rel.vendor = v;
        }
        String n = text(child(root, "name"));
        if (n != null && !n.isEmpty()) {
            rel.name = n;
        }
        rel.description = text(child(root, "description"));
        for (Element r : children(child(root, "releases"), "release")) {
            if (compareVersions(attr(r, "version"), rel.version) == 0) {
                String t = text(r);
                if (t != null && !t.isEmpty()) {
                    rel.description = t;
                }
                String dep = attr(r, "deprecated");
                rel.deprecationDate = dep == null || dep.isEmpty() ? null : dep;
                String rep = attr(r, "replacement");
                rel.replacement = rep == null || rep.isEmpty() ? null : rep;
            }
        }
        // requirements: every element naming a component and a version range
        readRequirements(rel, child(root, "requirements"));
        for (Element c : children(child(root, "conditions"), "condition")) {
            rel.conditions.put(attr(c, "id"), c);
        }
        for (Element fam : children(child(root, "devices"), "family")) {
            readDeviceLevel(rel, fam, new TreeMap<>(String.CASE_INSENSITIVE_ORDER), null);
        }
        Element comps = child(root, "components");
        for (Element e : children(comps, null)) {
            if (localName(e).equals("component")) {
                rel.components.add(readComponent(rel, e, null));
            } else if (localName(e).equals("bundle")) {
                for (Element c : children(e, "component")) {
                    rel.components.add(readComponent(rel, c, e));
                }
            }
        }
    }

    private static void readRequirements(Release rel, Element e) {
        for (Element c : children(e, null)) {
            String name = attr(c, "name");
            String version = attr(c, "version");
            if (name != null && version != null) {
                rel.prerequisites.add(new Prerequisite(name, version));
            }
            readRequirements(rel, c);
        }
    }

    /** family / subFamily / device / variant: attributes and the processor are inherited downwards. */
    private static void readDeviceLevel(Release rel, Element e, Map<String, String> inherited, String description) {
        Map<String, String> attrs = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        attrs.putAll(inherited);
        NamedNodeMap map = e.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            attrs.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
        }
        for (Element p : children(e, "processor")) {
            NamedNodeMap pm = p.getAttributes();
            for (int i = 0; i < pm.getLength(); i++) {
                attrs.put(pm.item(i).getNodeName(), pm.item(i).getNodeValue());
            }
        }
        String desc = text(child(e, "description"));
        if (desc == null) {
            desc = description;
        }
        String level = localName(e);
        if (level.equals("device") || level.equals("variant")) {
            String devName = level.equals("variant") ? attrs.get("Dvariant") : attrs.get("Dname");
            if (devName != null && rel.getDeviceByName(devName) == null) {
                Device d = new Device(rel);
                d.attrs.putAll(attrs);
                d.attrs.put("Dname", devName);
                d.description = desc;
                rel.devices.add(d);
            }
        }
        for (Element c : children(e, null)) {
            String cl = localName(c);
            if (cl.equals("subFamily") || cl.equals("device") || cl.equals("variant")) {
                readDeviceLevel(rel, c, attrs, desc);
            }
        }
    }

    private static Component readComponent(Release rel, Element e, Element bundle) {
        Component c = new Component(rel);
        if (bundle != null) {
            for (String a : new String[]{"Cbundle", "Cclass", "Cversion", "Cvendor"}) {
                if (attr(bundle, a) != null) {
                    c.attrs.put(a, attr(bundle, a));
                }
            }
        }
        NamedNodeMap map = e.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            c.attrs.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
        }
        if (!c.attrs.containsKey("Cvendor")) {
            c.attrs.put("Cvendor", rel.vendor);
        }
        if (!c.attrs.containsKey("Cversion")) {
            c.attrs.put("Cversion", rel.version);
        }
        c.condition = attr(e, "condition");
        for (Element f : children(child(e, "files"), "file")) {
            c.files.add(new ResourceFile(rel, f));
        }
        return c;
    }

    // ---------------------------------------------------------------- conditions

    /**
     * Whether a condition of this release holds for the given attributes (Dname, Dcore, Tcompiler,
     * ...). An attribute the environment does not know does not make a require or accept fail.
     */
    static boolean conditionHolds(Release rel, String id, Map<String, String> env, int depth) {
        if (id == null || id.isEmpty() || depth > 32) {
            return true;
        }
        Element c = rel.conditions.get(id);
        if (c == null) {
            return true;
        }
        for (Element r : children(c, "require")) {
            if (!expressionMatches(rel, r, env, depth, true)) {
                return false;
            }
        }
        for (Element d : children(c, "deny")) {
            if (expressionMatches(rel, d, env, depth, false)) {
                return false;
            }
        }
        List<Element> accepts = children(c, "accept");
        if (accepts.isEmpty()) {
            return true;
        }
        for (Element a : accepts) {
            if (expressionMatches(rel, a, env, depth, true)) {
                return true;
            }
        }
        return false;
    }

    private static boolean expressionMatches(Release rel, Element e, Map<String, String> env, int depth, boolean unknownMatches) {
        NamedNodeMap map = e.getAttributes();
        boolean any = false;
        for (int i = 0; i < map.getLength(); i++) {
            String name = map.item(i).getNodeName();
            String value = map.item(i).getNodeValue();
            if (name.equals("condition")) {
                if (!conditionHolds(rel, value, env, depth + 1)) {
                    return false;
                }
                any = true;
                continue;
            }
            String have = env.get(name);
            if (name.startsWith("C") || have == null || have.isEmpty()) {
                // component requirements and unknown attributes are no test of the environment
                if (!unknownMatches) {
                    return false;
                }
                continue;
            }
            if (name.equals("Dvendor")) {
                value = stripVendorId(value);
                have = stripVendorId(have);
            }
            if (!wildcardMatch(value, have)) {
                return false;
            }
            any = true;
        }
        return any || unknownMatches;
    }

    /** The component requirements (require elements with C attributes) of a condition, followed recursively. */
    static void collectComponentRequirements(Release rel, String id, List<Map<String, String>> out, int depth) {
        if (id == null || depth > 32) {
            return;
        }
        Element c = rel.conditions.get(id);
        if (c == null) {
            return;
        }
        for (Element r : children(c, "require")) {
            Map<String, String> req = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            NamedNodeMap map = r.getAttributes();
            for (int i = 0; i < map.getLength(); i++) {
                String name = map.item(i).getNodeName();
                if (name.equals("condition")) {
                    collectComponentRequirements(rel, map.item(i).getNodeValue(), out, depth + 1);
                } else if (name.startsWith("C")) {
                    req.put(name, map.item(i).getNodeValue());
                }
            }
            if (!req.isEmpty()) {
                out.add(req);
            }
        }
    }

    // ---------------------------------------------------------------- model

    /** All releases of one pack (name and vendor), oldest first. */
    static final class Pack implements IPack {

        final String name;
        final String vendor;
        final List<Release> releases = new ArrayList<>();

        Pack(String name, String vendor) {
            this.name = name;
            this.vendor = vendor;
        }

        void sort() {
            releases.sort((a, b) -> compareVersions(a.version, b.version));
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public List<IPackRelease> getListOfReleases() {
            return new ArrayList<>(releases);
        }

        @Override
        public List<IPackRelease> getListOfInstalledReleases() {
            return releases.stream().filter(Release::isInstalled).collect(Collectors.toList());
        }

        @Override
        public IPackRelease getLatestInstalledRelease() {
            List<IPackRelease> installed = getListOfInstalledReleases();
            return installed.isEmpty() ? null : installed.get(installed.size() - 1);
        }

        @Override
        public IPackRelease getLatestRelease() {
            return releases.isEmpty() ? null : releases.get(releases.size() - 1);
        }

        @Override
        public IPackRelease getSpecificRelease(String version) {
            for (Release r : releases) {
                if (r.version.equals(version)) {
                    return r;
                }
            }
            return null;
        }

        @Override
        public List<String> getReleaseVersions() {
            return releases.stream().map(r -> r.version).collect(Collectors.toList());
        }

        @Override
        public boolean isDeprecated() {
            IPackRelease latest = getLatestRelease();
            return latest != null && latest.isDeprecated();
        }

        @Override
        public Optional<PackContext> getReplacement() {
            IPackRelease latest = getLatestRelease();
            return latest == null ? Optional.empty() : latest.getReplacement();
        }
    }

    /** One installed pack release folder. */
    static final class Release implements IPackRelease {

        Path dir;
        String name;
        String vendor;
        String version;
        String description;
        boolean userRepo;
        String deprecationDate;
        String replacement;
        final List<Device> devices = new ArrayList<>();
        final List<Component> components = new ArrayList<>();
        final List<Prerequisite> prerequisites = new ArrayList<>();
        final Map<String, Element> conditions = new LinkedHashMap<>();

        PackContext context() {
            return new PackContext(name, vendor, version);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getVendor() {
            return vendor;
        }

        @Override
        public String getVersion() {
            return version;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public boolean isInstalled() {
            return dir != null && Files.isDirectory(dir);
        }

        @Override
        public boolean isPartOfSystemRepo() {
            return !userRepo;
        }

        @Override
        public boolean isPartOfUserRepo() {
            return userRepo;
        }

        @Override
        public Optional<Path> getPath() {
            return Optional.ofNullable(dir);
        }

        @Override
        public List<IDevice> getDevices() {
            return new ArrayList<>(devices);
        }

        @Override
        public IDevice getDeviceByName(String deviceName) {
            for (Device d : devices) {
                if (d.getName().equalsIgnoreCase(deviceName)) {
                    return d;
                }
            }
            return null;
        }

        @Override
        public boolean isDeprecated() {
            return deprecationDate != null;
        }

        @Override
        public Optional<String> getDeprecationDate() {
            return Optional.ofNullable(deprecationDate);
        }

        /** The replacement is written "Vendor.Pack" or "Pack" (same vendor); its version is not given. */
        @Override
        public Optional<PackContext> getReplacement() {
            if (replacement == null) {
                return Optional.empty();
            }
            int dot = replacement.indexOf('.');
            if (dot > 0) {
                return Optional.of(new PackContext(replacement.substring(dot + 1), replacement.substring(0, dot), ""));
            }
            return Optional.of(new PackContext(replacement, vendor, ""));
        }
    }

    /** A device of a release, with its D attributes (Dname, Dfamily, Dcore, ...). */
    static final class Device implements IDevice {

        final Release rel;
        final Map<String, String> attrs = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        String description;

        Device(Release rel) {
            this.rel = rel;
        }

        @Override
        public String getName() {
            return attrs.get("Dname");
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public String getFamilyName() {
            return attrs.get("Dfamily");
        }

        @Override
        public String getPackName() {
            return rel.name;
        }

        @Override
        public String getPackVersion() {
            return rel.version;
        }

        @Override
        public String getPackVendor() {
            return rel.vendor;
        }

        @Override
        public Path getAbsolutePackLocation() {
            return rel.dir;
        }

        @Override
        public Path getDevicePICLocation() {
            return findIgnoringCase(rel.dir.resolve("edc"), getName() + ".PIC");
        }

        @Override
        public Path getDeviceATDFLocation() {
            return findIgnoringCase(rel.dir.resolve("atdf"), getName() + ".atdf");
        }

        @Override
        public Path getDeviceACLocation() {
            return findIgnoringCase(rel.dir.resolve("edc"), getName() + ".AC");
        }

        @Override
        public Path getDeviceACAsPICLocation(String deviceName) {
            return findIgnoringCase(rel.dir.resolve("edc"), deviceName + ".PIC");
        }

        /** Pack descriptions hold no project list; none is given. */
        @Override
        public List<IProject> getProjectList() {
            return Collections.emptyList();
        }

        @Override
        public List<IPrerequisite> getPrerequisiteList() {
            return new ArrayList<>(rel.prerequisites);
        }

        @Override
        public boolean meetsPrerequisitesForComponent(String component, String version) {
            for (Prerequisite p : rel.prerequisites) {
                if (p.getComponent().equalsIgnoreCase(component) && !p.isVersionMatching(version)) {
                    return false;
                }
            }
            return true;
        }

        /** The compiler support folders xc8, xc16, xc32 of the pack. */
        @Override
        public ICompilerInfo getCompilerInfo() {
            return new ICompilerInfo() {
                private String folder(String n) {
                    Path p = rel.dir.resolve(n);
                    return Files.isDirectory(p) ? p.toString() : null;
                }

                @Override
                public String getXC8Location() {
                    return folder("xc8");
                }

                @Override
                public String getXC16Location() {
                    return folder("xc16");
                }

                @Override
                public String getXC32Location() {
                    return folder("xc32");
                }
            };
        }

        @Override
        public IProcessor getProcessor() {
            String core = attrs.get("Dcore");
            return core == null ? null : () -> core;
        }

        /** The files kept for a kind of hardware tool in the folder of that name in the pack. */
        @Override
        public List<Path> getHwTool(String type) {
            Path folder = rel.dir.resolve(type);
            if (!Files.isDirectory(folder)) {
                return new ArrayList<>();
            }
            try (Stream<Path> s = Files.walk(folder)) {
                return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            } catch (IOException ex) {
                return new ArrayList<>();
            }
        }

        @Override
        public boolean isDeprecated() {
            return rel.isDeprecated();
        }

        @Override
        public Optional<String> getDeprecationDate() {
            return rel.getDeprecationDate();
        }
    }

    /** A requirement "name, min:max" of a release. */
    static final class Prerequisite implements IPrerequisite {

        private final String component;
        private final String min;
        private final String max;

        Prerequisite(String component, String range) {
            this.component = component;
            int colon = range.indexOf(':');
            String lo = colon < 0 ? range : range.substring(0, colon);
            String hi = colon < 0 ? "" : range.substring(colon + 1);
            this.min = lo.trim().isEmpty() ? null : lo.trim();
            this.max = hi.trim().isEmpty() ? null : hi.trim();
        }

        @Override
        public String getComponent() {
            return component;
        }

        @Override
        public String getMinVersionInclusive() {
            return min;
        }

        @Override
        public boolean isVersionMatching(String version) {
            if (version == null || version.isEmpty()) {
                return false;
            }
            if (min != null && compareVersions(version, min) < 0) {
                return false;
            }
            return max == null || compareVersions(version, max) <= 0;
        }
    }

    /** A component of a release, with its C attributes. */
    static final class Component implements IComponent {

        final Release rel;
        final Map<String, String> attrs = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final List<ResourceFile> files = new ArrayList<>();
        String condition;
        ComponentResolutionStatus status = ComponentResolutionStatus.RESOLVED;
        List<IComponent> dependents;

        Component(Release rel) {
            this.rel = rel;
        }

        /** A copy carrying the outcome of a resolution. */
        Component resolved(ComponentResolutionStatus s, List<IComponent> deps) {
            Component c = new Component(rel);
            c.attrs.putAll(attrs);
            c.files.addAll(files);
            c.condition = condition;
            c.status = s;
            c.dependents = deps;
            return c;
        }

        String identity() {
            return (attrs.get("Cvendor") + "|" + attrs.get("Cclass") + "|" + attrs.get("Cgroup") + "|"
                    + attrs.get("Csub") + "|" + attrs.get("Cvariant")).toLowerCase(Locale.ROOT);
        }

        @Override
        public String getCclass() {
            return attrs.get("Cclass");
        }

        @Override
        public String getCgroup() {
            return attrs.get("Cgroup");
        }

        @Override
        public String getCsub() {
            return attrs.get("Csub");
        }

        @Override
        public String getCvendor() {
            return attrs.get("Cvendor");
        }

        @Override
        public String getCversion() {
            return attrs.get("Cversion");
        }

        @Override
        public List<IComponent> getDependentComponents() {
            if (dependents == null) {
                dependents = PackManager.getInstance().findDependencies(this);
            }
            return new ArrayList<>(dependents);
        }

        @Override
        public List<IResourceFile> getFileList() {
            return new ArrayList<>(files);
        }

        @Override
        public List<IResourceFile> getFileListForCategory(ResourceFileCategory category) {
            return files.stream().filter(f -> category != null && category.name().equalsIgnoreCase(f.getCategory()))
                    .collect(Collectors.toList());
        }

        @Override
        public PackContext getPackContext() {
            return rel.context();
        }

        @Override
        public ComponentResolutionStatus getResolutionStatus() {
            return status;
        }
    }

    /** A file element of a component. */
    static final class ResourceFile implements IResourceFile {

        private final Release rel;
        private final Element e;

        ResourceFile(Release rel, Element e) {
            this.rel = rel;
            this.e = e;
        }

        @Override
        public String getName() {
            return attr(e, "name");
        }

        @Override
        public String getCategory() {
            return attr(e, "category");
        }

        @Override
        public String getFileAttribute() {
            return attr(e, "attr");
        }

        @Override
        public String getCondition() {
            return attr(e, "condition");
        }

        @Override
        public String getSelect() {
            return attr(e, "select");
        }

        @Override
        public String getSrc() {
            return attr(e, "src");
        }

        @Override
        public String getVersion() {
            return attr(e, "version");
        }

        @Override
        public Path getAbsolutePath() {
            String name = getName();
            return name == null ? null : rel.dir.resolve(name.replace('\\', '/')).normalize();
        }
    }
}
