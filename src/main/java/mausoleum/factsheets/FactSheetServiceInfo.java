/*
 * Lays out a printable service report of cage occupancy for the whole unit, for each building,
 * room and rack, as stacked bars and tables. createServiceReport opens the report in a tab, but
 * only for the head of service, with a fresh ServiceInfoCollector. addPrintElements then gets that
 * collector, appends print elements to the target vector and passes the running y position through
 * every helper. All helpers read one shared SIBlock from the collector, which each fill call
 * overwrites with the figures for one scope, so every fill must come directly before the
 * createBalken or fillTableBlock call that reads it.
 */
package mausoleum.factsheets;

import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.building.BuildingManager;
import mausoleum.cage.colors.MixColorMode;
import mausoleum.factsheets.service.ServiceInfoCollector;
import mausoleum.helper.DatumFormat;
import mausoleum.main.MausoleumClient;
import mausoleum.ui.UIDef;

/**
 * Fact sheet whose print elements come only from a ServiceInfoCollector; any other component
 * passed to addPrintElements adds nothing.
 */
public class FactSheetServiceInfo extends FactSheet
{
	/**
	* die allgemeine Höhe der Großen Balken.
	*/
	private static final int BLOCK_HEIGHT_L = 30;
	/**
	* die allgemeine Höhe der Kleinen Balken.
	*/
	private static final int BLOCK_HEIGHT_S = 20;
	
	/**
	* Die Breite für die Gesamt-Beschriftung innerhalb des
	* Balkendiagrammes.
	*/
	private static final int LABEL_TOTAL_WIDTH = 40;
	/**
	 * Width of the label column beside the smaller building, room and rack bars; those bars start
	 * at LABEL_TOTAL_WIDTH + INNER_RAND + 120 and take the rest of the page width.
	 */
	private static final int LABEL_NAME_WIDTH = 120;

	/**
	* Prozentangabe für den Füllgrad der Käfige.
	*/
	private static final DecimalFormat PERC_2NKS_FORMAT = 
		new DecimalFormat("0.00%");
		
	/**
	 * Whole numbers with the locale's grouping separator, e.g. 1234 as 1,234 in English locales.
	 */
	private static final DecimalFormat INTEGER_FORMAT =
		new DecimalFormat("#,##0");

	/**
	 * Farbe für den Anteil der Mäuse, die sich in Verpaarung befinden.
	 */
	private static final Color MATING_PART_COLOR = new Color(80,80,80,80);
	
	/**
	* Die Farben für die Anzeige der Quote.
	*/
	public static final Color[] QUOTA_COLORS = new Color[]
		{new Color(70, 250, 0),
		new Color(250, 250, 0),
		new Color(250, 70, 0)
	};
	
	/**
	 * Stützwerte (Prozent der Quote) für die Farben in QUOTA_COLORS.
	 */
	public static final int[] QUOTA_VALUES = new int[]
		{0, 90, 120};

	/**
	 * Does nothing unless the current client is head of service; otherwise the new collector is
	 * the only component handed to the tab for the user's first group, and its printing goes
	 * through addPrintElements.
	 */
	public static void createServiceReport()
	{
		if(MausoleumClient.isHeadOfService())
		{
			Vector comps = new Vector();
			comps.add(new ServiceInfoCollector());
			
			FactSheetFrame.showTab(
					UserManager.getFirstGroup(), comps,
					Babel.get("FS_SERV_SERVICE_REPORT"));
		}
	}
	
