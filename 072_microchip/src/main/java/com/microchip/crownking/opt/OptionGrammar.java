/*
 * Turns an XML option grammar into an OptionBook of categories, options and the modifiers that
 * link options to one another. It then uses the same grammar's patterns to match command-line
 * tokens against that book. decode walks the grammar elements recursively: it creates option
 * objects, attaches assigners, grayers, suppressors and class-loaded modifiers, and records
 * patterns both in a flat list and in a top-level list. An optional second document then overrides
 * names, descriptions and font faces by id. The runtime properties are shared by nearly every
 * step: they expand property variables in defaults and documentation, decide the hide, gray and
 * suppress resets, and are handed to modifiers and validators. parse has to come after decode,
 * because its token loop runs over the top-level patterns that decode collected.
 */
package com.microchip.crownking.opt;

import com.microchip.crownking.Stream;
import com.microchip.crownking.opt.util.PermissiveBooleanConversion;
import com.microchip.crownking.opt.util.PropertyEvaluator;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * One instance holds the grammar-level id, name, description, version range and font face, plus
 * the pattern lists. The pattern lists are only ever appended to, so decoding a second grammar
 * with the same instance adds to them rather than replacing them.
 */
public class OptionGrammar extends optDendron
{
   /**
    * Call this method before calling {@link #decode(Document, Document)}
    * if any tags or attributes in the grammar file contain property variables.
    * @param runtimeProps The properties used to evaluate property variables.
    */
   public void setRuntimeProps(Properties runtimeProps)
   {
      // This must be set before decode for the property evaluations in the decode methods to
      // happen. A non-empty 'runtimepropertiesclass' attribute on the grammar root later replaces
      // whatever was set here.
      this.runtimeProps = runtimeProps;
   }
   /**
    * When this is null, property variables are left unexpanded, and any hideif/showif style
    * attribute only prints an error and yields a false reset state.
    */
   private Properties runtimeProps;

   /**
    * Build a command line processor.
    * @param grammarDoc The grammar describing all options.
    * @param descriptionDoc A grammar describing just the options addressed
    *                   within this class.  null is acceptable.  This is a mechanism
    *                   to introduce plain English descriptions of options
    *                   into an options-capable dialog box.
    */
   public OptionBook decode(Document grammarDoc, Document descriptionDoc)
   {
      // A fresh book is built on each call, but patterns found in the grammar still accumulate on
      // this object across calls.
      OptionBook optionBook = new OptionBook();
      decode_optionLanguage(grammarDoc.getDocumentElement(), optionBook);
      // Description overrides run after the grammar, so the categories, options and selections
      // they look up by id already exist in the book. A description whose idref matches nothing is
      // skipped without a message.
      if (descriptionDoc != null)
         decode_optionLanguageDescription(descriptionDoc.getDocumentElement(), optionBook);
      // hardReset and fireModifiers run only once both documents have been applied, so every
      // option and modifier the grammar declares is already in the book when they run.
      optionBook.hardReset();
      optionBook.fireModifiers();
      return optionBook;
   }

   /**
    * Returns the live flat list of every pattern, including submatch children. parse iterates only
    * the smaller top-level list.
    */
   public List<Pattern> getPatterns()
   {
      return patterns;
   }

   private void decode_optionLanguage(Node node, OptionBook optionBook)
   {
      // The root id is kept because decode_optionLanguageDescription compares the description's
      // idref against it. An empty name falls back to this id.
      id = get(node, "id");
      name = get(node, "name");
      if (name.length() == 0)
         name = id;

      // If the grammar is asking specifically for a Version.Factory class, grant its wish.
      String versionFactoryClassName = get(node, "versionfactoryclass");
      // A null result leaves the versionFactory field unchanged. The factory must be settled here,
      // before the from and to versions below are created with it.
      Version.Factory factory = (Version.Factory)instantiateClassByName(versionFactoryClassName);
      if (factory != null)
         versionFactory = factory;

      // A version is created only when its attribute is non-empty. Otherwise fromVersion and
      // toVersion keep their previous values, which are null on a fresh instance.
      String fromVersion = get(node, "fromversion");
      if (fromVersion.length() > 0)
         this.fromVersion = versionFactory.create(fromVersion);

      String toVersion = get(node, "toversion");
      if (toVersion.length() > 0)
         this.toVersion = versionFactory.create(toVersion);

      // If the grammar is asking specifically for a Properties wrapper, grant its wish.
      String runtimePropsClassName = get(node, "runtimepropertiesclass");
      // The replacement happens before any documentation or default is evaluated, so the wrapper
      // class governs every later evaluation in this decode. It overrides whatever setRuntimeProps
      // supplied.
      if (runtimePropsClassName.length() > 0)
         runtimeProps = (Properties)instantiateClassByName(runtimePropsClassName);

      String desc = getDocumentation(node);
      if (runtimeProps != null)
         desc = PropertyEvaluator.evaluate(desc, runtimeProps);
      this.desc = desc;

      // Children are dispatched by element name, and an unrecognized element is ignored. Top-level
      // patterns pass a null parent, so addPattern puts them into topPatterns, where parse will
      // try them.
      for (Node child: children(node))
      {
         if (is(child, "optionCategory"))
            decode_optionCategory(child, optionBook);

         else if (is(child, "enablePattern"))
            decode_enablePattern(child, null);

         else if (is(child, "disablePattern"))
            decode_disablePattern(child, null);

         else if (is(child, "submatchPattern"))
            decode_submatchPattern(child, null);

         else if (is(child, "modifierPattern"))
            decode_modifierPattern(child, optionBook, null);

         else if (is(child, "stringPropertyPattern"))
            decode_stringPropertyPattern(child);

         else if (is(child, "booleanPropertyPattern"))
            decode_booleanPropertyPattern(child);

         else if (is(child, "stringListPropertyPattern"))
            decode_stringListPropertyPattern(child);
      }
   }

