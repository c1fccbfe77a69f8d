/*
 * Keeps one shared registry of debugger watches and the state that goes with each watch: numeric
 * display format, saved properties, the ordered list of watches now visible, cached previous
 * values and special-function registers, and run-time watch streaming resources. NetBeans debugger
 * watch events, hot-project changes and debugger state changes all arrive through propertyChange
 * and the watch callbacks. Each state change resets caches, enables or disables the watch UI
 * buttons, and builds or tears down run-time watches. Run-time watches follow a fixed order:
 * canDoRuntimeWatch checks the device, createRuntimeWatch asks the assembly's streaming controller
 * for resources, and removeRuntimeWatch or destroyRunTimeWatches releases them. Static helpers
 * save and load watch lists, export variable data and run the file chooser dialogs.
 */
package com.microchip.mplab.debugger.mdb;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.debugger.mdb.models.MdbAbstractVariable;
import com.microchip.mplab.debugger.mdb.models.MdbWatchVariable;
import com.microchip.mplab.debugger.mdb.models.WatchesTreeModel;
import com.microchip.mplab.debugger.mdb.ui.DebugPopupMsgUtils;
import com.microchip.mplab.debugger.mdb.ui.ImportWatchesButton;
import com.microchip.mplab.debugger.mdb.ui.WatchAlternateViewButtons;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister;
import com.microchip.mplab.mdbcore.streamingdataprocessing.StreamingDataCapabilities;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.suite.SuiteProject;
import com.microchip.mplab.nbide.streamingdatacontroller.StreamingDataController;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;

import javax.swing.filechooser.FileFilter;

import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.DebuggerManagerAdapter;
import org.netbeans.api.debugger.Properties;
import org.netbeans.api.debugger.Session;
import org.netbeans.api.debugger.Watch;
import org.netbeans.api.project.FileOwnerQuery;
import org.netbeans.api.project.Project;
import org.openide.filesystems.FileChooserBuilder;
import org.openide.filesystems.FileObject;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

/**
 * There's one instance of this manager which tracks the (global) list of watches. The
 * role of the manager is to provide a central repository for all the variables
 * underneath the watches. 
 */
public final class MdbWatchManager extends DebuggerManagerAdapter {

    /**
     * Every watch expression tag starts with this prefix; a tag is appended to the expression
     * itself, not stored elsewhere.
     */
    public static final String WATCH_SUFFIX_PREAMBLE = ":<";
    /**
     * An expression ending in this tag, such as "count:<RTW>", is treated as a run-time watch by
     * isRunTimeWatchExpression.
     */
    public static final String WATCH_RUNTIME_STREAM_SUFFIX = WATCH_SUFFIX_PREAMBLE+"RTW>";
    /**
     * This is the shared start of the three alternate-view tags below; for example, ":<W2>" begins
     * with it.
     */
    public static final String WATCH_VIEW_SUFFIX_PREAMBLE = ":<W";
    /**
     * getWatchView maps an expression containing this tag to view 1; tags 2 and 3 below map to
     * views 2 and 3.
     */
    public static final String ALT_WATCH_VIEW_1_SUFFIX = WATCH_SUFFIX_PREAMBLE+"W1>";
    public static final String ALT_WATCH_VIEW_2_SUFFIX = WATCH_SUFFIX_PREAMBLE+"W2>";
    public static final String ALT_WATCH_VIEW_3_SUFFIX = WATCH_SUFFIX_PREAMBLE+"W3>";
    /**
     * The property names below identify watch events and stored watch settings; PROP_WATCH_FORMAT
     * is the key setDisplayFormat writes into a watch's Properties.
     */
    public static final String PROP_WATCH_VIEW = "watchView"; //NOI18N
    public static final String PROP_WATCH_FORMAT = "watchFormat"; // NOI18N
    public static final String PROP_WATCH_NODE_UPDATE = "watchesTableNodeUpdate"; // NOI18N
    public static final String PROP_WATCH_VALUE_FORMAT_UPDATE = "watchesTableValueFormatUpdate"; // NOI18N
    public static final String PROP_WATCH_EVALUATE = "watchesTableValueFormatEvaluate"; // NOI18N
    /**
     * saveWatches writes this exact string as the first line, and loadWatches ignores every line
     * until it finds an exact match.
     */
    public static final String WATCH_LIST_FILE_GUID =  "MPLAB X Watch List: 111C88EF-7DE7-4f63-96F8-D54C51A6C4DB";
    
    
    /**
     * The map is weakly keyed, so an entry disappears once its Watch is no longer referenced
     * elsewhere; a missing entry also stops setDisplayFormat from storing a format.
     */
    private final Map<Watch, CommonEnumerations.eNumericFormat> mapWatchToFormat = new WeakHashMap<>();
    /**
     * This holds the persisted Properties for each watch, filled by restoreWatch or
     * setPropertyProvider; setDisplayFormat mirrors format changes into it.
     */
    private final Map<Watch, Properties> mapWatchToProperties = new WeakHashMap<>();
    // Currently visible watches, in insertion order.
    private final Map<Watch, WatchTranslationRec> mapCurrentVisibleWatches = new LinkedHashMap<>();

    /**
     * This public map is cleared whenever programming finishes or the debugger exits, so cached
     * variables never survive into a new session.
     */
    public final Map<Watch, MdbWatchVariable> watchToVariable =  Collections.synchronizedMap(new WeakHashMap<Watch, MdbWatchVariable>());
    
    /**
     * The map is set both lazily by getDefault and by every constructor through setDefault, so the
     * most recently built instance becomes the shared one.
     */
    private static MdbWatchManager singleton;
    
    private String pending = null;
    /**
     * This is a snapshot of the debugger manager's watch array, refreshed before each watch is
     * created or restored.
     */
    private Watch[] allWatches;
    // Maps unique symbol path names (including array indices, etc.) to the last known value of the variable.
    private final Map<String, Long > mapUniqueSymbolPathToPreviousValue = new WeakHashMap<>();
    /**
     * This cache and the one below map qualified names to registers and are both cleared on the
     * same state transitions as the previous-value map.
     */
    private final Map<String, SFRegister> mapLocalSFRCache = new HashMap<>();
    private final Map<String, SFRegister> mapAutoSFRCache = new HashMap<>();

