/*
 * Runs ConfigBitsData.initConfigWordsXML with an empty register prefix on a SwingWorker background
 * thread and returns the filled data object as the worker's result. Integers published by the
 * worker are appended to the given text area on the event thread, one per line.
 */
package com.microchip.mplab.nbide.displays.data;

import com.microchip.crownking.edc.PIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.List;

import javax.swing.JTextArea;
import javax.swing.SwingWorker;

public class ConfigBitsThread extends SwingWorker<ConfigBitsData, Integer> {

    private final JTextArea textArea;
    ConfigBitsData m_ConfigBitsData;
    Assembly m_Session;
    PIC m_pic;
    String m_deviceName;
    int m_numberOfWords;     //constant count of Config Words for selected device
    int m_wordCount;         //current Config Words detected for selected device

    public ConfigBitsThread(Assembly session, final JTextArea textArea, int numberOfWords) {
        this.textArea = textArea;
        m_Session = session;
        m_numberOfWords = numberOfWords;
        m_ConfigBitsData = new ConfigBitsData(m_Session);
    }

    /**
     * Sets the data object to null, which doInBackground and getConfigBitsData rely on, so it
     * belongs after both are done with it.
     */
    public boolean deInit() {
        m_pic = null;
        m_ConfigBitsData.deInit();
        m_ConfigBitsData = null;           //recycle me to get garbage collected
        return true;
    }

    public ConfigBitsData getConfigBitsData() {
        return m_ConfigBitsData;
    }

    @Override
    public ConfigBitsData doInBackground() {
        // The boolean result is dropped; callers read the returned object's m_Words instead.
        m_ConfigBitsData.initConfigWordsXML("");
        return m_ConfigBitsData;
    }

    @Override
    protected void process(List<Integer> chunks) {
        final StringBuilder strBuilder = new StringBuilder();
        for (int i : chunks) {
            int number = i;
            strBuilder.append(number).append('\n');
        }
        if ((strBuilder.length() > 0) && (textArea instanceof JTextArea)) {
            textArea.append(strBuilder.toString());
        }
    }
}
