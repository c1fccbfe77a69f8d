/*
 * Joins the six controller interfaces into one type. For each part it adds a getter and a setter,
 * so one object can take every call while the object behind each part is swapped at run time.
 */
package com.microchip.mplab.mdbcore.RI4Tool.controllerstack;

import com.microchip.mplab.libs.RI4ToolsController.interfaces.ProgrammerToGo;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterfaceWithCustomBP;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4InitInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ProgramInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.Status;

public interface CompoundControllerInterfaces extends RI4InitInterface, RI4ConnectInterface, RI4ProgramInterface, RI4DebugInterfaceWithCustomBP, ProgrammerToGo, Status {

    public RI4InitInterface getInit();

    public void setInit(RI4InitInterface init);

    public RI4ConnectInterface getConnect();

    public void setConnect(RI4ConnectInterface connect);

    public RI4ProgramInterface getProgram();

    public void setProgram(RI4ProgramInterface program);

    /**
     * The debug part is read and set as the plain debug interface, although this type itself
     * promises the custom-breakpoint calls as well.
     */
    public RI4DebugInterface getDebug();

    public void setDebug(RI4DebugInterface debug);

    public void setPTG(ProgrammerToGo ptg);
    
    public ProgrammerToGo getPTG();
    
    public Status getStatus();
    
    public void setStatus(Status status);
}