    /**
     * Entries are filled by canDoRuntimeWatch and createRuntimeWatch and read by
     * getRunTimeWatchErrorMessage; both initRunTimeWatches and destroyRunTimeWatches clear the
     * map.
     */
    protected Map<Long, String> mapCreateRTWErrors = new HashMap<>();       // keys are Resolved addresses and values are message errors.
    /**
     * This holds every watch that has a run-time watch variable, including unresolved ones and
     * ones marked removed but not yet released; retrieveRunTimeWatchVariable filters out the
     * removed ones.
     */
    protected Map<Watch, MdbWatchVariable> mapRTWClients = Collections.synchronizedMap(new HashMap<Watch, MdbWatchVariable>());  // keys are Watches and values are MdbWatchVariables.
    
    /**
     * Listeners registered through add/removeWatchManagerListener go onto the shared instance's
     * support object, not necessarily this one's.
     */
    private PropertyChangeSupport pcs = null;
    
    MdbDebugger debugger = null;
    /**
     * This field caches the hot project; it is set by getHotProject, RuntimeWatchSupported and
     * hot-project change events, and it is read without a fresh lookup by getDeviceFamily and
     * RuntimeWatchSupported.
     */
    Project m_mostRecentHotProject = null;
    /**
     * Delayed teardown tasks from dispatchStreamingCancelThread run on this processor, which
     * allows up to 10 tasks at the same time.
     */
    private RequestProcessor StreamingCancelTask = new RequestProcessor("StreamingCancelTask", 10);  //NOI18N
    private final Object DispatchStreamingCancelTask = new Object();
    
    /**
     * The first call builds the instance, and its constructor registers the listeners. The check
     * is not synchronized, so only the constructor's own setDefault decides which instance wins if
     * two threads race here.
     */
    public static MdbWatchManager getDefault() {
        if (singleton == null) {
            singleton = new MdbWatchManager();
        }
        return singleton;
    }

    /**
     * Creates a new instance of MdbWatchManager
     */
    public MdbWatchManager() {
        // The constructor listens to hot-project changes and to the debugger manager's "watches"
        // property, then attaches to the current debugger. Last, it makes itself the shared
        // instance, so getDefault returns it from then on.
        pending = null;
        pcs = new PropertyChangeSupport(this);
        HotProject.addPropertyChangeListener(this);
        DebuggerManager dbg = DebuggerManager.getDebuggerManager ();
        // Guard against a null debugger manager
        if (dbg instanceof DebuggerManager) {
            dbg.addDebuggerListener ("watches", this); // NOI18N
        }
        updateCurrentDebugger();
        setDefault();
    }
    
    @Override
    public void finalize() {
        // Only the hot-project listener is detached here; the debugger-manager and debugger
        // listeners are left as they are.
        HotProject.removePropertyChangeListener(this);
    }
    
    private void setDefault() {
        singleton = this;
    }
    
    public void addWatchManagerListener (PropertyChangeListener pcl) {
        getDefault().pcs.addPropertyChangeListener(pcl);
    }
    
    public void removeWatchManagerListener (PropertyChangeListener pcl) {
        getDefault().pcs.removePropertyChangeListener(pcl);
    }
    
    /**
     * This resolves the debugger lazily; unlike updateCurrentDebugger, it does not register this
     * manager as a listener on it.
     */
    private MdbDebugger getDebugger() {
        if(debugger == null) {
            debugger = MdbDebugger.getMdbDebugger();
        }
        return debugger;
    }

    /*  A Watch Translation Record pairs a watch with its index in the
     *  watch list.
     */
     
    public class WatchTranslationRec {
        /**
         * The record pairs a watch with the index the caller supplied;
         * addWatchToCurrentVisibleList stores one record per watch, so adding the same watch again
         * replaces its index but keeps its original position in iteration order.
         */
        WatchTranslationRec(Watch watch, int idx)
        {
            w = watch;
            watchListIdx = idx;
        }
        public Watch w = null;
        public int   watchListIdx = -1;
    }

    /**
     * When the current debugger changes, the property listener moves from the old debugger to the
     * new one, so state events only ever arrive from the active debugger. If the debugger did not
     * change, the method returns early and nothing is registered twice.
     */
    private void updateCurrentDebugger() {
        MdbDebugger newDebugger = MdbDebugger.getMdbDebugger();
        
        if (debugger == newDebugger) {
            return;
        }
        
        if (debugger != null) {
            debugger.removePropertyChangeListener(this);
        }
        
        if (newDebugger != null) {
            newDebugger.addPropertyChangeListener(this);
        }
        debugger = newDebugger;
    }

    /**
     * The debugger's assembly is tried first, then the cached hot project's AssemblyProvider, and
     * UNKNOWN is returned if neither gives an assembly. The cached field is read directly, so a
     * hot project that has not yet been resolved is not looked up here.
     */
    public FamilyDefinitions.Family getDeviceFamily() {
        Assembly assembly = null;
        if(debugger != null) {
            assembly = debugger.getAssembly();
        }
        if(assembly == null && m_mostRecentHotProject != null) {
            AssemblyProvider assemblyProvider = m_mostRecentHotProject.getLookup().lookup(AssemblyProvider.class);
            if(assemblyProvider != null) {
                assembly = assemblyProvider.getAssembly();
            }
        }
        if(assembly != null) {
            return assembly.GetDevice().getFamily();
        }
        return FamilyDefinitions.Family.UNKNOWN;
    }

    // Clears the list of currently visible watches.
    
    public void clearCurrentVisibleWatchList()
    {
        // The list is also cleared automatically when the debugger enters RUNNING, so callers
        // rebuild it after each halt.
        mapCurrentVisibleWatches.clear();
    }  
    
    /**
     * Null watches are ignored. Entries keep the order of their first insertion because the
     * backing map is a LinkedHashMap.
     */
    public void addWatchToCurrentVisibleList(Watch watch, int watchIdx) { 
        if (watch != null)
            mapCurrentVisibleWatches.put(watch, new WatchTranslationRec(watch,watchIdx));
    }
    
    public void addWatchToCurrentVisibleList(MdbAbstractVariable EMPTY_WATCH, int watchIdx)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    
    
    /**
     * This returns a fresh list copy, so callers can change it without touching the visible-watch
     * map.
     */
    public List<WatchTranslationRec> getCurrentVisibleWatchTranslationList() {
        List<WatchTranslationRec> list = new LinkedList<>();
        for (WatchTranslationRec wtc : mapCurrentVisibleWatches.values()) {
            list.add(wtc);
        }
        return list;
    }
    
    public List<Watch> getCurrentVisibleWatchList() {
        List<Watch> list = new LinkedList<>();
        for (WatchTranslationRec wtc : mapCurrentVisibleWatches.values()) {
            list.add(wtc.w);
        }
        return list;	
    }
	
