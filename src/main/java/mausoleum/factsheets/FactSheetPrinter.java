package mausoleum.factsheets;

import de.mellerel.netobjects.objectstore.NULLObject;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import mausoleum.helper.DatumFormat;
import mausoleum.printing.PrintTask;

/**
 * Ein Pageable für die Factsheet-Ausdrucke.
 * Baut aus den PrintElements die Seiten mit Kopf und Fuss und druckt sie.
 */
public class FactSheetPrinter implements Pageable, Printable {

	/**
	 * Usable content height of one page: imageable height minus the header band, and minus the
	 * footer band only when a footer is printed.
	 */
	public static int getMaxY(PageFormat pageformat, boolean withFooter){
		return (int)pageformat.getImageableHeight() - HEADER_PLATZ - (withFooter ? FOOTER_PLATZ : 0);
	}
	
	/**
	 * alt alt alt alt alt
	 * die PrintElements werden nach dem Y-Wert sortiert
	 * und dann nach unten durchsortiert. Mit den Records entstehen Lücken;
	 * die werden evtl ausgelassen. Pro Seite werden rausgegeben
	 * 0 - der Seitenkopf als Vector mit den PrintElements drauf
	 * 1 - der Platz für den eigentlichen Schrott. Ist sicher eine ITERABLE, allerdings muss man dann
	 * die Y-Offset beachten - die ganzen Y-Koordinaten der Printelements sind nur relativ zu betrachten!!
	 * Die berechnen da sehr viel mit.
	 * 2 - der Seitenfuss als Vector mit den PrintElements drauf
	 */
	public static Vector createDocumentAlt(Vector printElements, PageFormat pageformat, String pheader, boolean withFooter, boolean onlyOneRecordPerPage){
		Vector pages = new Vector();
		TreeMap linesByY = new TreeMap();

		Iterator iter = printElements.iterator();
		while(iter.hasNext()) {
			PrintElementFactSheet pe = (PrintElementFactSheet)iter.next();
			Integer key = new Integer(pe.ivY);
			Vector line = (Vector)linesByY.get(key);
			if(line == null) {
				line = new Vector();
				linesByY.put(key, line);
			}
			line.add(pe);
		}

		Vector aktpage = newPage(pages);
		// Same limit as getMaxY; both must stay in step with HEADER_PLATZ and FOOTER_PLATZ.
		int maxY = (int)pageformat.getImageableHeight() - HEADER_PLATZ - (withFooter ? FOOTER_PLATZ : 0);
		int aktYOffset = 0; //wird verwendet, um festzulegen, wie sehr man die y-koordinaten der prints nehmen muss, wenn man sie reindrückt

		{
			Iterator iter1 = linesByY.keySet().iterator();
			while(iter1.hasNext()) {
				Integer intY = (Integer)iter1.next();

				// Element y values are absolute. Subtracting the Y where the current page began
				// gives the position on that page.
				int yOnPage = intY.intValue() - aktYOffset;
				boolean wasRecordBreak = false;
				int maxh = 0;
				{
					Vector line = (Vector)linesByY.get(intY);
					Iterator iterator = line.iterator();
					while(iterator.hasNext()) {
						PrintElementFactSheet pe = (PrintElementFactSheet)iterator.next();
						if(pe.ivHeight>maxh) {maxh = pe.ivHeight;}
						// A type-10 element only marks a record break. It forces a new page but is
						// never added to a page itself.
						if(onlyOneRecordPerPage && pe.ivType == 10) {
							wasRecordBreak = true;
						}
					}
				}

				// The whole line moves to a new page if it would cross maxY. A line taller than a
				// full page still lands on one page and overflows it.
				if(wasRecordBreak  ||  yOnPage+maxh > maxY) {
					aktpage = newPage(pages);
					// The new page starts at this line, so the line is drawn at y 0 of the content
					// area.
					aktYOffset = intY.intValue();
				}

				{ //alle Elemente in diesem Y-Level werden draufgedrückt. Ob Umbruch vorher
					//oder nicht macht keinen Unterschied.
					Vector line = (Vector)linesByY.get(intY);
					Iterator iterator = line.iterator();
					while(iterator.hasNext()) {
						PrintElementFactSheet pe = (PrintElementFactSheet)iterator.next();
						if(pe.ivType != 10) {
							// translateY changes the element itself, so the absolute y is lost.
							// Running this again on the same elements would shift them a second
							// time.
							pe.translateY(-aktYOffset);
							aktpage.add(pe);
						}
					}
				}
			}
		}
		addHeaderAndFooter(pages, pageformat, pheader, withFooter);
		return pages;
	}