   private void decode_optionCategory(Node node, OptionBook optionBook)
   {
      // The category is registered in the book before its children are decoded. Each child option
      // receives this category's id as catidref.
      String id = get(node, "id");
      String name = get(node, "name");
      String desc = getDocumentation(node);
      if (runtimeProps != null)
         desc = PropertyEvaluator.evaluate(desc, runtimeProps);
      OptionCategory optionCategory = new OptionCategory(id, name, desc);
      // The hidden state comes from the hideif/showif pair; see get_stateReset.
      optionCategory.hide(get_isHidden(node));
      optionBook.addOptionCategory(optionCategory);

      for (Node child: children(node))
      {
         if (is(child, "booleanOption"))
            decode_booleanOption(child, optionBook, id, null);

         else if (is(child, "enumOption"))
            decode_enumOption(child, optionBook, id, null);

         else if (is(child, "rangeOption"))
            decode_rangeOption(child, optionBook, id, null);

         else if (is(child, "stringOption"))
            decode_stringOption(child, optionBook, id, null);

         else if (is(child, "stringListOption"))
            decode_stringListOption(child, optionBook, id, null);

         else if (is(child, "complexOption"))
            decode_complexOption(child, optionBook, id);

         else if (is(child, "optionProvider"))
            decode_optionProvider(child, optionBook, id);
      }
   }

   private void decode_enablePattern(Node node, Pattern parentPattern)
   {
      // For leaf patterns, the expression and target id are passed straight through. parentPattern
      // is non-null only when the element is nested inside a submatchPattern.
      String expr = get(node, "expr");
      String idref = get(node, "idref");
      addPattern(new EnablePattern(expr, idref), parentPattern);
   }

   private void decode_disablePattern(Node node, Pattern parentPattern)
   {
      String expr = get(node, "expr");
      String idref = get(node, "idref");
      addPattern(new DisablePattern(expr, idref), parentPattern);
   }

   private void decode_submatchPattern(Node node, Pattern parentPattern)
   {
      // Every attribute is read whether or not the element carries it, and each is passed to
      // SubmatchPattern unchanged, so one class covers the one-target and two-target forms.
      String expr = get(node, "expr");
      String firstExpr = get(node, "firstexpr");
      String secondExpr = get(node, "secondexpr");
      String idref = get(node, "idref");
      String idref2 = get(node, "idref2");
      String submatchName = get(node, "submatchname");
      String submatchName2 = get(node, "submatchname2");
      Pattern newPattern =
         new SubmatchPattern(expr, firstExpr, secondExpr,
                             idref, idref2, submatchName, submatchName2);
      // The submatch pattern is registered before its children so that it exists as their parent.
      // Nested enable, disable and submatch patterns are added to it rather than to topPatterns,
      // which allows a tree of any depth.
      addPattern(newPattern, parentPattern);
      for (Node child: children(node))
      {
         if (is(child, "enablePattern"))
            decode_enablePattern(child, newPattern);

         else if (is(child, "disablePattern"))
            decode_disablePattern(child, newPattern);

         else if (is(child, "submatchPattern"))
            decode_submatchPattern(child, newPattern);
      }
   }

   private void decode_modifierPattern(Node node, OptionBook book, Pattern parentPattern)
   {
      String expr = get(node, "expr");
      String name = get(node, "name");
      ModifierPattern newPattern = new ModifierPattern(expr, name);
      // The parentPattern argument is not consulted: a modifier pattern is always registered at
      // the top level, and its children attach their modifiers to this pattern rather than to an
      // option.
      addPattern(newPattern, null);
      for (Node child: children(node))
      {
         if (is(child, "booleanOptionAssigner"))
            decode_booleanOptionAssigner(child, book, newPattern);

         else if (is(child, "booleanOptionGroupAssigner"))
            decode_booleanOptionGroupAssigner(child, book, newPattern);

         else if (is(child, "enumOptionAssigner"))
            decode_enumOptionAssigner(child, book, newPattern);

         else if (is(child, "optionSuppressor"))
            decode_optionSuppressor(child, book, newPattern);

         else if (is(child, "optionModifier"))
            decode_optionModifier(child, book, newPattern);
      }
   }

   private void decode_stringPropertyPattern(Node node)
   {
      // Any one property pattern marks the whole grammar as a property grammar, which
      // isPropertyGrammar reports. No code here ever resets the flag.
      isPropertyGrammar = true;
      String expr = get(node, "expr");
      String idref = get(node, "idref");
      addPattern(new StringPropertyPattern(expr, idref), null);
   }

   private void decode_booleanPropertyPattern(Node node)
   {
      isPropertyGrammar = true;
      String expr = get(node, "expr");
      String idref = get(node, "idref");
      addPattern(new BooleanPropertyPattern(expr, idref), null);
   }

   private void decode_stringListPropertyPattern(Node node)
   {
      isPropertyGrammar = true;
      String expr = get(node, "expr");
      String idref = get(node, "idref");
      addPattern(new StringListPropertyPattern(expr, idref), null);
   }

   private void decode_booleanOption(Node node, OptionBook book, String catidref, Option parentOption)
   {
      String id = get(node, "id");
      String groupID = get(node, "groupid");
      String name = get(node, "name");
      // isoverridable is true when the attribute is absent.
      boolean isOverridable = getAsBooleanElse(node, "isoverridable", true);
      String falseEmission = get(node, "falseemission");
      String trueEmission = get(node, "trueemission");
      // Precedence for the default value: start at false. If only a false emission is given, for
      // example falseemission='-fno-x' with no trueemission, the default becomes true. An explicit
      // booldefault, after property expansion, then overrides that, with the value reached so far
      // passed as str2bool's fallback.
      boolean defaultValue = false;
      if (falseEmission.length() > 0 && trueEmission.length() == 0)
         defaultValue = true;  // Only a false emission given: default to true in the absence of opt:booldefault.
      if (has(node, "booldefault"))
      {
         String booldefault = get(node, "booldefault");
         if (runtimeProps != null)
            booldefault = PropertyEvaluator.evaluate(booldefault, runtimeProps);
         defaultValue = PermissiveBooleanConversion.str2bool(booldefault, defaultValue);
      }
      // The preferred value equals the default unless boolpreferred is non-empty. In that case it
      // is expanded and converted the same way, with the default as the fallback.
      boolean preferredValue = defaultValue;
      String boolpreferred = get(node, "boolpreferred");
      if (boolpreferred.length() > 0)
      {
         if (runtimeProps != null)
            boolpreferred = PropertyEvaluator.evaluate(boolpreferred, runtimeProps);
         preferredValue = PermissiveBooleanConversion.str2bool(boolpreferred, defaultValue);
      }
      // Compares the raw attribute text before property expansion. It only prints advice and
      // leaves both computed values as they are.
      if (has(node, "boolpreferred") && has(node, "booldefault") && get(node, "boolpreferred").equals(get(node, "booldefault")))
         Stream.out.println("Attribute 'opt:boolpreferred' makes no sense when it has the same value as 'opt:booldefault'");
      String desc = getDocumentation(node);
      if (runtimeProps != null)
         desc = PropertyEvaluator.evaluate(desc, runtimeProps);
      BooleanOption newOption = new BooleanOption(id, name, desc, defaultValue, preferredValue, falseEmission, trueEmission);
      if (groupID.length() > 0)
         newOption.setGroupID(groupID);
      newOption.setOverridable(isOverridable);
      // Support history is decoded with the current versionFactory, which the grammar root may
      // have replaced.
      newOption.setSupportHistory(decode_supportHistory(node, versionFactory));
      // The three reset states each come from a pair of attributes evaluated against the runtime
      // properties; see get_stateReset.
      newOption.hideReset(get_isHidden(node));
      newOption.grayReset(get_isGray(node));
      newOption.suppressReset(get_isSuppressed(node));
      // Only the first falseModifiers element and the first trueModifiers element are used. Their
      // modifiers are keyed by the boolean state of this option that they belong to.
      Node falseModifiers_node = first(node, "falseModifiers");
      if (falseModifiers_node != null)
         decode_modifiers(falseModifiers_node, book, false, newOption);
      Node trueModifiers_node = first(node, "trueModifiers");
      if (trueModifiers_node != null)
         decode_modifiers(trueModifiers_node, book, true, newOption);
      // A null parentOption means the option sits directly in the category; decode_complexOption
      // passes the complex option here as the parent.
      book.addOption(catidref, newOption, parentOption);
   }

