/*
 * Turns a list of Agency records into rows. Each row shows a name, the address with its district,
 * a round avatar, a map button and a separator line. onCreateViewHolder stores the Context, the
 * avatar size and the Glide options, and binding and clicks read these later, so they are set only
 * after the first row is created. Each AgencyViewHolder sends row taps and map-button taps back to
 * this adapter through AgencyClickListener. The adapter then opens the agency page through
 * BaseActivity navigation or opens a map place URL. The backing list is held by reference and
 * changed in place by addAgencies and clearAgencies.
 */
package app.agencies;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.users.Agency;
import app.base.BaseActivity;
import app.util.AppUtils;
import com.apps.tetanggamu.R;
import com.bumptech.glide.Priority;
import com.safedk.android.utils.Logger;

import app.drawable.AvatarDrawable;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgencyAdapter extends RecyclerView.Adapter<AgencyAdapter.AgencyViewHolder> implements AgencyClickListener {
   /**
    * This starts at construction time, so onItemClick also ignores a row tap that comes within 500
    * ms of the adapter being created.
    */
   private long lastClickTime = System.currentTimeMillis();    
   private final List<Agency> agencies;
   private  RequestOptions glideOptions;
   private int avatarSize;
   private  Context context;
  
    public AgencyAdapter(List<Agency> agencies) {
 		this.agencies = agencies;
 	}

	 
   /**
    * Builds a map place URL that holds the latitude,longitude pair twice: once as the place and
    * once as the view centre at zoom 17. The URL goes into an ACTION_VIEW intent, started from the
    * context captured in onCreateViewHolder.
    */
   @Override
	public void onLocationClick(View view, int position) {
   	 AppUtils.disableTemporarily(view);
    
     Agency agency = agencies.get(position);
     String uri1 = "https://www.google.com/maps/place/" + agency.getLatitude() + "," + agency.getLongitude()
     		+ "/@" + agency.getLatitude() + "," + agency.getLongitude() + ",17z";
 		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri1));
 		 AgencyAdapter.startActivitySafely(context, intent); 

     
    }
  
   
	 
	  /**
	   * Logs the call, then starts the intent from the given context. A null intent returns before
	   * anything is started.
	   */
	  public static void startActivitySafely(Context callContext, Intent intent) {
	  	     Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
	  	    if (intent == null) return;
	  	    callContext.startActivity(intent);
	  	}  


   /**
    * Appends in place. curSize is the old size, so the first new row sits at index curSize; for
    * example, 10 old rows plus 5 new ones notify from index 10. An empty newItems leaves the size
    * unchanged and runs the else branch.
    */
   public void addAgencies(List<Agency> newItems) {
		int curSize = agencies.size();
		agencies.addAll(newItems);
		if (curSize < agencies.size()) {
			notifyItemRangeChanged(curSize, agencies.size());
		} else {
			notifyItemChanged(agencies.size());
		}
	}

	/**
	 * Every row goes at once, so one full data-set notification is used instead of per-item ones.
	 */
	@SuppressLint("NotifyDataSetChanged")
	public void clearAgencies() {
		agencies.clear();
		notifyDataSetChanged();
	}

  
  
  @Override
  public void onBindViewHolder(AgencyViewHolder holder, int position) {
	 Agency agency = agencies.get(position);
 	 holder.nameView.setText(agency.getName());
 	 // The address is trimmed, and the district is appended only when it is non-empty. For
 	 // example, address " A " and district "B" give "A, B", while an empty district leaves "A".
 	 String subtitle = agency.getAddress().trim();
 	 if (!TextUtils.isEmpty(agency.getDistrict())) {
 	    subtitle = subtitle + ", " + agency.getDistrict();
 	 }
 	 holder.addressView.setText(subtitle);
 	 // The map button shows only when both coordinates are non-empty, since onLocationClick builds
 	 // its URL from both.
 	 if (!TextUtils.isEmpty(agency.getLatitude()) && !TextUtils.isEmpty(agency.getLongitude())) {
		holder.locationButton.setVisibility(View.VISIBLE);
	 } else {
	    holder.locationButton.setVisibility(View.GONE);
	 }
	   
	   // The avatar's tag holds the id of the agency last drawn into it, so rebinding a recycled
	   // holder to the same agency skips reloading the image.
	   if(holder.avatar.getTag() == null || !holder.avatar.getTag().equals(agency.getId())) {
	    String url = agency.getAvatar();
        if(!TextUtils.isEmpty(url)) {
		 // A non-empty avatar URL is rewritten to its "thumbs" size variant before loading.
		 url = AppUtils.toSizedImageUrl(url, "thumbs");
	   }
	  // With no avatar URL, an initials drawable of avatarSize pixels is made from the agency
	  // name. Otherwise Glide loads the URL with the placeholder, error image and circle crop from
	  // glideOptions.
	  if (url.length() == 0) {
		AvatarDrawable avatarDrawable = AppUtils.createInitialsAvatar(
				context,
				agency.getName(),
				AgencyAdapter.this.avatarSize);
	    
		holder.avatar.setImageDrawable(avatarDrawable);
 	    } else {
			Glide.with(context.getApplicationContext())
					.load(url)
					 .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
					.apply(new RequestOptions()).apply(glideOptions)
					.into(holder.avatar);
		}
		holder.avatar.setTag(agency.getId());
   }
 	 // The separator is hidden only on the row whose 1-based position equals a positive lastIndex.
 	 // For example, lastIndex 3 hides it at position 2, and a lastIndex of 0 keeps it visible on
 	 // every row.
 	 if (agency.getLastIndex().intValue() > 0  && agency .getLastIndex().intValue() == (position + 1)) {
       holder.separator.setVisibility(View.GONE);
 	} else {
       holder.separator.setVisibility(View.VISIBLE);
 	}
   }

	/**
	 * Besides inflating the row, this captures the context, the avatar pixel size and the shared
	 * Glide options that onBindViewHolder and the click handlers depend on. Each call overwrites
	 * them with the same values.
	 */
	@NonNull
	@Override
	public AgencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_public_agency, parent, false);
         avatarSize = view.getResources().getDimensionPixelSize(R.dimen.avatar_small);
         context = view.getContext();
         glideOptions = new RequestOptions()
				.placeholder(R.drawable.spacer)
				.error(R.drawable.blank_avatar_rounded)
				.circleCrop().priority(Priority.HIGH);
	    
		return new AgencyViewHolder(view, this);
 	}

  
 
   /**
    * Holds a row's views and turns taps into listener calls that carry the holder's current
    * adapter position. The adapter passes itself as the listener.
    */
   public static class AgencyViewHolder extends RecyclerView.ViewHolder {
    ImageView avatar;
	Button locationButton;
	TextView nameView;
	TextView addressView;
    View separator;
   
    public AgencyViewHolder(View itemView, AgencyClickListener mClickListener) {
		super(itemView);
 
		avatar            =   itemView.findViewById(R.id.row_avatar);
		nameView	  = itemView.findViewById(R.id.row_display_name);
		addressView	  = itemView.findViewById(R.id.row_address);
		separator = itemView.findViewById(R.id.sep);
		locationButton  = itemView.findViewById(R.id.btnLocation);  
		 
           
	// setup click listeners
            itemView.setOnClickListener(view -> handleItemClick(mClickListener, view));
			locationButton.setOnClickListener(view -> handleLocationClick(mClickListener, view));
  	  }
	/**
	 * Both handlers first disable the tapped view briefly through AppUtils, then forward the tap
	 * only when a listener was given.
	 */
	private void handleItemClick(AgencyClickListener listener, View view) {
      		AppUtils.disableTemporarily(view);
            if (listener != null)
            listener.onItemClick(view, this.getBindingAdapterPosition());
        }
	private void handleLocationClick(AgencyClickListener listener, View view) {
      		AppUtils.disableTemporarily(view);
            if (listener != null)
            listener.onLocationClick(view, this.getBindingAdapterPosition());
        }
    }


  


  /**
   * A tap less than 500 ms after the last accepted one is dropped; for example, taps at 1000 and
   * 1300 ms open the page once, and a tap at 1600 ms opens it again. The agency is serialized to
   * JSON under "agency" and passed to PublicAgencyActivity by BaseActivity navigation, so the
   * captured context must be a BaseActivity.
   */
  @Override
  public void onItemClick(View view,  int position) {
	long clickTime = System.currentTimeMillis();
    if (clickTime - lastClickTime < 500) {
       return;
    }
    lastClickTime = clickTime; 
    Agency agency = agencies.get(position);
    Map<String,Object> params = new HashMap<>();
    params.put("agency", new Gson().toJson(agency));
 	 ((BaseActivity)context).navigateTo(".ui.public_agencies.PublicAgencyActivity",  false ,  false ,  params, "left2right");
  	}




	@Override
	public int getItemCount() {
		return agencies.size();
	}

	/**
	 * Both attach hooks only call the base class, and no per-RecyclerView state is kept here.
	 */
	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	@Override
	public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
	}
}
