package mausoleum.helper;

import de.mellerel.netobjects.tools.FileManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JWindow;

/**
 * Static helpers that walk up a component's parent chain or place windows on the screen. Bounds
 * and settings are stored per runtime class name, so all instances of one frame class share one
 * file.
 */
public abstract class WindowUtils {


	/**
	 * Versucht, ein Frame in den Vordergrund zu bringen.
	 * Dabei wird ein evtl. vorhandener Minimiert-State gekippt.
	 */
	public static void bringUpFrame(final JFrame frame){
		if (frame != null){
			// toFront alone does not restore an iconified frame, so the state is set back to
			// NORMAL first.
			if (frame.getState() != Frame.NORMAL){
				frame.setState(Frame.NORMAL);
			}
			frame.toFront();
			frame.setVisible(true);
		}
	}


	/**
	 * The search starts at origC itself, so a JFrame passed in is returned unchanged. It returns
	 * null when origC is null or has no JFrame ancestor.
	 */
	public static JFrame getJFrame(Component origC){
		Component c = origC;
		while (c != null && !(c instanceof JFrame)){
			c = c.getParent();
		}
		return (JFrame)c;
	}


	/**
	 * Walks up like getJFrame, but at every JTabbedPane on the way it selects the tab that holds
	 * the current branch. Inner tabs are selected before outer ones, so afterwards origC is on the
	 * visible tab path.
	 */
	public static JFrame getJFrameAndSelectTabs(Component origC){
		Component c = origC;
		while (c != null && !(c instanceof JFrame)){
			final Component parent = c.getParent();
			if (parent instanceof JTabbedPane){
				final JTabbedPane jtb = (JTabbedPane)parent;
				jtb.setSelectedComponent(c);
			}
			c = parent;
		}
		return (JFrame)c;
	}

	/**
	 * Sucht ein Window, das einen Component enthält.
	 */
	public static Window getWindow(Component origC){
		Component c = origC;
		while (c != null && !(c instanceof Window)){
			c = c.getParent();
		}
		return (Window)c;
	}


	public static JWindow getJWindow(Component origC){
		Component c = origC;
		while (c != null && !(c instanceof JWindow)){
			c = c.getParent();
		}
		return (JWindow)c;
	}


	public static JScrollPane getJScrollPane(Component origC){
		Component c = origC;
		while (c != null && !(c instanceof JScrollPane)){
			c = c.getParent();
		}
		return (JScrollPane)c;
	}

	/**
	 * Sucht einen JTabbedPane
	 */
	public static JTabbedPane getJTabbedPane(Component origC){
		Component c = origC;
		while (c != null && !(c instanceof JTabbedPane)){
			c = c.getParent();
		}
		return (JTabbedPane)c;
	}

	/**
	 * isInstance also matches subclasses, unlike findComponent. wantedClass must not be null
	 * whenever origC is not null.
	 */
	public static Component getParent(Component origC, Class wantedClass){
		Component c = origC;
		while (c != null && !wantedClass.isInstance(c)){
			c = c.getParent();
		}
		return c;
	}


	/**
	 * Sucht einen JDialog
	 */
	public static JDialog getJDialog(Component origC){
		Component c = origC;
		while (c != null && !(c instanceof JDialog)){
			c = c.getParent();
		}
		return (JDialog)c;
	}


	/**
	 * Sucht den ersten Component (ab origC aufwärts), dessen Klasse genau cl ist.
	 */
	public static Component findComponent(Class cl, Component origC){
		Component c = origC;
		// Only the exact class matches; instances of subclasses are passed over.
		while (c != null && !c.getClass().equals(cl)){
			c = c.getParent();
		}
		return c;
	}


    public static void rememberBounds(JFrame frame){
        if (frame != null){
            rememberBounds(frame, frame.getBounds());
        }
    }


	/**
	 * Speichert die Bounds eines Frames unter 'files/windows'.
	 */
    public static void rememberBounds(JFrame frame, Rectangle r){
        FileManager.prepareDirs("files/windows");
        // Format is "x y width height" with single blanks, e.g. "10 20 800 600", as read back by
        // setRememberedBounds through Zeile with ' '.
        final String s = r.x + " " + r.y + " " + r.width + " " + r.height;
        // This is the same file that rememberSettings and getSettings use for that class, so
        // settings stored for a frame class replace its bounds and the other way round.
        FileManager.saveStringToFile("files/windows/" + frame.getClass().getName() + ".txt", s);
    }


