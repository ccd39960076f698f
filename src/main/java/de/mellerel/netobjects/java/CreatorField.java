/*
 * Describes one field of the generated class. The constructor registers a Fieldref plus UTF8
 * entries for the name and descriptor, and writeIt emits the access flags, those two pool indices
 * and a zero attribute count.
 */
package de.mellerel.netobjects.java;

import java.io.DataOutputStream;

public class CreatorField
{
	public int ivAccessFlags=1;
	public PoolHolder ivNameHolder;
	public PoolHolder ivDescriptorHolder;

	public CreatorClass ivCreatorClass;
	
	public CreatorField(CreatorClass cc,String className, String name, String sign, int flags)
	{
		ivCreatorClass=cc;
		ivAccessFlags=flags;
		ivCreatorClass.createFieldHolder(className,name,sign);
		ivNameHolder=ivCreatorClass.createUTFHolder(name);
		ivDescriptorHolder=ivCreatorClass.createUTFHolder(sign);
		
		
	}
	
	public void writeIt(DataOutputStream das,CreatorClass cc) throws Exception
	{		
		das.writeShort(ivAccessFlags);
		das.writeShort(cc.getIndexOfPoolholder(ivNameHolder));
		das.writeShort(cc.getIndexOfPoolholder(ivDescriptorHolder));
		das.writeShort(0);
		
		
	}
}
