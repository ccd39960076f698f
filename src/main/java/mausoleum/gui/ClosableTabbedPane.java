package mausoleum.gui;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Ein JTabbedPane, dessen Reiter der Benutzer mit einem kleinen "x" im Reiterkopf schliessen kann.
 * Ein geschlossener Inhalt wird, wenn gewuenscht, mit mDispose() aufgeraeumt.
 */
public class ClosableTabbedPane extends JTabbedPane
{
  private static final long serialVersionUID = 3409812734091823L;

  private final boolean ivClosable;
  private final boolean ivDisposeOnClose;

  /**
   * @param closable ob die Reiter einen Schliessknopf bekommen
   * @param disposeOnClose ob ein geschlossener Inhalt, der MDisposable ist, mDispose() erhaelt
   */
  public ClosableTabbedPane(boolean closable, boolean disposeOnClose)
  {
    ivClosable = closable;
    ivDisposeOnClose = disposeOnClose;
  }

  public void insertTab(String title, javax.swing.Icon icon, Component component, String tip, int index)
  {
    // JTabbedPane's addTab methods go through insertTab, so every tab gets the header. It is set
    // after the super call because the index must exist first.
    super.insertTab(title, icon, component, tip, index);
    if (ivClosable)
    {
      setTabComponentAt(index, new TabHeader(title, component));
    }
  }

  public void setTitleAt(int index, String title)
  {
    // The tab displays the header's label rather than the pane's title, so the label has to follow
    // the new title.
    super.setTitleAt(index, title);
    Component header = getTabComponentAt(index);
    if (header instanceof TabHeader)
    {
      ((TabHeader) header).ivLabel.setText(title);
    }
  }

  /** Waehlt den zuletzt angefuegten Reiter. */
  public void selectLastTab()
  {
    if (getTabCount() > 0)
    {
      setSelectedIndex(getTabCount() - 1);
    }
  }

  /** Die Inhalte aller Reiter in ihrer Reihenfolge. */
  public Component[] getAllTabComponents()
  {
    Component[] res = new Component[getTabCount()];
    for (int i = 0; i < res.length; i++)
    {
      res[i] = getComponentAt(i);
    }
    return res;
  }

  /** Schliesst den Reiter mit dem Inhalt comp. */
  public void closeTab(Component comp)
  {
    int index = indexOfComponent(comp);
    // A component that is not in this pane is ignored.
    if (index >= 0)
    {
      // The tab is removed before mDispose, so the content is already out of the pane when it is
      // disposed.
      removeTabAt(index);
      if (ivDisposeOnClose && comp instanceof MDisposable)
      {
        ((MDisposable) comp).mDispose();
      }
    }
  }

  /** Reiterkopf: Titel und Schliessknopf. */
  private class TabHeader extends JPanel
  {
    private static final long serialVersionUID = 1L;
    final JLabel ivLabel;

    TabHeader(String title, final Component content)
    {
      super(new FlowLayout(FlowLayout.LEFT, 2, 0));
      // Transparent so the tab's own background shows through.
      setOpaque(false);
      ivLabel = new JLabel(title);
      add(ivLabel);
      JButton close = new JButton("x");
      close.setMargin(new Insets(0, 2, 0, 2));
      close.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 1));
      close.setContentAreaFilled(false);
      // Not focusable, so a click does not take focus away from the tab content.
      close.setFocusable(false);
      close.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // The tab is closed by its content rather than its index, because the index shifts as
          // other tabs are added or removed.
          closeTab(content);
        }
      });
      add(close);
    }
  }
}