    /**
     * The index is 1-based: idx 1 returns the first record inserted. With two records, idx 2 gives
     * the second record and idx 3 gives null, because the test 2 > 2 fails.
     */
    public WatchTranslationRec getCurrentVisibleWatchTranslationRec(int idx)
    {
        LinkedList<WatchTranslationRec> list = new LinkedList<>();
        ArrayList<WatchTranslationRec> recs = new ArrayList<>();
        recs.addAll(mapCurrentVisibleWatches.values());
        try {
            return (recs != null) && (recs.size() > idx-1) ? recs.get(idx-1) : null;
        } 
        catch (ArrayIndexOutOfBoundsException ex) { }
        return null;
    }
	
    /**
     * Once the hot project is known, it is returned from the cache. Otherwise the method asks
     * HotProject and then falls back to the project that owns the file open in the editor. A null
     * result is not cached, so the next call tries again.
     */
    public Project getHotProject() {
        if (m_mostRecentHotProject != null) {
            return m_mostRecentHotProject;
        }
        
        m_mostRecentHotProject = HotProject.getProject();
        if(m_mostRecentHotProject == null) {
            m_mostRecentHotProject = getProjectFromPrimaryFile();
        }
        return m_mostRecentHotProject;
    }
    
    /**
     * A project, when one is found, takes priority over the debugger. The debugger's assembly is
     * used only when no project resolves at all, even if the project has no AssemblyProvider.
     */
    public Assembly getHotAssembly() {
        Project prj = getHotProject();
        if (prj != null) {
            AssemblyProvider assemblyProvider = m_mostRecentHotProject.getLookup().lookup(AssemblyProvider.class);
            if (assemblyProvider != null) {
                return assemblyProvider.getAssembly();
            } 
        } else if(debugger  != null) {
            return debugger.getAssembly();
        }       
        return null;
    }

    /**
     * This reports the single property name that propertyChange reacts to by switching debugger.
     */
    public String[] getProperties() {
        return new String[]{"currentEngine"};
    }

    /**
     * This listener handles both debugger and HotProject events. It switches debuggers on
     * "currentEngine", reacts to debugger state transitions, and records a new hot project on
     * hot-project or configuration changes. Events for "currentThread" and "currentCallStackFrame"
     * are received but do nothing.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("currentEngine")) {
            updateCurrentDebugger();
        }
        else if (evt.getPropertyName().equals("currentThread") || evt.getPropertyName().equals("currentCallStackFrame")) {
        }
        else if(evt.getPropertyName().equals("state")) {
            if(evt.getNewValue() instanceof MCDebugger.State) {
                // PROGRAMMING→READY means a fresh image is on the target. Run-time watches are
                // rebuilt and every value and register cache is dropped, so nothing left from the
                // old image is shown. Import stays disabled until the next STOPPED.
                if((evt.getNewValue() == MCDebugger.State.READY) && (evt.getOldValue() == MCDebugger.State.PROGRAMMING)) {
                    Object obj=evt.getSource();
                    if(obj instanceof MdbDebugger) {
                        MdbDebugger dbg = (MdbDebugger)obj;
                        initRunTimeWatches(dbg);                    
                    }
                    mapUniqueSymbolPathToPreviousValue.clear();
                    mapLocalSFRCache.clear();
                    mapAutoSFRCache.clear();
                    watchToVariable.clear();
                    ImportWatchesButton.getDefault().setButtonEnabledState(false);
                } else if(evt.getNewValue() != MCDebugger.State.READY) {
                    // On halt, watch import and the alternate-view buttons are turned back on.
                    if ( evt.getNewValue() == MCDebugger.State.STOPPED) {
                        ImportWatchesButton.getDefault().setButtonEnabledState(true);
                        WatchAlternateViewButtons WAltView = WatchAlternateViewButtons.getDefault();
                        if (WAltView != null)
                            WAltView.setAlternateWatchButtonsState(true);
                    }
                    else if ( evt.getNewValue() == MCDebugger.State.RUNNING ) {		// We've hit run so disable these buttons until we stop again
                        // Invoke the clear routine here to detect changes to
                        // translated and filtered view of visible watches.
                        // Once the view changes, it make sense to clear the
                        // previous visible watch list so we don't step through
                        // old views updating watches that are not currently
                        // visible.
                        mapCurrentVisibleWatches.clear();
                        // While running, the currently selected view is applied to the tab name
                        // and the tree model, and the view buttons are locked so the view cannot
                        // change mid-run.
                        ImportWatchesButton.getDefault().setButtonEnabledState(false);
                        WatchesTreeModel WTree = WatchesTreeModel.getDefault();
                        WatchAlternateViewButtons WAltView = WatchAlternateViewButtons.getDefault();
                        if (WTree != null && WAltView != null) {
                            int view = WAltView.getSelectedAltWatchButtonViewID();
                            WAltView.setWatchTabNameByViewID(view);
                            WTree.setCurrentView(view);    
                            WAltView.setAlternateWatchButtonsState(false);
                        }
                    }
                    else if ( evt.getNewValue() == MCDebugger.State.EXITED ) {
                        Object obj=evt.getSource();
                        if  (obj instanceof MdbDebugger) {
                            // The watch tab reverts to its default name and view 0 only when this
                            // is the last session, so other sessions that are still running keep
                            // their view.
                            Session[] sessionList = DebuggerManager.getDebuggerManager().getSessions();                            
                            if (sessionList != null && sessionList.length <= 1) {
                                WatchAlternateViewButtons WAltView = WatchAlternateViewButtons.getDefault();
                                if (WAltView != null) {
                                    WAltView.setDefaultWatchTabName();
                                    WAltView.setWatchTabNameByViewID(0);
                                }
                            }
                            // Run-time watch resources for this debugger are released 1000 ms
                            // later on a background task instead of inside this event.
                            dispatchStreamingCancelThread(1000, (MdbDebugger)obj);
                        }
                        mapUniqueSymbolPathToPreviousValue.clear();
                        mapLocalSFRCache.clear();
                        mapAutoSFRCache.clear();
                        watchToVariable.clear();
                        ImportWatchesButton.getDefault().setButtonEnabledState(true);
                    }
                }
            }
        }
        else if (evt.getSource() instanceof HotProject) {
            // The stored hot project changes only for a non-null project different from the
            // current one; a null project never clears the cache.
            if ( (evt.getPropertyName().compareTo("hot.project") ==0) || 
                    (evt.getPropertyName().compareTo("hot.configuration") ==0) ) {
                Project p = ((HotProject)evt.getSource()).getHotProject();                
                if ((p != null) && !p.equals(m_mostRecentHotProject)) {
                    m_mostRecentHotProject = p;
                }
            }
        }
    }
    
    /* The following Methods are for handling the Saving and Restoring of the Watch Variables*/
    public static void saveWatches(String strFilePath, List<Watch> Watches) throws FileNotFoundException, IOException 
    {
        // This writes the format that loadWatches reads: the marker line, then one line per watch
        // holding its full expression, tags included, followed by a comma. A null or empty path
        // returns without creating a file, and an existing file is overwritten.
        File fout = null; 
        FileOutputStream fos = null;
        OutputStream bos = null;
        BufferedWriter bwr = null;
        
        if ( (strFilePath == null) || (strFilePath.isEmpty()) ) {
            return;
        }
        
        fout = new File(strFilePath);
        fos = new FileOutputStream(fout); 
        bos = new BufferedOutputStream(fos);
        bwr = new BufferedWriter(new OutputStreamWriter(bos));    
        String stringToWrite = new String();        
        
        bwr.write(WATCH_LIST_FILE_GUID + "\n");
        for (Watch Watch1 : Watches) {
            bwr.write(Watch1.getExpression() + ',');
            bwr.newLine();
        }    
        bwr.flush();     
        fos.close();
        bos.close();
        bwr.close();         
    }
    
