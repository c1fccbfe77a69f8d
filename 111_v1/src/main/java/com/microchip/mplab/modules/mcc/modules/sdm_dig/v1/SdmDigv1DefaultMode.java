/*
 * Manages the default configuration mode of a code-generation module. When enabled, it makes sure
 * at least one initializer exists, builds a viewer around a DefaultModuleModel, and listens to
 * both the viewer and PCGManager setting changes. Viewer events are routed either as actions (add,
 * remove, select, rename or comment an initializer) or as settings (the interrupt toggle, or
 * alias-named values on the selected initializer). The codeGenerated flag, set when generation
 * succeeds, is cleared and the mode is put back on the generate list once a later viewer change
 * makes that output stale. Saving writes the initializers plus the "SDAI" interrupt flag, and
 * reloading restores them.
 */
package com.microchip.mplab.modules.mcc.modules.sdm_dig.v1;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.Iterator;

public class SdmDigv1DefaultMode extends ModuleMode implements ViewerEventListener, ModuleEventListener
{


    /**
     * Null until enableMode runs and reset to null by cleanUp; pcgSettingChanged dereferences it
     * without a check.
     */
    private SdmDigv1DefaultModeViewer viewer;

    private DefaultModuleModel model;

    //track if code generated so that we can reset the generate code status flag
    private boolean codeGenerated;

    public SdmDigv1DefaultMode(Module moduleBase)
    {
        super(moduleBase, "Default operating mode for the Data Signal Modulator module v1");
        // The regex strips letters from the module name, so a name such as SDM1 passes 1 as the
        // second argument.
        this.model = new DefaultModuleModel("SigmaDeltaADC", getModuleName().replaceAll("[aA-zZ]", ""));

    }

    @Override
    public String pinAllocated(Pin pin)
    {
        // No pin handling: allocations are accepted with a null result.
        return null;
    }

    @Override
    public void pinDeallocated(Pin pin)
    {
    }

    private Initializer addNewInitializer(String name)
    {
        ModuleData moduleData = super.getModuleData();
        return model.addNewInitializer(moduleData, name);
    }

    private void displayCurrentInitializerSettings()
    {
        int selectedInitializerIndex = model.getSelectedInitializerIndex();
        viewer.displayCurrentInitializerSettings(selectedInitializerIndex);
    }

    @Override
    public ModeContainer getViewer()
    {
        return viewer;
    }

    @Override
    public void enableMode()
    {
        // Guarantees a non-empty list so that selecting index 0 on the next line is valid.
        if (model.getInitializers().isEmpty())
        {
            addNewInitializer("Initialize");
        }
        model.setSelectedInitializer(0);
        viewer = new SdmDigv1DefaultModeViewer(model, model.getInitializers());
        viewer.setName(getModuleName());
        viewer.addViewerListener(this);
        viewer.setADCInterrupt(model.getUseInterrupt());
        displayCurrentInitializerSettings();
        PCGManager.getManager().addPCGListener(this);
    }

    @Override
    public void additionalActions()
    {
        PCGManager.getManager().addPCGListener(this);
        this.addToGenerateList();
        this.needsFocus();
    }

    @Override
    public void cleanUp()
    {
        PCGManager.getManager().removePCGListener(this);
        removeFromGenerateList();
        // Detaches this mode from the viewer before dropping it, so no further viewer events reach
        // this mode.
        if (viewer != null)
        {
            viewer.removeViewerListener(this);
            viewer.cleanUp();
            viewer = null;
        }
        if (model != null)
        {
            // Interrupt sources are removed only when the model reports the interrupt is in use.
            if (model.getUseInterrupt())
            {
                removeAllInterrupts();
            }
            model.cleanUp();
        }

    }

