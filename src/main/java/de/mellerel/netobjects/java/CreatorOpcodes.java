/*
 * Maps JVM mnemonics to opcode bytes and to an operand layout, then turns one line of
 * assembler-like text into a step object appended to a CreatorCodeAttribute. The static block
 * fills three tables once at class load through enterOpcode. addLine then looks up the first
 * token's layout, reads the operand tokens that layout needs and builds the matching step. It also
 * advances the attribute's ivStepCount by the byte length the code assigns to that layout, so
 * lines must be passed in program order for jump offsets to come out right.
 */
package de.mellerel.netobjects.java;

import java.util.Hashtable;
import java.util.StringTokenizer;

// This class should portray that part of the instruction-set, which is needed by the preprocessor
public class CreatorOpcodes  {
   // Opcodes

   // Dummy
   private static final int NIX=0;
   // 1 Byte
   private static final int SINGLE=1;
   // 2 Bytes C1
   private static final int BYTE=2;
   // 3 Bytes C2
   private static final int SHORT=3;
   // 3 Bytes C2, but the parameter is a jump-value
   private static final int JUMP=4;
   // invoke
   private static final int INVOKE=5;
   // field
   private static final int FIELD=6;
   // class
   private static final int CLASS=7;
   // const ''
   private static final int CONST=8;

   //Hashtabellen
   private static Hashtable cvOpcodes=new Hashtable();
   /**
    * Reverse table from Byte to mnemonic, filled alongside the other two; Byte keys compare by
    * value, so a freshly boxed byte finds its entry.
    */
   private static Hashtable cvInvOpcodes=new Hashtable();
   // Opcodestruktur
   private static Hashtable cvOpmodes=new Hashtable();

