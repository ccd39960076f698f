/*
 * Flattens one mouse into display strings for a row of a session report. Which fields are filled
 * depends on the report type passed in. Sex, ear tag, line and strain are always set; genotype,
 * end mode, birthday, cage and the male flag depend on the type. Link fields are set only when the
 * client runs as regular or TG service.
 */
package mausoleum.factsheets.sessionreports;

import java.io.Serializable;
import java.util.Date;

import mausoleum.factsheets.IDObjectMerker;
import mausoleum.helper.DatumFormat;
import mausoleum.main.DefaultManager;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.Mouse;
import mausoleum.visit.Visit;

public class SessionMouseLine implements Serializable
{
  private static final long serialVersionUID = 1138315315L;
  public String ivLink = null;
  public String ivID = "";
  public String ivBirthday = "";
  public String ivSex = "";
  public String ivTag = "";
  public String ivCage = "";
  public String ivLine = "";
  public String ivStrain = "";
  public String ivGenotype = "";
  /**
   * Set only for TYPE_WEANED_PARENT; for every other type it stays false.
   */
  public boolean ivIsMale = false;
  public String ivMode = "";
  
  public String ivCageLink = null;
  public String ivLineLink = null;
  public String ivStrainLink = null;
  
  /**
   * typ decides the extra fields. TYPE_KILLED adds genotype and end mode. TYPE_NEW adds genotype.
   * TYPE_WEANED_KID adds birthday, cage, and genotype only when it is complete. TYPE_WEANED_PARENT
   * adds cage, genotype, the male flag and birthday. Any other value, including TYPE_WEANED
   * itself, leaves only the common fields filled.
   */
  public SessionMouseLine(Mouse mouse, int typ)
  {
    if(MausoleumClient.isRegularOrTGService())
      ivLink = IDObjectMerker.getLink(mouse,null);
    
    ivID = Long.toString(mouse.getID());
    
    //sex
    ivSex = DefaultManager.getSexString(mouse,false);
    
    //tag mit cal/lab/linw
    ivTag = mouse.getCLLWEartagString("", true, true);
    
    //line als string
    ivLine = mouse.getCLLWLineString();
    if(MausoleumClient.isRegularOrTGService())
      ivLineLink = IDObjectMerker.getLink(mouse.getLine(),null);
    
    //strain
    ivStrain = mouse.getCLLWStrainString(true, true, true);
    if(MausoleumClient.isRegularOrTGService())
      ivStrainLink = IDObjectMerker.getLink(mouse.getStrains(),null);
    
    if(typ == SessionReport.TYPE_KILLED)
    {
      //Genotyp
      ivGenotype = mouse.getGenotype("");
      
      //Endmode
      ivMode = Visit.translateMode(mouse.getInt("MOS_ENDMODE",0));
      
    }//Ende getötete Maus
    else if(typ == SessionReport.TYPE_NEW)
    {
      //Genotyp
      ivGenotype = mouse.getGenotype("");
    }//Ende neue Maus
    else if(typ == SessionReport.TYPE_WEANED_KID)
    {
      //Birthday
      Date bd = mouse.getDate("MOS_BIRTHDAY");
      // A missing birthday leaves ivBirthday as "".
      if(bd != null)
        ivBirthday = DatumFormat.getJustDateString(bd.getTime());
      
      //Cage
      ivCage = mouse.getCageString();
      if(MausoleumClient.isRegularOrTGService())
        ivCageLink = IDObjectMerker.getLink(mouse.getActCage(),null);
      
      // For a weaned kid, the genotype is filled only when it is complete; otherwise ivGenotype
      // stays "".
      if(Mouse.isGenotypeComplete(mouse, -1L))
      {
        //Genotyp
        ivGenotype = mouse.getGenotype("");
      }//Ende Genotyp vollstaendig
    }//Ende Kind abgesetzt
    else if(typ == SessionReport.TYPE_WEANED_PARENT)
    {
      //Cage
      ivCage = mouse.getCageString();
      if(MausoleumClient.isRegularOrTGService())
        ivCageLink = IDObjectMerker.getLink(mouse.getActCage(),null);
      
      //Genotyp
      ivGenotype = mouse.getGenotype("");
      
      //Sex
      ivIsMale = mouse.getSex() == 1;
      
      //Birthday
      Date bd = mouse.getDate("MOS_BIRTHDAY");
      if(bd != null)
        ivBirthday = DatumFormat.getJustDateString(bd.getTime());
      
    }//Ende Elternteil abgesetzt
  }//Ende Konstruktor SessionMouseLine
  
}//Ende SessionMouseLine
