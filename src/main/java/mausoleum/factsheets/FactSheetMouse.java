package mausoleum.factsheets;

import de.mellerel.netobjects.objectstore.IndexObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;

import mausoleum.cage.Cage;
import mausoleum.cage.colors.SexColor;
import mausoleum.experiment.Experiment;
import mausoleum.gui.ColorManager;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.NumberFormatter;
import mausoleum.idobjectgroup.IDObjectGroup;
import mausoleum.idobjectgroup.IDObjectGroupManager;
import mausoleum.inspector.MousePlugDateObject;
import mausoleum.license.License;
import mausoleum.line.Line;
import mausoleum.main.DefaultManager;
import mausoleum.mouse.CoatColor;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;
import mausoleum.mouse.TissueSample;
import mausoleum.mouse.tierschutz.TierSchutz;
import mausoleum.printing.util.Wurf;
import mausoleum.rack.Rack;
import mausoleum.result.MResult;
import mausoleum.result.MResultWrapper;
import mausoleum.result.SpecialResultHelper;
import mausoleum.room.Room;
import mausoleum.strain.Strain;
import mausoleum.ui.UIDef;
import mausoleum.visit.Visit;

public class FactSheetMouse extends  FactSheet
{
	public static String SEL_GENERAL     = "FSM_SEL_GENERAL";
	public static String SEL_COMMENT     = "FSM_SEL_COMMENT";
	public static String SEL_VISIT       = "FSM_SEL_VISIT";
	public static String SEL_MATING      = "FSM_SEL_MATING";
	public static String SEL_MATING_EXT  = "FSM_SEL_MATING_EXT";
	public static String SEL_PLUG_DATE   = "FSM_SEL_PLUGDATE";
	public static String SEL_PLUG_REPORT = "FSM_SEL_PLUGREPORT";
	public static String SEL_RESULTS     = "FSM_SEL_RESULTS";
	public static String SEL_TISSUE_SAMPLES = "FSM_SEL_TISSUE_SAMPLES";
	public static String SEL_HEALTHREPORTS = "FSM_SEL_HEALTHREPORTS";
	public static String SEL_STRESS_DETAILS     = "FSM_SEL_STRESS_DETAILS";
	public static String SEL_STRESS_DETAILS_EXT = "FSM_SEL_STRESS_DETAILS_EXT";
	
	
	
	private static final int MAX_RES_TEXT_WIDTH = 200;
	private static final int MAX_SMP_COMMENT_TEXT_WIDTH = 150;
	private static final int MAX_HEALTH_OBSERVATION_TEXT_WIDTH = 250;
	
	private static final NumberFormat DF1 = new DecimalFormat("#0.0");
	public static final NumberFormat DF2 = new DecimalFormat("#0.000");
	
	
	
	public FactSheetMouse()
	{
	}

