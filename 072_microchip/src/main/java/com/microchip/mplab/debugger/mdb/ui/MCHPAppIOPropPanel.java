/*
 * Builds a Swing panel for choosing how application input and output are formatted and whether
 * output is captured to a text file. The generated initComponents creates the widgets, then
 * initComboBoxes fills both format combos with four entries and groups the two capture radio
 * buttons. Combo selections pass through convertFormatValue into two eFormat fields, and the int
 * getters and setters translate between those fields and combo indexes. The capture radio buttons
 * keep m_bCaptureOn in step and enable or disable the filename field and browse button. The browse
 * button opens a save chooser that records the picked file and its canonical path. The public
 * setters update both the fields and the widgets, while the getters read only the fields.
 */
package com.microchip.mplab.debugger.mdb.ui;

import com.microchip.mplab.nbide.displays.common.ComponentItemData;
import com.microchip.mplab.nbide.displays.common.MCHPFileChooser;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.LayoutStyle;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.openide.DialogDescriptor;
import org.openide.util.NbBundle;

public class MCHPAppIOPropPanel extends javax.swing.JPanel {
    /**
     * Kept by setDialogDescriptor; no other shown method reads it.
     */
    private DialogDescriptor desc;
    /**
     * Replaced by setCaptureFilePath, or by the canonical path after an approved chooser pick, and
     * used as the chooser's starting location.
     */
    private String m_LastPath =  new String();  ///< last file used, string + path
    /**
     * Stays null until the chooser is approved; setCaptureFilePath changes only the path string,
     * not this file.
     */
    private File   m_OutFile;                   ///< Output file
    /**
     * Mirrors the radio button selection and decides whether the filename field and browse button
     * are enabled.
     */
    private boolean m_bCaptureOn;
    /**
     * enum for stdio output format
     */
    public enum eFormat {
      /**
       * Combo indexes 0, 1 and 2 line up with the values of the first three constants, but combo
       * index 3 maps to eFmt32, whose value is 4; convertFormatValue never yields eFmt24 or
       * eFmtLast.
       */
      eFmtText(0),
      eFmt8(1),
      eFmt16(2),
      eFmt24(3),
      eFmt32(4),
      eFmtLast(5);

      private int value;
      private  eFormat(int val){
         this.value = val;
      }
      public final int value(){
          return value;
      }
    }
    /**
     * Both formats start as text and change only through a combo selection or the setters below.
     */
    private eFormat m_eOutputFormat = eFormat.eFmtText;
    private eFormat m_eInputFormat = eFormat.eFmtText;
    /**
     * Index of the last combo entry (32-bit Hex), which is also the value of eFmt24, the format
     * with no combo entry.
     */
    private final int maxcomboIndex = 3;

    
    /** Creates new form MCHPAppIOPropPanel
     */

    public MCHPAppIOPropPanel() {
        // initComponents must run first, because initComboBoxes fills and groups the widgets it
        // creates.
        initComponents();
        initComboBoxes();
    }

    /**
     * Maps a combo index to a format: 0 gives text, 1 gives 8-bit and 2 gives 16-bit, and every
     * other index, including 3, 4 or a negative one, falls to the default and gives eFmt32.
     */
    private eFormat convertFormatValue(int index) {
       eFormat fmt = eFormat.eFmtText;
       switch (index) {
              case 0: fmt = eFormat.eFmtText; break;                    
              case 1: fmt = eFormat.eFmt8; break;                      
              case 2: fmt = eFormat.eFmt16; break;                   
              default: fmt = eFormat.eFmt32; break;                    
       }
       return fmt;
    }

    /**
     * Takes a combo index, clamps it to the last entry, selects that entry and stores the matching
     * format. For example, 4 (the value of eFmt32) clamps to 3, which selects 32-bit Hex, and 7
     * does the same.
     */
    public void setOutputFormat(int index) {
        int count = ComboFmtOutput.getItemCount() - 1;
        index = Math.min(index, count);
        ComboFmtOutput.setSelectedIndex(index);
        // Index 3 becomes 4 here; convertFormatValue would give eFmt32 for either, so the stored
        // format is the same.
        if (index == maxcomboIndex) {
             index++;
        }
       // The field is assigned here directly, so the stored format does not depend on the combo
       // listener running.
       m_eOutputFormat = convertFormatValue(index);
    }

    /**
     * Returns the eFormat number rather than the combo index, so the results are 0, 1, 2 or 4.
     * Passing the result back to setOutputFormat selects the same entry, because 4 clamps to 3.
     */
    public int getOutputFormat() {
        int value = m_eOutputFormat.value();
        if (value == maxcomboIndex) { // there is no combo entry for 24-bit Hex
            value++;
        }
        return value;
    }

