package mausoleum.objectstore;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.StringHelper;

import java.util.Vector;

import mausoleum.experiment.Experiment;
import mausoleum.helper.Zeile;

/** 
 * Die Kommandos fuer Experimente.
 **/

public class CommandManagerExperiment extends CommandManagerExecutive{

  public final static String COM_EXP_NEW = "EXPNEW";
  public final static String COM_EXP_REMOVE = "EXPRM";
  public final static String COM_EXP_CHNAME = "EXPCHNAME";
  public final static String COM_EXP_CHDESC = "EXPCHDESC";


  /**
   * Registriert die Kommandos fuer Experimente.
   **/

  public CommandManagerExperiment(){
    super( 12 );
    // The number gives the expected parameter count; the flag is false only for EXPNEW, which
    // creates an object instead of acting on an existing one.
    addMeth( COM_EXP_NEW,
	     "handle" + COM_EXP_NEW, 6, false );   
    addMeth( COM_EXP_REMOVE,
	     "remove" + "ComObject", 2, true );
    addMeth( COM_EXP_CHNAME,
	     "handle" + COM_EXP_CHNAME, 3, true );
    addMeth( COM_EXP_CHDESC,
	     "handle" + COM_EXP_CHDESC, 3, true );
  }

  /**
   * Liefert einen String zurueck, der dann in den Commandlog eingetragen wird.
   * Falls das Kommando nicht geparst werden kann, wird "CME_NP" zurueckgeliefert;
   * bei EXPNEW, das nicht zutrifft, null.
   *
   * @param com Kommando
   * @param z Zeile mit Parametern
   * @param commandor Gruppe
   * @param eg Objekttyp
   * @param idEG Objekt-Id
   * @param sf Objektgruppe
   * @return Fertiger Commandlogstring
   **/

  public String getParsedCommandIfTouched(String com, Zeile z,
					     String commandor,
					     int eg, long idEG, String sf ){

    String back = null;
    if(com.equals(COM_EXP_NEW)){
      // With eg and idEG both 0 the command is logged globally; for EXPNEW any other object gives
      // null.
      if(eg == 0 && idEG == 0) {

	back = "Created new experiment";

      }
      // This returns directly, so EXPNEW never reaches the "CME_NP" fallback.
      return( back );
    } else if(com.equals(COM_EXP_REMOVE)){
      if(eg == 0 && idEG == 0) {
	// In the global log the removed experiment is named by the id in parameter 1, using object
	// type 12.
	back= "Removed experiment " + getIDObjectRef(commandor,
						     12,
						     z.getLong(1,0),
						     sf);

      } else
	if(eg == 12 && z.getLong(1,0) == idEG) // genau dieser ist gemeint
	  back = "Removed experiment";

    } else if(com.equals(COM_EXP_CHNAME)){
      if(eg == 0 && idEG == 0) {
	String eDesc = getIDObjectRef(commandor,
				      12,
				      z.getLong(1,0),
				      sf);

	back = getPB64String( "Changed name of experiment " + eDesc +
			      " to: ", z, 2);

      } else
	if(eg == 12 && z.getLong(1,0) == idEG) // genau dieser ist gemeint
	  back = getPB64String( "Changed name to: ", z, 2);

    } else if(com.equals(COM_EXP_CHDESC)){
      if(eg == 0 && idEG == 0) {
	String eDesc = getIDObjectRef(commandor,
				      12,
				      z.getLong(1,0),
				      sf);

	back = getPB64String( "Changed description of experiment " + eDesc +
			      " to: ", z, 2);

      } else
	if(eg == 12 && z.getLong(1,0) == idEG) // genau dieser ist gemeint
	  back = getPB64String( "Changed description to: ", z, 2);

    }

    // Unmatched commands, and commands concerning another object, yield "CME_NP".
    if( back == null )
      back = "CME_NP";

    return( back );
  }

  /**
   * Behandelt das Kommando EXPNEW.
   *
   * @return Erfolg
   **/

  public boolean handleEXPNEW(){

    Experiment expi = new Experiment();


    // Der Name.
    expi.set( "EXP_NAME",
	      Base64Manager.getDecodedString(ivLine[1]) );

    expi.setInt("EXP_TYPE", ivLine[2]);

    // Werte, mit "@_@" getrennt; der erste Teil wird uebersprungen
    String obis = ivLine[3];

    // Only strings longer than three characters are split; a bare "@_@" or an empty field leaves
    // EXP_POSV unset.
    if(obis.length() >3) {// sind Werte angegeben

      java.util.Vector v = StringHelper.splitStringByAny( obis, "@_@");
      // The first split part is skipped, so "x@_@1@_@2" gives two values, 1 and 2, stored at
      // indices 0 and 1.
      int anz = v.size()-1;
      Object[] posValues = new Object[anz];
      expi.set("EXP_POSV", posValues);

      for(int i = 1; i<v.size(); i++) {
	Object o = null;
	// Values are parsed by EXP_TYPE; for any type other than 2, 3 or 4 the slot stays null.
	switch(expi.getInt("EXP_TYPE")) {

	case 2: // int

	  // A non-numeric part throws NumberFormatException and the new experiment is never finished.
	  o = new Integer(Integer.parseInt((String)v.elementAt(i)));
	  break;

	case 3: // double

	  o = new Double(Double.parseDouble((String)v.elementAt(i)));
	  break;

	case 4: // string

	  o = Base64Manager.getDecodedString((String)v.elementAt(i));
	  break;

	} // of switch
	posValues[i-1] = o;
      }
    }

    expi.setLong("EXP_ENTERER", ivLine[4]);

    String unit = ivLine[5];
    // "#####" marks a missing unit and is stored as null rather than decoded.
    if(unit.equals("#####"))
      unit = null;
    else 
      unit = Base64Manager.getDecodedString(unit);
    expi.set("EXP_UNIT", unit);    


    return(finishNewObject(expi, null));
  } 

  /**
   * Behandelt das Kommando EXPCHNAME.
   *
   * @return true
   **/

  public boolean handleEXPCHNAME(){

    // The new name is Base64-encoded in parameter 2; parameter 1 holds the experiment id.
    ivObjectForCommand.set("EXP_NAME",
			   Base64Manager.getDecodedString(ivLine[2]));

    return( true );
  } 

  /**
   * Behandelt das Kommando EXPCHDESC.
   *
   * @return true
   **/

  public boolean handleEXPCHDESC(){

    ivObjectForCommand.set("EXP_DESC",
			   Base64Manager.getDecodedString(ivLine[2]));

    return( true );
  } 
}
