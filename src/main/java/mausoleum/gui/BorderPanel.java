/*
 * Draws a titled, engraved frame around one embedded container, acting as its own layout manager
 * to place that container inside the frame. Each edge is a pair of lines one pixel apart, white
 * then black on the top and left and the reverse on the bottom and right. The top edge leaves a
 * gap where the title is written. Replacing the inner container re-lays out and repaints, and
 * every setBounds call lays out at once.
 */
package mausoleum.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.LayoutManager;

import mausoleum.helper.FontManager;
import mausoleum.ui.UIDef;

public class BorderPanel extends Container implements LayoutManager {
    private static final long serialVersionUID = -5812295499228207134L;
    
    private static final int RAND = UIDef.getScaled(7);
    private static final int EXTRA = UIDef.getScaled(4);
    public static final int INTERVALL = 0;
    
    public static final int BREITEN_DELTA = 2 * RAND;
    public static final int HOEHEN_DELTA = 2 * RAND + UIDef.getScaled(8);
    /**
     * Returned as both minimum and preferred size, the same object for every panel.
     */
    private static Dimension cvMiniDim = new Dimension(200, 200);
    
    
    private Container ivInnerContainer = null;
    private String ivText = null;
    private Font ivFont = FontManager.getFont("SSP11");
    
    /** Einbetten eines Containers in einem einkantigen Rahmen.
     * @param p
     *		  Der zu umrahmende Container.
     * @param titel
     *		  Der Titel des Rahmens.
     */
    public BorderPanel(Container p, String titel) {
        this(p, titel, FontManager.getFont("SSP11"));
    }
    
    /** Einbetten eines Containers in einem einkantigen Rahmen.
     * @param p
     *		  Der zu umrahmende Container.
     * @param titel
     *		  Der Titel des Rahmens.
     * @param f
     * 		  Font fr Titel.
     */
    public BorderPanel(Container p, String titel, Font f) {
        super();
        // The panel is its own LayoutManager, so the container added below is placed by
        // layoutContainer.
        setLayout(this);
        ivInnerContainer = p;
        // A null container leaves the frame empty, and layoutContainer then does nothing.
        if (p != null)
            add(p);
        ivText = titel;
        ivFont = f;
    }
    
    /** Tausch der eingebetteten Komponente. */
    public void setNewPanel(Container c) {
        if (ivInnerContainer != null)
            remove(ivInnerContainer);
        ivInnerContainer = c;
        if (ivInnerContainer != null)
            add(ivInnerContainer);
        validate();
        repaint();
    }
    
    /** Auslesen der eingebetteten Komponente. */
    public Container getPanel() {
        return ivInnerContainer;
    }
    
    // Beim Neuzeichnen ohne Flackern.
    public void update(Graphics g) {
        paint(g);
    }
    
    @Override public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        // Lays out at once instead of waiting for a validate, so the inner container follows every
        // resize.
        layoutContainer(this);
    }
    
    public void paint(Graphics g) {
	
	Dimension td = getSize();
	
	
	g.setFont(ivFont);
	FontMetrics mfm = g.getFontMetrics();
	// The title width sets where the top line resumes: the gap runs from 10 to 10 plus the width
	// plus 2·EXTRA scaled units, and the text starts EXTRA into it so it has equal padding on both
	// sides.
	int tw = mfm.stringWidth(ivText);
	
	g.setColor(Color.white);
	
	g.drawLine(0, UIDef.getScaled(4) + INTERVALL, UIDef.getScaled(10), UIDef.getScaled(4) + INTERVALL);
	g.drawLine(UIDef.getScaled(10) + tw + 2 * EXTRA, UIDef.getScaled(4) + INTERVALL, td.width - 1 - INTERVALL, UIDef.getScaled(4) + INTERVALL);
	g.drawLine(0, UIDef.getScaled(4) + INTERVALL, 0, td.height - 1 - INTERVALL);
	
	g.setColor(Color.black);
	
	g.drawLine(td.width - 1 - INTERVALL, td.height - 1 - INTERVALL, td.width - 1 - INTERVALL, UIDef.getScaled(4) + INTERVALL);
	g.drawLine(td.width - 1 - INTERVALL, td.height - 1 - INTERVALL, 0, td.height - 1 - INTERVALL);
	
	
	g.setColor(Color.black);
	g.drawLine(1, UIDef.getScaled(4) + 1 + INTERVALL, UIDef.getScaled(10), UIDef.getScaled(4) + 1 + INTERVALL);
	g.drawLine(UIDef.getScaled(10) + tw + 2 * EXTRA, UIDef.getScaled(4) + 1 + INTERVALL, td.width - 2 - INTERVALL, UIDef.getScaled(4) + 1 + INTERVALL);
	g.drawLine(1, UIDef.getScaled(4) + 1 + INTERVALL, 1, td.height - 2 - INTERVALL);
	
	g.setColor(Color.white);
	
	g.drawLine(td.width - 2 - INTERVALL, td.height - 2 - INTERVALL, td.width - 2 - INTERVALL, 5);
	g.drawLine(td.width - 2 - INTERVALL, td.height - 2 - INTERVALL, 1, td.height - 2 - INTERVALL);
	
	g.setColor(Color.black);
	g.drawString(ivText, UIDef.getScaled(10) + EXTRA, mfm.getMaxAscent() - UIDef.getScaled(2));
	// Children are painted last so they sit on top of the frame lines.
	super.paintComponents(g);
    }
    
	public void addLayoutComponent(String name, Component comp) {
		//Interface aufrechterhalten
	}
	
    public void layoutContainer(Container parent) {
        if (ivInnerContainer != null) {
            Dimension d = parent.getSize();
            // The top inset adds the title font size so the inner area starts below the title; if
            // getScaled leaves values unchanged, a 300 by 200 panel with a size-12 font places it
            // at 7, 17 with size 286 by 178.
            ivInnerContainer.setBounds(RAND, RAND + ivFont.getSize() - UIDef.getScaled(2),
                    d.width - BREITEN_DELTA, d.height - HOEHEN_DELTA);
        }
    }
    
    public Dimension minimumLayoutSize(Container parent) {
        return cvMiniDim;
    }
    
    public Dimension preferredLayoutSize(Container parent) {
        return cvMiniDim;
    }
    
	public void removeLayoutComponent(Component comp) {
		//Interface aufrechterhalten
	}
}
