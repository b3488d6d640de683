package unnamed;

/**
 * Timing and display settings of a game screen.
 */
public class FrameConfig {

    /**
     * Frame interval in milliseconds. Default: 10 ms
     */
    public long interval = 10L;

    /**
     * Default: false
     */
    public boolean fixedStep = false;

    /**
     * Default: true
     */
    public boolean autoRepeat = true;

    /**
     * Default: true
     */
    public boolean visible = true;

    /**
     * Default: false
     */
    public boolean paused = false;

    public boolean enabled = true;

    /**
     * Copies all field values from another FrameConfig instance into
     * this one.
     *
     * @param _src the source configuration to copy from
     */
    void copyFrom(FrameConfig _src) {
        // Fields are copied one by one as primitive values, so later changes to _src do not reach
        // this instance.
        interval = _src.interval;
        fixedStep = _src.fixedStep;
        autoRepeat = _src.autoRepeat;
        visible = _src.visible;
        paused = _src.paused;
        enabled = _src.enabled;
    }
}
