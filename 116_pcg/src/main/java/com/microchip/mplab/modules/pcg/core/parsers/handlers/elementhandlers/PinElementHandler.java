/*
 * Reads one pin element into a PinImpl, using boolean flags to track which nested element is open:
 * pinNumber, pinAlias, constraint or constraintVariable. Package numbers are added to the pin as
 * they start. Aliases are held in aliasList, one entry per module they name, and each finished
 * constraint is added to every pending alias. When pinAlias ends, the aliases are attached to the
 * pin under their module names. Tags return 1 when they match the expected nesting and -1
 * otherwise.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers;

import com.microchip.mplab.modules.pcg.core.elementsimpl.Constraint;
import com.microchip.mplab.modules.pcg.core.elementsimpl.PinAlias;
import com.microchip.mplab.modules.pcg.core.elementsimpl.PinImpl;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;
import com.microchip.mplab.modules.pcg.core.utils.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PinElementHandler extends PCGBaseHandler {

    private boolean foundAlias = false;
    private boolean foundPackage = false;
    private boolean foundRoot = false;
    private boolean foundConstraint = false;
    private boolean foundConstriantVariable = false;
    /**
     * Replaced at each pin start, so getPin returns the most recent pin.
     */
    private PinImpl currentPin;
    private Constraint constraint;
    /**
     * Holds one pair of module name and alias per module named by the current pinAlias; it is null
     * outside an accepted alias.
     */
    private List<Pair<String, PinAlias>> aliasList;
    List<PCGBaseHandler> delegates;

    @Override
    public void cleanUp() {

    }

    @Override
    public int endElementPCG(String uri, String localName, String qName) throws SAXException {
        int result = 1;
        // Each branch requires its parent flags, so a closing tag is only accepted where its start
        // was; a constraint end outside an accepted pinAlias returns -1.
        if (foundRoot && foundAlias && foundConstraint && foundConstriantVariable && qName.equals("constraintVariable")) {
            foundConstriantVariable = false;
        } else if (foundRoot && foundAlias && foundConstraint && qName.equals("constraint")) {
            // The same Constraint instance is shared by every alias of the current pinAlias, so
            // for "ADC/CMP" one constraint is added to both.
            for (Pair<String, PinAlias> aliasPair : aliasList) {
                PinAlias alias = aliasPair.getValue2();
                alias.addConstraint(constraint);
            }

            foundConstraint = false;
        }  else if (foundRoot && foundAlias && qName.equals("pinAlias")) {
            for (Pair<String, PinAlias> aliasPair : aliasList) {
                currentPin.addPinAlias(aliasPair.getValue1(), aliasPair.getValue2());
            }
            aliasList.clear();
            // With the list nulled, a later constraint needs a new accepted pinAlias first.
            aliasList = null;
            
            foundAlias = false;
        } else if (foundRoot && foundPackage && qName.equals("pinNumber")) {
            foundPackage = false;
        } else if (foundRoot && qName.equals("pin")) {
            foundRoot = false;
        } else {
            result = -1;
        }

        return result;
    }

    public PinImpl getPin() {
        return currentPin;
    }

    @Override
    public int startElementPCG(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        int result = 1;
        // Another pin start inside an open pin falls to the final branch and returns -1.
        if (!foundRoot && qName.equals("pin")) {
            currentPin = new PinImpl(attributes.getValue("name"),
                    attributes.getValue("lat"),
                    attributes.getValue("tris"),
                    attributes.getValue("ansel"),
                    attributes.getValue("wpu"),
                    attributes.getValue("pps"),
                    attributes.getValue("ppsValue"),
                    attributes.getValue("cn"));
            foundRoot = true;
        } else if (foundRoot && !foundPackage && qName.equals("pinNumber")) {
            String packageName = attributes.getValue("package");
            currentPin.addPackageNumber(packageName, attributes.getValue("value"));
            // Static call, so the package name is registered beyond this pin.
            PinImpl.addPackage(packageName);
            foundPackage = true;
        } else if (foundRoot && !foundAlias && qName.equals("pinAlias")) {
            String alias = attributes.getValue("alias");
            String module = attributes.getValue("module");
            // Missing and empty attributes are reported in one warning, which may contain both
            // messages.
            if ((alias == null) || (alias.equals("")) || (module == null) || (module.equals(""))) {
                StringBuilder report = new StringBuilder();
                if (alias == null || alias.isEmpty()) {
                    report.append("ERROR! The pin ").append(currentPin.getName()).append(" has a pinAlias tag defined but no alias value or the alias value is empty");
                }
                if (module == null || module.isEmpty()) {
                    report.append("ERROR! The pin ").append(currentPin.getName()).append(" has a pinAlias tag defined but it is not referenced to any module (the module attribute is missing or empty)");
                }
                Logger.getLogger("MCCLog").log(WARNING, report.toString());
            }
            // An ignored alias leaves foundAlias false, so its constraint children and its end tag
            // return -1, yet this start tag still returns 1.
            if ((module == null) || (module.isEmpty())) {
                //Aliases without a module attribute cannot be assigned to a module and are ignored
            } else if ((module.equals("Interrupt"))) {
                //Interrupt aliases are ignored
            }
            else {
                if (module.contains("/")) {
                    Logger.getLogger("MCCLog").log(WARNING, "Pin alias {0} declared for multiple modules: {1}", new Object[]{alias, module});
                }
                // Lower-cased once from the whole attribute. The core-function test below compares
                // this whole value, not each part, so it matches only a single-module attribute
                // such as "Reset" or "Internal Oscillator".
                String lowerCaseModule = module.toLowerCase(Locale.ENGLISH);
                // For example, module "ADC/CMP" with alias "AN0" yields pairs (ADC, AN0) and (CMP,
                // AN0), since split keeps the original case.
                String[] split = module.split("/");
                //Aliases of core function modules are stored under the system module
                aliasList = new ArrayList<>();
                for (String moduleName : split) {
                    if (lowerCaseModule.equals("reset") || lowerCaseModule.equals("internal oscillator") || lowerCaseModule.equals("jtag") || lowerCaseModule.equals("icd") || lowerCaseModule.equals("clock")) {
                        moduleName = "system";
                    }
                    aliasList.add(new Pair<>(moduleName, new PinAlias(alias, new ArrayList<Constraint>())));
                    foundAlias = true;
                }
            }

        } else if (foundRoot && foundAlias && qName.equals("constraint")) {
            // A constraint start replaces any previous Constraint object; only the one open at the
            // constraint end tag is added to the aliases.
            constraint = new Constraint(attributes.getValue("name"),
                    attributes.getValue("type"));
            foundConstraint = true;
        } else if (foundRoot && foundAlias && foundConstraint && qName.equals("constraintVariable")) {
            // Variables go into the open constraint by name and value.
            constraint.addVariable(attributes.getValue("name"),
                    attributes.getValue("value"));
            foundConstriantVariable = true;
        } else {
            result = -1;
        }

        return result;
    }
}
