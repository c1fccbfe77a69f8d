package com.microchip.mplab.ipe.ui.swing.dialogs;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.MessageMediator.Message;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

/**
 * This class is used for showing various dialogs. This class can be used to show
 * notification for events like Info, Error, Warning etc.
 * <p>
 * Two methods setMessageText and showDialog are required to show the dialog.
 */
public class DialogPopupImplementation implements DialogPopup {

    private Message message = null;
    private String title = null;
    private String messageText = null;
    private String propertyName = null;
    private boolean isSuppressible = false;
    /**
     * Message texts the user has opted out of; setMessageText passes it to
     * OptionPaneUtils.setPersistence, and dialog type 21 checks it before showing anything.
     */
    private List<String> persistanceProperties;

    /**
     * The message starts null here, so unless setMessage is called, a tick in the check box of a
     * confirmation dialog suppresses nothing.
     */
    public DialogPopupImplementation() {
        persistanceProperties = new ArrayList<String>();
    }

    /**
     * Constructor
     * @param strTitle - title of the dialog
     * @param strMessage - content of the dialog
     * @param strPropertyName - property to be persisted
     * @param blnSuppressible - set if the message is suppressible (contains DNS Message check box)
     * @param message - the message object
     */
    public DialogPopupImplementation(String strTitle, String strMessage, String strPropertyName, boolean blnSuppressible, Message message) {
        // The opt-out list starts empty even when all fields are given, and is only filled through
        // setMessageText; a message passed only to this constructor is never checked against it.
        persistanceProperties = new ArrayList<String>();
        this.title = strTitle;
        this.messageText = strMessage;
        this.propertyName = strPropertyName;
        this.isSuppressible = blnSuppressible;
        this.message = message;
    }

    /**
     * This method sets the message object
     * @param msg
     */
    public void setMessage(Message msg) {
        this.message = msg;
    }
    /**
     * This method sets the title for the dialog
     * @param strTitle - title of the dialog
     */
    public void setTitle(String strTitle) {
        this.title = strTitle;
    }

    /**
     * This method sets the content of the dialog
     * @param strMessage - content of the dialog
     */
    public void setMessageText(String strMessage) {
        this.messageText = strMessage;
        // This must run after messageText is assigned, because the helper receives the new text,
        // not the old one.
        OptionPaneUtils.setPersistence(persistanceProperties, messageText);
    }

    /**
     * This method sets the property to bet persisted
     * @param strPropertyName - property name
     */
    public void setPropertyName(String strPropertyName) {
        this.propertyName = strPropertyName;

    }

    /**
     * This method sets the Suppressible attribut of the message (contains Do Not Show This Message Again check box)
     * @param blnSuppressible - true if this message is suppressible
     */
    public void setIsSuppressible(boolean blnSuppressible) {
        this.isSuppressible = blnSuppressible;
    }

    /**
     * This method shows the dialog
     *
     * @return the user response
     * values from JOptionPane and org.openide.NotifyDescriptor can be used to
     * interpret the value.
     * For types without confirm option (like info, warning etc), "-1" will be
     * returned
     */
    @Override
    public int showDialog() {
        // Type 1 is the plain dialog with no buttons to answer, so the no-argument form always
        // returns -1.
        return showDialog(1);
    }

    /**
     * This method shows the dialog
     *
     * @param dialogType The dialog type. Possible values are from
     * {@link DialogPopup.DisplayType}
     * @return the user response
     * values from JOptionPane and org.openide.NotifyDescriptor can be used to
     * interpret the value.
     * For types without confirm option (like info, warning etc), "-1" will be
     * returned
     */
    @Override
    public int showDialog(int dialogType) {
        // Stays -1 for notify-only types (1, 2, 8, 9, 15, 16, 22, 23, 29, 30), for deprecated
        // empty handlers, and for any number outside 1 to 36.
        int retValue = -1;

        switch (dialogType) {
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
                // Type 21 is the only case that consults the opt-out list here: a listed text
                // skips the dialog and answers YES_OPTION, which has the same value as OK_OPTION,
                // so callers see an OK.
                if (persistanceProperties.contains(messageText)) {
                    retValue = JOptionPane.YES_OPTION;
                } else {
                    retValue = showWarningConfirmationDialogOkCancel();
                }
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

            case 36:
                // Type 36 forces isSuppressible to true on this instance as a side effect, so a
                // later confirmation dialog from the same object also shows the check box.
                retValue = showInfoConfirmationDialogOk();
                break;
            default:
                break;
        }

        return retValue;
    }

