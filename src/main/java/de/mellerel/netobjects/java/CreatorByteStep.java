/*
 * Emits an opcode followed by a one-byte operand; writeByte keeps only the low eight bits, so 300
 * becomes 44.
 */
package de.mellerel.netobjects.java;

import java.io.DataOutputStream;

public class CreatorByteStep extends CreatorStep
{
	public byte ivCom;
	public int ivValue;
	public CreatorByteStep(byte oc,int val)
	{
		ivCom=oc;
		ivValue=val;
	}
	
	public void generateCode(DataOutputStream das,CreatorClass cc) throws Exception
	{
		das.writeByte(ivCom);
		das.writeByte(ivValue);
		return;
	}


}
