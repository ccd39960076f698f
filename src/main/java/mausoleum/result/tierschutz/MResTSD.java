package mausoleum.result.tierschutz;

import de.mellerel.netobjects.objectstore.ObjectStore;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTextPane;

import mausoleum.gui.DoubleScrollBar;
import mausoleum.helper.WindowUtils;
import mausoleum.helper.Zeile;
import mausoleum.line.Line;
import mausoleum.locus.Locus;
import mausoleum.mouse.tierschutz.TierSchutz;
import mausoleum.rack.Rack;
import mausoleum.requester.result.EnterResultPanelDouble;
import mausoleum.requester.result.SpecialResultRequester;
import mausoleum.result.SpecialResult;
import mausoleum.result.SpecialResultHelper;

/**
 * Resultats Klasse fuer TS Datenerfassung Eval-Mode (bzw. View). 
 */
public abstract class MResTSD extends SpecialResult
{

	//################# START COLUMNS ########################
	// Die Labels dieser Spalten werden NICHT von Babel abgeholt.
	public static final int COL_LINE_ID             = 0;
	/**
	 * COL_LINE_ID and COL_RACK_ID have no input element; their values are read from each row by
	 * getMetaHash, and only COL_LINIE, COL_LOCI, COL_ERWARTETE_EGS and COL_HALTUNGSFORM are shown
	 * from them.
	 */
	public static final int COL_RACK_ID             = COL_LINE_ID+1;
	
	// Die Labels dieser Spalten werden von Babel abgeholt.
	public static final int COL_HALTUNGSORT         = COL_RACK_ID+1;
	public static final int COL_HALTUNGSFORM        = COL_HALTUNGSORT+1;
	public static final int COL_BESITZER            = COL_HALTUNGSFORM+1;
	public static final int COL_HERKUNFT            = COL_BESITZER+1;
	public static final int COL_AKT_BESONDERHEITEN  = COL_HERKUNFT+1;
	public static final int COL_LINIE               = COL_AKT_BESONDERHEITEN+1;
	public static final int COL_LOCI                = COL_LINIE+1;	
	public static final int COL_ERWARTETE_EGS       = COL_LOCI+1;
	public static final int COL_STAMM               = COL_ERWARTETE_EGS+1;
	public static final int COL_MUTTER_TAG          = COL_STAMM+1;
	public static final int COL_VATER_TAG           = COL_MUTTER_TAG+1;
	/**
	 * COL_GEBURTSTAG is 13, so indices 14 to 19 stay free below ANZ_BASIC_COLS (20). Basic columns
	 * can be added there without shifting any subclass column.
	 */
	public static final int COL_GEBURTSTAG          = COL_VATER_TAG+1;
	
	// Ab dieser Spalte zaehlen die Spalten der Unterklassen.
	public static final int ANZ_BASIC_COLS = 20;
  //################# ENDE COLUMNS ########################

	  
  // Schluessel im Meta-Hash.
  private static final Integer LINE_ID_KEY = new Integer(COL_LINE_ID);
  /**
   * The keys are the column indices boxed as Integer, so getMetaHash and getTabRepresentation must
   * both use these two constants.
   */
  private static final Integer RACK_ID_KEY = new Integer(COL_RACK_ID);
  
