/*
 * Shows a resizable window with one tab per rack. In each tab the user enters how many animals
 * were checked, how many were found per microorganism, and free-text details. Each tab is an
 * RHRRMOOberPanel holding a scrolled RHRRMOPanel and, when allowed, a button that opens
 * RackHealthReportChangeKeimeRequester to edit the microorganism rows. Choosing a tab's checked
 * count rewrites that tab's found-count combos to the range 0..count and calls checkBut, which
 * enables OK only when every tab has a nonzero count. The caller then reads the entries through
 * fillInitStrings, which produces one encoded string per rack, and getChangedResult, which returns
 * the first tab's microorganism list.
 */
package mausoleum.requester.result;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;

import mausoleum.definitionlists.ListDefinition;
import mausoleum.definitionlists.Microorganism;
import mausoleum.definitionlists.Microorganism.Keim;
import mausoleum.gui.ColorManager;
import mausoleum.gui.MGButton;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.helper.FontManager;
import mausoleum.helper.WindowUtils;
import mausoleum.rack.Rack;
import mausoleum.requester.BasicRequester;
import mausoleum.requester.result.RackHealthReportGeneralsRequester.GeneralMicroorganismResult;
import mausoleum.result.rackhealthreport.RResHealthReport;
import mausoleum.result.rackhealthreport.RResWrapper;
import mausoleum.ui.UIDef;

public class RackHealthReportRacksRequester extends BasicRequester
{
  /**
   * Height of the details text area. The panel layout and calcPrefSize both use it, so the
   * computed preferred height matches what is actually laid out.
   */
  static final int TEXTPANE_HEIGHT=UIDef.getScaled(40);

  private static final long serialVersionUID = 145343846;

  private JTabbedPane ivRacksTabbedPane=new JTabbedPane();

  /**
   * Maps each rack to its tab for fillInitStrings. ivPanels holds the same tabs in rack order for
   * checkBut and getChangedResult.
   */
  private HashMap ivPanelsByRack=new HashMap();
  private Vector ivPanels=new Vector();
  
  /**
   * Builds the choices for a found-count combo as the strings "0" through max. For example, max 3
   * gives {"0","1","2","3"}, so a combo's selected index equals the count it shows.
   */
  static String[] getAnzesArr(int max)
  {
    String[] anzes=new String[max+1];
    for(int i=0;i<=max;i++)
    {
      anzes[i]=Integer.toString(i);
    }
    return anzes;
  }

  public RackHealthReportRacksRequester(
    Frame sender,
    GeneralMicroorganismResult gmr,
    Vector racks,
    RResWrapper wrapper,
    boolean keimChangePossible)
  {
    super(sender, 10, 10);
    setResizable(true);
    ivRacksTabbedPane.setOpaque(false);
    getContentPane().add(ivRacksTabbedPane);
    // Every rack gets its own panel pair built from the same starting result and saved report, so
    // all tabs begin with identical microorganism rows.
    for(Iterator iterator=racks.iterator();iterator.hasNext();)
    {
      Rack rack=(Rack)iterator.next();
      RHRRMOPanel panel=new RHRRMOPanel(this,gmr,wrapper);
      RHRRMOOberPanel opanel=new RHRRMOOberPanel(this,panel,gmr,keimChangePossible);
      ivPanels.add(opanel);
      ivPanelsByRack.put(rack,opanel);
      ivRacksTabbedPane.addTab(rack.getName(),opanel);


    }
    
    setResizable(true);

    // The tabs fill the area above a full-width OK button, and both are inset by RAND from the
    // window edges.
    getContentPane().setLayout(new SimpleLayoutManager()
    {
      public void layoutContainer(Container parent)
      {
        Dimension d=parent.getSize();

        int x=UIDef.RAND;
        int y=UIDef.RAND;
        int iw=d.width-2*UIDef.RAND;
        int ih=d.height-2*UIDef.RAND;

        int oh=ih-UIDef.BUT_HEIGHT-UIDef.INNER_RAND;;
        ivRacksTabbedPane.setBounds(x,y,iw,oh);

        y+=oh+UIDef.INNER_RAND;
        ivOkButton.setBounds(x,y,iw,UIDef.BUT_HEIGHT);
      }
    });

    // Sets the initial OK state. OK stays disabled unless every tab already has a nonzero checked
    // count, which only a restored report can supply at this point.
    checkBut();
    WindowUtils.bringUpCenteredDialog(this, UIDef.getScaled(600), UIDef.getScaled(500), true);
  }