   private boolean get_isHidden(Node node)
   {
      return get_stateReset(node, "hideif", "showif");
   }

   private boolean get_isGray(Node node)
   {
      return get_stateReset(node, "grayif", "ungrayif");
   }

   private boolean get_isSuppressed(Node node)
   {
      return get_stateReset(node, "suppressif", "unsuppressif");
   }

   /**
    * Computes a state from a positive attribute (such as hideif) and its negation (such as
    * showif), each holding a property expression. For example, hideif expanding to 'true' gives
    * true and hideif expanding to an empty string gives false. showif expanding to an empty
    * string, or to text that str2bool returns null for, gives true.
    */
   private boolean get_stateReset(Node node, String trueAttr, String falseAttr)
   {
      String trueProp = get(node, trueAttr);
      String falseProp = get(node, falseAttr);
      // With neither attribute present there is no constraint, so the state is false.
      if (trueProp.length() == 0 && falseProp.length() == 0)
         return false;  // No constraints.

      else if (trueProp.length() > 0 && falseProp.length() > 0)
         Stream.err.println("The '"+trueAttr+"' and '"+falseAttr+"' attributes musn't be copresent.");

      else if (runtimeProps == null)
         Stream.err.println("The '"+trueAttr+"' and '"+falseAttr+"' attributes can't work without"+
                        " access to runtime properties.");

      else if (trueProp.length() > 0)
      {
         // The expansion result is checked for null as well as empty before it is converted.
         String propValue = PropertyEvaluator.evaluate(trueProp, runtimeProps);
         if (propValue == null || propValue.length() == 0)
            return false;
         // The single-argument str2bool can return null. Only a non-null true makes the state
         // true.
         Boolean b = PermissiveBooleanConversion.str2bool(propValue);
         return b != null && b;
      }

      else if (falseProp.length() > 0)
      {
         // The negated attribute inverts the logic: an empty expansion or null conversion means
         // the state is on.
         String propValue = PropertyEvaluator.evaluate(falseProp, runtimeProps);
         if (propValue == null || propValue.length() == 0)
            return true;
         Boolean b = PermissiveBooleanConversion.str2bool(propValue);
         // For example, showif expanding to 'false' makes this return true, so the option starts
         // hidden.
         return b == null || !b;
      }

      // This is reached only after one of the two error messages (both attributes present, or no
      // runtime properties), so those cases fall back to false.
      return false;
   }

   /**
    * value is the boolean state of parentOption that every modifier in this element belongs to.
    * Unknown children are ignored, and booleanOptionGroupAssigner is not among the accepted tags
    * here.
    */
   private void decode_modifiers(Node node, OptionBook book, boolean value, BooleanOption parentOption)
   {
      for (Node child: children(node))
      {
         if (is(child, "booleanOptionAssigner"))
            decode_booleanOptionAssigner(child, book, value, parentOption);

         else if (is(child, "enumOptionAssigner"))
            decode_enumOptionAssigner(child, book, value, parentOption);

         else if (is(child, "optionGrayer"))
            decode_optionGrayer(child, book, value, parentOption);

         else if (is(child, "optionSuppressor"))
            decode_optionSuppressor(child, book, value, parentOption);

         else if (is(child, "optionModifierTrigger"))
            decode_optionModifierTrigger(child, book, value, parentOption);

         else if (is(child, "optionModifier"))
            decode_optionModifier(child, book, value, parentOption);
      }
   }

