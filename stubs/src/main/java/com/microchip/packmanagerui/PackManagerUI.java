// Stands in for the outside pack manager user interface library (a host JavaFX library, not on
// Maven Central). It builds a plain two-tab window listing the installed packs that the packs
// library reads (device packs: those with devices; tool packs: the others), each as name, version
// and description, with a search field that filters both lists; the filter and tab calls set the
// search text and the selected tab. No pack catalogue is behind it, so install requests are only
// reported in the window.
package com.microchip.packmanagerui;

import com.microchip.packslib.IPack;
import com.microchip.packslib.IPackRelease;
import com.microchip.packslib.parsers.PackManager;

import java.util.concurrent.Executor;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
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
    private final ObservableList<String> dfps = FXCollections.observableArrayList();
    private final ObservableList<String> toolPacks = FXCollections.observableArrayList();
    private Executor executor;

    public PackManagerUI() {
        for (IPack pack : PackManager.getInstance().getInstalledPacks()) {
            for (IPackRelease r : pack.getListOfInstalledReleases()) {
                (r.getDevices().isEmpty() ? toolPacks : dfps).add(r.getName() + "  " + r.getVersion() + "  " + r.getDescription());
            }
        }
        FilteredList<String> shownDfps = new FilteredList<>(dfps);
        FilteredList<String> shownToolPacks = new FilteredList<>(toolPacks);
        search.textProperty().addListener((o, was, text) -> {
            shownDfps.setPredicate(p -> p.toLowerCase().contains(text.toLowerCase()));
            shownToolPacks.setPredicate(p -> p.toLowerCase().contains(text.toLowerCase()));
        });
        dfpsTab.setContent(new ListView<>(shownDfps));
        toolPacksTab.setContent(new ListView<>(shownToolPacks));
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
