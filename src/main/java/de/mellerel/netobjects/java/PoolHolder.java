/*
 * Holds one constant-pool entry and writes it in class-file form: a tag byte from typ, then the
 * payload. Value tags write their own field directly, while tags 7 to 12 write the two-byte pool
 * index of ph1, and for 9 to 12 also of ph2, looked up through the CreatorClass.
 */
package de.mellerel.netobjects.java;

import java.io.DataOutputStream;

public class PoolHolder
{
    public int index;

    public int typ;
    public int intVal1;
    public int intVal2;
    public float fltVal;
    public double dblVal;
    public long lngVal;
    public String strVal;
    public PoolHolder ph1,ph2;
    public int phi;

    public PoolHolder(int iTyp)
    {
        typ = iTyp;
    }
    
    public PoolHolder(int iTyp,String str)
    {
        typ = iTyp;
        strVal = str;
    }
  
    public void writeIt(DataOutputStream out,CreatorClass cc) throws Exception
    {
        // Tags follow the JVM constant pool: 1 Utf8, 3 Integer, 4 Float, 5 Long, 6 Double, 7
        // Class, 8 String, 9 to 11 member refs, 12 NameAndType; any other typ writes only this
        // byte.
        out.writeByte(typ);
        switch(typ)
        {
            case 1:
            // writeUTF writes a two-byte length and then modified UTF-8, the class-file Utf8
            // layout.
            out.writeUTF(strVal);
            break;

            case 3:
            out.writeInt(intVal1);
            break;

            case 4:
            out.writeFloat(fltVal);
            break;

            case 5:
            out.writeLong(lngVal);
            break;

            case 6:
            out.writeDouble(dblVal);
            break;

            case 8:
            out.writeShort(cc.getIndexOfPoolholder(ph1));
            break;

            //class ref
            case 7:
            out.writeShort(cc.getIndexOfPoolholder(ph1));
            break;
            
            case 9:
            case 10:
            case 11:
            case 12:
            out.writeShort(cc.getIndexOfPoolholder(ph1));
            out.writeShort(cc.getIndexOfPoolholder(ph2));
            break;

        }

    }

}
