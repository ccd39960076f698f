/*
 * Models a rack as a grid of cage positions addressed by side, row and column, flattened by
 * calcPos into the CAGES array of cage IDs, where 0 marks an empty place. On the server,
 * setAndPropagateCages and propagateCageOccupation merge the positions used by every group rack of
 * a shared service rack into one boolean OCCUPIED array and write it back to the service rack and
 * each group rack. istPosBelegt and the drawing code can then see places taken by other groups. On
 * the client, ensurePresenceOfThumb lazily builds the transient label and image that prepareImage
 * paints with cage colours, while getLabelFor builds a separate one-side picture highlighting a
 * single position. getGraphicsInfo packs the service rack's per-position colours and legend into a
 * transport string.
 */
package mausoleum.rack;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import mausoleum.cage.BlockingCage;
import mausoleum.cage.Cage;
import mausoleum.cage.colors.CageColorManager;
import mausoleum.cage.colors.ColorMode;
import mausoleum.helper.AllgUtils;
import mausoleum.helper.FontManager;
import mausoleum.main.MausoleumClient;
import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.TaskExtended;
import mausoleum.objectstore.QuotableIDObject;
import mausoleum.room.Room;
import mausoleum.ui.UIDef;

/**
 * Stores the information for Rack settings.<br>
 *
 * @see mausoleum.cage Cage
 */
public class Rack extends QuotableIDObject implements Comparable
{	
	public static final long serialVersionUID = -9083185963290878852L;

	public static final String RCK_PREFIX		= "RCK_";
	public static final String SIDES 			= RCK_PREFIX+"SIDES";
	public static final String ROWS 			= RCK_PREFIX+"ROWS";
	public static final String COLUMNS 			= RCK_PREFIX+"COLUMNS";
	/**
	 * Indexed by calcPos(side, row, column), so its length should equal getArraySize();
	 * addBrowserLines counts only positive IDs as used.
	 */
	public static final String CAGES			= RCK_PREFIX+"CAGES"; //Array von Käfig-IDs, nicht System.hashCodes()!! Kann auch einen 0-Eintrag beinhalten, für einen leeren Platz...
	public static final String ROOM				= RCK_PREFIX+"ROOM";
	public static final String NAME				= RCK_PREFIX+"NAME";
	public static final String HALTUNGSFORM		= RCK_PREFIX+"HAFO";
	/**
	 * Indexed like CAGES; it is written only by propagateCageOccupation, as the union over all
	 * group racks of a service rack.
	 */
	public static final String OCCUPIED			= RCK_PREFIX+"OCC"; //boolean-Array, mitgezählt wird nur append, allerdings serverseitig...
		
	/**
	 * Attribute keys in a fixed order: the inherited IDO_ keys first, then this class's keys, then
	 * the quota keys and HALTUNGSFORM last.
	 */
	public static final String ORDERED_ATTRIBUTES[] = new String[]
    {
	    "IDO_ID", "IDO_START_DATE", "IDO_END_DATE", "IDO_VERSION", "IDO_UNIQUELONG",
	    "IDO_VISIBLE", "IDO_NEVER_EXISTED", "IDO_OGROUP", "IDO_FKEY", "IDO_DOK", "IDO_SERVID",
		"IDO_UGROUPS", "IDO_UGROUPIDS", "IDO_SUBTYP",
	    Rack.SIDES, Rack.ROWS, Rack.COLUMNS,
	    Rack.CAGES, Rack.ROOM, Rack.NAME, Rack.OCCUPIED,
	    "QIO_GNAMES", "QIO_QUOTA", Rack.HALTUNGSFORM
	};

	/**
	 * Flat list of pairs: each even index is an attribute key and the following odd index the
	 * class name of its value type.
	 */
	public static final String ATTRIBUTES_RACK[] = new String[] {
		SIDES, Integer.class.getName(),
		ROWS, Integer.class.getName(),
		COLUMNS, Integer.class.getName(),
		CAGES, long[].class.getName(),
		ROOM, Long.class.getName(),
		NAME, String.class.getName(),
		OCCUPIED, boolean[].class.getName(),
		HALTUNGSFORM, String.class.getName()
	};	
	
	//transiente Variablen fur die grafische Darstellung der Rack -_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-
	
	private static final int MINI_CAGEBREITE = UIDef.getScaled(6);
	/**
	 * Pixel size of one cage cell in thumbnails: MINI_CAGEBREITE steps x per column and this value
	 * steps y per row, both scaled by UIDef.getScaled.
	 */
	private static final int MINI_CAGEHOEHE = UIDef.getScaled(4);
	/**
	 * Light gray filled by prepareImage over cells with no visible cage that OCCUPIED still marks
	 * as taken.
	 */
	private static final Color FREMD_BELEGT = new Color(230, 230, 230);
	private static final int INSET_RL = UIDef.getScaled(8);
	/**
	 * Insets of 1 pixel on top, INSET_RL on the left and right and a scaled 5 at the bottom; one
	 * shared instance is set on every thumb label.
	 */
	private static final Border BORDER = new EmptyBorder(1, INSET_RL, UIDef.getScaled(5), INSET_RL);
		
	/**
	 * The transient display fields stay null until ensurePresenceOfThumb runs, so getImage returns
	 * null before that call.
	 */
	private transient JLabel ivThumbLabel = null;
	private transient JLabel ivTextLabel = null;
	private transient BufferedImage ivThumb = null;
	private transient ImageIcon ivThumbIcon = null;
	/**
	 * Cached size of ivThumb, so that prepareImage repaints exactly the image that was allocated.
	 */
	private transient int ivThumbWidth = 0;
	private transient int ivThumbHeight = 0;
	
	// ------------------------------------------------------------------

