package de.mellerel.netobjects.objectstore;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Log;

import java.awt.Color;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.gui.MusterColor;
import mausoleum.helper.AllgUtils;
import mausoleum.helper.Zeile;
import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.Mouse;
import mausoleum.room.Room;

/**
 *
 * Speichert Methoden (Kommandos, KW) und fuehrt diese aus.
 * */
public abstract class CommandManagerExecutive
{
  public static final String COL_TR = "@S@";

  private static final String SERVICE_ROOM_TAG = "!SRT:";


  public static final Boolean JAWOLL = new Boolean( true );

  /** the Hashtable of all available Commands for one ObjectType (e.g. MOUSE).
   * Key is the commandName, Value is the associated MethodHolder.
   * The methodHolders are set up from the derived classes. */
  private final Hashtable ivCommandHashtable = new Hashtable();


  /** specifies which ObjectType can be handled.
   * All Methods in the Hashtable requires Objects from this ObjectType */
  private final int ivObjectType;


  /**
   the object bag given to <CODE>handleSingleCommandLine</CODE>;
   new objects are put into it in <CODE>finishNewObject</CODE> */
  protected Hashtable ivObjectBag;

  /**
   * maps IdentifierStrings of IDObjects to their ServiceRoom-IDs.
   * Set new in <CODE>handleSingleCommandLine</CODE>.
   */
  protected HashMap ivServiceRoomOverride;

  /** collects all Objects created with <CODE>finishNewObject</CODE>.  */
  protected Vector ivNewObjectsTarget = null;

  /** identifiers of weaned mice, set new in <CODE>handleSingleCommandLine</CODE>. */
  protected HashSet ivWeanedMiceIdentifiers = null;

  /** used to give the Group Name to the created Objects.  */
  protected String ivGroupname;

  /** the parts of the current command line; element 0 is the command name. */
  protected String[] ivLine;

  public String ivBugString;

  /** if the command is for an Object then this Variable holds the object;
   * can be used in command methods. */
  protected IDObject ivObjectForCommand;


  protected ObjectRequest ivObjectRequest;

  /** extra object passed along with the command */
  protected Object ivExtraObject;

  /** if set, all IDObjects that can be located in a Room and receive a command
   are mapped to this service room */
  protected Long ivGeneralSRId;


  public static String getServiceRoomTag( String groupName, int objectType, long objectID, String commandString )
  {
    IDObject obi = ObjectStore.getObjectDeadOrAlive( objectType, objectID, groupName, null, true );
    return getServiceRoomTag( obi, commandString );
  }

  public static String getServiceRoomTag( IDObject obi, String commandString )
  {
	  // The tag is produced only on the client and only for objects that can sit in a room. In
	  // every other case an empty string is returned, so callers can prepend the
	  // result without checking. For example, service room 42 gives "!SRT:42 ", and a missing ID
	  // gives "!SRT:-1 ".
	  if( ProcessDefinition.isClient() && obi != null && obi.canSitInRoom() )
	  {
	    Long srID = obi.getServiceRoomID();
	    return new StringBuffer( SERVICE_ROOM_TAG ).append( srID != null ? srID.toString() : "-1" ).append( " " ).toString();
	  }
	  return "";
  }



  public static String checkServiceRoomTag( String commandLine, Long[] srid )
  {
    // srid[0] is reset first so that an untagged line never leaves a value from an earlier call
    // behind.
    if( srid != null )
      srid[ 0 ] = null;

    // Reverses getServiceRoomTag: for "!SRT:42 CMD 7" it returns "CMD 7" and sets srid[0] to 42. A
    // line without a space after the tag is returned unchanged and srid[0] stays null. A
    // non-numeric ID throws NumberFormatException.
    if( commandLine.startsWith( SERVICE_ROOM_TAG ) )
    {
      int ind = commandLine.indexOf( " " );
      if( ind != -1)
      {
        if( srid != null )
          srid[ 0 ] = new Long( commandLine.substring( SERVICE_ROOM_TAG.length(), ind ) );

        commandLine = commandLine.substring( ind + 1, commandLine.length() );
      }
    }

    return commandLine;
  }


