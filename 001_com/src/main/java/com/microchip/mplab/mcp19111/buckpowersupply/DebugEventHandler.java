/*
 * Turns MPLAB debugger and project-loader notifications into ordinary Java property-change events
 * for plugin listeners. A single lazily created instance registers with HotProject and the loader
 * when it is constructed. Each time the hot project or configuration changes, it re-binds to that
 * project's assembly and Debugger, moving its observer registration from the old debugger to the
 * new one. Debugger HALT/RUN/RESET events and "Load" project actions arrive through Update and are
 * re-fired under the PROP_ names, while HotProject property events are forwarded unchanged. The
 * cached Debugger also backs the pause, continue and PC queries.
 */
package com.microchip.mplab.mcp19111.buckpowersupply;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionEvent;
import com.microchip.mplab.nbide.embedded.makeproject.suite.SuiteProject;
import com.microchip.mplab.nbide.loader.LoadNotification;
import com.microchip.mplab.util.observers.Observer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectInformation;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.filesystems.FileObject;
import org.openide.util.Lookup;

public final class DebugEventHandler implements PropertyChangeListener, Observer
{
  /**
   * Gates the console message printed when the handler switches projects.
   */
  boolean debugMsgOut = true;
  Assembly mdbSession = null;
  Debugger mdbDebug = null;
  LoadNotification loadNotification = null;
  MemoryModel programMemory;
  MemoryModel registerMemory;
  /**
   * Last event received from the debugger; getDebuggerPC reads the PC only while this is HALT.
   */
  ToolEvent.EVENTS m_toolEventState = null;
  PropertyChangeSupport pcs = new PropertyChangeSupport(this);
  public static final String  PROP_DEBUG_HALT = "debugger.Halted";
  public static final String  PROP_DEBUG_RUN = "debugger.Running";
  public static final String  PROP_DEBUG_RESET = "debugger.Reset";
  public static final String  PROP_PROJECT_LOAD = "project.program.load";
  /**
   * Created on the first call to getEventHandler, and the static listener methods go through that
   * call, so adding a listener is enough to start the handler.
   */
  private static DebugEventHandler singleton = null;
  public static DebugEventHandler getEventHandler()
  {
    if(singleton == null)
    {
      singleton = new DebugEventHandler();
    }
    return singleton;
  }

  /**
   * Prefers the hot project and falls back to the IDE's main project, so a debugger is bound at
   * once if a project is open; with neither, binding waits for the next hot.project event.
   */
  private DebugEventHandler()
  {
    HotProject.addPropertyChangeListener(this);
    Project proj = HotProject.getProject();
    if(proj == null)
    {
      proj = OpenProjects.getDefault().getMainProject();
    }
    if(proj != null)
    {
      SyncHotProjectData(proj);
    }
    loadNotification = Lookup.getDefault().lookup( LoadNotification.class );
    if (loadNotification != null) 
    {
      loadNotification.Attach(this, null);
    }
  }

  @Override
  protected void finalize()
  {
    HotProject.removePropertyChangeListener(this);
    if(loadNotification != null) loadNotification.Detach(this, null);
  }

  /**
   * Resolves a service from the current session's lookup; returns null until SyncHotProjectData
   * has found an assembly.
   */
  public Object mplabLookup( final Class<?> clazz )
  {
    if( mdbSession != null )
    {
      return mdbSession.getLookup().lookup( clazz );
    }
    return null;
  }

