/*
 * Pairs a numeric ID with a Babel key. toString returns the translated text for display, while
 * ivID identifies the chosen entry.
 */
package mausoleum.result;

import de.mellerel.netobjects.util.Babel;

public class SpecResultComboItem
{
  final public int ivID;
  final public String ivBabel;

//**************************************************************************
  public SpecResultComboItem (int kennung, String babel)
  {
    ivID = kennung;
    ivBabel = babel;
  }

//**************************************************************************
  public String toString()
  {
    return Babel.get (ivBabel);
  }

}
