/*
 * Dispatches JavaPOS direct-IO requests to the native scanner core through two directIO overloads,
 * and maps every native failure to a JposException. The StringBuffer overload passes raw XML
 * through. The Object overload takes typed holders: it builds the request XML itself and, for
 * attribute reads, cuts the reply down to its attrib_list. GET_SCANNERS calls
 * JCoreScanner.jcoreScanner.GetScanners; the RSM attribute opcodes call ExecCommand with an
 * ArgStruct. Other opcodes are rejected. A StringBuffer passed to the Object overload is handed to
 * the StringBuffer overload, so its entry and exit log lines appear twice, once per overload.
 */
package com.zebra.jpos.serviceonscanner;

import com.zebra.jpos.jniscanner.ArgStruct;
import com.zebra.jpos.jniscanner.GetScannerArgStruct;
import com.zebra.jpos.jniscanner.JCoreScanner;
import com.zebra.jpos.jniscanner.JniXmlElement;
import com.zebra.jpos.serviceonscanner.directio.DirectIOCommand;
import com.zebra.jpos.serviceonscanner.directio.DirectIOData;
import com.zebra.jpos.serviceonscanner.directio.DirectIODeviceData;
import com.zebra.log.scanner.JCoreLogger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jpos.JposConst;
import jpos.JposException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SvcDirectIO {
	public static void directIO(int opcode, int[] scannerId, StringBuffer buffer) throws JposException {
		// Stack frame 1 is the running method, so this gives "directIO" for the '+', '*' and '-'
		// log entries.
		final String METHOD_NAME = Thread.currentThread().getStackTrace()[1].getMethodName();
		if((scannerId != null) && (scannerId.length != 0)) {
			JCoreLogger.Log('+', METHOD_NAME, false, opcode, scannerId[0], buffer);
		}		
		else {
			JCoreLogger.Log('+', METHOD_NAME, false, opcode, buffer);
		}
		ArgStruct argStruct = new ArgStruct();
		argStruct.status = 0;
		JposException jPossException = null;
		// The buffer is appended to, not cleared, so any earlier text stays in front of the
		// scanner list XML; the native status is returned to the caller through scannerId[0].
		if(opcode == DirectIOCommand.GET_SCANNERS) {
			GetScannerArgStruct getScannerStruct = new GetScannerArgStruct();
			try {
				JCoreScanner.jcoreScanner.GetScanners(getScannerStruct);
				buffer.append(getScannerStruct.outXml);
				scannerId[0] = (int)getScannerStruct.status;
			} catch (Exception e) {
				jPossException = new JposException(JposConst.JPOS_E_ILLEGAL, "Direct IO error : " + e.getMessage());
				JCoreLogger.Log('*', METHOD_NAME, false, jPossException.getMessage());
				throw jPossException;
			}
			// The scanner count is checked before the status, so a call that reports zero scanners
			// raises JPOS_E_NOHARDWARE even when its status is also nonzero.
			if (getScannerStruct.scannerCount <= 0) {
				jPossException = new JposException(JposConst.JPOS_E_NOHARDWARE, "No devices detected");
				JCoreLogger.Log('*', METHOD_NAME, false, jPossException.getMessage());
				throw jPossException;
			} 
			if(getScannerStruct.status != 0){
				jPossException = new JposException(JposConst.JPOS_E_ILLEGAL, "Direct IO GetScanners failed. Error code : " + getScannerStruct.status);
				JCoreLogger.Log('*', METHOD_NAME, false, jPossException.getMessage());
				throw jPossException;
			}
		} else if((opcode == DirectIOCommand.RSM_ATTR_GETALL) || (opcode == DirectIOCommand.RSM_ATTR_GET) || 
				(opcode == DirectIOCommand.RSM_ATTR_GETNEXT) || (opcode == DirectIOCommand.RSM_ATTR_SET) || 
				(opcode == DirectIOCommand.RSM_ATTR_STORE)) {
			argStruct.opcode = opcode;
			// The caller's buffer must already hold the complete input XML, because nothing is
			// wrapped around it here, unlike in the Object overload.
			argStruct.inXml = buffer.toString();
			try {
				JCoreScanner.jcoreScanner.ExecCommand(argStruct);
				// The reply overwrites the request in the same buffer, and this happens before the
				// status check, so the caller still sees the output XML when the nonzero-status
				// exception is thrown.
				buffer.setLength(0);
				buffer.append(argStruct.outXml);
				scannerId[0] = (int)argStruct.status;
			} catch (Exception e) {
				jPossException = new JposException(JposConst.JPOS_E_ILLEGAL, "Direct IO error : " + e.getMessage());
				JCoreLogger.Log('*', METHOD_NAME, false, jPossException.getMessage());
				throw jPossException;
			}
			if(argStruct.status != 0){
				jPossException = new JposException(JposConst.JPOS_E_ILLEGAL, "Direct IO GetScanners failed. Error code : " + argStruct.status);
				JCoreLogger.Log('*', METHOD_NAME, false, jPossException.getMessage());
				throw jPossException;
			}
		} else {
			jPossException = new JposException(JposConst.JPOS_E_ILLEGAL, "OpCode not supported over Direct IO");
			JCoreLogger.Log('*', METHOD_NAME, false, jPossException.getMessage());
			throw jPossException;
		}
		JCoreLogger.Log('-', METHOD_NAME, false);
	}
	
	public static void directIO(int opcode, int[] scannerId, Object obj) throws JposException {
		final String METHOD_NAME = Thread.currentThread().getStackTrace()[1].getMethodName();
		JposException jPossException = null;
		if((scannerId != null) && (scannerId.length != 0)) {
			JCoreLogger.Log('+', METHOD_NAME, false, opcode, scannerId[0], obj);
		}		
		else {
			JCoreLogger.Log('+', METHOD_NAME, false, opcode, obj);
		}
		// A StringBuffer takes the raw-XML path; any other object must be the typed holder that
		// matches the opcode.
		if(obj instanceof StringBuffer) {
			directIO(opcode, scannerId, (StringBuffer)obj);
		} else {
			ArgStruct argStruct = new ArgStruct();
			argStruct.status = 0;
			if(opcode == DirectIOCommand.GET_SCANNERS) {
				GetScannerArgStruct getScannerStruct = new GetScannerArgStruct();
				if(!(obj instanceof DirectIODeviceData)) {
					jPossException = new JposException(JposConst.JPOS_E_ILLEGAL, "Incorrect parameter type, required DirectIODeviceData object");
					JCoreLogger.Log('*', METHOD_NAME, false, jPossException.getMessage());
					throw jPossException;
				}
				try {
					// The holder is filled before the count and status checks run, so a caller
					// that catches the exception can still read the status and any returned XML.
					DirectIODeviceData devData = (DirectIODeviceData)obj;
					JCoreScanner.jcoreScanner.GetScanners(getScannerStruct);
					devData.outXml = getScannerStruct.outXml;
					devData.status = getScannerStruct.status;
					devData.scannerCount = getScannerStruct.scannerCount;
					// Only the first scannerCount entries are copied; for example, a count of 2
					// gives a two-element array even if the native ID array is longer.
					devData.scannerIDs = new int[getScannerStruct.scannerCount];
					for(int i=0; i<getScannerStruct.scannerCount; i++) {
						devData.scannerIDs[i] = getScannerStruct.scannerIDs[i];
					}
				}
				catch (Exception e) {
					jPossException = new JposException(JposConst.JPOS_E_ILLEGAL, "Direct IO error : " + e.getMessage());
					JCoreLogger.Log('*', METHOD_NAME, false, jPossException.getMessage());
					throw jPossException;
				}
				if (getScannerStruct.scannerCount <= 0) {
					jPossException = new JposException(JposConst.JPOS_E_NOHARDWARE, "No devices detected");
					JCoreLogger.Log('*', METHOD_NAME, false, jPossException.getMessage());
					throw jPossException;
				} 
				if(getScannerStruct.status != 0){
					jPossException = new JposException(JposConst.JPOS_E_ILLEGAL, "Direct IO GetScanners failed. Error code : " + getScannerStruct.status);
					JCoreLogger.Log('*', METHOD_NAME, false, jPossException.getMessage());
					throw jPossException;
				}
			} else if((opcode == DirectIOCommand.RSM_ATTR_GETALL) || (opcode == DirectIOCommand.RSM_ATTR_GET) || 
					(opcode == DirectIOCommand.RSM_ATTR_GETNEXT) || (opcode == DirectIOCommand.RSM_ATTR_SET) || 
					(opcode == DirectIOCommand.RSM_ATTR_STORE)) {
				if(!(obj instanceof DirectIOData)) {
					jPossException = new JposException(JposConst.JPOS_E_ILLEGAL, "Incorrect parameter type, required DirectIOData object");
					JCoreLogger.Log('*', METHOD_NAME, false, jPossException.getMessage());
					throw jPossException;
				}
				try {
					DirectIOData data = (DirectIOData)obj;
					// The device is chosen by scannerId[0], not by anything inside the holder.
					int deviceID = scannerId[0];
					StringBuffer buffer = new StringBuffer();
					buffer.append(JniXmlElement.ELEMENT_INARGS);
					// For RSM_ATTR_GETALL with scannerId[0] = 1, the request is just the inArgs
					// element wrapping a scanner ID of 1. The other opcodes also nest data.inXML
					// inside cmdArgs and arg-xml.
					buffer.append(JniXmlElement.ELEMENT_SCANNER_ID + deviceID +JniXmlElement.ELEMENT_SCANNER_ID_E);
					if(opcode != DirectIOCommand.RSM_ATTR_GETALL) {
						buffer.append(JniXmlElement.ELEMENT_CMDARGS);
						buffer.append(JniXmlElement.ELEMENT_ARGXML);
						buffer.append(data.inXML);
						buffer.append(JniXmlElement.ELEMENT_ARGXML_E);
						buffer.append(JniXmlElement.ELEMENT_CMDARGS_E);
					}
					buffer.append(JniXmlElement.ELEMENT_INARGS_E);
					argStruct.inXml = buffer.toString();
					argStruct.opcode = opcode;
					JCoreScanner.jcoreScanner.ExecCommand(argStruct);
					// response handling
					if((opcode == DirectIOCommand.RSM_ATTR_GETALL) || (opcode == DirectIOCommand.RSM_ATTR_GET) || 
							(opcode == DirectIOCommand.RSM_ATTR_GETNEXT)) {
						DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
						// These three features stop the parser from resolving external general
						// entities, external parameter entities and external DTDs while it reads
						// the device reply.
						docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
						DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
						InputStream is =  new ByteArrayInputStream(argStruct.outXml.getBytes("UTF-8"));
						// An empty reply skips parsing and is stored as the empty string.
						if(!(argStruct.outXml.equals("")) && (argStruct.outXml != null)) {
							// outArgs/arg-xml/response/attrib_list is returned as the output XML
							Document document = docBuilder.parse (is);
							// Each step takes the first matching element under the previous one.
							// If any level is absent, the next call fails with a
							// NullPointerException, which the catch below reports as
							// JPOS_E_ILLEGAL.
							Element outArgs = (Element)document.getElementsByTagName("outArgs").item(0);
							Element argXml = (Element)outArgs.getElementsByTagName("arg-xml").item(0);
							Element response = (Element)argXml.getElementsByTagName("response").item(0);
							Node attribList = response.getElementsByTagName("attrib_list").item(0);
							// The identity transformer serializes only the attrib_list subtree,
							// with no XML declaration and with indentation, so the caller receives
							// the attribute list without the outArgs/arg-xml/response wrappers.
							TransformerFactory transfac = TransformerFactory.newInstance();
							Transformer trans = transfac.newTransformer();
							trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
							trans.setOutputProperty(OutputKeys.INDENT, "yes");
							StringWriter sw = new StringWriter();
							StreamResult result = new StreamResult(sw);
							DOMSource source = new DOMSource(attribList);
							trans.transform(source, result);
							data.outXml = sw.toString();
							sw.close();
						}						
						else
						{
							data.outXml = argStruct.outXml;
						}
						
						is.close();                		  
					} else {
						data.outXml = argStruct.outXml;
					}
					// The status is copied whether or not it is zero; the check after the try
					// block decides whether to throw.
					data.status = argStruct.status;
				}
				catch (Exception e) {
					// Parse, transform, encoding and native failures are all reported as
					// JPOS_E_ILLEGAL with the underlying message attached.
					jPossException = new JposException(JposConst.JPOS_E_ILLEGAL, "Direct IO error : " + e.getMessage());
					JCoreLogger.Log('*', METHOD_NAME, false, jPossException.getMessage());
					throw jPossException;
				}
				if (argStruct.status != 0) {
					jPossException = new JposException(JposConst.JPOS_E_ILLEGAL, "Direct IO command failed. Error code : " + argStruct.status);
					JCoreLogger.Log('*', METHOD_NAME, false, jPossException.getMessage());
					throw jPossException;
				}
			} else {
				jPossException = new JposException(JposConst.JPOS_E_ILLEGAL,  "OpCode not supported over Direct IO");
				JCoreLogger.Log('*', METHOD_NAME, false, jPossException.getMessage());
				throw jPossException;
			}
		} 
		// The exit entry is written only when no exception was thrown.
		JCoreLogger.Log('-', METHOD_NAME, false);
	}
}
