/*
 * Keeps the 8-bit interrupt configuration in an InterruptManagerModel and links it to a PIC16 or
 * PIC18 viewer, chosen from whether the device name contains "PIC18". The PIC18 path has high and
 * low priority lists, IPEN and per-list preemption; PIC16 uses only the high list. Adding or
 * removing interrupts and each viewer event update the model, push selection and button states to
 * any viewer built so far, and set or clear the needs-generation flag. reloadConfiguration must
 * precede reloadingFinished, which consumes the interrupt order it stores.
 */
package com.microchip.mplab.modules.pcg.mcu8.managers;

import com.microchip.mplab.modules.pcg.core.InterruptManager;
import com.microchip.mplab.modules.pcg.core.PCGManager;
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
import com.microchip.mplab.modules.pcg.core.models.InterruptManagerModel;
import com.microchip.mplab.modules.pcg.core.utils.Pair;
import com.microchip.mplab.modules.pcg.mcu8.ui.interrupt.InterruptManagerViewerPIC16;
import com.microchip.mplab.modules.pcg.mcu8.ui.interrupt.InterruptManagerViewerPIC18;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class InterruptManagerMCU8 extends InterruptManager implements ViewerEventListener {

    /**
     * Fixed at construction, whereas the template getters query the device name again on each
     * call.
     */
    private final boolean isPIC18;
    private InterruptManagerModel model;
    private InterruptManagerViewerPIC16 viewerInstancePIC16;
    private InterruptManagerViewerPIC18 viewerInstancePIC18;
    /**
     * Set by reloadConfiguration, then consumed, cleared and set back to null by
     * reloadingFinished.
     */
    private List<ReloadModuleData.ReloadedInterrupt> reloadOrder;

    public InterruptManagerMCU8(ManagerData data) {
        // Internal data manager.
        isPIC18 = PCGManager.getManager().getDeviceName().contains("PIC18");
        model = new InterruptManagerModel(data, isPIC18);
    }

    @Override
    public void addInterrupt(PCGObject source, Interrupt interrupt) {
        // Add the interrupt to the model.
        this.model.addInterruptSource(source, interrupt);
        // Select the first entry by default.
        if (this.model.getLowList().size() == 1) {
            // A list holding exactly one entry was empty before this add, so index 0 becomes its
            // selection, while larger lists keep their current selection.
            this.model.setLowSelection(0);
        }
        if (this.model.getHighList().size() == 1) {
            this.model.setHighSelection(0);
        }
        this.showSelection();

        // Adding an interrupt changes the generated code, so regeneration is requested.
        this.requestNeedsGeneration();
    }

    @Override
    public void cleanUp() {
        // Each viewer is cleaned up and dropped so that a later getViewer builds a fresh one, and
        // the model is cleaned last.
        if (this.viewerInstancePIC16 != null) {
            this.viewerInstancePIC16.cleanUp();
            this.viewerInstancePIC16 = null;
        }
        if (this.viewerInstancePIC18 != null) {
            this.viewerInstancePIC18.cleanUp();
            this.viewerInstancePIC18 = null;
        }
        this.model.cleanUp();
    }

    @Override
    public void codeGenerationFailed() {
        // A failed generation leaves the output flagged as needing generation, while a successful
        // one clears the flag.
        this.requestNeedsGeneration();
    }

    @Override
    public void codeGenerationSuccessful() {
        this.removeNeedsGeneration();
    }

    @Override
    public String getCTemplate() {
        if (PCGManager.getManager().getDeviceName().contains("PIC18")) {
            return "/com/microchip/mplab/modules/pcg/mcu8/templates/Interrupt_Manager_PIC18.c";
        }
        return "/com/microchip/mplab/modules/pcg/mcu8/templates/Interrupt_Manager_PIC16.c";
    }

    @Override
    public String getConfigurationDescription() {
        return null;
    }

    @Override
    public BasicData getData() {
        return model.getManagerData();
    }

    @Override
    public FunctionalityManagerModel getDataModel() {
        return this.model;
    }

    @Override
    public String getFileName() {
        return "interrupt_manager";
    }

    @Override
    public String getHTemplate() {
        if (PCGManager.getManager().getDeviceName().contains("PIC18")) {
            return "/com/microchip/mplab/modules/pcg/mcu8/templates/Interrupt_Manager_PIC18.h";
        }
        return "/com/microchip/mplab/modules/pcg/mcu8/templates/Interrupt_Manager_PIC16.h";
    }

    @Override
    public int getNumberOfInterrupts() {
        return this.model.getNumberOfInterrupts();
    }

    @Override
    public ManagerSaveConfigurationData getSaveConfiguration() {
        // High-priority pairs are copied first and the low ones appended after them; the three
        // flags are stored as the strings true or false.
        ArrayList<Pair<PCGObject, Interrupt>> list = new ArrayList<>(model.getHighList());
        list.addAll(model.getLowList());
        ManagerSaveConfigurationData config = new ManagerSaveConfigurationData(null, list);

        config.addSetting("preemptHigh", Boolean.toString(this.model.isPreemptiveHigh()));
        config.addSetting("preemptLow", Boolean.toString(this.model.isPreemptiveLow()));
        config.addSetting("useIPEN", Boolean.toString(this.model.isIPEN()));

        return config;
    }

    @Override
    public String getTemplateKey() {
        return "interruptManager";
    }

    @Override
    public JPanel getViewer() {
        // The reminder is printed on every call, not only when a viewer is first built.
        PCGManager.getManager().printToOutputWindow("Interrupt Manager: Please remember to enable the Peripheral and Global Interrupts in your code!", Color.RED);
        if (isPIC18) {
            if (this.viewerInstancePIC18 == null) {
                // The PIC18 viewer is built once, with both table models and the current IPEN
                // value, and it registers this manager as its event listener; later calls reuse
                // it.
                this.viewerInstancePIC18 = new InterruptManagerViewerPIC18(this.model.getHighTableModel(), this.model.getLowTableModel(), this.model.getUsesIPEN());
                this.viewerInstancePIC18.addViewerListenerListener(this);
                this.viewerInstancePIC18.setName("Interrupt Manager");
                this.viewerInstancePIC18.setPreemptiveLow(model.isPreemptiveLow());
                this.viewerInstancePIC18.setPreemptiveHigh(model.isPreemptiveHigh());
                this.checkButtonStatePIC18();
            }
            // The global useIPEN setting is refreshed from the model each time the PIC18 viewer is
            // requested.
            this.model.setGlobalSetting("useIPEN", this.model.getUsesIPEN());
            return this.viewerInstancePIC18;
        } else {
            if (this.viewerInstancePIC16 == null) {
                // PIC16 shows only the high table, and its single preemption switch mirrors the
                // high-list setting.
                this.viewerInstancePIC16 = new InterruptManagerViewerPIC16(this.model.getHighTableModel());
                this.viewerInstancePIC16.addViewerListenerListener(this);
                this.viewerInstancePIC16.setName("Interrupt Manager");
                this.viewerInstancePIC16.setPreemptive(model.isPreemptiveHigh());
                this.checkButtonStatePIC16();
            }
            return this.viewerInstancePIC16;
        }
    }

    @Override
    public boolean isUsed() {
        return (this.model.getNumberOfInterrupts() != 0);
    }

    @Override
    public String reloadConfiguration(ManagerReloadData data) {
        this.reloadOrder = data.getInterrupts();
        String preempt;
        //preempt is now the preemptLow setting
        preempt = data.getOtherSettingOption("preemptLow");
        // Low-list preemption defaults to on and is turned off only when the saved value is
        // present and does not parse as true: a missing value gives true, "false" gives false, and
        // other text such as "yes" also gives false.
        this.model.setPreemptiveLow(true);

        if ((preempt != null) && !Boolean.parseBoolean(preempt)) {
            this.model.setPreemptiveLow(false);
        }

        //what was normally preempt before, the high list priority
        preempt = data.getOtherSettingOption("preemptHigh");
        // When preemptHigh is missing or empty, the value under the preempt key is used instead,
        // with the same default-on rule.
        if ((preempt == null) || preempt.isEmpty()) {
            preempt = data.getOtherSettingOption("preempt");
        }
        this.model.setPreemptiveHigh(true);

        if ((preempt != null) && !Boolean.parseBoolean(preempt)) {
            this.model.setPreemptiveHigh(false);
        }

        //there should be no ipen for pic16 anyways so no need to check
        boolean ipen = Boolean.parseBoolean(data.getOtherSettingOption("useIPEN"));
        // Boolean.parseBoolean gives false for a missing value, so IPEN ends up off unless the
        // saved text is true.
        this.model.setUseIPEN(ipen);
        return null; //this means that there is no errors produced.
    }

    @Override
    public void reloadingFinished() {
        List<Pair<PCGObject, Interrupt>> lowList = model.getLowList();
        List<Pair<PCGObject, Interrupt>> highList = model.getHighList();
        // The saved order is applied to the high list first, and the loop below then splits that
        // list by priority.
        reloadInterrupts(reloadOrder, highList);
        Pair<PCGObject, Interrupt> pair;
        // Walks backwards so that removing index i does not shift entries still to be visited. For
        // example, with high entries A(2), B(1), C(1), i=2 moves C to give a low list of C, then
        // i=1 moves B to give B, C, and A stays in the high list.
        for (int i = highList.size() - 1; i > -1; i--) {
            pair = highList.get(i);
            if (!pair.getValue2().getPriority().equals("2")) { //we remove them from the high list
                highList.remove(i);
                // Each moved pair is inserted at 0; as the walk runs backwards, the low list keeps
                // the saved order.
                lowList.add(0, pair);
            }
        }

        // reloadOrder is null when no reloadConfiguration came before this call; otherwise it is
        // cleared and dropped so that nothing carries over to the next reload.
        if (reloadOrder != null) {
            reloadOrder.clear();
        }

        reloadOrder = null;
        if (isPIC18) {
            this.checkButtonStatePIC18();
        } else {
            this.checkButtonStatePIC16();
        }
        // The reloaded state counts as already generated, so the regeneration flag is cleared.
        this.removeNeedsGeneration();
    }

    @Override
    public void removeAllInterrupts(PCGObject source) {
        // Remove all interrupts of the source from the model.
        this.model.removeAllInterruptSources(source);
        this.showSelection();
        // Regeneration is requested only while interrupts remain, and with none left the flag is
        // cleared.
        if (this.model.hasInterrupts()) {
            this.requestNeedsGeneration();
        } else {
            this.removeNeedsGeneration();
        }
    }

    @Override
    public void removeInterrupt(PCGObject source, Interrupt interrupt) {
        // Remove the interrupt from the model.
        this.model.removeInterruptSource(source, interrupt);
        this.showSelection();
        if (this.model.hasInterrupts()) {
            this.requestNeedsGeneration();
        } else {
            this.removeNeedsGeneration();
        }
    }

    @Override
    public void viewerChanged(ViewerEvent e) {
        // This function handles the events from the viewer.
        //  That's all it does.
        if (e.getProperty().equals("lowSelected")) {
            // Property names pick the action: selection values are row indexes as Integer, toggles
            // are Boolean, and the boolean passed to the move methods picks the list, true for
            // high and false for low.
            this.model.setLowSelection((Integer) e.getValue());
        } else if (e.getProperty().equals("highSelected")) {
            this.model.setHighSelection((Integer) e.getValue());
        } else if (e.getProperty().equals("upLow")) {
            this.model.moveModuleUp(false);
        } else if (e.getProperty().equals("downLow")) {
            this.model.moveModuleDown(false);
        } else if (e.getProperty().equals("upHigh")) {
            this.model.moveModuleUp(true);
        } else if (e.getProperty().equals("downHigh")) {
            this.model.moveModuleDown(true);
        } else if (e.getProperty().equals("highLow")) {
            this.model.moveIntToLow();
        } else if (e.getProperty().equals("lowHigh")) {
            this.model.moveIntToHigh();
        } else if (e.getProperty().equals("useIPEN")) {
            boolean ipen = (Boolean) e.getValue();
            this.model.setUseIPEN(ipen);
            this.viewerInstancePIC18.enableIPEN(ipen);
            // Turning IPEN off empties the low list: from the last row to the first, each row is
            // selected and moved to the high list, and then the low selection is set to -1.
            if (!ipen) {
                List<Pair<PCGObject, Interrupt>> lowList = model.getLowList();
                for (int i = lowList.size() - 1; i > -1; i--) {
                    this.model.setLowSelection(i);
                    this.model.moveIntToHigh();
                }
                this.model.setLowSelection(-1);
            }
            this.model.setGlobalSetting("useIPEN", ipen);
        } else if (e.getProperty().equals("preemptLow")) {
            this.model.setPreemptiveLow((Boolean) e.getValue());
        } else if (e.getProperty().equals("preemptHigh")) {
            this.model.setPreemptiveHigh((Boolean) e.getValue());
        }

        // This runs after every event, including unrecognised names, so the buttons and
        // highlighted rows follow the model.
        if (this.isPIC18) {
            this.checkButtonStatePIC18();
            this.viewerInstancePIC18.setSelectedIndex(this.model.getHighSelection(), this.model.getLowSelection());
        } else {
            this.checkButtonStatePIC16();
            this.viewerInstancePIC16.setSelectedIndex(this.model.getHighSelection());
        }

        // Any viewer event, even a plain selection change, marks the output as needing generation.
        this.requestNeedsGeneration();
    }

    /**
     * Pushes the model's selection to the viewer and refreshes the buttons. The viewer is created
     * lazily in getViewer, so it is updated only once it exists.
     */
    private void showSelection() {
        if (isPIC18) {
            if (this.viewerInstancePIC18 != null) {
                this.viewerInstancePIC18.setSelectedIndex(model.getHighSelection(), model.getLowSelection());
            }
            this.checkButtonStatePIC18();
        } else {
            if (this.viewerInstancePIC16 != null) {
                this.viewerInstancePIC16.setSelectedIndex(model.getHighSelection());
            }
            this.checkButtonStatePIC16();
        }
    }

    /**
     * With one entry both buttons are off; otherwise up is off only at the first row and down only
     * at the last. For example, with size 3 and selection 2, up is on and down is off. Nothing
     * happens before the viewer exists.
     */
    private void checkButtonStatePIC16() {
        int highSelection = this.model.getHighSelection();
        int size = this.model.getHighList().size();

        if (this.viewerInstancePIC16 != null) {
            if (size == 1) {
                this.viewerInstancePIC16.setUpState(false);
                this.viewerInstancePIC16.setDownState(false);
            } else {
                this.viewerInstancePIC16.setUpState(!(highSelection == 0));
                this.viewerInstancePIC16.setDownState(!(highSelection == (size - 1)));
            }
        }
    }

    /**
     * The boolean argument picks the table, true for high and false for low. Move-to-low needs a
     * high entry and move-to-high needs a low entry; for example, with sizeHigh 3, highSelection 1
     * enables both high up and high down, while selection 0 disables up.
     */
    private void checkButtonStatePIC18() {
        int highSelection = this.model.getHighSelection();
        int lowSelection = this.model.getLowSelection();
        int sizeHigh = this.model.getHighList().size();
        int sizeLow = this.model.getLowList().size();

        if (this.viewerInstancePIC18 != null) {
            this.viewerInstancePIC18.setMoveLow(sizeHigh > 0);
            this.viewerInstancePIC18.setMoveHigh(sizeLow > 0);
            this.viewerInstancePIC18.setUpState(highSelection > 0, true);
            this.viewerInstancePIC18.setDownState(highSelection < (sizeHigh - 1), true);
            this.viewerInstancePIC18.setUpState(lowSelection > 0, false);
            this.viewerInstancePIC18.setDownState(lowSelection < (sizeLow - 1), false);
        }
    }

}
