/*
 * Holds the configuration for one device: a device description (an xPIC that each constructor
 * loads from a file, a header or a pack), the chosen debug tool, compiler, per-ID properties, tool
 * pack release and a working directory. It acts as its own NetBeans Lookup. Components found in
 * the default lookup are created on first request, engaged with this assembly and cached in
 * parties until Dismiss or Destroy. SetToolProperties and PutProperties fire a nameless property
 * change event, and SetTool notifies attached observers with TOOL_CHANGE. Destroy dismisses every
 * cached party and then releases the device description.
 */
package com.microchip.mplab.mdbcore.assemblies.assembly;

import com.microchip.crownking.Anomaly;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.crownkingx.xPICFactory;
import com.microchip.mplab.libs.packmanagerservice.interfaces.Device;
import com.microchip.mplab.libs.toolpacksupport.factory.ToolPackManager;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPack;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackCapabilitiesProvider;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackRelease;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackReleaseFinder;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.MessageMediator.SuppressibleMessageMemo;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import com.microchip.mplab.mdbcore.assemblies.reports.Accumulate;
import com.microchip.mplab.mdbcore.assemblies.reports.Compilations;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;
import com.microchip.mplab.util.observers.Observer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.openide.modules.Places;
import org.openide.util.Lookup;
import org.openide.util.LookupListener;
import org.xml.sax.SAXException;

public class MCAssembly extends Assembly implements Accumulate {

    private static final Logger logger = Logger.getLogger(MCAssembly.class.getName());
    /**
     * Stays empty until the three-argument SetCompiler stores a mode; the two-argument overload
     * leaves any earlier mode in place.
     */
    private Optional<String>        compilermode            = Optional.empty();
    /**
     * Every constructor sets this from getSafeDirectory, and SetDirectory can replace it.
     * GetDirectory creates the directory on disk when it is missing; getDirectoryWithNoValidation
     * does not.
     */
    private String dir;
    private String device;
    private String tool;
    private String toolid;
    private String toolclass;
    private String toolflavor;
    private String compiler;
    private String header;
    private String pluginboard;
    private String compilerversion;
    /**
     * Starts as an immutable empty list so GetAllPIDs has a list before SetAllPIDs is called.
     * SetAllPIDs then stores the caller's list reference, so later changes by the caller show
     * through.
     */
    private List<String> listOfAllPIDs = Collections.emptyList();
    /**
     * Keyed by tool name (SetToolProperties, GetToolProperties) or by ID (PutProperties,
     * GetProperties). Both share this one map, so an ID equal to the tool name reaches the same
     * entry. HashMap accepts a null key, so SetToolProperties called before SetTool stores under
     * null.
     */
    private final Map<String, Properties> idOntoProps = new HashMap<>();
    /**
     * Kept apart from idOntoProps: ClearProperties and the map form of PutProperties leave it
     * untouched, and writes to it fire no property change event.
     */
    private final Map<String, Properties> idOntoPrivateProps = new HashMap<>();
    private SuppressibleMessageMemo memo;
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private xPIC pic = null;
    /**
     * Cache of engaged parties, keyed by the class that was requested from lookup. An instance
     * leaves it through Dismiss(Party), a failed lookup or Destroy. ConcurrentHashMap rejects null
     * keys and values.
     */
    private final Map<Class, Object> parties = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so Notify loops over a snapshot and observers attached or detached during a
     * notification do not change that loop.
     */
    private final List<Observer> observers = new CopyOnWriteArrayList<>();
    private Device packDeviceInfo;
    /**
     * Comes from the constructor or SetToolPackRelease; SetTool replaces it when it belongs to
     * another tool.
     */
    private ToolPackRelease toolPackRelease;

    /**
     * Create a default assembly
     * @param device to contain 
     * @throws PartyException when the device information cannot be loaded
     */
    public MCAssembly(String device) throws PartyException {
        // The casts select the five-argument pack constructor, passing null pack, vendor, version
        // and tool pack release.
        this(device, (String) null, (String) null, (String) null, null);
    }


