/*
 * Menu action for one chip memory view, whose memory type comes from the memorytype attribute of
 * the layer file it is created from. The label, the enablement and the kind of view opened all
 * depend on that type and on the device of the current hot project's assembly. isEnabled refreshes
 * the cached device and relabels the action when the device changes. getDisplayName and
 * getViewKind branch the same way on type and device family, and actionPerformed opens a new view
 * of the kind chosen from the device cached at that moment.
 */
package com.microchip.mplab.debugger.mdb.actions;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.debugger.mdb.ui.ChipMemoryView;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.netbeans.api.project.Project;
import org.openide.filesystems.FileObject;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

public class ChipMemoryViewAction extends AbstractAction 
{   
    /**
     * Device last seen by isEnabled; the label and the view kind are both computed from this
     * cached value, never read directly from the project.
     */
    private xPIC device = null;
    private String type;
    
  /**
   * Factory for declarative registration; the recognised memorytype values are program, fileregs,
   * sfrs, config, eedata and other.
   */
  public static Object create(FileObject instance) 
  {
      String type = (String) instance.getAttribute("memorytype");
      return new ChipMemoryViewAction(type);
   }

  private ChipMemoryViewAction(String type) 
  {
      this.type = type;
      putValue(NAME, getDisplayName());
      putValue(SMALL_ICON, ImageUtilities.loadImageIcon("com/microchip/mplab/debugger/mdb/resources/memory.png", true));
  }
  
   @Override
    public void actionPerformed(ActionEvent evt) 
    {
        // Each invocation creates a fresh view, so repeated use opens several windows rather than
        // reusing one.
        ChipMemoryView win = new ChipMemoryView(getViewKind());
        win.open();
        win.requestActive();
    }
    
   @Override
    public boolean isEnabled()
    {
        Project prj = HotProject.getProject();
        if (prj != null)
        {
            AssemblyProvider ap = prj.getLookup().lookup(AssemblyProvider.class);
            if (ap != null)
            {
                Assembly asm = ap.getAssembly();
                if (asm != null)
                {
                    xPIC dev = asm.GetDevice();
                    // Reference comparison: the label is recomputed only when the assembly returns
                    // a different device object, including a change to or from null.
                    if (dev != device)
                    {
                        device = dev;
                        putValue(NAME, getDisplayName());
                    }
                }
            }
        }

        // Only the eedata entry can be disabled, and it needs a device that is PIC32 or has flash
        // data or EE data. Every other type stays enabled even with no project.
        if (type.equals("eedata"))
        {
            if ((device != null) && ((device.getFamily() == FamilyDefinitions.Family.PIC32) ||
                                     (device.hasFlashData() == true) || (device.hasEEData() == true)))
                return true;
            return false;
        }
        return true;
    }
   
   /**
    * Maps type and device to a bundle label, and an unrecognised type returns null. Example:
    * eedata on a non-PIC32 device with flash data gives CTL_FlashDataMemoryView, while with no
    * device it falls back to CTL_EEDataMemoryView.
    */
   private String getDisplayName()
   {
       if (type.equals("program"))
       {
           if ((device != null) && (device.getFamily() == FamilyDefinitions.Family.PIC32))
           {
               return NbBundle.getMessage(ChipMemoryViewAction.class, "CTL_ExecutionMemoryView");               
           }
           return NbBundle.getMessage(ChipMemoryViewAction.class, "CTL_ProgramMemoryView");
       }
       else if (type.equals("fileregs"))
       {
           if ((device != null) && (device.getFamily() == FamilyDefinitions.Family.PIC32))
           {
               return NbBundle.getMessage(ChipMemoryViewAction.class, "CTL_DataMemoryView");   
           }
           return NbBundle.getMessage(ChipMemoryViewAction.class, "CTL_FileRegistersView");
       }
       else if (type.equals("sfrs"))
       {
           if ((device != null) && (device.getFamily() == FamilyDefinitions.Family.PIC32))
           {
               return NbBundle.getMessage(ChipMemoryViewAction.class, "CTL_PeripheralsView");   
           }
           return NbBundle.getMessage(ChipMemoryViewAction.class, "CTL_SpecialRegistersView");
       }
       else if (type.equals("config"))
       {
           return NbBundle.getMessage(ChipMemoryViewAction.class, "CTL_ConfigurationBitsView");
       }
       else if (type.equals("eedata"))
       {
           if ((device != null) && (device.getFamily() == FamilyDefinitions.Family.PIC32))
           {
               return NbBundle.getMessage(ChipMemoryViewAction.class, "CTL_CPURegistersView");   
           }
           else if ((device != null) && (device.hasFlashData()))
           {
               return NbBundle.getMessage(ChipMemoryViewAction.class, "CTL_FlashDataMemoryView");
           }
           return NbBundle.getMessage(ChipMemoryViewAction.class, "CTL_EEDataMemoryView");
       }
       else if (type.equals("other"))
       {
           if ((device != null) && ((device.hasUserID() == true) || 
               (device.getFamily() == FamilyDefinitions.Family.PIC32)))
           {
               return NbBundle.getMessage(ChipMemoryViewAction.class, "CTL_UserIDMemoryView");   
           }
           return NbBundle.getMessage(ChipMemoryViewAction.class, "CTL_OtherMemoryView");
       }
       return null;
   }

   /**
    * Mirrors getDisplayName so the opened view matches the label; the same eedata device as above
    * gives eMemFlash. Unrecognised types stay eUnspecified, and so does other on a non-PIC32
    * device without a user ID. The fileregs and config kinds ignore the device.
    */
   private ChipMemoryView.eMemoryKind getViewKind()
   {
        ChipMemoryView.eMemoryKind ret = ChipMemoryView.eMemoryKind.eUnspecified;
        if (type.equals("program"))
        {
           if ((device != null) && (device.getFamily() == FamilyDefinitions.Family.PIC32))
           {
               ret = ChipMemoryView.eMemoryKind.eMemExecution;     
           }
           else
           {
               ret = ChipMemoryView.eMemoryKind.eMemProgram;                    
           }
        }
        else if (type.equals("fileregs"))
        {
            ret = ChipMemoryView.eMemoryKind.eMemFileReg;
        }
        else if (type.equals("sfrs"))
        {
            if ((device != null) && (device.getFamily() == FamilyDefinitions.Family.PIC32))
            {
                 ret = ChipMemoryView.eMemoryKind.eMemPeriph;    
            }
            else
            {
                ret = ChipMemoryView.eMemoryKind.eMemSFR;
            }
        }
        else if (type.equals("config"))
        {
           ret = ChipMemoryView.eMemoryKind.eMemConfig;
        }
        else if (type.equals("eedata"))
        {
           if ((device != null) && (device.getFamily() == FamilyDefinitions.Family.PIC32))
           {
               ret = ChipMemoryView.eMemoryKind.eMemNMMR;     
           }
           else if ((device != null) && (device.hasFlashData()))
           {
               ret = ChipMemoryView.eMemoryKind.eMemFlash;  
           }
           else
           {
               ret = ChipMemoryView.eMemoryKind.eMemEEPROM;
           }
        }
        else if (type.equals("other"))
        {
           if ((device != null) && ((device.hasUserID() == true) || 
               (device.getFamily() == FamilyDefinitions.Family.PIC32)))
           {
               ret = ChipMemoryView.eMemoryKind.eMemUserID;     
           }
        }
        return ret;
    }
    
}
