/*
 * Paints its own text: text without '=' is drawn from the left, while text with '=' becomes a left
 * "key =" part and a right-aligned value part. The background is filled only when the label is
 * opaque.
 */
package mausoleum.gui.browser;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JLabel;

public class HEBrowserLabel extends JLabel
{
	private static final long serialVersionUID = 1234234L;
	
	public void paint(Graphics g)
	{
		Dimension d = getSize();
		if(isOpaque() && getBackground()!=null) {
			g.setColor(getBackground());
			g.fillRect(0, 0, d.width, d.height);
		}
		g.setColor(getForeground());
		g.setFont(getFont());
		FontMetrics fm = g.getFontMetrics();
		String s = getText();
		// Splits at the first '='. Example: " a = b = c " gives " a = " at the left and " b = c "
		// ending at the right edge.
		int glind = s.indexOf("=");
		if(glind == -1) {
			g.drawString(s, 0, fm.getAscent());
			return;
		}
		String s1 = new StringBuffer(" ").append(
		  s.substring(0,glind).trim()).append(" = ").toString();
		String s2 = new StringBuffer(" ").append(
		  s.substring(glind+1,s.length()).trim()).append(" ").toString();
		int w1 = fm.stringWidth(s1);
		int w2 = fm.stringWidth(s2);
		if(w1 + w2 < d.width) { }
		g.drawString(s1, 0, fm.getAscent());
		g.drawString(s2, d.width - w2, fm.getAscent());
	}
}
