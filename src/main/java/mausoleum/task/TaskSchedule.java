/*
 * Shows scheduled tasks as a grid for one day per column, with column 0 holding time-of-day labels
 * and rows for the date plus five time slots, and lets the user drag tasks to another day and
 * slot. getTasks collects DisplayTasks from TaskTreeNode.ROOT, each TaskScheduleColumn fills its
 * cells in ivElementSammler, and manageElements measures the cells and packs all boxes, texts and
 * lines into one vector element in ivElements for painting and printing. A press on a linked
 * element selects it and gathers the movable tasks, mouseDragged tracks the target cell through
 * findRaster, and mouseReleased turns that cell into a date and time preference and sends one
 * command request per group. The day count and colour flag are stored as "count|flag" through
 * WindowUtils and read back in the constructor.
 */
package mausoleum.task;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterJob;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JScrollPane;

import mausoleum.factsheets.FactSheetComponentScreen;
import mausoleum.factsheets.FactSheetPrintPreviewFrame;
import mausoleum.factsheets.FactSheetPrinter;
import mausoleum.factsheets.PrintElementFactSheet;
import mausoleum.helper.FontManager;
import mausoleum.helper.WindowUtils;
import mausoleum.helper.Zeile;
import mausoleum.inspector.Inspector;
import mausoleum.printing.util.CPPageFormat;
import mausoleum.printing.util.CPPageFormatDialog;
import mausoleum.requester.MoreTextRequester;
import mausoleum.requester.pope.PopeAlert;
import mausoleum.ui.UIDef;

