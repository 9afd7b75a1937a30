/*
 * directIO fills this for GET_SCANNERS even when no scanner is attached and it then raises 107.
 */
package com.zebra.jpos.serviceonscanner.directio;

/**
 * Result of GET_SCANNERS: the attached scanners' count, IDs and XML.
 */
public class DirectIODeviceData {
	public String outXml;
	public long status;
	public int scannerCount;
	public int[] scannerIDs;
}
