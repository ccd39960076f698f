/*
 * Builds an ExpSearchPanel over four experiments, one each of the integer, boolean, choice and
 * free-text types, and checks what getSpecificator returns after adapt for each one. The integer
 * range is kept as given and matched by an MResult holding 7. Boolean and choice values are
 * returned unchanged, free text comes back lower-cased, and a null entry gives null.
 */
package mausoleum.search.profisearch.searcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.swing.JComboBox;

import mausoleum.experiment.Experiment;
import mausoleum.result.MResult;

import org.junit.Test;

/**
 * The result criterion's value condition takes the form MResult.searchMatch expects for the type
 * of the chosen experiment.
 */
public class ExpSearchPanelTest
{
  /**
   * Possible values are set only when they are given, as they are here for the choice experiment.
   */
  private static Experiment experiment(long id, int type, Object[] poss)
  {
    Experiment e = new Experiment();
    e.set("IDO_ID", new Long(id));
    e.setInt(Experiment.TYPE, type);
    if (poss != null)
      e.set(Experiment.POSS_VALUES, poss);
    return e;
  }

  @Test
  public void specificatorFollowsTheExperimentType()
  {
    Vector exps = new Vector();
    exps.add(experiment(31, Experiment.TYPE_INTEGER, null));
    exps.add(experiment(32, Experiment.TYPE_BOOLEAN, null));
    exps.add(experiment(33, Experiment.TYPE_CHOICE, new Object[] {"red", "blue"}));
    exps.add(experiment(34, Experiment.TYPE_FREE, null));
    // The combo has one entry per experiment. The first argument of adapt selects an experiment by
    // position, so index 0 yields id 31.
    ExpSearchPanel esp = new ExpSearchPanel(new JComboBox(new String[] {"a", "b", "c", "d"}), exps);
    // a range, stored again as it was shown
    esp.adapt(0, new int[] {5, 10});
    assertEquals(new Long(31), esp.getExpID());
    assertArrayEquals(new int[] {5, 10}, (int[])esp.getSpecificator());
    assertEquals("5 - 10", ExpSearchPanel.getRepresentation(esp.getSpecificator()));
    MResult inside = new MResult();
    inside.ivResult = new Integer(7);
    assertTrue(inside.searchMatch(esp.getSpecificator(), Experiment.TYPE_INTEGER));
    esp.adapt(1, Boolean.FALSE);
    assertEquals(Boolean.FALSE, esp.getSpecificator());
    esp.adapt(2, "blue");
    assertEquals("blue", esp.getSpecificator());
    // free text is matched lower-cased; no entry means any result of the experiment
    esp.adapt(3, "Big Tumour");
    assertEquals("big tumour", esp.getSpecificator());
    esp.adapt(3, null);
    assertNull(esp.getSpecificator());
  }
}
