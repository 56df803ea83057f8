/*
 * Memberless CDI qualifier: every injection point carrying it matches the same bean, which tells
 * apart beans that share a type.
 */
package com.e2e.stingray.core.service.blackout;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.TYPE})
public @interface BlackoutServiceRoute {
}
