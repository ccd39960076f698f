/*
 * Builds the inspector panel for loci, with tabs for attributes, the description, groups, mice and
 * cages, and documents, chosen by the client's service role. The editable fields are
 * change-sensitives. getSetCommand turns the changed ones into one command string, and doNew
 * builds a LOCNEW command for a newly requested locus. The nested attribute panel publishes the
 * single selected locus, its wild-type allele and the selected allele in static fields of
 * LocusAction. It refills the allele list on every adapt, so the list renderer and the locus
 * actions read that shared state.
 */
package mausoleum.inspector;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mausoleum.alert.Alert;
import mausoleum.gui.BorderPanel;
import mausoleum.helper.FontManager;
import mausoleum.inspector.actions.locus.LocusAction;
import mausoleum.inspector.panels.AttributePane;
import mausoleum.inspector.panels.GrantedGroupsPane;
import mausoleum.inspector.panels.SimplePane;
import mausoleum.inspector.sensitives.CSAutoGenotype;
import mausoleum.inspector.sensitives.CSForeignID;
import mausoleum.inspector.sensitives.CSTextArea;
import mausoleum.inspector.sensitives.CSTextField;
import mausoleum.inspector.sensitives.CSTextFieldName;
import mausoleum.inspector.sensitives.CSTextFieldTag;
import mausoleum.inspector.util.ActionBundleSimple;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.locus.Locus;
import mausoleum.locus.LocusAddRequester;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.MouseManager;
import mausoleum.ui.UIDef;

/**
 * Diese Klasser repraesentiert das Bedienelement, in dem die Loci dargestellt und manipuliert werden. Handelt es sich um
 * nur ein Loki, so werden dessen Namen editierbar, andernfalls nicht. Bei Selektion eines Loki wird ebenfalls die Mauspalette gefuellt.
 */
public class InspectorPanelLocus extends InspectorPanel {
	private static final long serialVersionUID = 14684648468L;

	/**
	 * Background for the selected row of the allele list, applied by the renderer in
	 * LocusAttributePanel.
	 */
	static Color cvSelectedColor = new Color(240, 210, 10);

	/**
	 * getSetCommand matches changed sensitives against these field instances by reference (==), so
	 * each field must stay the same object for the panel's lifetime.
	 */
	public CSTextField ivNameField = new CSTextFieldName(this);

	public CSTextField ivENSEMBLNameField = new CSTextFieldTag(this, "LOC_ENSEMBL_NAME", "ENSEMBL-ID");

	public CSTextField ivMGINameField = new CSTextFieldTag(this, "LOC_MGI_NAME", Babel.get("FS_LO_MGI_ID"));

	CSTextArea ivCommentField = new CSTextArea(this, "LOC_DESCRIPTION");

	public CSAutoGenotype ivAutoGenotypeButton = new CSAutoGenotype(this);

	public final CSForeignID ivForeignIDButton = new CSForeignID(this);

	JList ivAllelesList = new JList();

	JTextArea ivAllelDescriptionBox = new JTextArea();

	/**
	 * Because the renderer returns this one label for every row, each call must set font,
	 * foreground, text, opacity and background again, or values from the previously painted row
	 * would carry over.
	 */
	JLabel ivAllelLabel = new JLabel(); // gemeinsames Label fuer alle Zellen der Allel-Liste

	/**
	 * Maps allele to its description for the single selected locus, or null when zero or several
	 * loci are selected; the selection listener then shows no description.
	 */
	Hashtable ivAllelComments = null;

	/**
	 * Refilled in alleleListChanged and handed to setListData, which builds the list's model from
	 * its elements.
	 */
	private final Vector ivVisibleAlleles = new Vector(); // Cache fuer auswaehlbare Allele

