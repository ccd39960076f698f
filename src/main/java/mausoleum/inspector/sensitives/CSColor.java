package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Vector;

import mausoleum.inspector.InspectorPanel;
import mausoleum.requester.color.ColorRequester;

/**
 * Colour of the selected objects, read from the attribute ivTag. The SensitiveTable paints the
 * value as a swatch; the command value is the colour in the server's transport form.
 */
public class CSColor extends CSAllg
{
   private final String ivTag;
   private Color ivValue = null;
   private Color ivRememberValue = null;
   /**
    * In simple mode the requester offers plain colours only, without patterns.
    */
   private boolean ivSimpleMode = false;

   public CSColor(InspectorPanel ip, String tag)
   {
      super(ip, Babel.get("COLOR"));
      ivTag = tag;
   }

   public void setSimpleMode()
   {
      ivSimpleMode = true;
   }

   public Color getValue()
   {
      return ivValue;
   }

   /**
    * Shows the given colour as the common value of the selection (null = not set).
    */
   public void setColor(Color c)
   {
      ivValue = c;
      // Status -1 means no colour and -3 means one common colour. adaptToVector uses -2 when the
      // colours differ.
      ivStatus = c == null ? -1 : -3;
      // Later edits are compared against this remembered value.
      ivRememberValue = ivValue;
      setTextAccordingly();
      changed(false);
   }

   @Override
   public String getCommandValue()
   {
      return ivValue == null ? null : CommandManagerExecutive.convertColor(ivValue);
   }

   public Vector getAffecteds(Vector selectedObjects)
   {
      // Every selected object is affected, even one that already has the colour.
      return selectedObjects;
   }

   public void adaptToVector(Vector v)
   {
      if (v == null || v.isEmpty())
      {
         setToNonApplicable();
         return;
      }
      ivValue = null;
      ivStatus = -1;
      for (int i = 0; i < v.size(); i++)
      {
         Color c = getColorOf(v.elementAt(i));
         if (i == 0)
         {
            ivValue = c;
            ivStatus = c == null ? -1 : -3;
         }
         else if (c == null ? ivValue != null : !c.equals(ivValue))
         {
            ivValue = null;
            ivStatus = -2;
            break;
         }
      }
      ivRememberValue = ivValue;
      setTextAccordingly();
      changed(false);
   }

   private Color getColorOf(Object o)
   {
      if (o instanceof IDObject && ivTag != null)
      {
         Object val = ((IDObject) o).get(ivTag);
         // A value that is not a Color counts as no colour.
         if (val instanceof Color)
            return (Color) val;
      }
      return null;
   }

   public void actionPerformed(ActionEvent e)
   {
      InspectorPanel ip = getMatchingPanel();
      if (ip == null || !ip.hasSelection())
         return;
      // null means cancel, and nothing changes.
      Color c = ColorRequester.getNewColor(ivValue, !ivSimpleMode);
      if (c != null)
      {
         ivValue = c;
         ivStatus = -3;
         setTextAccordingly();
         // A change is reported only when the new colour differs from the remembered one.
         changed(!c.equals(ivRememberValue));
      }
   }

   @Override
   public String getValueLabel()
   {
      return "";
   }

}