   private void decode_enumOption(Node node, OptionBook book, String catidref, Option parentOption)
   {
      String id = get(node, "id");
      String groupID = get(node, "groupid");
      String name = get(node, "name");
      boolean isOverridable = getAsBooleanElse(node, "isoverridable", true);
      // textdefault is expanded first, so the warning below compares the raw textpreferred with
      // the already-expanded default.
      String defaultValue = get(node, "textdefault");
      if (runtimeProps != null)
         defaultValue = PropertyEvaluator.evaluate(defaultValue, runtimeProps);
      String preferredValue = get(node, "textpreferred");
      if ((preferredValue.length() > 0) && preferredValue.equals(defaultValue))
         Stream.out.println("Attribute 'opt:textpreferred' makes no sense when it has the same value as 'opt:textdefault'");
      // textinit is deprecated: it fills the preferred value only when textpreferred is empty, but
      // the deprecation notice is printed whenever textinit is present.
      String initialValue = get(node, "textinit");
      if (initialValue.length() > 0)
      {
         Stream.out.println("Attribute 'opt:textinit' is deprecated.  Use 'opt:textpreferred' instead.");
         if (preferredValue.length() == 0)
            preferredValue = initialValue;  // Deprecated feature.
      }
      // Fallback chain for the preferred value: textpreferred, then textinit, then the expanded
      // default. For example, textdefault='O1' with textinit='O2' and no textpreferred gives 'O2';
      // without textinit it gives 'O1'.
      if (preferredValue.length() == 0)
         preferredValue = defaultValue;
      if (runtimeProps != null)
         preferredValue = PropertyEvaluator.evaluate(preferredValue, runtimeProps);
      String emissionPrefix = get(node, "emissionprefix");
      // emitswhendefault, neveremits and both case-handling flags all default to false when
      // absent.
      boolean emitsWhenDefault = getAsBooleanElse(node, "emitswhendefault", false);
      boolean neverEmits = getAsBooleanElse(node, "neveremits", false);
      boolean ignoresCaseWhileLoading = getAsBooleanElse(node, "ignorescasewhileloading", false);
      boolean ignoresCase = getAsBooleanElse(node, "ignorescase", false);
      String desc = getDocumentation(node);
      if (runtimeProps != null)
         desc = PropertyEvaluator.evaluate(desc, runtimeProps);
      EnumOption newOption = new EnumOption(id, name, desc, defaultValue, preferredValue, emissionPrefix, emitsWhenDefault, neverEmits);
      newOption.setIgnoresCaseWhileLoading(ignoresCaseWhileLoading);
      newOption.setIgnoresCase(ignoresCase);
      if (groupID.length() > 0)
         newOption.setGroupID(groupID);
      newOption.setOverridable(isOverridable);
      newOption.setSupportHistory(decode_supportHistory(node, versionFactory));
      newOption.hideReset(get_isHidden(node));
      newOption.grayReset(get_isGray(node));
      newOption.suppressReset(get_isSuppressed(node));
      // Selections come from explicit selection children and from provider classes, appended in
      // document order. The option is added to the book only after all of its selections are
      // attached.
      for (Node child: children(node))
      {
         if (is(child, "selection"))
            decode_selection(child, book, newOption);

         else if (is(child, "selectionProvider"))
            decode_selectionProvider(child, newOption);
      }
      book.addOption(catidref, newOption, parentOption);
   }

   private void decode_selection(Node node, OptionBook book, EnumOption parentOption)
   {
      String text = get(node, "text");
      // The selection text doubles as its id. decode_selectionDescription matches idref against
      // this id, and the modifiers inside are registered under this same text.
      String id = text;
      String name = get(node, "name");
      String desc = getDocumentation(node);
      if (runtimeProps != null)
         desc = PropertyEvaluator.evaluate(desc, runtimeProps);
      EnumOption.Selection newSelection = new EnumOption.Selection(id, text, name, desc);
      newSelection.setSupportHistory(decode_supportHistory(node, versionFactory));
      newSelection.hide(get_isHidden(node));
      newSelection.suppress(get_isSuppressed(node));
      for (Node child: children(node))
      {
         // The short element names assignBoolean, grayOption and suppressOption are accepted as
         // aliases. The enum assigner, the trigger and the class modifier have no aliases.
         if (is(child, "booleanOptionAssigner") || is(child, "assignBoolean"))
            decode_booleanOptionAssigner(child, book, text, parentOption);

         else if (is(child, "enumOptionAssigner")) 
            decode_enumOptionAssigner(child, book, text, parentOption);

         else if (is(child, "optionGrayer") || is(child, "grayOption"))
            decode_optionGrayer(child, book, text, parentOption);

         else if (is(child, "optionSuppressor") || is(child, "suppressOption"))
            decode_optionSuppressor(child, book, text, parentOption);

         else if (is(child, "optionModifierTrigger"))
            decode_optionModifierTrigger(child, book, text, parentOption);

         else if (is(child, "optionModifier"))
            decode_optionModifier(child, book, text, parentOption);
      }
      // The selection is attached only after its modifiers are decoded, so it joins the option
      // complete.
      parentOption.addSelection(newSelection);
   }

   private void decode_selectionProvider(Node node, EnumOption parentOption)
   {
      // If no provider instance is produced, nothing is added. Otherwise its selections are
      // appended as they are, without any hide, suppress or support history read from this
      // element.
      EnumOption.Selection.Provider provider =
         (EnumOption.Selection.Provider)instantiateClassByName(get(node, "class"));
      if (provider != null)
      {
         List<EnumOption.Selection> selections = provider.getSelections();
         for (EnumOption.Selection selection: selections)
            parentOption.addSelection(selection);
      }
   }

   private void decode_optionModifierTrigger(Node node, OptionBook book, boolean value, BooleanOption parentOption)
   {
      String idref = get(node, "idref");
      // A trigger carries only a target id, the book and the properties; no value attribute is
      // read.
      Option.ModifierTrigger modifier = new Option.ModifierTrigger();
      modifier.setOptionBook(book);
      modifier.setTarget(idref);
      modifier.setRuntimeProperties(runtimeProps);
      parentOption.addModifier(value, modifier);
   }

   private void decode_optionModifierTrigger(Node node, OptionBook book, String text, EnumOption parentOption)
   {
      // Same as the boolean overload, except the trigger is registered under a selection text
      // instead of a boolean state.
      String idref = get(node, "idref");
      Option.ModifierTrigger modifier = new Option.ModifierTrigger();
      modifier.setOptionBook(book);
      modifier.setTarget(idref);
      modifier.setRuntimeProperties(runtimeProps);
      parentOption.addModifier(text, modifier);
   }

   private void decode_booleanOptionAssigner(Node node, OptionBook book, boolean value, BooleanOption parentOption)
   {
      String idref = get(node, "idref");
      // 'bool' is the value to assign to the target and defaults to true; value is the state of
      // parentOption the assignment belongs to. For example, inside trueModifiers, idref='b' with
      // bool='false' registers an assigner that sets b to false under the true state.
      boolean otherValue = getAsBooleanElse(node, "bool", true);

      BooleanOption.Assigner modifier = new BooleanOption.Assigner();
      modifier.setOptionBook(book);
      modifier.setTarget(idref);
      modifier.setRuntimeProperties(runtimeProps);
      modifier.setValue(otherValue);
      parentOption.addModifier(value, modifier);
   }

   private void decode_booleanOptionAssigner(Node node, OptionBook book, String selectionText, EnumOption parentOption)
   {
      // Same as the boolean-keyed overload, except the assigner is registered under the selection
      // text.
      String idref = get(node, "idref");
      boolean otherValue = getAsBooleanElse(node, "bool", true);
      BooleanOption.Assigner modifier = new BooleanOption.Assigner();
      modifier.setOptionBook(book);
      modifier.setTarget(idref);
      modifier.setRuntimeProperties(runtimeProps);
      modifier.setValue(otherValue);
      parentOption.addModifier(selectionText, modifier);
   }

