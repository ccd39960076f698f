package mausoleum.helper;

import java.util.HashSet;

/**
 *    @brief HashSet mit Konstruktor fuer nur ein Element
 */
public class KomfortHashSet extends HashSet
{
   private static final long serialVersionUID = 1L;

   public KomfortHashSet()
   {
      super();
   }

   public KomfortHashSet(Object o)
   {
      // The set holds exactly one element, and a null argument is stored as that element.
      add(o);
   }
}
