/*
 * Builds a class file in memory. init records the class and superclass names, reserves
 * constant-pool slot 0, registers both class entries and then calls the subclass's create() to add
 * fields and methods. Subclasses start each method with nM, append instructions through aL and
 * hand the method to finishMethod, which encodes its bytecode; all three share the current method
 * in cm. Pool entries are found or appended through the get and create helpers, and a holder's
 * index is its position in ivPool. writeToBytes or writeToFile then serialize everything in
 * class-file order.
 */
package de.mellerel.netobjects.java;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class CreatorClass
{
	public void init(String name,String sname) {
		ivClassName=name;
		ivSuperClassName=sname;
		// A null superclass defaults to java/lang/Object, in the slash-separated internal form
		// that class-file Class entries use.
		if(ivSuperClassName==null)
		{
			ivSuperClassName="java/lang/Object";
		}
		
		// index 0 of the constant pool is unused
		ivPool.addElement("PLATZHALTER");
		ivThisClassHolder=createClassHolder(ivClassName);
		ivPool.addElement(ivThisClassHolder);
		ivSuperClassHolder=createClassHolder(ivSuperClassName);
		ivPool.addElement(ivSuperClassHolder);
		
		// create() runs last, so subclass code already finds the this-class and superclass entries
		// in the pool.
		create();
	}

	public static final int CONST_UTF8=1;
	public static final int CONST_INTEGER=3;
	public static final int CONST_FLOAT=4;
	public static final int CONST_LONG=5;
	public static final int CONST_DOUBLE=6;
	public static final int CONST_CLASS=7;
	public static final int CONST_STRING=8;
	public static final int CONST_FIELDREF=9;
	public static final int CONST_METHODREF=10;
	public static final int CONST_INTERFACEMETHODREF=11;
	public static final int CONST_NAMEANDTYPE=12;

	public String ivClassName;
	public String ivSuperClassName;

	/**
	 * Written by writeIt as minor 3 then major 45, i.e. class-file version 45.3, after the magic
	 * number.
	 */
	public int ivMagic=0xCAFEBABE;
	public int ivMinVersion=0x00000003;
	public int ivMaxVersion=45;

	public Vector ivPool = new Vector();
	public Vector ivInterfaces = new Vector();
	public Vector ivFields = new Vector();
	public Vector ivMethods = new Vector();

	public Vector ivAttributes = new Vector();

	public PoolHolder ivThisClassHolder;
	public PoolHolder ivSuperClassHolder;

	/**
	 * Method under construction; nM replaces it and aL appends to it, so instructions must be
	 * added between nM and the matching finishMethod.
	 */
	protected CreatorMethod cm;

	public abstract void create();
	
	/**
	 * Encodes the step list before storing the method; steps may append pool entries while
	 * encoding, so this must happen before the pool is written.
	 */
	public void finishMethod(CreatorMethod icm)
	{
		icm.ivCodeAttribute.codeIt();
		ivMethods.addElement(icm);
	}

	/**
	 * On any failure the stack trace is printed and null is returned instead of an exception.
	 */
	public byte[] writeToBytes()
	{
		try
		{
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			writeIt(bas);
			bas.flush();
			bas.close();
			return bas.toByteArray();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public void writeToFile()
	{
		// The file is created in the working directory and named after the class, e.g. Foo.class
		// for class name Foo.
		File f = new File(ivClassName+".class");
		FileOutputStream fos=null;
		try
		{
			fos=new FileOutputStream(f);
			writeIt(fos);
		} catch (Exception e)
		{
			e.printStackTrace();
			// A partly written file is deleted if the stream had been opened, and the failure is
			// rethrown unchecked.
			if(fos!=null)
			{
				f.delete();
			}
			throw new RuntimeException(e);
		}
	}

	private void writeIt(OutputStream os)
	{
		try
		{
			DataOutputStream das = new DataOutputStream(os);

			das.writeInt(ivMagic);
			das.writeShort(ivMinVersion);
			das.writeShort(ivMaxVersion);

			// The count includes the unused slot 0, so it equals ivPool.size(); the loop then
			// writes the entries from index 1.
			das.writeShort(ivPool.size());
			for(int i=1;i<ivPool.size();i++)
			{
				PoolHolder ph=(PoolHolder)ivPool.elementAt(i);
				ph.writeIt(das,this);
			}

			// Access flags 33 = 0x21, the public and super bits.
			das.writeShort(33);

			das.writeShort(getIndexOfPoolholder(ivThisClassHolder));
			das.writeShort(getIndexOfPoolholder(ivSuperClassHolder));

			das.writeShort(0);
			das.writeShort(ivFields.size());
			for(int i=0;i<ivFields.size();i++)
			{
				CreatorField cf=(CreatorField)ivFields.elementAt(i);
				cf.writeIt(das,this);
			}

			das.writeShort(ivMethods.size());
			for(int i=0;i<ivMethods.size();i++)
			{
				CreatorMethod icm=(CreatorMethod)ivMethods.elementAt(i);
				icm.writeIt(das,this);
			}
			das.writeShort(0);

			das.flush();
			das.close();
		} catch (Exception e)
		{
			// The underlying stream is closed before rethrowing, so a failed write does not leave
			// it open.
			try
			{
				os.close();
			} catch (Exception e2)
			{
			}
			throw new RuntimeException(e);
		}

	}

	/**
	 * Vector.indexOf returns the first matching position, or -1 if the holder is absent.
	 */
	public int getIndexOfPoolholder(PoolHolder ph)
	{
		return ivPool.indexOf(ph);
	}

	public PoolHolder getUTFPoolholder(String s)
	{
		if(s==null)
		{
			return null;
		}
		// Searches start at 1 because slot 0 holds the placeholder String, which would fail the
		// PoolHolder cast.
		for(int i=1;i<ivPool.size();i++)
		{
			PoolHolder ph=(PoolHolder)ivPool.elementAt(i);
			if(ph.typ==CONST_UTF8 && s.equals(ph.strVal))
			{
				return ph;				
			}
		}
		return null;
	}

	public PoolHolder getClassPoolholder(String s)
	{
		if(s==null)
		{
			return null;
		}
		if(s.length()==0)
		{
			return null;
		}
		for(int i=1;i<ivPool.size();i++)
		{
			PoolHolder ph=(PoolHolder)ivPool.elementAt(i);
			// A Class entry matches by the text of the UTF8 entry it points to.
			if(ph.typ==CONST_CLASS && ph.ph1!=null && s.equals(ph.ph1.strVal))
			{
				return ph;				
			}
		}
		return null;
	}

	public PoolHolder getStringPoolholder(String s)
	{
		if(s==null)
		{
			return null;
		}
		for(int i=1;i<ivPool.size();i++)
		{
			PoolHolder ph=(PoolHolder)ivPool.elementAt(i);
			if(ph.typ==CONST_STRING && ph.ph1!=null && s.equals(ph.ph1.strVal))
			{
				return ph;				
			}
		}
		return null;
	}


	public PoolHolder getFieldPoolholder(String s)
	{
		if(s==null)
		{
			return null;
		}
		if(s.length()==0)
		{
			return null;
		}
		for(int i=1;i<ivPool.size();i++)
		{
			PoolHolder ph=(PoolHolder)ivPool.elementAt(i);
			// Only the field name in the NameAndType entry is compared, not the class or the
			// descriptor.
			if(ph.typ==CONST_FIELDREF && ph.ph2!=null)
			{
				PoolHolder naty = ph.ph2;
				PoolHolder utfh = naty.ph1;				
				if(s.equals(utfh.strVal))
				{
					return ph;				
				}
			}
		}
		return null;
	}



	/**
	 * Always appends a new Methodref and NameAndType, while the class and UTF8 entries are reused
	 * when present; the Methodref is added before its parts, so it gets the lower index.
	 */
	public PoolHolder createMethodHolder(String className,String methodName, String methodDescriptor)
	{
		PoolHolder methy=new PoolHolder(CONST_METHODREF);
		ivPool.addElement(methy);
		methy.ph1=createClassHolder(className);
		methy.ph2=createNameAndTypeHolder(methodName,methodDescriptor);
		return methy;
	}

	public PoolHolder createFieldHolder(String className,String fieldName, String fieldDescriptor)
	{
		PoolHolder methy=new PoolHolder(CONST_FIELDREF);
		ivPool.addElement(methy);
		methy.ph1=createClassHolder(className);
		methy.ph2=createNameAndTypeHolder(fieldName,fieldDescriptor);
		return methy;
	}

	/**
	 * Reuses an existing Class entry for the name; otherwise it adds the name's UTF8 entry if
	 * needed, then a Class entry pointing to it. Example: in a pool holding only slot 0, "A" gets
	 * its UTF8 at index 1 and its Class at index 2.
	 */
	public PoolHolder createClassHolder(String className)
	{	
		PoolHolder ch = getClassPoolholder(className);
		if(ch==null)
		{
			PoolHolder chnh = getUTFPoolholder(className);
			if(chnh==null)
			{
				chnh=new PoolHolder(CONST_UTF8,className);
				ivPool.addElement(chnh);
			}
			ch=new PoolHolder(CONST_CLASS);
			ivPool.addElement(ch);
			ch.ph1=(chnh);
		}
		return ch;
	}

	/**
	 * A String entry can share its UTF8 entry with a class or member name of the same text.
	 */
	public PoolHolder createStringHolder(String stri)
	{	
		
		PoolHolder ch = getStringPoolholder(stri);
		if(ch==null)
		{
			PoolHolder chnh = getUTFPoolholder(stri);
			if(chnh==null)
			{
				chnh=new PoolHolder(CONST_UTF8,stri);
				ivPool.addElement(chnh);
			}
			ch=new PoolHolder(CONST_STRING);
			ivPool.addElement(ch);
			ch.ph1=(chnh);
		}
		return ch;
	}

	
	public PoolHolder createUTFHolder(String name)
	{	
		PoolHolder erg=getUTFPoolholder(name);
		if(erg==null)
		{
			erg=new PoolHolder(CONST_UTF8,name);
			ivPool.addElement(erg);
		}
		return erg;
	}

	public PoolHolder createNameAndTypeHolder(String name, String type)
	{
		PoolHolder naty = new PoolHolder(CONST_NAMEANDTYPE);
		ivPool.addElement(naty);
		PoolHolder nh = getUTFPoolholder(name);
		if(nh==null)
		{
			nh = new PoolHolder(CONST_UTF8,name);
			ivPool.addElement(nh);
		}
		naty.ph1=(nh);
		PoolHolder dh = getUTFPoolholder(type);
		if(dh==null)
		{
			dh = new PoolHolder(CONST_UTF8,type);
			ivPool.addElement(dh);
		}
		naty.ph2=(dh);
		return naty;
	}

	/**
	 * Parses specs of the form name:descriptor:flags separated by '|';
	 * "count:I:1|title:Ljava/lang/String;:2" adds two fields. A spec with fewer than three parts
	 * throws NoSuchElementException, and non-numeric flags throw NumberFormatException.
	 */
	public void mafi(String s)
	{
		StringTokenizer st = new StringTokenizer(s,"|");
		while(st.hasMoreTokens())
		{
			String efs=st.nextToken();
			StringTokenizer st2 = new StringTokenizer(efs,":");
			ivFields.addElement(new CreatorField(this,ivClassName,st2.nextToken(),st2.nextToken(),Integer.parseInt(st2.nextToken())));
			
		}
	}

	protected void aL(String s)
	{
		CreatorOpcodes.addLine(cm.ivCodeAttribute,s);
	}


	/**
	 * Starts a new method and makes it current for aL; maxStack and maxLocals go straight into its
	 * Code attribute, and the method joins the class only through finishMethod.
	 */
	protected void nM(String name, String descriptor, int accessFlags, int maxStack, int maxLocals, int codeLength)
	{
		cm=new CreatorMethod(this,name,descriptor,accessFlags);
		cm.ivCodeAttribute.ivMaxStack=maxStack;
		cm.ivCodeAttribute.ivMaxLocals=maxLocals;
		cm.ivCodeAttribute.ivCodeLength=codeLength;
	}
	

}