	/**
	 * Speichert die lokalen Settings unter 'files/windows'.
	 */
	public static void rememberSettings(Object obj, String s){
		FileManager.prepareDirs("files/windows");
		FileManager.saveStringToFile("files/windows/" + obj.getClass().getName() + ".txt", s);
	}


	/**
	 * Holt die lokalen Settings von 'files/windows'.
	 */
    public static String getSettings(Object obj){
		return FileManager.getStringFromFile("files/windows/" + obj.getClass().getName() + ".txt");
    }


	/**
	 * Setzt erinnerte Bounds.
	 * Fehlen gespeicherte Werte oder sind sie ungültig, werden die Vorgaben aus defVal genommen.
	 * Die Position wird so angepasst, dass das Fenster sichtbar bleibt.
	 */
	public static void setRememberedBounds(JFrame frame, Rectangle defVal){
		Rectangle soll = new Rectangle(defVal);
		String s = getSettings(frame);
		if (s != null && s.trim().length() != 0){
			try{
				Zeile z = new Zeile(s, ' ');
				// A missing or non-numeric field becomes 0. Width and height are repaired below; x
				// and y stay 0.
				soll.x = z.getInt(0, 0);
				soll.y = z.getInt(1, 0);
				soll.width = z.getInt(2, 0);
				soll.height = z.getInt(3, 0);
			}catch (Exception e){
				soll = new Rectangle(defVal);
			}
		}
		// Fallback in two steps: a stored value of 0 or less takes defVal's, and if that is also 0
		// or less, 200 is used.
		if (soll.width <= 0){
			soll.width = defVal.width;
		}
		if (soll.width <= 0){
			soll.width = 200;
		}
		if (soll.height <= 0){
			soll.height = defVal.height;
		}
		if (soll.height <= 0){
			soll.height = 200;
		}
		final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		
		// überstehende Koordinaten zählen nicht 
		if (soll.x > screen.width){
			soll.x = screen.width - 100;
		}
		if (soll.y > screen.height){
			soll.y = screen.height - 100;
		}
		
		// anzeigbares verschieben
		if (soll.x + soll.width <= 50 && soll.width > 50){
			soll.x = 50 - soll.width;
		}
		if (soll.y + soll.height <= 50 && soll.height > 50){
			soll.y = 50 - soll.height;
		}
		
		frame.setBounds(soll);
	}


	/**
	 * Eine Funktion, die Insets berücksichtigt, damit die angegebene Groessse Bereich darstellen kann,
	 * die durch wantedInner...  definiert ist. 
	 */
	public static void bringUpCenteredFrame(JFrame frame, int wantedInnerWidth, int wantedInnerHeight, boolean showIt){
		// pack makes the frame displayable so that getInsets reports the real border sizes used
		// below.
		frame.pack();
		final Insets myInsets = frame.getInsets();
		// E.g. inner size 400x300 with insets top 30, left, right and bottom 8 gives an outer size
		// of 416x346.
		setSizeAndCenterOnScreen(frame, wantedInnerWidth + myInsets.left + myInsets.right,
			wantedInnerHeight + myInsets.top + myInsets.bottom);
		if (showIt){
			frame.setVisible(true);
		}
	}


	/**
	 * Eine Funktion, die Insets berücksichtigt, damit die angegebene Groessse Bereich darstellen kann,
	 * die durch wantedInner...  definiert ist. 
	 */
	public static void bringUpCenteredDialog(JDialog dialog, int wantedInnerWidth, int wantedInnerHeight, boolean showIt){
		dialog.pack();
		final Insets insets = dialog.getInsets();
		setSizeAndCenterOnScreen(dialog, wantedInnerWidth + insets.left + insets.right,
			wantedInnerHeight + insets.top + insets.bottom);
		if (showIt){
			dialog.setVisible(true);
		}
	}


	/**
	 * Setzt die Größe (höchstens Bildschirmgröße) und zentriert den Component auf dem Bildschirm.
	 */
	public static void setSizeAndCenterOnScreen(Component c, int outerWidth, int outerHeight){
		final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Clamping to the screen keeps the centered location from going negative. Only the default
		// screen size is taken into account.
		if (outerWidth > screen.width){
			outerWidth = screen.width;
		}
		if (outerHeight > screen.height){
			outerHeight = screen.height;
		}
		c.setSize(outerWidth, outerHeight);
		c.setLocation((screen.width - outerWidth) / 2, (screen.height - outerHeight) / 2);
	}



}
