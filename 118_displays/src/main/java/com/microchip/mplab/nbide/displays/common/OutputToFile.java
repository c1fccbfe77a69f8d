/*
 * Writes a chosen range of the model's table rows to a text file, either as tab-terminated fields
 * or as fixed-width columns under a centred header. ProcessOutputToFile runs the steps in order. A
 * modal range dialog fills the range fields, the range is turned into rows, a save dialog picks
 * the file, and then WriteFileOutput writes. FileFormatColumnHeader has to run before any row,
 * because it fills the per-column width and format vectors that the rows reuse. FileFieldCenter
 * pads with m_space, which ProcessOutputToFile fills with blanks first. The last chosen path is
 * static, so it carries over between instances.
 */
package com.microchip.mplab.nbide.displays.common;

import com.microchip.mplab.nbide.displays.cell.TCellData;
import com.microchip.mplab.nbide.displays.cell.TCellPos;
import com.microchip.mplab.nbide.displays.models.TModelBase;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.FormatFlagsConversionMismatchException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumn;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;

/**
 * OutputtoFile Utility 
 * 
 */
public class OutputToFile {
    /**
     * When true, every field is written as its text followed by a tab, header included, and no
     * width formats are built; otherwise columns are padded to fixed widths.
     */
    protected boolean m_bOTFTabDelimit;
                
    /**
     * Column argument meaning that every column is written, preceded by a header line.
     */
    final int NO_SINGLE_COL_SEL =  -1;
    final int CRLF_SIZE =           2;
    /**
     * Line-length limit: once a row's running text length reaches this, the rest of that row's
     * fields are dropped.
     */
    final int BUF_SIZE          = 1020;
    /**
     * Upper bound on a column width and on the padding taken from m_space, whose length it also
     * sets.
     */
    final int MAX_FIELD_SIZE    =  100;
    
    int m_nCharWidth;
    TModelBase m_model;
    JTable m_table;
    
    /**
     * Shared by all instances: holds the canonical path of the last file saved and seeds the next
     * save dialog.
     */
    static String m_LastPath = "."; // initial path is current directory !
    
    int m_StartLine;
    int m_EndLine;
    long m_StartAddr;
    long m_EndAddr;
    boolean m_bValueIsAddress;
    boolean m_bSingleColumn;
    /**
     * Set only by the range dialog's OK button; ProcessOutputToFile stops when it is false.
     */
    boolean m_bRangeOK = false;
    /**
     * Padding source for FileFieldCenter; it must be filled with spaces before use, since a new
     * char array holds NUL characters.
     */
    char[] m_space = new char[MAX_FIELD_SIZE];
    /**
     * Filled by FileFormatColumnHeader with one entry per view column, in view order; rows look
     * them up by view position.
     */
    Vector<Integer> m_vecColWidths;
    Vector<String> m_vecColFormat;
    
