/*
 * Builds the input panel for a SpecialResult and converts its values between Swing components, a
 * single '|'-separated string and a list of label/value pairs for tables. preparePanel creates one
 * input component per typed column and registers it in the SpecialResult's maps, keyed by column
 * index. It lays out only the visible ones. digestPrestValues then loads given values into those
 * registered components, and getStringRepresentationForResult reads them back into one string.
 * getTableRepresentation parses such a string into label/value pairs. clearComponents resets the
 * registered components. preparePanel must therefore run before the methods that look components
 * up in ivInputComponentsByColKey or ivInputCountComponentsByColKey.
 */
package mausoleum.result;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import mausoleum.gui.IntegerField;
import mausoleum.gui.KomfortTextField;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.NumberFormatter;
import mausoleum.helper.Zeile;
import mausoleum.requester.result.EnterResultPanelDouble;
import mausoleum.result.healthreport.MResHealthCECAD;
import mausoleum.result.tierschutz.MResTSDAbsetzBeurteilung;
import mausoleum.result.tierschutz.MResTSDEinzeltierBeurteilung;
import mausoleum.result.tierschutz.MResTSDWurfBeurteilung;
import mausoleum.search.profisearch.display.SDDateSelector;
import mausoleum.ui.UIDef;

/**
 * Interne Hilfsklasse, die lediglich komplizierte Dinge fuer die Klasse SpecialResultPanel
 * erledigt; insbesondere den grafischen Aufbau des SpecialResultPanels
 * und die "Uebersetzung" von Komponenten nach Inhalt und umgekehrt (String-Representation). 
 */
public abstract class SpecialResultHelper{
	// Konstanten fuer die setzbaren Komponenten:
	private static final int FIELD_WIDTH = 600;
	/**
	 * Height of the multi-line text row; all other rows use UIDef.LINE_HEIGHT. FIELD_WIDTH is both
	 * the width of wide inputs and the limit of the right column: no row extends past xr +
	 * FIELD_WIDTH, and it also sets the panel's preferred width.
	 */
	private static final int FIELD_HEIGHT = 80;
	
	// Konstanten fuer die val-Strings:
	public static final char TRENNER = '|';
	/**
	 * Separates a mouse count from the value inside one column field. For example "3#1" means
	 * count 3 and value "1". TRENNER separates the column fields themselves.
	 */
	public static final char TRENNER_2 = '#';
	/**
	 * A selected checkbox is written as this string. An unselected one writes nothing, leaving its
	 * column field empty.
	 */
	private static final String TRUE_REP = "1";

	// Konstanten fuer die definierten Typen:
	private static final int TYP_BOOL = 1;
	private static final int TYP_TEXT = 2;
	private static final int TYP_LR_BOOL = 3;
	private static final int TYP_CHOICE_LMS = 4;
	private static final int TYP_TIMESTAMP = 5;
	private static final int TYP_INT = 6;	
	private static final int TYP_WB_GEWICHT = 7;	
	private static final int TYP_TEXT_SINGLE_LINE = 8;	
	private static final int TYP_ALLG_COMBO = 9;	
	private static final int TYP_DOUBLE_SCHIEBER = 10;	
	/**
	 * Count-only columns carry nothing but a mouse count and get no entry in
	 * ivInputComponentsByColKey.
	 */
	private static final int TYP_COUNT_ONLY = 11;	
	// Konstanten fuer die Typen ueberhaupt (Integer statt int):
	public static final Integer TYPE_BOOL = new Integer(TYP_BOOL);
	/**
	 * The Integer forms are compared with equals against the values stored in ivTypeByCol.
	 * getTableRepresentation unboxes the column type and compares it with the int forms.
	 */
	public static final Integer TYPE_TEXT = new Integer(TYP_TEXT);
	public static final Integer TYPE_LR_BOOL = new Integer(TYP_LR_BOOL);
	public static final Integer TYPE_CHOICE_LMS = new Integer(TYP_CHOICE_LMS);
	public static final Integer TYPE_TIMESTAMP = new Integer(TYP_TIMESTAMP);
	public static final Integer TYPE_INT = new Integer(TYP_INT);
	public static final Integer TYPE_WB_GEWICHT = new Integer(TYP_WB_GEWICHT);
	public static final Integer TYPE_TEXT_SINGLE_LINE = new Integer(TYP_TEXT_SINGLE_LINE);
	public static final Integer TYPE_ALLG_COMBO = new Integer(TYP_ALLG_COMBO);
	public static final Integer TYPE_DOUBLE_SCHIEBER = new Integer(TYP_DOUBLE_SCHIEBER);
	public static final Integer TYPE_COUNT_ONLY = new Integer(TYP_COUNT_ONLY);
	
