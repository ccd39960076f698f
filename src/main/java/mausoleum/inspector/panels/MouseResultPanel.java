/*
 * Shows the results recorded on the mice handed to the inspector: a table listing every regular
 * result of all those mice, a detail area for the one selected result, and buttons to delete, add
 * and copy. adapt rebuilds the table from each mouse's MOS_MRESULTS vector and finishes by calling
 * selectionChanged, which passes the selected wrapper to the nested SingleResultPanel and sets the
 * delete button. Add and delete send command strings through RequestManager and then ask the
 * inspector to refresh. The panel acts as its own layout manager, stacking table, detail box and a
 * button row. When the single shown mouse leaves the service room, the view is emptied through
 * adapt.
 */
package mausoleum.inspector.panels;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectConsumer;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.MemoryImageSource;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import mausoleum.experiment.Experiment;
import mausoleum.experiment.ExperimentManager;
import mausoleum.gui.BorderPanel;
import mausoleum.gui.ImageComponent;
import mausoleum.gui.MGButton;
import mausoleum.gui.RequesterPane;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.helper.FontManager;
import mausoleum.inspector.Inspector;
import mausoleum.mouse.Mouse;
import mausoleum.requester.CopyRequester;
import mausoleum.requester.result.AddResultRequester;
import mausoleum.result.GPSCoordinates;
import mausoleum.result.MResult;
import mausoleum.result.MResultWrapper;
import mausoleum.result.ResultObjectImage;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.tables.MausoleumTableSelectionListener;
import mausoleum.tables.models.MTResultInMouseInspector;
import mausoleum.ui.MausoleumTextAreaUI;
import mausoleum.ui.UIDef;
import mausoleum.windows.ImageLoaderWindow;

public class MouseResultPanel extends RequesterPane implements LayoutManager, ActionListener, MausoleumTableSelectionListener, ObjectConsumer, IPTabPanel {
  private static final long serialVersionUID = 6987705981716935926L;
  /**
   * Fixed table height; layoutContainer gives the detail box whatever height remains after the
   * table, the button row and the margins.
   */
  private final static int    TABLE_HEIGHT = UIDef.getScaled(120);

  // Components
  // Result display ++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  private SingleResultPanel   ivSingleResultPanel      = new SingleResultPanel(this);
  /**
   * The border panel wrapping the detail panel is what gets added and laid out, not the detail
   * panel itself.
   */
  private BorderPanel         ivBorderPanel            = new BorderPanel(ivSingleResultPanel, Babel.get("RESULTDETAILS"));
  /**
   * The action command strings given to the buttons are the values actionPerformed compares
   * against.
   */
  private MGButton            ivAddButton              = MGButton.getInspectorActionButton(Babel.get("ADDRESULT"), "ADDRES");
  private MGButton            ivDelButton              = MGButton.getInspectorActionButton(Babel.get("DELRESULT"), "DELRES");
  private MGButton ivCopyButton  = MGButton.getInspectorActionButton(Babel.get("COPY"), "COPYTABLE");

  // Data ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  private Vector              ivVisibleResults = null;
  /**
   * Holds the very vector passed to adapt, not a copy, so the clear() in objectLeftServiceRoom
   * empties that same vector object.
   */
  private Vector              ivMaeuse         = null;

  /**
   * The same model instance is handed to CopyRequester, so copying works on exactly the rows and
   * order shown.
   */
  private MTResultInMouseInspector ivTableModel = new MTResultInMouseInspector();
  private MausoleumTable           ivResultTable = new MausoleumTable(ivTableModel, false);

	/**
	 * Returns at once for null or empty input; otherwise opens the add requester with the earliest
	 * birth date among the mice and reads ivWarOK and ivCommands after setVisible returns, so
	 * commands are sent only when the requester reports OK and produced commands.
	 */
	public static void  addRes(Vector mice, long fixExperimentID) {
		if((mice==null) || (mice.isEmpty())) {
			return;
		}
		
  	AddResultRequester arr = new AddResultRequester(Inspector.getInspector(), Mouse.getBirthDayMinimumDate(mice), mice, fixExperimentID);
  	arr.setVisible(true);
  	
  	if(arr.ivWarOK && (arr.ivCommands != null)) {
  		RequestManager.sendCommandRequestAndGetAnswer(arr.ivCommands, arr.ivGroups, arr.ivExtraObjects);
  		Inspector.refreshInspector();
  	}	
	}
    