   private void decode_booleanOptionAssigner(Node node, OptionBook book, ModifierPattern parentPattern)
   {
      // A pattern-owned assigner has no triggering state of its own: it is attached to the
      // ModifierPattern and carries only its target and value.
      String idref = get(node, "idref");
      boolean value = getAsBooleanElse(node, "bool", true);
      BooleanOption.Assigner modifier = new BooleanOption.Assigner();
      modifier.setOptionBook(book);
      modifier.setTarget(idref);
      modifier.setRuntimeProperties(runtimeProps);
      modifier.setValue(value);
      parentPattern.addModifier(modifier);
   }

   private void decode_booleanOptionGroupAssigner(Node node, OptionBook book, ModifierPattern parentPattern)
   {
      // groupidref names a group id, the value given to options through setGroupID, rather than a
      // single option id.
      String groupidref = get(node, "groupidref");
      boolean value = getAsBooleanElse(node, "bool", true);
      BooleanOption.GroupAssigner modifier = new BooleanOption.GroupAssigner();
      modifier.setOptionBook(book);
      modifier.setTarget(groupidref);
      modifier.setRuntimeProperties(runtimeProps);
      modifier.setValue(value);
      parentPattern.addModifier(modifier);
   }

   private void decode_enumOptionAssigner(Node node, OptionBook book, boolean value, BooleanOption parentOption)
   {
      String idref = get(node, "idref");
      // The target enum's new text comes from the 'text' attribute. Unlike the boolean assigners
      // there is no explicit fallback value, so get's result is used as it is.
      String otherValue = get(node, "text");
      EnumOption.Assigner modifier = new EnumOption.Assigner();
      modifier.setOptionBook(book);
      modifier.setTarget(idref);
      modifier.setRuntimeProperties(runtimeProps);
      modifier.setValue(otherValue);
      parentOption.addModifier(value, modifier);
   }

   private void decode_enumOptionAssigner(Node node, OptionBook book, String selectionText, EnumOption parentOption)
   {
      String idref = get(node, "idref");
      // Same as the boolean-keyed overload, except the assigner is registered under this option's
      // selection text.
      String otherText = get(node, "text");
      EnumOption.Assigner modifier = new EnumOption.Assigner();
      modifier.setOptionBook(book);
      modifier.setTarget(idref);
      modifier.setRuntimeProperties(runtimeProps);
      modifier.setValue(otherText);
      parentOption.addModifier(selectionText, modifier);
   }

   private void decode_enumOptionAssigner(Node node, OptionBook book, ModifierPattern parentPattern)
   {
      // Pattern-owned enum assigner: it is added to the pattern with its target and text and no
      // triggering state.
      String idref = get(node, "idref");
      String value = get(node, "text");
      EnumOption.Assigner modifier = new EnumOption.Assigner();
      modifier.setOptionBook(book);
      modifier.setTarget(idref);
      modifier.setRuntimeProperties(runtimeProps);
      modifier.setValue(value);
      parentPattern.addModifier(modifier);
   }

   private void decode_optionGrayer(Node node, OptionBook book, boolean value, BooleanOption parentOption)
   {
      String idref = get(node, "idref");
      // 'bool' is the gray state to apply to the target and defaults to true, so an optionGrayer
      // without it grays its target.
      boolean isGray = getAsBooleanElse(node, "bool", true);
      Option.Grayer modifier = new Option.Grayer();
      modifier.setOptionBook(book);
      modifier.setTarget(idref);
      modifier.setRuntimeProperties(runtimeProps);
      modifier.setState(isGray);
      parentOption.addModifier(value, modifier);
   }

   private void decode_optionGrayer(Node node, OptionBook book, String selectionText, EnumOption parentOption)
   {
      String idref = get(node, "idref");
      // Same as the boolean-keyed grayer, except it is registered under the selection text.
      boolean isGray = getAsBooleanElse(node, "bool", true);
      Option.Grayer modifier = new Option.Grayer();
      modifier.setOptionBook(book);
      modifier.setTarget(idref);
      modifier.setRuntimeProperties(runtimeProps);
      modifier.setState(isGray);
      parentOption.addModifier(selectionText, modifier);
   }

   private void decode_optionSuppressor(Node node, OptionBook book, boolean value, BooleanOption parentOption)
   {
      String idref = get(node, "idref");
      // 'bool' is the suppressed state to apply and defaults to true.
      boolean isSuppressed = getAsBooleanElse(node, "bool", true);
      Option.Suppressor modifier = new Option.Suppressor();
      modifier.setOptionBook(book);
      modifier.setTarget(idref);
      modifier.setRuntimeProperties(runtimeProps);
      modifier.setState(isSuppressed);
      parentOption.addModifier(value, modifier);
   }

   private void decode_optionSuppressor(Node node, OptionBook book, String selectionText, EnumOption parentOption)
   {
      String idref = get(node, "idref");
      // Same as the boolean-keyed suppressor, except it is registered under the selection text.
      boolean isSuppressed = getAsBooleanElse(node, "bool", true);
      Option.Suppressor modifier = new Option.Suppressor();
      modifier.setOptionBook(book);
      modifier.setTarget(idref);
      modifier.setRuntimeProperties(runtimeProps);
      modifier.setState(isSuppressed);
      parentOption.addModifier(selectionText, modifier);
   }

   private void decode_optionSuppressor(Node node, OptionBook book, ModifierPattern parentPattern)
   {
      String idref = get(node, "idref");
      // A pattern-owned suppressor is attached to the ModifierPattern, with the same default of
      // true.
      boolean isSuppressed = getAsBooleanElse(node, "bool", true);
      Option.Suppressor modifier = new Option.Suppressor();
      modifier.setOptionBook(book);
      modifier.setTarget(idref);
      modifier.setRuntimeProperties(runtimeProps);
      modifier.setState(isSuppressed);
      parentPattern.addModifier(modifier);
   }


   private void decode_optionModifier(Node node, OptionBook book, boolean value, BooleanOption parentOption)
   {
      String idref = get(node, "idref");
      // A custom modifier is created from the 'class' attribute. A null instance registers
      // nothing, while a real instance gets the same book, target and properties as the built-in
      // modifiers.
      Option.Modifier modifier = (Option.Modifier)instantiateClassByName(get(node, "class"));
      if (modifier != null)
      {
         modifier.setOptionBook(book);
         modifier.setTarget(idref);
         modifier.setRuntimeProperties(runtimeProps);
         parentOption.addModifier(value, modifier);
      }
   }

