/*
 * Sets up the result table for the experiment inspector. The default columns are date, result,
 * unit and researcher, with no mouse column. getWidths gives one width per default column, in the
 * same order. getDefaultModel returns a new instance of this class.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.util.Babel;

import mausoleum.tables.MausoleumTableModel;

public class MTResultInExperimentInspector
extends MTResult
{


  /**
   * simply the default constructor
   */
  public MTResultInExperimentInspector()
  {
    super();
  }

  public MausoleumTableModel getDefaultModel()
  {
    return new MTResultInExperimentInspector();
  }


  public String[] getDefaultColumnNames()
  {
    return new String[] {
      MTResult.STR_DATE, MTResult.STR_RESULT, MTResult.STR_UNIT, MTResult.STR_USER,
    };
  }

  public String getDisplayName()
  {
    return Babel.get("TDN_RESULT_EXPINSP");
  }

  public int[] getWidths()
  {
    return new int[] {
      /*date*/45, /*result*/75, /*unit*/50, /*performer*/60
    };

  }

}
