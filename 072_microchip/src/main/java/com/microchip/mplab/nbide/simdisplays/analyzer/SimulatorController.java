/*
 * Turns the simulator's device description into signal names for the analyzer display: pins,
 * special function registers (SFRs) and one-bit SFR fields. Each listing method returns a sorted
 * name list and also records each name's signal type and bit width in two shared maps.
 * getSignalType and getSignalWidth only answer for names that an earlier listing call has
 * recorded. The constructor lists the pins once, so pin entries exist from the start, but SFR and
 * field entries only appear after getSFR, getSFRAndFields or getFields has run. The class also
 * maps numeric addresses to SFR names, holds the project directory and writes messages to a status
 * text field.
 */
package com.microchip.mplab.nbide.simdisplays.analyzer;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.Simulator;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JTextField;

public class SimulatorController
{ 
    /**
     * Number base for showing values; each constant's toString gives the lowercase word used as
     * its display text.
     */
    public enum Radix
    {
        BIN
        {
            @Override
            public String toString()
            {
                return "binary";
            }            
        },
        DEC
        {
            @Override
            public String toString()
            {
                return "decimal";
            }            
        },        
        HEX
        {
            @Override
            public String toString()
            {
                return "hexademinal";
            }            
        }
    };
    
    /**
     * Signal name tagged with its kind; equality, hashing and ordering look only at the name, so
     * two signals with the same name but different types are equal and sort together.
     */
    public static class Signal implements Comparable<Signal>
    {
        public enum Type
        {
            PIN
            {
                @Override
                public String toString()
                {
                    return "pin";
                }                
            },
            SFR
            {
                @Override
                public String toString()
                {
                    return "SFR";
                }                
            },
            FIELD
            {
                @Override
                public String toString()
                {
                    return "field";
                }
            }
        };
        
        private Type type;
        private String name;
        
        public Signal()
        {
        }
        
        public Signal( Type type, String name )
        {
            this.type = type;
            this.name = name;
        }

        /**
         * Each setter replaces both type and name, so the same object can be reused for a
         * different kind of signal.
         */
        public void setPin( String pin )
        {
            type = Type.PIN;
            name = pin;
        }
        
        public void setSFR( String sfr )
        {
            type = Type.SFR;
            name = sfr;
        }
        
        public void setSFRField( String sfrField )
        {
            type = Type.FIELD;
            name = sfrField;
        }
        public Type getType()
        {
            return type;
        }
        
        public String getName()
        {
            return name;
        }
        
		@Override
        public int compareTo( Signal o )
        {
            // Plain String ordering, so upper case sorts before lower case and "RB10" sorts before
            // "RB2".
            return( name.compareTo( o.name ) );
        }

        @Override
        public int hashCode()
        {
            return name.hashCode();
        }

        @Override
        public boolean equals( Object obj )
        {
            if( obj == null )
            {
                return( false );
            }
            if( getClass() != obj.getClass() )
            {
                return( false );
            }
            final Signal other = (Signal) obj;
            // Treats two null names as equal, matching hashCode only when the name is non-null.
            if( ( name == null ) ? ( other.name != null ) : !name.equals( other.name ) )
            {
                return( false );
            }
            return( true );
        }       
    }
    

    /**
     * Filled as a side effect of the listing methods; a later call overwrites the entry for a name
     * that is already present.
     */
    private Map<String,Signal.Type> signalMap = new HashMap<String,Signal.Type>();    
    /**
     * Width in bits per signal name: 1 for pins and fields, and the access-mask width for SFRs.
     */
    private Map<String,Integer> signalWidthMap = new HashMap<String,Integer>();    
    
    // set of patterns for the pins that need to be ignored
    private class RegExHashSet extends HashSet<String>
    {
        public RegExHashSet( Collection<? extends String> c )
        {
            super( c );
        }
        
        /**
         * String.matches must match the whole name, so "VDD.*" matches "VDD" and "VDDCORE" but not
         * "AVDD".
         */
        public boolean containsRegEx ( String name )
        {
            for ( String pattern : this )
            {
                if ( name.matches( pattern ) ) return true;
            }
            return false;
        }
    }
    
    /**
     * Supply and reference pins that are left out of the pin list.
     */
    private static final String[] arrayPinToIgnore = new String[]
    {
        "VDD.*",
        "VPP.*",
        "VREF.*",
        "VSS.*"
    };
    private RegExHashSet setPinToIgnore = new RegExHashSet( Arrays.asList( arrayPinToIgnore ) );
    
