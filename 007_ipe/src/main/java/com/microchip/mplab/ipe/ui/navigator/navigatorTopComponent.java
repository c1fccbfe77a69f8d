/*
 * Hosts the JavaFX navigator bar inside a platform window through a JFXPanel. The panel is built
 * on the first componentOpened: createScene loads the FXML on the JavaFX thread and hands its
 * controller to SharedData, then the bar is reset to the operate selection.
 */
package com.microchip.mplab.ipe.ui.navigator;

import com.microchip.mplab.ipe.common.SharedData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.util.Properties;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.paint.Color;

import javax.swing.GroupLayout;

import org.openide.windows.TopComponent;

/**
 * Registered in explorer mode and not opened at startup, so the scene is built only when something
 * opens this window.
 */
@TopComponent.Description(
        preferredID = "navigatorTopComponent",
        iconBase = "com/microchip/mplab/ipe/resources/oper32.png",
        persistenceType = 2)
@TopComponent.Registration(mode = "explorer", openAtStartup = false)
public final class navigatorTopComponent extends TopComponent {

    /**
     * Static, so only the first instance to open builds the panel; later instances see it non-null
     * and skip init.
     */
    private static JFXPanel fxPanel;
    private final SharedData sharedData;
    /**
     * Set on the JavaFX thread by createScene; null until then, or for good if loading fails.
     */
    private NavigatorFxController nvC;

    public navigatorTopComponent() {
        initComponents();
        setName(Bundle.CTL_navigatorTopComponent());
        setToolTipText(Bundle.HINT_navigatorTopComponent());
        setLayout(new BorderLayout());
        // Closing, dragging, maximizing, sliding and undocking are all disabled, which keeps the
        // window fixed in its place.
        putClientProperty(TopComponent.PROP_CLOSING_DISABLED, Boolean.TRUE);
        putClientProperty(TopComponent.PROP_DRAGGING_DISABLED, Boolean.TRUE);
        putClientProperty(TopComponent.PROP_MAXIMIZATION_DISABLED, Boolean.TRUE);
        putClientProperty(TopComponent.PROP_SLIDING_DISABLED, Boolean.TRUE);
        putClientProperty(TopComponent.PROP_UNDOCKING_DISABLED, Boolean.TRUE);

        sharedData = SharedData.getSingletonObject();

        
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        setMaximumSize(new Dimension(300, 32767));
        setPreferredSize(new Dimension(200, 561));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 178, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 561, Short.MAX_VALUE)
        );
    }// </editor-fold>                        

    /**
     * Both tasks go to the JavaFX queue, which runs them in the order posted, so createScene sets
     * nvC before the reset task checks it.
     */
    private void init() {
        fxPanel = new JFXPanel();
        this.add(fxPanel, BorderLayout.CENTER);
        sharedData.setTheme("MODENA");
        Platform.setImplicitExit(false); // keep the JavaFX runtime alive when its last window closes
        Platform.runLater(() -> createScene());
        updateNavigatorButton();    
    }

    private void createScene() {
        try {
            // If the FXML fails to load, the IOException is swallowed: the panel stays empty and
            // nvC stays null.
            FXMLLoader ldr = new FXMLLoader();
            ldr.setLocation(getClass().getResource("/com/microchip/mplab/ipe/ui/navigator/NavigatorFx.fxml"));
            Parent root = (Parent) ldr.load();
            nvC = (NavigatorFxController) ldr.getController();
            sharedData.setNavigatorController(nvC);

            Scene scene = new Scene(root, Color.LIGHTBLUE);

            fxPanel.setScene(scene);
            
        } catch (IOException e) {

        }

    }

    public void updateNavigatorButton() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // The null check covers a failed scene load, in which case the reset is skipped.
                if (nvC != null) {
                    nvC.DefaultButtonView();
                }
            }
        });
    }

    @Override
    public void componentShowing() {
    }

    @Override
    public void componentOpened() {

        if (fxPanel == null) {
            init();
        }

    }

    @Override
    public void componentClosed() {
    }

    /**
     * Stores a fixed version marker in the persisted window properties.
     */
    void writeProperties(Properties p) {
        p.setProperty("IPE-RCP version", "1.0");
    }

    void readProperties(Properties p) {
        String version = p.getProperty("IPE-RCP version"); //NOI18N
    }
}
