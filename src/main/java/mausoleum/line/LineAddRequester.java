/*
 * Builds and shows a dialog for defining a new mouse line: a name, a colour and an ordered list of
 * loci with their alleles, shown in a table. The dialog is its own table model, reading rows
 * straight from the ivLineLoci array, and every edit ends with adaptButtons and, for changes to
 * the list, listChanged. adaptButtons enables or disables the OK and locus buttons from the
 * current name, list and selection. The static entry points build the dialog, optionally prefill
 * it from two mixed lines, show it and, once setVisible returns, turn the fields into a new Line
 * object, or return null when OK was not confirmed.
 */
package mausoleum.line;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import mausoleum.alert.Alert;
import mausoleum.gui.BorderPanel;
import mausoleum.gui.MGButton;
import mausoleum.helper.AllgUtils;
import mausoleum.helper.FontManager;
import mausoleum.locus.EditLocusAllelesRequester;
import mausoleum.locus.Locus;
import mausoleum.locus.LocusAndAlleles;
import mausoleum.locus.LocusManager;
import mausoleum.locus.SelectLocusAndAllelesRequester;
import mausoleum.main.MausoleumClient;
import mausoleum.requester.BasicRequester;
import mausoleum.requester.color.ColorRequester;
import mausoleum.requester.color.ColorTestLabel;
import mausoleum.ui.UIDef;

