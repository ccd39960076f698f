/*
 * Shows the selected mail in a read-only text pane and, the first time an unread mail is shown,
 * sends a command that marks it read. Text that starts with <html> is rendered as HTML; anything
 * else is shown as plain text. When the client is a regular/TG service or a caretaker, links in
 * the mail become active. hyperlinkUpdate resolves a clicked link through getLinkedObject and
 * opens a cage position, a mouse table or the main table for the object. extractLinkedMice fills
 * ivLinkedMice, which the lower MousePane lists. ivAktGroup is set only while exactly one mail is
 * shown, and both link lookups use it.
 */
package mausoleum.inspector;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import mausoleum.cage.Cage;
import mausoleum.factsheets.PrintElementFactSheet;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.helper.FontManager;
import mausoleum.helper.WindowUtils;
import mausoleum.inspector.actions.mail.MailAction;
import mausoleum.inspector.panels.MousePane;
import mausoleum.inspector.panels.SimplePane;
import mausoleum.inspector.util.ActionBundleSimple;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.mail.Mail;
import mausoleum.mail.NewMailRequester;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;
import mausoleum.rack.frame.RackFrame;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.MausoleumTableFrame;
import mausoleum.tables.TableFrameBasicObjects;
import mausoleum.tables.TableFrameMouse;
import mausoleum.tables.models.MTMouseInMail;
import mausoleum.ui.UIDef;

/**
 * Inspector panel that shows the selected mail and the objects linked in it.
 */
