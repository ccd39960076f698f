/*
 * Assembles, as JVM instruction text, a class PT whose constructor precomputes ten strings and
 * whose public method _m3 encodes an int as text. The constructor runs _m5, _m6 and _m7 in that
 * order: _m5 builds a PE and sets the radix 999 in _v12, _m6 takes PE's int array into _v1 and
 * allocates _v2, and _m7 fills each _v2 slot with the decimal text _m1 reads out of _v1. _m3
 * splits its argument into base-999 digits, turns each digit into ten of those strings via _m2,
 * and merges the results with _m4's character interleaving. Every loop counter, buffer and
 * intermediate result is an instance field, not a local, so the methods pass values to each other
 * through shared fields such as _v7.
 */
package de.mellerel.netobjects.java;

public class PTGEN extends CreatorClass
{
    public PTGEN()
    {
        // The class is named in JVM internal form with slashes, matching the descriptors used in
        // the instructions below.
        super.init("de/mellerel/netobjects/java/PT",null);
    }

    /**
     * Emits the field table, then one block per method: nM opens the method, addLocalVariable
     * entries follow, each aL appends one instruction, and finishMethod(cm) closes it.
     */
    public void create()
    {
        // Each entry is name:descriptor:flag, separated by '|'; flag 2 is the JVM private access
        // flag, so every field is private. _v17 to _v20 are not fields; they name method
        // parameters in the local variable tables below.
        mafi("_v1:[I:2|_v2:[Ljava/lang/String;:2|_v3:I:2|_v4:I:2|_v5:I:2|_v6:I:2|_v7:I:2|_v8:I:2|_v9:Ljava/lang/StringBuffer;:2|_v10:Ljava/lang/StringBuffer;:2|_v11:Ljava/lang/StringBuffer;:2|_v12:I:2|_v13:I:2|_v14:I:2|_v15:I:2|_v16:I:2|_v21:Lde/mellerel/netobjects/java/PE;:2|_v22:Ljava/lang/String;:2|_v23:Ljava/lang/String;:2");

	{
            //public PT();
            //calls _m5, _m6 and _m7 in that order
            nM("<init>","()V",1,1,1,17);
            // The nM arguments after the descriptor are the access flag (1 public, 2 private),
            // maximum stack depth, local slot count and code length in bytes; here 17 is four
            // 4-byte aload_0/invokespecial pairs plus the 1-byte return, so editing any
            // instruction means updating this length.
            cm.addLocalVariable(0,17,"this","Lde/mellerel/netobjects/java/PT;",0);
            aL("aload_0");
            // Object's constructor has to run first, because the verifier rejects field access
            // through an uninitialized this.
            aL("invokespecial java/lang/Object <init> ()V");
            aL("aload_0");
            // _m5 comes first because _m6 reads the _v21 it creates, and _m7 needs the _v1 and _v2
            // that _m6 sets.
            aL("invokespecial de/mellerel/netobjects/java/PT _m5 ()V");
            aL("aload_0");
            aL("invokespecial de/mellerel/netobjects/java/PT _m6 ()V");
            aL("aload_0");
            aL("invokespecial de/mellerel/netobjects/java/PT _m7 ()V");
            aL("return");
            finishMethod(cm);
	}

	{
            //private String _m1();
            //    _v8 = _v1[_v7]; appends _v1[_v7 + _v4 + 1] as decimal text for _v4 = 0.._v8
            nM("_m1","()Ljava/lang/String;",2,4,1,88);
            // Branch operands are absolute byte offsets into this method's code: goto 69 lands on
            // the condition at byte 69 and if_icmple 32 on the body at byte 32, so inserting or
            // removing an instruction shifts every target and the 88-byte length.
            cm.addLocalVariable(0,88,"this","Lde/mellerel/netobjects/java/PT;",0);
            aL("aload_0");
            aL("new java/lang/StringBuffer");
            aL("dup");
            aL("invokespecial java/lang/StringBuffer <init> ()V");
            // A fresh buffer on each call keeps text from earlier calls out of _v9.
            aL("putfield de/mellerel/netobjects/java/PT _v9 Ljava/lang/StringBuffer;");
            
            aL("aload_0");
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v1 [I");
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v7 I");
            aL("iaload");
            // _v7 acts as the argument, set by _m7 before the call: _v1[_v7] holds a count, and
            // the values follow it. With _v7 = 213 and _v1[213] = 2, the inclusive bound appends
            // _v1[214], _v1[215] and _v1[216].
            aL("putfield de/mellerel/netobjects/java/PT _v8 I");
            
            aL("aload_0");
            aL("iconst_0");
            //loop counter, kept in a field
            aL("putfield de/mellerel/netobjects/java/PT _v4 I");
            // The jump goes straight to the test, so a negative _v8 appends nothing and the result
            // is an empty string.
            aL("goto 69");
            //loop body
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v9 Ljava/lang/StringBuffer;");
            
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v1 [I");
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v7 I");
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v4 I");
            aL("iadd");
            aL("iconst_1");
            // The +1 skips the count slot at _v1[_v7].
            aL("iadd");
            aL("iaload");
            // Numbers are appended with no separator, so 1 then 23 give "123".
            aL("invokestatic java/lang/Integer toString (I)Ljava/lang/String;");
            aL("invokevirtual java/lang/StringBuffer append (Ljava/lang/String;)Ljava/lang/StringBuffer;");
            aL("pop");

            aL("aload_0");
            aL("dup");
            aL("getfield de/mellerel/netobjects/java/PT _v4 I");
            aL("iconst_1");
            aL("iadd");
            aL("putfield de/mellerel/netobjects/java/PT _v4 I");
            

            aL("aload_0");
            //loop condition: _v4 <= _v8
            aL("getfield de/mellerel/netobjects/java/PT _v4 I");
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v8 I");
            aL("if_icmple 32");

            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v9 Ljava/lang/StringBuffer;");
            aL("invokevirtual java/lang/StringBuffer toString ()Ljava/lang/String;");
            aL("areturn");
            finishMethod(cm);
	}

	{
            //private String _m2(int);
            //    appends _v2[_v1[argument + _v5]] for _v5 = 0..9
            nM("_m2","(I)Ljava/lang/String;",2,5,2,70);
            cm.addLocalVariable(0,70,"this","Lde/mellerel/netobjects/java/PT;",0);
            // Slot 1 is the argument, a start offset into _v1; each of the ten values read there
            // indexes the ten-slot _v2, so they must be 0 to 9, and _v1 needs at least argument +
            // 10 entries.
            cm.addLocalVariable(0,70,"_v17","I",1);

            aL("aload_0");
            aL("new java/lang/StringBuffer");
            aL("dup");
            aL("invokespecial java/lang/StringBuffer <init> ()V");
            // A fresh buffer per call, as in _m1.
            aL("putfield de/mellerel/netobjects/java/PT _v10 Ljava/lang/StringBuffer;");

            aL("aload_0");
            aL("iconst_0");
            aL("putfield de/mellerel/netobjects/java/PT _v5 I");
            // Jumps to the test at byte 53; the body starts at byte 19, the if_icmplt target, and
            // runs exactly ten times.
            aL("goto 53");

            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v10 Ljava/lang/StringBuffer;");

            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v2 [Ljava/lang/String;");
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v1 [I");
            aL("iload_1");
            //the counter is stored in an object field
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v5 I");
            
            aL("iadd");
            aL("iaload");
            // With argument 5 and _v1[5] = 3, this appends _v2[3], the string _m7 stored at index
            // 3.
            aL("aaload");
            aL("invokevirtual java/lang/StringBuffer append (Ljava/lang/String;)Ljava/lang/StringBuffer;");
            aL("pop");

            aL("aload_0");
            aL("dup");
            aL("getfield de/mellerel/netobjects/java/PT _v5 I");
            aL("iconst_1");
            aL("iadd");
            aL("putfield de/mellerel/netobjects/java/PT _v5 I");

            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v5 I");
            aL("bipush 10");
            //loop while the counter is below 10
            aL("if_icmplt 19");

            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v10 Ljava/lang/StringBuffer;");
            aL("invokevirtual java/lang/StringBuffer toString ()Ljava/lang/String;");
            aL("areturn");
            finishMethod(cm);
	}

	{
            //public String _m3(int);
            //    builds _v22 from the base-_v12 digits of the argument (each via _m2),
            //    then wraps it with _m2 of its length on both sides
            nM("_m3","(I)Ljava/lang/String;",1,4,2,172);
            cm.addLocalVariable(0,172,"this","Lde/mellerel/netobjects/java/PT;",0);
            // Slot 1 holds the argument, which istore_1 later overwrites with the shrinking
            // quotient; branch targets are byte offsets, as in _m1.
            cm.addLocalVariable(0,172,"_v18","I",1);

            aL("aload_0");
            aL("aconst_null");
            // Resetting _v22 on each call sends the first digit down the ifnull path instead of
            // merging it with the previous call's result.
            aL("putfield de/mellerel/netobjects/java/PT _v22 Ljava/lang/String;");
            aL("iload_1");
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v12 I");
            //if i is less than _v12
            aL("if_icmpge 25");

            aL("aload_0");
            aL("aload_0");
            aL("iload_1");
            aL("invokespecial de/mellerel/netobjects/java/PT _m2 (I)Ljava/lang/String;");
            // A value below 999 is a single digit, so its _m2 string goes straight to the wrapping
            // code.
            aL("putfield de/mellerel/netobjects/java/PT _v22 Ljava/lang/String;");
            
            // Byte 129 is the wrapping code after the loop, so this branch skips the loop.
            aL("goto 129");
            // From here i >= 999: the first digit and quotient are computed before the jump to the
            // loop test at byte 118, and the quotient is at least 1, so the body runs.
            aL("aload_0");
            aL("iload_1");
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v12 I");
            aL("irem");
            aL("putfield de/mellerel/netobjects/java/PT _v16 I");
            //_v16 = i % _v12;
            
            aL("iload_1");
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v12 I");
            aL("idiv");
            aL("istore_1");
            //i /= _v12

            aL("goto 118");
            //loop body
            
            aL("aload_0");
            // Digits arrive least significant first. For i = 1000: _v16 = 1 and i = 1, so the body
            // stores _m2(1) in _v22; next _v16 = 1 and i = 0, so the body runs again and gives
            // _m4(_m2(1), _m2(1)); then both are 0 and the loop ends.
            aL("aload_0");
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v16 I");
            aL("invokespecial de/mellerel/netobjects/java/PT _m2 (I)Ljava/lang/String;");
            //_v23 = _m2(_v16)
            aL("putfield de/mellerel/netobjects/java/PT _v23 Ljava/lang/String;");
            
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v22 Ljava/lang/String;");
            //null or empty _v22 takes _v23 as it is
            aL("ifnull 74");

            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v22 Ljava/lang/String;");
            aL("invokevirtual java/lang/String length ()I");
            // ifne 85 sends a non-empty _v22 to the _m4 merge at byte 85; the ifnull above targets
            // the plain assignment at byte 74.
            aL("ifne 85");

            aL("aload_0");
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v23 Ljava/lang/String;");
            aL("putfield de/mellerel/netobjects/java/PT _v22 Ljava/lang/String;");
            aL("goto 101");

            aL("aload_0");
            aL("aload_0");
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v22 Ljava/lang/String;");
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v23 Ljava/lang/String;");
            // The accumulated text is the first argument, so its characters lead and the new
            // digit's string is interleaved behind them.
            aL("invokespecial de/mellerel/netobjects/java/PT _m4 (Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
            aL("putfield de/mellerel/netobjects/java/PT _v22 Ljava/lang/String;");

            aL("aload_0");
            aL("iload_1");
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v12 I");
            aL("irem");
            //_v16
            aL("putfield de/mellerel/netobjects/java/PT _v16 I");
            
            aL("iload_1");
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v12 I");
            aL("idiv");
            aL("istore_1");

            //loop condition: _v16 != 0 or i != 0
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v16 I");
            // A zero digit with a nonzero quotient keeps looping, so inner zero digits are still
            // encoded; the loop ends only when both the remainder and the quotient are 0.
            aL("ifne 45");

            aL("iload_1");
            aL("ifne 45");

            // The result is wrapped with length markers: first _v22 = _m4(_m2(len), _v22), then
            // the return value is _m4(_v22, _m2(len2)), where len2 is the length after the first
            // merge. _m2 reads _v1 from each length up to length + 9.
            aL("aload_0");
            aL("aload_0");
            aL("aload_0");
            aL("aload_0");

            aL("getfield de/mellerel/netobjects/java/PT _v22 Ljava/lang/String;");
            aL("invokevirtual java/lang/String length ()I");
            // The stack now holds this for putfield, this as _m4's receiver, and the _m2 string as
            // _m4's first argument.
            aL("invokespecial de/mellerel/netobjects/java/PT _m2 (I)Ljava/lang/String;");
            
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v22 Ljava/lang/String;");
            aL("invokespecial de/mellerel/netobjects/java/PT _m4 (Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
            aL("putfield de/mellerel/netobjects/java/PT _v22 Ljava/lang/String;");
            
            aL("aload_0");
            
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v22 Ljava/lang/String;");
            
            aL("aload_0");
            
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v22 Ljava/lang/String;");
            aL("invokevirtual java/lang/String length ()I");
            aL("invokespecial de/mellerel/netobjects/java/PT _m2 (I)Ljava/lang/String;");
            aL("invokespecial de/mellerel/netobjects/java/PT _m4 (Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");

            aL("areturn");
            finishMethod(cm);
	}

	{
            //private String _m4(String, String)
            //    interleaves the characters of both strings, the first one leading

            nM("_m4","(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;",2,5,3,157);
            cm.addLocalVariable(0,157,"this","Lde/mellerel/netobjects/java/PT;",0);
            cm.addLocalVariable(0,157,"_v19","Ljava/lang/String;",1);
            // Slots 1 and 2 hold the two strings; length() is called on both, so neither may be
            // null.
            cm.addLocalVariable(0,157,"_v20","Ljava/lang/String;",2);

            aL("aload_0");
            aL("new java/lang/StringBuffer");
            aL("dup");
            aL("invokespecial java/lang/StringBuffer <init> ()V");
            aL("putfield de/mellerel/netobjects/java/PT _v11 Ljava/lang/StringBuffer;");

            aL("aload_0");
            aL("aload_1");
            aL("invokevirtual java/lang/String length ()I");
            aL("putfield de/mellerel/netobjects/java/PT _v13 I");
            
            aL("aload_0");
            aL("aload_2");
            aL("invokevirtual java/lang/String length ()I");
            aL("putfield de/mellerel/netobjects/java/PT _v14 I");
            
            aL("aload_0");
            aL("aload_1");
            aL("invokevirtual java/lang/String length ()I");
            // _v15 starts as the first length and is raised to the second if that is longer,
            // making the loop bound max(len1, len2); _v13 keeps the first length for the
            // per-character checks.
            aL("putfield de/mellerel/netobjects/java/PT _v15 I");

            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v14 I");
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v15 I");
            // if_icmple 54 skips the raise when the second string is not longer.
            aL("if_icmple 54");

            aL("aload_0");
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v14 I");
            aL("putfield de/mellerel/netobjects/java/PT _v15 I");
            
            aL("aload_0");
            aL("iconst_0");
            //count
            aL("putfield de/mellerel/netobjects/java/PT _v6 I");
            // Entering at the test means two empty strings give an empty result with no pass.
            aL("goto 138");
            //loop body
            
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v13 I");
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v6 I");
            // if_icmple 95 skips the first string once the count reaches its length, and if_icmple
            // 128 below does the same for the second, so the longer string's tail is appended
            // alone: "abc" and "de" give "adbec".
            aL("if_icmple 95");
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v11 Ljava/lang/StringBuffer;");
            aL("aload_1");
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v6 I");
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v6 I");
            aL("iconst_1");
            aL("iadd");
            //s.substring(count, count + 1)
            aL("invokevirtual java/lang/String substring (II)Ljava/lang/String;");
            aL("invokevirtual java/lang/StringBuffer append (Ljava/lang/String;)Ljava/lang/StringBuffer;");
            aL("pop");

            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v14 I");
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v6 I");
            aL("if_icmple 128");
            
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v11 Ljava/lang/StringBuffer;");
            aL("aload_2");
            aL("aload_0");
            
            aL("getfield de/mellerel/netobjects/java/PT _v6 I");
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v6 I");
            aL("iconst_1");
            aL("iadd");

            //same as above substring
            aL("invokevirtual java/lang/String substring (II)Ljava/lang/String;");
            aL("invokevirtual java/lang/StringBuffer append (Ljava/lang/String;)Ljava/lang/StringBuffer;");
            aL("pop");

            aL("aload_0");
            aL("dup");
            aL("getfield de/mellerel/netobjects/java/PT _v6 I");
            aL("iconst_1");
            aL("iadd");
            aL("putfield de/mellerel/netobjects/java/PT _v6 I");
            
            //loop condition: count < _v15
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v6 I");
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v15 I");
            // Returns to the body at byte 62.
            aL("if_icmplt 62");

            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v11 Ljava/lang/StringBuffer;");
            aL("invokevirtual java/lang/StringBuffer toString ()Ljava/lang/String;");
            aL("areturn");

            finishMethod(cm);
	}

        {
            //private void _m5();
            //{
            //    _v21 = new PE(1010);
            //    _v12 = 999;
            //}
            nM("_m5","()V",2,4,1,22);
            // sipush is used because 1010 and 999 lie outside bipush's -128 to 127 range; the
            // 22-byte length counts both 3-byte sipush instructions.
            cm.addLocalVariable(0,22,"this","Lde/mellerel/netobjects/java/PT;",0);
            
            aL("aload_0");
            aL("new de/mellerel/netobjects/java/PE");
            aL("dup");
            aL("sipush 1010");
            aL("invokespecial de/mellerel/netobjects/java/PE <init> (I)V");
            aL("putfield de/mellerel/netobjects/java/PT _v21 Lde/mellerel/netobjects/java/PE;");
            aL("aload_0");
            aL("sipush 999");
            // _v12 is the radix that _m3 divides and takes remainders by.
            aL("putfield de/mellerel/netobjects/java/PT _v12 I");
            aL("return");
            finishMethod(cm);
        }

        {
            //private void _m6();
            //{
            //    _v1 = _v21._v14;
            //    _v2 = new String[10];
            //}
            nM("_m6","()V",2,2,1,21);
            cm.addLocalVariable(0,21,"this","Lde/mellerel/netobjects/java/PT;",0);
            aL("aload_0");
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v21 Lde/mellerel/netobjects/java/PE;");
            // getfield copies the array reference, so _v1 and PE's _v14 field point to the same
            // array.
            aL("getfield de/mellerel/netobjects/java/PE _v14 [I");
            aL("putfield de/mellerel/netobjects/java/PT _v1 [I");
            
            aL("aload_0");
            aL("bipush 10");
            // Ten slots: one per _m7 iteration, and the indices 0 to 9 that _m2 reads through.
            aL("anewarray java/lang/String");
            aL("putfield de/mellerel/netobjects/java/PT _v2 [Ljava/lang/String;");
            aL("return");
            finishMethod(cm);
        }

        {
            //private void _m7();
            //    for _v3 = 0..9:
            //        _v7 = _v1[_v3] + 10 * _v1[_v3 + 1] + 100 * _v1[_v3 + 2];
            //        _v2[_v3] = _m1();

            nM("_m7","()V",2,6,1,100);
            // The loop test is at byte 90 and the body at byte 8, inside 100 bytes of code.
            cm.addLocalVariable(0,100,"this","Lde/mellerel/netobjects/java/PT;",0);

            aL("aload_0");
            aL("iconst_0");
            //Counter !
            aL("putfield de/mellerel/netobjects/java/PT _v3 I");
            aL("goto 90");

            aL("aload_0");
            aL("aload_0");

            aL("getfield de/mellerel/netobjects/java/PT _v1 [I");

            aL("aload_0");
            //count
            aL("getfield de/mellerel/netobjects/java/PT _v3 I");
            aL("iaload");
            //on v7
            aL("putfield de/mellerel/netobjects/java/PT _v7 I");
            
            aL("aload_0");
            aL("dup");
            aL("getfield de/mellerel/netobjects/java/PT _v7 I");
            aL("bipush 10");
            aL("aload_0");


            aL("getfield de/mellerel/netobjects/java/PT _v1 [I");
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v3 I");
            aL("iconst_1");
            aL("iadd");
            aL("iaload");
            aL("imul");
            aL("iadd");
            // _v7 now holds the first value as units plus the second as tens.
            aL("putfield de/mellerel/netobjects/java/PT _v7 I");
            
            /********************************/

            aL("aload_0");
            aL("dup");
            aL("getfield de/mellerel/netobjects/java/PT _v7 I");
            
            aL("bipush 100");
            aL("aload_0");

            aL("getfield de/mellerel/netobjects/java/PT _v1 [I");
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v3 I");
            aL("iconst_2");
            aL("iadd");
            aL("iaload");
            
            aL("imul");
            aL("iadd");
            // Values 3, 1, 2 give 3 + 10·1 + 100·2 = 213; when all three are 0 to 9, the index
            // falls between 0 and 999.
            aL("putfield de/mellerel/netobjects/java/PT _v7 I");

            /****************************************/
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v2 [Ljava/lang/String;");
            
            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v3 I");
            
            aL("aload_0");
            // _m1 gets _v7 through the field, so _v7 has to be set before this call; _m1's
            // counters are _v4, _v8 and _v9, so _v3 survives the call.
            aL("invokespecial de/mellerel/netobjects/java/PT _m1 ()Ljava/lang/String;");
            aL("aastore");
            /***********************************************/

            aL("aload_0");
            aL("dup");
            aL("getfield de/mellerel/netobjects/java/PT _v3 I");
            aL("iconst_1");
            aL("iadd");
            aL("putfield de/mellerel/netobjects/java/PT _v3 I");
           

            aL("aload_0");
            aL("getfield de/mellerel/netobjects/java/PT _v3 I");
            aL("bipush 10");
            
            // At _v3 = 9 the read at _v3 + 2 is _v1[11], so _v1 needs at least 12 entries.
            aL("if_icmplt 8");

            aL("return");
            finishMethod(cm);
        }
    }

}