	/**
	 * Header band height in page units. print() moves the content down by this amount, and every
	 * maxY calculation subtracts it.
	 */
	private static final int HEADER_PLATZ = 26;
	private static final int FOOTER_PLATZ = 24;

	/**
	 * liefert ein Document.
	 * Das Document ist ein Vector mit einem Element pro Seite.
	 * eine Seite besteht aus
	 * 0 - der Seitenkopf als Vector mit den PrintElements drauf
	 * 1 - der Platz für den eigentlichen Schrott. Ist sicher eine ITERABLE, allerdings muss man dann
	 * die Y-Offset beachten - die ganzen Y-Koordinaten der Printelements sind nur relativ zu betrachten!!
	 * Die berechnen da sehr viel mit.
	 * 2 - der Seitenfuss als Vector mit den PrintElements drauf
	 * die PrintElements werden nach dem Y-Wert sortiert
	 * und dann nach unten durchsortiert. Mit den Records entstehen Lücken;
	 * die werden evtl ausgelassen. Pro Seite werden rausgegeben
	 */
	public static Vector createDocument(Vector printElements, PageFormat pageformat, String pheader, boolean withFooter, boolean onlyOneRecordPerPage){
		Vector pages = new Vector();
		int maxY = (int)pageformat.getImageableHeight() - HEADER_PLATZ - (withFooter ? FOOTER_PLATZ : 0);

		// Splits the elements into separate runs at record breaks. Each run begins on a fresh page
		// in manageOneContig.
		Vector pageContigs = PrintElementFactSheet.createPageContigsAndEliminateByRecordBreaks(printElements, onlyOneRecordPerPage);
		{
			Iterator iter = pageContigs.iterator();
			while(iter.hasNext()) {
				manageOneContig((Vector)iter.next(), pages, maxY);
			}
		}
		addHeaderAndFooter(pages, pageformat, pheader, withFooter);
		return pages;
	}

	/**
	 * elements enthält alle PrintElements eines Contigs, also dürfen keine RecordBreaks mehr drinstecken.
	 * Diese Methode fügt die Elemente ins angegebene pages-Vector ein und legt dabei neue Seiten bei Bedarf an.
	 */
	private static void manageOneContig(Vector elements, Vector pages, int maxY){
		// An empty run creates no page, so it leaves no blank page behind.
		if(elements == null || elements.isEmpty()) {return;}
		TreeMap linesByY = PrintElementFactSheet.groupByY(elements);
		Vector aktpage = newPage(pages);
		// -1 means no line has been placed yet. The first non-empty line then sets the offset, so
		// each run starts at the top of its page whatever its absolute y.
		int aktYOffset = -1;
		{
			Iterator iter = linesByY.keySet().iterator();
			while(iter.hasNext()) {
				Integer intY = (Integer)iter.next();
				Vector line = (Vector)linesByY.get(intY);
				if(line == null  ||  line.isEmpty()) {continue;}

				if(aktYOffset == -1) {
					aktYOffset = intY.intValue();
				}

				int yOnPage = intY.intValue() - aktYOffset;

				boolean lineDone = false;
				int maxh = PrintElementFactSheet.getHeightOfLine(line);
				if(yOnPage+maxh > maxY) {
					//Spezialfall eines Elementes, das auf die Seite passen sollte und zerlegt werden darf!
					if(line.size()==1) {
						PrintElementFactSheet pefs = (PrintElementFactSheet)line.firstElement();
						if(pefs.ivSplittable){
							int ganzunten = pefs.ivY + pefs.ivHeight;
							int lastHeight = 0;
							// The space left on the current page goes to the first piece. Later
							// pieces may use a full page height, maxY.
							int maxYFirst = maxY - yOnPage; //so viel Platz ist maximal
							Vector splitteds = pefs.getSplittedElements(maxYFirst, maxY, yOnPage);
							Iterator iterator = splitteds.iterator();
							while(iterator.hasNext()) {
								Object piece = iterator.next();
								if(piece instanceof PrintElementFactSheet) {
									PrintElementFactSheet splefs = (PrintElementFactSheet)piece;
									aktpage.add(splefs);
									// Each piece except the last opens a page for the next one.
									// The last piece shares its page with the lines that follow.
									if(iterator.hasNext()) { //das letzte muss nicht durch eine neue Seite kommen
										aktpage = newPage(pages);
									}
									lastHeight = splefs.ivHeight;
								}else if(piece instanceof NULLObject) { //ein NULLObject erzwingt eine neue Seite
									aktpage = newPage(pages);
								}
							}
							// Example: an element at y 500 with height 900, last piece 150 high,
							// gives offset 1250. A following line at y 1400 then lands at 150,
							// just below the last piece.
							aktYOffset = ganzunten - lastHeight;
							lineDone = true;
						}
					}
					if(!lineDone) {
						// No split was possible, so the line starts a new page at y 0. It may
						// still overflow if it is taller than maxY.
						aktpage = newPage(pages);
						aktYOffset = intY.intValue();
					}
				}

				//wenn nun noch nicht fertig gemacht, dann normal...
				if(!lineDone) {
					Iterator iterator = line.iterator();
					while(iterator.hasNext()) {
						PrintElementFactSheet pe = (PrintElementFactSheet)iterator.next();
						pe.translateY(-aktYOffset);
						aktpage.add(pe);
					}
				}
			}
		}
	}

