package mausoleum.search.profisearch.basic;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import mausoleum.search.profisearch.display.MausoleumSearcher;

/**
 * Restricts an integer search to a fixed set of choices offered in a combo box. getIntValues and
 * getDisplayValues must line up by index, because the selected index picks the stored integer and
 * getValueDisplay maps that integer back to its label.
 */
public abstract class SDSearcherINT_SET
    extends SDSearcherINT
{
  public SDSearcherINT_SET() {
    ivType = TYPE_INTEGER_SET;
  }

  public int[] getPossibleQuals() {
    return SET_QUALS;
  }

  public JComponent[] getDialogComponent() {
    if (needsObject()) {
      JComponent[] carr = new JComponent[1];
      carr[0] = MausoleumSearcher.getDialogComponentStringarr(getDisplayValues());
      return carr;
    }
    return null;
  }

  public void fillFromComponents(JComponent[] carr) {
    ivVal = null;
    // A null or empty component array leaves ivVal null.
    if (carr == null || carr.length == 0)
      return;
    ivVal = new Integer(getIntValues()[ ( (JComboBox) carr[0]).getSelectedIndex()]);
  }

  public String getValueDisplay() {
    if (needsObject() && ivVal != null) {
      int sval = ivVal.intValue();
      int[] arr = getIntValues();
      if (arr != null) {
        for (int i = 0; i < arr.length; i++) {
          if (arr[i] == sval)
            return getDisplayValues()[i];
        }
        // A value that is not in the set displays as an empty string.
        return "";
      }
    }
    return "";
  }

  public abstract int[] getIntValues();
  public abstract String[] getDisplayValues();

}
