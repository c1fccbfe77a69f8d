package com.microchip.mplab.modules.mcc.modules.memory.v4;

import java.awt.Color;
import java.util.List;

import javax.swing.UIManager;

public class Memoryv4DefaultModeViewer extends com.microchip.mplab.modules.pcg.core.ModeContainer {

    /** Creates new form Memoryv4DefaultModeViewer */
    public Memoryv4DefaultModeViewer(List<com.microchip.mplab.modules.pcg.core.elements.Initializer> initializers) {
        // The base class is set up before the form, and the layout and initializers are applied
        // only after the components exist.
        super(true);        
        // init the components        
        initComponents();
        // give the base class a chance to work here
        super.relayout();
        // this is required to get the default reset initilizers        
        super.setInitializers(initializers);
        // set the default background color
        Color color = UIManager.getDefaults().getColor("PCG.backgroundColor");        
        // set it for this component
        setBackground(color);
        // set the background color for the settings panel
        settings.setBackground(color);      
    }
    
    @Override    
    protected void cleanUp(){   
        // The base class cleans up first, then every child component is removed from this
        // container.
        super.cleanUp();
        this.removeAll();
    }
    
    /**     
     * This method is called from within the constructor to     
     * initialize the form.     
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents    
    private void initComponents() {

        settings = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();

        // The UI delegate is cleared so the look and feel does not draw over the custom
        // background.
        setUI(null);

        // The border has no top edge, only left, right and bottom.
        settings.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 1, 1, 1, new java.awt.Color(0, 0, 0)));
        settings.setMaximumSize(new java.awt.Dimension(370, 376));

        jLabel3.setText("Flash Routines are included");

        javax.swing.GroupLayout settingsLayout = new javax.swing.GroupLayout(settings);
        settings.setLayout(settingsLayout);
        settingsLayout.setHorizontalGroup(
            settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(jLabel3)
                .addContainerGap(507, Short.MAX_VALUE))
        );
        settingsLayout.setVerticalGroup(
            settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(jLabel3)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The layout is set on the container from getIt, not on this object.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getIt());
        getIt().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(settings, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(settings, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 124, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents
    // Variables declaration//GEN-BEGIN:variables    
    private javax.swing.JLabel jLabel3;
    private javax.swing.JPanel settings;    
    // End of variables declaration//GEN-END:variables
}