	/**
	 * Erzeugt einen neuen leeren Vector, packt ihn ins Pages-Vector und liefert ihn auch gleich noch.
	 * Das erzeugte Vector ist das Ding, in das die Page-Elements reinkommen.
	 */
	private static Vector newPage(Vector pages){
		// Page layout: slot 0 is the header, slot 1 the content, slot 2 the footer. Slot 2 stays
		// null without a footer, and print() checks for that.
		Vector[]			page = new Vector[3];
		page[1] = new Vector();
		pages.addElement(page);
		return page[1];
	}
	/**
	 * zieht sich das Datum und baut Vectors, die in den passenden von Pages thronen.
	 */
	private static void addHeaderAndFooter(Vector pages, PageFormat pageformat, String pheader, boolean withFooter){
		// The same timestamp is taken once and printed on every page header.
		String header = new StringBuilder().append(pheader).append(" ").append(DatumFormat.getDateTimeString(System.currentTimeMillis())).toString();
		int pw = (int)(pageformat.getImageableWidth());
		int y2 = FactSheet.PAGE_HEADER_FONT.getSize() + 3;
		// The footer text sits one font height above the bottom of the imageable area. Its rule
		// line sits 3 units higher.
		int y3 = (int)(pageformat.getImageableHeight()) - FactSheet.PAGE_HEADER_FONT.getSize() - 1;
		int y4 = y3 - 3;
		PrintElementFactSheet pen;
		// The page count must already be final here, because each footer shows "i / total".
		int anzpages = pages.size();
		for(int i=0; i<anzpages; i++) {
			Vector[] page = (Vector[])pages.elementAt(i);
			page[0] = new Vector(); //header
			pen = PrintElementFactSheet.getTextElement(0, 0, header, FactSheet.PAGE_HEADER_FONT, 2);
			// Centers the text horizontally. Example: width 500 and text 120 wide add 190 to x.
			pen.ivX += ((pw - pen.ivWidth)/2);
			page[0].add(pen);
			page[0].addElement(PrintElementFactSheet.getLineElement(0, y2, (int)pageformat.getImageableWidth(), y2, Color.darkGray, 0.1f));

			if(withFooter) {
				page[2] = new Vector(); //footer
				pen = PrintElementFactSheet.getTextElement(0, y3, "- " + Babel.get("PRINT_PAGE")+" "+(i+1)+ " / "+anzpages+" -", FactSheet.PAGE_HEADER_FONT, 2);
				pen.ivX += ((pw - pen.ivWidth)/2);
				page[2].add(pen);
				page[2].addElement(PrintElementFactSheet.getLineElement(0, y4, (int)pageformat.getImageableWidth(), y4, Color.darkGray, 0.1f));
			}
		}
	}

	/**
	 * liefert den Faktor, um den man das Element runterbrechen muss, um in das PageFormat reinzupassen.
	 */
	public static double getFactorForSingleElement(PrintElementFactSheet pefs, PageFormat pageformat, boolean withFooter){
		int maxW = (int)pageformat.getImageableWidth();
		int maxH = 0;
		if(withFooter) {
			maxH = (int)pageformat.getImageableHeight() - HEADER_PLATZ - FOOTER_PLATZ;
		}else{
			maxH = (int)pageformat.getImageableHeight() - HEADER_PLATZ;
		}
		double xFak = (double)maxW / (double)pefs.ivWidth;
		double yFak = (double)maxH / (double)pefs.ivHeight;
		double fak = xFak;
		if(yFak < xFak) {fak = yFak;}
		// Only shrinks, never enlarges. Example: width 500 for an element 1000 wide, height 700
		// for one 350 high, gives 0.5.
		if(fak > 1) {fak = 1;}
		return fak;
	}

