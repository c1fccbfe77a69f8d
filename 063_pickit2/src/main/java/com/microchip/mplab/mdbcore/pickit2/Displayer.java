package com.microchip.mplab.mdbcore.pickit2;

import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;

import java.util.ResourceBundle;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

/**
 * Class for accessing the message window and resource bundle strings
 */
public class Displayer {

    /**
     * Lazily created single instance; getInstance has no locking, so two threads calling it first
     * at once could each create one.
     */
    private static Displayer theOne = null;
    private ResourceBundle bundle;
    private Class bundleClass = null;
    /**
     * Null until init and again after deInit; every display overload uses it without a check, so
     * calling one outside that window throws NullPointerException.
     */
    private MessageMediator messageMediator = null;

    /**
     * Each constant's value is the resource bundle key looked up in the bundle beside Displayer.
     */
    public static enum DisplayMessage {
        IDS_STR_TARGET_POWER_OK("IDS_STR_TARGET_POWER_OK"),
        IDS_STR_USE_TRGT_VDD_ALWAYS ("IDS_STR_USE_TRGT_VDD_ALWAYS"),
        IDS_STR_BLANK_CHECK        ("IDS_STR_BLANK_CHECK"),
        IDS_STR_PK_FOUND          ("IDS_STR_PK_FOUND"),
        IDS_STR_DEVICE_FOUND       ("IDS_STR_DEVICE_FOUND"),
        IDS_STR_DEVICE_FOUND_NO_REV("IDS_STR_DEVICE_FOUND_NO_REV"),
        IDS_STR_NO_TARGET_POWER     ("IDS_STR_NO_TARGET_POWER"),
        IDS_STR_ERASING             ("IDS_STR_ERASING"),
        IDS_STR_READING_EXISTING_EEPROM_MEMORY               ("IDS_STR_READING_EXISTING_EEPROM_MEMORY"),
        IDS_STR_DEBUG_MODE_ENTERED   ("IDS_STR_DEBUG_MODE_ENTERED"),
        IDS_STR_VERIFYING            ("IDS_STR_VERIFYING"),
        IDS_STR_READING              ("IDS_STR_READING"),
        IDS_STR_READING_PROGRAM_MEMORY  ("IDS_STR_READING_PROGRAM_MEMORY"),
        IDS_STR_READING_EEPROM_MEMORY    ("IDS_STR_READING_EEPROM_MEMORY"),
        IDS_STR_READING_USERID_MEMORY   ("IDS_STR_READING_USERID_MEMORY"),
        IDS_STR_READING_CONFIG_MEMORY   ("IDS_STR_READING_CONFIG_MEMORY"),
        IDS_STR_SETTING_MCLR             ("IDS_STR_SETTING_MCLR"),
        IDS_STR_PROGRAMMING_EEPROM_MEMORY  ("IDS_STR_PROGRAMMING_EEPROM_MEMORY"),
        IDS_STR_PROGRAMMING_CONFIG_MEMORY("IDS_STR_PROGRAMMING_CONFIG_MEMORY"),
        IDS_STR_PROGRAMMING_USERID_MEMORY("IDS_STR_PROGRAMMING_USERID_MEMORY"),
        IDS_STR_PKWARN0003_DEVID_MISMATCH("IDS_STR_PKWARN0003_DEVID_MISMATCH"),
        IDS_STR_PROGRAMMING_DEBUG_EXECUTIVE("IDS_STR_PROGRAMMING_DEBUG_EXECUTIVE"),
        IDS_STR_VERIFYING_DEBUG_EXECUTIVE("IDS_STR_VERIFYING_DEBUG_EXECUTIVE"),
        IDS_STR_PROGRAMMING_DEBUG_VECTOR("IDS_STR_PROGRAMMING_DEBUG_VECTOR"),
        IDS_STR_VERIFYING_DEBUG_VECTOR("IDS_STR_VERIFYING_DEBUG_VECTOR"),
        IDS_STR_BLANK_CHECKING_PROG_MEMORY("IDS_STR_BLANK_CHECKING_PROG_MEMORY"),
        IDS_STR_VERIFYING_PROG_MEMORY("IDS_STR_VERIFYING_PROG_MEMORY"),
        IDS_STR_BLANK_CHECKING_EEPROM_MEMORY("IDS_STR_BLANK_CHECKING_EEPROM_MEMORY"),
        IDS_STR_VERIFYING_EEPROM_MEMORY("IDS_STR_VERIFYING_EEPROM_MEMORY"),
        IDS_STR_BLANK_CHECKING_USERID_MEMORY("IDS_STR_BLANK_CHECKING_USERID_MEMORY"),
        IDS_STR_BLANK_CHECKING_CONFIGURATION_MEMORY("IDS_STR_BLANK_CHECKING_CONFIGURATION_MEMORY"),
        IDS_STR_VERIFYING_USERID_MEMORY("IDS_STR_VERIFYING_USERID_MEMORY"),
        IDS_STR_VERIFYING_CONFIGURATION_MEMORY("IDS_STR_VERIFYING_CONFIGURATION_MEMORY"),
        IDS_STR_ICD_HEADER_REQUIRED("IDS_STR_ICD_HEADER_REQUIRED"),
        IDS_STR_PROGRAMMING_PROG_MEMORY("IDS_STR_PROGRAMMING_PROG_MEMORY"),
        IDS_STR_RUNNING_TARGET("IDS_STR_RUNNING_TARGET"),
        IDS_STR_STEPPING_TARGET("IDS_STR_STEPPING_TARGET"),
        IDS_STR_PK_READY("IDS_STR_PK_READY"),
        IDS_STR_RESETTING("IDS_STR_RESETTING"),
        IDS_STR_TARGET_HALTED("IDS_STR_TARGET_HALTED"),
        IDS_ICS_CONFIG_CHECK("IDS_ICS_CONFIG_CHECK"),
        IDS_STR_PE_ERROR("IDS_STR_PE_ERROR"),
        IDS_STR_USING_PE("IDS_STR_USING_PE"),
        IDS_STR_LOADING_FIRMWARE("IDS_STR_LOADING_FIRMWARE"),
        IDS_STR_CONTINUE_ON_MISMATCH("IDS_STR_CONTINUE_ON_MISMATCH");