	/**
	 * Returns the y below everything appended to vec; for a non-collector comp, y comes back
	 * unchanged. Order: title lines, unit header and total bar, building bars (only when buildings
	 * exist), room bars, summary table, then per room a header, room total bar, rack bars and rack
	 * table.
	 */
	public int addPrintElements(String user, Object comp,
			int y, int width, Vector vec, HashSet notverwendet,
			String sonderVorspann)
	{
		if(comp instanceof ServiceInfoCollector)
		{
			ServiceInfoCollector sic = (ServiceInfoCollector)comp;
			
			
			final int lw = (LABEL_NAME_WIDTH);
			final int rx = lw + UIDef.INNER_RAND;
			// Total bars keep their label within the first 40 units plus margin and start the bar
			// at balkenStart; the smaller bars start their label at balkenStart, so it sits under
			// the total bar.
			final int balkenStart = LABEL_TOTAL_WIDTH + UIDef.INNER_RAND;
			
			// The title is the localized report name followed by the current date and time.
			y = createStandardStartLines(null,
							Babel.get("FS_SERV_SERVICE_REPORT") +
							": " + DatumFormat.getDateTimeString(System.currentTimeMillis()),
							y, rx, width,
							vec,
							null,
							""
							);
			y += UIDef.INNER_RAND;
			
			y = createPEHeader(y,vec,Babel.get("FS_SERV_WHOLE_UNIT"),width);
			
			ServiceInfoCollector.SIBlock siBlock = sic.ivSIBlock;
			
			// fillTotalBlock overwrites siBlock with unit-wide figures, and the bar below must be
			// drawn before the next fill call replaces them.
			sic.fillTotalBlock(siBlock);
			y = createBalken(0, LABEL_TOTAL_WIDTH,
					Babel.get("FS_SERV_TOTAL"),
					balkenStart, y, width - balkenStart, BLOCK_HEIGHT_L,
					siBlock.ivPercents, siBlock.ivColors,	
					vec, siBlock.ivMatingPercents,
					siBlock.ivEmptyPercents);
			
			y += 15;
			// Die Gebäude nun durchgehen!
			
			if(BuildingManager.areThereBuildings())
			{
				Iterator iter = sic.getBuildingNames().iterator();
				while(iter.hasNext())
				{
					String buildingName = (String)iter.next();
					String buildingNameLabel = buildingName;
					// The collector uses this sentinel name for cages outside any building; it is
					// shown as a localized label instead of a building name.
					if(buildingNameLabel.equals("#*#*BUILDINGLESS"))
					{
						buildingNameLabel = Babel.get("FS_SERV_WITHOUT_BUILDING");
					} else
					{
						buildingNameLabel = Babel.get("BUILDING") + ": " +
									buildingName;
					}
					
					// A false result skips the building entirely, with neither a bar nor spacing.
					if(sic.fillBuildingBlock(siBlock, buildingName))
					{
						y = createBalken(balkenStart,LABEL_NAME_WIDTH,
							buildingNameLabel,
							balkenStart + LABEL_NAME_WIDTH, y,
							width - balkenStart - LABEL_NAME_WIDTH, BLOCK_HEIGHT_S,
							siBlock.ivPercents, siBlock.ivColors,	
							vec, siBlock.ivMatingPercents,
							siBlock.ivEmptyPercents);
						
						y += 5;
					}
				}
				y += 15;
			}
			
			Iterator iter = sic.getRoomNames().iterator();
			while(iter.hasNext())
			{
				String roomName = (String)iter.next();
				String roomNameLabel = roomName;
				// Sentinel name for cages outside any room, replaced by a localized label.
				if(roomNameLabel.equals("#*#*ROOMLESS"))
				{
					roomNameLabel = Babel.get("FS_SERV_WITHOUT_ROOM");
				} else
				{
					roomNameLabel = Babel.get("ROOM") + ": " +
								roomName;
				}
					
				if(sic.fillRoomBlock(siBlock, roomName))
				{
					y = createBalken(balkenStart,LABEL_NAME_WIDTH,
							roomNameLabel,
							balkenStart + LABEL_NAME_WIDTH, y,
							width - balkenStart - LABEL_NAME_WIDTH, BLOCK_HEIGHT_S,
							siBlock.ivPercents, siBlock.ivColors,	
							vec, siBlock.ivMatingPercents, siBlock.ivEmptyPercents);
					
					y += 5;
				}
			}			
			
			y += 15;
			
			// und nun in Tabellenform!
			
			y = collectTotalTable(sic, y,width, vec, siBlock);
			
			// createRecordBreak follows the summary table and every room, including rooms without
			// rack IDs, which get only the break and spacing.
			y = createRecordBreak(vec,0,y,false);
			
			/////////////////////////////////////////////////////////			
			// Jetzt noch nach Räumen und Gestellen aufgeschlüsselt.
			
			y += 15;
						
			Iterator roomIter = sic.getRoomNames().iterator();
			while(roomIter.hasNext())
			{
				String roomName = (String)roomIter.next();
				
				
				Vector rackIDS = sic.getRackIDs(roomName);
				// A null rack list means the room gets no header, bars or table.
				if(rackIDS != null)
				{
					// neue Überschrift!						
					
					String roomNameLabel = roomName;
					if(roomNameLabel.equals("#*#*ROOMLESS"))
					{
						roomNameLabel = Babel.get("FS_SERV_WITHOUT_ROOM");
					} else
					{
						roomNameLabel = Babel.get("ROOM") + ": " +
									roomName;
					}
					y = createPEHeader(y,vec,roomNameLabel,width);
					
					
					// The boolean result is ignored; the total bar is drawn from whatever this
					// call left in siBlock.
					sic.fillRoomBlock(siBlock, roomName);
					y = createBalken(0, LABEL_TOTAL_WIDTH,
							Babel.get("FS_SERV_TOTAL"),
							balkenStart, y, width - balkenStart, BLOCK_HEIGHT_L,
							siBlock.ivPercents, siBlock.ivColors,	
							vec, siBlock.ivMatingPercents, siBlock.ivEmptyPercents);
					
					y += 15;
					
					// Die Gestelle nun durchgehen!
					Iterator iterator = rackIDS.iterator();
					while(iterator.hasNext())
					{
						Long rackID = (Long)iterator.next();
						// fillRackBlock both refills siBlock and returns the rack's display name;
						// null skips that rack.
						String rackName = sic.fillRackBlock(siBlock, rackID);
						
						if(rackName != null)
						{
							y = createBalken(balkenStart, LABEL_NAME_WIDTH,
								Babel.get("RACK") + ": "  +
								rackName,
								balkenStart + LABEL_NAME_WIDTH, y,
								width - balkenStart - LABEL_NAME_WIDTH, BLOCK_HEIGHT_S,
								siBlock.ivPercents, siBlock.ivColors,	
								vec, siBlock.ivMatingPercents, siBlock.ivEmptyPercents);
								
							y += 5;
						}	
					}
					
					y += 15;
					
					y = collectRoomTable(roomName,sic, y,width, vec, siBlock);
				}
				
				y = createRecordBreak(vec,0,y,false);
				
				y += 15;
				
			}
		}
		
		return y;
	}
	