  /**
   * Returns the microorganism list of the first tab only, with performer and date taken from
   * vorlage, so edits made in other tabs are not reflected. With no racks, firstElement throws
   * NoSuchElementException.
   */
  public GeneralMicroorganismResult getChangedResult(GeneralMicroorganismResult vorlage)
  {
    RHRRMOOberPanel opanel=(RHRRMOOberPanel)ivPanels.firstElement();
      return opanel.ivSubPanel.generateResult(vorlage);
  }


  /**
   * The loop stops at the first tab whose checked count is still the blank entry.
   */
  public void checkBut()
  {
    boolean enabled=true;
    for(Iterator iterator=ivPanels.iterator();iterator.hasNext()&&enabled;)
    {
      RHRRMOOberPanel rop=(RHRRMOOberPanel)iterator.next();
      RHRRMOPanel panel=rop.ivSubPanel;
      enabled=enabled&&panel.okAllowed();
    }
    ivOkButton.setEnabled(enabled);
  }

  /**
   * Writes one init string per rack into initStringsByRack. Each string is the fillReqInitString
   * header with the checked count, then one entry per microorganism joined by TRENNER, then the
   * Base64-encoded details between two "|" separators, and the whole string is Base64-encoded
   * again. The method clears and drops ivPanelsByRack at the end, so it can run only once per
   * requester.
   */
  public void fillInitStrings(HashMap initStringsByRack,GeneralMicroorganismResult vorlageResult)
  {
    StringBuilder msb = new StringBuilder();
    for(Iterator iterator=ivPanelsByRack.keySet().iterator();iterator.hasNext();)
    {
      Rack rack=(Rack)iterator.next();
      RHRRMOOberPanel rop=(RHRRMOOberPanel)ivPanelsByRack.get(rack);
      RHRRMOPanel panel=rop.ivSubPanel;
      // The selected index is the count itself: index 0 is the blank entry and index n shows n.
      int anzChecked=panel.ivAnzBox.getSelectedIndex();
      
      msb.setLength(0);
      RResHealthReport.fillReqInitString(msb,0,rack.getID(),vorlageResult.ivDate,vorlageResult.ivPerformer,anzChecked);
      // Iterates over this panel's own microorganisms, so each entry matches the panel's
      // ivAnzCombos at the same position.
      GeneralMicroorganismResult panelResult=panel.generateResult(vorlageResult);
      for(int i=0;i<panelResult.ivMicroorganisms.length;i++)
      {
        if (i!=0) msb.append(RResHealthReport.MicroRes.TRENNER);
        int anz=panel.ivAnzCombos[i].getSelectedIndex();
        // A found-count combo with an empty model (checked count still blank) reports index -1,
        // which is stored as 0 found.
        if (anz<0) anz=0;
        RResHealthReport.MicroRes.fillInitString(panelResult.ivMicroorganisms[i].ivID,panelResult.ivMethods[i].ivID,anz, msb);
      }
      msb.append("|");
      String details=panel.ivDetailsPane.getText();
      msb.append((details!=null)?Base64Manager.encodeBase64(details):"");
      msb.append("|");
      initStringsByRack.put(rack,Base64Manager.encodeBase64(msb.toString()));
      msb.setLength(0);
    }
    ivPanelsByRack.clear();
    ivPanelsByRack=null;
  }

