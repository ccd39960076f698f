package mausoleum.inspector;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ObjectPopup$5 extends FocusAdapter {
    final ObjectPopup popup;

    ObjectPopup$5( ObjectPopup popup) {
        this.popup = popup;
    }

    @Override
    public void focusLost( FocusEvent e) {
        popup.dismiss( null);
    }
}
