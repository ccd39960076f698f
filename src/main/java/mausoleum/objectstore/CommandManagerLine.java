/*
 * Handles the line commands: the constructor registers each command name with its handler method
 * and its total parameter count, and the handlers then read the command's fields from ivLine and
 * change ivObjectForCommand. Most changes go through setAndPropagateAttributes or
 * setStringAndPropagate with ivObjectBag; the license handler also writes to matching Mouse
 * objects and puts them into that bag. getParsedCommandIfTouched turns a stored command line into
 * a readable history text for a line. The intercross commands run in a fixed order: the start
 * command returns a ticket in ivObjectRequest.ivExtraObject, and the get command later fetches the
 * result for that ticket.
 */
package mausoleum.objectstore;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.StringHelper;

import java.awt.Color;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.helper.Zeile;
import mausoleum.line.Line;
import mausoleum.locus.LocusAndAlleles;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.tierschutz.Stress;
import mausoleum.mouse.tierschutz.TierSchutz;

public class CommandManagerLine extends CommandManagerExecutive
{
   /**
    * Every command name starts with "LIN". The full strings are matched with equals, both here and
    * in the addMeth table, so senders must use exactly these values.
    */
   private final static String PREFIX = "LIN";
   public  final static String COM_LIN_NEW              = PREFIX + "NEW";
   public  final static String COM_LIN_RM               = PREFIX + "RM";
   public  final static String COM_LIN_REVIT            = PREFIX + "REVIT";
   public  final static String COM_LIN_CHNAME           = PREFIX + "CHNAME";
   public  final static String COM_LIN_CHCOMMENT        = PREFIX + "CHCOMMENT";
   public  final static String COM_LIN_CHCOLOR          = PREFIX + "CHCOLOR";
   public  final static String COM_LIN_CHLOCORDER       = PREFIX + "CHLOCORDER";
   public  final static String COM_LIN_ADDALLEL         = PREFIX + "ADDALLEL";
   public  final static String COM_LIN_REMOVEALLEL      = PREFIX + "REMOVEALLEL";
   public  final static String COM_LIN_STARTINTERCROSSREP = PREFIX + "SICR";
   public  final static String COM_LIN_GETIONTERCROSSREP  = PREFIX + "GICR";
   public  final static String COM_LIN_SETMATLIM        = PREFIX + "SETMATLIM";
   public  final static String COM_LIN_SET_ANTAG        = PREFIX + "SETANTAG";
   public  final static String COM_LIN_SET_PREFIX       = PREFIX + "SETPREFIX";

   public  final static String COM_LIN_CHAUTOGENOTYPE   = PREFIX + "CHAUTOGENOTYPE";
	public  final static String COM_LIN_CH_ALWAYS_PRALINE= PREFIX + "CHALWAYSPRLAINE";

	public  final static String COM_LIN_CH_STRESS_LEVEL  = PREFIX + "CHSTRESSLEVEL";
	public  final static String COM_LIN_CH_STRESS_RULES  = PREFIX + "CHSTRESSRULES";
	public  final static String COM_LIN_SET_LICENSE      = PREFIX + "SET_LICENSE";
	public  final static String COM_LIN_KILL_FINAL       = PREFIX + "_KILL_FINAL";
	
	public  final static String COM_LIN_SET_EVALUATION   = PREFIX + "SET_EVALUATION";
	public  final static String COM_LIN_CH_EXP_PROPS   = PREFIX + "CHEXPPROPS";

