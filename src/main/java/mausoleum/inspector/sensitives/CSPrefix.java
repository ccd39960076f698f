/*
 * Text value control that reads the label prefix of a line (LIN_ETPREFIX) or a strain
 * (STR_ETPREFIX).
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.objectstore.IDObject;

import mausoleum.inspector.InspectorPanel;
import mausoleum.line.Line;
import mausoleum.strain.Strain;

/**
 * Stringwert für Linienkürzel oder Stammkürzel
 * 
 */
public class CSPrefix extends CSStringValue {
	public CSPrefix(InspectorPanel ip) {
		super(ip, "PREFIX");
	}

	/**
	 * Any other object yields null.
	 */
	@Override
	public String getStringValue(IDObject ido) {
		if (ido instanceof Line) {
			return ido.getString("LIN_ETPREFIX", null);
		} else if (ido instanceof Strain) {
			return ido.getString("STR_ETPREFIX", null);
		} else {
			return null;
		}
	}
}
