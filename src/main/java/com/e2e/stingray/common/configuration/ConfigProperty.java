package com.e2e.stingray.common.configuration;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.enterprise.util.Nonbinding;
import javax.inject.Qualifier;

/**
 * Injects the setting of the given name; see ConfigPropertyFactory for where it is looked up.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
public @interface ConfigProperty {
    @Nonbinding
    String value() default "";

    @Nonbinding
    String defaultValue() default "";
}
