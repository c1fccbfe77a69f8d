/*
 * Wraps the hex list editor FXML in an application-modal stage owned by the given node's window
 * and exposes it as a DialogBasedOptionEditorFX. Callers set the list and call display, which
 * blocks until the stage closes. They then read commitChanges and getValue, which both read from
 * the controller, so setList must come before display on each use.
 */
package com.microchip.mplab.ipe.action.handlers;

import com.microchip.crownking.opt.util.StringJoiner;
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

public class StringListEditorDialogFX implements DialogBasedOptionEditorFX {


    private String baseDir;
    private boolean commitChanges = false;
    private String stringJoinerSeparator = ";";
    private String path;
    private String initialDir;
    private StringListEditorDialogController controllerClass;
    private Stage dialog;

    public StringListEditorDialogFX(Node owner) {

        FXMLLoader ldr = new FXMLLoader();
        ldr.setLocation(getClass().getResource("/com/microchip/mplab/ipe/action/handlers/StringListEditorDialogFXML.fxml"));
        Parent root = null;
        try {
            root = (Parent) ldr.load();
            controllerClass = (StringListEditorDialogController) ldr.getController();
        } catch (IOException ex) {
            Logger.getLogger(StringListEditorDialogFX.class.getName()).log(Level.SEVERE, null, ex);
        }
        Scene scene = new Scene(root);
        dialog = new Stage();
        dialog.setScene(scene);
        dialog.setTitle("Hex File Selection");
        dialog.getIcons().add(new Image(ViewActionHandler.class.getResourceAsStream("/com/microchip/mplab/ipe/resources/copyFiles.png")));
        dialog.initModality(Modality.APPLICATION_MODAL);
        // The owner node must already sit in a scene that has a window.
        Window ownerWindow = owner.getScene().getWindow();
        dialog.initOwner(ownerWindow);

        //Getting position of ipe main window, to set jfx dialog position on load.
        double centreXPosition = ownerWindow.getX() + ownerWindow.getWidth() / 2d;
        double centreYPosition = ownerWindow.getY() + ownerWindow.getHeight() / 2d;

        dialog.setOnShowing(new EventHandler() {
            @Override
            public void handle(Event event) {
                dialog.hide();
            }
        });
        // The stage's size is read once it is shown. A centreX of 500 and a dialog width of 400
        // place the dialog at x 300, and y is worked out the same way.
        dialog.setOnShown(new EventHandler() {
            @Override
            public void handle(Event event) {
                dialog.setX(centreXPosition - dialog.getWidth() / 2d);
                dialog.setY(centreYPosition - dialog.getHeight() / 2d);
                dialog.show();
            }
        });

        dialog.setResizable(false);
    }

    public void setStringJoinerSeparator(String separator) {
        stringJoinerSeparator = separator;
        controllerClass.setStringJoinerSeparator(separator);
    }

    @Override
    public void setBaseDir(String referenceDir) {
        controllerClass.setBaseDir(referenceDir);
    }

    @Override
    public void setInitialDir(String initialDir)
    {
        controllerClass.setInitDir(initialDir);
    }

    @Override
    public void display() {
        // Blocks until OK, Cancel or the window close ends the stage.
        dialog.showAndWait();
    }

    @Override
    public boolean commitChanges() {
        return controllerClass.commitChanges();
    }

    @Override
    public String getValue() {
        // Returns the controller's result list joined by this class's separator. The separator
        // passed to setStringJoinerSeparator goes to both this class and the controller.
        return StringJoiner.join(controllerClass.getStrings(), stringJoinerSeparator);
    }

    public void clearEditor() {
        controllerClass.clearEditor();
    }

    public void setList(List<String> stringListOption) {
        controllerClass.setStringListOption(stringListOption);
    }
}