   public CommandManagerLine()
   {
      // The 7 passed up is the same object type number that getParsedCommandIfTouched compares
      // idType with and passes to getIDObjectRef for line references.
      super(7);
		addMeth(COM_LIN_NEW,         "handleLINNEW",       6, false);
		addMeth(COM_LIN_RM,          "setInvisible",       2, true);
		addMeth(COM_LIN_REVIT,       "setVisible",         2, true);
      // getParsedCommandIfTouched has no branch for this command, so it gets the "CME_NP" fallback
      // there.
      addMeth(COM_LIN_KILL_FINAL,         "removeComObject",       2, true);
		// third argument = total number of parameters
		addMeth(COM_LIN_CHNAME,      "handleLINCHNAME",    3, true);
		addMeth(COM_LIN_CHCOMMENT,   "handleLINCHCOMMENT", 3, true);
		addMeth(COM_LIN_CHCOLOR,     "handleLINCHCOLOR",   3, true);
		addMeth(COM_LIN_CHLOCORDER,  "handleLINCHLOCORDER",3, true);
		addMeth(COM_LIN_ADDALLEL,    "handleLINADDALLEL",  4, true);
		addMeth(COM_LIN_REMOVEALLEL, "handleLINREMOVEALLEL",
		  4, true);
		addMeth(COM_LIN_STARTINTERCROSSREP, "handleSTARTINTERCROSSREP",
		  9, false);
      addMeth(COM_LIN_GETIONTERCROSSREP,      "handleGETINTERCROSSREP",
        2, false);
      addMeth(COM_LIN_SETMATLIM,      "handleLINSETMATLIM",
        3, true);
      addMeth(COM_LIN_SET_ANTAG,      "handleLIN_SET_ANTAG",
        3, true);
      addMeth(COM_LIN_SET_PREFIX,      "handleLIN_SET_PREFIX",
        3, true);
      addMeth(COM_LIN_CHAUTOGENOTYPE,      "handleLINCHAUTOGENOTYPE",
        3, true);
      addMeth(COM_LIN_CH_ALWAYS_PRALINE,      "handleLINCHALWAYSPRLAINE",
        3, true);
      addMeth(COM_LIN_CH_STRESS_LEVEL,      "handleLINCHStressLevel",
        3, true);
      addMeth(COM_LIN_CH_STRESS_RULES,      "handleLINCHStressRules",
        3, true);
      addMeth(COM_LIN_SET_LICENSE,      "handleLINSetLicense",
        4, true);
      addMeth(COM_LIN_SET_EVALUATION,      "handleLINSetEvaluation",
        3, true);
      addMeth(COM_LIN_CH_EXP_PROPS,      "handleLINChExpProps",
        3, true);
   }
	
	
   /**
    * Field 1 of z holds the line ID for every command described here. With idType and idObjectID
    * both 0, the text names the line through getIDObjectRef. With idType 7 and field 1 equal to
    * idObjectID, a shorter text without the reference is returned. In any other case the result is
    * null.
    */
   public String getParsedCommandIfTouched(String command, Zeile z,
	  String idString, int idType, long idObjectID, String groupname)
	{
		if(command.equals(COM_LIN_NEW))
		{
			// A new line only gets a text in the case where both values are 0; a type 7 request
			// always gets null here.
			if( (idType==0) && (idObjectID==0) )
			{
            return "Created new line";
			}else
			{
				return null;
			}
		}else if(command.equals(COM_LIN_RM))
		{
			if( (idType==0) && (idObjectID==0) )
			{
				long lineID = z.getLong(1,0);
				String linRef = getIDObjectRef(idString, 7, lineID, groupname);
				return "Removed line "+linRef;
			}else if( (idType==7) &&
			  (z.getLong(1, 0) == idObjectID) )
			{
				return "Removed Line";
			}else
			{
				return null;
			}
		}else if(command.equals(COM_LIN_REVIT))
		{
			if( (idType==0) && (idObjectID==0) )
			{
				return "Revitalized line "+ getIDObjectRef(idString, 7, z.getLong(1,0), groupname);
			}else if( (idType==7) &&
			  (z.getLong(1, 0) == idObjectID) )
			{
				return "Revitalized Line";
			}else
			{
				return null;
			}
		}else if(command.equals(COM_LIN_CHNAME))
		{
			if( (idType==0) && (idObjectID==0) )
			{
              String linRef = getIDObjectRef(idString, 7, z.getLong(1,0), groupname);
				return getPB64String("Changed name of line "+
				  linRef+" to: ", z, 2);
			}else if( (idType==7) &&
			  (z.getLong(1, 0) == idObjectID) )
			{
				return getPB64String("Changed name to: ", z, 2);
			}else
			{
				return null;
			}
      
      }else if(command.equals(COM_LIN_CH_EXP_PROPS))
		{
			if( (idType==0) && (idObjectID==0) )
			{
              String linRef = getIDObjectRef(idString, 7, z.getLong(1,0), groupname);
				return getPB64String("Changed expected properties of line "+
				  linRef+" to: ", z, 2);
			}else if( (idType==7) &&
			  (z.getLong(1, 0) == idObjectID) )
			{
				return getPB64String("Changed expected properties to: ", z, 2);
			}else
			{
				return null;
			}
				  
		}else if(command.equals(COM_LIN_CHCOMMENT))
		{
			if( (idType==0) && (idObjectID==0) )
			{
              String linRef = getIDObjectRef(idString, 7, z.getLong(1,0), groupname);
				return getPB64String("Set comment of line "+
				  linRef+" to: ", z, 2);
			}else if( (idType==7) &&
			  (z.getLong(1, 0) == idObjectID) )
			{
				return getPB64String("Set comment to: ", z, 2);
			}else
			{
				return null;
			}
			// zeile = 1: lineID,  2: neue Farben
		}else if(command.equals(COM_LIN_CHCOLOR))
		{
			if( (idType==0) && (idObjectID==0) )
			{
              String linRef = getIDObjectRef(idString, 7, z.getLong(1,0), groupname);
				// If field 2 cannot be turned into a Color, both branches fall through to the null
				// at the end of this block.
				Color col = convertToColor(z.getString(2, ""));
				if(col!=null)
				{
					return "Changed color of line "+linRef+" to: ("+
					  getDescr(col)+")";
				}

			}else if( (idType==7) &&
			  (z.getLong(1, 0) == idObjectID) )
			{
				Color col = convertToColor(z.getString(2, ""));
				if(col!=null)
				{
					return "Changed color to: ("+
					  getDescr(col)+")";
				}
			}
			return null;
		}else if(command.equals(COM_LIN_CHLOCORDER))
		{
			if( (idType==0) && (idObjectID==0) )
			{
              String linRef = getIDObjectRef(idString, 7, z.getLong(1,0), groupname);
				return "changed locus order of line "+linRef;
			}else if( (idType==7) &&
			  (z.getLong(1, 0) == idObjectID) )
			{
				return "changed locus order";
			}else
			{
				return null;
			}
		}else if(command.equals(COM_LIN_ADDALLEL))
		{
			if( (idType==0) && (idObjectID==0) )
			{
              String linRef = getIDObjectRef(idString, 7, z.getLong(1,0), groupname);
				return "Added allel "+
				  Base64Manager.getDecodedString(z.getString(3, ""))+
			     " for Locus (ID = "+z.getString(2, "")+") for line "+
				  linRef;
			}else if( (idType==7) &&
			  (z.getLong(1, 0) == idObjectID) )
			{
				return "Added allel "+
				  Base64Manager.getDecodedString(z.getString(3, ""))+
			     " for Locus (ID = "+z.getString(2, "")+")";
			}else
			{
				return null;
			}

		}else if(command.equals(COM_LIN_REMOVEALLEL))
		{
			if( (idType==0) && (idObjectID==0) )
			{
              String linRef = getIDObjectRef(idString, 7, z.getLong(1,0), groupname);
				return "Removed allel "+
				  Base64Manager.getDecodedString(z.getString(3, ""))+
			     " for Locus (ID = "+z.getString(2, "")+") from line "+
				  linRef;
			}else if( (idType==7) &&
			  (z.getLong(1, 0) == idObjectID) )
			{
				return "Removed allel "+
				  Base64Manager.getDecodedString(z.getString(3, ""))+
			     " for Locus (ID = "+z.getString(2, "")+")";
			}else
			{
				return null;
			}
		}else if(command.equals(COM_LIN_STARTINTERCROSSREP))
		{
			// The two intercross commands never produce history text.
			return null;
		}else if(command.equals(COM_LIN_GETIONTERCROSSREP))
		{
			return null;
		}else if(command.equals(COM_LIN_SETMATLIM))
		{
			if( (idType==0) && (idObjectID==0) )
			{
              String linRef = getIDObjectRef(idString, 7, z.getLong(1,0), groupname);
				// A missing field defaults to -1 and is reported as a removed limit. For example,
				// field "42" gives "Set maturity limit to 42 days".
				int matlim = z.getInt(2, -1);
				if(matlim==-1)
				{
					return "Removed maturity limit of line "+linRef;
				}else
				{
					return "Set maturity limit  of line "+linRef+" to "+matlim+" days";
				}
			}else if( (idType==7) &&
			  (z.getLong(1, 0) == idObjectID) )
			{
				int matlim = z.getInt(2, -1);
				if(matlim==-1)
				{
					return "Removed maturity limit";
				}else
				{
					return "Set maturity limit to "+matlim+" days";
				}
			}else
			{
				return null;
			}
		}else if(command.equals(COM_LIN_SET_ANTAG))
		{
			if( (idType==0) && (idObjectID==0) )
			{
              String linRef = getIDObjectRef(idString, 7, z.getLong(1,0), groupname);
				return getPB64String("Set alphanumeric tag of line "+
				  linRef+" to: ", z, 2);
			}else if( (idType==7) &&
			  (z.getLong(1, 0) == idObjectID) )
			{
				return getPB64String("Set alphanumeric tag to: ", z, 2);
			}else
			{
				return null;
			}
		}else if(command.equals(COM_LIN_SET_PREFIX))
		{
			if( (idType==0) && (idObjectID==0) )
			{
              String linRef = getIDObjectRef(idString, 7, z.getLong(1,0), groupname);
				return getPB64String("Set eartag prefix of line "+
				  linRef+" to: ", z, 2);
			}else if( (idType==7) &&
			  (z.getLong(1, 0) == idObjectID) )
			{
				return getPB64String("Set eartag prefix to: ", z, 2);
			}else
			{
				return null;
			}
		}else if(command.equals(COM_LIN_CHAUTOGENOTYPE))
		{
			if( (idType==0) && (idObjectID==0) )
			{
              String linRef = getIDObjectRef(idString, 7, z.getLong(1,0), groupname);
				// Only the exact string "1" counts as enabled; any other value, including an empty
				// or missing field, is reported as disabled.
				if(z.getString(2,"").equals("1"))
				{
					return "Enabled auomated genotyping for line "+linRef;
				}else
				{
					return "Disabled auomated genotyping for line "+linRef;
				}
			}else if( (idType==7) &&
			  (z.getLong(1, 0) == idObjectID) )
			{
				if(z.getString(2,"").equals("1"))
				{
					return "enabled auomated genotyping";
				}else
				{
					return "disabled auomated genotyping";
				}
			}else
			{
				return null;
			}
		}else if(command.equals(COM_LIN_CH_ALWAYS_PRALINE))
		{
			if( (idType==0) && (idObjectID==0) )
			{
              String linRef = getIDObjectRef(idString, 7, z.getLong(1,0), groupname);
				if(z.getString(2,"").equals("1"))
				{
					return "Set line/strain color mode for line "+linRef;
				}else
				{
					return "Set normal color mode for line "+linRef;
				}	
			}else if( (idType==7) &&
			  (z.getLong(1, 0) == idObjectID) )
			{
				if(z.getString(2,"").equals("1"))
				{
					return "Set line/strain color mode";
				}else
				{
					return "Set normal color mode";
				}	
			}else
			{
				return null;
			}
		}else if(command.equals(COM_LIN_CH_STRESS_LEVEL))
		{
			if( (idType==0) && (idObjectID==0) )
			{
              String linRef = getIDObjectRef(idString, 7, z.getLong(1,0), groupname);
				return "Changed default stress levels of line "+linRef+" to "+
				  StringHelper.getStringForInt(z.getInt(2,0),
				  Stress.STRESS_INTS, Stress.STRESS_BABELS, true, "");
			}else if( (idType==7) &&
			  (z.getLong(1, 0) == idObjectID) )
			{
				return "Changed default stress level to "+
				  StringHelper.getStringForInt(z.getInt(2,0),
				  Stress.STRESS_INTS, Stress.STRESS_BABELS, true, "");
			}else
			{
				return null;
			}
		}else if(command.equals(COM_LIN_CH_STRESS_RULES))
		{
			if( (idType==0) && (idObjectID==0) )
			{
              String linRef = getIDObjectRef(idString, 7, z.getLong(1,0), groupname);
				return "Changed default stress rules of line "+linRef;
			}else if( (idType==7) &&
			  (z.getLong(1, 0) == idObjectID) )
			{
				return "Changed default stress rules";
			}else
			{
				return null;
			}
		}else if(command.equals(COM_LIN_SET_EVALUATION))
		{
		   String info = null;
		   // The text is built before the object check. Type 0, or a missing field, reads as
		   // cleared, which matches handleLINSetEvaluation storing null for 0.
		   int type = z.getInt(2, 0);
		   if(type == 0)
		   {
		      info = "Cleared Evaluation rules";
		   }else
		   {
		      info = "Set Evaluation rules to "+TierSchutz.getEvaluationDescr(type);
		   }
			if( (idType==0) && (idObjectID==0) )
			{
              String linRef = getIDObjectRef(idString, 7, z.getLong(1,0), groupname);
				return info+" for line "+linRef;
			}else if( (idType==7) &&
			  (z.getLong(1, 0) == idObjectID) )
			{
				return info;
			}else
			{
				return null;
			}
		}else if(command.equals(COM_LIN_SET_LICENSE))
		{
			// A license ID of 0, or a missing one, leaves ref null, so the text says the license
			// was removed. Any other value is resolved with type 16.
			long licID = z.getLong(2, 0);
			
			String ref = null;
			if(0 != licID)
			{
    		       ref = getIDObjectRef(idString, 16, licID, groupname);
			}
			if( (idType==0) && (idObjectID==0) )
			{
           String linRef = getIDObjectRef(idString, 7, z.getLong(1,0), groupname);
			  return (null==ref) ? "Removed license from line "+linRef :
			  				 "Changed license of line "+linRef+" to "+ref;
			}else if( (idType==7) &&
			  (z.getLong(1, 0) == idObjectID) )
			{
				return (null==ref) ? "Removed license" :
				  "Changed license to "+ref;
			}else
			{
				return null;
			}
		}
		
		// This marker is returned for commands without a branch above, as opposed to null for a
		// command that is handled but not shown.
		return "CME_NP";
	}
	
	
	/**
	 * Reads ivLine[1] to ivLine[5], which fits the count of 6 registered for this command. The
	 * name and the loci string are Base64 decoded first; the loci then go through
	 * LocusAndAlleles.decodeFromTransportString.
	 */
	public boolean handleLINNEW()
   {
		Line lin = new Line();
		lin.setBoolean("LIN_CHANGE", true);
		lin.set("LIN_NAME", Base64Manager.getDecodedString(ivLine[1]));
        lin.set("LIN_COLOR", convertToColor(ivLine[2]));
		lin.set("LIN_LOCIALLELES",
		  LocusAndAlleles.decodeFromTransportString(
		  Base64Manager.getDecodedString(ivLine[3])));
	    lin.setLong("LIN_ENTERER", ivLine[4]);
	    lin.setLong("IDO_UNIQUELONG", ivLine[5]);
		// The new line is handed on with its change flag, name, color, loci, enterer and unique
		// long already set.
		return finishNewObject(lin, null);
   }
	