    public void setInputFormat(int index) {
        // The clamp uses the output combo's count; initComboBoxes gives both combos the same four
        // entries, so the limit is 3 for either.
        int count = ComboFmtOutput.getItemCount() - 1;
        index = Math.min(index, count);
        ComboFmtInput.setSelectedIndex(index);
        if (index == maxcomboIndex) {
             index++;
        }
       // As in setOutputFormat, indexes 3 and 4 both end as eFmt32.
       m_eInputFormat = convertFormatValue(index);
    }

    /**
     * Same mapping as getOutputFormat: returns 0, 1, 2 or 4 for the input format.
     */
    public int getInputFormat() {
        int value = m_eInputFormat.value();
        if (value == maxcomboIndex) {
            value++;
        }
        return value;
    }


    /**
     * The field is set here as well as on the buttons, because setSelected called from code does
     * not fire the action listeners that update m_bCaptureOn on a user click.
     */
    public void setCaptureOn(boolean bCaptureOn) {
        m_bCaptureOn = bCaptureOn;
        RBCaptureOn.setSelected(m_bCaptureOn);
        RBCaptureOff.setSelected(!m_bCaptureOn);
        updateFileCaptureControls();
    }

    public boolean getCaptureOn( ) {
        return m_bCaptureOn;
    }

    /**
     * Updates only the stored path and the text field; getCaptureFile keeps returning whatever the
     * chooser last picked.
     */
    public void setCaptureFilePath(String lastPath) {
      m_LastPath = lastPath;
      TFCaptureFilename.setText(m_LastPath);
    }

    /**
     * Returns the last path set by setCaptureFilePath or by the chooser; text typed straight into
     * the filename field is not read back here.
     */
    public String getCaptureFilePath() {
        return m_LastPath;
    }

    public File getCaptureFile() {
        return m_OutFile;
    }

    public void setDialogDescriptor (DialogDescriptor desc) {
        this.desc = desc;
    }

    /**
     * Looks the key up in this class's bundle and returns the given default when NbBundle reports
     * the key as missing, so a missing label does not abort panel setup.
     */
    private String getBundleMessage(String bundleID, String defaultMessage) {
        String msg = new String();
        try {
            msg = NbBundle.getMessage(MCHPAppIOPropPanel.class, bundleID);
        }
        catch (java.util.MissingResourceException ex) {
            msg = defaultMessage;
        }
        return msg;
    }


    /**
     * Entry order must match convertFormatValue, since a combo index is what gets mapped to a
     * format; 24-bit Hex gets no entry.
     */
    private boolean initComboBoxes() {
        String [] text = new String[4];

        text[0] = getBundleMessage("CTL_AppIO_Combo_Fmt_Text","Text");
        text[1] = getBundleMessage("CTL_AppIO_Combo_Fmt_8_bit","8-bit Hex");
        text[2] = getBundleMessage("CTL_AppIO_Combo_Fmt_16_bit", "16-bit Hex");
        text[3] = getBundleMessage("CTL_AppIO_Combo_Fmt_32_bit", "32-bit Hex");

        for (int J= 0; J < 4; J++){
            // Each item carries its own index J next to the label, and both combos get identical
            // lists.
            ComboFmtInput.addItem(new ComponentItemData(text[J], J));
            ComboFmtOutput.addItem(new ComponentItemData(text[J], J));
        }

        // setup the button groups
        buttonGroup1.add(RBCaptureOn);
        // Grouping makes the two capture buttons mutually exclusive; the ButtonGroup itself is
        // created in initComponents.
        buttonGroup1.add(RBCaptureOff);

        return true;
    }

    /**
     * Filename entry and browsing are possible only while capture is on.
     */
    private void  updateFileCaptureControls() {
        BtnCaptureBrowse.setEnabled(m_bCaptureOn);
        TFCaptureFilename.setEnabled(m_bCaptureOn);
    }

    /**
     * Empties both format combos; while they stay empty, the item-count clamp in the format
     * setters gives -1.
     */
    protected boolean clearComboBoxes() {
        ComboFmtInput.removeAllItems();
        ComboFmtOutput.removeAllItems();
        return true;
    }