	/**
	 * The number 14 passed here is also given to the groups pane and sent in the SET_FOREIGN_ID
	 * command.
	 */
	public InspectorPanelLocus() {
		super(14, "LOCI");
		// The attributes tab is added first; its constructor creates ivSensitiveTable and wires
		// the allele list and renderer onto this panel.
		addTab(Babel.get("ATTRIBUTES"), new LocusAttributePanel(this));
		SimplePane sp = new SimplePane(new BorderLayout()) {
			private static final long serialVersionUID = 1232L;

			// The description is shown only for exactly one selected object, and is editable only
			// if that object is active and changeable and the user holds the privilege; otherwise
			// the area is marked non-applicable.
			public void adapt(Vector idObjects, Vector mice, Vector changeSensitives) {
				if ((idObjects == null) || (idObjects.size() != 1)) {
					ivCommentField.setToNonApplicable();
				} else {
					ivCommentField.adaptToVector(idObjects); // muss hier nicht mit den changeSensitives abgeglichen
					// werden.
					ivCommentField
							.setState(IDObject.nonEmptyAndAllActiveAndChangeable(idObjects) && Privileges.hasPrivilege("LOC_CH_DESCRIPRION"));
				}
			}
		};
		sp.setOpaque(false);
		sp.add("Center", new JScrollPane(ivCommentField));
		addTab(Babel.get("DESCRIPTION"), sp);
		// Head of service sees the groups tab; regular/TG service and caretakers get the mice and
		// cages tabs.
		if (MausoleumClient.isHeadOfService()) {
			addTab(Babel.get("GROUPS"), new GrantedGroupsPane(14, null));
		}
		if (MausoleumClient.isRegularOrTGService() || MausoleumClient.isServiceCaretaker()) {
			addMouseTab(Babel.get("MICEOFLOCUS"), null);
			addCageTab(Babel.get("CAGESOFLOCUS"), null);
		}
		addDocumentsTab("LOC_ADD_DOC", "LOC_REM_DOC", "LOC_GET_DOC");
	}

	public ActionBundleSimple createActionBundle() {
		return new ActionBundleSimple(LocusAction.getLocusActions(), 2);
	}

	/**
	 * SET nur fuer regulaeren/TG-Service oder Service-Leitung und wenn alle selektierten Objekte aktiv und aenderbar sind.
	 */

	public boolean isSetAllowed() {
		// A service caretaker is refused here even though it sees the mice and cages tabs.
		if (!MausoleumClient.isRegularOrTGService() && !MausoleumClient.isHeadOfService()) {
			return false;
		}
		if (!IDObject.nonEmptyAndAllActiveAndChangeable(ivSelObjects)) {
			return false;
		}
		return true;
	}

	/**
	 * NEW nur fuer regulaeren/TG-Service oder Service-Leitung mit dem Recht CREATE_LOCUS.
	 */

