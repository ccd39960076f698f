/*
 * Command-line tool that prints Java source for an icon: one string per pixel row, where each
 * character indexes a colour array. Colours are numbered by first appearance starting at 1. Index
 * 0 is kept for transparent pixels, which the printed array fills with COL_DURCHSICHTIG.
 */
package mausoleum.helper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;

/*
Diese Klasse wandelt eine Bilddatei in Java-Codezeilen um, die die Farben codieren.
Jede Farbe wird als eigenstaendiges Zeichen in die Abbildung geschrieben. Weiss wird
(ohne zweites Argument "1") als durchsichtig behandelt und nicht aufgenommen.
Das Ergebnis wird auf System.out ausgegeben.
*/

public class Image2String
{
	public static void main(String[] args)
	{
		if(args.length<1)
		{
			System.out.println("Usage java mausoleum.helper.Image2String [file] [1 bei weiß != durchsichtig]");
			System.exit(1);
		}
		try
		{
			// Only an exact second argument "1" makes white pixels count as a colour.
			boolean nimmWeiss = args.length>=2 && args[1].equals("1");
			Vector rgbInts = new Vector();
			File file = new File(args[0]);
			BufferedImage image = ImageIO.read(file);

			int w = image.getWidth();
			int h = image.getHeight();
			StringBuilder linesBuilder=new StringBuilder("\t\tnew String[]\n");
			linesBuilder.append("\t\t{\n");
			for (int y=0; y<h; y++)
			{
				linesBuilder.append("\t\t\t\"");
				for (int x=0; x<w; x++)
				{
					// clr includes the alpha byte, so pixels with equal RGB but different alpha
					// become separate colours; only the RGB part is tested for white.
					int clr=image.getRGB(x,y);
					int red =   (clr & 0x00ff0000) >> 16;
					int green = (clr & 0x0000ff00) >> 8;
					int blue =   clr & 0x000000ff;
					int tag =0;
					if(nimmWeiss || red != 255 || green != 255 || blue != 255)
					{
						Integer key = new Integer(clr);
						// A linear search over the colours seen so far; tag is the 1-based
						// position, so the first colour found gets 1 and prints as '1'.
						int index = rgbInts.indexOf(key);
						if(index==-1)
						{
							rgbInts.add(key);
							tag = rgbInts.size();
						}
						else
						{
							tag=index+1;
						}
					}
					// Tag 0 prints as a space. Once the number of distinct colours reaches the
					// length of this string, charAt throws and the catch below prints the
					// exception.
					linesBuilder.append(tag==0?' ':"0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ,.-;:_#'+*!$%&/()=?".charAt(tag));
				}
				linesBuilder.append("\",\n");
			}
			linesBuilder.append("\t\t},\n");
			StringBuilder colorsBuilder = new StringBuilder();
			colorsBuilder.append("\t\tnew int[]\n");
			colorsBuilder.append("\t\t{\n");
			colorsBuilder.append("\t\t\tCOL_DURCHSICHTIG,\n");
			for (Iterator iterator = rgbInts.iterator(); iterator.hasNext();) 
			{
				Integer inti = (Integer) iterator.next();
				// Printed with the alpha byte, e.g. opaque red gives 0xffff0000, which is a valid
				// int literal.
				colorsBuilder.append("\t\t\t0x").append(Integer.toHexString(inti.intValue())).append(",\n");
			}
			colorsBuilder.append("\t\t}\n");
			System.out.println("public static final ImageIcon _ICON =");
			System.out.println("\tgetIcon");
			System.out.println("\t(");
			System.out.println(linesBuilder);
			System.out.println(colorsBuilder);
			System.out.println("\t);");
		}
		catch(Exception e) { System.out.println(new StringBuffer("Riesenkack ").append(e).toString()); }
	}
}
