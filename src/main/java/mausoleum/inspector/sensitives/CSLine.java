/*
 * Inspector field that shows and edits the line ID shared by the selected mice. adaptToVector
 * derives ivValue from the selection and keeps it in ivRememberValue. actionPerformed lets the
 * user pick a line of the common group and reports a change only when the pick differs from that
 * remembered value. getAffecteds then returns the mice whose line differs from the chosen one, and
 * getCommandValue gives that ID as text.
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.util.Vector;

import mausoleum.helper.AllgUtils;
import mausoleum.helper.IDChoiceHelper;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanel;
import mausoleum.line.Line;
import mausoleum.line.LineManager;
import mausoleum.mouse.Mouse;
import mausoleum.requester.AllgChoiceRequester;

/**
 * Inspector field for the line of the selected mice (MOS_LINEID). ivValue holds the line ID, 0
 * means no line. The lines offered are the living lines of the common group.
 */
public class CSLine extends CSAllg
{
   /**
    * Line ID now shown; 0 stands both for no line and for a selection whose lines differ.
    */
   private long ivValue = 0L;
   /**
    * Value as last read from the selection, the baseline against which actionPerformed decides
    * whether the field has changed.
    */
   private long ivRememberValue = 0L;
   /**
    * Group used to look up the line for its label; while it is null getValueLabel yields empty
    * text.
    */
   private String ivGroup = null;

   public CSLine(InspectorPanel ip)
   {
      super(ip, Babel.get("LINE"));
   }

   public long getValue()
   {
      return ivValue;
   }

   @Override
   public String getCommandValue()
   {
      return Long.toString(ivValue);
   }

   public Vector getAffecteds(Vector selectedObjects)
   {
      Vector v = new Vector(selectedObjects.size());
      for (int i = 0; i < selectedObjects.size(); i++)
         {
            IDObject ido = (IDObject) selectedObjects.elementAt(i);
            if (ido.getLong(Mouse.LINEID, 0L) != ivValue)
               v.add(ido);
         }
      return v;
   }

   public void adaptToVector(Vector v)
   {
      if (v == null || v.isEmpty())
         {
            setToNonApplicable();
            return;
         }
      ivGroup = IDObject.commonGroup(v);
      ivValue = 0L;
      ivStatus = -1;
      for (int i = 0; i < v.size(); i++)
         {
            long id = ((IDObject) v.elementAt(i)).getLong(Mouse.LINEID, 0L);
            if (i == 0)
               {
                  ivValue = id;
                  ivStatus = id == 0L ? -1 : -3;
               }
            else if (id != ivValue)
               {
                  ivValue = 0L;
                  ivStatus = -2;
                  break;
               }
         }
      // Set after the scan so later choices are compared against the selection's own state.
      ivRememberValue = ivValue;
      setTextAccordingly();
      changed(false);
   }

   public void actionPerformed(ActionEvent e)
   {
      InspectorPanel ip = getMatchingPanel();
      if (ip == null || !ip.hasSelection())
         return;
      String group = IDObject.commonGroup(ip.ivSelObjects);
      if (group == null)
         return;
      // The choices are the lines LineManager returns for the common group plus an entry for no
      // line; a negative or out-of-range index from the requester ends the action unchanged.
      IDChoiceHelper ich = new IDChoiceHelper(LineManager.cvInstance.getActualObjectVector(group, true, true), Babel.get("NO_LINE"));
      int ind = AllgChoiceRequester.getIndexAnswer(Inspector.getInspector(), Babel.get("CHOOSE_LINE"), ich.ivNameChoices);
      if (ind < 0 || ind >= ich.ivNameChoices.length)
         return;
      long id = ich.getIDForChoice(ich.ivNameChoices[ind]);
      // An aborted choice keeps the old value; the no-line choice maps to ID 0 below.
      if (id == AllgUtils.ABBRUCH)
         return;
      ivGroup = group;
      if (id == AllgUtils.SEL_NONE)
         {
            ivValue = 0L;
            ivStatus = -1;
         }
      else
         {
            ivValue = id;
            ivStatus = -3;
         }
      setTextAccordingly();
      // Changed only when the new ID differs from the one read from the selection, so picking the
      // current line again counts as no change.
      changed(ivValue != ivRememberValue);
   }

   @Override
   public String getNotSetLabel()
   {
      return Babel.get("NO_LINE");
   }

   public String getValueLabel()
   {
      // There is no lookup for ID 0 or without a group, and a line the store doesn't return also
      // gives empty text.
      Line line = ivValue == 0L || ivGroup == null ? null : (Line) ObjectStore.getObjectDeadOrAlive(7, ivValue, ivGroup, null, false);
      return line == null ? "" : line.getBrowseName();
   }

}
