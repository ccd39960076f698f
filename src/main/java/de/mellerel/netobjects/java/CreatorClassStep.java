/*
 * Emits an opcode followed by the two-byte constant-pool index of a Class entry, which is looked
 * up or created while the bytecode is encoded.
 */
package de.mellerel.netobjects.java;

import java.io.DataOutputStream;

public class CreatorClassStep extends CreatorStep
{
	public byte ivCom;
	public String ivClassName=null;
	public CreatorClassStep(byte oc,String fn)
	{
		ivCom=oc;
		ivClassName=fn;
	}
	
	public void generateCode(DataOutputStream das,CreatorClass cc) throws Exception
	{
		das.writeByte(ivCom);
		PoolHolder fildy = cc.createClassHolder(ivClassName);
		das.writeShort(cc.getIndexOfPoolholder(fildy));
		
		
		return;
	}


}