public class InspectorPanelMail extends InspectorPanel
		implements HyperlinkListener {

	private static final long	serialVersionUID	= 50588071503369545L;

	/**
	 * These two strings bracket the href value that extractLinkedMice looks for, so only links
	 * written exactly as <a href="..."> with double quotes are collected.
	 */
	private static final String URL_START = "<a href=\"";
	private static final String URL_END = "\">";

	/**
	 * Group of the single mail on display, used to resolve linked ids; while it is null, activated
	 * links do nothing.
	 */
	String							ivAktGroup			= null;
	final JTextPane				ivTextPane			= new JTextPane();
	private final JScrollPane	ivTextSPane			= new JScrollPane(ivTextPane);
	
	/**
	 * ivLinkedMice and ivMousePane are only created when links are in use and are otherwise null,
	 * so every use below checks for null first.
	 */
	final Vector					ivLinkedMice		= showAndUseLinks() ? new Vector() : null;
	MousePane					ivMousePane			= showAndUseLinks() ? new MousePane(
																				Babel.get("CONVTOMOUSEDISPLAY"),
																				new MTMouseInMail())
																			: null;
	
    /**
     * Evaluated anew on each call, so field initialisers, the constructor and the link handlers
     * all ask the client mode directly.
     */
    private final static boolean showAndUseLinks() {
		if (!MausoleumClient.isRegularOrTGService() && !MausoleumClient.isServiceCaretaker())
			return false;
		return true;
    }
	
	public InspectorPanelMail() {
		super(11, "MAIL");
		ivTextPane.setEditable(false);
		ivTextPane.setDisabledTextColor(Color.black);
		final int aa = UIDef.getScaled(4);
		ivTextPane.setMargin(new Insets(aa, aa, aa, aa));
		ivTextPane.setBackground(UIDef.GRAY_COLOR);
		ivTextPane.setFont(FontManager.getFont("SSP13"));
		String rule = null;
		// Links get the fact-sheet link colour in bold only when they are active; otherwise they
		// are styled to look like ordinary text.
		if (showAndUseLinks()) {
			ivTextPane.addHyperlinkListener(this);
			rule = new StringBuffer("A {color:#").append(PrintElementFactSheet.HTML_LINK_COLOR_STRING).append(
					";font-weight:bold;}").toString();
		} else
			rule = "A {color:#000000text-decoration:none;font-weight:normal;}";
		final HTMLEditorKit kit = new HTMLEditorKit();
		final StyleSheet styleSheet = kit.getStyleSheet();
		if (rule != null)
				styleSheet.addRule(rule);
		styleSheet.addRule(new StringBuffer("body { font-family: sans-serif; font-size: ").append(UIDef.getScaled(11))
					.append("px; }")
					.toString());
		ivTextPane.setEditorKit(kit);
		// Text area on top and mouse list below, split two-thirds to one-third with integer
		// division. A height of 100 gives oh = 66 and uh = 34, so the rounding remainder goes to
		// the lower pane; without a mouse pane the text takes the whole area.
		final SimplePane sp = new SimplePane(new SimpleLayoutManager() {
			public void layoutContainer(Container parent) {
				final Dimension d = parent.getSize();
				if(ivMousePane != null) {
					final int oh = d.height * 2 / 3;
					final int uh = d.height - oh;
					int x = 0;
					int y = 0;
					ivTextSPane.setBounds(x, y, d.width, oh);
					y += oh;
					ivMousePane.setBounds(x, y, d.width, uh);
				} else
					ivTextSPane.setBounds(0, 0, d.width, d.height);
			}
		}) {
			public void adapt(Vector idObjects, Vector mice, Vector changeSensitives) {
				// Cleared on every adapt, so the mouse list never keeps links from a previously
				// shown mail.
				if(ivLinkedMice != null)
					ivLinkedMice.clear();
				// Content is shown only for exactly one selected object; an empty or multiple
				// selection falls to the grey, empty branch.
				if (idObjects != null && idObjects.size() == 1) {
					final Mail mail = (Mail) ivSelObjects.elementAt(0);
					ivAktGroup = mail.getGroup(null);
					final String cont = mail.getString("MAI_TEXT");
					// extractLinkedMice runs on the raw text before setText. The newline-to-<br>
					// replacement is needed because HTML rendering would otherwise merge lines.
					if (cont != null && cont.toLowerCase().trim().startsWith("<html>")) {
						ivTextPane.setContentType("text/html");
						extractLinkedMice(cont);
						ivTextPane.setText(cont.replaceAll("\n", "<br>\n"));
					} else {
						ivTextPane.setContentType("text/plain");
						ivTextPane.setText(cont);
					}
					ivTextPane.setBackground(Color.white);
					// The local flag is set after sending MAI_CHREAD to the mail's group, so
					// showing the same mail again does not resend the command.
					if(!mail.getBoolean("MAI_READ", false)) {
						final String com = new StringBuffer("MAI_CHREAD ").append(mail.getID()).toString();
						InspectorCommandSender.executeCommand(com, mail.getGroup());
						mail.setBoolean("MAI_READ", true);
					}
				} else {
					ivTextPane.setContentType("text/plain");
					ivTextPane.setText("");
					ivTextPane.setBackground(UIDef.GRAY_COLOR);
					ivAktGroup = null;
				}
				if(ivMousePane != null)
					ivMousePane.adapt(ivLinkedMice, ivLinkedMice, null);
			}
		};
		sp.setOpaque(false);
		sp.add(ivTextSPane);
		if(ivMousePane != null)
			sp.add(ivMousePane);
		addTab(Babel.get("CONTENTS"), sp);
	}
	
	public String getSetCommand(final Vector changeSensitives, final Vector idObjects) {
		return null;
	}
	
	public ActionBundleSimple createActionBundle() {
		final String[] actions = MailAction.getLineActions();
		// Two columns of action buttons when there is more than one action, else one.
		return new ActionBundleSimple(actions, actions.length > 1 ? 2 : 1);
	}
	
	public boolean isSetAllowed() {
		return false;
	}
	
	/**
	 * With withExecution false this only reports whether creating a mail is allowed; the requester
	 * opens only when true.
	 */
	public boolean doNew(boolean withExecution) {
		if (UserManager.isRealUser()) {
            if(withExecution)
        		NewMailRequester.createNewMail();
			return true;
		}
        return false;
	}
	
	public boolean doRemove(boolean withExecution) {
		boolean res = true;
		// Removal requires a non-empty selection sharing one group. All deletions go as one
		// newline-separated command to that group; ids 5 and 7 give "MAI_DEL 5\nMAI_DEL 7".
		final String commonGroup = IDObject.commonGroup(ivSelObjects);
		if(ivSelObjects.isEmpty() || commonGroup == null)
			res = false;
		else
			res = true;
		if (res && withExecution) {
			final Vector toRemove = new Vector();
			toRemove.addAll(ivSelObjects);
			final StringBuilder msb = new StringBuilder();
			for(Iterator iter = toRemove.iterator(); iter.hasNext();) {
				final Mail mail = (Mail) iter.next();
				if (msb.length() != 0)
					msb.append("\n");
				msb.append(new StringBuffer("MAI_DEL ").append(mail.getID()).toString());
			}
			InspectorCommandSender.executeCommand(msb.toString(), commonGroup);
		}
		return res;
	}
	
	public void disableFields() {
		ivAktGroup = null;
	}
	
	public void hyperlinkUpdate(HyperlinkEvent e) {
		if(showAndUseLinks()) {
			// Acts only on clicks that have a URL while a single mail is shown. Errors from
			// resolving the link, such as a non-numeric id, are caught and logged below.
			if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED) && ivAktGroup != null && e.getURL() != null) {
				try {
					final String turl = e.getURL().toString();
					if (turl != null) {
						final Object linkedObject = getLinkedObject(turl, false);
						if(linkedObject != null) {
							if (linkedObject instanceof Cage) {
								final Cage cage = (Cage) linkedObject;
								// A cage is located in the rack view only while it is alive.
								if (cage.isAlive()) {
									final Vector v = new Vector();
									v.addElement(cage);
									RackFrame.showCagePosition(v);
								}
							} else if (linkedObject instanceof Mouse) {
								final Vector v = new Vector();
								v.addElement(linkedObject);
								TableFrameMouse.displayMice(v, "", Babel.get("MOUSE_FROM_MAIL"));
							} else if (linkedObject instanceof IDObject) {
								final IDObject iob = (IDObject) linkedObject;
								final JFrame frame = MausoleumTableFrame.showMainTableForType(iob.getTyp());
								if (frame != null) {
									if (frame instanceof TableFrameBasicObjects) {
										final TableFrameBasicObjects tfbo = (TableFrameBasicObjects) frame;
										final MausoleumTable mt = tfbo.getActiveTableForInspector();
										if (mt != null) {
											mt.ivModel.selectElement(iob);
										}
									}
									if (frame instanceof MausoleumTableFrame) {
										final MausoleumTableFrame mtf = (MausoleumTableFrame) frame;
										if(mtf.ivMausoleumTable != null) {
											mtf.ivMausoleumTable.ivModel.selectElement(iob);
										}
									}
								}
							}
						}
					}
				} catch (Exception ex) {
					Log.error("Problem bei Hyperlinklistener", ex, this);
				}
			}
			if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
				setMyCursor(Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
			}
			if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
				setMyCursor(Cursor.getDefaultCursor());
			}
		}
	}
    
	/**
	 * The cursor is set on the enclosing scroll pane, the text pane and this panel alike, so the
	 * hand shows however the mouse is tracked.
	 */
	private void setMyCursor(Cursor cursor) {
		final JScrollPane jsp = WindowUtils.getJScrollPane(ivTextPane);
		if (jsp != null)
			jsp.setCursor(cursor);
		ivTextPane.setCursor(cursor);
		setCursor(cursor);
	}
	
	final void extractLinkedMice(final String content) {
		if(ivLinkedMice != null) {
			boolean cont = true;
			int pos = 0;
			while (cont) {
				// Each found href is processed and pos moves past URL_START, so the search always
				// advances and ends. A link without a closing quote-bracket is skipped. Mice
				// linked several times are added once per occurrence.
				pos = content.indexOf(URL_START, pos);
				if (pos == -1)
					cont = false;
				else {
					pos += URL_START.length();
					final int ind2 = content.indexOf(URL_END, pos);
					if (ind2 != -1) {
						final String turl = content.substring(pos, ind2);
						try {
							final Object linkedObject = getLinkedObject(turl, true);
							if (linkedObject != null)
								ivLinkedMice.add(linkedObject);
						} catch (NumberFormatException ex) {
							// A link with a non-numeric id is skipped.
						}
					}
				}
			}
		}
	}

	// Resolves links of the forms http://c:<id>, http://m:<id> and http://obj|<identifier>
	private Object getLinkedObject(String turl, boolean onlyMice) {
		Object linkedObject = null;
		if(showAndUseLinks()) {
			if(turl.toLowerCase().trim().startsWith("http://")) {
				turl = turl.substring(7, turl.length());
				if (turl.toLowerCase().startsWith("c:") && !onlyMice) {
					final String ids = turl.substring(2, turl.length());
					linkedObject = ObjectStore.getClientObject(2, Long.parseLong(ids), ivAktGroup);
				} else if (turl.toLowerCase().startsWith("m:")) {
					final String ids = turl.substring(2, turl.length());
					linkedObject = MouseManager.getMouse(Long.parseLong(ids), ivAktGroup);
				} else if (turl.toLowerCase().startsWith("obj|")) {
					if(MausoleumClient.isRegularOrTGService() || MausoleumClient.isServiceCaretaker()) {
						final IDObject.IDObjectIdentifier ioi = new IDObject.IDObjectIdentifier(turl.substring(4, turl.length()));
						if(ioi.ivTyp == 1 || !onlyMice)
							linkedObject = ObjectStore.getClientObject(ioi.ivTyp, ioi.ivID, ioi.ivGroup);
					}
				}
			}
		}
		return linkedObject;
	}
}