    /**
     * The table is taken from the model once and used for column-order mapping and as the dialogs'
     * parent.
     */
    public OutputToFile(TModelBase model) {
        m_model = model;
        m_table = m_model.getTable();
    }
    
    
    /**
     * Returns false only when the range dialog is not confirmed; a cancelled save dialog or a
     * failed write still returns true. Every call writes all columns with a header, since
     * SingleColumn stays NO_SINGLE_COL_SEL.
     */
    public boolean ProcessOutputToFile() {             
        
        int SingleColumn = NO_SINGLE_COL_SEL;
        
        int StartRow = 0;
        int EndRow = m_model.getRowCount();
        Arrays.fill(m_space, ' ');
        
        EndRow = 500;
        
        // Blocks on a modal dialog, then sets the range fields read below.
        getTableRange();
        if (!m_bRangeOK) return false;
              
        // In address mode both ends are mapped to the rows holding those addresses, and whole rows
        // are written, so partial rows at either end appear in full.
        if (m_bValueIsAddress) {
            TCellPos StartPos = m_model.getPosFromAddress(m_StartAddr);
            TCellPos EndPos = m_model.getPosFromAddress(m_EndAddr);
            StartRow = StartPos.row;
            EndRow = EndPos.row;
                        
        } else {
            // Only lines, not Column View - prevents confusion!
            // 
            StartRow = m_StartLine;
            EndRow = m_EndLine;
        }
        
        // Only .txt files are offered and there is no all-files filter; the dialog opens at the
        // last saved path.
        MCHPFileChooser chooser = new MCHPFileChooser(m_LastPath);
        chooser.setCurrentDirectory(new File(m_LastPath));
        FileNameExtensionFilter TXTfilter = new FileNameExtensionFilter("TXT files","txt");
        chooser.setFileFilter(TXTfilter);
        chooser.setMultiSelectionEnabled(false);
        chooser.setAcceptAllFileFilterUsed(false);

        chooser.setFileSelectionMode(javax.swing.JFileChooser.FILES_ONLY);
        
        int retval = chooser.showSaveDialog(m_table);
        if (retval == javax.swing.JFileChooser.APPROVE_OPTION) {
            
            File outFile  = chooser.getSelectedFile();
            try  {
                
                // Stored before writing, so the next dialog starts here even if the write then
                // fails.
                m_LastPath = outFile.getCanonicalPath().toString();
 
                // FileWriter replaces any existing content of the chosen file.
                BufferedWriter writer = new BufferedWriter(new FileWriter(outFile));
                
                WriteFileOutput(writer, StartRow, EndRow, SingleColumn);
                writer.close();
                
                
            } catch (IOException e) {
                // Errors are only printed to standard error; the user sees no message and the
                // method still returns true.
                System.err.println(e);
                
            } catch (java.util.FormatFlagsConversionMismatchException f) {
                System.err.println(f);
                System.err.println(f.getConversion());
                f.printStackTrace();
            }  
 
        }
        return true;
        
    }
    
    
    /**
     * Writes rows StartLine through EndLine inclusive, one output line per row. With
     * NO_SINGLE_COL_SEL a header is written first, and writing it rebuilds the width and format
     * vectors. With any other value the vectors stay empty and each field is the bare text of that
     * one column. Always returns true; write errors propagate as IOException.
     */
    boolean WriteFileOutput(BufferedWriter writer, int StartLine, int EndLine, int SingleColumn)
                            throws IOException {
        

        String szLine = ""; // line
        String szField = "";
        

        // Fresh vectors on each call, so widths follow the column sizes at the time of this
        // output.
        m_vecColWidths = new Vector<>();
        m_vecColFormat = new Vector<>();
        m_nCharWidth = 10;

        int lenVecColFormat = 0;
                
        if (SingleColumn == NO_SINGLE_COL_SEL) {
            
            String strColumn = FileFormatColumnHeader(StartLine);
            writer.write(strColumn);
            writer.newLine();
        }
        
        // Zero in tab mode or single-column mode, since no formats are built then.
        lenVecColFormat = m_vecColFormat.size();
        
        boolean bFirst = true;
        
        for (int Row = StartLine; Row <= EndLine; Row++) {
            
            szLine = "";
            
            int lenText = 0;
            
            int LastCol = m_model.getColumnCount()-1;
            for (int Col = 0; Col <= LastCol; Col++) {
                
                if (SingleColumn == NO_SINGLE_COL_SEL || SingleColumn == Col) {
                    
                    int ActualCol;
                    // Col is a view position; the model index is needed to fetch the cells, while
                    // the format vectors stay indexed by view position.
                    ActualCol = m_table.convertColumnIndexToModel(Col); 
                    
                    TableColumn pCol = m_model.getColumn(ActualCol);
                    TCellData cellData = m_model.getCellData(Row, ActualCol);
                    if (cellData instanceof TCellData) {
                        if (m_bOTFTabDelimit) {
                            szField = String.format("%s\t", cellData.GetText()); 
                        
                        } else if (SingleColumn != NO_SINGLE_COL_SEL) {
                            szField = String.format("%s", cellData.GetText());  
                        
                        } else if (Col < lenVecColFormat) {
                            
                            // The format is "%-Ns", so the text is left-aligned and padded to N
                            // characters; e.g. "%-8s" with "1F" gives "1F" plus six spaces.
                            String fmt = m_vecColFormat.elementAt(Col);
                            String val = cellData.GetText();
                            if (val.length() > 0) {
                                szField = String.format(fmt, val);
                            } else {
                                // An empty cell is formatted as one space so the field still pads
                                // to its full width and later columns stay aligned.
                                szField = String.format(fmt, " ");
                            }
                        }
                        
                        
                        // The length is counted even for dropped fields, so once the limit is
                        // passed every remaining field of the row is dropped too.
                        lenText += (szField.length());
                        if (lenText < BUF_SIZE) szLine += szField;
                    }
                }
            } // LastCol
            
            if (lenText < (BUF_SIZE - 2) ) lenText += CRLF_SIZE;
            
            writer.write(szLine);
            // Line ends come from BufferedWriter.newLine, the platform line separator.
            writer.newLine();
            
        } // for Row


        return true;
        
    } // WriteFileOutput
    
    
    
    
    /**
     * Returns one header line of column titles in view order. In fixed-width mode it first stores
     * a width and a "%-Ns" format for each column in the shared vectors used by WriteFileOutput,
     * then centres each title in that width. In tab mode it only joins the titles, each followed
     * by a tab.
     */
    String FileFormatColumnHeader(int FirstLine) {
                
        String retLine = "";
        String szField = "";
        StringBuilder szFormat = new StringBuilder();
        String szLine = "";
        
        
        if (FirstLine == 0 && m_model.is32Family()) FirstLine++;
        
        
        // Build a left-aligned format per column from its width
        
        if (!m_bOTFTabDelimit) {
            
            long LastCol = (m_model.getColumnCount()-1);
            for (int Col = 0; Col <= LastCol; Col++) {
                
                szFormat = new StringBuilder(""); // Clear format strings
                int Width = 0;

                int ActualCol;
                ActualCol = m_table.convertColumnIndexToModel(Col); 
                
                TableColumn pCol = m_model.getColumn(ActualCol);
                if (pCol instanceof TableColumn) {
                
                    // The pixel width is used directly as a character count, capped at
                    // MAX_FIELD_SIZE; e.g. a 64-pixel column gives a 64-character field and a
                    // 300-pixel column gives 100.
                    Width = pCol.getWidth(); 	// Pixels !!
                    Width = Math.min( Width, MAX_FIELD_SIZE );
                    // Zero is raised to one so the spec always carries a positive width, "%-1s"
                    // rather than "%-0s".
                    if (Width == 0) Width = 1;
                    
                    // Builds a format such as "%-64s"; the '%' is passed as an argument so it is
                    // not read as a conversion here.
                    szLine = String.format("%c-%ds", '%', Width);
                    szFormat.append(szLine);
                }
                
                // An entry is added for every column, even one that fails the check above (width
                // 0, empty format), so vector positions stay aligned with view positions.
                m_vecColWidths.addElement(Width);
                m_vecColFormat.addElement(szFormat.toString());
            }
            
        }
        
        // ----------------------------------------------------
        
        // Fill Column display
        // 
        
       
        szLine = "";
        int lenText = 0;

        int LastCol = m_model.getColumnCount()-1;
        for (int Col = 0; Col <= LastCol; Col++) {
                            
            int ActualCol;
            ActualCol = m_table.convertColumnIndexToModel(Col); 

            TableColumn pCol = m_model.getColumn(ActualCol);
        
            if (pCol instanceof TableColumn) {
                
                // The cast requires the header value to be a String.
                String colText = (String)pCol.getHeaderValue();
                
                if (m_bOTFTabDelimit) {
                    szField = String.format("%s\t", colText);              
                } else {
                    
                    int width = m_vecColWidths.get(Col);
                    
                    // The result is itself a format string, with the title as its argument.
                    String szzFormat = FileFieldCenter(colText, width, BUF_SIZE);
                    szField = String.format( szzFormat, colText);
                }
                
                lenText += (szField.length());
                if (lenText < BUF_SIZE) szLine += szField;
            }
        }
        if (lenText < ( BUF_SIZE - 2 - CRLF_SIZE) ) lenText += ( 2 * CRLF_SIZE);
        
        retLine = szLine;
        return retLine;
        
    } // FileFormatColumnHeader
    
    
    
    
    
