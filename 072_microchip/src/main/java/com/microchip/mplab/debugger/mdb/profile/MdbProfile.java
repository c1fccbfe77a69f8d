package com.microchip.mplab.debugger.mdb.profile;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Configuration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationAuxObject;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.netbeans.modules.cnd.api.xml.XMLDecoder;
import org.netbeans.modules.cnd.api.xml.XMLEncoder;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.NbBundle;

/**
 * The configuration properties displayed in the Project Properties panel 
 * that are associated with the debugger are contained here.
 * 		The two String placeholder properties are representative of some
 * 		example debugger-specific configuration properties.
 *
 */
public class MdbProfile implements ConfigurationAuxObject {
	/**
	 * Serves as the aux object id, the codec tag and the XML element name. Changing it stops
	 * existing saved configurations from matching this profile.
	 */
	static public final String					MDB_PROFILE_ID = "mdbdebugger"; //NOI18N
	public 		final static String				PROP_PLACEHOLDER1 = "placeholder1";
	public 		final static String				PROP_PLACEHOLDER2 = "placeholder2";
	private PropertyChangeSupport				pcs = null;
	private String								placeholder1;
	private String								placeholder2;
	private boolean								needSave = false;
	
	/**
	 * Default constructor for this class.
	 */
	public MdbProfile() {
		// The default constructor leaves pcs null, so setters fire no events and listener
		// registration does nothing.
		initialize();
	}
	
	/**
	 * Construct with a property change support property, allowing notification of modifications to
	 * the configuration properties.
	 * 
	 * @param pcs	support for signalling property modifications through the user interface
	 */
	protected MdbProfile(PropertyChangeSupport pcs) {
		this.pcs = pcs;
		initialize();
	}
	
	/**
	 * On construct, initialize the placeholders to some dummy values
	 */
	public void initialize() {
		// Resets both values directly, bypassing the setters, so no change events fire.
		this.placeholder1 = "place holder 1";
		this.placeholder2 = "place holder 2";
	}

	/**
	 * This configuration profile is associated with a specific project only, not a collection
	 * of projects, thus it is flagged as false.
	 * 
	 * @return whether the profile is shared across projects
	 */
	@Override
	public boolean shared() {
		return false;
	}

	/**
	 * Each auxiliary profile is identified by a unique String associated with the specific implementation of this 
	 * profile.
	 * 
	 * @return the unique identifier for this profile
	 */
	@Override
	public String getId() {
		return MDB_PROFILE_ID;
	}
	
	// placeholders based on the typical enums, integers, etc. tokens that might be part of a profile
	public String getPlaceholder1() {
		return this.placeholder1;
	}
	
	/**
	 * Sets the placeholder1 value if it is non-empty and differs from the current one,
	 * notifying listeners when property change support is present.
	 * 
	 * @param placeholder1 (String) The placeholder value.
	 */
	public void setPlaceholder1(String placeholder1) {

		// A null argument throws NullPointerException. An empty or equal value is ignored, so a
		// value can never be cleared to "". The event fires before the field changes, so a
		// listener calling the getter during the event still sees the old value. Neither setter
		// touches needSave.
		if (placeholder1.length() > 0 && !this.placeholder1.equals(placeholder1)) {
			if (pcs != null) {
				pcs.firePropertyChange(PROP_PLACEHOLDER1, this.placeholder1, placeholder1);
			}
			this.placeholder1 = placeholder1;
		}
	}

	public String getPlaceholder2() {
		return this.placeholder2;
	}
	
	/**
	 * Sets the placeholder2 value if it is non-empty and differs from the current one,
	 * notifying listeners when property change support is present.
	 * 
	 * @param placeholder2 (String) The placeholder value.
	 */
	public void setPlaceholder2(String placeholder2) {

		if (placeholder2.length() > 0 && !this.placeholder2.equals(placeholder2)) {
			if (pcs != null) {
				pcs.firePropertyChange(PROP_PLACEHOLDER2, this.placeholder2, placeholder2);
			}
			this.placeholder2 = placeholder2;
		}
	}
	
	/**
	 * Default implementation of the property change listener functions
	 * 
	 * @param l		the property change listener associated with this project
	 */
	public void addPropertyChangeListener(PropertyChangeListener l) {
		// Registration has effect only for profiles built with a PropertyChangeSupport, such as
		// those from MdbProfileProvider.
		if (pcs != null) {
			pcs.addPropertyChangeListener(l);
		}
	}

