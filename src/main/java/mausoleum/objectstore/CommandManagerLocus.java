/*
 * Manages the commands that create and change loci: it maps each command string to a handler,
 * writes text describing a command line, and carries out the change. getParsedCommandIfTouched
 * takes a parsed line (Zeile) and says whether it concerns the asked-for object. The handlers read
 * positional fields from the inherited ivLine array, where most text arrives Base64-encoded. They
 * change either a new Locus or the inherited ivObjectForCommand, and most pass the change on
 * through setAndPropagateAttributes with the inherited ivObjectBag.
 */
package mausoleum.objectstore;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.tools.Base64Manager;

import java.util.Vector;

import mausoleum.helper.Zeile;
import mausoleum.locus.Locus;

public class CommandManagerLocus extends CommandManagerExecutive
{
  private static final String PREFIX="LOC";

  public static final String COM_LOC_NEW="LOCNEW";
  public static final String COM_LOC_RM="LOCRM";
  public static final String COM_LOC_REVIT="LOCREVIT";
  public static final String COM_LOC_CHNAME="LOCCHNAME";
  public static final String COM_LOC_CHENSEMBLNAME="LOCCHENSEMBLNAME";
  public static final String COM_LOC_CHMGINAME="LOCCHMGINAME";
  public static final String COM_LOC_CHCOMMENT="LOCCHCOMMENT";
  public static final String COM_LOC_ADDALLEL="LOCADDALLEL";
  public static final String COM_LOC_CHAUTOSOMAL="LOCCHAUTOSOMAL";
  public static final String COM_LOC_CHALLORDER="LOCCHALLORDER";
  public static final String COM_LOC_SET_ALIAS="LOCSETALIAS";
  public static final String COM_LOC_CHAUTOGENOTYPE="LOCCHAUTOGENOTYPE";
  public static final String COM_LOC_AKT_ALLEL="LOCAKTALLEL";

  public static final String COM_LOC_KILL_FINAL="LOC_KILL_FINAL";

  public CommandManagerLocus()
  {
    // The value given to the superclass is the same one getParsedCommandIfTouched compares typ
    // against and passes to getIDObjectRef, so these uses must stay equal.
    super(14);

    // The count given to addMeth is one more than the highest ivLine index the handler reads: 9
    // for handleLOCNEW (fields up to 8), 4 for the alias and allele-activity handlers (up to 3),
    // and 3 for the others (up to 2). Only this creation command passes false, and its handler
    // builds a new Locus instead of working on ivObjectForCommand.
    addMeth(COM_LOC_NEW,"handleLOCNEW",9,false);
    // Removal, revival and final deletion use the generic handlers setInvisible, setVisible and
    // removeComObject with a count of 2, because their lines carry only the command and the locus
    // id in field 1.
    addMeth(COM_LOC_RM,"setInvisible",2,true);
    addMeth(COM_LOC_REVIT,"setVisible",2,true);
    addMeth(COM_LOC_KILL_FINAL,"removeComObject",2,true);

    addMeth(COM_LOC_CHNAME,"handleLOCCHNAME",3,true);
    addMeth(COM_LOC_CHENSEMBLNAME,"handleLOCCHENSEMBLNAME",3,true);
    addMeth(COM_LOC_CHMGINAME,"handleLOCCHMGINAME",3,true);
    addMeth(COM_LOC_CHCOMMENT,"handleLOCCHCOMMENT",3,true);
    addMeth(COM_LOC_ADDALLEL,"handleLOCADDALLEL",3,true);
    addMeth(COM_LOC_CHAUTOSOMAL,"handleLOCCHAUTOSOMAL",3,true);
    addMeth(COM_LOC_CHALLORDER,"handleLOCCHALLORDER",3,true);
    addMeth(COM_LOC_SET_ALIAS,"handleLOCSETALIAS",4,true);
    addMeth(COM_LOC_CHAUTOGENOTYPE,"handleLOCCHAUTOGENOTYPE",3,true);
    addMeth(COM_LOC_AKT_ALLEL,"handleLOCAktAllel",4,true);

  }


