/*
 * Lays out and draws a two-sided package. The constructor derives the pin count from the package
 * name and gives half the pins to a left column and half to a right one; the compute* overrides
 * then size the body and its margins. A name containing dfn draws the body across the pins, and
 * any other name keeps the pins outside it.
 */
package com.microchip.mplab.modules.pcg.core.ui.pin;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Locale;

public class RectanglePackage extends GraphicalPackage {

	private final static int DRAWING_AS_DFN = 1;
	private final static int DRAWING_AS_PDIP = 0;
	int packageSize = 100;
	
	private int drawingAs = DRAWING_AS_PDIP;


	public RectanglePackage(String packageName) {
		super(packageName);

		drawingAs = packageName.toLowerCase(Locale.ENGLISH).contains("dfn") ? DRAWING_AS_DFN
				: DRAWING_AS_PDIP;

		// Strips the characters in the class [aA-zZ], which includes every ASCII letter, so a name
		// such as PDIP28 leaves 28 and a letters-only name leaves an empty string.
		String numberOfPins = packageName.replaceAll("[aA-zZ]", "");

		// Before we add the pins we need to know how many pins in the package
		if (!numberOfPins.isEmpty()) {
			totalPins = Integer.parseInt(numberOfPins);
		} else { // Can't read the max pins, let's try to guess
			// Without digits, the inherited totalPins is rounded up to a multiple of four in at
			// most three steps, e.g. 13 becomes 16.
			if ((totalPins % 4) != 0) {
				for (int i = 0; i < 3; i++) {
					totalPins++;
					if ((totalPins % 4) == 0) {
						break;
					}
				}
			}
		}

		// Pins split evenly over two columns; an odd count drops the last pin.
		pinsOnASide = totalPins / 2;

		int packageIndex = 1;

		FontMetrics fontMetrics = getFontMetrics(defaultFont);

		for (int i = 0; i < 2; i++) {
			if (i < 1) { // this is the left side
				// Pins are numbered 1..n in the left column and n+1..2n in the right, e.g. 28 pins
				// give 1–14 and 15–28; the two columns differ only in the fifth constructor
				// argument.
				for (int j = 0; j < pinsOnASide; j++) {
					GraphicalPin pin = new GraphicalPin(pinListener,
							fontMetrics, Integer.toString(packageIndex++),
							true, true, 15, 10);
					pin.getPopup().addPopupMenuListener(lis);
					pin.revalidate();
					pins.add(pin);
				}
			} else { // this is the right side
				for (int j = 0; j < pinsOnASide; j++) {
					GraphicalPin pin = new GraphicalPin(pinListener,
							fontMetrics, Integer.toString(packageIndex++),
							true, false, 15, 10);
					pin.getPopup().addPopupMenuListener(lis);
					pin.revalidate();
					pins.add(pin);
				}
			}
		}

		setOpaque(true);
		setToolTipText("Hover over pins for more information");

		// Bind the ratio.
		ratioChanged(0.2f, false);
		ratioChanged(-0.2f, true);
	}

	@Override
	protected int computePackageHeight() {
		// Pin heights plus a gap before, between and after them, e.g. 14 pins 10 high with 5-pixel
		// gaps give 140 + 75 = 215.
		return pins.get(0).getPreferredHeight() * pinsOnASide + pinSpaceSize
				* (pinsOnASide + 1);
	}

	@Override
	protected int computePackageWidth() {
		FontMetrics fontMetrics = getFontMetrics(deviceNameFont);
		int w = fontMetrics.stringWidth(deviceName);
		// The shifts double and quadruple: two pin-number widths and four label gaps are added
		// beside the device name.
		if (drawingAs == DRAWING_AS_PDIP) {
			// Give room for the pin numbers
			w += (getPinNumberMaxTextSize() << 1) + (packageToPinNumberSpace << 2);
		} else { // We are drawing a dfn, so the pins lie inside the body
			// Two extra pin lengths, with computePackageX moving left by one, let the body reach
			// over the pins on both sides.
			w += (getPinNumberMaxTextSize() << 1) + (packageToPinNumberSpace << 2)
					+ (pins.get(0).pinLength << 1);
		}
		return w;
	}

	@Override
	protected int computePackageX(int maxSize) {
		if (drawingAs == DRAWING_AS_PDIP) {
			return 20 + maxSize;
		} else {
			return 20 + maxSize - pins.get(0).pinLength;
		}

	}

	@Override
	protected int computePackageY(int maxSize) {
		return 20;
	}

	@Override
	protected int computeTotalHeight() {
		return computePackageHeight() + 40;
	}

	@Override
	protected int computeTotalWidth() {
		// Uses getPinDistance, which equals the non-DFN body width, so a DFN body, wider by two
		// pin lengths, does not widen the total.
		return 40 + maxSize * 2 + getPinDistance();
	}

	@Override
	protected void drawPackage(Graphics g) {
		g.setColor(Color.WHITE);
		g.fillRect(packageX, packageY, packageW, packageH);
		g.setColor(Color.BLACK);
		g.drawRect(packageX, packageY, packageW, packageH);
	}
	
	@Override
	protected int getPinDistance() {
		FontMetrics fontMetrics = getFontMetrics(deviceNameFont);
		int w = fontMetrics.stringWidth(deviceName);
		// Give room for the pin numbers
		w += (getPinNumberMaxTextSize() << 1) + (packageToPinNumberSpace << 2);
		return w;
	}
}
