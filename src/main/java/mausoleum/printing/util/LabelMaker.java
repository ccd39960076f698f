/*
 * Paints short text boxes, including numbers and dates, onto a Graphics2D by configuring one
 * shared off-screen JLabel and painting it at the requested spot. The number and date overloads
 * turn their value into text and pass it down to the full make. That method sets text, font,
 * colours, bounds, alignment, opacity and border before each paint, so no setting carries over
 * from an earlier call.
 */
package mausoleum.printing.util;

import de.mellerel.netobjects.util.MyDate;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.border.LineBorder;

import mausoleum.helper.DatumFormat;

public class LabelMaker {

	/**
	 * Never added to a container and used only as a painter, so every call depends on the settings
	 * it writes just before painting.
	 */
	private static JLabel cvLabel = new JLabel();

	public static void makeWithDate(Graphics2D g, Date d, Font f, int x, int y, int w, int h, int borderwidth, int halign, Color bgColor) {
		make(g, getVeryShortDateString(d), f, x, y, w, h, borderwidth, halign, bgColor);			
	}

	public static void makeWithDate(Graphics2D g, int datum, Font f, int x, int y, int w, int h, int borderwidth, int halign, Color bgColor) {
		make(g, getVeryShortDateString(datum), f, x, y, w, h, borderwidth, halign, bgColor);			
	}

	public static void make(Graphics2D g, int num, Font f, int x, int y, int w, int h, int borderwidth, int halign, Color bgColor) {
		make(g,Integer.toString(num), f, x, y, w, h, borderwidth, halign, bgColor);			
	}

	public static void make(Graphics2D g, long num, Font f, int x, int y, int w, int h, int borderwidth, int halign, Color bgColor) {
		make(g,Long.toString(num), f, x, y, w, h, borderwidth, halign, bgColor);			
	}

	public static void make(Graphics2D g, String cont, Font f, int x, int y, int w, int h, int borderwidth, int halign, Color bgColor) {
		make(g, cont, f, x, y, w, h, borderwidth, halign, bgColor, Color.black);			
	}

	/**
	 * A null bgColor leaves the box transparent; a nonzero borderwidth draws a line border in the
	 * text colour.
	 */
	public static void make(Graphics2D g, String cont, Font f, int x, int y, int w, int h, int borderwidth, int halign, Color bgColor, Color fgColor) {
		cvLabel.setText(cont);
		cvLabel.setFont(f);
		cvLabel.setForeground(fgColor); 
		cvLabel.setEnabled(true);
		cvLabel.setBounds(x,y,w,h);

		cvLabel.setHorizontalAlignment(halign);
		cvLabel.setVerticalAlignment(JLabel.CENTER);

		if(bgColor != null) {
			cvLabel.setBackground(bgColor);
			cvLabel.setOpaque(true);
		} else {
			cvLabel.setOpaque(false);
		}

		if(borderwidth != 0)
			cvLabel.setBorder(new LineBorder(fgColor, borderwidth));
		else
			cvLabel.setBorder(null);

		// The label paints from its own origin, so the graphics is shifted to (x,y) and shifted
		// back afterwards to leave the caller's coordinates unchanged.
		g.translate(x,y);
		cvLabel.paint(g);
		g.translate(-x,-y);
	}

	/**
	 * Draws white text with a black outline: the label is painted in black at the eight one-pixel
	 * offsets around (x,y), then once in white on top.
	 */
	public static void makeMitRandDrumrum(Graphics2D g, String cont, Font f, int x, int y, int w, int h, int borderwidth, int halign, Color bgColor) {
		cvLabel.setText(cont);
		cvLabel.setFont(f);
		cvLabel.setForeground(Color.black); 
		cvLabel.setEnabled(true);
		cvLabel.setBounds(x,y,w,h);

		cvLabel.setHorizontalAlignment(halign);
		cvLabel.setVerticalAlignment(JLabel.CENTER);

		if(bgColor != null) {
			cvLabel.setBackground(bgColor);
			cvLabel.setOpaque(true);
		} else {
			cvLabel.setOpaque(false);
		}

		if(borderwidth != 0)
			cvLabel.setBorder(new LineBorder(Color.black, borderwidth));
		else
			cvLabel.setBorder(null);
		
		doLabel(g, x-1, y-1, Color.black);
		doLabel(g, x+0, y-1, Color.black);
		doLabel(g, x+1, y-1, Color.black);

		doLabel(g, x-1, y+0, Color.black);
		doLabel(g, x+1, y+0, Color.black);

		doLabel(g, x-1, y+1, Color.black);
		doLabel(g, x+0, y+1, Color.black);
		doLabel(g, x+1, y+1, Color.black);

		doLabel(g, x, y, Color.white);

	}

	/**
	 * Same translate-paint-translate step as make, but sets the text colour first so each of the
	 * nine paints can differ.
	 */
	private static void doLabel(Graphics2D g, int x, int y, Color foregreound) {
		g.translate(x,y);
		cvLabel.setForeground(foregreound);
		cvLabel.paint(g);	
		g.translate(-x,-y);
	}

	// einige Hilfsfunktionen
	public static String getDateString(Date d) {
		if(d != null)
			return DatumFormat.getJustDateString(d);
		else
			return "";
	}

	// einige Hilfsfunktionen
	public static String getDateString(int tage) {
		// Integer.MIN_VALUE stands for no date and yields an empty string, like a null Date.
		if(tage != Integer.MIN_VALUE)
			return DatumFormat.getJustDateString(new MyDate(tage));
		else
			return "";
	}

	public static String getVeryShortDateString(Date d) {
		if(d != null)
			return DatumFormat.getVeryShortDateString(d);
		else
			return "";
	}

	public static String getVeryShortDateString(int tage) {
		if(tage != Integer.MIN_VALUE)
			return DatumFormat.getVeryShortDateString(new MyDate(tage));
		else
			return "";
	}

}
