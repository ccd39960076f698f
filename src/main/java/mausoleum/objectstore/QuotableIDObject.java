package mausoleum.objectstore;

import de.mellerel.netobjects.objectstore.IDObject;

/**
 * Basis der Objekte, fuer die der Service je Gruppe eine Quote festlegt (Gestell, Raum, Gebaeude).
 * QIO_GNAMES (String[]) und QIO_QUOTA (int[]) sind parallel: Gruppe i hat die Quote i.
 */
public class QuotableIDObject extends IDObject
{
  public final static long serialVersionUID = 2718281828459045235L;

  public static final String QIO_GNAMES = "QIO_GNAMES";
  public static final String QIO_QUOTA = "QIO_QUOTA";

  /**
   * Pairs of attribute name and value type.
   */
  public static final String[] ATTRIBUTES_QIO =
  {
    QIO_GNAMES, String[].class.getName(),
    QIO_QUOTA, int[].class.getName()
  };

  public QuotableIDObject()
  {
    super();
  }

  /** Die Quote der Gruppe; defaultVal wenn fuer sie keine eingetragen ist. */
  public int getQuota(String group, int defaultVal)
  {
    String[] names = (String[]) get(QIO_GNAMES);
    int[] quotas = (int[]) get(QIO_QUOTA);
    // A null group never matches. When the arrays differ in length, only pairs up to the shorter
    // one are read.
    if (group != null && names != null && quotas != null)
      for (int i = 0; i < names.length && i < quotas.length; i++)
        if (group.equals(names[i]))
          return quotas[i];
    return defaultVal;
  }

  /** Setzt die Quote der Gruppe (ersetzt einen vorhandenen Eintrag, sonst neu angehaengt). */
  public void setNewQuota(String group, int quota)
  {
    String[] names = (String[]) get(QIO_GNAMES);
    int[] quotas = (int[]) get(QIO_QUOTA);
    // If either array is missing or the lengths differ, both are rebuilt from scratch; only this
    // group's quota remains afterwards.
    if (names == null || quotas == null || names.length != quotas.length)
    {
      names = new String[0];
      quotas = new int[0];
    }
    for (int i = 0; i < names.length; i++)
    {
      if (names[i] != null && names[i].equals(group))
      {
        // A changed copy is stored rather than changing the stored array in place.
        int[] nq = quotas.clone();
        nq[i] = quota;
        set(QIO_QUOTA, nq);
        return;
      }
    }
    // A new group is appended at the end of both arrays, so they stay the same length.
    String[] nn = new String[names.length + 1];
    int[] nq = new int[quotas.length + 1];
    System.arraycopy(names, 0, nn, 0, names.length);
    System.arraycopy(quotas, 0, nq, 0, quotas.length);
    nn[names.length] = group;
    nq[quotas.length] = quota;
    set(QIO_GNAMES, nn);
    set(QIO_QUOTA, nq);
  }
}
