/*
 * Emits a three-byte instruction: the opcode, then ivValue's low 16 bits high byte first, used for
 * sipush and relative jumps.
 */
package de.mellerel.netobjects.java;

import java.io.DataOutputStream;

public class CreatorShortStep extends CreatorStep {
   public byte ivCom;
   public int ivValue;

   public CreatorShortStep(byte oc,int val) {
      ivCom=oc;
      ivValue=val;
   }

   public void generateCode(DataOutputStream das,CreatorClass cc) throws Exception {
      das.writeByte((int) ivCom);
      das.writeShort(ivValue);
   }
}
