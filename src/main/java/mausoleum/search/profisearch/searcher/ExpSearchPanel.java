/*
 * Builds the value condition for an experiment search from a combo of experiments that the caller
 * supplies, whose indices line up with the experiments vector. Each selection change rebuilds the
 * inputs under the combo to fit the selected experiment's type. getExpID and getSpecificator read
 * the choice back as an id plus a parsed condition, and adapt puts a stored condition back into
 * the controls. getRepresentation formats a condition for display and needs no panel.
 */
package mausoleum.search.profisearch.searcher;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import mausoleum.experiment.Experiment;
import mausoleum.gui.KomfortTextField;
import mausoleum.ui.UIDef;

/**
 * Experiment combo plus an optional value condition (the specificator) in the form that
 * MResult.searchMatch expects for the experiment type: Boolean (1), Integer or int[2] (2), Double
 * or double[2] (3), the exact choice String (4), a lower-cased part of the text (5). Without a
 * value condition every result of the experiment counts.
 */
public class ExpSearchPanel extends JPanel implements ActionListener {
    private static final long serialVersionUID = 15153L;

    /**
     * Supplied by the caller; its selected index is used directly as an index into ivExperiments,
     * so both must list the experiments in the same order.
     */
    private final JComboBox ivExpCombo;
    private final Vector ivExperiments;
    /**
     * One combo serves both boolean and choice types; it is refilled on each type change, and its
     * entry at index 0 is always empty, meaning "no value condition".
     */
    private final JComboBox ivChoiceCombo = new JComboBox();
    /**
     * Lower bound of a number range, or the single number, or the text part for free text;
     * ivToField is only shown for ranges.
     */
    private final KomfortTextField ivFromField = new KomfortTextField();
    private final KomfortTextField ivToField = new KomfortTextField();
    private final JPanel ivSpecPanel = new JPanel(new GridLayout(1, 2, UIDef.INNER_RAND, 0));

    public ExpSearchPanel(JComboBox experimentCombo, Vector experiments) {
        super(new BorderLayout(UIDef.INNER_RAND, UIDef.INNER_RAND));
        setOpaque(false);
        ivExpCombo = experimentCombo;
        ivExperiments = experiments;
        ivSpecPanel.setOpaque(false);
        add(BorderLayout.CENTER, ivExpCombo);
        add(BorderLayout.SOUTH, ivSpecPanel);
        // The listener makes every later selection rebuild the inputs; the direct call below sets
        // them up for the selection the combo already has.
        ivExpCombo.addActionListener(this);
        adaptToType();
    }

    public void actionPerformed(ActionEvent e) {
        adaptToType();
    }

    private Experiment getExperiment() {
        int i = ivExpCombo.getSelectedIndex();
        // No selection (-1), an index past the vector or a non-Experiment element all give null,
        // which getType turns into -1.
        if (ivExperiments != null && i >= 0 && i < ivExperiments.size() && ivExperiments.elementAt(i) instanceof Experiment) {
            return (Experiment)ivExperiments.elementAt(i);
        }
        return null;
    }

    private int getType() {
        Experiment exp = getExperiment();
        return exp != null ? exp.getInt(Experiment.TYPE, -1) : -1;
    }

    /**
     * Shows the value inputs that fit the selected experiment's type.
     */
    private void adaptToType() {
        // Inputs and texts are cleared first, so a value typed for the previous experiment is not
        // read as a condition for the new one.
        ivSpecPanel.removeAll();
        ivFromField.setText("");
        ivToField.setText("");
        int type = getType();
        if (type == Experiment.TYPE_BOOLEAN || type == Experiment.TYPE_CHOICE) {
            ivChoiceCombo.removeAllItems();
            // The empty entry shifts the real entries by one: for booleans YES is index 1 and NO
            // index 2, the mapping getSpecificator and adapt rely on.
            ivChoiceCombo.addItem("");
            if (type == Experiment.TYPE_BOOLEAN) {
                ivChoiceCombo.addItem(Babel.get("YES"));
                ivChoiceCombo.addItem(Babel.get("NO"));
            } else {
                // A null POSS_VALUES leaves only the empty entry, so no choice condition can be
                // set.
                Object[] poss = (Object[])getExperiment().get(Experiment.POSS_VALUES);
                for (int i = 0; poss != null && i < poss.length; i++) {
                    ivChoiceCombo.addItem(poss[i]);
                }
            }
            ivSpecPanel.add(ivChoiceCombo);
        } else if (type == Experiment.TYPE_INTEGER || type == Experiment.TYPE_DOUBLE) {
            // Both fields are shown; getSpecificator decides from which of them are filled whether
            // a single value or a range is meant.
            ivSpecPanel.add(ivFromField);
            ivSpecPanel.add(ivToField);
        } else if (type == Experiment.TYPE_FREE) {
            ivSpecPanel.add(ivFromField);
        }
        // The panel may already be on screen, so its layout has to be recomputed after the child
        // components change.
        revalidate();
        repaint();
    }