    /**
     * Shows error message.
     */
    @Override
    public void showErrorDialog() {
        // Non-modal and queued with notifyLater, so this returns before the user closes the dialog
        // and no answer can be read back.
        showDialog(title, messageText, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Shows error dialog with persistence option.
     * Obsolete! Replace with showErrorDialog()
     */
     @Override
     @Deprecated
    public void showErrorDialogWithPersistence() {
    }

    /**
     * Shows error dialog with response. Options to select are Yes, No and Cancel.
     * @return response from the user.
     * JOptionPane.YES_OPTION, JOptionPane.NO_OPTION, JOptionPane.CANCEL_OPTION or
     * JOptionPane.CLOSED_OPTION is returned.
     */
    @Override
    public int showErrorConfirmationDialog() {
        return showConfirmationDialog(title, messageText, JOptionPane.ERROR_MESSAGE, NotifyDescriptor.YES_NO_CANCEL_OPTION);
    }

    /**
     * Shows error dialog with Yes/No options.
     * @return response from the user.
     * JOptionPane.YES_OPTION, JOptionPane.NO_OPTION or JOptionPane.CLOSED_OPTION is returned.
     */
    @Override
    public int showErrorConfirmationDialogYesNo() {
        return showConfirmationDialog(title, messageText, JOptionPane.ERROR_MESSAGE, JOptionPane.YES_NO_OPTION);
    }

    public int showErrorConfirmationDialogOkCancel() {
        return showConfirmationDialog(title, messageText, JOptionPane.ERROR_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
    }

    /**
     * Shows error dialog with response and "Do not show this message again" selection.
     * Options to select are Yes, No and Cancel.
     * Obsolete!  Replace with showErrorConfirmationDialog()
     * @return response from the user.
     * JOptionPane.YES_OPTION, JOptionPane.NO_OPTION, JOptionPane.CANCEL_OPTION or
     * JOptionPane.CLOSED_OPTION is returned.
     */
    @Override
    @Deprecated
    public int showErrorConfirmationDialogWithPersistence() {
        return showConfirmationDialogWithPersistence(title, messageText, propertyName, JOptionPane.ERROR_MESSAGE, NotifyDescriptor.YES_NO_CANCEL_OPTION);
    }

    /**
     * Shows error dialog with Yes/No options and "Do not show this message again" selection.
     * Obsolete!  Replace with showErrorConfirmationDialogYesNo()
     * @return response from the user.
     * JOptionPane.YES_OPTION, JOptionPane.NO_OPTION or JOptionPane.CLOSED_OPTION is returned.
     */
    @Override
    @Deprecated
    public int showErrorConfirmationDialogYesNoWithPersistence() {
        return showConfirmationDialogWithPersistence(title, messageText, propertyName, JOptionPane.ERROR_MESSAGE, JOptionPane.YES_NO_OPTION);
    }

    /**
     * Shows info. message.
     */
    @Override
    public void showInfoDialog() {

        showDialog(title, messageText, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Shows info dialog with response. Options to select are Yes, No and Cancel.
     * @return response from the user.
     * JOptionPane.YES_OPTION, JOptionPane.NO_OPTION, JOptionPane.CANCEL_OPTION or
     * JOptionPane.CLOSED_OPTION is returned.
     */
    @Override
    public int showInfoConfirmationDialog() {
        return showConfirmationDialog(title, messageText, JOptionPane.INFORMATION_MESSAGE, NotifyDescriptor.YES_NO_CANCEL_OPTION);
    }

    /**
     * Shows info dialog with Yes/No options.
     * @return response from the user.
     * JOptionPane.YES_OPTION, JOptionPane.NO_OPTION or JOptionPane.CLOSED_OPTION is returned.
     */
    @Override
    public int showInfoConfirmationDialogYesNo() {
        return showConfirmationDialog(title, messageText, JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_OPTION);
    }

    public int showInfoConfirmationDialogOkCancel() {
        return showConfirmationDialog(title, messageText, JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
    }

    private int showInfoConfirmationDialogOk() {
        // This flag persists on the instance after this call and changes every later
        // showConfirmationDialog on it.
        isSuppressible = true;
        return showSingleOKButtonDialog(title, messageText, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Shows info.
     * Obsolete!  Replace with showInfoDialog()
     */
     @Override
     @Deprecated
    public void showInfoDialogWithPersistence() {
    }

    /**
     * Shows info dialog with response and "Do not show this message again" selection.
     * Options to select are Yes, No and Cancel.
     * Obsolete!  Replace with showInfoConfirmationDialog()
     * @return response from the user.
     * JOptionPane.YES_OPTION, JOptionPane.NO_OPTION, JOptionPane.CANCEL_OPTION or
     * JOptionPane.CLOSED_OPTION is returned.
     */
    @Override
    @Deprecated
    public int showInfoConfirmationDialogWithPersistence() {
        return showConfirmationDialogWithPersistence(title, messageText, propertyName, JOptionPane.INFORMATION_MESSAGE, NotifyDescriptor.YES_NO_CANCEL_OPTION);
    }

    /**
     * Shows info dialog with Yes/No options and "Do not show this message again" selection.
     * Obsolete!  Replace with showInfoConfirmationDialogYesNo()
     * @return response from the user.
     * JOptionPane.YES_OPTION, JOptionPane.NO_OPTION or JOptionPane.CLOSED_OPTION is returned.
     */
    @Override
    @Deprecated
    public int showInfoConfirmationDialogYesNoWithPersistence() {
        return showConfirmationDialogWithPersistence(title, messageText, propertyName, JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_OPTION);
    }

    /**
     * Shows warning dialog.
     */
    @Override
    public void showWarningDialog() {
        showDialog(title, messageText, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Shows warning dialog with persistence
     * Obsolete!  Replace with showWarningDialog()
     */
     @Override
     @Deprecated
    public void showWarningDialogWithPersistence() {
    }

    /**
     * Shows warning dialog with response. Options to select are Yes, No and Cancel.
     * @return response from the user.
     * JOptionPane.YES_OPTION, JOptionPane.NO_OPTION, JOptionPane.CANCEL_OPTION or
     * JOptionPane.CLOSED_OPTION is returned.
     */
    @Override
    public int showWarningConfirmationDialog() {
        return showConfirmationDialog(title, messageText, JOptionPane.WARNING_MESSAGE, NotifyDescriptor.YES_NO_CANCEL_OPTION);
    }

    /**
     * Shows warning dialog with Yes/No options.
     * @return response from the user.
     * JOptionPane.YES_OPTION, JOptionPane.NO_OPTION or JOptionPane.CLOSED_OPTION is returned.
     */
    @Override
    public int showWarningConfirmationDialogYesNo() {
        return showConfirmationDialog(title, messageText, JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION);
    }

    public int showWarningConfirmationDialogOkCancel() {
        return showConfirmationDialog(title, messageText, JOptionPane.WARNING_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
    }

    /**
     * Shows warning dialog with response and "Do not show this message again" selection.
     * Options to select are Yes, No and Cancel.
     * Obsolete!  Replace with showWarningConfirmationDialog()
     * @return response from the user.
     * JOptionPane.YES_OPTION, JOptionPane.NO_OPTION, JOptionPane.CANCEL_OPTION or
     * JOptionPane.CLOSED_OPTION is returned.
     */
    @Override
    @Deprecated
    public int showWarningConfirmationDialogWithPersistence() {
        return showConfirmationDialogWithPersistence(title, messageText, propertyName, JOptionPane.WARNING_MESSAGE, NotifyDescriptor.YES_NO_CANCEL_OPTION);
    }

    /**
     * Shows warning dialog with Yes/No options and "Do not show this message again" selection.
     * Obsolete!  Replace with showWarningConfirmationDialogYesNo()
     * @return response from the user.
     * JOptionPane.YES_OPTION, JOptionPane.NO_OPTION or JOptionPane.CLOSED_OPTION is returned.
     */
    @Override
    @Deprecated
    public int showWarningConfirmationDialogYesNoWithPersistence() {
        return showConfirmationDialogWithPersistence(title, messageText, propertyName, JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION);
    }

    /**
     * Shows question dialog.
     */
    @Override
    public void showQuestionDialog() {
        showDialog(title, messageText, JOptionPane.QUESTION_MESSAGE);
    }

    /**
     * Shows question dialog with persistence
     * Obsolete!  Replace with showQuestionDialog()
     */
     @Override
     @Deprecated
    public void showQuestionDialogWithPersistence() {
    }

    /**
     * Shows question dialog with response. Options to select are Yes, No and Cancel.
     * @return response from the user.
     * JOptionPane.YES_OPTION, JOptionPane.NO_OPTION, JOptionPane.CANCEL_OPTION or
     * JOptionPane.CLOSED_OPTION is returned.
     */
    @Override
    public int showQuestionConfirmationDialog() {
        return showConfirmationDialog(title, messageText, JOptionPane.QUESTION_MESSAGE, NotifyDescriptor.YES_NO_CANCEL_OPTION);
    }

    /**
     * Shows question dialog with Yes/No options.
     * @return response from the user.
     * JOptionPane.YES_OPTION, JOptionPane.NO_OPTION or JOptionPane.CLOSED_OPTION is returned.
     */
    @Override
    public int showQuestionConfirmationDialogYesNo() {
        return showConfirmationDialog(title, messageText, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
    }

    public int showQuestionConfirmationDialogOkCancel() {
        return showConfirmationDialog(title, messageText, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
    }

    /**
     * Shows question dialog with response and "Do not show this message again" selection.
     * Options to select are Yes, No and Cancel.
     * Obsolete!  Replace with showQuestionConfirmationDialog()
     * @return response from the user.
     * JOptionPane.YES_OPTION, JOptionPane.NO_OPTION, JOptionPane.CANCEL_OPTION or
     * JOptionPane.CLOSED_OPTION is returned.
     */
    @Override
    @Deprecated
    public int showQuestionConfirmationDialogWithPersistence() {
        return showConfirmationDialogWithPersistence(title, messageText, propertyName, JOptionPane.QUESTION_MESSAGE, NotifyDescriptor.YES_NO_CANCEL_OPTION);
    }

    /**
     * Shows question dialog with Yes/No options and "Do not show this message again" selection.
     * Obsolete!  Replace with showQuestionConfirmationDialogYesNo()
     * @return response from the user.
     * JOptionPane.YES_OPTION, JOptionPane.NO_OPTION or JOptionPane.CLOSED_OPTION is returned.
     */
    @Override
    @Deprecated
    public int showQuestionConfirmationDialogYesNoWithPersistence() {
        return showConfirmationDialogWithPersistence(title, messageText, propertyName, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
    }

    /**
     * Shows plain message.
     */
    public void showPlainDialog() {
        showDialog(title, messageText, JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * Shows plain message with persistence
     * Obsolete!  Replace with showPlainDialog()
     */
    @Deprecated
    public void showPlainDialogWithPersistence() {
    }

    /**
     * Shows plain dialog with response. Options to select are Yes, No and Cancel.
     * @return response from the user.
     * JOptionPane.YES_OPTION, JOptionPane.NO_OPTION, JOptionPane.CANCEL_OPTION or
     * JOptionPane.CLOSED_OPTION is returned.
     */
    public int showPlainConfirmationDialog() {
        return showConfirmationDialog(title, messageText, JOptionPane.PLAIN_MESSAGE, NotifyDescriptor.YES_NO_CANCEL_OPTION);
    }

    /**
     * Shows plain dialog with Yes/No options.
     * @return response from the user.
     * JOptionPane.YES_OPTION, JOptionPane.NO_OPTION or JOptionPane.CLOSED_OPTION is returned.
     */
    public int showPlainConfirmationDialogYesNo() {
        return showConfirmationDialog(title, messageText, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION);
    }

    public int showPlainConfirmationDialogOkCancel() {
        return showConfirmationDialog(title, messageText, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
    }

    /**
     * Shows plain dialog with response and "Do not show this message again" selection.
     * Options to select are Yes, No and Cancel.
     * Obsolete!  Replace with showPlainConfirmationDialog()
     * @return response from the user.
     * JOptionPane.YES_OPTION, JOptionPane.NO_OPTION, JOptionPane.CANCEL_OPTION or
     * JOptionPane.CLOSED_OPTION is returned.
     */
    @Deprecated
    public int showPlainConfirmationDialogWithPersistence() {
        return showConfirmationDialogWithPersistence(title, messageText, propertyName, JOptionPane.PLAIN_MESSAGE, NotifyDescriptor.YES_NO_CANCEL_OPTION);
    }

    /**
     * Shows plain dialog with Yes/No options and "Do not show this message again" selection.
     * Obsolete!  Replace with showPlainConfirmationDialogYesNo()
     * @return response from the user.
     * JOptionPane.YES_OPTION, JOptionPane.NO_OPTION or JOptionPane.CLOSED_OPTION is returned.
     */
    @Deprecated
    public int showPlainConfirmationDialogYesNoWithPersistence() {
        return showConfirmationDialogWithPersistence(title, messageText, propertyName, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION);
    }

    /**
     * Static, so it cannot read isSuppressible or message; no check box is offered and nothing is
     * suppressed. A null or empty title falls back to "MPLAB IPE"; an empty message is logged at
     * FINEST and shows nothing.
     */
    private static void showDialog(String title, String msg, int msgType) {

        if (title == null || "".equals(title)) {
            title = "MPLAB IPE";
        }
        if (msg == null || "".equals(msg)) {
            MPLABLogger.mplog.log(Level.FINEST, "showDialog::MessageText cannot be null or empty.");
        } else {
            JOptionPane optionPane = OptionPaneUtils.getNarrowOptionPane(80);
            optionPane.setMessage(msg);
            optionPane.setMessageType(msgType);
            JPanel panel = new JPanel();
            // The options are replaced by one empty panel, so the option pane draws none of its
            // own buttons; the DialogDescriptor supplies the buttons instead.
            optionPane.setOptions(new Object[]{panel});
            FlowLayout layout = new FlowLayout(FlowLayout.LEADING);
            layout.preferredLayoutSize(optionPane);
            layout.minimumLayoutSize(optionPane);
            panel.setLayout(layout);
            panel.doLayout();
            // Non-modal with DEFAULT_OPTION buttons; the answer is thrown away.
            DialogDescriptor dd = new DialogDescriptor(optionPane, title, false, NotifyDescriptor.DEFAULT_OPTION, NotifyDescriptor.DEFAULT_OPTION, 0, null, null);
            DialogDisplayer.getDefault().notifyLater(dd);
        }
    }

    private int showSingleOKButtonDialog(String title, String msg, int MsgType) {
        int ret = 0;
        // The title argument is always replaced here, so setTitle has no effect on type 36.
        title = "MPLAB IPE";
        if (msg == null || "".equals(msg)) {
            MPLABLogger.mplog.log(Level.FINEST, "showDialog::MessageText cannot be null or empty.");
        } else {

            JOptionPane optionPane = OptionPaneUtils.getNarrowOptionPane(80);
            optionPane.setMessage(msg);
            optionPane.setMessageType(MsgType);
            // The check box is created for the pane, but its return value is dropped and it is
            // never added to the panel or read, so a tick cannot be recorded.
            OptionPaneUtils.getCheckBox(optionPane, "Do not show this message again", null);
            JPanel panel = new JPanel();
            optionPane.setOptions(new Object[]{panel});
            FlowLayout layout = new FlowLayout(FlowLayout.LEADING);
            layout.preferredLayoutSize(optionPane);
            layout.minimumLayoutSize(optionPane);
            panel.setLayout(layout);
            panel.doLayout();
            // Modal with a single "OK" button; the user's choice is not read, so this method
            // returns 0 for every outcome, including an empty message.
            DialogDescriptor dd = new DialogDescriptor(optionPane, title, true, new String[]{"OK"}, null, 0, null, null);
            DialogDisplayer.getDefault().notify(dd);
        }
        return ret;
    }

    /**
     * Returns -1 for an empty message, 0 without showing anything once the global opt-out property
     * is set, or else the button value from the dialog.
     */
    private int showConfirmationDialog(String title, String msg, int MsgType, int Buttons) {
        JCheckBox jCheckBox = null;
        int ret = -1;
        if (title == null || "".equals(title)) {
            title = "MPLAB IPE";
        }
        if (msg == null || "".equals(msg)) {
            MPLABLogger.mplog.log(Level.FINEST, "showConfirmationDialog::MessageText cannot be null or empty.");
        } else {
            // This is a single global key in the "MessageHandler" store, not per message: once it
            // holds anything but "false", every confirmation dialog is skipped and answers 0.
            String strPersistedOptOutValue = PersistenceManager.getPersistedValue("Do not show this message again", "false");
            if (strPersistedOptOutValue.compareTo("false") == 0) {
                JOptionPane optionPane = OptionPaneUtils.getNarrowOptionPane(80);
                optionPane.setMessage(msg);
                optionPane.setMessageType(MsgType);
                jCheckBox = OptionPaneUtils.getCheckBox(optionPane, "Do not show this message again", null);
                JPanel panel = new JPanel();
                // The check box always exists so that it can be read after the dialog closes, but
                // the user only sees it when isSuppressible is set.
                if (isSuppressible) {
                panel.add(jCheckBox);
                }
                optionPane.setOptions(new Object[]{panel});
                FlowLayout layout = new FlowLayout(FlowLayout.LEADING);
                layout.preferredLayoutSize(optionPane);
                layout.minimumLayoutSize(optionPane);
                panel.setLayout(layout);
                panel.doLayout();
                // Modal, so notify blocks until the user closes the dialog; OK_OPTION is the
                // initial value.
                DialogDescriptor dd = new DialogDescriptor(optionPane, title, true, Buttons, NotifyDescriptor.OK_OPTION, 0, null, null);
                Object obj = DialogDisplayer.getDefault().notify(dd);
                // The cast assumes notify returns an Integer; any other value throws here, because
                // unlike the persistence variant this method has no catch.
                ret = ((Integer) obj).intValue();
            // closed (-1) and cancel (2) do not suppress the message
            if (jCheckBox.isSelected() && (ret != -1) && ret != 2 && message != null) {
                    // Needs a non-null message; a tick followed by Yes, No or OK suppresses it,
                    // and only closing or Cancel does not.
                    message.setSuppressed();
                }
            } else {
                ret = 0;
            }
        }
        return ret;
    }

    @Deprecated
    private static int showConfirmationDialogWithPersistence(String title, String msg, String OptOutPropName, int MsgType, int Buttons) {
        JCheckBox jCheckBox = null;
        int ret = -1;
        if (title == null || "".equals(title)) {
            title = "MPLAB IPE";
        }
        if (msg == null || "".equals(msg)) {
            MPLABLogger.mplog.log(Level.FINEST, "showConfirmationDialogWithPersistence::MessageText cannot be null or empty.");
        } else if (OptOutPropName == null || "".equals(OptOutPropName)) {
            MPLABLogger.mplog.log(Level.FINEST, "showConfirmationDialogWithPersistence: Property to be set cannot be null");
        } else {

            JOptionPane optionPane = OptionPaneUtils.getNarrowOptionPane(80);
            optionPane.setMessage(msg);
            optionPane.setMessageType(MsgType);
            jCheckBox = OptionPaneUtils.getCheckBox(optionPane, "Do not show this message again", null);
            jCheckBox.setName(OptOutPropName);
            JPanel panel = new JPanel();
            // The check box is shown whatever isSuppressible holds.
            panel.add(jCheckBox);
            optionPane.setOptions(new Object[]{panel});
            FlowLayout layout = new FlowLayout(FlowLayout.LEADING);
            layout.preferredLayoutSize(optionPane);
            layout.minimumLayoutSize(optionPane);
            panel.setLayout(layout);
            panel.doLayout();
            DialogDescriptor dd = new DialogDescriptor(optionPane, title, true, Buttons, NotifyDescriptor.OK_OPTION, 0, null, null);
            try {
                Object obj = DialogDisplayer.getDefault().notify(dd);
                ret = ((Integer) obj).intValue();
            } catch (Exception ex) {
                System.err.print(ex.getMessage());
            }
        }
        return ret;
    }

    /**
     *
     * @param moduleName
     * @param propertyName
     * @param Value
     * Obsolete!  Not functional.
     */
    @Deprecated
    public void setPersistence(String moduleName, String propertyName, String Value) {
    }

    /**
     *
     * @return always true
     * Obsolete!  Not functional.
     */
    @Deprecated
    public boolean getPersistence() {
            return true;
    }
}
