/*
 * Shows the pages of a FactSheetPrinter in a scrollable window. The anonymous canvas asks
 * getFaktor for a scale and uses it for two things: its preferred size, and scaling the Graphics
 * before the printer draws the current page. ivAktPage is the state shared between the buttons and
 * the canvas. actionPerformed maps each action command to setPage, which stores the page, enables
 * the buttons for the reachable directions, and revalidates and repaints the canvas. The print
 * button hands over to the printer's printIt.
 */
package mausoleum.factsheets;

import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import mausoleum.gui.MGButton;
import mausoleum.helper.FontManager;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.helper.WindowUtils;
import mausoleum.ui.UIDef;

/**
 * Shows the pages of a FactSheetPrinter one at a time, scaled to the window's width, with page
 * navigation and a print button. The constructor builds and shows the window.
 */
public class FactSheetPrintPreviewFrame extends JFrame implements ActionListener
{
  private static final long serialVersionUID = 4712L;

  private final FactSheetPrinter ivPrinter;
  private final JComponent ivCanvas;
  private final MGButton ivFirstButton, ivPrevButton, ivNextButton, ivLastButton;
  /**
   * Zero-based index of the page the canvas paints. Only setPage changes it, and the title shows
   * it plus one.
   */
  private int ivAktPage = 0;

  public FactSheetPrintPreviewFrame(FactSheetPrinter fsp)
  {
    ivPrinter = fsp;
    setIconImage(MausoleumImageStore.getLogo());
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    ivCanvas = new JComponent()
    {
      private static final long serialVersionUID = 1L;

      // Take a page 595 units wide in a viewport 1190 pixels wide: getFaktor gives 2.0, so the
      // preferred size is twice the page format. The revalidate in setPage makes the scroll pane
      // ask again.
      public Dimension getPreferredSize()
      {
        PageFormat pf = ivPrinter.ivPageFormat;
        double faktor = getFaktor();
        return new Dimension((int)(pf.getWidth() * faktor), (int)(pf.getHeight() * faktor));
      }

      public void paint(Graphics g)
      {
        PageFormat pf = ivPrinter.ivPageFormat;
        double faktor = getFaktor();
        Graphics2D g2d = (Graphics2D)g;
        // Scaling first lets the printer draw in page-format units, and the white fill then covers
        // exactly the page area in those units.
        g2d.scale(faktor, faktor);
        g.setColor(Color.white);
        g.fillRect(0, 0, (int)pf.getWidth(), (int)pf.getHeight());
        try
        {
          ivPrinter.print(g, pf, ivAktPage);
        }
        catch (Exception ex)
        {
          // A page that throws is only logged, so the canvas keeps whatever was drawn before the
          // failure.
          Log.error("Problem at fact sheet preview", ex, FactSheetPrintPreviewFrame.class);
        }
        // Dividing the scale back out returns the Graphics to the scale it came in with.
        g2d.scale(1.0 / faktor, 1.0 / faktor);
      }
    };
    JPanel buttons = new JPanel(new FlowLayout());
    ivFirstButton = createButton(buttons, "PRINT_FIRST", "FIRST");
    ivPrevButton = createButton(buttons, "PRINT_PREVIOUS", "PREV");
    ivNextButton = createButton(buttons, "PRINT_NEXT", "NEXT");
    ivLastButton = createButton(buttons, "PRINT_LAST", "LAST");
    createButton(buttons, "PRINT", "PRINT");
    getContentPane().add(BorderLayout.CENTER, new JScrollPane(ivCanvas));
    getContentPane().add(BorderLayout.SOUTH, buttons);
    // setPage enables the buttons, so it has to come after they are created; it also sets the
    // first title.
    setPage(0);
    PageFormat pf = fsp.ivPageFormat;
    // The window gets the unscaled page-format size plus margins and the button row's height.
    WindowUtils.setSizeAndCenterOnScreen(this, (int)pf.getWidth() + 4 * UIDef.RAND, (int)pf.getHeight() + UIDef.BUT_HEIGHT + 8 * UIDef.RAND);
    WindowUtils.bringUpFrame(this);
  }

  /** The scale that fits the page to the width of the scroll pane's viewport. */
  private double getFaktor()
  {
    // Before the canvas has a parent with a width, the width is 0 and the scale falls back to 1.0.
    int width = ivCanvas.getParent() != null ? ivCanvas.getParent().getWidth() : 0;
    return width > 0 ? width / ivPrinter.ivPageFormat.getWidth() : 1.0;
  }

  /**
   * babel is the label's text key and ac the command that actionPerformed compares. Every button
   * reports to this frame.
   */
  private MGButton createButton(JPanel panel, String babel, String ac)
  {
    MGButton but = new MGButton(Babel.get(babel));
    but.setActionCommand(ac);
    but.addActionListener(this);
    but.setFont(FontManager.getFont("SSB12"));
    panel.add(but);
    return but;
  }

  private void setPage(int page)
  {
    ivAktPage = page;
    // With three pages, last is 2: on page 0 only Next and Last are enabled, and on page 2 only
    // First and Prev. With one page all four are disabled.
    int last = ivPrinter.getNumberOfPages() - 1;
    ivFirstButton.setEnabled(page > 0);
    ivPrevButton.setEnabled(page > 0);
    ivNextButton.setEnabled(page < last);
    ivLastButton.setEnabled(page < last);
    setTitle("Print Preview Page " + (page + 1));
    ivCanvas.revalidate();
    ivCanvas.repaint();
  }

  public void actionPerformed(ActionEvent e)
  {
    String comm = e.getActionCommand();
    // PREV and NEXT move relative to ivAktPage; staying in range relies on the enabling done in
    // setPage.
    if (comm.equals("FIRST")) setPage(0);
    else if (comm.equals("PREV")) setPage(ivAktPage - 1);
    else if (comm.equals("NEXT")) setPage(ivAktPage + 1);
    else if (comm.equals("LAST")) setPage(ivPrinter.getNumberOfPages() - 1);
    else if (comm.equals("PRINT")) ivPrinter.printIt();
  }
}
