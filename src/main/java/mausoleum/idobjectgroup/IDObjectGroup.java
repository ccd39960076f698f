package mausoleum.idobjectgroup;

import de.mellerel.netobjects.objectstore.IDObject;

import java.awt.Color;

public class IDObjectGroup extends IDObject{

 /**
  * Every attribute key shares this prefix so that it stays separate from the IDO_ keys of the base
  * object.
  */
 public final static String IOG_PREFIX = "IOG_";
 public final static String NAME = IOG_PREFIX + "N";
 public final static String COMMENT = IOG_PREFIX + "COM";
 public final static String COLOR = IOG_PREFIX + "COL";
 public final static String IDS = IOG_PREFIX + "IDS";

/**
 * Wenn dieses Attribut auf true gesetzt ist, dann fuehrt das Beeinflussen
 * von einem Subobjekt eines Hauptobjektes, die zu dieser IOG gehoeren, dazu,
 * dass auch das Hauptobjekt beeinflusst wird.
 */
 public final static String INHERITABLE = IOG_PREFIX + "INHERITABLE";

 /* sind verschiedene Subtypen:
  * 1 Inhabergruppen
  * 2 Kohorten
  */

 public static final String[] ATTRIBUTES_IOG = new String[]{ NAME, String.class.getName(), COMMENT, String.class.getName(), COLOR, Color.class.getName(), IDS, long[].class.getName(), INHERITABLE, Boolean.class.getName() };


 /**
  * Base object keys come first, followed by the keys of this class.
  */
 public static final String[] ORDERED_ATTRIBUTES = new String[]{
 "IDO_ID"
,"IDO_START_DATE"
,"IDO_END_DATE"
,"IDO_VERSION"
,"IDO_UNIQUELONG"
,"IDO_VISIBLE"
,"IDO_NEVER_EXISTED"
,"IDO_OGROUP"
,"IDO_FKEY"
,"IDO_DOK"
,"IDO_SERVID"
,"IDO_UGROUPS"
,"IDO_UGROUPIDS"
,"IDO_SUBTYP"
,NAME
,COMMENT
,COLOR
,IDS
,INHERITABLE
 };




 public String getName( final String nullval ){ return getString( NAME, nullval ); }
 /**
  * Without a name, a label built from the IDO_ID value is shown.
  */
 public String getName(){ return getName( "Objectgroup: " + get( "IDO_ID" ) ); }
 public String getBrowseName(){ return getName(); }


 public static final long serialVersionUID = -9083185963290878852L;



}
