package mausoleum.helper;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Dient zum Erstellen von Strichcode-Bildern (BufferedImage) nach der
 * Strichcode-Norm Code 39. Folgende Sonderzeichen sind zulaessig:
 * *-. $/+% (* ist zudem ein Begrenzer).
 */
public class Code39Creator
{
	/**
	 * Gibt an, wie breit ein schmaler Strich des Strichcodes ist.
	 */
	private static final int NARROW_WIDTH = 1;

	/**
	 * Gibt an, wie breit ein breiter Strich des Strichcodes ist.
	 */
	private static final int WIDE_WIDTH = 2;

	/**
	 * Gibt an, wie breit ein einzelnes Zeichen des Code 39 ist (nicht zu
	 * verwechseln mit der Zeichenbreite des einzuscannenden Textes).
	 */
	private static final int CHAR_WIDTH = (3 * WIDE_WIDTH) + (6 * NARROW_WIDTH);

	/**
	 * Buffer fuer erzeugte Images.
	 */
	private static final HashMap cvImages = new HashMap(5000);

	/**
	 * Mapped wird ein Zeichen auf einen Wert-Code bzw. Start- und Endcode
	 * (Bit-Tupel). Die Codierung wird wie folgt erklaert: Es existieren
	 * bei Code 39 9 Striche/Zwischenraeume, welche einen breiten bzw. schmalen
	 * Strich oder Zwischenraum darstellen. Jeder Strich geht ebenfalls mit einem
	 * Zwischenraum einher! Die Codierung laesst nun aus Bits ein Array zu, das
	 * anzeigt, wie eine Charactersequenz zu interpretieren ist.
	 * Liegt ein Bit/Element auf 0, ist es ein schmaler Strich bzw. schmaler
	 * Zwischenraum, bei 1 ist es breit.
	 */
	private static HashMap cvCodes = null;

