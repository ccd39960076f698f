/*
 * Serves as an abstract base for inspector tabs that show ChangeSensitive inputs on a
 * RequesterPane background, and acts as its own layout manager. Component registration is ignored
 * and both size queries return the fixed UIDef.MINI_DIM, so placing the children is left to the
 * layoutContainer each concrete subclass must supply. adapt switches every sensitive between
 * following the selected objects and being not applicable, and the two helpers force a whole list
 * to not applicable or to inactive.
 */
package mausoleum.inspector.panels;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.gui.RequesterPane;
import mausoleum.inspector.sensitives.ChangeSensitive;
import mausoleum.ui.UIDef;

/**
 * Ein allgemeines TabPanel fuer etliche mehr oder weniger ChangeSensitive werte zu einem Objekt. Es verwendet rudimentaer ein
 * RequesterPane als Hintergrund
 */
public abstract class AttributePane extends RequesterPane implements LayoutManager, IPTabPanel
{
	private static final long serialVersionUID = 12323432L;

	/**
	 * Konstruktion...
	 */
	public AttributePane()
	{
		super(null, "inspectorBack");
		// Installing this pane as its layout routes all layout calls to the subclass; the no-op
		// add and remove methods keep no component list.
		setLayout(this);
	}

	@Override
	public void addLayoutComponent(String name, Component comp)
	{
		// nixen...
	}

	@Override
	public Dimension minimumLayoutSize(Container parent)
	{
		return UIDef.MINI_DIM;
	}

	@Override
	public Dimension preferredLayoutSize(Container parent)
	{
		return UIDef.MINI_DIM;
	}

	@Override
	public void removeLayoutComponent(Component comp)
	{
		// nixen...
	}

	@Override
	public void adapt(Vector idObjects, Vector mice, Vector changeSensitives)
	{
		// A null or empty list of sensitives leaves everything untouched; with a null or empty
		// selection each sensitive is marked not applicable instead of being adapted.
		if (changeSensitives != null && changeSensitives.isEmpty() == false)
		{
			if (idObjects != null && idObjects.isEmpty() == false)
			{
				for (Iterator<ChangeSensitive> iter = changeSensitives.iterator(); iter.hasNext();)
				{
					ChangeSensitive cs = iter.next();
					cs.adaptToVector(idObjects);
				}
			}
			else
			{
				for (Iterator<ChangeSensitive> iter = changeSensitives.iterator(); iter.hasNext();)
				{
					ChangeSensitive cs = iter.next();
					cs.setToNonApplicable();
				}
			}
		}
	}

	/**
	 * alle Elemente not applicable
	 * 
	 * @param liste
	 */
	public void disableAllSensitives(Vector<ChangeSensitive> liste)
	{
		for (Iterator<ChangeSensitive> iter = liste.iterator(); iter.hasNext();)
		{
			ChangeSensitive cs = iter.next();
			cs.setToNonApplicable();
		}
	}

	/**
	 * Alle Inputs deaktivieren
	 * 
	 * @param changeSensitives
	 */
	public void passivateAllSensitives(Vector<ChangeSensitive> changeSensitives)
	{
		for (Iterator<ChangeSensitive> iter = changeSensitives.iterator(); iter.hasNext();)
		{
			ChangeSensitive cs = iter.next();
			// Unlike disableAllSensitives, this only switches each input inactive and does not
			// mark it not applicable.
			cs.setState(false); // alles inaktiv setzen
		}
	}

}
