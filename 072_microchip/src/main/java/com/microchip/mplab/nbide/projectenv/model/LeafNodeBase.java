/*
 * Swing tree node that keeps a display name plus an icon loaded through UIUtils from a resource
 * path; subclasses override toString and updateLeafNode to supply their tree text.
 */
package com.microchip.mplab.nbide.projectenv.model;

import com.microchip.mplab.nbide.projectenv.resource.UIUtils;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

public class LeafNodeBase extends DefaultMutableTreeNode {
    protected ImageIcon m_ImageIcon = null;
     /**
      * Set only when the constructor receives a String; otherwise it stays null.
      */
     public Object nodeName;

     public LeafNodeBase(Object nodeName){
         super(nodeName);
         if(nodeName instanceof String)
             this.nodeName = (String) nodeName;
     }

	 public LeafNodeBase(Object nodeName, String iconPath){
         super(nodeName);
         if(nodeName instanceof String)
             this.nodeName = (String) nodeName;
         m_ImageIcon = UIUtils.createImageIcon(iconPath);
     }

	 public void setBranchNodeIcon(String iconPath){
         m_ImageIcon = UIUtils.createImageIcon(iconPath);
     }

	 public ImageIcon getBranchNodeIcon(){
        return m_ImageIcon;
     }

     public String updateLeafNode(){
         // Default refresh just returns the name, which needs nodeName to have been set from a
         // String.
         return nodeName.toString();
     }

     public float getPercentUsed(){
         return ((float)-1.0);
     }

}
