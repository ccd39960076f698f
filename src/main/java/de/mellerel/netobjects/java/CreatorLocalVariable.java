/*
 * One LocalVariableTable entry holding a bytecode start and length, a name, a descriptor and a
 * slot index, written as five two-byte values.
 */
package de.mellerel.netobjects.java;

import java.io.DataOutputStream;

public class CreatorLocalVariable
{
	
	/**
	 * Five two-byte values; CreatorLocalVariableAttribute sizes its table from this, so it must
	 * match writeIt.
	 */
	public static final int byteLength=10;
	
	public int ivStartPC=0;
	public int ivLength;
	public PoolHolder ivNameHolder;
	public PoolHolder ivDescriptionHolder;
	public int ivIndex=0;
	
	
	/**
	 * One entry of the LocalVariableTable attribute.
	 */
	public CreatorLocalVariable(CreatorClass cc,int sp,int l,String name,String descr,int ind)
	{
		ivStartPC=sp;
		ivLength=l;
		ivNameHolder=cc.createUTFHolder(name);
		ivDescriptionHolder=cc.createUTFHolder(descr);
		ivIndex=ind;
	}
	

	public void writeIt(DataOutputStream das,CreatorClass cc) throws Exception
	{		
		das.writeShort(ivStartPC);
		das.writeShort(ivLength);
		
		das.writeShort(cc.getIndexOfPoolholder(ivNameHolder));
		das.writeShort(cc.getIndexOfPoolholder(ivDescriptionHolder));
		das.writeShort(ivIndex);
	}

}
