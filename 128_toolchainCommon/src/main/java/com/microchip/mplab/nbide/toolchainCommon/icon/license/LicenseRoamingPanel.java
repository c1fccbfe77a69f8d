/*
 * Builds a Swing panel that roams a product's network license out to this machine or back in by
 * running the xclm tool with -roamout or -roamin and the product name. Seven images, loaded once
 * into static fields, draw the picture, and two PictureButtons sized by the shared DIM start the
 * commands. createPanel must run before any button or refresh work, because it creates the labels
 * and buttons those methods write to. After each command the result label is set, and the roamed
 * and roamable counts are re-read through LicenseInfoRetriever into two labels.
 */
package com.microchip.mplab.nbide.toolchainCommon.icon.license;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.embedded.spi.LicenseLevel;
import com.microchip.mplab.nbide.toolchainCommon.GUIUtil;
import com.microchip.mplab.nbide.toolchainCommon.PictureButton;
import com.microchip.mplab.nbide.toolchainCommon.ProcessUtil;
import com.microchip.mplab.nbide.toolchainCommon.Triple;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.netbeans.api.progress.ProgressUtils;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

public class LicenseRoamingPanel {
    private JButton bOut;
    private JButton bIn;
    private final String productName;
    private final String pathToBin;
    private JLabel successLabel;
    private JLabel roamedLabel;
    private JLabel roamableLabel;
    
    private static final Image LEFT1;
    private static final Image LEFT2;
    private static final Image RIGHT1;
    private static final Image RIGHT2;
    private static final Image SRV;
    private static final Image HDD;
    private static final Image UTP;
    
    /**
     * Size for both picture buttons, taken from the first image that reads without error. It is
     * declared above the static block, so its null initializer runs first and the block's
     * assignment survives; placed below the block, it would reset to null.
     */
    private static Dimension DIM = null;
    
    static {
        String pack = "/com/microchip/mplab/nbide/toolchainCommon/icon/license/";
        LEFT1  = loadImg(LicenseRoamingPanel.class.getResource(pack  + "left.png"));
        LEFT2  = loadImg(LicenseRoamingPanel.class.getResource(pack + "left2.png"));
        RIGHT1 = loadImg(LicenseRoamingPanel.class.getResource(pack + "right.png"));
        RIGHT2 = loadImg(LicenseRoamingPanel.class.getResource(pack + "right2.png"));
        SRV    = loadImg(LicenseRoamingPanel.class.getResource(pack + "srv.png"));
        HDD    = loadImg(LicenseRoamingPanel.class.getResource(pack + "hdd.png"));
        UTP    = loadImg(LicenseRoamingPanel.class.getResource(pack + "utp.png"));
    }
    
    private static Image loadImg(URL path) {
        // Fallback 100x100 gray image kept when reading throws IOException, so a read error still
        // leaves each static field set.
        BufferedImage ret = new BufferedImage(100, 100, BufferedImage.TYPE_BYTE_GRAY);
        
        try {
            ret = ImageIO.read(path);
            if (null == DIM) {
                DIM = new Dimension(ret.getWidth(), ret.getHeight());
            }
        } catch (IOException ex) {
            Logger.getLogger(LicenseRoamingPanel.class.getName()).log(Level.SEVERE, null, ex);
        }

        // GUIUtil makes white pixels transparent for every image, including the fallback.
        return GUIUtil.toTransparentImage(ret, Color.WHITE);
    }

    public LicenseRoamingPanel(String productName, String pathToBin) {
        this.productName = productName;
        this.pathToBin = pathToBin;
    }
                