    private SimulatorDataStore simDataStore;
    private Simulator simulator;    
    private SFRSet sfrSet;
    private String deviceName = null;
    
    public SimulatorController( Simulator sim, SimulatorDataStore DS )
    {
        simulator = sim;
        simDataStore = DS;
        // getPins and the other listing methods test the store's device name again on each call
        // rather than this cached copy.
        deviceName = simDataStore.getDeviceName();
        sfrSet = simDataStore.getProcessor().getSFRSet();
        // Called for its side effect of recording every pin in the type and width maps; the
        // returned list is discarded.
        getPins();
    }

    public SimulatorDataStore getSimulatorDataStore()
    {
        return( simDataStore );
    }
    
    public String getDeviceName()
    {
        return deviceName;
    }
   
    public void addPin( SimulatorDataStore.PinDesc pinDesc )
    {
        
    }
    
    public ArrayList<String> getPins() 
    {
        Set<String> temp = new TreeSet<String>();
        // With no device name the loop runs zero times and the result is empty.
        int numPins = ( simDataStore.getDeviceName() == null ) ? 0 : simDataStore.getNumPins();
        for( int i = 0; i < numPins; i++ )
        {
            SimulatorDataStore.PinDesc pinDesc = simDataStore.getPinDesc( i );
            for ( SimulatorDataStore.SignalDesc signalDesc : pinDesc  )
            {
                String name = signalDesc.getName();                
                // Names are upper-cased before filtering and storage, so the ignore patterns and
                // map lookups must use upper-case names.
                name = name.toUpperCase();
                if ( !name.isEmpty() && !setPinToIgnore.containsRegEx( name.toUpperCase() ) )
                {
                    // The TreeSet both sorts the names and drops a name that appears on several
                    // pins.
                    temp.add( name );
                }
                // Recorded even when the name is empty or ignored, so those names still have a
                // type and width.
                signalMap.put( name, Signal.Type.PIN );                
                signalWidthMap.put( name, 1 );          // pins always are one bit
            }
        }
        ArrayList<String> result = new ArrayList<String>( temp );
        return( result );
    }
  
    public ArrayList<String> getSFR()
    {
        ArrayList<String> result = new ArrayList<String>();
        
        // get the SFR information        
        SimulatorDataStore.StimInfo stimInfo = null;
        String stimType = null;
        int numSFRs = ( simDataStore.getDeviceName() == null ) ? 0 : simDataStore.getNumSFRs();
        for( int i = 0; i < numSFRs; i++ )
        {
            SimulatorDataStore.SFRDesc sfrDesc = simDataStore.getSFR( i );
            stimInfo = sfrDesc.getStimInfo();
            stimType = stimInfo.getStimType();
            
            String name = sfrDesc.getName();
            // Placeholder registers whose names begin with "Unimplemented" are left out of both
            // the list and the maps.
            if ( !name.startsWith( "Unimplemented" ) )
            {
                result.add( name );
                signalMap.put( name, Signal.Type.SFR );
                signalWidthMap.put( name, getBitWidth( sfrDesc.getAccessMask() ) );
            }
        }
        Collections.sort( result );
        return( result );
    }

    public ArrayList<String> getSFRAndFields()
    {
        ArrayList<String> result = new ArrayList<String>();
        
        // get the SFR information        
        SimulatorDataStore.StimInfo stimInfo = null;
        String stimType = null;
        int numSFRs = ( simDataStore.getDeviceName() == null ) ? 0 : simDataStore.getNumSFRs();
        for( int i = 0; i < numSFRs; i++ )
        {
            SimulatorDataStore.SFRDesc sfrDesc = simDataStore.getSFR( i );
            stimInfo = sfrDesc.getStimInfo();
            stimType = stimInfo.getStimType();
 
            // add the SFR fields
            for( int j = 0; j < sfrDesc.getNumFields(); j++ )
            {                
                SimulatorDataStore.SFRFieldDesc sfrFieldDesc = sfrDesc.getField( j );
                // Multi-bit fields are skipped; a field of size 1 on register PORTA named RA0
                // becomes "PORTA.RA0".
                if ( sfrFieldDesc.getSize() == 1 )      // only one bit wide fields are added
                {
                    String name = sfrDesc.getName() + "." + sfrFieldDesc.getName();
                    result.add( name );
                    signalMap.put( name, Signal.Type.FIELD );
                    signalWidthMap.put( name, ( int )sfrFieldDesc.getSize() );
                }
            }
            // Unlike getSFR, this adds every register, including those whose names begin with
            // "Unimplemented".
            String name = sfrDesc.getName();            
            result.add( name );
            signalMap.put( name, Signal.Type.SFR );
            signalWidthMap.put( name, getBitWidth( sfrDesc.getAccessMask() ) );
        }
        // The register and its field names share one sorted list, so "PORTA" comes directly before
        // "PORTA.RA0".
        Collections.sort( result );        
        return( result );
    }

