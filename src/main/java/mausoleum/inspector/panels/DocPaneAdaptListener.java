package mausoleum.inspector.panels;

import java.util.Vector;

/**
 * Wenn mir jemand sagt, ob in ein DocPane was reinkommt oder nicht, wenn ich einen neuen IDO-Vektor dort reintue.
 */
public interface DocPaneAdaptListener
{

	/**
	 * Sollen die Dokumente zu diesen Objekten angezeigt werden?
	 * 
	 * @param ivObjects
	 */
	public boolean showDocs(Vector ivObjects);
}
