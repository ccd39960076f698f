/*
 * Shows a rendered label image of one cage as a single shared tooltip, with a strip at the bottom
 * carrying a print hint that is visible only while the tooltip has focus. The tooltip is focusable
 * so that pressing P prints the shown cage on the last used label printer. Setting the cage
 * rebuilds the image only when visible; otherwise prepareToShow builds it and reports whether
 * there is anything to show. Cage, image and preferred size are read and changed under the MUTEX2
 * lock.
 */
package mausoleum.gui;

import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JToolTip;

import mausoleum.cage.Cage;
import mausoleum.helper.FocusHoler;
import mausoleum.helper.FontManager;
import mausoleum.main.DefaultManager;
import mausoleum.printing.labelprinters.LabelPrinter;
import mausoleum.requester.LabelPrintRequester;
import mausoleum.ui.UIDef;

public class CageCardToolTip extends JToolTip{
    private static final long serialVersionUID = 11861816L;
    public static final CageCardToolTip INSTANCE = new CageCardToolTip();
    
    private static final String SUB_LABEL = Babel.get("P_TO_PRINT");
    public static final String MUTEX = "MUTEX";
    public static final String MUTEX2 = "MUTEX2";
    
    private static final int UNTEN_EXTRA = UIDef.getScaled(20);
    
    private static final Dimension DEFAULT_DIM = new Dimension(UIDef.getScaled(100), UIDef.getScaled(100));
    private static final Dimension IMAGE_DIM = new Dimension(UIDef.getScaled(200), UIDef.getScaled(100));
    
    /**
     * Static, so the image is shared by all instances; the previous image is passed back to
     * getTooltipImage on the next build.
     */
    private static BufferedImage cvImage = null;
    private static BufferedImage cvAltesImage = null;
    
    /**
     * -1 until the hint is first measured; the width is then cached for every later build.
     */
    private static int cvSubLabelWidth = -1;
    
    private Cage ivCage = null;
    
    //Um auf Keyboard Events auf das ToolTip zu reagieren
    @Override
	protected void processKeyEvent(KeyEvent e) {
		int eventId = e.getID();
		
		// Only key presses are handled, and the event is not passed on to the default key
		// processing.
		if(eventId == KeyEvent.KEY_PRESSED) {
				char kp = e.getKeyChar();
				if((kp == 'P' || kp == 'p') && ivCage != null) {
					Vector<Cage> cages = new Vector<>();
					cages.add(ivCage);
					LabelPrinter.printIt(cages, LabelPrintRequester.getLastUsedLabelPrinter());
				}
		}
		
	}
    
    public void setCage(Cage c) {
        synchronized(MUTEX2) {
            ivCage = c;
            if(isVisible()) {
                prepareImage();
                repaint();
            }
        }
    }
    
    @Override
	public boolean isFocusable() {
		return true;
	}
    
    public boolean prepareToShow() {
    	synchronized(MUTEX2) {
	        prepareImage();
	        // A null image means nothing is shown and no focus holder is started.
	        if(cvImage != null) {
	        	
	        	FocusHoler.startCageCartFocusHoler(this, 50);
	            
	            return true;
	        }
	        return false;
    	}
    }
    
    private synchronized void prepareImage() {
        if(ivCage != null) {
            BufferedImage img 
              = LabelPrinter.getTooltipImage(ivCage, UNTEN_EXTRA, cvAltesImage, DefaultManager.getCageTooltipZoom());
            if(img != null) {
                cvAltesImage = img;
                final int w = img.getWidth();
                final int h = img.getHeight();
                // Top of the bottom strip; the strip is cleared and a separator drawn at this row
                // before the hint is centred, e.g. a 200-wide image and 60-wide text start at 70.
                final int y = h - UNTEN_EXTRA;
                
                final Graphics g = img.getGraphics();
                g.setColor(UIDef.TOOLTIP_BACKGROUND);
                g.fillRect(0, y + 1, w, UNTEN_EXTRA);
                
                g.setColor(Color.black);
                g.drawLine(0, y, w, y);
                
                g.setFont(FontManager.getFont("SSB12"));
                int sw = cvSubLabelWidth;
                if(sw < 0) {
                    final FontMetrics fm = g.getFontMetrics();
                    cvSubLabelWidth = fm.stringWidth(SUB_LABEL);
                    sw = cvSubLabelWidth;
                }
                g.drawString(SUB_LABEL, (w - sw) / 2, y + UIDef.getScaled(14));
                
                g.drawRect(0, 0, w - 1, h - 1);
                
                // IMAGE_DIM is changed in place to the image size, which getPreferredSize returns
                // while a cage and image are set.
                IMAGE_DIM.width = w;
                IMAGE_DIM.height = h;
            }
            // A null image also clears the cache; with no cage the previous image stays.
            cvImage = img;
        }
    }
    
    @Override
	public void paint(Graphics g) {
        synchronized(MUTEX2){
            if(ivCage != null) {
                if(cvImage != null) {
                    g.drawImage(cvImage, 0, 0, null);
                    // Without focus the drawn hint is covered again with background, keeping the
                    // separator and outer border.
                    if(!hasFocus()) {
                    	final int w = getWidth();
                        final int h = getHeight();
                        final int y = h - UNTEN_EXTRA;
                        g.setColor(UIDef.TOOLTIP_BACKGROUND);
                        g.fillRect(0, y + 1, w, UNTEN_EXTRA);
                        g.setColor(Color.black);
                        g.drawLine(0, y, w, y);
                        g.drawRect(0, 0, w - 1, h - 1);
                        
                    }
                }
                else {
                    g.setColor(UIDef.TOOLTIP_BACKGROUND);
                    g.fillRect(0, 0, getSize().width, getSize().height);
                }
            }
        }
    }
    
    @Override
	public Dimension getPreferredSize() {
        synchronized(MUTEX2) {
            if(ivCage != null && cvImage != null) {
                return IMAGE_DIM;
            }
            return DEFAULT_DIM;
        }
    }
}
