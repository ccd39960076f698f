/*
 * Runs a mouse search and shows its state in a card panel that switches between an idle label, a
 * progress view, a count and a result table. performSearch either filters the locally held mice at
 * once or hands the search object to a background thread. That thread, in run, opens the search by
 * request, keeps the returned ivTicket, polls with it every 300 ms and fetches the reported IDs in
 * batches into the table. The flags ivStop and ivFinished are shared between that thread and the
 * caller's methods, and the SearchResponder is told when a search starts, stops, finishes or is
 * cleared.
 */
package mausoleum.search;

import de.mellerel.netobjects.datalayer.SearchObject;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import mausoleum.gui.MGButton;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.helper.FontManager;
import mausoleum.inspector.Inspector;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.models.MTMouseInXSearch;
import mausoleum.ui.UIDef;

public class SearchAssistant implements Runnable
{
  /**
   * Background of the in-progress views (the count-progress label and the progress panel), which
   * sets them apart from the finished cards that use UIDef.BACKGROUND_SUB.
   */
  private static final Color TEMP_COLOR = new Color (220, 220, 220);
  
  /**
   * Action commands put on ivButton: SEARCH when idle, STOP while a background search runs, and
   * CLEAR once results are shown; clearIt sets it back to SEARCH.
   */
  public static final String COM_SEARCH = "SEARCH";
  public static final String COM_CLEAR  = "CLEAR";
  public static final String COM_STOP   = "STOP";

  /**
   * Starting maximum of the progress bar and the batch threshold in holeLadung: a batch is fetched
   * once it holds more than this many IDs, so a full batch carries 101.
   */
  private static final int ONE_BUNCH = 100;
  
  /**
   * Keys of the cards in ivChangingPanel; setChanging takes one of these.
   */
  private static final String MOUSE_TABLE = "MOUSE_TABLE";
  private static final String EMPTY_LABEL = "EMPTY_LABEL";
  private static final String PROGRESS_BAR = "PROGESS_BAR";
  private static final String COUNT_RESULT = "COUNT_RESULT";
  private static final String COUNT_PROGRESS = "COUNT_PROGRESS";
  
  /**
   * Ends the polling loop in run; set by dispose, by the loop itself and when the opening request
   * is not finished, and cleared by performSearch before each background search.
   */
  private boolean ivFinished = false;
  /**
   * Set by stopIt from outside the search thread; the loop and holeLadung check it to stop polling
   * and fetching.
   */
  private boolean ivStop = false;
  /**
   * True only when a poll answer carried Boolean true in ivExtraObject; run shows results only
   * then.
   */
  private boolean ivSuccess = false;
  /**
   * Taken from the answer to the opening request in run; every poll sends it, and stopIt, dispose
   * and window closing send it with request code 14.
   */
  String ivTicket = null;

  private CardLayout ivChangingLayout = new CardLayout ();
  private JPanel ivChangingPanel = new JPanel (ivChangingLayout);
  MausoleumTable ivTable = new MausoleumTable (new MTMouseInXSearch(), false);
  public MGButton ivButton = MGButton.getRequesterButton (Babel.get ("START_SEARCH"));
  
  private final JLabel ivCountResultLabel;
  private final JLabel ivCountProgressLabel;
  private final JLabel ivProgressLabel;
  private final JProgressBar ivProgressBar = new JProgressBar (0);
  
  /**
   * SearchObject of the running background search; run sends it with the opening request and casts
   * it back to call searchFinished(true).
   */
  public Object ivCommandObject = null;
  /**
   * Chosen per search from wantsOnlyCount; it selects the count cards instead of the progress bar
   * and the table.
   */
  private boolean ivCountOnly = false;
  private final SearchResponder ivResponder;
  private boolean ivTableIsVisible = false;

