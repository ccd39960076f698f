/*
 * Emits a field-access opcode followed by the two-byte pool index of a Fieldref; every encoding
 * appends a new Fieldref, while the class and UTF8 entries are reused.
 */
package de.mellerel.netobjects.java;

import java.io.DataOutputStream;

public class CreatorFieldStep extends CreatorStep
{
	public byte ivCom;
	public String ivFieldName=null;
	public String ivClassName=null;
	public String ivFieldDescriptor=null;
	public CreatorFieldStep(byte oc,String cn,String fn,String fd)
	{
		ivCom=oc;
		ivClassName=cn;
		ivFieldName=fn;
		ivFieldDescriptor=fd;
	}
	
	public void generateCode(DataOutputStream das,CreatorClass cc) throws Exception
	{
		das.writeByte(ivCom);
		PoolHolder methy = cc.createFieldHolder(ivClassName,ivFieldName,ivFieldDescriptor);
		das.writeShort(cc.getIndexOfPoolholder(methy));
		
		
		return;
	}


}