  public CommandManagerExecutive( int type )
  {
    ivObjectType = type;
  }




  /**
   * baut eine Methode auf und schreibt Sie unter dem Kommandonamen in <CODE>ivCommandHashtable</CODE>.
   * <p>
   * Kommandos werden in <CODE>handleSingleCommandLine</CODE> direkt ausgefuehrt.
   * <B>Es wird keine Analyse der Parameter durchgefuehrt!</B>
   * */
  public void addMeth( String comName, String methodName, int anzArguments, boolean usesObject )
  {
    CMMethodHolder re = new CMMethodHolder( methodName, anzArguments, usesObject, getClass() );

    ivCommandHashtable.put( comName,  re);
  }

  public Enumeration getKnownCommands()
  {
    return ivCommandHashtable.keys();
  }


  /** whether the objects touched by the command shall be broadcast; default true */
  public boolean wantsBroadcastOfObjects( String response )
  {
    return true;
  }


  /** needs always to be overwritten  */
  public abstract String getParsedCommandIfTouched( String groupName, Zeile ibz, String groupOfObject, int type, long ID, String labelOfAutoButton );


  /** convenience method: label followed by the Base64-decoded string at pos,
   or just the label if iBZ is null
   */
  public static String getPB64String( String label, Zeile iBZ, int pos )
  {
    return iBZ != null ? label + Base64Manager.getDecodedString(iBZ.getString(pos,"") ) : label;
  }


  /**
   * gets the IDObject, dead or alive, from the current object bag or the ObjectStore.
   */
  public IDObject getIDObject( String groupName, int type, long ID )
  {
    return ObjectStore.getObjectDeadOrAlive( type, ID, groupName, ivObjectBag, false );
  }


  /**
   * same as <EN>getIDObject</EN> but returns a readable representation of the IDObject
   * if it finds the Object and
   * otherwise simply generates an "&lt;TypeOfObject ID <strong>myID</strong> &gt;".
   *
   * @param groupName   the Group of the Object to look for.
   * @param type        the Object Type.
   * @param ID          the ID of the Object
   * @param preGiveName if you previously know the Group
   * */
  protected String getIDObjectRef( String groupName, int type, long ID, String preGiveName )
  {
    IDObject obi = null;

    // The preferred group is tried first; the command's own group is used only when nothing is
    // found there. Each lookup is made only if the data layer allows that type for the group.
    if( ( preGiveName != null )
        && DataLayer.typeIsPossible( preGiveName, type ) )
      obi = ObjectStore.getObjectDeadOrAlive( type, ID, preGiveName, ivObjectBag, false );

    if( ( obi == null )
        &&
        ( DataLayer.typeIsPossible( groupName, type ) ) )
      obi = ObjectStore.getObjectDeadOrAlive( type, ID, groupName, ivObjectBag, false );

    if( obi != null )
    {
      return obi instanceof Mouse
             ?
             ( (Mouse)obi ).getIDStringForReports( false )
             :
             obi instanceof Cage
             ?
             ( (Cage)obi ).getLabelIDString()
             :
             obi.getBrowseName();
    }

    // Fallback when the object cannot be found in either group, for example "<Mouse ID 17>".
    return new StringBuffer( "<" ).append( IDObject.getASCIILabelForType( type ) ).append( " ID " ).append( ID ).append( ">" ).toString();
  }




