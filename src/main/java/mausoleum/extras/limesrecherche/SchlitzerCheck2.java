package mausoleum.extras.limesrecherche;

import de.mellerel.netobjects.datalayer.DataFile;
import de.mellerel.netobjects.objectstore.IDObject;

import java.util.Iterator;

import mausoleum.line.Line;
import mausoleum.main.ProcessDefinition;

public class SchlitzerCheck2 {

  public SchlitzerCheck2() {}

  public static void main(String[] args) {
    ProcessDefinition.setProcessType(1);
    IDObject.init();
    DataFile df = new DataFile("Schlitzer", 7, "files/server/Schlitzer/data/line.data");
    Line line = (Line)df.getObject(39L);
    if (line != null) {
      // Entries come out in the map's own key iteration order; each value is fetched again by its
      // key.
      for (Iterator iterator = line.ivProperties.keySet().iterator(); iterator.hasNext(); ) {
        String key = (String)iterator.next();
        System.out.println(key + " -> " + line.ivProperties.get(key));
      }
    }

    try {
      Thread.sleep(1000L);
    } catch (Exception e) {}

    System.exit(0);
  }

}
