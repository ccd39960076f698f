/*
 * Shows a small borderless window with an HTML table of mouse details at a screen position. A
 * static reference tracks the card currently shown, so building a new card or clicking the current
 * one disposes the old one first.
 */
package mausoleum.mouse;

import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;

import mausoleum.line.Line;

/**
 * Kleine Karteikarte mit den Eckdaten der Maeuse an einer Bildschirmposition; ein Klick oder eine
 * neue Karte schliesst sie. Es gibt immer hoechstens eine.
 */
public class MouseIDCard extends JWindow
{
  private static final long serialVersionUID = 6215330742098120457L;

  private static MouseIDCard cvActual = null;

  public static synchronized void hideIt()
  {
    if (cvActual != null)
    {
      cvActual.setVisible(false);
      cvActual.dispose();
      cvActual = null;
    }
  }

  public MouseIDCard(Vector mice, Point screenPoint)
  {
    // The previous card is closed before this one is built; this card becomes the current one only
    // after packing, under the same class lock that hideIt uses.
    hideIt();
    JLabel label = new JLabel(getHTML(mice));
    label.setOpaque(true);
    label.setBackground(new Color(255, 255, 225));
    label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.darkGray),
                                                       BorderFactory.createEmptyBorder(4, 6, 4, 6)));
    label.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        hideIt();
      }
    });
    getContentPane().add(label, BorderLayout.CENTER);
    pack();
    if (screenPoint != null)
      setLocation(screenPoint);
    synchronized (MouseIDCard.class)
    {
      cvActual = this;
    }
    setVisible(true);
  }

  /**
   * Three rows per mouse: the report ID in bold, the line's browse name or a dash when there is no
   * line, and the genealogy string. A null vector gives an empty table.
   */
  static String getHTML(Vector mice)
  {
    StringBuilder msb = new StringBuilder("<HTML><table>");
    if (mice != null)
    {
      for (Iterator it = mice.iterator(); it.hasNext();)
      {
        Mouse m = (Mouse)it.next();
        Line line = m.getLine();
        msb.append("<tr><td><b>").append(m.getIDStringForReports(true)).append("</b></td></tr>");
        msb.append("<tr><td>").append(Babel.get("LINE")).append(": ").append(line != null ? line.getBrowseName() : "-").append("</td></tr>");
        msb.append("<tr><td>").append(m.getGenealogyString(false)).append("</td></tr>");
      }
    }
    msb.append("</table></HTML>");
    return msb.toString();
  }
}
