/*
 * Lays out and draws a four-sided package with a square body. The constructor derives the pin
 * count from the name and deals an equal share to each side, and the compute* overrides give equal
 * width and height. A name containing tqfp gives a round-cornered body with the pins outside it,
 * and any other name gives a plain rectangle drawn over the pins. convertToPackage switches
 * between the two styles on the existing pins, and canConvertTo limits switching to names
 * containing qfn or tqfp.
 */
package com.microchip.mplab.modules.pcg.core.ui.pin;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Locale;

public class SquarePackage extends GraphicalPackage {

	private final static int DRAWING_AS_QFN = 1;
	private final static int DRAWING_AS_TQFP = 0;
	/**
	 * QFN is the default; the constructor and convertToPackage overwrite it from the name.
	 */
	private int drawingAs = DRAWING_AS_QFN;

	public SquarePackage(String packageName) {
		super(packageName);

		drawingAs = packageName.toLowerCase(Locale.ENGLISH).contains("tqfp") ? DRAWING_AS_TQFP
				: DRAWING_AS_QFN;

		// Letters are removed, so a name like TQFP44 leaves 44; a name with no digits falls to
		// rounding the inherited totalPins up to a multiple of four.
		String numberOfPins = packageName.replaceAll("[aA-zZ]", "");

		// Before we add the pins we need to know how many pins in the package
		if (!numberOfPins.isEmpty()) {
			totalPins = Integer.parseInt(numberOfPins);
		} else { // Can't read the max pins, let's try to guess
			if ((totalPins % 4) != 0) {
				for (int i = 0; i < 3; i++) {
					totalPins++;
					if ((totalPins % 4) == 0) {
						break;
					}
				}
			}
		}

		// An equal share per side; a count not divisible by four drops the remainder.
		pinsOnASide = totalPins / 4;

		int packageIndex = 1;

		FontMetrics fontMetrics = getFontMetrics(defaultFont);

		for (int i = 0; i < 4; i++) {
			// Sides 0 and 2 get isVert true, and sides 0 and 1 get true as the fifth argument, so
			// each side has a distinct pair. Numbering runs on around the sides, e.g. 44 pins give
			// 1–11, 12–22, 23–33 and 34–44.
			boolean isVert = (i % 2) == 0;
			if (i < 2) { // the first two sides
				for (int j = 0; j < pinsOnASide; j++) {
					GraphicalPin pin = new GraphicalPin(pinListener,
							fontMetrics, Integer.toString(packageIndex++),
							isVert, true, 15, 10);
					pin.getPopup().addPopupMenuListener(lis);
					pin.revalidate();
					pins.add(pin);
				}
			} else { // the last two sides
				for (int j = 0; j < pinsOnASide; j++) {
					GraphicalPin pin = new GraphicalPin(pinListener,
							fontMetrics, Integer.toString(packageIndex++),
							isVert, false, 15, 10);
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
	protected boolean canConvertTo(String newPackage) {
		// Matches case-sensitively, unlike the constructor, which lowercases the name first.
		return newPackage.contains("qfn") || newPackage.contains("tqfp");
	}

	@Override
	protected int computePackageHeight() {
		// Square body: the height reuses the width.
		return computePackageWidth();
	}

	@Override
	protected int computePackageWidth() {
		if (drawingAs == DRAWING_AS_TQFP) {
			// Pin span plus a pinNumberSpace margin at each end. QFN adds a pin length per side so
			// the body covers the pins, matched by the pull-back in computePackageX and
			// computePackageY.
			return pins.get(0).getPreferredHeight() * pinsOnASide
					+ pinSpaceSize * (pinsOnASide + 1) + 2 * pinNumberSpace;
		} else if (drawingAs == DRAWING_AS_QFN) {
			return pins.get(0).getPreferredHeight() * pinsOnASide
					+ pinSpaceSize * (pinsOnASide + 1) + 2 * pinNumberSpace
					+ 2 * (pins.get(0).pinLength);
		}
		// Reached only if drawingAs holds neither style, which no assignment in this class
		// produces.
		return 0;
	}

	@Override
	protected int computePackageX(int maxSize) {
		if (drawingAs == DRAWING_AS_TQFP) {
			return 20 + maxSize;
		} else if (drawingAs == DRAWING_AS_QFN) {
			return 20 + maxSize - (pins.get(0).pinLength);
		}
		return 0;
	}

	@Override
	protected int computePackageY(int maxSize) {
		if (drawingAs == DRAWING_AS_TQFP) {
			return 20 + maxSize;
		} else if (drawingAs == DRAWING_AS_QFN) {
			return 20 + maxSize - (pins.get(0).pinLength);
		}
		return 0;
	}

	@Override
	protected int computeTotalHeight() {
		return computeTotalWidth();
	}

	@Override
	protected int computeTotalWidth() {
		// The same pin span plus a pinNumberSpace, a 20 margin and maxSize on each side, so the
		// total is the same for TQFP and QFN.
		return 2 * (pinNumberSpace + 20 + maxSize)
				+ pins.get(0).getPreferredHeight() * pinsOnASide
				+ pinSpaceSize * (pinsOnASide + 1);
	}

	@Override
	protected void convertToPackage(String packageName) {

		// Only the style changes; the pin count and pins stay as built, so the pins are
		// revalidated and the largest pin size recomputed before the repaint.
		drawingAs = packageName.contains("tqfp") ? DRAWING_AS_TQFP
				: DRAWING_AS_QFN;

		for (int j = 0; j < pins.size(); j++) {
			pins.get(j).revalidate();
		}

		recomputeMaxPinSize();

		update = true; // force a repaint
		repaint();
	}

	@Override
	protected void drawPackage(Graphics g) {
		g.setColor(Color.WHITE);
		if (drawingAs == DRAWING_AS_TQFP) {
			// Corner arcs of 10 are scaled by ratio, using the same values for fill and outline so
			// the two shapes line up.
			g.fillRoundRect(packageX, packageY, packageW, packageH,
					(int) (10 * ratio), (int) (10 * ratio));
		} else {
			g.fillRect(packageX, packageY, packageW, packageH);
		}

		g.setColor(Color.BLACK);
		if (drawingAs == DRAWING_AS_TQFP) {
			g.drawRoundRect(packageX, packageY, packageW, packageH,
					(int) (10 * ratio), (int) (10 * ratio));
		} else {
			g.drawRect(packageX, packageY, packageW, packageH);
		}
	}

	@Override
	protected int getPinDistance() {
		// This class's own computeTotalWidth builds the total from the pin span and does not use
		// this value.
		return 0;
	}
}