	public void addBrowserLines(Vector target, String accessionSystem, HashSet wantedObjectTypes)
	{
		// Inherited lines come first, followed by one "key = value" line per rack field.
		super.addBrowserLines(target, accessionSystem, wantedObjectTypes);

		target.add(new StringBuffer("Name = ").append(getString(NAME, "")).toString());
		target.add(new StringBuffer("Sides = ").append(getInt(SIDES, 0)).toString());
		target.add(new StringBuffer("Rows = ").append(getInt(ROWS, 0)).toString());
		target.add(new StringBuffer("Columns = ").append(getInt(COLUMNS, 0)).toString());

		// Capacity is the product of the three dimensions, for example 2 sides × 5 rows × 6
		// columns = 60 cages, whether or not the places are used.
		int platz = getInt(SIDES, 0) * getInt(ROWS, 0) * getInt(COLUMNS, 0);
		target.add(new StringBuffer("Capacity = ").append(platz).append(" cages").toString());
		
		target.add(new StringBuffer("Keeping type = ").append(getString(HALTUNGSFORM, "")).toString());

		// Only strictly positive IDs count as used, so 0 entries (empty places) are skipped.
		int used = 0;
		long caefigArray[] = (long[])get(CAGES);
		if (caefigArray != null)
		{
			for (int i=0; i<caefigArray.length; i++)
			{
				if (caefigArray[i] > 0)
					used++;
			}
		}
		target.add(new StringBuffer("Used = ").append(used).append(" cages").toString()); 

		// A null type set means every linked object is listed; otherwise the room line appears
		// only when the set holds Integer 10, the same code getRoom passes to the store.
		if ((wantedObjectTypes == null) || (wantedObjectTypes.contains(new Integer(10))))
		{
			long roomUniqueID = getLong(Rack.ROOM, 0);
			if (roomUniqueID != 0)
			{
				IDObject room = ObjectStore.getObjectDeadOrAlive(
					10, roomUniqueID, accessionSystem, null, false);
				// The part after the tab is a link "object|system|type|id", for example "Room:
				// R1\tobject|sys|10|42".
				target.add(new StringBuffer("Room: ").append(room.getBrowseName()).append("\t").
					append("object|").append(accessionSystem).append("|").
					append(10).append("|").
					append(roomUniqueID).toString());
			}
		}
		// Produces one cage line per non-zero slot, in CAGES array order, gated on type code 2 the
		// same way as the room line.
		if ((wantedObjectTypes == null) || (wantedObjectTypes.contains(new Integer(2))))
		{
			long cageIds[] = (long[])get(Rack.CAGES);
			if (cageIds != null)
			{	
				for (int i=0; i<cageIds.length; i++)
				{
					if (cageIds[i] != 0)
					{
						IDObject cage = ObjectStore.getObjectDeadOrAlive(
							2, cageIds[i], accessionSystem, null, false);
						target.add(new StringBuffer("Cage: ").append(cage.getBrowseName()).append("\t").
							append("object|").append(accessionSystem).append("|").
							append(2).append("|").
							append(cageIds[i]).toString());
					}
				}
			}
		}
	}
	
	/**
	 * Looks up the Room this Rack stands in.&nbsp;
	 */
	public Room getRoom()
	{
		// Uses the ROOM attribute, or 0 when it is unset, and this rack's IDO_GROUP as the access
		// system; dead objects are also returned.
		return (Room)ObjectStore.getObjectDeadOrAlive(
			10, getLong(Rack.ROOM, 0), getString("IDO_GROUP"),
			null, false);
	}
	
	/**
	 * True only when a room is found and that room reports it is not accessible for groups; a
	 * missing room yields false.
	 */
	public boolean isRoomAccesibilityRestricted()
	{
		Room r = getRoom();
		if (r != null)
			return (!r.isAccessibleForGroups());
		else
			return false;
	}
	
	/**
	 * The caller's value is returned both when no room is found and, via Room.getID, when the room
	 * has none.
	 */
	public long getRoomID(long unknownNoRoom)
	{
		Room r = getRoom();
		if (r != null)
			return r.getID(unknownNoRoom);
		else
			return unknownNoRoom;
	}
	
	/**
	 * Only racks of group "service" resolve a building through their room; every other rack
	 * returns the fallback even if it has a room.
	 */
	public long getBuildingID(long unknownNoGebaeude)
	{
		if ("service".equals(getGroup()))
		{
			Room r = getRoom();
			if (r != null)
				return r.getBuildingID(unknownNoGebaeude);
		}
		return unknownNoGebaeude;
	}

	public boolean canSitInRoom() { return true; }
	
	/**
	 * Null when the rack is not alive or its room cannot be found; otherwise the room decides.
	 */
	public Long getServiceRoomID()
	{
		if (isAlive())
		{
			Room r = getRoom();
			if (r != null)
			{
				return r.getServiceRoomID();
			}
		}
		return null;
	}
	
	/**
	 * On a client, racks shared with other groups get a "[S] " prefix unless the user is a service
	 * caretaker, so "A1" becomes "[S] A1"; the fallback is used when NAME is unset.
	 */
	public String getName(String unknownNoName)
	{
		if (ProcessDefinition.isClient() && isSharedWithOtherGroups() && !MausoleumClient.isServiceCaretaker())
			return new StringBuffer("[S] ").append(getString(Rack.NAME, unknownNoName)).toString();
		else
			return getString(Rack.NAME, unknownNoName);
	}
	
	public String getBrowseName() { return getName(); }
	
	/**
	 * The default name is "Rack " followed by the ID, for example "Rack 17".
	 */
	public String getName()
	{
		return getName(new StringBuffer("Rack ").append(getID()).toString());
	}

	/** Returns the Rack icon.&nbsp; */
	public ImageIcon getImage()
	{
		return ivThumbIcon;
	}

