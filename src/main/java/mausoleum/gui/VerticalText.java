/*
 * Builds an icon whose text reads from bottom to top. The text is first drawn horizontally into a
 * transparent image sized to the text width plus a margin. That image is then drawn, rotated a
 * quarter turn counter-clockwise, into a second transparent image with width and height swapped.
 */
package mausoleum.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import mausoleum.helper.FontManager;
import mausoleum.ui.UIDef;

/**
 * VerticalText erzeugt ein Icon, dessen Text vertikal gezeichnet ist.
 */
public abstract class VerticalText {

	/**
	 * A zero alpha makes the pixel fully transparent, so its colour channels never show.
	 */
	private static final int COL_DURCHSICHTIG=new Color(255,0,0,0).getRGB();

	public static Icon getIcon(String text){
		int w=FontManager.stringWidth(text,FontManager.getFont("SSB14"));
		int rw=UIDef.getScaled(20);
		int rh=w+UIDef.getScaled(12);

		Image tres=prepareImage(rh,rw);

		Graphics2D g2d=(Graphics2D)tres.getGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(Color.black);
		g2d.setFont(FontManager.getFont("SSB14"));
		g2d.drawString(text,UIDef.getScaled(6),UIDef.getScaled(15));
		Image res=prepareImage(rw,rh);
		g2d=(Graphics2D)res.getGraphics();
		g2d.setColor(Color.black);
		// Translating down by rh and then rotating by minus a quarter turn maps a source point (x,
		// y) to (y, rh - x), so the start of the text ends up at the bottom.
		g2d.translate(0,rh);
		g2d.rotate(-Math.PI/2);
		g2d.drawImage(tres,0,0,null);
		return(new ImageIcon(res));
	}

	/** liefert als Image ein fertiges, durchsichtiges Rechteck der uebergebenen Groesse */
	private static Image prepareImage(int w, int h){
		BufferedImage img=new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
		DataBuffer db=img.getRaster().getDataBuffer();
		for(int x=0;x<w;x++)
			for(int y=0;y<h;y++){
				// For TYPE_INT_ARGB the buffer holds one int per pixel in rows of w, so y * w + x
				// addresses pixel (x, y).
				int pos=y*w+x;
				db.setElem(pos,COL_DURCHSICHTIG);
			}

		return(img);
	}

}
