/*
 * Collects a selection of mice for group matings, checks it, and lets the user assign females to
 * single-caged males before moving them. arrangeMassMating splits the display tasks' mice by sex
 * code, builds a rack-position label and text for each accepted mouse, and gathers problems into
 * numbered tables. If any problem exists, MassMatingMotzRequester shows the tables as tabs and
 * asks whether to go on, offering only No when a problem is fatal. The main dialog then keeps
 * three tables in step: unassigned females, unassigned males and MassMating entries, with mice
 * moved between them by manual marking, automatic distribution and splitting. checkButtons
 * recomputes the auto, mark and finish buttons after each change, and Finish transfers the females
 * of each mating flagged as performed into its male's cage.
 */
package mausoleum.requester.massmating;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mausoleum.cage.Cage;
import mausoleum.gui.MGButton;
import mausoleum.gui.RequesterPane;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.helper.FontManager;
import mausoleum.helper.WindowUtils;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.actions.mouse.MATransfer;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.TaskRudelBums;
import mausoleum.rack.Rack;
import mausoleum.rack.RackPos;
import mausoleum.requester.AllgChoiceRequester;
import mausoleum.room.Room;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.tables.models.MTMouseMMR;
import mausoleum.tables.models.MTRoomMMR;
import mausoleum.task.DisplayTask;
import mausoleum.ui.UIDef;

/**
 * Der Requester fuer Massenpaarungen.
 * 
 */
public class MassMatingRequester extends JDialog
{
    // *********************************************************** *********
    private static final long serialVersionUID = 1234234234L;
    
    /**
     * Choice texts for the automatic distribution; index i pairs with AUTO_LIMIT_INTS[i], so both
     * arrays must keep the same order and length.
     */
    private static final String[] AUTO_LIMITS =
        { Babel.get("MMR_AUTO_NO_LIMIT"),
           Babel.get("MMR_AUTO_LIMIT_1_1"),
           Babel.get("MMR_AUTO_LIMIT_1_2"),
           Babel.get("MMR_AUTO_LIMIT_1_3"),
           Babel.get("MMR_AUTO_LIMIT_1_4") };
    /**
     * Maximum females per male for each choice; Integer.MAX_VALUE acts as no cap, because the
     * computed share never reaches it.
     */
    private static final int[] AUTO_LIMIT_INTS =
        { Integer.MAX_VALUE, 1, 2, 3, 4 };
    
    /**
     * Position component per Mouse, filled by arrangeMassMating for each accepted male and female;
     * public on the dialog, which is handed to the mouse and mating tables.
     */
    public final HashMap ivPosLabelsByMouse;
    /**
     * Position text per Mouse, built alongside ivPosLabelsByMouse; it holds the literal ORCUS when
     * a mouse has no rack position.
     */
    public final HashMap ivPosStringsByMouse;
    
    private MassMatingMouseTable ivFemalesTable;
    private MassMatingMouseTable ivMalesTable;
    
    /**
     * Its ivMatings vector is read directly by the double-click, Finish and checkButtons code, so
     * table row indexes must match that vector's order.
     */
    MassMatingMatingTable ivMatingsTable;
    
    private JPanel ivFemalesPane = new JPanel(new BorderLayout());
    private JPanel ivMalesPane   = new JPanel(new BorderLayout());
    private JPanel ivMatingsPane = new JPanel(new BorderLayout());
    
    private MGButton ivMatingButton = new MGButton(Babel.get("MMR_MARK_FOR_MATING"));
    private MGButton ivAutoButton = new MGButton(Babel.get("MMR_AUTO_MATING_MARK"));
    private MGButton ivDivorceButton = new MGButton(Babel.get("MMR_SPLIT_MATING"));
    private MGButton ivFinishButton = new MGButton(Babel.get("MMR_FINISH_MATINGS"));
    
