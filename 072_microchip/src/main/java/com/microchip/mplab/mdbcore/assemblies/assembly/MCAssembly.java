/*
 * Implements the assembly for one device. The constructor loads the device description from
 * xPICFactory, and plain fields hold the directory, header, plugin board, tool and compiler that
 * the Set methods record. Service objects called parties live in a class-keyed concurrent map:
 * lookup(Class) returns a cached one, or creates one from a class found through the global default
 * Lookup, engages it and caches it. Property sets are keyed by id, with the current tool name as
 * the id for tool properties, and each put fires a property change to listeners. SetTool notifies
 * observers with TOOL_CHANGE, and Destroy dismisses the parties and releases the device
 * description.
 */
package com.microchip.mplab.mdbcore.assemblies.assembly;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.crownkingx.xPICFactory;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.MessageMediator.SuppressibleMessageMemo;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import com.microchip.mplab.util.observers.Observer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.openide.util.Lookup;
import org.openide.util.LookupListener;

public class MCAssembly extends Assembly {

    /**
     * Any Throwable raised while fetching the device description, including Errors, is rethrown as
     * a PartyException with the cause attached, so a failed fetch yields no assembly.
     */
    public MCAssembly(final String device) throws PartyException {
        this.device = device;

        try {
            MPLABLogger.mplog.log(Level.FINEST, String.format("Creating device information database for %s", device));
            xPICFactory pf = xPICFactory.getInstance();
            this.pic = (xPIC) pf.get(device);
        } catch(Throwable x) {
            String s = String.format("Unable to access device information database for %s", device);
            throw new PartyException(s,x);
        }
    }

    @Override
    public Lookup getLookup() {
        // The assembly is its own Lookup, so providers receive this object and the lookup methods
        // below.
        return this;
    }

    @Override
    public String GetDirectory() {
        if(dir != null) {
            File d = new File(dir);
            if(d == null)
                return null;
            if (!d.exists())
                return null;
            try {
                d.mkdirs();
            } catch (java.lang.SecurityException x) {
                return null;
            }
        }
            return dir;
    }

    @Override
    public String getDirectoryWithNoValidation(){
        return dir;
    }
    public String GetDeviceName() {
        return device;
    }

    @Override
    public String GetHeaderName() {
        return this.header;
    }

    @Override
    public String GetPluginBoardName() {
        return this.pluginboard;
    }
    public String GetToolName() {
        return this.tool;
    }

    public String GetToolID() {
        return this.toolid;
    }

    public String GetToolClass() {
        return this.toolclass;
    }
    public String GetToolFlavor() {
        return this.toolflavor;
    }

    public Properties GetToolProperties() {
        // Uses the current tool name as the key. After SetTool to a new name this returns that
        // name's entry, or null if none was stored.
        return idOntoProps.get(tool);
    }

    @Override
    public Properties GetProperties(String id) {
        return idOntoProps.get(id);
    }

    public SuppressibleMessageMemo GetSuppressibleMessageMemo() {
        return memo;
    }

    public String GetCompiler() {
        return compiler;
    }

    @Override
    public String GetCompilerVersion() {
        return compilerversion;
    }
    
    @Override
    public xPIC GetDevice() {
        return this.pic;
    }

