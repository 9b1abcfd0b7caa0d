/*
 * Chained builder for the "gravity", "width" and "height" keys read by BaseSheet.onAttach;
 * instances come only from create().
 */
package mark.via.sheet;

import browser.common.args.ArgsBuilder;

public class SheetArgs extends ArgsBuilder {

    private SheetArgs()
    {
        super();
    }

    public static SheetArgs create()
    {
        return new SheetArgs();
    }

    public SheetArgs setGravity(int v)
    {
        putInt("gravity", v);
        return this;
    }

    public SheetArgs setWidth(int v)
    {
        putInt("width", v);
        return this;
    }

    public SheetArgs setHeight(int v)
    {
        putInt("height", v);
        return this;
    }

}