   private void decode_optionModifier(Node node, OptionBook book, String selectionText, EnumOption parentOption)
   {
      String idref = get(node, "idref");
      // Same as the boolean-keyed class modifier, except it is registered under the selection
      // text.
      Option.Modifier modifier = (Option.Modifier)instantiateClassByName(get(node, "class"));
      if (modifier != null)
      {
         modifier.setOptionBook(book);
         modifier.setTarget(idref);
         modifier.setRuntimeProperties(runtimeProps);
         parentOption.addModifier(selectionText, modifier);
      }
   }

   private void decode_optionModifier(Node node, OptionBook book, ModifierPattern parentPattern)
   {
      String idref = get(node, "idref");
      // Same class-loaded modifier, attached to a ModifierPattern instead of an option.
      Option.Modifier modifier = (Option.Modifier)instantiateClassByName(get(node, "class"));
      if (modifier != null)
      {
         modifier.setOptionBook(book);
         modifier.setTarget(idref);
         modifier.setRuntimeProperties(runtimeProps);
         parentPattern.addModifier(modifier);
      }
   }

   private void decode_rangeOption(Node node, OptionBook book, String catidref, Option parentOption)
   {
      String id = get(node, "id");
      String groupID = get(node, "groupid");
      String name = get(node, "name");
      boolean isOverridable = getAsBooleanElse(node, "isoverridable", true);
      // tovalue is read without a fallback. The rest chain: fromvalue falls back to 0, stepvalue
      // to 1, defaultvalue to fromvalue, and preferredvalue to defaultvalue. For example,
      // fromvalue='2' and tovalue='10' give default 2, preferred 2 and step 1. These integers are
      // not run through PropertyEvaluator.
      int toValue = getAsInteger(node, "tovalue");
      int fromValue = getAsIntegerElse(node, "fromvalue", 0);
      int stepValue = getAsIntegerElse(node, "stepvalue", 1);
      int defaultValue = getAsIntegerElse(node, "defaultvalue", fromValue);
      int preferredValue = getAsIntegerElse(node, "preferredvalue", defaultValue);
      String emissionPrefix = get(node, "emissionprefix");
      boolean emitsWhenDefault = getAsBooleanElse(node, "emitswhendefault", false);
      boolean neverEmits = getAsBooleanElse(node, "neveremits", false);
      String desc = getDocumentation(node);
      if (runtimeProps != null)
         desc = PropertyEvaluator.evaluate(desc, runtimeProps);
      RangeOption newOption = new RangeOption(id, name, desc, fromValue, toValue, stepValue,
                                              defaultValue, preferredValue, emissionPrefix,
                                              emitsWhenDefault, neverEmits);
      if (groupID.length() > 0)
         newOption.setGroupID(groupID);
      newOption.setOverridable(isOverridable);
      newOption.setSupportHistory(decode_supportHistory(node, versionFactory));
      newOption.hideReset(get_isHidden(node));
      newOption.grayReset(get_isGray(node));
      newOption.suppressReset(get_isSuppressed(node));
      book.addOption(catidref, newOption, parentOption);
   }

   private void decode_stringOption(Node node, OptionBook book, String catidref, Option parentOption)
   {
      String id = get(node, "id");
      String groupID = get(node, "groupid");
      String name = get(node, "name");
      boolean isOverridable = getAsBooleanElse(node, "isoverridable", true);
      // Text defaults follow the same expansion and fallback chain as decode_enumOption:
      // textpreferred, then textinit, then the expanded default.
      String defaultValue = get(node, "textdefault");
      if (runtimeProps != null)
         defaultValue = PropertyEvaluator.evaluate(defaultValue, runtimeProps);
      String preferredValue = get(node, "textpreferred");
      if ((preferredValue.length() > 0) && preferredValue.equals(defaultValue))
         Stream.out.println("Attribute 'opt:textpreferred' make no sense when it has the same value as 'opt:textdefault'");
      String initialValue = get(node, "textinit");
      if (initialValue.length() > 0)
      {
         Stream.out.println("Attribute 'opt:textinit' is deprecated.  Use 'opt:textpreferred' instead.");
         if (preferredValue.length() == 0)
            preferredValue = initialValue;  // Deprecated feature.
      }
      if (preferredValue.length() == 0)
         preferredValue = defaultValue;
      if (runtimeProps != null)
         preferredValue = PropertyEvaluator.evaluate(preferredValue, runtimeProps);
      String emissionPrefix = get(node, "emissionprefix");
      boolean isPath = getAsBooleanElse(node, "ispath", false);
      // isfile and isdirectory each default to ispath, so ispath='true' alone marks both.
      // slashnormalization defaults to 'none'.
      boolean isFile = getAsBooleanElse(node, "isfile", isPath);
      boolean isDirectory = getAsBooleanElse(node, "isdirectory", isPath);
      String slashNormalization = getElse(node, "slashnormalization", "none");
      boolean isBrowsable = getAsBooleanElse(node, "isbrowsable", false);
      String validationExpr = get(node, "expr");
      String validatorClassName = get(node, "validatorclass");
      // A validator class takes precedence over 'expr': the expression validator is built only
      // when no class instance was produced. Only the class-based validator receives the runtime
      // properties and the book as its option value map.
      Option.Validator validator = (Option.Validator)instantiateClassByName(validatorClassName);
      if (validator != null)
      {
         validator.setRuntimeProperties(runtimeProps);
         validator.setOptionValueMap(book);
      }
      if (validator == null && validationExpr.length() > 0)
         validator = new ExprOptionValidator(validationExpr);
      java.lang.Class dialogBasedEditorFactoryClass = null;
      String dialogbasededitorfactoryclass = get(node, "dialogbasededitorfactoryclass");
      // The editor factory class is loaded but not instantiated. The result is stored on the
      // option even when it is null.
      dialogBasedEditorFactoryClass = loadClassByName(dialogbasededitorfactoryclass);
      String desc = getDocumentation(node);
      if (runtimeProps != null)
         desc = PropertyEvaluator.evaluate(desc, runtimeProps);
      Option newOption = new StringOption(id, name, desc, defaultValue, preferredValue, emissionPrefix,
                                          isFile, isDirectory, slashNormalization, isBrowsable, validator);
      if (groupID.length() > 0)
         newOption.setGroupID(groupID);
      newOption.setOverridable(isOverridable);
      newOption.setSupportHistory(decode_supportHistory(node, versionFactory));
      ((StringOption)newOption).setDialogBasedEditorFactoryClass(dialogBasedEditorFactoryClass);
      newOption.hideReset(get_isHidden(node));
      newOption.grayReset(get_isGray(node));
      newOption.suppressReset(get_isSuppressed(node));
      book.addOption(catidref, newOption, parentOption);
   }

