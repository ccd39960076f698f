package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.objectstore.IDObject;

import java.util.Date;

import mausoleum.inspector.InspectorPanel;

/**
 * A date kept as an Integer day count since the epoch (e.g. start and end date of licenses). The
 * date can be removed.
 */
public class CSDateIntTag extends CSDate
{
   /**
    * Milliseconds per day: 24 * 60 * 60 * 1000.
    */
   private static final long DAY_MILLIS = 86400000L;

   public CSDateIntTag(InspectorPanel ip, String tag, String prefix)
   {
      super(ip, tag, prefix);
   }

   @Override
   protected boolean isClearable()
   {
      return true;
   }

   @Override
   protected Date getDate(IDObject ido)
   {
      Object o = ido.get(ivTag);
      if (o instanceof Integer)
         return new Date(((Integer) o).intValue() * DAY_MILLIS);
      return null;
   }

   /**
    * The chosen day (whole days since the epoch), -1 = none.
    */
   public int getDay()
   {
      // Integer division drops the time of day: 172800000 ms and 172900000 ms both give day 2.
      return ivValue == null ? -1 : (int) (ivValue.getTime() / DAY_MILLIS);
   }

}