	public boolean handleLINCHNAME()
	{
		// Field 2 is written to LIN_NAME. The same helper with its third argument set to true also
		// serves the expected properties, comment, tag and eartag prefix commands.
		return setStringAndPropagate(2, "LIN_NAME", true);
	}
   
   public boolean handleLINChExpProps()
   {
		return setStringAndPropagate(2, "LIN_EXPROPS", true);
	}
   
	
	public boolean handleLINCHCOMMENT()
	{
		return setStringAndPropagate(2, "LIN_DESCRIPTION", true);
	}
	
	
	public boolean handleLINCHCOLOR()
	{
      // The color is converted from field 2 exactly as in handleLINNEW.
      ivObjectForCommand.setAndPropagateAttributes(ivObjectBag,
         null, "LIN_COLOR", convertToColor(ivLine[2]));
		return true;
	}
	
	public boolean handleLINCHLOCORDER()
	{// zeile = 1: lineID,  2: neue Order String

		// 2. String neue Order, durch Kommas getrennte Indices,
		//    Bsp.: 0,8,7,3,2,17
		//    noch Base64-verschuesselt

      String decOrder = Base64Manager.getDecodedString(ivLine[2]);

		// A part that is not an integer makes parseInt throw a NumberFormatException, so nothing
		// is changed in that case.
		Vector parts = StringHelper.splitStringByAny(decOrder, ",");

		int[] newPos = new int[parts.size()];
		for(int i=0; i<parts.size(); i++)
		{
			newPos[i] = Integer.parseInt( (String)parts.elementAt(i) );
		}

		LocusAndAlleles[] oldArr = (LocusAndAlleles[])(
					  ivObjectForCommand.get("LIN_LOCIALLELES") );
		// A missing loci array, or an order that is not a permutation of its indices, leaves the
		// line unchanged, but the method still returns true.
		if( (oldArr!=null) && isPermutation(newPos, oldArr.length) )
		{
			LocusAndAlleles[] newArr = new LocusAndAlleles[oldArr.length];

			for(int i=0; i<newPos.length; i++)
			{
				// Entry i of the new order names the old index moved to position i. For example,
				// order "2,0,1" on loci [A,B,C] gives [C,A,B].
				newArr[i] = oldArr[newPos[i]];
			}
         ivObjectForCommand.setAndPropagateAttributes(ivObjectBag,
               null, "LIN_LOCIALLELES", newArr);
		}
		return true;
	}