    /**
     * Returns a format of left spaces, then "%Ls" with L the text length, then right spaces, which
     * centres szText in FieldWidth characters. The right pad is half the spare room rounded down,
     * and the left pad takes the rest, at least one. E.g. width 20 and "Data" give 8 and 8, so "
     * %4s        " is 20 characters; width 21 makes the left pad 9. Text longer than the field
     * gets one leading space, e.g. " %7s" for "Address" in width 5.
     */
    String FileFieldCenter(String szText, int FieldWidth, int MaxField) {

        StringBuilder retFormat = new StringBuilder();
        String retStr = "";
        
        String szSpace1 = "";
        String szSpace2 = "";
        
        int lenText = szText.length();
        // An empty title takes the width of the memory size in hex, at least 4; e.g. a size of
        // 0x10000 gives 5.
        if (lenText == 0) {
            // Check if it is the Hex address column
            // and use the memsize to give length, it's never empty !

            String address = String.format("%X", m_model.getMemorySize());
            lenText = address.length();
            lenText = Math.max(4, lenText);  
            
        }
        int lenField = Math.max(0, (FieldWidth - lenText)/2 );
        lenField = Math.min( lenField, MAX_FIELD_SIZE );
        int lenFormat = lenField;
        
        szSpace2 = String.copyValueOf(m_space, 0, lenField);
        
        lenField = FieldWidth - lenText - lenField;
        lenField = Math.max(1, lenField);
        lenFormat += lenField;
        szSpace1 = String.copyValueOf(m_space, 0, lenField);
        
        if (lenFormat > (MaxField - 2)) {
            retFormat.append("%s");
            
        } else {
            String temp = String.format("%c%d", '%', lenText);
            retFormat.append(szSpace1);
            retFormat.append(temp);
            retFormat.append("s");
            retFormat.append(szSpace1);
            
            retStr = String.format("%s%c%ds%s", szSpace1, '%', lenText, szSpace2);
        }
    
        return retStr;
        
    } // FileFieldCenter

