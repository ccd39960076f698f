/*
 * A resizable dialog collects a reporter name, a test date and a set of microorganisms, each
 * paired with a test method, and turns them into a GeneralMicroorganismResult when OK is pressed.
 * The constructor builds the rows and adds up their minimum and maximum sizes with maximizeIt. A
 * component listener keeps the window within those sizes and stores its bounds in the static
 * cvBounds, which the next dialog reuses. MicroorganismTable is both the table model and the cell
 * renderer: its mouse listeners toggle selection in column 0 and choose methods in column 4. OK is
 * enabled only while at least one microorganism is selected and every selected one has a method.
 */
package mausoleum.requester.result;

import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import mausoleum.definitionlists.ListDefinition;
import mausoleum.definitionlists.Microorganism;
import mausoleum.definitionlists.Microorganism.Keim;
import mausoleum.gui.BorderPanel;
import mausoleum.gui.MGButton;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.helper.FontManager;
import mausoleum.helper.ImageProvider;
import mausoleum.helper.WindowUtils;
import mausoleum.requester.AllgChoiceRequester;
import mausoleum.requester.BasicRequester;
import mausoleum.requester.calendar.CalendarPanel;
import mausoleum.result.rackhealthreport.RResHealthReport;
import mausoleum.result.rackhealthreport.RResWrapper;
import mausoleum.ui.UIDef;
import mausoleum.ui.table.NiceRegularTable;

/**
 * Requester for the general data of a rack health report: reporter, date and the
 * tested microorganisms with their methods.
 */
public class RackHealthReportGeneralsRequester extends BasicRequester
{
  private static final long serialVersionUID = 11881689443435L;
  /**
   * Height of the name row; COMBO_WIDTH is the fixed width of the name text field beside its
   * label.
   */
  private static final int NAME_HEIGHT = UIDef.getScaled(28);
  private static final int COMBO_WIDTH = UIDef.getScaled(240);
  /**
   * Shared by every instance: holds the last size and position of any such dialog and, when set,
   * replaces centering in the constructor.
   */
  static Rectangle cvBounds = null;

  private javax.swing.JLabel ivPerformerLabel = null;
  private javax.swing.JTextField ivPerformerField = null;
  private BorderPanel ivResultBorderPanel = null;
  private final NiceRegularTable ivMicroorganismTable;

  private CalendarPanel ivCalendarPanel = null;
  /**
   * Minimum and maximum window sizes, built up by maximizeIt: the width is the widest row and the
   * height is the sum of all rows.
   */
  Dimension ivMiniDim = new Dimension(0,0);
  Dimension ivMaxiDim = new Dimension(0,0);
  /**
   * Stays null until OKPressed fills it, so callers can tell OK from closing.
   */
  public GeneralMicroorganismResult ivResult = null;

  /**
   * Widens d to w if needed and always adds h to its height, so rows stack vertically. Example:
   * d=(100,50), then (80,30) gives (100,80), then (120,10) gives (120,90).
   */
  public static void maximizeIt(int w, int h, Dimension d)
  {
    if (w > d.width) { d.width = w; }
    d.height += h;
  }