  /*
  Diese Methode ermittelt, ob das Kommando auf das Objekt passt und
    beschreibt in Worten, was gemacht wurde.

  Wenn es nicht passt, wird null zurückgeliefert.
  Für unbekannte Kommandos wird "CME_NP" zurückgeliefert.
  */

  public String getParsedCommandIfTouched(String cmdString,Zeile cmdZeile,String groupName,int typ,long id,String objectGroup)
  {
    // Each branch follows one pattern. When typ and id are both 0 it returns a full sentence
    // naming the locus through getIDObjectRef on field 1. When typ is 14 it returns a shorter
    // sentence, but only if field 1 equals id; otherwise it returns null. For example, LOCRM with
    // field 1 equal to 7 gives "Removed Locus" for typ 14 and id 7, but null for id 8.
    if (cmdString.equals(COM_LOC_NEW))
    {
      // Creating a locus has no text for a single object, so every case except both values zero
      // returns null.
      if (typ==0 && id==0L)
        return "Created new locus";
      return null;
    }
    if (cmdString.equals(COM_LOC_RM))
    {
      if (typ==0 && id==0L)
        return "Removed locus "+getIDObjectRef(groupName,14,cmdZeile.getLong(1,0L),objectGroup);
      if (typ==14 && cmdZeile.getLong(1,0L)==id)
        return "Removed Locus";
      return null;
    }
    if (cmdString.equals(COM_LOC_REVIT))
    {
      if (typ==0 && id==0L)
        return "Revitalized locus "+getIDObjectRef(groupName,14,cmdZeile.getLong(1,0L),objectGroup);
      if (typ==14 && cmdZeile.getLong(1,0L)==id)
        return "Revitalized Locus";
      return null;
    }
    if (cmdString.equals(COM_LOC_CHNAME))
    {
      if (typ==0 && id==0L)
      {
        String objectRef=getIDObjectRef(groupName,14,cmdZeile.getLong(1,0L),objectGroup);
        return getPB64String("Changed name of locus "+objectRef+" to: ",cmdZeile,2);
      }
      if (typ==14 && cmdZeile.getLong(1,0L)==id)
        return getPB64String("Changed name to: ",cmdZeile,2);
      return null;
    }
    if (cmdString.equals(COM_LOC_CHENSEMBLNAME))
    {
      if (typ==0 && id==0L)
      {
        String objectRef=getIDObjectRef(groupName,14,cmdZeile.getLong(1,0L),objectGroup);
        return getPB64String("Changed ENSEMBL-ID of locus "+objectRef+" to: ",cmdZeile,2);
      }
      if (typ==14 && cmdZeile.getLong(1,0L)==id)
        return getPB64String("Changed ENSEMBL-ID to: ",cmdZeile,2);
      return null;
    }
    if (cmdString.equals(COM_LOC_CHMGINAME))
    {
      if (typ==0 && id==0L)
      {
        String objectRef=getIDObjectRef(groupName,14,cmdZeile.getLong(1,0L),objectGroup);
        return getPB64String("Changed MGI/ZFIN-ID of locus "+objectRef+" to: ",cmdZeile,2);
      }
      if (typ==14 && cmdZeile.getLong(1,0L)==id)
        return getPB64String("Changed MGI/ZFIN-ID to: ",cmdZeile,2);
      return null;
    }
    if (cmdString.equals(COM_LOC_CHCOMMENT))
    {
      if (typ==0 && id==0L)
      {
        String objectRef=getIDObjectRef(groupName,14,cmdZeile.getLong(1,0L),objectGroup);
        return getPB64String("Set comment of locus "+objectRef+" to: ",cmdZeile,2);
      }
      if (typ==14 && cmdZeile.getLong(1,0L)==id)
        return getPB64String("Set comment to: ",cmdZeile,2);
      return null;
    }
    if (cmdString.equals(COM_LOC_ADDALLEL))
    {
      if (typ==0 && id==0L)
      {
        String objectRef=getIDObjectRef(groupName,14,cmdZeile.getLong(1,0L),objectGroup);
        return getPB64String("Added allel to locus "+objectRef+" : ",cmdZeile,2);
      }
      if (typ==14 && cmdZeile.getLong(1,0L)==id)
        return getPB64String("Added allel: ",cmdZeile,2);
      return null;
    }
    if (cmdString.equals(COM_LOC_CHAUTOSOMAL))
    {
      if (typ==0 && id==0L)
      {
        String objectRef=getIDObjectRef(groupName,14,cmdZeile.getLong(1,0L),objectGroup);
        // Only the exact string "1" reports autosomal. Any other value, including the empty
        // default for a missing field, reports non-autosomal.
        if (cmdZeile.getString(2,"").equals("1"))
          return "Set locus "+objectRef+" to autosomal";
        return "Set locus "+objectRef+" to non-autosomal";
      }
      if (typ==14 && cmdZeile.getLong(1,0L)==id)
      {
        if (cmdZeile.getString(2,"").equals("1"))
          return "set to autosomal";
        return "set to non-autosomal";
      }
      return null;
    }
    if (cmdString.equals(COM_LOC_CHALLORDER))
    {
      if (typ==0 && id==0L)
      {
        String objectRef=getIDObjectRef(groupName,14,cmdZeile.getLong(1,0L),objectGroup);
        return "Changed allel order of locus "+objectRef;
      }
      if (typ==14 && cmdZeile.getLong(1,0L)==id)
        return "changed allel order";
      return null;
    }
    if (cmdString.equals(COM_LOC_SET_ALIAS))
    {
      if (typ==0 && id==0L)
      {
        String objectRef=getIDObjectRef(groupName,14,cmdZeile.getLong(1,0L),objectGroup);
        // The allele and alias arrive Base64-encoded in fields 2 and 3 and are decoded here. A
        // missing field is decoded from the empty default.
        return "Set alias of allel "+Base64Manager.getDecodedString(cmdZeile.getString(2,""))
          +" to: "+Base64Manager.getDecodedString(cmdZeile.getString(3,""))
          +" for locus "+objectRef;
      }
      if (typ==14 && cmdZeile.getLong(1,0L)==id)
      {
        return "Set alias of allel "+Base64Manager.getDecodedString(cmdZeile.getString(2,""))
          +" to: "+Base64Manager.getDecodedString(cmdZeile.getString(3,""));
      }
      return null;
    }
    if (cmdString.equals(COM_LOC_CHAUTOGENOTYPE))
    {
      if (typ==0 && id==0L)
      {
        String objectRef=getIDObjectRef(groupName,14,cmdZeile.getLong(1,0L),objectGroup);
        // As with the autosomal flag, only "1" in field 2 counts as enabled.
        if (cmdZeile.getString(2,"").equals("1"))
          return "Enabled auomated genotyping for locus "+objectRef;
        return "Disabled auomated genotyping for locus "+objectRef;
      }
      if (typ==14 && cmdZeile.getLong(1,0L)==id)
      {
        if (cmdZeile.getString(2,"").equals("1"))
          return "enabled auomated genotyping";
        return "disabled auomated genotyping";
      }
      return null;
    }
    if (cmdString.equals(COM_LOC_AKT_ALLEL))
    {
      if (typ==0 && id==0L)
      {
        String objectRef=getIDObjectRef(groupName,14,cmdZeile.getLong(1,0L),objectGroup);
        String allel=Base64Manager.getDecodedString(cmdZeile.getString(2,""));
        // Field 3 equal to "1" means the allele became active again. Any other value is reported
        // as deactivation.
        if (cmdZeile.getString(3,"").equals("1"))
          return "Reactivated allel "+allel+" in locus "+objectRef;
        return "Deactivated allel "+allel+" in locus "+objectRef;
      }
      if (typ==14 && cmdZeile.getLong(1,0L)==id)
      {
        String allel=Base64Manager.getDecodedString(cmdZeile.getString(2,""));
        if (cmdZeile.getString(3,"").equals("1"))
          return "Reactivated allel "+allel;
        return "Deactivated allel "+allel;
      }
      return null;
    }

    return "CME_NP";
  }