    public void Dismiss(Party party) {
        // Removes one entry whose value equals party and calls Party.Dismiss only if such an entry
        // existed, so a second dismissal or an unknown party does nothing.
        if (parties.values().remove(party))
            party.Dismiss();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T lookup(Class<T> type) {
        // First tries an exact key match, then any cached entry whose key or value class is
        // assignable to type. For example, asking for an interface returns an engaged
        // implementation cached under another key.
        T val = (T) parties.get(type);
        if (val != null) {
            return val;
        }
        for(Map.Entry<Class, Object> p : parties.entrySet()) {
            if (type.isAssignableFrom(p.getKey())
                    ||  type.isAssignableFrom(p.getValue().getClass())) {
                return (T) p.getValue();
            }
        }
        // Otherwise it asks the global default Lookup for classes of type. A class equal to type
        // is preferred; failing that, the first class the set yields is used.
        Template<T> temp = new Template<T>(type);
        Result<T> res = Lookup.getDefault().lookup(temp);
        try {
            for (Iterator<? extends Class<? extends T>> it = res.allClasses().iterator(); it.hasNext();) {
                Class<? extends T> clazz = it.next();
                if (!clazz.equals(type)) {
                    continue;
                }
                val = clazz.newInstance();
                // The instance is cached under type before Engage, so a lookup of type made during
                // Engage returns it.
                parties.put(type, (Object) val); //to be removed if exception thrown
                // A created instance that is not a Party raises ClassCastException here, which the
                // catch below handles.
                Party party = (Party) val;
                party.Engage(this);
                break; //only need one
            }
            // This pass runs only when no class equals type. Which class comes first depends on
            // the iteration order of the returned set.
            if(val == null) {//then take the first available
                for (Iterator<? extends Class<? extends T>> it = res.allClasses().iterator(); it.hasNext();) {
                    Class<? extends T> clazz = it.next();
                    val = clazz.newInstance();
                    parties.put(type, (Object) val);
                    Party party = (Party) val;
                    party.Engage(this);
                    return val; //return first
                }
            }
        } catch (Exception ex) {
            // On any exception the entry cached under type is removed, the exception is logged at
            // INFO, and null is returned.
            if (val != null) {
                    parties.remove(type);
                    val = null;
                }
            String msg = String.format("Lookup failed to create %s", type.getName());
            MPLABLogger.mplog.log(Level.INFO, msg, ex);
        }
        return val;
    }

    /**
     * Collects the engaged parties matching the template, plus the classes
     * known to the default lookup.
     */
    @SuppressWarnings({"unchecked"})
    public <T> Result<T> lookup(Template<T> template) {
        // Engaged parties matching the template are added with their instances, and global classes
        // with null instances. allInstances therefore reports only engaged parties, while
        // allClasses covers both.
        R<T> res = new R();
        for (Map.Entry<Class, Object> item : parties.entrySet()) {
            if (template.getType().isAssignableFrom(item.getKey())
                    ||  template.getType().isAssignableFrom(item.getValue().getClass())) {
                res.add(item.getKey(),(T) item.getValue());
            }
        }
        Result<T> global = Lookup.getDefault().lookup(template);
        res.add(global);
        return res;
    }

    public void SetDirectory(final String dir) {
        this.dir = dir;
    }

    public void SetHeader(final String name) {
        // Logs only non-null, non-empty names, but stores the name in every case, including null
        // or empty.
        if (name != null && !"".equals(name))
            MPLABLogger.mplog.log(Level.FINEST, String.format("Setting header to %s", name));
        this.header = name;
    }

    public void SetPluginBoard(final String name){
        if (name != null && !"".equals(name))
            MPLABLogger.mplog.log(Level.FINEST, String.format("Setting plugin board to %s", name));
        this.pluginboard = name;
    }

    /**
     * The proxy argument is stored as the tool id. Fields are assigned before Notify, so observers
     * read the new tool during Update.
     */
    public void SetTool(final String name,final String tool_class,final String flavor, final String proxy) {
        MPLABLogger.mplog.log(Level.FINEST, String.format("Setting debug tool to %s %s, %s", name, proxy, tool_class));

        this.tool = name;
        this.toolid = proxy;
        this.toolclass = tool_class;
        this.toolflavor = flavor;
        Notify(EVENTS.TOOL_CHANGE);
    }

    public void SetToolProperties(final Properties props) {
        // Keyed by the current tool name, so call SetTool first. Otherwise the props land under
        // the previous tool name, or under null, which HashMap accepts.
        idOntoProps.put(tool,props);
        // With no property name and both values null, PropertyChangeSupport still delivers the
        // event, telling listeners only that some property set changed.
        pcs.firePropertyChange(new PropertyChangeEvent(this,null,null,null));
    }

    public void PutProperties(final String id, final Properties props) {
        idOntoProps.put(id,props);
        pcs.firePropertyChange(new PropertyChangeEvent(this,null,null,null));
    }

    public void PutProperties(final Map<String,Properties> id_onto_props) {
        // Replaces the whole map, so ids absent from id_onto_props are dropped.
        idOntoProps.clear();
        idOntoProps.putAll(id_onto_props);
        pcs.firePropertyChange(new PropertyChangeEvent(this,null,null,null));
    }

    public void ClearProperties() {
        // Unlike the put methods, clearing fires no property change event.
        idOntoProps.clear();
    }

    public void SetSuppressibleMessageMemo(SuppressibleMessageMemo memo) {
        this.memo = memo;
    }

    public void SetCompiler(final String name, final String version) {
        MPLABLogger.mplog.log(Level.FINEST, String.format("Setting language tool to %s", name));
        this.compiler = name;
        this.compilerversion = version;
    }

    public void Destroy() {
        MPLABLogger.mplog.log(Level.FINEST, "Destroying Assembly");
        // Parties are dismissed from a snapshot copy, and the map is cleared only after every
        // Dismiss call.
        Map<Class,Object> temp = new HashMap<Class,Object>();
        temp.putAll(parties);
        for(Object party : temp.values())
            ((Party)party).Dismiss();
        parties.clear();
        memo = null;
        xPICFactory pf = xPICFactory.getInstance();
        // Returns the device description to xPICFactory and drops the reference, so GetDevice
        // returns null afterwards.
        pf.release(pic);
        this.pic = null;
    }

    @Override
    public boolean Attach(Observer o, Object by) {
        // Ignores by. The list accepts duplicates, so attaching an observer twice makes Notify
        // call it twice.
        return observers.add(o);
    }
    @Override
    public boolean Detach(Observer o, Object by) {
        return observers.remove(o);
    }
    @Override
    public void Notify(Object by) {
        // CopyOnWriteArrayList iterates a snapshot, so an observer may Attach or Detach during
        // Update without disturbing this loop.
        for (Observer o: observers) {
            o.Update(by);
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
     * Pairs a class with an instance for a lookup Result. The instance is null for classes
     * reported only by the global lookup.
     */
    private class I<T> extends Lookup.Item<T> {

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

        private T i = null;
        private Class<? extends T> c = null;
    }

    /**
     * Result built by lookup(Template), which keeps its items in insertion order in res.
     */
    private class R<T> extends Result<T> {
        R() {}
        void add(Class c, T i) {
            res.add(new I(c,i));
        }

        void add(Class c) {
            add(c,null);
        }

        void add(Result<T> r) {
            for (Class c : r.allClasses())
                add(c,null);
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
        @SuppressWarnings("unchecked")
        public Collection<? extends T> allInstances() {
            // Items with null instances are skipped, and the set merges repeated instances.
            Set<T> instances = new HashSet<T>();
            for(I<T> i : res)
                if(i.getInstance() != null)
                    instances.add(i.getInstance());
            return instances;
        }

        @Override
        public Set<Class<? extends T>> allClasses() {
            Set<Class<? extends T>> classes = new HashSet<Class<? extends T>>();
            // A class present both as an engaged party key and from the global lookup appears
            // once.
            for(I<T> i : res)
                classes.add(i.getType());
            return classes;
        }

        @Override
        public Collection<? extends Item<T>> allItems() {
            // Returns the live list, including items whose instance is null.
            return res;
        }

        private LinkedList<I<T>> res = new LinkedList<I<T>>();
    }

    /**
     * Property sets by id, where the tool's set uses the tool name as id.
     */
    private Map<String, Properties> idOntoProps = new HashMap<String,Properties>();

    /**
     * Keyed by the class requested in lookup, which may be an interface rather than the instance's
     * own class.
     */
    private Map<Class,Object> parties;
    private List<Observer> observers;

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
    private SuppressibleMessageMemo memo;
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private xPIC pic = null;
    {
        // The instance initializer runs before the constructor body, so both collections exist
        // before the device description is loaded.
        parties = new ConcurrentHashMap<Class,Object>();
        observers = new CopyOnWriteArrayList<Observer>();
    }
}
