package com.microchip.mplab.nbide.MessageMediatorIDE.DialogPopup;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.ipe.ui.swing.dialogs.OptionPaneUtils;
import com.microchip.mplab.mdbcore.MessageMediator.Message;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;

/**
 * Builds and shows option-pane dialogs from the stored title, text and property name; it listens
 * to its own checkbox and descriptor so a non-modal dialog can still mark the message suppressed
 * after showDialog has returned.
 */
public class DialogPopupImplementation implements DialogPopup, ActionListener, PropertyChangeListener {

    private boolean nonBlockingCheckBoxSelected;
    private Message message;
    private String title;
    private String messageText;
    private String propertyName;
    private boolean isSuppressible;

    public DialogPopupImplementation() {
        this.nonBlockingCheckBoxSelected = false;
        this.message = null;
        this.title = null;
        this.messageText = null;
        this.propertyName = null;
        this.isSuppressible = false;
    }
    
    
    /**
     * Parameterized Constructor
     * @param strTitle Title for the dialog
     * @param strMessage Message in the dialog
     * @param strPropertyName Name of the property used for persistence
     * @param isSuppressible whether shall show the checkbox for suppressing the message
     * @param msg message that is marked as suppressed when the checkbox is selected
     */
    public DialogPopupImplementation(String strTitle, String strMessage, String strPropertyName, boolean isSuppressible, Message msg) {
        this.nonBlockingCheckBoxSelected = false;
        title = strTitle;
        messageText = strMessage;
        propertyName = strPropertyName;
        this.isSuppressible = isSuppressible;
        message = msg;
    }
    
    @Override
    public void setMessage(Message msg)
    {
        message = msg;
    }
    
    /**
     * Function to set the title of the dialog
     * @param strTitle Title for the dialog
     */
    @Override
    public void setTitle(String strTitle) {
        title = strTitle;
    }

    /**
     * Function to set the message of the dialog
     * @param strMessage Message in the dialog
     */
    @Override
    public void setMessageText(String strMessage) {
        messageText = strMessage;
    }

    /**
     * Function to set the name of the property used for persistence
     * @param strPropertyName Name of the property used for persistence
     */
    @Override
    public void setPropertyName(String strPropertyName) {
        propertyName = strPropertyName;
    }

    /**
     * Function to set the flag of whether show checkbox for suppressing or not
     * @param blnSuppressible 
     */
    @Override
    public void setIsSuppressible(boolean blnSuppressible) {
        isSuppressible = blnSuppressible;
    }

    /**
     * Function to show a plain dialog on the screen
     * @return always -1
     */
    @Override
    public int showDialog() {
        // Code 1 is the plain message dialog, which yields -1.
        return showDialog(1);
    }
    
