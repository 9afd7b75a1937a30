package com.zebra.jpos.serviceonscanner.directio;

/**
 * Direct IO Command
 *
 */
public class DirectIOCommand {
	
	//!< Get the list of connected scanners
	public static final int GET_SCANNERS = 1;			

	//!< Get all attributes of the device
	public static final int RSM_ATTR_GETALL = 5000;

	//!< Get a specific attributes of the device
	public static final int RSM_ATTR_GET = 5001;					

	//!< Get next attribute of the device
	public static final int RSM_ATTR_GETNEXT = 5002;

	//!< Sets the value of single attribute
	public static final int RSM_ATTR_SET = 5004;					

	//!< Store the changes to the device
	public static final int RSM_ATTR_STORE = 5005;	
	
	/**
	 * These opcodes are not among those SvcDirectIO.directIO accepts; passing one there raises
	 * JposException 106.
	 */
	public static final int DIO_NCR_SCAN_TONE = 501;
	
	public static final int DIO_NCR_SCANNER_NOF = 508;
	
	public static final int DIO_SCANNER_NOT_ON_FILE = 4;
	
	public static final int DIO_SCANNER_DIO_NOF = 12;

	public static final int NCRDIO_SCAN_RESET =502;

	public static final int NCRDIO_SCAN_STATUS = 503;

	public static final int NCRDIO_SCAN_DIRECT = 507;
}