	/**
	 * Draws one labelled stacked bar into target as a single grouped element and returns its lower
	 * edge: y + height, or the label's bottom if the wrapped label is taller. percentages,
	 * emptypercentages and matingpercentages need at least colors.length entries, one per segment.
	 */
	private static int createBalken(int lx,int lw, String label,
					int x, int y, int width, int height, double[] percentages,
					Color[] colors, Vector target, double[] matingpercentages,
					double[] emptypercentages)
	{
		Vector sammel = new Vector();
		
		// The label is laid out at x 0 into sammel so it can be moved down and then right by lx
		// before grouping.
		int yl = addFullLongText(label, lw, y,
					sammel, FETT_FONT, 2, 0);
		int unten = y + height;
		if(yl <= unten)
		{
			// Centres a short label on the bar: a 20-high bar at y 100 with the label ending at
			// 114 moves it down by (120 - 114) / 2 = 3.
			int off = (unten - yl) / 2;
			
			Iterator iter = sammel.iterator();
			while(iter.hasNext())
			{
				PrintElementFactSheet element = (PrintElementFactSheet)iter.next();
				element.translateY(off);
			}
		} else
		{
			unten = yl;
		}
		
		Iterator iter = sammel.iterator();
		while(iter.hasNext())
		{
			PrintElementFactSheet element = (PrintElementFactSheet)iter.next();
			// The horizontal shift comes after centring, putting the label in the column that
			// starts at lx.
			element.ivX += lx;
		}
		
		int ax = x;
		
		// The outline box goes in before the coloured segments.
		PrintElementFactSheet pef = PrintElementFactSheet.getBoxElement(x,y,width,height);
		sammel.add(pef);
		
		// Die farbigen Segmente des Balkens
		int awsum = 0;
		for(int i = 0; i < colors.length; i++)
		{
			// Widths are truncated, so the last segment takes whatever is left: width 300 with
			// 0.333, 0.333 and 0.334 gives 99, 99 and then 300 - 198 = 102.
			int actWidth = (int)(percentages[i] * width);
			
			if(i == (colors.length - 1)) // Das letzte Segment füllt die Restbreite aus.
			{
				actWidth = width - awsum;	
			}
			
			pef = PrintElementFactSheet.getFilledBoxElement(ax,y,actWidth,height,colors[i],
				Color.black);
			pef.ivLineWidth = 0.8f;
			sammel.add(pef);
			if(emptypercentages[i] != 0d)
			{
				// The empty share is drawn white from the top of the segment: 0.25 of a 20-high
				// bar gives a 5-high strip.
				int emptyHeight = (int)(emptypercentages[i] * height);
				pef = PrintElementFactSheet.getFilledBoxElement(ax, y, actWidth, 
					emptyHeight, Color.white, Color.black);
				pef.ivLineWidth = 0.8f;
				sammel.add(pef);
			}
			if(matingpercentages[i] != 0d)
			{
				// The mating share is overlaid in translucent grey from the bottom edge upward, so
				// an empty strip and a mating strip can both show in one segment.
				int matHeight = (int)(matingpercentages[i] * height);
				pef = PrintElementFactSheet.getFilledBoxElement(ax,
					y + height - matHeight, actWidth, matHeight, MATING_PART_COLOR,
					Color.black);
				pef.ivLineWidth = 0.8f;
				sammel.add(pef);
			}
			
			ax += actWidth;
			awsum += actWidth;
			
		}
		
		// All label and bar elements reach target as one grouped element.
		target.add(PrintElementFactSheet.getVectorElement(sammel));
		
		return unten;
	}
	
