package mausoleum.requester;

import de.mellerel.netobjects.util.Babel;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

import mausoleum.gui.MGButton;
import mausoleum.gui.NULLLayoutManager;
import mausoleum.gui.PermanentLabel;
import mausoleum.gui.RequesterPane;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.helper.WindowUtils;
import mausoleum.ui.UIDef;

/**
 * Basis der modalen Requester: ein RequesterPane mit absolut gesetzten Komponenten und den
 * Knoepfen OK ("OK") und Nein ("CANCEL").<br>
 * Der Aufrufer zeigt den Requester mit setVisible(true) (blockiert, da modal) und liest danach
 * <CODE>ivWarOK</CODE>. OK-Knopf, Enter oder ein direkter Aufruf gehen an OKPressed(); Nein oder
 * Schliessen des Fensters lassen ivWarOK auf false.
 */
public class BasicRequester extends JDialog implements ActionListener
{
  private static final long serialVersionUID = 4711234098234511L;

  public static final String OK_COMMAND = "OK";
  public static final String CANCEL_COMMAND = "CANCEL";

  public MGButton ivOkButton;
  public MGButton ivNoButton;
  public boolean ivWarOK = false;

  private RequesterPane ivPane;
  private NULLLayoutManager ivLayout;

  public BasicRequester(Frame owner, int innerWidth, int innerHeight)
  {
    this(owner, innerWidth, innerHeight, null);
  }

  public BasicRequester(Frame owner, int innerWidth, int innerHeight, String title)
  {
    // A null title becomes empty. The final true makes the dialog modal, so setVisible(true)
    // blocks until dispose.
    super(owner, title == null ? "" : title, true);
    init(innerWidth, innerHeight);
  }

  public BasicRequester(Dialog owner, int innerWidth, int innerHeight)
  {
    super(owner, "", true);
    init(innerWidth, innerHeight);
  }

  private void init(int innerWidth, int innerHeight)
  {
    // Negative sizes become 0 for the layout. Sizing and centering below are then skipped, so the
    // caller must call setInnerSize later.
    ivLayout = new NULLLayoutManager(Math.max(innerWidth, 0), Math.max(innerHeight, 0));
    ivPane = new RequesterPane(ivLayout);
    setContentPane(ivPane);
    setResizable(false);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    try
    {
      setIconImage(MausoleumImageStore.getLogo());
    }
    catch (Throwable t)
    {
      // ohne Logo geht es auch
    }

    // The OK button is labelled "YES" but sends OK_COMMAND.
    ivOkButton = MGButton.getRequesterButton(Babel.get("YES"));
    ivOkButton.setActionCommand(OK_COMMAND);
    ivOkButton.addActionListener(this);
    ivNoButton = MGButton.getRequesterButton(Babel.get("NO"));
    ivNoButton.setActionCommand(CANCEL_COMMAND);
    ivNoButton.addActionListener(this);

    // These are called from the constructor before subclass fields are initialised, so overrides
    // must not depend on such fields.
    if (okAndNoWanted())
    {
      ivPane.add(ivOkButton);
      ivPane.add(ivNoButton);
    }
    else if (onlyOKWanted())
    {
      ivPane.add(ivOkButton);
    }

    if (innerWidth >= 0 && innerHeight >= 0)
    {
      setInnerSize(innerWidth, innerHeight);
    }
  }

  //==============================================================================

  /** Ob OK- und Nein-Knopf gebraucht werden; wird im Konstruktor abgefragt. */
  public boolean okAndNoWanted()
  {
    return true;
  }

  /** Ob nur der OK-Knopf gebraucht wird (nur wenn okAndNoWanted() false ist). */
  public boolean onlyOKWanted()
  {
    return false;
  }

  public void OKPressed()
  {
    ivWarOK = true;
    // dispose ends the blocking setVisible(true) of the caller.
    dispose();
  }

  public void actionPerformed(ActionEvent e)
  {
    String com = e.getActionCommand();
    if (OK_COMMAND.equals(com))
    {
      OKPressed();
    }
    else if (CANCEL_COMMAND.equals(com))
    {
      ivWarOK = false;
      dispose();
    }
  }

  //==============================================================================

  public PermanentLabel addPermanentLabel(String text, int x, int y, int height)
  {
    return ivPane.addPermanentLabel(text, x, y, height);
  }

  public PermanentLabel addScaledPermanentLabel(String text, int x, int y, int height)
  {
    return addPermanentLabel(text, UIDef.getScaled(x), UIDef.getScaled(y), UIDef.getScaled(height));
  }

  public void addAndApplyBounds(Component c, int x, int y, int w, int h)
  {
    // The content pane is ivPane, whose null layout needs explicit bounds.
    getContentPane().add(c);
    c.setBounds(x, y, w, h);
  }

  public void applyBounds(Component c, int x, int y, int w, int h)
  {
    c.setBounds(x, y, w, h);
  }

  public void addAndApplyScaledBounds(Component c, int x, int y, int w, int h)
  {
    addAndApplyBounds(c, UIDef.getScaled(x), UIDef.getScaled(y), UIDef.getScaled(w), UIDef.getScaled(h));
  }

  public void applyScaledBounds(Component c, int x, int y, int w, int h)
  {
    applyBounds(c, UIDef.getScaled(x), UIDef.getScaled(y), UIDef.getScaled(w), UIDef.getScaled(h));
  }

  /**
   * Setzt die Groesse so, dass der Innenraum w x h ist, und zentriert das Fenster.
   */
  public void setInnerSize(int w, int h)
  {
    ivLayout.setWidth(w);
    ivLayout.setHeight(h);
    WindowUtils.bringUpCenteredDialog(this, w, h, false);
  }

  /** Enter in der Komponente wirkt wie der OK-Knopf, solange dieser aktiv ist. */
  public void addReturnEqualsOKKeyListener(Component c)
  {
    c.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent e)
      {
        // Enter is ignored while OK is disabled, so the key cannot bypass the button's state.
        if (e.getKeyCode() == KeyEvent.VK_ENTER && ivOkButton.isEnabled())
        {
          OKPressed();
        }
      }
    });
  }

}
