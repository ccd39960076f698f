/*
 * Supplies the single shared instance of an MResTSD form with integer, count, text, boolean and
 * weight columns on top of the common ones. addLines first marks six columns in
 * ivColKeysWithMouseCount and then registers elements. panelWasPrepared restyles the
 * COL_ANZ_GEBOREN field and fixes the COL_MILKSPOT checkbox as disabled and selected with empty
 * icons. componentsWereCleared restores that checkbox state after each clear. rearrangeVisibleRows
 * moves COL_DAVON_TOT directly behind COL_ANZ_GEBOREN.
 */
package mausoleum.result.tierschutz;

import java.awt.Font;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

import mausoleum.gui.IntegerField;
import mausoleum.helper.FontManager;
import mausoleum.helper.ImageProvider;
import mausoleum.result.SpecialResultHelper;

/**
 * Eval-Mode (bzw. View) fuer TS Datenerfassung: Beurteilung eines Wurfes.
 */
public class MResTSDWurfBeurteilung extends MResTSD
{
  //################# START COLUMNS ########################

  public static final int MIN_COL                = ANZ_BASIC_COLS;
  
  // All diese Labels werden von Babel abgeholt.
  public static final int COL_GENERATION         = MIN_COL+1;
  public static final int COL_ANZ_GEBOREN        = COL_GENERATION+1;   
  public static final int COL_FARBE              = COL_ANZ_GEBOREN+1;
  public static final int COL_AKTIVITAET         = COL_FARBE+1;
  public static final int COL_GROESSE            = COL_AKTIVITAET+1;
  public static final int COL_GEWICHT            = COL_GROESSE+1;
  public static final int COL_MILKSPOT           = COL_GEWICHT+1;
  public static final int COL_PFLEGE             = COL_MILKSPOT+1;  
  public static final int COL_SONSTIGES          = COL_PFLEGE+1;
  public static final int COL_DAVON_TOT          = COL_SONSTIGES+1;
  
  /**
   * Own columns run from COL_GENERATION = 21 to COL_DAVON_TOT = 30, so ANZ_COLS = 31 is the column
   * count handed to the base.
   */
  private static final int MAX_COL = COL_DAVON_TOT; 
  private static final int ANZ_COLS = MAX_COL+1;
  
  /**
   * By index these are 23, 24, 26, 27, 28 and 30; COL_GENERATION, COL_ANZ_GEBOREN, COL_GROESSE and
   * COL_SONSTIGES are not among them.
   */
  private static final int[] COLS_WITH_COUNT = {COL_FARBE, COL_AKTIVITAET, COL_GEWICHT, COL_MILKSPOT, COL_PFLEGE, COL_DAVON_TOT};
  //################# ENDE COLUMNS ########################
    
	public final static MResTSDWurfBeurteilung INSTANCE = new MResTSDWurfBeurteilung();

	
	/**
	 * Konstruktor.
	 */
	private MResTSDWurfBeurteilung()
	{
		super(ANZ_COLS, -43, 2001);
	}
  	
  // ///////////////////////////////////////////////////////////////////////////
  // special factory methods
  // ///////////////////////////////////////////////////////////////////////////
	
  /**
   * Gib den Titel-Babel zurueck.
   */      
  public String getTitelBabel()
  {
    return "TASK_TS_EVAL_D1_WURFBEURTEILUNG";
  }
   	
  /**
   * Add the actual result elements.
   * Falls eine Spalte nicht fuer alle Maeuse gelten darf, so muss man deren ID in
   * ivColKeysToClearForEachMouse markieren (siehe Konstruktor).
   */      
  public void addLines()
	{
    // The counted columns are marked before super.addLines() and the own addElement calls, so they
    // are already in ivColKeysWithMouseCount when any element of this form is registered.
    for (int i = 0; i < COLS_WITH_COUNT.length; i++)
    {
      ivColKeysWithMouseCount.add(new Integer(COLS_WITH_COUNT[i]));
    }
     
    super.addLines();

    // Registration order differs from column order (22, 30, 21, then 23 to 29); the visible order
    // of COL_DAVON_TOT is fixed separately by rearrangeVisibleRows.
    addElement(COL_ANZ_GEBOREN,   SpecialResultHelper.TYPE_INT,        "RES_TS_WB_ANZ_GEBOREN", false, true, null, null);    
    addElement(COL_DAVON_TOT,     SpecialResultHelper.TYPE_COUNT_ONLY,  "RES_TS_WB_DAVON_TOT", true, true, null, null);
    addElement(COL_GENERATION,    SpecialResultHelper.TYPE_TEXT_SINGLE_LINE,  "RES_TS_WB_GENERATION", false, false, null, null);
    
    addElement(COL_FARBE,         SpecialResultHelper.TYPE_TEXT_SINGLE_LINE,      "RES_TS_WB_FARBE", true, true, null, null);
    addElement(COL_AKTIVITAET,    SpecialResultHelper.TYPE_TEXT,        "RES_TS_WB_AKTIVITAET", true, true, null, null);
    addElement(COL_GROESSE,       SpecialResultHelper.TYPE_BOOL,        "RES_TS_WB_GROESSE", true, true, null, null);
    addElement(COL_GEWICHT,       SpecialResultHelper.TYPE_WB_GEWICHT,  "RES_TS_WB_GEWICHT", true, true, null, null);
    addElement(COL_MILKSPOT,      SpecialResultHelper.TYPE_BOOL,        "RES_TS_WB_MILKSPOT", false, true, null, null);
    addElement(COL_PFLEGE,        SpecialResultHelper.TYPE_TEXT,        "RES_TS_WB_PFLEGE", true, true, null, null);  
    addElement(COL_SONSTIGES,     SpecialResultHelper.TYPE_TEXT,        "RES_TS_WB_SONSTIGES", true, true, null, null);  
	}

