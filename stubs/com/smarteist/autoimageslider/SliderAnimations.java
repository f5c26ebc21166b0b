// Stand-in for Auto Image Slider's SliderAnimations (not served): the page transition.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
