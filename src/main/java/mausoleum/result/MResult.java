/*
 * Stores one experiment result for one mouse: an experiment ID, a type code ivResTyp that decides
 * the class of the ivResult payload, a date and a performer. Negative experiment IDs in the
 * EXTRA_EXP_ID constants mark non-standard report results, and the static helpers classify results
 * by these IDs. getRepresentation turns the payload into a display value for each type code.
 * getExperiment and getUnit look up the owning experiment in the ObjectStore. searchMatch tests
 * the payload against a filter value, and getSymptomListType scans a mouse's results for its
 * latest health report.
 */
package mausoleum.result;

import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;

import java.awt.image.MemoryImageSource;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.experiment.Experiment;
import mausoleum.inspector.Inspector;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.tierschutz.TierSchutz;

/**
 * A MResult object represents a single result of an experiment for a single mouse.
*/

public class MResult implements Serializable
{
  /**
   * Same value as the serialVersionUID of Result.
   */
  public static final long serialVersionUID = -9083185963290878852L;

  public static final int THUMB_SIZE = 70;

  public static final int MAX_IMAGE_SIZE = 1024;

  // allgemeine Symptomliste
  public static final long EXTRA_EXP_ID_HEALTHREPORT = -42;

  //Tierschutz
  public static final long EXTRA_EXP_ID_TIERSCHUTZREPORT_WURF = -43;
  public static final long EXTRA_EXP_ID_TIERSCHUTZREPORT_ABSETZEN = -44;
  public static final long EXTRA_EXP_ID_TIERSCHUTZREPORT_EINZELTIER = -45;

 // embryo transfer daily report
  public static final long EXTRA_EXP_ID_EMBRYO_TRANSFER = -46;

  public static final int TYPE_HEALTHREPORT_CECAD = 1001;

  public static final int TYPE_EMBRYO_TRANSFER_D1 = 3001;


  /*
  Die Typen fuer den Tierschutzbericht
  */
  public static final int TYPE_TS_LINE_BEURTEILUNG_NEUER_WURF = 2001;
  public static final int TYPE_TS_LINE_BEURTEILUNG_ABSETZEN =2002;
  public static final int TYPE_TS_LINE_BEURTEILUNG_EINZELTIER = 2003;

  /**
   * isRegularResult checks IDs against this list, so a new EXTRA_EXP_ID counts as non-standard
   * only once it is added here.
   */
  public static final long[] NON_STANDARD_EXP_IDS = {EXTRA_EXP_ID_HEALTHREPORT,
     EXTRA_EXP_ID_TIERSCHUTZREPORT_WURF, EXTRA_EXP_ID_TIERSCHUTZREPORT_ABSETZEN, EXTRA_EXP_ID_TIERSCHUTZREPORT_EINZELTIER, EXTRA_EXP_ID_EMBRYO_TRANSFER} ;


  public static final int[] HEALTH_REPORT_TYPES = {TYPE_HEALTHREPORT_CECAD};

  /**
   * Prints at most two fraction digits with no grouping, so 3.14159 gives "3.14" and 2.0 gives
   * "2".
   */
  private static final DecimalFormat DEC_FORMAT = new DecimalFormat ("##############0.##");

  /**
   * The pseudo DataObject's ID for this MResult.
  */

  public long ivPseudoID = 0l;

  /**
   * The experiment ID.
  */

  public long ivExpID = 0l;

  /**
   * The result type.
  */

  public int ivResTyp = 0;

  /**
   * The date.
  */

  public int ivDate = Integer.MIN_VALUE;

  /**
   * The performer.
  */

  public String ivPerformer = "";

  /**
   * The result object.
   * The according object type depends on ivResTyp.
  */

  public Object ivResult = null;

//****************************************************************************
  /**
   * Tests if the result does not belong to one of the non-standard experiment IDs.
  */

