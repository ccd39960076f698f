/*
 * Shows a dialog with one row per locus of a line, where the user picks a genotype in a combo box,
 * and applies the choices to a set of mice when OK is pressed. Two static entry points build the
 * requester: one checks that the mice share a group and a non-breeder line, and one takes a line
 * directly. Each row is a LocusZeile that owns its label, its combo box and the list of genotypes
 * the combo offers. On OK, a non-null inspector panel makes the requester send one command per
 * mouse and locus, and may finish the genotyping task. Without a panel it writes the merged
 * genotypes straight into each mouse.
 */
package mausoleum.requester.mouse;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import mausoleum.alert.Alert;
import mausoleum.helper.FontManager;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanel;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.line.Line;
import mausoleum.locus.Locus;
import mausoleum.locus.LocusAndAlleles;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.TaskExtended;
import mausoleum.requester.BasicRequester;
import mausoleum.ui.UIDef;

/**
 * A requester letting the user choose, per locus of the line, a genotype
 * to set for selected mice.
 *
 */
public class SelectGenotypeRequester extends BasicRequester
 {
	private static final long serialVersionUID 		  = 1L;
private static final int BREITE       = UIDef.getScaled(300);
private static final int HOEHE	      = UIDef.getScaled(300);
private static final int INTER_LINE	  = UIDef.getScaled(5);
private static final int LINE_HEIGHT  = UIDef.getScaled(26);
private static final int LABEL_WIDTH  = UIDef.getScaled(100);
/**
 * Default width of the combo column: the dialog width less three margins and the label column. The
 * constructor widens both columns to the widest preferred size.
 */
private static final int COMBO_WIDTH  = BREITE - (3 * UIDef.RAND)
                                         - LABEL_WIDTH;

/**
 * A non-null panel makes OKPressed send commands; null makes it write genotypes directly into the
 * mice.
 */
private InspectorPanel ivPanel 		= null;
private Vector 		ivMice        = null;
/**
 * One LocusZeile per entry of the locus array, in array order.
 */
private Vector 		ivLocusLines  = new Vector();
//**************************************************************************
public static void setGenotype(Vector mice, InspectorPanel inspectorPanel)
 {
  // Mice from more than one group get no requester, since commonGroup then returns null.
  String group = IDObject.commonGroup(mice);
  if (group != null)
   {
	long lineID = Mouse.getCommonMouseRefID(mice, "MOS_LINEID", 0, 0);
	if (lineID > 0)
	 {
	  Line line = ((Mouse)mice.firstElement()).getLine();
      if (line != null && !line.isBreeder())
       {
        LocusAndAlleles[] laaArray = (LocusAndAlleles[])line.get("LIN_LOCIALLELES");
        if (laaArray != null && laaArray.length != 0)
         {
          // The common sex chooses the mode: 1 gives 1, 2 gives 2, and mixed or any other value
          // keeps 3; getListOfGenotypes receives the mode when it builds each row's list.
          int sexmode = 3;
          int mcs     = Mouse.getCommonSex(mice, 0, -1);
          if (mcs == 1)   sexmode = 1;
          else
          if (mcs == 2) sexmode = 2;

		  // An undefined locus makes LocusZeile throw IllegalArgumentException, which is shown
		  // here as an alert instead of a dialog.
		  try
		   {
	        new SelectGenotypeRequester(mice, laaArray,
		                                sexmode, inspectorPanel, group, false);
		   }
		  catch (IllegalArgumentException e)
		   {Alert.showAlert(e.getMessage(), true);}
		  catch (Exception e) {}
         }
       }
     }
   }
 }
//**************************************************************************
public static void setGenotype(Vector mice, Line line)
 {
  // Unlike the other entry point, this does no group or common-line check, and line must be
  // non-null. Mode 4, stress rule mode and a null panel make OK write genotypes directly into the
  // mice.
  LocusAndAlleles[] laaArray = (LocusAndAlleles[])line.get("LIN_LOCIALLELES");
  if (laaArray != null && laaArray.length != 0)
   {
    int sexmode = 4;
	try
	 {
      new SelectGenotypeRequester(mice, laaArray,
	                              sexmode, null, line.getGroup(), true);
	 }
	catch (IllegalArgumentException e)
	 {Alert.showAlert(e.getMessage(), true);}
   }
 }
//**************************************************************************
private SelectGenotypeRequester(Vector mice, LocusAndAlleles[] laaArray, int sexmode,
                                InspectorPanel inspectorPanel, String group, boolean stressRuleMode)
 		throws IllegalArgumentException
 {
  super(Inspector.getInspector(), BREITE, HOEHE);
  ivMice    = mice;
  ivPanel   = inspectorPanel;

  setTitle(Babel.get("SETGENOTYPE"));

  int y = UIDef.RAND;
  // All rows are built before layout so their preferred widths can be measured.
  for (int i = 0; i < laaArray.length; i++)
   {
	LocusZeile ll = new LocusZeile(laaArray[i], sexmode, group, stressRuleMode);
	ivLocusLines.addElement(ll);
   }
  // Each column takes the larger of its default width and the widest preferred size among the
  // rows; gesw is the full inner width.
  int maxlw = LABEL_WIDTH;
  int maxrw = COMBO_WIDTH;

  for (Iterator iterator = ivLocusLines.iterator(); iterator.hasNext(); )
   {
	LocusZeile lz = (LocusZeile)iterator.next();
	int w = lz.ivLocusNameLabel.getPreferredSize().width;
	if (w > maxlw) maxlw = w;
	w = lz.ivGenotypesCombo.getPreferredSize().width;
	if (w > maxrw) maxrw = w;
   }
  int x1   = UIDef.RAND;
  int x2   = x1 + maxlw + UIDef.INNER_RAND;
  int gesw = x2 + maxrw + UIDef.RAND;
        
  // Each row moves y down by LINE_HEIGHT plus INTER_LINE, so three loci take 3 × (26 + 5) scaled
  // units before the OK button.
  for (Iterator iterator = ivLocusLines.iterator(); iterator.hasNext(); )
   {
	LocusZeile ll = (LocusZeile)iterator.next();
	addAndApplyBounds(ll.ivLocusNameLabel, x1, y, maxlw, LINE_HEIGHT);
	addAndApplyBounds(ll.ivGenotypesCombo, x2, y, maxrw, LINE_HEIGHT);
	y += LINE_HEIGHT + INTER_LINE;
   }

  // OK is the only button and spans the full width between the margins.
  applyBounds(ivOkButton, UIDef.RAND, y, gesw - 2 * UIDef.RAND, UIDef.BUT_HEIGHT);
  y	+= UIDef.BUT_HEIGHT + UIDef.RAND;

  setInnerSize(gesw, y);
  setVisible(true);
 }
//**************************************************************************
public void OKPressed()
 {
  if (ivPanel != null) // inspector mode: changes are sent as commands
   {
    // Commands are run in one group, so mice without a common group get no commands.
    String commonGroup = IDObject.commonGroup(ivMice);
    if (commonGroup != null)
     {
      boolean somethingChanged = false;
      for (Iterator iter  = ivLocusLines.iterator(); iter.hasNext(); )
       {
        LocusZeile ll = (LocusZeile)iter.next();
        // Index 0 is the no-op entry, so any other selection counts as a change.
        somethingChanged |= ll.somethingChanged();
       }
      if (somethingChanged)
       {
        StringBuffer msb = new StringBuffer();
        // Commands from all rows go into one buffer; rows left unchanged add empty strings.
        for (Iterator iter1 = ivLocusLines.iterator(); iter1.hasNext(); )
         {
          LocusZeile ll = (LocusZeile)iter1.next();
          msb.append(ll.getYourCommand(ivMice));
         }
        for (Iterator iter2 = ivMice.iterator(); iter2.hasNext(); )
         {
          Mouse mouse = (Mouse)iter2.next();
          // A mouse gets TASK_AC_GENOTYPE marked finished only if every row leaves it complete.
          // The task entry goes into the same buffer, so it is sent in the same batch.
          boolean komplett = true;
		  for (Iterator iter21 = ivLocusLines.iterator(); iter21.hasNext(); )
		   {
			LocusZeile ll = (LocusZeile)iter21.next();
			if (!ll.isMouseCompleteForLocus(mouse)) komplett = false;
		   }
          if (komplett)
		   TaskExtended.addTaskFinishsToComBuff(mouse, mouse.getTaskKey(),
		                               "TASK_AC_GENOTYPE", 0, msb, MyDate.HEUTE);
         }
        String com = msb.toString().trim();
        // Whitespace-only output is not sent.
        if (com.length() != 0) InspectorCommandSender.executeCommand(com, commonGroup);
       }
     }
   }
  else
  if (ivMice != null && !ivMice.isEmpty() && ivLocusLines != null && !ivLocusLines.isEmpty())
   {
    // Maps locus ID to the chosen entry; if two rows share a locus ID, the later row wins.
    Hashtable  lalHT  = new Hashtable(ivLocusLines.size());
    for (Iterator iter = ivLocusLines.iterator(); iter.hasNext(); )
     {
      LocusZeile ll = (LocusZeile)iter.next();
      LocusAndAlleles lal = ll.getSelectedLAL();
	  lalHT.put(new Long(lal.ivLocusID), lal);
     }

    for (Iterator iter1 = ivMice.iterator(); iter1.hasNext(); )
	 manageMouse((Mouse)iter1.next(), lalHT);
   }
  // Base OK handling runs after either branch.
  super.OKPressed();
 }
//**************************************************************************
public boolean okAndNoWanted() {return false;}
public boolean onlyOKWanted  () {return true;}
//**************************************************************************
private void manageMouse(Mouse mouse, Hashtable lalHT)
 {
  // Merges the chosen entries into the mouse's stored genotypes, keyed by locus ID. Example: the
  // mouse holds A and B, and the choices are A = remove, B = keep, C = a genotype; the result is B
  // and C.
  Hashtable			  mlalHT      = new Hashtable(lalHT.size());
  LocusAndAlleles[]   lalarr      = (LocusAndAlleles[])mouse.get("MOS_LOCUSGENOTYPES");
  Enumeration		  en		  = null;
  if (lalarr != null)
   for (int i = 0; i < lalarr.length; i++)
    mlalHT.put(new Long(lalarr[i].ivLocusID), lalarr[i]);
  for (en = lalHT.keys(); en.hasMoreElements(); )
   {
	Long key = (Long)en.nextElement();
	LocusAndAlleles lal = (LocusAndAlleles)lalHT.get(key);
	// Null alleles (the remove entry) drop the locus, the @DONIX@ marker keeps the stored value,
	// and anything else replaces it.
	if (lal.ivAllele == null) mlalHT.remove(key);
	else
	if (lal.ivAllele.length == 1 && lal.ivAllele[0].equals("@DONIX@"))
	 {
	  // keep the mouse's current genotype for this locus
	 }
	else
	 mlalHT.put(key, lal);
   }
  if (!mlalHT.isEmpty())
   {
	lalarr = new LocusAndAlleles[mlalHT.size()];
	int pos = 0;
	// The order follows the Hashtable's enumeration, not the locus order of the line.
	for (en = mlalHT.elements(); en.hasMoreElements(); pos++)
	 lalarr[pos] = (LocusAndAlleles)en.nextElement();
	mouse.set("MOS_LOCUSGENOTYPES", lalarr);
   }
  else
   mouse.set("MOS_LOCUSGENOTYPES", null);
 }
//**************************************************************************
class LocusZeile
 {
  /**
   * The line's entry for this locus; its alleles are passed to getListOfGenotypes.
   */
  private LocusAndAlleles ivLAL                    	     = null;
  private JLabel 	  	  ivLocusNameLabel 	     	     = null;
  private JComboBox 	  ivGenotypesCombo   	 		 = null;
  /**
   * The genotypes shown after the fixed entries of the combo, in the same order.
   */
  private Vector          ivPossibleLocusAndAlleles      = null;
  private boolean         ivStressRuleMode               = false;
  //**************************************************************************
  private LocusZeile(LocusAndAlleles lal, int sexmode, String group, boolean stressRuleMode)
   {
    ivLAL        = lal;
    ivStressRuleMode = stressRuleMode;
    // A locus missing from the client store aborts building the whole requester; setGenotype
    // catches the exception.
    Locus	locus = (Locus)ObjectStore.getClientObject(14, ivLAL.ivLocusID, group);
    if (locus == null)
     throw new IllegalArgumentException("Locus undefined");

	String locusName = locus.getBrowseName();

    ivLocusNameLabel = new JLabel(locusName);
    ivLocusNameLabel.setFont(FontManager.getFont("SSB14"));
    ivLocusNameLabel.setOpaque(false);
    ivPossibleLocusAndAlleles = locus.getListOfGenotypes(sexmode,
                                                         ivLAL.ivAllele, false);
                                                     
    Vector displayGenotypes = new Vector();
    
    // In stress rule mode, index 0 means "doesn't matter" and genotypes start at 1. Otherwise 0
    // means "don't change", 1 means "remove" and genotypes start at 2. getSelectedLAL and
    // isMouseCompleteForLocus depend on these offsets.
    if (stressRuleMode)
     displayGenotypes.addElement(new StringBuffer("<html><b>").append(Babel.get("DOESNTMATTER")).append("</b></html>").toString());

    else
     {
      displayGenotypes.addElement(new StringBuffer("<html><b>").append(Babel.get("DONTCHANGE")).append("</b></html>").toString());
      displayGenotypes.addElement(new StringBuffer("<html><b>").append(Babel.get("REMOVEGENOTYPE")).append("</b></html>").toString());
     }
     
	 for (int i = 0; i < ivPossibleLocusAndAlleles.size();i++)
	  {
		LocusAndAlleles laa = (LocusAndAlleles)ivPossibleLocusAndAlleles.elementAt(i);	  
	  	displayGenotypes.addElement(laa.toGenotypeStringMultiFont(group));										  
	  }	
     
    ivGenotypesCombo = new JComboBox(displayGenotypes);
    ivGenotypesCombo.setFont(FontManager.getFont("SSP12"));
   }
  //**************************************************************************
  private boolean somethingChanged()
   { 
    // Index 0 is the no-op entry in both modes.
    if (ivGenotypesCombo.getSelectedIndex() != 0) return true;
    else return false;
   }
  //**************************************************************************
  private LocusAndAlleles getSelectedLAL()
   {
	// Turns the combo index back into an entry. Example in normal mode: index 3 gives
	// elementAt(1), the second genotype.
	int selind = ivGenotypesCombo.getSelectedIndex();
	if (ivStressRuleMode)
	 {
	  if (selind == 0)
	   return new LocusAndAlleles(ivLAL.ivLocusID, "@DONIX@");
	  else
	   return (LocusAndAlleles)ivPossibleLocusAndAlleles.elementAt(selind - 1);
	}
	else
	 {
      // Index 1 is the remove entry, built from the locus ID alone.
      if      (selind == 1) return new LocusAndAlleles(ivLAL.ivLocusID);
      else if (selind == 0) return new LocusAndAlleles(ivLAL.ivLocusID, "@DONIX@");
      else
       return (LocusAndAlleles)ivPossibleLocusAndAlleles.elementAt(selind - 2);
    }
   }
  //**************************************************************************
  private String getYourCommand(Vector mice)
   {
    StringBuffer msb = new StringBuffer();
    LocusAndAlleles toSend = getSelectedLAL();
    // A keep-marker row sends nothing.
    if (toSend.ivAllele != null && toSend.ivAllele.length == 1 && toSend.ivAllele[0].equals("@DONIX@")) return "";
    // The data is encoded once and reused for every mouse.
    String transferString = Base64Manager.encodeBase64(toSend.getTransportString());
	for (int i = 0; i < mice.size(); i++)
	 {
      Mouse mausi = (Mouse)mice.elementAt(i);
      // One line per mouse: service room tag, MCLocG, mouse ID, encoded data, newline.
      msb.append(CommandManagerExecutive.getServiceRoomTag(mausi, ""));
      msb.append("MCLocG").append(" ");
      msb.append(mausi.getID()).append(" ");
      msb.append(transferString).append("\n");
     }
    return msb.toString();
   }
  //**************************************************************************
  private boolean isMouseCompleteForLocus(Mouse mouse)
   {
    int ind = ivGenotypesCombo.getSelectedIndex();
    // No selection or the remove entry means incomplete, and an explicit genotype means complete.
    // The keep entry depends on the genotype already stored in the mouse.
    if (ind == -1) return false;
    if (ind == 1)  return false;
    if (ivGenotypesCombo.getSelectedIndex() > 1)
     return true;
    return Mouse.isGenotypeComplete(mouse, ivLAL.ivLocusID);
   }
  //**************************************************************************
 }
//**************************************************************************
}
