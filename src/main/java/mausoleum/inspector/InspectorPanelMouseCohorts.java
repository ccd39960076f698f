/*
 * Inspector panel for mouse cohorts, with an attributes tab for name, comment, colour and
 * inheritability, plus a documents tab. The nested CohortAttributePanel lays out the sensitive
 * table and comment box. On each selection change it enables fields according to privileges and
 * whether all selected cohorts are active. getSetCommand turns the fields the user changed into
 * IOGCH* commands. Creating and removing cohorts is offered only in the regular/TG service and
 * only with the matching privilege.
 */
package mausoleum.inspector;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import mausoleum.gui.BorderPanel;
import mausoleum.inspector.panels.AttributePane;
import mausoleum.inspector.sensitives.CSColor;
import mausoleum.inspector.sensitives.CSInheritability;
import mausoleum.inspector.sensitives.CSTextArea;
import mausoleum.inspector.sensitives.CSTextField;
import mausoleum.inspector.sensitives.CSTextFieldName;
import mausoleum.inspector.util.ActionBundleSimple;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.main.MausoleumClient;
import mausoleum.requester.TextRequester;

public class InspectorPanelMouseCohorts extends InspectorPanel {

	private static final long serialVersionUID = 145684313L;

	// Buttons
	private static final String[] ACTION_BUTT_DEFS = { "MOCO_SHOW_MICE" };

	public final CSTextField ivNameField = new CSTextFieldName(this);
	private final CSTextArea ivCommentField;
	public final CSColor ivColorButton = new CSColor(this, "IOG_COL");
	public final CSInheritability ivInheritabilityButton = new CSInheritability(
			this);

	public InspectorPanelMouseCohorts() {
		super(21, "COHORTS");
		// Must be assigned before the next line builds CohortAttributePanel, which wraps this
		// field in a scroll pane.
		ivCommentField = new CSTextArea(this, "IOG_COM");
		addTab(Babel.get("ATTRIBUTES"), new CohortAttributePanel(this));
		addDocumentsTab("MCOH_ADD_DOC", "MCOH_REM_DOC", "MCOH_GET_DOC");
	}

	/**
	 * Method createActionBundle
	 * 
	 * @return an ActionBundle, or null outside the regular service
	 * @see ActionBundleSimple
	 */
	public ActionBundleSimple createActionBundle() {
		// Outside the regular/TG service the panel offers no action buttons.
		if (MausoleumClient.isRegularOrTGService())
			return new ActionBundleSimple(ACTION_BUTT_DEFS, 1);
		return null;
	}

	/**
	 * Method isSetAllowed
	 * 
	 * @return true if entering data allowed
	 */
	public boolean isSetAllowed() {
		// Editing needs the regular/TG service and at least one selected cohort.
		if (MausoleumClient.isRegularOrTGService() && !ivSelObjects.isEmpty())
			return true;
		return false;
	}

	/**
	 * Method doNew
	 * 
	 * @return true if creating a cohort is allowed
	 */
	public boolean doNew(boolean withExecution) {
		// After the name is entered, the command "IOGNEW <Base64 name> 2" goes to the user's first
		// group. Cancelling the requester returns null and sends nothing, yet the method still
		// returns true because creation was allowed.
		final boolean res = MausoleumClient.isRegularOrTGService()
				&& Privileges.hasPrivilege("CREATE_MOUSE_COHORT");
		if (res && withExecution) {
			final String ns = TextRequester.displayTextRequester(Inspector
					.getInspector(), Babel.get("NEW_COHORT"));
			if (ns != null) {
				final String com = new StringBuffer("IOGNEW ")
						.append(Base64Manager.encodeBase64(ns)).append(" ")
						.append(2).toString();
				InspectorCommandSender.executeCommand(com, UserManager
						.getFirstGroup());
			}
		}
		return res;
	}

	/**
	 * Method doRemove
	 * 
	 * @return true if removing the selected cohorts is allowed
	 */
	public boolean doRemove(boolean withExecution) {
		// Removal needs the service mode, the delete privilege and a non-empty selection;
		// confirmation, the privilege check per object and the IOGRM command are delegated to
		// removeImportantObject.
		final boolean res = MausoleumClient.isRegularOrTGService()
				&& Privileges.hasPrivilege("DELETE_MOUSE_COHORT")
				&& !ivSelObjects.isEmpty();
		if (res && withExecution) {
			removeImportantObject("DELETE_MOUSE_COHORT",
					"IOGRM", "ALERT_MISSING_OBJECT",
					"ALERT_INSUFFICIENT_PRIVILEGES", "ALERT_REALLY_REMOVE");
		}
		return res;
	}

	/**
	 * Sets all input fields to passive.
	 */
	public void passiviereFelder() {
		ivNameField.setToPassive();
		ivCommentField.setToPassive();
		ivColorButton.setToPassive();
		ivInheritabilityButton.setToPassive();
	}