	// Konstanten fuer den definierten Typ TYPE_LR_BOOL:
	private static final String BABEL_LEFT = "RHR_A_LEFT";
	private static final String BABEL_RIGHT = "RHR_A_RIGHT";
	private static final String BABEL_LEFTRIGHT = "RHR_A_LEFTRIGHT";
	/**
	 * Codes written for a left/right checkbox pair: 1 left, 2 right, 3 both. When neither box is
	 * selected nothing is written, so code 0 never appears in a value string.
	 */
	private static final int RES_EYE_NOTHING = 0;
	private static final int RES_EYE_LEFT = 1;
	private static final int RES_EYE_RIGHT = 2;
	private static final int RES_EYE_LEFT_RIGHT = 3;
	/**
	 * RES_EYE_TYPES and RES_EYE_STRINGS are parallel arrays: the code at index i is displayed with
	 * the text key at index i.
	 */
	private static final int[] RES_EYE_TYPES =new int[] {RES_EYE_NOTHING, RES_EYE_LEFT, RES_EYE_RIGHT, RES_EYE_LEFT_RIGHT, };
	private static final String[] RES_EYE_STRINGS =new String[] {"", BABEL_LEFT, BABEL_RIGHT, BABEL_LEFTRIGHT, };
	// Konstanten fuer den definierten Typ TYPE_CHOICE_LMS:
	private static final int RES_LMS_NOTHING = 0;
	private static final int RES_LMS_LIGHT = 1;
	private static final int RES_LMS_MEDIUM = 2;
	private static final int RES_LMS_SEVERE = 3;
	private static final String BABEL_LEICHT = "RHR_C_LEICHT";
	private static final String BABEL_MITTEL = "RHR_C_MITTEL";
	private static final String BABEL_SCHWER = "RHR_C_SCHWER";
	/**
	 * The combo is built from RES_LMS_BABELS in this same order, so combo index i stands for the
	 * code RES_LMS_TYPES[i]. Index 0 is the empty entry and is never written.
	 */
	private static final int[] RES_LMS_TYPES =new int[] {RES_LMS_NOTHING, RES_LMS_LIGHT, RES_LMS_MEDIUM, RES_LMS_SEVERE, };
	private static final String[] RES_LMS_BABELS =new String[] {"", BABEL_LEICHT, BABEL_MITTEL, BABEL_SCHWER, };
	// Konstanten fuer den definierten Typ TYPE_WB_GEWICHT:
	private static final int RES_WBG_NOTHING = 0;
	/**
	 * These codes skip 1, so the combo index is not the stored code: index 1 is written as 2 and
	 * index 2 as 3. Both directions of the mapping must therefore go through RES_WBG_TYPES.
	 */
	private static final int RES_WBG_REDUZIERT = 2;
	private static final int RES_WBG_GESTEIGERT = 3;
	private static final String BABEL_WBG_REDUZIERT = "WB_G_REDUZIERT";
	private static final String BABEL_WBG_GESTEIGERT = "WB_G_GESTEIGERT";
	private static final int[] RES_WBG_TYPES =new int[] {RES_WBG_NOTHING, RES_WBG_REDUZIERT, RES_WBG_GESTEIGERT, };
	private static final String[] RES_WBG_BABELS =new String[] {"", BABEL_WBG_REDUZIERT, BABEL_WBG_GESTEIGERT, };

	// Key fuer die maximale Maus-Anzahl in der Werte-HashMap:
	public static final Integer MAX_COUNT_KEY = new Integer(Integer.MAX_VALUE);
	
	/**
	 * Key für alle AC's für die Maus count-Combos
	 */
	public static final String COUNT_AC_PREFIX = "_CNT_";

	
	/**
	 * Wenn vorhanden, liefere das Spezial-SpecialResult Object (z.B. MResHealthCECAD) ansonsten null.
	 */	
	public static SpecialResult getInstanceFor(long expID){
		// Maps a few fixed negative experiment IDs to their singleton SpecialResult
		// implementations.
		if (expID==-42L){
			return MResHealthCECAD.INSTANCE;
		}else if (expID==-44L){
			return MResTSDAbsetzBeurteilung.INSTANCE;
		}else if (expID==-43L){
			return MResTSDWurfBeurteilung.INSTANCE;
		}else if (expID==-45L){
			return MResTSDEinzeltierBeurteilung.INSTANCE;
		}
		// Any other experiment ID has no special implementation.
		return null;
	}

