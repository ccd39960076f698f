/*
 * Describes one generated method whose name and descriptor become UTF8 pool entries, created
 * together with a fresh Code attribute. writeIt emits the access flags, the two indices and an
 * attribute count of 1, then that Code attribute. The attribute's bytes must already have been
 * built by codeIt through finishMethod.
 */
package de.mellerel.netobjects.java;

import java.io.DataOutputStream;

public class CreatorMethod
{
	
	
	public CreatorClass ivCreatorClass;
	
	public int ivAccessFlags=1;
	public PoolHolder ivNameHolder;
	public PoolHolder ivDescriptorHolder;
	

	public CreatorCodeAttribute ivCodeAttribute;
	
	public CreatorMethod(CreatorClass cc,String name, String sign,int af)
	{
		ivAccessFlags=af;
		ivCreatorClass=cc;
		ivNameHolder=cc.createUTFHolder(name);
		ivDescriptorHolder=cc.createUTFHolder(sign);
		ivCodeAttribute=new CreatorCodeAttribute(ivCreatorClass);
	}
	
	public void writeIt(DataOutputStream das,CreatorClass cc) throws Exception
	{		
		das.writeShort(ivAccessFlags);
		das.writeShort(cc.getIndexOfPoolholder(ivNameHolder));
		das.writeShort(cc.getIndexOfPoolholder(ivDescriptorHolder));
		das.writeShort(1);
		ivCodeAttribute.writeIt(das,cc);
		
	}
	
	/**
	 * Each local variable lands in the Code attribute's nested table and enlarges it by 10 bytes.
	 */
	public void addLocalVariable(int sp,int l,String name,String descr,int ind)
	{
		ivCodeAttribute.ivCreatorLocalVariableAttribute.ivVariables.addElement(
				new CreatorLocalVariable(ivCreatorClass,sp,l,name,descr,ind));
	}
	
	public void setMaxStack(int i)
	{
		ivCodeAttribute.ivMaxStack=i;
	}

}