    /**
     * Common group of the mice, passed on when extra tasks are created after finishing.
     */
    private final String ivCommonGroup;
    /**
     * First display task of the selection; its task is the model for TaskRudelBums.addExtraTasks.
     */
    private final DisplayTask ivModelTask;
    
// ********************************************************** ********
    public static void arrangeMassMating(Vector displayTasks, String commonGroup)
    {
        // --- gettable bauen ---
        Vector females = new Vector();
        Vector males = new Vector();
        HashMap labelsByMouse = new HashMap();
        HashMap stringsByMouse = new HashMap();
        // noSex, noCage and notAlone collect rejected mice for warning tables only; none of them
        // reaches the mating dialog.
        Vector noSex = new Vector();
        Vector noCage = new Vector();
        Vector notAlone = new Vector();
        // Rooms of accepted mice; exactly one distinct room is required further down.
        HashSet roomIDs = new HashSet();
        Vector inaccesibleRooms = new Vector();
        // Scratch vector: first used to count each male's cagemates, later refilled with every
        // selected mouse for the different-rooms table.
        Vector actualMice = new Vector();
        
        Iterator iterator = displayTasks.iterator();
        while (iterator.hasNext())
        {
            DisplayTask dt = (DisplayTask)iterator.next();
            Mouse mouse = (Mouse)dt.getUnderlying();
            
            boolean takeit = false;
            // Sex code 1 is collected as male, 2 as female and 0 as without sex; any other code
            // leaves the mouse out of every list and every warning.
            int sex = mouse.getSex();
            switch (sex)
            {
                case 1:
                {
                    Cage cage = mouse.getActCage();
                    if (cage != null)
                    {
                        // Cleared per mouse so the size test below counts only this cage's mice.
                        actualMice.clear();
                        cage.addActualMice(actualMice);
                        // A male is accepted only when his current cage yields exactly one mouse;
                        // any other count sends him to notAlone.
                        if (actualMice.size() == 1)
                        {
                            males.add(mouse);
                            takeit = true;
                        }
                        else
                        {
                            notAlone.add(mouse);
                        }
                    }
                    else
                    {
                        noCage.add(mouse);
                    }
                } break;
                
                case 2:
                {
                    females.add(mouse);
                    takeit = true;
                } break;
                
                case 0:
                {
                    noSex.add(mouse);
                }
            }
        
            // Position data is built only for accepted mice, so both maps hold keys only for mice
            // that appear in the dialog.
            if (takeit)
            {
                Long roomID = null;
                JComponent bild = null;
                String posString = null;
                int cagnr = -1;
                
                Cage cage = mouse.getActCage();
                // cagnr stays -1 without a cage; a female can reach this point without one, and
                // the fallback label then reads "[-1] " plus the ORCUS text.
                if (cage != null) cagnr = cage.getIntNumber();
                
                Rack rack = mouse.getRack();
                if (rack != null)
                {
                    // A mouse without a rack contributes no room; a selection with no rack at all
                    // ends with zero rooms and fails the single-room test.
                    roomID = (Long)rack.get("RCK_ROOM");
                    
                    RackPos rp = mouse.getRackPos();
                    if (rp != null)
                    {
                        // Rack label drawn in blue for sex code 1 and red otherwise, carrying the
                        // cage number.
                        bild = rack.getLabelFor(rp.ivSide, rp.ivRow, rp.ivColumn,
                                                (sex == 1) ? Color.blue : Color.red,
                                                cagnr);
                        // Joins rack ID, side, row and column with single spaces, passing widths
                        // 10, 2 and 2 to getMLString.
                        posString = new StringBuffer(StringHelper.getMLString(rp.ivRackID, 10))
                                        .append(" ")
                                        .append(rp.ivSide)
                                        .append(" ")
                                        .append(StringHelper.getMLString(rp.ivRow, 2))
                                        .append(" ")
                                        .append(StringHelper.getMLString(rp.ivColumn, 2))
                                        .toString();
                    }                
                }
                
                // Fallback when there is no rack or no rack position: a black text label with the
                // cage number in brackets, and the fixed position text ORCUS.
                if (bild == null)
                {
                    JLabel lab = new JLabel(new StringBuffer("[").append(cagnr)
                                                                 .append("] ")
                                                                 .append(Babel.get("ORCUS"))
                                                                 .toString());
                    lab.setForeground(Color.black);
                    lab.setFont(FontManager.getFont("SSB11"));
                    lab.setVerticalTextPosition(SwingConstants.BOTTOM);
                    lab.setHorizontalTextPosition(SwingConstants.CENTER);
                    bild = lab;
                    posString = "ORCUS";
                }
                
                labelsByMouse.put(mouse, bild);
                stringsByMouse.put(mouse, posString);
                
                if (roomID != null) roomIDs.add(roomID);
            }
        }


        // --- typcheck ---
        TreeMap compsByLabel = new TreeMap();
        // errorNumber counts the tables added and numbers their tab labels; fatalError blocks the
        // dialog whatever the user answers.
        int errorNumber = 0;
        boolean fatalError = false;
        
        // No females is fatal; the table lists the males so the user sees what was selected.
        if (females.isEmpty())
        {
            fatalError = true;
            errorNumber = addMotzTable(males, new MTMouseMMR(), "MMR_NO_FEMALES",
                                       compsByLabel, errorNumber);
        }

        // No males is fatal; the females are listed instead.
        if (males.isEmpty())
        {
            fatalError = true;
            errorNumber = addMotzTable(females, new MTMouseMMR(), "MMR_NO_MALES",
                                       compsByLabel, errorNumber);
        }

        // Fewer females than males is only a warning, listing both sexes; with no females and some
        // males it appears next to the no-females table.
        if (females.size() < males.size())
        {
            Vector v = new Vector(females.size() + males.size());
            v.addAll(females);
            v.addAll(males);
            errorNumber = addMotzTable(v, new MTMouseMMR(), "MMR_LESS_FEMALES",
                                       compsByLabel, errorNumber);
        }
        
        if (!noSex.isEmpty())
        {
            errorNumber = addMotzTable(noSex, new MTMouseMMR(), "MMR_ANIMALS_WITHOUT_SEX",
                                       compsByLabel, errorNumber);
        }
        
        if (!noCage.isEmpty())
        {
            errorNumber = addMotzTable(noCage, new MTMouseMMR(), "MMR_MALES_WITHOUT_CAGE",
                                       compsByLabel, errorNumber);
        }
        
        if (!notAlone.isEmpty())
        {
            errorNumber = addMotzTable(notAlone, new MTMouseMMR(), "MMR_MALES_NOT_ALONE",
                                       compsByLabel, errorNumber);
        }

        // Zero rooms counts as well; the table then lists every mouse of the selection, rejected
        // ones included, with an extra ROOM column.
        if (roomIDs.size() != 1)
        {
            fatalError = true;
            
            actualMice.clear();
            Iterator iterator1 = displayTasks.iterator();
            while (iterator1.hasNext())
            {
                DisplayTask dt = (DisplayTask)iterator1.next();
                Mouse mouse = (Mouse)dt.getUnderlying();
                if (mouse != null) actualMice.add(mouse);
            }
            
            MTMouseMMR mt = new MTMouseMMR();
            mt.ensurePresenceOfColumn("ROOM", false);
            errorNumber = addMotzTable(actualMice, mt, "MMR_DIFFERENT_ROOMS", compsByLabel, errorNumber);
        }
        
        iterator = roomIDs.iterator();
        while (iterator.hasNext())
        {
            Long roomID = (Long)iterator.next();
            // Rooms the object store does not return are skipped without any warning.
            Room room = (Room)ObjectStore.getClientObject(10, roomID.longValue(), commonGroup);
            
            if (room != null)
            {
                // A room with restricted access is fatal.
                if (room.isRoomAccesibilityRestricted())
                {
                    inaccesibleRooms.add(room);
                    fatalError = true;
                }
            }
            
            errorNumber = addMotzTable(inaccesibleRooms, new MTRoomMMR(), "MMR_ROOM_NOT_ACCESSIBLE",
                                       compsByLabel, errorNumber);
        }
        
        // --- nun evtl. die Warnung und los ---
        boolean doit = !fatalError;
        // Without any listed table no warning dialog appears and doit stays !fatalError.
        if (errorNumber != 0)
        {
            MassMatingMotzRequester mmmr = new MassMatingMotzRequester(compsByLabel, fatalError);
            // The modal warning dialog is brought up by its own constructor, so its answer is read
            // right after construction; for fatal errors only No exists, so doit stays false.
            doit = mmmr.ivWarOK;
        }
        
        if (doit)
        {
            // displayTasks is not empty here: an empty selection yields no rooms, which is fatal
            // and stops before this point.
            MassMatingRequester mmr = new MassMatingRequester(males, females, labelsByMouse, stringsByMouse,
                                                              commonGroup,
                                                              (DisplayTask)displayTasks.firstElement());
            WindowUtils.bringUpCenteredDialog(mmr, UIDef.getScaled(900), UIDef.getScaled(400), true);
        }
    }
    
    
// ********************************************************** ********
    private static int addMotzTable(Vector objects, MausoleumTableModel mtm,
                                    String babel, TreeMap compsByLabel, int errorNumber)
    {
        // Null or empty vectors add no tab and return errorNumber unchanged, so the numbering has
        // no gaps.
        if ((objects != null) && (!objects.isEmpty()))
        {
            errorNumber ++ ;
            // The label is also the TreeMap key, so tabs sort as strings: with ten or more tables,
            // "[10] ..." sorts before "[2] ...".
            String label = new StringBuffer("[").append(errorNumber)
                                                .append("] ")
                                                .append(Babel.get(babel))
                                                .toString();
            mtm.setIsSubDisplay();
            mtm.setTable(objects);
            MausoleumTable mt = new MausoleumTable(mtm, false);
            mt.setIsSubdisplay();
            compsByLabel.put(label, mt);
        }
        
        return errorNumber;
    }
    
    
    // ********************************************************** ********
    /**
     * Konstruktor.
     * 
     * @param males Vector of Mouse
     * @param females Vector of Mouse
     * @param labelsByMouse HashMap of JComponent by Mouse
     * @param stringsByMouse HashMap of String by Mouse
     * @param commonGroup common group of the mice
     * @param modelTask task used as model for the extra tasks
     */
    private MassMatingRequester(Vector males, Vector females, 
                                HashMap labelsByMouse, HashMap stringsByMouse,
                                String commonGroup, DisplayTask modelTask)
    {
        // Modal dialog owned by the inspector window.
        super(Inspector.getInspector(), true);
        setTitle(Babel.get("MMR_TITLE"));
        
        ivCommonGroup = commonGroup;
        ivModelTask = modelTask;
        
        RequesterPane requesterPane = new RequesterPane(new SimpleLayoutManager()
        {
            public void layoutContainer(Container parent)
            {
                Dimension d = parent.getSize();
                int x    = UIDef.RAND;
                int y    = UIDef.RAND;
                int iw   = d.width - 2 * UIDef.RAND;
                int ih   = d.height - 2 * UIDef.RAND;
                // Females and males each get a quarter of the width left after two gaps, matings
                // the rest; e.g. iw 880 with INNER_RAND 10 gives lbr 215 and rbr 430.
                int lbr = (iw - 2 * UIDef.INNER_RAND) / 4;
                int rbr = iw - (2 * UIDef.INNER_RAND) - (2 * lbr);
                // Table height leaves room for one gap and one row of buttons beneath.
                int oh   = ih - UIDef.INNER_RAND - UIDef.BUT_HEIGHT;
                
                // Tables
                ivFemalesPane.setBounds(x, y, lbr, oh);
                x += lbr + UIDef.INNER_RAND;
                ivMalesPane.setBounds(x, y, lbr, oh);
                x += lbr + UIDef.INNER_RAND;
                ivMatingsPane.setBounds(x, y, rbr, oh);
                
                // Buttons
                x  = UIDef.RAND;
                y  = y + oh + UIDef.INNER_RAND;
                int nbut = 4;
                int nspc = nbut - 1;
                // Four buttons with three gaps; the finish button takes what integer division
                // drops, e.g. iw 880 with gap 10 gives 212 for the first three and 214 for the
                // last.
                lbr = (iw - nspc * UIDef.INNER_RAND) / nbut;
                rbr = iw - nspc * UIDef.INNER_RAND - (nbut - 1) * lbr;
                
                ivMatingButton.setBounds(x, y, lbr, UIDef.BUT_HEIGHT);
                x += lbr + UIDef.INNER_RAND;
                ivAutoButton.setBounds(x, y, lbr, UIDef.BUT_HEIGHT);
                x += lbr + UIDef.INNER_RAND;
                ivDivorceButton.setBounds(x, y, lbr, UIDef.BUT_HEIGHT);
                x += lbr + UIDef.INNER_RAND;
                
                ivFinishButton.setBounds(x, y, rbr, UIDef.BUT_HEIGHT);
            }
        });
        setContentPane(requesterPane);
        
        ivPosLabelsByMouse = labelsByMouse;        
        ivPosStringsByMouse = stringsByMouse;
        
        ivMalesTable    = new MassMatingMouseTable(males, this, false, Babel.get("MMR_MALES"));
        ivFemalesTable  = new MassMatingMouseTable(females, this, true, Babel.get("MMR_FEMALES"));
        ivMatingsTable  = new MassMatingMatingTable(this);
        
        // --- listen ---
        ListSelectionListener lsl = new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Button states are recomputed only once a selection has settled.
                if (!e.getValueIsAdjusting()) checkButtons();            
            }
        };
        // Only the two mouse tables share this listener; the matings table gets its own below.
        ivMalesTable.ivTable.getSelectionModel().addListSelectionListener(lsl);
        ivFemalesTable.ivTable.getSelectionModel().addListSelectionListener(lsl);

        
        // --- females ---
        ivFemalesPane.setOpaque(false);
        ivFemalesPane.setBorder(UIDef.getTitleBorder("MMR_FEMALES"));
        ivFemalesPane.add("Center", new JScrollPane(ivFemalesTable.ivTable));
        ivFemalesTable.arrangeRowHeights();
        add(ivFemalesPane);

        
        // --- males ---
        ivMalesPane.setOpaque(false);
        ivMalesPane.setBorder(UIDef.getTitleBorder("MMR_MALES"));
        ivMalesPane.add("Center", new JScrollPane(ivMalesTable.ivTable));
        ivMalesTable.arrangeRowHeights();
        add(ivMalesPane);
        
        
        // --- Doppelklick schaltet den Vollzug einer Paarung um ---
        ivMatingsTable.ivTable.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2)
                {
                    int row = ivMatingsTable.ivTable.rowAtPoint(e.getPoint());
                    // rowAtPoint gives -1 outside any row, so the bounds check keeps the lookup
                    // inside ivMatings.
                    if ((row >= 0) && (row < ivMatingsTable.ivMatings.size()))
                    {
                        MassMating mm = (MassMating)ivMatingsTable.ivMatings.elementAt(row);
                        // ivPerformed decides which matings Finish carries out, so the buttons are
                        // rechecked after toggling.
                        mm.ivPerformed = !mm.ivPerformed;
                        ivMatingsTable.ivTable.repaint();
                        checkButtons();
                    }
                }
            }
        });

        
        // --- divorces ---
        ivMatingsTable.ivTable.getSelectionModel().
            addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                if (!e.getValueIsAdjusting())
                {
                    // The split button depends only on this selection; checkButtons never changes
                    // it.
                    ivDivorceButton.setEnabled(ivMatingsTable.ivTable.getSelectedRow() != -1);
                }
            }
        });
        
        
        // --- matings ---
        ivMatingsPane.setOpaque(false);
        ivMatingsPane.setBorder(UIDef.getTitleBorder("MMR_MATINGS"));
        ivMatingsPane.add("Center", new JScrollPane(ivMatingsTable.ivTable));
        ivMatingsTable.arrangeRowHeights();
        add(ivMatingsPane);
        
        
        // --- "Mark Mating" ---
        ivMatingButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Only enabled with exactly one male and at least one female selected, so
                // getSelectedRow is valid; the row index is used directly as the ivMice index.
                Mouse male = (Mouse)ivMalesTable.ivMice.elementAt(ivMalesTable.ivTable.getSelectedRow());
                Vector females = new Vector();
                int[] arr = ivFemalesTable.ivTable.getSelectedRows();
                if ((arr != null) && (arr.length != 0))
                {
                    for (int i = 0; i < arr.length; i++)
                    {
                        females.add(ivFemalesTable.ivMice.elementAt(arr[i]));
                    }
                }
                
                MassMating mm = new MassMating(male, females);
                
                // Chosen mice leave their tables before the mating is listed, so each mouse sits
                // in exactly one place.
                ivMalesTable.removeMouse(male);
                ivFemalesTable.removeMice(females);
                ivMatingsTable.addMating(mm);
                
                checkButtons();
            }
        });
        add(ivMatingButton);
        

        // --- "Automatik" ---
        ivAutoButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                int limitIndex = AllgChoiceRequester.getIndexAnswer(null,
                                                                    Babel.get("MMR_AUTO_SET_LIMIT"),
                                                                    AUTO_LIMITS);
                // -1 means the choice was cancelled and nothing changes.
                if (limitIndex != -1)
                {
                    int limit = AUTO_LIMIT_INTS[limitIndex];
                    
                    int anzMales = ivMalesTable.ivMice.size();
                    int anzFemales = ivFemalesTable.ivMice.size();
                    // checkButtons enables this button only with both counts nonzero and females
                    // at least equal to males, so anzMales is never 0 here. Example: 7 females and
                    // 3 males give anzPro 2 and restPro 1; with limit 2 the share reaches the cap,
                    // restPro drops to 0 and one female stays unassigned.
                    int anzPro = anzFemales / anzMales;
                    int restPro = anzFemales - anzPro * anzMales;
                    if (anzPro >= limit)
                    {
                        anzPro = limit;
                        restPro = 0;
                    }
                    
                    // Sonderfall 1:1 Paarung
                    if (anzFemales < anzMales)
                    {
                        anzPro = 1;
                        restPro = 0;
                    }
                    
    
                    // und los geht es, wir sammeln uns die Matings in einem Vektor,
                    // weil es Sinn macht, die Tabelle jeweils nur einmal neu zu bauen
                    Vector mms = new Vector();
                    
                    // Each male gets anzPro females plus one extra while restPro lasts, so with 7
                    // females and 3 males the first male popped gets 3 and the other two get 2.
                    for (int i = 0; i < anzMales; i++)
                    {
                        Mouse male = ivMalesTable.popMouse();
                        // Capacity covers the possible extra female.
                        Vector females = new Vector(anzPro + 1);
                        for (int j = 0; j < anzPro; j++)
                        {
                            females.add(ivFemalesTable.popMouse());
                        }
                        if (restPro != 0)
                        {
                            females.add(ivFemalesTable.popMouse());
                            restPro--;
                        }
                        
                        mms.add(new MassMating(male, females));
                    }
                    
                    // nun die Tabellen neu bauen
                    ivFemalesTable.miceChanged();
                    ivMalesTable.miceChanged();
                    ivMatingsTable.addMatings(mms);
                    
                    // und Buttons und neu-zeichnen der Komponente
                    checkButtons();
                    repaint();
                }
            }
        });
        add(ivAutoButton);
        
        
        // --- "Splitten" ---
        ivDivorceButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Nothing happens when no mating is selected.
                MassMating mm = ivMatingsTable.getSelectedMassMating();
                if (mm != null)
                {
                    // Male and females return to their tables, undoing a manual or automatic
                    // assignment.
                    ivMalesTable.addMouse(mm.ivMale);
                    ivFemalesTable.addMice(mm.ivFemales);
                    
                    ivMatingsTable.removeMating(mm);
                    
                    checkButtons();
                    repaint();
                }
            }
        });
        ivDivorceButton.setEnabled(false);
        add(ivDivorceButton);
        

        // --- "Vollziehen" ---
        ivFinishButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // One timestamp is shared by all transfers of this run.
                Date transferDate = new Date();
                Vector paarungsSammler = new Vector();
                Vector entfernte = new Vector();
                
                Iterator iterator = ivMatingsTable.ivMatings.iterator();
                while (iterator.hasNext())
                {
                    MassMating mm = (MassMating)iterator.next();
                    if (mm.ivPerformed)
                    {
                        // The collector is reused, so it is cleared to hold only this mating's
                        // male and females.
                        paarungsSammler.clear();
                        paarungsSammler.add(mm.ivMale);
                        paarungsSammler.addAll(mm.ivFemales);
                        
                        // Females move into the male's current cage, -1L being the value passed to
                        // getActCageID as default; the male-plus-females vector is passed in two
                        // argument positions.
                        MATransfer.transferThem(mm.ivFemales, mm.ivMale.getActCageID(-1L),
                                                transferDate, paarungsSammler,
                                                IDObject.commonGroup(mm.ivFemales),
                                                mm.ivFemales, paarungsSammler, "TASK_AC_RUDELBUMS");
                        entfernte.add(mm);
                    }
                }	
                
                // Called with the full list before performed matings are removed, so it sees
                // performed and unperformed ones alike.
                TaskRudelBums.addExtraTasks(ivMatingsTable.ivMatings, ivModelTask.ivTask, ivCommonGroup);
                
                // Only performed matings leave the list; unperformed ones stay for another run.
                ivMatingsTable.ivMatings.removeAll(entfernte);
                ivMatingsTable.matingsChanged();
            }
        });
        add(ivFinishButton);
        
        checkButtons();
    }
    