	/**
	 * Konstruktor.
	 */
	public MResTSD(int anzCols, long expID, int resType)
	{
		// The clear set is filled only after super() returns. Every basic column is listed except
		// COL_HERKUNFT and COL_AKT_BESONDERHEITEN, so only those two keep one value for all
		// combined mice.
		super(anzCols, expID, resType);
		
		// Spalten, die nicht fuer alle zusammengefassten Maeuse in der Tabelle stehen duerfen.
		ivColKeysToClearForEachMouse.add(new Integer(COL_LINE_ID));
		ivColKeysToClearForEachMouse.add(new Integer(COL_RACK_ID));
		ivColKeysToClearForEachMouse.add(new Integer(COL_HALTUNGSORT));
		ivColKeysToClearForEachMouse.add(new Integer(COL_HALTUNGSFORM));
		ivColKeysToClearForEachMouse.add(new Integer(COL_BESITZER));
		ivColKeysToClearForEachMouse.add(new Integer(COL_LINIE));
		ivColKeysToClearForEachMouse.add(new Integer(COL_LOCI));		
		ivColKeysToClearForEachMouse.add(new Integer(COL_ERWARTETE_EGS));
		ivColKeysToClearForEachMouse.add(new Integer(COL_STAMM));		
		ivColKeysToClearForEachMouse.add(new Integer(COL_MUTTER_TAG));
		ivColKeysToClearForEachMouse.add(new Integer(COL_VATER_TAG));
		ivColKeysToClearForEachMouse.add(new Integer(COL_GEBURTSTAG));
	}
	
  
  // /////////////////////////////////////////////////////////////////////////
  // special factory methods
  // /////////////////////////////////////////////////////////////////////////
	
  /**
   * Sollen die Performer editierbar sein?
   */
  public boolean wantsPerformerEditable()
  {
    // Subclasses inherit false unless they override this.
    return false;
  }

	/**
   * Gib die Voreinstellungen fuer alle Maeuse zusammen zurueck.
   */      
  public HashMap getPresetValues(Vector mice)
  {
    return TierSchutz.getPresetValuesForAllMice(mice);
  }

  /**
   * Gib die Voreinstellungen zurueck, die sich jeweils auf eine einzelne Maus beziehen.
   */
  public Vector getPresetValuesForEachMouse(Vector mice)
  {
    return TierSchutz.getPresetValuesForEachMouse(mice);
  }

	/**
   * Add the actual result elements.
   * Falls eine Spalte nicht fuer alle Maeuse gelten darf, so muss man deren ID in
   * ivColKeysToClearForEachMouse markieren (siehe Konstruktor).
   */      
	public void addLines()
	{
		//### Allgemeines ###
			
		addElement(COL_HALTUNGSORT, SpecialResultHelper.TYPE_TEXT_SINGLE_LINE, "RES_TS_WB_HALTUNGSORT", false, false, null, null);
		addElement(COL_BESITZER,    SpecialResultHelper.TYPE_TEXT_SINGLE_LINE, "RES_TS_WB_BESITZER", false, false, null, null);
		addElement(COL_HERKUNFT,    SpecialResultHelper.TYPE_TEXT_SINGLE_LINE, "RES_TS_WB_HERKUNFT", true, true, null, null);

    // Anmerkungen
    addElement(COL_AKT_BESONDERHEITEN, SpecialResultHelper.TYPE_TEXT, "RES_TS_WB_AKT_BESONDERHEITEN", true, true, null, null);

    addElement(COL_ERWARTETE_EGS, SpecialResultHelper.TYPE_TEXT, "RES_TS_WB_ERWARTETE_EGS", false, true, null, null);
    
    addElement(COL_STAMM, SpecialResultHelper.TYPE_TEXT_SINGLE_LINE, "RES_TS_WB_STAMM", false, false, null, null);
    		
		//### Eltern ###
		
		addElement(COL_MUTTER_TAG, SpecialResultHelper.TYPE_TEXT_SINGLE_LINE, "RES_TS_WB_MUTTER_TAG", false, false, null, null);
    addElement(COL_VATER_TAG,  SpecialResultHelper.TYPE_TEXT_SINGLE_LINE, "RES_TS_WB_VATER_TAG", false, false, null, null);
    
    addElement(COL_GEBURTSTAG, SpecialResultHelper.TYPE_TIMESTAMP, "RES_TS_WB_GEBURTSTAG", false, false, null, null);

    // special-Tabellenspalten-Labels
  
    ivBabelByCol.put(new Integer(COL_HALTUNGSFORM), "RES_TS_WB_HALTUNGSFORM");
    // COL_HALTUNGSFORM, COL_LINIE and COL_LOCI get no addElement call. They only get a table label
    // here, and their values come from getTabRepresentation.
    ivBabelByCol.put(new Integer(COL_LINIE),        "RES_TS_WB_LINIE");
    ivBabelByCol.put(new Integer(COL_LOCI), "RES_TS_WB_LOCI");
    // COL_ERWARTETE_EGS has an input element and a table label. Its table value is still taken
    // from the line through isColForMetaHash.
    ivBabelByCol.put(new Integer(COL_ERWARTETE_EGS), "RES_TS_WB_ERWARTETE_EGS");
	}

