/*
 * Base class for inspector fields that show and edit one property of the selected objects. Each
 * field registers with its panel and keeps a status (-1 not set, -2 several values, -3 one value,
 * -4 irrelevant), which setTextAccordingly turns into a label. It also keeps an activity state:
 * active, passive or non-applicable. Subclasses load values and then call changed, which tells the
 * current panel about the edit and may apply it at once.
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionListener;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanel;

public abstract class CSAllg implements ChangeSensitive, ActionListener
{

   /**
    * True while the field holds an edit that has not been applied yet; changed sets or clears it,
    * while setToPassive and setToNonApplicable clear it.
    */
   public boolean   ivChanged = false;
   public boolean   ivBlocked = false;
   private final String ivPrefix;
   private String ivValText = null;
   protected int ivStatus = -1;
   /**
    * 1 is active, 2 passive and 3 non-applicable; a field starts as non-applicable.
    */
   private int ivAState = 3;

   public CSAllg(InspectorPanel ip, String prefix)
   {
      if (ip != null)
         ip.addChangeSensitive(this);
      ivPrefix = prefix;
      // A new field has no label and is not changed until its panel adapts it.
      setToNonApplicable();
   }

   public String getValueText()
   {
      return ivValText;
   }

   public String getPrefixText()
   {
      return getPrefix();
   }

   public int getStatus()
   {
      return ivStatus;
   }

   public String getPrefix()
   {
      return ivPrefix;
   }

   public void changed(boolean val)
   {
      // Only transitions act, so repeated calls with the same value notify nobody. When the field
      // becomes changed and the panel allows setting, the edit is applied at once through the
      // current panel.
      if (val != ivChanged)
         {
            ivChanged = val;
            InspectorPanel ip = getMatchingPanel();
            if (ip != null)
               {
                  ip.somethingChanged();
                  if (val && ip.isSetAllowed())
                     Inspector.cvActPanel.doTheSet();
               }
         }
   }

   public InspectorPanel getMatchingPanel()
   {
      // Only the panel currently shown in the inspector counts, and only if this field belongs to
      // it. Otherwise the result is null, so fields of other panels neither notify nor apply
      // anything.
      InspectorPanel ip = Inspector.cvActPanel;
      if (ip != null && ip.containsCS(this))
         return Inspector.cvActPanel;
      return null;
   }

   public boolean didYouChange()
   {
      return ivChanged;
   }

   public void setLabel(String lab)
   {
      ivValText = lab;
   }

   public void setState(boolean active)
   {
      if (active)
         setToActive();
      else
         setToPassive();
   }

   public void setToActive()
   {
      ivAState = 1;
   }

   public void setToPassive()
   {
      ivChanged = false;
      ivAState = 2;
   }

   public void setToNonApplicable()
   {
      setLabel(null);
      ivChanged = false;
      ivAState = 3;
   }

   public boolean isActive()
   {
      // A blocked field reports itself inactive even in state 1.
      if (!ivBlocked && ivAState == 1)
         return true;
      return false;
   }

   public boolean isNonApplicable()
   {
      if (ivAState == 3)
         return true;
      return false;
   }

   public void setToBlocked()
   {
      ivBlocked = true;
   }

   public void setToNonBlocked()
   {
      ivBlocked = false;
   }

   public void setTextAccordingly()
   {
      String lab = null;
      // The unknown label stays for any status outside -1 to -4, such as 0.
      lab = getUnknownLabel();
      switch (ivStatus)
         {
         case -1: // nicht gesetzt
            lab = getNotSetLabel();
            break;
         case -2: // verschiedene
            lab = getMultipleLabel(); // Mehrere...
            break;
         case -3: // value 
            lab = getValueLabel();
            break;
         case -4: // irrelevant
            lab = getIrrelevantLabel();
            break;
         }
      setLabel(lab);
   }

   public String getNotSetLabel()
   {
      return Babel.get("NOTSET");
   }

   public String getMultipleLabel()
   {
      return Babel.get("MULTIPLE");
   }

   public String getUnknownLabel()
   {
      return Babel.get("UNKNOWN");
   }

   public String getIrrelevantLabel()
   {
      return Babel.get("IRRELEVANT");
   }

   /**
    * Value as it goes into a command; fields that send one override this.
    */
   public String getCommandValue()
   {
      return null;
   }

   /**
    * Value as a request parameter (e.g. a date); fields that send one override this.
    */
   public String getRequestString()
   {
      return getCommandValue();
   }

   /**
    * Value shown for the given group; by default the value label.
    */
   public String getValue(String group)
   {
      return getValueLabel();
   }

   /**
    * Appends the command lines of this field for the given objects; fields that build their own
    * lines override this.
    */
   public void appendCommand(Vector idObjects, StringBuffer msb)
   {
   }

   public String getValueLabel()
   {
      return "---???---";
   }

}
