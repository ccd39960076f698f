/*
 * Checks planned actions on mice, cages and tasks: matings, poolings, moves between rooms, ear
 * tags, cage numbers, and holiday or age limits for task dates. When a check finds a problem, it
 * shows a PopeAlert dialog with an image, a wrapped message, and either OK and No buttons or a
 * single OK button. Each public check returns true when the action may go ahead, because nothing
 * was found or because the user confirmed, and false when the user declined or a blocking problem
 * was found. Dialogs are created only through the static getAnswer and showPopeAlert helpers,
 * which read the ivWarOK flag once setVisible returns. Some confirmed problems also send a system
 * mail through petze to the gurus of the animals' group who hold a given privilege, and in some
 * cases to the service group's gurus.
 */
package mausoleum.requester.pope;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;

import mausoleum.cage.Cage;
import mausoleum.cage.CageManager;
import mausoleum.gui.TextWrapComponent;
import mausoleum.gui.TextWrapComponentInitiale;
import mausoleum.helper.FontManager;
import mausoleum.helper.LitterHelper;
import mausoleum.helper.LongPunkt;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.inspector.Inspector;
import mausoleum.mail.Mail;
import mausoleum.main.DefaultManager;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;
import mausoleum.rack.Rack;
import mausoleum.requester.BasicRequester;
import mausoleum.requester.MoreTextRequester;
import mausoleum.result.MResult;
import mausoleum.result.embryotransfer.EmbryoTransfer;
import mausoleum.room.Room;
import mausoleum.task.standards.StandardTask;
import mausoleum.ui.UIDef;
import mausoleum.util.InstallationType;
import mausoleum.util.Standards;
import mausoleum.util.calendar.InstituteHolidays;

