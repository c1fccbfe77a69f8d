/*
 * Sets up a memory mode that generates flash code. The constructor reads three flash properties
 * from the module's "general" data into a MemoryConfigurationModel. enableMode builds the viewer
 * from that model's initializers, and additionalActions registers for settings events and queues
 * the mode for generation. A successful generation takes the mode off the queue and sets
 * codeGenerated, and a later viewer change clears the flag and queues it again. getViewer returns
 * null until enableMode has run.
 */
package com.microchip.mplab.modules.mcc.modules.memory.v4;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;

public class Memoryv4DefaultMode extends ModuleMode implements ViewerEventListener, ModuleEventListener {

    private Memoryv4DefaultModeViewer viewer;
    private MemoryConfigurationModel model;
    private boolean codeGenerated;
    
    public Memoryv4DefaultMode(Module moduleBase) {
        super(moduleBase,"MEMORY");

       // The block sizes must be plain decimal integer text, or Integer.parseInt throws
       // NumberFormatException and construction fails.
       int writeFlashBlockSize = Integer.parseInt(super.getModuleData().getProperty("general", "WRITE_FLASH_BLOCKSIZE").getValue());
       int eraseFlashBlockSize = Integer.parseInt(super.getModuleData().getProperty("general", "ERASE_FLASH_BLOCKSIZE").getValue());
       String sTemp = super.getModuleData().getProperty("general", "END_FLASH").getValue();
       // END_FLASH must be "0x"-prefixed hex. Splitting "0x8000" gives ["", "8000"], and element 1
       // parsed in base 16 is 32768. Without the prefix the array has one element, so indexing [1]
       // throws ArrayIndexOutOfBoundsException.
       String[] sTemp1 = sTemp.split("0x");
       int endFlash = Integer.parseInt(sTemp1[1], 16);

          
       // create the settings model for memory mode 
       model = new MemoryConfigurationModel("Memory", writeFlashBlockSize, eraseFlashBlockSize, endFlash);
    }


    
    @Override    
    public String pinAllocated(Pin pin) {        
        return null;        
    }
    
    @Override    
    public void pinDeallocated(Pin pin) {        
    }
    
    @Override    
    public com.microchip.mplab.modules.pcg.core.ModeContainer getViewer() {
        return viewer;
    }
    
    @Override    
    public void enableMode() {
        // A new viewer is built on each enable. It hands the model's initializers to its base
        // class, which supplies the default reset values.
        viewer = new Memoryv4DefaultModeViewer(model.getInitializers());
        viewer.setName(getModuleName());
        viewer.addViewerListener(this);
    }
    
    @Override    
    public void additionalActions() {
        PCGManager.getManager().addPCGListener(this);
        addToGenerateList();
        needsFocus();
    }
    
    @Override    
    public void cleanUp() {
        // The viewer is null if cleanUp runs before enableMode has created it, so this check must
        // stay.
        if (viewer != null) {
            viewer.cleanUp();
        }
        if (model != null) {
            model.cleanUp();
        }
    }
    
    @Override    
    public com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData getSaveConfiguration() {
        // allocate the object that stores mode settings
        return new SaveConfigurationData(null);
    }
    
    @Override    
    public String getConfigurationDescription() {
        // return the name of the mode        
        return getModeName();    
    }
    
    @Override    
    public void codeGenerationSuccessful() {        
        // Leaving the generation queue and setting the flag together lets viewerChanged know that
        // a requeue is needed after the next edit.
        removeFromGenerateList();
        codeGenerated = true;    
    }
    
    @Override    
    public void codeGenerationFailed() {        
    }
    @Override
    public com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel getDataModel() {
        // returm the settings model
        return model;    
    }
    @Override    
    public String reloadConfiguration(ReloadModuleData rModel) {
        // return error condition message here        
        return null;    
    }
    @Override    
    public String getCTemplate() {
        // return the resource name for the c file template 
        return "/com/microchip/mplab/modules/mcc/modules/memory/v4/templates/template_c.c";
    }
    @Override    
    public String getHTemplate() {
        // return the resource name for the header file template        
        return "/com/microchip/mplab/modules/mcc/modules/memory/v4/templates/template_h.h";
    }
    @Override    
    public void pcgSettingChanged(PCGEvent evt) {
    }
    
    @Override    
    public void viewerChanged(ViewerEvent ve) {
        // the viewer changed        
        // queue code generation again if it was already generated        
        if (codeGenerated) {
            // Clearing the flag means the mode is requeued only once per successful generation.
            // Further changes before the next run find the flag false and leave the queue as it
            // is.
            codeGenerated = false;
            addToGenerateList();        
        }
    }
    
    private void viewerAction(ViewerEvent ve) {
    }
    
    private void viewerSetting(ViewerEvent ve) {
    }
    
    @Override    
    public void moduleChanged(ModuleEvent me) {
        // status of some other module changed        
    }
}
