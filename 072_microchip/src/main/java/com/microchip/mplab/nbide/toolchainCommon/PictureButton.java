/*
 * A Swing button drawn as an image that swaps between an "out" picture and an "in" picture as the
 * mouse enters and leaves. The default content area, border and focus ring are switched off, so
 * only the picture and any button content show. contains() limits hit testing to the current
 * image's non-transparent pixels. The Dimension passed in sets both the preferred and the maximum
 * size.
 */
package com.microchip.mplab.nbide.toolchainCommon;

import com.microchip.mplab.logger.MPLABLogger;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.PixelGrabber;
import java.util.logging.Level;

import javax.swing.JButton;

public class PictureButton extends JButton{
    private final Image imgIn;
    private final Image imgOut;
    private Image img;

    public PictureButton(Image imgOut, Image imgIn,Dimension d){
        this.imgIn = imgIn;
        this.imgOut = imgOut;
        this.img = imgOut;
        setContentAreaFilled(false);
        setBorderPainted(false);
        setFocusPainted(false);
        setMaximumSize(d);
        setPreferredSize(d);
        // Only entering and leaving matter here; presses and clicks are still handled by JButton
        // itself.
        this.addMouseListener(new MouseListener(){
            @Override
            public void mouseClicked(MouseEvent e){}

            @Override
            public void mousePressed(MouseEvent e) {}

            @Override
            public void mouseReleased(MouseEvent e) {}

            @Override
            public void mouseEntered(MouseEvent e) {
                setImageTo(imgIn);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setImageTo(imgOut);
            }
        });
    }

    @Override
    protected void paintComponent(Graphics g){
        // The image is drawn first, at the origin, so the button's own painting lands on top of
        // it.
        g.drawImage(this.img, 0, 0, null);
        super.paintComponent(g);
    }

    @Override
    public boolean contains(int x, int y) {
        boolean ret = false;
        // Any point outside the current image's width or height is outside the button.
        if(!(x >= this.img.getWidth(null) || x < 0 || y >= this.img.getHeight(null) || y < 0)){
            try {
                int[] pix = new int[1];
                PixelGrabber pg = new PixelGrabber(this.img, x, y, 1, 1, pix, 0, 0);
                if (!pg.grabPixels()) MPLABLogger.mplog.log(Level.SEVERE,"PictureButton::contains, cannot grab the pixels.");
                // A pixel is opaque when its alpha byte is nonzero. If grabbing fails, the array
                // keeps 0 and the point counts as outside.
                ret = (pix[0] & 0xFF000000) != 0;
            }
            catch (InterruptedException ex) {
                MPLABLogger.mplog.log(Level.SEVERE,"PictureButton::contains, cannot grab the pixels. ",ex);
            }
        }
        return ret;
    }

    private void setImageTo(Image i){
        // Repaints only on a real change, so repeated events for the same image do nothing.
        if(this.img != i){
            this.img = i;
            this.revalidate();
            this.repaint();
        }
    }
}