	/**
	 * Builds the summary table: an eight-column header row, a block per building when buildings
	 * exist, a block per room and a final block of unit totals, then hands the rows to
	 * createTable, whose result is the new y. lines holds one Vector of cells per row, lineYs row
	 * positions, horizLineYPos the y of each horizontal rule.
	 */
	private static int collectTotalTable(ServiceInfoCollector sic, int y,
							int width, Vector target, ServiceInfoCollector.SIBlock siBlock)
	{
		
		Vector lines = new Vector();
		Vector horizLineYPos = new Vector();
		Vector lineYs = new Vector();
		
		Vector line;
		
		// Horizontale Tabellenlinie
		horizLineYPos.add(new Integer(y));
		lineYs.add(new Integer(y));
		
		y += 4;
		line = new Vector();
		lines.add(line);
		
		// With buildings present the first header names both, since building and room blocks share
		// that column.
		if(BuildingManager.areThereBuildings())
		{
			line.add(
				PrintElementFactSheet.getTextElement(0, y,
					Babel.get("BUILDING") + "/" + Babel.get("ROOM"),
					TABHEADER_FONT));
		} else
		{
			line.add(
				PrintElementFactSheet.getTextElement(0, y,
						Babel.get("ROOM"),
						TABHEADER_FONT));
		}
			
		line.add(
			PrintElementFactSheet.getTextElement(0, y,
				Babel.get("GROUP"),
				TABHEADER_FONT));
			
		line.add(
			PrintElementFactSheet.getTextElement(0, y,
				Babel.get("QUOTA"),
				TABHEADER_FONT));
		
		line.add(
			PrintElementFactSheet.getTextElement(0, y,
				Babel.get("FILLED_CAGES"),
				TABHEADER_FONT));
			
			line.add(
				PrintElementFactSheet.getTextElement(0, y,
					Babel.get("TOTAL_CAGES"),
					TABHEADER_FONT));
			
			line.add(
				PrintElementFactSheet.getTextElement(0, y,
					Babel.get("WEDDINGS"),
					TABHEADER_FONT));
			
			line.add(
				PrintElementFactSheet.getTextElement(0, y,
					Babel.get("MICE"),
					TABHEADER_FONT));
				
		line.add(
			PrintElementFactSheet.getTextElement(0, y,
				Babel.get("FS_SERV_PERCENT"),
				TABHEADER_FONT));
		
		// Moves past the header row (font size plus 2), then adds 4 units of padding before the
		// rule under it.
		y += TABHEADER_FONT.getSize() + 2;
		
		y += 4;
		// Horizontale Tabellenlinie
		horizLineYPos.add(new Integer(y));
		
		// Jetzt die Gebäude zählen!
		if(BuildingManager.areThereBuildings())
		{
			Iterator iter = sic.getBuildingNames().iterator();
			while(iter.hasNext())
			{
				String buildingName = (String)iter.next();
				if(sic.fillBuildingBlock(siBlock, buildingName))
				{
					String buildingNameLabel = buildingName;
					// Unlike the bar labels, table names carry no prefix; only the sentinel is
					// replaced.
					if(buildingNameLabel.equals("#*#*BUILDINGLESS"))
					{
						buildingNameLabel = Babel.get("FS_SERV_WITHOUT_BUILDING");
					}
					
					y = fillTableBlock(y, buildingNameLabel,
						lines, lineYs, horizLineYPos, sic, siBlock);
					
				}
			}
			
			// After the building blocks, a rule with 2 units of extra gap separates them from the
			// room blocks.
			lineYs.add(new Integer(y));
			
			y += 2;
			// Horizontale Tabellenlinie
			horizLineYPos.add(new Integer(y));
			
			lineYs.add(new Integer(y));
		}
		
		Iterator iter = sic.getRoomNames().iterator();
		while(iter.hasNext())
		{
			String roomName = (String)iter.next();
			if(sic.fillRoomBlock(siBlock, roomName))
			{
				String roomNameLabel = roomName;
				if(roomNameLabel.equals("#*#*ROOMLESS"))
				{
					roomNameLabel = Babel.get("FS_SERV_WITHOUT_ROOM");
				}
				
				y = fillTableBlock(y, roomNameLabel,
					lines, lineYs, horizLineYPos, sic, siBlock);
				
			}
		}
			
		lineYs.add(new Integer(y));
		
		// nun noch die Gesamtzahlen
		
		sic.fillTotalBlock(siBlock);
		
		// siBlock is refilled with unit-wide figures just before the totals block, because the
		// room loop left the last room's figures in it.
		y = fillTableBlock(y, Babel.get("FS_SERV_TOTAL"),
			lines, lineYs, horizLineYPos, sic, siBlock);
					
		lineYs.add(new Integer(y));
		
		return createTable(lines, horizLineYPos,
					target, width,
					lineYs,
					null, null);
	}
	
