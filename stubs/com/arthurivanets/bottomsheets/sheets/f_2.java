// Stand-in for arthurivanets BottomSheets' R.id (not served): the row's title view.
package com.arthurivanets.bottomsheets.sheets;

public final class f_2 {
    public static final int b = com.apps.tetanggamu.R.id.sheet_item_title;
}