	static
	{
		// Keys are one-character strings, matching the substring lookups in createCode and
		// drawChar.
		cvCodes = new HashMap(50);
		//ASTERIX
		cvCodes.put("*", new int[] {0, 1, 0, 0, 1, 0, 1, 0, 0});
		//MINUS
		cvCodes.put("-", new int[] {0, 1, 0, 0, 0, 0, 1, 0, 1});
		//DOLLAR
		cvCodes.put("$", new int[] {0, 1, 0, 1, 0, 1, 0, 0, 0});
		//PROZENT
		cvCodes.put("%", new int[] {0, 0, 0, 1, 0, 1, 0, 1, 0});
		//Leerzeichen
		cvCodes.put(" ", new int[] {0, 1, 1, 0, 0, 0, 1, 0, 0});
		//Punkt
		cvCodes.put(".", new int[] {1, 1, 0, 0, 0, 0, 1, 0, 0});
		//Slash
		cvCodes.put("/", new int[] {0, 1, 0, 1, 0, 0, 0, 1, 0});
		//Plus
		cvCodes.put("+", new int[] {0, 1, 0, 0, 0, 1, 0, 1, 0});
		//0
		cvCodes.put("0", new int[] {0, 0, 0, 1, 1, 0, 1, 0, 0});
		//1
		cvCodes.put("1", new int[] {1, 0, 0, 1, 0, 0, 0, 0, 1});
		//2
		cvCodes.put("2", new int[] {0, 0, 1, 1, 0, 0, 0, 0, 1});
		//3
		cvCodes.put("3", new int[] {1, 0, 1, 1, 0, 0, 0, 0, 0});
		//4
		cvCodes.put("4", new int[] {0, 0, 0, 1, 1, 0, 0, 0, 1});
		//5
		cvCodes.put("5", new int[] {1, 0, 0, 1, 1, 0, 0, 0, 0});
		//6
		cvCodes.put("6", new int[] {0, 0, 1, 1, 1, 0, 0, 0, 0});
		//7
		cvCodes.put("7", new int[] {0, 0, 0, 1, 0, 0, 1, 0, 1});
		//8
		cvCodes.put("8", new int[] {1, 0, 0, 1, 0, 0, 1, 0, 0});
		//9
		cvCodes.put("9", new int[] {0, 0, 1, 1, 0, 0, 1, 0, 0});
		//A
		cvCodes.put("A", new int[] {1, 0, 0, 0, 0, 1, 0, 0, 1});
		//B
		cvCodes.put("B", new int[] {0, 0, 1, 0, 0, 1, 0, 0, 1});
		//C
		cvCodes.put("C", new int[] {1, 0, 1, 0, 0, 1, 0, 0, 0});
		//D
		cvCodes.put("D", new int[] {0, 0, 0, 0, 1, 1, 0, 0, 1});
		//E
		cvCodes.put("E", new int[] {1, 0, 0, 0, 1, 1, 0, 0, 0});
		//F
		cvCodes.put("F", new int[] {0, 0, 1, 0, 1, 1, 0, 0, 0});
		//G
		cvCodes.put("G", new int[] {0, 0, 0, 0, 0, 1, 1, 0, 1});
		//H
		cvCodes.put("H", new int[] {1, 0, 0, 0, 0, 1, 1, 0, 0});
		//I
		cvCodes.put("I", new int[] {0, 0, 1, 0, 0, 1, 1, 0, 0});
		//J
		cvCodes.put("J", new int[] {0, 0, 0, 0, 1, 1, 1, 0, 0});
		//K
		cvCodes.put("K", new int[] {1, 0, 0, 0, 0, 0, 0, 1, 1});
		//L
		cvCodes.put("L", new int[] {0, 0, 1, 0, 0, 0, 0, 1, 1});
		//M
		cvCodes.put("M", new int[] {1, 0, 1, 0, 0, 0, 0, 1, 0});
		//N
		cvCodes.put("N", new int[] {0, 0, 0, 0, 1, 0, 0, 1, 1});
		//O
		cvCodes.put("O", new int[] {1, 0, 0, 0, 1, 0, 0, 1, 0});
		//P
		cvCodes.put("P", new int[] {0, 0, 1, 0, 1, 0, 0, 1, 0});
		//Q
		cvCodes.put("Q", new int[] {0, 0, 0, 0, 0, 0, 1, 1, 1});
		//R
		cvCodes.put("R", new int[] {1, 0, 0, 0, 0, 0, 1, 1, 0});
		//S
		cvCodes.put("S", new int[] {0, 0, 1, 0, 0, 0, 1, 1, 0});
		//T
		cvCodes.put("T", new int[] {0, 0, 0, 0, 1, 0, 1, 1, 0});
		//U
		cvCodes.put("U", new int[] {1, 1, 0, 0, 0, 0, 0, 0, 1});
		//V
		cvCodes.put("V", new int[] {0, 1, 1, 0, 0, 0, 0, 0, 1});
		//W
		cvCodes.put("W", new int[] {1, 1, 1, 0, 0, 0, 0, 0, 0});
		//X
		cvCodes.put("X", new int[] {0, 1, 0, 0, 1, 0, 0, 0, 1});
		//Y
		cvCodes.put("Y", new int[] {1, 1, 0, 0, 1, 0, 0, 0, 0});
		//Z
		cvCodes.put("Z", new int[] {0, 1, 1, 0, 1, 0, 0, 0, 0});
	}

	/**
	 * Main-Methode zu Testzwecken.
	 *
	 * @param args nicht verwendet
	 */
	public static void main(String[] args)
	{
		// The frame shows a sample barcode for manual inspection. Lowercase input is uppercased
		// before encoding.
		JFrame frame = new JFrame();
		JLabel label = new JLabel();
		label.setIcon(new ImageIcon(createCode("Guten morgen")));
		label.setHorizontalAlignment(JLabel.CENTER);
		label.setBackground(Color.white);
		label.setOpaque(true);
		frame.getContentPane().add(label);
		frame.setBounds(10, 10, 500, 300);
		frame.setVisible(true);
	}