  public RackHealthReportGeneralsRequester(Frame sender)
  {
    super(sender, 10, 10);
    setResizable(true);
    // Stacks the rows top to bottom inside a RAND margin: name row, table panel, calendar, OK
    // button.
    getContentPane().setLayout(new SimpleLayoutManager()
    {
      @Override
      public void layoutContainer(java.awt.Container parent)
      {
        Dimension d = parent.getSize();
        int x = UIDef.RAND;
        int y = UIDef.RAND;
        int iw = d.width - 2 * UIDef.RAND;
        int ih = d.height - 2 * UIDef.RAND;
        if (ivPerformerLabel != null)
        {
          // The label takes whatever width is left after the field and the gap.
          int lw = iw - UIDef.INNER_RAND - COMBO_WIDTH;
          ivPerformerLabel.setBounds(x, y, lw, NAME_HEIGHT);
          ivPerformerField.setBounds(x + lw + UIDef.INNER_RAND, y, COMBO_WIDTH, NAME_HEIGHT);
          y += NAME_HEIGHT + UIDef.INNER_RAND;
        }
        {
          // The table panel gets all the height that the fixed rows and their gaps leave, so only
          // the table grows or shrinks when the window is resized.
          int panH = ih - (ivPerformerLabel != null ? NAME_HEIGHT + UIDef.INNER_RAND : 0)
              - (ivCalendarPanel != null ? CalendarPanel.HOEHE + UIDef.INNER_RAND : 0)
              - (UIDef.BUT_HEIGHT + UIDef.INNER_RAND) - UIDef.INNER_RAND;
          ivResultBorderPanel.setBounds(x, y, iw, panH);
          y += panH + UIDef.INNER_RAND;
        }
        if (ivCalendarPanel != null)
        {
          // Centers the fixed-width calendar horizontally.
          int lw = (iw - CalendarPanel.BREITE) / 2;
          ivCalendarPanel.setBounds(x + lw, y, CalendarPanel.BREITE, CalendarPanel.HOEHE);
          y += CalendarPanel.HOEHE + UIDef.INNER_RAND;
        }
        int anzButtons = 1;
        if (anzButtons == 1)
        {
          // The single OK button spans the full inner width at the bottom.
          ivOkButton.setBounds(x, y, iw, UIDef.BUT_HEIGHT);
        }
      }
    });


    // Passing the OK button lets table clicks enable it directly. Passing this dialog makes
    // selectAll, selectNone and method choices call its repaint, which runs checkButton. A null
    // selection starts with every microorganism selected.
    MicroorganismTable mot = new MicroorganismTable(ivOkButton, this, null);
    ivMicroorganismTable = new NiceRegularTable(mot);
    // Listeners are installed on the view after the table exists; the model keeps all selection
    // state.
    mot.addClicker(ivMicroorganismTable);
    // Column widths come from the model, which measures its own rendered cells.
    for (int col = 0; col < mot.getColumnCount(); col++)
    { ivMicroorganismTable.getColumnModel().getColumn(col).setPreferredWidth(mot.getPrefWidth(col)); }
    // getColumnClass returns String for every column, so this one renderer draws every cell.
    ivMicroorganismTable.setDefaultRenderer(String.class, mot);

    {
      ivPerformerLabel = new javax.swing.JLabel(Babel.get("REPORTED_BY"));
      ivPerformerLabel.setFont(FontManager.getFont("SSB14"));
      getContentPane().add(ivPerformerLabel);
      ivPerformerField = new javax.swing.JTextField();
      ivPerformerField.setFont(FontManager.getFont("SSB14"));
      ivPerformerField.setText(UserManager.getNameOfUser());
      getContentPane().add(ivPerformerField);
      // Minimum width of the name row: the label's preferred width, a gap and the fixed field
      // width.
      int mw = ivPerformerLabel.getPreferredSize().width + UIDef.INNER_RAND + COMBO_WIDTH;
      int mh = NAME_HEIGHT + UIDef.INNER_RAND;
      // The name row has a fixed height, so it adds the same amount to both the minimum and the
      // maximum size.
      maximizeIt(mw, mh, ivMiniDim);
      maximizeIt(mw, mh, ivMaxiDim);
    }


    {
      JScrollPane jsp = new JScrollPane(ivMicroorganismTable);
      jsp.setOpaque(false);
      jsp.getViewport().setOpaque(false);
      jsp.getVerticalScrollBar().setUnitIncrement(4);//speedup scrolling of mouse
      JPanel pan = new JPanel(new BorderLayout(UIDef.INNER_RAND, UIDef.INNER_RAND));
      pan.setOpaque(false);
      pan.add(BorderLayout.CENTER, jsp);
      // Two equal-width buttons under the table select or clear every microorganism.
      JPanel pan2 = new JPanel(new GridLayout(1, 2, UIDef.INNER_RAND, UIDef.INNER_RAND));
      pan2.setOpaque(false);
      pan.add(BorderLayout.SOUTH, pan2);
      MGButton but = new MGButton(Babel.get("PRIV_SELECT_ALL"));
      but.addActionListener(new java.awt.event.ActionListener()
      {
        @Override
        public void actionPerformed(java.awt.event.ActionEvent e)
        {
          ((MicroorganismTable)ivMicroorganismTable.getModel()).selectAll();
        }
      });
      pan2.add(but);
      but = new MGButton(Babel.get("PRIV_SELECT_NOTHING"));
      but.addActionListener(new java.awt.event.ActionListener()
      {
        @Override
        public void actionPerformed(java.awt.event.ActionEvent e)
        {
          ((MicroorganismTable)ivMicroorganismTable.getModel()).selectNone();
        }
      });
      pan2.add(but);
      ivResultBorderPanel = new BorderPanel(pan, Babel.get("ARHR_TESTED_MICROORGANISMS"));
      getContentPane().add(ivResultBorderPanel);
    }


    {
      // The table's preferred size plus a scaled margin sets the panel's width and its maximum
      // height.
      int mw = ivMicroorganismTable.getPreferredSize().width + UIDef.getScaled(40);
      int mxh = ivMicroorganismTable.getPreferredSize().height + UIDef.getScaled(50);

      // The maximum height is capped at 300 unscaled pixels, so longer lists scroll. The minimum
      // height is a fixed 200 scaled pixels.
      if (mxh > 300) { mxh = 300; }
      int mnh = UIDef.getScaled(200);
      maximizeIt(mw, mnh + UIDef.INNER_RAND, ivMiniDim);
      // The maximum width allows 30 scaled pixels more than the minimum.
      maximizeIt(mw + UIDef.getScaled(30), mxh + UIDef.INNER_RAND, ivMaxiDim);
    }


    // The calendar starts on today's date.
    ivCalendarPanel = new CalendarPanel(null, MyDate.getMyDate(System.currentTimeMillis()));
    maximizeIt(CalendarPanel.BREITE, CalendarPanel.HOEHE + UIDef.INNER_RAND, ivMiniDim);
    maximizeIt(CalendarPanel.BREITE, CalendarPanel.HOEHE + UIDef.INNER_RAND, ivMaxiDim);
    getContentPane().add(ivCalendarPanel);

    getContentPane().add(ivOkButton);
    {
      // The button row demands at least 400 scaled pixels of width.
      maximizeIt(UIDef.getScaled(400), UIDef.BUT_HEIGHT, ivMiniDim);
      maximizeIt(UIDef.getScaled(400), UIDef.BUT_HEIGHT, ivMaxiDim);
    }
    // Adds the outer RAND margin on both sides, matching the offsets used in layoutContainer.
    ivMiniDim.width += 2 * UIDef.RAND;
    ivMiniDim.height += 2 * UIDef.RAND;
    ivMaxiDim.width += 2 * UIDef.RAND;
    ivMaxiDim.height += 2 * UIDef.RAND;
    // The first window opens at the minimum width and the maximum height, with the height capped
    // at the screen height minus 90 scaled pixels.
    int ww = ivMiniDim.width;
    int wh = ivMaxiDim.height;
    java.awt.Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    if (screen.height - UIDef.getScaled(90) < wh)
    {
      wh = screen.height - UIDef.getScaled(90);
    }
    // Packing first makes the window displayable, so getInsets returns the real frame decoration
    // sizes that are then added to both limits.
    pack();
    java.awt.Insets innis = getInsets();
    ivMiniDim.width += innis.left + innis.right;
    ivMiniDim.height += innis.top + innis.bottom;
    ivMaxiDim.width += innis.left + innis.right;
    ivMaxiDim.height += innis.top + innis.bottom;
    setMinimumSize(ivMiniDim);
    setMaximumSize(ivMaxiDim);
    // Enforces the limits on every resize and records the bounds on every resize or move.
    addComponentListener(new java.awt.event.ComponentAdapter()
    {
      @Override
      public void componentResized(java.awt.event.ComponentEvent e)
      {
        Component c = (Component) e.getSource();
        Dimension d = c.getSize();
        boolean changed = false;
        // Each dimension is clamped to its own range. Example: a 50-pixel-wide drag with a minimum
        // of 300 becomes 300.
        if (d.width < ivMiniDim.width)
        {
          d.width = ivMiniDim.width;
          changed = true;
        }
        if (d.width > ivMaxiDim.width)
        {
          d.width = ivMaxiDim.width;
          changed = true;
        }
        if (d.height < ivMiniDim.height)
        {
          d.height = ivMiniDim.height;
          changed = true;
        }
        if (d.height > ivMaxiDim.height)
        {
          d.height = ivMaxiDim.height;
          changed = true;
        }
        if (changed)
        {
          // This setSize fires another resize event, but that size is already within limits, so
          // changed stays false and the handler does not loop.
          c.setSize(d);
          super.componentResized(e);
        }
        // Stored after clamping so the next dialog opens at a valid size.
        cvBounds = c.getBounds();
      }

      @Override
      public void componentMoved(java.awt.event.ComponentEvent e)
      {
        Component c = (Component) e.getSource();
        cvBounds = c.getBounds();
      }
    });
    // Sets the OK button from the initial selection before the dialog is shown.
    checkButton();
    // A later dialog reopens exactly where and how large the previous one was; the first one is
    // centered at ww by wh.
    if (cvBounds != null)
    {
      setBounds(cvBounds);
      setVisible(true);
    }
    else
    {
      WindowUtils.bringUpCenteredDialog(this, ww, wh, true); }
  }