	/**
	 * Accepts only arrays whose length equals the locus count and whose entries are each in
	 * 0..length-1 with no repeats. So "0,0,1" fails on the second 0, and "0,3,1" for three loci
	 * fails because 3 is out of range.
	 */
	private static boolean isPermutation(int[] pos, int length)
	{
		if(pos.length != length)
		{
			return false;
		}
		boolean[] seen = new boolean[length];
		for(int i=0; i<pos.length; i++)
		{
			int p = pos[i];
			// seen marks each index already used, which is how a duplicate is caught before it
			// could drop another locus from the new order.
			if( (p<0) || (p>=length) || seen[p] )
			{
				return false;
			}
			seen[p] = true;
		}
		return true;
	}

	public boolean handleLINADDALLEL()
	{// zeile = 1: lineID,  2: locusID,  3: Base64-encoded allel
		Line lin = (Line)ivObjectForCommand;
		// A line without loci is left alone, and the method returns true anyway.
		LocusAndAlleles[] oldArr = (LocusAndAlleles[])lin.get("LIN_LOCIALLELES");
		if(oldArr!=null)
		{
			// work on new LocusAndAlleles objects instead of the stored ones
			LocusAndAlleles[] newArr = new LocusAndAlleles[oldArr.length];
			for(int i=0; i<oldArr.length; i++)
			{
				newArr[i] = new LocusAndAlleles(oldArr[i].ivLocusID, oldArr[i].ivAllele);
			}
			// Field 2 must be a decimal long, or parseLong throws before anything changes.
			long locusID = Long.parseLong(ivLine[2]);
			String allel = Base64Manager.getDecodedString(ivLine[3]);
			LocusAndAlleles lal = LocusAndAlleles.findLocusAndAlleles(newArr, locusID);
			// An unknown locus ID, or an allele the locus already has, means no change and no
			// propagation.
			if( (lal!=null) && !lal.isAllelContained(allel) )
			{
				lal.addAllel(allel);
				ivObjectForCommand.setAndPropagateAttributes(ivObjectBag,
				      null, "LIN_LOCIALLELES", newArr);
			}
		}
		return true;
	}

