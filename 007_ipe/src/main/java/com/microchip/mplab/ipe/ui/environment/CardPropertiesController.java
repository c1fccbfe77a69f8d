/*
 * Shows the card's total, used, free and cluster sizes. On initialize, a background Task fetches
 * the raw disk-info bytes from the session's SDCardInterface. It then hands them to the FX thread,
 * where they are unpacked into a PM3_PROPERTIES holder and written to the byte and scaled labels.
 * While the task runs, the indicator is shown and the pane disabled through bindings to its
 * running property.
 */
package com.microchip.mplab.ipe.ui.environment;

import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.mdbcore.debugger.SDCardInterface;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.AnchorPane;

/**
 * FXML Controller class
 */
public class CardPropertiesController implements Initializable {

    @FXML
    private Label lblTotalBytes;
    @FXML
    private Label lblUsedBytes;
    @FXML
    private Label lblFreeBytes;
    @FXML
    private Label lblClusterBytes;
    @FXML
    private Label lblTotalMB;
    @FXML
    private Label lblUsedkB;
    @FXML
    private Label lblFreeMB;
    @FXML
    private Label lblClusterMB;
    @FXML
    private AnchorPane apaneCardProps;

    @FXML
    private ProgressIndicator progICardProps;

    /**
     * Holder for the unpacked record; Label is sized for the 11 bytes copied from offsets 2 to 12
     * of the raw array.
     */
    private class PM3_PROPERTIES {

        byte Version;
        byte IsLabel;
        byte[] Label = new byte[11];
        long Capacity;
        long FreeSpace;
        long UsedSpace;
        long ClusterSize;

    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // Resets both properties to a hidden, unbound state before they are bound to the new task
        // below.
        progICardProps.setVisible(false);
        progICardProps.visibleProperty().unbind();
        apaneCardProps.disableProperty().unbind();

        Task<Object> t1 = new Task<Object>() {

            @Override
            protected Object call() throws Exception {
                // Runs on the worker thread so the device query does not block the UI; the labels
                // are only touched inside runLater.
                final byte[] sdCardProp = fetchProperties();

                Platform.runLater(() -> {
                    displayCardProperties(sdCardProp);
                });
                return null;
            }
        };

        // The indicator hides and the pane re-enables as soon as call returns or throws, because
        // both follow the running state.
        progICardProps.visibleProperty().bind(t1.runningProperty());
        apaneCardProps.disableProperty().bind(t1.runningProperty());

        Thread th = new Thread(t1);
        th.start();

    }

    /**
     * Expects at least 29 bytes: version at 0, label flag at 1, label at 2–12, then four 4-byte
     * values at 13–16 (capacity), 17–20 (free), 21–24 (used) and 25–28 (cluster). A shorter array
     * throws ArrayIndexOutOfBoundsException. Must run on the FX thread, since it sets label text.
     */
    protected void displayCardProperties(final byte[] sdCardProp) {

        final PM3_PROPERTIES pSDCardProp;

        pSDCardProp = new PM3_PROPERTIES();

        pSDCardProp.Version = sdCardProp[0];
        pSDCardProp.IsLabel = sdCardProp[1];

        System.arraycopy(sdCardProp, 2, pSDCardProp.Label, 0, pSDCardProp.Label.length);

        // The four bytes of each value are passed to getMSBLSB32 highest index first; the +12
        // offset skips past the bytes ending with the label.
        pSDCardProp.Capacity = SharedData
                .getSingletonObject()
                .getMSBLSB32(sdCardProp[4 + 12],
                        sdCardProp[3 + 12],
                        sdCardProp[2 + 12],
                        sdCardProp[1 + 12]);

        pSDCardProp.FreeSpace = SharedData
                .getSingletonObject()
                .getMSBLSB32(sdCardProp[8 + 12],
                        sdCardProp[7 + 12],
                        sdCardProp[6 + 12],
                        sdCardProp[5 + 12]);

        pSDCardProp.UsedSpace = SharedData
                .getSingletonObject()
                .getMSBLSB32(sdCardProp[12 + 12],
                        sdCardProp[11 + 12],
                        sdCardProp[10 + 12],
                        sdCardProp[9 + 12]);

        pSDCardProp.ClusterSize = SharedData
                .getSingletonObject()
                .getMSBLSB32(sdCardProp[16 + 12],
                        sdCardProp[15 + 12],
                        sdCardProp[14 + 12],
                        sdCardProp[13 + 12]);

        lblTotalBytes.setText(Long.toString(pSDCardProp.Capacity));
        // The division is done on long values before Double.toString, so the fraction is dropped:
        // 3,000,000 / 1024 = 2929, then / 1024 = 2, which shows as "2.0".
        lblTotalMB.setText(Double.toString((pSDCardProp.Capacity / 1024 / 1024)));
        lblUsedBytes.setText(Long.toString(pSDCardProp.UsedSpace));
        lblUsedkB.setText(Double.toString((pSDCardProp.UsedSpace / 1024)));
        lblFreeBytes.setText(Long.toString(pSDCardProp.FreeSpace));
        lblFreeMB.setText(Double.toString((pSDCardProp.FreeSpace / 1024 / 1024)));
        lblClusterBytes.setText(Long.toString(pSDCardProp.ClusterSize));
        // A cluster size of 32768 bytes divided once by 1024 shows as "32".
        lblClusterMB.setText(Long.toString((pSDCardProp.ClusterSize / 1024)));

    }

    private byte[] fetchProperties() {

        final SDCardInterface mmcFunctions;
        final byte[] sdCardProp;

        mmcFunctions = SharedData
                .getSingletonObject()
                .getIPELibs()
                .getAssemblySession()
                .lookup(SDCardInterface.class);

        sdCardProp = mmcFunctions.MMCGetDiskInfo();
        return sdCardProp;
    }

}