    public JPanel createPanel() {
        JLabel hddLabel = new JLabel(new ImageIcon(HDD));
        JLabel srvLabel = new JLabel(new ImageIcon(SRV));
        JLabel utpLabel = new JLabel(new ImageIcon(UTP));
        // The three text labels are fields because execute and refreshNetworkLicenses update them
        // later; they must exist before the refresh at the end of this method.
        successLabel = new JLabel();
        roamedLabel  = new JLabel();
        roamableLabel = new JLabel();

        JPanel panel = new JPanel();
    
        // Buttons must be created before they are added below; otherwise bIn and bOut are still
        // null.
        createButtons();

        GridBagLayout layout = new GridBagLayout();

        panel.setLayout(layout);

        panel.add(hddLabel);
        // The HDD image fills column 0 over rows 0 to 2, while column 1 stacks the roam-in button,
        // the UTP image and the roam-out button.
        layout.setConstraints(hddLabel, new GridBagConstraints(0, 0, 1, 3, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        
        panel.add(bIn);
        layout.setConstraints(bIn, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        
        panel.add(utpLabel);
        layout.setConstraints(utpLabel, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        panel.add(bOut);
        layout.setConstraints(bOut, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        
        panel.add(srvLabel);
        // gridwidth 0 is GridBagConstraints.REMAINDER, so the SRV image takes the rest of rows 0
        // to 2 and is anchored west without stretching.
        layout.setConstraints(srvLabel, new GridBagConstraints(2, 0, 0, 3, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        panel.add(roamedLabel);
        // Rows 3 to 5 each hold one text label spanning the full width (REMAINDER), aligned west.
        layout.setConstraints(roamedLabel, new GridBagConstraints(0, 3, 0, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        panel.add(roamableLabel);
        layout.setConstraints(roamableLabel, new GridBagConstraints(0, 4, 0, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        panel.add(successLabel);
        layout.setConstraints(successLabel, new GridBagConstraints(0, 5, 0, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // Fills the two count labels so the panel shows current numbers before any button is used.
        refreshNetworkLicenses();
        
        return panel;
    }

    private void createButtons() {
        createOutButton();
        createInButton();
    }

    private void createInButton() {
        // Both images of each button use the shared DIM; the RIGHT pair runs -roamin.
        bIn = new PictureButton(RIGHT1, RIGHT2, DIM);
        bIn.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                execute("-roamin");
            }
        });
    }

    private void createOutButton() {
        bOut = new PictureButton(LEFT1, LEFT2, DIM);
        bOut.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                execute("-roamout");
            }
        });
    }


    private void execute(String direction) {
        // Without an xclm path nothing runs, and the label reports failure.
        String xclmPath = LicenseUtil.getXCLM(pathToBin);
        boolean success = false;
        
        if (null == xclmPath) {
            MPLABLogger.mplog.log(Level.SEVERE, "LicenseConfig::execute, cannot discover an xclm");
        } else {
            final String[] cmd = new String[]{xclmPath, direction, productName};

            // Joined only for the log message; the process receives the array as separate
            // arguments.
            String cmdStr = stringJoin(cmd, " ");

            MPLABLogger.mplog.log(Level.INFO, "LicenseConfig::execute - {0}", cmdStr);

            try {

                // One-element array so the anonymous Runnable can replace the result; its preset
                // nonzero code and error text are what the user sees if the command throws before
                // returning.
                final Triple<Integer, String, String>[] pa = new Triple[] {new Triple<>(-1993, "Error while processing the request.", "Error while processing the request.")};

                Runnable r = new Runnable() {
                    @Override public void run() {
                        try {
                            // The tool runs with its own directory as the working directory.
                            pa[0] = ProcessUtil.simpleExecute(cmd, new File(xclmPath).getParentFile());
                        } catch (Exception ex) {
                            MPLABLogger.mplog.log(Level.SEVERE, "", ex);
                        }
                    }
                };
                // The result is read right after this call, so the code relies on the call
                // returning only once r has finished.
                ProgressUtils.showProgressDialogAndRun(r, "Processing license roaming request...");

                Triple<Integer, String, String> p = pa[0];

                // Any nonzero exit code counts as failure; the two text parts go into an error
                // dialog, joined by CRLF only when both are non-empty, so "x" and "" give just
                // "x".
                if (p.e1 != 0) { // some errors
                    MPLABLogger.mplog.log(Level.WARNING, "{0}\r\nExit value: {1}\r\n{2}\r\n{3}", new Object[]{cmdStr, p.e1, p.e2, p.e3});
                    String msg = p.e2;
                    if (!p.e2.isEmpty() && !p.e3.isEmpty()) {
                        msg = msg + "\r\n";
                    }
                    msg = msg + p.e3;

                    NotifyDescriptor nd = new NotifyDescriptor(msg, "License roaming error", NotifyDescriptor.DEFAULT_OPTION, NotifyDescriptor.ERROR_MESSAGE, new String[0], "");
                    DialogDisplayer.getDefault().notify(nd);
                } else {
                    success = true;
                }
            } catch (Exception ex) {
                MPLABLogger.mplog.log(Level.SEVERE, "", ex);
            }
        }
        
        // Runs on every path, so a missing xclm or an exception also shows failure and the counts
        // are re-read.
        displaySuccess(success);
        refreshNetworkLicenses();
    }

    /**
     * Appends sep after every element, the last one included: {"a","b"} with " " gives "a b ", and
     * an empty array gives an empty string.
     */
    public static String stringJoin(String[] cmd, String sep) {
        StringBuilder sb = new StringBuilder();
        for(String s : cmd) {
            sb.append(s).append(sep);
        }

        return sb.toString();
    }

    private void displaySuccess(boolean success) {
        if (success) {
            successLabel.setText("Operation successful!");
            successLabel.setForeground(new Color(0, 150, 0));            
        } else {
            successLabel.setText("Operation failed!");
            successLabel.setForeground(new Color(150, 0, 0));
        }
        
        successLabel.revalidate();
    }

    private void refreshNetworkLicenses() {
        try {
            // Two separate retrievers, each reading the status afresh: roamed licenses come from
            // the client view, roamable levels from server registered minus occupied. If either
            // fetch throws, both labels keep their previous text.
            Map<LicenseLevel, Integer> roamedMap = LicenseUtil.toLevelMap(new LicenseInfoRetriever(pathToBin, productName).getClientRoamedLicenses());
        
            Map<LicenseLevel, Integer> roamableMap = new LicenseInfoRetriever(pathToBin, productName).getServerRoamableLicenseLevels();

            refreshNetworkLicenses(roamedMap,    "Number of licenses roamed out for the selected compiler", roamedLabel);
            refreshNetworkLicenses(roamableMap,  "Number of roamable licenses that can be roamed out",      roamableLabel);
        } catch (Exception ex) {
            MPLABLogger.mplog.log(Level.SEVERE, "", ex);
        }
    }

    private void refreshNetworkLicenses(Map<LicenseLevel, Integer> map, String title, JLabel label) {
        StringBuilder sb = new StringBuilder();
        
        for(LicenseLevel lvl : LicenseLevel.values()) {
            Integer count = map.get(lvl);
            if ((null != count) && (count > 0)) {
                sb.append(" ").append(lvl.emission.toUpperCase()).append("(").append(count).append(")");
            }
        }
        String lvlsStr = (0 == sb.length()) ? "<none>" : sb.toString();
        
        label.setText(String.format("%s: %s", title, lvlsStr));
        label.revalidate();
    }
    
}
