/*
 * Runnable that, in mode 0, tells its owner the board's focused column changed to this column, and
 * in any other mode scrolls the board to it.
 */
package unnamed;

public final class ColumnTask implements Runnable {
	public final int column;
	public final ReorderHelper owner;
	public final int mode;

	public ColumnTask(ReorderHelper owner, int col, int mode) {
		this.mode = mode;
		this.owner = owner;
		column = col;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0:
				if (column != owner.board.getFocusedColumn()) {
					owner.onFocusedColumnChanged(column, owner.board.getFocusedColumn());
				}
				break;
			default:
				owner.board.scrollToColumn(column, true);
		}
	}
}
