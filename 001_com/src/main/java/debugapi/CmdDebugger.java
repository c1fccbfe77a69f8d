/*
 * Drives one device debugging session through the MPLAB debugger core. The constructor builds an
 * assembly for the named device and gets its Debugger, setTool picks the hardware, and connect
 * registers this object as an observer and opens the link. program, run, halt, getPC and
 * disconnect then act on that Debugger. Tool events that arrive through Update are kept in
 * targetState.
 */
package debugapi;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.debugger.DebugException;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.loader.LoadException;
import com.microchip.mplab.mdbcore.loader.Loader;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.util.observers.Observer;
import com.microchip.mplab.util.observers.Subject;

import java.util.logging.Level;

import org.openide.util.Lookup;

public class CmdDebugger implements Observer {
    public CmdDebugger(String device) {

        // The factory comes from the global NetBeans lookup, but the Debugger here and the Loader
        // in program come from the assembly's own lookup, so both belong to this device's
        // assembly.
        assemblyFactory = Lookup.getDefault().lookup(AssemblyFactory.class);
        assembly = assemblyFactory.Create(device);
        mdb = assembly.getLookup().lookup(Debugger.class);


    }

    public void program(String file) {
        try {
            Loader loader = assembly.getLookup().lookup(Loader.class);
            // Loading comes first so that Program writes the image just loaded; a LoadException
            // skips programming altogether.
            loader.Load(file);
            // AUTO_SELECT leaves the choice of program operation to the debugger.
            mdb.Program(Debugger.PROGRAM_OPERATION.AUTO_SELECT);
            MPLABLogger.mplog.log(Level.FINE,"Program Done");
        } catch (LoadException le) {
            MPLABLogger.mplog.log(Level.FINE,le.getMessage());
        } catch (DebugException de) {
            MPLABLogger.mplog.log(Level.FINE,de.getMessage());
        }

    }
    /**
     * Observer Interface
     */
    public void Update(Object what) {
        // Objects other than ToolEvent.EVENTS are ignored, and every tool event, not only RUN and
        // HALT, is stored in targetState.
        if (what instanceof ToolEvent.EVENTS) {
            this.targetState = (ToolEvent.EVENTS) what;
            switch ((ToolEvent.EVENTS) what) {
                case RUN:
                    MPLABLogger.mplog.log(Level.FINE, "Debugger is running");
                    break;
                case HALT:
                    MPLABLogger.mplog.log(Level.FINE, "Debugger halted");
                    break;
                default:
                    break;
            }
        }
    }


    public void setTool(String toolname, String toolclass, String platformToolFlavor, String toolid) {
        assemblyFactory.ChangeTool(assembly, toolname, toolclass, platformToolFlavor, toolid);
    }
    ITranslator translator = null;

    public boolean connect() {
        try {
            assembly.SetHeader("");

            ((Subject) mdb).Attach(this, null);
            mdb.Connect(Debugger.CONNECTION_TYPE.DEBUGGER);
            isConnected = true;
        } catch (DebugException e) {
            // isConnected reflects only the most recent connect attempt.
            isConnected = false;
        }
        return isConnected;
    }

    public void disconnect() {
        mdb.Disconnect();
    }

    public long getPC() {
        return mdb.GetPC();
    }

    public void run() {
        mdb.Run();
    }

    public void halt() {
        try {
            mdb.Halt();
        } catch (DebugException e) {
            MPLABLogger.mplog.log(Level.FINE, e.getMessage());
        }
    }

    /**
     * Interruptions are swallowed, so the sleep may end early without notice.
     */
    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
            // noop
        }
    }
    // state declarations

    protected ToolEvent.EVENTS targetState;
    AssemblyFactory assemblyFactory;
    Assembly assembly;
    Debugger mdb;
    boolean isConnected;
}
