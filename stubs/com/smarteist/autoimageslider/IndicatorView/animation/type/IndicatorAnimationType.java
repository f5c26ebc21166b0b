// Stand-in for Auto Image Slider's IndicatorAnimationType under its real name (not served); SliderView maps it to rc.e_2.
package com.smarteist.autoimageslider.IndicatorView.animation.type;

public enum IndicatorAnimationType {
    NONE
}
