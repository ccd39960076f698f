package de.mellerel.netobjects.java;

import java.io.DataOutputStream;
import java.util.Vector;

public class CreatorLocalVariableAttribute
{
	public PoolHolder ivNameHolder;
	
	
	public Vector ivVariables=new Vector();
	/**
	 * This attribute is a optional variable of the Code attribute, which is used by debuggers to determine the value of a given local variable during the execution of a method.
	 */
	public CreatorLocalVariableAttribute(CreatorClass cc)
	{
		ivNameHolder=cc.createUTFHolder("LocalVariableTable");
	}
	
	public int getByteLength()
	{
		// Each entry is 10 bytes, plus 2 for the entry count; three variables give 32.
		return (ivVariables.size()*CreatorLocalVariable.byteLength)+2;
	}
	
	/**
	 * The written length and the entry count come from ivVariables at write time, so entries added
	 * later are still counted.
	 */
	public void writeIt(DataOutputStream das,CreatorClass cc) throws Exception
	{		
		das.writeShort(cc.getIndexOfPoolholder(ivNameHolder));
		das.writeInt(getByteLength());
		das.writeShort(ivVariables.size());
		for(int i=0;i<ivVariables.size();i++)
		{
			CreatorLocalVariable clv=(CreatorLocalVariable)ivVariables.elementAt(i);
			clv.writeIt(das,cc);
		}
	}

}