    /**
     * Same traversal as getSFRAndFields, but registers themselves are neither listed nor recorded.
     */
    public ArrayList<String> getFields()
    {
        ArrayList<String> result = new ArrayList<String>();
        
        // get the SFR information        
        SimulatorDataStore.StimInfo stimInfo = null;
        String stimType = null;
        int numSFRs = ( simDataStore.getDeviceName() == null ) ? 0 : simDataStore.getNumSFRs();
        for( int i = 0; i < numSFRs; i++ )
        {
            SimulatorDataStore.SFRDesc sfrDesc = simDataStore.getSFR( i );
            stimInfo = sfrDesc.getStimInfo();
            stimType = stimInfo.getStimType();
 
            // add the SFR fields
            for( int j = 0; j < sfrDesc.getNumFields(); j++ )
            {                
                SimulatorDataStore.SFRFieldDesc sfrFieldDesc = sfrDesc.getField( j );
                if ( sfrFieldDesc.getSize() == 1 )      // only one bit wide fields are added
                {
                    String name = sfrDesc.getName() + "." + sfrFieldDesc.getName();
                    result.add( name );
                    signalMap.put( name, Signal.Type.FIELD );
                    signalWidthMap.put( name, ( int )sfrFieldDesc.getSize() );
                }
            }
        }
        Collections.sort( result );        
        return( result );
    }

    private SymbolViewProvider getSymbolViewProvider()
    {
        // Looks the provider up once and caches it; while no assembly is attached it returns the
        // cached value, which may be null.
        if ( simDataStore.getAssembly() != null && symbolView == null )
        {
            symbolView = simDataStore.getAssembly().getLookup().lookup( SymbolViewProvider.class );
        }
        return( symbolView );
    }
    
    /**
     * Counts shifts until the value reaches zero, which gives the position of the highest set bit.
     * For 0x1F the value goes 31, 15, 7, 3, 1, 0, giving 5. For mask 0x80 the result is 8,
     * although only one bit is set. Zero and negative values give 0.
     */
    private int getBitWidth( long num )
    {
        int count = 0;
        while( num > 0 )
        {
            count++;
            num >>= 1;
        }
        return( count );
    }
    
    /**
     * Returns null for a name no listing call has recorded yet.
     */
    public Signal.Type getSignalType( String name ) 
    {
        return( signalMap.get( name ) );
    }
    
    public Integer getSignalWidth( String name ) 
    {
        return( signalWidthMap.get( name ) );
    }
    
    public String AddrToSFRName( String strAddr )
    {
        // The address string is parsed as base-10, so "0x20" throws NumberFormatException; null
        // means no SFR sits at that address.
        long addr = Long.parseLong( strAddr );
        SFR sfr = sfrSet.getSFR( addr );
        if ( sfr != null )
        {
            return( sfr.getName() );
        }
        else
        {
            return( null );
        }
    }
    
    public void setProjectDirectory( String dir )
    {
        m_projectDirectory = dir;
    }
    
    public String getProjectDirectory( ) 
    {
        return m_projectDirectory;
    }
    
    private String m_projectDirectory;
    
    private JTextField editStatus =  null;
    private SymbolViewProvider symbolView;
    /**
     * The logger category is the stimulus package name, not this class's package.
     */
    private MPLABLogger m_logger = MPLABLogger.getLogger("com.microchip.mplab.nbide.simdisplays.stimulus");
    
    /**
     * Must be called before either print method, which write straight to this field.
     */
    public void setStatusArea(JTextField editStatus) {
        this.editStatus = editStatus;
    }

    public void printStatusMessage(String msg) {
        editStatus.setForeground(Color.black);
        editStatus.setText(msg);
    }
    public void printStatusError(String msg) {
        // Errors differ from plain status messages only by the red text color.
        editStatus.setForeground(Color.red);
        editStatus.setText( msg );
    }
}
