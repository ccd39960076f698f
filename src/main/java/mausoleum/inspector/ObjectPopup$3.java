package mausoleum.inspector;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class ObjectPopup$3 extends MouseMotionAdapter {
    final ObjectPopup popup;

    ObjectPopup$3( ObjectPopup popup) {
        this.popup = popup;
    }

    @Override
    public void mouseMoved( MouseEvent e) {
        // Moving outside the three columns or the row range closes the popup; repaints only when
        // the hovered cell changes.
        int col = popup.ivTable.columnAtPoint( e.getPoint());
        int row = popup.ivTable.rowAtPoint( e.getPoint());
        if( col < 0 || col >= 3 || row < 0 || row >= popup.ivRows) popup.dismiss( null);
        else
        {
          if( popup.ivHighlightPoint.x != col || popup.ivHighlightPoint.y != row)
          {
            popup.ivHighlightPoint.x = col;
            popup.ivHighlightPoint.y = row;
            popup.ivTable.repaint();
          }
        }
    }
}