	/**
	 * Standard-Methode, die das SpecialResultPanel (ggf.) definiert/(ggf.) neu aufbaut.
	 */	
	public static void preparePanel(final SpecialResultPanel panel){
		// Vektor fuer die Labels anlegen:
		Vector labels = new Vector(panel.ivSpecialResult.ivAnzCols);
		// parallel einen passenden Vektor fuer die (einzelnen) ColKeys anlegen:
		Vector colKeys = new Vector(panel.ivSpecialResult.ivAnzCols);
		// fuer das naechste Label verwendete Positionen deklarieren:
		int maxLabelWidth = 0;
	
		// Labels fuer alle Spalten mit Typ anlegen:
		for (int col=0; col<panel.ivSpecialResult.ivAnzCols; col++){
			// Only columns with an entry in ivTypeByCol get a label. labels and colKeys are filled
			// in step, so a column's position in colKeys finds its label later, even after the
			// display order changes.
			Integer colKey = new Integer(col);
			if (panel.ivSpecialResult.ivTypeByCol.containsKey(colKey)){
				colKeys.add(colKey);
				// The label is padded with a space on each side. The widest label sets
				// maxLabelWidth, and that in turn fixes the x position of every input component.
				JLabel lab = new JLabel(" " + Babel.get((String)panel.ivSpecialResult.ivBabelByCol.get(colKey)) + " ");
				int lw = lab.getPreferredSize().width;
				if (lw>maxLabelWidth){
					maxLabelWidth = lw;
				}
				labels.add(lab);
			}
		}

		// fuer alle Komponenten benoetigte Positionen deklarieren:
		int y=UIDef.INNER_RAND;
		final int xl=0 + UIDef.INNER_RAND;
		// Left edge of the input column: margin plus widest label plus margin. With a margin of 5
		// and a widest label of 120, xr is 130.
		final int xr=0 + UIDef.INNER_RAND + maxLabelWidth + UIDef.INNER_RAND;
		final int wr=FIELD_WIDTH;
		// The count combos' preferred widths, used below for their bounds, are computed from these
		// placeholder entries. digestPrestValues replaces the model with the real counts when it
		// receives MAX_COUNT_KEY.
		String[] countModel = new String[]{ "99 " + Babel.get("MICE"), "99 " + Babel.get("MOUSE") };
		// alle Komponenten erzeugen/nach offensichtlichen Unterschiede in sichtbare/aktive kategorisieren/(sichtbare:) setzen:
		Vector visibleColKeysInOrder = panel.ivSpecialResult.rearrangeVisibleRows(colKeys);
		for (int i=0; i<visibleColKeysInOrder.size(); i++){
			Integer colKey = (Integer)visibleColKeysInOrder.elementAt(i);
			Integer type = (Integer)panel.ivSpecialResult.ivTypeByCol.get(colKey);
			boolean visible = panel.ivSpecialResult.ivVisibleCols.contains(colKey);
			boolean enabled = panel.ivSpecialResult.ivActiveCols.contains(colKey);
			boolean withCount = panel.ivSpecialResult.ivColKeysWithMouseCount.contains(colKey);
			boolean withCountONLY = type==TYPE_COUNT_ONLY;
			JComboBox countCombo = null;
			// A count combo is created and registered even for invisible columns, so serialization
			// and clearing still find it. Only columns that carry a count alongside a value get an
			// action command and the SpecialResult as listener; for column 4 the command is
			// "_CNT_4".
			if (withCount || withCountONLY){
				// Maus-Anzahl-combo
				countCombo = new JComboBox(countModel);
				panel.ivSpecialResult.ivInputCountComponentsByColKey.put(colKey, countCombo);
				if (!withCountONLY){
					countCombo.setActionCommand(COUNT_AC_PREFIX + colKey.intValue());
					countCombo.addActionListener(panel.ivSpecialResult);
				}
			}
			// Invisible columns get no label and, further down, no bounds.
			if (visible){
				int originalIndex = colKeys.indexOf(colKey);
				JLabel lab = (JLabel)labels.elementAt(originalIndex);
				lab.setBounds(xl, y, maxLabelWidth, UIDef.LINE_HEIGHT);
				panel.add(lab);
			}
			// und jetzt die eigentliche Komponente:
			JComponent componentToAdd = null;
			int wantedHeight = UIDef.LINE_HEIGHT;
			int wantedWidth = 0;
			// Each branch registers its component whatever its visibility, so hidden columns are
			// still serialized and cleared. Only visible ones set componentToAdd and a width.
			if (TYPE_BOOL.equals(type)){
				JCheckBox cb = new JCheckBox();
				panel.ivSpecialResult.ivInputComponentsByColKey.put(colKey, cb);
				if (visible){
					String extraBabel = (String)panel.ivSpecialResult.ivExtraBabelsByCol.get(colKey);
					if (extraBabel!=null){
						cb.setText(Babel.get(extraBabel));
					}
					cb.setOpaque(false);
					cb.setFocusPainted(false);
					cb.setEnabled(enabled);
					componentToAdd = cb;
					wantedWidth = cb.getPreferredSize().width;
				}
			}else if (TYPE_ALLG_COMBO.equals(type)){
				// A combo column without an item array in ivComboItemsByCol registers no
				// component. Serialization then falls back to ivMetaData for that column.
				SpecResultComboItem[] spciArr = (SpecResultComboItem[])panel.ivSpecialResult.ivComboItemsByCol.get(colKey);
				if (spciArr!=null){
					JComboBox combo = new JComboBox(spciArr);
					panel.ivSpecialResult.ivInputComponentsByColKey.put(colKey, combo);
					if (visible){
						combo.setEnabled(enabled);
						componentToAdd = combo;
						wantedWidth = combo.getPreferredSize().width;
					}
				}
			}else if (TYPE_CHOICE_LMS.equals(type)){
				// Entries are translated in the order of RES_LMS_BABELS, which keeps combo index i
				// aligned with RES_LMS_TYPES[i].
				String[] lmsStrings = new String[RES_LMS_BABELS.length];
				for (int ii=0; ii<lmsStrings.length; ii++){
					lmsStrings[ii] = Babel.get(RES_LMS_BABELS[ii]);
				}
				JComboBox combo = new JComboBox(lmsStrings);
				panel.ivSpecialResult.ivInputComponentsByColKey.put(colKey, combo);
				if (visible){
					combo.setEnabled(enabled);
					componentToAdd = combo;
					wantedWidth = combo.getPreferredSize().width;
				}
			}else if (TYPE_WB_GEWICHT.equals(type)){
				String[] wbgStrings = new String[RES_WBG_BABELS.length];
				for (int ii=0; ii<wbgStrings.length; ii++){
					wbgStrings[ii] = Babel.get(RES_WBG_BABELS[ii]);
				}
				JComboBox combo = new JComboBox(wbgStrings);
				panel.ivSpecialResult.ivInputComponentsByColKey.put(colKey, combo);
				if (visible){
					combo.setEnabled(enabled);
					componentToAdd = combo;
					wantedWidth = combo.getPreferredSize().width;
				}
			}else if (TYPE_LR_BOOL.equals(type)){
				final JCheckBox cbl = new JCheckBox(Babel.get("RHR_A_LEFT"));
				final JCheckBox cbr = new JCheckBox(Babel.get("RHR_A_RIGHT"));
				// Stored as the two-element array [left, right]. Serialization and clearing both
				// rely on this order and length.
				panel.ivSpecialResult.ivInputComponentsByColKey.put(colKey, new JCheckBox[]{cbl, cbr} );
				if (visible){
					cbl.setOpaque(false);
					cbl.setFocusPainted(false);
					cbl.setEnabled(enabled);
					cbr.setOpaque(false);
					cbr.setFocusPainted(false);
					cbr.setEnabled(enabled);
					JPanel ep = new JPanel(new GridLayout(1,2,UIDef.INNER_RAND,UIDef.INNER_RAND));
					ep.setOpaque(false);
					ep.add(cbl);
					ep.add(cbr);
					componentToAdd = ep;
					wantedWidth = ep.getPreferredSize().width;
				}
			}else if (TYPE_TEXT.equals(type)){
				// The text pane itself is registered, not the scroll pane around it, so readers
				// find the JTextPane directly.
				final JTextPane area = new JTextPane();
				panel.ivSpecialResult.ivInputComponentsByColKey.put(colKey, area);
				if (visible){
					area.setEnabled(enabled);
					area.setDisabledTextColor(Color.black);
					final JScrollPane jsp = new JScrollPane(area);
					jsp.setOpaque(false);
					jsp.getViewport().setOpaque(false);
					componentToAdd = jsp;
					wantedWidth = FIELD_WIDTH;
					wantedHeight = FIELD_HEIGHT;
				}
			}else if (TYPE_TEXT_SINGLE_LINE.equals(type)){
				final KomfortTextField tf = new KomfortTextField();
				tf.setDisabledTextColor(Color.black);
				panel.ivSpecialResult.ivInputComponentsByColKey.put(colKey, tf);
				if (visible){
					tf.setEnabled(enabled);
					componentToAdd = tf;
					wantedWidth = FIELD_WIDTH;
				}
			}else if (TYPE_TIMESTAMP.equals(type)){
				final SDDateSelector sdd = new SDDateSelector(false, false);
				panel.ivSpecialResult.ivInputComponentsByColKey.put(colKey, sdd);
				if (visible){
					sdd.setEnabled(enabled);
					componentToAdd = sdd;
					wantedWidth = FIELD_WIDTH;
				}
			}else if (TYPE_INT.equals(type)){
				final IntegerField f = new IntegerField();
				f.setDisabledTextColor(Color.black);
				panel.ivSpecialResult.ivInputComponentsByColKey.put(colKey, f);
				if (visible){
					f.setEnabled(enabled);
					componentToAdd = f;
					wantedWidth = FIELD_WIDTH;
				}
			}else if (TYPE_DOUBLE_SCHIEBER.equals(type)){
				// This component is placed whatever the column's visibility and active flags.
				EnterResultPanelDouble erpd = new EnterResultPanelDouble();
				panel.ivSpecialResult.ivInputComponentsByColKey.put(colKey, erpd);
				componentToAdd = erpd;
				wantedWidth = FIELD_WIDTH;
			}
			// A row takes vertical space only if it shows a component or is a count-only column.
			// Invisible columns therefore leave no gap.
			if (componentToAdd!=null || type==TYPE_COUNT_ONLY){
				int x0 = xr;
				if (countCombo!=null){
					int cntWidth = countCombo.getPreferredSize().width;
					countCombo.setBounds(x0, y, cntWidth, UIDef.LINE_HEIGHT);
					panel.add(countCombo);
					// Combo-Breite draufrechnen und die Komponente ggf. schmaler machen:
					x0 += cntWidth + UIDef.INNER_RAND;
					// With a count combo the component moves right and shrinks so the row stays
					// within xr + FIELD_WIDTH. Example: xr 130, combo width 80, margin 5 gives x0
					// 215 and max 730, so a 600-wide field becomes 515.
					int max = xr+FIELD_WIDTH;
					if ((x0+wantedWidth)>max){
						wantedWidth = max - x0;
					}
				}
				if (componentToAdd!=null){
					componentToAdd.setBounds(x0, y, wantedWidth, wantedHeight);
					panel.add(componentToAdd);
				}
				// The running y ends as the total height of the panel.
				y += wantedHeight + UIDef.INNER_RAND;
			}
		}
		// die Groesse des Panels setzen:
		panel.setPreferredSize(new Dimension(xr+wr+UIDef.INNER_RAND, y));

		// IMPORTANT!!
		panel.ivSpecialResult.panelWasPrepared();
	}
	
