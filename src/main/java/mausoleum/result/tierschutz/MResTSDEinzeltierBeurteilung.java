/*
 * Supplies the single shared instance of an MResTSD form: the common columns, a weight slider,
 * seven groups of boolean checks and a closing free-text field. In each group only the first
 * element passes the group's label key, the later members pass an empty label, and every check
 * passes its own key as the last argument. Weight handling is inherited from MResTSD.
 * panelWasPrepared configures the slider and links its movements to the OK button. dialogIsShown
 * resets it to position 0 and re-evaluates OK.
 */
package mausoleum.result.tierschutz;

import mausoleum.result.SpecialResultHelper;

/**
 * Eval-Mode (bzw. View): Einzeltierbeurteilung eines Wurfes.
 */
public class MResTSDEinzeltierBeurteilung extends MResTSD
{
  //################# START COLUMNS ########################

  public static final int MIN_COL                = ANZ_BASIC_COLS;
  
  // All diese Labels werden von Babel abgeholt.
  public static final int COL_GEWICHT            = MIN_COL+1;
  
  /**
   * The check groups follow the weight at 21 in one unbroken run: ERN 22-24, KOH 25-26, VM 27-32,
   * FEL 33-34, KOE 35-36, REA 37-39, SON 40-45, then REST_1 at 46. Inserting a column shifts every
   * later index, MAX_COL included.
   */
  public static final int COL_ERN_1              = COL_GEWICHT+1;
  public static final int COL_ERN_2              = COL_ERN_1+1;
  public static final int COL_ERN_3              = COL_ERN_2+1;  
  
  public static final int COL_KOH_1              = COL_ERN_3+1;
  public static final int COL_KOH_2              = COL_KOH_1+1;
  
  public static final int COL_VM_1               = COL_KOH_2+1;
  public static final int COL_VM_2               = COL_VM_1+1;
  public static final int COL_VM_3               = COL_VM_2+1;
  public static final int COL_VM_4               = COL_VM_3+1;
  public static final int COL_VM_5               = COL_VM_4+1;
  public static final int COL_VM_6               = COL_VM_5+1;

  public static final int COL_FEL_1              = COL_VM_6+1;
  public static final int COL_FEL_2              = COL_FEL_1+1;
  
  public static final int COL_KOE_1              = COL_FEL_2+1;
  public static final int COL_KOE_2              = COL_KOE_1+1;
  
  public static final int COL_REA_1              = COL_KOE_2+1;
  public static final int COL_REA_2              = COL_REA_1+1;
  public static final int COL_REA_3              = COL_REA_2+1;
  
  public static final int COL_SON_1              = COL_REA_3+1;
  public static final int COL_SON_2              = COL_SON_1+1;
  public static final int COL_SON_3              = COL_SON_2+1;
  public static final int COL_SON_4              = COL_SON_3+1;
  public static final int COL_SON_5              = COL_SON_4+1;
  public static final int COL_SON_6              = COL_SON_5+1;

  public static final int COL_REST_1             = COL_SON_6+1;
  
  /**
   * MAX_COL names the last column, so ANZ_COLS = 46 + 1 = 47 is the column count handed to the
   * base; a column added after COL_REST_1 needs MAX_COL moved to it.
   */
  private static final int MAX_COL = COL_REST_1; 
  private static final int ANZ_COLS = MAX_COL+1;
  //################# ENDE COLUMNS ########################
    
	public final static MResTSDEinzeltierBeurteilung INSTANCE = new MResTSDEinzeltierBeurteilung();

	
	/**
	 * Konstruktor.
	 */
	private MResTSDEinzeltierBeurteilung()
	{
		// Private, so INSTANCE is the only object of this class; the two numbers go unchanged to
		// SpecialResult as expID and resType.
		super(ANZ_COLS, -45, 2003);
	}
  	
  // ///////////////////////////////////////////////////////////////////////////
  // special factory methods
  // ///////////////////////////////////////////////////////////////////////////

  /**
   * Gib den Titel-Babel zurueck.
   */      
  public String getTitelBabel()
  {
    return "TASK_TS_EVAL_D1_BEURTEILUNG_EINZELTIER";
  }
  
