/*
 * Mutable holder for one menu entry's name, type, url and icon strings, with a getter and setter
 * per field and no checks.
 */
package model;

public class MenuItem2 {
    private String icon;
    private String name;
    private String type;
    private String url;

    /**
     * Arguments run name, type, url, icon, unlike the field order, so positional callers must
     * follow this order.
     */
    public MenuItem2(String name, String type, String url, String icon) {
        this.name = name;
        this.type = type;
        this.url = url;
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
