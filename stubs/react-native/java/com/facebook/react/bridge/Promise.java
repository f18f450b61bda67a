/* Stand-in for React Native (the host program), which cannot run on a JVM: only the members this project calls. */
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, Throwable throwable);

    void reject(Throwable throwable);
}
