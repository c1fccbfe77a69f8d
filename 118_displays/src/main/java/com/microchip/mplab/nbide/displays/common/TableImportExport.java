/*
 * Exports a range of table cells to a tab-delimited or one-value-per-line text file, and imports
 * hex words from such a file into the model's memory. Both flows run in the same order.
 * getTableRange shows a modal range dialog and turns the choice into a start and end address, and
 * getTableImportExportFilename picks an .mch file. The cells are then written, or the words parsed
 * and stored, with a wait cursor shown meanwhile. The last chosen file path is static and shared
 * between instances.
 */
package com.microchip.mplab.nbide.displays.common;

import com.microchip.mplab.nbide.displays.cell.TCellData;
import com.microchip.mplab.nbide.displays.cell.TCellPos;
import com.microchip.mplab.nbide.displays.models.TModelBase;
import com.microchip.mplab.nbide.displays.models.TModelHexLinear;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.FormatFlagsConversionMismatchException;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.Exceptions;

/**
 * Import / Export Utility for Displays
 * 
 */
public class TableImportExport {
       
    TModelBase m_model;
    JTable m_table;
    
    int m_StartLine;
    int m_EndLine;
    long m_StartAddr;
    long m_EndAddr;
    boolean m_bValueIsAddress;
    boolean m_bSingleColumn;
    /**
     * Set by the dialog's OK button and cleared by Cancel; export and import both stop when it is
     * false.
     */
    boolean m_bRangeOK = false;
    
    /**
     * Radix for parsing imported words; import also uses it as the split limit.
     */
    final int BASE16    = 16;
    final String DELIMITER = "\t"; 
    /**
     * Ends each value in single-column export; delimited rows end with the platform separator
     * instead.
     */
    final String ENDLINE   = "\r\n";
  
    static String m_LastPath = "."; // initial path is current directory !
    
    
    public TableImportExport(TModelBase model) {
        m_model = model;
        m_table = m_model.getTable();
    }
    
    // Open dialog when bOpenFile, otherwise save dialog; null on cancel
    File getTableImportExportFilename(boolean bOpenFile) {
        File outFile = null;
        
        MCHPFileChooser chooser = new MCHPFileChooser(m_LastPath);
        chooser.setCurrentDirectory(new File(m_LastPath));
        chooser.setMultiSelectionEnabled(false);
        chooser.setAcceptAllFileFilterUsed(false);
        
        // Only .mch files are offered, with no all-files filter.
        FileNameExtensionFilter MCHfilter = new FileNameExtensionFilter("MCH files","mch");
        chooser.setFileFilter(MCHfilter);
        
        chooser.setFileSelectionMode(javax.swing.JFileChooser.FILES_ONLY);
        int retval = javax.swing.JFileChooser.CANCEL_OPTION;
               
        if (bOpenFile) {
            
            retval = chooser.showOpenDialog(m_table);
            
        } else {            
            
            retval = chooser.showSaveDialog(m_table);
        } 
                
        if (retval == javax.swing.JFileChooser.APPROVE_OPTION) {
          
            outFile  = chooser.getSelectedFile();
            try {

                // If the path cannot be resolved the error is only printed and the file is still
                // returned.
                m_LastPath = outFile.getCanonicalPath().toString();                

            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
            
        }        
        return outFile;
    } 
    
    
    
    
    
// -------------------------------------------------------- 
// Export
// -------------------------------------------------------- 

    public boolean exportTableFile() {
        
        
        // Returns false when either dialog is cancelled, and true otherwise, also when the write
        // fails, in which case the error is only printed.
        getTableRange(false); // false -> export  
        if (!m_bRangeOK) return false;
                  
        File expFile = getTableImportExportFilename(false); // false -> save as
        if (!(expFile instanceof File)) return false;
        
        // The wait cursor goes on the root pane's content pane and is restored after writing, so
        // the table must already sit inside a root pane.
        Container contentPane = m_table.getRootPane().getContentPane();
        Cursor currentCursor = contentPane.getCursor();
        contentPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        
        // The addresses are already normalised by getTableRange, which derives them from lines
        // when line mode was chosen.
        TCellPos StartPos = m_model.getPosFromAddress(m_StartAddr);
        TCellPos EndPos = m_model.getPosFromAddress(m_EndAddr);
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(expFile));
            
            WriteFileExport(writer, StartPos, EndPos, m_bSingleColumn); // Single Column flag;
            
            writer.close();
            
        } catch (IOException e) {
            System.err.println(e);

        } catch (java.util.FormatFlagsConversionMismatchException f) {            
           System.err.println(f);
           System.err.println(f.getConversion());
        }   
        
        contentPane.setCursor(currentCursor);
        
