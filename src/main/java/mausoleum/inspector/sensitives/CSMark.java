/*
 * Inspector control for the single-character flag on cages (CAG_FLAG) and mice (MOS_FLAG).
 * adaptToVector folds the flags of the selection into one common mark, or a sentinel for empty or
 * mixed input, and sets label and status from it. actionPerformed lets the user pick a mark from
 * two parallel tables and compares it with the remembered mark to decide whether anything changed.
 * getAffecteds then narrows the selection to the objects whose flag differs from the chosen mark,
 * and getRequestString encodes that mark for the request.
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.util.Babel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanel;
import mausoleum.mouse.Mouse;
import mausoleum.requester.AllgChoiceRequester;

public class CSMark extends CSAllg {

    public static final char MARK_NONE = (char) 0;
    public static final char MARK_STANDARD = (char) 1;
    /**
     * The sentinels sit at the top of the char range so that they cannot collide with 0, 1 or the
     * letters 'A' to 'Z' that are stored as real marks.
     */
    private static final char MARK_MULTIPLE = (char) 65535;
    private static final char MARK_NIX_OBJECT_DA = (char) 65534;
    private static final char MARK_KATERKARLO = (char) 65533;
    public static final char MARK_NIX_SELECTED = (char) 65532;


    public static final String MARK_NOMARK_STRING = Babel.get("NOMARK");
    public static final String MARK_STANDARD_STRING = Babel.get("STANDARD");

    /**
     * MARK_CHOICES and MARK_CHARS are parallel by index: entry i of the shown texts maps to mark
     * i, for example index 2 "A" to 'A'. Both tables hold 28 entries and must stay the same length
     * and order.
     */
    public static final String[] MARK_CHOICES = {
        MARK_NOMARK_STRING,
        MARK_STANDARD_STRING,
        "A",
        "B",
        "C",
        "D",
        "E",
        "F",
        "G",
        "H",
        "I",
        "J",
        "K",
        "L",
        "M",
        "N",
        "O",
        "P",
        "Q",
        "R",
        "S",
        "T",
        "U",
        "V",
        "W",
        "X",
        "Y",
        "Z"
    };
    public static final char[] MARK_CHARS = new char[]
         {
            MARK_NONE,
            MARK_STANDARD,
            'A',
            'B',
            'C',
            'D',
            'E',
            'F',
            'G',
            'H',
            'I',
            'J',
            'K',
            'L',
            'M',
            'N',
            'O',
            'P',
            'Q',
            'R',
            'S',
            'T',
            'U',
            'V',
            'W',
            'X',
            'Y',
            'Z'
        };

    private char ivRememberChar;
    private char ivChar;

    public CSMark(InspectorPanel ip) {
		super(ip, Babel.get("MARK"));
    }

	public char getValue() {
		return ivChar;
	}

    @Override
	@SuppressWarnings("unchecked")
	public Vector getAffecteds(Vector selectedObjects) {
        // Only cages and mice are kept, and only those whose flag differs from the chosen mark. An
        // object whose flag already equals the mark is left out, so it gets no update.
        Vector v = new Vector(selectedObjects.size());
        Iterator iter = selectedObjects.iterator();
        while (iter.hasNext()) {
            Object selected = iter.next();
            if (selected instanceof Cage) {
                Cage cage = (Cage) selected;
                if (ivChar != cage.getChar("CAG_FLAG", MARK_NONE)) {
                    v.add(selected);
                }
            } else if (selected instanceof Mouse) {
                Mouse mouse = (Mouse) selected;
                if (ivChar != mouse.getChar("MOS_FLAG", MARK_NONE)) {
                    v.add(selected);
                }
            }
        }
        return v;
    }

    @Override
	public void actionPerformed(ActionEvent e) {
        char c = selectMark(Inspector.getInspector(), Babel.get("SETMARK"), MARK_NIX_SELECTED);
        if (c != MARK_NIX_SELECTED) {
            ivChar = c;
            setTextAccordingly(ivChar);
            ivStatus = -3;
            changed(ivRememberChar != ivChar);
        }
    }

//-----------------------------------------------------------------------------+
    public static char selectMark(Frame sender, String titel, char defVal) {
        // The requester returns the index of the chosen text, or -1. That index is used directly
        // on MARK_CHARS, and -1 falls back to defVal, which actionPerformed sets to
        // MARK_NIX_SELECTED so that it can tell no choice apart from a real mark.
        int ind = AllgChoiceRequester.getIndexAnswer(
            Inspector.getInspector(),
            titel,
            MARK_CHOICES);
        if (ind != -1) {
            return MARK_CHARS[ind];
        }
        return defVal;
    }

	@Override
	public String getRequestString() {
		// No mark is encoded as "f", the standard mark as "t", and a letter mark as the letter
		// itself, for example 'C' as "C".
		if (ivChar == MARK_NONE)
			return "f";
		else if (ivChar == MARK_STANDARD)
			return "t";
		else
			return String.valueOf(ivChar);
	}
	@Override
	@SuppressWarnings("unchecked")
	public void adaptToVector(Vector v) {
        if (v == null || v.isEmpty()) {
            setToNonApplicable();
        }
		// The common mark becomes the baseline for change detection. An empty selection yields
		// MARK_NIX_OBJECT_DA and so status -1, the same status as no mark.
		char mark = getCommonMark(v);
		ivRememberChar = mark;
		setTextAccordingly(mark);
		if (mark == MARK_NIX_OBJECT_DA) {
			ivStatus = -1;
		} else if (mark == MARK_MULTIPLE) {
			ivStatus = -2;
		} else if (mark == MARK_NONE) {
			ivStatus = -1;
		} else {
			ivStatus = -3;
		}
		changed(false);
	}

	private void setTextAccordingly(char theflag) {
        if (theflag == MARK_NIX_OBJECT_DA) {
            setLabel((String) null);
        } else if (theflag == MARK_MULTIPLE) {
            setLabel(Babel.get("MARKMULT"));
        } else if (theflag == MARK_NONE) {
            setLabel(Babel.get("NOTSET"));
        } else if (theflag == MARK_STANDARD) {
            setLabel(Babel.get("MARKSTANDARD"));
		} else {
			// Letter marks are shown as the bare character, for example "K".
			setLabel(new StringBuffer().append(theflag).toString());
		}
	}

    @SuppressWarnings("unchecked")
	private char getCommonMark(Vector v) {
        char cf;
        // MARK_KATERKARLO marks that no object has been read yet, so the first object's flag
        // always becomes the result. An object that is neither a cage nor a mouse counts as
        // MARK_NONE.
        char res = MARK_NIX_OBJECT_DA;
        if (v != null && (!v.isEmpty())) {
			res = MARK_KATERKARLO;
			Iterator iter = v.iterator();
			while (iter.hasNext()) {
				cf = MARK_NONE;
				Object object = iter.next();
				if (object instanceof Cage) {
					Cage cage = (Cage) object;
					cf = cage.getChar("CAG_FLAG", MARK_NONE);
				} else if (object instanceof Mouse) {
					Mouse mouse = (Mouse) object;
					cf = mouse.getChar("MOS_FLAG", MARK_NONE);
				}
				if (res == MARK_KATERKARLO) {
					res = cf;
				} else if (res != cf) {
					// The loop stops at the first disagreement. For example, flags 'A', 'A', 'B'
					// give MARK_MULTIPLE on the third object.
					return MARK_MULTIPLE;
				}
			}
        }
		return res;
	}

}
