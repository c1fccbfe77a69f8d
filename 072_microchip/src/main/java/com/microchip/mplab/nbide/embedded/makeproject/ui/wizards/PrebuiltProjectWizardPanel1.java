/*
 * Connects the prebuilt-import visual panel to the NetBeans wizard. getComponent creates
 * PrebuiltProjectVisualPanel1 once, and isValid, readSettings and storeSettings delegate to it, so
 * getComponent must run before any of them. The visual panel calls fireChangeEvent when its file
 * or device changes, which prompts the wizard to re-check isValid.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

import java.awt.Component;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/** 
 * MPLAB X Prebuilt Project Import Wizard primary wizard panel
 */
public class PrebuiltProjectWizardPanel1 implements WizardDescriptor.Panel<WizardDescriptor>,ChangeListener {
    
    public PrebuiltProjectWizardPanel1() {
        name = NbBundle.getMessage(PrebuiltProjectWizardPanel1.class, "PrebuiltWizardProjectName");
    }

	public Component getComponent() {
		if (component == null) {
            component = new PrebuiltProjectVisualPanel1(this);
            component.setName(name);
		}
        return component;
	}

	public HelpCtx getHelp() {
		return HelpCtx.DEFAULT_HELP;
	}

   public boolean isValid() {
      return component.valid(wizardDescriptor);
   }

   private final Set<ChangeListener> listeners = new HashSet<ChangeListener>(1);
   private PrebuiltProjectVisualPanel1 component;
   /**
    * Last descriptor passed to readSettings or storeSettings; the visual panel reads it through
    * getWizardDescriptor.
    */
   private WizardDescriptor wizardDescriptor;

   public final void addChangeListener(ChangeListener l) {
      synchronized (listeners) {
         listeners.add(l);
      }
   }

   public final void removeChangeListener(ChangeListener l) {
      synchronized (listeners) {
         listeners.remove(l);
      }
   }

   /**
    * Copies the listener set under the lock and notifies outside it, so a listener may add or
    * remove listeners while it is being called.
    */
   protected final void fireChangeEvent() {
      Iterator<ChangeListener> it;
      synchronized (listeners) {
         it = new HashSet<ChangeListener>(listeners).iterator();
      }
      ChangeEvent ev = new ChangeEvent(this);
      while (it.hasNext()) {
         it.next().stateChanged(ev);
      }
   }

   public void readSettings(WizardDescriptor settings) {
       wizardDescriptor = settings;
       component.read(settings);
   }

   public void storeSettings(WizardDescriptor settings) {
       wizardDescriptor = settings;
       component.store(settings);
   }

    public WizardDescriptor getWizardDescriptor() {
       return wizardDescriptor;
    }

    /**
     * Replaces the step list in the "WizardPanel_contentData" property with two entries, the
     * existing first name and "...", then passes the change on. The property must already hold a
     * String array with at least one entry.
     */
    public void stateChanged(ChangeEvent e) {
        // need to update the wizard panel with the project name created
        Object o = component.getClientProperty("WizardPanel_contentData"); //NOI18N
        String[] names = (java.lang.String[]) o;
        String[] res = new String[2]; 
        res[0] = names[0]; 
        res[1] = "...";
        component.putClientProperty("WizardPanel_contentData", res);
        fireChangeEvent();
   }

   private String name;
}
