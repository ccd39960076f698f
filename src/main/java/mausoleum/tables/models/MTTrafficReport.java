/*
 * Turns a TrafficReport into table rows of TrafficReportLine objects, one row for each movement
 * entry, with every column sortable and filterable. getModel walks the report's line collector by
 * day and then by group. It splits each group string into mouse lines and per-mouse entries, and
 * stores each entry's '|' fields as row properties. writeTheCodedElement later reads those same
 * property keys to fill the cells, so the keys in getModel, PLAIN_SORTINGS and the renderer must
 * match. A room status change calls setOrigObjectsAgain, and both filter checks accept every row.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MilliSpender;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Point;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import mausoleum.factsheets.FactSheetTrafficReport;
import mausoleum.gui.MausoleumTableLabel;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.Zeile;
import mausoleum.reports.TrafficReport;
import mausoleum.reports.TrafficReportLine;
import mausoleum.room.RoomStatusListener;
import mausoleum.tables.MausoleumTableModel;

public class MTTrafficReport extends MausoleumTableModel implements RoomStatusListener
{
   private static final String STR_DAY = "DAY";
   private static final String STR_GROUP = "GROUP";
   private static final String STR_MOUSE = "MOUSE";
   private static final String STR_EFFDATE = "TRD_COM_DATE";
   private static final String STR_ROOM_SRC = "TRD_ROOM_SRC";
   private static final String STR_RACK_SRC = "TRD_RACK_SRC";
   private static final String STR_ROOM_TGT = "TRD_ROOM_TGT";
   private static final String STR_RACK_TGT = "TRD_RACK_TGT";
   private static final String STR_MODE = "TRD_MODE";
   private static final String STR_EXTRA = "TRD_EXTRA";

   /**
    * All ten column keys; the same ten are listed as sortable and filterable.
    */
   private static final String[] POSSIBLES = { STR_DAY, STR_GROUP, STR_MOUSE, STR_EFFDATE, STR_ROOM_SRC, STR_RACK_SRC, STR_ROOM_TGT, STR_RACK_TGT, STR_MODE, STR_EXTRA };
   private static final String[] TT_DICT = new String[] {};
   private static final String[] SORTABLES = { STR_DAY, STR_GROUP, STR_MOUSE, STR_EFFDATE, STR_ROOM_SRC, STR_RACK_SRC, STR_ROOM_TGT, STR_RACK_TGT, STR_MODE, STR_EXTRA };
   private static final String[] EDITABLES = new String[] {};
   private static final String[] FILTERABLES = { STR_DAY, STR_GROUP, STR_MOUSE, STR_EFFDATE, STR_ROOM_SRC, STR_RACK_SRC, STR_ROOM_TGT, STR_RACK_TGT, STR_MODE, STR_EXTRA };
   private static final String[] COLORABLES = new String[] {};
   /**
    * The default complex sort is by day, then group, then "START", a key that is not among
    * POSSIBLES.
    */
   private static final String[] DEFAULT_COMPLEX_SORT_COLUMNS = new String[]{STR_DAY,STR_GROUP,"START"};
   /**
    * All three entries are false by the Java array default, so every default sort key is
    * ascending.
    */
   private static final boolean[] DEFAULT_COMPLEX_SORT_INVERTEDS = new boolean[3];

   private static final HashMap PLAIN_SORTINGS;
   static
   {
      // Copies the general map so that the entries added here do not change the shared one. Each
      // column key is then mapped to the row property it sorts on.
      PLAIN_SORTINGS = new HashMap(GENERAL_PLAIN_SORTINGS);

      // This property name ends in a space; getModel and writeTheCodedElement use the same
      // spelling, and all three must stay identical.
      PLAIN_SORTINGS.put(STR_DAY,"TRL_DATE ");
      PLAIN_SORTINGS.put(STR_GROUP,"TRL_GROUP");
      PLAIN_SORTINGS.put(STR_MOUSE,"TRL_MOUSE");
      PLAIN_SORTINGS.put(STR_EFFDATE,"TRL_EFFDATE");
      PLAIN_SORTINGS.put(STR_ROOM_SRC,"TRL_ROOMVOR");
      PLAIN_SORTINGS.put(STR_RACK_SRC,"TRL_RACKVOR");
      PLAIN_SORTINGS.put(STR_ROOM_TGT,"TRL_ROOMNACHHER");
      PLAIN_SORTINGS.put(STR_RACK_TGT,"TRL_RACKNACHHER");
      PLAIN_SORTINGS.put(STR_MODE,"TRL_MODE");
      PLAIN_SORTINGS.put(STR_EXTRA,"TRL_EXTRA");
   } // Statics

   /**
    * ivLinesCollector maps a day Integer to a TreeMap from group name to a '#'-separated string of
    * mouse lines. Each mouse line is a mouse ID followed by '@'-separated entries, and each entry
    * holds '|'-separated fields. The fields read are: 1 effective date, 2 to 5 rooms and racks, 6
    * mode, 7 start time in milliseconds. All rows are built first and then set on a new model.
    */
   public static MTTrafficReport getModel(TrafficReport pReport)
   {
      Vector trafficLines = new Vector();
      // Field offsets of the current entry, computed again for each entry.
      int[] trenner = null;

      Iterator dayIt = pReport.ivLinesCollector.keySet().iterator();
      while (dayIt.hasNext())
      {
         Integer tagDesKommandos = (Integer) dayIt.next();

         TreeMap tagesMap = (TreeMap)pReport.ivLinesCollector.get(tagDesKommandos);

         Iterator groupIt = tagesMap.keySet().iterator();
         while (groupIt.hasNext())
         {
            String betroffeneGruppe = (String)groupIt.next();
            String tagGroup = (String)tagesMap.get(betroffeneGruppe);
            Vector miceLines = StringHelper.splitStringByAny(tagGroup,"#");

            Iterator lineIt = miceLines.iterator();
            while (lineIt.hasNext())
            {
               String mouseLine = (String)lineIt.next();

               Vector mouseEntries = StringHelper.splitStringByAny(mouseLine,"@");
               // The first '@' part is the mouse ID; removing it leaves only movement entries in
               // the vector.
               String mouseID = (String)mouseEntries.firstElement();
               mouseEntries.remove(0);

               Iterator entryIt = mouseEntries.iterator();
               while (entryIt.hasNext())
               {
                  String entry = (String)entryIt.next();
                  // Skips blank entries, such as the empty part left by a trailing '@'.
                  if (entry.trim().length() == 0)
                  {
                     continue;
                  }
                  trenner = Zeile.getTrenner(entry,'|','\0');
                  TrafficReportLine trl = new TrafficReportLine();
                  // Sets the generic object properties. The start date comes from field 7 read as
                  // milliseconds since the epoch, and is 0 when that field is absent.
                  trl.ivProperties.put("IDO_ID",new Long(MilliSpender.getMillis()));
                  trl.ivProperties.put("IDO_GROUP","service");
                  trl.ivProperties.put("IDO_START_DATE",new Date(Zeile.getLong(entry,trenner,'\0',7,0L)));
                  trl.ivProperties.put("TRL_DATE ",tagDesKommandos);
                  trl.ivProperties.put("TRL_GROUP",betroffeneGruppe);
                  trl.ivProperties.put("TRL_MOUSE",mouseID);
                  // Fields 2 and 4 are the source and target rooms, 3 and 5 the source and target
                  // racks, each turned into text by FactSheetTrafficReport against this report.
                  trl.ivProperties.put("TRL_ROOMVOR",FactSheetTrafficReport.getString(entry,trenner,2,pReport));
                  trl.ivProperties.put("TRL_ROOMNACHHER",FactSheetTrafficReport.getString(entry,trenner,4,pReport));
                  trl.ivProperties.put("TRL_RACKVOR",FactSheetTrafficReport.getString(entry,trenner,3,pReport));
                  trl.ivProperties.put("TRL_RACKNACHHER",FactSheetTrafficReport.getString(entry,trenner,5,pReport));
                  // Field 1 holds three ':'-separated integers that go to MyDate.getTage in that
                  // order; missing parts count as 0. If the field is empty, TRL_EFFDATE stays
                  // unset and its cell shows blank.
                  String s = Zeile.getString(entry,1,"",trenner,'\0');
                  if (s.length() != 0)
                  {
                     Zeile z = new Zeile(s,':');
                     Integer effi = new Integer(MyDate.getTage(z.getInt(0,0),z.getInt(1,0),z.getInt(2,0)));
                     trl.ivProperties.put("TRL_EFFDATE",effi);
                  }

                  String mode = "";
                  String extra = "";
                  // Field 6 is a mode code, optionally followed by ':' and an extra code, for
                  // example "3:5" for mode 3 and extra 5; missing parts count as -1. Without ':',
                  // the whole field goes through Integer.parseInt, which throws
                  // NumberFormatException on non-numeric text.
                  s = Zeile.getString(entry,6,null,trenner,'\0');
                  if (s != null)
                  {
                     if (s.contains(":"))
                     {
                        Zeile z = new Zeile(s,':');
                        mode = FactSheetTrafficReport.getString(z.getInt(0,-1),pReport);
                        extra = FactSheetTrafficReport.getString(z.getInt(1,-1),pReport);
                     } else
                     {
                        mode = FactSheetTrafficReport.getString(Integer.parseInt(s),pReport);
                     }
                  }
                  // The mode text goes through Babel once more, while extra is stored as returned;
                  // both are empty strings when field 6 is absent.
                  trl.ivProperties.put("TRL_MODE",Babel.get(mode));
                  trl.ivProperties.put("TRL_EXTRA",extra);

                  trafficLines.add(trl);

               } // mouseLine...
            } // mouseLines...
         } // while (groupIt
      }

      MTTrafficReport model = new MTTrafficReport();
      model.setTable(trafficLines);

      return model;
   } // getModel

   /**
    * Applies the default day, group and START ordering and returns true.
    */
   public boolean sortComplexDefault()
   {
      sortItDirect(DEFAULT_COMPLEX_SORT_COLUMNS,DEFAULT_COMPLEX_SORT_INVERTEDS);
      return true;
   }

   public MausoleumTableModel getDefaultModel() { return new MTTrafficReport(); }
   public int getTableType() { return 18; }
   public ActionListener getActionListenerForColumn(String pROFAColKey) { return null; }
   public String getDisplayName() { return Babel.get("MOUSE_TRAFFIC_REPORT"); }
   public int[] getConsumertypes() { return new int[] {}; }
   public String[] getSortableColumns() { return SORTABLES; }
   public String[] getFilterableCols() { return FILTERABLES; }
   public HashMap getPlainSortings() { return PLAIN_SORTINGS; }
   public String[] getEditableColumns() { return EDITABLES; }
   public String getDefaultSortColumn() { return STR_DAY; }
   public int[] getWidths() { return new int[] { 30,30,30,200 }; }
   public String[] getPossibleColumns() { return POSSIBLES; }
   public String[] getColorableColumns() { return COLORABLES; }
   public String[] getDefaultColorableColumns() { return new String[]{}; }
   public String[] getDefaultColumnNames() { return new String[] { STR_DAY, STR_GROUP, STR_MOUSE, STR_EFFDATE, STR_ROOM_SRC, STR_RACK_SRC, STR_ROOM_TGT, STR_RACK_TGT, STR_MODE }; }
   public Class getServedClass() { return TrafficReportLine.class; }
   public ObjectManager getManager() { return null; }
   public String[] getTooltipDict() { return TT_DICT; }
   public void processDoubleClick(Point pPoint, Point pOriginalPoint) {}
   /**
    * The main table starts empty; rows come only from getModel.
    */
   public void fillMainTable() { setTable(new Vector()); }
   public int getRealObjectType() { return 24; }
   public boolean ichWillEinenOwnerKnopf() { return false; }
   public boolean ichWillFactSheets() { return false; }
   public boolean displaysPersistentObjectType() { return false; }
   public void fillSortVector(Vector pTarget,String pKey, int pType) {}

   public void roomStatusChanged()
   {
      setOrigObjectsAgain();
   } // roomStatusChanged

   /**
    * A row passes only if both checks pass; both return true for any object, so every row passes.
    */
   public boolean filterObject(Object pObject)
   {
      if (filterByRoom(pObject) && filterByOwner(pObject))
      {
         return true;
      }
      return false;
   }

   public boolean filterByOwner(Object pObject)
   {
      return true;
   } // filterByOwner

   private boolean filterByRoom(Object pObject)
   {
      return true;
   } // filterByRoom

   /**
    * A null date shows as empty text; otherwise the day number is formatted by DatumFormat's very
    * short form.
    */
   private String getDatString(Integer pDatum)
   {
      return (pDatum != null ? DatumFormat.getVeryShortDateString(pDatum.intValue()) : "");
   } // getDatString

   /**
    * Habe Spalten mit Attributen eines Persitenten Objekts.
    * Muss diese Spalten, mit den Daten dieses Objekts, mit TEXT versehen!!!
    */
   public void writeTheCodedElement(MausoleumTableLabel pLabel,Object pObject,String pPropKey,boolean pGefiltert)
   {
      // Each column key reads the property that getModel stored for it; the two date columns go
      // through getDatString, and the other columns fall back to empty text.
      TrafficReportLine trl = (TrafficReportLine)pObject;

      // Passes true for every row, so all cells get the same ownership colouring.
      setForegroundAccordingToOwnership(pLabel, true);

      if (STR_DAY.equals(pPropKey))
      {
         pLabel.setText(getDatString((Integer)trl.get("TRL_DATE ",null)));
      } else if (STR_GROUP.equals(pPropKey))
      {
         pLabel.setText(trl.getString("TRL_GROUP",""));
      } else if (STR_MOUSE.equals(pPropKey))
      {
         pLabel.setText(trl.getString("TRL_MOUSE",""));
      } else if (STR_EFFDATE.equals(pPropKey))
      {
         pLabel.setText(getDatString((Integer)trl.get("TRL_EFFDATE",null)));
      } else if (STR_ROOM_SRC.equals(pPropKey))
      {
         pLabel.setText(trl.getString("TRL_ROOMVOR",""));
      } else if (STR_RACK_SRC.equals(pPropKey))
      {
         pLabel.setText(trl.getString("TRL_RACKVOR",""));
      } else if (STR_ROOM_TGT.equals(pPropKey))
      {
         pLabel.setText(trl.getString("TRL_ROOMNACHHER",""));
      } else if (STR_RACK_TGT.equals(pPropKey))
      {
         pLabel.setText(trl.getString("TRL_RACKNACHHER",""));
      } else if (STR_MODE.equals(pPropKey))
      {
         pLabel.setText(trl.getString("TRL_MODE",""));
      } else if (STR_EXTRA.equals(pPropKey))
      {
         pLabel.setText(trl.getString("TRL_EXTRA",""));
      } else
      {
         // Keys outside this table's ten columns go to the superclass's general handling.
         super.writeGeneralElement(pLabel,trl,pPropKey,pGefiltert);
      }

   } // writeTheCodedElement
} // MTTrafficReport