    /**
     * Create an assembly using the device information file provided.
     * @param device to create
     * @param picFilePath of device information file
     * @throws com.microchip.mplab.mdbcore.assemblies.PartyException when failure to create xpic
     */
    public MCAssembly(final String device, final File picFilePath) throws PartyException {
      this(device, picFilePath, null);
    }    

    public MCAssembly(final String device, final File picFilePath, ToolPackRelease toolPackRelease) throws PartyException {
        this.device = device;
        header   = "";
        // Stored as given; SetTool may later replace it when the tool changes.
        this.toolPackRelease = toolPackRelease;

        try {
            xPICFactory pf = xPICFactory.getInstance();

            this.pic = pf.create(device, picFilePath);
            dir = MCAssembly.getSafeDirectory();
        } catch (PartyException | Anomaly | SAXException | IOException | ParserConfigurationException ex) {
            String msg = String.format("Unable to access device information database for %s from %s", device, picFilePath.toString());
            logger.log(Level.SEVERE, msg, ex);
            throw new PartyException(msg, ex);
        }
    }

    public MCAssembly(final String device, final String pack, final String pacVendor, final String packVersion,
            ToolPackRelease toolPackRelease) throws PartyException {
        this.device = device;
        header   = "";
        this.toolPackRelease = toolPackRelease;

        try {
            logger.log(Level.FINEST, "Creating device information database for {0} using pack={1} vendor={2} version={3} toolPackRelease={4}",
                    new Object[]{device, pack, pacVendor, packVersion, Objects.toString(toolPackRelease)});
            xPICFactory pf = xPICFactory.getInstance();

            // The factory result is cast to xPIC; a failed cast lands in the Throwable catch below
            // and is reported like any other load failure.
            this.pic = (xPIC) pf.get(device, pack, pacVendor, packVersion);
            dir = MCAssembly.getSafeDirectory();
        } catch (Throwable ex) {
            String msg = String.format("Unable to access device information database for %s", device);
            logger.log(Level.SEVERE, msg, ex);
            throw new PartyException(msg, ex);
        }
    }

    /**
     * Constructor with a header
     * @param device to create
     * @param header containing device information
     * @throws com.microchip.mplab.mdbcore.assemblies.PartyException
     */
    public MCAssembly(final String device, final String header) throws PartyException {
        // Resolves to the six-argument header-and-pack constructor, passing null pack, vendor,
        // version and tool pack release.
        this(device, header, null,null,null,null);
    }

    public MCAssembly(final String device, final File picFilePath, final String header, final File headerFilePath) throws PartyException {
        this(device, picFilePath, header, headerFilePath, null);
    }
    /**
     * Constructor with a header and file
     * @param device to create
     * @param header containing device information
     * @param picFilePath location of device information file
     * @throws com.microchip.mplab.mdbcore.assemblies.PartyException
     */
    public MCAssembly(final String device, final File picFilePath, final String header, final File headerFilePath, ToolPackRelease toolPackRelease) 
            throws PartyException {
        this.device = device;
        this.header = header;
        this.toolPackRelease = toolPackRelease;
        try {
            logger.log(Level.FINEST, "Creating device information database for {0} with header {1}", new Object[]{device, header});

            xPICFactory pf = xPICFactory.getInstance();
            this.pic = pf.create(header, device, headerFilePath);
            dir = MCAssembly.getSafeDirectory();
        } catch (Throwable ex) {
            String msg = String.format("Unable to access device information database for %s from using header %s from %s", 
                    device, header, headerFilePath.toString());
            logger.log(Level.SEVERE, msg, ex);
            throw new PartyException(msg, ex);
        }
    }
    
    public MCAssembly(
            final String device,
            final String header,
            final String pack,
            final String pacVendor,
            final String packVersion,
            ToolPackRelease toolPackRelease) throws PartyException {
        this.device = device;
        this.header = header;
        this.toolPackRelease = toolPackRelease;
        try {
            logger.log(Level.FINEST, "Creating device information database for {0}", device);

            xPICFactory pf = xPICFactory.getInstance();
            this.pic = (xPIC) pf.get(header, device, pack, pacVendor, packVersion);
            dir = MCAssembly.getSafeDirectory();
        } catch (Throwable ex) {
            String msg = String.format("Unable to access device information database for %s", device);
            logger.log(Level.SEVERE, msg, ex);
            throw new PartyException(msg, ex);
        }
    }

