/*
 * Shared boxed constants: zero as Double and Long, minus one as Long, and both Boolean values.
 */
package mausoleum.util;

public abstract class Constants
{
    public final static Double NULL_D = new Double(0.0);
    public final static Long NULL_L = new Long(0);
    public final static Long NIX_L = new Long(-1);
    public final static Boolean TRUE = new Boolean(true);
    public final static Boolean FALSE = new Boolean(false);
}