   static {
      // Each call writes all three tables, so mnemonics must stay unique: a second entry with the
      // same name would overwrite the earlier byte and layout in the name-keyed tables. Entries
      // marked NIX are still registered, so the name is known, but addLine emits nothing for them.
      enterOpcode((byte) 0, "nop" ,SINGLE); // 0
      enterOpcode((byte) 1, "aconst_null", SINGLE);  // 1
      enterOpcode((byte) 2, "iconst_m1", SINGLE); // 2
      enterOpcode((byte) 3, "iconst_0", SINGLE); // 3
      enterOpcode((byte) 4, "iconst_1", SINGLE); // 4
      enterOpcode((byte) 5, "iconst_2", SINGLE); // 5
      enterOpcode((byte) 6, "iconst_3", SINGLE); // 6
      enterOpcode((byte) 7, "iconst_4", SINGLE); // 7
      enterOpcode((byte) 8, "iconst_5", SINGLE); // 8
      enterOpcode((byte) 9, "lconst_0", SINGLE); // 9
      enterOpcode((byte) 10, "lconst_1", SINGLE); // 10
      enterOpcode((byte) 11, "fconst_0", SINGLE);
      enterOpcode((byte) 12, "fconst_1", SINGLE);
      enterOpcode((byte) 13, "fconst_2", SINGLE);
      enterOpcode((byte) 14, "dconst_0", SINGLE);
      enterOpcode((byte) 15, "dconst_1", SINGLE);
      // BYTE layout takes one numeric operand, encoded as opcode plus one byte, so addLine counts
      // 2 bytes.
      enterOpcode((byte) 16, "bipush", BYTE);
      // SHORT layout takes one numeric operand written as 16 bits after the opcode, 3 bytes in
      // all.
      enterOpcode((byte) 17, "sipush", SHORT);
      enterOpcode((byte) 18, "ldc", CONST);
      enterOpcode((byte) 19, "ldc_w", NIX);
      enterOpcode((byte) 20, "ldc2_w", NIX);
      enterOpcode((byte) 21, "iload", NIX);
      enterOpcode((byte) 22, "lload", NIX);
      enterOpcode((byte) 23, "fload", NIX);
      enterOpcode((byte) 24, "dload", NIX);
      enterOpcode((byte) 25, "aload", NIX);
      enterOpcode((byte) 26, "iload_0", SINGLE);
      enterOpcode((byte) 27, "iload_1", SINGLE);
      enterOpcode((byte) 28, "iload_2", SINGLE);
      enterOpcode((byte) 29, "iload_3", SINGLE);
      enterOpcode((byte) 30, "lload_0", SINGLE);
      enterOpcode((byte) 31, "lload_1", SINGLE);
      enterOpcode((byte) 32, "lload_2", SINGLE);
      enterOpcode((byte) 33, "lload_3", SINGLE);
      enterOpcode((byte) 34, "fload_0", SINGLE);
      enterOpcode((byte) 35, "fload_1", SINGLE);
      enterOpcode((byte) 36, "fload_2", SINGLE);
      enterOpcode((byte) 37, "fload_3", SINGLE);
      enterOpcode((byte) 38, "dload_0", SINGLE);
      enterOpcode((byte) 39, "dload_1", SINGLE);
      enterOpcode((byte) 40, "dload_2", SINGLE);
      enterOpcode((byte) 41, "dload_3", SINGLE);
      enterOpcode((byte) 42, "aload_0", SINGLE);
      enterOpcode((byte) 43, "aload_1", SINGLE);
      enterOpcode((byte) 44, "aload_2", SINGLE);
      enterOpcode((byte) 45, "aload_3", SINGLE);
      enterOpcode((byte) 46, "iaload", SINGLE);
      enterOpcode((byte) 47, "laload", SINGLE);
      enterOpcode((byte) 48, "faload", SINGLE);
      enterOpcode((byte) 49, "daload", SINGLE);
      enterOpcode((byte) 50, "aaload", SINGLE);
      enterOpcode((byte) 51, "baload", SINGLE);
      enterOpcode((byte) 52, "caload", SINGLE);
      enterOpcode((byte) 53, "saload", SINGLE);
      enterOpcode((byte) 54, "istore", NIX);
      enterOpcode((byte) 55, "lstore", NIX);
      enterOpcode((byte) 56, "fstore", NIX);
      enterOpcode((byte) 57, "dstore", NIX);
      enterOpcode((byte) 58, "astore", NIX);
      enterOpcode((byte) 59, "istore_0", SINGLE);
      enterOpcode((byte) 60, "istore_1", SINGLE);
      enterOpcode((byte) 61, "istore_2", SINGLE);
      enterOpcode((byte) 62, "istore_3", SINGLE);
      enterOpcode((byte) 63, "lstore_0", NIX);
      enterOpcode((byte) 64, "lstore_1", NIX);
      enterOpcode((byte) 65, "lstore_2", NIX);
      enterOpcode((byte) 66, "lstore_3", NIX);
      enterOpcode((byte) 67, "fstore_0", NIX);
      enterOpcode((byte) 68, "fstore_1", NIX);
      enterOpcode((byte) 69, "fstore_2", NIX);
      enterOpcode((byte) 70, "fstore_3", NIX);
      enterOpcode((byte) 71, "dstore_0", NIX);
      enterOpcode((byte) 72, "dstore_1", NIX);
      enterOpcode((byte) 73, "dstore_2", NIX);
      enterOpcode((byte) 74, "dstore_3", NIX);
      enterOpcode((byte) 75, "astore_0", SINGLE);
      enterOpcode((byte) 76, "astore_1", SINGLE);
      enterOpcode((byte) 77, "astore_2", SINGLE);
      enterOpcode((byte) 78, "astore_3", SINGLE);
      enterOpcode((byte) 79, "iastore", SINGLE);
      enterOpcode((byte) 80, "lastore", SINGLE);
      enterOpcode((byte) 81, "fastore", SINGLE);
      enterOpcode((byte) 82, "dastore", SINGLE);
      enterOpcode((byte) 83, "aastore", SINGLE);
      enterOpcode((byte) 84, "bastore", SINGLE);
      enterOpcode((byte) 85, "castore", SINGLE);
      enterOpcode((byte) 86, "sastore", SINGLE);
      enterOpcode((byte) 87, "pop", SINGLE);
      enterOpcode((byte) 88, "pop2", SINGLE);
      enterOpcode((byte) 89, "dup", SINGLE);
      enterOpcode((byte) 90, "dup_x1", SINGLE);
      enterOpcode((byte) 91, "dup_x2", SINGLE);
      enterOpcode((byte) 92, "dup2", SINGLE);
      enterOpcode((byte) 93, "dup2_x1", SINGLE);
      enterOpcode((byte) 94, "dup2_x2", SINGLE);
      enterOpcode((byte) 95, "swap", SINGLE);
      enterOpcode((byte) 96, "iadd", SINGLE);
      enterOpcode((byte) 97, "ladd", SINGLE);
      enterOpcode((byte) 98, "fadd", SINGLE);
      enterOpcode((byte) 99, "dadd", SINGLE);
      enterOpcode((byte) 100, "isub", SINGLE);
      enterOpcode((byte) 101, "lsub", SINGLE);
      enterOpcode((byte) 102, "fsub", SINGLE);
      enterOpcode((byte) 103, "dsub", SINGLE);
      enterOpcode((byte) 104, "imul", SINGLE);
      enterOpcode((byte) 105, "lmul", SINGLE);
      enterOpcode((byte) 106, "fmul", SINGLE);
      enterOpcode((byte) 107, "dmul", SINGLE);
      enterOpcode((byte) 108, "idiv", SINGLE);
      enterOpcode((byte) 109, "ldiv", SINGLE);
      enterOpcode((byte) 110, "fdiv", SINGLE);
      enterOpcode((byte) 111, "ddiv", SINGLE);
      enterOpcode((byte) 112, "irem", SINGLE);
      enterOpcode((byte) 113, "lrem", SINGLE);
      enterOpcode((byte) 114, "frem", SINGLE);
      enterOpcode((byte) 115, "drem", SINGLE);
      enterOpcode((byte) 116, "ineg", SINGLE);
      enterOpcode((byte) 117, "lneg", SINGLE);
      enterOpcode((byte) 118, "fneg", SINGLE);
      enterOpcode((byte) 119, "dneg", SINGLE);
      enterOpcode((byte) 120, "ishl", SINGLE);
      enterOpcode((byte) 121, "lshl", SINGLE);
      enterOpcode((byte) 122, "ishr", SINGLE);
      enterOpcode((byte) 123, "lshr", SINGLE);
      enterOpcode((byte) 124, "iushr", SINGLE);
      enterOpcode((byte) 125, "lushr", SINGLE);
      enterOpcode((byte) 126, "iand", SINGLE);
      enterOpcode((byte) 127, "land", SINGLE);
      // Opcodes above 127 are entered as negative bytes through the cast: -128 is 0x80, unsigned
      // 128, and further down -69 is 256-69=187, the value the trailing comments give.
      enterOpcode((byte) -128, "ior", SINGLE);
      enterOpcode((byte) -127, "lor", SINGLE);
      enterOpcode((byte) -126, "ixor", SINGLE);
      enterOpcode((byte) -125, "lxor", SINGLE);
      enterOpcode((byte) -124, "iinc", NIX);
      enterOpcode((byte) -123, "i2l", SINGLE);
      enterOpcode((byte) -122, "i2f", SINGLE);
      enterOpcode((byte) -121, "i2d", SINGLE);
      enterOpcode((byte) -120, "l2i", SINGLE);
      enterOpcode((byte) -119, "l2f", SINGLE);
      enterOpcode((byte) -118, "l2d", SINGLE);
      enterOpcode((byte) -117, "f2i", SINGLE);
      enterOpcode((byte) -116, "f2l", SINGLE);
      enterOpcode((byte) -115, "f2d", SINGLE);
      enterOpcode((byte) -114, "d2i", SINGLE);
      enterOpcode((byte) -113, "d2l", SINGLE);
      enterOpcode((byte) -112, "d2f", SINGLE);
      enterOpcode((byte) -111, "i2b", SINGLE);
      enterOpcode((byte) -110, "i2c", SINGLE);
      enterOpcode((byte) -109, "i2s", SINGLE);
      enterOpcode((byte) -108, "lcmp", NIX);
      enterOpcode((byte) -107, "fcmpl", NIX);
      enterOpcode((byte) -106, "fcmpg", NIX);
      enterOpcode((byte) -105, "dcmpl", NIX);
      enterOpcode((byte) -104, "dcmpg", NIX);
      // JUMP entries take an absolute byte position in the source line, which addLine turns into a
      // 16-bit offset relative to the jump's own address.
      enterOpcode((byte) -103, "ifeq", JUMP);
      enterOpcode((byte) -102, "ifne", JUMP);
      enterOpcode((byte) -101, "iflt", JUMP);
      enterOpcode((byte) -100, "ifge", JUMP);
      enterOpcode((byte) -99, "ifgt", JUMP);
      enterOpcode((byte) -98, "ifle", JUMP);
      enterOpcode((byte) -97, "if_icmpeq", JUMP);
      enterOpcode((byte) -96, "if_icmpne", JUMP);
      enterOpcode((byte) -95, "if_icmplt", JUMP);
      enterOpcode((byte) -94, "if_icmpge", JUMP);
      enterOpcode((byte) -93, "if_icmpgt", JUMP);
      enterOpcode((byte) -92, "if_icmple", JUMP);
      enterOpcode((byte) -91, "if_acmpeq", JUMP);
      enterOpcode((byte) -90, "if_acmpne", JUMP);
      enterOpcode((byte) -89, "goto", JUMP);
      enterOpcode((byte) -88, "jsr", JUMP);
      enterOpcode((byte) -87, "ret", SINGLE);
      enterOpcode((byte) -86, "tableswitch", NIX);
      enterOpcode((byte) -85, "lookupswitch", NIX);
      enterOpcode((byte) -84, "ireturn", SINGLE);
      enterOpcode((byte) -83, "lreturn", SINGLE);
      enterOpcode((byte) -82, "freturn", SINGLE);
      enterOpcode((byte) -81, "dreturn", SINGLE);
      enterOpcode((byte) -80, "areturn", SINGLE);
      enterOpcode((byte) -79, "return", SINGLE);
      // FIELD entries read three operand tokens and are counted as 3 bytes.
      enterOpcode((byte) -78, "getstatic", FIELD);
      enterOpcode((byte) -77, "putstatic", FIELD);
      enterOpcode((byte) -76, "getfield", FIELD);
      enterOpcode((byte) -75, "putfield", FIELD);
      // INVOKE entries read three operand tokens and are counted as 3 bytes.
      enterOpcode((byte) -74, "invokevirtual", INVOKE);
      enterOpcode((byte) -73, "invokespecial", INVOKE);
      enterOpcode((byte) -72, "invokestatic", INVOKE);
      enterOpcode((byte) -71, "invokeinterface", INVOKE); // xxx to check better!!!
      enterOpcode((byte) -70, "xxxunusedxxx1", NIX);
      // CLASS entries (new and anewarray) read a single operand token.
      enterOpcode((byte) -69, "new", CLASS); // 187
      // newarray uses the BYTE layout, so its operand is parsed as a number.
      enterOpcode((byte) -68, "newarray", BYTE); // 188
      enterOpcode((byte) -67, "anewarray", CLASS); // 189
      enterOpcode((byte) -66, "arraylength", SINGLE); // 190
      enterOpcode((byte) -65, "athrow", NIX); // 191
      enterOpcode((byte) -64, "checkcast", NIX); // 192
      enterOpcode((byte) -63, "instanceof", NIX); // 193
      enterOpcode((byte) -62, "monitorenter", NIX); // 194
      enterOpcode((byte) -61, "monitorexit", NIX); // 195
      enterOpcode((byte) -60, "wide", NIX); // 196
      enterOpcode((byte) -59, "multianewarray", NIX); // 197
      enterOpcode((byte) -58, "ifnull", JUMP); // 198
      enterOpcode((byte) -57, "ifnonnull", JUMP); // 199
      enterOpcode((byte) -56, "goto_w", NIX); // 200
      enterOpcode((byte) -55, "jsr_w", NIX); // 201
      enterOpcode((byte) -54, "breakpoint", NIX); // 202
      // Codes between -54 and -2 are not registered, so getCommand yields 0 for their names and
      // addLine finds no layout for them.
      enterOpcode((byte) -2, "impdep1", NIX); // 254
      enterOpcode((byte) -1, "impdep2", NIX); // 255
   }