    /**
     * Checks HOME first; if it is unset, joins HOMEDRIVE and HOMEPATH, so "C:" and "\Users\dev"
     * give "C:\Users\dev". If HOMEPATH is set without HOMEDRIVE it is returned alone, and if
     * HOMEPATH is unset the result is null. Only an exception from reading the environment becomes
     * a PartyException.
     */
    private static String getOSUserDirectory() throws PartyException {
        String home = "";
     
        try {
            home = System.getenv("HOME");
            if (home == null) {
                String drive = System.getenv("HOMEDRIVE");
                home = System.getenv("HOMEPATH");
                if (home != null && drive != null) {
                    home = drive+home;
                }
            }
            return home;
          } catch (Exception ex){
              throw new PartyException(Bundle.CouldNotRetrieveHomeDirectory(),ex);
          }
    }

    /**
     * Prefers the NetBeans user directory from Places and falls back to the OS home only when
     * Places reports none, so the result can still be null on that fallback path.
     */
    private static String getSafeDirectory() throws PartyException {
        File userDirectory;
        userDirectory = Places.getUserDirectory();

        if (userDirectory != null) {
            return userDirectory.getPath();
        }

        return getOSUserDirectory();
    }

    /**
     * Get the lookup for this lookup provider
     * @return the lookup
     */
    @Override
    public Lookup getLookup() {
        // The assembly is its own lookup, so getLookup().lookup(...) runs the party-creating
        // lookup below.
        return this;
    }

    /**
     * Return the directory from the assembly, creating it if it does not exist
     */
    @Override
    public String GetDirectory() {

        // Only a non-null dir is checked. A missing directory is created together with its
        // parents, and null is returned only if mkdirs throws.
        if (dir != null) {
            File f = new File(dir);

            if (!f.exists()) {
                try {
                    f.mkdirs();
                } catch (Exception ex) {

                    return null;
                }
            }
        }

        return dir;
    }

    @Override
    public String getDirectoryWithNoValidation() {
        // Returns dir as stored, without creating it on disk.
        return dir;
    }
    
    /**
     * Get the device
     */
    @Override
    public String GetDeviceName() {
        return device;
    }

    /**
     * Get the header name
     */
    @Override
    public String GetHeaderName() {
        return header;
    }

    @Override
    public String GetPluginBoardName() {
        return pluginboard;
    }

    /**
     * Get the debug tool name
     */
    @Override
    public String GetToolName() {
        return tool;
    }

    /**
     * Get the PID
     */
    @Override
    public String GetToolID() {
        return toolid;
    }

    /**
     * Returns the List of all the PIDs
     * @return all the PIDs
     */
    @Override
    public List<String> GetAllPIDs() {
        return listOfAllPIDs;
    }

    /**
     * Get the debug tool class
     */
    @Override
    public String GetToolClass() {
        return toolclass;
    }

    /**
     * Get the debug tool flavor
     */
    @Override
    public String GetToolFlavor() {
        return toolflavor;
    }

    /**
     * Get the Properties
     */
    @Override
    public Properties GetToolProperties() {
        // Looks up by the current tool name, the same key SetToolProperties writes. After SetTool
        // changes the tool, the earlier tool's properties are no longer returned here but stay in
        // the map.
        return idOntoProps.get(tool);
    }

    /**
     * Get the Properties
     * @param ID the ID for the properties
     * @return the properties
     */
    @Override
    public Properties GetProperties(String ID) {
        return idOntoProps.get(ID);
    }

    @Override
    public SuppressibleMessageMemo GetSuppressibleMessageMemo() {
        return memo;
    }

    /**
     * Get the compiler name
     */
    @Override
    public String GetCompiler() {
        return compiler;
    }

    /**
     * Get the compiler version
     */
    @Override
    public String GetCompilerVersion() {
        return compilerversion;
    }

