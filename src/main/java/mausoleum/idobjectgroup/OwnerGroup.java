/*
 * Owner group whose first entry in its IDS list counts as the primary owner; an absent or empty
 * list gives defVal.
 */
package mausoleum.idobjectgroup;

public class OwnerGroup extends IDObjectGroup{

 private final static long serialVersionUID = 14529856L;


 public long getPrimaryOwnerID( final long defVal ){
  final long[] owners = (long[])get( IDS );
  if( owners == null || owners.length == 0 ) return defVal;
  return owners[ 0 ];
 }



}
