/*
 * Submenu that groups popup items under a translated title; add(Vector) refreshes the menu title
 * and every child's text from Babel, then appends the menu itself to the target vector.
 */
package mausoleum.tables.util;

import de.mellerel.netobjects.util.Babel;

import java.util.Vector;

import javax.swing.JMenu;

public class MTPUMenu extends JMenu
{
	private static final long serialVersionUID = 14534585L;
	
	private final String ivBabel;

  public MTPUMenu(String babel, MTPUItem[] items)
  {
    super();
    ivBabel= babel;

    for (int i= 0; i < items.length; i++)
      add(items[i]);
  }

  public void add(Vector target)
  {
    setText(Babel.get(ivBabel) );
    int cnt= getItemCount();
    MTPUItem item;
    for (int i= 0; i < cnt; i++)
    {
      // The cast holds because the constructor adds only MTPUItems.
      item= (MTPUItem)getItem(i);
      item.setBabelText();
    }

    target.add(this);
  }
}
