// Stand-in for com.basgeekball.awesomevalidation.ValidationStyle (not served).
package com.basgeekball.awesomevalidation;

public enum ValidationStyle { BASIC, TEXT_INPUT_LAYOUT }
