/*
 * Maps fixed mode numbers to singleton ColorModes, builds the list the settings offer, fills both
 * selection boxes with its names in that order and recolors all cages when the main mode changes.
 * The table is built on the first lookup, which is also where each mode's ivModeInt is set. Box
 * indexes are positions in getDefinedModes.
 */
package mausoleum.cage.colors;

import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;

import mausoleum.cage.Cage;
import mausoleum.cage.CageManager;
import mausoleum.idobjectgroup.IDObjectGroup;
import mausoleum.main.DefaultManager;
import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.Mouse;
import mausoleum.requester.preferences.Preferences;

/**
 * Verzeichnis der Kaefig-Farbmodi. Jeder Modus hat eine feste Nummer (ivModeInt); der Benutzer
 * waehlt in den Einstellungen die angebotenen Modi (DefaultManager.getColorModes(), leer = alle)
 * und den Hauptmodus (DefaultManager.getCageDisplayMode()).
 */
public class CageColorManager
{
  /**
   * Farbe fuer "kein Wert" bei einer Maus (z.B. keine Linie); wird per Identitaet verglichen.
   */
  public static final Color NULL_COLOR = new Color(235, 235, 235);

  /**
   * Farbe fuer einen Kaefig, fuer den der Modus keinen Wert hat.
   */
  public static final Color UNDEFINED_COLOR = new Color(190, 190, 190);

  /**
   * Fixed mode numbers as stored in the settings; they are not contiguous and need not match a
   * mode's position in ALL_MODES.
   */
  public static final int MODE_LINE = 0;
  public static final int MODE_STRAIN = 1;
  public static final int MODE_OWNER = 2;
  public static final int MODE_LICENSE = 3;
  public static final int MODE_GROUP = 4;
  public static final int MODE_SEX = 5;
  public static final int MODE_AGE = 6;
  public static final int MODE_MOUSECOUNT = 7;
  public static final int MODE_LITTERS = 8;
  public static final int MODE_WEANING = 9;
  public static final int MODE_TASKS = 10;
  public static final int MODE_HERZELOYDE = 11;
  public static final int MODE_UNTAGGED = 12;
  public static final int MODE_MISSING_GENOTYPES = 13;
  public static final int MODE_LINE_STRAIN = 18;

  /**
   * ALL_MODES, NAMES and the modes array in getModeTable are parallel: entry i of each must
   * describe the same mode, or names and numbers get attached to the wrong mode.
   */
  private static final int[] ALL_MODES = {
    MODE_LINE, MODE_LINE_STRAIN, MODE_STRAIN, MODE_OWNER, MODE_LICENSE, MODE_GROUP, MODE_SEX, MODE_AGE, MODE_MOUSECOUNT,
    MODE_LITTERS, MODE_WEANING, MODE_TASKS, MODE_HERZELOYDE, MODE_UNTAGGED, MODE_MISSING_GENOTYPES};

  private static final String[] NAMES = {
    "CCM_LINE", "CCM_LINE_STRAIN", "CCM_STRAIN", "CCM_OWNER", "CCM_LICENSE", "CCM_GROUP", "CCM_SEX", "CCM_AGE", "CCM_MOUSECOUNT",
    "CCM_LITTERS", "CCM_WEANING", "CCM_TASKS", "CCM_HERZELOYDE", "CCM_UNTAGGED", "CCM_MISSING_GENOTYPES"};

  /**
   * Both boxes hold mode names in getDefinedModes order, so a selected index is a position in that
   * list.
   */
  public static final JComboBox cvColormodeComboRackFrame = new JComboBox();
  public static final JComboBox cvColormodeComboOverview = new JComboBox();

  private static HashMap cvModesByInt = null;