	public boolean handleLINREMOVEALLEL()
	{// zeile = 1: lineID,  2: locusID,  3: Base64-encoded allel
		Line lin = (Line)ivObjectForCommand;
		LocusAndAlleles[] oldArr = (LocusAndAlleles[])lin.get("LIN_LOCIALLELES");
		if(oldArr!=null)
		{
			// work on new LocusAndAlleles objects instead of the stored ones
			LocusAndAlleles[] newArr = new LocusAndAlleles[oldArr.length];
			for(int i=0; i<oldArr.length; i++)
			{
				newArr[i] = new LocusAndAlleles(oldArr[i].ivLocusID, oldArr[i].ivAllele);
			}
			long locusID = Long.parseLong(ivLine[2]);
			String allel = Base64Manager.getDecodedString(ivLine[3]);
			LocusAndAlleles lal = LocusAndAlleles.findLocusAndAlleles(newArr, locusID);
			// The allele is removed only when the locus exists and actually contains it; otherwise
			// the line stays as it was.
			if( (lal!=null) && lal.isAllelContained(allel) )
			{
				lal.removeAllel(allel);
				// The new array is stored with set first, because the propagation call below is
				// given no attribute name or value of its own.
				lin.set("LIN_LOCIALLELES", newArr);
				ivObjectForCommand.setAndPropagateAttributes(ivObjectBag,
				      null, null, null);
			}
		}
		return true;
	}

//   COM_LIN_STARTINTERCROSSREP
	// zeile = 1: Request-ID,  2: LocusAndAlleles fuer 
	//                            Muetter-Linie als String,
	//         3: want_only_poss_hom_block (0 oder 1),
	//         4: frequency_oriented (0 oder 1),
	//         5: mutterID,
	//         6: LocusAndAlleles fuer Vater-Linie (s.o.)
	//         7: cells_only (0 oder 1)
	//         8: mice_to_live (0 oder 1)
   public boolean handleSTARTINTERCROSSREP()
	{
		String momLalString = ivLine[2];
		LocusAndAlleles[] momLalArr = null; // STublinie darf offen sein
		// A transport string of one character or less leaves the mother array null, and the same
		// holds for the father string below; null is what goes to startHandler.
		if(momLalString.length()>1)
		{
			momLalArr = LocusAndAlleles.decodeFromTransportString(momLalString);
		}

		String dadLalString = ivLine[6];
		LocusAndAlleles[] dadLalArr = null; // STublinie darf generell offen sein
		if(dadLalString.length()>1)
		{
			dadLalArr = LocusAndAlleles.decodeFromTransportString(dadLalString);
		}

		// Field 1 is the request ID and field 5 the mother ID, both parsed as long. Fields 3, 4, 7
		// and 8 are true only when they are exactly "1". The count of 9 covers ivLine[0] to
		// ivLine[8].
		String ticket = InterCrossHandler.startHandler(ivGroupname,
			Long.parseLong(ivLine[1]),
			momLalArr, ivLine[3].equals("1"), ivLine[4].equals("1"),
			Long.parseLong(ivLine[5]),
			dadLalArr, ivLine[7].equals("1"), ivLine[8].equals("1"));
		// The ticket goes back with the request; a later get command must pass it in field 1.
		ivObjectRequest.ivExtraObject = ticket;
		
		return true;
	}
	
