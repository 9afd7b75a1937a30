/*
 * SvcDirectIO.directIO fills outXml and status, and status stays set even when it throws.
 */
package com.zebra.jpos.serviceonscanner.directio;

/**
 * Request and response of an RSM_ATTR opcode: inXML is the arg-xml content sent, outXml the
 * answer.
 */
public class DirectIOData {
	public String inXML;
	public String outXml;
	public long status;
}