    @Override
    public Optional<String> GetCompilerMode() {
        return compilermode;
    }

    /**
     * Get the device
     */
    @Override
    public xPIC GetDevice() {
        return pic;
    }

    @Override
    public void Dismiss(Party whoami) {

        // Party.Dismiss runs only when a mapping holding this party was removed, so dismissing a
        // party that is not cached, or dismissing it a second time, does nothing.
        if (parties.values().remove(whoami)) {
            whoami.Dismiss();
        }
    }

    /**
     * Resolves a type in three steps. First it tries an exact key in parties. Next it tries any
     * cached party whose key or runtime class is assignable to the type. Last, it instantiates
     * classes from the default lookup, engages them with this assembly and caches them. The method
     * is synchronized, so a second thread asking for the same type finds the instance the first
     * one cached, and a party's Engage can reenter lookup on the same thread.
     */
    @Override
    public synchronized <T> T lookup(final Class<T> type) {
        T item = (T) parties.get(type);

        if (item != null) {
            return item;
        }
        // Returns the first match in ConcurrentHashMap iteration order, which is unspecified, so
        // asking for a supertype shared by several cached parties may return any of them.
        for(Map.Entry<Class, Object> entry: parties.entrySet()) {
            // match either the registered key or the class of the party instance
            if (type.isAssignableFrom(entry.getKey()) ||
                    type.isAssignableFrom(entry.getValue().getClass())) {
                return (T)entry.getValue();
            }
        }

        Lookup.Template<T> temp = new Lookup.Template(type);
        Lookup.Result<T> res = Lookup.getDefault().lookup(temp);

        try {
            // First pass: only a registered class exactly equal to the requested type is
            // instantiated; subclasses and implementations are left for the fallback below.
            for (Iterator<Class<? extends T>> i = res.allClasses().iterator(); i.hasNext();) {
                Class<? extends T> cls = i.next();

                if (!cls.equals(type)) {
                    continue;
                }
                // newInstance needs an accessible no-argument constructor, and its failure reaches
                // the outer catch.
                item = (T) cls.newInstance();
                // Ordinary parties are cached before Engage, so a lookup of the same type made
                // during Engage returns this instance instead of creating another. If Engage
                // throws, the outer catch removes the entry again.
                if (!Accumulate.class.isAssignableFrom(type)) {
                    parties.put(type, item);
                    // A class that is not a Party fails this cast and is likewise removed and
                    // reported as a lookup failure.
                    Party party = (Party) item;
                    party.Engage(this);

                    break;
                } else {

                    // Accumulate parties are engaged first and cached only after
                    // Compilations.DigestInfo accepts them. If DigestInfo rejects the party or any
                    // exception occurs, an engaged party is dismissed and null is returned without
                    // logging.
                    if (item instanceof Accumulate) {

                        boolean Engaged = false;

                        try {
                            ((Party) item).Engage(this);
                            Engaged = true;

                            Compilations C = new Compilations(pic);

                            if (!C.DigestInfo((Accumulate) item, this)) {
                                ((Party) item).Dismiss();
                                return null;
                            }
                            parties.put(type, item);
                        } catch (Exception Ex) {

                            if (Engaged) {
                                ((Party) item).Dismiss();
                            }
                            return null;
                        }
                    }
                }
            }
            // Fallback when no exact class exists: the first class the default lookup reports,
            // such as an implementation of an interface type, is created, cached under the
            // requested type and engaged. With no classes at all, null is returned.
            if (item == null) {
                for (Iterator<Class<? extends T>> i = res.allClasses().iterator(); i.hasNext();) {
                    item = (T) i.next().newInstance();
                    parties.put(type, item);
                    Party party = (Party) item;
                    party.Engage(this);
                    break;
                }
            }


        } catch (Exception ex) {

            // On any failure the requested type's cache entry is dropped and null is returned; the
            // failure is logged at INFO.
            if (item != null) {
                parties.remove(type);
                item = null;
            }
            String msg = String.format("Lookup failed to create %s", type.getName());
            MPLABLogger.mplog.log(Level.INFO, msg, ex);
        }

        return (item);
    }