        return true;
        
    }
    

    
    
    
    /**
     * Writes cells from StartPos to EndPos in row order. Within a row, columns run from StartCol
     * up to LastCol - 1; on the last row LastCol becomes EndPos.col + 1, so EndPos's own cell is
     * included. E.g. start (2,3), end (4,5) and 9 columns: row 2 writes columns 3 to 7, row 3
     * writes 1 to 7, and row 4 writes 1 to 5. Always returns true.
     */
    boolean WriteFileExport(BufferedWriter writer, TCellPos StartPos, TCellPos EndPos, boolean bSingleColumn)
                        throws IOException {
                
        String szText;

        int StartCol = StartPos.col;
        int LastCol,Col,Row;
       
        LastCol = m_model.getColumnCount()-1;
        for (Row = StartPos.row; Row <= EndPos.row; Row++) {
            
            if (Row == EndPos.row) {
                LastCol = EndPos.col + 1;
            }  
                          
            for (Col = StartCol; Col < LastCol; Col++) {                            
                  
                TCellData cellData = m_model.getCellData(Row, Col);
                if (cellData instanceof TCellData) {
                    szText = cellData.GetText();
                        
                    
                    if (bSingleColumn) {
                        // Single-column mode ends every value with CRLF, giving one value per
                        // line; otherwise values are tab-terminated and the row ends at newLine
                        // below.
                        szText = szText + ENDLINE;
                    
                    } else {
                        // delimited
                        szText = szText + DELIMITER;
                    }                    

                    writer.write(szText);
                    
                }                
            }       
            if (!bSingleColumn) writer.newLine();
            // Rows after the first start at column 1, so column 0 is written only when the first
            // row starts there.
            StartCol = 1;   
        }
        return true;
    }
    
    
    

// -------------------------------------------------------- 
// Import
// -------------------------------------------------------- 
    public boolean importTableFile() {        
        // Debug switch; count advances only when it is true.
        boolean DBG_SHOW_IMPORT = false;        
        int count = 0;
        
        // Returns false when a dialog is cancelled, and true otherwise, even when reading fails.
        getTableRange(true); // import ok OK or Cancel
        if (!m_bRangeOK) return false;
                
        // Words go to consecutive addresses from the range start; words beyond the end address are
        // parsed but not stored.
        long lAddress   = m_StartAddr;
        long LastAddr   = m_EndAddr;
        
        File impFile = getTableImportExportFilename(true); // true -> Open Dialog !
        if (!(impFile instanceof File)) return false; // Cancel has been hit 
        
        Container contentPane = m_table.getRootPane().getContentPane();
        Cursor currentCursor = contentPane.getCursor();
        contentPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        
        // When the model is a TModelHexLinear, writes go through HexWriteWord; otherwise they go
        // straight to the physical memory.
        TModelHexLinear hexModel = null; // Since TModelHexLinear has Write Word methods.

        if (m_model instanceof TModelHexLinear) {
            
            hexModel = (TModelHexLinear)m_model;            
        }

        BufferedReader reader = null;
        
        try {                        
            reader = new BufferedReader(new FileReader(impFile));
            
            if (reader instanceof BufferedReader) {
                
                
                String inStr;
                
                // The inner loop reads to end of file, after which ready() is false and the outer
                // loop ends; an empty file stores nothing.
                while (reader.ready()) {
                    while((inStr = reader.readLine()) != null){
                        
                        if (DBG_SHOW_IMPORT) {
                            count++; // entered 
                        }
                        
                        inStr = inStr.trim();                        
                        // After trimming, the line is split on tabs into at most 16 pieces. With
                        // 20 words, the 16th piece keeps "w16\tw17..." together, fails to parse
                        // and is skipped, so words 16 to 20 cost one address step instead of five.
                        String[] arraySplit = inStr.split(DELIMITER, BASE16);
                        
                        
                                                
                        int j;
                        int last = arraySplit.length;
                        // A blank line still yields one empty piece, which fails to parse but
                        // still advances the address by one word.
                        last = Math.max(1, last);
                        
                        for(j=0; j < last; j++) {  
                                                        
                            try {

                                // Each piece is read as hex, e.g. "1F" gives 31; a piece that is
                                // not hex is skipped but still takes an address.
                                Long inword = Long.parseLong(arraySplit[j],BASE16);

                                if (lAddress <= LastAddr) {

                                    if (hexModel instanceof TModelHexLinear) {                  

                                        hexModel.HexWriteWord(lAddress, inword);                         
                                        
                                    }  else {
                                        m_model.m_Memory.GetPhysicalMemory().WriteWord(lAddress, (long)inword);
                                    }
                                }
                                    
                            } catch( NumberFormatException nfex) {
                                // not a hex word, skip it
                            } // try
                            
                            // Advances for every piece, stored or not, by the model's word
                            // increment.
                            lAddress += m_model.getWordIncrement();
                        } // for j
                        
                    } // while String getLine
                    
                } // reader.ready()
                
                reader.close();
                
            } // 

            
        } catch (IOException e) {
            System.err.println(e);

        } catch (FormatFlagsConversionMismatchException f) {            
           System.err.println(f);
           System.err.println(f.getConversion());
        }  
        
        
        // Committed once after all lines, even when reading stopped on an error or nothing was
        // stored.
        m_model.m_Memory.GetPhysicalMemory().CommitToTarget();
        contentPane.setCursor(currentCursor);
        
        return true;
        
    }
    
    
   