	// Constructor +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	public MouseResultPanel() {
	  super(null, "inspectorBack");
	  // The panel is its own LayoutManager, so every child position comes from layoutContainer
	  // below.
	  setLayout(this);
	  
	  ivResultTable.setIsSubdisplay();
	  ivResultTable.ivInspectorWillReact = false;
	  // Registering here makes every table selection change run selectionChanged, which keeps the
	  // detail view and the delete button in step.
	  ivResultTable.ivModel.addSelectionListener(this);
	  add(ivResultTable);
	  
	  add(ivBorderPanel);
	  
	  add(ivAddButton);
	  add(ivDelButton);
	  add(ivCopyButton);
		
	  ivAddButton.addActionListener(this);
	  ivDelButton.addActionListener(this);
	  ivCopyButton.addActionListener(this);
    
    // Both start disabled; adapt decides Add and selectionChanged decides Delete.
    ivAddButton.setEnabled(false);
    ivDelButton.setEnabled(false);
	}
	
  // IPTabPanel interface +++++++++++++++++++++++++++++++++++++++++++++++++++	
  public void adapt(Vector idObjects, Vector mice, Vector changeSensitives) {
  	ivMaeuse = idObjects;
  	ivSingleResultPanel.clear();
  	// A fresh vector on every call, so results of previously shown mice never linger in the table.
  	ivVisibleResults = new Vector();
  	boolean addEnabled = false;
  	// MIN_VALUE marks that no result has been seen yet. For dates 5, 9, 7 the first result takes
  	// 5, then 9 wins and 7 does not; on equal dates the earlier one stays because the test is a
  	// strict greater-than.
  	int latestDate = Integer.MIN_VALUE;
  	MResultWrapper latestWrapper = null;
  	if((idObjects != null) && !idObjects.isEmpty()) {
      // Adding needs the ADD_RESULTS privilege and either a common group of all mice that has
      // actual experiments or, failing that, actual experiments in the "service" group.
      if(Privileges.hasPrivilege("ADD_RESULTS")) {
      	String group = IDObject.commonGroup(idObjects);
      	if(group != null) {
      		if(ExperimentManager.cvInstance.hasActualObjects(group)) {
      			addEnabled = true;
      		}
      	}
      	if(!addEnabled) {
        	if(ExperimentManager.cvInstance.hasActualObjects("service")) {
        		addEnabled = true;
        	}      		
      	}
      }
      Iterator iter = idObjects.iterator();
      while(iter.hasNext()) {
      	Mouse maus = (Mouse) iter.next();
        Vector v2 = (Vector) maus.get("MOS_MRESULTS");
        if(v2 != null) {
    	    Iterator iterator = v2.iterator();
	        while(iterator.hasNext()) {
		        MResult    mres = (MResult)iterator.next();
            // Only results accepted by isRegularResult appear; all others are skipped without a
            // trace.
            if(MResult.isRegularResult(mres)) {
            	MResultWrapper mrw = new MResultWrapper(maus, mres);
              // The newest result is preselected only when exactly one mouse is shown; with
              // several mice nothing is preselected.
              if( (idObjects.size()==1) &&
            	    ( (latestDate == Integer.MIN_VALUE) ||
            	      (mres.ivDate > latestDate) ) ) {
              	latestDate = mres.ivDate;
              	latestWrapper = mrw;
              }
              ivVisibleResults.add(mrw);
            }
    	    }
        }
      }
    }
  	// Order matters: fill, sort, then select, so the selection refers to the wrapper inside the
  	// sorted table.
  	ivResultTable.ivModel.setTable(ivVisibleResults);
    ivResultTable.ivModel.sortDefault();
    if(latestWrapper != null) {
      ivResultTable.ivModel.selectElement(latestWrapper);
    }
    ivAddButton.setEnabled(addEnabled);
  	// Called explicitly so the detail view and delete button match the new contents even if no
  	// selection event fired, for example when the table ends up empty.
  	selectionChanged(ivResultTable.ivModel);
	}

	// ActionListener interface ++++++++++++++++++++++++++++++++++++++++++++++	
	public void actionPerformed(ActionEvent e) {
		String comm = e.getActionCommand();
	    
    // Add Results **************************************************************
		if(comm.equals("ADDRES")) {
			// Adds for all currently shown mice, passing -1 as fixExperimentID.
			addRes(ivMaeuse, -1);
		} else
	    
	  // Delete result **************************************************************
  	if(comm.equals("DELRES")) {
  		Vector selres = ivResultTable.getSelectedObjects();
  		if((selres!=null) && !selres.isEmpty()) {
  		  // Builds one line per selected result, joined by newlines: the service room tag, then
  		  // MRES_REMOVE, the mouse id and the result's pseudo id separated by spaces; two selected
  		  // results give two lines sent in one request.
  		  StringBuffer msb = new StringBuffer();
  		  for(int i=0; i<selres.size(); i++) {
  		  	MResultWrapper r = (MResultWrapper) selres.elementAt(i);
  				if(i != 0) {
  	  			msb.append("\n");
  				}
  				// The tag comes from the client object looked up with type 1, the wrapper's mouse
  				// id and its group; an empty string is passed as the second argument.
  				msb.append(CommandManagerExecutive.getServiceRoomTag(ObjectStore.getClientObject(1, r.ivMouseID.longValue(), r.ivGroup), ""));
  				msb.append("MRES_REMOVE"); // MRES_REMOVE($1:Maus,$2:Analyse)
  				msb.append(" ");
  				msb.append(r.ivMouseID.longValue());
  				msb.append(" ");
  				msb.append(r.ivMresult.ivPseudoID);
  		  }
    		// The whole batch is sent under the user's first group, then the inspector is
    		// refreshed.
    		RequestManager.sendCommandRequestAndGetAnswer(msb.toString(), UserManager.getFirstGroup());
        Inspector.refreshInspector();
  		}
  	} else
    // Copy table  **************************************************************
  	if(comm.equals("COPYTABLE")) {
  		new CopyRequester(Inspector.getInspector(), ivTableModel, ivTableModel, ivTableModel.getSelectRowsAsArray()).setVisible(true);
  	}
	}
	
	// LayoutManager interface ++++++++++++++++++++++++++++++++++++++++++++++++	
	public void addLayoutComponent(String name,Component comp) {}
	public void removeLayoutComponent(Component comp) {}
	/**
	 * Fixed sizes, independent of the children.
	 */
	public Dimension preferredLayoutSize(Container parent) {return new Dimension(300,500);	}
	public Dimension minimumLayoutSize(Container parent) {return new Dimension(150,300);}
	public void layoutContainer(Container parent) {
		Dimension d = parent.getSize();
		int innerheight = d.height - 2*UIDef.INNER_RAND;
		int innerwidth = d.width -2*UIDef.INNER_RAND;
		// With height h and margin r the detail box gets h - 4r - TABLE_HEIGHT - BUT_HEIGHT; for
		// h=500, r=10, table 120 and buttons 30 that is 310, and the button row then sits at
		// y=460, ending r above the bottom.
		int uheight = innerheight - TABLE_HEIGHT - UIDef.BUT_HEIGHT - 2*UIDef.INNER_RAND;
		int x = UIDef.INNER_RAND;
		int y = UIDef.INNER_RAND;
		ivResultTable.setBounds(x,y,innerwidth,TABLE_HEIGHT);
		y += TABLE_HEIGHT + UIDef.INNER_RAND;
		ivBorderPanel.setBounds(x,y,innerwidth,uheight);
		y += uheight + UIDef.INNER_RAND;
		// Three equal buttons share the width minus four margins; at width 300 and r=10 each is 86
		// wide, ordered Delete, Add, Copy from left.
		int rlwidth = (d.width -4*UIDef.INNER_RAND)/3;
		x = UIDef.INNER_RAND;
		ivDelButton.setBounds(x,y,rlwidth,UIDef.BUT_HEIGHT);
		x += rlwidth + UIDef.INNER_RAND;
		ivAddButton.setBounds(x,y,rlwidth,UIDef.BUT_HEIGHT);
		x += rlwidth + UIDef.INNER_RAND;
		ivCopyButton.setBounds(x,y,rlwidth,UIDef.BUT_HEIGHT);
	}
		
  // ObjectConsumer interface ++++++++++++++++++++++++++++++++++++++++++++++++ 
  public void objectLeftServiceRoom(int objectTyp, String group, HashSet objectIDs) {
  	// Reacts only to object type 1 and only while exactly one mouse is shown. The group check
  	// accepts both groups null or equal strings; a match empties the vector and re-adapts, which
  	// clears the table and disables Add.
  	if((objectTyp == 1) && (ivMaeuse != null) && (ivMaeuse.size()==1)) {
  		Mouse maus = (Mouse) ivMaeuse.elementAt(0);
    	if(((maus.getGroup()==group) || ((group != null) && group.equals(maus.getGroup()))) && objectIDs.contains(maus.get("IDO_ID"))) {
  			ivMaeuse.clear();
    		adapt(ivMaeuse, null, null);
    	}
  	}
  }
  
  /**
   * New objects are ignored by this panel.
   */
  public void handleNewObjects(Vector idObjects) { }  
  public void handleNewObject(IDObject obj) { }
	
  // MausoleumTableSelectionListener interface ++++++++++++++++++++++++++++++
  public void selectionChanged(MausoleumTableModel mt) {
  	boolean delEnabled = false;
  	Vector v = ivResultTable.getSelectedObjects();
  	if(v.size() != 1) {
    	ivSingleResultPanel.adaptToResult(null);
  	} else {
    	ivSingleResultPanel.adaptToResult((MResultWrapper)v.elementAt(0));
    	delEnabled = Privileges.hasPrivilege("DELETE_RESULTS");
  	}
    ivDelButton.setEnabled(delEnabled);
  }
	
	// Nested class +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	static class SingleResultPanel extends JPanel {
    private static final long serialVersionUID = 5059129708388511262L;
    private static final int MARGIN = 6;

    JLabel          ivResultLabel      = new JLabel();
		private JTextArea       ivResultTextArea   = new JTextArea();
		JScrollPane     ivScrollPane       = new JScrollPane(ivResultTextArea);
		private JTextArea       ivImageTextArea    = new JTextArea();
		JScrollPane			ivImageScrollPane  = new JScrollPane(ivImageTextArea);
		ImageComponent  ivImageComponent   = new ImageComponent();
		JPanel          ivImageContainer   = new JPanel();
        private JLabel          ivGPSLabel         = new JLabel();
        private MGButton        ivShowGPSButton    = new MGButton(Babel.get("SHOWLOCATIONONMAP"));
        JPanel          ivGPSContainer     = new JPanel(new BorderLayout(0,4));
		/**
		 * The child currently added to the panel, or null when nothing is shown;
		 * setVisibleComponent compares against it.
		 */
		private Component       ivVisibleComponent = null;
		/**
		 * The shown result; read by the image double-click and the map button listeners, so it
		 * must be set before those can act.
		 */
		MResultWrapper          ivActResultWrapper = null;
		
		// Reference to the MouseResultPanel
		final MouseResultPanel 	ivMouseResultPanel;
		
		// Constructor +++++++++++++++++++++++++++++++++++++++++++++++++++
		public SingleResultPanel(MouseResultPanel panel) {
			ivMouseResultPanel = panel;
            // Every alternative view gets the full area since only one is added at a time; inside
            // the image container the thumbnail is a 76 pixel square at the left and the comment
            // scroll pane fills the rest of that row.
            setLayout(new SimpleLayoutManager() {
		      public void layoutContainer(Container parent) {
		        Dimension d = parent.getSize();
		        ivResultLabel.setBounds(0,0,d.width, d.height);
		        ivScrollPane.setBounds(0,0,d.width,d.height);
		        ivImageContainer.setBounds(0,0,d.width, d.height);
		        ivGPSContainer.setBounds(0,0,d.width, d.height);
		        final int icwh = 76; 
            ivImageComponent.setBounds(0,0,icwh,icwh);
            ivImageScrollPane.setBounds(icwh+MARGIN,0,d.width-icwh-MARGIN,icwh);
		      }
		    });
            
            
		    setOpaque(false);
	  	    
		    ivResultLabel.setOpaque(false);
		    ivResultLabel.setForeground(Color.black);
		    ivResultLabel.setFont(FontManager.getFont("SSB16"));
		    ivResultLabel.setHorizontalAlignment(SwingConstants.CENTER);
	        // Disabled and non-editable, with black disabled text, so the text reads normally but
	        // cannot be changed.
	        ivResultTextArea.setEnabled(false);
	        ivResultTextArea.setEditable(false);
	        ivResultTextArea.setFont(FontManager.getFont("SSB12"));
	        ivResultTextArea.setDisabledTextColor(Color.black);
	        ivResultTextArea.setMargin(new Insets(4,4,4,4));
	        ivResultTextArea.setLineWrap(true);
	        ivResultTextArea.setWrapStyleWord(true);
	        // The background image key is set only when the installed UI is a MausoleumTextAreaUI.
	        if(ivResultTextArea.getUI() instanceof MausoleumTextAreaUI) {
	        	((MausoleumTextAreaUI)ivResultTextArea.getUI()).setImageKey("inspectorBack");
	        }
	        
	        ivImageTextArea.setEnabled(false);
	        ivImageTextArea.setEditable(false);
	        ivImageTextArea.setFont(FontManager.getFont("SSB12"));
	        ivImageTextArea.setDisabledTextColor(Color.black);
	        ivImageTextArea.setMargin(new Insets(4,4,4,4));
	        ivImageTextArea.setLineWrap(true);
	        ivImageTextArea.setWrapStyleWord(true);
	        if(ivImageTextArea.getUI() instanceof MausoleumTextAreaUI) {
	        	((MausoleumTextAreaUI)ivImageTextArea.getUI()).setImageKey("inspectorBack");
	        }
	        // Null layout, because the bounds of its two children are set by the outer layout
	        // manager above.
	        ivImageContainer.setLayout(null);
	        ivImageContainer.setOpaque(false);
	        ivImageContainer.add(ivImageScrollPane);

	        ivImageComponent.addMouseListener(new MouseAdapter() {
	        	public void mouseClicked(MouseEvent e) {
	        		// result type 6 is an image result
	        		if((e.getClickCount() == 2) && (ivActResultWrapper!=null) && (ivActResultWrapper.ivMresult.ivResTyp == 6)) {
	        			new ImageLoaderWindow(ivActResultWrapper);
	        		}
	        	}
	        });
	        ivImageContainer.add(ivImageComponent);
	        
	        ivGPSLabel.setOpaque(false);
	        ivGPSLabel.setForeground(Color.black);
	        ivGPSLabel.setFont(FontManager.getFont("SSB16"));
	        ivGPSLabel.setHorizontalAlignment(SwingConstants.CENTER);
	        
	        ivGPSContainer.add("Center", ivGPSLabel);
            
            // Opens the map only when the shown result's value is a GPSCoordinates object;
            // otherwise the click does nothing.
            ivShowGPSButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(ivActResultWrapper != null) {
						Object result = ivActResultWrapper.ivMresult.ivResult;
						if(result instanceof GPSCoordinates) {
							GPSCoordinates gpsCoor = (GPSCoordinates)result;
							gpsCoor.showMap();
						}
					}
                }});
            
            ivGPSContainer.add("South",ivShowGPSButton);
	        
	        ivGPSContainer.setOpaque(false);
		}
		
		// Methods ++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		public void clear() {
			ivResultLabel.setText("");
			ivResultLabel.setIcon(null);
			ivResultTextArea.setText("");
			setVisibleComponent(null);
		}
		
		/**
		 * Null clears everything; a null value shows nothing. Otherwise the value is cast
		 * according to the experiment's EXP_TYPE and routed to the matching view; a type outside
		 * the listed cases leaves the previous view in place.
		 */
		public void adaptToResult(MResultWrapper res) {
      ivActResultWrapper = res;
      if(ivActResultWrapper == null) {
        clear();
        return;
      }
      Experiment exp = ivActResultWrapper.getExperiment();
      if(ivActResultWrapper.ivMresult.ivResult == null) {
		    setVisibleComponent(null);
	    	return;
	    }
      switch(exp.getInt("EXP_TYPE")) {
        case 1: { // boolean
        	Boolean b = (Boolean)ivActResultWrapper.ivMresult.ivResult;
        	if(b.booleanValue()) {
            ivResultLabel.setText(Babel.get("TRUE"));
          } else {
            ivResultLabel.setText(Babel.get("FALSE"));
          }
		  ivResultLabel.setIcon(null);
          setVisibleComponent(ivResultLabel);
          break;
        }
        case 2: { // integer
        	Integer inti = (Integer)ivActResultWrapper.ivMresult.ivResult;
		  // The unit follows the number after one space, so 12 with unit "g" reads "12 g"; with no
		  // unit only the number is shown.
		  if(exp.getString("EXP_UNIT") != null) {
			  ivResultLabel.setText(Integer.toString(inti.intValue()) + " " + exp.getString("EXP_UNIT"));
		  } else {
			  ivResultLabel.setText(Integer.toString(inti.intValue()));
		  }
		  ivResultLabel.setIcon(null);
          setVisibleComponent(ivResultLabel);
          break;
        }
        case 3: { // double
            Double doubli = (Double)ivActResultWrapper.ivMresult.ivResult;
		  if(exp.getString("EXP_UNIT") != null) {
			  ivResultLabel.setText(Double.toString(doubli.doubleValue()) + " " + exp.getString("EXP_UNIT"));
		  } else {
			  ivResultLabel.setText(Double.toString(doubli.doubleValue()));
		  }
		  ivResultLabel.setIcon(null);
          setVisibleComponent(ivResultLabel);
          break;
        }
        case 4: { // string
        	ivResultLabel.setText((String)ivActResultWrapper.ivMresult.ivResult);
		  ivResultLabel.setIcon(null);
        	setVisibleComponent(ivResultLabel);
        	break;
        }
        case 5: { // text
		    ivResultTextArea.setText((String)ivActResultWrapper.ivMresult.ivResult);
		    // Caret reset to 0 so long texts open scrolled to the top.
		    ivResultTextArea.setCaretPosition(0);
		    ivResultLabel.setText("");
			ivResultLabel.setIcon(null);
        	setVisibleComponent(ivScrollPane);
          break;
        }
        case 6: { // image
		    ResultObjectImage roi =(ResultObjectImage)ivActResultWrapper.ivMresult.ivResult; 
		    // The comment is stored Base64-encoded and decoded before display.
		    ivImageTextArea.setText(Base64Manager.getDecodedString(roi.ivComment));
		    ivImageTextArea.setCaretPosition(0);
		    // The thumbnail is built once from the raw pixel data, with the thumbnail width as
		    // scan size, and kept in roi.ivImage so later selections reuse it.
		    if(roi.ivImage == null) {
		    	roi.ivImage = createImage(new MemoryImageSource(roi.ivThumbDim.width, roi.ivThumbDim.height,roi.ivThumbData, 0, roi.ivThumbDim.width));
		    }
		    ivImageComponent.setImage(roi.ivImage);
        	setVisibleComponent(ivImageContainer);
            break;
        }
		case 7: { // GPS coordinates
    		GPSCoordinates gpsCoor = (GPSCoordinates)ivActResultWrapper.ivMresult.ivResult;
	        ivGPSLabel.setText(gpsCoor.getTableString());
			ivGPSLabel.setIcon(null);
        	setVisibleComponent(ivGPSContainer);
          break;
        }
		case 8: { // no value
        	ivResultLabel.setText("");
			ivResultLabel.setIcon(null);
        	setVisibleComponent(ivResultLabel);
        	break;
        }
      }  // end of SWITCH
    }  // end of adaptToResult(...)
			
		/**
		 * Acts only when the view really changes: removes the old child, adds the new one, then
		 * validate and repaint so the swap shows at once; null leaves the panel empty.
		 */
		private void setVisibleComponent(Component c) {
		  if(ivVisibleComponent != c) {
			if(ivVisibleComponent != null) {
			  remove(ivVisibleComponent);
			}
			ivVisibleComponent = c;
			if(ivVisibleComponent != null) {
			  add(ivVisibleComponent);
			}
			validate();
			repaint();
		  }
		}
	
	} 
}
