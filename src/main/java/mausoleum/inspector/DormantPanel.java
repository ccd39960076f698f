/*
 * Puts the client into a dormant state after inactivity and offers a way back out. startWatchDog
 * starts a background thread that checks every three minutes whether the time since the last
 * actionDone call exceeds the configured threshold. If it does and the Inspector is awake, the
 * thread shows a DormantRequester and then either sends the Inspector to sleep or resets the idle
 * clock. The panel shows the dormant notice with awake and exit buttons, which act only while the
 * Inspector is not awake.
 */
package mausoleum.inspector;

import de.mellerel.netobjects.util.Babel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

import mausoleum.gui.MGButton;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.gui.TextWrapComponent;
import mausoleum.helper.FontManager;
import mausoleum.ui.UIDef;
import mausoleum.util.Standards;

public class DormantPanel extends JPanel
{
  private static final long serialVersionUID = 1234234L;

  private static final long CHECK_INTERVALL = 3 * 60 * 1000;
  private static final long WATCH_INTERVALL = Standards.getDormantThresholdInMillis();

  private static boolean cvWatchDogStarted = false;
  /**
   * Shared idle clock: set when the class loads and refreshed by actionDone; the watchdog compares
   * the current time against it.
   */
  private static long cvLastAction = System.currentTimeMillis();

  private final TextWrapComponent ivText = new TextWrapComponent(Babel.get("DORMANT_MODE"), FontManager.getFont("SSB14"));
  private final MGButton ivAwakeButton = MGButton.getInspectorActionButton(Babel.get("AWAKE"), "awake");
  private final MGButton ivExitButton = MGButton.getInspectorActionButton(Babel.get("EXIT_CLIENT"), "exit");

  public static void startWatchDog()
  {
    // The flag stops repeated calls from starting a second watchdog thread.
    if(!cvWatchDogStarted)
    {
      new Thread(new Runnable()
      {
        public void run()
        {
          while(true)
          {
            try { Thread.sleep(CHECK_INTERVALL); } catch(Exception ex) {}

            if(System.currentTimeMillis() - cvLastAction > WATCH_INTERVALL)
            {
              Inspector inspector = Inspector.getInspectorIfThere();
              if(inspector != null && inspector.isAliveAndAwake()) // nur im Inspector
              {
                DormantRequester smr = new DormantRequester();
                // Declining counts as activity, so the next prompt comes only after another full
                // idle threshold.
                if(smr.ivWarOK) inspector.goToSleep();
                else            actionDone();
              }
            }
          }
        }
      }).start();
      cvWatchDogStarted = true;
    }
  }

  public static void actionDone()
  {
    cvLastAction = System.currentTimeMillis();
  }

  public DormantPanel()
  {
    super();

    setLayout(new SimpleLayoutManager()
    {
      public void layoutContainer(Container arg0)
      {
        Dimension d = arg0.getSize();
        int y = 0;
        int x = 0;
        // The text first gets the full width so that generateElements can wrap it and report the
        // height it needs.
        ivText.setSize(d.width, 100);
        ivText.generateElements();
        int th = ivText.getNecessaryHeight();
        ivText.setBounds(x, y, d.width, th);

        // Buttons stack from the bottom: exit sits on the bottom edge, and awake sits one button
        // height plus Inspector.RAND above it.
        y = d.height - UIDef.BUT_HEIGHT;
        ivExitButton.setBounds(x, y, d.width, UIDef.BUT_HEIGHT);
        y -= UIDef.BUT_HEIGHT + Inspector.RAND;
        ivAwakeButton.setBounds(x, y, d.width, UIDef.BUT_HEIGHT);
      }
    });
    setOpaque(false);

    ivText.setOrientation(1112);
    add(ivText);

    ivExitButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        Inspector inspector = Inspector.getInspectorIfThere();
        if(inspector != null && !inspector.isAliveAndAwake()) // nur im Inspector
        {
          Inspector.exit();
        }
      }
    });
    add(ivExitButton);

    ivAwakeButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        Inspector inspector = Inspector.getInspectorIfThere();
        if(inspector != null && !inspector.isAliveAndAwake()) // nur im Inspector
        {
          inspector.awake();
        }
      }
    });
    add(ivAwakeButton);
  }
}
