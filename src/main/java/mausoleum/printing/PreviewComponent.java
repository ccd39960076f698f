/*
 * Paints one page of a MausoleumPrinter at page size, one point per pixel, by passing this
 * component's Graphics to the printer's print method. setPageNumber chooses the page and repaints.
 */
package mausoleum.printing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;

import javax.swing.JComponent;

/**
 * Zum anzeigen einer Tabellenseite
**/
public class PreviewComponent extends JComponent {

	private static final long serialVersionUID = 148564861L;

	private MausoleumPrinter ivTablePrinter;
	private PageFormat ivPageFormat;
	private int ivPageNumber = 0;
	
	/**
	 * Konstruktor
	**/
	public PreviewComponent(MausoleumPrinter tp, PageFormat pf) {
		ivTablePrinter = tp;
		ivPageFormat = pf;
	}

	public Dimension getPreferredSize() {
		// A rotated printer swaps the sides; e.g. A4 portrait, 595 by 841 after truncation,
		// becomes 841 by 595.
		if (ivTablePrinter.isRotated()) {
			return new Dimension((int)ivPageFormat.getHeight(),(int)ivPageFormat.getWidth());
		} else {
			return new Dimension((int)ivPageFormat.getWidth(),(int)ivPageFormat.getHeight());
		}
	}

	public Dimension getMinimumSize() {
		if (ivTablePrinter.isRotated()) {
			return new Dimension((int)ivPageFormat.getHeight(),(int)ivPageFormat.getWidth());
		} else {
			return new Dimension((int)ivPageFormat.getWidth(),(int)ivPageFormat.getHeight());
		}
	}

	/**
	 * Setzt die Seitennummer
	**/
	public void setPageNumber(int pn) {
		ivPageNumber = pn;
		repaint();
	}

	public void paint(Graphics g) {

		if (ivTablePrinter.isRotated()) {
			Graphics2D g2d = (Graphics2D)g;
			g.setColor(Color.white);
			// The page is filled white first, because print draws only the elements; an
			// out-of-range page number leaves it blank.
			g.fillRect(0,0,(int)ivPageFormat.getHeight(),(int)ivPageFormat.getWidth());
			g2d.translate(0,(int)ivPageFormat.getWidth());
			// print adds its own opposite quarter turn; with the same page format the two cancel,
			// leaving the elements unrotated and shifted vertically by page width minus page
			// height.
			g2d.rotate(-Math.PI/2.0);
			ivTablePrinter.print(g,ivPageFormat,ivPageNumber);
			// Undone in reverse order so any later painting is not rotated.
			g2d.rotate(Math.PI/2.0); 
			g2d.translate(0,-(int)ivPageFormat.getWidth());
		} else {
			g.setColor(Color.white);
			// The page is filled white before printing for the same reason as in the rotated case.
			g.fillRect(0,0,(int)ivPageFormat.getWidth(),(int)ivPageFormat.getHeight());
			ivTablePrinter.print(g,ivPageFormat,ivPageNumber);
		}
	}
}
