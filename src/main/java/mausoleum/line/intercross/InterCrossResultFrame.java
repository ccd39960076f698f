/*
 * Window that asks the server for an intercross report on two mice and shows the result. The
 * constructor builds the UI with both buttons disabled and sends the start command. If the answer
 * carries a ticket string, it starts a background thread that polls for the result with that
 * ticket. When a result arrives, showResult runs on the Swing event thread. It parses the mother
 * and father ID lists and the offspring rows, renders them as HTML and enables each button only if
 * its list is non-empty; the buttons then open mouse tables for those IDs.
 */
package mausoleum.line.intercross;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import mausoleum.helper.MausoleumImageStore;
import mausoleum.helper.Zeile;
import mausoleum.locus.LocusAndAlleles;
import mausoleum.mouse.Mouse;
import mausoleum.tables.TableFrameMouse;

/**
 * Ergebnis des Kreuzungsberichts: startet ihn auf dem Server (LINSICR), holt das Ergebnis
 * (LINGICR) und zeigt die passenden Muetter und Vaeter der Gruppe sowie die erwarteten
 * Nachkommen-Genotypen.
 */
public class InterCrossResultFrame extends JFrame implements Runnable
{
  private static final long serialVersionUID = -2409138816035219384L;

  /**
   * At most 300 polls one second apart, so the thread gives up after about five minutes without a
   * result.
   */
  private static final long POLL_MILLIS = 1000L;
  private static final int MAX_POLLS = 300;

  /**
   * Group fixed at construction and used for every request, for the mouse lookups and for the
   * genotype names.
   */
  private final String ivGroup = UserManager.getFirstGroup();
  private final JEditorPane ivPane = new JEditorPane("text/html", "");
  private final JButton ivMomButton = new JButton(Babel.get("SHOW_MOTHERS"));
  private final JButton ivDadButton = new JButton(Babel.get("SHOW_FATHERS"));
  /**
   * Ticket returned by the start command; the polling thread reads it and is started only once it
   * is set.
   */
  private String ivTicket = null;
  /**
   * Both start empty; showResult replaces them with the parsed IDs, which the button listeners
   * read.
   */
  private long[] ivMomIDs = new long[0];
  private long[] ivDadIDs = new long[0];

