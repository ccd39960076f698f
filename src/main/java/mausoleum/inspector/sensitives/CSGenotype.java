package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.util.Babel;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JLabel;

import mausoleum.gui.MausoleumTableLabel;
import mausoleum.helper.FontManager;
import mausoleum.inspector.InspectorPanel;
import mausoleum.line.Line;
import mausoleum.locus.LocusAndAlleles;
import mausoleum.mouse.Mouse;
import mausoleum.requester.mouse.SelectGenotypeRequester;

/**
 * Genotype of the selected mice, shown in its multi-font form in ivLabel. It applies only when all
 * mice belong to one line that is no breeder line and has loci; editing opens the genotype
 * selector, which sends its own commands. Without a panel (line intercross dialog) it works on the
 * vector it was adapted to.
 */
public class CSGenotype extends CSAllg implements CSLabelLieferant
{
   /**
    * Public label, handed to the table through getExtraLabel.
    */
   public final MausoleumTableLabel ivLabel = new MausoleumTableLabel();

   /**
    * Null when the editor works outside a panel; ivMice is then used instead of the selection.
    */
   private final InspectorPanel ivPanel;
   private Vector ivMice = null;

   public CSGenotype(InspectorPanel ip)
   {
      super(ip, Babel.get("GENOTYPE"));
      ivPanel = ip;
      ivLabel.setFont(FontManager.getFont("SSB12"));
   }

   public JLabel getExtraLabel()
   {
      return ivLabel;
   }

   public Vector getAffecteds(Vector selectedObjects)
   {
      return selectedObjects;
   }

   /**
    * The common line of the mice if it can carry a genotype, else null.
    */
   private static Line getGenotypeLine(Vector mice)
   {
      Line res = null;
      for (int i = 0; i < mice.size(); i++)
         {
            Mouse mouse = (Mouse) mice.elementAt(i);
            Line line = mouse.getLine();
            // One mouse without a line makes the genotype not applicable.
            if (line == null)
               return null;
            if (res == null)
               res = line;
            else if (res.getID() != line.getID())
               return null;
         }
      if (res == null || res.isBreeder())
         return null;
      // A line with an empty or missing locus array cannot carry a genotype.
      LocusAndAlleles[] laa = (LocusAndAlleles[]) res.get("LIN_LOCIALLELES");
      return laa != null && laa.length != 0 ? res : null;
   }

   public void adaptToVector(Vector v)
   {
      // Kept even when not applicable; actionPerformed falls back on it when there is no panel.
      ivMice = v;
      // Cleared first, so a genotype from an earlier selection is never left in the label.
      ivLabel.clearMultiFontStrings();
      if (v == null || v.isEmpty() || getGenotypeLine(v) == null)
         {
            setToNonApplicable();
            return;
         }
      // The same fonts are used for every mouse, so their texts can be compared.
      Font[] fonts = FontManager.getGenotypeArray(true, ivLabel.getFont(), 1.0);
      Vector first = ((Mouse) v.firstElement()).getMultiFontGenotype(fonts, false);
      // Compared by plain concatenated text; differences in font alone do not count.
      String firstText = getText(first);
      ivStatus = -3;
      for (int i = 1; i < v.size(); i++)
         {
            if (!firstText.equals(getText(((Mouse) v.elementAt(i)).getMultiFontGenotype(fonts, false))))
               {
                  ivStatus = -2;
                  break;
               }
         }
      // Only a common genotype is drawn in fonts; mixed selections get a plain text.
      if (ivStatus == -3)
         ivLabel.setMultiFontStrings(first);
      else
         ivLabel.setText(" - " + Babel.get("MULTIPLE") + " - ");
      setTextAccordingly();
      // Without a panel it is always active; in a panel, only when the mice may be touched.
      if (ivPanel == null || Mouse.areMiceTouchable(v))
         setToActive();
      else
         setToPassive();
      // Never marked as changed: the genotype selector sends its own commands.
      changed(false);
   }

   private static String getText(Vector multiFont)
   {
      StringBuffer msb = new StringBuffer();
      for (int i = 0; i < multiFont.size(); i++)
         msb.append(((mausoleum.gui.MFLabel) multiFont.elementAt(i)).ivString);
      return msb.toString();
   }

   public void actionPerformed(ActionEvent e)
   {
      // Passive or not applicable editors ignore the action.
      if (!isActive())
         return;
      InspectorPanel ip = getMatchingPanel();
      Vector mice = ip != null ? ip.ivSelObjects : ivMice;
      if (mice == null || mice.isEmpty())
         return;
      SelectGenotypeRequester.setGenotype(mice, ip);
   }

   public String getValueLabel()
   {
      return ivLabel.getText();
   }

}
