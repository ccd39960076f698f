package mausoleum.result;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import mausoleum.helper.Zeile;

/**
 * Diese Klasse beschreibt einen speziellen Ergebnistyp.
 */
public abstract class SpecialResult implements ActionListener {

	public final long ivExperimentID;
	public final int ivResultTyp;

	protected final int ivAnzCols;

	/**
	 * Mapped die Zeilennummer (Integer) auf die Eingabekomponente.
	 */
	public final TreeMap ivInputComponentsByColKey = new TreeMap();

	/**
	 * Für Felder, die eine Anzahl bestimmen, wird die Komponente, die die Anzahl
	 * bedienen kann, hier auf die Zeilennummer gemappt.
	 */
	public final HashMap ivInputCountComponentsByColKey = new HashMap();

	/**
	 * Die aktiven Spalten werden hier gespeichert.
	 */
	protected final HashSet ivActiveCols = new HashSet();

	/**
	 * Die sichtbaren Spalten werden hier gespeichert.
	 */
	protected final HashSet ivVisibleCols = new HashSet();

	/**
	 * Die Typen der Spalten werden hier gespeichert.
	 */
	protected final HashMap ivTypeByCol = new HashMap();

	/**
	 * Die Überschriften der Spalten werden hier gespeichert.
	 */
	protected final HashMap ivBabelByCol = new HashMap();

	/**
	 * Hier werden alle Zeilen gespeichert, die für jede einzelne Maus gelöscht
	 * werden sollen.
	 */
	public final HashSet ivColKeysToClearForEachMouse = new HashSet();

	/**
	 * Die ComboBox-Einträge der Spalten.
	 */
	protected final HashMap ivComboItemsByCol = new HashMap();

	/**
	 * Zusätzliche Babels einzelner Zeilen.
	 */
	protected final HashMap ivExtraBabelsByCol = new HashMap();

	/**
	 * Die Zeilen mit Mauszähler.
	 */
	public final HashSet ivColKeysWithMouseCount = new HashSet();

	public final HashMap ivMetaData = new HashMap();


	/**
	 * Erzeugt einen speziellen Ergebnistyp.
	 * 
	 * @param anzCols      anzahl der Spalten
	 * @param experimentID die ID des Experiments
	 * @param resultTyp    der Ergebnistyp
	 */
	public SpecialResult(int anzCols, long experimentID, int resultTyp) {
		// These three values are fixed before addLines() runs, so subclasses can use them there.
		ivAnzCols = anzCols;
		ivExperimentID = experimentID;
		ivResultTyp = resultTyp;
		// addLines() runs inside this constructor, before any subclass field initializers.
		// Overrides may use only the maps of this class and constants, because subclass fields are
		// still unset here.
		addLines();
	}

	/**
	 * Diese Methode wird aufgerufen, wenn die Zeilen hinzugefügt werden sollen.
	 * Benutzen Sie die Methode addElement() um eine Spalte zu definieren.
	 */
	public abstract void addLines();

	/**
	 * Gibt den Titel des Ergebnistyps zurück.
	 * 
	 * @return der Babelwert
	 */
	public abstract String getTitelBabel();

	/**
	 * Liefert die vorbelegten Werte.
	 * 
	 * @param values
	 * @return das HashMap
	 */
	public abstract HashMap getPresetValues(Vector values);

	/**
	 * Liefert die vorbelegten Werte für jede einzelne Maus.
	 * 
	 * @param viewTyp
	 * @return der Vector
	 */
	public abstract Vector getPresetValuesForEachMouse(Vector viewTyp);

	/**
	 * Soll der Performer editierbar sein?
	 * 
	 * @return 'true', wenn der Performer editierbar sein soll, sonst 'false'
	 */
	public abstract boolean wantsPerformerEditable();


