package data;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import app.media.MediaItem;

/**
 * A neighbour: a recipient chip in MessageActivity (id, avatar, name, address) or a row of the
 * neighbours list (NeighborAdapter), whose list ctor takes one get_neighbors item.
 */
public class Neighbor implements MediaItem {
    private String userId, nicename, displayName, avatarUrl, address, addressDetail, showAddressDetail;
    private Uri avatarUri;
    private Integer total;

    public Neighbor(String id, Uri avatar, String name, String address) {
        this.userId = id;
        this.avatarUri = avatar;
        this.displayName = name;
        this.address = address;
    }

    public Neighbor(String userId, String nicename, String displayName, String avatarUrl, String address,
                    String addressDetail, String showAddressDetail, int total) {
        this.userId = userId;
        this.nicename = nicename;
        this.displayName = displayName;
        this.avatarUrl = avatarUrl;
        this.address = address;
        this.addressDetail = addressDetail;
        this.showAddressDetail = showAddressDetail;
        this.total = total;
    }

    @Override public Object getId() { return userId; }
    @Override public String getLabel() { return displayName; }
    @Override public String getSubtitle() { return address; }
    @Override public Uri getUri() { return avatarUri; }
    @Override public Drawable getDrawable() { return null; }

    public String getUserId() { return userId; }
    public String getNicename() { return nicename; }
    public String getDisplayName() { return displayName; }
    public String getAvatarUrl() { return avatarUrl; }
    public String getAddress() { return address; }
    public String getAddressDetail() { return addressDetail; }
    /** "Y" when the address detail may be shown. */
    public String getShowAddressDetail() { return showAddressDetail; }
    /** The list's total, on every row. */
    public Integer getTotal() { return total; }
}
