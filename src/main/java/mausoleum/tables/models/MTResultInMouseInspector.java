/*
 * Sets up the result table for the mouse inspector. The default columns are the ear tag (not one
 * of MTResult's own columns), then experiment name, date, result, unit and researcher. getWidths
 * gives six widths in that order.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.util.Babel;

import mausoleum.tables.MausoleumTableModel;

public class MTResultInMouseInspector
extends MTResult
{


  /**
   * simply the default constructor
   */
  public MTResultInMouseInspector()
  {
    super();
  }

  public MausoleumTableModel getDefaultModel()
  {
    return new MTResultInMouseInspector();
  }


  public String[] getDefaultColumnNames()
  {
    return new String[] {
      "EARTAGSHORT", MTResult.STR_NAME, MTResult.STR_DATE, MTResult.STR_RESULT, MTResult.STR_UNIT, MTResult.STR_USER,
    };
  }

  public String getDisplayName()
  {
    return Babel.get("TDN_RESULT_MOUSEINSP");
  }

  public int[] getWidths()
  {
    return new int[] {
      /*eartag*/50, /*name*/50, /*date*/70, /*result*/60, /*unit*/40, /*performer*/40
    };

  }

}
