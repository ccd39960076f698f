/*
 * Fetches a user's sessions from the server and, if there are any, opens a window with the session
 * list on the left and the selected session's fact sheet on the right. Selecting a row loads that
 * session's details into ivSessionObjects and rebuilds the sheet component from them. The print
 * button prints the same vector, so a printout always matches the current selection. The frame
 * also acts as the list's cell renderer, reusing one label for every row, and its layoutContainer
 * insets the split pane by RAND.
 */
package mausoleum.objectstore;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.session.ShortSessionInfo;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mausoleum.alert.Alert;
import mausoleum.factsheets.FactSheet;
import mausoleum.factsheets.FactSheetComponentScreen;
import mausoleum.factsheets.FactSheetPanel;
import mausoleum.factsheets.SessionInfoHoler;
import mausoleum.gui.MGButton;
import mausoleum.gui.RequesterPane;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.FontManager;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.helper.WindowUtils;
import mausoleum.ui.UIDef;

/**
 * Fenster zur Anzeige aller Sessions eines Users
**/
public class SessionsCard extends JFrame implements LayoutManager, ListCellRenderer {

	private static final long serialVersionUID = 11681351353L;

	/**
	 * Zeigt die Session-Informationen eines Users an
	**/
	public static void getUserSessionsCard(User usi) {
		// Asks the server for the sessions of this user's ID within the user's group, sending an
		// empty string if the user has no group; each entry is later cast to ShortSessionInfo by
		// the renderer.
		Vector sessionInfos = (Vector)RequestManager.createSendAndGetObjectIfFinished(
			ObjectRequest.ACTION_GET_SESSIONS,
			new Long(usi.getID()),
			usi.getString("IDO_GROUP",""),
			null);
		// A null reply and an empty reply get separate alerts, and only a non-empty vector opens a
		// window.
		if (sessionInfos == null) {
			Alert.showAlert(Babel.get("NO_SESSION_INFO"),true);
		} else if (sessionInfos.isEmpty()) {
			Alert.showAlert(Babel.get("NO_SESSIONS_FOUND"),true);
		} else {
			// The constructor makes the frame visible itself, so no reference needs to be kept;
			// the title is the translated label, a colon and the user's name.
			new SessionsCard(sessionInfos,new StringBuffer(String.valueOf(Babel.get("SESSION_INFO_FOR_USER"))).append(": ").append(usi.get("USR_NAME")).toString());
		}
	}

	/**
	 * Margin around the split pane and gap inside the right-hand panel, scaled for the display.
	 */
	final private static int RAND = UIDef.getScaled(5);

	/**
	 * Draws the sheet of the selected session and is refilled on every settled selection change.
	 */
	final FactSheetComponentScreen ivComponent = new FactSheetComponentScreen(true);
	private final JList ivSessionsList = new JList();
	private final JSplitPane ivSplitPane;
	/**
	 * One label serves every row of the renderer, so each call must reset text, font, opacity and
	 * background.
	 */
	private final JLabel ivLabel = new JLabel();
	private final MGButton ivPrintButton = new MGButton(Babel.get("PRINT"));
	/**
	 * Sessions as received; the list model reads from it directly and never fires change events,
	 * so the vector must not change after construction.
	 */
	private final Vector ivSessionInfos;
	/**
	 * Holds at most one SessionInfoHoler, for the selected session; the selection listener fills
	 * it and the print button prints it.
	 */
	private final Vector ivSessionObjects = new Vector();

