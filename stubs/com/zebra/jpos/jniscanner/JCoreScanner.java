/*
 * Stand-in for the native scanner driver's JCoreScanner, which needs a scanner and the driver's
 * JNI library: it keeps simulated scanners in memory and answers SvcDirectIO's calls from them.
 * On a real terminal the driver's own JCoreScanner takes its place.
 */
package com.zebra.jpos.jniscanner;

import com.zebra.jpos.serviceonscanner.directio.DirectIOCommand;

import java.io.StringReader;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Holds two in-memory scanners, IDs 1 and 2, each with three attributes, in a map that every call
 * on an instance reads and writes. GetScanners reports the IDs in ascending order. ExecCommand
 * parses the request XML and answers get, get-all, get-next (the next higher attribute ID) and set
 * or store from that map. A set or store writes nothing unless every attribute it names already
 * exists.
 */
public class JCoreScanner {
	public static JCoreScanner jcoreScanner = new JCoreScanner();

	// scanner ID -> attribute ID -> {datatype, value}
	public final TreeMap<Integer, TreeMap<Integer, String[]>> scanners = new TreeMap<>();

	public JCoreScanner() {
		for(int id = 1; id <= 2; id++) {
			TreeMap<Integer, String[]> attributes = new TreeMap<>();
			attributes.put(1, new String[] {"F", "True"});
			attributes.put(140, new String[] {"B", "2"});
			attributes.put(534, new String[] {"S", "SN0000" + id});
			scanners.put(id, attributes);
		}
	}

	public void GetScanners(GetScannerArgStruct arg) {
		StringBuilder xml = new StringBuilder("<scanners>");
		arg.scannerIDs = new int[scanners.size()];
		int i = 0;
		for(int id : scanners.keySet()) {
			arg.scannerIDs[i++] = id;
			xml.append("<scanner><scannerID>").append(id).append("</scannerID></scanner>");
		}
		arg.scannerCount = scanners.size();
		arg.outXml = xml.append("</scanners>").toString();
		arg.status = 0;
	}

	/**
	 * Answers an RSM_ATTR request. An unknown scanner or attribute, or no next attribute, leaves
	 * status 1 and an empty outXml, and changes nothing.
	 */
	public void ExecCommand(ArgStruct arg) throws Exception {
		Element in = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(arg.inXml))).getDocumentElement();
		int scannerID = Integer.parseInt(field(in, "scannerID"));
		TreeMap<Integer, String[]> attributes = scanners.get(scannerID);
		Element asked = (Element)in.getElementsByTagName("attrib_list").item(0);
		StringBuilder list = new StringBuilder();
		arg.status = 1;
		arg.outXml = "";
		if(attributes == null) {
			return;
		}
		if(arg.opcode == DirectIOCommand.RSM_ATTR_GETALL) {
			for(int id : attributes.keySet()) {
				list.append("<attribute>").append(id).append("</attribute>");
			}
		} else if((arg.opcode == DirectIOCommand.RSM_ATTR_GET) || (arg.opcode == DirectIOCommand.RSM_ATTR_GETNEXT)) {
			for(String id : asked.getTextContent().split(",")) {
				Integer key = Integer.valueOf(id.trim());
				if(arg.opcode == DirectIOCommand.RSM_ATTR_GETNEXT) {
					key = attributes.higherKey(key);
				}
				if((key == null) || !attributes.containsKey(key)) {
					return;
				}
				append(list, key, attributes.get(key));
			}
		} else if((arg.opcode == DirectIOCommand.RSM_ATTR_SET) || (arg.opcode == DirectIOCommand.RSM_ATTR_STORE)) {
			NodeList written = asked.getElementsByTagName("attribute");
			for(int i = 0; i < written.getLength(); i++) {
				if(!attributes.containsKey(Integer.valueOf(field(written.item(i), "id")))) {
					return;
				}
			}
			for(int i = 0; i < written.getLength(); i++) {
				Integer key = Integer.valueOf(field(written.item(i), "id"));
				String[] entry = {field(written.item(i), "datatype"), field(written.item(i), "value")};
				attributes.put(key, entry);
				append(list, key, entry);
			}
		} else {
			return;
		}
		arg.outXml = "<outArgs><scannerID>" + scannerID + "</scannerID><arg-xml><response><opcode>" + arg.opcode
				+ "</opcode><attrib_list>" + list + "</attrib_list></response></arg-xml></outArgs>";
		arg.status = 0;
	}

	private static String field(Node node, String tag) {
		return ((Element)node).getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	private static void append(StringBuilder list, int id, String[] entry) {
		list.append("<attribute><id>").append(id).append("</id><datatype>").append(entry[0])
				.append("</datatype><value>").append(entry[1].replace("&", "&amp;").replace("<", "&lt;"))
				.append("</value></attribute>");
	}
}
