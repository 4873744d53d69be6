/*
 * States of a MethodLooper, from creation through running and pausing to finish.
 */
package nl.alvinor.socie.util.scheduling;

public enum MethodLooperState {

    INITIALIZED,
    RUNNING,
    PAUSED,
    FINISHED

}