	/**
	 * Standard-Methode, die von außen die SpecialResult-Komponenten auf gegebene Werte (val-Hash) setzt.
	 */
	public static void digestPrestValues(final SpecialResultPanel panel, final HashMap vals){
		// alle Komponenten aufgrund ihrer colKeys in die entsprechenden Hashes sortieren:
		Iterator iterator = vals.keySet().iterator();
		// Keys are column indices, plus MAX_COUNT_KEY when the maximum mouse count is given.
		while (iterator.hasNext()){
			Integer colKey = (Integer)iterator.next();
			Object val = vals.get(colKey);
			// Builds a model in which the item index equals the mouse count. For example, 3 gives
			// ["", "1 MOUSE", "2 MICE", "3 MICE"], with the words translated.
			// getStringRepresentationForResult relies on this by writing the selected index as the
			// count. The models are rebuilt only when some column carries a mouse count.
			if (colKey.equals(MAX_COUNT_KEY)){
				if (!panel.ivSpecialResult.ivColKeysWithMouseCount.isEmpty()){
					// je nach zu erwartendem Maximum ein stringArray bauen:
					int mcnt = ((Integer)val).intValue();
					String[] cntVals = new String[mcnt+1];
					cntVals[0] = "";
					for (int i=1; i<=mcnt; i++){
						if (i==1){
							cntVals[i] = "1 " + Babel.get("MOUSE");
						}else{
							cntVals[i] = (new Integer(i)).toString() + " " + Babel.get("MICE");
						}
					}
					// und die countCombos anpassen:
					Iterator iterator2 = panel.ivSpecialResult.ivInputCountComponentsByColKey.values().iterator();
					while (iterator2.hasNext()){
						JComboBox cb = (JComboBox)iterator2.next();
						// Each combo gets its own model instance, because a DefaultComboBoxModel
						// holds the selection; a shared model would tie all count combos to one
						// selection.
						DefaultComboBoxModel model = new DefaultComboBoxModel(cntVals);
						cb.setModel(model);
					}
				}
				continue;
			}
			Integer type = (Integer)panel.ivSpecialResult.ivTypeByCol.get(colKey);
			Component comp = (Component)panel.ivSpecialResult.ivInputComponentsByColKey.get(colKey);
			// Columns without a registered component keep their value in ivMetaData, which
			// serialization emits later for that column.
			if (comp==null){
				panel.ivSpecialResult.ivMetaData.put(colKey, val);
			}else{
				//Achtung Reihenfolge der Ifs beachten!!
				if (TYPE_ALLG_COMBO.equals(type) && comp instanceof JComboBox){
					JComboBox combo = (JComboBox)comp;
					SpecResultComboItem[] spciArr = (SpecResultComboItem[])panel.ivSpecialResult.ivComboItemsByCol.get(colKey);
					if (spciArr!=null){
						// The value is the item's ID, not its index. The loop selects the index
						// whose ivID matches; with no match the selection stays unchanged, and
						// with duplicate IDs the last one wins.
						int kennung = ((Integer)val).intValue();
						for (int i=0; i<spciArr.length; i++){
							if (kennung==spciArr[i].ivID){
								combo.setSelectedIndex(i);
							}
						}
					}
				}else if (comp instanceof IntegerField && val instanceof Integer){
					final IntegerField jtf = (IntegerField)comp;
					jtf.setInt(((Integer)val).intValue());
				}else if (comp instanceof JTextField && val instanceof String){
					final JTextField jtf = (JTextField)comp;
					jtf.setText((String)val);
				}else if (comp instanceof JTextPane && val instanceof String){
					final JTextPane jtf = (JTextPane)comp;
					jtf.setText((String)val);
					// Moves the caret back to the start so long text is shown from its beginning.
					jtf.setCaretPosition(0);
				}else if (comp instanceof SDDateSelector && val instanceof Long){
					final SDDateSelector sdd = (SDDateSelector)comp;
					sdd.setTimestamp(((Long)val).longValue());
				}else if (comp instanceof JCheckBox && val instanceof Boolean){
					final JCheckBox cb = (JCheckBox)comp;
					cb.setSelected(((Boolean)val).booleanValue());
				}else if (TYPE_TEXT.equals(type) && comp instanceof JScrollPane){
					final JScrollPane jsp = (JScrollPane)comp;
					final JTextPane tp = (JTextPane)jsp.getViewport().getView();
					tp.setText((String)val);
				}else if (TYPE_DOUBLE_SCHIEBER.equals(type) && comp instanceof EnterResultPanelDouble){
					EnterResultPanelDouble erpd = (EnterResultPanelDouble)comp;
					erpd.setValue(((Double)val).doubleValue());
				}
			}
		}
	}
	
