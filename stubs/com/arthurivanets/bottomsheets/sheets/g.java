// Stand-in for arthurivanets BottomSheets' R.layout (not served): the text row layout.
package com.arthurivanets.bottomsheets.sheets;

public final class g {
    public static final int b = com.apps.tetanggamu.R.layout.sheet_text_item;
}