  static int cnt = 0;
  @Override
  public void Update(Object what)
  {
    // The state is recorded before firing, so a listener reacting to PROP_DEBUG_HALT already sees
    // getDebuggerPC return the halted PC.
    if (what instanceof ToolEvent)
    {
      ToolEvent te = (ToolEvent)what;
      m_toolEventState = te.GetEvent();
      switch(m_toolEventState)
      {
        case HALT:
          firePropertyChanges(new PropertyChangeEvent( this, PROP_DEBUG_HALT, null, null) );
          break;  // end case HALT:
        case RUN:
          firePropertyChanges(new PropertyChangeEvent( this, PROP_DEBUG_RUN, null, null) );
          break;
        case RESET:
          firePropertyChanges(new PropertyChangeEvent( this, PROP_DEBUG_RESET, null, null) );
          break;
        // Other tool events still overwrite m_toolEventState, after which getDebuggerPC returns 0.
        default:
          break;
      } // end switch m_toolEventState
    }
    else if (what instanceof ProjectActionEvent)
    {
      ProjectActionEvent paevt = (ProjectActionEvent)what;
      String evt = paevt.getActionName();
      // The action name is compared case-insensitively, and only loads of a MakeProject or
      // SuiteProject are announced.
      if (evt.equalsIgnoreCase("Load"))
      {
        Project project = paevt.getProject();
        if ((project instanceof MakeProject) ||
            (project instanceof SuiteProject))
        {
          firePropertyChanges(new PropertyChangeEvent(this, PROP_PROJECT_LOAD, null, null));
          String prjName = null;
          ProjectInformation projectInfo = project.getLookup().lookup(ProjectInformation.class);
          if (projectInfo instanceof ProjectInformation)
          {
            prjName = projectInfo.getName();
          }
        }
      }
    }
  }

  /**
   * Returns the debugger's Pause result, or 0 when no debugger is bound.
   */
  public int haltSession()
  {
    if(mdbDebug != null)
    {
      return mdbDebug.Pause();
    }
    return 0;
  }

  public int continueSession()
  {
    if(mdbDebug != null)
    {
      return mdbDebug.Continue();
    }
    return 0;
  }

  /**
   * A result of 0 can also mean that no debugger is bound or that the last tool event was not
   * HALT.
   */
  public long getDebuggerPC()
  {
    long pc = 0;
    if(mdbDebug != null)
    {
      if(m_toolEventState == ToolEvent.EVENTS.HALT)
      {
        pc = mdbDebug.GetPC();
      }
    }
    return pc;
  }

  /**
   * Returns true for any MakeProject or SuiteProject, even when no assembly or debugger is found;
   * other project kinds leave the current binding untouched and return false.
   */
  private boolean SyncHotProjectData(Project project)
  {
    if( (project != null ) &&
        ((project instanceof MakeProject) ||
        (project instanceof SuiteProject)) )
    {
      // this should be a good project for debugging and loading, so try to
      // figure out the current session
      if(mdbDebug != null)
      {
        // Detaching first stops events from the previous project's debugger reaching this handler.
        mdbDebug.Detach(this, null );
      }
      AssemblyProvider assemblyProvider = project.getLookup().lookup( AssemblyProvider.class );
      if ( assemblyProvider != null )
      {
        mdbSession = assemblyProvider.getAssembly();
        if(mdbSession != null)
        {
          // get some information we want
          mdbDebug = mdbSession.getLookup().lookup( Debugger.class );
          if(mdbDebug != null)
          {
            mdbDebug.Attach(this, null);
          }

        }
        if(debugMsgOut && (project != null))
        {
          FileObject fo = project.getProjectDirectory();
          if(fo != null)
          {
            System.out.println("***\nChanged to Project: " + fo.getPath()+"\n***");
          }
        }
      }
      return true;
    }
    return false;
  }

  static public void addPropertyChangeListener(final PropertyChangeListener l)
  {
    getEventHandler().pcs.addPropertyChangeListener(l);
  }

  static public void removePropertyChangeListener(final PropertyChangeListener l)
  {
    getEventHandler().pcs.removePropertyChangeListener(l);
  }

  /**
   * Iterates a snapshot array of listeners, so a listener may remove itself during delivery;
   * synchronized serializes concurrent fires.
   */
  private synchronized void  firePropertyChanges(final PropertyChangeEvent evt)
  {
    for(PropertyChangeListener pcl : pcs.getPropertyChangeListeners())
    {
      if(pcl != null)
      {
        pcl.propertyChange(evt);
      }
    }
  }

  @Override
  public void propertyChange( final  PropertyChangeEvent  evt )
  {
    if( evt == null ) return;
    Object obj = evt.getSource();
    if (obj instanceof HotProject)
    {
      String prop = evt.getPropertyName();
      // Both property names trigger a fresh lookup of the assembly and debugger for the hot
      // project.
      if ((prop != null) && (prop.equals("hot.project") || prop.equals("hot.configuration")))
      {
        SyncHotProjectData(((HotProject)obj).getHotProject());
      }
    }
    // now notify my listeners
    firePropertyChanges(evt);
  }

} // end class DebugEventHandler
