/*
 * Base class for printouts held as ready-made pages, where ivDocument holds one Vector of
 * PrintElement per page. The same object serves a PrinterJob as both Pageable and Printable.
 * Subclasses fill ivDocument and set ivPageFormat before printing, and PreviewComponent calls
 * print to draw a page on screen.
 */
package mausoleum.printing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.Vector;

public abstract class MausoleumPrinter implements Pageable, Printable {

	public final Vector ivDocument = new Vector();
	protected PageFormat ivPageFormat;

	public void printIt() {
		PrinterJob pj = PrinterJob.getPrinterJob();
		pj.setPageable(this);
		pj.setPrintable(this,ivPageFormat);
		// The job goes to PrintTask only if the user confirms the dialog.
		if (pj.printDialog()) {
			new PrintTask(pj,getClass());
		}
	}
	
	public void previewIt() {
		PreviewFrame.showPreviewFrame(this);
	}

	/**
	 * Wird vom PrinterJob abgefragt
	**/
	public int getNumberOfPages() {
		return ivDocument.size();
	}

	/**
	 * Gibt einfach nur das ivPageFormat zurück
	**/
	public PageFormat getPageFormat(int pageIndex) {
		return ivPageFormat;
	}
	
	/**
	 * Type der Labeldaten festlegen! Wenn true -> Quer drucken
	**/
	public boolean isRotated() {
		return false;
	}

	/**
	 * Gibt einfach nur this zurück
	**/
	public Printable getPrintable(int pageIndex) {
		return this;
	}

	/**
	 * Eigentlicher Druckvorgang.
	**/
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
		// An index past the last page ends the job.
		if (pageIndex >= ivDocument.size()) {
			return Printable.NO_SUCH_PAGE;
		}
		Vector page = (Vector)ivDocument.elementAt(pageIndex);

		if (isRotated()) {
			Graphics2D g2d = (Graphics2D)graphics;
			// A point (x, y) drawn by an element lands at (page height − y, x), a quarter turn on
			// the page.
			g2d.translate((int)ivPageFormat.getHeight(),0);
			g2d.rotate(Math.PI/2.0);
		}

		for (int i=0;i<page.size();i++) {
			PrintElement tpe = (PrintElement)page.elementAt(i);
			tpe.print(graphics);
		}

		if (isRotated()) {
			Graphics2D g2d = (Graphics2D)graphics;
			// Undone in reverse order so the caller's Graphics comes back unchanged, which the
			// preview needs for its own painting.
			g2d.rotate(-Math.PI/2.0); 
			g2d.translate((int)-ivPageFormat.getHeight(),0);
		}
		return Printable.PAGE_EXISTS;
	}
}
