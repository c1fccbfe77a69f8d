/*
 * Reads the device's CodeGuard XML section into address ranges for each memory region, segment and
 * size. The constructor parses everything at once. GetRange then answers lookups by region,
 * segment index and size constant. Program ranges run from 0 to one past the listed address. Data
 * ranges run from the listed address to the last data address. A size the XML does not list, or a
 * failed parse, leads to a null answer.
 */
package com.microchip.mplab.mdbcore.CodeGuardMediator;

import com.microchip.crownking.Anomaly;
import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.libs.Utils.XMLHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class CodeGuardXMLDataRetriever {
	/**
	 * Keyed by segment index (0 Boot, 1 Secure); each list holds small, medium and large ranges at
	 * indexes 0 to 2.
	 */
	protected Map<Integer, List<Pair<Long, Long>>> DataInfo = new HashMap<Integer, List<Pair<Long, Long>>>();
	protected Map<Integer, List<Pair<Long, Long>>> PgmInfo = new HashMap<Integer, List<Pair<Long, Long>>>();

	//Constructor
	public CodeGuardXMLDataRetriever(String DeviceName) {
		GetXMLData(DeviceName);
	}

	/**
	 * Method which reads through the CodeGuard data contained in the XML file
	 * representing the specified device.
	 * @param DeviceName - the device whose CodeGuard data is read
	 */
	private void GetXMLData(String DeviceName) {
		try {
			xPIC pic = new xPIC(DeviceName);

			XMLHelpers XMH = new XMLHelpers();
			// Last data-memory address, used as the end of every data segment range.
			long DataEndAddr = pic.getFileRange().second - 1;
			Map<Integer, List<Pair<Long, Long>>> Info = DataInfo;

			Integer CGSegment = 0;
			String[] Region = {"Data", "Program"};
			String[] Segment = {"Boot", "Secure"};
			String[] Size = {"Large", "Medium", "Small"};
			Node CGNode  = pic.walk(pic.getDoc(),"/PIC/CodeGuard");
			if (CGNode != null) {
				for (String Reg : Region) {
					Node MemoryNode = XMH.GetChildWithAttributeValue(CGNode, "edc:segregion", Reg);
					if (MemoryNode != null) {
						for (String Seg : Segment) {
							Node TypeNode;
							ArrayList<Pair<Long, Long>> PairList = new ArrayList<Pair<Long, Long>>(3);
							TypeNode = XMH.GetChildWithAttributeValue(MemoryNode, "edc:seg", Seg);
							if (TypeNode != null) {
								Node node;
								String Val;
								// Sizes missing from the XML stay (0,0), which GetRange reports as
								// null.
								Pair<Long, Long> Large = new Pair<Long, Long>(0L,0L);
								Pair<Long, Long> Medium = new Pair<Long, Long>(0L,0L);
								Pair<Long, Long> Small = new Pair<Long, Long>(0L,0L);
								for (String S : Size) {
									node = XMH.GetChildWithAttributeValue(TypeNode, "edc:segsize", S);
									if (node != null) {
										if ((Val = XMH.GetNodeAttributeText(node, "edc:addr")) != null) {
											long Addr1 = 0;
											// Drops the first two characters of the attribute and
											// parses the rest as hexadecimal.
											long Addr2 = Long.parseLong(Val.substring(2), 16);
											// Data pairs become (address, DataEndAddr). Program
											// pairs become (0, address+1): digits 1FFF after the
											// prefix give (0, 0x2000).
											if (Reg.equals("Data")) {
												Addr1 = Addr2;
												Addr2 = DataEndAddr;
											} else {
												Addr2 += 1;
											}
											if (S.equals("Large")) {
												Large = new Pair<Long, Long>(Addr1, Addr2);
											} else if (S.equals("Medium")) {
												Medium = new Pair<Long, Long>(Addr1, Addr2);
											} else {
												Small = new Pair<Long, Long>(Addr1, Addr2);
											}
										}
									}
								}
								// Indexed by size: small, medium, large
								PairList.add(0, Small);
								PairList.add(1, Medium);
								PairList.add(2, Large);
							}
							// A missing segment node still stores an empty list, which GetRange
							// treats as absent.
							Info.put(CGSegment, PairList);
							CGSegment++;
						}
					}
					// After each region the index restarts, and later segments go to PgmInfo, even
					// when that region had no node.
					CGSegment = 0;
					Info = PgmInfo;
				}
			}
		} catch (Anomaly e) {
			//nothing to do

		} catch (IOException e) {
			//nothing to do

		} catch (SAXException e) {
			//nothing to do

		} catch (ParserConfigurationException parserException) {
			//nothing to do
		} catch (Exception Ex) {
			//nothing to do
		}
	}

	/**
	 * CGSize is a CGSIZE constant, so it selects list index CGSize-1, and CGSIZE_NONE returns
	 * null.
	 */
	public Pair<Long, Long>	GetRange(CodeGuardMediatorInterface.CGRegion MemType, int CGSeg, int CGSize) {
		Pair<Long, Long> RetVal = null;
		Map<Integer, List<Pair<Long, Long>>> Info = null;

		// Get the correct memory information map
		if (MemType == CodeGuardMediatorInterface.CGRegion.Data) {
			Info = DataInfo;
		}
		if (MemType == CodeGuardMediatorInterface.CGRegion.Program) {
			Info = PgmInfo;
		}

		if (Info != null) {
			// Get the segment range list
			List<Pair<Long, Long>> Pairs = Info.get(CGSeg);
			if ((Pairs != null) && !Pairs.isEmpty() && (CGSize > 0)) {
				// Get the pair which contains the range
				RetVal = Pairs.get(CGSize - 1);
				// A zero end marks a size the XML never supplied.
				if (RetVal.second == 0) {
					RetVal = null;
				}
			}
		}
		return RetVal;
	}
}