// Range 
// 
    //For Import bImport = true;
    public boolean getTableRange(boolean bImport)
    {
        // Blocks on the modal dialog; the checks below run even after Cancel, and the return value
        // reports whether OK was pressed.
        ShowTableRangeDlg(bImport);     
        
        if (m_model.is32Family()) {
        }
        
        // Line mode: the start is the address at column 1 of the start line, and the end is the
        // address at the last column of the end line.
        if(!m_bValueIsAddress) {
            // convert start-end lines into addresses.
            //
            TCellPos pos = new TCellPos();
            pos.row = m_StartLine;
            pos.col = 1;
            
            m_StartAddr = m_model.getAddressFromPos(pos);
            
            pos.row = m_EndLine;
            pos.col = m_model.getColumnCount()-1;
            
            m_EndAddr = m_model.getAddressFromPos(pos);
            
        }
        
        // Final check of range
        // 

        if (m_StartAddr < m_model.getAddressBegin() ) m_StartAddr = m_model.getAddressBegin();
        else if (m_StartAddr > m_model.getAddressEnd() ) m_StartAddr = m_model.getAddressEnd();
        
        // The end is clamped like the start above; e.g. with a span of 0 to 0xFFF, an address of
        // 0x2000 becomes 0xFFF.
        if (m_EndAddr < m_model.getAddressBegin() ) m_EndAddr = m_model.getAddressBegin();
        else if (m_EndAddr > m_model.getAddressEnd() ) m_EndAddr = m_model.getAddressEnd();
        
        // E.g. start 0x200, end 0x100 and increment 2 give end 0x202; equal ends are kept, so a
        // one-word range is allowed.
        if (m_EndAddr < m_StartAddr ) m_EndAddr = m_StartAddr + m_model.getWordIncrement();
        
        return m_bRangeOK;
    }
    
    /**
     * Shows the modal range dialog, titled for import or export by bImport, and on OK copies its
     * values into this object's range fields.
     */
    public void ShowTableRangeDlg(boolean bImport) {

        // One-element arrays let the listener reach the descriptor and dialog created after it;
        // both slots are filled before the dialog is shown.
        final DialogDescriptor[] descriptorRef = new DialogDescriptor[1];
        final Dialog[] dialogRef = new Dialog[1];

        TCellPos m_CurrentPos = m_model.getCurrentPosition();
        final DlgTableRange dlg = new DlgTableRange(m_model, m_CurrentPos, bImport);
        JComponent content = dlg;

        // Listener for all buttons
        ActionListener buttonsActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                if (descriptorRef[0].getValue() == DialogDescriptor.OK_OPTION) {
                    
                    dlg.OnOK();
                    m_StartAddr =    dlg.getStartAddress();
                    m_EndAddr =      dlg.getEndAddress();
                    m_StartLine =    dlg.getStartLine();
                    m_EndLine =      dlg.getEndLine();
                    m_bSingleColumn = dlg.getSingleColumn();
                    m_bValueIsAddress = dlg.getValueIsAddress();
                    
                    m_bRangeOK = true;
                    
                    dialogRef[0].setVisible(false);
                } else if (descriptorRef[0].getValue() == DialogDescriptor.CANCEL_OPTION) {
                    
                    dialogRef[0].setVisible(false);
                    m_bRangeOK = false;
                }
            }
        };

        String title;
        
        if (bImport) {
        
            title = BundleMessages.getBundleMessage("Dialog_Title_Range_Import","Import Table Range");
            
        } else {
            title = BundleMessages.getBundleMessage("Dialog_Title_Range_Export","Export Table Range");
        }
        
        
        DialogDescriptor descriptor = new DialogDescriptor(content, title, true, DialogDescriptor.OK_CANCEL_OPTION, DialogDescriptor.OK_OPTION, DialogDescriptor.DEFAULT_ALIGN, null, buttonsActionListener);

        // With no closing options, buttons do not close the dialog by themselves; the listener
        // stores the values first and then hides it.
        descriptor.setClosingOptions(new Object[]{});

        Dialog dialog = DialogDisplayer.getDefault().createDialog(descriptor);
        dialog.pack();

        descriptorRef[0] = descriptor;
        dialogRef[0] = dialog;
        
        // Blocks until the listener hides the dialog.
        dialog.setVisible(true);
    }

        
}