   /**
    * Registers one opcode under its mnemonic in all three tables; the byte is boxed so it can
    * serve as a Hashtable key and value.
    */
   private static void enterOpcode(byte b, String o,int mode) {
      cvOpcodes.put(o,new Byte(b));
      cvOpmodes.put(o,new Integer(mode));
      cvInvOpcodes.put(new Byte(b),o);
   }
   
   /**
    * An unknown mnemonic returns 0, the same byte as nop, so a caller cannot tell the two apart
    * from the result alone.
    */
   public static byte getCommand(String opcode) {
      Byte bytti=(Byte) cvOpcodes.get(opcode);
      if (bytti==null) return (byte) 0x00;
      return bytti.byteValue();
   }
   
   public static void addLine(CreatorCodeAttribute cca, String line) {
      // StringTokenizer treats a run of spaces as one delimiter, so extra spaces between tokens do
      // no harm; an empty or all-space line makes the next nextToken throw NoSuchElementException.
      StringTokenizer st=new StringTokenizer(line," ");
      String comm=st.nextToken();
      // For a mnemonic not in the table get returns null, and the unboxing two lines down then
      // throws NullPointerException.
      Integer inti=(Integer) cvOpmodes.get(comm);
      int toc;
      int mode=inti.intValue();
      int tv=0;
      // NIX lines print a notice and return without adding a step or moving ivStepCount, so later
      // jump offsets are computed as if the line were absent.
      if (mode==NIX) {
         System.out.println("NIXMODE "+comm);
         return;
      }
      // toc holds the sign-extended byte, e.g. -69 for new; each (byte) cast below restores the
      // original opcode bits.
      toc=getCommand(comm);
  	  
      switch (mode) {
         case SINGLE: 
            cca.ivSteps.addElement(new CreatorSingleStep((byte) toc));
            // ivStepCount counts bytes, not steps: starting from 0, lines iconst_0, bipush 5, goto
            // 0 leave it at 1, 3 and then 6.
            cca.ivStepCount++;
            break;
         case JUMP: 
            tv=Integer.parseInt(st.nextToken());
            // The offset is taken before the += 3 below, so it is relative to the jump opcode's
            // own address; with ivStepCount at 10, goto 4 stores 4-10=-6. Targets must be byte
            // positions in the same counting.
            cca.ivSteps.addElement(new CreatorShortStep((byte) toc,tv-cca.ivStepCount));
            cca.ivStepCount+=3;
            break;
         case BYTE: // xxx bipush
            // The operand must be a decimal integer: a missing token throws NoSuchElementException
            // and non-numeric text throws NumberFormatException.
            tv=Integer.parseInt(st.nextToken());
            cca.ivSteps.addElement(new CreatorByteStep((byte) toc,tv));
            cca.ivStepCount+=2;
            break;
         case SHORT: // xxx sipush
            tv=Integer.parseInt(st.nextToken());
            // The value is kept as an int; CreatorShortStep writes only its low 16 bits.
            cca.ivSteps.addElement(new CreatorShortStep((byte) toc,tv));
            cca.ivStepCount+=3;
            break; 
         case INVOKE:
            // The next three tokens are passed in line order, so an invoke line needs at least
            // three operands or nextToken throws NoSuchElementException.
            cca.ivSteps.addElement(new CreatorInvokeStep((byte) toc,st.nextToken(),
               st.nextToken(),st.nextToken()));
            cca.ivStepCount+=3;
            break; 
         case FIELD: 
            cca.ivSteps.addElement(new CreatorFieldStep((byte) toc,st.nextToken(),
               st.nextToken(),st.nextToken()));
               // Same three-token rule as INVOKE; a field line is counted as 3 bytes.
               cca.ivStepCount+=3;
            break; 
         case CLASS:  // New/anewArray
            // Takes exactly one operand token, the class reference for new or anewarray, and
            // counts 3 bytes.
            cca.ivSteps.addElement(new CreatorClassStep((byte) toc,st.nextToken()));
            cca.ivStepCount+=3;
            break;
         case CONST: 
            break; 
      }
   }
}
