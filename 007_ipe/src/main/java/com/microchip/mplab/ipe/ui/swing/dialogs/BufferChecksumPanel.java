/*
 * Shows a scrollable two-column table of memory regions and their buffer checksums read from
 * IPELibrary, or a message explaining why it cannot. The constructor builds the fixed frame first
 * and then fills contentPanel once, so initComponents must run before loadChecksumData. Every grid
 * cell uses one GridBagConstraints object that each step changes in place. The order of the field
 * assignments therefore decides where each component lands and how it stretches.
 */
package com.microchip.mplab.ipe.ui.swing.dialogs;

import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.mdbcore.checksum.common.BufferChecksumHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Panel to display buffer checksum details for PM5PA tool
 */
public class BufferChecksumPanel extends JPanel {
    
    /**
     * Source of the connection state and the checksum map; read only while the panel is being
     * constructed.
     */
    private IPELibrary ipelib;
    private JPanel contentPanel;
    private JScrollPane scrollPane;
    
    /**
     * The data is read once here. The panel shows the same values until loadChecksumData runs
     * again.
     */
    public BufferChecksumPanel(IPELibrary ipelib) {
        this.ipelib = ipelib;
        initComponents();
        loadChecksumData();
    }
    
    private void initComponents() {
        // Leaves 10-pixel gaps between the title in NORTH and the scroll pane in CENTER.
        setLayout(new BorderLayout(10, 10));
        setPreferredSize(new Dimension(420, 320));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        // Title label
        JLabel titleLabel = new JLabel("Buffer Checksum Details");
        titleLabel.setFont(new Font("Arial", Font.BOLD, 13));
        titleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        add(titleLabel, BorderLayout.NORTH);
        
        // Content panel with scroll
        contentPanel = new JPanel();
        contentPanel.setLayout(new GridBagLayout());
        contentPanel.setBackground(Color.WHITE);
        
        scrollPane = new JScrollPane(contentPanel);
        scrollPane.setPreferredSize(new Dimension(400, 260));
        scrollPane.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        add(scrollPane, BorderLayout.CENTER);
    }
    
    private void loadChecksumData() {
        // Clears the rows left by any earlier run, so a repeat call rebuilds the table instead of
        // appending to it.
        contentPanel.removeAll();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 10, 5, 10);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // These defaults apply to every row: 5/10-pixel insets, top-left alignment in each cell,
        // horizontal stretching and no extra vertical weight. The message helpers override several
        // of them.
        gbc.weighty = 0.0;
        
        // Check if tool is connected
        if (!ipelib.isToolConnected()) {
            addInfoMessage("Tool Not Connected", 
                "Buffer checksum is only available when PM5PA tool is connected.\n\n", 
                gbc);
            return;
        }
        