	public boolean doNew(boolean withExecution) {
		// The permission result is computed even when withExecution is false, so callers can ask
		// whether NEW is available without triggering it.
		boolean res = (MausoleumClient.isRegularOrTGService() || MausoleumClient.isHeadOfService()) && Privileges.hasPrivilege("CREATE_LOCUS");
		if (res && withExecution) { // Nutzer will und darf neuen Locus erzeugen
			Locus locus = LocusAddRequester.getNewLocus();
			// Nothing is sent unless the requester returns a locus and the user answers YES.
			if (locus != null
					&& Alert.showAlert(
							new StringBuffer().append(Babel.get("ALERTWANTADDNEWLOCUS")).append(" ").append(locus.getString("LOC_NAME")).append("?")
									.toString(), "YES", "NO", false)) {
				// LOCNEW fields in order: name and ENSEMBL name (Base64, defaulting to a single
				// space), user id, autosomal flag 1 or 0, wild-type allele (Base64) or the literal
				// nix, allele list, a fixed nix, then the allele description as stored or nix.
				StringBuffer msb = new StringBuffer();
				msb.append("LOCNEW");
				msb.append(" ").append(Base64Manager.encodeBase64(locus.getString("LOC_NAME", " ")));
				msb.append(" ").append(Base64Manager.encodeBase64(locus.getString("LOC_ENSEMBL_NAME", " ")));
				msb.append(" ").append(Long.toString(UserManager.getIDOFUser()));
				if (locus.isAutosomal()) {
					msb.append(" 1");
				} else {
					msb.append(" 0");
				}
				String wtAllel = locus.getString("LOC_WT_ALLEL", null);
				if (wtAllel == null) {
					msb.append(" nix");
				} else {
					msb.append(" ").append(Base64Manager.encodeBase64(wtAllel));
				}
				StringBuffer asb = new StringBuffer();
				// The alleles are joined with newlines before encoding, for example {"a","b"}
				// becomes "a\nb". The cast requires LOC_ALLELES to hold a non-null String array.
				String[] alleles = (String[]) locus.get("LOC_ALLELES");
				for (int i = 0; i < alleles.length; i++) {
					if (i != 0) {
						asb.append("\n");
					}
					asb.append(alleles[i]);
				}
				msb.append(" ").append(Base64Manager.encodeBase64(asb.toString()));
				msb.append(" nix");
				String allelcom = locus.getString("LOC_ALLEL_DESC", null);
				if (allelcom == null) {
					msb.append(" nix");
				} else {
					msb.append(" ").append(allelcom);
				}
				// The command is executed under the user's first group.
				InspectorCommandSender.executeCommand(msb.toString(), UserManager.getFirstGroup());
			}
		}
		return res;
	}

	/**
	 * Loeschen nur fuer regulaeren/TG-Service oder Service-Leitung mit dem Recht REMOVE_LOCUS und aenderbarer Selektion.
	 */

	public boolean doRemove(boolean withExecution) {
		// Removal needs the same service role as NEW, the REMOVE_LOCUS privilege, and a non-empty
		// selection in which every object is active and changeable.
		boolean res = (MausoleumClient.isRegularOrTGService() || MausoleumClient.isHeadOfService())
				&&
				(Privileges.hasPrivilege("REMOVE_LOCUS") && IDObject.nonEmptyAndAllActiveAndChangeable(ivSelObjects));
		if (res && withExecution) {
			removeImportantObject("REMOVE_LOCUS", "LOCRM", "ALERTSELALOCUS", "ALERTGURUREMOVELOCUS", "ALERTWANTREMOVELOCUS");
		}
		return res;
	}

	/**
	 * Sobald keine Selektion mehr besteht, werden die Felder und der NICHT editierbare Toggle Knopf zurueckgestellt.
	 * 
	 */

	public void disableFields() {
		// Called when the selection is gone; also blanks the allele description box, which is not
		// a change-sensitive.
		ivNameField.setToNonApplicable();
		ivENSEMBLNameField.setToNonApplicable();
		ivMGINameField.setToNonApplicable();
		ivCommentField.setToNonApplicable();
		ivForeignIDButton.setToNonApplicable();
		ivAllelDescriptionBox.setText("");
	}

	/**
	 * Sobald es eine Selektion GIBT, werden die einfachen Felder passiviert.
	 * 
	 */

	public void passiviereFelder() {
		ivNameField.setToPassive();
		ivENSEMBLNameField.setToPassive();
		ivMGINameField.setToPassive();
		ivCommentField.setToPassive();
		// The foreign-ID button is set non-applicable rather than passive.
		ivForeignIDButton.setToNonApplicable();
	}

	/**
	 * Kommandos fuer Kommunikationsfelder bauen (hier nur fuer solche, wo die Ausgangsfelder in der Leiste sind).
	 */

