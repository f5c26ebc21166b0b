// Stand-in for Auto Image Slider's indicator RtlMode (uc.d_2; not served).
package uc;

public enum d_2 {
    On, Off, Auto
}