   // COM_LIN_GETIONTERCROSSREP
   // 1. Ticket
	public boolean handleGETINTERCROSSREP()
	{
		// Whatever InterCrossHandler holds for the ticket from field 1 is returned as the extra
		// object of the request.
		ivObjectRequest.ivExtraObject =
             InterCrossHandler.getResForTicket(ivLine[1]);
		return true;
	}

   // COM_LIN_SETMATLIM
	public boolean handleLINSETMATLIM()
	{
	   // The -1 is the same value that getParsedCommandIfTouched reports as a removed maturity
	   // limit.
	   return setIntAttributeAndPropagate(2, "LIN_MATLIM", -1);
	}
   
   public boolean handleLIN_SET_ANTAG()
	{
	   return setStringAndPropagate(2, "LIN_TAG", true);
	}
   
   public boolean handleLIN_SET_PREFIX()
	{
	   return setStringAndPropagate(2, "LIN_ETPREFIX", true);
	}

   public boolean handleLINCHAUTOGENOTYPE()
	{
      // Stores true only for the exact string "1"; any other value stores false.
      ivObjectForCommand.setAndPropagateAttributes(ivObjectBag,
         null, "LIN_AUTOGTOK", new Boolean(ivLine[2].equals("1")));
		return true;
	}

   public boolean handleLINCHALWAYSPRLAINE()
	{
      // "1" stores JAWOLL; any other value stores null in LIN_ALPRAL.
      ivObjectForCommand.setAndPropagateAttributes(ivObjectBag,
         null, "LIN_ALPRAL", ivLine[2].equals("1") ? JAWOLL : null);
		return true;
	}
	