  public static boolean isRegularResult (MResult result)
  {
    // The -1 comparison treats "not found in the list" as a regular result; result must not be
    // null.
    return ArrayHelper.findLongInArray (result.ivExpID, NON_STANDARD_EXP_IDS) == -1;
  }

//****************************************************************************
  /**
   * Tests if it is allowed to enter more than one value for the current date into the result list.
  */

  public static boolean isMultiInputAllowed (long expID)
  {
    // Only the three EXTRA_EXP_ID_TIERSCHUTZREPORT IDs defer to TierSchutz; the health report and
    // every other ID allow several entries per date.
    if (expID == MResult.EXTRA_EXP_ID_HEALTHREPORT)
      return true;
    else if (expID == MResult.EXTRA_EXP_ID_TIERSCHUTZREPORT_ABSETZEN ||
             expID == MResult.EXTRA_EXP_ID_TIERSCHUTZREPORT_EINZELTIER ||
             expID == MResult.EXTRA_EXP_ID_TIERSCHUTZREPORT_WURF)
      return TierSchutz.isMultiInputAllowed(expID);

    return true;
  }

//****************************************************************************
  /**
   * Returns 1 if there is no health report, 3 if the latest one consists of separators only, 2 otherwise.
  */

  public static int getSymptomListType (Mouse mouse)
  {
    // Stays 1 when the mouse is null, has no MOS_MRESULTS vector, or has no dated result with the
    // health report ID.
    int res = 1;

    if (mouse != null)
    {
      Vector v2 = (Vector) mouse.get ("MOS_MRESULTS");
      if (v2 != null)
      {
        MResult mres;
        int latest = Integer.MIN_VALUE;
        String s;
        for (Iterator iterator = v2.iterator(); iterator.hasNext(); )
        {
          mres = (MResult) iterator.next();
          // -42 is EXTRA_EXP_ID_HEALTHREPORT. Undated results are skipped, and only a strictly
          // later date replaces the current pick, so on equal dates the first result in the vector
          // wins.
          if (mres.getExperimentID() == -42)
          {
            if (mres.ivDate != Integer.MIN_VALUE && mres.ivDate > latest)
            {
              latest = mres.ivDate;
              s = (String) mres.ivResult;
              // Starts as separators-only and drops to 2 at the first character that is not '|'.
              // "||" gives 3, "|a|" gives 2, and an empty string also gives 3.
              res = 3;
              for (int i = 0; i < s.length() && res == 3; i++)
              {
                if (s.charAt (i) != '|')
                  res = 2;
              }
            }
          }
        }
      }
    }
    return res;
  }

//****************************************************************************
  public MResult ()
  {}

//****************************************************************************
  public MResult (long expID)
  {
    ivExpID = expID;
  }

//****************************************************************************
  public MResult (MResult model, int date, String performer)
  {
    // The payload reference is shared with model rather than copied; only date and performer come
    // from the arguments.
    ivPseudoID = model.ivPseudoID;
    ivExpID = model.ivExpID;
    ivResTyp = model.ivResTyp;
    ivDate = date;
    ivPerformer = performer;
    ivResult = model.ivResult;
  }

//****************************************************************************
  public long getExperimentID ()
  {
    return ivExpID;
  }

//****************************************************************************
  /**
   * @param mouseGroup   Used if and only if this object is a standard mouse experiment.
  */

