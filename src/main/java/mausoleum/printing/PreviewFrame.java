/*
 * Builds print-preview windows: showPreviewFrame wraps a printer in a preview panel with a page
 * canvas, a scroll pane and buttons, places it in a new frame, and queues the panel so a later
 * event-thread task can pack, size and show that frame. Frames are tracked in a static list once
 * shown; hiding a frame removes it, and closeOpenFrames hides and disposes the tracked frames. The
 * panel holds the state that the canvas, layout and resize handler read: printer, page count,
 * current page, scale factor and display flags. Its buttons change the current page or start
 * printing.
 */
package mausoleum.printing;

import de.mellerel.netobjects.util.Babel;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import mausoleum.gui.MGButton;
import mausoleum.helper.FontManager;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.helper.WindowUtils;
import mausoleum.inspector.InspectorMainPanel;
import mausoleum.ui.UIDef;

public class PreviewFrame extends JFrame{

	private static final long serialVersionUID = 11681351353L;
  
	/**
	 * Holds frames that have been shown and not hidden since.
	 */
	private static final Vector OPEN_FRAMES = new Vector();
	/**
	 * Panels waiting for their event-thread sizing task; each task takes the oldest entry.
	 */
	private static final Vector FRAMES_TO_SHOW = new Vector();

  public static void closeOpenFrames(){
    // Iterates over a copy because hiding a frame removes it from OPEN_FRAMES through setVisible.
    Vector v = new Vector(OPEN_FRAMES);
    PreviewFrame mdf;
    for(Iterator iterator = v.iterator(); iterator.hasNext(); ){
      mdf = (PreviewFrame)iterator.next();
      if(mdf.isVisible()){
        mdf.setVisible(false);
      }
      mdf.dispose();
    }
  }

