/*
 * Wraps a native outline node handle belonging to a document. It reads the node's title and level,
 * and walks the tree by way of child and next-sibling handles.
 */
package unnamed;

import com.radaee.pdf.Document;

public final class OutlineItem {
  public final Document document;

  /**
   * Holds 0 until it is assigned; getChild and getNextSibling set it on each new item they create.
   */
  public long pageHandle;

  public OutlineItem(Document document) {
    this.document = document;
  }

  public final String getTitle() {
    return Document.f(this.document.a, this.pageHandle);
  }

  public final int getLevel() {
    return Document.d(this.document.a, this.pageHandle);
  }

  public final OutlineItem getChild() {
    long childHandle = Document.e(this.document.a, this.pageHandle);
    // A zero handle means there is no such node, so null is returned. Otherwise the new item
    // shares this document and takes the returned handle.
    if (childHandle == 0L) {
      return null;
    } else {
      OutlineItem item = new OutlineItem(this.document);
      item.pageHandle = childHandle;
      return item;
    }
  }

  public final OutlineItem getNextSibling() {
    long nextHandle = Document.c(this.document.a, this.pageHandle);
    if (nextHandle == 0L) {
      return null;
    } else {
      OutlineItem item = new OutlineItem(this.document);
      item.pageHandle = nextHandle;
      return item;
    }
  }
}