    /**
     * Unlike lookup(Class), this creates nothing. Matching cached parties are returned with their
     * instances, and classes from the default lookup are added as items with no instance. As a
     * result, allClasses covers both kinds while allInstances holds only cached parties.
     */
    @Override
    public <T> Result<T> lookup(Template<T> template) {
        R<T> res = new R<>();

        for(Map.Entry<Class, Object> entry: parties.entrySet()) {
            // match either the registered key or the class of the party instance
            if (template.getType().isAssignableFrom(entry.getKey()) ||
                    template.getType().isAssignableFrom(entry.getValue().getClass())) {
                // The item's type is the key the party was cached under, not its runtime class.
                res.add(entry.getKey(), (T)entry.getValue());
            }
        }

        Lookup.Result<T> global = Lookup.getDefault().lookup(template);
        res.add(global);
        return res;
    }

    /**
     * Set the directory for the Assembly
     * @param dir the directory 
     */
    public void SetDirectory(String dir) {

        // Stored without checks; the directory is created only on a later call to GetDirectory.
        this.dir = dir;
    }

    /**
     * Set the header name
     * @param name the name of the header
     */
    @Override
    @Deprecated
    public void SetHeader(String name) {

        if (name != null && !"".equals(name)) {
            logger.log(Level.FINEST, "Setting header to {0}", name);
        }
        this.header = name;
    }

    @Override
    public void SetPluginBoard(String name) {

        if (name != null && !"".equals(name)) {
            logger.log(Level.FINEST, "Setting plugin board to {0}", name);
        }
        this.pluginboard = name;
    }
    
    /**
     * Set the tool
     * @param name the name of the tool
     * @param cls the tool class
     * @param flavor the tool flavor from the tool info
     * @param id the tool id
     */
    public void SetTool(String name, String cls, String flavor, String id) {
        logger.log(Level.FINEST, "Setting debug tool to {0} {1} {2}", new Object[]{name, id, cls});

        // The tool fields are assigned before the pack check because getLatestToolPack reads tool.
        tool = name;
        toolid = id;
        toolclass = cls;
        toolflavor = flavor;
        // The current release is kept only when its tool pack's CSub equals the new tool name.
        // Otherwise, or when none is set, it is replaced by the latest release for the new tool
        // and device, which may be null.
        if (toolPackRelease == null ||
                (toolPackRelease != null && !toolPackRelease.getToolPack().getCSub().equals(name))) {
            toolPackRelease = getLatestToolPack();
        }
        // Observers are told only after all fields, the release included, are updated, so they
        // read the new tool from the assembly.
        this.Notify(EVENTS.TOOL_CHANGE);
    }

    /**
     * Yields null unless a tool is set, PlatformToolMetaManager knows it, and its capabilities
     * provider reports that tool packs are used. In that case the release finder picks the latest
     * release of the tool's pack for this device.
     */
    private ToolPackRelease getLatestToolPack() {
        ToolPackRelease latestToolPackRelease = null;
        if (tool != null) {
            PlatformToolMeta meta = PlatformToolMetaManager.getTool(tool);
            if (meta != null) {
                ToolPackCapabilitiesProvider toolPackCapabilitiesProvider = meta.getToolPackCapabilitiesProvider();
                if (toolPackCapabilitiesProvider != null && toolPackCapabilitiesProvider.isUseToolPacks(null)) {
                    ToolPack toolPack = ToolPackManager.createMicrochipToolPack(tool);
                    ToolPackReleaseFinder toolPackReleaseFinder = ToolPackManager.getToolPackReleaseFinder();
                    return toolPackReleaseFinder.getLatestToolPackRelease(toolPack, device);
                }
            }
        }
        return latestToolPackRelease;
    }

    /**
     * Set the List of all the PIDs
     * @param listOfAllPIDs the List of all the PIDs
     */
    @Override
    public void SetAllPIDs(List<String> listOfAllPIDs) {
        this.listOfAllPIDs = listOfAllPIDs;
    }