  /**
   * Closing resets the Inspector and sends a held ivTicket with request code 14 before dropping
   * it; activation is passed on to the table.
   */
  public WindowAdapter ivWindowAdapter = new WindowAdapter ()
    {
      @Override
      public void windowClosing (WindowEvent e)
      {
        Inspector.setToDefault();
        if (ivTicket != null)
        {
          RequestManager.createSendAndGetAnswer ((byte) 14, ivTicket, null);
          ivTicket = null;
        }
      }

      @Override
      public void windowActivated (WindowEvent e)
      {
        ivTable.windowActivation (true);
      }
    };

  
  public SearchAssistant (SearchResponder responder)
  {
    super ();
    ivResponder = responder;
    
    // Idle card, shown at start and after clearIt.
    JLabel label = new JLabel (Babel.get ("NO_SEARCH_RUNNING"));
    label.setFont (FontManager.getFont ("SSB30"));
    label.setHorizontalAlignment (SwingConstants.CENTER);
    label.setOpaque (true);
    label.setBackground (UIDef.BACKGROUND_SUB);
    label.setBorder (new LineBorder (Color.black));
    ivChangingPanel.add (label, EMPTY_LABEL);
    
    ivCountResultLabel = new JLabel ();
    ivCountResultLabel.setFont (FontManager.getFont ("SSB30"));
    ivCountResultLabel.setHorizontalAlignment (SwingConstants.CENTER);
    ivCountResultLabel.setOpaque (true);
    ivCountResultLabel.setBackground (UIDef.BACKGROUND_SUB);
    ivCountResultLabel.setBorder (new LineBorder (Color.black));
    ivChangingPanel.add (ivCountResultLabel, COUNT_RESULT);

    // Shown during count-only searches; run rewrites its text with the running total.
    ivCountProgressLabel = new JLabel ();
    ivCountProgressLabel.setFont (FontManager.getFont ("SSB30"));
    ivCountProgressLabel.setHorizontalAlignment (SwingConstants.CENTER);
    ivCountProgressLabel.setOpaque (true);
    ivCountProgressLabel.setBackground (TEMP_COLOR);
    ivCountProgressLabel.setBorder (new LineBorder (Color.black));
    ivChangingPanel.add (ivCountProgressLabel, COUNT_PROGRESS);
    
    ivProgressLabel = new JLabel (Babel.get ("WAITFOREXTSEARCH"));
    ivProgressLabel.setFont (FontManager.getFont ("SSB30"));
    ivProgressLabel.setHorizontalAlignment (SwingConstants.CENTER);
    ivProgressLabel.setOpaque (false);
    
    ivProgressBar.setStringPainted (true);
    ivProgressBar.setForeground (Color.darkGray);
    ivProgressBar.setFont (FontManager.getFont ("SSB28"));

    JPanel progressPanel = new JPanel (new SimpleLayoutManager ()
    {
      @Override
      public void layoutContainer (Container container)
      {
        // Label und Fortschrittsbalken mit festen Hoehen vertikal zentriert
        Dimension d = container.getSize ();
        int iwidth = d.width - 2 * UIDef.RAND;
        int pbHeight = 40;
        int labHeight = 40;
        // The block is 80 plus INNER_RAND high and centred: with INNER_RAND at 10 and a panel 300
        // high, y starts at 105, the label spans 105 to 145 and the bar starts at 155.
        int sumHeight = pbHeight + UIDef.INNER_RAND + labHeight;
        int y = (d.height - sumHeight) / 2;
        ivProgressLabel.setBounds (UIDef.RAND, y, iwidth, labHeight);
        y += labHeight + UIDef.INNER_RAND;
        ivProgressBar.setBounds (UIDef.RAND, y, iwidth, pbHeight);
      }
    });
    progressPanel.setOpaque (true);
    progressPanel.setBackground (TEMP_COLOR);
    progressPanel.add (ivProgressLabel);
    progressPanel.add (ivProgressBar);
    progressPanel.setBorder (new LineBorder (Color.black));
    
    ivChangingPanel.add (progressPanel, PROGRESS_BAR);
    
    ivTable.setIsSubdisplay ();
    ivTable.setHeader (Babel.get ("NO_SEARCH_RUNNING"));
    // An empty row list, so the table has no rows before the first search.
    ivTable.ivModel.setTable (new Vector());
    ivChangingPanel.add (ivTable, MOUSE_TABLE);
    
    ivButton.setImage ("redButton");
    ivButton.setForeground (Color.white);
    ivButton.setActionCommand (COM_SEARCH);
    ivButton.setFont (FontManager.getFont ("SSB16"));
    
    // Starting on the idle card also leaves ivTableIsVisible false.
    setChanging (EMPTY_LABEL);
  }

  /**
   * Every card change goes through here, so ivTableIsVisible stays in step with the shown card;
   * showing the table also points the Inspector at it.
   */
  private void setChanging (String tag)
  {
    ivChangingLayout.show (ivChangingPanel, tag);
    ivTableIsVisible = tag.equals (MOUSE_TABLE);
    if (ivTableIsVisible)
    {
      Inspector.adjustToTable (ivTable);
    }
  }
  
