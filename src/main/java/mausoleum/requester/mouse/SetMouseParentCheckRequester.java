/*
 * Asks the user to confirm setting a father or mother for a set of mice. It shows the proposed
 * parent mice and the kid mice in two read-only tables under a question label. checkParentSetting
 * builds the dialog, shows it and returns the base requester's OK flag.
 */
package mausoleum.requester.mouse;

import de.mellerel.netobjects.util.Babel;

import java.awt.Frame;
import java.util.Vector;

import mausoleum.gui.BorderPanel;
import mausoleum.requester.BasicRequester;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.models.MTMouseSetParent;
import mausoleum.ui.UIDef;

public class SetMouseParentCheckRequester extends BasicRequester
 {
	private static final long serialVersionUID = 1L;
	private static final int PARENT_HEIGHT	= UIDef.getScaled(80);
private static final int KID_HEIGHT		= UIDef.getScaled(240);
private static final int INNER_BREITE	= UIDef.getScaled(750);
private static final int BREITE	= INNER_BREITE + 2 * UIDef.RAND;
/**
 * The height is the vertical stack of the layout: margin, label line, parent table, kid table and
 * button row, with gaps and a bottom margin.
 */
private static final int HOEHE  = UIDef.RAND
									  + UIDef.LINE_HEIGHT
									  + UIDef.INNER_RAND
									  + PARENT_HEIGHT
									  + UIDef.INNER_RAND
									  + KID_HEIGHT
									  + UIDef.INNER_RAND
									  + UIDef.BUT_HEIGHT
									  + UIDef.RAND;

//**************************************************************************
public static boolean checkParentSetting(Frame sender,
										 Vector  parentMice,
										 Vector  kidMice,
										 boolean father)
 {
  SetMouseParentCheckRequester smr = new SetMouseParentCheckRequester(sender,
																      parentMice,
																      kidMice,
																      father);
  smr.setVisible(true);
  // ivWarOK comes from BasicRequester and is read once setVisible returns.
  return smr.ivWarOK;
 }
//**************************************************************************
private SetMouseParentCheckRequester(Frame sender,
									 Vector  parentMice,
									 Vector  kidMice,
									 boolean father)
 {
  super(sender, BREITE, HOEHE);
  setTitle(Babel.get("REQUEST"));

  int y = UIDef.RAND;
  // The father flag selects both the question text and the parent table's title.
  addPermanentLabel(Babel.get(father ? "DP_REALLY_WANT_SET_FATHER"
								     : "DP_REALLY_WANT_SET_MOTHER"),
		            UIDef.RAND, y, UIDef.LINE_HEIGHT);
  y += UIDef.LINE_HEIGHT + UIDef.INNER_RAND;
  MTMouseSetParent mouseTableModel = new MTMouseSetParent();
  mouseTableModel.setToNonExecutable();
  MausoleumTable parentTable = new MausoleumTable(mouseTableModel, false);
  parentTable.setIsSubdisplay();
  parentTable.setOwnerButtonState(true);
  parentTable.ivModel.setTable(parentMice);
  addAndApplyBounds(new BorderPanel(parentTable, Babel.get(father ? "FATHER" : "MOTHER")),
					UIDef.RAND, y, INNER_BREITE, PARENT_HEIGHT);

  y += PARENT_HEIGHT + UIDef.INNER_RAND;
  // Each table gets its own model instance.
  mouseTableModel = new MTMouseSetParent();
  mouseTableModel.setToNonExecutable();
  MausoleumTable kidTable = new MausoleumTable(mouseTableModel, false);
  kidTable.setIsSubdisplay();
  kidTable.setOwnerButtonState(true);
  kidTable.ivModel.setTable(kidMice);
  // The title is singular only when there is exactly one kid.
  addAndApplyBounds(new BorderPanel(kidTable, Babel.get(kidMice.size() == 1 ? "KID" : "KIDS")),
					UIDef.RAND, y, INNER_BREITE, KID_HEIGHT);

  y += KID_HEIGHT + UIDef.INNER_RAND;
  // The two buttons split the width left after three margins, and the right button takes any odd
  // remainder.
  int lbw = (BREITE - 3 * UIDef.RAND) / 2;
  int rbw = BREITE - 3 * UIDef.RAND - lbw;

  applyBounds(ivOkButton, UIDef.RAND, y, lbw, UIDef.BUT_HEIGHT);
  applyBounds(ivNoButton, 2 * UIDef.RAND + lbw, y, rbw, UIDef.BUT_HEIGHT);
 }
//**************************************************************************
}
