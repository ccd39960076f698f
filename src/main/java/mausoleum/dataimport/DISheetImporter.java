package mausoleum.dataimport;

import java.util.HashMap;
import java.util.HashSet;

import jxl.Sheet;

/**
 * Reads the rows of one kind of sheet into maps of attribute keys for DataImporter: which columns
 * it knows and needs, how they are renamed, and its own conversions and checks.
 */
public interface DISheetImporter
{
  public HashSet getMusts();

  public Integer getObjectType();

  public String[] getPolishDict();

  public HashSet getPossibles();

  public String[] getSheetNames();

  /**
   * Returning false drops the row without giving it an ID.
   */
  public boolean ownPolish(HashMap hm, DataImporter di, Sheet sheet, int row);

  /**
   * Called after all sheets are read. false adds an error and blocks the whole import.
   */
  public boolean check(DataImporter di);
}
