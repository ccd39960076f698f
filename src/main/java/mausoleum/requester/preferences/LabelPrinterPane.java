/*
 * Lets the user split the label printers into an unused and a used list, order the used ones, and
 * mark one used printer as the default (ivMainMode). adapt fills the two Vectors from
 * LabelPrinter.getNames and the excluded set, and picks the default. The buttons then move or
 * reorder entries through actionPerformed; the two selection listeners decide which buttons are
 * enabled. getExcludedPrinters and getMainMode read the result back. One shared JLabel renders the
 * cells of both lists, with a red bullet beside the default printer.
 */
package mausoleum.requester.preferences;

import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mausoleum.gui.BorderPanel;
import mausoleum.gui.MGButton;
import mausoleum.gui.RequesterPane;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.helper.FontManager;
import mausoleum.helper.ImageProvider;
import mausoleum.printing.labelprinters.LabelPrinter;
import mausoleum.ui.UIDef;

/**
 * Requester - Pane for printer selections.
 * 
 */
public class LabelPrinterPane extends RequesterPane
		implements ActionListener, ListCellRenderer {

	/**
	 * Necessary for subclasses from {@link java.awt.Component}.
	 */
	private static final long serialVersionUID = 23323L;

	JList ivUsedModesList=null;
	private JList ivNotUsedModesList=null;
	private JLabel ivObjectLabel=new JLabel();
	private MGButton ivMoveObjectUpButton=MGButton.getRequesterButton(Babel.get("MOVEUPOBJECT"));
	private MGButton ivMoveObjectDownButton=MGButton.getRequesterButton(Babel.get("MOVEDOWNOBJECT"));
	private MGButton ivUseColumnButton=MGButton.getRequesterButton(Babel.get("USE_PRINTER"));
	private MGButton ivDontUseColumnButton=MGButton.getRequesterButton(Babel.get("DONT_USE_PRINTER"));
	private MGButton ivUseAsDefaultButton=MGButton.getRequesterButton(Babel.get("USE_AS_DEFAULT"));
	/**
	 * The array order is the left-to-right order in which the layout places the buttons.
	 */
	private JComponent[] ivButs={ivUseColumnButton,ivDontUseColumnButton,ivUseAsDefaultButton,
								 ivMoveObjectUpButton,ivMoveObjectDownButton};
	private BorderPanel ivUnusedPanel;
	private BorderPanel ivUsedPanel;
	/**
	 * Both JLists are built on these Vectors, so in-place swaps in actionPerformed show up after a
	 * repaint without calling setListData again.
	 */
	private final Vector/*String*/ ivUsed=new Vector();
	private final Vector/*String*/ ivNotUsed=new Vector();
	/**
	 * Chosen from ivUsed by adapt and setPreferredPrinter; the dont-use button is disabled while
	 * it is selected, so the UI keeps it in the used list.
	 */
	private String ivMainMode=null;
	/**
	 * Set to false while one list's listener clears the other list, so the cleared list's listener
	 * does not reset the buttons just configured.
	 */
	private boolean ivReact=true;

	public LabelPrinterPane()   {
		super(null);

		setLayout(new SimpleLayoutManager() {

			public void layoutContainer(Container arg0) {
				final Dimension d=arg0.getSize();

				// For example, with a width of 600 and RAND and INNER_RAND both 10: innerWidth is
				// 580 and panelWidth is 285, so the used panel starts at x = 10 + 580 - 285 = 305.
				final int innerWidth=d.width-2*UIDef.RAND;
				final int innerHeight=d.height-2*UIDef.RAND;
				final int panelHeight=innerHeight-UIDef.BUT_HEIGHT-UIDef.INNER_RAND;
				final int panelWidth=(innerWidth-UIDef.INNER_RAND)/2;
				int y=UIDef.RAND;

				ivUnusedPanel.setBounds(UIDef.RAND,y,panelWidth,panelHeight);
				// The right panel is placed from the right edge, so an odd leftover pixel ends up
				// in the gap between the panels.
				ivUsedPanel.setBounds(UIDef.RAND+innerWidth-panelWidth,y,panelWidth,panelHeight);

				y+=panelHeight+UIDef.INNER_RAND;
				UIDef.distributeButtonsCheckPrefWidth(ivButs,UIDef.RAND,y,UIDef.BUT_HEIGHT,innerWidth);
			}
		});

		ivObjectLabel.setFont(FontManager.getFont("SSB12"));
		ivObjectLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		ivUsedModesList=new JList(ivUsed);
		ivUsedModesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ivUsedModesList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if(ivReact) {
					ivUseColumnButton.setEnabled(false);

					int ind=ivUsedModesList.getSelectedIndex();

					final String selValue=(String)ivUsedModesList.getSelectedValue();
					// Removing needs a selection and at least two used printers, and the selection
					// must not be the default printer.
					ivDontUseColumnButton.setEnabled(ind!=-1 && ivUsed.size()>1 && !selValue.equals(ivMainMode));
					ivMoveObjectUpButton.setEnabled(ind>0);
					// Down is disabled for the last row and when nothing is selected.
					ivMoveObjectDownButton.setEnabled(ind!=-1 && ind<ivUsedModesList.getModel().getSize()-1);

					// Clearing the unused list fires its listener, which would disable the up,
					// down and dont-use buttons set above; ivReact suppresses that.
					ivReact=false;
					ivNotUsedModesList.clearSelection();

					ivUseAsDefaultButton.setEnabled(ind!=-1 && !selValue.equals(ivMainMode));

					ivReact=true;
				}

			}
		});

		ivUsedModesList.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				final Point p=e.getPoint();
				if(ivUsedModesList.locationToIndex(p)!=-1) {
					// A press inside the bullet column makes the row the default;
					// setPreferredPrinter reads the list's selected value, not the pressed row.
					if(p.x<ivBoppelWidth) {
						LabelPrinterPane.this.setPreferredPrinter();
					}
				}
			}

			public void mouseClicked(MouseEvent e) {
				// A double-click anywhere on a row also makes it the default.
				if(e.getClickCount()==2) {
					final Point p=e.getPoint();
					if(ivUsedModesList.locationToIndex(p)!=-1) {
						LabelPrinterPane.this.setPreferredPrinter();
					}
				}

			}
		});

		ivUsedModesList.setCellRenderer(this);
		ivNotUsedModesList=new JList(ivNotUsed);
		ivNotUsedModesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ivNotUsedModesList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if(ivReact) {
					ivMoveObjectUpButton.setEnabled(false);
					ivMoveObjectDownButton.setEnabled(false);
					ivDontUseColumnButton.setEnabled(false);
					ivUseAsDefaultButton.setEnabled(false);
				
					int ind=ivNotUsedModesList.getSelectedIndex();

					ivUseColumnButton.setEnabled(ind!=-1);

					ivReact=false;
					ivUsedModesList.clearSelection();
					ivReact=true;
				}

			}
		});

		ivNotUsedModesList.setCellRenderer(this);

		ivUnusedPanel=new BorderPanel(new JScrollPane(ivNotUsedModesList),Babel.get("UNUSED_CAGE_PRINTERS"),FontManager.getFont("SSB14"));
		this.add(ivUnusedPanel);
		ivUsedPanel=new BorderPanel(new JScrollPane(ivUsedModesList),Babel.get("USED_CAGE_PRINTERS"),FontManager.getFont("SSB14"));
		this.add(ivUsedPanel);
		prepareBut(ivUseColumnButton,"UC");
		prepareBut(ivDontUseColumnButton,"DUC");
		prepareBut(ivMoveObjectUpButton,"UP");
		prepareBut(ivMoveObjectDownButton,"DOWN");
		prepareBut(ivUseAsDefaultButton,"DEFAULT");
		// Must run after ivObjectLabel exists, because the click zone is the bullet icon width
		// plus the label's icon-text gap.
		ivBoppelWidth=ImageProvider.getBulletIcon(Color.red).getIconWidth()+ivObjectLabel.getIconTextGap();
	}

	private void prepareBut(MGButton but,String actionCommand) {
		but.setFont(FontManager.getFont("SSB13"));
		but.setActionCommand(actionCommand);
		but.addActionListener(this);
		but.setEnabled(false);
		this.add(but);
	}

	/**
	 * Takes the current selection as default; the dont-use and default buttons are disabled
	 * because that row is now the default, and the repaint moves the bullet.
	 */
	final void setPreferredPrinter() {
		ivMainMode=(String)ivUsedModesList.getSelectedValue();
		ivDontUseColumnButton.setEnabled(false);
		ivUseAsDefaultButton.setEnabled(false);
		ivUsedModesList.repaint();
	}

	/**
	 * Every printer from LabelPrinter.getNames that is not excluded is put into the used list,
	 * and the excluded printers are put into the unused list.
	 */
	public void adapt(HashSet excludedPrinters,String mainMode) {
		final String[] allPrinters=LabelPrinter.getNames(true);
		ivUsed.clear();
		ivNotUsed.clear();
		// Excluded names go into the unused list in HashSet iteration order, even if getNames no
		// longer returns them.
		ivNotUsed.addAll(excludedPrinters);
		for(int i=0;i<allPrinters.length;i++) {
			if(!excludedPrinters.contains(allPrinters[i])) ivUsed.add(allPrinters[i]);
		}

		ivUsedModesList.setListData(ivUsed);
		ivNotUsedModesList.setListData(ivNotUsed);

		// If the given default is not among the used printers, the first used printer becomes the
		// default; an empty used list makes firstElement throw NoSuchElementException.
		if(ivUsed.contains(mainMode)) {
			ivMainMode=mainMode;
		}
		else {
			ivMainMode=(String)ivUsed.firstElement();
		}

		repaint();
	}

	public String getMainMode() {
		return ivMainMode;
	}

	public HashSet getExcludedPrinters() {
		// Returns a new set, so callers cannot change ivNotUsed through it.
		final HashSet res=new HashSet();
		for(Iterator itt=ivNotUsed.iterator();itt.hasNext(); ) {
			res.add(itt.next());
		}
		return res;
	}

	/** Width of the bullet icon plus gap; clicks left of it mark the default printer. */
	int ivBoppelWidth=0;
	public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean cellHasFocus) {
		// The same label is reused for every cell of both lists, so each call must reset text,
		// icon, opacity and background.
		final String mode=(String)value;
		String displayValue=mode;
		ivObjectLabel.setText(new StringBuffer(" ").append(displayValue).append(" ").toString());
		if(list==ivUsedModesList) {
			if(mode.equals(ivMainMode)) ivObjectLabel.setIcon(ImageProvider.getBulletIcon(Color.red));
			else ivObjectLabel.setIcon(ImageProvider.CLEAR_BULLET_ICON);
		}
		else   {
			ivObjectLabel.setIcon(null);
		}

		if(isSelected)    {
			// The label is opaque only when selected, so the highlight background shows; otherwise
			// the list background shows through.
			ivObjectLabel.setOpaque(true);
			ivObjectLabel.setBackground(UIDef.SELECTED_BACKGROUND);
		}
		else   {
			ivObjectLabel.setOpaque(false);
			ivObjectLabel.setBackground(null);
		}
		return ivObjectLabel;
	}

	public void actionPerformed(ActionEvent e) {
		final String comm=e.getActionCommand();
		// Swaps the selection with the row above and keeps it selected; for example, selected
		// index 2 swaps elements 1 and 2, and the selection moves to 1.
		if(comm.equals("UP")) {
			final int ind=ivUsedModesList.getSelectedIndex();
			if(ind>0)   {
				final Object drueber=ivUsed.elementAt(ind-1);
				ivUsed.setElementAt(ivUsed.elementAt(ind),ind-1);
				ivUsed.setElementAt(drueber,ind);
				ivUsedModesList.setSelectedIndex(ind-1);
				ivUsedModesList.repaint();
			}
		}
		else if(comm.equals("DOWN")) {
			final int ind=ivUsedModesList.getSelectedIndex();
			// Swaps the selection with the row below; for example, index 1 of 4 swaps with index
			// 2, and index 2 becomes selected.
			if(ind<ivUsed.size()-1)    {
				final Object drunter=ivUsed.elementAt(ind+1);
				ivUsed.setElementAt(ivUsed.elementAt(ind),ind+1);
				ivUsed.setElementAt(drunter,ind);
				ivUsedModesList.setSelectedIndex(ind+1);
				ivUsedModesList.repaint();
			}
		}
		else if(comm.equals("UC")) {
			final int ind=ivNotUsedModesList.getSelectedIndex();
			if(ind!=-1) {
				// The printer is appended to the end of the used list and selected there; that
				// selection runs the used-list listener, which updates the buttons.
				ivUsed.addElement(ivNotUsed.elementAt(ind));
				ivNotUsed.removeElementAt(ind);
				ivUsedModesList.setListData(ivUsed);
				ivNotUsedModesList.setListData(ivNotUsed);
				ivNotUsedModesList.clearSelection();
				ivUsedModesList.setSelectedIndex(ivUsed.size()-1);
				ivUsedModesList.repaint();
				ivNotUsedModesList.repaint();
			}
		}
		else if(comm.equals("DUC")) {
			final int ind=ivUsedModesList.getSelectedIndex();
			// The printer goes to the end of the unused list; clearing the used selection first
			// lets the unused-list listener enable only the use button.
			if(ind!=-1 && ivUsed.size()>1) {
				ivNotUsed.addElement(ivUsed.elementAt(ind));
				ivUsed.removeElementAt(ind);

				ivUsedModesList.setListData(ivUsed);
				ivNotUsedModesList.setListData(ivNotUsed);
				ivUsedModesList.clearSelection();
				ivNotUsedModesList.setSelectedIndex(ivNotUsed.size()-1);
				ivUsedModesList.repaint();
				ivNotUsedModesList.repaint();
			}
		}
		else if(comm.equals("DEFAULT")) {
			setPreferredPrinter();
		}

	}

}