  /**
   * Each repaint also checks the OK state. The table model calls this dialog's repaint after
   * selectAll, selectNone and a method change.
   */
  @Override
  public void repaint()
  {
    checkButton();
    super.repaint();
  }

  /**
   * Same rule as MicroorganismTable.isOkPossible: a non-empty selection in which every
   * microorganism has a method. It does not stop at the first miss.
   */
  private void checkButton()
  {
    MicroorganismTable mot = (MicroorganismTable)ivMicroorganismTable.getModel();
    boolean okPossible = !mot.ivSelectedMicroorganisms.isEmpty();
    if (okPossible)
    {
      Iterator iterator = mot.ivSelectedMicroorganisms.iterator();
      while (iterator.hasNext())
      {
        Microorganism.Keim keim = (Microorganism.Keim)iterator.next();
        if (!mot.ivMethodForMicroorganisms.containsKey(keim))
        {
          okPossible = false;
        }
      }
    }
    ivOkButton.setEnabled(okPossible);
  }

  /**
   * Together with onlyOKWanted, this tells BasicRequester to offer only an OK button.
   */
  @Override
  public boolean okAndNoWanted()
  {
    return false;
  }

  @Override
  public boolean onlyOKWanted()
  {
    return true;
  }

  @Override
  public void OKPressed()
  {
    // Reads the field text, the calendar date as an int and the table model. ivDetails stays null
    // on this path.
    ivResult = new GeneralMicroorganismResult(ivPerformerField.getText(), ivCalendarPanel.getSelectedDatumInt(),
                                              (MicroorganismTable)ivMicroorganismTable.getModel());
    super.OKPressed();
  }