    /**
     * Function to show the input dialog on the screen
     * @param dialogType Type of dialog to be displayed
     * @return integer value of the button clicked. Return -1 for
                                         non confirmation dialogs
     */
    @Override
    public  int showDialog(int dialogType)
    {
        // Stays -1 for plain message kinds (1, 2, 8, 9, 15, 16, 22, 23, 29, 30) and for any code
        // outside 1 to 35.
        int retValue = -1;
        switch (dialogType)
        {
            case 1:
                showPlainDialog();
                break;
            case 2:
                showPlainDialogWithPersistence();
                break;
            case 3:
                retValue = showPlainConfirmationDialog();
                break;
            case 4:
                retValue = showPlainConfirmationDialogWithPersistence();
                break;
            case 5:
                retValue = showPlainConfirmationDialogYesNo();
                break;
            case 6:
                retValue = showPlainConfirmationDialogYesNoWithPersistence();
                break;
            case 7:
                retValue = showPlainConfirmationDialogOkCancel();
                break;
            case 8:
                showInfoDialog();
                break;
            case 9:
                showInfoDialogWithPersistence();
                break;
            case 10:
                retValue = showInfoConfirmationDialog();
                break;
            case 11:
                retValue = showInfoConfirmationDialogWithPersistence();
                break;
            case 12:
                retValue = showInfoConfirmationDialogYesNo();
                break;
            case 13:
                retValue = showInfoConfirmationDialogYesNoWithPersistence();
                break;
            case 14:
                retValue = showInfoConfirmationDialogOkCancel();
                break;
            case 15:
                 showWarningDialog();
                 break;
            case 16:
                showWarningDialogWithPersistence();
                break;
            case 17:
                retValue = showWarningConfirmationDialog();
                break;
            case 18:
                retValue = showWarningConfirmationDialogWithPersistence();
                break;
            case 19:
                retValue = showWarningConfirmationDialogYesNo();
                break;
            case 20:
                retValue = showWarningConfirmationDialogYesNoWithPersistence();
                break;
            case 21:
                retValue = showWarningConfirmationDialogOkCancel();
                break;
            case 22:
                showQuestionDialog();
                break;
            case 23:
                showQuestionDialogWithPersistence();
                break;
            case 24:
                retValue = showQuestionConfirmationDialog();
                break;
            case 25:
                retValue = showQuestionConfirmationDialogWithPersistence();
                break;
            case 26:
                retValue = showQuestionConfirmationDialogYesNo();
                break;
            case 27:
                retValue = showQuestionConfirmationDialogYesNoWithPersistence();
                break;
            case 28:
                retValue = showQuestionConfirmationDialogOkCancel();
                break;
            case 29:
                showErrorDialog();
                break;
            case 30:
                showErrorDialogWithPersistence();
                break;
            case 31:
                retValue = showErrorConfirmationDialog();
                break;
            case 32:
                retValue = showErrorConfirmationDialogWithPersistence();
                break;
            case 33:
                retValue = showErrorConfirmationDialogYesNo();
                break;
            case 34:
                retValue = showErrorConfirmationDialogYesNoWithPersistence();
                break;
            case 35:
                retValue = showErrorConfirmationDialogOkCancel();
                break;
            default:
                break;
        }
        return retValue;
    }

    /**
     *  Function to show the Error dialog, no persistence
     */
    @Override
    public void showErrorDialog() {
        showDialog(title, messageText, JOptionPane.ERROR_MESSAGE); //  Same as JOptionPane.ERROR_MESSAGE
    }

    /**
     *  Deprecated, does nothing
     */
    @Deprecated
    @Override
    public void showErrorDialogWithPersistence() {
    }

