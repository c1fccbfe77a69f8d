/*
 * Connects the 16-bit interrupt-priority model to its Swing viewer and to code generation. Modules
 * add and remove interrupts through InterruptManagerModelMCU16, which keeps them in one ordered
 * list. The viewer reports row selections and move requests back through viewerChanged, and most
 * changes call requestNeedsGeneration. getViewer creates the viewer lazily, and addInterrupt and
 * removeInterrupt use it, so getViewer must run first. Saving writes the list order with each
 * interrupt's priority. Reloading stores the saved order in reloadConfiguration and applies it in
 * reloadingFinished.
 */
package com.microchip.mplab.modules.pcg.mcu16.managers;

import com.microchip.mplab.modules.pcg.core.InterruptManager;
import com.microchip.mplab.modules.pcg.core.PCGObject;
import com.microchip.mplab.modules.pcg.core.elements.BasicData;
import com.microchip.mplab.modules.pcg.core.elements.Interrupt;
import com.microchip.mplab.modules.pcg.core.elements.ManagerData;
import com.microchip.mplab.modules.pcg.core.elements.ManagerReloadData;
import com.microchip.mplab.modules.pcg.core.elements.ManagerSaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.FunctionalityManagerModel;
import com.microchip.mplab.modules.pcg.core.utils.Pair;
import com.microchip.mplab.modules.pcg.mcu16.ui.InterruptManager16bViewer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class InterruptManagerMCU16 extends InterruptManager implements ViewerEventListener {
    private InterruptManager16bViewer viewerInstanceMCU16;
    private InterruptManagerModelMCU16 model;
    /**
     * Holds the saved interrupt order between reloadConfiguration and reloadingFinished; it is
     * cleared afterwards.
     */
    private List<ReloadModuleData.ReloadedInterrupt> reloadOrder;

    public InterruptManagerMCU16(ManagerData mData) {
        this.model = new InterruptManagerModelMCU16(mData);
    }

    @Override
    public JPanel getViewer() {
        // Built once and reused; registering as listener routes the viewer's events to
        // viewerChanged.
        if (this.viewerInstanceMCU16 == null) {
            this.viewerInstanceMCU16 = new InterruptManager16bViewer(this.model.getTableModel());
            this.viewerInstanceMCU16.addViewerListenerListener(this);
            this.viewerInstanceMCU16.setName("Interrupt Manager");
        }
        return this.viewerInstanceMCU16;
    }

    @Override
    public void addInterrupt(PCGObject module, Interrupt interrupt) {
        this.model.addInterruptSource(module, interrupt);
        // When the first interrupt arrives, row 0 is selected in both the model and the viewer, so
        // move requests have a valid row.
        if (this.model.getLowList().size() == 1) {
            this.model.setLowSelection(0);
            this.viewerInstanceMCU16.setSelectedIndex(0);
        }
        requestNeedsGeneration();
    }

    @Override
    public void removeInterrupt(PCGObject module, Interrupt interrupt) {
        this.model.removeInterruptSource(module, interrupt);
        // The model has already moved lowSelection to account for the removal; this brings the
        // viewer in line with it.
        this.viewerInstanceMCU16.setSelectedIndex(this.model.getLowSelection());
        // With no interrupts left there is nothing to generate, so the pending-generation flag is
        // dropped instead of raised.
        if (this.model.getNumberOfInterrupts() == 0) {
            removeNeedsGeneration();
        } else {
            requestNeedsGeneration();
        }
    }

    @Override
    public void removeAllInterrupts(PCGObject module) {
        this.model.removeAllInterruptSources(module);
    }

    @Override
    public int getNumberOfInterrupts() {
        return this.model.getNumberOfInterrupts();
    }

    @Override
    public void cleanUp() {
        if (this.viewerInstanceMCU16 != null) {
            this.viewerInstanceMCU16.cleanUp();
            this.viewerInstanceMCU16 = null;
        }
    }

    @Override
    public ManagerSaveConfigurationData getSaveConfiguration() {
        // The model's live list is passed, and each entry is also added as a resource of module
        // name, interrupt name and priority, in priority order.
        ManagerSaveConfigurationData retVal = new ManagerSaveConfigurationData(null, this.model.getLowList());
        ArrayList<Pair<PCGObject, Interrupt>> list = this.model.getLowList();
        for (int i = 0; i < list.size(); i++) {
            retVal.addResource(list.get(i).getValue1().getName(), list.get(i).getValue2().getName(), list.get(i).getValue2().getPriority());
        }
        return retVal;
    }

    @Override
    public String reloadConfiguration(ManagerReloadData data) {
        // Only stores the order and returns null; the order is applied later, in
        // reloadingFinished.
        this.reloadOrder = data.getInterrupts();
        return null;
    }

    @Override
    public void reloadingFinished() {
        ArrayList<Pair<PCGObject, Interrupt>> interruptList = this.model.getLowList();
        // Passes the saved order and the model's current list to reloadInterrupts; afterwards the
        // order is dropped and the generation flag is cleared.
        reloadInterrupts(this.reloadOrder, interruptList);
        if (this.reloadOrder != null) {
            this.reloadOrder.clear();
            this.reloadOrder = null;
        }
        removeNeedsGeneration();
    }

    @Override
    public String getConfigurationDescription() {
        return null;
    }

    @Override
    public void codeGenerationSuccessful() {
        removeNeedsGeneration();
    }

    @Override
    public void codeGenerationFailed() {
        requestNeedsGeneration();
    }

    @Override
    public FunctionalityManagerModel getDataModel() {
        return this.model;
    }

    @Override
    public String getCTemplate() {
        // Classpath resource paths of the C and header templates, used together with
        // getTemplateKey and getFileName.
        return "/com/microchip/mplab/modules/pcg/mcu16/templates/interrupt_manager.c";
    }

    @Override
    public String getHTemplate() {
        return "/com/microchip/mplab/modules/pcg/mcu16/templates/interrupt_manager.h";
    }

    @Override
    public String getTemplateKey() {
        return "interruptManager";
    }

    @Override
    public void viewerChanged(ViewerEvent e) {
        // Selection events carry the new row index as an Integer; move events act on the low
        // selection and send the new row back to the viewer, so the moved row stays selected.
        if (e.getProperty().equals("lowSelected")) {
            this.model.setLowSelection(((Integer) e.getValue()).intValue());
        } else if (e.getProperty().equals("highSelected")) {
            this.model.setHighSelection(((Integer) e.getValue()).intValue());
        } else if (e.getProperty().equals("upLow")) {
            this.model.moveModuleUp(true);
            this.viewerInstanceMCU16.setSelectedIndex(this.model.getLowSelection());
        } else if (e.getProperty().equals("downLow")) {
            this.model.moveModuleDown(true);
            this.viewerInstanceMCU16.setSelectedIndex(this.model.getLowSelection());
        } else if (e.getProperty().equals("upHigh")) {
            this.model.moveModuleUp(false);
            this.viewerInstanceMCU16.setSelectedIndex(this.model.getLowSelection());
        } else if (e.getProperty().equals("downHigh")) {
            this.model.moveModuleDown(false);
            this.viewerInstanceMCU16.setSelectedIndex(this.model.getLowSelection());
        }
        // Every event, selection changes included, marks the code as needing generation.
        requestNeedsGeneration();
    }

    @Override
    public String getFileName() {
        return "interrupt_manager";
    }

    @Override
    public boolean isUsed() {
        // Counts as in use exactly when at least one interrupt is listed.
        return this.model.getNumberOfInterrupts() > 0;
    }

    @Override
    public BasicData getData() {
        return null;
    }
}