    /**
     * This writes the node's data through its CSV export when the node is an MdbAbstractVariable;
     * for any other node, the file is still created but left empty.
     */
    public static void ExportWatchDataToCSVFile(String strFilePath, Object node, boolean forceHexFormat) throws FileNotFoundException, IOException 
    {
        File fout = null; 
        FileOutputStream fos = null;
        OutputStream bos = null;
        BufferedWriter bwr = null;
        
        if ( (strFilePath == null) || (strFilePath.isEmpty()) ) {
            return;
        }
        
        fout = new File(strFilePath);
        fos = new FileOutputStream(fout); 
        bos = new BufferedOutputStream(fos);
        bwr = new BufferedWriter(new OutputStreamWriter(bos));  
          
        if (node instanceof MdbAbstractVariable) {    
            ((MdbAbstractVariable)node).outputCSVExportDataVertical(forceHexFormat, bwr);
        }
        bwr.flush();     
        fos.close();
        bos.close();
        bwr.close();         
    }

    /**
     * For a variable node, its literal string data is written to the file; any other node produces
     * an empty file. A null or empty path writes nothing.
     */
    public static void ExportWatchDataAsStringToFile(String strFilePath, Object node) throws FileNotFoundException, IOException 
    {
        File fout = null; 
        FileOutputStream fos = null;
        OutputStream bos = null;
        BufferedWriter bwr = null;
        
        if ( (strFilePath == null) || (strFilePath.isEmpty()) ) {
            return;
        }
        
        fout = new File(strFilePath);
        fos = new FileOutputStream(fout); 
        bos = new BufferedOutputStream(fos);
        bwr = new BufferedWriter(new OutputStreamWriter(bos));  
        StringBuilder SBuffer = new StringBuilder();
          
        if (node instanceof MdbAbstractVariable) {    
            ((MdbAbstractVariable)node).exportLiteralStringDataToFile(bwr);
        }
        bwr.flush();     
        fos.close();
        bos.close();
        bwr.close();         
    }

    /**
     * For a variable node, the message is filled and sent to the output window, provided a
     * MessageMediator is registered. Other nodes cause no output.
     */
    public static void ExportWatchDataAsStringToOutputWindow(Object node) throws FileNotFoundException, IOException 
    {
        StringBuilder SBuffer = new StringBuilder();
        MessageMediator mm = Lookup.getDefault().lookup(MessageMediator.class);
        Message msg = new Message("",NbBundle.getMessage(MdbWatchManager.class, "CTL_FILE_EXPORT_STRING_DATA_OUTPUT_TAB"), Color.BLACK, true, true, true);
          
        if (node instanceof MdbAbstractVariable) {    
            ((MdbAbstractVariable)node).exportLiteralStringDataToOutputWindow(msg);
            if (mm != null) {
                mm.handleMessage(msg, 2);
            }
        }
    }
    
    /**
     * Lines before the marker are skipped. After it, each line ending in a comma becomes a watch
     * from the text before its first comma, so "count," gives "count" and "a,b," gives "a". Lines
     * without a trailing comma are ignored. A warning is shown when the marker is missing or no
     * watches were read.
     */
    public boolean loadWatches(String strFilePath) throws FileNotFoundException, IOException 
    {
        File fin = null; 
        FileInputStream fis = null;
        InputStream bis = null;
        BufferedReader brdr = null;       
        
        if ( (strFilePath == null) || (strFilePath.isEmpty()) ) {
            return false;
        }        
        fin = new File(strFilePath);
        fis = new FileInputStream(fin);
        bis = new BufferedInputStream(fis);
        brdr = new BufferedReader(new InputStreamReader(bis));        
        StringBuilder SBuffer = new StringBuilder();
        boolean keyFound = false;
        String line;
        while ((line=brdr.readLine()) != null) {            
            if ( line.compareTo(WATCH_LIST_FILE_GUID)==0 ) {
                keyFound = true;
                break;
            }
        }
        
        if (keyFound) {
            int cnt = 0;
            while ((line=brdr.readLine()) != null) {            
                if (line.endsWith(",")) {
                    line = line.substring(0, line.indexOf(","));            
                    // createWatch adds the active view tag to the loaded expression if it lacks
                    // one, so imported watches appear in the current view.
                    createWatch(line);
                    cnt++;
                }
            }
            if (cnt == 0) {
                DebugPopupMsgUtils.WarningDlg(NbBundle.getMessage(MdbWatchManager.class, "CTL_IMPORT_WATCH_WARNING"), NbBundle.getMessage(MdbWatchManager.class, "CTL_MSG_Watch_Import_No_Watches_Warning") );
            }
        }
        else 
        {
            DebugPopupMsgUtils.WarningDlg(NbBundle.getMessage(MdbWatchManager.class, "CTL_IMPORT_WATCH_WARNING"), NbBundle.getMessage(MdbWatchManager.class, "CTL_MSG_Watch_Import_Failure_Warning") );
        }
        fis.close();
        bis.close();
        brdr.close();    
        // The result is false on every path; the warning dialogs are the only report of the
        // outcome.
        return false;
    }        