  /** recognizes the Command and starts the associated Method with 0 Parameter.
   Stores the given parameters in the instance variables for the command method,
   and on errors writes a message into <EN>objectRequest.ivObject</EN> and returns false.
   <p>
   */
  public synchronized boolean handleSingleCommandLine( Vector commandLineAsVector, Hashtable objectBag, String groupNameForCommandLine,
                                                       ObjectRequest objectRequest, Object extraObject,
                                                       Vector newObjectsTarget, HashSet weanedMiceIdentifiers, HashMap serviceRoomOverides,
                                                       Long generalServiceRoomID )
  {
    String com = (String)commandLineAsVector.elementAt( 0 );
    CMMethodHolder mh = (CMMethodHolder)ivCommandHashtable.get( com );
    if( mh == null )
    {
      Log.error( new StringBuffer( "Method for " ).append( com ).append( " not provided" ).toString(), null, this );

      objectRequest.ivObject = new StringBuffer( "\n<Method for " ).append( com ).append( " not provided>\n" ).toString();

      return false;
    }

    // A holder with ivNumParams of -1 accepts any number of parts. Otherwise the count includes
    // the command name at element 0, so a command taking one ID expects a size of 2.
    if( ( mh.ivNumParams != -1 ) && ( commandLineAsVector.size() != mh.ivNumParams ) )
    {
      Log.error( new StringBuffer( com ).append( "Wrong number of Arguments [" ).append( mh.ivNumParams ).append( "] -> " ).append( commandLineAsVector.size() ).toString(), null, this );

      objectRequest.ivObject = new StringBuffer( "\n<Wrong number of Arguments [" ).append( mh.ivNumParams ).append( "] -> " ).append( commandLineAsVector.size() ).append( ">\n" ).toString();

      return false;
    }

    Method method = mh.ivMethod;
    if( method == null )
    {
      Log.error( new StringBuffer( "Method for " ).append( com ).append( " not present" ).toString(), null, this );

      objectRequest.ivObject = new StringBuffer( "\n<Method for " ).append( com ).append( " not specified>\n" ).toString();

      return false;
    }

    // These fields are overwritten for every command line and stay set after the call returns.
    // Command methods depend on them, which is why this method is synchronized: two concurrent
    // calls would mix one caller's bag, group and line with another's.
    ivObjectBag             = objectBag;
    ivGroupname             = groupNameForCommandLine;
    ivNewObjectsTarget      = newObjectsTarget;
    ivWeanedMiceIdentifiers = weanedMiceIdentifiers;
    ivServiceRoomOverride  = serviceRoomOverides;
    ivGeneralSRId           = generalServiceRoomID;
    ivExtraObject           = extraObject;

    ivLine = new String[ commandLineAsVector.size() ];
    for( int i = 0; i < commandLineAsVector.size(); i++ )
      ivLine[i] = (String)commandLineAsVector.elementAt( i );

    if( mh.ivWantsObject )
    {
      // For object commands ivLine[1] must be a decimal ID. A non-numeric value throws
      // NumberFormatException here, outside the try block below, so it is not turned into a
      // message in objectRequest.
      ivObjectForCommand = ObjectStoreServer.getObjectToUpdate( ivObjectType, Long.parseLong( ivLine[ 1 ] ), groupNameForCommandLine, objectBag );

      if( ivObjectForCommand == null )
      {
         Log.error( new StringBuffer( "couldn't get Object to Update Group: " ).append( ivGroupname ).append( " Type: " ).append( IDObject.getFilenameForTypeServerSide( ivObjectType ) ).append( " ID: " ).append( ivLine[ 1 ] ).toString(), null, this );

         objectRequest.ivObject = "\n<couldn't get Object to Update>\n";

         return false;
      }

      // Requires ivServiceRoomOverride to be non-null whenever a general service room ID is given;
      // markObjectsForServiceRoom checks for null, but this line does not.
      if( ( ivGeneralSRId != null ) && IDObject.canSitInRoom( ivObjectType ) )
      {
        // wir speichern alle Objekte, die ein Commando erhalten, in der Override Hashtable

        ivServiceRoomOverride.put( ivObjectForCommand.getIdentifierString(), ivGeneralSRId );
      }
    }


    Object result = null;
    try
    {
      ivObjectRequest = objectRequest; // damit handleCommand.. dort hinschreiben kann

      // Command methods are invoked reflectively with no arguments; they read their inputs from
      // ivLine, ivObjectForCommand, ivObjectBag and the other fields set above, so those fields
      // must be assigned before this call.
      result = method.invoke( this, (Object[])null );

      // wir wollen nich, dass mit einem andren Request jemand Unsinn veranstaltet
      ivObjectRequest = null;
    }
    catch( Throwable e )
    {
      Log.error( new StringBuffer( "Invocation of " ).append( mh.ivMethod.getName() ).append( " leads to Exception" ).toString(), e, this );

      objectRequest.ivObject = new StringBuffer( "\n<Invocation of " ).append( mh.ivMethod.getName() ).append( " leads to Exception>\n" ).toString();

      // Cleared on the failure path as well, so a later request cannot write into this request's
      // ObjectRequest.
      ivObjectRequest = null;
      return false;
    }

    // A command method must return a non-null Boolean. Null or any other type is reported as a
    // failure even when the method's side effects have already been applied.
    if( result == null )
    {
      Log.error( new StringBuffer( "Invocation of " ).append( mh.ivMethod.getName() ).append( " gives no Return-Value." ).toString(), null, this );

      objectRequest.ivObject = new StringBuffer( "\n<Invocation of " ).append( mh.ivMethod.getName() ).append( " gives no Return-Value.>\n" ).toString();

      return false;
    }

    if( !( result instanceof Boolean ) )
    {
      Log.error( new StringBuffer( "Invocation of " ).append( mh.ivMethod.getName() ).append( " gives not a Boolean as Return-Value." ).toString(), null, this );

      objectRequest.ivObject = new StringBuffer( "\n<Invocation of " ).append( mh.ivMethod.getName() ).append( " gives not a Boolean as Return-Value.>\n" ).toString();

      return false;
    }

    Boolean bb = (Boolean)result;

    return bb.booleanValue();
  } // end handleSingleCommandLine


