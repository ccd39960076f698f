package mausoleum.helper;

import de.mellerel.netobjects.util.Log;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class ClipboardObject implements Transferable {

	/**
	 * Set once in the static block and used by every static method.
	 */
	private static Clipboard cvClipboard = null;

	/** Flavor einer HTML-Information. * */
	private static DataFlavor cvHTMLFlavor = new DataFlavor(
			"text/html;charset=utf-8;class=java.lang.String", "Htmlflavor");

	/** Flavor einer Text-Information. * */
	private static DataFlavor cvTextFlavor = new DataFlavor(
			"text/plain;charset=utf-8;class=java.lang.String", "Textflavor");

	/**
	 * Geschmacksrichtungen, die dieser Transferrable unterstuetzt (dabei kommt es
	 * auf die Reihenfolge darin an beim Einfuegen ... womoeglich wird die
	 * HTML-Information bevorzugt.)
	 */
	private static DataFlavor[] cvBothFlavors = { cvTextFlavor, cvHTMLFlavor };

	/**
	 * Used when no HTML is supplied, so that the clipboard never offers an HTML flavour that has
	 * no data.
	 */
	private static DataFlavor[] cvOnlyTextFlavor = new DataFlavor[]{cvTextFlavor};
	
	/** Einen Eigentuemer braucht man halt... */
	private static ClipboardOwner cvClipBoardOwner =
			new ClipboardOwner(){
				// Nothing is done when another application takes over the clipboard.
				public void lostOwnership(Clipboard clipboard,
						Transferable contents) { }
			};

	static {
		try {
			// Without a system clipboard, as in headless environments, copy and paste still work
			// inside this process.
			cvClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		} catch (Exception ex) {
			// No system clipboard available, use a local one
			cvClipboard = new Clipboard("HTMLCP");
		}
	}

	/** Der Text, der letztlich den Transferable liefert. */
	private String ivTextData = null;

	/** Der HTML-Text, der letztlich den Transferable liefert. */
	private String ivHTMLData = null;

	/**
	 * Erwirbt den Besitz des Clipboards und tut dabei Text als den wesentlichen
	 * Inhalt auffassen (fuer den man winzige Erfolge bei der Erkennung erwartet),
	 * waehrend der HTML-Text nur optional ist, falls er (warum auch immer) nicht
	 * das bevorzugte Objekt ist, welches letztlich aus dem Cliupboard gezogen
	 * wird.
	 * 
	 * @param html
	 *            HTML-Text
	 * @param text
	 *            wesentlicher Text
	 */
	public static void  manageCopy(String html, String text) {
		ClipboardObject co = new ClipboardObject(html, text);
		// This replaces the current clipboard contents. text may be null, and it is then offered
		// as null text.
		cvClipboard.setContents(co, cvClipBoardOwner);
	}

	/**
	 * Erwirbt den Besitz des Clipboards fuer ein Bildobjekt.
	 * @param img
	 */
	public static void copy(Image img) {
		cvClipboard.setContents(new ImageTrans(img), cvClipBoardOwner);
	}
	
	/**
	 * Do we have this dataFLavor?
	 * 
	 * @param df dataflavor
	 * @return true, if Dataflavor is on Clipboard
	 */
	public static boolean isDataFlavorPresent(DataFlavor df){
		// Returns false for a null flavour instead of failing when it is compared.
		if (cvClipboard == null || df == null){
			return false;
		} else {
			DataFlavor[] arr = getPasteFlavors();
			for (int i = 0; i < arr.length; i++) {
				if (df.equals(arr[i])){
					return true;
				}
			}
			return false;
		}
	}

	/** Fragt nach den Daten-Flavors, die aktuell vorhanden sind. */
	public static DataFlavor[] getPasteFlavors() {
		return cvClipboard.getAvailableDataFlavors();
	}
	
	static Class logClass;
	
	/**
	 * Fragt nach einem Objekt bestimmter Geschmacksrichtung.
	 * @param df
	 * @return
	 */
	public static Object getPasteObject(DataFlavor df){
		// getData is called only when the flavour is on offer, which avoids the usual
		// UnsupportedFlavorException. Other failures are logged and give null.
		if (isDataFlavorPresent(df)){
			try {
				return cvClipboard.getData(df);
			} catch (Exception e) {
				final String s = "Problem bei getPasteObject mit Geschmacksrichtung: " + df;
				// The Class object for logging is looked up once and cached in logClass.
				Class c = logClass;
				if (c == null){
					try {
						c = Class.forName("mausoleum.helper.ClipboardObject");
					} catch (ClassNotFoundException e1) {
						throw new NoClassDefFoundError(e1.getMessage());
					}
					logClass = c;
				}
				Log.error(s, e, c);
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Privater Konstruktur. Legt die Werte, mit denen dieses Objekt ein
	 * ClipboardTransferable spaeter initialisiert (nur Referenzen).
	 */
	private ClipboardObject(String html, String text) {
		ivHTMLData = html;
		ivTextData = text;
	}

	public DataFlavor[] getTransferDataFlavors() {
		if (ivHTMLData == null)
			return cvOnlyTextFlavor;
		return cvBothFlavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// Text is always reported as supported, even when ivTextData is null.
		if (flavor.equals(cvTextFlavor))
			return true;
		if (flavor.equals(cvHTMLFlavor))
			if (ivHTMLData != null)
				return true;
		return false;
	}

	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		// This compares by DataFlavor.equals. Any other flavour gives null instead of an
		// UnsupportedFlavorException.
		if (flavor.equals(cvTextFlavor))
			return ivTextData;
		if (flavor.equals(cvHTMLFlavor))
			return ivHTMLData;
		return null;
	}

	/** Lieber ein eigenes Ding fuer Bilder... */
	public static class ImageTrans implements Transferable{
		private Image ivImage;
		public ImageTrans(Image image) {
			ivImage=image;
		}
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { DataFlavor.imageFlavor };
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return DataFlavor.imageFlavor.equals(flavor);
		}

		public Object getTransferData(DataFlavor flavor)
				throws UnsupportedFlavorException, IOException {
			// Unlike the text transferable, an unsupported flavour throws here, as the
			// Transferable contract asks.
			if (!DataFlavor.imageFlavor.equals(flavor))
				throw new UnsupportedFlavorException(flavor);
			return ivImage;
		}
	}
}
