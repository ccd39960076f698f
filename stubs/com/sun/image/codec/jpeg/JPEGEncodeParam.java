/*
 * Stand-in replacement for com.sun.image.codec.jpeg.JPEGEncodeParam (removed from the JDK): the
 * settings of one JPEG encoding (quality 0..1, JFIF density unit and densities). Only the members
 * this project calls.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam
{
  /** JFIF density units: 0 none (aspect ratio only), 1 dots per inch, 2 dots per cm. */
  public static final int DENSITY_UNIT_ASPECT_RATIO = 0;
  public static final int DENSITY_UNIT_DOTS_INCH = 1;
  public static final int DENSITY_UNIT_DOTS_CM = 2;

  float ivQuality = 0.75f;
  int ivDensityUnit = DENSITY_UNIT_ASPECT_RATIO;
  int ivXDensity = 1;
  int ivYDensity = 1;

  JPEGEncodeParam()
  {
  }

  /** quality from 0 (smallest) to 1 (best); forceBaseline is not used. */
  public void setQuality(float quality, boolean forceBaseline)
  {
    // The JDK codec used forceBaseline to keep baseline quantization tables; ignored here.
    ivQuality = Math.max(0f, Math.min(1f, quality));
  }

  public void setDensityUnit(int unit)
  {
    ivDensityUnit = unit;
  }

  public void setXDensity(int density)
  {
    ivXDensity = density;
  }

  public void setYDensity(int density)
  {
    ivYDensity = density;
  }
}
