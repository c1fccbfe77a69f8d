/*
 * Declares the dialog operations an implementation must provide for four kinds of dialog: error,
 * info, warning and question. Each kind has six forms: a plain notice, a confirmation, a YesNo
 * confirmation, and a "WithPersistence" variant of each. Notices return nothing and confirmations
 * return an int result. Two general showDialog methods, one taking an int, also return an int.
 */
package com.microchip.mplab.ipe.ui.swing.dialogs;

public interface DialogPopup {
  /**
   * The int argument selects the buttons; the values it accepts are set by each implementation.
   */
  public int    showDialog(int buttons);  
  public int    showDialog();
  public void   showErrorDialog();
  public void   showErrorDialogWithPersistence();
  public int    showErrorConfirmationDialog();
  public int    showErrorConfirmationDialogYesNo();
  public int    showErrorConfirmationDialogWithPersistence();  
  public int    showErrorConfirmationDialogYesNoWithPersistence();
  public void   showInfoDialog();  
  public void   showInfoDialogWithPersistence();
  public int    showInfoConfirmationDialog();  
  public int    showInfoConfirmationDialogYesNo();
  public int    showInfoConfirmationDialogWithPersistence();  
  public int    showInfoConfirmationDialogYesNoWithPersistence();
  public void   showWarningDialog();  
  public void   showWarningDialogWithPersistence();
  public int    showWarningConfirmationDialog();
  public int    showWarningConfirmationDialogYesNo();  
  public int    showWarningConfirmationDialogWithPersistence();
  public int    showWarningConfirmationDialogYesNoWithPersistence();  
  public void   showQuestionDialog(); 
  public void   showQuestionDialogWithPersistence();  
  public int    showQuestionConfirmationDialog();  
  public int    showQuestionConfirmationDialogYesNo();  
  public int    showQuestionConfirmationDialogWithPersistence();  
  public int    showQuestionConfirmationDialogYesNoWithPersistence();
}
