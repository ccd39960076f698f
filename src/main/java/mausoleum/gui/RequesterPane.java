/*
 * A panel that paints a background image from the image store over its whole size, then its
 * PermanentLabel texts in black, then its child components. Labels are added through
 * addPermanentLabel into a list created on first use. The label is returned so the caller can
 * change its visibility later.
 */
package mausoleum.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.util.Vector;

import javax.swing.JPanel;

import mausoleum.helper.MausoleumImageStore;

/**
 * Container fuer Requester mit einer gemalten Hintergrundgrafik.
 */
public class RequesterPane extends JPanel {
    private static final long serialVersionUID = -1227253356146260952L;
    private Vector ivPermanents = null;
    private String ivImageKey;

    public RequesterPane(LayoutManager layout) {
        // Uses "inspectorButton" as the image key when none is given.
        this(layout, "inspectorButton");
    }
    
    public RequesterPane(LayoutManager layout, String imgKey) {
        super(layout);
        ivImageKey = imgKey;
    }
    
    public PermanentLabel addPermanentLabel(String s, int x, int y, int height) {
        PermanentLabel pl = new PermanentLabel(s, x, y, height);
        if (ivPermanents == null) {
            ivPermanents = new Vector();
        }
        ivPermanents.addElement(pl);
        return pl;
    }
    
    /**
     * Adds with an empty constraint string, which the layout receives in addLayoutComponent.
     */
    public void addC(Component c) {
        super.add("",c);
    }
    
    @Override
    public void paint(Graphics g) {
        // Because paint is replaced, JPanel's own background and border painting do not run; only
        // the image, the labels and the children appear, in that order.
        MausoleumImageStore.fillDimWithImage(g, ivImageKey, getSize());
        if ((ivPermanents != null) && (ivPermanents.isEmpty() == false)) {
            g.setColor(Color.black);
            for (int i = 0; i < ivPermanents.size(); i++) {
                PermanentLabel pl = (PermanentLabel)ivPermanents.elementAt(i);
                pl.paint(g);
            }
        }
        super.paintChildren(g);
    }
}
