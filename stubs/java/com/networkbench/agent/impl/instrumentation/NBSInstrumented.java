/*
 * Plain stand-in for the TingYun monitoring agent (com.networkbench.agent.impl.instrumentation),
 * which no registry serves: it records nothing; the annotation only marks a class as instrumented.
 */
package com.networkbench.agent.impl.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface NBSInstrumented {
}