// ********************************************************** ********
    final void checkButtons()
    {
        int anzF = ivFemalesTable.ivMice.size();
        int anzM = ivMalesTable.ivMice.size();
        // Auto needs both lists non-empty and at least as many females as males, which the
        // distribution code relies on for its division.
        ivAutoButton.setEnabled((anzF != 0) && (anzM != 0) && (anzF >= anzM));
        
        int anzFSel = ivFemalesTable.ivTable.getSelectedRowCount();
        int anzMSel = ivMalesTable.ivTable.getSelectedRowCount();
        // Mark needs exactly one male and one or more females selected.
        ivMatingButton.setEnabled((anzFSel >= 1) && (anzMSel == 1));
        
        boolean finishMgl = false;
        Iterator iterator = ivMatingsTable.ivMatings.iterator();
        // Stops at the first performed mating; Finish is enabled exactly when one exists.
        while (iterator.hasNext() && !finishMgl)
        {
            MassMating mm = (MassMating)iterator.next();
            if (mm.ivPerformed)
            {
                finishMgl = true;
            }
        }
        ivFinishButton.setEnabled(finishMgl);
    }
    
// ********************************************************** ********
    /**
     * Warnungs- (und Info-) Dialog bei Problemen mit Massenpaarungen
     */
    public static class MassMatingMotzRequester extends JDialog
    {
        // *************************************************** ***********
        private static final long serialVersionUID = 48641L;

        /**
         * Answer read by arrangeMassMating; it stays false unless Yes is pressed, e.g. when the
         * window is simply closed.
         */
        public boolean ivWarOK = false;
        
        JTabbedPane   ivTabbedPane = new JTabbedPane();
        JLabel        ivTopLabel = new JLabel(Babel.get("MMR_PROBLEMS_WITH_MASS_MATING"));
        JLabel        ivQuestionLabel = null;
        MGButton      ivOkButton = null;
        MGButton      ivNoButton = null;

        /**
         * Minimum size, widened below to the labels' preferred widths and enforced by the resize
         * listener.
         */
        int ivMinWidth  = 700;
        int ivMinHeight = 500;


// ********************************************************** ********
        public MassMatingMotzRequester(TreeMap compsByLabel, boolean fatalError)
        {
            super(Inspector.getInspector(), true);
            setTitle(Babel.get("ALERT"));            
            
            RequesterPane requesterPane = new RequesterPane(new SimpleLayoutManager()
            {
                public void layoutContainer(Container parent)
                {
                    Dimension d = parent.getSize();
                    int x    = UIDef.RAND;
                    int y    = UIDef.RAND;
                    int iw   = d.width - 2 * UIDef.RAND;
                    int ih   = d.height - 2 * UIDef.RAND;
                    // Height left for the tabs after the top label, the button row, the question
                    // label and three RAND gaps.
                    int oh   = ih - UIDef.LINE_HEIGHT  - UIDef.RAND -
                               UIDef.BUT_HEIGHT - UIDef.RAND -
                               UIDef.LINE_HEIGHT - UIDef.RAND;
                    
                    
                    // Top Text
                    ivTopLabel.setBounds(x, y, iw, UIDef.LINE_HEIGHT);
                    y += UIDef.LINE_HEIGHT + UIDef.RAND;
                    
                    
                    // Tabelle
                    ivTabbedPane.setBounds(x, y, iw, oh);
                    y += oh + UIDef.RAND;
                    
                    
                    // Frage
                    ivQuestionLabel.setBounds(x, y, iw, UIDef.LINE_HEIGHT);
                    y += UIDef.LINE_HEIGHT + UIDef.RAND;
                    
                    
                    // Buttons
                    if (ivOkButton != null)
                    {
                        int lw = (iw - UIDef.INNER_RAND) / 2;
                        int rw  = iw - UIDef.INNER_RAND - lw;
                        ivOkButton.setBounds(x, y, lw, UIDef.BUT_HEIGHT);
                        x += lw + UIDef.INNER_RAND;
                        
                        ivNoButton.setBounds(x, y, rw, UIDef.BUT_HEIGHT);
                    }
                    else
                    {
                        ivNoButton.setBounds(x, y, iw, UIDef.BUT_HEIGHT);
                    }                    
                } // layoutContainer
            });
            ivTabbedPane.setOpaque(false);

            // Tabs follow the TreeMap's string order of the "[n]" labels.
            Iterator iterator = compsByLabel.keySet().iterator();
            while (iterator.hasNext())
            {
                String label = (String)iterator.next();
                ivTabbedPane.addTab(label, (JComponent)compsByLabel.get(label));
            }
            
            requesterPane.add(ivTabbedPane);

            ivTopLabel.setFont(FontManager.getFont("SSB18"));
            // The top label's preferred width can raise the minimum width.
            int lw = ivTopLabel.getPreferredSize().width;
            if (lw > ivMinWidth) ivMinWidth = lw;
            requesterPane.add(ivTopLabel);
            
            // The question text depends on fatalError, telling the user whether going on is
            // possible.
            ivQuestionLabel = new JLabel(Babel.get(fatalError ? "MMR_CANNOT_PERFORM"
                                                              : "MMR_WANT_PERFORM"));
            ivQuestionLabel.setFont(FontManager.getFont("SSB18"));
            ivQuestionLabel.setHorizontalAlignment(SwingConstants.CENTER);
            lw = ivQuestionLabel.getPreferredSize().width;
            if (lw > ivMinWidth) ivMinWidth = lw;
            requesterPane.add(ivQuestionLabel);

            // Yes is offered only when no problem is fatal.
            if (!fatalError)
            {
                ivOkButton = MGButton.getRequesterButton(Babel.get("YES"));
                ivOkButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        ivWarOK = true;
                        MassMatingMotzRequester.this.setVisible(false);
                    }
                });
                requesterPane.add(ivOkButton);
            }
                        
            ivNoButton = MGButton.getRequesterButton(Babel.get("NO"));
            ivNoButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    ivWarOK = false;
                    MassMatingMotzRequester.this.setVisible(false);
                }
            });
            requesterPane.add(ivNoButton);
            
            setContentPane(requesterPane);
            
            // Resizing below the minimum width or height snaps the dialog back to it.
            addComponentListener(new ComponentAdapter()
            {
	            public void componentResized(ComponentEvent e)
                {
	                Dimension d = MassMatingMotzRequester.this.getSize();
	                boolean changed = false;
                        
	                if (d.width < ivMinWidth)
                    {
	                    d.width = ivMinWidth;
	                    changed = true;
	                }
	                if (d.height < ivMinHeight)
                    {
	                    d.height = ivMinHeight;
	                    changed = true;
	                }
	                if (changed)
                    {
	                    setSize(d);
	                }
	            }
            });
            
            // Opened modally at one and a half times the minimum, e.g. 1050 by 750 when both
            // labels fit within 700.
            WindowUtils.bringUpCenteredDialog(this, ivMinWidth * 3 / 2, ivMinHeight * 3 / 2, true); 
        } // Konstruktor
    }

}
