/*
 * Shows each of four warning notifications at most once per instance. Each warning has its own
 * flag, which is set before the message is posted. Callers sharing getDefault therefore see each
 * warning once for the life of that shared instance. A separately constructed instance keeps its
 * own flags and can show the warnings again.
 */
package com.microchip.mplab.nbide.displays.common;

import com.microchip.mplab.nbide.displays.resources.BundleMessages;

/**
 * Shows one-time warning notifications about disabled or restricted editing.
 */
public class StatusBarMessage {
  
    /**
     * Set on the first ShowMessage call and never cleared, so later calls do nothing.
     */
    private boolean m_bSingleShow;
    private boolean m_bConfigReleaseSingleShow;
    private boolean m_bConfigPrebuiltSingleShow;
    private boolean m_bConfigNoLTSingleShow;
    
    private static final StatusBarMessage DEFAULT = new StatusBarMessage();

    /**
     * One instance shared by all views, so each warning shows once per session.
     */
    public static StatusBarMessage getDefault() {
        return DEFAULT;
    }

    public StatusBarMessage() {
        m_bSingleShow = false;
        m_bConfigReleaseSingleShow = false;
        m_bConfigPrebuiltSingleShow = false;
        m_bConfigNoLTSingleShow = false;
    }    
    
    public void ShowMessage() {
        // The flag is set before the notification is posted, so any later call returns without
        // showing it again.
        if (!m_bSingleShow) {
            m_bSingleShow = true;
            
            String header = BundleMessages.getBundleMessage("ShowMessage_Release_Build","Release Build..");
            String warning = BundleMessages.getBundleMessage("ShowMessage_Release_Build_Editing_Disabled","Release Build Editing disabled..");
            MessageNotifyUtil.warn(header, warning, false);

        }
    }
    
    /**
     * Same once-only pattern, with its own flag, so this warning does not depend on whether the
     * others have been shown.
     */
    public void ShowConfigBitsMessage() {
        if (!m_bConfigReleaseSingleShow) {
            m_bConfigReleaseSingleShow = true;
            
            String header = BundleMessages.getBundleMessage("ShowMessage_Release_Build_Config_Gen","Editing enabled for Config Source Generation..");
            String warning = BundleMessages.getBundleMessage("ShowMessage_Release_Build_Changes_Warn","Changes will not be written to target..");
            MessageNotifyUtil.warn(header, warning, false);
        }
    }
    
    public void ShowConfigBitsPreBuiltMessage() {
        if (!m_bConfigPrebuiltSingleShow) {
            m_bConfigPrebuiltSingleShow = true;
            
            String header = BundleMessages.getBundleMessage("ShowMessage_Prebuilt_Config_RO","Pre-Built Hex Project Read Only..");
            String warning = BundleMessages.getBundleMessage("ShowMessage_Prebuilt_Config_Editing_Disabled","Pre-Built Hex Project Editing disabled..");
            MessageNotifyUtil.warn(header, warning, false);
        }
    }
    
    public void ShowConfigBitsNoLTMessage() {
        if (!m_bConfigNoLTSingleShow) {
            m_bConfigNoLTSingleShow = true;
            
            String header = BundleMessages.getBundleMessage("ShowMessage_Config_Compiler_Notset","Compiler Toolchain not set..");
            String warning = BundleMessages.getBundleMessage("ShowMessage_Config_Compiler_Notset_Editing_Disabled","Compiler Toolchain Editing disabled..");
            MessageNotifyUtil.warn(header, warning, false);
        }
    }
} // StatusBarMessage
