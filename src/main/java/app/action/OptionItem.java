/*
 * Narrows the return type of setId, setTitle and setIcon to OptionItem so chained calls keep the
 * subtype; each one delegates to ActionItem and returns this.
 */
package app.action;

/**
 * An ActionItem whose setters keep the OptionItem type.
 */
public class OptionItem extends ActionItem {

    @Override
    public OptionItem setId(long id) {
        super.setId(id);
        return this;
    }

    @Override
    public OptionItem setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public OptionItem setIcon(int drawableRes) {
        super.setIcon(drawableRes);
        return this;
    }
}