  /** gets an Array of Object-IDs as a String of format:
   <CODE>ID1|ID2|ID3</CODE> and returns
   null if the String is null, empty or "0". */
  public static long[] extractIDs( String objectsAsString )
  {
    long[] idArray = (long[])null;

    // "0" is treated the same as an empty list. Parts that are not numeric become 0 through
    // Zeile.getLong's default rather than causing an error.
    if( ( objectsAsString != null )
        &&
        ( objectsAsString.length() != 0 )
        &&
        ( !objectsAsString.equals( "0" ) ) )
    {
      Zeile z = new Zeile( objectsAsString, '|' );

      idArray = new long[ z.size() ];

      for( int i = 0; i < idArray.length; i++ )
      {
        idArray[ i ] = z.getLong( i, 0 );
      }
    }

    return idArray;
  }


  /** set is associated IDO_END_DATE to now. */
  public boolean removeComObject()
  {
    ivObjectForCommand.set( "IDO_END_DATE", new Date() );

    // Full propagation runs only for the "service" group and only for fully servicable objects; in
    // every other case only the local attribute is changed.
    if( isServiceGroup() && ivObjectForCommand.isFullServicableObject() )
      ivObjectForCommand.setAndPropagateAttributes( ivObjectBag, null, null, null );

    return true;
  }


  /** Change the isVisible-Flag in the associated Object to true */
  public boolean setVisible()
  {
    // bei Maus auch MOS_ENDMODE loeschen
    ivObjectForCommand.set( "IDO_VISIBLE", new Boolean( true ) );
    // Clearing the end date together with the visible flag reverses removeComObject.
    ivObjectForCommand.set( "IDO_END_DATE", null );

    if( ivObjectForCommand instanceof Mouse )
    {
      Mouse mm = (Mouse)ivObjectForCommand;
      mm.set( "MOS_ENDMODE", null );
    }

    if( isServiceGroup() && ivObjectForCommand.isFullServicableObject() )
      ivObjectForCommand.setAndPropagateAttributes( ivObjectBag, null, null, null );

    return true;
  }


  /** Change the isVisible-Flag in the associated Object to false */
  public boolean setInvisible()
  {
    ivObjectForCommand.set( "IDO_VISIBLE", new Boolean( false ) );

    if( isServiceGroup() && ivObjectForCommand.isFullServicableObject() )
      ivObjectForCommand.setAndPropagateAttributes( ivObjectBag, null, null, null );

    return true;
  }