  public InterCrossResultFrame(Mouse mom, boolean momBreeder, boolean momUnknown, Mouse dad, boolean dadBreeder, boolean dadUnknown)
  {
    super(Babel.get("INTERCROSS_REPORT"));
    // A failing logo load is ignored so the window still opens.
    try
    {
      setIconImage(MausoleumImageStore.getLogo());
    }
    catch (Throwable t)
    {
      // ohne Logo
    }
    ivPane.setEditable(false);
    ivPane.setText("<HTML>" + Babel.get("PLEASE_WAIT") + "</HTML>");
    JPanel buttons = new JPanel(new GridLayout(1, 2));
    buttons.add(ivMomButton);
    buttons.add(ivDadButton);
    ivMomButton.setEnabled(false);
    ivDadButton.setEnabled(false);
    ivMomButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        showMice(ivMomIDs, Babel.get("SHOW_MOTHERS"));
      }
    });
    ivDadButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        showMice(ivDadIDs, Babel.get("SHOW_FATHERS"));
      }
    });
    getContentPane().add(new JScrollPane(ivPane), BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    setSize(500, 400);
    setLocationRelativeTo(null);
    // The window is shown before the start request is sent, so the wait text is visible meanwhile.
    setVisible(true);

    String com = getStartCommand(mom, momBreeder, momUnknown, dad, dadBreeder, dadUnknown);
    ObjectRequest or = RequestManager.sendCommandRequestAndGetAnswer(com, ivGroup);
    // Without a ticket string in the answer no polling thread starts, and the pane says the report
    // isn't possible.
    if (or != null && or.ivExtraObject instanceof String)
    {
      ivTicket = (String)or.ivExtraObject;
      new Thread(this).start();
    }
    else
      ivPane.setText("<HTML>" + Babel.get("REPORT_NOT_POSSIBLE") + "</HTML>");
  }

  /**
   * LINSICR VaterLinie MutterGenotyp MutterZucht MutterUnbekannt MutterLinie VaterGenotyp
   * VaterZucht VaterUnbekannt; ein fehlender Genotyp wird als "-" geschickt.
   */
  static String getStartCommand(Mouse mom, boolean momBreeder, boolean momUnknown, Mouse dad, boolean dadBreeder,
                                boolean dadUnknown)
  {
    StringBuilder msb = new StringBuilder("LINSICR ");
    msb.append(dad.getLong(Mouse.LINEID, 0L)).append(" ");
    msb.append(genotype(mom)).append(" ");
    msb.append(momBreeder ? "1" : "0").append(" ").append(momUnknown ? "1" : "0").append(" ");
    msb.append(mom.getLong(Mouse.LINEID, 0L)).append(" ");
    msb.append(genotype(dad)).append(" ");
    msb.append(dadBreeder ? "1" : "0").append(" ").append(dadUnknown ? "1" : "0");
    return msb.toString();
  }

  private static String genotype(Mouse m)
  {
    String s = LocusAndAlleles.getTransportString((LocusAndAlleles[])m.get(Mouse.LOCUSGENOTYPES));
    // A transport string of at most one character counts as no genotype and is sent as "-", which
    // keeps the field count of the command fixed.
    return s.length() > 1 ? s : "-";
  }

  public void run()
  {
    // Polling also stops once the window is disposed, since isDisplayable then turns false.
    for (int i = 0; i < MAX_POLLS && isDisplayable(); i++)
    {
      try
      {
        Thread.sleep(POLL_MILLIS);
      }
      catch (InterruptedException e)
      {
        // An interrupt ends polling without showing anything.
        return;
      }
      ObjectRequest or = RequestManager.sendCommandRequestAndGetAnswer("LINGICR " + ivTicket, ivGroup);
      // Only a String answer counts as the result; any other answer means trying again after the
      // next pause.
      if (or != null && or.ivExtraObject instanceof String)
      {
        final String res = (String)or.ivExtraObject;
        // The display update is handed to the event thread, since Swing components are to be
        // changed only there and not from this worker thread.
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            showResult(res);
          }
        });
        return;
      }
    }
  }

  private void showResult(String res)
  {
    StringBuilder offspring = new StringBuilder();
    DecimalFormat df = new DecimalFormat("0.0");
    // The result has one record per line, with fields split at '|'. "M|ids" and "F|ids" carry
    // comma-separated mother and father IDs. "O|p|genotype" carries an offspring probability and a
    // Base64 genotype. Other tags are skipped.
    Zeile lines = new Zeile(res, '\n');
    for (int i = 0; i < lines.size(); i++)
    {
      Zeile z = new Zeile(lines.getString(i, ""), '|');
      String tag = z.getString(0, "");
      if (tag.equals("M"))
        ivMomIDs = getIDs(z.getString(1, ""));
      else if (tag.equals("F"))
        ivDadIDs = getIDs(z.getString(1, ""));
      else if (tag.equals("O"))
      {
        // p is a fraction shown as a percent with one decimal: 0.125 becomes "12.5 %".
        double p = z.getDouble(1, 0.0);
        LocusAndAlleles[] arr = LocusAndAlleles.decodeFromTransportString(Base64Manager.getDecodedString(z.getString(2, "")));
        offspring.append("<tr><td>").append(LocusAndAlleles.getGenotypeString(arr, ivGroup)).append("</td><td align=right>")
          .append(df.format(p * 100.0)).append(" %</td></tr>");
      }
    }
    StringBuilder msb = new StringBuilder("<HTML><body>");
    msb.append("<b>").append(Babel.get("MOTHERS")).append(":</b> ").append(ivMomIDs.length).append("<br>");
    msb.append("<b>").append(Babel.get("FATHERS")).append(":</b> ").append(ivDadIDs.length).append("<br><br>");
    // The offspring table is left out when no O record came.
    if (offspring.length() != 0)
      msb.append("<b>").append(Babel.get("EXPECTED_OFFSPRING")).append("</b><table>").append(offspring).append("</table>");
    msb.append("</body></HTML>");
    ivPane.setText(msb.toString());
    // Each button becomes usable only if its list holds at least one ID.
    ivMomButton.setEnabled(ivMomIDs.length != 0);
    ivDadButton.setEnabled(ivDadIDs.length != 0);
  }

  private static long[] getIDs(String s)
  {
    Zeile z = new Zeile(s, ',');
    Vector v = new Vector();
    for (int i = 0; i < z.size(); i++)
    {
      // IDs not above 0 are dropped; e.g. "5,0,9" gives {5, 9}.
      long id = z.getLong(i, 0L);
      if (id > 0)
        v.add(new Long(id));
    }
    long[] res = new long[v.size()];
    for (int i = 0; i < res.length; i++)
      res[i] = ((Long)v.elementAt(i)).longValue();
    return res;
  }

  private void showMice(long[] ids, String title)
  {
    try
    {
      // Errors while loading or showing are logged and the window stays open; an empty or null
      // result opens no table.
      Vector mice = ObjectStore.getObjects(1, ids, ivGroup);
      if (mice != null && !mice.isEmpty())
        TableFrameMouse.displayMice(mice, title, title);
    }
    catch (Exception e)
    {
      Log.error("Problem showing intercross mice", e, InterCrossResultFrame.class);
    }
  }
}