	/**
	 * Adds a clear-position command to <code>commands</code> for every
	 * DEAD Cage found in the Rack.
	 */	
	public void performCagePutzette(Vector commands)
	{
		// Visits every position and queues one command per dead cage found in this rack's own
		// CAGES, for example "RKCLEARPOS 12 0 3 1" for rack 12, side 0, row 3, column 1.
		int seiten = getInt(SIDES);
		int rows = getInt(ROWS);
		int cols = getInt(COLUMNS);
		Cage c;
		StringBuffer msb;
		
		
		for (int s=0; s<seiten; s++)
		{
			for (int row=0; row<rows; row++)
			{
				for (int col=0; col<cols; col++)
				{
					c = getCage(s, row, col);
					if ((c != null) && (c.isDead()))
					{
						msb = new StringBuffer();
						msb.append("RKCLEARPOS").append(" ");
						msb.append(getID()).append(" ");
						msb.append(s).append(" ");
						msb.append(row).append(" ");
						msb.append(col);
					    commands.addElement(msb.toString());
					}
				}
			}
		}
	}

	public JLabel getThumbLabel()
	{
		// ensurePresenceOfThumb sets the label text from the raw NAME once, so the text is
		// refreshed from getName here on every call to keep the "[S] " prefix current.
		ensurePresenceOfThumb();
		ivThumbLabel.setText(new StringBuffer(" ").append(getName()).append(" ").toString());
		return ivThumbLabel;
	}

	public String getTaskTooltip()
	{
        String tooltip = null;
        // For a service caretaker getAllRealCages reads the group racks, so the tooltip covers the
        // mice of every group sharing this rack.
        Vector allCages = getAllRealCages();
        if ((allCages != null) && (!allCages.isEmpty()))
        {
        	Vector mice = new Vector();
    		Iterator iterator = allCages.iterator();
    		while (iterator.hasNext())
    		{
    		    Cage cage = (Cage)iterator.next();
    		    mice.addAll(cage.getActualMice());
    		}
    	    // Returns null when there is no real cage or no current mouse at all.
    	    if (!mice.isEmpty())
    	    	tooltip = TaskExtended.getToolTipStringTasks(mice, null, false);
    	    
        }
		return tooltip;
	}
		
	/**
	 * Rack Cage iterator only over real cages, no blocking cages!&nbsp;
	 */
	public Vector getAllRealCages()
	{
		Vector v = new Vector();
		
		int seiten = getInt(Rack.SIDES);
		int cols = getInt(Rack.COLUMNS);
		int rows = getInt(Rack.ROWS);
		Cage cage;
		// Loops in side, row, column order, the same order calcPos flattens, so the result follows
		// array order; blocking cages are dropped.
		for (int side=0; side<seiten; side++)
		{
			for (int row=0; row<rows; row++)
			{
				for (int col=0; col<cols; col++)
				{
					cage = getCageAlsoFromSharedRack(side, row, col);
					if ((cage != null) && (!(cage instanceof BlockingCage)))
						v.add(cage);
				}
			}
		}
		
		return v;
	}
	
	public void ensurePresenceOfThumb()
	{
		// Runs only on the first call; later changes to the dimensions do not resize the cached
		// image or labels.
		if (ivThumb == null)
		{
			int seiten = getInt(Rack.SIDES);
			// Two sides sit next to each other, so the width doubles. If getScaled returned its
			// argument, 5 columns would give 3 + 2·6·5 = 63 pixels against 2 + 6·5 = 32 for one
			// side.
			if (seiten == 2)
				ivThumbWidth = UIDef.getScaled(3) + 2 * MINI_CAGEBREITE * getInt(Rack.COLUMNS);
			else
				ivThumbWidth = UIDef.getScaled(2) + MINI_CAGEBREITE * getInt(Rack.COLUMNS);
			// Rows stack vertically plus a 1 pixel frame above and below, for example 2 + 4·4 = 18
			// pixels for 4 rows.
			ivThumbHeight = 2 + MINI_CAGEHOEHE * getInt(Rack.ROWS);
			ivThumb = new BufferedImage(ivThumbWidth, ivThumbHeight, BufferedImage.TYPE_INT_ARGB);
			ivThumbIcon = new ImageIcon(ivThumb);
 			
 			int th = UIDef.getScaled(16);
 			int tw = (ivThumbWidth + UIDef.getScaled(2) * INSET_RL);
			String name = new StringBuffer(" ").append(getString(Rack.NAME)).append(" ").toString();
			ivThumbLabel = new JLabel(name);
			ivThumbLabel.setBorder(BORDER);
			ivThumbLabel.setOpaque(true);
			ivThumbLabel.setForeground(Color.black);
			// In regular or TG service clients the font depends on whether the own group has any
			// cage here (isEmpty); all other clients always use SSB11.
			if (MausoleumClient.isRegularOrTGService())
			{
				ivThumbLabel.setFont(isEmpty() ? FontManager.getFont("SSP11") : FontManager.getFont("SSB11"));
			}
			else
			{
				ivThumbLabel.setFont(FontManager.getFont("SSB11"));
			}
			ivThumbLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
			ivThumbLabel.setHorizontalTextPosition(SwingConstants.CENTER);
			ivThumbLabel.setIconTextGap(1);
			ivThumbLabel.setIcon(ivThumbIcon);
			ivThumbLabel.setHorizontalAlignment(SwingConstants.CENTER);
			// Minimum, maximum and preferred size are all set to the same value, so layouts cannot
			// stretch the label: text height, a scaled 6 pixel gap, then the image height.
			Dimension d = new Dimension(tw, th + UIDef.getScaled(6) + ivThumbHeight);
			ivThumbLabel.setMinimumSize(d);
			ivThumbLabel.setMaximumSize(d);
			ivThumbLabel.setPreferredSize(d);

			ivTextLabel = new JLabel(name);
			ivTextLabel.setOpaque(true);
			ivTextLabel.setForeground(Color.black);
			ivTextLabel.setFont(FontManager.getFont("SSB12"));
			ivTextLabel.setHorizontalTextPosition(SwingConstants.CENTER);
			ivTextLabel.setHorizontalAlignment(SwingConstants.LEFT);
			// The text-only label gets the same width as the thumb label and just the text height.
			d = new Dimension(tw, th);
			ivTextLabel.setMinimumSize(d);
			ivTextLabel.setMaximumSize(d);
			ivTextLabel.setPreferredSize(d);	
		}
	}
	
