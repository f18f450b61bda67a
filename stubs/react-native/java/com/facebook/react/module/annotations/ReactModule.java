/* Stand-in for React Native (the host program), which cannot run on a JVM: only the members this project calls. */
package com.facebook.react.module.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ReactModule {
    String name();
}