  public boolean okAndNoWanted()
  {
    return false;
  }

  public boolean onlyOKWanted()
  {
    return true;
  }

  public void OKPressed()
  {
    super.OKPressed();
  }


  /**
   * Wraps one rack's RHRRMOPanel in a scroll pane. When keimChangePossible is set, it adds a
   * button below for editing that tab's microorganism list.
   */
  public static class RHRRMOOberPanel extends JPanel
  {
    private static final long serialVersionUID = 1352367;
    MGButton ivChangeButton=null;
    GeneralMicroorganismResult ivGMR=null;
    public RHRRMOPanel ivSubPanel=null; 
    JScrollPane ivScrollPane=null;
    final RackHealthReportRacksRequester requester;

    public RHRRMOOberPanel(RackHealthReportRacksRequester requester,RHRRMOPanel subPanel, GeneralMicroorganismResult gmr,boolean keimChangePossible)
    {
      super(new BorderLayout());
      this.requester = requester;
      ivScrollPane=new JScrollPane(subPanel);
      ivGMR=gmr;
      ivSubPanel=subPanel;
      add("Center",ivScrollPane);
      if (keimChangePossible)
      {
        ivChangeButton=new MGButton(Babel.get("ARHR_CHANGE_KEIME"));
        ivChangeButton.addActionListener(new ActionListener()
        {
          @Override
          public void actionPerformed(ActionEvent e)
          {
            // The current rows are turned into a result and handed to the change dialog, whose
            // owner is the window containing this button.
            GeneralMicroorganismResult tgmr=ivSubPanel.generateResult(ivGMR);
            final RackHealthReportChangeKeimeRequester req=new RackHealthReportChangeKeimeRequester(WindowUtils.getJDialog(ivChangeButton),tgmr);
            if (req.ivWarOK)
            {
              GeneralMicroorganismResult gmr=req.ivResult;

              int neuAnz=gmr.ivMicroorganisms.length;
              JLabel[] nameLabels=new JLabel[neuAnz];
              JComboBox[] anzCombos=new JComboBox[neuAnz];
              int[] keimIDs=new int[neuAnz];
              // Rebuilds the rows in the new order. A microorganism already shown keeps its
              // existing label and combo, so its found count survives. A new one gets a combo
              // offering 0 up to the current checked-count index, and a label naming its method,
              // or "?" when it has none.
              for (int i=0;i<gmr.ivMicroorganisms.length;i++)
              {
                Keim keim=(Keim)gmr.ivMicroorganisms[i];
                keimIDs[i]=keim.ivID;
                int index=ArrayHelper.findIndexInArray(keim.ivID,ivSubPanel.ivKeimIDs); 
                if (index!=-1)
                {
                  nameLabels[i]=ivSubPanel.ivNameLabels[index];
                  anzCombos[i]=ivSubPanel.ivAnzCombos[index];
                }
                else
                {
                  String[] anzes=getAnzesArr(ivSubPanel.ivAnzBox.getSelectedIndex());
                  anzCombos[i]=new JComboBox(anzes);
                  anzCombos[i].setEnabled((anzes.length>0));
                  ListDefinition ld = keim.getMethodDefinition();
                  String method = (ld!=null)?ld.toString():"?";
                  nameLabels[i]=new JLabel(keim.toString()+" ("+method+")"+(keim.ivFelasaRelevant?" "+Babel.get("GETN_FELASA"):""));
                }

                // Stripes are reassigned by new position, because a reused component may have
                // moved between an even and an odd row.
                if ((i%2)==0)
                {
                  nameLabels[i].setOpaque(true);
                  nameLabels[i].setBackground(ColorManager.getLighterColor(UIDef.BLUE_COLOR));
                  anzCombos[i].setOpaque(true);
                  anzCombos[i].setBackground(ColorManager.getLighterColor(UIDef.BLUE_COLOR));
                }
                else
                {
                  nameLabels[i].setOpaque(false);
                  nameLabels[i].setBackground(null);
                  anzCombos[i].setOpaque(false);
                  anzCombos[i].setBackground(null);
                }
              }
              // Setting the viewport view again after the rows are swapped refreshes the scroll
              // pane for the panel's new preferred height.
              ivSubPanel.resetComponents(nameLabels,anzCombos,keimIDs);
              ivScrollPane.setViewportView(ivSubPanel);
              return;
            }
          }
        });
        add("South",ivChangeButton);
      }
    }
  }


