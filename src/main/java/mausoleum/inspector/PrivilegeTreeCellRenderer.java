package mausoleum.inspector;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import mausoleum.helper.FontManager;
import mausoleum.helper.ImageProvider;

/**
 * TreeCell-Renderer fuer PrivilegeNodes: Wurzel, Kategorien mit der Anzahl
 * gewaehrter Privilegien und Privilegien mit Haekchen-Icon.
 */
public class PrivilegeTreeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer
{
   private static final long serialVersionUID = 1L;


   /**
    * Formatiert 1 Zelle; muss schon wegen der Bearbeitung
    * von selected explizit geschrieben werden.
    */
   public Component getTreeCellRendererComponent(
         JTree tree,
         Object value,
         boolean isSelected,
         boolean expanded,
         boolean leaf,
         int row,
         boolean hatFocus)
   {
      // ohne isSelected, fuer sonstiges Verhalten ok
      // ankuppeln an Superklasse.
      super.getTreeCellRendererComponent(tree, value, false, expanded, leaf, row, false);

      if (value instanceof PrivilegeNode)
      {
         PrivilegeNode pdo = (PrivilegeNode) value;
         // A node with no parent is the root: it shows the bare name in bold with no icon.
         if (pdo.ivSuperNode == null)
         {
            setText(pdo.ivPrivilegeDisplay);
            setIcon(null);
            setFont(FontManager.getFont("SSB11"));
         } else if (pdo.ivPrivilege == null)
         {
            int grantedKids = pdo.countGrantedKids();
            // Categories show how many direct children are granted; with none granted the font is
            // plain instead of bold.
            setText(new StringBuffer(String.valueOf(pdo.ivPrivilegeDisplay)).append(" (").append(grantedKids).append(")").toString());
            setIcon(null);
            setFont(FontManager.getFont(grantedKids != 0 ? "SSB11" : "SSP11"));
         } else
         {
            setText(pdo.ivPrivilegeDisplay);
            // Privileges show a checkbox icon and bold text when granted, and a plain one when
            // not.
            setIcon(pdo.ivGranted ? ImageProvider.CHECK_SEL_ICON : ImageProvider.CHECK_UNSEL_ICON);
            setFont(FontManager.getFont(pdo.ivGranted ? "SSB11" : "SSP11"));
         }
      } // if
      setBorder(null);
      return this;
   } // getTreeCellRendererComponent


} // class PrivilegeTreeCellRenderer