  public boolean handleLOCNEW()
  {
    // Fields 1 to 8 are read by position. Fields 5, 7 and 8 may hold the marker "nix", and then
    // that attribute is left unset. Field 3 is handed to setLong unchanged as the enterer.
    Locus ob=new Locus();

    ob.set("LOC_NAME",Base64Manager.getDecodedString(ivLine[1]));
    ob.set("LOC_ENSEMBL_NAME",Base64Manager.getDecodedString(ivLine[2]));
    ob.setLong("LOC_ENTERER",ivLine[3]);
    ob.setBoolean("LOC_AUTOSOMAL",ivLine[4].equals("1"));
    if (!ivLine[5].equals("nix"))
      ob.set("LOC_WT_ALLEL",Base64Manager.getDecodedString(ivLine[5]));
    if (!ivLine[7].equals("nix"))
      ob.set("LOC_DESCRIPTION",Base64Manager.getDecodedString(ivLine[7]));

    // Unlike the other text fields, the allele description is stored exactly as received, without
    // Base64 decoding.
    if (!ivLine[8].equals("nix"))
      ob.set("LOC_ALLEL_DESC",ivLine[8]);

    // Field 6 is one Base64 string with the allele names separated by newline characters. It is
    // decoded, split and copied into a String array in the same order. If the split gives null or
    // no entries, LOC_ALLELES is not set at all.
    final String allelesString=Base64Manager.getDecodedString(ivLine[6]);
    Vector alleles=de.mellerel.netobjects.tools.StringHelper.splitStringByAny(allelesString,"\n");
    if(alleles!=null && alleles.size()!=0)
    {
       String[] allelesArray=new String[alleles.size()];
       for(int i=0; i<alleles.size(); i++)
       {
         allelesArray[i]=(String)alleles.elementAt(i);
       }
       ob.set("LOC_ALLELES",allelesArray);
    }
    // The handler's result is whatever finishNewObject returns for the filled locus.
    return finishNewObject(ob,null);
  }

