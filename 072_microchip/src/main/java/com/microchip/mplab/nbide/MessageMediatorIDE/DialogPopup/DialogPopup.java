/*
 * Declares the contract for showing a configured message as a popup. Callers first set the content
 * through setMessage, setTitle, setMessageText, setPropertyName and setIsSuppressible, then call
 * one show method. The show methods are grouped by kind (error, info, warning, question, plain)
 * and by form (plain, confirmation, yes/no, OK/cancel, with persistence). Void forms return
 * nothing, and int forms hand a result back to the caller.
 */
package com.microchip.mplab.nbide.MessageMediatorIDE.DialogPopup;

/**
 * Dialog popups of the error, info, warning and question kinds, plain,
 * as confirmations and with persistence.
 */
public interface DialogPopup {

     /**
      * The generic entry point, which picks the dialog form from a numeric type;
      * MessageMediatorIDEListener passes the message's dialog box type here and returns the result
      * from handleMessage.
      */
     public int showDialog(int dialogBoxType);
    
    public int showDialog();
    
    public void showErrorDialog();
    
    public void showErrorDialogWithPersistence();
    
    public int showErrorConfirmationDialog();
    
    public int showErrorConfirmationDialogYesNo();
    
    public int showErrorConfirmationDialogWithPersistence();
    
    public int showErrorConfirmationDialogYesNoWithPersistence();
    
    
    public void showInfoDialog();
    
    public void showInfoDialogWithPersistence();
    
    public int showInfoConfirmationDialog();
    
    public int showInfoConfirmationDialogYesNo();
    
    public int showInfoConfirmationDialogWithPersistence();
    
    public int showInfoConfirmationDialogYesNoWithPersistence();
    
    
    public void showWarningDialog();
    
    public void showWarningDialogWithPersistence();
    
    public int showWarningConfirmationDialog();
    
    public int showWarningConfirmationDialogYesNo();
    
    public int showWarningConfirmationDialogWithPersistence();
    
    public int showWarningConfirmationDialogYesNoWithPersistence();
    
    
    public void showQuestionDialog();
    
    public void showQuestionDialogWithPersistence();
    
    public int showQuestionConfirmationDialog();
    
    public int showQuestionConfirmationDialogYesNo();
    
    public int showQuestionConfirmationDialogWithPersistence();
    
    public int showQuestionConfirmationDialogYesNoWithPersistence();

    /**
     * Supplies the whole message object; MessageMediatorIDEListener also sets the title, text and
     * property name separately from the same message before showing.
     */
    public void setMessage(com.microchip.mplab.mdbcore.MessageMediator.Message msg);

    public void setTitle(String strTitle);

    public void setMessageText(String strMessage);

    public void setPropertyName(String strPropertyName);

    /**
     * MessageMediatorIDEListener calls this only with true, and only when the message reports
     * itself as suppressible.
     */
    public void setIsSuppressible(boolean blnSuppressible);

    /**
     * The OkCancel forms offer OK and Cancel.
     */
    public int showErrorConfirmationDialogOkCancel();

    public int showInfoConfirmationDialogOkCancel();

    public int showWarningConfirmationDialogOkCancel();

    public int showQuestionConfirmationDialogOkCancel();


    public void showPlainDialog();

    public void showPlainDialogWithPersistence();

    public int showPlainConfirmationDialog();

    public int showPlainConfirmationDialogYesNo();

    public int showPlainConfirmationDialogOkCancel();

    public int showPlainConfirmationDialogWithPersistence();

    public int showPlainConfirmationDialogYesNoWithPersistence();

    /**
     * Deprecated; MessageMediatorIDEListener never calls it or getPersistence.
     */
    @Deprecated
    public void setPersistence(String moduleName, String propertyName, String Value);

    @Deprecated
    public boolean getPersistence();
}
