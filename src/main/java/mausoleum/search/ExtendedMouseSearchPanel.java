/*
 * Builds an extended mouse search from a fixed set of criterion lines on a shared lines panel,
 * with the search assistant's button below and its result panel to the right. When the button
 * sends the search command, one XSObject is made for the user's first group; every line writes its
 * condition into it, and the assistant runs it. Stop and clear commands are passed to the
 * assistant in the same way. The responder methods lock the lines when a search starts and free
 * them when it stops, finishes or the table is cleared.
 */
package mausoleum.search;

import de.mellerel.netobjects.user.UserManager;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;

import mausoleum.gui.RequesterPane;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.inspector.Inspector;
import mausoleum.mouse.XSObject;
import mausoleum.search.extendedsearch.XSLine;
import mausoleum.search.extendedsearch.XSLineBornAfter;
import mausoleum.search.extendedsearch.XSLineBornBefore;
import mausoleum.search.extendedsearch.XSLineComment;
import mausoleum.search.extendedsearch.XSLineDatabase;
import mausoleum.search.extendedsearch.XSLineDeathMode;
import mausoleum.search.extendedsearch.XSLineDiedAfter;
import mausoleum.search.extendedsearch.XSLineDiedBefore;
import mausoleum.search.extendedsearch.XSLineEarTag;
import mausoleum.search.extendedsearch.XSLineExperiment;
import mausoleum.search.extendedsearch.XSLineGenotype;
import mausoleum.search.extendedsearch.XSLineLine;
import mausoleum.search.extendedsearch.XSLineOwner;
import mausoleum.search.extendedsearch.XSLineSex;
import mausoleum.search.extendedsearch.XSLineStrain;
import mausoleum.ui.UIDef;

/**
 * Erweiterte Mausuche: ein Formular aus XS-Zeilen links, darunter der Suchknopf, rechts das
 * Ergebnis. Jede Zeile traegt ihre Bedingung in ein XSObject ein, das der SearchAssistant lokal
 * oder auf dem Server ausfuehrt.
 */
public class ExtendedMouseSearchPanel extends RequesterPane implements ActionListener, SearchPanel, SearchResponder
{
  private static final long serialVersionUID = 1334L;

  /**
   * Built with this panel as its responder; its button and changing panel are placed by the layout
   * in the constructor.
   */
  public final SearchAssistant ivAssistant = new SearchAssistant(this);
  private final JPanel ivLinesPanel = new JPanel(null);
  private final Vector ivLines = new Vector();
  /**
   * Read once at construction; the group-bound lines and every search use this same group.
   */
  private final String ivGroup = UserManager.getFirstGroup();
  /**
   * Starts at the top gap and grows by one line height plus gap per addLine, so it is always the y
   * position right below the last line.
   */
  private int ivLinesHeight = UIDef.INNER_RAND;