  /**
   * Erst beim ersten Gebrauch, damit die Modi (deren Klassen hierauf verweisen) fertig sind.
   */
  private static synchronized HashMap getModeTable()
  {
    if (cvModesByInt == null)
    {
      ColorMode[] modes = {
        LineColor.INSTANCE, LineStrainColor.INSTANCE, StrainColor.INSTANCE, OwnerColor.INSTANCE, LicenseColor.INSTANCE,
        GroupColor.INSTANCE, SexColor.INSTANCE, AgeColor.INSTANCE, MouseCount.INSTANCE, LitterColor.INSTANCE,
        WeaningColor.INSTANCE, TaskColor.INSTANCE, Herzeloyde.INSTANCE, UntaggedColor.INSTANCE, MissingGenoptypesColor.INSTANCE};
      HashMap hm = new HashMap();
      for (int i = 0; i < modes.length; i++)
      {
        // The number is assigned here by position, e.g. the eighth entry AgeColor gets
        // ALL_MODES[7], which is MODE_AGE (6).
        modes[i].ivModeInt = ALL_MODES[i];
        hm.put(new Integer(ALL_MODES[i]), modes[i]);
      }
      // Published only once fully filled, so a lookup never sees a half-built table.
      cvModesByInt = hm;
    }
    return cvModesByInt;
  }

  public static int[] getAllPossibleCageColorModes()
  {
    // A copy, so callers cannot reorder the table the other lookups depend on.
    return ALL_MODES.clone();
  }

  public static ColorMode getColorMode(int mode)
  {
    // A number with no mode, such as 14, gives null.
    return (ColorMode)getModeTable().get(new Integer(mode));
  }

  public static String getName(int mode)
  {
    // Looks up NAMES by the mode's position in ALL_MODES, not by its number; an unknown number
    // gives "?".
    for (int i = 0; i < ALL_MODES.length; i++)
      if (ALL_MODES[i] == mode)
        return Babel.get(NAMES[i]);
    return "?";
  }

  public static String getToolTip(int mode)
  {
    ColorMode cm = getColorMode(mode);
    return cm == null ? null : cm.getTooltip();
  }

  /**
   * Die angebotenen Modi in der Reihenfolge der Einstellungen; ohne Einstellung alle.
   */
  public static Vector getDefinedModes()
  {
    int[] modes = DefaultManager.getColorModes();
    // No setting or an empty one offers every mode in ALL_MODES order.
    if (modes == null || modes.length == 0)
      modes = ALL_MODES;
    Vector v = new Vector();
    for (int i = 0; i < modes.length; i++)
    {
      ColorMode cm = getColorMode(modes[i]);
      // Unknown numbers and repeats are dropped, so settings {7, 7, 99, 0} offer MouseCount then
      // Line.
      if (cm != null && !v.contains(cm))
        v.add(cm);
    }
    return v;
  }

  /**
   * Position des Hauptmodus unter den angebotenen (0, wenn er nicht dabei ist). Fuellt die
   * Auswahlboxen, falls noetig.
   */
  public static int getIndexOfMainMode()
  {
    Vector modes = getDefinedModes();
    // Without force the boxes are refilled only when their item count differs from the number of
    // offered modes.
    fillCombos(modes, false);
    int main = DefaultManager.getCageDisplayMode();
    for (int i = 0; i < modes.size(); i++)
      if (((ColorMode)modes.elementAt(i)).ivModeInt == main)
        return i;
    // A main mode that is not offered falls back to the first offered mode.
    return 0;
  }

  private static void fillCombos(Vector modes, boolean force)
  {
    JComboBox[] combos = {cvColormodeComboRackFrame, cvColormodeComboOverview};
    for (int c = 0; c < combos.length; c++)
    {
      if (force || combos[c].getItemCount() != modes.size())
      {
        combos[c].removeAllItems();
        for (int i = 0; i < modes.size(); i++)
        {
          ColorMode cm = (ColorMode)modes.elementAt(i);
          combos[c].addItem(getName(cm.ivModeInt));
        }
      }
    }
  }

  public static boolean showsColorForEmptyCages(int mode)
  {
    ColorMode cm = getColorMode(mode);
    return cm != null && cm.showColorsForEmptyCage();
  }

  /**
   * Nur im Maskierungsmodus 3 werden fremde Kaefige matt gezeigt.
   */
  public static boolean needsMattColor(int maskMode)
  {
    return maskMode == 3;
  }

  public static Color[] prepareColor(int mode, Cage cage, Vector mice, HashMap merker)
  {
    ColorMode cm = getColorMode(mode);
    if (cm == null)
      return null;
    // The mouse list is never passed on as null; the second argument is always null here.
    return cm.getCageColor(cage, null, mice != null ? mice : new Vector(), merker);
  }

