/*
 * GetScanners fills every field: the scanner list XML, status, count and IDs.
 */
package com.zebra.jpos.jniscanner;

/**
 * Result of JCoreScanner.GetScanners.
 */
public class GetScannerArgStruct {
	public String outXml;
	public long status;
	public int scannerCount;
	public int[] scannerIDs;
}
