/*
 * Work that MethodLooper repeats; returning true asks for another run, false pauses it.
 */
package nl.alvinor.socie.util.scheduling;

public interface LoopedCallback {

    boolean run();

}