    public Object getExpID() {
        Experiment exp = getExperiment();
        return exp != null ? exp.get(IDObject.IDO_ID) : null;
    }

    /**
     * Null when no value condition is given or an entry cannot be read.
     */
    public Object getSpecificator() {
        // The type is read at call time, so the condition always follows the current selection;
        // the text fields are read for every type but only used for number and free-text types.
        int type = getType();
        String von = ivFromField.getText().trim();
        String bis = ivToField.getText().trim();
        try {
            if (type == Experiment.TYPE_BOOLEAN) {
                int i = ivChoiceCombo.getSelectedIndex();
                // Example: index 1 gives TRUE, index 2 FALSE, and the empty entry (0) or no
                // selection (-1) gives null.
                return i == 1 ? Boolean.TRUE : (i == 2 ? Boolean.FALSE : null);
            } else if (type == Experiment.TYPE_CHOICE) {
                return ivChoiceCombo.getSelectedIndex() > 0 ? ivChoiceCombo.getSelectedItem().toString() : null;
            } else if (type == Experiment.TYPE_INTEGER) {
                if (von.length() != 0 && bis.length() != 0) {
                    // Example: "5" and "10" give int[]{5, 10}; "5" alone gives Integer 5; a filled
                    // to-field with an empty from-field gives null, since the upper bound alone is
                    // ignored.
                    return new int[] { Integer.parseInt(von), Integer.parseInt(bis) };
                }
                return von.length() != 0 ? new Integer(von) : null;
            } else if (type == Experiment.TYPE_DOUBLE) {
                if (von.length() != 0 && bis.length() != 0) {
                    // Example: "1.5" and "2" give double[]{1.5, 2.0}; "1,5" makes parseDouble
                    // throw, so the catch below returns null.
                    return new double[] { Double.parseDouble(von), Double.parseDouble(bis) };
                }
                return von.length() != 0 ? new Double(von) : null;
            } else if (type == Experiment.TYPE_FREE) {
                // The whole trimmed text is lower-cased; blank text gives null.
                return von.length() != 0 ? von.toLowerCase() : null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return null;
    }

    /**
     * Selects the experiment at comboIndex and shows the given value condition.
     */
    public void adapt(int comboIndex, Object specificator) {
        // adaptToType runs so that the combo entries and fields of the new type exist and are
        // empty before the stored values are put into them.
        ivExpCombo.setSelectedIndex(comboIndex);
        adaptToType();
        // The branches mirror getSpecificator: Boolean goes to combo index 1 or 2, ranges fill
        // both fields, and Integer, Double or free text fall through to the last branch.
        if (specificator instanceof Boolean) {
            ivChoiceCombo.setSelectedIndex(((Boolean)specificator).booleanValue() ? 1 : 2);
        } else if (specificator instanceof String && getType() == Experiment.TYPE_CHOICE) {
            // A non-editable combo only selects an item that is in its list, so a string that is
            // not among the possible values leaves the empty entry selected.
            ivChoiceCombo.setSelectedItem(specificator);
        } else if (specificator instanceof int[]) {
            ivFromField.setText(String.valueOf(((int[])specificator)[0]));
            ivToField.setText(String.valueOf(((int[])specificator)[1]));
        } else if (specificator instanceof double[]) {
            ivFromField.setText(String.valueOf(((double[])specificator)[0]));
            ivToField.setText(String.valueOf(((double[])specificator)[1]));
        } else if (specificator != null) {
            // Integer, Double and free-text conditions are written to the from-field through
            // toString.
            ivFromField.setText(specificator.toString());
        }
    }

    /**
     * Text for the criterion list, e.g. "5 - 10" for a range.
     */
    public static String getRepresentation(Object specificator) {
        // Example: int[]{5, 10} gives "5 - 10", Boolean.TRUE gives the translated YES, and null
        // gives "".
        if (specificator instanceof Boolean) {
            return Babel.get(((Boolean)specificator).booleanValue() ? "YES" : "NO");
        } else if (specificator instanceof int[]) {
            return ((int[])specificator)[0] + " - " + ((int[])specificator)[1];
        } else if (specificator instanceof double[]) {
            return ((double[])specificator)[0] + " - " + ((double[])specificator)[1];
        }
        return specificator != null ? specificator.toString() : "";
    }
}
