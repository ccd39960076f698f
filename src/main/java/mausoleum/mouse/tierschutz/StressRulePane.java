/*
 * Shows the stress rules stored on one selected Line as a list in an inspector tab and offers
 * buttons to add, edit and remove rules or to list mice against them. adapt loads the rule array
 * from the line's "LIN_STRRUL" attribute into the list, and both adapt and list selection changes
 * make every button re-check whether it is enabled. Each RuleButton finds its enclosing
 * StressRulePane, reads the selected rules and hands them with the line to its subclass. Rule
 * changes always rebuild the complete rule list and send it as one "LINCHSTRESSRULES" command for
 * the line's group.
 */
package mausoleum.mouse.tierschutz;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mausoleum.gui.ColorManager;
import mausoleum.gui.RequesterPane;
import mausoleum.helper.FontManager;
import mausoleum.helper.WindowUtils;
import mausoleum.inspector.InspectorPanel;
import mausoleum.inspector.actions.documents.DocuButton;
import mausoleum.inspector.panels.IPTabPanel;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.line.Line;
import mausoleum.locus.LocusAndAlleles;
import mausoleum.main.DefaultManager;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;
import mausoleum.tables.TableFrameMouse;
import mausoleum.tables.models.MTMouseStress;
import mausoleum.ui.UIDef;

public class StressRulePane extends RequesterPane implements ListSelectionListener, IPTabPanel {

	/*
	 * Konstanten
	 */
	
	private static final long serialVersionUID = 1L;
	
	/*
	 * Attribute
	 */
	
	private static final StressRule[] NIX_RULES = new StressRule[0];
	
	/**
	 * Public so the nested button classes can read the current selection through the enclosing
	 * pane.
	 */
	public final JList							ivRulesList	= new JList();
	
	private AddRuleButton						ivAddRuleButton			= new AddRuleButton();
	private EditRuleButton						ivEditRuleButton		= new EditRuleButton();
	private RemoveRuleButton					ivRemoveRuleButton		= new RemoveRuleButton();
	private ShowMiceForRuleButton				ivMatcherButton			= new ShowMiceForRuleButton();
	private ShowStressForMiceButton				ivOverviewButton		= new ShowStressForMiceButton();

	/**
	 * One label is reused by the cell renderer for every row; each call sets its text and
	 * background before returning it.
	 */
	private JLabel								ivRulesLabel			= new JLabel();	

	/**
	 * Line whose rules are listed; null unless adapt received exactly one object. getVal uses its
	 * group to render genotypes.
	 */
	private Line ivLine = null;


	
	/*
	 * Benutzerschnittstelle
	 */
	
