package mausoleum.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/**
 * Basis fuer Layouts, die nur layoutContainer selbst schreiben: die Komponenten werden dort von
 * Hand gesetzt. Die bevorzugte und minimale Groesse ist die aktuelle Groesse des Containers.
 */
public abstract class SimpleLayoutManager implements LayoutManager
{
  public SimpleLayoutManager()
  {
  }

  public void addLayoutComponent(String name, Component comp)
  {
  }

  public void removeLayoutComponent(Component comp)
  {
  }

  public Dimension preferredLayoutSize(Container parent)
  {
    // Reporting the current size means a parent layout never resizes this container because of its
    // children. A container that has never been laid out reports 0 x 0.
    return parent.getSize();
  }

  public Dimension minimumLayoutSize(Container parent)
  {
    return parent.getSize();
  }

  public abstract void layoutContainer(Container parent);
}