    /**
     * Set the Properties
     * @param props the properties
    */
    public void SetToolProperties(Properties props) {
        idOntoProps.put(tool, props);
        // The event has a null property name and null old and new values. PropertyChangeSupport
        // still fires it because the values are not equal non-null objects, and listeners learn
        // only that some property changed.
        pcs.firePropertyChange(new PropertyChangeEvent(this, null, null, null));
    }

    /**
     * Puts the Properties for a certain PID
     * @param ID is the PID the properties are for
     * @param props are the properties for a certain PID
     */
    public void PutProperties(String ID, Properties props) {
        idOntoProps.put(ID, props);
        pcs.firePropertyChange(new PropertyChangeEvent(this, null, null, null));
    }

    /**
     * Replaces all the Properties with the given ones
     * @param idOntoProps is the Map containing IDs mapping to Properties
     */
    public void PutProperties(Map<String, Properties> idOntoProps) {
        // Replaces rather than merges: the map is emptied first, so IDs absent from the argument
        // disappear, and one event is fired for the whole batch.
        this.idOntoProps.clear();
        this.idOntoProps.putAll(idOntoProps);
        pcs.firePropertyChange(new PropertyChangeEvent(this, null, null, null));
    }

    /**
     * Puts the Private Properties for a certain PID
     * @param ID is the PID the properties are for
     * @param idOntoPrivateProps is the Properties for a certain PID
     */
    public void PutPrivateProperties(String ID, Properties idOntoPrivateProps) {
        // Unlike PutProperties, this fires no property change event.
        this.idOntoPrivateProps.put(ID, idOntoPrivateProps);
    }

    /**
     * Gets the Private Properties for a certain PID
     * @return the Private Properties for a certain PID
     */
    @Override
    public Properties GetPrivateProperties(String ID){
        return idOntoPrivateProps.get(ID);
    }

    /**
     * Clear all the Properties
     */
    public void ClearProperties() {
        // Clears only the public properties and fires no event, so listeners are not told.
        idOntoProps.clear();
    }

    /**
     * @param memo the suppressible message memo
     */
    public void SetSuppressibleMessageMemo(SuppressibleMessageMemo memo) {
        this.memo = memo;
    }

    /**
     * Set the compiler
     * @param name the name of the compiler
     * @param version is the version of the compiler

     */
    public void SetCompiler(String name, String version) {

        logger.log(Level.FINEST, "Setting language tool to {0}", name);
        this.compiler = name;
        this.compilerversion = version;
    }

    public void SetCompiler(String name, String version, String mode) {

        SetCompiler(name, version);
        // The name and version are stored first. Optional.of then throws NullPointerException for
        // a null mode, which leaves the new compiler paired with the previous mode.
        this.compilermode = Optional.of(mode);
    }

    @Override
    public void SetPackDeviceInfo(Device packDeviceInfo) {
        this.packDeviceInfo = packDeviceInfo;
    }

    @Override
    public Device GetPackDeviceInfo() {
        return packDeviceInfo;
    }
    
    /**
     * Only parties, the memo, the device description and pack device info are dropped, so
     * GetDevice returns null afterwards. Observers, listeners, directory, tool, compiler,
     * properties and tool pack release are left as they are.
     */
    public void Destroy() {
        logger.log(Level.FINEST, "Destroying Assembly");

        // Dismisses from a copy so parties that call back into Dismiss(Party) don't disturb the
        // iteration. The memories come last: the other parties still read them as they are
        // dismissed (the debugger's tool, e.g. the simulator's registers detaching from them).
        List<Object> temp = new LinkedList<>(parties.values());
        // Boolean ordering puts false before true and List.sort is stable, so non-memory parties
        // keep their relative order ahead of the MemoryModel ones.
        temp.sort(Comparator.comparing(party -> party instanceof MemoryModel));

        // Party.Dismiss is called directly, so entries stay in parties until the clear below, and
        // a dismissing party's lookups still find the others.
        for (Iterator i = temp.iterator(); i.hasNext();) {
            ((Party) i.next()).Dismiss();
        }
        parties.clear();

        memo = null;

        xPICFactory pf = xPICFactory.getInstance();
        // The device description goes back to the factory before the reference is cleared.
        pf.release(pic);

        pic = null;
        packDeviceInfo = null;

    }