  @Override
  public void dispose()
  {
    ((MicroorganismTable)ivMicroorganismTable.getModel()).dispose();
    // The model drops its reference to the OK button first, so later listener calls cannot change
    // it.
    super.dispose();
  }

  /**
   * Parallel arrays: ivMicroorganisms[i] was tested with ivMethods[i]. The three constructors fill
   * them from explicit values, from the table, or from a stored report.
   */
  public static class GeneralMicroorganismResult
  {
    public String ivPerformer;
    public int ivDate;
    public ListDefinition[] ivMicroorganisms;
    public ListDefinition[] ivMethods;
    public String ivDetails;

    public GeneralMicroorganismResult(String performer, int date, ListDefinition[] microorganisms, ListDefinition[] methods,
                                      String details)
    {
      ivPerformer = performer;
      ivDate = date;
      ivMicroorganisms = microorganisms;
      ivMethods = methods;
      // Blank details become null, others are trimmed. Example: "  x " becomes "x" and "   "
      // becomes null.
      ivDetails = (details == null || details.trim().length() == 0 ? null : details.trim());
    }

    /**
     * Both arrays are sized to the selection count and filled in the sorted order of a copy of the
     * model's list. The copy leaves the model's row order unchanged. Only selected entries are
     * written, so every slot is filled, and each method is read from the model's map.
     */
    public GeneralMicroorganismResult(String performer, int date, MicroorganismTable mot)
    {
      ivPerformer = performer;
      ivDate = date;
      ivMicroorganisms = new ListDefinition[mot.ivSelectedMicroorganisms.size()];
      ivMethods = new ListDefinition[mot.ivSelectedMicroorganisms.size()];
      int pos = 0;
      Vector v = new Vector(mot.ivMicroorganisms);
      Collections.sort(v, Microorganism.KEIM_OHNE_FELASA_COMP);
      Iterator iterator = v.iterator();
      while (iterator.hasNext())
      {
        ListDefinition mold = (ListDefinition)iterator.next();
        if (mot.ivSelectedMicroorganisms.contains(mold))
        {
          ivMicroorganisms[pos] = mold;
          ivMethods[pos] = (ListDefinition)mot.ivMethodForMicroorganisms.get(mold);
          pos++;
        }
      }
    }

