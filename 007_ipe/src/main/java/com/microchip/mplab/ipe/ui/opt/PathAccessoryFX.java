/*
 * Builds a small pane that shows an absolute and a relative form of a path, each with its own
 * radio button, plus a Save button. Save only closes the window that holds the pane. isRelative
 * reports which form is selected.
 */
package com.microchip.mplab.ipe.ui.opt;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class PathAccessoryFX extends AnchorPane {

    private RadioButton rbtnAbsolute = new RadioButton("Absolute");
    private RadioButton rbtnRelative = new RadioButton("Relative");
    private TextField txtAbsPath;
    private TextField txtRelPath;
    private Button btnOk;
    private VBox vboxAbs;
    private VBox vboxRel;

    PathAccessoryFX(String absPath, String relPath) {

        // Sharing one toggle group keeps the two choices exclusive; Absolute is selected by
        // default.
        ToggleGroup tgGroup = new ToggleGroup();
        rbtnAbsolute.setToggleGroup(tgGroup);
        rbtnRelative.setToggleGroup(tgGroup);
        rbtnAbsolute.setSelected(true);

        vboxAbs = new VBox();
        vboxRel = new VBox();

        vboxAbs.setPrefWidth(440);
        vboxAbs.setPrefHeight(50);
        vboxRel.setPrefWidth(440);
        vboxRel.setPrefHeight(50);

        vboxAbs.setSpacing(10);
        vboxRel.setSpacing(10);

        txtRelPath = new TextField();
        // Both text fields are disabled, so they only display the paths passed in and cannot be
        // edited.
        txtRelPath.setDisable(true);
        txtRelPath.setText(relPath);

        txtAbsPath = new TextField();
        txtAbsPath.setDisable(true);
        txtAbsPath.setText(absPath);

        vboxAbs.getChildren().addAll(new Node[]{rbtnAbsolute, txtAbsPath});
        vboxRel.getChildren().addAll(new Node[]{rbtnRelative, txtRelPath});

        // The relative box sits above the absolute one (y 20 versus 90), although Absolute is the
        // default choice.
        vboxRel.setLayoutX(20);
        vboxRel.setLayoutY(20);
        vboxAbs.setLayoutX(20);
        vboxAbs.setLayoutY(90);

        btnOk = new Button("Save");
        btnOk.setLayoutX(410);
        btnOk.setLayoutY(165);

        this.getChildren().addAll(new Node[]{vboxRel, vboxAbs, btnOk});

        this.setPrefWidth(480);
        this.setPrefHeight(205);

        btnOk.setOnAction(new EventHandler() {

            @Override
            public void handle(Event event) {
                // The cast requires the pane to be shown in a Stage; closing that Stage is all
                // Save does, and the radio selection is read afterwards through isRelative.
                Stage stage = (Stage) btnOk.getScene().getWindow();
                stage.close();
            }
        });
    }

    public boolean isRelative() {
        return rbtnRelative.isSelected();
    }
}
