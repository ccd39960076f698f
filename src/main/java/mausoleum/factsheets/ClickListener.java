/*
 * Turns mouse presses on the fact sheet component into navigation. Each press stores the link of
 * the element under the pointer in the owning FactSheetPanel's ivLink, and the panel's popup menu
 * actions read that link later. Links with the "ensembl_" or "mgi_" prefix go to LOAWeb.openUrl.
 * Other links are resolved through IDObjectMerker and shown in the same panel.
 */
package mausoleum.factsheets;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import mausoleum.inspector.actions.locus.LOAWeb;

/**
 * A plain press follows the link under the pointer. A right-button press opens the context
 * menu instead.
 */
class ClickListener extends MouseAdapter{

  final FactSheetPanel owner;

  ClickListener(FactSheetPanel panel){
    super();
    owner = panel;
  }

  public void mousePressed(MouseEvent e) {
    // Cleared first so that a press on empty space or on an element without a link leaves no stale
    // link for later menu actions.
    owner.ivLink = null;
    Object o = owner.ivComponent.getElementAt(e.getPoint(), -1);
    if (o instanceof PrintElementFactSheet){
      PrintElementFactSheet pe = (PrintElementFactSheet) o;
      owner.ivLink = pe.ivLink;
    }
    // A link counts only if it is non-blank after trimming. The default cursor comes back after
    // the try block even when an exception was caught and ignored.
    if (owner.ivLink != null && owner.ivLink.trim().length() != 0){
      owner.ivComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try{
        if (SwingUtilities.isRightMouseButton(e)){
          if (owner.ivLink.startsWith("ensembl_") || owner.ivLink.startsWith("mgi_")){
            // Kein Kontextmenü für Gen-Links
          } else{
            JComponent comp = (JComponent) e.getSource();
            owner.createMenu(true).show(comp,e.getX(), e.getY());
          }
        } else{
          // The prefix is stripped before the call: "ensembl_X" passes "X" with true, and "mgi_X"
          // passes "X" with false.
          if (owner.ivLink.startsWith("ensembl_")){
            LOAWeb.openUrl(true, owner.ivLink.substring("ensembl_".length(), owner.ivLink.length()));
          } else if (owner.ivLink.startsWith("mgi_")){
            LOAWeb.openUrl(false, owner.ivLink.substring("mgi_".length(), owner.ivLink.length()));
          } else{
            owner.gleicherTab(IDObjectMerker.getObjectsFromLink(owner.ivLink));
          }
        }
      } catch (Exception ex){
      }
      owner.ivComponent.setCursor(Cursor.getDefaultCursor());
    } else{
      owner.ivComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try{
        // With no link, a right press still opens the menu built with hasLink false, which holds
        // only the component's own popup items.
        if (SwingUtilities.isRightMouseButton(e)){
          JComponent comp = (JComponent) e.getSource();
          owner.createMenu(false).show(comp,e.getX(), e.getY());
        }
      } catch (Exception ex){
      }
      owner.ivComponent.setCursor(Cursor.getDefaultCursor());
    }
  }
}
