/*
 * Qualifier whose members are @Nonbinding, so every injection point resolves to the one producer,
 * which reads value and numThreads from that point's own annotation.
 */
package com.e2e.stingray.core.service.icmp;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.enterprise.util.Nonbinding;
import javax.inject.Qualifier;

/**
 * Injects an IcmpPingService of its own, named value, with numThreads threads.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
public @interface InjectIcmpPingService {
    @Nonbinding
    String value() default "";

    @Nonbinding
    int numThreads() default 1;
}
