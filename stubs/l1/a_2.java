// Stand-in for arthurivanets BottomSheets' Option model (l1.a_2; not served): id, title and icon of a row.
package l1;

public class a_2 {
    protected long id;
    protected CharSequence title;
    protected int iconId;
    protected int iconColor = 0xFF757575;
    protected int titleColor = 0xDE000000;

    /** Whether an icon is set. */
    public boolean l() { return iconId != 0; }
    /** Icon drawable id. */
    public int d() { return iconId; }
    /** Icon colour. */
    public int c() { return iconColor; }
    /** Title colour. */
    public int j() { return titleColor; }
    /** Title. */
    public CharSequence g() { return title; }
    /** Id. */
    public Long e() { return id; }
}