    // Range 
    public void getTableRange()
    {

        // Modal: returns only after OK or Cancel has hidden the dialog, so the fields below hold
        // the new choice.
        ShowTableRangeDlg();
        
        // Clamp the address range to the model
        // 
        if (m_bValueIsAddress) {
            // The start is pulled into the model's address span; the end is only capped at its
            // top.
            long beginAddress = m_model.getAddressBegin();
            long endAddress = m_model.getAddressEnd();

            
            if (m_StartAddr < beginAddress ) m_StartAddr = beginAddress;
            else if (m_StartAddr > endAddress )  m_StartAddr = endAddress;

            if (m_EndAddr > endAddress )  m_EndAddr = endAddress;
            // An end not after the start becomes start plus one word increment; e.g. start 0x100,
            // end 0x100 and increment 2 give end 0x102.
            if (m_EndAddr <= m_StartAddr ) m_EndAddr = m_StartAddr + m_model.getWordIncrement();
            
        }

    } // getTableRange
    
    /**
     * Shows the modal range dialog and, on OK, copies its values into this object's range fields.
     */
    public void ShowTableRangeDlg() {

        // One-element arrays let the listener, built before the descriptor and dialog exist, reach
        // them; both slots are filled before the dialog is shown.
        final DialogDescriptor[] descriptorRef = new DialogDescriptor[1];
        final Dialog[] dialogRef = new Dialog[1];

        TCellPos m_CurrentPos = m_model.getCurrentPosition();        
        final DlgTableRange dlg = new DlgTableRange(m_model, m_CurrentPos, true);
        JComponent content = dlg;

        ActionListener buttonsActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                
                if (descriptorRef[0].getValue() == DialogDescriptor.OK_OPTION) {
                    // OnOK runs before the getters are read.
                    dlg.OnOK();
                    m_StartLine =    dlg.getStartLine();
                    m_EndLine =      dlg.getEndLine();
                    m_StartAddr =    dlg.getStartAddress();
                    m_EndAddr =      dlg.getEndAddress();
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
        
        DialogDescriptor descriptor = new DialogDescriptor(
            content, BundleMessages.getBundleMessage("Dialog_Title_Range_OTF","Output to File Range"), true, DialogDescriptor.OK_CANCEL_OPTION, DialogDescriptor.OK_OPTION, DialogDescriptor.DEFAULT_ALIGN, null, buttonsActionListener);

        // With no closing options, a button press does not close the dialog by itself; the
        // listener stores the values first and then hides it.
        descriptor.setClosingOptions(new Object[]{});

        Dialog dialog = DialogDisplayer.getDefault().createDialog(descriptor);
        
        dialog.pack();

        descriptorRef[0] = descriptor;
        dialogRef[0] = dialog;
        
        // Blocks until the listener hides the dialog.
        dialog.setVisible(true);
    }	
    
} // OutputToFile
