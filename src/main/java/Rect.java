/**
 * Holds an axis-aligned box as left, top, width and height, where right and bottom are exclusive
 * edges at left + width and top + height. intersect returns a new box, the target clipped to this
 * one, or null when they do not overlap; boxes that only touch edges count as not overlapping. For
 * example, with this at (0, 0, 32, 32) and target (24, -8, 16, 16), moveEdge lifts the target's
 * top to 0 and cuts its height to 8, then its width is cut to 32 - 24 = 8, giving (24, 0, 8, 8).
 * moveEdge shifts a corner while shrinking by the same amount, which keeps the far edge fixed.
 */
public class Rect {
  public int left;
  public int top;
  public int width;
  public int height;

  public Rect() {
    left = 0;
    top = 0;
    width = 0;
    height = 0;
  }

  public Rect(Rect source) {
    left = source.left;
    top = source.top;
    width = source.width;
    height = source.height;
  }

  public Rect(int newLeft, int newTop, int newWidth, int newHeight) {
    left = newLeft;
    top = newTop;
    width = newWidth;
    height = newHeight;
  }

  public void translate(int amountX, int amountY) {
    left += amountX;
    top += amountY;
  }

  public void shrink(int amountX, int amountY) {
    width -= amountX;
    height -= amountY;
  }

  public void moveEdge(int amountX, int amountY) {
    translate(amountX, amountY);
    shrink(amountX, amountY);
  }

  public int getRight() {
    return width + left;
  }

  public int getBottom() {
    return height + top;
  }

  public int getCenterX() {
    return left + (width / 2);
  }

  public int getCenterY() {
    return top + (height / 2);
  }

  public Rect intersect(Rect target) {
    Rect rect = new Rect(target);

    if (rect.top >= top + height) {
      return null;
    }
    if (rect.left >= left + width) {
      return null;
    }
    if (rect.top + rect.height <= top) {
      return null;
    }
    if (rect.left + rect.width <= left) {
      return null;
    }

    if (rect.top < top){
      rect.moveEdge(0, top - rect.top);
    }
    if (rect.left < left){
      rect.moveEdge(left - rect.left, 0);
    }
    if (rect.top + rect.height> top + height){
      rect.height = top + height - rect.top;
    }
    if (rect.left + rect.width > left + width){
      rect.width = left + width - rect.left;
    }

    return rect;
  }

  public boolean isEmpty() {
    return width <= 0 || height <= 0;
  }

  public String toString() {
    return new String(
        new StringBuffer()
            .append("left=")
            .append(left)
            .append(",top=")
            .append(top)
            .append(",width=")
            .append(width)
            .append(",height=")
            .append(height).toString());
  }
}
