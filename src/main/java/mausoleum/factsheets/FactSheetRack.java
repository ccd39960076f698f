/*
 * Builds the print elements of a rack's fact sheet, appends them to a caller-supplied list and
 * returns the next free y position, so sections stack downwards. addPrintElements writes the
 * standard header, a picture of the rack's cage grid drawn with RackGraphicsManager, the room and
 * RCK_HAFO lines, and the cage, mating and mouse counts. The head of service gets no picture or
 * counts. With the RCK_VIEW_HEALTHREPORT privilege, the head of service gets a health-report table
 * instead. collectHealthReportElementLines builds that table, and the room fact sheet also uses
 * it. getCages gives createImage one rack side at a time, in row-major order.
 */
package mausoleum.factsheets;

import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.ImageIcon;

import mausoleum.cage.Cage;
import mausoleum.definitionlists.Microorganism;
import mausoleum.helper.DatumFormat;
import mausoleum.main.MausoleumClient;
import mausoleum.rack.Rack;
import mausoleum.rack.frame.RackGraphicsManager;
import mausoleum.result.rackhealthreport.RResHealthReport;
import mausoleum.result.rackhealthreport.RResWrapper;
import mausoleum.room.Room;
import mausoleum.ui.UIDef;

/**
 * Faktenblatt
 *
 * 
 * Factsheet for Racks.
 *
 */
public class FactSheetRack extends FactSheet
{
	// Rand um Bild herum
	private static final int RAND = 5;

	/**
	 *
	 *
* Erzeugt Printelemente mit Daten zu object und fügt diese target hinzu.
	 *
	 * Creates print elements with data to object and adds these to target.
	 *
	 */
	public int addPrintElements(String group,
	                            Object object,
	                            int y,
	                            int width,
	                            Vector target,
	                            HashSet selection ,
	                            String sonderVorspann)
	{
		// Labels start at the left edge and values at rx, which is 120 pixels plus
		// UIDef.INNER_RAND; every addLine call below uses this value column.
		int lw = 120;
		int rx = lw + UIDef.INNER_RAND;

		// Any object that is not a Rack leaves target untouched, and y is returned as passed in.
		if (object instanceof Rack)
		{
			Rack rack = (Rack) object;
			// Standard Einleitung
			// Standart introduction
			y = createStandardStartLines(rack,
			                             Babel.get("FS_RA_FOR_RACK") + " " + rack.getName(),
			                             y,
			                             rx,
			                             width,
			                             target,
			                             null,
			                             sonderVorspann);

			// Rack image, not shown to the head of service
			if (!MausoleumClient.isHeadOfService())
			{
				// createImage returns y unchanged when the rack holds no cage ids, so nothing is
				// drawn for an empty rack.
				y = createImage(rack, target, y, width);
			}

			y += 10;

			// The room is fetched by the id stored under RCK_ROOM, within the rack's group, with 0
			// used when no id is stored; a null result just leaves out the room line.
			Room room = (Room) ObjectStore.getClientObject(10, rack.getLong("RCK_ROOM", 0L), rack.getGroup());

			if (room != null)
			{
				y = addLine(Babel.get("FS_ROOM"), room.getBrowseName(), rx, y, target, null, IDObjectMerker.getLink(room, null));
			}

			String hafo = rack.getString("RCK_HAFO", null);

			if (hafo != null)
			{
				y = addLine(Babel.get("RES_TS_WB_HALTUNGSFORM"), hafo, rx, y, target);
			}

			// The else branch below is reached only for the head of service, so other users never
			// get the health-report section.
			if (!MausoleumClient.isHeadOfService())
			{
				// Both counts below come from these two lists. The second list is printed only
				// when the first is non-empty.
				Vector cages    = rack.getCages(false);
				Vector matings  = rack.getCages(true);

				if ((cages != null) && !cages.isEmpty())
				{
					y = addLine(Babel.get("FS_CAGES"), Integer.toString(cages.size()), rx, y, target, null, IDObjectMerker.getLink(cages, null));

					if ((matings != null) && !matings.isEmpty())
					{
						y = addLine(Babel.get("FS_MATINGS"), Integer.toString(matings.size()), rx, y, target, null, IDObjectMerker.getLink(matings, null));
					}

					// The mice of all cages are gathered into one vector by addActualMice, so the
					// count line and its link cover the whole rack.
					Vector mice = new Vector();

					for(Iterator iter = cages.iterator(); iter.hasNext();)
					{
						Cage cage = (Cage) iter.next();
						cage.addActualMice(mice);
					}

					y = addLine(Babel.get("FS_MICE"), Integer.toString(mice.size()), rx, y, target, null, IDObjectMerker.getLink(mice, null));

					// Returning here yields the same y as falling through; a rack without cages
					// gets no count lines at all.
					return y;
				}
			}
			else if(MausoleumClient.isHeadOfService() && Privileges.hasPrivilege("RCK_VIEW_HEALTHREPORT"))
			{
				// The rack is wrapped in a one-element list because addHealthReportWrappers takes
				// a list of objects, as in the room sheet's call with all racks of a room.
				Vector idObjects = new Vector(1);
				idObjects.add(rack);

				Vector healthReports = new Vector();

				RResHealthReport.addHealthReportWrappers(idObjects, healthReports);

				// With no reports, neither the header nor the table is written, and this branch
				// leaves y unchanged.
				if(!healthReports.isEmpty())
				{
					y = y + 15;
					y = createPEHeader(y, target, Babel.get("RACK_HEALTH_REPORTS"), width);

					y = collectHealthReportElementLines(healthReports, y, target, width);

					y = y + 15;
				}
			}
		}

		return y;
	}

