/*
 * Stand-in replacement for the JPEG codec that older JDKs shipped as com.sun.image.codec.jpeg
 * (removed from the JDK). Only the members this project calls, written over javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec
{
  private JPEGCodec()
  {
  }

  public static JPEGImageEncoder createJPEGEncoder(OutputStream out)
  {
    return new JPEGImageEncoder(out);
  }
}
