/*
 * Builds and shows a right-click context menu for a Swing table whose model is a
 * MausoleumTableModel. The constructor attaches one mouse listener to the table and to its
 * viewport. On each meta-button release it rebuilds the whole menu through createMenu, so entries
 * reflect the row count, selection and privileges at that moment. createMenu assembles several
 * groups in order: a table submenu (copy, print, counts, columns, zoom, sorting, filtering,
 * splitting, multidimensional analysis), selection-based report items, revitalize and
 * final-removal items for dead or hidden objects, extra items supplied by the model, and an
 * actions submenu of inspector actions. Most click handlers read the selection again when clicked
 * rather than using the snapshot taken while building.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.LifeStateReporter;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import mausoleum.alert.Alert;
import mausoleum.factsheets.FactSheetFrame;
import mausoleum.factsheets.SessionInfoHoler;
import mausoleum.factsheets.multidimreport.MultiDimReportFrame;
import mausoleum.helper.FontManager;
import mausoleum.helper.WindowUtils;
import mausoleum.idobjectgroup.IDObjectGroup;
import mausoleum.inspector.DormantPanel;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.actions.IAManager;
import mausoleum.inspector.actions.InspectorAction;
import mausoleum.license.License;
import mausoleum.line.Line;
import mausoleum.locus.Locus;
import mausoleum.main.DefaultManager;
import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.Mouse;
import mausoleum.requester.CopyRequester;
import mausoleum.requester.PrintRequester;
import mausoleum.requester.columns.ArrangeColumnRequester;
import mausoleum.requester.pope.PopeAlert;
import mausoleum.requester.preferences.Preferences;
import mausoleum.strain.Strain;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.tables.SplitContentFrame;
import mausoleum.tables.sorting.ExtendedSortDialog;

public class MTPopuMenu {
	/**
	 * Shared by every split item: the action command holds the index into the array
	 * getAllSplitableCols returned when the menu was built, and it is parsed back to an int for
	 * SplitContentFrame.
	 */
	private ActionListener ivSplitListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			SplitContentFrame.showSplittedTable(ivModel, Integer.parseInt(e.getActionCommand()));
		}
	};
	/**
	 * Fetched once in the constructor; every menu entry and each InspectorItem reads selection,
	 * settings and the table from this model.
	 */
	final MausoleumTableModel ivModel;

	/**
	 * Create a new context menu for the mausoleum table
	 * @param copyableTable
	 */
	public MTPopuMenu(MausoleumTable copyableTable) {
		// The cast requires the JTable's model to be a MausoleumTableModel, otherwise construction
		// fails with a ClassCastException.
		ivModel = (MausoleumTableModel) copyableTable.ivJTable.getModel();
		MouseAdapter adapter = new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				// In Swing isMetaDown is true for the right mouse button, so only right-button
				// releases open the menu.
				if (e.isMetaDown()) {
					// Called on every right click, even when the menu is then not shown because
					// the table is missing or disabled.
					DormantPanel.actionDone();
					if (ivModel != null && ivModel.getJTable() != null && ivModel.getJTable().isEnabled())
						createMenu().show(ivModel.getJTable(), e.getX(), e.getY());
				}
			}
		};
		copyableTable.ivJTable.addMouseListener(adapter);
		// Listening on the viewport too makes a click in the empty area below the last row open
		// the menu as well.
		copyableTable.ivScrollPane.getViewport().addMouseListener(adapter);

	}

	/**
	 * Returns a new popup built from the current model state; nothing is cached between calls, so
	 * each right click costs a full rebuild.
	 */
	final JPopupMenu createMenu() {
		JPopupMenu erg = new JPopupMenu();
		// Build-time snapshot that decides which items appear and feeds the selected-count label;
		// most listeners re-read the selection on click.
		Vector selecteds = ivModel.getSelectedObjects();
		JMenuItem item1 = null;

		JMenu subMenu = new JMenu(Babel.get("POPUP_TABLE"));
		erg.add(subMenu);
		// Kopieren der Tabelle
		item1 = new JMenuItem(Babel.get("COPYTABLE"));
		item1.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Selected row indices are taken when the item is clicked, not when the menu was
				// built.
				CopyRequester crq = new CopyRequester(Inspector.getInspector(), ivModel, ivModel,
						ivModel.getSelectRowsAsArray());
				crq.setVisible(true);
			}
		});
		subMenu.add(item1);

		// Ausdrucken der Tabelle
		item1 = new JMenuItem(Babel.get("PRINTTABLE"));
		item1.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				PrintRequester pqr = new PrintRequester(Inspector.getInspector(), ivModel);
				pqr.setVisible(true);
			}
		});
		subMenu.add(item1);
		// The label shows the row count at build time, e.g. "[12]"; the click handler counts
		// again.
		item1 = new JMenuItem(Babel.get("COUNT_OBJECTS") + " [" + ivModel.getRowCount() + "]");
		item1.setFont(FontManager.getFont("SSP11"));
		item1.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String s = null;
				int anz = ivModel.getRowCount();
				// Three message cases: 0 rows, 1 row, or the TABLEHASMORE text with _NUM_
				// replaced, so 5 rows substitutes "5" into it.
				if (anz == 0)
					s = Babel.get("TABLEISEMPTY");
				else if (anz == 1)
					s = Babel.get("TABLEHASONE");
				else
					s = StringHelper.gSub(Babel.get("TABLEHASMORE"), "_NUM_", Integer.toString(anz));

				if (s != null)
					JOptionPane.showMessageDialog(null, s);
			}
		});
		subMenu.add(item1);

		item1 = new JMenuItem(Babel.get("COUNT_SELECTED_OBJECTS") + " [" + selecteds.size() + "]");
		item1.setFont(FontManager.getFont("SSP11"));
		item1.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String s = null;
				// Counts the selection at click time, which may differ from the bracketed number
				// in the label.
				int anz = ivModel.getSelectedObjects().size();
				if (anz == 0)
					s = Babel.get("SELECTED_NONE");
				else if (anz == 1)
					s = Babel.get("SELECTED_ONE");
				else
					s = StringHelper.gSub(Babel.get("SELECTED_MORE"), "_NUM_", Integer.toString(anz));

				if (s != null)
					JOptionPane.showMessageDialog(null, s);
			}
		});
		subMenu.add(item1);

		item1 = new JMenuItem(Babel.get("ARRANGECOLS"));
		item1.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				ArrangeColumnRequester.arrange(ivModel);
			}

		});

		subMenu.add(item1);

		item1 = new JMenuItem(Babel.get("ADJUSTWIDTHS"));
		item1.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				ivModel.adjustWidths();
				// Stores the model's table definition through DefaultManager right after the
				// widths change.
				DefaultManager.storeTableDefObject(ivModel);
			}

		});

		subMenu.add(item1);

		JMenu subMenuZoom = new JMenu(Babel.get("CCV_ZOOM"));
		subMenu.add(subMenuZoom);

		JMenuItem zoomItem = null;
		// One entry per zoom factor index, labelled from ZOOM_STRINGS at the same index, so that
		// array must be at least as long as ZOOM_FACTORS; the current index gets a check mark.
		for (int i = 0; i < Preferences.ZOOM_FACTORS.length; i++) {
			zoomItem = new JMenuItem(Preferences.ZOOM_STRINGS[i] + (ivModel.ivZoomIndex == i ? " \u2713" : ""));
			zoomItem.setActionCommand(Integer.toString(i));
			zoomItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The index travels as the action command; the factor is looked up, the table
					// repainted and the zoom stored via DefaultManager.
					ivModel.ivZoomIndex = Integer.parseInt(e.getActionCommand());
					ivModel.ivZoom = Preferences.ZOOM_FACTORS[ivModel.ivZoomIndex];
					ivModel.ivMausoleumTable.ivJTable.repaint();
					DefaultManager.setTableZoom(ivModel);
				}
			});
			subMenuZoom.add(zoomItem);

		}

		// Offered only when the model allows extended sorting and there are at least two rows to
		// order.
		if (ivModel.isExtendedSortingPossible() && ivModel.getRowCount() > 1) {
			JMenu xsortMenu = new JMenu(Babel.get("EXTENDED_SORT"));
			Vector v = ExtendedSortDialog.getSortDefNames(ivModel.getTableType());
			String name;
			// Saved sort definitions for this table type are listed first, each using its name as
			// action command; the separator is added only when at least one name exists.
			if (v != null && !v.isEmpty()) {
				for (Iterator iter = v.iterator(); iter.hasNext();) {
					name = (String) iter.next();
					item1 = new JMenuItem(name);
					item1.setActionCommand(name);
					item1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							ExtendedSortDialog.runSortDef(ivModel, e.getActionCommand());
						}
					});
					xsortMenu.add(item1);
				}
				xsortMenu.add(new JSeparator());
			}
			// Run-last and edit-last appear only if a previous definition exists for this table
			// type; the new-definition item is always added.
			if (ExtendedSortDialog.hasLastDef(ivModel.getTableType())) {
				item1 = new JMenuItem(Babel.get("RUN_LAST_SORT"));
				item1.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						ExtendedSortDialog.runLastSort(ivModel);
					}
				});
				xsortMenu.add(item1);
				item1 = new JMenuItem(Babel.get("EDIT_LAST_DEF"));
				item1.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						ExtendedSortDialog.showDialog(ivModel, true);
					}
				});
				xsortMenu.add(item1);

			}
			item1 = new JMenuItem(Babel.get("EDIT_NEW_DEF"));
			item1.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ExtendedSortDialog.showDialog(ivModel, false);
				}
			});
			xsortMenu.add(item1);
			subMenu.add(xsortMenu);

		}

		String[] filterables = ivModel.getAllFilterableCols();
		// Needs at least one filterable column; a null ivFilterableValues selects the item calling
		// setFilter(true), otherwise the one calling setFilter(false), so the entry acts as a
		// toggle.
		if (filterables != null && filterables.length != 0)
			if (ivModel.ivFilterableValues == null) {
				item1 = new JMenuItem(Babel.get("FILTERCOLS"));
				item1.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						ivModel.setFilter(true);
					}

				});

				subMenu.add(item1);

			} else {
				item1 = new JMenuItem(Babel.get("DONTFILTERCOLS"));
				item1.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						ivModel.setFilter(false);
					}

				});

				subMenu.add(item1);

			}

		String[] splitables = ivModel.getAllSplitableCols();

		if (splitables != null && splitables.length != 0) {
			JMenu splitMenu = new JMenu(Babel.get("SPLIT_TABLES_BY") + "...");

			// Keyed by the lowercased, trimmed translated label, so split items appear
			// alphabetically regardless of case; two columns with the same label share a key and
			// only the later one is kept.
			TreeMap<String, JMenuItem> itemsByBabel = new TreeMap<String, JMenuItem>();

			for (int i = 0; i < splitables.length; i++) {
				String babel = Babel.get(splitables[i]);
				item1 = new JMenuItem(" " + babel + " ");
				// The action command keeps the original index i rather than the sorted position,
				// so ivSplitListener still reaches the right column after alphabetical ordering.
				item1.setActionCommand(Integer.toString(i));
				item1.addActionListener(ivSplitListener);
				String tt = ivModel.getColumnTooltip(splitables[i]);
				if (tt != null) {
					String ttb = Babel.get(tt);
					// Babel.get returning the key unchanged counts as a missing translation: it is
					// printed and no tooltip is set.
					if (ttb.equals(tt))
						System.out.println("Missing tooltip-Babel:" + tt);
					else
						item1.setToolTipText(" " + ttb + " ");
				}

				itemsByBabel.put(babel.toLowerCase().trim(), item1);
			}

			Iterator<String> itter = itemsByBabel.keySet().iterator();
			while (itter.hasNext()) {
				String key = itter.next();
				splitMenu.add((JMenuItem) itemsByBabel.get(key));
			}
			subMenu.add(splitMenu);
		}
		if (ivModel.isMutliDimPossible()) {
			subMenu.add(new JSeparator());
			item1 = new JMenuItem(Babel.get("MULTIDIM_ANALYSIS"));
			item1.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
					// Outside a client process the click does nothing.
					if (ProcessDefinition.isClient()) {
						new MultiDimReportFrame(ivModel.ivObjects, ivModel.getObjectType(), 0, null);
					}
				}
			});
			subMenu.add(item1);
		}

		// Collects report items; they reach the top-level menu, after one separator, only if at
		// least one was added.
		Vector<JMenuItem> sammler = new Vector<JMenuItem>();

		// Requires a non-empty selection, the SHOW_SESSIONS privilege and a persistent object
		// type.
		if (selecteds != null && !selecteds.isEmpty()
				&& Privileges.hasPrivilege("SHOW_SESSIONS")
				&& ivModel.displaysPersistentObjectType()) {

			item1 = new JMenuItem(Babel.get("TPM_SHOW_OBJECT_SESSIONS"));
			item1.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Vector objects = SessionInfoHoler.getSessionHoler(ivModel.getSelectedObjects());
					if (objects != null && !objects.isEmpty()) {
						// The wait cursor is reset after the catch block, so it is restored even
						// when loading fails and the error is only logged.
						WindowUtils.getJScrollPane(ivModel.getJTable()).setCursor(
								Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						// Sessioninfo aktiven
						try {
							// Every holder must load its session info before the objects are
							// shown.
							for (Iterator iter = objects.iterator(); iter.hasNext();) {
								SessionInfoHoler sih = (SessionInfoHoler) iter.next();
								sih.loadSessionInfo();
							}
							final JFrame master = WindowUtils.getJFrame(ivModel.getJTable());
							// Inside a FactSheetFrame the objects become a new tab there;
							// otherwise showTab opens them under the object-log header.
							if (master != null && master instanceof FactSheetFrame) {
								FactSheetFrame fsfs = (FactSheetFrame) master;
								fsfs.addNewTab(objects);
							} else {
								FactSheetFrame.showTab(objects, Babel.get("FS_OBJECT_LOG_HEADER"));
							}
						} catch (Exception exc) {
							Log
									.error(
											"Problem mit ObjectLog " + ivModel.getSelectedObjects(),
											exc, this);
						}
						WindowUtils.getJScrollPane(ivModel.getJTable()).setCursor(Cursor.getDefaultCursor());

					}
				}
			});
			sammler.add(item1);
		}
		
		if (selecteds != null && !selecteds.isEmpty()
				&& ivModel.ichWillFactSheets()) {
			item1 = new JMenuItem(Babel.get("FS_SHOW"));
			item1.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Vector objects = ivModel.getSelectedObjects();
					if (objects != null && !objects.isEmpty()) {
						WindowUtils.getJScrollPane(ivModel.getJTable()).setCursor(
								Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						try {
							final JFrame master = WindowUtils.getJFrame(ivModel.getJTable());
							if (master != null && master instanceof FactSheetFrame) {
								FactSheetFrame fsfs = (FactSheetFrame) master;
								fsfs.addNewTab(objects);
							} else {
								FactSheetFrame.showTab(objects, Babel.get("FS_HEADER"));
							}
						} catch (Exception exc) {
							Log
									.error(
											"Problem mit FactSheet " + ivModel.getSelectedObjects(),
											exc, this);
						}
						WindowUtils.getJScrollPane(ivModel.getJTable()).setCursor(Cursor.getDefaultCursor());

					}
				}
			});
			sammler.add(item1);
			// showFactSheetsItem
		}

		// The model may append its own report items to the same collection, using a fresh read of
		// the selection.
		ivModel.addAdditionalReportItems(ivModel.getSelectedObjects(), sammler);
		
		if (!sammler.isEmpty()) {
			erg.add(new JSeparator());

			for (Iterator<JMenuItem> iter = sammler.iterator(); iter.hasNext();)
				erg.add((JMenuItem) iter.next());

		}

		// Revitalize and final removal are offered only for persistent object types.
		if (ivModel.displaysPersistentObjectType()) {
			boolean revitalize = false;
			boolean killFinal = false;
			if (selecteds!=null){
				Iterator iter = selecteds.iterator();
				LifeStateReporter lsr;
				Object obj;
				// The flags are ORed over the selection: one qualifying object is enough for the
				// item to appear.
				while (iter.hasNext()) {
					obj = iter.next();
					if (obj instanceof LifeStateReporter) {
						boolean changeAllowed = true;
						IDObject ido = null;
						if (obj instanceof IDObject) {
							ido = (IDObject) obj;
							// An IDObject that refuses command changes is skipped entirely; a
							// reporter that is not an IDObject keeps changeAllowed true.
							changeAllowed = ido.mayAttributeBeChangedByCommand();
						}
						lsr = (LifeStateReporter) obj;

						// Only objects that are dead or invisible are considered.
						if (changeAllowed && (lsr.isDead() || !lsr.isVisible())) {

							boolean revitalizePossible = false;
							// Here the object is dead or invisible, so this is false only for a
							// dead, visible object: dead+invisible gives true, alive+invisible
							// gives true.
							boolean killFinalPossible = !lsr.isDead() || !lsr.isVisible();
							// Further limited: a service-group object needs IDO_UGROUPS unset, any
							// other object must not be shared with other groups.
							if (killFinalPossible)
								if (ido.isServiceGroupObject())
									killFinalPossible = ido.get("IDO_UGROUPS")==null;
								else
									killFinalPossible = !ido.isSharedWithOtherGroups();
							// Each type maps to its own revitalize privilege and final-removal
							// privilege; the latter is ANDed into the flag computed above.
							if (lsr instanceof Line) {
								revitalizePossible = Privileges.hasPrivilege("REVITALIZE_LINE");
								killFinalPossible &= Privileges.hasPrivilege("LIN_KILL_FINAL");
							} else if (lsr instanceof License) {
								revitalizePossible = Privileges
										.hasPrivilege("REVITALIZE_LICENSE");
								killFinalPossible &= Privileges.hasPrivilege("LIC_KILL_FINAL");
							} else if (lsr instanceof Strain) {
								revitalizePossible = Privileges
										.hasPrivilege("REVITALIZE_STRAIN");
								killFinalPossible &= Privileges.hasPrivilege("STR_KILL_FINAL");
							} else if (lsr instanceof Locus) {
								revitalizePossible = Privileges.hasPrivilege("REVITALIZE_LOCUS");
								killFinalPossible &= Privileges.hasPrivilege("LOC_KILL_FINAL");
							} else if (lsr instanceof User) {
								revitalizePossible = Privileges.hasPrivilege("REVITALIZE_USER");
								killFinalPossible &= Privileges.hasPrivilege("USR_KILL_FINAL");
							} else if (lsr instanceof Mouse) {
								// For mice only the revitalize privilege is checked;
								// killFinalPossible keeps the value from the group checks.
								revitalizePossible = Privileges.hasPrivilege("REVITALIZE_MOUSE");

							} else if (lsr instanceof IDObjectGroup) {
								IDObjectGroup iog = (IDObjectGroup) lsr;
								// IDO_SUBTYP defaults to 0; only subtypes 2 and 1 grant anything,
								// other subtypes leave revitalizePossible false and
								// killFinalPossible unchanged.
								int st = iog.getInt("IDO_SUBTYP", 0);
								if (st == 2) {
									revitalizePossible = Privileges
											.hasPrivilege("REVITALIZE_MOUSE_COHORT");
									killFinalPossible &= Privileges
											.hasPrivilege("MCOH_KILL_FINAL");
								} else if (st == 1) {
									revitalizePossible = Privileges
											.hasPrivilege("REVITALIZE_OWNER_GROUP");
									killFinalPossible &= Privileges
											.hasPrivilege("OWG_KILL_FINAL");
								}
							}
							if (revitalizePossible)
								revitalize = true;
							if (killFinalPossible)
								killFinal = true;
						} // if dead
					} // if LSR
				} // for all objects
			} // selecteds!=null

			// Ensures a single separator precedes the revitalize and final-removal pair.
			boolean sepAdded = false;
			if (revitalize) {
				item1 = new JMenuItem(Babel.get("TPM_REVITALIZE"));
				item1.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Vector ov = ivModel.getSelectedObjects();
						// Confirmation is asked only when the current selection contains at least
						// one mouse.
						boolean hasMice = false;
						for (Iterator iter = ov.iterator(); iter.hasNext();) {
							if (iter.next() instanceof Mouse) {
								hasMice = true;
								break;
							}
						}
						if (!hasMice || PopeAlert.getAnswer(Babel.get("MOUSE_REVIVE"))) {

							StringBuffer msb = new StringBuffer();
							for (Iterator iter = ov.iterator(); iter.hasNext();) {
								// Each selected element is cast to IDObject and checked again for
								// dead or invisible, since the selection may have changed after
								// the menu was built.
								IDObject ido = (IDObject) iter.next();
								// doppelt gemoppelt anzeigen...
								if (ido.isDead() || !ido.isVisible()) {
									String com = null;
									if (ido instanceof Line)
										com = "LINREVIT";
									else if (ido instanceof Strain)
										com = "STRREVIT";
									else if (ido instanceof Locus)
										com = "LOCREVIT";
									else if (ido instanceof User)
										com = "USRREVIT";
									else if (ido instanceof Mouse)
										com = "MREVIT";
									else if (ido instanceof License)
										com = "LIC_REVIT";
									else if (ido instanceof IDObjectGroup)
										com = "IOGREVIT";
									if (com != null) {
										if (msb.length() != 0)
											msb.append("\n");
										msb.append(com).append(" ").append(ido.getID());
									}

								} // if dead
							}// anfrage
							// Nothing is sent when no object qualified; otherwise all lines go in
							// one request addressed with UserManager.getFirstGroup().
							if (msb.length() != 0) {
								RequestManager.sendCommandRequestAndGetAnswer(msb.toString(), UserManager
										.getFirstGroup());
							}// anfrage senden

						} // PopeAlert.getAnswer
					}
				});
				sepAdded = true;
				erg.add(new JSeparator());
				erg.add(item1);
			}// revitalize

			if (killFinal) {
				item1 = new JMenuItem(Babel.get("TPM_KILL_FINAL"));
				item1.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						boolean warja = Alert.showAlert(Babel.get("ALERT_REALLY_REMOVE"), Babel.get("YES"),
								Babel.get("NO"), false);
						if (warja) {
							Vector ov = ivModel.getSelectedObjects();
							StringBuffer msb = new StringBuffer();
							for (Iterator iter = ov.iterator(); iter.hasNext();) {
								IDObject ido = (IDObject) iter.next();
								// doppelt gemoppelt anzeigen... 
								
								boolean killFinalPossible = !ido.isVisible();
								if (killFinalPossible)
									if (ido.isServiceGroupObject())
										killFinalPossible = ido.get("IDO_UGROUPS")==null;
									else
										killFinalPossible = !ido.isSharedWithOtherGroups();

								if (killFinalPossible) {
									// Types with no command mapped here add no line.
									String com = null;
									if (ido instanceof Line)
										com = "LIN_KILL_FINAL";
									else if (ido instanceof Strain)
										com = "STR_KILL_FINAL";
									else if (ido instanceof Locus)
										com = "LOC_KILL_FINAL";
									else if (ido instanceof User)
										com = "USR_KILL_FINAL";
									else if (ido instanceof License)
										com = "LIC__KILL_FINAL";
									else if (ido instanceof IDObjectGroup)
										com = "IOG_KILL_FINAL";

									if (com != null) {
										if (msb.length() != 0)
											msb.append("\n");
										msb.append(com).append(" ").append(ido.getID());
									}

								} // if killFinalPossible
							}// anfrage
							if (msb.length() != 0) {
								RequestManager.sendCommandRequestAndGetAnswer(msb.toString(), UserManager
										.getFirstGroup());
							}// anfrage senden

						} // warja
					}
				});

				// Adds a separator only when the revitalize block did not already add one.
				if (!sepAdded)
					erg.add(new JSeparator());
				erg.add(item1);
			} // killFinal
		}

		Vector<?> additionalMenuItems = ivModel.getAdditionalPopupItems(ivModel.getSelectedObjects());
		// A non-null but empty vector still adds a separator; elements that are neither JMenuItem
		// nor JComponent are ignored.
		if (additionalMenuItems != null) {
			erg.add(new JSeparator());
			for (int i = 0; i < additionalMenuItems.size(); i++) {
				Object item = additionalMenuItems.elementAt(i);
				if (item instanceof JMenuItem)
					erg.add((JMenuItem) additionalMenuItems.elementAt(i));
				else if (item instanceof JComponent)
					erg.add((JComponent) additionalMenuItems.elementAt(i));
			}
		}

		Vector<InspectorItem> butItems = new Vector<InspectorItem>();

		// Inspector actions registered for the model's served class are filtered into menu items.
		Vector<InspectorAction> actions = IAManager.getActions(ivModel.getServedClass());
		if (actions != null) {
			InspectorAction action;
			// Gruppen - Aktion
			String commonGroup = IDObject.commonGroup(selecteds);
			boolean touchable = IDObject.touchable(selecteds);
			// When the table's inspector will not react, actions not available for inspector
			// tables are skipped.
			boolean inspDisplay = !ivModel.ivMausoleumTable.ivInspectorWillReact;
			for (Iterator<InspectorAction> iterator = actions.iterator(); iterator.hasNext();) {
				action = iterator.next();
				// available for inspector?
				if (!action.availableForPopup())
					continue; // not there!
				if (!action.availableForInspectorTables() && inspDisplay)
					continue; // not there!

				// Called with false to decide visibility; InspectorItem calls it with true on
				// click.
				if (action.checkAction(selecteds, false, commonGroup, touchable))
					butItems.add(new InspectorItem(this, action));
			}//for alle Actions
		}//if(actions!=null)

		// The actions submenu is added only when at least one action passed.
		if (!butItems.isEmpty()) {
			subMenu = new JMenu(Babel.get("POPUP_ACTIONS"));
			erg.add(subMenu);
			for (Iterator<InspectorItem> iter = butItems.iterator(); iter.hasNext();) {
				JMenuItem bitem = (JMenuItem) iter.next();
				subMenu.add(bitem);
			}
		} // if Actions
		return erg;
	}

	// ========================================
	static class InspectorItem extends JMenuItem implements ActionListener {
		private static final long serialVersionUID = 164831L;
		private final InspectorAction ivAction;
		final MTPopuMenu menu;

		public InspectorItem(MTPopuMenu menu, InspectorAction iab) {
			super(Babel.get(iab.getBabel()));
			this.menu = menu;
			ivAction = iab;
			addActionListener(this);
		}

		public void actionPerformed(ActionEvent arg0) {
			Vector selecteds = menu.ivModel.getSelectedObjects();
			// Re-reads the selection and runs checkAction with true; if the inspector is not
			// reacting and an active panel exists, that panel is then adjusted to the selection
			// change.
			ivAction.checkAction(selecteds, true, IDObject.commonGroup(selecteds), IDObject.touchable(selecteds));

			boolean inspDisplay = !menu.ivModel.ivMausoleumTable.ivInspectorWillReact;
			if (inspDisplay && Inspector.cvActPanel != null) {
				Inspector.cvActPanel.adjustToSelectionChange(Inspector.cvActTable, true);
			}
		}
	}
}
