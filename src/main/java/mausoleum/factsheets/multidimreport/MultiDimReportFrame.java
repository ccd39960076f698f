/*
 * Lets the user build a cross-table analysis of mice, cages or tasks by moving criteria into
 * column and row dimension lists, then shows the result on a fact-sheet component, with an
 * optional object table below it and an export to an Excel sheet. Each change to the dimensions,
 * the subtotal flags or the total boxes goes through definitionsChanged, which gets a new analyzer
 * from MultiDimDistributor and then has changePrintElements build the cells shown. Before the
 * cells are built, values the user has hidden (ivNONOKeys) are filtered out, and rows and columns
 * left empty are dropped. Layouts can be saved and loaded as a '|'-separated transport string.
 * Open frames are kept in a static registry, and a frame that holds a collection ticket refreshes
 * it every minute and releases it when it is hidden.
 */
package mausoleum.factsheets.multidimreport;

import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.objectstore.ObjectStoreClient;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import mausoleum.alert.Alert;
import mausoleum.factsheets.PrintElementFactSheet;
import mausoleum.gui.MGButton;
import mausoleum.gui.RequesterPane;
import mausoleum.gui.dnd.DNDHandler;
import mausoleum.helper.FileHelper;
import mausoleum.helper.FontManager;
import mausoleum.helper.ImageProvider;
import mausoleum.helper.MFF;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.helper.WindowUtils;
import mausoleum.helper.Zeile;
import mausoleum.main.MausoleumClient;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.tables.models.MTCageMultiDim;
import mausoleum.tables.models.MTMouseMultiDim;
import mausoleum.task.TaskTreeNode;
import mausoleum.ui.UIDef;
import mausoleum.util.GeneralSetting;

/**
 * Fenster zur Anpassung der Multidimensionalen Analyse d.h. Setzen von Dimenstionen und Kriterien
 */
public class MultiDimReportFrame extends JFrame
{
   private static final long      serialVersionUID           = 1234L;

   /**
    * Height of the upper panel that holds the criteria lists, scaled like the other UI sizes.
    */
   private static final int       LISTS_HEIGHT               = UIDef.getScaled(200);
   
   /**
    * Registry of every frame that is currently shown. The constructor adds to it as its last step,
    * setVisible(false) removes from it, and closeOpenFrames walks it.
    */
   private static final Vector    OPEN_FRAMES                = new Vector();
  
   /**
    * Object kind under analysis: 1 is mice, 2 is cages and 15 is tasks, as the branches below use
    * these values. It picks the data source, the table model and the title.
    */
   private final int              ivObjectType;
   /**
    * Cage mode passed in by the caller. It filters the cage base set and names the cage title.
    */
   private final int              ivCageMode;

   /**
    * Objects analysed in normal mode. It stays empty when the frame holds a collection ticket or
    * the client role is neither regular/TG service nor caretaker. definitionsChanged passes null
    * in its place when in service mode.
    */
   private final Vector           ivAllIDObjects             = new Vector();

   public JList                   ivSettingsList             = new JList();
   public JScrollPane             ivSettingsPane             = new JScrollPane(ivSettingsList);
   /**
    * Table model below the criteria area. It is null when there is no table, so every use has to
    * allow for null.
    */
   private final MausoleumTableModel ivMTModel;
   private final MausoleumTable   ivTable; 

   private final FSCompScreenMD   ivFactSheetComp;

   /**
    * One Vector of MultiDimAnalyzer.MDKey per result column, giving that column's key for each
    * column dimension in order. The object is handed to MultiDimDistributor.distribute and is then
    * read as the column coordinates.
    */
   private final Vector           ivXCoordVecsVec            = new Vector();
   /**
    * Row counterpart of ivXCoordVecsVec, with one key Vector per result row in the order of the
    * row dimensions.
    */
   private final Vector           ivYCoordVecsVec            = new Vector();
   /**
    * Analyzer from the last definitionsChanged. Printing and export do nothing while it is null.
    */
   private MultiDimAnalyzer       ivLastUsedAnalyzer         = null;

   /**
    * Criteria not used as a dimension. haengeUm sorts it again whenever an entry comes back to it.
    */
   private final JList            ivAllList;
   final JList                    ivXDimensionList           = new JList();
   final JList                    ivYDimensionList           = new JList();
   /**
    * Distinct keys of the dimension selected in the column list. Double-clicks and the popup menu
    * hide or show these keys.
    */
   final JList                    ivXValueList               = new JList();
   final JList                    ivYValueList               = new JList();

   /**
    * Two-element arrays passed both to MultiDimDistributor.createElements and to the fact-sheet
    * component, so that both sides share the same size and origin data.
    */
   private final int[]         ivMaxCoords                = new int[2];
   private final   int[]         ivOrigo                    = new int[2];

   /**
    * One label shared by every cell of the dimension renderer. Each call has to set the icon,
    * opacity, background, text and foreground again, or values from the previous cell would carry
    * over.
    */
   private final JLabel           ivObjectLabel              = new JLabel();
   /**
    * Shared label for the value-list renderer, reset fully on each call for the same reason.
    */
   private final JLabel           ivKeyLabel                 = new JLabel();

   private final MGButton         ivResetButton              = new MGButton(Babel.get("MDRF_RESET"));
   private final MGButton         ivToColumnButton           = new MGButton(Babel.get("MDRF_TO_COLUMN"));
   private final MGButton         ivToRowButton              = new MGButton(Babel.get("MDRF_TO_ROW"));
   private final MGButton         ivRemoveButton             = new MGButton(Babel.get("MDRF_REMOVE"));
   private final MGButton         ivUpButton                 = new MGButton(Babel.get("MDRF_UP"));
   private final MGButton         ivDownButton               = new MGButton(Babel.get("MDRF_DOWN"));
   private final MGButton         ivSubTotalButton           = new MGButton(Babel.get("MDRF_SUBTOTAL"));
   private final MGButton         ivSwitchButton             = new MGButton(Babel.get("MDRF_SWITCH"));

   private final JCheckBox        ivTotalColBox              = new JCheckBox(Babel.get("MDRF_ADD_TOTAL_COL"));
   private final JCheckBox        ivTotalRowBox              = new JCheckBox(Babel.get("MDRF_ADD_TOTAL_ROW"));

   public  MGButton               ivSaveDefButton            = new MGButton(Babel.get("FST_SAVE_DEF"));
   public  MGButton               ivLoadDefButton            = new MGButton(Babel.get("FST_LOAD_DEF"));
   public  MGButton               ivDeletedDefButton         = new MGButton(Babel.get("FST_DELETE_DEF"));
   private JLabel                 ivListLabel                = new JLabel();
   
   /**
    * Guard for the cross-clearing in the list selection listeners. A clearSelection on another
    * list fires that list's listener, and while the guard is false those nested calls do nothing.
    */
   private boolean                ivReact                    = true; 
   /**
    * MDKeys the user has hidden, across both axes. Rows or columns whose coordinates contain any
    * of them are dropped from display and export. It is stored in saved definitions and replaced
    * when one is loaded.
    */
   private HashSet                ivNONOKeys                 = new HashSet();
   
   /**
    * Non-null while the frame holds a server-side object collection. While it is set, the frame
    * runs the refresh thread, skips the table, and definitionsChanged counts as service mode.
    * setVisible(false) clears it after sending the release request.
    */
   private String                 ivObjectCollectionTicket   = null;