  public boolean handleLOCCHNAME()
  {
    /*
    Methode, um den Namen des Objektes zu ändern.
    */

    ivObjectForCommand.setAndPropagateAttributes(ivObjectBag,null,
      "LOC_NAME",Base64Manager.getDecodedString(ivLine[2]));
    return true;
  }

  public boolean handleLOCCHAUTOSOMAL()
  {
    /*
    Ändert das "autosomal" gekennzeichnet-Flag
    */

    ivObjectForCommand.setAndPropagateAttributes(ivObjectBag,null,
      "LOC_AUTOSOMAL",new Boolean(ivLine[2].equals("1")));
    return true;
  }

  public boolean handleLOCCHAUTOGENOTYPE()
  {
    /*
    Ändert das Flag für die automatische Genotypisierung
    */

    ivObjectForCommand.setAndPropagateAttributes(ivObjectBag,null,
      "LOC_AUTOGTOK",new Boolean(ivLine[2].equals("1")));
    return true;
  }

  public boolean handleLOCCHENSEMBLNAME()
  {
    /*
    Ändern des Ensembl-Namens des Objektes.
    */

    ivObjectForCommand.setAndPropagateAttributes(ivObjectBag,null,
      "LOC_ENSEMBL_NAME",Base64Manager.getDecodedString(ivLine[2]));
    // Like the name change, the new Ensembl value comes Base64-encoded in field 2.
    return true;
  }

  public boolean handleLOCCHMGINAME()
  {
    /*
    Ändern des Mgi-Namens des Objektes.
    */

    ivObjectForCommand.setAndPropagateAttributes(ivObjectBag,null,
      "LOC_MGI_NAME",Base64Manager.getDecodedString(ivLine[2]));
    // Stored under LOC_MGI_NAME, the attribute whose change getParsedCommandIfTouched describes as
    // the MGI/ZFIN-ID.
    return true;
  }

