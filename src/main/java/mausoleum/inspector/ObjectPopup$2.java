package mausoleum.inspector;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ObjectPopup$2 extends MouseAdapter {
    final ObjectPopup popup;

    ObjectPopup$2( ObjectPopup popup) {
        this.popup = popup;
    }

    @Override
    public void mousePressed( MouseEvent e) {
        popup.dismiss( e);
    }
    @Override
    public void mouseExited( MouseEvent e) {
        popup.dismiss( null);
    }
}