	public String getSetCommand(Vector changeSensitives, Vector idObjects) {
		// Each changed sensitive adds one command to msb through makeCommand. Text fields always
		// emit one, with their text Base64-encoded. The auto-genotype and foreign-ID buttons emit
		// only if didYouChange reports a change, and the auto-genotype value is sent unencoded.
		// Unmatched sensitives are ignored, and an empty vector yields an empty string.
		StringBuffer msb = new StringBuffer();
		for (int i = 0; i < changeSensitives.size(); i++) {
			if (changeSensitives.elementAt(i) == ivNameField) {
				makeCommand("LOCCHNAME", Base64Manager.encodeBase64(ivNameField.getText()), 1, msb, ivNameField.getAffecteds(idObjects));
			} else if (changeSensitives.elementAt(i) == ivENSEMBLNameField) {
				makeCommand("LOCCHENSEMBLNAME", Base64Manager.encodeBase64(ivENSEMBLNameField.getText()), 1, msb,
						ivENSEMBLNameField.getAffecteds(idObjects));
			} else if (changeSensitives.elementAt(i) == ivMGINameField) {
				makeCommand("LOCCHMGINAME", Base64Manager.encodeBase64(ivMGINameField.getText()), 1, msb, ivMGINameField.getAffecteds(idObjects));
			} else if (changeSensitives.elementAt(i) == ivCommentField) { // TextArea
				makeCommand("LOCCHCOMMENT", Base64Manager.encodeBase64(ivCommentField.getText()), 1, msb, ivCommentField.getAffecteds(idObjects));
			} else if ((changeSensitives.elementAt(i) == ivAutoGenotypeButton) && ivAutoGenotypeButton.didYouChange()) { // Auto-Genotype
				makeCommand("LOCCHAUTOGENOTYPE", ivAutoGenotypeButton.getValue(), 1, msb, ivAutoGenotypeButton.getAffecteds(idObjects));
			} else if ((changeSensitives.elementAt(i) == ivForeignIDButton) && ivForeignIDButton.didYouChange()) { // Foreign-ID
				// Uses the makeCommand overload with an extra leading argument, here 14.
				makeCommand("SET_FOREIGN_ID", Integer.toString(14), Base64Manager.encodeBase64(ivForeignIDButton.getValue()), 1, msb,
						ivForeignIDButton.getAffecteds(idObjects));
			}
		}
		return msb.toString();
	}

	public Vector getMatchingMice() {
		// Mice belonging to the selected loci, shown in the mice tab.
		return MouseManager.getActualMiceOfLoci(ivSelObjects);
	}

	// ///////////////////////// LocusAttributePanel //////////////////////////

	/**
	 * Attribut-Panel mit der Allel-Auswahl und der Allel-Beschreibung
	 * 
	 */
	static class LocusAttributePanel extends AttributePane {
		private static final long serialVersionUID = 5067010713733060702L;

		/**
		 * The nested class is static, so it reaches the outer panel's fields and selection only
		 * through this reference.
		 */
		final InspectorPanelLocus locus;