    /**
     * Opens a save dialog for a single .txt file and, on approval, stores the file and shows its
     * canonical path. The result is always true, whether the dialog was approved or cancelled.
     */
    protected boolean handleFileChooser() {
        MCHPFileChooser  chooser = new MCHPFileChooser(m_LastPath);

        int retval;
        // When the stored path names a file rather than a directory, JFileChooser opens in that
        // file's parent directory.
        chooser.setCurrentDirectory(new File(m_LastPath));
        FileNameExtensionFilter TXTfilter = new FileNameExtensionFilter("TXT files", "txt");
        chooser.setFileFilter(TXTfilter);
        chooser.setMultiSelectionEnabled(false);
        // Removing the accept-all filter leaves only .txt files listed; the chosen name is still
        // stored as typed, with no extension added.
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        retval = chooser.showSaveDialog(this);
        if (retval == JFileChooser.APPROVE_OPTION) {
            // The file is stored before the canonical path is resolved, so if that throws,
            // getCaptureFile returns the new file while the path string and text field keep the
            // old one.
            m_OutFile = chooser.getSelectedFile();
            try {
                m_LastPath = m_OutFile.getCanonicalPath().toString();
                TFCaptureFilename.setText(m_LastPath);
            } catch (IOException ex) {
                // ignored, the previous path is kept
            }
        }
        return true;
    }


    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        buttonGroup1 = new javax.swing.ButtonGroup();
        jPanelCapture = new javax.swing.JPanel();
        TFCaptureFilename = new javax.swing.JTextField();
        RBCaptureOff = new javax.swing.JRadioButton();
        RBCaptureOn = new javax.swing.JRadioButton();
        BtnCaptureBrowse = new javax.swing.JButton();
        jPanelFormat = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        ComboFmtOutput = new javax.swing.JComboBox();
        ComboFmtInput = new javax.swing.JComboBox();

        // Panel titles, button texts and labels are read from this class's bundle by key.
        jPanelCapture.setBorder(javax.swing.BorderFactory.createTitledBorder(org.openide.util.NbBundle.getMessage(MCHPAppIOPropPanel.class, "CTL_Panel_AppIO_Capture"))); // NOI18N
        jPanelCapture.setName(""); // NOI18N
        jPanelCapture.setOpaque(false);

        // The filename field's starting text comes from the bundle until setCaptureFilePath or the
        // chooser replaces it.
        TFCaptureFilename.setText(org.openide.util.NbBundle.getMessage(MCHPAppIOPropPanel.class, "MCHPAppIOPropPanel.TFCaptureFilename.text")); // NOI18N

