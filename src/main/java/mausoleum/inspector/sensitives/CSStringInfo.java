/*
 * Read-only inspector field that shows one string attribute, named by ivKey, behind a fixed
 * prefix. adaptToVector compares the attribute across the selection. It sets status -3 with the
 * shared value, -1 when every value is null, or -2 when the values differ. The field never reports
 * a change and is never active.
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.objectstore.IDObject;

import java.util.Vector;

public class CSStringInfo implements ChangeSensitive {
	private final String	ivPrefix;
	private final String	ivKey;

	private int				ivStatus	= -1;
	/**
	 * 3 means not applicable and 2 means passive; setToActive leaves the value unchanged.
	 */
	private int				ivAState	= 3;
	private String			ivVal;

	public CSStringInfo(String prefix, String key) {
		ivPrefix = prefix;
		ivKey = key;
	}

	@Override
	public Vector getAffecteds(Vector selectedObjects) {
		return selectedObjects;
	}

	@Override
	public void adaptToVector(Vector v) {
		// Cleared first so that a null, missing or differing value shows no text.
		ivVal = "";

		if (v == null || v.isEmpty())
			setToNonApplicable();
		else {
			setToPassive();
			IDObject ido = (IDObject) v.firstElement();
			boolean passt = true;
			String s = getValString(ido);

			if (v.size() > 1) {
				// Stops at the first mismatch; two nulls count as equal, but a null against a
				// string does not.
				for (int i = 1; i < v.size() && passt; i++) {
					ido = (IDObject) v.elementAt(i);
					String ts = getValString(ido);
					if (!(s == null && ts == null)) // wenn beide null sind, läuft es!!
					{
						if (s != null && ts != null)
							passt = s.equals(ts);
						else
							passt = false;
					}
				}
			}

			if (!passt)
				ivStatus = -2;
			else {
				if (s == null)
					ivStatus = -1;
				else {
					ivStatus = -3;
					ivVal = s;
				}
			}
		}
	}

	public String getValString(IDObject ido) {
		return ido.getString(ivKey, null);
	}

	@Override
	public boolean didYouChange() {
		return false;
	}

	@Override
	public String getPrefixText() {
		return ivPrefix;
	}

	@Override
	public int getStatus() {
		return ivStatus;
	}

	@Override
	public String getValueText() {
		return ivVal;
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public boolean isNonApplicable() {
		if (ivAState == 3) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setState(boolean active) {
		// Activation does nothing here, so setState(true) keeps the current state.
		if (active)
			setToActive();
		else
			setToPassive();
	}

	@Override
	public void setToActive() {
		// do nothing
	}

	@Override
	public void setToNonApplicable() {
		ivAState = 3;
	}

	@Override
	public void setToPassive() {
		ivAState = 2;
	}

}