public class LineAddRequester
    extends    BasicRequester
    implements TableModel
    {
    private static final long serialVersionUID = 14564486135L;

    private static final int BREITE=UIDef.getScaled(600);
    private static final int HOEHE=UIDef.getScaled(300);
    
    /**
     * Package-visible rather than private so createMixtureLine can prefill the name; its caret
     * listener re-runs adaptButtons on every text change.
     */
    JTextField       ivNameField           =new JTextField("",5);
    private ColorTestLabel  ivColorLabel          =new ColorTestLabel();
    
    private MGButton            ivAddLocusButton      =MGButton.getRequesterButton(Babel.get("ADDLOCUS"));
    private MGButton            ivRemoveLocusButton   =MGButton.getRequesterButton(Babel.get("REMOVELOCUS"));
    private MGButton            ivEditLocusButton     =MGButton.getRequesterButton(Babel.get("EDITLOCUS"));
    private MGButton            ivMoveLocusUpButton   =MGButton.getRequesterButton(Babel.get("MOVEUPLOCUS"));
    private MGButton            ivMoveLocusDownButton =MGButton.getRequesterButton(Babel.get("MOVEDOWNLOCUS"));
    private JTable          ivLocusTable          =new JTable(this);
    /**
     * A single label reused by the cell renderer for every cell; its preferred height also fixes
     * the table's row height.
     */
    private JLabel           ivLocusLabel          =new JLabel("QqyW");
    /**
     * A single button reused by the header renderer for every column header, relabelled on each
     * call.
     */
    private MGButton         ivHeaderButton        =MGButton.getInspectorActionButton("","");

    private Color            ivLineColor           =Color.yellow;
    /**
     * The loci of the line in display order; null stands for an empty list, and the row count,
     * value lookup and button states all treat it that way.
     */
    private LocusAndAlleles    [] ivLineLoci              =null;
    
    private Frame            ivSender                        ;
    /**
     * Held by reference: getIndexOfSelectedLocus finds it with ==, so any replacement in
     * ivLineLoci must also update this field.
     */
    private LocusAndAlleles    ivSelectedLocus             =null;
    
    private final String     ivGroup;
    
  //--------------------------------------------------------------------------------------

    public static Line createMixtureLine(Frame sender, Line line1, Line line2)
      {
      if ((line1==null) || (line2==null))
        {
        return(null);
        }
      String group=IDObject.commonGroup(AllgUtils.getVec(line1,line2)); // Gruppen pruefen
      if (group==null) return(null);
      LineAddRequester lar = new LineAddRequester(sender,group);
      Line mixLine = Line.mixLines(line1,line2);
      lar.ivNameField.setText(mixLine.getString("LIN_NAME",""));
      lar.ivLineColor = (Color)mixLine.get("LIN_COLOR");
      lar.ivColorLabel.setBackground(lar.ivLineColor);
      lar.ivLineLoci = (LocusAndAlleles[])mixLine.get("LIN_LOCIALLELES");
      // adaptButtons and listChanged must run after the prefill, because the constructor set the
      // button states and table contents for an empty dialog.
      lar.adaptButtons();
      lar.listChanged();
      return(displayNewLineRequester(lar));
      }
    
    public static Line getNewLine(Frame sender, String group)
      {
      return(displayNewLineRequester(new LineAddRequester(sender,group)));
      }
    
    /**
     * Shows the dialog and builds the result only if ivWarOK is set once setVisible returns. The
     * new line gets the change flag, the group, the trimmed name, the colour and the loci array
     * itself, not a copy. The unique long is set only when the server request returns a non-null
     * object; otherwise the line is returned without it.
     */
    private static Line displayNewLineRequester(LineAddRequester lar)
      {
      lar.setVisible(true);
      if (lar.ivWarOK)
        {
        Line l=new Line();
        l.setBoolean("LIN_CHANGE",true);
        l.set("IDO_GROUP",lar.ivGroup);
        l.set("LIN_NAME",lar.ivNameField.getText().trim());
        l.set("LIN_COLOR",lar.ivLineColor);
        l.set("LIN_LOCIALLELES",lar.ivLineLoci);
    
        // request a unique long for the new line from the server
        Object o=RequestManager.createSendAndGetObjectIfFinished(ObjectRequest.ACTION_GET_UNIQUE_LONG,null,lar.ivGroup);
        if (o!=null) l.set("IDO_UNIQUELONG",o);
        return(l);
        }
      return(null);
      }
    
    private LineAddRequester(Frame sender, String group)
      {
      super(sender,BREITE,HOEHE);
      ivSender=sender;
      ivGroup=group;
      setTitle(Babel.get("NEWLINE"));

      int y=UIDef.RAND;
      int height=UIDef.getScaled(50);
      int namewidth=UIDef.getScaled(300);

      // The name panel starts at RAND and the OK button at 2*RAND+namewidth, so this width leaves
      // RAND of margin on the right: with BREITE 600 and namewidth 300 it is 300-3*RAND.
      int okwidth=BREITE-3*UIDef.RAND-namewidth;
      JPanel mp=new JPanel(new BorderLayout());
      mp.setOpaque(false);
      
      ivNameField.setFont (FontManager.getFont("SSB14"));
      ivNameField.addCaretListener(new CaretListener()
        {
      	public void caretUpdate(CaretEvent event)
      	  {
      	  adaptButtons();
      	  }
      	});
      mp.add("Center",ivNameField);
      BorderPanel mbp=new BorderPanel(mp,Babel.get("LINENAME"));
      addAndApplyBounds(mbp,UIDef.RAND,y,namewidth,height);
      
      // OK stays off until adaptButtons finds a non-blank name and at least one locus.
      ivOkButton.setEnabled(false);
      applyBounds (ivOkButton,2*UIDef.RAND+namewidth,y,okwidth,height);
      y+=height+UIDef.RAND;
      height=UIDef.getScaled(55);

      mp=new JPanel();
      mp.setOpaque(false);
      mp.setLayout(new GridLayout(1,2,UIDef.getScaled(4),UIDef.getScaled(4)));
      
      MGButton changeColorButton=MGButton.getRequesterButton(Babel.get("CHANGECOLOR"));
      changeColorButton.setActionCommand("CHCOL");
      changeColorButton.addActionListener(this);
      changeColorButton.setFont(FontManager.getFont("SSB14"));
      mp.add(changeColorButton);
      ivColorLabel.setOpaque(true);
      ivColorLabel.setBackground(ivLineColor);
      ivColorLabel.setBorder(new BevelBorder (BevelBorder.LOWERED,Color.white,Color.lightGray,Color.black,Color.darkGray));
      mp.add(ivColorLabel);
      mbp=new BorderPanel(mp,Babel.get("COLOR"));
      addAndApplyBounds(mbp,UIDef.RAND,y,BREITE-2*UIDef.RAND,height) ;
      y+=height+UIDef.RAND;
      // The locus panel takes all the vertical space the name and colour rows have not used, less
      // the bottom margin.
      height=HOEHE-y-UIDef.RAND;
      
      mp = new JPanel(new BorderLayout(5,5));
      mp.setOpaque(false);

      JPanel mp2 = new JPanel (new GridLayout(5,1,UIDef.getScaled(4),UIDef.getScaled(4)));
      mp2.setOpaque(false);
      mp2.setPreferredSize(new Dimension (UIDef.getScaled(200), UIDef.getScaled(100)));
      ivAddLocusButton.setFont(FontManager.getFont("SSB14"));
      ivAddLocusButton.setActionCommand("ADDLOCUS");
      ivAddLocusButton.addActionListener(this);
      ivRemoveLocusButton.setFont(FontManager.getFont("SSB14"));
      ivRemoveLocusButton.setActionCommand("REMOVELOCUS");
      ivRemoveLocusButton.addActionListener(this);
      ivEditLocusButton.setFont(FontManager.getFont("SSB14"));
      ivEditLocusButton.setActionCommand("EDITLOCUS");
      ivEditLocusButton.addActionListener(this);
      // Edit, move up and move down need a selected locus, so they start disabled; remove starts
      // enabled until the first adaptButtons call.
      ivEditLocusButton.setEnabled(false);
      ivMoveLocusUpButton.setFont(FontManager.getFont("SSB14"));
      ivMoveLocusUpButton.setActionCommand("MOVEUPLOCUS");
      ivMoveLocusUpButton.addActionListener(this);
      ivMoveLocusUpButton.setEnabled(false);
      ivMoveLocusDownButton.setFont(FontManager.getFont("SSB14"));
      ivMoveLocusDownButton.setActionCommand("MOVEDOWNLOCUS");
      ivMoveLocusDownButton.addActionListener(this);
      ivMoveLocusDownButton.setEnabled(false);

      mp2.add(ivAddLocusButton);
      mp2.add(ivRemoveLocusButton);
      mp2.add(ivEditLocusButton);
      mp2.add(ivMoveLocusUpButton);
      mp2.add(ivMoveLocusDownButton);

      mp.add("West",mp2);

      // Single selection keeps the one-selected-locus model used by the edit, remove and move
      // actions.
      ivLocusTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      ivLocusTable.getTableHeader().setPreferredSize(new Dimension(UIDef.getScaled(100),UIDef.getScaled(20)));
      ivLocusTable.getColumnModel().getColumn(0).setPreferredWidth(UIDef.getScaled(80));
      ivLocusTable.getColumnModel().getColumn(1).setPreferredWidth(UIDef.getScaled(200));
      ivLocusTable.getTableHeader().setDefaultRenderer(new TableCellRenderer()
        {
      	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
      	  {
          ivHeaderButton.setLabel(new StringBuffer(" ").append(getColumnName(column)).append(" ").toString());
          return (ivHeaderButton);
      	  }
        });
      ivLocusTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
      	public void valueChanged(ListSelectionEvent event)
      	    {
      	    // Intermediate events of a drag are skipped; only the final selection updates
      	    // ivSelectedLocus and the buttons.
      	    if (!event.getValueIsAdjusting())
      	      {
              int selind=ivLocusTable.getSelectedRow();
              if ((selind!=-1) && (ivLineLoci!=null) && (selind<=ivLineLoci.length))
        	    {
                ivSelectedLocus=ivLineLoci[selind];
        	    }
              else
                {
                ivSelectedLocus=null;
                }
              adaptButtons();
      	      }
      	    }
    	  }
    	);

      ivLocusLabel.setFont(FontManager.getFont("SSB12"));
      ivLocusTable.setDefaultRenderer(String.class,new TableCellRenderer()
        {
        public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column)
          {
          // Every cell is rendered through the shared label with a space of padding on both sides;
          // unselected cells are made transparent so the table background shows through.
          ivLocusLabel.setText(new StringBuffer(" ").append(value).append(" ").toString());
          if (isSelected)
            {
            ivLocusLabel.setOpaque(true);
            ivLocusLabel.setBackground(UIDef.SELECTED_BACKGROUND);
            }
          else
            {
            ivLocusLabel.setOpaque(false);
            ivLocusLabel.setBackground(null);
            }
          return (ivLocusLabel);
          }
        }
        );
      ivLocusTable.setRowHeight(ivLocusLabel.getPreferredSize().height);
      mp.add("Center",new JScrollPane(ivLocusTable));

      mbp=new BorderPanel(mp,Babel.get("LOCIANDALLELES"));
      addAndApplyBounds(mbp,UIDef.RAND,y,BREITE-2*UIDef.RAND,height) ;
      addWindowListener(new WindowAdapter()
        {
        public void windowOpened(WindowEvent e)
          {
          ivNameField.requestFocus();
          }
        }
      );
      }
    
    /**
     * Together with onlyOKWanted, tells BasicRequester to offer a single OK button.
     */
    public boolean okAndNoWanted()
      {
      return(false);
      }

    public boolean onlyOKWanted()
      {
      return(true);
      }
    
    /**
     * In regular or TG service mode, a name already used by a line in the user's first group is
     * rejected, compared after trimming and ignoring case, and the dialog stays open. For example
     * "C57bl" is refused when "c57BL" exists. Otherwise closing is left to the base class.
     */
    public void OKPressed()
      {
      if (MausoleumClient.isRegularOrTGService())
        {
        String wantedName=ivNameField.getText().trim();
        Vector existingLines=LineManager.cvInstance.getActualObjectVector(UserManager.getFirstGroup());
        for (int i=0; i<existingLines.size(); i++)
          {
          Line line=(Line)existingLines.elementAt(i);
          if (wantedName.equalsIgnoreCase(line.getString("LIN_NAME","")))
            {
            Alert.showAlert(Babel.get("LINENAMEINUSE"),true);
            return;
            }
          }
        }
      super.OKPressed(); 
      }
    
    /**
     * OK needs both a non-blank name and a non-empty locus list. Move up is allowed for any index
     * above 0 and move down for any index below length-1: with three loci and the last one
     * selected (index 2), only up is enabled.
     */
    private void adaptButtons()
      {
      boolean oken=true;
      if (ivNameField.getText().trim().length()==0) oken=false;
      if ((ivLineLoci==null) || (ivLineLoci.length==0)) oken=false;
      ivOkButton.setEnabled(oken);

      ivRemoveLocusButton.setEnabled(ivSelectedLocus!=null);
      ivEditLocusButton.setEnabled(ivSelectedLocus!=null);

      boolean mupen=false;
      boolean mdnen=false;
      if (ivSelectedLocus!=null)
        {
        int iosl=getIndexOfSelectedLocus();
        if (iosl>0) mupen=true;
        if ((iosl!=-1) && (ivLineLoci!=null) && (iosl<(ivLineLoci.length-1))) mdnen=true;
        }
      ivMoveLocusUpButton.setEnabled(mupen);
      ivMoveLocusDownButton.setEnabled(mdnen);
      }
      
    /**
     * addTableModelListener ignores its listener, so the table is never registered with this model
     * and is told about changes by calling tableChanged on it directly.
     */
    private void listChanged()
      {
      ivLocusTable.tableChanged(new TableModelEvent(this));
      }

    /**
     * Compares by identity, so two equal but distinct LocusAndAlleles entries are never confused;
     * returns -1 when nothing is selected, the list is empty or the selected object is no longer
     * in the array.
     */
    private int getIndexOfSelectedLocus()
      {
      if (ivSelectedLocus==null) return(-1);
      if ((ivLineLoci==null) || (ivLineLoci.length==0)) return(-1);
      for (int i=0; i<ivLineLoci.length; i++)
        {
        if (ivLineLoci[i] == ivSelectedLocus) return(i);
        }
      return(-1);
      }
    
    public void actionPerformed(ActionEvent e)
      {
      // The base class handles its own commands first; the commands below are this dialog's own
      // action commands.
      super.actionPerformed (e);
      String comm=e.getActionCommand();
      if (comm.equals("CHCOL"))
        {
        // A null result means the colour dialog was cancelled, and the old colour is kept.
        Color c=ColorRequester.getNewColor(ivLineColor,true);
        if (c!=null)
          {
          ivLineColor=c;
          ivColorLabel.setBackground(ivLineColor);
          ivColorLabel.repaint();
          }
        }
      else if (comm.equals("REMOVELOCUS"))
        {
        if (ivSelectedLocus!=null)
          {
          if (ivLineLoci!=null)
            {
            if (ivLineLoci.length==1)
              {
              ivLineLoci=null;
              }
            else
              {
              // Builds an array one shorter, copying every entry except the selected one by
              // identity.
              LocusAndAlleles    [] neue=new LocusAndAlleles[ivLineLoci.length-1];
              int np=0;
              for (int i=0; i<ivLineLoci.length; i++)
                {
                if (ivLineLoci[i]!=ivSelectedLocus)
                  {
                  neue[np]=ivLineLoci[i];
                  np++;
                  }
                }
              ivLineLoci=neue;
              ivSelectedLocus=null;
              }
            }
          // Clearing the selection fires the selection listener, which resets ivSelectedLocus when
          // no row is selected.
          ivLocusTable.clearSelection();
          adaptButtons();
          listChanged();
          repaint();
          }
        }
      else if (comm.equals("ADDLOCUS"))
        {
        LocusAndAlleles laa=SelectLocusAndAllelesRequester.selectLocusAndAlleles(ivSender);
        if (laa!=null)
          {
          // The returned array replaces the list, so the table and buttons are refreshed from it.
          ivLineLoci=LocusAndAlleles.addToArray (laa,ivLineLoci);
          adaptButtons();
          listChanged();
          repaint();
          }
        }
      else if (comm.equals("EDITLOCUS"))
        {
        LocusAndAlleles laa=EditLocusAllelesRequester.editLocusAndAlleles(ivSender,ivSelectedLocus,false,ivGroup);
        if (laa!=null)
          {
          // The edited result replaces the old entry in the same slot, and the selection reference
          // is moved to the new object so identity lookups keep finding it.
          for (int i=0; i<ivLineLoci.length; i++)
            {
            if (ivLineLoci[i]==ivSelectedLocus)
              {
              ivLineLoci[i]=laa;
              ivSelectedLocus=laa;
              }
            }
          adaptButtons();
          listChanged();
          repaint();
          }
        }
      else if (comm.equals("MOVEUPLOCUS"))
        {
        int ind=getIndexOfSelectedLocus();
        if (ind>0)
          {
          // Swaps the selected locus with the one above, then reselects the moved row so the
          // selection follows the locus.
          LocusAndAlleles drueber=ivLineLoci[ind-1];
          ivLineLoci[ind-1]=ivSelectedLocus;
          ivLineLoci[ind]=drueber;
          ivLocusTable.clearSelection();
          ivLocusTable.addRowSelectionInterval(ind-1,ind-1);
          adaptButtons();
          repaint();
          }
        }
      else if (comm.equals("MOVEDOWNLOCUS"))
        {
        int ind=getIndexOfSelectedLocus();
        if ((ivLineLoci!=null) && (ind<(ivLineLoci.length-1)))
          {
          // Swaps the selected locus with the one below and reselects it one row lower.
          LocusAndAlleles drunter=ivLineLoci[ind+1];
          ivLineLoci[ind+1]=ivSelectedLocus;
          ivLineLoci[ind]=drunter;
          ivLocusTable.clearSelection();
          ivLocusTable.addRowSelectionInterval(ind+1,ind+1);
          adaptButtons();
          repaint();
          }
        }
      }

  // TableModel-Zeugs ---------------------------------------------------------------
  
    public int getRowCount()
      {
      if (ivLineLoci!=null)
        {
        return(ivLineLoci.length);
        }
      return(0);
      }

    public int getColumnCount()
      {
      return (2);  
      }

    public String getColumnName(int column)
      {
      switch(column)
        {
        case 0: return(Babel.get("LOCUS"));
        case 1: return(Babel.get("ALLELES"));
        }
      return("");
      }

    public Class getColumnClass(int column)
      {
      return(String.class);
      }

    public boolean isCellEditable(int row, int column)
      {
      return(false);
      }

    /**
     * Column 0 shows the locus name looked up by ID in the dialog's group; column 1 joins the
     * aliases of the alleles with " / " and appends " [wt]" to the wild-type allele. For example,
     * alleles {a, b} with b as the wild type give "aliasOfA / aliasOfB [wt]". It returns null for
     * rows past the end or when column 0's locus is not found.
     */
    public Object getValueAt(int row, int column)
      {
      if ((ivLineLoci!=null) && (row<ivLineLoci.length))
        {
        if (column == 0)
          {
          Locus locus=LocusManager.getLocus(ivLineLoci[row].ivLocusID,ivGroup);
          if (locus!=null)
            {
            return(locus.getString("LOC_NAME",""));
            }
          }
        else if (column == 1)
          {
          StringBuffer msb=new StringBuffer();
          for (int i=0; i<ivLineLoci[row].ivAllele.length; i++)
            {
            if (i!=0) msb.append(" / ");
            String wtapp="";
            Locus locus=LocusManager.getLocus(ivLineLoci[row].ivLocusID,ivGroup);
            if (locus!=null)
              {
              if (locus.getString("LOC_WT_ALLEL","").equals(ivLineLoci[row].ivAllele[i])) wtapp=" [wt]";
              msb.append(new StringBuffer (String.valueOf(locus.getAlias(ivLineLoci[row].ivAllele[i]))).append (wtapp).toString());
              }  
            }
          return(msb.toString());
          }
        }
      return(null);
      }

    /**
     * Cells are never editable, so values are never written back through the table.
     */
    public void setValueAt(Object value, int row, int column)
      {
      }

    public void addTableModelListener(TableModelListener listener)
      {
      }

    public void removeTableModelListener(TableModelListener listener)
      {
      }
    }

// of class LineAddRequester