    /**
     * Rebuilds the result from a stored report, turning each stored microorganism ID and method ID
     * back into list definitions at the same index.
     */
    public GeneralMicroorganismResult(RResWrapper healthResultWrapper)
    {
      RResHealthReport report = healthResultWrapper.ivHealthReport;
      ivPerformer = report.ivPerformer;
      ivDate = report.ivDate;
      ivMicroorganisms = new ListDefinition[report.ivMicroResults.length];
      ivMethods = new ListDefinition[report.ivMicroResults.length];
      for (int i = 0; i < report.ivMicroResults.length; i++)
      {
        RResHealthReport.MicroRes mr = report.ivMicroResults[i];
        ivMicroorganisms[i] = Microorganism.getKeim(mr.ivMicroOrganismID);
        ivMethods[i] = Microorganism.getKeimMethod(mr.ivCheckMethodID);
      }
      ivDetails = report.ivDetails;
    }

    /**
     * Linear search by ivID. A microorganism that is not in this result falls back to its own
     * default method.
     */
    public ListDefinition getMethod(Microorganism.Keim keim)
    {
      for (int i = 0; i < ivMicroorganisms.length; i++)
      {
        if (keim.ivID == ivMicroorganisms[i].ivID) { return ivMethods[i]; }
      }
      return keim.getMethodDefinition();
    }
  } // end class GeneralMicroorganismResult