  /**
   * A missing LOC_ALLELES is treated as an empty allele list. A
   * new array one longer is built with the decoded allele last, so {"a","b"} plus "c" gives
   * {"a","b","c"}.
   */
  public boolean handleLOCADDALLEL()
  {
    /*
    Anhängen eines Allels
    */

    String[] s=(String[]) ivObjectForCommand.get("LOC_ALLELES");
    if (s==null)
      s=new String[0];
    String[] s_neu=new String[s.length+1];

    for (int i=0;i<s.length;i++)
      s_neu[i]=s[i];

    // The decoded allele from field 2 goes into the last slot, which is left empty by the copy
    // loop above.
    s_neu[s_neu.length-1]=Base64Manager.getDecodedString(ivLine[2]);

    ivObjectForCommand.setAndPropagateAttributes(ivObjectBag,null,"LOC_ALLELES",
      s_neu);

    return true;
  }

  public boolean handleLOCCHCOMMENT()
  {
    /*
    Methode, um den Kommentar zu ändern.
    */

    ivObjectForCommand.setAndPropagateAttributes(ivObjectBag,null,
      "LOC_DESCRIPTION",Base64Manager.getDecodedString(ivLine[2]));
    // The comment text is stored in LOC_DESCRIPTION, the same attribute that field 7 of a creation
    // command fills.
    return true;
  }

  public boolean handleLOCCHALLORDER()
  {
    /* Verändert die Allel-Reihenfolge */

    String decOrder=Base64Manager.getDecodedString(ivLine[2]);

    // Field 2 decodes to a comma-separated list of old positions. Each entry must parse as an int,
    // or Integer.parseInt throws NumberFormatException.
    Vector v=de.mellerel.netobjects.tools.StringHelper.splitStringByAny(decOrder,",");

    int[] newPos=new int[v.size()];

    for (int i=0;i<v.size();i++)
      newPos[i]=Integer.parseInt((String)v.elementAt(i));

    String[] old_arr=(String[]) ivObjectForCommand.get("LOC_ALLELES");

    // With no allele list there is nothing to reorder, and the command still returns true as
    // handled.
    if (old_arr!=null)
    {
      String[] new_arr=new String[old_arr.length];

      // Slot i of the new array takes the allele at old position newPos[i]. So the order "2,0,1"
      // applied to {"a","b","c"} gives {"c","a","b"}. Every listed position must be a valid index
      // into the current array.
      for (int i=0;i<newPos.length;i++)
        new_arr[i]=old_arr[newPos[i]];

      ivObjectForCommand.setAndPropagateAttributes(ivObjectBag,null,
        "LOC_ALLELES",new_arr);

      return true;
    }
    else
    {
      return true;
    }
  }

  public boolean handleLOCSETALIAS()
  {
     String allel = Base64Manager.getDecodedString(ivLine[2]);
     String alias = Base64Manager.getDecodedString(ivLine[3]);
     // The cast requires the command's target to be a Locus. setAllelAlias changes it directly,
     // not through setAndPropagateAttributes.
     Locus ob=(Locus) ivObjectForCommand;
     ob.setAllelAlias(allel,alias);

    /*
    Für komplexe Komandos, bei denen Attribute ggf. auch schon einzeln geändert wurden
    muss die Prozedur zumindest für alle Attribute einmal ausgelöst werden, damit die
    Oberflächen sich jeweils korrekt aktualisieren
    */
    ivObjectForCommand.setAndPropagateAttributes(ivObjectBag,null,null,null);

    return true;
  }

   public boolean handleLOCAktAllel()
   {
     // Follows the alias handler: the allele named in Base64 field 2 is changed directly on the
     // Locus, active exactly when field 3 is "1". The propagation call with null attribute and
     // value then runs for the reason given in handleLOCSETALIAS.
     String allel = Base64Manager.getDecodedString(ivLine[2]);
     ((Locus)ivObjectForCommand).setAllelActivity(allel,ivLine[3].equals("1"));
     ivObjectForCommand.setAndPropagateAttributes(ivObjectBag,null,null,null);

     return true;
   }
}