        RBCaptureOff.setText(org.openide.util.NbBundle.getMessage(MCHPAppIOPropPanel.class, "MCHPAppIOPropPanel.RBCaptureOff.text")); // NOI18N
        RBCaptureOff.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                RBCaptureOffActionPerformed(evt);
            }
        });

        RBCaptureOn.setText(org.openide.util.NbBundle.getMessage(MCHPAppIOPropPanel.class, "MCHPAppIOPropPanel.RBCaptureOn.text")); // NOI18N
        RBCaptureOn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                RBCaptureOnActionPerformed(evt);
            }
        });

        BtnCaptureBrowse.setText(org.openide.util.NbBundle.getMessage(MCHPAppIOPropPanel.class, "MCHPAppIOPropPanel.BtnCaptureBrowse.text")); // NOI18N
        BtnCaptureBrowse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                BtnCaptureBrowseActionPerformed(evt);
            }
        });

        // Browse button and filename field share one row below the Off and On buttons; the
        // filename field stretches with the panel width.
        GroupLayout jPanelCaptureLayout = new GroupLayout(jPanelCapture);
        jPanelCapture.setLayout(jPanelCaptureLayout);
        jPanelCaptureLayout.setHorizontalGroup(
            jPanelCaptureLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelCaptureLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelCaptureLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelCaptureLayout.createSequentialGroup()
                        .addComponent(BtnCaptureBrowse)
                        .addGap(24, 24, 24)
                        .addComponent(TFCaptureFilename, GroupLayout.DEFAULT_SIZE, 410, Short.MAX_VALUE)
                        .addGap(122, 122, 122))
                    .addGroup(jPanelCaptureLayout.createSequentialGroup()
                        .addComponent(RBCaptureOff)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(RBCaptureOn)
                        .addContainerGap(537, Short.MAX_VALUE))))
        );
        jPanelCaptureLayout.setVerticalGroup(
            jPanelCaptureLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelCaptureLayout.createSequentialGroup()
                .addGroup(jPanelCaptureLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(RBCaptureOff)
                    .addComponent(RBCaptureOn))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelCaptureLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(TFCaptureFilename, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(BtnCaptureBrowse))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanelFormat.setBorder(javax.swing.BorderFactory.createTitledBorder(org.openide.util.NbBundle.getMessage(MCHPAppIOPropPanel.class, "CTL_Panel_AppIO_Format"))); // NOI18N

        jLabel1.setText(org.openide.util.NbBundle.getMessage(MCHPAppIOPropPanel.class, "MCHPAppIOPropPanel.jLabel1.text")); // NOI18N

        jLabel2.setText(org.openide.util.NbBundle.getMessage(MCHPAppIOPropPanel.class, "MCHPAppIOPropPanel.jLabel2.text")); // NOI18N

        ComboFmtOutput.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ComboFmtOutputActionPerformed(evt);
            }
        });

        ComboFmtInput.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ComboFmtInputActionPerformed(evt);
            }
        });

        GroupLayout jPanelFormatLayout = new GroupLayout(jPanelFormat);
        jPanelFormat.setLayout(jPanelFormatLayout);
        jPanelFormatLayout.setHorizontalGroup(
            jPanelFormatLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelFormatLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelFormatLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE)
                    .addComponent(ComboFmtOutput, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE))
                .addGap(45, 45, 45)
                .addGroup(jPanelFormatLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel2)
                    .addComponent(ComboFmtInput, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(21, Short.MAX_VALUE))
        );

        // Gives the two labels the same width and the two combos the same width, so the input
        // column lines up with the output column.
        jPanelFormatLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[] {jLabel1, jLabel2});

        jPanelFormatLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[] {ComboFmtInput, ComboFmtOutput});

        jPanelFormatLayout.setVerticalGroup(
            jPanelFormatLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelFormatLayout.createSequentialGroup()
                .addGroup(jPanelFormatLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanelFormatLayout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(ComboFmtInput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanelFormatLayout.createSequentialGroup()
                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(ComboFmtOutput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The two labels also share one height, which keeps the combos beneath them on the same
        // baseline.
        jPanelFormatLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new Component[] {jLabel1, jLabel2});

        // Stacks the format panel above the capture panel; only the capture panel grows when the
        // dialog is enlarged.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanelFormat, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jPanelCapture, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanelFormat, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jPanelCapture, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Sets the name a screen reader announces for the capture panel.
        jPanelCapture.getAccessibleContext().setAccessibleName(org.openide.util.NbBundle.getMessage(MCHPAppIOPropPanel.class, "MCHPAppIOPropPanel.jPanel1.AccessibleContext.accessibleName")); // NOI18N
    }//GEN-END:initComponents
 

    private void ComboFmtOutputActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ComboFmtOutputActionPerformed
         // JComboBox sends this command when the selection changes, so editor edits with other
         // commands leave the format alone.
         if ("comboBoxChanged".equals(evt.getActionCommand())) {
            int index = ComboFmtOutput.getSelectedIndex();
            m_eOutputFormat =  convertFormatValue(index);
         }
    }//GEN-LAST:event_ComboFmtOutputActionPerformed

    private void ComboFmtInputActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ComboFmtInputActionPerformed
         // Same check as for the output combo: only a selection change updates the input format.
         if ("comboBoxChanged".equals(evt.getActionCommand())) {
            int index = ComboFmtInput.getSelectedIndex();
             m_eInputFormat = convertFormatValue(index);
         }
    }//GEN-LAST:event_ComboFmtInputActionPerformed

    private void RBCaptureOffActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_RBCaptureOffActionPerformed
        // Runs on a user click, keeping the field in step with the button and disabling the
        // filename controls.
        m_bCaptureOn = false;
        updateFileCaptureControls();
    }//GEN-LAST:event_RBCaptureOffActionPerformed

    private void RBCaptureOnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_RBCaptureOnActionPerformed
        // Runs on a user click and enables the filename field and browse button.
        m_bCaptureOn = true;
        updateFileCaptureControls();
    }//GEN-LAST:event_RBCaptureOnActionPerformed

    private void BtnCaptureBrowseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_BtnCaptureBrowseActionPerformed
        // The always-true result of handleFileChooser is not needed here.
        handleFileChooser();
    }//GEN-LAST:event_BtnCaptureBrowseActionPerformed
 

  // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton BtnCaptureBrowse;
    /**
     * Both format combos hold ComponentItemData entries added by initComboBoxes.
     */
    private javax.swing.JComboBox ComboFmtInput;
    private javax.swing.JComboBox ComboFmtOutput;
    private javax.swing.JRadioButton RBCaptureOff;
    private javax.swing.JRadioButton RBCaptureOn;
    private javax.swing.JTextField TFCaptureFilename;
    /**
     * Holds RBCaptureOn and RBCaptureOff once initComboBoxes has run.
     */
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanelCapture;
    private javax.swing.JPanel jPanelFormat;
    // End of variables declaration//GEN-END:variables

}
