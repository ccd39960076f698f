/*
 * Converts strings to Base64 text of zlib-compressed bytes and back, plus a variant that returns
 * the raw compressed bytes. All calls share one Deflater, one Inflater and two 8192-byte buffers.
 * The methods are synchronized so calls never interleave on them, and each call resets its codec
 * after use. main round-trips growing test strings and prints whether each result equals its
 * input.
 */
package mausoleum.extras;

import de.mellerel.netobjects.tools.Base64Manager;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class StrInflDefl
{
	/**
	 * These are shared by every call, and the synchronized methods are what keep calls from
	 * overlapping on them.
	 */
	private static final Deflater DEFLATER = new Deflater();

	private static final Inflater INFLATER = new Inflater();
	
	/**
	 * Output is drained in 8192-byte chunks, so input size is not limited by these buffers.
	 */
	private static final byte[] I_BUFFER = new byte[8192];
	
	private static final byte[] D_BUFFER = new byte[8192];

	private static final String TEST = "Wer meines Spperes";
	
	public static void main(String[] args)
	{
		String s = "";
		String defl;
		String infl;
		// Each pass appends TEST once more, so the inputs grow from one to ten copies.
		for (int i = 0; i < 10; i++)
		{
			s += TEST;
			defl = deflate(s);
			infl = inflate(defl);
			System.out.println(s.equals(infl));
			System.out.println("===================================");
			System.out.println(defl);
			System.out.println(infl);
			System.out.println("===================================");
		}
	}

	public static synchronized String inflate(String s)
	{
		try
		{
			// The decoded bytes are turned into a String with the platform default charset,
			// matching the getBytes call in deflate.
			INFLATER.setInput(Base64Manager.decodeBase64(s));
		
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream(s.length());
			// A truncated or dictionary-requiring input never reaches finished while inflate
			// returns 0, so such input ends the loop with an exception.
			while (INFLATER.finished() == false)
			{
				int count = INFLATER.inflate(I_BUFFER);
				if (count == 0 && (INFLATER.needsInput() || INFLATER.needsDictionary()))
				{
					throw new DataFormatException("incomplete compressed data");
				}
				outputStream.write(I_BUFFER, 0, count);
			}
			outputStream.close();
			
			// Reset is required before the next call; the exception path resets as well.
			INFLATER.reset();
			return new String(outputStream.toByteArray()); 
		}
		catch(Exception e)
		{
			INFLATER.reset();
			System.out.println("Kack " + e);
			// On any failure null is returned, so callers must check for it.
			return null;
		}
	}

	public static synchronized String deflate(String s)
	{
		try
		{
			byte[] data = s.getBytes();
	
			DEFLATER.setInput(data);
		
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
			// Without finish, deflate would return 0 once the input was used up and finished would
			// never turn true, so the loop would not end.
			DEFLATER.finish();
			while (DEFLATER.finished() == false)
			{
				int count = DEFLATER.deflate(D_BUFFER);
				outputStream.write(D_BUFFER, 0, count);
			}
			outputStream.close();
			byte[] output = outputStream.toByteArray();

			final String res = Base64Manager.encodeBase64(output);

			// Reset makes the deflater ready for the next string.
			DEFLATER.reset();
			
			return res;
		}
		catch(Exception e)
		{
			System.out.println("Kacke " + e);
			return null;
		}
	}

	/**
	 * Produces the same zlib bytes as deflate, but without the Base64 step.
	 */
	public static synchronized byte[] deflateToByteArray(String s)
	{
		try
		{
			byte[] data = s.getBytes();
	
			DEFLATER.setInput(data);
		
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
			DEFLATER.finish();
			while (DEFLATER.finished() == false)
			{
				int count = DEFLATER.deflate(D_BUFFER);
				outputStream.write(D_BUFFER, 0, count);
			}
			outputStream.close();
			byte[] output = outputStream.toByteArray();

			DEFLATER.reset();
			
			return output;
		}
		catch(Exception e)
		{
			System.out.println("Kacke " + e);
			return null;
		}
	}

}