  public JPanel getChangingPanel ()
  {
    return ivChangingPanel;
  }

  
  public MausoleumTable getTableIfVisible ()
  {
    return ivTableIsVisible ? ivTable : null;
  }

  
  /**
   * Setting ivFinished makes the background loop exit at its next check; a held ivTicket is sent
   * with request code 14.
   */
  public void dispose ()
  {
    ivFinished = true;
    if (ivTicket != null)
    {
      RequestManager.createSendAndGetAnswer ((byte) 14, ivTicket, null);
    }
  }
  
  
  /**
   * Searches that want only actual objects are answered here on the calling thread; all others go
   * to run on a new thread, so this method returns before they end.
   */
  public void performSearch (SearchObject so)
  {
    so.prepareForSearch (false);
    ivCountOnly = so.wantsOnlyCount ();
    if (so.wantsOnlyActualObjects ())
    {
      ivResponder.searchWillStart ();
      
      Vector mv = new Vector<> (1000);
      int total = 0;
      // Filters the group's current mice: only mice for which existed() holds and that so includes
      // are counted, and in count-only mode none are kept. With 500 mice of which 40 match, total
      // is 40 and, unless only counting, the table gets 40 rows.
      Vector v = MouseManager.getActualObjects (so.getGroup());
      Iterator iter = v.iterator();
      while (iter.hasNext())
      {
        Mouse mausi = (Mouse) iter.next();
        if (mausi.existed() && so.includeObject (mausi))
        {
          if (!ivCountOnly)
          {
            mv.add (mausi);
          }
          ++total;
        }
      }
      if (ivCountOnly)
      {
        ivCountResultLabel.setText (new StringBuffer (String.valueOf (Babel.get ("RESULT_OF_SEARCH"))).append(": ").append (total).append (" ").append (Babel.get ("MICE")).toString());
        setChanging (COUNT_RESULT);
      }
      else
      {
        ivTable.setHeader (new StringBuffer (String.valueOf (Babel.get ("RESULT_OF_SEARCH"))).append(": ").append (total).append (" ").append (Babel.get ("MICE")).toString());
        ivTable.ivModel.setTable (mv);
        setChanging (MOUSE_TABLE);
      }
      ivButton.setLabel (Babel.get ("CLEAR_TABLE"));
      ivButton.setActionCommand (COM_CLEAR);
      ivResponder.searchWasFinished ();
      // This local path passes false to searchFinished; the background path in run passes true.
      so.searchFinished(false);
      return;
    }
    
    // Handed to the thread through this field because run takes no arguments.
    ivCommandObject = so;
    
    ivButton.setLabel (Babel.get ("STOP_SEARCH"));
    ivButton.setActionCommand (COM_STOP);
    
    // The flags are reset here because a previous stopped or finished search leaves them true.
    ivFinished = false;
    ivStop = false;
    ivSuccess = false;
    
    ivResponder.searchWillStart ();
    new Thread (this).start();
  }
  

