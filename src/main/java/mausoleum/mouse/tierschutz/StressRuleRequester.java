/*
 * Edits one stress rule of a line in a dialog. editRule builds the requester, which works on a
 * StressRule made from orig (or a fresh one), loads its stress grade, sex and minimum weeks into
 * the controls and shows itself at the end of the constructor. The genotype buttons change that
 * rule at once and refresh the label, while OKPressed writes the controls back into it before
 * calling super.OKPressed. editRule reads ivWarOK right after construction and returns the rule
 * only when it is set, otherwise null.
 */
package mausoleum.mouse.tierschutz;

import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import mausoleum.inspector.Inspector;
import mausoleum.line.Line;
import mausoleum.locus.LocusAndAlleles;
import mausoleum.locus.SelectLocusAndAllelesRequester;
import mausoleum.requester.BasicRequester;

/**
 * Dialog fuer eine Belastungsregel einer Linie: Belastungsgrad, Geschlecht (0 alle, 1 maennlich,
 * 2 weiblich), Mindestalter in Wochen und die Genotypen, fuer die sie gilt.
 */
public class StressRuleRequester extends BasicRequester
{
  private static final long serialVersionUID = -5032947167281190473L;

  /**
   * Parallel to SEX_BABELS: combo index i stands for sex SEX_INTS[i], so both arrays must keep the
   * same order.
   */
  private static final int[] SEX_INTS = {0, 1, 2};
  private static final String[] SEX_BABELS = {"ALL", "MALE", "FEMALE"};

  /**
   * W is the dialog width, LINE the row height (the dialog is 7 * LINE high) and X2 the left edge
   * of the input column.
   */
  private static final int W = 420, LINE = 24, X2 = 140;

  private final JComboBox ivStressCombo = new JComboBox(Babel.get(Stress.STRESS_BABELS, true));
  private final JComboBox ivSexCombo = new JComboBox(Babel.get(SEX_BABELS, true));
  private final JTextField ivWeeksField = new JTextField();
  private final JLabel ivGenotypesLabel = new JLabel();
  /**
   * The genotype buttons change this rule before OK is pressed; on cancel editRule returns null
   * instead of it.
   */
  private final StressRule ivRule;

  /**
   * Neue Regel (orig null) oder geaenderte Kopie von orig; null bei Abbruch.
   */
  public static StressRule editRule(Line line, StressRule orig)
  {
    StressRuleRequester srr = new StressRuleRequester(line, orig);
    return srr.ivWarOK ? srr.ivRule : null;
  }

  private StressRuleRequester(Line line, StressRule orig)
  {
    super(Inspector.getInspector(), W, 7 * LINE, Babel.get("STRESS_RULE") + (line != null ? " " + line.getBrowseName() : ""));
    ivRule = orig != null ? new StressRule(orig) : new StressRule();
    int y = 10;
    addPermanentLabel(Babel.get("STRESS"), 10, y, LINE);
    addAndApplyBounds(ivStressCombo, X2, y, W - X2 - 10, LINE);
    // A stress value missing from STRESS_INTS makes indexOf return -1, so the first entry is
    // selected instead of an invalid index.
    ivStressCombo.setSelectedIndex(Math.max(0, indexOf(Stress.STRESS_INTS, ivRule.ivStress)));
    y += LINE + 4;
    addPermanentLabel(Babel.get("SEX"), 10, y, LINE);
    addAndApplyBounds(ivSexCombo, X2, y, W - X2 - 10, LINE);
    ivSexCombo.setSelectedIndex(Math.max(0, indexOf(SEX_INTS, ivRule.ivSex)));
    y += LINE + 4;
    addPermanentLabel(Babel.get("MIN_AGE_WEEKS"), 10, y, LINE);
    addAndApplyBounds(ivWeeksField, X2, y, 60, LINE);
    // 0 means no age limit and shows as an empty field; OKPressed turns an empty field back into
    // 0.
    ivWeeksField.setText(ivRule.ivMinWeeks > 0 ? Integer.toString(ivRule.ivMinWeeks) : "");
    y += LINE + 4;
    addAndApplyBounds(ivGenotypesLabel, 10, y, W - 20, LINE);
    y += LINE + 4;
    JButton add = new JButton(Babel.get("ADD_GENOTYPE"));
    add.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        LocusAndAlleles laa = SelectLocusAndAllelesRequester.selectLocusAndAlleles(Inspector.getInspector());
        if (laa != null)
        {
          // Each genotype is an array of LocusAndAlleles; one selection adds a one-element array,
          // which showGenotypes casts back.
          ivRule.addGenotype(new LocusAndAlleles[] {laa});
          showGenotypes();
        }
      }
    });
    addAndApplyBounds(add, 10, y, (W - 30) / 2, LINE);
    JButton rem = new JButton(Babel.get("REMOVE_GENOTYPES"));
    rem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Drops every genotype at once, not only the last one added.
        ivRule.ivGenotypes = null;
        showGenotypes();
      }
    });
    addAndApplyBounds(rem, 20 + (W - 30) / 2, y, (W - 30) / 2, LINE);
    showGenotypes();
    setVisible(true);
  }

  private void showGenotypes()
  {
    StringBuilder msb = new StringBuilder(Babel.get("GENOTYPES")).append(": ");
    if (ivRule.ivGenotypes == null || ivRule.ivGenotypes.length == 0)
      msb.append("-");
    else
      for (int i = 0; i < ivRule.ivGenotypes.length; i++)
      {
        if (i != 0)
          msb.append("; ");
        msb.append(LocusAndAlleles.toString((LocusAndAlleles[])ivRule.ivGenotypes[i]));
      }
    ivGenotypesLabel.setText(msb.toString());
  }

  /**
   * Linear search that returns -1 when val is absent, which the callers clamp to 0.
   */
  private static int indexOf(int[] arr, int val)
  {
    for (int i = 0; i < arr.length; i++)
      if (arr[i] == val)
        return i;
    return -1;
  }

  /**
   * Uebernimmt die Eingaben; ein nicht lesbares Mindestalter gilt als 0 (keine Grenze).
   */
  public void OKPressed()
  {
    // The combo lists STRESS_BABELS in the order of STRESS_INTS, so the selected index maps
    // straight to the grade.
    ivRule.ivStress = Stress.STRESS_INTS[ivStressCombo.getSelectedIndex()];
    ivRule.setSex(SEX_INTS[ivSexCombo.getSelectedIndex()]);
    int weeks = 0;
    try
    {
      // E.g. "12 " gives 12, "abc" fails and stays 0, and "-3" parses but is clamped to 0 below.
      weeks = Integer.parseInt(ivWeeksField.getText().trim());
    }
    catch (NumberFormatException e)
    {
      weeks = 0;
    }
    ivRule.ivMinWeeks = Math.max(0, weeks);
    ivRule.ivTableString = null;
    super.OKPressed();
  }
}