    @Override
    public boolean Attach(Observer who, Object what) {
        // The what argument is ignored and the list allows duplicates, so an observer attached
        // twice is updated twice until it is detached twice.
        return observers.add(who);
    }

    @Override
    public boolean Detach(Observer who, Object what) {
        return observers.remove(who);
    }

    @Override
    public void Notify(Object what) {

        // Calls observers on the calling thread, in attach order, from the copy-on-write snapshot.
        for (Observer o : observers) {
            o.Update(what);
        }
    }

    @Override
    public void AddPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    @Override
    public void RemovePropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }

    /**
     * Satisfies Accumulate by streaming Data through a new Compilations built on the current
     * device description on each call. Any exception yields null instead of propagating.
     */
    @Override
    public byte[] TallyData(byte[] Data, Accumulate AC) {

        try {
            Compilations C = new Compilations(pic);

            return C.StreamData(Data);

        } catch (Exception Ex) {
            
            return null;
        }
        
    }

    /**
     * Check the debug tool flavor, ignoring case
     */
    @Override
    public boolean isToolFlavor(String flavor) {
        // A null toolflavor is checked first, and equalsIgnoreCase returns false for a null
        // argument, so either being null gives false; "ICD" matches "icd".
        return toolflavor != null && toolflavor.equalsIgnoreCase(flavor);
    }

    @Override
    public void SetToolPackRelease(ToolPackRelease toolPackRelease) {
        // Replaces the release without notifying observers; the next SetTool keeps it only if its
        // CSub matches the new tool name.
        this.toolPackRelease = toolPackRelease;
    }

    @Override
    public ToolPackRelease GetToolPackRelease() {
        return toolPackRelease;
    }

    @Override
    public <T> boolean hasA(Class<T> type) {
        // Checks only for an exact key, so a party cached under another key is not found here even
        // when lookup would return it, and nothing is created.
        T item = (T) parties.get(type);
        return (item != null);
    }

    /**
     * Result built by lookup(Template) from cached parties and default-lookup classes; registering
     * a listener on it is not supported.
     */
    private class R<T> extends Result<T> {

        void add(Class<? extends T> c, T i) {
            res.add(new I<>(c, i));
        }

        /**
         * Takes only the classes of another result, each paired with a null instance, so nothing
         * from the default lookup is instantiated.
         */
        void add(Result<T> r) {
            for (Class<? extends T> c : r.allClasses()) {
                add(c, null);
            }
        }

        @Override
        public void addLookupListener(LookupListener l) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void removeLookupListener(LookupListener l) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public Collection<? extends T> allInstances() {
            // Skips the null instances of default-lookup items, and the HashSet collapses
            // duplicates.
            Set<T> instances = new HashSet();

            for (R<T>.I<T> i : res) {
                if (i.getInstance() != null) {
                    instances.add(i.getInstance());
                }
            }
            return instances;
        }

        @Override
        public Set<Class<? extends T>> allClasses() {
            // Includes the classes of default-lookup items as well as the keys of cached parties,
            // with duplicates collapsed.
            Set<Class<? extends T>> classes = new HashSet();

            for (R<T>.I<T> i : res) {
                classes.add(i.getType());
            }
            return classes;
        }

        @Override
        public Collection<? extends Lookup.Item<T>> allItems() {
            // Hands out the internal item list itself rather than a copy.
            return (Collection<? extends Lookup.Item<T>>) res;
        }

        /**
         * Plain item pairing a type with a possibly null instance; getId and getDisplayName are
         * not supported.
         */
        private class I<T> extends Lookup.Item<T> {

            private T i;
            private Class<? extends T> c;

            public I(Class<? extends T> c, T i) {
                this.c = c;
                this.i = i;
            }

            @Override
            public T getInstance() {
                return i;
            }

            @Override
            public Class<? extends T> getType() {
                return c;
            }

            @Override
            public String getId() {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            @Override
            public String getDisplayName() {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        }
        private final List<R<T>.I<T>> res = new LinkedList<>();
    }
}