	/**
	 * Easier selection and reading of Racks.&nbsp;This method returns a panel
	 * with the Rack name and a label showing the Rack side as an Icon, together
	 * with a position text.&nbsp;If <code>cagenr</code> -1 is provided,
	 * no numbering will be visible.&nbsp;The Cage at <code>srow</code>/<code>scol</code>
	 * is painted in the given <code>scolor</code>.
	 */
	public JComponent getLabelFor(int sside, int srow, int scol, Color scolor, int cagenr)
	{
		// Draws only one side, so the width has no two-sided doubling; a fresh image is built on
		// each call and nothing is cached.
		int thumbWidth = 2 + MINI_CAGEBREITE * getInt(Rack.COLUMNS);
		int thumbHeight = 2 + MINI_CAGEHOEHE * getInt(Rack.ROWS);

		BufferedImage thumb = new BufferedImage(thumbWidth, thumbHeight,
			BufferedImage.TYPE_INT_ARGB);
		ImageIcon thumbIcon = new ImageIcon(thumb);
		
		// Text example: cagenr 3 on side 1 of a two-sided rack at row 0, column 4 gives " [3] "
		// plus the translated BACK, then the translated short labels with ":1" and ":5", because
		// rows and columns are shown 1-based.
		StringBuilder msb = new StringBuilder(" ");
		if (cagenr != -1)
			msb.append("[").append(cagenr).append("] ");
		if (getInt(Rack.SIDES) == 2)
			msb.append(Babel.get((sside == 0) ? "FRONT" : "BACK"));
		msb.append(" ");
		msb.append(Babel.get("ROW_SHORT")).append(":").append(srow+1).append(" ");
		msb.append(Babel.get("COL_SHORT")).append(":").append(scol+1).append(" ");
		JLabel thumbLabel = new JLabel(msb.toString());
		thumbLabel.setBorder(BORDER);
		thumbLabel.setForeground(Color.black);
		thumbLabel.setFont(FontManager.getFont("SSB11"));
		thumbLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		thumbLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		thumbLabel.setIconTextGap(1);
		thumbLabel.setIcon(thumbIcon);
		thumbLabel.setHorizontalAlignment(SwingConstants.CENTER);
				
        Graphics g = thumb.getGraphics();

		g.setColor(Color.white);
		// The interior is cleared to white first; the black frame is drawn last so the cells never
		// cover it.
		g.fillRect(1, 1, thumbWidth-1, thumbHeight-1);

		int cols = getInt(Rack.COLUMNS);
		int rows = getInt(Rack.ROWS);
		int cx, cy;
		Color color, otherCage = UIDef.GRAY_COLOR;
		
		for (int row=0; row<rows; row++)
		{
			for (int col=0; col<cols; col++)
			{
				cx = col * MINI_CAGEBREITE + 1;
				cy = row * MINI_CAGEHOEHE + 1;
				// The selected cell takes scolor and other cells occupied locally or by other
				// groups take gray. White cells are skipped by identity comparison, so passing
				// Color.white as scolor leaves the selection undrawn.
				color = ((row == srow) && (col == scol)) ? scolor :
					(istPosBelegt(sside, row, col, false) ? otherCage : Color.white);
				if (color != Color.white)
				{
					g.setColor(color);
					g.fillRect(cx+1, cy+1, MINI_CAGEBREITE-2, MINI_CAGEHOEHE-2);
					// Bevel: the top and left edges go halfway toward white and the bottom and
					// right edges to half brightness. For example, (200,100,0) gives (227,177,127)
					// and (100,50,0).
					Color bcol = new Color((255 + color.getRed()) / 2,
										(255 + color.getGreen()) / 2,
										(255 + color.getBlue()) / 2);
					g.setColor(bcol);
					g.drawLine( cx, cy, cx+MINI_CAGEBREITE-1, cy);
					g.drawLine( cx, cy, cx, cy+MINI_CAGEHOEHE-1);
					bcol = new Color( color.getRed() / 2,
									  color.getGreen() / 2,
									  color.getBlue() / 2);
					g.setColor(bcol);
					g.drawLine( cx+1, cy+MINI_CAGEHOEHE-1, cx+MINI_CAGEBREITE-1, cy+MINI_CAGEHOEHE-1);
					g.drawLine( cx+MINI_CAGEBREITE-1, cy+1, cx+MINI_CAGEBREITE-1, cy+MINI_CAGEHOEHE-1);
				}
			}
		}
		g.setColor(Color.black);

		g.drawLine(0,0,thumbWidth,0);
		g.drawLine(0,thumbHeight-1,thumbWidth,thumbHeight-1);
		 
		g.drawLine(0,0,0,thumbHeight-1);
		g.drawLine(thumbWidth-1,0,thumbWidth-1,thumbHeight-1);

		// Returns a panel with the rack name on top and the pictured position label in the centre,
		// separated by a 3 pixel vertical gap.
		JPanel pan = new JPanel(new BorderLayout(0, 3));
		pan.add("Center", thumbLabel);
		JLabel lab = new JLabel(new StringBuffer(" ").append(getString(Rack.NAME)).append(" ").toString());
		lab.setForeground(Color.black);
		lab.setFont(FontManager.getFont("SSB11"));
		lab.setHorizontalAlignment(SwingConstants.CENTER);
		pan.add("North", lab);
		
		return pan;
	}