  // ***************************************************************************************
  /**
   * This class displays and handles the microorganisms table of the requester
   */
  public static class MicroorganismTable implements javax.swing.table.TableModel,
    javax.swing.table.TableCellRenderer
  {
    /**
     * The table rows, in row order; the row index in every listener and in the renderer indexes
     * this Vector.
     */
    Vector ivMicroorganisms = ListDefinition.getItems(new String[]
    {
      "service"
    }, 8, true, false, true); /* 8=microorganisms */
    /*
     * the keim methods the user can choose from
     */
    Vector ivMethods = ListDefinition.getItems(new String[]
    {
      "service"
    }, 9, true, false, true);
    /**
     * Built in the constructor parallel to ivMethods, so an index chosen from these names indexes
     * ivMethods directly.
     */
    String[] ivMethodNames = null;
    /**
     * Holds Keim objects themselves, not IDs.
     */
    protected HashSet ivSelectedMicroorganisms = new HashSet();
    /**
     * Maps each Keim to its chosen method; a missing key means no method yet, which keeps OK
     * disabled while that Keim is selected.
     */
    public HashMap ivMethodForMicroorganisms = new HashMap();
    private javax.swing.JLabel ivListLabel = new javax.swing.JLabel();
    /**
     * ivDragClickedAllowed is true only between a left press in column 0 and the release.
     * ivDragMode true means a drag adds rows, false means it removes them.
     */
    boolean ivDragClickedAllowed = false;
    boolean ivDragMode = false;
    /**
     * Optional OK button to enable or disable; ivSuperComponent is repainted after bulk or method
     * changes and must not be null for those calls.
     */
    MGButton ivReqOkButton = null;
    Component ivSuperComponent = null;

    /**
     * @param okButton  This button will be en/disabled depending on this selection
     *
     *  The user must select at least one microorganism
     *                  If null, will have no impact
     * @param superComponent  Needed when the user changes the methods, so we
     *                  can repaint directly
     * @param selectedKeimIDs  Microorganisms selected initially. If null, all are selected.
     */
    public MicroorganismTable(MGButton okButton, Component superComponent, HashSet selectedKeimIDs)
    {
      ivSuperComponent = superComponent;
      /*
       * When we do not select a set of keims we select all keim keys.
       */
      if (selectedKeimIDs != null)
      {
        // The given IDs are Integers and are matched against each Keim's ivID; IDs with no
        // matching row are ignored.
        Iterator iterator = ivMicroorganisms.iterator();
        while (iterator.hasNext())
        {
          Keim keim = (Keim)iterator.next();
          if (selectedKeimIDs.contains(new Integer(keim.ivID)))
          {
            ivSelectedMicroorganisms.add(keim);
          }
        }
      }
      else
      {
        ivSelectedMicroorganisms.addAll(ivMicroorganisms);
      }
      /*
       * Here we initialize the association between microorganisms and methods
       */
      Iterator iterator = ivMicroorganisms.iterator();
      while (iterator.hasNext())
      {
        Keim keim = (Keim)iterator.next();
        // Each Keim starts with its own default method if it has one; Keims without one get no
        // entry until the user picks a method.
        ListDefinition methLD = keim.getMethodDefinition();
        if (methLD != null)
        {
          ivMethodForMicroorganisms.put(keim, methLD);
        }
      }
      ivMethodNames = new String[ivMethods.size()];
      for (int i = 0; i < ivMethods.size(); i++)
      {
        ListDefinition methLD = (ListDefinition)ivMethods.elementAt(i);
        ivMethodNames[i] = methLD.toString();
      }

      ivReqOkButton = okButton;
      if (ivReqOkButton != null)
      {
        // The initial state reflects only whether anything is selected.
        ivReqOkButton.setEnabled(!ivSelectedMicroorganisms.isEmpty());
      }
    }

    /**
     * Releases the button; the listeners check it for null before use.
     */
    public void dispose()
    {
      ivReqOkButton = null;
    }

    /**
     * True only if something is selected and every selected Keim has a method. It returns false at
     * the first miss.
     */
    private boolean isOkPossible()
    {
      if (ivSelectedMicroorganisms.isEmpty()) { return false; }
      Iterator iterator = ivSelectedMicroorganisms.iterator();
      while (iterator.hasNext())
      {
        if (!ivMethodForMicroorganisms.containsKey(iterator.next())) { return false; }
      }
      return true;
    }

    /**
     * The repaint of the super component lets the dialog re-check its OK button.
     */
    public void selectAll()
    {
      ivSelectedMicroorganisms.addAll(ivMicroorganisms);
      ivSuperComponent.repaint();
    }

    public void selectNone()
    {
      ivSelectedMicroorganisms.clear();
      ivSuperComponent.repaint();
    }

    /** Installs actions that monitor the click in the table and set the
     * appropriate value in the microorganism table
     * @param table the table showing this model
     */
    public void addClicker(final JTable table)
    {
      // Dragging over column 0 applies the add or remove decision made on press to every row the
      // pointer passes.
      table.addMouseMotionListener(new java.awt.event.MouseMotionAdapter()
      {
          @Override
        public void mouseDragged(java.awt.event.MouseEvent e)
        {
          // A drag with the right mouse button is ignored. The drag applies the
          // mode chosen on press to every column-0 row it crosses.
          if (ivDragClickedAllowed && !SwingUtilities.isRightMouseButton(e))
          {
            JTable tab = (JTable)e.getSource();
            int row = tab.rowAtPoint(e.getPoint());
            int col = tab.columnAtPoint(e.getPoint());
            // rowAtPoint returns -1 outside the rows, so the row is range-checked before use.
            if (col == 0 && row >= 0 && row < ivMicroorganisms.size())
            {
              ListDefinition microLD = (ListDefinition)ivMicroorganisms.elementAt(row);
              if (ivDragMode)
              {
                ivSelectedMicroorganisms.add(microLD);
              }
              else
              {
                ivSelectedMicroorganisms.remove(microLD);
              }
              if (ivReqOkButton != null)
              {
                ivReqOkButton.setEnabled(isOkPossible());
              }
            }
          }
        }
      });
      table.addMouseListener(new java.awt.event.MouseAdapter()
      {
          @Override
        public void mouseReleased(java.awt.event.MouseEvent e)
        {
          // Ends any drag; only a new press in column 0 can start one.
          ivDragClickedAllowed = false;
        }

          @Override
        public void mousePressed(java.awt.event.MouseEvent e)
        {
          // Right-button presses are ignored.
          if (!SwingUtilities.isRightMouseButton(e))
          {
            ivDragClickedAllowed = false;
            JTable tab = (JTable)e.getSource();
            int row = tab.rowAtPoint(e.getPoint());
            int col = tab.columnAtPoint(e.getPoint());
            // A press toggles the row and sets the drag mode to match. Example: pressing a
            // selected row deselects it, and dragging then deselects every row crossed.
            if (col == 0)
            {
              ivDragClickedAllowed = true;
              ListDefinition microLD = (ListDefinition)ivMicroorganisms.elementAt(row);
              if (ivSelectedMicroorganisms.contains(microLD))
              {
                ivSelectedMicroorganisms.remove(microLD);
                ivDragMode = false;
              }
              else
              {
                ivSelectedMicroorganisms.add(microLD);
                ivDragMode = true;
              }
              if (ivReqOkButton != null)
              {
                ivReqOkButton.setEnabled(isOkPossible());
              }
              tab.repaint();
            }
          }
        }

          @Override
        public void mouseClicked(java.awt.event.MouseEvent e)
        {
          // Clicks with the meta flag, which AWT also sets for the right button, are ignored.
          if (!e.isMetaDown())
          {
            JTable tab = (JTable)e.getSource();
            int row = tab.rowAtPoint(e.getPoint());
            int col = tab.columnAtPoint(e.getPoint());
            // Column 4 opens a method choice, but only for selected rows.
            if (col == 4)
            {
              ListDefinition microLD = (ListDefinition)ivMicroorganisms.elementAt(row);
              if (ivSelectedMicroorganisms.contains(microLD))
              {
                // Preselects the current method's index, or -1 when none is set or it is not among
                // the choices.
                int i = -1;
                ListDefinition methLD = (ListDefinition)ivMethodForMicroorganisms.get(microLD);
                if (methLD != null)
                {
                  i = ivMethods.indexOf(methLD);
                }

                i = AllgChoiceRequester.getIndexAnswer(null,
                                                              Babel.get("ARHR_SELECT_METHOD"), ivMethodNames, null,
                                                              i);
                // A result of -1 leaves the mapping unchanged.
                if (i != -1)
                {
                  ivMethodForMicroorganisms.put(microLD, ivMethods.elementAt(i));
                  // Repainting the super component re-checks the dialog's OK button; repainting
                  // the table shows the new method name.
                  ivSuperComponent.repaint();
                  tab.repaint();
                }
              }
            }
          }
        }
      });
    }

              /* (non-Javadoc)
   * @see javax.swing.table.TableModel#addTableModelListener(javax.swing.event.TableModelListener)
   */
    @Override
  public void addTableModelListener(javax.swing.event.TableModelListener arg0)
    {
    }

    /*
   * (non-Javadoc)
   *
   * @see javax.swing.table.TableModel#getColumnClass(int)
   */
    @Override
  public Class getColumnClass(int col)
    {
      // One type for all columns lets a single default renderer draw every cell.
      return String.class;
    }

    /*
   * (non-Javadoc)
   *
   * @see javax.swing.table.TableModel#getColumnCount()
   */
    @Override
  public int getColumnCount()
    {
      // Columns: selection bullet, name, type, "F" flag and method.
      return 5;
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    @Override
  public String getColumnName(int col)
    {
      switch (col)
      {
        case 0:
          return "";
        case 1:
          return Babel.get("ARHR_MICORORGANISM");
        case 2:
          return Babel.get("TYPE");
        case 3:
          return "F";
        case 4:
          return Babel.get("ARHR_METHOD");
        default:
          return null;
      }
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.table.TableModel#getRowCount()
     */
    @Override
  public int getRowCount()
    {
      // The listener methods are empty and no events are fired, so changes appear only through the
      // explicit repaint calls.
      return ivMicroorganisms.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
  public Object getValueAt(int row, int column)
    {
      // Values are empty placeholders; the renderer draws each cell from the row index and the
      // model state instead.
      return row >= 0 && row < ivMicroorganisms.size() ? "" : null;
    }

    /* (non-Javadoc)
   * @see javax.swing.table.TableModel#isCellEditable(int, int)
   */
    @Override
  public boolean isCellEditable(int row, int column)
    {
      // No cell is edited; all interaction goes through the mouse listeners from addClicker.
      return false;
    }

    /* (non-Javadoc)
   * @see javax.swing.table.TableModel#removeTableModelListener(javax.swing.event.TableModelListener)
   */
    @Override
  public void removeTableModelListener(javax.swing.event.TableModelListener arg0)
    {
    }

    /* (non-Javadoc)
   * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
   */
    @Override
  public void setValueAt(Object arg0, int arg1, int arg2)
    {
    }




    /*
     * Preferred width of a column, measured over all rows
     */
    public int getPrefWidth(int column)
    {
      // Column 0 holds only the bullet: twice the icon width plus gap.
      if (column == 0)
      {
        return 2 * (ImageProvider.getBulletIcon(Color.green).getIconWidth() + UIDef.INNER_RAND);
      }
      else
      {
        // Other columns start at RAND and grow to the widest rendered label over all rows. A null
        // table is passed, which the renderer never uses.
        int w = UIDef.RAND;
        for (int row = 0; row < ivMicroorganisms.size(); row++)
        {
          Component c = getTableCellRendererComponent(null, null, false, false, row, column);
          if (c != null && c.getPreferredSize().width > w)
          {
            w = c.getPreferredSize().width;
          }
        }
        return w;
      }
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
     *      java.lang.Object, boolean, boolean, int, int)
     */
    @Override
  public Component getTableCellRendererComponent(JTable table, /* unused */Object value,
                                                 boolean isSelected, /* unused */boolean hasFocus, /* unused */
                                                 int row, int column)
    {
      // One label is reused for every cell, so each call must reset its color, font, alignment,
      // icon and text.
      ivListLabel.setForeground(Color.black);
      ivListLabel.setFont(FontManager.getFont("SSB11"));

      Keim keim = (Keim)ivMicroorganisms.elementAt(row);
      boolean drin = ivSelectedMicroorganisms.contains(keim);
      // Selected rows are drawn bold, unselected rows plain.
      ivListLabel.setFont(FontManager.getFont(drin ? "SSB11" : "SSP11"));

      if (column == 0)
      {
        ivListLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Only selected rows show the green bullet.
        ivListLabel.setIcon(ivSelectedMicroorganisms.contains(keim) ? ImageProvider.getBulletIcon(Color.green)
                            : null);
        ivListLabel.setText(null);
      }
      else
      {
        ivListLabel.setHorizontalAlignment(SwingConstants.LEFT);
        ivListLabel.setIcon(null);
        StringBuilder msb = new StringBuilder();
        // A space on each side pads the text.
        msb.append(" ");
        if (column == 1)
        {
          msb.append(keim.toString());
        }
        else if (column == 2)
        {
          msb.append(keim.getTypString());
        }
        else if (column == 3)
        {
          ivListLabel.setHorizontalAlignment(SwingConstants.CENTER);
          // Shows a mark for FELASA-relevant microorganisms and leaves the cell empty otherwise.
          msb.append(keim.ivFelasaRelevant ? "\u2713" : "");
        }
        else if (column == 4)
        {
          // The cell is blank until a method is set.
          ListDefinition methLD = (ListDefinition)ivMethodForMicroorganisms.get(keim);
          if (methLD != null)
          {
            msb.append(methLD.toString());
          }
        }
        msb.append(" ");
        ivListLabel.setText(msb.toString());

        // Only text columns take the microorganism's own color; column 0 keeps black.
        ivListLabel.setForeground(keim.getFG());

      }
      // Kept transparent so the table background shows through; isSelected is ignored, so no
      // selection highlight is drawn.
      ivListLabel.setOpaque(false);
      return ivListLabel;
    }
  } // end class MicroorganismTable
}