	public FactSheetPrinter(PageFormat pageFormat, Vector elements, PrinterJob job) {
		ivPageFormat = pageFormat;
		ivJob = job;
		ivDocument = elements;
		// The whole imageable area serves as the reference rectangle for prepareDocument.
		ivUsedRect = new Rectangle((int)ivPageFormat.getImageableX(),(int)ivPageFormat.getImageableY(),(int)ivPageFormat.getImageableWidth(),(int)ivPageFormat.getImageableHeight());

		prepareDocument(ivPageFormat);
	}

	public void setInnerFactor(double fak){
		ivInnerFactor = fak;
	}

	private void prepareDocument(PageFormat pageFormat) {
		int width = (int)pageFormat.getImageableWidth() - 1;
		int height = (int)pageFormat.getImageableHeight()-1;
		int fh = 0;
		// 12 units of height are reserved. fh is always 0 here.
		height -= fh + 12;
		double xfaktor = ((double)width) / ((double)ivUsedRect.width);
		double yfaktor = ((double)height) / ((double)ivUsedRect.height);
		double faktor = xfaktor;
		if(yfaktor < xfaktor) {faktor = yfaktor;}
		// ivFaktor is only lowered below 1, never raised. The centering offset below still uses
		// the raw faktor.
		if(faktor < 1.0) {ivFaktor = faktor;}
		ivXOffset = (int)(width - (faktor * ((double)ivUsedRect.width)))/2;
	}
	public PageFormat getPageFormat(int pageIndex){
		return ivPageFormat;
	}
	public Printable getPrintable(int pageIndex){
		return this;
	}
	public PageFormat ivPageFormat = null;

	public double ivFaktor = 1;
	public int ivXOffset = 0;
	private Vector ivDocument = new Vector();
	public PageFormat getPageFormat(){
		return ivPageFormat;
	}

	public void printIt(){
		if(ivJob == null) {
			ivJob = PrinterJob.getPrinterJob();
		}
		ivJob.setPageable(this);
		ivJob.setPrintable(this,ivPageFormat);

		if(ivJob.printDialog()) {
			new PrintTask(ivJob, getClass());
		}
	}
	public void pdfIt(String filename){

	}
	private Rectangle ivUsedRect = null;
	private PrinterJob ivJob = null;

	private double ivInnerFactor = 1;
	public int getNumberOfPages(){
		return ivDocument.size();
	}
	public boolean isRotated(){return false;}
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		Graphics2D g2d = (Graphics2D) graphics;
		if (pageIndex >= ivDocument.size()) { return NO_SUCH_PAGE;}

		int oben = (int) pageFormat.getImageableY();
		int links = (int) pageFormat.getImageableX();

		//Skalierung auf die Seitengrösse
		if(ivFaktor != 1.0) {g2d.scale(ivFaktor, ivFaktor);}
		g2d.translate(links, oben);
		g2d.translate(ivXOffset, 0);
		/*
		 * RAUS MIT DEM ZEUG
    	 */
		Vector[] page = (Vector[])ivDocument.elementAt(pageIndex);
		{
			Iterator iter = page[0].iterator();
			while(iter.hasNext()) {
				PrintElementFactSheet element = (PrintElementFactSheet)iter.next();
				element.print(g2d, false);
			}
		}
		// Content coordinates are relative to the area below the header. ivInnerFactor scales only
		// the content, not the header or footer.
		g2d.translate(0, HEADER_PLATZ);
		if(ivInnerFactor != 1.0) {g2d.scale(ivInnerFactor, ivInnerFactor);}
		{
			Iterator iter = page[1].iterator();
			while(iter.hasNext()) {
				PrintElementFactSheet element = (PrintElementFactSheet)iter.next();
				element.print(g2d, false);
			}
		}
		if(ivInnerFactor != 1.0) {g2d.scale(1/ivInnerFactor, 1/ivInnerFactor);}
		g2d.translate(0, -HEADER_PLATZ);

		if(page[2] != null) {
			Iterator iter = page[2].iterator();
			while(iter.hasNext()) {
				PrintElementFactSheet element = (PrintElementFactSheet)iter.next();
				element.print(g2d, false);
			}
		}

		g2d.translate(-ivXOffset, 0);
		if(ivFaktor != 1.0) {g2d.scale(1 / ivFaktor, 1 / ivFaktor);}

		return PAGE_EXISTS;
	}





}
