/*
 * Builds a modal file chooser dialog in steps that must run in order: createDialog, then
 * createChooser, then displayDialog, and finally getChoice. displayDialog blocks until the
 * chooser's action listener disposes the dialog. The listener is the only code that writes choice,
 * so getChoice returns the absolute path after Select and stays empty after cancel or a window
 * close.
 */
package com.microchip.mplab.mdbcore.pm5.environments;

import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ChooserDialogCreator 
{
    private JDialog theDialog;
    private String choice = "";
    private JFileChooser theChooser;
    
    //dialog size in pixels
    private int length = 600;
    /**
     * With these values the dialog is 600 by 400 pixels: length is the horizontal size and width
     * the vertical one, as passed to setSize.
     */
    private int width = 400;
    
    public void createDialog(String title)
    {
        theDialog = new JDialog();
        theDialog.setAlwaysOnTop(true);
        theDialog.setTitle(title);
        theDialog.setModal(true);
        
        //Position Dialog based off mouse position
        Point point = MouseInfo.getPointerInfo().getLocation();
        // Shifts left by half of the 600-pixel length so the dialog is horizontally centred on the
        // pointer, with its top edge at the pointer's height.
        point.x -= length/2;
        theDialog.setLocation(point);
        
        theDialog.setSize(new Dimension(length, width));
    }
    
    public void createChooser(boolean foldersOnly, String initialDir, String fileType)
    {
        theChooser = new JFileChooser();
        
        theChooser.setCurrentDirectory(new File(initialDir));
        
        if(foldersOnly)
        {
            theChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
        
        getFilter(fileType);
        
        
        theChooser.addActionListener(action -> 
        {
            // Matches the chooser's approve and cancel commands. The dialog is disposed in both
            // cases so that the blocking setVisible call in displayDialog returns.
            if(action.getActionCommand().contains("ApproveSelection"))
            { 
                choice = theChooser.getSelectedFile().getAbsolutePath();
                theDialog.dispose();
            }
            else if(action.getActionCommand().contains("CancelSelection"))
            {
                theDialog.dispose();
            }
        });
        
        theChooser.setApproveButtonText("Select");
    }
    
    public void displayDialog()
    {
        theDialog.add(theChooser);
        theDialog.setVisible(true);
    }
    
    public String getChoice()
    {
        return choice;
    }
    
    private void getFilter(String type)
    {
        FileNameExtensionFilter filter = null;
        
        if(type != null)
        {
            //This is where you tell the chooser the types of files you want it to filter
            if(type.equals("sqtp"))
            {
                filter = new FileNameExtensionFilter("SQTP FILES", "sqtp", "SQTP");
            }
        }
        
        if(filter != null)//only when a known file type was given
            theChooser.setFileFilter(filter);
    }
}