	/**
	 * Bild zu einem Rack erzeugen und via PrintElementFactSheet an target übergeben.
	 *
	 * @param rack
	 * @param target
	 * @param y
	 * @param width
	 * @return y value
	 */
	private static int createImage(Rack rack, Vector target, int y, int width)
	{
		// Only the presence of cage ids is checked; the grid size comes from RCK_COLUMNS and
		// RCK_ROWS, not from the length of this array.
		long[] cidarr = (long[]) rack.get("RCK_CAGES");

		if ((cidarr == null) || (cidarr.length == 0))
		{
			return y;
		}

		int cols = rack.getInt("RCK_COLUMNS");
		int rows = rack.getInt("RCK_ROWS");
		int cw   = 50;
		int ch   = 25;
		// Each cell is 50 by 25 pixels, with CAGESEP between neighbours and a RAND margin of 5 on
		// each side, hence the +10; for 4 columns the width is 210 + 3 * CAGESEP.
		int gw   = cols * cw + ((cols - 1) * RackGraphicsManager.CAGESEP) + 10;
		int gh   = rows * ch + ((rows - 1) * RackGraphicsManager.CAGESEP) + 10;

		BufferedImage img  = new BufferedImage(gw, gh, BufferedImage.TYPE_INT_RGB);

		Graphics g = img.getGraphics();
		// Hintergrund hellgrau
		g.setColor(new Color(240, 240, 240));
		// A light grey background with a one-pixel black border; drawRect uses gw - 1 and gh - 1
		// so the frame stays inside the image.
		g.fillRect(0, 0, gw, gh);
		// Rahmen
		g.setColor(Color.black);
		g.drawRect(0, 0, gw - 1, gh - 1);

		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
		                                  RenderingHints.VALUE_ANTIALIAS_ON);