	/**
	 * Writes exactly ivAnzCols fields joined by TRENNER, including empty ones, so each field's
	 * position equals its column index. Example with three columns: column 0 checked, column 1
	 * empty, column 2 with count 2 and the third severity entry gives "1||2#3".
	 */
	public static String getStringRepresentationForResult(SpecialResult spRes){
		StringBuilder msb = new StringBuilder();
		for (int col=0; col<spRes.ivAnzCols; col++){
			if (col!=0){
				msb.append(TRENNER);
			}
			// Meta-hash columns are left empty here.
			if (!spRes.isColForMetaHash(col)){
				Integer colKey = new Integer(col);
				Integer type = (Integer)spRes.ivTypeByCol.get(colKey);
				// ist die Maus-Anzahl 0, bleibt die Spalte leer:
				boolean doit = true;
				// The count combo's selected index is the mouse count. Index 0 means no mice and
				// leaves the whole field empty, value included. Count-only columns write just the
				// number; others write the count followed by TRENNER_2.
				JComboBox cntCombo = (JComboBox)spRes.ivInputCountComponentsByColKey.get(colKey);
				if (cntCombo!=null){
					int cnt = cntCombo.getSelectedIndex();
					if (cnt==0){
						doit = false;
					}else{
						if (type.equals(TYPE_COUNT_ONLY)){
							msb.append(cnt);
						}else{
							msb.append(cnt).append(TRENNER_2);
						}
					}
				}
				Object comp = spRes.ivInputComponentsByColKey.get(colKey);
				if (doit && comp!=null){
					//Achtung Reihenfolge der Ifs beachten!!
					if (TYPE_TEXT.equals(type) && comp instanceof JTextPane){
						final JTextPane pane = (JTextPane)comp;
						String s = pane.getText();
						if (s!=null){
							s = s.trim();
							if (s.length()!=0){
								msb.append(Base64Manager.encodeBase64(s));
							}
						}
					}else if (TYPE_TEXT_SINGLE_LINE.equals(type) && comp instanceof JTextField){
						final JTextField tf = (JTextField)comp;
						String s = tf.getText();
						if (s!=null){
							s = s.trim();
							if (s.length()!=0){
								msb.append(Base64Manager.encodeBase64(s));
							}
						}
					}else if (TYPE_BOOL.equals(type) && comp instanceof JCheckBox){
						JCheckBox cb = (JCheckBox)comp;
						if (cb.isSelected()){
							msb.append(TRUE_REP); 
						}
					}else if (TYPE_LR_BOOL.equals(type) && comp instanceof JCheckBox[]){
						JCheckBox[] cb = (JCheckBox[])comp;
						// Both boxes give 3, only left gives 1, only right gives 2, and neither
						// writes nothing.
						if (cb[0].isSelected() && cb[1].isSelected()){
							msb.append(RES_EYE_LEFT_RIGHT);
						}else if (cb[0].isSelected()){
							msb.append(RES_EYE_LEFT);
						}else if (cb[1].isSelected()){
							msb.append(RES_EYE_RIGHT);
						}
					}else if (TYPE_CHOICE_LMS.equals(type) && comp instanceof JComboBox){
						final JComboBox combo = (JComboBox)comp;
						// Converts the combo index to its code through the parallel array. The
						// empty entry (code 0) writes nothing.
						final int val = RES_LMS_TYPES[combo.getSelectedIndex()];
						if (val!=RES_LMS_NOTHING){
							msb.append(val);
						}
					}else if (TYPE_ALLG_COMBO.equals(type) && comp instanceof JComboBox){
						JComboBox combo = (JComboBox)comp;
						SpecResultComboItem item = (SpecResultComboItem)combo.getSelectedItem();
						// An item ID of 0 is treated as "no choice" and leaves the field empty.
						if (item.ivID!=0){
							msb.append(item.ivID);
						}
					}else if (TYPE_WB_GEWICHT.equals(type) && comp instanceof JComboBox){
						final JComboBox combo = (JComboBox)comp;
						// Index to code: index 2 is written as 3, and index 0 writes nothing.
						final int val = RES_WBG_TYPES[combo.getSelectedIndex()];
						if (val!=RES_WBG_NOTHING){
							msb.append(val);
						}
					}else if (TYPE_TIMESTAMP.equals(type) && comp instanceof SDDateSelector){
						SDDateSelector sdd = (SDDateSelector)comp;
						long timestamp = sdd.getTimeStamp();
						// Long.MIN_VALUE is treated as "no date" and writes nothing.
						if (timestamp!=Long.MIN_VALUE){
							msb.append(timestamp);
						}
					}else if (TYPE_INT.equals(type) && comp instanceof IntegerField){
						IntegerField f = (IntegerField)comp;
						// Integer.MIN_VALUE is passed as the default and then treated as "no
						// number", so an empty or unparsable field writes nothing.
						int val = f.getInt(Integer.MIN_VALUE);
						if (val!=Integer.MIN_VALUE){
							msb.append(val);
						}
					}else if (TYPE_DOUBLE_SCHIEBER.equals(type) && comp instanceof EnterResultPanelDouble){
						EnterResultPanelDouble f = (EnterResultPanelDouble)comp;
						Object resVal = f.getResult();
						// NaN is skipped. Other values are written with Double.toString, so 2.5
						// becomes "2.5".
						if (resVal!=null && resVal instanceof Double){
							Double d = (Double)resVal;
							if (!Double.isNaN(d.doubleValue())){
								msb.append(d);
							}
						}
					}
				}else if (doit && comp==null){
					// in diesem Fall gibt es keine Komponente => metaHash-Inhalt dazu anhaengen:
					Object val = spRes.ivMetaData.get(colKey);
					if (val!=null){
						msb.append(val.toString());
					}
				}
			}
		}
		return msb.toString(); 
	}
	
	
	/**
	 * Parses a string from getStringRepresentationForResult into alternating entries: res[2i] is a
	 * column label and res[2i+1] its value. Returns null when rep or spRes is null, or when
	 * nothing is found. longStringRowNumbers collects the pair indices of multi-line text.
	 * stringsOnly chooses display strings over typed objects, and alsoShowEmptyValues adds a
	 * placeholder text for typed columns with empty fields.
	 */
	public static Object[] getTableRepresentation(String rep, HashSet longStringRowNumbers, SpecialResult spRes, String group, String lang, boolean stringsOnly, boolean alsoShowEmptyValues){
		boolean istWurf = spRes!=null && spRes.ivExperimentID==-43L;
		Object[] res = null;
		if (rep!=null && spRes!=null){
			Vector foundColKeys = new Vector();
			Vector foundColErgStrings = new Vector();
			// der val-String wird elementweise (per TRENNER) zerlegt:
			Zeile z = new Zeile(rep, TRENNER);
			// The meta hash is derived from the parsed row and supplies the values of meta-hash
			// columns through getTabRepresentation.
			HashMap metaHash = spRes.getMetaHash(z);
			// nun die Spalten in ihrer Reihenfolge durchgehen und die Werte dekodieren:
			Vector orderedKeys = SpecialResultHelper.getOrderedKeys(spRes);
			// beim Wurf die Spalten 11 bis 13 auslassen:
			if (istWurf){
				// Boxing to Integer selects Vector.remove(Object), which removes by equality. An
				// int argument would call remove(int) and remove by position instead.
				orderedKeys.remove(new Integer(11));
				orderedKeys.remove(new Integer(12));
				orderedKeys.remove(new Integer(13));
			}
			Iterator iterator = orderedKeys.iterator();
			while (iterator.hasNext()){
				Integer colKey = (Integer)iterator.next();
				int col = colKey.intValue();
				// Meta-hash columns are always added, whatever their field holds.
				if (spRes.isColForMetaHash(col)){
					foundColKeys.add(colKey);
					foundColErgStrings.add(spRes.getTabRepresentation(col, group, metaHash));
				}else if (z.getLength(col)>0){
					Object resultat = null;
					Integer colType = (Integer)spRes.ivTypeByCol.get(colKey);
					if (colType!=null){
						String s = z.getStringNONEmpty(col, null);
						if (s!=null){
							int resultatTyp = colType.intValue();
							// es ist noch die Moeglichkeit, dass ein Count vorliegt. Falls ja, muessen wir diesen abspalten:
							int count = 0;
							// Splits off the count: "2#3" gives count 2 and value "3". A
							// count-only field "4" gives count 4, and s stays "4".
							int cntInd = s.indexOf(TRENNER_2);
							if (cntInd!=-1){
								count = Integer.parseInt(s.substring(0, cntInd));
								s = s.substring(cntInd+1, s.length()).trim();
							}else if (resultatTyp==TYP_COUNT_ONLY){
								count = Integer.parseInt(s);
							}
							if (s!=null && s.length()!=0){
								if (resultatTyp==TYP_TEXT){
									resultat = Base64Manager.getDecodedString(s);
									if (longStringRowNumbers!=null){
										// The number recorded is the current size of foundColKeys,
										// i.e. the pair index this text will get when it is added.
										longStringRowNumbers.add(new Integer(foundColKeys.size()));
									}
								}else if (resultatTyp==TYP_TEXT_SINGLE_LINE){
									resultat = Base64Manager.getDecodedString(s);
								}else if (resultatTyp==TYP_BOOL){
									// Only "1" counts as checked and is shown as a check mark. Any
									// other value yields null.
									resultat = TRUE_REP.equals(s) ? "\u2713" : null;
								}else if (resultatTyp==TYP_CHOICE_LMS){
									// The code is looked up in the parallel code and text-key
									// arrays, with lang passed for the translation.
									resultat = StringHelper.getStringForInt(Integer.parseInt(s), RES_LMS_TYPES, RES_LMS_BABELS, true, lang, "");
								}else if (resultatTyp==TYP_ALLG_COMBO){
									SpecResultComboItem[] spciArr = (SpecResultComboItem[])spRes.ivComboItemsByCol.get(colKey);
									if (spciArr!=null){
										// Matched by item ID, as in digestPrestValues; the display
										// value is the item's toString.
										int kennung = Integer.parseInt(s);
										for (int i=0; i<spciArr.length; i++){
											if (kennung==spciArr[i].ivID){
												resultat = spciArr[i].toString();
											}
										}
									}
								}else if (resultatTyp==TYP_WB_GEWICHT){
									resultat = StringHelper.getStringForInt(Integer.parseInt(s), RES_WBG_TYPES, RES_WBG_BABELS, true, lang, "");
								}else if (resultatTyp==TYP_LR_BOOL){
									resultat = StringHelper.getStringForInt(Integer.parseInt(s), RES_EYE_TYPES, RES_EYE_STRINGS, true, lang, "");
								}else if (resultatTyp==TYP_TIMESTAMP){
									long datL = Long.parseLong(s);
									if (stringsOnly){
										// Long.MIN_VALUE stands for "no date": it gives "" as a
										// string and null as an object.
										resultat = datL==Long.MIN_VALUE ? "" : DatumFormat.getJustDateString(datL);
									}else{
										resultat = datL==Long.MIN_VALUE ? null : MyDate.getMyDate(datL);
									}
								}else if (resultatTyp==TYP_INT){
									if (stringsOnly){
										int inti = Integer.parseInt(s);
										// Integer.MIN_VALUE becomes an empty string. In object
										// mode the text is parsed straight into an Integer.
										resultat = inti==Integer.MIN_VALUE ? "" : Integer.toString(inti);
									}else{
										resultat = new Integer(s);
									}
								}else if (resultatTyp==TYP_DOUBLE_SCHIEBER){
									// A field that does not parse leaves resultat null, so the
									// column is either skipped or gets the placeholder below.
									try{
										double doubli = Double.parseDouble(s);
										if (!Double.isNaN(doubli)){
											if (stringsOnly){
												resultat = NumberFormatter.formatNumberString(doubli, 2);
											}else{
												resultat = new Double(doubli);
											}
										}
									}catch(Exception e){
										
									}
								}
								// colType is non-null here, so this containsKey check always
								// passes. The placeholder therefore replaces any value that
								// decoded to null.
								if (resultat==null && alsoShowEmptyValues && spRes.ivTypeByCol.containsKey(colKey)){
									resultat = Babel.get("TSG_OHNE_BEFUND");
								}
								if (resultat!=null){
									// Prefixes the count to non-blank string values: count 2 with
									// "X" gives "[2] X". Values shown as typed objects are not
									// prefixed.
									if ((resultat instanceof String) && ((String)resultat).trim().length()!=0 && count!=0){
										resultat = new StringBuffer("[").append(count).append("] ").append(resultat).toString();
									}
									// jetzt hinzufuegen:
									foundColKeys.add(colKey);
									foundColErgStrings.add(resultat);
								}else if (resultatTyp==TYP_COUNT_ONLY){
									if (stringsOnly){
										resultat = Integer.toString(count);
									}else{
										resultat = new Integer(count);
									}
									foundColKeys.add(colKey);
									foundColErgStrings.add(resultat);
								}
							}
						}
					}
				}else if (alsoShowEmptyValues && spRes.ivTypeByCol.containsKey(colKey)){
					foundColKeys.add(colKey);
					foundColErgStrings.add(Babel.get("TSG_OHNE_BEFUND"));
				}
			}
			if (!foundColKeys.isEmpty()){
				// Two slots per found column: three found columns give an array of length 6.
				res = new Object[foundColKeys.size()*2];
				for (int i=0; i<foundColKeys.size(); i++){
					Integer colKey = (Integer)foundColKeys.elementAt(i);
					// true lets columns without their own label borrow the nearest earlier one.
					res[2*i] = getTableKey(colKey, spRes, lang, true);
					res[2*i+1] = foundColErgStrings.elementAt(i);
				}
			}
		}
		return res;
	}
	