	/**
	 * Konstruktor 
	**/
	private SessionsCard(Vector sessionInfos, String title) {
		// Construct the frame.
		setContentPane(new RequesterPane(this));
		setTitle(title);
		setIconImage(MausoleumImageStore.getLogo());
		ivSessionInfos = sessionInfos;

		ivLabel.setForeground(Color.black);
		ivLabel.setHorizontalAlignment(SwingConstants.LEFT);

		ivSessionsList.setModel(new ListModel() {
			public void addListDataListener(ListDataListener l) {}
			public Object getElementAt(int index) {
				// An out-of-range index yields null instead of throwing.
				if (ivSessionInfos == null || index < 0 || index >= ivSessionInfos.size()) {
					return null;
				}
				return ivSessionInfos.elementAt(index); 
			}
			public int getSize() { 
				return ivSessionInfos != null ? ivSessionInfos.size() : 0;  
			}
			public void removeListDataListener(ListDataListener l) {}
		});
		ivSessionsList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Acts only once the selection has settled, so dragging across rows does not load
				// every session passed over.
				if (!e.getValueIsAdjusting()) {
					ivSessionsList.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					try {
						// Cleared first, so after a deselection both the sheet and the printout
						// are empty instead of showing the previous session.
						ivSessionObjects.clear();
						ShortSessionInfo ssi = (ShortSessionInfo)ivSessionsList.getSelectedValue();
						if (ssi != null) {
							SessionInfoHoler sih = new SessionInfoHoler(ssi.ivSessionID);
							sih.loadSessionInfo();
							ivSessionObjects.add(sih);
						}
						Vector elements = new Vector();
						// Lays the sheet out for a width of 600; the returned y is passed to the
						// component together with the elements.
						int y = FactSheet.fillElements(null,ivSessionObjects,600,elements,null,null);
						ivComponent.setElements(elements,y);
						ivComponent.revalidate();
						ivComponent.repaint();
					} catch (Exception exc) {
						// A failure is logged together with the selected entry; because it is
						// caught, the cursor reset below still runs.
						Log.error((new StringBuffer("Problem mit Session data ")).append(ivSessionsList.getSelectedValue()).toString(),exc,this);
					}
					ivSessionsList.setCursor(Cursor.getDefaultCursor());
				}
			}
		});
		ivSessionsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ivSessionsList.setCellRenderer(this);
		ivSessionsList.setFocusable(false);

		ivComponent.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					JPopupMenu erg = new JPopupMenu();
					ivComponent.addPopupItems(erg);
					// An empty menu is not shown, so a right-click without applicable items does
					// nothing.
					if (erg.getComponentCount() != 0) {
						erg.show(ivComponent,e.getX(),e.getY());
					}
				}
			}
		});

		JScrollPane scrollPane = new JScrollPane(ivComponent);
		// Horizontal scrolling is off, so the sheet must fit the viewport width; manageResize on
		// every resize lets the component adapt to it.
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.getVerticalScrollBar().setUnitIncrement(20);
		scrollPane.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				ivComponent.manageResize();
				if (e.getSource() instanceof JScrollPane) {
					JScrollPane jsp = (JScrollPane)e.getSource();
					jsp.repaint();
				}
			}
		});

		ivPrintButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Prints whatever the last selection loaded; with nothing selected the vector is
				// empty.
				FactSheetPanel.printFactSheet(false,ivSessionObjects,null,Babel.get("FS_SESSION_PROT"),WindowUtils.getJFrame(ivPrintButton),null);
			}
		});
		ivPrintButton.setFocusable(false);

		JPanel jp = new JPanel(new BorderLayout(RAND,RAND));
		jp.add("Center",scrollPane);
		jp.add("South",ivPrintButton);
		jp.setOpaque(false);

		// Session list on the left, sheet and print button on the right; the divider starts 200
		// scaled pixels from the left edge.
		ivSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,new JScrollPane(ivSessionsList),jp);
		ivSplitPane.setDividerLocation(UIDef.getScaled(200));
		ivSplitPane.setOpaque(false);
		getContentPane().add(ivSplitPane);
		setBounds(UIDef.getScaled(10),UIDef.getScaled(10),UIDef.getScaled(800),UIDef.getScaled(500));
		// Shown only at the end of construction, once every component is in place.
		setVisible(true);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// The value must be a non-null ShortSessionInfo, as the list model supplies from
		// ivSessionInfos.
		ShortSessionInfo ssi = (ShortSessionInfo)value;
		Color bg = null;
		// A session without commands shows only its duration in font SSI12, using OLD_BACKGROUND
		// when selected; any other session appends its command count, e.g. 3 commands gives "
		// <duration> [3]", in SSB12 with SELECTED_BACKGROUND.
		if (ssi.ivNumCommands == 0) {
			ivLabel.setText((new StringBuffer(" ")).append(DatumFormat.getDurationString(ssi.ivStartMillis,ssi.ivEndMillis)).append(" ").toString());
			ivLabel.setFont(FontManager.getFont("SSI12"));
			if (isSelected) {
				bg = UIDef.OLD_BACKGROUND;
			}
		} else {
			ivLabel.setText((new StringBuffer(" ")).append(DatumFormat.getDurationString(ssi.ivStartMillis,ssi.ivEndMillis)).append(" [").append(ssi.ivNumCommands).append("]").toString());
			ivLabel.setFont(FontManager.getFont("SSB12"));
			if (isSelected) {
				bg = UIDef.SELECTED_BACKGROUND;
			}
		}
		// A selected row must be opaque for its colour to paint; an unselected row is made
		// transparent with no background so the list's own background shows through.
		if (bg != null) {
			ivLabel.setOpaque(true);
			ivLabel.setBackground(bg);
		} else {
			ivLabel.setOpaque(false);
			ivLabel.setBackground(null);
		}
		return ivLabel;
	}

	public void addLayoutComponent(String name, Component comp) {}
	public void layoutContainer(Container parent) {
		Dimension d = parent.getSize();
		// Insets the split pane by RAND on every side; e.g. with RAND 5 an 800 by 500 parent gives
		// bounds 5, 5, 790, 490.
		ivSplitPane.setBounds(RAND,RAND,d.width-2*RAND,d.height-2*RAND);
	}
	public Dimension minimumLayoutSize(Container parent) {
		return null;
	}
	public Dimension preferredLayoutSize(Container parent) {
		return null;
	}
	public void removeLayoutComponent(Component comp) {}
}