        private String value;
        private DisplayMessage(String value)
        {
            this.value = value;
        }
        public String getValue ()
        {
            return this.value;
        }
    }
    
    /**
     * Create the single instance of the object
     * @return the single instance
     */
    static public Displayer getInstance() {
        if (theOne == null) {
            theOne = new Displayer();
        }
        return theOne;
    }

    /**
     * Initializes the Displayer
     */
    public void init()
    {
        messageMediator = Lookup.getDefault().lookup(MessageMediator.class);
    }

    /**
     * De-Initializes the Displayer
     */
    public void deInit()
    {
       messageMediator = null;
    }

    /**
     * Gets the string from the resource bundle
     * @param key The value associated with the key is retrieved
     * @param cla this is used to determine which resource bundle to use
     * @return the string associated with the key
     */
    public String getString(Class cla, String key) {
        // The bundle is cached for the last caller's class and reloaded when the class changes.
        if (bundle == null || bundleClass != cla) {
            // use this method since the bundle.properties will be in the same dir as the cla class
            bundle = NbBundle.getBundle(cla);
            bundleClass = cla;
        }
        return bundle.getString(key);
    }

    /**
     * Gets the formatted string from the resource bundle
     * @param cls this is used to determine which resource bundle to use
     * @param key the key for the string
     * @param object a parameter
     * @return the string of the resource bundle
     */
    public String getMessage(Class cls, String key, Object object) {
        return NbBundle.getMessage(cls, key, object);
    }
    /**
     * Gets the formatted string from the resource bundle
     * @param cls this is used to determine which resource bundle to use
     * @param key the key for the string
     * @param object1 first parameter
     * @param object2 second parameter
     * @return the string of the resource bundle
     */
    public String getMessage(Class cls, String key, Object object1, Object object2) {
        return NbBundle.getMessage(cls, key, object1, object2);
    }
    /**
     * Prints message in message window
     * @param message the text to print
     */
    public void display(String message) {
        
        // Every message gets a trailing newline and the "PICkit 2" source label, and is passed to
        // the mediator with level 2.
        messageMediator.handleMessage(new Message(message+"\n", "PICkit 2", null, false, false), 2);
    }

    public void display(DisplayMessage key) {
                
        // Keys resolve against the bundle next to Displayer, not the caller's class.
        messageMediator.handleMessage(new Message(NbBundle.getMessage(Displayer.class, key.getValue())+"\n", "PICkit 2", null, false, false), 2);
    }

    public void display(DisplayMessage key, Object object) {
        messageMediator.handleMessage(new Message(NbBundle.getMessage(Displayer.class, key.getValue(),object)+"\n", "PICkit 2", null, false, false), 2);
    }
    /**
     * Prints message in message window
     * @param key The key for the resouse bundle
     * @param object1 first argument
     * @param object2 second argument
     */
    public void display(DisplayMessage key, Object object1, Object object2) {
        messageMediator.handleMessage(new Message(NbBundle.getMessage(Displayer.class, key.getValue(),object1,object2)+"\n", "PICkit 2", null, false, false), 2);
    }

    /**
     * Prints message in message window
     * @param key The key for the resouse bundle
     * @param object1 first argument
     * @param object2 second argument
     * @param object3 third argument
     */
    public void display(DisplayMessage key, Object object1, Object object2, Object object3) {
        messageMediator.handleMessage(new Message(NbBundle.getMessage(Displayer.class, key.getValue(),object1,object2,object3)+"\n", "PICkit 2", null, false, false), 2);
    }
/**
     * Gets the formatted message string
     * @param key The key for the resouse bundle
     * @param object1 first argument
     * @param object2 second argument
     * @return the formatted string
     */
    public String getDisplayString(DisplayMessage key, Object object1, Object object2) {
        // Builds the same text as the two-argument display, without the newline and without
        // sending it.
        return NbBundle.getMessage(Displayer.class, key.getValue(),object1,object2);
    }
}
