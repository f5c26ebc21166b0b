/*
 * Callbacks for row taps and map-button taps, each given the adapter position.
 */
package app.agencies;

import android.view.View;

public interface AgencyClickListener {
   public void onItemClick(View view, int position); 
   public void onLocationClick(View view, int position); 
 }
