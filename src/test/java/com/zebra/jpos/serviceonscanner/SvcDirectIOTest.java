/*
 * Runs SvcDirectIO.directIO against the in-memory JCoreScanner. Attribute opcodes take either a
 * DirectIOData holding only arg-xml, whose outXml comes back as just the attrib_list, or a
 * StringBuffer holding a whole inArgs request, which the outArgs answer replaces. GET_SCANNERS
 * takes a DirectIODeviceData or a StringBuffer that it appends to. Failures arrive as
 * JposException error codes.
 */
package com.zebra.jpos.serviceonscanner;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zebra.jpos.jniscanner.JCoreScanner;
import com.zebra.jpos.serviceonscanner.directio.DirectIOCommand;
import com.zebra.jpos.serviceonscanner.directio.DirectIOData;
import com.zebra.jpos.serviceonscanner.directio.DirectIODeviceData;

import jpos.JposException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class SvcDirectIOTest {
	private static final String SCANNERS = "<scanners><scanner><scannerID>1</scannerID></scanner>"
			+ "<scanner><scannerID>2</scannerID></scanner></scanners>";

	@BeforeEach
	void attachScanners() {
		// A fresh instance per test keeps sets, stores and clears from leaking between tests; both
		// scanners start with 1 = True, 140 = 2 and serials SN00001 and SN00002.
		JCoreScanner.jcoreScanner = new JCoreScanner();
	}

	private static DirectIOData attr(int opcode, int scannerID, String inXML) throws JposException {
		DirectIOData data = new DirectIOData();
		data.inXML = inXML;
		SvcDirectIO.directIO(opcode, new int[] {scannerID}, data);
		// Drops whitespace between tags and at the ends so expected strings compare exactly
		// however the response is laid out.
		data.outXml = data.outXml.replaceAll(">\\s+<", "><").trim();
		return data;
	}

	private static String attribute(int id, String datatype, String value) {
		return "<attribute><id>" + id + "</id><datatype>" + datatype + "</datatype><value>" + value + "</value></attribute>";
	}

	private static int error(Executable call) {
		return assertThrows(JposException.class, call).getErrorCode();
	}

	@Test
	void getScannersAppendsToStringBuffer() throws JposException {
		StringBuffer buffer = new StringBuffer("held:");
		int[] scannerId = {9};
		SvcDirectIO.directIO(DirectIOCommand.GET_SCANNERS, scannerId, (Object)buffer);
		assertEquals("held:" + SCANNERS, buffer.toString());
		// directIO also writes into the ID array, replacing the 9 passed in with 0.
		assertEquals(0, scannerId[0]);
	}

	@Test
	void getScannersFillsDeviceData() throws JposException {
		DirectIODeviceData devData = new DirectIODeviceData();
		SvcDirectIO.directIO(DirectIOCommand.GET_SCANNERS, new int[] {0}, devData);
		assertEquals(2, devData.scannerCount);
		assertArrayEquals(new int[] {1, 2}, devData.scannerIDs);
		assertEquals(SCANNERS, devData.outXml);
	}

	@Test
	void attrOpcodeReplacesStringBufferWithResponse() throws JposException {
		// The StringBuffer form carries the scanner ID inside the XML, so scanner 2's serial comes
		// back, and the array still ends at 0.
		StringBuffer buffer = new StringBuffer("<inArgs><scannerID>2</scannerID><cmdArgs><arg-xml>"
				+ "<attrib_list>534</attrib_list></arg-xml></cmdArgs></inArgs>");
		int[] scannerId = {9};
		SvcDirectIO.directIO(DirectIOCommand.RSM_ATTR_GET, scannerId, buffer);
		assertEquals("<outArgs><scannerID>2</scannerID><arg-xml><response><opcode>5001</opcode><attrib_list>"
				+ attribute(534, "S", "SN00002") + "</attrib_list></response></arg-xml></outArgs>", buffer.toString());
		assertEquals(0, scannerId[0]);
	}

	@Test
	void getAllListsAttributeIDs() throws JposException {
		// GETALL needs no arg-xml, so null is accepted; the IDs come back in ascending order
		// without values.
		assertEquals("<attrib_list><attribute>1</attribute><attribute>140</attribute><attribute>534</attribute></attrib_list>",
				attr(DirectIOCommand.RSM_ATTR_GETALL, 1, null).outXml);
	}

	@Test
	void getReturnsAttributesInOrderAsked() throws JposException {
		// GET answers in the order asked, 534 before 1, not in ID order.
		assertEquals("<attrib_list>" + attribute(534, "S", "SN00001") + attribute(1, "F", "True") + "</attrib_list>",
				attr(DirectIOCommand.RSM_ATTR_GET, 1, "<attrib_list>534,1</attrib_list>").outXml);
	}

	@Test
	void getNextReturnsFollowingAttribute() throws JposException {
		// GETNEXT of attribute 1 on scanner 2 returns the next ID, 140, with its value 2.
		assertEquals("<attrib_list>" + attribute(140, "B", "2") + "</attrib_list>",
				attr(DirectIOCommand.RSM_ATTR_GETNEXT, 2, "<attrib_list>1</attrib_list>").outXml);
	}

	@Test
	void setAndStoreWriteValueThatGetReadsBack() throws JposException {
		int[] opcodes = {DirectIOCommand.RSM_ATTR_SET, DirectIOCommand.RSM_ATTR_STORE};
		for(int opcode : opcodes) {
			// Writing the opcode number as the value makes each pass store something new, so the
			// prior pass can't satisfy the check.
			String written = attribute(140, "B", String.valueOf(opcode));
			assertEquals(0, attr(opcode, 1, "<attrib_list>" + written + "</attrib_list>").status);
			assertEquals("<attrib_list>" + written + "</attrib_list>",
					attr(DirectIOCommand.RSM_ATTR_GET, 1, "<attrib_list>140</attrib_list>").outXml);
		}
	}

	@Test
	void rejectedOpcodesAndObjectsRaise106() {
		// 106 comes from an opcode outside the supported set in either form, GET_SCANNERS given a
		// DirectIOData, an attribute opcode given a DirectIODeviceData, and an empty ID array.
		assertEquals(106, error(() -> SvcDirectIO.directIO(DirectIOCommand.DIO_NCR_SCAN_TONE, new int[] {1}, new StringBuffer())));
		assertEquals(106, error(() -> attr(DirectIOCommand.DIO_NCR_SCAN_TONE, 1, "")));
		assertEquals(106, error(() -> attr(DirectIOCommand.GET_SCANNERS, 1, "")));
		assertEquals(106, error(() -> SvcDirectIO.directIO(DirectIOCommand.RSM_ATTR_GET, new int[] {1}, new DirectIODeviceData())));
		assertEquals(106, error(() -> SvcDirectIO.directIO(DirectIOCommand.GET_SCANNERS, new int[0], new StringBuffer())));
	}

	@Test
	void noScannerRaises107WithDeviceDataFilled() {
		// With the map emptied, GET_SCANNERS still fills the device data with a count of 0 and an
		// empty list before raising 107.
		JCoreScanner.jcoreScanner.scanners.clear();
		DirectIODeviceData devData = new DirectIODeviceData();
		assertEquals(107, error(() -> SvcDirectIO.directIO(DirectIOCommand.GET_SCANNERS, new int[] {0}, devData)));
		assertEquals(0, devData.scannerCount);
		assertEquals("<scanners></scanners>", devData.outXml);
		assertEquals(107, error(() -> SvcDirectIO.directIO(DirectIOCommand.GET_SCANNERS, new int[] {0}, new StringBuffer())));
	}

	@Test
	void driverErrorStatusRaises106() {
		DirectIOData data = new DirectIOData();
		data.inXML = "<attrib_list>1</attrib_list>";
		// Scanner 7 doesn't exist, so the driver reports status 1, which stays in data after 106
		// is raised.
		assertEquals(106, error(() -> SvcDirectIO.directIO(DirectIOCommand.RSM_ATTR_GET, new int[] {7}, data)));
		assertEquals(1, data.status);
		int[] scannerId = {0};
		StringBuffer buffer = new StringBuffer("<inArgs><scannerID>1</scannerID><cmdArgs><arg-xml>"
				+ "<attrib_list><attribute><id>99</id><datatype>B</datatype><value>1</value></attribute></attrib_list>"
				+ "</arg-xml></cmdArgs></inArgs>");
		// Attribute 99 is unknown, so the whole set is refused; the buffer ends up empty and the
		// ID array takes 1, the request's scanner.
		assertEquals(106, error(() -> SvcDirectIO.directIO(DirectIOCommand.RSM_ATTR_SET, scannerId, buffer)));
		assertEquals(1, scannerId[0]);
		assertEquals("", buffer.toString());
	}
}
