/*
 * Expands a register or keyword query into an ordered list of help requests, from most to least
 * specific, for a caller to try one by one.
 */
package com.microchip.mplab.ipe.help.request;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class HelpFuzzyLookup {

    /**
     * Get list of register lookups to try, most specific first.
     */
    public static List<HelpRequest> getFuzzyRegisterMatches(String device, String register) {
        // Delegates with no component, so the list starts at the device-plus-register attempts.
        return getFuzzyRegisterMatches(device, Optional.empty(), register);
    }

    /**
     * Get list of register lookups to try, most specific first.
     */
    public static List<HelpRequest> getFuzzyRegisterMatches(String device, Optional<String> component, String register) {
        List<HelpRequest> attempts = new ArrayList<>();
        // alternate name drops the digits in front of the first underscore
        String alternateRegister = register.replaceFirst("[0-9]+_", "_");
        // Example: "ADC1_CON" becomes "ADC_CON". Only the first run of digits directly before an
        // underscore is removed. A register without such a run has no alternate, so no alternate
        // attempts are added.
        boolean altExists = !register.equals(alternateRegister);

        // With a component, the order is device+component+register, its alternate,
        // device+register, its alternate, register alone, then its alternate. The list therefore
        // holds between two and six requests.
        if (component.isPresent()) {
            attempts.add(HelpRequestMaker.makeFromDeviceComponentRegister(device, component.get(), register));
            if (altExists) {
                attempts.add(HelpRequestMaker.makeFromDeviceComponentRegister(device, component.get(), alternateRegister));
            }
        }

        attempts.add(HelpRequestMaker.makeFromDeviceRegister(device, register));
        if (altExists) {
            attempts.add(HelpRequestMaker.makeFromDeviceRegister(device, alternateRegister));
        }

        attempts.add(HelpRequestMaker.makeFromRegister(register));
        if (altExists) {
            attempts.add(HelpRequestMaker.makeFromRegister(alternateRegister));
        }

        return attempts;
    }

    public static List<HelpRequest> getFuzzyKeywordMatches(Optional<String> compiler, String keyword) {
        List<HelpRequest> attempts = new ArrayList<>();

        if (compiler.isPresent()) {
            // The compiler-qualified keyword is tried first, joined with a colon: compiler X and
            // keyword k give "X:k" before plain "k".
            attempts.add(HelpRequestMaker.makeFromKeyword(compiler.get() + ":" + keyword));
        }

        attempts.add(HelpRequestMaker.makeFromKeyword(keyword));

        return attempts;
    }

}
