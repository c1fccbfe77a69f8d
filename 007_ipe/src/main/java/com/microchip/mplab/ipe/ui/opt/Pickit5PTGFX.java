/*
 * Loads the PTG dialog layout from FXML and wraps it in an application-modal, non-resizable stage
 * owned by the window of the given node. The stage is hidden while showing and moved once shown,
 * so it sits centred on the owner window. display then blocks until the dialog closes.
 */
package com.microchip.mplab.ipe.ui.opt;

import java.io.IOException;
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

/**
 * FX Interface class
 */
public class Pickit5PTGFX {
    private Pickit5PTGController controllerClass;
    private Stage dialog;

    public Pickit5PTGFX(Node owner) {
        FXMLLoader ldr = new FXMLLoader();
        ldr.setLocation(getClass().getResource("/com/microchip/mplab/ipe/ui/opt/Pickit5PTGFXML.fxml"));

        Parent root = null;
        try {
            // The controller's initialize runs during load and queues the first read of the image
            // list.
            root = (Parent)ldr.load();
            controllerClass = (Pickit5PTGController)ldr.getController();
        } catch (IOException ex) {
            // A load failure is only logged, and root stays null.
            Logger.getLogger(StringListEditorDialogFX.class.getName()).log(Level.SEVERE, null, ex);
        }

        Scene scene = new Scene(root);

        dialog = new Stage();
        dialog.setScene(scene);
        dialog.setTitle("Browse PTG");

        dialog.getIcons().add( new Image("/com/microchip/mplab/ipe/resources/folder_icon2.png") );
        dialog.initModality(Modality.APPLICATION_MODAL);

        Window ownerWindow = owner.getScene().getWindow();
        dialog.initOwner(ownerWindow);
        // The owner's centre is computed once here, so a later move of the owner is not reflected.
        // Example: an owner at x=100 with width 800 gives a centre of 500.
        final double centreXPosition = ownerWindow.getX() + ownerWindow.getWidth()/2d;
        final double centreYPosition = ownerWindow.getY() + ownerWindow.getHeight()/2d;

        dialog.setOnShowing(new EventHandler(){
            @Override
            public void handle(Event event) {
                dialog.hide();
            }
        });

        dialog.setOnShown(new EventHandler(){
            @Override
            public void handle(Event event) {
                // The dialog's size is known only once shown. With a centre of 500 and width 400,
                // the dialog goes to x=300.
                dialog.setX(centreXPosition - dialog.getWidth()/2d);
                dialog.setY(centreYPosition - dialog.getHeight()/2d);

                dialog.show();
            }
        });

        dialog.setResizable(false);
    }

    public void display() {
        // Blocks the caller until the dialog is closed, e.g. by its Close button.
        dialog.showAndWait();
    }
}
