package app.action;

/**
 * One row of an action sheet: an id the caller matches on, a title and an optional icon.
 */
public class ActionItem extends l1.a_2 {

    public ActionItem setId(long id) {
        this.id = id;
        return this;
    }

    public ActionItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public ActionItem setIcon(int drawableRes) {
        this.iconId = drawableRes;
        return this;
    }

    public ActionItem setIconRes(int drawableRes) {
        return setIcon(drawableRes);
    }

    public ActionItem setIconResource(int drawableRes) {
        return setIcon(drawableRes);
    }

    public long getId() {
        return id;
    }
}