  /**
   * Fenster erzeugt.
   */      
  public void panelWasPrepared()
  {
    super.panelWasPrepared();

    // Only an IntegerField is restyled: no background, left alignment, no border and a bold
    // version of its own font. Any other component type for this column is left as built.
    Object comp = ivInputComponentsByColKey.get(new Integer(COL_ANZ_GEBOREN));
    if(comp!=null && comp instanceof IntegerField) {
      IntegerField field = (IntegerField) comp;
      field.setOpaque(false);
      field.setHorizontalAlignment(SwingConstants.LEFT);
      field.setBorder(null);

      Font font = field.getFont();
      font = FontManager.getBoldFont(font);
      field.setFont(font);
    }

    comp = ivInputComponentsByColKey.get(new Integer(COL_MILKSPOT));
    if(comp!=null && comp instanceof JCheckBox) {
      JCheckBox cb = (JCheckBox) comp;
      
      // setEnabled(false) keeps the user from toggling the box, and the setSelected(true) below
      // gives it a fixed state that componentsWereCleared sets again.
      cb.setEnabled(false);
      
      // In jedem Zustand wird ein leeres Icon angezeigt.
      cb.setSelected(true);
      cb.setDisabledIcon(ImageProvider.CHECK_EMPTY_ICON);
      cb.setDisabledSelectedIcon(ImageProvider.CHECK_EMPTY_ICON);
      cb.setIcon(ImageProvider.CHECK_EMPTY_ICON);
      cb.setSelectedIcon(ImageProvider.CHECK_EMPTY_ICON);
    }
  }

  public void componentsWereCleared()
  {
    super.componentsWereCleared();
    
    // After the base clear has run, the COL_MILKSPOT checkbox gets back the disabled, selected
    // state from panelWasPrepared; its icons are not set here and keep the empty ones.
    Object comp = ivInputComponentsByColKey.get(new Integer(COL_MILKSPOT));
    if(comp!=null && comp instanceof JCheckBox) {
      JCheckBox cb = (JCheckBox) comp;
      
      cb.setEnabled(false);      
      cb.setSelected(true);
    }
  }

  
  /**
   * Die Spalte "Davon tot" wird direkt hinter die Spalte "Anzahl geboren" verschoben,
   * falls beide in den sichtbaren Keys vorkommen.
   */
  public Vector rearrangeVisibleRows(Vector keys)
  {
    // Works on a copy, so the caller's Vector keeps its order.
    Vector v = new Vector(keys);
    
    int ind1 = v.indexOf(new Integer(COL_ANZ_GEBOREN));
    
    Integer davonTot = new Integer(COL_DAVON_TOT);
    int ind2 = v.indexOf(davonTot);

    // Both keys must be visible; otherwise the copy comes back in the original order.
    if(ind1 != -1 && ind2 != -1)
    {
      v.remove(davonTot);
      // The insert index is looked up again because removing COL_DAVON_TOT shifts COL_ANZ_GEBOREN
      // left when it stood earlier. Example: [21, 30, 22, 23] becomes [21, 22, 23] after removal,
      // 22 is now at index 1, and inserting at 2 gives [21, 22, 30, 23]. The old ind1 = 2 would
      // insert at 3 and give [21, 22, 23, 30].
      v.insertElementAt(davonTot, v.indexOf(new Integer(COL_ANZ_GEBOREN))+1);
    }
    return v;
  }
  
}
