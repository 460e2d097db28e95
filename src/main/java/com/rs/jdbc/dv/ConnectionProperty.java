package com.rs.jdbc.dv;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares a connection property on a {@link DvDataSource} field. The default value comes from the
 * field's public getter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@interface ConnectionProperty {

    /** Other names accepted for the property. */
    String[] aliases() default {};

    /** The allowed values; empty when they come from the field type or are free-form. */
    String[] choices() default {};

    String description();

    /** Hidden properties, such as passwords, never show their value. */
    boolean hidden() default false;

    /** Internal properties are left out of the driver information listing. */
    boolean internal() default false;

    /** The property name. */
    String name();

    boolean required() default false;

}
