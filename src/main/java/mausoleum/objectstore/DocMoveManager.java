/*
 * Moves an object's documents from its group to the service group. Each entry's file is copied
 * from the group's docs directory to the service docs directory, and the entries are merged into
 * the service object's IDO_DOK list. Entries are Base64 text joined by "|", and getKennung takes
 * the file's name in the docs directory from the decoded entry.
 */
package mausoleum.objectstore;

import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Log;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Vector;

/**
 * Server: wenn ein Gruppenobjekt zum Service-Objekt wird, ziehen seine Dokumente mit. IDO_DOK ist
 * eine '|'-Liste von Base64-Eintraegen; ein Eintrag ist "Kennung|Dateiname|...", die Datei liegt
 * unter der Kennung im docs-Verzeichnis der Gruppe.
 */
public abstract class DocMoveManager
{
  /**
   * Kopiert die Dokumente nach service/docs und traegt fehlende Eintraege beim Service-Objekt ein.
   *
   * @return false, wenn eine vorhandene Datei nicht kopiert werden konnte
   */
  public static boolean moveDocsFromGroupObjectToService(IDObject groupObject, String docString, IDObject serviceObject)
  {
    if (docString == null || docString.trim().length() == 0)
      return true;
    boolean ok = true;
    String fromDir = GroupFileManager.getDocsPath(groupObject.getGroup());
    String toDir = GroupFileManager.getDocsPath("service");
    // The service object's existing entries come first; the LinkedHashSet keeps that order and
    // drops an incoming entry identical to one already there, so service "A|B" plus group "B|C"
    // gives "A|B|C".
    LinkedHashSet entries = new LinkedHashSet();
    String serviceDocs = serviceObject.getString(IDObject.IDO_DOK, null);
    if (serviceDocs != null)
      entries.addAll(split(serviceDocs));
    for (Iterator it = split(docString).iterator(); it.hasNext();)
    {
      String entry = (String)it.next();
      String kennung = getKennung(entry);
      if (kennung == null)
        continue;
      File from = new File(fromDir + "/" + kennung);
      File to = new File(toDir + "/" + kennung);
      // A file already in the service directory is not overwritten, and an entry whose source file
      // is missing is still listed.
      if (from.exists() && !to.exists())
      {
        FileManager.prepareDirs(toDir);
        if (!FileManager.copy(from.getPath(), to.getPath()))
        {
          Log.error("Could not copy document " + from.getPath(), null, DocMoveManager.class);
          ok = false;
          // After a failed copy the entry is left out of the list and the result becomes false,
          // while the remaining entries are still handled.
          continue;
        }
      }
      entries.add(entry);
    }
    StringBuilder msb = new StringBuilder();
    for (Iterator it = entries.iterator(); it.hasNext();)
    {
      if (msb.length() != 0)
        msb.append("|");
      msb.append((String)it.next());
    }
    serviceObject.set(IDObject.IDO_DOK, msb.length() != 0 ? msb.toString() : null);
    return ok;
  }

  private static Vector split(String docString)
  {
    Vector res = new Vector();
    Vector v = StringHelper.splitStringByAny(docString, "|");
    for (Iterator it = v.iterator(); it.hasNext();)
    {
      String s = ((String)it.next()).trim();
      if (s.length() != 0)
        res.add(s);
    }
    return res;
  }

  static String getKennung(String entry)
  {
    String line = Base64Manager.getDecodedString(entry);
    if (line == null || line.trim().length() == 0)
      return null;
    int ind = line.indexOf('|');
    // A decoded "x|report.pdf" gives "x"; text without "|" is used whole.
    return ind == -1 ? line : line.substring(0, ind);
  }
}