  public ExtendedMouseSearchPanel()
  {
    super(null);
    ivLinesPanel.setOpaque(false);
    // Each line gets the current ivLinesHeight before addLine advances it, so the call order is
    // the order on screen. After the 14 lines the panel is 14 steps plus the top gap tall.
    addLine(new XSLineDatabase(this, ivLinesPanel, ivLinesHeight));
    addLine(new XSLineBornAfter(this, ivLinesPanel, ivLinesHeight));
    addLine(new XSLineBornBefore(this, ivLinesPanel, ivLinesHeight));
    addLine(new XSLineDiedAfter(this, ivLinesPanel, ivLinesHeight));
    addLine(new XSLineDiedBefore(this, ivLinesPanel, ivLinesHeight));
    addLine(new XSLineSex(this, ivLinesPanel, ivLinesHeight));
    addLine(new XSLineEarTag(this, ivLinesPanel, ivLinesHeight));
    addLine(new XSLineLine(this, ivLinesPanel, ivLinesHeight, ivGroup));
    addLine(new XSLineStrain(this, ivLinesPanel, ivLinesHeight, ivGroup));
    addLine(new XSLineGenotype(this, ivLinesPanel, ivLinesHeight, ivGroup));
    addLine(new XSLineOwner(this, ivLinesPanel, ivLinesHeight, ivGroup));
    addLine(new XSLineExperiment(this, ivLinesPanel, ivLinesHeight));
    addLine(new XSLineDeathMode(this, ivLinesPanel, ivLinesHeight));
    addLine(new XSLineComment(this, ivLinesPanel, ivLinesHeight));

    ivAssistant.ivButton.addActionListener(this);
    add(ivLinesPanel);
    add(ivAssistant.ivButton);
    add(ivAssistant.getChangingPanel());
    // The lines panel has no layout manager, and its height is the one summed from the added
    // lines, so placement is done by hand here.
    setLayout(new SimpleLayoutManager()
    {
      public void layoutContainer(Container parent)
      {
        // Formular links in fester Breite, Knopf darunter, Ergebnis rechts ueber die volle Hoehe.
        Dimension d = parent.getSize();
        int x = UIDef.RAND;
        int y = UIDef.RAND;
        ivLinesPanel.setBounds(x, y, XSLine.TOT_WIDTH, ivLinesHeight);
        ivAssistant.ivButton.setBounds(x, y + ivLinesHeight + UIDef.INNER_RAND, XSLine.TOT_WIDTH, UIDef.BUT_HEIGHT);
        x += XSLine.TOT_WIDTH + UIDef.RAND;
        // The result panel fills the remaining width and the full height inside the margins.
        ivAssistant.getChangingPanel().setBounds(x, y, d.width - x - UIDef.RAND, d.height - 2 * UIDef.RAND);
      }
    });
  }

  private void addLine(XSLine line)
  {
    ivLines.add(line);
    ivLinesHeight += UIDef.LINE_HEIGHT + UIDef.INNER_RAND;
  }

  public void actionPerformed(ActionEvent e)
  {
    // "SEL" from the lines needs nothing here: the lines are read when the search starts.
    String comm = e.getActionCommand();
    // Only the assistant's button is handled; events from any other source are ignored.
    if (e.getSource() != ivAssistant.ivButton)
    {
      return;
    }
    if (SearchAssistant.COM_SEARCH.equals(comm))
    {
      // A fresh XSObject per search, so conditions from an earlier run never carry over.
      XSObject xobj = new XSObject();
      xobj.ivGroup = ivGroup;
      for (Iterator iter = ivLines.iterator(); iter.hasNext();)
      {
        ((XSLine)iter.next()).fillXSObject(xobj);
      }
      ivAssistant.performSearch(xobj);
    }
    else if (SearchAssistant.COM_STOP.equals(comm))
    {
      ivAssistant.stopIt();
    }
    else if (SearchAssistant.COM_CLEAR.equals(comm))
    {
      ivAssistant.clearIt();
    }
  }

  private void enableLines(boolean enable)
  {
    for (Iterator iter = ivLines.iterator(); iter.hasNext();)
    {
      ((XSLine)iter.next()).enable(enable);
    }
  }

  public void searchWillStart()
  {
    // The lines are locked while a search runs, so the criteria cannot be edited until it ends.
    enableLines(false);
  }

  public void searchWasStopped()
  {
    enableLines(true);
  }

  public void searchWasFinished()
  {
    enableLines(true);
  }

  public void tableWasCleared()
  {
    enableLines(true);
  }

  public void adaptToTab()
  {
    Inspector.adjustToTable(ivAssistant.getTableIfVisible());
  }

  /**
   * Ends a running server search and releases the lines.
   */
  public void dispose()
  {
    // The assistant is disposed of first, then each line. The list is cleared afterwards, so a
    // second dispose finds no lines.
    ivAssistant.dispose();
    for (Iterator iter = ivLines.iterator(); iter.hasNext();)
    {
      ((XSLine)iter.next()).dispose();
    }
    ivLines.clear();
  }
}
