package mausoleum.extras.limesrecherche;

import de.mellerel.netobjects.datalayer.DataFile;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.session.Session;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.util.MilliSpender;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.line.Line;
import mausoleum.main.ProcessDefinition;

public class SchlitzerCheck1 {

  public SchlitzerCheck1() {}

  public static void main(String[] args) {
    ProcessDefinition.setProcessType(1);
    IDObject.init();
    DataFile df = new DataFile("Schlitzer", 7, "files/server/Schlitzer/data/line.data");
    DataFile servsdf = new DataFile("service", 5, "files/server/service/data/session.data");
    Line line = (Line)df.getObject(39L);
    if (line != null) {
      TreeSet ts = line.getSessions();
      System.out.println(ts);
      for (Iterator iterator = ts.iterator(); iterator.hasNext(); ) {
        // Unboxed for comparison; for example an ID of -12 leads to key 12 in servsdf.
        Long sid = (Long)iterator.next();
        if (sid < 0L) { // negative IDs werden in den Service-Sessions nachgeschlagen
          Session sess = (Session)servsdf.getObject(-sid);
          if (sess != null) {
            Vector v = (Vector)sess.get("SES_COMMAND");
            System.out.println(v);
            if (v != null) {
              // 200000 is only the starting capacity; the builder grows if the commands are
              // longer.
              StringBuilder msb = new StringBuilder(200000);
              for (Iterator iterator2 = v.iterator(); iterator2.hasNext(); ) {
                String s = (String)iterator2.next();
                msb.append(s).append("\n");
              }
              // The name keeps the negative ID plus the current millis, e.g.
              // "sessCom_-12_<millis>.txt", so repeated runs write separate files.
              FileManager.saveStringToFile("sessCom_" + sid + "_" + MilliSpender.getMillis() + ".txt", msb.toString());
            }
          }
        }
      }
    }

    try {
      Thread.sleep(1000L);
    } catch (Exception e) {}

    System.exit(0);
  }

}
