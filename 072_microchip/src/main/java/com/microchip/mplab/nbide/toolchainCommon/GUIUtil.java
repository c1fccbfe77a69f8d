/*
 * Makes every pixel of an image whose RGB matches a given color fully transparent, by passing the
 * image's producer through an RGB filter and building a new image from the filtered source.
 */
package com.microchip.mplab.nbide.toolchainCommon;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;

public class GUIUtil {

    public static Image toTransparentImage(final Image img, final Color transparentColor) {
        final int transparentRGB = transparentColor.getRGB() & 0xffffff;

        ImageFilter transparentFilter = new RGBImageFilter() {

            @Override
            public int filterRGB(int x, int y, int rgb) {
                if ((rgb & 0xffffff) == transparentRGB) {
                    return rgb & 0xffffff; // set alpha to zero (0)
                }
                return rgb;
            }
        };

        //##### create a filtered image from the original one

        ImageProducer imgSrc = new FilteredImageSource(img.getSource(), transparentFilter);
        return Toolkit.getDefaultToolkit().createImage(imgSrc);
    }
}