  /**
   * Add the actual result elements.
   * Falls eine Spalte nicht fuer alle Maeuse gelten darf, so muss man deren ID in
   * ivColKeysToClearForEachMouse markieren (siehe Konstruktor).
   */      
  public void addLines()
	{
    // The common MResTSD elements are registered before the weight, the checks and the text field
    // of this form.
    super.addLines();

    // Same type and label key as COL_GEWICHT in MResTSDAbsetzBeurteilung; this is the column that
    // panelWasPrepared and dialogIsShown hand to the slider helpers.
    addElement(COL_GEWICHT,       SpecialResultHelper.TYPE_DOUBLE_SCHIEBER, "RES_TS_AB_GEWICHT", true, true, null, null);
    
    // First member of a group: the group's label key goes in the third argument and the check's
    // own key last. The following members of the same group pass "" as group label and keep only
    // their own key.
    addElement(COL_ERN_1,      SpecialResultHelper.TYPE_BOOL,  "RES_TS_ET_ERN",  true, true, null, "RES_TS_ET_ERN_1");
    addElement(COL_ERN_2,      SpecialResultHelper.TYPE_BOOL,  "",               true, true, null, "RES_TS_ET_ERN_2");
    addElement(COL_ERN_3,      SpecialResultHelper.TYPE_BOOL,  "",               true, true, null, "RES_TS_ET_ERN_3");

    addElement(COL_KOH_1,      SpecialResultHelper.TYPE_BOOL,  "RES_TS_ET_KOH",  true, true, null, "RES_TS_ET_KOH_1");
    addElement(COL_KOH_2,      SpecialResultHelper.TYPE_BOOL,  "",               true, true, null, "RES_TS_ET_KOH_2");        
    
    addElement(COL_VM_1,       SpecialResultHelper.TYPE_BOOL,  "RES_TS_ET_VM",   true, true, null, "RES_TS_ET_VM_1");
    addElement(COL_VM_2,       SpecialResultHelper.TYPE_BOOL,  "",               true, true, null, "RES_TS_ET_VM_2");        
    addElement(COL_VM_3,       SpecialResultHelper.TYPE_BOOL,  "",               true, true, null, "RES_TS_ET_VM_3");        
    addElement(COL_VM_4,       SpecialResultHelper.TYPE_BOOL,  "",               true, true, null, "RES_TS_ET_VM_4");        
    addElement(COL_VM_5,       SpecialResultHelper.TYPE_BOOL,  "",               true, true, null, "RES_TS_ET_VM_5");        
    addElement(COL_VM_6,       SpecialResultHelper.TYPE_BOOL,  "",               true, true, null, "RES_TS_ET_VM_6");
    
    addElement(COL_FEL_1,      SpecialResultHelper.TYPE_BOOL,  "RES_TS_ET_FEL",  true, true, null, "RES_TS_ET_FEL_1");
    addElement(COL_FEL_2,      SpecialResultHelper.TYPE_BOOL,  "",               true, true, null, "RES_TS_ET_FEL_2");        
    
    addElement(COL_KOE_1,      SpecialResultHelper.TYPE_BOOL,  "RES_TS_ET_KOE",  true, true, null, "RES_TS_ET_KOE_1");
    addElement(COL_KOE_2,      SpecialResultHelper.TYPE_BOOL,  "",               true, true, null, "RES_TS_ET_KOE_2");

    addElement(COL_REA_1,      SpecialResultHelper.TYPE_BOOL,  "RES_TS_ET_REA",  true, true, null, "RES_TS_ET_REA_1");
    addElement(COL_REA_2,      SpecialResultHelper.TYPE_BOOL,  "",               true, true, null, "RES_TS_ET_REA_2");        
    addElement(COL_REA_3,      SpecialResultHelper.TYPE_BOOL,  "",               true, true, null, "RES_TS_ET_REA_3");

    // SON has six members like VM, the largest groups; each still gets a distinct key ending in _1
    // to _6.
    addElement(COL_SON_1,      SpecialResultHelper.TYPE_BOOL,  "RES_TS_ET_SON",  true, true, null, "RES_TS_ET_SON_1");
    addElement(COL_SON_2,      SpecialResultHelper.TYPE_BOOL,  "",               true, true, null, "RES_TS_ET_SON_2");        
    addElement(COL_SON_3,      SpecialResultHelper.TYPE_BOOL,  "",               true, true, null, "RES_TS_ET_SON_3");        
    addElement(COL_SON_4,      SpecialResultHelper.TYPE_BOOL,  "",               true, true, null, "RES_TS_ET_SON_4");        
    addElement(COL_SON_5,      SpecialResultHelper.TYPE_BOOL,  "",               true, true, null, "RES_TS_ET_SON_5");        
    addElement(COL_SON_6,      SpecialResultHelper.TYPE_BOOL,  "",               true, true, null, "RES_TS_ET_SON_6");        

    // The closing free-text field has no per-item key, like COL_ANDERE in
    // MResTSDAbsetzBeurteilung.
    addElement(COL_REST_1,     SpecialResultHelper.TYPE_TEXT,  "RES_TS_ET_REST", true, true, null, null);      
	}

  public void dialogIsShown()
  {
    super.dialogIsShown();
    
    // The super. prefix reaches the same inherited method an unqualified call would, because this
    // class does not override it. The slider goes back to 0 and OK is recomputed whenever the
    // dialog appears.
    super.adaptOKToGewichtSchieber(COL_GEWICHT);
  }

  /**
   * Fenster erzeugt.
   */      
  public void panelWasPrepared()
  {
    super.panelWasPrepared();
    
    // Runs after the base has styled the common text pane. It sets the slider's limits, adds the
    // listener that re-checks OK on every movement, and sets the start value 0.
    super.adaptGewichtSchieber(COL_GEWICHT);
  }
  
}
