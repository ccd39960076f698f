/*
 * Emits a method-invocation opcode followed by the two-byte pool index of a newly appended
 * Methodref.
 */
package de.mellerel.netobjects.java;

import java.io.DataOutputStream;

public class CreatorInvokeStep extends CreatorStep
{
	public byte ivCom;
	public String ivClassName=null;
	public String ivMethodName=null;
	public String ivMethodDescriptor=null;
	public CreatorInvokeStep(byte oc,String cn,String mn,String md)
	{
		ivCom=oc;
		ivClassName=cn;
		ivMethodName=mn;
		ivMethodDescriptor=md;
	}
	
	public void generateCode(DataOutputStream das, CreatorClass cc) throws Exception
	{
		
		das.writeByte(ivCom);
		
		// With no class name only the opcode byte is written, so this step also serves for
		// instructions that take no operand.
		if(ivClassName==null)
		{
			return;
		}
		PoolHolder methy = cc.createMethodHolder(ivClassName, ivMethodName, ivMethodDescriptor); 
		das.writeShort(cc.getIndexOfPoolholder(methy));
		return;
	}

}
