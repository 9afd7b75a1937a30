/*
 * These are the opening tags and their closing (_E) partners that wrap a scanner ID and an arg-xml
 * payload into one request. They nest as inArgs, then scannerID, then cmdArgs holding arg-xml.
 */
package com.zebra.jpos.jniscanner;

/**
 * Tags of the request XML handed to JCoreScanner.ExecCommand.
 */
public class JniXmlElement {
	public static final String ELEMENT_INARGS = "<inArgs>";
	public static final String ELEMENT_INARGS_E = "</inArgs>";
	public static final String ELEMENT_SCANNER_ID = "<scannerID>";
	public static final String ELEMENT_SCANNER_ID_E = "</scannerID>";
	public static final String ELEMENT_CMDARGS = "<cmdArgs>";
	public static final String ELEMENT_CMDARGS_E = "</cmdArgs>";
	public static final String ELEMENT_ARGXML = "<arg-xml>";
	public static final String ELEMENT_ARGXML_E = "</arg-xml>";
}