	/**
	 * Draws the thumbnail image for this Rack, no label.
	 */
	public void prepareImage()
	{
	    // Creates the image if needed and then repaints all of it, so this can be called again
	    // after cages change.
	    ensurePresenceOfThumb();
	    Graphics g = ivThumb.getGraphics();

        g.setColor(Color.white);
        g.fillRect(1, 1, ivThumbWidth-1, ivThumbHeight-1);
        
        g.setColor(Color.black);
        g.drawLine(0,0,ivThumbWidth,0);
        g.drawLine(0,ivThumbHeight-1,ivThumbWidth,ivThumbHeight-1);
        g.drawLine(0,0,0,ivThumbHeight-1);
        g.drawLine(ivThumbWidth-1,0,ivThumbWidth-1,ivThumbHeight-1);
        
        int seiten = getInt(Rack.SIDES);
        int cols = getInt(Rack.COLUMNS);
        int rows = getInt(Rack.ROWS);
        int cx, cy;
        Color color, bcol;
        Color[] ccols;
        if (seiten == 2)
        {
        	// Two-sided racks get a black vertical divider at mid-width between the side blocks.
        	g.drawLine(ivThumbWidth / 2, 0, ivThumbWidth / 2, ivThumbHeight - 1);
        }
        
        for (int s=0; s<seiten; s++)
        {
	        for (int row=0; row<rows; row++)
	        {
	            for (int col=0; col<cols; col++)
	            {
	                // Each side is shifted right by a whole side block plus 1 pixel. With 5
	                // columns of 6 pixels, side 1 column 0 starts at 1·(30+1) + 0 + 1 = 32.
	                cx = s * (cols*MINI_CAGEBREITE+1) + col*MINI_CAGEBREITE+1;
	                cy = row*MINI_CAGEHOEHE+1;
	                // For service caretakers cages come from the group racks, because the service
	                // rack's own entries do not resolve to cages there.
	                Cage cage =  getCageAlsoFromSharedRack(s, row, col);
	                if (cage != null)
	                {
	                    color = Color.white;
	                    ccols = cage.getColor();
	                    if ((ccols != null) && (ccols.length >= 1))
	                    {
	                        // A single non-null colour is used as is; several are averaged per
	                        // channel, so (255,0,0) and (0,0,255) give (127,0,127). If none is
	                        // non-null the cell stays white.
	                        if (ccols.length == 1)
	                        {
	                            if (ccols[0] != null)
	                                color = ccols[0];
	                        }
	                        else
	                        {
	                            int cr = 0;
	                            int cg = 0;
	                            int cb = 0;
	                            int anz = 0;
	                            for (int i=0; i<ccols.length; i++)
	                            {
	                                if (ccols[i] != null)
	                                {
	                                    cr += ccols[i].getRed();
	                                    cg += ccols[i].getGreen();
	                                    cb += ccols[i].getBlue();
	                                    anz++;
	                                }
	                            }
	                            if (anz > 0)
	                                color = new Color(cr / anz, cg / anz, cb / anz);
	                        }
	                    }
	                    // White cells are not filled but still get the bevel, so an uncoloured
	                    // cage remains outlined.
	                    if (color != Color.white)
	                    {
		                    g.setColor(color);
		                    g.fillRect(cx+1, cy+1, MINI_CAGEBREITE-2, MINI_CAGEHOEHE-2);
	                    }
	                    bcol = new Color((255 + color.getRed()) / 2,
	                            (255 + color.getGreen()) / 2,
	                            (255 + color.getBlue()) / 2);
	                    g.setColor(bcol);
	                    g.drawLine( cx, cy, cx+MINI_CAGEBREITE-1, cy);
	                    g.drawLine( cx, cy, cx, cy+MINI_CAGEHOEHE-1);
	                    bcol = new Color( color.getRed() / 2,
	                                      color.getGreen() / 2,
	                                      color.getBlue() / 2);
	                    g.setColor(bcol);
	                    g.drawLine( cx+1, cy+MINI_CAGEHOEHE-1, cx+MINI_CAGEBREITE-1, cy+MINI_CAGEHOEHE-1);
	                    g.drawLine( cx+MINI_CAGEBREITE-1, cy+1, cx+MINI_CAGEBREITE-1, cy+MINI_CAGEHOEHE-1);
	                }
	                else
	                {
	                	// Positions without a visible cage are grayed out only when OCCUPIED marks
	                	// them; onlyOtherGroups makes a local non-zero entry count as not taken
	                	// here.
	                	if (istPosBelegt(s, row, col, true))
	                	{
	                		g.setColor(FREMD_BELEGT);
	                		g.fillRect(cx, cy, MINI_CAGEBREITE, MINI_CAGEHOEHE);
	                	}
	                }
	            }
	        }
        }
	}
	
	public String toString()
	{
		// Uses getName, so on clients a shared rack prints with its "[S] " prefix.
		return getName();
	}
	
