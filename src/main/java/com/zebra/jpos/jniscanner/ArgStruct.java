/*
 * Carries one request's opcode and inXml in, and its outXml and status back.
 */
package com.zebra.jpos.jniscanner;

/**
 * Arguments and result of one JCoreScanner.ExecCommand call.
 */
public class ArgStruct {
	public int opcode;
	public String inXml;
	public String outXml;
	public long status;
}
