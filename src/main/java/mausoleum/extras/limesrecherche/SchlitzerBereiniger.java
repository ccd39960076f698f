/*
 * Loads the line object with ID 430 from the service line data and, for every group named
 * "Schlitzer", replaces the matching group ID with 40, keeping all other IDs. IDO_UGROUPS and
 * IDO_UGROUPIDS are read as parallel arrays, index by index. Only if at least one entry matched
 * does it print the names, old IDs and new IDs, then set, commit and store the line back. It then
 * waits a second and exits.
 */
package mausoleum.extras.limesrecherche;

import de.mellerel.netobjects.datalayer.DataFile;
import de.mellerel.netobjects.objectstore.IDObject;

import mausoleum.line.Line;
import mausoleum.main.ProcessDefinition;

public class SchlitzerBereiniger {

  public SchlitzerBereiniger() {}

  public static void main(String[] args) {
    ProcessDefinition.setProcessType(1);
    IDObject.init();
    DataFile df = new DataFile("service", 7, "files/server/service/data/line.data");
    Line line = (Line)df.getObject(430L);
    if (line != null) {
      String[] groups = (String[])line.get("IDO_UGROUPS");
      long[] groupIDs = (long[])line.get("IDO_UGROUPIDS");
      // The arrays must both exist, have equal length and be non-empty; otherwise nothing is
      // changed or printed.
      if (groups != null &&
          groupIDs != null &&
          groupIDs.length == groups.length &&
          groupIDs.length > 0) {

        boolean changed = false;
        // A separate array is built so the old IDs stay available for printing next to the new
        // ones.
        long[] newGroupIDs = new long[groupIDs.length];
        for (int i = 0; i < groups.length; i++) {
          if ("Schlitzer".equals(groups[i])) {
            newGroupIDs[i] = 40L;
            changed = true;
          } else {
            newGroupIDs[i] = groupIDs[i];
          }
        }
        if (changed) {
          for (int i = 0; i < groups.length; i++) {
            System.out.print(groups[i] + " ");
          }
          System.out.println();
          for (int i = 0; i < groups.length; i++) {
            System.out.print(groupIDs[i] + " ");
          }
          System.out.println();
          for (int i = 0; i < groups.length; i++) {
            System.out.print(newGroupIDs[i] + " ");
          }
          System.out.println();
          // The line is updated and committed before it is put back into the same data file it was
          // read from.
          line.set("IDO_UGROUPIDS", newGroupIDs);
          line.commit(true);
          System.out.println(line);
          df.putObject(line);
        }
      }
    }

    try {
      Thread.sleep(1000L);
    } catch (Exception e) {}

    System.exit(0);
  }

}
