/*
 * Adapts the list editor dialog to the DialogBasedOptionEditorFX interface. The constructor loads
 * the FXML, gives the controller the starting list, and builds an application-modal stage owned by
 * the owner node's window and centred on it. Callers may then set directories or the separator,
 * call display (which blocks), and read commitChanges and getValue. The setters forward to the
 * controller, so they need a successful FXML load.
 */
package com.microchip.mplab.ipe.ui.environment;

import com.microchip.crownking.opt.util.StringJoiner;
import com.microchip.mplab.ipe.BundleMessages;
import com.microchip.mplab.ipe.action.handlers.ViewActionHandler;
import com.microchip.mplab.ipe.ui.fxdialogs.DialogBasedOptionEditorFX;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

public class StringListEditorDialogFX implements DialogBasedOptionEditorFX{
    
    private String baseDir;
    private boolean commitChanges = false;
    /**
     * Used by getValue; setStringJoinerSeparator sets it here and in the controller.
     */
    private String stringJoinerSeparator = ";";
    private String path;
    private String initialDir;
    private StringListEditorDialogController controllerClass;
    private Stage dialog;
    
    
    public StringListEditorDialogFX(List<String> stringListOption, Node owner){
            FXMLLoader ldr = new FXMLLoader();
            ldr.setLocation(this.getClass().getResource("/com/microchip/mplab/ipe/ui/environment/StringListEditorDialogFXML.fxml"));
            Parent root = null;
        try {
            root = (Parent)ldr.load();
            // The controller comes from the loader, so it exists only after load() succeeds.
            controllerClass = (StringListEditorDialogController)ldr.getController();
            controllerClass.setStringListOption(stringListOption);
        } catch (IOException ex) {
            Logger.getLogger(StringListEditorDialogFX.class.getName()).log(Level.SEVERE, null, ex);
        }  
        
        Scene scene = new Scene(root);
        dialog = new Stage();
        dialog.setScene(scene);
        dialog.setTitle(BundleMessages.getBundleMessage("MISC_FILES_DIALOG_TITLE",""));
        dialog.getIcons().add(new Image(ViewActionHandler.class.getResourceAsStream("/com/microchip/mplab/ipe/resources/copyFiles.png")));
        dialog.initModality(Modality.APPLICATION_MODAL);
        // The owner node must have a parent that is in a scene. The centre point is taken once,
        // here. An owner at x=100 with width 800 gives centreX 500, so a 300-wide dialog is later
        // placed at x=350.
        Window ownerWindow = owner.getParent().getScene().getWindow();
        dialog.initOwner(ownerWindow);
        double centreXPosition = ownerWindow.getX() + ownerWindow.getWidth()/2d;
        double centreYPosition = ownerWindow.getY() + ownerWindow.getHeight()/2d;
        
        dialog.setOnShowing(new EventHandler(){
            @Override
            public void handle(Event event) {
               // The stage is hidden as it starts to show. The onShown handler below then
               // positions it and shows it again, once its size is known.
               dialog.hide();
            }
        
        });
        
        dialog.setOnShown(new EventHandler() {
           @Override
           public void handle(Event event) {
               dialog.setX(centreXPosition - dialog.getWidth()/2d);
               dialog.setY(centreYPosition - dialog.getHeight()/2d);
               dialog.show();

           }

        });
        
        dialog.setResizable(false);
    }
    
    public void setStringJoinerSeparator(String separator) {
        // Both copies are kept in step, and getValue reads this class's copy.
        stringJoinerSeparator = separator;
        controllerClass.setStringJoinerSeparator(separator);            
    }
    
    @Override
    public void setBaseDir(String referenceDir) {
        controllerClass.setBaseDir(referenceDir);
    }

    @Override
    public void setInitialDir(String initialDir) {
        controllerClass.setInitDir(initialDir);
    }

    @Override
    public void display() {
        dialog.showAndWait();
    }

    @Override
    public boolean commitChanges() {
        return controllerClass.commitChanges();
    }

    @Override
    public String getValue() {
        // Passes the controller's committed strings and this object's separator to
        // StringJoiner.join. The list is empty if OK was never pressed.
        return StringJoiner.join(controllerClass.getStrings(), stringJoinerSeparator);
    }
}
