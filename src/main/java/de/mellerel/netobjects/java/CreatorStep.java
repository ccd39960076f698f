/*
 * Base of each emitted instruction; each subclass writes its own bytes in generateCode.
 */
package de.mellerel.netobjects.java;

import java.io.DataOutputStream;

public abstract class CreatorStep {
   abstract public void generateCode(DataOutputStream das,CreatorClass cc) throws Exception;
}
