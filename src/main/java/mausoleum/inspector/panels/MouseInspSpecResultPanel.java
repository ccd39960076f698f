package mausoleum.inspector.panels;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectConsumer;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import mausoleum.gui.BorderPanel;
import mausoleum.gui.MGButton;
import mausoleum.gui.MausoleumTableLabel;
import mausoleum.gui.RequesterPane;
import mausoleum.helper.AllgUtils;
import mausoleum.helper.HTMLHelper;
import mausoleum.inspector.Inspector;
import mausoleum.mouse.Mouse;
import mausoleum.requester.CopyRequester;
import mausoleum.requester.result.SpecialResultRequester;
import mausoleum.result.MResult;
import mausoleum.result.MResultWrapper;
import mausoleum.result.SpecResDetailsTable;
import mausoleum.result.SpecialResult;
import mausoleum.result.SpecialResultHelper;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.tables.MausoleumTableSelectionListener;
import mausoleum.tables.models.MTResult;
import mausoleum.ui.UIDef;

/**
 * The inspector panels which display and add and delete special result. 
 * Subclasses define the Accepted results
 * and the privileges.
 */
public abstract class MouseInspSpecResultPanel extends RequesterPane  
implements LayoutManager,ActionListener,
MausoleumTableSelectionListener, ObjectConsumer, IPTabPanel
{   
    /** the translation key for the columns */
  public static final String KEY_COL_BABEL = "TSG_ISSUE";
  /** the translation key for the values */
  public static final String VAL_COL_BABEL = "TSG_OBSERVATION";

	private static final long serialVersionUID = 6987705981716935926L;
  /** the default height of the buttons */
	private static final int BUT_HEIGHT = UIDef.getScaled(20);
	/** the default height of the table */
  private static final int TABLE_HEIGHT = UIDef.getScaled(110);
  
  /** the details */
  protected SpecResDetailsTable ivDetailsTable = new SpecResDetailsTable();
  /** the bordered details panel */
  protected BorderPanel ivBorderPanel = new BorderPanel
                          (new JScrollPane(ivDetailsTable), Babel.get("HR_DETAILS"));
  /** add button */
  private MGButton ivAddButton = null;
  /** delete button */
  private MGButton ivDelButton = null;
  /** edit button */
  private MGButton ivEditButton = null;
  /** copy table button */
  protected MGButton ivCopyButton 
                        = MGButton.getInspectorActionButton(Babel.get("COPY"), "COPYTABLE");
  
  /** the vector with the buttons of the panel */
  private final Vector ivButtons = new Vector();
  
  /** the results visible on this panel*/
  protected Vector ivVisibleResults = null;
  /** the selected mice*/
  protected Vector ivMaeuse = null;
  
  /** the inspector results table */
  protected final MausoleumTable ivResultTable;
  /** the accepted result types of this table/panel */
  protected final long[] ivAcceptedResultTypes;
  /** necessary privilege for this display */
  protected final String ivAddPrivilege;
  /** necessary privilege for this display */
  protected final String ivDelPrivilege;
  /** necessary for edit */
  protected final String ivEditPrivilege;
  
  
  /**
   * returns the tool tip information concerning this result
   * @param mres MResult
   * @param specRes SpecialResult
   * @param group String
   * @return String the tool tip to show as HTML, or null 
   */
  protected static String getTooltip(MResult mres, SpecialResult specRes, String group)
  {
    // Without a SpecialResult there is nothing to describe, so no tooltip is shown.
    if (specRes != null)
    {
      Object[] arr = SpecialResultHelper.getTableRepresentation(mres.ivResult.toString(),
                                            null, specRes, group, Babel.cvUserLangue, 
                                            true, false);
      return getTooltip(arr);                             
    }
    return null;
  }
  
  /**
   * produces a tool tip for the inspector.
   */
  protected static String getTooltip (Object[] arr)
  {
    String tooltip = null;
    if (arr != null)                                        
    {
      // The HTML wrapper makes Swing render the tooltip as HTML; the body margins keep the text
      // off the tooltip border.
      StringBuilder msb = new StringBuilder("<HTML><body marginwidth=\"5\" marginheight=\"5\">");
      StringBuilder vsb = new StringBuilder();
      msb.append("<table>\n");
   
      // arr holds alternating keys and values, so it is walked in steps of two; an odd length
      // would throw when reading arr[i + 1].
      for (int i = 0; i < arr.length; i += 2)
      { 
        msb.append("<tr>\n");
        // One cell template with the _CONT_ placeholder serves both the key cell and the value
        // cell of each row.
        String s = HTMLHelper.getTDLine("_CONT_", true, null, 0, 0, true);
 
        msb.append(s.replace 
                    ("_CONT_", StringHelper.breakIntoHTMLLines((String)arr[i], 70, vsb)));
        
        String val = (String)arr[i + 1];
        // Long values are cut to 500 characters: a 600-character value becomes its first 497
        // characters plus "...".
        if (val != null && val.length() > 500) val = val.substring(0, 497) + "...";
        msb.append(s.replace("_CONT_", StringHelper.breakIntoHTMLLines(val, 70, vsb)));
        msb.append("</tr>\n");
      }
      msb.append("</table>\n");
      msb.append("</body>");
      tooltip = msb.toString();
    }
    return tooltip;
  }
  
  /**
   * shows the dialog for adding a special result and sends the resulting commands
   * @param specRes SpecialRes
   * @param mice Vector of Mouse
   */
  public static void addSpecialResult(SpecialResult specRes, Vector mice)
  {
    if (specRes != null && mice != null && !mice.isEmpty())
    {
      SpecialResultRequester requester = 
                      new SpecialResultRequester
                                      (Inspector.getInspector(),
                                        specRes, Mouse.getBirthDayMinimumDate(mice),
                                        mice, specRes.getTitelBabel(), 
                                        Integer.MIN_VALUE,
                                        specRes.getPresetValues(mice), 
                                        specRes.getPresetValuesForEachMouse(mice),
                                        specRes.wantsPerformerEditable(),
                                        null,
                                        null, null, null);
      // Commands are sent only when ivWarOK is set and the requester produced commands; the
      // inspector is then refreshed so the new result appears.
      if (requester.ivWarOK && requester.ivWarOK && requester.ivCommands != null)
      {  
        RequestManager.sendCommandRequestAndGetAnswer 
                         (requester.ivCommands, requester.ivGroups, 
                          requester.ivExtraObjects);
        Inspector.refreshInspector();
      }
    }  
  }



  /**
   * creates an instance of this class
   * @param acceptedResultTypes the accepted result types
   * @param addPrivilege PrivID. The necessary privilege for this display.
   * @param delPrivilege PrivID. The necessary privilege for this display.
   */
  public MouseInspSpecResultPanel(long[] acceptedResultTypes, 
                                  String addPrivilege, String delPrivilege,
                                  MausoleumTableModel mtm)
  {
    // A null edit privilege means no edit button is ever created.
    this(acceptedResultTypes, addPrivilege, delPrivilege, null, mtm);
  }

  /**
   * creates an instance of this class
   * @param acceptedResultTypes the accepted result types
   * @param addPrivilege PrivID. The necessary privilege for this display.
   * @param delPrivilege PrivID. The necessary privilege for this display.
   */
  public MouseInspSpecResultPanel(long[] acceptedResultTypes, 
                                  String addPrivilege, String delPrivilege,
                                  String editPrivilege, MausoleumTableModel mtm)
  {
    // No layout is passed here because the panel lays itself out; setLayout(this) follows once the
    // fields are set.
    super(null, "inspectorBack");

    ivResultTable = new MausoleumTable(mtm, false);
    ivAddPrivilege = addPrivilege;
    ivDelPrivilege = delPrivilege;
    ivEditPrivilege = editPrivilege;
    ivAcceptedResultTypes = acceptedResultTypes;

    setLayout(this);

    // set requester specific preferences
    
    ivResultTable.setIsSubdisplay();
    
    // The tooltip text is reset on every mouse move, because each row of the table has its own
    // tooltip.
    ivResultTable.ivJTable.addMouseMotionListener(new MouseMotionAdapter()
                          {
                            public void mouseMoved(MouseEvent e)
                            {
                              manageTooltip(e);
                            }
                          });
                          
    ivResultTable.ivInspectorWillReact = false;
    ivResultTable.ivModel.addSelectionListener(this);
    
    add(ivResultTable);
	 
	  add(ivBorderPanel);

    ivButtons.clear();

      // Add and delete buttons are created together when the user holds either privilege. Each is
      // enabled separately later: add in adapt, delete in selectionChanged. The order of adding to
      // ivButtons is the order they are laid out.
      if (Privileges.hasPrivilege(ivAddPrivilege) 
          || Privileges.hasPrivilege(ivDelPrivilege))
      {
        ivAddButton = MGButton.getInspectorActionButton(Babel.get("HR_ADD"), "ADDRES");
        ivAddButton.addActionListener(this);
        ivAddButton.setEnabled(false);
        ivButtons.add(ivAddButton);
        add(ivAddButton);
        
        ivDelButton = MGButton.getInspectorActionButton(Babel.get("HR_REMOVE"), "DELRES");
        ivDelButton.addActionListener(this);
        ivDelButton.setEnabled(false);
        ivButtons.add(ivDelButton);
        add(ivDelButton);
      }
      // The edit button exists only when an edit privilege was given and the user holds it.
      if (ivEditPrivilege != null 
          && Privileges.hasPrivilege(ivEditPrivilege))
      {
          ivEditButton = MGButton.getInspectorActionButton(Babel.get("HR_EDIT"), "EDITRES");
          ivEditButton.addActionListener(this);
          ivEditButton.setEnabled(false);
          ivButtons.add(ivEditButton);
          add(ivEditButton);
        }
      
      
        // The copy button is always present but is enabled only while results are visible.
        ivCopyButton.addActionListener(this);
        ivCopyButton.setEnabled(false);
        ivButtons.add(ivCopyButton);
        add(ivCopyButton);
  }

  /**
   * creates a single instance of the actual implementation of SpecifialResult for
   * the dialog for adding a special result 
   * @return SpecialResult or null. null as result prevents the add dialog from
   * being shown.
   */
  public abstract SpecialResult getSpecialResultInstanceForAddRequester();
  /**
   * creates a single instance of the actual implementation of SpecifialResult for
   * the given experiment and result type, used for the details and tool tips
   * @return SpecialResult or null.
   */
  public abstract SpecialResult getSpecialResultInstanceForAddRequester
                                                        (long experimentID, 
                                                         int resultType);
                                                        
  /**
   * The inspector wants to display objects, that (hopefully) belong to the container
   * you represent. According to the set of objects adapt your display and, if necessary, try
   * to get some more objects from the user.
   * @param idObjects Vector. The visible objects or null.
   * @param mice Vector. The mice to which the objects belong or null.
   * @param changeSensitives Vector. The objects of the inspected container
   * that are merely shown, but should be observed for changes 
   * (group, $number, index etc. changed).
   * The Vector may be null or empty. If these objects are no default objects (= mice)
   * themself, they may even be null. You may add or remove elements from this Vector.
   */
  public void adapt(Vector idObjects, Vector mice, Vector changeSensitives)
  {
    // The vector is kept by reference, not copied; objectLeftServiceRoom later clears this same
    // vector.
    ivMaeuse   = idObjects;
    ivDetailsTable.ivLongStringRowNumbers.clear();
    ivDetailsTable.setDetails(null);
    // A fresh vector on each call, so the table never shares rows with an earlier adapt.
    ivVisibleResults = new Vector();
    boolean addEnabled = false;
    // Integer.MIN_VALUE marks that no result has been seen yet.
    int latestDate = Integer.MIN_VALUE;
    MResultWrapper latestWrapper = null;
    
    if (idObjects != null && !idObjects.isEmpty()) 
    {
       // Adding needs the add privilege and mice whose room access is not restricted; subclasses
       // may narrow this further in isAddReallyAllowed.
       addEnabled = (Privileges.hasPrivilege(ivAddPrivilege) 
                      && !Mouse.areMiceRoomAccesibilityRestricted(idObjects));
       
      Iterator iter = idObjects.iterator();  
      while (iter.hasNext())
      {
        // Every object must be a Mouse, otherwise the cast throws.
        Mouse maus = (Mouse) iter.next();
        Vector v2 = (Vector)maus.get("MOS_MRESULTS");
        if (v2 != null)
        {
          Iterator iterator = v2.iterator();
          while (iterator.hasNext())
          {
            MResult mres = (MResult)iterator.next();
            //check if the actual is requested
            if (ArrayHelper.findLongInArray(mres.getExperimentID(), ivAcceptedResultTypes) != -1)
            {
              MResultWrapper mrw = new MResultWrapper(maus, mres);
              // The newest result is preselected only when exactly one mouse is shown. Because the
              // test is strictly greater, the first result seen wins on equal dates.
              if (idObjects.size() == 1
                  && (latestDate == Integer.MIN_VALUE
                      || mres.ivDate > latestDate))
              {
                latestDate = mres.ivDate;
                latestWrapper = mrw;
              }
              ivVisibleResults.add(mrw);
            }
          }
        }
      }
    }

    // The table is sorted before the selection is set, so the selection lands on the right row.
    ivResultTable.ivModel.setTable(ivVisibleResults);
    ivResultTable.ivModel.sortDefault();
    
    if (latestWrapper != null) ivResultTable.ivModel.selectElement(latestWrapper);
    if (ivAddButton != null)
    {
      addEnabled = isAddReallyAllowed(addEnabled, idObjects);
      ivAddButton.setEnabled(addEnabled);
    }
    ivCopyButton.setEnabled(!ivVisibleResults.isEmpty());
    
    // Refreshes the details and the delete and edit buttons to match the selection just set.
    selectionChanged(ivResultTable.ivModel);
  } 
  
  /**
   * manages the showing of the tool tip
   * @param e MouseEvent
   */
  public void manageTooltip(MouseEvent e)
  {
    String tooltip = null;
    int row = ivResultTable.ivJTable.rowAtPoint(e.getPoint());
    // rowAtPoint gives -1 outside any row; a null tooltip clears the previous one.
    if (row != -1 && row < ivResultTable.ivModel.ivObjects.size())
    {
      MResultWrapper wrapper = 
                    (MResultWrapper)ivResultTable.ivModel.ivObjects.elementAt(row);
      
       tooltip = getTooltip(wrapper.ivMresult, 
                            getSpecialResultInstanceForAddRequester
                                      (wrapper.ivMresult.ivExpID, wrapper.ivMresult.ivResTyp),
                            wrapper.ivGroup);
    }
    ivResultTable.ivJTable.setToolTipText(tooltip);
  }

  /**
   * Tests, if adding is really allowed. Override this method for special tests.
   * @param addEnabledSoFar boolean
   * @param mice Vector of Mouse
   * @return boolean
   */
  public boolean isAddReallyAllowed(boolean addEnabledSoFar, Vector mice)
  {
    return addEnabledSoFar;
  }

  /**
   * handles the add, remove and copy buttons
   * @param e ActionEvent
   */
  public void actionPerformed(ActionEvent e)
  {
    String comm = e.getActionCommand();
    if (comm.equals("ADDRES"))
    {
      if (ivMaeuse != null && !ivMaeuse.isEmpty())
      {
        SpecialResult specRes = getSpecialResultInstanceForAddRequester();
        if (specRes != null) addSpecialResult(specRes, ivMaeuse);
      }
    }  
    else if (comm.equals("DELRES"))
    {
      Vector selres = ivResultTable.getSelectedObjects();
      if (selres != null && !selres.isEmpty())
      {
        // One MRES_REMOVE command is built and sent per selected result, each with its own group.
        // For mouse 42 and pseudo ID 7 the text is the service room tag followed by "MRES_REMOVE
        // 42 7".
        StringBuffer msb = new StringBuffer();
        for (int i = 0; i < selres.size(); i++) 
        {
          MResultWrapper resultWrapper = (MResultWrapper)selres.elementAt(i);
          msb.setLength(0);
          msb.append(CommandManagerExecutive.getServiceRoomTag
                                                (ObjectStore
                                                  .getClientObject(1, 
                                                    resultWrapper.ivMouseID.longValue(), 
                                                    resultWrapper.ivGroup), ""));
          msb.append("MRES_REMOVE");
          msb.append(" ");
          msb.append(resultWrapper.ivMouseID.longValue());
          msb.append(" ");
          msb.append(resultWrapper.ivMresult.ivPseudoID);
          RequestManager.sendCommandRequestAndGetAnswer
                            (msb.toString(), resultWrapper.ivGroup);
        }
        // Refreshed once after all removals, not after each one.
        Inspector.refreshInspector();  
      }
    }
    else if (comm.equals("COPYTABLE"))
    {
    
      // The table model must be an MTResult, otherwise the cast throws.
      MTResult hrModel = (MTResult)ivResultTable.ivJTable.getModel();
      
      
      
      // The copy has the table's columns plus one key column and one value column.
      int anzColPT = hrModel.getColumnCount();
      Vector colNames = new Vector();
      for (int i = 0; i < anzColPT; i++) 
      {
        colNames.add(hrModel.getColumnName(i));
      }
      colNames.add(Babel.get(KEY_COL_BABEL));
      colNames.add(Babel.get(VAL_COL_BABEL));
      
      MausoleumTableLabel label = new MausoleumTableLabel();
      
      int selPrimRow = ivResultTable.ivJTable.getSelectedRow();
      
      Vector lines = new Vector();
      Vector selLines = new Vector();
      for (int primRow = 0; primRow < ivVisibleResults.size(); primRow++)
      {
        Vector line = null;
        // Only the single row from getSelectedRow is marked, matched by index against
        // ivVisibleResults.
        boolean selected = selPrimRow == primRow;        
        line = new Vector(anzColPT + 2);
        // The index is recorded before the add, so it equals the new line's position.
        if (selected) selLines.add(new Integer(lines.size()));
        lines.add(line);
        MResultWrapper wrapper = (MResultWrapper)ivVisibleResults.elementAt(primRow);
        for (int col = 0; col < anzColPT; col++) 
        {
          hrModel.writeTheCodedElement
                        (label, wrapper, hrModel.getDefinedColumnName(col), false);
          line.add(label.getText());
        }
        
        Object[] results = getTableDetails(wrapper);
        // With no details the line is padded with two empty cells, so every line has anzColPT + 2
        // entries.
        if (results == null || results.length == 0)
        {
          line.add("");
          line.add("");
          continue;
        }
        // further key/value pairs go into extra lines with empty primary columns
        for (int sline = 0; sline < results.length;    sline += 2)
        {
          // The first key/value pair goes on the result's own line. A result with three pairs
          // therefore yields three lines, all marked if that result is selected.
          if (sline != 0)
          {
            line = new Vector(anzColPT + 2);
            for (int col = 0; col < anzColPT; col++) line.add("");
            if (selected) selLines.add(new Integer(lines.size()));
            lines.add(line);
          }  
          line.add(results[sline]);
          line.add(results[sline + 1]);
        }
      }
      // null means no line is preselected in the copy dialog.
      int[] selRows = (int[])null;
      if (!selLines.isEmpty())
      {
        selRows = new int[selLines.size()];
        for (int i = 0; i < selRows.length; i++) 
        {
          selRows[i] = ((Integer)selLines.elementAt(i)).intValue();
        }
      }
      HRCopyModel model = new HRCopyModel(colNames, lines);
      new CopyRequester(Inspector.getInspector(), model, model, selRows).setVisible(true);
    }
  }
  
  /**
   * 
   * @param name String
   * @param comp Component
   */
  public void addLayoutComponent(String name, Component comp)
  {
  }

  /**
   * 
   * @param comp Component
   */
  public void removeLayoutComponent(Component comp)
  {
  }

  /**
   * 
   * @param parent Container
   * @return Dimension
   */
  public Dimension preferredLayoutSize(Container parent)
  {
    // The preferred size of 300 by 500 is scaled like every other size here.
    return new Dimension(UIDef.getScaled(300), UIDef.getScaled(500));
  }

  /**
   * 
   * @param parent Container
   * @return Dimension
   */
  public Dimension minimumLayoutSize(Container parent)
  {
    return new Dimension(UIDef.getScaled(150), UIDef.getScaled(300));
  }

  /**
   * 
   * @param parent Container
   */
  public void layoutContainer(Container parent)
  {
    Dimension d        = parent.getSize();
    int       innerheight =  d.height - 2 * UIDef.RAND;
    int       innerwidth  =  d.width  - 2 * UIDef.RAND;

    // The details panel takes all the height left over. Table, details and buttons separated by
    // RAND sum exactly to the parent height: with RAND 5, table 110, buttons 20 and height 500,
    // uheight is 500 - 10 - 110 - 20 - 10 = 350.
    int uheight      = innerheight - TABLE_HEIGHT - BUT_HEIGHT - 2 * UIDef.RAND;

	  int y = UIDef.RAND;

	  ivResultTable.setBounds(UIDef.RAND, y, innerwidth, TABLE_HEIGHT);
	  y += TABLE_HEIGHT + UIDef.RAND;

    ivBorderPanel.setBounds(UIDef.RAND, y, innerwidth, uheight);
    y += uheight + UIDef.RAND;

    // The buttons share the full inner width in the order they were added to ivButtons.
    UIDef.distributeButtons(ivButtons, UIDef.RAND, y, BUT_HEIGHT,
                            d.width - 2 * UIDef.RAND);
  }

  /**
   * clears the display if the single displayed mouse left the service room
   * @param objectTyp int
   * @param group String
   * @param objectIDs HashSet
   */
  public void objectLeftServiceRoom(int objectTyp, String group, HashSet objectIDs)
  {
    // Acts only for type-1 objects and only when exactly one mouse is shown.
    if (objectTyp == 1 && ivMaeuse != null && ivMaeuse.size() == 1)
    {
      Mouse maus = (Mouse)ivMaeuse.elementAt(0);
      if (AllgUtils.extEquals(maus.getGroup(), group) && objectIDs.contains(maus.get("IDO_ID")))
      {
        // Clears the stored vector in place, then re-adapts with it empty, which empties the table
        // and disables adding.
        ivMaeuse.clear();
        adapt(ivMaeuse, null, null);
      }
    }
  }

  /**
   * Called, when objects have been added to the inspector by another panel.
   * @param addedObjects Vector. The Vector of IDObjects that were added.
   */
  public void handleNewObjects(Vector addedObjects)
  {
    // nothing to do here
  }

  /**
   * 
   * @param newObject IDObject
   */
  public void handleNewObject(IDObject newObject)
  {
    // nothing to do here
  }

  /**
   * the selection has changed, reset the buttons
   * @param mt MausoleumTableModel
   */
  public void selectionChanged(MausoleumTableModel mt)
  {
    boolean delEnabled = false;
    boolean editEnabled = false;
    ivDetailsTable.ivLongStringRowNumbers.clear();
    Vector v = ivResultTable.getSelectedObjects();
    // Details and delete/edit are offered only for exactly one selected result; none or several
    // clear the details and disable both buttons.
    if (v.size() != 1) 
    {
      ivDetailsTable.setDetails(null);
    }
    else
    {
      MResultWrapper wrapper = (MResultWrapper)v.firstElement();
      ivDetailsTable.setDetails(getTableDetails(wrapper));

      delEnabled = Privileges.hasPrivilege(ivDelPrivilege);
      editEnabled = ivEditPrivilege != null 
                    && Privileges.hasPrivilege(ivEditPrivilege);                             
    }
    if (ivDelButton != null) ivDelButton.setEnabled(delEnabled);
    if (ivEditButton != null) ivEditButton.setEnabled(editEnabled);
  }

  /**
   * retrieves the table details.
   * @param wrapper MResultWrapper
   * @return Object[] the special results as alternating keys and values
   */
  public Object[] getTableDetails(MResultWrapper wrapper)
  {
    // Returns alternating keys and values, the same layout getTooltip and the copy export expect.
    return SpecialResultHelper.getTableRepresentation
              ((String)wrapper.ivMresult.ivResult, ivDetailsTable.ivLongStringRowNumbers, 
               getSpecialResultInstanceForAddRequester
                                (wrapper.ivMresult.ivExpID, wrapper.ivMresult.ivResTyp),
               wrapper.ivGroup, Babel.cvUserLangue, true, false);
  }


  /**
   * A fixed, read-only model for the copy dialog that also renders its own cells as plain labels.
   */
  public static class HRCopyModel implements TableModel, TableCellRenderer
  {
    private final Vector ivColNames;
    private final int ivColCount;
    private final Vector ivLines;
    private JLabel ivLabel = new JLabel();
    
    public HRCopyModel(Vector colNames, Vector lines)
    {
      super();
      ivColNames = colNames;
      ivColCount = colNames.size();
      ivLines = lines;
    }


    public Component getTableCellRendererComponent(JTable table, 
                                                   Object value, 
                                                   boolean isSelected, 
                                                   boolean hasFocus, int row, int column)
    {
      // One label is reused for every cell, so it must be fully set on each call.
      ivLabel.setText(value.toString());
      return ivLabel;
    }    
    
    
    
    /**
     * The data never changes after construction, so listeners are neither kept nor notified.
     */
    public void addTableModelListener(TableModelListener listener)
    {
    }

    public Class getColumnClass(int columnIndex)
    {
      // String.class is cached lazily in the static stringClass field.
      return stringClass != null ? stringClass :
                (stringClass = (java.lang.String.class));
    }

    public int getColumnCount()
    {
      return ivColCount;
    }

    public String getColumnName(int columnIndex)
    {
      return (String)ivColNames.elementAt(columnIndex);
    }

    public int getRowCount()
    {
      return ivLines.size();
    }

    public Object getValueAt(int row, int col)
    {
      // Out-of-range rows or columns yield an empty string instead of throwing.
      String res = "";
      if (row >= 0 && row < ivLines.size())
      {
        Vector line = (Vector)ivLines.elementAt(row);
        if (col >= 0 && col < line.size())
        {
          res = (String)line.elementAt(col);
        }
      }
      return res;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
      return false;
    }

    public void removeTableModelListener(TableModelListener listener)
    {
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
    }
  }
  static Class stringClass;
}