	/**
	 * Sets all input fields to NotApplicable.
	 */
	public void disableFields() {
		ivNameField.setToNonApplicable();
		ivCommentField.setToNonApplicable();
		ivColorButton.setToNonApplicable();
		ivInheritabilityButton.setToNonApplicable();
	}

	/**
	 * Returns the command to be used for inspector actions.
	 * 
	 * @param changeSensitives
	 *            Vector of changed Sensitives
	 * @param idObjects
	 *            Vector of selected Objects
	 */
	public String getSetCommand(Vector changeSensitives, Vector idObjects) {
		// Each changed field appends one command for the objects it affects; unknown sensitives
		// are ignored, and with no changes the result is an empty string.
		final StringBuffer msb = new StringBuffer();
		for (int i = 0; i < changeSensitives.size(); i++) {
			if (changeSensitives.elementAt(i) == ivNameField) {
				makeCommand("IOGCHNAME", Base64Manager
						.encodeBase64(ivNameField.getText()),
						1, msb, ivNameField
								.getAffecteds(idObjects));
			} else if (changeSensitives.elementAt(i) == ivCommentField) {
				makeCommand("IOGCHCOMMENT", Base64Manager
						.encodeBase64(ivCommentField.getText()),
						1, msb, ivCommentField
								.getAffecteds(idObjects));
			} else if (changeSensitives.elementAt(i) == ivColorButton) {
				makeCommand("IOGCHCOLOR",
						ivColorButton.getCommandValue(),
						1, msb, ivColorButton
								.getAffecteds(idObjects));
			} else if (changeSensitives.elementAt(i) == ivInheritabilityButton) {
				makeCommand("IOGCHINHERIT",
						ivInheritabilityButton.getValueForCommand(),
						1, msb,
						ivInheritabilityButton.getAffecteds(idObjects));
			}
		}
		return msb.toString();
	}

	static class CohortAttributePanel extends AttributePane {
		private static final long serialVersionUID = 5067010713733060702L;
		private BorderPanel ivAP_Comment;
		final InspectorPanelMouseCohorts cohorts;

		public CohortAttributePanel(InspectorPanelMouseCohorts cohorts) {
			this.cohorts = cohorts;
			ivAP_Comment = null;
			// The sensitive table is created here but stored on the outer panel, so
			// layoutContainer and adapt reach it through cohorts.
			cohorts.ivSensitiveTable = new SensitiveTable(
					cohorts.ivChangeSensitives);
			add(cohorts.ivSensitiveTable);
			final JPanel mp = new JPanel(new BorderLayout());
			mp.setOpaque(false);
			mp.add(new JScrollPane(cohorts.ivCommentField), BorderLayout.CENTER);
			ivAP_Comment = new BorderPanel(mp, Babel.get("DESCRIPTION"));
			add(ivAP_Comment);
		}

		/**
		 * The sensitive table keeps its preferred height sh, and the comment box fills the rest.
		 * Its height is d.height - INTER_BUT - sh - 2 * RAND, with INTER_BUT also as the side
		 * margin.
		 */
		public void layoutContainer(Container parent) {
			final Dimension d = parent.getSize();
			int x = Inspector.INTER_BUT;
			final int w = d.width - 2 * Inspector.INTER_BUT;
			int y = Inspector.INTER_BUT;
			final int sh = cohorts.ivSensitiveTable.getPreferredSize().height;
			cohorts.ivSensitiveTable.setBounds(x, y, w, sh);
			y += sh + Inspector.RAND;
			final int rh = d.height - y - Inspector.RAND;
			ivAP_Comment.setBounds(x, y, w, rh);
		}

		public void adapt(Vector idObjects, Vector mice, Vector changeSensitives) {
			super.adapt(idObjects, mice, changeSensitives);
			// allActive is computed before the selection check, but it only matters when at least
			// one cohort is selected.
			final boolean active = IDObject.allActive(idObjects);
			if (idObjects != null && !idObjects.isEmpty()) {
				// A single cohort enables each field separately by its privilege. With several
				// selected, all fields are disabled first and only inheritability is re-enabled,
				// so it is the only attribute that can be changed for many cohorts at once.
				if (idObjects.size() == 1) {
					cohorts.ivNameField.setState(active
							&& Privileges.hasPrivilege("MCOH_CH_NAME"));
					cohorts.ivCommentField.setState(active
							&& Privileges.hasPrivilege("MCOH_CH_DESCRIPRION"));
					cohorts.ivColorButton.setState(active
							&& Privileges.hasPrivilege("MCOH_CH_COLOR"));
					cohorts.ivInheritabilityButton
							.setState(active
									&& Privileges
											.hasPrivilege("MCOH_CH_INHERITABILITY"));
				} else {
					disableAllSensitives(cohorts.ivChangeSensitives);
					cohorts.ivInheritabilityButton
							.setState(active
									&& Privileges
											.hasPrivilege("MCOH_CH_INHERITABILITY"));
				}
			}
		}
	}
}