		// The front side is painted from offset RAND, stepping cw + CAGESEP across and ch +
		// CAGESEP down; antialiasing is switched on only around this call.
		RackGraphicsManager.paintCages(g, getCages(rack, true), cols, rows, RAND, cw + RackGraphicsManager.CAGESEP, ch + RackGraphicsManager.CAGESEP, cw, ch, new Vector(), null);

		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
		                                  RenderingHints.VALUE_ANTIALIAS_OFF);

		// Scales the picture to half of (width - RAND), leaving room for a second side; width 500
		// and gw 240 give 247.5 / 240 = 1.03125 and an image 247 pixels wide.
		double faktor = ((((double)width - RAND) / 2.0) / ((double)gw));
		Image img2    = img.getScaledInstance((int)(gw * faktor), (int)(gh * faktor), Image.SCALE_AREA_AVERAGING);

		// The front image goes at x 0 on the current y and is added before the buffer is repainted
		// for the back side.
		target.add(PrintElementFactSheet.getImageElement(0, y, new ImageIcon(img2), 1.0));

		// 2. Seite
		//----------

		if (rack.getInt("RCK_SIDES") == 2)
		{
			// Hintergrund hellgrau
			g.setColor(new Color(240, 240, 240));
			// A two-sided rack reuses the same buffer, so the buffer is cleared and framed again
			// before the back side is painted.
			g.fillRect(0, 0, gw, gh);
			// Rahmen
			g.setColor(Color.black);
			g.drawRect(0, 0, gw - 1, gh - 1);

			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			                                  RenderingHints.VALUE_ANTIALIAS_ON);

			RackGraphicsManager.paintCages(g, getCages(rack, false), cols, rows, RAND, cw + RackGraphicsManager.CAGESEP, ch + RackGraphicsManager.CAGESEP, cw, ch, new Vector(), null);

			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			                                  RenderingHints.VALUE_ANTIALIAS_OFF);

			// The back side starts at (width + RAND) / 2, for example 252 for width 500, so both
			// images sit in one row.
			int x      = (int)(((double)(width  + RAND) / 2.0));
			// Same factor as the front image, so both sides come out the same size.
			img2 = img.getScaledInstance((int)(gw * faktor), (int)(gh * faktor), Image.SCALE_SMOOTH);

			target.add(PrintElementFactSheet.getImageElement(x, y, new ImageIcon(img2), 1.0));
		}

		// y advances only once, by the scaled height plus 5, because both sides share the same
		// row.
		y += (int)(gh * faktor) + 5;

		return y;
	}

	/**
	 * Collects the cages of one rack side row by row.
	 *
	 * @param rack
	 * @param vorne front side if true, back side otherwise
	 * @return the cages, or null if the side does not exist or the rack is empty
	 */
	private static Cage[] getCages(Rack rack, boolean vorne)
	{
		// The front side is always built; the back side only when RCK_SIDES is 2. Missing row or
		// column values default to 0 and also lead to null.
		if (vorne || (rack.getInt("RCK_SIDES") == 2))
		{
			int rows    = rack.getInt("RCK_ROWS"   , 0);
			int cols    = rack.getInt("RCK_COLUMNS", 0);
			int arrsiz  = rows * cols;

			if (arrsiz != 0)
			{
				Cage[] res = new Cage[arrsiz];
				int    pos = 0;

				for(int y = 0; y < rows; y++)
				{
					for(int x = 0; x < cols; x++)
					{
						// Slot pos equals row * cols + column; with 3 columns, the cage at row 1,
						// column 2 lands at index 5. Side 0 is the front and side 1 the back.
						res[pos++] = rack.getCage(vorne ? 0 : 1, y, x);
					}
				}

				return res;
			}
		}

		return null;
	}

	/**
	 * Appends a health-report table with one row per report date, merging all reports of that
	 * date, then the FS_R_FELASA_NUMBERS text line, and returns the y below that line.
	 */
	public static int collectHealthReportElementLines(Vector healthReports, int y, Vector target, int width)
	{
		// Integer date keys make the TreeMap iterate in ascending ivDate order; reports with the
		// same date share one Vector and so become one row.
		TreeMap reportSammlerByDate = new TreeMap();

		for(Iterator iterator = healthReports.iterator(); iterator.hasNext(); )
		{
			RResWrapper wrapper = (RResWrapper)iterator.next();
			Integer key = new Integer(wrapper.ivHealthReport.ivDate);
			Vector v = (Vector)reportSammlerByDate.get(key);
			if(v == null)
			{
				v = new Vector();
				reportSammlerByDate.put(key, v);
			}
			v.add(wrapper);
		}

		Vector lines = new Vector();
		Vector horizLineYPos = new Vector();
		Vector lineYs        = new Vector();

		// horizLineYPos collects the y of each horizontal rule and lineYs the y of each row
		// boundary. Both get the table top, the end of the header and the end of each date row.
		horizLineYPos.add(new Integer(y));
		lineYs.add(new Integer(y));

		y += 4;

		Vector line = new Vector();
		lines.add(line);

		line.add(PrintElementFactSheet.getTextElement(0, y, Babel.get("FS_M_DATE"),         TABHEADER_FONT));
		line.add(PrintElementFactSheet.getTextElement(0, y, Babel.get("PERFORMEDBY"),       TABHEADER_FONT));
		line.add(PrintElementFactSheet.getTextElement(0, y, Babel.get("FS_R_ANZ_CHECKED"),  TABHEADER_FONT));

		// One header column per KEIM_TYP_BABELS entry; the data loop uses KEIM_TYPES, so the
		// columns line up only while both arrays have the same length.
		for(int i = 0; i < Microorganism.KEIM_TYP_BABELS.length; i++)
		{
			line.add(PrintElementFactSheet.getTextElement(0, y, Babel.get(Microorganism.KEIM_TYP_BABELS[i]), TABHEADER_FONT));
		}

		// Holds two counts per microorganism type, at type * 2 and type * 2 + 1, sized for types 0
		// through KEIM_TYPES.length; every KEIM_TYPES value must lie in that range.
		int[]         byKeimArray     = new int[(Microorganism.KEIM_TYPES.length + 1) * 2];
		StringBuilder ksb             = new StringBuilder();
		HashSet       checkedKeimeF   = new HashSet();
		HashSet       checkedKeimeNF  = new HashSet();
		TreeSet       performers      = new TreeSet();

		y += TABHEADER_FONT.getSize() + 2;
		y += 4;

		horizLineYPos.add(new Integer(y));
		lineYs.add(new Integer(y));

		for(Iterator iter = reportSammlerByDate.keySet().iterator(); iter.hasNext(); )
		{
			y += 3;

			// Every slot restarts at -1, meaning no result; fillFS then fills the slots and both
			// sets from all wrappers of this date.
			for(int i = 0; i < byKeimArray.length; i++){byKeimArray[i] = -1;}
			checkedKeimeF.clear();
			checkedKeimeNF.clear();
			performers.clear();

			Integer dateI = (Integer)iter.next();
			Vector  datWrappers = (Vector)reportSammlerByDate.get(dateI);

			for(Iterator iterator = datWrappers.iterator(); iterator.hasNext(); )
			{
				RResWrapper rreswr = (RResWrapper)iterator.next();
				RResHealthReport.MicroSortable.fillFS(rreswr, byKeimArray, checkedKeimeF, checkedKeimeNF);

				RResHealthReport healthReport = rreswr.ivHealthReport;
				// The TreeSet drops duplicate performers and sorts them, so the joined column does
				// not depend on report order.
				performers.add(healthReport.ivPerformer);
			}

			line = new Vector();
			lines.add(line);

			line.add(PrintElementFactSheet.getTextElement(0, y, DatumFormat.getJustDateString(dateI.intValue()), FETT_FONT, null));

			ksb.setLength(0);
			for(Iterator iterator = performers.iterator(); iterator.hasNext(); )
			{
				String perf = (String)iterator.next();
				if(ksb.length() != 0){ksb.append(", ");}
				ksb.append(perf);
			}
			line.add(PrintElementFactSheet.getTextElement(0, y, ksb.toString(), FETT_FONT, null));

			// The checked column shows the sizes of the two sets filled by fillFS, for example "12
			// / 3".
			line.add(PrintElementFactSheet.getTextElement(0, y, "" + checkedKeimeF.size() + " / " + checkedKeimeNF.size(), FETT_FONT, 0));

			for(int i = 0; i < Microorganism.KEIM_TYPES.length; i++)
			{
				ksb.setLength(0);

				int mit  = byKeimArray[Microorganism.KEIM_TYPES[i]*2];
				int ohne = byKeimArray[Microorganism.KEIM_TYPES[i]*2 + 1];

				// Both -1 gives " - / - " in the standard font, and a single -1 prints a dash on
				// its side. The cell is bold when any present count is non-zero: mit 0 and ohne 2
				// give bold "0 / 2", while mit -1 and ohne 0 give plain " - / 0".
				if((mit == -1) && (ohne == -1))
				{
					ksb.append(" - / - ");
					line.add(PrintElementFactSheet.getTextElement(0, y, ksb.toString(), STANDARD_FONT, 0));
				}
				else
				{
					boolean dick = false;

					if(mit == -1)
					{
						ksb.append(" - / ").append(ohne);
						dick = ohne != 0;
					}
					else if(ohne == -1)
					{
						ksb.append(mit).append(" / - ");
						dick = mit != 0;
					}
					else
					{
						ksb.append(mit).append(" / ").append(ohne);
						dick = (mit != 0) || (ohne != 0);
					}

					line.add(PrintElementFactSheet.getTextElement(0, y, ksb.toString(), dick ? FETT_FONT : STANDARD_FONT, 0));
				}
			}

			// Row height is the bold font size plus 1, then 4 pixels of padding; 3 pixels were
			// already added above the row.
			y += FETT_FONT.getSize() + 1;
			y += 4;

			horizLineYPos.add(new Integer(y));
			lineYs.add(new Integer(y));
		}

		// createTable receives the collected rows and rule positions, and its result becomes the
		// new y.
		y = createTable(lines, horizLineYPos, target, width, lineYs, null, null);

		y += 3;

		PrintElementFactSheet pen;
		// The note line sits 3 pixels below the table; y then moves past it by the font size plus
		// 5.
		pen = PrintElementFactSheet.getTextElement(0, y, Babel.get("FS_R_FELASA_NUMBERS"), STANDARD_FONT);
		target.addElement(pen);

		y += STANDARD_FONT.getSize() + 5;

		return y;
	}

	/**
	 * Builds a table with one line per microorganism result of each health report.
	 *
	 * @param healthReports
	 * @param y
	 * @param target
	 * @param width
	 * @return y value
	 */
	public static int collectHealthReportElementLinesOld(Vector healthReports, int y, Vector target, int width)
	{
		Vector lines = new Vector();
		Vector horizLineYPos = new Vector();
		Vector lineYs = new Vector();

		horizLineYPos.add(new Integer(y));
		lineYs.add(new Integer(y));

		y += 4;

		Vector line = new Vector();
		lines.add(line);

		line.add(PrintElementFactSheet.getTextElement(0, y, Babel.get("FS_RACK"),               TABHEADER_FONT));
		line.add(PrintElementFactSheet.getTextElement(0, y, Babel.get("FS_M_DATE"),             TABHEADER_FONT));
		line.add(PrintElementFactSheet.getTextElement(0, y, Babel.get("FS_M_RESEARCHER"),       TABHEADER_FONT));
		line.add(PrintElementFactSheet.getTextElement(0, y, Babel.get("ARHR_FS_MICORORGANISM"), TABHEADER_FONT));
		line.add(PrintElementFactSheet.getTextElement(0, y, Babel.get("ARHR_POSITIVE"),         TABHEADER_FONT, 0));

		y += TABHEADER_FONT.getSize() + 2;
		y += 4;

		horizLineYPos.add(new Integer(y));
		lineYs.add(new Integer(y));

		for(Iterator iter = healthReports.iterator(); iter.hasNext(); )
		{
			y += 3;

			RResWrapper rreswr = (RResWrapper)iter.next();
			RResHealthReport healthReport = rreswr.ivHealthReport;

			// One row per micro result; a report with no results adds no row, only the rule after
			// it.
			for(int i = 0; i < healthReport.ivMicroResults.length; i++)
			{
				RResHealthReport.MicroRes micorres = healthReport.ivMicroResults[i];

				line = new Vector();
				lines.add(line);

				// Rack name, date and performer appear only on a report's first row; later rows
				// get empty cells so the columns stay aligned.
				if(i == 0)
				{
					String name = "";
					// getObjectDeadOrAlive looks up the rack by the wrapper's id and group; if it
					// returns null, the name cell stays empty.
					Rack rack = (Rack)ObjectStore.getObjectDeadOrAlive(3, rreswr.ivRackID.longValue(), rreswr.ivGroup, null, false);
					if(rack != null)
					{
						name = rack.getBrowseNameWITHOUTServicePrefix();
					}

					line.add(PrintElementFactSheet.getTextElement(0, y, name                                                   , FETT_FONT, null));
					line.add(PrintElementFactSheet.getTextElement(0, y, DatumFormat.getJustDateString(healthReport.ivDate)     , FETT_FONT, null));
					line.add(PrintElementFactSheet.getTextElement(0, y, healthReport.ivPerformer                               , FETT_FONT, null));
				}
				else
				{
					line.add(PrintElementFactSheet.getTextElement(0, y, ""                                                     , FETT_FONT, null));
					line.add(PrintElementFactSheet.getTextElement(0, y, ""                                                     , FETT_FONT, null));
					line.add(PrintElementFactSheet.getTextElement(0, y, ""                                                     , FETT_FONT, null));
				}

				// The font is bold when the organism was found at all; the count column reads
				// found / number checked, for example "2 / 10".
				Font f = micorres.ivFound == 0 ? STANDARD_FONT : FETT_FONT;

				line.add(PrintElementFactSheet.getTextElement(0, y, micorres.getMicroInfo()                                , f, null));
				line.add(PrintElementFactSheet.getTextElement(0, y, micorres.ivFound + " / " + healthReport.ivNumChecked , f, 0));

				// Every row's y goes into lineYs, but a horizontal rule is recorded only after
				// each report, which groups that report's rows.
				lineYs.add(new Integer(y));

				y += FETT_FONT.getSize() + 1;
			}

			y += 4;

			horizLineYPos.add(new Integer(y));
			lineYs.add(new Integer(y));
		}

		y = createTable(lines, horizLineYPos, target, width, lineYs, null, null);

		return y;
	}
}
