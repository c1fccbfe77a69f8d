/*
 * Turns option categories from an OptionBook into JavaFX panes for a settings view. getViewerPane
 * picks a builder from the requested category name. Each builder wraps the category in an
 * OptionsBuilder, and buildGridView splits that builder's option boxes into a two-column grid of
 * labels and controls, which is then wrapped in an AnchorPane or TitledPane. Most builders record
 * their OptionsBuilder in a map keyed by category ID. resetOptions uses that map, so a category
 * can only be reset after a pane has been built for it. A single shared instance is reached
 * through getInstance.
 */
package com.microchip.mplab.ipe.ui.opt;

import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.OptionBook;
import com.microchip.crownking.opt.OptionCategory;
import com.microchip.mplab.ipe.common.SharedData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

public class UIBuilder {
    /**
     * Shared instance, created lazily by getInstance.
     */
    private static UIBuilder inst                              = null;
    private OptionChangeNotifier changeNotifier                = OptionChangeNotifier.getInstance();
    /**
     * Maps a category ID to the OptionsBuilder behind the pane most recently built for it. Each
     * put replaces any earlier builder for that ID, so resetOptions acts on the controls of the
     * newest pane.
     */
    private HashMap<String, OptionsBuilder> mapOfOptBuilderInst = new HashMap<String, OptionsBuilder>();

    private UIBuilder()                                        {}

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static UIBuilder getInstance() {
        if (inst == null) {
            inst = new UIBuilder();
        }
        return inst;
    }

    /**
     * Grid used by every builder here: placed at (10,10) inside its parent, with 10 pixels between
     * rows and 20 between columns.
     */
    private class GridView extends GridPane {
        GridView() {
            setLayoutX(10);
            setLayoutY(10);
            setVgap(10);
            setHgap(20);
        }
    }

    /**
     * Returns a titled pane of programming-entry options from the category whose ID equals
     * category, ignoring case. Returns null when the book has no such category or the category
     * holds none of those options. This loop only checks that the category exists;
     * buildContainerForPwrOptFromProgOptions searches the book again to build the pane.
     */
    public Object getPowerOptionsFromProgOptions(String category, OptionBook optBook) {
        Object pane = null;
        for (OptionCategory ctg : optBook.getOptionCategories()) {
            if (ctg.getID().equalsIgnoreCase(category)) {
                pane = buildContainerForPwrOptFromProgOptions(category, optBook);
                break;
            }
        }
        return pane;
    }