	public StressRulePane() {
		super(new BorderLayout(UIDef.INNER_RAND, UIDef.INNER_RAND), "inspectorBack");
		
		/*
		 * GUI aufbauen
		 */
		
		ivRulesList.setOpaque(false);
		// Selection changes feed valueChanged, so edit and remove buttons follow how many rules
		// are selected.
		ivRulesList.getSelectionModel().addListSelectionListener(this);
		ivRulesLabel.setFont(FontManager.getFont("SSP11"));
		ivRulesLabel.setBorder(new MatteBorder(0, 0, 1, 0, Color.black));
		ivRulesLabel.setOpaque(true);
		JScrollPane jsp = new JScrollPane(ivRulesList);
		
	    ivRulesList.setCellRenderer(new ListCellRenderer() {
	        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	        {
	        	StressRule rule = (StressRule)value;
	        	
	        	// getVal caches the HTML on the rule, so repainting does not rebuild the table
	        	// text.
	        	ivRulesLabel.setText(getVal(rule));
	        	ivRulesLabel.setBackground(isSelected ? UIDef.SELECTED_BACKGROUND : Color.white);
	        	return ivRulesLabel;
	        }
	    });
	    add("Center", jsp);
		
		JPanel subPan = new JPanel(new GridLayout(1, 3, UIDef.INNER_RAND, UIDef.INNER_RAND));
		subPan.setOpaque(false);
		subPan.add(ivAddRuleButton);
		subPan.add(ivRemoveRuleButton);
		subPan.add(ivEditRuleButton);
		
		// The matcher and overview buttons are only placed for non head-of-service users; in the
		// other case only the add/remove/edit row is shown.
		if(!MausoleumClient.isHeadOfService()) {
			JPanel bigSubPan = new JPanel(new GridLayout(3, 1, UIDef.INNER_RAND, UIDef.INNER_RAND));
			bigSubPan.setOpaque(false);
			bigSubPan.add(subPan);
			bigSubPan.add(ivMatcherButton);
			bigSubPan.add(ivOverviewButton);
			add("South", bigSubPan);
		} else {
			add("South", subPan);
		}
	}

	
	/**
	 * Only idObjects decides what is shown: exactly one object fills the list, anything else
	 * (null, empty, several) empties and disables it.
	 */
	public void adapt(java.util.Vector idObjects, java.util.Vector mice, java.util.Vector changeSensitives) {
		
		/*
		 * Liste der StressRules einsetzen (nur wenn genau ein IDObject vorhanden)
		 */
		
		if ((idObjects != null) && (idObjects.size() == 1)) {
			// The single object is cast to Line, so this tab must only be given Line selections.
			ivLine =  (Line)idObjects.firstElement();
			StressRule[] arr = (StressRule[])ivLine.get("LIN_STRRUL");
			ivRulesList.setListData((arr == null) ? NIX_RULES : arr);
			ivRulesList.setEnabled(true);
		} else {
			ivLine = null;
			ivRulesList.setListData(NIX_RULES);
			ivRulesList.setEnabled(false);
		}

		/*
		 * Nun die Buttons regeln
		 */
		
		ivAddRuleButton.checkEnabled(idObjects);
		ivRemoveRuleButton.checkEnabled(idObjects);
		ivEditRuleButton.checkEnabled(idObjects);
		ivMatcherButton.checkEnabled(idObjects);
		ivOverviewButton.checkEnabled(idObjects);
	}
	
	/**
	 * Builds an HTML table for a rule once and stores it in rule.ivTableString; later calls return
	 * the stored string. The stress row is always present; sex, age and genotype rows only appear
	 * when ivSex or ivMinWeeks is non-zero or genotypes exist.
	 */
	private String getVal(StressRule rule) {
		if(rule.ivTableString == null) {
			StringBuilder msb = new StringBuilder();
			msb.append("<html><table width=\"100%\">");
			
			Color stressCol = null;
			// STRESS_INTS and STRESS_COLORS are parallel arrays; a stress value not found gives -1
			// and the cell gets no bgcolor.
			int sind = ArrayHelper.findIndexInArray(rule.ivStress, Stress.STRESS_INTS);
			if(sind != -1) {
				stressCol = Stress.STRESS_COLORS[sind];
			}
			msb.append("<tr>");
			msb.append("<td>").append(Babel.get("STRESS")).append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td>");
			msb.append("<td width=\"100%\"");
			if(stressCol != null) {
				msb.append(" bgcolor=\"").append(ColorManager.getHTMLColorString(stressCol)).append("\"");
			}
			msb.append("><b>").append(StringHelper.getStringForInt(rule.ivStress, Stress.STRESS_INTS, Stress.STRESS_BABELS, true, "")).append("</b></td>");
			msb.append("</tr>");
			
			if(rule.ivSex != 0) {
				msb.append("<tr>");
				msb.append("<td>").append(Babel.get("SEX")).append("</td>");
				msb.append("<td width=\"100%\"><b>").append(DefaultManager.getSexString(rule.ivSex, 0, true)).append("</b></td>");
				msb.append("</tr>");
			}
			
			if(rule.ivMinWeeks != 0) {
				msb.append("<tr>");
				msb.append("<td>").append(Babel.get("AGE")).append("</td>");
				// Example: ivMinWeeks 1 yields the OLDER_THAN text, "1" and the singular WEEK
				// text; 3 yields "3" with WEEKS.
				msb.append("<td width=\"100%\"><b>").append(Babel.get("OLDER_THAN")).append(" ").append(rule.ivMinWeeks).append(" ");
				msb.append(Babel.get(rule.ivMinWeeks == 1 ? "WEEK" : "WEEKS"));
				msb.append("</b></td>");
				msb.append("</tr>");
			}
			
			if(rule.ivGenotypes != null && rule.ivGenotypes.length != 0) {
				msb.append("<tr>");
				msb.append("<td valign=\"top\">").append(Babel.get("GENOTYPE")).append("</td>");
				msb.append("<td><b>");
				StringBuilder tsb = new StringBuilder();
				for (int i = 0; i < rule.ivGenotypes.length; i++) {
                    // Each genotype entry is itself an array of LocusAndAlleles, and every element
                    // of every entry is appended.
                    LocusAndAlleles[] arr = (LocusAndAlleles[])rule.ivGenotypes[i];
                    for (int j = 0; j < arr.length; j++) {

                        // ivLine is non-null here because the list only holds rules while adapt
                        // has set a line.
                        tsb.append(arr[j].toGenotypeStringMultiFont(ivLine.getGroup()));
                    }
                }
				String s = tsb.toString();
				// Each genotype string is its own html document; joining "</html><html>" into
				// "<br>" turns "<html>a</html><html>b</html>" into "<html>a<br>b</html>", one line
				// per genotype.
				s = StringHelper.gSub(s, "</html><html>", "<br>");
				msb.append(s);
				msb.append("</b></td>");
				msb.append("</tr>");
			}
			
			msb.append("</table></html>");
			
			rule.ivTableString = msb.toString();
		}
		
		return rule.ivTableString;
	}
	