public class PopeAlert extends BasicRequester
 {
  private static final long serialVersionUID = 1L;

  /**
   * Layout sizes are passed through UIDef.getScaled so the dialog scales with the UI; MARGIN
   * separates the image, the text, the buttons and the window edge.
   */
  private static final int MARGIN=UIDef.getScaled(10);
  
  /**
   * Fixed width the message text is wrapped to; the dialog width is derived from it in init.
   */
  private static final int TEXT_WIDTH=UIDef.getScaled(400);
  private static final int BUT_HEIGHT=UIDef.getScaled(40);
  
  
  /**
   * Initial size handed to the BasicRequester constructor; init replaces it through setInnerSize
   * with a size computed from the image and the text.
   */
  private static final int TOTHEIGHT=UIDef.getScaled(500);
  private static final int TOTWIDTH=UIDef.getScaled(200);
  
  
 
 
  /**
   * Loaded once when the class is initialised and shared by every dialog; its width and height
   * drive the layout in init.
   */
  private static final Image POPE_IMAGE=MausoleumImageStore.getPope();
  
  private static final Long MINUS_EINS_L=new Long(-1L);
  
  //Petz-Privilegien
  public static final String PETZ_LITTER_WITHOUT_CLEAR_FATHER="PETZ_LITTER_WITHOUT_CLEAR_FATHER";
  
  /**
   * Privilege keys passed to petze and GuruManager; only gurus holding the matching privilege
   * receive the corresponding mail.
   */
  public static final String PETZ_IMPROPER_MOUSE_HANDLING="PETZ_IMPROPER_MOUSE_HANDLING";
  
  public static final String PETZ_EXPORT_MICE="PETZ_EXPORT_MICE";
  
  public static final String PETZ_MOUSE_ROOM_TRANSFER="PETZ_MOUSE_ROOM_TRANSFER";
  
  public static final String PETZ_MOUSE_GROUP_TRANSFER="PETZ_MOUSE_GROUP_TRANSFER";
  
  public static final String PETZ_CAGE_GROUP_TRANSFER="PETZ_CAGE_GROUP_TRANSFER";
  
  public static final String PETZ_MAIL_EXTRACTION="PETZ_MAIL_EXTRACTION";
  
  public static final String PETZ_ROOM_SECURITY="PETZ_ROOM_SECURITY";
  
  public static final String PETZ_ALLELES_REMOVED="PETZ_ALLELES_REMOVED";
  
  /**
   * The string value differs from the constant name, so code that matches on the stored privilege
   * must use the value "PETZ_NEW_RACK_IN_NORMAL_GROUP".
   */
  public static final String PETZ_NEW_RACK="PETZ_NEW_RACK_IN_NORMAL_GROUP";
  
  public static final String PETZ_MATING_WITHOUT_MATCHING_LINE="PETZ_MATING_WITHOUT_MATCHING_LINE";
  

  //=========================================================
  public static String getPopeMeldung(String primaryTag)
   {
    // Builds the full confirmation text: the localized message for primaryTag, a blank line, then
    // the localized POPE_CONTINUE prompt, so the dialog ends with the question the OK and No
    // buttons answer.
    return (new StringBuffer(String.valueOf(Babel.get(primaryTag)))).append("\n\n").append(Babel.get("POPE_CONTINUE")).toString();
   }
  //=========================================================  
  public static boolean checkTaskDateForHoliday(int date)
   {
    // The int date is a day number that MyDate converts so its year can be read; holidays are
    // looked up for that year only.
    MyDate md=new MyDate(date);
    TreeMap holidays=InstituteHolidays.getHolidayNamesByDate(md.ivJahr);
    // A named holiday takes precedence: if the date is both a holiday and a weekly day off, only
    // the holiday message is shown.
    if(holidays.containsKey(new Integer(date)))
     {
      // Returns the user's answer, so true means the user accepted a task on a holiday.
      return getAnswer(getPopeMeldung("POPE_TASK_HOLIDAY"));
     }
    else if(InstituteHolidays.isWeeklyDayOff(MyDate.getWochentag(date)))
     {
      return getAnswer(getPopeMeldung("POPE_TASK_WEEKEND"));
     }
    else return true;
   }
  //=========================================================  
  public static boolean makeTaskScheduleCheck(int taskProcedure, String group, int datum,Vector objects, JDialog sender)
  {
    // An offset of -1 is treated as "no such auto-completion for this procedure and group".
    // Otherwise the check runs for the date the completion will fall on, e.g. task date 20000 with
    // offset 3 checks day 20003.
    int offset=StandardTask.getAutoCompletionOffsetIfThere("TASK_AC_TO_MATING", taskProcedure, group,0, -1);
    // An auto-completion to mating takes priority; the precise-pooling lookup is made only when
    // there is none.
    if(offset!=-1)
     {return makeMouseTransferTaskMulticheck(datum+offset,objects,true,false,group,sender);}
    //eventuell Pooltask
    offset=StandardTask.getAutoCompletionOffsetIfThere("TASK_AC_PRECISE_POOLING",taskProcedure, group,0, -1);
    // With neither auto-completion configured, there is nothing to check and the task is allowed.
    if(offset!=-1)
     {return makeMouseTransferTaskMulticheck(datum+offset,objects,false,true,group,sender);}
    else return true;    
  }
  //---------------------------------------------------------
  private static boolean makeMouseTransferTaskMulticheck(int datum,Vector objects, boolean forMating, boolean forExactPooling,String group, JDialog sender)
   {
    // Killer complaints block the action: the dialog offers only OK and the method returns false.
    // Normal complaints only warn, and the user may continue.
    Vector killerComplaints=new Vector();
    Vector normalComplaints=new Vector();
    // At least two objects are required. A date of Integer.MIN_VALUE is reported as a fixed-date
    // problem and skips all per-mouse checks.
    if(objects.size()<2) {killerComplaints.add("ALERT_MT_ONE_MOUSE");}
    else if(datum==Integer.MIN_VALUE) {killerComplaints.add("ALERT_MT_FIXED_DATE");}
    else
     {
      // The day number is multiplied by a long literal, so the product is computed as long, giving
      // milliseconds for isSexActive, e.g. day 10 gives 864000000.
      long millis=datum*86400000l;
      int numMale=0;
      int numFemale=0;
      int numNonMouse=0;
      int numNonSexactive=0;
      int numNoRoom=0;
      
      HashSet roomIDs=new HashSet();
      
      Vector matureFemales=new Vector();
      Vector matureMales=new Vector();
      
      Iterator iterator=objects.iterator();
      while(iterator.hasNext())
       {
        IDObject ido=(IDObject)iterator.next();
        if(ido instanceof Mouse)
         {
          Mouse mouse=(Mouse)ido;
          // Mice that are not sexually active on that date are only counted; they join neither sex
          // list, so they cannot become part of a couple below.
          if(!mouse.isSexActive(millis)) {numNonSexactive++;}
          else
           {
            int sex=mouse.getSex();
            // Sex code 1 is collected as male and 2 as female; other codes are counted in neither,
            // which the forMating check below turns into ALERT_MT_NO_SEX.
            if(sex==1)
             {
              matureMales.add(mouse);
              numMale++;
             } 
            if(sex==2)
             {
              matureFemales.add(mouse);
              numFemale++;
             }
           }
          // The room is recorded for every mouse, mature or not, so the room checks cover all
          // mice.
          Room room=mouse.getRoom();
          if(room!=null) {roomIDs.add(room.getLongID());}
          else {numNoRoom++;}
         }
        else {numNonMouse++;}
       }
     
      // A single non-mouse object stops every further check, because the helpers below cast each
      // element to Mouse.
      if(numNonMouse!=0) {killerComplaints.add("ALERT_MT_NON_MOUSE");}
      else
       {
        // Even a pooling task becomes a mating when at least one mature male and one mature female
        // are present, so the mating rules apply to it too.
        boolean implicitMating=!matureMales.isEmpty() && !matureFemales.isEmpty();
        
        if(forMating==true)
         {
          // For a mating task, every object must be a sexually active male or female; immature or
          // other-sex mice make these counts fall short of the list size.
          if(numMale+numFemale!=objects.size()) {killerComplaints.add("ALERT_MT_NO_SEX");}
          if(numMale==0) {killerComplaints.add("ALERT_MT_MALE_MISSING");}
          if(numFemale==0) {killerComplaints.add("ALERT_MT_FEMALE_MISSING");}
         }
        if(forMating || implicitMating )
         {
          // Applies to explicit and implicit matings alike: at most one mature male, and no
          // immature mice at all.
          if(numMale>1) killerComplaints.add("ALERT_MT_TOO_MANY_MALE");
          if(numNonSexactive>0) killerComplaints.add("ALERT_MT_IMMATURE");
          if(hasWaelsungen(objects)) {normalComplaints.add("POPE_SIBLING_MATING");}
          if(hasLineProblem(matureMales,matureFemales))
           {
            // In extended mode, the line check opens its own dialog and may mail gurus. A declined
            // answer returns false at once, before the collected complaints are shown.
            if(Standards.extendedAlertFoMatingWithoutMatchingLine())
             {
              if(!checkForMatingWithNoProperLineForOffspring(matureMales, matureFemales,true,false,false)) {return(false);}

             } 
            else {normalComplaints.add("ALERT_LINE_PROBLEM");}
           } 
          
          if(hasMiceWithSymptoms(objects)) {normalComplaints.add("POPE_MATING_WITH_SYMPTOMS");}
         }
       
        // Precise pooling is refused when the mice already fill exactly one cage on their own (see
        // alreadyPreciselyPooled).
        if(forExactPooling && alreadyPreciselyPooled(objects,group)) {killerComplaints.add("ALERT_ALREADY_POOLED");}
       
        // No target cage is given, so the ear-tag and male/female checks look only at the mice in
        // the list.
        if(DefaultManager.cvShowEarTag100Alert && hasEartag100Collision(null,objects)) {normalComplaints.add("POPE_EARTAG_100");}
      
        if(hasGommorrha(null, objects, null, null)!=null) {normalComplaints.add("POPE_CAGE_GOMORRHA");}     
       
        // Either all mice have a room or none do. If rooms are known, they must all be the same
        // room, e.g. two mice in rooms 5 and 7 give ALERT_MT_ROOMS.
        if(numNoRoom!=0 && numNoRoom!=objects.size()) {killerComplaints.add("ALERT_MT_WITH_AND_WITOUT_ROOMS");}    
        if(roomIDs.size()!=0 && roomIDs.size()!=1) {killerComplaints.add("ALERT_MT_ROOMS");}
        
       }
     }
     
    if(killerComplaints.isEmpty() && normalComplaints.isEmpty()) {return(true);}
    else
     {
      // Builds one message: a heading chosen by whether any killer complaint exists, then one
      // localized line per complaint, killer complaints first.
      StringBuilder msb=new StringBuilder();
      boolean proceedPossible=true;
      
      if(!killerComplaints.isEmpty())
       {
        proceedPossible=false;  
        msb.append(Babel.get("ALERT_MT_MATING_CRASHED"));
       } 
      else {msb.append(Babel.get("ALERT_TASK_PROBLEM"));}
  
      Iterator iterator=killerComplaints.iterator();
      while(iterator.hasNext())
       {
        String s=(String)iterator.next();
        msb.append("\n").append(Babel.get(s));
       }
      iterator=normalComplaints.iterator();
      while(iterator.hasNext())
       {
        String s=(String)iterator.next();
        msb.append("\n").append(Babel.get(s));
       }
      
      if(proceedPossible) msb.append("\n\n").append(Babel.get("POPE_CONTINUE"));
      // With a killer complaint, the dialog is OK-only and its answer is ignored, so the result is
      // always false; otherwise the user's choice is returned.
      boolean alertRes=showPopeAlert(msb.toString(),sender,!proceedPossible);
      
      if(proceedPossible){return(alertRes);}
      else {return(false);}
     }
      
   }
 
  
  //=========================================================
  public static boolean hasLineProblem(Vector matureMales,Vector matureFemales)
   {
    // Tries every male with every female and stops at the first couple for which no line for the
    // offspring can be determined (-1). With an empty list on either side, the result is false.
    Iterator iterator=matureMales.iterator();
    while(iterator.hasNext())
     {
      Mouse dad=(Mouse)iterator.next();
      Iterator iterator2=matureFemales.iterator();
      while(iterator2.hasNext())
       {
        Mouse mom=(Mouse)iterator2.next();
        long lineID=LitterHelper.determineLineIDForOffspring(mom,dad,false,-1);
        if(lineID==-1) {return(true);} //mindestens ein mal fiel kein ofspring ab
       }
     }
    return(false);
   }
  //=========================================================
  public static void fromDifferentRooms(Vector mice,boolean[] marker)
   {
    // Result is written into marker, which must have at least two entries: marker[1] tells whether
    // some mouse has no room, and marker[0] whether the mice come from more than one real room.
    HashSet roomIDs=new HashSet();
    Iterator iterator=mice.iterator();
    while(iterator.hasNext())
     {
      Mouse mouse=(Mouse)iterator.next();
      Room room=mouse.getRoom();
      // Mice with no room, or a room without an ID, all map to MINUS_EINS_L, so they count as one
      // entry in the set.
      roomIDs.add(room!=null && room.getLongID()!=null?room.getLongID():MINUS_EINS_L);
     }
    // The no-room entry is left out of the room count: rooms {5, -1} give marker[1]=true and
    // marker[0]=false, while rooms {5, 7, -1} give marker[0]=true.
    if(roomIDs.contains(MINUS_EINS_L))
     {
      marker[1]=true;
      marker[0]=roomIDs.size()>2;
     }
    else
     
     {
      marker[1]=false;
      marker[0]=roomIDs.size()>1;
     }
    roomIDs.clear();
    roomIDs=null;
   }
  //=========================================================
  public static boolean alreadyPreciselyPooled(Vector mice, String group)
   {
    // Returns true only if every mouse sits in the same cage and that cage holds exactly as many
    // mice as the list. For example, three mice in one cage holding three gives true, and holding
    // four gives false.
    Long lastID=null;
    HashSet cageIDs=new HashSet();
    Iterator iterator=mice.iterator();
    while(iterator.hasNext())
     {
      Mouse mouse=(Mouse)iterator.next();
      Cage cage=mouse.getActCage();
      // A single mouse without a cage or cage ID ends the check with false.
      if(cage==null || cage.getLongID()==null) {return(false);}
      else 
       {
        lastID=cage.getLongID();
        cageIDs.add(lastID);
       }
     }
  
    boolean res=false;
    // An empty list leaves the set empty and therefore gives false. lastID is only read when all
    // mice shared one cage ID, so it is the ID of that cage.
    if(cageIDs.size()==1)
     {
      // The cage is fetched again from the object store for the given group, and its current mouse
      // count is compared with the list size.
      Cage cage=(Cage)ObjectStore.getClientObject(2, lastID.longValue(), group);
      if(cage!=null)
       {
        Vector cageMice=cage.getActualMice();   
        if(cageMice!=null && cageMice.size()==mice.size()) res=true;
       } 
     }
  
    cageIDs.clear();
    cageIDs=null;
    
    return(res);
   }
  

  
  //***********************************************************
  public static boolean checkForRealMatingWithNoProperLineForOffspring(Vector mice)
   {
    // Empty or missing input means no mating, so nothing is checked.
    if(mice==null || mice.isEmpty()) {return(true);}
    else
     {
      Vector males=new Vector();
      Vector females=new Vector();
      // Splits the mice into male and female lists for the pairwise line check.
      Mouse.separateMiceBySex(mice,males,females);
      if(Standards.extendedAlertFoMatingWithoutMatchingLine())
       {
        // In extended mode, the shared check runs with the "real mating" flag, which changes the
        // verb in the guru mail text.
        return(checkForMatingWithNoProperLineForOffspring(males,females,false,true,false));
       }
      else
       {
        if(hasLineProblem(males,females))
         {   
          StringBuilder msb=new StringBuilder(Babel.get("ALERT_LINE_PROBLEM"));
          msb.append("\n\n").append(Babel.get("POPE_CONTINUE"));
          // The plain mode only warns: the user may continue, and no mail is sent.
          return(getAnswer(msb.toString(),false));
         } 
        else {return(true);}
       }
     }
   }
  
  //***********************************************************  
  public static boolean checkForLitterWithNoProperLineForOffspring(Mouse father, Mouse mother)
   {
    // Without both parents, no line check is possible and the litter is allowed.
    if(father==null || mother==null) {return(true);}
    else
     {
      Vector males=new Vector(1); males.add(father);
      Vector females=new Vector(1); females.add(mother);
      if(Standards.extendedAlertFoMatingWithoutMatchingLine())
       {
        // Wraps each parent in a one-element list so the same pairwise check used for matings can
        // be reused, flagged as a litter for the mail text.
        return(checkForMatingWithNoProperLineForOffspring(males,females,false,false,true));
       }
      else
       {
        if(hasLineProblem(males,females))
         {   
          StringBuilder msb=new StringBuilder(Babel.get("ALERT_LINE_PROBLEM"));
          msb.append("\n\n").append(Babel.get("POPE_CONTINUE"));
          return(getAnswer(msb.toString(),false));
         } 
        else {return(true);}
       }
     }
   }
  //***********************************************************
  public static boolean checkForEmbryoTransferAndKilltask(int taskProc, int killDate, Vector targetObjects)
   {
    // Only relevant when embryo transfer is in use and only for task procedure 2. Other procedures
    // pass unchecked.
    if(EmbryoTransfer.useEmbryoTransfer())
     {
      if(taskProc==2)
       {
        boolean hasET=false;
        Iterator iterator=targetObjects.iterator();
        // Stops at the first female with an embryo transfer covering the kill date; non-mice and
        // males are skipped.
        while(iterator.hasNext() && hasET==false)
         {
          IDObject ido=(IDObject)iterator.next();
          if(ido instanceof Mouse)
           {
            Mouse mouse=(Mouse)ido;
            if(mouse.getSex()==2)
             {
              hasET|=EmbryoTransfer.hasEmbryoTransferCoveringDate(mouse,killDate);
             }
           }
         }
        // Asks the user to confirm with OK and No buttons; the answer decides the result.
        if(hasET) return(getAnswer(Babel.get("ETR_KILLTASK_PROBLEM"),false));
        else return(true);
       }
      else return(true);
       
     }
    else return(true);   
   }
  //***********************************************************
  public static boolean checkForTaskMinMaxDateProblem(int taskProc, int date, Vector targetObjects)
   {
    // Days between today and the task date, using the system clock's day count since the epoch.
    // For example, today 20000 and date 20010 give 10.
    int dayOffset=date-((int)(System.currentTimeMillis()/86400000l));
    // A procedure of -1 means no standard task, so there are no age limits to check.
    if(taskProc!=-1)
     {
      boolean hatDrüber=false;
      boolean hatDrunter=false;
      Iterator iterator=targetObjects.iterator();
      while(iterator.hasNext())
       {
        IDObject ido=(IDObject)iterator.next();
        // Only living, visible mice are checked, and each mouse's task definition is looked up in
        // that mouse's own group.
        if(ido instanceof Mouse && ido.isAliveAndVisible())
         {
          Mouse mouse=(Mouse)ido;
          StandardTask st=StandardTask.findTask(ido.getGroup(), taskProc);
          // A limit of 0 or less counts as "not set", so only the limits that are set are checked.
          if(st!=null && (st.ivMinimumAge>0 || st.ivMaximumAge>0))
           {
            // Integer.MIN_VALUE is treated as "age unknown", and such mice are skipped.
            int ageHeute=mouse.getAgeInDays(Integer.MIN_VALUE);
            if(ageHeute!=Integer.MIN_VALUE)
             {
              // Age on the task date, e.g. 50 days today plus an offset of 10 gives 60. With a
              // minimum of 63, this marks the mouse as too young.
              int ageDann=ageHeute+dayOffset;
              if(st.ivMinimumAge>0 && ageDann<st.ivMinimumAge) {hatDrunter=true;}
              if(st.ivMaximumAge>0 && ageDann>st.ivMaximumAge) {hatDrüber=true;}
             }
           }
         }
       }
      // Both flags together get a combined message; otherwise the message for whichever limit was
      // broken is shown.
      if(hatDrüber && hatDrunter) {return(getAnswer(Babel.get("ALERT_TASK_MIN_MAX_DATE_PROBLEM"),false));}
      else if(hatDrunter) {return(getAnswer(Babel.get("ALERT_TASK_MIN_DATE_PROBLEM"),false));}
      else if(hatDrüber) {return(getAnswer(Babel.get("ALERT_TASK_MAX_DATE_PROBLEM"),false));}
      else return(true);
     }
    else return(true); 
   }
  //***********************************************************
  public static boolean checkForSecondEmbryoTransfer(int etDate, Mouse female)
   {
    if(EmbryoTransfer.useEmbryoTransfer())
     {
      // Only females (sex code 2) can carry a second embryo transfer; other sexes pass.
      if(female.getSex()==2)
       {
        // A transfer already covering etDate needs confirmation before another one is added.
        if(EmbryoTransfer.hasEmbryoTransferCoveringDate(female,etDate))
         {
          return(getAnswer(Babel.get("ETR_SECOND_ET_PROBLEM"),false));           
         } 
        else {return(true);} 
       }
      else {return(true);}
     }
    else {return(true);}   
   }
  //***********************************************************
  private static boolean checkForMatingWithNoProperLineForOffspring(Vector males,Vector females, boolean forMatingTask,boolean forRealMating, boolean forLitter)
   {
    // Only runs for mouse installations and when both sides have at least one animal; otherwise it
    // allows the action.
    if(InstallationType.isMouse() && !males.isEmpty() && !females.isEmpty())
     {
      String maleGroup=IDObject.commonGroup(males);
      String femaleGroup=IDObject.commonGroup(females);
      // Males and females must share one common group; otherwise an OK-only message is shown and
      // the mating is refused, whatever the user clicks.
      if(maleGroup==null || femaleGroup==null || !maleGroup.equals(femaleGroup))
       {
        getAnswer(Babel.get("POPE_MATING_DIFFERENT_GROUPS"),true);  
        return(false);
       }
      else
       {
        Vector<Mouse[]> problematicCouples=new Vector<Mouse[]>();
        Iterator iterator=males.iterator();
        while(iterator.hasNext())
         {
          Mouse father=(Mouse)iterator.next();
          // Only active males and females with a sex code other than 0 form candidate couples.
          // Every such pair with no determinable offspring line (-1) is collected, not just the
          // first.
          if(father.getSex()!=0 && father.isSexActive())
           {       
            Iterator iterator2=females.iterator();
            while(iterator2.hasNext())
             {
              Mouse mother=(Mouse)iterator2.next();
              if(mother.getSex()!=0 && mother.isSexActive())
               {
                long lineID=LitterHelper.determineLineIDForOffspring(mother,father,false,-1);
                if(lineID==-1)
                 {
                  problematicCouples.add(new Mouse[]{father,mother});
                 }
               }
             }    
           }
         }
        if(!problematicCouples.isEmpty()) 
         {
          //Opa regt sich auf!
          boolean res=getAnswer(getPopeMeldung("POPE_MATING_WITHOUT_MATCHING_LINE"));
          if(res)
           {
            //***** Petze an Guru der eigenen Gruppe ********
            Vector[] gurus=GuruManager.getGurunamesAndIDs(maleGroup,PopeAlert.PETZ_MATING_WITHOUT_MATCHING_LINE);
            if(!gurus[0].isEmpty())
             {
              // The group's own gurus get mouse links (forGroup true); the service group gets
              // plain names plus the animals' group name.
              petze("Mating without matching line for offspring",getPetzTextMatingWithoutLine(problematicCouples,true,forMatingTask,forRealMating,forLitter,maleGroup),maleGroup,PopeAlert.PETZ_MATING_WITHOUT_MATCHING_LINE);
             }
            //***** Petze an Guru der Servicegruppe ********
            gurus=GuruManager.getGurunamesAndIDs("service",PopeAlert.PETZ_MATING_WITHOUT_MATCHING_LINE);
            if(!gurus[0].isEmpty())
             {
              petze("Mating without matching line for offspring",getPetzTextMatingWithoutLine(problematicCouples,false,forMatingTask,forRealMating,forLitter,maleGroup),"service",PopeAlert.PETZ_MATING_WITHOUT_MATCHING_LINE);
             }
           
            // Once the user has confirmed, the result is true whether or not any mail was sent.
            return(true);
           } 
          else {return(false);} 
         }
        else {return(true);}
       }
     }
    else {return(true);}
   }
  //***********************************************************
  private static String getPetzTextMatingWithoutLine(Vector problematicCouples,boolean forGroup,boolean forMatingTask,boolean forRealMating,boolean forLitter,String animalGroup)
   {
    StringBuilder msb=new StringBuilder(400);
    // A service caretaker is described without a user name in both mail versions.
    boolean wasServiceCT=MausoleumClient.isServiceCaretaker();
    msb.append("<html><body>");
    if(forGroup)
     {
      if(wasServiceCT){msb.append("A caretaker of the service group ");}
      else {msb.append("User <b>").append(UserManager.getNameOfUser()).append("</b> ");}
     }
    else
     {
      if(wasServiceCT){msb.append("A caretaker of the service group ");}
      else {msb.append("A user from group <b>'").append(UserManager.getUser().getGroup()).append("'</b> ");}
     }
    // Exactly one of the three flags is expected to be set. It chooses the verb; with none set, no
    // verb is written.
    if(forMatingTask) {msb.append("set up a mating task ");}
    else if(forRealMating){msb.append("set up a mating ");}
    else if(forLitter){msb.append("created a litter ");} 
  
    if(!forGroup) {msb.append("for group <b>").append(animalGroup).append("</b> ");}
    
    // The singular and plural wording differ; each couple is written as "(father, mother)".
    if(problematicCouples.size()!=1)
     {
      msb.append("with these couples ");
      Iterator iterator=problematicCouples.iterator();
      while(iterator.hasNext())
       {
        Mouse[] paar=(Mouse[])iterator.next();
        msb.append("(").append(forGroup?paar[0].getLink():paar[0].getName()).append(", ");
        msb.append(forGroup?paar[1].getLink():paar[1].getName()).append(") ");
       }
     } 
    else
     {
      Mouse[] paar=(Mouse[])problematicCouples.firstElement();
      msb.append("with this couple ");  
      msb.append("(").append(forGroup?paar[0].getLink():paar[0].getName()).append(", ");
      msb.append(forGroup?paar[1].getLink():paar[1].getName()).append(") "); 
     } 
    msb.append("without a matching line for the offspring!");   

      
    return(msb.toString()); 
   }
  //***********************************************************
  public static boolean checkForCageGomorrha(long cid,Vector v,String group)
   {
    if(InstallationType.isMouse())
     {
      // A cage ID of 0 means the mice go into a new cage, so only the moved mice are checked.
      Cage cage=cid!=0?(Cage)ObjectStore.getClientObject(2, cid, group):null;
      StringBuilder linkSB=new StringBuilder();
      // linkSB collects the links of all mice in the combined set for the mail text.
      Point numMF=hasGommorrha(cage,v,linkSB,null);
      if(numMF!=null)
       {
        // Users whose role code is 42 get the plain confirmation, and no mail is sent on OK.
        if(UserManager.getRoleOfUser()==42)
         {
          return(getAnswer(getPopeMeldung("POPE_CAGE_GOMORRHA")));
         }
        else
         {
          // Everyone else gets a message that announces the mail; on OK, the group's gurus with
          // the improper-handling privilege are mailed.
          boolean res=getAnswer(getPopeMeldung("POPE_CAGE_GOMORRHA_MIT_PETZE")); 
          if(res)
           {
            // numMF.x is the male count and numMF.y the female count from hasGommorrha.
            String cids=cage==null?"a new cage":cage.getLink();
            String text=(new StringBuffer("<html><body>User <b>")).append(UserManager.getNameOfUser()).append("</b> put ").append(numMF.x).append(" male ").append(numMF.y).append(" female mice (").append(linkSB).append(") together in ").append(cids).append("!</body></html>").toString();

            //***** Petze an Guru der Gruppe ********
            PopeAlert.petze("Improper mouse handling",text,group,PopeAlert.PETZ_IMPROPER_MOUSE_HANDLING);

            return(true);
           } 
          else return(false);
         }
       }
      else return(true);
     }
    else return(true);
   }
  //***********************************************************
  public static Point hasGommorrha(Cage targetCage,Vector mice, StringBuilder linkSB,int[] aborigineNumber)
   {
    // Combines the cage's current mice with the moved mice, skipping duplicates;
    // aborigineNumber[0], if given, counts moved mice that are already in the cage.
    Vector allMice=new Vector(10);
    if(targetCage!=null) {allMice.addAll(targetCage.getActualMice());}
    if(aborigineNumber!=null) aborigineNumber[0]=0;
    Iterator iterator=mice.iterator();
    while(iterator.hasNext())
     {
      Mouse mouse=(Mouse)iterator.next();
      if(!allMice.contains(mouse)) allMice.add(mouse);
      else if(aborigineNumber!=null) aborigineNumber[0]++;
     }
    int numFemale=0;
    int numMale=0;
    Iterator iterator1=allMice.iterator();
    while(iterator1.hasNext())
     {
      Mouse m=(Mouse)iterator1.next();
      int sex=m.getSex();
      // Sex code 1 counts as male and 2 as female; other codes are counted in neither.
      if(sex==1) numMale++;
      else if(sex==2) numFemale++;
      if(linkSB!=null)
       {
        if(linkSB.length()!=0) linkSB.append(" ");
        linkSB.append(m.getLink());
       }
     }
    // A problem means more than one male together with at least one female. For example, a cage
    // with 1 male and 2 females plus 1 moved male gives Point(2,2), while a single male with any
    // number of females gives null.
    if(numMale>1 && numFemale!=0) return(new Point(numMale,numFemale));
    else return(null);
   }
  
 //***********************************************************
  public static boolean makeCompleteMatingCheck(Cage targetCage, Vector mice, Vector paarungsSammler)
   {
    if(InstallationType.isMouse())
     {
      // The collector is cleared first, so after the call it holds only the mature mice of a
      // mating, or nothing.
      paarungsSammler.clear();
      Vector allMiceCollector=new Vector();
      // allMiceCollector is filled by CageManager with all mice involved; it is used only when no
      // mating results.
      Vector matureMiceIfMating=CageManager.returnMatureMiceIfMating(targetCage,mice,allMiceCollector);
      if(matureMiceIfMating!=null) {paarungsSammler.addAll(matureMiceIfMating);}
      else if(DefaultManager.cvShowPoolDifferentLinesAlert) //NUR voellig verschiedene?
       {
        // Only when the move is not a mating, and only if that alert is enabled, mice with
        // different lines in one pool need confirmation.
        if(!checkForPoolDiferrentLines(allMiceCollector)) {return(false);}
       }
      
      
      // The three mating checks run in order on the mature mice, and the first declined dialog
      // stops with false. With an empty collector, none of them shows a dialog.
      if(!checkForRealMatingWithNoProperLineForOffspring(paarungsSammler)){return(false);}
      
      if(!checkForSiblingMating(paarungsSammler)){return(false);}
      
      if(!checkForMatingOfMiceWithSymptoms(paarungsSammler)){return(false);}       
     }
    return(true);
   }
  
  //***********************************************************
  private static boolean checkForPoolDiferrentLines(Vector mice)
   {
    if(InstallationType.isMouse() && DefaultManager.cvShowPoolDifferentLinesAlert)
     {
      HashSet<Long> hs=new HashSet<Long>();
      Iterator iterator=mice.iterator();
      while(iterator.hasNext())
       {
        Mouse mouse=(Mouse)iterator.next();
        // Mice without a line ID share the MINUS_EINS_L entry, so a pool mixing lined and unlined
        // mice counts as two lines.
        Long lineID=(Long)mouse.get("MOS_LINEID");
        hs.add(lineID==null?MINUS_EINS_L:lineID);
       }
      if(hs.size()!=1) return(getAnswer(getPopeMeldung("POPE_DIFFERENT_LINES")));
      else return(true);
     }
    else return(true);
   }
  
  //***********************************************************
  private static boolean checkForMatingOfMiceWithSymptoms(Vector mice)
   {
    // Gives a confirmation dialog only when at least one of the mice has a symptom list of type 2.
    if(InstallationType.isMouse()&& hasMiceWithSymptoms(mice)){return(getAnswer(getPopeMeldung("POPE_MATING_WITH_SYMPTOMS")));}
    else return(true);
   }  
  //***********************************************************
  private static boolean hasMiceWithSymptoms(Vector mice)
   {
    if(InstallationType.isMouse())
     {
      Iterator iterator=mice.iterator();
      while(iterator.hasNext())
       {
        Mouse mouse=(Mouse)iterator.next();
        // Returns as soon as one mouse's symptom list type is 2; any other type passes.
        if(MResult.getSymptomListType(mouse)==2)
         {
          return(true);
         }
       }
     }
    return(false);
   }  
  //***********************************************************
  private static boolean checkForSiblingMating(Vector cmice)
   {
    if(InstallationType.isMouse() && hasWaelsungen(cmice)) {return(getAnswer(getPopeMeldung("POPE_SIBLING_MATING")));}
    else {return(true);}
   }
  //***********************************************************
  /**
   * @param cmice
   * @return true, wenn Waelsungen dabei
   */
  private static boolean hasWaelsungen(Vector cmice)
   {
    // Needs a mouse installation and the sibling alert switched on; otherwise it always returns
    // false.
    if(InstallationType.isMouse() && DefaultManager.cvShowWaelsungenAlert)
     {
      HashSet frauenEltern = new HashSet(5);
      HashSet maennerEltern = new HashSet(5);
  
      Iterator iter=cmice.iterator();
      while(iter.hasNext())
       {
        Mouse mouse=(Mouse)iter.next();
        Long fid=(Long)mouse.get("MOS_FATHER");
        Long mid=(Long)mouse.get("MOS_MOTHER");
        // Mice lacking a recorded father or mother cannot be matched as siblings and are skipped.
        if(fid!=null && mid!=null)
         {
          LongPunkt eltern = new LongPunkt(fid, mid);
          int sex =mouse.getSex();
          // Females (sex code 2) go on one side and every other sex code on the other, so two
          // same-side siblings never count. Only a parent pair seen on both sides does: a female
          // with parents (4,9) plus a male with parents (4,9) gives true.
          HashSet meineSeite = (sex==2)?frauenEltern:maennerEltern;
          HashSet andereSeite = (sex==2)?maennerEltern:frauenEltern;
      
          if(andereSeite.contains(eltern))
           {
            frauenEltern.clear(); frauenEltern = null;
            maennerEltern.clear(); maennerEltern = null;
            return(true);     
           } 
          else {meineSeite.add(eltern);} 
         }
       }
      frauenEltern.clear(); frauenEltern = null;
      maennerEltern.clear(); maennerEltern = null;
      return(false);
     }
    else {return(false);}
   }
  //***********************************************************
  public static boolean checkForEartagCollision(int startEartag, String prefix, Vector maeuse)
   {
    boolean res=true;
    if(DefaultManager.cvShowEarTagAlert)
     {
      // Asks MouseManager for the first ear tag that would collide when tagging the mice from
      // startEartag with the prefix; null means no collision.
      String fcet=MouseManager.getFirstCollisionEartag(startEartag,prefix,maeuse);
      if(fcet!=null)
       {
        String s=getPopeMeldung("POPE_EARTAG_DOUBLE");
        // The colliding tag replaces the _EARTAG_ placeholder in the localized message.
        s=StringHelper.gSub(s,"_EARTAG_",fcet);
        res=getAnswer(s);   
       } 
     }  
    return(res);
   }
  //***********************************************************
  public static boolean hasEartag100Collision(Cage cage,Vector mice)
   {
    // Compares ear tags modulo 100, so only the last two digits matter: 105 and 205 both give 5
    // and collide.
    if(DefaultManager.cvShowEarTag100Alert)
     {
      HashSet hs=new HashSet();
    
      if(cage!=null)
       {
        // Cage mice are only added to the set, so clashes among them alone are not reported; only
        // a moved mouse clashing with the cage or with another moved mouse is.
        Iterator iterator=cage.getActualMice().iterator();
        while(iterator.hasNext())
         {
          Mouse maus=(Mouse)iterator.next();
          Integer oet=(Integer)maus.get("MOS_EARTAG");
          if(oet!=null) hs.add(new Integer(oet.intValue()%100));
         }  
       }
     
     
      Iterator iterator=mice.iterator();
      while(iterator.hasNext())
       {
        Mouse maus=(Mouse)iterator.next();
        Integer oet=(Integer)maus.get("MOS_EARTAG");
        if(oet!=null)
         {
          oet=(Integer)maus.get("MOS_EARTAG");
          if(oet!=null) 
           {
            oet=new Integer(oet.intValue()%100);
            if(hs.contains(oet)) {hs.clear(); hs=null; return(true);} 
            else hs.add(oet);
           }
         }
       }   
     
     
      hs.clear(); hs=null;
     }
    return(false);
   }
  //***********************************************************
  public static boolean checkForEartag100Collision(long cid,Vector mice,String group)
   {
    boolean res=true;
    if(DefaultManager.cvShowEarTag100Alert)
     {
      // A cage ID of 0 means no existing cage, so only the moved mice are compared with each
      // other.
      Cage cage=cid!=0?(Cage)ObjectStore.getClientObject(2, cid, group):null;
      if(hasEartag100Collision(cage,mice))
       {
        res=getAnswer(getPopeMeldung("POPE_EARTAG_100"));   
       } 
     }
    return(res); 
   }
  //***********************************************************
  public static boolean checkForCageNumberCollision(Cage cage,int wantedCageNumber)
   {
    // Compares the wanted number with the CAG_PSEUDOID of every other cage in the same group that
    // has no super cage; the cage being edited is skipped by its ID.
    long cageID=cage.getID();
    Vector v=CageManager.cvInstance.getActualObjectVector(cage.getGroup());
    for(int i=0;i<v.size();i++)
     {
      Cage c=(Cage)v.elementAt(i);
      // A cage without CAG_PSEUDOID reads as 0 here, so wanting number 0 matches such cages.
      if(!c.hasSuperCage() && c.getID()!=cageID && c.getInt("CAG_PSEUDOID",0)==wantedCageNumber) return(getAnswer(getPopeMeldung("POPE_CAGE_DOUBLE")));
     } 
    return(true); 
   }

  //***********************************************************
  public static boolean checkForRoomSecurity(Vector mice, Vector cages, Cage targetCage, Rack targetRack, Room targetRoom,Vector changingMice)
   {
    //Die targetXYZ jeweils UEBER das Superding, und zwar so:
    //target = targetCage oder targetRack
    //targetRoom= targetRoom oder Zielroom vom target
    
    int targetSecurityLevel=0;
    // A value of -1 stands for "no target room"; it is also the default passed to getTopLevelID.
    long targetRoomTopLevelID=-1l;
    
    // If no room is given, the target is taken from the target cage, or else from the target rack.
    if(targetRoom==null)
     {
      if(targetCage!=null) targetRoom=targetCage.getRoom();
      else if(targetRack!=null) targetRoom=targetRack.getRoom();
     }  
    
    if(targetRoom!=null)
     {
      targetSecurityLevel=targetRoom.getInt("ROM_SECURITY",0);
      targetRoomTopLevelID=targetRoom.getTopLevelID(targetRoomTopLevelID);
     } 
    
    // Without explicit mice, the mice of the given cages are checked; with neither, the list stays
    // empty and the move is allowed.
    if(mice==null)
     {
      mice=new Vector();
      if(cages!=null)
       {
        Iterator iter=cages.iterator();
        while(iter.hasNext())
         {
          Cage cage=(Cage)iter.next();
          mice.addAll(cage.getActualMice());
         }
       } 
     }  
    if(mice.isEmpty()) return(true);
    
    // The mice must share one group; a null common group refuses the move without any dialog.
    String group=IDObject.commonGroup(mice); 
    if(group==null) {return(false);}
    {   
    // changingMice, supplied by the caller, receives each mouse whose top-level room will change,
    // including mice without a room when the target has one. It is filled before any dialog, so it
    // is set even if the move is refused later.
    Iterator iter=mice.iterator();
    while(iter.hasNext())
     {
      Mouse m=(Mouse)iter.next();
      Room room=m.getRoom();
      if(room==null) {if(targetRoomTopLevelID!=-1) changingMice.add(m);}
      else 
       {
        if(room.getTopLevelID(-1l)!=targetRoomTopLevelID) changingMice.add(m);
       } 
     }
    
    
    // The security check runs only when the target room is known and has a security level other
    // than 0.
    if(targetRoom!=null && targetRoomTopLevelID!=-1l && targetSecurityLevel!=0)
     {
      String rids=targetRoom.getName();
      boolean alertNecessary=false;
      boolean commentNecessary=false;
      String mids=""; 
      iter=mice.iterator();
      while(iter.hasNext())
       {
        Mouse m=(Mouse)iter.next();
        Room room=m.getRoom();
    
        // Only mice coming from a different top-level room with a security level other than 0
        // matter; their links are joined with ", " for the mail.
        if(room!=null && room.getTopLevelID(-1l)!=targetRoomTopLevelID)
         {
          int roomSec=room.getInt("ROM_SECURITY",0);
          if(roomSec!=0)
           {
            alertNecessary=true;
            if(mids.length()!=0) mids=(new StringBuffer(String.valueOf(mids))).append(", ").toString();
            mids=(new StringBuffer(String.valueOf(mids))).append(m.getLink()).toString();
        
            // If any such source room has a lower level than the target, e.g. source 1 and target
            // 3, the user must also enter a comment.
            if(roomSec<targetSecurityLevel)
             {
              commentNecessary=true;
             }
           } 
         }
       } 
      if(alertNecessary)
       {
        boolean res=false;
        String body=null;
        if(commentNecessary)
         {
          res=getAnswer(getPopeMeldung("POPE_ROOM_MOVE_EXTRA")); 
          if(res)
           {
            // Cancelling the comment request (null text) refuses the move even though the first
            // dialog was confirmed.
            String text=MoreTextRequester.getText(Inspector.getInspector(), Babel.get("TRANSFER_COMMENT"),true);
            if(text==null) return(false);
            body=(new StringBuffer("<html><body>User <b>")).append(UserManager.getNameOfUser()).append("</b> of group <b>").append(UserManager.getGroupOfUser()).append("</b> transferred animals ").append(mids).append(" (group: ").append(group).append(") to room ").append(rids).append(" with higher security level!").append("\n---- Comment from User ").append(UserManager.getNameOfUser()).append(" ----\n").append(text).append("</body></html>").toString();
           } 
         } 
        else
         {
          res=getAnswer(getPopeMeldung("POPE_ROOM_MOVE")); 
          if(res)
           {
            body=(new StringBuffer("<html><body>User <b>")).append(UserManager.getNameOfUser()).append("</b> of group <b>").append(UserManager.getGroupOfUser()).append("</b> transferred animals ").append(mids).append(" (group: ").append(group).append(") to room ").append(rids).append(" with lower or equal security level!").append("</body></html>").toString();
           }
         } 
        
        
        if(res)
         {
          // Mails are sent only for service caretakers and regular or TG service users. The
          // service group is also mailed if the user is a service caretaker or the target room is
          // shared with other groups.
          if(MausoleumClient.isServiceCaretaker() || MausoleumClient.isRegularOrTGService())
           {
            //***** Petze an Guru der eigenen Gruppe ********
            PopeAlert.petze("Animal transfer between rooms",body,group,PopeAlert.PETZ_MOUSE_ROOM_TRANSFER);
            //***** Petze an Guru der Servicegruppe ********
            if(MausoleumClient.isServiceCaretaker() || targetRoom.isSharedWithOtherGroups()) {PopeAlert.petze("Animal transfer between rooms",body,"service",PopeAlert.PETZ_MOUSE_ROOM_TRANSFER);}
           }
          return(true);  
         } 
        else return(false); 
       }
      else  return(true);
     }
    else return(true);    
    }
   }

  //***********************************************************
  public static void petze(String header, String body, String group, String petzPrivilege)
   {
    // Builds a system mail addressed to the given group with the header as subject and body as
    // text, clears the attachment fields, and sends it to the group's gurus who hold
    // petzPrivilege.
    Mail brief=Mail.getSystemMail();
    brief.set("MAI_RGROUP", group);
    brief.set("MAI_SUBJECT",header);
    brief.set("MAI_TEXT",body);
    brief.set("MAI_ATTINFO",null);
    brief.set("MAI_ATTACHMENT",null);
    brief.versendeDichAnGurus(new String[]{group},petzPrivilege);
   }
  //***********************************************************
  public static boolean checkSex(Vector mice,String alertBabel)
   {
    Iterator iterator=mice.iterator();
    while(iterator.hasNext())
     {
      Mouse mouse=(Mouse)iterator.next();
      // The first mouse with a sex code other than 0 triggers one confirmation, whose answer is
      // returned; later mice are not looked at.
      if(mouse.getSex()!=0) {return(getAnswer(getPopeMeldung(alertBabel)));}  
     }
    return(true);   
   }
  //***********************************************************
  public static boolean settingOk(Vector v,String tag, String alertBabel)
   {
    // Delegates with no tolerable value, so any value already set triggers the alert.
    return(settingOk(v, tag, alertBabel, null));   
   }
  //***********************************************************
  public static boolean settingOk(Vector v,String tag, String alertBabel,Object tolerable)
   {
    for(int i=0;i<v.size();i++)
     {
      IDObject m=(IDObject)v.elementAt(i);
      Object schonDa=m.get(tag);
      // A value equal to tolerable is accepted. The first object with any other non-null value
      // triggers one confirmation, whose answer is returned.
      if(schonDa!=null && !schonDa.equals(tolerable)) 
       {
        return(getAnswer(getPopeMeldung(alertBabel)));
       }
     }  
    return(true);
   }
  
  //***********************************************************
  
  public static boolean getAnswer(String meldung)
   {
    // Opens a dialog with OK and No buttons on the inspector window and returns whether OK was
    // pressed, read as soon as setVisible returns.
    PopeAlert pa=new PopeAlert(meldung,Inspector.getInspector(),false);
    pa.setVisible(true);
    return(pa.ivWarOK);
   }
  /**
   * Same as getAnswer(String), but onlyOK is passed on to the dialog.
   */
  public static boolean getAnswer(String meldung,boolean onlyOK)
  {
   PopeAlert pa=new PopeAlert(meldung,Inspector.getInspector(),onlyOK);
   pa.setVisible(true);
   return(pa.ivWarOK);
  }
  
  /**
   * Uses the given dialog as owner; onlyOk removes the No button, as init shows.
   */
  public static boolean showPopeAlert(String s, JDialog sender, boolean onlyOk)
   {
    PopeAlert pa=new PopeAlert(s,sender,onlyOk);
    pa.setVisible(true);
    
    return(pa.ivWarOK);
   }
  

  
  /**
   * Constructor for a Frame owner; it hands false to init, so its onlyOk argument has no effect.
   */
  private PopeAlert(String s,Frame sender,boolean onlyOk)
   {
    super(sender,TOTWIDTH,TOTHEIGHT); 
    init(s,false);     
   }
  /**
   * Constructor for a JDialog owner; onlyOk is passed to init.
   */
  private PopeAlert(String s,JDialog sender,boolean onlyOk)
  {
   super(sender,TOTWIDTH,TOTHEIGHT); 
   init(s,onlyOk);     
  }
    
  private void init(String meldung,boolean onlyOk)
   {
    setTitle(Babel.get("MOUSE_POPE_SAYS"));
   
    // The image size is read with a null observer, so the layout depends on the image being fully
    // loaded by then.
    int imgHeight=POPE_IMAGE.getHeight(null);
    int imgWidth=POPE_IMAGE.getWidth(null);
   
    // The text height is estimated twice, with font SP16 here and with the SB18 component below;
    // the larger of the two and the image height sets the upper area.
    int textHeight=TextWrapComponent.getNecessaryHeight(meldung, TEXT_WIDTH, FontManager.getFont("SP16"));
    int obenHeight=imgHeight;
    if(textHeight>obenHeight) obenHeight=textHeight;
   
    JLabel popeLabel=new JLabel(new ImageIcon(POPE_IMAGE));
    addAndApplyBounds(popeLabel,MARGIN,MARGIN,imgWidth,imgHeight);
   
    TextWrapComponentInitiale twc=new TextWrapComponentInitiale(meldung,FontManager.getFont("SB18"),TEXT_WIDTH,1112);
    int twcHeight=twc.getNecessaryHeight();
    addAndApplyBounds(twc,2*MARGIN+imgWidth,MARGIN,TEXT_WIDTH,twcHeight);
   
    int realUpperHeight=obenHeight;
    if(twcHeight>realUpperHeight) realUpperHeight=twcHeight;
    // Width is three margins plus image and text width. With a scale of 1 and a 100-pixel image,
    // this gives 30+100+400=530.
    int breite=3*MARGIN+imgWidth+TEXT_WIDTH;
    int hoehe=3*MARGIN+realUpperHeight+BUT_HEIGHT;
   
    if(onlyOk)
     {
      // In OK-only mode the No button is removed and the OK button spans the whole width between
      // the margins.
      super.remove(ivNoButton);
      applyBounds(ivOkButton,MARGIN,2*MARGIN+realUpperHeight,breite-2*MARGIN,BUT_HEIGHT);
     }
    else     
     {
      // Two buttons share the width left after three margins; the OK button gets the odd pixel,
      // e.g. 501 is split into 250 for No and 251 for OK.
      int gbbr=breite-3*MARGIN;
      int bbr1=gbbr/2;
      int bbr2=gbbr-bbr1;
      applyBounds(ivNoButton,MARGIN,2*MARGIN+realUpperHeight,bbr1,BUT_HEIGHT);
      applyBounds(ivOkButton,2*MARGIN+bbr1,2*MARGIN+realUpperHeight,bbr2,BUT_HEIGHT);
     } 
   
    pack();
    // The computed size is set after pack, so it replaces both the packed size and the initial
    // TOTWIDTH by TOTHEIGHT.
    setInnerSize(breite,hoehe);
   }

  
  
  

 }