	public boolean setAndPropagateCages(long cages[], Hashtable objectBag, HashMap serviceRoomOverride)
	{
		// Only the server stores the new array, registers this rack in objectBag under its
		// identifier string and, for shared racks, reloads the service rack named by IDO_SERVID
		// from group "service" to recompute occupation; clients change nothing and get false.
		if (ProcessDefinition.isServer())
		{
			set(Rack.CAGES, cages);
			objectBag.put(getIdentifierString(), this);
			if (isSharedWithOtherGroups())
				propagateCageOccupation((Rack)ObjectStore.getObjectDeadOrAlive(3,
					getLong("IDO_SERVID", 0), "service", objectBag, false),
					objectBag, serviceRoomOverride);
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Server only: collects the occupied positions of all group racks belonging
	 * to the service rack and sets them on the service rack <b>*and*</b> all
	 * group racks.&nbsp;The service rack PLUS all dependent racks are put
	 * into the objectbag!
	 */
	public static void propagateCageOccupation(Rack serviceRack, Hashtable objectBag, HashMap serviceRoomOverride)
	{
		if (ProcessDefinition.isServer() && (serviceRack != null))
		{
			if (Log.shouldLog(0))
				Log.subdebug("start propagateCageOccupation", Rack.class);
			
			// The service room ID, or AllgUtils.NIX_ROOM when there is none, is recorded in the
			// override map for the service rack and for every group rack below.
			Long srovr = serviceRack.getServiceRoomID();
			if (srovr == null)
				srovr = AllgUtils.NIX_ROOM;
			
			if (serviceRoomOverride != null)
				serviceRoomOverride.put(serviceRack.getIdentifierString(), srovr);
			
			// Sized from the service rack's dimensions; group racks must use the same layout, or
			// addOccupation may index past its end.
			boolean[] occArr = new boolean[serviceRack.getArraySize()];
			
			// Group racks keyed by group name; the service rack's own CAGES are not merged, only
			// those of its group racks.
			HashMap hm = serviceRack.getSubObjectsByGroupOnServer(objectBag);
			if (hm != null)
			{
				Iterator iter = hm.keySet().iterator();
				String group;
				Rack uRack;
				// The first pass ORs every group rack's non-zero positions into occArr; it has to
				// finish before the second pass so each rack receives the complete union.
				while (iter.hasNext())
				{
					group = (String)iter.next();
					if (Log.shouldLog(0))
						Log.subdebug(new StringBuffer("pco addOccupation group [").append(group).append("]").toString(),
							Rack.class);
					uRack = (Rack)hm.get(group);
					if (serviceRoomOverride != null)
						serviceRoomOverride.put(uRack.getIdentifierString(), srovr);
					uRack.addOccupation(occArr);
				}
			}
			// The same occArr object is then set on the service rack and on each group rack, and
			// every one of them is put into objectBag.
			serviceRack.set(Rack.OCCUPIED, occArr);
			objectBag.put(serviceRack.getIdentifierString(), serviceRack);
			if (hm != null)
			{
				Iterator iter = hm.keySet().iterator();
				String group;
				Rack uRack;
				while (iter.hasNext())
				{
					group = (String)iter.next();
					if (Log.shouldLog(0))
						Log.subdebug(new StringBuffer("pco setOccupation group [").append(group).append("]").toString(),
							Rack.class);
					uRack = (Rack)hm.get(group);
					uRack.set(Rack.OCCUPIED, occArr);
					objectBag.put(uRack.getIdentifierString(), uRack);
				}
				if (Log.shouldLog(0))
					Log.subdebug("pco setOccupation done for all relevant groups", Rack.class);
			}
		}
	}
	
    public void addOccupation(boolean[] occArr)
    {
    	// Only sets flags for non-zero entries and never clears any, so calling it once per rack
    	// on one array builds the union of their positions.
    	long caefigArray[] = (long[])get(Rack.CAGES);
    	if (caefigArray != null)
		{	
			for (int i=0; i<caefigArray.length; i++)
			{
				if (caefigArray[i] != 0)
				{
					occArr[i] = true;
				}
			}
		}
    }
    
    /**
     * @param s Rack side.
     * @param r Rack row.
     * @param c Rack column.
     * @param onlyOtherGroups If true, cages belonging to the own key group are ignored.
     */
    public boolean istPosBelegt(int s, int r, int c, boolean onlyOtherGroups)
    {
      	// Negative positions throw. A non-zero local entry returns true, or false when only other
      	// groups count; otherwise OCCUPIED decides.
      	int pos = calcPos(s, r, c);
		if (pos >= 0)
		{
			long[] caefigArray = (long[])get(Rack.CAGES);
			if ((caefigArray != null) && (pos < caefigArray.length) && (caefigArray[pos] != 0))
			{
				if (onlyOtherGroups)
					return false;
				else
					return true;
			}
			else
			{
			    // Wenn lokal nicht besetzt, kann hier andere Gruppe sich schon belegt haben,
			    // um Konflikte bei Racks mit von mehreren Gruppen genutzten Kaefigen
			    // zu vermeiden.
				boolean[] occArr = (boolean[])get(Rack.OCCUPIED);
				// Without OCCUPIED the place counts as free; a position past its end throws,
				// because that means the shared array does not fit this rack's dimensions.
				if (occArr != null)
				{
					if (pos < occArr.length)
					{
						return occArr[pos];
					}
					else
						throw new IllegalArgumentException("Size of shared rack wrong!");
				}
				else
					return false;
			}
		}
		else
		{
		    throw new IllegalArgumentException("Calculated position negative!");
		}
    }
    
    public String getGroupForPos(int s, int row, int col)
    {
    	// Only a service rack on the server can answer. It returns the first group whose rack
    	// holds a positive ID at that place, in HashMap iteration order, and null otherwise.
    	if (ProcessDefinition.isServer() && getGroup().equals("service"))
    	{
    		int cpos = calcPos(s, row, col);
    		HashMap hm = getSubObjectsByGroupOnServer(null);
    		if (hm != null)
    		{
    			Iterator iter = hm.keySet().iterator();
    			String group;
    			Rack uRack;
    			long carr[];
    			while (iter.hasNext())
    			{
    				group = (String)iter.next();
    				uRack = (Rack)hm.get(group);
    				carr = (long[])uRack.get(Rack.CAGES);
    				if ((carr != null) && (carr.length > cpos) && (carr[cpos] > 0))
    					return group;
    			}
    		}
    	}
    	return null;
    }

	public Cage getCageAlsoFromSharedRack(int side, int row, int col)
	{
		// Service caretakers read the group racks listed in the parallel arrays IDO_UGROUPS and
		// IDO_UGROUPIDS and get the first cage found at the place. They get null when the arrays
		// are missing or differ in length, and never fall back to this rack's own CAGES.
		if (MausoleumClient.isServiceCaretaker())
		{
			String groups[] = (String[])get("IDO_UGROUPS");
			long objectIDs[] = (long[])get("IDO_UGROUPIDS");
			if ((groups != null) && (objectIDs != null) && (groups.length == objectIDs.length))
			{
				for (int i=0; i<objectIDs.length; i++)
				{
					Rack subRack = (Rack)ObjectStore.getClientObject(3, objectIDs[i], groups[i]);
					if (subRack != null)
					{
						Cage c = subRack.getCage(side, row, col);
						if (c != null)
							return c;
					}
				}
				return null;
			}
			return null;
		}
		return getCage(side, row, col);
	}

	public int anzCagesInServiceRack()
	{
		int sum = 0;
		// Counts true flags in OCCUPIED, and only for a "service" rack; any other rack yields 0.
		if (getGroup().equals("service"))
		{
			boolean[] occ = (boolean[])get(Rack.OCCUPIED);
			if (occ != null)
			{
				for (int i=0; i<occ.length; i++)
				{
					if (occ[i])
						sum++;
				}
			}
		}
		return sum;
	}

	public int calcPos(int s, int r, int c)
	{
		return calcPos(s, r, c, getInt(ROWS), getInt(COLUMNS));
	}
	
	/**
	 * Flattening is side-major, then row, then column, with no bounds check: with 4 rows and 5
	 * columns, (1,2,3) gives 20 + 10 + 3 = 33.
	 */
	public static int calcPos(int s, int r, int c, int rowGlobal, int colGlobal)
	{
		return s*rowGlobal*colGlobal+r*colGlobal+c;
	}
	
	public int getArraySize()
	{
		return getInt(SIDES) * getInt(ROWS) * getInt(COLUMNS);
	}
	
	/**
	 * Utility method for setting new sizes to the cage array.
	 * Should *only* be called during the Rack creation
	 * process!
	 */
	public void makeCageVector()
	{
		int groesse = getArraySize();
		// A zero-sized rack stores null rather than an empty array; otherwise every slot starts at
		// 0, meaning empty.
		if (groesse == 0)
			set(CAGES, null);
		else
		{
			long cages[] = new long[groesse];
			for (int i=0; i<groesse; i++)
			{
			    cages[i] = 0;
			}
			set(CAGES, cages);
		}
	}

	/**
	 * May *only* be called by servers, as the result
	 * comes from Service Rack on the server.&nbsp;
	 * The transported array holds:
	 * 0 = dimensions, 1 = legend colors, 2 = legend strings,
	 * 3 = position-to-color array.
	 */
	public String getGraphicsInfo(int modus)
	{
    	// Returns a value only for a service rack on the server; an unknown colour mode and any
    	// Throwable both lead to null.
    	if (ProcessDefinition.isServer() && getGroup().equals("service"))
    	{
    	    try
    	    {
	            ColorMode cmode = CageColorManager.getColorMode(modus);
	            if (cmode == null)
	                return null;
	            
		    	int seiten = getInt(Rack.SIDES);
		    	int rows = getInt(Rack.ROWS);
		    	int cols = getInt(Rack.COLUMNS);
	            // Indexed by calcPos with the service rack's dimensions. Each entry stays null or
	            // becomes an Object[3] holding the colour at 0 and the CAG_PSEUDOID text at 1.
	            Object[] masterArray = new Object[seiten*rows*cols];
	            
		    	String groups[] = (String[])get("IDO_UGROUPS");
		    	long objectIDs[] = (long[])get("IDO_UGROUPIDS");
		    	
		    	// 0 = Maße, 1 = Farbarray, 2 = Farbstrings, 3 = Position->Color-Array
		    	Object ergebnis[] = new Object[4];
				// The order is sides, columns, rows, with columns before rows, unlike the calcPos
				// arguments.
				ergebnis[0] = new int[] { seiten, cols, rows };
		    	ergebnis[3] = masterArray;
		    	
	            Cage cage;
		    	Rack subRack;
		    	// Created only for modes with varying colour codes; getCageColor receives it, and
		    	// it is read back below as Color keys mapped to Vectors of Strings.
		    	HashMap legendByColor = (cmode.hasVaryingColorColorCodes() ? new HashMap() : null);
		    	
		    	// Das outer loop ist ueber die Subracks notwendig,
		    	// denn Subracks beinhalten Cages aus ihrer eigenen Gruppe
		    	// und sind die *einzigen* Objekte im System, die auf diese Cages verweisen!
		    	if ((groups != null) && (objectIDs != null) && (groups.length == objectIDs.length))
				{
		            for (int i=0; i<objectIDs.length; i++)
		            {
	                	// Group racks are looked up dead or alive, and their positions are mapped
	                	// with the service rack's rows and columns, so both must share one layout.
	                	subRack = (Rack)ObjectStore.getObjectDeadOrAlive(
	                		3, objectIDs[i], groups[i], null, true);
		                if (subRack != null)
		                {
				    		for (int s=0; s<seiten; s++)
				    		{
				    			for (int row=0; row<rows; row++)
				    			{
				    				for (int col=0; col<cols; col++)
				    				{
				    					cage = subRack.getCage(s, row, col);
				    					if (cage != null)
				    					{
				    						// A failing cage is logged and its position stays
				    						// null, so one bad cage does not abort the whole
				    						// picture.
				    						try
				    						{
			                                    Object[] cageArr = new Object[3];
			                                    cageArr[0] = cmode.getCageColor(cage, legendByColor, cage.getActualMice(), null);
			                                    cageArr[1] = Integer.toString(cage.getInt("CAG_PSEUDOID"));
			                                    masterArray[calcPos(s, row, col, rows, cols)] = cageArr;
				    						}
				    						catch (Exception ex)
				    						{
				    							Log.error("Problem creating Service graphics [2]", ex, this);
				    						}
				    					}
				    				}
				    			}		    				
				    		}
		                }
		            }
		            
		        	// Builds parallel colour and text arrays; each text joins the trimmed entries
		        	// with newlines, so [" a ", "b"] becomes "a\nb".
		        	if (cmode.hasVaryingColorColorCodes())
		        	{
			            // Soo.  Ermittle nun die Legende, diese wuerde z.B. so aussehen:
		                // 0: <gruen> Tiere: Gecko1, Gecko2, etc...
		                // 1: <blau> Tiere: Alk3, Alk4, etc...
		                // etc etc.
		                Vector legendColors = new Vector();
		                Vector legendStrings = new Vector();
		                if ((legendByColor != null) && (!legendByColor.isEmpty()))
		                {
		                    Iterator iter = legendByColor.keySet().iterator();
		                    Color col;
		                    while (iter.hasNext())
		                    {
		                        col = (Color)iter.next();
		                        legendColors.add(col);
		                        legendStrings.add(legendByColor.get(col));
		                    }
		                }
		                
		                if ((legendColors != null) && (!legendColors.isEmpty()))
		                {
				            Color[] colis = new Color[legendColors.size()];
				            String[] legends = new String[legendColors.size()];
				            Color col;
				            Vector v;
				            StringBuffer msb;
		                    for (int i=0; i<legendColors.size(); i++)
		                    {
		                        col = (Color)legendColors.elementAt(i);
		                        v = (Vector)legendStrings.elementAt(i);
		                        msb = new StringBuffer();
		                        for (int j=0; j<v.size(); j++)
		                        {
		                            if (j != 0)
		                                msb.append("\n");
		                            String s = (String)v.elementAt(j);
		                            msb.append(s.trim());
		                        }
		                        colis[i] = col;
		                        legends[i] = msb.toString();
		                    }
				            ergebnis[1] = colis;
				            ergebnis[2] = legends;
		                }
		                else
		                {
				            ergebnis[1] = null;
				            ergebnis[2] = null;
		                }
		        	}
		        	else
		        	{
			            ergebnis[1] = null;
			            ergebnis[2] = null;
		        	}
				}
				// If the group arrays are missing or mismatched, the legend slots and every
				// position stay null, but the dimensions are still sent.
				return IDObjectXMLHandler.getTransport(ergebnis, false, true);
    	    }
    	    catch (Throwable t)
    	    {
    	        Log.error("Problem creating Service graphics [1]", t, this);
    	        return null;
    	    }
    	}
    	else
    		return null;
	}

	public Cage getCage(int s, int row, int col)
	{
		// Positions past the end of CAGES, or a missing CAGES array, give null.
		int pos = calcPos(s, row, col);
		long[] caefigArray = (long[])get(Rack.CAGES);
		if ((caefigArray != null) && (pos < caefigArray.length))
			return getCage(caefigArray, pos, getString("IDO_GROUP"));
		return null;
	}
	
	private Cage getCage(long[] caefigArray, int pos, String keyGroup)
	{
		// A 0 entry returns null without asking the store; other IDs are looked up dead or alive
		// in the given group.
		if (caefigArray[pos] != 0) // if non-empty
			return (Cage)ObjectStore.getObjectDeadOrAlive(
				2, caefigArray[pos], keyGroup, null, true);
		else
			return null;
	}
	
	/**
	 * Says if the Rack is empty ONLY ON THE CURRENT
	 * LOCAL USERGROUP!!
	 */
	public boolean isEmpty()
	{
		// Only this rack's own CAGES is checked and OCCUPIED is ignored; a null array counts as
		// empty.
		int pos = 0;

		long[] caefigArray = (long[])get(Rack.CAGES);
		if (caefigArray != null)
		{
			while (pos<caefigArray.length)
			{
				if (caefigArray[pos] != 0 ) // if non-empty
					return false;
				pos++;
			}
			return true;
		}
		else
			return true;
	}

	/**
	 * Says if the Rack is empty, even with
	 * also the blocked entries!&nbsp;Not to be
	 * used for treeviews, rather for
	 * deletion or other things...
	 */
	public boolean isEmptyAlsoWithShareds()
	{
		int pos = 0;
		
		// For the head of service only OCCUPIED decides. For everyone else any shared group means
		// not empty, and after that both own CAGES and OCCUPIED must be clear.
		if (MausoleumClient.isHeadOfService())
		{
			boolean[] occArr = (boolean[])get(Rack.OCCUPIED);
			if (occArr != null)
			{	
				for (pos=0; pos<occArr.length; pos++)
				{
					if (occArr[pos])
					{
						return false;
					}
				}
				return true;
			}
			else
				return true;
		}
		else
		{
			Vector groups = getSharedGroups();
			if ((groups != null) && (!groups.isEmpty()))
				return false;
			else
			{			
				long[] caefigArray = (long[])get(Rack.CAGES);
				if (caefigArray != null)
				{	
					for (pos=0; pos<caefigArray.length; pos++)
					{
						if (caefigArray[pos] != 0 ) // if non-empty
						{
							return false;
						}
					}
				}
				
				boolean[] occArr = (boolean[])get(Rack.OCCUPIED);
				if (occArr != null)
				{	
					for (pos=0; pos<occArr.length; pos++)
					{
						if (occArr[pos])
						{
							return false;
						}
					}
					return true;
				}
				else
					return true;
			}
		}
	}
	
	/**
	 * Returns the Cages of this Rack.&nbsp;You can choose to filter only for "mating" type cages.
	 */
	public Vector getCages(boolean onlyMatings)
	{
		// Cages are returned in array order, resolved in this rack's IDO_GROUP; empty slots and
		// unresolved IDs are skipped.
		Vector erg = new Vector();
		String group = getString("IDO_GROUP");
		long[] caefigArray = (long[])get(Rack.CAGES);
		if (caefigArray != null)
		{
			Cage cage;
			for (int i=0; i<caefigArray.length; i++)
			{
				cage = getCage(caefigArray, i, group);
				if (cage != null)
					if ((! onlyMatings) || cage.isMatingCage())
						erg.add(cage);
			}
		}
		return erg;
	}
	
	/** Needed by the comparable interface to be sortable. */
	public int compareTo(Object o)
	{
		// Sorts case-insensitively by getName, so client-side "[S] " prefixes affect the order;
		// any non-Rack compares as equal.
		if (o instanceof Rack)
		{
			Rack other = (Rack)o;
			return getName().compareToIgnoreCase(other.getName());
		}
		else
			return 0;
	}
	
}
