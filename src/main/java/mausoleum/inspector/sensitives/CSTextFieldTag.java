package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.objectstore.IDObject;

import java.util.Vector;

import mausoleum.inspector.InspectorPanel;
import mausoleum.util.InstallationType;

public class CSTextFieldTag extends CSTextField {

	private static final long serialVersionUID = 4561L;

	private final String ivTAG;

	private String ivVal = "";
	private final boolean ivMultipleAllowed;
	private final boolean ivObfuscate;

	public CSTextFieldTag(final InspectorPanel ip, final String tag,
			final String prefix) {
		this(ip, tag, prefix, true, false);
	}

	public CSTextFieldTag(final InspectorPanel ip, final String tag,
			final String prefix, final boolean multipleAllowed) {
		this(ip, tag, prefix, multipleAllowed, false);
	}

	public CSTextFieldTag(final InspectorPanel ip, final String tag,
			final String prefix, final boolean multipleAllowed, final boolean obfuscate) {
		super(ip, prefix);
		ivTAG = tag;
		ivMultipleAllowed = multipleAllowed;
		ivObfuscate = obfuscate;
	}

	@Override
	public Vector getAffecteds(Vector selectedObjects) {
		return selectedObjects;
	}

	@Override
	public void setToActive() {
		if (ivObfuscate) {
			super.setToPassive();
		} else {
			super.setToActive();
		}
	}
	
	@Override
	public void adaptToVector(final Vector v) {
		ivVal = "";
		if (v == null || v.isEmpty()) {
			setToNonApplicable();
		} else {
			if ((v.size() > 1) && !ivMultipleAllowed) {
				setToNonApplicable();
			} else {
				IDObject ido = (IDObject) v.firstElement();
				boolean passt = true;
				String s = ido.getString(ivTAG, null);

				if (v.size() > 1) {
					// The loop stops at the first object whose value differs. Two nulls count as
					// equal, so objects that lack the tag everywhere stay unset rather than mixed;
					// for example "A","A",null gives mixed.
					for (int i = 1; (i < v.size()) && passt; i++) {
						ido = (IDObject) v.elementAt(i);
						final String ts = ido.getForcedString(ivTAG, null);
						if (s != null || ts != null) {
							if (s != null && ts != null) {
								passt = s.equals(ts);
							} else {
								passt = false;
							}
						}
					}
				}
				if (passt) {
					if (s == null) {
						ivStatus = ChangeSensitive.ST_UNSET;
					} else {
						ivStatus = ChangeSensitive.ST_SET;
						ivVal = ivObfuscate ? InstallationType.obfuscate(s) : s;
					}
				} else {
					ivStatus = ChangeSensitive.ST_MUTIPLE;
				}
			}
		}
		setText(ivVal);
	}

}