        try {
            // Fetch checksum data from IPELibrary
            Map<BufferChecksumHelper.MemoryRegion, Long> checksumMap = ipelib.getBufferChecksum();
            
            // A null map and an empty map give the same message.
            if (checksumMap == null || checksumMap.isEmpty()) {
                addInfoMessage("Buffer Checksum Not Available", 
                    "Buffer checksum data is not available.\n\n" +
                    "Note: Buffer checksum is only supported with PM5PA tool.\n\n" +
                    "Possible reasons:\n" +
                    "\u2022 PM5PA tool is not connected (current tool may not support this feature)\n" +
                    "\u2022 The current device does not support buffer checksum\n" +
                    "\u2022 No data available in the buffer", 
                    gbc);
                return;
            }
            
            // Header row
            gbc.gridx = 0;
            gbc.gridy = 0;
            // Extra width is split 40/60 between the two columns; with 100 spare pixels, 40 go to
            // the region column and 60 to the checksum column.
            gbc.weightx = 0.4;
            JLabel headerRegion = new JLabel("Memory Region");
            headerRegion.setFont(new Font("Arial", Font.BOLD, 13));
            contentPanel.add(headerRegion, gbc);
            
            gbc.gridx = 1;
            gbc.weightx = 0.6;
            JLabel headerChecksum = new JLabel("Checksum Value");
            headerChecksum.setFont(new Font("Arial", Font.BOLD, 13));
            contentPanel.add(headerChecksum, gbc);
            
            // Add separator
            gbc.gridx = 0;
            gbc.gridy = 1;
            // The separator spans both columns. Width and insets are restored right after, so the
            // data rows use single cells and the usual spacing.
            gbc.gridwidth = 2;
            gbc.insets = new Insets(2, 10, 5, 10);
            JLabel separator = new JLabel("_________________________________________");
            separator.setForeground(Color.LIGHT_GRAY);
            contentPanel.add(separator, gbc);
            gbc.gridwidth = 1;
            gbc.insets = new Insets(5, 10, 5, 10);
            
            // Display checksum data
            int row = 2;
            for (Map.Entry<BufferChecksumHelper.MemoryRegion, Long> entry : checksumMap.entrySet()) {
                gbc.gridx = 0;
                gbc.gridy = row;
                gbc.weightx = 0.4;
                JLabel regionLabel = new JLabel(entry.getKey().toString());
                regionLabel.setFont(new Font("Arial", Font.PLAIN, 12));
                contentPanel.add(regionLabel, gbc);
                
                gbc.gridx = 1;
                gbc.weightx = 0.6;
                // Prints uppercase hex with no padding: 4660 becomes "0x1234". A negative value
                // prints as its 64-bit two's complement, so -1 becomes "0xFFFFFFFFFFFFFFFF".
                String checksumValue = String.format("0x%X", entry.getValue());
                JLabel checksumLabel = new JLabel(checksumValue);
                checksumLabel.setFont(new Font("Courier New", Font.BOLD, 12));
                checksumLabel.setForeground(new Color(0, 102, 204));
                contentPanel.add(checksumLabel, gbc);
                
                row++;
            }
            
        } catch (Exception ex) {
            // Catches any exception from the fetch or from building the rows. If getMessage()
            // returns null, the concatenation prints the text "null".
            addErrorMessage("Error fetching buffer checksum:\n\n" + ex.getMessage() +
                "\n\nPlease ensure:\n" +
                "\u2022 A device is selected and applied\n" +
                "\u2022 A tool is connected\n" +
                "\u2022 The device and tool support buffer checksum", gbc);
        }
        
        // Recalculates the layout for the components just added and redraws the panel.
        contentPanel.revalidate();
        contentPanel.repaint();
    }
    
    /**
     * Places a red, wrapped, read-only text area at row 0 across both columns. weighty 1 and fill
     * BOTH let it take all spare space. It changes the caller's gbc in place.
     */
    private void addErrorMessage(String message, GridBagConstraints gbc) {
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        
        JTextArea textArea = new JTextArea(message);
        textArea.setEditable(false);
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        textArea.setFont(new Font("Arial", Font.PLAIN, 12));
        textArea.setForeground(Color.RED);
        textArea.setBackground(Color.WHITE);
        textArea.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        contentPanel.add(textArea, gbc);
    }
    
    /**
     * Puts the orange title at row 0 with no vertical weight and the message at row 1 with weighty
     * 1 and fill BOTH, so the text area fills the remaining height. These changes stay in the
     * caller's gbc.
     */
    private void addInfoMessage(String title, String message, GridBagConstraints gbc) {
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        
        // Add title
        JLabel titleLabel = new JLabel(title);
        titleLabel.setFont(new Font("Arial", Font.BOLD, 14));
        titleLabel.setForeground(new Color(204, 102, 0)); // Orange
        contentPanel.add(titleLabel, gbc);
        
        // Add message
        gbc.gridy = 1;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        // Wider insets apply to the message only because nothing is added after it.
        gbc.insets = new Insets(10, 10, 10, 10);
        
        JTextArea textArea = new JTextArea(message);
        textArea.setEditable(false);
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        textArea.setFont(new Font("Arial", Font.PLAIN, 12));
        textArea.setForeground(new Color(51, 51, 51));
        textArea.setBackground(Color.WHITE);
        textArea.setBorder(BorderFactory.createEmptyBorder());
        
        contentPanel.add(textArea, gbc);
    }
}
