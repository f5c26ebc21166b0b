// Stand-in for Auto Image Slider's IndicatorAnimationType (rc.e_2; not served).
package rc;

public enum e_2 {
    NONE, COLOR, SCALE, WORM, SLIDE, FILL, THIN_WORM, DROP, SWAP, SCALE_DOWN
}