		/**
		 * Konstruktor baut die Felder
		 * 
		 */
		public LocusAttributePanel(final InspectorPanelLocus locus) {
			this.locus = locus;
			ivAP_Allele = null;
			//
			locus.ivSensitiveTable = new SensitiveTable(locus.ivChangeSensitives);
			add(locus.ivSensitiveTable);
			//
			locus.ivAllelesList.setCellRenderer(new ListCellRenderer() {
				// Available alleles are drawn with SSB11 in the new colour, others with SSP11 in
				// the old colour. The wild-type allele gets the alarm colour and a [wt] tag, and
				// the real name follows in angle brackets when the alias differs. For example,
				// allele tm1 with alias KO renders as " KO <tm1> ". The renderer reads
				// LocusAction.cvAktLocus, which alleleListChanged requires to be non-null before
				// it fills the list.
				public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
					String allel = (String) value;
					String alias = LocusAction.cvAktLocus.getAlias(allel);
					if (LocusAction.cvAktLocus.isAlleleAvailable(allel)) {
						locus.ivAllelLabel.setFont(FontManager.getFont("SSB11"));
						locus.ivAllelLabel.setForeground(UIDef.NEW_FOREGROUND);
					} else {
						locus.ivAllelLabel.setFont(FontManager.getFont("SSP11"));
						locus.ivAllelLabel.setForeground(UIDef.OLD_FOREGROUND);
					}
					StringBuilder msb = new StringBuilder(" ");
					msb.append(alias).append(" ");
					if (value.equals(LocusAction.cvWildtypAllel)) {
						msb.append("[wt] ");
						locus.ivAllelLabel.setForeground(UIDef.ALARM_COLOR);
					}
					if (!allel.equals(alias)) {
						msb.append("<").append(allel).append("> ");
					}
					locus.ivAllelLabel.setText(msb.toString());
					if (isSelected) {
						locus.ivAllelLabel.setOpaque(true);
						locus.ivAllelLabel.setBackground(cvSelectedColor);
					} else {
						locus.ivAllelLabel.setOpaque(false);
						locus.ivAllelLabel.setBackground(null);
					}
					return locus.ivAllelLabel;
				}
			});
			//
			locus.ivAllelesList.addListSelectionListener(new ListSelectionListener() {
				// The selected allele goes into the shared static field, and the four allele
				// buttons are re-enabled for the selection's common group. With no selection or no
				// description map, setText(null) empties the box.
				public void valueChanged(final ListSelectionEvent event) {
					LocusAction.cvSelectedAllel = (String) locus.ivAllelesList.getSelectedValue();
					String commonGroup = IDObject.commonGroup(locus.ivSelObjects);
					locus.manageButEnabling("LOC_SEARCH_ALLEL", commonGroup, true);
					locus.manageButEnabling("LOC_ALLEL_ALIAS", commonGroup, true);
					locus.manageButEnabling("LOC_DEVIT_ALLELE", commonGroup, true);
					locus.manageButEnabling("LOC_REVIT_ALLELE", commonGroup, true);
					String allelDesc = null;
					if ((LocusAction.cvSelectedAllel != null) && (locus.ivAllelComments != null)) {
						allelDesc = (String) locus.ivAllelComments.get(LocusAction.cvSelectedAllel);
					}
					locus.ivAllelDescriptionBox.setText(allelDesc);
				}
			});
			//
			JScrollPane jsp = new JScrollPane(locus.ivAllelesList);
			jsp.setPreferredSize(new Dimension(120, 300));
			JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			// With resize weight 0.4 the list on top receives 40 percent of extra height and the
			// description below the rest.
			split.setResizeWeight(0.4);
			split.add(jsp);
			//
			locus.ivAllelDescriptionBox.setFont(FontManager.getFont("SSB12"));
			locus.ivAllelDescriptionBox.setMargin(new Insets(4, 4, 4, 4));
			// Disabling makes the description read-only, and the black disabled text colour keeps
			// it readable.
			locus.ivAllelDescriptionBox.setEnabled(false);
			locus.ivAllelDescriptionBox.setDisabledTextColor(Color.black);
			jsp = new JScrollPane(locus.ivAllelDescriptionBox);
			jsp.setPreferredSize(new Dimension(150, 300));
			split.add(jsp);
			//
			ivAP_Allele = new BorderPanel(split, Babel.get("ALLELES"));
			add(ivAP_Allele);
			// Fills the list from whatever LocusAction.cvAktLocus holds when the panel is built.
			alleleListChanged();
		}

		private BorderPanel ivAP_Allele;

		/**
		 * Layout innerhalb des AttributePanels
		 * 
		 */
		public void layoutContainer(Container parent) {
			// The table sits at the top at its preferred height, and the allele panel fills the
			// rest below a RAND gap. For example, with height 500, INTER_BUT 5, RAND 10 and table
			// height 100, the allele panel starts at y 115 with height 380, leaving a bottom
			// margin of 5.
			Dimension d = parent.getSize();
			int x = Inspector.INTER_BUT, y;
			//
			int w = d.width - 2 * Inspector.INTER_BUT;
			//
			y = Inspector.INTER_BUT;
			int sh = locus.ivSensitiveTable.getPreferredSize().height;
			locus.ivSensitiveTable.setBounds(x, y, w, sh);
			//
			y += sh + Inspector.RAND;
			int rh = d.height - 2 * Inspector.INTER_BUT - Inspector.RAND - sh;
			ivAP_Allele.setBounds(x, y, w, rh);
		}