    /**
     * Dispatches on the requested name to the matching builder and returns its pane, or null when
     * no category fits. Most branches need the name to be one of the known names and the current
     * category's ID to equal it ignoring case; then they stop the loop. For example, the name
     * "Memories" with a category of ID "memories" calls buildContainerForMemoryOptions and breaks.
     * Any category with a different ID falls through to continue.
     */
    public Object getViewerPane(String category, OptionBook optBook) {
        Object pane = null;
        TitledPane ttlPane = null;
        for (OptionCategory ctg : optBook.getOptionCategories()) {
            // Both "communication" and "jtagcommunication" get the pane titled Communication. The
            // plural "communications" is handled separately below.
            if ((category.equalsIgnoreCase("communication") || category
                    .equalsIgnoreCase("jtagcommunication"))
                    && ctg.getID().equalsIgnoreCase(category)) {
                ttlPane = buildContainerForCommunicationCategory(ctg);
                pane = ttlPane;
                break;
            } else {
                if (category.equalsIgnoreCase("communications")
                        && ctg.getID().equalsIgnoreCase(category)) {
                    ttlPane = buildContainerForJTAGCommunications(ctg);
                    pane = ttlPane;
                    break;
                } else {
                    if ((category.equalsIgnoreCase("programmertogo") || category
                            .equalsIgnoreCase("programmertogopage")) && ctg.getID().equalsIgnoreCase(category)) {
                        pane = buildContainerForPTGCategory(ctg);
                        break;
                    } else {
                        if (((category.equalsIgnoreCase("voltageselections")) || (category
                                .equalsIgnoreCase("poweroptions")))
                                && ctg.getID().equalsIgnoreCase(category)) {
                            pane = buildContainerForPowerOptions(ctg);
                            break;
                        } else {
                            if ((category.equalsIgnoreCase("bluetoothoptions"))
                                    && ctg.getID().equalsIgnoreCase(category)) {
                                pane = buildContainerForBluetoothOptions(ctg);
                                break;
                            } else {
                                if (category.equalsIgnoreCase("memories")
                                        && ctg.getID().equalsIgnoreCase(category)) {
                                    pane = buildContainerForMemoryOptions(ctg);
                                    break;
                                } else {
                                    // The ICSP branch has no break of its own; it ends at the
                                    // shared break after this else chain.
                                    if (category.equalsIgnoreCase("icspoptions")
                                            && ctg.getID().equalsIgnoreCase(category)) {
                                        ttlPane = buildContainerForICSPOptions(ctg);
                                        pane = ttlPane;
                                    } else {
                                        // The toolpack and securesegment tests are plain ifs
                                        // outside the chain. After setting pane, control still
                                        // passes the programoptions test and, with no later name
                                        // matching, reaches continue, so the loop goes on. Only
                                        // another category with the same ID could replace the pane
                                        // found here.
                                        if (category.equalsIgnoreCase("toolpack")
                                                && ctg.getID().equalsIgnoreCase(category)) {
                                            pane = buildContainerForToolPack(ctg);
                                        }
                                        if (category.equalsIgnoreCase("securesegment")
                                                && ctg.getID().equalsIgnoreCase(category)) {
                                            pane = buildContainerForSecureSegmentOptionsCategory(ctg);
                                        }
                                        if (category.equalsIgnoreCase("programoptions")
                                                && ctg.getID().equalsIgnoreCase(category)) {
                                            pane = buildContainerForPgmOptionsCategory(ctg);
                                        } else {
                                            // This test uses contains on the requested name and
                                            // never looks at the category's ID. The first category
                                            // to reach it triggers the build, and the loop then
                                            // breaks. buildContainerForToolOptionsCategory does
                                            // its own search of the book for IDs containing the
                                            // name.
                                            if (category.contains("tooloptions")) {
                                                pane = buildContainerForToolOptionsCategory(category, optBook,
                                                        SharedData.getSingletonObject().getNameofTheToolSelected(), ctg);
                                            } else {
                                                if (category.equalsIgnoreCase("environmentpage")
                                                        && ctg.getID().equalsIgnoreCase(category)) {
                                                    pane = buildContainerForEnvironmentPage(ctg);
                                                } else {
                                                    // Logging reuses the environment-page layout.
                                                    if (category.equalsIgnoreCase("logging")
                                                            && ctg.getID().equalsIgnoreCase(category)) {
                                                        pane = buildContainerForEnvironmentPage(ctg);
                                                    } else {
                                                        // Neither the name nor the ID matched, so move on to
                                                        // the next category without reaching the break
                                                        // below.
                                                        continue;
                                                    }
                                                }
                                            }
                                        }

                                    }
                                    // Reached after the ICSP branch or any branch of the else
                                    // chain that did not continue; it ends the search.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Null when no category fits the name, or when the chosen builder itself returned null,
        // for example for a hidden category.
        return pane;
    }

    /**
     * A hidden category gets no pane and no new map entry.
     */
    private AnchorPane buildContainerForBluetoothOptions(OptionCategory optCategory) {
        if(optCategory.isHidden() == true) return null;
        
        AnchorPane apane   = new AnchorPane();
        GridView gpane     = new GridView();
        OptionsBuilder optB = new OptionsBuilder(optCategory);
        if(mapOfOptBuilderInst.containsKey(optCategory.getID())) {
            mapOfOptBuilderInst.remove(optCategory.getID(), optB);
        }
        // Registered before the grid is built so resetOptions can find this builder by the
        // category's ID.
        mapOfOptBuilderInst.put(optCategory.getID(), optB);
        // buildGridView moves the builder's label and control nodes into the grid. The call shows
        // that an OptionsBuilder is itself a VBox.
        gpane = buildGridView(gpane, optB);
        apane.getChildren().add(gpane);
        return apane;
    }

    /**
     * Power options grid with two fixed-width columns: 180 for labels and 150 for controls.
     * Returns null for a hidden category.
     */
    private AnchorPane buildContainerForPowerOptions(OptionCategory optCategory) {
        if(optCategory.isHidden() == true) return null;
        AnchorPane pane = new AnchorPane();
        GridView gpane  = new GridView();
        gpane.setPrefWidth(250.0);
        // ColumnConstraints(width) fixes the minimum, preferred and maximum width to that value,
        // so the label column stays at 180 pixels.
        ColumnConstraints col0 = new ColumnConstraints(180);
        ColumnConstraints col1 = new ColumnConstraints(150);
        gpane.getColumnConstraints().add(0, col0);
        gpane.getColumnConstraints().add(1, col1);
        OptionsBuilder optB = new OptionsBuilder(optCategory);
        if(mapOfOptBuilderInst.containsKey(optCategory.getID())) {
            mapOfOptBuilderInst.remove(optCategory.getID(), optB);
        }
        mapOfOptBuilderInst.put(optCategory.getID(), optB);
        gpane = buildGridView(gpane, optB);
        pane.getChildren().add(gpane);
        return pane;
    }

    /**
     * Memory options are returned as the bare grid, with no AnchorPane around it, in columns fixed
     * at 350 and 260. The category's hidden flag is not consulted.
     */
    private GridPane buildContainerForMemoryOptions(OptionCategory optCategory) {
        GridView gpane = new GridView();
        gpane.setPrefWidth(400);
        ColumnConstraints col0 = new ColumnConstraints(350);
        ColumnConstraints col1 = new ColumnConstraints(260);
        gpane.getColumnConstraints().add(0, col0);
        gpane.getColumnConstraints().add(1, col1);
        OptionsBuilder optB = new OptionsBuilder(optCategory);
        if(mapOfOptBuilderInst.containsKey(optCategory.getID())) {
            mapOfOptBuilderInst.remove(optCategory.getID(), optB);
        }
        mapOfOptBuilderInst.put(optCategory.getID(), optB);
        gpane = buildGridView(gpane, optB);
        return gpane;
    }

    /**
     * Programmer-to-go page. Before the grid is built, the builder is given the last visited
     * folder as its base directory.
     */
    private AnchorPane buildContainerForPTGCategory(OptionCategory optCategory) {
        if(optCategory.isHidden() == true) return null;
        AnchorPane apane = new AnchorPane();
        GridView gpane   = new GridView();
        OptionsBuilder optB = new OptionsBuilder(optCategory);
        optB.setBaseDir(SharedData.getSingletonObject().getLastVisitedFolder());
        if(mapOfOptBuilderInst.containsKey(optCategory.getID())) {
            mapOfOptBuilderInst.remove(optCategory.getID(), optB);
        }
        mapOfOptBuilderInst.put(optCategory.getID(), optB);
        gpane = buildGridView(gpane, optB);
        apane.getChildren().add(gpane);
        return apane;
    }

    /**
     * Used for both the environment page and logging categories. Preferred width is 600 and no
     * column constraints are set, so the grid sizes its columns from their content.
     */
    private AnchorPane buildContainerForEnvironmentPage(OptionCategory optCategory) {
        if(optCategory.isHidden() == true) return null;
        AnchorPane pane = new AnchorPane();
        GridView gpane  = new GridView();
        gpane.setPrefWidth(600.0);
        OptionsBuilder optB = new OptionsBuilder(optCategory);
        if(mapOfOptBuilderInst.containsKey(optCategory.getID())) {
            mapOfOptBuilderInst.remove(optCategory.getID(), optB);
        }
        mapOfOptBuilderInst.put(optCategory.getID(), optB);
        gpane = buildGridView(gpane, optB);
        pane.getChildren().add(gpane);
        return pane;
    }

    /**
     * Tool pack page. Like the programmer-to-go page, it passes the last visited folder to the
     * builder as its base directory.
     */
    private AnchorPane buildContainerForToolPack(OptionCategory optCategory) {
        if(optCategory.isHidden() == true) return null;
        AnchorPane apane = new AnchorPane();
        GridView gpane   = new GridView();
        OptionsBuilder optB = new OptionsBuilder(optCategory);
        optB.setBaseDir(SharedData.getSingletonObject().getLastVisitedFolder());  
        if(mapOfOptBuilderInst.containsKey(optCategory.getID())) {
            mapOfOptBuilderInst.remove(optCategory.getID(), optB);
        }
        mapOfOptBuilderInst.put(optCategory.getID(), optB);
        gpane = buildGridView(gpane, optB);
        apane.getChildren().add(gpane);
        return apane;
    }

    /**
     * Secure segment page: a plain grid inside an AnchorPane, or null when the category is hidden.
     */
    private AnchorPane buildContainerForSecureSegmentOptionsCategory(OptionCategory optCategory) {
        if(optCategory.isHidden() == true) return null;
        AnchorPane apane = new AnchorPane();
        GridView gpane = new GridView();
        OptionsBuilder optB = new OptionsBuilder(optCategory);
        if(mapOfOptBuilderInst.containsKey(optCategory.getID())) {
            mapOfOptBuilderInst.remove(optCategory.getID(), optB);
        }
        mapOfOptBuilderInst.put(optCategory.getID(), optB);
        gpane = buildGridView(gpane, optB);
        apane.getChildren().add(gpane);
        return apane;
    }

    /**
     * Splits one category's option boxes into two titled panes by key substring. Index 0 holds
     * programming options, preceded by the first child of secureSeg when one is given. Index 1
     * holds tool settings, titled with the tool name. An index is null when no box went to it. For
     * example, keys containing only "pgmspeed" and "ledbrightness" give two rows at index 1 and
     * null at index 0.
     */
    private TitledPane[] buildContainerForProgOptionsCategory(OptionCategory optCategory,
        OptionsBuilder secureSeg, String tool) {
        int progOptionsRowCount = 0;
        int toolOptionsRowCount = 0;
        TitledPane[] ttlPanes = new TitledPane[2];
        TitledPane ttlpaneProgOptions = new TitledPane();
        TitledPane ttlpaneToolSettings = new TitledPane();
        AnchorPane apanePropOptions = new AnchorPane();
        AnchorPane apaneToolOptions = new AnchorPane();
        GridView gpaneProgOptions = new GridView();
        GridView gpaneToolOptions = new GridView();
        VBox vboxProgOptions = new VBox();
        VBox vboxToolOptions = new VBox();
        if (secureSeg != null) {
            // A JavaFX node has one parent, so adding it here takes it out of secureSeg. secureSeg
            // must have at least one child. The node counts as a programming row.
            vboxProgOptions.getChildren().add(secureSeg.getChildren().get(0));
            progOptionsRowCount++;
        }
        OptionsBuilder optBuilder = new OptionsBuilder(optCategory);
        if(mapOfOptBuilderInst.containsKey(optCategory.getID())) {
            mapOfOptBuilderInst.remove(optCategory.getID(), optBuilder);
        }
        mapOfOptBuilderInst.put(optCategory.getID(), optBuilder);
        // Keys are tested with contains, so any option ID holding one of these substrings
        // qualifies. Rows appear in the order the map yields its entries.
        for (Map.Entry<String, OptionsBuilder.OptionsBox> entry : optBuilder.getMapOfOptNamesAndOptBoxes().entrySet()) {
            if (entry.getKey().contains("programuserotp") ||
                    entry.getKey().contains("programcalmem") || entry.getKey().contains(
                    "donoteraseauxmem") ||
                    entry.getKey().contains("program.otpconfig")) {
                vboxProgOptions.getChildren().add(entry.getValue());
                progOptionsRowCount++;
            }
            if (entry.getKey().contains("ledbrightness") ||
            	entry.getKey().contains("pgcconfig") ||
                entry.getKey().contains("pgcresistor") ||
                entry.getKey().contains("pgdconfig") ||
                entry.getKey().contains("pgdresistor") ||
                entry.getKey().contains("pgmspeed") ||
                entry.getKey().contains("x.erase.key") ||
                entry.getKey().contains("x.erase.type") ||
                entry.getKey().contains("resetafterprogram") ||
                entry.getKey().contains("program.otpconfig")) {
                vboxToolOptions.getChildren().add(entry.getValue());
                toolOptionsRowCount++;
            }
        }
        // A pane is built only when at least one row was collected; callers must handle null
        // slots.
        if (progOptionsRowCount > 0) {
            gpaneProgOptions = buildGridView(gpaneProgOptions, vboxProgOptions);
            apanePropOptions.getChildren().add(gpaneProgOptions);
            ttlpaneProgOptions.setText("Programming Options");
            ttlpaneProgOptions.setExpanded(true);
            ttlpaneProgOptions.setCollapsible(false);
            ttlpaneProgOptions.setContent(apanePropOptions);
            ttlPanes[0] = ttlpaneProgOptions;
        } else {
            ttlPanes[0] = null;
        }
        if (toolOptionsRowCount > 0) {
            gpaneToolOptions = buildGridView(gpaneToolOptions, vboxToolOptions);
            apaneToolOptions.getChildren().add(gpaneToolOptions);
            // For a tool named "T" the title reads "T Tool Option(s)".
            ttlpaneToolSettings.setText(tool + " Tool Option(s)");
            ttlpaneToolSettings.setExpanded(true);
            ttlpaneToolSettings.setCollapsible(false);
            ttlpaneToolSettings.setContent(apaneToolOptions);
            ttlPanes[1] = ttlpaneToolSettings;
        } else {
            ttlPanes[1] = null;
        }
        return ttlPanes;
    }

    /**
     * Builds the program options page from the listed keys only. An entry is skipped unless its
     * key contains one of the substrings; kept entries are stacked in map order and laid out by
     * buildGridView. Returns an AnchorPane holding the grid, or null if nothing matched. The
     * builder is registered even when null is returned.
     */
    public AnchorPane buildContainerForPgmOptionsCategory(OptionCategory optCategory) {
        Object pane = null;
        int pgmOptionsRowCount = 0;
        TitledPane[] ttlPanes = new TitledPane[1];
        TitledPane ttlpanePgmOptions = new TitledPane();
        AnchorPane apanePropOptions = new AnchorPane();
        GridView gpanePgmOptions = new GridView();
        VBox vboxPgmOptions = new VBox();
        boolean b_ProgOptionsExist = false;
        OptionsBuilder optBuilder = new OptionsBuilder(optCategory);
        if(mapOfOptBuilderInst.containsKey(optCategory.getID())) {
            mapOfOptBuilderInst.remove(optCategory.getID(), optBuilder);
        }
        mapOfOptBuilderInst.put(optCategory.getID(), optBuilder);
        for (Map.Entry<String, OptionsBuilder.OptionsBox> entry : optBuilder.getMapOfOptNamesAndOptBoxes().entrySet()) {
            // The negated test keeps an entry when any substring is present. A key containing
            // "eraseb4program" is kept, while a key containing none of them hits continue.
            if (!(entry.getKey().contains("programuserotp") ||
            		entry.getKey().contains("programcalmem") || entry.getKey().contains(
            		"donoteraseauxmem") ||
            		entry.getKey().contains("x.erase.key") ||
                    entry.getKey().contains("x.erase.type") ||
                    entry.getKey().contains("resetafterprogram") ||
                    entry.getKey().contains("program.otpconfig") || entry.getKey().contains(
            		"ledbrightness") ||
                    entry.getKey().contains("pgcconfig") || entry.getKey().contains(
                    "pgcresistor") ||
                    entry.getKey().contains("pgdconfig") || entry.getKey().contains(
                    "pgdresistor") || entry.getKey().contains("pgmspeed") ||
                    entry.getKey().contains("pgmentry.voltage") || entry.getKey().contains(
                    "testmodeentrymethod") || entry.getKey().contains(
                    "programoptions.program.active.image") ||
                    entry.getKey().contains("eraseb4program"))) {
                continue;
            }
            vboxPgmOptions.getChildren().add(entry.getValue());
            pgmOptionsRowCount++;
        }
        if (pgmOptionsRowCount > 0) {
            gpanePgmOptions = buildGridView(gpanePgmOptions, vboxPgmOptions);
            apanePropOptions.getChildren().add(gpanePgmOptions);
            
            pane = apanePropOptions;
            return (AnchorPane) pane;
        }
        return null;
    }

    /**
     * Gathers tool-specific option boxes into one grid from every category whose ID contains the
     * optCategory string, so several categories can feed a single page. Each matching category's
     * builder is registered under its own ID. Returns the wrapped grid, or null when no key
     * matched.
     */
    public AnchorPane buildContainerForToolOptionsCategory(String optCategory,
        OptionBook optbook, String tool, OptionCategory optionCategory) {
        TitledPane[] ttlPanes = new TitledPane[1];
        TitledPane ttlpaneProgOptions = new TitledPane();
        AnchorPane apanetoolOptions = new AnchorPane();
        int toolOptionsRowCount = 0;
        GridView gpanetoolOptions = new GridView();
        VBox vboxtoolOptions = new VBox();
        boolean b_toolOptionsExist = false;

        for (OptionCategory ctg : optbook.getOptionCategories()) {
            // A case-sensitive substring test, unlike the equalsIgnoreCase used elsewhere in this
            // class.
            if (ctg.getID().contains(optCategory)) {

                OptionsBuilder optBuilder = new OptionsBuilder(ctg);
				if(mapOfOptBuilderInst.containsKey(ctg.getID())) {
                    mapOfOptBuilderInst.remove(ctg.getID(), optBuilder);
                }
				// The builder is stored under ctg's ID, so each matching category keeps its
				// own entry.
				mapOfOptBuilderInst.put(ctg.getID(), optBuilder);
                for (Map.Entry<String, OptionsBuilder.OptionsBox> entry : optBuilder.getMapOfOptNamesAndOptBoxes()
                        .entrySet()) {
                    // Only these nine substrings pick boxes for the page; other boxes stay in
                    // their builder.
                    if (entry.getKey().contains("ledbrightness") ||
                    		entry.getKey().contains("pgcconfig") ||
                            entry.getKey().contains("pgcresistor") ||
                            entry.getKey().contains("pgdconfig") ||
                            entry.getKey().contains("pgdresistor") ||
                            entry.getKey().contains("pgmspeed") ||
                            entry.getKey().contains("programuserotp") ||
                            entry.getKey().contains("programcalmem") ||
                            entry.getKey().contains("donoteraseauxmem")) {
                        vboxtoolOptions.getChildren().add(entry.getValue());
                        toolOptionsRowCount++;
                    }
                }
            }
        }
        if (toolOptionsRowCount > 0) {
            gpanetoolOptions = buildGridView(gpanetoolOptions, vboxtoolOptions);
            apanetoolOptions.getChildren().add(gpanetoolOptions);
            return apanetoolOptions;
        }
        return null;
    }

    /**
     * Collects boxes whose keys contain "pgmentry.voltage", "testmodeentrymethod",
     * "usehighvoltageonmclr" or "uselvpprogramming" into a titled pane named after the category.
     * They come from the first category whose ID equals category, ignoring case. Unlike the other
     * builders, this one does not record its OptionsBuilder in the map, so resetOptions does not
     * see it; resetPwrOptionsFromProgOptions resets options on the category directly.
     */
    private Object buildContainerForPwrOptFromProgOptions(String category, OptionBook optBook) {

        TitledPane ttlpaneProgOptions = new TitledPane();
        AnchorPane apanePropOptions = new AnchorPane();
        GridView gpaneProgOptions = new GridView();
        gpaneProgOptions.setMaxWidth(400.0);
        // Two fixed 180-pixel columns inside a grid capped at 400 pixels wide.
        ColumnConstraints progOptionsCol0 = new ColumnConstraints(180);
        ColumnConstraints progOptionsCol1 = new ColumnConstraints(180);
        gpaneProgOptions.getColumnConstraints().add(0, progOptionsCol0);
        gpaneProgOptions.getColumnConstraints().add(1, progOptionsCol1);
        VBox vboxProgOptions = new VBox();
        String sCategoryTitleName = "";
        boolean b_ProgOptionsExist = false;

        for (OptionCategory ctg : optBook.getOptionCategories()) {
            if (ctg.getID().equalsIgnoreCase(category)) {
                OptionsBuilder optBuilder = new OptionsBuilder(ctg);
                // The category's display name becomes the pane title.
                sCategoryTitleName = ctg.getName();
                for (Map.Entry<String, OptionsBuilder.OptionsBox> entry : optBuilder.getMapOfOptNamesAndOptBoxes()
                        .entrySet()) {
                    if (entry.getKey().contains("pgmentry.voltage") ||
                            entry.getKey().contains("testmodeentrymethod") ||
                            entry.getKey().contains("usehighvoltageonmclr") ||
                            entry.getKey().contains("uselvpprogramming")) {
                        vboxProgOptions.getChildren().add(entry.getValue());
                        b_ProgOptionsExist = true;
                    }
                }
                // Only the first category with a matching ID is used.
                break;
            }
        }

        // Null when no box matched, including when no category ID matched.
        if (b_ProgOptionsExist == true) {
            gpaneProgOptions = buildGridView(gpaneProgOptions, vboxProgOptions);
            apanePropOptions.getChildren().add(gpaneProgOptions);
            ttlpaneProgOptions.setPrefWidth(250.0);
            ttlpaneProgOptions.setText(sCategoryTitleName);
            ttlpaneProgOptions.setExpanded(true);
            ttlpaneProgOptions.setCollapsible(false);
            ttlpaneProgOptions.setContent(apanePropOptions);
            return ttlpaneProgOptions;
        }
        return null;
    }

    /**
     * Communication options inside an always-open pane titled "Communication". The hidden flag is
     * not consulted.
     */
    private TitledPane buildContainerForCommunicationCategory(OptionCategory optCategory) {
        TitledPane ttlpaneCommOptions = new TitledPane();
        AnchorPane apaneCommOptions = new AnchorPane();
        GridView gpaneCommOptions = new GridView();
        OptionsBuilder optB = new OptionsBuilder(optCategory);
        if(mapOfOptBuilderInst.containsKey(optCategory.getID())) {
            mapOfOptBuilderInst.remove(optCategory.getID(), optB);
        }
        mapOfOptBuilderInst.put(optCategory.getID(), optB);
        gpaneCommOptions = buildGridView(gpaneCommOptions, optB);
        apaneCommOptions.getChildren().add(gpaneCommOptions);
        ttlpaneCommOptions.setText("Communication");
        ttlpaneCommOptions.setCollapsible(false);
        ttlpaneCommOptions.setExpanded(true);
        ttlpaneCommOptions.setContent(apaneCommOptions);
        return ttlpaneCommOptions;
    }

    /**
     * Same layout as the communication pane but titled "Communications"; getViewerPane uses it for
     * the "communications" name.
     */
    private TitledPane buildContainerForJTAGCommunications(OptionCategory optCategory) {
        TitledPane ttlpaneCommOptions = new TitledPane();

        AnchorPane apaneCommOptions = new AnchorPane();
        GridView gpaneCommOptions = new GridView();
        OptionsBuilder optB = new OptionsBuilder(optCategory);
        if(mapOfOptBuilderInst.containsKey(optCategory.getID())) {
            mapOfOptBuilderInst.remove(optCategory.getID(), optB);
        }
        mapOfOptBuilderInst.put(optCategory.getID(), optB);
        gpaneCommOptions = buildGridView(gpaneCommOptions, optB);
        apaneCommOptions.getChildren().add(gpaneCommOptions);
        ttlpaneCommOptions.setText("Communications");
        ttlpaneCommOptions.setCollapsible(false);
        ttlpaneCommOptions.setExpanded(true);
        ttlpaneCommOptions.setContent(apaneCommOptions);
        return ttlpaneCommOptions;
    }

    /**
     * ICSP options in a non-collapsible titled pane with a preferred height of 250.
     */
    private TitledPane buildContainerForICSPOptions(OptionCategory optCategory) {
        AnchorPane apane = new AnchorPane();
        GridView gpane   = new GridView();
        OptionsBuilder optB  = new OptionsBuilder(optCategory);            
        if(mapOfOptBuilderInst.containsKey(optCategory.getID())) {
            mapOfOptBuilderInst.remove(optCategory.getID(), optB);
        }
        mapOfOptBuilderInst.put(optCategory.getID(), optB);
        gpane = buildGridView(gpane, optB);
        apane.getChildren().add(gpane);
        TitledPane ttlPane = new TitledPane();
        ttlPane.setText("ICSP Options");
        ttlPane.setCollapsible(false);
        ttlPane.setExpanded(true);
        ttlPane.setPrefHeight(250);
        ttlPane.setContent(apane);

        return ttlPane;
    }

    // Places the labels of each option box in column 0 and its controls in column 1
    private GridView buildGridView(GridView gview, VBox optionB) {
        List<Node> listOfLabels = new ArrayList<Node>();
        List<Node> listOfControls = new ArrayList<Node>();

        // Each child of optionB is cast to OptionsBox, so a child of any other type throws
        // ClassCastException.
        for (Node hbox : optionB.getChildren()) {
            OptionsBuilder.OptionsBox hbox_node = (OptionsBuilder.OptionsBox) hbox;
            // Within a box, Label nodes go to the label list and every other node goes to the
            // control list.
            for (Node node : hbox_node.getChildren()) {
                if (node instanceof Label) {
                    listOfLabels.add(node);
                } else {
                    listOfControls.add(node);
                }
            }
        }
        // Labels and controls are numbered separately from row 0, so rows pair up only when every
        // box has the same number of each. For example, boxes [Label, ComboBox] and [Label,
        // CheckBox] put labels at rows 0 and 1 of column 0 and controls at rows 0 and 1 of column
        // 1.
        int row = 0;
        for (Node node : listOfLabels) {
            // Adding a node to the grid moves it out of its box. This runs only after both lists
            // are filled, so no box's child list changes while it is being iterated.
            gview.add(node, 0, row++);
        }
        row = 0;
        for (Node node : listOfControls) {
            gview.add(node, 1, row++);
        }
        return gview;
    }

    /**
     * Resets the builder registered under category, an exact case-sensitive key that must match
     * the category ID used when the pane was built. With no builder registered, get yields null;
     * the resulting NullPointerException is caught and printed, and nothing is reset.
     */
    protected void resetOptions(String category, OptionBook optBook) {
        try {
            mapOfOptBuilderInst.get(category).resetOptions();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Hard-resets options whose IDs contain "pgmentry.voltage" or "testmodeentrymethod" in the
     * first category whose ID equals category, ignoring case. All other options in that category
     * are left as they are.
     */
    protected void resetPwrOptionsFromProgOptions(String category, OptionBook optBook) {
        for (OptionCategory ctg : optBook.getOptionCategories()) {
            if (ctg.getID().equalsIgnoreCase(category)) {

                for (Option opt : ctg.getOptions()) {
                    if (opt.getID().contains("pgmentry.voltage") ||
                            opt.getID().contains("testmodeentrymethod")) {
                        opt.hardReset();
                    }
                }
                break;

            }
        }
    }
}
