/*
 * Emits a one-byte instruction consisting only of the stored opcode, for mnemonics without
 * operands.
 */
package de.mellerel.netobjects.java;

import java.io.DataOutputStream;

public class CreatorSingleStep extends CreatorStep {
   public byte ivCom;

   public CreatorSingleStep(byte b) {
      ivCom=b;
   }

   public void generateCode(DataOutputStream das,CreatorClass cc) throws Exception {
      das.writeByte((int) ivCom);
   }
}
