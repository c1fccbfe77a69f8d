/*
 * Keeps the status toolbar in step with the current project and debugger. Property-change events
 * are resolved to a project: for a debug-session change, the session's project. For a hot-project
 * change, that project, otherwise the hot project. If neither applies, the main project, then the
 * first open one. SyncHotProjectData takes the assembly, debugger and device family from that
 * project, and an assembly switch rebuilds the DataStatusFlags reader. Attached to the debugger as
 * an Observer, it refreshes the PC and status text on RESET or HALT. UpdateData and getStatusFlags
 * read m_Family directly, so they rely on a sync having set it first.
 */
package com.microchip.mplab.debugger.mdb.statustoolbar;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.debugger.mdb.MdbDebugger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.suite.SuiteProject;
import com.microchip.mplab.util.observers.Observer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.DebuggerManagerAdapter;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;

public class ObserverProject implements PropertyChangeListener, Observer {
    StatusToolbarPanel m_Panel;
    /**
     * Reads the status registers of the current assembly; on every assembly switch the old reader
     * is deinitialised and replaced.
     */
    private DataStatusFlags m_DataStatus;
    private Assembly m_Assembly;
    /**
     * Device of the current assembly; when the assembly has no device, the family fields keep
     * their previous values.
     */
    private xPIC	m_pic;
    /**
     * Null until the first successful sync, which isPIC32 treats as 32-bit; set to PIC32 when the
     * device reports no family.
     */
    private FamilyDefinitions.Family m_Family;
    private FamilyDefinitions.SubFamily m_SubFamily;
    private Debugger m_Debugger;

