package mausoleum.inspector.sensitives;

import mausoleum.inspector.InspectorPanel;

/**
 * A day-count date that is also sent as a day count (e.g. the special date of mice, MOS_SPDAT):
 * the request string is the day, -1 removes the date.
 */
public class CSDateIntTagReal extends CSDateIntTag
{

   public CSDateIntTagReal(InspectorPanel ip, String tag, String prefix)
   {
      super(ip, tag, prefix);
      // Lifts the default limit of today, so future days may be chosen as well.
      setMaximumDate(null);
   }

   @Override
   public String getRequestString()
   {
      // Sends the day count, or -1 when no date is set.
      return Integer.toString(getDay());
   }

}
