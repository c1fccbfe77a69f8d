/*
 * Offers three radio buttons in a one-column grid: a local file, a download, or the product page,
 * with local preselected. The button group keeps at most one selected. OnOK copies the buttons'
 * states into three booleans, so the getters report the choice at that moment and are all false
 * before it runs.
 */
package com.microchip.mplab.nbide.projectenv.ui;

import com.microchip.mplab.nbide.projectenv.resource.BundleStrings;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Asks where the device's data sheet is found: a local file, a download over HTTP, or the
 * product page.
 */
public class DlgSelectDataSheet extends JPanel {

    /**
     * Each label falls back to the given English text when the bundle lacks its key.
     */
    private final JRadioButton local = new JRadioButton(BundleStrings.getBundleString("LBL_DataSheet_Local", "Local file"));
    private final JRadioButton http = new JRadioButton(BundleStrings.getBundleString("LBL_DataSheet_HTTP", "Download"));
    private final JRadioButton productPage = new JRadioButton(BundleStrings.getBundleString("LBL_DataSheet_ProductPage", "Product page"));
    private boolean localDataSheet;
    private boolean httpDownload;
    /**
     * Holds the product page button's state.
     */
    private boolean ftpDownload;

    public DlgSelectDataSheet(String lastPath) {
        super(new GridLayout(3, 1));
        ButtonGroup group = new ButtonGroup();
        for (JRadioButton b : new JRadioButton[]{local, http, productPage}) {
            group.add(b);
            add(b);
        }
        local.setSelected(true);
        // With a last path, it shows as the local option's tool tip; with null, no tip is set.
        if (lastPath != null) {
            local.setToolTipText(lastPath);
        }
    }

    /**
     * Takes the choice made.
     */
    public void OnOK() {
        localDataSheet = local.isSelected();
        httpDownload = http.isSelected();
        ftpDownload = productPage.isSelected();
    }

    public boolean getLocalDataSheet() {
        return localDataSheet;
    }

    public boolean getHTTPDownload() {
        return httpDownload;
    }

    public boolean getFTPDownload() {
        return ftpDownload;
    }
}