public class TaskSchedule extends FactSheetComponentScreen implements ActionListener
//------------------------------------------------------------------------------------------
{
private static final long serialVersionUID = 12134234L;

public static final int ROW_DATE    = 0;
public static final int ROW_MORNING = 1;
public static final int ROW_NOON = 2;
public static final int ROW_AFTERNOON = 3;
public static final int ROW_EVENING = 4;
public static final int ROW_ANYTIME = 5;
public static final int ANZ_ROWS = 6;

/**
 * Maps a grid row to the time preference sent on drop, indexed like the ROW_ constants; the date
 * row gets Integer.MAX_VALUE, and drops never target it.
 */
public        int[] TIME_PREFS_BY_ROW_NUMBER =
{
Integer.MAX_VALUE,
-1,
-2,
-3,
-4,
0
};

public static final int TEXT_MARGIN = UIDef.getScaled(8);


/** $$Felder:$$ **************************************************************/
private static final TaskScheduleColumn[] COLUMNS =
			{
			new TaskScheduleColumn(-1)
			, new TaskScheduleColumn(0)
			, new TaskScheduleColumn(1)
			, new TaskScheduleColumn(2)
			, new TaskScheduleColumn(3)
			, new TaskScheduleColumn(4)
			, new TaskScheduleColumn(5)
			, new TaskScheduleColumn(6)
			, new TaskScheduleColumn(7)
			, new TaskScheduleColumn(8)
			, new TaskScheduleColumn(9)
			, new TaskScheduleColumn(10)
			, new TaskScheduleColumn(11)
			, new TaskScheduleColumn(12)
			, new TaskScheduleColumn(13)
			};

/**
 * Grid columns used per period choice, paired by index with COMBO_STRINGS; each label's number is
 * one less than its value, so index 0 gives 2 columns and "1 DAY".
 */
public static final int[] COMBO_VALS = {2,3,4,5,6,7,8,9,10,11,12,13,14,15};

public static final String[] COMBO_STRINGS =
			{
			new StringBuffer("1 ").append(Babel.get("DAY")).toString()
			,new StringBuffer("2 ").append(Babel.get("DAYS")).toString()
			,new StringBuffer("3 ").append(Babel.get("DAYS")).toString()
			,new StringBuffer("4 ").append(Babel.get("DAYS")).toString()
			,new StringBuffer("5 ").append(Babel.get("DAYS")).toString()
			,new StringBuffer("6 ").append(Babel.get("DAYS")).toString()
			,new StringBuffer("7 ").append(Babel.get("DAYS")).toString()
			,new StringBuffer("8 ").append(Babel.get("DAYS")).toString()
			,new StringBuffer("9 ").append(Babel.get("DAYS")).toString()
			,new StringBuffer("10 ").append(Babel.get("DAYS")).toString()
			,new StringBuffer("11 ").append(Babel.get("DAYS")).toString()
			,new StringBuffer("12 ").append(Babel.get("DAYS")).toString()
			,new StringBuffer("13 ").append(Babel.get("DAYS")).toString()
			,new StringBuffer("14 ").append(Babel.get("DAYS")).toString()};

private static final double MAX_FACTOR = 2.0D;
/**
 * 15 day columns; the grid arrays get one extra slot for the label column 0, so day column c uses
 * COLUMNS[c-1].
 */
private static final int MAX_ANZ_SPALTEN = COLUMNS.length;

private static final int MAX_TEXT_WIDTH = UIDef.getScaled(120);

public static boolean cvWithColor = true;

private static TaskSchedule cvInstance = null;
//------------------------------------------------------------------------------------------
private final Vector ivSammler;
/**
 * Cell contents indexed [column][row], each cell a list of elements stacked top to bottom.
 */
private final Vector[][] ivElementSammler;
private final int[] ivWidths;
private final int[] ivHeights;

private int ivUsedColumns;
private final Vector ivDragDisplayTasks;
private int ivDragTargetCol;
private int ivDragTargetRow;
/**
 * One-slot array used both as the output argument of getHitDisplayTasks and to hold the box drawn
 * around the dragged element.
 */
private final PrintElementFactSheet[] ivDragMarker;
public PrintElementFactSheet ivSelectedPE;


/** $$Public Interface:$$ ****************************************************/
public static TaskSchedule getInstance()
	{
	if (cvInstance == null)
	cvInstance = new TaskSchedule();
	return cvInstance;
	}
//------------------------------------------------------------------------------------------
private TaskSchedule()
	{
	super(false);


	ivSammler = new Vector();
	ivElementSammler = new Vector[MAX_ANZ_SPALTEN+1][ANZ_ROWS];
	ivWidths  = new int[MAX_ANZ_SPALTEN+1];
	ivHeights = new int[ANZ_ROWS];
	ivUsedColumns = 8;
	ivDragDisplayTasks = new Vector();
	ivDragTargetCol = -1;
	ivDragTargetRow = -1;
	ivDragMarker = new PrintElementFactSheet[1];
	ivSelectedPE = null;
	ivShowLinks = false;


	// Must run before the cell setup below so the restored column count and colour flag are used
	// by setDates and getTasks.
	getSettings();
	for (int col = 0; col < MAX_ANZ_SPALTEN+1; col ++)
		for (int row = 0; row < ANZ_ROWS; row ++)
			{
			ivElementSammler[col][row] = new Vector();
			if (col == 0)
				{
				String s = null;
				if (row == ROW_MORNING)
					s = Babel.get("TASK_TIME_MORNING");
				else if ((col == 0) && (row == ROW_NOON))
					s = Babel.get("TASK_TIME_NOON");
				else if ((col == 0) && (row == ROW_AFTERNOON))
					s = Babel.get("TASK_TIME_AFTERNOON");
				else if ((col == 0) && (row == ROW_EVENING))
					s = Babel.get("TASK_TIME_EVENING");
				else if ((col == 0) && (row == ROW_ANYTIME))
					s = Babel.get("TASK_TIME_ANYTIME");


				if (s != null)
					{
					PrintElementFactSheet pfs = PrintElementFactSheet.getTextElement(0,0, s, FontManager.getFont("SSB11"));
					pfs.ivMargin = TEXT_MARGIN;
					// Only the label column gets this margin and orientation; row 0 of column 0
					// stays empty.
					pfs.ivOrientation = 2;
					ivElementSammler[col][row].add(pfs);
					}
				}   // col = 0
			}

	setDates();
	getTasks();

	// Elemente kommen, Display zeichnen
	TaskTreeNode.addActionListener(this);
	addMouseListener(this);
	addMouseMotionListener(this);
	}
//------------------------------------------------------------------------------------------
public void setWithColor(boolean aNew)
\u007b
if (aNew != cvWithColor)
\u007b
cvWithColor = aNew;
/**
 * Date headers and task cells are built with the colour flag, so both are rebuilt before saving.
 */
setDates();
getTasks();

repaint();
rememberSettings();
\u007d
\u007d
//------------------------------------------------------------------------------------------
public void setUsedDays(int aNew)
\u007b
if ((aNew != ivUsedColumns) && (aNew >= 2))
\u007b
ivUsedColumns = aNew;
/**
 * Values below 2 are ignored, matching the smallest COMBO_VALS entry.
 */
getTasks();
revalidate();
repaint();
rememberSettings();
\u007d
\u007d
//------------------------------------------------------------------------------------------
public int getPeriodComboIndex()
\u007b
for (int i=0; i < COMBO_VALS.length; i++)
\u007b
if (COMBO_VALS[i] == ivUsedColumns)
return i;
/**
 * Returns -1 when the restored column count is not among COMBO_VALS.
 */
\u007d

return -1;
\u007d
//------------------------------------------------------------------------------------------
public boolean useColor()\u007b return cvWithColor; \u007d
//------------------------------------------------------------------------------------------
public void setDates()
	{
	// Fills the date header of every day column, including unused ones, so raising the day count
	// later needs no extra call.
	for (int col = 0; col < MAX_ANZ_SPALTEN+1; col ++)
		for (int row = 0; row < ANZ_ROWS; row ++)
			{
			if ((row == ROW_DATE) && (col != 0))
				{
				ivElementSammler[col][row].clear();
				ivElementSammler[col][row].add(COLUMNS[col-1].getDate(cvWithColor));
				}
			}

	}
//------------------------------------------------------------------------------------------
public void manageResize()
	{
	ivFactor = 1.0D;
	JScrollPane jsp = WindowUtils.getJScrollPane(this);
	if (jsp != null)
		{
		Dimension d = jsp.getViewport().getExtentSize();
		// Keeps 20 pixels of slack; for a 1020-wide viewport and three 120-wide columns, ww is 363
		// and 1000/383 is about 2.61, capped to 2.0.
		int innerWidth = d.width - 20;
		int ww = 0;
		for (int i = 0; i < ivUsedColumns+1; i++)
			ww += ivWidths[i] + 1;     // 1:line

		// Without a surrounding scroll pane the factor simply stays 1.0.
		ivFactor = ((double) innerWidth / (ww + 20));
		if (ivFactor > MAX_FACTOR)
			ivFactor = MAX_FACTOR;

		revalidate();
		repaint();
		}



	}
//------------------------------------------------------------------------------------------
public void setDragDisplayTasks(Vector aNew)
	{
	ivDragDisplayTasks.clear();
	if ((aNew != null) && (!aNew.isEmpty()))
		ivDragDisplayTasks.addAll(aNew);
	}

//------------------------------------------------------------------------------------------
private void getTasks()
	{
	ivSammler.clear();
	// Task list is rebuilt from scratch on every refresh.
	TaskTreeNode.ROOT.collectTasks(ivSammler);

	int heute = (new MyDate(new GregorianCalendar())).getTage();

	for (int i = 0; i < COLUMNS.length; i++)
		COLUMNS[i].adapt(ivSammler, ivElementSammler, i+1, cvWithColor, heute);
	manageElements();
	}
//------------------------------------------------------------------------------------------
public void manageElements()
	{
	Vector printElements = new Vector();
	int sumh = 0;

	for (int row = 0; row < ANZ_ROWS; row++)
		{
		// Minimum row height; a row grows to the largest summed text height of its cells, so cells
		// of 14 and 16 high give 30.
		ivHeights[row] = 12;
		}


	    //-- Breiten bestimmen
	for (int col = 0; col < ivUsedColumns+1; col++)
		{
		// Column widths start at MAX_TEXT_WIDTH and only grow; day column texts are limited to
		// that width, the label column is not.
		ivWidths[col] = MAX_TEXT_WIDTH;
		for (int row = 0; row < ANZ_ROWS; row++)
			{
			sumh = 0;
			Vector v = ivElementSammler[col][row];
			for (Iterator iter = v.iterator(); iter.hasNext();)
				{
				PrintElementFactSheet pfs = (PrintElementFactSheet) (iter.next());
				// Elements without text add no width or height, though they are still placed
				// below.
				if (pfs.ivText != null)
					{
					if (col != 0)
						pfs.setMaxWidth(MAX_TEXT_WIDTH);
					int w = pfs.getTextWidth();
					int h = pfs.getTextHeight();
					if (w > ivWidths[col])
						ivWidths[col] = w;
					sumh += h;
					}
				}

			if (sumh > ivHeights[row])
				ivHeights[row] = sumh;
			}
		}
		//-- Hoehen bestimmen

	ivMaxY = 0;
	for (int i=0; i < ivHeights.length; i++)
			ivMaxY += ivHeights[i];


		//-- Anordnen
int x = 0;
	for (int col = 0; col < ivUsedColumns+1; col++)
		{
		int y = 0;
		if (cvWithColor && (col != 0))
			printElements.add(PrintElementFactSheet.getFilledBoxElement(x,y,ivWidths[col], ivMaxY, COLUMNS[col-1].ivBackground));
		for (int row = 0; row < ANZ_ROWS; row++)
			{
			int innerY = y;
			Vector v = ivElementSammler[col][row];
			Vector horLines = new Vector();
			for (Iterator iter = v.iterator(); iter.hasNext();)
				{
				PrintElementFactSheet pfs = (PrintElementFactSheet) (iter.next());
				pfs.ivX = x;
				pfs.ivY = innerY;
				pfs.ivWidth = ivWidths[col];
				// Each element takes the whole column width and its own text height, so elements
				// stack downward.
				pfs.ivHeight = pfs.getTextHeight();
				innerY += pfs.ivHeight;
				printElements.add(pfs);

				// Linie unten

				if (col != 0)
					horLines.add(PrintElementFactSheet.getLineElement(x, innerY, x+ivWidths[col], innerY));
				}
			// Underlines are added after all elements of the cell.
			printElements.addAll(horLines);
			horLines.clear();

			// der Rest vom row wird vertikal begrenzt


			innerY = y;
			v = ivElementSammler[col][row];
			for (Iterator iter = v.iterator(); iter.hasNext();)
				{
				PrintElementFactSheet pfs = (PrintElementFactSheet) (iter.next());
				innerY += pfs.ivHeight;
				// Linie unten
				if (col != 0)
					{
					// In colour mode the second set of underlines in column 1 is white; every
					// other day column gets default lines again.
					if (cvWithColor && (col == 1))
						horLines.add(PrintElementFactSheet.getLineElement(x, innerY, x+ivWidths[col], innerY, Color.white));
					else
						horLines.add(PrintElementFactSheet.getLineElement(x, innerY, x+ivWidths[col], innerY));
					}
				}
			printElements.addAll(horLines);



			y += ivHeights[row];
			}
		x += ivWidths[col];
		}

	    //-- Begrenzung vertikal
	x = 0;
	// Left border starts below the date row, so the empty corner cell has no left edge.
	printElements.add(PrintElementFactSheet.getLineElement(x,ivHeights[ROW_DATE],x,ivMaxY));
	for (int col = 0; col < ivUsedColumns+1; col++)
		{
		int hx = x+ivWidths[col];
		printElements.add(PrintElementFactSheet.getLineElement(hx,0,hx,ivMaxY));
		x += ivWidths[col];
		}
	int hinten = x;

		//-- Begrenzung horizontal

	int y = 0;
	// Top border starts at the width of column 0, skipping the corner cell.
	printElements.add(PrintElementFactSheet.getLineElement(ivWidths[ROW_DATE], y, hinten, y));
	for (int row = 0; row < ANZ_ROWS; row++)
		{
		int uy = y+ivHeights[row];
		printElements.add(PrintElementFactSheet.getLineElement(0, uy, hinten, uy));
		y += ivHeights[row];
		}



	ivElements.clear();
	// Everything is packed into a single vector element; printIt relies on that single element to
	// compute its scale.
	ivElements.add(PrintElementFactSheet.getVectorElement(printElements));
	ivFactor = Double.NaN;
	repaint();
	}
//------------------------------------------------------------------------------------------
public void actionPerformed(ActionEvent e)
//------------------------------------------------------------------------------------------
\u007b
getTasks();
/**
 * Any TaskTreeNode event reloads all tasks and rebuilds the layout.
 */
\u007d
//------------------------------------------------------------------------------------------------------------------------------------
public void printIt(boolean preview)
//------------------------------------------------------
	{
	if ((ivElements != null) && (!ivElements.isEmpty()))
		{
		PrinterJob job = PrinterJob.getPrinterJob();
		String butTitel = Babel.get("PRINT");
		if (preview)
			butTitel = Babel.get("PRINT_PREVIEW");

		// A null page format ends printing without any output.
		CPPageFormat pageFormat = CPPageFormatDialog.getPageFormat(WindowUtils.getJFrame(this), null, butTitel,null);
		if (pageFormat != null)
			{
			FactSheetPrinter fsp = new FactSheetPrinter(pageFormat, FactSheetPrinter.createDocument(ivElements, pageFormat, Babel.get("TASK_SCHEDULE"), false, false), job);
			// With exactly one element, the document is scaled to fit it on the page.
			if ((ivElements != null) && (ivElements.size() == 1))
				fsp.setInnerFactor(FactSheetPrinter.getFactorForSingleElement((PrintElementFactSheet)ivElements.elementAt(0),pageFormat,false));
			if (preview)
				new FactSheetPrintPreviewFrame(fsp);

			else
				fsp.printIt();
			}

		}
	}
//------------------------------------------------------------------------------------------
private void getSettings()
	{
	String s = WindowUtils.getSettings(this);
	if (s != null)
		{
		Zeile z = new Zeile(s,'|');
		// Keeps the current count when the first field is absent or not a number; "8|true" gives 8
		// columns with colour.
		ivUsedColumns = z.getInt(0, ivUsedColumns);
		// Any second field other than "true" in any case, including a missing one, turns colour
		// off.
		cvWithColor = (z.getString(1,"").equalsIgnoreCase(("true")));
		}
	}
//------------------------------------------------------------------------------------------
private void rememberSettings()
	{
	String s = new StringBuffer(String.valueOf(ivUsedColumns)).append("|").append(cvWithColor).toString();
	WindowUtils.rememberSettings(this, s);
	}
//------------------------------------------------------------------------------------------
public Vector getHitDisplayTasks(MouseEvent e, PrintElementFactSheet[] found)
	{
	// Hit test allows a tolerance of 7 around the pointer.
	Object o = getElementAt(e.getPoint(), 7);
	if (o instanceof PrintElementFactSheet)
	{
	PrintElementFactSheet pfs = (PrintElementFactSheet) o;
	if (pfs.ivLink != null)
		{
		if (found != null)
			found[0] = pfs;
		// The link lists task pseudo IDs separated by '|'; every collected task whose ivPseudoID
		// matches one of them is returned, once per matching entry.
		Zeile z = new Zeile(pfs.ivLink, '|');
		Vector sammler = new Vector();
		TaskTreeNode.ROOT.collectTasks(sammler);
		Vector v = new Vector();
		Iterator iter = sammler.iterator();
		while (iter.hasNext())
			{
			DisplayTask dt = (DisplayTask) iter.next();
			if ((dt.ivTask != null))
				{
				long dtpi = dt.ivTask.ivPseudoID;
				for (int i=0; i < z.size(); i++)
					{
					if (dtpi == z.getLong(i,0L))
						v.add(dt);
					}
				}
			}
		// Empty when the link matches no task; null when nothing or no linked element is hit.
		return v;
		}
	}
	return null;
	}
//------------------------------------------------------------------------------------------
public void mouseClicked(MouseEvent e) {}
//------------------------------------------------------------------------------------------
public void mouseEntered(MouseEvent e) {}
//------------------------------------------------------------------------------------------
public void mouseExited(MouseEvent e) {}
//------------------------------------------------------------------------------------------
public void mousePressed(MouseEvent e)
	{
	// Marker slot is cleared before and after the hit test so it only carries the hit element into
	// pe.
	ivDragMarker[0] = null;
	Vector v = getHitDisplayTasks(e, ivDragMarker);
	PrintElementFactSheet pe = ivDragMarker[0];
	ivDragMarker[0] = null;
	if (pe != null)
		{
		//-- selektiere ggf ein Element

		ivSonderElements.clear();
		// Replaces any previous highlight with a translucent grey box and thick red border.
		ivSelectedPE = PrintElementFactSheet.getFilledBoxElement(pe.ivX, pe.ivY, pe.ivWidth, pe.ivHeight, new Color(230,230,230,120), null);
		ivSelectedPE.ivBorderColor = Color.red;
		ivSelectedPE.ivLineWidth = 5.0f;
		ivSonderElements.add(ivSelectedPE);
		repaint();
		}
	if (v != null)
		{
		//-- uebernehme ggf die Tasks der DisplayTasks
		DisplayTask.getPermittedDateChangeDisplayTasks(v, ivDragDisplayTasks);
		// A drag only starts when the permitted set is non-empty; the marker box is then redrawn
		// by findRaster on each move.
		if (!ivDragDisplayTasks.isEmpty())
			{
			//-- Zeichne Box um
			if (pe != null)
				ivDragMarker[0] = PrintElementFactSheet.getFilledBoxElement(pe.ivX, pe.ivY, pe.ivWidth, pe.ivHeight, new Color(230,230,230,120), null);
			}
		}
	}
//------------------------------------------------------------------------------------------------------------------------------------
public void mouseReleased(MouseEvent e)
//------------------------------------------------------
	{
	if (!ivDragDisplayTasks.isEmpty())
		{
		// Drops are only accepted on column 2 and right of it and on time rows, never on the date
		// header.
		if ((ivDragTargetCol >= 2) && (ivDragTargetRow >= 1))
			{
			//-- Behandlung des Drop
			//-- Fertig mit der Verschiebung
			int timepref = Integer.MAX_VALUE;
			if (ivDragTargetRow < TIME_PREFS_BY_ROW_NUMBER.length)
				timepref = TIME_PREFS_BY_ROW_NUMBER[ivDragTargetRow];
			// Column 2 is today, so dropping in column 3 on the noon row gives HEUTE+1 and time
			// preference -2.
			int tage = MyDate.HEUTE+ivDragTargetCol-2;
			if (PopeAlert.checkTaskDateForHoliday(tage))
				{
				Vector changings = DisplayTask.getChangingTaskVec(ivDragDisplayTasks, tage, timepref);
				if ((changings != null) && (!changings.isEmpty()))
					{
					// A cancelled reason dialog stops the drop without sending anything.
					String commentToAdd = MoreTextRequester.getText(Inspector.getInspector(),Babel.get("EXPLAIN_REASON"));
					if (commentToAdd != null)
						{
						// tage is used as a day count multiplied by the milliseconds per day.
						Date newDate = new Date(tage * 86400000L);
						HashMap obsByGroup = IDObject.sortByGroup(changings);
						if (obsByGroup != null)
							{
							Iterator iter = obsByGroup.keySet().iterator();
							// One request is sent per group, each line holding the service room
							// tag and an encoded MALTERTASK command for one task.
							while (iter.hasNext())
								{
								String group = (String) iter.next();
								Vector obs = (Vector) obsByGroup.get(group);
								StringBuffer msb = new StringBuffer();
								for (int i=0; i < obs.size(); i++)
									{
									if (msb.length() != 0)
										msb.append("\n");
									DisplayTask tcc = (DisplayTask)obs.elementAt(i);
									msb.append(CommandManagerExecutive.getServiceRoomTag(group,tcc.ivComeFromType, tcc.ivComeFromID,""));
									msb.append("MALTERTASK").append(" ");
									msb.append(tcc.ivComeFromID).append(" ");
									msb.append(tcc.ivComeFromType).append(" ");
									msb.append(Base64Manager.encodeBase64(tcc.ivTask.getInitString(-1, commentToAdd , newDate, timepref, Integer.MIN_VALUE,Integer.MIN_VALUE,-1,Integer.MIN_VALUE,Integer.MIN_VALUE)));
									}
								RequestManager.sendCommandRequestAndGetAnswer(msb.toString(), group);

								// Clearing the selection here drops its highlight once a change
								// has been sent.
								ivSelectedPE = null;
								}
							}
						}
					}
				}
			}

		// Cleanup runs whenever a drag was active, whether or not a drop was sent.
		ivSonderElements.clear();

			if (ivSelectedPE != null)
				ivSonderElements.add(ivSelectedPE);
			ivDragTargetCol = -1;
			ivDragTargetRow = -1;
			ivDragDisplayTasks.clear();
			ivDragMarker[0] = null;
			setCursor(Cursor.getDefaultCursor());
			repaint();
		}
	}
//------------------------------------------------------------------------------------------------------------------------------------
public void mouseDragged(MouseEvent e)
//------------------------------------------------------
	{
	if (!ivDragDisplayTasks.isEmpty())
		{
		// Falls back to the hand cursor when no task cursor can be built.
		Cursor cursor = DisplayTask.createCursor(ivDragDisplayTasks, cvWithColor);
		if (cursor == null)
			cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
		setCursor(cursor);

		Point np = getScaledPoint(e.getPoint());
		// Repaints only when the target cell changed.
		if (findRaster(np))
			repaint();
		}
	}
//------------------------------------------------------------------------------------------------------------------------------------
public void mouseMoved(MouseEvent e)
//------------------------------------------------------
	{
	String tooltip = null;
	Point np = getScaledPoint(e.getPoint());
	// Tooltips show only over the date header row; elsewhere null clears them.
	if (np.y <= ivHeights[0])
		{
		tooltip = getHolidayTooltip(np);
		}


	setToolTipText(tooltip);
	}
//------------------------------------------------------------------------------------------------------------------------------------
private String getHolidayTooltip(Point np)
	{
	int x = 0;
	for (int col = 0; col < ivUsedColumns+1; col++)
		{
		// Edges are inclusive, so a point on a shared border hits the left column first; columns
		// before 2 give no tooltip.
		if ((col >= 2) && (np.x >= x) && (np.x <= (x + ivWidths[col])))
			{
			// Weekend takes precedence over the holiday text, which may be null and then shows no
			// tooltip.
			if(COLUMNS[col-1].ivIsWeekend)
				return Babel.get("WEEKEND");
			else
				return COLUMNS[col-1].ivFeiertag;
			}
		x += ivWidths[col];
		}


	return null;
	}
//------------------------------------------------------------------------------------------------------------------------------------
private boolean findRaster(Point p)
//------------------------------------------------------
	{
	int altCol = ivDragTargetCol;
	int altRow = ivDragTargetRow;
	// Overlay is rebuilt each call: drag marker first, then the target box if a cell is hit.
	ivSonderElements.clear();
	if (ivDragMarker[0] != null)
		ivSonderElements.add(ivDragMarker[0]);

	ivDragTargetCol = -1;
	ivDragTargetRow = -1;
	int x = 0;
	int y = 0;

	for (int col = 0; col < ivUsedColumns+1; col++)
		{
		if ((col >= 2) && (p.x >= x) && (p.x <= (x + ivWidths[col])))
			{
			for (int row = 0; row < ivHeights.length; row++)
				{
				// Row bounds are open at the top and closed at the bottom, unlike the column
				// bounds; a point in the date header leaves the target at -1.
				if ((row >= ROW_MORNING) && (p.y > y) && (p.y <= (y + ivHeights[row])))
					{
					ivSonderElements.add(PrintElementFactSheet.getBoxElement(x, y, ivWidths[col], ivHeights[row], 5.0f, Color.red));
					ivDragTargetCol = col;
					ivDragTargetRow = row;

					if ((altCol == ivDragTargetCol) && (altRow == ivDragTargetRow))
						return false;
					return true;
					}
				y += ivHeights[row];
				}
			// Column hit but no time row: reports a change only if a cell was targeted before,
			// e.g. moving from (3,2) to the header of column 3 returns true.
			if ((altCol == ivDragTargetCol) && (altRow == ivDragTargetRow))
				return false;
			return true;
			}
		x += ivWidths[col];
		}

	if ((altCol == ivDragTargetCol) && (altRow == ivDragTargetRow))
		return false;
	return true;
	}
//------------------------------------------------------------------------------------------------------------------------------------
}    // End of TaskSchedule
//------------------------------------------------------------------------------------------------------------------------------------