    /**
     * initComponents must have created the panel's labels before this runs, since the status label
     * is cleared straight away.
     */
    public ObserverProject(StatusToolbarPanel panel) {
        m_Panel = panel;
        m_Panel.updateStatusFlags("");
        HotProject.addPropertyChangeListener(this);
        // a debug session made current (started beside another, or chosen in Sessions) is shown
        DebuggerManager.getDebuggerManager().addDebuggerListener(DebuggerManager.PROP_CURRENT_SESSION, new DebuggerManagerAdapter() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                ObserverProject.this.propertyChange(evt);
            }
        });
    }

    /**
     * The empty event name bypasses the unchanged-assembly shortcut, but the result is discarded,
     * so no status reader is rebuilt here.
     */
    public void queryHotProject() {
        Project hotPrj = HotProject.getProject();
            if (hotPrj instanceof Project) {
                String noEvent = new String();
                SyncHotProjectData(hotPrj, noEvent);
        }
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        Project hotProj = null;
        String hot = "";
        boolean bSwitchAssembly = false;
        // A null event skips this block, leaving hot as "" and falling through to the main-project
        // and open-project fallbacks.
        if (evt instanceof PropertyChangeEvent) {
            hot = evt.getPropertyName();
            // Because of operator precedence this reads as (instanceof and equals "hot.project")
            // or equals "hot.configuration" or the debugger manager's "currentSession"; hot is
            // never null here since it starts as "".
            if((hot instanceof String) && hot.equals("hot.project") || hot.equals("hot.configuration")
                    || hot.equals(DebuggerManager.PROP_CURRENT_SESSION)) {
                Object obj = evt.getSource();
                if (obj instanceof DebuggerManager) {
                    hotProj = MdbDebugger.getCurrentDebugSessionProject();
                } else if (obj instanceof HotProject)  {
                    hotProj = MdbDebugger.getCurrentDebugSessionProject();
                    if(hotProj == null)
                        hotProj = ((HotProject)obj).getHotProject();
                }
            }
        }
        if(hotProj == null)
            hotProj = OpenProjects.getDefault().getMainProject();

        // With no main project, the first entry in the open-projects list is used; an empty array
        // leaves hotProj null.
        if(hotProj == null) {
            Project[] projects = OpenProjects.getDefault().getOpenProjects();
            if(projects.length >= 1)
                hotProj = projects[0];
        }

        // With no project at all, the panel keeps whatever it last showed.
        if(hotProj == null)
            return;

        bSwitchAssembly = SyncHotProjectData(hotProj, hot);

        if(bSwitchAssembly) {
            // The old reader is deinitialised before its replacement exists, so it ends its link
            // to the previous assembly first.
            if(m_DataStatus instanceof DataStatusFlags)
                m_DataStatus.deInit();//end attach with old assembly
            m_DataStatus = null;
            m_DataStatus = new DataStatusFlags(m_Panel);
            // Visibility and data are refreshed only when the new reader initialises on
            // m_Assembly; on failure the labels keep their old text.
            if((m_DataStatus instanceof DataStatusFlags) && m_DataStatus.Initialize(m_Assembly)) {
                m_Panel.setStatusFlagsVisible(!isPIC32());
                UpdateData();
            }
        }
    }

    /**
     * Only MakeProject or SuiteProject lookups carrying an AssemblyProvider are handled, and true
     * means an assembly with a device was adopted. Example: a "hot.project" event on the assembly
     * already held returns false at once, while "hot.configuration" on that assembly re-attaches
     * and re-reads the device.
     */
    private boolean SyncHotProjectData(Project hotProj, String strEvent){
        boolean bRet = false;
        Assembly currentAssembly = null;
        if(hotProj == null)
            return bRet;
        if (hotProj instanceof MakeProject || hotProj instanceof SuiteProject) {
            AssemblyProvider assemblyProvider = hotProj.getLookup().lookup(AssemblyProvider.class);
            if(assemblyProvider != null) {
                currentAssembly = assemblyProvider.getAssembly();
                
                if((currentAssembly != null) && currentAssembly.equals(m_Assembly) && strEvent.equals("hot.project")) 
                    return false;
                
                if(currentAssembly instanceof Assembly) {
                    m_Assembly = currentAssembly;
                    m_Debugger = m_Assembly.getLookup().lookup(Debugger.class);
                    if(m_Debugger instanceof Debugger) {
                        // Detach then Attach runs on every adoption, whether or not the debugger
                        // changed.
                        m_Debugger.Detach(this, this);
                        m_Debugger.Attach(this, this);
                    }
            
                    if(m_pic instanceof xPIC) {
                        m_pic = null;
                    }

                    m_pic = m_Assembly.GetDevice();
                    if(m_pic instanceof xPIC) {
                        m_Family = m_pic.getFamily();
                        m_SubFamily = m_pic.getSubFamily();
                        if(m_Family == null)
                            m_Family = FamilyDefinitions.Family.PIC32;
                        
                        bRet = true;
                    }
                }// end got an assembly
            } // end provider is valid
        }

        return bRet;
    }

    /**
     * Defaults to true, so before any family is known the toolbar behaves as for 32-bit parts: the
     * status label is hidden and the popup is empty.
     */
    public boolean isPIC32() {
        boolean bRet = true;
        

        if(m_Family != null) {
            bRet = m_Family.is32Bit();
        }
        
        return bRet;
    }

    /**
     * Any event other than RESET or HALT, and any argument that is not a ToolEvent, is ignored.
     */
    public void Update(Object what) {
        if(what instanceof ToolEvent) {
            ToolEvent.EVENTS e = ((ToolEvent)what).GetEvent();
            switch(e) {
            case RESET: 
            case HALT: {
                    UpdateData();
                    break;
            }
            }
        }
    }

    /**
     * The status text is pushed only for non-32-bit families. The PC reads 0 without a debugger,
     * and a PC of 500 shows as "PC: 0x1F4". The method returns true in every case.
     */
    public boolean UpdateData() {
        boolean bRet = true;
        
        
        if(!m_Family.is32Bit() ) {
            String statusFlags = getStatusFlags();
            m_Panel.updateStatusFlags(statusFlags);
        }
        long lPC = 0;
        if(m_Debugger instanceof Debugger) {
            lPC = m_Debugger.GetPC();
        }
        String strPC = String.format("PC: 0x%X", lPC);
        m_Panel.updatePC(strPC);        
        return bRet;
    }

    /**
     * Returns "" for 32-bit families or without a reader. 16-bit families get " SR". Other
     * families get " SR : W : bank", for example " a : b : c" when the three reads give a, b and
     * c.
     */
    public String getStatusFlags() {
        String strStatusFlags = new String();
        if(m_Family.is32Bit())
            return strStatusFlags;
        
        // The reader is refreshed before its values are read, so each call reports the target's
        // present state.
        try {
            if(m_DataStatus instanceof DataStatusFlags) {
                m_DataStatus.updateStatusFlags();
                strStatusFlags += " ";
                strStatusFlags += m_DataStatus.getStatusReg(); 
                if(!m_Family.is16Bit()) {
                    strStatusFlags += " : ";
                    strStatusFlags += m_DataStatus.getStatusWReg();
                    strStatusFlags += " : ";
                    strStatusFlags += m_DataStatus.UpdateBankReg();
                }
            } 
        } catch (Exception ex){// read errors are ignored; whatever was collected is returned
        }

        return strStatusFlags;
    }
}