	/**
	 * Baut aus den uebergebenen Text (ASCII) ein Bild analog zum Strichcode-Norm
	 * Code 39.
	 *
	 * @param pvText der im Strichcode zu codierende ASCII Text
	 * @return Image mit dem fertigen Strichcode
	 */
	public static BufferedImage createCode(String pvText)
	{
		//Alle Zeichen werden in Grossschreibung("Upper Case") umgewandelt.
		//Zudem ermoeglichen wir Leerzeichen vor und nach dem eigentlichen
		//Text.
		pvText = pvText.toUpperCase().trim();

		//Gibt das Pic vielleicht schon im Cache vor?
		BufferedImage result = (BufferedImage)cvImages.get(pvText);

		// The cache key is the uppercased, trimmed text. "ab " and "AB" therefore share one image
		// instance, and every caller gets that same object, so changes to it show up in later
		// results.
		if (result == null)
		{
			int border = 6;
			// The border is added on both sides, so "AB" gives an image 51 + 12 = 63 pixels wide.
			int width = getWidth(pvText) + (2 * border);
			// The bar height equals one symbol width, 12 pixels.
			int height = CHAR_WIDTH;

			//Nun das Bild bauen
			result = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
			//Cache-Update
			cvImages.put(pvText, result);

			// The image is cached before it is drawn, so the stored reference is the one that
			// receives all drawing below.
			Graphics g = result.getGraphics();

			//Weisser Hintergrund ist noetig, denn unseren Text wollen wir schwarz
			g.setColor(Color.white);
			// TYPE_BYTE_BINARY holds only black and white, so the whole area is cleared to white
			// first and only bars are painted black.
			g.fillRect(0, 0, width, height);

			//Erstmal den Start-Begrenzer reinbraten
			int x = border;
			// Every code starts and ends with "*". The return value is the next free x position:
			// the old position + 12 + 1.
			x = drawChar("*", g, x, height);

			//Und dann nach und nach alle Zeichen reinsetzen.
			for (int i = 0; i < pvText.length(); i++)
			{
				x = drawChar(pvText.substring(i, i + 1).toUpperCase(), g, x, height);
			}

			//Zum Schluss noch den Endbegrenzer
			x = drawChar("*", g, x, height);
			//Fertig!
			return result;
		}
		else
		{
			// On a cache hit no new image is created or drawn.
			return result;
		}
	}

	/**
	 * Zeichnet das Zeichen pvLetter in die gewuenschte Grafik, und liefert
	 * die Position zurueck, an der das naechste Zeichen gezeichnet werden kann.
	 *
	 * @param pvLetter das zu zeichnende Zeichen
	 * @param pvG GraphicsContext
	 * @param pvX akt. Laenge des Codes
	 * @param pvHeight Hoehe des Bildes
	 * @return die neue Laenge des Strichcodes
	 */
	private static int drawChar(String pvLetter, Graphics pvG, int pvX, int pvHeight)
	{
		// Black is set for each symbol because createCode leaves the colour white after clearing
		// the background.
		pvG.setColor(Color.black);
		//Den Beschriebungscode holen
		int[] text = (int[])cvCodes.get(pvLetter);

		//Kaum zu glauben, aber es gibt sie wirklich: Unbekannte Zeichen! Hier wird
		//fuer diese einfach ein Leerzeichen eingesetzt.
		if (text == null)
		{
			// Characters missing from the table, such as lowercase letters that do not uppercase
			// into the table or umlauts, are drawn as the space pattern.
			text = (int[])cvCodes.get(" ");
		}
		//Und nun muessen wir das Alles loesen und zeichnen. Die Anzahl der Striche
		//ist im Prinzip gleich. Breit bzw. Schmal ist variabel.
		int currentX = pvX;

		// Every pattern has 9 elements: 5 bars at even indices and 4 spaces at odd ones. Each
		// pattern holds exactly three 1s, so it adds up to 3 * 2 + 6 * 1 = CHAR_WIDTH.
		for (int i = 0; i < text.length; i++)
		{
			//Ist ein breiter Strich auf der Agenda?
			int width = NARROW_WIDTH;

			if (text[i] == 1)
			{
				width = WIDE_WIDTH;
			}

			//Gerade Zahlen sind Strich, Ungerade sind Abstaende (also nicht malen)
			if ((i % 2) == 0)
			{
				pvG.fillRect(currentX, 0, width, pvHeight);
			}

			// Spaces also advance the position; only the painting is skipped for odd indices.
			currentX += width;
		}

		//Zurueckgeben, wo wir gelandet sind plus 1 fuer den Abstand!
		return pvX + CHAR_WIDTH + 1;
	}

	/**
	 * Liefert fuer die uebergebenen Zeichenfolge die Breite eines Strichcodes. Ein
	 * Schriftzug mit 4 Zeichen ist somit 6 Zeichen + 5 Zeichenabstaende breit.
	 *
	 * @param pvText die Zeichensequenz
	 * @return die Breite des Strichcodes ohne Rand
	 */
	public static int getWidth(String pvText)
	{
		// Two is added for the start and end delimiter "*". An empty text still yields 2 * 12 + 1
		// = 25 pixels.
		int charCount = pvText.length() + 2;
		// Each symbol is CHAR_WIDTH = 12 pixels wide and is followed by a one-pixel gap, except
		// the last one. For "AB", 4 symbols give 4 * 12 + 3 = 51 pixels, which matches the
		// positions drawChar returns.
		return (charCount * CHAR_WIDTH) + ((charCount - 1) * NARROW_WIDTH);
	}
}
