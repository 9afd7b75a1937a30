/*
 * A command-line driver that makes one SvcDirectIO.directIO call and prints the outcome.
 * GET_SCANNERS fills a DirectIODeviceData, and any other opcode sends the third argument as
 * arg-xml in a DirectIOData.
 */
package com.zebra.jpos.serviceonscanner;

import com.zebra.jpos.serviceonscanner.directio.DirectIOCommand;
import com.zebra.jpos.serviceonscanner.directio.DirectIOData;
import com.zebra.jpos.serviceonscanner.directio.DirectIODeviceData;

import java.util.Arrays;

import jpos.JposException;

/**
 * Plays a JavaPOS scanner service handing its directIO calls on. Arguments: opcode [scannerID] [arg-xml]
 */
public class DirectIOExample {
	public static void main(String[] args) {
		int opcode = Integer.parseInt(args[0]);
		// The scanner ID defaults to 0 and sits in a one-element array because directIO can write
		// back into it.
		int[] scannerId = {args.length > 1 ? Integer.parseInt(args[1]) : 0};
		try {
			if(opcode == DirectIOCommand.GET_SCANNERS) {
				DirectIODeviceData devData = new DirectIODeviceData();
				SvcDirectIO.directIO(opcode, scannerId, devData);
				System.out.println("status " + devData.status + ", " + devData.scannerCount + " scanners " + Arrays.toString(devData.scannerIDs));
				System.out.println(devData.outXml);
			} else {
				DirectIOData data = new DirectIOData();
				// With no arg-xml given, an empty string is sent rather than null.
				data.inXML = args.length > 2 ? args[2] : "";
				SvcDirectIO.directIO(opcode, scannerId, data);
				System.out.println("status " + data.status);
				System.out.println(data.outXml);
			}
		} catch (JposException e) {
			// Failures such as 106 or 107 are printed with their code rather than rethrown.
			System.out.println("JposException " + e.getErrorCode() + ": " + e.getMessage());
		}
	}
}
