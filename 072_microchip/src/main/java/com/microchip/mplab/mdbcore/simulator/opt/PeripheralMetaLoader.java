package com.microchip.mplab.mdbcore.simulator.opt;

import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openide.util.NbBundle;

/*
 In the peripheral instance names displayed to the user, a localized name
 for the peripheral code is substituted when the resource bundle provides one.
 */


public class PeripheralMetaLoader {

    /**
     * The regular expression used to parse a Microchip PIC peripheral ID into
     * its key term and ordinal position is:<br><code>([a-zA-Z0-9]*[a-zA-Z]+)([0-9]*)</code>.<br>
     * For examples:<ul><li>"ADC1" is "key term" ADC and ordinal "1"</li>
     * <li>"EEProm" is "key term" EEProm and empty string ordinal</li>
     * <li>"DAC" is "key term" DAC with no ordinal</li>
     * <li>"PTR" is key term PTR and no ordinal</li>
     * <li>"PIN87" is key term PIN and ordinal "87"</li></ul><br>
     * Expression starts with optional letters and digits, followed by at least one letter.
     * End peripheral code with optional number.
     */
    static Pattern periphExpression = Pattern.compile("([a-zA-Z0-9]*[a-zA-Z]+)([0-9]*)");
    /**
     * Looked up once in the constructor and then used on every decode.
     */
    private ResourceBundle bundle = null;
    private PeripheralSet periphSet = null;
    private SimulatorDataStore dataStore = null;

    /**
     * Load meta information for a known PIC peripheral, including its localized
     * name if available.
     *
     * @param periphSet
     * @param dataStore
     */
    public PeripheralMetaLoader(PeripheralSet periphSet, SimulatorDataStore dataStore) {
        this.periphSet = periphSet;
        this.dataStore = dataStore;
        // NbBundle resolves the bundle beside this class; decodePeriphID uses its keys as
        // peripheral codes.
        bundle = NbBundle.getBundle(PeripheralMetaLoader.class);
    }

    /**
     * Return whether the supplied string is a valid PIC peripheral ID. Valid
     * PIC peripheral IDs begin with optional letters and digits, followed by at least one
     * letter. End periph code with optional number.
     *
     * @param periphID
     * @return true if the peripheral ID is valid; false otherwise
     */
    public static boolean validPeriphID(String periphID) {
        return periphExpression.matcher(periphID).matches();
    }

    /**
     * Splits an ID into code and ordinal and builds a display name; null or malformed input gives
     * an all-empty PeripheralMeta.
     */
    public PeripheralMeta decodePeriphID(String peripheralName) {
        PeripheralMeta blank = new PeripheralMeta("", "", "", "");

        // skip the code below if the argument is null
        if (peripheralName == null) {
            return blank;
        }
        // match against the regular expression for valid PIC peripheral ID components
        Matcher expressionMatcher = periphExpression.matcher(peripheralName);

        // skip the code below if the argument does not meet the required format
        if (!expressionMatcher.matches()) {
            return blank;
        }

        // The first group is greedy but must end in a letter, so trailing digits go to the
        // ordinal: "PIN87" gives "PIN" and "87".
        String periphCode = expressionMatcher.group(1);
        String periphNumber = expressionMatcher.group(2);

        String localizedName = "";

        // check whether a resources bundle exists for this peripheral type
        if (bundle.containsKey(periphCode)) {

            // get the peripheral type translation and it's number
            String localizedPeriph = bundle.getString(periphCode);

            // set the display name for the peripheral
            localizedName = String.format("%s %s", localizedPeriph, periphNumber).trim();

        } else {

            // With no translation, the whole matched ID, which equals peripheralName, is used as
            // the display name.
            localizedName = expressionMatcher.group(0);

        }// if the peripheral HAS a translation

        return new PeripheralMeta(periphCode, periphNumber, localizedName, peripheralName);
    }

    /**
     * Returns IDs that are both present in the peripheral set and not excluded, with no
     * duplicates, in ComparePeriphID order.
     */
    public List<String> listPeripheralIDs() {

        // if either of the class instance variables are null, return an empty list
        if (periphSet == null || dataStore == null) {
            // The returned empty list is immutable; callers must not add to it.
            return Collections.emptyList();
        }

        List<String> result = new ArrayList<>();

        // Keep track of IDs we've seen to skip duplicates.
        Set<String> alreadyVisited = new HashSet<>();

        // for each peripheral known to the processor
        int i;
        for (i = 0; i < dataStore.getNumPeriphs(); i++) {
            SimulatorDataStore.PeriphDesc pd = dataStore.getPeriph(i);

            // retrieve the ID for the periph
            String periphID = pd.getPeriphID();

            // skip the code below if the current periph ID is a
            // duplicate of one already processed
            if (alreadyVisited.contains(periphID)) {
                continue;
            } else {
                // update the record of which IDs have been seen
                alreadyVisited.add(periphID);
            }

            boolean periphInitialized = periphSet.HasPeripheral(periphID);
            boolean periphShouldBePublic = !pd.getExclude();

            if (periphInitialized && periphShouldBePublic) {
                result.add(periphID);
            }
        }

        // naturally sorts peripheral IDs using the periph code and embedded ordinal position
        Comparator<String> compareCodeThenOrdinal = new ComparePeriphID();
        Collections.sort(result, compareCodeThenOrdinal);

        return result;
    }

    /**
     * Output stays the same length and order as the input; the original ID is kept wherever no
     * display name results.
     */
    public List<String> localizePeripheralNames(List<String> periphNames) {

        List<String> result = new ArrayList<>();

        // construct a list identical to the input, but substituting human-readable title
        // for internal peripheral ID, as available

        for (String id : periphNames) {
            PeripheralMeta meta = this.decodePeriphID(id);
            String name = meta.getLocalizedName();

            // An empty name comes only from null or malformed IDs, and those IDs pass through
            // unchanged.
            if (name.isEmpty()) {
                // localization unavailable; use the internal ID
                result.add(id);
            } else {
                // use the localized name
                result.add(name);
            }
        }

        // An empty input gives an immutable empty list, not the fresh ArrayList.
        if (result.isEmpty()) {
            return Collections.emptyList();
        }

        return result;
    }
}
