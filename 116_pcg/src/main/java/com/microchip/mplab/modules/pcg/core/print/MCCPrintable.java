/*
 * Frames every printed page and lets a subclass draw the content inside. The constructor loads the
 * watermark image once onto an opaque RGB canvas. For each page the subclass accepts, print sets a
 * 30-point border and draws the scaled watermark and the project name in a footer band. It then
 * calls printData with a copy of the page format whose height stops above that band, and a
 * graphics clipped to it. A page is drawn only when the watermark loaded, so setProjectName must
 * be called before printing.
 */
package com.microchip.mplab.modules.pcg.core.print;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.IOException;

import javax.imageio.ImageIO;

public abstract class MCCPrintable implements Printable{
	public static final int BORDER_SIZE = 30;
	public static final int BORDER_FOOTER_SIZE = 10;
	public static final int FOOTER_SIZE = 60;

	public MCCPrintable() {
		BufferedImage bi;
		try {
			// A failed read leaves wm null, and print then returns NO_SUCH_PAGE for every page.
			bi = ImageIO.read(MCCPrintable.class.getResource(IMAGE_WATER_MARK_PATH));
			wm = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_INT_RGB);
			wm.getGraphics().fillRect(0, 0, wm.getWidth(), wm.getHeight());
			wm.getGraphics().drawImage(bi, 0, 0, null);
		} catch (IOException ioe) {
		}
	}

	public static final String IMAGE_WATER_MARK_PATH = "/com/microchip/mplab/modules/pcg/core/ui/resources/mcc_watermark.png";

	BufferedImage wm = null;

	String projectName;

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	@Override
	public final int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		if (isValidPage(pageIndex)) {
			Paper p = pageFormat.getPaper();
			// getPaper returns a copy, so the border only takes effect once setPaper stores it
			// back into the caller's format.
			p.setImageableArea(BORDER_SIZE, BORDER_SIZE, p.getWidth() - (2 * BORDER_SIZE), p.getHeight() - (2 * BORDER_SIZE));
			pageFormat.setPaper(p);
			if (wm != null) {
				// Draw the watermark by scaling it down
				double factW = pageFormat.getWidth() / (4 * wm.getWidth());
				double factH = pageFormat.getHeight() / (10 * wm.getHeight());
				double fact = Math.min(factW, factH);
				Graphics2D g2d = (Graphics2D) (graphics.create());
				g2d.translate((int) pageFormat.getImageableX(), (int) (pageFormat.getHeight() - BORDER_FOOTER_SIZE - (fact *
							  wm.getHeight())));
				g2d.scale(fact, fact);
				g2d.drawImage(wm, 0, 0, null);
				g2d.dispose();

				// Draw the project name in the footer, right-aligned when it fits
				graphics.setColor(Color.BLACK);
				// The footer font is half the scaled watermark height, 19.125 in the example.
				graphics.setFont(graphics.getFont().deriveFont((float) ((fact * wm.getHeight()) / 2)));
				FontMetrics fontMetrics = graphics.getFontMetrics();
				int maxX = (int) (pageFormat.getImageableX() + pageFormat.getImageableWidth());
				// With no room, the name starts just right of the watermark: 153+30=183. If it is
				// narrower than maxX-startX (582-183=399 in the example), it is right-aligned to
				// end at 582.
				int startX = (int) (fact * wm.getWidth()) + BORDER_SIZE;
				final int sw = fontMetrics.stringWidth(projectName);
				if (sw < (maxX - startX)) {
					startX = maxX - sw;
				}
				int y = (int) (pageFormat.getHeight() - BORDER_FOOTER_SIZE - (fact * wm.getHeight()));
				// The baseline sits half the band below its top plus a quarter font height:
				// 743+19+height/4.
				y = y + (((int) (fact * wm.getHeight())) >> 1) + (fontMetrics.getHeight() >> 2);
				graphics.drawString(projectName, startX, y);
				// The copy made below inherits this color and font, so printData starts with white
				// and the enlarged font.
				graphics.setColor(Color.WHITE);
				// Draw the actual page
				PageFormat pf = (PageFormat) pageFormat.clone();
				Paper pfPaper = pf.getPaper();
				// The content height is the page height minus the top border and the footer band:
				// 792-30-38.25=723.75.
				pfPaper.setImageableArea(pageFormat.getImageableX(), pageFormat.getImageableY(), pageFormat.getImageableWidth(),
											   pageFormat.getHeight() - BORDER_SIZE
											   - (fact * wm.getHeight()));
				pf.setPaper(pfPaper);
				
				final Graphics create = graphics.create();
				create.setClip((int)pageFormat.getImageableX(), (int)pageFormat.getImageableY(), (int)pf.getImageableWidth(), (int)pf.getImageableHeight());
				printData(create, pf, pageIndex);
				create.dispose();
				return PAGE_EXISTS;
			}
		}
		return NO_SUCH_PAGE;
	}

	protected abstract boolean isValidPage(int pageIndex);

	protected abstract void printData(Graphics graphics, PageFormat pageFormat, int pageIndex);
}