   private void decode_stringListOption(Node node, OptionBook book, String catidref, Option parentOption)
   {
      String id = get(node, "id");
      String groupID = get(node, "groupid");
      String name = get(node, "name");
      boolean isOverridable = getAsBooleanElse(node, "isoverridable", true);
      String emissionPrefix = get(node, "emissionprefix");
      String emissionSeparator = get(node, "emissionseparator");
      boolean isPath = getAsBooleanElse(node, "ispath", false);
      boolean isFile = getAsBooleanElse(node, "isfile", isPath);
      boolean isDirectory = getAsBooleanElse(node, "isdirectory", isPath);
      String slashNormalization = getElse(node, "slashnormalization", "none");
      boolean isBrowsable = getAsBooleanElse(node, "isbrowsable", false);
      // A non-empty browseinfo selects the constructor that takes it in place of isBrowsable. A
      // string list option has no default or preferred value in the grammar.
      String browseInfo = decode_browseinfo(node);
      String validationExpr = get(node, "expr");
      String validatorClassName = get(node, "validatorclass");
      Option.Validator validator = (Option.Validator)instantiateClassByName(validatorClassName);
      if (validator != null)
      {
         validator.setRuntimeProperties(runtimeProps);
         validator.setOptionValueMap(book);
      }
      if (validator == null && validationExpr.length() > 0)
         validator = new ExprOptionValidator(validationExpr);
      String desc = getDocumentation(node);
      if (runtimeProps != null)
         desc = PropertyEvaluator.evaluate(desc, runtimeProps);
      Option newOption = (browseInfo==null||browseInfo.isEmpty())?
                          new StringListOption(id, name, desc, emissionPrefix, emissionSeparator,
                                               isFile, isDirectory, slashNormalization, isBrowsable, validator)
                         :new StringListOption(id, name, desc, emissionPrefix, emissionSeparator,
                                               isFile, isDirectory, slashNormalization, browseInfo, validator)
                               ;
      if (groupID.length() > 0)
         newOption.setGroupID(groupID);
      newOption.setOverridable(isOverridable);
      newOption.setSupportHistory(decode_supportHistory(node, versionFactory));
      newOption.hideReset(get_isHidden(node));
      newOption.grayReset(get_isGray(node));
      newOption.suppressReset(get_isSuppressed(node));
      book.addOption(catidref, newOption, parentOption);
   }

   private void decode_complexOption(Node node, OptionBook book, String catidref)
   {
      String id = get(node, "id");
      String groupID = get(node, "groupid");
      String name = get(node, "name");
      String emissionPrefix = get(node, "emissionprefix");
      String emissionSeparator = get(node, "emissionseparator");
      // A complex option gets an empty description, because its documentation is not read, and it
      // receives no overridable flag or reset states. It is added to the book before its children
      // so they can name it as parentOption, while they share the enclosing category id.
      Option newOption = new ComplexOption(id, name, "", emissionPrefix, emissionSeparator);
      if (groupID.length() > 0)
         newOption.setGroupID(groupID);
      newOption.setSupportHistory(decode_supportHistory(node, versionFactory));
      book.addOption(catidref, newOption, null);

      // Only the five simple option kinds are accepted as members. A nested complexOption or
      // optionProvider element is ignored.
      for (Node child: children(node))
      {
         if (is(child, "booleanOption"))
            decode_booleanOption(child, book, catidref, newOption);

         else if (is(child, "enumOption"))
            decode_enumOption(child, book, catidref, newOption);

         else if (is(child, "rangeOption"))
            decode_rangeOption(child, book, catidref, newOption);

         else if (is(child, "stringOption"))
            decode_stringOption(child, book, catidref, newOption);

         else if (is(child, "stringListOption"))
            decode_stringListOption(child, book, catidref, newOption);
      }

   }

   private void decode_optionProvider(Node node, OptionBook book, String catidref)
   {
      Option.Provider provider =
         (Option.Provider)instantiateClassByName(get(node, "class"));
      if (provider != null)
      {
         // The provider receives the runtime properties before getOptions is called. Each option
         // it returns goes into the category with no parent.
         provider.setRuntimeProperties(runtimeProps);
         List<Option> options = provider.getOptions();
         for (Option option: options)
            book.addOption(catidref, option, null);
      }
   }

   private void decode_optionLanguageDescription(Node node, OptionBook book)
   {
      String idref = get(node, "idref");
      // The comparison uses the id read by decode_optionLanguage, so that step must come first, as
      // decode arranges. A mismatch only prints a warning, and the overrides are still applied.
      if (!id.equals(idref))
         Stream.out.println("Warning: id != idref");
      // name is overridden only when the attribute exists. desc is overridden only when the
      // expanded documentation is non-empty, so an empty description element keeps the grammar's
      // text.
      if (has(node, "name"))
         name = get(node, "name");
      String desc = getDocumentation(node);
      if (runtimeProps != null)
         desc = PropertyEvaluator.evaluate(desc, runtimeProps);
      if (desc.length() > 0)
         this.desc = desc; 
      // Candidate faces are collected in document order, and empty face attributes are skipped.
      List<String> suitableFaces = new ArrayList<String>();
      for (Node child: children(node))
      {
         if (is(child, "font"))
         {
            String suitableFace = decode_font(child);
            if (suitableFace != null && suitableFace.length() > 0)
               suitableFaces.add(suitableFace);
         }
      }
      String fontFace = "";
      // The local graphics environment is queried only when at least one face was named. The first
      // candidate, in document order, that exactly equals an installed family name wins. For
      // example, faces 'A' then 'B' with only 'B' installed give 'B'; with none installed the face
      // stays empty.
      if (suitableFaces.size() > 0)
      {
         GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
         String[] supportedFaces = env.getAvailableFontFamilyNames();
         for (String suitableFace: suitableFaces)
         {
            for (String supportedFace: supportedFaces)
            {
               if (supportedFace.equals(suitableFace))
               {
                  fontFace = supportedFace;
                  break;
               }
            }
            if (fontFace.length() > 0)
                  break;
         }
      }
      // The face is set only when this element actually replaced the name or description, which
      // ties the face to replaced text. It may be the empty string.
      if (has(node, "name") || desc.length() > 0)
         setFontFace(fontFace);

      // The chosen face, possibly empty, is passed down to every category, option and selection
      // description under this element.
      for (Node child: children(node))
      {
         if (is(child, "optionCategoryDescription"))
            decode_optionCategoryDescription(child, book, fontFace);
      }
   }