  /**
   * One rack's entry form: a checked-count combo at the top, a label and a found-count combo per
   * microorganism, and a details text area at the bottom. ivKeimIDs, ivNameLabels and ivAnzCombos
   * are parallel arrays indexed by row, and resetComponents replaces them together.
   */
  public static class RHRRMOPanel extends JPanel
  {
    private static final long serialVersionUID = 11863454;

    JLabel ivTopLabel;
    JComboBox ivAnzBox;

    JLabel[] ivNameLabels;
    JComboBox[] ivAnzCombos;
    int[] ivKeimIDs;
    private JTextPane ivDetailsPane;
    JScrollPane ivDetailsScrollPane;
    JLabel ivDetailsLabel;

    Dimension ivPrefSize;
    final RackHealthReportRacksRequester requester;

    public RHRRMOPanel(RackHealthReportRacksRequester requester, GeneralMicroorganismResult gmr,RResWrapper wrapper)
    {
      this.requester = requester;
      ivTopLabel=new JLabel(Babel.get("ARHR_COUNT_CHECKED_MICE"));

      ivAnzBox=null;

      ivNameLabels=null;
      ivAnzCombos=null;
      ivKeimIDs=null;
      ivDetailsPane=new JTextPane();
      ivDetailsScrollPane=new JScrollPane(ivDetailsPane);
      ivDetailsLabel=new JLabel(Babel.get("RESULTDETAILS"));

      ivPrefSize=null;

      setOpaque(true);
      setBackground(Color.white);

      // Found-count combos start empty and disabled. adaptAnz fills them once a checked count is
      // chosen.
      String[] anzes=new String[0];
      ivNameLabels=new JLabel[gmr.ivMicroorganisms.length];
      ivAnzCombos=new JComboBox[gmr.ivMicroorganisms.length];
      ivKeimIDs=new int[gmr.ivMicroorganisms.length];
      for (int i=0;i<ivNameLabels.length;i++)
      {
        Keim keim=(Keim)gmr.ivMicroorganisms[i];
        ivKeimIDs[i]=keim.ivID;
        ivNameLabels[i]=new JLabel(keim.toString()+" ("+gmr.ivMethods[i].toString()+")"+(keim.ivFelasaRelevant?" "+Babel.get("GETN_FELASA"):""));
        add(ivNameLabels[i]);
        ivAnzCombos[i]=new JComboBox(anzes);
        ivAnzCombos[i].setEnabled(false);
        add(ivAnzCombos[i]);
        if ((i%2)==0)
        {
          ivNameLabels[i].setOpaque(true);
          ivNameLabels[i].setBackground(ColorManager.getLighterColor(UIDef.BLUE_COLOR));
          ivAnzCombos[i].setOpaque(true);
          ivAnzCombos[i].setBackground(ColorManager.getLighterColor(UIDef.BLUE_COLOR));
        }
        ivNameLabels[i].setForeground(keim.getFG());
      }

      ivDetailsPane.setForeground(Color.black);
      ivDetailsPane.setBackground(Color.white);
      ivDetailsPane.setFont(FontManager.getFont("SSB12"));
      ivDetailsPane.setText((gmr.ivDetails!=null)?gmr.ivDetails:"");
      ivDetailsPane.setCaretPosition(0);
      add(ivDetailsScrollPane);
      add(ivDetailsLabel);

      // Twenty choices: index 0 is blank, meaning no count yet, and indices 1 to 19 show that
      // number, so the index equals the count.
      String[] possMax=new String[20];
      possMax[0]="";
      for(int i=1;i<possMax.length;i++)
      {
        possMax[i]=" "+i+" ";
      }

      ivAnzBox=new JComboBox(possMax);
      // The listener is added before a saved report is restored. Setting ivNumChecked therefore
      // fires it whenever the value differs from the blank entry, and adaptAnz has filled the
      // found combos with 0..ivNumChecked before their saved ivFound values are selected.
      ivAnzBox.addActionListener(new ActionListener()
      {

        @Override
        public void actionPerformed(ActionEvent e)
        {
          int index=ivAnzBox.getSelectedIndex();
          adaptAnz(index);
          requester.checkBut();
        }
      });
      // Restores a saved report. Saved results are applied by row position, so they assume the
      // same microorganism order as gmr.
      if (wrapper!=null)
      {
        ivAnzBox.setSelectedIndex(wrapper.ivHealthReport.ivNumChecked);
        for(int i=0;i<wrapper.ivHealthReport.ivMicroResults.length;i++)
        {
          ivAnzCombos[i].setEnabled(true);
          ivAnzCombos[i].setSelectedIndex(wrapper.ivHealthReport.ivMicroResults[i].ivFound);
        }
      }
      add(ivTopLabel);
      add(ivAnzBox);
      calcPrefSize();

      setLayout(new SimpleLayoutManager()
      {
        public void layoutContainer(Container parent)
        {
          // The right column is as wide as the checked-count combo's preferred width, and the
          // labels get the rest of the inner width. The header row is followed by a 2*RAND gap,
          // then rows LINE_HEIGHT tall with INNER_RAND between them.
          int y=UIDef.INNER_RAND;
          int rw=ivAnzBox.getPreferredSize().width;

          int iw=parent.getSize().width-2*UIDef.INNER_RAND;
          int lw=iw-UIDef.INNER_RAND-rw;

          int lx=UIDef.INNER_RAND;
          int rx=lx+lw+UIDef.INNER_RAND;

          ivTopLabel.setBounds(lx,y,lw,UIDef.LINE_HEIGHT);
          ivAnzBox.setBounds(rx,y,rw,UIDef.LINE_HEIGHT);
          y+=UIDef.LINE_HEIGHT+2*UIDef.RAND;
          for(int i=0;i<ivNameLabels.length;i++)
          {
            ivNameLabels[i].setBounds(lx,y,lw,UIDef.LINE_HEIGHT);
            ivAnzCombos[i].setBounds(rx,y,rw,UIDef.LINE_HEIGHT);
            y+=UIDef.LINE_HEIGHT+UIDef.INNER_RAND;
          }
          int labw=ivDetailsLabel.getPreferredSize().width;

          //geht nur ordentlich fuer kleine Schriftarten
          ivDetailsLabel.setBounds(lx,y,labw,UIDef.LINE_HEIGHT);
          ivDetailsScrollPane.setBounds(lx+labw+UIDef.INNER_RAND,y,iw-labw-UIDef.INNER_RAND,TEXTPANE_HEIGHT);
        }

        // Height comes from calcPrefSize and width follows the current parent, so the layout keeps
        // whatever width it is given.
        public Dimension preferredLayoutSize(Container parent)
        {
          return new Dimension(parent.getSize().width,ivPrefSize.height);
        }
      });
    }

