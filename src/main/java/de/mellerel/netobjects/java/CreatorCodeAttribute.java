/*
 * Holds one method's Code attribute. codeIt turns the step list into bytes, and writeIt serializes
 * those bytes together with the stack and local limits and a nested LocalVariableTable. codeIt
 * must run first, since writeIt reads ivCode.
 */
package de.mellerel.netobjects.java;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class CreatorCodeAttribute
{
	
	public Vector ivSteps = new Vector();
	public int ivStepCount=0;
	
	public PoolHolder ivNameHolder;
	
	public int ivLength;
	public int ivMaxStack=2;
	public int ivMaxLocals=1;
	public int ivCodeLength;
	public byte[] ivCode;
	
	public Vector ivExceptions=new Vector();
	
	public CreatorLocalVariableAttribute ivCreatorLocalVariableAttribute;
	
	public CreatorClass ivCreatorClass;
	
	public CreatorCodeAttribute(CreatorClass cc)
	{
		ivCreatorClass=cc;
		ivCreatorLocalVariableAttribute=new CreatorLocalVariableAttribute(cc);
		ivNameHolder=cc.createUTFHolder("Code");
	}

	public void codeIt()
	{
		
		try
		{
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			DataOutputStream das = new DataOutputStream(bas);
			// Steps are encoded in list order, and each may add constant-pool entries to the
			// owning class.
			for(int i=0;i<ivSteps.size();i++)
			{
				CreatorStep css=(CreatorStep)ivSteps.elementAt(i);
				css.generateCode(das,ivCreatorClass);
			}
			das.flush();
			
			ivCode=(bas.toByteArray());
			
			das.close();
		}
		catch(Exception e)
		{
			// On failure the exception is printed and ivCode keeps its previous value.
			System.out.println("RiesenSaukacke");
			e.printStackTrace();
		}
	}
	
	public void writeIt(DataOutputStream das,CreatorClass cc) throws Exception
	{
		das.writeShort(cc.getIndexOfPoolholder(ivNameHolder));
		
		// Length example: 5 code bytes and one local variable give 5 + 12 + 18 = 35, where 12 is
		// the table's 2-byte count plus 10 bytes per entry.
		int attrLength=0;
		attrLength+=ivCreatorLocalVariableAttribute.getByteLength();
		
		// 18 = fixed header fields of the code attribute plus the header of the nested attribute
		das.writeInt(ivCode.length+attrLength+18);
		das.writeShort(ivMaxStack);
		das.writeShort(ivMaxLocals);
		das.writeInt(ivCode.length);
		das.write(ivCode);
		das.writeShort(ivExceptions.size());
		// Exactly one attribute follows, the LocalVariableTable.
		das.writeShort(1);
		ivCreatorLocalVariableAttribute.writeIt(das,cc);
	}
}
