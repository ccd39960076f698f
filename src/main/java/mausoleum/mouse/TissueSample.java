/*
 * Reads and writes the tissue samples of mice, which each mouse keeps in its "MOS_TISSUE" string
 * as records separated by '#'. Each record holds '|'-separated fields: ID, date, tissue,
 * preparation, embedding and fixation type codes, then Base64-encoded location, specimen ID and
 * comment. The static getters split that string and build one TissueSample per record through the
 * private parsing constructor, which first copies mouse ID, group and eartag from the mouse.
 * getTransport writes the fields back in the same column order, so parsing and transport must
 * change together. The display getters turn type codes into group-specific list names, and
 * getCopyString builds tab-separated rows for copying.
 */
package mausoleum.mouse;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MilliSpender;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.definitionlists.ListDefinition;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.Zeile;

public class TissueSample
{
 public long   ivMouseID       = 0;
 public String ivGroup         = null;
 public String ivEartag        = null;
 /**
  * Set from MilliSpender.getMillis() when an object is created; the parsing constructor overwrites
  * it with the stored ID.
  */
 public long   ivID            = MilliSpender.getMillis();
 /**
  * Integer.MIN_VALUE marks an unset date, for which getDate returns the caller's default.
  */
 public int    ivDatum         = Integer.MIN_VALUE;
 public int    ivTissueType    = -1;
 public int    ivPreparationType = -1;
 public int    ivEmbeddingType = -1;
 public int    ivFixationType  = -1;
 public String ivLocation      = null;
 public String ivSpecimenID    = null;
 public String ivComment       = null;

 
 public static void getTissueSamples(Vector mice, Vector target)
 {
  // Only this overload clears target; the per-mouse overload appends, so the samples of all mice
  // pile up in the order of the mice.
  target.clear();
  if (mice != null)
   {
    for (Iterator iterator = mice.iterator(); iterator.hasNext();)
     {
      Mouse mouse = (Mouse) iterator.next();
      getTissueSamples(mouse, target);
     } 
   }
 } 
 

 public static void getTissueSamples(Mouse mouse, Vector target)
 {
  String tslines = mouse.getString("MOS_TISSUE", null);
  if (tslines != null)
   {
   	// Records for which getStringNONEmpty yields null are skipped, so no sample is built from
   	// them.
   	Zeile z = new Zeile(tslines, '#');
   	for (int i = 0; i < z.size(); i++)
     {
   	  String line = z.getStringNONEmpty(i, null);
   		if (line != null) target.add(new TissueSample(mouse, line));
     }
   }
 } 
 
 
 public static void getTissueSamplesWithoutSpecifiedIDs(Mouse mouse, Vector target, TreeSet unwantedIDs)
 {
  String tslines = mouse.getString("MOS_TISSUE", null);
  if (tslines != null)
   {
   	Zeile z = new Zeile(tslines, '#');
   	for (int i = 0; i < z.size(); i++)
     {
   	  String line = z.getStringNONEmpty(i, null);
   		if (line != null) 
   		 {
   		 	TissueSample ts = new TissueSample(mouse, line);
   		 	// The lookup key is a Long built from ivID, so unwantedIDs has to hold Long values for
   		 	// TreeSet's compareTo to match them.
   		 	if (!unwantedIDs.contains(new Long(ts.ivID))) target.add(ts);
   		 }
     }
   }
 } 
 
 
 public static boolean matchesTissue(String tissueTransport, int tissueID)
 {
  // Column 2 of a record is the tissue type code, after ID and date, so this returns true at the
  // first record with that tissue; a string without records yields false.
  Zeile z = new Zeile(tissueTransport, '#');
 	for (int i = 0; i < z.size(); i++)
   {
 	  String line = z.getStringNONEmpty(i, null);
		if (line != null) 
		 {
		  Zeile z2 = new Zeile(line, '|');
		  if (z2.getInt(2, -1) == tissueID) return true;
		 } 
   }
  return false;
 }
 
 
 public static String getTransport(Vector samples)
 {
  StringBuilder msb = new StringBuilder();
  if (samples != null)
   {
    for (Iterator iterator = samples.iterator(); iterator.hasNext();)
     {
      TissueSample ts = (TissueSample) iterator.next();
      // '#' goes only between records, so one sample gives its bare record and an empty or null
      // vector gives "".
      if (msb.length() != 0) msb.append("#");
      msb.append(ts.getTransport());
     }
   }
  return msb.toString();
 }
 
 
 public static String getCopyString(Vector samples)
 {
  StringBuilder msb = new StringBuilder();
  // The header columns follow the order of the cells written by the instance getCopyString; both
  // must stay aligned.
  msb.append(Babel.get("TISSUE_SAMPLE_ID")).append("\t");
  msb.append(Babel.get("EARTAG")).append("\t");
  msb.append(Babel.get("DATE")).append("\t");
  msb.append(Babel.get("TISSUE")).append("\t");
  msb.append(Babel.get("TISSUE_PREP")).append("\t");
  msb.append(Babel.get("TISSUE_FIXATION")).append("\t");
  msb.append(Babel.get("TISSUE_EMBEDDING")).append("\t");
  msb.append(Babel.get("SAMPLE_LOCATION")).append("\t");
  msb.append(Babel.get("COMMENT")).append("\r\n");
  if (samples != null)
   {
    for (Iterator iterator = samples.iterator(); iterator.hasNext();)
     {
      TissueSample ts = (TissueSample) iterator.next();
      msb.append(ts.getCopyString()).append("\r\n");
     }
   }
  return msb.toString();
 }
 