	public static void showPreviewFrame(MausoleumPrinter mp) {
		MausoleumPrinterPreviewPanel mppp = new MausoleumPrinterPreviewPanel(mp);
		new PreviewFrame(mppp);		
		synchronized (FRAMES_TO_SHOW) {
			FRAMES_TO_SHOW.add(mppp);
		}
		// sizing and showing the frame happens later on the event dispatch thread
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				// Each task removes exactly one entry, in the order the entries were added, so
				// tasks and queued panels stay matched.
				if(!FRAMES_TO_SHOW.isEmpty()) {					
					MausoleumPrinterPreviewPanel mppp = null;
					synchronized (FRAMES_TO_SHOW) {
						mppp = (MausoleumPrinterPreviewPanel) FRAMES_TO_SHOW.firstElement();
						FRAMES_TO_SHOW.remove(0);
					}
					if(mppp != null) {
						JFrame jf = WindowUtils.getJFrame(mppp);
						int ww = 0, wh = 0;
						jf.pack();
						Insets inni = jf.getInsets();
						MausoleumPrinter tp = mppp.ivPrinter;
						PageFormat pform = tp.ivPageFormat;
						// The window size is the frame insets plus the page size (swapped when
						// rotated) plus margins, with the height also reserving the button row; if
						// insets were 0, RAND 10 and BUT_HEIGHT 25, a 595x842 page would give
						// 625x907.
						if (tp.isRotated()) {
							ww = inni.left + inni.right + (int) pform.getHeight()
									+ 2 * UIDef.RAND + UIDef.RAND;
							wh = inni.top + inni.bottom + (int) pform.getWidth()
									+ 3 * UIDef.RAND + UIDef.BUT_HEIGHT + UIDef.RAND;
						} else {
							ww = inni.left + inni.right + (int) pform.getWidth()
									+ 2 * UIDef.RAND + UIDef.RAND;
							wh = inni.top + inni.bottom + (int) pform.getHeight()
									+ 3 * UIDef.RAND + UIDef.BUT_HEIGHT + UIDef.RAND;
						}
						// A frame is tracked only once it is about to be shown.
						OPEN_FRAMES.add(jf);
						WindowUtils.setSizeAndCenterOnScreen(jf, ww, wh);
						WindowUtils.bringUpFrame(jf);
					}
				}
			}
		});
	}
	
	private PreviewFrame(MausoleumPrinterPreviewPanel mppp){
		setIconImage(MausoleumImageStore.getLogo());
		getContentPane().add(mppp);
	}
  
  /**
   * Hiding drops the frame from OPEN_FRAMES, while showing does not add it; adding happens in the
   * show task.
   */
  public void setVisible(boolean visible){
    if(!visible){
      OPEN_FRAMES.remove(this);
    }
    super.setVisible(visible);
  }

  // cached class object used to find the enclosing frame
  static Class frameClass;
  
	public static class MausoleumPrinterPreviewPanel extends InspectorMainPanel
			implements ActionListener {

		private static final long serialVersionUID = 1123234235L;

		private final JComponent ivComponent;

		final JScrollPane ivScrollpane;

		final MGButton ivFirstButton, ivPrevButton, ivNextButton, ivLastButton,
				ivPrintButton;

		MausoleumPrinter ivPrinter;

		/**
		 * Page count from the printer, or -1 without a printer.
		 */
		int ivAnzPages;

		/**
		 * Zero-based index of the page the canvas draws; the title shows it plus one.
		 */
		int ivAktPage = 0;

		/**
		 * Scale from page units to screen pixels, recomputed by manageFaktor on resize or printer
		 * change.
		 */
		double ivFaktor = 1.0;

		/**
		 * When true, the whole page is fitted and centred; when false, only the width is fitted.
		 */
		boolean ivFullMatch = false;

		boolean ivDrawFrame = false;

		public MausoleumPrinterPreviewPanel(MausoleumPrinter tp) {
			super.setLayout(new PreviewLayout(this));
			ivPrinter = tp;
			ivAnzPages = tp != null ? tp.getNumberOfPages() : -1;
			ivComponent = new PreviewCanvas(this);
			ivScrollpane = new JScrollPane(ivComponent);
			ivScrollpane.addComponentListener(new ResizeHandler(this));
			add(ivScrollpane);

			// Navigation buttons are created when the count is unknown (-1) or above 1; with 0 or
			// 1 pages they stay null and only the print button exists.
			boolean wantAllButts = ivAnzPages <= -1 || ivAnzPages > 1;
			ivFirstButton = !wantAllButts ? null : createButton("PRINT_FIRST",
					"FIRST", false);
			ivPrevButton = !wantAllButts ? null : createButton("PRINT_PREVIOUS",
					"PREV", false);
			ivNextButton = !wantAllButts ? null : createButton("PRINT_NEXT",
					"NEXT", false);
			ivLastButton = !wantAllButts ? null : createButton("PRINT_LAST",
					"LAST", false);
			ivPrintButton = createButton("PRINT", "PRINT", true);

			adjustButtons();
		}

		public void setPrinter(MausoleumPrinter tp) {
			ivPrinter = tp;
			ivAnzPages = tp != null ? tp.getNumberOfPages() : -1;
			// Starts again at the first page because the new printer may have fewer pages.
			ivAktPage = 0;

			manageFaktor();

			// The layout is rerun directly because the button row depends on the new page count.
			getLayout().layoutContainer(this);
			adjustButtons();
		}

		public MausoleumPrinter getPrinter() {
			return ivPrinter;
		}

		public void setFullMatch(boolean b) {
			ivFullMatch = b;
		}

		public void setDrawFrame(boolean b) {
			ivDrawFrame = b;
		}

		private void setPage(int page) {
			ivAktPage = page;
			ivComponent.repaint();
			adjustButtons();
		}

		private void adjustButtons() {
      // The enclosing PreviewFrame is looked up by class; inside the constructor the panel is not
      // yet in a frame, so pf is null and the title is not set.
      Class c = PreviewFrame.frameClass;
      if(c == null){
        try{
  				c = Class.forName("mausoleum.printing.PreviewFrame");
        }
        catch(ClassNotFoundException e){
          throw new NoClassDefFoundError(e.getMessage());
        }
        PreviewFrame.frameClass = c;
      }
      PreviewFrame pf = (PreviewFrame) WindowUtils.getParent(this, c);      
			if (pf != null) {
				pf.setTitle("Print Preview Page " + (ivAktPage + 1));
			}
			// A direction is enabled only when a move is possible: at page 0 first and previous
			// are off, and at the last page next and last are off; with a count of -1 all four are
			// disabled.
			if (ivAnzPages > 1) {
				ivFirstButton.setEnabled(ivAktPage != 0);
				ivPrevButton.setEnabled(ivAktPage != 0);
				ivNextButton.setEnabled(ivAktPage < ivAnzPages - 1);
				ivLastButton.setEnabled(ivAktPage < ivAnzPages - 1);
			} else if (ivFirstButton != null) {
				ivFirstButton.setEnabled(false);
				ivPrevButton.setEnabled(false);
				ivNextButton.setEnabled(false);
				ivLastButton.setEnabled(false);
			}
		}

		private MGButton createButton(String babel, String ac, boolean enabled) {
			MGButton but = new MGButton(Babel.get(babel));
			but.setActionCommand(ac);
			but.addActionListener(this);
			but.setFont(FontManager.getFont("SSB12"));
			but.setEnabled(enabled);
			add(but);
			return but;
		}

		/**
		 * In full-match mode the smaller of the two ratios is used so the whole page fits; a
		 * 600x400 viewport and a 595x842 page give min(1.008, 0.475) = 0.475. Otherwise only the
		 * width ratio is used and the page scrolls vertically.
		 */
		final void manageFaktor() {
			if (ivPrinter != null) {
				Dimension d = ivScrollpane.getViewport().getSize();
				if (ivFullMatch) {
					double wwidth = ivPrinter.isRotated()
							? ivPrinter.ivPageFormat.getHeight()
							: ivPrinter.ivPageFormat.getWidth();
					double wheight = ivPrinter.isRotated()
							? ivPrinter.ivPageFormat.getWidth()
							: ivPrinter.ivPageFormat.getHeight();
					double faktorw = d.width / wwidth;
					double faktorh = d.height / wheight;
					ivFaktor = faktorw < faktorh ? faktorw : faktorh;
				} else {
					double wwidth = ivPrinter.isRotated()
							? ivPrinter.ivPageFormat.getHeight()
							: ivPrinter.ivPageFormat.getWidth();
					ivFaktor = d.width / wwidth;
				}
			} else {
				ivFaktor = 1.0;
			}
			ivScrollpane.repaint();
		}

		public void actionPerformed(ActionEvent e) {
			String comm = e.getActionCommand();
			if (comm.equals("FIRST")) {
				setPage(0);
			} else if (comm.equals("PREV")) {
				setPage(ivAktPage - 1);
			} else if (comm.equals("NEXT")) {
				setPage(ivAktPage + 1);
			} else if (comm.equals("LAST")) {
				// Asks the printer for its count again rather than reading ivAnzPages.
				setPage(ivPrinter.getNumberOfPages() - 1);
			} else if (comm.equals("PRINT")) {
				ivPrinter.printIt();
			}
		}

	}

}
