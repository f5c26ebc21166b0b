// Stand-in for Auto Image Slider's indicator data class draw.data.Indicator (uc.a_2; not served):
// the indicator's settings and state, with the accessors under the names its callers use.
package uc;

import rc.e_2;

/**
 * Holds the indicator's settings and state in public fields. Each one-letter accessor only assigns
 * or returns one field. The four side paddings have getters but no setter, so they stay zero
 * unless written directly.
 */
public class a_2 {
    public int height, width, radius, padding, paddingLeft, paddingTop, paddingRight, paddingBottom, stroke;
    public float scaleFactor;
    public int unselectedColor, selectedColor;
    public boolean interactiveAnimation, autoVisibility, dynamicCount;
    public long animationDuration;
    public int count, selectedPosition, selectingPosition, lastSelectedPosition, viewPagerId;
    public b_2 orientation = b_2.HORIZONTAL;
    public e_2 animationType = e_2.NONE;
    public d_2 rtlMode = d_2.Off;

    public void A(boolean v) { autoVisibility = v; }
    public void B(int v) { count = v; }
    public void C(boolean v) { dynamicCount = v; }
    public void D(int v) { height = v; }
    public void E(boolean v) { interactiveAnimation = v; }
    public void F(int v) { lastSelectedPosition = v; }
    public void G(b_2 v) { orientation = v; }
    public void H(int v) { padding = v; }
    public void M(int v) { radius = v; }
    public void N(d_2 v) { rtlMode = v; }
    public void O(float v) { scaleFactor = v; }
    public void P(int v) { selectedColor = v; }
    public void Q(int v) { selectedPosition = v; }
    public void R(int v) { selectingPosition = v; }
    public void S(int v) { stroke = v; }
    public void T(int v) { unselectedColor = v; }
    public void U(int v) { viewPagerId = v; }
    public void V(int v) { width = v; }
    public void y(long v) { animationDuration = v; }
    public void z(e_2 v) { animationType = v; }

    public e_2 b() { return animationType; }
    public int c() { return count; }
    public int e() { return lastSelectedPosition; }
    public b_2 f() { return orientation; }
    public int g() { return padding; }
    public int h() { return paddingBottom; }
    public int i() { return paddingLeft; }
    public int j() { return paddingRight; }
    public int k() { return paddingTop; }
    public int l() { return radius; }
    public int p() { return selectedPosition; }
    public int q() { return selectingPosition; }
    public int r() { return stroke; }
    public boolean x() { return interactiveAnimation; }
}