  /**
   * ivStop makes the loop and any running batch fetch end early; the ivTicket is sent with request
   * code 14 and dropped, the responder is told, and clearIt resets the display.
   */
  public void stopIt ()
  {
    ivStop = true;
    ivSuccess = false;
    
    if (ivTicket != null)
    {
      RequestManager.createSendAndGetAnswer ((byte) 14, ivTicket, null);
      ivTicket = null;
    }
    ivResponder.searchWasStopped ();
    clearIt();
  }

  
  /**
   * Back to idle: SEARCH command, idle card and an emptied table, after which the responder is
   * told.
   */
  public void clearIt ()
  {
    ivButton.setLabel (Babel.get ("START_SEARCH"));
    ivButton.setActionCommand (COM_SEARCH);
    
    setChanging (EMPTY_LABEL);
    
    ivTable.ivModel.setTable (new Vector ());
    ivResponder.tableWasCleared ();
  }
  
  
  public void run ()
  {
    String group = UserManager.getFirstGroup ();
    // The bar starts at 0 of ONE_BUNCH with no text; its maximum is raised to the running total
    // once IDs arrive.
    ivProgressBar.setMinimum (0);
    ivProgressBar.setMaximum (ONE_BUNCH);
    ivProgressBar.setValue (0);
    ivProgressBar.setString ("");
    setChanging (ivCountOnly ? COUNT_PROGRESS : PROGRESS_BAR);
    if (ivCountOnly)
    {
      ivCountProgressLabel.setText (Babel.get ("WAITFOREXTSEARCH"));
    }
    // Opening request with the SearchObject and the user's first group; the same group is used for
    // every poll and fetch.
    ObjectRequest mor = new ObjectRequest ((byte) 13, ivCommandObject, group, null);
    mor = RequestManager.sendObjectRequestAndGetAnswer (mor);
    // An unfinished answer puts its ivObject into the table header and sets ivFinished, so the
    // loop below never runs; in both cases ivTicket takes that ivObject.
    if (!mor.isFinished())
    {
      ivTable.setHeader ((String) mor.ivObject);
      ivFinished = true;
    }
    ivTicket = (String) mor.ivObject;

    MouseManager manager = MouseManager.cvInstance;
    Vector tempL = new Vector();
    int total = 0;
    // total counts the IDs received over all polls and geholt those already fetched; holeLadung
    // returns the new geholt, so it carries across polls.
    int geholt = 0;
    while (!ivFinished)
    {
      try
      {
        // Waits 300 ms between polls; an interrupt is ignored and the loop goes on.
        Thread.sleep (300);
        if (!ivStop)
        {
          mor = new ObjectRequest ((byte) 66, ivTicket, group, null);
          mor = RequestManager.sendObjectRequestAndGetAnswer (mor);
          if (mor.isFinished())
          {
            // A finished answer without a Vector adds nothing, and polling continues.
            if (mor.ivObject instanceof Vector)
            {
              Vector v = (Vector) mor.ivObject;
              total += v.size();
              if (ivCountOnly)
              {
                ivCountProgressLabel.setText (new StringBuffer (String.valueOf (Babel.get ("WAITFOREXTSEARCH"))).append (" [").append (total).append (ivFinished ? "" : " ...").append ("]").toString());
              }
              else
              {
                // The maximum grows with each poll: 250 IDs and then 50 more give a maximum of 250
                // and then 300, while the value carries on from 250.
                ivProgressBar.setMaximum (total);
                geholt = holeLadung (group, v, tempL, geholt, total, manager);
              }
            
              // The loop ends with success only when the answer carries Boolean true here.
              if (mor.ivExtraObject != null
                  && mor.ivExtraObject instanceof Boolean)
              {
                Boolean booli = (Boolean) mor.ivExtraObject;
                if (booli.booleanValue())
                {
                  ivFinished = true;
                  ivSuccess = true;
                }
              }
            }
          }
          else
          {
            // An unfinished poll answer ends the loop without success.
            ivFinished = true;
          }
        }
        else
        {
          ivFinished = true;
        }
      }
      catch (InterruptedException e)
      {
      }
    }

    // After a stop, an unfinished answer or dispose, nothing more happens here; a stop has already
    // reset the display through stopIt.
    if (ivSuccess && !ivStop)
    {
      if (ivCountOnly)
      {
        ivCountResultLabel.setText (new StringBuffer (String.valueOf (Babel.get ("RESULT_OF_SEARCH"))).append(": ").append (total).append (" ").append (Babel.get ("MICE")).toString());
        setChanging (COUNT_RESULT);
      }
      else
      {

        // The header counts the rows actually in the table, while the count-only label uses total.
        ivTable.setHeader (new StringBuffer (String.valueOf (Babel.get ("RESULT_OF_SEARCH"))).append(": ").append (ivTable.ivModel.getRowCount()).append (" ").append (Babel.get ("MICE")).toString());
        setChanging (MOUSE_TABLE);
      }
      ivButton.setLabel (Babel.get ("CLEAR_TABLE"));
      ivButton.setActionCommand (COM_CLEAR);
      ivResponder.searchWasFinished ();
      ((SearchObject) ivCommandObject).searchFinished(true);
    }
  }

  
  /**
   * Splits the IDs of one poll answer into batches for holeNachIDVector and returns the updated
   * geholt. 250 IDs go out as 101, 101 and a final 48. Null or empty input returns geholt
   * unchanged, and ivStop halts the adding and skips the rest.
   */
  private int holeLadung (String group, Vector alleIDVector, Vector tmpIDVector, int geholt, int total, MouseManager manager)
  {
    if (alleIDVector!= null && !alleIDVector.isEmpty())
    {
      tmpIDVector.clear();
      for (int i=0; i<alleIDVector.size() && !ivStop; ++i)
      {
        tmpIDVector.add (alleIDVector.elementAt (i));
        // Objekte buendelweise holen
        if (tmpIDVector.size() > ONE_BUNCH && !ivStop)
        {
          geholt = holeNachIDVector (group, tmpIDVector, geholt, total, manager);
        }
      }
      if (!tmpIDVector.isEmpty() && !ivStop)
      {
        geholt = holeNachIDVector (group, tmpIDVector, geholt, total, manager);
      }
    }
    return geholt;
  }

  
  /**
   * Fetches one batch by ID, appends the objects to the table model and advances the bar by the
   * batch size, so geholt counts requested IDs, not returned objects. With geholt 101, a batch of
   * 101 and total 250, the bar reads 202/250.
   */
  private int holeNachIDVector (String group, Vector tmpIDVector, int geholt, int total, MouseManager manager)
  {
    ivTable.ivModel.addObjectsToTable (manager.getObjects (null, tmpIDVector, group));
    geholt += tmpIDVector.size();
    ivProgressBar.setValue (geholt);
    ivProgressBar.setString (new StringBuffer (String.valueOf (geholt)).append ("/").append (total).toString());

    ivProgressBar.repaint ();
    
    // Emptied so the caller can fill the next batch in the same vector.
    tmpIDVector.clear();
    return geholt;
  }
}