	/**
	 * Erstellt die geordnete Liste der Tabellen-Keys aller nicht ausgeschlossenen colKeys.
	 */
	public static void addOrderedTableKeys(SpecialResult spRes, String lang, Vector target, HashSet excludeKeys){
		// target is emptied first, so it holds only this call's result. Labels come in display
		// order, skipping excluded columns, empty labels and labels already present.
		target.clear();
		// sammeln:
		Vector colKeys = getOrderedKeys(spRes);
		Iterator iterator = colKeys.iterator();
		while (iterator.hasNext()){
			final Integer colKey = (Integer)iterator.next();
			if (excludeKeys!=null && excludeKeys.contains(colKey)){
				continue;
			}
			// false here: a column without its own label yields only its extra label, or an empty
			// string, which is skipped.
			String s = getTableKey(colKey, spRes, lang, false);
			if (s!=null && s.length()!=0 && !target.contains(s)){
				target.add(s);
			}
		}
	}

	/**
	 * Liefert alle colKeys in der vom SpecialResult festgelegten Reihenfolge.
	 */
	public static Vector getOrderedKeys(SpecialResult spRes){
		// Includes every column index from 0 to ivAnzCols-1, typed or not, before the
		// SpecialResult reorders them.
		Vector colKeys = new Vector(spRes.ivAnzCols);
		for (int col=0; col<spRes.ivAnzCols; col++){
			Integer colKey = new Integer(col);
			colKeys.add(colKey);
		}
		colKeys = spRes.rearrangeVisibleRows(colKeys);
		return colKeys;
	}
	
