/*
 * Text area variant that shows the comment of a single selected DisplayTask, always read-only; any
 * other selection makes it not applicable.
 */
package mausoleum.inspector.sensitives;

import java.util.Vector;

import mausoleum.inspector.InspectorPanel;
import mausoleum.task.DisplayTask;

public class CSTextAreaTask extends CSTextArea {
	private static final long	serialVersionUID	= 4561L;

	public CSTextAreaTask(InspectorPanel ip) {
		super(ip, null);
	}

	@Override
	public void adaptToVector(Vector v) {
		if (v != null && v.size() == 1) {
			DisplayTask dt = (DisplayTask) v.elementAt(0);
			// A missing comment is shown as empty text, which also becomes the baseline.
			if (dt.ivTask.ivComment != null)
				setText(dt.ivTask.ivComment);
			else
				setText("");
			setToPassive();
		} else
			setToNonApplicable();
	}

}
