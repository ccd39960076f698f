package mausoleum.gui;

import javax.swing.JLabel;

/** Verbindet die <code>SimpleList</code> mit dem sie verwendenden
    Client derart, dass jener das Aussehen der Komponenten frei
    veraendern kann.   
 * @see SimpleList
 */
public interface SimpleListHook {
	
	/**
	 * Called for every rendered cell with the shared label; changes persist into later cells
	 * unless the caller resets them.
	 */
	public void modify(Object value, JLabel Komponente);
	
}