    /**
     * The three wrappers differ only in their filter description and directory key; the key lets
     * the file chooser remember a separate last directory for each kind of file.
     */
    public String displayWatchExportFileChooser(final String fileExt, String dlgTitle, boolean saveDlg) {
        return  displayFileChooser(NbBundle.getMessage(this.getClass(),"CTL_FILE_CHOOSER_ACCEPT_DESC"), "XWatchList", fileExt, dlgTitle, saveDlg);
    }

    public String displayWatchDataExportFileChooser(final String fileExt, String dlgTitle, boolean saveDlg) {
        return  displayFileChooser(NbBundle.getMessage(this.getClass(),"CTL_FILE_EXPORT_DATA_CHOOSER_ACCEPT_DESC"), "XWatchData", fileExt, dlgTitle, saveDlg);
    }
    
    public String displayWatchStringDataExportFileChooser(final String fileExt, String dlgTitle, boolean saveDlg) {
        return  displayFileChooser(NbBundle.getMessage(this.getClass(),"CTL_FILE_EXPORT_STRING_DATA_CHOOSER_ACCEPT_DESC"), "XWatchStringData", fileExt, dlgTitle, saveDlg);
    }

    /**
     * The filter shows directories and files ending in fileExt. The dialog starts in the debug
     * session's project directory, then the hot project's, then a fixed folder under the user's
     * home. It returns "" when cancelled. In a save dialog, "out" with fileExt "csv" becomes
     * "out.csv", while "out.csv" is kept as it is.
     */
    public String displayFileChooser(final String fileDesc, String dirKey, final String fileExt, String dlgTitle, boolean saveDlg) {        
        FileFilter fileFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                //make sure that directories can be navigated into
                if (file.isDirectory()) {
                    return true;
                }
                // The filter test is a plain suffix match, so a file named "xcsv" also passes for
                // fileExt "csv".
                if (file.getName().endsWith(fileExt)){
                    return true;
                }
                return false;
            }
            @Override
            public String getDescription() {
                return fileDesc;
            }
        };

        File home = null;      
        Project proj = MdbDebugger.getCurrentDebugSessionProject();
        if (proj == null) {
            proj = getHotProject();
        }
        
        if (proj != null) {
            home = new File( proj.getProjectDirectory().getPath());
        }
        else {
            home = new File(System.getProperty("user.home")+File.separator +"Users");
        }
        
        FileChooserBuilder fileBuilder = new FileChooserBuilder(dirKey);
        // Forcing the default working directory makes setDefaultWorkingDirectory(home) take effect
        // instead of the directory remembered under dirKey.
        fileBuilder.forceUseOfDefaultWorkingDirectory(true);
        fileBuilder.setFileHiding(true);
        File toImportOrSave = null;
        if (fileBuilder != null) {
            fileBuilder.setFileFilter(fileFilter);
            if (saveDlg) {
                fileBuilder.setTitle(dlgTitle);
                fileBuilder.setDefaultWorkingDirectory(home);
                fileBuilder.setApproveText("Select");
                toImportOrSave = fileBuilder.showSaveDialog();
            }
            else {    
                fileBuilder.setTitle(dlgTitle);                
                fileBuilder.setDefaultWorkingDirectory(home);
                fileBuilder.setApproveText("Select");
                toImportOrSave = fileBuilder.showOpenDialog();
            }
        }
        String selectPath = "";
        String selectFile = "";
        
        if (toImportOrSave != null) {
            selectPath = toImportOrSave.getPath();
            if (selectPath != null && !selectPath.isEmpty()) {
                // Automatically append the correct extension to file saved.
                if (saveDlg && !selectPath.endsWith('.'+fileExt)) {
                    selectPath += ("."+fileExt);
                }
            }
        }
        return selectPath;
    }    
   
    /* These methods are for Run-Time Watches. They are used to determine if
     * the Watch value changes during runtime, and if the resources are
     * available to display these values in a stream to forward to the
     * Variable change updates.
     * 
     * canDoRuntimeWatch(MdbWatchVariable symbol, eSDResource resource, Project proj) 
     * createRuntimeWatch(MdbWatchVariable mwv, eSDResource resource, Project proj)
     * removeRuntimeWatch(MdbWatchVariable mwv, Project proj)
     * isRuntimeWatchCandidate(Class memModel, int size)
     * getRunTimeWatchErrorMessage(long addr)
     * isRunTimeWatchExpression(String expr)
     * retrieveRunTimeWatchVariable(Watch watch)
     * 
     */  

    public String getRunTimeWatchErrorMessage(long addr) {
        // A missing entry gives an empty string, so callers can show the result directly without a
        // null check.
        String msg = mapCreateRTWErrors.get(addr);
        return msg == null ? "": msg;
    }    

    /**
     * Only a trailing run-time watch tag counts: "x:<RTW>" is true, while "x:<RTW>:<W1>" is false
     * because the tag is not at the end.
     */
    public static boolean isRunTimeWatchExpression(String expr) {
        String filteredExpr = "";
        if (expr.endsWith(WATCH_RUNTIME_STREAM_SUFFIX)) {
            return true;
        } 
        return false;    
    }    
    
    /**
     * A variable marked removed by watchRemoved stays in the map until its resources are released,
     * but this method already hides it.
     */
    public MdbWatchVariable retrieveRunTimeWatchVariable(Watch watch) {
        MdbWatchVariable ret = mapRTWClients.get(watch);
        // Make sure the Mdbvariable isn't marked as deleted
        return ((ret != null) && !ret.getRunTimeWatchRemoved()) ?  ret : null;
    }
    
    /**
     * The error map is reset and any existing run-time watches are torn down first, so resources
     * are never requested twice. Every debugger watch ending in the run-time tag is then added
     * with index 0. A node-update event is fired on dbg when at least one succeeds, forcing the
     * watch tree to redraw.
     */
    public void initRunTimeWatches(MdbDebugger dbg) {
        mapCreateRTWErrors.clear();
        boolean success = false;
        if (!mapRTWClients.isEmpty()) {
            destroyRunTimeWatches(dbg);
        }
        Watch[] ws = DebuggerManager.getDebuggerManager().getWatches();
        int idx = 0;
        for (Watch w : ws) {
            idx = 0;
            if (isRunTimeWatchExpression(w.getExpression())) {
                if (addRunTimeWatch(w, idx++, debugger))  {
                    success = true;
                }
            }
        }    
        if (success) {
            dbg.firePropertyChange(PROP_WATCH_NODE_UPDATE, null, null); // Force a Gui Tree refresh here            
        }
    }

    /**
     * Only variables belonging to dbg are released. Their watches are collected first and removed
     * from the map after the loop, because removing during iteration over values() would break the
     * iterator. Any exception aborts the rest and is only logged at FINEST.
     */
    public void destroyRunTimeWatches(MdbDebugger dbg) {
        mapCreateRTWErrors.clear();
        Collection<Watch> postRemoveWatchList = new LinkedList<>();
        
        assert dbg != null : this.getClass().getCanonicalName()+" destroyRunTimeWatches() - Error! Debugger is null";
        
        try
        {
            for (MdbWatchVariable rt : mapRTWClients.values()) {
                if ((rt.getMyDebugger().equals(dbg))) {
                    removeRuntimeWatch(rt,dbg.getProject());
                    postRemoveWatchList.add(rt.getWatch());
                }
            }
            for (Watch w : postRemoveWatchList) {
                mapRTWClients.remove(w);
            }
        
        } catch (Exception ex) {
                MdbDebugger.m_Logger.log(Level.FINEST, "{0}.destroyRunTimeWatches() Exception! while removing Runtime watch resources", this.getClass().getName());
        }
    }

    /**
     * This returns true only when the project's assembly has a streaming controller and that
     * controller supports this memory type and size for the requested resource. An invalid-watch
     * error is recorded under the symbol's address only when the controller or the memory type is
     * missing; an unsupported width returns false with no message.
     */
    public boolean canDoRuntimeWatch(MdbWatchVariable symbol, StreamingDataEnums.eSDResource resource, Project proj) {
        MdbDebugger dbg = getDebugger();        
        
        assert proj != null : this.getClass().getCanonicalName()+" canDoRuntimeWatch() - Error! Project is null";
        Assembly assembly = null; 
        if (proj != null) {                     
            AssemblyProvider assemblyProvider = proj.getLookup().lookup(AssemblyProvider.class);
            if(assemblyProvider != null) {
                assembly = assemblyProvider.getAssembly();
            }
        }
        
        if(assembly != null ) {
            StreamingDataController sdc = assembly.getLookup().lookup(StreamingDataController.class);
            if ((sdc != null) && (symbol.getMemoryType() != null) ) {
                if (sdc.isRTWDataWidthSupported(symbol.getMemoryType(), symbol.getDerivedSize(),resource)) {
                    return true;                
                }
            } else {
                mapCreateRTWErrors.put(symbol.getResolvedAddress(), NbBundle.getMessage(MdbWatchManager.class, "CTL_RUNTIME_WATCH_INVALID")); 
            }
        }
        return false;
    }
    
    // This method is used to filter out any non candidates without having had to create an MdbWatchVariable object to extract the necessary info
    
    public boolean isRuntimeWatchCandidate(Class memModel, int size) {
        // This is the same width check as canDoRuntimeWatch, but it uses the hot assembly and the
        // default resource and records no error.
        Assembly assembly = getHotAssembly();    
        if(assembly != null ) {
            StreamingDataController sdc = assembly.getLookup().lookup(StreamingDataController.class);
            if ((sdc != null) && sdc.isRTWDataWidthSupported(memModel, size,StreamingDataEnums.eSDResource.SD_RESOURCE_DEFAULT_OR_DONT_CARE)) {
                return true;                
            }                        
        }  
        return false;
        
    }
    
    /**
     * The project that owns the file in the editor is returned only when it is a MakeProject or
     * SuiteProject; any other project type gives null.
     */
    public Project getProjectFromPrimaryFile() {
        final FileObject fileObject = EditorContextBridge.getContext().getCurrentFileObject();
        if (fileObject != null) {
            Project project = FileOwnerQuery.getOwner(fileObject);
            if (project != null) {
                if (project instanceof MakeProject || 
                    project instanceof SuiteProject ) {
                    return project;
                }
            }
        }
        return null;
    }

    /**
     * The debugger's assembly is used when present; otherwise the hot project is resolved and
     * cached as in getHotProject. The result is true only when the streaming controller's
     * capabilities list the run-time watch stream among their supported streams.
     */
    public boolean RuntimeWatchSupported() {        
         MdbDebugger dbg = getDebugger();
         Assembly assembly = null; 
         
         if (dbg != null) {
            assembly = dbg.getAssembly();
         }
         
         if (assembly == null) {
            // No debugger assembly, fall back to the hot project
            if (m_mostRecentHotProject == null) {
                m_mostRecentHotProject = HotProject.getProject();
            }
            
            if (m_mostRecentHotProject == null) {
                    m_mostRecentHotProject = getProjectFromPrimaryFile();
            }
            
            if (m_mostRecentHotProject != null) {
                final AssemblyProvider assemblyProvider = m_mostRecentHotProject.getLookup().lookup(AssemblyProvider.class);
                assembly = assemblyProvider.getAssembly();
            }
         }        
         
         if(assembly != null ) {
            StreamingDataController sdc = assembly.getLookup().lookup(StreamingDataController.class);
            if (sdc != null) {
                StreamingDataCapabilities sdcap = sdc.getStreamingDataCapabilities();
                if (sdcap != null) {
                    String name = sdcap.getProfileName();
                    ArrayList<Integer> streams = sdcap.getStreamsSupported();
                    if ( (streams != null) && (streams.contains(StreamingDataEnums.eSDStream.SD_STREAM_RUNTIME_WATCH.getValue())) ) {
                        return true;
                    }
                }
            }      
         }
         return false;
    }
    
    public boolean addRunTimeWatch(Watch w, int watchIdx, MdbDebugger dbg) {
        MdbWatchVariable variable = mapRTWClients.get(w);
        // An existing variable is reused only if it belongs to the same debugger and is resolved;
        // otherwise a new one is built and the old map entry dropped.
        if (variable == null || (dbg != null && !dbg.equals(variable.getMyDebugger())) || !variable.isResolved()) {
            variable = new MdbWatchVariable(dbg, w, watchIdx);
            if ( variable != null) {
                mapRTWClients.remove(w);                
            }            
        }        
        
        assert dbg != null : this.getClass().getCanonicalName()+" addRunTimeWatch() - Error! MdbDebugger object is null";
        
        if (variable != null) 
        {            
            if (variable.isResolved()) {            
                StreamingDataEnums.eSDResource resource = StreamingDataEnums.eSDResource.SD_RESOURCE_DEFAULT_OR_DONT_CARE;            
                // An already-active variable is not set up again and falls through to return
                // false. On success, the variable is marked active and stored so
                // destroyRunTimeWatches can release it later.
                if (!variable.getRuntimeWatchActive() && canDoRuntimeWatch(variable, resource,dbg.getProject())) {
                    if (createRuntimeWatch(variable, resource, dbg.getProject()) ) {
                        variable.setRunTimeWatchActive(true);
                        mapRTWClients.put(w, variable);
                        return true;
                    }
                }            
            } else {     //normally this should not occur
                // An unresolved variable is still stored, so findRTWWatchVariable can return it
                // even though no resources were requested.
                mapRTWClients.put(w, variable);
            }
        }
        // Every path that does not succeed notifies "rtw_value" listeners, so the UI can show the
        // failure or the error message.
        variable.notifyPropertyChanged("rtw_value", null, null); 
        return false;
    }

    /**
     * Resources are requested at the variable's resolved address, memory type and size. NO_ERROR
     * and ALREADY_SET both count as success. Each failure stores a message under that address:
     * no-resource, invalid, or a generic error. If no assembly or controller is found, false is
     * returned without a message.
     */
    public boolean createRuntimeWatch(MdbWatchVariable mwv,  StreamingDataEnums.eSDResource resource,Project proj) {
        boolean bRet = false;        
        long address = 0;
        StreamingDataEnums.eSDResult result;
        assert proj != null : this.getClass().getCanonicalName()+" createRuntimeWatch() - Error! Project is null";
        address = mwv.getResolvedAddress();
        Assembly assembly = null;         
        if (proj != null) {
            AssemblyProvider assemblyProvider = proj.getLookup().lookup(AssemblyProvider.class);
            if(assemblyProvider != null) {
                assembly = assemblyProvider.getAssembly();
            }
        }         
        if(assembly != null) {
            StreamingDataController sdc = assembly.getLookup().lookup(StreamingDataController.class);
            if (sdc != null) {
                result =  sdc.setRunTimeWatch(mwv.getMemoryType(),address,mwv.getDerivedSize(), mwv, resource);
                switch (result) 
                {
                    case SD_RESULT_NO_ERROR:
                    case SD_RESULT_ALREADY_SET:
                        bRet = true;
                        break;
                    case SD_RESULT_NO_CPM_RESOURCE:
                    case SD_RESULT_CPM_RESOURCE_NOT_AVAILABLE:
                        mapCreateRTWErrors.put(mwv.getResolvedAddress(), NbBundle.getMessage(MdbWatchManager.class, "CTL_RUNTIME_WATCH_NO_RESOURCE"));  
                        break;
                    case SD_RESULT_INVALID_TYPE:
                    case SD_RESULT_INVALID_COMBINATION:
                        mapCreateRTWErrors.put(mwv.getResolvedAddress(), NbBundle.getMessage(MdbWatchManager.class, "CTL_RUNTIME_WATCH_INVALID")); 
                        break;
                    default:
                        mapCreateRTWErrors.put(mwv.getResolvedAddress(), NbBundle.getMessage(MdbWatchManager.class, "CTL_RUNTIME_WATCH_ERROR"));  
                        break;
                }
            }
        }
        return bRet;
    }    
    
    public boolean removeRuntimeWatch(MdbWatchVariable mwv, Project proj) {
        boolean bRet = false;   
        
        if (mwv == null) {
            // This would be a code error. This will suppress any false error message by the way.
            MdbDebugger.m_Logger.log(Level.FINE, "{0}.removeRuntimeWatch() Fatal Error! Null parame value for (MdbWatchVariable) while attempting to remove Runtime watch resources", this.getClass().getName());
            return false;
        }
        
        // Removing a watch that never became active is treated as success, so callers drop it from
        // their maps without an error.
        if (mwv.getRuntimeWatchActive() != true) {
            return true;   // not an error here, just a spurious call, return true.
        }
       
        Assembly assembly = null;
        if (proj != null) {                         
            AssemblyProvider assemblyProvider = proj.getLookup().lookup(AssemblyProvider.class);
            if(assemblyProvider != null) {
                assembly = assemblyProvider.getAssembly();
            }              
        }       
        
        if (assembly != null) {
            StreamingDataController sdc = assembly.getLookup().lookup(StreamingDataController.class);
            if (sdc != null) {
                try {
                    // Only SD_RESULT_NO_ERROR counts as success. Any other result, or an exception
                    // from the controller, leaves the result false.
                    StreamingDataEnums.eSDResult result = sdc.removeRunTimeWatch(mwv.getMemoryType(),mwv.getResolvedAddress(), mwv.getDerivedSize(),mwv, StreamingDataEnums.eSDResource.SD_RESOURCE_DEFAULT_OR_DONT_CARE);                   
                    switch (result) 
                    {                    
                        case SD_RESULT_NO_ERROR:
                            bRet = true;
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // ignored; the failure is reported through the return value
                }
            }                          
        }     
        return bRet;    
    }
    
                
    /**
     * Unlike createWatch, no view tag is added here, so the stored expression is used as it is.
     * The supplied Properties are bound and a default format entry is created, which lets later
     * setDisplayFormat calls persist into those properties.
     */
    public Watch restoreWatch(String expr, int view, Properties prop) 
    {
        allWatches = DebuggerManager.getDebuggerManager().getWatches();
        // Restored watches get properties and a default format entry, so setDisplayFormat
        // applies to them.
        Watch watch = DebuggerManager.getDebuggerManager().createWatch(expr);
        mapWatchToFormat.put(watch, CommonEnumerations.eNumericFormat.eFmtDefault);
        mapWatchToProperties.put(watch, prop);
        return watch;
    }
    
    /**
     * Both createWatch variants tag the expression with the active view before creating it. They
     * register a default format but no Properties, so a format change is only persisted once
     * setPropertyProvider binds them.
     */
    public synchronized Watch createWatch(int idx, String expr) {
        WatchAlternateViewButtons buttons = WatchAlternateViewButtons.getDefault();
        expr = buttons.addViewIndexTagToWatchExpression(expr);
        allWatches = DebuggerManager.getDebuggerManager().getWatches();
        Watch watch = DebuggerManager.getDebuggerManager().createWatch(idx,expr);
        mapWatchToFormat.put(watch, CommonEnumerations.eNumericFormat.eFmtDefault);
        return watch;
    }
        
    public synchronized Watch createWatch(String expr) {
        WatchAlternateViewButtons buttons = WatchAlternateViewButtons.getDefault();
        expr = buttons.addViewIndexTagToWatchExpression(expr);
        allWatches = DebuggerManager.getDebuggerManager().getWatches();
        Watch watch = DebuggerManager.getDebuggerManager().createWatch(expr);
        mapWatchToFormat.put(watch, CommonEnumerations.eNumericFormat.eFmtDefault);
        return watch;
    }
    
    /**
     * Watches without an entry, including ones whose entry was dropped by the weak map, report the
     * default format.
     */
    public CommonEnumerations.eNumericFormat getDisplayFormat(Watch watch) {
        CommonEnumerations.eNumericFormat format = mapWatchToFormat.get(watch);
        return format == null ? CommonEnumerations.eNumericFormat.eFmtDefault : format;
    }

    /**
     * The format is only updated for watches created or restored through this manager. When
     * Properties are bound, the format's value is also written under PROP_WATCH_FORMAT so it
     * persists.
     */
    public void setDisplayFormat(Watch watch, CommonEnumerations.eNumericFormat format) {
        // don't insert if a binding was not previously-established
        if (mapWatchToFormat.get(watch) != null) {
            mapWatchToFormat.put(watch, format);
            Properties props = mapWatchToProperties.get(watch);
            if (props != null) {
                props.setString(PROP_WATCH_FORMAT, format.value());
            }
        }
    }

    /**
     * The first binding wins: later calls for the same watch are ignored while it still has
     * properties.
     */
    public void setPropertyProvider(Watch watch, Properties prop)
    {
        // don't replace a previously-established binding
        if (mapWatchToProperties.get(watch) == null) {
            mapWatchToProperties.put(watch, prop);
        }
    }
    
    public Properties getPropertyProvider(Watch watch)
    {
        return mapWatchToProperties.get(watch) != null ? mapWatchToProperties.get(watch) : null;
    }
    
    /**
     * Values are keyed by the full symbol path, so each array element or member keeps its own
     * previous value.
     */
    public void setPreviousVariableValue(String uniqueName, Long val) {
        mapUniqueSymbolPathToPreviousValue.put(uniqueName, val);
    }
    
    public Long getPreviousVariableValue(String uniqueName) {
        Long l = mapUniqueSymbolPathToPreviousValue.get(uniqueName);
        // Long.MAX_VALUE serves as the "no previous value" result, so callers compare against it
        // rather than against null.
        return l == null ? Long.MAX_VALUE : l;
    }
    
    /**
     * Local and automatic registers are cached separately; both caches are cleared when
     * programming finishes and when the debugger exits.
     */
    public void addLocalSFRToCache(String qualifiedName, SFRegister var) {
        mapLocalSFRCache.put(qualifiedName, var);
    }
    
    public SFRegister getLocalSFRFromCache(String qualifiedName) {
        return mapLocalSFRCache.get(qualifiedName);
    }
    
    public void addAutoSFRToCache(String qualifiedName, SFRegister var) {
        mapAutoSFRCache.put(qualifiedName, var);
    }
    
    public SFRegister getAutoSFRFromCache(String qualifiedName) {
        return mapAutoSFRCache.get(qualifiedName);
    }
    
    /**
     * View 0 is returned for a null watch, when the alternate view buttons are inactive, or when
     * no view tag is found. Tags are checked in order 1, 2, 3 and anywhere in the expression, so
     * "x:<W2>" gives 2.
     */
    public int getWatchView(Watch watch)
    {
        if (watch != null) {
            WatchAlternateViewButtons buttons = WatchAlternateViewButtons.getDefault();

            if (buttons.alternateWatchButtonsActive()) {
                String expr = watch.getExpression();
                if (expr != null) { 				
                    if (expr.contains(ALT_WATCH_VIEW_1_SUFFIX)) {
                        return 1;
                    }
                    if (expr.contains(ALT_WATCH_VIEW_2_SUFFIX)) {
                        return 2;
                    }
                    if (expr.contains(ALT_WATCH_VIEW_3_SUFFIX)) {
                        return 3;
                    }
                }
            }
        }
        return 0;
    }
    
    /**
     * Watches typed in by hand get the active view tag appended here. The expression is only
     * rewritten when tagging actually changed it, so an already-tagged watch is not set again and
     * fires no extra change.
     */
    @Override
    public void watchAdded(Watch watch) {
        pending = null;
        // Append current watch view number if the entered watch is being created manually.
        WatchAlternateViewButtons buttons = WatchAlternateViewButtons.getDefault();
        String expr = buttons.addViewIndexTagToWatchExpression(watch.getExpression());
        // Notify UI that new name has been appended to original string.
        if ( (expr != null) && !expr.isEmpty() && (expr.compareTo(watch.getExpression()) != 0) )   {
            watch.setExpression( expr );
        }
        WatchesTreeModel.getDefault().fireTreeChanged();
    }
    
    @Override
    public void watchRemoved(Watch watch) {             
        MdbWatchVariable mwv = mapRTWClients.get(watch);
 
        if ( mwv != null) {
            // The variable is flagged first, so retrieveRunTimeWatchVariable stops returning it at
            // once. Its streaming resources are released now only while the target is halted;
            // otherwise it stays in the map until destroyRunTimeWatches handles it.
            mwv.setRunTimeWatchRemoved();
            if (debugger != null && debugger.isStopped()) {
                if (removeRuntimeWatch(mwv, debugger.getProject())) {
                    mwv.setRunTimeWatchActive(false);
                    mapRTWClients.remove(watch);
                }
            }
        }
        // Format and property bindings are dropped whether or not run-time resources were
        // released.
        mapWatchToFormat.remove(watch);
        mapWatchToProperties.remove(watch);
        WatchesTreeModel.getDefault().fireTreeChanged();
    }    
    
    public void initWatches() {
    }
    
    /**
     * Unlike retrieveRunTimeWatchVariable, this returns variables that are marked removed too.
     */
    public MdbWatchVariable findRTWWatchVariable(Watch w)  {
        return mapRTWClients.get(w);        
    }
    
    /**
     * Teardown is posted at minimum priority after Delay milliseconds, so the EXITED event handler
     * returns without waiting for the streaming controller. The lock only serializes posting, not
     * the teardown itself.
     */
    private void dispatchStreamingCancelThread(int Delay, MdbDebugger dbg) {
        final MdbDebugger debugger = dbg;
        if (StreamingCancelTask != null) {
            synchronized (DispatchStreamingCancelTask) {
                StreamingCancelTask.post(new Runnable() {
                    @Override
                    public void run() {
                        destroyRunTimeWatches(dbg);
                    }
                }, /* Initial Delay*/ Delay, Thread.MIN_PRIORITY);
            }
        }
    }
}