	public int addPrintElements(String group, Object object, int curY, int pageWidth, Vector target, HashSet selection, String sonderVorspann)
	{
		int labelWidth = 120;
		int startX = labelWidth + UIDef.INNER_RAND;
		int width = pageWidth - startX;
		
		if ( object instanceof Mouse)
		{
			Mouse mouse = (Mouse) object;
			String mgroup = mouse.getGroup();
			
			curY = createStandardStartLines(mouse,  Babel.get("FS_M_FOR_MOUSE") + " " + mouse.getIDStringForReports(false), curY, startX, pageWidth, target, null, sonderVorspann);
	
	
			// Licenses
			if ( (selection == null) || selection.contains(SEL_GENERAL) || selection.contains(SEL_STRESS_DETAILS) || selection.contains(SEL_STRESS_DETAILS_EXT))
			{
				Vector licV = mouse.getLicenses(null);
				if ( licV != null)
				{
					Iterator iterator = licV.iterator();
					while ( iterator.hasNext())
					{
						License license = (License) iterator.next();
						curY = addLine(Babel.get("FS_M_LICENSE"), license.getBrowseName(), startX,  curY, target, null, IDObjectMerker.getLink(license, null));
					}
				}
				if ( (selection != null) && (selection.contains(SEL_STRESS_DETAILS) ||selection.contains(SEL_STRESS_DETAILS_EXT) ))
					curY += 10;
				
			}
	
			// GENERAL
			if ( (selection == null) || selection.contains(SEL_GENERAL) )
			{
				if ( mouse.getDate("MOS_BIRTHDAY") != null)
					curY = addLine(Babel.get("FS_M_BIRTHDAY"), DatumFormat.getJustDateString(mouse.getDate("MOS_BIRTHDAY")), startX,  curY, target);
			
				curY = addRelative(mgroup, mouse.getLong("MOS_MOTHER", 0), Babel.get("FS_M_MOTHER"), curY, startX, target);
				
				curY = addRelative(mgroup, mouse.getLong("MOS_FATHER", 0), Babel.get("FS_M_FATHER"), curY, startX, target);
	
				curY = addRelative(mgroup, mouse.getLong("MOS_FOSTID", 0), Babel.get("FS_M_FOSTER"), curY, startX, target);
			
				if ( mouse.getBoolean("MOS_ABGESMAN", false) )
					curY = addLine("", Babel.get("WEANED_MANUALLY"), startX, curY, target);
		
				
				String s = mouse.getGenerationString(true);
				if ( (s != null) && (s.trim().length() != 0) )
				{
					curY = addLine(Babel.get("GENERATION_FS"), s, startX, curY, target);
				}
					
				
				curY += 3;
			
				if ( mouse.get( "MOS_EARTAG") != null)
					curY = addLine(Babel.get("FS_M_EARTAG"), mouse.getCLLWEartagString( null,true, true), startX,  curY, target);
		
				curY = addStringAttrLine( Babel.get("FS_AN_TAG"), mouse, "MOS_ANTAG", startX, curY, target);
			
			
				char mark = mouse.getChar("MOS_FLAG");
				if ( mark == '\u0001')
					curY = addLine(Babel.get("FS_MARK"), "" + (char)0x261E, startX, curY, target);
				else if ( mark != (char)0)
				{
					char[] ica = new char[1]; ica[0] = mark;
					curY = addLine(Babel.get("FS_MARK"), new String(ica), startX, curY, target);
				}
					
				
				long[] ownerIDs = (long[]) mouse.get("MOS_OWNER");
				long[] ownerGroupIDs = (long[]) mouse.get("MOS_OWNERGROUPS");
				if ( (ownerIDs == null) && (ownerGroupIDs == null) )
					curY = addLine(Babel.get("FS_M_OWNER"), Babel.get("ALL"), startX,  curY, target);
				else
				{
					Vector owners = new Vector();
					StringBuffer msb = new StringBuffer();
					if ( ownerIDs != null)
					{
						for( int ij=0; ij<ownerIDs.length; ij++)
						{
							String oname = Babel.get("UNKNOWN");
							User owner = UserManager.getUser( ownerIDs[ij], mgroup);
							if ( owner != null)
							{
								oname = owner.getString( "USR_NAME", oname);
								owners.add( owner);
							}
							if ( msb.length() != 0)
								msb.append( ", ");
							msb.append( oname);
						}
					}
					if ( ownerGroupIDs != null)
					{
						for( int ij=0; ij<ownerGroupIDs.length; ij++)
						{
							String oname = Babel.get("UNKNOWN");
							IDObjectGroup iog = (IDObjectGroup) IDObjectGroupManager.cvInstance.getObject( ownerGroupIDs[ij], mgroup);
							if ( iog != null)
							{
								oname = iog.getName();
								owners.add( iog);
							}
							if ( msb.length() != 0)
								msb.append( ", ");
							msb.append( oname);
						}
					}
					curY = addLongText( Babel.get("FS_M_OWNER"), msb.toString(), startX, width, curY, target, null, IDObjectMerker.getLink( owners, null));
				}
				
				
				if ( mouse.isAlive() )
				{
					curY = addLine(Babel.get("FS_M_STATUS"), Babel.get("FS_M_STATUS_ALIVE"), startX, curY, target);
				}
				else
				{
					curY = addLine(Babel.get("FS_M_STATUS"), Babel.get("FS_M_STATUS_GONE"), startX, curY, target);
				}
			
				curY += 3;
			
				String variant = "";
				switch ( mouse.getSexVariant(0))
				{
					case 128:  variant = ", " +  Babel.get("STERILE"); break;
					case 64:   variant = ", " +  Babel.get("VASECTOMIZED"); break; 
				}
				switch ( mouse.getSex())
				{
					case 1:   curY = addLine(Babel.get("FS_M_SEX"), Babel.get("FS_M_MALE")  +  variant , startX, curY, target); break;
					case 2:   curY = addLine(Babel.get("FS_M_SEX"), Babel.get("FS_M_FEMALE") + variant, startX, curY, target); break;
					default:  curY = addLine(Babel.get("FS_M_SEX"), Babel.get("FS_UNDEFINED")  + variant , startX, curY, target); break;
				}
			
			
			
			
				Cage cage = mouse.getActCage();
				if ( cage != null)
				{
					curY = addLine(Babel.get("FS_M_ACTCAGE"), cage.getLabelIDString(), startX, curY, target,  null, IDObjectMerker.getLink(cage, null));
				
					Rack rack = cage.getSuperCageIfThere().getRack();
					if ( rack != null)
					{
						curY = addLine(Babel.get("FS_RACK"), rack.getName(), startX, curY, target, null, IDObjectMerker.getLink(rack,null));
						Room room = (Room) ObjectStore.getClientObject( 10, rack.getLong( "RCK_ROOM", 0), rack.getGroup());
						if ( room != null)
							curY = addLine(Babel.get("FS_ROOM"), room.getString("ROM_NAME", Babel.get("unknown")), startX, curY, target, null, IDObjectMerker.getLink(room,null));
					}
				}
			
			
				long[] kidIDs = (long[]) mouse.get("MOS_KID");
				if ( (kidIDs != null) && (kidIDs.length != 0) )
				{
					curY += 3;
					curY = addLine(Babel.get("FS_M_KIDS"), Integer.toString( kidIDs.length), startX,  curY, target,  null, IDObjectMerker.getLink(kidIDs, null, 1, mgroup));
				}
			
				int matlim = mouse.getInt("MOS_MATLIM", -1);
				if ( matlim != -1)
				{
					curY = addLine(Babel.get("FS_MATLIM"), Integer.toString( matlim), startX, curY, target);
				}
			
			
				curY += 3;
				int coatColor = mouse.getCoatColor();
				if ( coatColor != Integer.MIN_VALUE)
				{
					Color c = CoatColor.getColor( coatColor);
					if ( c != null)
					{
						curY += 3;
						target.addElement( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("COAT_COLOR"), STANDARD_FONT));
						PrintElementFactSheet pen = PrintElementFactSheet.getTextElement( startX, curY, " " + CoatColor.getDescr( coatColor, true, "") + " ", FETT_FONT, c, 0);
						pen.ivBorderColor = Color.black;
						pen.ivForeground = ColorManager.getForegroundColorForBackground( c);
						pen.ivFramed = true;
						target.addElement( pen);
						curY += STANDARD_FONT.getSize() + 2 + 3;
					}
				}
				
				IndexObject[] strains = (IndexObject[]) mouse.get("MOS_STRAIN");
				if ( strains != null)
				{
					Vector strainSammler = new Vector();
					StringBuffer mstr = new StringBuffer();
					for(int iii=0; iii < strains.length; iii++)
					{
						IndexObject mto = strains[iii];
						Strain str = (Strain) ObjectStore.getClientObject( 8, mto.ivObjectID, mgroup);
						if ( str == null)
							mstr.append( "Unknown Strain");
						else
						{
							strainSammler.add( str);
							mstr.append(  str.getString( "STR_NAME") );
						}
						mstr.append( " (" ).append( NumberFormatter.STRAIN_FROMATTER.format( mto.ivNumber)).append( ") ");
					}					
					curY = addLongText( Babel.get("FS_M_STRAIN"), mstr.toString(), startX, width, curY, target,  null, IDObjectMerker.getLink( strainSammler, null) );
				}
				
				Line line = mouse.getLine();
				if ( line != null)
					curY = addLine( Babel.get("FS_M_LINE"), line.getBrowseName(), startX, curY, target, null, IDObjectMerker.getLink( line, null) );
				String gt = mouse.getGenotype();
				if ( gt != null && !gt.equals("?") && gt.length() != 0)
					curY = addLine(Babel.get("FS_M_GENOTYPE"), gt, startX, curY, target);
				
				
				long[] cohortIDs = (long[]) mouse.get( "MOS_COHORTS");
				if ( cohortIDs != null)
				{
					Vector cohorts = new Vector();
					StringBuffer msb = new StringBuffer();
					for( int ij=0; ij<cohortIDs.length; ij++)
					{
						String oname = Babel.get("UNKNOWN");
						IDObjectGroup iog = (IDObjectGroup) IDObjectGroupManager.cvInstance.getObject( cohortIDs[ij], mgroup);
						if ( iog != null)
						{
							oname = iog.getName();
							cohorts.add( iog);
						}
						if ( msb.length() != 0)
							msb.append( ", ");
						msb.append( oname);
					}
					curY = addLongText( Babel.get("FS_M_COHORTS"), msb.toString(), startX, width, curY, target, null, IDObjectMerker.getLink( cohorts, null));
				}
				curY += 15;
			}
		
			
			// Comment
			if ( (selection == null) || selection.contains(SEL_COMMENT)   )
				curY = addLongStringSector(Babel.get("FS_COMMENT"), mouse.getString("MOS_COMMENT",null), curY, pageWidth, target);
			
			// Litters
			if ( (selection == null) || selection.contains(SEL_MATING)   )
			{
				Vector wuerfe = Wurf.getWuerfeForFactsheet(mouse);
				if ( (wuerfe != null) && !wuerfe.isEmpty() ) 
				{
					curY = createPEHeader( curY, target, Babel.get("FS_M_LITTERS"), pageWidth);
					curY = collectWurfElementLines(mouse, wuerfe, target, curY, pageWidth, mgroup);
					curY += 15;
				}
				Vector performances = MatingPerformance.getMatingPerformanceObjects( mouse, group);
				if ( (performances != null) && !performances.isEmpty() ) 
				{
					curY = createPEHeader( curY, target, Babel.get("FS_M_MATING_PERFORMANCES"), pageWidth);
					curY = collectPerformanceLines( performances, target, curY, pageWidth);
					curY += 15;
				}
			}
			
			// Litters extended
			if ( (selection != null) &&  selection.contains(SEL_MATING_EXT)   )
			{
				Vector wuerfe = Wurf.getWuerfeForFactsheet(mouse);
				if ( (wuerfe != null) && !wuerfe.isEmpty() ) 
				{
					curY = createPEHeader( curY, target, Babel.get("FS_M_LITTERS"), pageWidth);
					curY = collectWurfElementLinesExt(mouse, wuerfe, target, curY, pageWidth, mgroup);
					curY += 15;
				}
				Vector performances = MatingPerformance.getMatingPerformanceObjects( mouse, group);
				if ( (performances != null) && !performances.isEmpty() ) 
				{
					curY = createPEHeader( curY, target, Babel.get("FS_M_MATING_PERFORMANCES"), pageWidth);
					curY = collectPerformanceLines( performances, target, curY, pageWidth);
					curY += 15;
				}
			}
		
			// Visit Reports
			if ( (selection == null) || selection.contains(SEL_VISIT)   )
			{
				HashMap allCages = VisitReport.collectCages(mouse);
				if ( (allCages != null) && (!allCages.isEmpty()) )
				{
					curY = createPEHeader( curY, target, Babel.get("FS_M_VISITS"), pageWidth);
					curY = collectVisitElementLines(mouse, allCages, target, curY, pageWidth);
					curY += 15;
				}
			}
		
	
			//plugdates
			if ( (selection == null) || selection.contains(SEL_PLUG_DATE) )
			{
	
				Vector plugdates = new Vector();
				MousePlugDateObject.addPlugDates( mouse, plugdates);
				if (!plugdates.isEmpty() )
				{
					curY = createPEHeader(curY, target, Babel.get("FS_M_PLUGDATES"), pageWidth);
					for ( int i = 0; i < plugdates.size(); i++)
					{
						MousePlugDateObject mpdo = (MousePlugDateObject) plugdates.elementAt( i);
						String dateStr = "?";
						if ( mpdo.ivDatum != Integer.MIN_VALUE)
							dateStr = DatumFormat.getJustDateString( new Date( new MyDate( mpdo.ivDatum).getTime() ));
						if ( mpdo.ivIsCurrentPlugAlert )
						{
							target.add( PrintElementFactSheet.getTextElement( 0, curY, dateStr, FETT_FONT));
							curY += FETT_FONT.getSize() + 2;
						}
						else
						{
							target.add( PrintElementFactSheet.getTextElement( 0, curY, dateStr, STANDARD_FONT));
							curY += STANDARD_FONT.getSize() + 2;
						}	
					}
				}
			}
		
		
			// Plug Reports
			if ( (selection == null) || selection.contains(SEL_PLUG_REPORT)   )
			{
				Vector plugReps = PlugReport.getPlugReportObjects( mouse, System.currentTimeMillis()); 
				if ( (plugReps != null) && (!plugReps.isEmpty()) )
				{
					curY = createPEHeader( curY, target, Babel.get("FS_M_PLUG_REPORT"), pageWidth);
					curY = collectPlugReportLines(plugReps, target, curY, pageWidth);
					curY += 15;
				}
			}
		
			// mresults
			if ( (selection == null) || selection.contains(SEL_RESULTS)   )
			{
				Vector results = (Vector) mouse.get( "MOS_MRESULTS" );
				if ( results != null && !results.isEmpty() )
				{
					// wrappen und bereinigen!!
					Vector wrappers = new Vector(results.size());
					Iterator iterator = results.iterator();
					while ( iterator.hasNext())
					{
						MResult mres = (MResult) iterator.next();
						if ( MResult.isRegularResult(mres))
							wrappers.add( new MResultWrapper( mouse, mres));
					}
					if ( !wrappers.isEmpty() )
					{
						curY = createPEHeader( curY, target, Babel.get("FS_M_RESULTS"), pageWidth);
						curY = collectResultLines(wrappers, target, curY, pageWidth, true);
						curY += 15;
						
					}
				}
			}
		
			
			// Tissue samples
			if ( (selection == null) || selection.contains(SEL_TISSUE_SAMPLES)   )
			{
				Vector samples = new Vector();
				TissueSample.getTissueSamples( mouse, samples);
				if ( !samples.isEmpty() )
				{
					curY = createPEHeader( curY, target, Babel.get("TISSUE_SAMPLES"), pageWidth);
					curY = collectTissueSampleLines(samples, target, curY, pageWidth);
					curY += 15;
				}
		
			}
		
			Vector wrappers = new Vector();
	
			// Gesundheitsreports
			Vector results = (Vector) mouse.get( "MOS_MRESULTS" );
			if ( (selection == null) || selection.contains(SEL_HEALTHREPORTS)   )
			{
				curY = makeSpecResLines( mouse, wrappers, results, -42, Babel.get("FS_M_HEALTHREPORTS"), curY, pageWidth, target, false);
			}
			
			if ( TierSchutz.isLineEvaluationPossible()   &&    
				 ( (selection == null) || selection.contains( SEL_STRESS_DETAILS) || selection.contains( SEL_STRESS_DETAILS_EXT)) )
			{
				boolean extended = (selection != null) && selection.contains(SEL_STRESS_DETAILS_EXT);
				
				String pre = Babel.get("STRESS_EVALUATION") + " / ";
				curY = makeSpecResLines( mouse, wrappers, results, -43, pre + Babel.get("TASK_TS_EVAL_D1_WURFBEURTEILUNG"), curY, pageWidth, target, extended);
				curY = makeSpecResLines( mouse, wrappers, results, -44, pre + Babel.get("TASK_TS_EVAL_D1_ABSETZBEURTEILUNG"), curY, pageWidth, target, extended);
				curY = makeSpecResLines( mouse, wrappers, results, -45, pre + Babel.get("TASK_TS_EVAL_D1_BEURTEILUNG_EINZELTIER"), curY, pageWidth, target, extended);
			}
		}
		return  curY;
	}

	
	private static int makeSpecResLines(Mouse mouse, Vector wrappers, Vector results, long expID, String titel, int curY, int pageWidth, Vector target, boolean extended) 
	{
		wrappers.clear();
		if ( results != null && !results.isEmpty() )
		{
			Iterator iterator = results.iterator();
			while ( iterator.hasNext())
			{
				MResult mres = (MResult) iterator.next();
				if (  mres.ivExpID == expID)
					wrappers.add( new MResultWrapper( mouse, mres));
			}					
		}
		if ( !wrappers.isEmpty() )
		{
			curY = createPEHeader( curY, target, titel, pageWidth);
			curY = collectSpecialResultReportLines(wrappers, target, curY, pageWidth, extended);
			curY += 15;
		}
		return curY;
	}
	
	
	private static int addRelative( final String group, final long relID, final String function, int curY, int startX, Vector target)
	{
		Mouse relative = MouseManager.getMouse(relID, group);
		if ( relative != null)
		{
			curY = addLine(function, relative.getIDStringForReports(false), startX,  curY, target, null,  IDObjectMerker.getLink(  relative, null));
		}
		return curY;
	}

	private static int collectPerformanceLines(Vector performances, Vector target, int curY, int width)
	{
		Vector lines = new Vector();
		Vector horizLineYPos = new Vector();
		Vector lineYs = new Vector();
		
		horizLineYPos.add( new Integer( curY));
		lineYs.add( new Integer( curY));
		
		curY += 4;
		Vector line = new Vector();
		lines.add( line);
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_M_PARTNER"), TABHEADER_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_M_PUPS"), TABHEADER_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_M_DAYS"), TABHEADER_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_M_WEEKS"), TABHEADER_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_M_PERFOMANCE_BRUCH"), TABHEADER_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_M_PERFOMANCE_ZAHL"), TABHEADER_FONT));
		curY += TABHEADER_FONT.getSize() + 2;
		curY += 4;
		
		Iterator iter = performances.iterator();
		while ( iter.hasNext())
		{
			line = new Vector();
			lines.add( line);
			horizLineYPos.add( new Integer( curY));
			lineYs.add( new Integer( curY));
			curY += 3;
		
			MatingPerformanceObject mpo = (MatingPerformanceObject) iter.next();
		
			int wochen = (mpo.ivTage + 4) / 7;
			line.add( PrintElementFactSheet.getTextElement( 0, curY, mpo.ivPartner[0].getIDStringForReports(false), FETT_FONT, IDObjectMerker.getLink( mpo.ivPartner[0], null)));
			line.add( PrintElementFactSheet.getTextElement( 0, curY, Integer.toString( mpo.ivKids.size()), FETT_FONT, 4, IDObjectMerker.getLink( mpo.ivKids, null)));
			line.add( PrintElementFactSheet.getTextElement( 0, curY, Integer.toString( mpo.ivTage), FETT_FONT, 4));
			line.add( PrintElementFactSheet.getTextElement( 0, curY, Integer.toString( wochen), FETT_FONT, 4));
			line.add( PrintElementFactSheet.getTextElement( 0, curY, mpo.ivKids.size() + " / " + wochen, FETT_FONT, 4));
			line.add( PrintElementFactSheet.getTextElement( 0, curY, DF2.format( mpo.ivPerformance), FETT_FONT, 4));
		
			curY += STANDARD_FONT.getSize() + 2;
			
			lineYs.add( new Integer( curY));
			line = new Vector();
			lines.add( line);
			
			StringBuilder msb = new StringBuilder( "      ");
			if ( mpo.ivStartDate != Integer.MIN_VALUE)
				msb.append( DatumFormat.getJustDateString( mpo.ivStartDate));
			msb.append( " - ");
			if ( mpo.ivEndDate != Integer.MIN_VALUE)
				msb.append( DatumFormat.getJustDateString( mpo.ivEndDate));
			if ( mpo.ivVisitCount > 1 )
				msb.append( " [").append( mpo.ivVisitCount).append( "]");
			
			line.add( PrintElementFactSheet.getTextElement( 0, curY, msb.toString(), FONT_KLEIN, null));
			
			curY += STANDARD_FONT.getSize() + 2;
			curY += 3;
		}
		lineYs.add( new Integer( curY));
		horizLineYPos.add( new Integer( curY));
		return createTable( lines, horizLineYPos, target, width, lineYs, null, null);
	}
	
	private static int collectWurfElementLines( Mouse mouse, Vector wuerfe, Vector target, int curY, int width, String mgroup)
	{
		Vector sWsammlerM = new Vector(), sWsammlerF = new Vector(), sWsammlerU = new Vector(), sWsammlerT = new Vector();
		Vector lines = new Vector();
		Vector horizLineYPos = new Vector();
		Vector lineYs = new Vector();
		
		
		horizLineYPos.add( new Integer( curY));
		lineYs.add( new Integer( curY));
		
		curY += 4;
		Vector line = new Vector();
		lines.add( line);
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_M_DATE"), TABHEADER_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_M_PARTNER"), TABHEADER_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_M_PUPS"), TABHEADER_FONT));
		
		line.add( PrintElementFactSheet.getTextElement( 0, curY, DefaultManager.getMale(), TABHEADER_FONT, 0));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, DefaultManager.getFemale(), TABHEADER_FONT, 0));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, "?", TABHEADER_FONT, 0));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, "T", TABHEADER_FONT, 0));
	
		
		curY += TABHEADER_FONT.getSize() + 2;
		curY += 4;
		
		int numMale = 0;
		int numFemale = 0;
		int numTotal = 0;
		Vector sammlerM = new Vector();
		Vector sammlerF = new Vector();
		Vector sammlerU = new Vector();
		Vector sammlerT = new Vector();
		Iterator iter = wuerfe.iterator();
		while ( iter.hasNext())
		{
			horizLineYPos.add( new Integer( curY));
			lineYs.add( new Integer( curY));
			curY += 3;
			Wurf wurf = (Wurf) iter.next();
			int anz = wurf.ivNumBornTotal;
			
			numMale += wurf.ivNumMaleBorn;
			numFemale += wurf.ivNumFemaleBorn;
			numTotal += wurf.ivNumBornTotal;
			wurf.addMiceToSexTargets( sammlerM, sammlerF, sammlerU, sammlerT);
			
			sWsammlerM.clear(); sWsammlerF.clear();  sWsammlerU.clear();  sWsammlerT.clear();
			wurf.addMiceToSexTargets( sWsammlerM, sWsammlerF, sWsammlerU, sWsammlerT);
			
			for (int i=0; i<anz; i++)
			{
				line = new Vector();
				lines.add( line);
				if ( i==0 )
				{
					line.add( PrintElementFactSheet.getTextElement( 0, curY, DatumFormat.getJustDateString(wurf.ivDay), FETT_FONT));
					Mouse mii = null;
					if ( mouse.getSex() == 1)
						mii = MouseManager.getMouse(wurf.ivMotherID, mgroup); 
					else
						mii = MouseManager.getMouse(wurf.ivFatherID, mgroup); 
					if ( mii != null)
						line.add( PrintElementFactSheet.getTextElement( 0, curY, mii.getIDStringForReports(false), FETT_FONT, IDObjectMerker.getLink( mii, null)));
					else
						line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
				}
				else
				{
					lineYs.add( new Integer( curY));
					line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
					line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
				}
				if ( wurf.ivKids != null && i < wurf.ivKids.size())
				{
					Mouse kid = (Mouse) wurf.ivKids.elementAt( i);
					line.add( PrintElementFactSheet.getTextElement( 0, curY, kid.getIDStringForReports(false), FETT_FONT, IDObjectMerker.getLink( kid, null)));
				}
				else
					line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
				
				if ( i==0 )
				{
					line.add( PrintElementFactSheet.getTextElement( 0, curY, Integer.toString(wurf.ivNumMaleBorn), FETT_FONT, 4, IDObjectMerker.getLink( sWsammlerM, null)));
					line.add( PrintElementFactSheet.getTextElement( 0, curY, Integer.toString(wurf.ivNumFemaleBorn), FETT_FONT, 4, IDObjectMerker.getLink( sWsammlerF, null)));
					line.add( PrintElementFactSheet.getTextElement( 0, curY, Integer.toString(wurf.ivNumBornTotal - wurf.ivNumMaleBorn - wurf.ivNumFemaleBorn), FETT_FONT, 4, IDObjectMerker.getLink( sWsammlerU, null)));
					line.add( PrintElementFactSheet.getTextElement( 0, curY, Integer.toString(wurf.ivNumBornTotal), FETT_FONT, 4, IDObjectMerker.getLink( sWsammlerT, null)));
				}
				else
				{
					line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
					line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
					line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
					line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
				}
				curY += STANDARD_FONT.getSize() + 2;
				curY += 3;
			}
		}
		
		horizLineYPos.add( new Integer( curY));
		lineYs.add( new Integer( curY));
		curY += 4;
		line = new Vector();
		lines.add( line);
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_M_TOTAL"), FETT_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Integer.toString(numMale), FETT_FONT, 4, IDObjectMerker.getLink( sammlerM, null)));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Integer.toString(numFemale), FETT_FONT, 4, IDObjectMerker.getLink( sammlerF, null)));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Integer.toString(numTotal - numMale - numFemale), FETT_FONT, 4, IDObjectMerker.getLink( sammlerU, null)));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Integer.toString(numTotal), FETT_FONT, 4, IDObjectMerker.getLink( sammlerT, null)));

		curY += TABHEADER_FONT.getSize() + 2;
		curY += 4;
		
		lineYs.add( new Integer( curY));
		horizLineYPos.add( new Integer( curY));
		curY += 4;
		line = new Vector();
		lines.add( line);
		double amale = ((double)numMale / (double)wuerfe.size());
		double afemale = ((double)numFemale / (double)wuerfe.size());
		double aunknown = ((double)(numTotal - numMale - numFemale) / (double)wuerfe.size());
		double atotal = ((double)numTotal / (double)wuerfe.size());
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_M_AVERAGE"), FETT_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, formatDouble( amale), FETT_FONT, 4));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, formatDouble( afemale), FETT_FONT, 4));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, formatDouble( aunknown), FETT_FONT, 4));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, formatDouble( atotal), FETT_FONT, 4));

		curY += FETT_FONT.getSize() + 2;
		curY += 4;
		
		lineYs.add( new Integer( curY));
		horizLineYPos.add( new Integer( curY));
		return createTable( lines, horizLineYPos, target, width, lineYs, null, null);
	}
	

	private static int collectWurfElementLinesExt( Mouse mouse, Vector wuerfe, Vector target, int curY, int width, String mgroup)
	{
		Vector sWsammlerM = new Vector(), sWsammlerF = new Vector(), sWsammlerU = new Vector(), sWsammlerT = new Vector();
		Vector lines = new Vector();
		Vector horizLineYPos = new Vector();
		Vector lineYs = new Vector();
		
		
		horizLineYPos.add( new Integer( curY));
		lineYs.add( new Integer( curY));
		
		curY += 4;
		Vector line = new Vector();
		lines.add( line);
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_M_DATE"), TABHEADER_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_M_CAGE"), TABHEADER_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_MOUSE"), TABHEADER_FONT));
		
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_M_LINE"), TABHEADER_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_M_GENOTYPE"), TABHEADER_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_M_DEATH"), TABHEADER_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_M_COMMENT"), TABHEADER_FONT));

		line.add( PrintElementFactSheet.getTextElement( 0, curY, DefaultManager.getMale(), TABHEADER_FONT, 0));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, DefaultManager.getFemale(), TABHEADER_FONT, 0));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, "?", TABHEADER_FONT, 0));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, "T", TABHEADER_FONT, 0));
	
		curY += TABHEADER_FONT.getSize() + 2;
		curY += 4;
		
		int numMale = 0;
		int numFemale = 0;
		int numTotal = 0;
		Vector sammlerM = new Vector();
		Vector sammlerF = new Vector();
		Vector sammlerU = new Vector();
		Vector sammlerT = new Vector();
		Iterator iter = wuerfe.iterator();
		while ( iter.hasNext())
		{
			horizLineYPos.add( new Integer( curY));
			lineYs.add( new Integer( curY));
			curY += 3;
			Wurf wurf = (Wurf) iter.next();
			
			numMale += wurf.ivNumMaleBorn;
			numFemale += wurf.ivNumFemaleBorn;
			numTotal += wurf.ivNumBornTotal;
			wurf.addMiceToSexTargets( sammlerM, sammlerF, sammlerU, sammlerT);
			
			sWsammlerM.clear(); sWsammlerF.clear();  sWsammlerU.clear();  sWsammlerT.clear();
			wurf.addMiceToSexTargets( sWsammlerM, sWsammlerF, sWsammlerU, sWsammlerT);
			
			boolean headerWarDa = false;
			Mouse mii = MouseManager.getMouse(wurf.ivMotherID, mgroup); 
			if ( mii != null)
			{
				lineYs.add( new Integer( curY));
				curY = createExtendedParentLine( mii, SexColor.FEMALE_EXTREME_LIGHT, wurf, lines, curY, headerWarDa, sWsammlerM, sWsammlerF, sWsammlerU, sWsammlerT);
				headerWarDa = true;
			}
			mii = MouseManager.getMouse(wurf.ivFatherID, mgroup); 
			if ( mii != null)
			{
				lineYs.add( new Integer( curY));
				curY = createExtendedParentLine( mii, SexColor.MALE_EXTREME_LIGHT,  wurf, lines, curY, headerWarDa, sWsammlerM, sWsammlerF, sWsammlerU, sWsammlerT);
				headerWarDa = true;
			}
			
			Iterator iterator = wurf.ivKids.iterator();
			while ( iterator.hasNext())
			{
				Mouse kid = (Mouse) iterator.next();
				lineYs.add( new Integer( curY));
				line = new Vector();
				lines.add( line);

				line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
				line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
				line.add( PrintElementFactSheet.getTextElement( 0, curY, kid.getIDStringForReports(false), FETT_FONT, IDObjectMerker.getLink( kid, null)));
				line.add( PrintElementFactSheet.getTextElement( 0, curY, kid.getCLLWLineString(), FETT_FONT, null));
				line.add( PrintElementFactSheet.getTextElement( 0, curY, kid.getGenotype(""), FETT_FONT, null));
				Date dod = kid.getDate("IDO_END_DATE");
				if ( dod != null)
					line.add( PrintElementFactSheet.getTextElement( 0, curY, DatumFormat.getJustDateString(MyDate.getTage(dod)), FETT_FONT, null));
				else
					line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT, null));

				String comment = kid.getString( "MOS_COMMENT", "                       ");
				PrintElementFactSheet pefs = PrintElementFactSheet.getTextElementMaxWidthSingleLine( 0, curY, comment, FETT_FONT, 120);
				line.add( pefs); 

				line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
				line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
				line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
				line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));

				curY += STANDARD_FONT.getSize() + 2;
				curY += 3;
			}
		}
		
		horizLineYPos.add( new Integer( curY));
		lineYs.add( new Integer( curY));
		curY += 4;
		line = new Vector();
		lines.add( line);
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_M_TOTAL"), FETT_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
		
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Integer.toString(numMale), FETT_FONT, 4, IDObjectMerker.getLink( sammlerM, null)));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Integer.toString(numFemale), FETT_FONT, 4, IDObjectMerker.getLink( sammlerF, null)));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Integer.toString(numTotal - numMale - numFemale), FETT_FONT, 4, IDObjectMerker.getLink( sammlerU, null)));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Integer.toString(numTotal), FETT_FONT, 4, IDObjectMerker.getLink( sammlerT, null)));

		curY += TABHEADER_FONT.getSize() + 2;
		curY += 4;
		lineYs.add( new Integer( curY));
		horizLineYPos.add( new Integer( curY));
		curY += 4;
		line = new Vector();
		lines.add( line);
		double amale = ((double)numMale / (double)wuerfe.size());
		double afemale = ((double)numFemale / (double)wuerfe.size());
		double aunknown = ((double)(numTotal - numMale - numFemale) / (double)wuerfe.size());
		double atotal = ((double)numTotal / (double)wuerfe.size());
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_M_AVERAGE"), FETT_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
		
		line.add( PrintElementFactSheet.getTextElement( 0, curY, formatDouble( amale), FETT_FONT, 4));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, formatDouble( afemale), FETT_FONT, 4));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, formatDouble( aunknown), FETT_FONT, 4));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, formatDouble( atotal), FETT_FONT, 4));

		curY += FETT_FONT.getSize() + 2;
		curY += 4;
		
		lineYs.add( new Integer( curY));
		horizLineYPos.add( new Integer( curY));
		return createTable( lines, horizLineYPos, target, width, lineYs, null, null);
	}
	
	
	private static int createExtendedParentLine(final Mouse mii, Color col, final Wurf wurf, final Vector lines, int                   curY, 
															 	boolean                  headerWarDa,
																final Vector             sWsammlerM,
																final Vector             sWsammlerF,
																final Vector             sWsammlerU,
																final Vector             sWsammlerT)
	{
		Vector line = new Vector();
		lines.add( line);
		
		if ( !headerWarDa)
		{
			line.add( PrintElementFactSheet.getTextElement( 0, curY, DatumFormat.getJustDateString(wurf.ivDay), FETT_FONT));
			Cage cage = wurf.getCage();
			if ( cage != null)
				line.add( PrintElementFactSheet.getTextElement( 0, curY, cage.getLabelIDString(), FETT_FONT));
			else
				line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
		}
		else
		{
			line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
			line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
		}
		line.add( PrintElementFactSheet.getTextElement( 0, curY, mii.getIDStringForReports(false), FETT_FONT, IDObjectMerker.getLink( mii, null), col));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, mii.getCLLWLineString(), FETT_FONT, null, col));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, mii.getGenotype(""), FETT_FONT, null, col));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT, null, col));
		String comment = mii.getString( "MOS_COMMENT", " ");
		PrintElementFactSheet pefs = PrintElementFactSheet.getTextElementMaxWidthSingleLine( 0, curY, comment, FETT_FONT, 120);
		line.add( pefs); 
		
		if ( !headerWarDa)
		{
			line.add( PrintElementFactSheet.getTextElement( 0, curY, Integer.toString(wurf.ivNumMaleBorn), FETT_FONT, 4, IDObjectMerker.getLink( sWsammlerM, null)));
			line.add( PrintElementFactSheet.getTextElement( 0, curY, Integer.toString(wurf.ivNumFemaleBorn), FETT_FONT, 4, IDObjectMerker.getLink( sWsammlerF, null)));
			line.add( PrintElementFactSheet.getTextElement( 0, curY, Integer.toString(wurf.ivNumBornTotal - wurf.ivNumMaleBorn - wurf.ivNumFemaleBorn), FETT_FONT, 4, IDObjectMerker.getLink( sWsammlerU, null)));
			line.add( PrintElementFactSheet.getTextElement( 0, curY, Integer.toString(wurf.ivNumBornTotal), FETT_FONT, 4, IDObjectMerker.getLink( sWsammlerT, null)));
		}
		else
		{
			line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
			line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
			line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
			line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
		}
		return curY + STANDARD_FONT.getSize() + 5;
	}

	private static String formatDouble(final double d)
	{
		if ( Double.isNaN( d))
			return "n. a.";
		return DF1.format( d);
	}

	private static int collectVisitElementLines(Mouse mouse, HashMap allCages, Vector target, int curY, int width)
	{
		if ( mouse != null)
		{
			HashMap meetings = new HashMap();
	
			HashMap allMice = VisitReport.collectMice( allCages,  mouse.getGroup());
			
			// die kinder der selben maus..
			HashSet mouseKids = new HashSet(10);
			long [] mkids = (long []) mouse.get( "MOS_KID");
			if ( mkids != null )
				for( int i=0; i<mkids.length; i++)
					mouseKids.add( new Long ( mkids[i]));
			
			
			Vector lines = new Vector();
			Vector horizLineYPos = new Vector();
			Vector lineYs = new Vector();
			horizLineYPos.add( new Integer( curY));
			lineYs.add( new Integer( curY));
			
			curY += 4;
			Vector line = new Vector();
			lines.add( line);
			line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_CAGE"), TABHEADER_FONT));
			line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_START"), TABHEADER_FONT));
			line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_END"), TABHEADER_FONT));
			line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_M_CAGEMATES"), TABHEADER_FONT));
			line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_KIDS"), TABHEADER_FONT));
			
			curY += TABHEADER_FONT.getSize() + 2;
			curY += 4;
			
			Visit[] visArr = (Visit[]) mouse.get("MOS_VISIT");
			if ( visArr != null)
			{
				for (int i=0; i<visArr.length; i++)
				{
					horizLineYPos.add( new Integer( curY));
					lineYs.add( new Integer( curY));
					curY += 3;
					
					Cage c = (Cage)allCages.get( new Long( visArr[i].ivCageID));
					meetings.clear();
					Vector cagePals = VisitReport.getCagePals( c, mouse, visArr[i], allMice, meetings);
					int anz = cagePals.size() + 1;
					if ( anz < 1)
						anz = 1;
					
					for (int j=0; j<anz; j++)
					{
						line = new Vector();
						lines.add( line);
						
						if ( j == 0)
						{
							if ( c != null)
							{
								if ( c.isAlive() )
									line.add( PrintElementFactSheet.getTextElement( 0, curY, c.getLabelIDString(), FETT_FONT, IDObjectMerker.getLink( c, null)));
								else
									line.add( PrintElementFactSheet.getTextElement( 0, curY, c.getLabelIDString(), FETT_FONT));
							}
							else
								line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_M_UNKNOWN_CAGE"), FETT_FONT));
							
							if ( visArr[i].ivStartDate != null)
							{
								StringBuffer ssb = new StringBuffer();
								ssb.append( DatumFormat.getJustDateString( visArr[i].ivStartDate)).append( " ");
								ssb.append( Visit.translateMode( visArr[i].ivStartMode));
								line.add( PrintElementFactSheet.getTextElement( 0, curY, ssb.toString(), FETT_FONT));
							}
							else 
								line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
							if ( visArr[i].ivEndDate != null)
							{
								StringBuffer ssb = new StringBuffer();
								ssb.append( DatumFormat.getJustDateString( visArr[i].ivEndDate)).append( " ");
								ssb.append( Visit.translateMode( visArr[i].ivEndMode));
								line.add( PrintElementFactSheet.getTextElement( 0, curY, ssb.toString(), FETT_FONT));
							}
							else 
								line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
						}
						else
						{
							lineYs.add( new Integer( curY));
							line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
							line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
							line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
						}
						if ( j == 0)
						{
							if ( cagePals.isEmpty() )
								line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
							else
							{
								if ( cagePals.size() == 1)
									line.add( PrintElementFactSheet.getTextElement( 0, curY, "1 " + Babel.get("MOUSE"), FETT_FONT, IDObjectMerker.getLink( cagePals, null)));
								else
									line.add( PrintElementFactSheet.getTextElement( 0, curY, cagePals.size() + " " + Babel.get( "MICE"), FETT_FONT, IDObjectMerker.getLink( cagePals, null)));
							}
						}
						else 
						{
							if ( j - 1 < cagePals.size())
							{
								Mouse pal = (Mouse) cagePals.elementAt(j-1);
								Vector commonKids = new Vector();
								long [] ckarr = (long []) pal.get( "MOS_KID");
								if ( ckarr != null )
								{
									for ( int mki=0; mki<ckarr.length; mki++)
									{
										if ( mouseKids.contains( new Long(ckarr[mki])))
										{
											Mouse ck = MouseManager.getMouse( ckarr[mki], pal.getGroup());
											if ( ck != null)
												commonKids.add( ck); 
										}
									}
								} 
								
								line.add( PrintElementFactSheet.getTextElement( 0, curY, pal.getIDStringForReports(false), FETT_FONT, IDObjectMerker.getLink( pal, null)));
								if ( commonKids.isEmpty())
									line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
								else if ( commonKids.size() == 1)
								{
									line.add( PrintElementFactSheet.getTextElement( 0, curY, "1 " + Babel.get("FS_KID"), FETT_FONT, IDObjectMerker.getLink( commonKids, null)));
								}
								else
								{
									line.add( PrintElementFactSheet.getTextElement( 0, curY, commonKids.size() + " " + Babel.get("FS_KIDS"), FETT_FONT, IDObjectMerker.getLink( commonKids, null)));
								}

								

								Point[] ovrArr = (Point[]) meetings.get( pal.getLongID());
								if ( ovrArr != null)
								{
									curY += FETT_FONT.getSize() + 2;
		
									for (int k=0; k<ovrArr.length; k++)
									{
										line = new Vector();
										lines.add( line);
										line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
										line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
										line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
										lineYs.add( new Integer( curY));
										StringBuilder msb = new StringBuilder( " ");
										if ( ovrArr[k].x == Integer.MIN_VALUE && ovrArr[k].y == Integer.MIN_VALUE)
											msb.append( Babel.get("NO_DATA_AVAILABLE"));
										else
										{
											if ( ovrArr[k].x != Integer.MIN_VALUE)
												msb.append( DatumFormat.getVeryShortDateString( new MyDate(ovrArr[k].x))).append(" ");
											msb.append( "-");
											if ( ovrArr[k].y != Integer.MIN_VALUE)													
												msb.append( " ").append( DatumFormat.getVeryShortDateString( new MyDate( ovrArr[k].y)));
										}
										line.add( PrintElementFactSheet.getTextElement( 0, curY, msb.toString(), FONT_KLEIN, null));
										curY += FONT_KLEIN.getSize() + 2;
									}
									curY -= FETT_FONT.getSize(); 
								}
							}
						}
						
						curY += FETT_FONT.getSize() + 2 + (j== 0 ? 3 : 0);
					}
					
					curY += 3;
				}
			}
			
			lineYs.add( new Integer( curY));
			horizLineYPos.add( new Integer( curY));
			curY = createTable( lines, horizLineYPos, target, width, lineYs, null, null);
		}
		return curY;
	}

	
	public static int collectResultLines( Vector wrappers, Vector target, int curY, int width, boolean showExperiment)
	{
		Vector lines = new Vector();
		Vector horizLineYPos = new Vector();
		Vector lineYs = new Vector();
		
		horizLineYPos.add( new Integer( curY));
		lineYs.add( new Integer( curY));
		
		curY += 4;
		Vector line = new Vector();
		lines.add( line);
		
		if ( showExperiment)
			line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_EXPERIMENT"), TABHEADER_FONT));
		else
			line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_MOUSE"), TABHEADER_FONT));
		
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_M_DATE"), TABHEADER_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_M_RESEARCHER"), TABHEADER_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_M_RESULT"), TABHEADER_FONT));
		
		curY += TABHEADER_FONT.getSize() + 2;
		curY += 4;
		
		horizLineYPos.add( new Integer( curY));
		lineYs.add( new Integer( curY));
		
		
		Iterator iter = wrappers.iterator();
		while ( iter.hasNext())
		{
			curY += 3;
			MResultWrapper wrapper = (MResultWrapper) iter.next();

			line = new Vector();
			lines.add( line); 
			
			PrintElementFactSheet objPEN = PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT);
			if ( showExperiment)
			{
				Experiment exp = wrapper.getExperiment();
				if (exp != null)
				{
					objPEN = PrintElementFactSheet.getTextElement( 0, curY, exp.getString( "EXP_NAME", ""), FETT_FONT);
					objPEN.ivLink = IDObjectMerker.getLink( exp, null);
				}
			}
			else
			{
				Mouse mouse = MouseManager.getMouse( wrapper.ivMouseID, wrapper.ivGroup);
				if ( mouse != null)
				{
					objPEN = PrintElementFactSheet.getTextElement( 0, curY, mouse.getIDStringForReports(false), FETT_FONT);
					objPEN.ivLink = IDObjectMerker.getLink( mouse, null);
				}
			}
			
			String dateStr = "";
			if ( wrapper.ivMresult.ivDate != Integer.MIN_VALUE)
				dateStr = DatumFormat.getJustDateString( wrapper.ivMresult.ivDate);
			String perfStr = wrapper.ivMresult.ivPerformer;
			
			int lineheight = FETT_FONT.getSize() + 3;
			Object o = wrapper.ivMresult.getRepresentation( false, wrapper.ivGroup);
			if ( o == null)
			{
				line.add( objPEN);
				line.add( PrintElementFactSheet.getTextElement( 0, curY, dateStr, FETT_FONT));
				line.add( PrintElementFactSheet.getTextElement( 0, curY, perfStr, FETT_FONT));
				line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
				curY += lineheight;
			}
			else if ( o instanceof String)
			{	
				String resrep = (String)o;
				// Unit ranhaengen
				resrep = resrep + " " + wrapper.ivMresult.getUnit( wrapper.ivGroup);
				resrep = resrep.trim();
				
				TextWrapComponentNeu twc = new TextWrapComponentNeu( resrep, 2, FETT_FONT, MAX_RES_TEXT_WIDTH);
				Vector starget = twc.getElements();
				for( int i=0; i<starget.size(); i++)
				{
					if ( i==0)
					{
						line.add( objPEN);
						line.add( PrintElementFactSheet.getTextElement( 0, curY, dateStr, FETT_FONT));
						line.add( PrintElementFactSheet.getTextElement( 0, curY, perfStr, FETT_FONT));
					}
					else
					{
						line = new Vector();
						lines.add( line); 
						line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
						line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
						line.add( PrintElementFactSheet.getTextElement( 0, curY, "", FETT_FONT));
					}
					TextWrapElementNeu twe = (TextWrapElementNeu) starget.elementAt(i);
					
					line.add( PrintElementFactSheet.getTextElement( 0, curY, twe.ivText, FETT_FONT));
					curY += lineheight;
				}
			}
			else if ( o instanceof Image) 
			{
				Image img = (Image) o;
				line.add( objPEN);
				line.add( PrintElementFactSheet.getTextElement( 0, curY, dateStr, FETT_FONT));
				line.add( PrintElementFactSheet.getTextElement( 0, curY, perfStr, FETT_FONT));
				line.add( PrintElementFactSheet.getImageElement( 0, curY, new ImageIcon(img), 1.0));
		
				int imgh = img.getHeight( null) + 3;
				if ( imgh > lineheight)
					lineheight = imgh;
				curY += lineheight;
			}
			horizLineYPos.add( new Integer( curY));
			lineYs.add( new Integer( curY));
		}
		
		return createTable( lines, horizLineYPos, target, width, lineYs, null, null);
	}
	
	
	private static int collectTissueSampleLines( final Vector samples, final Vector target,  int curY, final int width) 
	{
		Vector lines = new Vector();
		Vector horizLineYPos = new Vector();
		Vector lineYs = new Vector();
		
		
		horizLineYPos.add( new Integer(  curY));
		lineYs.add( new Integer( curY));
		curY += 4;
		
		Vector line = new Vector();
		lines.add( line);
		
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("TISSUE_SAMPLE_ID"), TABHEADER_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_M_DATE"), TABHEADER_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("TISSUE"), TABHEADER_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("TISSUE_PREP"), TABHEADER_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("TISSUE_FIXATION"), TABHEADER_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("TISSUE_EMBEDDING"), TABHEADER_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("SAMPLE_LOCATION"), TABHEADER_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("COMMENT"), TABHEADER_FONT));

		curY += TABHEADER_FONT.getSize() + 2;
		curY += 4;
	
		horizLineYPos.add( new Integer( curY));
		lineYs.add( new Integer( curY));
		
		Iterator iter = samples.iterator();
		while ( iter.hasNext())
		{
			curY += 3;
				
			TissueSample ts = (TissueSample)iter.next();
			
			Vector commentStrings = new Vector();
			if (  ts.ivComment != null)
			{
				TextWrapComponentNeu twc = new TextWrapComponentNeu(  ts.ivComment, 2, FETT_FONT, MAX_SMP_COMMENT_TEXT_WIDTH);
				Vector starget = twc.getElements();
				Iterator iterator = starget.iterator();
				while ( iterator.hasNext())
				{
					TextWrapElementNeu twn = (TextWrapElementNeu) iterator.next();
					commentStrings.add( twn.ivText);
				}
			}
			else
				commentStrings.add( "");
			
			for (int i=0; i<commentStrings.size(); i++)
			{
				line = new Vector();
				lines.add( line);
				String comm = (String) commentStrings.elementAt( i);
				line.add( PrintElementFactSheet.getTextElement( 0, curY, (i != 0) ? "" :  ts.getSpecimenID( ""), FETT_FONT));
				line.add( PrintElementFactSheet.getTextElement( 0, curY, (i != 0) ? "" :  ts.getDate( ""), FETT_FONT));
				line.add( PrintElementFactSheet.getTextElement( 0, curY, (i != 0) ? "" :  ts.getTissue( ""), FETT_FONT));
				line.add( PrintElementFactSheet.getTextElement( 0, curY,0 != i ? "" : ts.getPreparation( ""), FETT_FONT));
				line.add( PrintElementFactSheet.getTextElement( 0, curY, 0 != i ? "" : ts.getFixation( ""), FETT_FONT));
				line.add( PrintElementFactSheet.getTextElement( 0, curY, 0 != i ? "" : ts.getEmbedding( ""), FETT_FONT));
				line.add( PrintElementFactSheet.getTextElement( 0, curY, 0 != i ? "" : ts.getLocation( ""), FETT_FONT));
				line.add( PrintElementFactSheet.getTextElement( 0, curY, comm, FETT_FONT));
				curY += FETT_FONT.getSize();
			}
			curY += 3 ;
			horizLineYPos.add( new Integer( curY));
			lineYs.add( new Integer( curY));
		} 
		return createTable( lines, horizLineYPos, target, width, lineYs, null, null);
	}
	
	
	private static int collectSpecialResultReportLines( final Vector resultWrapper, final Vector target,  int curY, final int width, final boolean showAlsoEmptyValues) 
	{
		Vector lines = new Vector();
		Vector horizLineYPos = new Vector();
		Vector lineYs = new Vector();
		
		horizLineYPos.add( new Integer(  curY));
		lineYs.add( new Integer( curY));
		curY += 4;
		
		Vector line = new Vector();
		lines.add( line);
		
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_M_DATE"), TABHEADER_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("TSG_RESEARCHER"), TABHEADER_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("TSG_ISSUE"), TABHEADER_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("TSG_OBSERVATION"), TABHEADER_FONT));
		
		curY += TABHEADER_FONT.getSize() + 2;
		curY += 4;
	
		horizLineYPos.add( new Integer( curY));
		lineYs.add( new Integer( curY));
		
		HashSet rowsWithLongTextHS = new HashSet();
		
		Iterator iter = resultWrapper.iterator();
		while ( iter.hasNext())
		{
			curY += 3;
			
			MResultWrapper wrapper = (MResultWrapper) iter.next();
			
			String dateStr = "";
			if ( wrapper.ivMresult.ivDate != Integer.MIN_VALUE)
				dateStr = DatumFormat.getJustDateString( wrapper.ivMresult.ivDate);
			String perfStr = wrapper.ivMresult.ivPerformer;
			
			rowsWithLongTextHS.clear();
			
			Object [] arr = SpecialResultHelper.getTableRepresentation( (String) wrapper.ivMresult.ivResult, rowsWithLongTextHS, SpecialResultHelper.getInstanceFor( wrapper.ivMresult.ivExpID), wrapper.ivGroup, Babel.cvUserLangue, true, showAlsoEmptyValues);  
			if ( arr == null || arr.length == 0)
				arr = new String[]{ "", ""};
			
			for( int row = 0; row < arr.length / 2; row++)
			{
				String issue = (String) arr[ 2*row];
				String observation = (String) arr[ 2*row + 1];
				
				Vector subRows = new Vector();
				if ( rowsWithLongTextHS.contains( new Integer( row)))
				{
					TextWrapComponentNeu twc = new TextWrapComponentNeu( observation, 2, FETT_FONT, MAX_HEALTH_OBSERVATION_TEXT_WIDTH);
					Vector starget = twc.getElements();
					Iterator iterator = starget.iterator();
					while ( iterator.hasNext())
					{
						TextWrapElementNeu twn = (TextWrapElementNeu) iterator.next();
						subRows.add( twn.ivText);
					}
				}
				else
					subRows.add( observation);
				
				for ( int subRow = 0; subRow < subRows.size(); subRow++)
				{
					line = new Vector();
					lines.add( line);
				
					line.add( PrintElementFactSheet.getTextElement( 0, curY, (row==0 && subRow==0) ? dateStr : "", FETT_FONT));
					line.add( PrintElementFactSheet.getTextElement( 0, curY, (row==0 && subRow==0) ? perfStr : "", FETT_FONT));
					line.add( PrintElementFactSheet.getTextElement( 0, curY, subRow == 0 ? issue : "", FETT_FONT));
					line.add( PrintElementFactSheet.getTextElement( 0, curY, (String)subRows.elementAt( subRow), FETT_FONT));
					curY += FETT_FONT.getSize() + 1;
				}
				
				curY += 3;
			}
			curY += 3;
			horizLineYPos.add( new Integer( curY));
			lineYs.add( new Integer( curY));
		} 
		return createTable( lines, horizLineYPos, target, width, lineYs, null, null);
	}
	
	

	private static int collectPlugReportLines(Vector plugReports, Vector target, int curY, int width)
	{
		Vector lines = new Vector();
		Vector horizLineYPos = new Vector();
		Vector lineYs = new Vector();
		horizLineYPos.add( new Integer( curY));
		lineYs.add( new Integer( curY));
		
		curY += 4;
		Vector line = new Vector();
		lines.add( line);
		
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_M_FEMALE_PARTNERS"), TABHEADER_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_M_DATE_IN"), TABHEADER_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_M_PLUG_DATE"), TABHEADER_FONT));
		line.add( PrintElementFactSheet.getTextElement( 0, curY, Babel.get("FS_M_DATE_OUT"), TABHEADER_FONT));
		
		curY += TABHEADER_FONT.getSize() + 2;
		curY += 4;
		
		horizLineYPos.add( new Integer( curY));
		lineYs.add( new Integer( curY));
		
		Iterator iter = plugReports.iterator();
		while ( iter.hasNext())
		{
			line = new Vector();
			lines.add( line);
			
			curY += 3;
			PlugReportObject pro = (PlugReportObject) iter.next();
			line.add( PrintElementFactSheet.getTextElement( 0, curY, pro.ivMouse.getIDStringForReports(false), FETT_FONT, IDObjectMerker.getLink(pro.ivMouse, null)));
			String datestr = "";
			if ( pro.ivInDate != Integer.MIN_VALUE)
				datestr = DatumFormat.getJustDateString( new Date( new MyDate(pro.ivInDate).getTime()));
			line.add( PrintElementFactSheet.getTextElement( 0, curY, datestr, FETT_FONT, 0));
			datestr = "";
			if ( pro.ivPlugDate != Integer.MIN_VALUE)
				datestr = DatumFormat.getJustDateString( new Date( new MyDate(pro.ivPlugDate).getTime()));
			line.add( PrintElementFactSheet.getTextElement( 0, curY, datestr, FETT_FONT, 0));
			datestr = "";
			if ( pro.ivOutDate != Integer.MIN_VALUE)
				datestr = DatumFormat.getJustDateString( new Date( new MyDate(pro.ivOutDate).getTime()));
			line.add( PrintElementFactSheet.getTextElement( 0, curY, datestr, FETT_FONT, 0));
				
			curY += FETT_FONT.getSize() + 3;
			
			horizLineYPos.add( new Integer( curY));
			lineYs.add( new Integer( curY));
		}
		return createTable( lines, horizLineYPos, target, width, lineYs, null, null);
	}
}