   public MultiDimReportFrame(Vector idObjects, int objectType, int cageType, String objectCollectionTicket)
   {
      ivObjectType =  objectType;
      ivCageMode   =  cageType;
      ivObjectCollectionTicket = objectCollectionTicket;
      // The table and the client-side object set are used only without a ticket and when the
      // client is a regular/TG service or a caretaker. Otherwise ivAllIDObjects stays empty.
      boolean   isNormalModeWithTable = !isForDeadObjects() && 
                                         (MausoleumClient.isRegularOrTGService() || MausoleumClient.isServiceCaretaker());

      // With a null idObjects the frame analyses every object of the type. With a non-null
      // idObjects it analyses exactly that subset, and the title marks it as a subset.
      if(isNormalModeWithTable)
         if(idObjects == null)
         {
            if(objectType == 15) // tasks
            {
               Vector v = new Vector();
               // Tasks are not taken from an ObjectManager; they are gathered from the pending
               // task tree instead.
               TaskTreeNode.PENDING.collectTasks(v);
               ivAllIDObjects.addAll(v);
            }
            else
            {
               ObjectManager om = ObjectStoreClient.getManager(ivObjectType);
               // When no manager exists for the type, the object set stays empty and the analysis
               // has no objects to work on.
               if(om != null)
                  if (objectType == 2) // cages
                  {
                     // For cages, only the base set selected by cageType from all groups' current
                     // cages goes into the object set.
                     MultiDimAnalyzer.fetchCageBaseSet(om.getActualObjectVectorAllGroups(), ivAllIDObjects, cageType);
                  }
                  else
                  {
                     ivAllIDObjects.addAll(om.getActualObjectVectorAllGroups());
                  }
            }
         }
         else
         {
            ivAllIDObjects.addAll(idObjects);
         }

      // Needs ivCageMode, which is already assigned, because the title for all cages names the
      // cage mode.
      setBigTitle(objectType, idObjects != null);

      setIconImage(MausoleumImageStore.getLogo());

      Vector v = MultiDimAnalyzer.getAllTypeObjects(ivObjectType, isForDeadObjects());
      // A null result from getAllTypeObjects becomes an empty list, so later code can always read
      // the model.
      ivAllList = new JList(v == null ? new Vector() : v);

      MausoleumTableModel model = null;
      // Only mice and cages have a table model. Tasks and the modes without a table leave model
      // null, and then there is no lower table.
      if(isNormalModeWithTable)
         switch(ivObjectType)
         {
            case 1: // mice
               model = new MTMouseMultiDim();
               break;

            case 2: // cages
               model = new MTCageMultiDim();
               break;
         }
      
      ivMTModel = model;
      
      if(ivMTModel != null)
      {
         ivTable = new MausoleumTable(ivMTModel, false);
         ivTable.setIsSubdisplay();
         ivTable.setHeader("");
         // The table starts empty.
         ivMTModel.setTable(ArrayHelper.LEER);
         ivTable.setOwnerButtonState(true);
      }
      else
         ivTable = null;

      ivFactSheetComp = new FSCompScreenMD(ivMTModel);
      // The fact-sheet component reports the "EXCEL" action command, and that command starts the
      // export. Other commands are ignored here.
      ivFactSheetComp.addActionListener(
         new ActionListener()
         {
            public void actionPerformed(ActionEvent arg0)
            {
               if(arg0.getActionCommand().equals("EXCEL"))
                  exportToExcel();
            }
         });

      ivObjectLabel.setFont(FontManager.getFont("SSB12"));

      RequesterPane jp = new RequesterPane(new BorderLayout(UIDef.INNER_RAND, UIDef.INNER_RAND));
      
      // Criteria lists on top and the fact sheet below. A resize weight of 0.4 gives 40% of any
      // extra height to the lists.
      JSplitPane asplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, prepareLists(), ivFactSheetComp.ivPanel);
      asplit.setResizeWeight(0.4);
      jp.add("Center", asplit);
      // With a table, a second vertical split puts it under the analysis area and gives that area
      // 80% of extra height. Without a table, the analysis area fills the frame.
      if(ivTable != null)
      {
         JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, jp, ivTable.ivScrollPane);
         split.setResizeWeight(0.8);
         getContentPane().add(split);
      }
      else
         getContentPane().add(jp);

      setBounds(UIDef.getScaled(10), UIDef.getScaled(10), UIDef.getScaled(860), UIDef.getScaled(500));
      setVisible(true);

      // While a ticket is held, a background thread sends a "REFRESH" request for it every 60
      // seconds. The loop ends after its next wake-up once setVisible(false) has set the ticket to
      // null, and the second null check stops a refresh from being sent after the release.
      if(ivObjectCollectionTicket != null)
         new Thread(new Runnable()
         {
            public void run()
            {
               while(ivObjectCollectionTicket != null)
               {
                  try{Thread.sleep(60 * 1000);}
                  catch(Exception ex){}
         
                  if(ivObjectCollectionTicket != null)
                     RequestManager.createSendAndGetAnswer((byte) 86, "REFRESH", UserManager.getFirstGroup(), ivObjectCollectionTicket);
               }
            }
         }).start();
      
      // The frame is registered only after it is fully built and shown.
      OPEN_FRAMES.add(this);
   }
   
   /**
    * Hides and disposes every registered frame. It iterates over a copy, because setVisible(false)
    * removes each frame from OPEN_FRAMES while the loop is still running.
    */
   public static void closeOpenFrames()
   {
      Vector v = new Vector(OPEN_FRAMES);
      for(Iterator iterator = v.iterator(); iterator.hasNext();)
      {
         MultiDimReportFrame mdf = (MultiDimReportFrame)iterator.next();
         mdf.setVisible(false);
         mdf.dispose();
      }
   }
   
   /**
    * Hiding the frame also takes it out of the registry and releases any collection ticket held,
    * once. Nulling the ticket stops the refresh thread and keeps a second hide from sending the
    * release again. Showing the frame only calls the superclass.
    */
   public void setVisible(boolean visible)
   {
      if(!visible)
      {
         OPEN_FRAMES.remove(this);
         if(ivObjectCollectionTicket != null)
         {
            RequestManager.createSendAndGetAnswer((byte) 86, "RELASE", UserManager.getFirstGroup(), ivObjectCollectionTicket);
            ivObjectCollectionTicket = null;
         }
      }
      super.setVisible(visible);
   }
   
   /**
    * True exactly when a collection ticket is held. It selects the dead-object variant of the
    * criteria list and turns off the table.
    */
   private boolean isForDeadObjects()
   {
      if(ivObjectCollectionTicket != null)
         return true;
      return false;
   }

   /**
    * For a subset, the title is the analysis name plus a mice subset label when objectType is 1,
    * and a cage subset label for any other type. For the full set it names all mice, all tasks, or
    * the cage mode found in MultiDimAnalyzer's mode table, with "?" when the mode is not in that
    * table.
    */
   private void setBigTitle(int objectType, boolean teilmenge)
   {
      String title = null;
      if(teilmenge)
         title = new StringBuffer(String.valueOf(Babel.get("MULTIDIM_ANALYSIS"))).append(" ["). 
                                             append(objectType == 1 ? Babel.get("MICE_SUBSET") : Babel.get("CAGE_SUBSET")).
                                             append("]").toString();
      else
      {
         StringBuilder msb = new StringBuilder();
         msb.append(Babel.get("MULTIDIM_ANALYSIS")).append(" [");
         if(objectType == 1)
            msb.append(Babel.get("ALL")).append(" ").append(Babel.get("MICE"));
         else if(objectType == 15)
            msb.append(Babel.get("ALL")).append(" ").append(Babel.get("TASKS"));
         else
            msb.append(StringHelper.getStringForInt(ivCageMode,  
                                                   MultiDimAnalyzer.CAGE_MODE_INTS, 
                                                   MultiDimAnalyzer.CAGE_MODE_STRINGS, false, "?"));
         msb.append("]");
         title = msb.toString();
      }
      setTitle(title);
   }

   /**
    * Builds the upper panel: stored definitions on the left, and on the right the three criteria
    * columns with the row of action buttons. It also wires every list, button and checkbox to the
    * recalculation and button-state logic.
    */
   private JPanel prepareLists()
   {
      ivAllList.setCellRenderer(ivDimensionListRenderer);
      ivXDimensionList.setCellRenderer(ivDimensionListRenderer);
      ivYDimensionList.setCellRenderer(ivDimensionListRenderer);

      ivAllList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      ivXDimensionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      ivYDimensionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      // Selecting an available criterion clears both dimension selections and both value lists, so
      // that exactly one list has a selection and the move buttons know their source.
      ivAllList.addListSelectionListener(new ListSelectionListener()
                                         {
                                            public void valueChanged(ListSelectionEvent e)
                                            {
                                               if(ivReact)
                                               {
                                                  ivReact = false;
                                                  ivXDimensionList.clearSelection();
                                                  ivXValueList.setListData(ArrayHelper.LEER);
                                                  ivYDimensionList.clearSelection();
                                                  ivYValueList.setListData(ArrayHelper.LEER);
                                                  ivReact = true;
                                                  adaptButtons();
                                               }
                                            }
                                         });
      // Selecting a column dimension clears the other selections and the row value list, then
      // fills the column value list with the distinct keys at that dimension's position.
      ivXDimensionList.addListSelectionListener(new ListSelectionListener()
                                         {
                                            public void valueChanged(ListSelectionEvent e)
                                            {
                                               if(ivReact)
                                               {
                                                  ivReact = false;
                                                  ivAllList.clearSelection();
                                                  ivYDimensionList.clearSelection();
                                                  ivYValueList.setListData(ArrayHelper.LEER);
                                                  ivReact = true;
                                                  dimensionListSelected(true, ivXDimensionList.getSelectedIndex());
                                                  adaptButtons();
                                               }
                                            }
                                         });
      ivYDimensionList.addListSelectionListener(new ListSelectionListener()
                                         {
                                            public void valueChanged(ListSelectionEvent e)
                                            {
                                               if(ivReact)
                                               {
                                                  ivReact = false;
                                                  ivXDimensionList.clearSelection();
                                                  ivXValueList.setListData(ArrayHelper.LEER);
                                                  ivAllList.clearSelection();
                                                  ivReact = true;
                                                  dimensionListSelected(false, ivYDimensionList.getSelectedIndex());
                                                  adaptButtons();
                                               }
                                            }
                                         });
      // Drag and drop from the available list into either dimension list. ivAdaptListener
      // recalculates the analysis after a drop.
      new DNDHandler(ivAllList, new JList[]{ivXDimensionList, ivYDimensionList}, ivAdaptListener, null);

      // A double-click toggles whether the clicked value is hidden. A right-click opens a popup,
      // but only when getPopuMenuForValueList offers at least one action.
      ivXValueList.addMouseListener(new MouseAdapter()
                                    {
                                       public void mouseClicked(MouseEvent arg0)
                                       {
                                          if(arg0.getClickCount() == 2)
                                             changeNonoByDoubleClick(ivXValueList, ivXDimensionList);
                                       }
                                       public void mousePressed(MouseEvent e)
                                       {
                                          if(SwingUtilities.isRightMouseButton(e))
                                          {
                                             JPopupMenu menu = getPopuMenuForValueList(true);
                                             if(menu != null)
                                             {
                                                JComponent comp = (JComponent)e.getSource();
                                                menu.show(comp, e.getX(), e.getY());
                                             }
                                          }
                                       }
                                    });
      ivXValueList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      ivXValueList.setBackground(UIDef.BACKGROUND_LIGHT_SUB);
      ivXValueList.setCellRenderer(ivValueListRenderer);
      
      ivYValueList.addMouseListener(new MouseAdapter()
                                    {
                                       public void mouseClicked(MouseEvent arg0)
                                       {
                                          if(arg0.getClickCount() == 2)
                                             changeNonoByDoubleClick(ivYValueList, ivYDimensionList);
                                       }
                                       public void mousePressed(MouseEvent e)
                                       {
                                          if(SwingUtilities.isRightMouseButton(e))
                                          {
                                             JPopupMenu menu = getPopuMenuForValueList(false);
                                             if(menu != null)
                                             {
                                                JComponent comp = (JComponent)e.getSource();
                                                menu.show(comp, e.getX(), e.getY());
                                             }
                                          }
                                       }
                                    });
      ivXValueList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      ivYValueList.setBackground(UIDef.BACKGROUND_LIGHT_SUB);
      ivYValueList.setCellRenderer(ivValueListRenderer);
      
      // Both total boxes start checked. Toggling either one recalculates through ivAdaptListener.
      ivTotalColBox.setSelected(true);
      ivTotalColBox.addActionListener(ivAdaptListener);
      ivTotalRowBox.setSelected(true);
      ivTotalRowBox.addActionListener(ivAdaptListener);

      JPanel listenPanel =  new JPanel( new GridLayout(1, 3, UIDef.INNER_RAND, UIDef.INNER_RAND));
      listenPanel.setOpaque(false);

      // Eight columns for the eight action buttons added below.
      JPanel knopfPanel  =  new JPanel( new GridLayout(1, 8, UIDef.INNER_RAND, UIDef.INNER_RAND));
      //setzt sich aus knopfPanel, Listenpanel, Settings und StoredDefinitions-Panel zusammen
      JPanel settingsPanel       = new JPanel(new BorderLayout(UIDef.INNER_RAND, UIDef.INNER_RAND));
      JPanel rechtsPanel         = new JPanel(new BorderLayout(UIDef.INNER_RAND, UIDef.INNER_RAND));
      JPanel obenPanel           = new JPanel(new BorderLayout(UIDef.INNER_RAND, UIDef.INNER_RAND));

      obenPanel.setPreferredSize(new Dimension(UIDef.getScaled(2000), LISTS_HEIGHT));
      obenPanel.setOpaque(false);
      rechtsPanel.setOpaque(false);
      rechtsPanel.setBorder(UIDef.getTitleBorder("CRITERIA"));
      rechtsPanel.add("Center", listenPanel);
      rechtsPanel.add("South",  knopfPanel);
      
      settingsPanel.setPreferredSize(new Dimension(UIDef.getScaled(180), UIDef.getScaled(200)));
      obenPanel.add("West",  settingsPanel);
      rechtsPanel.setPreferredSize(new Dimension(UIDef.getScaled(600), UIDef.getScaled(200)));
      obenPanel.add("Center",  rechtsPanel);
      settingsPanel.setOpaque(false);
      settingsPanel.add("Center", ivSettingsPane);
      settingsPanel.setBorder(UIDef.getTitleBorder("FST_STORED_DEFINITIONS"));
      JPanel settingsKnopfPanel  = new JPanel(new GridLayout(3, 1, UIDef.INNER_RAND, UIDef.INNER_RAND));
      settingsKnopfPanel.setOpaque(false);
      settingsPanel.add("South", settingsKnopfPanel);
      settingsKnopfPanel.add(ivSaveDefButton);
      settingsKnopfPanel.add(ivLoadDefButton);
      settingsKnopfPanel.add(ivDeletedDefButton);
     
      ivSettingsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      ivSettingsList.setListData(MultidimSettings.getSettings(ivObjectType));
      // Load and delete are enabled only while a stored definition is selected.
      ivSettingsList.addListSelectionListener(new ListSelectionListener()
                                              {
                                                 public void valueChanged(ListSelectionEvent arg0)
                                                 {
                                                    boolean sel = ivSettingsList.getSelectedIndex() != -1;
                                                    ivDeletedDefButton.setEnabled(sel);
                                                    ivLoadDefButton.setEnabled(sel);
                                                 }
                                              }
                                             );
      // A double-click loads the definition only when the load button is enabled, which means a
      // definition is selected.
      ivSettingsList.addMouseListener(new MouseAdapter()
                                      {
                                         public void mouseClicked(MouseEvent e)
                                         {
                                            if(e.getClickCount() == 2 && ivLoadDefButton != null && ivLoadDefButton.isEnabled())
                                               loadSetting();
                                         }
                                      }
                                     );
      // Shows each stored GeneralSetting by its name, padded with spaces. It is opaque only when
      // selected, so the selection background shows.
      ivSettingsList.setCellRenderer(new ListCellRenderer()
                                     {
                                        public Component getListCellRendererComponent(JList list, Object value, int row, boolean isSelected, boolean hasFocus)
                                        {
                                           Font font = FontManager.getTableFont(true, true, 1.);
                                           GeneralSetting ss = (GeneralSetting)value;
                                                       
                                           ivListLabel.setText(new StringBuffer(" ").append(ss.ivName).append(" ").toString());
                                           ivListLabel.setFont(font);
                                           ivListLabel.setOpaque(isSelected);
                                           return ivListLabel;
                                        }
                                     }
                                    );
      ivListLabel.setBackground(UIDef.SELECTED_BACKGROUND);
      ivSaveDefButton.setImage("blueButton");
      ivLoadDefButton.setImage("blueButton");
      ivDeletedDefButton.setImage("blueButton");
      // Saves the current layout as the transport string under the object type, then reloads the
      // list so the new entry appears.
      ivSaveDefButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent arg0)
         {
            MultidimSettings.saveAktSetting(ivObjectType, WindowUtils.getJFrame(ivSaveDefButton), getTransportString());
            ivSettingsList.setListData(MultidimSettings.getSettings(ivObjectType));
            ivSettingsList.repaint();
         }
      });
      ivLoadDefButton.setEnabled(false);
      ivLoadDefButton.addActionListener(new ActionListener()
                                        {
                                           public void actionPerformed(ActionEvent arg0)
                                           {
                                              loadSetting();
                                           }
                                        });
      ivDeletedDefButton.setEnabled(false);
      ivDeletedDefButton.addActionListener(new ActionListener()
                                        {
                                           public void actionPerformed(ActionEvent arg0)
                                           {
                                              // Deletes the selected definition and reloads the
                                              // list. Nothing happens if no definition is
                                              // selected.
                                              GeneralSetting ss = (GeneralSetting)ivSettingsList.getSelectedValue();
                                              if(ss != null)
                                              {
                                                 MultidimSettings.deleteSetting(ivObjectType, ss);
                                                 ivSettingsList.setListData(MultidimSettings.getSettings(ivObjectType));
                                                 ivSettingsList.repaint();
                                              }
                                           }
                                        });

      makeCritPanel(ivAllList, null, "AVAILABLECRITERIA", listenPanel, null);
      makeCritPanel(ivXDimensionList, ivXValueList, "COLUMN_CRITERIA", listenPanel, ivTotalColBox);
      makeCritPanel(ivYDimensionList, ivYValueList, "ROW_CRITERIA", listenPanel, ivTotalRowBox);

      // Reset puts every criterion back into the available list, empties both dimension lists and
      // recalculates. ivNONOKeys is left as it is.
      ivResetButton.addActionListener(new ActionListener()
                                      {
                                         public void actionPerformed(ActionEvent arg0)
                                         {
                                            Vector v = MultiDimAnalyzer.getAllTypeObjects(ivObjectType, isForDeadObjects());
                                            ivAllList.setListData(v != null ? v : new Vector());
                                            ivXDimensionList.setListData(ArrayHelper.LEER);
                                            ivYDimensionList.setListData(ArrayHelper.LEER);
                                            definitionsChanged();
                                         }
                                      });
      knopfPanel.add(ivResetButton);

      // Moves the selected criterion to the columns, from the available list when something is
      // selected there and otherwise from the row list. haengeUm returns false when the source has
      // no selection, and that chooses the fallback.
      ivToColumnButton.addActionListener(new ActionListener()
                                         {
                                            public void actionPerformed(ActionEvent arg0)
                                            {
                                               if(!haengeUm(ivAllList, ivXDimensionList))
                                                  haengeUm(ivYDimensionList, ivXDimensionList);
                                            }
                                         });
      knopfPanel.add(ivToColumnButton);

      ivToRowButton.addActionListener(new ActionListener()
                                      {
                                         public void actionPerformed(ActionEvent arg0)
                                         {
                                            if(!haengeUm(ivAllList, ivYDimensionList))
                                               haengeUm(ivXDimensionList, ivYDimensionList);
                                         }
                                      });
      knopfPanel.add(ivToRowButton);

      // Removal moves the selection from the row list back to the available list, or from the
      // column list when no row is selected.
      ivRemoveButton.addActionListener(new ActionListener()
                                       {
                                          public void actionPerformed(ActionEvent arg0)
                                          {
                                             if(!haengeUm(ivYDimensionList, ivAllList))
                                                haengeUm(ivXDimensionList, ivAllList);
                                          }
                                       });
      knopfPanel.add(ivRemoveButton);

      // Calls up on both lists. At most one has a selection, because the selection listeners clear
      // the other, and up on a list without a selection does nothing.
      ivUpButton.addActionListener(new ActionListener()
                                   {
                                      public void actionPerformed(ActionEvent arg0)
                                      {
                                         up(ivXDimensionList);
                                         up(ivYDimensionList);
                                      }
                                   });
      knopfPanel.add(ivUpButton);

      ivDownButton.addActionListener(new ActionListener()
                                   {
                                      public void actionPerformed(ActionEvent arg0)
                                      {
                                         down(ivXDimensionList);
                                         down(ivYDimensionList);
                                      }
                                   });
      knopfPanel.add(ivDownButton);
      
      // Flips the subtotal flag of whichever dimension is selected. Only one list can have a
      // selection.
      ivSubTotalButton.addActionListener(new ActionListener()
                                     {
                                        public void actionPerformed(ActionEvent arg0)
                                        {
                                           subtotal(ivXDimensionList);
                                           subtotal(ivYDimensionList);
                                        }
                                     });
      knopfPanel.add(ivSubTotalButton);

      // Swaps the contents of the column and row dimension lists, keeping each list's order and
      // subtotal flags, and recalculates.
      ivSwitchButton.addActionListener(new ActionListener()
                                       {
                                          public void actionPerformed(ActionEvent arg0)
                                          {
                                             Vector tyv = getElements(ivXDimensionList);
                                             Vector txv = getElements(ivYDimensionList);
                                             ivXDimensionList.setListData(txv);
                                             ivYDimensionList.setListData(tyv);
                                             definitionsChanged();
                                          }
                                       });
      knopfPanel.add(ivSwitchButton);
      
      // Sets the initial button states: with nothing selected, only what depends on list contents
      // can be enabled.
      adaptButtons();

      knopfPanel.setOpaque(false);
      return obenPanel;
   }

   /**
    * Restores the full criteria list and empties both dimensions before adjustToTransport fills
    * them from the saved payload. If the user declines the partial-match alert, the lists stay in
    * this reset state.
    */
   final void loadSetting()
   {
      GeneralSetting ss = (GeneralSetting)ivSettingsList.getSelectedValue();
      if(ss != null)
      {
         Vector v = MultiDimAnalyzer.getAllTypeObjects(ivObjectType, isForDeadObjects());
         ivAllList.setListData(v != null ? v : new Vector());
         ivXDimensionList.setListData(ArrayHelper.LEER);
         ivYDimensionList.setListData(ArrayHelper.LEER);
         adjustToTransport(ss.ivPayload);
      }
   }

   /**
    * Puts a titled block for one criterion list into target. When a value list is given, the
    * criterion list and the value list sit side by side in a split, and an optional total checkbox
    * goes at the bottom.
    */
   private void makeCritPanel(JList list, JList keyList, String labelBabel, JPanel target, JCheckBox box)
   {
      JPanel pan = new JPanel(new BorderLayout());
      pan.setOpaque(false);
      pan.add("North", new MGButton(Babel.get(labelBabel), true));
      if(keyList != null)
      {
         JSplitPane subPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
         subPanel.setResizeWeight(0.5);
         subPanel.setOpaque(false);
         subPanel.add(new JScrollPane(list));
         subPanel.add(new JScrollPane(keyList));
         pan.add("Center", subPanel);
      }
      else
         pan.add("Center", new JScrollPane(list));
      if(box != null)
      {
         box.setOpaque(false);
         box.setFocusPainted(false);
         box.setFont(FontManager.getFont("SSB11"));
         pan.add("South", box);
      }

      target.add(pan);
   }

   /**
    * Copies a list model into a new Vector. Callers edit the copy and pass it back with
    * setListData instead of changing the model the list shows.
    */
   private static Vector getElements(JList list)
   {
      Vector erg = new Vector();
      ListModel model = list.getModel();
      for(int i = 0; i < model.getSize(); i++)
         erg.addElement(model.getElementAt(i));
      return erg;
   }

   /**
    * Moves the selected entry of source to the end of target and returns whether anything was
    * moved. An entry going back to the available list loses its subtotal flag, and that list is
    * re-sorted with Collections.sort, so MDTypeObject must be comparable. Example: a column list
    * [A, B] with B selected and a row list [C] become [A] and [C, B].
    */
   private boolean haengeUm(JList source, JList target)
   {
      int xSel = source.getSelectedIndex();
      if(xSel != -1)
      {
         Vector sv = getElements(source);
         Vector tv = getElements(target);

         if(target == ivAllList)
            ((MultiDimAnalyzer.MDTypeObject)sv.elementAt(xSel)).ivWithTotal = false;

         tv.addElement(sv.elementAt(xSel));
         sv.removeElementAt(xSel);
         source.setListData(sv);
         if(target == ivAllList)
            Collections.sort(tv);
         target.setListData(tv);
         definitionsChanged();
         return true;
      }
      return false;
   }

   /**
    * Toggles the selected dimension's subtotal flag in place. getTypes later encodes the flag as a
    * negative type.
    */
   private void subtotal(JList list)
   {
      MultiDimAnalyzer.MDTypeObject mto = (MultiDimAnalyzer.MDTypeObject)list.getSelectedValue();
      if(mto != null)
      {
         mto.ivWithTotal = !mto.ivWithTotal;
         definitionsChanged();
         list.repaint();
      }
   }

   /**
    * Moves the selected dimension one step up, keeps it selected and refreshes its value list,
    * because each key's position in the coordinate vectors follows the dimension order. Example:
    * [A, B, C] with C selected becomes [A, C, B] with index 1 selected.
    */
   private void up(JList list)
   {
      int xSel = list.getSelectedIndex();
      if(xSel > 0)
      {
         Vector sv = getElements(list);
         Object moved = sv.elementAt(xSel);
         sv.removeElementAt(xSel);
         sv.insertElementAt(moved, xSel-1);
         list.setListData(sv);
         list.setSelectedIndex(xSel-1);
         definitionsChanged();
         dimensionListSelected(list == ivXDimensionList, list.getSelectedIndex());
      }
   }

   /**
    * Mirror of up. The last entry cannot move down, so index sz-1 is ignored.
    */
   private void down(JList list)
   {
      int xSel = list.getSelectedIndex();
      if(xSel >= 0)
      {
         Vector sv = getElements(list);
         if(xSel < sv.size()-1)
         {
            Object moved = sv.elementAt(xSel);
            sv.removeElementAt(xSel);
            sv.insertElementAt(moved, xSel+1);
            list.setListData(sv);
            list.setSelectedIndex(xSel+1);
            definitionsChanged();
            dimensionListSelected(list == ivXDimensionList, list.getSelectedIndex());
         }
      }
   }

   /**
    * Shared listener that recalculates, used by drag and drop and by the total checkboxes.
    */
   private final ActionListener ivAdaptListener = new ActionListener()
   {
      public void actionPerformed(ActionEvent arg0)
      {
         definitionsChanged();
      }
   };

   /**
    * Recomputes the analysis. In service mode (head of service, or a ticket held) no client object
    * set is passed. The current column and row types go to MultiDimDistributor.distribute together
    * with the coordinate vectors, then the display and button states are refreshed.
    */
   private void definitionsChanged()
   {
      boolean serviceMode = MausoleumClient.isHeadOfService() || ivObjectCollectionTicket != null;
      ivLastUsedAnalyzer = MultiDimDistributor.distribute(serviceMode ? null : ivAllIDObjects, ivXCoordVecsVec, ivYCoordVecsVec,
                                                          getTypes(ivXDimensionList, oneListUsed()), getTypes(ivYDimensionList, oneListUsed()),
                                                          serviceMode, ivObjectType, ivCageMode, ivObjectCollectionTicket);
      changePrintElements();

      adaptButtons();
   }

   /**
    * Builds the fact-sheet cells from the coordinates with hidden keys and empty lines removed.
    * The background turns to the restricted colour whenever this removed any row or column.
    * Example: 4 columns with 1 hidden gives 3 columns against 4, so restricted is true. With no
    * analyzer, the sheet is cleared.
    */
   private void changePrintElements()
   {
      if(ivLastUsedAnalyzer != null)
      {
         Vector xcoord = removeUnwantedCriteria(ivXCoordVecsVec);
         Vector ycoord = removeUnwantedCriteria(ivYCoordVecsVec);
         removeEmptyRowsAndColumns(xcoord, ycoord);

         boolean restricted = xcoord.size() != ivXCoordVecsVec.size() || ycoord.size() != ivYCoordVecsVec.size();
         boolean regularClientMode = ivObjectCollectionTicket == null && 
                                     (MausoleumClient.isRegularOrTGService() || MausoleumClient.isServiceCaretaker());
         ivFactSheetComp.setBackground(restricted ? UIDef.BACKGROUND_RESTRICTED : Color.white);
         ivFactSheetComp.setElements(MultiDimDistributor.createElements(xcoord, ycoord, ivLastUsedAnalyzer,
                                                                        getTypes(ivXDimensionList, oneListUsed()),
                                                                        getTypes(ivYDimensionList, oneListUsed()),
                                                                        ivMaxCoords, ivOrigo, wantsTotal(true), wantsTotal(false),
                                                                        regularClientMode, false, ivAllIDObjects, ivObjectType),
                                     ivMaxCoords, ivOrigo);
      }
      else
      {
         ivFactSheetComp.setBackground(Color.white);
         ivFactSheetComp.setElements(ArrayHelper.LEER, ivMaxCoords, ivOrigo);
      }
   }

   /**
    * A total is wanted when its box is checked. It is also forced when the box is unchecked but
    * that axis has no dimensions while the other axis has some. In that case getTypes gives the
    * empty axis its one-element placeholder, and the total supplies that axis's line.
    */
   private boolean wantsTotal(boolean forCol)
   {
      if(forCol)
      {
         if(ivTotalColBox.isSelected())
            return true;
         if(!oneListUsed() || ivXDimensionList.getModel().getSize() != 0)
            return false;
         return true;
      }

      if(ivTotalRowBox.isSelected())
         return true;
      if(!oneListUsed() || ivYDimensionList.getModel().getSize() != 0)
         return false;
      return true;
   }

   /**
    * Writes the same filtered cross table to an .xls file chosen by the user. Tables with 255 or
    * more columns, or 65535 or more rows, are refused up front, because the .xls format allows
    * only 256 columns and 65536 rows.
    */
   private void exportToExcel()
   {
      if(ivLastUsedAnalyzer != null)
      {
         Vector xcoord = removeUnwantedCriteria(ivXCoordVecsVec);
         Vector ycoord = removeUnwantedCriteria(ivYCoordVecsVec);
         removeEmptyRowsAndColumns(xcoord, ycoord);
         
         if(xcoord.size() >= 255 || ycoord.size() >= 65535)
         {
            Alert.showAlert(Babel.get("EXPORT_TABLE_TOO_BIG"), true);
            return;
         }
         
         File file = FileHelper.selectFile(this, Babel.get("SELECT_OUTPUT_FILE"), true, MFF.getFilter(MFF.TYPE_XLS), null);
         if(file != null)
         {
            int[] xtypes = getTypes(ivXDimensionList, oneListUsed());
            int[] ytypes = getTypes(ivYDimensionList, oneListUsed());

            Vector elements = MultiDimDistributor.createElements(xcoord, ycoord, ivLastUsedAnalyzer,
                                                                 xtypes, ytypes, ivMaxCoords, ivOrigo, 
                                                                 wantsTotal(true), wantsTotal(false),
                                                                 ivObjectCollectionTicket == null && (MausoleumClient.isRegularOrTGService() || MausoleumClient.isServiceCaretaker()), 
                                                                 true, ivAllIDObjects, ivObjectType);

            // Any failure while building or writing the workbook, including a numeric cell whose
            // text does not parse, ends up in the crash alert naming the file.
            try
            {
               WritableWorkbook workbook = Workbook.createWorkbook(file);
               WritableSheet sheet = workbook.createSheet("MD-Analysis", 0);
               
               WritableCellFormat centerFormat = new WritableCellFormat();
               centerFormat.setAlignment(Alignment.CENTRE);      
               centerFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
               centerFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
               centerFormat.setBackground(Colour.IVORY);
               
               WritableCellFormat leftFormat = new WritableCellFormat();
               leftFormat.setAlignment(Alignment.LEFT);      
               leftFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
               leftFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
               leftFormat.setBackground(Colour.IVORY);
            
               WritableCellFormat rightFormat = new WritableCellFormat();
               rightFormat.setAlignment(Alignment.RIGHT);      
               rightFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
               rightFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
               rightFormat.setBackground(Colour.VERY_LIGHT_YELLOW);
            
               WritableCellFormat emptyFormat = new WritableCellFormat();
               emptyFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
               emptyFormat.setBackground(Colour.GRAY_25);
            
               // maxx and maxy record the largest cell coordinates written, and da records every
               // occupied position. Both are used to fill the gaps afterwards.
               int maxx = 0, maxy = 0;
               HashSet da = new HashSet(elements.size() * 3 / 2);
               for(Iterator iterator = elements.iterator(); iterator.hasNext();)
               {
                  PrintElementFactSheet pe = (PrintElementFactSheet)iterator.next();
                  
                  maxx = pe.ivX > maxx ? pe.ivX : maxx;
                  maxy = pe.ivY > maxy ? pe.ivY : maxy;
                  da.add(new Point(pe.ivX,pe.ivY));
                  
                  // Orientation 4 cells are written as numbers, so ivText must parse as a double.
                  // Orientation 2 and 0 cells become labels. Any other orientation writes nothing,
                  // but its position still counts as occupied.
                  if(pe.ivOrientation == 4) // right-aligned numeric cell
                     sheet.addCell(new jxl.write.Number(pe.ivX, pe.ivY, Double.parseDouble(pe.ivText), rightFormat));
                  else if(pe.ivOrientation == 2) // left-aligned label
                  {
                     sheet.addCell(new Label(pe.ivX,pe.ivY,pe.ivText, leftFormat));
                     // For left-aligned labels, a positive span merges down the column, and a
                     // value below 1 merges |span| cells to the right. Example: span -2 at x=3
                     // merges x=3 through x=4.
                     if(pe.ivColspan > 1)
                        sheet.mergeCells(pe.ivX, pe.ivY, pe.ivX, pe.ivY + pe.ivColspan - 1);
                     else if(pe.ivColspan < 1)
                        sheet.mergeCells(pe.ivX, pe.ivY, pe.ivX - pe.ivColspan - 1, pe.ivY);
                  }
                  else if(pe.ivOrientation == 0) // CENTER
                  {
                     sheet.addCell(new Label(pe.ivX,pe.ivY, pe.ivText, centerFormat));
                     // For centred labels, a positive span merges to the right, and a value below
                     // 1 merges |span| cells downwards. Example: span 3 at x=2 merges x=2 through
                     // x=4.
                     if(pe.ivColspan > 1)
                        sheet.mergeCells(pe.ivX, pe.ivY, pe.ivX + pe.ivColspan - 1, pe.ivY);
                     else if(pe.ivColspan < 1)
                        sheet.mergeCells(pe.ivX, pe.ivY, pe.ivX, pe.ivY - pe.ivColspan - 1);
                  }
               }
               
               // Fills unoccupied cells of the data area with grey empty cells. The area starts
               // below the header rows (one per column dimension) and right of the header columns
               // (one per row dimension). A single mutable Point is used for the lookups, which
               // works because Point compares by x and y.
               Point p = new Point();
               for(p.y = xtypes.length; p.y < maxy; ++p.y)
                  for(p.x = ytypes.length; p.x < maxx; ++p.x)
                     if(!da.contains(p))
                        sheet.addCell(new Label(p.x, p.y, "", emptyFormat));
               
               // Freezes the header rows and header columns so they stay visible while scrolling.
               sheet.getSettings().setHorizontalFreeze(xtypes.length);
               sheet.getSettings().setVerticalFreeze(ytypes.length);
               
               workbook.write();
               workbook.close();
               
               String s = StringHelper.gSub(Babel.get("EXPORT_SUCCESSFUL"), "_FILE_", file.getName(), true);
               Alert.showAlert(s, true);
            } 
            catch(Exception e)
            {
               String s = StringHelper.gSub(Babel.get("EXPORT_CRASHED"), "_FILE_", file.getName(), true);
               Alert.showAlert(s, true);
            }
         }
      }
   }

   /**
    * Enables moves only when a source is selected. Up and down need a selected dimension in a list
    * of at least two entries. Example: index 0 of 3 enables Down only, and index 2 of 3 enables Up
    * only. Subtotal needs a selected dimension, and Switch needs at least one dimension anywhere.
    */
   private void adaptButtons()
   {
      int aSel = ivAllList.getSelectedIndex();
      int xSel = ivXDimensionList.getSelectedIndex();
      int ySel = ivYDimensionList.getSelectedIndex();

      ivToColumnButton.setEnabled(aSel != -1 || ySel != -1);
      ivToRowButton.setEnabled(aSel != -1 || xSel != -1);
      ivRemoveButton.setEnabled(xSel != -1 || ySel != -1);

      int siz = -1, sel = -1;
      
      if(xSel != -1)
      {
         siz = ivXDimensionList.getModel().getSize();
         sel = xSel;
      }
      else if(ySel != -1)
      {
         siz = ivYDimensionList.getModel().getSize();
         sel = ySel;
      }
      
      if(siz < 2)
      {
         ivUpButton.setEnabled(false);
         ivDownButton.setEnabled(false);
      }
      else
      {
         ivUpButton.setEnabled(sel > 0);
         ivDownButton.setEnabled(sel < siz - 1);
      }

      ivSubTotalButton.setEnabled(xSel != -1 || ySel != -1);
      ivSwitchButton.setEnabled(ivXDimensionList.getModel().getSize() > 0 || ivYDimensionList.getModel().getSize() > 0);
   }

   /**
    * Returns the dimension types in list order, each negated when its subtotal flag is set.
    * Example: [3 with subtotal, 5] gives {-3, 5}. An empty list gives an empty array, except when
    * giveNIX is true, in which case it gives the one-element array shown.
    */
   private int[] getTypes(JList list, boolean giveNIX)
   {
      if(list.getModel().getSize() == 0 && giveNIX)
         return new int[]{ 123456 };

      int[] types = new int[list.getModel().getSize()];
      for(int i = 0; i < types.length; i++)
      {
         MultiDimAnalyzer.MDTypeObject mdto = (MultiDimAnalyzer.MDTypeObject)list.getModel().getElementAt(i);
         types[i] = mdto.ivWithTotal ? -mdto.ivType : mdto.ivType;
      }
      return types;
   }

   /**
    * True as soon as either dimension list has an entry. Callers pass it as giveNIX, so an empty
    * axis gets the placeholder only when the other axis is in use.
    */
   private boolean oneListUsed()
   {
      if(ivXDimensionList.getModel().getSize() == 0 && ivYDimensionList.getModel().getSize() == 0)
         return false;
      return true;
   }

   //dimList und KeyList interaktiv zwischen vorhandenen Werten und welchen, die ausgeblendet werden sollen
   
   private void dimensionListSelected(boolean isX, int index)
   {
      // Collects the distinct keys found at position index across all column or row coordinate
      // vectors, sorted by the TreeSet, which needs MDKey to be comparable. Shorter vectors are
      // skipped. Example: [[m,a],[m,b],[f,a]] at index 0 gives [f, m]. A negative index clears the
      // value list.
      Vector mdKeys = new Vector();
      if(index >= 0)
      {
         Vector toAnalyze = isX ? ivXCoordVecsVec : ivYCoordVecsVec;
         TreeSet ts = new TreeSet();
         for(Iterator iterator = toAnalyze.iterator(); iterator.hasNext();)
         {
            Vector v = (Vector)iterator.next();
            if(v.size() > index)
               ts.add(v.elementAt(index));
         }
         mdKeys.addAll(ts);
      }

      if(isX)
         ivXValueList.setListData(mdKeys);
      else
         ivYValueList.setListData(mdKeys);
   }

   /**
    * Returns the coordinate vectors that contain no hidden key, in their original order. With no
    * hidden keys it returns the very same Vector object, and removeEmptyRowsAndColumns depends on
    * its own early return to keep from editing the field in place.
    */
   private Vector removeUnwantedCriteria(Vector original)
   {
      if(ivNONOKeys.isEmpty())
         return original;
      
      Vector filteredVector = new Vector();
      for(Iterator iterator = original.iterator(); iterator.hasNext();)
      {
         Vector mdKeyVector = (Vector)iterator.next();
         boolean takeit = true;
         for(Iterator iterator2 = mdKeyVector.iterator(); iterator2.hasNext() && takeit;)
         {
            MultiDimAnalyzer.MDKey key = (MultiDimAnalyzer.MDKey)iterator2.next();
            if(ivNONOKeys.contains(key))
               takeit = false;
         }
         if(takeit)
            filteredVector.add(mdKeyVector);
      }
      return filteredVector;
   }
   
   /**
    * Drops every column and every row with no value in any cell. Each cell is probed with the row
    * keys followed by the column keys, which costs rows × columns analyzer lookups. It returns
    * early when nothing is hidden, so the unfiltered field vectors are never stripped. Example:
    * with 2 rows and 3 columns, where column 1 has no value in either row, columns 0 and 2 remain.
    */
   private void removeEmptyRowsAndColumns(Vector xCoordVecsVec, Vector yCoordVecsVec)
   {
      if(ivNONOKeys.isEmpty() || xCoordVecsVec.isEmpty() || yCoordVecsVec.isEmpty())
         return;
      
      HashSet colsWithValues = new HashSet();
      HashSet rowsWithValues = new HashSet();
      Vector  cellCoordinatesAsMDKeyVector = new Vector();
      
      for(int y = 0; y < yCoordVecsVec.size(); y++)
      {
         Vector zeilenMDKeys = (Vector)yCoordVecsVec.elementAt(y);
         
         for(int x = 0; x < xCoordVecsVec.size(); x++)
         {
            // One Vector is reused for every cell, so hasCellValues must not keep a reference to
            // it.
            cellCoordinatesAsMDKeyVector.clear();
            cellCoordinatesAsMDKeyVector.addAll(zeilenMDKeys);
            cellCoordinatesAsMDKeyVector.addAll((Vector)xCoordVecsVec.elementAt(x));
            
            if(hasCellValues(cellCoordinatesAsMDKeyVector))
            {
               colsWithValues.add(new Integer(x));
               rowsWithValues.add(new Integer(y));
            }
         }
      }
      
      stripVector(xCoordVecsVec, colsWithValues);
      colsWithValues.clear();
      colsWithValues = null;
      stripVector(yCoordVecsVec, rowsWithValues);
      rowsWithValues.clear();
      rowsWithValues = null;
   }
   
   /**
    * A cell has values when the analyzer's result at level 0 is a non-empty Vector or a nonzero
    * Integer. A null result, or any other result type, counts as empty.
    */
   private boolean hasCellValues(Vector cellCoordinatesAsMDKeyVector)
   {
      Object cellResult = ivLastUsedAnalyzer.getVectorDimRes(cellCoordinatesAsMDKeyVector, 0);
      if(cellResult != null)
         if(cellResult instanceof Vector)
         {
            Vector vw = (Vector)cellResult;
            if(vw != null && !vw.isEmpty())
               return true;
         }
         else if(cellResult instanceof Integer)
         {
            Integer anz = (Integer)cellResult;
            if(anz.intValue() != 0)
               return true;
         }
      return false;
   }
   
   /**
    * Keeps, in their original order, only the entries of target whose index is in keepIndices, and
    * changes target in place.
    */
   private void stripVector(Vector target, HashSet keepIndices)
   {
      Vector tempV = new Vector(target.size());
      for(int i = 0; i < target.size(); i++)
      {
         if(keepIndices.contains(new Integer(i)))
            tempV.add(target.elementAt(i));
      }
      target.clear();
      target.addAll(tempV);
   }

   
   // Hilfsmethoden fuer Persistenz
   private String getTransportString()
   {
      // Five fields, each followed by '|': column types, row types, the column-total flag, the
      // row-total flag and the hidden keys. The flags are written as "1" or "0", the types carry
      // the subtotal sign from getTypes, and adjustToTransport reads the fields back by these
      // positions.
      StringBuilder msb = new StringBuilder();
      
      msb.append(IDObjectXMLHandler.getTransport(getTypes(ivXDimensionList, oneListUsed()), true, true)).append("|");
      msb.append(IDObjectXMLHandler.getTransport(getTypes(ivYDimensionList, oneListUsed()), true, true)).append("|");
      msb.append(ivTotalColBox.isSelected() ? "1" : "0").append("|");
      msb.append(ivTotalRowBox.isSelected() ? "1" : "0").append("|");
      msb.append(IDObjectXMLHandler.getTransport(ivNONOKeys, true, true)).append("|");
      
      return msb.toString();
   }
   
   /**
    * Rebuilds the layout from a transport string. It uses a fresh criteria list, so a matched type
    * leaves the available list for its dimension. When some saved types no longer exist, the user
    * is asked first, and a refusal stops the load before anything is applied. The hidden keys,
    * lists and total boxes are all set before a single recalculation.
    */
   private void adjustToTransport(String s)
   {
      Zeile z = new Zeile(s, '|');
      Vector alltypes = MultiDimAnalyzer.getAllTypeObjects(ivObjectType, isForDeadObjects());
      
      if(alltypes != null)
      {
         // A one-element array, so that both makeTypeVec calls can clear the shared success flag.
         boolean[] fullSuccess = new boolean[]{true};
         Vector xTypes = makeTypeVec(z, 0, alltypes, fullSuccess);
         Vector yTypes = makeTypeVec(z, 1, alltypes, fullSuccess);
         if(!fullSuccess[0])
            if(!Alert.showAlert(Babel.get("NOT_ALL_SETTINGS_MATCHED"), false))
               return;
         
         ivNONOKeys = (HashSet) IDObjectXMLHandler.getObject(z.getStringNONEmpty(4, ""), "", true);
         ivAllList.setListData(alltypes);
         ivXDimensionList.setListData(xTypes);
         ivYDimensionList.setListData(yTypes);
         ivTotalColBox.setSelected(z.getString(2, "").equals("1"));
         ivTotalRowBox.setSelected(z.getString(3, "").equals("1"));
         
         definitionsChanged();
      }
   }
   
   /**
    * Turns one saved type field into dimension objects. The sign of each saved type sets the
    * subtotal flag, and each match is removed from alltypes so it cannot appear twice. Example:
    * {-4, 7} finds type 4 with subtotal and type 7 without. A type with no match clears
    * fullSuccess[0] and is skipped.
    */
   private Vector makeTypeVec(Zeile z, int col, Vector alltypes, boolean[] fullSuccess) 
   {
      int[] xdim = (int[])IDObjectXMLHandler.getObject(z.getStringNONEmpty(col, ""), "", true);
      xdim = MultiDimAnalyzer.checkArray(xdim);
      Vector res = new Vector(xdim.length);
      for(int i = 0; i < xdim.length; i++)
      {
         int type = xdim[i];
         MultiDimAnalyzer.MDTypeObject mdto = find(type > 0 ? type : -type, alltypes);
         if(mdto != null)
         {
            mdto.ivWithTotal = type < 0;
            alltypes.remove(mdto);
            res.add(mdto);
         }
         else
            fullSuccess[0] = false;
      }
      return res;
   }

   /**
    * Linear search by type code. It returns null when no entry matches.
    */
   private MultiDimAnalyzer.MDTypeObject find(int type, Vector v)
   {
      for(Iterator iterator = v.iterator(); iterator.hasNext();)
      {
         MultiDimAnalyzer.MDTypeObject mdto = (MultiDimAnalyzer.MDTypeObject)iterator.next();
         if(mdto.ivType == type)
            return mdto;
      }
      return null;
   }

   /**
    * Repaints both lists, because the renderers mark hidden keys, and rebuilds the printed cells.
    * It does not rerun the analysis, since hiding only filters the existing coordinates.
    */
   private void adjustDisplayToNonoChange(JList valueList, JList dimensionList)
   {
      valueList.repaint();
      dimensionList.repaint();
      changePrintElements();
   }    
   /**
    * Toggles whether the double-clicked key is hidden. Hiding is allowed only while at least two
    * of the list's values are visible, including the clicked one, so one value always stays.
    * Example: of 3 values with 1 hidden, the count is 2 and hiding goes ahead. With 2 hidden, the
    * count is 1 and the click is ignored.
    */
   final void changeNonoByDoubleClick(JList valueList, JList dimensionList)
   {
      MultiDimAnalyzer.MDKey key = (MultiDimAnalyzer.MDKey)valueList.getSelectedValue();
      if(key != null)
      {
         boolean done = false;
         if(!ivNONOKeys.contains(key))
         {
            //da darf es nicht passieren, dass alle Kriterien wegen NONO ausgeblendet sind, deswegen muss auch nachgezaehlt werden
            int anzpresent = 0;
            ListModel model = valueList.getModel();
            int anz = model.getSize();
            for(int i = 0; i < anz; i++)
               if(!ivNONOKeys.contains(model.getElementAt(i)))
                  anzpresent++;
            if(anzpresent >= 2)
            {
               ivNONOKeys.add(key);
               done = true;
            }
         }
         else
         {
            ivNONOKeys.remove(key);
            done = true;
         }
         
         if(done)
            adjustDisplayToNonoChange(valueList, dimensionList);
      }
   }

   /**
    * Un-hides every hidden key of the dimension shown in the value list. The dimension is taken
    * from the first key's ivDimTyp. Matches are collected first and removed afterwards, so the set
    * is never changed while it is being iterated.
    */
   private void showAllValues(JList dimensionList, JList valueList)
   {
      ListModel model = valueList.getModel();
      if(model.getSize() != 0)
      {
         MultiDimAnalyzer.MDKey key = (MultiDimAnalyzer.MDKey)model.getElementAt(0);
         //alle ausgeblendeten Keys derselben Dimension wieder einblenden
         Vector toRemove = new Vector();
         for(Iterator iterator = ivNONOKeys.iterator(); iterator.hasNext();)
         {
            MultiDimAnalyzer.MDKey nkey = (MultiDimAnalyzer.MDKey)iterator.next();
            if(nkey.ivDimTyp == key.ivDimTyp)
               toRemove.add(nkey);
         }
         if(!toRemove.isEmpty())
         {
            for(Iterator iterator = toRemove.iterator(); iterator.hasNext();)
               ivNONOKeys.remove(iterator.next());
            adjustDisplayToNonoChange(valueList, dimensionList);
         }
      }
   }

   /**
    * Un-hides the selected keys. It repaints only when the set actually shrank.
    */
   private void showSelectedValues(JList dimensionList, JList valueList)
   {
      ListModel model = valueList.getModel();
      if(model.getSize() != 0)
      {
         int sizeVorher = ivNONOKeys.size();
         int[] selIndices = valueList.getSelectedIndices();
         
         if(selIndices == null || selIndices.length == 0)
         {}
         else
            for(int i = 0; i < selIndices.length; i++)
               ivNONOKeys.remove(model.getElementAt(selIndices[i]));
         
         if(ivNONOKeys.size() != sizeVorher)
            adjustDisplayToNonoChange(valueList, dimensionList);
      }
   }

   /**
    * Hides every key of this dimension except the selected ones. With nothing selected it changes
    * nothing, which keeps a dimension from being hidden completely.
    */
   private void showOnlySelectedValues(JList dimensionList, JList valueList)
   {
      ListModel model = valueList.getModel();
      if(model.getSize() != 0)
      {
         int sizeVorher = ivNONOKeys.size();
         int[] selIndices = valueList.getSelectedIndices();
         
         if(selIndices == null || selIndices.length == 0)
         {}
         else
         {
            int anz = model.getSize();
            for(int i = 0; i < anz; i++)
               ivNONOKeys.add(model.getElementAt(i));
            for(int i = 0; i < selIndices.length; i++)
               ivNONOKeys.remove(model.getElementAt(selIndices[i]));
         }
         if(ivNONOKeys.size() != sizeVorher)
            adjustDisplayToNonoChange(valueList, dimensionList);
      }
   }

   /**
    * Hides the selected keys, but only when dontShowSelectedValuesPossible confirms that at least
    * one unselected value will stay visible.
    */
   private void dontShowSelectedValues(JList dimensionList, JList valueList)
   {
      ListModel model = valueList.getModel();
      if(model.getSize() != 0)
         if(dontShowSelectedValuesPossible(valueList))
         {
            int sizeVorher = ivNONOKeys.size();
            int[] selIndices = valueList.getSelectedIndices();
            
            if(selIndices == null || selIndices.length == 0)
            {}
            else
               for(int i = 0; i < selIndices.length; i++)
                  ivNONOKeys.add(model.getElementAt(selIndices[i]));
            
            if(ivNONOKeys.size() != sizeVorher)
               adjustDisplayToNonoChange(valueList, dimensionList);
         }
   }

   /**
    * True when some value is neither selected nor already hidden, meaning it would stay visible
    * after the selection is hidden.
    */
   private boolean dontShowSelectedValuesPossible(JList valueList)
   {
      ListModel model = valueList.getModel();
      if(model.getSize() != 0)
      {
         int anz = model.getSize();
         for(int i = 0; i < anz; i++)
            if(!valueList.getSelectionModel().isSelectedIndex(i) && !ivNONOKeys.contains(model.getElementAt(i)))
               return true;
      }
      return false;
   }
 
   /**
    * In the dimension lists, shows a sum icon or an empty sum icon for the subtotal flag. The
    * available list gets no icon because its flags are always cleared. A bullet and the changed
    * colour mark any dimension that has at least one hidden key.
    */
   private ListCellRenderer ivDimensionListRenderer = new ListCellRenderer()
   {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
      {
         MultiDimAnalyzer.MDTypeObject to = (MultiDimAnalyzer.MDTypeObject)value;
         
         if(list == ivAllList)
            ivObjectLabel.setIcon(null);
         else
         {
            boolean subtotal = value instanceof MultiDimAnalyzer.MDTypeObject ? ((MultiDimAnalyzer.MDTypeObject)value).ivWithTotal : false;
            ivObjectLabel.setIcon(subtotal ? ImageProvider.SUM_ICON : ImageProvider.EMPTY_SUM_ICON);
         }
         
         if(isSelected)
         {
            ivObjectLabel.setOpaque(true);
            ivObjectLabel.setBackground(UIDef.SELECTED_BACKGROUND);
         }
         else
         {
            ivObjectLabel.setOpaque(false);
            ivObjectLabel.setBackground(null);
         }

         boolean hatNonos = false;
         for(Iterator iterator = ivNONOKeys.iterator(); iterator.hasNext() && !hatNonos;)
         {
            MultiDimAnalyzer.MDKey key = (MultiDimAnalyzer.MDKey)iterator.next();
            if(key.ivDimTyp == to.ivType)
               hatNonos = true;
         }
         ivObjectLabel.setText(new StringBuffer(" ").append(hatNonos ? "\u2022 " : "").append(value.toString()).append(" ").toString());
         ivObjectLabel.setForeground(hatNonos ? UIDef.CHANGED_BACKGROUND : Color.black);
         return ivObjectLabel;
      }
   };   

   /**
    * Hidden keys get a clear bullet and a plain font. Visible keys get a green bullet and a bold
    * font.
    */
   private ListCellRenderer ivValueListRenderer = new ListCellRenderer()
   {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
      {
         MultiDimAnalyzer.MDKey key = (MultiDimAnalyzer.MDKey)value;

         if(ivNONOKeys.contains(key))
         {
            ivKeyLabel.setIcon(ImageProvider.CLEAR_BULLET_ICON);
            ivKeyLabel.setFont(FontManager.getFont("SSP11"));
         }
         else
         {
            ivKeyLabel.setIcon(ImageProvider.getBulletIcon(Color.green));
            ivKeyLabel.setFont(FontManager.getFont("SSB11"));
         }         
         ivKeyLabel.setText(new StringBuffer(" ").append(key.toString()).append(" ").toString());

         if(isSelected)
         {
            ivKeyLabel.setOpaque(true);
            ivKeyLabel.setBackground(UIDef.SELECTED_BACKGROUND);
         }
         else
         {
            ivKeyLabel.setOpaque(false);
            ivKeyLabel.setBackground(null);
         }
         
         return ivKeyLabel;
      }
   };   
      
   /**
    * Builds the right-click menu for the column or row value list. "Show all" appears when
    * something is hidden. "Show selected" and "show only selected" appear when something is
    * selected, and "don't show selected" appears only if a visible value would remain. It returns
    * null when the list is empty or no item applies. Each item carries "X" or "Y" as its action
    * command, and its listener uses that to pick the lists.
    */
   final JPopupMenu getPopuMenuForValueList(boolean isX)
   {
      String ac = isX ? "X" : "Y";
      JList valueList = isX ? ivXValueList : ivYValueList;
      if(valueList.getModel().getSize() != 0)
      {
         Vector v = new Vector();
      
         JMenuItem item;

         boolean hiddenPresent = false;
         ListModel model = valueList.getModel();
         int anz = model.getSize();
         for(int i = 0; i < anz && !hiddenPresent; i++)
            if(ivNONOKeys.contains(model.getElementAt(i)))
               hiddenPresent = true;
         if(hiddenPresent)
         {
            item = new JMenuItem(Babel.get("MD_VN_SHOW_ALL"));
            item.setActionCommand(ac);
            item.addActionListener(new ActionListener()
                  {
                     public void actionPerformed(ActionEvent arg0)
                     {
                        boolean isX = arg0.getActionCommand().equals("X");
                        JList dimensionList = isX ? ivXDimensionList : ivYDimensionList;
                        JList valueList     = isX ? ivXValueList     : ivYValueList;
                        showAllValues(dimensionList, valueList);
                     }
                  });
            v.add(item);
         }

         if(!valueList.getSelectionModel().isSelectionEmpty())
         {
            item = new JMenuItem(Babel.get("MD_VN_SHOW_SELECTEDS"));
            item.setActionCommand(ac);
            item.addActionListener(new ActionListener()
                  {
                     public void actionPerformed(ActionEvent arg0)
                     {
                        boolean isX = arg0.getActionCommand().equals("X");
                        JList dimensionList = isX ? ivXDimensionList : ivYDimensionList;
                        JList valueList     = isX ? ivXValueList     : ivYValueList;
                        showSelectedValues(dimensionList, valueList);
                     }
                  });
            v.add(item);

            if(dontShowSelectedValuesPossible(valueList))
            {
               item = new JMenuItem(Babel.get("MD_VN_DONT_SHOW_SELECTEDS"));
               item.setActionCommand(ac);
               item.addActionListener(new ActionListener()
                     {
                        public void actionPerformed(ActionEvent arg0)
                        {
                           boolean isX = arg0.getActionCommand().equals("X");
                           JList dimensionList = isX ? ivXDimensionList : ivYDimensionList;
                           JList valueList     = isX ? ivXValueList     : ivYValueList;
                           dontShowSelectedValues(dimensionList, valueList);
                        }
                     });
               v.add(item);
            }
            
            item = new JMenuItem(Babel.get("MD_VN_SHOW_ONLY_SELECTEDS"));
            item.setActionCommand(ac);
            item.addActionListener(new ActionListener()
                  {
                     public void actionPerformed(ActionEvent arg0)
                     {
                        boolean isX = arg0.getActionCommand().equals("X");
                        JList dimensionList = isX ? ivXDimensionList : ivYDimensionList;
                        JList valueList     = isX ? ivXValueList     : ivYValueList;
                        showOnlySelectedValues(dimensionList, valueList);
                     }
                  });
            v.add(item);
         }
         
         if(!v.isEmpty())
         {
            JPopupMenu menu = new JPopupMenu();
            for(Iterator iterator = v.iterator(); iterator.hasNext();)
               menu.add((JMenuItem)iterator.next());
            return menu;
         }
      }
      return null;
   }
}
