package entity;

import com.google.gson.annotations.SerializedName;

/** One event (e.g. the funeral) of an obituary; the list goes to the server as Gson JSON. */
public class ObituaryEvent {
    @SerializedName("event_name") private String name;
    @SerializedName("event_order") private int order;
    @SerializedName("event_time") private String time;

    public ObituaryEvent(String name, int order, String time) {
        this.name = name;
        this.order = order;
        this.time = time;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setOrder(int order) { this.order = order; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
}
