// Stand-in for Auto Image Slider's indicator Orientation (uc.b_2; not served).
package uc;

public enum b_2 {
    HORIZONTAL, VERTICAL
}