	/**
	 * Was wollen wir uns denn speichern?
	 * 
	 * @param zeile
	 * @return das HashMap
	 */
	public HashMap getMetaHash(Zeile zeile) {
		// The default null means no meta data is stored for this result type.
		return null;
	}

	/**
	 * Liefert die Tab-Darstellung einer Spalte. Default: leerer String.
	 * 
	 * @param cbkey
	 * @param grString der Gruppenschlüssel
	 * @param metaHash
	 * @return
	 */
	public String getTabRepresentation(int cbkey, String grString, HashMap metaHash) {
		return "";
	}

	/**
	 * Wird für eine derartige Spalte Metadaten-Speicherung notwendig?
	 * Default: keine Metadaten.
	 * 
	 * @return 'true', wenn die Spalte Metadaten hat, sonst 'false'
	 */
	public boolean isColForMetaHash(int cbkey) {
		return false;
	}

	/**
	 * Wird nach Erzeugung des Panels aufgerufen. Default macht nix!
	 */
	public void panelWasPrepared() {
	}

	/**
	 * Gibt an, wann der Dialog komplett sichtbar geworden ist.
	 */
	public void dialogIsShown() {
	}

	/**
	 * Wird aufgerufen, wenn die Komponenten gelöscht wurden.
	 */
	public void componentsWereCleared() {
	}

	/**
	 * Fügt einen Eintrag in die Ergebnisliste hinzu.
	 * 
	 * @param col        Die Spalte
	 * @param type       Der Typ der Spalte
	 * @param babel      Ein Babelwert zum Bezeichnen des Eintrags
	 * @param active     Ist der Eintrag aktiv?
	 * @param visible    Wird der Eintrag sichbar dargestellt?
	 * @param comboItems Die ComboBox-Einträge, oder null.
	 * @param extraBabel Zusätzlicher Babelwert, oder null.
	 */
	protected void addElement(int col, Integer type, String babel, boolean active, boolean visible,
			SpecResultComboItem[] comboItems, String extraBabel) {
		// Every map is keyed by an Integer of the row, so lookups must use Integer keys as well.
		// Adding the same row again replaces type and babel. Active and visible flags are only
		// ever added, never removed, and a null combo list or extra babel keeps any earlier entry.
		Integer key = new Integer(col);
		ivTypeByCol.put(key, type);
		ivBabelByCol.put(key, babel);
		if (active)
			ivActiveCols.add(key);
		if (visible)
			ivVisibleCols.add(key);
		if (comboItems != null)
			ivComboItemsByCol.put(key, comboItems);
		if (extraBabel != null) {
			ivExtraBabelsByCol.put(key, extraBabel);
		}
	}

	// Nun folgen die Actions

	@Override
	public void actionPerformed(ActionEvent e) {
		String ac = e.getActionCommand();
		// Count combos carry the action command "_CNT_" followed by the row key, for example
		// "_CNT_7" for row 7.
		if (ac != null && ac.startsWith("_CNT_")) {
			countComboSelected((JComboBox) e.getSource());
		}
	}

	public void countComboSelected(JComboBox cntCombo) {
		// Die Eingabekomponente nur sichtbar machen, wenn nicht der erste Eintrag gewählt ist
		String ac = cntCombo.getActionCommand();
		// The suffix after "_CNT_" must be a decimal integer, or parsing throws a
		// NumberFormatException. A key with no registered component, or one that is not a
		// JComponent, leaves everything unchanged.
		Object component = ivInputComponentsByColKey
				.get(new Integer(ac.substring("_CNT_".length(), ac.length())));
		if (component != null && component instanceof JComponent) {
			JComponent jc = (JComponent) component;
			jc.setVisible(cntCombo.getSelectedIndex() != 0);
		}
	}

	/**
	 * Ordnet die sichtbaren Zeilen nach Bedarf neu. Default: unverändert.
	 */
	public Vector rearrangeVisibleRows(Vector keys) {
		// The default returns the same Vector it was given.
		return keys;
	}

}
