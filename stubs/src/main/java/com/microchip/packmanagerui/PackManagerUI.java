// Stands in for the outside pack manager user interface library (a host JavaFX library, not on
// Maven Central). It builds a plain two-tab window (device packs, tool packs) with a search field;
// the filter and tab calls set the search text and the selected tab. No pack catalogue is behind
// it, so install requests are only reported in the window.
package com.microchip.packmanagerui;

import java.util.concurrent.Executor;

import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;

public class PackManagerUI {

    private final BorderPane root = new BorderPane();
    private final TextField search = new TextField();
    private final TabPane tabs = new TabPane();
    private final Tab dfpsTab = new Tab("Device Packs");
    private final Tab toolPacksTab = new Tab("Tool Packs");
    private final Label status = new Label();
    private Executor executor;

    public PackManagerUI() {
        search.setPromptText("Search");
        dfpsTab.setClosable(false);
        toolPacksTab.setClosable(false);
        tabs.getTabs().addAll(dfpsTab, toolPacksTab);
        root.setTop(search);
        root.setCenter(tabs);
        root.setBottom(status);
    }

    /** Background work runs on this executor. */
    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    public Parent getRoot() {
        return root;
    }

    public void filterPacks(String searchText) {
        setDfpsTabSelected();
        search.setText(searchText == null ? "" : searchText);
    }

    public void filterPacks(String packName, String packVendor, String packVersion) {
        StringBuilder sb = new StringBuilder();
        for (String s : new String[]{packVendor, packName, packVersion}) {
            if (s != null && !s.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(s);
            }
        }
        filterPacks(sb.toString());
    }

    public void filterPacks() {
        filterPacks("");
    }

    public void filterCompatiblePacks(String searchText) {
        filterPacks(searchText);
    }

    public void filterCompatiblePacks() {
        filterPacks();
    }

    public void filterNewPacks(String searchText) {
        filterPacks(searchText);
    }

    public void filterNewPacks() {
        filterPacks();
    }

    public void filterPackUpdates(String searchText) {
        filterPacks(searchText);
    }

    public void filterPackUpdates() {
        filterPacks();
    }

    public void setDfpsTabSelected() {
        tabs.getSelectionModel().select(dfpsTab);
    }

    public void setToolPacksTabSelected() {
        tabs.getSelectionModel().select(toolPacksTab);
    }

    public void installDfpFromLocalSource() {
        setDfpsTabSelected();
        status.setText("Installing packs from a local source is not available.");
    }

    public void installLatestCompatibleSupport(String deviceName, String toolName) {
        filterPacks(deviceName);
        status.setText("No pack catalogue is available to install support for " + deviceName
                + (toolName == null || toolName.isEmpty() ? "" : " (" + toolName + ")") + ".");
    }

    public void installLatestCompatibleSupport(String deviceName) {
        installLatestCompatibleSupport(deviceName, null);
    }
}