	/**
	 * Same layout as collectTotalTable, but with one block per rack of the room and then a room
	 * total block; a null rack list gives only the header and the total block.
	 */
	private static int collectRoomTable(String roomName, ServiceInfoCollector sic,
							int y, int width, Vector target, ServiceInfoCollector.SIBlock siBlock)
	{
		
		Vector lines = new Vector();
		Vector horizLineYPos = new Vector();
		Vector lineYs = new Vector();
		
		Vector line;
		
		// Horizontale Tabellenlinie
		horizLineYPos.add(new Integer(y));
		lineYs.add(new Integer(y));
		
		y += 4;
		line = new Vector();
		lines.add(line);
		line.add(
			PrintElementFactSheet.getTextElement(0, y,
				Babel.get("RACK"),
				TABHEADER_FONT));
		
		line.add(
			PrintElementFactSheet.getTextElement(0, y,
				Babel.get("GROUP"),
				TABHEADER_FONT));
			
		line.add(
			PrintElementFactSheet.getTextElement(0, y,
				Babel.get("QUOTA"),
				TABHEADER_FONT));
		
		line.add(
			PrintElementFactSheet.getTextElement(0, y,
				Babel.get("FILLED_CAGES"),
				TABHEADER_FONT));
		
		line.add(
			PrintElementFactSheet.getTextElement(0, y,
				Babel.get("TOTAL_CAGES"),
				TABHEADER_FONT));
		
		line.add(
			PrintElementFactSheet.getTextElement(0, y,
				Babel.get("WEDDINGS"),
				TABHEADER_FONT));
		
		line.add(
			PrintElementFactSheet.getTextElement(0, y,
				Babel.get("MICE"),
				TABHEADER_FONT));
		
		line.add(
				PrintElementFactSheet.getTextElement(0, y,
					Babel.get("FS_SERV_PERCENT"),
					TABHEADER_FONT));
		
		y += TABHEADER_FONT.getSize() + 2;
		
		y += 4;
		// Horizontale Tabellenlinie
		horizLineYPos.add(new Integer(y));
		
		// Jetzt die Gestelle durchgehen!
		Vector rackIDS = sic.getRackIDs(roomName);
		if(rackIDS != null)
		{
			Iterator iterator = rackIDS.iterator();
			while(iterator.hasNext())
			{
				Long rackID = (Long)iterator.next();
				String rackName = sic.fillRackBlock(siBlock, rackID);
				if(rackName != null)
				{
					y = fillTableBlock(y, rackName,
						lines, lineYs, horizLineYPos, sic, siBlock);
					
				}
			}
		}
		
		lineYs.add(new Integer(y));
		
		// nun noch die Gesamtzahlen
		
		sic.fillRoomBlock(siBlock, roomName);
		
		// The room's figures are reloaded because the rack loop left the last rack's figures in
		// siBlock.
		y = fillTableBlock(y, Babel.get("FS_SERV_TOTAL"),
			lines, lineYs, horizLineYPos, sic, siBlock);
					
		lineYs.add(new Integer(y));
		
		return createTable(lines, horizLineYPos,
					target, width,
					lineYs,
					null, null);
	}
	
