/*
 * Holds the code coverage information for one program: a single header and a list of sections.
 * Each section is created through allocateCCInfoSection, which passes on the ELF machine type
 * given to the constructor. The getters return the header and the live section list, so callers
 * fill them in place.
 */
package com.microchip.mplab.mdbcore.program.ccinfo;

import com.microchip.mplab.mdbcore.common.debug.interfaces.CCInfoHdr;
import com.microchip.mplab.mdbcore.common.debug.interfaces.CCInfoSection;
import com.microchip.mplab.mdbcore.common.debug.interfaces.CCInfoStore;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;

import java.util.ArrayList;
import java.util.List;

public class CCInfoBagImpl implements CCInfoStore 
{
	private final CCInfoHdr hdr;
	private final List<CCInfoSection> ccInfoSections;
	private MDBMagic elfMagic = MDBMagic.Elf_Unknown;
	
	public CCInfoBagImpl(MDBMagic magic) {
		
		this.hdr = new CCInfoHdrImpl();
		this.ccInfoSections = new ArrayList<>();
		this.elfMagic = magic;
	}
	
	@Override
	public boolean hasCodeCoverageInfo() {
		// Both checks must pass: a header still at version 0, or a bag with no sections, reports
		// no coverage.
		return hdr.getVersion() > 0 && !ccInfoSections.isEmpty();
	}
	
	@Override
	public CCInfoHdr getCCHeader() {
		return hdr;
	}

	@Override
	public List<CCInfoSection> getCCInfoSections() {
		return ccInfoSections;
	}
	
	public CCInfoSectionImpl allocateCCInfoSection() {
		CCInfoSectionImpl ccinfosec = new CCInfoSectionImpl(elfMagic);
		this.ccInfoSections.add(ccinfosec);
		return ccinfosec;
	}
}
