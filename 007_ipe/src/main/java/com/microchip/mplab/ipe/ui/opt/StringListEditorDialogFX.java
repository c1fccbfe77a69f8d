package com.microchip.mplab.ipe.ui.opt;

import com.microchip.crownking.opt.StringListOption;
import com.microchip.crownking.opt.util.StringJoiner;
import com.microchip.mplab.ipe.ui.fxdialogs.DialogBasedOptionEditorFX;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * JavaFX String List editor dialog that creates a list view with the ability
 * to add multiple strings simultaneously.
 * 
 * Apart from JavaFX components, the dialog also supports "Browsing" for file
 * paths and directory locations. It also supports StringJoiner separated
 * string input. 
 */
public class StringListEditorDialogFX implements DialogBasedOptionEditorFX {

    private String baseDir;
    private boolean commitChanges = false;
    private String stringJoinerSeparator = ";";
    private String path;
    private String initialDir;

    private StringListEditorDialogController controllerClass;
    private Stage dialog;

    /**
     * The constructor of the dialog. It loads the FXML file, hands the option
     * to the controller and sets up a modal stage centred on the owner window.
     * 
     * @param o the StringListOption to edit
     * @param anchor the node whose window owns the dialog
     */
    public StringListEditorDialogFX(StringListOption o, Node anchor) {

        // The FXML declares StringListEditorDialogController, so getController returns that type.
        FXMLLoader ldr = new FXMLLoader();
        ldr.setLocation(getClass().getResource("/com/microchip/crownking/opt/javafx/StringListEditorDialogFXML.fxml"));
        Parent root = null;
        try {
            root = (Parent) ldr.load();
            controllerClass = ldr.getController();
            controllerClass.setStringListOption(o);

        } catch (IOException ex) {
            // When loading fails, root stays null, and new Scene(null) below throws.
            Logger.getLogger(StringListEditorDialogFX.class.getName()).log(Level.SEVERE, null, ex);
        }

        Scene scene = new Scene(root);
        dialog = new Stage();
        dialog.setScene(scene);
        dialog.initModality(Modality.APPLICATION_MODAL);
        
        // The anchor must already be in a shown scene; a null scene or window throws here.
        final Window ownerWindow = anchor.getScene().getWindow();
        
        dialog.initOwner(ownerWindow);
        
        // The centre is computed once at construction, so a later move of the owner window is
        // ignored.
        final double centreXPosition = ownerWindow.getX() + (ownerWindow.getWidth() / 2);
        final double centreYPosition = ownerWindow.getY() + (ownerWindow.getHeight() / 2);
        
        //hide the dialog before it is positioned
        dialog.setOnShowing(new EventHandler() {
            @Override
            public void handle(Event event) {
                dialog.hide();
            }
        });

        //showing the dialog with the correct positioning
        dialog.setOnShown(new EventHandler() {
            @Override
            public void handle(Event event) {

                dialog.setX(centreXPosition - (dialog.getWidth() / 2));
                dialog.setY(centreYPosition - (dialog.getHeight()/ 2));

                dialog.show();
                
            }
        });
        
        dialog.setResizable(false);

    }

    /**
     * Interface method that sets the base directory used to relativize
     * browsed paths.
     * 
     * @param referenceDir The reference directory for relative paths
     */
    @Override
    public void setBaseDir(String referenceDir) {
        // The base directory is only passed to the controller; the baseDir field here is never
        // set.
        controllerClass.setBaseDir(referenceDir);

    }

    /**
     * Interface method that sets the default directory for browsing used by 
     * the internal browser.
     * 
     * @param initialDir The initial directory to be used by the internal file
     * browser 
     */
    @Override
    public void setInitialDir(String initialDir) {
        controllerClass.setInitDir(initialDir);
    }

    @Override
    public void display() {
        dialog.showAndWait();
    }

    /**
     * Confirmation method that confirms whether the data in the list is to be
     * changed/saved/committed
     * @return boolean to indicate confirmation of changes in string list data 
     * or not
     */
    @Override
    public boolean commitChanges() {
        return controllerClass.commitChanges();
    }

    /**
     * Method that returns the string list data from the list. The strings
     * in the list are joined by the designated joiner separator.
     * @return String value representing the list data
     */
    @Override
    public String getValue() {
        // The controller's list starts with an empty entry, so the joined value begins with the
        // separator whenever there is at least one other entry.
        return StringJoiner.join(controllerClass.getStrings(), stringJoinerSeparator);
    }

    /**
     * Method that sets the list separator. If no separator value is set here,
     * the separator ";" is used by default.
     * 
     * @param separator The separator used to separate strings
     */
    public void setStringJoinerSeparator(String separator) {
        // A null separator leaves this class's separator unchanged but is still passed to the
        // controller.
        if (separator != null) {
            stringJoinerSeparator = separator;
        }
        controllerClass.setStringJoinerSeparator(separator);
    }
}