  /**
   * Set the given time (or the current time) as Start time of the Object,
   * set its Group and look for a valid Object-ID that will be set in the Object.
   * If this is done the Object is put into the object bag
   * and the list of new Objects.
   **/
  protected boolean finishNewObject( IDObject obi, String startDateInMillis )
  {


    if( startDateInMillis == null )
    {
      obi.set( "IDO_START_DATE", new Date() );
    }
    else
    {
      // startDateInMillis must parse as a long, otherwise NumberFormatException is thrown before
      // any ID is assigned.
      obi.set( "IDO_START_DATE", new Date( Long.parseLong( startDateInMillis ) ) );
    }

    obi.set( "IDO_GROUP", ivGroupname );

    // The object is added to the bag and to the new-object list only after it has received a valid
    // ID, because the bag key comes from getIdentifierString.
    if( !DataLayer.cvDataLayer.provideNewIDToIDObject( obi ) )
    {
      Log.error( "couldn't get ID for new Object", null, this );
      return false;
    }

    ivObjectBag.put( obi.getIdentifierString(), obi );

    ivNewObjectsTarget.add( obi );

    return true;
  }


  /**
   * creates a Color object from a Config string of three integers,
   * or a MusterColor from seven integers; otherwise white.
**/
  public static Color convertToColor( String colString )
  {
    // Stored color strings use COL_TR as the separator, and convertColor writes the same "@S@"
    // separator. It is replaced with "|" so Zeile can split the string; for example "255@S@0@S@0"
    // becomes red.
    colString = StringHelper.gSub( colString, COL_TR, "|" );

    Zeile z = new Zeile( colString, '|' );

    if( z.size() == 3 )
    {
      return new Color( z.getInt( 0, 0 ), z.getInt( 1, 0 ), z.getInt( 2, 0 ) );
    }
    if( z.size() == 7 )
    {
      Color c1 = new Color( z.getInt( 0, 0 ), z.getInt( 1, 0 ), z.getInt( 2, 0 ) );
      Color c2 = new Color( z.getInt( 3, 0 ), z.getInt( 4, 0 ), z.getInt( 5, 0 ) );

      return new MusterColor( c1, c2, z.getInt( 6, 0 ) );
    }

    // Any part count other than 3 or 7 falls back to white; values that are not numeric become 0.
    return Color.white;
  }


  public static String convertColor( Color c )
  {
    StringBuffer msb = new StringBuffer();

    if( c instanceof MusterColor )
    {
      MusterColor mc = (MusterColor)c;

      msb.append( mc.getRed()   ).append( "@S@" );
      msb.append( mc.getGreen() ).append( "@S@" );
      msb.append( mc.getBlue()  ).append( "@S@" );

      Color c2 = mc.ivSecondColor;

      msb.append( c2.getRed() ).append( "@S@" );
      msb.append( c2.getGreen() ).append( "@S@" );
      msb.append( c2.getBlue() ).append( "@S@" );

      msb.append( mc.ivMuster );
    }
    else
    {
      msb.append( c.getRed() ).append( "@S@" );
      msb.append( c.getGreen() ).append( "@S@" );
      msb.append( c.getBlue() );
    }

    return msb.toString();
  }



  /** describes a Color (or MusterColor) as readable text. */
  public static String getDescr( Color col )
  {
    if( col instanceof MusterColor )
    {
      MusterColor mc = (MusterColor)col;

      return new StringBuffer( "Pattern Nr.: " ).append( mc.ivMuster ).append( " Color 1:" ).append( mc.getRed() ).append( "," ).append( mc.getGreen() ).append( "," ).append( mc.getBlue() ).append( " Color 2:" ).append( mc.ivSecondColor.getRed() ).append( "," ).append( mc.ivSecondColor.getGreen() ).append( "," ).append( mc.ivSecondColor.getBlue() ).toString();
    }

    return new StringBuffer( String.valueOf( col.getRed() ) ).append( "," ).append( col.getGreen() ).append( "," ).append( col.getBlue() ).toString();
  }