 private TissueSample(Mouse mouse)
 {
 	ivMouseID = mouse.getID();
 	ivGroup   = mouse.getGroup();
 	ivEartag  = mouse.getCLLWEartagString();
 }


 private TissueSample(Mouse mouse, String line)
 {
  // Fields taken from the mouse come first; the stored record then supplies all the others.
  this(mouse);
	Zeile z = new Zeile(line, '|');
	int col = 0;
	// The column order must match getTransport: ID, date, four type codes, then three Base64 text
	// fields.
	ivID             = z.getLong(col++, 0);
	ivDatum          = z.getInt(col++, Integer.MIN_VALUE);
	ivTissueType     = z.getInt(col++, 0);
	ivPreparationType= z.getInt(col++, 0);
	ivEmbeddingType  = z.getInt(col++, 0);
	ivFixationType   = z.getInt(col++, 0);
	ivLocation       = z.getStringB64(col++, null);
	ivSpecimenID     = z.getStringB64(col++, null);
	ivComment        = z.getStringB64(col++, null);
 }
 

 // für neue Objekte
 public TissueSample()
 {
  
 }

 
 public String getTransport()
 {
  StringBuilder msb = new StringBuilder();
  // Every field, including the last, is followed by '|', so each record ends with a separator;
  // null texts become empty columns, and Base64 keeps '|' and '#' inside texts from splitting
  // records.
  msb.append(ivID).append("|");
  msb.append(ivDatum).append("|");
  msb.append(ivTissueType).append("|");
  msb.append(ivPreparationType).append("|");
  msb.append(ivEmbeddingType).append("|");
  msb.append(ivFixationType).append("|");
  msb.append(ivLocation == null ? "" : Base64Manager.encodeBase64(ivLocation)).append("|");
  msb.append(ivSpecimenID == null ? "" : Base64Manager.encodeBase64(ivSpecimenID)).append("|");
  msb.append(ivComment == null ? "" : Base64Manager.encodeBase64(ivComment)).append("|");
  return msb.toString();
 }
 
 
 /**
  * Copies exactly the fields that getTransport serializes and leaves this object's mouse ID, group
  * and eartag as they are.
  */
 public void takeEditableValues(TissueSample ts)
 {
 	ivID              = ts.ivID;
 	ivDatum           = ts.ivDatum;
 	ivTissueType      = ts.ivTissueType;
 	ivPreparationType = ts.ivPreparationType;
 	ivEmbeddingType   = ts.ivEmbeddingType; 
 	ivFixationType    = ts.ivFixationType; 
 	ivLocation        = ts.ivLocation; 
 	ivSpecimenID      = ts.ivSpecimenID; 
 	ivComment         = ts.ivComment;  
 }


 public String getCopyString()
 {
  StringBuilder msb = new StringBuilder();
  // Free-text cells are quoted through appendString, while the date and list names are written
  // raw; every cell, including the last, is followed by a tab.
  appendString(getSpecimenID(null), msb, true);
  appendString(getEartag(null), msb, true);
  msb.append(getDate("")).append("\t");
  msb.append(getTissue("")).append("\t");
  msb.append(getPreparation("")).append("\t");
  msb.append(getFixation("")).append("\t");
  msb.append(getEmbedding("")).append("\t");
  appendString(getLocation(null), msb, true);
  appendString(getComment(null), msb, true);
  return msb.toString();
 }


 public String getSpecimenID(String defVal)
 {
  return ivSpecimenID != null ? ivSpecimenID : defVal;
 }
 

 public String getEartag(String defVal)
 {
  return ivEartag != null ? ivEartag : defVal;
 }

 
 public String getLocation(String defVal)
 {
  return ivLocation != null ? ivLocation : defVal;
 }


 public String getComment(String defVal)
 {
  return ivComment != null ? ivComment : defVal;
 }
  
  
 public String getTissue(String defVal)
 {
 	// Each type code is resolved through ListDefinition for this sample's group, with a different
 	// list number per field; defVal is passed on unchanged.
 	return ListDefinition.getName(ivGroup, 2, ivTissueType, defVal);
 }


 public String getPreparation(String defVal)
 {
 	return ListDefinition.getName(ivGroup, 4, ivPreparationType, defVal);
 }


 public String getFixation(String defVal)
 {
 	return ListDefinition.getName(ivGroup, 5, ivFixationType, defVal);
 }


 public String getEmbedding(String defVal)
 {
 	return ListDefinition.getName(ivGroup, 3, ivEmbeddingType, defVal);
 }


 public String getDate(String defVal)
 {
  return ivDatum != Integer.MIN_VALUE ? DatumFormat.getJustDateString(ivDatum) : defVal;
 }


 private static void appendString(String s, StringBuilder msb, boolean mitTab)
 {
  // Double quotes inside the text become single quotes, so the cell's own quotes stay balanced; a
  // null value leaves an empty cell but still gets its tab.
  if (s != null) msb.append("\"").append(StringHelper.gSub(s, "\"", "'")).append("\"");
  if (mitTab) msb.append("\t");
 }
 
 
 public boolean changed(TissueSample ts)
 {
  // Only fields included in getTransport count, so two samples that differ only in eartag or group
  // are not reported as changed.
  String t1 = getTransport();
  String t2 = ts.getTransport();
  return !t1.equals(t2);
 }
}
