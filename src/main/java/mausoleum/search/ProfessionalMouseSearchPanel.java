/*
 * Puts a simple and a complex professional search panel on two tabs. Whenever the selected tab
 * changes, it points the inspector at the result table of the panel now shown.
 */
package mausoleum.search;

import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import mausoleum.gui.RequesterPane;
import mausoleum.inspector.Inspector;
import mausoleum.search.profisearch.panels.ProComplexSearchPanel;
import mausoleum.search.profisearch.panels.ProSearchPanel;
import mausoleum.search.profisearch.panels.ProSimpleSearchPanel;

/**
 * Profisuche mit zwei Reitern: einfache Kriterientabelle und komplexer Kriterienbaum.
 */
public class ProfessionalMouseSearchPanel extends RequesterPane implements SearchPanel
{
  private static final long serialVersionUID = 1335L;

  private final JTabbedPane ivTabbedPane = new JTabbedPane();

  public ProfessionalMouseSearchPanel()
  {
    super(new BorderLayout());
    ivTabbedPane.addTab(Babel.get("SIMPLE"), new ProSimpleSearchPanel());
    ivTabbedPane.addTab(Babel.get("COMPLEX"), new ProComplexSearchPanel());
    ivTabbedPane.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        adaptToTab();
      }
    });
    add(BorderLayout.CENTER, ivTabbedPane);
  }

  public void adaptToTab()
  {
    // The cast needs every tab to hold a ProSearchPanel; with no selected tab nothing is adjusted.
    ProSearchPanel psp = (ProSearchPanel)ivTabbedPane.getSelectedComponent();
    if (psp != null)
    {
      Inspector.adjustToTable(psp.ivAssistant.getTableIfVisible());
    }
  }
}