  /**
   * Nun wurde das Panel erzeugt: Nimm ggf. noch ein Adjustment vor.
   */      

  public void panelWasPrepared()
  {
    // The input components exist only after super.panelWasPrepared(), so the lookup must follow
    // it.
    super.panelWasPrepared();

    Object comp = ivInputComponentsByColKey.get(new Integer(COL_ERWARTETE_EGS));
    if(comp!=null && comp instanceof JTextPane) {
      JTextPane area = (JTextPane) comp;
      area.setOpaque(false);
    }
  }
  
	/**
	 * Passt den Gewichts-Schieber eines EnterResultPanelDouble an.
	 * Eingabebereich von 0 bis 70.
	 * @see EnterResultPanelDouble
	 */			
	protected void adaptGewichtSchieber(int colGewicht)
	{
	  Object comp = ivInputComponentsByColKey.get(new Integer(colGewicht));
	  
	  if(comp!=null && comp instanceof EnterResultPanelDouble) {
	    EnterResultPanelDouble etrpd = (EnterResultPanelDouble) comp;
			
	    etrpd.ivUseFullSpace = true;
	    // The slider then accepts weights from 0.0 to 70.0 inclusive.
	    etrpd.setLimits(0.0, 70.0, 0.0);
	    
	    // Re-checks the OK button on every slider change.
	    etrpd.ivScrollBar.addAdjustmentListener(new AdjustmentListener() {
	      public void adjustmentValueChanged(AdjustmentEvent e)
	      {
	        checkOKBut((DoubleScrollBar) e.getSource());
	      }
	    });
	    
	    // Set after the listener is attached, so a change to 0 reaches checkOKBut. At 0 the value
	    // equals the lower limit and OK is disabled.
	    etrpd.ivScrollBar.setValue(0);
	  }  	  		  	
	}
	

  /**
   * Wenn der Dialog angezeigt wird ist es notwendig, den OK-Button passend zum Gewichts-Scrollbar zu setzen.
   */
  protected void adaptOKToGewichtSchieber(int colGewicht)
  {
    Object comp = ivInputComponentsByColKey.get(new Integer(colGewicht));
    
    if(comp!=null && comp instanceof EnterResultPanelDouble) {
      EnterResultPanelDouble etrpd = (EnterResultPanelDouble) comp;
      
      // Setting an unchanged value may fire no adjustment event, so checkOKBut is called directly
      // as well.
      etrpd.ivScrollBar.setValue(0);
      checkOKBut(etrpd.ivScrollBar);
    }
  }
  
  /**
   * Looked up once by name and cached for all instances. A failed lookup is rethrown as
   * NoClassDefFoundError.
   */
  private static Class requesterClass;
    
