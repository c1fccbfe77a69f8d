/*
 * Describes one register by its name and address, keeping its fields in a map keyed by field name.
 * Adding a field whose name is already present replaces the earlier entry. The map stores the
 * result of FieldInfo.Clone rather than the passed object, and getFields returns a new list built
 * from the map's values.
 */
package com.microchip.mplab.libs.RI4ToolsController.DataClasses;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * Encapsulates information about the register, including it's address, and a list of it's fields.
 * 
 */
public class RegInfo
{
	protected String name;
	protected long address;
	protected Map<String, FieldInfo> fields = new HashMap<String, FieldInfo>();
	
	public RegInfo( String regName, long regAddress )
	{
		this.name = regName;
		this.address = regAddress;
	}
	
	public RegInfo( String regName, long regAddress, FieldInfo field )
	{
		this( regName, regAddress );
		this.fields.put( field.getName(), field.Clone() );
	}

	public String getName() 
	{
		return this.name;
	}

	public long getAddress() 
	{
		return this.address;
	}

	public List<FieldInfo> getFields() 
	{
		return new ArrayList<FieldInfo>( this.fields.values() );
	}
	
	/**
	 * Returns 0 when no field has this name, so a caller cannot tell that case from a field whose
	 * mask really is 0.
	 */
	public long getFieldMask( String name )
	{
		long retVal = 0;
		FieldInfo fInfo = this.fields.get( name );
		
		if ( fInfo != null )
		{
			retVal = fInfo.getMask();
		}
		
		return retVal;
	}

	public void addField( FieldInfo info )
	{
		this.fields.put( info.getName(), info.Clone() );
	}
	
	/**
	 * Builds each copy as a new FieldInfo from the map key and mask, and addField then clones that
	 * copy again.
	 */
	public RegInfo Clone()
	{
		RegInfo info = new RegInfo( this.name, this.address );
		for (Map.Entry<String, FieldInfo> entry : this.fields.entrySet())
		{
			FieldInfo fInfo = new FieldInfo( entry.getKey(), entry.getValue().getMask() );
			info.addField( fInfo );
		}
		
		return info;
	}
}
