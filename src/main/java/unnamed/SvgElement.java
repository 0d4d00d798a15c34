// Library copy moved out whole (androidsvg SVG element base): no app file uses it; only the CSS role of CallbackHost named it.
package unnamed;

import java.util.ArrayList;

/**
 * enabled, fill and stroke start null. toString returns describe().
 */
public abstract class SvgElement extends SvgNode {
	public String id;
	public Boolean enabled = null;
	public Style fill = null;
	public Style stroke = null;
	public ArrayList children;

	public SvgElement() {
		this.id = null;
		this.children = null;
	}

	@Override
	public final String toString() {
		return this.describe();
	}
}