  public Experiment getExperiment (String mouseGroup)
  {
    // IDs above 5000 are always looked up in the "service" group, so mouseGroup matters only for
    // IDs up to 5000, including the negative pseudo IDs.
    String group = (ivExpID > 5000) ? "service" : mouseGroup;
    // 12 is the object type of experiments
    return (Experiment) ObjectStore.getObjectDeadOrAlive (12, ivExpID, group, null, false);
  }

//****************************************************************************
  public Object getRepresentation (boolean stringOnly, String group)
  {
    // Codes 1, 2 and 3 expect a Boolean, Integer and Double payload; codes 4 and 5 return the
    // payload unchanged; code 6 expects a ResultObjectImage and code 7 a GPSCoordinates. Any other
    // code gives "". A null payload under code 1 or 2 throws when it is unboxed.
    switch (ivResTyp)
    {
      case 1:
      {
        Boolean b = (Boolean) ivResult;
        if (b)
          return Babel.get ("TRUE");
        return Babel.get ("FALSE");
      }

      case 2:
      {
        Integer inti = (Integer) ivResult;
        return Integer.toString (inti);
      }

      case 3:
      {
        Double doubli = (Double) ivResult;
        return DEC_FORMAT.format (doubli);
      }

      case 4:
      case 5:
        return ivResult;

      case 6:
      {
        // Callers that need text get a fixed word instead of an image.
        if (stringOnly)
          return "Image";
        try
        {
          ResultObjectImage roi = (ResultObjectImage) ivResult;
          if (roi.ivImage == null)
          {
            // The image is built once from the thumbnail pixels, with offset 0 and the scan width
            // set to the thumbnail width, and is cached in the payload's transient ivImage for
            // later calls.
            roi.ivImage = Inspector.getInspector().createImage (new MemoryImageSource (
                roi.ivThumbDim.width,
                roi.ivThumbDim.height,
                roi.ivThumbData, 0, roi.ivThumbDim.width));
          }
          return roi.ivImage;
        }
        catch (Exception ex)
        {
          // Any failure while building the image, such as missing thumbnail data, falls back to
          // the text placeholder.
          return "Image";    // sollte tunlichst verhindert werden...
        }
      }

      case 7:
        GPSCoordinates gpsCoor = (GPSCoordinates) ivResult;
        return gpsCoor.getTableString ();
    }

    return "";
  }

//****************************************************************************
  public String getUnit (String group)
  {
    String unit = null;
    Experiment exp = getExperiment (group);
    if (exp != null)
    {
      // Only experiments of type 2 or 3 supply a unit; other types and an experiment that is not
      // found give "".
      switch (exp.getInt ("EXP_TYPE"))
      {
        case 2:
        case 3:
          unit = exp.getString ("EXP_UNIT");
      }
    }
    return unit != null ? unit : "";
  }

//****************************************************************************
  /**
   * Describes if the current MResult matches a search criteria.
   * @param testObj   The object with which the tested object should be compared.
   * @param type      The test criteria.
   *                  None-criteria -1 (the result is always false).
  */

  public boolean searchMatch (Object testObj, int type)
  {
    // Type codes follow ivResTyp. Type 2 with an int[] matches the inclusive range arr[0]..arr[1],
    // so {5,10} matches 7 but not 11, and type 3 does the same with double[]. Type 5 lowercases
    // only the stored text, so "Black" matches "bl" but not "Bl". Type 8 matches any non-null test
    // object. Codes 6 and 7 match nothing.
    if (testObj == null || type == -1)
      return false;

    if (type == 1)
      return testObj.equals (ivResult);

    else if (type == 2)
    {
      if (testObj instanceof int[])
      {
        int[] arr = (int[]) testObj;
        Integer ival = (Integer) ivResult;
        if (ival != null)
        {
          int iival = ival.intValue();
          return iival >= arr[0] && iival <= arr[1];
        }
      }
      else if (testObj instanceof Integer)
        return testObj.equals (ivResult);
    }

    else if (type == 3)
    {
      if (testObj instanceof double[])
      {
        double[] arr = (double[]) testObj;
        Double dval = (Double) ivResult;
        if (dval != null)
        {
          double ddval = dval.doubleValue();
          return ddval >= arr[0] && ddval <= arr[1];
        }
      }
      else if (testObj instanceof Double)
        return testObj.equals (ivResult);
    }

    else if (type == 4)
      return testObj.equals (ivResult);

    else if (type == 5)
    {
      String s = (String) ivResult;
      return s != null ? s.toLowerCase().contains ((String) testObj) : false;
    }

    else if (type == 8)
      return true;

    return false;
  }



}