	/*
	 * Liefert den TabellenKey zum ColKey.
	 */
	public static String getTableKey(Integer colKey, SpecialResult spRes, String lang, boolean decKeyIfMissing){
		// Result is the translated label, followed by " / " and the translated extra label when
		// both exist. It can be an empty string.
		String normBabel = (String)spRes.ivBabelByCol.get(colKey);
		if (decKeyIfMissing && (normBabel==null || normBabel.length()==0)){
			// fehlt der Key, den naechsten vorhergehenden nicht-leeren Key verwenden:
			if (normBabel!=null && normBabel.length()==0){
				normBabel = null;
			}
			final int start = colKey.intValue();
			// Walks back to the nearest earlier column with a non-empty label. Example: column 5
			// has none, column 4 has "", column 3 has "X", so "X" is used. It stops at column 0.
			for (int j=start-1; j>=0 && normBabel==null; j--){
				normBabel = (String)spRes.ivBabelByCol.get(new Integer(j));
				if (normBabel!=null && normBabel.length()==0){
					normBabel = null;
				}
			}
		}
		String extraBabel = (String)spRes.ivExtraBabelsByCol.get(colKey);
		StringBuilder msb = new StringBuilder();
		if (normBabel!=null){
			msb.append(Babel.get(normBabel, lang));
		}
		if (extraBabel!=null){
			if (msb.length()!=0){
				msb.append(" / ");
			}
			msb.append(Babel.get(extraBabel, lang));
		}
		return msb.toString();
	}
	
	
	/**
	 * Leert alle Eingabefelder (bei alle==false nur die, die fuer jede Maus geleert werden sollen).
	 */
	public static void clearComponents(final SpecialResult specResult, final boolean alle){
		// The union includes count-only columns, which have only a count combo registered.
		HashSet colKeysToClear = new HashSet(specResult.ivInputComponentsByColKey.keySet());
		colKeysToClear.addAll(specResult.ivInputCountComponentsByColKey.keySet());
		Iterator iterator = colKeysToClear.iterator();
		while (iterator.hasNext()){
			final Integer colKey = (Integer)iterator.next();
			// With alle false only the columns listed in ivColKeysToClearForEachMouse are reset.
			if (alle || specResult.ivColKeysToClearForEachMouse.contains(colKey)){
				JComboBox countCombo = (JComboBox)specResult.ivInputCountComponentsByColKey.get(colKey);
				if (countCombo!=null){
					// Index 0 means no mice. countComboSelected is called only for columns that
					// carry a count next to a value, the same columns whose combos got a listener
					// in preparePanel.
					countCombo.setSelectedIndex(0);
					if (specResult.ivColKeysWithMouseCount.contains(colKey)){
						specResult.countComboSelected(countCombo);
					}
				}
				Object comp = specResult.ivInputComponentsByColKey.get(colKey);
				if (comp instanceof JTextPane){
					JTextPane pane = (JTextPane)comp;
					pane.setText("");
				}else if (comp instanceof KomfortTextField){
					KomfortTextField cb = (KomfortTextField)comp;
					cb.setText("");
				}else if (comp instanceof JTextField){
					JTextField cb = (JTextField)comp;
					cb.setText("");
				}else if (comp instanceof JCheckBox){
					JCheckBox cb = (JCheckBox)comp;
					cb.setSelected(false);
				}else if (comp instanceof JCheckBox[]){
					JCheckBox[] cb = (JCheckBox[])comp;
					for (int i=0; i<cb.length; i++){
						cb[i].setSelected(false);
					}
				}else if (comp instanceof JComboBox){
					JComboBox combo = (JComboBox)comp;
					// Index 0 is the empty entry for the severity and weight combos. For general
					// combos it is whatever item comes first.
					combo.setSelectedIndex(0);
				}
			}
		}
		// Called once, after all resets, so the SpecialResult sees the final cleared state.
		specResult.componentsWereCleared();
	}

}
