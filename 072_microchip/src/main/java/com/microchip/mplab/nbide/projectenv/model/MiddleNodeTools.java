/*
 * Grouping node for sub-branches of the tool and resource trees, carrying its own icon and showing
 * nodeName as its text.
 */
package com.microchip.mplab.nbide.projectenv.model;

import com.microchip.mplab.nbide.projectenv.resource.UIUtils;

import javax.swing.ImageIcon;

public class MiddleNodeTools extends BranchNodeBase {
    public MiddleNodeTools(Object nodeName){
         super(nodeName);
         if(nodeName instanceof String)
             this.nodeName = (String) nodeName;
     }

	/**
	 * When nodeName is not a String, such as a parent node passed in, the display name falls back
	 * to middleName.
	 */
	public MiddleNodeTools(Object nodeName, String middleName, String iconPath){
         super(nodeName);
         if(nodeName instanceof String)
             this.nodeName = (String) nodeName;
		 else
             this.nodeName = middleName;
         m_ImageIcon = UIUtils.createImageIcon(iconPath);
     }

	@Override
     public ImageIcon getBranchNodeIcon(){
        return m_ImageIcon;
     }

	@Override
     public String toString(){
         return nodeName.toString();
     }
}
