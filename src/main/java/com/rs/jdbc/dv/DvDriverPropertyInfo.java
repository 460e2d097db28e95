package com.rs.jdbc.dv;

import com.rs.dv.util.Strings;

import java.sql.DriverPropertyInfo;
import java.util.Arrays;

/**
 * DvDriverPropertyInfo is used to describe connection properties.
 * 
 **/
public final class DvDriverPropertyInfo extends DriverPropertyInfo {
  // public String 	name - The name of the property.
  // public String 	description - A brief description of the property.
  // public boolean 	required - True if a value must be supplied for this property during Driver.connect; false otherwise.
  // public Object 	value - The current value of the property, based on the Driver's properties and the value argument passed to Driver.connect.
  // public String[]	choices - A possibly empty array of allowable choices.

  String[] aliases;
  /**
   * Keeps the default as its original typed object; the inherited value holds only its string
   * form.
   */
  Object defaultValue;
  String fieldName;
  boolean internal;
  boolean hide;
  boolean inUrl;

  /** create a new DvDriverPropertyInfo */
  public DvDriverPropertyInfo(final String name, final Object defaultValue, final boolean inUrl) {
    // The inherited value holds the default's string form, and a null default leaves it null, so
    // describe() then prints no "Default value" line.
    super(name, defaultValue != null ? defaultValue.toString() : null);
    this.defaultValue = defaultValue;
    this.inUrl = inUrl;
  }

  /** describe this property as indented, multi-line text */
  public String describe(
      final String indent) {
    final StringBuilder buf = new StringBuilder();
    // Detail lines use the indent twice, e.g. "  " gives "    ".
    final String indent2 = indent + indent;
    final String keyValSep = ": ";

    // Display the property name and aliases.
    buf.append(indent);
    buf.append(this.name);
    // An empty alias array prints no alias clause.
    if (this.aliases != null && this.aliases.length > 0) {
      buf.append(" (aliases");
      buf.append(keyValSep);
      final String aliasString = Arrays.toString(this.aliases);
      buf.append(aliasString);
      buf.append(")");
    }
    buf.append(Strings.EOL); // line break

    // Display the property description.
    buf.append(indent2);
    buf.append(this.description);
    buf.append(Strings.EOL); // line break

    // Display whether the property is required.
    buf.append(indent2);
    buf.append("Required");
    buf.append(keyValSep);
    buf.append(this.required);
    if (this.value != null) {
      buf.append(Strings.EOL); // line break
      buf.append(indent2);
      buf.append("Default value");
      buf.append(keyValSep);
      buf.append(this.value);
    }
    // A non-null but empty choices array still prints "Choices (0): []".
    if (this.choices != null) {
      buf.append(Strings.EOL); // line break
      buf.append(indent2);
      final String choiceStr = Arrays.toString(this.choices);
      buf.append("Choices (");
      buf.append(this.choices.length);
      buf.append(")");
      buf.append(keyValSep);
      buf.append(choiceStr);
    }
    return buf.toString();
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("DvDriverPropertyInfo[");
    // Null fields are left out, but required is always printed.
    if (this.name != null) {
      sb.append("name=");
      sb.append(this.name);
      sb.append(", ");
    }
    if (this.aliases != null) {
      sb.append("aliases=");
      sb.append(Arrays.toString(this.aliases));
      sb.append(", ");
    }
    if (this.description != null) {
      sb.append("description=");
      sb.append(this.description);
      sb.append(", ");
    }
    sb.append("required=");
    sb.append(this.required);
    sb.append(", ");
    if (this.value != null) {
      sb.append("value=");
      sb.append(this.value);
      sb.append(", ");
    }
    if (this.choices != null) {
      sb.append("choices=");
      sb.append(Arrays.toString(this.choices));
    }
    sb.append("]");
    return sb.toString();
  }

  public String[] getAliases() {
    return aliases;
  }

  /**
   * Needs aliases to be non-null. The name is sorted in with the aliases and duplicates are kept,
   * e.g. name "port" with aliases ["p"] gives "[p, port]".
   */
  public String getNameAndAliasesString() {
    // Return the property name and all aliases as a sorted, formatted string.
    final String[] all = Arrays.copyOf(aliases, aliases.length + 1);
    all[aliases.length] = name;
    Arrays.sort(all);
    return Arrays.toString(all);
  }

  public Object getDefaultValue() {
    return defaultValue;
  }

  public String getFieldName() {
    return fieldName;
  }

  public boolean isHide() {
    return hide;
  }

  public boolean isInternal() {
    return internal;
  }

  public boolean isInUrl() {
    return inUrl;
  }
}