    /**
     * Sums the header row, the gap, one LINE_HEIGHT+INNER_RAND step per microorganism, and the
     * details height, with the width fixed at 100. For example, three microorganisms give
     * INNER_RAND+LINE_HEIGHT+2*RAND+3*(LINE_HEIGHT+INNER_RAND)+TEXTPANE_HEIGHT.
     */
    private void calcPrefSize()
    {
      int y=UIDef.INNER_RAND;
      y+=UIDef.LINE_HEIGHT+2*UIDef.RAND;
      y+=ivNameLabels.length*(UIDef.LINE_HEIGHT+UIDef.INNER_RAND);
      y+=TEXTPANE_HEIGHT;
      ivPrefSize=new Dimension(100,y);
    }

    /**
     * Swaps the rows: removes the old labels and combos, adds the given ones, stores the new
     * parallel arrays and recomputes the preferred height. Setting the same layout again
     * invalidates the panel, so the next validation lays out the new rows.
     */
    public void resetComponents(JLabel[] nameLabels, JComboBox[] anzCombos,int[] keimIds)
    {
      if (ivNameLabels!=null)
      {
        for(int i=0;i<ivNameLabels.length;i++)
        {
          remove(ivNameLabels[i]);
        }
      }
      if (ivAnzCombos!=null)
      {
        for(int i=0;i<ivAnzCombos.length;i++)
        {
          remove(ivAnzCombos[i]);
        }
      }
      ivNameLabels=nameLabels;
      ivAnzCombos=anzCombos;
      ivKeimIDs=keimIds;
      if (ivNameLabels!=null)
      {
        for(int i=0;i<ivNameLabels.length;i++)
        {
          add(ivNameLabels[i]);
        }
      }
      if (ivAnzCombos!=null)
      {
        for(int i=0;i<ivAnzCombos.length;i++)
        {
          add(ivAnzCombos[i]);
        }
      }
      calcPrefSize();
      LayoutManager lm=getLayout();
      setLayout(lm);
    }

