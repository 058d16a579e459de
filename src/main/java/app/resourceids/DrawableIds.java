package app.resourceids;

public abstract class DrawableIds {
	public static final  int ICON = 2131231519;
}