  /**
   * Berechnet die Farben des Kaefigs fuer den Hauptmodus neu.
   */
  public static void prepareCage(Cage cage)
  {
    // Only a client process recolors; elsewhere the call does nothing.
    if (cage != null && ProcessDefinition.isClient())
      cage.prepareColorsForMode(DefaultManager.getCageDisplayMode(), cage.itsMine(null), cage.getActualMice(), null);
  }

  /**
   * Der Benutzer hat in der Auswahlbox des Regalfensters (fromRackFrame) oder der Uebersicht einen
   * Modus gewaehlt: er wird Hauptmodus, die Kaefige werden neu gefaerbt.
   */
  public static void modeSelected(boolean fromRackFrame)
  {
    JComboBox combo = fromRackFrame ? cvColormodeComboRackFrame : cvColormodeComboOverview;
    Vector modes = getDefinedModes();
    int ind = combo.getSelectedIndex();
    // Ignores the call when nothing is selected or the box is out of step with the offered modes.
    if (ind < 0 || ind >= modes.size())
      return;
    int mode = ((ColorMode)modes.elementAt(ind)).ivModeInt;
    // Recolors with the chosen mode passed explicitly, then stores it as the main mode in the
    // preferences.
    CageManager.prepareSingleColorsOfAllCages(mode, null);
    Preferences.setCageDisplayMode(mode);
  }

  /**
   * Nach einem Benutzerwechsel: angebotene Modi neu, alle Kaefige neu faerben.
   */
  public static void createCageColorsForLogChange()
  {
    // Forced refill, because the new user's settings may offer the same number of modes in a
    // different set.
    fillCombos(getDefinedModes(), true);
    CageManager.prepareSingleColorsOfAllCages(DefaultManager.getCageDisplayMode(), null);
  }

  /**
   * Farbe der Besitzer jeder Maus (Benutzerfarbe bzw. Farbe der Inhabergruppe).
   */
  public static class OwnerColor extends MultiColorMode
  {
    static public final OwnerColor INSTANCE = new OwnerColor();

    public String getInnerTooltip()
    {
      return Babel.get("TT_CC_OWNERS");
    }

    public void fillColors(Cage cage, HashSet colors, HashMap legendsByColor, Vector cageMice, HashMap merker)
    {
      // Each mouse adds the colors of all its owning users and owner groups that have one; a mouse
      // with neither adds NULL_COLOR, so a cage of uncolored mice still shows a color.
      for (Iterator it = cageMice.iterator(); it.hasNext();)
      {
        Mouse mouse = (Mouse)it.next();
        boolean hat = false;
        Vector owners = mouse.getOwners();
        for (Iterator it2 = owners.iterator(); it2.hasNext();)
        {
          User user = (User)it2.next();
          Color c = (Color)user.get(User.USR_COLOR);
          if (c != null)
          {
            manageLegend(c, user.getBrowseName(), legendsByColor);
            colors.add(c);
            hat = true;
          }
        }
        long[] ogs = (long[])mouse.get(Mouse.OWNER_GROUPS);
        // A mouse without owner groups yields null here and is handled like an empty array.
        for (int i = 0; ogs != null && i < ogs.length; i++)
        {
          IDObjectGroup iog = (IDObjectGroup)de.mellerel.netobjects.objectstore.ObjectStore.getObjectDeadOrAlive(19, ogs[i], mouse.getGroup(), null, false);
          // Groups that cannot be found or have no color are skipped.
          Color c = iog == null ? null : (Color)iog.get(IDObjectGroup.COLOR);
          if (c != null)
          {
            manageLegend(c, iog.getBrowseName(), legendsByColor);
            colors.add(c);
            hat = true;
          }
        }
        if (!hat)
          colors.add(NULL_COLOR);
      }
    }

    public boolean hasVaryingColorColorCodes()
    {
      return true;
    }

    public Color[] getColorsForDefaultLegend()
    {
      // No fixed legend; entries come from manageLegend in fillColors instead.
      return null;
    }

    public String[] getStringsForDefaultLegend()
    {
      return null;
    }
  }
}
