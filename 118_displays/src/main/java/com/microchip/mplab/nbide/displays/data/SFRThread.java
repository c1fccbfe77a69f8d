/*
 * Loads SFRData off the Swing event thread. doInBackground calls initSFRData, which builds a fresh
 * SFRData from the stored session and table kind and hands it back as the worker's result. process
 * appends published integers to the given text area on the event thread, one per line. deInit
 * drops the session and clears the loaded data.
 */
package com.microchip.mplab.nbide.displays.data;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.nbide.displays.models.TableModelKind;

import java.util.List;

import javax.swing.JTextArea;
import javax.swing.SwingWorker;

public class SFRThread extends SwingWorker<SFRData, Integer> {

    Assembly m_Session;
    TableModelKind m_tableKind;
    SFRData m_SFRData;
    private final JTextArea textArea;

    public SFRThread(Assembly session, TableModelKind tableKind, JTextArea textArea) {
        m_Session = session;
        m_tableKind = tableKind;
        this.textArea = textArea;

        // initSFRData replaces this instance with a fresh one, so it only serves getSFRData calls
        // made before the worker runs.
        m_SFRData = new SFRData();
    }

    public boolean deInit() {
       if(m_Session instanceof Assembly) {
           m_Session = null;
       }
       if (m_SFRData instanceof SFRData) {
           m_SFRData.deInit();
           m_SFRData = null;
       }
    return true;
    }

    public SFRData getSFRData() {
        return m_SFRData;
    }


    @Override
    protected SFRData doInBackground() throws Exception {
        try {
            initSFRData();
        } catch (Exception ex) {
            String msg1 = ex.getMessage();
            System.out.println("SFRData doInBackground() - InterruptedException");
            System.out.println(msg1);
        }
       return m_SFRData;
   }

   @Override
   protected void process(List<Integer> chunks) {
       StringBuilder strBuilder = new StringBuilder();
       for (int number : chunks) {
           strBuilder.append(number).append('\n');
       }
        // The append is skipped when no numbers arrived or no text area was given.
        if ((strBuilder.length() > 0) && this.textArea instanceof JTextArea) {
           this.textArea.append(strBuilder.toString());
       }
   }

    public boolean initSFRData() throws InterruptedException {
       boolean bRet = false;
       m_SFRData = new SFRData();
       bRet = m_SFRData.initSFRData(m_Session, m_tableKind);
   return bRet;
   }
}