    /**
     * Function to show the confirmation Error dialog (Yes,No,Cancel) Buttons, no persistence
     *
     * @return integer value of the button clicked.
     */
    @Override
    public int showErrorConfirmationDialog() {
        return showConfirmationDialog(title, messageText, JOptionPane.ERROR_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
    }

    /**
     * Funtion to show the confirmation Error dialog (Yes,No) Buttons,
     * no persistence
     * @return integer value of the button clicked.
     */
    @Override
    public int showErrorConfirmationDialogYesNo()
    {
        return showConfirmationDialog(title, messageText,JOptionPane.ERROR_MESSAGE, JOptionPane.YES_NO_OPTION);
    }

    /**
     * Function to show the confirmation Error dialog (OK,Cancel) Buttons, no persistence
     *
     * @return integer value of the button clicked.
     */
    @Override
    public int showErrorConfirmationDialogOkCancel() {
        return showConfirmationDialog(title, messageText, JOptionPane.ERROR_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
    }

    /**
     * Function to show the confirmation Error dialog (Yes,No,Cancel) Buttons, with persistence
     *
     * @return integer value of the button clicked.
     */
    @Deprecated
    @Override
    public int showErrorConfirmationDialogWithPersistence() {
        return showConfirmationDialogWithPersistence(title, messageText, propertyName, JOptionPane.ERROR_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
    }

    /**
     * Functiont to show the confirmation Error dialog (Yes,No) Buttons,
     * with persistence
     * @return integer value of the button clicked.
     */
    @Deprecated
    @Override
    public int showErrorConfirmationDialogYesNoWithPersistence() {
       return showConfirmationDialogWithPersistence(title, messageText, propertyName,JOptionPane.ERROR_MESSAGE,JOptionPane.YES_NO_OPTION);
    }

    /**
     * Function to show the Info dialog, no persistence
     */
    @Override
    public void showInfoDialog() {
        showDialog(title, messageText, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Function to show the confirmation Info dialog (Yes,No,Cancel) Buttons, no persistence
     *
     * @return integer value of the button clicked.
     */
    @Override
    public int showInfoConfirmationDialog() {
        return showConfirmationDialog(title, messageText, JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
    }

    /**
     * Function to show the confirmation Info dialog (Yes,No) Buttons,
     * no persistence
     * @return integer value of the button clicked.
     */
    @Override
    public int showInfoConfirmationDialogYesNo()
    {
        return showConfirmationDialog(title, messageText, JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_OPTION);
    }

    /**
     * Function to show the confirmation Info dialog (OK,Cancel) Buttons, no persistence
     *
     * @return integer value of the button clicked.
     */
    @Override
    public int showInfoConfirmationDialogOkCancel() {
        return showConfirmationDialog(title, messageText, JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
    }

    /**
     *  Deprecated, does nothing
     */
    @Deprecated
    @Override
    public void showInfoDialogWithPersistence() {
    }

    /**
     * Function to show the confirmation Info dialog (Yes,No,Cancel) Buttons, with persistence
     *
     * @return integer value of the button clicked.
     */
    @Deprecated
    @Override
    public int showInfoConfirmationDialogWithPersistence() {
        return showConfirmationDialogWithPersistence(title, messageText, propertyName, JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
    }

    /**
     * Function to show the confirmation Info dialog (Yes,No) Buttons,
     * with persistence
     * @return integer value of the button clicked.
     */
    @Deprecated
    @Override
    public int showInfoConfirmationDialogYesNoWithPersistence() {
        return showConfirmationDialogWithPersistence(title, messageText, propertyName,JOptionPane.INFORMATION_MESSAGE,JOptionPane.YES_NO_OPTION);
    }

    /**
     * Function to show the Warning dialog, no persistence
     */
    @Override
    public void showWarningDialog() {
        showDialog(title, messageText, JOptionPane.WARNING_MESSAGE);
    }

    /**
     *  Deprecated, does nothing
     */
    @Deprecated
    @Override
    public void showWarningDialogWithPersistence() {
    }

    /**
     * Function to show the confirmation Warning dialog (Yes,No,Cancel) Buttons, no persistence
     *
     * @return integer value of the button clicked.
     */
    @Override
    public int showWarningConfirmationDialog() {
        return showConfirmationDialog(title, messageText, JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
    }

    /**
     * Function to show the confirmation Warning dialog (Yes,No) Buttons,
     * no persistence
     * @return integer value of the button clicked.
     */
    @Override
    public int showWarningConfirmationDialogYesNo()
    {
        return showConfirmationDialog(title,messageText,JOptionPane.WARNING_MESSAGE,JOptionPane.YES_NO_OPTION);
    }

    /**
     * Function to show the confirmation Warning dialog (OK,Cancel) Buttons, no persistence
     *
     * @return integer value of the button clicked.
     */
    @Override
    public int showWarningConfirmationDialogOkCancel() {
        return showConfirmationDialog(title, messageText, JOptionPane.WARNING_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
    }

    /**
     * Function to show the confirmation Warning dialog (Yes,No,Cancel) Buttons,
     * with persistence
     *
     * @return integer value of the button clicked.
     */
    @Deprecated
    @Override
    public int showWarningConfirmationDialogWithPersistence() {
        return showConfirmationDialogWithPersistence(title, messageText, propertyName,JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
    }

    /**
     * FUnction to show the confirmation Warning dialog (Yes,No) Buttons, with persistence
     * @return integer value of the button clicked.
     */
    @Deprecated
    @Override
    public int showWarningConfirmationDialogYesNoWithPersistence() {
            return showConfirmationDialogWithPersistence(title, messageText, propertyName,JOptionPane.WARNING_MESSAGE,JOptionPane.YES_NO_OPTION);
    }

    /**
     * Function to show the Question dialog, no persistence
     */
    @Override
    public void showQuestionDialog() {
        showDialog(title, messageText, JOptionPane.QUESTION_MESSAGE);
    }

    /**
     * Deprecated, does nothing
     */
    @Deprecated
    @Override
    public void showQuestionDialogWithPersistence() {
    }

    /**
     * Function to show the confirmation Question dialog (Yes,No,Cancel) Buttons, no persistence
     *
     * @return integer value of the button clicked.
     */
    @Override
    public int showQuestionConfirmationDialog() {
        return showConfirmationDialog(title, messageText, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
    }

    /**
     * Function to show the confirmation Question dialog (Yes,No) Buttons,
     * no persistence
     * @return integer value of the button clicked.
     */
    @Override
    public int showQuestionConfirmationDialogYesNo()
    {
        return showConfirmationDialog(title,messageText,JOptionPane.QUESTION_MESSAGE,JOptionPane.YES_NO_OPTION);
    }

    /**
     * Function to show the confirmation Question dialog (OK,Cancel) Buttons, no persistence
     *
     * @return integer value of the button clicked.
     */
    @Override
    public int showQuestionConfirmationDialogOkCancel() {
        return showConfirmationDialog(title, messageText, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
    }

    /**
     * Function to show the confirmation Question dialog (Yes,No,Cancel) Buttons, with persistence
     *
     * @return integer value of the button clicked.
     */
    @Deprecated
    @Override
    public int showQuestionConfirmationDialogWithPersistence() {
        return showConfirmationDialogWithPersistence(title, messageText, propertyName, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
    }

    /**
     * Function to show the confirmation Question dialog (Yes,No) Buttons,
     * with persistence
     * @return integer value of the button clicked.
     */
    @Deprecated
    @Override
    public int showQuestionConfirmationDialogYesNoWithPersistence() {
        return showConfirmationDialogWithPersistence(title, messageText, propertyName,JOptionPane.QUESTION_MESSAGE,JOptionPane.YES_NO_OPTION);
    }

    /**
     * Function to show the Plain Message dialog, no persistence
     */
    @Override
    public void showPlainDialog() {
        showDialog(title,messageText,JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * Deprecated, does nothing
     */
    @Deprecated
    @Override
    public void showPlainDialogWithPersistence() {
    }

    /**
     * FUnction to show the confirmation Plain message dialog(Yes,No,Cancel) Buttons, no persistence
     *
     * @return integer value of the button clicked.
     */
    @Override
    public int showPlainConfirmationDialog() {
        return showConfirmationDialog(title, messageText, JOptionPane.PLAIN_MESSAGE,JOptionPane.YES_NO_CANCEL_OPTION);
    }

    /**
     * Function to show the confirmation Plain message dialog (Yes,No) Buttons,
     * no persistence
     * @return integer value of the button clicked.
     */
    @Override
    public int showPlainConfirmationDialogYesNo()
    {
        return showConfirmationDialog(title,messageText,JOptionPane.PLAIN_MESSAGE,JOptionPane.YES_NO_OPTION);
    }

    /**
     * Function to show the confirmation Plain message dialog (OK,Cancel) Buttons,
     * no persistence
     * @return integer value of the button clicked.
     */
    @Override
    public int showPlainConfirmationDialogOkCancel() {
        return showConfirmationDialog(title, messageText, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
    }

    /**
     * Function to show the confirmation Plain message dialog(Yes,No,Cancel) Buttons, with persistence
     *
     * @return integer value of the button clicked.
     */
    @Deprecated
    @Override
    public int showPlainConfirmationDialogWithPersistence() {
        return showConfirmationDialogWithPersistence(title, messageText, propertyName,JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
    }

    /**
     * Funtion to show the confirmation Plain message dialog (Yes,No) Buttons,
     *  with persistence
     * @return integer value of the button clicked.
     */
    @Deprecated
    @Override
    public int showPlainConfirmationDialogYesNoWithPersistence() {
        return showConfirmationDialogWithPersistence(title, messageText, propertyName,JOptionPane.PLAIN_MESSAGE,JOptionPane.YES_NO_OPTION);
    }

    /**
     * Generic Function to show message dialogs.
     *
     * @param title  title of the dialog
     * @param msg message to be displayed in the dialog
     */
    private void showDialog(String title,String msg,int msgType)
    {
        // Kept only as a holder for the descriptor result; this method returns nothing to the
        // caller.
        int ret = -1;
        // An empty or null title falls back to "MPLAB", while an empty or null text shows nothing
        // at all.
        if(title == null || "".equals(title))
        {
            title = "MPLAB";
        }
        if(msg == null || "".equals(msg)){
            MPLABLogger.mplog.log(Level.FINEST, "showDialog::MessageText cannot be null or empty.");
            return;
        }
        // The checkbox panel replaces the option pane's own buttons, so the buttons come from the
        // descriptor instead.
        JOptionPane optionPane = OptionPaneUtils.getNarrowOptionPane(80);
        optionPane.setMessage(msg);

        optionPane.setMessageType(msgType);
        JCheckBox jCheckBox = OptionPaneUtils.getCheckBox(optionPane,"Do not show this message again",null);

        JPanel panel = new JPanel();

        // Reset on every call so a checkbox state left over from an earlier dialog shown by this
        // instance cannot suppress the new message.
        nonBlockingCheckBoxSelected = false;
        if (isSuppressible)
        {
            jCheckBox.addActionListener(this);
            panel.add(jCheckBox);
        }

        optionPane.setOptions(new Object[]{panel});
        FlowLayout layout = new FlowLayout(FlowLayout.LEADING);

        layout.preferredLayoutSize(optionPane);
        layout.minimumLayoutSize(optionPane);
        panel.setLayout(layout);
        panel.doLayout();

        // Non-modal, so notify returns before the user answers; the property-change listener below
        // is what catches the real button press.
        DialogDescriptor dd = new DialogDescriptor(optionPane,title,false,
                DialogDescriptor.DEFAULT_OPTION,DialogDescriptor.DEFAULT_OPTION,DialogDescriptor.DEFAULT_ALIGN,null,null);

        if (isSuppressible)
        {
            dd.addPropertyChangeListener(this);
        }
        // Because the dialog is non-modal this value is the one available when notify returns, not
        // necessarily the user's choice, so this check can differ from the one made in
        // propertyChange.
        ret = (Integer)DialogDisplayer.getDefault().notify(dd);
        // Suppression needs a non-null message; a dialog shown with isSuppressible false never
        // adds the checkbox, so it stays unselected here.
        if (jCheckBox.isSelected()& (ret != JOptionPane.CLOSED_OPTION) & (ret != JOptionPane.CANCEL_OPTION))
        {
            message.setSuppressed();
        }
    }

    /**
     * Tracks the state of the "Do not show this message again" checkbox.
     * @param ae 
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        // Get the Action Command
        String action = ae.getActionCommand();
        Object obj = ae.getSource();

        if (obj instanceof javax.swing.JCheckBox)
        {

            // Matches the checkbox by its action command, so the text must stay equal to the label
            // passed to getCheckBox in showDialog.
            if(action.compareTo("Do not show this message again") == 0)
            {
                nonBlockingCheckBoxSelected = ((JCheckBox)obj).isSelected();
            }
        }
    }

    /**
     * Runs for every descriptor property change; only changes whose new value is an Integer are
     * treated as a button result.
     */
    public void propertyChange(final PropertyChangeEvent pce)
    {
        Object obj = pce.getSource();
        if (obj instanceof DialogDescriptor)
        {
            obj = pce.getNewValue();
            if (obj instanceof Integer)
            {
                int ret = ((Integer)obj).intValue();

                // Closing the window or pressing Cancel never suppresses, even with the box
                // ticked; any other button does if the box was ticked.
                if ((ret != JOptionPane.CLOSED_OPTION) & (ret != JOptionPane.CANCEL_OPTION))
                {
                    if (isSuppressible)
                    {
                        if (nonBlockingCheckBoxSelected)
                        {
                            message.setSuppressed();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Generic Function to show the confirmation dialog.
     *
     * @param title  title of the dialog
     * @param msg message to be displayed in the dialog
     * @return integer value of the button clicked.
     */
    private int showConfirmationDialog(String title,String msg,int MsgType,int Buttons)
    {
        int ret = -1;
        if(title == null || "".equals(title))
        {
            title = "MPLAB";
        }
        if(msg == null || "".equals(msg)){
            MPLABLogger.mplog.log(Level.FINEST, "showConfirmationDialog::MessageText cannot be null or empty.");
            // Returns -1 without showing anything, the same value a non-confirmation dialog gives.
            return ret;
        }
        JOptionPane optionPane = OptionPaneUtils.getNarrowOptionPane(80);
        optionPane.setMessage(msg);

        optionPane.setMessageType(MsgType);
        JCheckBox jCheckBox = OptionPaneUtils.getCheckBox(optionPane,"Do not show this message again",null);
        JPanel panel = new JPanel();
        if (isSuppressible)
        {
            panel.add(jCheckBox);
        }
        optionPane.setOptions(new Object[]{panel});
        FlowLayout layout = new FlowLayout(FlowLayout.LEADING);
        layout.preferredLayoutSize(optionPane);
        layout.minimumLayoutSize(optionPane);
        panel.setLayout(layout);
        panel.doLayout();

        // Modal, so notify blocks and returns the chosen button; the initial value 0 selects the
        // first option.
        DialogDescriptor dd = new DialogDescriptor(optionPane,title,true,Buttons,0,DialogDescriptor.DEFAULT_ALIGN,null,null);
        ret = (Integer)DialogDisplayer.getDefault().notify(dd);
        // No action listener is needed here: the modal call has ended, so the checkbox state is
        // read directly.
        if (jCheckBox.isSelected()& (ret != JOptionPane.CLOSED_OPTION) & (ret != JOptionPane.CANCEL_OPTION))
        {
            message.setSuppressed();
        }
        return ret;
    }

    /**
     * Generic Function to show the confirmation dialog with persistence
     *
     * @param title  title of the dialog
     * @param msg  message to be displayed in the dialog
     * @param OptOutPropName property to be set and used for persistence
     * @return integer value of the button clicked.
     */
    @Deprecated
    private static int showConfirmationDialogWithPersistence(String title,String msg,String OptOutPropName,int MsgType,int Buttons) {
        // Stays -1 when the text or property name is empty, when the user already opted out, or
        // when notify throws.
        int ret = -1;
        if (title == null || "".equals(title)) {
            title = "MPLAB";
        }
        if (msg == null || "".equals(msg)) {
            MPLABLogger.mplog.log(Level.FINEST, "showConfirmationDialogWithPersistence::MessageText cannot be null or empty.");
        } else if (OptOutPropName == null || "".equals(OptOutPropName)) {
            MPLABLogger.mplog.log(Level.FINEST, "showConfirmationDialogWithPersistence: Property to be set cannot be null");
        } else {
            // Read whether the user has opted out of this message
            String isOptedOut = PersistenceManager.getPersistedValue(OptOutPropName,"false");

            // Only the exact string "false" shows the dialog; any other stored value counts as
            // opted out.
            if (isOptedOut.compareTo("false") == 0) {
                JOptionPane optionPane = OptionPaneUtils.getNarrowOptionPane(80);
                optionPane.setMessage(msg);

                optionPane.setMessageType(MsgType);
                JCheckBox jCheckBox = OptionPaneUtils.getCheckBox(optionPane, "Do not show this message again", null);
                // Set the Property name
                jCheckBox.setName(OptOutPropName);

                JPanel panel = new JPanel();
                panel.add(jCheckBox);
                optionPane.setOptions(new Object[]{panel});
                FlowLayout layout = new FlowLayout(FlowLayout.LEADING);
                layout.preferredLayoutSize(optionPane);
                layout.minimumLayoutSize(optionPane);
                panel.setLayout(layout);
                panel.doLayout();

                DialogDescriptor dd = new DialogDescriptor(optionPane,title,true,Buttons,0,DialogDescriptor.DEFAULT_ALIGN,null,null);
                try{
                // An exception from the display is printed and swallowed, leaving the result at
                // -1.
                ret = (Integer) DialogDisplayer.getDefault().notify(dd);
                }
                catch(Exception ex){
                    System.err.print(ex.getMessage());
                }
            }
        }
        return ret;
    }

    /**
     *  Sets a persistence value for a particular module. Deprecated.
     * @param moduleName Name of the module
     * @param propertyName Name of the property
     * @param Value Value to be set
     */
    @Deprecated
    @Override
    public void setPersistence(String moduleName, String propertyName, String Value) {
        // Writes under the given module, not under "MessageHandler", so getPersistedValue will not
        // read this value.
        PersistenceManager.setPersistedOptOut(moduleName, propertyName, Value);
    }

    /**
     * Deprecated, always returns true
     */
    @Deprecated
    @Override
    public boolean getPersistence() {
        return true;
    }
}