  /**
   * Der OK-Button ist nur aktiv, wenn der Gewichts-Scrollbar nicht auf der unteren Grenze steht.
   */
  protected void checkOKBut(DoubleScrollBar gewichtsScrollBar)
  {
    if(gewichtsScrollBar != null) {
      if(requesterClass==null) {
        try {
          requesterClass = Class.forName("mausoleum.requester.result.SpecialResultRequester");
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
      }
    
      // Without an enclosing SpecialResultRequester, for example before the panel is in a dialog,
      // the button is left alone.
      SpecialResultRequester srr = (SpecialResultRequester) WindowUtils.getParent(gewichtsScrollBar, requesterClass);
      if(srr != null) {  
        // Exact double comparison: with limits 0.0 to 70.0, only a value of exactly 0.0 disables
        // OK.
        boolean enabled = gewichtsScrollBar.getDoubleValue()!=gewichtsScrollBar.getLowerLimit();
        if(enabled != srr.ivOkButton.isEnabled()) {
          srr.ivOkButton.setEnabled(enabled);          
        }
      }
    }
  }
  
	
  /**
   * Lege die Werte der Spalten fest, welche nicht aus der Matrix zu holen sind, sondern als Meta-Infos an
   * der entsprechenden Eintragzeile haengen.
   * @see mausoleum.result.SpecialResult
   */
	public HashMap getMetaHash(Zeile z)
	{
      HashMap hm = new HashMap(5);
      // A missing ID is stored as 0, which getTabRepresentation treats as "no object" because it
      // requires an ID above 0.
      hm.put(LINE_ID_KEY, new Long(z.getLong(COL_LINE_ID, 0L)));
      hm.put(RACK_ID_KEY, new Long(z.getLong(COL_RACK_ID, 0L)));
      
      return hm;
	}

	/**
	 * Gibt an, ob der Wert einer Spalte aus dem metaHash zu holen ist.
	 * @return boolean
	 */
	public boolean isColForMetaHash(int colKey)
	{
    // This list must match the branches of getTabRepresentation; any other column there yields "".
    if(colKey == COL_LINIE || colKey == COL_LOCI || colKey == COL_ERWARTETE_EGS || colKey == COL_HALTUNGSFORM)
	  {
			return true;
		}

   return false;
	}

	/**
	 * Zeige Werte aus der Linie bzw. dem Rack der entsprechenden Zeile, auch von toten Objekten.
	 */
	public String getTabRepresentation(int colKey, String group, HashMap metaHash)
	{
	  // Returned unchanged for an unknown column, a missing or non-positive ID, or an object not
	  // found in the store.
	  String result = "";  
	  if(colKey == COL_LINIE)
	  {
	    Long lineID = (Long) metaHash.get(LINE_ID_KEY);

	    if(lineID != null && lineID > 0)
	    {
	      Line line = (Line) ObjectStore.getObjectDeadOrAlive(7, lineID.longValue(), group, null, false);
  	    if(line != null) {
	        result = line.getBrowseNameWITHOUTServicePrefix();	
	      }
	    }
	  } else if(colKey == COL_LOCI) {
      Long lineID = (Long) metaHash.get(LINE_ID_KEY);

      if(lineID != null && lineID > 0)
      {
        Line line = (Line) ObjectStore.getObjectDeadOrAlive(7, lineID.longValue(), group, null, false);
        if(line != null) {        
          HashSet hs = line.getLocusIDs();
            
          // Loci are joined in HashSet order, so their order is not fixed, for example "A / B".
          // Loci not found are skipped and leave no extra separator.
          if(hs!=null && !hs.isEmpty())
          {
            StringBuilder lsb = new StringBuilder();
            
            Iterator iterator = hs.iterator();
            
            while (iterator.hasNext())
            {
              Long lid = (Long) iterator.next();
          
              Locus locus = (Locus) ObjectStore.getObjectDeadOrAlive(14, lid.longValue(), group, null, false);
              if(locus != null) {
                if(lsb.length() != 0)
                {
                  lsb.append(" / ");
                }											
                lsb.append(locus.getBrowseNameWITHOUTServicePrefix());
              }           
            }
            result = lsb.toString();							
          }
        }
      }    
	  } else if(colKey == COL_ERWARTETE_EGS) {
      Long lineID = (Long) metaHash.get(LINE_ID_KEY);

      if(lineID != null && lineID > 0)
      {
        Line line = (Line) ObjectStore.getObjectDeadOrAlive(7, lineID.longValue(), group, null, false);

        if(line != null)
        {
          // A line without this entry shows "".
          result = line.getString("LIN_EXPROPS", "");
        }
      }
    } else if (colKey == COL_HALTUNGSFORM) {    
      Long rackID = (Long) metaHash.get(RACK_ID_KEY);

      if(rackID != null && rackID > 0)
      {
        Rack rack = (Rack) ObjectStore.getObjectDeadOrAlive(3, rackID.longValue(), group, null, false);
        if(rack != null) {
          result = rack.getString("RCK_HAFO", "");
        }
      }
    }

    return result;
	}
}
