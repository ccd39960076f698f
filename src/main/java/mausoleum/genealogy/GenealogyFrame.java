/*
 * Holds one static, lazily created window that shows every genealogy as a closable tab. Each call
 * to showGenealogy adds a new GenealogyCard tab, selects it and brings the window forward. hideIt
 * only hides the window; the instance and its tabs are kept for the next call. Whenever the
 * selected tab changes or the window is activated, the inspector is pointed at the selected card's
 * table.
 */
package mausoleum.genealogy;

import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import mausoleum.gui.ClosableTabbedPane;
import mausoleum.gui.RequesterPane;
import mausoleum.gui.WindowMinimalSizer;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.helper.WindowUtils;
import mausoleum.inspector.Inspector;
import mausoleum.ui.UIDef;

/**
 * In diesem Frame wird die Stammbaumansicht realisiert. Alles wird statisch
 * abgewickelt.
 * 
 */
public class GenealogyFrame extends JFrame {
	private static final long serialVersionUID = 145453345453L;

	/** Die Standardgroesse des Fensters. */
	private static final int BREITE = UIDef.getScaled(800);

	private static final int HOEHE = UIDef.getScaled(450);

	private static final int MIN_BREITE = UIDef.getScaled(600);

	private static final int MIN_HOEHE = UIDef.getScaled(300);

	/**
	 * Created by the first showGenealogy call and never reset, so all later calls reuse this
	 * window.
	 */
	private static GenealogyFrame cvInstance = null;

	private final ClosableTabbedPane ivTabbedPane = new ClosableTabbedPane(true, true);

	public static void showGenealogy(long rootID, HashMap leafIDs, String title, String group) {
		if (cvInstance == null) {
			cvInstance = new GenealogyFrame();
		}
		final GenealogyCard gc = new GenealogyCard(rootID, leafIDs, group);
		cvInstance.ivTabbedPane.addTab(title, gc);
		cvInstance.ivTabbedPane.setSelectedComponent(gc);

		WindowUtils.bringUpFrame(cvInstance);
	}

	public static void hideIt() {
		if (cvInstance != null) {
			cvInstance.setVisible(false);
		}
	}

	/**
	 * Konstruktor. Alles relevante passiert hier.
	 */
	private GenealogyFrame() {
		setTitle(Babel.get("GENEALOGY"));

		setIconImage(MausoleumImageStore.getLogo());

		setContentPane(new RequesterPane(new BorderLayout()));
		getContentPane().add("Center", ivTabbedPane);

		// A remembered size and position are applied if available; otherwise the window opens at
		// 20,20 with the default size.
		WindowUtils.setRememberedBounds(this, new Rectangle(20, 20, BREITE, HOEHE));

		ivTabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				adaptToTab();
			}
		});

		// Keeps the window from shrinking below the minimum width and height.
		new WindowMinimalSizer(this, MIN_BREITE, MIN_HOEHE, true);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowActivated(WindowEvent e) {
				adaptToTab();
			}
		});
	}

	final void adaptToTab() {
		// Inspector anpassen ..

		final GenealogyCard gc = (GenealogyCard) ivTabbedPane.getSelectedComponent();
		// When the last tab is closed there is no selected component, so the inspector is given
		// null.
		Inspector.adjustToTable(gc != null ? gc.getTable() : null);
	}

}