	/**
	 * Default implementation of the property change listener functions
	 * 
	 * @param l		the property change listener associated with this project
	 */
	public void removePropertyChangeListener(PropertyChangeListener l) {
		if (pcs != null) {
			pcs.removePropertyChangeListener(l);
		}
	}

	/**
	 * Allow saving codec.
	 * 
	 * @return	XML decoder for this profile
	 */
	@Override
	public XMLDecoder getXMLDecoder() {
		// Each call returns a new codec bound to this profile, so decoding writes straight into
		// this instance.
		return new MdbProfileXMLCodec(this);
	}
	
	@Override
	public XMLEncoder getXMLEncoder() {
		return new MdbProfileXMLCodec(this);
	}

	@Override
	public boolean hasChanged() {
		// Reflects only markChanged and clearChanged; editing a property through its setter does
		// not set this flag.
		return this.needSave;
	}

	@Override
	public void markChanged() {
		this.needSave = true;
	}
	
	@Override
	public void clearChanged() {
		this.needSave = false;
	}
	
	@Override
	public void assign(ConfigurationAuxObject profileAuxObject) {
		// The assert runs only with assertions enabled; otherwise a non-MdbProfile argument fails
		// at the cast with ClassCastException. Copying goes through the setters, so empty source
		// values are skipped and real changes fire events on this profile's pcs.
		assert profileAuxObject instanceof MdbProfile;
		MdbProfile that = (MdbProfile) profileAuxObject;
		setPlaceholder1(that.getPlaceholder1());
		setPlaceholder2(that.getPlaceholder2());
	}

	/**
	 * Creates a copy of this profile without property change support.
	 */
	@Override
	public Object clone() {
		// Built with the default constructor, so the copy has no pcs and never notifies listeners.
		MdbProfile p = new MdbProfile();
		p.setPlaceholder1(getPlaceholder1());
		p.setPlaceholder2(getPlaceholder2());
		return p;
	}
	
	@Override
	public MdbProfile clone(Configuration conf) {
		// The configuration argument is unused; the result matches clone().
		MdbProfile p = new MdbProfile();
		p.setPlaceholder1(getPlaceholder1());
		p.setPlaceholder2(getPlaceholder2());
		return p;
	}

	/**
	 * default sheet implementation for the property display - messages associated with the properties should appear in the 
	 * plugin properties file.
	 * 
	 * @return Sheet - the full panel as described in standard resources for the Netbeans properties presentation
	 * 
	 */
	public Sheet getSheet() {
		// A new sheet is built on each call. Its properties read and write this profile directly
		// rather than a copy.
		Sheet sheet = new Sheet();
		Sheet.Set set = new Sheet.Set();

		set.setName("General");
		set.setDisplayName(NbBundle.getMessage(MdbProfile.class, "LBL_GENERAL"));
		set.setShortDescription(NbBundle.getMessage(MdbProfile.class, "HINT_GENERAL"));

		set.put(new Placeholder1NodeProp());
		set.put(new Placeholder2NodeProp());

		sheet.put(set);
		return sheet;
	}

	/**
	 * The property is readable and writable; edits go through setPlaceholder1, so an empty entry
	 * is silently ignored.
	 */
	private class Placeholder1NodeProp extends PropertySupport<String> {
		public Placeholder1NodeProp() {
			super(MdbProfile.PROP_PLACEHOLDER1,
					String.class,
					NbBundle.getMessage(MdbProfile.class, "LBL_PLACEHOLDER1"),
					NbBundle.getMessage(MdbProfile.class, "HINT_PLACEHOLDER1"),
					true, true);
		}

		@Override
		public String getValue() {
			return MdbProfile.this.getPlaceholder1();
		}

		@Override
		public void setValue(String v) {
			MdbProfile.this.setPlaceholder1(v);
		}
	}

	private class Placeholder2NodeProp extends PropertySupport<String> {
		public Placeholder2NodeProp() {
			super(MdbProfile.PROP_PLACEHOLDER2,
					String.class,
					NbBundle.getMessage(MdbProfile.class, "LBL_PLACEHOLDER2"),
					NbBundle.getMessage(MdbProfile.class, "HINT_PLACEHOLDER2"),
					true, true);
		}

		@Override
		public String getValue() {
			return MdbProfile.this.getPlaceholder2();
		}

		@Override
		public void setValue(String v) {
			MdbProfile.this.setPlaceholder2(v);
		}
	}

}	// MdbProfile