	/**
	 * Appends one table block for the scope already loaded into siBlock and returns the y below
	 * it, after adding a rule. The last entry of sic.ivGroupNames is counted as free cages and
	 * gets no group row; the name fills the first cell of the first row, and later rows start with
	 * an empty cell so the columns stay aligned.
	 */
	private static int fillTableBlock(int y, String name, Vector lines, Vector lineYs,
							Vector horizLineYPos, ServiceInfoCollector sic, ServiceInfoCollector.SIBlock siBlock)
	{
		int sumCages = 0;
		int sumMatings = 0;
		int sumMice = 0;
		int sumFilledCages = 0;
		
		Vector line;
		
		line = new Vector();
		
		lines.add(line);
		lineYs.add(new Integer(y));
		line.add(PrintElementFactSheet.getTextElement(0, y,
				name, FETT_FONT));
		
		boolean zeileAdded = false;
		
		for(int i = 0; i < (sic.ivGroupNames.size() - 1); i++)
		{
			// Groups with no cages in this scope get no row and add nothing to the sums.
			if(siBlock.ivCages[i] != 0)
			{
				// sind Käfige vorhanden
				boolean freeSpace = false;
				String groupName = (String)sic.ivGroupNames.elementAt(i);
				
				if(zeileAdded)
				{
					line = new Vector();
					lines.add(line);
					lineYs.add(new Integer(y));
					line.add(PrintElementFactSheet.getTextElement(0, y,
							"", STANDARD_FONT));
				}
				
				line.add(PrintElementFactSheet.getFilledTextBox(0, y, 0,
					STANDARD_FONT.getSize() + 2, groupName,
					STANDARD_FONT, siBlock.ivColors[i], Color.black, null));
				
				
				// A quota of zero or less shows a blank cell, which also keeps the division below
				// from running on zero.
				if(siBlock.ivQuota[i] <= 0)
				{
					line.add(PrintElementFactSheet.getFilledTextBox(0, y, 0,
							STANDARD_FONT.getSize() + 2, " ", STANDARD_FONT,
							siBlock.ivColors[i], Color.black, null));
				} else
				{
					// The integer percent of quota in use picks the cell colour against the
					// support values 0, 90 and 120: 45 filled cages on a quota of 50 gives 90.
					int proz = (siBlock.ivFilledCages[i] * 100) / siBlock.ivQuota[i];
					Color col = MixColorMode.getColor(proz, QUOTA_VALUES, QUOTA_COLORS);
					line.add(PrintElementFactSheet.getFilledTextBox(0, y, 0,
							STANDARD_FONT.getSize() + 2,
							Integer.toString(siBlock.ivQuota[i]),
							STANDARD_FONT,
							col, Color.black, null, 4));
				}

				line.add(PrintElementFactSheet.getFilledTextBox(0, y, 0,
						STANDARD_FONT.getSize() + 2,
						INTEGER_FORMAT.format(siBlock.ivFilledCages[i]), STANDARD_FONT,
						siBlock.ivColors[i], Color.black, null, 4));
					
				if(freeSpace)
				{
					line.add(PrintElementFactSheet.getFilledTextBox(0, y, 0,
						STANDARD_FONT.getSize() + 2, " ",
						STANDARD_FONT, siBlock.ivColors[i], Color.black, null, 4));
				} else
				{
					line.add(PrintElementFactSheet.getFilledTextBox(0, y, 0,
						STANDARD_FONT.getSize() + 2,
						INTEGER_FORMAT.format(siBlock.ivCages[i]), STANDARD_FONT,
						siBlock.ivColors[i], Color.black, null, 4));
				}
				
				
				if(freeSpace)
				{
					line.add(PrintElementFactSheet.getFilledTextBox(0, y, 0,
						STANDARD_FONT.getSize() + 2, " ",
						STANDARD_FONT, siBlock.ivColors[i], Color.black, null, 4));
				} else
				{
					line.add(PrintElementFactSheet.getFilledTextBox(0, y, 0,
						STANDARD_FONT.getSize() + 2,
						INTEGER_FORMAT.format(siBlock.ivMatings[i]),
						STANDARD_FONT,
						siBlock.ivColors[i], Color.black, null, 4));
				}
				
				// A group with no mice shows a blank cell rather than 0.
				if(siBlock.ivMice[i] != 0)
				{
					line.add(PrintElementFactSheet.getFilledTextBox(0, y, 0,
							STANDARD_FONT.getSize() + 2, 
							INTEGER_FORMAT.format(siBlock.ivMice[i]),
							STANDARD_FONT,
							siBlock.ivColors[i], Color.black, null, 4));
				} else
				{
					line.add(PrintElementFactSheet.getFilledTextBox(0, y, 0,
							STANDARD_FONT.getSize() + 2, " ", STANDARD_FONT,
							siBlock.ivColors[i], Color.black, null, 4));
				}
					
				// The same fraction that sized this group's bar segment, shown with two decimals.
				line.add(PrintElementFactSheet.getFilledTextBox(0, y, 0,
					STANDARD_FONT.getSize() + 2,
					PERC_2NKS_FORMAT.format(siBlock.ivPercents[i]), STANDARD_FONT,
					siBlock.ivColors[i], Color.black, null, 4));
								
				y += STANDARD_FONT.getSize() + 2;
				
				sumCages += siBlock.ivCages[i];
				sumMatings += siBlock.ivMatings[i];
				sumMice += siBlock.ivMice[i];
				sumFilledCages += siBlock.ivFilledCages[i];
				
				zeileAdded = true;
			}
		}
		
		y += 4;
		
		// Jetzt noch die Zeilen für den belegten und den freien Platz!
		
		int freieCages = siBlock.ivCages[sic.ivGroupNames.size() - 1];
		// Free cages sit at the last group index; the total is used plus free: 30 used and 10 free
		// give 40, so the rows below show 75.00% and 25.00%.
		int totalCages = sumCages + freieCages;
			
		// With no group row, the used-space row shares the name row; otherwise a new row with an
		// empty first cell keeps the label in the group column.
		if(zeileAdded)
		{
			line = new Vector();
			lines.add(line);
			lineYs.add(new Integer(y));
			line.add(PrintElementFactSheet.getTextElement(0, y,
					"", STANDARD_FONT));
		}
		
		// The cells follow the header columns: the label under group, blanks under quota and
		// filled cages, then used cages, matings and mice under total cages, weddings and mice,
		// and the share under percent.
		line.add(PrintElementFactSheet.getTextElement(0, y,
						Babel.get("FS_SERV_USED_SPACE"), STANDARD_FONT));
			
		line.add(PrintElementFactSheet.getTextElement(0, y,
	 					"", STANDARD_FONT, 4));
		
		line.add(PrintElementFactSheet.getTextElement(0, y,
	 					"", STANDARD_FONT, 4));
		
		line.add(PrintElementFactSheet.getTextElement(0, y,
	 					INTEGER_FORMAT.format(sumCages), STANDARD_FONT, 4));
		
		line.add(PrintElementFactSheet.getTextElement(0, y,
	 					INTEGER_FORMAT.format(sumMatings), STANDARD_FONT, 4));
		
		line.add(PrintElementFactSheet.getTextElement(0, y,
	 					INTEGER_FORMAT.format(sumMice), STANDARD_FONT, 4));
						
		// Double division, so a scope without any cages gives NaN here rather than throwing.
		double proz = ((double)sumCages) / ((double)totalCages);
							
				
		line.add(PrintElementFactSheet.getTextElement(0, y,
							PERC_2NKS_FORMAT.format(proz),
							STANDARD_FONT, 4));
						
		y += STANDARD_FONT.getSize() + 2;
			
			
		line = new Vector();
		lines.add(line);
		lineYs.add(new Integer(y));
		line.add(PrintElementFactSheet.getTextElement(0, y,
			"", STANDARD_FONT));
		
		line.add(PrintElementFactSheet.getTextElement(0, y,
				Babel.get("FS_SERV_FREE_SPACE"), STANDARD_FONT));
					
		line.add(PrintElementFactSheet.getTextElement(0, y,
				 	"", STANDARD_FONT, 4));
			
		line.add(PrintElementFactSheet.getTextElement(0, y,
				 	"", STANDARD_FONT, 4));
			
		line.add(PrintElementFactSheet.getTextElement(0, y,
				 	INTEGER_FORMAT.format(freieCages), STANDARD_FONT, 4));
			
		line.add(PrintElementFactSheet.getTextElement(0, y,
				 	"", STANDARD_FONT, 4));
			
		line.add(PrintElementFactSheet.getTextElement(0, y,
				 	"", STANDARD_FONT, 4));
							
		proz = ((double)freieCages) / ((double)totalCages);
					
			
		line.add(PrintElementFactSheet.getTextElement(0, y,
				PERC_2NKS_FORMAT.format(proz),
				STANDARD_FONT, 4));
							
		y += STANDARD_FONT.getSize() + 2;
		
		// From here sumCages includes the free cages, so the total row's cage figure equals
		// totalCages.
		sumCages += freieCages;
		
		// nun noch die letzte Zeile für die Summe
		
		y += 2;
		
		line = new Vector();
		lines.add(line);
		lineYs.add(new Integer(y));
		line.add(PrintElementFactSheet.getTextElement(0, y,
				"", STANDARD_FONT));
		
		line.add(PrintElementFactSheet.getTextElement(0, y,
				 	Babel.get("FS_SERV_TOTAL"), FETT_FONT));
	
		line.add(PrintElementFactSheet.getTextElement(0, y,
				 	"", STANDARD_FONT, 4));
			
		// The total row has no percent cell; filled cages are summed only here and in the group
		// rows.
		line.add(PrintElementFactSheet.getTextElement(0, y,
				 	INTEGER_FORMAT.format(sumFilledCages), FETT_FONT, 4));
		
		line.add(PrintElementFactSheet.getTextElement(0, y,
			 	INTEGER_FORMAT.format(sumCages), FETT_FONT, 4));
	
		line.add(PrintElementFactSheet.getTextElement(0, y,
			 	INTEGER_FORMAT.format(sumMatings), FETT_FONT, 4));
	
		line.add(PrintElementFactSheet.getTextElement(0, y,
			 	INTEGER_FORMAT.format(sumMice), FETT_FONT, 4));
				
		y += FETT_FONT.getSize() + 2;
		
		y += 4;
		// Horizontale Tabellenlinie
		horizLineYPos.add(new Integer(y));
		
		// The rule is already recorded, so the caller continues directly below this block.
		return y;
	}	
}