  /**
   * Nimmt <Param-pos>  und <Param-tag>,
   * dekodiert den String falls noetig
   * und fuehrt <CODE>setAndPropagateAttributes</CODE> aus;
   * ein leerer String wird als null gesetzt
   *
   * @param pos     die Position (first=0)
   * @param tag     ein String-Tag
   * */
  public boolean setStringAndPropagate( int pos, String tag, boolean isEncoded )
  {
    String str;

    if( isEncoded )
    {
      str = Base64Manager.getDecodedString( ivLine[ pos ] ).trim();
    }
    else
      str= ivLine[ pos ].trim();


    // An empty or whitespace-only value clears the attribute by setting null, rather than storing
    // an empty string.
    ivObjectForCommand.setAndPropagateAttributes( ivObjectBag, null, tag, str.length() != 0 ? str : null );

    return true;
  }


  //----------------------- Special Service Room Crap

  /**
   * notiert die Objekte mit der ServiceRoom-ID
   * in der ServiceRoom-Override-Hashtable.
   * */
  public void markObjectsForServiceRoom( Vector vec, Long serviceRoomID )
  {
    if( ( vec == null ) || ( serviceRoomID == null ) )
      return;

    if( ivServiceRoomOverride == null )
      return;

    for( Iterator iter = vec.iterator(); iter.hasNext(); )
    {
      IDObject obi = (IDObject)iter.next();

      String identString = obi.getIdentifierString();

      ivServiceRoomOverride.put( identString, serviceRoomID );
    }
  }



  /**
   * holt den Raum, liest dessen SR-ID und markiert das Objekt damit
   * (oder mit AllgUtils.NIX_ROOM, wenn keine SR-ID gefunden wird).
   * */
  public void markObjectForServiceRoom( IDObject obi, long newRoomID )
  {
    Long serviceRoomID = null;

    // 10 is the room object type
    Room raum = (Room)ObjectStore.getObjectDeadOrAlive( 10, newRoomID, ivGroupname, ivObjectBag, false );

    if( raum != null )
      serviceRoomID = raum.getServiceRoomID();

    Vector tempVec = new Vector();
    tempVec.add( obi );
    // When the room is not found or has no service room, the object is still marked, using
    // AllgUtils.NIX_ROOM.
    markObjectsForServiceRoom( tempVec, serviceRoomID != null ? serviceRoomID : AllgUtils.NIX_ROOM );
  }

  // ------


  /**
   * set an Integer value in the Associated IDObject and propagate it.
   *
   * @param  posInIvLine  the position in the received Line String, starting at 0
   * @param  tag          this must be a valid IDO Atr-Tag
   * @param  nullValue    the Value that maps to null
   * */
   public boolean setIntAttributeAndPropagate( int posInIvLine, String tag, int nullValue )
   {
    boolean result = setIntAttribute( posInIvLine, tag, nullValue );

    if( !result )
      return false;

    ivObjectForCommand.setAndPropagateAttributes( ivObjectBag, null, null, null );

    return result;
   }

  /** same as @see setIntAttributeAndPropagate, but without propagation */
  public boolean setIntAttribute( int posInIvLine, String tag, int nullValue )
  {
    try
    {
      int it = Integer.parseInt( ivLine[ posInIvLine ] );

      // Passing nullValue in the line clears the attribute; for example, with nullValue -1 the
      // string "-1" sets null.
      ivObjectForCommand.set( tag, it == nullValue ? null : new Integer( it ) );
    }
    catch( Exception e )
    {
      // A parse failure or an index outside ivLine is logged and reported as false, leaving the
      // attribute unchanged.
      Log.error( new StringBuffer( "Problem bei setIntAttribute " ).append( ivLine[ posInIvLine ] ).toString(), e, this );
      return false;
    }

    return true;
  }


  public boolean isServiceGroup()
  {
    // Throws NullPointerException if called before handleSingleCommandLine has set ivGroupname.
    return ivGroupname.equals( "service" );
  }


}//--------------------------- CommandManagerExecutive