    @Override
    public SaveConfigurationData getSaveConfiguration()
    {
        // Besides the initializers, the interrupt choice is stored under "SDAI" as "true" or
        // "false"; reloadConfiguration reads this key back.
        SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());
        retVal.addSetting("SDAI", Boolean.toString(model.getUseInterrupt()));
        retVal.setSaveProperty("mcc.save.pin", "auto");
        return retVal;
    }

    @Override
    public void codeGenerationSuccessful()
    {
        // A successful run takes the mode off the generate list; the flag lets a later edit put it
        // back.
        this.removeFromGenerateList();

        codeGenerated = true;
    }

    @Override
    public void codeGenerationFailed()
    {
        // On failure the mode stays queued and is treated as not generated, so any edit does not
        // need to requeue it.
        this.addToGenerateList();

        codeGenerated = false;
    }

    @Override
    public ModuleConfigurationModel getDataModel()
    {
        return model;
    }

    @Override
    public String reloadConfiguration(ReloadModuleData data)
    {
        ModuleData moduleData = super.getModuleData();
        // Each reloaded initializer is appended to those already held by the model.
        Iterator<ReloadModuleData.ReloadedInitializer> reloadedInitializers = data.getInitializersIterator();
        while (reloadedInitializers.hasNext())
        {
            ReloadModuleData.ReloadedInitializer reloadedInitializer = reloadedInitializers.next();
            model.addReloadedInitializer(moduleData, reloadedInitializer);
        }

        // Only the exact value "true" registers the interrupt source; a missing key or any other
        // value leaves the interrupt list untouched.
        String otherSettingOption = data.getOtherSettingOption("SDAI");
        if (otherSettingOption != null)
        {
            if (otherSettingOption.equals("true"))
            {
                this.addToIntSrcList("SDAI", "Sigma Delta ADC 1 Interrupt", null);
            }
        }
        return null;
    }

    @Override
    public String getCTemplate()
    {
        return "/com/microchip/mplab/modules/mcc/modules/sdm_dig/v1/templates/template_c.c";
    }

    @Override
    public String getHTemplate()
    {
        return "/com/microchip/mplab/modules/mcc/modules/sdm_dig/v1/templates/template_h.h";
    }

    @Override
    public void pcgSettingChanged(PCGEvent evt)
    {
        // Any of the three clock event types makes the viewer refresh its clock-dependent
        // settings.
        if (evt.getEventType().equals("poscClockChanged") || evt.getEventType().equals("frcClockChanged") ||
            evt.getEventType().equals("clockChanged"))
        {
            viewer.handleClockSourceEvent();
        }
    }

    @Override
    public void viewerChanged(ViewerEvent ve)
    {
        String property = ve.getProperty().toString();
        String type = ve.getType();
        if (type.equals("action"))
        {
            viewerAction(ve);
        }else if(type.equals("setting")){
            viewerSetting(ve);
        }

        // Switching the selected initializer does not change generated output, so only other
        // properties mark the code stale. For example, a rename after a successful run requeues
        // generation.
        if (codeGenerated && !property.equals("initializerChanged"))
        {
            codeGenerated = false;
            addToGenerateList();
        }
    }
    
    private void viewerAction(ViewerEvent ve){
        String property = ve.getProperty().toString();
        if (property.equals("addInitializer"))
        {
            // The new name is made unique against the existing initializers, starting from
            // "InitializeNew".
            addNewInitializer(Initializer.getInitializerUniqueName("InitializeNew", model.getInitializers()));
            displayCurrentInitializerSettings();
        }else if(property.equals("removeInit")){
            model.removeSelectedInitializer();
            displayCurrentInitializerSettings();
        }else if(property.equals("initializerChanged")){
            // The value for this property must be an Integer index; anything else fails the cast.
            int selectedInitializerIndex = (Integer)ve.getValue();
            model.setSelectedInitializer(selectedInitializerIndex);
            displayCurrentInitializerSettings();
        }else if(property.equals("initializerNameChanged")){
            model.setSelectedInitializerName(ve.getValue().toString());
        }else if(property.equals("initializerComment")){
            model.setSelectedInitializerComment((ve.getValue().toString()));
        }
    }
    
    private void viewerSetting(ViewerEvent ve){
        String property = ve.getProperty();
        String option = ve.getValue().toString();
           
            if (property.equals("interrupt"))
            {

                // Any value other than "enabled" removes the interrupt source.
                if (option.equals("enabled"))
                {
                    this.addToIntSrcList("SDAI", "Sigma Delta ADC 1 Interrupt", null);
                }
                else
                {
                    this.removeFromIntSrcList("SDAI");
                }

                // Clearing the flag here means the check in viewerChanged sees false and does not
                // queue a second time; focus is also requested.
                if (codeGenerated)
                {
                    codeGenerated = false;
                    this.addToGenerateList();
                    this.needsFocus();
                }

            }else{
                // Every other setting name is treated as an alias on the selected initializer, and
                // the value is passed on as text.
                model.updateSelectedInitializerByAlias(property, option);
            }
    }

    /**
     * Module events are ignored.
     */
    @Override
    public void moduleChanged(ModuleEvent me)
    {

    }

}