   public boolean handleLINCHStressLevel()
   {
      // Field 2 must be a decimal integer, or the Integer constructor throws a
      // NumberFormatException before anything is set.
      ivObjectForCommand.setAndPropagateAttributes(ivObjectBag,
         null, "LIN_DEFSTR", new Integer(ivLine[2]));
      return true;
   }

   public boolean handleLINCHStressRules()
   {
	   // Field 2 is rebuilt into an object by IDObjectXMLHandler for the command's group, and that
	   // object becomes LIN_STRRUL.
	   ivObjectForCommand.setAndPropagateAttributes(ivObjectBag,
         null, "LIN_STRRUL",
			IDObjectXMLHandler.getObject(ivLine[2], ivGroupname, true));
      return true;
   }
   
   public boolean handleLINSetEvaluation()
   {
	   Integer evaluationType = new Integer(ivLine[2]);	   
	   // 0 is stored as null, so the evaluation attribute is cleared rather than set to zero.
	   if( evaluationType.intValue() == 0 )
	   {
	      evaluationType = null;
	   }
      ivObjectForCommand.setAndPropagateAttributes(ivObjectBag,
         null, "LIN_EVAL", evaluationType );
      return true;
   }
	
	
	public boolean handleLINSetLicense()
   {
		// For a service group object nothing is changed, but the command still reports success.
		if( !ivObjectForCommand.isServiceGroupObject() )
		{
	      Long licid = new Long( ivLine[2] );
			// Any value of 0 or below is stored as null, which removes the line license.
			if( licid <= 0 )
			{
				licid = null;
			}
	      ivObjectForCommand.set( "LIN_LIC",
		     licid );
			
			// Only when field 3 is "1" does the license also reach the mice of this line.
			if( "1".equals(ivLine[3]) )
			{
            // die Linienlizenz uebertraegt sich auf Maeuse, die sie bisher
				// noch nicht besitzen; beim Entfernen wird sie bei allen
				// Maeusen der Linie geloescht.
				
				Long oID = ivObjectForCommand.getLongID();
				// Type 1 objects of the group are read as Mouse. Each one whose MOS_LINEID equals
				// this line's ID is checked in turn.
				Iterator iter = ObjectStore.getActualObjects( 1, ivGroupname ).iterator();
				while( iter.hasNext() )
				{
					Mouse mouse = (Mouse)iter.next();
					// Removing the license clears it on every mouse of the line. Setting it fills
					// only mice whose MOS_LINLICID is 0 or missing. For example, a mouse already
					// holding license 5 keeps 5 when the line gets license 9.
					if( oID.equals( mouse.get( "MOS_LINEID" ) ) &&
					( ( licid==null ) || ( mouse.getLong( "MOS_LINLICID", 0 ) == 0 ) ) )
					{
						mouse.set( "MOS_LINLICID", licid );
						// Each changed mouse goes into ivObjectBag under its identifier string,
						// together with the line.
						ivObjectBag.put( mouse.getIdentifierString(), mouse );
					}
				}
			}
		}
		return true;
   }

}
