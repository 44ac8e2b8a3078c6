/*
 * Holds two FrameState references, stored as passed in the final fields first and second.
 */
package app.jump;

public final class SamplePair {
    public final FrameState first;
    public final FrameState second;

    public SamplePair(FrameState frameState, FrameState frameState2) {
        this.first = frameState;
        this.second = frameState2;
    }
}
