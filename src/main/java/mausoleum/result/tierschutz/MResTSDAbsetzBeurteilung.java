/*
 * Supplies the single shared instance of an MResTSD form that adds a weight slider, six boolean
 * findings and one free-text field to the common columns. addLines registers the inherited
 * elements before its own. panelWasPrepared lets the base give the slider a 0 to 70 range and tie
 * each movement to the OK button. dialogIsShown then puts the slider back to position 0 and
 * re-evaluates OK against the slider's lower limit.
 */
package mausoleum.result.tierschutz;

import mausoleum.result.SpecialResultHelper;

/**
 * Eval-Mode (bzw. View) fuer TS Datenerfassung: Absetzbeurteilung eines Wurfes. 
 */
public class MResTSDAbsetzBeurteilung extends MResTSD
{
  //################# START COLUMNS ########################

  public static final int MIN_COL                = ANZ_BASIC_COLS;
  
  // All diese Labels werden von Babel abgeholt.
  public static final int COL_GEWICHT            = MIN_COL+1;
  public static final int COL_HAARLOS            = COL_GEWICHT+1;
  public static final int COL_KUEMMERER          = COL_HAARLOS+1;
  public static final int COL_BISSWUNDEN         = COL_KUEMMERER+1;
  public static final int COL_MIKROPHTLAMIE      = COL_BISSWUNDEN+1;
  public static final int COL_ELEFANT            = COL_MIKROPHTLAMIE+1;
  public static final int COL_HYDROZEPHALUS      = COL_ELEFANT+1;
  public static final int COL_ANDERE             = COL_HYDROZEPHALUS+1;
  
  private static final int MAX_COL = COL_ANDERE; 
  /**
   * Own columns run from COL_GEWICHT = 21 to COL_ANDERE = 28, so ANZ_COLS = 29 is the column count
   * handed to the base; a column appended after COL_ANDERE needs MAX_COL moved to it.
   */
  private static final int ANZ_COLS = MAX_COL+1;
  //################# ENDE COLUMNS ########################
    
	public final static MResTSDAbsetzBeurteilung INSTANCE = new MResTSDAbsetzBeurteilung();

	
	/**
	 * Konstruktor.
	 */
	private MResTSDAbsetzBeurteilung()
	{
		// Private, so INSTANCE is the only object of this class; the two numbers are passed
		// unchanged to SpecialResult as expID and resType.
		super(ANZ_COLS, -44, 2002);
	}
  	
  // ///////////////////////////////////////////////////////////////////////////
  // special factory methods
  // ///////////////////////////////////////////////////////////////////////////

  /**
   * Gib den Titel-Babel zurueck.
   */      
  public String getTitelBabel()
  {
    return "TASK_TS_EVAL_D1_ABSETZBEURTEILUNG";
  }
   	
  /**
   * Add the actual result elements.
   * Falls eine Spalte nicht fuer alle Maeuse gelten darf, so muss man deren ID in
   * ivColKeysToClearForEachMouse markieren (siehe Konstruktor).
   */      
  public void addLines()
	{
    // The common MResTSD elements are registered first, then the weight slider, the boolean
    // findings and the closing text field in column order.
    super.addLines();

    addElement(COL_GEWICHT,       SpecialResultHelper.TYPE_DOUBLE_SCHIEBER, "RES_TS_AB_GEWICHT", true, true, null, null);
    addElement(COL_HAARLOS,       SpecialResultHelper.TYPE_BOOL,            "RES_TS_AB_HAARLOS", true, true, null, null);
    addElement(COL_KUEMMERER,     SpecialResultHelper.TYPE_BOOL,            "RES_TS_AB_KUEMMERER", true, true, null, null);
    addElement(COL_BISSWUNDEN,    SpecialResultHelper.TYPE_BOOL,            "RES_TS_AB_BISSWUNDEN", true, true, null, null);
    addElement(COL_MIKROPHTLAMIE, SpecialResultHelper.TYPE_BOOL,            "RES_TS_AB_MIKROPHTLAMIE", true, true, null, null);
    addElement(COL_ELEFANT,       SpecialResultHelper.TYPE_BOOL,            "RES_TS_AB_ELEFANT", true, true, null, null);
    addElement(COL_HYDROZEPHALUS, SpecialResultHelper.TYPE_BOOL,            "RES_TS_AB_HYDROZEPHALUS", true, true, null, null);
    addElement(COL_ANDERE,        SpecialResultHelper.TYPE_TEXT,            "RES_TS_AB_ANDERE", true, true, null, null);
	}

  public void dialogIsShown()
  {
    super.dialogIsShown();
    
    // Runs each time the dialog appears, so the slider returns to position 0 and the OK button is
    // recomputed from it; nothing happens if the weight column's component is not an
    // EnterResultPanelDouble.
    adaptOKToGewichtSchieber(COL_GEWICHT);
  }

  /**
   * Fenster erzeugt.
   */      
  public void panelWasPrepared()
  {
    super.panelWasPrepared();
    
    // super.panelWasPrepared() runs first, so the common text pane is styled before the slider
    // gets its limits, its OK-button listener and its start value 0.
    adaptGewichtSchieber(COL_GEWICHT);
  }
    
}