		/**
		 * wenn sich die Selektion aendert
		 */
		public void adapt(Vector idObjects, Vector mice, Vector changeSensitives) {
			// The superclass adapts first, then the locus-specific state is set.
			super.adapt(idObjects, mice, changeSensitives);
			if ((idObjects != null) && !idObjects.isEmpty()) {
				if (idObjects.size() == 1) {
					// The locus is taken from the outer panel's selection, not from idObjects, and
					// the cast requires it to be a Locus.
					Locus selLocus = (Locus) locus.ivSelObjects.elementAt(0);
					LocusAction.cvAktLocus = selLocus; // aktueller Locus zur Weitergabe
					LocusAction.cvWildtypAllel = selLocus.getString("LOC_WT_ALLEL"); // aktueller WT-Allel zur Weitergabe
					//
					locus.ivAllelComments = Locus.getAllelDescriptionHashtable(LocusAction.cvAktLocus);
					//
					boolean active = selLocus.isAliveAndVisible() && selLocus.mayAttributeBeChangedByCommand();
					locus.ivNameField.setState(active && Privileges.hasPrivilege("LOC_CH_NAME"));
					locus.ivENSEMBLNameField.setState(active && Privileges.hasPrivilege("LOC_CH_ENSEMBL"));
					locus.ivMGINameField.setState(active && Privileges.hasPrivilege("LOC_CH_MGI"));
					locus.ivAutoGenotypeButton.setState(active && Privileges.hasPrivilege("LOC_CH_AUTOGENOTYPE"));
					locus.ivForeignIDButton.setState(active && Privileges.hasPrivilege("EDIT_FOREIGN_ID"));
				} else {
					// With several loci selected, every sensitive is disabled and the shared state
					// is cleared, so the refilled allele list is empty.
					disableAllSensitives(locus.ivChangeSensitives);
					LocusAction.cvAktLocus = null; // aktueller Locus zur Weitergabe
					LocusAction.cvWildtypAllel = null; // aktueller WT-Allel zur Weitergabe
					locus.ivAllelComments = null;
				}
			} else {
				LocusAction.cvAktLocus = null; // aktueller Locus zur Weitergabe
				LocusAction.cvWildtypAllel = null; // aktueller WT-Allel zur Weitergabe
				locus.ivAllelComments = null;
			}
			// Refilling on every adapt keeps the list in step with the shared state just set.
			alleleListChanged(); // wird immer gemacht
		}

		/**
		 * fuellt die Allel-Liste neu und setzt das ausgewaehlte Allel zurueck.
		 */
		private void alleleListChanged() { // aufgerufen, wenn sich an der Liste was geaendert hat.
			// The list is cleared first, so it ends up empty whenever no single locus is current.
			locus.ivVisibleAlleles.clear(); // erst mal loeschen.
			if (LocusAction.cvAktLocus != null) {
				// Inactive alleles are included only for users holding VIEW_INACTIVE_ALLELES.
				LocusAction.cvAktLocus.addAllAlleles(locus.ivVisibleAlleles, Privileges.hasPrivilege("VIEW_INACTIVE_ALLELES"), false);
			}
			locus.ivAllelesList.setListData(locus.ivVisibleAlleles);
			// New list data drops the old selection, so the shared selected allele is reset and
			// the devitalize and revitalize buttons are re-evaluated with no group.
			LocusAction.cvSelectedAllel = null;
			locus.manageButEnabling("LOC_DEVIT_ALLELE", null, true);
			locus.manageButEnabling("LOC_REVIT_ALLELE", null, true);
		}
	} // LocusAttributePanel
}