   private String decode_font(Node node)
   {
      return get(node, "face");
   }

   private void decode_optionCategoryDescription(Node node, OptionBook book, String fontFace)
   {
      String idref = get(node, "idref");
      // Linear search of the book's categories by id: only the first match is updated. Child
      // option descriptions are still processed when no category matched.
      for (OptionCategory category: book.getOptionCategories())
      {
         if (category.getID().equals(idref))
         {
            if (has(node, "name"))
               category.setName(get(node, "name"));
            String desc = getDocumentation(node);
            if (runtimeProps != null)
               desc = PropertyEvaluator.evaluate(desc, runtimeProps);
            if (desc.length() > 0)
               category.setDesc(desc);
            if (has(node, "name") || desc.length() > 0)
               category.setFontFace(fontFace);
            break;
         }
      }
      for (Node child: children(node))
      {
         if (is(child, "optionDescription"))
            decode_optionDescription(child, book, fontFace);
      }
   }

   private void decode_optionDescription(Node node, OptionBook book, String fontFace)
   {
      String idref = get(node, "idref");
      // Searches the book's options by id, and only the first match is updated. Its name,
      // description and face follow the same rules as for the grammar and its categories.
      for (Option option: book.getOptions())
      {
         if (option.getID().equals(idref))
         {
            if (has(node, "name"))
               option.setName(get(node, "name"));
            String desc = getDocumentation(node);
            if (runtimeProps != null)
               desc = PropertyEvaluator.evaluate(desc, runtimeProps);
            if (desc.length() > 0)
               option.setDesc(desc);
            if (has(node, "name") || desc.length() > 0)
               option.setFontFace(fontFace);
            break;
         }
      }
      for (Node child: children(node))
      {
         if (is(child, "selectionDescription"))
            decode_selectionDescription(child, book, fontFace);

         else if (is(child, "optionDescription"))
            decode_optionDescription(child, book, fontFace);
      }
   }

   private void decode_selectionDescription(Node node, OptionBook book, String fontFace)
   {
      String idref = get(node, "idref");
      // Scans the selections of each EnumOption for an id equal to idref, which is the selection
      // text. The first hit is updated and the method returns, so a matching selection in a later
      // enum option is not reached.
      for (Option option: book.getOptions())
      {
         if (option instanceof EnumOption)
         {
            EnumOption enumOption = (EnumOption)option;
            for (EnumOption.Selection sel: enumOption.getSelections())
            {
               if (sel.getID().equals(idref))
               {
                  if (has(node, "name"))
                     sel.setName(get(node, "name"));
                  String desc = getDocumentation(node);
                  if (runtimeProps != null)
                     desc = PropertyEvaluator.evaluate(desc, runtimeProps);
                  if (desc.length() > 0)
                     sel.setDesc(desc);
                  if (has(node, "name") || desc.length() > 0)
                     sel.setFontFace(fontFace);
                  return;
               }
            }
         }
      }
   }

   protected void addPattern(Pattern pattern, Pattern parentPattern)
   {
      // A null pattern is ignored.
      if (pattern == null)
         return;
      // Every pattern goes into the flat list. Only patterns without a parent go into topPatterns,
      // which parse iterates; nested ones are handed to their parent pattern instead.
      patterns.add(pattern);
      if (parentPattern != null)
         parentPattern.addPattern(pattern);
      else
         topPatterns.add(pattern);
   }

   public boolean isPropertyGrammar() {return isPropertyGrammar;}
   public String getID() {return id;}
   public String getName() {return name;}
   public String getDesc() {return desc;}
   public void setDesc(String desc) {this.desc = desc;}
   public String getFontFace() {return fontFace;}
   public void setFontFace(String fontFace) {this.fontFace = fontFace;}

   public void parse(OptionBook book, List<String> tokens, boolean doReset)
   {
      // Unmatched tokens from an earlier parse are discarded. getUnmatchedTokens returns this same
      // list, so a caller still holding it sees it cleared and refilled.
      unmatchedTokens.clear();
      // softReset is called on the options only when doReset is true. Otherwise the book's current
      // values are the starting point.
      if (doReset)
      {
         for (Option opt: book.getOptions())
            opt.softReset();
      }

      // Modifiers fire for every option before any token is matched, whatever doReset is.
      for (Option opt: book.getOptions())
         opt.fireModifiers();

      // n indexes the next unconsumed token and advances by the count each match reports.
      int n = 0;
      while (n < tokens.size())
      {
         String token = tokens.get(n);
         // The final token sees an empty string as its lookahead.
         String nextToken = "";
         if (n+1 < tokens.size())
            nextToken = tokens.get(n+1);

         boolean foundMatch = false;
         // Top-level patterns are tried in registration order, which is document order, and the
         // first one reporting a positive count wins; that count is the number of tokens consumed.
         // For example, with tokens ['-o','out','-x'] and a pattern returning 2 for '-o' followed
         // by 'out', n moves from 0 to 2, and '-x' is matched next.
         for (Pattern pattern: topPatterns)
         {
            int matchCount = pattern.match(book, token, nextToken);
            if (matchCount > 0)
            {
               foundMatch = true;
               n += matchCount;
               break;
            }
         }
         // A count of zero or less means no match: the token is recorded as unmatched and n
         // advances by one, so the loop always makes progress.
         if (!foundMatch)
         {
            unmatchedTokens.add(token);
            n++;
         }
      }
   }

   /**
    * Returns the live list, not a copy; the next parse call clears it.
    */
   public List<String> getUnmatchedTokens() {return unmatchedTokens;}
   private String id;
   private String name;
   private Version fromVersion;
   private Version toVersion;
   private String desc;
   private String fontFace;
   /**
    * Set by the decode_*PropertyPattern methods; see isPropertyGrammar.
    */
   private boolean isPropertyGrammar = false;
   /**
    * Every pattern, nested ones included, in registration order; see getPatterns.
    */
   private List<Pattern> patterns = new ArrayList<Pattern>();
   /**
    * Only parentless patterns; parse iterates this list in order, so the first registered pattern
    * has priority.
    */
   private List<Pattern> topPatterns = new ArrayList<Pattern>();
   /**
    * Tokens left over by the most recent parse, in input order; duplicates are kept.
    */
   private List<String> unmatchedTokens = new ArrayList<String>();
}
