package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.util.MyDate;

import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.Vector;

import mausoleum.helper.DatumFormat;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanel;
import mausoleum.requester.calendar.CalendarRequester;

/**
 * A date of the selected objects, chosen in the calendar. The plain form edits the birthday of
 * mice (MOS_BIRTHDAY, a java.util.Date); subclasses read other attributes. By default no date
 * after today can be chosen; setMaximumDate(null) lifts that limit.
 */
public class CSDate extends CSAllg
{
   protected final String ivTag;
   protected Date ivValue = null;
   private Date ivRememberValue = null;
   /**
    * Computed once when the object is built, so the default limit is the day this editor was
    * created and does not move on while the client keeps running.
    */
   private MyDate ivMaximum = MyDate.getMyDate(System.currentTimeMillis());
   private final String ivTitle;

   /**
    * Marker handed to the calendar as the value of its clear button; getting it back means the
    * date is to be removed.
    */
   private final MyDate ivLoeschValue = new MyDate(0);

   public CSDate(InspectorPanel ip, String prefix)
   {
      this(ip, "MOS_BIRTHDAY", prefix);
   }

   protected CSDate(InspectorPanel ip, String tag, String prefix)
   {
      super(ip, prefix);
      ivTag = tag;
      ivTitle = prefix;
   }

   /**
    * Latest date that may be chosen (null = no limit).
    */
   public void setMaximumDate(Date max)
   {
      ivMaximum = max == null ? null : MyDate.getMyDate(max.getTime());
   }

   public Date getValue()
   {
      return ivValue;
   }

   /**
    * The date as sent to the server: milliseconds since the epoch.
    */
   @Override
   public String getRequestString()
   {
      // No date is sent as "-1"; otherwise the full millisecond value, time of day included.
      return ivValue == null ? "-1" : Long.toString(ivValue.getTime());
   }

   /**
    * Whether the date may be removed in the editor.
    */
   protected boolean isClearable()
   {
      return false;
   }

   /**
    * Reads the date of one object (null = none).
    */
   protected Date getDate(IDObject ido)
   {
      Object o = ido.get(ivTag);
      return o instanceof Date ? (Date) o : null;
   }

   private static boolean sameDate(Date a, Date b)
   {
      // Two missing dates count as equal; a missing date never equals a present one.
      if (a == null || b == null)
         return a == b;
      // Compares to the millisecond, so two times on the same day count as different dates.
      return a.getTime() == b.getTime();
   }

   public Vector getAffecteds(Vector selectedObjects)
   {
      Vector v = new Vector(selectedObjects.size());
      for (int i = 0; i < selectedObjects.size(); i++)
         {
            Object o = selectedObjects.elementAt(i);
            // Only objects whose date differs from the chosen one are affected; objects that are
            // not IDObjects are skipped.
            if (o instanceof IDObject && !sameDate(getDate((IDObject) o), ivValue))
               v.add(o);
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
      // Reset first so that nothing from an earlier selection survives.
      ivValue = null;
      ivStatus = -1;
      for (int i = 0; i < v.size(); i++)
         {
            Date d = getDate((IDObject) v.elementAt(i));
            if (i == 0)
               {
                  ivValue = d;
                  // Status -3 marks a common date; -1 marks that the first object has none.
                  ivStatus = d == null ? -1 : -3;
               }
            else if (!sameDate(d, ivValue))
               {
                  ivValue = null;
                  // Differing dates leave no value and status -2; later objects need not be read.
                  ivStatus = -2;
                  break;
               }
         }
      // The value at adapt time is the baseline that decides later whether an edit counts as a
      // change.
      ivRememberValue = ivValue;
      setTextAccordingly();
      changed(false);
   }

   public void actionPerformed(ActionEvent e)
   {
      InspectorPanel ip = getMatchingPanel();
      if (ip == null || !ip.hasSelection())
         return;
      MyDate md = CalendarRequester.getMyDate(Inspector.getInspector(), null, ivMaximum, ivTitle, isClearable() ? ivLoeschValue : null);
      // null means cancel
      if (md == null)
         return;
      // Compared by identity, so only the marker object itself means removal, not any date with
      // the same time.
      if (md == ivLoeschValue)
         {
            ivValue = null;
            ivStatus = -1;
         }
      else
         {
            ivValue = new Date(md.getTime());
            ivStatus = -3;
         }
      setTextAccordingly();
      // Choosing the same date again leaves the editor unchanged.
      changed(!sameDate(ivValue, ivRememberValue));
   }

   public String getValueLabel()
   {
      return ivValue == null ? "" : DatumFormat.getJustDateString(ivValue);
   }

}