	/**
	 * Intermediate adjusting events are skipped; once the selection settles the buttons re-check
	 * against the InspectorPanel's selected objects, since that panel holds the current selection.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			/*
			 * Buttons resetten
			 */
			
			InspectorPanel ip;
			if ((ip = (InspectorPanel)WindowUtils.getParent(this, InspectorPanel.class)) != null) {
				ivAddRuleButton.checkEnabled(ip.ivSelObjects);
				ivRemoveRuleButton.checkEnabled(ip.ivSelObjects);
				ivEditRuleButton.checkEnabled(ip.ivSelObjects);
				ivMatcherButton.checkEnabled(ip.ivSelObjects);
				ivOverviewButton.checkEnabled(ip.ivSelObjects);
			}
		}
	}
	

	
	/*********************************************************************************
	 * RuleButton
	 */
	
	public abstract static class RuleButton extends DocuButton {
		
		private static final long serialVersionUID = 1324234L;
		
		/**
		 * When true, checkAction also requires the selected objects to be active and changeable.
		 */
		protected boolean ivLineMustBeEditable = true;  // manche Buttons brauchen keine aenderbare Linie
		
		/*
		 * Alle Regelaenderungen gehen auf dasselbe hinaus --> eine allg. sendNewRules
		 */
		
		protected static boolean sendNewRules(Line line, Vector rules) {
			StressRule[] neuArr = new StressRule[rules.size()];
			for (int i = 0; i < neuArr.length; i++) {
                neuArr[i] = (StressRule)rules.elementAt(i);
            }
			
			StringBuilder msb = new StringBuilder();
			msb.append("LINCHSTRESSRULES").append(" ");
			msb.append(line.getID()).append(" ");
			msb.append(IDObjectXMLHandler.getTransport(neuArr, true, true));
			return InspectorCommandSender.executeCommand(msb.toString(), line.getGroup());
		}
		
		/*
		 * konstruktor
		 */
		
		public RuleButton(String name, String privilege, boolean wantsSelectedRules) {
			super(name, privilege);
		}
		
		/*
		 * partielle ueberschreibung
		 */
		
		public boolean checkAction(Vector idObjects, boolean withExecution) {
			boolean res = false;
			if (((ivPrivilege == null) || Privileges.hasPrivilege(ivPrivilege))  
					&& (idObjects != null) && (idObjects.size() == 1)
					&& (!ivLineMustBeEditable || IDObject.nonEmptyAndAllActiveAndChangeable(idObjects))) {

				
				/*
				 * Alles klar... und nun den StressRulePane finden und bescheid geben...
				 */
				
				Line line = (Line)idObjects.firstElement();
				StressRulePane srp;
				if ((srp = (StressRulePane)WindowUtils.getParent(this, StressRulePane.class)) != null) {
					
					res = checkAction(line, withExecution, srp.ivRulesList.getSelectedValues());
				}
			}
			
			return res;
		}
		
		public abstract boolean checkAction(Line line, boolean withExecution, Object[] selectedRules);
	
		/**
		 * Opens the rule requester; a null orig asks for a new rule, and callers treat a null
		 * result as nothing to save.
		 */
		public StressRule editRule(Line line, StressRule orig) {
			return StressRuleRequester.editRule(line, orig);
		}
	}
	

	/*********************************************************************************
	 * AddRuleButton
	 */
	
	public static class AddRuleButton extends RuleButton {
		
		private static final long serialVersionUID = 1324234L;
		
		public AddRuleButton() {
			super(Babel.get("ADD"), "LIC_ADD_STRESS_RULE", false);
		}
		
		/**
		 * Without execution this returns true, so adding is possible with or without a selection.
		 * On execution the new rule is appended after the existing ones.
		 */
		public boolean checkAction(Line line, boolean withExecution, Object[] selectedRules) {
			if (withExecution) {
				StressRule sr = editRule(line, null);
				if (sr != null) {
					Vector neu = new Vector();
					StressRule[] orig;
					if ((orig = (StressRule[])line.get("LIN_STRRUL")) != null) {
						for (int i = 0; i < orig.length; i++) {
                            neu.add(orig[i]);
                        }
					}
					neu.add(sr);
					return sendNewRules(line, neu);
				}
			}
			return true;
		}
	}

	/*********************************************************************************
	 * EditRuleButton
	 */
	
	public static class EditRuleButton extends RuleButton {
		
		private static final long serialVersionUID = 1324234L;
		
		public EditRuleButton() {
			super(Babel.get("EDIT"), "LIC_EDIT_STRESS_RULE", true);
		}
		
		/**
		 * Needs exactly one selected rule. The selected list index is used as the position in
		 * "LIN_STRRUL", which holds because the list shows that array in order; only that slot is
		 * replaced by the edited rule.
		 */
		public boolean checkAction(Line line, boolean withExecution, Object[] selectedRules) {
			int ind;
			if ((selectedRules != null) && (selectedRules.length == 1)) {
				if (withExecution) {
					StressRule sr = editRule(line, (StressRule)selectedRules[0]);
					if (sr != null) {
						StressRulePane srp;
						if ((srp = (StressRulePane)WindowUtils.getParent(this, StressRulePane.class)) != null) {
							if ((ind = srp.ivRulesList.getSelectedIndex()) != -1) {
								Vector neu = new Vector();
								StressRule[] orig;
								if ((orig = (StressRule[])line.get("LIN_STRRUL")) != null) {
									for (int i = 0; i < orig.length; i++) {
										if (i != ind) {
                                            neu.add(orig[i]);
                                        }
										else {
                                            neu.add(sr);
                                        }
									}
								}
								return sendNewRules(line, neu);
							}
						}
					}
				}
			} else {
				return false;
			}
			return true;
		}
	}

	/*********************************************************************************
	 * RemoveRuleButton
	 */
	
	public static class RemoveRuleButton extends RuleButton {
		
		private static final long serialVersionUID = 1324234L;
		
		public RemoveRuleButton() {
			super(Babel.get("REMOVE"), "LIC_REMOVE_STRESS_RULE", true);
		}
		
		/**
		 * Needs at least one selected rule. Every stored rule found among the selected ones is
		 * dropped; a command is only sent when the count actually shrank, otherwise true is
		 * returned without sending.
		 */
		public boolean checkAction(Line line, boolean withExecution, Object[] selectedRules) {
			if ((selectedRules != null) && (selectedRules.length != 0)) {
				if (withExecution) {
					StressRule[] orig;
					if ((orig = (StressRule[])line.get("LIN_STRRUL")) != null) {
						if (orig.length != 0) {
							Vector neu = new Vector();
							
							for (int i = 0; i < orig.length; i++) {
								if (ArrayHelper.findObjectInArray(orig[i], selectedRules) == -1) {
                                    neu.add(orig[i]);
                                }
							}
	
							if (neu.size() != orig.length) {
								StressRule[] neuArr = new StressRule[neu.size()];
								for (int i = 0; i < neuArr.length; i++) {
                                    neuArr[i] = (StressRule)neu.elementAt(i);
                                }
								
								return sendNewRules(line, neu);
							}
							return true;
						}
					}
				}
			} else {
				return false;
			}
			return true;
		}
	}

	/*********************************************************************************
	 * ShowMiceForRuleButton
	 */
	
	public static class ShowMiceForRuleButton extends RuleButton {
		
		private static final long serialVersionUID = 1324234L;
		
		/**
		 * A null privilege and ivLineMustBeEditable false let users without edit rights use this
		 * viewer.
		 */
		public ShowMiceForRuleButton() {
			super(Babel.get("SHOW_MATCHING_MICE"), null, false);
			ivLineMustBeEditable = false;
		}
		
		/**
		 * Needs exactly one selected rule. On execution it gathers the current mice of the
		 * inspector's selected lines, keeps those the rule matches and opens them in a stress
		 * table.
		 */
		public boolean checkAction(Line line, boolean withExecution, Object[] selectedRules) {
			if ((selectedRules != null) && (selectedRules.length == 1)) {
				if (withExecution) {
					/*
					 * den SelectedRule holen, das InspectorPanel finden,
					 * alle Maeuse fuer das InspectorPanel holen,
					 * dann hier berechnen und das Ding anzeigen
					 */
					
					StressRule sr = (StressRule)selectedRules[0];
					InspectorPanel ip = (InspectorPanel)WindowUtils.getParent(this, InspectorPanel.class);
					if (ip != null) {
						Mouse mouse;
						Vector matchings = new Vector();
						Vector allMice = MouseManager.getActualMiceOfLines(ip.ivSelObjects);
						for (Iterator iterator = allMice.iterator(); iterator.hasNext();) {
	                        mouse = (Mouse)iterator.next();
							if (sr.matches(mouse)) {
                                matchings.add(mouse);
                            }
						}
						// The full mouse vector is no longer needed once matching mice are copied
						// into their own vector.
						allMice.clear();
						allMice = null;
						
						TableFrameMouse.displayMiceAndSort(new MTMouseStress(matchings), Babel.get("MICE_MATCHING_SELECTED_RULE"), Babel.get("MOUSE_COLLECTION"), null);
						return true;
					}
				}
			} else {
				return false;
			}
			return true;
		}
	}

	/*********************************************************************************
	 * ShowStressForMiceButton
	 */
	
	public static class ShowStressForMiceButton extends RuleButton {
		
		private static final long serialVersionUID = 1324234L;
		
		/**
		 * Like the matcher button it needs no privilege and no editable line.
		 */
		public ShowStressForMiceButton() {
			super(Babel.get("SHOW_STRESS_FOR_MICE"), null, false);
			ivLineMustBeEditable = false;
		}
		
		/**
		 * Never depends on the rule selection: on execution all current mice of the inspector's
		 * selected lines are shown in the stress table without a title.
		 */
		public boolean checkAction(Line line, boolean withExecution, Object[] selectedRules) {
			if (withExecution) {
				InspectorPanel ip = (InspectorPanel)WindowUtils.getParent(this, InspectorPanel.class);
				if (ip != null) {
					Vector allMice = MouseManager.getActualMiceOfLines(ip.ivSelObjects);
					TableFrameMouse.displayMiceAndSort(new MTMouseStress(allMice), null, Babel.get("MOUSE_COLLECTION"), null);
				}
			}
			return true;
		}
	}
}