    /**
     * True only when a checked count is chosen, because index 0 is the blank entry.
     */
    public boolean okAllowed()
    {
      if (ivAnzBox.getSelectedIndex()!=0) return true;
      return false;
    }

    public Dimension getPreferredSize()
    {
      return ivPrefSize;
    }

    /**
     * Rebuilds every found-count combo for a checked count of max. With 0 the combos are emptied
     * and disabled. Otherwise they offer 0..max and keep their previous selection, clamped to max:
     * a previous 7 with max 5 becomes 5, and an empty combo's -1 stays unselected.
     */
    public void adaptAnz(int max)
    {
      if (max==0)
      {
        String[] anzes=new String[0];
        for(int i=0;i<ivAnzCombos.length;i++)
        {
          ivAnzCombos[i].setModel(new DefaultComboBoxModel(anzes));
          ivAnzCombos[i].setEnabled(false);
        }
        return;
      }
      String[] anzes=getAnzesArr(max);

      //noetig ist es nur, die gespeicherten Selektionen zu adjustieren
      for(int i=0;i<ivAnzCombos.length;i++)
      {
        int prevsel=ivAnzCombos[i].getSelectedIndex();
        ivAnzCombos[i].setModel(new DefaultComboBoxModel(anzes));
        if (prevsel>=anzes.length)
        {
          prevsel=anzes.length-1;
        }
        ivAnzCombos[i].setSelectedIndex(prevsel);
        ivAnzCombos[i].setEnabled(true);
      }
    }

    /**
     * Builds a result from the current rows. Microorganisms are looked up by ID, each method comes
     * from vorlage.getMethod, performer and date are copied from vorlage, and details come from
     * the text area. Found counts are not part of the result.
     */
    public GeneralMicroorganismResult generateResult(GeneralMicroorganismResult vorlage)
    {
      ListDefinition[] microorganisms = new ListDefinition[ivKeimIDs.length];
      ListDefinition[] methods = new ListDefinition[ivKeimIDs.length];
      for (int i=0;i<ivKeimIDs.length;i++)
      {
        microorganisms[i]=Microorganism.getKeim(ivKeimIDs[i]);
        methods[i]=vorlage.getMethod((Keim)microorganisms[i]);
      }
      return new GeneralMicroorganismResult(vorlage.ivPerformer,vorlage.ivDate,microorganisms,methods,ivDetailsPane.getText());
    }
  }
}
