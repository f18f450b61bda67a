/* Stand-in for React Native (the host program), which cannot run on a JVM: only the members this project calls. */
package com.facebook.react.common.annotations;

public @interface VisibleForTesting {
}
