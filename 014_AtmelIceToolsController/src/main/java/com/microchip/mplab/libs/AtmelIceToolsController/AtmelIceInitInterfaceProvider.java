/*
 * Hands out the tool's interface objects according to the tool style read from the device info.
 * init must run first: it records the style and builds one backend for it, either a native
 * controller for ATMELICE_LEGACY, an AtmelIceMainController in the inherited controller field for
 * SCRIPTING, or a script Controller for PYTHON_SCRIPTING. GetInterfaceProvider then switches on
 * the same stored style and looks up the requested interface by its simple class name in that
 * backend. init does not set the backend fields of the styles it did not choose.
 */
package com.microchip.mplab.libs.AtmelIceToolsController;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BasicInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.RI4InitInterfaceProvider;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.ProgrammerToGo;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ControllerDiagnosticsInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ProgramInterface;
import com.microchip.mplab.libs.atmelice.AtmelIceNativeController;
import com.microchip.mplab.libs.atmelice.implementations.UnimplementedDiagnostics;
import com.microchip.mplab.libs.atmelice.interfaces.AtmelIceNativeControllerDiagnosticsInterface;
import com.microchip.mplab.libs.atmelice.interfaces.DapProtocol;
import com.microchip.mplab.libs.scriptbasedcontroller.Controller;
import com.microchip.mplab.libs.scriptbasedcontroller.interfaces.ScriptDiagnostics;
import com.microchip.mplab.libs.scriptbasedcontroller.interfaces.ToolExtension;

public class AtmelIceInitInterfaceProvider extends RI4InitInterfaceProvider {

    /**
     * Set only by init for ATMELICE_LEGACY, and read only by the legacy lookups.
     */
    protected AtmelIceNativeController nativeController;
    /**
     * Style recorded by init. GetInterfaceProvider switches on it, and a null style (before init)
     * makes that switch throw NullPointerException.
     */
    protected DeviceInfo.DeviceToolStyle style;
    /**
     * Set only by init for PYTHON_SCRIPTING, and read only by the Python-scripting lookups.
     */
    protected Controller pythonController;

    /**
     * Matching is by exact simple name, so a caller passes for example "RI4DebugInterface"; with
     * style PYTHON_SCRIPTING that returns pythonController.getDebugInterface(). A name not listed
     * for the current style leaves res null, except under SCRIPTING, where the superclass decides.
     */
    @Override
    public Object GetInterfaceProvider(String InterfaceName) {
        
        Object res = null;

        switch(style) {
            case ATMELICE_LEGACY:
                if (RI4ConnectInterface.class.getSimpleName().equals(InterfaceName)) {
                    res = nativeController.getConnectInterface();
                }
                else if (RI4ControllerDiagnosticsInterface.class.getSimpleName().equals(InterfaceName)) {
                    // A new UnimplementedDiagnostics is made on every request, so repeated calls
                    // return different objects.
                    res = new UnimplementedDiagnostics();
                }
                else if (RI4DebugInterface.class.getSimpleName().equals(InterfaceName)) {
                    res = nativeController.getDebugInterface();
                }
                else if (RI4ProgramInterface.class.getSimpleName().equals(InterfaceName)) {
                    res = nativeController.getProgramInterface();
                }
                else if (AtmelIceNativeControllerDiagnosticsInterface.class.getSimpleName().equals(InterfaceName)) {
                    res = nativeController.getDiagnosticInterface();
                }
                else if (DapProtocol.class.getSimpleName().equals(InterfaceName)) {
                    res = nativeController.getDapProtocol();
                }
                break;
                
            case SCRIPTING:
                if (RI4ConnectInterface.class.getSimpleName().equals(InterfaceName)) {
                    // Only the connect interface is specialised here. It wraps the controller
                    // created in init, and a new wrapper is made on each call.
                    res = new AtmelIceConnectInterfaceImpl(this.controller);
                }
                else {
                    // Every other name under SCRIPTING is resolved by the inherited lookup.
                    res = super.GetInterfaceProvider(InterfaceName);
                }
                break;
            case PYTHON_SCRIPTING:
                if (RI4ConnectInterface.class.getSimpleName().equals(InterfaceName)) {
                    res = pythonController.getConnectInterface();
                }
                else if (RI4ControllerDiagnosticsInterface.class.getSimpleName().equals(InterfaceName)) {
                    res = new UnimplementedDiagnostics();
                }
                else if (RI4DebugInterface.class.getSimpleName().equals(InterfaceName)) {
                    res = pythonController.getDebugInterface();
                }
                else if (RI4ProgramInterface.class.getSimpleName().equals(InterfaceName)) {
                    res = pythonController.getProgramInterface();
                }
                else if (AtmelIceNativeControllerDiagnosticsInterface.class.getSimpleName().equals(InterfaceName)) {
                    res = pythonController.getDiagnosticInterface();
                }
                else if (ScriptDiagnostics.class.getSimpleName().equals(InterfaceName)) {
                    res = pythonController.getScriptDiagnosticInterface();
                }
                else if (ToolExtension.class.getSimpleName().equals(InterfaceName)) {
                    res = pythonController.getToolExtension();
                }
                else if (ProgrammerToGo.class.getSimpleName().equals(InterfaceName)) {
                    res = pythonController.getProgrammerToGoInterface();
                }
                break;
            default:
                // A style with no case yields null; init has already rejected such styles with an
                // exception.
                break;
        }
        
        return res;
    }

    @Override
    public void init(DeviceInfo devInfo, BasicInfo bInfo) throws RI4ControllerException {
        
        // Stored before the switch so that later lookups follow the same branch chosen here.
        style = devInfo.getStyle();
        
        switch(style) {
            case ATMELICE_LEGACY:
                nativeController = new AtmelIceNativeController();
                nativeController.init(devInfo, bInfo);
                break;
                
            case SCRIPTING:
                // Assigned before super.init, so the controller field already holds the
                // AtmelIceMainController when the base init runs, and the connect wrapper built in
                // GetInterfaceProvider wraps this same object.
                controller = new AtmelIceMainController();
                super.init(devInfo, bInfo);
                break;
            case PYTHON_SCRIPTING:
                pythonController = new Controller();
                pythonController.init(devInfo, bInfo);
                break;
            default:
                // Any other style stops here with FatalError, and no backend is built.
                throw new RI4ControllerException(RI4EnumExceptions.FatalError);
        }
    }

    
}
